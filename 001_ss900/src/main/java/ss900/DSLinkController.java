/*
 * Runs a DSLink responder that mirrors a gateway and wireless-sensor server as a node tree. On
 * connect it caches dslink.json settings on the root, builds the wsn_server, gateways and
 * wireless_nodes subtrees from DeviceConfig models, starts a GatewayAPIServer, and re-registers
 * gateway and sensor instance nodes restored from the stored tree. Instances are child nodes named
 * by serial under their model node. Each gateway or sensor instance is paired in dataNodes, under
 * the same serial, with a DataNode that owns its DEVICE and its health and reading trackers. Add,
 * group change, Reform and Delete actions built from each DEVICE's groups validate the caller's
 * parameters, copy them into the instance DEVICE and node configs, and push the change to the
 * server; sensor messages and the simulation loop both feed popNode, and a periodic health loop
 * marks gateways and sensors that miss check-ins. initConfig must run first, since nearly every
 * other method reads root, rootConfig or deviceConfig.
 */
package ss900;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.applicationclasses.HumiditySHT25Base;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDLowBase;
import com.belronia.mine.BaseApplication.applicationclasses.VibrationMeterBase;
import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.SensorMessage;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.DSLinkFactory;
import org.dsa.iot.dslink.DSLinkHandler;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.Permission;
import org.dsa.iot.dslink.node.actions.Action;
import org.dsa.iot.dslink.node.actions.ActionResult;
import org.dsa.iot.dslink.node.actions.Parameter;
import org.dsa.iot.dslink.node.actions.table.Row;
import org.dsa.iot.dslink.node.actions.table.Table;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;
import org.dsa.iot.dslink.node.value.ValueUtils;
import org.dsa.iot.dslink.provider.LoopProvider;
import org.dsa.iot.dslink.util.FileUtils;
import org.dsa.iot.dslink.util.TimeUtils;
import org.dsa.iot.dslink.util.json.JsonObject;

import ss900.config.DevAttr;
import ss900.config.DevAttr.ATTR_VIZ;
import ss900.config.DeviceConfig;
import ss900.config.DeviceConfig.DEVICE;
import ss900.config.DeviceConfig.EGW_DEV;
import ss900.config.DeviceConfig.GROUP;
import ss900.config.DeviceConfig.HUM_DEV;
import ss900.config.DeviceConfig.LOG_LEVEL;
import ss900.config.DeviceConfig.ROOT_DEV;
import ss900.config.DeviceConfig.SENSOR_DEV;
import ss900.config.DeviceConfig.TEMP_DEV;
import ss900.config.DeviceConfig.VCONFIG;
import ss900.config.DeviceConfig.VCT_DEV;
import ss900.config.DeviceConfig.VCTH_DEV;
import ss900.config.DeviceConfig.VCVM_DEV;
import ss900.config.DeviceConfig.VIBE_DEV;
import ss900.config.DeviceConfig.VIBE_INTENSITY_THRESHOLD;
import ss900.config.DeviceConfig.VIBE_MEASUREMENT_METHOD;
import ss900.config.DeviceConfig.VIBE_WINDOW_FUNCTION;
import ss900.config.DeviceConfig.WSN_SERVER_DEV;
import ss900.dsnode.Comms;
import ss900.dsnode.EGWHealth;
import ss900.dsnode.Environment;
import ss900.dsnode.Environmentals;
import ss900.dsnode.Vibration;
import ss900.dsnode.VibrationReadings;
import ss900.dsnode.WirelessSensorHealth;
import ss900.mine.GatewayAPIServer;

/**
 * Handles the DSAPI
 */
public class DSLinkController extends DSLinkHandler {

    /**
     * One logger shared by every controller. Each constructor call resets its level from
     * Util.getGlobalLogLevel(), so the most recently built controller decides the level for all of
     * them.
     */
    private static final Logger LOG = Logger.getLogger(DSLinkController.class.getName());

//////////////////////////////////////////
// START OF VARIABLES
/////////////////////////////////////////
    private DSLink link;
    /**
     * Super root of the link's node tree, set by initConfig. Subtrees, action nodes and every
     * RootConfigItem value are written beneath it, so nothing that touches it may run before
     * onResponderConnected has called initConfig.
     */
    private Node root;
    /**
     * This and the flag names below are system property names, not stored values. checkIsTesting
     * reads this one, and main sets it to "true". In testing mode both periodic loops run every 5
     * s instead of 30 s, and the root config is logged when the link connects.
     */
    public static final String TESTING = "testthedslinkconfigclass";
    /**
     * Keys of rootConfig. NAME, VERSION and DESCRIPTION match the top-level dslink.json fields.
     * NAME is stored on the root as the config "linkname", and it is also reused as the display
     * attribute key of the quit and Simulate1000 nodes.
     */
    public static final String NAME = "name";
    public static final String VERSION = "version";
    public static final String DESCRIPTION = "description";
    /**
     * Key of the rootConfig log entry, which is filled from configs.log.default in dslink.json.
     */
    public static final String LOGLEVEL = "log";
    /**
     * Also the system property behind checkEngineeringMode. When it reads "true", the code logs
     * node and DEVICE hash codes, stores NODE_DEV_DNODE_HASH configs on instances, checks the
     * serial lists after each delete and nulls out the fields of replaced or removed DataNodes.
     */
    public static final String ENGINEERING_MODE = "engineeringMode";
    /**
     * Among the flag properties, REMOVE_NODES and ENGINEERING_MODE get rootConfig entries only
     * when set to "true". SIMULATE1000 always gets one, so it is the only flag that getConfigValue
     * can read without a prior check.
     */
    public static final String REMOVE_NODES = "removeNodes";
    public static final String SIMULATE1000 = "simulate1000";
    public static final String VERBOSE = "verbose";
    /**
     * Key of the status entry that setStatus overwrites, so every progress message ends up in the
     * root config "status". The entry is created by getGlobalConfig, and setStatus throws if it is
     * called before that has run.
     */
    public static final String STATUS_2 = "status";
    /**
     * Cached root settings in insertion order, which is also the order toList prints. Entries are
     * only created by cacheRootConfig and getGlobalConfig; reading or writing a key that was never
     * created throws NullPointerException.
     */
    private final LinkedHashMap<String, RootConfigItem> rootConfig;
    /**
     * Built once, on the first connect, from the WSN_SERVER group's listen address and port. Later
     * connects and disconnects start and stop this same object.
     */
    private GatewayAPIServer gatewayAPIServer;
    /**
     * Becomes true once onResponderConnected has finished building the tree and syncing;
     * isInitComplete exposes it publicly.
     */
    private Boolean initComplete;
    private Node quit_node;
    /**
     * Model and device factory, created by initConfig only while still null, so reconnecting keeps
     * the same instance.
     */
    private DeviceConfig deviceConfig;
    private LoopProvider loopProvider;
    /**
     * Public handles of the three top-level subtrees. They are set by setupWSNServerNode and
     * addSubtrees and stay null until the first connect.
     */
    public Node wsn_server_node;
    public Node gateways_node;
    public Node wireless_nodes_node;
    /**
     * Gateway and sensor DataNodes keyed by serial, in insertion order. Action handlers add and
     * remove entries while the health loop iterates this same map; that loop catches
     * ConcurrentModificationException and skips the run.
     */
    private LinkedHashMap<Integer, DataNode> dataNodes;
    /**
     * addSubtrees looks up the gateways and wireless_nodes subtrees by these names, so a stored
     * tree saved under other names would not be found and fresh subtrees would be built.
     */
    private static final String WSN_SERVER_NODE_NAME = "wsn_server";
    private static final String GATEWAYS_NODE_NAME = "gateways";
    private static final String WIRELESS_NODES_NODE_NAME = "wireless_nodes";
    private Node simulate1000;
    /**
     * Name of the Simulate1000 action's boolean parameter, read back by doSimulateAction.
     */
    private static final String ENABLE_DISABLE_SIMULATION = "enableSimulation";
    /**
     * Handles of the periodic tasks started by runSimulationThread and runHealthThread;
     * stopSimulationThread cancels simLoop.
     */
    private ScheduledFuture simLoop;
    private ScheduledFuture healthLoop;
    // sensor node simulation
    public class SimNode {
        /**
         * Scratch holder for one simulated sample. simTempHumiditySensor overwrites temperature,
         * humidity, dew point, duty cycle, frequency and speed, but never Battery or RSSI, so
         * every simulated sensor reports a battery of 3 and an RSSI of -60 through popNode.
         */
        public Integer TempReading = 0;
        public Integer HumdReading = 0;
        public Integer DewPoint = 0;
        public double VibAxesFreq = 10.0;
        public double VibAxesSpeed = 0.0;
        public Integer VibDutyCycle = 95;
        public Integer Battery = 3;
        public Integer RSSI = -60;
    }
    /**
     * Last text given to SetWSNServerStatus, which also writes it, prefixed, into the status
     * config.
     */
    public String wsnServerStatus = "initializing";
    public double sinusFinishTime = 15.0; // only 15 secs real time
    /**
     * 360 / sinusFinishTime degrees per sample: 24 for the initial 15.0. Recomputed when the
     * configured sinusFinishTime is read on connect.
     */
    double sampleRate = 360.0/sinusFinishTime; // degrees per sample
    /**
     * Index of the next simulated sensor; the serial simulated is SIM_BASE plus this index.
     * simulate advances it by up to simQuantum per run and sets it back to 0 once it reaches
     * simMax.
     */
    private Integer simPointer = 0;
    private Integer simQuantum = 100; // 100 nodes per loop
    private Integer simMax = 1000; // 1000 nodes.
    /**
     * One phase tick counter per simulated index 0 to simMax-1. Its length is fixed from simMax
     * when the controller is built and does not follow later changes to simMax.
     */
    private int[] lastSamplingTick = new int[simMax];

    /**
     * Ranges of the simulated waves: each reading swings between its MIN and MAX around their
     * midpoint. SIM_MIN_HUMD_THRESH is written 05, an octal literal whose value is 5.
     */
    public static final Integer SIM_MAX_TEMP_THRESH = 40;
    public static final Integer SIM_MIN_TEMP_THRESH = 20;
    public static final Integer SIM_MAX_HUMD_THRESH = 95;
    public static final Integer SIM_MIN_HUMD_THRESH = 05;
    public static final Integer SIM_MAX_DEW_POINT = 40;
    public static final Integer SIM_MIN_DEW_POINT = 20;
    public static final double SIM_MAX_VIB_AXES_FREQ = 10;
    public static final double SIM_MIN_VIB_AXES_FREQ = 0;
    public static final double SIM_MAX_VIB_AXES_SPEED = 10;
    public static final double SIM_MIN_VIB_AXES_SPEED = 0;
    public static final Integer SIM_MAX_VIB_DUTY_CYCLE = 95;
    public static final Integer SIM_MIN_VIB_DUTY_CYCLE = 5;
    /**
     * Returns the next point of one sine wave shared by all six simulated quantities of a serial.
     * The index is serial - SIM_BASE, or 0 for any serial below SIM_BASE, so all such serials
     * share counter 0. Each quantity is midpoint + half range * sin(phase), with both derived from
     * its MIN and MAX constants; the integer quantities are truncated by the int cast.
     */
    private SimNode simTempHumiditySensor(Integer serial) {
        SimNode simNode = new SimNode();
        Integer i = 0;
        double halfRange = 0;
        double phase = 0;
        if (serial >= DeviceConfig.SIM_BASE) i = serial - DeviceConfig.SIM_BASE;
        // Post-increment: the phase uses the old tick and the counter moves on. With sampleRate
        // 24, ticks 0 to 15 give 0 to 360 degrees. The next call computes 384, which resets the
        // counter and yields phase 0, and the call after that yields phase 0 again from tick 0
        // before climbing to 24.
        phase = sampleRate * lastSamplingTick[i]++;
        if (phase > 360) {
            lastSamplingTick[i] = 0;
            phase = 0;
        }

        // Temperature: half range (40-20)/2.0 = 10, midpoint 30. At phase 24, 30 + 10*sin(24°) =
        // 34.07, stored as 34; at phase 90 it reaches 40 and at 270 it falls to 20.
        halfRange = (SIM_MAX_TEMP_THRESH - SIM_MIN_TEMP_THRESH)/2.0;
        simNode.TempReading =  (int)(SIM_MIN_TEMP_THRESH+halfRange + (halfRange * Math.sin(Math.toRadians(phase)))) ;
        // Humidity: half range 45 around 50, so values run from 5 to 95. The dew point below
        // swings from 20 to 40 around 30.
        halfRange = (SIM_MAX_HUMD_THRESH - SIM_MIN_HUMD_THRESH)/2.0;
        simNode.HumdReading = (int)(SIM_MIN_HUMD_THRESH+halfRange + (halfRange * Math.sin(Math.toRadians(phase)))) ;
        halfRange = (SIM_MAX_DEW_POINT - SIM_MIN_DEW_POINT)/2.0;
        simNode.DewPoint = (int)(SIM_MIN_DEW_POINT+halfRange + (halfRange * Math.sin(Math.toRadians(phase)))) ;
        // Duty cycle swings from 5 to 95. Frequency and speed below stay doubles, so they keep
        // fractions across their 0 to 10 range, for example 5 + 5*sin(24°) = 7.03.
        halfRange = (SIM_MAX_VIB_DUTY_CYCLE - SIM_MIN_VIB_DUTY_CYCLE)/2.0;
        simNode.VibDutyCycle = (int)(SIM_MIN_VIB_DUTY_CYCLE+halfRange + (halfRange * Math.sin(Math.toRadians(phase)))) ;
        halfRange = (SIM_MAX_VIB_AXES_FREQ - SIM_MIN_VIB_AXES_FREQ)/2.0;
        simNode.VibAxesFreq = SIM_MIN_VIB_AXES_FREQ+halfRange + (halfRange * Math.sin(Math.toRadians(phase))) ;
        halfRange = (SIM_MAX_VIB_AXES_SPEED - SIM_MIN_VIB_AXES_SPEED)/2.0;
        simNode.VibAxesSpeed = SIM_MIN_VIB_AXES_SPEED+halfRange + (halfRange * Math.sin(Math.toRadians(phase))) ;
        return simNode;
    }
    /**
     * Null until the first initConfig call.
     */
    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * Serial 0 makes addInstanceNode treat the wsn_server node itself as the instance, so no child
     * is created and no DataNode is added. With syncing on, configs already stored on that node
     * are copied into the device, and only attributes the node lacks are written from the device.
     */
    private void setupWSNServerNode() {
        wsn_server_node = root.createChild(WSN_SERVER_NODE_NAME).setSerializable(true).build();
        WSN_SERVER_DEV dev = deviceConfig.getWSNServerDev();
        addInstanceNode(wsn_server_node, 0, dev, (ATTR_VIZ.ROOT.v | ATTR_VIZ.CHANGE.v), true);
    }

    // Storage of nodes by SerialNumber
/**
 * DataNode holds the data for an instance
 */
    public class DataNode {
        /**
         * Only the trackers matching the DEVICE type are created; the rest stay null. Gateways get
         * egw_health only, while sensors get comms, wireless_sensor_health and one of
         * environmentals, environment or vibration. Callers must use the getter that matches
         * getDev().
         */
        private Comms comms;
        private EGWHealth egw_health;
        private Environment environment;
        private Environmentals environmentals;
        private WirelessSensorHealth wireless_sensor_health;
        private Vibration vibration;
        /**
         * The instance DEVICE for this serial. Group change actions fetch it again by serial, so
         * they update this object rather than the DEVICE they were built with.
         */
        private DEVICE dev;
        private Node instance_node;

        public DEVICE getDev() {
            return dev;
        }
        public Comms getComms() {
            return comms;
        }
        public EGWHealth getEgw_health() {
            return egw_health;
        }
        public Environment getEnvironment() { return environment; }
        public Environmentals getEnvironmentals() { return environmentals; }
        public WirelessSensorHealth getWireless_sensor_health() {
            return wireless_sensor_health;
        }
        public Vibration getVibration() { return vibration; }

        public Node getNode() { return instance_node; }

        /**
         * Reads the VIRTUAL flag of the MODES group; a DEVICE without a MODES group counts as not
         * virtual. IsDeviceVirtual, used when actions are built, tests the text of the "virtual"
         * attribute instead and treats any exception as not virtual.
         */
        private boolean isVirtual() {
            SENSOR_DEV.MODES group = (SENSOR_DEV.MODES)dev.getGroups().get("MODES");
            Boolean iv = false;
            if (group != null) iv = group.getVIRTUAL();
            return iv;
        }

        /**
         * Leaves every field null. The private constructor below is the one that wires a DEVICE to
         * its node and trackers.
         */
        public DataNode() {

        }

        // initialize ds health trackers
        private DataNode(DEVICE dev, Node instance_node) {
            this.dev = dev;
            this.instance_node = instance_node;

            // All trackers are built on the same instance node. The checks run in the order
            // EGW_DEV, HUM_DEV, TEMP_DEV, VIBE_DEV, and any other DEVICE class throws
            // UnsupportedOperationException. addInstanceNodeToDataNodes only calls this
            // constructor for EGW_DEV and SENSOR_DEV instances.
            if (dev instanceof EGW_DEV) {
                egw_health = new EGWHealth(instance_node);
            }
            else if (dev instanceof HUM_DEV) {
                comms = new Comms(instance_node);
                environmentals = new Environmentals(instance_node);
                wireless_sensor_health = new WirelessSensorHealth(instance_node);
            }
            else if (dev instanceof TEMP_DEV) {
                comms = new Comms(instance_node);
                environment = new Environment(instance_node);
                wireless_sensor_health = new WirelessSensorHealth(instance_node);
            }
            else if (dev instanceof VIBE_DEV){
                comms = new Comms(instance_node);
                vibration = new Vibration(instance_node);
                wireless_sensor_health = new WirelessSensorHealth(instance_node);
            }
            else {
                throw new UnsupportedOperationException(String.format("dev %s is not supported",dev.getClass().getSimpleName()));
            }
        }
    }

// configuration storage
/**
 * RootConfigItem stores all dslink.json root configurations
  */
    protected class RootConfigItem {
        /**
         * jsonName only appears in toList; dsName is the config key the value is stored under on
         * the root node.
         */
        private final String jsonName;
        private final String dsName;
        private Value value;
        private final Boolean readonly;

        private RootConfigItem(String theJSONName, String theDSName, Value theValue, Boolean isReadonly) {
            this.jsonName = theJSONName;
            this.dsName = theDSName;
            this.value = theValue;
            this.readonly = isReadonly;
        }

        /**
         * One line per item for the testing dump. value must be non-null here, because its
         * toString is called directly.
         */
        public String toList() {
            return String.format("  {jsonName: %s, dsName: %s, value: %s}",this.jsonName, this.dsName, this.value.toString());
        }

        public Value getValue() {
            return this.value;
        }
        public Boolean isReadonly() {
            return this.readonly;
        }

        /**
         * Writes through at once: the new value is set as a root config straight away, so this
         * depends on the outer root field already being set.
         */
        public void setValue(Value theValue) {
            this.value = theValue;
            populate(root); // root of the controller
        }

