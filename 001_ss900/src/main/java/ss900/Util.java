/*
 * Static helpers for a DSA link that manages gateway and sensor settings. Most public validators
 * take a value, either raw text or already typed, plus an optional tag, and return the string "OK"
 * or a readable error message that starts with the tag. The text overloads parse the input first
 * and then hand off to the typed isNumberInRange overloads, which apply the shared inclusive
 * bounds declared at the top. Other helpers install a level filter on this class's logger, driven
 * by the mutable GLOBAL_LEVEL, and clean up or read the nodes JSON file. The rest build and print
 * node trees, convert hex, and read a command line from the console.
 */
package ss900;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.util.FileUtils;
import org.dsa.iot.dslink.util.json.JsonObject;

import ss900.config.DeviceConfig;

public class Util {
    /**
     * Interval bounds in the same units as the values checked against them. The _ENG minimums are
     * chosen instead of the normal ones when DSLinkController.checkEngineeringMode() is true. With
     * the current values, the report minimum is 1.0 and the poll minimum is 0.0 in both modes.
     */
    public static final Double MIN_REPORT_INTERVAL_ENG = 1.0;
    public static final Double MIN_REPORT_INTERVAL = 1.0;
    public static final Double MAX_REPORT_INTERVAL = 720.0;
    public static final Double MIN_POLL_INTERVAL_ENG = 0.0;
    public static final Double MIN_POLL_INTERVAL = 0.0;
    public static final Double MAX_POLL_INTERVAL = 720.0;
    public static final Double NETWORK_LIST_INTERVAL_ENG = 15.0;
    public static final Double NETWORK_LIST_INTERVAL = 720.0;
    public static final Double MIN_LINK_INTERVAL = 5.0;
    public static final Double MAX_LINK_INTERVAL = 720.0;

    /**
     * Inclusive integer bounds used by the count validators below. For example, a retry count must
     * be between 2 and 10, while a recovery count and assessments per heartbeat may be 0.
     */
    public static final Integer MIN_RETRY_COUNT = 2;
    public static final Integer MAX_RETRY_COUNT = 10;
    public static final Integer MIN_RECOVERY_COUNT = 0;
    public static final Integer MAX_RECOVERY_COUNT = 10;
    public static final Integer MIN_ASSESSMENTS_PER_HEARTBEAT = 0;
    public static final Integer MAX_ASSESSMENTS_PER_HEARTBEAT = 10;
    public static final Double MIN_TEMP_THRESHOLD = -40.0;
    public static final Double MAX_TEMP_THRESHOLD = 125.0;
    /**
     * Wider temperature ranges that GetMixMaxTemp returns for the Low_Temperature (9CLT) and
     * High_Temperature (9CHT) sensor applications. Every other application uses MIN_TEMP_THRESHOLD
     * to MAX_TEMP_THRESHOLD.
     */
    public static final Double MIN_9CLT_TEMP_THRESHOLD = -250.0;
    public static final Double MAX_9CLT_TEMP_THRESHOLD = 250.0;
    public static final Double MIN_9CHT_TEMP_THRESHOLD = -100.0;
    public static final Double MAX_9CHT_TEMP_THRESHOLD = 450.0;
    public static final Double MIN_HUMID_THRESHOLD = 0.0;
    public static final Double MAX_HUMID_THRESHOLD = 100.0;
    public static final Integer MIN_ASSESSMENT_INTERVAL = 1;
    public static final Integer MAX_ASSESSMENT_INTERVAL = 10;
    public static final Integer MIN_AWARESTATESAMPLE_RATE = 1;
    public static final Integer MAX_AWARESTATESAMPLE_RATE = 250;
    public static final Double MIN_AWARESTATE_HEARTBEAT = 1.0;
    public static final Double MAX_AWARESTATE_HEARTBEAT = 10.0;
    public static final Double MIN_TEMP_HYSTERESIS = 0.0;
    public static final Double MAX_TEMP_HYSTERESIS = 5.0;
    public static final Double MIN_HUM_HYSTERESIS = 0.0;
    public static final Double MAX_HUM_HYSTERESIS = 5.0;
    public static final Integer MIN_VIBRATION_INTENSITY_THRESHOLD = 1;
    public static final Integer MAX_VIBRATION_INTENSITY_THRESHOLD = 127;
    public static final Double MIN_UPDATE_FREQ = 1.0;
    public static final Double MAX_UPDATE_FREQ = 5.0;

    public static final Integer MAX_GATEWAYS = 10;
    public static final Integer MAX_SENSORS_PER_GATEWAY = 100;
    /**
     * The WSN limit takes its value from the gateway limit, so checkMaxGateways and checkMaxWSNS
     * both accept counts from 0 to 10 inclusive.
     */
    public static final Integer MAX_WSNS = MAX_GATEWAYS;
    public static final Integer MAX_PORT_NUM = 65535;
    /**
     * isValidSerialNumber accepts serial numbers from 1 up to this value, inclusive.
     */
    public static final Integer MAX_SERIAL_NUM = 9999999;
    /**
     * Minimum firmware versions as {major, minor, patch, build}. isValidFirmwareVersion compares a
     * dotted version string against one of these part by part, starting with the first.
     */
    protected static final Integer[] GW_FW_VER_NO = {3, 0, 0, 0};
    protected static final Integer[] RADIO_FW_VER_NO = {3, 0, 0, 0};
    protected static final Integer[] NODE_FW_VER_NO = {2, 5, 2, 0};
    private final static Logger LOG = Logger.getLogger(Util.class.getName());
    public static final String TRUE_OR_FALSE_ERROR = "Must enter true or false";
    /**
     * Shared logging threshold. It starts at WARNING, only setGlobalLogLevel replaces it, and
     * every SSFilter reads it on each record, so a change takes effect without installing a new
     * filter.
     */
    private static Level GLOBAL_LEVEL = Level.WARNING;


