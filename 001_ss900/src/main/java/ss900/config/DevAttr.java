/*
 * Holds one named device setting with a current value, a default, and a bit mask saying where the
 * setting is shown, and converts incoming values into the stored form. Writes go through setCurVal
 * or setCurValAtomic. Both take the per-instance lock and pass the input through
 * convertToInternal, which picks a target type from an enum default or from the Java type of the
 * current or default value. Reads use cur_val, which falls back to the default while nothing is
 * set. cur_dsa_val turns that result into a DSA Value and sends the supported enums as their value
 * field.
 */
package ss900.config;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;
import org.dsa.iot.dslink.node.value.ValueUtils;

import ss900.Util;

/**
 * base device property
 */
public class DevAttr {
    private static final Logger LOG = Logger.getLogger(DevAttr.class.getName());
    protected String name;
    /**
     * Current value. Null means unset, so cur_val and cur_dsa_val report def_val instead.
     */
    protected Object val;
    /**
     * Default value. Its runtime type also picks the conversion in convertToInternal, so with a
     * null default only the current value's type guides it.
     */
    protected Object def_val;
    /**
     * Bit mask of ATTR_VIZ flags. Null means the setting is visible nowhere.
     */
    protected Integer visible_on;
    protected String desc;

    /**
     * Falls back to a fixed placeholder text when no description was given.
     */
    public String getDesc() {
        if (desc==null) {
            return "description unavailable";
        } else {
            return desc;
        }
    }

    /**
     * Each flag is a separate bit so flags can be ORed into one mask; for example ROOT|ADD gives 1
     * + 256 = 257.
     */
    public enum ATTR_VIZ {
        NONE(0),
        ROOT(1),
        ADD(1<<8),
        CHANGE(1<<12);

        public final Integer v;

        ATTR_VIZ(Integer v) {
            this.v = v;
        }

        /**
         * Tests whether the two masks share any set bit, and a null visible_on gives false. With
         * visible_on 257 and viz_flags 4096 (CHANGE) the AND is 0, so the result is false.
         */
        public static Boolean isVisible(Integer viz_flags, Integer visible_on) {
            return visible_on != null && (visible_on & viz_flags) > 0;
        }
    }

    /**
     * Guards writes to val so the read-compare-write in setCurValAtomic cannot interleave with
     * another setter. cur_val reads without taking it.
     */
    protected Lock writeLock;

    {
        // Set in an instance initializer, so every constructor gives the object its own lock.
        writeLock = new ReentrantLock();
    }

    /**
     * True when the stored mask shares a bit with the given mask; for example visible_on 257 with
     * ATTR_VIZ.ADD.v (256) gives true.
     */
    public Boolean getVisible_on(Integer mask) {
        return visible_on != null && ATTR_VIZ.isVisible(visible_on, mask);
    }

    /**
     * Renders a mask as flag names joined by "|" and strips the trailing separator. A mask of 257
     * yields "ROOT|ADD", and a mask with none of the listed bits yields an empty string.
     */
    public static String toStringMask(Integer mask) {
        StringBuilder sb = new StringBuilder();
        if (mask == null) return "NULL";
        if (ATTR_VIZ.isVisible(mask, ATTR_VIZ.NONE.v)) sb.append("NONE|");
        if (ATTR_VIZ.isVisible(mask, ATTR_VIZ.ROOT.v)) sb.append("ROOT|");
        if (ATTR_VIZ.isVisible(mask, ATTR_VIZ.ADD.v)) sb.append("ADD|");
        if (ATTR_VIZ.isVisible(mask, ATTR_VIZ.CHANGE.v)) sb.append("CHANGE|");
        String s = sb.toString().replaceAll("\\|$", "");
        return s;
    }

    public DevAttr(){}

    public DevAttr(String name, Object val, Object def_val, Integer visible_on, String desc) {
        this.name = name;
        this.val = val;
        this.def_val = def_val;
        this.visible_on = visible_on;
        this.desc = desc;

    }

    @Override
    public String toString(){
        return String.format("    {name: %s, val: %s, def_val: %s, visible_on: %s, desc: %s}", name, val, def_val, toStringMask(visible_on), desc);
    }

