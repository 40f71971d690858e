package ss900.mine;

import com.belronia.mine.BaseApplication.ExtensionMethods.Parameter;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.BootloaderEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.DataMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.NetworkStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ParentMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ReadConfigEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.SensorStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.WriteConfigEventArgs;
import com.belronia.mine.BelroniaMineAPI.FindGatewayEventArgs;
import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.GatewayMessage;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.SensorMessage;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eMineListenerProtocol;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.BelroniaMineAPI.iExceptionHandler;
import com.belronia.mine.BelroniaMineAPI.iExternalDeviceStorage;
import com.belronia.mine.BelroniaMineAPI.iGatewayMessageHandler;
import com.belronia.mine.BelroniaMineAPI.iPersistGatewayHandler;
import com.belronia.mine.BelroniaMineAPI.iPersistSensorHandler;
import com.belronia.mine.BelroniaMineAPI.iSensorMessageHandler;
import com.belronia.mine.BelroniaMineAPI.iUnknownGatewayHandler;
import com.belronia.mine.BelroniaMineAPI.iUnknownSensorHandler;
import com.belronia.mine.WebPackages.TcpListener;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import ss900.DSLinkController;
import ss900.Util;
import ss900.config.DeviceConfig;

/**
 * Links a MineServer listener to the DSLink controller. It starts the listener, registers gateways
 * and sensors from the DSLink config, and passes library callbacks back to the controller.
 */
public final class GatewayAPIServer {
    private final static Logger LOG = Logger.getLogger(GatewayAPIServer.class.getName());
    private String listenIP = null;
    private Integer listenPort = null;
    protected MineServer mineServer = null;

    /**
     * Maps each gateway ID to the remote address of the connection it last used. Iteration follows
     * first insertion order.
     */
    protected LinkedHashMap<Integer, String> gatewayMessageLookup = null;

    private DSLinkController dslinkController;

    public GatewayAPIServer() {
    }

    public GatewayAPIServer( DSLinkController dslinkController, String listen_ip, Integer listen_port ) {
        // Only this constructor creates the lookup map and sets the controller and listen address.
        // The no-argument one leaves them null.
        gatewayMessageLookup = new LinkedHashMap<Integer, String>();
        listenIP = listen_ip;
        listenPort = listen_port;
        this.dslinkController = dslinkController;
        LOG.setLevel(Util.getGlobalLogLevel());
        LOG.log(Level.INFO,String.format("\n*** GatewayAPIServer listening on socket %s:%d ***\n",listenIP,listenPort));
    }

    public MineServer getMineServer() { return mineServer; }

    /**
     * startServer will sets up the MineServer environment and prepare it to start accepting connections.
     * <p>
     * @throws IOException: Thrown when the ServerSocket Fails
     */
    public void startServer() throws IOException, Exception {
        // listenIP must resolve to an IPv4 address; otherwise the cast throws ClassCastException.
        // Every call builds a new MineServer and attaches fresh handlers, so getMineServer returns
        // a different object after a restart.
        Inet4Address ip = (Inet4Address) Inet4Address.getByName(listenIP);
        mineServer = new MineServer( eMineListenerProtocol.TCP,ip,listenPort );
        mineServer.StartServer();
        LOG.log(Level.INFO,"mineServer started\n");

        // Engineering mode only switches the library's debug output.
        if (DSLinkController.checkEngineeringMode()){
            mineServer.ShowDebugMessages(true);
            LOG.log(Level.INFO,"mineServer showing debug messages");
        }else{
            mineServer.ShowDebugMessages(false);
        }

        setupHandlers();
        LOG.log(Level.INFO,"mineServer handlers started");
    }

    /**
     * stopServer: will stop the server. The server can be restarted with a call to restartServer()
     */
    public void stopServer() {
        // Errors are logged and ignored, including a null server before the first start, so
        // restartServer always goes on to start.
        try {
            mineServer.StopServer();
        }catch ( InterruptedException | NullPointerException | IOException ex ) {
            LOG.log( Level.WARNING, "ignoring {0}",ex.toString() );
        }
        LOG.log(Level.INFO,"mineServer stopping.");
    }

    /**
     * restartServer: will stop the server and start the server.
     */
    public void restartServer() throws Exception
    {
        stopServer();
        startServer();
        LOG.log(Level.INFO,"mineServer restarted.");
    }

    /**
     * registerGateway: Attempts to register/enable the gateway on the MineServer.  The gateway will not perform
     * any operation until the gateway device connects to the server.
     * <p>
     * @param GatewayID: (Integer) Gateway ID as displayed or programmed in the gateway
     * @param type:      (eGatewayType) GW/NG type.
     * @throws Exception
     */
    public void registerGateway(int GatewayID, eGatewayType type, DeviceConfig.EGW_DEV config_dev) throws Exception {
        String msg = String.format("Registering GatewayID: %d, Type: %s,",GatewayID,type.name());
        logStatus(msg);

        // addNewGateway may return a device other than the one held by the data node. That is only
        // noted in the log: egw_dev feeds the server and egw_node holds the health values.
        DeviceConfig.EGW_DEV egw_dev = dslinkController.addNewGateway( GatewayID, type, config_dev );
        DSLinkController.DataNode egw_node = dslinkController.getDataNode(GatewayID);
        if ( egw_dev != egw_node.getDev()) {
            LOG.log(Level.INFO,"Internal note: EGW_DEV != EGW_NODE.dev.");
        }

        // One timestamp is shared by the registered and synced health values.
        String ts = new Date().toInstant().toString();     // timeStamp.
        egw_node.getEgw_health().setRegistered(true, ts);

        Gateway gate = dslinkController.genGateway( GatewayID, egw_dev);
        gate.setIsDirty(false);
        mineServer.RegisterGateway( gate );

        // allowReform is true, so wireless nodes already in the config trigger a reform of this
        // gateway before they are registered again.
        updateSensorRegistration( gate, egw_dev, true );

        logStatus(Util.Gate2String(gate));

        logStatus(String.format("registered egw %d",GatewayID));
        // The synced value reads the server's dirty flag after sensor registration, so it reflects
        // any change made there. FindGateway must find the gateway just registered, or this line
        // throws.
        egw_node.getEgw_health().setSyncedValue(mineServer.FindGateway(GatewayID).getIsDirty(), ts);
    }

