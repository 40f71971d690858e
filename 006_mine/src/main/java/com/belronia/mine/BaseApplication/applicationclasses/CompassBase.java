/*
 * Models a compass-heading application: Create turns a raw payload into a CompassBase holding one
 * heading value, and getData exposes that value as a single Datum. The static helpers act on a
 * Sensor's configuration rather than on an instance. CalibrateFrame builds the 6-byte 't' frame
 * for a sensor and channel, GetDefaults adjusts the shared default map, and UpdateSensorHeartBeat
 * and SensorEdit write clamped settings into the Sensor. SensorEdit then records which of four
 * configuration blocks (general 1 and 2, profile 1 and 2) need to be sent, through the Sensor's
 * dirty flags.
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

public class CompassBase extends _ApplicationBase
{
	public static long BelroniaApplicationID = 28;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}
	
	/**
	 * Heading filled by Create from the first two payload bytes, read through
	 * BitConverter.ToUInt16, and reported by getData under the name "Degrees".
	 */
	public int Degrees;
	
	@Override
	public List<Datum> getData() {
		return Arrays.asList(
				new Datum("Degrees", Degrees)
				);
	}
	public List<Datum> Data;
	public void setData(List<Datum> data) {
		Data = data;
	}
	
	public static CompassBase Create(int state, byte[] rawData) throws Exception
	{
		CompassBase obj= new CompassBase();
		obj.Degrees = BitConverter.ToUInt16(rawData, 0);		
		return obj;
	}

	/**
	 * Frame layout: byte 0 is the 't' header, bytes 1 to 4 carry the sensor ID as produced by
	 * BitConverter.getBytes, and byte 5 carries the channel, 6 bytes in all.
	 */
	public static byte[] CalibrateFrame(long sensorID, long channel)
	{
	    byte[] api = new byte[6];
        api[0] = 't';                  // Packet Header
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);// Sensor ID (4 bytes)        
        // Only the first byte that BitConverter.getBytes returns for channel is copied, so the
        // channel must fit in that one byte.
        System.arraycopy(BitConverter.getBytes(channel), 0, api, 5, 1);

        return api;
	}
	
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		// Starts from the shared default map and sets three of the calibration keys to 0,
		// overwriting any value the base put there under the same keys.
		Map<String, Object> dic =  _ApplicationBase.GetDefaults(version, platform);
		
		dic.put("DefaultCalibration1", 0L);
		dic.put("DefaultCalibration2" , 0L);
		dic.put("DefaultCalibration3" , 0L);
		
		return dic;
	}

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
	public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
	public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
	public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	public static long DefaultCalibration1 = 0L;
	public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
	public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
	public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	
	/**
	 * Sets the report interval and lowers the active-state interval to match when it is longer, so
	 * the active interval never exceeds the new heartbeat; for example, heartbeat 5 with active
	 * interval 10 leaves both at 5, while active interval 3 stays 3.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
	    sens.ReportInterval = heartBeat;
	    if (sens.ReportInterval < sens.getActiveStateInterval())
	    {
	    	sens.setActiveStateInterval(sens.ReportInterval);
	    }
	    
	    sens.setGeneralConfig1Dirty(sendSensorUpdate);
	}

	/**
	 * Each non-null argument is clamped, written to the Sensor and marks the configuration block
	 * it belongs to, and a null argument leaves that setting untouched; heartbeat and aware-state
	 * values are in the same units as the 0.017 to 720 range, where the code notes 720 is two per
	 * day.
	 */
	public static void SensorEdit(
			Sensor sens,
			Double heartBeat,
			Double awareStateHeartBeat,
			Integer assessmentsPerHeartBeat,
			Long headingOffset,
			Double minimumThreshold,
			Double maximumThreshold,
			Double Hysteresis,
			Integer failedTransmissionsBeforeLinkMode)
	{
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		if (heartBeat != null)
		{
			// Clamps the heartbeat to 0.017 to 720; for example, 0 becomes 0.017 and 1000 becomes
			// 720.
			if (heartBeat < 0.017)
			{
				heartBeat = 0.017;
			}
			if (heartBeat > 720)
			{
				heartBeat = 720.0; //2 per day
			}
			
			// When both intervals are given, the aware-state interval is cut to the heartbeat
			// before being clamped and applied in the next block; heartbeat 5 with aware 10 gives
			// aware 5.
			if (awareStateHeartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
				
			}
			else if (heartBeat < sens.getActiveStateInterval())
			{
				// With no aware-state value supplied, only lowers the stored active interval so it
				// does not exceed the new heartbeat.
				sens.setActiveStateInterval(heartBeat);
			}
			
			sens.ReportInterval = heartBeat;
			
			generalConfig1 = true;
			

		}
		// Runs whether or not a heartbeat was given; the clamp happens before the comparison
		// against the heartbeat or the stored report interval, so the aware-state interval ends up
		// no longer than the report interval.
		if (awareStateHeartBeat != null)
		{
			if (awareStateHeartBeat < 0.017)
			{
				awareStateHeartBeat = 0.017;
			}
			if (awareStateHeartBeat > 720)
			{
				awareStateHeartBeat = 720.0; //2 per day
			}
			
			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}				
			}
			else if (sens.ReportInterval < awareStateHeartBeat)
			{
				// Without a new heartbeat, the current report interval is the cap; report 2 with
				// aware 8 stores 2.
				awareStateHeartBeat = sens.ReportInterval;
			}  
			
			
			sens.setActiveStateInterval(awareStateHeartBeat);
			
			generalConfig1 = true;
		}
		// Clamps measurements per transmission to 1 to 250, so 0 becomes 1 and 300 becomes 250.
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
			
			sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat);			
			profileConfig1 = true;
			

		}
		// The offset is stored as given, with no range check.
		if (headingOffset != null)
		{
			// Kept in Calibration1, which goes out in profile config 2.
			sens.setCalibration1(headingOffset);
			profileConfig2 = true;
		}
		if (minimumThreshold != null)
		{
			// The threshold is truncated toward zero to a whole number and then clamped to 0 to
			// 360; 12.9 becomes 12, -5 becomes 0 and 400 becomes 360.
			long min = (long)(minimumThreshold.doubleValue() * 1);
			if (min < 0)
			{
				min = 0;
			}
			
			if (min > 360)
			{
				min = 360;
			}
			
			sens.setMinimumThreshold(min);
			
			profileConfig1 = true;
			
			
		}
		
		if (maximumThreshold != null)
		{
			// Same truncation and 0 to 360 clamp as the minimum, applied before the comparison
			// with the stored minimum.
			long max = (long)(maximumThreshold * 1);
			
			if (max < 0)
			{
				max = 0;
			}
			
			if (max > 360)
			{
				max = 360;
			}
			
			sens.setMaximumThreshold(max);
			
			// A maximum below the minimum is raised to the minimum. For example,
			// minimum 20 and maximum 10 store 20.
			if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
			{
				sens.setMaximumThreshold((long)sens.getMinimumThreshold());
			}
			
			profileConfig1 = true;

		}
		
		// Clamps to 0 to 5 before truncating, so 4.7 stores 4 and 9 stores 5.
		if (Hysteresis != null)
		{
			if (Hysteresis < 0)
			{
				Hysteresis = (double) 0;
			}
			
			if (Hysteresis > 5)
			{
				Hysteresis = (double) 5;
			}
			
			long hyst = (long)(Hysteresis * 1);
			sens.setHysteresis(hyst);
			
			profileConfig1 = true;
		}
		
		// Clamps the recovery count to 0 to 10; 15 stores 10.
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
			
			sens.Recovery = failedTransmissionsBeforeLinkMode;
			
			generalConfig2 = true;
		}		
		
		// All four flags are written on every call, so a block not touched in this call has its
		// dirty flag set to false.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
		
	}
}
