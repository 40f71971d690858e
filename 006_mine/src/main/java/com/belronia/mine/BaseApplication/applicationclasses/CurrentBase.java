/*
 * Decodes an 8-byte current reading into four values and provides static helpers that check and
 * write configuration on a Sensor. Create fills the readings, and getData returns them as labelled
 * Datum entries. The Update* and SensorEdit methods clamp their inputs, store them on the Sensor
 * and set its dirty flags, which mark the configuration groups to be sent. Hysteresis,
 * Calibration2 and Calibration3 each hold two 16-bit halves, read and written only through the
 * Get/Set Upper and Lower helpers at the end. CalibrateFrame builds the raw byte frames for a
 * calibration command, and GetDefaults supplies the threshold bounds that SensorEdit clamps
 * against.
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
import java.util.concurrent.CopyOnWriteArrayList;

public class CurrentBase extends _ApplicationBase {

    long BelroniaApplicationID = 89;

    /**
     * Static, so one profile type is shared by every instance, and getProfileType returns it.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * Set only by Create: each is a raw unsigned 16-bit count divided by 100, so it has two
     * decimal places.
     */
    public double AmpHours;
    public double AvgCurrent;
    public double MaxCurrent;
    public double MinCurrent;

    /**
     * setData stores into this field, but getData builds its list from the four reading fields and
     * does not read it.
     */
    public List<Datum> Data;


    @Override
    public List<Datum> getData() {
        // Arrays.asList returns a fixed-size list, so callers that add or remove entries get
        // UnsupportedOperationException. A new list is built on each call.
        List<Datum> data = Arrays.asList(
                new Datum("Amp Hours", AmpHours),
                new Datum("Average Current", AvgCurrent),
                new Datum("Maximum Current", MaxCurrent),
                new Datum("Minimum Current", MinCurrent)
        );
        return data;
    }


    public void setData(List<Datum> data) {
        Data = data;
    }

    /**
     * data must hold at least 8 bytes, with the four readings at offsets 0, 2, 4 and 6 in the
     * order listed.
     */
    public static CurrentBase Create(int stateFlags, byte[] data) throws Exception {

        CurrentBase obj = new CurrentBase();

        // Example: a raw value of 1234 gives 12.34, and the largest raw value, 65535, gives
        // 655.35.
        obj.AmpHours = ((double) BitConverter.ToUInt16(data, 0) / 100.0);
        obj.AvgCurrent = ((double) BitConverter.ToUInt16(data, 2) / 100.0);
        obj.MaxCurrent = ((double) BitConverter.ToUInt16(data, 4) / 100.0);
        obj.MinCurrent = ((double) BitConverter.ToUInt16(data, 6) / 100.0);

        return obj;
    }

    //Defaults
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
    /**
     * These seven values are repeated as literals in GetDefaults, so a change here must be made
     * there as well.
     */
    public static long DefaultHysteresis = 0;
    public static long DefaultMinimumThreshold = 0;
    public static long DefaultMaximumThreshold = 20000;
    public static long DefaultCalibration1 = 121438220;
    public static long DefaultCalibration2 = 131072040;
    public static long DefaultCalibration3 = 5000;
    public static long DefaultCalibration4 = 0;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    /**
     * Returns two frames: a 't' frame carrying the node ID and CalVal, then a 'p' frame. A CalVal
     * of 3 adds offset and scale, making the first frame 10 bytes instead of 6.
     */
    public static List<byte[]> CalibrateFrame(long NodeID, int CalVal, int offset, int scale) {
        List<byte[]> command = new CopyOnWriteArrayList<byte[]>();

        if (CalVal != 3) {
            byte[] commandBytes = new byte[6];
            commandBytes[0] = 't';
            byte[] nodeIDBytes = BitConverter.getBytes(NodeID);
            // Only the first four bytes of NodeID's encoding are copied, into bytes 1 to 4.
            System.arraycopy(nodeIDBytes, 0, commandBytes, 1, 4);
            // The cast keeps only the low 8 bits of CalVal.
            commandBytes[5] = (byte) CalVal;
            command.add(commandBytes);
        } else {
            byte[] commandBytes = new byte[10];
            commandBytes[0] = 't';
            byte[] nodeIDBytes = BitConverter.getBytes(NodeID);
            System.arraycopy(nodeIDBytes, 0, commandBytes, 1, 4);
            commandBytes[5] = (byte) CalVal;
            byte[] CalVal3OffsetBytes = BitConverter.getBytes(offset);
            // Bytes 6–7 get the first two bytes of offset's encoding, and bytes 8–9 get the first
            // two of scale's.
            System.arraycopy(CalVal3OffsetBytes, 0, commandBytes, 6, 2);
            byte[] CalVal3ScaleBytes = BitConverter.getBytes(scale);
            System.arraycopy(CalVal3ScaleBytes, 0, commandBytes, 8, 2);
            command.add(commandBytes);
        }

        // Appended on both branches, so the list always ends with this frame after the calibration
        // frame.
        byte[] commandBytes = new byte[6];
        commandBytes[0] = 'p';
        byte[] nodeIDBytes = BitConverter.getBytes(NodeID);
        System.arraycopy(nodeIDBytes, 0, commandBytes, 1, 4);
        commandBytes[5] = (byte) 29;
        command.add(commandBytes);

        return command;
    }


    public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generation) {
        // The base map is filled first, so the puts below replace any entry with the same key.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generation);

        // Stored as Long, and SensorEdit reads them back with toString and Long.parseLong.
        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 20000L);
        dic.put("DefaultCalibration1", 121438220L);
        dic.put("DefaultCalibration2", 131072040L);
        dic.put("DefaultCalibration3", 5000L);
        dic.put("DefaultCalibration4", 0L);

        return dic;
    }

    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartBeat;

        // Keeps the active-state interval no longer than the report interval. Example: a heartbeat
        // of 5 with an active interval of 10 lowers it to 5.
        if (sens.ReportInterval < sens.getActiveStateInterval()) {
            sens.setActiveStateInterval(sens.ReportInterval);
        }

        // Assigned, not OR-ed, so passing false clears a pending general-config update.
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }


    /// <summary>
    /// Depricated
    /// </summary>
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateHeartBeat, int txLink, Boolean sendSensorUpdate) {

        // The active interval is set first and then lowered to the heartbeat if it is longer.
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(activeStateHeartBeat);

        if (sens.ReportInterval < sens.getActiveStateInterval()) {
            sens.setActiveStateInterval(sens.ReportInterval);
        }

        // Link interval is clamped to 0–250. Example: 300 becomes 250.
        if (txLink < 0) {
            txLink = 0;
        } else if (txLink > 250) {
            txLink = 250;
        }

        sens.TransmitIntervalLink = txLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    /// <summary>
    /// Depricated
    /// </summary>
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
        // Recovery is clamped to 0–10.
        if (recovery < 0) {
            recovery = 0;
        }
        if (recovery > 10) {
            recovery = 10;
        }

        sens.Recovery = recovery;
        sens.GeneralConfig2Dirty = sendSensorUpdate;

    }

    /// <summary>
    /// Depricated
    /// </summary>
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerMessage, boolean reportOnChange, int hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate) {

        // Passed through with no range check.
        sens.setMeasurementsPerTransmission(measurementsPerMessage);

        // Hysteresis is a whole number scaled by 100 into the lower half. Example: 3 becomes 300,
        // and anything above 5 becomes 500.
        if (hysteresis < 0) {
            SetHystLower(sens, 0);
        } else if (hysteresis > 5) {
            SetHystLower(sens, 500);
        } else {
            SetHystLower(sens, hysteresis * 100);
        }

        // The cast applies before the multiply, so the fraction is dropped. Example: 12.5 becomes
        // 12, then 1200. The minimum is capped at 120 (12000) and the maximum at 225 (22500).
        if (minimumThreshold < 0) {
            sens.setMinimumThreshold(0);
        } else if (minimumThreshold > 120) {
            sens.setMinimumThreshold(12000);
        } else {
            sens.setMinimumThreshold((long) minimumThreshold * 100);
        }

        if (maximumThreshold < 0) {
            sens.setMaximumThreshold(0);
        } else if (maximumThreshold > 225) {
            sens.setMaximumThreshold(22500);
        } else {
            sens.setMaximumThreshold((long) maximumThreshold * 100);
        }

        // Example: a minimum of 5000 and a maximum of 3000 give a maximum of 22500.
        if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) {
            sens.setMaximumThreshold(Math.min(sens.getMinimumThreshold() * 10, 22500));
        }

        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }


    /// <summary>
    /// Depricated
    /// </summary>
    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int ctSize, double averagingInterval, double currentShiftAware, Boolean sendSensorUpdate) {
        // Sensor size goes in the upper half of Calibration3 and the averaging interval in
        // milliseconds in the lower half. Example: 2.5 becomes 2500.
        SetCalVal3Upper(sens, (int) ctSize);
        SetCalVal3Lower(sens, (int) (averagingInterval * 1000));
        // Example: 1.5 is stored as 150.
        sens.setCalibration4((long) (currentShiftAware * 100));
        sens.setProfileConfig2Dirty(sendSensorUpdate);
    }


    /**
     * A zero calibration writes the value times 100 into the lower half of Calibration2 and marks
     * the upper half of Hysteresis with 3. Otherwise the value goes into the upper half of
     * Calibration2 and the marker is 4.
     */
    public static void UpdateSensorCalibration(Sensor sens, Boolean isZeroCal, double actualValue, Boolean sendSensorUpdate) throws Exception {

        if (isZeroCal) {
            SetCalVal2Lower(sens, (int) (actualValue * 100));
            SetHystUpper(sens, 3);
        } else {
            SetCalVal2Upper(sens, (int) (actualValue * 100));
            SetHystUpper(sens, 4);
        }

        // Both profile flags are cleared so the calibration is sent as a control command, not as
        // profile configuration.
        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);
        sens.setPendingActionControlCommand(sendSensorUpdate);
    }


    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat,
                                  Double minimumThreshold, Double maximumThreshold, Double Hysteresis,
                                  Integer ctSize, Integer averagingInterval, Integer currentShiftAware,
                                  Integer failedTransmissionsBeforeLinkMode) {

        // Provides the threshold bounds, currently 0 and 20000, used below.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        // Each group is marked only when one of its parameters is non-null. A null parameter
        // leaves that setting unchanged.
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        if (heartBeat != null) {
            // Intervals are clamped to 0.017–720.
            if (heartBeat < .017) {
                heartBeat = .017;
            }
            if (heartBeat > 720) {
                heartBeat = 720d;
            }

            // When both intervals are passed, the active interval is capped by the new heartbeat.
            // When only the heartbeat is passed, the sensor's current active interval is lowered
            // if it is longer.
            if (awareStateHeartBeat != null) {
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            } else {
                if (heartBeat < sens.getActiveStateInterval()) {
                    sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
                }
            }

            sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;

            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < .017) {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 720) {
                awareStateHeartBeat = 720d;
            }

            // Capped by the heartbeat passed in, or else by the sensor's current report interval.
            if (heartBeat != null) {
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            } else {
                if (sens.ReportInterval < awareStateHeartBeat) {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }
            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);

            generalConfig1 = true;
        }

        // Example: 250.0 gives 25000, which is clamped to 20000. A negative value is raised to 0.
        if (minimumThreshold != null) {
            long min = (long) ((double) minimumThreshold * 100);
            if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
                min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
                min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }
            sens.setMinimumThreshold(min);
            profileConfig1 = true;
        }

        if (maximumThreshold != null) {
            // Runs after the minimum is set. Example: min 150 gives 15000 and max 100 gives 10000,
            // which is below the minimum, so the maximum becomes min(150000, 20000) = 20000.
            long max = (long) ((double) maximumThreshold * 100);
            if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
                max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
                max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }
            sens.setMaximumThreshold(max);
            // If the maximum ends up below the minimum, it is raised to ten times the minimum,
            // capped at the default maximum.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) {
                sens.setMaximumThreshold(Math.min(sens.getMinimumThreshold() * 10, Long.parseLong(dic.get("DefaultMaximumThreshold").toString())));
            }
            profileConfig1 = true;
        }

        if (Hysteresis != null) {
            if (Hysteresis < 0) {
                Hysteresis = 0d;
            }
            if (Hysteresis > 5) {
                Hysteresis = 5d;
            }

            // The cast truncates. Example: 2.345 gives 234, and the clamped maximum 5 gives 500.
            int hyst = (int) ((double) Hysteresis * 100);

            SetHystLower(sens, hyst);
            profileConfig1 = true;
        }

        if (ctSize != null) {
            SetCalVal3Upper(sens, ctSize);

            profileConfig2 = true;
        }

        if (averagingInterval != null) {
            // Example: 3 gives 3000.
            SetCalVal3Lower(sens, averagingInterval * 1000);

            profileConfig2 = true;
        }

        if (currentShiftAware != null) {
            sens.setCalibration4(currentShiftAware * 100);

            profileConfig2 = true;
        }

        // Clamped to 0–10 and stored as Recovery.
        if (failedTransmissionsBeforeLinkMode != null) {
            if (failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;

            generalConfig2 = true;
        }

        // All four flags are overwritten, so groups not touched in this call are set to false.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

    /**
     * Keeps the lower 16 bits and puts value in bits 16 and up. Example: Hysteresis 300 with value
     * 3 gives 196608 | 300 = 196908.
     */
    public static void SetHystUpper(Sensor sensor, int value)
    {
        long lower = (int) sensor.getHysteresis() & 0x0000FFFF;
        sensor.setHysteresis((lower | ((long) value << 16)));
    }

    /**
     * Returns everything above bit 15. With the example above, that is 3.
     */
    public static int GetHystUpper(Sensor sensor)
    {
        return (int) (sensor.getHysteresis() >> 16);
    }

    /**
     * value is not masked, so it must lie in 0–65535 or it spills into the upper half.
     */
    public static void SetHystLower(Sensor sensor, int value)
    {
        long upper = ((int) sensor.getHysteresis() & 0xFFFF0000);
        sensor.setHysteresis(upper | value);
    }

    /**
     * Example: 196908 gives 300.
     */
    public static int GetHystLower(Sensor sensor)
    {
        return (int) (sensor.getHysteresis() & 0x0000FFFFL);
    }

    /**
     * Example: the default 131072040 splits into upper 2000 and lower 40. Setting the upper half
     * to 2100 gives 2100 << 16 | 40.
     */
    public static void SetCalVal2Upper(Sensor sensor, int value)
    {
        long lower = (int) sensor.getCalibration2() & 0x0000FFFF;
        sensor.setCalibration2(lower | ((long) value << 16));
    }

    public static int GetCalVal2Upper(Sensor sensor)
    {
        return (int) (sensor.getCalibration2() >> 16);
    }

    /**
     * Example: with the default 131072040, setting the lower half to 150 gives 131072150. value
     * must fit 16 bits.
     */
    public static void SetCalVal2Lower(Sensor sensor, int value)
    {
        long upper = ((int) sensor.getCalibration2() & (long)0xFFFF0000);
        sensor.setCalibration2(upper | value);
    }

    public static int GetCalVal2Lower(Sensor sensor)
    {
        return (int) (sensor.getCalibration2() & (long)0x0000FFFF);
    }

    /**
     * Example: the default 5000 has upper 0 and lower 5000. Setting the upper half to 100 gives
     * 6553600 | 5000 = 6558600.
     */
    public static void SetCalVal3Upper(Sensor sensor, int value)
    {
        long lower = (int) sensor.getCalibration3() & 0x0000FFFF;
        sensor.setCalibration3(lower | ((long) value << 16));
    }

    public static int GetCalVal3Upper(Sensor sensor)
    {
        return (int) (sensor.getCalibration3() >> 16);
    }

    /**
     * value must fit 16 bits. Example: 2500 on a value with upper half 100 gives 6555700.
     */
    public static void SetCalVal3Lower(Sensor sensor, int value)
    {
        long upper = ((int) sensor.getCalibration3() & (long)0xFFFF0000);
        sensor.setCalibration3(upper | value);
    }

    /**
     * Example: 6558600 gives 5000.
     */
    public static int GetCalVal3Lower(Sensor sensor)
    {
        return (int) (sensor.getCalibration3() & (long)0x0000FFFF);
    }

}
