/*
 * Wraps one frame of the serial protocol: a start byte, a length byte, an options byte, a command
 * byte with its data, and a trailing check byte computed with CRC8. One constructor adopts a
 * received frame after length checks. The other builds an unencrypted frame from a
 * command-and-data buffer and stamps the CRC. Both set CommandIndex before caching Command, and
 * all field accessors then read fixed offsets relative to CommandIndex. TX_SHandler turns outbound
 * frames into log text, while RX_SHandler logs inbound frames and forwards their decoded fields to
 * the MineServer callbacks, using the DM_ getters for sensor data messages.
 */
package com.belronia.mine.BelroniaAPN;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.BootloaderEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.DataMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.NetworkStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ParentMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ReadConfigEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.SensorStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.WriteConfigEventArgs;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess;

import java.util.Calendar;
import java.util.Date;

public class MSAPI {
    /**
     * Written to frame[0] by the building constructor.
     */
    public static final byte START_FRAME_DELIMINATOR = (byte) 0xC5; //197

    /**
     * Bit flags for the options byte at frame[2]. Bit 0 (encryption) moves the command from offset
     * 3 to 10 and is refused by the building constructor; bit 2 is read by getIsSensorWaiting.
     */
    public static final byte OPTIONS_NONE = 0x00;
    public static final byte OPTIONS_ENCRYPTION = 0x01;
    public static final byte OPTIONS_URGENT = 0x02;
    public static final byte OPTIONS_SENSORWAITING = 0x04;
    public static final byte OPTIONS_PROMISCUOUS = 0x08;

    /**
     * Command codes read at frame[CommandIndex]. For the read, write and app-command pairs, the
     * response code is the request code plus one, which is how isAck2Command matches them.
     */
    public static final byte CMD_FORM_NETWORK_REQUEST = 0x20;
    public static final byte CMD_UPDATE_NETWORK_STATE = 0x21;
    public static final byte CMD_REGISTER_SENSOR_REQUEST = 0x22;
    public static final byte CMD_NETWORK_STATUS_MESSAGE = 0x23;
    public static final byte CMD_MESSAGE_QUEUED_NOTIFY = 0x24;
    public static final byte CMD_SENSOR_STATUS_INDICATOR = 0x25;
    public static final byte CMD_REGISTERED_SENSOR_REQUEST = 0x26;
    public static final byte CMD_REGISTERED_SENSOR_RESPONSE = 0x27;
    public static final byte CMD_READ_DATASECTOR_REQUEST = 0x70;
    public static final byte CMD_READ_DATASECTOR_RESPONSE = 0x71;
    public static final byte CMD_WRITE_DATASECTOR_REQUEST = 0x72;
    public static final byte CMD_WRITE_DATASECTOR_RESPONSE = 0x73;
    public static final byte CMD_APPCMD_REQUEST = 0x74;
    public static final byte CMD_APPCMD_RESPONSE = 0x75;

    public static final byte CMD_PARENT_MSG = 0x52;

    /**
     * Sensor data messages, decoded by the DM_ getters. The plain form carries no timestamp, the
     * DL form adds 4 timestamp bytes after the sensor ID, and the ADL form adds that timestamp
     * plus a 4-byte credential.
     */
    public static final byte CMD_DATA_MESSAGE = 0x55;
    public static final byte CMD_DATA_MESSAGE_DL = 0x56;
    public static final byte CMD_DATA_MESSAGE_ADL = 0x57;

    public static final byte CMD_SENSORFIRMWAREUPDATE_REQUEST = (byte) 0xD4; //-44
    public static final byte CMD_SENSORFIRMWAREUPDATE_RESPONSE = (byte) 0xD5; //-43
    public static final byte CMD_BOOTLOADER_REQUEST = (byte) 0xD6; //-42
    public static final byte CMD_BOOTLOADER_RESPONSE = (byte) 0xD7; //-41

    public static final byte CMD_BSNFIRMWAREUPDATE_REQUEST = (byte) 0xF4; //-12
    public static final byte CMD_BSNFIRMWAREUPDATE_RESPONSE = (byte) 0xF5; //-11
    public static final byte CMD_SPURIOUS_MESSAGE = (byte) 0x91; //-111

    /**
     * Holds the entire frame, including the delimiter and the CRC. Getters read it directly, so
     * changing it after construction leaves the cached Command and CommandIndex fields stale until
     * getCommandIndex and getCommand are called again.
     */
    public byte[] frame;

    /**
     * Adopts a received frame. It needs at least five bytes and a length byte between 2 and the
     * array length minus 3. Because the length byte is a signed Java byte, values of 0x80 and up
     * count as negative and are rejected. Trailing bytes beyond length+3 are allowed and kept in
     * the copy.
     */
    public MSAPI(byte[] formatted_frame) throws Exception {
        if (formatted_frame == null) throw new Exception();
        if (formatted_frame.length < 5) throw new Exception();
        if (formatted_frame[1] < 2 || formatted_frame[1] + 3 > formatted_frame.length) throw new Exception();
        // Copies the input so later changes to the caller's array do not alter this message.
        frame = new byte[formatted_frame.length];
        System.arraycopy(formatted_frame, 0, frame, 0, frame.length);
        // CommandIndex has to be set first, because getCommand reads frame[CommandIndex] to fill
        // the Command field that most other methods read.
        getCommandIndex();
        getCommand();
    }

