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

/**
 * Temperature application whose reading is published as "Duct Temperature"; temperatures,
 * thresholds and hysteresis are kept in tenths of a degree Celsius.
 */
public class DuctTemperatureBase extends TemperatureBase
{
	long BelroniaApplicationID = 84;

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType()
	{
	return ProfileType;
	}

	/**
	 * The list is built from Temp on every call; the list stored by setData is not read here.
	 */
	@Override
	public List<Datum> getData() {
	return Arrays.asList(new Datum("Duct Temperature", Temp));
	}

	public void setData(List<Datum> value) {
		Data = value;
	}
	public List<Datum> Data;

	public DuctTemperatureBase()
	{
	}

	/**
	 * Reads a signed 16-bit value from rawData bytes 0 and 1 and divides it by ten, so 235 gives
	 * 23.5 °C and -45 gives -4.5 °C. rawData needs at least two bytes, and state is not used.
	 */
	public static DuctTemperatureBase Create(int state, byte[] rawData) throws Exception {
	// turn the bytes into an explicit object with high level programming refrences.
		DuctTemperatureBase obj = new DuctTemperatureBase();

		//Temperature, transmitted in tenths of a degree Celsius
		obj.Temp = BitConverter.toInt16Backwards(rawData, 0)/10.0;

	return obj;
	}

	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{

	Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		// These are tenths of a degree: -400 and 1250 are -40.0 °C and 125.0 °C, the same limits
		// SensorEdit clamps thresholds to.
		dic.put("DefaultMinimumThreshold", -400L);
		dic.put("DefaultMaximumThreshold", 1250L);

	// Alta firmware gets three calibration defaults; every other platform gets a different
	// DefaultCalibration3 and also DefaultCalibration4.
	if(platform == eFirmwareGeneration.Alta)
	{
	  dic.put("DefaultCalibration1", 0L);
	  dic.put("DefaultCalibration2", 100000L);
	  dic.put("DefaultCalibration3", 3L);
	}
	else
	{
	  dic.put("DefaultCalibration1", 0L);
	  dic.put("DefaultCalibration2", 100000L);
	  dic.put("DefaultCalibration3", 560000L);
	  dic.put("DefaultCalibration4", 10000L);
	}

	return dic;
	}

	/// <param name="sensorID">The ID of the sensor to calibrate.</param>
	/// <param name="temp">The amount of temperature to calibrate the Duct Temperature by in Celsius.</param>
	public static byte[] CalibrateFrame(int sensorID, double temp)
	{
	// Uses the temperature base frame; nothing specific to duct sensors is added.
	return TemperatureBase.CalibrateFrame(sensorID, temp);
	}

