/*
 * Decodes a four-byte gas reading (signed temperature and ppm, both in tenths) for application ID
 * 56, supplies its default settings, and builds command frames for temperature, zero and span
 * calibration. Create and getData work as a pair: Create fills the two fields and getData reports
 * them in that order.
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

public class Gas_H2SBase extends _ApplicationBase {
    
	public final static long BelroniaApplicationID = 56;
	public static eApplicationProfileType ProfileType = com.belronia.mine.BaseApplication.enums.eApplicationProfileType.Interval;
    
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }
    public double getTemp(){return Temp;}
    public void setTemp(double Temp) {this.Temp = Temp;}
    public double Temp;
    
    public double getPPM(){return PPM;}
    public void setPPM(double PPM) {this.PPM = PPM;}
    public double PPM;
    
	@Override
	public List<Datum> getData() {
		return Arrays.asList(
			new Datum("Temperature", Temp),
			new Datum("PPM", PPM)
        );
	}
	public List<Datum> Data;
    
    public static Gas_H2SBase Create(int state, byte[] rawData) throws Exception {
    	Gas_H2SBase obj = new Gas_H2SBase();
    	// Temperature is read as signed 16-bit so it can go below zero, and a raw -55 becomes
    	// -5.5. Ppm is unsigned, so 1234 becomes 123.4.
    	obj.setTemp((BitConverter.toInt16(rawData, 0)) / 10D);
    	obj.setPPM(BitConverter.ToUInt16(rawData, 2) / 10D);
        
        return obj;
    }
    
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String,Object> dic =  _ApplicationBase.GetDefaults(version, platform);
        
        // Overrides the base active state interval and the packed threshold and calibration
        // defaults; every other key comes from the base map.
        dic.put("DefaultActiveStateInterval", 1D);
        
        dic.put("DefaultMinimumThreshold", 65336L);
        dic.put("DefaultMaximumThreshold", 65536500L);
        
        dic.put("DefaultCalibration1", 100000L);
        dic.put("DefaultCalibration2", 0L);
        dic.put("DefaultCalibration3", 16384570L);
        dic.put("DefaultCalibration4", 97756L);
        
        return dic;
    }
	
	 /**
	  * Eight bytes: 0x74, the first four bytes of the encoded sensor ID, 0x03, then the
	  * temperature rounded to tenths in the last two bytes.
	  */
	 public static byte[] CalibrationFrameTemperature(long sensorID, double temp) {
			byte[] api = new byte[8];
			int dataPosition = 0;

			api[dataPosition] = 0x74; // 0
			dataPosition++;

			// Sensor ID
			System.arraycopy(BitConverter.getBytes(sensorID), 0, api,
			dataPosition, 4);
			dataPosition += 4; // 5

			api[dataPosition] = 0x03;
			dataPosition++; // 6

			System.arraycopy(BitConverter.getBytes(Math.round(temp * 10D)), 0, api,
			dataPosition, 2);
			return api;
	 }
	    
	 public static byte[] CalibrationFrameZero(long SensorID) {
			// Only six bytes, because nothing follows the 0x04 at index 5.
			byte[] api = new byte[6];
			int dataPosition = 0;

			api[dataPosition] = 0x74; // 0
			dataPosition++;

			// Sensor ID
			System.arraycopy(BitConverter.getBytes(SensorID), 0, api,
			dataPosition, 4);
			dataPosition += 4; // 5
	
			api[dataPosition] = 0x04;
	
			return api;
	 }
	
     /**
      * Same layout as the temperature frame, but with 0x05 and the span in tenths, so 12.34 is
      * sent as 123.
      */
     public static byte[] CalibrationFrameSpan(long sensorID, double span) {
		byte[] api = new byte[8];
		int dataPosition = 0;
	
		api[dataPosition] = 0x74; // 0
		dataPosition++;

		// Sensor ID
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api,
		dataPosition, 4);
		dataPosition += 4; // 5
	
		api[dataPosition] = 0x05;
		dataPosition++; // 6
	
		System.arraycopy(
		BitConverter.getBytes(Math.round(span * 10D)), 0,
		api, dataPosition, 2);
	
		return api;
    }
	 
}
