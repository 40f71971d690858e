/*
 * Holds the weighted-activity sensor type: it decodes a one-byte weight reading, supplies default
 * settings, builds six-byte control frames, and edits a Sensor's stored configuration. Create and
 * getData turn a reading into a single "Weight" datum. The frame builders all use the same layout:
 * byte 0 is 116, bytes 1 to 4 come from the sensor ID, and byte 5 selects the command. The
 * configuration methods store this sensor's settings in the Calibration1 to Calibration3 slots and
 * pack calibration commands as bit flags in Hysteresis. Each method then sets or clears the
 * Sensor's dirty and pending flags.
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

public class WeightedActivityBase extends _ApplicationBase {
   

    public static long BelroniaApplicationID = 60;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType() { return WeightedActivityBase.ProfileType; }

    /**
     * Holds the last decoded reading, in the range 0..255 when it is set by Create.
     */
    public int Weight;

    

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int Weight) {
        this.Weight = Weight;
    }

    public List<Datum> Data;
    /**
     * Builds a fresh one-element list from Weight on each call, and ignores the Data field that
     * setData assigns.
     */
    public List<Datum> getData() 
    {
    	return Arrays.asList(            new Datum("Weight", this.Weight));
    }

    public void setData(List<Datum> value) 
    { 
        this.Data = value; 
    }



    /**
     * Needs at least one byte in RawData; sensorID is not used.
     */
    public static WeightedActivityBase Create(int sensorID, byte[] RawData) throws Exception {
    	WeightedActivityBase obj = new WeightedActivityBase();

        // Only the first byte is used. It is read unsigned, so 0x80 to 0xFF become 128 to 255.
        obj.Weight = RawData[0] & 0xFF;
        
        return obj;
    }

    /**
     * Starts from the shared defaults and replaces the retry, interval, threshold and calibration
     * entries for this sensor type. Thresholds and hysteresis default to 0.
     */
    public static Map<String, Object> GetDefaults(Version Version, eFirmwareGeneration FirmwareGeneration) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(Version, FirmwareGeneration);

        

        dic.put("DefaultTransmitIntervalLink", 8);
        dic.put("DefaultRetryCount", 2);
        dic.put("DefaultRecovery", 2);


        dic.put("DefaultReportInterval", 9.5);
        dic.put("DefaultActiveStateInterval", 9.5);
        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 0L);

        dic.put("DefaultCalibration1", 59L);
        dic.put("DefaultCalibration2", 1L);
        dic.put("DefaultCalibration3", 126L);
        dic.put("DefaultCalibration4", 15L);

        return dic;
    }

    public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = 8;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount  = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = 2;
    public static int DefaultRecovery = 2;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static double DefaultReportInterval  = 10;
    public static double DefaultActiveStateInterval = 10;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset  = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = 0L;
    public static long DefaultMinimumThreshold =0L;
    public static long DefaultMaximumThreshold = 0L;
    public static long DefaultCalibration1 = 60L;
    public static long DefaultCalibration2 = 1L;
    public static long DefaultCalibration3 = 126L;
    public static long DefaultCalibration4 = 15L;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    /**
     * Builds a six-byte frame. Only the first four bytes of BitConverter.getBytes(sensorID) are
     * copied, into positions 1 to 4, and byte 5 carries command code 0xC9.
     */
    public static byte[] ClearStoredDataFrame(long sensorID) {
        byte[] api = new byte[6];
        api[0] = 116;
        System.arraycopy( BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = (byte)(0xC9);
        return api;
    }

    /**
     * Uses the same frame layout as ClearStoredDataFrame. Byte 5 is 0xCA when AggressiveMode is
     * true and 0xCB otherwise, and a null AggressiveMode throws on unboxing.
     */
    public static byte[] SetDataLogDeliveryPriority(long sensorID, Boolean AggressiveMode) {
        byte[] api = new byte[6];
        api[0] = 116;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        if (AggressiveMode)
        {
            api[5] = (byte)(0xCA);
        }
        else
        {
            api[5] = (byte)(0xCB);
        }
        return api;
    }
    /**
     * Uses the same frame layout. Byte 5 is 0xCC to turn study mode on and 0xCD to turn it off.
     */
    public static byte[] SetStudyMode(long sensorID, Boolean StudyMode) {
        byte[] api = new byte[6];
        api[0] = 116;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        if (StudyMode)
        {
            api[5] = (byte)(0xCC);
        }
        else
        {
            api[5] = (byte)(0xCD);
        }
        return api;
    }

    /**
     * This sensor keeps the report and active-state intervals equal, so both get the same
     * heartbeat.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double HeartBeatSeconds, Boolean QueuePendingUpdate)
    {
        sens.ReportInterval = HeartBeatSeconds;
        sens.setActiveStateInterval(HeartBeatSeconds);
        sens.GeneralConfig1Dirty = QueuePendingUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double HeartBeatSeconds, int TransmitIntervalLink, Boolean SendSensorUpdate)
{
    sens.ReportInterval = HeartBeatSeconds;
    sens.setActiveStateInterval(HeartBeatSeconds);
    // TransmitIntervalLink is clamped to 0..250 before it is stored.
    if (TransmitIntervalLink < 0)
    {
        TransmitIntervalLink =0;
    }
    else if (TransmitIntervalLink > 250)
    {
        TransmitIntervalLink = 250;
    }

    sens.TransmitIntervalLink = TransmitIntervalLink;

    sens.GeneralConfig1Dirty = SendSensorUpdate;

}
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int RetryCount, Boolean SendSensorUpdate)
{
                      
    if (RetryCount < 0) RetryCount = 0;
    if (RetryCount > 10) RetryCount = 10;

    sens.Recovery = RetryCount;

    sens.GeneralConfig2Dirty = SendSensorUpdate;
}

    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int NumberOfSeconds,    int MeasurementFilter, int MaxMovementsPerMinute, Boolean SendSensorUpdate) {
        // NumberOfSeconds goes to Calibration1 (20..600), MeasurementFilter to Calibration2
        // (1..500), and MaxMovementsPerMinute to Calibration3 (10..250). SensorEdit uses the same
        // slot mapping.
        if (NumberOfSeconds < 20) NumberOfSeconds = 20;
        if (NumberOfSeconds > 600) NumberOfSeconds = 600;
        sens.setCalibration1(NumberOfSeconds);

        if (MeasurementFilter < 1) MeasurementFilter = 1;
        if (MeasurementFilter > 500) MeasurementFilter = 500;
        sens.setCalibration2(MeasurementFilter);

        if (MaxMovementsPerMinute < 10) MaxMovementsPerMinute = 10;
        else if (MaxMovementsPerMinute > 250) MaxMovementsPerMinute = 250;
        sens.setCalibration3(MaxMovementsPerMinute);

        sens.setProfileConfig2Dirty(SendSensorUpdate);
    }



    
    public static void UpdateSensorCalibration(Sensor sens, int CalibrationProcess, Boolean QueuePendingUpdate) throws Exception {
        
        // Each command sets a flag bit in the hysteresis value; 202/203 and 204/205 also clear their counterpart's bit
        switch (CalibrationProcess)
        {
            case 201:
                // Only sets 0x10 and leaves the other bits as they were.
                sens.setHysteresis(sens.getHysteresis() | 0x10);
                break;
            case 203:
                sens.setHysteresis(sens.getHysteresis() | 0x08);
                // The mask 0x1B keeps bits 0x01, 0x02, 0x08 and 0x10, which clears 0x04 and any
                // bit from 0x20 up. For example, 0x0C becomes 0x08.
                sens.setHysteresis(sens.getHysteresis() & 0x1B); 
                break;
            case 202:
                sens.setHysteresis(sens.getHysteresis() | 0x04);
                // The mask 0x17 clears 0x08 and any bit from 0x20 up, so 202 and 203 exclude each
                // other.
                sens.setHysteresis(sens.getHysteresis() & 0x17);
                break;
            case 204:
                sens.setHysteresis(sens.getHysteresis() | 0x01);
                // The mask 0x1D clears 0x02, pairing 204 with 205.
                sens.setHysteresis(sens.getHysteresis() & 0x1D); 
                break;
            case 205:
                sens.setHysteresis(sens.getHysteresis() | 0x02);
                // The mask 0x1E clears 0x01. An unknown process code leaves Hysteresis unchanged,
                // but the flags below are still updated.
                sens.setHysteresis(sens.getHysteresis() & 0x1E); 
                break;
            default:
                break;
        }

        // Both profile dirty flags are cleared and the command is marked pending instead, so the
        // flag bits travel as a control command rather than as a profile update.
        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);

        sens.setPendingActionControlCommand(QueuePendingUpdate);
    }
    
   public static void SensorEdit(Sensor sens, Double HeartBeatSeconds, Integer NumberOfSeconds, Integer MaxMovementsPerMinute, Integer MeasurementFilter, Integer RetryCount) {

        // The returned defaults are discarded.
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);


        Boolean doGeneralConfig1 = false;
        Boolean doGeneralConfig2 = false;
        Boolean doProfileConfig2 = false;

       // The heartbeat is clamped to 0.017..720.0 and then written to both the active-state and
       // report intervals.
       if (HeartBeatSeconds != null) {
            if (HeartBeatSeconds < 0.017) HeartBeatSeconds = 0.017;
            else if (HeartBeatSeconds > 720.0) HeartBeatSeconds = 720.0;

            sens.setActiveStateInterval(HeartBeatSeconds != null ? (double)HeartBeatSeconds : _ApplicationBase.DefaultReportInterval);
              
            sens.setReportInterval(HeartBeatSeconds != null ? (double)HeartBeatSeconds : _ApplicationBase.DefaultReportInterval);

            doGeneralConfig1 = true;

        }

        // Calibration1 is clamped to 20..600, so a value of 5 is stored as 20.
        if (NumberOfSeconds != null) {
            if (NumberOfSeconds < 20) NumberOfSeconds = 20;
            if (NumberOfSeconds > 600) NumberOfSeconds = 600;
            sens.setCalibration1(NumberOfSeconds != null ? (int)NumberOfSeconds : 20);
            doProfileConfig2 = true;

        }

        // Calibration3 is clamped to 10..250.
        if (MaxMovementsPerMinute != null) {
            if (MaxMovementsPerMinute < 10) MaxMovementsPerMinute = 10;
            else if (MaxMovementsPerMinute > 250) MaxMovementsPerMinute = 250;
            sens.setCalibration3(MaxMovementsPerMinute != null ? (int)MaxMovementsPerMinute : 10);
            doProfileConfig2 = true;
        }
        // Calibration2 is clamped to 1..500.
        if (MeasurementFilter != null) {
            if (MeasurementFilter < 1) MeasurementFilter = 1;
            else if (MeasurementFilter > 500) MeasurementFilter = 500;
            sens.setCalibration2(MeasurementFilter != null ? (int)MeasurementFilter : 1);
            doProfileConfig2 = true;
        }
        if (RetryCount != null) {
            if (RetryCount < 0) RetryCount = 0;
            else if (RetryCount > 10) RetryCount = 10;

            sens.Recovery = (int)(RetryCount != null ? (int)RetryCount : _ApplicationBase.DefaultRecovery);
            doGeneralConfig2 = true;
        }

        
        // Each flag is set to whether its group was edited in this call. ProfileConfig1 is not
        // touched by this method.
        sens.setGeneralConfig1Dirty(doGeneralConfig1);
        sens.setGeneralConfig2Dirty(doGeneralConfig2);
        sens.setProfileConfig2Dirty(doProfileConfig2);

        return;
    }




}