	/**
	 * UnRegisterGateway: Removes the specified gateway from the MineServer.
	 * <p>
	 * @param serialNumber:  (Integer) Gateway ID as viewed or programmed in the gateway.
	 * @param eGatewayType:  (eGatewayType) GW/NG type.
	 * @throws InterruptedException
	 */
	public void unRegisterGateway(Integer serialNumber, eGatewayType eGatewayType) throws InterruptedException
	{
		// Only the server entry is removed. The DSLink config is not touched here.
		mineServer.RemoveGateway(serialNumber);
	}

	/**
	 * reformNetwork: Unregisters all sensors from the specified gateway then sends a reform networking command to the gateway.  When the 
	 * gateway has completed the reform it will respond with a completion message.
	 * <p>
	 * @param GatewayID: (Integer) Gateway ID as displayed or programmed in the gateway
	 * @throws Exception
	 */
    public void reformNetwork(int GatewayID) throws Exception {
        String msg = String.format("ReformNetwork GatewayID: %d,",GatewayID);
        logStatus(msg);

        DSLinkController.DataNode egw_node = dslinkController.getDataNode(GatewayID);
        String ts = new Date().toInstant().toString();     // timeStamp.

        // The in-progress flag makes repeated calls no-ops until a ReformNetwork_Complete or
        // Network_Was_Reset gateway message clears it. It is unboxed here, so it must be non-null.
        Boolean reformInProgress = egw_node.getEgw_health().getReformInProgress();
        if ( reformInProgress ) {
            logStatus(String.format("GatewayID:%d reforming is in progress...",GatewayID));
            return;
        }

        // The gateway must already be on the server. Its sensors are unregistered before
        // ReformNetwork, so the server's list is empty when the command goes out.
        Gateway gate = mineServer.FindGateway(GatewayID);
        for ( Sensor sens : gate.getRegisteredSensors() ){
            gate.UnRegisterSensor(sens);
        }

        gate.ReformNetwork();
        logStatus(Util.Gate2String(gate));

        //We need to clear the WIRELESS_NODES element from the EGW_DEV since we are about to remove all sensors.
        DeviceConfig.EGW_DEV gw_dev = dslinkController.getEGW_Device(GatewayID);
        DeviceConfig.EGW_DEV.COMMS gw_c = (DeviceConfig.EGW_DEV.COMMS) gw_dev.getGroups().get("COMMS");
        gw_c.setWIRELESS_NODES("");
        logStatus(String.format("GatewayID:%d Reforming...",GatewayID));
        // The flag is set last, after the command and the config change, stamped with the time
        // taken on entry.
        egw_node.getEgw_health().setReformInProgress(true, ts);

    }

    /**
     * updateSensorRegistration: iterate through the list of registered devices this gateway and create or refresh the
     * registration of those sensors (do not destroy this device config)
     * @param gate gateway object
     * @param dev the device configuration
     */
    public void updateSensorRegistration(Gateway gate, DeviceConfig.EGW_DEV dev, boolean allowReform ) {
        ArrayList<Integer> gateways = new ArrayList<Integer>();
        gateways.add(gate.getGatewayID());
        DeviceConfig.EGW_DEV.COMMS c = (DeviceConfig.EGW_DEV.COMMS) dev.getGroups().get("COMMS");
        HashMap<Integer, eSensorApplication> sensors = c.getWIRELESS_NODES_MAP();
        Set<Integer> mineSensors = gate.getRegisteredSensors().stream().map(s -> (s.SensorID)).collect(Collectors.toSet());
        // regSensors ends up as the IDs that are both known to the DSLink controller and already
        // registered on this gateway in the server.
        Set<Integer> regSensors = new HashSet<>( dslinkController.getSensorSerials() );
        regSensors.retainAll(mineSensors);
        Set<Integer> unregSensors = sensors.keySet();
        // Nothing happens when the config lists no wireless nodes. With allowReform the gateway is
        // reformed and every listed node is passed to registerSensor. Without it, only listed
        // nodes missing from regSensors are registered. Example: the config lists 5, 6 and 7, and
        // 6 is known to the controller and already on the gateway, so only 5 and 7 are registered.
        if ( unregSensors.size() > 0) {
            if (allowReform) {
                try {
                    // reformNetwork returns early when a reform is already flagged, yet the
                    // registration loop below still runs.
                    reformNetwork(gate.getGatewayID());
                }catch ( Exception ex ) {
                    LOG.log( Level.WARNING, ex.toString() );
                }
            }else{
                //remove the sensors we previously know about or permit.
                unregSensors.removeAll(regSensors);
            }

            for ( Integer sensorId : unregSensors ) {
                try {
                    // A failure for one sensor is logged and the loop goes on with the rest.
                    String msg = registerSensor(sensorId, sensors.get(sensorId), gateways);
                    if (!msg.equals("OK")) {
                        LOG.log(Level.WARNING, msg);
                    }
                }catch ( Exception ex ) {
                    LOG.log( Level.WARNING, ex.toString() );
                }
            }
        }
    }

    public void SetReformNetworkInProgressFlag(int GatewayID, Boolean isInProgress) throws Exception {
        String msg = String.format("SetReformNetworkInProgressFlag GatewayID: %d isInProgress:%s,",GatewayID,isInProgress.toString());
        logStatus(msg);

        // getDataNode must return the node. The flag change is stamped with the current time.
        DSLinkController.DataNode egw_node = dslinkController.getDataNode( GatewayID );
        String ts = new Date().toInstant().toString();     // timeStamp.
        egw_node.getEgw_health().setReformInProgress(isInProgress, ts);

    }

    /**
     * pushUpdateToGateway: pushes the latest configuration data in the Gateway object in the MineServer to the gateway.
     * <p>
     * @param GatewayID: (Integer) Gateway ID as displayed or programmed in the gateway
     * @throws Exception
     */
    public void pushUpdateToGateway(int GatewayID ) throws Exception {
        // Only sets the dirty flag. An unknown ID is silently ignored.
        Gateway gate = mineServer.FindGateway(GatewayID);
        if ( gate != null ) {
            gate.setIsDirty(true);
        }
    }


