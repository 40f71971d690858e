/*
 * Decodes readings from a digital temperature application and builds its configuration. Create
 * turns a raw payload into a temperature and a mode string. GetDefaults supplies threshold and
 * calibration defaults, and CalibrateFrame builds a calibration message. SensorEdit clamps each
 * supplied setting into range, writes it onto the Sensor and records which config groups changed.
 * Several settings share one number on the Sensor: Hysteresis holds hysteresis and delta threshold
 * as 16-bit halves, and Calibration3 holds display timeout, rearm time and a scale byte, each
 * reached through the paired get and set helpers.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
* Wireless Digital Temperature
*/
@SuppressWarnings({ "unused" })
public class DigitalTemperatureBase extends _ApplicationBase {
	public static final long BelroniaApplicationID  = 136L;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	private Double Temp;
	public Double getTemp() { return this.Temp; }
	public void setTemp(Double val) { this.Temp = val; }
	
	private String Mode;
	public String getMode() { return this.Mode; }
	// Stores the text for a numeric mode code through ModeStringValue, so getMode returns a string
	// rather than the code.
	public void setMode(int mode) { this.Mode = ModeStringValue(mode); }
	
	public static eApplicationProfileType getProfileType() { return ProfileType; }
	
	public List<Datum> Data;
	// Builds a new one-entry list from Temp on each call; the public Data field is neither read
	// nor filled here.
	public List<Datum> getData() {
		List<Datum>data = Arrays.asList(new Datum("Temperature", this.Temp) );
		return data;
	}
	
	// Needs at least three bytes. Bytes 0-1 are a signed 16-bit reading in tenths and byte 2 is
	// the mode code; state is not used. For example, a reading of 235 gives Temp 23.5, and -50
	// gives -5.0.
	public static DigitalTemperatureBase Create(int state, byte[] rawData) throws Exception {
		DigitalTemperatureBase obj = new DigitalTemperatureBase();
		obj.Temp = BitConverter.toInt16(rawData, 0) / 10.0;
		obj.Mode = ModeStringValue(rawData[2]);
		return obj;
	}

