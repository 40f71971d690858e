/*
 * Decodes tilt readings and edits a sensor's tilt settings. Create turns the first four bytes of a
 * message into pitch and roll, and getData exposes them as named Datum entries. The pitch limits
 * share the sensor's minimum threshold and the roll limits share its maximum threshold. Each of
 * these fields packs a minimum in its high 16 bits and a maximum in its low 16 bits, so every Set
 * helper keeps the other half intact. The update methods and SensorEdit clamp their inputs, write
 * them onto the Sensor, and set the dirty flag of each configuration group they touch.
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

/** Reads pitch and roll from a tilt sensor */
public class TiltBase extends _ApplicationBase {
	/**
	 * Application identifier for the tilt profile; it is a public static that is not final, so any
	 * code can reassign it.
	 */
	public static long BelroniaApplicationID = 75;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	/** A physical degree used to indicate tilt */
	public double Pitch;

	/**
	 * Roll in degrees, decoded the same way as Pitch but from bytes 2 and 3.
	 */
	public double Roll;

	public List<Datum> Data;

	/**
	 * Builds a new fixed-size list on each call from the current Pitch and Roll values, in that
	 * order.
	 */
	public List<Datum> getData() {
		return Arrays.asList(new Datum[] {

				new Datum("Pitch", Pitch),

				new Datum("Roll", Roll), });
	}

	/**
	 * Reads 16-bit values at byte offsets 0 and 2 and divides each by 100, so rawData must hold at
	 * least four bytes; a raw value of 1234 becomes 12.34 degrees.
	 */
	public static TiltBase Create(int state, byte[] rawData) throws Exception {
		TiltBase obj = new TiltBase();

		obj.Pitch = BitConverter.toInt16(rawData, 0) / 100.0;

		obj.Roll = BitConverter.toInt16(rawData, 2) / 100.0;

		return obj;
	}

	/**
	 * Starts from the base profile defaults and overrides the profile keys: both thresholds get
	 * the same packed value and all four calibrations are zero. The same numbers appear in the
	 * static Default fields below, so any change must be made in both places.
	 */
	public static Map<String, Object> GetDefaults(Version version,
			eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase
				.GetDefaults(version, platform);

		dic.put("DefaultHysteresis", 0L);

		dic.put("DefaultMinimumThreshold", -11796300L);

		dic.put("DefaultMaximumThreshold", -11796300L);

		dic.put("DefaultCalibration1", 0L);

		dic.put("DefaultCalibration2", 0L);

		dic.put("DefaultCalibration3", 0L);

		dic.put("DefaultCalibration4", 0L);

		return dic;

	}

	/** Default ChannelMask */
	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;

	/** Default StandardMessage Delay */
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;

	/** Default Link Transmission Interval */
	public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;

	/** Default Test Transmission Interval */
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;

	/** Default Test Transmission Count */
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;

	/** Default Transmission Retry Count */
	public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;

	/** Default Recovery */
	public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;

	/** Active Hours */
	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;

	/** Default Measurements Per Transmission */
	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;

	/** Default Transmission Offset */
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;

	/** Default Hysteresis */
	public static long DefaultHysteresis = 0L;

	/** Default Minimum Threshold */
	public static long DefaultMinimumThreshold = -11796300L;

	/** Default Maximum Threshold */
	public static long DefaultMaximumThreshold = -11796300L;

	/** Default Calibration 1 */
	public static long DefaultCalibration1 = 0L;

	/** Default Calibration 2 */
	public static long DefaultCalibration2 = 0L;

	/** Default Calibration 3 */
	public static long DefaultCalibration3 = 0L;

	/** Default Calibration 4 */
	public static long DefaultCalibration4 = 0L;

	/** Default Event Detection Type For New Sensors */
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;

	/** Default Event Detection Period For New Sensors */
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;

	/** Default Event Detection Count For New Sensors */
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;

	/** Default Rearm Time For New Sensors */
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;

	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	/**
	 * Writes the pitch minimum into the high 16 bits of the minimum threshold and keeps the low 16
	 * bits, which hold the pitch maximum. A negative value keeps its sign in the top half: -10
	 * with a maximum of 20 gives 0xFFF60014.
	 */
	public static void SetPitchMin(Sensor sens, int value) {
		int pitchMin = ((int) sens.getMinimumThreshold() & 0xFFFF);
		sens.setMinimumThreshold(pitchMin | (value << 16));
	}

	public static int GetPitchMin(Sensor sens) {
		int pitchMin;

		// Masks to the top half, then the arithmetic shift restores the sign, so 0xFFF60014 yields
		// -10.
		pitchMin = ((int) (sens.getMinimumThreshold() & 0xFFFF0000)) >> 16;
		return pitchMin;
	}

