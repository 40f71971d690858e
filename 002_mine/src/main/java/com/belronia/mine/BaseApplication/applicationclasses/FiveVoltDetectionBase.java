/*
 * Describes a voltage-presence sensor application built on DryContactBase. Create turns the first
 * payload byte into the Presence flag, and getData reports it as a single datum. GetDefaults and
 * the static Default fields override the event detection defaults (type 1, period 50, count 6,
 * rearm time 2, bistable 1) and copy the other defaults from _ApplicationBase. The Update and
 * SensorEdit methods validate settings, write them onto a Sensor and set its GeneralConfig1,
 * GeneralConfig2 and ProfileConfig1 dirty flags to mark which configuration groups changed.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FiveVoltDetectionBase extends DryContactBase
{
	// <summary>
	// Register This Class with its Application ID
	// </summary>
	public static long BelroniaApplicationID = 71;

	// <summary>
	// Register This Class with its profile type
	// </summary>
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;

	public List<Datum> Data;

	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}

	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum("Voltage Present:", Presence));
	}

	/**
	 * Only rawData[0] is read. Java bytes are signed, so values 1 to 127 give true, while 0 and
	 * raw values 128 to 255, which read as negative, give false.
	 */
	public static FiveVoltDetectionBase Create(int state, byte[] rawData) throws Exception
	{
		FiveVoltDetectionBase obj = new FiveVoltDetectionBase();
		obj.Presence = rawData[0] > 0;

		return obj;
	}

	/**
	 * Starts from the base class map for this firmware and replaces the five event detection
	 * entries with the same values the static fields below hold.
	 */
	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration version)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, version);
		dic.put("DefaultEventDetectionType", 1);
		dic.put("DefaultEventDetectionPeriod", 50);
		dic.put("DefaultEventDetectionCount", 6);
		dic.put("DefaultRearmTime", 2);
		dic.put("DefaultBiStable", 1);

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
	public static long DefaultMinimumThreshold = _ApplicationBase.DefaultMinimumThreshold;
	public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
	public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
	public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
	public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
	public static int DefaultEventDetectionType = 1;
	public static int DefaultEventDetectionPeriod = 50;
	public static int DefaultEventDetectionCount = 6;
	public static int DefaultRearmTime = 2;
	public static int DefaultBiStable = 1;

	/**
	 * Sets the report interval and lowers the active state interval when it is longer, keeping it
	 * no greater than the report interval. The GeneralConfig1 flag takes sendSensorUpdate as
	 * given, so false clears it.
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

		// Clamped to 0..250, so -5 becomes 0.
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
		// Clamped to 0..10 before it is stored as Recovery.
		if (recovery < 0)
			recovery = 0;
		if (recovery > 10)
			recovery = 10;

		sens.Recovery = recovery;

		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	/**
	 * The event detection type is stored without a range check, whereas SensorEdit accepts only 0,
	 * 1 or 2. The rearm time is clamped to 1..600.
	 */
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int eventDectionType, int rearmTime,
			Boolean sendSensorUpdate)
	{
		sens.setEventDetectionType(eventDectionType);

		if (rearmTime < 1)
			rearmTime = 1;
		if (rearmTime > 600)
			rearmTime = 600;

		sens.setRearmTime(rearmTime);
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	/**
	 * Applies only the non-null arguments, then sets the GeneralConfig1, GeneralConfig2 and
	 * ProfileConfig1 flags to whether each group changed. A call with every argument null
	 * therefore clears all three, and the ProfileConfig2 flag is left as it was.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat,
			Integer enterAwareStateWhenVoltageIs, Integer timeToReArm, Integer failedTransmissionsBeforeLinkMode)
	{
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;

		// HEARTBEAT
		if (heartBeat != null)
		{
			// Clamped to 0.017..720, so 0.01 becomes 0.017.
			if (heartBeat < 0.017)
				heartBeat = 0.017;
			if (heartBeat > 720)
				heartBeat = 720.0;

			// A supplied aware heartbeat is capped at the new heartbeat before the next block
			// runs. For example, heartBeat 5 with awareStateHeartBeat 60 leaves an active state
			// interval of 5. Without an aware value, the current active interval is lowered only
			// if it is longer.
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

			// If no heartbeat was passed, the sensor's current report interval is the cap.
			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			} else if (sens.ReportInterval < awareStateHeartBeat)
				awareStateHeartBeat = sens.ReportInterval;

			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
			generalConfig1 = true;
		}

		// EVENTDETECTIONTYPE
		if (enterAwareStateWhenVoltageIs != null)
		{
			// Only 0, 1 or 2 are stored. Any other value changes nothing and leaves profileConfig1
			// unset by this block.
			if (enterAwareStateWhenVoltageIs == 0)
			{
				sens.setEventDetectionType(0);
				profileConfig1 = true;
			} else if (enterAwareStateWhenVoltageIs == 1)
			{
				sens.setEventDetectionType(1);
				profileConfig1 = true;
			} else if (enterAwareStateWhenVoltageIs == 2)
			{
				sens.setEventDetectionType(2);
				profileConfig1 = true;
			}
		}

		// REARMTIME
		if (timeToReArm != null)
		{
			// Clamped to 1..600, so 0 becomes 1 and 900 becomes 600.
			if (timeToReArm < 1)
				timeToReArm = 1;
			if (timeToReArm > 600)
				timeToReArm = 600;

			sens.setRearmTime(timeToReArm != null ? timeToReArm : Integer.parseInt(dic.get("DefaultRearmTime").toString()));
			profileConfig1 = true;
		}

		// RECOVERY
		if (failedTransmissionsBeforeLinkMode != null)
		{
			// Clamped to 0..10 and stored as Recovery, which marks the GeneralConfig2 group.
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
	}

}
