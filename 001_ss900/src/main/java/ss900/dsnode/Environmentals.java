/*
 * Publishes humidity, temperature and dew point readings under a serializable "environmentals"
 * node tagged ENVIRONMENTALS. Each reading is a non-serializable NUMBER child that starts with no
 * value, a unit name and an empty sysValidUntilDuration placeholder. setValidUntilDuration later
 * writes one duration to all three. Setters take a Double and a timestamp, with null clearing the
 * reading, and getters return null while no reading is stored.
 */
package ss900.dsnode;

import java.util.Date;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

import ss900.NodeUtils;

/**
 * abstraction of an environmentals node
 */
public final class Environmentals {

    private final Node root;
    private final Node node;

    private static final String nodeId = "environmentals";
    private static final String sysChannelType = "ENVIRONMENTALS";

    /**
     * Each child is created once in the constructor and never replaced.
     */
    private final Node humidity_node;
    private final Node temperature_node;
    private final Node dewpoint_node;

    public Environmentals(Node root) {

        String ts = new Date().toInstant().toString();

        this.root = root;
        this.node =  this.root.createChild(nodeId)
            .setSerializable(true)
            .build();
        this.node.setDisplayName(nodeId);
        this.node.setConfig("sysChannelType", new Value(sysChannelType));

        humidity_node = this.node.createChild("humidity")
            .setSerializable(false)
                .build();
        humidity_node.setValueType(ValueType.NUMBER);
        this.setHumidityValue(null, ts);
        humidity_node.setConfig("sysUnitName", new Value("relative Humidity"));
        // Empty placeholder, replaced by a number when setValidUntilDuration runs.
        humidity_node.setConfig("sysValidUntilDuration", new Value(""));


        temperature_node = this.node.createChild("temperature")
            .setSerializable(false)
            .build();
        temperature_node.setValueType(ValueType.NUMBER);
        this.setTemperatureValue(null, ts);
        temperature_node.setConfig("sysUnitName", new Value("degree Celsius"));
        temperature_node.setConfig("sysValidUntilDuration", new Value(""));


        dewpoint_node = this.node.createChild("dewpoint")
            .setSerializable(false)
            .build();
        dewpoint_node.setValueType(ValueType.NUMBER);
        this.setDewPointValue(null, ts);
        dewpoint_node.setConfig("sysUnitName", new Value("degree Celsius"));
        dewpoint_node.setConfig("sysValidUntilDuration", new Value(""));

    }

    /**
     * Applies the same duration to all three readings, so they always share one value.
     */
    public void setValidUntilDuration(int valid_until_duration) {
        NodeUtils.updateConfigInteger(this.humidity_node, "sysValidUntilDuration", valid_until_duration);
        NodeUtils.updateConfigInteger(this.temperature_node, "sysValidUntilDuration", valid_until_duration);
        NodeUtils.updateConfigInteger(this.dewpoint_node,"sysValidUntilDuration", valid_until_duration);
    }

    /**
     * Returns the stored number as a double, however the Value holds it.
     */
    public Double getHumidityValue(){
        Value value = this.humidity_node.getValue();
        return value == null ? null : value.getNumber().doubleValue();
    }
    /**
     * Stores the value with ts as its timestamp; null clears the reading.
     */
    public void  setHumidityValue(Double value, String ts) {
        this.humidity_node.setValue( value == null ? null : new Value(value, ts));
    }
    public Double getTemperatureValue() {
        Value value =  this.temperature_node.getValue();
        return value == null ? null : value.getNumber().doubleValue();
    }
    public void setTemperatureValue(Double value, String ts) {
        this.temperature_node.setValue( value == null ? null : new Value(value, ts));
    }
    /**
     * Returns null before the first dew point is set.
     */
    public Double getDewPointValue(){
        Value value = this.dewpoint_node.getValue();
        return value == null ? null : value.getNumber().doubleValue();
    }
    public void  setDewPointValue(Double value, String ts){
        this.dewpoint_node.setValue( value == null ? null : new Value(value, ts));
    }
}
