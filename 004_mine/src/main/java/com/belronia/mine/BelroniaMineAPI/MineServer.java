/*
 * Receives raw gateway packets from TCP and UDP listeners, answers each one with a binary reply,
 * and keeps in-memory registries of gateways, of sensors and of which sensors each gateway serves.
 * ProcessBytes reads the 16-byte header and, when the security field is set, decrypts from offset
 * 10 on. It then drops repeated sequences and passes known gateways to ProcessPacket.
 * ProcessPacket dispatches on the response code to build configuration pages, batches of queued
 * sensor messages, sensor ID lists or key-exchange startup replies, and re-encrypts the reply when
 * the request was encrypted. Parsed sensor data, acknowledgements and lifecycle events go to
 * registered handler lists, mostly on one new thread per handler. When an external storage handler
 * is assigned, most gateway and sensor lookups go to it instead of the local maps.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Parameter;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.Encryption.EllipticCurveCryptoProvider;
import com.belronia.mine.Encryption.EllipticCurvePoint;
import com.belronia.mine.Encryption.GW_Encryption;
import com.belronia.mine.EventHandling.ActionControlCommandHandlerThread;
import com.belronia.mine.EventHandling.Event;
import com.belronia.mine.EventHandling.EventListener;
import com.belronia.mine.EventHandling.ExceptionHandlerThread;
import com.belronia.mine.EventHandling.GatewayMessageHandlerThread;
import com.belronia.mine.EventHandling.GatewayNonDataMessageHandlerThread;
import com.belronia.mine.EventHandling.GatewayResponseHandler;
import com.belronia.mine.EventHandling.JoinedSensorHandlerThread;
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
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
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
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jcajce.provider.digest.SHA3;

/**
 * Holds, for one server, the registries, the handler lists and the listening sockets. Each socket
 * receives this instance at construction, replies are built by ProcessBytes and the ProcessPacket
 * overloads, and gateway response callbacks come back through the public On* methods near the end.
 */
public class MineServer
{
    public static String getVersion() { return "Mine Library Version: 4.1.2.4"; }

    /**
     * Creates only the listeners the protocol asks for; any other value leaves both sockets null,
     * so StartServer and StopServer then do nothing. The built-in GatewayResponseHandler is
     * registered last in the constructor, but the list starts empty, so it is always the first
     * entry in GatewayResponseHandlers.
     */
    public MineServer(eMineListenerProtocol protocol, InetAddress address, int port) throws IOException
    {
        switch (protocol)
        {
            case TCPAndUDP:
                TCPSocket = new MineTCPSocket(this, address, port);
                UDPSocket = new MineUDPSocket(this, address, port);
                break;
            case TCP:
                TCPSocket = new MineTCPSocket(this, address, port);
                break;
            case UDP:
                UDPSocket = new MineUDPSocket(this, address, port);
                break;
            default:
                break;
        }

        this.gatewayresponsehandler = new GatewayResponseHandler();
        // _Server is assigned through the class name, so it is a static field: every
        // GatewayResponseHandler refers to the most recently constructed MineServer.
        GatewayResponseHandler._Server = this;

        addGatewayResponseHandler(gatewayresponsehandler);
    }

    /**
     * Works like the other constructor, but installs the storage handler before anything else.
     * From then on FindGateway, FindGatewayBySensorID, FindSensor and FindSensorsByGateway consult
     * the storage handler instead of the local maps.
     */
    public MineServer(eMineListenerProtocol protocol, InetAddress address, int port, iExternalDeviceStorage dataAccess) throws IOException, InterruptedException
    {
        switch (protocol)
        {
            case TCPAndUDP:
                TCPSocket = new MineTCPSocket(this, address, port);
                UDPSocket = new MineUDPSocket(this, address, port);
                break;
            case TCP:
                TCPSocket = new MineTCPSocket(this, address, port);
                break;
            case UDP:
                UDPSocket = new MineUDPSocket(this, address, port);
                break;
            default:
                break;
        }

        assignExternalDeviceStorageHandler(dataAccess);

        this.gatewayresponsehandler = new GatewayResponseHandler();
        GatewayResponseHandler._Server = this;

        addGatewayResponseHandler(gatewayresponsehandler);
    }

    /**
     * Local gateway registry keyed by GatewayID. RegisterGateway fills it even when external
     * storage is assigned, and FindGatewaysForSensor and FindGatewayByExternalIdentifier read only
     * this map.
     */
    public ConcurrentHashMap<Long, Gateway> _Gateways = new ConcurrentHashMap<Long, Gateway>();
    /**
     * Local sensor registry keyed by SensorID. A sensor assigned to several gateways is stored
     * once, as the first object registered under that ID.
     */
    public ConcurrentHashMap<Long, Sensor> _Sensors = new ConcurrentHashMap<Long, Sensor>();
    /**
     * Maps a gateway ID to the IDs of the sensors assigned to it. Without storage, the list order
     * is the order in which RetrieveMessages and SensorIDList walk the sensors.
     */
    public ConcurrentHashMap<Long, java.util.List<Long>> _AssignedSensors = new ConcurrentHashMap<Long, java.util.List<Long>>();
    /**
     * When true, HandleActionControlAck passes acknowledgements to the action command handlers and
     * leaves the sensor and gateway queues unchanged. When false it pops the acknowledged command
     * itself.
     */
    public boolean ProcessActionCommandResponses = false;

    /**
     * Stays null unless the protocol includes TCP, and UDPSocket likewise stays null unless it
     * includes UDP. StartServer and StopServer skip null sockets.
     */
    private MineTCPSocket TCPSocket = null;
    private MineUDPSocket UDPSocket = null;
    private GatewayResponseHandler gatewayresponsehandler;

    /// <summary> 
    /// This will turn on console debug data for the SensorServer
    /// </summary>
    private boolean ShowDebugMessages = false;
    /**
     * Turns the System.out prints on or off. These appear in RegisterSensor, ProcessPacket,
     * ProcessMessage and HandleActionControlAck, separately from Extensions.debug output.
     */
    public void ShowDebugMessages(boolean toggle)
    {
        ShowDebugMessages = toggle;
    }

    /**
     * Starts TCP before UDP. An exception from the TCP listeners propagates and leaves the UDP
     * listeners unstarted.
     */
    public void StartServer() throws Exception
    {
        Extensions.debug("Reached StartServer.");
        if (TCPSocket != null)
            { TCPSocket.StartTCPListeners(); }
        if (UDPSocket != null)
            { UDPSocket.StartUDPListeners(); }

        Extensions.debug("Finished StartServer.");
    }

    /**
     * Each socket is stopped in its own try block, so a failure on the TCP side is logged and the
     * UDP side is still stopped.
     */
    public void StopServer()
    {
        try { if (TCPSocket != null) TCPSocket.StopTCPListeners(); }
        catch (InterruptedException ex) { OnLogException(ex, "MineServer.StopServer Stopped TCP Listeners"); }
        catch (IOException ex) { OnLogException(ex, "MineServer.StopServer Stopped TCP Listeners"); }

        try { if (UDPSocket != null) UDPSocket.StopUDPListeners(); }
        catch (InterruptedException ex) { OnLogException(ex, "MineServer.StopServer Stopped UDP Listeners"); }
        catch (IOException ex) { OnLogException(ex, "MineServer.StopServer Stopped UDP Listeners"); }
    }

    //Aside from just local Socket comm, needs to call this every time a gateway is added or modified
    Gateway gate = null;
    /**
     * Adds a gateway to the local map after checking that it is non-null, that its ID is at least
     * 1 and that it is not already known. The duplicate check goes through FindGateway, which asks
     * external storage when one is assigned, so a gateway already present there is rejected even
     * if the local map is empty. The gate field is set before validation, so it keeps the last
     * argument even when a check throws.
     */
    public void RegisterGateway(Gateway gateway) throws Exception
    {
        gate = gateway;

        if (gateway == null) throw new ArgumentNullException("gateway");
        if (gateway.GatewayID < 1) throw new Exception("Invalid GatewayID");

        if (FindGateway(gateway.GatewayID) != null) throw new Exception("GatewayID " + gateway.GatewayID + " is already registered");

        _Gateways.put(gateway.GatewayID, gateway);
    }

    /**
     * Drops the gateway and its assignment list. The sensors stay in _Sensors and FindSensor still
     * returns them.
     */
    public void RemoveGateway(long gatewayID)
    {
        _Gateways.remove(gatewayID);
        _AssignedSensors.remove(gatewayID);
    }

    /**
     * When storage is assigned it answers alone, and its null is returned as is. Exceptions are
     * reported to the exception handlers and turned into null, so callers see a failed lookup and
     * an unknown ID the same way.
     */
    public Gateway FindGateway(long gatewayID)
    {
        try {
            if (_ExternalDeviceStorageHandler != null) return _ExternalDeviceStorageHandler.FindGateway(gatewayID);
            if (!_Gateways.containsKey((long)gatewayID)) return null;
            return _Gateways.get(gatewayID);
        } catch (Exception ex) { Extensions.debug("FindGateway Failed: ID: " + gatewayID + " Exception: " + ex.toString()); OnLogException(ex, "MineServer.FindGateway invalid GatewayID " + gatewayID); return null; }
    }

    /**
     * Without storage, scans every local gateway with no break, so if several gateways share the
     * SensorID, the one iterated last wins. RegisterSensor assigns Gateway.SensorID for a POEX
     * gateway paired with a POEX sensor, and that is the value this lookup matches.
     */
    public Gateway FindGatewayBySensorID(long sensorID)
    {
        try {
            if (_ExternalDeviceStorageHandler != null) return _ExternalDeviceStorageHandler.FindGatewayBySensorID(sensorID);

            Gateway gateway = null;
            for(Gateway item : _Gateways.values())
            {
                if (item.SensorID == sensorID) gateway = item;
            }
            return gateway;
        } catch (Exception ex) { Extensions.debug("FindGatewayBySensorID Failed: SensorID: " + sensorID + " Exception: " + ex.toString()); OnLogException(ex, "MineServer.FindGatewayBySensorID invalid SensorID" + sensorID); return null; }
    }

    //mine device managers need to call this each time a sensor is added or moved.
    public void RegisterSensor(long gatewayID, Sensor sensor) throws Exception
    {
        // Checks run in this order: non-null sensor, ID of at least 1, registered gateway, not yet
        // assigned to this gateway. Any failure throws before any map is changed.
        if (sensor == null) throw new ArgumentNullException("sensor");
        if (sensor.SensorID < 1) throw new Exception("Invalid SensorID");

        Gateway MineGateway = FindGateway(gatewayID);
        if (MineGateway == null) throw new Exception("GatewayID " + gatewayID + " is not registered");

        if(ShowDebugMessages)
            System.out.println("    MineGateway ID: " + MineGateway.GatewayID);

        // The (long) casts box to Long, so contains compares by value against the stored Long IDs.
        if (_AssignedSensors.containsKey((long)gatewayID) && _AssignedSensors.get((long)gatewayID).contains((long)sensor.SensorID))
            throw new Exception("SensorID " + sensor.SensorID + " is already assigned to gatewayID " + gatewayID);

        // A sensor that already exists, locally or in storage, is not replaced, so registering an
        // updated object under the same ID keeps the old one. On a miss, FindSensor also starts
        // the unknown-sensor handlers on new threads before this put runs.
        if (FindSensor(sensor.SensorID) == null)
            _Sensors.put((long)sensor.SensorID, sensor);

        // Creates the assignment list on first use, and the list then grows by one ID per
        // successful call. Example: registering sensors 10 and 11 on gateway 5 gives
        // _AssignedSensors {5 -> [10, 11]}.
        if (!_AssignedSensors.containsKey(gatewayID))
            _AssignedSensors.put(gatewayID, new java.util.ArrayList<Long>());

        if (!_AssignedSensors.get(gatewayID).contains(sensor.SensorID))
            _AssignedSensors.get(gatewayID).add(sensor.SensorID);

        // Pairs a POEX gateway with its POEX sensor by storing the sensor ID on the gateway;
        // FindGatewayBySensorID later matches on this value.
        if (MineGateway.GatewayType == eGatewayType.POEX && sensor.GenerationType == eFirmwareGeneration.POEX)
            MineGateway.SensorID = sensor.SensorID;
    }

    /**
     * Removes the sensor from every local gateway that lists it and asks each of those gateways to
     * ReformNetwork, then forgets the sensor locally. External storage is not touched.
     */
    public void RemoveSensor(long sensorID) throws InterruptedException
    {
        for(Gateway g : FindGatewaysForSensor(sensorID))
        {
            if (_AssignedSensors.containsKey(g.GatewayID))
                _AssignedSensors.get(g.GatewayID).remove((long)sensorID);
            
            g.ReformNetwork();
        }

        _Sensors.remove((long)sensorID);
    }

    /**
     * Lookup order is external storage, then the local map, then the unknown-sensor handlers
     * followed by a second local check. Those handlers run on threads that are started but not
     * awaited, so a sensor they register may appear only on a later call, and this call then
     * returns null.
     */
    public Sensor FindSensor(long sensorID) throws InterruptedException
    {
        try
        {
            if (_ExternalDeviceStorageHandler != null) return _ExternalDeviceStorageHandler.FindSensor(sensorID);

            if (_Sensors.containsKey((long)sensorID)) return _Sensors.get((long)sensorID);

            OnUnknownSensor(sensorID, null); //let sensorserver update the local cache based on external stored data

            if (!_Sensors.containsKey((long)sensorID))
                return null;
            return _Sensors.get((long)sensorID);
        }
        catch (Exception ex) { Extensions.debug(ex.toString()); OnLogException(ex, "MineServer.FindSensor invalid SensorID"); Extensions.debug("FindSensor is returning null."); return null; }
    }

    /**
     * Without storage, resolves each assigned ID through FindSensor in assignment order; an ID
     * that resolves to nothing adds a null element instead of being dropped. A gateway with no
     * assignments yields an empty list. Any exception is logged and null is returned, which
     * RetrieveMessages turns into an empty list.
     */
    public List<Sensor> FindSensorsByGateway(long gatewayID) throws InterruptedException
    {
        try
        {
            if (_ExternalDeviceStorageHandler != null) return _ExternalDeviceStorageHandler.FindSensorsByGateway(gatewayID);

            java.util.List<Sensor> sensors = new java.util.ArrayList<Sensor>();
            java.util.List<Long> sensorIDs = new java.util.ArrayList<Long>();
            if (_AssignedSensors.containsKey((long)gatewayID))
                sensorIDs = _AssignedSensors.get((long)gatewayID);
            for(long sensorID : sensorIDs){
                Sensor findSensor = FindSensor(sensorID);
                sensors.add(findSensor);
            }
            return sensors;

        }
        catch (Exception ex) { Extensions.debug(ex.toString()); OnLogException(ex, "MineServer.FindGateway invalid GatewayID"); Extensions.debug("FindSensor is returning null."); return null; }
    }

    /**
     * Reads only the local maps, even when storage is assigned. Returns every gateway whose
     * assignment list contains the ID, or an empty list if none does.
     */
    public java.util.List<Gateway> FindGatewaysForSensor(long sensorID) throws InterruptedException
    {
        try
        {
            java.util.List<Gateway> list = new CopyOnWriteArrayList<Gateway>();
            for(Gateway gateway : _Gateways.values())
            {
                if (_AssignedSensors.containsKey(gateway.GatewayID))
                if (_AssignedSensors.get(gateway.GatewayID).contains((long)sensorID))
                   list.add(gateway);
            }
            return list;

        }
        catch (Exception ex) { Extensions.debug(ex.toString()); OnLogException(ex, "MineServer.FindGateway invalid GatewayID"); Extensions.debug("FindSensor is returning null."); return null; }
    }

    /**
     * Appends the frame to the sensor's command queue and marks the sensor pending.
     * RetrieveMessages sends queued frames with the next downlink, and HandleActionControlAck
     * removes them one at a time as acknowledgements arrive. An urgent command also sets
     * HasUrgentTraffic on every local gateway serving the sensor, so a short 'gwp=' ping is
     * answered 'CB' instead of 'OK' until a downlink clears the flag.
     */
    public void EnqueueCommand(long sensorID, byte[] commandFrame, Boolean isUrgent) throws Exception
    {
        Sensor sens = FindSensor(sensorID);
        if (sens == null) throw new Exception("Sensor " + sensorID + " not found");

        sens.getActionControlCommands().add(commandFrame);
        sens.PendingActionControlCommand = true;
        if (isUrgent)
        {
            if (!sens.getActionControlCommandIsUrgent())
                sens.setActionControlCommandIsUrgent(true);

            for(Gateway item : FindGatewaysForSensor(sensorID))
            {
                item.HasUrgentTraffic = true;
            }
        }
    }

    /**
     * Empties the queue and drops the urgent flag; PendingActionControlCommand is left as it was.
     */
    public void ClearCommandQueue(long sensorID) throws Exception
    {
        Sensor sens = FindSensor(sensorID);
        if (sens == null) throw new Exception("Sensor not found");

        sens.ActionControlCommands.clear();
        sens.ActionControlCommandIsUrgent = false;
    }
    
    /**
     * Dispatches eventArgs through the given Event, with a null second argument, only when the
     * event is non-null.
     */
    private <E> void RaiseEventHelper(Event<E> eventHandler, Object eventArgs)
    {
        Event<E> handler = eventHandler;

        new EventListener<Integer>(){
            @Override
            public void onNotify(Object source, Integer event){}
        };

        if (handler != null)
            handler.dispatch(eventArgs, null);
    }
    /**
     * The location string is not passed on; exception handlers receive only the exception, each on
     * its own thread.
     */
    protected void OnLogException(Exception ex, String location)
    {
        HandleExceptionProcessing(ex);
    }
    /**
     * Starts one thread per registered gateway persistence handler; the caller does not wait for
     * them.
     */
    protected void OnPersistGateway(Gateway gateway)
    {
    	HandlePersistGatewayProcessing(gateway);
    }
    /**
     * Sensor counterpart of OnPersistGateway, used after acknowledgements change a sensor's dirty
     * flags, command queue or configuration.
     */
    protected void OnPersistSensor(Sensor sensor)
    {
    	HandlePersistSensorProcessing(sensor);
    }
    /** Dispatches a received, non-duplicate gateway message to the registered gateway message handlers.
     */
    protected void OnGatewayMessage(GatewayMessage gatewayMessage) throws InterruptedException
    {
        Extensions.debug("Reached OnGatewayMessage", 0);
        HandleGatewayMessageProcessing(gatewayMessage);
    }
    /** This event triggers when a non-data gateway messages is received.
    */
    protected void OnGatewayNonDataMessage(GatewayMessage gatewayMessage) throws InterruptedException
    {
        Extensions.debug("Reached OnGatewayNonDataMessage", 0);
        HandleGatewayNonDataMessageProcessing(gatewayMessage);
    }
    /**
     * Dispatches an exception to the registered exception handlers.
     */
    private void OnLogException(Exception e)
    {
        // Overload without a location, used by the page builders and the response callbacks. It
        // reaches the same exception handlers.
        HandleExceptionProcessing(e);
    }
    /** Dispatches the parsed sensor messages, together with their gateway, to the registered sensor message handlers.
     */
    protected void OnSensorMessages(java.util.List<SensorMessage> sensorMessages, long gatewayID)
    {
    	// The gateway is looked up again here, so with external storage the handlers receive
    	// whatever storage returns for the ID, possibly null.
    	HandleSensorMessageProcessing(sensorMessages, FindGateway(gatewayID));
    }
    /**
     * Mine Unknow Gateway Event
     * This event is similar instantiated when a gateway is discovered that was not previously registered.
     * Useful for auto registering gateways. This event can be used in auto registration code.
     */
    protected void OnUnknownGateway(long gatewayID, eGatewayType gatewayType)
    {
        for(iUnknownGatewayHandler handler : UnknownGatewayHandlers){
            new UnknownGatewayHandlerThread(handler, gatewayID, gatewayType).start();
        }
    }
    /**
     * Mine Unknow Sensor Event
     * This event is similar instantiated when a sensor is discovered that was not previously registered.
     * Useful for auto registering sensors. This event can be used in auto registration code.
     */
    protected void OnUnknownSensor(long sensorID, eSensorApplication sensorApplication)
    {
        for(iUnknownSensorHandler handler : UnknownSensorHandlers){
            new UnknownSensorHandlerThread(handler, sensorID, sensorApplication).start();
        }
    }
    /**
     * Mine Joined Sensor Event
     * This event is similar instantiated when a sensor joins the mine.
     * Useful for auto registering sensors. This event can be used to store the sensor in your mine device mananger
     */
    protected void OnJoinedSensor(long sensorID, eSensorApplication sensorApplication, String firmwareVersion, Boolean successFlag)
    {
        for(iJoinedSensorHandler handler : JoinedSensorHandlers){
            new JoinedSensorHandlerThread(handler, sensorID, sensorApplication, firmwareVersion, successFlag).start();
        }
    }
    /**
     * This event is raised whenever an action command response is received
     */
    protected void OnActionCommandResponse(ActionCtrlEventArgs actionCtrlEventArgs)
   	{
    	for(iActionControlCommandHandler handler : ActionCommandResponseHandlers){
			new ActionControlCommandHandlerThread( handler, actionCtrlEventArgs ).start();
		}
	}

