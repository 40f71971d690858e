/*
 * Decodes an activity counter's payload and edits the sensor that produces it. Create reads two
 * unsigned 16-bit counts, and getData exposes them as Datum entries. GetDefaults overrides only
 * the calibration defaults. Sensitivity levels 1-4 map to fixed Calibration1, Calibration3 and
 * Calibration4 triples, in both UpdateSensorProfileConfig2 and SensorEdit. In every heartbeat path
 * the aware interval is set equal to the heartbeat. SensorEdit applies only its non-null arguments
 * and then writes all three dirty flags it tracks.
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

public class LoggedActivityBase extends _ApplicationBase
{
	public static long BelroniaApplicationID = 42;
	

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	

	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}
	
    public int Count;
    public int getCount() { return this.Count; }
    public void setCount(int count) { this.Count = count; }
    public int PastCount;
    public int getPastCount() { return this.PastCount; }
    public void setPastCount(int pastCount) { this.PastCount = pastCount; }
    public List<Datum> Data;
    @Override
    public List<Datum> getData()
    {
        // Builds a new two-element list from the current counts on each call.
        return Arrays.asList(new Datum("Count", this.Count), new Datum("PastCount", this.PastCount));
    }
    public void setData(List<Datum> data) { this.Data = data; }
	
	public static LoggedActivityBase Create(int nodeID, byte[] rawData) throws Exception
	{
		LoggedActivityBase obj = new LoggedActivityBase();
		// Count comes from bytes 0-1 and PastCount from bytes 2-3, each in 0..65535; rawData must
		// hold at least four bytes.
		obj.Count = BitConverter.ToUInt16(rawData, 0);
		obj.PastCount = BitConverter.ToUInt16(rawData, 2);
		return obj;
	}
	
	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generationType)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generationType);
		// The values 2000, 2 and 6 for Calibration1, 3 and 4 equal the sensitivity level 3
		// settings below. Calibration2 (1) is never written by the sensitivity code.
		dic.put("DefaultCalibration1", 2000L);
		dic.put("DefaultCalibration2", 1L);
		dic.put("DefaultCalibration3", 2L);
		dic.put("DefaultCalibration4", 6L);
		return dic;
	}
	
    public static double DefaultChannelMask =  _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay =  _ApplicationBase.DefaultStandardMessageDelay;
    
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
    public static long DefaultMinimumThreshold = _ApplicationBase.DefaultMinimumThreshold;
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
    
    public static long DefaultCalibration1 = 2000;
    public static long DefaultCalibration2 = 1;
    public static long DefaultCalibration3 = 2;
    public static long DefaultCalibration4 = 6;
    
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
    
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeatInMinutes, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeatInMinutes;

        // the aware state interval always follows the heartbeat
        sens.setActiveStateInterval(sens.ReportInterval);

        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeatInMinutes, int transmitIntervalLinkInSeconds, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeatInMinutes;
        

        // The aware interval is set equal to the heartbeat, so this version takes no separate
        // aware value.
        sens.setActiveStateInterval(heartBeatInMinutes);
        

        // The link interval is clamped to 0..250 seconds; 300 is stored as 250.
        if (transmitIntervalLinkInSeconds < 0)
        {
            transmitIntervalLinkInSeconds = 0;
        }
        else if (transmitIntervalLinkInSeconds > 250)
        {
            transmitIntervalLinkInSeconds = 250;
        }

        sens.TransmitIntervalLink = transmitIntervalLinkInSeconds;
        
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int failedTransmissionsBeforeLinkMode, Boolean sendSensorUpdate)
    {
        // The recovery count is clamped to 0..10.
        if (failedTransmissionsBeforeLinkMode < 0)
        {
            failedTransmissionsBeforeLinkMode = 0;
        }
        if (failedTransmissionsBeforeLinkMode > 10)
        {
            failedTransmissionsBeforeLinkMode = 10;
        }
        sens.Recovery = failedTransmissionsBeforeLinkMode;
        
        
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }


    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int Sensitivity, Boolean sendSensorUpdate)
    {
        // Because of this clamp the default branch cannot be reached from this method; sensitivity
        // 9 is handled as 4 and stores 4000, 2 and 2.
        if (Sensitivity < 1) { Sensitivity = 1; }
        if (Sensitivity > 4) { Sensitivity = 4; }
        
        // Higher levels raise Calibration1 (500, 1000, 2000, 4000) and lower Calibration4 (9, 8,
        // 6, 2), while Calibration3 stays 2 at every level.
        switch (Sensitivity) {
			case 1:
				sens.setCalibration1(500);
				sens.setCalibration3(2);
				sens.setCalibration4(9);
				break;
			case 2:
				sens.setCalibration1(1000);
				sens.setCalibration3(2);
				sens.setCalibration4(8);
				break;
			case 3:
				sens.setCalibration1(2000);
				sens.setCalibration3(2);
				sens.setCalibration4(6);
				break;
			case 4:
				sens.setCalibration1(4000);
				sens.setCalibration3(2);
				sens.setCalibration4(2);
				break;	
			default:
				sens.setCalibration1(2000);
				sens.setCalibration3(2);
				sens.setCalibration4(6);
				break;
		}
    	
    	sens.setProfileConfig2Dirty(sendSensorUpdate);
    }
    
    /// <summary>
    /// This allows the general edit sensor call to pass in values and 
    /// invoke the values that are not null. It hides various implementation
    /// details that a developer would need to manage.
    /// </summary>
    public static void SensorEdit(Sensor sens, Double heartBeat, Double sensitivity, Integer failedTransmissionsBeforeLinkMode) 
    {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
         
         // Each flag becomes true only when its group receives a non-null argument.
         Boolean generalConfig1Dirty = false;
         Boolean generalConfig2Dirty = false;
         Boolean profileConfig2Dirty = false;
         
         
         
         // The heartbeat is kept between 0.017 and 720 minutes and is also written as the aware
         // interval.
         if(heartBeat != null)
         {
        	 if (heartBeat < 0.017) {
         		heartBeat = 0.017;
         	}
         	if (heartBeat > 720) {
         		heartBeat = 720.0;
         	}
         	
         	// Both the aware interval and ReportInterval receive the same clamped heartbeat.
         	sens.setActiveStateInterval((double)(heartBeat != null ? heartBeat.doubleValue() : DefaultReportInterval));
         	
         	sens.ReportInterval = (double)(heartBeat != null ? heartBeat.doubleValue() : DefaultReportInterval);
         	
         	generalConfig1Dirty = true;
         }
         
         
         if(sensitivity != null)
         { 
        	 
        	 // intValue truncates the Double with no range clamp, so 2.9 selects level 2. Values
        	 // such as 0, 5 or -1 reach the default branch, which matches level 3 and the
        	 // GetDefaults calibrations.
        	 int temp = (sensitivity != null ? sensitivity.intValue() : 0);
        	 switch (temp) {
				case 1:
					sens.setCalibration1(500);
					sens.setCalibration3(2);
					sens.setCalibration4(9);
					break;
				case 2:
					sens.setCalibration1(1000);
					sens.setCalibration3(2);
					sens.setCalibration4(8);
					break;
				case 3:
					sens.setCalibration1(2000);
					sens.setCalibration3(2);
					sens.setCalibration4(6);
					break;
				case 4:
					sens.setCalibration1(4000);
					sens.setCalibration3(2);
					sens.setCalibration4(2);
					break;	
				default:
					sens.setCalibration1(2000);
					sens.setCalibration3(2);
					sens.setCalibration4(6);
					break;
			}
        	 
        	 
             profileConfig2Dirty = true;
         }
        
         if(failedTransmissionsBeforeLinkMode != null)
         {
         	// The recovery count is clamped to 0..10 before it is stored.
         	if (failedTransmissionsBeforeLinkMode < 0) {
         		failedTransmissionsBeforeLinkMode = 0;
         	}
         	if (failedTransmissionsBeforeLinkMode > 10) {
         		failedTransmissionsBeforeLinkMode = 10;
         	}
         	sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode.intValue() : DefaultRecovery;
         	
         
         	generalConfig2Dirty = true;
         }
         
         
         // Writing all three flags clears any that were set earlier for groups this call left
         // untouched.
         sens.setGeneralConfig1Dirty(generalConfig1Dirty);
         sens.setGeneralConfig2Dirty(generalConfig2Dirty);
         sens.setProfileConfig2Dirty(profileConfig2Dirty);
        
    }

}