    /**
     * Lets a record through when its level is at or above the current GLOBAL_LEVEL. For example,
     * with WARNING (900), an INFO record (800) is dropped and a SEVERE record (1000) passes.
     */
    public static class SSFilter implements Filter {
        @Override
        public boolean isLoggable(final LogRecord record) {
            return getGlobalLogLevel().intValue() <= record.getLevel().intValue();
        }
    }

    /**
     * Affects only this class's logger. The level and the filter are both set from GLOBAL_LEVEL,
     * so the logger and the filter agree until the level changes again.
     */
    public static void getAndSetFilter() {
        final Filter filter = new SSFilter();
        LOG.setFilter(filter);
        LOG.setLevel(GLOBAL_LEVEL);
    }

    public static Level getGlobalLogLevel() {
        return GLOBAL_LEVEL;
    }

    /**
     * A null level falls back to WARNING. The filter is then reinstalled so the new level applies
     * at once. The method always returns "OK", which matches the validators' result convention.
     */
    public static String setGlobalLogLevel(DeviceConfig.LOG_LEVEL global_level, String tag) {
        GLOBAL_LEVEL = global_level == null ? DeviceConfig.LOG_LEVEL.WARNING.level : global_level.level;
        Util.getAndSetFilter();
        return "OK";
    }

    /**
     * Uses the base name "nodes", relative to the working directory, which means nodes.json and
     * nodes.json.bak.
     */
    public static void RemoveNodesFile(){
        String path = "nodes";
        RemoveNodesFile(path);
    }
    /**
     * The suffixes ".json" and ".json.bak" are added to the base path given. A file that does not
     * exist is skipped. A successful delete is logged at WARNING so it shows at the default level.
     */
    public static void RemoveNodesFile(String path){
        String nodesPath = path + ".json";
        File nodes_file = new File(nodesPath);
        //first check for nodes.json then remove alone with bak file
        if (nodes_file.exists()) {
            if (nodes_file.delete()) {
                LOG.log(Level.WARNING, String.format("deleted %s",nodesPath));
            }
            // This is registered even when delete() just succeeded, so a file that could not be
            // removed now gets one more attempt when the JVM exits.
            nodes_file.deleteOnExit();
        }
        String nodesBakPath = path + ".json.bak";
        File nodes_backup_file = new File(nodesBakPath);
        //then check for nodes.json.bak then remove alone with nodes file
        if (nodes_backup_file.exists()) {
            if (nodes_backup_file.delete()) {
                LOG.log(Level.WARNING, String.format("deleted %s",nodesBakPath));
            }
            nodes_backup_file.deleteOnExit();
        }
    }

    /**
     * Reads nodes.json from the working directory.
     */
    @Deprecated
    public static String ReadNodesFile(){
        return ReadNodesFile("nodes.json");
    }

