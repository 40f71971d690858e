/*
 * Decodes a sensor payload into a single 64-bit pulse count and builds a six-byte calibrate
 * command for one sensor. GetDefaults starts from the shared base defaults, overrides the
 * threshold and calibration slots and adjusts one of them by firmware platform and version.
 * SensorEdit reads those defaults, then clamps each supplied setting and writes it onto the
 * Sensor. It marks each configuration group dirty only when one of its settings was supplied; the
 * older per-group update methods do the same work with fewer checks.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FilteredPulseCounter64Base extends _ApplicationBase
{
	public static long BelroniaApplicationID = 90;

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType()
	{
	return ProfileType;
	}

	@Override
	public List<Datum> getData() {
	return Arrays.asList(new Datum("Count", Count));
	}

	public void setData(List<Datum> value) {
		Data = value;
	}
	public List<Datum> Data;


	public long Count;

	public FilteredPulseCounter64Base()
	{
	}


	/**
	 * The six-byte layout is built first; the first four bytes that BitConverter returns for the
	 * long ID then overwrite positions 1 to 4, so higher ID bytes are dropped.
	 */
	public static byte[] CalibrateFrame(long sensorID)
	{
	// command byte, 4-byte sensor ID, trailing 0x03
	byte[] api = new byte[] { 0x74, 0x00, 0x00, 0x00, 0x00, 0x03 };
	System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
	return api;
	}


	public static FilteredPulseCounter64Base Create(int state, byte[] rawData) throws Exception {
	FilteredPulseCounter64Base obj = new FilteredPulseCounter64Base();


	//64-bit Total Count
	Extensions.debug(Extensions.hexStr(rawData), 0x34);
	// The whole payload is one 64-bit value read from offset 0, so rawData needs at least eight
	// bytes.
	obj.Count = BitConverter.toInt64(rawData, 0);

	return obj;
	}

	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{

	// Only the threshold and calibration keys are overridden here; every other key keeps the base
	// value.
	Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

	//Aware State Overflow Count
	dic.put("DefaultMinimumThreshold", -1L);
	//Overflow Count
	dic.put("DefaultMaximumThreshold", -1L);
	//Pulse Edge Detection
	dic.put("DefaultCalibration1", 0L);
	dic.put("DefaultCalibration2", 1L);
	//Accumulate
	dic.put("DefaultCalibration3", 1L);
	//Filtering
	dic.put("DefaultCalibration4", 2L);


	//Commercial firmware older than 2.4.0.6
	if (platform == eFirmwareGeneration.Commercial && version.compareTo(new Version("2.4.0.6")) == -1)
	{
		dic.put("DefaultCalibration2", 1200L);
	}

	return dic;
	}

	/// <param name="sens">The sensor to message out.</param>
	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
	{
	// After the report interval is stored, the active state interval is lowered to match if it is
	// longer, so it never exceeds the heartbeat; with heartbeat 5 and active interval 10, both end
	// at 5.
	sens.ReportInterval = heartbeat;
	if (sens.ReportInterval < sens.getActiveStateInterval()) {
		sens.setActiveStateInterval(sens.ReportInterval);
	}
	sens.GeneralConfig1Dirty = sendSensorUpdate;
	}


	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
	{
	sens.ReportInterval = heartBeat;
	sens.setActiveStateInterval(activeStateInterval);
	if (sens.ReportInterval < sens.getActiveStateInterval()) {
		sens.setActiveStateInterval(sens.ReportInterval);
	}
	// The link interval is clamped to 0..250 before storing; 300 becomes 250.
	if (transmitIntervalLink < 0) {
		transmitIntervalLink = 0;
	} else if (transmitIntervalLink > 250) {
		transmitIntervalLink = 250;
	}
	sens.TransmitIntervalLink = transmitIntervalLink;
	sens.GeneralConfig1Dirty = sendSensorUpdate;
	}


	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
	if (recovery < 0) {
		recovery = 0;
	}
	if (recovery > 10) {
		recovery = 10;
	}
	sens.Recovery = recovery;
	sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, long awareOverflowCount, long overflowCount, Boolean sendSensorUpdate)
	{
	// Both counts are stored as given with no range check, unlike SensorEdit, which maps values
	// below 1 to defaults.
	sens.setMinimumThreshold(awareOverflowCount);
	sens.setMaximumThreshold(overflowCount);
	sens.setProfileConfig1Dirty(sendSensorUpdate);
	}


	@Deprecated
	public static void UpdateSensorProfileConfig2(Sensor sens, Boolean accumulate, int edge, int filter, Boolean sendSensorUpdate)
	{
	// Edge and filter are each clamped to 0..2, and accumulate is stored as 1 or 0 in calibration
	// slot 3.
	if (edge > 2) {
		edge = 2;
	} else if (edge < 0) {
		edge = 0;
	}
	sens.setCalibration1(edge);
	sens.setCalibration3(accumulate?1L:0L);
	if (filter > 2) {
		filter = 2;
	} else if (filter < 0) {
		filter = 0;
	}
	sens.setCalibration4(filter);
	sens.setProfileConfig2Dirty(sendSensorUpdate);
	}

	/// 
	/// <param name="sens">The sensor to message out.</param>
	/// <param name="heartBeat">Your desired Report Interval in minutes.</param>
	/// <param name="awareStateHeartBeat">The Active State Heart Beat Interval in minutes.  It is never allowed to exceed the normal HeartBeat.</param>
	/// <param name="overflowCount">Pulse count overflow; values below 1 fall back to the default.</param>
	/// <param name="awareStateOverflowCount">Pulse count overflow while in the aware state.</param>
	/// <param name="accumulate">Whether the count keeps accumulating.</param>
	/// <param name="pulseEdgeDetection">Pulse edge detection mode, from 0 to 2.</param>
	/// <param name="filter">Filter setting, from 0 to 2.</param>
	/// <param name="failedTransmissionsBeforeLinkMode">Number of failed transmissions before the sensor enters link mode, from 0 to 10.</param>
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer overflowCount, Integer awareStateOverflowCount, Boolean accumulate, Integer pulseEdgeDetection, Integer filter, Integer failedTransmissionsBeforeLinkMode)
	{
	// The defaults come from the sensor's own firmware version and generation, so the fallback
	// overflow count below follows the same rules as GetDefaults.
	Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

	// Each flag covers one configuration group and stays false unless a setting in that group is
	// supplied; a null argument leaves that sensor field untouched.
	Boolean generalConfig1 = false;
	Boolean generalConfig2 = false;
	Boolean profileConfig1 = false;
	Boolean profileConfig2 = false;

	//HeartBeat
	if (heartBeat != null)
	{
		// Heartbeat is clamped to 0.017..720 minutes; 1000 becomes 720.
		if (heartBeat < 0.017)
		{
			heartBeat = 0.017;
		}
		if (heartBeat > 720.0)
		{
			heartBeat = 720.0;
		}
		//Active State Heart Beat
		if (awareStateHeartBeat != null)
		{
			// With both intervals supplied, the aware interval is capped at the clamped heartbeat
			// here and clamped again in the next block.
			if (heartBeat < awareStateHeartBeat)
			{
				awareStateHeartBeat = heartBeat;
			}
		}
		else
		{
			// With no aware interval supplied, the sensor's current active interval is pulled down
			// to the new heartbeat when it is longer.
			if (heartBeat < sens.getActiveStateInterval())
			{
				sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
			}
		}
		sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
		generalConfig1 = true;
	}
	if (awareStateHeartBeat != null)
	{
		if (awareStateHeartBeat < 0.017)
		{
			awareStateHeartBeat = 0.017;
		}
		if (awareStateHeartBeat > 720.0)
		{
			awareStateHeartBeat = 720.0;
		}
		//Active State Heart Beat
		if (heartBeat != null)
		{
			if (heartBeat < awareStateHeartBeat)
			{
				awareStateHeartBeat = heartBeat;
			}
		}
		else
		{
			// With no heartbeat supplied, the aware interval is capped by the interval already
			// stored on the sensor.
			if (sens.ReportInterval < awareStateHeartBeat)
			{
				awareStateHeartBeat = sens.ReportInterval;
			}
		}
		sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
		generalConfig1 = true;
	}
	//Overflow Count
	if (overflowCount != null)
	{
		if (overflowCount < 1)
		{
			// A count below 1 takes the default from the map, which GetDefaults sets to -1, so 0
			// or -5 is stored as -1.
			overflowCount = Integer.parseInt(dic.get("DefaultMaximumThreshold").toString());
		}
		sens.setMaximumThreshold(overflowCount != null ? overflowCount : 1);
		profileConfig1 = true;
	}
	//Aware State Overflow Count
	if (awareStateOverflowCount != null)
	{
		// This block runs after the overflow block, so a value below 1 copies the maximum
		// threshold just written; overflowCount 500 with awareStateOverflowCount 0 stores 500 in
		// both.
		if (awareStateOverflowCount < 1)
		{
			sens.setMinimumThreshold(sens.getMaximumThreshold());
		}
		else
		{
			sens.setMinimumThreshold(awareStateOverflowCount != null ? awareStateOverflowCount : 1);
		}
		profileConfig1 = true;
	}
	//Rolling or Static Count
	if (accumulate != null)
	{
		//Accumulate
		if (accumulate != null && accumulate)
		{
			sens.setCalibration3(1);
		}
		else
		{
			sens.setCalibration3(0);
		}
		profileConfig2 = true;
	}
	//PulseEdgeDetection
	if (pulseEdgeDetection != null)
	{
		// Edge detection is clamped to 0..2; 7 becomes 2 and -1 becomes 0.
		if (pulseEdgeDetection > 2)
		{
			pulseEdgeDetection = 2;
		}
		else if (pulseEdgeDetection < 0)
		{
			pulseEdgeDetection = 0;
		}
		sens.setCalibration1(pulseEdgeDetection);
		profileConfig2 = true;
	}
	//Filter
	if (filter != null)
	{
		// The filter uses the same 0..2 clamp, stored in calibration slot 4.
		if (filter > 2)
		{
			filter = 2;
		}
		if (filter < 0)
		{
			filter = 0;
		}
		sens.setCalibration4(filter != null ? filter : 0);
		profileConfig2 = true;
	}
	//Link Mode
	if (failedTransmissionsBeforeLinkMode != null)
	{
		// The failed-transmission count is clamped to 0..10 before it becomes the sensor's
		// recovery value.
		if (failedTransmissionsBeforeLinkMode < 0)
		{
			failedTransmissionsBeforeLinkMode = 0;
		}
		if (failedTransmissionsBeforeLinkMode > 10)
		{
			failedTransmissionsBeforeLinkMode = 10;
		}
		sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
		generalConfig2 = true;
	}

	// Every flag is passed, so a group with no supplied setting is handed false rather than
	// skipped.
	sens.setGeneralConfig1Dirty(generalConfig1);
	sens.setGeneralConfig2Dirty(generalConfig2);
	sens.setProfileConfig1Dirty(profileConfig1);
	sens.setProfileConfig2Dirty(profileConfig2);

	}

	/**
	 * Most of these defaults repeat the base class values; only the threshold and calibration
	 * values are set in this class.
	 */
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
	 * Both thresholds default to -1, the same value GetDefaults puts in the map for them.
	 */
	public static long DefaultMinimumThreshold = -1;
	public static long DefaultMaximumThreshold = -1;
	public static long DefaultCalibration1 = 0;
	public static long DefaultCalibration2 = 1200;
	public static long DefaultCalibration3 = 1;
	public static long DefaultCalibration4 = 2;

	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

}
