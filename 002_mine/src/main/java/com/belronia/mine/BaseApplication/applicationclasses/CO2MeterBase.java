/*
 * Turns a 4-byte reading into two unsigned 16-bit values (Instantaneous and TWA), supplies default
 * settings, builds an 11-byte calibration frame, and packs settings into bit fields of a Sensor's
 * MinimumThreshold, MaximumThreshold, Hysteresis and Calibration1 to Calibration4 longs.
 * SensorEdit is the main entry for changes: it fills in or clamps each requested value, writes it
 * through the paired getter and setter helpers below, and then sets the sensor's dirty flags for
 * the config groups it touched. The helpers keep no state of their own; each setter reads the
 * sensor's current long and masks out the field it writes before OR-ing in the new value, so
 * several fields can share one long.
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

public class CO2MeterBase extends _ApplicationBase {

    public static long BelroniaApplicationID = 106;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    @Override
    public List<Datum> getData() {
        return Arrays.asList(new Datum[]{
                new Datum("Instantaneous", Instantaneous),
                new Datum("TWA", TWA),
        });
    }

    public void setData(List<Datum> value) {
        Data = value;
    }

    public List<Datum> Data;

    public int Instantaneous;
    public int TWA;


    /**
     * Payload needs at least 4 bytes: bytes 0–1 become Instantaneous and bytes 2–3 become TWA,
     * each read as an unsigned 16-bit value by BitConverter.ToUInt16.
     */
    public static CO2MeterBase Create(int version, byte[] belroniaApplicationData) throws Exception {
        CO2MeterBase applicationData = new CO2MeterBase();

        applicationData.Instantaneous = BitConverter.ToUInt16(belroniaApplicationData, 0);
        applicationData.TWA = BitConverter.ToUInt16(belroniaApplicationData, 2);

        return applicationData;
    }


    /**
     * Starts from the base defaults and overrides the threshold, hysteresis and calibration
     * entries; these numbers repeat the static Default fields below, so a change to one must be
     * made in both places.
     */
    public static Map<String, Object> GetDefaults(Version nodeFWVersion, eFirmwareGeneration nodeType) {
        Map<String, Object> dic;

        dic = _ApplicationBase.GetDefaults(nodeFWVersion, nodeType);

        dic.put("DefaultMeasurementsPerTransmission", 1);
        dic.put("DefaultTransmitOffset", 0);
        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 655370000L);
        dic.put("DefaultMaximumThreshold", 10000L);

        dic.put("DefaultCalibration1", 524888L);
        dic.put("DefaultCalibration2", 26214472L);
        dic.put("DefaultCalibration3", 19202048L);
        dic.put("DefaultCalibration4", 665220L);

        return dic;
    }

    /**
     * Most of these copy the base class defaults when this class is initialised; the threshold,
     * hysteresis and calibration fields hold this application's own values, matching GetDefaults.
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
    public static int DefaultTransmitOffset = 0;
    public static long DefaultHysteresis = 0L;
    public static long DefaultMinimumThreshold = 655370000L;
    public static long DefaultMaximumThreshold = 10000L;
    public static long DefaultCalibration1 = 524888L;
    public static long DefaultCalibration2 = 26214472L;
    public static long DefaultCalibration3 = 19202048L;
    public static long DefaultCalibration4 = 665220L;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    /**
     * Frame layout: byte 0 is the fixed 0x74, bytes 1–4 take the first four bytes of
     * BitConverter.getBytes(deviceId), byte 5 the command code, byte 6 the EEPROM position, bytes
     * 7–8 the offset calibration and bytes 9–10 the zero-point calibration; the two int codes are
     * cut to their low 8 bits by the byte cast.
     */
    public static byte[] CalibrateFrame(long deviceId, int ZeroPointCalibration, int OffsetCalibration, int EEPROM_POS, int eCommandCode){
        byte[] applicationCalibration = new byte[11];

        applicationCalibration[0] = (byte) 0x74;
        System.arraycopy(BitConverter.getBytes(deviceId), 0, applicationCalibration, 1, 4);
        applicationCalibration[5] = (byte) eCommandCode;
        applicationCalibration[6] = (byte) EEPROM_POS;
        System.arraycopy(BitConverter.getBytes(OffsetCalibration), 0, applicationCalibration, 7, 2);
        System.arraycopy(BitConverter.getBytes(ZeroPointCalibration), 0, applicationCalibration, 9, 2);

        return applicationCalibration;
    }


    /**
     * A null argument leaves that setting as it is; every non-null one is clamped to its range and
     * written into the sensor's packed fields, and the matching dirty flag is raised.
     */
    public static void SensorEdit(Sensor sens, Double HeartbeatAwake, Double HeartbeatAware
            , Integer InstantaneousThreshold, Integer InstantaneousBuffer
            , Integer TWAThreshold, Integer TWABuffer
            , Double MeasurementInterval, Double AutozeroInterval
            , Integer FailedTransmissionsBeforeLinkMode, Integer EnableAutoZeroCalibration)
    {
        Version fw = new Version(sens.FirmwareVersion);
        GetDefaults(fw, sens.GenerationType);
        double TempAutozeroInterval;


        Boolean GeneralConfig1Dirty = false;
        Boolean GeneralConfig2Dirty = false;
        Boolean ProfileConfig1Dirty = false;

        // Missing heartbeat values are first taken from the sensor's current intervals, so both
        // blocks below usually run and the aware interval ends up no larger than the awake one.
        if (HeartbeatAware == null) {
            HeartbeatAware = sens.ActiveStateInterval;
        }
        if (HeartbeatAwake == null) {
            HeartbeatAwake = sens.ReportInterval;
        }
        if (HeartbeatAwake != null) {
            GeneralConfig1Dirty = true;
            if (HeartbeatAware == null) {
                HeartbeatAware = sens.ReportInterval;
            }
            // Awake is clamped to 0.017–720 and aware is then lowered to it if larger; for example
            // awake 1000 and aware 5 give ReportInterval 720 and ActiveStateInterval 5, while
            // awake 2 and aware 10 lower aware to 2.
            if (HeartbeatAwake < 0.017) {
                HeartbeatAwake = 0.017;
            }
            if (HeartbeatAwake > 720)
            {
                HeartbeatAwake = 720D;
            }
            if (HeartbeatAware != null)
            {
                if (HeartbeatAwake < HeartbeatAware)
                {
                    HeartbeatAware = HeartbeatAwake;
                }
            }
            else
            {
                if (HeartbeatAwake < sens.ActiveStateInterval)
                {
                    sens.ActiveStateInterval = HeartbeatAwake != null ? HeartbeatAwake : _ApplicationBase.DefaultReportInterval;
                }
            }
            sens.ReportInterval = HeartbeatAwake != null ? HeartbeatAwake : _ApplicationBase.DefaultReportInterval;
        }

        // Aware gets the same 0.017–720 clamp and is capped again by awake, or by the sensor's
        // ReportInterval when no awake value exists, before it is stored as ActiveStateInterval.
        if (HeartbeatAware != null)
        {
            GeneralConfig1Dirty = true;
            if (HeartbeatAware < 0.017)
            {
                HeartbeatAware = 0.017;
            }
            if (HeartbeatAware > 720)
            {
                HeartbeatAware = 720D;
            }

            if (HeartbeatAwake != null)
            {
                if (HeartbeatAwake < HeartbeatAware)
                {
                    HeartbeatAware = HeartbeatAwake;
                }
            }
            else
            {
                if (sens.ReportInterval < HeartbeatAware)
                {
                    HeartbeatAware = sens.ReportInterval;
                }
            }

            sens.ActiveStateInterval = HeartbeatAware != null ? HeartbeatAware : _ApplicationBase.DefaultActiveStateInterval;
        }

        // The threshold is clamped to 0–10000 before the setter writes it into the low 16 bits of
        // MinimumThreshold.
        if (InstantaneousThreshold != null)
        {
            ProfileConfig1Dirty = true;
            if (InstantaneousThreshold < 0)
            {
                InstantaneousThreshold = 0;
            }
            if (InstantaneousThreshold > 10000)
            {
                InstantaneousThreshold = 10000;
            }

            InstantaneousThreshold(sens, InstantaneousThreshold);
        }

        // The buffer may not exceed half the threshold; the threshold from this call is used if
        // given, else the stored one, so threshold 800 and buffer 500 store a buffer of 400.
        if (InstantaneousBuffer != null)
        {
            ProfileConfig1Dirty = true;
            if (InstantaneousBuffer < 0)
            {
                InstantaneousBuffer = 0;
            }

            if (InstantaneousThreshold == null)
            {
                InstantaneousThreshold = InstantaneousThreshold(sens);
            }

            if (InstantaneousBuffer > (InstantaneousThreshold / 2))
            {
                InstantaneousBuffer = InstantaneousThreshold / 2;
            }

            InstantaneousBuffer(sens, InstantaneousBuffer);
        }

        if (TWAThreshold != null)
        {
            ProfileConfig1Dirty = true;
            if (TWAThreshold < 0)
            {
                TWAThreshold = 0;
            }
            if (TWAThreshold > 10000)
            {
                TWAThreshold = 10000;
            }

            TWAThreshold(sens, TWAThreshold);
        }

        // Same half-threshold cap as the instantaneous buffer, but the result goes into the upper
        // half of Hysteresis through TWABuffer.
        if (TWABuffer != null)
        {
            ProfileConfig1Dirty = true;
            if (TWABuffer < 0)
            {
                TWABuffer = 0;
            }
            if (TWAThreshold == null)
            {
                TWAThreshold = TWAThreshold(sens);
            }
            if (TWABuffer > TWAThreshold / 2)
            {
                TWABuffer = TWAThreshold / 2;
            }

            TWABuffer(sens, TWABuffer);
        }

        // The interval is multiplied by 60 and truncated, then clamped to 0–600; 2.5 becomes 150,
        // and GetMeasurementInterval divides by 60 to give 2.5 back.
        if (MeasurementInterval != null)
        {
            ProfileConfig1Dirty = true;
            int minfi =  (int)(MeasurementInterval * 60);
            if (minfi < 0)
            {
                minfi = 0;
            }
            if (minfi > 600)
            {
                minfi = 600;
            }

            SetMeasurementInterval(sens, minfi);
        }

        // After clamping and rounding, SetAutoZeroInterval multiplies by 24 before storing, so 10
        // is stored as 240 and GetAutoZeroInterval divides and rounds it back to 10.
        if (AutozeroInterval != null)
        {
            ProfileConfig1Dirty = true;

            if (AutozeroInterval < 0.26)
            {
                AutozeroInterval = 0.6;
            }
            if (AutozeroInterval > 10)
            {
                AutozeroInterval = 10D;
            }

            // The value is rounded half up before storing, so 2.5 becomes 3, and it goes into the
            // low half of Calibration2 through SetAutoZeroInterval.
            TempAutozeroInterval = AutozeroInterval;
            TempAutozeroInterval = Math.round(TempAutozeroInterval);
            SetAutoZeroInterval(sens, TempAutozeroInterval);
        }

        // Forced to 0 or 1 and stored in bits 24–31 of Calibration4.
        if (EnableAutoZeroCalibration != null)
        {
            ProfileConfig1Dirty = true;

            if (EnableAutoZeroCalibration > 1)
            {
                EnableAutoZeroCalibration = 1;
            }
            if (EnableAutoZeroCalibration < 0)
            {
                EnableAutoZeroCalibration = 0;
            }

            SetEnableAutoCalibration(sens, EnableAutoZeroCalibration != null ? EnableAutoZeroCalibration : 0);
        }


        // Clamped to 0–10 and written to Recovery, which belongs to the second general config
        // group.
        if (FailedTransmissionsBeforeLinkMode != null)
        {
            GeneralConfig2Dirty = true;
            if (FailedTransmissionsBeforeLinkMode < 0)
            {
                FailedTransmissionsBeforeLinkMode = 0;
            }
            if (FailedTransmissionsBeforeLinkMode > 10)
            {
                FailedTransmissionsBeforeLinkMode = 10;
            }
            sens.Recovery = FailedTransmissionsBeforeLinkMode != null ? FailedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
        }

        // All three flags are overwritten on each call, so a flag raised by an earlier edit is
        // cleared if this call leaves its group untouched.
        sens.GeneralConfig1Dirty = GeneralConfig1Dirty;
        sens.GeneralConfig2Dirty = GeneralConfig2Dirty;
        sens.ProfileConfig1Dirty = ProfileConfig1Dirty;

    }


    /**
     * Instantaneous threshold occupies the low 16 bits of MinimumThreshold; the setter ORs the
     * value in unmasked, so callers keep it within 0–65535, as SensorEdit does with 0–10000.
     */
    public static int InstantaneousThreshold(Sensor _sens) {
        return (int) (_sens.MinimumThreshold & 0x000000000000FFFFL);
    }
    public static void InstantaneousThreshold(Sensor _sens, int value) {
        int mask = (int) (_sens.MinimumThreshold & 0xFFFFFFFFFFFF0000L);
        _sens.MinimumThreshold = mask | value;
    }

    /**
     * Keeps the low 16 bits holding the instantaneous threshold and places the span value above
     * them, starting at bit 16.
     */
    public static void SpanCalibrationValue(Sensor _sens, int value) {
        long InstantaneousThreshold = _sens.MinimumThreshold & 0x000000000000FFFFL;
        _sens.MinimumThreshold = InstantaneousThreshold | value << 16;
    }

    /**
     * When Hysteresis is -1 (all bits set) both buffer getters report 0; otherwise the
     * instantaneous buffer is the low 16 bits.
     */
    public static int InstantaneousBuffer(Sensor _sens) {
        if (_sens.Hysteresis == 0xFFFFFFFFFFFFFFFFL)
            return 0;
        return (int) (_sens.Hysteresis & 0x000000000000FFFFL);
    }
    public static void InstantaneousBuffer(Sensor _sens, int value) {
        int InstantaneousBuffer = (int) (_sens.Hysteresis & 0xFFFFFFFFFFFF0000L);
        _sens.Hysteresis = InstantaneousBuffer | value;
    }

    /**
     * Reads the low 16 bits of MaximumThreshold and casts to short, so values in 0–10000 come back
     * unchanged but anything above 32767 would read as negative.
     */
    public static int TWAThreshold(Sensor _sens) {
        int value = (int) (_sens.MaximumThreshold & 0x000000000000FFFF);
        return (short)value;
    }
    /**
     * Clamps to 0–10000 and keeps the upper 16 bits, which hold the CO2 offset; Math.toIntExact
     * throws ArithmeticException if MaximumThreshold does not fit in an int.
     */
    public static void TWAThreshold(Sensor _sens, int value) {
        if(value < 0) {
            value = 0;
        }
        if(value > 10000) {
            value = 10000;
        }
        int twaBuffers = Math.toIntExact(_sens.MaximumThreshold) & 0xFFFF0000;
        _sens.MaximumThreshold = twaBuffers | ((short)value & 0x000000000000FFFF);
    }

    /**
     * The CO2 offset lives above bit 16 of MaximumThreshold, sharing the long with the TWA
     * threshold in the low 16 bits.
     */
    public static int GetC02Offset(Sensor _sens) {
        return (int) ((_sens.MaximumThreshold & 0xFFFFFFFFFFFF0000L) >> 16);
    }
    public static void SetC02Offset(Sensor _sens, int value) {
        long InstantaneousThreshold = _sens.MaximumThreshold & 0x000000000000FFFFL;
        _sens.MaximumThreshold = InstantaneousThreshold | value << 16;
    }

    /**
     * TWA buffer is Hysteresis shifted down 16 bits, the part above the instantaneous buffer's low
     * 16 bits.
     */
    public static int TWABuffer(Sensor _sens) {
        if (_sens.Hysteresis == 0xFFFFFFFFFFFFFFFFL)
            return 0;
        return (int) (_sens.Hysteresis >> 16);
    }
    public static void TWABuffer(Sensor _sens, int value) {
        int InstantaneousBuffer = (int) (_sens.Hysteresis & 0x000000000000FFFF);
        _sens.Hysteresis = InstantaneousBuffer | value << 16;
    }


    /**
     * Calibration1 holds the measurement interval times 60 in bits 0–15 and the digital filter in
     * bits 16–23; the value is truncated to an int before storing.
     */
    public static void SetMeasurementInterval(Sensor sens, double value) {
        int mask = (int) (sens.Calibration1 & 0xFFFFFFFFFFFF0000L);
        sens.Calibration1 = mask | ((int) value);
    }
    public static double GetMeasurementInterval(Sensor sens) {
        double value = (int) (sens.Calibration1 & 0x000000000000FFFF);
        value = value / 60D;
        return value;
    }

    /**
     * Only the low 8 bits of the filter value are kept, and the mask preserves every bit of
     * Calibration1 outside bits 16–23.
     */
    public static void SetDigitalFilter(Sensor sens, int value) {
        long mask = sens.Calibration1 & 0xFFFFFFFFFF00FFFFL;
        sens.Calibration1 = mask | ((value & 0x00000000000000FF)<<16);
    }
    public static int GetDigitalFilter(Sensor sens){
        return (int) ((sens.Calibration1 & 0x0000000000FF0000L) >> 16);
    }

    /**
     * Calibration2 keeps the auto-zero value above bit 16 and the auto-zero interval times 24 in
     * the low 16 bits.
     */
    public static int GetAutoZeroValue(Sensor sens) {
        return (int) ((sens.Calibration2 & 0xFFFFFFFFFFFF0000L) >> 16);
    }
    public static void SetAutoZeroValue(Sensor sens, int value) {
        long mask = sens.Calibration2 & 0x000000000000FFFF;
        sens.Calibration2 = mask | value << 16;
    }

    public static double GetAutoZeroInterval(Sensor sens)
    {
        double value = (int) (sens.Calibration2 & 0x000000000000FFFF);
        return Math.round(value / 24);
    }
    public static void SetAutoZeroInterval(Sensor sens, double value)
    {
        value *= 24;
        int mask = (int)(sens.Calibration2 & 0xFFFFFFFFFFFF0000L);
        sens.Calibration2 = mask | ((int) value);
    }

    /**
     * Calibration3 keeps the temperature zero point above bit 16 and the altitude in the low 16
     * bits.
     */
    public static int GetTemperatureZeroPoint(Sensor sens) {
        return (int) ((sens.Calibration3 & 0xFFFFFFFFFFFF0000L) >> 16);
    }
    public static void SetTemperatureZeroPoint(Sensor sens, int value) {
        long mask = (int)(sens.Calibration3 & 0x000000000000FFFF);
        sens.Calibration3 = mask | value << 16;
    }

    /**
     * Returns the raw 16 bits without sign extension, so an altitude stored as -5000 reads back as
     * 60536.
     */
    public static int GetAltitude(Sensor sens) {
        return (int) (sens.Calibration3 & 0x000000000000FFFF);
    }
    /**
     * Clamps to -5000 through 20000 and stores the value as 16-bit two's complement, keeping the
     * temperature zero point in the upper bits.
     */
    public static void SetAltitude(Sensor sens, int value){
        if(value < -5000) {
            value = -5000;
        }
        if(value > 20000) {
            value = 20000;
        }
        long mask = sens.Calibration3 & 0xFFFFFFFFFFFF0000L;
        sens.Calibration3 = mask | (value & 0xFFFFL);
    }

    /**
     * Calibration4 holds the hardware fault time in bits 0–15 and the auto-calibration enable flag
     * in bits 24–31.
     */
    public static int GetHardwareFaultTime(Sensor sens){
        return (int) (sens.Calibration4 & 0x000000000000FFFF);
    }
    public static void SetHardwareFaultTime(Sensor sens, int value){
        int mask = (int)(sens.Calibration4 & 0xFFFFFFFFFFFF0000L);
        sens.Calibration4 = mask | value;
    }

    /**
     * Keeps bits 0–23 of Calibration4 and puts the low 8 bits of the value in bits 24–31;
     * GetEnableAutoCalibration shifts them back down by 24.
     */
    public static void SetEnableAutoCalibration(Sensor sens, int value) {
        long mask = sens.Calibration4 & 0x0000000000FFFFFF;
        sens.Calibration4 = mask | ((value & 0x00000000000000FF) << 24);
    }
    public static int GetEnableAutoCalibration(Sensor sens) {
        return (int) ((sens.Calibration4 & 0xFFFFFFFFFF000000L) >> 24);
    }
}
