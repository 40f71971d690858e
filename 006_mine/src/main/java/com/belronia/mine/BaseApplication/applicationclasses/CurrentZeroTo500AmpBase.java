/*
 * Decodes a current-sensor report into amp-hour and current readings, supplies default settings
 * that vary with firmware version, builds calibration command frames, and writes edited settings
 * onto a Sensor. The edit methods scale inputs to hundredths or thousandths and clamp them.
 * Several settings are packed into the Sensor's Hysteresis and Calibration longs through the
 * mask-and-shift helpers at the end of the file. Each edit sets a dirty flag for the configuration
 * group it touched: GeneralConfig1, GeneralConfig2, ProfileConfig1 or ProfileConfig2.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CurrentZeroTo500AmpBase extends _ApplicationBase {
	public static final long BelroniaApplicationID = 120;
	/**
	 * Static and not final, so this one value is shared by every instance and is what
	 * getProfileType returns.
	 */
	public static com.belronia.mine.BaseApplication.enums.eApplicationProfileType ProfileType = com.belronia.mine.BaseApplication.enums.eApplicationProfileType.Interval;

	public static com.belronia.mine.BaseApplication.enums.eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	/**
	 * Readings after the raw counts are divided by 100; they stay null until Create or a setter
	 * assigns them.
	 */
	public Double AmpHours, AvgCurrent, MaxCurrent, MinCurrent;
	public List<Datum> Data;

	public Double getAmpHours() {
		return this.AmpHours;
	}

	public void  setAmpHours(Double value) {
		this.AmpHours = value;
	}
	public Double getAvgCurrent() {
		return this.AvgCurrent;
	}

	public void  setAvgCurrent(Double value) {
		this.AvgCurrent = value;
	}
	public Double getMaxCurrent() {
		return this.MaxCurrent;
	}

	public void  setMaxCurrent(Double value) {
		this.MaxCurrent = value;
	}
	public Double getMinCurrent() {
		return this.MinCurrent;
	}

	public void  setMinCurrent(Double value) {
		this.MinCurrent = value;
	}

	/**
	 * Builds a new fixed-size list from the four fields on every call, so later setter changes
	 * show up in the next call, and adding to the list throws.
	 */
	public List<Datum> getData() {
		return Arrays.asList(new Datum("Amp Hours", this.AmpHours),
							new Datum("Average Current", this.AvgCurrent),
							new Datum("Maximum Current", this.MaxCurrent),
							new Datum("Minimum Current", this.MinCurrent));
	}



	/**
	 * Needs at least 14 bytes: an unsigned 64-bit amp-hour count at offset 0, then three unsigned
	 * 16-bit currents at offsets 8, 10 and 12. Each is divided by 100, so a raw 1234 becomes
	 * 12.34.
	 */
	public static CurrentZeroTo500AmpBase Create(int state, byte[] rawData) throws Exception {
		CurrentZeroTo500AmpBase obj = new CurrentZeroTo500AmpBase();
		obj.AmpHours = (double)(BitConverter.toUInt64(rawData, 0)) / 100.0;
		obj.AvgCurrent = (double)(BitConverter.ToUInt16(rawData, 8)) / 100.0;
		obj.MaxCurrent = (double)(BitConverter.ToUInt16(rawData, 10)) / 100.0;
		obj.MinCurrent = (double)(BitConverter.ToUInt16(rawData, 12)) / 100.0;
		return obj;

	}

	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generation)
	{
		// Starts from the base-class defaults and then overwrites or adds this application's keys.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generation);
		dic.put("DefaultHysteresis", 9502720L);
		dic.put("DefaultMinimumThreshold", 0L);
		// SensorEdit clamps scaled thresholds to this range, so 50000 limits a threshold to 500.00
		// in caller units.
		dic.put("DefaultMaximumThreshold", 50000L);
		dic.put("DefaultCalibration1", 0x000bbcfaL);
		dic.put("DefaultCalibration2", 0x000301f4L);
		// Firmware at or above this version gets a different Calibration3 default; the comparison
		// uses Version.compareTo.
		if (firmwareVersion.compareTo(new Version("14.26.17.10")) >= 0) {
			dic.put("DefaultCalibration3", 0x00000005L);
		} else {
			dic.put("DefaultCalibration3", 0x00001388L);
		}
		dic.put("DefaultCalibration4", 0x00000000L);
		return dic;
	}

	/**
	 * Only an Acc of 0x03 yields the 10-byte frame carrying calNow and calNew. Any other Acc
	 * yields a 6-byte frame holding the 0x74 command byte, the sensor ID and Acc.
	 */
	public static byte[] CalibrateFrame(long sensorID, int Acc, int calNow, int calNew)
	{
		if (Acc == 0x03)
		{
			byte[] Api = new byte[10];
			Api[0] = (byte) 0x74;
			// Copies only the first four bytes of the encoded sensor ID into bytes 1 to 4.
			System.arraycopy(BitConverter.getBytes(sensorID), 0, Api, 1, 4);
			Api[5] = BitConverter.ToByte(Acc);

			// Each calibration value takes two bytes, so only its low 16 bits, in the byte order
			// BitConverter.getBytes produces, reach the frame.
			System.arraycopy(BitConverter.getBytes(calNow), 0, Api, 6, 2);
			System.arraycopy(BitConverter.getBytes(calNew), 0, Api, 8, 2);
			return Api;
		}
		else
		{
			byte[] Api = new byte[6];
			Api[0] = (byte) 0x74;
			System.arraycopy(BitConverter.getBytes(sensorID), 0, Api, 1, 4);
			Api[5] = BitConverter.ToByte(Acc);
			return Api;
		}
	}



	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		// Keeps the aware-state interval from exceeding the heartbeat. For example, with a
		// heartbeat of 5 and an active interval of 10, the active interval drops to 5.
		if (sens.ReportInterval < sens.ActiveStateInterval)
		{
			sens.ActiveStateInterval = sens.ReportInterval;
		}
		// The flag takes the caller's value, so passing false leaves the change unsent even though
		// the fields were changed.
		sens.setGeneralConfig1Dirty(sendSensorUpdate);
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		sens.ActiveStateInterval = activeStateInterval;
		if (sens.ReportInterval < sens.ActiveStateInterval)
		{
			sens.ActiveStateInterval = sens.ReportInterval;
		}
		// Transmit interval link is held to 0..250.
		if (transmitIntervalLink < 0) transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250) transmitIntervalLink = 250;
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
		// Recovery is held to 0..10, the same range SensorEdit applies to
		// failedTransmissionsBeforeLinkMode.
		if (recovery < 0) recovery = 0;
		if (recovery > 10) recovery = 10;
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, boolean aware, int aboveInterval, double activeStateMin, double activeStateMax, Boolean sendSensorUpdate)
	{
		sens.MeasurementsPerTransmission = measurementsPerTransmission;

		// aboveInterval is clamped to 0..5 and stored times 100 in the low 16 bits of Hysteresis;
		// for example, 3 stores 300.
		if (aboveInterval < 0) SetHystLower(sens, 0);
		else if (aboveInterval > 5) SetHystLower(sens, 500);
		else SetHystLower(sens, aboveInterval * 100);

		// These bounds (120 and 225 in caller units) are tighter than the 500 limit SensorEdit
		// takes from GetDefaults.
		if (activeStateMin < 0) sens.MinimumThreshold = 0;
		else if (activeStateMin > 120.0) sens.MinimumThreshold = 12000;
		else sens.MinimumThreshold = (long) (activeStateMin * 100);

		if (activeStateMax < 0) sens.MaximumThreshold = 0;
		else if (activeStateMax > 225.0) sens.MaximumThreshold = 22500;
		else sens.MaximumThreshold = (long) (activeStateMax * 100);
		// The aware flag goes into the top byte of Hysteresis, the byte getAccumulate reads back.
		short acum = (aware ? (short) 1 : (short) 0);
		SetHystFourthByte(sens, acum);

		sens.ProfileConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorProfileConfig2(Sensor sens, int averagingIntervalAware, int currentShiftAware, Boolean sendSensorUpdate)
	{
		// The averaging interval is stored in thousandths, clamped to 1..30, so 7 becomes 7000 and
		// 0 becomes 1000.
		if (averagingIntervalAware < 1) sens.Calibration3 = 1000;
		else if (averagingIntervalAware > 30) sens.Calibration3 = 30000;
		else sens.Calibration3 = averagingIntervalAware * 1000;

		// The shift is stored in hundredths; an input above 65535 is stored as 6553500.
		if (currentShiftAware < 0) sens.Calibration4 = 0;
		else if (currentShiftAware > 65535) sens.Calibration4 = 6553500L;
		else sens.Calibration4 = currentShiftAware * 100;

		sens.ProfileConfig2Dirty = sendSensorUpdate;
	}

	/**
	 * Each null argument leaves that setting untouched. The dirty flag of a group is set only when
	 * one of its arguments is non-null.
	 */
	public static void SensorEdit(Sensor sens,
								  Double heartBeat,
								  Double awareStateHeartBeat,
								  Integer assessmentsPerHeartBeat,
								  Double minimumThreshold,
								  Double maximumThreshold,
								  Double Hysteresis,
								  Integer averagingInterval,
								  Integer currentShiftAware,
								  Boolean accumulate,
								  Integer failedTransmissionsBeforeLinkMode) {

		// Threshold clamps below read their limits from these firmware-specific defaults.
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion),
				sens.GenerationType);

		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		if (heartBeat != null) {

			// The heartbeat is clamped to 0.017..720 before it is compared with the aware
			// interval.
			if (heartBeat < 0.017) heartBeat = 0.017;
			if (heartBeat > 720) heartBeat = (double) 720;
			// When both intervals are given, the aware interval is capped at the clamped heartbeat
			// here and again in the next block.
			if (awareStateHeartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				// With no new aware interval, the sensor's current one is lowered to the new
				// heartbeat if it is larger.
				if (heartBeat < sens.ActiveStateInterval) {
					sens.ActiveStateInterval = (heartBeat != null) ? heartBeat : DefaultReportInterval;
				}
			}
			sens.ReportInterval = (heartBeat != null) ? heartBeat : DefaultReportInterval;
			generalConfig1 = true;
		}

		if (awareStateHeartBeat != null) {
			if (awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
			if (awareStateHeartBeat > 720) awareStateHeartBeat = (double) 720;
			if (heartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				// With no new heartbeat, the cap is the sensor's existing ReportInterval.
				if (sens.ReportInterval < awareStateHeartBeat) {
					awareStateHeartBeat = sens.ReportInterval;
				}
			}
			sens.ActiveStateInterval = (awareStateHeartBeat != null) ? awareStateHeartBeat : DefaultActiveStateInterval;
			generalConfig1 = true;
		}

		if (assessmentsPerHeartBeat != null) {
			if (assessmentsPerHeartBeat < 1) assessmentsPerHeartBeat = 1;
			if (assessmentsPerHeartBeat > 250) assessmentsPerHeartBeat = 250;
			sens.MeasurementsPerTransmission = (assessmentsPerHeartBeat != null) ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString());
			profileConfig1 = true;
		}

		if (minimumThreshold != null) {
			// Rounded to hundredths, so 12.345 becomes 1235 (Math.round rounds halves up) and is
			// then clamped to 0..50000.
			long min = (long) Math.round(minimumThreshold * 100.0);
			if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			sens.MinimumThreshold = min;
			profileConfig1 = true;
		}

		if (maximumThreshold != null) {
			long max = (long) Math.round(maximumThreshold * 100.0);
			if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			sens.MaximumThreshold = max;
			// If the maximum ends up below the minimum, it is set 100 (1.00 in caller units) above
			// the minimum; this runs after the minimum block, so it sees a minimum set in this
			// same call.
			if (sens.MaximumThreshold < sens.MinimumThreshold) {
				sens.MaximumThreshold = sens.MinimumThreshold + 100;
			}
			profileConfig1 = true;
		}

		if (Hysteresis != null) {
			// The range uses thresholds already updated above. For example, minimum 1000 and
			// maximum 5000 give a range of 40.0, so hysteresis is capped at 10.0; an input of 12.5
			// is stored as 1000.
			double Range = (double) (sens.MaximumThreshold / 100.0) - (double) (sens.MinimumThreshold / 100.0);
			double maxhyst = Range * 0.25;
			if (Hysteresis < 0) Hysteresis = 0.0;
			if (Hysteresis > maxhyst) Hysteresis = maxhyst;
			int hyst = (int) (Math.round(Hysteresis * 100));
			SetHystLower(sens, hyst);
			profileConfig1 = true;
		}

		if (averagingInterval != null) {
			if (averagingInterval < 1) sens.Calibration3 = 1000;
			else if (averagingInterval > 30) sens.Calibration3 = 30000;
			else sens.Calibration3 = averagingInterval * 1000;
			profileConfig2 = true;
		}

		if (currentShiftAware != null) {
			if (currentShiftAware < 0) sens.Calibration4 = 0;
			else if (currentShiftAware > 65535) sens.Calibration4 = 6553500L;
			else sens.Calibration4 = currentShiftAware * 100;
			profileConfig2 = true;
		}

		if (accumulate != null) {
			// The boolean is turned into a byte and stored in the top byte of Hysteresis.
			SetHystFourthByte(sens, (short) BitConverter.ToByte(accumulate));
			profileConfig1 = true;
		}

		if (failedTransmissionsBeforeLinkMode != null) {
			if (failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
			if (failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;
			sens.Recovery = (failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode : DefaultRecovery;
			generalConfig2 = true;
		}

		// These are assigned outright, so a group flagged dirty before this call but not touched
		// in it is reset to false.
		sens.GeneralConfig1Dirty = generalConfig1;
		sens.GeneralConfig2Dirty = generalConfig2;
		sens.ProfileConfig1Dirty = profileConfig1;
		sens.ProfileConfig2Dirty = profileConfig2;


	}


	/**
	 * Integer division truncates, so a stored 1250 reads back as 12.
	 */
	public static long getMinimumThreshold(Sensor sensor) {
		return sensor.MinimumThreshold / 100;
	}

	public static long getMaximumThreshold(Sensor sensor) {
		return sensor.MaximumThreshold / 100;
	}

	public static long getHysteresis(Sensor sensor) {
		return GetHystLower(sensor) / 100;
	}

	public static long getAveragingInterval(Sensor sensor) {
		return sensor.Calibration3 / 1000;
	}

	public static long getCurrentShiftAware(Sensor sensor) {
		return sensor.Calibration4 / 100;
	}

	/**
	 * Returns the raw top byte of Hysteresis as a signed byte.
	 */
	public static long getAccumulate(Sensor sensor) {
		return GetHystFourthByte(sensor);
	}


	/**
	 * The mask keeps only bits 0 to 23, so any bits above bit 31 are cleared as well.
	 */
	public static void SetHystFourthByte(Sensor sensor, short value) {
		long Temp = 0x00FFFFFF;
		long TempMask = sensor.Hysteresis & Temp;
		// shifted as int, so a top bit set in value sign-extends into the long
		int TempValue = value & 0xFF;
		TempValue = TempValue << 24;
		long Period = TempMask | TempValue;
		sensor.Hysteresis = Period;
	}

	public static byte GetHystFourthByte(Sensor sensor) {
		long temp;
		temp = sensor.Hysteresis & 0xFF000000L;
		// The masked value is at most 0xFF000000, so after the shift the byte cast keeps the
		// stored top byte.
		temp = temp >> 24;
		return (byte) temp;
	}

	public static void SetHystThirdByte(Sensor sensor, short value) {
		// 0xFF00FFFF is a negative int literal that sign-extends to a long, so only bits 16 to 23
		// are cleared and the higher bits survive.
		long Temp = 0xFF00FFFF;
		long TempMask = sensor.Hysteresis & Temp;
		long TempValue = value & 0xFF;
		TempValue = TempValue << 16;
		long Period = TempMask | TempValue;
		sensor.Hysteresis = Period;
	}

	public static byte GetHystThirdByte(Sensor sensor) {
		long temp;
		temp = sensor.Hysteresis & 0x00FF0000;
		temp = temp >> 16;
		return (byte) temp;
	}

	/**
	 * The int mask sign-extends to clear only the low 16 bits. value is ORed in unmasked, so it
	 * must lie in 0..65535 or it corrupts the upper bits.
	 */
	public static void SetHystLower(Sensor sensor, int value) {
		long Temp = 0xFFFF0000;
		long TempMask = sensor.Hysteresis & Temp;
		long TempValue = value;
		long Period = TempMask | TempValue;
		sensor.Hysteresis = Period;
	}

	/**
	 * Reads the low 16 bits written by SetHystLower; for example, 0x010003E8 gives 1000.
	 */
	public static int GetHystLower(Sensor sensor) {
		long temp;
		temp = sensor.Hysteresis & 0x0000FFFF;
		return (int) temp;
	}

	/**
	 * The mask keeps the low 16 bits and drops everything above. The shift is done as an int, so a
	 * value of 0x8000 or more sign-extends into the upper 32 bits.
	 */
	public static void SetCalVal1Upper(Sensor sensor, int value) {
		long Temp = 0x0000FFFF;
		long TempMask = sensor.Calibration1 & Temp;
		int TempValue = value;
		TempValue = TempValue << 16;
		long Period = TempMask | TempValue;
		sensor.Calibration1 = Period;
	}

	public static int GetCalVal1Upper(Sensor sensor) {
		int temp;
		// The cast to int keeps bits 16 to 47 of Calibration1.
		temp = (int)(sensor.Calibration1 >> 16);
		return temp;
	}

	public static void SetCalVal1Lower(Sensor sensor, int value) {
		// Clears the low 16 bits. As in SetHystLower, value is ORed in unmasked and must fit in 16
		// bits.
		long Temp = 0xFFFFFFFFFFFF0000L;
		long TempMask = sensor.Calibration1 & Temp;
		long TempValue = value;
		long Period = TempMask | TempValue;
		sensor.Calibration1 = Period;
	}

	public static int GetCalVal1Lower(Sensor sensor) {
		int temp;
		temp = (int)(sensor.Calibration1 & 0x0000FFFFL);
		return temp;
	}

	/**
	 * Keeps bits 0 to 23 of Calibration3, clearing the rest, then ORs in the byte shifted as an
	 * int, with the same sign extension for values of 0x80 or more.
	 */
	public static void SetCalVal3FourthByte(Sensor sensor, short value) {
		long Temp = 0x00FFFFFFL;
		long TempMask = sensor.Calibration3 & Temp;
		int TempValue = value & 0xFF;
		TempValue = TempValue << 24;
		long Period = TempMask | TempValue;
		sensor.Calibration3 = Period;
	}

	public static short GetCalVal3FourthByte(Sensor sensor) {
		long temp;
		// The mask keeps every bit from 24 up, so the short result is bits 24 to 39, not just one
		// byte.
		temp = sensor.Calibration3 & 0xFFFFFFFFFF000000L;
		temp = temp >> 24;
		return (short)temp;
	}

	public static void SetCalVal3ThirdByte(Sensor sensor, short value) {
		// Clears only bits 16 to 23 and ORs the masked byte into them.
		long Temp = 0xFFFFFFFFFF00FFFFL;
		long TempMask = sensor.Calibration3 & Temp;
		long TempValue = value & 0xFF;
		TempValue = TempValue << 16;
		long Period = TempMask | TempValue;
		sensor.Calibration3 = Period;
	}

	public static short GetCalVal3ThirdByte(Sensor sensor) {
		long temp;
		temp = sensor.Calibration3 & 0x00FF0000L;
		temp = temp >> 16;
		return (short)temp;
	}

	/**
	 * Overwrites the low 16 bits of Calibration3, which also holds SensorEdit's averaging interval
	 * in thousandths; value must fit in 16 bits.
	 */
	public static void SetCalVal3Lower(Sensor sensor, int value) {
		long Temp = 0xFFFFFFFFFFFF0000L;
		long TempMask = sensor.Calibration3 & Temp;
		long TempValue = value;
		long Period = TempMask | TempValue;
		sensor.Calibration3 = Period;
	}

	public static int GetCalVal3Lower(Sensor sensor) {
		long temp;
		temp = sensor.Calibration3 & 0x0000FFFFL;
		return (int)temp;
	}
}
