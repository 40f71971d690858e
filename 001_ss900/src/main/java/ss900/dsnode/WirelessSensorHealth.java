package ss900.dsnode;

import java.util.Date;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

import ss900.NodeUtils;

/**
 * Holds a wireless sensor's health readings (battery, RSSI, last message time) as children of a
 * "health" node under the given root.
 */
public final class WirelessSensorHealth {
    final private Node root;
    // health node
    private static final String nodeId = "health";
    private static final String sysChannelType = "HEALTH";
    private final Node node;

    // battery voltage node
    private final Node battery_node;

    // RSSI signal strength node
    private final Node rssi_node;

    // last message reception timestamp node
    private final Node ts_node;

    public WirelessSensorHealth(Node root) {
        this.root = root;

        // create the health node
        this.node = this.root.createChild(nodeId).setSerializable(true).build();
        this.node.setDisplayName(nodeId);
        this.node.setConfig("sysChannelType", new Value(sysChannelType));

        // One ISO-8601 UTC instant shared by all three initial setters; with a null value it is
        // never stored.
        String now = new Date().toInstant().toString();

        // create health, battery node
        this.battery_node = this.node.createChild("battery").setSerializable(false).build();
        this.battery_node.setValueType(ValueType.NUMBER);
        this.setBatteryValue(null, now);
        this.battery_node.setConfig("sysUnitName", new Value("volt"));
        // Empty until setValidUntilDuration writes an integer.
        this.battery_node.setConfig("sysValidUntilDuration", new Value(""));

        // create health, rssi node
        this.rssi_node = this.node.createChild("rssi").setSerializable(false).build();
        this.rssi_node.setValueType(ValueType.NUMBER);
        this.setRSSIValue(null, now);
        this.rssi_node.setConfig("sysUnitName", new Value("decibel relative to milliwatt"));
        this.rssi_node.setConfig("sysValidUntilDuration", new Value(""));

        // create health, last timestamp node
        this.ts_node = this.node.createChild("ts").setSerializable(false).build();
        this.ts_node.setValueType(ValueType.STRING);
        this.setTSValue(null, now);
    }

    /**
     * Sets the validity duration of the battery and RSSI values.
     *
     * @param valid_until_duration validity duration of the current values
     */
    public void setValidUntilDuration(final int valid_until_duration) {
        NodeUtils.updateConfigInteger(this.battery_node, "sysValidUntilDuration", valid_until_duration);
        NodeUtils.updateConfigInteger(this.rssi_node, "sysValidUntilDuration", valid_until_duration);
    }

    /**
     * Sets the voltage of the battery (volt) of the wireless sensor
     *
     * @param value battery voltage value
     * @param ts last message reception timestamp
     */
    public void setBatteryValue(final Double value, final String ts) {
        // A null value clears the node and the timestamp is dropped; otherwise the timestamp is
        // attached to the value.
        this.battery_node.setValue(value == null ? null : new Value(value, ts));
    }

    /**
     * Sets RSSI (Received Signal Strength Indicator) value of the wireless sensor
     *
     * @param value RSSI strength
     * @param ts last message reception timestamp
     */
    public void setRSSIValue(final Integer value, final String ts) {
        this.rssi_node.setValue(value == null ? null : new Value(value, ts));
    }


    /**
     * Sets last timestamp message of the wireless sensor
     *
     * @param value last message timestamp
     * @param ts last message reception timestamp
     */
    public void setTSValue(final String value, final String ts) {
        this.ts_node.setValue(value == null ? null : new Value(value, ts));
    }

    /**
     * @return the last acquired battery voltage
     */
    public Double getBatteryValue() {
        final Value value = this.battery_node.getValue();
        // Null means no reading has been set yet.
        return value == null ? null : value.getNumber().doubleValue();
    }


    /**
     * @return the last acquired RSSI strength
     */
    public Integer getRSSIValue() {
        final Value value = this.rssi_node.getValue();
        // intValue truncates, so a stored value of -71.6 reads back as -71.
        return value == null ? null : value.getNumber().intValue();
    }

    /**
     * @return the last message received timestamp
     */
    public String getTSValue() {
        final Value value = this.ts_node.getValue();
        return value == null ? null : value.getString();
    }
}