    /**
     * Returns the "$loggingLevel" string from the top-level "wsn_server" object of the given JSON
     * file. It returns "default" when the file is missing, when the key is absent, or when reading
     * throws an IOException, which is logged at SEVERE.
     */
    public static String ReadNodesFile(String path){
        File nodesFile = new File(path);
        String logItem = "default";
        if (nodesFile.exists()) {
            try {
                byte[] jsonBytes = FileUtils.readAllBytes(nodesFile);
                String jsonString = new String(jsonBytes, StandardCharsets.UTF_8);
                JsonObject dslinkFileJSON = new JsonObject(jsonString);
                JsonObject mainMap = (JsonObject) dslinkFileJSON.getMap().get("wsn_server");
                String logItemRead = (String)mainMap.get("$loggingLevel");
                // A missing key leaves the "default" value in place rather than returning null.
                logItem = (logItemRead == null) ? logItem : logItemRead;
                LOG.log(Level.INFO, "Setting Log Level to : {0}", logItem);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "{0}", e.toString());
            }
        }
        return logItem;
    }

    /**
     * A null node is logged at WARNING and reported as false, so callers can skip the work without
     * throwing.
     */
    static public Boolean isNodeOK(Node node) {
        if (node == null) {
            LOG.log(Level.WARNING, "node is null");
            return false;
        }
        return true;
    }

    /**
     * Rounds to at most two decimal places by formatting with "0.##" and parsing the text back.
     * For example, 3.14159 becomes "3.14", which is 3.14, and 2.0 becomes "2", which is 2.0.
     */
    static public Double toFixed(Double n) {
        return Double.parseDouble(new DecimalFormat("0.##").format(n));
    }


    /**
     * Builds a multi-line dump of the gateway's identity, intervals, network settings, server
     * endpoints and dirty flag. The list of registered sensors is only used for its count.
     */
    static public String Gate2String(Gateway gate) {
        List<Sensor> sensors = gate.getRegisteredSensors();
        Integer numOfSensors = sensors.size();
        StringBuilder sb = new StringBuilder();
        // The leading newline makes the dump start on its own line when it is logged after the log
        // header.
        String rat = String.format("\n" +
                        " GW ID: %s, Type: %s, Firmware: %s, Radio: %s\n" +
                        " PowerMode: %s, PollInterval: %.2f, ReportInterval: %.2f\n" +
                        " NetworkListInterval: %.2f, PendingActionControlCommand: %s\n" +
                        " IP: %s, Subnet: %s, Default Router: %s\n" +
                        " Primary DNS: %s, Secondary DNS: %s\n" +
                        " Server1 IP: %s, Server1 Port: %d\n" +
                        " Server2 IP: %s, Server2 Port: %d\n" +
                        " Dirty: %s, Registered Sensors: %d\n" +
                        "%s",
                Integer.valueOf(gate.getGatewayID()),
                gate.getGatewayType().name(),
                gate.getGatewayFirmwareVersion(),
                gate.getRadioFirmwareVersion(),
                gate.GatewayPowerMode.name(),
                gate.getPollInterval(),
                gate.getReportInterval(),
                gate.getNetworkListInterval(),
                gate.getPendingActionControlCommand().toString(),
                gate.getGatewayIP(),
                gate.getGatewaySubnet(),
                gate.getDefaultRouterIP(),
                gate.getGatewayDNS(),
                gate.getSecondaryDNS(),
                gate.getServerHostAddress(),
                Integer.valueOf(gate.getPort()),
                gate.ServerHostAddress2,
                Integer.valueOf(gate.Port2),
                gate.getIsDirty().toString(),
                numOfSensors,
                sb.toString()
        );

        return rat;
    }

    /**
     * Builds a three-line text summary of one sensor's settings. The thresholds and hysteresis are
     * boxed as Long to match the %d placeholders.
     */
    @Deprecated
    static public String Sensor2String(Sensor sensor) {
        return String.format("\n" +
                        "  sensorID: %d, Type: %s, Firmware: %s, ActiveStateInterval: %.2f\n" +
                        "  ReportInterval: %.2f, RecoveryCount: %d, RetryCount: %d, TransmitIntervalLink: %d\n" +
                        "  MaximumThreshold: %d, MinimumThreshold: %d, Hysteresis: %d\n" +
                        "  GenerationType: %s, dirty1: %s, dirty2: %s\n",
                Integer.valueOf(sensor.getSensorID()),
                sensor.getBelroniaApplication().toString(),
                sensor.getFirmwareVersion(),
                sensor.getActiveStateInterval(),
                sensor.getReportInterval(),
                Integer.valueOf(sensor.getRecovery()),
                Integer.valueOf(sensor.getRetryCount()),
                Integer.valueOf(sensor.getTransmitIntervalLink()),
                Long.valueOf(sensor.getMaximumThreshold()),
                Long.valueOf(sensor.getMinimumThreshold()),
                Long.valueOf(sensor.getHysteresis()),
                sensor.getGenerationType().toString(),
                sensor.getGeneralConfig1Dirty().toString(),
                sensor.getGeneralConfig2Dirty().toString()
        );
    }

    /**
     * Logs at INFO. Once getAndSetFilter has run with the default WARNING level, this dump is
     * filtered out.
     */
    static public void DisplayGatewayStatus(Gateway gate) {
        LOG.log(Level.INFO, Util.Gate2String(gate));
    }

    /**
     * Walks a slash-separated path below root, one segment at a time. An existing child is reused
     * and a missing one is created, so repeating the call with the same path returns the same node
     * and creates nothing new. For example, "a/b" under root yields root/a/b.
     */
    static public Node buildSubTree(Node root, String path) {
        Node curNode = root;
        // A leading slash is refused because splitting on "/" would give an empty first segment.
        if (path.startsWith("/")) {
            throw new UnsupportedOperationException("Skip the leading / please");
        } else {
            // String.split drops trailing empty strings, so "a/b/" walks the same nodes as "a/b".
            String[] pathComponents = path.split("/");
            for (String s : pathComponents) {
                if (curNode.hasChild(s)) {
                    curNode = curNode.getChild(s);
                } else {
                    curNode = curNode.createChild(s).build();
                }
            }
            LOG.log(Level.INFO, "{0} created", curNode.getPath());
        }
        return curNode;
    }

    /**
     * Turns each pair of characters into one byte, with the high nibble first. For example, "0aFF"
     * becomes {0x0A, (byte) 0xFF}. The input must have an even length, because with an odd length
     * the last pass reads charAt(len) and throws.
     */
    static public byte[] hexStringToByteArray(String s) {
        Integer len = s.length();
        byte[] data = new byte[len / 2];
        for (Integer i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * The inverse of hexStringToByteArray. It writes two lowercase hex digits per byte, so {0x0A,
     * -1} becomes "0aff".
     */
    static public String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // The 0xFF mask treats the byte as unsigned (0 to 255). Without it, -1 would
            // sign-extend and print as "ffffffff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                // could use a for loop, but we're only dealing with a single byte
                hexString.append('0');
            }
            hexString.append(hex);
        }

        return hexString.toString();
    }

    static private String isIPV4Address(String s, String tag) {
        tag = tag == null ? "Value" : tag;
        if (s.length() < 7 || s.length() > 16) { //see if we have a valid IP length
            return String.format("%s: %s has an invalid IPV4 format", tag, s);
        }
        // The dot is escaped because split takes a regular expression, and an unescaped "." would
        // match every character.
        String[] octets = s.split("\\.");
        if (octets.length != 4) {
            return String.format("%s: Found %d octets, 4 allowed\n", tag, octets.length);
        }
        try {
            //Convert the list of Strings to a list of numbers
            return Arrays.stream(octets).map(Integer::parseInt)
                    //Filter (keep) all numbers that are within the range 0, 255, inclusive
                    .filter(m -> m >= 0 && m <= 255)
                    //Calculate how many numbers are greater than or equal to 0 and less than or equal to 255
                    //If our clean list is equal to the length of the source list, then we have an IP address
                    //in the correct range, otherwise we don't
                    .count() == 4 ? "OK" : String.format("%s: %s has an invalid IPV4 format", tag, s);
        } catch (NumberFormatException e) {
            LOG.log(Level.SEVERE, "{0}\n", e);
            return String.format("%s: %s has an invalid IPV4 format, error: %s", tag, s, e.toString());
        }
    }

    /**
     * Validates an address with the shared four-octet IPv4 check, using "Value" as the tag when
     * none is given.
     */
    static public String isValidIPAddress(String s, String tag) {
        tag = tag == null ? "Value" : tag;
        return isIPV4Address(s, tag);
    }

    /**
     * The all-zero address is refused before the format check. Its message does not include the
     * tag.
     */
    static public String isValidFirewallIPAddress(String s, String tag) {
        tag = tag == null ? "Value" : tag;
        if (!s.equals("0.0.0.0"))
        {
            return isIPV4Address(s, tag);
        }
        return "IP address 0.0.0.0 is not valid for serverIP";
    }

    /**
     * Applies the same four-octet format check used for addresses, so any string shaped like an
     * address is accepted as a mask.
     */
    static public String isValidNetMask(String s) {
        return isIPV4Address(s, null);
    }

    /**
     * Parses the text and then accepts ports from 1 to MAX_PORT_NUM inclusive. For example, "0"
     * and "70000" fail the range check, and "8o" fails the parse.
     */
    static public String isValidPortNumber(String s, String tag) {
        tag = tag == null ? "Value" : tag;
        Integer port_num;
        try {
            port_num = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Integer, error: %s", tag, s, e.toString());
        }
        if (port_num >= 1 && port_num <= MAX_PORT_NUM) {
            return "OK";
        } else {
            return String.format("%s: Port Number %d is out of range (1 - 65536)", tag, port_num);
        }
    }

    static public String isValidPortNumber(Integer portNum, String tag) {
        tag = tag == null ? "Value" : tag;
        if (portNum >= 1 && portNum <= MAX_PORT_NUM) {
            return "OK";
        } else {
            return String.format("%s: Port Number %d is out of range (1 - 65536)", tag, portNum);
        }
    }

    /**
     * Trims the input, splits it on runs of whitespace, and returns the message for the first
     * entry that is not a valid serial number. For example, "123 abc 5" reports "abc". An empty
     * string becomes one empty entry, which fails to parse.
     */
    static private String isValidListOfSerialNumbers(String s) {
        String[] SerialNumbers = s.trim().split("\\s+");
        for (String arrayElement : SerialNumbers) {
            String result = isValidSerialNumber(arrayElement, null);
            if (!result.equals("OK")) {
                return result;
            }
        }
        return "OK";
    }

    static public String isValidListOfGwSerialNumbers(String s) {
        return isValidListOfSerialNumbers(s);
    }

    /**
     * Parses the text as a double before the range check. Text such as "NaN" parses, but then
     * fails both comparisons and is reported as out of range.
     */
    static private String isNumberInRange(Double min, Double max, String s, String tag) {
        tag = tag == null ? "Value" : tag;
        Double NumberToCheck;
        try {
            NumberToCheck = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Double, error: %s", tag, s, e.toString());
        }
        return isNumberInRange(min, max, NumberToCheck, tag);
    }

    /**
     * Integer form of the check above. Text such as "2.5" is rejected at the parse step, not
     * reported as out of range.
     */
    static private String isNumberInRange(Integer min, Integer max, String s, String tag) {
        tag = tag == null ? "Value" : tag;
        Integer NumberToCheck;
        try {
            NumberToCheck = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Integer, error: %s", tag, s, e.toString());
        }
        return isNumberInRange(min, max, NumberToCheck, tag);
    }

    /**
     * The minimum depends on engineering mode, which is read on every call. The maximum is always
     * MAX_POLL_INTERVAL.
     */
    static public String isValidPollInterval(String s, String tag) {
        return isNumberInRange(DSLinkController.checkEngineeringMode() ? MIN_POLL_INTERVAL_ENG : MIN_POLL_INTERVAL, MAX_POLL_INTERVAL, s, tag);
    }

    static public String isValidPollInterval(Double d, String tag) {
        return isNumberInRange(DSLinkController.checkEngineeringMode() ? MIN_POLL_INTERVAL_ENG : MIN_POLL_INTERVAL, MAX_POLL_INTERVAL, d, tag);
    }

    /**
     * The same mode-dependent minimum is used here as for the poll interval. With the current
     * constants, both modes accept 1.0 to 720.0.
     */
    static public String isValidReportInterval(String s, String tag) {
        return isNumberInRange(DSLinkController.checkEngineeringMode() ? MIN_REPORT_INTERVAL_ENG : MIN_REPORT_INTERVAL, MAX_REPORT_INTERVAL, s, tag);
    }

    static public String isValidReportInterval(Double d, String tag) {
        return isNumberInRange(DSLinkController.checkEngineeringMode() ? MIN_REPORT_INTERVAL_ENG : MIN_REPORT_INTERVAL, MAX_REPORT_INTERVAL, d, tag);
    }

    /**
     * The lower bound is the literal 10.0 rather than a named constant. The upper bound is
     * NETWORK_LIST_INTERVAL (720.0).
     */
    static public String isValidNetworkListInterval(String s, String tag) {
        return isNumberInRange(10.0, NETWORK_LIST_INTERVAL, s, tag);
    }

    static public String isValidNetworkListInterval(Double d, String tag) {
        return isNumberInRange(10.0, NETWORK_LIST_INTERVAL, d, tag);
    }

    /**
     * Accepts 1.0 to 5.0 inclusive.
     */
    static public String isValidUpdateFreq(String s, String tag) {
        return isNumberInRange(MIN_UPDATE_FREQ, MAX_UPDATE_FREQ, s, tag);
    }

    /**
     * This is an integer range, so text like "3.0" fails to parse even though its value would be
     * in range.
     */
    static public String isValidAssessmentInterval(String s, String tag) {
        return isNumberInRange(MIN_ASSESSMENT_INTERVAL, MAX_ASSESSMENT_INTERVAL, s, tag);
    }

    static public String isValidAssessmentInterval(Integer s, String tag) {
        return isNumberInRange(MIN_ASSESSMENT_INTERVAL, MAX_ASSESSMENT_INTERVAL, s, tag);
    }


    static private String isValidFirmwareVersion(Integer[] MinVN, String s) {
        //Should look like: 3.0.0.0
        if (s.length() >= 7) { //see if we have a valid version length
            String[] octets = s.split("\\.");
            if (octets.length == 4) {
                Boolean HasFourLessThan10;
                try {
                    //Convert the list of Strings to a list of numbers
                    HasFourLessThan10 = Arrays.stream(octets).map(Integer::parseInt)
                            //Filter (keep) all numbers that are within the range 0, 10, inclusive
                            .filter(m -> m >= 0 && m <= 10)
                            //Calculate how many numbers are greater than or equal to 0 and less than or equal to 10
                            //If our clean list is equal to the length of the source list, then we have an firmware version
                            //in the correct range, otherwise we don't
                            .count() == 4;
                } catch (NumberFormatException e) {
                    return String.format("%s: Invalid Firmware Version format", e.toString());
                }
                if (!HasFourLessThan10) {
                    return String.format("%s: has an invalid Firmware Version format", s);
                }
                // Each branch covers the case where the earlier parts are not below the minimum
                // and the current part is greater. The last branch covers equality in the first
                // three parts with the build part at least the minimum.
                if (Integer.parseInt(octets[0]) > MinVN[0]) {
                    return "OK";
                } else if (Integer.parseInt(octets[0]) >= MinVN[0] && Integer.parseInt(octets[1]) > MinVN[1]) {
                    return "OK";
                } else if (Integer.parseInt(octets[0]) >= MinVN[0] && Integer.parseInt(octets[1]) >= MinVN[1] && Integer.parseInt(octets[2]) > MinVN[2]) {
                    return "OK";
                } else if (Integer.parseInt(octets[0]) >= MinVN[0] && Integer.parseInt(octets[1]) >= MinVN[1] && Integer.parseInt(octets[2]) >= MinVN[2] && Integer.parseInt(octets[3]) >= MinVN[3]) {
                    return "OK";
                }
                return "Version number is incompatible\n";
            }
        }
        return "Version number format is wrong\n";
    }

    /**
     * Checks a gateway firmware string against GW_FW_VER_NO.
     */
    static public String isValidGWFirwareVersion(String s) {
        return isValidFirmwareVersion(GW_FW_VER_NO, s);
    }

    /**
     * Checks a radio firmware string against RADIO_FW_VER_NO.
     */
    static public String isValidRadioFirmwareVersion(String s) {
        return isValidFirmwareVersion(RADIO_FW_VER_NO, s);
    }

    /**
     * Checks a node firmware string against NODE_FW_VER_NO.
     */
    static public String isValidNodeFirmwareVersion(String s) {
        return isValidFirmwareVersion(NODE_FW_VER_NO, s);
    }

    // Render the node tree as text
    static public String indent(Integer level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append("...");
        }
        return sb.toString();
    }

    /**
     * Recursive depth-first dump. Each child gets one line with its indent, name and configuration
     * map, followed by its own subtree one level deeper. For a root with child a, which has child
     * b, level 0 gives "a: {…}\n...b: {…}\n". Children appear in the order the map iterates them.
     * A node with no children adds nothing.
     */
    static public String dsTreeToString(Node node, Integer level) {
        String s = "";
        Map<String, Node> kids = node.getChildren();
        if (kids != null && !kids.isEmpty()) {
            // each child
            for (Map.Entry<String, Node> entry : kids.entrySet()) {
                String kid_name = entry.getKey();
                Node kid = entry.getValue();
                Map<String, Value> configs = kid.getConfigurations();

                String configString = "";
                // A null configuration map prints as nothing after the colon instead of "null".
                if (configs != null) {
                    configString = configs.toString();
                }
                s = String.format("%s%s%s: %s\n%s", s, indent(level), kid_name, configString, dsTreeToString(kid, level + 1));
            }
        }
        return s;
    }

    /**
     * Both bounds are inclusive. The message shows values to two decimals: 0.5 against 1.0 to
     * 720.0 gives "Value: 0.50 is out of range (1.00 - 720.00)". The text overloads above reach
     * this method after parsing.
     */
    @SuppressWarnings("unused")
    static public String isNumberInRange(Double min, Double max, Double NumberToCheck, String tag) {
        tag = tag == null ? "Value" : tag;
        if (NumberToCheck >= min && NumberToCheck <= max) {
            return "OK" ;
        } else {
            return String.format("%s: %.2f is out of range (%.2f - %.2f)", tag, NumberToCheck, min, max);
        }
    }

    /**
     * Integer counterpart with inclusive bounds. For example, 11 against 0 to 10 gives "Value:
     * Value 11 is out of range (0 - 10)".
     */
    @SuppressWarnings("WeakerAccess")
    static public String isNumberInRange(Integer min, Integer max, Integer NumberToCheck, String tag) {
        tag = tag == null ? "Value" : tag;
        if (NumberToCheck >= min && NumberToCheck <= max) {
            return "OK";
        } else {
            return String.format("%s: Value %d is out of range (%d - %d)", tag, NumberToCheck, min, max);
        }
    }

    /**
     * Accepts 0 up to and including MAX_GATEWAYS, so a count of exactly 10 is still "OK".
     */
    static String checkMaxGateways(Integer currentNumberOfGateways, String tag) {
        tag = tag == null ? "Value" : tag;
        return isNumberInRange(0, MAX_GATEWAYS, currentNumberOfGateways, tag);
    }

    /**
     * Uses the same bounds as checkMaxGateways, because MAX_WSNS equals MAX_GATEWAYS.
     */
    static String checkMaxWSNS(Integer currentNumberOfWSNs, String tag) {
        tag = tag == null ? "Value" : tag;
        return isNumberInRange(0, MAX_WSNS, currentNumberOfWSNs, tag);
    }

    /**
     * Zero and negative values are rejected, along with anything above MAX_SERIAL_NUM.
     */
    static public String isValidSerialNumber(Integer serialNumber, String tag) {
        tag = tag == null ? "Value" : tag;
        if (serialNumber > 0 && serialNumber <= MAX_SERIAL_NUM) {
            return "OK";
        } else {
            return String.format("%s: %d Is not a valid serial number", tag, serialNumber);
        }
    }

    public static String isValidSerialNumber(String serialNumberString, String tag) {
        tag = tag == null ? "Value" : tag;
        int serialNumber;
        try {
            serialNumber = Integer.parseInt(serialNumberString);
            // The typed check is called with a null tag, so its range error message says "Value"
            // rather than the caller's tag. Parse errors still use the caller's tag.
            return isValidSerialNumber(serialNumber, null);
        } catch (NumberFormatException e) {
            return String.format("%s: %s Is not a valid serial number, error: %s", tag, serialNumberString, e.toString());
        }
    }

    /**
     * Accepts retry counts from 2 to 10 inclusive.
     */
    static public String isValidRetryCount(String s, String tag) {
        return isNumberInRange(MIN_RETRY_COUNT, MAX_RETRY_COUNT, s, tag);
    }

    static public String isValidRetryCount(Integer i, String tag) {
        return isNumberInRange(MIN_RETRY_COUNT, MAX_RETRY_COUNT, i, tag);
    }

    /**
     * Accepts recovery counts from 0 to 10 inclusive.
     */
    static public String isValidRecoveryCount(String s, String tag) {
        return isNumberInRange(MIN_RECOVERY_COUNT, MAX_RECOVERY_COUNT, s, tag);
    }

    static public String isValidRecoveryCount(Integer i, String tag) {
        return isNumberInRange(MIN_RECOVERY_COUNT, MAX_RECOVERY_COUNT, i, tag);
    }

    /**
     * The text must be "true" or "false", ignoring case.
     */
    static public String isValidVirtual(String s, String tag) {
        return checkBoolean(s, tag);
    }

    /**
     * An already-typed Boolean passes without being inspected.
     */
    static public String isValidVirtual(Boolean b, String tag) {
        return checkBoolean(b, tag);
    }

    /**
     * Applies the same true/false text rule as isValidVirtual.
     */
    static public String isValidAutoRegister(String s, String tag) {
       return checkBoolean(s, tag);
    }

    static public String isValidAutoRegister(Boolean b, String tag) {
        return checkBoolean(b, tag);
    }

    /**
     * Accepts 0 to 10 assessments inclusive.
     */
    static public String isValidAssessmentsPerHeartbeat(String s, String tag) {
        return isNumberInRange(MIN_ASSESSMENTS_PER_HEARTBEAT, MAX_ASSESSMENTS_PER_HEARTBEAT, s, tag);
    }

    static public String isValidAssessmentsPerHeartbeat(Integer i, String tag) {
        return isNumberInRange(MIN_ASSESSMENTS_PER_HEARTBEAT, MAX_ASSESSMENTS_PER_HEARTBEAT, i, tag);
    }

    /**
     * Accepts 1.0 to 10.0 inclusive.
     */
    static public String isValidAwareStateHeartbeat(String s, String tag) {
        return isNumberInRange(MIN_AWARESTATE_HEARTBEAT, MAX_AWARESTATE_HEARTBEAT, s, tag);
    }

    static public String isValidAwareStateHeartbeat(Double d, String tag) {
        return isNumberInRange(MIN_AWARESTATE_HEARTBEAT, MAX_AWARESTATE_HEARTBEAT, d, tag);
    }

    /**
     * Each array holds {minimum, maximum} and is read by index 0 and index 1 in the threshold
     * validators.
     */
    private final static Double[] MINMAX_TEMPERATURE = new Double[]{MIN_TEMP_THRESHOLD, MAX_TEMP_THRESHOLD};
    private final static Double[] MINMAX_HIGH_TEMPERATURE = new Double[]{MIN_9CHT_TEMP_THRESHOLD, MAX_9CHT_TEMP_THRESHOLD};
    private final static Double[] MINMAX_LOW_TEMPERATURE = new Double[]{MIN_9CLT_TEMP_THRESHOLD, MAX_9CLT_TEMP_THRESHOLD};

    /**
     * Any application other than High_Temperature or Low_Temperature gets the standard range of
     * -40.0 to 125.0.
     */
    private static Double[] GetMixMaxTemp(eSensorApplication type) {
        switch (type){
            case High_Temperature:
                return MINMAX_HIGH_TEMPERATURE;
            case Low_Temperature:
                return MINMAX_LOW_TEMPERATURE;
            default:
                return MINMAX_TEMPERATURE;
        }
    }

    /**
     * Minimum and maximum thresholds are checked against the same per-type range. For example,
     * "300" is "OK" for High_Temperature (-100 to 450) but out of range for the default type.
     * Their order relative to each other is checked separately by isValidMaxTempThreshold(Double,
     * Double, String).
     */
    @SuppressWarnings("unused")
    static public String isValidMinTempThreshold(String s, String tag,
                                                 eSensorApplication type) {
        Double[] minmax = GetMixMaxTemp(type);
        return isNumberInRange(minmax[0],minmax[1], s, tag);
    }
    @SuppressWarnings("unused")
    static public String isValidMinTempThreshold(Double d, String tag,
                                                 eSensorApplication type) {
        Double[] minmax = GetMixMaxTemp(type);
        return isNumberInRange(minmax[0],minmax[1], d, tag);
    }
    @SuppressWarnings("unused")
    static public String isValidMaxTempThreshold(String s, String tag,
                                                 eSensorApplication type) {
        Double[] minmax = GetMixMaxTemp(type);
        return isNumberInRange(minmax[0],minmax[1], s, tag);
    }
    @SuppressWarnings("unused")
    static public String isValidMaxTempThreshold(Double d, String tag,
                                                 eSensorApplication type) {
        Double[] minmax = GetMixMaxTemp(type);
        return isNumberInRange(minmax[0],minmax[1], d, tag);
    }


    /**
     * Minimum and maximum humidity thresholds share the range 0.0 to 100.0.
     */
    static public String isValidMinHumidThreshold(String s, String tag) {
        return isNumberInRange(MIN_HUMID_THRESHOLD, MAX_HUMID_THRESHOLD, s, tag);
    }

    static public String isValidMinHumidThreshold(Double d, String tag) {
        return isNumberInRange(MIN_HUMID_THRESHOLD, MAX_HUMID_THRESHOLD, d, tag);
    }

    static public String isValidMaxHumidThreshold(String s, String tag) {
        return isNumberInRange(MIN_HUMID_THRESHOLD, MAX_HUMID_THRESHOLD, s, tag);
    }

    static public String isValidMaxHumidThreshold(Double d, String tag) {
        return isNumberInRange(MIN_HUMID_THRESHOLD, MAX_HUMID_THRESHOLD, d, tag);
    }

    /**
     * These overloads check only the absolute range of 0.0 to 5.0. The four-argument forms further
     * down also limit hysteresis to the gap between the thresholds.
     */
    static public String isValidTempHysteresis(String s, String tag) {
        return isNumberInRange(MIN_TEMP_HYSTERESIS, MAX_TEMP_HYSTERESIS, s, tag);
    }

    static public String isValidTempHysteresis(Double d, String tag) {
        return isNumberInRange(MIN_TEMP_HYSTERESIS, MAX_TEMP_HYSTERESIS, d, tag);
    }

    /**
     * Applies the same absolute 0.0 to 5.0 check to humidity hysteresis.
     */
    static public String isValidHumHysteresis(String s, String tag) {
        return isNumberInRange(MIN_HUM_HYSTERESIS, MAX_HUM_HYSTERESIS, s, tag);
    }

    static public String isValidHumHysteresis(Double d, String tag) {
        return isNumberInRange(MIN_HUM_HYSTERESIS, MAX_HUM_HYSTERESIS, d, tag);
    }

    /**
     * The three texts are parsed in order, and the first one that fails is reported. The tag is
     * not defaulted here, so a null tag prints as "null".
     */
    static public String isValidTempHysteresis(String s, String maxTempThreshold, String minTempThreshold, String tag) { //compare hysteresis to difference between the two temp thresholds
        Double NumberToCheck;
        try {
            NumberToCheck = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Double, error: %s", tag, s, e.toString());
        }
        Double dMaxTempThreshold;
        try {
            dMaxTempThreshold = Double.parseDouble(maxTempThreshold);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Double, error: %s", tag, maxTempThreshold, e.toString());
        }
        Double dMinTempThreshold;
        try {
            dMinTempThreshold = Double.parseDouble(minTempThreshold);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Double, error: %s", tag, minTempThreshold, e.toString());
        }
        return isValidTempHysteresis(NumberToCheck,dMaxTempThreshold,dMinTempThreshold,tag);
    }
    /**
     * The value must first be within 0.0 to 5.0 and then must not exceed the distance between the
     * two thresholds. For example, hysteresis 3 with thresholds 25 and 23 gives a limit of 2 and
     * fails. Math.abs means the order of the two threshold arguments makes no difference.
     */
    static public String isValidTempHysteresis(Double d, Double maxTempThreshold, Double minTempThreshold, String tag) {
        String RangeChkResult = isNumberInRange(MIN_TEMP_HYSTERESIS, MAX_TEMP_HYSTERESIS, d, tag);
        if (RangeChkResult.equals("OK")){
            Double RangeMax = Math.abs(maxTempThreshold - minTempThreshold);
            if (d <= RangeMax) {
                return "OK";
            } else {
                return String.format("%s: %f - Temperature Hysteresis value out of range (%f - %f)", tag, d, 0.0, RangeMax);
            }
        } else {
            return RangeChkResult;
        }
    }

    /**
     * Parses the three humidity texts in order and reports the first one that fails, before
     * calling the Double form.
     */
    static public String isValidHumHysteresis(String s, String maxHumThreshold, String minHumThreshold, String tag) { //compare hysteresis to difference between the two thresholds
        Double NumberToCheck;
        try {
            NumberToCheck = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Double, error: %s", tag, s, e.toString());
        }
        Double dMaxHumThreshold;
        try {
            dMaxHumThreshold = Double.parseDouble(maxHumThreshold);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Double, error: %s", tag, maxHumThreshold, e.toString());
        }
        Double dMinHumThreshold;
        try {
            dMinHumThreshold = Double.parseDouble(minHumThreshold);
        } catch (NumberFormatException e) {
            return String.format("%s: %s is not a valid Double, error: %s", tag, minHumThreshold, e.toString());
        }
        return isValidHumHysteresis(NumberToCheck,dMaxHumThreshold,dMinHumThreshold,tag);
    }
    /**
     * Uses the same two steps as the temperature form. For example, hysteresis 4 with thresholds
     * 60 and 50 passes, because 4 is within 0 to 5 and not above 10.
     */
    static public String isValidHumHysteresis(Double d, Double maxHumThreshold, Double minHumThreshold, String tag) { //compare hysteresis to difference between the two thresholds
        String RangeChkResult = isNumberInRange(MIN_HUM_HYSTERESIS, MAX_HUM_HYSTERESIS, d, tag);
        if (RangeChkResult.equals("OK")){
            Double RangeMax = Math.abs(maxHumThreshold - minHumThreshold);
            if (d <= RangeMax) {
                return "OK";
            } else {
                return String.format("%s: %f - Humidity Hysteresis value out of range (%f - %f)", tag, d, 0.0, RangeMax);
            }
        } else {
            return RangeChkResult;
        }
    }

    /**
     * Equal thresholds are allowed. Only a maximum strictly below the minimum is reported.
     */
    static public String isValidMaxHumidityThreshold(Double maxHumidityThreshold, Double minHumidityThreshold, String tag) {
        if (maxHumidityThreshold >= minHumidityThreshold) {
            return "OK";
        } else {
            return String.format("%s: %f - Invalid threshold, maxHumidityThreshold must be greater than or equal to minHumidityThreshold", tag, maxHumidityThreshold);
        }
    }

    /**
     * Applies the same order rule to temperature thresholds: the maximum may equal the minimum but
     * not fall below it.
     */
    static public String isValidMaxTempThreshold(Double maxTempThreshold, Double minTempThreshold, String tag) {
        if (maxTempThreshold >= minTempThreshold) {
            return "OK";
        } else {
            return String.format("%s: %f - Invalid threshold, maxTempThreshold must be greater than or equal to minTempThreshold", tag, maxTempThreshold);

        }
    }


    /*****************************************************************
     ********** SENSOR VALIDATION FOR Vibration **********************
     * ****************************************************************/
    static public String isValidWindowFunction(String s, String tag) {
        // The match is exact and case-sensitive against the prompt text of each
        // VIBE_WINDOW_FUNCTION option. Any other spelling is rejected.
        if (!s.equals(DeviceConfig.VIBE_WINDOW_FUNCTION.NO_WINDOWING.prompt) &&
               !s.equals(DeviceConfig.VIBE_WINDOW_FUNCTION.HANNING_WINDOW.prompt) &&
               !s.equals(DeviceConfig.VIBE_WINDOW_FUNCTION.FLAT_TOP_WIN.prompt)) {
            return String.format("%s: %s Invalid Window Function",tag, s);
        }
        return "OK";
    }
    /**
     * The text must match one of the three VIBE_MEASUREMENT_METHOD prompts exactly.
     */
    static public String isValidMeasurementMethod(String s, String tag) {
        if (!s.equals(DeviceConfig.VIBE_MEASUREMENT_METHOD.TRUE_RMS.prompt) &&
                !s.equals(DeviceConfig.VIBE_MEASUREMENT_METHOD.PEAK_RMS.prompt) &&
                !s.equals(DeviceConfig.VIBE_MEASUREMENT_METHOD.PEAK_ACCELERATION.prompt)){
            return String.format("%s: %s Invalid Measurement Method",tag, s);
        }
        return "OK";
    }

    /**
     * The text must match one of the five VIBE_INTENSITY_THRESHOLD prompts exactly. Numeric text
     * is not parsed.
     */
    static public String isValidIntensityThreshold(String s, String tag) {
        if (!s.equals(DeviceConfig.VIBE_INTENSITY_THRESHOLD.ZERO_G.prompt) &&
                !s.equals(DeviceConfig.VIBE_INTENSITY_THRESHOLD.TENTH_G.prompt) &&
                !s.equals(DeviceConfig.VIBE_INTENSITY_THRESHOLD.QUARTER_G.prompt) &&
                !s.equals(DeviceConfig.VIBE_INTENSITY_THRESHOLD.HALF_G.prompt) &&
                !s.equals(DeviceConfig.VIBE_INTENSITY_THRESHOLD.ONE_G.prompt)){
            return String.format("%s: %s Invalid Intensity Threshold",tag, s);
        }
        return "OK";
    }


    static private String checkBoolean(String b, String tag) {
        // The match ignores case, so "TRUE" passes, but "yes" and " true" with a leading space
        // fail.
        if (!b.toLowerCase().equals("true") && !b.toLowerCase().equals("false")) {
            return String.format("%s: %s Is not a boolean value, error: %s", tag, b, Util.TRUE_OR_FALSE_ERROR);
        }
        return "OK";
    }

    static private String checkBoolean(Boolean b, String tag) {
        // Returns "OK" for any Boolean argument without reading it.
        return "OK";
    }


    /**
     * Accepts link intervals from 5.0 to 720.0 inclusive.
     */
    static public String isValidLinkInterval(String s, String tag) {
        return isNumberInRange(MIN_LINK_INTERVAL, MAX_LINK_INTERVAL, s, tag);
    }

    static public String isValidLinkInterval(Double d, String tag) {
        return isNumberInRange(MIN_LINK_INTERVAL, MAX_LINK_INTERVAL, d, tag);
    }

    /**
     * Splits a combined result string and reports true only when every piece is exactly "OK". For
     * example, "OK;OK;bad" split on ";" gives false. The delimiter is a regular expression, and an
     * empty table yields one empty piece and so false.
     */
    static Boolean allOk(String table, String delim) {
        String[] values = table.split(delim);
        for (String v : values) {
            if(!(v.equals("OK"))){
                return false;
            }
        }
        return true;
    }

    /**
     * Prints the prompt, or "Enter ACTION> " when it is null, and then reads stdin one byte at a
     * time. It stops after a newline, at end of input (-1, not appended), or at a zero byte. Each
     * byte becomes its own char, so multi-byte characters are not decoded together.
     */
    public static String getcmd(String prompt) throws IOException {
        System.out.print(prompt == null ? "Enter ACTION> " : prompt);
        StringBuilder sb = new StringBuilder();
        int c;
        do {
            c = System.in.read();
            if (c >= 0) {
                sb.append((char) c);
            }
        } while (c > 0 && c != '\n');
        // Only "\n" is removed, so a carriage return that comes before it stays in the returned
        // text.
        return sb.toString().replace("\n", "");
    }
}
