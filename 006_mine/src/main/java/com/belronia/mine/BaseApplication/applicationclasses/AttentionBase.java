/*
 * Models a device reading made of two payload bytes, of which only Notifications is reported as
 * data, and supplies its configuration defaults as both a keyed map and static fields. SensorEdit
 * turns user-facing settings into raw sensor fields by clamping ranges, scaling minutes to seconds
 * and packing values into bit fields. Each setting it changes marks one of four configuration
 * groups, and those marks are written to the sensor as dirty flags at the end.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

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

public class AttentionBase extends ActiveIDBase {
	/**
	 * Filled from payload byte 0 by Create and the only value getData reports.
	 */
	public byte Notifications;
	/**
	 * Filled from payload byte 1 by Create; not included in getData.
	 */
	public byte SensorReadings;
	public List<Datum> Data;

	public static long BelroniaApplicationID = 13;

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	@Override
	public List<Datum> getData() {
		return Arrays.asList(new Datum("Notifications", Notifications));
	}

	/**
	 * The payload needs at least two bytes, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static AttentionBase Create (int SensorID, byte[] payload) throws Exception {
		AttentionBase sens = new AttentionBase();
		sens.Notifications = payload[0];
		sens.SensorReadings = payload[1];
		return sens;
	}

	/**
	 * Starts from the shared base map and overwrites keys with this application's values, with
	 * thresholds and calibrations stored as Long and recovery as Integer.
	 */
	public static Map<String, Object> GetDefaults (Version firmwareVersion, eFirmwareGeneration eFirmwareGeneration) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults (firmwareVersion, eFirmwareGeneration);
		dic.put("DefaultRecovery", 101);
		dic.put("DefaultHysteresis", 60L); // 1 minute
		dic.put("DefaultMinimumThreshold", 4L);
		dic.put("DefaultMaximumThreshold", -1L);
		dic.put("DefaultCalibration1", 39321720L);
		dic.put("DefaultCalibration2", 327681537L);
		dic.put("DefaultCalibration3", -1L);
		dic.put("DefaultCalibration4", 32L);
		return dic;
	}

	 /**
	  * These static defaults mostly copy _ApplicationBase, while hysteresis and the calibrations
	  * are fixed here.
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
	 public static long DefaultHysteresis = 60; // 1 minute
	 public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
	 public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	 public static long DefaultCalibration1 = 39321720L;
	 public static long DefaultCalibration2 = 16385537L;
	 public static long DefaultCalibration3 = -1L;
	 public static long DefaultCalibration4 = 32;
	 public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	 public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	 public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	 public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	 public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	@Deprecated
	public static void UpdateSensorProfileConfig1 (Sensor sens, int measurementsPerTransmission,
			double hysteresis, double minimumThreshold, double maximumThreshold, boolean fahrenheit, Boolean sendSensorUpdate) {
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);
		// Hysteresis is stored in tenths and treated as a span, so Fahrenheit input gets only the
		// 5/9 scale: 9 becomes 5, which is stored as 50. The thresholds instead go through
		// Extensions.ToCelsius.
		sens.setHysteresis((long)(hysteresis * ((fahrenheit)? (5.0/9.0): 1) * 10));
		sens.setMinimumThreshold((long)(((fahrenheit)? Extensions.ToCelsius(minimumThreshold):(minimumThreshold)) * 10.0));
		sens.setMaximumThreshold((long)(((fahrenheit)? Extensions.ToCelsius(maximumThreshold):(maximumThreshold)) * 10.0));
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	public static void SensorEdit (Sensor sens, Double heartBeat, Double pollRate, Double alarmTime, Double SnoozeTime,
			Boolean enableBackLight, Boolean enableLEDAlarm, Boolean enableBuzzerAlarm, Boolean enableScrollingDisplayAlarm,
			Integer messageScrollSpeed, Integer lcdContrast, Integer volumeControl, Integer failedTransmissionsBeforeLinkMode){

		AttentionBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		boolean generalConfig1 = false;
		boolean generalConfig2 = false;
		boolean profileConfig1 = false;
		boolean profileConfig2 = false;

		// The heartbeat is clamped to 0.017..720, and the same value is written to both the
		// active-state interval and the report interval.
		if(heartBeat != null) {
			if(heartBeat < 0.017){
				heartBeat = 0.017;
			}
			if (heartBeat > 720.0) {
				heartBeat = 720.0;
			}


			sens.setActiveStateInterval(( (heartBeat != null)? heartBeat: _ApplicationBase.DefaultReportInterval));
			sens.setReportInterval  (( (heartBeat != null)? heartBeat: _ApplicationBase.DefaultReportInterval));
			generalConfig1 = true;
		}

		if(pollRate != null){

			// The poll rate is multiplied by 60 and truncated, with a floor of 15. For example, 2
			// gives 120, and 0.1 gives 6, which is raised to 15.
			sens.setHysteresis((int) (pollRate * 60));
			if(sens.getHysteresis() < 15){
				sens.setHysteresis(15);
			}
			profileConfig1 = true;
		}


		// Both values are required, and if either is null Calibration1 is left as it was. Snooze
		// seconds go at bit 16 and up, and alarm seconds in the low 16 bits. For example, snooze 5
		// and alarm 2 give (300<<16)+120 = 19660920. Alarm seconds must stay below 65536 to keep
		// the two fields apart.
		if(alarmTime != null && SnoozeTime != null){
			long tempHold = 0;
			tempHold = ((long)(SnoozeTime * 60L)) << 16;
			tempHold += ((long)(alarmTime * 60L));
			sens.setCalibration1(tempHold);
			profileConfig2 = true;
		}

		// The four display and alarm switches become bits 11 down to 8, so all four on gives
		// 0xF00. They must be non-null because they are unboxed. Calibration2 is replaced on every
		// call, so profileConfig2 is always marked.
		long flags = 0;
		if(enableBackLight){
			flags += 0x800L;
		}

		if(enableLEDAlarm){
			flags += 0x400L;
		}

		if(enableBuzzerAlarm){
			flags += 0x200L;
		}

		if(enableScrollingDisplayAlarm){
			flags += 0x100L;
		}
		sens.setCalibration2(flags);
		profileConfig2 = true;

		// Contrast is clamped to the six-bit range 0..63.
		if(lcdContrast != null){
			if(lcdContrast < 0) {
				lcdContrast = 0;
			}
			if(lcdContrast > 63){
				lcdContrast =  63;
			}
			sens.setCalibration4(lcdContrast);
			profileConfig2 = true;
		}

		// Only the codes 4, 0x100 and 0x200 are accepted. Any other value leaves MinimumThreshold
		// and profileConfig1 untouched.
		if(volumeControl != null){
			if(volumeControl == 4){
				sens.setMinimumThreshold(0x04L);
				profileConfig1 = true;
			} else if(volumeControl == 0x100){
				sens.setMinimumThreshold(0x100L);
				profileConfig1 = true;
			} else if(volumeControl == 0x200){
				sens.setMinimumThreshold(0x200L);
				profileConfig1 = true;
			}
		}

		// The count is clamped to 0..10 and stored as Recovery, which belongs to general config 2.
		if(failedTransmissionsBeforeLinkMode != null){
			if(failedTransmissionsBeforeLinkMode < 0) {
				failedTransmissionsBeforeLinkMode = 0;
			}
			if(failedTransmissionsBeforeLinkMode > 10){
				failedTransmissionsBeforeLinkMode =  10;
			}
			sens.Recovery = failedTransmissionsBeforeLinkMode;
			generalConfig2 = true;
		}

		// Every group flag is written, so a group this call did not touch is set to false rather
		// than left as it was.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
	}
}
