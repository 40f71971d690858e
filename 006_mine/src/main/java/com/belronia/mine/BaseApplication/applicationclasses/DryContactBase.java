/*
 * Decodes a single boolean contact reading and edits the trigger-type sensor's settings. Create
 * reads one boolean into Presence, which getData reports under the name "Open". GetDefaults and
 * the static Default fields supply default values, with a platform-specific event count only in
 * the map. The static Update and SensorEdit methods clamp user input, write it to the Sensor and
 * set the dirty flags of the configuration groups they changed.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.List;
import java.util.Map;

public class DryContactBase extends _ApplicationBase
{

    /**
     * Unlike the identifiers in the other application classes, this one is not final.
     */
    public static long BelroniaApplicationID = 3L;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    public void setData(List<Datum> Data)
    {
        this.Data = Data;
    }

    public DryContactBase()
    {
    }
    public Boolean Presence;
    public List<Datum> Data;

    @Override
    public List<Datum> getData()
    {
        // Builds a new one-element list on each call from Presence, labelled "Open". It does not
        // read the Data field that setData assigns.
        return java.util.Arrays.asList(new Datum[]
                {
                    new Datum("Open", Presence)
                });
    }

    public static DryContactBase Create(int state, byte[] rawData) throws Exception {
        DryContactBase obj = new DryContactBase();

        // Reads a boolean at byte offset 0 through BitConverter, so rawData must hold at least one
        // byte.
        obj.Presence = BitConverter.toBool(rawData, 0);
        return obj;

    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", 50);
        dic.put("DefaultEventDetectionCount", 6);
        dic.put("DefaultRearmTime", 1);
        dic.put("DefaultBiStable", 1);
        // This put comes after the general one and replaces it, so on Alta the event detection
        // count ends as 9 instead of 6.
        if (platform == eFirmwareGeneration.Alta)
            dic.put("DefaultEventDetectionCount", 9);

        return dic;
    }

    /**
     * These are static copies of the base defaults, taken when this class is initialised, and they
     * hide the base fields of the same names. Primitive copies do not follow later changes to the
     * base values, while DefaultTimeOfDayActive refers to the same array object.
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
     * These hold the same values as the GetDefaults map entries, but have no Alta-specific count.
     */
    public static int DefaultEventDetectionType = 0;
    public static int DefaultEventDetectionPeriod = 50;
    public static int DefaultEventDetectionCount = 6;
    public static int DefaultRearmTime = 1;
    public static int DefaultBiStable = 1;

    /**
     * Same capping as DifferentialPressureBase.UpdateSensorHeartBeat. Here the dirty flag is
     * written as a field directly rather than through its setter.
     */
    public static void UpdateSensorHeartBeat(com.belronia.mine.BelroniaMineAPI.Sensor sens, double HeartBeat, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = HeartBeat;
        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);
        sens.GeneralConfig1Dirty = (sendSensorUpdate);
    }

    public static void UpdateSensorGeneralConfig1(com.belronia.mine.BelroniaMineAPI.Sensor sens, double HeartBeat, double AwareStateHeartBeat, int TransmitIntervalLink, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = (HeartBeat);
        sens.setActiveStateInterval(AwareStateHeartBeat);

        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);

        if (TransmitIntervalLink < 0)
            TransmitIntervalLink = 0;
        else if (TransmitIntervalLink > 250)
            TransmitIntervalLink = 250;
        sens.TransmitIntervalLink = (TransmitIntervalLink);

        sens.GeneralConfig1Dirty = (sendSensorUpdate);
    }

    public static void UpdateSensorGeneralConfig2(com.belronia.mine.BelroniaMineAPI.Sensor sens, int Recovery, Boolean sendSensorUpdate)
    {
        if (Recovery < 0)
            Recovery = 0;
        if (Recovery > 10)
            Recovery = 10;

        sens.Recovery = (Recovery);
        sens.GeneralConfig2Dirty = (sendSensorUpdate);
    }

    /**
     * EventDetectionType is stored as given with no range check. The rearm time is clamped to
     * 1..600, so 0 becomes 1 and 900 becomes 600.
     */
    public static void UpdateSensorProfileConfig1(com.belronia.mine.BelroniaMineAPI.Sensor sens, int EventDetectionType, int RearmTime, Boolean sendSensorUpdate)
    {
        sens.setEventDetectionType(EventDetectionType);
        if (RearmTime < 1)
            RearmTime = 1;
        if (RearmTime > 600)
            RearmTime = 600;
        sens.setRearmTime(RearmTime);
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    /**
     * Partial edit in the same style as DifferentialPressureBase.SensorEdit: null arguments are
     * skipped, and given ones are clamped and mark c1 (heartbeat intervals), c2 (recovery) or c3
     * (event type and rearm time). Only these three dirty flags are overwritten at the end, and
     * ProfileConfig2Dirty keeps its value.
     */
    public static void SensorEdit(com.belronia.mine.BelroniaMineAPI.Sensor sens, Double HeartBeat, Double AwareStateHeartBeat,
								  Integer triggerStateWhenLoopIs, Integer timeToReArm, Integer failedTransmissionsBeforeLinkMode)
    {
        // Defaults for the sensor's firmware and generation, read only in the rearm-time fallback
        // below.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean c1 = false, c2 = false, c3 = false;

        if (HeartBeat != null)
        {
            // The heartbeat is clamped to 0.017..720. A same-call aware value is capped to it,
            // otherwise the stored active interval is lowered to it.
            if (HeartBeat < 0.017D)
                HeartBeat = 0.017D;
            if (HeartBeat > 12D * 60)
                HeartBeat = 12D * 60;
            if (AwareStateHeartBeat != null)
            {
                if (HeartBeat < AwareStateHeartBeat)
                    AwareStateHeartBeat = HeartBeat;
            }
            else
            {
                if (HeartBeat < sens.getActiveStateInterval())
                    sens.setActiveStateInterval(HeartBeat != null ? HeartBeat : DefaultReportInterval);
            }

            sens.ReportInterval = (HeartBeat != null ? HeartBeat : DefaultReportInterval);
            c1 = true;
        }

        if (AwareStateHeartBeat != null)
        {
            // The aware value is clamped the same way, then capped by the new heartbeat or, if
            // none was given, by the stored ReportInterval.
            if (AwareStateHeartBeat < 0.017D)
                AwareStateHeartBeat = 0.017D;
            if (AwareStateHeartBeat > 12D * 60)
                AwareStateHeartBeat = 12D * 60;
            if (HeartBeat != null)
            {
                if (HeartBeat < AwareStateHeartBeat)
                    AwareStateHeartBeat = HeartBeat;
            }
            else
            {
                if (sens.ReportInterval < AwareStateHeartBeat)
                    AwareStateHeartBeat = (double) sens.ReportInterval;
            }

            sens.setActiveStateInterval((AwareStateHeartBeat != null ? AwareStateHeartBeat : DefaultActiveStateInterval));
            c1 = true;
        }

        // Any other value leaves the event detection type unchanged and does not mark c3.
        if (triggerStateWhenLoopIs != null)
        {
            // only event detection types 0, 1 and 2 are accepted
            if (triggerStateWhenLoopIs == 0)
            {
                sens.setEventDetectionType((0));
                c3 = true;
            }
            else if (triggerStateWhenLoopIs == 1)
            {
                sens.setEventDetectionType((1));
                c3 = true;
            }
            else if (triggerStateWhenLoopIs == 2)
            {
                sens.setEventDetectionType((2));
                c3 = true;
            }
        }

        if (timeToReArm != null)
        {
            // The rearm time is kept in 1..600, matching UpdateSensorProfileConfig1.
            if (timeToReArm < 1)
                timeToReArm = 1;
            if (timeToReArm > 600)
                timeToReArm = 600;
            sens.setRearmTime(timeToReArm != null ? timeToReArm : Integer.parseInt(dic.get("DefaultRearmTime").toString()));
            c3 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Recovery is kept in 0..10, so -1 becomes 0.
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = 10;
            sens.Recovery = (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            c2 = true;
        }

        sens.setGeneralConfig1Dirty(c1);
        sens.setGeneralConfig2Dirty(c2);
        sens.setProfileConfig1Dirty(c3);
    }

}
