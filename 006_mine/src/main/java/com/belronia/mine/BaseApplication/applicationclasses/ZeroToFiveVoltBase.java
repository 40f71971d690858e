/*
 * Decodes a zero-to-five-volt reading from raw sensor bytes into a Volts value, and supplies
 * configuration defaults and update helpers for Sensor objects of this application. Create turns
 * the first two bytes into volts, and getData wraps that value as a named Datum. The static Update
 * methods and SensorEdit clamp caller values into ranges, store voltages in the Sensor as
 * thousandths, and set the Sensor's dirty flags for the configuration groups they touched.
 * SensorEdit takes its threshold limits from the GetDefaults map, and the calibration methods
 * derive a new Calibration1 from the ratio of an actual reading to an observed one.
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

/** 
 * Provides a generic class to perform operations on ZeroToFiveVolt data.
 * 
*/
public class ZeroToFiveVoltBase extends _ApplicationBase
{

      /**
		 Gets the Belronia Application Id used to identify 
		 the ZeroToFiveVolt Application
		 
     */
    public static long BelroniaApplicationID = 72;

      /**
		 Volts: Reverse(0, 2)/1000.
		 
     */
    public double Volts;

    public List<Datum> Data;
    /**
		 Returns all data Deserialized from Raw Data
        
		 @return list of datums.
        
     */
    public List<Datum> getData()
    {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove datums. A new
        // list is built from the current Volts on each call.
        return Arrays.asList(
	            new Datum("Volts", Volts)
	            );
    }

    /**
		Creates Application level datum by deserializing the IElementBody.RawData
        
		 @param state
		 @param rawData
		 @return the deserialized application object.
        
     */
    public static ZeroToFiveVoltBase Create(int state, byte[] rawData) throws Exception
    {
        ZeroToFiveVoltBase obj = new ZeroToFiveVoltBase();
        // Dividing by 1000.0 rather than 1000 keeps the fraction, so a decoded 16-bit value of
        // 3300 gives 3.3 volts. An array shorter than two bytes cannot supply the value.
        obj.Volts =  BitConverter.ToUInt16(rawData, 0)/1000.0;
        return obj;
    }

    /**
     * This is a mutable static shared by every caller of getProfileType, so reassigning it changes
     * the result for all of them.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

      /**
		 ZeroToFiveVolt Application Profile Type.
		 
     */
    public static eApplicationProfileType getProfileType() { return ProfileType; }

    /**
		 Returns Application specific defaults   

		 @param sensorVersion Firmware version
		 @param generationType Firmware generation
		 @return Dictionary of default values
        
     */
    public static Map<String, Object> GetDefaults(Version sensorVersion, eFirmwareGeneration generationType)
    {
        // The base defaults are fetched first so that the puts below replace any entries with the
        // same keys and add the ones specific to this application.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(sensorVersion, generationType);
    
        dic.put("DefaultHysteresis", 0L);
    	dic.put("DefaultMinimumThreshold", 0L);
    	// Thresholds are kept in thousandths of a volt, so 5500 stands for 5.5 volts. SensorEdit
    	// uses 0 and 5500 as its clamping limits.
    	dic.put("DefaultMaximumThreshold", 5500L);
    
        
        // Only the Alta generation gets the first set of calibration values. Every other
        // generation, including a null generationType, falls through to the else branch.
        if (generationType == eFirmwareGeneration.Alta)
        {
            dic.put("DefaultCalibration1",19176L);
            dic.put("DefaultCalibration2",3L);
            dic.put("DefaultCalibration3",0L);
            dic.put("DefaultCalibration4",0L);
        }
        else
        {
            dic.put("DefaultCalibration1",54273L);
            dic.put("DefaultCalibration2",0L);
            dic.put("DefaultCalibration3",0L);
            dic.put("DefaultCalibration4",0L);
        }
        return dic;
    }

