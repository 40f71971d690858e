/*
 * Decodes a liquid-level sensor's readings and edits that sensor's settings. Create turns a raw
 * payload into the Inch value, and getData exposes it as one Datum. GetDefaults lays threshold and
 * calibration values over the base defaults map, and SensorEdit reads the two threshold limits
 * from that map to clamp user input. The Update* methods and SensorEdit write straight into a
 * Sensor and set its dirty flags for the configuration groups they touch. EmptyCalibration and
 * FullCalibration build 8-byte command arrays that differ only in one selector byte.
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

public class LiquidLevelBase extends _ApplicationBase
{
	public static long BelroniaApplicationID = 26;
	
	
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}
	
	
	public double Inch;
	public List<Datum> Data;
	@Override
	public List<Datum> getData()
	{
		// A new one-element list is built from Inch on every call, so it reflects whatever Inch
		// holds at that moment.
		return Arrays.asList(new Datum("Inch", this.Inch));
	}
	
	public static LiquidLevelBase Create(int nodeID, byte[] rawData) throws Exception
	{
		LiquidLevelBase obj = new LiquidLevelBase();
		// Reads an unsigned 16-bit value from the first two bytes and divides by 100, so a raw
		// 1234 becomes 12.34; rawData must hold at least two bytes.
		obj.Inch = BitConverter.ToUInt16(rawData, 0) / 100.0;	
		return obj;
	}
	
	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generationType)
	{
		// Starts from the base map and overwrites only the threshold and calibration keys.
		// SensorEdit parses DefaultMinimumThreshold and DefaultMaximumThreshold from this map, so
		// thresholds end up between 0 and 800 hundredths, which is 0 to 8 inches.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generationType);
		dic.put("DefaultMinimumThreshold", 0L);
		dic.put("DefaultMaximumThreshold", 800L);
		dic.put("DefaultCalibration1", 17000L);
		dic.put("DefaultCalibration2", 4500L);
		dic.put("DefaultCalibration3", 800L);
		dic.put("DefaultCalibration4", 100L);
		return dic;
	}
	
	public static long DefaultChannelMask =  _ApplicationBase.DefaultChannelMask;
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
	
	/**
	 * These repeat the numbers put into the GetDefaults map, but SensorEdit reads the map and not
	 * these fields, so a change to one must be mirrored in the other.
	 */
	public static long DefaultMinimumThreshold = 0;
	public static long DefaultMaximumThreshold = 800;
	
	public static long DefaultCalibration1 = 17000;
	public static long DefaultCalibration2 = 4500;
	public static long DefaultCalibration3 = 800;
	public static long DefaultCalibration4 = 100;
	
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	
	/**
	 * Builds an 8-byte command. Byte 0 is 116, bytes 1-4 are the first four bytes
	 * BitConverter.getBytes returns for the sensor ID, and byte 5 is 3. Byte 6 is 0 here and 1 in
	 * FullCalibration. Byte 7 holds the value in tenths, so 5.5 inches is sent as 55.
	 */
	public static byte[] EmptyCalibration(long sensorID, double emptyValueInInches)
	{
		byte[] api = new byte[8];
		api[0] = 116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 3;
        api[6] = 0;
        api[7] = (byte)(emptyValueInInches * 10);
        return api;
	}
	
	/**
	 * Same layout as EmptyCalibration except that byte 6 is 1; 2.3 inches becomes 23 in byte 7.
	 */
	public static byte[] FullCalibration(long sensorID, double fullValueInInches)
	{
		byte[] api = new byte[8];
		api[0] = 116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 3;
        api[6] = 1;
        api[7] = (byte)(fullValueInInches * 10);
        return api;
	}
	
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeatInMinutes, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeatInMinutes;
		
		// the aware state interval may not exceed the heartbeat
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		
		// The flag is overwritten with sendSensorUpdate, so passing false clears an update that an
		// earlier call had requested.
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeatInMinutes, double activeStateHeartBeatMinutes, int transmitIntervalLinkInSeconds, Boolean sendSensorUpdate)
	{
	
		sens.ReportInterval = heartBeatInMinutes;
		
		// The aware interval is stored as given and then lowered to the heartbeat if it is larger:
		// heartbeat 10 with aware 30 stores 10 for both.
		sens.setActiveStateInterval(activeStateHeartBeatMinutes);
		
		
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		
		// The link interval is clamped to 0..250 seconds, so 300 is stored as 250 and -5 as 0.
		if (transmitIntervalLinkInSeconds < 0) {
			transmitIntervalLinkInSeconds = 0;
		}
		else if (transmitIntervalLinkInSeconds > 250) {
			transmitIntervalLinkInSeconds = 250;
		}
		sens.TransmitIntervalLink = transmitIntervalLinkInSeconds;
		
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int failedTransmissionsBeforeLinkMode, Boolean sendSensorUpdate)
	{
		// The recovery count is clamped to 0..10 before it is stored.
		if (failedTransmissionsBeforeLinkMode < 0) {
			failedTransmissionsBeforeLinkMode = 0;
		}
		if (failedTransmissionsBeforeLinkMode > 10) {
			failedTransmissionsBeforeLinkMode = 10;
		}
		sens.Recovery = failedTransmissionsBeforeLinkMode;
		
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}
	
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int Assessments, double History, double LessThan, double GreaterThan, Boolean sendSensorUpdate) {
		
		// Values are scaled by 100 with no range check, unlike SensorEdit: History 0.5 gives
		// hysteresis 50, and GreaterThan 12 gives 1200, past the 800 limit that SensorEdit would
		// apply.
		sens.setMeasurementsPerTransmission(Assessments);
		sens.setHysteresis((long)(History * 100));
		sens.setMinimumThreshold((long)(LessThan * 100));
		sens.setMaximumThreshold((long)(GreaterThan * 100));
		
		sens.setProfileConfig1Dirty(sendSensorUpdate);
		
	}
	
	public static void UpdateSensorCalibration(Sensor sens, boolean isFull, Boolean sendSensorUpdate) throws Exception
	{
		// A full calibration writes Calibration2 and Calibration3, and an empty one writes
		// Calibration1 and Calibration4. The other pair keeps its earlier values.
		if (isFull) {
			sens.setCalibration2(0);
			sens.setCalibration3(8);
		}
		else {
			sens.setCalibration1(0);
	        sens.setCalibration4(1);
		}
		
		// Both profile flags are cleared here, and only the pending control command flag follows
		// sendSensorUpdate.
		sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);
        sens.setPendingActionControlCommand(sendSensorUpdate);
	}
	
	public static void SensorEdit(Sensor sens, Double heartBeatInHours, Double activeStateHeartBeatInHours, Integer assessmentsPerHeartBeat, Double lessThanDistanceInInches, Double greaterThanDistanceInInches, Double hysteresisInInches, Integer failedTransmissionsBeforeLinkMode) 
    {
		// The defaults depend on the sensor's firmware version and generation; only the two
		// threshold entries are read below.
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        
        // Each flag becomes true only when its group receives a non-null argument; all three are
        // written to the sensor at the end.
        Boolean generalConfig1Dirty = false;
        Boolean generalConfig2Dirty = false;
        Boolean profileConfig1Dirty = false;
        
        
        // A null heartbeat leaves ReportInterval unchanged. The value is clamped to 0.017..720
        // before the aware interval is compared with it. With heartbeat 2 and aware 5, the aware
        // argument is lowered to 2 here. With no aware argument, the sensor's stored aware
        // interval is lowered instead.
        if(heartBeatInHours != null)
        {
        	if (heartBeatInHours < 0.017) {
        		heartBeatInHours = 0.017;
        	}
        	if (heartBeatInHours > 720) {
        		heartBeatInHours = 720.0;
        	}
        	
        	// the aware state interval may not exceed the heartbeat
        	if (activeStateHeartBeatInHours != null) {
        		if (heartBeatInHours < activeStateHeartBeatInHours.doubleValue()) { activeStateHeartBeatInHours = heartBeatInHours; }
        	}
        	else if (heartBeatInHours < sens.getActiveStateInterval()) {
        		sens.setActiveStateInterval((heartBeatInHours != null ? heartBeatInHours.doubleValue() : DefaultReportInterval));
        	}
        	
        	sens.ReportInterval = heartBeatInHours != null ? heartBeatInHours.doubleValue() : DefaultReportInterval;
        	generalConfig1Dirty = true;
        }
        
        // The aware value is clamped to the same 0.017..720 range and then capped by the heartbeat
        // argument or, when that is null, by sens.ReportInterval. For example, ReportInterval 1
        // with aware 3 stores 1.
        if(activeStateHeartBeatInHours != null)
        {
        	if (activeStateHeartBeatInHours < 0.017) {
        		activeStateHeartBeatInHours = 0.017;
        	}
        	if (activeStateHeartBeatInHours > 720) {
        		activeStateHeartBeatInHours = 720.0;
        	}
        	
        	if (heartBeatInHours != null) {
        		if (heartBeatInHours < activeStateHeartBeatInHours.doubleValue()) { activeStateHeartBeatInHours = heartBeatInHours; }
        	}
        	else if (sens.ReportInterval < activeStateHeartBeatInHours) {
        		activeStateHeartBeatInHours = sens.ReportInterval;
        	}
        	
        	sens.setActiveStateInterval((activeStateHeartBeatInHours != null ? activeStateHeartBeatInHours.doubleValue() : DefaultActiveStateInterval));
        	generalConfig1Dirty = true;
        }

        if (assessmentsPerHeartBeat != null)
        { 
        	// Clamped to 1..250, so 0 becomes 1 and 400 becomes 250.
        	if (assessmentsPerHeartBeat < 1) {
        		assessmentsPerHeartBeat = 1;
        	}
        	if (assessmentsPerHeartBeat > 250) {
        		assessmentsPerHeartBeat = 250;
        	}
        	sens.setMeasurementsPerTransmission((assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat.intValue() : Integer.parseInt((dic.get("DefaultMeasurementsPerTransmission").toString()))));
        	profileConfig1Dirty = true;
       
        }
       
        if(lessThanDistanceInInches != null)
        {
        	// Inches become truncated hundredths and are then bounded by the map limits: 5.5 gives
        	// 550, 9 gives 900 and is cut to 800, and -1 becomes 0.
        	long lessThanTemp = (long)(lessThanDistanceInInches * 100);
        	if(lessThanTemp < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
            {
            	lessThanTemp = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
        	if(lessThanTemp > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
        	{
        		lessThanTemp = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
        	}
        	sens.setMinimumThreshold(lessThanTemp);
        	profileConfig1Dirty = true;
        }
        
        if(greaterThanDistanceInInches != null)
        {
        	// Bounded by the same map limits as the minimum threshold, independently of it.
        	long greaterThanTemp = (long)(greaterThanDistanceInInches * 100);
        	if(greaterThanTemp < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
            {
        		greaterThanTemp = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
        	if(greaterThanTemp > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
        	{
        		greaterThanTemp = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
        	}
        	sens.setMaximumThreshold(greaterThanTemp );
            // This ordering check runs only when the greater-than value is passed. If max ends
            // below min, max becomes min, so min 50 and max 20 give 50.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) 
            {
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            }
           
            
            profileConfig1Dirty = true;
        }
        
        if(hysteresisInInches != null)
        {
        	// Hysteresis is clamped to 0..4 inches and stored in hundredths, so 1.25 gives 125 and
        	// 6 gives 400.
        	if (hysteresisInInches < 0.0)
            {
        		hysteresisInInches = 0.0;
            }
            if (hysteresisInInches > 4.0)
            {
            	hysteresisInInches = 4.0;
            }
            
            long hysteresisTemp = (long)(hysteresisInInches * 100);
        	
            sens.setHysteresis(hysteresisTemp);
            
            
            profileConfig1Dirty = true;
        }
        
        if(failedTransmissionsBeforeLinkMode != null)
        {
        	// Clamped to 0..10 like the deprecated GeneralConfig2 path.
        	if (failedTransmissionsBeforeLinkMode < 0) {
        		failedTransmissionsBeforeLinkMode = 0;
        	}
        	if (failedTransmissionsBeforeLinkMode > 10) {
        		failedTransmissionsBeforeLinkMode = 10;
        	}
        	sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode.intValue() : DefaultRecovery;
        	generalConfig2Dirty = true;
        }
        
        // These setters also run for groups left untouched, writing false and so clearing any
        // dirty flag set earlier on this sensor.
        sens.setGeneralConfig1Dirty(generalConfig1Dirty);
        sens.setGeneralConfig2Dirty(generalConfig2Dirty);
        sens.setProfileConfig1Dirty(profileConfig1Dirty);
    }
}