	// Only code 1 has text; any other code, including 0, yields an empty string.
	public static String ModeStringValue(int mode){
		String statusString = "";
		switch (mode) {
		case 1:
			statusString = "Pressed";
			break;
		default:
			statusString = "";
			break;
			
		}
		return statusString;
	};
	
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform){
	    Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		
		dic.put("DefaultHysteresis", (long)0);
		// Thresholds are in tenths, matching the scaling in Create, so -400 and 1250 bound
		// settings to -40.0 through 125.0. SensorEdit clamps against these two values.
		dic.put("DefaultMinimumThreshold", (long)-400);
		dic.put("DefaultMaximumThreshold", (long)1250);
		dic.put("DefaultCalibration1", (long)0);
		dic.put("DefaultCalibration2", (long)100000);
		dic.put("DefaultCalibration3", (long)65541); // Display timeout is 5, rearm time is 1
		dic.put("DefaultCalibration4", (long)65537);
		
		return dic;
	}

	// Lays out a ten-byte message: a fixed leading byte, then the first four bytes of the sensor
	// ID at 1-4 and the order code at 5. The first two bytes of the measured and actual values
	// follow at 6-7 and 8-9, in whatever byte order BitConverter.getBytes gives.
	public static byte[] CalibrateFrame(long sensorID, int actualValue, int measuredValue){
		int length = 10;	
		 byte[] api = new byte[length];
		 api[0] = 0x74;
	                 
		 System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		 
		 api[5] = 0x03;  //Calibration Order
		 System.arraycopy( BitConverter.getBytes(measuredValue), 0, api, 6, 2);
		 System.arraycopy( BitConverter.getBytes(actualValue), 0, api, 8, 2);
		 return api;
	}
	
	// Any argument may be null, meaning that setting is left as it is; each given value is clamped
	// into its range before it is written to sens. The four dirty flags are assigned outright at
	// the end, so a group not touched in this call is marked clean even if it was dirty before.
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Double DeltaThreshold, Integer displayTimeOut, Integer RearmTime, Integer failedTransmissionsBeforeLinkMode) {
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		if (heartBeat != null) {
			// Both intervals are clamped to 0.017 through 720.0.
			if (heartBeat < 0.017) {
				heartBeat = 0.017;
			}
			if (heartBeat > 720.0) {
				heartBeat = 720.0;
			}

			if (heartBeat < sens.ActiveStateInterval) {
				sens.ActiveStateInterval = heartBeat;
			}

			sens.ReportInterval = heartBeat;
			// The aware interval is kept at or below the new heartbeat, and the aware block below
			// may then set it. That is why heartbeat is handled first.
			sens.ActiveStateInterval = Math.min(sens.ActiveStateInterval, sens.ReportInterval);
			generalConfig1 = true;
		}

		if (awareStateHeartBeat != null) {
			if (awareStateHeartBeat < 0.017) { 
				awareStateHeartBeat = 0.017; 
			}
			if (awareStateHeartBeat > 720.0) { 
				awareStateHeartBeat = 720.0; 
			}

			// The aware interval may not exceed the heartbeat, which is the new one if given and
			// otherwise the current ReportInterval. For example, heartbeat 10 with aware 15 stores
			// 10.
			if (heartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				if (sens.ReportInterval < awareStateHeartBeat) {
					awareStateHeartBeat = sens.ReportInterval;
				}
			}

			sens.ActiveStateInterval = awareStateHeartBeat;
			generalConfig1 = true;
		}
		
		if (assessmentsPerHeartBeat != null) {
			if (assessmentsPerHeartBeat < 1) {
				assessmentsPerHeartBeat = 1;
			}
			if (assessmentsPerHeartBeat > 250) {
				assessmentsPerHeartBeat = 250;
			}
			
			sens.MeasurementsPerTransmission = assessmentsPerHeartBeat;
			profileConfig1 = true;
		}
		
		if (minimumThreshold != null){
			// Scaled to tenths and truncated toward zero, so 30.27 becomes 302, then clamped to
			// the default bounds.
			long min = (long)(minimumThreshold * 10);

			if (min < (long)dic.get("DefaultMinimumThreshold")) {
				min = (long)dic.get("DefaultMinimumThreshold");
			}

			if (min > (long)dic.get("DefaultMaximumThreshold")) {
				min = (long)dic.get("DefaultMaximumThreshold");
			}

			sens.MinimumThreshold = min;
			profileConfig1 = true;
		}
		
		if (maximumThreshold != null){
			 long max = (long)(maximumThreshold * 10);

			 if (max < (long)dic.get("DefaultMinimumThreshold")) {
				max = (long) dic.get("DefaultMinimumThreshold");
			 }
			 if (max > (long) dic.get("DefaultMaximumThreshold")) {
				max = (long)dic.get("DefaultMaximumThreshold");
			 }

			 sens.MaximumThreshold = max;

			 // Compares against the sensor's MinimumThreshold, which may have just been set above
			 // or may be the earlier value; the maximum is raised to it if lower.
			 if (sens.MaximumThreshold < sens.MinimumThreshold) {
				 sens.MaximumThreshold = sens.MinimumThreshold;
			 }

			profileConfig1 = true;
		}

		
		if (Hysteresis != null) {
			// Clamped to 0 through 5, which SetHysteresis stores as 0 to 50 tenths in the low 16
			// bits.
			double hysts = (double)Hysteresis;

			if (hysts < 0) {
				hysts = 0;
			}

			if (hysts > 5) {
				hysts = 5;
			}

			SetHysteresis(sens, hysts);
			profileConfig1 = true;
		}
		
		if (DeltaThreshold != null)
		{
			if (DeltaThreshold < 0) {
				DeltaThreshold = (double)0;
			}

			if (DeltaThreshold > 50) {
				DeltaThreshold = (double)50;
			}

			// Clamped to 0 through 50, which SetDeltaThresh stores as 0 to 500 tenths in the high
			// 16 bits.
			SetDeltaThresh(sens, DeltaThreshold);
			profileConfig1 = true;
		}

		if (displayTimeOut != null) {
			if (displayTimeOut < 5) {
				displayTimeOut = 5;
			}
			// The value 65535 passes through unchanged; every other value is held to 5 through 30.
			if (displayTimeOut > 30 && displayTimeOut != 65535) {
				displayTimeOut = 30;
			}
			SetDisplayTimeout(sens, displayTimeOut);
			profileConfig2 = true;
		}

		if (RearmTime != null) {
			if (RearmTime < 5) {
				RearmTime = 5;
			}
			if (RearmTime > 30) {
				RearmTime = 30;
			}
			SetRearm(sens, RearmTime);
			profileConfig2 = true;
		}

		if (failedTransmissionsBeforeLinkMode != null) {
			if (failedTransmissionsBeforeLinkMode < 0) {
				failedTransmissionsBeforeLinkMode = 0;
			}
			if (failedTransmissionsBeforeLinkMode > 10) {
				failedTransmissionsBeforeLinkMode = 10;
			}
			sens.Recovery = failedTransmissionsBeforeLinkMode;
			generalConfig2 = true;
		}
		
		sens.GeneralConfig1Dirty = generalConfig1;
		sens.GeneralConfig2Dirty = generalConfig2;
		sens.ProfileConfig1Dirty = profileConfig1;
		sens.ProfileConfig2Dirty = profileConfig2;
		return;
	}

	public static double GetHysteresis(Sensor sens)
	{
		// Reads the low 16 bits as tenths and rounds to two decimals; a stored 25 returns 2.5.
		double val = (int) (sens.Hysteresis & 0x0000FFFF);
		double t = (double) val / (double) 10;
		val = Math.round(t * 100.0) / 100.0;
		return val;
	}
	public static void SetHysteresis(Sensor sens, double value)
	{
		// Scaled and truncated to an int, then ORed over the kept high half, so it must fit in 16
		// bits, as the clamp in SensorEdit ensures.
		value *= 10;
		int byteholder = (int) (sens.Hysteresis & 0xFFFF0000);
		sens.Hysteresis = byteholder | (int) value;
	}
	public static double GetDeltaThresh(Sensor sens)
	{
		// Shifts the high 16 bits down, so a stored 500 reads back as 50.0.
		int val = (int) ((sens.Hysteresis & 0xFFFF0000) >> 16);

		double t = (double) val / (double) 10;
		return t;
	}
	public static void SetDeltaThresh(Sensor sens, double value)
	{
		value *= 10;
		// Keeps the hysteresis half and puts the scaled delta in the high half; 12.5 becomes 125
		// shifted left by 16.
		int byteholder = (int) (sens.Hysteresis & 0x0000FFFF);
		sens.Hysteresis = byteholder | (int) value << 16;
	}

	public static int GetDisplayTimeout(Sensor sens)
	{
		// Calibration3 packs display timeout in bits 0-15, rearm time in bits 16-23 and a scale
		// byte in bits 24-31. The default 65541 reads back as timeout 5.
		return (int)(sens.Calibration3 & 0x0000FFFF);
	}
	public static void SetDisplayTimeout(Sensor sens, int value)
	{
		// Keeps the upper 16 bits so rearm and scale survive; the value is ORed in, so it must fit
		// in 16 bits, which 65535 fills exactly.
		int byteholder = (int)(sens.Calibration3 & 0xFFFF0000);
		
		sens.Calibration3 = byteholder | value;
	}
	
	public static void SetScaleCalval3(Sensor sensor, int value)
	{
	      // Keeps the low 24 bits and puts the low byte of value into bits 24-31.
	      int holder = (int)(sensor.Calibration3) & 0x00FFFFFF;
	      sensor.Calibration3 = (long) (holder | ((value & 0x000000FF) << 24));
	}
	      
	public static int GetScaleCalval3(Sensor sensor)
	{
      // The shift is done on an int and is arithmetic, so a stored byte of 128 or more reads back
      // negative.
      short temp = (short) (((int) sensor.Calibration3 & 0xFF000000) >> 24);
      return temp;
	}

	public static void SetRearm(Sensor sensor, int value)
	{
	      // Clears only bits 16-23 and writes the low byte of value there.
	      int Period = (int)(sensor.Calibration3 & 0xFF00FFFF);
	      sensor.Calibration3 = (long) (Period | ((value & 0x000000FF) << 16));
	}

	public static int GetRearm(Sensor sensor)
	{
	      // For the default 65541 this yields 1.
	      return (int)(sensor.Calibration3 & 0x00FF0000) >> 16;
	}
	
}
