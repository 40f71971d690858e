/*
 * Models a single-relay control device whose reading is one relay state, decoded from the inverted
 * low bit of the payload. Alongside it come the device's configuration defaults and a builder for
 * the 13-byte command frame that sets its controls.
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

public class BasicControlBase extends _ApplicationBase {
	public boolean RelayState1;
	public List<Datum> Data;

	public static final long BelroniaApplicationID = 76;

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Application Specific Members
	////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean isRelayState1() {
		return RelayState1;
	}

	public void setRelayState1(boolean RelayState1) {
		this.RelayState1 = RelayState1;
	}

	@Override
	public List<Datum> getData() {
		return Arrays.asList(new Datum("RelayState1", RelayState1));
	}

	// Parses the payload into a Control_1Base reading; relay state is true when bit 0 is clear.
	public static Control_1Base Create (int SensorID, byte[] payload) throws Exception {
		Control_1Base sens = new Control_1Base();
		sens.RelayState1 = (payload[0] & 0x01) == 0;
		return sens;
	}

	/**
	 * The link interval and Calibration2 default to 60, and the remaining thresholds and
	 * calibrations default to -1 or 0.
	 */
	public static Map<String, Object> GetDefaults (Version firmwareVersion, eFirmwareGeneration eFirmwareGeneration) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults (firmwareVersion, eFirmwareGeneration);
		dic.put("DefaultTransmitIntervalLink", 60);
		dic.put("DefaultHysteresis", -1L);
		dic.put("DefaultMinimumThreshold", -1L);
		dic.put("DefaultMaximumThreshold", -1L);
		dic.put("DefaultCalibration1", 0L);
		dic.put("DefaultCalibration2", 60L);
		dic.put("DefaultCalibration3", 0L);
		dic.put("DefaultCalibration4", 0L);
		return dic;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Commands to Sensor
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static byte[] ControlFrame (long sensorID, int Control1, Integer Control2, int QueueID) {
		// Frame layout: byte 0 is 0x74, bytes 1-4 are the first four bytes of
		// BitConverter.getBytes(sensorID), byte 5 is 0x03, byte 6 is Control1, bytes 7-8 are the
		// first two bytes of Control2, byte 9 is QueueID, and bytes 10-12 stay zero. The byte
		// casts keep only the low 8 bits, so a Control1 of 300 is sent as 44.
		byte[] api = new byte[13];
		api[0] = (byte) 0x74;
		System.arraycopy(BitConverter.getBytes(sensorID),0,api,1,4);
		api[5] = (byte) 0x03;
		api[6] = (byte) Control1;
		// Control2 must be non-null because it is unboxed, and a negative value is sent as 0.
		if (Control2 < 0) { 
			Control2 = 0; }
		System.arraycopy(BitConverter.getBytes(Control2.intValue()),0,api,7,2);
		api[9] = (byte) QueueID;
		return api;
	}

}
