/*
 * Runs the server side of a binary gateway protocol. Raw frames from MineTCPSocket or
 * MineUDPSocket reach ProcessBytes, which answers short text pings, reads the clear 10-byte prefix
 * and decrypts secured packets with the gateway's key. It then drops repeated sequences and passes
 * packets from known gateways to ProcessPacket. ProcessPacket switches on the response code to
 * unpack sensor messages, save or send gateway configuration, record a startup, or page out queued
 * sensor commands and sensor IDs, and it encrypts the reply when the header asks for it. Gateways
 * and sensors live in two shared concurrent maps unless an external storage handler is assigned,
 * in which case the Find methods go to it instead. Results leave through handler lists: message,
 * exception, persistence and unknown-device handlers each get a new thread per event, while the
 * On* acknowledgement methods call the response handlers in turn.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Parameter;
import com.belronia.mine.Encryption.GW_Encryption;
import com.belronia.mine.EventHandling.Event;
import com.belronia.mine.EventHandling.EventListener;
import com.belronia.mine.EventHandling.ExceptionHandlerThread;
import com.belronia.mine.EventHandling.GatewayMessageHandlerThread;
import com.belronia.mine.EventHandling.GatewayResponseHandler;
import com.belronia.mine.EventHandling.PersistGatewayHandlerThread;
import com.belronia.mine.EventHandling.PersistSensorHandlerThread;
import com.belronia.mine.EventHandling.SensorMessageHandlerThread;
import com.belronia.mine.EventHandling.UnknownGatewayHandlerThread;
import com.belronia.mine.EventHandling.UnknownSensorHandlerThread;
import com.belronia.mine.Exceptions.ArgumentNullException;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.BootloaderEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.DataMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.NetworkStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ParentMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ReadConfigEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.SensorStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.WriteConfigEventArgs;
import com.belronia.mine.BelroniaAPN.MSAPI;
import com.belronia.mine.BelroniaMineAPI.enums.eConfigSection;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayMessageType;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eMineListenerProtocol;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.WebPackages.IPEndPoint;
import com.belronia.mine.WebPackages.UdpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the device maps, the in-flight packet list, the handler lists and up to two sockets; each
 * socket it creates is given this instance at construction.
 */
public class MineServer
{
    /**
     * Static, so the version text can be read without building a server or opening sockets.
     */
    public static String getVersion()
    {
        return "Mine Library Version: 2.1.0.1";
    }

    /**
     * Creates only the sockets the protocol names, on one address and port, so the other socket
     * field stays null and StartServer and StopServer skip it. The built-in GatewayResponseHandler
     * is then given this server and added to GatewayResponseHandlers, which the field initializer
     * has already created empty, so it is the first response handler each On* method calls. If a
     * socket constructor throws, no handler is added.
     */
    public MineServer(eMineListenerProtocol _protocol, InetAddress localaddr, int port) throws IOException
    {
        switch (_protocol)
        {
            case TCPAndUDP:
                TCPSocket = new MineTCPSocket(this, localaddr, port);
                UDPSocket = new MineUDPSocket(this, localaddr, port);
                break;
            case TCP:
                TCPSocket = new MineTCPSocket(this, localaddr, port);
                break;
            case UDP:
                UDPSocket = new MineUDPSocket(this, localaddr, port);
                break;
        }
        gatewayresponsehandler = new GatewayResponseHandler();
        gatewayresponsehandler._Server = this;
        addGatewayResponseHandler(gatewayresponsehandler);
    }


    /**
     * Gateways keyed by GatewayID. RegisterGateway and RemoveGateway always write here, but
     * FindGateway reads it only while no external storage handler is assigned;
     * FindGatewayByExternalIdentifier always scans it. Public, so callers can bypass the checks in
     * RegisterGateway.
     */
    public ConcurrentHashMap<Integer, Gateway> _Gateways = new ConcurrentHashMap<Integer, Gateway>();
    /**
     * Sensors keyed by SensorID, one entry per sensor however many gateways list it; which gateway
     * serves which sensor is kept in each Gateway's registered list, not here.
     */
    public ConcurrentHashMap<Integer, Sensor> _Sensors = new ConcurrentHashMap<Integer, Sensor>();
    /**
     * Null unless the constructor's protocol includes TCP; StartServer and StopServer test it
     * before use.
     */
    private MineTCPSocket TCPSocket = null;
    /**
     * Null unless the constructor's protocol includes UDP; tested before use in the same way as
     * the TCP socket.
     */
    private MineUDPSocket UDPSocket = null;
    private GatewayResponseHandler gatewayresponsehandler;

    /**
     * Instance copy of the debug switch; when true, registration details, gateway messages and
     * RX_SHandler output are printed to standard output.
     */
    private boolean ShowDebugMessages = false;

    /**
     * Sets the static flag in Extensions as well, so Extensions.debug output changes for every
     * server in the process, not only this one.
     */
    public void ShowDebugMessages(boolean toggle)
    {
        this.ShowDebugMessages = toggle;
        Extensions.ShowDebugMessages = toggle;
    }

    /**
     * TCP listeners start before UDP ones; an exception from the TCP side propagates before UDP is
     * started.
     */
    public void StartServer() throws Exception
    {
        Extensions.debug("Reached StartServer.");
        if (TCPSocket != null)
        {
            TCPSocket.StartTCPListeners();
        }
        if (UDPSocket != null)
        {
            UDPSocket.StartUDPListeners();
        }
        Extensions.debug("Finished StartServer.");
    }

    /**
     * Stops in the same order as StartServer; an exception while stopping TCP leaves the UDP
     * listeners running.
     */
    public void StopServer() throws InterruptedException, IOException
    {
        if (TCPSocket != null)
        {
            TCPSocket.StopTCPListeners();
        }
        if (UDPSocket != null)
        {
            UDPSocket.StopUDPListeners();
        }

    }

    Gateway gate = null;

    /**
     * Rejects null, IDs below 1, and IDs that FindGateway already resolves, then stores the
     * gateway locally. With an external store assigned, the duplicate check asks that store while
     * the insertion still goes only to the local map.
     */
    public void RegisterGateway(Gateway gateway) throws Exception
    {
        gate = gateway;
        if (gateway == null)
        {
            throw new ArgumentNullException("gateway");
        }
        if (gateway.GatewayID < 1)
        {
            throw new Exception("Invalid GatewayID");
        }
        if (this.FindGateway(gateway.GatewayID) != null)
        {
            throw new Exception("GatewayID " + gateway.GatewayID + " is already registered");
        }
        _Gateways.put(gateway.GatewayID, gateway);
    }

    /**
     * Removes only from the local map; an absent ID is ignored, and the gateway's sensors stay in
     * _Sensors and in other gateways' lists.
     */
    public void RemoveGateway(int gatewayID)
    {
        _Gateways.remove(gatewayID);
    }

    /**
     * Gives the external store's answer when one is assigned, otherwise the local entry, or null
     * for an unknown ID. A store exception is logged through the exception handlers and also
     * becomes null, so callers cannot tell a failure from a missing gateway.
     */
    public Gateway FindGateway(int gatewayID)
    {
        try
        {
            if (ExternalDeviceStorageHandler != null)
            {
                return ExternalDeviceStorageHandler.FindGateway(gatewayID);
            }
            return _Gateways.get(gatewayID);
        }
        catch (Exception ex)
        {
            Extensions.debug(ex.toString());
            OnLogException(ex, "MineServer.FindGateway invalid GatewayID");
            return null;
        }
    }

    /**
     * Needs a non-null sensor with an ID of at least 1 and a gateway FindGateway can resolve. One
     * sensor may sit on several gateways: only the same sensor twice on one gateway is refused.
     * The sensor goes into _Sensors only when FindSensor does not already resolve it, and then the
     * gateway adds it to its own list.
     */
    public void RegisterSensor(int gatewayID, Sensor sensor) throws Exception
    {
        if (sensor == null)
        {
            throw new ArgumentNullException("sensor");
        }
        if (sensor.SensorID < 1)
        {
            throw new Exception("Invalid SensorID");
        }
        Gateway MineGateway = FindGateway(gatewayID);
        if (MineGateway == null)
        {
            throw new Exception("GatewayID " + gatewayID + " is not registered");
        }
        if (ShowDebugMessages)
        {
            System.out.println("    MineGateway ID: " + MineGateway.GatewayID);
        }
        // indexOf relies on Sensor's equals, so what counts as the same sensor is decided by that
        // class.
        if (MineGateway.getRegisteredSensors().indexOf(sensor) >= 0)
        {
            throw new Exception("SensorID " + sensor.SensorID + " is already assigned to gatewayID " + gatewayID);
        }
        if (FindSensor(sensor.SensorID) == null)
        {
            _Sensors.put(sensor.SensorID, sensor);
        }
        MineGateway.RegisterSensor(sensor);

    }

    /**
     * Unlinks the sensor from every gateway FindGatewaysForSensor returns, then drops it from the
     * local map; an unknown ID returns with no change. With a store assigned, the gateways come
     * from the store while the removal touches only _Sensors.
     */
    public void RemoveSensor(int sensorID) throws InterruptedException
    {
        Sensor sensor = FindSensor(sensorID);
        if (sensor == null)
        {
            return;
        }
        for (Gateway g : FindGatewaysForSensor(sensorID))
        {
            g.UnRegisterSensor(sensor);
        }
        _Sensors.remove(sensorID);

    }

    /**
     * Mirrors FindGateway for sensors: store first, else local map, null when unknown. Store
     * failures are logged and also give null.
     */
    public Sensor FindSensor(int sensorID) throws InterruptedException
    {
        try
        {
            if (ExternalDeviceStorageHandler != null)
            {
                return ExternalDeviceStorageHandler.FindSensor(sensorID);
            }
            return _Sensors.get(sensorID);
        }
        catch (Exception ex)
        {
            Extensions.debug(ex.toString());
            OnLogException(ex, "MineServer.FindSensor invalid SensorID");
            Extensions.debug("FindSensor is returning null.");
            return null;
        }

    }

    /**
     * Without a store, an unknown gateway makes the getRegisteredSensors call fail inside the try,
     * which logs and returns null; RetrieveMessages turns that null into an empty list.
     */
    public List<Sensor> FindSensorsForGateway(int gatewayID) throws InterruptedException
    {
        try
        {
            if (ExternalDeviceStorageHandler != null)
            {
                return ExternalDeviceStorageHandler.FindSensorsByGateway(gatewayID);
            }
            Gateway gateway = FindGateway(gatewayID);
            return gateway.getRegisteredSensors();
        }
        catch (Exception ex)
        {
            Extensions.debug(ex.toString());
            OnLogException(ex, "MineServer.FindGateway invalid GatewayID");
            Extensions.debug("FindSensor is returning null.");
            return null;
        }
    }

    /**
     * Without a store, scans every local gateway and keeps those whose registered list contains
     * the sensor, calling FindSensor once per gateway. Any failure is logged and gives null rather
     * than an empty list.
     */
    public List<Gateway> FindGatewaysForSensor(int sensorID) throws InterruptedException
    {
        try
        {
            if (ExternalDeviceStorageHandler != null)
            {
                return ExternalDeviceStorageHandler.FindGatewaysBySensor(sensorID);
            }
            List<Gateway> list = new CopyOnWriteArrayList<Gateway>();
            for (Gateway gateway : _Gateways.values())
            {
                if (gateway.getRegisteredSensors().contains(FindSensor(sensorID)))
                {
                    list.add(gateway);
                }
            }
            return list;
        }
        catch (Exception ex)
        {
            Extensions.debug(ex.toString());
            OnLogException(ex, "MineServer.FindGateway invalid GatewayID");
            Extensions.debug("FindSensor is returning null.");
            return null;
        }
    }

    /**
     * Appends the raw command frame to the sensor's queue and marks it pending; RetrieveMessages
     * later sends queued frames in order, and HandleActionControlAck removes the oldest one per
     * acknowledgement. With isUrgent, the sensor's urgent flag is set and every gateway listing
     * the sensor gets HasUrgentTraffic, so its next gwp ping is answered CB instead of OK. An
     * unknown sensor throws before anything changes.
     */
    public void EnqueueCommand(int sensorID, byte[] commandFrame, Boolean isUrgent) throws Exception
    {
        Sensor sens = FindSensor(sensorID);
        if (sens == null)
        {
            throw new Exception("Sensor " + sensorID + " not found");
        }
        sens.getActionControlCommands().add(commandFrame);
        sens.PendingActionControlCommand = true;
        if (isUrgent)
        {
            if (!sens.getActionControlCommandIsUrgent())
            {
                sens.setActionControlCommandIsUrgent(true);
            }
            for (Gateway item : FindGatewaysForSensor(sensorID))
            {
                item.HasUrgentTraffic = true;
            }
        }
    }

    /**
     * Empties the queue and clears the urgent flag; PendingActionControlCommand keeps its value,
     * and RetrieveMessages then finds an empty list and sends nothing for this sensor.
     */
    public void ClearCommandQueue(int sensorID) throws Exception
    {
        Sensor sens = FindSensor(sensorID);
        if (sens == null)
        {
            throw new Exception("Sensor not found");
        }
        sens.ActionControlCommands.clear();
        sens.ActionControlCommandIsUrgent = false;
    }
    // '**********************************************************************************
    // '* Client Event Invocation
    // '**********************************************************************************

    private <E> void RaiseEventHelper(Event<E> eventHandler, Object eventArgs)
    {

        Event<E> handler = eventHandler;
        EventListener<Integer> listener = new EventListener<Integer>()
        {
            @Override
            public void onNotify(Object source, Integer message)
            {
            }
        };


        // Passes eventArgs and a null second argument to dispatch; a null event does nothing.
        if (handler != null)
        {
            handler.dispatch(eventArgs, null);
        }
    }

    /**
     * Both OnLogException overloads end in HandleExceptionProcessing, which starts one thread per
     * registered exception handler; with no handlers the exception goes nowhere.
     */
    protected void OnLogException(Exception ex, String location)
    {
        this.HandleExceptionProcessing(ex);
    }

    /**
     * Asks each persist-gateway handler, on its own thread, to save this gateway; ProcessPacket
     * calls it whenever a response code changed gateway state.
     */
    protected void OnPersistGateway(int gatewayID)
    {
        this.HandlePersistGatewayProcessing(gatewayID);
    }

    /**
     * Sensor counterpart of OnPersistGateway, called after a configuration or command
     * acknowledgement changes a sensor.
     */
    protected void OnPersistSensor(int sensorID)
    {
        this.HandlePersistSensorProcessing(sensorID);
    }

    // Gateway operations
    protected void OnGatewayMessage(GatewayMessage gatewayMessage) throws InterruptedException
    {
        // Returns once the handler threads are started; it does not wait for them to finish.
        Extensions.debug("Reached OnGatewayMessage", 0);
        this.HandleGatewayMessageProcessing(gatewayMessage);
    }

    private void OnLogException(Exception e)
    {
        this.HandleExceptionProcessing(e);
    }

    /**
     * Resolves the gateway again so handlers get the Gateway object; the lookup gives null if the
     * gateway has been removed in the meantime.
     */
    protected void OnSensorMessages(List<SensorMessage> sensorMessages, int gatewayID)
    {
        this.HandleSensorMessageProcessing(sensorMessages, this.FindGateway(gatewayID));
    }

