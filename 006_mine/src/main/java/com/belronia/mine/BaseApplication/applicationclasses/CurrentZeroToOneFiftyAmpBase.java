/*
 * Turns a reading from a current-measuring application into values named amp hours and average,
 * maximum and minimum current, and turns user settings into fields on a Sensor. Create decodes the
 * raw bytes into the four instance fields, and getData wraps those fields as Datum values.
 * GetDefaults builds a settings map from the base defaults with overrides chosen by firmware
 * generation, and SensorEdit reads that map for its threshold bounds. SensorEdit and the
 * deprecated UpdateSensor methods clamp and scale each input, write it into the Sensor and set the
 * dirty flags of the configuration groups they changed. Hysteresis and two calibration values are
 * packed words, read and written a byte or half at a time by the helpers at the end.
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

public class CurrentZeroToOneFiftyAmpBase extends _ApplicationBase
{
	
long BelroniaApplicationID = 94;
 /**
  * Static and reassignable, so getProfileType returns whatever value was last stored here for
  * every instance.
  */
 public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
public static eApplicationProfileType getProfileType(){ return ProfileType; }

@Override
public List<Datum> getData()
{
	return  Arrays.asList(
 new Datum("Amp Hours", (double)AmpHours), 
 new Datum("Average Current", (double)AvgCurrent), 
 new Datum("Maximum Current", (double)MaxCurrent), 
 new Datum("Minimum Current", (double)MinCurrent) 

	);
}

public List<Datum> Data;
public void setData(List<Datum> data){
  Data = data;
}
 public double AmpHours;
 public double AvgCurrent;
 public double MaxCurrent;
 public double MinCurrent;
	/**
	 * Reads bytes 0 to 13 of rawData, so the array must hold at least 14 bytes; an int64 raw value
	 * of 12345 gives AmpHours 123.45, and a uint16 raw value of 250 gives a current of 2.5.
	 */
	public static CurrentZeroToOneFiftyAmpBase Create(int state, byte[] rawData) throws Exception
	{
    CurrentZeroToOneFiftyAmpBase obj;
    obj = new CurrentZeroToOneFiftyAmpBase();
// Payload: amp hours (int64) followed by average, maximum and minimum current (uint16 each), all in hundredths
obj.AmpHours = BitConverter.toInt64(rawData, 0 /*Start*/) / 100.0;
obj.AvgCurrent = BitConverter.ToUInt16(rawData, 8 /*Start*/) / 100.0;
obj.MaxCurrent = BitConverter.ToUInt16(rawData, 10 /*Start*/) / 100.0;
obj.MinCurrent = BitConverter.ToUInt16(rawData, 12 /*Start*/) / 100.0;
return obj;
		
	}
	
	/**
	 * Later puts replace earlier ones for the same key, so on Alta DefaultHysteresis ends as
	 * 3604480 while both thresholds keep the values set before the branch.
	 */
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {                            
    Map<String, Object> dic = _ApplicationBase.GetDefaults(version,platform);
                        dic.put("DefaultHysteresis", (long)1966080);
                        dic.put("DefaultMinimumThreshold", (long)0);
                        // Thresholds are kept in hundredths, so 15000 caps a user threshold of 150
                        // once SensorEdit has multiplied it by 100.
                        dic.put("DefaultMaximumThreshold", (long)15000);
                        
                        // Only the Alta branch replaces the hysteresis default; every other
                        // generation keeps 1966080 and gets a different first and second
                        // calibration value.
                        if (platform == eFirmwareGeneration.Alta) {
                        dic.put("DefaultHysteresis", (long)3604480);
                        dic.put("DefaultCalibration1", (long)769274);
                        dic.put("DefaultCalibration2", (long)196758);
                        dic.put("DefaultCalibration3", (long)5000);
                        dic.put("DefaultCalibration4", (long)0);
                        } else {
                        dic.put("DefaultCalibration1", (long)1120);
                        dic.put("DefaultCalibration2", (long)150);
                        dic.put("DefaultCalibration3", (long)5000);
                        dic.put("DefaultCalibration4",(long)0);
                        }
                        return dic;                                                                    
    }

 /**
  * Copied from the base class when this class is initialised, so a later change to a base default
  * does not reach these fields.
  */
 public static  double  DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
 public static  int  DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
 public static  int  DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
 public static  int  DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
 public static  int  DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
 public static  int  DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
 public static  int  DefaultRecovery = _ApplicationBase.DefaultRecovery;
 public static  byte[]  DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
 public static  int  DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
 public static  int  DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
 /**
  * These match the non-Alta values from GetDefaults, but SensorEdit reads its bounds from the
  * GetDefaults map, not from these fields.
  */
 public static  long  DefaultHysteresis = (long)1966080;
 public static  long  DefaultMinimumThreshold = (long)0;
 public static  long  DefaultMaximumThreshold = (long)15000;
 public static  long  DefaultCalibration1 = (long)1120;
 public static  long  DefaultCalibration2 = (long)150;
