/*
 * Decodes one current reading, in tenths, from a sensor's raw report and exposes it as a single
 * labelled Datum. It also supplies the application's default threshold and calibration values on
 * top of the base defaults. CalibrateFrame builds the calibration frame, and Calibration1Value
 * scales amps by the same factor of ten.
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

public class Current_CT1MABase extends _ApplicationBase  {
	public static final long BelroniaApplicationID = 55;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	public Double Current;
    public Double getCurrent(){
       return this.Current;
    }
    public void setCurrent(Double x){
       this.Current = x;
    }
    
    public List<Datum> Data;
  
    @Override
    public List<Datum> getData(){
        // Reads Current at call time, so the Datum holds null if Current was never set.
        List<Datum> data = Arrays.asList(
            new Datum("Current", Current));        
       return data;
    }
    
    public static Current_CT1MABase Create(int state, byte[] rawData) throws Exception {
    	Current_CT1MABase obj = new Current_CT1MABase();

        // The current is read from the start of rawData, so rawData needs at least 2
        // bytes. The value is in tenths, so a raw 125 reads as 12.5.
        obj.Current = (double)(BitConverter.ToUInt16(rawData, 0) / 10.0);

        return obj;
    }
    
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Starts from the base defaults and overrides only the threshold and calibration entries,
        // the same for every platform.
        Map<String, Object> dic =  _ApplicationBase.GetDefaults(version, platform);
        
        dic.put("DefaultMinimumThreshold", 0L);   
    	dic.put("DefaultMaximumThreshold", 65000L);
		dic.put("DefaultCalibration1", 2033L);
		dic.put("DefaultCalibration2", 2000L);
		dic.put("DefaultCalibration3", 200L);
		dic.put("DefaultCalibration4", 5L);

        return dic;
    }
    
    //Calibrate the current reader
    public static byte[] CalibrateFrame(long sensorID, int current)
    {

        // The frame is command byte 0x74, the first four bytes of the sensor ID from
        // BitConverter.getBytes, sub-command 3, and the current as two bytes. The short cast keeps
        // only the low 16 bits of current.
        byte[] api = new byte[8];
        api[0] = 0x74;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 0x03;
        System.arraycopy(BitConverter.getBytes((short)current),0, api, 6, 2);
        return api;
    }

    public static long Calibration1Value(double amps)
    {
    	// Truncates toward zero after scaling by ten, so 12.34 amps gives 123, matching the tenths
    	// used by Create.
    	return (long)(amps*10);
    }

}