    /**
     * Starts one UnknownGatewayHandlerThread per handler and returns at once, so the handlers run
     * concurrently and in no fixed order.
     */
    protected void OnUnknownGateway(int gatewayID, eGatewayType gatewayType)
    {
        for (iUnknownGatewayHandler handler : UnknownGatewayHandlers)
        {
            UnknownGatewayHandlerThread t = new UnknownGatewayHandlerThread(handler, gatewayID, gatewayType);
            t.start();
        }
    }

    /**
     * Called from ProcessMessage when a frame's status byte is 1; each handler gets the sensor ID
     * and application parsed from that frame on its own thread.
     */
    protected void OnUnknownSensor(int sensorID, eSensorApplication sensorApplication)
    {
        for (iUnknownSensorHandler handler : UnknownSensorHandlers)
        {
            UnknownSensorHandlerThread t = new UnknownSensorHandlerThread(handler, sensorID, sensorApplication);
            t.start();
        }
    }

    /**
     * Linear search of the local map with Objects.equals, so a null identifier matches a gateway
     * whose identifier is null; the external store is never asked. Returns the first match in map
     * iteration order, or null.
     */
    public Gateway FindGatewayByExternalIdentifier(String externalIdentifier)
    {
        for (Gateway gate : _Gateways.values())
        {
            if (Objects.equals(gate.ExternalIdentifier, externalIdentifier))
            {
                return gate;
            }
        }
        return null;
    }

    /**
     * Makes the duplicate check and the add one step, so two threads carrying the same gateway ID
     * and sequence cannot both pass; pruning is guarded by the same lock.
     */
    private Object threadLock = new Object();

    /**
     * Recently received packets matched by gateway ID and sequence; CopyOnWriteArrayList lets
     * loops iterate while the list changes.
     */
    private List<InboundPacket> ActivePackets = new CopyOnWriteArrayList<InboundPacket>();
    /**
     * Number of ProcessBytes calls in progress; the finally block decrements it, so early returns
     * and exceptions keep it balanced.
     */
    private int _RunningPackets = 0;

    /**
     * Turns one raw frame into the reply bytes. An unrecognised ping or rejected header gives an
     * empty array; duplicates, unknown gateways and failures give null; otherwise the result comes
     * from ProcessPacket. Binary layout read here: 0-3 gateway ID, 4-7 security, 8 version, 9
     * sequence, 10-11 power, 12 response code, 13 more flag, 14-15 message count, then messages
     * from byte 16.
     */
    public byte[] ProcessBytes(byte[] Message) throws Exception
    {
        // Returned unchanged for an unknown ping text, a gwp ping from an unknown gateway and a
        // rejected header.
        byte[] ResponseBuffer = new byte[0];
        byte[] bs = null;
        try
        {
            // Counted before any return path, so the matching decrement in finally always applies.
            _RunningPackets++;
            // Check for ping
            if (Message.length < 16)
            {
                try
                {
                    // Decoded with the platform default charset and trimmed, so surrounding NUL
                    // bytes, spaces or line endings around the keyword are accepted.
                    String str = new String(Message).trim();
                    if (str.equals("TCPTest") || str.equals("UDPTest"))
                    {
                        ResponseBuffer = Extensions.asciiStringToByte("Success");

                    }
                    else if (str.toLowerCase().startsWith("gwp="))
                    {
                        // Example: "GWP=42" is lowercased to "gwp=42", the prefix removal leaves
                        // "42", and the ID is 42; any literal "/0" is removed as well. Text that
                        // is not a number throws, and the catch below logs it and returns the
                        // empty buffer.
                        int gwID = Integer.parseInt(str.toLowerCase().trim().replace("gwp=", "").replace("/0", ""));
                        Gateway Gateway1 = this.FindGateway(gwID);
                        if (Gateway1 != null)
                        {
                            // OK is chosen while HasUrgentTraffic is false and CB while it is set;
                            // EnqueueCommand sets the flag, and codes 0 and 1 in ProcessPacket
                            // clear it once messages have been sent down.
                            if (Gateway1.HasUrgentTraffic == false)
                            {
                                ResponseBuffer = Extensions.asciiStringToByte("OK");
                            }
                            else
                            {
                                ResponseBuffer = Extensions.asciiStringToByte("CB");
                            }
                        }
                    }

                    return ResponseBuffer;
                }
                catch (Exception ex)
                {
                    OnLogException(ex, "MineServer.ProcessBytes invalid ping");
                    return ResponseBuffer;
                }
            }

            Gateway SensorGateway = null;
            InboundPacket Packet = new InboundPacket();
            // The receive time is taken in UTC so the pruning step can age this entry out after 15
            // seconds.
            Calendar receivedDate = CurrentUTC();
            Packet.setReceivedDate(receivedDate);
            Packet.setVersion(Message[8]);
            Packet.setSequence(Message[9]);

            // These fields are read before decryption because bytes 0-9 are never encrypted:
            // EncryptPacket and DecryptPacket both leave that prefix in clear.
            Packet.setGatewayID(BitConverter.toInt32(Message, 0));
            Packet.setSecurity(BitConverter.ToUInt32(Message, 4));
            // Gateway ID 0 is always dropped. Because && binds tighter than ||, ID 4294967295 is
            // dropped only when security is nonzero or byte 12 is not 7; byte 12 is read here
            // before any decryption.
            if (Packet.getGatewayID() == 0 || Packet.getGatewayID() == 4294967295L && (Packet.getSecurity() != 0 || Message[12] != 7))
            {
                return ResponseBuffer;
            }
            // IDs at or above Integer.MAX_VALUE are not looked up by number; Integer.MAX_VALUE
            // itself is matched later by external identifier.
            if (Packet.getGatewayID() < java.lang.Integer.MAX_VALUE)
            {
                SensorGateway = FindGateway((int) Packet.getGatewayID());
            }

            boolean needsResetEncryption = false;

            // Decryption is tried only for a known gateway with a nonzero security field. The
            // decrypted copy replaces Message, and an exception or an unknown message type in the
            // decrypted byte 12 is taken to mean the keys disagree.
            if (Packet.getSecurity() > 0 && SensorGateway != null)
            {
                try
                {
                    Message = DecryptPacket(SensorGateway, Message);
                    eGatewayMessageType responseType = eGatewayMessageType.ToMessageType(Message[12]);
                    if (responseType == null)
                    {
                        needsResetEncryption = true;
                    }
                }
                catch (Exception e)
                {

                    needsResetEncryption = true;
                }
            }

            // Instead of processing the packet, a fresh startup reply carrying new key material is
            // built, at most once per hour per gateway; inside that hour the byte[] overload
            // returns null and the packet gets no answer.
            if (needsResetEncryption)
            {
                return resetEncryptionAck(SensorGateway, Packet);

            }
            // Read from the decrypted copy when there was one, whose length DecryptPacket took
            // from the plaintext's last two bytes.
            Packet.setPower(BitConverter.ToUInt16(Message, 10));
            Packet.setResponse(Message[12] & 0xFF);
            Packet.setMore(Message[13] != 0);
            Packet.setMessageCount(BitConverter.ToUInt16(Message, 14));
            Packet.setMessage(Message);

            Boolean DuplicatePacket = false;

            // The same gateway ID and sequence already in the list marks this packet as a
            // duplicate, and it is not added.
            synchronized (threadLock)
            {
                for (InboundPacket ip : ActivePackets)
                {
                    if (ip.getGatewayID() == Packet.getGatewayID() && ip.getSequence() == Packet.getSequence())
                    {
                        DuplicatePacket = true;
                        Packet.isDuplicate = true;
                        break;
                    }
                }
                if (!DuplicatePacket)
                {
                    ActivePackets.add(Packet);
                }
            }

            // Cleanup old packets
            if (DuplicatePacket)
            {
                // A duplicate gets null, the same as an unknown gateway, so no reply is sent.
                return null;
            }
            else
            {
                // This packet is taken out again, then the list is walked from the end so removing
                // index i-1 cannot shift an entry still to be visited. Any entry received over 15
                // seconds ago goes: received at t and checked at t+16s, the cutoff t+1s is after
                // t, so it is removed.
                synchronized (threadLock)
                {
                    ActivePackets.remove(Packet);
                    for (int i = ActivePackets.size(); i > 0; i--)
                    {
                        Calendar c = CurrentUTC();
                        c.add(Calendar.SECOND, -15);
                        Date fifteenSecondsAgo = c.getTime();
                    if (fifteenSecondsAgo.after(ActivePackets.get(i-1).getReceivedDate().getTime()))
                    {
                        ActivePackets.remove(i-1);
                    }
                    }
                }
            }

            // A gateway sending ID Integer.MAX_VALUE, security 0 and code 7 is matched on the six
            // bytes from offset 16, printed as hex with dashes stripped, the same stripping
            // RecordGatewayStartup applies to MAC bytes before storing ExternalIdentifier.
            if (Packet.getGatewayID() == java.lang.Integer.MAX_VALUE && Packet.getSecurity() == 0 && Packet.getResponse() == 7)
            {
                SensorGateway = FindGatewayByExternalIdentifier(BitConverter.toString(Packet.getMessage(), 16, 6).replace("-",""));
            }
            try
            {
                // From an unknown gateway only a startup, code 11, is reported to the
                // unknown-gateway handlers; every other packet is dropped with null.
                if (SensorGateway == null && Packet.getResponse() != 11)
                {
                    // Unknown gateway
                    return null;
                }
                else if (SensorGateway == null)
                {
                    if (Packet.getResponse() == 11)
                    {
                        // During a startup the message-count field carries the gateway type, the
                        // same field RecordGatewayStartup compares with the registered type.
                        eGatewayType type = eGatewayType.LookUp(Packet.getMessageCount());
                        try
                        {
                            this.OnUnknownGateway((int) Packet.getGatewayID(), type);
                        }
                        catch (Exception ex)
                        {
                            OnLogException(ex, "proccessmessages -> proccessing unknowngateway");
                        }

                    }
                    return null;
                }
                else
                {
                    bs = ProcessPacket(Packet, SensorGateway);
                }
            }

            catch (Exception ex2)
            {
                OnLogException(ex2, "packet -> null && SensorGateway -> null");
                return null;
            }

        }
        catch (Exception ex)
        {
            // Any failure not caught further in is logged, and the caller gets null.
            OnLogException(ex, "MineUDPSocket.HandleUDPSocketComm(byte[] Message, IPEndPoint clientEndPoint, UdpClient udpListener)");
            return null;
        }
        finally
        {
            _RunningPackets--;
        }
        // Reached only through the ProcessPacket branch; every other path has already returned.
        return bs;

    }