	/**
	 * Writes the pitch maximum into the low 16 bits of the minimum threshold. The value is masked
	 * so that a negative number does not overwrite the pitch minimum above it.
	 */
	public static void SetPitchMax(Sensor sens, int value) {
		int pitchMax = ((int) sens.getMinimumThreshold() & 0xFFFF0000);
		sens.setMinimumThreshold(pitchMax | (value & 0xFFFF));

	}

	public static int GetPitchMax(Sensor sens) {
		int pitchMax;

		// The cast to short sign-extends the low half, so a low half of 0xFFEC reads back as -20
		// and 0x0014 as 20.
		pitchMax = (short) ((int) sens.getMinimumThreshold() & 0xFFFF);
		return pitchMax;
	}

	/**
	 * Uses the same packing as SetPitchMin, but on the maximum threshold, which holds the roll
	 * minimum high and the roll maximum low.
	 */
	public static void SetRollMin(Sensor sens, int value) {
		int rollMin = ((int) sens.getMaximumThreshold() & 0xFFFF);
		sens.setMaximumThreshold(rollMin | (value << 16));

	}

	public static int GetRollMin(Sensor sens) {
		int rollMin;

		// Recovers the signed roll minimum from the high half, as GetPitchMin does.
		rollMin = ((int) sens.getMaximumThreshold() & 0xFFFF0000) >> 16;
		return rollMin;
	}

	public static void SetRollMax(Sensor sens, int value) {
		int rollMax = ((int) sens.getMaximumThreshold() & 0xFFFF0000);
		sens.setMaximumThreshold(rollMax | (value & 0xFFFF));
	}

	public static int GetRollMax(Sensor sens) {
		int rollMax;

		// Sign-extends the low half to recover the roll maximum.
		rollMax = (short) ((int) sens.getMaximumThreshold() & 0xFFFF);
		return rollMax;

	}