    public Object cur_val(){
        return (val==null)?def_val:val;
    }

    public Object def_val() {
        return def_val;
    }

    /**
     * Converts cur_val to a DSA Value. Null becomes the text "(NULL)", and the four known
     * DeviceConfig enums are sent as their value field. Any other enum is logged and also becomes
     * "(NULL)", and other objects go through ValueUtils.toValue.
     */
    public Value cur_dsa_val() {
        Object o = cur_val();
        if (o == null) return  new Value("(NULL)");
        if (o instanceof Enum) {
            if (o instanceof DeviceConfig.VIBE_MEASUREMENT_METHOD) {
                return ValueUtils.toValue(((DeviceConfig.VIBE_MEASUREMENT_METHOD)o).value);
            } else if (o instanceof DeviceConfig.VIBE_INTENSITY_THRESHOLD) {
                return ValueUtils.toValue(((DeviceConfig.VIBE_INTENSITY_THRESHOLD)o).value);
            } else if (o instanceof DeviceConfig.VIBE_WINDOW_FUNCTION) {
                return ValueUtils.toValue(((DeviceConfig.VIBE_WINDOW_FUNCTION)o).value);
            } else if (o instanceof DeviceConfig.LOG_LEVEL) {
                return ValueUtils.toValue(((DeviceConfig.LOG_LEVEL)o).value);
            } else {
                LOG.log(Level.WARNING, String.format("Enum type %s not supported",o.getClass().getSimpleName()));
                return new Value("(NULL)");
            }
        }
        return ValueUtils.toValue(o);
    }

    /**
     * Compare-and-set: replaces val only if it equals oldVal after conversion by
     * convertToInternal, so callers may pass either the raw or the stored form. Returns whether
     * the write happened. val must be non-null when this is called, since equals is invoked on it.
     */
    public boolean setCurValAtomic(Object val, Object oldVal) {
        boolean success = false;
        writeLock.lock();
        try {
            // Conversion runs under the lock. If it throws, finally still releases the lock and
            // val keeps its old value.
            if (this.val.equals(convertToInternal(oldVal))) {
                this.val = convertToInternal(val);
                success = true;
            }
        } finally {
            writeLock.unlock();
        }
        return success;
    }

