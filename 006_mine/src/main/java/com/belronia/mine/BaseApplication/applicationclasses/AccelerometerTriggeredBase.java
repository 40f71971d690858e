/*
 * Decodes a one-byte trigger report from an accelerometer into a force flag and a direction of -1,
 * 0 or 1 per axis, and computes calibration values for this sensor. Create reads only rawData[0].
 * Calibration1Value picks a fixed value per Proformance choice, and Calibration2Value writes a
 * scaled g-force threshold into one byte of an existing calibration2 value.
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

public class AccelerometerTriggeredBase extends _ApplicationBase {
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public Boolean getForceDetected() {
        return ForceDetected;
    }

    public void setForceDetected(Boolean ForceDetected) {
        this.ForceDetected = ForceDetected;
    }

    public Integer getXval() {
        return Xval;
    }

    public void setXval(Integer Xval) {
        this.Xval = Xval;
    }

    public Integer getYval() {
        return Yval;
    }

    public void setYval(Integer Yval) {
        this.Yval = Yval;
    }

    public Integer getZval() {
        return Zval;
    }

    public void setZval(Integer Zval) {
        this.Zval = Zval;
    }

    @Override
    public List<Datum> getData() {
        return Arrays.asList(
                new Datum("ForceDetected", ForceDetected),
                new Datum("Xval", Xval),
                new Datum("Yval", Yval),
                new Datum("Zval", Zval));
    }

    // ! Default constructor
    public AccelerometerTriggeredBase() {
    }

    public static final long BelroniaApplicationID = 16;

    public Boolean ForceDetected;
    public Integer Xval;
    public Integer Yval;
    public Integer Zval;
    public List<Datum> Data;

    public static AccelerometerTriggeredBase Create(int state, byte[] rawData) throws Exception {
        AccelerometerTriggeredBase obj = new AccelerometerTriggeredBase();
        // Check whether a force was detected
        if ((rawData[0] & 0x40) == 0x40) {
            obj.ForceDetected = true;
            // X axis value
            obj.Xval = ((rawData[0] & 0x02) == 0x02) ? ((rawData[0] & 0x01) == 0x01) ? -1 : 1 : 0;
            // Y axis value
            obj.Yval = ((rawData[0] & 0x08) == 0x08) ? ((rawData[0] & 0x04) == 0x04) ? -1 : 1 : 0;
            // Z axis value
            obj.Zval = ((rawData[0] & 0x20) == 0x20) ? ((rawData[0] & 0x10) == 0x10) ? -1 : 1 : 0;
        } else {
            obj.ForceDetected = false;
            obj.Xval = 0;
            obj.Yval = 0;
            obj.Zval = 0;
        }
        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultCalibration1", 1180457L);
        dic.put("DefaultCalibration2", 40478L);
        dic.put("DefaultCalibration3", 1L);
        dic.put("DefaultCalibration4", -1L);

        return dic;
    }

    public enum Proformance {
        Proformance_Power(0),
        Proformance_Battery(1);

        private final int _value;

        Proformance(int value) {
            _value = value;
        }

        public int Value() {
            return _value;
        }

        public Proformance toValue(int v) {
            for (Proformance a : Proformance.values()) {
                if (a.Value() == v) {
                    return a;
                }
            }
            return null;
        }
    }

    /**
     * Returns 1180417 for Proformance_Power and 1180457 for every other choice; 1180457 matches
     * DefaultCalibration1.
     */
    public static long Calibration1Value(long sensorID, Proformance proformance) {
        if (proformance.equals(Proformance.Proformance_Power)) {
            return 1180417L;
        }

        return 1180457L;
    }

    /**
     * Replaces byte 1 of calibration2's byte form with the threshold code and rebuilds the number
     * through ToUInt32 from offset 0 and then ToInt64; the other bytes keep their values.
     */
    public static long Calibration2Value(long calibration2, double gforce) throws Exception {
        byte[] bytes = BitConverter.getBytes(calibration2);
        // 1 bit per 0.063 gforce
        if (gforce > 8) {
            gforce = 8;
        }
        if (gforce < 0.063) {
            gforce = 0.063;
        }
        bytes[1] = BitConverter.ToByte((int) (Math.round(gforce / .063) + 128));
        return BitConverter.ToInt64(BitConverter.ToUInt32(bytes, 0));
    }

}
