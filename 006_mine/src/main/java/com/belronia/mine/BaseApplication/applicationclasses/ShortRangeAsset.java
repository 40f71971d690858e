/*
 * Models an application whose only reading is a presence flag, plus static helpers that write
 * clamped settings onto a Sensor and set the matching config dirty flag. Create returns an
 * instance with Present already true, and getData reports that flag as one Datum. The static
 * Default fields give this application's starting settings; most are copied from _ApplicationBase
 * and a few are set here. Each Update method only assigns fields and a dirty flag on the Sensor it
 * is given; the caller's sendSensorUpdate value decides what that flag becomes.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;

import java.util.Arrays;
import java.util.List;

public class ShortRangeAsset extends _ApplicationBase {

	public static long BelroniaApplicationID = 85;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	boolean Present;
	public List<Datum> Data;

	@Override
	public List<Datum> getData() {
		// Builds a new one-element list from Present on each call; the public Data field is not
		// read here.
		return Arrays.asList(new Datum("Present", Present));
	}

	/**
	 * Neither stateIdentifier nor payload is read, so any payload, including an empty one,
	 * produces an instance with Present set true.
	 */
	public static ShortRangeAsset Create(int stateIdentifier, Byte[] payload) throws Exception {
		ShortRangeAsset sra = new ShortRangeAsset();

		sra.Present = true;
		return sra;
	}

	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	public static int DefaultRetryCount = 0;
	public static int DefaultRecovery = 0;
	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	/**
	 * 0xffffffffL is the largest unsigned 32-bit value, which does not fit in an int, so it is
	 * held in a long.
	 */
	public static long DefaultHysteresis = 0xffffffffL;
	public static long DefaultMinimumThreshold = _ApplicationBase.DefaultMinimumThreshold;
	public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	public static long DefaultCalibration1 = 0;
	public static long DefaultCalibration2 = 3;
	public static long DefaultCalibration3 = 0;
	public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	//#region Write Status Methods

	/**
	 * @param sens        Sensor
	 * @param heartBeat   Seconds
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
		// ActiveStateInterval is copied from the freshly set ReportInterval, so both end up
		// holding the same heartbeat in seconds.
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(sens.ReportInterval);

		// The flag is assigned rather than OR-ed, so passing false also clears a General Config 1
		// update that an earlier call had marked.
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, int transmitIntervalLink, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(sens.ReportInterval);

		// Keeps the link interval within 0..250; for example 300 is stored as 250 and -5 as 0.
		if (transmitIntervalLink < 0) {
            transmitIntervalLink = 0;
        } else if (transmitIntervalLink > 250) {
            transmitIntervalLink = 250;
        }
        sens.TransmitIntervalLink = transmitIntervalLink;

        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

	/**
	 * Recovery Mode
	 * @param sens        Sensor
	 * @param recovery    0-10
	 */
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
		// Keeps recovery within 0..10; for example 12 is stored as 10 and -1 as 0.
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
	 * Advanced Settings (Signal Strength, Enable Double Transmission)
	 * @param sens        Sensor
	 * @param powerReduction    0-3
	 */
	public static void UpdateSensorProfileConfig2(Sensor sens, int powerReduction, Boolean doubleTransmit, Boolean sendSensorUpdate) {
		// Keeps powerReduction within 0..3 before it is stored as Calibration2; for example 5 is
		// stored as 3.
		if (powerReduction > 3) {
            powerReduction = 3;
        } else if (powerReduction < 0) {
            powerReduction = 0;
        }

        sens.setCalibration2(powerReduction);

		// Calibration3 holds 1 for double transmission and 0 otherwise, so no other value reaches
		// it from this method.
		if (doubleTransmit) {
            sens.setCalibration3(1);
        } else {
            sens.setCalibration3(0);
        }

		// Profile Config 2 is marked through its setter, unlike the General Config flags above,
		// which are assigned as fields.
		sens.setProfileConfig2Dirty(sendSensorUpdate);
	}
}