        private void populate(Node root) {
            root.setConfig(this.dsName, this.value);
        }
    }


//////////////////////////////////////////
// START OF METHODS
/////////////////////////////////////////

    public DSLinkController() {
        // The maps are created here, so getRootConfig never throws after construction.
        // initComplete stays false until onResponderConnected reaches setInitComplete.
        this.rootConfig = new LinkedHashMap<>();
        this.dataNodes = new LinkedHashMap<>();
        this.initComplete = false;
        LOG.setLevel(Util.getGlobalLogLevel());
    }

    /**
     * Stops the server, swallowing any error it raises, adds msg as a result row when an action
     * result is given, then schedules the shutdown. 5000 ms later a Timer thread stops the link,
     * waits one more second and calls System.exit(0).
     */
    private void doQuit(ActionResult ar, String msg) {
        String result = msg;
        // The server is only stopped if it was ever created; before the first connect the quit is
        // still scheduled.
        if (gatewayAPIServer != null) {
            try { gatewayAPIServer.stopServer(); } catch(Exception e) {}
        }
        else { LOG.log(Level.WARNING, "server not started yet, quit ignored"); }

        // The action result is optional; a null skips the result row but not the shutdown.
        if (ar != null) {
            ar.getTable().addRow(Row.make(new Value(result)));
        }

        // new Timer() starts a non-daemon thread; System.exit(0) ends the process, that thread
        // included.
        new Timer().schedule(new TimerTask() {
            public void run() {
                link.stop();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    LOG.log(Level.SEVERE, "Server shutdown interrupted{0}", ex);
                }
                System.exit(0);
            }
        }, 5000);
    }

    /**
     * Returns the text shown as the action result. It acts only when the requested flag differs
     * from the simulate1000 entry. Enabling stores the flag, generates instances for every model
     * node under wireless_nodes and starts the loop. Disabling cancels the loop and deletes every
     * child of each model whose freshly created DEVICE has MODES VIRTUAL set. Asking for the
     * current mode changes nothing.
     */
    private String doSimulateAction(ActionResult ar) {
        Boolean cur_sim_mode = getConfigValue(SIMULATE1000).getBool();
        Boolean sim_action_mode = ar.getParameter(ENABLE_DISABLE_SIMULATION).getBool();

        if (!Objects.equals(sim_action_mode, cur_sim_mode)) {
            setConfigValue(SIMULATE1000, new Value(sim_action_mode));
            if (sim_action_mode) {
                Map<String, Node> sens_model_nodes = wireless_nodes_node.getChildren();
                for (Map.Entry<String, Node> entry : sens_model_nodes.entrySet()) {
                    String sens_model_name = entry.getKey();
                    Node sens_model_node = entry.getValue();
                    // A fresh DEVICE per model. genSimNodes only creates instances for VCT_DEV,
                    // VCTH_DEV and VCVM_DEV models that have a VPARMS group, so other models are
                    // passed over.
                    SENSOR_DEV sens_dev = deviceConfig.createSensorDevice(sens_model_name);
                    genSimNodes(sens_model_name, sens_dev, sens_model_node,true);
                }
                runSimulationThread();
                return "starting simulation";
            } else {
                stopSimulationThread();
                Map<String, Node> sens_model_nodes = wireless_nodes_node.getChildren();
                for (Map.Entry<String, Node> entry : sens_model_nodes.entrySet()) {
                    String sens_model_name = entry.getKey();
                    Node sens_model_node = entry.getValue();
                    SENSOR_DEV sens_dev = deviceConfig.createSensorDevice(sens_model_name);
                    SENSOR_DEV.MODES m = (SENSOR_DEV.MODES)sens_dev.getGroups().get("MODES");
                    // Only virtual models lose their instances; children of every other model stay
                    // as they are.
                    if (m.getVIRTUAL()) {
                        Map<String, Node> kids = sens_model_node.getChildren();
                        for (Map.Entry<String, Node> kidEntry : kids.entrySet()) {
                            Node kid = kidEntry.getValue();
                            kid.delete();
                        }
                    }
                }

                return "stopping simulation";
            }
        }

        return "same mode, do simulate action ignored";
    }

    /**
     * For VCT_DEV, VCTH_DEV or VCVM_DEV models with a VPARMS group, adds one instance per serial
     * from LOW_SERIAL to HIGH_SERIAL inclusive, when both are above 0 and create is true. LOW 1001
     * and HIGH 1003 give instances 1001, 1002 and 1003, each with its own DEVICE from
     * createSensorDevice, so no two share attribute objects. Instances are built with syncing off,
     * so device values overwrite stored configs.
     */
    private void genSimNodes(String sens_model_name, DEVICE dev, Node dev_model_node, boolean create) {

        LinkedHashMap<String, GROUP> groups = dev.getGroups();
        if (groups.keySet().contains("VPARMS")) {
            VCONFIG vgroup = (VCONFIG) groups.get("VPARMS");
            if ((dev instanceof VCT_DEV) ||
                    (dev instanceof VCTH_DEV) ||
                    (dev instanceof VCVM_DEV)) {
                Integer lowSerial = vgroup.getLOW_SERIAL();
                Integer highSerial = vgroup.getHIGH_SERIAL();
                if (lowSerial > 0 && highSerial > 0) {
                    // create is tested in the loop condition, so create false adds nothing.
                    for (int serial = lowSerial; create && serial <= highSerial; serial++) {
                        dev = deviceConfig.createSensorDevice(sens_model_name);
                        addInstanceNode(dev_model_node, serial, dev, (ATTR_VIZ.ROOT.v | ATTR_VIZ.CHANGE.v), false);
                    }
                }
            }
        }
    }

    /**
     * Order matters: link and root first, then cacheRootConfig, whose populateRoot writes into
     * root, then getGlobalConfig, which reads the stored status from root, and finally
     * deviceConfig. A failed step surfaces as NullPointerException, for example when dslink.json
     * is missing from the working directory.
     */
    private void initConfig(DSLink theLink) throws NullPointerException {

        if (theLink == null) {
            throw new NullPointerException("theLink is null. aborting.");
        }

        this.link = theLink;
        root = theLink.getNodeManager().getSuperRoot();

        if (!cacheRootConfig()) {
            throw new NullPointerException("cannot cacheRootConfig");
        }

        if (! getGlobalConfig())    {
            throw new NullPointerException("cannot getGlobalConfig");
        }

        // read the config document
        if (deviceConfig == null) {
           deviceConfig = new DeviceConfig();
        }
    }

    private LinkedHashMap<String, RootConfigItem> getRootConfig() {
        if (rootConfig == null) {
            throw new NullPointerException("theSingleton.rootConfig is null. This does not seem good");
        }
        return rootConfig;
    }

    /**
     * True only for the value "true" in any letter case; an unset property or any other text is
     * false. The property is read on every call, so a System.setProperty made later takes effect
     * at once.
     */
    private static Boolean getFlagFromProperties(String property) {
        String prop = System.getProperty(property);
        if (prop == null) return false;
        else return prop.toLowerCase().equals("true");
    }
    private static Value getFlagValueFromProperties(String property) {
        return new Value(getFlagFromProperties(property));
    }


    /**
     * The status always becomes "Init complete", whatever b is.
     */
    private void setInitComplete(Boolean b) {
        setStatus("Init complete");
        this.initComplete = b;
    }

    public Boolean isInitComplete() {
        return this.initComplete;
    }

    /**
     * Goes through setConfigValue, so the status reaches the root node immediately, and it throws
     * NullPointerException if getGlobalConfig has not yet created the entry.
     */
    public void setStatus(String status) {
        setConfigValue(STATUS_2, new Value(status));
    }

    /**
     * Reads dslink.json from the working directory into rootConfig, then copies every entry onto
     * root. name, version, description and configs.log.default become entries; engineeringMode and
     * removeNodes are added only when their property is "true"; simulate1000 always is, from its
     * property. Returns false only when the file is missing.
     */
    @Deprecated
    private Boolean cacheRootConfig() {
        Boolean rc = true;

        // populate rootConfig
        LinkedHashMap<String, RootConfigItem> theConfig = getRootConfig();
        if (theConfig == null) {
            throw new NullPointerException("theSingleton.rootConfig is null. This does not seem good");
        }

        // A relative path, resolved against the process's working directory.
        File dslinkFile = new File("dslink.json");
        if (dslinkFile.exists()) {
            try {
                byte[] jsonBytes = FileUtils.readAllBytes(dslinkFile);
                String jsonString = new String(jsonBytes, StandardCharsets.UTF_8);
                JsonObject dslinkFileJSON = new JsonObject(jsonString);

                theConfig.put(NAME, new RootConfigItem(NAME, "linkname",
                                             new Value((String) dslinkFileJSON.get("name")),false));
                theConfig.put(VERSION, new RootConfigItem(VERSION, VERSION,
                                                new Value((String) dslinkFileJSON.get("version")),false));
                theConfig.put(DESCRIPTION, new RootConfigItem(DESCRIPTION, DESCRIPTION,
                                                new Value((String) dslinkFileJSON.get("description")),false));

                // Chained lookups: a dslink.json without configs or without configs.log lets a
                // null reach getMap(), which throws NullPointerException.
                String logItem = (String) ((JsonObject) ((JsonObject)dslinkFileJSON.getMap().get("configs"))
                                                .getMap()
                                                .get(LOGLEVEL)).get("default");
                theConfig.put(LOGLEVEL, new RootConfigItem(LOGLEVEL, LOGLEVEL,
                                                new Value((String) logItem), false));

                if (getFlagFromProperties(ENGINEERING_MODE)) {
                    theConfig.put(ENGINEERING_MODE, new RootConfigItem(ENGINEERING_MODE, ENGINEERING_MODE,
                            getFlagValueFromProperties(ENGINEERING_MODE),false));
                }
                if (getFlagFromProperties(REMOVE_NODES)) {
                    theConfig.put(REMOVE_NODES, new RootConfigItem(REMOVE_NODES, REMOVE_NODES,
                            getFlagValueFromProperties(REMOVE_NODES),false));
                }
                // Added unconditionally, so doSimulateAction and setupRootActions can always read
                // the simulate1000 entry once the file was read.
                theConfig.put(SIMULATE1000, new RootConfigItem(SIMULATE1000, SIMULATE1000,
                        getFlagValueFromProperties(SIMULATE1000),false));

                // populate root
                populateRoot();

            } catch (IOException e) {
                // A read failure is only logged; the method still returns true, and rootConfig may
                // then lack entries that later lookups need.
                LOG.log(Level.SEVERE, e.toString());
            }
        }
        else {
            LOG.log(Level.SEVERE, "cannot open dslink.json");
            rc = false;
        }

        return rc;
    }

    /**
     * Creates the status entry, keeping a status config already stored on the root, as in a
     * restored tree, or otherwise starting with "... initializing...". Always returns true; a null
     * root throws instead.
     */
    private Boolean getGlobalConfig() {
        Boolean rc = true;
        // make sure global things are in the config

        // populate rootConfig
        LinkedHashMap<String, RootConfigItem> theConfig = getRootConfig();

        if (root != null) {
            theConfig.put(STATUS_2, new RootConfigItem(STATUS_2, STATUS_2, ((root.getConfig(STATUS_2)) == null ?
                                   (new Value("... initializing...")) : root.getConfig(STATUS_2)),false));
        }
        else {
            throw new NullPointerException("root is null, cannot update global config");
        }

        return rc;
    }


    /**
     * Throws NullPointerException for an unknown name rather than returning null.
     */
    private Value getConfigValue(String name) {
        RootConfigItem item = getRootConfig().get(name);
        if (item != null) {
            return item.getValue();
        }
        else {
            throw new NullPointerException("cannot get rootConfig value for " + name);
        }
    }

    /**
     * Never returns false: an unknown name throws NullPointerException and a readonly item throws
     * UnsupportedOperationException. Every item built in this class is writable, so in practice
     * only unknown names fail.
     */
    public Boolean setConfigValue(String name, Value value) {
        RootConfigItem item = getRootConfig().get(name);
        if (item != null) {
            if (! item.isReadonly()) {
                item.setValue(value);
                return true;
            }
            throw new UnsupportedOperationException("attempt to set readonly attribute: " + name);
        }

        throw new NullPointerException("failed to get item " + name);
    }

    /**
     * Reads the system property on each call, not the rootConfig entry.
     */
    public static Boolean checkEngineeringMode() {
        return getFlagFromProperties(ENGINEERING_MODE);
    }

    /**
     * Reads the AUTOREGISTER attribute of the server DEVICE's WSN_SERVER group; deviceConfig must
     * already exist.
     */
    public Boolean checkAutoRegister() {
        WSN_SERVER_DEV dev = deviceConfig.getWSNServerDev();
        WSN_SERVER_DEV.WSN_SERVER wsn_server_group = (WSN_SERVER_DEV.WSN_SERVER)dev.getGroups().get("WSN_SERVER") ;
        return wsn_server_group.getAUTOREGISTER();
    }

    public static Boolean checkIsTesting() {
        return getFlagFromProperties(TESTING);
    }
    public static Boolean checkSimulate1000() {
        return getFlagFromProperties(SIMULATE1000);
    }
    public static Boolean checkRemoveNodes() {
        return getFlagFromProperties(REMOVE_NODES);
    }
    public static Boolean checkVerbose() {
        return getFlagFromProperties(VERBOSE);
    }
/**
   * This controller only handles request and response style links.
   * Requester links are not handled by this controller.
   *
   * @return True if this controller handle responder links.
   */

    @Override
    public boolean isResponder() {
        return true;
    }

    /**
     * Records the text in wsnServerStatus, logs it at the given level and writes "WSNServerStatus:
     * ..." as the link status.
     */
    private void SetWSNServerStatus(String status, Level level) {
        wsnServerStatus = status;
        String msg = String.format("WSNServerStatus: %s", status);
        LOG.log(level, msg);
        setStatus(msg);
    }

    /**
     * Startup runs in this order: initConfig, the optional testing dump, the wsn_server node,
     * server creation and start, the quit and Simulate1000 actions, the model subtrees, sync with
     * the server, the init-complete status and finally the loops. A server that fails to start
     * only leaves a failure status; the tree is still built and sync still runs.
     */
    @Override
    public void onResponderConnected(DSLink theLink) {

        initConfig(theLink);

        // dump the root config when testing
        if (checkIsTesting()) {
            StringBuilder sb = new StringBuilder();
            sb.append(toList()).append("\n");
            // This entry only exists when the engineeringMode property is "true", so testing mode
            // without it throws NullPointerException here.
            Value v = getConfigValue(ENGINEERING_MODE);
            sb.append(String.format("%s: %s\n", ENGINEERING_MODE, v.toString()));
            LOG.log(Level.INFO, sb.toString());
        }

        setupWSNServerNode();

        WSN_SERVER_DEV wsn_server_dev = deviceConfig.getWSNServerDev();
        WSN_SERVER_DEV.WSN_SERVER wsn_server_group =
                (WSN_SERVER_DEV.WSN_SERVER)wsn_server_dev.getGroups().get("WSN_SERVER");
        // On a reconnect the existing server is reused and sinusFinishTime keeps its first value.
        // A SINUS_FINISH_TIME of 30 gives a sampleRate of 12 degrees per simulated sample, so one
        // full wave takes about 30 calls.
        if (gatewayAPIServer == null) {
            gatewayAPIServer = new GatewayAPIServer(this,
                    wsn_server_group.getLISTEN_IP(),
                    wsn_server_group.getLISTEN_PORT());
            // Set only when the server is first built; sampleRate follows it.
            sinusFinishTime = wsn_server_group.getSINUS_FINISH_TIME();
            sampleRate = 360.0/sinusFinishTime;
        }

        SetWSNServerStatus("starting", Level.INFO);
        try {
            gatewayAPIServer.startServer();
            SetWSNServerStatus("ready",Level.INFO);
        } catch (Exception e) {
            SetWSNServerStatus(String.format("failed: %s. Probable cause: multiple concurrent links started, " +
                            "or invalid listen_ip or listen_port.", e.toString()),Level.SEVERE);
        }

        setupRootActions(root, gatewayAPIServer);

        addSubtrees();

        // Any sync failure is logged and startup carries on, so init still completes with a partly
        // synced tree.
        try {
            sync();
        } catch (Exception ex) {
            String s = String.format("an exception(%s) occurred in sync: {0}", ex.toString());
            LOG.log(Level.SEVERE, s, ex);
        }

        setInitComplete(true);

        // start the thread that will run the virtual nodes in simulate mode
        if (checkSimulate1000()) {
            // Decided by the system property, not by the simulate1000 entry that the Simulate1000
            // action may have changed since startup.
            runSimulationThread();
        }

        // Each connect schedules a new health task and replaces healthLoop with its handle.
        runHealthThread();
    }

    /**
     * Stops the server but keeps the object; the next onResponderConnected calls startServer on
     * the same instance.
     */
    @Override
    public void onResponderDisconnected(DSLink link) {
        SetWSNServerStatus("disconnected from the broker... stopping gatewayAPIServer", Level.INFO);
        gatewayAPIServer.stopServer();
        SetWSNServerStatus("stopped", Level.INFO);
    }

    /**
     * Adds the quit and Simulate1000 action nodes under root. Both need WRITE permission and
     * return one string row. The default of the Simulate1000 parameter is the simulate1000 value
     * when the action is built, not when it is invoked.
     */
    private void setupRootActions(Node root, GatewayAPIServer gatewayAPIServer) {
        quit_node = root.createChild("quit").setSerializable(true).
                setAttribute(NAME, new Value("Quit")).build();
        Action quit_action = new Action(Permission.WRITE,
                ar -> {
                    doQuit(ar,  "Stopping Server. Shutting down in 5 seconds.");
                }
        );

        quit_action.addResult(new Parameter("Result", ValueType.STRING));
        quit_node.setAction(quit_action);

        // create the simulate1000 action node.
        simulate1000 = root.createChild("Simulate1000").setSerializable(true).
                setAttribute(NAME, new Value("Simulate1000")).build();

        Action simulate_action = new Action(Permission.WRITE,
                ar -> {
                    String result = doSimulateAction(ar);
                    Table t = ar.getTable();
                    t.addRow(Row.make(new Value(result)));
                }
        );

        ArrayList<Parameter> parms = new ArrayList<>();
        // The boolean default shown to the caller comes from rootConfig, so it reflects the
        // property read by cacheRootConfig.
        parms.add(new Parameter(ENABLE_DISABLE_SIMULATION, ValueType.BOOL,
                                getConfigValue(SIMULATE1000)).setDescription("To enable or disable sensor simulation"));
        simulate_action.setParams(parms);

        simulate_action.addResult(new Parameter("Result", ValueType.STRING));
        simulate1000.setAction(simulate_action);
    }

    /**
     * Reuses gateways and wireless_nodes if they came back with a restored tree, and builds them
     * otherwise. Model nodes are only created for models not already present; existing model nodes
     * get their attributes and Add action later, when sync calls addModelNode with syncing on.
     */
    private void addSubtrees() {

        // populate root node with gateways and wireless_nodes groups
        gateways_node = root.getChild(GATEWAYS_NODE_NAME);
        if (gateways_node == null) {
            gateways_node = Util.buildSubTree(root, GATEWAYS_NODE_NAME);
        }
        wireless_nodes_node = root.getChild(WIRELESS_NODES_NODE_NAME);
        if (wireless_nodes_node == null) {
            wireless_nodes_node = Util.buildSubTree(root, WIRELESS_NODES_NODE_NAME);
        }

        // ROOT_DEV models go straight under root; addModelNode makes each one its own instance
        // with serial 0 and change actions.
        LinkedHashMap<String, ROOT_DEV> root_devs = deviceConfig.getRootDevs();
        for (Map.Entry<String,ROOT_DEV> entry : root_devs.entrySet()) {
            String root_dev_name = entry.getKey();
            LOG.log(Level.INFO, "ROOT Model: {0}\n", root_dev_name);
            ROOT_DEV root_dev = entry.getValue();
            if (! root.hasChild(root_dev_name)) {
                addModelNode(root, root_dev_name, root_dev, false);
            }
        }

        // add all the gateway models -
        // this is the model for a gateway
        LinkedHashMap<String,EGW_DEV> egw_devs = deviceConfig.getEGWDevs();
        for (String egw_model_name : egw_devs.keySet()) {
            LOG.log(Level.INFO, "EGW Model: {0}\n", egw_model_name);
            EGW_DEV egw_model = deviceConfig.findGatewayModelDevice(egw_model_name);
            if (! gateways_node.hasChild(egw_model_name)) {
                addModelNode(gateways_node, egw_model_name, egw_model,false);
            }
        }

        // add all the sensor models -
        // this is the model for a sensor
        LinkedHashMap<String,SENSOR_DEV> sensor_devs = deviceConfig.getSensorDevs();
        for (String sens_model_name : sensor_devs.keySet()) {
            LOG.log(Level.INFO, "SENSOR Model: {0}\n", sens_model_name);
            SENSOR_DEV sens_model = deviceConfig.findSensorModelDevice(sens_model_name);
            if (! wireless_nodes_node.hasChild(sens_model_name)) {
                addModelNode(wireless_nodes_node, sens_model_name, sens_model,false);
            }
        }
    }

