/*
 * Builds one axis subtree under a given parent: a serializable "<axis>_axis" node tagged
 * VIBRATION_ON_AXIS with non-serializable speed (mm/s) and frequency (Hz) children. Values are
 * written with a caller-supplied timestamp and read back as Double, with null meaning no reading.
 */
package ss900.dsnode;

import java.util.Date;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

import ss900.NodeUtils;

public final class Axis {
    private final String axis;
    private final Node node;
    private final Node axis_node;
    private final Node speed_node;
    private final Node frequency_node;

    /**
     * Package-private, so only classes in this package, such as Vibration, can create axes. Both
     * children start with no value.
     */
    Axis(Node node, String axis) {
        String ts = new Date().toInstant().toString();

        this.node = node;

        this.axis = axis;
        this.axis_node =  this.node.createChild(this.axis+"_axis")
            .setSerializable(true)
            .build();
        this.axis_node.setConfig("sysChannelType", new Value("VIBRATION_ON_AXIS"));


        this.speed_node = this.axis_node.createChild("speed")
            .setSerializable(false)
            .build();
        this.speed_node.setConfig("sysUnitName", new Value("millimeter per second"));
        this.speed_node.setValueType(ValueType.NUMBER);
        this.setSpeedValue(null, ts);


        this.frequency_node = this.axis_node.createChild("frequency")
            .setSerializable(false)
            .build();
        this.frequency_node.setConfig("sysUnitName", new Value("hertz"));
        this.frequency_node.setValueType(ValueType.NUMBER);
        this.setFrequencyValue(null, ts);
    }

    /**
     * Writes the same duration to the sysValidUntilDuration config of both children through
     * NodeUtils.
     */
    public void setValidUntilDuration(int valid_until_duration) {
        NodeUtils.updateConfigInteger(this.speed_node,"sysValidUntilDuration", valid_until_duration);
        NodeUtils.updateConfigInteger(this.frequency_node,"sysValidUntilDuration", valid_until_duration);
    }

    /**
     * A null reading clears the node value instead of storing a timestamped Value.
     */
    public void setSpeedValue(Double value, String ts) {this.speed_node.setValue( value == null ? null : new Value(value, ts)   );}
    public void setFrequencyValue(Double value, String ts) {this.frequency_node.setValue( value == null ? null : new Value(value, ts)   );}

    /**
     * Returns null while the node holds no value.
     */
    public Double getSpeedValue(){
        Value value =  this.speed_node.getValue();
        return value == null ? null : value.getNumber().doubleValue();
    }
    public Double getFrequencyValue() {
        Value value = this.frequency_node.getValue();
        return value == null ? null : value.getNumber().doubleValue();
    }
}
