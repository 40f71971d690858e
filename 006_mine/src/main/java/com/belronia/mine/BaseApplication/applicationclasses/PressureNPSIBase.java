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

public class PressureNPSIBase extends _ApplicationBase {
	public static long BelroniaApplicationID = 83;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}
	
	// <summary>
	// The value recorded by the sensor.
	// </summary>
	public double Pressure;

	public List<Datum> Data = null;
	// <summary>
	// Gets the list of data points recorded by the sensor.
	// </summary>
	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum("Pressure", Pressure));
	}

	// <summary>
	// Returns an instance of PressureNPSIBase object parsed from the raw data.
	// </summary>
	// <param name="state">State reported by the sensor.</param>
	// <param name="rawData">Raw data from sensor.</param>
	public static PressureNPSIBase Create(int state, byte[] rawData) throws Exception {
		PressureNPSIBase obj = new PressureNPSIBase();
		// The first two bytes are read as an unsigned count of tenths, so a raw value of 1234
		// gives 123.4.
		obj.Pressure = BitConverter.ToUInt16(rawData, 0) / 10.0;
		return obj;
	}

	// <summary>
	// Returns a dictionary with application specific default values for the sensor.
	// </summary>
	// <param name="version">Current version reported by sensor or saved by customer.</param>
	// <param name="platform">The generation of the sensor.</param>
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		dic.put("DefaultHysteresis", 0L);
		dic.put("DefaultMinimumThreshold", 0L);
		dic.put("DefaultMaximumThreshold", 500L);
		dic.put("DefaultCalibration1", 500L);
		dic.put("DefaultCalibration2", 4500L);
		dic.put("DefaultCalibration4", 500L);
		// Only the Calibration3 default depends on the platform. The static DefaultCalibration3
		// below holds the non-Alta value.
		if (platform == eFirmwareGeneration.Alta) {
			dic.put("DefaultCalibration3", 197608L);
		} else {
			dic.put("DefaultCalibration3", 1000L);
		}

		return dic;
	}

	/**
	 * Builds an 8-byte frame. Byte 0 is 116, bytes 1-4 take the first four bytes of the sensor ID,
	 * byte 5 is the command, and bytes 6-7 take the first two bytes of the truncated pressure.
	 */
	public static byte[] getCalibrationValue(long sensorID, double psi) {
		// The cast truncates, so 12.7 becomes 12. Anything below 1 becomes 0, which selects
		// command 3 and leaves bytes 6-7 as zero.
		int tempPressure = (int)psi;
		int length = 8;
		byte[] api = new byte[length];
		api[0] = 116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		final int command = 4;

		api[5] = tempPressure == 0x00 ? (byte)3 : (byte)command;

		if (tempPressure != 0x00) {
			System.arraycopy(BitConverter.getBytes(tempPressure), 0, api, 6, 2);
		}

		return api;
	}

	// <summary>
	// Updates the GeneralConfig1 memory of a sensor object.
	// </summary>
	// <param name="heartBeat">Interval to transmit in minutes.</param>
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
		// The active state interval is never left above the heartbeat. The dirty flag is assigned,
		// not combined, so passing false clears a pending GeneralConfig1 update.
		sens.ReportInterval = heartBeat;
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	// <summary>
	// Updates the GeneralConfig1 memory of a sensor object.
	// </summary>
	// <param name="heartBeat">Interval to transmit in minutes.</param>
	// <param name="activeStateInterval">Interval to transmit in minutes while an event exists. Limited to the heartbeat.</param>
	// <param name="transmitIntervalLink">Interval to transmit link packets while in active mode. 0 - 250.</param>
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		if (transmitIntervalLink < 0) {
			transmitIntervalLink = 0;
		} else if (transmitIntervalLink > 250) {
			transmitIntervalLink = 250;
		}
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	// <summary>
	// Updates the GeneralConfig2 memory of a sensor object.
	// </summary>
	// <param name="recovery">The total number of failed data transmissions before switching to link mode. 0 - 10.</param>
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {

		if (recovery < 0) {
			recovery = 0;
		}
		if (recovery > 10) {
			recovery = 10;
		}
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	// <summary>
	// Updates the ProfileConfig1 memory of a sensor object.
	// </summary>
	// <param name="measurementsPerTransmission">The number of samples collected per transmission.</param>
	// <param name="hysteresis">The change from the last transmission needed to trigger a new transmission. 0.0 - 5.0</param>
	// <param name="minimumThreshold">The minimum threshold in PSI.</param>
	// <param name="maximumThreshold">The maximum threshold in PSI.</param>
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate) {
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);

		if (hysteresis < 0) {
			hysteresis = 0;
		}
		if (hysteresis > 5) {
			hysteresis = 5;
		}
		// Hysteresis is stored in tenths after clamping to 0-5, so 2.35 becomes 23.
		sens.setHysteresis((long)(hysteresis * 10));
		sens.setMinimumThreshold((long)(minimumThreshold * 10));
		if (sens.getMinimumThreshold() < 0) {
			sens.setMinimumThreshold(0);
		}
		if (sens.getMinimumThreshold() > sens.getCalibration4()) {
			sens.setMinimumThreshold(sens.getCalibration4());
		}

		sens.setMaximumThreshold((long)(maximumThreshold * 10));
		if (sens.getMaximumThreshold() < 0) {
			sens.setMaximumThreshold(0);
		}
		if (sens.getMaximumThreshold() > sens.getCalibration4()) {
			sens.setMaximumThreshold(sens.getCalibration4());
		}
		// Keeps the pair ordered by raising the maximum to the minimum.
		if (sens.getMinimumThreshold() > sens.getMaximumThreshold()) {
			sens.setMaximumThreshold(sens.getMinimumThreshold());
		}
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	// <summary>
	// Updates the calibration of a sensor object.
	// </summary>
	// <param name="actualPSI">The actual pressure reading.</param>
	// <param name="observedPSI">The observed pressure reading.</param>
	public static void UpdateSensorCalibration(Sensor sens, double actualPSI, double observedPSI, Boolean sendSensorUpdate) throws Exception {
			// Both readings are turned into rounded tenths, so 12.34 becomes 123. When the actual
			// reading is zero, Calibration1 is set to 32768 and neither reading is scaled.
			if (actualPSI == 0) {
				sens.setCalibration1(32768);
			} else {
				actualPSI /= 1;
				actualPSI *= 10;
				actualPSI = Math.round(actualPSI);

				observedPSI /= 1;
				observedPSI *= 10;
				observedPSI = Math.round(observedPSI);
			}

			if (new Version(sens.FirmwareVersion).compareTo(new Version("2.4.0.6")) <= 0) {
				if (actualPSI != 0) {
					long calval2 = (long)((sens.Calibration2 - sens.Calibration1) * (observedPSI / actualPSI)) + sens.Calibration1;
					sens.Calibration2 = calval2;
				}
				sens.ProfileConfig1Dirty = false;
				sens.ProfileConfig2Dirty = true;
			} else {
				// High bit marks the value as a calibration command
				sens.setCalibration2((long)actualPSI | 0x8000);
				sens.setProfileConfig1Dirty(false);
				sens.setProfileConfig2Dirty(false);
			}

			// The pending control command flag follows sendSensorUpdate in both firmware branches.
			sens.setPendingActionControlCommand(sendSensorUpdate);
	}

	// <summary>
	// Updates the sensor settings in memory. This method does not write the sensor settings, it only changes them in sensor object.
	// </summary>
	// <param name="maxTransducerValue">Max transducer value.</param>
	// <param name="heartBeat">Interval to transmit in minutes. This value can be set between 0.017 and 720 (12 hours).</param>
	// <param name="awareStateHeartBeat">Interval to transmit in minutes while in aware state. This value can be set between 0.017 and 720 (12 hours).</param>
	// <param name="assessmentsPerHeartBeat">Number of sensor readings per transmission. This value can be set between 1 and 250.</param>
	// <param name="minimumThreshold">Minimum threshold value.</param>
	// <param name="maximumThreshold">Maximum threshold value.</param>
	// <param name="awareStateBuffer">State Buffer.</param>
	// <param name="stabilizationDelay">Startup delay.</param>
	// <param name="failedTransmissionsBeforeLinkMode">Number of failed data transmissions before link mode is enabled.</param>
	public static void SensorEdit(Sensor sens, int maxTransducerValue, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double awareStateBuffer, Integer stabilizationDelay, Integer failedTransmissionsBeforeLinkMode) {

		// A null argument leaves that setting unchanged, and its block is not flagged by it.
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false, generalConfig2 = false, profileConfig1 = false, profileConfig2 = false;

		// The heartbeat is limited to 0.017-720 minutes. With no new aware interval, the current
		// active state interval is lowered to the heartbeat so it never exceeds it.
		if (heartBeat != null) {
			if (heartBeat < 0.017) {
				heartBeat = 0.017;
			}
			if (heartBeat > 720) {
				heartBeat = 720.0;
			}
			if (awareStateHeartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				if (heartBeat < sens.getActiveStateInterval()) {
					sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
				}
			}
			sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			generalConfig1 = true;
		}
		// After its own 0.017-720 range, the aware interval is capped at the new heartbeat, or at
		// the current report interval when no heartbeat was given.
		if (awareStateHeartBeat != null) {
			if (awareStateHeartBeat < 0.017) {
				awareStateHeartBeat = 0.017;
			}
			if (awareStateHeartBeat > 720) {
				awareStateHeartBeat = 720.0;
			}
			if (heartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				if (sens.ReportInterval < awareStateHeartBeat) {
					awareStateHeartBeat = sens.ReportInterval;
				}
			}
			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
			generalConfig1 = true;
		}

		if (assessmentsPerHeartBeat != null) {
			if (assessmentsPerHeartBeat < 1) {
				assessmentsPerHeartBeat = 1;
			}
			// 0xFA is 250, the upper limit for readings per transmission.
			if (assessmentsPerHeartBeat > (int)0xFA) {
				assessmentsPerHeartBeat = 0xFA;
			}
			sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
			profileConfig1 = true;
		}

		if (minimumThreshold != null) {
			if (minimumThreshold < 0) {
				minimumThreshold = 0.0;
			}
			if (minimumThreshold > maxTransducerValue) {
				minimumThreshold = (double)maxTransducerValue;
			}
			// Thresholds are clamped to 0 through maxTransducerValue and stored in tenths, so 12.5
			// becomes 125.
			long minval = (long)(minimumThreshold * 10);
			sens.setMinimumThreshold(minval);

			profileConfig1 = true;
		}

		// The maximum is compared with the minimum stored on the sensor, which the block above may
		// just have set. Only a new maximum is moved; a new minimum alone never shifts the
		// maximum.
		if (maximumThreshold != null) {
			if (maximumThreshold < 0) {
				maximumThreshold = 0.0;
			}
			if (maximumThreshold > maxTransducerValue) {
				maximumThreshold = (double)maxTransducerValue;
			}
			long maxval = (long)(maximumThreshold * 10);
			sens.setMaximumThreshold(maxval);
			if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) { // Maximum threshold cannot be below the minimum threshold
				sens.setMaximumThreshold(sens.getMinimumThreshold());
			}
			profileConfig1 = true;
		}

		if (awareStateBuffer != null) {
			if (awareStateBuffer < 0) {
				awareStateBuffer = 0.0;
			}
			if (awareStateBuffer > 5) {
				awareStateBuffer = 5.0;
			}
			// The buffer is limited to 0-5 and stored in tenths as hysteresis, so 2.35 becomes 23.
			long hyst = (long)(awareStateBuffer * 10);
			sens.setHysteresis(hyst);
			profileConfig1 = true;
		}
		// The delay is stored in Calibration3 and limited to 0-60000.
		if (stabilizationDelay != null) {
			if (stabilizationDelay < 0) {
				sens.setCalibration3(0);
			} else if (stabilizationDelay > 60000) {
				sens.setCalibration3(60000);
			} else {
				sens.setCalibration3(stabilizationDelay != null ? stabilizationDelay : Long.parseLong(dic.get("DefaultDefaultCalibration3").toString()));
			}
			profileConfig2 = true;
		}
		if (failedTransmissionsBeforeLinkMode != null) {
			if (failedTransmissionsBeforeLinkMode < 0) {
				failedTransmissionsBeforeLinkMode = 0;
			}
			if (failedTransmissionsBeforeLinkMode > 10) {
				failedTransmissionsBeforeLinkMode = 10;
			}
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}
		// All four flags are overwritten, so a block marked dirty earlier but not touched by this
		// call is cleared.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
	}

	// Profile Default Constants Below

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
	public static long DefaultHysteresis = 0;
	public static long DefaultMinimumThreshold = 0;
	public static long DefaultMaximumThreshold = 500;
	public static long DefaultCalibration1 = 500;
	public static long DefaultCalibration2 = 4500;
	public static long DefaultCalibration3 = 1000;
	public static long DefaultCalibration4 = 500;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	public PressureNPSIBase() {
	}

}
