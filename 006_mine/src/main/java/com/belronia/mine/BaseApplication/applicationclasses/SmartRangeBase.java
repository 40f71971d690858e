/*
 * Decodes a status message into five counters (device count, received-by-subnet, uplink failures,
 * queue count and subnet channel) and exposes them through getData. GetDefaults builds the default
 * configuration map, with one firmware-dependent override, and the static Default fields hold
 * matching values. The static helpers write heartbeat and recovery settings onto a Sensor and mark
 * dirty flags. Three Send helpers each store a distinct MeasurementsPerTransmission value (6, 4 or
 * 3), clear both profile dirty flags and set the pending action control command from SendSOTA.
 * CalibrateFrame builds an 8-byte frame holding a node ID and a time value.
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

public class SmartRangeBase extends _ApplicationBase {

    public static long BelroniaApplicationID = 45;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public int DevCount;
    public int RxMsgBySubnet;
    public int UplinkFails;
    public int MSGQueueCount;
    public int SubNetChannel;
    public List<Datum> Data;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public int getDevCount() {
        return DevCount;
    }

    public void setDevCount(int devCount) {
        DevCount = devCount;
    }

    public int getRxMsgBySubnet() {
        return RxMsgBySubnet;
    }

    public void setRxMsgBySubnet(int rxMsgBySubnet) {
        RxMsgBySubnet = rxMsgBySubnet;
    }

    public int getUplinkFails() {
        return UplinkFails;
    }

    public void setUplinkFails(int uplinkFails) {
        UplinkFails = uplinkFails;
    }

    public int getMSGQueueCount() {
        return MSGQueueCount;
    }

    public void setMSGQueueCount(int MSGQueueCount) {
        this.MSGQueueCount = MSGQueueCount;
    }

    public int getSubNetChannel() {
        return SubNetChannel;
    }

    public void setSubNetChannel(int subNetChannel) {
        SubNetChannel = subNetChannel;
    }

    @Override
    public List<Datum> getData() {
        return Arrays.asList(
                new Datum("DevCount", DevCount),
                new Datum("RxMsgBySubnet", RxMsgBySubnet),
                new Datum("UplinkFails", UplinkFails),
                new Datum("MSGQueueCount", MSGQueueCount),
                new Datum("SubNetChannel", SubNetChannel)
        );
    }

    /**
     * rawData must hold at least 9 bytes, since indexes 0 through 8 are read. Four 16-bit unsigned
     * values come from offsets 0, 2, 4 and 6, and the channel comes from byte 8.
     */
    public static SmartRangeBase Create(int GenerationId, byte[] rawData) throws Exception {

        SmartRangeBase obj = new SmartRangeBase();
        obj.DevCount = BitConverter.ToUInt16(rawData, 0);
        obj.RxMsgBySubnet = BitConverter.ToUInt16(rawData, 2);
        obj.UplinkFails = BitConverter.ToUInt16(rawData, 4);
        obj.MSGQueueCount = BitConverter.ToUInt16(rawData, 6);
        // Java bytes are signed, so the channel byte is masked to keep it within 0..255, for
        // example 0xC8 gives 200.
        obj.SubNetChannel = rawData[8] & 0xFF;
        return obj;
    }

    /**
     * getData builds its list from the counter fields and does not read Data, so a list stored
     * here does not change getData's result.
     */
    public void setData(List<Datum> data) {
        Data = data;
    }

    public static Map<String, Object> GetDefaults(Version FWVersion, eFirmwareGeneration GenerationType) {
        // DefaultHysteresis is put twice, and the second put replaces the first, so the map ends
        // with 0L, matching the static field.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(FWVersion, GenerationType);
        dic.put("DefaultStandardMessageDelay", 100);
        dic.put("DefaultRetryCount", 1);
        dic.put("DefaultRecovery", 10);
        dic.put("DefaultHysteresis", (long) -1);
        dic.put("DefaultTransmitIntervalLink", 1);
        dic.put("DefaultActiveStateInterval", (double) 1);
        dic.put("DefaultReportInterval", (double) 1);
        dic.put("DefaultHysteresis", (long) 0);
        dic.put("DefaultMinimumThreshold", (long) 3);
        dic.put("DefaultMaximumThreshold", (long) 20);
        dic.put("DefaultCalibration3", (long) 86400);
        dic.put("DefaultCalibration4", (long) 6);

        if (FWVersion.compareTo(new Version("2.5.2.0")) == -1 && GenerationType == eFirmwareGeneration.Commercial){
            dic.put("DefaultTransmitIntervalLink", 101);
        }

        return dic;
    }

    public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = 100;
    /**
     * This field holds 101, the value of the older-firmware branch in GetDefaults, while the map
     * gives 1 for other firmware.
     */
    public static int DefaultTransmitIntervalLink = 101;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = 1;
    public static int DefaultRecovery = 10;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    /**
     * These two fields have no Default prefix, but they hold the same 1.0 values that GetDefaults
     * puts under DefaultActiveStateInterval and DefaultReportInterval.
     */
    public static double ActiveStateInterval = 1;
    public static double ReportInterval = 1;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = 0;
    public static long DefaultMinimumThreshold = 3;
    public static long DefaultMaximumThreshold = 20;
    public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
    public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
    public static long DefaultCalibration3 = (long) 86400;
    public static long DefaultCalibration4 = (long) 6;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    // Frame layout: command byte, 4-byte node ID, then the first byte of the value
    public static byte[] CalibrateFrame(final int nodeID, final double newTime) {
        // Java zero-fills new arrays, so bytes 6 and 7 stay 0. The cast truncates newTime toward
        // zero, for example 12.9 becomes 12, and only element 0 of its byte array is kept.
        byte[] api = new byte[8];
        api[0] = 116;
        System.arraycopy(BitConverter.getBytes(nodeID), 0, api, 1, 4);
        api[5] = BitConverter.getBytes((int) newTime)[0];
        return api;
    }

    /**
     * Both intervals receive the same heartbeat, and a false sendSensorUpdate clears
     * GeneralConfig1Dirty.
     */
    public static void UpdateSensorHeartBeat(final Sensor sens, double heartbeat, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartbeat;
        sens.setActiveStateInterval(heartbeat);
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig2(final Sensor sens, int dailyCommInterval, Boolean sendSensorUpdate) {
        // The value is clamped to 0..10 before being stored as Recovery, for example -2 becomes 0.
        if (dailyCommInterval < 0) {
            dailyCommInterval = 0;
        }

        if (dailyCommInterval > 10) {
            dailyCommInterval = 10;
        }

        sens.Recovery = dailyCommInterval;
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    /**
     * Each Send helper differs from the others only in the MeasurementsPerTransmission value;
     * clearing the profile dirty flags means any pending profile configuration changes are dropped
     * in favour of the action command.
     */
    public static void SendReform(final Sensor sens, Boolean SendSOTA) {
        sens.setMeasurementsPerTransmission(6);
        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);
        sens.setPendingActionControlCommand(SendSOTA);
    }

    public static void SendSensorList(final Sensor sens, Boolean SendSOTA) {
        sens.setMeasurementsPerTransmission(4);
        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);
        sens.setPendingActionControlCommand(SendSOTA);
    }

    public static void SendEraseQue(final Sensor sens, Boolean SendSOTA) {
        sens.setMeasurementsPerTransmission(3);
        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);
        sens.setPendingActionControlCommand(SendSOTA);
    }

    public static Boolean IgnoreActiveStateInSimpleEditScreen = true;
    /**
     * The logic matches the interval and failover parts of the short-range edit, but only the
     * GeneralConfig1 and GeneralConfig2 flags are written; the profile flags are left as they
     * were.
     */
    public static void SensorEdit(final Sensor sens, final Double seconds, final Integer cycleBeforeFailOver) {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean dirtyFlag1 = false;
        Boolean dirtyFlag2 = false;

        if (seconds != null) {
            Double delay = seconds;
            // The delay is clamped to 0.017..720 seconds, for example 900 becomes 720, and both
            // intervals get the clamped value.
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

        if (cycleBeforeFailOver != null) {
            // The cycle count is clamped to 0..10 and stored as Recovery, for example 12 becomes
            // 10.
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

        // Both flags are written even when false, so an edit with only seconds set clears
        // GeneralConfig2Dirty.
        sens.setGeneralConfig1Dirty(dirtyFlag1);
        sens.setGeneralConfig2Dirty(dirtyFlag2);
    }

}
