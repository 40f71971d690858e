/*
 * Publishes gateway health flags as a serializable "health" node with four non-serializable
 * boolean children: synced, socket_connected, registered and reform_in_progress. The constructor
 * sets each one to false under one timestamp, so the getters find a value from the start. Each
 * setter replaces a flag's value with the given boolean and timestamp.
 */
package ss900.dsnode;

import java.util.Date;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

/**
 * abstraction of an health node
 */
public final class EGWHealth {
    private final Node root;
    private static final String nodeId = "health";
    private static final String sysChannelType = "HEALTH";
    private final Node node;
    private final Node synced_node;
    private final Node socket_connected_node;
    private final Node registered_node;
    private final Node reformInProgress_node;

    public EGWHealth(Node root) {
        String ts = new Date().toInstant().toString();

        this.root = root;

        this.node = this.root.createChild(nodeId).setSerializable(true).build();
        this.node.setDisplayName(nodeId);
        this.node.setConfig("sysChannelType", new Value(sysChannelType));

        this.synced_node = this.node.createChild("synced")
            .setSerializable(false)
            .build();
        this.synced_node.setValueType(ValueType.BOOL);
        this.setSyncedValue(false, ts);

        this.socket_connected_node =  this.node.createChild("socket_connected")
                .setSerializable(false)
                .build();
        this.socket_connected_node.setValueType(ValueType.BOOL);
        this.setSocketConnectedValue(false, ts);

        this.registered_node =  this.node.createChild("registered")
            .setSerializable(false)
            .build();
        this.registered_node.setValueType(ValueType.BOOL);
        this.setRegistered(false, ts);

        this.reformInProgress_node =  this.node.createChild("reform_in_progress")
            .setSerializable(false)
            .build();
        this.reformInProgress_node.setValueType(ValueType.BOOL);
        this.setReformInProgress(false, ts);
    }

    /**
     * Setters always wrap the flag in a new timestamped Value rather than clearing the node,
     * unlike the numeric node classes.
     */
    public void setSyncedValue(Boolean value, String ts) {this.synced_node.setValue( new Value(value, ts)   );}
    public void setSocketConnectedValue(Boolean value, String ts) {this.socket_connected_node.setValue( new Value(value, ts)   );}
    public void setRegistered(Boolean value, String ts) {this.registered_node.setValue( new Value(value, ts)   );}
    public void setReformInProgress(Boolean value, String ts) {this.reformInProgress_node.setValue( new Value(value, ts)   );}

    /**
     * Reads the flag directly, relying on the value the constructor stored.
     */
    public Boolean getReformInProgress() {
        return this.reformInProgress_node.getValue().getBool();
    }
    public Boolean getSocketConnected_Value() {
        return this.socket_connected_node.getValue().getBool();
    }
    /**
     * Returns the timestamp string of the last socket_connected write, which is the ts passed to
     * that setter.
     */
    public String getSocketConnected_timestamp() {
        return this.socket_connected_node.getValue().getTimeStamp();
    }

}
