/*
 * Models a presence application: Create ignores the payload contents and always yields Present =
 * true, which getData reports as a single datum. GetDefaults passes the base defaults through
 * unchanged. The update helpers and SensorEdit set the active-state interval equal to the report
 * interval, clamp recovery to the range 0 to 10, and set the general configuration dirty flags.
 * The static defaults repeat the base values, except DefaultHysteresis, which is -1.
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

public class AssetBase extends _ApplicationBase {
	public static long BelroniaApplicationID = 66;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType() {return ProfileType;}
	/**
	 * Package-private. It is only set to true, by Create.
	 */
	boolean Present;
	public List<Datum> Data;
	
	@Override	
	public List<Datum> getData() {
		return Arrays.asList(new Datum(
				"Present",
				Present
				));
	}
	
	public static AssetBase Create(int state, byte[] rawData) throws Exception {
		AssetBase obj = new AssetBase();
		obj.Present = true;
			
		return obj;
	}
	
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);	
				
		return dic;
	}
	
	/**
	 * Unlike an interval-threshold application, the active-state interval here is always set equal
	 * to the heartbeat, not just capped by it.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(sens.ReportInterval);
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, int transmitIntervalLink, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(sens.ReportInterval);
		// The link interval is clamped to the range 0 to 250 before it is stored.
		if (transmitIntervalLink < 0) {
			transmitIntervalLink = 0;
		} else if (transmitIntervalLink > 250){
			transmitIntervalLink = 250;
		}
		
		sens.TransmitIntervalLink = transmitIntervalLink;		
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}	
	
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
		// Recovery is clamped to the range 0 to 10.
		if (recovery < 0) {
			recovery = 0;
		}
		if (recovery > 10) {
			recovery = 10;
		}
		
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	/**
	 * Null arguments leave their fields untouched. Both general dirty flags are overwritten at the
	 * end, so a group that was not edited is marked clean. The profile dirty flags are not
	 * touched.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Integer failedTransmissionsBeforeLinkMode) {

		GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		if (heartBeat != null) {
			// The heartbeat is clamped to the range 0.017 to 720 and then written to both the
			// active-state and report intervals, so the two stay equal.
			if (heartBeat < 0.017) {
				heartBeat = 0.017;
			}
			if (heartBeat > 720) {
				heartBeat = 720d;
			}
			
			sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
			sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			generalConfig1 = true;
		}
		if (failedTransmissionsBeforeLinkMode != null) {
			// Link-mode recovery is clamped to the range 0 to 10 before it is stored in Recovery.
			if (failedTransmissionsBeforeLinkMode < 0){
				failedTransmissionsBeforeLinkMode = 0;
			}
			if (failedTransmissionsBeforeLinkMode > 10) {
				failedTransmissionsBeforeLinkMode = 10;
			}
			
			
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;		
		}
		
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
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
	/**
	 * Hysteresis is the only default here that differs from the base class.
	 */
	public static long DefaultHysteresis = -1l;
	public static long DefaultMinimumThreshold = _ApplicationBase.DefaultMinimumThreshold;
	public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
	public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
	public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
	public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
}
