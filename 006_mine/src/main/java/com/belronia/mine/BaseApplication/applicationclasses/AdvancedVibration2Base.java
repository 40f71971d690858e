/*
 * Decodes vibration readings from a sensor's data frame into per-axis fields, and edits the packed
 * configuration words of a Sensor for this application. Create turns a state value and a raw
 * payload into an instance, and getData exposes its fields as named Datum values unless a list was
 * stored through setData. SensorEdit clamps each supplied setting, writes it into its slot of
 * Hysteresis, the threshold words, Calibration1 to Calibration3, Recovery or the interval fields,
 * and then sets the four dirty flags. The static Get and Set pairs read or write single slots of
 * those same words without SensorEdit's clamping, and the two frame builders return short byte
 * arrays keyed by sensor ID.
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

public class AdvancedVibration2Base extends _ApplicationBase {

	public static long BelroniaApplicationID = 142;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	/**
	 * Builds a 6-byte frame: byte 0 is 't', bytes 1 to 4 are the first four bytes BitConverter
	 * gives for the sensor ID, and byte 5 is the selector 4.
	 */
	public static byte[] BaselinesCalibrateFrame(long sensorID) {
		byte[] api = new byte[6];
		api[0] = 't';
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = 4;
		return api;
	}

	/**
	 * Same header as BaselinesCalibrateFrame but with selector 3, followed by the temperature as a
	 * 16-bit value in bytes 6 and 7.
	 */
	public static byte[] CalibrateFrame(long sensorID, double temp) {
		byte[] api = new byte[8];
		api[0] = 't';
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = 3;
		// The cast truncates toward zero and then keeps the low 16 bits, so 23.9 is sent as 23 and
		// -4.7 as -4.
		System.arraycopy(BitConverter.getBytes((short) (int) temp), 0, api, 6, 2);
		return api;
	}

	/**
	 * With bit 0x80 of state set, every reading is zeroed and rawData is never read. Otherwise the
	 * payload is read from index 0 through the 16-bit temperature that starts at index 17.
	 */
	public static AdvancedVibration2Base Create(int state, byte[] rawData) throws Exception {
		AdvancedVibration2Base obj = new AdvancedVibration2Base();

		if ((state & 0x80) == 0x80) {
			obj.Mode = 0;
			obj.DataMode = 0;
			obj.FrequencyAxisX = 0;
			obj.FrequencyAxisY = 0;
			obj.FrequencyAxisZ = 0;
			obj.VelocityRmsAxisX = 0;
			obj.VelocityRmsAxisY = 0;
			obj.VelocityRmsAxisZ = 0;
			obj.AccelerationRmsAxisX = 0;
			obj.AccelerationRmsAxisY = 0;
			obj.AccelerationRmsAxisZ = 0;
			obj.AccelerationPeakAxisX = 0;
			obj.AccelerationPeakAxisY = 0;
			obj.AccelerationPeakAxisZ = 0;
			obj.DisplacementAxisX = 0;
			obj.DisplacementAxisY = 0;
			obj.DisplacementAxisZ = 0;
			obj.CrestFactorAxisX = 0;
			obj.CrestFactorAxisY = 0;
			obj.CrestFactorAxisZ = 0;
			obj.DutyCycle = 0;
			obj.Temperature = 0;
		} else {
			// The low nibble of byte 0 is the vibration mode and decides which group of fields
			// offsets 7 to 11 fill. The high nibble is the data mode, as in GetDataMode(byte).
			obj.Mode = rawData[0] & 0x0F;
			obj.DataMode = (rawData[0] >> 4);
			// Frequencies arrive in tenths, so a raw 1234 becomes 123.4.
			obj.FrequencyAxisX = BitConverter.ToUInt16(rawData, 1) / 10.0;
			obj.FrequencyAxisY = BitConverter.ToUInt16(rawData, 3) / 10.0;
			obj.FrequencyAxisZ = BitConverter.ToUInt16(rawData, 5) / 10.0;
			// Only one of the four mode-specific groups is filled; the other groups stay at 0.
			// Mode 3 and any other value fill none of them.
			switch (obj.Mode) {
			case 0:
				(obj).VelocityRmsAxisX = BitConverter.ToUInt16(rawData, 7) / 100.0;
				(obj).VelocityRmsAxisY = BitConverter.ToUInt16(rawData, 9) / 100.0;
				(obj).VelocityRmsAxisZ = BitConverter.ToUInt16(rawData, 11) / 100.0;
				break;
			// Acceleration modes scale up by 10 into whole numbers, so a raw 57 is stored as 570.
			// Velocity and displacement divide by 100 instead.
			case 1:
				(obj).AccelerationRmsAxisX = BitConverter.ToUInt16(rawData, 7) * (long) 10;
				(obj).AccelerationRmsAxisY = BitConverter.ToUInt16(rawData, 9) * (long) 10;
				(obj).AccelerationRmsAxisZ = BitConverter.ToUInt16(rawData, 11) * (long) 10;
				break;
			case 2:
				(obj).AccelerationPeakAxisX = BitConverter.ToUInt16(rawData, 7) * (long) 10;
				(obj).AccelerationPeakAxisY = BitConverter.ToUInt16(rawData, 9) * (long) 10;
				(obj).AccelerationPeakAxisZ = BitConverter.ToUInt16(rawData, 11) * (long) 10;
				break;
			case 4:
				(obj).DisplacementAxisX = BitConverter.ToUInt16(rawData, 7) / 100.0;
				(obj).DisplacementAxisY = BitConverter.ToUInt16(rawData, 9) / 100.0;
				(obj).DisplacementAxisZ = BitConverter.ToUInt16(rawData, 11) / 100.0;
				break;
			default:
			}
			// Crest factor is packed into one unsigned byte as (value - 1.41) * 50 and is rounded
			// back to two decimals here. A byte of 0 gives 1.41, 100 gives 3.41 and 255 gives
			// 6.51.
			obj.CrestFactorAxisX = (double) Math.round(((0xFF & rawData[13]) / 50.0 + 1.41) * 100d) / 100d;
			obj.CrestFactorAxisY = (double) Math.round(((0xFF & rawData[14]) / 50.0 + 1.41) * 100d) / 100d;
			obj.CrestFactorAxisZ = (double) Math.round(((0xFF & rawData[15]) / 50.0 + 1.41) * 100d) / 100d;

			obj.DutyCycle = 0xFF & rawData[16];
			// Temperature is a signed 16-bit value in tenths, so a raw -125 becomes -12.5.
			obj.Temperature = BitConverter.toInt16(rawData, 17) / 10.0;
		}
		return obj;
	}

	/**
	 * Starts from the base-class defaults and overrides the interval and threshold entries.
	 * Calibration1 here is 0x0201000A, which the byte getters below read as sample rate 10, window
	 * function 0, vibration mode 1 and accelerometer range 2.
	 */
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultMeasurementsPerTransmission", 1);
		dic.put("DefaultTransmitOffset", (long) 0);

		dic.put("DefaultHysteresis", 0L);
		dic.put("DefaultMinimumThreshold", 81985136L);
		dic.put("DefaultMaximumThreshold", 33554431L);

		dic.put("DefaultCalibration1", 33619978L); // sample rate, window function, vibration mode, accelerometer range
		dic.put("DefaultCalibration2", 60L); // measurement interval

		dic.put("DefaultCalibration3", 21764L); // min and max frequency, power mode, data mode
		dic.put("DefaultCalibration4", 5001246L); // bit rate, FIFO size, read size, compensator
		return dic;
	}

	/**
	 * Sets the report interval and pulls ActiveStateInterval down so it never exceeds it. The flag
	 * is assigned, not OR-ed, so passing false clears a pending GeneralConfig1 update.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartbeat;
		if (sens.ReportInterval < sens.ActiveStateInterval) {
			sens.ActiveStateInterval = sens.ReportInterval;

		}
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	/**
	 * Each non-null argument is clamped, written into its packed slot and marks one of four update
	 * groups. A null argument leaves its slot untouched.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Double VibrationHysteresis, Double VibrationAwareThreshold, Double VibrationSensitivityThreshold,
			Integer SampleRate, Integer WindowFunction, Integer VibrationMode, Integer AccelerometerRange, Double MeasurementInterval, Double FrequencyMin, Double FrequencyMax,
			Integer failedTransmissionsBeforeLinkMode) {
		GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		// The heartbeat is clamped to 0.017 to 720, and the aware-state interval is kept at or
		// below it. Example: heartBeat 5 with awareStateHeartBeat 10 stores 5 for both.
		if (heartBeat != null) {
			if (heartBeat < 0.017) {
				heartBeat = 0.017;
			}
			if (heartBeat > 720) {
				heartBeat = 720.0;
			}

			if (awareStateHeartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else if (heartBeat < sens.ActiveStateInterval) {
				sens.ActiveStateInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			}
			sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			generalConfig1 = true;
		}
		// This runs after ReportInterval may already have been updated above, so when heartBeat is
		// null the cap comes from the sensor's current report interval.
		if (awareStateHeartBeat != null) {

			if (awareStateHeartBeat < 0.017) {
				awareStateHeartBeat = 0.017;
			}
			if (awareStateHeartBeat > 720) {
				awareStateHeartBeat = 720.0;
			}

			if (heartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else if (sens.ReportInterval < awareStateHeartBeat) {
				awareStateHeartBeat = sens.ReportInterval;
			}
			sens.ActiveStateInterval = awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval;
			generalConfig1 = true;
		}
		// Only the low 16 bits of Hysteresis hold this value, and the upper 16 bits are preserved.
		// Example: 12.6 rounds to 13.
		if (VibrationHysteresis != null) {
			if (VibrationHysteresis < 0) {
				VibrationHysteresis = 0.0;
			}
			if (VibrationHysteresis > 43200) {
				VibrationHysteresis = 65535.0;
			}
			long value = Math.round(VibrationHysteresis);
			long harmonicInterval = sens.Hysteresis & ~0x0000FFFFL;
			sens.Hysteresis = harmonicInterval | value;
			profileConfig1 = true;
		}
		// The threshold is stored in hundredths in the low 16 bits of MaximumThreshold, so 1.234
		// becomes 123 after clamping to 0 to 65535.
		if (VibrationAwareThreshold != null) {
			VibrationAwareThreshold = VibrationAwareThreshold * 100;
			if (VibrationAwareThreshold < 0) {
				VibrationAwareThreshold = 0.0;
			}
			if (VibrationAwareThreshold > 65535) {
				VibrationAwareThreshold = 65535.0;
			}

			long value = Math.round(VibrationAwareThreshold);
			long AxisBytes = sens.MaximumThreshold & ~0x0000FFFFL;
			sens.MaximumThreshold = AxisBytes | value;
			profileConfig1 = true;
		}
		// Stored in hundredths in the top byte of MaximumThreshold, so the range is 0 to 2.55 and
		// 0.5 becomes 50, that is 0x32 in bits 24 to 31.
		if (VibrationSensitivityThreshold != null) {
			VibrationSensitivityThreshold = VibrationSensitivityThreshold * 100;
			if (VibrationSensitivityThreshold < 0) {
				VibrationSensitivityThreshold = 0.0;
			}
			if (VibrationSensitivityThreshold > 255) {
				VibrationSensitivityThreshold = 255.0;
			}
			long value = Math.round(VibrationSensitivityThreshold);
			long Period = sens.MaximumThreshold & 0x00FFFFFFL;
			sens.MaximumThreshold = Period | ((value &0xff) << 24 );
			profileConfig1 = true;
		}
		// Calibration1 holds four one-byte fields: sample rate in byte 0, window function in byte
		// 1, vibration mode in byte 2 and accelerometer range in byte 3. Each block below clamps
		// its field and replaces only its own byte.
		if (SampleRate != null) {
			if (SampleRate < 0) {
				SampleRate = 0;
			}
			if (SampleRate > 16) {
				SampleRate = 16;
			}
			long allButfirst = ((long) sens.Calibration1 & ~0x000000FF);
			sens.Calibration1 = allButfirst | (SampleRate & 0x000000FF);
			profileConfig2 = true;
		}
		if (WindowFunction != null) {
			if (WindowFunction < 0) {
				WindowFunction = 0;
			}
			if (WindowFunction > 2) {
				WindowFunction = 2;
			}
			long allButSecond = sens.Calibration1 & ~0x0000FF00L;
			sens.Calibration1 = allButSecond | (WindowFunction << 8);
			profileConfig2 = true;
		}
		if (VibrationMode != null) {
			if (VibrationMode < 0) {
				VibrationMode = 0;
			}
			if (VibrationMode > 4) {
				VibrationMode = 4;
			}
			long allButThird = sens.Calibration1 & ~0x00FF0000L;
			sens.Calibration1 = allButThird | (VibrationMode << 16);
			profileConfig2 = true;
		}
		if (AccelerometerRange != null) {
			if (AccelerometerRange < 0) {
				AccelerometerRange = 0;
			}
			if (AccelerometerRange > 2) {
				AccelerometerRange = 2;
			}
			long allButlast = sens.Calibration1 & 0x00FFFFFFL;
			sens.Calibration1 = allButlast | (AccelerometerRange << 24);
			profileConfig2 = true;
		}
		// The interval is multiplied by 60 before storing, so the 720 maximum becomes 43200, which
		// fits the 16-bit slot, and 0.017 rounds to 1.
		if (MeasurementInterval != null) {
			if (MeasurementInterval < 0.017) {
				MeasurementInterval = 0.017;
			}

			if (MeasurementInterval > 720) {
				MeasurementInterval = 720.0;
			}

			MeasurementInterval = MeasurementInterval * 60;
			long Interval = sens.Calibration2 & ~0x0000FFFFL;
			sens.Calibration2 = Interval | Math.round(MeasurementInterval);
			profileConfig2 = true;
		}
		// Both bounds must be given together. After clamping, the minimum lies in 2 to 125 and the
		// maximum in 5 to 128, with at least 3 between them. Example: min 50 and max 40 gives a
		// max of 53.
		if (FrequencyMin != null && FrequencyMax != null) {

			double MinUIVal = 2;
			double MaxUIVal = 128;

			double HMin = FrequencyMin != null ? FrequencyMin : 0;
			double HMax = FrequencyMax != null ? FrequencyMax : 0;

			if (HMin < MinUIVal) {
				HMin = MinUIVal;
			}

			if (HMin > MaxUIVal - 3) {
				HMin = MaxUIVal - 3;
			}

			if (HMax < MinUIVal + 3) {
				HMax = MinUIVal + 3;
			}

			if (HMax > MaxUIVal) {
				HMax = MaxUIVal;
			}

			if (HMax - 3 < HMin) {
				HMax = HMin + 3;
			}

			if (HMin + 3 > HMax) {
				HMin = HMax - 3;
			}

			// Both bounds are stored in tenths: the minimum in the low 16 bits and the maximum in
			// the high 16 bits. Example: 50 and 53 become 500 | (530 << 16).
			HMin = (HMin * 10);
			HMax = (HMax * 10);
			long Max = sens.Calibration3 & ~0x0000FFFFL;
			sens.Calibration3 = Max | Math.round(HMin);
			int Min = ((int) (sens.Calibration3 & 0x0000FFFF));
			// This rebuilds the whole word from the low half, so every bit above bit 15 is
			// replaced by the maximum.
			sens.Calibration3 = Min | (Math.round(HMax) << 16);
			profileConfig2 = true;
		}
		// The value is clamped to 0 to 10 and stored as Recovery under GeneralConfig2.
		if (failedTransmissionsBeforeLinkMode != null) {

			if (failedTransmissionsBeforeLinkMode < 0) {
				failedTransmissionsBeforeLinkMode = 0;
			}
			if (failedTransmissionsBeforeLinkMode > 10) {
				failedTransmissionsBeforeLinkMode = 10;
			}
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}

		// All four flags are assigned rather than OR-ed, so a call that touches only one group
		// clears any flag left pending by an earlier call.
		sens.GeneralConfig1Dirty = generalConfig1;
		sens.GeneralConfig2Dirty = generalConfig2;
		sens.ProfileConfig1Dirty = profileConfig1;
		sens.ProfileConfig2Dirty = profileConfig2;
	}

	/**
	 * Takes the high nibble of the payload's first byte, matching how Create fills DataMode.
	 */
	public static int GetDataMode(byte firstByte) {
		int mode = (firstByte >> 4);
		return mode;
	}

	/**
	 * Takes the low nibble of the payload's first byte, matching how Create fills Mode and chooses
	 * the field group.
	 */
	public static int GetVibrationMode(byte firstByte) {
		int mode = (firstByte & 0x0F);
		return mode;
	}

	public int Mode;
	public int DataMode;
	public double FrequencyAxisX;
	public double FrequencyAxisY;
	public double FrequencyAxisZ;
	public double VelocityRmsAxisX;
	public double VelocityRmsAxisY;
	public double VelocityRmsAxisZ;
	public long AccelerationRmsAxisX;
	public long AccelerationRmsAxisY;
	public long AccelerationRmsAxisZ;
	public double AccelerationPeakAxisX;
	public double AccelerationPeakAxisY;
	public double AccelerationPeakAxisZ;
	public double DisplacementAxisX;
	public double DisplacementAxisY;
	public double DisplacementAxisZ;
	public double CrestFactorAxisX;
	public double CrestFactorAxisY;
	public double CrestFactorAxisZ;
	public int DutyCycle;
	public double Temperature;

	/**
	 * When this holds a non-empty list, getData returns it in place of the fields below.
	 */
	public List<Datum> Data;

	@Override
	public List<Datum> getData() {
		List<Datum> data = null;
		if (Data != null && Data.size() > 0) {
			data = Data;
		} else {
			data = Arrays.asList(new Datum[] { new Datum("Mode", Mode), new Datum("DataMode", DataMode), new Datum("FrequencyAxisX", FrequencyAxisX),
					new Datum("FrequencyAxisY", FrequencyAxisY), new Datum("FrequencyAxisZ", FrequencyAxisZ), new Datum("VelocityRmsAxisX", VelocityRmsAxisX),
					new Datum("VelocityRmsAxisY", VelocityRmsAxisY), new Datum("VelocityRmsAxisZ", VelocityRmsAxisZ), new Datum("AccelerationRmsAxisX", AccelerationRmsAxisX),
					new Datum("AccelerationRmsAxisY", AccelerationRmsAxisY), new Datum("AccelerationRmsAxisZ", AccelerationRmsAxisZ), new Datum("AccelerationPeakAxisX", AccelerationPeakAxisX),
					new Datum("AccelerationPeakAxisY", AccelerationPeakAxisY), new Datum("AccelerationPeakAxisZ", AccelerationPeakAxisZ), new Datum("DisplacementAxisX", DisplacementAxisX),
					new Datum("DisplacementAxisY", DisplacementAxisY), new Datum("DisplacementAxisZ", DisplacementAxisZ), new Datum("CrestFactorAxisX", CrestFactorAxisX),
					new Datum("CrestFactorAxisY", CrestFactorAxisY), new Datum("CrestFactorAxisZ", CrestFactorAxisZ), new Datum("DutyCycle", DutyCycle), new Datum("Temperature", Temperature) });
		}

		return data;
	}

	public void setData(List<Datum> data) {
		Data = data;
	}

	/**
	 * Keeps the upper 16 bits of Hysteresis and ORs in value without masking it, so a value above
	 * 0xFFFF overlaps the kept bits.
	 */
	public static void SetVibrationHysteresis(Sensor sens, int value) {
		int harmonicInterval = (int) (sens.Hysteresis & ~0x0000FFFF);
		sens.Hysteresis = harmonicInterval | value;

	}

	public static int GetVibrationHysteresis(Sensor sens) {

		int mode = GetVibrationMode(sens);
		int hyst = (int) (sens.Hysteresis & 0x0000FFFF);
		switch (mode) {
		case 1:
		case 2:
			if (new Version(sens.FirmwareVersion).compareTo(new Version("10.23.13.9")) >= 0) {
				hyst = hyst * 10;
			}
			break;
		}
		return hyst;

	}

	/**
	 * MinimumThreshold carries two 16-bit halves: the minimum in the low half and the maximum in
	 * the high half.
	 */
	public static void SetTempThreshMin(Sensor sens, int value) {
		int ThreshMax = (int) (sens.MinimumThreshold & ~0x0000FFFF);
		sens.MinimumThreshold = ThreshMax | value;

	}

	public static int GetTempThreshMin(Sensor sens) {
		return (int) sens.MinimumThreshold & 0x0000FFFF;
	}

	public static void SetTempThreshMax(Sensor sens, int value) {
		int ThreshMin = (int) (sens.MinimumThreshold & 0x0000FFFF);
		sens.MinimumThreshold = ThreshMin | (value << 16);
	}

	public static int GetTempThreshMax(Sensor sens) {
		return (int) sens.MinimumThreshold >> 16;

	}

	/**
	 * Writes the raw count into the low 16 bits, truncated and without the times-100 scaling that
	 * SensorEdit applies.
	 */
	public static void SetVibrationAwareThreshold(Sensor sens, double value) {
		int byteholder = (int) (sens.MaximumThreshold & ~0x0000FFFF);
		sens.MaximumThreshold = byteholder | (int) value;
	}

	/**
	 * Scales the low 16 bits by vibration mode: modes 0 and 4 divide by 100, so 123 becomes 1.23.
	 * Modes 1 and 2 return the value as stored, or times 10 on newer firmware. Any other mode
	 * returns 0.
	 */
	public static double GetVibrationAwareThreshold(Sensor sens) {
		double value = 0;
		int mode = GetVibrationMode(sens);
		int VST = (int) (sens.MaximumThreshold & 0x0000FFFF);

		switch (mode) {
		case 0:
		case 4:
			value = VST / 100.0;
			break;
		case 1:
		case 2:
			if (new Version(sens.FirmwareVersion).compareTo(new Version("10.23.13.9")) >= 0) {
				value = (int) (VST * 10.0);
			} else {
				value = VST;
			}
			break;
		}
		return value;
	}

	/**
	 * Scales by 100 and keeps only the low 8 bits of the result in the top byte, so 0.5 stores 50
	 * while 3.0 gives 300 and keeps just 44.
	 */
	public static void SetVibrationSensitivityThreshold(Sensor sens, double value) {
		value = (value * 100);
		int Period = (int) (sens.MaximumThreshold & 0x00FFFFFF);
		sens.MaximumThreshold = Period | ((int) value << 24 & ~0x00FFFFFF);

	}

	/**
	 * Reads the top byte of MaximumThreshold back in hundredths, so 50 becomes 0.5.
	 */
	public static double GetVibrationSensitivityThreshold(Sensor sens) {

		int vt = (int) ((sens.MaximumThreshold & ~0x00FFFFFF) >> 24);
		double value = vt / 100.0;
		return value;
	}

	/**
	 * The getters and setters through GetAccelerometerRange address bytes 0 to 3 of Calibration1,
	 * the same layout SensorEdit writes. The setters take raw values without clamping.
	 */
	public static int GetSampleRate(Sensor sensor) {
		int SampleRate = (int) ((sensor.Calibration1) & 0x000000FF);
		return SampleRate;
	}

	public static void SetSampleRate(Sensor sensor, int value) {
		int allButfirst = (int) (sensor.Calibration1 & ~0x000000FF);
		sensor.Calibration1 = allButfirst | (value & 0x000000FF);
	}

	public static int GetWindowFunction(Sensor sensor) {

		int WindowFunction = (int) ((sensor.Calibration1 & ~0xFFFF00FF) >> 8);
		return WindowFunction;
	}

	public static void SetWindowFunction(Sensor sensor, int value) {
		int allButSecond = (int) (sensor.Calibration1 & ~0x0000FF00);
		sensor.Calibration1 = allButSecond | (value << 8);
	}

	public static int GetVibrationMode(Sensor sensor) {
		int VibrationMode = (int) ((sensor.Calibration1 & ~0xFF00FFFF) >> 16);
		return VibrationMode;
	}

	public static void SetVibrationMode(Sensor sensor, int value) {
		int allButThird = (int) (sensor.Calibration1 & ~0x00FF0000);
		sensor.Calibration1 = allButThird | (value << 16);
	}

	/**
	 * The value is shifted into bits 24 to 31 without masking, and the lower three bytes are kept.
	 */
	public static void SetAccelerometerRange(Sensor sensor, int value) {
		int allButlast = (int) (sensor.Calibration1 & 0x00FFFFFF);
		sensor.Calibration1 = allButlast | (value << 24);
	}

	public static int GetAccelerometerRange(Sensor sensor) {
		int AccelerometerRange = (int) ((sensor.Calibration1 & ~0x00FFFFFF) >> 24);
		return AccelerometerRange;

	}

	/**
	 * Stores the raw count, truncated, in the low 16 bits of Calibration2, without SensorEdit's
	 * multiplication by 60.
	 */
	public static void SetMeasurementInterval(Sensor sens, double value) {
		int Interval = (int) (sens.Calibration2 & ~0x0000FFFF);
		sens.Calibration2 = Interval | (int) value;
	}

	public static int GetMeasurementInterval(Sensor sens) {
		return (int) (sens.Calibration2 & 0x0000FFFF);
	}

	/**
	 * These address byte 0 of Calibration3 for the minimum frequency and byte 1 for the maximum,
	 * as whole raw values.
	 */
	public static void SetMinFrequency(Sensor sens, double value) {
		int Max = (int) (sens.Calibration3 & ~0x000000FF);
		sens.Calibration3 = Max | (int) value;
	}

	public static double GetMinFrequency(Sensor sens) {
		double min = (sens.Calibration3 & 0x000000FF);
		return min;
	}

	public static void SetMaxFrequency(Sensor sens, double value) {
		// The mask clears byte 1 and also the top four bits of the word before the new maximum is
		// ORed in.
		int Min = (int) sens.Calibration3 & 0x0FFF00FF;
		sens.Calibration3 = Min | ((int) value << 8);
	}

	public static double GetMaxFrequency(Sensor sens) {
		double max = ((int) (sens.Calibration3 & 0x0000FF00) >> 8);
		return max;
	}

	/**
	 * Power mode lives in byte 2 of Calibration3 and data mode in byte 3.
	 */
	public static void SetPowerMode(Sensor sensor, int value) {
		int allButThird = (int) (sensor.Calibration3 & ~0x00FF0000);
		sensor.Calibration3 = allButThird | (value << 16);
	}

	public static int GetPowerMode(Sensor sensor) {
		int powerMove = ((int) (sensor.Calibration3 & 0x00FF0000) >> 16);
		return powerMove;
	}

	public static void SetDataMode(Sensor sensor, int value) {
		int allButlast = (int) (sensor.Calibration3 & 0x00FFFFFF);
		sensor.Calibration3 = allButlast | (value << 24);
	}

	public static int GetDataMode(Sensor sensor) {
		int enableDataMove = ((int) (sensor.Calibration3 & ~0x00FFFFFF) >> 24);
		return enableDataMove;

	}

	/**
	 * Calibration4 holds bit rate, FIFO size, read size and compensator in bytes 0 to 3. Only
	 * SetBitRate masks its value to 8 bits; the other setters shift the value in unmasked.
	 */
	public static void SetBitRate(Sensor sensor, int value) {
		int allButfirst = (int) (sensor.Calibration4 & ~0x000000FF);
		sensor.Calibration4 = allButfirst | (value & 0x000000FF);
	}

	public static int GetBitRate(Sensor sensor) {
		int bit = (int) (sensor.Calibration4 & 0x000000FF);
		return bit;
	}

	public static void SetFIFOSize(Sensor sensor, int value) {
		int allButSecond = (int) (sensor.Calibration4 & ~0x0000FF00);
		sensor.Calibration4 = allButSecond | (value << 8);
	}

	public static int GetFIFOSize(Sensor sensor) {
		int FIFO = (int) ((sensor.Calibration4 & 0x0000FF00) >> 8);
		return FIFO;
	}

	public static void SetReadSize(Sensor sensor, int value) {
		int allButThird = (int) (sensor.Calibration4 & ~0x00FF0000);
		sensor.Calibration4 = allButThird | (value << 16);
	}

	public static int GetReadSize(Sensor sensor) {
		int ReadSize = (int) ((sensor.Calibration4 & 0x00FF0000) >> 16);
		return ReadSize;
	}

	public static void SetCompensator(Sensor sensor, int value) {
		int allButlast = (int) (sensor.Calibration4 & 0x00FFFFFF);
		sensor.Calibration4 = allButlast | (value << 24);
	}

	public static int GetCompensator(Sensor sensor) {

		int compensator = (int) ((sensor.Calibration4 & ~0x00FFFFFF) >> 24);
		return compensator;
	}
}
