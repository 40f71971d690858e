/*
 * Decodes a vehicle presence message into a signal strength and the raw state value, exposes both
 * as named Datum entries, and supplies this profile's defaults on top of the base defaults.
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

/** Reads vehicle presence state and signal strength */
public class VehiclePresenceBase extends _ApplicationBase {

	/**
	 * Fixed application identifier for this profile.
	 */
	public static final long BelroniaApplicationID = 33;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	/** Signal strength */
	public int Strength;

	public int getStrength() {
		return Strength;
	}

	public void setStrength(int Strength) {
		this.Strength = Strength;
	}

	/** The raw state of the sensor */
	public int State;

	public int getState() {
		return State;
	}

	public void setState(int State) {
		this.State = State;
	}

	public List<Datum> Data;

	/**
	 * Builds a new fixed-size list on each call, with Strength first and State second.
	 */
	public List<Datum> getData() {
		return Arrays.asList(new Datum[] {

				new Datum("Strength", Strength),

				new Datum("State", State), });
	}

	public static VehiclePresenceBase Create(int state, byte[] rawData)
			throws Exception {
		VehiclePresenceBase obj = new VehiclePresenceBase();

		byte[] bytes = new byte[2];

		// Copies the first two bytes and reads them with ToUInt16, so a rawData array shorter than
		// two bytes makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(rawData, 0, bytes, 0, 2);
		obj.Strength = BitConverter.ToUInt16(bytes, 0);

		// Keeps the state argument as given, without decoding any of its bits.
		obj.State = state;

		return obj;
	}

	/**
	 * Get the defaults for this application profile
	 * 
	 * @return The set of default global and profile settings
	 */
	public static Map<String, Object> GetDefaults(Version version,
			eFirmwareGeneration platform) {
		// Overrides only the two thresholds and two calibrations; hysteresis and every other key
		// keep whatever the base map holds.
		Map<String, Object> dic = _ApplicationBase
				.GetDefaults(version, platform);

		dic.put("DefaultMinimumThreshold", (long) 3);

		dic.put("DefaultMaximumThreshold", (long) 50);

		dic.put("DefaultCalibration1", (long) 1000);

		dic.put("DefaultCalibration2", (long) 3);

		return dic;

	}

}
