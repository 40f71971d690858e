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
 * Interval-profile application whose reading is an unsigned 16-bit value in tenths of a volt.
 */
public class VoltageMeter500VACBase extends _ApplicationBase 
{
	public static final long BelroniaApplicationID = 122;
	
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;	
	
	public static eApplicationProfileType getProfileType () { return ProfileType; }
	

	public double Voltage;
	public List<Datum> Data;
	
	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum("Voltage", Voltage));
	}
	
	public static VoltageMeter500VACBase Create(int dataMessageIndex,byte[] data) throws Exception
	{
		VoltageMeter500VACBase obj = new VoltageMeter500VACBase();
		// The raw value is in tenths, so 1234 becomes 123.4.
		obj.Voltage =((double) BitConverter.ToUInt16(data, 0)) / 10;
		
		return obj;
	}
	
	public static Map<String, Object> GetDefaults(Version version,eFirmwareGeneration platform)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		// Thresholds use the same tenths scale as the raw reading, so 5000 corresponds to 500.0.
		dic.put("DefaultMinimumThreshold", 0L); 
		dic.put("DefaultMaximumThreshold", 5000L);
		dic.put("DefaultCalibration3", 0L);
		dic.put("DefaultCalibration4", 0L);
		// 131072 is 2 << 16, which Calibration2Value reads as oversampling 2 in the high bits and
		// mode 0 in the low 16 bits.
		if (platform == eFirmwareGeneration.Alta)
		{
			dic.put("DefaultCalibration1", 10692L);
			dic.put("DefaultCalibration2", 131072L);
		}//End If
		else
		{
			dic.put("DefaultCalibration1", 40529L);
			dic.put("DefaultCalibration2", 0L);
		}//End Else

		return dic;
	}
	
	/**
	 * A null argument leaves that setting unchanged. profileConfig2 covers Calibration3 (power
	 * options) and Calibration4 (delay).
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double hysteresis, Integer failedTransmissionsBeforeLinkMode, Integer powerOptions, Integer delayInMilliseconds)
	{
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		
		Boolean generalConfig1 = false; //Heart Beat, Aware State Heart Beat
		Boolean generalConfig2 = false; //Failed Flakes before switching to link mode
		Boolean profileConfig1 = false; //Measurements per transmission, Threshold Low, Threshold High, Hysteresis
		Boolean profileConfig2 = false; //Calibration 3, Calibration 4

		if (heartBeat != null)
		{
			heartBeat = heartBeat < 0.017 ? 0.017 : heartBeat; //Clip to 1 minute
			heartBeat = heartBeat > 12 * 60 ? 12 * 60 : heartBeat; //Clip to 12 hours
	
			if (awareStateHeartBeat != null)
			{
				//If both values are being set compare both
				awareStateHeartBeat = heartBeat < awareStateHeartBeat ? heartBeat : awareStateHeartBeat;
			}//End If
			else if (heartBeat < sens.ActiveStateInterval)
			{
				//Aware state heartbeat is not getting set, check against existing value
				sens.ActiveStateInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
			}//End If
	
			sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval; //if no beat is set, use default
			generalConfig1 = true;
		}
		
		if (awareStateHeartBeat != null)
		{
			awareStateHeartBeat = awareStateHeartBeat < 0.017 ? 0.017 : awareStateHeartBeat; //Clip to 1 minute
			awareStateHeartBeat = awareStateHeartBeat > 12 * 60 ? 12 * 60 : awareStateHeartBeat; //Clip to 12 hours
	
			if (heartBeat != null)
			{
				//If both values are being set compare both
				awareStateHeartBeat = heartBeat < awareStateHeartBeat ? heartBeat : awareStateHeartBeat;
			}//End If
			else if (sens.ReportInterval < awareStateHeartBeat)
			{
				//Heartbeat is not getting set, check against existing value
				awareStateHeartBeat = sens.ReportInterval;
			}//End If
	
			sens.ActiveStateInterval = awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval; //if no beat is set, use default
			generalConfig1 = true;
		}
		
		if(assessmentsPerHeartBeat != null)
		{
			// Clamped to 1..250.
			assessmentsPerHeartBeat = assessmentsPerHeartBeat < 1 ? 1 : assessmentsPerHeartBeat;
			assessmentsPerHeartBeat = assessmentsPerHeartBeat > 250 ? 250 : assessmentsPerHeartBeat;
			
			sens.MeasurementsPerTransmission = assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat.intValue() : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString());
			profileConfig1 = true;
		}
		
		if(minimumThreshold != null)
		{
			// The input is scaled to tenths and truncated by the cast, e.g. 12.34 gives 123. It is
			// then clamped to the default threshold range.
			long min = (long)(10.0 * minimumThreshold);
			
			long minThresh = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			long maxThresh = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			
			min = min < minThresh ? minThresh : min;
			min = min > maxThresh ? maxThresh : min;
			
			sens.MinimumThreshold = min;
			profileConfig1 = true;
		}
		
		// The maximum is handled after the minimum, so the check below compares against the
		// minimum this call may have just set.
		if(maximumThreshold != null)
		{
			long max = (long) (10.0 * maximumThreshold);
			
			long minThresh = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			long maxThresh = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			
			max = max < minThresh ? minThresh : max;
			max = max > maxThresh ? maxThresh : max;
			
			sens.MaximumThreshold = max;
			// Raising the maximum to the minimum keeps MaximumThreshold >= MinimumThreshold
			// whenever a maximum is supplied.
			if (sens.MaximumThreshold < sens.MinimumThreshold) { sens.MaximumThreshold = sens.MinimumThreshold; }
			profileConfig1 = true;
		}
		
		if(hysteresis != null)
		{
			// Clipping happens before scaling, so the stored value lies in 0..25, e.g. 1.27 gives
			// 12.
			hysteresis = hysteresis < 0.0 ? 0.0 : hysteresis;  //Clip to 0 the lower bound
			hysteresis = hysteresis > 2.5 ? 2.5 : hysteresis;  //Clip to 2.5 the upper bound
			long hyst = (long) (10.0 * hysteresis);
			
			sens.Hysteresis = hyst;
			profileConfig1 = true;
		}
		
		
		if (failedTransmissionsBeforeLinkMode != null) 
		{
			failedTransmissionsBeforeLinkMode = failedTransmissionsBeforeLinkMode < 0 ? 0 : failedTransmissionsBeforeLinkMode;
			failedTransmissionsBeforeLinkMode = failedTransmissionsBeforeLinkMode > 10 ? 10 : failedTransmissionsBeforeLinkMode;

			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : DefaultRecovery; //if no Mode is set, use default
			generalConfig2 = true;
		}
		
		if (powerOptions != null)
		{
			// After clamping to 0..3, the value is written as-is to Calibration3, matching the
			// Power enum values.
			powerOptions = powerOptions < 0 ? 0 : powerOptions;
			powerOptions = powerOptions > 3 ? 3 : powerOptions;

			if (powerOptions == 0)
			{
				sens.Calibration3 = 0L;
				profileConfig2 = true;
			}//End If
			else if (powerOptions == 1)
			{
				sens.Calibration3 = 1L;
				profileConfig2 = true;
			}//End If
			else if (powerOptions == 2)
			{
				sens.Calibration3 = 2L;
				profileConfig2 = true;
			}//End If
			else if (powerOptions == 3)
			{
				sens.Calibration3 = 3L;
				profileConfig2 = true;
			}//End If
		}
		
		// Clamped to 0..30000 ms, the same range Calibration4Value applies.
		if (delayInMilliseconds != null)
		{
			if (delayInMilliseconds < 0)
			{
				sens.Calibration4 = 0L;
			}//End If
			else if (delayInMilliseconds > 30000)
			{
				sens.Calibration4 = 30000L;
			}//End ElseIf
			else
			{
				sens.Calibration4 = delayInMilliseconds != null ? delayInMilliseconds.intValue() : Long.parseLong(dic.get("DefaultCalibration4").toString());
			}//End Else

			profileConfig2 = true;
		}

		sens.GeneralConfig1Dirty = generalConfig1;
		sens.GeneralConfig2Dirty = generalConfig2;
		sens.ProfileConfig1Dirty = profileConfig1;
		sens.ProfileConfig2Dirty = profileConfig2;
	}
	
	//rescales calibration1 by the ratio of the new reading to the reading taken with it
	public static long Calibration1Value(Mode mode, double newValue, double oldValue, long calibration1)
	{
		// Both readings get the same factor, so the ratio is unchanged except through the int
		// truncation of adcCode. DC modes are not scaled.
		if (mode.Value() == Mode.Volt_AC_RMS.Value())
		{
			newValue = newValue * Math.sqrt(2.0);
			oldValue = oldValue * Math.sqrt(2.0);
		}
		else if (mode.Value() == Mode.Volt_AC_Peak_to_Peak.Value())
		{
			newValue = newValue / 2.0;
			oldValue = oldValue / 2.0;
		}//End Else If


		newValue = newValue * 10.0;
		oldValue = oldValue * 10.0;
		// adcCode is truncated to int. In a DC mode, old 120 with calibration1 40529 gives
		// 120000000 / 40529 = 2960. New 121 then returns 121000000 / 2960 = 40878.
		int adcCode = (int) ((oldValue * 100E3) / calibration1);
	    return (long) ((newValue * 100E3) / adcCode);
	}

	//bits 0 - 15 - Measure mode
	//bits 16 and up - NUM OF OVERSAMPLING
	public static long Calibration2Value(Mode measurementMode, Integer numOfOversampling)
	{
		// Null oversampling counts as 0. For example, oversampling 2 with Volt_DC_US_60_HZ (3)
		// gives (2 << 16) + 3 = 131075.
		long cal2Value = numOfOversampling != null ? numOfOversampling.intValue() : 0;
		cal2Value <<= 16;
		cal2Value += measurementMode.Value();
		return cal2Value;
	}

	public enum Mode {
		Volt_AC_RMS(0),
		Volt_AC_Peak_to_Peak(1),
		Volt_DC_US_60_HZ(3),
		Volt_DC_Europe_50_HZ(4);
		
		private final int _value;
		Mode(int value) {
			_value = value;
		}//End Enum Constructor 
	                 
		public int Value() {
			return _value;
		}
		
		/**
		 * Returns null when no constant has value v. It is an instance method, so it needs an
		 * existing constant to call it on.
		 */
		public Mode toValue (int v) {
			for (Mode mode : Mode.values()) {
				if (mode.Value() == v) {
					return mode;					
				}
			}
			return null;
		}
	}//End Enum Mode

	/**
	 * Returns the enum's numeric value, 0..3, with no further mapping.
	 */
	public static int Calibration3Value(Power power)
	{
		return power.Value();
	}//End Function

	public enum Power {
		none(0),
		digital_high_SP2(1),
		digital_low_SP2(2),
		Amplifier_SP9_Active_Low(3);

		private final int _value;
		Power(int value) {
			_value = value;
		}//End Enum Constructor 
	                 
		public int Value() {
			return _value;
		}
		
		public Power toValue (int v) {
			for (Power power : Power.values()) {
				if (power.Value() == v) {
					return power;					
				}
			}
			return null;
		}
	}

	//intended for ms units.
	public static long Calibration4Value(long delayAfterWakeInMs)
	{
		if (delayAfterWakeInMs < 0) { return 0; }
		if (delayAfterWakeInMs > 30000) { return 30000; }

		return delayAfterWakeInMs;
	}//End Function

}//End Class
