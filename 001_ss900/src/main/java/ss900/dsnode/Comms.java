/*
 * Publishes communication state as a serializable "comms" node under the root, with three
 * non-serializable children: last check-in text, missed check-in count and status. The constructor
 * clears the first two and sets status to Down, all under one ISO-8601 instant timestamp. Later
 * calls replace each value with a Value carrying the caller's timestamp.
 */
package ss900.dsnode;

import java.util.ArrayList;
import java.util.Date;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

/**
 * Abstraction of a Comm node
 */
public final class Comms {
    private final Node root;
    private static final String nodeId = "comms";
    private static final String sysChannelType = "COMMS";
    private final Node node;
    private final Node last_checkin;
    private final Node missed_checkin;
    private final Node status;

    /**
     * Status codes paired with display prompts. The node stores the prompt, and getValue maps a
     * prompt back to its code.
     */
    public enum STATUS {
        Down(0, "Down"), CommsLost(1, "CommsLost"), Up(2, "Up");
        public final Integer value;
        public final String prompt;

        STATUS(Integer value, String prompt) {
            this.value = value;
            this.prompt = prompt;
        }
        /**
         * Linear search by exact, case-sensitive prompt. Returns -1 for null or unknown text; for
         * example "Up" gives 2 and "up" gives -1.
         */
        public static Integer getValue(String s) {
            for (STATUS t: STATUS.values()) {
                if (s!= null && s.equals(t.prompt)){
                    return t.value;
                }
            }
            return -1;
        }
        /**
         * Returns a new list of prompts in declaration order: Down, CommsLost, Up.
         */
        public static ArrayList<String> getPrompts() {
            ArrayList<String> a = new ArrayList<>();
            for (STATUS t: STATUS.values()) {
                a.add(t.prompt);
            }
            return a;
        }
    }

    public Comms(Node root) {
        String ts = new Date().toInstant().toString();

        this.root = root;

        node = this.root.createChild(nodeId).setSerializable(true).build();
        node.setDisplayName(nodeId);
        node.setConfig("sysChannelType", new Value(sysChannelType));

        last_checkin = node.createChild("last_checkin")
            .setSerializable(false)
            .build();
        last_checkin.setValueType(ValueType.STRING);
        setLastCheckinValue(null, ts);


        missed_checkin = node.createChild("missed_checkin")
                .setSerializable(false)
                .build();
        missed_checkin.setValueType(ValueType.NUMBER);
        setMissedCheckinValue(null, ts);

        status = node.createChild("status")
                .setSerializable(false)
                .build();
        status.setValueType(ValueType.STRING);
        // Starts as Down rather than empty, so getStatusValue has a value from construction on.
        setStatusValue(STATUS.Down, ts);
    }

    public void setLastCheckinValue(String value, String ts) {
        last_checkin.setValue(value == null ? null : new Value(value, ts));
    }
    /**
     * A null count clears the node.
     */
    public void setMissedCheckinValue(Integer value, String ts) {
        missed_checkin.setValue(value == null ? null : new Value(value, ts));
    }
    /**
     * Returns null while no count is set, and a stored number comes back truncated to int.
     */
    public Integer getMissedCheckinValue() {
        Value value = missed_checkin.getValue();
        return value == null ? null : value.getNumber().intValue();
    }
    /**
     * value must be non-null, since its prompt is read. Only the prompt text is stored, not the
     * numeric code.
     */
    public void setStatusValue(STATUS value, String ts) {
        status.setValue( new Value(value.prompt, ts) );
    }
    public String getStatusValue(){
        Value value = status.getValue();
        return value == null ? null : value.getString();
    }
}
