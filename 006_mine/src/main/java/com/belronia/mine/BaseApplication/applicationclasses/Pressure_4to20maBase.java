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

public class Pressure_4to20maBase extends _ApplicationBase {
	public static final long BelroniaApplicationID = 41;
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}
	
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	/**
	 * Null until Create or setPressure assigns it.
	 */
	public Double Pressure;
	// <summary>
	// Gets the value recorded by the sensor.
	// </summary>
	public Double getPressure(){ return Pressure; }
	// <summary>
	// Sets the value recorded by the sensor.
	// </summary>
	public void setPressure(Double Pressure){ this.Pressure = Pressure; }
	
	public List<Datum> Data = null;
	// <summary>
	// Gets the list of data points recorded by the sensor.
	// </summary>
	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum("Pressure", Pressure));
	}
	
	// <summary>
	// Returns an instance of Pressure_4to20maBase object parsed from the raw data.
	// </summary>
	// <param name="state">State reported by the sensor.</param>
	// <param name="rawData">Raw data from sensor.</param>
	public static Pressure_4to20maBase Create(int state, byte[] rawData) throws Exception{

		Pressure_4to20maBase obj = new Pressure_4to20maBase();
		// Read as an unsigned count of tenths, so a raw 1234 gives 123.4.
		obj.Pressure = BitConverter.ToUInt16(rawData, 0) / 10.0;

		return obj;

	}
	
	// <summary>
	// Returns a dictionary with application specific default values for the sensor.
	// </summary>
	// <param name="version">Current version reported by sensor or saved by customer.</param>
	// <param name="platform">The generation of the sensor.</param>
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform){
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		dic.put("DefaultMinimumThreshold", 0L);
		dic.put("DefaultMaximumThreshold", 10000L);
		dic.put("DefaultCalibration1", 4000L);
		dic.put("DefaultCalibration2", 20000L);
		dic.put("DefaultCalibration3", 0L);
		dic.put("DefaultCalibration4", 1600L);

		return dic;
	}
	
	/**
	 * Pressure is clamped to 0-5000 before it is narrowed to a short, whose first two bytes fill
	 * bytes 6-7. Byte 0 is 116, bytes 1-4 take the sensor ID, and byte 5 is the low (3) or high
	 * (4) command.
	 */
	public static byte[] getCalibrationValue(long sensorID, HighLowCalibration calibrationType, int pressure) {

		if (pressure < 0) {
			pressure = 0;
		} else if(pressure > 5000) {
			pressure = 5000;
		}

		int length = 8;
		byte[] api = new byte[length];
		api[0] = 116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

		api[5] = (byte)calibrationType.Value();
		System.arraycopy(BitConverter.getBytes( (short)pressure ), 0, api, 6, 2);

		return api;
	}
	
	public enum HighLowCalibration
	{
	    low(3),
	    high(4);
	    
	    private final int _value;
	    
	    HighLowCalibration(int value)
	    {
	    	_value = value;
	    }

	    public int Value()
	    {
	    	return _value;
	    }
	    
	    /**
	     * Returns null for any code other than 3 or 4. It is an instance method, so it must be
	     * called on an existing constant.
	     */
	    public HighLowCalibration toValue(int v)
	    {
	    	for (HighLowCalibration entry : HighLowCalibration.values()) {
	    		if (entry.Value() == v) {
					return entry;
	    		}
	    	}
	    	return null;
	    }
	}
	
	public Pressure_4to20maBase() {}

}