/// Read current config in DSLink, if config, create gateways/sensors from config,
///   tell WSN-Server about registered gateways/sensors, then synchronize DSA node to config.
    private void sync() throws Exception {

        // Restored gateways are registered with the server before any sensor is registered below.
        // Gateway serials come from the numeric child names under each gateway model node.
        ArrayList<Integer> gw_serials = getGatewaySerials();
        if (gw_serials.size() > 0) {
            LOG.log(Level.INFO, String.format("found (%d) gw_serials\n", gw_serials.size()));
            for (Integer gw_serial : gw_serials) {
                // A serial already in dataNodes is only logged; registerRestoredGateway replaces
                // its DataNode anyway.
                if (dataNodes.containsKey(gw_serial)) {
                    LOG.log(Level.INFO, String.format("GatewayID: %d is being re-registered.", gw_serial));
                }
                registerRestoredGateway(gw_serial);
            }
        }
        else {
            LOG.log(Level.WARNING, "no gws found");
        }

        LinkedHashMap<String, SENSOR_DEV> sens_devs = deviceConfig.getSensorDevs();
        for (String sens_model_name  : sens_devs.keySet()) {
            ArrayList<Integer> sens_serials = getSensorSerialsFromModelName(sens_model_name);
            if (sens_serials.size() > 0) {
                LOG.log(Level.INFO, String.format("%s: found %d sens_serials\n", sens_model_name,
                        sens_serials.size()));

                for (Integer sens_serial : sens_serials) {
                    // Instance nodes are built only for sensors not yet in dataNodes. With syncing
                    // on, the restored node's stored configs are kept and copied into the new
                    // DEVICE, and addInstanceNode then sets the READONLY serial to sens_serial.
                    if ((dataNodes.isEmpty()) || (! dataNodes.containsKey(sens_serial))) {
                        Node sens_node = getSensorModelNode(sens_model_name);
                        DEVICE dev = deviceConfig.createSensorDevice(sens_model_name);
                        DEVICE.READONLY ro = (DEVICE.READONLY) dev.groups.get("READONLY");
                        Integer oldSerial = ro.getSERIAL_NUMBER();
                        ro.setSERIAL_NUMBER(0); // don't send non-zero serial to registration
                        if (! oldSerial.equals(0)) {
                            LOG.log(Level.INFO, String.format("Adding sensorid:%d oldSerial:%d", sens_serial, oldSerial));
                        }

                        // add node to sync sensor
                        addInstanceNode(sens_node, sens_serial, dev,
                                (ATTR_VIZ.ROOT.v | ATTR_VIZ.CHANGE.v), true);

                    }

                    // Every sensor found under the model, new or already known, is registered with
                    // the server together with what getRegisteredGateways returns for that serial;
                    // any reply other than "OK" is logged as a warning.
                    DataNode dnode = getDataNode(sens_serial);
                    if (dnode != null) {
                        DEVICE ddev = dnode.getDev();
                        if (ddev instanceof SENSOR_DEV) {
                            SENSOR_DEV dev = (SENSOR_DEV)ddev;
                            String msg = gatewayAPIServer.registerSensor(sens_serial, dev.getType(),
                                    gatewayAPIServer.getRegisteredGateways(sens_serial));
                            if (!msg.equals("OK")) {
                                LOG.log(Level.WARNING, msg);
                            }
                        }
                    }
                }
            }
            else {
                LOG.log(Level.INFO, String.format("no sensors of type %s found\n", sens_model_name));
            }
        }

        // Second pass over existing model nodes: with syncing on, addModelNode uses each node as
        // given, refreshes its VPARMS configs and attaches a fresh Add action.
        Map<String,Node> gw_model_nodes = gateways_node.getChildren();
        if (gw_model_nodes != null) {
            for (Map.Entry<String,Node> entry : gw_model_nodes.entrySet()) {
                String gw_model_name = entry.getKey();
                Node gw_model_node = entry.getValue();
                EGW_DEV egw_dev = deviceConfig.findGatewayModelDevice(gw_model_name);
                // add add action to re-add default gateway, and change actions to change gateway properties
                addModelNode(gw_model_node, gw_model_name, egw_dev, true);
            }
        }
        else {
            LOG.log(Level.WARNING, "No gw_model_nodes found, ignored");
        }

        Map<String,Node> sens_model_nodes = wireless_nodes_node.getChildren();
        if (sens_model_nodes != null) {
            for (Map.Entry<String, Node> entry : sens_model_nodes.entrySet()) {
                String sens_model_name = entry.getKey();
                Node sens_model_node = entry.getValue();
                SENSOR_DEV sens_dev = deviceConfig.findSensorModelDevice(sens_model_name);
                // add add action to re-add default sensor, and change actions to change sensor properties
                if (sens_dev == null) {
                    // the model is no longer supported; give it a delete action
                    addDeleteNodeAction(sens_model_node, deviceConfig.createSensorDevice("9CT"));
                }
                else {
                    // some model in config.json
                    addModelNode(sens_model_node, sens_model_name, sens_dev, true);
                }
            }
        }
        else {
            LOG.log(Level.WARNING, "No sens_model_nodes found, ignored");
        }

    }

    // This is for re-registering already registered gateways when dslink.json is first loaded.
    private void registerRestoredGateway(Integer gw_serial) throws Exception {
        // Finds the gateway node by searching every gateway model node for a child named by the
        // serial; the first model holding it wins, and a missing node is only logged. The DEVICE
        // always comes from the Ethernet_3_0 model, whichever model node held the gateway.
        Node gw_node = null;
        for (String model_name : gateways_node.getChildren().keySet()) {
            Node model_node = gateways_node.getChild(model_name);
            gw_node = model_node.getChild(gw_serial.toString());
            if (gw_node != null) {
                break;
            }
        }
        if (gw_node == null) {
            LOG.log(Level.SEVERE, String.format("Failed to find GatewayID:%d when restoring the gateway.", gw_serial));
            return;
        }

        // getModelFromType maps the Ethernet_3_0 type to a model name, and a fresh DEVICE of that
        // model receives the stored values below.
        String gw_name = deviceConfig.getModelFromType(eGatewayType.Ethernet_3_0);
        EGW_DEV egw_dev = deviceConfig.createGatewayDevice(gw_name);

        // update egw_dev attribs with real values
        LinkedHashMap<String, GROUP> groups = egw_dev.getGroups();
        for (Map.Entry<String, GROUP> entry : groups.entrySet()) {
            GROUP group = entry.getValue();
            LinkedHashMap<String, DevAttr> attrs = group.getAttrs();
            for (Map.Entry<String, DevAttr> attrEntry : attrs.entrySet()) {
                String attr_name = attrEntry.getKey();
                DevAttr attr = attrEntry.getValue();
                // Stored configs win. An attribute the node lacks gets the model default, which is
                // also written to the node, so the next restore finds it.
                Value cur_val = gw_node.getConfig(attr_name);
                if (cur_val == null) {
                    cur_val = ValueUtils.toValue(attr.def_val());
                    gw_node.setConfig(attr_name, cur_val);
                }
                attr.setCurVal(ValueUtils.toObject(cur_val));
            }
        }

        addChangeActionsToInstanceNode(gw_node, egw_dev,ATTR_VIZ.CHANGE.v);
        // The change actions and the DataNode are set up first, since getDataNode just below
        // returns null for a serial with no DataNode.
        addInstanceNodeToDataNodes(gw_serial, gw_node, egw_dev);

        DataNode egw_node = getDataNode(gw_serial);

        // Timestamps are Instant.toString() text in ISO-8601 UTC form; health_checkup reads them
        // back with Instant.parse.
        String ts = (new Date()).toInstant().toString();
        egw_node.getEgw_health().setRegistered(true,ts);

        Gateway gate = genGateway(gw_serial, egw_dev);
        // The Gateway is built from the DEVICE's COMMS, SERVER and NETWORK values and marked not
        // dirty before registration. The synced value then takes the isDirty flag of the copy the
        // server returns from FindGateway.
        gate.setIsDirty(false);
        MineServer mineServer = gatewayAPIServer.getMineServer();
        mineServer.RegisterGateway(gate);
        setStatus(Util.Gate2String(gate));
        setStatus(String.format("registered egw %d", gw_serial));
        egw_node.getEgw_health().setSyncedValue(mineServer.FindGateway(gw_serial).getIsDirty(), ts);
    }

    /**
     * syncing true means dev_model_root is already the model node; false creates a serializable
     * child named dev_model_name. Non-root models get an Add action, skipped for virtual devices;
     * a ROOT_DEV model node becomes its own serial-0 instance with change actions; in simulate
     * mode the other models get their simulated instances.
     */
    private void addModelNode(Node dev_model_root, String dev_model_name, DEVICE dev, boolean syncing) {
        Node dev_model_node;
        if (syncing) {
            dev_model_node = dev_model_root;
        }
        else {
            dev_model_node = dev_model_root.createChild(dev_model_name).setSerializable(true).build();
        }
        populateModelAttribs(dev_model_node, dev);

        if (!(dev instanceof ROOT_DEV)) {
            populateModelWithAddAction(dev_model_node, dev, ATTR_VIZ.ADD.v, syncing);
        }

        if (dev instanceof ROOT_DEV) {
            // creates the root node with a change action
            addInstanceNode(dev_model_node,0,dev, ATTR_VIZ.CHANGE.v, syncing);
        }
        else {
            // occurs once per model
            // in simulate mode, add a node instance on start
            if (checkSimulate1000()) {
                genSimNodes(dev_model_name, dev, dev_model_node,true);
            }
        }
    }

    /**
     * Writes every cached item onto root under its dsName, in insertion order.
     */
    private void populateRoot() {
        // populate rootConfig
        LinkedHashMap<String, RootConfigItem> theConfig = getRootConfig();
        for (Map.Entry<String, RootConfigItem> entry : theConfig.entrySet()) {
            RootConfigItem item = entry.getValue();
            item.populate(root);
        }
    }

    // populate model with new model name, current attrib values - both DSA and CONFIG
    private void populateModelAttribs(Node dev_model_node, DEVICE dev) {
        // Only the virtual models' VPARMS group is shown on the model node.
        GROUP group = dev.getGroups().get("VPARMS");
        // Models without a VPARMS group get no configs here; the values come from each attribute's
        // cur_dsa_val.
        if (group != null) {
            LinkedHashMap<String, DevAttr> attribs = group.getAttrs();
            for (Map.Entry<String, DevAttr> entry : attribs.entrySet()) {
                String d_attr_name = entry.getKey();
                DevAttr d_attr = entry.getValue();
                Value v = d_attr.cur_dsa_val();
                dev_model_node.setConfig(d_attr_name, v);
            }
        }
    }

    /**
     * Attaches a non-serializable Add action node whose parameters are the DEVICE's attributes
     * visible on mask. Virtual devices return at once, so virtual sensor models never get an Add
     * action.
     */
    private void populateModelWithAddAction(Node node, DEVICE dev, Integer mask, Boolean syncing) {
        if (IsDeviceVirtual(dev)) return;

        // The handler uses the model's DEVICE as scratch: validation and
        // setValuesFromActionResponse write the caller's values into it, CopyDEVICE moves them
        // into a freshly created instance DEVICE, and the serial, device limit and instance node
        // follow. The model's serial is put back to 0 at the end, even when a later step failed,
        // so the next Add starts without one.
        Action action = new Action(Permission.WRITE, ar -> {
            try {
                String result = validateValuesFromActionResponse(dev, ar);

                if (result.equals("OK")) {
                    DEVICE the_dev;
                    if (dev instanceof SENSOR_DEV) {
                        // getModelName takes path segment 2: for a node at /wireless_nodes/M/Add
                        // the split gives "", wireless_nodes, M and Add, so M names the model
                        // whose fresh DEVICE is created.
                        the_dev = deviceConfig.createSensorDevice(getModelName(ar.getNode()));
                    }
                    else {
                        the_dev = deviceConfig.createGatewayDevice(getModelName(ar.getNode()));
                    }
                    if (checkEngineeringMode()) {
                        LOG.log(Level.INFO,
                                String.format("Add Action on Node: @%x, for Instance DEVICE: @%x, Action DEVICE: @%x",
                                        node.hashCode(), the_dev.hashCode(), dev.hashCode()));
                    }
                    // Values are written into the model DEVICE before the copy, so the instance
                    // DEVICE receives exactly what the caller sent plus the model's current values
                    // for the rest.
                    setValuesFromActionResponse(dev, ar);
                    CopyDEVICE(the_dev, dev, false);

                    // Get device serial
                    LinkedHashMap<String, GROUP> groups = dev.getGroups();
                    // The serial is read from the model DEVICE after the caller's values were
                    // written into it.
                    DEVICE.READONLY r = (DEVICE.READONLY) groups.get("READONLY");
                    Integer serialNumber = r.getSERIAL_NUMBER();
                    // For gateways the existing count plus one goes to Util.checkMaxGateways; for
                    // sensors the total sensor count is compared with the overall cap.
                    result = checkDevLimit(dev);

                    if (result.equals("OK")) {

                        // make add action node populate action
                        Node instance_node = addInstanceNode(ar.getNode().getParent(), serialNumber, the_dev,
                                (ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v), syncing);
                        // The instance goes under the Add node's parent, the model node, with ROOT
                        // and ADD visibility. addInstanceNode returns null only for a negative
                        // serial, which leads to the invalid-serial message.
                        if (instance_node != null) {
                            String tempString = String.format("dev: %s, data collected: %s", dev.getClass().getSimpleName(),
                                    getParameterMap(ar).toString());
                            LOG.log(Level.INFO, "{0}", tempString);

                            result = "OK";
                            // rePopulateNode sees the path end in Add, skips the group refresh and
                            // rewrites the model node from the new DEVICE with CHANGE visibility.
                            // performAddAction then talks to the server; its exceptions are logged
                            // while result stays "OK".
                            if (rePopulateNode(ar, the_dev)) {
                                try {
                                    result = performAddAction(the_dev, ar);
                                } catch (Exception ex) {
                                    LOG.log(Level.SEVERE, ex.toString());
                                }
                            } else {
                                result = "Not Ok";
                            }
                            WalkNodeTree(ar.getNode().getParent());
                        } else {
                            result = String.format("serial number %d is invalid", serialNumber);
                        }
                    }

                    // reset the serial number to no serial number so this add action remains useful for new additions
                    r.setSERIAL_NUMBER(0);
                }
                // One row is returned, holding the first failure message or the add result; an
                // exception elsewhere in the handler is logged and no row is added.
                Table t = ar.getTable();
                t.addRow(Row.make(new Value(result)));
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "Unexpected exception", ex);
            }
        });
        // add append parms as params
        // for each group, filter added node fields so they are not directly updatable
        ArrayList<Parameter> parms = prepParms(dev.getGroups(), mask);

        action.setParams(parms);
        action.addResult(new Parameter("Result", ValueType.STRING));

        // Not serializable: Add nodes are recreated on each start when sync calls addModelNode.
        Node add_action_node = node.createChild("Add").setSerializable(false).build();
        add_action_node.setAction(action);
    }

    /**
     * Collects, group by group in map order, one parameter for every attribute visible on mask.
     */
    protected ArrayList<Parameter> prepParms(LinkedHashMap<String, GROUP> groups, Integer mask) {
        ArrayList<Parameter> parms = new ArrayList<>();
        for (Map.Entry<String, GROUP> entry : groups.entrySet()) {
            GROUP group = entry.getValue();
            addAttrsUsingMask(parms, group, mask);
        }
        return parms;
    }

    protected void addAttrsUsingMask(ArrayList<Parameter> parms, GROUP group, Integer mask) {
        LinkedHashMap<String,DevAttr> attrs = group.getAttrs();
        for (Map.Entry<String,DevAttr> entry : attrs.entrySet()) {
            String attr_name = entry.getKey();
            DevAttr attr = entry.getValue();
            // Hidden attributes are skipped, and so are enum attributes whose type
            // makeParameterFrom does not handle, since it returns null for them.
            if (attr.getVisible_on(mask)) {
                Value v = attr.cur_dsa_val();
                Parameter p = makeParameterFrom(attr, attr_name, v);
                if (p != null) {
                    parms.add(p);
                }
            }
        }
    }

    /* Repopulate the model with the values received after add action completion.
    *  */
    protected void setValuesFromActionResponse(DEVICE dev, ActionResult ar)
    {
        final Boolean DEBUGGING = false;
        LinkedHashMap<String, GROUP> groups = dev.getGroups();
        for (Map.Entry<String, GROUP> entry : groups.entrySet()) {
            GROUP group = entry.getValue();
            LinkedHashMap<String, DevAttr> attrs = group.getAttrs();
            for (Map.Entry<String, DevAttr> attrsEntry : attrs.entrySet()) {
                String attr_name = attrsEntry.getKey();
                // Attributes missing from the invocation keep their current value. Names are
                // matched across all groups, so two groups sharing an attribute name both receive
                // the same value.
                Value v = ar.getParameter(attr_name);
                if (v != null) {
                    DevAttr attr = attrsEntry.getValue();
                    attr.setCurVal(ValueUtils.toObject(v));
                } else {
                    if (DEBUGGING) LOG.log(Level.INFO, "skipping: %s\n", attr_name);
                }
            }
        }
    }

    /**
     * serial < 0 returns null; serial 0 uses dev_model_node itself as the instance, as for root
     * devices and the wsn_server node; serial > 0 creates or reuses the child named by the serial
     * and writes the serial into the READONLY group. Then configs, the system id for positive
     * serials, change actions and the DataNode entry are set up, in that order.
     */
    private Node addInstanceNode(Node dev_model_node, Integer serial, DEVICE dev, Integer mask, Boolean syncing) {
        LinkedHashMap<String, GROUP> groups = dev.getGroups();

        if (serial >= 0) {
            SENSOR_DEV.MODES m = (SENSOR_DEV.MODES) groups.get("MODES");
            // Virtual sensors are not serialized, so they do not come back with a stored tree;
            // every other new instance node is.
            Boolean serialize = true;
            if (dev instanceof SENSOR_DEV) {
                serialize = serialize && ! m.getVIRTUAL();
            }

            Node instance_node = dev_model_node;
            // if there is a serial number, create instance node
            if (serial > 0) {
                // An existing child with this name is reused, so adding the same serial twice
                // rebuilds configs and actions on one node.
                instance_node = createNode(dev_model_node, serial, serialize);
                // give read_only value the serial number
                DEVICE.READONLY r = (DEVICE.READONLY) groups.get("READONLY");
                if (r != null) {
                    r.setSERIAL_NUMBER(serial);
                }
            }
            // populate extended node with node group and attribute info
            populateNode(instance_node, dev, mask, syncing);

            if (serial > 0) {
                // Positive serials only: the model node used for serial 0 never gets a system id
                // written.
                syncSysID(instance_node, dev, mask);
            }

            // add action change action node to instance node
            addChangeActionsToInstanceNode(instance_node, dev, ATTR_VIZ.CHANGE.v);

            addInstanceNodeToDataNodes(serial,instance_node,dev);
            // The stored hash triple is node, DEVICE and DataNode; serial 0 writes 0 in the
            // DataNode slot instead of looking one up.
            if (checkEngineeringMode()) {
                LOG.log(Level.INFO, String.format("AddInstance serial:%d Node: @%x, DEVICE: @%x, DataNode: @%x",
                        serial, instance_node.hashCode(), dev.hashCode(),
                        serial == 0 ?  0 : getDataNode(serial).hashCode()));
                instance_node.setConfig("NODE_DEV_DNODE_HASH",
                        new Value(String.format("@%x.@%x.@%x",
                                instance_node.hashCode(),
                                dev.hashCode(),
                                serial.equals(0) ?  0 : getDataNode(serial).hashCode())));
            }

            return instance_node;
        }
        return null;
    }

    // Reuses the instance node if it already exists, otherwise creates it.
    private Node createNode(Node dev_model_node, Integer serial, Boolean serialize) {
        // check if node exists
        Node existingNode = dev_model_node.getChild(String.valueOf(serial));
        // An existing node keeps its own serializable setting; serialize only applies to new
        // nodes.
        if (existingNode != null) {
            LOG.log(Level.INFO, String.format("Reusing instance node %s/%s", dev_model_node.getPath(), serial));
            return existingNode;
        }
        else {
            // create the instance node named by the serial number
            Node node = dev_model_node.createChild(String.valueOf(serial))
                    .setSerializable(serialize)
                    .build();
            if (node != null) {
                LOG.log(Level.INFO, String.format("Creating instance node: %s", node.getPath()));
            }
            return node;
        }
    }

    // populate node with current values
    private void populateNode(Node node, DEVICE dev, Integer mask, Boolean syncing) {
        LinkedHashMap<String, GROUP> groups = dev.getGroups();
        // The node's current configs decide, per attribute, which way values flow below.
        Map<String, Value> configs = node.getConfigurations();

        for (Map.Entry<String, GROUP> entry : groups.entrySet()) {
            GROUP group = entry.getValue();
            // initialize the device with stored values
            LinkedHashMap<String, DevAttr> attrs = group.getAttrs();
            for (Map.Entry<String, DevAttr> attrEntry : attrs.entrySet()) {
                String attr_name = attrEntry.getKey();
                DevAttr attr = attrEntry.getValue();
                // The DEVICE value is written to the node, if visible on mask, when the node has
                // no configs, lacks the attribute, or syncing is off. Otherwise the stored node
                // value is copied into the DEVICE, whatever the mask: a restored node holding
                // attribute X keeps its X, and the DEVICE takes that value on.
                if ((configs == null) || ! configs.containsKey(attr_name) || ! syncing) {
                    if (attr.getVisible_on(mask)) {
                        node.setConfig(attr_name, attr.cur_dsa_val());
                    }
                }
                else {
                    Value cur_val = node.getConfig(attr_name);
                    attr.setCurVal(ValueUtils.toObject(cur_val));
                }
            }
        }
    }

    /**
     * devId must already have a DataNode, since its node is used directly. Node configs are
     * rewritten from dev with ROOT and CHANGE visibility, then each group's action node, the child
     * named after the group, gets parameters rebuilt from dev's current values.
     */
    public void updateDeviceConfig(Integer devId, DEVICE dev)
    {
        Node dsNode = getDataNode(devId).getNode();
        populateNode(dsNode, dev, (ATTR_VIZ.ROOT.v | ATTR_VIZ.CHANGE.v), false);

        // refresh the parameters of each group's change action
        LinkedHashMap<String, GROUP> groups = dev.getGroups();

        for (Map.Entry<String, GROUP> entry : groups.entrySet())
        {
            ArrayList<Parameter> parms  = new ArrayList<>();
            String group_name = entry.getKey();
            GROUP group = entry.getValue();

            addAttrsUsingMask(parms,group, ATTR_VIZ.CHANGE.v);
            // Only groups with CHANGE-visible attributes have an action node, matching what
            // addChangeActionsToInstanceNode created for the same mask.
            if (parms.size() > 0) {
                Node actionNode = dsNode.getChild(group_name);
                Action action = actionNode.getAction();
                action.setParams(parms);
                actionNode.setAction(action);
            }
        }
    }

    /**
     * Copies the READONLY serial into SYSID and writes the SYSID attribute to the node regardless
     * of mask. A DEVICE without a READONLY group raises UnknownError, an Error that the catch
     * (Exception) blocks in this class do not catch.
     */
    private void syncSysID(Node node, DEVICE dev, Integer mask) {
        LinkedHashMap<String, GROUP> groups = dev.getGroups();
        DEVICE.READONLY ro = (DEVICE.READONLY) groups.get("READONLY");
        if (ro != null) {
            Integer sn = ro.getSERIAL_NUMBER();
            if (checkEngineeringMode()) {
                LOG.log(Level.INFO, String.format("Node: @%x sysID = %d 0x%x", node.hashCode(), sn, sn));
            }
            ro.setSYSID(sn);
            DevAttr attr = ro.getAttrs().get(ro.getSYSIDAttrName());
            node.setConfig(ro.getSYSIDAttrName(), attr.cur_dsa_val());
            return;
        }
        throw new UnknownError(String.format("could not syncSysID on node %s", node.getPath()));
    }

    /**
     * Enum attributes, recognised by the type of their default value, become enum parameters
     * listing the type's prompts, with the prompt for val's number selected. Other attributes keep
     * val's own type. An enum type not listed here is logged and yields null, which callers skip.
     */
    private Parameter makeParameterFrom(DevAttr attr, String attr_name, Value val) {

        // we'll need to make the enumerations strings - if they're not already
        // ** NOTE: If there is a new enum user attribute, put it here
        Object o = attr.def_val();
        if (o instanceof Enum) {
            if (o instanceof VIBE_MEASUREMENT_METHOD) {
                Value x = new Value(VIBE_MEASUREMENT_METHOD.getMeasurementMethod(val.getNumber().intValue()).prompt);
                return new Parameter(attr_name, ValueType.makeEnum(VIBE_MEASUREMENT_METHOD.getPrompts()), x)
                        .setDescription(attr.getDesc());
            }
            else if (o instanceof VIBE_INTENSITY_THRESHOLD) {
                Value x = new Value(VIBE_INTENSITY_THRESHOLD.getIntensityThreshold(val.getNumber().intValue()).prompt);
                return new Parameter(attr_name, ValueType.makeEnum(VIBE_INTENSITY_THRESHOLD.getPrompts()), x)
                        .setDescription(attr.getDesc());
            }
            else if (o instanceof VIBE_WINDOW_FUNCTION) {
                Value x = new Value(VIBE_WINDOW_FUNCTION.getWindowFunction(val.getNumber().intValue()).prompt);
                return new Parameter(attr_name, ValueType.makeEnum(VIBE_WINDOW_FUNCTION.getPrompts()), x)
                        .setDescription(attr.getDesc());
            }
            else if (o instanceof LOG_LEVEL) {
                Value x = new Value(LOG_LEVEL.getLogLevel(val.getNumber().intValue()).prompt);
                return new Parameter(attr_name, ValueType.makeEnum(LOG_LEVEL.getPrompts()), x)
                        .setDescription(attr.getDesc());
            }
            else {
                LOG.log(Level.WARNING, String.format("Enum type %s not supported", o.getClass().getSimpleName()));
            }
        } else {
            // not enum
            return new Parameter(attr_name, val.getType(), val).setDescription(attr.getDesc());
        }
        return null;
    }

    // Need this functionality in 2 places, populate node, add new node (accounting for node instance name)
    // add individual update actions to node for each group
    private void addChangeActionsToInstanceNode(Node node, DEVICE dev, Integer mask) {
        // Adds, for each group with attributes visible on mask, a non-serializable child named
        // after the group that carries its change action, then Reform and Delete. Virtual devices
        // get none of these.
        if (IsDeviceVirtual(dev)) return;

        LinkedHashMap<String, GROUP> groups = dev.getGroups();

        for (Map.Entry<String, GROUP> entry : groups.entrySet()) {
            String group_name = entry.getKey();
            GROUP group = entry.getValue();
            ArrayList<Parameter> parms = new ArrayList<>();
            addAttrsUsingMask(parms, group, mask) ;

            if (parms.size() > 0) {
                // auto-generate custom actions based on parms
                Action action = new Action(Permission.WRITE, ar -> {
                    try {
                        Node parent_node = ar.getNode().getParent();

                        // The passed in device is for the model. We want to update the instance of the device.
                        DEVICE the_dev = dev;
                        // Need to use the instance dev.
                        if ((dev instanceof EGW_DEV) || (dev instanceof SENSOR_DEV)) {
                            // For gateways and sensors the DataNode is looked up by dev's READONLY
                            // serial; a different object is only logged, and the DataNode's DEVICE
                            // is the one updated.
                            the_dev = getDataNode(getSerialNumber(dev)).getDev();
                            if (the_dev != dev) {
                                LOG.log(Level.SEVERE, String.format("Update action is working on a stale dev instance. %s != %s", the_dev,dev));
                            }
                        }

                        if (checkEngineeringMode()) {
                            LOG.log(Level.INFO,
                                    String.format(
                                            "Change Action @%x %s on %s {Node: @%x, DEVICE: @%x} for Parent Node: @%x, Instance DEVICE: @%x.",
                                            hashCode(),
                                            group_name,
                                            ar.getNode().getPath(),
                                            node.hashCode(),
                                            dev.hashCode(),
                                            parent_node.hashCode(),
                                            the_dev.hashCode()));
                        }

                        // check the values from the action response
                        String result = validateValuesFromActionResponse(dev, ar);

                        if (result.equals("OK")) {
                            String tempString = String.format("dev: %s, processing group: %s, data collected: %s\n",
                                                              the_dev.getClass().getSimpleName(), group_name,
                                                              getParameterMap(ar).toString());
                            LOG.log(Level.INFO, "{0}", tempString);

                            // copy the values from dev into the_dev
                            CopyDEVICE(the_dev, dev, false);
                            // rePopulateNode takes the group from the last path segment of this
                            // action node, which is the group name. An interrupted push sets the
                            // status and returns "Not OK".
                            if (rePopulateNode(ar, the_dev)) {
                                try {
                                    result = performUpdateAction(the_dev, group, ar);
                                } catch (InterruptedException ex) {
                                    setStatus(String.format("performUpdateAction failed, %s", ex.toString()));
                                    result = "Not OK";
                                }
                            } else {
                                result = "Not Ok";
                            }
                        }
                        // update parameters with new values
                        // from ar, find the attributes in the_dev and then get their values.
                        // update the params based on the_dev not GUI gotten parms in ar-params
                        Map<String, Object> fromUser = getParameterMap(ar);
                        ArrayList<Parameter> newParms = new ArrayList<>();
                        GROUP the_dev_group = the_dev.groups.get(group_name);
                        LinkedHashMap<String,DevAttr> the_dev_Attrs = the_dev_group.getAttrs();
                        // Only parameters the caller actually sent are rebuilt; when none match,
                        // the old parameter list stays in place and an error is logged.
                        for (String parm_name : fromUser.keySet()) {
                            if (the_dev_Attrs.containsKey(parm_name)) {
                                // find this parm name as saved for this instance
                                DevAttr the_dev_attr = the_dev_Attrs.get(parm_name);
                                // then get the value as saved for this instance
                                Value v = the_dev_attr.cur_dsa_val();
                                // make new Parameter using updated info
                                Parameter p = makeParameterFrom(the_dev_attr, parm_name, v);
                                if (p != null) newParms.add(p);
                            }
                        }
                        if (newParms.size() > 0 ) {
                            ar.getNode().getAction().setParams(newParms);
                        }
                        else {
                            LOG.log(Level.SEVERE, "newParms size is 0");
                        }

                        Table t = ar.getTable();
                        t.addRow(Row.make(new Value(result)));
                    } catch (Exception ex) {
                        LOG.log(Level.SEVERE, "Unexpected exception", ex);
                    }
                });
                action.setParams(parms);
                action.addResult(new Parameter("Result", ValueType.STRING));

                Node add_action_node = node.createChild(group_name).setSerializable(false).build();
                add_action_node.setAction(action);
            }
        }

        // Reform and Delete are added after the group actions; each checks the DEVICE itself to
        // decide whether it applies.
        addReformNodeAction(node,dev);
        addDeleteNodeAction(node,dev);
    }

    /**
     * Gateways only: adds a Reform action that asks the server to reform the network of the serial
     * at path segment 3, so /gateways/M/1234/Reform gives 1234. An "already reformed" exception is
     * returned without its "java.lang.Exception: " prefix; other failures are logged and returned
     * as text.
     */
    private void addReformNodeAction(Node node, DEVICE dev)
    {
        if (dev instanceof EGW_DEV) {
            Action action = new Action(Permission.WRITE, ar -> {
                try {
                    String result = "OK";
                    Integer serialNumber = getSerialNumber(ar.getNode());
                    if (dev instanceof EGW_DEV) {
                        try {
                            gatewayAPIServer.reformNetwork(serialNumber);
                        } catch (Exception ex) {
                            if (ex.toString().contains("already reformed")) {
                                // ignore this for now
                                result = ex.toString().replace("java.lang.Exception: ","");
                            }
                            else {
                                LOG.log(Level.WARNING, ex.toString());
                                result = ex.toString();
                            }
                        }
                    } else {
                        result = String.format("device %s not supported", dev.getClass().getSimpleName());
                    }
                    Table t = ar.getTable();
                    t.addRow(Row.make(new Value(result)));
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, "Unexpected exception", ex);
                }
            });
            action.addResult(new Parameter("Result", ValueType.STRING));

            Node add_action_node = node.createChild("Reform").setSerializable(false).build();
            add_action_node.setAction(action);
        }
    }

    // Refresh the dev and its node from the action's parameters
    private Boolean rePopulateNode(ActionResult ar, DEVICE dev) {
        // get the group name originating the change action from the node path - must be last part

        String[] parts = ar.getNode().getPath().split("/");
        // The last path segment names the group: /wireless_nodes/M/1234/COMMS gives COMMS, while
        // Add actions skip the group step. Every attribute of the group is set from the
        // parameters, null included when one is missing, with a warning. The parent node is then
        // rewritten from dev with CHANGE visibility and syncing off. Always returns true.
        String g_name = parts[parts.length-1];
        GROUP group = null;

        if (!g_name.equals("Add")) {
            //populate node with current values
            group = dev.getGroups().get(g_name);
            if (group != null) {
                //initialize the device with stored values
                LinkedHashMap<String, DevAttr> attrs = group.getAttrs();
                for (Map.Entry<String, DevAttr> entry : attrs.entrySet()) {
                    String attr_name = entry.getKey();
                    DevAttr attr = entry.getValue();
                    Value v = ar.getParameter(attr_name);
                    if (v == null) LOG.log(Level.WARNING, String.format("Repop node %s attr %s = null?", ar.getNode().getPath(), attr_name));
                    attr.setCurVal(ValueUtils.toObject(v));
                }
            }
        }
        Node n = ar.getNode().getParent();
        populateNode(n, dev, ATTR_VIZ.CHANGE.v,false);
        return true;
    }


    /**
     * Copies each attribute of src into the same group and name in dst, which must have them, by
     * printing the source value, current or with defaults the default, and parsing it back. The
     * parser is picked by the class name of the current value even when defaults are copied, so
     * that value must be non-null. Double 2.5 goes through "2.5" back to 2.5; a Value is copied as
     * its String; unknown types become null.
     */
    public static void CopyDEVICE(DEVICE dst, DEVICE src, boolean defaults) {
        for (Map.Entry<String, GROUP> entry : src.getGroups().entrySet()) {
            String groupName = entry.getKey();

            GROUP g = entry.getValue();
            LinkedHashMap<String, DevAttr> g_attrs = g.getAttrs();

            for (Map.Entry<String, DevAttr> attrEntry : g_attrs.entrySet()) {
                String attrName = attrEntry.getKey();
                DevAttr attr = attrEntry.getValue();
                String attrType = attr.cur_val().getClass().getSimpleName();
                Object v = null;

                String attrStr;
                if (defaults) {
                    attrStr = attr.def_val().toString();
                }
                else {
                    attrStr = attr.cur_val().toString();
                }

                switch (attrType) {
                    case "Value":
                    case "String":
                        v = String.valueOf(attrStr);
                        break;
                    case "Double":
                        v = Double.valueOf(attrStr);
                        break;
                    case "Integer":
                        v = Integer.valueOf(attrStr);
                        break;
                    case "Boolean":
                        v = Boolean.valueOf(attrStr);
                        break;
                    // Enums are not directly assignable. Values were explicitly converted to strings back when parms
                    // were made. See makeParameterFrom so conversions don't have to occur here.
                    case "LOG_LEVEL":
                        v = LOG_LEVEL.getValue(attrStr);
                        break;
                    case "VIBE_WINDOW_FUNCTION":
                        v = VIBE_WINDOW_FUNCTION.getValue(attrStr);
                        break;
                    case "VIBE_MEASUREMENT_METHOD":
                        v = VIBE_MEASUREMENT_METHOD.getValue(attrStr);
                        break;
                    case "VIBE_INTENSITY_THRESHOLD":
                        v = VIBE_INTENSITY_THRESHOLD.getValue(attrStr);
                        break;
                    default:
                        v = null;
                        break;
                }
                // update our dst device
                DevAttr dstAttr = dst.getGroups().get(groupName).getAttrs().get(attrName);

                // this assignment is done to make sure the previous instance is fully decoupled from the dst instance
                dstAttr.setCurVal(v);
            }
        }
    }

    /**
     * Copies configDev's values into a fresh DEVICE for the type's model, resets configDev and the
     * model DEVICE to defaults from two more fresh DEVICEs, and builds the instance node with
     * CHANGE visibility and syncing off, so the copied values overwrite stored configs. Each
     * failed lookup throws NullPointerException naming what was missing.
     */
    public EGW_DEV addNewGateway(int GatewayID, eGatewayType type, DEVICE configDev) throws Exception {

        String gw_name = deviceConfig.getModelFromType(type);
        if (gw_name != null) {
            Node gw_model_node = getGatewayModelNode(gw_name);
            if (gw_model_node != null) {
                EGW_DEV egw_dev = deviceConfig.createGatewayDevice(gw_name);
                if (egw_dev != null) {
                    EGW_DEV model_egw_dev = deviceConfig.findGatewayModelDevice(gw_name);
                    // The copy into egw_dev happens before configDev is reset, so the caller's
                    // values survive in the new instance only.
                    CopyDEVICE(egw_dev, configDev, false);
                    CopyDEVICE(configDev, deviceConfig.createGatewayDevice(gw_name), true);
                    CopyDEVICE(model_egw_dev, deviceConfig.createGatewayDevice(gw_name), true);

                    Node gw_instance_node = addInstanceNode(gw_model_node, GatewayID, egw_dev, ATTR_VIZ.CHANGE.v, false);
                    if (gw_instance_node != null) {
                        return egw_dev;
                    } else {
                        throw new NullPointerException(String.format("could not addInstanceNode for gw_name: %s", gw_name));
                    }
                } else {
                    throw new NullPointerException(String.format("could not find dev for gw_name: %s", gw_name));
                }
            } else {
                throw new NullPointerException(String.format("could not find gw_node: %s", gw_name));
            }
        } else {
            throw new NullPointerException(String.format("could not find gw_type: %s", type.name()));
        }
    }

    /**
     * Null when the serial has no DataNode or its DEVICE is not a gateway.
     */
    public EGW_DEV getEGW_Device(int GatewayID) {

        EGW_DEV egw_dev = null;

        DataNode node = getDataNode(GatewayID);
        if (node != null) {
            DEVICE nodeDev = node.getDev();
            if (nodeDev instanceof EGW_DEV) {
                egw_dev = (EGW_DEV)nodeDev;
            }
        }

        return egw_dev;
    }

    /**
     * Update gateway status (connectivity and sync-ness)
     * Called to reflect connectivity change and when a gateway synced.
     * @param serialNumber
     * @param socket_connected
     * @param gateway_synced
    */
    public void updateGatewayStatus(Integer serialNumber,
                                      Boolean socket_connected,
                                      Boolean gateway_synced) {

        // A null gateway_synced leaves the synced value untouched; the health loop passes null to
        // mark a gateway offline without changing its sync state.
        DataNode egw_node = getDataNode(serialNumber);
        if (egw_node != null) {
            EGWHealth e_health = egw_node.getEgw_health();
            String ts = (new Date()).toInstant().toString();

            e_health.setSocketConnectedValue(socket_connected, ts);
            if (gateway_synced != null) {
                e_health.setSyncedValue(gateway_synced,ts);
            }
        }


        // break leaves only the inner loop, so if several model nodes held the serial, the last
        // one searched wins.
        Node gw_node = null;
        MineServer mineServer = gatewayAPIServer.getMineServer();

        // find the gateway's node in the tree
        for (String model_name : gateways_node.getChildren().keySet()) {
            Node model_node = gateways_node.getChild(model_name);
            for (String gw_node_name : model_node.getChildren().keySet()) {
                if (gw_node_name.equals(Integer.toString(serialNumber))) {
                    gw_node = model_node.getChild(gw_node_name);
                    break;
                }
            }
        }

        if (gw_node != null) {
            // find the attribute, if regenerating gateway from a device, this should be candidate for optimization
            String gw_name = deviceConfig.getModelFromType(eGatewayType.Ethernet_3_0);
            // The server's firmware version is written to the node config and to a fresh
            // Ethernet_3_0 DEVICE created here, not to the DEVICE held in the DataNode.
            EGW_DEV egw_dev = deviceConfig.createGatewayDevice(gw_name);
            LinkedHashMap<String, GROUP> groups = egw_dev.getGroups();
            DevAttr attr = groups.get("TYPE").getAttrs().get("firmwareVersion");
            Gateway gate = mineServer.FindGateway(serialNumber);
            if (gate != null) {
                // check the current value of the firmware version
                Value cur_val = ValueUtils.toValue(gate.getGatewayFirmwareVersion());
                // update device configuration with this value
                gw_node.setConfig("firmwareVersion", cur_val);
                attr.setCurVal(ValueUtils.toObject(cur_val));
            }
        }
    }



    /**
     * Marks the sensor as checked in with the current timestamp.
     *
     * @param SensorID
     */
    public void persistSensor(int SensorID) {
        // The serial must belong to a sensor with a DataNode, since comms and
        // wireless_sensor_health are used directly. The timestamp set here is what health_checkup
        // measures later check-ins from.
        DataNode sensor_node = getDataNode(SensorID);
        String ts = (new Date()).toInstant().toString(); // persist data with current timestamp
        sensor_node.getWireless_sensor_health().setTSValue(ts, ts);
        sensor_node.getComms().setStatusValue(Comms.STATUS.Up, ts);
        sensor_node.getComms().setMissedCheckinValue(0, ts);
    }

    // a sensor is virtual when its MODES group marks it so
    private boolean IsDeviceVirtual(DEVICE dev) {
        try {
            if (dev instanceof SENSOR_DEV) {
                DevAttr virtualAttr = dev.groups.get("MODES").getAttrs().get("virtual");
                // Compares the attribute's text with "true"; a missing MODES group, missing
                // attribute or null value lands in the catch and counts as not virtual.
                return "true".equals(virtualAttr.cur_val().toString());
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // dump the nodes below children with their attributes, configs and actions
    private StringBuilder WalkNodeTree(Map<String, Node> children, StringBuilder sb) {
        // Depth first: each child's descendants are written before the child's own path,
        // attribute, config and action lines.
        if (children == null) return sb;

        for (Map.Entry<String, Node> entry : children.entrySet()) {
            Node childNode = entry.getValue();
            sb = WalkNodeTree(childNode.getChildren(), sb);
            sb.append(String.format("%s = @%x\n", childNode.getPath(), childNode.hashCode()));

            Map<String, Value> attributes = childNode.getAttributes();
            if (attributes != null) {
                for (Map.Entry<String, Value> attrEntry : attributes.entrySet()) {
                    sb.append(String.format("%s ATR %s = %s\n", childNode.getPath(), attrEntry.getKey(),
                            attrEntry.getValue().toString()));
                }
            }

            Map<String, Value> configurations = childNode.getConfigurations();
            if (configurations != null) {
                for (Map.Entry<String, Value> cfgEntry : configurations.entrySet()) {
                    sb.append(String.format("%s CFG %s = %s\n", childNode.getPath(), cfgEntry.getKey(),
                            cfgEntry.getValue().toString()));
                }
            }

            Action action = childNode.getAction();
            if (action != null) {
                sb.append(String.format("%s ACTION @%x STR %s PARMS {%s} \n", childNode.getPath(),
                        action.hashCode(), action.toString(), action.getParams().toString()));
            }
        }
        return sb;
    }

    private void WalkNodeTree(Node parent) {
        // The tree is only walked and logged in engineering mode.
        if (checkEngineeringMode()) {
            LOG.log(Level.INFO, String.format("%s", WalkNodeTree(parent.getChildren(), new StringBuilder()).toString()));
        }
    }

    // the action node sits below the instance node, which sits below the model node
    private void DeleteNodeUsingAction(ActionResult ar, int serialNumber, Node treeTop) {
        // The node comes out of the tree before its DataNode is dropped; both dumps appear only in
        // engineering mode.
        Node deleteNode = ar.getNode();
        Node instanceNode = deleteNode.getParent();
        Node modelNode = instanceNode.getParent();
        WalkNodeTree(instanceNode);
        modelNode.removeChild(instanceNode);
        deleteDataNode(serialNumber);
        WalkNodeTree(treeTop);
    }

    /**
     * Adds a Delete action to gateway and sensor nodes that are not virtual. The serial comes from
     * dev when the action runs. A gateway is unregistered first, and a failure there only changes
     * the result text; the node is deleted either way. A non-virtual sensor is deleted and then
     * dropped from every gateway's wireless-node list.
     */
    private void addDeleteNodeAction(Node node, DEVICE dev) {
        if (IsDeviceVirtual(dev)) return;

        if ((dev instanceof EGW_DEV) || (dev instanceof SENSOR_DEV)) {
            Action action = new Action(Permission.WRITE, ar -> {
                try {
                    String result = "OK";
                    Integer serialNumber = getSerialNumber(dev);
                    LOG.log(Level.INFO, String.format("DeleteAction(serialNumber:%d)", serialNumber));
                    ArrayList<Integer> serials = null;
                    if (checkEngineeringMode()) {
                        serials = getAllSerialNumbers();
                    }

                    if (dev instanceof EGW_DEV) {
                        try {
                            EGW_DEV.COMMS gw_c = (EGW_DEV.COMMS) dev.getGroups().get("COMMS");
                            LOG.info(String.format("Unregistering gateway %d which has %d sensors currently registered to it",
                                    serialNumber, gw_c.getWIRELESS_NODES_SIZE()));
                            // Removes the gateway from the server under the Ethernet_3_0 type,
                            // whatever model node it sat under.
                            gatewayAPIServer.unRegisterGateway(serialNumber, eGatewayType.Ethernet_3_0);
                        } catch (Exception e) {
                            result = String.format("gateway %d already unregistered.", serialNumber);
                        }
                        DeleteNodeUsingAction(ar, serialNumber, gateways_node);
                    }
                    else if (dev instanceof SENSOR_DEV) {
                        SENSOR_DEV.MODES m = (SENSOR_DEV.MODES) dev.getGroups().get("MODES");
                        if (!m.getVIRTUAL()) {
                            // Gateway serials are collected before the node goes away; then each
                            // gateway's DEVICE drops the sensor and updateDeviceConfig rewrites
                            // its node and change parameters.
                            ArrayList<Integer> gateway_serials = getGatewaySerials();
                            DeleteNodeUsingAction(ar, serialNumber, wireless_nodes_node);
                            // drop the sensor from every gateway's wireless node list
                            for (Integer gw_serial : gateway_serials) {
                                EGW_DEV gw_dev = getEGW_Device(gw_serial);
                                EGW_DEV.COMMS gw_c = (EGW_DEV.COMMS) gw_dev.getGroups().get("COMMS");
                                gw_c.removeWIRELESS_NODE(serialNumber);
                                updateDeviceConfig(gw_serial, gw_dev);
                            }
                        }
                    }
                    else {
                        result = String.format("delete for device %s not supported", dev.getClass().getSimpleName());
                    }

                    Table t = ar.getTable();
                    t.addRow(Row.make(new Value(result)));

                    if (checkEngineeringMode()) {
                        ArrayList<Integer> endSerials = getAllSerialNumbers();
                        // After one delete exactly one serial must be gone, for example 5 before
                        // and 4 after; otherwise both lists are logged.
                        if (serials.size() - 1 != endSerials.size()) {
                            LOG.log(Level.SEVERE, String.format("Serial list inconsistent.\nold: %s\nnew: %s",
                                    serials.toString(), endSerials.toString()));
                        }
                    }
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, "Unexpected exception", ex);
                }
            });
            action.addResult(new Parameter("Result", ValueType.STRING));

            Node add_action_node = node.createChild("Delete").setSerializable(false).build();
            add_action_node.setAction(action);
        }
    }

    /**
     * A serial with no DataNode is logged and nothing changes. In engineering mode the removed
     * DataNode and its DEVICE are stripped, so code still holding them fails fast with
     * NullPointerException.
     */
    private void deleteDataNode(Integer name) {
        if (dataNodes.containsKey(name)) {
            LOG.log(Level.INFO, "{0} key exists, will delete", name);
        }
        int origSize = dataNodes.size();
        DataNode removed = dataNodes.remove(name);
        if (removed == null) {
            LOG.log(Level.SEVERE, String.format("For some reason dataNodes.remove (%s) returned null. PLEASE RESTART YOUR DSLINK.", name));
            return;
        }
        // clear the references so stale uses show up quickly
        if (checkEngineeringMode()) {
            removed.comms = null;
            removed.dev.groups = null;
            removed.dev = null;
            removed.wireless_sensor_health = null;
            removed.egw_health = null;
        }
        int newSize = dataNodes.size();
        if (newSize != origSize - 1) {
            LOG.log(Level.SEVERE, String.format("deleteDataNode(%d) error. newSize:%d origSize:%d", name, newSize, origSize));
        }
    }

    /**
     * Returns null only when gateways_node has no children map; a model name not among its
     * children throws instead, unlike getSensorModelNode.
     */
    private Node getGatewayModelNode(String gw_name) {
        Node curNode = gateways_node;
        Map<String, Node> kids = curNode.getChildren();
        if (kids == null) {
            return null;
        }
        Node node = kids.get(gw_name);
        if (node == null) {
            throw new NullPointerException(String.format("could not find gateway model node %s", gw_name));
        }
        return node;
    }

    /**
     * Builds a Gateway from the DEVICE's type and serial, then fills its settings through
     * updateGateway.
     */
    public Gateway genGateway(Integer serial, EGW_DEV dev) {
        eGatewayType egw_type = dev.getType();
        Gateway gate = new Gateway(serial, egw_type);
        updateGateway(gate, dev);
        return gate;
    }

    /**
     * Copies the COMMS report, poll and network-list intervals, the SERVER firewall address and
     * port, also stored as ServerHostAddress2 and Port2, and the NETWORK addresses onto the
     * Gateway. A DEVICE serial differing from the Gateway's id is only logged.
     */
    public void updateGateway(Gateway gate, EGW_DEV dev) {
        LinkedHashMap<String, GROUP> groups = dev.getGroups();
        DEVICE.READONLY ro = (DEVICE.READONLY) groups.get("READONLY");
        Integer dev_serial = ro.getSERIAL_NUMBER();
        Integer gw_serial = gate.getGatewayID();
        if (!gw_serial.equals(dev_serial)) {
            LOG.log(Level.SEVERE, String.format("Gateway object creation inconsistency! GateID:%d DevID:%d", gw_serial, dev_serial));
        }

        EGW_DEV.COMMS c = (EGW_DEV.COMMS) groups.get("COMMS");
        EGW_DEV.SERVER s = (EGW_DEV.SERVER) groups.get("SERVER");
        EGW_DEV.NETWORK n = (EGW_DEV.NETWORK) groups.get("NETWORK");

        Double reportInterval = c.getREPORT_INTERVAL();
        Double pollInterval = c.getPOLL_INTERVAL();
        gate.UpdateReportInterval(reportInterval);
        gate.UpdatePollInterval(pollInterval);

        String ip = s.getFIREWALL_IP();
        Integer port = s.getFIREWALL_PORT();
        gate.UpdateServerInformation(ip, port);
        gate.ServerHostAddress2 = ip;
        gate.Port2 = port;

        gate.UpdateGatewayIP(n.getIP_ADDRESS(), n.getNETMASK(), n.getDEFAULT_ROUTER_IP(), n.getDNS_IP(), n.getDNS2_IP());

        double networkListInterval = c.getNETWORK_LIST_INTERVAL();
        gate.setNetworkListInterval(networkListInterval);
    }

    //region Sensor Actions

    public SENSOR_DEV addNewSensor(int SensorID, eSensorApplication sa) throws Exception {

        String sens_name = deviceConfig.getModelFromType(sa);
        if (sens_name != null) {
            Node sens_model_node = getSensorModelNode(sens_name);
            if (sens_model_node != null) {
                SENSOR_DEV sens_dev = null;

                // An existing sensor DataNode supplies its DEVICE, so stored values carry over; a
                // non-sensor DataNode throws, and a sensor of another application type makes the
                // method return null.
                DataNode dataNode = getDataNode(SensorID);
                if (dataNode != null){
                    DEVICE dataNodeDev = dataNode.getDev();
                    if (!(dataNodeDev instanceof SENSOR_DEV)) {
                        throw new NullPointerException(String.format("DataNode type was %s, which is not a SENSOR_DEV.",
                                dataNodeDev.getClass().getSimpleName()));
                    }
                    else {
                        // no need to copy - everything is already syncd and null (transient when loaded) doesn't
                        // need to be reloaded
                        sens_dev = (SENSOR_DEV) dataNodeDev;
                    }
                }
                if (sens_dev == null) {
                    // create a prepopulated device
                    sens_dev = deviceConfig.createSensorDevice(sens_name);
                }
                else if (! sens_dev.type.equals(sa)) {
                    return null;
                }

                SENSOR_DEV model_sens_dev = deviceConfig.findSensorModelDevice(sens_name);
                if (model_sens_dev != null) {
                    // Reuses the node named by the serial if present and replaces the DataNode;
                    // syncing off writes the DEVICE values onto the node.
                    Node sens_instance_node = addInstanceNode(sens_model_node, SensorID, sens_dev,
                            (ATTR_VIZ.ROOT.v | ATTR_VIZ.CHANGE.v), false);
                    if (sens_instance_node != null) {
                        return sens_dev;
                    } else {
                        throw new NullPointerException(String.format("could not addInstanceNode for sens_name: %s", sens_name));
                    }
                } else {
                    throw new NullPointerException(String.format("could not find model dev for sens_name: %s", sens_name));
                }
            }
            else {
                throw new NullPointerException(String.format("could not find model node for sens_name: %s", sens_name));
            }
        }
        else {
            throw new NullPointerException(String.format("could not find sens_name for eSensorApplication: %s",sa.name()));
        }
    }

    /**
     * Null when the model has no node or wireless_nodes has no children map.
     */
    private Node getSensorModelNode(String sens_name) {
        Node curNode = wireless_nodes_node;
        Map<String, Node> kids = curNode.getChildren();
        if (kids != null) {
            return kids.get(sens_name);
        }
        else{
            return null;
        }
    }

    /**
     * The Sensor is built with a fixed hardware version string and eFirmwareGeneration.Commercial;
     * the intervals and counts come from the COMMS group.
     */
    public Sensor genSensor(int SensorID, SENSOR_DEV sens_dev) throws Exception {

        LinkedHashMap<String, GROUP> g = sens_dev.getGroups();
        SENSOR_DEV.COMMS c = (SENSOR_DEV.COMMS) g.get("COMMS");
        eSensorApplication sensorApplication = sens_dev.getType();
        Double reportInterval = c.getREPORT_INTERVAL();
        Integer linkInterval = c.getLINK_INTERVAL();
        Integer retryCount = c.getRETRY_COUNT();
        Integer recoveryCount = c.getRECOVERY_COUNT();
        Sensor sensor = new Sensor(SensorID,
                sensorApplication,
                "3.3.3.3", // hardware version
                eFirmwareGeneration.Commercial,
                reportInterval,
                linkInterval,
                retryCount,
                recoveryCount);

        return sensor;
    }

    /**
     * Collects each gateway model node's children whose names are all digits and parse to a
     * positive int, skipping action nodes such as Add. "0042" gives 42; a digit string past
     * Integer.MAX_VALUE fails to parse and is logged. A model node with no children map ends the
     * scan early with what was found so far.
     */
    public ArrayList<Integer> getGatewaySerials() {
        ArrayList<Integer> serials = new ArrayList<Integer>();
     // iterate through ds node gateways to get serial numbers from EGW_DEV_ models
        LinkedHashMap<String,EGW_DEV> egw_devs = deviceConfig.getEGWDevs();
        for (String dev_name : egw_devs.keySet()) {
            Node dev_node = getGatewayModelNode(dev_name);
            Map<String, Node> kids = dev_node.getChildren();
            if (kids != null) {
                for (String node_name : kids.keySet()) {
                    if (node_name.matches("[0-9][0-9]*")) {
                        Integer serial;
                        try {
                            serial = Integer.parseInt(node_name);
                            if (serial > 0) {
                                serials.add(serial);
                            }
                        } catch (NumberFormatException e) {
                            LOG.log(Level.WARNING, String.format("looking at node_name:%s - cannot create an integer from it", node_name));
                        }
                    }
                }
            }
            else {
                return serials;
            }
        }
        return serials;
    }

    /**
     * Every sensor model in deviceConfig must have a node under wireless_nodes, because a missing
     * one makes getSensorModelNode return null before getChildren is called.
     */
    public ArrayList<Integer> getSensorSerials() {
        ArrayList<Integer> serials = new ArrayList<Integer>();

        LinkedHashMap<String, SENSOR_DEV> sens_devs = deviceConfig.getSensorDevs();
        for (String dev_name : sens_devs.keySet()) {
            Node dev_node = getSensorModelNode(dev_name);
            Map<String, Node> kids = dev_node.getChildren();
            if (kids != null) {
                for (String node_name : kids.keySet()) {
                    if (node_name.matches("[0-9][0-9]*")) {
                        Integer serial;
                        try {
                            serial = Integer.parseInt(node_name);
                            if (serial > 0) {
                                serials.add(serial);
                            }

                        } catch (NumberFormatException e) {
                            LOG.log(Level.WARNING, String.format("looking at node_name:%s - cannot create an integer from it", node_name));
                        }
                    }
                }
            }
        }
        return serials;
    }

    /**
     * Gateway serials first, then sensor serials; duplicates are kept.
     */
    public ArrayList<Integer> getAllSerialNumbers() {
        ArrayList<Integer> list = getGatewaySerials();
        list.addAll(getSensorSerials());
        return list;
    }

    /**
     * Same name rules as getSensorSerials, for one model; an unknown model gives an empty list.
     */
    public ArrayList<Integer> getSensorSerialsFromModelName(String sens_model_name) {
        ArrayList<Integer> serials = new ArrayList<Integer>();

        Node dev_node = getSensorModelNode(sens_model_name);
        if (dev_node != null) {
            Map<String, Node> kids = dev_node.getChildren();
            if (kids != null) {
                for (String node_name : kids.keySet()) {
                    if (node_name.matches("[0-9][0-9]*")) {
                        Integer serial;
                        try {
                            serial = Integer.parseInt(node_name);
                            if (serial > 0) {
                                serials.add(serial);
                            }
                        } catch (NumberFormatException e) {
                            LOG.log(Level.WARNING, String.format("looking at node_name:%s - cannot create an integer from it", node_name));
                        }
                    }
                }
            }
        }
        return serials;
    }
    //endregion


    private String performAddAction(DEVICE dev, ActionResult ar) throws Exception {
        String msg;
        String result = "OK";

        // Sensors only get a status message here. A gateway already known to the server is removed
        // and registered again with the new DEVICE, then sent an update; an interruption becomes
        // the result text.
        DEVICE.READONLY r = (DEVICE.READONLY) dev.getGroups().get("READONLY");
        Integer serialNumber = r.getSERIAL_NUMBER();

        if (dev instanceof SENSOR_DEV) {

            Map<String, Object> parms = getParameterMap(ar);
            // log what we know about what actually came back in the call.
            msg = String.format("process: %s\n", parms.toString());
            setStatus(msg);
        }
        else if (dev instanceof EGW_DEV) {

            Map<String, Object> parms = getParameterMap(ar);
            // log what we know about what actually came back in the call.
            msg = String.format("process: %s\n", parms.toString());
            setStatus(msg);

            try {
                // Explicitly remove the gateway first, then add the gateway again
                Gateway gate = gatewayAPIServer.getMineServer().FindGateway(serialNumber);
                if (gate != null) {
                    // destroy the gateway, if not already done.
                    gatewayAPIServer.getMineServer().RemoveGateway(serialNumber);
                }
                gatewayAPIServer.registerGateway(serialNumber, eGatewayType.Ethernet_3_0, (EGW_DEV) dev);
                gatewayAPIServer.pushUpdateToGateway(serialNumber);
            }
            catch (InterruptedException e) {
                msg = e.toString();
                result = msg;
            }
        }
        else {
            msg = String.format("Adding %s is not supported yet",dev.getClass().getSimpleName());
            result = msg;
        }
        setStatus(msg);

        return result;
    }




    private String performUpdateAction(DEVICE dev, GROUP group, ActionResult ar) throws InterruptedException {

        String result;
        // Dispatch by DEVICE type; whatever comes back is also written to the status.
        if (dev instanceof EGW_DEV) {
            // update the EGW device no side effects
            result = performUpdateOnEGW(dev, group, ar);
        }
        else if (dev instanceof SENSOR_DEV) {
            // update the SENSOR device - watch for side effects and perform the update
            result = performUpdateOnSensor(dev, group, ar);
        } else if (dev instanceof WSN_SERVER_DEV) {
            result = performUpdateOnGatewayAPIServer(dev, group,ar);
        } else {
            // not sure what type of device this is
            result = String.format("Updating DEV %s is not supported yet", dev.getClass().getSimpleName());
        }
        setStatus(result);

        return result;
    }

    /**
     * When calling this always use the gate instance the gateway is referencing directly
     * @param dev
     * @param group
     * @param ar
     * @return
     */
    private String performUpdateOnEGW(DEVICE dev, GROUP group, ActionResult ar) {

        String msg = String.format("Updated EGW with %s", getParameterMap(ar).toString());

        LinkedHashMap<String, GROUP> g = dev.getGroups();
        // The switch compares the group's simple class name: COMMS and NETWORK take the caller's
        // parameters, and NETWORK also forces configuration on the gateway. Every group then
        // refreshes the server's Gateway from dev and calls updateSensorRegistration with true.
        // Always returns "OK".
        String group_name = group.getClass().getSimpleName();
        // if this is a network push, remind the gateway this is a firewall change
        Boolean forceConfig = false;
        switch (group_name) {
            case "COMMS":
                EGW_DEV.COMMS c = (EGW_DEV.COMMS) g.get("COMMS");
                c.setCOMMS(getParameterMap(ar));
                break;
            case "NETWORK":
                EGW_DEV.NETWORK n = (EGW_DEV.NETWORK) g.get("NETWORK");
                n.setNETWORK(getParameterMap(ar));
                forceConfig = true;
                break;
        }

        Node instance_node = ar.getNode().getParent();
        // The serial is path segment 3 of the instance node: /gateways/M/1234 gives 1234.
        Integer serialNumber = getSerialNumber(instance_node);
        // send the update back to the gateway
        Gateway gate = gatewayAPIServer.getMineServer().FindGateway(serialNumber);
        updateGateway(gate, (EGW_DEV)dev);

        // have to force updates to registered sensors.
        gatewayAPIServer.updateSensorRegistration(gate, (EGW_DEV)dev, true);

        if (forceConfig) {
            gate.ForceConfiguration();
        }

        setStatus(msg);

        return "OK";
    }

    private String performUpdateOnSensor(DEVICE dev, GROUP group, ActionResult ar) throws InterruptedException {
        Integer serialNumber;
        DEVICE.READONLY ro = (DEVICE.READONLY) dev.getGroups().get("READONLY");
        // Delegates with a null Sensor, so the overload below looks the sensor up on the server by
        // this serial.
        serialNumber = ro.getSERIAL_NUMBER();

        String msg = String.format("process: %s on serial: %d\n", getParameterMap(ar).toString(), serialNumber);
        setStatus(msg);
        LOG.log(Level.INFO, msg);

        return performUpdateOnSensor(dev, group, serialNumber, null);
    }

    /**
     * Applies dev's COMMS and MEAS values to the server's Sensor, fetched by serial unless one is
     * passed in, and marks both profile configs dirty. An unregistered sensor is only logged and
     * the result stays "OK". Only NumberFormatException is caught and turned into the result;
     * other failures reach the caller.
     */
    public String performUpdateOnSensor(DEVICE dev, GROUP group, Integer serialNumber, Sensor sensor) throws InterruptedException {
        String result = "OK";
        try {
            if (sensor == null) {
               sensor = gatewayAPIServer.getMineServer().FindSensor(serialNumber);
            }
            if (sensor != null) {
                SENSOR_DEV.COMMS c = (SENSOR_DEV.COMMS) dev.getGroups().get("COMMS");
                Double reportInterval = c.getREPORT_INTERVAL();
                Integer recoveryCount = c.getRECOVERY_COUNT();
                Integer retryCount = c.getRETRY_COUNT();

                if (dev instanceof HUM_DEV) {
                    HUM_DEV.MEAS g = (HUM_DEV.MEAS) dev.getGroups().get("MEAS");
                    Double awareStateHeartBeat = g.getAWARESTATE_HEARTBEAT();
                    Integer  assessmentsPerHeartBeat = g.getASSESSMENTS_PER_HEARTBEART();
                    Double  minimumThreshold = g.getMIN_THRESHOLD();
                    Double  maximumThreshold = g.getMAX_THRESHOLD();
                    Double  hysteresis = g.getHYSTERESIS();

                    HumiditySHT25Base.SensorEdit(sensor, reportInterval,
                            awareStateHeartBeat,
                            assessmentsPerHeartBeat,
                            minimumThreshold,
                            maximumThreshold,
                            hysteresis,
                            recoveryCount);
                    sensor.UpdateRetryCount(retryCount);

                    // Both profile configs are marked dirty after the edit, for every sensor kind
                    // handled below as well.
                    sensor.setProfileConfig1Dirty(true);
                    sensor.setProfileConfig2Dirty(true);


                    LOG.log(Level.INFO, String.format("\n" +
                                    "  sensorID: %d, Type: %s, Firmware: %s, ActiveStateInterval: %.2f\n" +
                                    "  ReportInterval: %.2f, RecoveryCount: %d, RetryCount: %d\n" +
                                    "  AwareStateHeartBeat: %.2f, AssessmentsPerHeartBeat: %d\n" +
                                    "  MinimumThreshold: %.2f, MaximumThreshold: %.2f, Hysteresis: %.2f\n" +
                                    "  GenerationType: %s, dirty1: %s, dirty2: %s\n",
                            sensor.getSensorID(),
                            sensor.getBelroniaApplication().toString(),
                            sensor.getFirmwareVersion(),
                            sensor.getActiveStateInterval(),
                            reportInterval,
                            recoveryCount,
                            retryCount,
                            awareStateHeartBeat,
                            assessmentsPerHeartBeat,
                            minimumThreshold,
                            maximumThreshold,
                            hysteresis,
                            sensor.getGenerationType().toString(),
                            sensor.getGeneralConfig1Dirty().toString(),
                            sensor.getGeneralConfig2Dirty().toString()));

                }
                else if (dev instanceof TEMP_DEV) {
                    TEMP_DEV tempdev = (TEMP_DEV) dev;

                    TEMP_DEV.MEAS g = (TEMP_DEV.MEAS) dev.getGroups().get("MEAS");
                    Double awareStateHeartBeat = g.getAWARESTATE_HEARTBEAT();
                    Integer  assessmentsPerHeartBeat = g.getASSESSMENTS_PER_HEARTBEART();
                    Double  minimumThreshold = g.getMIN_THRESHOLD();
                    Double  maximumThreshold = g.getMAX_THRESHOLD();
                    Double  hysteresis = g.getHYSTERESIS();

                    // pick the base class matching the temperature sensor type
                    switch (tempdev.getType()) {
                        case Temperature:
                            TemperatureBase.SensorEdit(sensor, reportInterval,
                                    awareStateHeartBeat,
                                    assessmentsPerHeartBeat,
                                    minimumThreshold,
                                    maximumThreshold,
                                    hysteresis,
                                    recoveryCount);
                            break;
                        case High_Temperature:
                            TemperatureRTDBase.SensorEdit(sensor, reportInterval,
                                    awareStateHeartBeat,
                                    assessmentsPerHeartBeat,
                                    minimumThreshold,
                                    maximumThreshold,
                                    hysteresis,
                                    recoveryCount);
                            break;
                        case Low_Temperature:
                            TemperatureRTDLowBase.SensorEdit(sensor, reportInterval,
                                    awareStateHeartBeat,
                                    assessmentsPerHeartBeat,
                                    minimumThreshold,
                                    maximumThreshold,
                                    hysteresis,
                                    recoveryCount);
                            break;
                    }
                    // Reached by every temperature type, including any outside the three cases
                    // above, which skip SensorEdit but still get the retry count and dirty flags.
                    sensor.UpdateRetryCount(retryCount);

                    sensor.setProfileConfig1Dirty(true);
                    sensor.setProfileConfig2Dirty(true);

                    LOG.log(Level.INFO, String.format("\n" +
                                    "  sensorID: %d, Type: %s, Firmware: %s, ActiveStateInterval: %.2f\n" +
                                    "  ReportInterval: %.2f, RecoveryCount: %d, RetryCount: %d\n" +
                                    "  AwareStateHeartBeat: %.2f, AssessmentsPerHeartBeat: %d\n" +
                                    "  MinimumThreshold: %.2f, MaximumThreshold: %.2f, Hysteresis: %.2f\n" +
                                    "  GenerationType: %s, dirty1: %s, dirty2: %s\n",
                            sensor.getSensorID(),
                            sensor.getBelroniaApplication().toString(),
                            sensor.getFirmwareVersion(),
                            sensor.getActiveStateInterval(),
                            reportInterval,
                            recoveryCount,
                            retryCount,
                            awareStateHeartBeat,
                            assessmentsPerHeartBeat,
                            minimumThreshold,
                            maximumThreshold,
                            hysteresis,
                            sensor.getGenerationType().toString(),
                            sensor.getGeneralConfig1Dirty().toString(),
                            sensor.getGeneralConfig2Dirty().toString()));
                }
                else if (dev instanceof VIBE_DEV) {
                    // Vibration settings are integers read from the MEAS group and passed to
                    // VibrationMeterBase.SensorEdit in this order.
                    VIBE_DEV.MEAS g = (VIBE_DEV.MEAS) dev.getGroups().get("MEAS");
                    Integer  windowFunction = g.getWINDOW_FUNCTION();
                    Integer  measurementMethod = g.getMEASUREMENT_METHOD();
                    Integer  assessmentInterval = g.getASSESSMENT_INTERVAL();
                    Integer  vibrationIntensityThreshold = g.getINTENSITY_THRESHOLD();

                    VibrationMeterBase.SensorEdit(sensor, reportInterval,
                            windowFunction,
                            measurementMethod,
                            assessmentInterval,
                            vibrationIntensityThreshold,
                            recoveryCount);
                    sensor.UpdateRetryCount(retryCount);

                    sensor.setProfileConfig1Dirty(true);
                    sensor.setProfileConfig2Dirty(true);

                    LOG.log(Level.INFO, String.format("\n" +
                                    "  sensorID: %d, Type: %s, Firmware: %s, ActiveStateInterval: %.2f\n" +
                                    "  ReportInterval: %.2f, RecoveryCount: %d, RetryCount: %d\n" +
                                    "  WindowFunction: %d, AssessmentInterval: %d VibrationIntensityThreshold: %d\n" +
                                    "  MeasurementMethod: %d\n" +
                                    "  GenerationType: %s, dirty1: %s, dirty2: %s\n",
                            sensor.getSensorID(),
                            sensor.getBelroniaApplication().toString(),
                            sensor.getFirmwareVersion(),
                            sensor.getActiveStateInterval(),
                            reportInterval,
                            recoveryCount,
                            retryCount,
                            windowFunction,
                            assessmentInterval,
                            vibrationIntensityThreshold,
                            measurementMethod,
                            sensor.getGenerationType().toString(),
                            sensor.getGeneralConfig1Dirty().toString(),
                            sensor.getGeneralConfig2Dirty().toString()));
                }
                else {
                    // Other sensor kinds get no edit, and this text becomes the result and the
                    // status.
                    result = String.format("DEV %s is not instanceof %s", dev.getClass().getSimpleName(), "SENSOR_DEV.*");
                }

            } else {
                LOG.log(Level.INFO,
                        String.format("updated sensor: %d not currently registered to any gateways", serialNumber));
            }
        }
        catch (NumberFormatException e) {
            setStatus(e.toString());
            result = e.toString();
        }

        setStatus(result);
        return result;
    }

    /**
     * Rewrites the wsn_server node from the caller's values and then quits. The listen address and
     * port are only read when the server object is first built on connect, so the link shuts down
     * instead of applying them live.
     */
    private String performUpdateOnGatewayAPIServer(DEVICE dev, GROUP group, ActionResult ar) {

        String result="OK";
        rePopulateNode(ar, dev);
        Node n = ar.getNode().getParent();
        populateNode(n, dev, ATTR_VIZ.ROOT.v | ATTR_VIZ.CHANGE.v,false);

        try {
            result = String.format("%s - Quitting DSLink to reset the WSN Server", result);
            doQuit(ar, result);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, ex.toString());
        }
        setStatus(result);

        return result;
    }

    /**
     * Gateways and sensors get a new DataNode that replaces any previous one for the serial. Root
     * and wsn_server devices are skipped; other types only set a status.
     */
    private void addInstanceNodeToDataNodes(Integer serialNumber, Node instance_node, DEVICE dev) {
        if ((dev instanceof EGW_DEV) || (dev instanceof SENSOR_DEV)) {
            DEVICE.READONLY ro = (DEVICE.READONLY) dev.getGroups().get("READONLY");
            Integer sn = ro.getSERIAL_NUMBER();
            if (! sn.equals(serialNumber)) {
                LOG.log(Level.SEVERE, String.format("DEV.getSERIAL_NUMBER(%d) != serialNumber(%d)", sn, serialNumber));
            }
            DataNode newNode = new DataNode(dev, instance_node);
            DataNode oldNode;
            // save the config object into some sort of array/list for later lookup
            oldNode = dataNodes.put(serialNumber, newNode);
            // deleting the old references will help to eliminate the accidental side effects
            if ((oldNode != null) && checkEngineeringMode()) {
                LOG.log(Level.INFO, String.format("For serialNumber:%d {OldDataNode: @%x, OldDEVICE: @%x} was replaced with {NewDataNode: @%x, NewDEVICE: @%x}.",
                        serialNumber, oldNode.hashCode(), oldNode.dev.hashCode(),newNode.hashCode(),newNode.dev.hashCode()));
                // In engineering mode a replaced DataNode holding a different DEVICE is stripped,
                // so stray uses of it fail at once; a replacement with the same DEVICE keeps it
                // intact.
                if (oldNode.dev != dev) {
                    oldNode.dev.groups = null;
                    oldNode.dev = null;
                    oldNode.comms = null;
                    oldNode.egw_health = null;
                    oldNode.wireless_sensor_health = null;
                }
            }
        }
        else if ((dev instanceof ROOT_DEV) || (dev instanceof WSN_SERVER_DEV)) {
            // ignore for now
        }
        else {
            setStatus(String.format("Adding %s not supported yet", dev.getClass().getSimpleName()));
        }
    }

    private void runSimulationThread() {
        // Runs every 30 s, or 5 s when testing, starting at once. Each run collects the virtual
        // sensor DataNodes and simulates the next slice; only their count is used, since simulate
        // derives serials from SIM_BASE plus simPointer.
        Integer loopfreq = checkIsTesting() ? 5: 30;
        loopProvider = LoopProvider.getProvider();
        DSLinkController theController = this;
        simLoop = loopProvider.schedulePeriodic(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<Integer, DataNode> data_nodes = getSimNodes();
                setStatus(String.format("simulating(n:%d,f:%d) ", data_nodes.size(), loopfreq));
                theController.simulate(data_nodes);
            }
        }, 0, loopfreq, TimeUnit.SECONDS);
    }

    /**
     * The parameters an action was invoked with, by name, read one at a time from the action's
     * own parameter list.
     */
    private static Map<String, Object> getParameterMap(ActionResult ar) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Object param : ar.getNode().getAction().getParams()) {
            // Each parameter is a JsonObject whose "name" field names it; parameters absent from
            // the invocation are left out, and the map keeps the action's parameter order.
            String name = ((JsonObject) param).get("name");
            Value value = ar.getParameter(name);
            if (value != null) {
                map.put(name, ValueUtils.toObject(value));
            }
        }
        return map;
    }

    private void stopSimulationThread() {
        // cancel(true) may interrupt a run in progress. simPointer is not reset, so a restart
        // continues where the last run stopped.
        if (simLoop != null) {
            simLoop.cancel(true);
        }
    }

    // populate the next slice of simulated nodes
    private void simulate(LinkedHashMap<Integer, DataNode> nodes) {
        // Slice end: with 1000 nodes and a quantum of 100 the runs cover 0-99, 100-199 and so on;
        // after 900-999 simPointer reaches simMax and goes back to 0. The current status is kept
        // as a prefix to the range message.
        int lastPointer = Math.min(simPointer+simQuantum,nodes.size());
        String status = getConfigValue(STATUS_2).getString();
        setStatus(String.format("%s: simulate from %d to %d", status, simPointer, lastPointer));

        while (simPointer < lastPointer) {
            Integer serial =  DeviceConfig.SIM_BASE + simPointer;
            try {
                // A null message makes popNode write simulated readings; failures are logged at
                // INFO and the slice moves on to the next serial.
                String result = popNode(serial, null);
                if (! result.equals("OK")) {
                    LOG.log(Level.INFO, result);
                }
            }
            catch(Exception ex) {
                LOG.log(Level.INFO,"Simulate exception",ex);
            }
            simPointer += 1;
        }
        if (simPointer >= simMax) { simPointer = 0; }
    }

    private LinkedHashMap<Integer,DataNode> getSimNodes() {
        // A new map on each call, holding only sensor DataNodes whose MODES flag is virtual.
        LinkedHashMap<Integer,DataNode> nodes = new LinkedHashMap<>();
        for (Map.Entry<Integer,DataNode> entry : dataNodes.entrySet()) {
            Integer serial = entry.getKey();
            DataNode node = entry.getValue();
            if ((node.dev instanceof SENSOR_DEV)) {
                if (node.isVirtual()) {
                    nodes.put(serial,node);
                }
            }
        }
        return nodes;
    }

