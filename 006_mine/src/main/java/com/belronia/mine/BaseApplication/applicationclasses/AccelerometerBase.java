/*
 * Decodes a raw three-axis accelerometer reading into X, Y and Z values and builds a six-byte
 * calibration command frame for a sensor. Create reads three signed 16-bit values and divides each
 * by 1000, getData reports them, and GetDefaults sets every calibration default to 0 on top of the
 * base defaults.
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

public class AccelerometerBase extends _ApplicationBase {
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public Double getXval() {
        return Xval;
    }

    public void setXval(Double Xval) {
        this.Xval = Xval;
    }

    public Double getYval() {
        return Yval;
    }

    public void setYval(Double Yval) {
        this.Yval = Yval;
    }

    public Double getZval() {
        return Zval;
    }

    public void setZval(Double Zval) {
        this.Zval = Zval;
    }

    @Override
    public List<Datum> getData() {
        return Arrays.asList(
                new Datum("Xval", Xval),
                new Datum("Yval", Yval),
                new Datum("Zval", Zval));
    }

    // ! Default constructor
    public AccelerometerBase() {
    }

    public static final long BelroniaApplicationID = 15;

    public Double Xval;
    public Double Yval;
    public Double Zval;
    public List<Datum> Data;

    public static AccelerometerBase Create(int state, byte[] rawData) throws Exception {
        AccelerometerBase obj = new AccelerometerBase();
        // Values are at offsets 0, 2 and 4, so rawData needs at least 6 bytes; a raw 980 becomes
        // 0.98.
        obj.Xval = (BitConverter.toInt16Backwards(rawData, 0) / 1000.0);
        obj.Yval = (BitConverter.toInt16Backwards(rawData, 2) / 1000.0);
        obj.Zval = (BitConverter.toInt16Backwards(rawData, 4) / 1000.0);
        return obj;
    }

    /**
     * Frame layout: byte 0 is the character 't', bytes 1 to 4 are the first four bytes of
     * BitConverter.getBytes(sensorID), and byte 5 is the fixed value 3.
     */
    public static byte[] CalibrateFrame(long sensorID) {
        int length = 6;
        byte[] api = new byte[length];
        api[0] = ((byte) 't');
        // Only four bytes of the ID's byte form are copied, which keeps the frame at six bytes.
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4); // Sensor ID
        api[5] = 3;
        return api;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultCalibration1", 0L);
        dic.put("DefaultCalibration2", 0L);
        dic.put("DefaultCalibration3", 0L);
        dic.put("DefaultCalibration4", 0L);

        return dic;
    }

}