    /**
     * This method will look up a gateway by an external identifier registered at startup
     */
    public Gateway FindGatewayByExternalIdentifier(String externalIdentifier)
    {
        // Reads only the local map and returns the first match in map iteration order.
        // ProcessBytes uses it to resolve packets that arrive with gateway ID 0x7FFFFFFF.
        for (Gateway gate : _Gateways.values())
        {
            if (gate.ExternalIdentifier != null && gate.ExternalIdentifier.equals(externalIdentifier))
                return gate;
        }

        return null;
    }

    /**
     * Guards the scan, the add and the remove on ActivePackets, so two threads cannot both pass
     * the duplicate check for the same gateway and sequence.
     */
    private Object threadLock = new Object();
    /**
     * Packets currently inside ProcessBytes, used to spot a second copy with the same gateway ID
     * and sequence arriving at the same time. Entries older than 15 seconds are pruned.
     */
    private java.util.List<InboundPacket> ActivePackets = new CopyOnWriteArrayList<InboundPacket>();
    /**
     * Incremented on entry to ProcessBytes and decremented in its finally block.
     */
    private int _RunningPackets = 0;
    /**
     * Returns the bytes to send back for one received message. Short pings get a text reply,
     * rejected headers get an empty array, and duplicates, unknown gateways, suppressed encryption
     * resets and errors get null. Everything else gets the binary reply from ProcessPacket.
     */
    public byte[] ProcessBytes(byte[] Message) throws Exception
    {
        byte[] ResponseBuffer = new byte[0];
        
        try
        {
            _RunningPackets++;
            
            // Anything shorter than the 16-byte header is treated as a text ping. Example:
            // 'TCPTest' returns 'Success'. 'gwp=42' returns 'OK' when gateway 42 is known and has
            // no urgent traffic, 'CB' when it has urgent traffic, and an empty array when it is
            // unknown. Any other short text also gets an empty array.
            if (Message.length < 16)
            {
            	try
	            {
	        	    String str = new String(Message).trim();
	        	    if( !str.equals("TCPTest") && !str.equals("UDPTest") )
	        	    {
	        	    	if(str.toLowerCase().startsWith("gwp="))
	        	    	{
	        	    		// Lower-cases the text, strips 'gwp=' and any '/0', then parses it as
	        	    		// an int. Text that is not a number throws, is logged, and yields the
	        	    		// empty reply. HasUrgentTraffic is only read here; ProcessPacket
	        	    		// clears it after a downlink.
	        	    		int gwID = Integer.parseInt(str.toLowerCase().trim().replace("gwp=", "").replace("/0", ""));
	        	    		Gateway Gateway = FindGateway(gwID);
	        	    		if(Gateway != null)
	        	    		{
	        	    			if(!Gateway.HasUrgentTraffic)
	        	    			{
	        	    				ResponseBuffer = Extensions.asciiStringToByte("OK");
	        	    				return ResponseBuffer;
	        	    			}
	        	    			else
	        	    				ResponseBuffer = Extensions.asciiStringToByte("CB");
	        	    		}
	        	    	}
	        	    	return ResponseBuffer;
	        	    }
	        	    ResponseBuffer = Extensions.asciiStringToByte("Success");
                    return ResponseBuffer;
	            }
	            catch (Exception ex){ OnLogException(ex,"MineServer.ProcessBytes invalid ping"); return ResponseBuffer; }
                
            }


            Gateway SensorGateway = null;
            InboundPacket Packet = new InboundPacket();
            Calendar receivedDate = CurrentUTC();
            Packet.setReceivedDate(receivedDate);
            
            // Bytes 0-9 (gateway ID, security, version, sequence) are read before decryption
            // because DecryptPacket and EncryptPacket leave those ten bytes in plain form and
            // encrypt only from offset 10.
            Packet.setVersion(Message[8]);
            Packet.setSequence(Message[9]);
            Packet.setGatewayID(BitConverter.toUInt32(Message, 0));
            Packet.setSecurity(BitConverter.toUInt32(Message, 4));
            
            // ID 0 is rejected outright. ID 0xFFFFFFFF is accepted only when it is unencrypted and
            // carries response code 7 in byte 12; otherwise it gets the empty reply.
            if (Packet.getGatewayID() == 0) return ResponseBuffer;
            if (Packet.getGatewayID() == 0xFFFFFFFFL && (Packet.getSecurity() != 0 || Message[12] != 7)) return ResponseBuffer;
            
            // Only IDs below 0x7FFFFFFF are looked up here, so 0x7FFFFFFF and above start without
            // a gateway. 0x7FFFFFFF may still be resolved later by external identifier.
            if(Packet.getGatewayID() < 2147483647)
            	SensorGateway = FindGateway(Packet.getGatewayID());
   
            boolean needsResetEncryption = false;
            // A nonzero security field means the bytes from 10 on are encrypted with the gateway's
            // session key. A decryption failure, or a byte 12 that ToMessageType cannot map, is
            // treated as a key mismatch and answered with an unencrypted startup reply. For an
            // unknown gateway there is no key, so the bytes are left as received.
            if(Packet.getSecurity() > 0L && SensorGateway != null) { 
            	try{
            		Message = DecryptPacket(SensorGateway, Message);
	            	eGatewayMessageType responseType = eGatewayMessageType.ToMessageType(Message[12]);
	            	if(responseType == null)
	            		needsResetEncryption = true;
            	}
            	catch(Exception e){ needsResetEncryption = true; }
            }
            
            // resetEncryptionAck returns null when a reset was already sent within the last hour,
            // and the gateway then gets no reply at all.
            if(needsResetEncryption)
            	return resetEncryptionAck(SensorGateway, Packet);
            
            // Byte layout: 10-11 power, 12 response code, 13 more flag, 14-15 message count.
            // Startup packets use the message count field for the gateway type, and message and
            // sensor-list requests use it for the number of items RetrieveMessages and
            // SensorIDList should skip.
            Packet.setPower(BitConverter.ToUInt16(Message, 10));
            Packet.setResponse(Message[12] & 0xFF);
            Packet.setMore(Message[13] != 0);
            Packet.setMessageCount(BitConverter.ToUInt16(Message, 14));
            Packet.setMessage(Message);

            //keep whoe packet in the active packets list long enough to check for duplicate packets
            Boolean DuplicatePacket = false;
            // Checks for duplicates by gateway ID plus sequence among the packets currently
            // listed. A match returns null, so the repeated packet gets no reply.
            synchronized(threadLock){
	            for(InboundPacket ip : ActivePackets){
                    if (ip.getGatewayID() == Packet.getGatewayID() && ip.getSequence() == Packet.getSequence()){
		                DuplicatePacket = true;
		                Packet.isDuplicate = true;
		                break;
                    }
	    	    }

				if(!DuplicatePacket) ActivePackets.add(Packet);
            }
            
            if(DuplicatePacket) return null;
 
            // The packet is taken out of the list again once it has passed the check, and any
            // entry received more than 15 seconds ago is pruned. The loop walks from the end so a
            // removal never shifts an entry not yet visited: with three entries, i = 3 checks
            // index 2, then 1, then 0.
            synchronized(threadLock){ 
		    	ActivePackets.remove(Packet);

		    	//housekeeping - clear out packets that were receieved more then 15 seconds ago
                for (int i = ActivePackets.size(); i > 0; i--)
                {
                    Calendar c = CurrentUTC();
                    c.add(Calendar.SECOND, -15);
                    Date fifteenSecondsAgo = c.getTime();
                    if (fifteenSecondsAgo.after(ActivePackets.get(i-1).getReceivedDate().getTime()))
                        ActivePackets.remove(i-1);
                }
		    }
            
            // A packet with ID 0x7FFFFFFF, no security and response code 7 is identified by the
            // six bytes at 16-21. They are rendered as hex with the dashes removed and matched
            // against ExternalIdentifier.
            if(Packet.getGatewayID() == 0x7FFFFFFF && Packet.getSecurity() == 0L && Packet.getResponse() == 7)
        	{
        		SensorGateway = FindGatewayByExternalIdentifier(BitConverter.toString(Packet.getMessage(), 16, 6).replace("-", ""));
        	}
            
            try{
                // Without a gateway, only a startup packet (0x0B) has any effect. It raises the
                // unknown-gateway event with the type looked up from the message count, so
                // auto-registration code can add the gateway before its next startup. Every other
                // packet from an unknown gateway gets null.
                if (SensorGateway == null && Packet.getResponse() != 0xB) return null;
                else if (SensorGateway == null) 
	    	    {
	    		    if (Packet.getResponse() == 0xB)
	    		    {
	    			    eGatewayType type = eGatewayType.LookUp( Packet.getMessageCount());
                        try                        
                        {
                            OnUnknownGateway(Packet.getGatewayID(), type);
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
                    // Known gateways get the full reply from ProcessPacket, already encrypted when
                    // the request was.
                    return ProcessPacket(Packet, SensorGateway);
                }
            }
            catch(Exception ex) { OnLogException(ex, "packet -> null && SensorGateway -> null"); }
        }
        catch (Exception ex)
        {
            // Any failure is reported and the method falls through to return null. The finally
            // block keeps _RunningPackets balanced on every path, including the early returns
            // inside the try.
            OnLogException(ex, "MineUDPSocket.HandleUDPSocketComm(byte[] Message, IPEndPoint clientEndPoint, UdpClient udpListener)");
        }finally{
        	_RunningPackets--;
        }
        return null;
    }


        /**
         * Turns the payload of a startup (0x0B) or type 0x02 packet into named string parameters
         * for the GatewayMessage; any other message type gives an empty list. For startup, payload
         * bytes 0-3 form the firmware version (bytes a, b, c, d give 'a.b.c.d'), and the gateway
         * type decides which identifier and power fields follow.
         */
        public java.util.List<Parameter> GetStartUPParameters(int gatewayType, InboundPacket packet, int messageType) throws Exception
        {
            java.util.List<Parameter> paraList = new CopyOnWriteArrayList<Parameter>();

            if (messageType == 0x0B){
                String fw = String.format("%1$d.%2$d.%3$d.%4$d", packet.getPayload()[0], packet.getPayload()[1], packet.getPayload()[2], packet.getPayload()[3]);
                paraList.add( new Parameter("FirmwareVersion", fw) );

                switch (gatewayType)
                {
                    // Types 1-3 add only the firmware version.
                    case 0x01: // USB
                    case 0x02: // USB CDMA
                    case 0x03: // POE
                        break;
                    // Ethernet types read the MAC from payload bytes 4-9. Any payload longer than
                    // ten bytes also adds EthernetGatewayPowerType POE.
                    case 0x04: // Ethernet Gateway
                    case 0x05: // Ethernet Gateway
                    case 0x06: // Ethernet Gateway
                    case 0x07: // Ethernet Gateway
                        byte[] EGWMacBytes = new byte[6];
                        System.arraycopy(packet.getPayload(), 4, EGWMacBytes, 0, 6);
                        String EGWMacAddress = BitConverter.bytesToHex(EGWMacBytes).replace('-',' ');
                        paraList.add(new Parameter( "MacAddress", EGWMacAddress) );
                        if(packet.getPayload().length > 10)
                        paraList.add(new Parameter("EthernetGatewayPowerType", "POE"));
                        break;
                    // Cellular types build the MEID parameter from a 64-bit value at payload bytes
                    // 4-11, a '|', and up to ten characters from bytes 12-21. When byte 22 exists
                    // it selects the power source. A payload that is too short throws; the
                    // exception is logged with the payload length and the case ends.
                    case 0x11: // CDMA Cellular
                    case 0x12: // CDMA Cellular
                    case 0x16: // LTE Cellular
                    case 0x17: // LTE Cellular
                    	try
                    	{
	                		long MEID = BitConverter.toUInt64( packet.getPayload(), 4 );
	                		String Identifiers = MEID + "|";
	                		Extensions.debug("Packet Payload: " + Extensions.bytesToHex(packet.getPayload()), 35);
	                		for ( int i = 12; i < 12+10 && i < packet.getPayload().length; i++ )
	                    	{
	                    		Identifiers += (char)packet.getPayload()[ i ];
	
	                    	}
	                		paraList.add( new Parameter( "MEID", Identifiers ) );
	                		if(packet.getPayload().length > 22)
	                    	{
	                			switch( packet.getPayload()[22] )
	                    		{
	                    			case 1:
	                    				paraList.add( new Parameter( "PowerSourceID", "3" ) );
	                    				paraList.add( new Parameter( "PowerSupply", "LinePower" ) );
	                    				break;
	                    			case 2:
	                    				paraList.add( new Parameter( "PowerSourceID", "12" ) );
	                    				paraList.add( new Parameter( "PowerSupply", "BatteryBackup" ) );
	                    				break;
	                    			case 3:
	                    				paraList.add( new Parameter( "PowerSourceID", "12" ) );
	                    				paraList.add( new Parameter( "PowerSupply", "BatteryBackupGPS" ) );
	                    				break;
	                    		}
	                    	}
	                		break;
                    	}catch(Exception ex){ OnLogException(new Exception("packet payload length: " + packet.getPayload().length, ex), "MineServer.GetStartUPParameters(int gatewayType, InboundPacket packet, int messageType)"); break; }
                    // Byte 4 gives the power source, and the NUL-terminated text starting at byte
                    // 6 becomes the MacAddress value.
                    case 0x18: //C3G
                    case 0x19: //C3GG
                    case 0x1A: //C3GS
                    case 0x1B: //C3GSM
                        switch (packet.getPayload()[4])
                        {
                            case 0x01:
                                paraList.add(new Parameter("PowerSourceID", "3"));
                                paraList.add(new Parameter("PowerSupply", "LinePower"));
                                break;
                            case 0x02:
                                paraList.add(new Parameter("PowerSourceID", "12"));
                                paraList.add(new Parameter("PowerSupply", "BatteryBackup"));
                                break;
                             case 0x03:
                                paraList.add(new Parameter("PowerSourceID", "12"));
                                paraList.add(new Parameter("PowerSupply", "BatteryBackupGPS"));
                                break;
                        }
                        String MacAddress = ExtractNullTermString(packet.Payload, 6, packet.Payload.length - 6);
                        paraList.add(new Parameter("MacAddress", MacAddress));
                        break;
                    // The MAC comes from payload bytes 68-73 only when the payload is longer than
                    // 73 bytes. A '|' plus the NUL-terminated text from byte 75 is appended when
                    // the payload is longer than 75.
                    case 0x1E: //ELTE
                    case 0x20: //LTEGW
                    case 0x21: //FOXCONN
                    case 0x23: //Simulator
                    	String MAC = "";
                    	if(packet.Payload.length > 73)
                    	{
                    		byte[] MACB = new byte[ 6 ];
                    		System.arraycopy(packet.Payload, 68, MACB, 0, 6);
	                        MAC = BitConverter.bytesToHex(MACB).replace('-', ' ');
                    	}	
                    	if( packet.Payload.length > 75 )
                    	{
                    		MAC += "|" + ExtractNullTermString( packet.Payload, 75, packet.Payload.length - 75 );
                    	}
                    	if( MAC != "" )
                    		paraList.add(new Parameter("MacAddress", MAC ) );
                    	break;
                    // Any other type reads the MAC from payload bytes 4-9 as hex with dashes
                    // turned into spaces.
                    default:
                        byte[] MacBytes = new byte[6];
                        System.arraycopy(packet.getPayload(), 4, MacBytes, 0, 6);

                        String Mac = BitConverter.ToString(MacBytes).replace('-',' ');
                        paraList.add(new Parameter("MacAddress", Mac));
                        break;
                }
            }
            else if (messageType == 0x02){
                String devcnt = "";
                String chan = "";
                switch (gatewayType)
                {
                    // Types 0x11 and 0x12 use byte 0 for the count, byte 2 for the channel and
                    // byte 3 for the signal, and stop here.
                    case 0x11:
                    case 0x12: // CDMA                          
                        devcnt = Byte.toString(packet.getPayload()[0]);
                        chan = Byte.toString(packet.getPayload()[2]);
                        paraList.add(new Parameter("LastKnownDeviceCount", devcnt));
                        paraList.add(new Parameter("LastKnownChannel", chan));                         
                        if (packet.getPayload().length > 3) {
                          String sig = Byte.toString(packet.getPayload()[3]);
                          paraList.add(new Parameter( "CurrentSignalStrength", sig));
                        }
                        break;        
                    // Other types take the count from byte 0 and the channel from byte 3 when the
                    // payload exceeds three bytes; otherwise both are empty strings. Beyond four
                    // bytes, cellular types add the signal from byte 4 and the network type from
                    // byte 5 (0x16, 0x17) or byte 6 (0x18-0x1B).
                    default:                       
                        if (packet.getPayload().length > 3)
                        {
                            devcnt = Byte.toString(packet.getPayload()[0]);
                            chan = Byte.toString(packet.getPayload()[3]);
                        }
                        paraList.add(new Parameter("LastKnownDeviceCount", devcnt));
                        paraList.add(new Parameter("LastKnownChannel", chan));

                        if (packet.getPayload().length > 4)
                        {
                            String sig = "";
                            String netType = "";
                            switch (gatewayType)
                            {
                                case 0x11:
                                case 0x12:
                                case 0x16:
                                case 0x17:
                                    sig = Byte.toString(packet.getPayload()[4]);
                                    netType = Byte.toString(packet.getPayload()[5]);
                                    paraList.add(new Parameter("CurrentSignalStrength", sig));
                                    paraList.add(new Parameter("CellNetworkType", netType));
                                    break;
                                case 0x18:
                                case 0x19:
                                case 0x1A:
                                case 0x1B:
                                    sig = Byte.toString(packet.getPayload()[4]);
                                    netType = Byte.toString(packet.getPayload()[6]);
                                    paraList.add(new Parameter("CurrentSignalStrength", sig));
                                    paraList.add(new Parameter("CellNetworkType", netType));
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
            return paraList;
        }
        
        /**
         * Stream entry point: the reply is written to outputStream.
         */
        void ProcessPacket(InboundPacket packet, Gateway sensorGateway, InputStream inputStream, OutputStream outputStream)
        {
        	ProcessPacket(packet, sensorGateway, inputStream, outputStream, null, null);
        }
        
        /**
         * UDP entry point: the reply is sent to clientEndPoint through udpListener.
         */
        void ProcessPacket(InboundPacket packet, Gateway sensorGateway, IPEndPoint clientEndPoint, UdpClient udpListener)
        {  
            ProcessPacket(packet, sensorGateway, null, null, clientEndPoint, udpListener);
        }
        
        /**
         * Builds the reply for a packet from a known gateway. The header is built once, and each
         * case either returns it with a body or changes its command byte 14 first. The gateway is
         * persisted when the case sets GatewayUpdated. Handlers are notified and the reply is
         * encrypted last.
         */
        byte[] ProcessPacket(InboundPacket packet, Gateway sensorGateway) throws Exception
        {
            Extensions.debug("ProcessPacket", 50);
            Boolean GatewayUpdated = false;
            Boolean isNonDataMsg = false;
            byte[] Header = ResponseHeader(packet);
            Extensions.debug("Header length: " + Header.length, 35);
            byte[] ResponseBuffer = null;

            GatewayMessage GM = new GatewayMessage();
            Extensions.debug("sensorGatewayID: " + sensorGateway.GatewayID + " isdirty: " + sensorGateway.getIsDirty());

            // A packet whose nonzero sequence equals the gateway's LastSequence is a repeat. It is
            // still answered, but its sensor data is not parsed again and the gateway message
            // handlers are not notified. Sequence 0 never counts as a repeat.
            Boolean DuplicateMessage = (packet.getSequence() != 0) && (sensorGateway.LastSequence == packet.getSequence());

            if (!DuplicateMessage)
            {
                GM.GatewayID = sensorGateway.GatewayID;
                GM.Power = packet.getPower();
                GM.MessageType = packet.getResponse();
                // The message count is copied only for types below 7, where it counts messages;
                // startup packets use the same field for the gateway type.
                if (GM.MessageType < 7) GM.setMessageCount(packet.getMessageCount());

                GM.setGatewayParameterList(GetStartUPParameters(sensorGateway.GatewayType.Value(), packet, GM.MessageType));

                Calendar receivedDate = CurrentUTC();
                GM.ReceivedDate = receivedDate;

                // Recording the sequence after a fresh packet is what lets the next packet with
                // the same sequence be recognised as a repeat.
                sensorGateway.LastSequence = packet.getSequence();
            }
            else packet.isDuplicate = true;

            Extensions.debug("RESPONSE CODE " + packet.getResponse(), 50);
            Extensions.debug("Message: " + Extensions.bytesToHex(packet.getMessage()), 35);


            switch (packet.getResponse())
            {
                // Sensor data: messages are parsed unless the packet is a repeat. If the gateway
                // sets the more flag, an empty ack asks for the next packet. Otherwise the header
                // becomes command 0x01 and the reply carries any pending configuration, reset or
                // queued sensor messages. The message count is reset to 0 first so
                // RetrieveMessages skips nothing.
                case 0x00:
	            	Extensions.debug("Get message, case 0", 6);
                    Extensions.debug("Duplicate message? " + DuplicateMessage, 6);
                    if(!packet.isDuplicate)
                    	ProcessMessages(packet, sensorGateway);
                    Extensions.debug("Get more? " + packet.getMore(), 3);
                    if (packet.getMore())
	                    ResponseBuffer = ReturnEmptyAck(Header);
                    else
                    {
                        Header = UpdateResponse(Header, 0x01);   // update the command to Message Request (01)
                        Extensions.hexDebug(Header);
                        packet.setMessageCount(0);
                        ResponseBuffer = SendDownMessages(packet, sensorGateway, Header, ResponseBuffer); 
                        Extensions.debug("ResponseBuffer: " + ResponseBuffer, 13);
                        // After a downlink the urgent traffic counts as delivered, so the flag is
                        // cleared and the gateway persisted; a later 'gwp=' ping gets 'OK' again.
                        if(sensorGateway.HasUrgentTraffic)
                        {
                            sensorGateway.HasUrgentTraffic = false;
                            GatewayUpdated = true;
                        }
                    }
                    isNonDataMsg = true;
                    break;
                // Message request: the gateway's message count tells RetrieveMessages how many
                // queued items to skip, so a batch that did not fit in 960 bytes can be continued.
                case 0x01:
                    Extensions.debug("Case 1", 6);
                    ResponseBuffer = SendDownMessages(packet, sensorGateway, Header, ResponseBuffer);
                    if(sensorGateway.HasUrgentTraffic)
                    {
                        sensorGateway.HasUrgentTraffic = false;
                        GatewayUpdated = true;
                    }
            
                    break;
                // Sensor ID list request, paged by the message count.
                case 0x02:
                    Extensions.debug("Case 2", 5);
                    ResponseBuffer = SensorIDList(sensorGateway, packet, Header);
                    isNonDataMsg = true;
                    break;
                // GetGatewayConfiguration sends command 0x03, so this answer clears IsDirty and
                // stops the configuration from being sent again.
                case 0x03:
                    Extensions.debug("Case 3");
                    sensorGateway.IsDirty = false;

                    ResponseBuffer = ReturnZeroAck(Header);
                    GatewayUpdated = false;
                    isNonDataMsg = true;
                    break;
                // Answer to the network reset command 0x04 from GetNetworkResetCommand. The
                // request flag is cleared so GatewayUpdates stops sending it.
                case 0x04:
                    Extensions.debug("Case 4");

                    sensorGateway.SendResetNetworkRequest = false;
                    ResponseBuffer = ReturnZeroAck(Header);
                    GatewayUpdated = true;
                    isNonDataMsg = true;
                    break;
                case 0x05:
                    Extensions.debug("Case 5");
                    ResponseBuffer = ReturnEmptyAck(Header);
                    GatewayUpdated = true;
                    isNonDataMsg = true;
                    break;
                case 0x06:
                    Extensions.debug("Case 6");
                    ResponseBuffer = ReturnEmptyAck(Header);
                    break;
                // The gateway sent its current configuration page. SaveGatewayConfiguration stores
                // it on the gateway object and replies with an empty ack.
                case 0x08: //gateway configuration retrieved
                    Extensions.debug("Case 8", 8);
                    ResponseBuffer = SaveGatewayConfiguration(sensorGateway, Header, packet.getMessage(), packet.getVersion());
                    GatewayUpdated = true;
                    isNonDataMsg = true;
                    break;
                case 0x0A:
                    Extensions.debug("Case 10 - Empty Ack", 10);
                    ResponseBuffer = ReturnEmptyAck(Header);
                    break;
                // Startup: identifiers and firmware are recorded first, then keys are set up.
                // Packet versions below 4 get a session key wrapped with the pre-shared key;
                // version 4 and above get an elliptic-curve key exchange.
                case 0x0B:
                    Extensions.debug("Case 11");
                    RecordGatewayStartup(sensorGateway, packet);

                    if (packet.getVersion() < 4)
                        ResponseBuffer = ReturnStartupPacket(sensorGateway, Header);
                    else
                        ResponseBuffer = ReturnStartupPacketEDHCe(sensorGateway, packet, Header);

                    GatewayUpdated = true;
                    isNonDataMsg = true;
                    Extensions.debug("Finished Case 11");
                    break;
                // Unknown response codes get no reply, but the gateway is still persisted.
                default:
                    Extensions.debug("Case default", 35);
                    ResponseBuffer = null;
                    GatewayUpdated = true;
                    DuplicateMessage = true;
                    break;
            }

            // Persistence runs on handler threads started here, before the reply is encrypted and
            // sent.
            if (GatewayUpdated) OnPersistGateway(sensorGateway);

            //check to see if packet is a dup
            Extensions.debug("Reached duplicate message check.", 35);
            if(!packet.isDuplicate)
            {
                OnGatewayMessage(GM);

                if (ShowDebugMessages)
                    System.out.println(GM.toString());	//debug console data only
            }

            // Non-data notifications go out even for repeated packets. For a repeat, GM holds only
            // its default values because it was not filled above.
            if (isNonDataMsg)
            {
            	OnGatewayNonDataMessage(GM);
            }
    
            // Encrypted requests get encrypted replies. EncryptPacket also replaces bytes 4-7 with
            // the random IV tail.
            if(packet.getSecurity() > 0L)
            {
            	Extensions.debug("Encrypting packet", 50);
            	ResponseBuffer = EncryptPacket(sensorGateway, ResponseBuffer);
            }
            
            return ResponseBuffer;
        }

        /**
         * Sends the reply over the stream when one is given, and over UDP otherwise. Bytes 10-13
         * are rewritten with the current seconds count just before sending, replacing the
         * timestamp ResponseHeader wrote. A null reply on the UDP path closes udpListener; on the
         * stream path nothing is sent.
         */
        void ProcessPacket(InboundPacket packet, Gateway sensorGateway, InputStream inputStream, OutputStream outputStream, IPEndPoint clientEndPoint, UdpClient udpListener)
        {
            try
            {
                byte[] ResponseBuffer = ProcessPacket(packet, sensorGateway);

                Extensions.debug("Reached end of processpacket switch with " + Extensions.bytesToHex(ResponseBuffer), 35);
                if (ResponseBuffer != null)         // === Response ===
                {
                    // Stuff the server's current timestamp into the response.

                    long time = SecondsSinceFirstDate();
                    byte[] timeBytes = BitConverter.getBytes(time);
                    System.arraycopy(timeBytes, 0, ResponseBuffer, 10, 4);

                    if (outputStream != null)
                    {
                        outputStream.write(ResponseBuffer, 0, ResponseBuffer.length);
                        outputStream.flush();
                        Extensions.debug("Sent ResponseBuffer: " + new String(ResponseBuffer, "ASCII"), 50);
                    }

                    else
                    {
                        Extensions.debug("Sending response " + Extensions.bytesToHex(ResponseBuffer), 50);
                        udpListener.SendTo(ResponseBuffer, clientEndPoint);
                        Extensions.debug("Sent response", 50);
                    }
                }
                else if (outputStream == null)
                {
                    udpListener.close();
                }
            }
            catch (Exception ex) { OnLogException(ex, "SensorServer.ProcessPacket(InboundPacket packet, IGateway sensorGateway, NetworkStream clientStream, IPEndPoint clientEndPoint, UdpClient udpListener)"); }
        }
        
        /**
         * Stream variant: writes an unencrypted startup reply carrying a new session key, at most
         * once per hour per gateway, and returns whether it was sent. Example: if the previous
         * reset was 30 minutes ago, it is not before the one-hour mark and false is returned. If
         * it was 90 minutes ago, the reply goes out and the date is refreshed.
         */
        public boolean resetEncryptionAck(Gateway SensorGateway, InboundPacket Packet, OutputStream outputStream, MineServer ServerInstance) throws Exception
        {
        	Calendar oneHourAgo = CurrentUTC();
            oneHourAgo.add(Calendar.HOUR, -1);

            // Sends the encryption reset at most once per hour per gateway
            if ( SensorGateway.DecryptFailureDate != null && !SensorGateway.DecryptFailureDate.before(oneHourAgo)) {
            	Extensions.debug("Not sending 11 back to reset encryption.", 30);
            	return false;
            }
            Extensions.debug("Sending 11 back to reset encryption.", 50);
            // Response 11 (0x0B) and security 0 make ResponseHeader produce an unencrypted startup
            // header.
            Packet.setResponse(11);
            Packet.setSecurity(0L);
            byte[] ResponseBuffer = ServerInstance.ReturnStartupPacket(SensorGateway, ServerInstance.ResponseHeader(Packet));
            outputStream.write(ResponseBuffer, 0, ResponseBuffer.length);
            outputStream.flush();
            SensorGateway.setDecryptFailureDate(CurrentUTC());
            return true;
        }
        
        /**
         * UDP variant of the same once-per-hour reset; returns false when suppressed.
         */
        public boolean resetEncryptionAck(Gateway SensorGateway, InboundPacket Packet, UdpClient udpListener, MineServer ServerInstance, IPEndPoint clientEndPoint) throws Exception
        {
        	Calendar oneHourAgo = CurrentUTC();
            oneHourAgo.add(Calendar.HOUR, -1);

            // Sends the encryption reset at most once per hour per gateway
            if ( SensorGateway.DecryptFailureDate != null && !SensorGateway.DecryptFailureDate.before(oneHourAgo)) {
            	Extensions.debug("Not sending 11 back to reset encryption.", 30);
            	return false;
            }
            Extensions.debug("Sending 11 back to reset encryption.", 50);
            Packet.setResponse(11);
            Packet.setSecurity(0L);
            byte[] ResponseBuffer = ServerInstance.ReturnStartupPacket(SensorGateway, ServerInstance.ResponseHeader(Packet));
            udpListener.SendTo(ResponseBuffer, clientEndPoint);
            SensorGateway.setDecryptFailureDate(CurrentUTC());
            return true;
        }
        
        /**
         * Variant used by ProcessBytes: returns the reply bytes, or null when a reset was sent
         * within the hour. The date is stamped before the caller sends, so a reply that is lost
         * still blocks retries for an hour.
         */
        public byte[] resetEncryptionAck(Gateway SensorGateway, InboundPacket Packet) throws Exception
        {
        	Calendar oneHourAgo = CurrentUTC();
            oneHourAgo.add(Calendar.HOUR, -1);

            // Sends the encryption reset at most once per hour per gateway
            if ( SensorGateway.DecryptFailureDate != null && !SensorGateway.DecryptFailureDate.before(oneHourAgo)) {
            	return null;
            }
            Extensions.debug("Sending 11 back to reset encryption.", 30);
            Packet.setResponse(11);
            Packet.setSecurity(0L);
            byte[] ResponseBuffer = ReturnStartupPacket(SensorGateway, ResponseHeader(Packet));
            SensorGateway.setDecryptFailureDate(CurrentUTC());
            return ResponseBuffer;
        }
        
        /**
         * Walks the records that follow the 16-byte header. Each record is a 4-byte timestamp
         * followed by a frame whose second byte holds the frame length minus 3. Parsed data frames
         * are collected and passed together to the sensor message handlers; other frames are
         * handled inside ProcessMessage. An exception stops the walk and is logged, and messages
         * parsed before it are not dispatched.
         */
        private void ProcessMessages(InboundPacket objPacket, Gateway gateway) throws InterruptedException
        {
            Extensions.debug("Reached ProcessMessages", 3);
            InboundPacket Packet = objPacket;
            java.util.List<SensorMessage> MessageList = new CopyOnWriteArrayList<SensorMessage>();

            try
            {
                int MessagesReceived = 0;
                int CurrentIndex = 16;
                Extensions.debug("Reached Extensions.tomajorversion");
                // RadioFirmwareVersion, which HandleParentMessage sets, chooses the protocol:
                // major version 1 gives protocol 1, and any other value gives 2.
                int ProtocolVersion = (Extensions.ToMajorVersion(gateway.RadioFirmwareVersion) == 1) ? 1 : 2;   //Determine if we are protocol level 1 or 2
                
                Extensions.debug("Reached while loop in ProcessMessages.");
                // Stops after the announced number of records or at the end of the buffer,
                // whichever comes first.
                while (MessagesReceived < Packet.getMessageCount() && CurrentIndex < Packet.getMessage().length)
                {
                    Extensions.debug("Cycling through while loop in ProcessMessages, Index " + CurrentIndex, 6);
                    MessagesReceived++;

                    MSAPI Msg = ParseMessage(Packet.getMessage(), Packet.getGatewayID(), ProtocolVersion, CurrentIndex);

                    if (Msg != null)
                    {
                   		// Advances by the frame length plus the 4 timestamp bytes. Example: with
                   		// CurrentIndex 16 and length byte 20 at index 21, the frame is 23 bytes
                   		// and the record 27, so the next record starts at 43.
                   		CurrentIndex += (Packet.getMessage()[CurrentIndex+5] + 3 + 4);          // 3 Message header bytes + Length Value + 4 Time Stamp bytes
                    	
                    	// For data commands 0x55-0x57 with a node description above 65000, the
                    	// value is replaced by the stored sensor's application value; if the
                    	// sensor is unknown, the record is skipped. The index has already
                    	// advanced, so continue does not revisit the same record.
                    	if(Msg.getDM_NodeDesc() > 65000 && (Msg.getCommand() == 0x55 || Msg.getCommand() == 0x56 || Msg.getCommand() == 0x57))
                    	{
                    		long sensorID = (int)Msg.getDM_SensorID();
                    		Sensor sens = FindSensor(sensorID);
                    		if (sens == null){ continue; }
                    		Msg.setDM_NodeDesc( sens.BelroniaApplication.Value() );
                    	}
                       	ProcessMessage(Msg, MessageList);
                    }
                    else
                    {
                        // On a parse failure, moves one byte forward and tries again, so the walk
                        // can resynchronise on the next frame marker.
                        CurrentIndex++;
                    }
                }

                Extensions.debug("Messages to handle: " + MessageList.size(), 2);
                if (MessageList.size() > 0)
                    OnSensorMessages(MessageList, gateway.GatewayID);
            }
            catch (Exception ex) { Extensions.debug("Caught exception in try of ProcessMessages: " + ex.toString()); OnLogException(ex, "MineServer.ProcessMessages(InboundPacket packet)"); }
        }

        /**
         * Parses one record at index. Byte index+4 must be 0xC5; the frame is copied from there,
         * checked against its CRC, and stamped with the record's leading 4-byte timestamp, the
         * gateway ID and the protocol version. Any mismatch or exception returns null.
         */
        public MSAPI ParseMessage(byte[] buffer, long APNID, int protocolVersion, int index) throws InterruptedException
        {
            Extensions.debug("Entering ParseMessage", 2);
            try
            {
                if (buffer[index + 4] == (byte)0xC5)
                {
                	Extensions.debug("Entering first if", 2);
                    // The frame length is the byte at index+5 plus 3, so 20 gives 23.
                    int MessageLength = (buffer[index + 5] + 3);          // 3 Message header bytes + Length Value; 
                    try
                    {
                        byte[] messagebuffer = new byte[MessageLength];
                        System.arraycopy(buffer, index+4, messagebuffer, 0, MessageLength);
                        
                        // The CRC computed over the copied frame is compared with the CRC the
                        // frame carries.
                        MSAPI msg = new MSAPI(messagebuffer);
                        // A CRC mismatch is reported together with the frame as hex, and the
                        // record is rejected.
                        if (msg.CalcFrameCRC() != msg.getFrameCRC())
                        {
                        	Extensions.debug("Entering second if", 2);
                            String hex = BitConverter.toString(messagebuffer);
                            hex = hex.replace("-", "");

                            OnLogException(new Exception("CRC failed for packet- " + hex), "MineServer.ParseMessage(byte[] message, int StartIndex, long APNID)");
                            index++;
                            Extensions.debug("Returning null in second if", 2);
                            return null;
                        }
                        // The timestamp counts seconds from the same start date
                        // SecondsSinceFirstDate uses, and GetCalendarFromSeconds converts it back.
                        long time = BitConverter.toUInt32( buffer, ( index ) );
                        Extensions.debug("Index: " + index, 24);
                        Extensions.debug("Time: " + time, 24);
                        Calendar cal = GetCalendarFromSeconds(time);
                        msg.setMessageDate(cal);

                        // APNID is the gateway ID from the packet header.
                        msg.setAPNID(APNID);
                        msg.setProtocolVersion(protocolVersion);
                        index = index + MessageLength + 4;
                        return msg;
                    }
                    catch (Exception ex) { ex.printStackTrace();OnLogException(ex, "MineServer.ParseMessage(byte[] message, int StartIndex, long APNID) -> Inner || "); }
                }
                Extensions.debug("Not entering first if", 6);
                
            }
            catch (Exception ex) { ex.printStackTrace(); OnLogException(ex, "MineServer.ParseMessage(byte[] message, int StartIndex, long APNID) || Index(" + index + ") || APNID("+ APNID + ") || Message" + buffer.toString() + " || "); }
            index++;
            Extensions.debug("Returning null in ParseMessage", 6);
            return null;
        }
        
        /**
         * Turns one frame into either a SensorMessage appended to messageList (commands 0x55, 0x56
         * and 0x57) or a call into the frame's RX_SHandler. Frames starting C5 03 with 0xFF at
         * byte 3 are ignored.
         */
        private void ProcessMessage (MSAPI msg, java.util.List<SensorMessage> messageList) throws InterruptedException
        {
            Extensions.debug("    Entering ProcessMessage", 2);
            if ((msg.frame[0] & 0xFF) == 0xC5 && (msg.frame[1] & 0xFF) == 0x3 && (msg.frame[3] & 0xFF) == 0xFF)
            {
                Extensions.debug("    Error nothing to process (for now)", 2);
                return;
            }
            
            try
            {
                long id = msg.ExtractCMDAddress();
                
                Extensions.debug("    Before 'if' that adds msg to list with Command=" + msg.Command + " and looking for " + (byte)0x55 + " or " + (byte)0x56, 2);
                
                // Command 0x57 carries an authentication credential in addition to the data fields
                // used by 0x55 and 0x56.
                if (msg.Command == 0x55 || msg.Command == 0x56 || msg.Command == 0x57)
                {
                	Extensions.debug("        Adding SensorMessage to list", 20);
                    SensorMessage SM = new SensorMessage ( (int)msg.getDM_SensorID(),msg.getDM_NodeDesc(), msg.getDM_MessageDate(), msg.getDM_State(), msg.getDM_RssiInbound(), msg.getDM_Voltage(), msg.getDM_RawData());
                    
                    if( msg.Command == 0x57 )
                    {
                    	try
                    	{
	                        Sensor sens = FindSensor(SM.SensorID);
	                        // Authentication is checked only for a known sensor with a 32-byte
	                        // SensorPrint. SHA3-256 is taken over the print followed by the auth
	                        // message, and IsAuthenticated is true when the first four hash bytes,
	                        // read as a UInt32, equal the credential. Otherwise IsAuthenticated
	                        // keeps its initial value.
	                        if (sens != null && sens.getSensorPrint() != null && sens.getSensorPrint().length == 32)
	                        {
	                        	byte[] AuthMessage = msg.getDM_AuthMsg();
	                        	
	                        	int Length = 32 + AuthMessage.length;
	                        	byte[] ToHash = new byte[Length];
	                        	System.arraycopy(sens.getSensorPrint(), 0, ToHash, 0, 32 );
	                        	System.arraycopy(msg.getDM_AuthMsg(), 0, ToHash, 32, AuthMessage.length );
 
								SHA3.DigestSHA3 md = new SHA3.DigestSHA3(256);
								md.update(ToHash, 0, ToHash.length);
								
								byte[] hash = md.digest();
								
	                            SM.IsAuthenticated = (msg.getDM_AuthCred() == BitConverter.toUInt32( hash, 0 ));
	                        }
                    	}
                    	catch(Exception ex){ ex.printStackTrace(); OnLogException(ex, "MineServer.ProcessMessage(MSAPI msg)[SensorPrint Authentication]"); }
                    }
                    messageList.add(SM);
                }
                else
                {
                    // For other commands, byte CommandIndex+7 is read as a status when the frame
                    // is long enough; -1 means it is absent.
                    long status = -1;

                    if (msg.frame.length > (msg.getCommandIndex() + 7))
                        { status = BitConverter.ToInt32(msg.frame[msg.getCommandIndex() + 7]); }

                    // Status 1 carries a sensor ID at CommandIndex+1 to +4 and an application ID
                    // at +5 to +6. Both are raised as an unknown-sensor event so auto-registration
                    // can add the sensor.
                    if (status == 1)
                    {
                        long sensorID = BitConverter.toUInt32(msg.frame, msg.getCommandIndex() + 1);
                        int applicationID = BitConverter.ToUInt16(msg.frame, msg.getCommandIndex() + 5);

                        eSensorApplication sensorApplication =  eSensorApplication.ToApplication(applicationID);

                        OnUnknownSensor(sensorID,  sensorApplication);
                    }

                    String smsg = "";
                    // Every non-data frame raises the joined-sensor event with only the ID from
                    // ExtractCMDAddress. The frame is then passed to RX_SHandler with this server,
                    // and the returned text is printed when debugging is on.
                    OnJoinedSensor(id, null, null, null);
                    smsg = msg.RX_SHandler(this);

                    if (ShowDebugMessages)
                        System.out.println(smsg);	//debug console data only
                }
            }
            catch (Exception ex)
            {
            	// Failures are reported twice: once with the frame bytes concatenated as signed
            	// decimals, and once with the frame length.
            	Extensions.debug("Caught Exception in ProcessMessage " + ex.toString(), 2);
            	ex.printStackTrace();
                if (msg != null && msg.frame != null)
                {
                    String temp = "";
                    for (int i = 0; i < msg.frame.length; i++)
                        temp += msg.frame[i] + "";

                    String message = String.format("MSG Frame: %s", ("" + temp).replace("-", ""));
                    
                    OnLogException(new Exception(message,ex), "MineServer.ProcessMessage(MSAPI msg)");
                    OnLogException(new Exception("msg frame length: " +  msg.frame.length, ex), "MineServer.ProcessMessage(MSAPI msg)");
                }
                else
                    OnLogException(new Exception("MSG is NULL", ex), "MineServer.ProcessMessage(MSAPI msg)");
            }
        }
    
        
	    /**
	     * After a gateway acknowledges a configuration write, the matching dirty flag is cleared
	     * so RetrieveMessages stops resending that section, and the sensor is persisted.
	     */
	    public void HandleWriteDataAck(Object sender, WriteConfigEventArgs e) throws InterruptedException
	    {
	       	Sensor s = FindSensor((int)e.getSensorID());
	       	if(s != null)
	       	{
	       		eConfigSection ecs = eConfigSection.ToConfig(e.getConfigSection());
	       		switch(ecs)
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
	       			default:
	       				break;
	       		}
	       		OnPersistSensor(s);
	       	}
	    }
	    
	    /**
	     * Stores the configuration section read back from the sensor and persists it. Exceptions
	     * go to OnReadDataAck, which logs them.
	     */
	    public void HandleReadDataAck(Object sender, ReadConfigEventArgs e) throws Exception 
	    {
	        Sensor s = FindSensor((int)e.getSensorID());
	        eConfigSection ecs = eConfigSection.ToConfig(e.getConfigSection().Value());
	        
	        s.FillConfig(ecs, e.getData());
	        OnPersistSensor(s);
	        
	    }
	    
	    
	    public void HandleFindGateway(Object sender, FindGatewayEventArgs e) throws Exception  
	    {
	    	OnFindGateway( e );
	    	
	    }

	    /**
	     * With ProcessActionCommandResponses off, an acknowledgement whose ID matches a gateway
	     * clears that gateway's pending flag. Otherwise the oldest queued command of the matching
	     * sensor is removed, since EnqueueCommand appends at the end. Example: two queued commands
	     * need two acknowledgements, and only the second clears the urgent and pending flags.
	     */
	    public void HandleActionControlAck(Object sender, ActionCtrlEventArgs e) throws InterruptedException
	    {
            if (ShowDebugMessages)
                System.out.println("HandleActionControlAck");

            if (ProcessActionCommandResponses)
            {

                OnActionCommandResponse(e);
            }
            else{
                Gateway g = FindGateway((int) e.getSID());
                if (g != null)
                {
                    g.PendingActionControlCommand = false;
                    OnPersistGateway(g);
                }
                else
                {
                    Sensor s = FindSensor((int) e.getSID());
                    if (s == null) return;
					else{
						if (s.getActionControlCommands().size() > 0)
							s.ActionControlCommands.remove(0);
						if (s.getActionControlCommands().size() == 0)
						{
							s.ActionControlCommandIsUrgent = false;
							s.PendingActionControlCommand = false;
						}
						OnPersistSensor(s);
					}
                }
            }
	    }
        
	    /**
	     * Records firmware reported in a parent message. A 4-byte payload gives four byte values
	     * joined with dots, a payload of 12 bytes or more gives four UInt16 values, and other
	     * lengths give an empty string. When device and parent IDs are equal, the ID is looked up
	     * as a gateway and its RadioFirmwareVersion is set. Otherwise the sensor's version is set
	     * and the joined-sensor event fires with true. A null payload changes nothing.
	     */
	    public void HandleParentMessage(Object sender, ParentMessageEventArgs e) throws Exception
	    {
	    	long deviceID = e.getSensorID();
	    	long parentID = e.getParentID();
	    	String fwVersion = "";
	    	byte[] payload = e.getPayload();
	    	
	    	if(payload != null){
	    		if(payload.length == 4)
	    			fwVersion = payload[0] + "." + payload[1] + "." + payload[2] + "." + payload[3];
	    		if(payload.length >= 12)
	    			fwVersion = BitConverter.ToUInt16(payload, 4) + "." + BitConverter.ToUInt16(payload, 6) + "." + BitConverter.ToUInt16(payload, 8) + "." + BitConverter.ToUInt16(payload, 10);
	    		
	    		if(deviceID != parentID)
	    		{
	    			Sensor sensor = FindSensor(deviceID);
	    			if(sensor != null)
	    			{
	    				sensor.FirmwareVersion = fwVersion;
	    				OnJoinedSensor(deviceID, sensor.getBelroniaApplication(), fwVersion, true);
	    			}
	    		}
	    		else
	    		{
	    			Gateway gateway = FindGateway(deviceID);
	    			if( gateway != null )
	    			{
	    				gateway.RadioFirmwareVersion = fwVersion;
	    			}
	    		}
	    	}

	    }
    
        /**
         * Gateway-level updates take priority: while a configuration or reset is pending, the
         * reply carries only that, and queued sensor messages wait for a later request.
         */
        private byte[] SendDownMessages(InboundPacket packet, Gateway sensorGateway, byte[] Header, byte[] ResponseBuffer) throws Exception
        {
            Extensions.debug("Reached SendDownMessages.", 20);
            ResponseBuffer = GatewayUpdates(sensorGateway, Header, packet.getSecurity());

            Extensions.debug("Reached IF in SendDownMessages", 20);
            if (ResponseBuffer == null)
            {
                // Reached only when GatewayUpdates returns null.
                ResponseBuffer = RetrieveMessages(sensorGateway, packet, Header);
            }

            Extensions.debug("Finished SendDownMessages: " + ResponseBuffer.length + " bytes", 20);
            return ResponseBuffer;
        }

        /**
         * Configuration comes before network reset, and each returns a complete reply. Null means
         * nothing gateway-level is pending.
         */
        private byte[] GatewayUpdates(Gateway gateway, byte[] header, long apnCSNetID) throws InterruptedException
        {
            Extensions.debug("Reached GatewayUpdates.\n\tDirty? " + gateway.getIsDirty() + "\n\tReform? " + gateway.SendResetNetworkRequest, 20);
            if (gateway.getIsDirty())
            {
                Extensions.debug("Gateway is dirty and will be updated.", 20);
                return GetGatewayConfiguration(gateway, header);
            }

            if (gateway.SendResetNetworkRequest)
            {
                Extensions.debug("Reached reform network in GatewayUpdates", 20);
                return GetNetworkResetCommand(header);
            }
            Extensions.debug("Finished GatewayUpdates", 20);
            return null;
        }
        
        /**
         * Network reset reply: the header with command 0x04 and byte 15 cleared, plus two zero
         * count bytes. The header array is changed in place, so the caller's copy changes too.
         */
        private byte[] GetNetworkResetCommand(byte[] header) 
        {
            header[14] = 0x04;          // command 0x04: network reset
            byte[] responseBuffer = new byte[header.length + 2];
            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            responseBuffer[15] = 0;
            return responseBuffer; 
        }

        /**
         * Picks the page layout from the gateway type code. Each builder returns the header, two
         * count bytes and a 512-byte page pre-filled with 0xFF, so any field a builder does not
         * write reaches the gateway as all ones. Command byte 14 becomes 0x03, which the gateway
         * echoes back to clear IsDirty.
         */
        private byte[] GetGatewayConfiguration(Gateway gateway, byte[] header) throws InterruptedException
        {
            Extensions.debug("Entered GetGatewayConfiguration", 20);
            byte[] responseBuffer = new byte[1];
            header[14] = 0x03;   // command 0x03: gateway configuration

            switch (gateway.GatewayType.Value())
            {
                case 3: // POEX Gateway
                case 4: // EGW V1
                case 5: // EGW V2
                case 6: // EGW V3
                case 8: // POE Simulator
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
                case 7: // Ethernet Gateway 3
                    responseBuffer = GetEGW3GatewayConfig(gateway, header);
                    break;
                case 17: // CDMA Cellular
                case 18:
                    responseBuffer = GetCDMAGatewayConfig(gateway, header);
                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                    responseBuffer = GetCGW3GatewayConfig(gateway, header);
                    break;
                case 29: //WSAG
                    responseBuffer = GetWSAGatewayConfig(gateway, header);
                    break;
                case 30: //ELTE
                    responseBuffer = GetELTEGatewayConfig(gateway, header);
                    break;
                case 32: //LTEG
                    responseBuffer = GetLTEGatewayConfig(gateway, header);
                    break;
                case 33: //Foxconn -- Same as EGW4
                case 35: //Belronia Simulator
                	try{
	                    responseBuffer = GetEGW4GatewayConfig(gateway, header);
                	}catch(Exception e){ }
                    break;
                default:
                    responseBuffer = GetUSBGatewayConfig(gateway, header);
                    break;
            }

            responseBuffer[15] = 0;
            Extensions.debug("Exiting GetGatewayConfiguration.");
            return responseBuffer;
        }
        
        /**
         * Default layout, by page offset: 4 all ones, 8 the constant 65535, 10 port, 12 report
         * interval and 32 network list interval in seconds (minutes times 60, so 10 becomes 600),
         * 36 observe-aware flag, 256 host. SaveGatewayConfiguration reads types 2 and 28 back from
         * the same offsets.
         */
        private byte[] GetUSBGatewayConfig(Gateway gateway, byte[] header)
        {
        	byte[] HostAddress = ParseIP(gateway.ServerHostAddress);
        	byte[] responseBuffer = new byte[header.length + 2 + 512];
        	System.arraycopy(header, 0, responseBuffer, 0, header.length);
            for(int i = 0; i < 512; i++) responseBuffer[header.length + 2+ i] = (byte)0xFF;
            System.arraycopy(BitConverter.getBytes(-1L), 0, responseBuffer, header.length + 2+ 4, 4);
            System.arraycopy(BitConverter.getBytes(65535), 0, responseBuffer, header.length + 2+ 8, 2);
            System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, header.length + 2+ 10, 2);
            System.arraycopy(BitConverter.getBytes((long)(gateway.ReportInterval * 60)), 0, responseBuffer, header.length + 2+ 12, 4);
            System.arraycopy(BitConverter.getBytes((long)(gateway.NetworkListInterval * 60)), 0, responseBuffer, header.length + 2+ 32, 4);
            System.arraycopy(BitConverter.getBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2+ 36, 2);
            System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2+ 256, HostAddress.length);
        	return responseBuffer;
        }

        /**
         * Layout for type 29: report seconds at 0, network list seconds at 4, observe-aware at 8,
         * port at 10 and host from 12. The type 29 branch of SaveGatewayConfiguration uses the
         * same offsets.
         */
        private byte[] GetWSAGatewayConfig(Gateway gateway, byte[] header)
        {
        	byte[] HostAddress = ParseIP(gateway.ServerHostAddress);
        	byte[] responseBuffer = new byte[header.length + 2 + 512];
            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            for(int i = 0; i < 512; i++) responseBuffer[header.length + 2+ i] = (byte)0xFF;
            System.arraycopy(BitConverter.getBytes((long)(gateway.ReportInterval * 60)), 0, responseBuffer, header.length + 2+ 0, 4);
            System.arraycopy(BitConverter.getBytes((long)(gateway.NetworkListInterval * 60)), 0, responseBuffer, header.length + 2+ 4, 4);
            System.arraycopy(BitConverter.getBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2+ 8, 2);
            System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, header.length + 2+ 10, 2);
            System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2+ 12, HostAddress.length);

            return responseBuffer;
        }
        
        /**
         * Layout for type 7: network addresses at 12-31, fixed interface settings at 32-79, report
         * and network list seconds at 80 and 84, observe-aware at 88, ports at 90 and 92, poll
         * seconds at 94, the pre-shared key at 96-111 when valid, auto-config time at 112, and the
         * host at 256 and again at 384. Types 3-7 are read back from these offsets.
         */
        private byte[] GetEGW3GatewayConfig(Gateway gateway, byte[] header)
        {
        	byte[] HostAddress = ParseIP(gateway.ServerHostAddress);
        	byte[] responseBuffer = new byte[header.length + 2 + 512];
            System.arraycopy(header, 0, responseBuffer, 0, header.length );
            for(int i = 0; i < 512; i++) responseBuffer[header.length + 2+ i] = (byte)0xFF;
            Extensions.debug(""+header.length, 31);
            System.arraycopy(BitConverter.getBytes(-1L), 0, responseBuffer, header.length + 2+ 4, 4);
            System.arraycopy(BitConverter.getBytes(65535), 0, responseBuffer, header.length + 2+ 8, 2);

            Extensions.debug(gateway.GatewayIP, 31);
            Extensions.debug(gateway.GatewaySubnet, 31);
            Extensions.debug(gateway.GatewayDNS, 31);
            Extensions.debug(gateway.SecondaryDNS, 31);
            Extensions.debug(gateway.DefaultRouterIP, 31);
            
            Extensions.debug(Extensions.bytesToHex(ParseIP(gateway.GatewayIP)), 31);
            Extensions.debug(Extensions.bytesToHex(ParseIP(gateway.GatewaySubnet)), 31);
            Extensions.debug(Extensions.bytesToHex(ParseIP(gateway.GatewayDNS)), 31);
            Extensions.debug(Extensions.bytesToHex(ParseIP(gateway.SecondaryDNS)), 31);
            Extensions.debug(Extensions.bytesToHex(ParseIP(gateway.DefaultRouterIP)), 31);
            
            System.arraycopy(ParseIP(gateway.GatewayIP), 0, responseBuffer, header.length + 2+ 12, 4);
            System.arraycopy(ParseIP(gateway.GatewaySubnet), 0, responseBuffer, header.length + 2+ 16, 4);
            System.arraycopy(ParseIP(gateway.GatewayDNS), 0, responseBuffer, header.length + 2+ 20, 4);
            System.arraycopy(ParseIP(gateway.SecondaryDNS), 0, responseBuffer, header.length + 2+ 24, 4);
            System.arraycopy(ParseIP(gateway.DefaultRouterIP), 0, responseBuffer, header.length + 2+ 28, 4);

            long SubnetMaskLength = 43200;
            System.arraycopy(BitConverter.getBytes(SubnetMaskLength), 0, responseBuffer, header.length + 2+ 32, 4);
            responseBuffer[header.length + 2+ 36] = BitConverter.ToByte(1); //DHCP ==> Let this be default
            responseBuffer[header.length + 2+ 37] = BitConverter.ToByte(0); //PPPOE ==> Let this be default   
            responseBuffer[header.length + 2+ 38] = BitConverter.ToByte(0);  //Spead ==> Let this be default
            responseBuffer[header.length + 2+ 39] = (byte)0; //Reserved

            System.arraycopy(BitConverter.getBytes(60), 0, responseBuffer, header.length + 2+ 40, 2); //Interface Scan Interval
            System.arraycopy(BitConverter.getBytes(3500), 0, responseBuffer, header.length + 2+ 42, 2); //Gateway Settings Check Interval
            System.arraycopy(BitConverter.getBytes(300), 0, responseBuffer, header.length + 2+ 44, 2); //Gateway Reset Transmission Interval
            System.arraycopy(BitConverter.getBytes(502), 0, responseBuffer, header.length + 2+ 46, 2); //Check Server Interval
            
            System.arraycopy(BitConverter.getBytes(161), 0, responseBuffer, header.length + 2+ 64, 2);
            System.arraycopy(BitConverter.getBytes(161), 0, responseBuffer, header.length + 2+ 66, 2);
            System.arraycopy(BitConverter.getBytes(161), 0, responseBuffer, header.length + 2+ 68, 2);
            System.arraycopy(BitConverter.getBytes(161), 0, responseBuffer, header.length + 2+ 70, 2);

            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, header.length + 2+ 72, 2);
            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, header.length + 2+ 74, 2);
            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, header.length + 2+ 76, 2);
            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, header.length + 2+ 78, 2);

            System.arraycopy(BitConverter.getBytes((long)(gateway.ReportInterval * 60)), 0, responseBuffer, header.length + 2+ 80, 4);
            System.arraycopy(BitConverter.getBytes((long)(gateway.NetworkListInterval * 60)), 0, responseBuffer, header.length + 2+ 84, 4);
            System.arraycopy(BitConverter.getBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2+ 88, 2);
            System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, header.length + 2+ 90, 2);
            System.arraycopy(BitConverter.getBytes(gateway.Port2), 0, responseBuffer, header.length + 2+ 92, 2);
            // The poll interval goes out as two bytes of seconds, so 5 minutes becomes 300.
            System.arraycopy(BitConverter.getBytes((int) (gateway.PollInterval * 60)), 0, responseBuffer, header.length + 2+ 94, 2);
            // The key is copied only when IsSecurityKeyValid accepts it; otherwise those 16 bytes
            // keep the 0xFF fill.
            if ( IsSecurityKeyValid( gateway.getPreSharedKey() ) )
                System.arraycopy(gateway.getPreSharedKey().getEncoded(), 0, responseBuffer, header.length + 2 + 96, 16 );
            
            System.arraycopy(BitConverter.getBytes(gateway._AutoConfigTime), 0, responseBuffer, header.length + 2 + 112, 2 );            
            
            System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 256, HostAddress.length );
            System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 384, HostAddress.length );

            Extensions.debug("GetGatewayConfiguration: " + responseBuffer.length + " bytes", 31);
            return responseBuffer;
        }

        /**
         * Layout for types 17 and 18: observe-aware at 10, report and network list seconds at 12
         * and 16, the port at both 20 and 22, poll at 34, the key at 36-51 when valid, auto-config
         * time at 52, and the host at 64 and 256.
         */
        private byte[] GetCDMAGatewayConfig(Gateway gateway, byte[] header)
		{
			byte[] HostAddress = ParseIP(gateway.ServerHostAddress);
        	byte[] responseBuffer = new byte[header.length + 2 + 512];
            System.arraycopy(header, 0, responseBuffer, 0, header.length );
            for(int i = 0; i < 512; i++) responseBuffer[header.length + 2+ i] = (byte)0xFF;
            System.arraycopy(BitConverter.getBytes(-1L), 0, responseBuffer, header.length + 2+ 4, 4);
            System.arraycopy(BitConverter.getBytes(65535), 0, responseBuffer, header.length + 2+ 8, 2);
            System.arraycopy(BitConverter.getBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2+ 10, 2);
            System.arraycopy(BitConverter.getBytes((long)(gateway.ReportInterval * 60)), 0, responseBuffer, header.length + 2+ 12, 4);
            System.arraycopy(BitConverter.getBytes((long)(gateway.NetworkListInterval * 60)), 0, responseBuffer, header.length + 2+ 16, 4);
            System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, header.length + 2+ 20, 2);
            System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, header.length + 2+ 22, 2);
            System.arraycopy(BitConverter.getBytes((int) (gateway.PollInterval * 60)), 0, responseBuffer, header.length + 2+ 34, 2);
            if ( IsSecurityKeyValid( gateway.getPreSharedKey() ) )
                System.arraycopy(gateway.getPreSharedKey().getEncoded(), 0, responseBuffer, header.length + 2 + 36, 16 );
            
            System.arraycopy(BitConverter.getBytes( gateway._AutoConfigTime), 0, responseBuffer, header.length + 2 + 52, 2 );
            System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 64, HostAddress.length );
            System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 256, HostAddress.length );
            return responseBuffer;
		}
        
        // CGW3G/CGW3GG/CGW3GS/CGW3GSM
        private byte[] GetCGW3GatewayConfig(Gateway gateway, byte[] header)
		{
        	// Layout for types 24-27: like the types 17-18 page up to offset 52, but with Port2 at
        	// 22 and the GPS report interval in seconds at 28. Then come DNS servers at 56 and 60,
        	// NUL-terminated APN, username and password at 64, 128 and 192, and the host at 384
        	// and 448.
        	byte[] HostAddress = ParseIP(gateway.ServerHostAddress);
        	byte[] responseBuffer = new byte[header.length + 2 + 512];
            System.arraycopy(header, 0, responseBuffer, 0, header.length );
            for(int i = 0; i < 512; i++) responseBuffer[header.length + 2+ i] = (byte)0xFF;
            
            System.arraycopy(BitConverter.getBytes(BitConverter.toUInt16(gateway.ObserveAware)), 0, responseBuffer, header.length + 2+ 10, 2);
            System.arraycopy(BitConverter.getBytes((long)(gateway.ReportInterval * 60)), 0, responseBuffer, header.length + 2+ 12, 4);
            System.arraycopy(BitConverter.getBytes((long)(gateway.NetworkListInterval * 60)), 0, responseBuffer, header.length + 2+ 16, 4);
            System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, header.length + 2+ 20, 2);
            System.arraycopy(BitConverter.getBytes(gateway.Port2), 0, responseBuffer, header.length + 2+ 22, 2);
            System.arraycopy(BitConverter.getBytes((long)(gateway.GPSReportInterval * 60)), 0, responseBuffer, header.length + 2+ 28, 4);
            System.arraycopy(BitConverter.getBytes((int) (gateway.PollInterval * 60)), 0, responseBuffer, header.length + 2+ 34, 2);
            if ( IsSecurityKeyValid( gateway.getPreSharedKey() ) )
                System.arraycopy(gateway.getPreSharedKey().getEncoded(), 0, responseBuffer, header.length + 2 + 36, 16 );
            
            System.arraycopy(BitConverter.getBytes( gateway._AutoConfigTime), 0, responseBuffer, header.length + 2 + 52, 2 );
            
            byte[] temp = ParseIP(gateway.GatewayDNS);
            System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 56, 4 );
            temp = ParseIP(gateway.SecondaryDNS);
            System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 60, 4 );
            
            temp = NullTermString(gateway.CellAPNName);
            System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 64, temp.length );
            temp = NullTermString(gateway.Username);
            System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 128, temp.length );
            String Password = gateway.Password;
            temp = NullTermString(Password);
            System.arraycopy(temp, 0, responseBuffer, header.length + 2 + 192, temp.length );
            
            System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 384, HostAddress.length );
            
            System.arraycopy(HostAddress, 0, responseBuffer, header.length + 2 + 448, HostAddress.length );
            
            return responseBuffer;		
        }
        
        /**
         * Layout for type 30. Unlike most pages, the host is always written as a NUL-terminated
         * string, never as address bytes. Offsets: addresses at 12-27, poll 30, report 32, network
         * list 36, port 40, observe 42, host 44, queue expiration 132, GPS interval 170, APN 182,
         * username 214, power mode 278, and 168 at 506, the same value the readers fall back to
         * for ResetInterval.
         */
        private byte[] GetELTEGatewayConfig(Gateway gateway, byte[] header)
    	{
    		byte[] HostAddress = NullTermString(gateway.ServerHostAddress);
    		byte[] responseBuffer = new byte[header.length + 2 + 512];
    		System.arraycopy(header, 0, responseBuffer, 0, header.length);
    		int Offset = header.length + 2;
    		
    		for(int i = 0; i < 512; i++) 
    			responseBuffer[Offset + i] = (byte)0xFF;
    		
    		System.arraycopy(ParseIP(gateway.GatewayIP), 0, responseBuffer, Offset+ 12, 4);
    		System.arraycopy(ParseIP(gateway.GatewaySubnet), 0, responseBuffer, Offset+ 16, 4);
    		System.arraycopy(ParseIP(gateway.GatewayDNS), 0, responseBuffer, Offset+ 20, 4);
    		System.arraycopy(ParseIP(gateway.DefaultRouterIP), 0, responseBuffer, Offset+ 24, 4);
    		// The cast binds before the multiplication, so minutes are truncated first: 2.5
    		// minutes gives 2 * 60 = 120 seconds.
    		System.arraycopy(BitConverter.getBytes((int)gateway.PollInterval * 60), 0, responseBuffer, Offset + 30, 2);
    		System.arraycopy(BitConverter.getBytes((long)(gateway.ReportInterval * 60)), 0, responseBuffer, Offset + 32, 4);
    		System.arraycopy(BitConverter.getBytes((long)(gateway.NetworkListInterval * 60)), 0, responseBuffer, Offset + 36, 4);
    		System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, Offset + 40, 2);
    		System.arraycopy(BitConverter.getBytes( gateway.ObserveAware? 1 : 0 ), 0, responseBuffer, Offset + 42, 2);
    		// Over-long values are only reported to the exception handlers; the copy below still
    		// runs.
    		if(HostAddress.length > 32 )
    		{
    			try{ throw new Exception("HostAddress for gateway: " + gateway.GatewayID + " is too long: " + HostAddress.length); } 
    			catch(Exception ex){ Extensions.debug(ex.toString(), 30); OnLogException( ex ); }
    		}
    		System.arraycopy(HostAddress, 0, responseBuffer, Offset + 44, HostAddress.length);
    		
    		// Single queue expiration, two bytes at 132, the offset the type 30 reader uses too.
    		System.arraycopy(BitConverter.getBytes((short)gateway.SingleQueueExpiration), 0, responseBuffer, Offset + 132, 2);
    		
    		System.arraycopy(BitConverter.getBytes((int)gateway.GPSReportInterval), 0, responseBuffer, Offset + 170, 4);
    		
    		byte[] temp = NullTermString(gateway.CellAPNName);
    		if(temp.length > 32 )
    		{
    			try{ throw new Exception("CellAPNName for gateway: " + gateway.GatewayID + " is too long: " + temp.length); } 
    			catch(Exception ex){ Extensions.debug(ex.toString(), 30); OnLogException( ex ); }
    		}
    		System.arraycopy(temp, 0, responseBuffer, Offset + 182, temp.length );
    		temp = NullTermString(gateway.Username);
    		if(temp.length > 32 )
    		{
    			try{ throw new Exception("Cell Username for gateway: " + gateway.GatewayID + " is too long: " + temp.length); } 
    			catch(Exception ex){ Extensions.debug(ex.toString(), 30); OnLogException( ex ); }
    		}
    		System.arraycopy(temp, 0, responseBuffer, Offset + 214, temp.length );
    		
    		// Power mode value at 278, followed by the fixed bytes 1, 0 and 0.
    		responseBuffer[Offset + 278] = (byte)gateway.GatewayPowerMode.Value();
    		responseBuffer[Offset + 279] = (byte)1;
    		responseBuffer[Offset + 280] = (byte)0;
    		responseBuffer[Offset + 281] = (byte)0;
        	
    		System.arraycopy(BitConverter.getBytes(168), 0, responseBuffer, Offset+ 506, 2);
        	
    		return responseBuffer;
    	}

        /**
         * Layout for type 32: channel mask at 8, network ID filter at 10, GPS interval at 12,
         * power mode at 16, the disable-on-error flag at 17, poll 18, report 20, network list 24,
         * observe 28, port 30, the host from ParseIP at 32, the APN at 64, and 168 at 506.
         */
        private byte[] GetLTEGatewayConfig(Gateway gateway, byte[] header)
        {
            byte[] HostAddress = ParseIP(gateway.ServerHostAddress);
            byte[] responseBuffer = new byte[header.length + 2 + 512];
            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            int Offset = header.length + 2;

            for (int i = 0; i < 512; i++)
                responseBuffer[Offset + i] = (byte)0xFF;

            System.arraycopy(BitConverter.getBytes(gateway.ChannelMask), 0, responseBuffer, Offset + 8, 2);
            System.arraycopy(BitConverter.getBytes(gateway.NetworkIDFilter), 0, responseBuffer, Offset + 10, 2);
            System.arraycopy(BitConverter.getBytes((long)gateway.GPSReportInterval), 0, responseBuffer, Offset + 12, 4);
            responseBuffer[Offset + 16] = (byte)gateway.GatewayPowerMode.Value();
            responseBuffer[Offset + 17] = (byte)(gateway.DisableNetworkOnServerError ? 1 : 0);
            System.arraycopy(BitConverter.getBytes((int)(gateway.PollInterval * 60)), 0, responseBuffer, Offset + 18, 2);
            System.arraycopy(BitConverter.getBytes((long)(gateway.ReportInterval * 60)), 0, responseBuffer, Offset + 20, 4);
            System.arraycopy(BitConverter.getBytes((long)(gateway.NetworkListInterval * 60)), 0, responseBuffer, Offset + 24, 4);
            System.arraycopy(BitConverter.getBytes(gateway.ObserveAware ? 1 : 0), 0, responseBuffer, Offset + 28, 2);
            System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, Offset + 30, 2);
            if (HostAddress.length > 32)
            {
                try { throw new Exception("HostAddress for gateway: " + gateway.GatewayID + " is too long: " + HostAddress.length); }
                catch (Exception ex) { Extensions.debug(ex.toString(), 30); OnLogException(ex); }
            }
            System.arraycopy(HostAddress, 0, responseBuffer, Offset + 32, HostAddress.length);
            byte[] temp = NullTermString(gateway.CellAPNName);
            if (temp.length > 32)
            {
                try { throw new Exception("CellAPNName for gateway: " + gateway.GatewayID + " is too long: " + temp.length); }
                catch (Exception ex) { Extensions.debug(ex.toString(), 30); OnLogException(ex); }
            }
            System.arraycopy(temp, 0, responseBuffer, Offset + 64, temp.length);

            System.arraycopy(BitConverter.getBytes(168), 0, responseBuffer, Offset + 506, 2);
            return responseBuffer;
        }

        /**
         * Layout for types 33 and 35. Unlike the others, it throws when a string exceeds 32 bytes,
         * and GetGatewayConfiguration catches that. Offsets 12-44 follow the type 30 page, with
         * channel mask and network ID filter added at 8 and 10. Fixed constants, empty addresses
         * and a community string fill 76-171, queue expiration sits at 132, and 168 goes at 506.
         */
        private byte[] GetEGW4GatewayConfig(Gateway gateway, byte[] header) throws Exception
        {
            byte[] HostAddress = NullTermString(gateway.ServerHostAddress);
            byte[] responseBuffer = new byte[header.length + 2 + 512];
            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            int Offset = header.length + 2;
            int InterfaceFlags;

            for (int i = 0; i < 512; i++)
                responseBuffer[Offset + i] = (byte)0xFF;

            // The type 33/35 reader takes the channel mask and network ID filter back from these
            // same offsets.
            System.arraycopy(BitConverter.getBytes(gateway.ChannelMask), 0, responseBuffer, Offset + 8, 2);
            System.arraycopy(BitConverter.getBytes(gateway.NetworkIDFilter), 0, responseBuffer, Offset + 10, 2);
            
            System.arraycopy(ParseIP(gateway.GatewayIP), 0, responseBuffer, Offset + 12, 4);
            System.arraycopy(ParseIP(gateway.GatewaySubnet), 0, responseBuffer, Offset + 16, 4);
            System.arraycopy(ParseIP(gateway.GatewayDNS), 0, responseBuffer, Offset + 20, 4);
            System.arraycopy(ParseIP(gateway.DefaultRouterIP), 0, responseBuffer, Offset + 24, 4);

            InterfaceFlags = 1;
            responseBuffer[Offset + 28] = (byte)InterfaceFlags;
            responseBuffer[Offset + 29] = (byte)(gateway.DisableNetworkOnServerError ? 1 : 0);
            System.arraycopy(BitConverter.getBytes((int)gateway.PollInterval * 60), 0, responseBuffer, Offset + 30, 2);
            System.arraycopy(BitConverter.getBytes((long)(gateway.ReportInterval * 60)), 0, responseBuffer, Offset + 32, 4);
            System.arraycopy(BitConverter.getBytes((long)(gateway.NetworkListInterval * 60)), 0, responseBuffer, Offset + 36, 4);
            System.arraycopy(BitConverter.getBytes(gateway.Port), 0, responseBuffer, Offset + 40, 2);
            System.arraycopy(BitConverter.getBytes((gateway.ObserveAware) ? 1 : 0), 0, responseBuffer, Offset + 42, 2);
            if (HostAddress.length > 32)
                throw new Exception("HostAddress for gateway: " + gateway.GatewayID + " is too long: " + HostAddress.length);
            System.arraycopy(HostAddress, 0, responseBuffer, Offset + 44, HostAddress.length);

            // ParseIP of an empty string gives FF FF FF FF 0, and only the first four bytes are
            // copied.
            System.arraycopy(ParseIP(""), 0, responseBuffer, Offset + 76, 4);
            System.arraycopy(BitConverter.getBytes(1800), 0, responseBuffer, Offset + 80, 2);
            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, Offset + 82, 2);
            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, Offset + 84, 2);
            System.arraycopy(BitConverter.getBytes(502), 0, responseBuffer, Offset + 86, 2);
            System.arraycopy(ParseIP(""), 0, responseBuffer, Offset + 88, 4);
            responseBuffer[Offset + 92] = (byte)0;
            responseBuffer[Offset + 93] = (byte)0;
            responseBuffer[Offset + 94] = (byte)0;
            responseBuffer[Offset + 95] = (byte)0;
            System.arraycopy(BitConverter.getBytes(161), 0, responseBuffer, Offset + 96, 2);
            System.arraycopy(BitConverter.getBytes(162), 0, responseBuffer, Offset + 98, 2);

            byte[] CommunityString = NullTermString("public");
            if (CommunityString.length > 32)
                throw new Exception("CommunityString for gateway: " + gateway.GatewayID + " is too long: " + CommunityString.length);
            System.arraycopy(CommunityString, 0, responseBuffer, Offset + 100, CommunityString.length);

            System.arraycopy(BitConverter.getBytes((int)gateway.SingleQueueExpiration), 0, responseBuffer, Offset + 132, 2);

            System.arraycopy(ParseIP(""), 0, responseBuffer, Offset + 134, 4);

            byte[] SNMPTrapHost = NullTermString("");
            if (SNMPTrapHost.length > 32)
                throw new Exception("SNMP trap host for gateway: " + gateway.GatewayID + " is too long: " + SNMPTrapHost.length);
            System.arraycopy(SNMPTrapHost, 0, responseBuffer, Offset + 138, SNMPTrapHost.length);

            System.arraycopy(BitConverter.getBytes(168), 0, responseBuffer, Offset + 506, 2);

            return responseBuffer;
        }

        /**
         * Builds the reply to a message request: the header, a 2-byte count, then frames totalling
         * at most 960 bytes. For each sensor, dirty configuration sections go in the order General
         * 1, General 2, Profile 1, Profile 2, followed by queued action commands. Nothing is
         * cleared when sent. HandleWriteDataAck clears dirty flags, and HandleActionControlAck
         * pops commands when ProcessActionCommandResponses is off, so items repeat until
         * acknowledged.
         */
        private byte[] RetrieveMessages(Gateway gateway, InboundPacket packet, byte[] header) throws Exception
        {	
	    
		    Extensions.debug("Entered RetrieveMessages.", 3);
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            Boolean More = false;
            int Count = 0;
            int OverallMessageCount = 0;
            // Limit on the total size of the frames in one reply, not counting the header and
            // count bytes.
            int MaxMessageLength = 960;
            Extensions.debug("Reached first for loop in RetrieveMessages.", 3);
            java.util.List<Sensor> AffectedSensors = null;
            try
            { 
             AffectedSensors = FindSensorsByGateway(gateway.GatewayID);
			} catch(Exception e){ Extensions.debug("You must register the sensor", 3); OnLogException( e ); throw e;} 
            // A failed lookup makes FindSensorsByGateway return null, which is treated as no
            // sensors.
            if (AffectedSensors == null) AffectedSensors = new CopyOnWriteArrayList<Sensor>();

            // A pending gateway auto-config command goes first. It counts toward Count but not
            // toward OverallMessageCount, so it is never skipped.
            if (gateway.getPendingActionControlCommand()){
                MSAPI msg = new MSAPI(Gateway.getAutoConfigCommand(gateway.GatewayID, gateway.AutoConfigCommandTime), (byte)0x00);
                Count += 1;
                ms.write(msg.frame, 0, msg.frame.length);
            }
            
		    Extensions.debug("Reached second for loop in RetrieveMessages.", 3);
            for (Sensor s : AffectedSensors)
            {
            	Extensions.debug("Checking sensor config.", 13);
                if (s.getGeneralConfig1Dirty())
                {
                	Extensions.debug("GeneralConfig 1 Dirty.", 13);
                    OverallMessageCount++;
                    // OverallMessageCount numbers every candidate item, and the first
                    // packet.getMessageCount() items are skipped, which lets the gateway continue
                    // a batch that was cut off. Example: with three dirty sections and a request
                    // count of 2, only the third is written.
                    if (OverallMessageCount > packet.getMessageCount())
                    {
                        MSAPI msg = new MSAPI(s.ConfigSection( eConfigSection.General_1 ), (byte)0x00);
                        // A frame that would push the body past 960 bytes sets More and breaks out
                        // of the sensor loop, ending the batch.
                        if (ms.size() + msg.frame.length > MaxMessageLength) 
                        { 
                            Extensions.debug("Message size too small.", 13);
                            More = true; 
                            break; 
                        }
                        Count++;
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
                        MSAPI msg = new MSAPI(s.ConfigSection( eConfigSection.General_2 ), (byte)0x00);
                        if (ms.size() + msg.frame.length > MaxMessageLength) { More = true; break; } 
                        Count++;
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
                            MSAPI msg = new MSAPI(s.ConfigSection( eConfigSection.Profile_1), (byte)0x00);
                            if (ms.size() + msg.frame.length > MaxMessageLength) 
                            { 
                            	Extensions.debug("Breaking for messagesize restrictions.", 12);
                                More = true; 
                                break; 
                            }
                            Count++;
                            Extensions.debug("Writing message. ProfileConfig", 12);
                            ms.write(msg.frame, 0, msg.frame.length);
                        }
                        else
                        {
                        	Extensions.debug("Profile1 skipped if statement", 12);
                        }
                    }
                }
                catch (Exception e) { OnLogException(e); }

                Extensions.debug("Almost done with sensor config.", 12);
                if (s.getProfileConfig2Dirty())
                {
                	Extensions.debug("ProfileConfig2Dirty.", 12);
                    OverallMessageCount++;
                    if (OverallMessageCount > packet.getMessageCount())
                    {
                        MSAPI msg = new MSAPI( s.ConfigSection(eConfigSection.Profile_2), (byte)0x00);
                        if (ms.size() + msg.frame.length > MaxMessageLength) { More = true; break; } 
                        Count++;
                        ms.write(msg.frame, 0, msg.frame.length);
                    }
                }
                Extensions.debug("3/4s through checking sensor config.", 12);
                try
                {
                    if (s.getPendingActionControlCommand())
                    {
                        java.util.List<byte[]> accList = s.getActionControlCommands();
                        if (accList != null && accList.size() > 0)
                        {
                            Boolean isFirst = true;
                            java.util.List<MSAPI> actionControlCommands = new CopyOnWriteArrayList<MSAPI>();
                            for (byte[] command : accList)
                            {
                                OverallMessageCount++;
                                if (OverallMessageCount > packet.getMessageCount())
                                {
                                    // The first ActionControlCommand is marked as Urgent if so stated
                                    MSAPI msg = new MSAPI(command, (isFirst && s.getActionControlCommandIsUrgent()) ? (byte)0x02 : (byte)0x00);
                                    // Here break leaves only the command loop, so later sensors
                                    // are still examined and their smaller frames may still fit.
                                    if (ms.size() + msg.frame.length > MaxMessageLength) { More = true; break; }

                                    isFirst = false;
                                    Count++;
                                    ms.write(msg.frame, 0, msg.frame.length);
                                }
                            }
                        }
                    }
                }
                catch (Exception e) { OnLogException(e); throw e; }
            }
            Extensions.debug("Finished checking sensor config.", 13);
            byte[] Messages = ms.toByteArray();
            byte[] responseBuffer = new byte[header.length + 2 + Messages.length];
            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            Extensions.debug("" + header.length, 14);
            // Count goes in the two bytes right after the header, and header byte 15 carries the
            // More flag.
            System.arraycopy(BitConverter.getBytes(Count), 0, responseBuffer, header.length, 2);
            System.arraycopy(Messages, 0, responseBuffer, header.length + 2, Messages.length);
            responseBuffer[15] = BitConverter.ToByte(More);

             StringBuffer sb = new StringBuffer();
             for (byte b : responseBuffer)
                 sb.append(String.format("%02X-", b));

             Extensions.debug("Leaving RetrieveMessages.", 14);
            return responseBuffer; 
        }
	
        /**
         * Lists the IDs of the sensors assigned to the gateway, 4 bytes each after a 2-byte count.
         * The request's message count is the number of IDs to skip, so large networks are sent in
         * pages of at most 200. Example: with 450 sensors and a count of 200, sensors 201 to 400
         * are listed and More is set. More is set as soon as a page reaches 200, even if no
         * sensors remain.
         */
        private byte[] SensorIDList(Gateway gateway, InboundPacket packet, byte[] header) throws Exception
        {
            Extensions.debug("Entered SensorIDList", 30);
            try
            {
                Boolean More = false;
                int OverallSensorCount = 0;
                
                java.util.List<Sensor> list = new CopyOnWriteArrayList<Sensor>();

                for (Sensor sen : FindSensorsByGateway(gateway.GatewayID))
                {
                    OverallSensorCount++;
                    // Skips the first getMessageCount() sensors, which belong to earlier pages.
                    if (OverallSensorCount <= packet.getMessageCount()) continue;
                    list.add(sen);

                    if (list.size() > 199) // 200 = max sensor IDs in a single message
                    {
                        More = true;
                        break;
                    }
                }

                int headerLength = (header != null) ? header.length : 0;
                byte[] responseBuffer = new byte[headerLength + 2 + (list.size() * 4)];

                if (headerLength > 0)
                {
                    System.arraycopy(header, 0, responseBuffer, 0, headerLength);
                    System.arraycopy(BitConverter.getBytes(list.size()), 0, responseBuffer, headerLength, 2);

                    int CurrentIndex = headerLength + 2;
                    for (Sensor s : list)
                    {
                        // Each ID takes four bytes, the start of BitConverter.getBytes for the ID.
                        System.arraycopy(BitConverter.getBytes(s.SensorID), 0, responseBuffer, CurrentIndex, 4);
                        CurrentIndex += 4;
                    }

                    //final byte for more flag is only sent in V 2.2.0.0 and up
                    if (new Version(gateway.RadioFirmwareVersion).compareTo(new Version("2.2.0.0")) >= 0)
                        responseBuffer[15] = BitConverter.ToByte(More);
                }

                Extensions.debug("Exited SensorIDList", 30);
                return responseBuffer; 
            }
            catch (Exception e) { OnLogException(e); throw e; }
        }

        /**
         * Copies a configuration page sent by the gateway onto the gateway object. Offsets inside
         * the page match those the Get* builders use after their header and count bytes. Intervals
         * arrive in seconds and are divided by 60 into minutes. Parse failures are logged and
         * rethrown; success clears IsDirty and returns an empty ack.
         */
        private byte[] SaveGatewayConfiguration(Gateway gateway, byte[] header, byte[] configurationPage, int commVersion) throws Exception
        {
        	Extensions.debug("Entered SaveGatewayConfiguration", 8);
            try
            {	
                // Inbound pages start right after the 16-byte header.
                int DHL = 0x10;

                switch (gateway.GatewayType.Value())
                {
                    case 2:  // USB CDMA
                    case 28:  // SIMULATED USB CDMA
                    	Extensions.debug("USB Case", 8);
                        gateway.setPort(BitConverter.ToUInt16(configurationPage, DHL + 10));
                        Extensions.debug("New Port " + gateway.getPort(), 12);
                        // Dividing by 60.0 keeps fractions, so 90 seconds becomes 1.5 minutes. The
                        // network list line below uses integer division and drops them.
                        gateway.ReportInterval = (BitConverter.toUInt32(configurationPage, DHL + 12) / 60.0);
                        Extensions.debug("ReportInterval " + gateway.getReportInterval(), 8);
                        gateway.NetworkListInterval = (long)( BitConverter.toInt32( configurationPage,  DHL + 32) / 60 );
                        gateway.ObserveAware = BitConverter.ToUInt16(configurationPage, DHL + 36) != 0;
                        // ParseIP ends an address with 0 in its fifth byte, while a host name of
                        // five or more characters has text there, so that byte selects the
                        // decoding. A name of four characters or fewer also has 0 there and is
                        // read back as an address.
                        if (configurationPage[DHL + 256 + 4] == 0) //Determines if it is an IP address or a NullTerm String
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
                    case 24:                        // C3G
                    case 25:                        // C3GG
                    case 26:                        // C3GS
                    case 27:                        // C3GSM
                        {
                            gateway.ObserveAware = BitConverter.ToBoolean(BitConverter.ToUInt16(configurationPage, DHL + 10));
                            gateway.ReportInterval = (BitConverter.toUInt32(configurationPage, DHL + 12) / 60.0);
                            gateway.NetworkListInterval = (BitConverter.toUInt32(configurationPage, DHL + 16) / 60.0);
                            gateway.Port = BitConverter.ToUInt16(configurationPage, DHL + 20);
                            long gri_c3gsm =  BitConverter.toUInt32(configurationPage, DHL + 28);

                            // An all-ones GPS interval, as the 0xFF fill leaves it, becomes 43200
                            // seconds, which is 720 after the division.
                            if(gri_c3gsm == 0xFFFFFFFFL)
                                gri_c3gsm = 43200L;

                            gateway.GPSReportInterval = ( gri_c3gsm / 60.0 ) ;
                            gateway.PollInterval = (BitConverter.ToUInt16(configurationPage, DHL + 34) / 60.0);
                            byte[] newkey = new byte[16];
                            System.arraycopy(configurationPage, DHL + 36, newkey, 0, 16);
                            // The 16 bytes at page offset 36, where the builders place the
                            // pre-shared key, are stored as EncryptionKey.
                            gateway.EncryptionKey = new SecretKeySpec(newkey, "AES");
                            gateway._AutoConfigTime = BitConverter.ToUInt16(configurationPage, DHL + 52);

                            gateway.GatewayDNS = ExtractIP(configurationPage, DHL + 56);
                            gateway.SecondaryDNS = ExtractIP(configurationPage, DHL + 60);
                            gateway.CellAPNName = ExtractNullTermString(configurationPage, DHL + 64, 64);
                            gateway.Username = ExtractNullTermString(configurationPage, DHL + 128, 64);
                            gateway.Password = ExtractNullTermString(configurationPage, DHL + 192, 64);
                            if (configurationPage[DHL + 384 + 4] == 0) //Determines if it is an IP address or a NullTerm String
                            {
                                gateway.ServerHostAddress = ExtractIP(configurationPage, DHL + 384);
                            }
                            else
                            {
                                gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 384, 64);
                            }

                        }
                        break;
                    case 17:                        // CDMA
                    case 18:
                        gateway.ObserveAware = BitConverter.ToBoolean( BitConverter.ToUInt16(configurationPage, DHL + 10));
                        gateway.ReportInterval = (BitConverter.toUInt32(configurationPage, DHL + 12) / 60.0);
                        gateway.NetworkListInterval =  (BitConverter.toInt32(configurationPage, DHL + 16) / 60.0);
                        gateway.Port = BitConverter.ToUInt16(configurationPage, DHL + 20);
                        gateway.PollInterval = (BitConverter.toUInt32(configurationPage, DHL + 34) / 60.0);
                        gateway._AutoConfigTime = BitConverter.ToUInt16(configurationPage, DHL + 52);
                        if (configurationPage[DHL + 64 + 4] == 0) //Determines if it is an IP address or a NullTerm String
                        {
                            gateway.ServerHostAddress = ExtractIP(configurationPage, DHL + 64);
                        }
                        else
                        {
                            gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 64, 200);
                        }
                        break;
                    case 3:                         // POEX Gateway
                    case 4:                         // EGW V1 Gateway
                    case 5:                         // EGW V2 Gateway
                    case 6:                         // EGW V3 Gateway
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
                        
                        gateway.ReportInterval = BitConverter.toUInt32(configurationPage, DHL + 80) / 60.0;
                        // Integer division: 150 seconds gives 2, not 2.5.
                        gateway.NetworkListInterval = (int)(BitConverter.toUInt32(configurationPage, DHL + 84) / 60);
                        gateway.ObserveAware = BitConverter.ToBoolean(BitConverter.ToUInt16(configurationPage, DHL + 88));
                        gateway.Port = BitConverter.ToUInt16(configurationPage, DHL + 90);
                        gateway.PollInterval = (BitConverter.ToUInt16(configurationPage, DHL + 94) / 60.0);
                        gateway._AutoConfigTime = BitConverter.ToUInt16(configurationPage, DHL + 112);
                        if (configurationPage[DHL + 256 + 4] == 0) //Determines if it is an IP address or a NullTerm String
                            gateway.ServerHostAddress = ExtractIP(configurationPage, DHL + 256);
                        else gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 256, 128);

                        Extensions.debug("Done getting eth gate info", 30);
                        break;
                    case 30:
                        SaveELTEGatewayConfiguration(gateway, configurationPage, DHL);
                        break;
                    case 32:    //LTEG
                        SaveLTEGatewayConfiguration(gateway, configurationPage, DHL);
                        break;
                    case 33:    //Foxconn -- Same as EGW4
                    case 35:    //Belronia Simulator
                        SaveEGW4GatewayConfiguration(gateway, configurationPage, DHL);
                        break;
                    case 29: //WSAG
                        gateway.ReportInterval = BitConverter.toUInt32(configurationPage, DHL + 0) / 60.0;
                        gateway.NetworkListInterval = BitConverter.toUInt32(configurationPage, DHL + 4) / 60.0;
                        gateway.ObserveAware = BitConverter.ToUInt16(configurationPage, DHL + 8) == 1;
                        gateway.Port = BitConverter.ToUInt16(configurationPage, DHL + 10);
                        if (configurationPage[DHL + 12 + 4] == 0)
                            gateway.ServerHostAddress = ExtractIP(configurationPage, DHL + 12);
                        else gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 12, 64);
                        break;
                    case 8:                         // POE Simulator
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
                    default:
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

            gateway.IsDirty = false;

            Extensions.debug("Exited SaveGatewayConfiguration with Empty Ack.", 30);
            return ReturnEmptyAck(header);               
        }
        
        /**
         * Reader for type 30. A poll value of 0xFFFF, the fill value, is stored as 0, and a
         * ResetInterval outside 1 to 8760 falls back to 168. Failures are logged, and fields set
         * before the failure keep their new values.
         */
        private void SaveELTEGatewayConfiguration(Gateway gateway, byte[] configurationPage, int DHL)
        {
        	try
        	{
	            gateway.GatewayIP = ExtractIP(configurationPage, DHL + 12);
	            gateway.GatewaySubnet = ExtractIP(configurationPage, DHL + 16);
	            gateway.GatewayDNS = ExtractIP(configurationPage, DHL + 20);
	            gateway.DefaultRouterIP = ExtractIP(configurationPage, DHL + 24);
	            
	            gateway.DisableNetworkOnServerError = configurationPage[DHL + 29] == 1;
	            
	            int tempPollInterval = BitConverter.ToUInt16(configurationPage, DHL + 30);
	            if (tempPollInterval == 65535)
	                tempPollInterval = 0;
	            
	            gateway.PollInterval = tempPollInterval / 60.0;
	            gateway.ReportInterval = BitConverter.toUInt32(configurationPage, DHL + 32) / 60.0;
	            gateway.NetworkListInterval = BitConverter.toUInt32(configurationPage, DHL + 36) / 60.0;
	            gateway.Port = (int)BitConverter.ToUInt16(configurationPage, DHL + 40);
	            gateway.ObserveAware = BitConverter.ToBoolean(BitConverter.ToUInt16(configurationPage, DHL + 42));
	            if (configurationPage[DHL + 44 + 4] == 0) //Determines if it is an IP address or a NullTerm String
	                gateway.ServerHostAddress = ExtractIP(configurationPage, DHL+ 44);
	            else gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL+ 44, 32);
	            
	            gateway.SingleQueueExpiration = (int)BitConverter.ToUInt16(configurationPage, DHL + 132);
	            gateway.GPSReportInterval = BitConverter.toUInt32(configurationPage, DHL + 170) / 60.0;
	            gateway.CellAPNName = ExtractNullTermString(configurationPage, DHL + 182, 32);
	            gateway.Username = ExtractNullTermString(configurationPage, DHL + 214, 32);
	            
	            gateway.ResetInterval = BitConverter.ToUInt16(configurationPage, DHL + 506);
	            if(gateway.ResetInterval < 1 || gateway.ResetInterval > 8760)
	            	gateway.ResetInterval = 168;
	                
        	}
        	catch(Exception ex){  Extensions.debug("SaveELTEGatewayConfiguration", 30); Extensions.debug(ex.toString(), 30); OnLogException( ex ); }
        }
        
        private void SaveLTEGatewayConfiguration(Gateway gateway, byte[] configurationPage, int DHL)
        {
        	try
        	{
	            gateway.GPSReportInterval = BitConverter.toUInt32(configurationPage, DHL + 12) / 60.0;
	            gateway.DisableNetworkOnServerError = BitConverter.toBool(configurationPage[DHL + 17]);
	            int tempPollInterval = BitConverter.ToUInt16(configurationPage, DHL + 18);
	            if (tempPollInterval == 65535)
	                tempPollInterval = 0;
	            
	            gateway.PollInterval = tempPollInterval / 60.0;
	            gateway.ReportInterval = BitConverter.toUInt32(configurationPage, DHL + 20) / 60.0;
	            gateway.NetworkListInterval = BitConverter.toUInt32(configurationPage, DHL + 24) / 60.0;
	            gateway.ObserveAware = BitConverter.ToBoolean(BitConverter.ToUInt16(configurationPage, DHL + 28));
	            gateway.Port = (int)BitConverter.ToUInt16(configurationPage, DHL + 30);
	            if (configurationPage[DHL + 32 + 4] == 0) //Determines if it is an IP address or a NullTerm String
	                gateway.ServerHostAddress = ExtractIP(configurationPage, DHL+ 32);
	            else gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL+ 32, 32);
	            
	            gateway.CellAPNName = ExtractNullTermString(configurationPage, DHL + 64, 32);
	            gateway.SingleQueueExpiration = (int)BitConverter.ToUInt16(configurationPage, DHL + 96);
	  
	            Version ver1020 = new Version("1.0.2.0");
	            // GatewayFirmwareVersion is the value RecordGatewayStartup stored from the startup
	            // payload.
	            Version fwVersion = new Version(gateway.GatewayFirmwareVersion);
	            if (fwVersion.compareTo(ver1020) >= 0)
	            {
	                gateway.ResetInterval = BitConverter.ToUInt16(configurationPage, DHL + 506);
	                if(gateway.ResetInterval < 1 || gateway.ResetInterval > 8760)
	                	gateway.ResetInterval = 168; //Default
	            }
	            
        	}
        	catch(Exception ex){  Extensions.debug("SaveLTEGatewayConfiguration", 30); Extensions.debug(ex.toString(), 30); OnLogException( ex ); }
        	
        }
        
        /**
         * Reader for types 33 and 35. ReportInterval and NetworkListInterval use integer division,
         * so 150 seconds stores 2. Exceptions are swallowed without logging.
         */
        private void SaveEGW4GatewayConfiguration(Gateway gateway, byte[] configurationPage, int DHL)
        {
        	try
        	{
	            gateway.ChannelMask = BitConverter.ToUInt16(configurationPage, DHL + 8);
	            gateway.NetworkIDFilter = BitConverter.ToUInt16(configurationPage, DHL + 10);
	            gateway.GatewayIP = ExtractIP(configurationPage, DHL + 12);
	            gateway.GatewaySubnet = ExtractIP(configurationPage, DHL + 16);
	            gateway.GatewayDNS = ExtractIP(configurationPage, DHL + 20);
	            gateway.DefaultRouterIP = ExtractIP(configurationPage, DHL + 24);
	            int InterfaceFlags = configurationPage[DHL + 28];
	            gateway.DisableNetworkOnServerError = BitConverter.ToBoolean(configurationPage[DHL + 29]);
	
	            int tempPollInterval = BitConverter.ToUInt16(configurationPage, DHL + 30);
	            if (tempPollInterval == 65535)
	                tempPollInterval = 0;
	            
	            gateway.PollInterval = tempPollInterval / 60.0;
	            gateway.ReportInterval = BitConverter.toUInt32(configurationPage, DHL + 32) / 60; //yes this should be minutes in short form
	            gateway.NetworkListInterval = BitConverter.toUInt32(configurationPage, DHL + 36) / 60; //yes this should be minutes in short form
	            gateway.Port = (int)BitConverter.ToUInt16(configurationPage, DHL + 40);
	            gateway.ObserveAware = configurationPage[DHL + 42] != 0;
	            gateway.ServerHostAddress = ExtractNullTermString(configurationPage, DHL + 44, 32);
	            gateway.SingleQueueExpiration = (int)BitConverter.ToUInt16(configurationPage, DHL + 132);
	            gateway.ResetInterval = BitConverter.ToUInt16(configurationPage, DHL + 506);
	            if(gateway.ResetInterval < 1 || gateway.ResetInterval > 8760)
	            	gateway.ResetInterval = 168;
	        }
        	catch(Exception e){}
        }

        /**
         * Stores the startup firmware version from payload bytes 0-3 (bytes a, b, c, d give
         * 'a.b.c.d') and, depending on the type, an ExternalIdentifier and a power source.
         * Failures are logged and rethrown, which stops ProcessPacket before a startup reply is
         * built.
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
                    // Ethernet types store the MAC as six hex bytes with dashes turned into
                    // spaces. A failure to read the MAC is only noted in debug output.
                    case 4:                         // EGW V1 Gateway               
                    case 5:                         // EGW V2 Gateway
                    case 6:                         // EGW V3 Gateway
                    case 7:                         // EGW V3.1 + Gateway
                        try
                        {
                            byte[] EGWMacBytes = new byte[6];
                            System.arraycopy(packet.getPayload(), 4, EGWMacBytes, 0, 6);
                            String EGWMacAddress = BitConverter.bytesToHex(EGWMacBytes).replace('-',' ');
                            sensorGateway.ExternalIdentifier = EGWMacAddress;
                        }
                        catch (Exception e) { Extensions.debug("RecordGatewayStartup Failed.", 30); }
                        break;
                    case 17:
                    case 18:
                    case 22:
                    case 23:
                        // Startup packets carry the gateway type in the message count field. A
                        // mismatch with the registered type is reported and the identifier is left
                        // unchanged.
                        int gtype = packet.getMessageCount();//GatewayTypeID
                        if (sensorGateway.GatewayType.Value() != gtype){
                          OnLogException(new Exception("Incorrect Gateway Type on Gateway: " + packet.getGatewayID() + " Correct GatewayType is:" + eGatewayType.LookUp(gtype)));
                          break;
                        }
                        // The identifier is the MEID in decimal, a '|', and up to ten characters
                        // from payload bytes 12-21. Payload byte 22, when present, sets
                        // PowerSourceID to 3 for code 1 or to 12 for codes 2 and 3.
                        long MEID = BitConverter.toUInt64(packet.getPayload(), 4);
                        String Identifiers = "" + MEID + "|";
                        for (int i = 12; i < 12+10 && i < packet.getPayload().length; i++)
                        {
                            Identifiers += (char)packet.getPayload()[i];
                        }
                        sensorGateway.ExternalIdentifier = Identifiers;
                        if(packet.getPayload().length > 22){ 
                            switch(packet.getPayload()[22]){
                                case 1:
                                    if (sensorGateway.PowerSourceID != 3) sensorGateway.PowerSourceID = 3;
                                    break;
                                case 2:
                                case 3:
                                    if (sensorGateway.PowerSourceID != 12) sensorGateway.PowerSourceID = 12;
                                    break;
                            }
                        }
                        break;
                    case 24:                        //CGW3G
                    case 25:                        //CGW3GG
                    case 26:                        //CGW3GS
                    case 27:                        //CGW3GSM
                        // Here byte 4 serves both as the power code and as the first MEID byte,
                        // and every byte from 12 to the end is appended after the '|'.
                        switch (packet.Payload[4])
                        {
                            case 1:
                            	if (sensorGateway.PowerSourceID != 3) sensorGateway.PowerSourceID = 3;
                                break;
                            case 2:
                            case 3:
                            	if (sensorGateway.PowerSourceID != 12) sensorGateway.PowerSourceID = 12;
                                break;
                        }
                        long MEID2 = BitConverter.toUInt64(packet.getPayload(), 4);
                        String Identifiers2 = "" + MEID2 + "|";
                        for (int i = 12; i < packet.getPayload().length; i++)
                        {
                            Identifiers2 += ((char)packet.getPayload()[i]);
                        }
                        sensorGateway.ExternalIdentifier = Identifiers2;
                        break;
                    case 28:                        //USB SIMULATORCDMA
                    case 29: //WSAG
                        int subType = 0;
                        subType = packet.getMessageCount();
                        sensorGateway.GatewayType =  Enum.valueOf( eGatewayType.class, subType + "" );
                        break;
                
                    case 30: //ELTE GW
                    case 32:
                    case 33: //FOXCONN GW
                    case 35: // Simulator Gateway
                
                        // The identifier is the MAC at payload bytes 68-73 as hex without
                        // separators. A '|' and the NUL-terminated text from byte 75 are added
                        // when the payload is long enough.
                        if (packet.Payload.length > 73) {
                            byte[] MACB = new byte[6];
                            System.arraycopy(packet.Payload, 68, MACB, 0,  6);
                            sensorGateway.ExternalIdentifier = BitConverter.bytesToHex(MACB).replace("-","");
                        }
                
                        if (packet.Payload.length > 75) sensorGateway.ExternalIdentifier += "|" + ExtractNullTermString(packet.Payload, 75, packet.Payload.length -75);
                        
                        break;
                
                    // Other types take the MAC from payload bytes 4-9 but store it only when the
                    // message count field is 4.
                    default:
                        byte [] MacBytes = new byte[6];
                        System.arraycopy(packet.Payload, 4, MacBytes, 0, 6);
                        
                        String MacAddress = BitConverter.ToString(MacBytes).replace("-","");
                        if (packet.getMessageCount() == 4)
                            sensorGateway.ExternalIdentifier = MacAddress;

                        break;
                }
            }
            catch (Exception e) { OnLogException(e); throw e; }

            Extensions.debug("Exited RecordGatewayStartup", 11);   
        }

        /**
         * Startup reply for packet versions below 4. With a usable pre-shared key, a fresh session
         * key and a 12-byte IV are stored on the gateway and sent as a 32-byte block encrypted
         * under the pre-shared key, followed by a random 16-byte IV in the clear, for header + 2 +
         * 48 bytes. Without one, the reply is just the header and a zero count, and the gateway
         * keeps its previous key.
         */
        byte[] ReturnStartupPacket(Gateway gateway, byte[] header) throws Exception
        {
            Extensions.debug("Entered ReturnStartupPacket", 50);
            byte[] responseBuffer = new byte[header.length + 2 + 48];

        	if ( IsSecurityKeyValid( gateway.PreSharedKey ) )
        	{
        		Extensions.debug("Entering Security check", 50);
                // Generate a per session key & IV
            	gateway.EncryptionKey = GW_Encryption.KeyGenerator();
            	Extensions.debug("\n\n\nPermanent Key generated", 30);
            	
            	// The new key and IV replace whatever the gateway held, so an earlier session key
            	// is not used for this gateway's later packets.
            	gateway.EncryptionIV = GW_Encryption.IVGenerator();
            	Extensions.debug("Permanent IV generated", 30);
        		
            	byte[] IV = GW_Encryption.IVGenerator();
        		GW_Encryption.EncResult Payload = new GW_Encryption.EncResult();
        		
        		// 32-byte plaintext: the key at 0-15, the IV at 16-27, and pre-shared key bytes
        		// 12-15 at 28-31.
        		Payload.result = new byte[ 16 + 12 + 4 ];
        		System.arraycopy( gateway.EncryptionKey.getEncoded(), 0, Payload.result, 0, 16 );
        		System.arraycopy( gateway.EncryptionIV, 0, Payload.result, 16, 12 );
        		System.arraycopy( gateway.PreSharedKey.getEncoded(), 12, Payload.result, 28, 4 );
        		
        		Payload = GW_Encryption.Encrypt128( Payload.result, gateway.PreSharedKey, IV );
        		
                System.arraycopy(Payload.result, 0, responseBuffer, header.length + 2, 32);
                System.arraycopy(IV, 0, responseBuffer, (header.length + 2) + 32, 16);
        	}
        	else
        	{
                Extensions.debug("Key not valid", 50);
                responseBuffer = new byte[header.length + 2];
        	}

            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, header.length, 2);

            Extensions.debug("Exited ReturnStartupPacket");
            return responseBuffer;
        }
        
        /**
         * Startup reply for packet version 4 and above, using an elliptic-curve exchange on
         * secp256r1. The gateway's 64-byte public point is read from payload bytes 4-67, and a new
         * server key pair is made for each startup. The shared secret yields the AES key and IV
         * stored on the gateway. A point at infinity leaves the key unchanged, but the server's
         * public point is still sent. A payload shorter than 68 bytes gets just the header and
         * count.
         */
        byte[] ReturnStartupPacketEDHCe(Gateway gateway, InboundPacket packet, byte[] header)
        {
            byte[] responseBuffer;

            if (packet.Payload.length >= 68)
            {
                EllipticCurvePoint GatewayPublicKeyPoint = new EllipticCurvePoint(packet.Payload, 4);

                BigInteger PrivateKey = null; 
                EllipticCurvePoint PublicKeyPoint = null;

                EllipticCurveCryptoProvider provider = new EllipticCurveCryptoProvider("Secp256R1");

                Object[] keyPair = provider.MakeKeyPair();
                PrivateKey = (BigInteger)keyPair[0];
                PublicKeyPoint = (EllipticCurvePoint)keyPair[1];

                EllipticCurvePoint SharedSecret = null;
                if (!GatewayPublicKeyPoint.IsInfinityPoint())
                {
                    SharedSecret = provider.DeriveSharedSecret(PrivateKey, GatewayPublicKeyPoint);
                    gateway.EncryptionKey = new SecretKeySpec(SharedSecret.extractAESKEY(0), "AES");
                    gateway.EncryptionIV = SharedSecret.extractAESIV(0);
                }

                // Room for the server's 64-byte public point after the header and count.
                responseBuffer = new byte[header.length + 2 + 64];
                System.arraycopy(PublicKeyPoint.toArray(), 0, responseBuffer, (header.length + 2), 64);
            }
            else responseBuffer = new byte[header.length + 2];

            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, header.length, 2);

            return responseBuffer;
        }

        /**
         * Accepts a key only when it exists, encodes to at least 16 bytes, and its first 16 bytes
         * are neither all 0x00 nor all 0xFF. A shorter encoding throws inside the loop and is
         * rejected.
         */
        private boolean IsSecurityKeyValid(SecretKey securityKey)
        {
            if (securityKey == null) return false;

            byte[] byteKey = securityKey.getEncoded();
            
            if (byteKey == null) return false;

            try
            {
                boolean AllZero = true;
                for (int i = 0; i < 16; i++)
                {
                    if (byteKey[i] != (byte)0) { AllZero = false; break; }
                }
                if (AllZero) return false;

                boolean AllMaxVal = true;
                for (int i = 0; i < 16; i++)
                {
                    if (byteKey[i] != (byte)255) { AllMaxVal = false; break; }
                }
                if (AllMaxVal) return false;
            }
            catch (Exception ex) 
            { 
                return false; 
            }

            return true;
        }

        /**
         * Builds the 16-byte reply header: byte 8 version, 9 sequence, 10-13 seconds since the
         * start date, 14 the command, and 15 left at 0 for the More flag. Returns null if building
         * fails.
         */
        byte[] ResponseHeader(InboundPacket packet)
        {
            try
            {
                byte[] header = new byte[16];

                // Version 1 headers hold four zero bytes and then the gateway ID; other versions
                // hold the ID and then the security value.
                if (packet.getVersion() == 1)
                {
                    System.arraycopy(BitConverter.getBytes(0L), 0, header, 0, 4);
                    System.arraycopy(BitConverter.getBytes(packet.getGatewayID()), 0, header, 4, 4);
                }
                else
                {
                    System.arraycopy(BitConverter.getBytes(packet.getGatewayID()), 0, header, 0, 4);
                    System.arraycopy(BitConverter.getBytes(packet.getSecurity()), 0, header, 4, 4);
                }

                header[8] = (byte)packet.getVersion();  
                header[9] = (byte)packet.getSequence();
                long time = SecondsSinceFirstDate();
                byte[] timeBytes = BitConverter.getBytes(time);
                System.arraycopy(timeBytes, 0, header, 10, 4);
                // Byte 14 starts as the request's response code. ReturnZeroAck, UpdateResponse and
                // the reset and configuration builders overwrite it.
                header[14] = BitConverter.ToByte(packet.getResponse());

                return header;
            } 
            catch (Exception ex) { OnLogException( ex, "MineServer.ResponseHeader(InboundPacket packet)" ); }
            return null;
        }
        
        
        /**
         * Whole seconds from the fixed UTC start date set below to now. GetCalendarFromSeconds
         * uses the same start date, so the two convert back and forth to the second.
         */
        public static long SecondsSinceFirstDate()
        {
            Calendar now = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            Calendar startDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            startDate.set(2010, 0, 1, 0, 0, 0);                          //Start Date for Time Stamp
            long nowSeconds = now.getTimeInMillis() - startDate.getTimeInMillis();
            long secs = (nowSeconds / 1000);

            return secs; // Seconds since first date
        }
        
        /**
         * Converts a seconds count back to a date by adding it to the same start date; 3600 gives
         * the start date plus one hour. The count is cast to int before it is added.
         */
        public static Calendar GetCalendarFromSeconds(long seconds)
        {
            Calendar startDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            startDate.set(2010, 0, 1, 0, 0, 0);     //Start Date for Time Stamp
            startDate.add(Calendar.SECOND, (int)seconds);

            return startDate; // Calendar date
        }
                
        /**
         * A new calendar at the current instant in UTC, used for received dates and for the
         * one-hour reset limit.
         */
        public static Calendar CurrentUTC()
        {
            return Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        }
        
        /**
         * Returns a new UTC calendar set to the same instant as the given one.
         */
        public static Calendar UpdateTimeZoneToUTC(Calendar calendar)
        {
            Calendar startDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            startDate.setTime(calendar.getTime());

            return startDate; 
        }
        
        /**
         * Formats the date as weekday, month, day, year and 12-hour time with AM or PM.
         */
        public static String DisplayDateAsUTC(Calendar calendar)
	    {
	        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd yyyy hh:mm:ss a");
	        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
	        sdf.setCalendar(calendar);
	        String result = sdf.format(calendar.getTime()); 
	        
	        return result;
	    }
               
        // Update the current response header to another command.
        private byte[] UpdateResponse(byte[] responseBuffer, int responseCommand)
        {
            // Overwrites command byte 14 in place and returns the same array, so the caller's
            // header changes too.
            try
            {
                responseBuffer[14] = (byte)responseCommand;
            }
            catch (Exception ex) { ex.printStackTrace(); OnLogException(ex, "MineServer.UpdateResponse(byte[] responseBuffer, int responseCommand)"); }
            return responseBuffer;
        }

        // Tells the gateway that the action was processed correctly.
        private byte[] ReturnZeroAck(byte[] header) throws InterruptedException
        {
            // Header plus a zero count, with command byte 14 forced to 0.
            Extensions.debug("Entered ReturnZeroAck");
            byte[] responseBuffer = new byte[header.length + 2];
            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            System.arraycopy(BitConverter.getBytes(0), 0, responseBuffer, header.length, 2);
            responseBuffer[14] = 0x00;
            Extensions.debug("Exited ReturnZeroAck");
            return responseBuffer;             
        }

        // Acknowledges the message with the unchanged header and an empty count.
        private byte[] ReturnEmptyAck(byte[] header)
        {
            // Header plus two zero count bytes; the command byte keeps whatever the header already
            // holds.
            byte[] responseBuffer = new byte[header.length + 2];
            System.arraycopy(header, 0, responseBuffer, 0, header.length);
            return responseBuffer; 
        }

        /**
         * Zeros maxLength bytes from start, then copies value over them, truncated to maxLength.
         * With maxLength 4 and a 6-byte value, only the first 4 bytes are copied.
         */
        private void FillVariableLengthConfig(byte[] configurationPage, int start, int maxLength, byte[] value)
        {
            byte[] temp2 = new byte[maxLength];
            System.arraycopy(temp2, 0, configurationPage, start, maxLength);
            System.arraycopy(value, 0, configurationPage, start, (value.length > maxLength) ? maxLength : value.length);
        }

        /**
         * Joins four bytes as unsigned decimals with dots; & 0xff turns 0xC0 into 192 rather than
         * -64.
         */
        private String ExtractIP(byte[] bytes, int startIndex)
        {
            return (bytes[startIndex] & 0xff) + "." + (bytes[startIndex + 1] & 0xff) + "." + (bytes[startIndex + 2] & 0xff) + "." + (bytes[startIndex + 3] & 0xff); 		
        }
        
        public byte[] ParseIP(String hostAddress)
        {
        	Boolean isIP = false;
			// split takes a regular expression, hence the escaped dot; 'a.b' yields two parts and
			// is treated as a name.
			String[] ipSections = hostAddress.split("\\.");
			if ( ipSections.length == 4 )
			{
				isIP = true;
				for(String section : ipSections)
				{
					try
					{
						int Temp = Integer.parseInt(section);
						Extensions.debug(section, 31);
						if (Temp < 0 || Temp > 255)
							isIP = false;
					}
					catch(Exception e){ isIP = false; break; }
				}
			}
			byte[] HostAddress;
			if ( isIP )
			{
				HostAddress = new byte[5];
				HostAddress[0] = BitConverter.ToByte( Integer.parseInt( ipSections[ 0 ] ) );
				HostAddress[1] = BitConverter.ToByte( Integer.parseInt( ipSections[ 1 ] ) );
				HostAddress[2] = BitConverter.ToByte( Integer.parseInt( ipSections[ 2 ] ) );
				HostAddress[3] = BitConverter.ToByte( Integer.parseInt( ipSections[ 3 ] ) );
				HostAddress[4] = BitConverter.ToByte( 0 );
			}
			else if ( Extensions.stringIsNullOrEmpty( hostAddress ) )
			{
				HostAddress = new byte[5];
				HostAddress[0] = (byte)0xFF;
				HostAddress[1] = (byte)0xFF;
				HostAddress[2] = (byte)0xFF;
				HostAddress[3] = (byte)0xFF;
				HostAddress[4] = BitConverter.ToByte( 0 );
			}
			else
			{
				HostAddress = NullTermString( hostAddress );
			}
			
			return HostAddress;
        }
        
        
        /**
         * Returns the ASCII bytes with one 0 appended. Null is treated as empty and gives a single
         * 0 byte. Characters outside ASCII are replaced by the charset's replacement byte.
         */
        private byte[] NullTermString(String str)
        {
        	if ( str == null )
        		str = "";
    		byte[] temp = str.getBytes( Charset.forName( "ASCII" ) );
    		byte[] retval = new byte[ temp.length + 1];
    		System.arraycopy( temp, 0, retval, 0, temp.length );
    		return retval;
        }
        
        /**
         * Decodes length bytes from startIndex as ASCII and keeps the characters before the first
         * 0; without a 0, the whole range is returned. The range must fit inside the array or the
         * String constructor throws.
         */
        private String ExtractNullTermString(byte[] bytes, int startIndex, int length) throws InterruptedException
        {
            StringBuilder sb = new StringBuilder();
            Charset cs = Charset.forName("ASCII");
            String s = new String(bytes, startIndex, length, cs);

            for (char c : s.toCharArray())
            {
                if (c == 0)
                    break;
                sb.append(c);
                Extensions.debug("Cycling ExtractNullTermString", 8);
            }
            return sb.toString();
        }
        
    	/**
    	 * Each handler gets its own thread. Threads are started in registration order and not
    	 * awaited, so handlers run concurrently and may finish in any order.
    	 */
    	private void HandleGatewayMessageProcessing(GatewayMessage gmsg) throws InterruptedException
    	{
    		Extensions.debug("Reached HandleDataProcessing with " + GatewayProcessingHandlers.size() + " Handlers", 0);
    		for(iGatewayMessageHandler handler : GatewayProcessingHandlers){
    			new GatewayMessageHandlerThread(handler, gmsg).start();
    			Extensions.debug("Cycling HandleDataProcessing.", 0);
    		}
    	}
    	
    	/**
    	 * Same threading as gateway message dispatch, for the non-data notifications ProcessPacket
    	 * raises.
    	 */
    	private void HandleGatewayNonDataMessageProcessing(GatewayMessage gmsg) throws InterruptedException
    	{
    		Extensions.debug("Reached GatewayNonDataMessageHandlers with " + GatewayNonDataMessageHandlers.size() + " Handlers", 0);
    		for(iGatewayNonDataMessageHandler handler : GatewayNonDataMessageHandlers){
    			new GatewayNonDataMessageHandlerThread(handler, gmsg).start();
    			Extensions.debug("HandleGatewayNonDataMessageProcessing.", 0);
    		}
    	}
    	
    	/**
    	 * Every handler thread shares the same message list and gateway objects.
    	 */
    	private void HandleSensorMessageProcessing(java.util.List<SensorMessage> sensorMessageList, Gateway gate)
    	{
    		for(iSensorMessageHandler handler : SensorProcessingHandlers){
    			new SensorMessageHandlerThread( handler, sensorMessageList, gate ).start();
    		}
    	}
    	
    	/**
    	 * Both OnLogException overloads end here.
    	 */
    	private void HandleExceptionProcessing(Exception e)
    	{
    		for(iExceptionHandler handler : ExceptionHandlers){
    			new ExceptionHandlerThread(handler, e).start();
			}
    	}
    
    	private void HandlePersistSensorProcessing(Sensor sensor)
    	{
    		for(iPersistSensorHandler handler : PersistSensorHandlers){
    			new PersistSensorHandlerThread(handler, sensor).start();
			}
    	}
    
    	private void HandlePersistGatewayProcessing(Gateway gateway)
    	{
    		for(iPersistGatewayHandler handler : PersistGatewayHandlers){
    			new PersistGatewayHandlerThread(handler, gateway).start();
			}
    	}
    
        /**
         * The registration lists are CopyOnWriteArrayLists, so the dispatch loops can iterate
         * while handlers are added or removed. Adding the same handler twice makes it run twice
         * per event.
         */
        private java.util.List<iSensorMessageHandler> SensorProcessingHandlers = new CopyOnWriteArrayList<iSensorMessageHandler>();
        /**
         * Returns true after adding; the catch turns any failure into false.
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
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        /**
         * Returns true whether or not the handler was in the list.
         */
        public boolean removeSensorDataProcessingHandler(iSensorMessageHandler handler) throws InterruptedException
        {
        	try
        	{
        		SensorProcessingHandlers.remove(handler);
        		return true;
        	}
        	catch (Exception e) { Extensions.debug(e.toString()); }
        	return false; 
        }
        
    
    	private java.util.List<iGatewayMessageHandler> GatewayProcessingHandlers = new CopyOnWriteArrayList<iGatewayMessageHandler>();
        public boolean addGatewayDataProcessingHandler(iGatewayMessageHandler handler) throws InterruptedException
        {
        	try 
        	{ 
        		Extensions.debug("There were " + GatewayProcessingHandlers.size() + " handlers", 0);
        		GatewayProcessingHandlers.add(handler);
        		Extensions.debug("There are now " + GatewayProcessingHandlers.size() + " handlers", 0);
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        public boolean removeGatewayDataProcessingHandler(iGatewayMessageHandler handler) throws InterruptedException
        {
        	try
        	{
        		GatewayProcessingHandlers.remove(handler);
        		return true;
        	}
        	catch (Exception e) { Extensions.debug(e.toString()); }
        	return false; 
        }
    
        private java.util.List<iGatewayNonDataMessageHandler> GatewayNonDataMessageHandlers = new CopyOnWriteArrayList<iGatewayNonDataMessageHandler>();
        public boolean addGatewayNonDataMessageHandler(iGatewayNonDataMessageHandler handler) throws InterruptedException
        {
        	try 
        	{ 
        		Extensions.debug("There were " + GatewayNonDataMessageHandlers.size() + " handlers", 0);
        		GatewayNonDataMessageHandlers.add(handler);
        		Extensions.debug("There are now " + GatewayNonDataMessageHandlers.size() + " handlers", 0);
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        public boolean removeGatewayNonDataMessageHandler(iGatewayNonDataMessageHandler handler) throws InterruptedException
        {
        	try
        	{
        		GatewayNonDataMessageHandlers.remove(handler);
        		return true;
        	}
        	catch (Exception e) { Extensions.debug(e.toString()); }
        	return false; 
        }
        
        /**
         * When non-null, this replaces the local maps for FindGateway, FindGatewayBySensorID,
         * FindSensor and FindSensorsByGateway.
         */
        private iExternalDeviceStorage _ExternalDeviceStorageHandler = null;
        public boolean assignExternalDeviceStorageHandler(iExternalDeviceStorage handler) throws InterruptedException
        {
        	try 
        	{ 
        		// Only one storage handler is held; assigning a new one replaces the previous one.
        		_ExternalDeviceStorageHandler = handler;
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        /**
         * Setting null returns every lookup to the local maps.
         */
        public boolean removeExternalDeviceStorageHandler() throws InterruptedException
        {
        	try
        	{
        		_ExternalDeviceStorageHandler = null;
        		return true;
        	}
        	catch (Exception e) { Extensions.debug(e.toString()); }
        	return false; 
        }

        private java.util.List<iExceptionHandler> ExceptionHandlers = new CopyOnWriteArrayList<iExceptionHandler>();
        public boolean addExceptionProcessingHandler(iExceptionHandler handler) throws InterruptedException
        {
        	try { 
        		Extensions.debug("There were " + GatewayProcessingHandlers.size() + " handlers", 0);
        		ExceptionHandlers.add( handler );
        		Extensions.debug("There are now " + GatewayProcessingHandlers.size() + " handlers", 0);
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        public boolean removeExceptionProcessingHandler(iExceptionHandler handler) throws InterruptedException
        {
        	try
        	{
        		ExceptionHandlers.remove( handler );
        		return true;
        	}
        	catch (Exception e) { Extensions.debug(e.toString()); }
        	return false; 
        }
        
        private java.util.List<iPersistGatewayHandler> PersistGatewayHandlers = new CopyOnWriteArrayList<iPersistGatewayHandler>();
        public boolean addPersistGatewayHandler(iPersistGatewayHandler handler) throws InterruptedException
        {
        	try { 
        		Extensions.debug("There were " + GatewayProcessingHandlers.size() + " handlers", 0);
        		PersistGatewayHandlers.add( handler );
        		Extensions.debug("There are now " + GatewayProcessingHandlers.size() + " handlers", 0);
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        public boolean removePersistGatewayHandler( iPersistGatewayHandler handler ) throws InterruptedException
        {
        	try
        	{
        		PersistGatewayHandlers.remove( handler );
        		return true;
        	}
        	catch (Exception e) { Extensions.debug(e.toString()); }
        	return false; 
        }
        
        private java.util.List<iPersistSensorHandler> PersistSensorHandlers = new CopyOnWriteArrayList<iPersistSensorHandler>();
        public boolean addPersistSensorHandler(iPersistSensorHandler handler) throws InterruptedException
        {
        	try { 
        		Extensions.debug("There were " + SensorProcessingHandlers.size() + " handlers", 0);
        		PersistSensorHandlers.add( handler );
        		Extensions.debug("There are now " + SensorProcessingHandlers.size() + " handlers", 0);
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        public boolean removePersistSensorHandler(iPersistSensorHandler handler) throws InterruptedException
        {
        	try 
        	{
        		PersistSensorHandlers.remove( handler );
        		return true;
        	}
        	catch (Exception e) {Extensions.debug(e.toString());}
        	return false; 
        }
        
        private java.util.List<iUnknownGatewayHandler> UnknownGatewayHandlers = new CopyOnWriteArrayList<iUnknownGatewayHandler>();
        public boolean addUnknownGatewayHandler(iUnknownGatewayHandler handler) throws InterruptedException
        {
        	try { 
        		Extensions.debug("There were " + GatewayProcessingHandlers.size() + " handlers", 0);
        		UnknownGatewayHandlers.add( handler );
        		Extensions.debug("There are now " + GatewayProcessingHandlers.size() + " handlers", 0);
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        public boolean removeUnknownGatewayHandler(iUnknownGatewayHandler handler) throws InterruptedException
        {
        	try  
        	{
        		UnknownGatewayHandlers.remove( handler );
        		return true;
        	}
        	catch (Exception e) {Extensions.debug(e.toString());}
        	return false; 
        }
        
        private java.util.List<iUnknownSensorHandler> UnknownSensorHandlers = new CopyOnWriteArrayList<iUnknownSensorHandler>();
        public boolean addUnknownSensorHandler(iUnknownSensorHandler handler) throws InterruptedException
        {
        	try { 
        		Extensions.debug("There were " + SensorProcessingHandlers.size() + " handlers", 0);
        		UnknownSensorHandlers.add( handler );
        		Extensions.debug("There are now " + SensorProcessingHandlers.size() + " handlers", 0);
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        public boolean removeUnknownSensorHandler(iUnknownSensorHandler handler) throws InterruptedException
        {
        	try  
        	{
        		UnknownSensorHandlers.remove( handler );
        		return true;
        	}
        	catch (Exception e) {Extensions.debug(e.toString());}
        	return false; 
        }
        
        private java.util.List<iJoinedSensorHandler> JoinedSensorHandlers = new CopyOnWriteArrayList<iJoinedSensorHandler>();
        public boolean addJoinedSensorHandler(iJoinedSensorHandler handler) throws InterruptedException
        {
        	try { 
        		Extensions.debug("There were " + JoinedSensorHandlers.size() + " handlers", 0);
        		JoinedSensorHandlers.add( handler );
        		Extensions.debug("There are now " + JoinedSensorHandlers.size() + " handlers", 0);
        		return true; 
        	}
        	catch (Exception e) { Extensions.debug( e.toString(), 0 ); }
        	return false; 
        }
        public boolean removeJoinedSensorHandler(iJoinedSensorHandler handler) throws InterruptedException
        {
        	try  
        	{
        		JoinedSensorHandlers.remove( handler );
        		return true;
        	}
        	catch (Exception e) {Extensions.debug(e.toString());}
        	return false; 
        }
        
		private java.util.List<iActionControlCommandHandler> ActionCommandResponseHandlers = new CopyOnWriteArrayList<iActionControlCommandHandler>();
		public boolean addActionCommandHandler(iActionControlCommandHandler handler) throws InterruptedException
		{
			try {
				Extensions.debug("There were " + ActionCommandResponseHandlers.size() + " ActionCommand handlers", 0);
				ActionCommandResponseHandlers.add(handler);
				Extensions.debug("There are now " + ActionCommandResponseHandlers.size() + " ActionCommand handlers", 0);
				return true;
			} catch (Exception e) {
				Extensions.debug(e.toString(), 0);
			}
			return false;
		}

		public boolean removeActionCommandHandler(iActionControlCommandHandler handler) throws InterruptedException
		{
			try {
				ActionCommandResponseHandlers.remove(handler);
				return true;
			} catch (Exception e) {
				Extensions.debug(e.toString());
			}
			return false;
		}


		// Event Handling for GatewayResponseHandlers
		public List<MineServiceGatewayResponseAccess> GatewayResponseHandlers = new CopyOnWriteArrayList<MineServiceGatewayResponseAccess>();
        
        /**
         * Adds a callback to the public GatewayResponseHandlers list. The constructor puts the
         * built-in GatewayResponseHandler there first, and the On* methods below call each entry
         * in order on the calling thread.
         */
        public void addGatewayResponseHandler( MineServiceGatewayResponseAccess handler )
        {
        	GatewayResponseHandlers.add( handler );
        }
        
        public boolean removeGatewayResponseHandler( MineServiceGatewayResponseAccess handler )
        {
        	return GatewayResponseHandlers.remove( handler );
        }

        /**
         * Unlike the handler threads above, these callbacks run synchronously; an exception from
         * one is swallowed and the rest still run.
         */
        public void OnNetworkStatus( NetworkStatusEventArgs args )
        {
        	for( MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try 
        		{ h.ProcessNetworkStatusMessage( args ); } 
        		catch ( Exception e ) 
        		{  }
        	}
        }
        
        /**
         * Sensor status goes only to the callbacks, and their exceptions are ignored.
         */
        public void OnSensorStatus(SensorStatusEventArgs args)
        {
        	for( MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try 
        		{ h.ProcessSensorStatusIndicator( args ); } 
        		catch ( Exception e ) 
        		{  }
        	}
        }
        
        /**
         * The server's own handling runs before the callbacks, so they see the sensor already
         * updated. Failures in either step are logged.
         */
        public void OnReadDataAck( ReadConfigEventArgs args )
        {
        	try 
        	{ HandleReadDataAck( null, args ); } 
        	catch ( Exception e ) 
        	{ OnLogException(e); }
        	for( MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try 
        		{ h.ProcessReadDatasectorResponse( args ); } 
        		catch ( Exception e ) { OnLogException(e); }
        	}
        }
        
        /**
         * HandleWriteDataAck clears the dirty flag before the callbacks run, so a callback that
         * persists the sensor sees it clean.
         */
        public void OnWriteDataAck( WriteConfigEventArgs args )
        {
        	try 
        	{ HandleWriteDataAck( null, args ); } 
        	catch ( Exception e ) 
        	{  OnLogException(e); }
        	for( MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try 
        		{ h.ProcessWriteDatasectorResponse( args ); } 
        		catch ( Exception e ) { OnLogException(e); }
        	}
        }
        
        /**
         * HandleActionControlAck runs first, then each callback receives the same arguments.
         */
        public void OnACTLAck(ActionCtrlEventArgs args)
        {
        	try 
        	{ HandleActionControlAck( null, args ); } 
        	catch ( Exception e )
        	{ OnLogException(e); }
        	for( MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try 
        		{ h.ProcessAPPCMDResponse( args ); } 
        		catch ( Exception e ) { OnLogException(e); }
        	}
        }
        
        /**
         * Only the callbacks see bootloader responses, and their exceptions are ignored.
         */
        public void OnBootloaderAck(BootloaderEventArgs args)
        {
        	for( MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try 
        		{ h.ProcessBootloaderResponse( args ); } 
        		catch (Exception e) {  }
        	}
        }
        
        /**
         * HandleParentMessage updates firmware versions before the callbacks run.
         */
        public void OnParentMsg(ParentMessageEventArgs args)
        {
        	try
        	{ HandleParentMessage( null, args ); }
        	catch( Exception e )
        	{ OnLogException(e); }
        	for(MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try
        		{ h.ProcessParentMsg( args ); }
        		catch( Exception e )
        		{ OnLogException(e); }
        	}
        }
        
        /**
         * Data messages go only to the callbacks, and their failures are ignored.
         */
        public void OnProcessData(DataMessageEventArgs args)
        {
        	for( MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try 
        		{ h.ProcessDataMessage( args ); } 
        		catch (Exception e) 
        		{  }
        	}
        }
        
        public void OnFindGateway(FindGatewayEventArgs args)
        {
        	try 
        	{ HandleFindGateway( null, args ); } 
        	catch ( Exception e ) 
        	{ OnLogException(e); }
        	for( MineServiceGatewayResponseAccess h : GatewayResponseHandlers )
        	{
        		try 
        		{ h.ProccessFindGateway( args ); } 
        		catch ( Exception e ) { OnLogException(e); }
        	}
        }
        
        
        /**
         * Encrypts everything after byte 10 together with random padding whose last two bytes hold
         * the original length. The padding is 16 - ((length - 10) % 16) bytes, plus 16 more when
         * that is below 2. Example: an 18-byte reply has 8 bytes to encrypt, gets 8 padding bytes
         * and becomes one 16-byte block with 18 in the trailer. A 25-byte reply has 15 bytes, so
         * padding 1 grows to 17 and the block to 32.
         */
        byte[] EncryptPacket(Gateway sensorGateway, byte[] responseBuffer) throws Exception
        {
    		try
    		{  
	    		byte[] padding = new byte[ 16 - ( ( responseBuffer.length - 10 ) % 16 ) ];   
	    		if (padding.length<2) padding = new byte[padding.length+16];
	    		SecureRandom rnd = new SecureRandom();
	    		rnd.nextBytes( padding );
	    		// The original length goes into the last two padding bytes, where DecryptPacket
	    		// reads it.
	    		System.arraycopy( BitConverter.getBytes( (short) responseBuffer.length ), 0, padding, padding.length - 2, 2 );
	
	    		byte[] encryptBuffer = new byte[ responseBuffer.length + padding.length - 10 ];
	    		System.arraycopy( responseBuffer, 10, encryptBuffer, 0, responseBuffer.length - 10 );
	    		System.arraycopy( padding, 0, encryptBuffer, responseBuffer.length - 10, padding.length );
	
	    		// The gateway's own IV array is reused, and its bytes 12-15 are overwritten with 4
	    		// random bytes. The same 4 bytes go into reply bytes 4-7 so the gateway can
	    		// rebuild the IV, as DecryptPacket does in the other direction.
	    		byte[] InitilazationVector = sensorGateway.EncryptionIV;
	            byte[] IV = new byte[4];
	    		rnd.nextBytes( IV );
	    		System.arraycopy( IV, 0, InitilazationVector, 12, 4 );
	    		System.arraycopy( IV, 0, responseBuffer, 4, 4 );
	
	    		GW_Encryption.EncResult Encrypted = GW_Encryption.Encrypt128( encryptBuffer, sensorGateway.EncryptionKey, InitilazationVector );
	
	    		// The first 10 bytes stay plain, followed by the ciphertext.
	    		byte[] newBuffer = new byte[ Encrypted.result.length + 10 ];
	    		System.arraycopy( responseBuffer, 0, newBuffer, 0, 10 );
	    		System.arraycopy( Encrypted.result, 0, newBuffer, 10, Encrypted.result.length );
	  
	    		return newBuffer;
    		}
    		catch(Exception ex){ OnLogException( ex, "TCPServer.EncryptPacket(Gateway sensorGateway, byte[] responseBuffer)"); throw ex;	}
        }
    	
        /**
         * Reverses EncryptPacket for inbound packets. IV bytes 12-15 come from packet bytes 4-7,
         * bytes from offset 10 are decrypted with the session key, and the last two plaintext
         * bytes give the original packet length. Example: a trailer of 40 yields the 10 plain
         * header bytes plus the first 30 plaintext bytes. The gateway's IV array is changed in
         * place.
         */
        byte[] DecryptPacket(Gateway sensorGateway, byte[] originalPacket) throws Exception
    	{
    		Extensions.debug("Entering DecryptPacket", 30);
			Extensions.debug(Extensions.bytesToHex(originalPacket), 30);
    		byte[] InitialazationVector = sensorGateway.EncryptionIV;
    		System.arraycopy( originalPacket, 4, InitialazationVector, 12, 4 );
    		byte[] encryptedBuffer = new byte[ originalPacket.length - 10 ];
    		System.arraycopy( originalPacket, 10, encryptedBuffer, 0, encryptedBuffer.length );
    		
    		byte[] plainText = GW_Encryption.Decrypt128( encryptedBuffer, sensorGateway.EncryptionKey, InitialazationVector );
    		
    		// If the trailer gives a length that does not fit, the copy below throws, and
    		// ProcessBytes treats that as a key mismatch.
    		int len = BitConverter.toInt16(plainText, plainText.length - 2);
    		
    		byte[] newPacket = new byte[ len ];
    		
    		System.arraycopy( originalPacket, 0, newPacket, 0, 10 );
    		System.arraycopy( plainText, 0, newPacket, 10, len - 10);
    		
    		return newPacket;
    	}
	
    
}
