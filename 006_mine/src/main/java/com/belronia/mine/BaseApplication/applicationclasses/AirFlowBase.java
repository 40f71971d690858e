/*
 * Decodes an air-flow payload into a flowing flag and a resistance value, and supplies this
 * application's threshold and calibration defaults on top of the shared ones. Create uses the
 * setters to fill the two fields that getData reports as named data.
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

public class AirFlowBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 52;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public List<Datum> getData() { return Arrays.asList(new Datum("KOhms", KOhms), new Datum("Flowing", Flowing)); } public List<Datum> Data;

    public AirFlowBase() { }

    public double getKOhms() { return KOhms; }
    public void setKOhms(double KOhms) { this.KOhms = KOhms; }
	public double KOhms;

    public boolean isFlowing() { return Flowing; }
    public void setFlowing(boolean Flowing) { this.Flowing = Flowing; }
	public boolean Flowing;

    /**
     * Byte 0 gives Flowing, and the unsigned 32-bit value starting at index 1 is divided by 1000
     * for KOhms, so a raw 12345 gives 12.345. The payload must extend past index 1 for the second
     * read.
     */
    public static AirFlowBase Create(int MessageType, byte[] RawData) throws Exception {
        AirFlowBase obj = new AirFlowBase();
		obj.setFlowing((boolean)BitConverter.ToBoolean(RawData[0]));
		obj.setKOhms((double)(((double)BitConverter.ToUInt32(RawData, 1)) / 1000.0));
        return obj;
    }

    public static Map<String, Object> GetDefaults(Version v, eFirmwareGeneration hardwareVersion)
    {
        // Entries put here replace any same-named entries from the base map, and the L suffix
        // stores each one as a Long.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(v, hardwareVersion);
        dic.put("DefaultMinimumThreshold", 1000L);
        dic.put("DefaultMaximumThreshold", 9000L);
        dic.put("DefaultCalibration1", 1000L);
        dic.put("DefaultCalibration2", 2L);
        dic.put("DefaultCalibration3", 1L);
        dic.put("DefaultCalibration4", 1000L);
        return dic;
    }
}
