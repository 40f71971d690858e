/*
 * Decodes a resistance reading from raw sensor bytes, supplies this application's default
 * settings, builds a calibration frame and edits a Sensor's configuration. Create turns raw bytes
 * into an instance through GetResistance, and getData exposes the stored value as a one-item Datum
 * list. SensorEdit clamps each supplied setting, writes it to the Sensor and then records which
 * configuration blocks changed through dirty flags. UpdateSensorHeartBeat and
 * UpdateSensorCalibration are narrower edits of the same Sensor state. The static default fields
 * copy the base class values, except the thresholds and calibrations, which repeat the numbers
 * GetDefaults puts in its map.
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

public class ResistanceDeltaBase extends _ApplicationBase {

    public static long BelroniaApplicationID = 99;

    public Double Resistance;
    
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    
    public static eApplicationProfileType getProfileType () {
    	return ProfileType;
    }
    
    
    
    public List<Datum> Data;
    
    public List<Datum> getData () {
		return Arrays.asList(new Datum [] {
				new Datum("Resistance", Resistance),
		});
	}
    
    /**
     * The state argument is not read; only rawData decides the resulting Resistance.
     */
    public static ResistanceDeltaBase Create(int state,  byte [] rawData)  throws Exception {
    	ResistanceDeltaBase obj = new ResistanceDeltaBase();
    	obj.Resistance = GetResistance(rawData);    	
    	return obj;
    }
 
    /**
     * Reads an unsigned 32-bit value at offset 0 and scales it down by ten, so a raw value of
     * 12345 gives 1234.5.
     */
    public static double GetResistance(byte [] rawData) throws Exception {    	
    	return (double)BitConverter.ToUInt32(rawData, 0) / 10.0;
    }
    
    /**
     * Starts from the base class map and overrides only the threshold, hysteresis and calibration
     * keys, leaving every other base default in place.
     */
    public static Map<String, Object> GetDefaults (Version version, eFirmwareGeneration platform) {
    	Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
    	
    	dic.put("DefaultMinimumThreshold", 30000L);
    	dic.put("DefaultMaximumThreshold", 30000L);
    	dic.put("DefaultHysteresis", 32768500L);
    	dic.put("DefaultCalibration1", 3600L);
    	dic.put("DefaultCalibration2", 1000000L);
    	dic.put("DefaultCalibration3", 542000L);
    	dic.put("DefaultCalibration4", 10000L);
    	
    	return dic;
    }
    
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    public static byte [] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
    public static long DefaultMinimumThreshold = 30000;
    public static long DefaultMaximumThreshold = 30000;
    public static long DefaultCalibration1 = 3600;
    public static long DefaultCalibration2 = 1000000;
    public static long DefaultCalibration3 = 542000;
    public static long DefaultCalibration4 = (long)10000;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
    
    /**
     * Frame layout: byte 0 is 't', bytes 1 to 4 are the first four bytes BitConverter produces for
     * sensorID, byte 5 is 0x03, and bytes 6 to 9 hold calibrateTo in tenths truncated to an int,
     * so 123.45 becomes 1234.
     */
    public static byte [] CalibrateFrame (long sensorID, double calibrateTo) {
    	byte [] frame = new byte [10];
		frame[0] = 't';
		System.arraycopy(BitConverter.getBytes(sensorID), 0, frame, 1, 4);
		frame[5] = 0x03;
		System.arraycopy(BitConverter.getBytes((int)(10 * calibrateTo)), 0, frame, 6, 4);
    	return frame;
    }
    
        
    /// <summary>
	/// Updates the sensor's configuration from the given values, clamping each to its allowed range
	/// and marking the changed configuration blocks dirty.
	/// </summary>
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Double measurementInterval, Double reArmTime, Double resistanceChangeNegative, Double resistanceChangePositive, Integer failedTransmissionsBeforeLinkMode)
	{
		Version sensorModelVersion = new Version(sens.FirmwareVersion);
		GetDefaults(sensorModelVersion, sens.GenerationType);
		
		
        
		// These flags start false and are all written to the sensor at the end, so a block this
		// call does not touch has its dirty flag cleared.
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		

		if (heartBeat != null)
		{
			// The heartbeat is clamped to the range 0.017 to 720, so a request of 1000 is stored
			// as 720.
			if (heartBeat < 0.017)
				heartBeat = 0.017;
			
			if (heartBeat > 720.0)
				heartBeat = 720.0;

			// The aware-state heartbeat may not exceed the heartbeat; when none was passed, the
			// sensor's existing active interval is lowered instead.
			if (awareStateHeartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			}
			else
			{
				if (heartBeat < sens.getActiveStateInterval())
					sens.setActiveStateInterval((double) (heartBeat != null ? heartBeat : DefaultReportInterval));
			}

			sens.ReportInterval = (double) (heartBeat != null ? heartBeat : DefaultReportInterval);

			generalConfig1  = true;
		}

		if (awareStateHeartBeat != null)
		{

			// After clamping, the aware-state value is capped by the new heartbeat or, failing
			// that, by the sensor's current ReportInterval, so heartBeat 10 with aware 30 stores
			// 10.
			if (awareStateHeartBeat < 0.017)
				awareStateHeartBeat = 0.017;
			if (awareStateHeartBeat > 720.0)
				awareStateHeartBeat = 720.0;

			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			}
			else
			{
				if (sens.ReportInterval < awareStateHeartBeat)
					awareStateHeartBeat = sens.ReportInterval;
			}
            
             sens.setActiveStateInterval((double) (awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval));

			 generalConfig1  = true;

		}  

	    // No Chart
        sens.setMeasurementsPerTransmission( 1);
	    // MeasurementsPerTransmission is forced to 1 on every call, so profileConfig1 is always
	    // marked dirty even when no profile value was passed.
	    profileConfig1 = true;
        
        	if (measurementInterval != null)
        	{
        		// The measurement interval is clamped to 0.1 through 43200 and stored in
        		// thousandths as MinimumThreshold, so 2.5 becomes 2500.
        		if (measurementInterval < 0.1)
        		{
        			measurementInterval = 0.1;
        		}
        		if (measurementInterval > 12 * 60 * 60)
        		{
        			measurementInterval = 12.0 * 60.0 * 60.0;
        		}
        		long minval = (int)(measurementInterval*1000);
                sens.setMinimumThreshold(minval);
        		profileConfig1  = true;
        	}
        	
        	if (reArmTime != null)
    		{
    			if (reArmTime < 0.1)
    			{
    				reArmTime = 0.1;
    			}
    			if(reArmTime > 12.0*60.0*60.0)
    			{
    				reArmTime = 12.0*60.0*60.0;
    			}           
    			// The re-arm time is stored in thousandths as MaximumThreshold, using the same
    			// clamp as the measurement interval.
    			long maxval = (long)(reArmTime*1000);                
                
                sens.setMaximumThreshold(maxval);
                
                // If the maximum is below the minimum it becomes ten times the minimum, so a
                // minimum of 5000 with re-arm 1 (1000) gives 50000.
                if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
                {
                    sens.setMaximumThreshold(sens.getMinimumThreshold() * 10);
                }
                
                profileConfig1  = true;
    		}

        	
        	if (resistanceChangeNegative != null)
    		{
        		
        		
        		
        		// Hysteresis packs two 16-bit fields, the negative change in the low half and the
        		// positive change in the high half, each in tenths; clamping to 5000 keeps the
        		// scaled value at 50000 or less, within 16 bits.
        		if (resistanceChangeNegative < 0)
        		{
        			resistanceChangeNegative = 0.0;
        		}
        		if (resistanceChangeNegative > 5000)
        		{
        			resistanceChangeNegative = 5000.0;
        		}
        		// Scaling by ten turns 12.3 into 123; the float parse and int cast then drop any
        		// fraction.
        		resistanceChangeNegative = 10.0 * resistanceChangeNegative;
        		
        		//Get the current value, just the high 16-bits
        		int positiveChange = (int)sens.getHysteresis() & 0xFFFF0000;
        		
        		
        		//Apply our negative change
        		sens.setHysteresis(positiveChange | (int)Float.parseFloat(resistanceChangeNegative.toString()));
        		
        		profileConfig1  = true;
        		
        		
    		}
        	
        	if (resistanceChangePositive != null)
    		{
        		
        		
        		
        		// Same clamp and scaling as the negative change, but the result is shifted into
        		// the high 16 bits while the existing low half is kept.
        		if (resistanceChangePositive < 0)
        		{
        			resistanceChangePositive = 0.0;
        		}
        		if (resistanceChangePositive > 5000)
        		{
        			resistanceChangePositive = 5000.0;
        		}
        		resistanceChangePositive = 10.0 * resistanceChangePositive;
        		
        		//Get the current value, just the low 16-bits
        		int negativeChange = (int)sens.getHysteresis() & 0x0000FFFF;
        		
        		
        	
        		//Apply our positive change shifted into the high 16 bits
        		sens.setHysteresis(negativeChange | ((int)Float.parseFloat(resistanceChangePositive.toString()) << 16));
        		
        		profileConfig1  = true;;
        		
        		
    		}
        	
        	// The number of failed transmissions allowed before link mode is clamped to 0 through
        	// 10 and stored as Recovery, which belongs to the second general block.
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

                
                sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : DefaultRecovery;                    
                generalConfig2  = true;
            }
        	
        	
        
	    
		 // Each flag is written on every call, true or false, so these lines also reset blocks
		 // left untouched.
		 sens.setGeneralConfig1Dirty((boolean) generalConfig1);
         sens.setGeneralConfig2Dirty((boolean) generalConfig2);
		 sens.setProfileConfig1Dirty((boolean) profileConfig1);
		
	}

	 /**
	  * Sets the report interval, lowers the active-state interval when it would otherwise exceed
	  * the report interval, and sets the dirty flag to sendSensorUpdate, so passing false clears
	  * it.
	  */
	 public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, boolean sendSensorUpdate)
     {
		    sens.setReportInterval((double) heartBeat);
         	
     		if(sens.getReportInterval() < sens.getActiveStateInterval())
     			sens.setActiveStateInterval((double) sens.getReportInterval());
         	
         	sens.setGeneralConfig1Dirty((boolean) sendSensorUpdate);
         }

    
    public static void UpdateSensorCalibration(Sensor sensor, int observed, int actual, Boolean sendSensorUpdate)
    {
        
        Version sensorVersion = new Version(sensor.FirmwareVersion);

        Version decimalUpdateVersion = new Version("2.0.0.0");
        
        
        if (sensorVersion.compareTo(decimalUpdateVersion) == 1)
        {
			// Multiplying by 1000 and then dividing by 1000 stores actual unchanged, so 150 gives
			// Calibration1 = 150.
			double Actual_Ohms = actual * 1000;
			
			sensor.Calibration1 = (long) ((double)Actual_Ohms / 1000.0);
        	
            // Both profile dirty flags are cleared, and the change is marked through
            // PendingActionControlCommand instead.
            sensor.ProfileConfig1Dirty = false;
            sensor.ProfileConfig2Dirty = false;
            
            sensor.PendingActionControlCommand = (boolean) sendSensorUpdate;
        }
        
    }
}
