/*
 * Builds the vibration subtree: a non-serializable "vibration" node tagged VIBRATION. It holds
 * three Axis children (x, y, z) and a serializable duty_cycle NUMBER node that starts empty.
 * Callers write per-axis readings through the Axis objects returned by the getters, and the duty
 * cycle through this class.
 */
package ss900.dsnode;

import java.util.Date;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

import ss900.NodeUtils;

/**
 * abstraction of a vibration node
 */
public final class Vibration {
    private final Node root;
    private static final String nodeId = "vibration";
    private static final String sysChannelType = "VIBRATION";
    private final Node node;
    private final Node duty_cycle;
    private final Axis x_axis;
    private final Axis y_axis;
    private final Axis z_axis;

    public Vibration(Node root) {
        String ts = new Date().toInstant().toString();
        this.root = root;
        this.node = this.root.createChild(nodeId).setSerializable(false).build();
        this.node.setDisplayName(nodeId);
        this.node.setConfig("sysChannelType", new Value(sysChannelType)); // "VIBRATION"

        // The axes are built before duty_cycle, and each creates its own "x_axis", "y_axis" or
        // "z_axis" child under this node.
        this.x_axis  = new Axis(this.node, "x");
        this.y_axis  = new Axis(this.node, "y");
        this.z_axis  = new Axis(this.node, "z");

        this.duty_cycle = this.node.createChild("duty_cycle")
            .setSerializable(true)
            .build();
        this.duty_cycle.setValueType(ValueType.NUMBER);
        this.setDutyCycleValue(null, ts);
    }

    /**
     * Updates only duty_cycle; each Axis has its own setValidUntilDuration for its speed and
     * frequency nodes.
     */
    public void setValidUntilDuration(int valid_until_duration) {
        NodeUtils.updateConfigInteger(this.duty_cycle, "sysValidUntilDuration", valid_until_duration);
    }

    /**
     * A null value clears the duty cycle instead of storing a timestamped Value.
     */
    public void setDutyCycleValue(Double value, String ts) { this.duty_cycle.setValue( value == null ? null : new Value(value, ts)   );}

    public Double getDutyCycleValue(){
        Value value = this.duty_cycle.getValue();
        return value == null ? null : value.getNumber().doubleValue();
    }

    public Axis getX_axis() {return x_axis;}
    public Axis getY_axis() {return y_axis;}
    public Axis getZ_axis() {return z_axis;}

}
