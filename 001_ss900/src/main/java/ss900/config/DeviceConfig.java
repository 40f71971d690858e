/*
 * Builds an in-memory catalog of configurable devices: one root device, one server device, one
 * gateway model keyed "9GW" and a set of sensor models. Each device holds named groups, and each
 * group holds DevAttr attributes. Every device and group is a non-static inner class of
 * DeviceConfig, so group code can reach the shared sensor model map to resolve model keys.
 * Incoming DSLink Value objects are checked per attribute by the group's valid method, which
 * returns "OK" or an error text, mostly by handing the value to a Util check. Factory methods at
 * the end either return the shared template for a model key or build a fresh device of that model.
 */
package ss900.config;

import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

import ss900.DSLinkController;
import ss900.Util;
import ss900.config.DevAttr.ATTR_VIZ;

/**
 * Owns the model maps that the factory, lookup and validation code read. The map fields are final
 * and filled once in the constructor, but the maps themselves stay mutable.
 */
public class DeviceConfig {
    /**
     * Shared by every instance. Its level is reset from the global log level at the end of each
     * DeviceConfig constructor.
     */
    private static final Logger LOG = Logger.getLogger(DeviceConfig.class.getName());
    /*
    * - DEVICE
    *   DEVICE has a map of GROUPs
    *   GROUP has a map of DevAttrs
    * */
    protected final WSN_SERVER_DEV wsn_server_dev;
    /**
     * Holds the single key "wsn_server". getRootDevs throws unless the map has exactly one entry.
     */
    protected final LinkedHashMap<String, ROOT_DEV> root_devs = new LinkedHashMap<>();
    /**
     * Gateway model templates keyed by model name. getEGWDevs throws unless there is exactly one
     * entry.
     */
    protected final LinkedHashMap<String, EGW_DEV> egw_devs;
    /**
     * Sensor model templates keyed by model name. Insertion order matters: getModelFromType
     * returns the first key whose type matches, so real models, put first, win over virtual ones.
     */
    protected final LinkedHashMap<String, SENSOR_DEV> sens_devs;
    /**
     * Expected entry count of sens_devs. getSensorDevs only logs a SEVERE message on a mismatch
     * and still returns the map.
     */
    protected final int sens_devs_size;
    /**
     * Model list shown to the user inside the registeredNodes error text built in
     * EGW_DEV.COMMS.valid.
     */
    protected final String sens_devs_csv;
    /**
     * Alternation that a registeredNodes entry's model must fully match. Only the real models are
     * listed, so virtual keys such as "V-9CT" fail validation.
     */
    protected final String sens_devs_regex;
    /**
     * Keys used in each DEVICE.groups map, so a group can be fetched by role, e.g.
     * groups.get(MODES_GROUP).
     */
    public static final String
        WSN_SERVER_GROUP = "WSN_SERVER",
        SYS_TYPE_GROUP = "TYPE",
        VCONFIG_GROUP = "VCONFIG",
        VPARMS_GROUP = "VPARMS",
        READONLY_GROUP = "READONLY",
        MODES_GROUP = "MODES",
        SERVER_GROUP = "SERVER",
        NETWORK_GROUP = "NETWORK",
        COMMS_GROUP = "COMMS",
        MEAS_GROUP = "MEAS";

    // This number will be added to virtual sensors so that they do not conflict with the actual serial numbers
    public static final Integer
        SIM_BASE = 800000;

    /**
     * Texts returned by the valid methods when the incoming Value has a type the attribute does
     * not accept.
     */
    public static final String
        STRING_OR_DOUBLE_ERROR 	 = "Must be a String or Double",
        STRING_OR_INTEGER_ERROR  = "Must be a String or Integer",
        STRING_ERROR 		 	 = "Must be a String",
        STRING_OR_BOOLEAN_ERROR  = "Must be a String or Boolean",
        BOOLEAN_ERROR            = "Must be a Boolean";

    /**
     * Fills the three model maps, choosing the engineering-mode variant of the sensor list, CSV,
     * regex and expected size together so the four stay consistent.
     */
    public DeviceConfig() {
        // Only one root_dev.  one wsn_server_dev. (by default) one egw_dev.
        root_devs.put("wsn_server", new ROOT_DEV());
        wsn_server_dev = new WSN_SERVER_DEV();

        // EGW
        egw_devs = new LinkedHashMap<>();
        // The key "9GW" is the same string that createGatewayDevice accepts.
        egw_devs.put("9GW", new EGW_DEV() );

        // Sensors
        sens_devs = new LinkedHashMap<>();
        // 9CLT is only offered in engineering mode
        if (DSLinkController.checkEngineeringMode()) {
            // Putting 9CLT first makes it the first entry in iteration order when engineering mode
            // is on.
            sens_devs.put("9CLT", new CLT_DEV());
            sens_devs_csv = "9CHT,9CLT,9CT,9CTH,9CVM";
            sens_devs_regex = "9CHT|9CLT|9CT|9CTH|9CVM";
            // 8 = 9CLT + 9CHT + 9CT + 9CTH + 9CVM + three virtual models, matching the puts below.
            sens_devs_size = 8;
        } else {
            sens_devs_csv = "9CHT,9CT,9CTH,9CVM";
            sens_devs_regex = "9CHT|9CT|9CTH|9CVM";
            // 7 = the four real models put below + three virtual models, since 9CLT is left out
            // here.
            sens_devs_size = 7;
        }

        sens_devs.put("9CHT", new CHT_DEV());
        sens_devs.put("9CT", new CT_DEV());
        sens_devs.put("9CTH", new CTH_DEV());

        sens_devs.put("9CVM", new CVM_DEV());

        // VIRTUAL SENSOR MODELS
        sens_devs.put("V-9CT", new VCT_DEV());
        // Each virtual model shares its eSensorApplication value with a real model, and
        // getModelFromType resolves that value to the earlier real key.
        sens_devs.put("V-9CTH", new VCTH_DEV());
        sens_devs.put("V-9CVM", new VCVM_DEV());

        // Runs after all templates are built, so log calls made while building use the logger's
        // previous level.
        LOG.setLevel(Util.getGlobalLogLevel());
    }
    /**
     * Base device: a named, ordered set of GROUPs. As an inner class it needs an enclosing
     * DeviceConfig and can read that instance's sens_devs.
     */
    public class DEVICE {
        /**
         * Iteration order is insertion order. toList and any UI built from it list the groups in
         * the order the constructors put them.
         */
        public LinkedHashMap<String, GROUP> groups = new LinkedHashMap<>();
        /**
         * Returns the live map, not a copy, so changes by callers alter the device. The null test
         * is made on the outer sens_devs field.
         */
        public LinkedHashMap<String, GROUP> getGroups() {
            if (sens_devs != null)
                return groups;
            else
                throw new NullPointerException("groups is null");
        }

        /**
         * Identity attributes present on every device except ROOT_DEV, which replaces its groups
         * map.
         */
        public class READONLY extends GROUP {
            public static final String
                SYSID = "sysId",
                SERIAL_NUMBER = "ID";

            /**
             * Reads the current value through cur_dsa_val as a number and truncates it with
             * intValue. It throws if the attribute is absent or the value is not numeric.
             */
            public Integer getSERIAL_NUMBER() {
                return (Integer )attrs.get(SERIAL_NUMBER).cur_dsa_val().getNumber().intValue();
            }
            /**
             * Returns false only if the ID attribute has been removed from attrs, because the
             * constructor always adds it.
             */
            public Boolean setSERIAL_NUMBER(Integer serialNumber) {
                DevAttr d_attr = attrs.get(SERIAL_NUMBER);
                if (d_attr != null) {
                    d_attr.setCurVal(serialNumber);
                    return true;
                }
                return false;
            }
            /**
             * Exposes the attribute key so callers can address sysId without naming the constant.
             */
            public String getSYSIDAttrName() {
                return SYSID;
            }
            public Integer getSYSID() {
                return (Integer )attrs.get(SYSID).cur_dsa_val().getNumber().intValue();
            }
            /**
             * Stores the given integer as the current sysId, with the same true/false contract as
             * setSERIAL_NUMBER.
             */
            public Boolean setSYSID(Integer serialNumber) {
                DevAttr d_attr = attrs.get(SYSID);
                if (d_attr != null) {
                    d_attr.setCurVal(serialNumber);
                    return true;
                }
                return false;
            }
            /**
             * Both identity attributes accept a string or a number; any other key returns the
             * invalid-attribute text.
             */
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();

