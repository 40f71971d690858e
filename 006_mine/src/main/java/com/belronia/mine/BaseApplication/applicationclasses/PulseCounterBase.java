/*
 * Decodes a pulse-counter reading and edits a sensor's pulse-counting settings. Create reads two
 * 16-bit values from the start of a frame into Count and PastCount, and getData returns them as
 * named Datum entries. GetDefaults adds threshold and calibration entries to the base defaults
 * map, and the static Default fields hold the same numbers alongside values copied from
 * _ApplicationBase. The Update methods and SensorEdit clamp each input to a range, write it onto
 * the Sensor, and then set the dirty flag of each config group they touched.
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

public class PulseCounterBase extends _ApplicationBase {

	public static long BelroniaApplicationID = 48L;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	/**
	 * @return the profileType
	 */
	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	public List<Datum> Data;

	@Override
	public List<Datum> getData() {
		// Builds a new fixed-size list from the current Count and PastCount on each call, in that
		// order.
		return Arrays.asList(new Datum[] { new Datum("Count", Count), new Datum("PastCount", PastCount) });
	}

	public int Count;
	public int PastCount;

	// The frame is always read from the start of the data; the first parameter is not used.
	public static PulseCounterBase Create(int state, byte[] data) throws Exception {
		PulseCounterBase retVal = new PulseCounterBase();
		// Count comes from bytes 0–1 and PastCount from bytes 2–3, so the frame needs at least
		// four bytes.
		retVal.Count = BitConverter.ToUInt16(data, 0);
		retVal.PastCount = BitConverter.ToUInt16(data, 2);
		return retVal;
	}

	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration type) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, type);
		// Both thresholds default to 0xFFFF (65535), the same upper bound that counts per interval
		// are clamped to below.
		dic.put("DefaultMinimumThreshold", 0xFFFFL);
		dic.put("DefaultMaximumThreshold", 0xFFFFL);
		dic.put("DefaultCalibration1", 0L);
		// Calibration1 holds pulse edge detection (clamped 0–2), Calibration2 the debounce time in
		// ms (clamped 12–60000), and Calibration3 the accumulate flag (0 or 1), so 50 is a
		// debounce default inside its range.
		dic.put("DefaultCalibration2", 50L);
		dic.put("DefaultCalibration3", 0L);
		dic.put("DefaultCalibration4", -1L);
		return dic;
	}

	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
	public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;

	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
	/**
	 * These mirror the numbers GetDefaults puts in its map; change both together.
	 */
	public static long DefaultMinimumThreshold = 0xFFFFL;
	public static long DefaultMaximumThreshold = 0xFFFFL;
	public static long DefaultCalibration1 = 0L;
	public static long DefaultCalibration2 = 50L;
	public static long DefaultCalibration3 = 0L;
	public static long DefaultCalibration4 = -1L;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean commitImmediately) {

		sens.ReportInterval = heartBeat;
		// The active-state interval is never left above the report interval: heartBeat 10 with an
		// active interval of 30 lowers it to 10.
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);

		// The flag takes commitImmediately as given, so passing false clears a pending change for
		// this group.
		sens.GeneralConfig1Dirty = commitImmediately;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double awakeHeartBeat, double sleepHeartBeat,
			int transmissionPerAwakeState, Boolean commitImmediately) {

		sens.ReportInterval = awakeHeartBeat;
		sens.setActiveStateInterval(sleepHeartBeat);
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);

		// Clamped to 0–250; for example, 300 is stored as 250.
		if (transmissionPerAwakeState < 0)
			transmissionPerAwakeState = 0;
		else if (transmissionPerAwakeState > 250)
			transmissionPerAwakeState = 250;

		sens.TransmitIntervalLink = transmissionPerAwakeState;

		sens.GeneralConfig1Dirty = commitImmediately;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sensor, int failedTransmissionsBeforeLinkMode,
			Boolean commitImmediately) {

		// Clamped to 0–10 before being stored as Recovery.
		if (failedTransmissionsBeforeLinkMode < 0)
			failedTransmissionsBeforeLinkMode = 0;
		if (failedTransmissionsBeforeLinkMode > 10)
			failedTransmissionsBeforeLinkMode = 10;
		sensor.Recovery = failedTransmissionsBeforeLinkMode;

		sensor.GeneralConfig2Dirty = commitImmediately;
	}

	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sensor, long countsPerInterval, Boolean commitImmediately) {

		// A value below 1 falls back to 65535 and a value above 0xFFFF is capped, so 0 and 70000
		// both end up as 65535. The minimum then copies the maximum.
		sensor.setMaximumThreshold(countsPerInterval);
		if (sensor.getMaximumThreshold() < 1)
			sensor.setMaximumThreshold(DefaultMaximumThreshold);
		if (sensor.getMaximumThreshold() > 0xFFFF)
			sensor.setMaximumThreshold(0xFFFF);
		sensor.setMinimumThreshold(sensor.getMaximumThreshold());

		sensor.setProfileConfig1Dirty(commitImmediately);
	}

	@Deprecated
	public static void UpdateSensorProfileConfig2(Sensor sensor, int debounceTimeMs, int pulseEdgeDetection,
			Boolean commitImmediately) {

		// Edge detection is clamped to 0–2 and debounce to 12–60000 ms; for example, 5 ms becomes
		// 12.
		if (pulseEdgeDetection > 2)
			pulseEdgeDetection = 2;
		else if (pulseEdgeDetection < 0)
			pulseEdgeDetection = 0;
		sensor.setCalibration1(pulseEdgeDetection);

		if (debounceTimeMs < 12)
			debounceTimeMs = 12;
		if (debounceTimeMs > 60000)
			debounceTimeMs = 60000;
		sensor.setCalibration2(debounceTimeMs);

		sensor.setProfileConfig2Dirty(commitImmediately);
	}

	public static void SensorEdit(Sensor sensor, Double heartBeat, Integer countsPerInterval, Boolean accumulateCounts,
			Integer pulseEdgeDetection, Integer debounceTimeMs, Integer failedTransmissionsBeforeLinkMode) {
		// The defaults map is read only when countsPerInterval is below 1.
		Map<String, Object> defaults = GetDefaults(new Version(sensor.FirmwareVersion), sensor.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;
		// A null argument leaves its setting and dirty flag untouched. Heartbeat is clamped to
		// 0.017–720 and written to both the active-state and report intervals, so the two end up
		// equal.
		if (heartBeat != null) {
			if (heartBeat < 0.017)
				heartBeat = 0.017;
			if (heartBeat > 720.0)
				heartBeat = 720.0;

			sensor.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
			sensor.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
			generalConfig1 = true;
		}

		if (countsPerInterval != null) {
			if (countsPerInterval < 1)
				countsPerInterval = Integer.parseInt(defaults.get("DefaultMaximumThreshold").toString());
			if (countsPerInterval > 0xFFFF)
				countsPerInterval = 0xFFFF;

			sensor.setMaximumThreshold(countsPerInterval);
			sensor.setMinimumThreshold(sensor.getMaximumThreshold());
			profileConfig1 = true;
		}

		// true stores 1 and false stores 0 in Calibration3, marking profile config 2.
		if (accumulateCounts != null) {
			if (accumulateCounts)
				sensor.setCalibration3(1L);
			else
				sensor.setCalibration3(0L);
			profileConfig2 = true;
		}

		if (pulseEdgeDetection != null) {
			if (pulseEdgeDetection > 2)
				pulseEdgeDetection = 2;
			else if (pulseEdgeDetection < 0)
				pulseEdgeDetection = 0;

			sensor.setCalibration1(pulseEdgeDetection);
			profileConfig2 = true;
		}

		if (debounceTimeMs != null) {
			if (debounceTimeMs < 12)
				debounceTimeMs = 12;
			if (debounceTimeMs > 60000)
				debounceTimeMs = 60000;

			sensor.setCalibration2((debounceTimeMs != null) ? debounceTimeMs : 0);
			profileConfig2 = true;
		}

		if (failedTransmissionsBeforeLinkMode != null) {

			if (failedTransmissionsBeforeLinkMode < 0)
				failedTransmissionsBeforeLinkMode = 0;
			if (failedTransmissionsBeforeLinkMode > 10)
				failedTransmissionsBeforeLinkMode = 10;
			sensor.Recovery = (failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode
					: _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}
		// All four flags are overwritten on every call, so a group that was dirty before but is
		// not edited here is reset to false.
		sensor.setGeneralConfig1Dirty(generalConfig1);
		sensor.setGeneralConfig2Dirty(generalConfig2);
		sensor.setProfileConfig1Dirty(profileConfig1);
		sensor.setProfileConfig2Dirty(profileConfig2);

	}
}