	/**
	 * These statics copy their values from _ApplicationBase once, at class initialisation, and
	 * later changes to the base fields do not reach them.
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
	/**
	 * These numbers match the non-Alta branch of GetDefaults. SensorEdit reads its limits from
	 * that map and not from these fields.
	 */
	public static long DefaultMinimumThreshold = 0;
	public static long DefaultMaximumThreshold = 5500;
	public static long DefaultCalibration1 = 54273;
	public static long DefaultCalibration2 = 0;
	public static long DefaultCalibration3 = 0;
	public static long DefaultCalibration4 = 0;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    /**
		 Calculates what the Calibration1 value should be set to based on the current sensor value vs. the actual value. 
		 This allows to calibrate the on board A/D converter so readings match the actual readings.
		 
        
     */
    public static long Calibration1Value(long sensorID, long currentCalibration1, double observed, double actual, boolean isWiFi)
    {


        // Both readings are scaled to thousandths and truncated, so 2.5 becomes 2500. If either
        // scales to 0 or less, the current calibration comes back unchanged.
        int Observed = (int) (observed * 1000);
        int Actual = (int)(actual * 1000);

        if (Observed <= 0 || Actual <= 0)
            return currentCalibration1;

        else
        {
            if (isWiFi)
            {
                // The WiFi path scales by one million. With observed 2.5, actual 2.6 and a current
                // value of 1000000, ADCCode is 2500 and the result is 2600000000 / 2500 = 1040000.
                int ADCCode = (int)((Observed * 1000000L) / currentCalibration1);
                return (Actual * 1000000L) / ADCCode;
            }

                // The default path scales by 20470. With observed 2.5, actual 2.6 and current
                // 54273, ADCCode = 51175000 / 54273 = 942 and the result is 53222000 / 942 =
                // 56498. If ADCCode truncates to 0, the division throws ArithmeticException.
                int ADCCode = (int)((Observed * 20470) / currentCalibration1);
                return (Actual * 20470) / ADCCode;
        }
    }

    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) 
    {
        // The heartbeat is stored exactly as passed, with no clamping.
        sens.ReportInterval = heartBeat;

        // Active state interval must be less than or equal to report interval. If report interval is changed
        // active state interval must be also.
        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }

        // The dirty flag is assigned and not just raised, so passing false clears any pending
        // GeneralConfig1 update.
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
    	
        sens.ReportInterval = heartBeat;

        // The active state interval is written before the comparison below, so a value larger than
        // the heartbeat is first stored and then lowered to it.
        sens.setActiveStateInterval(activeStateInterval);

        // Active state interval must be less than or equal to report interval. If report interval is changed
        // active state interval must be also.
        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }

    	// The link interval is clamped to the range 0 to 250 before it is stored.
    	if(transmitIntervalLink < 0)
    		transmitIntervalLink = 0;
    	else if(transmitIntervalLink > 250)
    		transmitIntervalLink = 250;
    	sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;

    }

    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
    {
        // Recovery is clamped to the range 0 to 10, so 15 is stored as 10 and -2 as 0.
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

    /**
		 Method to update the sensors ProfileConfig1 attributes with any passed in values and set the sensor to dirty for future updating the transmitter.
        
		 @param sens
		 @param measurementsPerTransmission
		 @param hysteresis
		 @param minimumThreshold
		 @param maximumThreshold
		 @param isFahrenheit
		 @param sendSensorUpdate
        
     */
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate) {

        sens.setMeasurementsPerTransmission(measurementsPerTransmission);

        if (hysteresis < 0)
        {
            hysteresis = 0;
        }
        if (hysteresis > 2.0)
        {
            hysteresis = 2.0;
        }
        // Hysteresis is clamped to 0 to 2.0 volts and stored in thousandths, so 1.25 becomes 1250.
        sens.setHysteresis((long)(hysteresis * 1000));

        if (minimumThreshold < 0)
        {
            minimumThreshold = 0;
        }
        if (minimumThreshold > 5)
        {
            minimumThreshold = 5;
        }
        sens.setMinimumThreshold((long)(minimumThreshold * 1000));

        if (maximumThreshold < 0)
        {
            maximumThreshold = 0;
        }

        if (maximumThreshold > 5)
        {
            maximumThreshold = 5;
        }

        // Both thresholds are clamped to 0 to 5 volts first. A maximum below the minimum is then
        // raised to it, so a minimum of 3.2 and a maximum of 1.0 store 3200 for both.
        if (maximumThreshold < minimumThreshold)
        {
            maximumThreshold = minimumThreshold;
        }

        sens.setMaximumThreshold((long)(maximumThreshold * 1000));

        sens.setProfileConfig1Dirty(sendSensorUpdate);

    }

    /**
		 Method to update the sensors ProfileConfig2 attributes with any passed in values and set the sensor to dirty for future updating the transmitter.
        
		 @param sens
		 @param power
		 @param delay
		 @param sendSensorUpdate
        
     */
    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int power, int delay, Boolean sendSensorUpdate) {

        // The delay is kept in Calibration4, clamped to 0 to 30000.
        if (delay < 0)
        {
            sens.setCalibration4(0);
        }
        else if (delay > 30000)
        {
            sens.setCalibration4(30000);
        }
        else
        {
            sens.setCalibration4(delay);
        }


        // The power option is kept in Calibration3. A value outside 0 to 3 leaves Calibration3
        // unchanged, but ProfileConfig2Dirty is still set.
        if (power == 0)
        {
            sens.setCalibration3(0);
        }
        else if (power == 1)
        {
            sens.setCalibration3(1);
        }
        else if (power == 2)
        {
            sens.setCalibration3(2);
        }
        else if (power == 3)
        {
            sens.setCalibration3(3);
        }

        sens.setProfileConfig2Dirty(sendSensorUpdate);
    }

    /**
		 Method to update the sensor profile config messages with any passed in values to calibrate the sensor.
        
		 @param sens
		 @param actualValue
		 @param lastSensorReading
		 @param sendSensorUpdate 
        
     */
    public static void UpdateSensorCalibration(Sensor sens, double actualValue, double lastSensorReading, Boolean sendSensorUpdate) throws Exception {


        // Readings are scaled to thousandths and then truncated, so 2.7 becomes 2700. Anything
        // that scales to 0 or less skips calibration.
        int observed = (int)(lastSensorReading * 1000);
        int acutual = (int)(actualValue * 1000);


        if (observed > 0 && acutual > 0)
        {

            // This is the same 20470-based ratio as the default path of Calibration1Value, using
            // the sensor's stored Calibration1. An ADCCode that truncates to 0 makes the next line
            // throw ArithmeticException.
            int adccode = (int)((observed * 20470) / sens.getCalibration1());
            sens.setCalibration1((acutual * 20470) / adccode);


            // The calibration is sent through ProfileConfig2, so ProfileConfig1 is marked clean
            // here and only ProfileConfig2 follows sendSensorUpdate.
            sens.setProfileConfig1Dirty(false);
            sens.setProfileConfig2Dirty(sendSensorUpdate);
        }
    }
    /**
     * Each non-null argument is clamped, written to the sensor, and marks its configuration group
     * as changed. A null argument leaves that setting untouched.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode, Integer powerOptions, Integer delayInMilliseconds)
    {
        // The map supplies the threshold limits for the clamping below, 0 and 5500 thousandths for
        // this application.
        Map<String, Object> dic = GetDefaults(new Version( sens.FirmwareVersion), sens.GenerationType);

        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        if (heartBeat != null)
        {
            // The heartbeat is clamped to 0.017 to 720.0. With no new aware-state value, a current
            // active state interval above the heartbeat is lowered to it.
            if (heartBeat < 0.017)
                heartBeat = 0.017;
            if (heartBeat > 720.0)
                heartBeat = 720.0;

            if (awareStateHeartBeat != null)
            {
                // A passed aware-state value larger than the heartbeat is capped at it here,
                // before its own block clamps it again.
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else if (heartBeat < sens.getActiveStateInterval())
                sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);

            sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;

            generalConfig1 = true;
        }
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017)
                awareStateHeartBeat = 0.017;
            if (awareStateHeartBeat > 720.0)
                awareStateHeartBeat = 720.0;

            // The aware-state value is capped by the new heartbeat if one was passed, otherwise by
            // the stored ReportInterval. With a stored interval of 10 and an aware value of 15,
            // the result is 10.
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
        if (assessmentsPerHeartBeat != null)
        {
            // Assessments are clamped to 1 to 250.
            if (assessmentsPerHeartBeat < 1)
                assessmentsPerHeartBeat = 1;
            if (assessmentsPerHeartBeat > 250)
                assessmentsPerHeartBeat = 250;
            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;
        }
        if (minimumThreshold != null)
        {
            // The volts are scaled to thousandths before clamping, so 6.0 becomes 6000 and is then
            // clamped to 5500.
            long min = (long)(minimumThreshold * 1000.0);
            if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
                min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
                min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            sens.setMinimumThreshold(min);
            profileConfig1 = true;
        }
        if (maximumThreshold != null)
        {
            long max = (long)(maximumThreshold * 1000.0);
            if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
                max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
                max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            sens.setMaximumThreshold(max);
            // Compares against the stored minimum, which the block above has already updated when
            // both thresholds are passed. A maximum below it becomes equal to the minimum, so a
            // stored minimum of 300 and a maximum of 200 give 300.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            profileConfig1 = true;
        }
        if (Hysteresis != null)
        {
            if (Hysteresis < 0.0)
                Hysteresis = 0.0;
            if (Hysteresis > 2.5)
                Hysteresis = 2.5;
            // Hysteresis here is allowed up to 2.5, so it is stored as at most 2500.
            long hyst = (long)(Hysteresis * 1000.0);
            sens.setHysteresis(hyst);
            profileConfig1 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Failed transmissions before link mode are clamped to 0 to 10 and stored as Recovery.
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = 10;
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
            generalConfig2 = true;
        }
        if (powerOptions != null)
        {
            // After clamping to 0 to 3, exactly one of the branches below always runs, so any
            // non-null power option marks ProfileConfig2.
            if (powerOptions < 0)
                powerOptions = 0;
            if (powerOptions > 3)
                powerOptions = 3;
            if (powerOptions == 0)
            {
                sens.setCalibration3(0);
                profileConfig2 = true;
            }
            else if (powerOptions == 1)
            {
                sens.setCalibration3(1);
                profileConfig2 = true;
            }
            else if (powerOptions == 2)
            {
                sens.setCalibration3(2);
                profileConfig2 = true;
            }
            else if (powerOptions == 3)
            {
                sens.setCalibration3(3);
                profileConfig2 = true;
            }
        }
        if (delayInMilliseconds != null)
        {
            if (delayInMilliseconds < 0)
                sens.setCalibration4(0);
            else if (delayInMilliseconds > 30000)
                sens.setCalibration4(30000);
            else
                sens.setCalibration4(delayInMilliseconds);
            profileConfig2 = true;
        }

        // All four flags are assigned, so a group this call did not touch is reset to not dirty,
        // even if an earlier call had marked it.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }
}