    /**
     * Turns the payload of a startup (11) or sensor ID list request (2) into name/value parameters
     * for the GatewayMessage; other message types return an empty list. Which payload bytes are
     * read depends on the numeric gateway type, and offsets count from getPayload(), not from the
     * raw frame.
     */
    public List<Parameter> GetStartUPParameters(int gatewayType, InboundPacket packet, int messageType) throws Exception
    {
        List<Parameter> paraList = new CopyOnWriteArrayList<Parameter>();
        if (messageType == 11)
        {
            //Start Up Message
            String fw = String.format("%1$d.%2$d.%3$d.%4$d", packet.getPayload()[0], packet.getPayload()[1], packet.getPayload()[2], packet.getPayload()[3]);
            paraList.add(new Parameter("FirmwareVersion", fw));
            switch (gatewayType)
            {
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    // The six bytes after the firmware version are written as hex pairs separated
                    // by spaces; a payload longer than 10 bytes also adds the POE power type.
                    byte[] EGWMacBytes = new byte[6];
                    System.arraycopy(packet.getPayload(), 4, EGWMacBytes, 0, 6);
                    String EGWMacAddress = BitConverter.ToString(EGWMacBytes).replace('-', ' ');
                    paraList.add(new Parameter("MacAddress", EGWMacAddress));
                    if (packet.getPayload().length > 10)
                    {
                        paraList.add(new Parameter("EthernetGatewayPowerType", "POE"));
                    }
                    break;
                case 17:
                case 18:
                case 22:
                case 23:
                    try
                    {
                        // Builds "<unsigned 64-bit value at offset 4>|<up to ten characters from
                        // bytes 12-21>", the same string RecordGatewayStartup stores as
                        // ExternalIdentifier for these types; each byte is cast straight to a
                        // char.
                        long MEID = BitConverter.toUInt64(packet.getPayload(), 4);
                        String Identifiers = MEID + "|";


                        Extensions.debug("Packet Payload: " + Extensions.hexStr(packet.getPayload()), 35);
                        for (int i = 12; i < 22 && i < packet.getPayload().length; i++)
                        {
                            Identifiers += (char) packet.getPayload()[i];
                        }
                        paraList.add(new Parameter("MEID", Identifiers));

                        if (packet.getPayload().length > 22)
                        {
                            // Byte 22, when present, maps 1 to source 3 and 2 or 3 to source 12;
                            // any other value adds nothing.
                            switch (packet.getPayload()[22])
                            {
                                case 1:
                                    paraList.add(new Parameter("PowerSourceID", "3"));
                                    paraList.add(new Parameter("PowerSupply", "LinePower"));
                                    break;
                                case 2:
                                    paraList.add(new Parameter("PowerSourceID", "12"));
                                    paraList.add(new Parameter("PowerSupply", "BatteryBackup"));
                                    break;
                                case 3:
                                    paraList.add(new Parameter("PowerSourceID", "12"));
                                    paraList.add(new Parameter("PowerSupply", "BatteryBackupGPS"));
                                    break;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failure, such as a payload too short for the 64-bit read, is logged
                        // with the payload length, and the parameters gathered so far are still
                        // returned.
                        OnLogException(new Exception("packet payload length: " + packet.getPayload().length, ex), "MineServer.GetStartUPParameters(int gatewayType, InboundPacket packet, int messageType)");
                    }
                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                    // These types carry the power byte at payload offset 4 and take everything
                    // from offset 6 onward as the MAC text.
                    switch (packet.getPayload()[4])
                    {
                        // Powersupply
                        case 1: // Line Power
                            paraList.add(new Parameter("PowerSourceID", "3"));
                            paraList.add(new Parameter("PowerSupply", "LinePower"));
                            break;
                        case 2: // Battery Backup
                            paraList.add(new Parameter("PowerSourceID", "12"));
                            paraList.add(new Parameter("PowerSupply", "BatteryBackup"));
                            break;
                        case 3: // Battery Backup on GPS
                            paraList.add(new Parameter("PowerSourceID", "12"));
                            paraList.add(new Parameter("PowerSupply", "BatteryBackupGPS"));
                            break;
                    }
                    paraList.add(new Parameter("MacAddress", BitConverter.toString(packet.Payload, 6, packet.Payload.length - 6)));
                    break;
                default:
                    // Any type not listed reads the six bytes after the firmware version as its
                    // MAC, like types 4 to 7.
                    byte[] MacBytes = new byte[6];
                    System.arraycopy(packet.getPayload(), 4, MacBytes, 0, 6);
                    String Mac = BitConverter.ToString(MacBytes).replace('-', ' ');
                    paraList.add(new Parameter("MacAddress", Mac));
            }

        }

        else if (messageType == 2)
        {

            // Sensor ID List
            String devcnt = "";
            String chan = "";
            // Types 17 and 18 read a one-byte device count at 0 and the channel at 2; other types
            // read a two-byte count at 0 and the channel at 3.
            switch (gatewayType)
            {
                case 17:
                case 18:
                    devcnt = Byte.toString(packet.getPayload()[0]);
                    chan = Byte.toString(packet.getPayload()[2]);

                    paraList.add(new Parameter("LastKnownDeviceCount", devcnt));
                    paraList.add(new Parameter("LastKnownChannel", chan));

                    if (packet.getPayload().length > 3)
                    {
                        String sig = Byte.toString(packet.getPayload()[3]);
                        paraList.add(new Parameter("CurrentSignalStrength",sig));
                    }
                    break;
                default:

                    devcnt = String.valueOf(BitConverter.ToUInt16(packet.getPayload(), 0));
                    chan = Byte.toString(packet.getPayload()[3]);
                    paraList.add(new Parameter("LastKnownDeviceCount", devcnt));
                    paraList.add(new Parameter("LastKnownChannel",chan));

                    // Extra bytes are read only for the listed types: signal strength at 4 for
                    // 22/23 and 24-27, network type at 5 for 22/23 and at 6 for 24-27.
                    if (packet.getPayload().length > 4)
                    {
                        String sig = "";
                        String netType = "";
                        switch (gatewayType)
                        {
                            // Read SignalStrength and Current NetworkType
                            case 17:
                            case 18:
                            case 22:
                            case 23:
                                sig = Byte.toString(packet.getPayload()[4]);
                                netType = Byte.toString(packet.getPayload()[5]);
                                paraList.add(new Parameter("CurrentSignalStrength",sig));
                                paraList.add(new Parameter("CellNetworkType", netType));
                                break;
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                                sig = Byte.toString(packet.getPayload()[4]);
                                netType = Byte.toString(packet.getPayload()[6]);
                                paraList.add(new Parameter("CurrentSignalStrength",sig));
                                paraList.add(new Parameter("CellNetworkType", netType));
                                break;
                        }
                    }
                    break;
            }
        }
        return paraList;
    }

    /**
     * Stream entry: delegates with no UDP endpoint, so the reply is written to outputStream.
     */
    void ProcessPacket(InboundPacket packet, Gateway sensorGateway, InputStream inputStream, OutputStream outputStream)
    {
        ProcessPacket(packet, sensorGateway, inputStream, outputStream, null, null);
    }

    /**
     * Datagram entry: delegates with no streams, so the reply is sent through udpListener to
     * clientEndPoint.
     */
    void ProcessPacket(InboundPacket packet, Gateway sensorGateway, IPEndPoint clientEndPoint, UdpClient udpListener)
    {
        ProcessPacket(packet, sensorGateway, null, null, clientEndPoint, udpListener);
    }

    /**
     * Builds the reply for one accepted packet. It checks the sequence for a resend, fills a
     * GatewayMessage, then dispatches on the response code; afterwards it requests persistence if
     * gateway state changed, publishes the message unless it is a resend, and encrypts the reply
     * when required.
     */
    byte[] ProcessPacket(InboundPacket packet, Gateway sensorGateway) throws Exception
    {
        Extensions.debug("ProcessPacket", 50);
        Boolean GatewayUpdated = false;
        // The 16-byte header echoes gateway ID, security, version and sequence; byte 14 starts as
        // the received code, and the reply builders overwrite it when they answer with a different
        // one.
        byte[] Header = this.ResponseHeader(packet);
        Extensions.debug("Header length: " + Header.length, 35);

        byte[] ResponseBuffer = null;

        GatewayMessage GM = new GatewayMessage();
        Extensions.debug("sensorGatewayID: " + sensorGateway.GatewayID + " isdirty: " + sensorGateway.getIsDirty());

        // Sequence 0 is never treated as a resend. Example: LastSequence 5 and an incoming 5 mark
        // a duplicate, which skips message parsing and handler notification but still builds a
        // reply.
        Boolean DuplicateMessage = (packet.getSequence() != 0) && (sensorGateway.LastSequence == packet.getSequence());
        if (DuplicateMessage == false)
        {
            GM.GatewayID = sensorGateway.GatewayID;
            GM.Power = packet.getPower();
            GM.MessageType = packet.getResponse();
            if (GM.MessageType < 7)
            {
                GM.setMessageCount(packet.getMessageCount());
            }
            GM.setGatewayParameterList(GetStartUPParameters(sensorGateway.GatewayType.Value(), packet, GM.MessageType));
            Calendar receivedDate = CurrentUTC();
            GM.ReceivedDate = receivedDate;
            // Updated only for new sequences, so a run of resends with the same number keeps
            // matching.
            sensorGateway.LastSequence = packet.getSequence();
        }
        else
        {
            packet.isDuplicate = true;
        }
        Extensions.debug("RESPONSE CODE " + packet.getResponse(), 50);
        Extensions.debug("Message: " + Extensions.hexStr(packet.getMessage()), 35);
        switch (packet.getResponse())
        {
            case 0:
                Extensions.debug("Get message, case 0", 6);
                Extensions.debug("Duplicate message? " + DuplicateMessage, 6);
                if (packet.isDuplicate == false)
                {
                    ProcessMessages(packet, sensorGateway);
                }
                Extensions.debug("Get more? " + packet.getMore(), 3);
                // While the gateway's more flag is set, only an empty ack goes back; pending
                // downstream data waits for the last packet of the batch.
                if (packet.getMore())
                {
                    ResponseBuffer = ReturnEmptyAck(Header);
                }
                else
                {
                    // Sets reply code 1 and zeroes the message count so RetrieveMessages, which
                    // skips items up to that count, starts from the first pending item.
                    Header = UpdateResponse(Header, 1);
                    Extensions.hexDebug(Header);
                    packet.setMessageCount(0); // Start after zero messages
                    ResponseBuffer = SendDownMessages(packet, sensorGateway, Header, ResponseBuffer);
                    Extensions.debug("ResponseBuffer: " + ResponseBuffer, 13);
                    // Urgent traffic counts as delivered once a reply is built, so the next gwp
                    // ping gets OK and the cleared flag is persisted.
                    if (sensorGateway.HasUrgentTraffic)
                    {
                        sensorGateway.HasUrgentTraffic = false;
                        GatewayUpdated = true;
                    }
                }
                break;
            case 1:
                Extensions.debug("Case 1", 6);
                // Get Messages
                ResponseBuffer = SendDownMessages(packet, sensorGateway, Header, ResponseBuffer);
                // Here the gateway's own message count stays in place, so RetrieveMessages skips
                // that many pending items, letting the gateway page through a long queue.
                if (sensorGateway.HasUrgentTraffic)
                {
                    sensorGateway.HasUrgentTraffic = false;
                    GatewayUpdated = true;
                }
                break;
            case 2: // GW Message Type: Sensor ID List Request
                Extensions.debug("Case 2", 5);
                // Sensor IDs page the same way: only sensors numbered above the packet's message
                // count are sent, at most 200 per reply.
                ResponseBuffer = SensorIDList(sensorGateway, packet, Header);
                break;
            case 3: // GW Message Type: Get Configuration Request
                Extensions.debug("Case 3");
                // IsDirty is cleared and a zero ack returned; GatewayUpdated stays false, so no
                // persistence is requested for this change.
                sensorGateway.IsDirty = false;
                ResponseBuffer = ReturnZeroAck(Header);
                GatewayUpdated = false;
                break;
            case 4: // GW Message Type: Network Reset Response
                Extensions.debug("Case 4");
                // Clearing the flag stops GatewayUpdates from sending the reset command again.
                sensorGateway.SendResetNetworkRequest = false;
                ResponseBuffer = ReturnZeroAck(Header);
                GatewayUpdated = true;
                break;
            case 5: // GW Message Type: Ack
                Extensions.debug("Case 5");
                ResponseBuffer = ReturnEmptyAck(Header);
                GatewayUpdated = true;

                break;
            case 8: // GW Message Type: Set Gateway Configuration
                Extensions.debug("Case 8", 8);
                // The whole decrypted frame is passed, and SaveGatewayConfiguration itself skips
                // the 16-byte header.
                ResponseBuffer = SaveGatewayConfiguration(sensorGateway, Header, packet.getMessage(),packet.getVersion());
                GatewayUpdated = true;
                break;
            case 10: // GW Message Type: Empty Ack
                Extensions.debug("Case 10 - Empty Ack", 10);
                ResponseBuffer = ReturnEmptyAck(Header);

                break;
            case 11: // GW Message Type: General Startup
                Extensions.debug("Case 11");
                // The startup identifiers are recorded before the reply is built, and building it
                // may give the gateway a new encryption key; the changes are persisted.
                RecordGatewayStartup(sensorGateway, packet);
                ResponseBuffer = ReturnStartupPacket(sensorGateway, Header);
                GatewayUpdated = true;
                Extensions.debug("Finished Case 11");
                break;
            default:
                Extensions.debug("Case default", 35);
                // An unrecognised code gets no reply buffer but still asks for the gateway to be
                // persisted.
                ResponseBuffer = null;
                GatewayUpdated = true;
                DuplicateMessage = true;
                break;
        }

        // Persistence runs on handler threads and is not awaited, so the reply may be returned
        // before the save finishes.
        if (GatewayUpdated)
        {
            this.OnPersistGateway(sensorGateway.GatewayID);
        }
        Extensions.debug("Reached duplicate message check.", 35);
        // The flag is set by the sequence check above; resends are not passed to gateway message
        // handlers a second time.
        if (packet.isDuplicate == false)
        {
            this.OnGatewayMessage(GM);
            if (ShowDebugMessages)
            {
                System.out.println(GM.toString());
            }
        }

        // Byte 8 is the version and bytes 4-7 the echoed security field; startup replies are never
        // encrypted here, because their key material is already encrypted under the pre-shared
        // key.
        if (packet.getResponse() != 11 && ResponseBuffer[8] > 1 && BitConverter.toInt32(ResponseBuffer, 4) > 0)
        {
            Extensions.debug("Encrypting packet", 50);
            ResponseBuffer = EncryptPacket(sensorGateway, ResponseBuffer);
        }

        return ResponseBuffer;

    }

    /**
     * Builds the reply, writes the current seconds count into bytes 10-13, and either writes and
     * flushes it to the stream or sends it as one datagram. When there is no reply and no stream,
     * the UDP client is closed. Failures are logged and not rethrown.
     */
    void ProcessPacket(InboundPacket packet, Gateway sensorGateway, InputStream inputStream, OutputStream outputStream, IPEndPoint clientEndPoint, UdpClient udpListener)
    {
        try
        {
            byte[] ResponseBuffer = ProcessPacket(packet, sensorGateway);
            Extensions.debug("Reached end of processpacket switch with " + Extensions.hexStr(ResponseBuffer), 35);
            if (ResponseBuffer != null)
            {
                // The time is taken just before sending, not when the header was built.
                long time = SecondsSinceFirstDate();
                byte[] timeBytes = BitConverter.getFourBytes(time);
                System.arraycopy(timeBytes, 0, ResponseBuffer, 10, 4);
                if (outputStream != null)
                {
                    outputStream.write(ResponseBuffer, 0, ResponseBuffer.length);
                    outputStream.flush();
                    Extensions.debug("Sent ResponseBuffer: " + new String(ResponseBuffer, "ASCII"), 50);
                }
                else
                {
                    Extensions.debug("Sending response " + Extensions.hexStr(ResponseBuffer), 50);
                    udpListener.SendTo(ResponseBuffer, clientEndPoint);
                    Extensions.debug("Sent response", 50);
                }
            }
            else if (outputStream == null)
            {
                // A null reply on the datagram path closes udpListener.
                udpListener.close();
            }
        }
        catch (Exception ex)
        {
            OnLogException(ex, "SensorServer.ProcessPacket(InboundPacket packet, IGateway sensorGateway, NetworkStream clientStream, IPEndPoint clientEndPoint, UdpClient udpListener)");
        }
    }

    /**
     * Stream variant of the encryption reset: writes a startup reply carrying new key material and
     * records the failure time, returning true; returns false without writing when a failure was
     * recorded within the last hour.
     */
    public boolean resetEncryptionAck(Gateway SensorGateway, InboundPacket Packet, OutputStream outputStream, MineServer ServerInstance) throws Exception
    {

        Calendar oneHourAgo = CurrentUTC();
        oneHourAgo.add(Calendar.HOUR, -1);
        // Example: a failure recorded 20 minutes ago is not before the one-hour cutoff, so nothing
        // is sent; one recorded 90 minutes ago is, so a reply is sent and the date moves to now.
        if (SensorGateway.DecryptFailureDate != null && !SensorGateway.DecryptFailureDate.before(oneHourAgo))
        {
            Extensions.debug("Not sending 11 back to reset encryption.", 30);
            return false;
        }
        else
        {
            Extensions.debug("Sending 11 back to reset encryption.", 50);
            // Code 11 and security 0 are set on the packet so the header ResponseHeader builds
            // marks a startup in clear.
            Packet.setResponse(11);
            Packet.setSecurity(0);
            byte[] ResponseBuffer = ServerInstance.ReturnStartupPacket(SensorGateway, ServerInstance.ResponseHeader(Packet));
            outputStream.write(ResponseBuffer, 0, ResponseBuffer.length);
            outputStream.flush();
            SensorGateway.setDecryptFailureDate(CurrentUTC());
            return true;
        }
    }

    /**
     * Datagram variant with the same one-hour rule; the reply is sent to clientEndPoint instead of
     * written to a stream.
     */
    public boolean resetEncryptionAck(Gateway SensorGateway, InboundPacket Packet, UdpClient udpListener, MineServer ServerInstance, IPEndPoint clientEndPoint) throws Exception
    {
        Calendar oneHourAgo = CurrentUTC();
        oneHourAgo.add(Calendar.HOUR, -1);
        if (SensorGateway.DecryptFailureDate != null && !SensorGateway.DecryptFailureDate.before(oneHourAgo))
        {
            Extensions.debug("Not sending 11 back to reset encryption.", 30);
            return false;
        }
        else
        {
            Extensions.debug("Sending 11 back to reset encryption.", 50);
            Packet.setResponse(11);
            Packet.setSecurity(0);
            byte[] ResponseBuffer = ServerInstance.ReturnStartupPacket(SensorGateway, ServerInstance.ResponseHeader(Packet));
            udpListener.SendTo(ResponseBuffer, clientEndPoint);

            SensorGateway.setDecryptFailureDate(CurrentUTC());
            return true;
        }
    }

    /**
     * Variant used by ProcessBytes: returns the startup reply for the caller to send, or null
     * while a failure from the last hour is still recorded.
     */
    public byte[] resetEncryptionAck(Gateway SensorGateway, InboundPacket Packet) throws Exception
    {
        Calendar oneHourAgo = CurrentUTC();
        oneHourAgo.add(Calendar.HOUR, -1);
        if (SensorGateway.DecryptFailureDate != null && !SensorGateway.DecryptFailureDate.before(oneHourAgo))
        {
            return null;
        }
        else
        {
            Extensions.debug("Sending 11 back to reset encryption.", 30);
            Packet.setResponse(11);
            Packet.setSecurity(0);
            byte[] ResponseBuffer = ReturnStartupPacket(SensorGateway, ResponseHeader(Packet));
            SensorGateway.setDecryptFailureDate(CurrentUTC());
            return ResponseBuffer;
        }
    }

    /**
     * Walks the entries after the header, parses each one, fixes the node descriptor of data
     * messages where needed, and collects data messages for the sensor handlers; other commands
     * are handled inside ProcessMessage. Any failure is logged, and messages collected up to then
     * are not delivered.
     */
    private void ProcessMessages(InboundPacket objPacket, Gateway gateway) throws InterruptedException
    {
        Extensions.debug("Reached ProcessMessages", 3);
        InboundPacket Packet = objPacket;
        List<SensorMessage> MessageList = new CopyOnWriteArrayList<SensorMessage>();
        try
        {
            int MessagesReceived = 0;
            // Entries start right after the 16-byte header.
            int CurrentIndex = 16;

            Extensions.debug("Reached Extensions.tomajorversion");
            // Radio firmware with major version 1 selects protocol 1; any other version selects 2.
            int ProtocolVersion = Extensions.ToMajorVersion(gateway.RadioFirmwareVersion) == 1 ? 1 : 2;
            MSAPI Msg = null;

            Extensions.debug("Reached while loop in ProcessMessages.");
            // Stops at the announced count or at the end of the buffer; a one-byte resync step
            // also counts towards MessagesReceived.
            while (MessagesReceived < Packet.getMessageCount() && (CurrentIndex < Packet.getMessage().length))
            {
                Extensions.debug("Cycling through while loop in ProcessMessages, Index " + CurrentIndex, 6);
                MessagesReceived++;
                Msg = ParseMessage(Packet.getMessage(), Packet.getGatewayID(), ProtocolVersion, CurrentIndex);

                // Each entry is a 4-byte time followed by a frame whose byte 1 holds the frame
                // length minus 3, so the entry spans that byte plus 7. Example: a length byte of
                // 20 gives a 23-byte frame and moves the index from 16 to 43; when no frame is
                // found the index moves one byte to search again.
                if (Msg != null)
                {
                    // skip past the parsed message
                    CurrentIndex += Packet.getMessage()[CurrentIndex + 5] + 3 + 4;

                    // For data commands 0x55 and 0x56, a node descriptor above 65000 is replaced
                    // by the registered sensor's application code; if the sensor is unknown, the
                    // message is dropped after the index has already moved past it.
                    if (Msg.getDM_NodeDesc() > 65000 && (Msg.getCommand() == 0x55 || Msg.getCommand() == 0x56))
                    {
                        Sensor sens = FindSensor((int) Msg.getDM_SensorID());
                        if (sens == null)
                        {
                            continue;
                        }

                        Msg.setDM_NodeDesc(sens.BelroniaApplication.Value());
                    }
                    this.ProcessMessage(Msg, MessageList);
                }
                else
                {
                    // no message found at this index
                    CurrentIndex += 1;
                }
            }
            Extensions.debug("Messages to handle: " + MessageList.size(), 2);
            // Sensor handlers are called only when at least one data message was found.
            if (MessageList.size() > 0)
            {
                // send data for processing
                this.OnSensorMessages(MessageList, gateway.GatewayID);
            }
        }
        catch (Exception ex)
        {
            Extensions.debug("Caught exception in try of ProcessMessages: " + ex.toString());
            this.OnLogException(ex, "MineServer.ProcessMessages(InboundPacket packet)");
        }
    }

    /**
     * Reads one entry at index: expects 0xC5 at index+4, copies the frame (length byte plus 3)
     * into an MSAPI, and dates it from the unsigned 32-bit seconds count at index, counted from
     * the start GetCalendarFromSeconds uses. It also stamps the gateway ID and protocol version.
     * Returns null when the marker is missing or anything fails, logging the failure.
     */
    public MSAPI ParseMessage(byte[] buffer, long APNID, int protocolVersion,
                              int index) throws InterruptedException
    {
        Extensions.debug("Entering ParseMessage", 2);
        try
        {
            if (buffer[index + 4] == (byte) 0xC5)
            {
                Extensions.debug("Entering first if", 2);
                int MessageLength = buffer[index + 5] + 3;
                try
                {
                    byte[] messagebuffer = new byte[MessageLength];
                    System.arraycopy(buffer, index + 4, messagebuffer, 0,
                            messagebuffer.length);
                    MSAPI msg = new MSAPI(messagebuffer);

                    // message time precedes the frame
                    long time = BitConverter.toLongFromUint32(buffer, index);

                    Extensions.debug("Index: " + index, 24);
                    Extensions.debug("Time: " + time, 24);

                    Calendar cal = GetCalendarFromSeconds(time);
                    msg.setMessageDate(cal);

                    msg.setAPNID(APNID);
                    msg.setProtocolVersion(protocolVersion);

                    index += MessageLength + 4;

                    return msg;

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    this.OnLogException(ex,
                            "MineServer.ParseMessage(byte[] message, int StartIndex, long APNID) -> Inner || ");

                }
            }
            Extensions.debug("Not entering first if", 6);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.OnLogException(ex,
                    "MineServer.ParseMessage(byte[] message, int StartIndex, long APNID) || " + "Index(" + index + ") || APNID(" + APNID + ") || Message" + buffer.toString() + " || ");
        }
        index++;
        Extensions.debug("Returning null in ParseMessage", 6);
        return null;
    }

    /**
     * Sorts one parsed frame: data commands 0x55 and 0x56 become SensorMessage entries in
     * messageList, and any other command may first report an unknown sensor and is then passed to
     * RX_SHandler with this server.
     */
    private void ProcessMessage(MSAPI msg, List<SensorMessage> messageList) throws InterruptedException
    {
        Extensions.debug("    Entering ProcessMessage", 2);
        // Frames whose bytes 0, 1 and 3 are C5, 03 and FF are skipped without logging.
        if ((msg.frame[0] & 0xFF) == 0xC5 && ((msg.frame[1] & 0xFF) == 0x03) && (msg.frame[3] & 0xFF) == 0xFF)
        {
            Extensions.debug("    Error nothing to process (for now)", 2);
            return;
        }
        try
        {
            long id;
            id = msg.ExtractCMDAddress();
            Extensions.debug("    Before 'if' that adds msg to list with Command=" + msg.Command + " and looking for " + ((byte) 0x55) + " or " + ((byte) 0x56), 2);
            if (msg.Command == 0x55 || msg.Command == 0x56)
            {
                Extensions.debug("        Adding SensorMessage to list", 20);
                SensorMessage SM = new SensorMessage((int) msg.getDM_SensorID(),
                        msg.getDM_NodeDesc(), msg.getDM_MessageDate(),
                        msg.getDM_State(), msg.getDM_RssiInbound(),
                        msg.getDM_Voltage(), msg.getDM_RawData());
                messageList.add(SM);
            }
            else
            {
                // A sensor whose status byte says it wants to join is reported as unknown.
                if (msg.frame.length > (msg.getCommandIndex() + 7) && BitConverter.ToInt32(msg.frame[msg.getCommandIndex() + 7]) == 1)
                {
                    // The sensor ID is the unsigned 32-bit value just after the command byte and
                    // the application is the 16-bit value at command index+5; the status byte at
                    // command index+7 is tested only when the frame reaches it.
                    OnUnknownSensor((int) BitConverter.toUInt32(msg.frame, msg.getCommandIndex() + 1), eSensorApplication.ToApplication(BitConverter.ToUInt16(msg.frame, msg.getCommandIndex() + 5)));
                }
                String smsg = msg.RX_SHandler(this);
                if (ShowDebugMessages)
                {
                    System.out.println(smsg);
                }
            }
        }
        catch (Exception ex)
        {
            Extensions.debug("Caught Exception in ProcessMessage " + ex.toString(), 2);
            ex.printStackTrace();
            if (msg != null && msg.frame != null)
            {
                // Logs the frame bytes as signed decimals joined with no separator, then the frame
                // length, each wrapping the original exception.
                String temp = "";
                for (int i = 0; i < msg.frame.length; i++)
                {
                    temp += msg.frame[i] + "";
                }
                String message = String.format("MSG Frame: %s", ("" + temp).replace("-", ""));
                OnLogException(new Exception(message, ex), "MineServer.ProcessMessage(MSAPI msg)");
                OnLogException(new Exception("msg frame length: " + msg.frame.length, ex), "MineServer.ProcessMessage(MSAPI msg)");
            }
            else
            {
                OnLogException(new Exception("MSG is NULL", ex), "MineServer.ProcessMessage(MSAPI msg)");
            }
        }
    }

    // Success on sensor config change
    public void HandleWriteDataAck(Object sender, WriteConfigEventArgs e) throws InterruptedException
    {
        // Clears the dirty flag of the acknowledged section so RetrieveMessages stops resending
        // it, then asks for the sensor to be persisted. An unknown sensor leaves s null, and the
        // resulting exception is caught and logged by OnWriteDataAck.
        Sensor s = FindSensor((int) e.getSensorID());
        eConfigSection ecs = eConfigSection.ToConfig(e.getConfigSection());
        switch (ecs)
        {
            case General_1:
                s.setGeneralConfig1Dirty(false);
                break;
            case General_2:
                s.setGeneralConfig2Dirty(false);
                break;
            case Profile_1:
                s.setProfileConfig1Dirty(false);
                break;
            case Profile_2:
                s.setProfileConfig2Dirty(false);
                break;
        }
        this.OnPersistSensor(s.SensorID);
    }

    public void HandleReadDataAck(Object sender, ReadConfigEventArgs e) throws Exception
    {
        // Stores the section data the sensor reported through FillConfig and persists the sensor;
        // failures reach the catch in OnReadDataAck.
        Sensor s = this.FindSensor((int) e.getSensorID());
        eConfigSection ecs = eConfigSection.ToConfig(e.getConfigSection().Value());
        s.FillConfig(ecs, e.getData());
        this.OnPersistSensor(s.SensorID);
    }

    /**
     * Empty; OnFindGateway still passes the event on to every response handler.
     */
    public void HandleFindGateway(Object sender, FindGatewayEventArgs e) throws Exception
    {
    }

    public void HandleActionControlAck(Object sender, ActionCtrlEventArgs e) throws InterruptedException
    {
        if (ShowDebugMessages)
        {
            System.out.println("HandleActionControlAck");
        }
        // The acknowledging ID is first tried as a gateway, whose pending auto-config flag is then
        // cleared and persisted; only when no gateway has that ID is it treated as a sensor.
        Gateway g = this.FindGateway((int) e.getSID());
        if (g != null)
        {
            g.PendingActionControlCommand = false;
            this.OnPersistGateway(g.GatewayID);
        }
        else
        {
            Sensor s = this.FindSensor((int) e.getSID());
            if (s == null)
            {
                return;
            }
            // The oldest queued command is removed, whichever command this acknowledgement
            // answers; once the queue is empty the urgent and pending flags drop, so nothing more
            // is sent for the sensor.
            if (s.getActionControlCommands().size() > 0)
            {
                s.ActionControlCommands.remove(0);
            }

            if (s.getActionControlCommands().size() == 0)
            {
                s.ActionControlCommandIsUrgent = false;
                s.PendingActionControlCommand = false;
            }
            this.OnPersistSensor(s.SensorID);
        }
    }

    public void HandleParentMessage(Object sender, ParentMessageEventArgs e)
    {
    }

    /**
     * Gateway-level work comes first: a dirty configuration or reset request is sent instead of
     * queued messages, and RetrieveMessages runs only when GatewayUpdates returns null.
     */
    private byte[] SendDownMessages(InboundPacket packet, Gateway sensorGateway, byte[] Header, byte[] ResponseBuffer) throws Exception
    {
        Extensions.debug("Reached SendDownMessages.", 20);
        ResponseBuffer = GatewayUpdates(sensorGateway, Header, packet.getSecurity());
        Extensions.debug("Reached IF in SendDownMessages", 20);
        if (ResponseBuffer == null)
        {
            ResponseBuffer = RetrieveMessages(sensorGateway, packet, Header);
        }
        Extensions.debug("Finished SendDownMessages: " + Extensions.hexStr(ResponseBuffer), 20);
        return ResponseBuffer;
    }

    /**
     * Dirty configuration is checked before the reset flag, so when both are pending the
     * configuration goes first and the reset follows on a later exchange, once IsDirty has been
     * cleared.
     */
    private byte[] GatewayUpdates(Gateway gateway, byte[] header, long apnCSNetID) throws InterruptedException
    {
        Extensions.debug("Reached GatewayUpdates.\n" + "\tDirty? " + gateway.getIsDirty() + "\n" + "\tReform? " + gateway.SendResetNetworkRequest, 20);

        if (gateway.getIsDirty())
        { // Send down updated settings
            Extensions.debug("Gateway is dirty and will be updated.", 20);
            return this.GetGatewayConfiguration(gateway, header);
        }
        else if (gateway.SendResetNetworkRequest)
        {
            Extensions.debug("Reached reform network in GatewayUpdates", 20);
            return GetNetworkResetCommand(header);
        }
        else
        {
            Extensions.debug("Finished GatewayUpdates", 20);
            return null;
        }
    }

    /**
     * Writes reply code 4 into the caller's header array itself, then appends two zero count
     * bytes; byte 15, the more flag, is zero.
     */
    private byte[] GetNetworkResetCommand(byte[] header)
    {
        header[14] = 4;
        byte[] responseBuffer = new byte[header.length + 2];
        System.arraycopy(header, 0, responseBuffer, 0, header.length);

        responseBuffer[15] = 0;
        return responseBuffer;
    }

    /**
     * Builds a code-3 reply: the header, two count bytes left zero, then a 512-byte configuration
     * page prefilled with 0xFF, so any field not written keeps that value. Each gateway type
     * family writes its fields at its own page offsets; host addresses come from ParseIP as four
     * octets plus a zero byte, or as a zero-terminated name.
     */
    private byte[] GetGatewayConfiguration(Gateway gateway, byte[] header) throws InterruptedException
    {
        Extensions.debug("Entered GetGatewayConfiguration", 20);
        byte[] responseBuffer = new byte[1];

        // Changes the caller's header array before it is copied into the reply.
        header[14] = 3;
        byte[] HostAddress;
        HostAddress = ParseIP(gateway.ServerHostAddress);
        String Password = "";
        switch (gateway.GatewayType.Value())
        {
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                break;
            case 7:
                // Type 7 gets address settings, fixed DHCP and timer values, intervals multiplied
                // by 60 and truncated to int (2.5 becomes 150), and the server address twice;
                // SaveGatewayConfiguration divides by 60 when reading such values back.
                responseBuffer = new byte[header.length + 2 + 512];
                System.arraycopy(header, 0, responseBuffer, 0, header.length);

                for (int i = 0; i < 512; i++)
                {
                    responseBuffer[header.length + 2 + i] = (byte) 0xFF;
                }

                ParseIP(gateway.ServerHostAddress);
                Extensions.debug("" + header.length, 31);

                // Gateway Configuration
                System.arraycopy(BitConverter.getBytes(-1), 0, responseBuffer, header.length + 2 + 4, 4);
                // Network Filter / TCP Port
                System.arraycopy(BitConverter.getBytes(0xFFFF), 0, responseBuffer, header.length + 2 + 8, 2);

                Extensions.debug(gateway.GatewayIP, 31);
                Extensions.debug(gateway.GatewaySubnet, 31);
                Extensions.debug(gateway.GatewayDNS, 31);
                Extensions.debug(gateway.SecondaryDNS, 31);
                Extensions.debug(gateway.DefaultRouterIP, 31);

                Extensions.debug(Extensions.hexStr(ParseIP(gateway.GatewayIP)), 31);
                Extensions.debug(Extensions.hexStr(ParseIP(gateway.GatewaySubnet)), 31);
                Extensions.debug(Extensions.hexStr(ParseIP(gateway.GatewayDNS)), 31);
                Extensions.debug(Extensions.hexStr(ParseIP(gateway.SecondaryDNS)), 31);
                Extensions.debug(Extensions.hexStr(ParseIP(gateway.DefaultRouterIP)), 31);

                System.arraycopy(ParseIP(gateway.GatewayIP), 0, responseBuffer, header.length + 2 + 12, 4);
                System.arraycopy(ParseIP(gateway.GatewaySubnet), 0, responseBuffer, header.length + 2 + 16, 4);
                System.arraycopy(ParseIP(gateway.GatewayDNS), 0, responseBuffer, header.length + 2 + 20, 4);
                System.arraycopy(ParseIP(gateway.SecondaryDNS), 0, responseBuffer, header.length + 2 + 24, 4);
                System.arraycopy(ParseIP(gateway.DefaultRouterIP), 0, responseBuffer, header.length + 2 + 28, 4);

                // Lease Time
                System.arraycopy(BitConverter.getBytes(43200), 0, responseBuffer, header.length + 2 + 32, 4);
                // Is Gateway DHCP enabled
                responseBuffer[header.length + 2 + 36] = BitConverter.ToByte(1);
                // DHCP Enabled
                responseBuffer[header.length + 2 + 37] = BitConverter.ToByte(0);
                // Use Static on No DHCP Available
                responseBuffer[header.length + 2 + 38] = BitConverter.ToByte(0);
                // Fill Void
                responseBuffer[header.length + 2 + 39] = 0;

                // DHCP Retry Interval
                System.arraycopy(BitConverter.getTwoBytes(60), 0, responseBuffer, header.length + 2 + 40, 2);
                // DHCP Refresh Interval
                System.arraycopy(BitConverter.getTwoBytes(3500), 0, responseBuffer, header.length + 2 + 42, 2);
                // Watchdog Interval
                System.arraycopy(BitConverter.getTwoBytes(300), 0, responseBuffer, header.length + 2 + 44, 2);
                // Gateway Command Timeout
                System.arraycopy(BitConverter.getTwoBytes(502), 0, responseBuffer, header.length + 2 + 46, 2);

                System.arraycopy(BitConverter.getTwoBytes(161), 0, responseBuffer, header.length + 2 + 64, 2);
                System.arraycopy(BitConverter.getTwoBytes(161), 0, responseBuffer, header.length + 2 + 66, 2);
                System.arraycopy(BitConverter.getTwoBytes(161), 0, responseBuffer, header.length + 2 + 68, 2);
                System.arraycopy(BitConverter.getTwoBytes(161), 0, responseBuffer, header.length + 2 + 70, 2);

                // Baud Rates
                System.arraycopy(BitConverter.getTwoBytes(0), 0, responseBuffer, header.length + 2 + 72, 2);
                System.arraycopy(BitConverter.getTwoBytes(0), 0, responseBuffer, header.length + 2 + 74, 2);
                System.arraycopy(BitConverter.getTwoBytes(0), 0, responseBuffer, header.length + 2 + 76, 2);
                System.arraycopy(BitConverter.getTwoBytes(0), 0, responseBuffer, header.length + 2 + 78, 2);

                // Report Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.ReportInterval * 60.0)), 0, responseBuffer, header.length + 2 + 80, 4);
                // Network List Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.NetworkListInterval * 60.0)), 0, responseBuffer, header.length + 2 + 84, 4);

                // Observe Aware
                System.arraycopy(BitConverter.getBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2 + 88, 2);

                // TCP Port
                System.arraycopy(BitConverter.getTwoBytes(gateway.Port), 0, responseBuffer, header.length + 2 + 90, 2);
                // The same port value fills both two-byte port fields.
                System.arraycopy(BitConverter.getTwoBytes(gateway.Port), 0, responseBuffer, header.length + 2 + 92, 2);

                // Controller Poll Interval
                System.arraycopy(BitConverter.getTwoBytes((int) (gateway.PollInterval * 60)), 0, responseBuffer, header.length + 2 + 94, 2);

                // AutoConfigCommandTime
                System.arraycopy(BitConverter.getTwoBytes(gateway._AutoConfigTime), 0, responseBuffer, header.length + 2 + 112, 2);

                // Gateway.ServerHostAddress
                System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 256, HostAddress.length);
                // The address is written at page offsets 256 and 384; a name too long for the
                // space left makes arraycopy throw.
                System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 384, HostAddress.length);

                Extensions.debug("GetGatewayConfiguration: " + Extensions.hexStr(responseBuffer), 31);
                break;

            case 17:
            case 18:
                // Types 17 and 18 use a shorter layout with intervals at 12 and 16, a single port
                // written twice, and server addresses at 64 and 256.
                responseBuffer = new byte[header.length + 2 + 512];
                System.arraycopy(header, 0, responseBuffer, 0, header.length);

                for (int i = 0; i < 512; i++)
                {
                    responseBuffer[header.length + 2 + i] = (byte) 0xFF;
                }

                // Gateway Configuration
                System.arraycopy(BitConverter.getBytes(-1), 0, responseBuffer, header.length + 2 + 4, 4);
                // Network Filter / TCP Port
                System.arraycopy(BitConverter.getTwoBytes(Integer.MAX_VALUE), 0, responseBuffer, header.length + 2 + 8, 2);

                // Observe Aware
                System.arraycopy(BitConverter.getTwoBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2 + 10, 2);

                // Report Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.ReportInterval * 60.0)), 0, responseBuffer, header.length + 2 + 12, 4);
                // Network List Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.NetworkListInterval * 60.0)), 0, responseBuffer, header.length + 2 + 16, 4);

                // Primary TCP
                System.arraycopy(BitConverter.getTwoBytes(gateway.Port), 0, responseBuffer, header.length + 2 + 20, 2);

                // Secondary TCP
                System.arraycopy(BitConverter.getTwoBytes(gateway.Port), 0, responseBuffer, header.length + 2 + 22, 2);

                // Controller Poll Interval
                System.arraycopy(BitConverter.getTwoBytes((int) (gateway.PollInterval * 60)), 0, responseBuffer, header.length + 2 + 34, 2);

                // AutoConfigCommandTime
                System.arraycopy(BitConverter.getTwoBytes(gateway._AutoConfigTime), 0, responseBuffer, header.length + 2 + 52, 2);

                // Primary and Secondary Server
                System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 64, HostAddress.length);
                // Both server slots get ServerHostAddress.
                System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 256, HostAddress.length);
                break;
            case 24:
            case 25:
            case 26:
            case 27:
                // Types 24 to 27 carry two distinct ports and server addresses, queue expiry, GPS
                // interval and power mode, all times-60 values, plus the gateway's AES key (or 16
                // bytes of 0xFF when none is set), DNS servers and three credential strings.
                responseBuffer = new byte[header.length + 2 + 512];
                System.arraycopy(header, 0, responseBuffer, 0, header.length);

