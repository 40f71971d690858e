/*
 * Models a sensor application whose only reading is presence: Create returns an instance with
 * Present set to true whatever the message bytes are, and getData reports that single value.
 * GetDefaults and the static Default fields override a few base defaults (retry, recovery,
 * calibration 1 to 3, hysteresis). The static update helpers and SensorEdit clamp user input into
 * fixed ranges, write it onto a Sensor, and set the dirty flag of each configuration group they
 * touched so the change is marked to be sent.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ShortRangeAssetBase extends _ApplicationBase {

    public static long BelroniaApplicationID = 85;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    /**
     * Only Create assigns this field, so any instance built through Create reports true.
     */
    boolean Present;
    public List<Datum> Data;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    @Override
    public List<Datum> getData() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries; it holds
        // exactly one Datum.
        return Arrays.asList(
                new Datum("Present", Present)
        );
    }

    /**
     * Neither GenerationId nor rawData is read, so every decoded message yields an instance with
     * Present true.
     */
    public static ShortRangeAssetBase Create(int GenerationId, byte[] rawData) throws Exception {

        ShortRangeAssetBase obj = new ShortRangeAssetBase();
        obj.Present = true;
        return obj;
    }

    public static Map<String, Object> GetDefaults(Version FWVersion, eFirmwareGeneration GenerationType) {
        // Each put below replaces the base entry with the same key, so the map keeps the base
        // defaults except for these five keys.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(FWVersion, GenerationType);
        dic.put("DefaultRetryCount", 0);
        dic.put("DefaultRecovery", 0);
        // The (long) casts store Long objects for the calibration keys, while retry and recovery
        // are stored as Integer.
        dic.put("DefaultCalibration1", (long) 0);
        dic.put("DefaultCalibration2", (long) 3);
        dic.put("DefaultCalibration3", (long) 0);
        return dic;
    }

    /**
     * These fields copy the base values except retry, recovery, hysteresis and calibration 1 to 3;
     * the retry, recovery and calibration values agree with the map built in GetDefaults.
     */
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = 0;
    public static int DefaultRecovery = 0;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    /**
     * The map from GetDefaults has no hysteresis entry, so this value exists only as a static
     * field.
     */
    public static long DefaultHysteresis = 4294967295L;
    public static long DefaultMinimumThreshold = _ApplicationBase.DefaultMinimumThreshold;
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
    public static long DefaultCalibration1 = 0;
    public static long DefaultCalibration2 = 3;
    public static long DefaultCalibration3 = 0;
    public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    /**
     * The active-state interval is read back from the report interval, so both end up equal; a
     * false sendSensorUpdate clears the GeneralConfig1 flag rather than leaving it as it was.
     */
    public static void UpdateSensorHeartBeat(final Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
        sens.setReportInterval(heartBeat);
        sens.setActiveStateInterval(sens.getReportInterval());
        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(final Sensor sens, double heartBeat, int standardMessageUplinkInterval, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(sens.ReportInterval);
        // The uplink interval is clamped to 0..250, for example 300 becomes 250 and -5 becomes 0.
        if (standardMessageUplinkInterval < 0) {
            standardMessageUplinkInterval = 0;
        } else if (standardMessageUplinkInterval > 250) {
            standardMessageUplinkInterval = 250;
        }
        sens.TransmitIntervalLink = standardMessageUplinkInterval;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig2(final Sensor sens, int recovery, Boolean sendSensorUpdate) {
        // Recovery is clamped to 0..10, for example 15 is stored as 10.
        if (recovery < 0) {
            recovery = 0;
        }

        if (recovery > 10) {
            recovery = 10;
        }

        sens.Recovery = recovery;
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int powerLevel, Boolean doubleTransmission, Boolean sendSensorUpdate) {
        // The power level is clamped to 0..3 and stored as Calibration2, and the
        // double-transmission choice is stored as Calibration3 with 1 for true and 0 otherwise.
        if (powerLevel > 3) {
            powerLevel = 3;
        }

        if (powerLevel < 0) {
            powerLevel = 0;
        }

        sens.setCalibration2((long) powerLevel);

        if (doubleTransmission == true){
            sens.setCalibration3((long) 1);
        } else {
            sens.setCalibration3((long) 0);
        }

        sens.setProfileConfig2Dirty(sendSensorUpdate);

    }

    /**
     * A null argument leaves its setting unchanged, but all three dirty flags are written at the
     * end, so a group whose arguments were all null has its flag set to false.
     */
    public static void SensorEdit(final Sensor sens, final Double seconds, final Integer powerSaveEnable, final Boolean ShortRangeAssetDoubleTransmit, final Integer cycleBeforeFailOver) {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean dirtyFlag1 = false;
        Boolean dirtyFlag2 = false;
        Boolean dirtyFlag3 = false;

        if (seconds != null) {
            Double delay = seconds;
            // The delay is clamped to 0.017..720 seconds, for example 0.005 becomes 0.017 and 1000
            // becomes 720, and is written to both the active-state and report intervals.
            if (delay < 0.017) {
                delay = 0.017;
            }
            if (delay > (60.0 * 12.0)) {
                delay = 60.0 * 12.0;
            }
            sens.setActiveStateInterval(delay != null ? delay : (Double) _ApplicationBase.DefaultReportInterval);
            sens.ReportInterval = delay != null ? delay : (Double) _ApplicationBase.DefaultReportInterval;
            dirtyFlag1 = true;
        }

        if (powerSaveEnable != null) {
            // Power is clamped to 0..3, and each value maps to the same Calibration2 value, so 5
            // is stored as 3.
            int power = powerSaveEnable.intValue();
            if (power < 0) {
                power = 0;
            }
            if (power > 3) {
                power = 3;
            }
            final int lPower = power;

            if (lPower == 0) {
                sens.setCalibration2((long) 0);
                dirtyFlag3 = true;
            } else if (lPower == 1) {
                sens.setCalibration2((long) 1);
                dirtyFlag3 = true;
            } else if (lPower == 2) {
                sens.setCalibration2((long) 2);
                dirtyFlag3 = true;
            } else if (lPower == 3) {
                sens.setCalibration2((long) 3);
                dirtyFlag3 = true;
            }

        }

        // Calibration3 shares dirtyFlag3 with the power level because both belong to the
        // ProfileConfig2 group.
        if (ShortRangeAssetDoubleTransmit != null){
            Long lValue = null;

            if (ShortRangeAssetDoubleTransmit != null && ShortRangeAssetDoubleTransmit == true) {
                lValue = (long) 1;
            } else {
                lValue = (long) 0;
            }

            sens.setCalibration3((long) lValue.longValue());
            dirtyFlag3 = true;
        }

        if (cycleBeforeFailOver != null) {
            // The failover cycle count is clamped to 0..10 and stored as Recovery under the
            // GeneralConfig2 group.
            int cycle = cycleBeforeFailOver.intValue();
            if (cycle < 0) {
                cycle = 0;
            }
            if (cycle > 10) {
                cycle = 10;
            }
            final int lCycle = cycle;
            sens.Recovery = lCycle;
            dirtyFlag2 = true;
        }

        // The flags are set from the local values even when false, overwriting any flag left from
        // earlier edits.
        sens.setGeneralConfig1Dirty(dirtyFlag1);
        sens.setGeneralConfig2Dirty(dirtyFlag2);
        sens.setProfileConfig2Dirty(dirtyFlag3);
    }

}