public static long DefaultCalibration3 = (long)5000;
public static long DefaultCalibration4 = (long)0;   
 public static  int  DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
 public static  int  DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
 public static  int  DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
 public static  int  DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
 public static  int  DefaultBiStable = _ApplicationBase.DefaultBiStable;
 	
/**
 * Builds a command whose first byte is 116, followed by the first four bytes of
 * BitConverter.getBytes(sensorID) and then the frame number in byte 5, which keeps only the low 8
 * bits of frame.
 */
public static byte[] CalibrateFrame(long sensorID, int frame, int rel, int acc)
{
	// Only frame 3 carries a payload: the first two bytes of BitConverter.getBytes(rel) and of
	// BitConverter.getBytes(acc) go in bytes 6 to 9, giving 10 bytes; any other frame gives a
	// 6-byte command.
	if (frame == (int)3) {
		byte[] api = new byte[(int)10];
		api[(int)0] = (byte)(int)116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, (int)1, 4);
		api[(int)5] = (byte)frame;
		System.arraycopy(BitConverter.getBytes(rel), 0, api, (int)6, 2);
		System.arraycopy(BitConverter.getBytes(acc), 0, api, (int)8, 2);
		return api;
} else {
		byte[] api = new byte[(int)6];
		api[(int)0] = (byte)(int)116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, (int)1, 4);
		api[(int)5] = (byte)frame;
		return api;
}
}	
/**
 * Sets the report interval and lowers the active state interval to it when that interval is
 * larger, so the active interval never ends above the report interval; with heartBeat 5 and an
 * active interval of 10, both end at 5.
 */
public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate){
                        
                        	sens.ReportInterval = heartBeat;
                        	if (sens.ReportInterval < sens.getActiveStateInterval())
                        	{
                        		sens.setActiveStateInterval(sens.ReportInterval);
                        	}
                        		// The flag is overwritten, not combined, so passing false clears
                        		// an earlier request to send general config 1.
                        		sens.GeneralConfig1Dirty = sendSensorUpdate;
                        
}


 	@Deprecated 
public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double hostingStateHeartBeat, int transmitIntervalLink, Boolean sendSensorUpdate){
                        
                        	sens.ReportInterval = heartBeat;
                        	sens.setActiveStateInterval(hostingStateHeartBeat);
                        
                        	if (sens.ReportInterval < sens.getActiveStateInterval())
                        	{
                        		sens.setActiveStateInterval(sens.ReportInterval);
                        	}
                        
                        	if (transmitIntervalLink < 0)
                        	{
                        		transmitIntervalLink = 0;
                        	}
                        	else if (transmitIntervalLink > 250)
                        	{
                        		transmitIntervalLink = 250;
                        	}
                        	sens.TransmitIntervalLink = transmitIntervalLink;
                        	sens.GeneralConfig1Dirty = sendSensorUpdate;
                        
}
 
 	@Deprecated 
