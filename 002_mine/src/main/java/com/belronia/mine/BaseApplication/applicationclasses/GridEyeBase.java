/*
 * Decodes a raw payload of at least 15 bytes into an occupancy count, in and out counts and three
 * temperatures, and returns them as a labelled Datum list. Create fills the fields from fixed byte
 * offsets, and getData reads them back in a fixed order. CalibrateFrame builds a six-byte command
 * for one sensor ID. GetDefaults starts from the inherited defaults map and overrides threshold,
 * hysteresis and calibration entries.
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
    public static final long BelroniaApplicationID = 77;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public int OccupancyCount;
    public int getOccupancyCount()
    {
        return OccupancyCount;
    }

    public void setOccupancyCount(int occupancyCount) {
        OccupancyCount = occupancyCount;
    }

    public long InCount;
    public long getInCount()
    {
        return InCount;
    }

    public void setInCount(long inCount) {
        InCount = inCount;
    }

    public long OutCount;
    public long getOutCount()
    {
        return OutCount;
    }

    public void setOutCount(long outCount) {
        OutCount = outCount;
    }

    public double MinTemp;
    public double getMinTemp()
    {
        return MinTemp;
    }

    public void setMinTemp(double minTemp) {
        MinTemp = minTemp;
    }

    public double MaxTemp;
    public double getMaxTemp()
    {
        return MaxTemp;
    }

    public void setMaxTemp(double maxTemp) {
        MaxTemp = maxTemp;
    }

    public double AvgTemp;
    public double getAvgTemp()
    {
        return AvgTemp;
    }

    public void setAvgTemp(double avgTemp) {
        AvgTemp = avgTemp;
    }

    public List<Datum> Data;
    @Override
    public List<Datum> getData()
    {
        // Builds a new fixed-size list from the current field values on every call, so later
        // setter calls show up in the next call.
        return Arrays.asList(
            new Datum("Occupancy Count", OccupancyCount),
            new Datum("In Count", InCount),
            new Datum("Out Count", OutCount),
            new Datum("Min Temp", MinTemp),
            new Datum("Max Temp", MaxTemp),
            new Datum("Avg Temp", AvgTemp));
    }


    // Default constructor
    public GridEyeBase() {
    }

    public static GridEyeBase Create(int state, byte[] rawData) throws Exception
    {
        GridEyeBase obj = new GridEyeBase();
        // Offsets 0, 4 and 8 each take four bytes; the occupancy count is read signed, while the
        // in and out counts are read unsigned into longs so values above the int range stay
        // positive.
        obj.OccupancyCount = BitConverter.toInt32(rawData, 0);
        obj.InCount = BitConverter.toUInt32(rawData, 4);
        obj.OutCount = BitConverter.toUInt32(rawData, 8);
        // Each temperature is one Java byte, which is signed, so a stored 0xF6 comes out as -10.0
        // and no scaling is applied; a payload shorter than 15 bytes throws here or earlier.
        obj.MinTemp = (double)rawData[12];
        obj.MaxTemp = (double)rawData[13];
        obj.AvgTemp = (double)rawData[14];

        return obj;
    }

    public static byte[] CalibrateFrame(long sensorID)
    {
        byte[] api = new byte[6];
        api[0] = 0x74;
        // Bytes 1 to 4 hold the first four bytes that BitConverter produces for the ID, and the
        // marker bytes sit on either side of them.
        System.arraycopy(BitConverter.getBytes(sensorID),0,api,1,4);
        api[5] = 0x06;
        return api;
    }

    public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        
        // Keys put below replace any entry of the same name from the inherited map and leave all
        // other entries as they are.
        Map<String,Object> dic = _ApplicationBase.GetDefaults(version, platform);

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