    /**
     * Unconditional write. A conversion failure throws before val is changed.
     */
    public void setCurVal(Object val) {
        writeLock.lock();
        try {
            this.val = convertToInternal(val);
        } finally {
            writeLock.unlock();
        }
    }
    /**
     * Maps an Integer, other Number, String or DSA Value to the form stored in val. An enum
     * default is checked first: Integer input goes through the enum's numeric lookup and is stored
     * as its value field, and String or Value input is looked up by its text. Otherwise the target
     * type comes from val or def_val, and input that matches no rule is returned unchanged.
     */
    private Object convertToInternal(Object val) {
        if (def_val instanceof DeviceConfig.LOG_LEVEL) {
            if (val instanceof Integer) {
                // LOG_LEVEL value from index
                val = DeviceConfig.LOG_LEVEL.getLogLevel(((Integer) val)).value;
            } else if (val instanceof Value) {
                // LOG_LEVEL value from prompt
                val = DeviceConfig.LOG_LEVEL.getValue(((Value) val).getString());
            } else if (val instanceof String) {
                // LOG_LEVEL value from prompt
                val = DeviceConfig.LOG_LEVEL.getValue((String) val);
            } else {
                // Any other input type, such as Boolean, is rejected here, and the message names
                // the setting.
                throw new UnsupportedOperationException(
                        String.format("%s is not valid type to convert for %s", val.getClass(), name)
                );
            }
        } else if (def_val instanceof DeviceConfig.VIBE_WINDOW_FUNCTION) {
            if (val instanceof Integer) {
                val = DeviceConfig.VIBE_WINDOW_FUNCTION.getWindowFunction(((Integer) val)).value;
            } else if (val instanceof Value) {
                val = DeviceConfig.VIBE_WINDOW_FUNCTION.getValue(((Value) val).getString());
            } else if (val instanceof String) {
                val = DeviceConfig.VIBE_WINDOW_FUNCTION.getValue((String) val);
            } else {
                throw new UnsupportedOperationException(
                        String.format("%s is not valid type to convert for %s",val.getClass(),name)
                );
            }
        } else if (def_val instanceof DeviceConfig.VIBE_MEASUREMENT_METHOD) {
            if (val instanceof Integer) {
                val = DeviceConfig.VIBE_MEASUREMENT_METHOD.getMeasurementMethod((Integer)val).value;
            } else if (val instanceof Value) {
                val = DeviceConfig.VIBE_MEASUREMENT_METHOD.getValue(((Value) val).getString());
            } else if (val instanceof String) {
                val = DeviceConfig.VIBE_MEASUREMENT_METHOD.getValue((String)val);
            } else {
                throw new UnsupportedOperationException(
                        String.format("%s is not valid type to convert for %s", val.getClass(), name)
                );
            }
        } else if (def_val instanceof DeviceConfig.VIBE_INTENSITY_THRESHOLD) {
            if (val instanceof Integer) {
                val = DeviceConfig.VIBE_INTENSITY_THRESHOLD.getIntensityThreshold((Integer)val).value;
            } else if (val instanceof Value) {
                val = DeviceConfig.VIBE_INTENSITY_THRESHOLD.getValue(((Value) val).getString());
            } else if (val instanceof String) {
                val = DeviceConfig.VIBE_INTENSITY_THRESHOLD.getValue((String)val);
            } else {
                throw new UnsupportedOperationException(
                        String.format("%s is not valid type to convert for %s", val.getClass(), name)
                );
            }
        } else if (val instanceof Number) {
            // A non-Integer number bound for an Integer setting is truncated by intValue, so 7.9
            // becomes 7. An Integer bound for a Double setting is widened and passed through
            // Util.toFixed. The Integer check runs first, so an Integer current value with a
            // Double default is treated as Integer.
            if (((this.val instanceof Integer) || (def_val instanceof Integer)) && !(val instanceof Integer)) {
                // coerce to integer
                val = ((Double) val).intValue();
            } else if (((this.val instanceof Double) || (def_val instanceof Double )) && (val instanceof Integer)) {
                // coerce to Double
                val = Util.toFixed(Double.parseDouble(Integer.toString((Integer) val)));
            }
        } else if (val instanceof String) {
            // Text is parsed to the numeric type, and Integer.parseInt throws
            // NumberFormatException on text like "2.5". Boolean settings treat "true" in any case
            // as true and everything else as false, and only the current value, not the default,
            // marks a setting as Boolean.
            if ((this.val instanceof Integer) || (def_val instanceof Integer)) {
                val = Integer.parseInt((String)val);
            } else if ((this.val instanceof Double)||(def_val instanceof Double)) {
                val = Util.toFixed(Double.parseDouble((String)val));
            } else if (this.val instanceof Boolean) {
                val =  ((String) val).toLowerCase().equals("true");
            }
        } else if (val instanceof Value) {
            // DSA Values are unpacked by their declared type: numbers become int or double, and
            // strings are parsed much as in the String branch. Unlike that branch, parsed doubles
            // here skip Util.toFixed. Values of other types pass through unchanged.
            if (((Value)val).getType().equals(ValueType.NUMBER)) {
                if ((this.val instanceof Integer) || (def_val instanceof Integer)) {
                    val = ((Value) val).getNumber().intValue();
                } else if ((this.val instanceof Double) || (def_val instanceof Double)) {
                    val = ((Value) val).getNumber().doubleValue();
                }
            } else if (((Value)val).getType().equals(ValueType.STRING)) {
                if ((this.val instanceof Integer) || (def_val instanceof Integer)) {
                    val = Integer.parseInt(((Value) val).getString());
                } else if ((this.val instanceof Double)||(def_val instanceof Double)) {
                    val = Double.parseDouble(((Value) val).getString());
                } else if (this.val instanceof Boolean) {
                    val =  ((Value) val).getString().toLowerCase().equals("true");
                } else if(def_val instanceof Enum) {
                    val = val.toString();
                }
            }
        }
        return val;
    }
}