public static void UpdateSensorGeneralConfig2(Sensor sens, int failedTransmissionsBeforeLinkMode, Boolean sendSensorUpdate){
                        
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
public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, boolean accumulate, int Hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate){
                        
                        	sens.setMeasurementsPerTransmission(measurementsPerTransmission);
                        	if (Hysteresis < 0)
                        	{
                        		CurrentZeroToOneFiftyAmpBase.SetHystLower(sens, 0);
                        	}
                        	else if (Hysteresis > 5)
                        	{
                        		CurrentZeroToOneFiftyAmpBase.SetHystLower(sens, 500);
                        	}
                        	else
                        	{
                        		CurrentZeroToOneFiftyAmpBase.SetHystLower(sens, Hysteresis * 100);
                        	}
                        
                        	if (minimumThreshold < 0)
                        	{
                        		sens.setMinimumThreshold(0);
                        	}
                        	else if (minimumThreshold > 120)
                        	{
                        		sens.setMinimumThreshold(12000);
                        	}
                        	else
                        	{
                        		// The cast binds before the multiplication, so the fraction is
                        		// dropped first: 12.75 becomes 12 and is stored as 1200.
                        		sens.setMinimumThreshold( (long)minimumThreshold * 100);
                        	}
                        
                        	if (maximumThreshold < 0)
                        	{
                        		sens.setMaximumThreshold(0);
                        	}
                        	else if (maximumThreshold > 225)
                        	{
                        		sens.setMaximumThreshold(22500);
                        	}
                        	else
                        	{
                        		sens.setMaximumThreshold( (long)maximumThreshold * 100);
                        	}
                        	short tempAccumulate1 = 0x00;
                        	if (accumulate)
                        	{
                        		tempAccumulate1 = 0x01;
                        	}
                        	// Writes only the top byte of the hysteresis word, so the hysteresis
                        	// hundredths set above in the low 16 bits are kept.
                        	CurrentZeroToOneFiftyAmpBase.SetHystFourthByte(sens, tempAccumulate1);
                        	sens.setProfileConfig1Dirty(sendSensorUpdate);
                        
}
 
 	@Deprecated 
public static void UpdateSensorProfileConfig2(Sensor sens, int averageInterval, int currentShiftAware, Boolean sendSensorUpdate){
                        
                        	if (averageInterval < 1)
                        	{
                        		// setCalibration3 replaces the whole calibration 3 word, so any
                        		// bytes written through SetCalVal3ThirdByte or
                        		// SetCalVal3FourthByte are overwritten.
                        		sens.setCalibration3(1000);
                        	}
                        	else if (averageInterval > 30)
                        	{
                        		sens.setCalibration3(30000);
                        	}
                        	else
                        	{
                        		sens.setCalibration3(averageInterval * 1000);
                        	}
                        
                        		if (currentShiftAware < 0)
                        	{
                        		sens.setCalibration4(0);
                        	}
                        	else if (currentShiftAware > 65535)
                        	{
                        		sens.setCalibration4(6553500);
                        	}
                        	else
                        	{
                        		sens.setCalibration4(currentShiftAware * 100);
                        	}
                        
                        
                        	sens.setProfileConfig2Dirty(sendSensorUpdate);
                        
}
/**
 * Every argument is nullable; a null argument leaves that setting unchanged, and each non-null one
 * is clamped, scaled, stored and marks its configuration group for sending.
 */
