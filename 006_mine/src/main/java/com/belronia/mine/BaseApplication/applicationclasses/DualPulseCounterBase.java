/*
 * Decodes a two-channel pulse-count payload and supplies this application's defaults and
 * calibration frame. Create reads three 16-bit fields into Count1, Count2 and ActivityTimer, and
 * getData reports them as three named Datum entries. CalibrateFrame builds a fixed 6-byte frame
 * for a sensor ID, and GetDefaults overrides entries of the shared base defaults.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.List;
import java.util.Map;

public class DualPulseCounterBase extends _ApplicationBase
{

    public static final long BelroniaApplicationID = 69L;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    public DualPulseCounterBase()
    {
    }
    public int Count1;

    public int getCount1()
    {
        return Count1;
    }

    public void setCount1(int Count1)
    {
        this.Count1 = Count1;
    }
    public int Count2;

    public int getCount2()
    {
        return Count2;
    }

    public void setCount2(int Count2)
    {
        this.Count2 = Count2;
    }
    public int ActivityTimer;

    public int getActivityTimer()
    {
        return ActivityTimer;
    }

    public void setActivityTimer(int ActivityTimer)
    {
        this.ActivityTimer = ActivityTimer;
    }
    public List<Datum> Data;

    @Override
    public List<Datum> getData()
    {
        // Builds a new fixed-size list on each call from the current field values, in the order
        // Count1, Count2, ActivityTimer.
        return java.util.Arrays.asList(new Datum[]
                {
                    new Datum("Count1", Count1),
                    new Datum("Count2", Count2),
                    new Datum("ActivityTimer", ActivityTimer),
                });
    }

    /**
     * Byte 0 is 116 and bytes 1 to 4 are the first four bytes BitConverter produces for sensorID,
     * the same header as DifferentialPressureBase.getCalibrationValue. Byte 5 is always 3 and no
     * value bytes follow.
     */
    public static byte[] CalibrateFrame(long sensorID)
    {
        byte[] api = new byte[6];
        api[0] = 116;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

        api[5] = 3;
        return api;
    }

    public static DualPulseCounterBase Create(int state, byte[] rawData) throws Exception
    {

        DualPulseCounterBase obj = new DualPulseCounterBase();

        // Offsets 0, 2 and 4 are each read with ToUInt16, so rawData needs at least 6 bytes.
        obj.Count1 = (int) (BitConverter.ToUInt16(rawData,0));
        obj.Count2 = (int) (BitConverter.ToUInt16(rawData,2));
        obj.ActivityTimer = (int) (BitConverter.ToUInt16(rawData,4));

        return obj;

    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Each put below replaces the same-named base entry, because Map.put overwrites an
        // existing key.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultMeasurementsPerTransmission", 1);

        dic.put("DefaultTransmitOffset", 0);

        dic.put("DefaultHysteresis", 0L);

        dic.put("DefaultMinimumThreshold", 0L);

        dic.put("DefaultMaximumThreshold", -1L);

        dic.put("DefaultCalibration1", 1L);

        dic.put("DefaultCalibration2", 5L);

        dic.put("DefaultCalibration3", 1L);

        dic.put("DefaultCalibration4", 1L);

        return dic;
    }

}