	/// <param name="sens">The sensor to message out.</param>
	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
	{
	// The active-state interval is pulled down so it never exceeds the new report interval. It is
	// not raised when the report interval grows.
	sens.ReportInterval = heartbeat;
	if (sens.ReportInterval < sens.getActiveStateInterval()) {
		sens.setActiveStateInterval(sens.ReportInterval);
	}
	// The flag takes the caller's value, so passing false clears an update that was already
	// pending.
	sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
	{
	sens.ReportInterval = heartBeat;
	sens.setActiveStateInterval(activeStateInterval);
	if (sens.ReportInterval < sens.getActiveStateInterval()) {
		sens.setActiveStateInterval(sens.ReportInterval);
	}
	// The link transmit interval is clamped to 0..250.
	if (transmitIntervalLink < 0) {
		transmitIntervalLink = 0;
	} else if (transmitIntervalLink > 250) {
		transmitIntervalLink = 250;
	}
	sens.TransmitIntervalLink = transmitIntervalLink;
	sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
	// Recovery is clamped to 0..10 before it is stored.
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
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate)
	{

	sens.setMeasurementsPerTransmission(measurementsPerTransmission);
	// A Fahrenheit span is turned into Celsius by scaling with 5/9 and no offset, then stored in
	// tenths: 9 °F gives 5 °C and stores 50.
	sens.setHysteresis((long)(hysteresis * (isFahrenheit?0.5555555555555556:1.0) * 10));
	sens.setMinimumThreshold((long)((isFahrenheit?Extensions.ToCelsius(minimumThreshold):minimumThreshold) * 10));
	sens.setMaximumThreshold((long)((isFahrenheit?Extensions.ToCelsius(maximumThreshold):maximumThreshold) * 10));
	sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	public static void UpdateSensorCalibration(Sensor sens, double actualTemp, Boolean sendSensorUpdate) throws Exception {
		TemperatureBase.UpdateSensorCalibration(sens, actualTemp, sendSensorUpdate);
	}

	/// 
	/// <param name="sens">The sensor to message out.</param>
	/// <param name="heartBeat">Your desired Report Interval in minutes.</param>
	/// <param name="awareStateHeartBeat">The Active State Heart Beat Interval in minutes.  It is never allowed to exceed the normal HeartBeat.</param>
	/// <param name="assessmentsPerHeartBeat">The Sensor will average readings for the period between reports.</param>
	/// <param name="minimumThreshold">Your desired temperature event threshold degrees C.  From -40C to +125C</param>
	/// <param name="maximumThreshold">Your desired temperature event threshold degrees C.  From -40C to +125C</param>
	/// <param name="Hysteresis">Hysteresis is the allowed margin of travel back and forth across a set point before triggering another event.  5 Degrees C or less.</param>
	/// <param name="failedTransmissionsBeforeLinkMode">Number of failed transmissions before the sensor enters link mode, from 0 to 10.</param>
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode)
	{
	Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

	// Each flag becomes true only when a parameter of its group is given. A null parameter leaves
	// that setting on the sensor unchanged.
	Boolean generalConfig1 = false;
	Boolean generalConfig2 = false;
	Boolean profileConfig1 = false;

	//HeartBeat
	if (heartBeat != null)
	{
		// The report interval, in minutes, is clamped to 0.017..720, which is about one second to
		// twelve hours.
		if (heartBeat < 0.017)
		{
			heartBeat = 0.017;
		}
		if (heartBeat > 720.0)
		{
			heartBeat = 720.0;
		}
		//Active State Heart Beat
		if (awareStateHeartBeat != null)
		{
			// When both intervals are given, the active-state value is capped at the heartbeat
			// after it has been clamped.
			if (heartBeat < awareStateHeartBeat)
			{
				awareStateHeartBeat = heartBeat;
			}
		}
		else
		{
			// When only heartBeat is given, the stored active-state interval is lowered if it now
			// exceeds the new report interval.
			if (heartBeat < sens.getActiveStateInterval())
			{
				sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
			}
		}
		sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
		generalConfig1 = true;
	}
	// This runs after the heartbeat block so the cap below compares against the new report
	// interval. When no heartBeat is given, the cap is the sensor's stored ReportInterval.
	if (awareStateHeartBeat != null)
	{
		if (awareStateHeartBeat < 0.017)
		{
			awareStateHeartBeat = 0.017;
		}
		if (awareStateHeartBeat > 720.0)
		{
			awareStateHeartBeat = 720.0;
		}
		//Active State Heart Beat
		if (heartBeat != null)
		{
			if (heartBeat < awareStateHeartBeat)
			{
				awareStateHeartBeat = heartBeat;
			}
		}
		else
		{
			if (sens.ReportInterval < awareStateHeartBeat)
			{
				awareStateHeartBeat = sens.ReportInterval;
			}
		}
		sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
		generalConfig1 = true;
	}
	//Assessment Per HeartBeat
	if (assessmentsPerHeartBeat != null)
	{
		// The number of measurements averaged per report is clamped to 1..250.
		if (assessmentsPerHeartBeat < 1)
		{
			assessmentsPerHeartBeat = 1;
		}
		if (assessmentsPerHeartBeat > 250)
		{
			assessmentsPerHeartBeat = 250; //Max 250 values to average
		}
		sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultDefaultCalibration4").toString()));
		profileConfig1 = true;
	}
	//Minimum Threshold
	if (minimumThreshold != null)
	{
		double min = (double)minimumThreshold; //The minimum temp label in degrees Celsius.
		// Thresholds are clamped to -40..125 °C, then multiplied by ten and truncated toward zero:
		// 30.25 stores 302 and -12.35 stores -123.
		if (min < -40)
		{
			min = -40; //Temp in C
		}
		if (min > 125)
		{
			min = 125; //Temp in C
		}
		// thresholds are stored in tenths of a degree
		long minval = (long)(min * 10);
		sens.setMinimumThreshold(minval);
		profileConfig1 = true;
	}
	//Maximum Threshold
	if (maximumThreshold != null)
	{
		double max = (double)maximumThreshold; //The max temp label in degrees Celsius.
		if (max < -40)
		{
			max = -40; //Temp in C
		}
		if (max > 125)
		{
			max = 125; //Temp in C
		}
		long maxval = (long)(max * 10);
		sens.setMaximumThreshold(maxval);
		// This runs after the minimum is set, so a maximum below the minimum, whether set in this
		// call or already stored, is raised to equal it.
		if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
		{
			sens.setMaximumThreshold(sens.getMinimumThreshold());
		}
		profileConfig1 = true;
	}
	//Hysteresis
	if (Hysteresis != null)
	{
		double hysts = (double)Hysteresis;
		if (hysts < 0)
		{
			hysts = 0;
		}
		if (hysts > 5)
		{
			hysts = 5; //5 Degrees C or less.
		}
		// Hysteresis is limited to 0..5 °C and stored in tenths, truncated: 2.57 stores 25.
		long hyst = (long)(hysts * 10);
		sens.setHysteresis(hyst);
		profileConfig1 = true;
	}
	//Link Mode
	if (failedTransmissionsBeforeLinkMode != null)
	{
		// Failed transmissions before link mode are clamped to 0..10.
		if (failedTransmissionsBeforeLinkMode < 0)
		{
			failedTransmissionsBeforeLinkMode = 0;
		}
		if (failedTransmissionsBeforeLinkMode > 10)
		{
			failedTransmissionsBeforeLinkMode = 10;
		}
		sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
		generalConfig2 = true;
	}

	// These are written whether or not anything changed, so a call with every parameter null
	// clears all three pending flags.
	sens.setGeneralConfig1Dirty(generalConfig1);
	sens.setGeneralConfig2Dirty(generalConfig2);
	sens.setProfileConfig1Dirty(profileConfig1);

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
		 * These use the same tenths-of-a-degree limits as GetDefaults; the calibration fields hold
		 * the values used for platforms other than Alta.
		 */
		public static long DefaultMinimumThreshold = -400;
		public static long DefaultMaximumThreshold = 1250;
		public static long DefaultCalibration1 = 0;
		public static long DefaultCalibration2 = 100000;
		public static long DefaultCalibration3 = 560000;
		public static long DefaultCalibration4 = 10000;

		public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
		public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
		public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
		public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
		public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
}