public static void SensorEdit(Sensor sens, Double heartBeat, Double hostingStateHeartBeat, Integer measurementsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer averageInterval, Integer currentShiftAware, Boolean accumulate, Integer failedTransmissionsBeforeLinkMode){
                        
                        	// Limits come from this map, built for the sensor's own firmware
                        	// version and generation, so they follow the GetDefaults overrides.
                        	Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
                        
                        	Boolean generalConfig1 = false;
                        	Boolean generalConfig2 = false;
                        	Boolean profileConfig1 = false;
                        	Boolean profileConfig2 = false;
                        
                        
                        	// The heartbeat is clamped to 0.017 to 720, so 0.001 becomes 0.017 and
                        	// 1000 becomes 720.0.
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
                        
                        		// When both intervals are given, the hosting value is capped at
                        		// the new heartbeat before its own block runs; when only the
                        		// heartbeat is given, the sensor's stored active interval is
                        		// lowered instead. With heartBeat 10 and hosting 30, the active
                        		// interval ends as 10.
                        		if (hostingStateHeartBeat != null)
                        		{
                        			if (heartBeat < hostingStateHeartBeat)
                        			{
                        				hostingStateHeartBeat = heartBeat;
                        			}
                        		}
                        		else
                        		{
                        			if (heartBeat < sens.getActiveStateInterval())
                        			{
                        				sens.setActiveStateInterval(heartBeat !=null ? heartBeat : _ApplicationBase.DefaultReportInterval);
                        			}
                        		}
                        
                        		sens.ReportInterval = heartBeat !=null ? heartBeat : _ApplicationBase.DefaultReportInterval;
                        
                        		generalConfig1 = true;
                        	}
                        
                        	// Runs after the heartbeat block, so the cap here is either the
                        	// clamped new heartbeat or the report interval just stored on the
                        	// sensor.
                        	if (hostingStateHeartBeat != null)
                        	{
                        		if (hostingStateHeartBeat < 0.017)
                        		{
                        			hostingStateHeartBeat = 0.017;
                        		}
                        
                        		if (hostingStateHeartBeat > 720)
                        		{
                        			hostingStateHeartBeat = 720.0;
                        		}
                        
                        		if (heartBeat != null)
                        		{
                        			if (heartBeat < hostingStateHeartBeat)
                        			{
                        				hostingStateHeartBeat = heartBeat;
                        			}
                        		}
                        		else
                        		{
                        			// With no new heartbeat, the sensor's current ReportInterval
                        			// sets the cap, keeping the active interval at or below it.
                        			if (sens.ReportInterval < hostingStateHeartBeat)
                        			{
                        				hostingStateHeartBeat = sens.ReportInterval;
                        			}
                        		}
                        
                        		sens.setActiveStateInterval(hostingStateHeartBeat !=null ? hostingStateHeartBeat.doubleValue() : _ApplicationBase.DefaultActiveStateInterval);
                        
                        		generalConfig1 = true;
                        	}
                        
                        
                        
                        	// Clamped to 1 to 250, so 0 is stored as 1 and 300 as 250.
                        	if (measurementsPerHeartBeat != null)
                        	{
                        		if (measurementsPerHeartBeat < 1)
                        		{
                        			measurementsPerHeartBeat = 1;
                        		}
                        		if (measurementsPerHeartBeat> 250)
                        		{
                        			measurementsPerHeartBeat = 250;
                        		}
                        
                        		sens.setMeasurementsPerTransmission(measurementsPerHeartBeat !=null ? measurementsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
                                
                                    profileConfig1 = true;
                        	}
                        
                        
                        	if (minimumThreshold != null)
                        	{
                        		// Here the multiplication happens before the cast, so 12.345
                        		// becomes 1234; the result is then held between the map's minimum
                        		// and maximum thresholds, so 200 gives 20000 and is stored as
                        		// 15000.
                        		long min = (long)(minimumThreshold * 100);
                        
                        		if (min < Long.parseLong( dic.get("DefaultMinimumThreshold").toString()))
                        			min = Long.parseLong( dic.get("DefaultMinimumThreshold").toString());
                        
                        		if (min > (long)Long.parseLong( dic.get("DefaultMaximumThreshold").toString()))
                        			min = (long)Long.parseLong( dic.get("DefaultMaximumThreshold").toString());
                        
                        		sens.setMinimumThreshold(min);
                        		profileConfig1 = true;
                        	}
                        
                        	if (maximumThreshold != null)
                        	{
                        		// Gets the same scaling and clamping as the minimum before it is
                        		// compared with the minimum stored on the sensor.
                        		long max = (long)(maximumThreshold * 100);
                        
                        		if (max < (long)Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
                        			max = (long)Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
                        
                        		if (max > (long)Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
                        			max = (long)Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
                        
                        		sens.setMaximumThreshold(max);
                        
                                        // A maximum below the current minimum is replaced by ten
                                        // times the minimum, and that product is clamped to the
                                        // default maximum. A minimum of 2000 with a requested
                                        // maximum of 1000 gives 15000.
                                        if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
                                        {
                                            // The minimum compared here is the one stored on the
                                            // sensor, which may be the one set just above in this
                                            // call.
                                            sens.setMaximumThreshold(Math.min(sens.getMinimumThreshold() * 10, Long.parseLong(dic.get("DefaultMaximumThreshold").toString())));
                                        }                        	
                        		profileConfig1 = true;
                        	}
                                
                        	// Clamped to 0 to 5 and turned into hundredths, so 2.5 is stored as
                        	// 250 in the low 16 bits, leaving the accumulate byte in place.
                        	if (Hysteresis != null)
                        	{
                        		if (Hysteresis < 0)
                        		{
                        			Hysteresis = 0.0;
                        		}
                        		if (Hysteresis > 5)
                        		{
                        			Hysteresis = 5.0;
                        		}
                        
                        		int hyst = (int)(Hysteresis * 100);
                        		CurrentZeroToOneFiftyAmpBase.SetHystLower(sens, hyst);
                        
                        		profileConfig1 = true;
                        	}
                        
                        	
                        	// Same mapping as in UpdateSensorProfileConfig2: below 1 gives 1000,
                        	// above 30 gives 30000, and 12 gives 12000.
                        	if (averageInterval != null)
                        	{
                        		if (averageInterval < 1)
                        		{
                        			sens.setCalibration3(1000);
                        		}
                        		else if (averageInterval > 30)
                        		{
                        			sens.setCalibration3(30000);
                        		}
                        		else
                        		{
                        			sens.setCalibration3(averageInterval * 1000);
                        		}
                        		profileConfig2 = true;
                        	}
                        
                        	// Scaled by 100 after clamping, so the largest stored value is
                        	// 6553500, and 42 becomes 4200.
                        	if (currentShiftAware != null)
                        	{
                        		if (currentShiftAware < 0)
                        		{
                        			sens.setCalibration4(0);
                        		}
                        		else if (currentShiftAware > 65535)
                        		{
                        			sens.setCalibration4(6553500);
                        		}
                        		else
                        		{
                        			sens.setCalibration4(currentShiftAware * 100);
                                                
                        		}
                        		profileConfig2 = true;
                        	}
                                
                                // Hysteresis and accumulate write separate bits of one word, so
                                // neither overwrites the other whichever is set first.
                                if (accumulate != null)
                                {
                                    // The accumulate flag lives in the fourth byte of the hysteresis value
                                    int val = accumulate ? 0x01 : 0x00;
                                    CurrentZeroToOneFiftyAmpBase.SetHystFourthByte(sens, (short)val);
                                    profileConfig1 = true;
                                }
                        
                                // Clamped to 0 to 10, matching UpdateSensorGeneralConfig2, and
                                // stored as Recovery.
                                if (failedTransmissionsBeforeLinkMode !=  null)
                        	{
                        		if (failedTransmissionsBeforeLinkMode < 0)
                        		{
                        			failedTransmissionsBeforeLinkMode = 0;
                        		}
                        		if (failedTransmissionsBeforeLinkMode > 10)
                        		{
                        			failedTransmissionsBeforeLinkMode = 10;
                        		}
                        
                        		sens.Recovery = failedTransmissionsBeforeLinkMode !=null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
                        		generalConfig2 = true;
                        	}
                                
                        	// Every flag is written, so any group this call did not touch is set
                        	// to false, even if it was marked before.
                        	sens.setGeneralConfig1Dirty(generalConfig1);
                        	sens.setGeneralConfig2Dirty(generalConfig2);
                        	sens.setProfileConfig1Dirty(profileConfig1);
                        	sens.setProfileConfig2Dirty(profileConfig2);
                        
}
 
/**
 * Keeps bits 0 to 23 and places the low 8 bits of value in bits 24 to 31; a word of 0x00000190
 * with value 1 becomes 0x01000190, and a value of 0x101 stores only 0x01.
 */
public static void SetHystFourthByte(Sensor sensor, short value)
{
	long rest = sensor.getHysteresis() & 0x00FFFFFF;
	sensor.setHysteresis(rest |  (((value  & (long)0xFF)) << 24));
}
public static byte GetHystFourthByte(Sensor sensor)
{
	// The int mask is sign-extended to long, so bits above 31 also pass the mask; the cast to byte
	// keeps only bits 24 to 31, and values from 128 to 255 come back negative.
	byte temp1 = (byte)((sensor.getHysteresis() & 0xFF000000) >> 24);
	return (byte)temp1;
}

public static void SetHystThirdByte(Sensor sensor, short value)
{
	// The negative int mask is sign-extended to long, so it clears only bits 16 to 23 and keeps
	// every other bit, including those above 31.
	long rest = sensor.getHysteresis() & 0xFF00FFFF;
	sensor.setHysteresis(rest | (((value & (long)0xFF)) << 16));
}
public static byte GetHystThirdByte(Sensor sensor)
{
	byte temp1 = (byte)((sensor.getHysteresis() & 0x00FF0000) >> 16);
	return (byte)temp1;
}

/**
 * Clears bits 0 to 15 and ORs value in without masking it, so value must be in 0 to 65535 to leave
 * the upper bits unchanged; the callers shown pass 0 to 500.
 */
public static void SetHystLower(Sensor sensor, int value)
{
	long rest = sensor.getHysteresis() & 0xFFFF0000;
	sensor.setHysteresis(rest | value);
}
public static int GetHystLower(Sensor sensor)
{
	// Returns bits 0 to 15 as 0 to 65535, which is the hysteresis hundredths set by SensorEdit.
	return (int)(sensor.getHysteresis() & 0x0000FFFF);
}

/**
 * Keeps bits 0 to 15 and shifts value up by 16; with a lower half of 0x0064, a value of 2 gives
 * 0x00020064.
 */
public static void SetCalVal1Upper(Sensor sensor, int value)
{
	long rest = sensor.getCalibration1() & 0x0000FFFF;
	sensor.setCalibration1( rest | ((long)value << 16));
}
public static int GetCalVal1Upper(Sensor sensor)
{
	// Shifts out the low 16 bits and keeps everything above them, truncated to an int.
	int temp = (int)(sensor.getCalibration1() >> 16);
	return temp;
}

/**
 * Like SetHystLower, it keeps every bit from 16 up and ORs value in unmasked, so value must fit in
 * 16 bits.
 */
public static void SetCalVal1Lower(Sensor sensor, int value)
{
	long rest = sensor.getCalibration1() & 0xFFFF0000;
	sensor.setCalibration1(rest | value);
}
public static int GetCalVal1Lower(Sensor sensor)
{
	int temp = (int)(sensor.getCalibration1() & 0x0000FFFF);
	return temp;
}

/**
 * Same byte placement as SetHystFourthByte, applied to calibration 3; setCalibration3 in the edit
 * methods later replaces the whole word.
 */
public static void SetCalVal3FourthByte(Sensor sensor, short value)
{
	long rest = sensor.getCalibration3() & 0x00FFFFFF;
	sensor.setCalibration3(rest |  (((value  & (long)0xFF)) << 24));
}
public static short GetCalVal3FourthByte(Sensor sensor)
{
	// Masks from bit 24 up and keeps 16 bits after the shift; for a word that fits in 32 bits this
	// is bits 24 to 31, returned as 0 to 255.
	short temp1 = (short)((sensor.getCalibration3() & 0xFF000000) >> 24);
	return (short)temp1;
}

public static void SetCalVal3ThirdByte(Sensor sensor, short value)
{
	long rest = sensor.getCalibration3() & 0xFF00FFFF;
	// As with the hysteresis third byte, only bits 16 to 23 are replaced and the low 8 bits of
	// value go there.
	sensor.setCalibration3(rest | (((value & (long)0xFF)) << 16));
}
public static short GetCalVal3ThirdByte(Sensor sensor)
{
	// The mask is a positive int, so only bits 16 to 23 pass, and the result is always 0 to 255.
	short temp1 = (short)((sensor.getCalibration3() & 0x00FF0000) >> 16);
	return (short)temp1;
}

public static void SetCalVal3Lower(Sensor sensor, int value)
{
	// Keeps every bit from 16 up and ORs value in unmasked, so a value above 65535 would change
	// the upper bytes.
	long rest = sensor.getCalibration3() & 0xFFFF0000;
	sensor.setCalibration3( rest | value);
}
public static int GetCalVal3Lower(Sensor sensor)
{
	// Returns only bits 0 to 15, so a stored 30000 reads back as 30000, while 65536 would read
	// back as 0.
	return (int)(sensor.getCalibration3() & 0x0000FFFF);
}
   
	
}
