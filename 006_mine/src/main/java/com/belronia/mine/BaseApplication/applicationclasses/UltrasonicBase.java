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

/** Reports distance and handles user calibration */
public class UltrasonicBase extends _ApplicationBase {
	public static final long BelroniaApplicationID = 67;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	public Double Distance;

	public Double getDistance() {
		return Distance;
	}

	public void setDistance(Double Distance) {
		this.Distance = Distance;
	}

	public List<Datum> Data;

	public List<Datum> getData() {
		return Arrays.asList(new Datum[] {

				new Datum("Distance", Distance), });
	}

	/**
	 * rawData needs at least 2 bytes unless state bit 4 or 8 is set.
	 */
	public static UltrasonicBase Create(int state, byte[] rawData)
			throws Exception {
		UltrasonicBase obj = new UltrasonicBase();

		if ((state & 8) == 8) {
			obj.Distance = -1.0;
		} else if ((state & 4) == 4) {
			// State bit 4 yields -2.0 in place of a reading. Otherwise the first two bytes are read
			// unsigned, so 0xFFFF gives 65535.0.
			obj.Distance = -2.0;
		} else {
			obj.Distance = (double) BitConverter.ToUInt16(rawData, 0);
		}

		return obj;
	}

	public static Map<String, Object> GetDefaults(Version version,
			eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase
				.GetDefaults(version, platform);

		dic.put("DefaultHysteresis", (long) 0);

		dic.put("DefaultMinimumThreshold", (long) 0);

		// Calibration 3 and 4 default to -1.
		dic.put("DefaultMaximumThreshold", (long) 4500);

		dic.put("DefaultCalibration1", (long) 1000);

		dic.put("DefaultCalibration2", (long) 200);

		dic.put("DefaultCalibration3", (long) -1);

		dic.put("DefaultCalibration4", (long) -1);

		return dic;

	}

	/**
	 * Builds the frame that puts the sensor in calibration mode.
	 * 
	 * @param sensorID
	 *            The ID of the sensor to calibrate
	 * @param distance
	 *            The distance one wants the sensor to read at the time of
	 *            calibration
	 */
	public static byte[] CalibrateFrame(long sensorID, double distance) {
		// Frame layout: byte 0 is 0x74, bytes 1-4 are the first four bytes of the ID's byte form,
		// byte 5 is 0x03, and bytes 6-7 hold the distance.
		byte[] api = new byte[8];

		api[0] = 0x74;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = 0x03;
		// The distance is truncated to a whole number (1234.9 becomes 1234). Bits above 16 are
		// lost.
		System.arraycopy(BitConverter.getBytes((short) distance), 0, api, 6, 2);

		return api;
	}

	/**
	 * Stores the calibration distance and marks a pending control command.
	 * 
	 * @param sensor
	 *            The sensor to calibrate
	 * @param distanceMm
	 *            The distance one wants the sensor to read at the time of
	 *            calibration
	 */
	public static void CalibrateMillimeter(Sensor sensor, long distanceMm) {
		// Calibration1 holds millimetres. The other Calibrate methods convert to this unit.
		sensor.setCalibration1(distanceMm);
		// Both profile dirty flags are cleared and only the control command is marked pending.
		sensor.setProfileConfig1Dirty(false);
		sensor.setProfileConfig2Dirty(false);
		sensor.setPendingActionControlCommand(true);
	}

	/**
	 * Stores the calibration distance and marks a pending control command.
	 * 
	 * @param sensor
	 *            The sensor to calibrate
	 * @param distanceCm
	 *            The distance one wants the sensor to read at the time of
	 *            calibration
	 */
	public static void CalibrateCentimeter(Sensor sensor, long distanceCm) {
		sensor.setCalibration1(distanceCm * 10);
		sensor.setProfileConfig1Dirty(false);
		sensor.setProfileConfig2Dirty(false);
		sensor.setPendingActionControlCommand(true);
	}

	/**
	 * Stores the calibration distance and marks a pending control command.
	 * 
	 * @param sensor
	 *            The sensor to calibrate
	 * @param distanceM
	 *            The distance one wants the sensor to read at the time of
	 *            calibration
	 */
	public static void CalibrateMeter(Sensor sensor, long distanceM) {
		sensor.setCalibration1(distanceM * 1000);
		sensor.setProfileConfig1Dirty(false);
		sensor.setProfileConfig2Dirty(false);
		sensor.setPendingActionControlCommand(true);
	}

	/**
	 * Stores the calibration distance and marks a pending control command.
	 * 
	 * @param sensor
	 *            The sensor to calibrate
	 * @param distanceIn
	 *            The distance one wants the sensor to read at the time of
	 *            calibration
	 */
	public static void CalibrateInch(Sensor sensor, long distanceIn) {
		// The result is truncated to whole millimetres, so 3 in becomes 76.2 and is stored as 76.
		sensor.setCalibration1((long) (distanceIn * 25.4));
		sensor.setProfileConfig1Dirty(false);
		sensor.setProfileConfig2Dirty(false);
		sensor.setPendingActionControlCommand(true);
	}

	/**
	 * Stores the calibration distance and marks a pending control command.
	 * 
	 * @param sensor
	 *            The sensor to calibrate
	 * @param distanceF
	 *            The distance one wants the sensor to read at the time of
	 *            calibration
	 */
	public static void CalibrateFoot(Sensor sensor, long distanceF) {
		// 2 ft becomes 609.6 and is stored as 609.
		sensor.setCalibration1((long) (distanceF * 304.8));
		sensor.setProfileConfig1Dirty(false);
		sensor.setProfileConfig2Dirty(false);
		sensor.setPendingActionControlCommand(true);
	}

	/**
	 * Stores the calibration distance and marks a pending control command.
	 * 
	 * @param sensor
	 *            The sensor to calibrate
	 * @param distanceYards
	 *            The distance one wants the sensor to read at the time of
	 *            calibration
	 */
	public static void CalibrateYard(Sensor sensor, long distanceYards) {
		// 1 yd becomes 914.4 and is stored as 914.
		sensor.setCalibration1((long) (distanceYards * 914.4));
		sensor.setProfileConfig1Dirty(false);
		sensor.setProfileConfig2Dirty(false);
		sensor.setPendingActionControlCommand(true);
	}

}
