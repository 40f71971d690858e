/*
 * Decodes a pressure reading from raw sensor bytes, supplies default configuration values, and
 * writes pressure settings onto a Sensor. Pressure and threshold values are held in tenths: raw
 * readings are divided by 10, and user thresholds are multiplied by 10 before storage. Each update
 * method clamps its inputs and then sets the Sensor's dirty flags for the configuration groups it
 * touched: general config 1 and 2, and profile config 1 and 2. SensorEdit reads the map from
 * GetDefaults, then applies only its non-null arguments.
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

public class PressureNPSIBase extends _ApplicationBase
{
	public static long BelroniaApplicationID = 83L;
	
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType() 
	{
		return ProfileType;
	}
	
	
	public double Pressure;
	public List<Datum> Data;


	@Override
	public List<Datum> getData()
	{
		// Exposes only the decoded Pressure value, as a single Datum.
		return Arrays.asList(new Datum[] { new Datum("Pressure", this.Pressure), });
	}
	public static PressureNPSIBase Create(int state, byte[] rawData) throws Exception
	{
		PressureNPSIBase obj = new PressureNPSIBase();
		// Reads an unsigned 16-bit value at offset 0 and converts tenths to units; a raw 1234
		// gives 123.4.
		obj.Pressure = BitConverter.ToUInt16(rawData, 0) / 10.0;
		return obj;
	}
	
	
	/**
	 * Starts from the base application's map and overrides the pressure-specific keys; callers
	 * read these values back by key name.
	 */
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		dic.put("DefaultHysteresis", 0L);
		dic.put("DefaultMinimumThreshold", 0L);
		dic.put("DefaultMaximumThreshold", 500L);
		dic.put("DefaultCalibration1", 500L);
		dic.put("DefaultCalibration2", 4500L);
		
		dic.put("DefaultCalibration4", 500L);
		// Calibration3's default depends on firmware generation: Alta gets a different value from
		// every other platform.
		if (platform == eFirmwareGeneration.Alta)
		{
			dic.put("DefaultCalibration3", 197608L);
		}
		else
		{
			dic.put("DefaultCalibration3", 1000L);
		}
		return dic;
	}


	/**
	 * Static defaults mostly mirror the base class; the pressure-specific ones match the non-Alta
	 * values written by GetDefaults.
	 */
	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
	public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;

	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	public static long DefaultHysteresis = 0;
	public static long DefaultMinimumThreshold = 0;
	public static long DefaultMaximumThreshold = 500;
	public static long DefaultCalibration1 = 500;
	public static long DefaultCalibration2 = 4500;
	public static long DefaultCalibration3 = 1000;
	public static long DefaultCalibration4 = 500;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	/**
	 * Builds an 8-byte command. Byte 0 is the character 't', and bytes 1-4 take the first four
	 * bytes of sensorID. Byte 5 is 4 when a pressure is given and 3 when psi truncates to 0; bytes
	 * 6-7 hold the first two bytes of the whole-number pressure. For example, psi 0.9 truncates to
	 * 0, so byte 5 is 3 and bytes 6-7 stay zero.
	 */
	public static byte[] getCalibrationValue(long sensorID, double psi)
	{
		int tempPressure = (int)psi;
		byte [] api = new byte[8];
		api[0] = 't';
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = tempPressure == 0 ? (byte)3 : (byte)4;
		if (tempPressure != 0)
		{
			System.arraycopy(BitConverter.getBytes(tempPressure), 0, api, 6, 2);
		}
		return api;
	}

	/**
	 * Sets the report interval and pulls the active-state interval down so it never exceeds it.
	 * With heartbeat 5 and active interval 10, the active interval becomes 5.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		if (sens.ReportInterval < sens.getActiveStateInterval())
		{
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}


	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens
		, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
	{

		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		if (sens.ReportInterval < sens.getActiveStateInterval())
		{
			sens.setActiveStateInterval(sens.ReportInterval);
		}

		// Link transmit interval is kept within 0 to 250.
		if (transmitIntervalLink < 0) transmitIntervalLink = 0;
		
		else if (transmitIntervalLink > 250) transmitIntervalLink = 250;
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}


	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
		// Recovery is kept within 0 to 10.
		if (recovery < 0) recovery = 0;
		if (recovery > 10) recovery = 10;
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}


	/**
	 * Hysteresis is clamped to 0 to 5 and stored in tenths. Thresholds are stored in tenths,
	 * clamped to 0 to Calibration4, and the maximum is raised to the minimum if it is lower. With
	 * Calibration4 500, min 30.0 and max 20.0, min becomes 300 and max becomes 200, so max is
	 * raised to 300.
	 */
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate)
	{
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);
		if (hysteresis < 0) hysteresis = 0;
		if (hysteresis > 5.0) hysteresis = 5.0;
		sens.setHysteresis((long)(hysteresis * 10.0));
		sens.setMinimumThreshold((long)(minimumThreshold * 10.0));
		if (sens.getMinimumThreshold() < 0) sens.setMinimumThreshold(0);
		if (sens.getMinimumThreshold() > sens.getCalibration4()) sens.setMinimumThreshold(sens.getCalibration4());
		sens.setMaximumThreshold((long)(maximumThreshold * 10.0));
		if (sens.getMaximumThreshold() < 0) sens.setMaximumThreshold(0);
		if (sens.getMaximumThreshold() > sens.getCalibration4()) sens.setMaximumThreshold(sens.getCalibration4());
		if (sens.getMinimumThreshold() > sens.getMaximumThreshold()) sens.setMaximumThreshold(sens.getMinimumThreshold());
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}




	public static void UpdateSensorCalibration(Sensor sens, double actualPSI, double observedPSI, Boolean sendSensorUpdate) throws Exception
	{

		double temp = actualPSI;
		double observed = observedPSI;
		if (temp == 0)
		{
			sens.setCalibration1(32768);
		}
		else
		{
			temp /= 1.0;
			temp *= 10.0;
			temp = Math.round(temp);
			observed /= 1.0;
			observed *= 10.0;
			observed = Math.round(observed);
		}

		Version version = new Version(sens.FirmwareVersion);
		if (version.compareTo(new Version("2.4.0.6")) <= 0)
		{
			if (temp != 0)
			{
				// With Calibration1 500, Calibration2 4500, observed 100.0 (1000) and actual 50.0
				// (500), the span 4000 doubles to 8000, so Calibration2 becomes 8500.
				long calval2 = (long)((sens.Calibration2 - sens.Calibration1) * (observed / temp));

				calval2 += sens.Calibration1;
				sens.Calibration2 = calval2;
			}
			sens.ProfileConfig1Dirty = false;
			sens.ProfileConfig2Dirty = true;
		}
		else
		{
			// Actual 50.0 PSI gives 500, so Calibration2 is 0x8000 | 500 = 33268; zero actual
			// gives 32768.
			sens.setCalibration2(((long)0x8000) | (long)temp);
			sens.setProfileConfig1Dirty(false);
			sens.setProfileConfig2Dirty(false);
		}
		// The calibration is queued through the pending control-command flag rather than through a
		// config dirty flag.
		sens.setPendingActionControlCommand(sendSensorUpdate);
	}



	/**
	 * A null argument leaves that setting unchanged. Each non-null argument is clamped, stored,
	 * and marks its configuration group. At the end all four dirty flags are overwritten, so any
	 * group not touched in this call is cleared.
	 */
	public static void SensorEdit(Sensor sens, int maxTransducerValue, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat,
		Double minimumThreshold, Double maximumThreshold, Double awareStateBuffer, Integer stabilizationDelay, Integer failedTransmissionsBeforeLinkMode)
	{
		Map<String, Object> dic = 
			GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;



		if (heartBeat != null)
		{
			// The heartbeat is kept within 0.017 to 720.
			if (heartBeat < 0.017)
			{
				heartBeat = 0.017;
			}
			if (heartBeat > 720)
			{
				heartBeat = 720.0;
			}
			// When an aware-state heartbeat is also given, it is capped at the new heartbeat.
			// Otherwise the Sensor's existing active-state interval is lowered to the heartbeat if
			// it is larger.
			if (awareStateHeartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			}
			else
			{
				if (heartBeat < sens.getActiveStateInterval())
				{
					sens.setActiveStateInterval(
						heartBeat != null ? 
						heartBeat
						:  _ApplicationBase.DefaultReportInterval);
				}
			}
			sens.ReportInterval = heartBeat != null ? heartBeat : PressureNPSIBase.DefaultReportInterval;

			generalConfig1 = true;
		}

		// The aware-state heartbeat is clamped to 0.017 to 720. It is then capped at the heartbeat
		// from this call, or at the stored report interval when no heartbeat was given.
		if (awareStateHeartBeat != null)
		{
			if (awareStateHeartBeat < 0.017)
			{
				awareStateHeartBeat = 0.017;
			}
			if (awareStateHeartBeat > 720)
			{
				awareStateHeartBeat = 720.0;
			}
			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			}
			else
			{
				if (sens.ReportInterval < awareStateHeartBeat)
				{
					awareStateHeartBeat = sens.ReportInterval;
				}
			}
			sens.setActiveStateInterval(awareStateHeartBeat != null ? 
				awareStateHeartBeat : PressureNPSIBase.DefaultActiveStateInterval);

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


		// Clamped to 0 to maxTransducerValue before conversion to tenths. With maxTransducerValue
		// 50, an input of 60.0 becomes 50 and is stored as 500.
		if (minimumThreshold != null)
		{
			if (minimumThreshold < 0.0) 
				minimumThreshold = 0.0;

			if (minimumThreshold > (double)maxTransducerValue) 
				minimumThreshold = (double)maxTransducerValue;

			long minval = (long)(minimumThreshold * 10.0) ;
			sens.setMinimumThreshold(minval);

		
		
			profileConfig1 = true;
		}

		// Clamped like the minimum; after storage the maximum is raised to the stored minimum if
		// it is lower.
		if (maximumThreshold != null)
		{
			if (maximumThreshold < 0.0) maximumThreshold = 0.0;
			if (maximumThreshold > (double)maxTransducerValue) maximumThreshold = (double)maxTransducerValue;
			long maxval = (long)(maximumThreshold * 10.0);
			sens.setMaximumThreshold(maxval);

			// both thresholds are already stored in tenths
			if (sens.getMaximumThreshold() <  sens.getMinimumThreshold())
			{
				sens.setMaximumThreshold(sens.getMinimumThreshold());
			}
			profileConfig1 = true;
		}

		// The aware-state buffer becomes the hysteresis: clamped to 0 to 5 and stored in tenths,
		// so 2.5 is stored as 25.
		if (awareStateBuffer != null)
		{
			if (awareStateBuffer < 0.0) 
				awareStateBuffer = 0.0;
			if (awareStateBuffer > 5.0) 
				awareStateBuffer = 5.0;
			long hyst = (long)(awareStateBuffer * 10.0);
			sens.setHysteresis(hyst);
			profileConfig1 = true;
		}


		// The stabilization delay is stored in Calibration3, clamped to 0 to 60000, and marks
		// profile config 2.
		if (stabilizationDelay != null)
		{
			if (stabilizationDelay < 0) sens.setCalibration3(0);
			else if (stabilizationDelay > 60000) sens.setCalibration3(60000);
			else sens.setCalibration3(stabilizationDelay != null ? 
				stabilizationDelay : Long.parseLong(dic.get("DefaultCalibration3").toString()));

			profileConfig2 = true;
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
		sens.setProfileConfig2Dirty(profileConfig2);
	}

}
