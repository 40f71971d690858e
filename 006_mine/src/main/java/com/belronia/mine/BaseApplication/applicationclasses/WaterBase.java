/*
 * Decodes water presence from a payload and supplies defaults, plus the methods that write edited
 * settings onto a Sensor. The Update methods and SensorEdit clamp each input into its allowed
 * range, keep the active-state interval no greater than the report interval, and then set the
 * dirty flag of the matching config group. SensorEdit is the combined editor: it skips each
 * nullable argument that is null and writes all three dirty flags at the end, based on which
 * groups it actually changed.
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

public class WaterBase extends _ApplicationBase {

    public static long BelroniaApplicationID = 4L;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * A boxed Boolean, so it stays null until Create assigns it, and getData then reports null.
     */
    public Boolean Present;
    public List<Datum> Data;

    @Override
    public List<Datum> getData() {
        return Arrays.asList(new Datum("Present", Present));
    }

    public void setData(List<Datum> data) {
        this.Data = data;
    }

    public static WaterBase Create(int state, byte[] rawData) throws Exception {
        var obj = new WaterBase();
        // Only the first byte is decoded; an empty rawData throws ArrayIndexOutOfBoundsException.
        obj.Present = BitConverter.toBool(rawData[0]);

        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        var dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", 50);
        dic.put("DefaultEventDetectionCount", 30);
        dic.put("DefaultRearmTime", 1);
        dic.put("DefaultBiStable", 1);
        // Overrides the count put above, giving 9 on Alta instead of 30.
        if (platform == eFirmwareGeneration.Alta) {
            dic.put("DefaultEventDetectionCount", 9);
        }
        return dic;
    }

    /**
     * Each value is read from the matching _ApplicationBase static once, when this class
     * initializes, so a later change to a primitive there does not show here.
     */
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
    public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
    public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
    public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
    public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
    public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;


    /**
     * These match what GetDefaults puts for non-Alta platforms; on Alta, GetDefaults returns 9 for
     * the event count, not this 30.
     */
    public static int DefaultEventDetectionType = 0;
    public static int DefaultEventDetectionPeriod = 50;
    public static int DefaultEventDetectionCount = 30;
    public static int DefaultRearmTime = 1;
    public static int DefaultBiStable = 1;

    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartbeat;
        // Lowers the active-state interval when it would exceed the new heartbeat; for example,
        // heartbeat 5 with active interval 10 sets the active interval to 5.
        if (sens.ReportInterval < sens.getActiveStateInterval()) {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        // The flag is assigned directly, so passing false clears any pending GeneralConfig1
        // update.
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(activeStateInterval);
        if (sens.ReportInterval < sens.getActiveStateInterval()) {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        // Clamps the link interval to 0..250; for example, 300 is stored as 250 and -4 as 0.
        if (transmitIntervalLink < 0) {
            transmitIntervalLink = 0;
        } else if (transmitIntervalLink > 250) {
            transmitIntervalLink = 250;
        }
        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
        // Clamps recovery to 0..10 before storing it.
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
    public static void UpdateSensorProfileConfig1(Sensor sens, int eventDectionType, int rearmTime, Boolean sendSensorUpdate) {
        // Clamps the event detection type to 0..2 and the rearm time to 1..600; for example, type
        // 5 becomes 2 and rearm 0 becomes 1.
        if (eventDectionType < 0) {
            eventDectionType = 0;
        }
        if (eventDectionType > 2) {
            eventDectionType = 2;
        }
        sens.setEventDetectionType(eventDectionType);
        if (rearmTime < 1) {
            rearmTime = 1;
        }
        if (rearmTime > 600) {
            rearmTime = 600;
        }
        sens.setRearmTime(rearmTime);
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer enterAwareStateWhenWaterIs, Integer timeToReArm, Integer failedTransmissionsBeforeLinkMode) {
        // The defaults map is read only as the rearm-time fallback further down.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;

        if (heartBeat != null) {
            // Clamps heartBeat to .017..720.0; for example, 1000 becomes 720.0.
            if (heartBeat < .017) {
                heartBeat = .017;
            }//if it is lower than one second stop it!
            if (heartBeat > 720.0) {
                heartBeat = 720.0;
            }
            // When both intervals are supplied, awareStateHeartBeat is capped here and capped
            // again after its own clamp below; for example, heartBeat 10 with aware 30 ends with
            // an active interval of 10.
            if (awareStateHeartBeat != null) {
                if ((double) heartBeat < (double) awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            } else if (((double) heartBeat) < sens.getActiveStateInterval()) {
                sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
            }//Set the active state interval to match the lower timeout b/c it is impossible for it to be greater than the heartbeat.
            sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
            generalConfig1 = true;
        }
        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < .017) {
                awareStateHeartBeat = .017;
            }
            if (awareStateHeartBeat > 720.0) {
                awareStateHeartBeat = 720.0;
            }
            if (heartBeat != null) {
                if ((double) heartBeat < (double) awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            } else if (sens.ReportInterval < awareStateHeartBeat) {
                awareStateHeartBeat = sens.ReportInterval;
            }
            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
            generalConfig1 = true;
        }
        if (enterAwareStateWhenWaterIs != null) {
            // Only 0, 1 and 2 are accepted; any other value leaves the type unchanged and does not
            // mark ProfileConfig1 dirty.
            if ((int) enterAwareStateWhenWaterIs == 0) {
                sens.setEventDetectionType(0);
                profileConfig1 = true;
            } else if ((int)enterAwareStateWhenWaterIs == 1) {
                sens.setEventDetectionType(1);
                profileConfig1 = true;
            } else if ((int)enterAwareStateWhenWaterIs == 2) {
                sens.setEventDetectionType(2);
                profileConfig1 = true;
            }
        }
        if (timeToReArm != null) {
            // Clamps timeToReArm to 1..600; for example, 900 becomes 600.
            if ((int) timeToReArm < 1) {
                timeToReArm = 1;
            }
            if ((int) timeToReArm > 600) {
                timeToReArm = 600;
            }
            sens.setRearmTime(timeToReArm != null ? timeToReArm : Integer.parseInt(dic.get("DefaultRearmTime").toString()));
            profileConfig1 = true;
        }
        if (failedTransmissionsBeforeLinkMode != null) {
            // Clamps the failed-transmission count to 0..10 before storing it as Recovery.
            if ((int) failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if ((int) failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
            generalConfig2 = true;
        }
        // Every flag is written, so a call that changes only heartBeat passes false for
        // GeneralConfig2 and ProfileConfig1.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
    }
}
