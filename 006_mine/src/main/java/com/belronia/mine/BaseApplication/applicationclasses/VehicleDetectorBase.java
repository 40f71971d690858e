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

/** Reads vehicle count, strength, duration and direction */
public class VehicleDetectorBase extends _ApplicationBase {
	public final static long BelroniaApplicationID = 39;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	/** Raw state byte representing conditions */
	public int State;

	public int getState() {
		return State;
	}

	public void setState(int State) {
		this.State = State;
	}

	/** Vehicle count, from the low 15 bits of the first word */
	public int Count;

	public int getCount() {
		return Count;
	}

	public void setCount(int Count) {
		this.Count = Count;
	}

	/** Vehicle strength */
	public int Strength;

	public int getStrength() {
		return Strength;
	}

	public void setStrength(int Strength) {
		this.Strength = Strength;
	}

	/** Vehicle detection duration */
	public int Duration;

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int Duration) {
		this.Duration = Duration;
	}

	/**
	 * Vehicle direction, from the top bit of the first word
	 */
	public boolean Direction;

	public boolean isDirection() {
		return Direction;
	}

	public void setDirection(boolean Direction) {
		this.Direction = Direction;
	}

	public List<Datum> Data;

	public List<Datum> getData() {
		return Arrays.asList(new Datum[] {

				new Datum("State", State),

				new Datum("Count", Count),

				new Datum("Strength", Strength),

				new Datum("Duration", Duration),

				new Datum("Direction", Direction), });
	}

	/**
	 * rawData needs at least 6 bytes: count/direction, strength and duration, each a 2-byte word.
	 */
	public static VehicleDetectorBase Create(int state, byte[] rawData)
			throws Exception {
		VehicleDetectorBase obj = new VehicleDetectorBase();

		// This 2-byte buffer is reused for each word. Every copy overwrites both bytes, so nothing
		// carries over.
		byte[] bytes = new byte[2];

		obj.State = state;

		System.arraycopy(rawData, 0, bytes, 0, 2);
		// The top bit of byte 1 is the direction flag. It is cleared before the count is read, so
		// bytes {0x05, 0x80} give Direction true and Count 5. Direction stays false when the bit
		// is clear.
		if ((bytes[1] & 0x80) == 0x80) {
			obj.Direction = true;
			bytes[1] &= 0x7f;
		}
		obj.Count = BitConverter.ToUInt16(bytes, 0);

		System.arraycopy(rawData, 2, bytes, 0, 2);
		obj.Strength = BitConverter.ToUInt16(bytes, 0);

		System.arraycopy(rawData, 4, bytes, 0, 2);
		obj.Duration = BitConverter.ToUInt16(bytes, 0);

		return obj;
	}

	/**
	 * Builds the frame that puts the sensor in calibration mode.
	 * 
	 * @param sensorID
	 *            The ID of the sensor to calibrate
	 */
	public static byte[] CalibrateFrame(long sensorID) {
		// Same header as the ultrasonic calibrate frame (0x74, four ID bytes, 0x03) but with no
		// distance field.
		byte[] api = new byte[6];

		api[0] = 0x74;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = 0x03;

		return api;
	}

	/**
	 * Get the defaults for this application profile
	 * 
	 * @return The set of default global and profile settings
	 */
	public static Map<String, Object> GetDefaults(Version version,
			eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase
				.GetDefaults(version, platform);

		// 65535 sets all 16 bits.
		dic.put("DefaultHysteresis", (long) 65535);

		dic.put("DefaultMinimumThreshold", (long) 0);

		dic.put("DefaultMaximumThreshold", (long) 50);

		dic.put("DefaultCalibration1", (long) 50);

		return dic;

	}
}
