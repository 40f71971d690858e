/*
 * Decodes a raw accelerometer reading into maximum and average values for the X, Y and Z axes and
 * exposes all six through getData in a fixed order. Create reads six signed 16-bit values and
 * divides each by 1000. Calibration4Value turns a Mode into the number for the fourth calibration
 * slot, and GetDefaults overrides all four calibration defaults on top of the base defaults.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Accel_EspenBase extends _ApplicationBase {
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public Double getMaxXval() {
        return MaxXval;
    }

    public void setMaxXval(Double MaxXval) {
        this.MaxXval = MaxXval;
    }

    public Double getMaxYval() {
        return MaxYval;
    }

    public void setMaxYval(Double MaxYval) {
        this.MaxYval = MaxYval;
    }

    public Double getMaxZval() {
        return MaxZval;
    }

    public void setMaxZval(Double MaxZval) {
        this.MaxZval = MaxZval;
    }

    public Double getAvgXval() {
        return AvgXval;
    }

    public void setAvgXval(Double AvgXval) {
        this.AvgXval = AvgXval;
    }

    public Double getAvgYval() {
        return AvgYval;
    }

    public void setAvgYval(Double AvgYval) {
        this.AvgYval = AvgYval;
    }

    public Double getAvgZval() {
        return AvgZval;
    }

    public void setAvgZval(Double AvgZval) {
        this.AvgZval = AvgZval;
    }

    @Override
    public List<Datum> getData() {
        // A new list is built on each call, so it always reflects the current field values; a
        // field left null shows up as a null Datum value.
        return Arrays.asList(
                new Datum("MaxXval", MaxXval),
                new Datum("MaxYval", MaxYval),
                new Datum("MaxZval", MaxZval),
                new Datum("AvgXval", AvgXval),
                new Datum("AvgYval", AvgYval),
                new Datum("AvgZval", AvgZval));
    }

    //! Default constructor
    public Accel_EspenBase() {
    }

    public static final long BelroniaApplicationID = 20;

    public Double MaxXval;
    public Double MaxYval;
    public Double MaxZval;
    public Double AvgXval;
    public Double AvgYval;
    public Double AvgZval;
    public List<Datum> Data;

    public static Accel_EspenBase Create(int state, byte[] rawData) throws Exception {
        Accel_EspenBase obj = new Accel_EspenBase();
        // Values lie at consecutive two-byte offsets 0 through 10, so rawData needs at least 12
        // bytes. Dividing by 1000.0 keeps the fraction: a raw 1500 becomes 1.5 and -250 becomes
        // -0.25.
        obj.MaxXval = (BitConverter.toInt16Backwards(rawData, 0) / 1000.0);
        obj.MaxYval = (BitConverter.toInt16Backwards(rawData, 2) / 1000.0);
        obj.MaxZval = (BitConverter.toInt16Backwards(rawData, 4) / 1000.0);
        obj.AvgXval = (BitConverter.toInt16Backwards(rawData, 6) / 1000.0);
        obj.AvgYval = (BitConverter.toInt16Backwards(rawData, 8) / 1000.0);
        obj.AvgZval = (BitConverter.toInt16Backwards(rawData, 10) / 1000.0);
        return obj;
    }

    //! \brief Selects the accelerometer range and whether the high-pass filter is applied
    public enum Mode {
        /**
         * Each even value selects normal mode and the next odd value the high-pass variant of the
         * same range, with the pairs stepping up from 2G to 4G to 8G.
         */
        Normal_2G(0),
        High_Pass_Filter_2G(1),
        Normal_4G(2),
        High_Pass_Filter_4G(3),
        Normal_8G(4),
        High_Pass_Filter_8G(5);

        private final int _value;

        Mode(int value) {
            _value = value;
        }

        public int Value() {
            return _value;
        }

        /**
         * Returns null when no constant has the given number, for example 6.
         */
        public Mode toValue(int v) {
            for (Mode a : Mode.values()) {
                if (a.Value() == v) {
                    return a;
                }
            }
            return null;
        }
    }

    /**
     * Returns the mode's number unchanged, so High_Pass_Filter_4G gives 3.
     */
    public static long Calibration4Value(Mode mode) {
        return mode.Value();
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultCalibration1", 1L);
        dic.put("DefaultCalibration2", 20L);
        dic.put("DefaultCalibration3", 1L);
        // A fourth calibration of 0 matches Calibration4Value(Normal_2G).
        dic.put("DefaultCalibration4", 0L);

        return dic;
    }


}
