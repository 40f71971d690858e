/*
 * Defines an RTD temperature application profile that decodes a raw reading into degrees, supplies
 * default settings, and checks and clamps configuration edits before writing them onto a Sensor.
 * Create turns the first two bytes of a payload into Temp, which getData reports as a single
 * "Temperature" datum. GetDefaults starts from the _ApplicationBase map and overrides the
 * threshold and calibration entries. The update and edit methods bound each input, keep the
 * active-state interval at or below the heartbeat, and set dirty flags on the Sensor that mark
 * which configuration groups changed.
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

public class TemperatureRTDBase extends TemperatureBase
{
	public static long BelroniaApplicationID = 35;

    public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    /**
     * getData never reads this field; each call builds a new one-element list from Temp, so a
     * value stored through setData is not what getData returns.
     */
    public List<Datum> Data;
    @Override
    public List<Datum> getData() {
        return Arrays.asList(new Datum[] { new Datum("Temperature",this.Temp) });
    }
    public void setData(List<Datum> value)
    {
        this.Data = value;
    }

    // Raw reading is a 16-bit value in tenths of a degree Celsius
    public static TemperatureRTDBase Create(int state ,  byte[] rawData ) throws Exception {
        TemperatureRTDBase obj = new TemperatureRTDBase();
        // The decoded 16-bit value is divided by 10.0, so a decoded 235 gives Temp = 23.5.
        obj.Temp = BitConverter.toInt16Backwards(rawData,0) / 10.0;
        return obj;
    }

	/**
	 * Starts from the base defaults and replaces the threshold entries with -1000 and 4500 (-100.0
	 * to 450.0 degrees). Only the Alta platform also overrides DefaultCalibration3, setting it to
	 * 3; on other platforms that entry keeps whatever the base map holds.
	 */
	public static Map<String, Object> GetDefaults(Version version ,  eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultMinimumThreshold", -1000L);
		dic.put("DefaultMaximumThreshold", 4500L);
		if (platform == eFirmwareGeneration.Alta) {
			dic.put("DefaultCalibration1", 0L);
			dic.put("DefaultCalibration2", 10000L);
			dic.put("DefaultCalibration3", 3L);
		} else {
			dic.put("DefaultCalibration1", 0L);
			dic.put("DefaultCalibration2", 10000L);
		}
		return dic;
	}

	public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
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
	/**
	 * These static limits repeat the values that GetDefaults puts in the map, and the profile and
	 * calibration updates below clamp against them.
	 */
	public static long DefaultMinimumThreshold = -1000;
	public static long DefaultMaximumThreshold = 4500;
	public static long DefaultCalibration1 = 0;
	public static long DefaultCalibration2 = 10000;
	public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
	public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


	public static byte[] CalibrateFrame(int sensorID, double temp) {
		return TemperatureBase.CalibrateFrame(sensorID, temp);
	}

	/**
	 * The active-state interval is lowered to match the heartbeat when it is larger, so heartbeat
	 * 5 with active 10 leaves both at 5. The dirty flag takes sendSensorUpdate directly, so
	 * passing false clears any pending flag.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;

		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);

		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);

		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);

		// Clamps the link transmit interval to the range 0 to 250.
		if (transmitIntervalLink < 0) transmitIntervalLink = 0;
		if (transmitIntervalLink > 250) transmitIntervalLink = 250;

		sens.TransmitIntervalLink = transmitIntervalLink;

		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
		if (recovery < 0) recovery = 0;
		if (recovery > 10) recovery = 10;

		sens.Recovery = recovery;

		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate) {
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);

		// Hysteresis is bounded to 0–5 in the caller's unit. Because it is a temperature
		// difference, Fahrenheit is scaled by 5/9 with no offset, so 2°F becomes 2 × 5/9 × 10 =
		// 11.1, which the cast truncates to 11.
		if (hysteresis < 0) hysteresis = 0;
		if (hysteresis > 5) hysteresis = 5;

		sens.setHysteresis((long)(hysteresis * (isFahrenheit ? 5.0 / 9.0 : 1.0) * 10));

		// Absolute thresholds in Fahrenheit go through Extensions.ToCelsius, then are scaled to
		// tenths and clamped to [DefaultMinimumThreshold, DefaultMaximumThreshold].
		sens.setMinimumThreshold((long)(isFahrenheit ? Extensions.ToCelsius(minimumThreshold) * 10.0 : minimumThreshold * 10));

		if (sens.getMinimumThreshold() < DefaultMinimumThreshold)
			sens.setMinimumThreshold(DefaultMinimumThreshold);

		if(sens.getMinimumThreshold() > DefaultMaximumThreshold)
			sens.setMinimumThreshold(DefaultMaximumThreshold);

		sens.setMaximumThreshold((long)(isFahrenheit ? Extensions.ToCelsius(maximumThreshold) * 10.0 : maximumThreshold * 10));

		if (sens.getMaximumThreshold() < DefaultMinimumThreshold)
			sens.setMaximumThreshold(DefaultMinimumThreshold);

		if (sens.getMaximumThreshold() > DefaultMaximumThreshold)
			sens.setMaximumThreshold(DefaultMaximumThreshold);

		// When the minimum ends up above the maximum, the maximum is raised to equal it, so the
		// stored pair always satisfies min ≤ max.
		if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
			sens.setMaximumThreshold(sens.getMinimumThreshold());

		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	public static void UpdateSensorCalibration(Sensor sens, double actualTemp, Boolean sendSensorUpdate) throws Exception {
		long temp = Long.MIN_VALUE;
		// The cast truncates toward zero, so 21.37 becomes 213. The range check compares in
		// tenths, which means -100.0 to 450.0 degrees.
		temp = (long)(actualTemp * 10.0);

		if (temp < DefaultMinimumThreshold || temp > DefaultMaximumThreshold)
			throw new Exception("Calibration value out of range!");

		sens.setCalibration1(temp);

		// Both profile flags are cleared, and only the pending action-control flag follows
		// sendSensorUpdate.
		sens.setProfileConfig1Dirty(false);
		sens.setProfileConfig2Dirty(false);
		sens.setPendingActionControlCommand(sendSensorUpdate);
	}

	/**
	 * A null argument leaves that setting unchanged. Each group flag becomes true only when one of
	 * its settings was written. The flags are assigned rather than combined at the end, so a call
	 * with every argument null clears all three dirty flags on the sensor.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode){
		Map<String,Object> dic = TemperatureRTDBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;

				if (heartBeat != null) {
					// The heartbeat is bounded to 0.017–720.
					if (heartBeat < 0.017) heartBeat = 0.017;
					if (heartBeat > 720) heartBeat = 720.0;

					// When both intervals are given, the aware interval is capped at the clamped
					// heartbeat. When only the heartbeat is given, the sensor's stored active
					// interval is lowered if it exceeds the new heartbeat.
					if (awareStateHeartBeat != null) {
						if (heartBeat < awareStateHeartBeat)
							awareStateHeartBeat = heartBeat;
					} else if (heartBeat < sens.getActiveStateInterval()) {
						sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
					}

					sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
					generalConfig1 = true;
				}

				// The aware interval is clamped after any cap from the heartbeat block, then
				// capped again against the new heartbeat or, if none was given, the sensor's
				// current ReportInterval. For example, heartBeat 10 with aware 30 stores 10.
				if (awareStateHeartBeat != null) {
					if (awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
					if (awareStateHeartBeat > 720) awareStateHeartBeat = 720.0;

					if (heartBeat != null) {
						if (heartBeat < awareStateHeartBeat)
							awareStateHeartBeat = heartBeat;
					} else if (sens.ReportInterval < awareStateHeartBeat)
						awareStateHeartBeat = sens.ReportInterval;

					sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
					generalConfig1 = true;
				}

				if (assessmentsPerHeartBeat != null) {
					// Bounded to 1–250 measurements per heartbeat.
					if (assessmentsPerHeartBeat < 1) assessmentsPerHeartBeat = 1;
					if (assessmentsPerHeartBeat > 250) assessmentsPerHeartBeat = 250;

					sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
					profileConfig1 = true;
				}

				// Thresholds and hysteresis are stored in tenths of a degree Celsius
				double min, max, hysts;
				long minval, maxval, hyst;
					
					// Unlike UpdateSensorProfileConfig1, there is no Fahrenheit conversion here;
					// values are taken as Celsius and clamped to -100.0–450.0 before scaling, so
					// 25.55 stores 255.
					if (minimumThreshold != null) {
						min = minimumThreshold;
						if (min < -100.0) min = -100.0;
						if (min > 450.0) min = 450.0;

						minval = (long)(min * 10);
						sens.setMinimumThreshold(minval);

						profileConfig1 = true;

					}

					if (maximumThreshold != null) {
						max = maximumThreshold;
						if (max < -100.0) max = -100.0;
						if (max > 450.0) max = 450.0;

						maxval = (long)(max * 10);
						sens.setMaximumThreshold(maxval);

						// The new maximum is compared with the sensor's current minimum, which may
						// have just been set above or may be the stored one. For example, min 30
						// with max 20 stores 300 for both.
						if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
							sens.setMaximumThreshold(sens.getMinimumThreshold());

						profileConfig1 = true;
					}

					// Hysteresis is bounded to 0–5 and stored in tenths; the cast truncates, so
					// 0.25 becomes 2.
					if (Hysteresis != null) {
						hysts = (double)(Hysteresis);
						if (hysts < 0) hysts = 0;
						if (hysts > 5) hysts = 5;

						hyst = (long)(hysts * 10);
						sens.setHysteresis(hyst);

						profileConfig1 = true;
					}

				if (failedTransmissionsBeforeLinkMode != null) {
					// Bounded to 0–10 failed transmissions, stored in Recovery.
					if (failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
					if (failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;

					sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : DefaultRecovery;
					generalConfig2 = true;
				}



		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
	}

}
