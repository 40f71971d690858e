/*
 * Turns a payload of four counters into a typed reading and supplies the default settings for this
 * application type. Create reads the counts, and getData wraps the current counts in a new list of
 * labelled Datum entries on each call. GetDefaults starts from the base class map and then
 * overrides threshold and calibration entries.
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

public class MultiPulseCounterBase extends _ApplicationBase {
	public static final long BelroniaApplicationID = 47;
	public static  eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType(){ return ProfileType; }
	public int Count1;
	public int getCount1() {
		return Count1;
	}
	public void setCount1(int Count1) {
		this.Count1 = Count1;
	}
	public int Count2;
	public int getCount2() {
		return Count2;
	}
	public void setCount2(int Count2) {
		this.Count2 = Count2;
	}
	public int Count3;
	public int getCount3() {
		return Count3;
	}
	public void setCount3(int Count3) {
		this.Count3 = Count3;
	}
	public int Count4;
	public int getCount4() {
		return Count4;
	}
	public void setCount4(int Count4) {
		this.Count4 = Count4;
	}
	public List<Datum> Data;
	public List<Datum> getData(){
		return  Arrays.asList(new Datum("Count1",Count1),new Datum("Count2",Count2),new Datum("Count3",Count3),new Datum("Count4",Count4));}
	/**
	 * Each count is a 16-bit value read with BitConverter.ToUInt16 at offsets 0, 2, 4 and 6, so
	 * rawData must hold at least eight bytes. The state argument is not used here.
	 */
	public static MultiPulseCounterBase Create(int state, byte[] rawData) throws Exception {
		MultiPulseCounterBase obj = new MultiPulseCounterBase();
		obj.Count1 = BitConverter.ToUInt16(rawData, 0);
		obj.Count2 = BitConverter.ToUInt16(rawData, 2);
		obj.Count3 = BitConverter.ToUInt16(rawData, 4);
		obj.Count4 = BitConverter.ToUInt16(rawData, 6);
		return obj;
	}
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		// Both thresholds default to 65535, and every value is boxed as a long, so callers that
		// read this map parse the value as a number from its string form.
		dic.put("DefaultMinimumThreshold", (long)65535);
		dic.put("DefaultMaximumThreshold", (long)65535);
		dic.put("DefaultCalibration1", (long)0);
		dic.put("DefaultCalibration2", (long)50);
		dic.put("DefaultCalibration3", (long)0);
		dic.put("DefaultCalibration4", (long)(-1));
		return dic;
	}
	
}
