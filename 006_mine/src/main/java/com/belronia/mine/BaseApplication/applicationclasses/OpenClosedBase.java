/*
 * Models a two-state trigger reading whose only value, Magnet, is decoded from the first byte of a
 * raw payload, and holds the static defaults and sensor-configuration helpers for that
 * application. Create turns a payload into an instance, and getData exposes the decoded value as a
 * Datum list. GetDefaults layers this application's event-detection settings over the base map,
 * and SensorEdit reads that map when it edits a Sensor. The Update helpers and SensorEdit write
 * clamped values straight onto the shared Sensor object, then set its dirty flags to mark which
 * configuration groups changed.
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

public class OpenClosedBase extends _ApplicationBase
{
    /**
     * Static and public, so any assignment changes the profile type that getProfileType returns to
     * every caller.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;

    public Boolean Magnet;
    public List<Datum> Data;

    public OpenClosedBase() {

    }

    public Boolean getMagnet() {
        return Magnet;
    }

    public void setMagnet(Boolean magnet) {
        Magnet = magnet;
    }

    @Override
    public List<Datum> getData() {
        // Built fresh from Magnet on each call. Arrays.asList returns a fixed-size list, so
        // callers cannot add or remove entries.
        return Arrays.asList(new Datum("Magnet", Magnet));
    }

    public void setData(List<Datum> data) {
        Data = data;
    }

    /**
     * The state argument is not read. Only rawData[0] is decoded, so a null array throws
     * NullPointerException and an empty one throws ArrayIndexOutOfBoundsException.
     */
    public static OpenClosedBase Create(int state, byte[] rawData) throws Exception {
        OpenClosedBase obj = new OpenClosedBase();

        obj.Magnet = BitConverter.ToBoolean(rawData[0]);

        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {

        // Starts from the base defaults and overwrites only the event-detection keys below, so
        // every other base key passes through unchanged.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultEventDetectionType", (int)1);
        dic.put("DefaultEventDetectionPeriod", (int)50);
        dic.put("DefaultEventDetectionCount", (int)12);
        dic.put("DefaultRearmTime", (int)1);
        dic.put("DefaultBiStable", (int)1);

        // Alta firmware overrides the count put above, so the map holds 9 for Alta and 12 for
        // every other generation.
        if (platform ==  eFirmwareGeneration.Alta) {
            dic.put("DefaultEventDetectionCount", 9);
        }

        return dic;

    }

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * These static fields hide the same-named _ApplicationBase fields. They copy the base values
     * once, at class initialization, so a later change to a base value is not seen here.
     */
    public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;

    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount= _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery  = _ApplicationBase.DefaultRecovery;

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

    public static long BelroniaApplicationID = 9;

    /**
     * These mirror the values GetDefaults puts in its map. The map, not these fields, carries the
     * Alta count of 9.
     */
    public static int DefaultEventDetectionType = 1;
    public static int DefaultEventDetectionPeriod = 50;
    public static int DefaultEventDetectionCount = 12;
    public static int DefaultRearmTime = 1;
    public static int DefaultBiStable = 1;

    /**
     * Keeps the active-state interval no larger than the report interval: with a heartbeat of 5
     * and an active interval of 10, both end at 5. The dirty flag is set to sendSensorUpdate, so
     * passing false clears a flag that was already set.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartbeat;

        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }

        sens.GeneralConfig1Dirty = sendSensorUpdate;

    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval,
                                                  int transmitIntervalLink, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;

        sens.setActiveStateInterval(activeStateInterval);
        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }

        // Clamps into 0..250, so 300 is stored as 250 and -4 as 0.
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

        // Clamped into 0..10 before it is stored.
        if (recovery < 0) {
            recovery = 0;
        } else if (recovery > 10) {
            recovery = 10;
        }

        sens.Recovery = recovery;

        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int eventDectionType, int rearmTime, Boolean sendSensorUpdate) {
        // The detection type is stored without a range check. Only rearmTime is clamped, into
        // 1..600.
        sens.setEventDetectionType(eventDectionType);

        if (rearmTime < 1) {
            rearmTime = 1;
        } else if (rearmTime > 600) {
            rearmTime = 600;
        }
        sens.setRearmTime(rearmTime);

        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer enterAwareStateWhenLoopIs,
                                  Integer timeToReArm, Integer failedTransmissionsBeforeLinkMode) {

        // Defaults for this sensor's firmware version and generation. The DefaultRearmTime entry
        // is read from this map below.
        Map<String, Object> dic = OpenClosedBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);


        // Each flag records whether its configuration group was touched. All three are written to
        // the sensor at the end, so a group left untouched has its dirty flag set to false.
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        if (heartBeat != null) {
            // Clamps heartBeat into 0.017..720 (12 * 60), so 1000 becomes 720.
            if (heartBeat < 0.017) {
                heartBeat = 0.017;
            }

            if (heartBeat > 12 * 60) {
                heartBeat = (double) 12 * 60;
            }

            // When an aware-state value is also given, it is lowered to the heartbeat here and
            // applied in the next block. Otherwise the sensor's current active interval is lowered
            // directly if it exceeds the new heartbeat.
            if (awareStateHeartBeat != null){
                if (heartBeat < awareStateHeartBeat){
                    awareStateHeartBeat = heartBeat;
                }
            } else if (heartBeat < sens.getActiveStateInterval()){
                sens.setActiveStateInterval(heartBeat != null ? heartBeat : OpenClosedBase.DefaultReportInterval);
            }

            sens.ReportInterval = heartBeat != null ? heartBeat.doubleValue() : OpenClosedBase.DefaultReportInterval;

            generalConfig1 = true;
        }

        // Clamped to the same range, then kept no larger than the new heartbeat or, when none was
        // given, the sensor's current report interval. For example, heartBeat 5 and
        // awareStateHeartBeat 10 give an active interval of 5.
        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < 0.017) {
                awareStateHeartBeat = 0.017;
            }

            if (awareStateHeartBeat > 12 * 60) {
                awareStateHeartBeat = (double) 12 * 60;
            }

            if (heartBeat != null) {
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            }else if (sens.ReportInterval < awareStateHeartBeat) {
                awareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : OpenClosedBase.DefaultActiveStateInterval);

            generalConfig1= true;
        }

        // Only 0, 1 and 2 are applied. Any other value leaves the detection type unchanged and
        // does not mark profile configuration 1 dirty.
        if (enterAwareStateWhenLoopIs != null) {
            if (enterAwareStateWhenLoopIs == 0) {
                sens.setEventDetectionType(0);
                profileConfig1 = true;
            } else if (enterAwareStateWhenLoopIs == 1) {
                sens.setEventDetectionType(1);
                profileConfig1 = true;
            } else if (enterAwareStateWhenLoopIs == 2) {
                sens.setEventDetectionType(2);
                profileConfig1 = true;
            }
        }

        // Clamped into 1..600, so 0 becomes 1 and 900 becomes 600.
        if (timeToReArm != null) {
            if (timeToReArm < 1) {
                timeToReArm = 1;
            } else if (timeToReArm > 600) {
                timeToReArm = 600;
            }

            sens.setRearmTime(timeToReArm != null ? timeToReArm : Integer.parseInt(dic.get("DefaultRearmTime").toString()));

            profileConfig1 = true;
        }

        // Clamped into 0..10 and stored as the sensor's Recovery count.
        if (failedTransmissionsBeforeLinkMode != null) {
            if (failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            } else if (failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }

            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode.intValue() : OpenClosedBase.DefaultRecovery;

            generalConfig2 = true;
        }

        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
    }

}
