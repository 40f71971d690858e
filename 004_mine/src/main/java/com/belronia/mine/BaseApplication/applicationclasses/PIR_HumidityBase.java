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

import lombok.Getter;
import lombok.Setter;

/**
 * Decodes motion, temperature and humidity readings and packs their thresholds, buffers, offsets
 * and motion settings into the Sensor's shared config words.
 */
public class PIR_HumidityBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 138;

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}



	public boolean Motion;
	@Getter @Setter public double Hum;
	@Getter @Setter public double Temperature;
	public List<Datum> Data;

	public boolean getMotion()
	{
		return Motion;
	}

	public void setMotion(boolean Motion)
	{
		this.Motion = Motion;
	}

	@Override
    public List<Datum> getData()
    {
		return Arrays.asList(
                new Datum("Motion",Boolean.valueOf(Motion)),
                new Datum("Temperature",Double.valueOf(Temperature)),
                new Datum("Humidity",Double.valueOf(Hum))
        );
    }


    public static PIR_HumidityBase Create(int state, byte[] rawData) throws Exception
	{
		PIR_HumidityBase obj = new PIR_HumidityBase();
		
		try
		{

			// This expects at least five bytes: byte 0 is motion, bytes 1-2 temperature and bytes
			// 3-4 humidity, each a 16-bit value in hundredths, so 2345 reads as 23.45.
			obj.Motion = BitConverter.ToBoolean(rawData[0]);
			obj.Temperature = ((double)BitConverter.toInt16(rawData, 1)) / 100.0;
			obj.Hum = ((double)BitConverter.toInt16(rawData, 3)) / 100.0;

		}
		catch (Exception ex)
		{

		    // Only the message is carried over, not the original exception type or stack trace, so
		    // a short array surfaces to the caller as a plain Exception.
		    throw new Exception(ex.getMessage());
		}

		return obj;
	}
	
	public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String,Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultHysteresis", (long)0);
		dic.put("DefaultMinimumThreshold", (long)60536);
		dic.put("DefaultMaximumThreshold", (long)655375000);
		dic.put("DefaultCalibration1", (long)0);
		dic.put("DefaultCalibration2", (long)419430460);
		dic.put("DefaultCalibration3", (long)43200); // 12h * 60m * 60s
		dic.put("DefaultCalibration4", (long)222824800);
		return dic;
	}
	
	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
	{                                                   
		sens.ReportInterval = heartbeat;
		// This keeps the active-state interval no longer than the new report interval.
		if(sens.getReportInterval() < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);
		// The dirty flag takes the caller's choice, so passing false also clears a pending general
		// update.
		sens.setGeneralConfig1Dirty(sendSensorUpdate);
	}
        
	/**************************************************************************************************************************************************************/
    /**************************************************************************************************************************************************************/
     /******** Method providing full control over the Sensor's properties (SendSensorUpdate-less)                                                                 ********/
    /**************************************************************************************************************************************************************/
    /**************************************************************************************************************************************************************/
     public static void SensorEdit(Sensor sens, 
                    Double heartBeat,                    // Interval at which the sensor reports in a non active state 
                                                         // Valid Range: [0.017, 720]
                    Double awareStateHeartBeat,          // Interval at which the sensor reports in an active state  
                                                         // Valid Range: [0.017, 720], never above the heartbeat

                    Integer assessmentsPerHeartBeat,        // Number of assessments per heartbeat
                                                            // Valid Range: [1, 250]
                    Double minimumThresholdTemperature,         // Lower temperature threshold
                                                                // Valid Range: [-50, 150]
                    Double maximumThresholdTemperature,         // Upper temperature threshold
                                                                // Valid Range: [-50, 150], never below the lower threshold
                    Double hysteresisTemperature,         // Temperature buffer
                                                          // Valid Range: [0, 10]
                    Double minimumThresholdHumidity,            // Lower humidity threshold
                                                                // Units: %
                                                                // Valid Range: [0%, 100%]
                    Double maximumThresholdHumidity,            // Upper humidity threshold
                                                                // Units: %
                                                                // Valid Range: [0%, 100%], never below the lower threshold
                    Double hysteresisHumidity,            // Humidity buffer
                                                          // Valid Range: [0, 10]
                    Integer motionSensitivity,
                    Double reArmTime, 
                    Boolean enterAwareStateOnMotion,
                    Integer failedTransmissionsBeforeLinkMode)// Number of latent packets stored and retried on the sensor
    {
        // Each non-null argument is clamped, written to the sensor and marks its config group
        // dirty; a null argument leaves that setting as it is.
        PIR_HumidityBase.GetDefaults(new Version(sens.FirmwareVersion),sens.GenerationType);

        // We record which groups of values were altered with these flags.
        Boolean generalConfig1 = false, generalConfig2 = false, profileConfig1 = false, profileConfig2 = false;


        // The interval must be positive therefore assign min value to any negative input 
        if (heartBeat != null)
        {
        	//Min .017 Max 720.0
            if (heartBeat < 0.017)
            	heartBeat = 0.017;
            if (heartBeat > 720.0)
            	heartBeat = 720.0;
            
            // Aware must always be less than or equal
            // If the ative interval is updated then you must ensure that
            // it is possible for there to be an aware update without causing
            // a conflict with the application state.
            if (awareStateHeartBeat != null)
            {
                // A requested aware interval above the heartbeat is cut down to it: heartbeat 10
                // with aware 15 leaves aware at 10.
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else
            {
                // With no new aware interval, an active interval longer than the new heartbeat is
                // pulled down to it, so the two stay consistent.
                if (heartBeat < sens.getActiveStateInterval())
                	sens.setActiveStateInterval( heartBeat != null ? heartBeat.doubleValue() : _ApplicationBase.DefaultReportInterval );
            }
            sens.ReportInterval =  heartBeat != null ? heartBeat.doubleValue() : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }


        // The heartbeat must be positive therefore assign min value to any negative input 
        if (awareStateHeartBeat != null )
        {
            if (awareStateHeartBeat < .017)
                awareStateHeartBeat = .017;
            if (awareStateHeartBeat > 720)
            	awareStateHeartBeat = 720.0;
            // Aware must always be less than or equal
			// If the active interval is updated then you must ensure that
			// it is possible for there to be an aware update without causing
			// a conflict with the application state.
            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                	awareStateHeartBeat = heartBeat;
            }
            else
            {
                // With no new heartbeat, the aware interval is capped by the report interval
                // already on the sensor.
                if (sens.getReportInterval() < awareStateHeartBeat)
                	awareStateHeartBeat = sens.getReportInterval();
            }
            sens.setActiveStateInterval( awareStateHeartBeat != null ? awareStateHeartBeat.doubleValue() : _ApplicationBase.DefaultActiveStateInterval);
            generalConfig1 = true;
        }

        // The number of measurements being assessed is a positive value. 
        // The minimum value is one and the max is 250
        // Therefore we truncate any out of range values
        if (assessmentsPerHeartBeat != null)
        {
            if (assessmentsPerHeartBeat < 1)
            	assessmentsPerHeartBeat = 1;                                    
            if (assessmentsPerHeartBeat > 250)                                   
            	assessmentsPerHeartBeat = 250; 
            sens.MeasurementsPerTransmission = assessmentsPerHeartBeat;                             
            profileConfig1 = true;                    
        }

        // The Minimum allowable value for temperature is limited
        // therefore we truncate any out of range values.
        if (minimumThresholdTemperature != null )
        {
            // Clamping to [-50, 150] means the stored value is -5000 to 15000 hundredths, which
            // fits a signed 16-bit word.
            if (minimumThresholdTemperature < -50.0)
                minimumThresholdTemperature = -50.0;
            if (minimumThresholdTemperature > 150.0)
                minimumThresholdTemperature = 150.0;
            SetTemperatureMinThresh( sens, minimumThresholdTemperature );
            profileConfig1 = true;
        }

        // The Maximum allowable value for temperature is limited
        // therefore we truncate any out of range values.
        // Also the maximum must not be less than the min temperature 
        if (maximumThresholdTemperature != null )
        {
            // The current minimum is read back from the sensor, so the minimum block must run
            // first; with a minimum of 30 and a requested maximum of 20, the stored maximum
            // becomes 30.
            double minTemp = GetTemperatureMinThresh( sens );
            if (maximumThresholdTemperature < -50.0)
                maximumThresholdTemperature = -50.0;
            if (maximumThresholdTemperature > 150.0)
                maximumThresholdTemperature = 150.0;
            // Max has to be at leat as big as min
            if (maximumThresholdTemperature < minTemp)
                maximumThresholdTemperature = minTemp;
            SetTemperatureMaxThresh( sens, maximumThresholdTemperature );
            profileConfig1 = true; 
        }

        // The Temperature tolerance is limited to [0, 10]
        // therefore we truncate any out of range values.
        if (hysteresisTemperature != null)
        {
            // Clamping to [0, 10] keeps the stored buffer at no more than 1000 hundredths, inside
            // the lower word.
            if (hysteresisTemperature < 0)
            	hysteresisTemperature = 0.0;
            if (hysteresisTemperature > 10)
            	hysteresisTemperature = 10.0;
            SetTemperatureAwareBuffer( sens, hysteresisTemperature );              
            profileConfig1 = true;
            
        }

        
        // The Minimum allowable value for Humidity% is limited
        // therefore we truncate any out of range values.
        if (minimumThresholdHumidity != null )
        {
            if (minimumThresholdHumidity < 0.0)
                minimumThresholdHumidity = 0.0;
            if (minimumThresholdHumidity > 100.0)
                minimumThresholdHumidity = 100.0;
            SetHumidityMinThresh( sens, minimumThresholdHumidity );
            profileConfig1 = true;
        }
        // The Maximum allowable value for Humidity% is limited
        // therefore we truncate any out of range values.
        // Also the maximum must not be less than the min humidity 
        if (maximumThresholdHumidity != null )
        {
            // This follows the same order rule as temperature: the minimum humidity stored just
            // above is the floor for the maximum, so 70 requested against a minimum of 80 stores
            // 80.
            double minHumidity = GetHumidityMinThresh(sens);
            if (maximumThresholdHumidity < 0.0)
            	maximumThresholdHumidity = 0.0;
            if (maximumThresholdHumidity > 100.0)
                maximumThresholdHumidity = 100.0;
            // Max has to be at leat as big as min
            if (maximumThresholdHumidity < minHumidity)
                maximumThresholdHumidity = minHumidity;
            SetHumidityMaxThresh( sens, maximumThresholdHumidity );  
            profileConfig1 = true;
        }

        // The Humidity% tolerance is stored in the upper word of the
        // hysteresis and limited to [0, 10], therefore we 
        // truncate any out of range values.
        if (hysteresisHumidity != null)
        {
            if (hysteresisHumidity < 0.0)
            	hysteresisHumidity = 0.0;
            if (hysteresisHumidity > 10.0)
            	hysteresisHumidity = 10.0;
            SetHumidityAwareBuffer( sens, hysteresisHumidity );               
            profileConfig1 = true;
        }

    	 // Sensitivity is clamped to [20, 100] and stored in the top byte of Calibration2.
    	 if(motionSensitivity != null )
	    	{
	    		if(motionSensitivity < 20)
	    			motionSensitivity = 20;
	    		if(motionSensitivity > 100)
	    			motionSensitivity = 100;
	    		 SetPIRSensitivity( sens, motionSensitivity );             
	              profileConfig2 = true;
	    	}
	    	
	    	if(reArmTime != null )
	    	{
	    		// This reads the active interval after the heartbeat blocks above have already
	    		// updated it, so the re-arm cap uses the new value; moving this block earlier
	    		// would cap against the old one.
	    		double awareHB = (double) sens.ActiveStateInterval;
	    		if(reArmTime < 0.017)
	    			reArmTime = 0.017;
	    		if(reArmTime > 720.0)
	    			reArmTime = 720.0;
	    		if(reArmTime > awareHB)
	    			reArmTime = awareHB;
	    		// Multiplying by 60 turns the clamped range into 1 to 43200, so 720 becomes 43200
	    		// and still fits the 16-bit lower word of Calibration2; intValue truncates, so
	    		// 0.017 gives 1.
	    		reArmTime *= 60;
	    		SetRearmTime( sens, reArmTime.intValue() );               
	             profileConfig2 = true;
	    	}
	    	
	    	if(enterAwareStateOnMotion != null )
	    	{
	    		// The flag is stored as 1 or 0 in the third byte of Calibration2.
	    		SetAwareOnMotion( sens, enterAwareStateOnMotion ? 1 : 0 );                   
	             profileConfig2 = true;
	    	}
	    	
	    	// The number of allowable transmission before link mode is set. Values are buffered
	    	// to this number of points on the sensor. This buffer is limited to 0-10
	    	// therefore we truncate any out of range values.
	    	if(failedTransmissionsBeforeLinkMode != null)
	    	{
	    		if(failedTransmissionsBeforeLinkMode < 0)
	    			failedTransmissionsBeforeLinkMode = 0;
	    		if(failedTransmissionsBeforeLinkMode > 10)
	    			failedTransmissionsBeforeLinkMode = 10;
	    		sens.setRecovery(failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode.intValue() : _ApplicationBase.DefaultRecovery);
	            generalConfig2 = true;
	    	}
	    	
	    	// The above flags are set when the values are altered, this allows for a conditional
			// update of a sensor only reporting changed values.
			// GeneralConfig1
			sens.setGeneralConfig1Dirty( generalConfig1 );
			// GeneralConfig2
			sens.setGeneralConfig2Dirty( generalConfig2 );
			// ProfileConfig1
			sens.setProfileConfig1Dirty( profileConfig1 );
			// ProfileConfig2
			sens.setProfileConfig2Dirty( profileConfig2 );
			
    }
	
	public static void SetTemperatureAwareBuffer(Sensor sens, double value)
    {
		value *= 100;
		// This keeps the bits above the lower word, which hold the humidity buffer, and replaces
		// the lower word with the temperature buffer in hundredths: 2.5 becomes 250.
		int byteholder = (int) (sens.Hysteresis & 0xFFFF0000);
		sens.Hysteresis = byteholder | ((int) value);

    }

    public static double GetTemperatureAwareBuffer(Sensor sens)
    {
    	double value = (int) (sens.Hysteresis & 0x0000FFFF);
		value /= 100;
		return value;
    }

	
	public static void SetHumidityAwareBuffer(Sensor sensor, double value)
    {
		value *= 100;
		long byteholder = (long) (sensor.Hysteresis & 0x0000FFFF);
		// The humidity buffer goes into the upper word in hundredths, 10.0 as 1000 shifted left
		// 16, while the lower word, the temperature buffer, is kept.
		sensor.Hysteresis = byteholder | ((long) value) << 16;
    }
	
	public static double GetHumidityAwareBuffer(Sensor sensor)
    {
        // The humidity buffer is held in the upper word
    	double value = (int) ((sensor.Hysteresis & 0xFFFF0000) >> 16);
        value /= 100.0;
        return value;
    }

	public static void SetTemperatureMinThresh(Sensor sens, double value)
    {
		value *= 100;
		// The value is scaled to hundredths and masked to 16 bits, so a negative value stays in
		// the lower word and does not reach the humidity bits: -12.5 becomes -1250, stored as
		// 0xFB1E.
		long byteholder = (long) (sens.MinimumThreshold & 0xFFFF0000);
		// Only the lower word holds the temperature
		sens.MinimumThreshold = byteholder | (((long) value) & 0xFFFFL);
    }

	
	public static double GetTemperatureMinThresh(Sensor sens)
    {
    	// The lower word is cast to short so the sign comes back: 0xFB1E reads as -1250, then
    	// -12.5.
    	double value = (short)((int) sens.MinimumThreshold & 0x0000FFFF);
		value /= 100;
		return value;
    }
	
	public static void SetHumidityMinThresh(Sensor sensor, double value)
    {
		value *= 100;
		long byteholder = (long) (sensor.MinimumThreshold & 0x0000FFFF);
		// Humidity goes into the upper word in hundredths, 55.5% as 5550 shifted left 16; the
		// value is not masked, so it must stay within 16 bits, which the [0, 100] clamp in
		// SensorEdit keeps it under (at most 10000).
		sensor.MinimumThreshold = byteholder | ((long) value) << 16;
    }
	
	public static double GetHumidityMinThresh(Sensor sensor)
    {
		// The upper word is read as an unsigned count of hundredths, so 5550 gives 55.5.
		double value = (int) ((sensor.MinimumThreshold & 0xFFFF0000) >> 16);
		value /= 100.0;
		return value;
    }

	public static void SetTemperatureMaxThresh(Sensor sens, double value)
    {
		value *= 100;
		long byteholder = (long) (sens.MaximumThreshold & 0xFFFF0000);
		// Only the lower word holds the temperature
		sens.MaximumThreshold = byteholder | (((long) value) & 0xFFFFL);

    }

	
 	public static double GetTemperatureMaxThresh(Sensor sens)
    {
    	double value = (short)((int) sens.MaximumThreshold & 0x0000FFFF);
		value /= 100;
		return value;
    }

	
	public static void SetHumidityMaxThresh(Sensor sensor, double value)
    {
		value *= 100;
		int byteholder = (int) sensor.MaximumThreshold & 0x0000FFFF;
		sensor.MaximumThreshold = byteholder | ((int) value) << 16;
    }
	
	public static double GetHumidityMaxThresh(Sensor sensor)
    {
		double value = (int) ((sensor.MaximumThreshold & 0xFFFF0000) >> 16);
		value /= 100.0;
		return value;
    }

	
	public static void SetTemperatureOffset(Sensor sens, double value)
    {
		value *= 100;
		// The temperature offset is a signed lower word in hundredths, masked like the thresholds
		// so that -1.5 (-150) leaves the upper word alone.
		long byteholder = (long) (sens.Calibration1 & 0xFFFF0000);
		// Only the lower word holds the temperature offset
		sens.Calibration1 = byteholder | (((long) value) & 0xFFFFL);
    }
	
	public static double GetTemperatureOffset(Sensor sens)
    {
    	double value = (short)((int) sens.Calibration1 & 0x0000FFFF);
		value /= 100;
		return value;
    }
	
	public static void SetHumidityOffset(Sensor sensor, double value)
    {
		value *= 100;
		int byteholder = (int) (sensor.Calibration1 & 0x0000FFFF);
		// The humidity offset goes in the upper word in hundredths, while the lower word, the
		// temperature offset, is kept.
		sensor.Calibration1 = byteholder | ((int) value) << 16;
    }

	
	public static double GetHumidityOffset(Sensor sensor)
    {
		// Shifting the upper word down and casting to short keeps a negative humidity offset
		// negative: -150 reads back as -1.5.
		double value = ((short) (((int)(sensor.Calibration1 & 0xFFFF0000)) >> 16));
		value /= 100.0;
		
		return value;
    }
	
	public static void SetRearmTime(Sensor sens, int value)
	{
		long Temp = (sens.Calibration2 & 0xFFFF0000); //clear the lower word while leaving the others intact
		// The value is ORed in without a mask, so it must fit in 16 bits; SensorEdit passes at
		// most 43200.
		sens.Calibration2 = Temp | value;
	}

  public static int GetRearmTime(Sensor sens)
  {
	  return (int)(sens.Calibration2 & 0x0000FFFF); //keep only the lower word
  }
  
  public static void SetAwareOnMotion(Sensor sens, int value)
  {
	  long Temp = (sens.Calibration2 & 0xFF00FFFF); //clear the third byte
	  // The value is cast to byte first, so 0 and 1 land as 0x00 or 0x01 in the third byte.
	  sens.Calibration2 = Temp | ((byte)value) << 16; // set a new
  }
  
  public static int GetAwareOnMotion(Sensor sens)
  {
	  return (int)((sens.Calibration2 & 0x00FF0000) >> 16); //keep only the third byte and shift it down 16
  }
  
  public static void SetPIRSensitivity(Sensor sensor, int value)
  {
	  long Period = (int) (sensor.Calibration2 & 0x00FFFFFF); // keep the low order 3 bytes
	  // Only the low 8 bits of the value are used, so 100 is stored as 0x64 in the top byte.
	  sensor.Calibration2 = Period | (value & 0xFFL) << 24;
  }
  
  public static int GetPIRSensitivity(Sensor sensor)
  {
	  return (int) ((sensor.Calibration2 & 0xFF000000) >> 24);
  }
  
}
