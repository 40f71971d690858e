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

/**
 * Decodes resistance readings and packs measurement timing and resistance-change limits into the
 * Sensor's config words.
 */
public class ResistanceDeltaBase extends _ApplicationBase
{
	public static long BelroniaApplicationID = 99;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}


	public Double Resistance;
	public List<Datum> Data;

	@Override
    public List<Datum> getData()
    {
		return Arrays.asList(
                new Datum("Resistance",Resistance)
        );
    }

    public static ResistanceDeltaBase Create(int state, byte[] rawData) throws Exception
	{
		ResistanceDeltaBase obj = new ResistanceDeltaBase();
		obj.Resistance = GetResistance(rawData);
		return obj;
	}
	
	public static double GetResistance(byte[] rawData) throws Exception
	{
		// Reads an unsigned 32-bit count of tenths of an ohm from offset 0, so 12345 gives 1234.5;
		// the array needs at least four bytes.
		return ((double)BitConverter.toUInt32(rawData, 0)) / 10;

	}
	
	public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String,Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultMinimumThreshold", (long)30000);
        dic.put("DefaultMaximumThreshold", (long)30000);
        dic.put("DefaultHysteresis", (long)32768500);
        dic.put("DefaultCalibration1", (long)3600);
        dic.put("DefaultCalibration2", (long)1000000);
        dic.put("DefaultCalibration3", (long)542000);
        dic.put("DefaultCalibration4", (long)10000);

    		return dic;
	}
	
    public static byte[] CalibrateFrame(long sensorID, double calibrateTo)
	{
		// In this frame, byte 0 and byte 5 are fixed values, bytes 1-4 take four bytes of the
		// sensor ID and bytes 6-9 the calibration target.
		int length = 10;
		byte[] api = new byte[length];
		api[0] = 116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4 );
        api[5] = 3;
        // The target is sent in tenths of an ohm: 1500.0 becomes 15000.
        System.arraycopy(BitConverter.getBytes((int)(calibrateTo * 10.0)), 0, api, 6, 4);

		return api;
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

                    Double measurementInterval,          // Interval at which the sensor is assessed
                                                         // Unit: seconds
                                                         // Valid Range: [0.1, 43200]
                    Double reArmTime,                    // Length of time between aware state readings
                                                         // Unit: seconds
                                                         // Valid Range: [0.1, 43200], never below the measurement interval
                    Double resistanceChangeNegative,        // The amount of negative change in resistance required to 
                                                            // force an aware state based on change alone
                                                            // Unit: Ohms
                                                            // Valid Range: [0, 5000]
                    Double resistanceChangePositive,        // The amount of positive change in resistance required to 
                                                            // force an aware state based on change alone
                                                            // Unit: Ohms
                                                            // Valid Range: [0, 5000]
                    Integer failedTransmissionsBeforeLinkMode)
                                                       // Number of latent packets stored and retried on the sensor
    {
        	// Each non-null argument is clamped, written to the sensor and marks its config group
        	// dirty.
        	ResistanceDeltaBase.GetDefaults(new Version(sens.FirmwareVersion),sens.GenerationType);

        // We record which groups of values were altered with these flags.
        Boolean generalConfig1 = false, generalConfig2 = false, profileConfig1 = false, Calibration1 = false;
        double tempchangePos = 0;
        double tempchangeNeg = 0;

			if (heartBeat != null )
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
			        if (heartBeat < awareStateHeartBeat)
			            awareStateHeartBeat = heartBeat;
			    }
			    else
			    {
			        // With no new aware interval, an active interval longer than the new heartbeat
			        // is lowered to it.
			        if (heartBeat < sens.getActiveStateInterval())
			        	sens.setActiveStateInterval(heartBeat.doubleValue());
			    }
			    sens.ReportInterval =  heartBeat != null ? heartBeat.doubleValue() : _ApplicationBase.DefaultReportInterval;
			    generalConfig1 = true;
			}
	
	
			// The heartbeat must be non-negative therefore assign min value to any negative input 
			if (awareStateHeartBeat != null )
			{
			    if (awareStateHeartBeat < 0.017)
			        awareStateHeartBeat = 0.017;
			    if (awareStateHeartBeat > 720)
			    	awareStateHeartBeat = 720.0;
			    // Aware must always be less than or equal
			    // If the ative interval is updated then you must ensure that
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
			        if (sens.ReportInterval < awareStateHeartBeat)
			        	awareStateHeartBeat = sens.ReportInterval;
			    }
			    sens.setActiveStateInterval( awareStateHeartBeat.doubleValue() );
			    generalConfig1 = true;
			}
	
			// One measurement per transmission is always used
			sens.setMeasurementsPerTransmission( 1 );
			// Because this is set on every call, profile config 1 is always marked dirty, even
			// when no profile argument is given.
			profileConfig1 = true;
			
			if(measurementInterval != null)
			{
				if(measurementInterval < .1)
					measurementInterval = .1;
				if(measurementInterval > 12 * 60 * 60)
					measurementInterval = 12.0 * 60.0 * 60.0;
				// The interval is stored in milliseconds: 0.1 s becomes 100 and 43200 s becomes
				// 43200000.
				long minval = (long)(measurementInterval * 1000);
			    sens.setMinimumThreshold(minval);
	            profileConfig1 = true;
			}
			if(reArmTime != null)
			{
				if(reArmTime < .1)
					reArmTime = .1;
				if(reArmTime > 12 * 60 * 60)
					reArmTime = 12.0 * 60.0 * 60.0;
				long maxval =  (long) (reArmTime * 1000);
				sens.setMaximumThreshold( maxval );
	            // The re-arm time is raised to at least the stored measurement interval, so the
	            // measurement block must run first; when only a re-arm time is given, the interval
	            // already on the sensor is the floor.
	            if(sens.getMaximumThreshold() < sens.getMinimumThreshold())
	            	sens.setMaximumThreshold( sens.getMinimumThreshold() );
	            profileConfig1 = true;
			}
			
			// The change must be non-negative
			if (resistanceChangeNegative != null )
			{
			    if (resistanceChangeNegative < 0)
			        resistanceChangeNegative = 0.0;
			    if (resistanceChangeNegative > 5000.0)
			    	resistanceChangeNegative = 5000.0;
			    tempchangeNeg = resistanceChangeNegative;
			    // The change is kept in tenths of an ohm and truncated: 12.34 becomes 123, and
			    // 5000 becomes 50000.
			    tempchangeNeg *= 10;
			    // This keeps the positive change in the upper word and writes the negative change
			    // into the lower word.
			    int positiveChange = (int) sens.getHysteresis() & 0xFFFF0000;
			    sens.setHysteresis(  positiveChange | (int) Float.parseFloat(tempchangeNeg+"")) ;
	            profileConfig1 = true;
			}
			if(resistanceChangePositive != null)
			{
			    if (resistanceChangePositive < 0)
			    	resistanceChangePositive = 0.0;
			    if (resistanceChangePositive > 5000)
			    	resistanceChangePositive = 5000.0;
			    tempchangePos = resistanceChangePositive;
			    tempchangePos *= 10;
			    // This keeps the negative change in the lower word and writes the positive change
			    // into the upper word.
			    int negativeChange = (int) sens.getHysteresis() & 0x0000FFFF;
			    sens.setHysteresis(  negativeChange |  ((int) Float.parseFloat(tempchangePos+"")) << 16) ;
	            profileConfig1 = true;
			}
			
			if (failedTransmissionsBeforeLinkMode != null)
			{
			    if (failedTransmissionsBeforeLinkMode < 0)
			    	failedTransmissionsBeforeLinkMode = 0;
			    if (failedTransmissionsBeforeLinkMode > 10)
			    	failedTransmissionsBeforeLinkMode = 10;
			    sens.Recovery =  failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode.intValue() : _ApplicationBase.DefaultRecovery;
			    generalConfig2 = true;
			}

		// The above flags are set when the values are altered, this allows for a conditional
		// update of a sensor only reporting changed values.
		// GeneralConfig1
		sens.setGeneralConfig1Dirty( generalConfig1 );
		// GeneralConfig2
		sens.setGeneralConfig2Dirty(generalConfig2);
		// ProfileConfig1
		sens.setProfileConfig1Dirty(profileConfig1);

    }

	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, boolean sendSensorUpdate)
	{
		sens.setReportInterval( heartBeat );
		// This keeps the active-state interval no longer than the new report interval; the dirty
		// flag follows sendSensorUpdate, so false clears it.
		if(sens.getReportInterval() < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.getReportInterval());
		sens.setGeneralConfig1Dirty(sendSensorUpdate);
	}
	
	/**
	 * @param observed the value output by the sensor in ohms
	 * @param actual the actual calibration parameter in ohms
	 */
	public static void UpdateSensorCalibration(Sensor sensor, int observed, int actual, Boolean sendSensorUpdate)
	{
        if (new Version(sensor.FirmwareVersion).compareTo(new Version("2.0.0.0")) == 1)
        {
            double Actual_Ohms =  (actual * 1000.0);
            // Multiplying and dividing by 1000 leaves Calibration1 holding the actual value in
            // whole ohms, so 1000 stores 1000.
            sensor.Calibration1 = (long) (Actual_Ohms / 1000.0);
            sensor.ProfileConfig1Dirty = false;
            sensor.ProfileConfig2Dirty = false;
            // The change goes out as an action control command, so both profile dirty flags are
            // cleared instead.
            sensor.PendingActionControlCommand = sendSensorUpdate;
        }
	}

	public static void SetNegativeChange(Sensor sens, int value)
	{
	    value *= 10;
	    int positiveChange = (int) sens.Hysteresis & 0xFFFF0000;
	    sens.Hysteresis = positiveChange  | (value & 0xFFFF);
	}

	
	public static int GetNegativeChange(Sensor sens)
    {
        int positiveChange = ((int) sens.Hysteresis & 0x0000FFFF);
        positiveChange = (char)positiveChange;
        // The lower word is returned in whole ohms, with the division by 10 dropping the tenth:
        // 123 returns 12.
        positiveChange /= 10;
        return positiveChange;
    }
		
	public static void SetPositiveChange(Sensor sens, int value)
    {
        value *= 10;
        int negativeChange = (int) sens.Hysteresis & 0x0000FFFF;
        sens.Hysteresis = negativeChange | (int)(short)( ((int) value) ) << 16;
    }
 
	
	public static int GetPositiveChange(Sensor sens)
    {
        // The upper word is returned in whole ohms, with the division by 10 dropping the tenth:
        // 505 returns 50.
        int positiveChange = ((int) (sens.Hysteresis & (long)0xFFFF0000) >> 16);
        positiveChange = (char)positiveChange;
        positiveChange /= 10;
        return positiveChange;
    }
	
}