    /**
     * getRegisteredGateways: Returns a list of Gateways registered with the passed SensorID.  The list will be empty if no
     * Gateways are found in the system.
     * <p>
     * @param SensorID: (Integer) Sensor ID of the Sensor to find the parent Gateways for
     */
    public ArrayList<Integer> getRegisteredGateways(int SensorID)
    {
        // Built from each gateway's DSLink config, not from server registrations. Callers treat an
        // empty list as an unregistered sensor.
        ArrayList<Integer> regGws = new ArrayList<>();

        ArrayList<Integer> gateway_serials = dslinkController.getGatewaySerials();
        for ( Integer gw_serial : gateway_serials ) {
            DeviceConfig.EGW_DEV gw_dev = dslinkController.getEGW_Device(gw_serial);
            DeviceConfig.EGW_DEV.COMMS gw_c = (DeviceConfig.EGW_DEV.COMMS) gw_dev.getGroups().get("COMMS");
            if (gw_c.containsWIRELESS_NODE(SensorID)) {
                regGws.add(gw_serial);
            }
        }

        return regGws;
    }

    /**
     * registerSensor: Attempts to register the sensor to communicate with the server. Depending on if
     * the Gateway has already been registered with the server the Sensor may be disabled.  The sensor will not do anything until it is
     * assigned to a Gateway.
     * <p>
     * @param SensorID: (Integer) Sensor ID of the Sensor to find the parent Gateways for
     * @param sensorApplication: (eSensorApplication) MUST be the actual type of the sensor.
     * @param gatewaySerials: (ArrayList) If null no updates to gateway registration are performed.
     * @throws Exception
     */
    public String registerSensor(int SensorID, eSensorApplication sensorApplication, ArrayList<Integer> gatewaySerials) throws Exception {
        // Callers compare against "OK" and treat any other text as a warning. With several
        // gateways the text returned is the last one set below.
        String result = "OK";

        DeviceConfig.SENSOR_DEV sens_dev;
        sens_dev = null;

        String msg = String.format("Attempting to register SensorID: %d, Type: %s,",SensorID,sensorApplication.name());
        logStatus(msg);

        // A null device ends the call with an incorrect-type message before any server or gateway
        // change.
        sens_dev = dslinkController.addNewSensor(SensorID,sensorApplication);
        if ( sens_dev == null){
            return String.format("SensorID: %d registered with the incorrect sensor type",SensorID);
        }

        // A null list stops after the DSLink config step. An empty list still updates the server
        // sensor but attaches it to no gateway.
        if ( gatewaySerials == null ) {
            return result;
        }

        LinkedHashMap<String,DeviceConfig.GROUP> g = sens_dev.getGroups();
        DeviceConfig.SENSOR_DEV.COMMS c = (DeviceConfig.SENSOR_DEV.COMMS) g.get("COMMS");
        // Uses the server's existing sensor object when there is one. Otherwise a new one is
        // generated from the config.
        Sensor sensor = mineServer.FindSensor(SensorID);
        if ( sensor == null ) {
            sensor = dslinkController.genSensor(SensorID,sens_dev);
        }
        // From here result holds performUpdateOnSensor's text, which is not necessarily "OK".
        result = dslinkController.performUpdateOnSensor(sens_dev, c, SensorID, sensor);
        logStatus(result);

        for (Integer gw_serial : gatewaySerials) {
            Gateway gate = mineServer.FindGateway(gw_serial);
            if (gate != null) {
                DeviceConfig.EGW_DEV gw_dev = dslinkController.getEGW_Device(gw_serial);
                DeviceConfig.EGW_DEV.COMMS gw_c = (DeviceConfig.EGW_DEV.COMMS) gw_dev.getGroups().get("COMMS");
                // A false return is reported as the gateway being full. The gateway config is
                // saved only when the add succeeds.
                if (gw_c.addWIRELESS_NODE(SensorID,sensorApplication)) {
                    dslinkController.updateDeviceConfig(gw_serial, gw_dev);

                    // Skips a second registration. The gateway is forced to reconfigure either
                    // way.
                    if ( isSensorRegisteredWithGateway( SensorID, gate ) ){
                        result = String.format("sensor %d already registered on gateway %d", SensorID, gw_serial);
                        logStatus(result);
                    }else{
                        mineServer.RegisterSensor(gw_serial, sensor);
                        logStatus(String.format("registered sensor %d successfully on gateway %d", SensorID, gw_serial));
                    }
                    gate.ForceConfiguration();
                } else {
                    result = String.format("gateway %d has max number of sensors, cannot register sensor %d", gw_serial,
                            SensorID);
                    logStatus(result);
                }
            } else {
                // Gateways absent from the server are skipped with a message and get no config
                // change.
                result = String.format("gateway %d not registered, cannot register sensor %d", gw_serial, SensorID);
                logStatus(result);
            }
        }
        return result;
    }


