/*
 * Decodes a propane reading into a percentage and a voltage, supplies default configuration
 * values, and writes interval, threshold and recovery settings onto a Sensor. SensorEdit applies
 * only its non-null arguments, clamping each one. It then overwrites the general config 1, general
 * config 2 and profile config 1 dirty flags to match what changed. Profile config 2 is never
 * touched here.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PropaneBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 124;
	
	private static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType() 
	{
		return ProfileType;
	}
	
	
	private Integer Percentage;

	public Integer getPercentage()
	{
		return Percentage;
	}

	public void setPercentage(Integer Percentage)
	{
		this.Percentage = Percentage;
	}

	private Integer Voltage;
	
	public Integer getVoltage()
	{
		return Voltage;
	}

	public void setVoltage(Integer Voltage)
	{
		this.Voltage = Voltage;
	}
	
	@Override
	public List<Datum> getData()
	{
		return Arrays.asList( new Datum[] {
				new Datum("Percentage", this.Percentage),
				new Datum("Voltage", this.Voltage)
		});
	}
	
	
	public static PropaneBase Create( int state, byte[] rawData) throws Exception
	{
		PropaneBase obj = new PropaneBase();
		// Java bytes are signed, so the percentage read from byte 0 falls in -128 to 127.
		obj.Percentage = (int)rawData[0];
		// The voltage is an unsigned 16-bit value starting at byte 1, so rawData needs at least
		// three bytes.
		obj.Voltage = BitConverter.ToUInt16(rawData, 1);
		
		return obj;
	}
	
	/**
	 * Starts from the base map and overrides the propane-specific keys; these are read back by key
	 * name.
	 */
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		
		dic.put("DefaultHysteresis", (long)5);
		dic.put("DefaultMaximumThreshold", (long)100);
		dic.put("DefaultMinimumThreshold", (long)0);
		dic.put("DefaultCalibration1", (long)19250);
		dic.put("DefaultCalibration2", (long)0);
		dic.put("DefaultCalibration3", (long)4294967295L);
		dic.put("DefaultCalibration4", (long)4294967295L);
		return dic;
	}
	
	

	/**
	 * Sets the report interval and lowers the active-state interval to it if that is larger.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);
		sens.setGeneralConfig1Dirty(sendSensorUpdate);
	}

	public static void SensorEdit(Sensor sens, Double heartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Integer failedTransmissionsBeforeLinkMode)
	{
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;


		if (heartBeat != null)
		{
			if (heartBeat < 0.017)
			{
				heartBeat = 0.017;
			}
			if (heartBeat > 720)
			{
				heartBeat = 720.0;
			}
			

			// Clamped to 0.017 to 720; the active-state and report intervals both take this same
			// value.
			sens.ActiveStateInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			sens.ReportInterval = sens.ActiveStateInterval;
			generalConfig1 = true;
		}

		if (assessmentsPerHeartBeat != null)
		{
			if (assessmentsPerHeartBeat < 1)
			{
				assessmentsPerHeartBeat = 1;
			}
			if (assessmentsPerHeartBeat > 250)
			{
				assessmentsPerHeartBeat = 250;
			}
			sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? 
				assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));

			profileConfig1 = true;
		}


		if (minimumThreshold != null)
		{
			// Truncated to a whole number. Values below 10 become 0 and values above 75 become 75,
			// so 9.9 gives 0 and 80 gives 75.
			long min = minimumThreshold.longValue();
			if (min < 10)
			{
				min = 0;
			}
			if (min > 75)
			{
				min = 75;
			}
			sens.setMinimumThreshold(min);
			profileConfig1 = true;
		}
		
		// The link-mode failure count becomes Recovery, clamped to 0 to 10.
		if (failedTransmissionsBeforeLinkMode != null)
		{
			if (failedTransmissionsBeforeLinkMode < 0)
			{
				failedTransmissionsBeforeLinkMode = 0;
			}
			if (failedTransmissionsBeforeLinkMode > 10)
			{
				failedTransmissionsBeforeLinkMode = 10;
			}
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ?
				failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;

			generalConfig2 = true;
		}


		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
	}
}
