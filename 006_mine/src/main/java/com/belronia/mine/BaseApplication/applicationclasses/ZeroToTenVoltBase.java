/*
 * Turns a raw payload into a voltage reading and applies configuration changes to a Sensor for
 * this application. Create reads an unsigned 16-bit value and divides it by 1000 to get Volts,
 * which getData then exposes. GetDefaults layers threshold and calibration values on top of the
 * base defaults, choosing calibration by firmware generation. SensorEdit reads those defaults as
 * bounds, clamps each supplied argument, writes it to the sensor, and finally sets the four config
 * dirty flags from the groups it touched. The calibration helpers derive a new Calibration1 from
 * the ratio of an actual value to an observed reading.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

public class ZeroToTenVoltBase extends _ApplicationBase
{
	// Application definitions
	public static long BelroniaApplicationID = 74;
	/**
	 * Static, so every instance shares one profile type, and getProfileType reads it.
	 */
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}

	// Application specific properties
	public double Volts;

	// Generic data interface
	public java.util.List<Datum> Data;
	@Override
	public java.util.List<Datum> getData()
	{
		// Builds a new fixed-size one-element list on each call from the current Volts; the Data
		// field is not read here.
		return java.util.Arrays.asList(new Datum[] {
			new Datum("Volts", this.Volts)
		});
	}

	// Application data unpacking
	public static ZeroToTenVoltBase Create(int state, byte[] rawData) throws Exception
	{
		ZeroToTenVoltBase obj = new ZeroToTenVoltBase();
		// Reads two bytes at offset 0 as an unsigned value in thousandths of a volt, so raw 5000
		// gives 5.0; rawData needs at least two bytes and state is not read.
		obj.Volts = (BitConverter.ToUInt16(rawData, 0)) / 1000.0;
		return obj;
	}

	// Application related defaults
	public static java.util.Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		// Starts from the base application's map and then adds or replaces this application's
		// keys.
		java.util.Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		dic.put("DefaultMinimumThreshold", 0L);
		// Thresholds are in thousandths of a volt, the same scale SensorEdit gets by multiplying
		// volts by 1000, so 11000 is an 11.0 V ceiling.
		dic.put("DefaultMaximumThreshold", 11000L);
		// Only Alta gets the first calibration set; every other generation, including null, takes
		// the else branch.
		if (platform == eFirmwareGeneration.Alta)
		{
			dic.put("DefaultCalibration1", 38396L);
			dic.put("DefaultCalibration2", 3L);
			dic.put("DefaultCalibration3", 0L);
			dic.put("DefaultCalibration4", 0L);
		}
		else
		{
			dic.put("DefaultCalibration1", 106500L);
			dic.put("DefaultCalibration2", 0L);
			dic.put("DefaultCalibration3", 0L);
			dic.put("DefaultCalibration4", 0L);
		}
		return dic;
	}

	// Base defaults (these can be overriden within the application)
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

	public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
	/**
	 * These static values equal the non-Alta entries put by GetDefaults but are separate, so
	 * changing one does not change the other.
	 */
	public static long DefaultMinimumThreshold = 0;
	public static long DefaultMaximumThreshold = 11000;
	public static long DefaultCalibration1 = 106500;
	public static long DefaultCalibration2 = 0;
	public static long DefaultCalibration3 = 0;
	public static long DefaultCalibration4 = 0;

	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	public static long Calibration1Value(long sensorID, long currentCalibration1, double observed, double actual, boolean isWiFi)
	{
		// Volts become truncated thousandths; a value under 0.001 becomes 0 and makes the method
		// return the current calibration unchanged.
		int Observed = (int) (observed * 1000);
		int Actual = (int) (actual * 1000);

		if (Observed > 0 && Actual > 0)
		{
			if (isWiFi)
			{
				// WiFi path: first recovers a raw code from the observed reading, then rescales it
				// to the actual value; for example, observed 5.0, actual 5.5 and calibration
				// 106500 give code 46948 and result 117150.
				int ADCCode = (int) (Observed * 1000000L / currentCalibration1);
				return ((Actual * 1000000L / ADCCode));
			}
			else
			{
				// Non-WiFi path scales the calibration by actual/observed in long arithmetic; the
				// same 5.0/5.5/106500 example gives 5500*106500/5000 = 117150.
				return (Actual * currentCalibration1 / Observed);
			}
		}

		return currentCalibration1;
	}

	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		// Keeps the active-state interval from exceeding the new report interval.
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);

		// Link interval is clamped to 0..250 before it is stored.
		if (transmitIntervalLink < 0)
			transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250)
			transmitIntervalLink = 250;

		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
		// Recovery is clamped to 0..10.
		if (recovery < 0)
			recovery = 0;
		if (recovery > 10)
			recovery = 10;

		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate)
	{
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);

		// Hysteresis is limited to 0..3 V here and stored in thousandths; SensorEdit allows up to
		// 5 V.
		if (hysteresis < 0.0)
			hysteresis = 0.0;
		if (hysteresis > 3.0)
			hysteresis = 3.0;
		sens.setHysteresis((long) (hysteresis * 1000.0));

		if (minimumThreshold < 0.0)
			minimumThreshold = 0.0;
		if (minimumThreshold > 10.0)
			minimumThreshold = 10.0;
		sens.setMinimumThreshold((long) (minimumThreshold * 1000.0));

		if (maximumThreshold < 0.0)
			maximumThreshold = 0.0;
		if (maximumThreshold > 10.0)
			maximumThreshold = 10.0;
		// After both are clamped to 0..10 V, the maximum is raised to the minimum if it falls
		// below it.
		if (maximumThreshold < minimumThreshold)
			maximumThreshold = minimumThreshold;
		sens.setMaximumThreshold((long) (maximumThreshold * 1000.0));

		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	@Deprecated
	public static void UpdateSensorProfileConfig2(Sensor sens, int power, int delay, Boolean sendSensorUpdate)
	{
		// Delay is stored in Calibration4, clamped to 0..30000.
		if (delay < 0)
			sens.setCalibration4(0L);
		else if (delay > 30000)
			sens.setCalibration4(30000L);
		else
			sens.setCalibration4(delay);

		// Power is stored in Calibration3 only for 0 to 3; any other value leaves Calibration3 as
		// it was, yet the dirty flag below is still set.
		if (power == 0)
			sens.setCalibration3(0L);
		else if (power == 1)
			sens.setCalibration3(1L);
		else if (power == 2)
			sens.setCalibration3(2L);
		else if (power == 3)
			sens.setCalibration3(3L);
		
		sens.setProfileConfig2Dirty(sendSensorUpdate);
	}
	
	public static void UpdateSensorCalibration(Sensor sens, double actualValue, double lastSensorReading, Boolean sendSensorUpdate) throws Exception
	{
		// Uses the same proportional rule as the non-WiFi branch of Calibration1Value, for example
		// observed 4.0, actual 4.2 and calibration 106500 give 111825.
		int observed = (int) (lastSensorReading * 1000);
		int acutal = (int) (actualValue * 1000);

		if (observed > 0 && acutal > 0)
		{
			sens.setCalibration1(acutal * sens.getCalibration1() / observed);

			// A successful calibration clears both profile dirty flags and instead marks a pending
			// control command; if either reading is not positive, nothing changes.
			sens.setProfileConfig1Dirty(false);
			sens.setProfileConfig2Dirty(false);
			sens.setPendingActionControlCommand(sendSensorUpdate);
		}
	}
	
	
	
	/**
	 * A null argument leaves that setting unchanged. Each non-null one is clamped, written to the
	 * sensor, and marks its config group for the dirty flags set at the end.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode, Integer powerOptions, Integer delayInMilliseconds)
	{
		java.util.Map<String, Object> dic = ZeroToTenVoltBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
	
		Boolean GeneralConfig1 = false;
		Boolean GeneralConfig2 = false;
		Boolean ProfileConfig1 = false;
		Boolean ProfileConfig2 = false;
		
		if (heartBeat != null)
		{
			// Heartbeat is clamped to 0.017..720 in the same units as ReportInterval.
			if (heartBeat < (0.017))
				heartBeat = (0.017);
			if (heartBeat > 720)
				heartBeat = (double) 720;
			
			// If an aware interval is also given, it is capped at the heartbeat; otherwise the
			// sensor's stored active interval is lowered when it exceeds the new heartbeat.
			if (awareStateHeartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			}
			else if (heartBeat < sens.getActiveStateInterval())
			{
				sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
			}
			sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
			GeneralConfig1 = true;
		}
		
		if (awareStateHeartBeat != null)
		{
			if (awareStateHeartBeat < (0.017))
				awareStateHeartBeat = (0.017);
			if (awareStateHeartBeat > 720)
				awareStateHeartBeat = (double) 720;
			
			// The aware interval is capped at the new heartbeat if one was given, else at the
			// sensor's report interval; heartbeat 10 with aware 30 stores 10.
			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			}
			else if (sens.ReportInterval < awareStateHeartBeat)
			{
				awareStateHeartBeat = sens.ReportInterval;
			}
			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
			GeneralConfig1 = true;
		}
		
		if (assessmentsPerHeartBeat != null)
		{
			// Assessments per heartbeat are clamped to 1..250.
			if (assessmentsPerHeartBeat < 1)
				assessmentsPerHeartBeat = 1;
			if (assessmentsPerHeartBeat > 250)
				assessmentsPerHeartBeat = 250;
			sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
			ProfileConfig1 = true;
		}
		
		if (minimumThreshold != null)
		{
			// Volts are converted to truncated thousandths and clamped to the default range
			// 0..11000, so 12.5 becomes 11000.
			long min = (long) (minimumThreshold * 1000);
			if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
				min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
				min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			sens.setMinimumThreshold(min);
			ProfileConfig1 = true;
		}
		
		if (maximumThreshold != null)
		{
			long max = (long) (maximumThreshold * 1000);
			if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
				max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
				max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			sens.setMaximumThreshold(max);
			// Compares against the minimum now on the sensor, whether it was set just above or
			// earlier, and raises the maximum to it if needed.
			if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
				sens.setMaximumThreshold(sens.getMinimumThreshold());
			ProfileConfig1 = true;
		}
		
		if (Hysteresis != null)
		{
			// Hysteresis is clamped to 0..5 V and stored in thousandths.
			if (Hysteresis < 0.0)
				Hysteresis = 0.0;
			if (Hysteresis > 5.0)
				Hysteresis = 5.0;
			long hyst = (long) (Hysteresis * 1000);
			sens.setHysteresis(hyst);
			ProfileConfig1 = true;
		}
		
		if (failedTransmissionsBeforeLinkMode != null)
		{
			// Link-mode retries are clamped to 0..10 and stored as Recovery.
			if (failedTransmissionsBeforeLinkMode < 0)
				failedTransmissionsBeforeLinkMode = 0;
			if (failedTransmissionsBeforeLinkMode > 10)
				failedTransmissionsBeforeLinkMode = 10;
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			GeneralConfig2 = true;
		}
		
		if (powerOptions != null)
		{
			// After clamping to 0..3, exactly one of the following branches runs.
			if (powerOptions < 0)
				powerOptions = 0;
			if (powerOptions > 3)
				powerOptions = 3;
			if (powerOptions == 0)
			{
				sens.setCalibration3(0L);
				ProfileConfig2 = true;
			}
			else if (powerOptions == 1)
			{
				sens.setCalibration3(1L);
				ProfileConfig2 = true;
			}
			else if (powerOptions == 2)
			{
				sens.setCalibration3(2L);
				ProfileConfig2 = true;
			}
			else if (powerOptions == 3)
			{
				sens.setCalibration3(3L);
				ProfileConfig2 = true;
			}
		}
		
		if (delayInMilliseconds != null)
		{
			// Delay is clamped to 0..30000 ms and stored in Calibration4.
			if (delayInMilliseconds < 0)
				sens.setCalibration4(0L);
			else if (delayInMilliseconds > 30000)
				sens.setCalibration4(30000L);
			else
				sens.setCalibration4(delayInMilliseconds != null ? delayInMilliseconds : Long.parseLong(dic.get("DefaultDefaultCalibration4").toString()));
		
			ProfileConfig2 = true;
		}
		
		// All four flags are overwritten, so a group this call did not touch is marked clean even
		// if an earlier change had flagged it.
		sens.setGeneralConfig1Dirty(GeneralConfig1);
		sens.setGeneralConfig2Dirty(GeneralConfig2);
		sens.setProfileConfig1Dirty(ProfileConfig1);
		sens.setProfileConfig2Dirty(ProfileConfig2);
	}
}