	/**
	 * Sets the heartbeat and lowers the active state interval to it when the interval is larger.
	 * For example, a heartbeat of 5 with an active interval of 10 leaves both at 5. The dirty flag
	 * is assigned rather than combined, so passing false clears a pending general config 1 update.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat,
			Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens,
			double heartBeat, double activeStateInterval,
			int transmitIntervalLink, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		// The cap is applied after the caller's active interval is written, so an active interval
		// above the heartbeat is not kept.
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}

		// Clamps the link interval into 0 to 250 before storing it.
		if (transmitIntervalLink < 0) {
			transmitIntervalLink = 0;
		} else if (transmitIntervalLink > 250) {
			transmitIntervalLink = 250;
		}
		sens.TransmitIntervalLink = transmitIntervalLink;

		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery,
			Boolean sendSensorUpdate) {
		// Clamps recovery into 0 to 10.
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
	public static void UpdateSensorProfileConfig1(Sensor sens,
			double hysteresis, int pitchMinimum, int pitchMaximum,
			int rollMinimum, int rollMaximum, Boolean sendSensorUpdate) {
		// Clamps hysteresis to 0 to 5, and the long cast then truncates it, so 2.7 is stored as 2.
		if (hysteresis < 0) {
			hysteresis = 0;
		}
		if (hysteresis > 5) {
			hysteresis = 5;
		}
		sens.setHysteresis((long) hysteresis);

		if (pitchMinimum < -180) {
			pitchMinimum = -180;
		}
		if (pitchMinimum > 180) {
			pitchMinimum = 180;
		}
		// Both pitch limits live in the minimum threshold; each setter preserves the other half,
		// so writing the minimum first does not disturb the maximum.
		SetPitchMin(sens, pitchMinimum);

		if (pitchMaximum < -180) {
			pitchMaximum = -180;
		}
		if (pitchMaximum > 180) {
			pitchMaximum = 180;
		}
		// Compares the maximum with the already clamped minimum and raises it if it is lower, so a
		// minimum of 30 and a maximum of 10 store 30 for both.
		if (pitchMaximum < pitchMinimum) {
			pitchMaximum = pitchMinimum;
		}
		SetPitchMax(sens, pitchMaximum);

		if (rollMinimum < -180) {
			rollMinimum = -180;
		}
		if (rollMinimum > 180) {
			rollMinimum = 180;
		}
		SetRollMin(sens, rollMinimum);

		if (rollMaximum < -180) {
			rollMaximum = -180;
		}
		if (rollMaximum > 180) {
			rollMaximum = 180;
		}
		if (rollMaximum < rollMinimum) {
			rollMaximum = rollMinimum;
		}
		SetRollMax(sens, rollMaximum);

		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	/**
	 * Applies only the arguments that are not null, leaves all other settings as they are, and
	 * records which configuration groups changed.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat,
			Double awareStateHeartBeat, Integer minimumPitchThreshold,
			Integer maximumPitchThreshold, Integer minimumRollThreshold,
			Integer maximumRollThreshold, Double AwareStateBuffer,
			Integer failedTransmissionsBeforeLinkMode)

	{

		GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

		// General Configs 1
		Boolean generalConfig1 = false;

		// General Configs 2
		Boolean generalConfig2 = false;

		// Profile Configs 1
		Boolean profileConfig1 = false;

		// Clamps the heartbeat to 0.017 through 720 before it is compared with the aware state
		// value.
		if (heartBeat != null) {
			// Update Heart Beat if user supplied value
			if (heartBeat < .017) {
				heartBeat = .017;
			}
			if (heartBeat > 720) {
				heartBeat = 720.0;
			}

			// check Aware State Value
			if (awareStateHeartBeat != null) {
				// A supplied aware value above the heartbeat is lowered to it here; when no aware
				// value is supplied, the sensor's current active interval is lowered instead. A
				// heartbeat of 10 with an aware value of 30 gives 10 for both.
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				if (heartBeat < (double) sens.getActiveStateInterval()) {
					sens.setActiveStateInterval((double) (heartBeat != null ? (double) heartBeat
							: (double) _ApplicationBase.DefaultReportInterval));
				}
			}

			sens.ReportInterval = (double) (heartBeat != null ? (double) heartBeat
					: (double) _ApplicationBase.DefaultReportInterval);
			generalConfig1 = true;
		}

		if (awareStateHeartBeat != null) {
			// Update Aware State Heart Beat
			if (awareStateHeartBeat < .017) {
				awareStateHeartBeat = .017;
			}
			if (awareStateHeartBeat > 720) {
				awareStateHeartBeat = 720.0;
			}

			// check Heart Beat Value
			if (heartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				// With no new heartbeat, the aware value is capped by the sensor's stored report
				// interval, so the active interval does not end up above the heartbeat.
				if (sens.ReportInterval < awareStateHeartBeat) {
					awareStateHeartBeat = (double) sens.ReportInterval;
				}
			}

			sens.setActiveStateInterval((double) (awareStateHeartBeat != null ? (double) awareStateHeartBeat
					: (double) _ApplicationBase.DefaultActiveStateInterval));
			generalConfig1 = true;
		}

		// update minimum Pitch Threshold
		if (minimumPitchThreshold != null) {
			// Threshold values are passed unchanged to the packing setters, and each setter keeps
			// the other half of its shared field, so any subset of the four limits can be updated.
			SetPitchMin(sens,
					(minimumPitchThreshold != null ? (int) minimumPitchThreshold
							: 0));
			profileConfig1 = true;
		}

		// update maximum Pitch Threshold
		if (maximumPitchThreshold != null) {
			SetPitchMax(sens,
					(maximumPitchThreshold != null ? (int) maximumPitchThreshold
							: 0));
			profileConfig1 = true;
		}

		// update minimum Roll Threshold
		if (minimumRollThreshold != null) {
			SetRollMin(sens, (minimumRollThreshold != null ? (int) minimumRollThreshold
					: 0));
			profileConfig1 = true;
		}

		// update maximum Roll Threshold
		if (maximumRollThreshold != null) {
			SetRollMax(sens, (maximumRollThreshold != null ? (int) maximumRollThreshold
					: 0));
			profileConfig1 = true;
		}

		// update Aware State Buffer
		if (AwareStateBuffer != null) {
			// The aware state buffer maps to hysteresis: it is clamped to 0 to 5 and truncated to
			// a whole number, so 3.9 stores 3.
			if (AwareStateBuffer < 0) {
				AwareStateBuffer = 0.0;
			}
			if (AwareStateBuffer > 5) {
				AwareStateBuffer = 5.0;
			}
			long hyst = (long) (AwareStateBuffer * 1);
			sens.setHysteresis(hyst);
			profileConfig1 = true;
		}
		// update Failed Transmissions Before Switching To Link Mode
		if (failedTransmissionsBeforeLinkMode != null) {
			// Clamps failed transmissions before link mode to 0 to 10 and stores the result as
			// Recovery.
			if (failedTransmissionsBeforeLinkMode < 0)
				failedTransmissionsBeforeLinkMode = 0;
			if (failedTransmissionsBeforeLinkMode > 10)
				failedTransmissionsBeforeLinkMode = 10;
			sens.Recovery = (failedTransmissionsBeforeLinkMode != null ? (int) failedTransmissionsBeforeLinkMode
					: _ApplicationBase.DefaultRecovery);
			generalConfig2 = true;
		}

		// setting the general and profiles config 1 and 2 dirty flags
		sens.setGeneralConfig1Dirty(generalConfig1);
		// Each flag is set to whether its group changed, so a call that changes nothing in a group
		// also clears that group's pending flag.
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
	}

}