    /**
     * Builds an unencrypted frame whose cmdNdata starts with the command byte; the frame is four
     * bytes longer than cmdNdata. Example: a 6-byte cmdNdata gives a 10-byte frame with length
     * byte 7, options at index 2, command at 3 and the CRC at 9. Throws for a null or empty
     * buffer, or when options has the encryption bit set.
     */
    public MSAPI(byte[] cmdNdata, byte options) throws Exception {
        Extensions.debug("MSAPI Lower Constructor.", 12);

        if (cmdNdata == null) throw new Exception();
        if (cmdNdata.length == 0) throw new Exception();
        if ((options & 0x01) == 0) {
            Extensions.debug("Entered if in MSAPI Lower constructor.", 12);

            //options is unencrypted (plain text)
            //3 byte header, data, single byte CRC

            frame = new byte[cmdNdata.length + 2 + 2];
            frame[0] = START_FRAME_DELIMINATOR;
            // The length byte counts the options byte plus cmdNdata, so frame.length is this value
            // plus 3 (delimiter, length byte and CRC).
            frame[1] = (byte) (cmdNdata.length + 1);
            frame[2] = options;
            System.arraycopy(cmdNdata, 0, frame, 3, cmdNdata.length);
            // Computed only after the length byte and payload are in place, since CalcFrameCRC
            // takes its range from frame[1]. The result is also kept in the public FrameCRC field.
            FrameCRC = CalcFrameCRC();
            frame[frame.length - 1] = FrameCRC;
            Extensions.debug("FrameCRC: " + FrameCRC, 14);
            getCommandIndex();
            getCommand();
            return;
        } else {
            throw new Exception();
            //encrypted frames are not supported
        }
    }

    /**
     * Set when the object is built, from the server's current UTC time. Plain data messages report
     * this as their date unless setMessageDate replaces it.
     */
    public Calendar _MessageDate = MineServer.CurrentUTC();
    public Calendar getMessageDate() {
        return _MessageDate;
    }

    public void setMessageDate(Calendar d) {
        _MessageDate = d;
    }

    /**
     * Long.MIN_VALUE marks an unset ID; it is passed unchanged into DataMessageEventArgs unless
     * setAPNID is called first.
     */
    private long _APNID = Long.MIN_VALUE;
    public long getAPNID() {
        return _APNID;
    }
    public void setAPNID(long value) {
        _APNID = value;
    }

    /**
     * Integer.MIN_VALUE means no per-message version was set, so the GlobalAPN version applies.
     * The sector-read decoding in RX_SHandler branches on this value.
     */
    public int getProtocolVersion() {
        if (_ProtocolVersion == Integer.MIN_VALUE)
            return GlobalAPN.getProtocolVersion();
        else
            return _ProtocolVersion;
    }
    /**
     * Returns the stored value so the call can be used as an expression.
     */
    public int setProtocolVersion(int value) {

        return _ProtocolVersion = value;
    }
    
    private int _ProtocolVersion = Integer.MIN_VALUE;

    private byte Length;
    public byte getLength() {
        return frame[1];
    }

    /**
     * Writes only the length byte. The CRC position and value both depend on it, so CalcFrameCRC
     * and setFrameCRC have to be rerun afterwards for a consistent frame.
     */
    public void setLength(byte value) {
        frame[1] = Length = value;
    }

    private byte DataLength;
    /**
     * Gives the number of bytes after the command byte: the length minus 2 in a plain frame
     * (options and command), or minus 10 when the encryption bit is set. Example: length byte 16
     * gives 14, which for a 0x55 data message leaves 4 raw bytes after its 10 header bytes. The
     * result is also stored in the DataLength field, which the handlers read after calling this.
     */
    public byte getDataLength() {
        int val = getLength();
        val -= ((getOptions() & 0x01) == 0) ? 2 : 10;
        return DataLength = (byte) val;
    }

    private byte Options;
    public byte getOptions() {
        return frame[2];
    }

    /**
     * True when options bit 2 is set; RX_SHandler uses it to label spurious messages Valid or
     * InValid.
     */
    public Boolean getIsSensorWaiting() {
        return ((getOptions() & 0x04) != 0) ? true : false;
    }

    private int CommandIndex;
    /**
     * The command sits right after the options byte, at index 3, in plain frames, and at index 10
     * when the encryption bit is set. Every field offset elsewhere is relative to this value, and
     * the call also refreshes the CommandIndex field.
     */
    public int getCommandIndex() {
        return CommandIndex = ((getOptions() & 0x01) == 0) ? 3 : 10;
    }

    public byte Command;
    /**
     * Refreshes the cached Command field from frame[CommandIndex] when the two differ, and returns
     * the frame byte in either case. isAPNCommand, the handlers and the DM_ getters read the
     * field, not this method.
     */
    public byte getCommand() {
        return ((Command != frame[CommandIndex]) ? Command = frame[CommandIndex] : (byte) frame[CommandIndex]);
    }

