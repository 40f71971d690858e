/*
 * Decodes a presence reading from a raw payload and applies interval and recovery edits to a
 * Sensor for this application type. Create turns the first payload byte into Present, which
 * getData reports as one named datum. GetDefaults returns the base defaults unchanged. SensorEdit
 * clamps each optional input, keeps the aware-state interval no larger than the heartbeat, writes
 * the values to the Sensor, then sets both config dirty flags.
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

public class ActiveIDBase extends _ApplicationBase
{
    public static long BelroniaApplicationID = 14;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	/**
	 * Builds a new one-element list on each call from the current Present value; the Data field
	 * beside it is a separate member and is not filled here.
	 */
	public List<Datum> getData() { return Arrays.asList(new Datum("Present", Present)); } public List<Datum> Data;

    public ActiveIDBase() { }

	public boolean Present;

    /**
     * Only RawData[0] is read, so a one-byte payload is enough; an empty array throws
     * ArrayIndexOutOfBoundsException before any object is returned.
     */
    public static ActiveIDBase Create(int MessageType, byte[] RawData) throws Exception {
        ActiveIDBase obj = new ActiveIDBase();
		obj.Present = BitConverter.ToBoolean(RawData[0]);
        return obj;
    }

    public static Map<String, Object> GetDefaults(Version v, eFirmwareGeneration hardwareVersion)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(v, hardwareVersion);
        return dic;
    }

    /**
     * These static copies take the base values once, at class initialisation, so later changes to
     * the base fields are not seen here; DefaultTimeOfDayActive copies only the array reference,
     * so it shares one array with the base field.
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
    public static long DefaultHysteresis = Long.MAX_VALUE;

    public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
    public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
    public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
    public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
    public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    /**
     * A null argument leaves the matching sensor setting untouched. Example: HeartBeat 5 with
     * AwareStateHeartBeat 10 lowers the aware value to 5 and sets ReportInterval to 5. The second
     * block then writes an active interval of 5 and marks general config 1 dirty.
     */
    public static void SensorEdit(Sensor sens, Double HeartBeat, Double AwareStateHeartBeat, Integer FailedTransmissionsBeforeLinkMode)
    {
        ActiveIDBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        Boolean GC1 = false;
        Boolean GC2 = false;

        if (HeartBeat != null)
        {
            // Clamps to the range 0.017 to 720 (12 * 60), so 1000 becomes 720 and 0 becomes 0.017.
            if (HeartBeat < 0.017)
                HeartBeat = 0.017;

            if (HeartBeat > 12 * 60)
                HeartBeat = 12 * 60.0;

            if (AwareStateHeartBeat != null)
            {
                if (HeartBeat < AwareStateHeartBeat)
                {
                    AwareStateHeartBeat = HeartBeat;
                }
            }
            else
            {
                // With no aware value given, the sensor's stored active interval is pulled down to
                // the new heartbeat so that it never exceeds it.
                if (HeartBeat < sens.getActiveStateInterval())
                {
                    sens.setActiveStateInterval((Double) (HeartBeat != null ? HeartBeat : _ApplicationBase.DefaultReportInterval));
                }
            }

            sens.ReportInterval = (Double) (HeartBeat != null ? HeartBeat : _ApplicationBase.DefaultReportInterval);
            GC1 = true;
        }

        if (AwareStateHeartBeat != null)
        {
            if (AwareStateHeartBeat < 0.017)
                AwareStateHeartBeat = 0.017;

            if (AwareStateHeartBeat > 12 * 60)
                AwareStateHeartBeat = 12 * 60.0;

            if (HeartBeat != null)
            {
                if (HeartBeat < AwareStateHeartBeat)
                {
                    AwareStateHeartBeat = HeartBeat;
                }
            }
            else
            {
                // Without a new heartbeat, the cap comes from the sensor's stored ReportInterval;
                // a stored 60 with a request of 1000 is first clamped to 720 and then drops to 60.
                if (sens.ReportInterval < AwareStateHeartBeat)
                    AwareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval((Double) (AwareStateHeartBeat != null ? AwareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval));
            GC1 = true;
        }

        if (FailedTransmissionsBeforeLinkMode != null)
        {
            // Clamped to 0..10, so -3 gives 0 and 25 gives 10.
            if (FailedTransmissionsBeforeLinkMode < 0)
                FailedTransmissionsBeforeLinkMode = 0;

            if (FailedTransmissionsBeforeLinkMode > 10)
                FailedTransmissionsBeforeLinkMode = 10;

            sens.Recovery = (int) (FailedTransmissionsBeforeLinkMode != null ? FailedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            GC2 = true;
        }

        // Both flags are written on every call, so a call where all three inputs are null sets
        // both of them to false.
        sens.setGeneralConfig1Dirty(GC1);
        sens.setGeneralConfig2Dirty(GC2);
    }
}
