/*
 * Decodes and configures a sensor application whose readings are volts carried as hundredths.
 * Create turns a raw payload into an instance, and getData reports its Volts value as a single
 * datum. GetDefaults and the matching static fields supply the limits that the update methods
 * clamp against. The Update methods and SensorEdit write clamped settings onto a Sensor,
 * converting volts to hundredths, and set the dirty flags of the configuration groups they
 * touched. The get helpers divide the stored values back by 100, and calibration uses one ratio
 * rule in both Calibration1Value and UpdateSensorCalibration.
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

public class ZeroToTwoHundredVoltBase extends _ApplicationBase{

    public static long BelroniaApplicationID = 113;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType() { return ProfileType; }
    public double Volts;
    
    
    public List<Datum> Data;
	/**
	 * Builds a new one-element list on each call from the current Volts value, so it reflects the
	 * latest decode rather than the Data field.
	 */
	@Override
	public List<Datum> getData(){
		return Arrays.asList(new Datum("Volts", this.Volts));
	}

    
    /////////////////////////
    // Static creation methods to be filled out by inheriting classes
    /////////////////////////
    public static ZeroToTwoHundredVoltBase Create(int applicationID, byte[] applicationData) throws Exception
    {
    	ZeroToTwoHundredVoltBase sensor;
        // Every application ID falls to the default branch, so all IDs decode the same way.
        switch (applicationID)
        {
            default:
                // The first four bytes are read as an unsigned 32-bit value and divided by 100, so
                // a raw 12345 yields 123.45 volts.
                sensor = new ZeroToTwoHundredVoltBase();
                break;
        }

        // raw value is in hundredths of a volt
        sensor.Volts = (((double)BitConverter.toUInt32(applicationData, 0)) / (double)100);

        return sensor;
    }
    
    public static Map<String,Object> GetDefaults(Version FirmwareVersion, eFirmwareGeneration GenerationType)
    {
        // Starts from the base defaults and overrides only the threshold and calibration entries.
        // The values are boxed Longs, which SensorEdit reads back through toString and parseLong.
        // The threshold range of 0 to 20000 hundredths covers 0 to 200.00 volts.
        Map<String,Object> dic = _ApplicationBase.GetDefaults(FirmwareVersion, GenerationType);
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 20000L);
        dic.put("DefaultCalibration1", 32500L);
        dic.put("DefaultCalibration2", 3L);
        dic.put("DefaultCalibration3", 0L);
        dic.put("DefaultCalibration4", 0L);

        return dic;
    }
    
    /**
     * These static fields repeat the base defaults, and the threshold and calibration fields
     * repeat the GetDefaults map entries. UpdateSensorProfileConfig1 clamps against the static
     * DefaultMaximumThreshold while SensorEdit uses the map, so the two must change together.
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
    public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
    public static long DefaultMinimumThreshold = 0;
    public static long DefaultMaximumThreshold = 20000;
    public static long DefaultCalibration1 = 32500;
    public static long DefaultCalibration2 = 3;
    public static long DefaultCalibration3 = 0;
    public static long DefaultCalibration4 = 0;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    // Calibration
    public static long Calibration1Value(long sensorID, long currentCalibration1, double observed, double actual)
    {
        // Both readings are scaled to hundredths and truncated, then the calibration is scaled by
        // actual over observed in long arithmetic. For example, current 32500, observed 10.00 and
        // actual 10.50 give 1050 * 32500 / 1000 = 34125. Any reading under 0.01, zero or negative
        // leaves the calibration unchanged.
        int Observed = (int)(observed * 100);
        int Actual = (int)(actual * 100);
        if (Observed > 0 && Actual > 0)
            return Actual * currentCalibration1 / Observed;
        else
            return currentCalibration1;
    }
 
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate){
        // The active state interval is pulled down to the new heartbeat when it is longer, keeping
        // it no greater than the report interval. Only GeneralConfig1Dirty is touched, and it is
        // set to the caller's flag.
        sens.ReportInterval = heartBeat;
        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(activeStateInterval);
        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);
        if (transmitIntervalLink < 0)
            transmitIntervalLink = 0;
        else if (transmitIntervalLink > 250)
            transmitIntervalLink = 250;
        
        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
        
    }
    
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int transmitWindowsUntilLinkMode, Boolean sendSensorUpdate)
    {
        // Recovery is held to 0..10 transmit windows, the same range SensorEdit applies.
        if (transmitWindowsUntilLinkMode < 0)
            transmitWindowsUntilLinkMode = 0;
        if (transmitWindowsUntilLinkMode > 10)
            transmitWindowsUntilLinkMode = 10;
        sens.Recovery = transmitWindowsUntilLinkMode;
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    /**
     * This path stores thresholds and hysteresis in hundredths: a hysteresis of 2.5 becomes 250.
     */
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate)
    {      
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);
        
        // Hysteresis is capped at 3 volts here, so at most 300 is stored, a tighter cap than
        // SensorEdit's 100 volts.
        if (hysteresis < 0)
            hysteresis = 0;
        if (hysteresis > 3)
            hysteresis = 3;
        sens.setHysteresis((long)(hysteresis * 100));
        
        // Both thresholds are clamped to 0..200 volts (20000 divided by 100.0), and the maximum is
        // raised to the minimum if lower. A call with min 150 and max 120 therefore stores 15000
        // for both.
        if (minimumThreshold < 0)
            minimumThreshold = 0;
        if (minimumThreshold > DefaultMaximumThreshold / 100.0)
            minimumThreshold = DefaultMaximumThreshold / 100.0;
        sens.setMinimumThreshold((long)(minimumThreshold * 100));
        
        if (maximumThreshold < 0)
            maximumThreshold = 0;
        if (maximumThreshold > DefaultMaximumThreshold / 100.0)
            maximumThreshold = DefaultMaximumThreshold / 100.0;
        if (maximumThreshold < minimumThreshold)
            maximumThreshold = minimumThreshold;
        sens.setMaximumThreshold((long)(maximumThreshold * 100));

        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }
    
    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int power, int delay, Boolean sendSensorUpdate)
    {
    	
    	// Delay goes into Calibration4, clamped to 0..30000 milliseconds.
    	if (delay < 0)
    		sens.setCalibration4( 0);
        else if (delay > 30000)
        	sens.setCalibration4(30000);
        else
        	sens.setCalibration4(delay);
    	
    	// Only power values 0 to 3 are written to Calibration3; any other value leaves it as it
    	// was, while the dirty flag is still set.
    	if (power == 0)
    		sens.setCalibration3(0);
    	else if (power == 1)
    		sens.setCalibration3(1);
    	else if (power == 2)
    		sens.setCalibration3(2);
    	else if (power == 3)
    		sens.setCalibration3(3);
	
        sens.setProfileConfig2Dirty(sendSensorUpdate);
        
    }
    
    public static void UpdateSensorCalibration(Sensor sens, double actualValue, double lastSensorReading, Boolean sendSensorUpdate) throws Exception
    {
        // Applies the Calibration1Value ratio directly to the sensor's Calibration1. Readings that
        // truncate to zero or below skip the update and leave every flag alone.
        int observed = (int)(lastSensorReading * 100);
        int acutal = (int)(actualValue * 100);

        if (observed > 0 && acutal > 0)
        {
            sens.setCalibration1(acutal * sens.getCalibration1() / observed);
            // After a calibration change, ProfileConfig1 is cleared, and ProfileConfig2 and the
            // pending control command follow the caller's flag.
            sens.setProfileConfig1Dirty(false);
            sens.setProfileConfig2Dirty(sendSensorUpdate);
            sens.setPendingActionControlCommand(sendSensorUpdate);
        }
    }
    
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, 
            Double minimumThreshold, Double maximumThreshold, Double Hysteresis, 
            Integer failedTransmissionsBeforeLinkMode, Integer powerOptions, Integer delayInMilliseconds){ 
    	
    	
    	
        // Each null argument leaves its setting untouched; the defaults map supplies the threshold
        // range and a fallback value used below.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        // Heartbeat is clamped to 0.017..720. If an aware interval is also given, it is capped at
        // the heartbeat; otherwise the existing active state interval is lowered to the heartbeat
        // when longer.
        if (heartBeat != null)
        {           
            if (heartBeat < .017)
                heartBeat = .017;
            if (heartBeat > 720)
                heartBeat = 720D;

            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else if (heartBeat < sens.getActiveStateInterval())
                sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);

            sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }

        // The aware interval is clamped to the same 0.017..720 range, then capped at the new
        // heartbeat or, when none was given, at the sensor's current ReportInterval.
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < .017)
                awareStateHeartBeat = .017;
            if (awareStateHeartBeat > 720)
                awareStateHeartBeat = 720D;

            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else if (sens.ReportInterval < awareStateHeartBeat)
                awareStateHeartBeat = sens.ReportInterval;

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
            generalConfig1 = true;
        }
        // Measurements per transmission are held to 1..250.
        if (assessmentsPerHeartBeat != null)
        {
            if (assessmentsPerHeartBeat < 1)
                assessmentsPerHeartBeat = 1;
            if (assessmentsPerHeartBeat > 250)
                assessmentsPerHeartBeat = 250;

            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;
        }

        if (minimumThreshold != null)
        {
            // Threshold volts become hundredths truncated toward zero, then are clamped to the
            // map's range: 12.345 becomes 1234 and 250 becomes 20000. The minimum is not compared
            // with the stored maximum. Only the maximum branch reconciles the pair, by raising the
            // maximum to the minimum.
            long min = (long)(minimumThreshold * 100);
            if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
                min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
                min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());

            sens.setMinimumThreshold(min);
            profileConfig1 = true;
        }

        if (maximumThreshold != null)
        {
            long max = (long)(maximumThreshold * 100);
            if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
                max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
                max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            
            sens.setMaximumThreshold(max);
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
            	sens.setMaximumThreshold(sens.getMinimumThreshold());
            profileConfig1 = true;
        }

        // Hysteresis allows up to 100 volts here, stored as up to 10000 hundredths.
        if (Hysteresis != null)
        {
            if (Hysteresis < 0)
                Hysteresis = 0D;
            if (Hysteresis > 100)
                Hysteresis = 100D;
            
            long hyst = (long)(Hysteresis * 100);
            sens.setHysteresis(hyst);
            profileConfig1 = true;
        }
        
        if (failedTransmissionsBeforeLinkMode != null){
            if (failedTransmissionsBeforeLinkMode < 0)     
            	failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
            	failedTransmissionsBeforeLinkMode = 10;
          
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
            generalConfig2 = true;
        }

        // Power is clamped to 0..2 before the branches, so every non-null value sets Calibration3
        // and marks ProfileConfig2.
        if (powerOptions != null)
        {
            if (powerOptions < 0)            
            	powerOptions = 0;
            if (powerOptions > 2 )
            	powerOptions = 2;
            if (powerOptions == 0)
            {
            	sens.setCalibration3(0 );
            	profileConfig2 = true;
            }
            else if (powerOptions == 1)
            {            	
            	sens.setCalibration3( 1);
            	profileConfig2 = true;
            }
            else if (powerOptions == 2)
            {
            	sens.setCalibration3( 2);
            	profileConfig2 = true;
            }          
        }

        // Delay is clamped to 0..30000 into Calibration4 and marks ProfileConfig2 whatever the
        // input.
        if (delayInMilliseconds != null){
            if (delayInMilliseconds < 0) {
            	sens.setCalibration4( 0);
            }
            else if (delayInMilliseconds > 30000){
            	sens.setCalibration4( 30000);
            }
            else
            {
            	sens.setCalibration4( delayInMilliseconds != null ? delayInMilliseconds : Long.parseLong(dic.get("DefaultCalibration4").toString()));
            }
            profileConfig2 = true;
        }
        
        // All four flags are overwritten, so a group not edited in this call is marked clean even
        // if an earlier call had left it dirty.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

    /**
     * Integer division drops the fractional volts, so a stored 19999 reads back as 199 and a
     * hysteresis of 250 as 2.
     */
    public static long getMinimumThreshold(Sensor sensor){
    	return sensor.MinimumThreshold / 100;
    	
    }
    public static long getMaximumThreshold(Sensor sensor){
    	return sensor.MaximumThreshold / 100;    	
    }
    
    public static long getHysteresis(Sensor sensor){
    	return sensor.Hysteresis / 100;    
    }

    // Power option is stored in Calibration3
    public static long getPowerOption(Sensor sensor){
    	return sensor.Calibration3;
    }
    
    /**
     * Delay reads straight back from Calibration4, in the milliseconds SensorEdit stored there.
     */
    public static long getDelayInMilliseconds(Sensor sensor){
    	return sensor.Calibration4;
    }
 
    
}
