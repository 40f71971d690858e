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

/**
 * Application combining a motion flag with a temperature kept in tenths of a degree.
 */
public class MotionTempBase extends _ApplicationBase{
	public static final long BelroniaApplicationID = 91;
	public static  eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType(){ return ProfileType; }
	public Double Temp;
	public Double getTemp() {
		return Temp;
	}
	public void setTemp(Double Temp) {
		this.Temp = Temp;
	}
	public boolean Motion;
	public boolean isMotion() {
		return Motion;
	}
	public void setMotion(boolean Motion) {
		this.Motion = Motion;
	}
	public int State;
	public int getState() {
		return State;
	}
	public void setState(int State) {
		this.State = State;
	}
	public List<Datum> Data;
	public List<Datum> getData(){
		return  Arrays.asList(new Datum("Temperature",Temp),new Datum("Motion",Motion),new Datum("State",State));}
	public static MotionTempBase Create(int state, byte[] rawData) throws Exception {
		MotionTempBase obj = new MotionTempBase();
		obj.State = state;
		// Motion comes from the byte at offset 0, and temperature from the 16-bit value at offset
		// 1 divided by 10; a raw 235 gives 23.5.
		obj.Motion = BitConverter.ToBoolean((int) rawData[0]);
		obj.Temp = (double) (BitConverter.toInt16(rawData,1)/10.0);
		return obj;
	}
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultHysteresis", (long)1966080);
		dic.put("DefaultMinimumThreshold", (long)(-400));
		dic.put("DefaultMaximumThreshold", (long)1250);
		dic.put("DefaultCalibration1", (long)2329);
		dic.put("DefaultCalibration2", (long)100000);
		dic.put("DefaultCalibration3", (long)560000);
		dic.put("DefaultCalibration4", (long)10000);
		return dic;
	}
	/**
	 * 
	 * @param sensorID					 You can find the SensorID on the sensor label.
	 * @param Temp						This is the [Temp] value you are presently reading.
	 * @return
	 */
	public static byte[] CalibrateFrame(long sensorID, double Temp) {
		// Frame layout: byte 0 't', bytes 1-4 four bytes of the sensor ID, byte 5 command, bytes
		// 6-7 temperature.
		int length = 8;
		byte[] api = new byte[length];
		api[0] = (byte) 't';
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = 3; //this is the command slot in the array
		// Temperature is sent in tenths, so 21.57 becomes 215. The short cast wraps values outside
		// about ±3276.7.
		System.arraycopy(BitConverter.getBytes((short)(Temp*10)), 0, api, 6,  2);
		return api;
	}
}