/**
 * Health thread that periodically checks every data node for missed check-ins.
 */
    private void runHealthThread() {
        // Same 30 s period, or 5 s when testing, as the simulation loop, starting at once.
        Integer loopfreq = checkIsTesting() ? 5: 30;
        loopProvider = LoopProvider.getProvider();
        DSLinkController theController = this;
        healthLoop = loopProvider.schedulePeriodic( new Runnable() {
            @Override
            public void run() {
                // The task iterates the live dataNodes map. A ConcurrentModificationException from
                // an action changing it ends that run with a warning; the next run starts over
                // from the first entry.
                setStatus(String.format("HealthMonitor(n:%d,f:%d) ",dataNodes.size(), loopfreq));
                try {
                    theController.health_checkup(dataNodes,theController);
                }
                catch (ConcurrentModificationException e) {
                    LOG.log(Level.WARNING, String.format("%s occurred, ignored",e.toString()));
                }
                catch (Exception ex) {
                    LOG.log(Level.INFO,"HealthMonitor exception",ex);
                }
            }
        },0, loopfreq, TimeUnit.SECONDS);
    }

    /**
     * Returns the largest report interval times 60 among the gateways the server lists for the
     * sensor: intervals 1.5 and 5 give 90 and 300, so 300. Null when there are none or the lookup
     * is interrupted.
     */
    public Double getMaxGatewayReportingIntervalSecondsForSensor(Integer serial) {
        Double max = null;

        List<Gateway> gateways;
        try {
            gateways = gatewayAPIServer.getMineServer().FindGatewaysForSensor(serial);
        } catch (InterruptedException ex) {
            LOG.log(Level.INFO, "Sensor->Gateway lookup interrupted.",ex);
            return max;
        }

        if (gateways != null) {
            for (Gateway g : gateways) {
                double reportInterval = g.getReportInterval();
                if ((max == null) || (reportInterval*60.0 > max)) {
                    max = reportInterval * 60.0;
                }
            }
        }

        return max;
    }

    /**
     * Virtual nodes are skipped. A connected gateway is marked disconnected once now passes its
     * socket-connected time plus REPORT_INTERVAL*60 + 10 s: an interval of 5 gives 310 s. The poll
     * interval only appears in the log. Gateways already disconnected are left alone.
     */
    private void health_checkup(LinkedHashMap<Integer, DataNode> nodes, DSLinkController dslinkController) {

        for (Map.Entry<Integer, DataNode> entry : nodes.entrySet()) {
            Integer serial = entry.getKey();
            DataNode node = entry.getValue();

            DEVICE dev = node.getDev();

            if (node.isVirtual()) {
            }
            else if (dev instanceof EGW_DEV) {
                Boolean isSocketConnected_value = node.getEgw_health().getSocketConnected_Value();
                if (isSocketConnected_value) {
                    EGW_DEV.COMMS comms = (EGW_DEV.COMMS) dev.getGroups().get("COMMS");
                    //add 10 secs of slop to the reporting interval
                    Double gw_reporting_slop = 10.0;
                    Double gw_report_interval = comms.getREPORT_INTERVAL() * 60 + gw_reporting_slop;
                    Double gw_poll_interval = comms.getPOLL_INTERVAL() * 60 + gw_reporting_slop;

                    // intValue() truncates, so 310.9 s counts as 310 s.
                    long valid_until_duration_ms = 1000L * gw_report_interval.intValue();
                    String isSocketConnected_ts = node.getEgw_health().getSocketConnected_timestamp();
                    long isSocketConnected_time_ms = java.time.Instant.parse(isSocketConnected_ts).toEpochMilli();
                    Date now_date = new Date();
                    long now = now_date.getTime();
                    long expected_checkin_time = isSocketConnected_time_ms + valid_until_duration_ms;
                    long difftime = now - expected_checkin_time;
                    if (difftime > 0) {
                        LOG.log(Level.INFO, String.format("Missed checkin for %s:%d by:%f(s) report_interval(s):%f poll_interval(s):%f connected:%s timestamp:%s time_ms:%d",
                                dev.getClass().getSimpleName(),
                                serial,
                                (double)difftime/1000.0,
                                gw_report_interval,
                                gw_poll_interval,
                                isSocketConnected_value.toString(),
                                isSocketConnected_ts,isSocketConnected_time_ms));
                        // set gateway offline, without changing its sync state
                        updateGatewayStatus(serial, false, null);
                    }
                } else {
                    // gateway socket is not connected. Assume the whole wireless network is down.
                }
            } else if (dev instanceof SENSOR_DEV) {
                //set sensor offline
                SENSOR_DEV.COMMS sensor_comms = (SENSOR_DEV.COMMS) dev.getGroups().get("COMMS");
                // With G the largest gateway interval in seconds and S the sensor's
                // REPORT_INTERVAL*60: first miss after G + S + G + 10 s, one more per S + G,
                // CommsLost until G + RECOVERY_COUNT*S, Down after. G 300, S 600, recovery 3 give
                // 1210, 900 and 2100 s; at 1500 s missed = 1 + 290/900 = 1 and CommsLost; at 2500
                // s missed = 2 and Down.
                Double gw_reporting_interval_sec = getMaxGatewayReportingIntervalSecondsForSensor(serial);
                if (gw_reporting_interval_sec == null) {
                    LOG.log(Level.INFO, String.format("SensorID:%d: The sensor may be configured as the wrong type or the sensor has not registered on the network.", serial));
                } else {
                    Double sens_report_interval_sec = sensor_comms.getREPORT_INTERVAL() * 60.0; // report interval in seconds
                    Double sens_report_interval_with_gateway = sens_report_interval_sec + gw_reporting_interval_sec;
                    Double sens_report_interval_with_gateway_and_slop = sens_report_interval_with_gateway + 10.0;   // 10 secs for slop
                    Double link_interval_sec = sensor_comms.getLINK_INTERVAL() * 60.0;
                    Integer recovery_count = sensor_comms.getRECOVERY_COUNT();

                    String tsValue = node.getWireless_sensor_health().getTSValue();
                    long tsValue_ms = 0;
                    // A sensor that never checked in has no timestamp, so the check below leaves
                    // it unchanged.
                    if (tsValue != null) {
                        tsValue_ms = java.time.Instant.parse(tsValue).toEpochMilli();
                    }
                    Date now_date = new Date();
                    long now = now_date.getTime();
                    int first_report_duration_ms = (1000 * ((gw_reporting_interval_sec.intValue() + sens_report_interval_with_gateway_and_slop.intValue())));
                    int missed_checkin_report_duration_ms = (1000 * (sens_report_interval_with_gateway.intValue()));
                    long expected_checkin_time = tsValue_ms + first_report_duration_ms;
                    long difftime = now - expected_checkin_time;

                    Integer missed_checkins = node.getComms().getMissedCheckinValue();
                    if (missed_checkins == null) missed_checkins = 0;
                    if ((tsValue != null) && (difftime > 0)) {
                        Boolean stateChanged = false;
                        String ts = now_date.toInstant().toString();

                        // count missed checkins
                        int missed_checkins_new = 1+((int)(difftime / missed_checkin_report_duration_ms));
                        // The state counts as changed when the missed count moves or the status
                        // text differs from the stored one, the first setting included; only then
                        // is the miss logged.
                        if (missed_checkins_new != missed_checkins) {
                            node.getComms().setMissedCheckinValue(missed_checkins_new, ts);
                            stateChanged = true;
                        }

                        Boolean lostComms = false;
                        int validUntilDuration = (1000 * ((gw_reporting_interval_sec.intValue() + recovery_count * sens_report_interval_sec.intValue())));
                        String statusValue_old = node.getComms().getStatusValue();
                        Comms.STATUS statusValue_new;
                        // Still inside G + RECOVERY_COUNT*S of the last check-in means CommsLost;
                        // past it means Down, which also triggers the empty-message call below.
                        if ((now - tsValue_ms) < validUntilDuration) {
                            statusValue_new = Comms.STATUS.CommsLost;
                            node.getComms().setStatusValue(statusValue_new, ts);
                        } else {
                            statusValue_new = Comms.STATUS.Down;
                            node.getComms().setStatusValue(statusValue_new, ts);
                            lostComms = true;
                        }
                        if (statusValue_old == null) {
                            stateChanged = true;
                        } else {
                            if (!statusValue_old.equals(statusValue_new.toString())) {
                                stateChanged = true;
                            }
                        }

                        if (stateChanged) {
                            LOG.log(Level.INFO, String.format("Missed checkin for %s:%d by:%f(s) report_interval(s):%f link_interval(s):%f recovery_count:%d missed_checkins:%d->%d timestamp:%s time_ms:%d",
                                    dev.getClass().getSimpleName(),
                                    serial,
                                    (double) difftime / 1000.0,
                                    sens_report_interval_sec,
                                    link_interval_sec,
                                    recovery_count,
                                    missed_checkins,
                                    missed_checkins_new,
                                    tsValue,
                                    tsValue_ms));
                        }


                        // handle the case where the sensor needs to go lost comms state
                        if (lostComms) {
                            SensorMessage smsg = null;
                            // just construct an empty message
                            try {
                                smsg = new SensorMessage();
                            } catch (InterruptedException ex) {
                                LOG.log(Level.SEVERE,"Ignoring SensorMessage constructor exception.");
                            }
                            // While Down, every run passes an empty SensorMessage to popNode for
                            // this serial.
                            dslinkController.popNode(serial, smsg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null for an unknown serial. A stored DEVICE whose serial is neither 0 nor the key is only
     * logged, and the DataNode is still returned.
     */
    public DataNode getDataNode(Integer serial) {
        DataNode data_node = dataNodes.get(serial);
        if (data_node != null) {
            DEVICE dev = data_node.getDev();
            Integer found_serial = getSerialNumber(dev);
            if ((found_serial != 0) && (! found_serial.equals(serial))) {
                LOG.log(Level.SEVERE, String.format("getDataNode(%d) found DEVICE.READ_ONLY.SERIAL(%d)",serial, found_serial ));
            }
            return data_node;
        }
        return null;
    }

    /**
     * Writes one reading set into the serial's DataNode. Without a message the values are
     * simulated, and real_node is the first non-virtual sensor of the same kind, falling back to
     * this node; with one, values and the timestamp come from the message, and a message without a
     * date writes nulls without refreshing the check-in. Returns "OK" whenever the DataNode
     * exists, even for unsupported types, and an error text otherwise.
     */
    public String popNode(Integer serial, SensorMessage msg) {
        Integer validUntilDuration = null;
        String ts = (new Date()).toInstant().toString(); // persist data with current timestamp
        DataNode data_node = getDataNode(serial);
        SimNode sim_node = null;
        if (msg == null) {
            sim_node = simTempHumiditySensor(serial);
        }

        if (data_node != null) {
            DataNode real_node;
            if (msg == null) {
                real_node = getRealNode(serial);
                if (real_node == null) {
                    real_node = data_node;
                }
            }
            else {
                real_node = data_node;
            }

            DEVICE dev = data_node.getDev();

            // Gateways never take readings; the text is returned to the caller as the result.
            if (dev instanceof EGW_DEV) {
                return "A proper gateway must not produce sensor messages itself.";
            } else if (dev instanceof SENSOR_DEV) {

                Double battery;
                Integer rssi;
                if (msg == null) {
                    if (sim_node != null) {
                        battery = (double)sim_node.Battery;
                        rssi = sim_node.RSSI;
                    }
                    else {
                        battery = real_node.getWireless_sensor_health().getBatteryValue();
                        rssi = real_node.getWireless_sensor_health().getRSSIValue();
                    }
                }
                else {
                    Calendar date = msg.getMessageDate();
                    if (date != null) {
                        battery = msg.getVoltage();
                        rssi = msg.getSignalStrength();
                        ts = msg.getMessageDate().getTime().toInstant().toString();
                    }
                    else {
                        battery = null;
                        rssi = null;
                        ts = null;
                    }
                }

                data_node.getWireless_sensor_health().setBatteryValue(battery, ts);
                data_node.getWireless_sensor_health().setRSSIValue(rssi, ts);

                // Only a dated reading, or a simulated one stamped now, refreshes the timestamp,
                // marks comms Up and clears missed check-ins; health_checkup measures from this
                // timestamp.
                if (ts != null) {
                    data_node.getWireless_sensor_health().setTSValue(ts, ts);
                    data_node.getComms().setStatusValue(Comms.STATUS.Up, ts);
                    data_node.getComms().setLastCheckinValue(ts,ts);
                    data_node.getComms().setMissedCheckinValue(0, ts);
                }

                DEVICE realNodeDev = real_node.getDev();
                if (! (realNodeDev instanceof  SENSOR_DEV)) {
                    String result = String.format("SensorID:%d: The sensor has the wrong real node type:%s",serial, realNodeDev.getClass().getSimpleName());
                    LOG.log(Level.SEVERE,result);
                    return result;
                }
                SENSOR_DEV sensor_dev = (SENSOR_DEV)realNodeDev;
                SENSOR_DEV.COMMS sensor_comms = (SENSOR_DEV.COMMS) sensor_dev.getGroups().get("COMMS");
                DEVICE.READONLY dev_ro = (DEVICE.READONLY) sensor_dev.getGroups().get("READONLY");
                // Use the real node for gateway registered
                Integer real_serial = dev_ro.getSERIAL_NUMBER();
                // The validity window uses real_node's DEVICE and serial, so a virtual sensor
                // borrows the gateway interval and COMMS settings of a real sensor of its kind: G
                // + RECOVERY_COUNT*S in ms. G 300 s, S 600 s and recovery 3 give 2100000 ms.
                Double gw_reporting_interval_sec = getMaxGatewayReportingIntervalSecondsForSensor(real_serial);
                if (gw_reporting_interval_sec == null) {
                    if (!data_node.isVirtual()) {
                        LOG.log(Level.INFO, String.format("SensorID:%d: The sensor is of the wrong type, or has not registered on the network.", serial));
                    }
                } else {
                    Double sens_report_interval_sec = sensor_comms.getREPORT_INTERVAL() * 60.0; // report interval in seconds
                    Integer recovery_count = sensor_comms.getRECOVERY_COUNT();
                    validUntilDuration = (1000 * ((gw_reporting_interval_sec.intValue() + recovery_count * sens_report_interval_sec.intValue())));
                }

                if (validUntilDuration != null) {
                data_node.getWireless_sensor_health().setValidUntilDuration(validUntilDuration);
                }
            } else {
                LOG.log(Level.INFO, String.format("dev: %s is not supported", dev.getClass().getSimpleName()));
            }

            // Message data is optional; a getData failure leaves it null.
            List<Datum> msg_Data = null;
            try {
                if (msg != null) msg_Data = msg.getData();
            }
            catch (Exception e) {
                // no message data available
            }

            // this is for data ingestion and pointers to sensable locations of each point measurement.
            if (dev instanceof HUM_DEV) {
                Double temperature;
                Double humidity;
                Double dew_point;
                if (msg == null) {
                    if (sim_node != null) {
                        temperature = (double) sim_node.TempReading;
                        humidity = (double) sim_node.HumdReading;
                        dew_point = (double) sim_node.DewPoint;
                    }
                    else {
                        temperature = real_node.getEnvironmentals().getTemperatureValue();
                        humidity = real_node.getEnvironmentals().getHumidityValue();
                        dew_point = real_node.getEnvironmentals().getDewPointValue();
                    }
                }
                else {
                    temperature = null;
                    humidity = null;
                    dew_point = null;

                    if (msg_Data != null) {
                        int items_found = 0;
                        int types_found = 0;

                        for (Datum d : msg_Data) {
                            // Each expected reading sets a bit: 0b001 dew point, 0b010
                            // temperature, 0b100 humidity. A message with only Temperature and
                            // Humidity gives 2 items and 0b110 and is logged, and the dew point is
                            // then written as null.
                            switch (d.Description) {
                                case "DewPoint":
                                    dew_point = (Double) d.Data;
                                    items_found += 1;
                                    types_found |= 0b001;
                                    break;
                                case "Temperature":
                                    types_found |= 0b010;
                                    items_found += 1;
                                    temperature = (Double) d.Data;
                                    break;
                                case "Humidity":
                                    types_found |= 0b100;
                                    items_found += 1;
                                    humidity = (Double) d.Data;
                                    break;
                            }
                        }

                        if ((items_found != 3) || (types_found != 0b111)) {
                            LOG.log(Level.SEVERE, String.format("SensorID:%d Failed to get %s values. Is this sensor actually a %s? Data: %s. Found items:%d types:%d.",
                                                                serial,
                                                                "HUM_DEV",
                                                                "9CTH",
                                                                msg.toString(), items_found, types_found));
                        }
                    }
                }
                data_node.getEnvironmentals().setTemperatureValue(temperature,ts);
                data_node.getEnvironmentals().setHumidityValue(humidity, ts);
                data_node.getEnvironmentals().setDewPointValue(dew_point, ts);
                if (validUntilDuration != null) {
                    data_node.getEnvironmentals().setValidUntilDuration(validUntilDuration);
                }
            } else if (dev instanceof TEMP_DEV) {
                try {
                    Double temperature;
                    if (msg == null) {
                        if (sim_node != null) {
                            temperature = (double) sim_node.TempReading;
                        }
                        else {
                            temperature = real_node.getEnvironment().getTemperatureValue();
                        }
                    }
                    else {
                        if (msg_Data != null) {
                            // Only the first datum is read, parsed from its text; any failure is
                            // logged and nothing is written.
                            Datum d = msg_Data.get(0);
                            temperature = Double.parseDouble(d.Data.toString());
                        }
                        else {
                            temperature = null;
                        }
                    }
                    data_node.getEnvironment().setTemperatureValue(temperature, ts);
                    if (validUntilDuration != null) {
                        data_node.getEnvironment().setValidUntilDuration(validUntilDuration);
                    }
                }
                catch (Exception e) {
                    LOG.log(Level.SEVERE, String.format("SensorID:%d Failed to get %s values. Is this sensor actually a %s? Data: %s. ",
                            serial, "TEMP_DEV", "9CT,9CHT,9CLT",
                            (msg != null) && (msg_Data != null) ? msg.toString() : "<<null>>"),e);
                }
            } else if (dev instanceof VIBE_DEV) {
                // The axis arrays start as nulls so the error log can print whatever was read
                // before a failure. Simulated sensors use one speed and one frequency for all
                // three axes.
                Double [] speed = {null, null, null};
                Double [] freq = {null, null, null};
                Double duty_cycle = null;
                Vibration v = null;
                try {
                    if (msg == null) {
                        if (sim_node != null) {
                            try {
                                speed = new Double[]{sim_node.VibAxesSpeed, sim_node.VibAxesSpeed, sim_node.VibAxesSpeed};
                                freq = new Double[]{sim_node.VibAxesFreq, sim_node.VibAxesFreq, sim_node.VibAxesFreq};
                                duty_cycle = (double) sim_node.VibDutyCycle;
                                v = data_node.getVibration();
                            } catch (Exception e) {
                                LOG.log(Level.SEVERE, "sim_node or data_node.getVibration() failed in virtual", e);
                            }
                        }
                        else {
                            try {
                                v = real_node.getVibration();
                                speed = new Double[]{v.getX_axis().getSpeedValue(), v.getY_axis().getSpeedValue(), v.getZ_axis().getSpeedValue()};
                                freq = new Double[]{v.getX_axis().getFrequencyValue(), v.getY_axis().getFrequencyValue(), v.getZ_axis().getFrequencyValue()};
                                duty_cycle = v.getDutyCycleValue();
                            } catch (Exception e) {
                                LOG.log(Level.SEVERE, "real_node.getVibration() failed in virtual sim_node == null", e);
                            }
                            try {
                                v = data_node.getVibration();
                            } catch (Exception e) {
                                LOG.log(Level.SEVERE, "data_node.getVibration() failed in virtual sim_node == null", e);
                            }
                        }
                    } else {
                        try {
                            v = data_node.getVibration();
                        } catch (Exception e) {
                            LOG.log(Level.SEVERE, String.format("data_node.getVibration() failed in virtual sim_node == null: %s",
                                    (msg != null) && (msg_Data != null) ? msg.toString() : "<<null>>"), e);
                        }
                        if (msg_Data != null) {
                            List<Datum> readings = msg_Data;

                            // Speed and frequency per axis and the duty cycle are read from a
                            // VibrationReadings built on the message data.
                            VibrationReadings r = new VibrationReadings(readings);
                            speed = new Double[]{r.getX_speed(), r.getY_speed(), r.getZ_speed()};
                            freq = new Double[]{r.getX_frequency(), r.getY_frequency(), r.getZ_frequency()};
                            duty_cycle = r.getduty_cycle();
                        }
                    }
                    // All seven values share the reading timestamp; the validity window is applied
                    // to each axis and to the vibration tracker itself.
                    try {
                        v.getX_axis().setSpeedValue(speed[0], ts);
                        v.getY_axis().setSpeedValue(speed[1], ts);
                        v.getZ_axis().setSpeedValue(speed[2], ts);
                        v.getX_axis().setFrequencyValue(freq[0], ts);
                        v.getY_axis().setFrequencyValue(freq[1], ts);
                        v.getZ_axis().setFrequencyValue(freq[2], ts);
                        v.setDutyCycleValue(duty_cycle, ts);
                        if (validUntilDuration != null) {
                            v.getX_axis().setValidUntilDuration(validUntilDuration);
                            v.getY_axis().setValidUntilDuration(validUntilDuration);
                            v.getZ_axis().setValidUntilDuration(validUntilDuration);
                            v.setValidUntilDuration(validUntilDuration);
                        }
                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, "Possible vibration object corruption", e);
                    }
                }
                catch (Exception e) {
                    LOG.log(Level.SEVERE, String.format("SensorID:%d Failed to get %s values. Is this sensor actually a %s? Data: %s. ",
                            serial,"VIBE_DEV","9CVM",(msg != null) && (msg_Data != null) ? msg.toString() : "<<null>>"),e);
                    LOG.log(Level.SEVERE, String.format("SensorSpeeds X %s, Y %s, Z %s, Freq x %s, y %s z %s, DutyCycle %s ",
                            speed[0] != null ? speed[0].toString() : "<<null>>",
                            speed[1] != null ? speed[1].toString() : "<<null>>",
                            speed[2] != null ? speed[2].toString() : "<<null>>",
                            freq[0] != null ? freq[0].toString() : "<<null>>",
                            freq[1] != null ? freq[1].toString() : "<<null>>",
                            freq[2] != null ? freq[2].toString() : "<<null>>",
                            duty_cycle != null ? duty_cycle.toString() : "<<null>>"),e);
                }
            } else {
                LOG.log(Level.INFO, String.format("dev: %s is not supported", dev.getClass().getSimpleName()));
            }
            return "OK";
        }
        else {
            String result =  String.format("sensor %d not found, need to re-register", serial);
            LOG.log(Level.WARNING, result);
            return result;
        }
    }

    /**
     * Serial from path segment 3: /gateways/M/1234 splits into "", gateways, M and 1234, giving
     * 1234. Paths with fewer than four segments give 0; a non-numeric segment throws
     * NumberFormatException.
     */
    @Deprecated
    private Integer getSerialNumber(Node node) {
        Integer serialNumber = 0;
        if (node.getPath() != null) {
            String[] a = node.getPath().split("/");
            if (a.length >= 4) {
                serialNumber = Integer.parseInt(a[3]);
            }
        }
        return serialNumber;
    }

    /**
     * Path segment 2, the model name: /gateways/M/Add gives M.
     */
    @Deprecated
    private String getModelName(Node node) {
        return node.getPath().split("/")[2];
    }

    /**
     * Any DEVICE without a READONLY group throws UnsupportedOperationException.
     */
    private Integer getSerialNumber(DEVICE dev) {
        DEVICE.READONLY r = (DEVICE.READONLY)(DEVICE.READONLY) dev.getGroups().get("READONLY");
        if (r != null) {
            Integer serialNumber = r.getSERIAL_NUMBER();
            return serialNumber;
        } else
            throw new UnsupportedOperationException(String.format("dev type %s does not have a serial number config item",dev.getClass().getSimpleName()));
    }

    /**
     * Returns the first non-virtual sensor DataNode, in map order and under another serial, whose
     * DEVICE matches the given node's HUM_DEV, TEMP_DEV or VIBE_DEV kind, else null. A
     * ConcurrentModificationException is logged and null returned; a serial with no DataNode
     * throws NullPointerException.
     */
    private DataNode getRealNode(Integer serial) {
        DataNode v_node = dataNodes.get(serial);
        DataNode real_node = null;
        if (v_node != null) {
            try {
                for (Map.Entry<Integer, DataNode> entry : dataNodes.entrySet()) {
                    Integer d_serial = entry.getKey();
                    if (!Objects.equals(d_serial, serial)) {
                        DataNode node = entry.getValue();
                        if ((node.dev instanceof SENSOR_DEV) && (!node.isVirtual())) {
                            if ((v_node.dev instanceof HUM_DEV) && (node.dev instanceof HUM_DEV)) {
                                real_node = node;
                                return real_node;
                            } else if ((v_node.dev instanceof TEMP_DEV) && (node.dev instanceof TEMP_DEV)) {
                                real_node = node;
                                return real_node;
                            } else if ((v_node.dev instanceof VIBE_DEV) && (node.dev instanceof VIBE_DEV)) {
                                real_node = node;
                                return real_node;
                            }
                            real_node = null;
                        }
                    }
                }
                return real_node;
            } catch (ConcurrentModificationException e) {
                LOG.log(Level.WARNING, String.format("%s occurred, ignored", e.toString()));
            }
            return real_node;
        }
        else {
            throw new NullPointerException(String.format("v_node for serial %s should exist", serial));
        }
    }


    /**
     * Dispatch by DEVICE type; unsupported types return a message, which callers treat as failure
     * because it is not "OK".
     */
    private String validateValuesFromActionResponse(DEVICE dev, ActionResult ar) {
        if (dev instanceof EGW_DEV) {
            return validateGWParms((EGW_DEV)dev, ar);
        }
        else if (dev instanceof SENSOR_DEV) {
            return validateSensorParms((SENSOR_DEV)dev, ar);
        }
        else if (dev instanceof WSN_SERVER_DEV) {
            return validateWSNServerParms((WSN_SERVER_DEV)dev, ar);
        }
        else {
            return String.format("Validation of DEV %s is not supported yet.", dev.getClass().getSimpleName());
        }
    }

    /**
     * Returns "OK" or the reason the new device would pass its limit.
     */
    private String checkDevLimit(DEVICE dev) {
        if (dev instanceof EGW_DEV) {
            return Util.checkMaxGateways(getGatewaySerials().size() + 1, null);
        } else if (dev instanceof SENSOR_DEV) {
            return slotLeftForNewSensor();
        } else {
            return String.format("Device type: %s not supported yet", dev.getClass().getSimpleName());
        }
    }

    /**
     * The cap is MAX_SENSORS_PER_GATEWAY times MAX_GATEWAYS across all sensor models; reaching it
     * refuses the add.
     */
    private String slotLeftForNewSensor() {
        if (getSensorSerials().size() >= (Util.MAX_SENSORS_PER_GATEWAY * Util.MAX_GATEWAYS)) {
            return String.format("Max of %d sensors supported", Util.MAX_SENSORS_PER_GATEWAY * Util.MAX_GATEWAYS);
        }
        return "OK";
    }

    /**
     * Gateway and sensor serials share one list, so a new gateway cannot take an ID already used
     * by a sensor, and validateSensorParms applies the same rule the other way.
     */
    private String validateGWParms(EGW_DEV egw_dev, ActionResult ar) {
        LinkedHashMap<String, GROUP> groups = egw_dev.getGroups();
        return validateDevParms(groups, getAllSerialNumbers(), ar);
    }

    private String validateSensorParms(SENSOR_DEV sensor_dev, ActionResult ar) {
        LinkedHashMap<String, GROUP> groups = sensor_dev.getGroups();
        String result = validateDevParms(groups, getAllSerialNumbers(), ar);

        // Threshold triples are checked together: with all three present, max is checked against
        // min, then hysteresis against both; with none present the result stays "OK"; any other
        // mix fails. Passing only minHumidityThreshold counts two nulls and returns the error
        // text.
        if (result.equals("OK") && (sensor_dev instanceof HUM_DEV)) {
            Value minHumidityThresholdParam = ar.getParameter("minHumidityThreshold");
            Value maxHumidityThresholdParam = ar.getParameter("maxHumidityThreshold");
            Value humidityHysteresisParam = ar.getParameter("humidityHysteresis");
            int isNull = 0;
            if (minHumidityThresholdParam == null) isNull++;
            if (maxHumidityThresholdParam == null) isNull++;
            if (humidityHysteresisParam == null) isNull++;

            if ((humidityHysteresisParam != null) && (maxHumidityThresholdParam != null) && (minHumidityThresholdParam != null)) {
                Double minHumidityThreshold = minHumidityThresholdParam.getNumber().doubleValue();
                Double maxHumidityThreshold = maxHumidityThresholdParam.getNumber().doubleValue();
                Double humidityHysteresis = humidityHysteresisParam.getNumber().doubleValue();

                result = Util.isValidMaxHumidityThreshold(maxHumidityThreshold, minHumidityThreshold, "maxHumidityThreshold");
                if (result.equals("OK")) {
                    result = Util.isValidHumHysteresis(humidityHysteresis, maxHumidityThreshold, minHumidityThreshold, "humidityHysteresis");
                }

            } else {
                if (isNull != 3) {
                    result = "Error: minHumidityThreshold, maxHumidityThreshold, and humidityHysteresis must all be specified.";
                }
            }
        }
        else if (result.equals("OK") && (sensor_dev instanceof TEMP_DEV)) {
            Value minTempThresholdParam = ar.getParameter("minTempThreshold");
            Value maxTempThresholdParam = ar.getParameter("maxTempThreshold");
            Value tempHysteresisParam = ar.getParameter("tempHysteresis");
            int isNull = 0;
            if (minTempThresholdParam == null) isNull++;
            if (maxTempThresholdParam == null) isNull++;
            if (tempHysteresisParam == null) isNull++;

            if ((tempHysteresisParam != null) && (maxTempThresholdParam != null) && (minTempThresholdParam != null)) {
                Double minTempThreshold = minTempThresholdParam.getNumber().doubleValue();
                Double maxTempThreshold = maxTempThresholdParam.getNumber().doubleValue();
                Double tempHysteresis = tempHysteresisParam.getNumber().doubleValue();


                result = Util.isValidMaxTempThreshold(maxTempThreshold, minTempThreshold, "maxTempThreshold");

                if (result.equals("OK")) {
                    result = Util.isValidTempHysteresis(tempHysteresis, maxTempThreshold, minTempThreshold, "tempHysteresis");
                }

            } else {
                if (isNull != 3) {
                    result = "Error: minTempThreshold, maxTempThreshold, and tempHysteresis must all be specified.";
                }
            }
        }

        return result;
    }

    private String validateWSNServerParms(WSN_SERVER_DEV wsn_server_dev, ActionResult ar) {
        LinkedHashMap<String, GROUP> groups = wsn_server_dev.getGroups();
        // No serial list, so no ID checks; only attribute values are validated.
        return validateDevParms(groups, null, ar);
    }

    /***
     *
     * @param groups  group map for the dev
     * @param serials list of used or null if no add is possible
     * @param ar  action response from client
     * @return result of response from client
     */
    private String validateDevParms(LinkedHashMap<String, GROUP> groups, ArrayList<Integer> serials, ActionResult ar) {
        // IDs below 10 or already in serials are refused: ID 7 returns "serial number 7 must not
        // be less than 10.". Then each attribute present in the invocation is validated by its
        // group and stored in the DEVICE at once, so on a failure the attributes checked before it
        // keep their new values.
        if (serials != null) {
            Value serial = ar.getParameter("ID");
            if (serial != null) {
                Integer serialNumber = serial.getNumber().intValue();
                if (serialNumber < 10) {
                    String msg = String.format("serial number %d must not be less than 10.", serialNumber);
                    LOG.log(Level.INFO, msg);
                    return msg;
                }
                if (serials.contains(serialNumber)) {
                    String msg = String.format("serial number %d already used.", serialNumber);
                    LOG.log(Level.INFO, msg);
                    return msg;
                }
            }
        }

        for (Map.Entry<String, GROUP> entry : groups.entrySet()) {
            GROUP g = entry.getValue();
            LinkedHashMap<String, DevAttr> g_attrs = g.getAttrs();
            for (Map.Entry<String, DevAttr> attrEntry : g_attrs.entrySet()) {
                String attr_name = attrEntry.getKey();
                Value parm = ar.getParameter(attr_name);
                if (parm != null) {
                    String result = g.valid(attr_name, parm);
                    if (!result.equals("OK")) {
                        // no need to continue searching
                        return result;
                    }
                    DevAttr attr = attrEntry.getValue();
                    attr.setCurVal(parm);
                }
            }
        }
        return "OK";
    }

    /**
     * Class name, then one line per root config item in insertion order.
     */
    protected String toList() {
        StringBuilder sb = new StringBuilder();

        sb.append(getClass().getSimpleName()).append(":").append("\n");

        getRootConfig().keySet().stream().map((key) -> getRootConfig().get(key))
                .forEach((item) -> {sb.append(item.toList()).append("\n");});

        return sb.toString();
    }


    /**
     * Main entry point for the dslink
     * <p>
     * This will always use the broker URL specified in the arguments.
     * To set your own URL through the arguments, use "--broker" or "-b" flag
     *
     * @param args Command line arguments
     */
    public static void main(String[] args) {


        // Testing mode shortens both loops to 5 s and logs the root config, engineeringMode
        // included, when the link connects. The broker comes from the arguments, as in Main.
        System.setProperty(TESTING, "true"); // for testing
        System.setProperty(ENGINEERING_MODE, "true");

        // DSLinkFactory.start takes the broker from args and calls back into this handler,
        // including onResponderConnected.
        DSLinkFactory.start(args, new DSLinkController());
    }
}
