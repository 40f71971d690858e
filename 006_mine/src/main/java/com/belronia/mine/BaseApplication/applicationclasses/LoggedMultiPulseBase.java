/*
 * Decodes a payload carrying four pulse counters and supplies this sensor type's defaults and
 * calibration command. Create reads the counters, getData returns them as Datum entries,
 * getCalibrationValue builds an 8-byte command from a sensor ID, and GetDefaults overrides
 * recovery, hysteresis, thresholds and calibrations on the base map.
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

public class LoggedMultiPulseBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 80;
	
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}
	
	public int Count1;
	public int getCount1() { return this.Count1; }
    public void setCount1(int Count1) { this.Count1 = Count1; }
    public int Count2;
    public int getCount2() { return this.Count2; }
    public void setCount2(int Count2) { this.Count2 = Count2; }
    public int Count3;
    public int getCount3() { return this.Count3; }
    public void setCount3(int Count3) { this.Count3 = Count3; }
    public int Count4;
    public int getCount4() { return this.Count4; }
    public void setCount4(int Count4) { this.Count4 = Count4; }
    public List<Datum> Data;
    
    @Override
    public List<Datum> getData()
    {
        return Arrays.asList(new Datum("Count1", this.Count1), new Datum("Count2", this.Count2), new Datum("Count3", this.Count3), new Datum("Count4", this.Count4));
    }
	
	public static LoggedMultiPulseBase Create(int nodeID, byte[] rawData) throws Exception
    {
        LoggedMultiPulseBase obj = new LoggedMultiPulseBase();
        // Four unsigned 16-bit counters are read from consecutive byte pairs 0-1, 2-3, 4-5 and
        // 6-7, so rawData must hold at least eight bytes.
        obj.Count1 = BitConverter.ToUInt16(rawData, 0);
        obj.Count2 = BitConverter.ToUInt16(rawData, 2);
        obj.Count3 = BitConverter.ToUInt16(rawData, 4);
        obj.Count4 = BitConverter.ToUInt16(rawData, 6);
        return obj;
    }
	
	/**
	 * Byte 0 is 0x74, the same value 116 that LiquidLevelBase writes. Bytes 1-4 are the first four
	 * bytes BitConverter.getBytes returns for the ID, and byte 5 is 3. Bytes 6 and 7 stay 0 from
	 * array initialization.
	 */
	public static byte[] getCalibrationValue(long sensorID)
	{
		byte[] api = new byte[8];
		api[0] =  (byte) 0x74;
		byte[] barr = BitConverter.getBytes(sensorID);
		System.arraycopy(barr, 0, api, 1, 4);
		api[5] = 0x03;
		return api;
	}
	
	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generationType)
	{
		// Unlike the other classes, this one also overrides DefaultRecovery and DefaultHysteresis,
		// both set to 0, and it sets both thresholds and Calibration2 to -1.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generationType);
		dic.put("DefaultRecovery", 0L);
		dic.put("DefaultHysteresis", 0L); //no hysteresis
		dic.put("DefaultMinimumThreshold", -1L);
		dic.put("DefaultMaximumThreshold", -1L);
		dic.put("DefaultCalibration1", 1L);
		dic.put("DefaultCalibration2", -1L);
		dic.put("DefaultCalibration3", 0L);
		dic.put("DefaultCalibration4", 5000L);
		
		return dic;
	}
	
}
