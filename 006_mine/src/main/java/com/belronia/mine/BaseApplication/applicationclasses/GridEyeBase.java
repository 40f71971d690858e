/*
 * Decodes a 15-byte occupancy payload into three counters and three whole-degree temperatures, and
 * getData lists them as six named Datum values. GetDefaults supplies default configuration values,
 * and CalibrateFrame builds a six-byte command for one sensor. getData reads the fields as they
 * stand, so Create or the setters must fill them first.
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

public class GridEyeBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 77L;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }


    public int OccupancyCount;
    public int getOccupancyCount() {
        return OccupancyCount;
    }

    public void setOccupancyCount(int value) {
        OccupancyCount = value;
    }

    public int InCount;
    public int getInCount() {
        return InCount;
    }

    public void setInCount(int value) {
        InCount = value;
    }

    public int OutCount;
    public int getOutCount() {
        return OutCount;
    }

    public void setOutCount(int value) {
        OutCount = value;
    }

    public double MinTemp;
    public double getMinTemp() {
        return MinTemp;
    }

    public void setMinTemp(double value) {
        MinTemp = value;
    }

    public double MaxTemp;
    public double getMaxTemp() {
        return MaxTemp;
    }

    public void setMaxTemp(double value) {
        MaxTemp = value;
    }

    public double AvgTemp;
    public double getAvgTemp() {
        return AvgTemp;
    }

    public void setAvgTemp(double value) {
        AvgTemp = value;
    }

    public List<Datum> Data;


    @Override
    public List<Datum> getData()
    {
        // Each call builds a new fixed-size list in this order: occupancy, in, out, min, max, then
        // average.
        List<Datum> lstDatum = Arrays.asList(new Datum("Occupancy Count", OccupancyCount), new Datum("In Count", InCount), new Datum("Out Count", OutCount), new Datum("Min Temp", MinTemp), new Datum("Max Temp", MaxTemp), new Datum("Avg Temp", AvgTemp));
        return lstDatum;
    }


    // Three 32-bit counters followed by one signed byte each for min, max and average temperature
    public static GridEyeBase Create(int state, byte[] rawData) throws Exception
    {
        GridEyeBase app = new GridEyeBase();
        // rawData must hold at least 15 bytes because the last read is at index 14; the three
        // counters sit at offsets 0, 4 and 8, four bytes apart.
        app.OccupancyCount = BitConverter.toInt32(rawData, 0);
        app.InCount = BitConverter.ToUInt32(rawData, 4);
        app.OutCount = BitConverter.ToUInt32(rawData, 8);
        // A Java byte is signed, so each temperature falls between -128 and 127 with no fraction;
        // a byte of 0xE8 becomes -24.0.
        app.MinTemp = rawData[12];
        app.MaxTemp = rawData[13];
        app.AvgTemp = rawData[14];

        return app;
    }

    public static byte[] CalibrateFrame(long sensorID)
    {
        byte[] api = new byte[6];

        // Byte 0 is fixed at 116, bytes 1 to 4 take the first four bytes of
        // BitConverter.getBytes(sensorID), and byte 5 is the operation code 6, with no value after
        // it.
        api[0] = 116;

        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

        api[5] = 6;

        return api;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Adds these keys to the shared defaults, replacing any with the same name, and each value
        // is boxed as a Long.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultHysteresis", 2L);
        dic.put("DefaultMinimumThreshold", 1025L);
        dic.put("DefaultMaximumThreshold", -1L);
        dic.put("DefaultCalibration1", 9896044L);
        dic.put("DefaultCalibration2", 16386L);
        dic.put("DefaultCalibration3", 1000L);
        dic.put("DefaultCalibration4", 4L);

        return dic;
    }

}
