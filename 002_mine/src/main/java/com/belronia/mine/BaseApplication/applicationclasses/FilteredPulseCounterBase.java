/*
 * Describes a pulse-counting sensor application. Create decodes a four-byte reading into two
 * 16-bit counts, getData exposes the current count, and CalibrateFrame builds a six-byte command
 * for a sensor ID. GetDefaults and the static Default fields supply configuration defaults,
 * overriding the threshold and calibration values inherited from _ApplicationBase. The Update and
 * SensorEdit methods write validated settings onto a Sensor and set its GeneralConfig1,
 * GeneralConfig2, ProfileConfig1 and ProfileConfig2 dirty flags to mark which configuration groups
 * changed. Pulse settings live in the sensor's calibration slots: edge detection in Calibration1,
 * accumulate in Calibration3 and filter in Calibration4, while the overflow counts go into the
 * minimum and maximum thresholds.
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

public class FilteredPulseCounterBase extends _ApplicationBase
{

	// <summary>
	// Register This Class with its Application ID
	// </summary>
	public static long BelroniaApplicationID = 73;

	// <summary>
	// Register This Class with its profile type
	// </summary>
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}

	/**
	 * Filled from the first two bytes of the raw payload by Create, and the only value getData
	 * reports.
	 */
	public int Count;
	/**
	 * Filled from bytes 2 and 3 of the raw payload by Create and not included in getData.
	 */
	public int PastCount;
	public List<Datum> Data;

	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum("Count", Count));
	}

	/**
	 * Builds a six-byte frame. Byte 0 is fixed at 116, bytes 1 to 4 are the first four bytes
	 * BitConverter.getBytes yields for the sensor ID, and byte 5 is fixed at 3.
	 */
	public static byte[] CalibrateFrame(long sensorID)
	{
		byte[] api = new byte[6];
		api[0] = 116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = (byte) 3;
		return api;
	}

	/**
	 * rawData must hold at least four bytes. They are read as two unsigned 16-bit values at
	 * offsets 0 and 2, so each count ranges from 0 to 65535.
	 */
	public static FilteredPulseCounterBase Create(int state, byte[] rawData) throws Exception
	{
		FilteredPulseCounterBase obj = new FilteredPulseCounterBase();
		obj.Count = BitConverter.ToUInt16(rawData, 0);
		obj.PastCount = BitConverter.ToUInt16(rawData, 2);

		return obj;
	}

	/**
	 * Starts from the map the base class builds for this firmware and overrides the threshold and
	 * calibration entries. SensorEdit reads DefaultMaximumThreshold from this map.
	 */
	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration version)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, version);

		dic.put("DefaultMinimumThreshold", -1L);
		dic.put("DefaultMaximumThreshold", -1L);
		dic.put("DefaultCalibration1", 0L);
		dic.put("DefaultCalibration2", 0L);
		dic.put("DefaultCalibration3", 1L);
		dic.put("DefaultCalibration4", 1L);

		if (firmwareVersion.compareTo(new Version("2.4.0.6")) == -1 && version == eFirmwareGeneration.Commercial)
			dic.put("DefaultCalibration2", 630L);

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
	public static long DefaultMinimumThreshold = -1;
	public static long DefaultMaximumThreshold = -1;
	public static long DefaultCalibration1 = 0;
	public static long DefaultCalibration2 = 630;
	public static long DefaultCalibration3 = 0;
	public static long DefaultCalibration4 = 1;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	/**
	 * Sets the report interval and lowers the active state interval when it is longer, so the
	 * active interval never exceeds the report interval. The GeneralConfig1 flag is assigned
	 * rather than only set, so passing false clears it.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartbeat;

		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval,
			int transmitIntervalLink, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);

		// Clamped to 0..250, so 300 is stored as 250.
		if (transmitIntervalLink < 0)
			transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250)
			transmitIntervalLink = 250;

		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
		if (recovery < 0)
			recovery = 0;
		if (recovery > 10)
			recovery = 10;

		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, long awareOverflowCount, long overflowCount,
			Boolean sendSensorUpdate)
	{
		sens.setMinimumThreshold(awareOverflowCount);
		sens.setMaximumThreshold(overflowCount);
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	/**
	 * Edge and filter are each clamped to 0..2 before storing. Accumulate is stored in
	 * Calibration3 as 1 or 0.
	 */
	@Deprecated
	public static void UpdateSensorProfileConfig2(Sensor sens, Boolean accumulate, int edge, int filter,
			Boolean sendSensorUpdate)
	{
		if (edge > 2)
			edge = 2;
		else if (edge < 0)
			edge = 0;
		sens.setCalibration1(edge);
		sens.setCalibration3(accumulate ? 1L : 0L);

		if (filter > 2)
			filter = 2;
		else if (filter < 0)
			filter = 0;
		sens.setCalibration4(filter);

		sens.setProfileConfig2Dirty(sendSensorUpdate);
	}

	/**
	 * Applies only the non-null arguments and leaves other settings as they are. It then sets each
	 * of the four dirty flags to whether its group was touched, so a call with every argument null
	 * clears all four flags.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer overflowCount,
			Integer awareStateOverflowCount, Boolean accumulate, Integer pulseEdgeDetection, Integer filter,
			Integer failedTransmissionsBeforeLinkMode)
	{

		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		// HEARTBEAT
		if (heartBeat != null)
		{
			// Clamped to 0.017..720, so 1000 becomes 720.0 and 0 becomes 0.017.
			if (heartBeat < 0.017)
				heartBeat = 0.017;
			if (heartBeat > 720)
				heartBeat = 720.0;

			// A supplied aware heartbeat is capped at the new heartbeat before its own block runs.
			// For example, heartBeat 10 with awareStateHeartBeat 30 stores 10 as the active state
			// interval. Without an aware value, the active interval is lowered only if it is
			// longer than the new heartbeat.
			if (awareStateHeartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			} else if (heartBeat < sens.getActiveStateInterval())
			{
				sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
			}

			sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
			generalConfig1 = true;
		}

		// AWARESTATEHEARTBEAT
		if (awareStateHeartBeat != null)
		{
			if (awareStateHeartBeat < 0.017)
				awareStateHeartBeat = 0.017;
			if (awareStateHeartBeat > 720)
				awareStateHeartBeat = 720.0;

			// With no new heartbeat, the cap is the sensor's current report interval instead.
			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			} else if (sens.ReportInterval < awareStateHeartBeat)
				awareStateHeartBeat = sens.ReportInterval;

			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
			generalConfig1 = true;
		}

		// OVERFLOWCOUNT
		if (overflowCount != null)
		{
			// Values below 1 fall back to DefaultMaximumThreshold from GetDefaults, parsed from
			// its string form. With the map's -1, an input of 0 stores -1.
			if (overflowCount < 1)
				overflowCount = Integer.parseInt(dic.get("DefaultMaximumThreshold").toString());
			sens.setMaximumThreshold(overflowCount != null ? overflowCount.intValue() : 1L);
			profileConfig1 = true;
		}

		// AWARESTATEOVERFLOWCOUNT
		if (awareStateOverflowCount != null)
		{
			// Values below 1 copy the current maximum threshold, which the block above may just
			// have set. This is why overflowCount must be applied first.
			if (awareStateOverflowCount < 1)
			{
				sens.setMinimumThreshold(sens.getMaximumThreshold());
			}
			else
				sens.setMinimumThreshold(awareStateOverflowCount != null ? awareStateOverflowCount.intValue() : 1L);
			profileConfig1 = true;
		}

		// ACCUMULATE
		if (accumulate != null)
		{
			if (accumulate != null && accumulate)
				sens.setCalibration3(1L);
			else
				sens.setCalibration3((long) 0);

			profileConfig2 = true;
		}

		// PULSEEDGEDETECTION
		if (pulseEdgeDetection != null)
		{
			// Clamped to 0..2 and stored in Calibration1.
			if (pulseEdgeDetection > 2)
				pulseEdgeDetection = 2;
			else if (pulseEdgeDetection < 0)
				pulseEdgeDetection = 0;
			sens.setCalibration1(pulseEdgeDetection);
			profileConfig2 = true;
		}

		// FILTER
		if (filter != null)
		{
			if (filter > 2)
				filter = 2;
			if (filter < 0)
				filter = 0;
			sens.setCalibration4(filter);
			profileConfig2 = true;
		}

		// RECOVERY
		if (failedTransmissionsBeforeLinkMode != null)
		{
			// Clamped to 0..10 and stored as Recovery, so 15 becomes 10.
			if (failedTransmissionsBeforeLinkMode < 0)
				failedTransmissionsBeforeLinkMode = 0;
			if (failedTransmissionsBeforeLinkMode > 10)
				failedTransmissionsBeforeLinkMode = 10;
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : DefaultRecovery;

			generalConfig2 = true;
		}
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
	}
}
