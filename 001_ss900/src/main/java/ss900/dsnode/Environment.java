/*
 * Publishes a single temperature reading in degrees Celsius under a serializable "environment"
 * node. The reading node is not serializable and starts with no value. Its sysValidUntilDuration
 * config starts as an empty string until setValidUntilDuration writes a number.
 */
package ss900.dsnode;

import java.util.Date;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

import ss900.NodeUtils;

/**
 * abstraction of an environment node
 */
public final class Environment {

    private final Node root;
    private static final String nodeId = "environment";
    private static final String sysChannelType = "ENVIRONMENTAL";
    private final Node node;
    private final Node temperature_node;

    public Environment(Node root) {
        String ts = new Date().toInstant().toString();

        this.root = root;

        this.node = this.root.createChild(nodeId)
            .setSerializable(true)
            .build();
        this.node.setDisplayName(nodeId);
        this.node.setConfig("sysChannelType", new Value(sysChannelType));

        temperature_node = this.node.createChild("temperature")
            .setSerializable(false)
            .build();
        temperature_node.setValueType(ValueType.NUMBER);
        this.setTemperatureValue(null, ts);
        temperature_node.setConfig("sysUnitName", new Value("degree Celsius"));
        temperature_node.setConfig("sysValidUntilDuration", new Value(""));

    }

    /**
     * Only the temperature node carries the duration, and NodeUtils replaces the empty placeholder
     * set in the constructor.
     */
    public void setValidUntilDuration(int valid_until_duration) {
        NodeUtils.updateConfigInteger(this.temperature_node, "sysValidUntilDuration", valid_until_duration);
    }

    /**
     * A null reading clears the node instead of storing a timestamped Value.
     */
    public void setTemperatureValue(Double value, String ts) {
            this.temperature_node.setValue( value == null ? null : new Value(value, ts)   );
        }

    /**
     * Returns null while no reading is stored.
     */
    public Double getTemperatureValue() {
        Value value = this.temperature_node.getValue();
        return value == null ? null : value.getNumber().doubleValue();
    }
}
