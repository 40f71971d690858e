/*
 * Decodes a current sensor's raw report into amp-hours and average, maximum and minimum current,
 * and builds the sensor's default settings and calibration frames. It also edits sensor settings
 * by clamping each input, writing it to the sensor and marking which configuration groups are
 * dirty. Create fills the four public fields, which getData then exposes as labelled Datum values.
 * SensorEdit takes its threshold bounds from GetDefaults. It writes the hysteresis and accumulate
 * settings through the bit-packing helpers at the end of the class, which share one hysteresis
 * word with separate byte ranges, so each helper preserves the bits it does not own.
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

/// <summary>
/// This object represents the base object of Belronia application 93
/// </summary>
public class CurrentZeroToTwentyAmpBase extends _ApplicationBase {
    /// <summary>
    /// The Belronia Application Identify for the application objects in this extension
    /// </summary>
    long BelroniaApplicationID = 93;
    
    /// <summary>
    /// The eApplicationProfile Identify for the application profile for the application objects in this extension
    /// </summary>
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType(){
       return ProfileType;
    }
    
    /// <summary>
    /// The total current that passed through the sensor during the report interval hours
    /// </summary>
    public double AmpHours;
    
	/**
	 * Set by Create from the unsigned 16-bit value at offset 8 divided by 100, so a raw 1234 reads
	 * as 12.34.
	 */
	public double AvgCurrent;
    
	/**
	 * Set by Create from the unsigned 16-bit value at offset 10, scaled by 1/100.
	 */
	public double MaxCurrent;
    
	/**
	 * Set by Create from the unsigned 16-bit value at offset 12, scaled by 1/100.
	 */
	public double MinCurrent;
    
 public List<Datum> Data;
 
 
 @Override
 public List<Datum> getData() {
	 // Builds a new fixed-size list on each call from the current field values, in the order amp
	 // hours, average, maximum, minimum.
	 List<Datum> data = Arrays.asList(
		        new Datum("Amp Hours", AmpHours),		  
				new Datum("Average Current", AvgCurrent),
				new Datum("Maximum Current", MaxCurrent),
				new Datum("Minimum Current", MinCurrent)
	 );
	 return  data;
 }
 public void setData(List<Datum> value){
	 Data = value;
 }
    /// <summary>
    /// This method constructs the extension data objects.
    /// </summary>
    /// <param name="state">This indicates the state that the sensor was in when sending the data</param>
    /// <param name="rawData">This is an array of bytes sent from the sensor</param>
    /// <returns>This returns an instance of the populated extension data</returns>
    public static CurrentZeroToTwentyAmpBase Create(int state, byte[] rawData) throws Exception {
        CurrentZeroToTwentyAmpBase obj = new CurrentZeroToTwentyAmpBase();
        // The layout is an 8-byte integer at offset 0 followed by three 16-bit values at offsets
        // 8, 10 and 12, so rawData needs at least 14 bytes. Every value is in hundredths, so a raw
        // 250 reads as 2.50.
        obj.AmpHours = (BitConverter.toInt64(rawData, 0) / 100.0);
        obj.AvgCurrent = (double)(BitConverter.ToUInt16(rawData, 8) / 100.0);
        obj.MaxCurrent = (double)(BitConverter.ToUInt16(rawData, 10) / 100.0);
        obj.MinCurrent = (double)(BitConverter.ToUInt16(rawData, 12) / 100.0);
        return obj;
    }
    
    /// <summary>
    /// This method gets the current defaults for the sensor configuration parameters.
    /// </summary>
    /// <param name="version">The sensor firmware version</param>
    /// <param name="platform">The generation of an edge device</param>
    /// <returns>Returns the dictionary object of the default values for the current application</returns>
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Starts from the base application defaults and overrides only the hysteresis, threshold
        // and calibration entries.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        // As read by the helpers below, this gives a third hysteresis byte of 10, a lower 16 bits
        // of 0 and a fourth (accumulate) byte of 0.
        dic.put("DefaultHysteresis", 0x000A0000L);
        dic.put("DefaultMinimumThreshold", 0L);					  
		// SensorEdit reads these two entries as the clamp range for both thresholds in hundredths,
		// so thresholds are limited to 0.00 to 20.00.
		dic.put("DefaultMaximumThreshold", 2000L);
        // Only the Alta generation gets different values for Calibration1 and Calibration2;
        // Calibration3 and Calibration4 are the same on both branches.
        if(platform == eFirmwareGeneration.Alta)
        {
            dic.put("DefaultCalibration1", 0x000BA0D4L);
			dic.put("DefaultCalibration2", 0x00030014L);
			dic.put("DefaultCalibration3", 5000L);
			dic.put("DefaultCalibration4", 0L);
        }
        else
        {
            dic.put("DefaultCalibration1", 1138L);
            dic.put("DefaultCalibration2", 20L);
            dic.put("DefaultCalibration3", 5000L);
            dic.put("DefaultCalibration4", 0L);
        }
        return dic;
    }

    /**
     * These static fields are copied from the base class when the class is initialised. The
     * calibration values below match the non-Alta branch of GetDefaults, so Alta values come only
     * from the map.
     */
    public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = 0x000A0000;
    public static long DefaultMinimumThreshold = 0;
    public static long DefaultMaximumThreshold = 2000;
    public static long DefaultCalibration1 = 1138;
    public static long DefaultCalibration2 = 20;
    public static long DefaultCalibration3 = 5000;
    public static long DefaultCalibration4 = 0;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    //Calibrate the current reader
    public static byte[] CalibrateFrame(long sensorID, int acc, int oldVal, int newVal)
    {
        // Every frame starts with command byte 0x74, then the first four bytes returned by
        // BitConverter.getBytes for the sensor ID, then acc at byte 5. Only acc 3 appends the old
        // and new values as two bytes each, giving 10 bytes instead of 6.
        if (acc == 3)
        {
            byte[] api = new byte[10];            
            api[0] = 0x74;
            System.arraycopy(BitConverter.getBytes(sensorID),0, api, 1, 4);
            api[5] = (byte)acc;
            // Only the first two bytes of each int are copied, so values need to fit in 16 bits to
            // survive.
            System.arraycopy(BitConverter.getBytes(oldVal), 0, api, 6, 2);
            System.arraycopy(BitConverter.getBytes(newVal),0, api, 8, 2);
            return api;
        }
        else
        {
            byte[] api = new byte[6];            
            api[0] = 0x74;
            System.arraycopy(BitConverter.getBytes(sensorID),0, api, 1, 4);
            api[5] = (byte)acc;

            return api;
        }
    }

    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
    {
        // The active state interval is lowered when needed so it never exceeds the report
        // interval. The dirty flag takes sendSensorUpdate directly, so passing false clears a
        // pending update.
        sens.ReportInterval = heartBeat;
        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }        
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateHeartBeat, int transmitIntervalLink, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(activeStateHeartBeat);
        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        // Clamps the link transmit interval to 0 to 250 before it is stored.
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
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
    {
        // Clamps the recovery count to 0 to 10.
        if (recovery < 0)
        {
        	recovery = 0;
        }
        if (recovery > 10)
        {
        	recovery = 10;
        }
        sens.Recovery = recovery;
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }
    
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, boolean accumulate, int hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate)
    {
        // The measurement count is stored as given, with no clamping.
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);

        //hysteresis
        if (hysteresis < 0)
        {
        	// Hysteresis is whole units clamped to 0 to 5 and scaled by 100 into the low 16 bits
        	// of the hysteresis word, so 3 is stored as 300.
        	SetHystLower(sens, 0);
        }
        else if (hysteresis > 5)
        {
        	SetHystLower(sens, (500));
        }
        else
        {            
        	SetHystLower(sens, (hysteresis * 100));
        }           
        // minimum threshold (long)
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
        	// The cast binds before the multiplication, so the fraction is dropped before scaling:
        	// 12.75 becomes 12 and is stored as 1200. Inputs above 120 store 12000.
        	sens.setMinimumThreshold((long)minimumThreshold * 100);
        }
        
        // maximum threshold (long)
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
        	// As with the minimum, 30.9 is truncated to 30 and stored as 3000, and inputs above
        	// 225 store 22500.
        	sens.setMaximumThreshold((long)maximumThreshold * 100);
        }

        // The accumulate flag goes into bits 24 to 31 of the hysteresis word, leaving the low
        // hysteresis bits intact.
        short acum = (short)(accumulate ? 1 : 0);       
        SetHystFourthByte(sens, acum);
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }
    
    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int avgInterval, int currentShift, Boolean sendSensorUpdate)
    {
        //averaging interval (long)
        if (avgInterval < 1)
        {
        	// The averaging interval is clamped to 1 to 30 and stored times 1000, so 5 becomes
        	// 5000.
        	sens.setCalibration3(1000);
        }
        else if (avgInterval > 30)
        {
        	sens.setCalibration3(30000);
        }
        else
        {
        	sens.setCalibration3(avgInterval * 1000);
        }

        //current shift (long)
        if (currentShift < 0)
        {
        	// The current shift is clamped to 0 to 65535 and stored times 100, so its largest
        	// stored value is 6553500.
        	sens.setCalibration4(0);
        }
        else if (currentShift > 65535)
        {
        	sens.setCalibration4(65535 * 100);
        }
        else
        {
        	sens.setCalibration4(currentShift * 100);
        }
        sens.setProfileConfig2Dirty(sendSensorUpdate);
    }
    
    /**
     * 
     * @param heartBeat When not in link mode
     * @param awareStateHeartBeat When a state change has been detected.
     */
    public static void SensorEdit(
    		Sensor sens,
        Double heartBeat,
        Double awareStateHeartBeat,
        Integer assessmentsPerHeartBeat,
        Double minimumThreshold,
        Double maximumThreshold,
        Double Hysteresis,
        Integer averagingInterval,
        Integer currentShiftAware,
        Boolean accumulate,
        Integer failedTransmissionsBeforeLinkMode)
    {
        // A null argument leaves that setting untouched. Each non-null argument is clamped,
        // written to the sensor and marks its configuration group. The defaults map built here
        // supplies the threshold bounds used below.
        Map<String, Object> dic = GetDefaults((new Version(sens.FirmwareVersion)), sens.GenerationType);

        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        // The heartbeat is clamped to 0.017 to 720. The aware heartbeat is then capped at it,
        // either through the argument or by lowering the sensor's current active state interval.
        if(heartBeat != null)
        {
            // Heart Beat
            if (heartBeat < 0.017)
            {
                heartBeat = 0.017;
            }
            if (heartBeat > 720)
            {
                heartBeat = 720.0;
            }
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
                    sens.setActiveStateInterval((heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval));
                }
            }
            sens.ReportInterval = (heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            generalConfig1 = true;
        }
        // The aware heartbeat is clamped to 0.017 to 720 and then capped at the heartbeat just
        // given, or else at the sensor's stored report interval, so it never exceeds the report
        // interval.
        if (awareStateHeartBeat != null)
        {
        	// Aware State Heart Beat
            if (awareStateHeartBeat < 0.017)
            {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 720)
            {
                awareStateHeartBeat = 720.0;
            }
            if (heartBeat != null )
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
            sens.setActiveStateInterval((awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval));
            generalConfig1 = true;
        }
        if (assessmentsPerHeartBeat != null)
        {
            //Assessments per heartbeat
            if (assessmentsPerHeartBeat < 1)
            {
                assessmentsPerHeartBeat = 1;
            }
            if (assessmentsPerHeartBeat > 250)
            {
                assessmentsPerHeartBeat = 250;
            }
            sens.setMeasurementsPerTransmission((assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString())));
            profileConfig1 = true;
        }
        //Minimum threshold (long)
        if (minimumThreshold != null)
        {		
        	// The threshold is converted to hundredths with truncation, so 12.345 becomes 1234. It
        	// is then clamped to the map's 0 to 2000 range, so 25.0 becomes 2000.
        	long min = (long)(minimumThreshold * 100);
            if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
            {
            	min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
            {
            	min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }
            sens.setMinimumThreshold(min);
            profileConfig1 = true;
        }
        // Maximum threshold (long)
        if (maximumThreshold != null)
        {
        	// Same conversion and clamping as the minimum threshold.
        	long max = (long)(maximumThreshold * 100);
            if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
            {
            	max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
            {
            	max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }
            sens.setMaximumThreshold(max);
            // If the new maximum falls below the stored minimum, the maximum becomes ten times the
            // minimum, capped at the default maximum, so a minimum of 300 gives a maximum of 2000.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
            	sens.setMaximumThreshold(Math.min(sens.getMinimumThreshold() * 10, Long.parseLong(dic.get("DefaultMaximumThreshold").toString())));
            profileConfig1 = true;
        }
        // Hysteresis (stored in the lower bits of the hysteresis value)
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
            // The value is clamped to 0 to 5 before scaling, so 2.5 stores 250. The result always
            // fits the low 16 bits, and the third and fourth bytes stay as they were.
            int hyst = (int)(Hysteresis*100);
            SetHystLower(sens, hyst);
            profileConfig1 = true;
        }
        // Averaging Interval for Current (long)
        if (averagingInterval != null)
        {
            // Same averaging-interval rule as UpdateSensorProfileConfig2: 1 to 30 times 1000.
            if (averagingInterval < 1)
            {
            	sens.setCalibration3(1000);
            }
            else if (averagingInterval > 30)
            {
            	sens.setCalibration3(30000);
            }
            else
            {
            	sens.setCalibration3(averagingInterval * 1000);
            }
            profileConfig2 = true;
        }
        // Current Shift (long)
        if (currentShiftAware != null)
        {
            if (currentShiftAware < 0)
            {
            	sens.setCalibration4(0);
            }
            else if (currentShiftAware > 65535)
            {
            	// Equals 65535 times 100, the same cap as in UpdateSensorProfileConfig2.
            	sens.setCalibration4(6553500);
            }
            else
            {
            	sens.setCalibration4(currentShiftAware * 100);
            }
            profileConfig2 = true;
        }
        // Data accumulation ( accumulate is only set in the profile config 1 command )
        if (accumulate != null)
        {
            // The accumulate flag shares the hysteresis word, so it marks profile config 1 rather
            // than a group of its own.
            int val = ((boolean)accumulate ? 1 : 0);
            SetHystFourthByte(sens, (short)val);
            profileConfig1 = true;
        }
        // Failed transmissions before link mode
        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Clamps the count of failed transmissions before link mode to 0 to 10; it is stored
            // as the recovery setting.
            if (failedTransmissionsBeforeLinkMode < 0)
            {
            	failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10)
            {
            	failedTransmissionsBeforeLinkMode = 10;
            }
            sens.Recovery = (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            generalConfig2 = true;
        }

        // All four flags are overwritten, so a group this call did not touch is set to not dirty
        // even if it was pending before.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

    public static void SetHystFourthByte(Sensor sensor, short value)
    {
        // Keeps bits 0 to 23 and puts the low 8 bits of value into bits 24 to 31. Anything above
        // bit 31 is cleared. For example, 0x000A00FA with value 1 becomes 0x010A00FA.
        long lowerBits = (sensor.getHysteresis() & 0x0000000000FFFFFF);
        sensor.setHysteresis(lowerBits | ((value & 0x00000000000000FFL) << 24));
    }

    public static byte GetHystFourthByte(Sensor sensor)
    {
        // The int literal 0xFF000000 is negative, so casting it to long sign-extends the mask to
        // bits 24 to 63. The byte cast then keeps only bits 24 to 31 as a signed value, so 0x80
        // reads as -128.
        return (byte)((sensor.getHysteresis() & (long)0xFF000000) >> 24);
    }

    public static void SetHystThirdByte(Sensor sensor, short value)
    {
    	// Clears bits 16 to 23 and inserts the low 8 bits of value there, leaving all other bits
    	// unchanged.
    	long otherBits = (sensor.getHysteresis() & 0xFFFFFFFFFF00FFFFL);
        sensor.setHysteresis(otherBits | (long)((value & 0x00000000000000FF) << 16));
    }

    public static byte GetHystThirdByte(Sensor sensor)
    {
        // Returns bits 16 to 23 as a signed byte.
        return (byte)((sensor.getHysteresis() & 0x0000000000FF0000) >> 16);
    }

    public static void SetHystLower(Sensor sensor, int value)
    {
    	// Keeps bits 16 and up and ORs value in without masking it. Value must be within 0 to
    	// 65535 to leave the upper bytes intact; callers in this class pass at most 500.
    	long upperBits = sensor.getHysteresis() & 0xFFFFFFFFFFFF0000L;
        sensor.setHysteresis(upperBits | (long)(value));
    }

    public static int GetHystLower(Sensor sensor)
    {
    	// Returns the low 16 bits as a non-negative int.
    	return (int)(sensor.getHysteresis() & 0x000000000000FFFF);
    }

    public static void SetCalVal1Upper(Sensor sensor, int value)
    {
    	// Keeps the low 16 bits and replaces everything above them with value shifted left by 16.
    	// For example, a low half of 0x1234 with value 5 gives 0x51234.
    	long lowerBits = (sensor.getCalibration1() & 0x000000000000FFFF);
        sensor.setCalibration1(lowerBits | ((long)value << 16));
    }

    public static int GetCalVal1Upper(Sensor sensor)
    {
    	// Uses an arithmetic shift and then truncates to int, so it returns bits 16 to 47.
    	int temp = (int)(sensor.getCalibration1() >> 16);
        return temp;
    }

    public static void SetCalVal1Lower(Sensor sensor, int value)
    {
    	// Keeps bits 16 and up and ORs value in unmasked, so value must fit in 0 to 65535.
    	long upperBits = (sensor.getCalibration1() & 0xFFFFFFFFFFFF0000L);
        sensor.setCalibration1(upperBits | (long)(value));
    }

    public static int GetCalVal1Lower(Sensor sensor)
    {
    	// Returns the low 16 bits of Calibration1.
    	int temp = (int)(sensor.getCalibration1() & 0x000000000000FFFF);
        return temp;
    }

    public static void SetCalVal3FourthByte(Sensor sensor, short value)
    {
    	// Keeps bits 0 to 23 and puts the low 8 bits of value into bits 24 to 31, clearing any
    	// bits above 31.
    	long lowerBits = (sensor.getCalibration3() & 0x0000000000FFFFFF);
        sensor.setCalibration3(lowerBits | ((value & 0x00000000000000FFL) << 24));
    }

    public static short GetCalVal3FourthByte(Sensor sensor)
    {
        // Keeps bits 24 and up, shifts them down and truncates to 16 bits. For a Calibration3 that
        // fits in 32 bits, this is just the fourth byte, as an unsigned value.
        return (short)((sensor.getCalibration3() & 0xFFFFFFFFFF000000L) >> 24);
    }

    public static void SetCalVal3ThirdByte(Sensor sensor,short value)
    {
    	// Clears bits 16 to 23 of Calibration3 and inserts the low 8 bits of value there.
    	long otherBits = (sensor.getCalibration3() & 0xFFFFFFFFFF00FFFFL);
        sensor.setCalibration3(otherBits | (long)((value & 0x00000000000000FF) << 16));
    }

    public static short GetCalVal3ThirdByte(Sensor sensor)
    {
        // Returns bits 16 to 23 of Calibration3 as a value from 0 to 255.
        return (short)((sensor.getCalibration3() & 0x0000000000FF0000) >> 16);
    }

    public static void SetCalVal3Lower(Sensor sensor, int value)
    {
    	long upperBits = sensor.getCalibration3() & 0xFFFFFFFFFFFF0000L;
        // Keeps bits 16 and up and ORs value in unmasked, so value must fit in 0 to 65535.
        sensor.setCalibration3(upperBits | (long)(value));
    }

    public static int GetCalVal3Lower(Sensor sensor)
    {
        // Returns the low 16 bits of Calibration3.
        return (int)(sensor.getCalibration3() & 0x000000000000FFFF);
    }
}