                switch (attr_name) {
                    case SYSID:
                    case SERIAL_NUMBER:
                        // A string goes to the string overload of isValidSerialNumber and a number
                        // is first truncated to int. Any other Value type, such as a boolean, gets
                        // STRING_OR_DOUBLE_ERROR.
                        return t.equals(ValueType.STRING) ? Util.isValidSerialNumber(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidSerialNumber(val_to_check.getNumber().intValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
            public READONLY() {
                super();

                attrs = new LinkedHashMap<>();
                // sysId uses the NONE visibility flag while ID carries ADD, so only the ID is
                // offered when a device is added.
                attrs.put(SYSID, new DevAttr(SYSID , null, 0, ATTR_VIZ.NONE.v, "SYSID of the Device"));
                attrs.put(SERIAL_NUMBER,  new DevAttr(SERIAL_NUMBER, null, 0, ATTR_VIZ.ADD.v, "ID of Device"));
            }
        }
        /**
         * Puts READONLY first, so every subclass's groups come after it in iteration order.
         */
        public DEVICE() {
            groups.put(READONLY_GROUP, new READONLY());
        }
    }
    public class ROOT_DEV extends DEVICE {
        public ROOT_DEV() {
            super();
            // Replaces the map that DEVICE just filled, so the root device ends up with no groups
            // at all.
            groups = new LinkedHashMap<>();
        }
    }
    /**
     * Maps the textual level a user types to a numeric code and a java.util.logging Level.
     */
    public enum LOG_LEVEL {
        INFO(0,"INFO", Level.INFO),
        WARNING(1,"WARNING",Level.WARNING),
        SEVERE(2,"SEVERE",Level.SEVERE);

        public final Integer value;
        public final String prompt;
        public final Level level;

        LOG_LEVEL(Integer value, String prompt, Level level) {
            this.value = value;
            this.prompt = prompt;
            this.level = level;
        }

        /**
         * Matches the prompt exactly and is case sensitive. Returns -1 for null or an unknown
         * text, which getLogLevel then turns into null.
         */
        public static Integer getValue(String s) {
            for (LOG_LEVEL value : LOG_LEVEL.values())
                if (s != null && s.equals(value.prompt))
                    return value.value;
            return -1;
        }

        /**
         * Linear search by numeric code. Null or a code outside 0 to 2 yields null.
         */
        public static LOG_LEVEL getLogLevel(Integer loggingLevel) {
            for (LOG_LEVEL value : LOG_LEVEL.values())
                if (loggingLevel != null && loggingLevel.equals(value.value))
                    return value;
            return null;
        }

        /**
         * Builds a fresh list in declaration order, e.g. [INFO, WARNING, SEVERE], for use in error
         * messages.
         */
        public static ArrayList<String> getPrompts() {
            ArrayList<String> prompts = new ArrayList<>();
            for (LOG_LEVEL value : LOG_LEVEL.values())
                prompts.add(value.prompt);
            return prompts;
        }
    }
    /**
     * Server-side settings device, created once by the DeviceConfig constructor and returned by
     * getWSNServerDev.
     */
    public class WSN_SERVER_DEV extends DEVICE {

        /**
         * Listening address, port, log level, sinus finish time and auto-register flag of the
         * server.
         */
        public class WSN_SERVER extends GROUP {
            public static final String
                LISTEN_IP = "listen_ip",
                LISTEN_PORT = "listen_port",
                LOGGING_LEVEL = "loggingLevel",
                SINUS_FINISH_TIME = "sinusFinishTime",
                AUTOREGISTER = "autoRegister";

            /**
             * Each getter reads the attribute's current DSLink value and throws if the attribute
             * is missing or holds another type.
             */
            public double getSINUS_FINISH_TIME() { return (double) attrs.get(SINUS_FINISH_TIME).cur_dsa_val().getNumber().doubleValue(); }
            public Integer getLOGGING_LEVEL() { return  (Integer) attrs.get(LOGGING_LEVEL).cur_dsa_val().getNumber().intValue(); }
            public String getLISTEN_IP() { return (String) attrs.get(LISTEN_IP).cur_dsa_val().getString(); }
            public Integer getLISTEN_PORT() { return  (Integer) attrs.get(LISTEN_PORT).cur_dsa_val().getNumber().intValue(); }
            /**
             * Returns the boolean current value. There is no setter for this attribute, so it
             * changes only through code that writes the DevAttr directly.
             */
            public Boolean getAUTOREGISTER() { return (Boolean) attrs.get(AUTOREGISTER).cur_dsa_val().getBool();}

            /**
             * Same pattern as the other setters: writes the current value and reports false only
             * when the attribute is absent.
             */
            public Boolean setSINUS_FINISH_TIME(double sTime) {
                DevAttr d_attr = attrs.get(SINUS_FINISH_TIME);
                if (d_attr != null) {
                    d_attr.setCurVal(sTime);
                    return true;
                }
                return false;
            }
            public Boolean setLISTEN_IP(String listenIP) {
                DevAttr d_attr = attrs.get(LISTEN_IP);
                if (d_attr != null) {
                    d_attr.setCurVal(listenIP);
                    return true;
                }
                return false;
            }
            public Boolean setLISTEN_PORT(Integer listenPort) {
                DevAttr d_attr = attrs.get(LISTEN_PORT);
                if (d_attr != null) {
                    d_attr.setCurVal(listenPort);
                    return true;
                }
                return false;
            }
            /**
             * Returns "OK" or an error text per attribute. For the loggingLevel key, a successful
             * check also changes the global log level as a side effect.
             */
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();
                switch (attr_name) {
                    case LISTEN_IP:
                        // Only a string is accepted; a numeric Value is rejected outright.
                        return t.equals(ValueType.STRING) ? Util.isValidIPAddress(val_to_check.getString(), attr_name) : STRING_ERROR;
                    case LISTEN_PORT:
                        // A port may arrive as text or as a number, and the number is truncated to
                        // int before the range check in Util.
                        return t.equals(ValueType.STRING) ? Util.isValidPortNumber(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidPortNumber(val_to_check.getNumber().intValue(), attr_name) : STRING_OR_INTEGER_ERROR;
                    case LOGGING_LEVEL:
                        // Validating this attribute also applies the level through
                        // Util.setGlobalLogLevel. A string must match one of the prompts and a
                        // number must lie in 0 to 2; anything else gets an error text.
                        if (!t.equals(ValueType.STRING) && !t.equals(ValueType.NUMBER))
                            return STRING_OR_INTEGER_ERROR;
                        // Example: "SEVERE" gives getValue 2 and then getLogLevel(2) = SEVERE;
                        // "debug" gives -1 and then null; a number 5 also gives null and falls to
                        // the error text.
                        LOG_LEVEL log_level = t.equals(ValueType.STRING) ? LOG_LEVEL.getLogLevel(LOG_LEVEL.getValue(val_to_check.getString())) : LOG_LEVEL.getLogLevel(val_to_check.getNumber().intValue());
                        return log_level != null ? Util.setGlobalLogLevel(log_level, attr_name) : String.format("%s must be one of %s", attr_name, LOG_LEVEL.getPrompts());
                    case SINUS_FINISH_TIME:
                        // The sinus finish time is checked with the same report-interval rule that
                        // COMMS uses.
                        return t.equals(ValueType.STRING) ? Util.isValidReportInterval(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidReportInterval(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case AUTOREGISTER:
                        // Only a real boolean Value passes; the string "true" gets BOOLEAN_ERROR.
                        return t.equals(ValueType.BOOL) ? "OK" : BOOLEAN_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
            /**
             * Replaces the empty attrs map with a fresh one, because GROUP starts with attrs set
             * to null.
             */
            public WSN_SERVER() {
                super();
                attrs = new LinkedHashMap<>();

                attrs.put(LISTEN_IP, new DevAttr(LISTEN_IP, "0.0.0.0" , "0.0.0.0", ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "WSN_SERVER Listening IP Address"));
                attrs.put(LISTEN_PORT, new DevAttr(LISTEN_PORT, 3000, 3000, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "WSN_SERVER Listening port number"));
                // The default for loggingLevel is passed as a LOG_LEVEL constant rather than a
                // number.
                attrs.put(LOGGING_LEVEL, new DevAttr(LOGGING_LEVEL, null , LOG_LEVEL.WARNING, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Desired Logging level (INFO, WARNING, SEVERE)"));
                attrs.put(SINUS_FINISH_TIME, new DevAttr(SINUS_FINISH_TIME, 15 , 15, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "WSN_SERVER Sinus Finish time in minutes"));
                attrs.put(AUTOREGISTER, new DevAttr(AUTOREGISTER, true , true, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Autoregister Enable (True/False)"));
            }
        }
        public WSN_SERVER_DEV() {
            super();
            groups.put(WSN_SERVER_GROUP, new WSN_SERVER());
        }
    }
    /**
     * Gateway model with type, comms, server and network groups. The template in egw_devs and each
     * device from createGatewayDevice are separate instances.
     */
    public class EGW_DEV extends DEVICE {


        /**
         * Fixed per class; getModelFromType(eGatewayType) compares against this field to find the
         * model key.
         */
        public final eGatewayType
            type =  eGatewayType.Ethernet_3_0;

        public eGatewayType getType() { return type; }
        // ******************************************** TYPE ********************************************
        public class SYS_TYPE extends GROUP {
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType",
                FIRMWARE_VERSION = "firmwareVersion";

            public String getSENSOR_TYPE() { return (String )attrs.get(SENSOR_TYPE).cur_dsa_val().getString(); }
            public String getSYS_DEVICE_TYPE() { return (String) attrs.get(SYS_DEVICE_TYPE).cur_dsa_val().getString(); }
            public String getFIRMWARE_VERSION() { return (String) attrs.get(FIRMWARE_VERSION).cur_dsa_val().getString(); }

            public SYS_TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE, new DevAttr(SENSOR_TYPE, "RADIO_GATEWAY", "RADIO_GATEWAY", ATTR_VIZ.ROOT.v, "Sensor Type"));
                attrs.put(SYS_DEVICE_TYPE, new DevAttr(SYS_DEVICE_TYPE, "Panduit-IOT-9GWPOE", "Panduit-IOT-9GWPOE", ATTR_VIZ.ROOT.v, ""));
                attrs.put(FIRMWARE_VERSION, new DevAttr(FIRMWARE_VERSION, null, "", ATTR_VIZ.ROOT.v, "Firmware Version"));
            }
            /**
             * Every attribute here is read-only, so any attempt to validate a new value throws
             * instead of returning an error text.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }
        // ******************************************** SERVER ********************************************
        public class SERVER extends GROUP {
            /**
             * Address and port at which the gateway reaches this DSLink.
             */
            public static final String
                FIREWALL_IP = "serverIP",
                FIREWALL_PORT = "serverPort";

            /**
             * Reads the configured address as a string.
             */
            public String getFIREWALL_IP() { return (String) attrs.get(FIREWALL_IP).cur_dsa_val().getString(); }
            /**
             * Reads the configured port as a number truncated to int.
             */
            public Integer getFIREWALL_PORT() { return  (Integer) attrs.get(FIREWALL_PORT).cur_dsa_val().getNumber().intValue(); }

            public SERVER() {
                super();
                attrs = new LinkedHashMap<>();
                // These two attributes carry ROOT and ADD but not CHANGE, unlike the NETWORK
                // attributes.
                attrs.put(FIREWALL_IP, new DevAttr(FIREWALL_IP, null, "192.168.100.2", ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v, "The IP address used to access the DSLink from the IOT-9GWPOE. May be the external IP address of a router if the DSLink is behind a firewall."));
                attrs.put(FIREWALL_PORT, new DevAttr(FIREWALL_PORT, null, 3000, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v, "The TCP port used to access the DSLink from the IOT-9GWPOE. May be port mapped by the router if the DSLink is behind a firewall."));
            }
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();
                switch (attr_name) {
                    case FIREWALL_IP:
                        // Uses the firewall-specific address check rather than isValidIPAddress.
                        return t.equals(ValueType.STRING) ? Util.isValidFirewallIPAddress(val_to_check.getString(), attr_name) : STRING_ERROR;
                    case FIREWALL_PORT:
                        return t.equals(ValueType.STRING) ? Util.isValidPortNumber(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidPortNumber(val_to_check.getNumber().intValue(), attr_name) : STRING_OR_INTEGER_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
        }
        // ******************************************** NETWORK ********************************************
        public class NETWORK extends GROUP {
            /**
             * Static LAN settings of the gateway itself.
             */
            public static final String
                IP_ADDRESS = "ipAddress",
                NETMASK = "netmask",
                DEFAULT_ROUTER_IP = "defaultRouterIP",
                DNS_IP = "dnsIP",
                DNS2_IP = "dns2IP";

            /**
             * Each getter returns the current value of one LAN attribute as a string.
             */
            public String getIP_ADDRESS() { return (String) attrs.get(IP_ADDRESS).cur_dsa_val().getString(); }
            public String getNETMASK() { return (String) attrs.get(NETMASK).cur_dsa_val().getString(); }
            public String getDEFAULT_ROUTER_IP() { return (String) attrs.get(DEFAULT_ROUTER_IP).cur_dsa_val().getString(); }
            public String getDNS_IP() { return (String) attrs.get(DNS_IP).cur_dsa_val().getString(); }
            public String getDNS2_IP() { return (String) attrs.get(DNS2_IP).cur_dsa_val().getString(); }

            /**
             * Each NETWORK setter writes one attribute and returns false only if that attribute is
             * absent.
             */
            public Boolean setIP_ADDRESS(String ip_address) {
                DevAttr d_attr = attrs.get(IP_ADDRESS);
                if (d_attr != null) {
                    d_attr.setCurVal(ip_address);
                    return true;
                }
                return false;
            }
            public Boolean setNETMASK(String netmask) {
                DevAttr d_attr = attrs.get(NETMASK);
                if (d_attr != null) {
                    d_attr.setCurVal(netmask);
                    return true;
                }
                return false;
            }
            public Boolean setDEFAULT_ROUTER_IP(String router_ip) {
                DevAttr d_attr = attrs.get(DEFAULT_ROUTER_IP);
                if (d_attr != null) {
                    d_attr.setCurVal(router_ip);
                    return true;
                }
                return false;
            }
            public Boolean setDNS_IP(String dns_ip) {
                DevAttr d_attr = attrs.get(DNS_IP);
                if (d_attr != null) {
                    d_attr.setCurVal(dns_ip);
                    return true;
                }
                return false;
            }
            public Boolean setDNS2_IP(String dns2_ip) {
                DevAttr d_attr = attrs.get(DNS2_IP);
                if (d_attr != null) {
                    d_attr.setCurVal(dns2_ip);
                    return true;
                }
                return false;
            }
            /**
             * Bulk write with no validation. Every key must be one of the attribute names above,
             * or attrs.get returns null and setCurVal throws NullPointerException.
             */
            public void setNETWORK(Map<String, Object> m) {
                for (Map.Entry<String, Object> entry : m.entrySet()) {
                    String attr_name = entry.getKey();
                    Object val  = entry.getValue();
                    attrs.get(attr_name).setCurVal(val);
                }
            }
            /**
             * Netmask and both DNS entries go through the same IP address check as the device
             * address.
             */
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();
                switch (attr_name) {
                    case IP_ADDRESS:
                    case NETMASK:
                    case DEFAULT_ROUTER_IP:
                    case DNS_IP:
                    case DNS2_IP:
                        return t.equals(ValueType.STRING) ? Util.isValidIPAddress(val_to_check.getString(), attr_name) : STRING_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
            /**
             * Builds the five LAN attributes in display order.
             */
            public NETWORK() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(IP_ADDRESS, new DevAttr(IP_ADDRESS, null, "192.168.100.1", ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Local Area Network: The Static IP address of the IOT-9GWPOE. Set to 0.0.0.0 to use DHCP."));
                attrs.put(NETMASK, new DevAttr(NETMASK, null, "255.255.255.0", ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Local Area Network: The Subnet Mask of the IOT-9GWPOE."));
                attrs.put(DEFAULT_ROUTER_IP, new DevAttr(DEFAULT_ROUTER_IP, null, "192.168.100.2", ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Local Area Network: The Default Gateway/Default Router of the IOT-9GWPOE."));
                attrs.put(DNS_IP, new DevAttr(DNS_IP, null, "192.168.100.2", ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Local Area Network: The Primary DNS Server of the IOT-9GWPOE."));
                attrs.put(DNS2_IP, new DevAttr(DNS2_IP, null, "192.168.100.2", ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Local Area Network: The Secondary DNS Server of the IOT-9GWPOE."));
            }
        }
        // ******************************************** COMMS ********************************************
        public class COMMS extends GROUP { // EGW
            /**
             * Timing settings and the list of sensors registered to this gateway.
             */
            public static final String
                REPORT_INTERVAL = "reportInterval",
                POLL_INTERVAL = "pollInterval",
                NETWORK_LIST_INTER = "networkListInterval",
                WIRELESS_NODES = "registeredNodes";

            /**
             * Intervals are read as doubles; the attribute descriptions give minutes.
             */
            public Double getREPORT_INTERVAL() { return (Double) attrs.get(REPORT_INTERVAL).cur_dsa_val().getNumber().doubleValue(); }
            public Double getPOLL_INTERVAL() { return (Double)attrs.get(POLL_INTERVAL).cur_dsa_val().getNumber().doubleValue(); }
            public Double getNETWORK_LIST_INTERVAL() { return (Double)attrs.get(NETWORK_LIST_INTER).cur_dsa_val().getNumber().doubleValue(); }

            /**
             * Every other method in this group reads the node list through this
             * whitespace-stripped form, so "1:9CT, 2:9CVM" and "1:9CT,2:9CVM" behave the same.
             */
            private String getWIRELESS_NODES() {
                // removes all whitespace
                return (String) attrs.get(WIRELESS_NODES).cur_dsa_val().getString().replaceAll("\\s|\\r|\\n", ""); }
            /**
             * Counts comma-separated pieces, not parsed entries. Example: "1:9CT,2:9CVM" gives 2,
             * "" gives 0, and "1:9CT,,2:9CT" gives 3 because the empty middle piece is still
             * counted.
             */
            public int getWIRELESS_NODES_SIZE() {
                String nodes = getWIRELESS_NODES();
                return nodes.isEmpty() ? 0 : nodes.split(",").length;
            }

            // parses "id:model" entries; an entry without a model maps to null
            public HashMap<Integer, eSensorApplication> getWIRELESS_NODES_MAP() {
                // Example: "12:9CT,7" yields {12 -> Temperature, 7 -> null}. An entry with an
                // unknown model key, e.g. "3:XYZ", is logged and left out. A non-numeric id throws
                // NumberFormatException, and for a repeated id the later entry wins.
                String[] nodesArr = getWIRELESS_NODES().split(",");
                HashMap<Integer, eSensorApplication> nodesMap = new HashMap<>();
                for (String node_str: nodesArr) {
                    if (!node_str.equals("")) {
                        String[] nodeSplit = node_str.split(":");
                        Integer key = Integer.parseInt(nodeSplit[0]);
                        if (nodeSplit.length > 1) {
                            // The lookup uses the enclosing sens_devs, so "9CLT" is treated as
                            // unknown when engineering mode is off.
                            SENSOR_DEV sensDevModel = sens_devs.get(nodeSplit[1]);
                            if (sensDevModel != null) {
                                nodesMap.put(key, sensDevModel.type);
                            } else {
                                LOG.log(Level.WARNING, String.format("Sensor model %s was not found", nodeSplit[1]));
                            }
                        } else {
                            nodesMap.put(key, null);
                        }
                    }
                }
                return nodesMap;
            }
            /**
             * Rebuilds the stored text from a parsed map. HashMap iteration order decides the
             * entry order, so it may differ from the order the user entered.
             */
            private String convertWIRELESS_NODES_MAP(HashMap<Integer, eSensorApplication> nodesMap) {
                String[] nodeStrings = new String[nodesMap.size()];
                int i = 0;
                for (Map.Entry<Integer, eSensorApplication> entry : nodesMap.entrySet()) {
                    Integer sensorId = entry.getKey();
                    // The model key comes from getModelFromType, so a virtual model's type is
                    // written back under its real model key, e.g. Temperature as "9CT".
                    nodeStrings[i++] = sensorId.toString() + ":" + getModelFromType(entry.getValue());
                }
                return String.join(",", nodeStrings);
            }
            /**
             * Appends one "id:model" entry with an optimistic retry loop. It returns false only
             * when the list already has MAX_SENSORS_PER_GATEWAY parsed entries, and true when the
             * id was added or was already present.
             */
            public boolean addWIRELESS_NODE(int id, eSensorApplication sensorApplication) {
                boolean success = false;
                DevAttr d_attr = attrs.get(WIRELESS_NODES);
                String wireless_nodes_list, newNodesList, stored_list;
                HashMap<Integer, eSensorApplication> nodesMap;
                while (!success) {
                    // Captures the raw stored text before any parsing; setCurValAtomic is given
                    // this as the expected value, and a false return repeats the whole
                    // read-modify-write pass.
                    stored_list = d_attr.cur_dsa_val().getString();
                    wireless_nodes_list = getWIRELESS_NODES();
                    newNodesList = wireless_nodes_list;
                    nodesMap = getWIRELESS_NODES_MAP();
                    // The limit is compared with parsed entries, so entries skipped for an unknown
                    // model do not count toward it.
                    if (nodesMap.size() >= Util.MAX_SENSORS_PER_GATEWAY) {
                        return false;
                    } else {
                        // Adds a separator only when there is an earlier entry, so adding to ""
                        // gives "5:9CT" rather than ",5:9CT".
                        if (!wireless_nodes_list.equals(""))
                            newNodesList += ",";
                        // An id that is already registered needs no write, so the loop ends
                        // without changing the stored text.
                        if (!nodesMap.containsKey(id)) {
                            newNodesList += Integer.toString(id) + ":" + getModelFromType(sensorApplication);
                            success = d_attr.setCurValAtomic(newNodesList, stored_list);
                        } else {
                            success = true;
                        }
                    }
                }
                return true;
            }
            /**
             * Removes an id with the same optimistic retry loop as addWIRELESS_NODE. Removing an
             * id that is not present ends the loop without writing.
             */
            public void removeWIRELESS_NODE(int id) {
                boolean success = false;
                DevAttr d_attr = attrs.get(WIRELESS_NODES);
                String wireless_nodes_list;
                HashMap<Integer, eSensorApplication> nodesMap;
                while (!success) {
                    // Raw stored text used as the expected value for setCurValAtomic.
                    wireless_nodes_list = d_attr.cur_dsa_val().getString();
                    nodesMap = getWIRELESS_NODES_MAP();
                    if (nodesMap.containsKey(id)) {
                        nodesMap.remove(id);
                        // The new text is rebuilt from the parsed map, so it holds only entries
                        // the parse kept and uses the map's order.
                        success = d_attr.setCurValAtomic(convertWIRELESS_NODES_MAP(nodesMap), wireless_nodes_list);
                    } else {
                        success = true;
                    }
                }
            }
            /**
             * Text match with no parsing. An id counts only when it starts the list or follows a
             * comma, and is followed by ':' or ','.
             */
            public Boolean containsWIRELESS_NODE(int id) {
                String wireless_nodes_list = getWIRELESS_NODES();
                // Example for "12:9CT,3:9CVM": id 3 matches through ",3:", while id 2 does not,
                // since "2" is never preceded by a comma or at the start.
                return wireless_nodes_list.matches(String.format("(.*,)?%d[:,].*", id));
            }
            /**
             * Replaces the whole list without validation; callers are expected to have run valid
             * first.
             */
            public Boolean setWIRELESS_NODES(String wireless_nodes_list) {
                DevAttr d_attr = attrs.get(WIRELESS_NODES);
                if (d_attr != null) {
                    d_attr.setCurVal(wireless_nodes_list);
                    return true;
                }
                return false;
            }
            /**
             * Bulk write like setNETWORK: an unknown key throws NullPointerException and values
             * are not validated.
             */
            public void setCOMMS(Map<String, Object> m) {
                for (Map.Entry<String, Object> entry : m.entrySet()) {
                    String attr_name = entry.getKey();
                    Object val  = entry.getValue();
                    attrs.get(attr_name).setCurVal(val);
                }
            }
            /**
             * Chooses the engineering or normal Util constants before creating the attributes,
             * because they are passed into the DevAttr constructors.
             */
            public COMMS() {
                super();
                double poll_interval, report_interval, network_list_interval;
                // Each of the three checkEngineeringMode calls is made separately; all three
                // should agree for the interval values to come from one mode.
                poll_interval = DSLinkController.checkEngineeringMode() ? Util.MIN_POLL_INTERVAL_ENG : Util.MIN_POLL_INTERVAL;
                report_interval = DSLinkController.checkEngineeringMode() ? Util.MIN_REPORT_INTERVAL_ENG : Util.MIN_REPORT_INTERVAL;
                network_list_interval = DSLinkController.checkEngineeringMode() ? Util.NETWORK_LIST_INTERVAL_ENG : Util.NETWORK_LIST_INTERVAL;
                attrs = new LinkedHashMap<>();
                attrs.put(REPORT_INTERVAL, new DevAttr(REPORT_INTERVAL, report_interval, 120.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "This is how often the gateway will pass data to the server collecting sensor data. In minutes"));
                attrs.put(POLL_INTERVAL, new DevAttr(POLL_INTERVAL, poll_interval, 5.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "This is how often the gateway will check for data to be sent down to the sensors. If the pollInterval is zero, the reportInterval shall be used."));
                attrs.put(NETWORK_LIST_INTER, new DevAttr(NETWORK_LIST_INTER, null, network_list_interval, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "This is how often GatewayAPIServer send sensor list to gateway"));
                attrs.put(WIRELESS_NODES, new DevAttr(WIRELESS_NODES, "","", ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Wireless Node Sensor IDs that are registered to this gateway."));
            }
            /**
             * Interval checks accept a string or a number. The registeredNodes check parses the
             * list itself and gathers every problem into one text.
             */
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();
                switch (attr_name) {
                    case REPORT_INTERVAL:
                        return t.equals(ValueType.STRING) ?  Util.isValidReportInterval(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidReportInterval(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case POLL_INTERVAL:
                        return t.equals(ValueType.STRING) ? Util.isValidPollInterval(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidPollInterval(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case NETWORK_LIST_INTER:
                        return t.equals(ValueType.STRING) ?  Util.isValidNetworkListInterval(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidNetworkListInterval(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case WIRELESS_NODES:
                        StringBuilder resp = new StringBuilder();
                        // The doubled %% survives this first format as %s. Outside engineering
                        // mode the result reads "Entry %s incorrect use
                        // SensorID:<9CHT,9CT,9CTH,9CVM>", and the id is filled in later.
                        String invalidSensorTypeError = String.format("Entry %%s incorrect use SensorID:<%s>", sens_devs_csv);
                        String invalidSensorIdError = "%s is not a valid sensor ID";
                        String invalidNumSensors = "Max of %d sensors per GW";
                        if (!t.equals(ValueType.STRING))
                            return STRING_ERROR;
                        // Whitespace is removed before splitting, matching what getWIRELESS_NODES
                        // stores and reads back.
                        String[] sensors = val_to_check.getString().replaceAll("\\s", "").split(",");
                        // The limit is compared with the raw piece count, so empty pieces from
                        // ",," also count toward it.
                        if (sensors.length > Util.MAX_SENSORS_PER_GATEWAY) {
                            return String.format(invalidNumSensors, Util.MAX_SENSORS_PER_GATEWAY);
                        }
                        for (String sensor: sensors) {
                            if (!sensor.equals("")) {
                                String[] sensorSplit = sensor.split(":");
                                try {
                                    // Only checks that the id parses; its value is not
                                    // range-checked here.
                                    Integer.parseInt(sensorSplit[0]);
                                    // check sensor type
                                    if (!sensorSplit[1].matches(sens_devs_regex)) {
                                        // non-existent sensor type
                                        resp.append(String.format(invalidSensorTypeError, sensorSplit[0]));
                                    }
                                } catch (NumberFormatException ex) {
                                    // non-integer sensor ID
                                    resp.append(String.format(invalidSensorIdError, sensorSplit[0]));
                                } catch (ArrayIndexOutOfBoundsException ex) {
                                    // sensor type not provided
                                    resp.append(String.format(invalidSensorTypeError, sensorSplit[0]));
                                }
                            }
                        }
                        // Messages are appended with no separator. An empty result means every
                        // entry passed and "OK" is returned.
                        String respStr = resp.toString();
                        return respStr.equals("") ? "OK" : respStr;
                    default:
                        return invalidAttr(attr_name);
                }
            }
        }

        /**
         * Group order after READONLY is TYPE, COMMS, SERVER, NETWORK, which is also the order
         * toList prints.
         */
        public EGW_DEV() {
            super();
            groups.put(SYS_TYPE_GROUP, new SYS_TYPE());
            groups.put(COMMS_GROUP, new COMMS());
            groups.put(DeviceConfig.SERVER_GROUP, new SERVER());
            groups.put(DeviceConfig.NETWORK_GROUP, new NETWORK());
        }

        /**
         * Concatenates each group's listing in groups order.
         */
        public String toList() {
            StringBuilder sb = new StringBuilder();
            for ( Map.Entry<String, GROUP> entry : groups.entrySet()) {
                GROUP group = entry.getValue();
                sb.append(group.toList());
            }
            return sb.toString();
        }
    }


    /**
     * Base of all attribute groups. Each subclass must assign attrs in its constructor and supply
     * valid.
     */
    public abstract class GROUP implements Valid {
        /**
         * Null until a subclass constructor assigns it. VCONFIG subclasses rely on VCONFIG having
         * created the map before they add to it.
         */
        public LinkedHashMap<String, DevAttr> attrs;
        /**
         * Throws NullPointerException both when attrs is null and when it is empty, so only
         * populated groups are returned.
         */
        public LinkedHashMap<String, DevAttr> getAttrs() {
            if ( attrs != null) {
                if (attrs.size() > 0)
                    return attrs;
                else
                    throw new NullPointerException(String.format("sens_devs.size = %d, should be >0", attrs.size()));
            } else
                throw new NullPointerException("attrs is null");
        }
        /**
         * Shared error text for keys a group does not know, e.g. "Attribute: foo is invalid".
         */
        String invalidAttr(String attr_name) { return String.format("Attribute: %s is invalid",attr_name); }

        /**
         * Private but still reachable from the device toList methods, since all of them are nested
         * in DeviceConfig. It prints the group's class name, then one DevAttr per line.
         */
        private String toList() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName()).append("\n");
            for ( Map.Entry<String, DevAttr> entry : attrs.entrySet())
                sb.append(entry.getValue()).append("\n");
            return sb.toString();
        }
    }

    // This group will be used by all Virtual sensors
    public class VCONFIG  extends GROUP {
        /**
         * Serial number range given to a virtual sensor model, filled in by each VPARMS subclass.
         */
        public static final String
                LOW_SERIAL = "lowSerial",
                HIGH_SERIAL = "highSerial";

        /**
         * Returns the lower bound of the range as an int.
         */
        public Integer getLOW_SERIAL() { return attrs.get(LOW_SERIAL).cur_dsa_val().getNumber().intValue(); };
        /**
         * Returns the upper bound of the range, also read as an int.
         */
        public Integer getHIGH_SERIAL() { return attrs.get(HIGH_SERIAL).cur_dsa_val().getNumber().intValue(); }
        /**
         * Creates an empty map only; without a VPARMS subclass the two getters would throw.
         */
        public VCONFIG() {
            super();
            attrs = new LinkedHashMap<>();
        }
        /**
         * Range attributes are read-only, so validating a new value throws.
         */
        @Override
        public String valid(String attr_name, Value val_to_check) {
            throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
        }
    }
    /**
     * Sensor model with COMMS and MODES groups. Subclasses add a measurement group, a TYPE group
     * and set type.
     */
    public class SENSOR_DEV extends DEVICE {
        /**
         * Set by each concrete subclass constructor and compared by getModelFromType and
         * getWIRELESS_NODES_MAP.
         */
        public eSensorApplication type;
        /**
         * Throws when a subclass constructor left type unset.
         */
        public eSensorApplication getType() {
            if (type == null)
                throw new NullPointerException("getType() needs to be overridden");
            return type;
        }

        // ******************************************** COMMS ********************************************
        public class COMMS extends GROUP {
            /**
             * Radio link timing that the sensor itself uses.
             */
            public static final String
                REPORT_INTERVAL = "reportInterval",
                LINK_INTERVAL = "linkInterval",
                RETRY_COUNT = "retryCount",
                RECOVERY_COUNT = "recoveryCount";

            /**
             * Report interval read as a double, link interval and both counts as ints, though all
             * four are stored from double defaults.
             */
            public Double getREPORT_INTERVAL() { return attrs.get(REPORT_INTERVAL).cur_dsa_val().getNumber().doubleValue(); };
            public Integer getLINK_INTERVAL() { return attrs.get(LINK_INTERVAL).cur_dsa_val().getNumber().intValue(); }
            public Integer getRETRY_COUNT() { return attrs.get(RETRY_COUNT).cur_dsa_val().getNumber().intValue(); }
            public Integer getRECOVERY_COUNT() { return attrs.get(RECOVERY_COUNT).cur_dsa_val().getNumber().intValue(); }

            /**
             * All four defaults are given as doubles, including the two counts.
             */
            public COMMS()
            {
                super();
                attrs = new LinkedHashMap<>();

                attrs.put(REPORT_INTERVAL, new DevAttr(REPORT_INTERVAL, 5.0, 5.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "This is how often the sensor will pass data to the gateway collecting sensor data. In minutes"));
                attrs.put(LINK_INTERVAL, new DevAttr(LINK_INTERVAL, 5.0, 5.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "This is the interval at which the sensor attempts to link/re-link with the gateway in minutes"));
                attrs.put(RETRY_COUNT, new DevAttr(RETRY_COUNT, 2.0, 2.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Number of failed sequences before a sensor enters link mode"));
                attrs.put(RECOVERY_COUNT, new DevAttr(RECOVERY_COUNT, 2.0, 2.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "The number of transmissions the sensor sends without response from a gateway before it goes to battery saving link mode. In link mode the sensor will scan for a new gateway and if not found will enter battery saving sleep mode for 2 hours before trying to scan again. Lower number will allow sensors to find new gateways with fewer missed readings. Higher numbers will cause the sensor to hold it setting in a noisy RF environment better. (Zero will cause the sensor to never enter link mode. to find a new gateway channel the battery will have to be cycled out of the sensor.)"));
            }
            /**
             * The counts are truncated to int before their checks, while the intervals keep their
             * fractional part.
             */
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();
                switch (attr_name) {
                    case REPORT_INTERVAL:
                        return t.equals(ValueType.STRING) ? Util.isValidReportInterval(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidReportInterval(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case LINK_INTERVAL:
                        return t.equals(ValueType.STRING) ? Util.isValidLinkInterval(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidLinkInterval(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case RETRY_COUNT:
                        return t.equals(ValueType.STRING) ? Util.isValidRetryCount(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidRetryCount(val_to_check.getNumber().intValue(), attr_name) : STRING_OR_INTEGER_ERROR;
                    case RECOVERY_COUNT:
                        return t.equals(ValueType.STRING) ? Util.isValidRecoveryCount(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidRecoveryCount(val_to_check.getNumber().intValue(), attr_name) : STRING_OR_INTEGER_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
        }
        // ******************************************** MODES ********************************************
        public class MODES extends GROUP {

            /**
             * Holds the flag that marks a model as virtual.
             */
            public static final String
                VIRTUAL = "virtual";

            /**
             * True only for the V- models, whose constructors set it after this group is built.
             */
            public Boolean getVIRTUAL() { return (Boolean) attrs.get(VIRTUAL).cur_dsa_val().getBool();}

            public MODES() {
                super();
                attrs = new LinkedHashMap<>();
                // Defaults to false; VCT_DEV, VCTH_DEV and VCVM_DEV switch it to true in their
                // constructors.
                attrs.put(VIRTUAL, new DevAttr(VIRTUAL, false, false,ATTR_VIZ.ROOT.v, "Used by simulate100 feature, controlling virtual sensors"));
            }
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();
                switch (attr_name) {
                    case VIRTUAL:
                        // Accepts a string or a real boolean and passes either to the matching
                        // Util overload.
                        return t.equals(ValueType.STRING) ? Util.isValidVirtual(val_to_check.getString(), attr_name) : t.equals(ValueType.BOOL) ? Util.isValidVirtual(val_to_check.getBool(), attr_name) : STRING_OR_BOOLEAN_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
        }
        /**
         * Adds COMMS and MODES after READONLY. Subclass constructors add their groups after this
         * returns, so those come later in order.
         */
        public SENSOR_DEV()
        {
            super();
            groups.put(COMMS_GROUP, new COMMS());
            groups.put(MODES_GROUP, new MODES());
        }
        /**
         * Concatenates each group's listing in groups order, like EGW_DEV.toList.
         */
        public String toList() {
            StringBuilder sb = new StringBuilder();
            for ( Map.Entry<String, GROUP> entry : groups.entrySet()) {
                GROUP group = entry.getValue();
                sb.append(group.toList());
            }
            return sb.toString();
        }
    }
    /**
     * Temperature-style sensor that adds the measurement group with temperature thresholds.
     */
    public class TEMP_DEV extends SENSOR_DEV {
        /**
         * Same null guard as SENSOR_DEV. Concrete subclasses override it again without the guard.
         */
        @Override
        public eSensorApplication getType() {
            if (type == null)
                throw new NullPointerException("getType() needs to be overridden");
            return type;
        }

        /**
         * Sensing cadence, aware-state heartbeat and temperature thresholds with hysteresis.
         */
        public class MEAS extends GROUP {
            public static final String
                    ASSESSMENTS_PER_HEARTBEART = "assessmentsPerHeartBeat",
                    AWARESTATE_HEARTBEAT = "awareStateHeartBeat",
                    MIN_TEMP_THRESHOLD = "minTempThreshold",
                    MAX_TEMP_THRESHOLD = "maxTempThreshold",
                    TEMP_HYSTERESIS = "tempHysteresis";

            /**
             * Assessments are read as an int and the other four values as doubles.
             */
            public Integer getASSESSMENTS_PER_HEARTBEART() { return attrs.get(ASSESSMENTS_PER_HEARTBEART).cur_dsa_val().getNumber().intValue(); };
            public Double getAWARESTATE_HEARTBEAT() { return attrs.get(AWARESTATE_HEARTBEAT).cur_dsa_val().getNumber().doubleValue(); }
            public Double getMIN_THRESHOLD() { return attrs.get(MIN_TEMP_THRESHOLD).cur_dsa_val().getNumber().doubleValue(); }
            public Double getMAX_THRESHOLD() { return attrs.get(MAX_TEMP_THRESHOLD).cur_dsa_val().getNumber().doubleValue(); }
            public Double getHYSTERESIS() { return attrs.get(TEMP_HYSTERESIS).cur_dsa_val().getNumber().doubleValue(); }

            /**
             * Builds the five measurement attributes with their default thresholds.
             */
            public MEAS() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(ASSESSMENTS_PER_HEARTBEART, new DevAttr(ASSESSMENTS_PER_HEARTBEART, 2, 2, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "The number of times the sensor senses per reportInterval"));
                attrs.put(AWARESTATE_HEARTBEAT, new DevAttr(AWARESTATE_HEARTBEAT, 1.0, 1.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "How often the sensor communicates with the gateway while in Aware State, in minutes."));
                attrs.put(MIN_TEMP_THRESHOLD, new DevAttr(MIN_TEMP_THRESHOLD, 20.0, 20.0,  ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v,      "Any assessments below this Celsius value will cause the sensor to enter the Aware State."));
                attrs.put(MAX_TEMP_THRESHOLD, new DevAttr(MAX_TEMP_THRESHOLD, 42.0, 42.0,  ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v,   "Any assessments above this Celsius value will cause the sensor to enter the Aware State."));
                attrs.put(TEMP_HYSTERESIS, new DevAttr(TEMP_HYSTERESIS, 1.0, 1.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "A buffer (in units Celsius) to prevent the sensor from bouncing between Standard Operation and Aware State when the assessments are very close to a threshold. For example, if a Maximum threshold is set to 90 degrees Celsius and a Hysteresis of 1 degree, then once the sensor takes an assessment of 90 degrees and enters the Aware State it will remain in the Aware state until the temperature readings drop to 89 degrees similarly, at the minimum threshold the temperature will have to rise a degree above the threshold to return to Standard Operation."));
            }

            /**
             * Each attribute accepts a string or a number. The threshold checks also receive the
             * device type.
             */
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();

                switch (attr_name) {
                    case ASSESSMENTS_PER_HEARTBEART:
                        return t.equals(ValueType.STRING) ?  Util.isValidAssessmentsPerHeartbeat(val_to_check.getString(), attr_name) :  t.equals(ValueType.NUMBER) ? Util.isValidAssessmentsPerHeartbeat(val_to_check.getNumber().intValue(), attr_name) : STRING_OR_INTEGER_ERROR;
                    case AWARESTATE_HEARTBEAT:
                        return t.equals(ValueType.STRING) ?  Util.isValidAwareStateHeartbeat(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidAwareStateHeartbeat(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case MIN_TEMP_THRESHOLD:
                        // TEMP_DEV.this.getType() dispatches to the concrete model, so the same
                        // code checks thresholds against Temperature, Low_Temperature or
                        // High_Temperature as the model requires.
                        return t.equals(ValueType.STRING) ?  Util.isValidMinTempThreshold(val_to_check.getString(), attr_name, TEMP_DEV.this.getType()) : t.equals(ValueType.NUMBER) ? Util.isValidMinTempThreshold(val_to_check.getNumber().doubleValue(), attr_name, TEMP_DEV.this.getType()) : STRING_OR_DOUBLE_ERROR;
                    case MAX_TEMP_THRESHOLD:
                        return t.equals(ValueType.STRING) ?  Util.isValidMaxTempThreshold(val_to_check.getString(), attr_name, TEMP_DEV.this.getType()) : t.equals(ValueType.NUMBER) ? Util.isValidMaxTempThreshold(val_to_check.getNumber().doubleValue(), attr_name, TEMP_DEV.this.getType()) : STRING_OR_DOUBLE_ERROR;
                    case TEMP_HYSTERESIS:
                        return t.equals(ValueType.STRING) ?  Util.isValidTempHysteresis(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidTempHysteresis(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
        }
        /**
         * Adds MEAS after COMMS and MODES.
         */
        public TEMP_DEV()
        {
            super();
            groups.put(MEAS_GROUP, new MEAS());
        }
    }
    /**
     * Humidity-style sensor whose measurement group holds humidity thresholds.
     */
    public class HUM_DEV extends SENSOR_DEV {
        /**
         * Same null guard as TEMP_DEV.getType.
         */
        @Override
        public eSensorApplication getType() {
            if (type == null)
                throw new NullPointerException("getType() needs to be overridden");
            return type;
        }

        /**
         * Same layout as the temperature MEAS but keyed for humidity.
         */
        public class MEAS extends GROUP {
            public static final String
                    ASSESSMENTS_PER_HEARTBEART = "assessmentsPerHeartBeat",
                    AWARESTATE_HEARTBEAT = "awareStateHeartBeat",
                    MIN_HUMID_THRESHOLD = "minHumidityThreshold",
                    MAX_HUMID_THRESHOLD = "maxHumidityThreshold",
                    HUMID_HYSTERESIS = "humidityHysteresis";

            public Integer getASSESSMENTS_PER_HEARTBEART() { return attrs.get(ASSESSMENTS_PER_HEARTBEART).cur_dsa_val().getNumber().intValue(); };
            public Double getAWARESTATE_HEARTBEAT() { return attrs.get(AWARESTATE_HEARTBEAT).cur_dsa_val().getNumber().doubleValue(); }
            public Double getMIN_THRESHOLD() { return attrs.get(MIN_HUMID_THRESHOLD).cur_dsa_val().getNumber().doubleValue(); }
            public Double getMAX_THRESHOLD() { return attrs.get(MAX_HUMID_THRESHOLD).cur_dsa_val().getNumber().doubleValue(); }
            public Double getHYSTERESIS() { return attrs.get(HUMID_HYSTERESIS).cur_dsa_val().getNumber().doubleValue(); }

            public MEAS() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(ASSESSMENTS_PER_HEARTBEART, new DevAttr(ASSESSMENTS_PER_HEARTBEART, 2, 2,  ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v,"The number of times the sensor senses while in Aware State."));
                attrs.put(AWARESTATE_HEARTBEAT, new DevAttr(AWARESTATE_HEARTBEAT, 1.0, 1.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, " How often the sensor communicates with the gateway while in Aware State.Represented in Minutes"));
                attrs.put(MIN_HUMID_THRESHOLD, new DevAttr(MIN_HUMID_THRESHOLD, 35.0, 35.0,  ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v,   "Any assessments below this value will cause the sensor to enter the Aware State.  "));
                attrs.put(MAX_HUMID_THRESHOLD, new DevAttr(MAX_HUMID_THRESHOLD, 65.0, 65.0,  ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v,   "Any assessments above this value will cause the sensor to enter the Aware State.  "));
                attrs.put(HUMID_HYSTERESIS, new DevAttr(HUMID_HYSTERESIS, 1.0, 1.0, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "A buffer to prevent the sensor from bouncing between Standard Operation and Aware State when the assessments are very close to a threshold. For example, if a Maximum threshold is set to 80%RH and a Hysteresis of 1%RH, then once the sensor takes an assessment of 80%RH and enters the Aware State it will remain in the Aware state until the humidity readings drop to 79%RH. Similarly, at the minimum threshold the humidity will have to rise one percent above the threshold to return to Standard Operation."));

            }
            /**
             * Unlike the temperature version, the threshold checks here do not take the device
             * type.
             */
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();
                switch (attr_name) {
                    case ASSESSMENTS_PER_HEARTBEART:
                        return t.equals(ValueType.STRING) ?  Util.isValidAssessmentsPerHeartbeat(val_to_check.getString(), attr_name) :  t.equals(ValueType.NUMBER) ? Util.isValidAssessmentsPerHeartbeat(val_to_check.getNumber().intValue(), attr_name) : STRING_OR_INTEGER_ERROR;
                    case AWARESTATE_HEARTBEAT:
                        return t.equals(ValueType.STRING) ?  Util.isValidAwareStateHeartbeat(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidAwareStateHeartbeat(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case MIN_HUMID_THRESHOLD:
                        return t.equals(ValueType.STRING) ?  Util.isValidMinHumidThreshold(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidMinHumidThreshold(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case MAX_HUMID_THRESHOLD:
                        return t.equals(ValueType.STRING) ?  Util.isValidMaxHumidThreshold(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidMaxHumidThreshold(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    case HUMID_HYSTERESIS:
                        // Humidity hysteresis is checked with the same Util rule as temperature
                        // hysteresis.
                        return t.equals(ValueType.STRING) ?  Util.isValidTempHysteresis(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidTempHysteresis(val_to_check.getNumber().doubleValue(), attr_name) : STRING_OR_DOUBLE_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
        }
        /**
         * Adds MEAS after COMMS and MODES.
         */
        public HUM_DEV()
        {
            super();
            groups.put(MEAS_GROUP, new MEAS());
        }
    }
    /**
     * Window function choices for vibration measurement, each with a numeric code and a display
     * prompt.
     */
    public enum VIBE_WINDOW_FUNCTION {
        NO_WINDOWING(0, "NO_WINDOWING"),
        HANNING_WINDOW(1, "HANNING_WINDOW"),
        FLAT_TOP_WIN(2, "FLAT_TOP_WIN");

        public final Integer value;
        public final String prompt;

        VIBE_WINDOW_FUNCTION(Integer value, String prompt) {
            this.value = value;
            this.prompt = prompt;
        }

        /**
         * Exact prompt match; returns -1 for null or unknown text.
         */
        public static Integer getValue(String s) {
            for (VIBE_WINDOW_FUNCTION value : VIBE_WINDOW_FUNCTION.values())
                if (s != null && s.equals(value.prompt))
                    return value.value;
            return -1;
        }

        /**
         * Search by code; returns null for null or an unknown code.
         */
        public static VIBE_WINDOW_FUNCTION getWindowFunction(Integer windowFunction) {
            for (VIBE_WINDOW_FUNCTION value : VIBE_WINDOW_FUNCTION.values())
                if (windowFunction != null && windowFunction.equals(value.value))
                    return value;
            return null;
        }

        /**
         * Prompts in declaration order.
         */
        public static ArrayList<String> getPrompts() {
            ArrayList<String> prompts = new ArrayList<>();
            for (VIBE_WINDOW_FUNCTION value : VIBE_WINDOW_FUNCTION.values())
                prompts.add(value.prompt);
            return prompts;
        }
    }
    /**
     * Measurement method choices, with codes 0 to 2.
     */
    public enum VIBE_MEASUREMENT_METHOD {
        PEAK_ACCELERATION(0, "PEAK_ACCELERATION"),
        PEAK_RMS(1, "PEAK_RMS"),
        TRUE_RMS(2, "TRUE_RMS");

        public final Integer value;
        public final String prompt;

        VIBE_MEASUREMENT_METHOD(Integer value, String prompt) {
            this.value = value;
            this.prompt = prompt;
        }

        /**
         * Exact prompt match; returns -1 for null or unknown text.
         */
        public static Integer getValue(String s) {
            for (VIBE_MEASUREMENT_METHOD value : VIBE_MEASUREMENT_METHOD.values())
                if (s != null && s.equals(value.prompt))
                    return value.value;
            return -1;
        }

        /**
         * Search by code; returns null for null or an unknown code.
         */
        public static VIBE_MEASUREMENT_METHOD getMeasurementMethod(Integer measurementMethod) {
            for (VIBE_MEASUREMENT_METHOD value : VIBE_MEASUREMENT_METHOD.values())
                if (measurementMethod != null && measurementMethod.equals(value.value))
                    return value;
            return null;
        }

        /**
         * Prompts in declaration order.
         */
        public static ArrayList<String> getPrompts() {
            ArrayList<String> prompts = new ArrayList<>();
            for (VIBE_MEASUREMENT_METHOD value : VIBE_MEASUREMENT_METHOD.values())
                prompts.add(value.prompt);
            return prompts;
        }
    }
    /**
     * Codes are 0, 2, 4, 8 and 16 rather than ordinals, so ordinal() must not be used as the code.
     */
    public enum VIBE_INTENSITY_THRESHOLD {
        ZERO_G(0, "0 G"),
        TENTH_G(2, ".1 G"),
        QUARTER_G(4, ".25 G"),
        HALF_G(8, ".5 G"),
        ONE_G(16, "1 G");

        public final Integer value;
        public final String prompt;

        VIBE_INTENSITY_THRESHOLD(Integer value, String prompt) {
            this.value = value;
            this.prompt = prompt;
        }

        /**
         * Accepts the prompt or the constant name. Example: ".25 G" or "QUARTER_G" both give 4,
         * while "0.25 G" gives -1.
         */
        public static Integer getValue(String s) {
            for (VIBE_INTENSITY_THRESHOLD value : VIBE_INTENSITY_THRESHOLD.values())
                if (s != null && (s.equals(value.prompt) || s.equals(value.name())))
                    return value.value;
            return -1;
        }

        /**
         * Search by code; e.g. 8 gives HALF_G and 3 gives null.
         */
        public static VIBE_INTENSITY_THRESHOLD getIntensityThreshold(Integer intensityThreshold) {
            for (VIBE_INTENSITY_THRESHOLD value : VIBE_INTENSITY_THRESHOLD.values())
                if (intensityThreshold != null && intensityThreshold.equals(value.value))
                    return value;
            return null;
        }

        /**
         * Prompts in declaration order, e.g. "0 G" first.
         */
        public static ArrayList<String> getPrompts() {
            ArrayList<String> prompts = new ArrayList<>();
            for (VIBE_INTENSITY_THRESHOLD value : VIBE_INTENSITY_THRESHOLD.values())
                prompts.add(value.prompt);
            return prompts;
        }
    }
    /**
     * Vibration sensor base. It sets type itself, unlike TEMP_DEV and HUM_DEV.
     */
    public class VIBE_DEV extends SENSOR_DEV {
        @Override
        public eSensorApplication getType() {
            if (type == null)
                throw new NullPointerException("getType() needs to be overridden");
            return type;
        }
        /**
         * Window, method, wake-up threshold and assessment interval of the vibration sensor.
         */
        public class MEAS extends GROUP {
            public static final String
                WINDOW_FUNCTION = "windowFunction",
                MEASUREMENT_METHOD = "measurementMethod",
                INTENSITY_THRESHOLD = "intensityThreshold",
                ASSESSMENT_INTERVAL = "assessmentInterval";

            /**
             * Each getter reads the current value as a number and truncates it to int.
             */
            public Integer getWINDOW_FUNCTION() { return attrs.get(WINDOW_FUNCTION).cur_dsa_val().getNumber().intValue(); };
            public Integer getMEASUREMENT_METHOD() { return attrs.get(MEASUREMENT_METHOD).cur_dsa_val().getNumber().intValue(); }
            public Integer getINTENSITY_THRESHOLD() { return attrs.get(INTENSITY_THRESHOLD).cur_dsa_val().getNumber().intValue(); }
            public Integer getASSESSMENT_INTERVAL() { return attrs.get(ASSESSMENT_INTERVAL).cur_dsa_val().getNumber().intValue(); }

            /**
             * The first three defaults are passed as enum constants, the assessment interval as a
             * plain number.
             */
            public MEAS() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(WINDOW_FUNCTION, new DevAttr(WINDOW_FUNCTION, null, VIBE_WINDOW_FUNCTION.HANNING_WINDOW,  ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v,"{NO_WINDOWING, HANNING_WINDOW, FLAT_TOP_WINDOW} NO_WINDOWING = 0 (Best frequency resolution), HANNING_WINDOW = 1 (Good frequency resolution and amplitude accuracy), FLAT_TOP_WINDOW = 2 (Best amplitude accuracy)"));
                attrs.put(MEASUREMENT_METHOD, new DevAttr(MEASUREMENT_METHOD, null, VIBE_MEASUREMENT_METHOD.TRUE_RMS, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "{PEAK_ACCELERATION, PEAK_RMS, TRUE_RMS} PEAK_ACCELERATION = 0 (Peak Acceleration), PEAK_RMS = 1 (Peak RMS), TRUE_RMS = 2 (True RMS)"));
                attrs.put(INTENSITY_THRESHOLD, new DevAttr(INTENSITY_THRESHOLD, null, VIBE_INTENSITY_THRESHOLD.ZERO_G,  ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v,   "{ZERO_G, TENTH_G, QUARTER_G, HALF_G, ONE_G} This value determines the g-forces required to wake up the sensor to take a measurement. If the g-forces are not greater than this, the sensor will remain asleep."));
                attrs.put(ASSESSMENT_INTERVAL, new DevAttr(ASSESSMENT_INTERVAL, null, 1, ATTR_VIZ.ROOT.v | ATTR_VIZ.ADD.v | ATTR_VIZ.CHANGE.v, "Measurement Interval in the UI. Determines how often the sensor takes a measurement. for example, if the Heartbeat is 10 minutes and the Assessment interval is 1 minute, the sensor will make a measurement every minute, but only report every 10 minutes."));

            }
            /**
             * The three choice attributes accept only a string, presumably a prompt; the
             * assessment interval also accepts a number.
             */
            public String valid(String attr_name, Value val_to_check) {
                ValueType t = val_to_check.getType();

                switch (attr_name) {
                    case WINDOW_FUNCTION:
                        return t.equals(ValueType.STRING) ?  Util.isValidWindowFunction(val_to_check.getString(), attr_name) : STRING_ERROR;
                    case MEASUREMENT_METHOD:
                        return t.equals(ValueType.STRING) ?  Util.isValidMeasurementMethod(val_to_check.getString(), attr_name) : STRING_ERROR;
                    case INTENSITY_THRESHOLD:
                        return t.equals(ValueType.STRING) ?  Util.isValidIntensityThreshold(val_to_check.getString(), attr_name) : STRING_ERROR;
                    case ASSESSMENT_INTERVAL:
                        return t.equals(ValueType.STRING) ?  Util.isValidAssessmentInterval(val_to_check.getString(), attr_name) : t.equals(ValueType.NUMBER) ? Util.isValidAssessmentInterval(val_to_check.getNumber().intValue(), attr_name) : STRING_OR_INTEGER_ERROR;
                    default:
                        return invalidAttr(attr_name);
                }
            }
        }

        /**
         * Sets type before adding MEAS; CVM_DEV and VCVM_DEV set the same value again.
         */
        public VIBE_DEV()
        {
            super();
            type = eSensorApplication.VibrationMeter;
            groups.put(MEAS_GROUP, new MEAS());
        }
    }
    /**
     * Real temperature model keyed "9CT" in sens_devs.
     */
    public class CT_DEV extends TEMP_DEV {
        /**
         * Returns type without the null guard; the constructor always sets it.
         */
        @Override
        public eSensorApplication getType() { return type; }
        // ******************************************** TYPE ********************************************
        public class TYPE  extends GROUP {
            /**
             * Fixed type descriptors shown for this model.
             */
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType";

            /**
             * Builds the two fixed descriptors.
             */
            public TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE,       new DevAttr(SENSOR_TYPE, null,"TEMP", ATTR_VIZ.ROOT.v,  "Type of sensor deployed"));
                attrs.put(SYS_DEVICE_TYPE,       new DevAttr(SYS_DEVICE_TYPE, null,"Panduit-IOT-9CT",  ATTR_VIZ.ROOT.v, ""));
            }

            /**
             * Read-only group: validating any value throws.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }
        public CT_DEV()
        {
            super();
            // type must be set here for getModelFromType and threshold validation to resolve this
            // model.
            type = eSensorApplication.Temperature;
            groups.put(SYS_TYPE_GROUP, new TYPE());
        }
    }
    /**
     * Low-temperature model keyed "9CLT", added to sens_devs only in engineering mode.
     */
    public class CLT_DEV extends TEMP_DEV {
        @Override
        public eSensorApplication getType() {
            return type;
        }
        // ******************************************** TYPE ********************************************
        public class TYPE extends GROUP {
            /**
             * Fixed type descriptors shown for this model.
             */
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType";

            /**
             * Builds the two fixed descriptors.
             */
            public TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE,       new DevAttr(SENSOR_TYPE, null,"TEMP", ATTR_VIZ.ROOT.v,  "Type of sensor deployed"));
                attrs.put(SYS_DEVICE_TYPE,       new DevAttr(SYS_DEVICE_TYPE, null,"Panduit-IOT-9CLT",  ATTR_VIZ.ROOT.v, ""));
            }
            /**
             * Read-only group: validating any value throws.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }
        public CLT_DEV() {
            super();
            // Low_Temperature makes the MEAS threshold checks use this model's limits.
            type = eSensorApplication.Low_Temperature;
            groups.put(SYS_TYPE_GROUP, new TYPE());
        }
    }
    /**
     * High-temperature model keyed "9CHT".
     */
    public class CHT_DEV extends TEMP_DEV {
        @Override
        public eSensorApplication getType() {
            return type;
        }
        // ******************************************** TYPE ********************************************
        public class TYPE extends GROUP {
            /**
             * Fixed type descriptors shown for this model.
             */
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType";

            /**
             * Builds the two fixed descriptors.
             */
            public TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE,       new DevAttr(SENSOR_TYPE, null,"TEMP", ATTR_VIZ.ROOT.v,  "Type of sensor deployed"));
                attrs.put(SYS_DEVICE_TYPE,       new DevAttr(SYS_DEVICE_TYPE, null,"Panduit-IOT-9CHT",  ATTR_VIZ.ROOT.v, ""));
            }

            /**
             * Read-only group: validating any value throws.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }
        public CHT_DEV() {
            super();
            // High_Temperature makes the MEAS threshold checks use this model's limits.
            type = eSensorApplication.High_Temperature;
            groups.put(SYS_TYPE_GROUP, new TYPE());
        }
    }
    /**
     * Temperature-and-humidity model keyed "9CTH", built on HUM_DEV.
     */
    public class CTH_DEV extends HUM_DEV {
        @Override
        public eSensorApplication getType() {
            return type;
        }
        // ******************************************** TYPE ********************************************
        public class TYPE extends GROUP {
            /**
             * Fixed type descriptors shown for this model.
             */
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType";

            /**
             * Builds the two fixed descriptors.
             */
            public TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE,       new DevAttr(SENSOR_TYPE, null,"TEMPHUM", ATTR_VIZ.ROOT.v,  "Type of sensor deployed"));
                attrs.put(SYS_DEVICE_TYPE,       new DevAttr(SYS_DEVICE_TYPE, null,"Panduit-IOT-9CTH",  ATTR_VIZ.ROOT.v, ""));
            }

            /**
             * Read-only group: validating any value throws.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }
        public CTH_DEV() {
            super();
            // Its type is Humidity, which getModelFromType maps back to "9CTH".
            type = eSensorApplication.Humidity;
            groups.put(SYS_TYPE_GROUP, new TYPE());
        }
    }

    /**
     * Vibration model keyed "9CVM".
     */
    public class CVM_DEV extends VIBE_DEV {
        @Override
        public eSensorApplication getType() {
            return type;
        }
        // ******************************************** TYPE ********************************************
        public class TYPE  extends GROUP {
            /**
             * Fixed type descriptors shown for this model.
             */
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType";

            /**
             * Builds the two fixed descriptors.
             */
            public TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE, new DevAttr(SENSOR_TYPE, null, "VIBRATION", ATTR_VIZ.ROOT.v, "Type of sensor deployed"));
                attrs.put(SYS_DEVICE_TYPE,new DevAttr(SYS_DEVICE_TYPE, null, "Panduit-IOT-9CVM", ATTR_VIZ.ROOT.v, ""));
            }
            /**
             * Read-only group: validating any value throws.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }
        public CVM_DEV() {
            super();
            // VIBE_DEV already set this value; it is set again here.
            type = eSensorApplication.VibrationMeter;
            groups.put(SYS_TYPE_GROUP, new TYPE());
        }
    }

    // Define the special groups for virtual sensors
    // These groups will be added to the virtual sensors in addtion to the normal groups
    // Also the virtual attribute in GROUP MODES will be set to true for virtual sensors

    public class VCT_DEV extends TEMP_DEV {

        /**
         * Virtual temperature model keyed "V-9CT". Its type equals CT_DEV's, so type lookups
         * resolve to "9CT".
         */
        @Override
        public eSensorApplication getType() {
            return type;
        }
        // ******************************************** TYPE ********************************************
        public class TYPE extends GROUP {

            /**
             * Same descriptors as CT_DEV.
             */
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType";

            /**
             * Builds the two fixed descriptors.
             */
            public TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE,       new DevAttr(SENSOR_TYPE, null,"TEMP", ATTR_VIZ.ROOT.v,  "Type of sensor deployed"));
                attrs.put(SYS_DEVICE_TYPE,       new DevAttr(SYS_DEVICE_TYPE, null,"Panduit-IOT-9CT",  ATTR_VIZ.ROOT.v, ""));
            }
            /**
             * Read-only group: validating any value throws.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }

        /**
         * Serial range for virtual temperature sensors.
         */
        public class VPARMS extends VCONFIG {

            /**
             * Relies on VCONFIG's constructor having created attrs before these puts.
             */
            public VPARMS() {

                super();

                // Range 800000 to 800249, i.e. 250 serials, starting at SIM_BASE.
                attrs.put(LOW_SERIAL, new DevAttr(LOW_SERIAL, SIM_BASE, SIM_BASE, ATTR_VIZ.ROOT.v,  null));
                attrs.put(HIGH_SERIAL, new DevAttr(HIGH_SERIAL, SIM_BASE + 249, SIM_BASE + 249,  ATTR_VIZ.ROOT.v, null));

            }

        }
        /**
         * Order matters: super() must first build MODES, and getAttrs throws on an empty map, so
         * VIRTUAL can only be set after it.
         */
        public VCT_DEV() {

            super();

            // Sets type before the flag and groups, though nothing below reads it.
            type = eSensorApplication.Temperature;
            // Set Virtual group virtual to true for all virtual sensors
            groups.get(MODES_GROUP).getAttrs().get(MODES.VIRTUAL).setCurVal(true);

            // TYPE and VPARMS follow READONLY, COMMS, MODES and MEAS in group order.
            groups.put(SYS_TYPE_GROUP, new TYPE());

            groups.put(VPARMS_GROUP, new VPARMS());

        }
    }


    /**
     * Virtual temperature-and-humidity model keyed "V-9CTH".
     */
    public class VCTH_DEV extends HUM_DEV {

        @Override
        public eSensorApplication getType() {
            return type;
        }
        // ******************************************** TYPE ********************************************
        public class TYPE extends GROUP {
            /**
             * Same descriptors as CTH_DEV.
             */
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType";

            /**
             * Builds the two fixed descriptors.
             */
            public TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE,       new DevAttr(SENSOR_TYPE, null,"TEMPHUM", ATTR_VIZ.ROOT.v,  "Type of sensor deployed"));
                attrs.put(SYS_DEVICE_TYPE,       new DevAttr(SYS_DEVICE_TYPE, null,"Panduit-IOT-9CTH",  ATTR_VIZ.ROOT.v, ""));
            }
            /**
             * Read-only group: validating any value throws.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }

        /**
         * Serial range for virtual humidity sensors.
         */
        public class VPARMS extends VCONFIG {

            /**
             * Relies on VCONFIG's constructor having created attrs before these puts.
             */
            public VPARMS() {
                super();

                // Range 800250 to 800499, 250 serials starting right after the V-9CT range.
                attrs.put(LOW_SERIAL, new DevAttr(LOW_SERIAL, SIM_BASE + 250, SIM_BASE + 250, ATTR_VIZ.ROOT.v,  null));
                attrs.put(HIGH_SERIAL, new DevAttr(HIGH_SERIAL, SIM_BASE + 499, SIM_BASE + 499,  ATTR_VIZ.ROOT.v, null));

            }

        }
        /**
         * Same order as VCT_DEV: MODES must exist before VIRTUAL can be set.
         */
        public VCTH_DEV() {

            super();
            type = eSensorApplication.Humidity;
            // Set Virtual group virtual to true for all virtual sensors
            groups.get(MODES_GROUP).getAttrs().get(MODES.VIRTUAL).setCurVal(true);

            // TYPE and VPARMS follow READONLY, COMMS, MODES and MEAS in group order.
            groups.put(SYS_TYPE_GROUP, new TYPE());


            groups.put(VPARMS_GROUP, new VPARMS());

        }
    }

    /**
     * Virtual vibration model keyed "V-9CVM".
     */
    public class VCVM_DEV extends VIBE_DEV {

        @Override
        public eSensorApplication getType() {
            return type;
        }
        // ******************************************** TYPE ********************************************
        public class TYPE  extends GROUP {

            /**
             * Same descriptors as CVM_DEV.
             */
            public static final String
                SENSOR_TYPE = "sensorType",
                SYS_DEVICE_TYPE = "sysDeviceType";


            /**
             * Builds the two fixed descriptors.
             */
            public TYPE() {
                super();
                attrs = new LinkedHashMap<>();
                attrs.put(SENSOR_TYPE,  new DevAttr(SENSOR_TYPE,       null,"VIBRATION", ATTR_VIZ.ROOT.v,  "Type of sensor deployed"));
                attrs.put(SYS_DEVICE_TYPE,  new DevAttr(SYS_DEVICE_TYPE,       null,"Panduit-IOT-9CVM",  ATTR_VIZ.ROOT.v, ""));
            }
            /**
             * Read-only group: validating any value throws.
             */
            public String valid(String attr_name, Value val_to_check) {
                throw new UnsupportedOperationException(String.format("%s is a READONLY field",attr_name));
            }
        }

        /**
         * Serial range for virtual vibration sensors.
         */
        public class VPARMS extends VCONFIG {

            /**
             * Relies on VCONFIG's constructor having created attrs before these puts.
             */
            public VPARMS() {
                super();

                // Range 800500 to 800999, 500 serials, so the three virtual ranges are contiguous
                // and do not overlap.
                attrs.put(LOW_SERIAL, new DevAttr(LOW_SERIAL, SIM_BASE + 500, SIM_BASE + 500, ATTR_VIZ.ROOT.v,  null));
                attrs.put(HIGH_SERIAL, new DevAttr(HIGH_SERIAL, SIM_BASE + 999, SIM_BASE + 999,  ATTR_VIZ.ROOT.v, null));

            }

        }
        /**
         * Same order as the other virtual constructors.
         */
        public VCVM_DEV() {

            super();

            type = eSensorApplication.VibrationMeter;
            // Set Virtual group virtual to true for all virtual sensors
            groups.get(MODES_GROUP).getAttrs().get(MODES.VIRTUAL).setCurVal(true);

            // TYPE and VPARMS follow READONLY, COMMS, MODES and MEAS in group order.
            groups.put(SYS_TYPE_GROUP, new TYPE());

            groups.put(VPARMS_GROUP, new VPARMS());

        }
    }
    // Factory Methods
    public String getModelFromType(eGatewayType type) {
        // Returns the first gateway key whose template has this type by reference comparison, or
        // null; with the single template, Ethernet_3_0 gives "9GW".
        for ( Map.Entry<String, EGW_DEV> entry : egw_devs.entrySet()) {
            String string = entry.getKey();
            EGW_DEV egw = entry.getValue();
            if (egw.type == type)
                return string;
        }
        return null;
    }
    /**
     * Returns the first sensor key in insertion order whose type matches, or null. Example:
     * Temperature gives "9CT", never "V-9CT", and VibrationMeter gives "9CVM".
     */
    public String getModelFromType(eSensorApplication sa) {
        for ( Map.Entry<String, SENSOR_DEV> entry : sens_devs.entrySet()) {
            String string = entry.getKey();
            SENSOR_DEV sens = entry.getValue();
            if (sens.type == sa)
                return string;
        }
        return null;
    }

    /**
     * The single server device built by the constructor.
     */
    public WSN_SERVER_DEV getWSNServerDev() { return wsn_server_dev; }
    /**
     * Throws NullPointerException when the map is null or its size is not exactly 1.
     */
    public LinkedHashMap<String, ROOT_DEV> getRootDevs() {
        if (root_devs != null) {
            if (root_devs.size() == 1)
                return root_devs;
            else
                throw new NullPointerException(String.format("root_devs.size = %d, should be 1", root_devs.size()));
        } else
            throw new NullPointerException("root_devs is null");
    }
    /**
     * Same exactly-one rule as getRootDevs.
     */
    public LinkedHashMap<String, EGW_DEV> getEGWDevs() {
        if (egw_devs != null) {
            if (egw_devs.size() == 1)
                return egw_devs;
            else
                throw new NullPointerException(String.format("egw_devs.size = %d, should be 1", egw_devs.size()));
        } else
            throw new NullPointerException("egw_devs is null");
    }
    /**
     * A size mismatch is only logged; the map is returned anyway.
     */
    public LinkedHashMap<String, SENSOR_DEV> getSensorDevs() {
        if (sens_devs != null) {
            if (sens_devs.size() != sens_devs_size)
                LOG.log(Level.SEVERE, String.format("sens_devs.size = %d, should be %d", sens_devs.size(), sens_devs_size));
            return sens_devs;
        } else
            throw new NullPointerException("sens_devs is null");
    }
    /**
     * Builds a fresh gateway each call, independent of the template; any name other than "9GW"
     * gives null.
     */
    public EGW_DEV createGatewayDevice(String gw_name) {
        switch (gw_name) {
            case "9GW":
                return new EGW_DEV();
            default:
                return null;
        }
    }
    /**
     * Returns the shared template itself, so changes to it affect every later lookup.
     */
    public EGW_DEV findGatewayModelDevice(String gw_name) {
        return egw_devs.get(gw_name);
    }
    /**
     * Builds a fresh device each call. "9CLT" is accepted here even when engineering mode left it
     * out of sens_devs; unknown names give null.
     */
    public SENSOR_DEV createSensorDevice(String sens_name) {
        switch (sens_name) {
            case "9CLT":
                return new CLT_DEV();
            case "9CHT":
                return new CHT_DEV();
            case "9CT":
                return new CT_DEV();
            case "9CTH":
                return new CTH_DEV();
            case "9CVM":
                return new CVM_DEV();

            case "V-9CT":
                return new VCT_DEV();
            case "V-9CTH":
                return new VCTH_DEV();
            case "V-9CVM":
                return new VCVM_DEV();
            default:
                return null;
        }
    }
    /**
     * Returns the shared template, or null for an unknown key or for "9CLT" outside engineering
     * mode.
     */
    public SENSOR_DEV findSensorModelDevice(String sens_name) {
        return sens_devs.get(sens_name);
    }

    /**
     * The contract GROUP implements. Where a group decides the result itself, acceptance is "OK"
     * and anything else is an error text; read-only groups throw instead.
     */
    private interface Valid {
        String valid(String attr_name, Value val_to_check);
    }
}
