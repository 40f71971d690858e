/*
 * Decodes a temperature reading kept in tenths of a degree and edits heartbeat, threshold and
 * hysteresis settings for a temperature sensor. Create reads a signed 16-bit value from the frame
 * start, scales it into the inherited Temp field, and getData returns that field. Calibration
 * frames and calibration updates pass straight through to TemperatureBase. Thresholds and
 * hysteresis are stored as whole tenths of a degree Celsius, and SensorEdit clamps each given
 * value before setting the dirty flags for the groups it changed.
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

public class QTipTemperatureBase extends TemperatureBase {

	public static final long BelroniaApplicationID = 100L;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	/**
	 * @return the profileType
	 */
	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	public List<Datum> Data;

	@Override
	public List<Datum> getData() {
		return Arrays.asList(new Datum[] { new Datum("QTIP Temperature", Temp) });
	}

	// The frame is always read from the start of the data; the first parameter is not used.
	public static QTipTemperatureBase Create(int state, byte[] data) throws Exception {
		QTipTemperatureBase retVal = new QTipTemperatureBase();
		// The raw value is divided by 10.0 to give degrees; for example, 235 gives 23.5 and -400
		// gives -40.0.
		retVal.Temp = (int) BitConverter.toInt16(data, 0) / 10.0;
		return retVal;
	}

	public static byte[] CalibrateFrame(long sensorID, double actualTemperature) {
		return TemperatureBase.CalibrateFrame(sensorID, actualTemperature);
	}

	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration type) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, type);

		// -400 and 1250 are -40 and 125 degrees in tenths, the same range SensorEdit clamps
		// thresholds to.
		dic.put("DefaultMinimumThreshold", (long) (-40 * 10));
		dic.put("DefaultMaximumThreshold", (long) (125 * 10));

		// The Alta generation gets Calibration3 = 3 and no Calibration4 entry. Every other
		// generation gets Calibration3 = 560000 and Calibration4 = 10000.
		if (type == eFirmwareGeneration.Alta) {
			dic.put("DefaultCalibration1", (long) (0 * 100000));
			dic.put("DefaultCalibration2", (long) (100000));
			dic.put("DefaultCalibration3", (long) (3));
		} else {
			dic.put("DefaultCalibration1", (long) (0 * 100000));
			dic.put("DefaultCalibration2", (long) (100000));
			dic.put("DefaultCalibration3", (long) (560000));
			dic.put("DefaultCalibration4", (long) (10000));
		}

		return dic;
	}

	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean commitImmediately) {
		sens.ReportInterval = heartBeat;
		// Lowers the active-state interval to the new report interval whenever it is higher.
		if (sens.getReportInterval() < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.getReportInterval());

		sens.setGeneralConfig1Dirty(commitImmediately);
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double awakeHeartBeat, double sleepHeartBeat,
			int transmissionPerAwakeState, Boolean commitImmediately) {
		sens.ReportInterval = awakeHeartBeat;
		sens.setActiveStateInterval(sleepHeartBeat);
		if (sens.getReportInterval() < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);

		if (transmissionPerAwakeState < 0)
			transmissionPerAwakeState = 0;
		else if (transmissionPerAwakeState > 250)
			transmissionPerAwakeState = 250;

		sens.TransmitIntervalLink = transmissionPerAwakeState;

		sens.setGeneralConfig1Dirty(commitImmediately);
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sensor, int failedTransmissionsBeforeLinkMode,
			Boolean commitImmediately) {
		if (failedTransmissionsBeforeLinkMode < 0)
			failedTransmissionsBeforeLinkMode = 0;
		if (failedTransmissionsBeforeLinkMode > 10)
			failedTransmissionsBeforeLinkMode = 10;
		sensor.Recovery = failedTransmissionsBeforeLinkMode;

		sensor.GeneralConfig2Dirty = commitImmediately;
	}

	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission,
			double maxAllowableMeasurementChange, double minSamplingThreshold, double maxSamplingThreshold,
			boolean isFahrenheit, Boolean commitImmediately) {
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);
		// A Fahrenheit hysteresis is a difference, so it is scaled by 5/9 with no offset, while
		// thresholds go through ToCelsius. Each result is multiplied by 10 and truncated toward
		// zero: 9 °F of hysteresis gives 50, and a Celsius threshold of 20.5 gives 205.
		sens.setHysteresis((long) ((maxAllowableMeasurementChange * (isFahrenheit ? 5.0 / 9.0 : 1.0)) * 10.0));
		sens.setMinimumThreshold(
				(long) (isFahrenheit ? Extensions.ToCelsius(minSamplingThreshold) * 10 : minSamplingThreshold * 10));
		sens.setMaximumThreshold(
				(long) (isFahrenheit ? Extensions.ToCelsius(maxSamplingThreshold) * 10 : maxSamplingThreshold * 10));

		sens.setProfileConfig1Dirty(commitImmediately);
	}

	public static void UpdateSensorCalibration(Sensor sens, double actualTemp, Boolean commitImmediately)
			throws Exception {
		TemperatureBase.UpdateSensorCalibration(sens, actualTemp, commitImmediately);
	}

	public static void SensorEdit(Sensor sensor, Double heartBeat, Double awareStateHeartBeat,
			Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis,
			Integer failedTransmissionsBeforeLinkMode) {
		Map<String, Object> defaults = GetDefaults(new Version(sensor.FirmwareVersion), sensor.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		// When both heartbeats are given, the aware-state value is capped to the clamped
		// heartbeat. With only heartBeat, the sensor's current active-state interval is lowered to
		// it if it is higher.
		if (heartBeat != null) {
			if (heartBeat < 0.017)
				heartBeat = 0.017;
			if (heartBeat > 720.0)
				heartBeat = 720.0;

			if (awareStateHeartBeat != null) {
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			} else {
				if (heartBeat < sensor.getActiveStateInterval())
					sensor.setActiveStateInterval(
							heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
			}

			sensor.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			generalConfig1 = true;
		}

		// The aware-state value is clamped and then capped again, by heartBeat or else by the
		// sensor's current report interval. For example, heartBeat 5 with aware 10 stores 5.
		if (awareStateHeartBeat != null) {
			if (awareStateHeartBeat < 0.017)
				awareStateHeartBeat = 0.017;
			if (awareStateHeartBeat > 720.0)
				awareStateHeartBeat = 720.0;

			if (heartBeat != null) {
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			} else {
				if (sensor.getReportInterval() < awareStateHeartBeat)
					awareStateHeartBeat = sensor.getReportInterval();
			}

			sensor.setActiveStateInterval(
					awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
			generalConfig1 = true;
		}

		// Clamped to 1–250 and recorded under general config 1.
		if (assessmentsPerHeartBeat != null) {
			if (assessmentsPerHeartBeat < 1)
				assessmentsPerHeartBeat = 1;
			if (assessmentsPerHeartBeat > 250)
				assessmentsPerHeartBeat = 250;

			sensor.setMeasurementsPerTransmission((assessmentsPerHeartBeat != null) ? assessmentsPerHeartBeat
					: Integer.parseInt(defaults.get("DefaultMeasurementsPerTransmission").toString()));
			generalConfig1 = true;
		}

		// Clamped to -40–125 °C and truncated to tenths, so 22.37 is stored as 223.
		if (minimumThreshold != null) {
			double min = minimumThreshold;
			if (min < -40.0)
				min = -40.0;
			if (min > 125.0)
				min = 125.0;

			long minval = (long) (min * 10);
			sensor.setMinimumThreshold(minval);
			generalConfig1 = true;
		}

		// The maximum is raised to the sensor's current minimum when it is lower, including a
		// minimum set earlier in this call. For example, a minimum of 30 and a maximum of 20 store
		// 300 for both.
		if (maximumThreshold != null) {
			double max = maximumThreshold;
			if (max < -40)
				max = -40.0;
			if (max > 125.0)
				max = 125.0;

			long maxval = (long) (max * 10);
			sensor.setMaximumThreshold(maxval);

			// both thresholds are already stored in tenths of a degree
			if (sensor.getMaximumThreshold() < sensor.getMinimumThreshold())
				sensor.setMaximumThreshold(sensor.getMinimumThreshold());
			generalConfig1 = true;
		}

		// Clamped to 0–5 degrees before scaling, so 7 is stored as 50.
		if (Hysteresis != null) {
			double hysts = Hysteresis;
			if (hysts < 0.0)
				hysts = 0.0;
			if (hysts > 5.0)
				hysts = 5.0;

			long hyst = (long) (hysts * 10);
			sensor.setHysteresis(hyst);
			generalConfig1 = true;
		}

		// Clamped to 0–10 and stored through setRecovery.
		if (failedTransmissionsBeforeLinkMode != null) {
			if (failedTransmissionsBeforeLinkMode < 0)
				failedTransmissionsBeforeLinkMode = 0;
			if (failedTransmissionsBeforeLinkMode > 10)
				failedTransmissionsBeforeLinkMode = 10;
			sensor.setRecovery((failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode
					: _ApplicationBase.DefaultRecovery);
			generalConfig2 = true;
		}
		// Each flag is overwritten on every call. Profile config 1 is always written false because
		// no branch in this method sets it.
		sensor.setGeneralConfig1Dirty(generalConfig1);
		sensor.setGeneralConfig2Dirty(generalConfig2);
		sensor.setProfileConfig1Dirty(profileConfig1);
	}
}