    public byte FrameCRC;
    /**
     * The CRC occupies index length+2, just past the length-counted region, which is the last byte
     * of a built frame.
     */
    public byte getFrameCRC() {
        return frame[frame[1] + 2];
    }
    public void setFrameCRC(byte value) {
        frame[frame[1] + 2] = value;
    }
    /**
     * Folds each byte from the options byte (index 2) through the last command data byte into a
     * running CRC8 value that starts at 0; the delimiter and length byte are excluded. Example:
     * with length 7 it covers indices 2 to 8.
     */
    public byte CalcFrameCRC() {
        byte crc = 0;
        for (int i = 2; i < (frame[1] + 2); i++) {
            crc = CRC8.AddStep2CRC(crc, frame[i]);
        }
        return crc;
    }


    /**
     * Lists the network-management commands, whose data does not start with a device address;
     * ExtractCMDAddress returns 0 for them. The sensor status indicator (0x25) is not in this
     * list.
     */
    public Boolean isAPNCommand() {
        switch (Command) {
            case CMD_FORM_NETWORK_REQUEST: //0x20
                return true;
            case CMD_UPDATE_NETWORK_STATE: //0x21
                return true;
            case CMD_REGISTER_SENSOR_REQUEST: //0x22
                return true;
            case CMD_NETWORK_STATUS_MESSAGE: //0x23
                return true;
            case CMD_MESSAGE_QUEUED_NOTIFY: //0x24
                return true;
            case CMD_REGISTERED_SENSOR_REQUEST: //38
                return true;
            default:
                return false;
        }
    }

    /**
     * True only when this message is the response matching the request command in cmdmsg; any
     * other pairing, including other commands on this side, returns false.
     */
    public Boolean isAck2Command(MSAPI cmdmsg) {
        switch (Command) {
            case CMD_READ_DATASECTOR_RESPONSE: //0x71
                if (cmdmsg.Command == CMD_READ_DATASECTOR_REQUEST) return true;
                break;
            case CMD_WRITE_DATASECTOR_RESPONSE: //0x73
                if (cmdmsg.Command == CMD_WRITE_DATASECTOR_REQUEST) return true;
                break;
            case CMD_APPCMD_RESPONSE: //0x75
                if (cmdmsg.Command == CMD_APPCMD_REQUEST) return true;
                break;
        }
        return false;
    }

    /**
     * Sensor status indicators carry a status code at CommandIndex+7; code 2 is the one
     * RX_SHandler logs as a handled queued message notification.
     */
    public Boolean isQueuedNotificationResponse() {
        if ((Command == CMD_SENSOR_STATUS_INDICATOR) &&
            (frame[CommandIndex + 7] == 2))
            return true;
        return false;
    }

    /**
     * Code 4 in the same byte is the one RX_SHandler logs as a message not delivered.
     */
    public Boolean isUndelivered() {
        if ((Command == CMD_SENSOR_STATUS_INDICATOR) &&
            (frame[CommandIndex + 7] == 4))
            return true;
        return false;
    }

    /**
     * For any command outside isAPNCommand, treats the four bytes after the command as an unsigned
     * device ID.
     */
    public long ExtractCMDAddress() throws Exception {
        if (isAPNCommand()) return 0;
        else return BitConverter.toUInt32(frame, CommandIndex + 1);
    }


    /**
     * Builds the prefix for each log line: the local time from Date.toString, followed directly by
     * the direction tag.
     */
    private String StartNaming(Boolean isTX) {
        String s = new Date().toString();
        if (isTX) s += "TX: ";
        else s += "RX: ";
        return s;
    }

    /**
     * Maps the mode byte used by update-state requests and network status messages to a quoted
     * label; values other than 0, 1 and 2 get the unknown label.
     */
    private String NetworkStateDecode(int State) {
        String s = "";
        if (State == 0)
            s += "\"RESET/IDLE\"";
        else if (State == 1)
            s += "\"ACTIVE/RESUME\"";
        else if (State == 2)
            s += "\"FACTORY/FULLFILLMENT\"";
        else
            s += "\"!!!UNKNOWN STATE!!!\"";
        return s;
    }

    //prints the frame bytes from idx up to end in hex
    private String HexPrint(int idx, int end) {
        // end is exclusive, so the count is end - idx. Any '-' separators are stripped to give one
        // unbroken hex string.
        return BitConverter.toString(frame, idx, end - idx).replace("-", "");
    }

