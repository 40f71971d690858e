/*
 * Decodes a vibration sensor's raw payload into per-axis readings, and reads and writes the packed
 * configuration words of a Sensor that control those readings. Create turns a state value and a
 * payload into an instance, and getData exposes that instance's values as named Datum entries.
 * SensorEdit clamps each setting it is given, packs it into bit fields of Hysteresis,
 * MaximumThreshold, Calibration1, Calibration2, Calibration3 and Recovery, and then records which
 * configuration groups changed. The Get and Set pairs read and write those same bit fields one at
 * a time. The allowed frequency band depends on the sample rate and vibration mode already packed
 * in Calibration1, so those two must be written before the band.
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

public class AdvancedVibrationBase extends _ApplicationBase {

    public static long BelroniaApplicationID = 111;
    /**
     * Returned by getProfileType; both statics are public and non-final, so other code can
     * reassign them.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    /**
     * Selects which one of the four measurement groups Create fills; the groups for the other
     * modes stay at zero.
     */
    public int Mode;
    public double FrequencyAxisX;
    public double FrequencyAxisY;
    public double FrequencyAxisZ;
    public double VelocityRmsAxisX;
    public double VelocityRmsAxisY;
    public double VelocityRmsAxisZ;
    /**
     * Held as long rather than double because Create fills it with an integer product (raw times
     * 10) rather than a quotient.
     */
    public long AccelerationRmsAxisX;
    public long AccelerationRmsAxisY;
    public long AccelerationRmsAxisZ;
    public double AccelerationPeakAxisX;
    public double AccelerationPeakAxisY;
    public double AccelerationPeakAxisZ;
    public double DisplacementAxisX;
    public double DisplacementAxisY;
    public double DisplacementAxisZ;
    public double CrestFactorAxisX;
    public double CrestFactorAxisY;
    public double CrestFactorAxisZ;
    public int DutyCycle;
    public double Temperature;
    /**
     * When this holds a non-empty list, getData returns it instead of building entries from the
     * fields above.
     */
    public java.util.List<Datum> Data;

    /**
     * Static, so it reports the class-wide profile type and not a per-instance value.
     */
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    @Override
    public java.util.List<Datum> getData()
    {
        List<Datum> datums = null;

        if(Data != null && Data.size() > 0)
            datums = Data;
        else
        {
            // The entry order here fixes the order callers see. Every mode's fields are listed,
            // including those Create left at zero for the current Mode.
            Datum[] d = {
                    new Datum("Mode",Mode),
                    new Datum("FrequencyAxisX", FrequencyAxisX),
                    new Datum("FrequencyAxisY", FrequencyAxisY),
                    new Datum("FrequencyAxisZ", FrequencyAxisZ),
                    new Datum("VelocityRmsAxisX", VelocityRmsAxisX),
                    new Datum("VelocityRmsAxisY", VelocityRmsAxisY),
                    new Datum("VelocityRmsAxisZ", VelocityRmsAxisZ),
                    new Datum("AccelerationRmsAxisX", AccelerationRmsAxisX),
                    new Datum("AccelerationRmsAxisY", AccelerationRmsAxisY),
                    new Datum("AccelerationRmsAxisZ", AccelerationRmsAxisZ),
                    new Datum("AccelerationPeakAxisX", AccelerationPeakAxisX),
                    new Datum("AccelerationPeakAxisY", AccelerationPeakAxisY),
                    new Datum("AccelerationPeakAxisZ", AccelerationPeakAxisZ),
                    new Datum("DisplacementAxisX", DisplacementAxisX),
                    new Datum("DisplacementAxisY", DisplacementAxisY),
                    new Datum("DisplacementAxisZ", DisplacementAxisZ),
                    new Datum("CrestFactorAxisX", CrestFactorAxisX),
                    new Datum("CrestFactorAxisY", CrestFactorAxisY),
                    new Datum("CrestFactorAxisZ", CrestFactorAxisZ),
                    new Datum("DutyCycle", DutyCycle),
                    new Datum("Temperature", Temperature)
            };
            // Arrays.asList gives a fixed-size list: add or remove on it throws
            // UnsupportedOperationException. A fresh list is built on every call, so changing an
            // entry does not change the fields.
            datums = Arrays.asList(d);
        }
        return datums;
    }
    /**
     * Replaces the list getData returns. Setting it to null or to an empty list makes getData go
     * back to building entries from the fields.
     */
    public void setData(java.util.List<Datum> data)
    {
        Data = data;
    }


    /**
     * Builds a 6-byte frame: byte 0 is 0x74, bytes 1 to 4 are the first four bytes that
     * BitConverter.getBytes returns for the sensor ID, and byte 5 is 0x04.
     */
    public static byte[] BaselinesCalibrateFrame(long sensorID)
    {
        byte[] api = new byte[6];
        api[0] = 0x74;
        // Only four bytes of the ID are copied, so IDs need to fit in 32 bits to arrive intact.
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 0x04;
        return api;
    }

    /**
     * Uses the same 0x74 and sensor-ID header as BaselinesCalibrateFrame, but byte 5 is 0x03 and
     * two more bytes carry the temperature.
     */
    public static byte[] CalibrateFrame(long sensorID, double temp)
    {
        byte[] api = new byte[8];
        api[0] = 0x74;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 0x03;
        // The cast to short truncates toward zero, so 23.9 is sent as 23 and -4.7 as -4.
        System.arraycopy(BitConverter.getBytes((short)temp), 0, api, 6, 2);
        return api;
    }

    /**
     * Parses one reading. The payload is read at fixed offsets: byte 0 is the mode, bytes 1 to 12
     * are six 16-bit words, bytes 13 to 15 are crest factors, byte 16 is the duty cycle, and bytes
     * 17 and 18 are the temperature.
     */
    public static AdvancedVibrationBase Create(int state, byte[] rawData) throws Exception {
        AdvancedVibrationBase obj = new AdvancedVibrationBase();

        // When bit 0x80 of state is set, every field is zeroed and rawData is never read, so a
        // null or short payload is accepted in this case.
        if ((state & 0x80) == 128)
        {
            obj.Mode = 0;
            obj.FrequencyAxisX = 0.0;
            obj.FrequencyAxisY = 0.0;
            obj.FrequencyAxisZ = 0.0;
            obj.VelocityRmsAxisX = 0.0;
            obj.VelocityRmsAxisY = 0.0;
            obj.VelocityRmsAxisZ = 0.0;
            obj.AccelerationRmsAxisX = 0;
            obj.AccelerationRmsAxisY = 0;
            obj.AccelerationRmsAxisZ = 0;
            obj.AccelerationPeakAxisX = 0.0;
            obj.AccelerationPeakAxisY = 0.0;
            obj.AccelerationPeakAxisZ = 0.0;
            obj.DisplacementAxisX = 0.0;
            obj.DisplacementAxisY = 0.0;
            obj.DisplacementAxisZ = 0.0;
            obj.CrestFactorAxisX = 0.0;
            obj.CrestFactorAxisY = 0.0;
            obj.CrestFactorAxisZ = 0.0;
            obj.DutyCycle = 0;
            obj.Temperature = 0.0;
            return obj;
        }

        // Masking with 0xff reads the byte as unsigned, giving a mode from 0 to 255 instead of a
        // negative number.
        obj.Mode =  rawData[0] & 0xff;

        // The frequency is stored in fifths: a raw word of 250 decodes to 50.0.
        obj.FrequencyAxisX = (double)BitConverter.ToUInt16(rawData, 1) / 5.0;
        obj.FrequencyAxisY = (double)BitConverter.ToUInt16(rawData, 3) / 5.0;
        obj.FrequencyAxisZ = (double)BitConverter.ToUInt16(rawData, 5) / 5.0;

        // Only modes 0, 1, 2 and 4 have a case. Any other mode, such as 3, leaves all four
        // measurement groups at zero while the frequencies, crest factors, duty cycle and
        // temperature are still decoded.
        switch (obj.Mode)
        {
            case 0:
                // Divided by 100: a raw word of 1234 decodes to 12.34.
                obj.VelocityRmsAxisX = (double)BitConverter.ToUInt16(rawData, 7) / 100.0;
                obj.VelocityRmsAxisY = (double)BitConverter.ToUInt16(rawData, 9) / 100.0;
                obj.VelocityRmsAxisZ = (double)BitConverter.ToUInt16(rawData, 11) / 100.0;
                break;
            case 1:
                // Integer multiply: a raw word of 57 decodes to 570.
                obj.AccelerationRmsAxisX = BitConverter.ToUInt16(rawData, 7) * 10;
                obj.AccelerationRmsAxisY = BitConverter.ToUInt16(rawData, 9) * 10;
                obj.AccelerationRmsAxisZ = BitConverter.ToUInt16(rawData, 11) * 10;
                break;
            case 2:
                obj.AccelerationPeakAxisX = BitConverter.ToUInt16(rawData, 7) * 10.0;
                obj.AccelerationPeakAxisY = BitConverter.ToUInt16(rawData, 9) * 10.0;
                obj.AccelerationPeakAxisZ = BitConverter.ToUInt16(rawData, 11) * 10.0;
                break;
            case 4:
                // Uses the same hundredths scale as velocity: a raw word of 250 decodes to 2.5.
                obj.DisplacementAxisX = (double)BitConverter.ToUInt16(rawData, 7) / 100.0;
                obj.DisplacementAxisY = (double)BitConverter.ToUInt16(rawData, 9) / 100.0;
                obj.DisplacementAxisZ = (double)BitConverter.ToUInt16(rawData, 11) / 100.0;
                break;
        }

        // The byte is an offset in hundredths above 1.41, and the result is rounded to two
        // decimals to remove binary drift. For example, byte 59 gives 0.59 + 1.41 = 2.00, and byte
        // 255 gives the maximum of 3.96.
        obj.CrestFactorAxisX = (Math.round((((rawData[13] & 0xffl) / 100.0) + 1.41) * 100.0) / 100.0);
        obj.CrestFactorAxisY = (Math.round((((rawData[14] & 0xffl) / 100.0) + 1.41) * 100.0) / 100.0);
        obj.CrestFactorAxisZ = (Math.round((((rawData[15] & 0xffl) / 100.0) + 1.41) * 100.0) / 100.0);

        // Indexing byte 16 directly means a payload shorter than 17 bytes throws
        // ArrayIndexOutOfBoundsException here, if it has not already failed at an earlier read.
        obj.DutyCycle = (rawData[16] & 0xff);

        // Masking with 0xffff makes the 16-bit word unsigned before dividing by ten: raw 235 gives
        // 23.5, and the range is 0 to 6553.5.
        obj.Temperature = (double)(BitConverter.toInt16(rawData, 17) & 0xffff) / 10.0;

        return obj;
    }

    /**
     * Starts from the base class defaults for this firmware version and platform, then overwrites
     * the entries listed below with the values specific to this profile.
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultMeasurementsPerTransmission", 1);
        dic.put("DefaultTransmitOffset", 0l);
        dic.put("DefaultHysteresis", 0l);

        dic.put("DefaultMinimumThreshold", 81985136l);
        dic.put("DefaultMaximumThreshold", 33554431l);

        dic.put("DefaultCalibration1", 7l);
        dic.put("DefaultCalibration2", 60l);
        dic.put("DefaultCalibration3", 393216250l);
        dic.put("DefaultCalibration4", 2647040l);

        return dic;
    }
    /**
     * Sets the report interval, then lowers the active-state interval to match whenever it is
     * longer, so the active-state interval never ends up longer than the report interval.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartbeat;
        if (sens.ReportInterval < sens.ActiveStateInterval)
            sens.ActiveStateInterval = sens.ReportInterval;
        // Assigned, not OR-ed, so passing false clears a dirty flag that an earlier change had
        // set.
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    /**
     * Each non-null argument is clamped, packed into its bit field and marks its configuration
     * group as changed. Null arguments leave their fields untouched. The steps run in order, so a
     * SampleRate or VibrationMode passed in this same call is already in Calibration1 when the
     * frequency band is checked.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Double VibrationHysteresis, Double VibrationAwareThreshold,
                                  Double VibrationSensitivityThreshold, Integer SampleRate, Integer WindowFunction, Integer VibrationMode,
                                  Integer AccelerometerRange, Double MeasurementInterval, Double FrequencyMin, Double FrequencyMax, Integer failedTransmissionsBeforeLinkMode)
    {
        // The returned map is not kept, so this call changes none of the values below.
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;
        // The heartbeat is clamped to 0.017 to 720. The active-state interval is then kept no
        // longer than it: either the awareStateHeartBeat argument is lowered, or, when that
        // argument is null, the sensor's stored value is.
        if (heartBeat != null)
        {
            if(heartBeat < 0.017)
                heartBeat = 0.017;
            if(heartBeat > 720.0)
                heartBeat = 720.0;
            if(awareStateHeartBeat != null)
            {
                // Example: a heartBeat of 10 with awareStateHeartBeat 30 lowers the aware value to
                // 10 before the aware block below runs.
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else
            {
                if (heartBeat < sens.ActiveStateInterval)
                    sens.ActiveStateInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
            }
            sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
            generalConfig1 = true;
        }
        // Clamped to the same 0.017 to 720 range, then capped at the new heartbeat or, if no
        // heartbeat was given, at the sensor's current ReportInterval.
        if (awareStateHeartBeat != null)
        {
            if(awareStateHeartBeat < 0.017)
                awareStateHeartBeat = 0.017;
            if(awareStateHeartBeat > 720.0)
                awareStateHeartBeat = 720.0;
            if(heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else
            {
                if (sens.ReportInterval < awareStateHeartBeat)
                    awareStateHeartBeat = sens.ReportInterval;
            }
            sens.ActiveStateInterval = awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval;
            generalConfig1 = true;
        }
        // Negative values become 0. The rounded value replaces the low 16 bits of Hysteresis, and
        // the high half is kept.
        if (VibrationHysteresis != null)
        {
            if (VibrationHysteresis < 0)
                VibrationHysteresis = 0.0;
            if (VibrationHysteresis > 43200.0)
                VibrationHysteresis = 65535.0;
            long value = Math.round(VibrationHysteresis);
            long upperHysteresis = sens.Hysteresis & 0xFFFF0000;
            sens.Hysteresis = upperHysteresis | value;
            profileConfig1 = true;
        }
        // Scaled to hundredths and clamped to 0 to 65535 before filling the low 16 bits of
        // MaximumThreshold: 1.25 becomes 125.
        if(VibrationAwareThreshold != null)
        {
            VibrationAwareThreshold = VibrationAwareThreshold * 100;
            if (VibrationAwareThreshold < 0)
                VibrationAwareThreshold = 0.0;
            if (VibrationAwareThreshold > 65535.0)
                VibrationAwareThreshold = 65535.0;
            long value = Math.round(VibrationAwareThreshold);
            long upperAwareThreshold = sens.MaximumThreshold & 0xFFFF0000;
            sens.MaximumThreshold = upperAwareThreshold | value;
            profileConfig1 = true;
        }
        // Also scaled by 100, but clamped to 0 to 255 so it fits the top byte of MaximumThreshold:
        // 0.5 becomes 50, which is stored as 50 << 24. The lower 24 bits, including the aware
        // threshold above, are kept.
        if(VibrationSensitivityThreshold != null)
        {
            VibrationSensitivityThreshold = VibrationSensitivityThreshold * 100;
            if (VibrationSensitivityThreshold < 0)
                VibrationSensitivityThreshold = 0.0;
            if (VibrationSensitivityThreshold > 255.0)
                VibrationSensitivityThreshold = 255.0;
            long value = Math.round(VibrationSensitivityThreshold);
            long lowerMaximumThreshold = sens.MaximumThreshold & 0x00FFFFFF;
            sens.MaximumThreshold = lowerMaximumThreshold | ((value & 0xFF) << 24);
            profileConfig1 = true;
        }
        // Calibration1 packs four byte-wide fields: sample rate in bits 0 to 7, window function in
        // bits 8 to 15, vibration mode in bits 16 to 23, and accelerometer range in bits 24 to 31.
        // Each block below clears only its own byte.
        if(SampleRate != null)
        {
            if (SampleRate < 0)
                SampleRate = 0;
            if (SampleRate > 16)
                SampleRate = 16;
            long calibration1WithoutSampleRate = sens.Calibration1 & 0xFFFFFF00;
            sens.Calibration1 = calibration1WithoutSampleRate | (SampleRate & 0xFF);
            profileConfig2 = true;
        }
        if(WindowFunction != null)
        {
            if (WindowFunction < 0)
                WindowFunction = 0;
            if (WindowFunction > 2)
                WindowFunction = 2;
            long calibration1WithoutWindowFunction = sens.Calibration1 & 0xFFFF00FF;
            sens.Calibration1 = calibration1WithoutWindowFunction | (WindowFunction << 8);
            profileConfig2 = true;
        }
        // Clamped to 0 to 4. Value 3 is allowed here even though Create decodes no measurement
        // group for it.
        if(VibrationMode != null)
        {
            if (VibrationMode < 0)
                VibrationMode = 0;
            if (VibrationMode > 4)
                VibrationMode = 4;
            long calibration1WithoutVibrationMode = sens.Calibration1 & 0xFF00FFFF;
            sens.Calibration1 = calibration1WithoutVibrationMode | (VibrationMode << 16);
            profileConfig2 = true;
        }
        if(AccelerometerRange != null)
        {
            if (AccelerometerRange < 0)
                AccelerometerRange = 0;
            if (AccelerometerRange > 2)
                AccelerometerRange = 2;
            long calibration1WithoutRange = sens.Calibration1 & 0x00FFFFFF;
            sens.Calibration1 = calibration1WithoutRange | (AccelerometerRange << 24);
            profileConfig2 = true;
        }
        // Clamped, then multiplied by 60 into the low 16 bits of Calibration2: 5 becomes 300. The
        // largest value, 720 × 60 = 43200, still fits in 16 bits.
        if (MeasurementInterval != null)
        {
            if (MeasurementInterval < 0.017)
                MeasurementInterval = 0.017;
            if (MeasurementInterval > 720.0)
                MeasurementInterval = 720.0;
            MeasurementInterval = MeasurementInterval * 60;
            long upperCalibration2 = sens.Calibration2 & 0xFFFF0000;
            sens.Calibration2 = upperCalibration2 | Math.round(MeasurementInterval);
            profileConfig2 = true;
        }
        // Runs only when both bounds are given. The limits come from the mode and sample-rate
        // table below, which is chosen from the values currently packed in Calibration1.
        if (FrequencyMin != null && FrequencyMax != null)
        {
            int sampleRate = GetSampleRate(sens);
            int mode = GetVibrationMode(sens);
            double MinUIVal = 0;
            double MaxUIVal = 0;
            // Each mode row sets lower and upper limits for each sample rate. Sample rates missing
            // from a table, including 0, 8 to 12 and 16, fall to its default row. Mode 3 uses the
            // last table.
            switch (mode)
            {
                case 0: // Velocity RMS
                    switch (sampleRate)
                    {
                        case 1://0.5859375–9.375
                            MinUIVal = .5859375D;
                            MaxUIVal = 9.375D;
                            break;
                        case 2://1.171875–18.75
                            MinUIVal = 1.171875D;
                            MaxUIVal = 18.75D;
                            break;
                        case 3:// 2.34375-37.5
                            MinUIVal = 2.34375D;
                            MaxUIVal = 37.5D;
                            break;
                        case 4:// 4.6875-75
                            MinUIVal = 4.6875D;
                            MaxUIVal = 75D;
                            break;
                        case 5:// 9.375-150Hz
                            MinUIVal = 9.375D;
                            MaxUIVal = 150D;
                            break;
                        case 6:// 18.75-300Hz
                            MinUIVal = 18.75D;
                            MaxUIVal = 300D;
                            break;
                        case 7:// 37.5-600Hz
                            MinUIVal = 37.5D;
                            MaxUIVal = 600D;
                            break;
                        case 13:// 150-2.4kHz
                            MinUIVal = 150D;
                            MaxUIVal = 2400D;
                            break;
                        case 14:// 300-4.8kHz
                            MinUIVal = 300D;
                            MaxUIVal = 4800D;
                            break;
                        case 15:// 600-6.5kHz
                            MinUIVal = 600D;
                            MaxUIVal = 6500D;
                            break;
                        default://75-1.2kHz
                            MinUIVal = 75D;
                            MaxUIVal = 1200D;
                            break;
                    }
                    break;
                case 1://Acceleration RMS
                case 2://Acceleration peak
                    switch (sampleRate)
                    {
                        case 1://0.390625–9.375
                            MinUIVal = .390625D;
                            MaxUIVal = 9.375D;
                            break;
                        case 2://0.78125–18.75
                            MinUIVal = 0.78125D;
                            MaxUIVal = 18.75D;
                            break;
                        case 3://1.5625–37.5
                            MinUIVal = 1.5625D;
                            MaxUIVal = 37.5D;
                            break;
                        case 4://3.125–75
                            MinUIVal = 3.125D;
                            MaxUIVal = 75D;
                            break;
                        case 5://6.25–150
                            MinUIVal = 6.25D;
                            MaxUIVal = 150D;
                            break;
                        case 6://12.5–300
                            MinUIVal = 12.5D;
                            MaxUIVal = 300D;
                            break;
                        case 7://25–600
                            MinUIVal = 25D;
                            MaxUIVal = 600D;
                            break;
                        case 13://100-2.4k
                            MinUIVal = 100D;
                            MaxUIVal = 2400D;
                            break;
                        case 14://200-4.8k
                            MinUIVal = 200D;
                            MaxUIVal = 4800D;
                            break;
                        case 15://400-6500
                            MinUIVal = 400D;
                            MaxUIVal = 6500D;
                            break;
                        default://50-1200
                            MinUIVal = 50D;
                            MaxUIVal = 1200D;
                            break;
                    }
                    break;
                case 4://Displacement
                    switch (sampleRate)
                    {
                        case 1://0.78125-9.375
                            MinUIVal = .78125D;
                            MaxUIVal = 9.375D;
                            break;
                        case 2://1.5625-18.75
                            MinUIVal = 1.5625D;
                            MaxUIVal = 18.75D;
                            break;
                        case 3://3.125-37.5
                            MinUIVal = 3.125D;
                            MaxUIVal = 37.5D;
                            break;
                        case 4://6.25-75
                            MinUIVal = 6.25D;
                            MaxUIVal = 75D;
                            break;
                        case 5://12.5-150
                            MinUIVal = 12.5D;
                            MaxUIVal = 150D;
                            break;
                        case 6://25-300
                            MinUIVal = 25D;
                            MaxUIVal = 300D;
                            break;
                        case 7://50-600
                            MinUIVal = 50D;
                            MaxUIVal = 600D;
                            break;
                        case 13://200-2.4k
                            MinUIVal = 200D;
                            MaxUIVal = 2400D;
                            break;
                        case 14://400-4.8k
                            MinUIVal = 400D;
                            MaxUIVal = 4800D;
                            break;
                        case 15://800-6.5k
                            MinUIVal = 800D;
                            MaxUIVal = 6500D;
                            break;
                        default:// 100-1.2k
                            MinUIVal = 100D;
                            MaxUIVal = 1200D;
                            break;
                    }
                    break;
                default:
                    switch (sampleRate)
                    {
                        case 1://0.1953125–9.375
                            MinUIVal = .1953125;
                            MaxUIVal = 9.375D;
                            break;
                        case 2://0.390625–18.75
                            MinUIVal = .390625D;
                            MaxUIVal = 18.75D;
                            break;
                        case 3://0.78125–37.5
                            MinUIVal = .78125D;
                            MaxUIVal = 37.5D;
                            break;
                        case 4://1.5625–75
                            MinUIVal = 1.5625D;
                            MaxUIVal = 75D;
                            break;
                        case 5://3.125–150
                            MinUIVal = 3.125D;
                            MaxUIVal = 150D;
                            break;
                        case 6://6.25–300
                            MinUIVal = 6.25D;
                            MaxUIVal = 300D;
                            break;
                        case 7://12.5–600
                            MinUIVal = 12.5D;
                            MaxUIVal = 600D;
                            break;
                        case 13://50-2.4k
                            MinUIVal = 50D;
                            MaxUIVal = 2400D;
                            break;
                        case 14://100-4.8k
                            MinUIVal = 100D;
                            MaxUIVal = 4800D;
                            break;
                        case 15://200-6.5k, tenths of a hertz must fit 16 bits
                            MinUIVal = 200D;
                            MaxUIVal = 6500D;
                            break;
                        default://25-1200
                            MinUIVal = 25D;
                            MaxUIVal = 1200D;
                            break;
                    }
                    break;
            }
            // Each bound is clamped into the table's limits and then the two are made ordered.
            // Example: mode 0 with sample rate 5 allows 9.375 to 150, so a request of 5 to 200
            // becomes 9.375 to 150.
            double HMin = FrequencyMin != null ? FrequencyMin : 0;
            if (HMin < MinUIVal)
                HMin = MinUIVal;
            if (HMin > MaxUIVal)
                HMin = MaxUIVal;
            double HMax = FrequencyMax != null ? FrequencyMax : 0;
            if (HMax < MinUIVal)
                HMax = MinUIVal;
            if (HMax > MaxUIVal)
                HMax = MaxUIVal;
            if (HMax < HMin)
                HMax = HMin;
            if (HMin > HMax)
                HMin = HMax;
            // Stored in tenths of a hertz: 9.375 rounds to 94 in the low 16 bits, and 150 becomes
            // 1500 in the high 16 bits.
            HMin *= 10;
            HMax *= 10;
            long upperCalibration3 = sens.Calibration3 & 0xFFFF0000;
            sens.Calibration3 = upperCalibration3 | Math.round(HMin);
            int lowerCalibration3 = ((int)sens.Calibration3 & 0xFFFF);
            sens.Calibration3 = lowerCalibration3 | (long)(Math.round(HMax) << 16);
            profileConfig2 = true;
        }
        // Clamped to 0 to 10 and written to Recovery, which belongs to the second general
        // configuration group.
        if (failedTransmissionsBeforeLinkMode != null)
        {
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = 10;
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : DefaultRecovery;
            generalConfig2 = true;
        }
        // All four flags are assigned rather than OR-ed, so any group not touched in this call has
        // its dirty flag cleared.
        sens.GeneralConfig1Dirty = generalConfig1;
        sens.GeneralConfig2Dirty = generalConfig2;
        sens.ProfileConfig1Dirty = profileConfig1;
        sens.ProfileConfig2Dirty = profileConfig2;
    }

    /**
     * Writes value unscaled into the low 16 bits of Hysteresis. The caller must keep value within
     * 0 to 65535, because nothing here masks it.
     */
    static public void SetVibrationHysteresis(Sensor sens, int value)
    {
        int upperHysteresis = (int)sens.Hysteresis & 0xFFFF0000;
        sens.Hysteresis = upperHysteresis | value;
    }
    static public int GetVibrationHysteresis(Sensor sens)
    {
        int mode = GetVibrationMode(sens);
        int hyst = (int)(sens.Hysteresis & 0x0000FFFFL);
        switch (mode)
        {
            case 1: // Acceleration RMS
            case 2: // Acceleration peak
                if (new Version(sens.FirmwareVersion).compareTo(new Version("10.23.13.9")) >= 0)
                    hyst *= 10;
                break;
            default:
                break;
        }
        return hyst;
    }

    /**
     * The low 16 bits of MinimumThreshold hold the lower temperature threshold and the high 16
     * bits hold the upper one. Neither setter range-checks value.
     */
    static public void SetTempThreshMin(Sensor sens, int value)
    {
        int upperMinimumThreshold = (int)(sens.MinimumThreshold & 0xFFFF0000L);
        sens.MinimumThreshold = upperMinimumThreshold | value;
    }
    static public int GetTempThreshMin(Sensor sens)
    {
        return (int)(sens.MinimumThreshold & 0x0000FFFFL);
    }

    static public void SetTempThreshMax(Sensor sens, int value)
    {
        int lowerMinimumThreshold = (int)(sens.MinimumThreshold & 0x0000FFFFL);
        sens.MinimumThreshold = lowerMinimumThreshold | (value << 16);
    }
    /**
     * The cast to int happens before the shift, so this returns bits 16 to 31 of the word's low 32
     * bits.
     */
    static public int GetTempThreshMax(Sensor sens)
    {
        return (int)sens.MinimumThreshold >> 16;
    }

    /**
     * Unlike SensorEdit, this does no scaling: the value is truncated to an int and written as the
     * raw 16-bit field.
     */
    static public void SetVibrationAwareThreshold(Sensor sens, double value)
    {
        int byteholder = (int)(sens.MaximumThreshold & 0xFFFF0000L);
        sens.MaximumThreshold = byteholder | (int)value;
    }
    /**
     * Decodes the low 16 bits according to the current mode: hundredths for velocity and
     * displacement (250 becomes 2.5), and the raw value or ten times it for the acceleration
     * modes, depending on firmware. Mode 3 and any other mode return 0.
     */
    static public double GetVibrationAwareThreshold(Sensor sens)
    {
        double value = 0;
        int mode = GetVibrationMode(sens);
        int VST = (int)(sens.MaximumThreshold & 0x0000FFFFL);
        switch (mode)
        {
            case 0: // Velocity RMS
            case 4: // Displacement
                value = VST / 100.0;
                break;
            case 1: // Acceleration RMS
            case 2: // Acceleration peak
                if (new Version(sens.FirmwareVersion).compareTo(new Version("10.23.13.9")) >= 0)
                    value = (int)(VST * 10.0);
                else
                    value = (int)VST;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Takes the value in real units and stores hundredths in the top byte: 0.5 becomes 50. Values
     * above 2.55 lose their high bits to the 0xFF000000 mask.
     */
    static public void SetVibrationSensitivityThreshold(Sensor sens, double value)
    {
        value = value * 100;
        int lowerMaximumThreshold = (int)sens.MaximumThreshold & 0x00FFFFFF;
        sens.MaximumThreshold = (lowerMaximumThreshold | ((int)value << 24) & 0xFF000000) & 0xFFFFFFFFL;
    }
    /**
     * Reads the top byte back and divides by 100, so the stored 50 returns 0.5.
     */
    static public double GetVibrationSensitivityThreshold(Sensor sens)
    {
        int vt = (int)((sens.MaximumThreshold & ~0x00FFFFFFL) >> 24);
        return vt / 100.0;
    }

    /**
     * Reads byte 0 of Calibration1, which is the sample-rate index that also picks the
     * frequency-band row in SensorEdit.
     */
    static public int GetSampleRate(Sensor sensor)
    {
        return (int)(sensor.Calibration1 & 0x000000FF);
    }
    /**
     * value is masked to 8 bits, but it is not checked against the 0 to 16 range that SensorEdit
     * enforces.
     */
    static public void SetSampleRate(Sensor sensor, int value)
    {
        int calibration1WithoutSampleRate = (int)(sensor.Calibration1 & 0xFFFFFF00);
        sensor.Calibration1 = calibration1WithoutSampleRate | (int)(value & 0xFF);
    }

    static public int GetWindowFunction(Sensor sensor)
    {
        return (int)((sensor.Calibration1 & 0x0000FF00L) >> 8);
    }
    /**
     * value is shifted into bits 8 to 15 without masking, so it must stay within 0 to 255 or it
     * overwrites the vibration-mode and range bytes.
     */
    static public void SetWindowFunction(Sensor sensor, int value)
    {
        int calibration1WithoutWindowFunction = (int)(sensor.Calibration1 & 0xFFFF00FF);
        sensor.Calibration1 = calibration1WithoutWindowFunction | value << 8;
    }

    /**
     * Bits 16 to 23 of Calibration1. Create, SensorEdit and the threshold getters all branch on
     * this value.
     */
    static public int GetVibrationMode(Sensor sensor)
    {
        return (int)((sensor.Calibration1 & 0x00FF0000L) >> 16);
    }
    static public void SetVibrationMode(Sensor sensor, int value)
    {
        int calibration1WithoutVibrationMode = (int)(sensor.Calibration1 & 0xFF00FFFF);
        sensor.Calibration1 = calibration1WithoutVibrationMode | value << 16;
    }

    static public void SetAccelerometerRange(Sensor sensor, int value)
    {
        int calibration1WithoutRange = (int)(sensor.Calibration1 & 0x00FFFFFF);
        sensor.Calibration1 = calibration1WithoutRange | value << 24;
    }
    /**
     * Masks with the complement of 0x00FFFFFF, keeping only bits 24 and above, then shifts them
     * down to give the accelerometer range.
     */
    static public int GetAccelerometerRange(Sensor sensor)
    {
        return (int)((sensor.Calibration1 & ~0x00FFFFFFL) >> 24);
    }

    /**
     * Writes value truncated to an int into the low 16 bits without the ×60 scaling SensorEdit
     * applies, so the caller passes the already-encoded count.
     */
    static public void SetMeasurementInterval(Sensor sens, double value)
    {
        int upperCalibration2 = (int)(sens.Calibration2) & 0xFFFF0000;
        sens.Calibration2 = upperCalibration2 | (int)value;
    }
    static public int GetMeasurementInterval(Sensor sens)
    {
        return (int)(sens.Calibration2 & 0x0000FFFFL);
    }

    /**
     * Both frequency setters take hertz and store tenths: 150.0 becomes 1500. Min goes in the low
     * half of Calibration3 and max in the high half.
     */
    static public void SetMinFrequency(Sensor sens, double value)
    {
        value = value * 10; //stored in tenths of a hertz
        int upperCalibration3 = (int)(sens.Calibration3) & 0xFFFF0000;
        sens.Calibration3 = upperCalibration3 | (int)value;
    }
    static public double GetMinFrequency(Sensor sens)
    {
        double min = (double)(sens.Calibration3 & 0x0000FFFFL) / 10.0;
        return min;
    }

    static public void SetMaxFrequency(Sensor sens, double value)
    {
        value = value * 10; //stored in tenths of a hertz
        int lowerCalibration3 = (int)(sens.Calibration3) & 0x0000FFFF;
        sens.Calibration3 = lowerCalibration3 | (int)value << 16;
    }
    /**
     * Takes the high 16 bits and divides by ten, so a stored 1500 returns 150.0.
     */
    static public double GetMaxFrequency(Sensor sens)
    {
        double max = (double)((sens.Calibration3 & 0xFFFF0000L) >> 16) / 10.0;
        return max;
    }
    /**
     * Calibration4 holds two 16-bit fields. The setters write value unscaled, while the getters
     * return ten times the stored value, so storing 12 reads back as 120.
     */
    static public void SetHarmonicPeakAware(Sensor sens, int value)
    {
        int upperCalibration4 = (int)(sens.Calibration4) & 0xFFFF0000;
        sens.Calibration4 = upperCalibration4 | value;
    }
    static public int GetHarmonicPeakAware(Sensor sens)
    {
        int HPA = (int)(sens.Calibration4 & 0x0000FFFFL);
        return HPA * 10;
    }
    static public void SetHarmonicRMSAware(Sensor sens, int value)
    {
        int lowerCalibration4 = (int)(sens.Calibration4) & 0x0000FFFF;
        sens.Calibration4 = lowerCalibration4 | value << 16;
    }
    /**
     * Shifts the whole stored word right by 16 and multiplies by 10, so the result depends only on
     * the high half.
     */
    static public int GetHarmonicRMSAware(Sensor sens)
    {
        int HRA = (int)((sens.Calibration4) >> 16);
        return HRA * 10;
    }
}
