/*
 * Decodes a fixed-layout status payload for application 45 into five counters and supplies static
 * helpers that build calibration commands or stage actions on a Sensor. Create reads four unsigned
 * 16-bit values at offsets 0, 2, 4 and 6 and one unsigned byte at offset 8, and getData reports
 * them as named Datums in that same order. CalibrateFrame returns two commands: an
 * offset-calibration frame followed by a read of the Profile_2 config section. The three Send
 * methods each write a different code into MeasurementsPerTransmission, clear both profile dirty
 * flags and set the pending action control flag.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Command;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eConfigSection;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application - Smart Ranger (ID: 45)
 */
public class SmartRangerBase extends _ApplicationBase {

    public static long BelroniaApplicationID = 45; // long
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public int DevCount;

    public int getDevCount() {
        return DevCount;
    }

    public void setDevCount(int devCount) {
        DevCount = devCount;
    }

    public int RxMsgBySubnet;

    public int getRxMsgBySubnet() {
        return RxMsgBySubnet;
    }

    public void setRxMsgBySubnet(int rxMsgBySubnet) {
        RxMsgBySubnet = rxMsgBySubnet;
    }

    public int UplinkFails;

    public int getUplinkFails() {
        return UplinkFails;
    }

    public void setUplinkFails(int uplinkFails) {
        UplinkFails = uplinkFails;
    }

    public int MSGQueueCount;

    public int getMSGQueueCount() {
        return MSGQueueCount;
    }

    public void setMSGQueueCount(int msgQueueCount) {
        MSGQueueCount = msgQueueCount;
    }

    public int SubNetChannel;

    public int getSubNetChannel() {
        return SubNetChannel;
    }

    public void setSubNetChannel(int subNetChannel) {
        SubNetChannel = subNetChannel;
    }

    public List<Datum> Data;

    public void setData(List<Datum> data) {
        Data = data;
    }

    @Override
    public List<Datum> getData() {
        // Datums are listed in payload order; the public Data field set by setData is not used by
        // this method.
        return Arrays.asList(new Datum("DevCount", DevCount),
                new Datum("RxMsgBySubnet", RxMsgBySubnet),
                new Datum("UplinkFails", UplinkFails),
                new Datum("MSGQueueCount", MSGQueueCount),
                new Datum("SubNetChannel", SubNetChannel));
    }

    /**
     * appID is not read; the payload needs at least nine bytes because index 8 is read, and a
     * shorter Java array makes that access throw.
     */
    public static SmartRangerBase Create(int appID, byte[] payload) throws Exception {
        SmartRangerBase app = new SmartRangerBase();
        app.DevCount = BitConverter.ToUInt16(payload, 0); // 0..1
        app.RxMsgBySubnet = BitConverter.ToUInt16(payload, 2); // 2..3
        app.UplinkFails = BitConverter.ToUInt16(payload, 4); // 4..5
        app.MSGQueueCount = BitConverter.ToUInt16(payload, 6); // 6..7
        // Masking with 0xFF turns the signed byte into 0..255; for example, a byte holding -16
        // becomes 240.
        app.SubNetChannel = payload[8] & 0xFF; // 8
        return app;
    }

    public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = 100;
    public static int DefaultTransmitIntervalLink = 101;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = 1;
    public static int DefaultRecovery = 10;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static double ActiveStateInterval = 1;
    public static double ReportInterval = 1;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = 0;
    public static long DefaultMinimumThreshold = 3;
    public static long DefaultMaximumThreshold = 20;
    public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
    public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
    public static long DefaultCalibration3 = 86400;
    public static long DefaultCalibration4 = 6;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    public static List<Command> CalibrateFrame(int sensorID, double actualTemp) {
        List<Command> commands = new CopyOnWriteArrayList<Command>();
        Command comm = new Command();
        // Only bytes 0 through 5 are written below, so bytes 6 and 7 remain zero in the sent
        // frame.
        byte[] frame = new byte[8];
        // Start Offset Calibration
        // 0x74 [oo oo oo oo] [cc]
        frame[0] = 0x74; // 116
        // The four bytes BitConverter returns for sensorID fill frame positions 1 through 4, in
        // the order it returns them.
        System.arraycopy(BitConverter.getBytes(sensorID), 0, frame, 1, 4); // get sensor id stored in 4 bytes
        // The cast truncates toward zero, so 21.9 becomes 21 and -3.7 becomes -3; only the first
        // byte returned by getBytes is kept in frame[5].
        byte[] temp = BitConverter.getBytes((int) actualTemp);
        frame[5] = temp[0];
        // End Offset Calibration

        comm.setCommandSubType(0);
        // The command type is taken from frame[0], so the type and the frame's leading marker
        // always match.
        comm.setCommandType(frame[0]);
        comm.setFrames(frame);
        // The two commands carry state identifiers 1 and 2, matching their order in the returned
        // list.
        comm.setStateIdentifier(1);

        commands.add(comm);

        // The second command reads the Profile_2 section back, and its subtype is set from that
        // same section so the two agree.
        comm = new Command();
        comm.setCommandType(0x70);
        comm.setCommandSubType(eConfigSection.Profile_2.Value());
        comm.setFrames(Sensor.ReadConfigCommand(eConfigSection.Profile_2, sensorID));
        comm.setStateIdentifier(2);

        commands.add(comm);
        return commands;
    }


    // Write Status Methods
    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartbeat;
        // Both intervals receive the same heartbeat value, matching what ShortRangeAsset's version
        // achieves through ReportInterval.
        sens.setActiveStateInterval(heartbeat);

        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
        // Keeps recovery within 0..10; for example 15 is stored as 10.
        if (recovery < 0) {
            recovery = 0;
        }
        if (recovery > 10) {
            recovery = 10;
        }

        sens.Recovery = recovery;

        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    public static void SendReform(Sensor sens, Boolean sendSensorUpdate) {
        // Code 6 is written here; clearing both profile dirty flags keeps this from also being
        // marked as a profile config update, leaving only the pending action control flag set.
        sens.setMeasurementsPerTransmission(6);

        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);

        sens.setPendingActionControlCommand(sendSensorUpdate);

    }

    public static void SendSensorList(Sensor sens, Boolean sendSensorUpdate) {
        // Same sequence as SendReform but with code 4 in MeasurementsPerTransmission.
        sens.setMeasurementsPerTransmission(4);

        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);

        sens.setPendingActionControlCommand(sendSensorUpdate);

    }

    public static void SendEraseQue(Sensor sens, Boolean sendSensorUpdate) {
        // Same sequence with code 3; any call to these three Send methods overwrites the code left
        // by an earlier one.
        sens.setMeasurementsPerTransmission(3);

        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);

        sens.setPendingActionControlCommand(sendSensorUpdate);

    }

    public static Boolean IgnoreActiveStateInSimpleEditScreen = true;

}