    /**
     * Builds a log line for an outbound frame from its command's fixed layout; addressed requests
     * carry an unsigned 32-bit device ID right after the command. Commands without a case return
     * an empty string rather than the timestamped prefix.
     */
    public String TX_SHandler() throws Exception {
        String s = StartNaming(true);
        // Refreshes the DataLength field, which the app-command case reads.
        getDataLength();
        switch (Command) {
            case CMD_READ_DATASECTOR_REQUEST:
                s += "Request Read (Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                s += " Sector: " + frame[CommandIndex + 5] + ")";
                return s;
            case CMD_WRITE_DATASECTOR_REQUEST:
                s += "Request Write (Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                s += " Sector: " + frame[CommandIndex + 5] + ")";
                return s;
            case CMD_BOOTLOADER_REQUEST:
                s += "Bootloader Command Request (Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                s += " Command: " + frame[CommandIndex + 5];
                // The bootloader request puts a 16-bit sector number after the one-byte command,
                // so it spans CommandIndex+6 and +7.
                s += " Sector: " + BitConverter.ToUInt16(frame, CommandIndex + 6) + ")";
                return s;
            case CMD_APPCMD_REQUEST:
                s += "Application Command Request (Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                s += " Type: " + frame[CommandIndex + 5] + ")";
                // Data is printed only when DataLength exceeds 6; it runs for DataLength-6 bytes
                // from CommandIndex+6.
                if (DataLength > 6)
                    s += " Data: " + HexPrint(CommandIndex + 6, CommandIndex + 6 + (DataLength - 6));
                return s;
            case CMD_FORM_NETWORK_REQUEST:
                // Here the first four data bytes are a channel mask, printed in hex, followed by
                // the requested network ID, where 0 means a random one.
                s += "Form Network Request: ChanMask: 0x" + Long.toHexString(BitConverter.toUInt32(frame, CommandIndex + 1));
                s += " Requested Network ID: ";
                if (frame[CommandIndex + 5] == 0) s += "Random";
                else s += frame[CommandIndex + 5] + "";
                return s;
            case CMD_UPDATE_NETWORK_STATE:
                s += "Set Network State to " + NetworkStateDecode(frame[CommandIndex + 1]);
                return s;
            case CMD_REGISTERED_SENSOR_REQUEST:
                s += "Sending RSL Request to Index " +  frame[CommandIndex + 1] + "";
                return s;
            case CMD_REGISTER_SENSOR_REQUEST:
                s += "Add Device to Network: " + BitConverter.toUInt32(frame, CommandIndex + 1) + "";
                return s;
            case CMD_MESSAGE_QUEUED_NOTIFY:
                // A flag byte after the device ID selects the text: 1 means a message is waiting,
                // and any other value means none.
                if (frame[CommandIndex + 5] == 1) s += "Sending Waiting Message for " + BitConverter.toUInt32(frame, CommandIndex + 1) + "";
                else s += "Sending No Waiting Message for " + BitConverter.toUInt32(frame, CommandIndex + 1) + "";
                return s;
        }
        return "";
    }

    /**
     * Decodes an inbound frame into a log line and, for most commands, raises the matching
     * MineServer callback with the decoded fields. Callback failures are logged rather than
     * thrown, and most cases also append them to the returned text, so the log line is not lost.
     * Unlisted commands return an empty string.
     */
    public String RX_SHandler(MineServer _Server) throws Exception {
        String s = StartNaming(false);
        getDataLength();
        switch (Command) {
            case CMD_READ_DATASECTOR_RESPONSE:
                s += "Read: Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                s += ", Sector: " + frame[CommandIndex + 5];
                s += ", Status: ";
                // The status byte is at CommandIndex+6: 0 means success, and the sector data then
                // begins at CommandIndex+7.
                if (frame[CommandIndex + 6] != 0)
                    s += "Failed!";
                else {
                    // Sector size depends on the protocol version: 32 bytes below version 2 and 16
                    // bytes from version 2 on. Sectors 0 to 3 are shown as ASCII and the rest as
                    // hex.
                    if (getProtocolVersion() < 2) {
                        s += "Success, Data: ";
                        if (frame[CommandIndex + 5] == 0 || frame[CommandIndex + 5] == 1 || frame[CommandIndex + 5] == 2 || frame[CommandIndex + 5] == 3)
                            s += Extensions.byteToAsciiString(frame, CommandIndex + 7, CommandIndex + 7 + 32);
                        else
                            s += HexPrint(CommandIndex + 7, CommandIndex + 7 + 32);

                        // Below version 2, a successful read of sector 10 updates the global CID
                        // through GlobalAPN.
                        if (frame[CommandIndex + 5] == 10) {
                            //CID is stored at offset 4 of the sector data
                            GlobalAPN.setCID(BitConverter.toUInt32(frame, CommandIndex + 7 + 4));
                        }
                    } else {
                        s += "Success, Data: ";
                        if (frame[CommandIndex + 5] == 0 || frame[CommandIndex + 5] == 1 || frame[CommandIndex + 5] == 2 || frame[CommandIndex + 5] == 3)
                            s += Extensions.byteToAsciiString(frame, CommandIndex + 7, CommandIndex + 7 + 16);
                        else
                            s += HexPrint(CommandIndex + 7, CommandIndex + 7 + 16);

                        // From version 2, the CID comes from sector 20 instead.
                        if (frame[CommandIndex + 5] == 20) {
                            //CID is stored at offset 4 of the sector data
                            GlobalAPN.setCID(BitConverter.toUInt32(frame, CommandIndex + 7 + 4));
                        }
                    }

                }
                {
                    // The sector is copied into its own array, and OnReadDataAck fires only on
                    // success; a failed read produces a log line but no callback.
                    try {
                        if (getProtocolVersion() < 2) {
                            byte[] data = new byte[32];

                            if (frame[CommandIndex + 6] == 0) {
                                System.arraycopy(frame, CommandIndex + 7, data, 0, 32);
                                _Server.OnReadDataAck(new ReadConfigEventArgs(BitConverter.toUInt32(frame, CommandIndex + 1), BitConverter.ToInt32(frame[CommandIndex + 5]), data, s));
                            }
                        } else {
                            byte[] data = new byte[16];

                            if (frame[CommandIndex + 6] == 0) {
                                System.arraycopy(frame, CommandIndex + 7, data, 0, 16);
                                _Server.OnReadDataAck(new ReadConfigEventArgs(BitConverter.toUInt32(frame, CommandIndex + 1), BitConverter.ToInt32(frame[CommandIndex + 5]), data, s));
                            }
                        }
                    } catch (Exception e) {
                        // Appends the failure to the returned text and logs the exception, so the
                        // caller still gets a line.
                        s += String.format("\r\nError Reporting Sector Read - SID:%s Sector:%s", BitConverter.toUInt32(frame, CommandIndex + 1), frame[CommandIndex + 5]);
                        BelroniaAPN.WriteExceptionToLog(this, e);
                    }
                }
                break;
            case CMD_WRITE_DATASECTOR_RESPONSE:
                Extensions.debug("Reached write datasector response.", 20);
                s += "Write: Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                s += " Sector: " + frame[CommandIndex + 5];
                if (frame[CommandIndex + 6] == 0) s += " Status: Success";
                else s += " Status: Failed (" + frame[CommandIndex + 6] + ")";
                {
                    try {
                        // Write acknowledgements reach OnWriteDataAck only with status 0; failures
                        // appear only in the text, with their nonzero code.
                        if (frame[CommandIndex + 6] == 0)
                            _Server.OnWriteDataAck(new WriteConfigEventArgs(BitConverter.toUInt32(frame, CommandIndex + 1), BitConverter.ToInt32(frame[CommandIndex + 5]), s));
                    } catch (Exception e) {
                        s += String.format("\r\nError Reporting Sector Written - SID:%s Sector:%s", BitConverter.toUInt32(frame, CommandIndex + 1), frame[CommandIndex + 5]);
                        BelroniaAPN.WriteExceptionToLog(this, e);
                    }
                }
                Extensions.debug("Finished write datasector response.", 20);
                break;
            case CMD_APPCMD_RESPONSE:
                s += " AppCommand: Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                s += " Command: " + frame[CommandIndex + 5];

                if (frame[CommandIndex + 6] == 0)
                    s += " Status: Success ";
                else
                    s += " Status: Failed (" + frame[CommandIndex + 6] + ") ";

                // Response data starts after the device ID, command and status bytes, at
                // CommandIndex+7; DataLength-6 bytes are printed here and copied below.
                if (DataLength > 6)
                    s += "Data: " + HexPrint(CommandIndex + 7, CommandIndex + 7 + (DataLength - 6));
                
                long sid = BitConverter.toUInt32(frame, CommandIndex + 1);
                int cid = BitConverter.ToInt32(frame[CommandIndex + 5]);
                boolean success = frame[CommandIndex + 6] == 0;

                // Math.max keeps the array size at zero when DataLength is 6 or less, so the copy
                // takes nothing.
                byte[] payload = new byte [Math.max(0, DataLength - 6)];
                System.arraycopy(frame, CommandIndex + 7, payload, 0, payload.length);

                // HandleActionControlAck runs first, with a null sender. If it throws, the outer
                // catch skips every gateway handler for this message.
                try {
                    ActionCtrlEventArgs args = new ActionCtrlEventArgs(sid, cid, success, payload, s);
                    _Server.HandleActionControlAck(null, args);
                    // Each registered gateway handler receives the same args object.
                    for (MineServiceGatewayResponseAccess h : _Server.GatewayResponseHandlers) {
                        try {
                            h.ProcessAPPCMDResponse(args);
                        } catch (Exception ex2) {
                            //a failing handler must not stop the remaining handlers
                        }
                    }
                } catch (Exception e) {
                    s += String.format("\r\nError Reporting Action/Control Command - SID:%s", BitConverter.toUInt32(frame, CommandIndex + 1));
                    BelroniaAPN.WriteExceptionToLog(this, e);
                }
                break;
            case CMD_BOOTLOADER_RESPONSE:
                s += "BLCommand: Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                s += " Command: " + frame[CommandIndex + 5];
                // The sector is 16 bits at CommandIndex+6 and +7, which pushes the status byte to
                // CommandIndex+8.
                s += " Sector: " + BitConverter.ToUInt16(frame, CommandIndex + 6);
                if (frame[CommandIndex + 8] == 0)
                    s += " Status: Success ";
                else
                    s += " Status: Failed (" + frame[CommandIndex + 8] + ") ";
                
                // Unlike the read and write acks, this callback fires for failures too, with the
                // raw status byte in the args.
                try {
                    _Server.OnBootloaderAck(new BootloaderEventArgs(BitConverter.toUInt32(frame, CommandIndex + 1), frame[CommandIndex + 5], BitConverter.ToUInt16(frame, CommandIndex + 6), frame[CommandIndex + 8], s));
                } catch (Exception e) {
                    s += String.format("\r\nError Reporting Bootloader Command - SID:%s", BitConverter.toUInt32(frame, CommandIndex + 1));
                    BelroniaAPN.WriteExceptionToLog(this, e);
                }
                break;
            case CMD_REGISTERED_SENSOR_RESPONSE:
                // An index byte is followed by four unsigned 32-bit device IDs at CommandIndex+2,
                // +6, +10 and +14; no callback is raised for this response.
                s += "RSL Response Index[" + frame[CommandIndex + 1] + "]: ";
                s += BitConverter.toUInt32(frame, CommandIndex + 2) + ", ";
                s += BitConverter.toUInt32(frame, CommandIndex + 6) + ", ";
                s += BitConverter.toUInt32(frame, CommandIndex + 10) + ", ";
                s += BitConverter.toUInt32(frame, CommandIndex + 14) + ", ";
                break;
            case CMD_NETWORK_STATUS_MESSAGE:
                // Only the low four bits of the byte at CommandIndex+10 are the status. Code 1
                // replaces the whole line, dropping the timestamp prefix.
                if ((frame[CommandIndex + 10] & 0x0F) == 1)
                    s = "Network Status: No network found, forming new network";
                else {
                    s += "Network Status: ";
                    // Code 0 carries the details: APN ID, a 16-bit network count, channel, network
                    // ID and mode byte.
                    if ((frame[CommandIndex + 10] & 0x0F) == 0) {
                        s += "APN: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                        s += ", NetCNT: " + BitConverter.ToUInt16(frame, CommandIndex + 5);
                        s += ", Channel: " + frame[CommandIndex + 7];
                        s += ", NetID: " + frame[CommandIndex + 8];
                        s += ", MODE: " + NetworkStateDecode(frame[CommandIndex + 9]);
                    } else
                        s += "ERROR [" + ((frame[CommandIndex + 10] & 0x0F)) + "]";
                }
                
                // The callback fires for every status code with all fields decoded, including when
                // the status reports an error.
                try {
                    _Server.OnNetworkStatus(new NetworkStatusEventArgs(BitConverter.toUInt32(frame, CommandIndex + 1), BitConverter.ToUInt16(frame, CommandIndex + 5), BitConverter.ToInt32(frame[CommandIndex + 7]), BitConverter.ToInt32(frame[CommandIndex + 8]), BitConverter.ToInt32(frame[CommandIndex + 9]), BitConverter.ToInt32(frame[CommandIndex + 10])));
                } catch (Exception e) {
                    s += String.format("\r\nError Reporting Network Status - SID:%s Status: %s", BitConverter.toUInt32(frame, CommandIndex + 1), frame[CommandIndex + 10]);
                    BelroniaAPN.WriteExceptionToLog(this, e);
                }
                break;
            case CMD_SENSOR_STATUS_INDICATOR:
                s += "Status Indication: ";
                s += "Device: " + BitConverter.toUInt32(frame, CommandIndex + 1);
                // Codes 0 to 4 each add a phrase; any other code leaves the line ending at the
                // device ID.
                if (frame[CommandIndex + 7] == 0)
                    s += " has joined network";
                else if (frame[CommandIndex + 7] == 1)
                    s += " has failed to join network";
                else if (frame[CommandIndex + 7] == 2)
                    s += " has handled queued message notification";
                else if (frame[CommandIndex + 7] == 3)
                    s += " address not found in network";
                else if (frame[CommandIndex + 7] == 4)
                    s += " message not delivered";

                try {
                    // The 16-bit value at CommandIndex+5 is passed along with the status code but
                    // is not part of the text.
                    _Server.OnSensorStatus(new SensorStatusEventArgs(BitConverter.toUInt32(frame, CommandIndex + 1), BitConverter.ToUInt16(frame, CommandIndex + 5), BitConverter.ToInt32(frame[CommandIndex + 7]), s));
                } catch (Exception e) {
                    s += String.format("\r\nError Reporting Sensor Status - SID:%s Status:%s", BitConverter.toUInt32(frame, CommandIndex + 1), frame[CommandIndex + 7]);
                    BelroniaAPN.WriteExceptionToLog(this, e);
                }
                break;
            case CMD_PARENT_MSG:
                {
                    // Two unsigned 32-bit IDs: the one at CommandIndex+1 is reported as SID and
                    // the one at CommandIndex+5 as PID.
                    s += "Parent-Link: " + BitConverter.toUInt32(frame, CommandIndex + 1) + " --> " + BitConverter.toUInt32(frame, CommandIndex + 5);
                }
                
                try {
                    byte[] Payload = null;
                    // In a plain frame, 13 bytes cover the 3-byte header, the command, the two IDs
                    // and the CRC, so the payload is whatever lies between the IDs and the CRC.
                    // Example: a 16-byte frame yields 3 payload bytes at indices 12 to 14. A frame
                    // of 13 bytes or fewer passes a null payload.
                    if (frame.length > 13) {
                        Payload = new byte[frame.length - 13];
                        System.arraycopy(frame, CommandIndex + 9, Payload, 0, Payload.length);
                    }
                    _Server.OnParentMsg(new ParentMessageEventArgs(BitConverter.toUInt32(frame, CommandIndex + 1), BitConverter.toUInt32(frame, CommandIndex + 5),Payload));
                } catch (Exception e) {
                    s += String.format("\r\nError Reporting Parent Message - SID:%s PID:%s", BitConverter.toUInt32(frame, CommandIndex + 1), BitConverter.toUInt32(frame, CommandIndex + 5));
                    BelroniaAPN.WriteExceptionToLog(this, e);
                }
                break;
            case CMD_DATA_MESSAGE:
            case CMD_DATA_MESSAGE_DL:
            case CMD_DATA_MESSAGE_ADL:
                // GetMessageString appends the sensor fields to the timestamped prefix already in
                // s.
                s = GetMessageString(s);

                try {
                    // Every DM_ getter is read fresh here, and the APN ID is whatever setAPNID
                    // stored, or Long.MIN_VALUE. Failures are logged but, unlike the other cases,
                    // not added to the text.
                    _Server.OnProcessData(new DataMessageEventArgs(this.getDM_SensorID(), this.getDM_Voltage(), this.getDM_RssiInbound(), this.getDM_RssiOutbound(), this.getDM_State(), this.getAPNID(), this.getDM_RawData(), this.getDM_MessageDate(), this.getDM_AuthCred(), this.getDM_AuthMsg(), s));
                } catch (Exception ex) {
                    BelroniaAPN.WriteExceptionToLog(this, ex);
                }
                break;


            case CMD_SPURIOUS_MESSAGE:
                // The sensor-waiting options bit alone decides the Valid label.
                s += "Spurious Message Detected!: " + (getIsSensorWaiting() ? "Valid" : "InValid");
                break;

            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * All three data message forms start with the unsigned sensor ID; any other command gives 0.
     */
    public long getDM_SensorID() throws Exception {
        if ((Command == CMD_DATA_MESSAGE) || (Command == CMD_DATA_MESSAGE_DL) || (Command == CMD_DATA_MESSAGE_ADL))
            return BitConverter.toUInt32(frame, CommandIndex + 1);
        else
            return 0;
    }

    public int getDM_RssiInbound() throws Exception {
        int rssiInbound = 0;
        // The RSSI position moves with the form, because DL inserts a 4-byte timestamp and ADL
        // also a 4-byte credential before it. The byte is read as a signed Java byte, so 0xB5
        // already yields -75.
        if (Command == CMD_DATA_MESSAGE) rssiInbound = frame[CommandIndex + 5];
        else if (Command == CMD_DATA_MESSAGE_DL) rssiInbound = frame[CommandIndex + 9];
        else if (Command == CMD_DATA_MESSAGE_ADL) rssiInbound = frame[CommandIndex + 13];
        if (rssiInbound > 128) rssiInbound -= 256;
        return rssiInbound;
    }

    public int getDM_RssiOutbound() throws Exception {
        int rssiOutbound = 0;
        if (Command == CMD_DATA_MESSAGE) rssiOutbound = frame[CommandIndex + 6];
        else if (Command == CMD_DATA_MESSAGE_DL) rssiOutbound = frame[CommandIndex + 10];
        else if (Command == CMD_DATA_MESSAGE_ADL) rssiOutbound = getDM_RssiInbound();
        if (rssiOutbound > 128) rssiOutbound -= 256;
        return rssiOutbound;
    }

    public double getDM_Voltage() {
        int RawReading = 0;
        // The voltage byte is read unsigned, giving 0 to 255.
        if (Command == CMD_DATA_MESSAGE) RawReading = this.frame[CommandIndex + 7] & 0xFF;
        else if (Command == CMD_DATA_MESSAGE_DL) RawReading = this.frame[this.CommandIndex + 11] & 0xFF;
        else if (Command == CMD_DATA_MESSAGE_ADL) RawReading = this.frame[CommandIndex + 14] & 0xFF;
        // Zero reports as 0.0 V. Any other reading maps as (raw + 150) / 100, so raw 150 gives 3.0
        // V and raw 255 gives 4.05 V.
        if (RawReading == 0) return 0.0;
        else return ((RawReading + 150) / 100.0);
    }

    /**
     * Holds 0xFFFF until a data message is read or setDM_NodeDesc stores a value; for other
     * commands the getter returns whatever is stored.
     */
    private int DM_NodeDesc = 0xFFFF;
    public int getDM_NodeDesc() throws Exception {
        // The 16-bit node description follows the voltage byte, at CommandIndex+8, +12 or +15
        // depending on the form.
        if (this.Command == CMD_DATA_MESSAGE)
            DM_NodeDesc = BitConverter.ToUInt16(this.frame, this.CommandIndex + 8);
        else if (this.Command == CMD_DATA_MESSAGE_DL)
            DM_NodeDesc = BitConverter.ToUInt16(this.frame, this.CommandIndex + 12);
        else if (this.Command == CMD_DATA_MESSAGE_ADL)
            DM_NodeDesc = BitConverter.ToUInt16(this.frame, this.CommandIndex + 15);

        return DM_NodeDesc;
    }
    public void setDM_NodeDesc(int profileID) {
        this.DM_NodeDesc = profileID;
    }

    private int DM_State;
    public int getDM_State() throws Exception {
        Extensions.debug("Getting state from " + Extensions.bytesToHex(this.frame), 23);
        Extensions.debug("\tCommand index: " + this.CommandIndex, 23);
        // The state byte follows the node description; it is kept signed and also cached in
        // DM_State.
        if (this.Command == CMD_DATA_MESSAGE)
            DM_State = this.frame[this.CommandIndex + 10];
        else if (this.Command == CMD_DATA_MESSAGE_DL)
            DM_State = this.frame[this.CommandIndex + 14];
        else if (this.Command == CMD_DATA_MESSAGE_ADL)
            DM_State = this.frame[this.CommandIndex + 17];
        Extensions.debug("\tState: " + DM_State, 23);
        return DM_State;
    }

    private Calendar DM_MessageDate;
    /**
     * Plain data messages carry no time, so they use the construction-time date. DL and ADL
     * convert the unsigned 32-bit seconds at CommandIndex+5 through
     * MineServer.GetCalendarFromSeconds. Other commands get the current UTC time on each call.
     */
    public Calendar getDM_MessageDate() throws Exception {
        long time = 0;
        if (this.Command == CMD_DATA_MESSAGE)
            DM_MessageDate = this.getMessageDate();
        else if (this.Command == CMD_DATA_MESSAGE_DL || this.Command == CMD_DATA_MESSAGE_ADL) {
            time = BitConverter.toUInt32(frame, CommandIndex + 5);

            Calendar c = MineServer.GetCalendarFromSeconds(time);

            DM_MessageDate = c;
        } else {
            DM_MessageDate = MineServer.CurrentUTC();
        }
        return DM_MessageDate;
    }

    private byte[] DM_RawData;
    /**
     * Returns a new copy of the bytes after each form's header, sized from DataLength minus the
     * header length (10, 14 or 17). Example: a 0x55 frame with DataLength 14 yields 4 bytes from
     * CommandIndex+11. Math.max turns a too-short length into an empty array, and other commands
     * return null.
     */
    public byte[] getDM_RawData() throws InterruptedException {
        byte[] buffer = null;
        if (this.Command == CMD_DATA_MESSAGE) {
            Extensions.debug("" + this.getDataLength(), 2);
            buffer = new byte[Math.max(0, this.getDataLength() - 10)];
            System.arraycopy(this.frame, this.CommandIndex + 11, buffer, 0, buffer.length);
        } else if (this.Command == CMD_DATA_MESSAGE_DL) {
            buffer = new byte[Math.max(0, this.getDataLength() - 14)];
            System.arraycopy(this.frame, this.CommandIndex + 15, buffer, 0, buffer.length);
        } else if (this.Command == CMD_DATA_MESSAGE_ADL) {
            buffer = new byte[Math.max(0, this.getDataLength() - 17)];
            System.arraycopy(this.frame, this.CommandIndex + 18, buffer, 0, buffer.length);
        }
        return DM_RawData = buffer;
    }

    private long DM_AuthCred;
    /**
     * Only the ADL form has a credential: the unsigned 32 bits between the timestamp and the RSSI
     * byte.
     */
    public long getDM_AuthCred() throws Exception {
        if (this.Command == CMD_DATA_MESSAGE_ADL)
            DM_AuthCred = BitConverter.toUInt32(this.frame, this.CommandIndex + 9);
        else
            DM_AuthCred = 0;
        return DM_AuthCred;
    }

    private byte[] DM_AuthMsg;
    /**
     * Assembles the bytes of an ADL message that sit alongside its credential: sensor ID (0-3),
     * timestamp (4-7), node description (8-9), voltage (10), state (11), then the raw data from
     * index 12. RSSI and the credential are left out. Example: 4 raw bytes give a 16-byte array.
     * Other commands return null.
     */
    public byte[] getDM_AuthMsg() throws InterruptedException {
        if (this.Command == CMD_DATA_MESSAGE_ADL) {
            byte[] AuthMsg;
            int Length = 12;


            // getDM_RawData allocates a new copy on each call, so this method makes three.
            Length += getDM_RawData().length;
            
            AuthMsg = new byte[Length];

            System.arraycopy(this.frame, this.CommandIndex + 1, AuthMsg, 0, 4);
            System.arraycopy(this.frame, this.CommandIndex + 5, AuthMsg, 4, 4);
            System.arraycopy(this.frame, this.CommandIndex + 15, AuthMsg, 8, 2);

            AuthMsg[10] = this.frame[this.CommandIndex + 14];
            AuthMsg[11] = this.frame[this.CommandIndex + 17];

            System.arraycopy(getDM_RawData(), 0, AuthMsg, 12, getDM_RawData().length);
            
            return DM_AuthMsg = AuthMsg;
        }
        return DM_AuthMsg = null;
    }

    /**
     * Appends the decoded sensor fields to s. Node description 34 is decoded from its first six
     * raw bytes, while every other type prints the raw data as hex.
     */
    public String GetMessageString(String s) throws Exception{
        s += "Sensor Data: Device: " + getDM_SensorID() + "";
        s += ", SensorType: " + getDM_NodeDesc();
        s += ", RSSI: " + getDM_RssiInbound() + "";
        s += "dBm, Volts: " + getDM_Voltage() + "";
        s += "V, STS: 0x" + Integer.toHexString(getDM_State());
        if (getDM_NodeDesc() == 34) {
            // Reads three signed 16-bit values: a temperature in tenths of a degree (235 prints as
            // 23.5), a ppm reading and a ppm-TWA reading.
            double d = BitConverter.toInt16(getDM_RawData(), 0) / 10.0;
            int i = BitConverter.toInt16(getDM_RawData(), 2);
            short d2 = BitConverter.toInt16(getDM_RawData(), 4);
            s += String.format(", Data: %.1f\u00b0 C, %d ppm, %d ppm-TWA", d, i, d2);
        } else {
            s += ", Data: " + BitConverter.toString(getDM_RawData()).replace("-", "");
        }
        // Only DL shows the embedded time, and only ADL shows the credential; plain messages show
        // neither.
        if (this.Command == CMD_DATA_MESSAGE_DL)
            s += ", DLTIME: " + getDM_MessageDate().toString();
        if (this.Command == CMD_DATA_MESSAGE_ADL)
            s += ", AuthCred: " + this.getDM_AuthCred();
        return s;
    }
}
