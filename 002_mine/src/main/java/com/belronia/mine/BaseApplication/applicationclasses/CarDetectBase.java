/*
 * Turns a car-detect sensor reading into values and applies user settings to a Sensor. Create
 * reads the raw payload into Detect, taken from one unsigned byte, and Count, taken from the next
 * two bytes. getData and setData move the same two values to and from a list of named Datum
 * entries. The static update methods and SensorEdit clamp inputs, write them into Sensor fields,
 * and mark which configuration group needs sending through the sensor's dirty flags. GetDefaults
 * lays this application's values over the base defaults.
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

public class CarDetectBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 119;
	public int Detect;
	public int Count;
	public List<Datum> Data;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}

	public int getDetect()
	{
		return Detect;
	}
	public void setDetect(int detect)
	{
		Detect = detect;
	}
	
	public int getCount()
	{
		return Count;
	}
	public void setCount(int count)
	{
		Count = count;
	}
	@Override
	public List<Datum> getData()
	{
		// The order, Detect then Count, must stay matched with setData, which reads by position.
		return Arrays.asList(new Datum("Detect", Detect),new Datum("Count", Count));
	}
	/**
	 * Reads element 0 as Detect and element 1 as Count by parsing each Data's string form. A list
	 * shorter than two throws IndexOutOfBoundsException, and non-numeric text throws
	 * NumberFormatException.
	 */
	public void setData(List<Datum> data)
	{
		int i = 0;
		Detect = Integer.parseInt(data.get(i++).Data.toString());
		Count = Integer.parseInt(data.get(i++).Data.toString());
	}

	/**
	 * Payload layout is byte 0 for Detect and bytes 1-2 for Count, so rawData needs at least three
	 * bytes.
	 */
	public static CarDetectBase Create(int binaryFormatID,byte[] rawData) throws Exception
	{
		CarDetectBase obj = new CarDetectBase();
		int i = 0;
			// Masking with 255 turns the signed Java byte into 0-255; for example, byte -1 becomes
			// Detect 255.
			obj.Detect  = 255 & (int)rawData[i++];
			obj.Count  = BitConverter.ToUInt16(rawData,i);i+=2;
		return obj;
	}

	public static Map<String,Object> GetDefaults(Version appVersion, eFirmwareGeneration generation)
	{
		// Starts from the base defaults and overwrites only the hysteresis, threshold and
		// calibration keys; every other key keeps its base value.
		Map<String,Object> dic = _ApplicationBase.GetDefaults(appVersion,generation);
		dic.put("DefaultHysteresis",4294967295L);
		dic.put("DefaultMinimumThreshold",4294967295L);
		dic.put("DefaultMaximumThreshold",4294967295L);
		dic.put("DefaultCalibration1",3000L);
		dic.put("DefaultCalibration2",5000L);
		dic.put("DefaultCalibration3",1L);
		dic.put("DefaultCalibration4",4294967295L);
		return dic;
	}
	/**
	 * Keeps ActiveStateInterval no larger than ReportInterval; for example, heartbeat 5 with an
	 * active interval of 10 lowers the active interval to 5.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean immediateUpdate) {
		sens.ReportInterval = heartbeat;
		if(sens.ReportInterval < sens.ActiveStateInterval)
			sens.ActiveStateInterval = sens.ReportInterval;		
		sens.setGeneralConfig1Dirty(immediateUpdate);
	}
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean immediateUpdate) {
		sens.ReportInterval = heartBeat;
		sens.ActiveStateInterval = activeStateInterval;
		if(sens.ReportInterval < sens.ActiveStateInterval)
			sens.ActiveStateInterval = sens.ReportInterval;

		// The link interval is clamped to 0-250 before it is stored.
		if (transmitIntervalLink < 0)
			transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250)
		   transmitIntervalLink = 250;		
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.setGeneralConfig1Dirty(immediateUpdate);
	}
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean immediateUpdate)
	{
		// Recovery is clamped to 0-10; for example, 15 is stored as 10.
		if (recovery < 0)
			recovery = 0;
		else if (recovery > 10)
			recovery = 10;
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = immediateUpdate;
	}
	/**
	 * The detection type is stored as given, while the rearm time is clamped to 1-600; for
	 * example, 0 becomes 1 and 900 becomes 600.
	 */
	public static void UpdateSensorProfileConfig1(Sensor sens, int eventDectionType, int rearmTime, Boolean immediateUpdate) {
		sens.EventDetectionType = eventDectionType;
		if (rearmTime < 1)
			rearmTime = 1;
		else if (rearmTime > 600)
			rearmTime = 600;
		sens.RearmTime = rearmTime;		
		sens.setProfileConfig1Dirty(immediateUpdate);
	}
	/**
	 * A null argument leaves its setting untouched. Heartbeats are clamped to 0.017-720, and the
	 * active interval is kept at or below the report interval.
	 */
	public static void SensorEdit(Sensor sens, Double heartbeat, Double activeStateHeartbeat,
			Integer detectionState, Integer rearmTime, Integer recovery) {

		Map<String, Object> deviceDefaults = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean writeGenConfig1 = false, writeGenConfig2 = false, writeProConfig1 = false;
		if (heartbeat != null) {
			if (heartbeat < 0.017)
				heartbeat = 0.017;
			if (heartbeat > 720)
				heartbeat = 720.0;
			// If both are given, the active interval is capped by the new heartbeat. If only the
			// heartbeat is given, the stored active interval is lowered; for example, heartbeat
			// 1000 becomes 720, and a stored 800 drops to 720.
			if (activeStateHeartbeat != null) {
				if (heartbeat < activeStateHeartbeat)
					activeStateHeartbeat = heartbeat;
			} else if (heartbeat < sens.ActiveStateInterval) {
				sens.ActiveStateInterval = heartbeat != null ? heartbeat : _ApplicationBase.DefaultReportInterval;
			}
			sens.ReportInterval = heartbeat != null ? heartbeat
					: _ApplicationBase.DefaultReportInterval;
			writeGenConfig1 = true;
		}
		if (activeStateHeartbeat != null) {
			if (activeStateHeartbeat < 0.017)
				activeStateHeartbeat = 0.017;
			if (activeStateHeartbeat > 720)
				activeStateHeartbeat = 720.0;
			// Caps the active interval by the new heartbeat, or else by the stored ReportInterval;
			// for example, active 30 with a stored report of 10 gives 10.
			if (heartbeat != null) {
				if (heartbeat < activeStateHeartbeat)
					activeStateHeartbeat = heartbeat;
			} else if (sens.ReportInterval < activeStateHeartbeat) {
				activeStateHeartbeat = sens.ReportInterval;
			}
			sens.ActiveStateInterval = activeStateHeartbeat != null ? activeStateHeartbeat
					: _ApplicationBase.DefaultActiveStateInterval;
			writeGenConfig1 = true;
		}
		// Only 0, 1 and 2 are accepted; any other value leaves EventDetectionType and the profile
		// flag unchanged.
		if (detectionState != null) {
			if (detectionState == 0) {
				sens.EventDetectionType = 0;
				writeProConfig1 = true;

			} else if (detectionState == 1) {
				sens.EventDetectionType = 1;
				writeProConfig1 = true;
			} else if (detectionState == 2) {
				sens.EventDetectionType = 2;
				writeProConfig1 = true;
			}
		}
		if (rearmTime != null) {
			if (rearmTime < 1)
				rearmTime = 1;
			else if (rearmTime > 600)
				rearmTime = 600;
			sens.RearmTime = rearmTime != null ? rearmTime
					: Integer.parseInt(deviceDefaults.get("DefaultRearmTime").toString());
			writeProConfig1 = true;
		}

		if (recovery != null) {
			if (recovery < 0)
				recovery = 0;
			else if (recovery > 10)
				recovery = 10;
			sens.Recovery = recovery != null ? recovery
					: _ApplicationBase.DefaultRecovery;
			writeGenConfig2 = true;
		}

		// All three flags are set on every call, so a group that was not edited gets false.
		sens.setGeneralConfig1Dirty(writeGenConfig1);
		sens.setGeneralConfig2Dirty(writeGenConfig2);
		sens.setProfileConfig1Dirty(writeProConfig1);
	}
}
