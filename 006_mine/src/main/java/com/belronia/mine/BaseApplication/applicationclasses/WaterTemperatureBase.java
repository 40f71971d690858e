/*
 * Holds the water-temperature sensor type: it decodes a raw reading into degrees, supplies default
 * settings, and edits a Sensor's stored configuration. Create turns a reading into Temp, and
 * getData exposes Temp as one datum. Thresholds and hysteresis are stored as tenths of a degree
 * Celsius. Each editing method writes values onto the Sensor passed in, then sets that Sensor's
 * GeneralConfig1, GeneralConfig2 or ProfileConfig1 dirty flags to mark which groups changed.
 * SensorEdit is the combined editor; it takes nullable arguments and touches only the groups whose
 * arguments are non-null.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WaterTemperatureBase extends TemperatureBase {    


    long BelroniaApplicationID =  65;    

    /**
     * Water temperature uses the interval profile, so readings are reported on the heartbeat
     * schedule.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType() { return (WaterTemperatureBase.ProfileType); }

public List<Datum> Data;
    /**
     * Builds a fresh one-element list from the current Temp on every call, and does not read the
     * Data field that setData assigns.
     */
    public List<Datum> getData() {
    	return Arrays.asList(            new Datum("Water Temperature", this.Temp));

    }
    public void setData(List<Datum> value) 
    { 
        this.Data = value; 
    }

    
    


    /**
     * Reads a 16-bit value from the first two bytes with BitConverter.toInt16Backwards and divides
     * it by 10, so a raw value of 235 gives 23.5. RawData needs at least two bytes; sensorID is
     * not used.
     */
    public static WaterTemperatureBase Create(int sensorID, byte[] RawData)  throws Exception  {
        WaterTemperatureBase obj = new WaterTemperatureBase();
        
        obj.Temp =  ((double)BitConverter.toInt16Backwards(RawData, 0)) / 10.0;
        return obj;

    }

    /**
     * Starts from the shared defaults and overrides the thresholds and calibration entries. The
     * thresholds are in tenths, so -400 and 1250 stand for -40.0 and 125.0, the same limits
     * SensorEdit clamps readings to.
     */
    public static Map<String, Object> GetDefaults(Version Version,eFirmwareGeneration FirmwareGeneration) {

        Map<String, Object> dic = _ApplicationBase.GetDefaults(Version, FirmwareGeneration);

        
        dic.put("DefaultMinimumThreshold", -400L);
        dic.put("DefaultMaximumThreshold", 1250L);

        // Alta firmware gets three calibration entries. Every other generation gets four, matching
        // the static DefaultCalibration fields below.
        if (FirmwareGeneration == eFirmwareGeneration.Alta) {

            dic.put("DefaultCalibration1", 0L);
            dic.put("DefaultCalibration2", 100000L);
            dic.put("DefaultCalibration3", 3L);
        } else {

            dic.put("DefaultCalibration1", 0L);
            dic.put("DefaultCalibration2", 100000L);
            dic.put("DefaultCalibration3", 560000L);
            dic.put("DefaultCalibration4", 10000L);

        }
        return dic;

    }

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
    public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
    /**
     * The static threshold fields repeat the GetDefaults values. UpdateSensorProfileConfig1 clamps
     * against them.
     */
    public static long DefaultMinimumThreshold = -400L;
    public static long DefaultMaximumThreshold = 1250L;
    public static long DefaultCalibration1 = 0L;
    public static long DefaultCalibration2 = 100000L;
    public static long DefaultCalibration3 = 560000L;
    public static long DefaultCalibration4 = 10000L;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    public static byte[] CalibrateFrame(int sensorId, double offsetInCelsius)
    {
        return TemperatureBase.CalibrateFrame(sensorId, offsetInCelsius);
    }
    /**
     * Sets the report interval and lowers the active-state interval so it never exceeds it. For
     * example, a heartbeat of 5 with an active interval of 10 leaves both at 5.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double HeartBeatSeconds,   Boolean QueuePendingUpdate)
    {
        sens.ReportInterval = HeartBeatSeconds;
        if (sens.ReportInterval < sens.getActiveStateInterval()) sens.setActiveStateInterval(sens.ReportInterval);
        sens.GeneralConfig1Dirty = QueuePendingUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double HeartBeatSeconds, double HeartBeatSecondsLinkRSSI, int TransmitEveryXMessages, Boolean QueuePendingUpdate)
    {
        sens.ReportInterval = HeartBeatSeconds;
        sens.setActiveStateInterval(HeartBeatSecondsLinkRSSI);
        if (sens.ReportInterval < sens.getActiveStateInterval()) sens.setActiveStateInterval(sens.ReportInterval);

        if (TransmitEveryXMessages < 0) TransmitEveryXMessages = 0;
        else if (TransmitEveryXMessages > 250) TransmitEveryXMessages = 250;

        sens.TransmitIntervalLink = TransmitEveryXMessages;
        sens.GeneralConfig1Dirty = QueuePendingUpdate;
    }
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens,int RetryCount, Boolean QueuePendingUpdate)
    {
        // RetryCount is clamped to 0..10 and stored in the Sensor's Recovery field.
        if (RetryCount < 0) RetryCount = 0;
        if (RetryCount > 10) RetryCount = 10;

        sens.Recovery = RetryCount;
        sens.GeneralConfig2Dirty = QueuePendingUpdate;

    }

    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int MeasurementsPerTransmission, double HysteresisTemperatureC, double MinimumThresholdTemperatureC, double MaximumThresholdTemperatureC,  boolean UseFahrenheit, Boolean QueuePendingUpdate) {
        sens.setMeasurementsPerTransmission(MeasurementsPerTransmission);

        if (HysteresisTemperatureC < 0)
        {
            HysteresisTemperatureC = 0;
        }
        if (HysteresisTemperatureC > 5)
        {
            HysteresisTemperatureC = 5;
        }



        sens.setHysteresis((long)((UseFahrenheit ? .5555555555555556 : 1) * HysteresisTemperatureC * 10)); //a Fahrenheit degree is 5/9 of a Celsius degree
        sens.setMinimumThreshold((long)(UseFahrenheit ? Extensions.ToCelsius(MinimumThresholdTemperatureC) * 10 : MinimumThresholdTemperatureC * 10));
        // Each threshold is clamped to -400..1250 tenths after conversion, so out-of-range entries
        // are pulled in rather than rejected.
        if (sens.getMinimumThreshold() < DefaultMinimumThreshold) sens.setMinimumThreshold(DefaultMinimumThreshold);
        if (sens.getMinimumThreshold() > DefaultMaximumThreshold) sens.setMinimumThreshold(DefaultMaximumThreshold);

        sens.setMaximumThreshold((long)(UseFahrenheit ? Extensions.ToCelsius(MaximumThresholdTemperatureC) * 10 : MaximumThresholdTemperatureC * 10));
        if (sens.getMaximumThreshold() < DefaultMinimumThreshold) sens.setMaximumThreshold(DefaultMinimumThreshold);
        if (sens.getMaximumThreshold() > DefaultMaximumThreshold) sens.setMaximumThreshold(DefaultMaximumThreshold);


        // Raising the maximum to the minimum keeps the pair ordered. For example, a minimum of 300
        // with a maximum of 200 leaves both at 300.
        if (sens.getMinimumThreshold() > sens.getMaximumThreshold()) sens.setMaximumThreshold(sens.getMinimumThreshold());

        sens.setProfileConfig1Dirty(QueuePendingUpdate);
    }


    public static void UpdateSensorCalibration(Sensor sens, double ActualValue, Boolean QueuePendingUpdate) throws Exception  {
    	TemperatureBase.UpdateSensorCalibration(sens, ActualValue, QueuePendingUpdate);
    }

    public static void SensorEdit(Sensor sens, Double HeartBeatSeconds, Double HeartBeatSecondsLinkRSSI, Integer TransmitEveryXMessages, Double MinimumThresholdReading, Double MaximumThresholdReading, Double HysteresisReading, Integer RetryCount) {

        // dic is only read in the TransmitEveryXMessages branch.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);


        Boolean doGeneralConfig1 = false;
        Boolean doGeneralConfig2 = false;
        Boolean doProfileConfig1 = false;

        // The heartbeat is clamped to 0.017..720.0 before it is compared with the link interval.
        if (HeartBeatSeconds != null) {
            if (HeartBeatSeconds < 0.017) HeartBeatSeconds = 0.017;
            else if (HeartBeatSeconds > 720.0) HeartBeatSeconds = 720.0;

            //We want to coordinate the AwareStateHeartbeat to match the new value
            if (HeartBeatSecondsLinkRSSI != null) {
                // When both values are supplied, the link interval is capped at the heartbeat
                // before its own block runs. For example, a heartbeat of 30 with a link interval
                // of 60 stores 30 for both.
                if (HeartBeatSeconds < HeartBeatSecondsLinkRSSI) HeartBeatSecondsLinkRSSI = HeartBeatSeconds;
            } else {
                // When no link interval is supplied, the Sensor's current active-state interval is
                // lowered to the new heartbeat if it is larger.
                if (HeartBeatSeconds < sens.getActiveStateInterval() ) sens.setActiveStateInterval(HeartBeatSeconds != null ? (double)HeartBeatSeconds : _ApplicationBase.DefaultReportInterval);
            }
            
            sens.ReportInterval = HeartBeatSeconds != null ? (double)HeartBeatSeconds : _ApplicationBase.DefaultReportInterval;
            doGeneralConfig1 = true;

        }

        if (HeartBeatSecondsLinkRSSI != null) {
            if (HeartBeatSecondsLinkRSSI < 0.017) HeartBeatSecondsLinkRSSI = 0.017;
            else if (HeartBeatSecondsLinkRSSI > 720.0) HeartBeatSecondsLinkRSSI = 720.0;

            //The aware state heartbeat may not exceed the heartbeat
            if (HeartBeatSeconds != null) {
                if (HeartBeatSeconds < HeartBeatSecondsLinkRSSI) HeartBeatSecondsLinkRSSI = HeartBeatSeconds;
            } else {
                // With no new heartbeat, the cap comes from the heartbeat already stored on the
                // Sensor.
                if (sens.ReportInterval < HeartBeatSecondsLinkRSSI) HeartBeatSecondsLinkRSSI = sens.ReportInterval;
            }
            sens.setActiveStateInterval(HeartBeatSecondsLinkRSSI != null ? (double)HeartBeatSecondsLinkRSSI : _ApplicationBase.DefaultActiveStateInterval);

            doGeneralConfig1 = true;
        }

        // Clamped to 1..250, then stored as MeasurementsPerTransmission in the ProfileConfig1
        // group, not as TransmitIntervalLink.
        if (TransmitEveryXMessages != null) {
            if (TransmitEveryXMessages < 1) TransmitEveryXMessages = 1;
            else if (TransmitEveryXMessages > 250) TransmitEveryXMessages = 250;

            sens.setMeasurementsPerTransmission(TransmitEveryXMessages != null ? (int)TransmitEveryXMessages : (int)Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));

            doProfileConfig1 = true;
        }

        // The reading is clamped to -40.0..125.0 and then scaled by 10 with truncation, so 22.57
        // is stored as 225.
        if (MinimumThresholdReading != null) {

            double minVal = (double)MinimumThresholdReading;
            if (minVal < -40.0) minVal = -40.0;
            else if (minVal > 125.0) minVal = 125.0;

            //Need to convert into 10ths for storage format
            long minvall = (long)(minVal * 10.0);
            sens.setMinimumThreshold(minvall);

            doProfileConfig1 = true;

        }

        if (MaximumThresholdReading != null) {

            double maxVal = (double)MaximumThresholdReading;
            if (maxVal < -40.0) maxVal = -40.0;
            else if (maxVal > 125.0) maxVal = 125.0;

            //Need to convert into 10ths for storage format
            long maxvall = (long)(maxVal * 10.0);
            sens.setMaximumThreshold(maxvall);
            // The maximum is compared with the minimum already on the Sensor, which may have just
            // been set above, and is raised to it if lower.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold() ) sens.setMaximumThreshold(sens.getMinimumThreshold());

            doProfileConfig1 = true;

        }

        // Hysteresis is clamped to 0.0..5.0 and stored in tenths, so 1.25 becomes 12.
        if (HysteresisReading != null) {

            double hystVal = (double)HysteresisReading;
            if (hystVal < 0.0) hystVal = 0.0;
            else if (hystVal > 5.0) hystVal = 5.0;

            //Need to convert into 10ths for storage format
            long hystvall = (long)(hystVal * 10.0);
            sens.setHysteresis(hystvall);

            doProfileConfig1 = true;

        }

        if (RetryCount != null) {
            if (RetryCount < 0) RetryCount = 0;
            else if (RetryCount > 10) RetryCount = 10;

            sens.Recovery = (int)(RetryCount != null ? (int)RetryCount : _ApplicationBase.DefaultRecovery);
            doGeneralConfig2 = true;
        }


        // Each flag is set to whether its group was edited in this call, so a group not touched
        // here has its dirty flag set to false.
        sens.setGeneralConfig1Dirty(doGeneralConfig1);
        sens.setGeneralConfig2Dirty(doGeneralConfig2);
        sens.setProfileConfig1Dirty(doProfileConfig1);

        return;
    }
}