                for (int i = 0; i < 512; i++)
                {
                    responseBuffer[header.length + 2 + i] = (byte) 0xFF;
                }

                byte[] HostAddress2 = ParseIP(gateway.ServerHostAddress2);
                byte[] temp;

                // Channel Mask
                System.arraycopy(BitConverter.getBytes(gateway.ChannelMask), 0, responseBuffer, header.length + 2 + 4, 4);
                // NetworkIDFilter
                System.arraycopy(BitConverter.getBytes(gateway.NetworkIDFilter), 0, responseBuffer, header.length + 2 + 8, 2);
                // Observe Aware
                System.arraycopy(BitConverter.getTwoBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2 + 10, 2);
                // Report Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.ReportInterval * 60.0)), 0, responseBuffer, header.length + 2 + 12, 4);
                // Network List Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.NetworkListInterval * 60.0)), 0, responseBuffer, header.length + 2 + 16, 4);
                // Primary TCP
                System.arraycopy(BitConverter.getTwoBytes(gateway.Port), 0, responseBuffer, header.length + 2 + 20, 2);
                // Secondary TCP
                System.arraycopy(BitConverter.getTwoBytes(gateway.Port2), 0, responseBuffer, header.length + 2 + 22, 2);
                // Single Queue Expiration
                System.arraycopy(BitConverter.getBytes((int) (gateway.SingleQueueExpiration * 60.0)), 0, responseBuffer, header.length + 2 + 24, 4);
                // GPS Report Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.GPSReportInterval * 60.0)), 0, responseBuffer, header.length + 2 + 28, 4);
                // Gateway Power Mode
                System.arraycopy(BitConverter.getBytes(gateway.GatewayPowerMode.Value()), 0, responseBuffer, header.length + 2 + 32, 2);
                // Controller Poll Interval
                System.arraycopy(BitConverter.getTwoBytes((int) (gateway.PollInterval * 60)), 0, responseBuffer, header.length + 2 + 34, 2);
                // Encryption Key
                if (gateway.EncryptionKey != null)
                    System.arraycopy(gateway.EncryptionKey.getEncoded(), 0, responseBuffer, header.length + 2 + 36, 16);
                else
                    System.arraycopy(new byte[]
                                    {
                                            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
                                    }, 0,
                            responseBuffer, header.length + 2 + 36, 16);
                // AutoConfigTime
                System.arraycopy(BitConverter.getTwoBytes(gateway._AutoConfigTime), 0, responseBuffer, header.length + 2 + 52, 2);
                // Primary DNS
                temp = ParseIP(gateway.GatewayDNS);
                System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 56, 4);
                // Secondary DNS
                temp = ParseIP(gateway.SecondaryDNS);
                System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 60, 4);
                // CellAPNName
                temp = NullTermString(gateway.CellAPNName);
                // The APN name, user name and password are written in that order at 64, 128 and
                // 192 as ASCII bytes followed by a zero.
                System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 64, temp.length);
                // Username
                temp = NullTermString(gateway.Username);
                System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 128, temp.length);
                // Password
                Password = gateway.Password;
                temp = NullTermString(Password);
                System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 192, temp.length);
                // Primary IP
                System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 384, HostAddress.length);
                // Secondary IP
                System.arraycopy(HostAddress2, 0, responseBuffer, header.length + 2 + 448, HostAddress2.length);
                break;
            default:
                // Any type not listed gets a generic layout with port at 10, report interval at
                // 12, network list interval at 32, observe flag at 36 and server address at 256.
                responseBuffer = new byte[header.length + 2 + 512];

                System.arraycopy(header, 0, responseBuffer, 0, header.length);
                for (int i = 0; i < 512; i++)
                {
                    responseBuffer[header.length + 2 + i] = (byte) 0xFF;
                }

                // Gateway Configuration
                System.arraycopy(BitConverter.getBytes(-1), 0, responseBuffer, header.length + 2 + 4, 4);
                // Network Filter / TCP Port
                System.arraycopy(BitConverter.getBytes(Integer.MAX_VALUE), 0, responseBuffer, header.length + 2 + 8, 2);
                // Port
                System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, header.length + 2 + 10, 2);
                // Report Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.ReportInterval * 60.0)), 0, responseBuffer, header.length + 2 + 12, 4);
                // NetworkList Interval
                System.arraycopy(BitConverter.getBytes((int) (gateway.NetworkListInterval * 60.0)), 0, responseBuffer, header.length + 2 + 32, 4);
                // ObserveAware
                System.arraycopy(BitConverter.getBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2 + 36, 2);
                // Gateway.ServerHostAddress
                System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 256, HostAddress.length);
                break;

        }

        // Clears the more flag in byte 15 of the reply header.
        responseBuffer[15] = 0;
        Extensions.debug("Exiting GetGatewayConfiguration.");
        return responseBuffer;
    }

    /**
     * Packs pending downstream frames into one reply: the gateway's auto-config command when
     * pending, then for each sensor any dirty General 1, General 2, Profile 1 and Profile 2
     * sections and its queued action commands. Items are numbered as they are met, and only those
     * numbered above the packet's message count are sent. Example: a count of 3, with two dirty
     * sections on sensor A and one queued command on sensor B, skips all three and sends whatever
     * follows.
     */
    private byte[] RetrieveMessages(Gateway gateway, InboundPacket packet, byte[] header) throws Exception
    {
        Extensions.debug("Entered RetrieveMessages.", 3);
        ByteArrayOutputStream ms = new ByteArrayOutputStream();

        Boolean More = false;

        int Count = 0;
        int OverallMessageCount = 0;
        // Limit on the total bytes of frames, header excluded; the item that would cross it is not
        // sent and sets More.
        int MaxMessageLength = 1024;

        Extensions.debug("Reached first for loop in RetrieveMessages.", 3);
        List<Sensor> AffectedSensors = null;
        try
        {
            // An exception from the lookup is logged and rethrown, ending the reply; a null result
            // only means there are no sensors.
            AffectedSensors = FindSensorsForGateway(gateway.GatewayID);
        }
        catch (Exception e)
        {
            Extensions.debug("You must register the sensor", 3);
            OnLogException(e);
            throw e;
        }

        if (AffectedSensors == null)
        {
            AffectedSensors = new CopyOnWriteArrayList<Sensor>();
        }

        if (gateway.getPendingActionControlCommand())
        {   // Gateways With Pending Config Commands

            // The gateway command is neither numbered nor size-checked, so it is sent in every
            // reply until HandleActionControlAck clears the gateway's pending flag.
            MSAPI msg = new MSAPI( Gateway.getAutoConfigCommand(gateway.GatewayID, gateway.AutoConfigCommandTime),(byte) 0);
            Count += 1;
            ms.write(msg.frame, 0, msg.frame.length);
        }

        Extensions.debug("Reached second for loop in RetrieveMessages.", 3);
        for (Sensor s : AffectedSensors)
        { // Get Sensor Configuration Data if Dirty, ie profile 1 or etc
            Extensions.debug("Checking sensor config.", 13);
            if (s.getGeneralConfig1Dirty())
            {
                Extensions.debug("GeneralConfig 1 Dirty.", 13);
                OverallMessageCount++;
                // Example: with a message count of 1, the first item is numbered 1 and 1 > 1
                // fails, so it is skipped as already delivered.
                if (OverallMessageCount > packet.getMessageCount())
                {
                    MSAPI msg = new MSAPI(s.ConfigSection(eConfigSection.General_1),(byte) 0);
                    // This break leaves the whole sensor loop, since no inner loop encloses it;
                    // later sensors wait for the next request.
                    if (ms.size() + msg.frame.length > MaxMessageLength)
                    {
                        Extensions.debug("Message size too small.", 13);
                        More = true;
                        break;
                    }
                    Count += 1;
                    Extensions.debug("Writing message in GeneralConfig1", 14);
                    ms.write(msg.frame, 0, msg.frame.length);
                    Extensions.debug("Wrote message in GeneralConfig1", 14);
                }
            }
            if (s.getGeneralConfig2Dirty())
            {
                Extensions.debug("GeneralConfig2Dirty.", 12);
                OverallMessageCount++;
                if (OverallMessageCount > packet.getMessageCount())
                {
                    MSAPI msg = new MSAPI(s.ConfigSection(eConfigSection.General_2),(byte) 0);
                    if (ms.size() + msg.frame.length > MaxMessageLength)
                    {
                        More = true;
                        break;
                    }
                    Count += 1;
                    ms.write(msg.frame, 0, msg.frame.length);

                }
            }
            Extensions.debug("Halfway through sensor config.", 12);
            try
            {
                if (s.getProfileConfig1Dirty())
                {
                    Extensions.debug("ProfileConfig1Dirty.", 12);
                    OverallMessageCount++;
                    if (OverallMessageCount > packet.getMessageCount())
                    {
                        MSAPI msg = new MSAPI(s.ConfigSection(eConfigSection.Profile_1),(byte) 0);
                        if (ms.size() + msg.frame.length > MaxMessageLength)
                        {
                            Extensions.debug("Breaking for messagesize restrictions.", 12);
                            More = true;
                            break;
                        }
                        Count += 1;
                        Extensions.debug("Writing message. ProfileConfig", 12);
                        ms.write(msg.frame, 0, msg.frame.length);
                    } else {
                        Extensions.debug("Profile1 skipped if statement", 12);
                    }
                }
            }
            catch (Exception e)
            {
                OnLogException(e);
            }

            Extensions.debug("Almost done with sensor config.", 12);
            if (s.getProfileConfig2Dirty())
            {
                Extensions.debug("ProfileConfig2Dirty.", 12);
                OverallMessageCount++;
                if (OverallMessageCount > packet.getMessageCount())
                {
                    MSAPI msg = new MSAPI(s.ConfigSection(eConfigSection.Profile_2), (byte) 0);
                    if (ms.size() + msg.frame.length > MaxMessageLength)
                    {
                        More = true;
                        break;
                    }
                    Count += 1;
                    ms.write(msg.frame, 0, msg.frame.length);
                }
            }
            Extensions.debug("3/4s through checking sensor config.", 12);
            try
            {
                if (s.getPendingActionControlCommand())
                {
                    List<byte[]> accList = s.getActionControlCommands();
                    if (accList != null && accList.size() > 0)
                    {
                        Boolean isFirst = true;
                        List<byte[]> responseList = new CopyOnWriteArrayList<byte[]>();
                        for (byte[] command : accList)
                        {
                            OverallMessageCount++;
                            if (OverallMessageCount > packet.getMessageCount())
                            {
                                // Only the first command sent in this reply gets 0x02 when the
                                // sensor is urgent; later commands, and every command of a
                                // non-urgent sensor, get 0x00.
                                MSAPI msg = new MSAPI(command,(byte) ((isFirst && s.getActionControlCommandIsUrgent())?0x02:0x00));
                                if (ms.size() + msg.frame.length > MaxMessageLength)
                                {
                                    More = true;
                                    break;
                                }
                                isFirst = false;

                                Count++;
                                ms.write(msg.frame, 0, msg.frame.length);
                                // After 290 frames the inner loop stops, and the check below then
                                // ends the sensor loop and sets More.
                                if (Count > 290)
                                {
                                    break; // Messages Sent Up To This Point
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                OnLogException(e);
                throw e;

            }


            Extensions.debug("if count > 290 checking sensor config.", 12);
            // Also catches a size break from the command loop, which only left that inner loop.
            if (More || Count > 290)
            {
                More = true;
                break;
            }


        }

        Extensions.debug("Finished checking sensor config.", 13);
        byte[] Messages = ms.toByteArray();
        // The reply is the header, a two-byte frame count, then the frames; byte 15 of the header
        // becomes the More flag.
        byte[] responseBuffer = new byte[header.length + 2 + Messages.length];
        System.arraycopy(header, 0, responseBuffer, 0, header.length);
        Extensions.debug("" + header.length, 14);

        System.arraycopy(BitConverter.getBytes(Count), 0, responseBuffer, header.length, 2);
        System.arraycopy(Messages, 0, responseBuffer, header.length + 2, Messages.length);

        responseBuffer[15] = BitConverter.toByte(More);

        StringBuffer sb = new StringBuffer();
        for (byte b : responseBuffer)
        {
            sb.append(String.format("%02X-",b));
        }

        Extensions.debug("Leaving RetrieveMessages.", 14);
        return responseBuffer;
    }

    /**
     * Returns sensor IDs, four bytes each after a two-byte count, for sensors numbered above the
     * packet's message count, at most 200 per reply. Example: 450 sensors and a count of 200
     * return sensors 201 to 400 with More set. Lookup failures are logged and rethrown.
     */
    private byte[] SensorIDList(Gateway gateway, InboundPacket packet, byte[] header) throws Exception
    {
        Extensions.debug("Entered SensorIDList", 30);
        try
        {
            Boolean More = false;
            int OverallSensorCount = 0;
            List<Sensor> list = new CopyOnWriteArrayList<Sensor>();
            for (Sensor sen : FindSensorsForGateway(gateway.GatewayID))
            {
                {
                    OverallSensorCount += 1;
                    if (OverallSensorCount > packet.getMessageCount())
                    {
                        list.add(sen);
                        // Reaching 200 entries sets More even when no further sensor exists.
                        if (list.size() > 199)
                        {
                            More = true;
                            break;
                        }
                    }
                }
            }

            byte[] responseBuffer = new byte[header.length + 2 + list.size() * 4];
            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            System.arraycopy(BitConverter.getBytes(list.size()), 0,
                    responseBuffer, header.length, 2);

            int CurrentIndex = header.length + 2;
            for (Sensor s : list)
            {
                System.arraycopy(BitConverter.getBytes(s.SensorID), 0,
                        responseBuffer, CurrentIndex, 4);
                CurrentIndex += 4;
            }

            if (gateway.RadioFirmwareVersion.equals("2.2.0.0"))
            {
                responseBuffer[15] = BitConverter.toByte(More);
            }
            Extensions.debug("Exited SensorIDList", 30);
            return responseBuffer;
        }
        catch (Exception e)
        {
            OnLogException(e);
            throw e;
        }
    }

    /**
     * Reads a configuration page the gateway sent and copies its fields into the Gateway, with
     * offsets counted from DHL, the 16-byte header at the start of the frame; times-60 values are
     * divided by 60 on the way in. Types not listed change nothing. After any branch IsDirty is
     * cleared and an empty ack returned; a parse failure is logged and rethrown.
     */
    private byte[] SaveGatewayConfiguration(Gateway gateway, byte[] header, byte[] configurationPage, int commVersion) throws Exception
    {
        Extensions.debug("Entered SaveGatewayConfiguration", 8);
        try
        {
            int DHL = 16;// header length

            switch (gateway.GatewayType.Value())
            {
                case 2:
                    Extensions.debug("USB Case", 8);
                    gateway.setPort(BitConverter.twoBytesToInt(configurationPage, DHL + 10));
                    Extensions.debug("New Port " + gateway.getPort(), 12);
                    gateway.ReportInterval = BitConverter.toInt32(configurationPage, DHL + 12) / 60.0;
                    Extensions.debug("ReportInterval " + gateway.getReportInterval(), 8);
                    gateway.NetworkListInterval = BitConverter.toInt32(configurationPage, DHL + 32) / 60;
                    gateway.ObserveAware = BitConverter.ToUInt16(configurationPage, DHL + 36) != 0;
                    // A zero fifth byte means the field holds four octets and a terminator, as
                    // ParseIP writes for numeric addresses; otherwise it is read as a
                    // zero-terminated name of at most 200 bytes.
                    if (configurationPage[DHL + 256 + 4] == 0)
                    {
                        Extensions.debug("Entered if.", 8);
                        gateway.ServerHostAddress = ExtractIP(configurationPage, DHL + 256);
                    }
                    else
                    {
                        Extensions.debug("Entered Else", 8);
                        gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 256, 200);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:

                    Extensions.debug("Getting eth gate info", 30);
                    gateway.GatewayIP = ExtractIP(configurationPage, DHL + 12);
                    gateway.GatewaySubnet = ExtractIP(configurationPage, DHL + 16);
                    gateway.GatewayDNS = ExtractIP(configurationPage, DHL + 20);
                    gateway.SecondaryDNS = ExtractIP(configurationPage, DHL + 24);
                    gateway.DefaultRouterIP = ExtractIP(configurationPage, DHL + 28);
                    Extensions.debug(gateway.GatewayIP, 30);
                    Extensions.debug(gateway.GatewaySubnet, 30);
                    Extensions.debug(gateway.GatewayDNS, 30);
                    Extensions.debug(gateway.SecondaryDNS, 30);
                    Extensions.debug(gateway.DefaultRouterIP, 30);

                    gateway.ReportInterval = BitConverter.toInt32(configurationPage, DHL + 80) / 60.0;
                    gateway.NetworkListInterval = BitConverter.toInt32(configurationPage, DHL + 84) / 60;
                    gateway.ObserveAware = BitConverter.ToBoolean(BitConverter.ToUInt16(configurationPage, DHL + 88));

                    gateway.Port = BitConverter.twoBytesToInt(configurationPage, DHL + 90);

                    gateway.PollInterval = BitConverter.twoBytesToInt(configurationPage, DHL + 94) / 60.0;
                    gateway._AutoConfigTime = BitConverter.twoBytesToInt(configurationPage, DHL + 112);

                    // Same test as for type 2, but a name is read from at most 128 bytes.
                    if (configurationPage[DHL + 256 + 4] == 0)
                    {
                        gateway.ServerHostAddress = ExtractIP(configurationPage, DHL + 256);
                    }
                    else
                    {
                        gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 256, 128);
                    }
                    Extensions.debug("Done getting eth gate info", 30);

                    break;

                case 17:
                case 18:
                    gateway.ObserveAware = BitConverter.ToBoolean(BitConverter.ToUInt16(configurationPage, DHL + 10));

                    gateway.ReportInterval = BitConverter.toInt32(
                            configurationPage, DHL + 12) / 60.0;

                    gateway.NetworkListInterval = BitConverter.toInt32(configurationPage, DHL + 16) / 60.0;
                    gateway.Port = BitConverter.twoBytesToInt(configurationPage, DHL + 20);
                    gateway.PollInterval = BitConverter.twoBytesToInt(configurationPage, DHL + 34) / 60.0;
                    gateway._AutoConfigTime = BitConverter.twoBytesToInt(configurationPage, DHL + 52);

                    if (configurationPage[DHL + 64 + 4] == 0)
                    {
                        gateway.ServerHostAddress = ExtractIP(configurationPage, DHL + 64);
                    }
                    else
                    {
                        gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 64, 200);
                    }

                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                    gateway.ObserveAware = BitConverter.ToBoolean(BitConverter.twoBytesToInt(configurationPage, DHL + 10));
                    gateway.ReportInterval = BitConverter.ToUInt32(configurationPage, DHL + 12) / 60.0;
                    gateway.NetworkListInterval = BitConverter.ToUInt32(configurationPage, DHL + 16) / 60.0;

                    gateway.Port = BitConverter.twoBytesToInt(configurationPage, DHL + 20);

                    gateway.PollInterval = BitConverter.twoBytesToInt(configurationPage, DHL + 34) / 60.0;
                    byte[] newkey = new byte[16];
                    System.arraycopy(configurationPage, DHL + 36, newkey, 0, 16);
                    // The gateway's AES key is replaced by the 16 bytes at offset 36, so later
                    // EncryptPacket and DecryptPacket calls use the key the page carried.
                    gateway.EncryptionKey = new SecretKeySpec(newkey, "AES");

                    gateway._AutoConfigTime = BitConverter.twoBytesToInt(configurationPage, DHL + 52);

                    gateway.GatewayDNS = ExtractIP(configurationPage, DHL + 56);
                    gateway.SecondaryDNS = ExtractIP(configurationPage, DHL + 60);
                    // The APN name, user name and password come from 64-byte zero-terminated
                    // slots.
                    gateway.CellAPNName = ExtractNullTermString(configurationPage, DHL + 64, 64);

                    gateway.Username = ExtractNullTermString(configurationPage, DHL + 128, 64);
                    gateway.Password = ExtractNullTermString(configurationPage, DHL + 192, 64);
                    if (configurationPage[384 + 20] == 0)
                    {
                        gateway.ServerHostAddress = ExtractIP(configurationPage, DHL + 384);
                    }
                    else
                    {
                        gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 384, 64);
                    }
                    break;
            }

        }
        catch (Exception e)
        {
            Extensions.debug("Caught exception while getting eth gate info", 30);
            Extensions.debug(e.toString(), 30);
            OnLogException(e);
            throw e;
        }
        // Any successful parse, including one for an unlisted type, leaves the gateway marked
        // clean.
        gateway.IsDirty = false;
        Extensions.debug("Exited SaveGatewayConfiguration with Empty Ack.", 30);
        return ReturnEmptyAck(header);
    }

    /**
     * Stores what a startup payload says about the gateway: the firmware version from the first
     * four bytes, then, by type, an identifier in ExternalIdentifier and for some types the power
     * source ID. Failures are logged and rethrown, and ProcessBytes answers them with null.
     */
    private void RecordGatewayStartup(Gateway sensorGateway, InboundPacket packet) throws Exception
    {
        Extensions.debug("Entered RecordGatewayStartup", 11);
        try
        {
            String FirmwareVersion = packet.getPayload()[0] + "." + packet.getPayload()[1] + "." + packet.getPayload()[2] + "." + packet.getPayload()[3];
            sensorGateway.GatewayFirmwareVersion = FirmwareVersion;

            switch (sensorGateway.GatewayType.Value())
            {
                case 1:
                case 2:
                    Extensions.debug("USB Case just goes straight to break", 11);
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    try
                    {
                        byte[] EGWMacBytes = new byte[6];
                        System.arraycopy(packet.getPayload(), 4, EGWMacBytes, 0, 6);
                        // Stored with dashes removed, the form that
                        // FindGatewayByExternalIdentifier is later compared against.
                        String EGWMacAddress = BitConverter.ToString(EGWMacBytes).replace("-", "");
                        sensorGateway.ExternalIdentifier = EGWMacAddress;
                        break;
                    }
                    catch (Exception e)
                    {
                        Extensions.debug("RecordGatewayStartup Failed.", 30);
                        break;
                    }

                case 17:
                case 18:
                case 22:
                case 23:
                    // The message-count field carries the type the gateway reports; a mismatch
                    // with the registered type is logged and no identifier or power source is
                    // stored.
                    int gtype = packet.getMessageCount();
                    if (sensorGateway.GatewayType.Value() != gtype)
                    {
                        String message = "Incorrect Gateway Type on Gateway: " + packet.getGatewayID() + " Correct GatewayType is:" + eGatewayType.LookUp(gtype);
                        OnLogException(new Exception(message));
                        break;
                    } else {
                        long MEID = BitConverter.toUInt64(packet.getPayload(), 4);

                        String Identifiers = "" + MEID + "|";

                        for (int i = 12; i < 22 && i < packet.getPayload().length; i++)
                        {
                            Identifiers += (char)packet.getPayload()[i];
                        }

                        sensorGateway.ExternalIdentifier = Identifiers;

                        // Power Source
                        if(packet.getPayload().length > 22)
                        {
                            switch(packet.getPayload()[22]) //Powersupply
                            {
                                case 0x01: // Line Power
                                    // 1 maps to source 3, and 2 or 3 to source 12; any other value
                                    // leaves PowerSourceID as it was.
                                    if(sensorGateway.PowerSourceID != 3)
                                    {
                                        sensorGateway.PowerSourceID = 3; //Line Power
                                    }
                                    break;
                                case 0x02: // Battery Backup
                                case 0x03: // Battery Backup on GPS
                                    if(sensorGateway.PowerSourceID != 12)
                                    {
                                        sensorGateway.PowerSourceID = 12; //Battery
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                case 24:
                case 25:
                case 26:
                case 27:
                    switch(packet.Payload[4]) //Powersupply
                    {
                        case 0x01: // Line Power
                            if(sensorGateway.PowerSourceID != 3)
                            {
                                sensorGateway.PowerSourceID = 3; //Line Power
                            }
                            break;
                        case 0x02: // Battery Backup
                        case 0x03: // Battery Backup on GPS
                            if(sensorGateway.PowerSourceID != 12)
                            {
                                sensorGateway.PowerSourceID = 12; //Battery
                            }
                            break;
                    }
                    long MEID2 = BitConverter.toUInt64(packet.getPayload(), 4);
                    String Identifiers = "" + MEID2 + "|";

                    // Unlike types 17 to 23, every byte from 12 to the end of the payload is
                    // appended.
                    for (int i = 12; i < packet.getPayload().length; i++)
                    {
                        Identifiers += (char)packet.getPayload()[i];
                    }
                    sensorGateway.ExternalIdentifier = Identifiers;
                    break;

                default:
                    byte[] MacBytes = new byte[6];
                    System.arraycopy(packet.Payload, 4, MacBytes, 0, 6);
                    String MacAddress = BitConverter.ToString(MacBytes).replace("-", "");
                    // The MAC becomes the identifier only when the message-count field equals 4.
                    if (packet.getMessageCount() == 4)
                    {
                        sensorGateway.ExternalIdentifier = MacAddress;
                    }
            }
        }
        catch (Exception e)
        {
            OnLogException(e);
            throw e;
        }
        Extensions.debug("Exited RecordGatewayStartup", 11);
    }

    /**
     * Builds the startup reply. When the pre-shared key is usable, it issues the gateway a new key
     * and IV and sends them encrypted under the pre-shared key; otherwise the reply is just the
     * header and a zero count.
     */
    byte[] ReturnStartupPacket(Gateway gateway, byte[] header) throws Exception
    {
        Extensions.debug("Entered ReturnStartupPacket", 50);
        byte[] responseBuffer = new byte[header.length + 2 + 48];

        if (IsSecurityKeyValid(gateway.PreSharedKey))
        {
            Extensions.debug("Entering Security check", 50);

            // A new key and IV are generated on every call and stored on the gateway before the
            // reply is sent, replacing any key the gateway had.
            gateway.EncryptionKey = GW_Encryption.KeyGenerator();
            Extensions.debug("\n\n\nPermanent Key: " + Extensions.hexStr(gateway.EncryptionKey.getEncoded()), 30);
            gateway.EncryptionIV = GW_Encryption.IVGenerator();
            Extensions.debug("Permanent IV: " + Extensions.hexStr(gateway.EncryptionIV), 30);
            byte[] IV = GW_Encryption.IVGenerator();

            GW_Encryption.EncResult Payload = new GW_Encryption.EncResult();

            // The 32-byte plain block holds the new key (16 bytes), the first 12 bytes of the new
            // IV and bytes 12-15 of the pre-shared key.
            Payload.result = new byte[32];
            System.arraycopy(gateway.EncryptionKey.getEncoded(), 0, Payload.result, 0, 16);
            System.arraycopy(gateway.EncryptionIV, 0, Payload.result, 16, 12);
            System.arraycopy(gateway.PreSharedKey.getEncoded(), 12, Payload.result, 28, 4);

            // Encrypted under the pre-shared key with a one-off IV; the first 32 result bytes and
            // then the 16 IV bytes are placed after the count, the IV in clear.
            Payload = GW_Encryption.Encrypt128(Payload.result, gateway.PreSharedKey, IV);

            System.arraycopy(Payload.result, 0, responseBuffer, header.length + 2, 32);
            System.arraycopy(IV, 0, responseBuffer, header.length + 2 + 32, 16);
        }
        else
        {
            Extensions.debug("Key not valid", 50);
            // Without a usable pre-shared key, the reply is only the header and the count, and the
            // gateway's key stays as it was.
            responseBuffer = new byte[header.length + 2];
        }

        System.arraycopy(header, 0, responseBuffer, 0, header.length);

        // Two zero count bytes, written over the reply after the key block was placed further on.
        System.arraycopy(BitConverter.getBytes(0x00), 0, responseBuffer, header.length, 2);

        Extensions.debug("Exited ReturnStartupPacket");
        return responseBuffer;
    }

    /**
     * Usable means non-null, with a non-null encoding, and with first 16 bytes that are neither
     * all 0x00 nor all 0xFF; an encoding shorter than 16 bytes throws inside the try and gives
     * false.
     */
    private boolean IsSecurityKeyValid(SecretKey securityKey)
    {
        if (securityKey == null)
        {
            return false;
        }

        byte[] byteKey = securityKey.getEncoded();

        if (byteKey == null)
        {
            return false;
        }
        try
        {
            boolean AllZero = true;
            for (int i = 0; i < 16; i++)
            {
                if (byteKey[i] != 0)
                {
                    AllZero = false;
                    break;
                }
            }
            if (AllZero)
            {
                return false;
            }
            boolean AllMaxVal = true;
            for (int i = 0; i < 16; i++)
            {

                if ((byteKey[i] & 0xFF) != 255)
                {
                    AllMaxVal = false;
                    break;
                }
            }
            if (AllMaxVal)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    // Builds the response header: gateway id, security, version, sequence, time and response
    byte[] ResponseHeader(InboundPacket packet)
    {
        // Version 1 puts zero in bytes 0-3 and the gateway ID in 4-7; later versions put the ID
        // first and the security value second. Byte 15 stays zero for the more flag, and a failure
        // is logged and returns null.
        try
        {
            byte[] header = new byte[16];

            if (packet.getVersion() == 1)
            {
                System.arraycopy(BitConverter.getBytes(0), 0, header, 0, 4);
                System.arraycopy(BitConverter.getBytes(packet.getGatewayID()), 0, header, 4, 4);
            }
            else
            {
                System.arraycopy(BitConverter.getBytes(packet.getGatewayID()), 0, header, 0, 4);
                System.arraycopy(BitConverter.getBytes(packet.getSecurity()), 0, header, 4, 4);
            }

            header[8] = (byte) packet.getVersion();
            header[9] = (byte) packet.getSequence(); // sequence

            // Bytes 10-13 carry whole seconds from the fixed UTC start SecondsSinceFirstDate uses.
            long time = SecondsSinceFirstDate();
            byte[] timeBytes = BitConverter.getFourBytes(time);

            System.arraycopy(timeBytes, 0, header, 10, 4);

            header[14] = BitConverter.ToByte(packet.getResponse());

            return header;
        }
        catch (Exception ex)
        {
            OnLogException(ex, "MineServer.ResponseHeader(InboundPacket packet)");
            return null;
        }
    }

    /**
     * Counts whole seconds from the fixed UTC start set below; integer division drops any
     * remainder below one second.
     */
    public static long SecondsSinceFirstDate()
    {
        Calendar now = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        Calendar startDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        startDate.set(2010, 0, 1, 0, 0, 0);

        long nowSeconds = now.getTimeInMillis() - startDate.getTimeInMillis();
        long secs = nowSeconds / 1000;
        return secs;
    }

    /**
     * Inverse of SecondsSinceFirstDate, used to date parsed sensor frames; the count is cast to
     * int before it is added.
     */
    public static Calendar GetCalendarFromSeconds(long seconds)
    {
        Calendar startDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        startDate.set(2010, 0, 1, 0, 0, 0);
        startDate.add(Calendar.SECOND, (int)seconds);
        return startDate;
    }

    public static Calendar CurrentUTC()
    {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Gives the same instant in a new calendar with the UTC zone.
     */
    public static Calendar UpdateTimeZoneToUTC(Calendar calendar)
    {
        Calendar startDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        startDate.setTime(calendar.getTime());
        return startDate;
    }

    /**
     * Formats on a 12-hour clock with an AM/PM marker, the zone set to UTC.
     */
    public static String DisplayDateAsUTC(Calendar calendar)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd yyyy hh:mm:ss a");
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        sdf.setCalendar(calendar);

        return sdf.format(calendar.getTime());
    }

    /**
     * Changes byte 14, the response code, in place and returns the same array.
     */
    private byte[] UpdateResponse(byte[] responseBuffer, int responseCommand)
    {
        try
        {
            responseBuffer[14] = (byte) responseCommand;
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
            this.OnLogException(ex, "MineServer.UpdateResponse(byte[] responseBuffer, int responseCommand)");
        }
        return responseBuffer;
    }

    /**
     * Header plus two zero count bytes, with the response code forced to 0.
     */
    private byte[] ReturnZeroAck(byte[] header) throws InterruptedException
    {
        Extensions.debug("Entered ReturnZeroAck");
        byte[] responseBuffer = new byte[header.length + 2];

        System.arraycopy(header, 0, responseBuffer, 0, header.length);

        System.arraycopy(BitConverter.getBytes(0x00), 0, responseBuffer, header.length, 2);

        responseBuffer[14] = 0;
        Extensions.debug("Exited ReturnZeroAck");
        return responseBuffer;
    }

    /**
     * Header plus two zero count bytes, keeping whatever response code the header already carries.
     */
    private byte[] ReturnEmptyAck(byte[] header)
    {
        byte[] responseBuffer = new byte[header.length + 2];
        System.arraycopy(header, 0, responseBuffer, 0, header.length);
        return responseBuffer;
    }

    /**
     * Zeroes maxLength bytes at start, then copies value cut to maxLength. Example: with maxLength
     * 64, a 70-byte value keeps its first 64 bytes and no zero follows; a 10-byte value is
     * followed by 54 zero bytes.
     */
    private void FillVariableLengthConfig(byte[] configurationPage, int start, int maxLength, byte[] value)
    {
        byte[] temp2 = new byte[maxLength];
        System.arraycopy(temp2, 0, configurationPage, start, maxLength);
        System.arraycopy(value, // source
                0, // index that will start copying from source
                configurationPage, // destination
                start, // index that will start copying from destination
                value.length > maxLength ? maxLength : value.length);// numberoFbytes
    }

    /**
     * Masks each byte with 0xFF, so a stored 200 prints as 200 rather than -56.
     */
    private String ExtractIP(byte[] bytes, int startIndex)
    {
        return (bytes[startIndex] & 0xFF) + "." + (bytes[startIndex + 1] & 0xFF) + "." + (bytes[startIndex + 2] & 0xFF) + "." + (bytes[startIndex + 3] & 0xFF);

    }

    // Returns the host address as four IP octets plus a terminator, or as a null-terminated name
    public byte[] ParseIP(String hostAddress)
    {
        Boolean isIP = false;

        // Four dot-separated parts that each parse to 0-255 become four octets and a zero byte; a
        // part such as 300 or a non-number makes the text a name. An empty string gives four 0xFF
        // bytes and a zero, matching what the configuration page holds when nothing is set.
        String[] ipSections = hostAddress.split("\\.");

        if (ipSections.length == 4)
        {
            isIP = true;

            for (String section : ipSections)
            {
                try
                {
                    int Temp = Integer.parseInt(section);
                    Extensions.debug(section, 31);
                    if (!(Temp >= 0 && Temp <= 255))
                    {
                        isIP = false;
                    }
                }
                catch (Exception e)
                {
                    isIP = false;
                    break; // will exit loop
                }
            }
        }
        byte[] HostAddress;
        if (isIP)
        {
            HostAddress = new byte[5];

            HostAddress[0] = BitConverter.ToByte(Integer.parseInt(ipSections[0]));
            HostAddress[1] = BitConverter.ToByte(Integer.parseInt(ipSections[1]));
            HostAddress[2] = BitConverter.ToByte(Integer.parseInt(ipSections[2]));
            HostAddress[3] = BitConverter.ToByte(Integer.parseInt(ipSections[3]));
            HostAddress[4] = BitConverter.ToByte(0);
        }
        else if(Extensions.stringIsNullOrEmpty(hostAddress))
        {
            HostAddress = new byte[5];
            HostAddress[0] = (byte) 0xFF;
            HostAddress[1] = (byte) 0xFF;
            HostAddress[2] = (byte) 0xFF;
            HostAddress[3] = (byte) 0xFF;
            HostAddress[4] = BitConverter.ToByte(0);
        }
        else
        {
            HostAddress = NullTermString(hostAddress);
        }
        return HostAddress;
    }

    /**
     * Null becomes an empty string, so the result is always at least one zero byte; characters
     * ASCII cannot encode are replaced by the charset's substitute.
     */
    private byte[] NullTermString(String str)
    {
        if(str == null)
            str = "";
        byte[] temp = str.getBytes(java.nio.charset.Charset.forName("ASCII"));
        byte[] retval = new byte[temp.length + 1];
        System.arraycopy(temp, 0, retval, 0, temp.length);
        return retval;
    }

    /**
     * Decodes exactly length bytes from startIndex as ASCII and keeps characters up to the first
     * zero; a range past the end of the array throws.
     */
    private String ExtractNullTermString(byte[] bytes, int startIndex, int length) throws InterruptedException
    {
        StringBuilder sb = new StringBuilder();
        Charset cs = java.nio.charset.Charset.forName("ASCII");
        String s = new String(bytes, startIndex, length, cs);

        for (char c : s.toCharArray())
        {
            if (c == (char) 0)
            {
                break;
            }
            sb.append(c);
            Extensions.debug("Cycling ExtractNullTermString", 8);
        }
        return sb.toString();
    }

    /**
     * One new thread per handler per message; with no handlers, the message reaches no one.
     */
    private void HandleGatewayMessageProcessing(GatewayMessage gmsg) throws InterruptedException
    {
        Extensions.debug("Reached HandleDataProcessing with " + GatewayProcessingHandlers.size() + " Handlers", 0);
        for (iGatewayMessageHandler handler : GatewayProcessingHandlers)
        {
            GatewayMessageHandlerThread t = new GatewayMessageHandlerThread(handler, gmsg);
            t.start();
            Extensions.debug("Cycling HandleDataProcessing.", 0);
        }
    }

    private void HandleSensorMessageProcessing(List<SensorMessage> sensorMessageList, Gateway gate)
    {
        for (iSensorMessageHandler handler : SensorProcessingHandlers)
        {
            SensorMessageHandlerThread t = new SensorMessageHandlerThread(handler, sensorMessageList, gate);
            t.start();
        }
    }

    private void HandleExceptionProcessing(Exception e)
    {
        for (iExceptionHandler handler : ExceptionHandlers)
        {
            ExceptionHandlerThread t = new ExceptionHandlerThread(handler, e);
            t.start();
        }
    }

    private void HandlePersistSensorProcessing(int sid)
    {
        for (iPersistSensorHandler handler : PersistSensorHandlers)
        {
            PersistSensorHandlerThread t = new PersistSensorHandlerThread(handler, sid);
            t.start();
        }
    }

    private void HandlePersistGatewayProcessing(int gid)
    {
        for (iPersistGatewayHandler handler : PersistGatewayHandlers)
        {
            PersistGatewayHandlerThread t = new PersistGatewayHandlerThread(handler, gid);
            t.start();
        }
    }

    /**
     * Handler lists are CopyOnWriteArrayList, so handlers can be added or removed while another
     * thread is iterating to start threads.
     */
    private List<iSensorMessageHandler> SensorProcessingHandlers = new CopyOnWriteArrayList<iSensorMessageHandler>();

    /**
     * Duplicates are allowed, so adding the same handler twice makes it run twice per event.
     */
    public boolean addSensorDataProcessingHandler(iSensorMessageHandler handler) throws InterruptedException
    {
        try
        {
            Extensions.debug("There were " + SensorProcessingHandlers.size() + " handlers", 0);
            SensorProcessingHandlers.add(handler);
            Extensions.debug("There are now " + SensorProcessingHandlers.size() + " handlers", 0);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString(), 0);
            return false;
        }
    }

    /**
     * Removes one occurrence, and returns true even when the handler was not in the list.
     */
    public boolean removeSensorDataProcessingHandler(iSensorMessageHandler handler) throws InterruptedException
    {
        try
        {
            SensorProcessingHandlers.remove(handler);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString());
            return false;
        }
    }

    private List<iGatewayMessageHandler> GatewayProcessingHandlers = new CopyOnWriteArrayList<iGatewayMessageHandler>();

    public boolean addGatewayDataProcessingHandler(iGatewayMessageHandler handler) throws InterruptedException
    {
        try
        {
            Extensions.debug("There were " + GatewayProcessingHandlers.size() + " handlers", 0);
            GatewayProcessingHandlers.add(handler);
            Extensions.debug("There are now " + GatewayProcessingHandlers.size() + " handlers", 0);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString(), 0);
            return false;
        }
    }

    public boolean removeGatewayDataProcessingHandler(iGatewayMessageHandler handler) throws InterruptedException
    {
        try
        {
            GatewayProcessingHandlers.remove(handler);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString());
            return false;
        }
    }

    /**
     * When set, FindGateway, FindSensor, FindSensorsForGateway and FindGatewaysForSensor defer to
     * it entirely, while the Register and Remove methods still write the local maps.
     */
    private iExternalDeviceStorage ExternalDeviceStorageHandler = null;

    public boolean assignExternalDeviceStorageHandler(iExternalDeviceStorage handler) throws InterruptedException
    {
        try
        {
            ExternalDeviceStorageHandler = handler;
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString(), 0);
            return false;
        }
    }

    public boolean removeExternalDeviceStorageHandler() throws InterruptedException
    {
        try
        {
            ExternalDeviceStorageHandler = null;
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString());
            return false;
        }
    }

    private List<iExceptionHandler> ExceptionHandlers = new CopyOnWriteArrayList<iExceptionHandler>();

    public boolean addExceptionProcessingHandler(iExceptionHandler handler) throws InterruptedException
    {
        try
        {
            Extensions.debug("There were " + GatewayProcessingHandlers.size() + " handlers", 0);
            ExceptionHandlers.add(handler);
            Extensions.debug("There are now " + GatewayProcessingHandlers.size() + " handlers", 0);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString(), 0);
            return false;
        }
    }

    public boolean removeExceptionProcessingHandler(iExceptionHandler handler) throws InterruptedException
    {
        try
        {
            ExceptionHandlers.remove(handler);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString());
            return false;
        }
    }

    private List<iPersistGatewayHandler> PersistGatewayHandlers = new CopyOnWriteArrayList<iPersistGatewayHandler>();

    public boolean addPersistGatewayHandler(iPersistGatewayHandler handler) throws InterruptedException
    {
        try
        {
            Extensions.debug("There were " + GatewayProcessingHandlers.size() + " handlers", 0);
            PersistGatewayHandlers.add(handler);
            Extensions.debug("There are now " + GatewayProcessingHandlers.size() + " handlers", 0);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString(), 0);
            return false;
        }
    }

    public boolean removePersistGatewayHandler(iPersistGatewayHandler handler) throws InterruptedException
    {
        try
        {
            PersistGatewayHandlers.remove(handler);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString());
            return false;
        }
    }

    private List<iPersistSensorHandler> PersistSensorHandlers = new CopyOnWriteArrayList<iPersistSensorHandler>();

    public boolean addPersistSensorHandler(iPersistSensorHandler handler) throws InterruptedException
    {
        try
        {
            Extensions.debug("There were " + SensorProcessingHandlers.size() + " handlers", 0);
            PersistSensorHandlers.add(handler);
            Extensions.debug("There are now " + SensorProcessingHandlers.size() + " handlers", 0);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString(), 0);
            return false;
        }
    }

    public boolean removePersistSensorHandler(iPersistSensorHandler handler) throws InterruptedException
    {
        try
        {
            PersistSensorHandlers.remove(handler);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString());
            return false;
        }
    }

    private List<iUnknownGatewayHandler> UnknownGatewayHandlers = new CopyOnWriteArrayList<iUnknownGatewayHandler>();

    public boolean addUnknownGatewayHandler(iUnknownGatewayHandler handler) throws InterruptedException
    {
        try
        {
            Extensions.debug("There were " + GatewayProcessingHandlers.size() + " handlers", 0);
            UnknownGatewayHandlers.add(handler);
            Extensions.debug("There are now " + GatewayProcessingHandlers.size() + " handlers", 0);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString(), 0);
            return false;
        }
    }

    public boolean removeUnknownGatewayHandler(iUnknownGatewayHandler handler) throws InterruptedException
    {
        try
        {
            UnknownGatewayHandlers.remove(handler);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString());
            return false;
        }
    }

    private List<iUnknownSensorHandler> UnknownSensorHandlers = new CopyOnWriteArrayList<iUnknownSensorHandler>();

    public boolean addUnknownSensorHandler(iUnknownSensorHandler handler) throws InterruptedException
    {
        try
        {
            Extensions.debug("There were " + SensorProcessingHandlers.size() + " handlers", 0);
            UnknownSensorHandlers.add(handler);
            Extensions.debug("There are now " + SensorProcessingHandlers.size() + " handlers", 0);

            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString(), 0);
            return false;
        }
    }

    public boolean removeUnknownSensorHandler(iUnknownSensorHandler handler) throws InterruptedException
    {
        try
        {
            UnknownSensorHandlers.remove(handler);
            return true;
        }
        catch (Exception e)
        {
            Extensions.debug(e.toString());
            return false;
        }
    }

    /**
     * Response handlers called directly on the caller's thread by the On* methods, in list order;
     * the constructor adds the built-in GatewayResponseHandler first.
     */
    public List<MineServiceGatewayResponseAccess> GatewayResponseHandlers = new CopyOnWriteArrayList<MineServiceGatewayResponseAccess>();

    public void addGatewayResponseHandler(MineServiceGatewayResponseAccess handler)
    {
        GatewayResponseHandlers.add(handler);
    }

    public boolean removeGatewayResponseHandler(MineServiceGatewayResponseAccess handler)
    {
        return GatewayResponseHandlers.remove(handler);
    }

    /**
     * Calls each response handler in turn; a handler's exception is ignored and the next handler
     * still runs.
     */
    public void OnNetworkStatus(NetworkStatusEventArgs args)
    {
        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProcessNetworkStatusMessage(args);
            }
            catch (Exception e)
            {
                // Do Nothing
            }
        }
    }

    public void OnSensorStatus(SensorStatusEventArgs args)
    {
        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProcessSensorStatusIndicator(args);
            }
            catch (Exception e)
            {
                // DoNothing
            }
        }
    }

    /**
     * Updates the sensor before informing the response handlers; failures in either step are
     * logged and do not stop the handlers that follow.
     */
    public void OnReadDataAck(ReadConfigEventArgs args)
    {
        try
        {
            this.HandleReadDataAck(null, args);
        }
        catch (Exception e)
        {
            this.OnLogException(e);
        }

        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProcessReadDatasectorResponse(args);
            }
            catch (Exception e)
            {
                this.OnLogException(e);
            }
        }
    }

    public void OnWriteDataAck(WriteConfigEventArgs args)
    {
        try
        {
            this.HandleWriteDataAck(null, args);
        }
        catch (Exception e)
        {
            this.OnLogException(e);
        }

        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProcessWriteDatasectorResponse(args);
            }
            catch (Exception e)
            {
                this.OnLogException(e);
            }
        }
    }

    /**
     * Updates the gateway or sensor command state first, then passes the acknowledgement to each
     * response handler, logging failures.
     */
    public void OnACTLAck(ActionCtrlEventArgs args)
    {
        try
        {
            this.HandleActionControlAck(null, args);
        }
        catch (Exception e)
        {
            this.OnLogException(e);
        }

        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProcessAPPCMDResponse(args);
            }
            catch (Exception e)
            {
                this.OnLogException(e);
            }
        }
    }

    /**
     * Handler exceptions are ignored without logging, as in OnNetworkStatus.
     */
    public void OnBootloaderAck(BootloaderEventArgs args)
    {
        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProcessBootloaderResponse(args);
            }
            catch (Exception e)
            {
                // DoNothing
            }
        }
    }

    /**
     * HandleParentMessage is empty, so only the response handlers see the message; their failures
     * are logged.
     */
    public void OnParentMsg(ParentMessageEventArgs args)
    {
        try
        {
            this.HandleParentMessage(null, args);
        }
        catch (Exception e)
        {
            this.OnLogException(e);
        }

        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProcessParentMsg(args);
            }
            catch (Exception e)
            {
                this.OnLogException(e);
            }
        }
    }

    public void OnProcessData(DataMessageEventArgs args)
    {
        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProcessDataMessage(args);
            }
            catch (Exception e)
            {
                // DoNothing
            }
        }
    }

    /**
     * Same pattern as OnParentMsg, with failures logged.
     */
    public void OnFindGateway(FindGatewayEventArgs args)
    {
        try
        {
            this.HandleFindGateway(null, args);
        }
        catch (Exception e)
        {
            this.OnLogException(e);
        }

        for (MineServiceGatewayResponseAccess h : GatewayResponseHandlers)
        {
            try
            {
                h.ProccessFindGateway(args);
            }
            catch (Exception e)
            {
                this.OnLogException(e);
            }
        }
    }

    // '**********************************************************************************
    // '* Encryption
    // '**********************************************************************************

    byte[] EncryptPacket(Gateway sensorGateway, byte[] responseBuffer) throws Exception
    {
        // Encrypts everything after the first 10 bytes under the gateway's key: random padding
        // ending in the reply length is appended, a fresh 4-byte IV tail is chosen, and the 10
        // clear bytes are kept in front of the ciphertext. Failures are logged and rethrown.
        try
        {
            // Padding brings the encrypted part to a multiple of 16 with at least 2 bytes.
            // Example: an 18-byte reply has 8 bytes to encrypt, so 8 bytes of padding; 15 bytes
            // would need 1, which is under 2, so 17 are used and the total becomes 32.
            byte[] padding = new byte[16 - ((responseBuffer.length - 10) % 16)];
            if (padding.length < 2)
            {
                padding = new byte[padding.length + 16];
            }

            SecureRandom rnd = new SecureRandom();
            rnd.nextBytes(padding);

            // The last two padding bytes hold the plain reply length, which DecryptPacket reads
            // back to drop the padding.
            System.arraycopy(BitConverter.getTwoBytes(responseBuffer.length), 0, padding, padding.length - 2, 2);

            byte[] encryptBuffer = new byte[((responseBuffer.length + padding.length) - 10)];
            System.arraycopy(responseBuffer, 10, encryptBuffer, 0, responseBuffer.length - 10);
            System.arraycopy(padding, 0, encryptBuffer, responseBuffer.length - 10, padding.length);

            // This is the gateway's stored IV array itself, so the random bytes written at 12-15
            // remain in it after the call.
            byte[] InitilazationVector = sensorGateway.EncryptionIV;

            byte[] IV = new byte[4];
            rnd.nextBytes(IV);
            System.arraycopy(IV, 0, InitilazationVector, 12, 4);
            // The same four bytes go into bytes 4-7 of the clear prefix, where DecryptPacket
            // copies them back into the IV.
            System.arraycopy(IV, 0, responseBuffer, 4, 4);

            GW_Encryption.EncResult Encrypted = GW_Encryption.Encrypt128(encryptBuffer, sensorGateway.EncryptionKey, InitilazationVector);

            // The result is the 10 clear bytes followed by the ciphertext.
            byte[] newBuffer = new byte[Encrypted.result.length + 10];
            System.arraycopy(responseBuffer, 0, newBuffer, 0, 10);
            System.arraycopy(Encrypted.result, 0, newBuffer, 10, Encrypted.result.length);

            return newBuffer;
        }
        catch (Exception ex)
        {
            this.OnLogException(ex, "TCPServer.EncryptPacket(Gateway sensorGateway, byte[] responseBuffer)");
            throw ex;
        }
    }

    byte[] DecryptPacket(Gateway sensorGateway, byte[] originalPacket) throws Exception
    {
        // Reverses EncryptPacket: the IV tail comes from bytes 4-7, everything after byte 9 is
        // decrypted, and the length in the plaintext's last two bytes decides how much is kept.
        Extensions.debug("Entering DecryptPacket", 30);
        Extensions.debug(Extensions.hexStr(originalPacket), 30);

        byte[] InitialazationVector = sensorGateway.EncryptionIV;
        // Writes into the gateway's stored IV array, so bytes 12-15 of that array keep the last
        // received values.
        System.arraycopy(originalPacket, 4, InitialazationVector, 12, 4);

        byte[] encryptedBuffer = new byte[originalPacket.length - 10];
        System.arraycopy(originalPacket, 10, encryptedBuffer, 0, encryptedBuffer.length);

        byte[] plainText = GW_Encryption.Decrypt128(encryptedBuffer, sensorGateway.EncryptionKey, InitialazationVector);

        // Example: a plaintext whose last two bytes give 40 yields a 40-byte packet, with bytes
        // 0-9 from the clear prefix and the first 30 plaintext bytes; the padding after them is
        // dropped.
        int len = BitConverter.twoBytesToInt(plainText, plainText.length - 2);

        byte[] newPacket = new byte[len];
        System.arraycopy(originalPacket, 0, newPacket, 0, 10);
        System.arraycopy(plainText, 0, newPacket, 10, len - 10);

        return newPacket;
    }
}