    /**
     * isSensorRegisteredWithGateway: checks to see if the sensor is already registered with the passed gateway.
     * This permits us to eliminate what would otherwise be a double-registration.
     * <p>
     * @param SensorID: (Integer) Serial Number of the sensor.
     * @param gate: (Gateway) Gateway object
     * @throws Exception
     */
    public Boolean isSensorRegisteredWithGateway( int SensorID, Gateway gate) throws Exception {
        // Checks the server's gateway object. A null gateway yields false.
        if ( gate != null ) {
            List<Sensor> sensors = gate.getRegisteredSensors();
            for ( Sensor sensor : sensors ) {
                if ( sensor.getSensorID() == SensorID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * registerUnknownSensor: Attempts to register the sensor to communicate with the server. Depending on if
     * the Gateway has already been registered with the server the Sensor may be disabled.  The sensor will not do anything until it is
     * assigned to a Gateway.
     * <p>
     * @param SensorID: (Integer) Sensor ID of the Sensor to find the parent Gateways for
     * @param sensorApplication: (eSensorApplication) Sensor type, normally ProfileID from msg, but calllers knows best
     * @param gateway: (Gateway) Gateway associated with message
     * @throws Exception
     */
    public void registerUnknownSensor(int SensorID, eSensorApplication sensorApplication, Gateway gateway) throws Exception {
        // With auto-register off nothing is changed. A sensor the server already knows only
        // produces one warning per gateway, pointing to Reform as the way to detach it.
        if (!dslinkController.checkAutoRegister()){
            logStatus(String.format("Ignoring Unknown SensorID: %d, Type: %s, GatewayID: %d,",SensorID,sensorApplication.name(),(gateway!=null?gateway.GatewayID:0)));
            if (mineServer.FindSensor(SensorID) != null) {
                List<Gateway> gateways;
                if (gateway != null) {
                    gateways = new ArrayList<Gateway>();
                    gateways.add(gateway);
                } else {
                    gateways = mineServer.FindGatewaysForSensor(SensorID);
                }
                if (gateways != null) {
                    for (Gateway gw : gateways) {
                        LOG.log(Level.WARNING, String.format("SensorID: %d was reporting data to GatewayID: %d. To permanently disassociate the sensor, use the Reform action on the gateway node.", SensorID, gw.GatewayID));
                    }
                }
            }
        }else {
            String msg = String.format("Registering UnknownSensor ID: %d, Type: %s, GatewayID:%d,", SensorID,
                    sensorApplication.name(), (gateway != null ? gateway.GatewayID : 0));
            logStatus(msg);

            // A null gateway gives an empty list, so the sensor config is still created but
            // attached to no gateway.
            ArrayList<Integer> gateways = new ArrayList<Integer>();
            if (gateway != null) {
                //only register if gateway found.
                gateways.add(gateway.getGatewayID());
            }
            msg = registerSensor(SensorID, sensorApplication, gateways);
            logStatus(msg);
            if (!msg.equals("OK")) {
                LOG.log(Level.WARNING, msg);
            } else {
                // Success is logged at WARNING so automatic registrations show at that level.
                LOG.log( Level.WARNING,
                            String.format("registered unknown sensor %d type: %s automatically", SensorID,
                                    sensorApplication.name()));
            }
        }
    }

    public class ResponseHandler implements MineServiceGatewayResponseAccess {
         /**
         * ProcessNetworkStatusMessage: Callback function for, the Server gets a <code>NetworkStatusMessage</code> from a Gateway
         * <p>
         * <p>
         * @param args (NetworkStatusEventArgs) The args
         */
        @Override
        public void ProcessNetworkStatusMessage( NetworkStatusEventArgs args ) throws Exception {
            LOG.log(Level.INFO,String.format("ProcessNetworkStatusMessage() called\nAPSID: %d\nNetDevCount: %d\nSelectedChannel: %d\nNetworkID: %d\nCurrentMode: %d\nStatus: %d\n",
                    args.getAPSID(),
                    args.getNetDevCount(),
                    args.getSelectedChannel(),
                    args.getNetworkID(),
                    args.getCurrentMode(),
                    args.getStatus()));
        }

        /**
         * ProcessSensorStatusIndicator: Reports the status of a sensor; if no gateway has the sensor registered,
         * an attempt is made to register it with the gateway of the current connection.
         * <p>
         */
        @Override
        public void ProcessSensorStatusIndicator(SensorStatusEventArgs args) throws Exception {
            String msg = String.format("ProcessSensorStatusIndicator() called\nmsg: %s",args.getMsg());
            // Status reports are ignored until init completes.
            if ( !checkIfDone(msg)) {
                logStatus(String.format("%s, ignored - init not done", msg));
                return;
            }
            logStatus(msg);

            try {
                int SensorID = (int) args.getID();
                eSensorApplication sa = eSensorApplication.getEnum(args.getSensorType());
                eSensorApplication sa3 = eSensorApplication.ToApplication(args.getSensorType());
                int status = args.getStatus();
                Gateway gateway = GetGatewayLookup();

                // Registration is tried only when no configured gateway lists the sensor. The
                // gateway comes from the current connection's address and may be null. sa3 appears
                // only in the log.
                Boolean notRegistered = getRegisteredGateways(SensorID).size() == 0;
                logStatus(
                        String.format("SensorID:%d %s reported status %d, will '%s' attempt to register sensor sa3:%s with GatewayID:%d",
                                SensorID, sa.name(), status,(notRegistered? "": "not"),(sa3 != null?sa3.name():"<<<null>>>"), gateway != null ? gateway.GatewayID : 0));

                if (notRegistered) {
                    registerUnknownSensor(SensorID, sa, gateway);
                }
            } catch ( Exception e ) {
                LOG.log( Level.SEVERE, String.format( "%s, failed: %s", msg, e.toString() ) );
            }
        }

        @Override
        public void ProcessReadDatasectorResponse( ReadConfigEventArgs args ) throws Exception {
            LOG.log(Level.INFO,String.format("ProcessReadDatasectorResponse() called sensorID(%d), section(%d)\nmsg: %s",
                    args.getSensorID(),
                    args.getConfigSection().Value(),
                    args.getMsg()));
        }

        @Override
        public void ProcessWriteDatasectorResponse( WriteConfigEventArgs args ) throws Exception {
            LOG.log(Level.INFO,String.format("ProcessWriteDatasectorResponse() called sensorID(%d), section(%d)\nmsg: %s",
                    args.getSensorID(),
                    args.getConfigSection(),
                    args.getMsg()));
        }

        @Override
        public void ProcessAPPCMDResponse( ActionCtrlEventArgs args ) throws Exception {
            LOG.log(Level.INFO,String.format("ProcessAPPCMDResponse() called sensorID(%d)\nmsg: %s",
                    args.getSID(),
                    args.getMsg()));
        }

        @Override
        public void ProcessBootloaderResponse( BootloaderEventArgs args ) throws Exception {
            LOG.log(Level.INFO,String.format("ProcessBootloaderResponse() called sensorID(%d) status(%d) sector(%d) command(%d)\nmsg: %s",
                    args.getSID(),
                    args.getStatus(),
                    args.getSector(),
                    args.getCommand(),
                    args.getMsg()));
        }

        /**
         * ProcessParentMsg: Logs the parent message and checks that the parent gateway is known.
         */
        @Override
        public void ProcessParentMsg( ParentMessageEventArgs msg ) throws Exception {
            LOG.log(Level.INFO,String.format("ProcessParentMsg() called for parentID(%d) sensorID(%d)\nmsg: %s",
                    msg.getParentID(),
                    msg.getSensorID(),
                    msg.getMsg()));

            // This only produces a log line. Nothing is registered or changed.
            Sensor sensor = mineServer.FindSensor((int) msg.getSensorID());
            if ( sensor != null ) {
                Gateway gateway = mineServer.FindGateway((int) msg.getParentID());
                if (gateway == null) {
                    LOG.log(Level.INFO, String.format("Couldn't find gateway object for gatewayID(%d).", (int) msg.getParentID()));
                }
            }
        }

        @Override
        public void ProcessDataMessage( DataMessageEventArgs msg ) throws Exception {
            LOG.log(Level.INFO,String.format("ProcessDataMessage() called for GatewayID(%d) SensorID(%d) signalStrength(%d) linkQuality(%d)\nmsg: %s",
                    msg.getGatewayID(),
                    msg.getSensorID(),
                    msg.getSignalStrength(),
                    msg.getLinkQuality(),
                    msg.getMsg()));
        }

        /**
         * ProccessFindGateway: Raised During Find Gateway Process.
         */
        @Override
        public void ProccessFindGateway( FindGatewayEventArgs paramFindGatewayEventArgs ) throws Exception {
            LOG.log(Level.INFO,String.format("ProccessFindGateway(%d, %s) called",
                paramFindGatewayEventArgs.getGatewayID(),
                paramFindGatewayEventArgs.getGatewayType().name()));
        }
    }

    private void logStatus(String msg) {
        // Every status line goes to both the logger and the controller status.
        LOG.log(Level.INFO,msg);
        dslinkController.setStatus(msg);
    }

    private Boolean checkIfDone(String msg) {
        // Returns false until the controller reports init complete. In that case msg is extended
        // only locally, and the extended text is logged and set as status twice: once here and
        // once by logStatus.
        Boolean rc = true;
        if ( ! dslinkController.isInitComplete() ) {
            msg = String.format("%s - cannot do it, init not complete",msg);
            LOG.log( Level.INFO, msg );
            dslinkController.setStatus(msg);
            rc = false;
        }
        logStatus(msg);
        return rc;
    }

    private void setupHandlers() throws InterruptedException, Exception {
        // A failed add is only logged and startup continues with the remaining handlers. The
        // response handler's result is not checked.
        if (mineServer.addGatewayDataProcessingHandler(new GatewayMessageHandler())) {
            LOG.log(Level.INFO,"Added GatewayHandler.");
        }else {
            LOG.log(Level.INFO,"Failed to add GatewayHandler.");
        }
        if ( mineServer.addSensorDataProcessingHandler(new SensorMessageHandler())) {
            LOG.log(Level.INFO,"Added SensorHandler.");
        }else {
            LOG.log(Level.INFO,"Failed to add SensorHandler.");
        }
        if ( mineServer.addExceptionProcessingHandler(new ExceptionHandler())) {
            LOG.log(Level.INFO,"Added ExceptionHandler.");
        }else {
            LOG.log(Level.INFO,"Failed to add ExceptionHandler.");
        }
        if ( mineServer.addPersistSensorHandler(new PersistSensorHandler())) {
            LOG.log(Level.INFO,"Added PersistSensorHandler.");
        }else {
            LOG.log(Level.INFO,"Failed to add PersistSensorHandler.");
        }
        if ( mineServer.addPersistGatewayHandler(new PersistGatewayHandler())) {
            LOG.log(Level.INFO,"Added PersistGatewayHandler.");
        }else {
            LOG.log(Level.INFO,"Failed to add PersistGatewayHandler.");
        }
        if ( mineServer.addUnknownGatewayHandler(new UnknownGatewayHandler())) {
            LOG.log(Level.INFO,"Added UnknownGatewayHandler.");
        }else {
            LOG.log(Level.INFO,"Failed to add UnknownGatewayHandler.");
        }
        if ( mineServer.addUnknownSensorHandler(new UnknownSensorHandler())) {
            LOG.log(Level.INFO,"Added UnknownSensorHandler.");
        }else {
            LOG.log(Level.INFO,"Failed to add UnknownSensorHandler.");
        }
        if ( mineServer.assignExternalDeviceStorageHandler(new ExternalDeviceStorage(mineServer))) {
            LOG.log( Level.INFO, "Added ExternalDeviceStorage." );
        }else {
            LOG.log( Level.INFO, "Failed to add ExternalDeviceStorage." );
        }
        mineServer.addGatewayResponseHandler(new ResponseHandler());
        LOG.log(Level.INFO,"setupHandlers done.");
    }

    /**
     * Callback implementation for gateways API
     */
    public class GatewayMessageHandler implements iGatewayMessageHandler {
        /**
         * Method for processing gateway messages from the mine server
         * @param gatewayMessage This is the actual gateway message
         * @throws Exception
         */
        @Override
        public void ProcessGatewayMessage( GatewayMessage gatewayMessage ) throws Exception {
            // intValue keeps only the low 32 bits of the message's gateway ID.
            Integer  gatewayID            = (new Long(gatewayMessage.GatewayID)).intValue();
            Integer  messageType          = gatewayMessage.getMessageType();
            Gateway  gate                 = mineServer.FindGateway( gatewayID );
            logStatus(Util.Gate2String(gate));

            String msg = String.format("ProcessGatewayMessage: type(%d) %s",messageType,gatewayMessage.toString());
            // The address is recorded before the init check, so it is kept even for messages
            // ignored during startup.
            SetGatewayLookup(gatewayID);
            if ( ! checkIfDone(msg) ) {
                logStatus(msg);
                return;
            }
            List<Parameter> gatewayParameterList = gatewayMessage.getGatewayParameterList();
            for ( Parameter item : gatewayParameterList ){
                LOG.log(Level.INFO,String.format("GatewayID:%d type:%d Params: key:%s value:%s",gatewayID,messageType,item.getKeyName(),item.getKeyValue()));
            }

            dslinkController.updateGatewayStatus( gatewayID, true, true );

            switch( messageType )
            {
            case 2: // Sensor_List_Changed
                // Only the last LastKnownDeviceCount parameter counts. A missing one leaves 0, and
                // a non-numeric one throws NumberFormatException out of this handler. Going over
                // the limit of 100 only raises a status message and unregisters nothing. sz is
                // only logged.
                Integer sz = mineServer.FindGateway( gatewayID ).getRegisteredSensors().size();
                Integer lkdc = 0;
                for ( Parameter item : gatewayParameterList ){
                    if ("LastKnownDeviceCount".equals(item.getKeyName())){
                        lkdc = Integer.parseInt(item.getKeyValue());
                    }
                }
                LOG.log(Level.INFO,String.format("GatewayID:%d Received Sensor_List (%d) getRegisteredSensor()=%d",gatewayID,messageType,sz));
                int limit = 100;
                if (lkdc > limit) {
                    logStatus(String.format("GatewayID:%d has %d sensors registered. This is greater than the maximum of %d sensors. Please use the Reform Action on GatewayID:%d",gatewayID,lkdc,limit,gatewayID));
                }
                break;
            case 3: // Gateway_Configuration_Updated
                LOG.log(Level.INFO,String.format("GatewayID:%d Received Gateway_Configuration_Updated (%d)",gatewayID,messageType));
                // A gateway the server knows but DSLink has no node for is removed from the
                // server, keeping the two in step.
                DSLinkController.DataNode egw_node = dslinkController.getDataNode(gatewayID);
                if ( egw_node == null ) {
                    if ( mineServer.FindGateway(gatewayID) != null ) {
                        LOG.log(Level.INFO,String.format("GatewayID:%d Received but doesn''t exist in DSLink.",gatewayID));
                        mineServer.RemoveGateway(gatewayID);
                    }
                }
                break;
            case 23: // ReformNetwork_Complete
                // This case and Network_Was_Reset both clear the flag set by reformNetwork, which
                // lets a new reform start.
                LOG.log(Level.INFO,String.format("GatewayID:%d Received ReformNetwork_Complete (%d)",gatewayID,messageType));
                SetReformNetworkInProgressFlag(gatewayID,false);
                break;
            case 4: // Network_Was_Reset
                LOG.log(Level.INFO,String.format("GatewayID:%d Received Network_Was_Reset (%d)",gatewayID,messageType));
                SetReformNetworkInProgressFlag(gatewayID,false);
                break;
            default:
                break;
            }
        }
    }

    /**
     * GetStateAsString: Translate the State element of a SensorMessage into a String.
     * <p>
     * @param State: Integer value from SensorMessage.State
     * @param profileID: profile ID of the sensor
     */
    public static String GetStateAsString(int State, int profileID)
    {
        // Each low-nibble bit adds its own flag and each high-nibble bit adds an STS entry.
        // Profile-specific text follows. A zero state yields only "OK(0x00)", with no trailing
        // separator. Example: state 0x12 with profile 2 gives "AwareState(0x02); STS_1(0x10);
        // Uncalibrated(0x10); NA; ".
        int data = 0;
        StringBuilder sb = new StringBuilder();

        // Low-Order bits (first 4 bits of State octet)
        if( State == 0x00 )
            sb.append("OK(0x00)");
        if( (State & 0x01) != 0 )
            sb.append("TestActive(0x01); ");
        if( (State & 0x02) != 0 )
            sb.append("AwareState(0x02); ");
        if( (State & 0x04) != 0 )
            sb.append("SensingDisabled(0x04); ");
        if( (State & 0x08) != 0 )
            sb.append("Reserved(0x08); ");

        // High-Order bits (second 4 bits of State octet)
        int STS_1 = 0x10;
        int STS_2 = 0x20;
        if ( (State & 0x10) != 0 ) // equiv to STS_1
            sb. append("STS_1(0x10); ");
        if ( (State & 0x20) != 0 ) // equiv to STS_2
            sb.append("STS_2(0x20); ");
        if ( (State & 0x40) != 0 )
            sb.append("STS_4(0x40); ");
        if ( (State & 0x80) != 0 )
            sb.append("STS_8(0x80); ");

        // Tests against 0xf0 need that exact high-nibble value. For 0x30 they match neither STS_1
        // nor STS_2, although both single-bit flags above are printed.
        switch( profileID )
        {
        case 2:
            if ( (State & STS_1) == STS_1 )
                sb.append("Uncalibrated(0x10); ");
            if ( (State & 0xf0) == STS_2 )
            {
                if ( data == -9998 )
                    sb.append("Improper Battery Placement; ");
                else if ( data == -9999 )
                    sb.append("No Sensor Detected; ");
            } else {
                if ( (State & 0xf0) == STS_1 )
                    sb.append("NA; ");
            }
            break;

        case 15:
        case 20:
            if((State & 0xf0) == STS_1 && data == -9999)
                sb.append("Hardware Failure; ");
            break;

        case 16:
            if ( (State & 0xf0) == STS_1 )
                sb.append("Hardware Failure; ");
            break;

        case 18:
        case 43:
            if ( (State & 0xf0) == STS_1 )
                sb.append("Hardware Failure; ");
            break;

        case 35:
        case 46:
            if ( (State & STS_1) == STS_1 ) sb.append("Uncalibrated(0x10); ");
            if ( (State & 0xf0) == STS_2 )
            {
                if ( data == -9998 )
                    sb.append("Improper Battery Placement; ");
                else if ( data == -9999 )
                    sb.append("No Sensor Detected; ");
            }
            break;

        default: break;
        }
        return sb.toString();
    }

    /**
     * Callback implementation for sensors API
     */
    public class SensorMessageHandler implements iSensorMessageHandler {
        /**
         * Method for processing sensor messages from the mine server
         * @param sensorMessageList This is the actual sensor message
         * @throws Exception
         */
        @Override
        public void ProcessSensorMessages(List<SensorMessage> sensorMessageList, Gateway gateway) throws Exception {
            // gateway is dereferenced before the init check, so it must be non-null.
            StringBuilder sb = new StringBuilder(
                    String.format("ProcessSensorMessages(GatewayID:%d):size=%d:",gateway.GatewayID,sensorMessageList.size()));
            if ( ! checkIfDone( "ProcessSensorMessages called" ) ){
                return;
            }

            dslinkController.updateGatewayStatus( gateway.GatewayID, true, true );

            // Each message has its own try. A failure is appended to the summary and the remaining
            // messages still run.
            for (SensorMessage msg : sensorMessageList) {
                try {
                    eSensorApplication sa = eSensorApplication.getEnum(msg.ProfileID);
                    eSensorApplication sa3 = eSensorApplication.ToApplication(msg.ProfileID);
                    // Registration is tried only when no configured gateway lists the sensor and
                    // the profile maps to an application. Otherwise the data goes to the sensor
                    // node.
                    if ( getRegisteredGateways(msg.SensorID).isEmpty() && (sa != null) ) {
                        logStatus(String.format("trying to register SensorID:%d, type: %s sa3: %s with GatewayID:%d", msg.SensorID,
                                sa.name(), (sa3 != null) ? sa3.name() : "<<<null>>>", gateway.GatewayID));
                        // "OK" is appended before registration runs. The registration outcome
                        // appears only in the log.
                        sb.append("OK");
                        registerUnknownSensor(msg.SensorID, sa, gateway);
                    } else {
                        // Without an application from the profile, the type is taken from the
                        // configured node. Unconfigured IDs and nodes of another device kind are
                        // skipped.
                        if ( sa == null ) {
                            // fall back to the type of the configured sensor node
                            DSLinkController.DataNode sensNode = dslinkController.getDataNode( msg.SensorID );
                            if ( sensNode == null ) {
                                LOG.log( Level.SEVERE, String.format("SensorID:%d has no type and is not configured?",msg.SensorID));
                                continue;
                            }
                            DeviceConfig.DEVICE sensNodeDev = sensNode.getDev();
                            if ( !(sensNodeDev instanceof DeviceConfig.SENSOR_DEV )) {
                                LOG.log( Level.SEVERE, String.format("SensorID:%d references a data node of the wrong type:%s", msg.SensorID, sensNodeDev.getClass().getSimpleName() ));
                                continue;
                            }
                            DeviceConfig.SENSOR_DEV dev = (DeviceConfig.SENSOR_DEV)sensNodeDev;
                            sa = dev.getType();
                        }
                        String msg2 = String.format( "process data for sensor %d, type: %s, sa3: %s, state: %d (0x%x: %s)", msg.SensorID,
                                (sa != null) ? sa.name() : "<<<null>>>", (sa3 != null) ? sa3.name() : "<<<null>>>",
                                msg.State, msg.State, GetStateAsString( msg.State, msg.ProfileID ) );
                        dslinkController.setStatus(msg2);
                        logStatus(msg2);
                        // A non-"OK" result from popNode falls back to unknown-sensor registration
                        // with the resolved type.
                        String result = dslinkController.popNode(msg.SensorID,msg);
                        if ( !result.equals("OK")) {
                            logStatus(String.format("trying to register %d, type: %s gateway %d", msg.SensorID,
                                    (sa != null) ? sa.name() : "<<<null>>>", gateway.GatewayID));
                            sb.append("OK");
                            registerUnknownSensor(msg.SensorID, sa, gateway);
                        }
                    }
                    sb.append(" msg: ");
                    sb.append(msg.toString()).append("\n");
                }catch ( Exception e ) {
                    sb.append(String.format(
                            "WARNING: %s: processing data from sensor %d, profile: %d, state: %d (0x%x: %s)",
                            e.toString(), msg.SensorID, msg.ProfileID, msg.State, msg.State, GetStateAsString(msg.State,msg.ProfileID))).append("\n");
                }
            }
            String msg = sb.toString();
            logStatus(msg);
        }
    }

    /**
     * Callback implementation for exception handling
     */
    public class ExceptionHandler implements iExceptionHandler {
        /**
         * Method for processing exceptions from the mine server
         * @param e This is the exception
         */
        @Override
        public void LogException(java.lang.Exception e) {
            LOG.log(Level.WARNING,"LogException:");
            LOG.log(Level.INFO,e.toString(),e);
        }
    }

    /**
     * Callback implementation for sensor persistence
     */
    public class PersistSensorHandler implements iPersistSensorHandler {
        /**
         * Method for sensor persistence
         * @param SensorID This is the Sensor ID of sensor to persist
         */
        @Override
        public void ProcessPersistSensor( int SensorID ) {
            String msg = String.format("ProcessPersistSensor(%d) called",SensorID);
            if ( ! checkIfDone(msg) )
                return;
            dslinkController.persistSensor( SensorID );
        }
    }

    /**
     * Callback implementation for gateway persistence
     */
    public class PersistGatewayHandler implements iPersistGatewayHandler {
        /**
         * Method for gateway persistence
         * @param GatewayID
         */
        @Override
        public void ProcessPersistGateway( int GatewayID ) {
            String msg = String.format("ProcessPersistGateway(%d) called",GatewayID);
            // The address is recorded before the init check, as in ProcessGatewayMessage.
            SetGatewayLookup(GatewayID);
            if ( !checkIfDone(msg) )
                return;
            logStatus(msg);

            Gateway gate = mineServer.FindGateway( GatewayID );
            if ( gate != null ) {
                msg = String.format("Gateway healthy now.\n%s",Util.Gate2String(gate));
                dslinkController.updateGatewayStatus( GatewayID, true, true );
                logStatus(msg);
                UpdateGatewayAttributesThatDoNotMatchTheTree(GatewayID);
            }else{
                logStatus(String.format("Update failed, cannot find Gateway object for %d",GatewayID));
            }
        }

        /** UpdateGatewayAttributesThatDoNotMatchTheTree
         * Adjust the MineGateway to match the DSLink config
         * @param GatewayID
         */
        public void UpdateGatewayAttributesThatDoNotMatchTheTree(int GatewayID){
            // Copies the poll, report and network-list intervals from the DSLink config into the
            // server's gateway. One configuration is forced only when at least one of them
            // differed. Then sensor registration is refreshed without a reform. Exceptions,
            // including a missing interval, are logged and swallowed.
            Boolean aDiffExists = false;

            Gateway gate = mineServer.FindGateway( GatewayID );
            if ( gate != null ) {
                try {
                    DeviceConfig.EGW_DEV egw_dev = dslinkController.getEGW_Device(GatewayID);

                    LinkedHashMap<String, DeviceConfig.GROUP> groups = egw_dev.getGroups();
                    DeviceConfig.EGW_DEV.COMMS c = (DeviceConfig.EGW_DEV.COMMS) groups.get("COMMS");
                    Double reportInterval = c.getREPORT_INTERVAL();
                    Double pollInterval = c.getPOLL_INTERVAL();
                    Double networkListInterval = c.getNETWORK_LIST_INTERVAL();
                    // Double.equals compares exact values, so any difference in the stored number
                    // counts as a change.
                    if (!pollInterval.equals(gate.getPollInterval())) {
                        gate.UpdatePollInterval(pollInterval);
                        aDiffExists = true;
                    }
                    if (!reportInterval.equals(gate.getReportInterval())) {
                        gate.UpdateReportInterval(reportInterval);
                        aDiffExists = true;
                    }
                    if (!networkListInterval.equals(gate.getNetworkListInterval())) {
                        gate.setNetworkListInterval(networkListInterval);
                        aDiffExists = true;
                    }
                    if (aDiffExists) {
                        gate.ForceConfiguration();
                    }

                    updateSensorRegistration(gate, egw_dev, false);
                }catch ( Exception e ) {
                    LOG.log(Level.SEVERE, "Unexpected exception", e);
                }
            }
        }
    }

    /**
     * Callback implementation for unknown gateways
     */
    public class UnknownGatewayHandler implements iUnknownGatewayHandler {
        /**
         * Method for unknown gateways
         * @param GatewayID
         * @param type
         */
        @Override
        public void ProcessUnknownGateway( int GatewayID, eGatewayType type) {
            // An unknown gateway is only reported. It is not registered here.
            String msg = String.format("ProcessUnknownGateway(%d) called", GatewayID);
            if (!checkIfDone(msg))
                return;
            logStatus(msg);

        	try {
				logStatus(String.format("Detected Unknown Gateway(%d, %s)",GatewayID,type.name()));
			} catch (Exception e) {
            	LOG.log( Level.SEVERE, e.toString() );
			}
        }

        /**
         * Method for unknown gateways
         * @param GatewayID
         */
        public void ProcessUnknownGateway( int GatewayID ) {
            // This overload is not an override and only logs.
            LOG.log( Level.SEVERE, String.format("Not sure why this is called: %d", GatewayID) );
        }
    }

    /**
     * Records the remote address a gateway ID last spoke from, keyed by gateway ID, so later
     * callbacks that carry no gateway can find one through GetGatewayLookup. Only calls on a
     * TcpListener thread are recorded. Any failure is swallowed so this bookkeeping never aborts
     * message handling. That includes a null map after the no-argument constructor.
     */
    private void SetGatewayLookup(Integer gateway) {
        try {
            if ( !(Thread.currentThread() instanceof TcpListener) ) {
                return;
            }
            TcpListener th = (TcpListener)Thread.currentThread();
            String remoteIP = th.clientSocket.getRemoteSocketAddress().toString();

            synchronized (gatewayMessageLookup) {
                gatewayMessageLookup.put(gateway,remoteIP);
            }
        }catch ( Exception e ) {

        }
    }

    /**
     * Finds the gateway for the current connection by matching this listener thread's remote
     * socket address against the addresses recorded by SetGatewayLookup. The cast assumes a
     * TcpListener thread and throws ClassCastException on any other thread; both callers run it
     * inside a try. Every matching entry is examined and the last one wins, so a later match whose
     * gateway is gone from the server can replace an earlier hit with null.
     */
    private Gateway GetGatewayLookup(){
        TcpListener th = (TcpListener)Thread.currentThread();
        String currentKey = th.clientSocket.getRemoteSocketAddress().toString();

        Gateway gateway = null;
        Boolean found = false;
        LinkedHashMap<Integer, String> lookupCopy;
        synchronized (gatewayMessageLookup) {
            lookupCopy = new LinkedHashMap<Integer, String>(gatewayMessageLookup);
        }
        for (Map.Entry<Integer,String> entry : lookupCopy.entrySet()) {
            Integer gatewaySerial = entry.getKey();
            String key = entry.getValue();
            if ( currentKey.equals(key) ){
                gateway = mineServer.FindGateway(gatewaySerial);
                if ( gateway == null ) {
                    LOG.log( Level.INFO,String.format("Gateway (%d) not registered with key:%s",  gatewaySerial,currentKey));
                    found = true;
                }
            }
        }
        // found is set only for a matching address whose gateway is not on the server, so this
        // message covers the case where no recorded address matched at all.
        if ( !found && gateway == null ) {
            LOG.log( Level.INFO,String.format("Gateway not found for key:%s",  currentKey));
        }
        return gateway;
    }

    /**
     * Callback implementation for unknown sensors
     */
    public class UnknownSensorHandler implements iUnknownSensorHandler {
        /**
         * Method for unknown sensors
         * @param SensorID
         * @param sa
         */
        @Override
        public void ProcessUnknownSensor( int SensorID, eSensorApplication sa) {
            String msg = String.format( "ProcessUnknownSensor(%d, %s)", SensorID, sa.name() );
            if ( ! checkIfDone(msg) ){
                logStatus(String.format("%s, ignored - init not done", msg));
                return;
            }
            logStatus(msg);
            try {
                // As with status reports, only sensors listed by no configured gateway are
                // registered, with the gateway found from the connection address.
                if (getRegisteredGateways(SensorID).size() == 0) {
                    Gateway gateway = GetGatewayLookup();
                    registerUnknownSensor(SensorID, sa, gateway);
                }
            }catch ( Exception ex ) {
                LOG.log(Level.SEVERE, "Unexpected exception", ex);
            }
        }
    }

    /**
     * Implementation to allow third party to store device data
     */
    public class ExternalDeviceStorage implements iExternalDeviceStorage {
        /**
         * Lookups are answered from the server's _Gateways and _Sensors maps.
         */
        private MineServer mineServer = null;

        ExternalDeviceStorage( MineServer mineServer ) {
            this.mineServer = mineServer;
        }

        /**
         * Searches for a registered gateway with the passed gatewayID. If a Gateway is not found null is returned.
         * <p>
         * @param GatewayID:
         */
        @Override
        public Gateway FindGateway( int GatewayID ) throws Exception {
            // The library calls this for every gateway lookup, so on a listener thread the address
            // mapping stays current even before init completes.
            SetGatewayLookup(GatewayID);
            Gateway gate = mineServer._Gateways.get( GatewayID );
            if ( gate == null ) {
                return null;
            }
            return gate;
        }

        /**
         * Searches for the Gateways that a sensor is registered with. If no Gateway is found an empty list is returned.
         * <p>
         * @param SensorID:
         */
        @Override
        public List<Gateway> FindGatewaysBySensor(int SensorID) throws Exception {
            List<Gateway> matches = new ArrayList<Gateway>();
            // A gateway is added once for each matching entry in its registered list.
            mineServer._Gateways.forEach((id,gel) -> {
                List<Sensor> reg_sensors = gel.getRegisteredSensors();
                for ( Sensor sel : reg_sensors ) {
                    if ( sel.SensorID == SensorID ) {
                        matches.add(gel);
                    }
                }
            });
            return matches;
        }

        /**
         * Searches for a registered sensor with the passed sensorID. If a sensor is not found null is returned.
         * <p>
         * @param SensorID:
         */
        @Override
        public Sensor FindSensor(int SensorID) throws Exception {
            return mineServer._Sensors.get( SensorID );
        }

        /**
         * Returns the sensors that are registered to a gateway.
         * <p>
         * @param GatewayID:
         */
        @Override
        public List<Sensor> FindSensorsByGateway(int GatewayID) throws Exception {
            // The gateway must be registered, since gate is dereferenced without a null check.
            Gateway gate = mineServer._Gateways.get( GatewayID );
            return gate.getRegisteredSensors();
        }
    }
}
