/*
 * Decodes a three-phase current meter's 19-byte reading into per-phase average, max, min and duty
 * values plus a running total, and packs that sensor's settings into its configuration words.
 * Create turns raw bytes into an instance, and getData exposes the decoded fields as named Datum
 * entries. SensorEdit clamps each supplied setting, writes it through the bit-field setters, and
 * marks which of four configuration groups changed. Phase 1 settings live in Hysteresis, phase 2
 * in MinimumThreshold and phase 3 in MaximumThreshold. In each word the minimum threshold is bits
 * 0–7, the maximum 8–15, hysteresis 16–23 and duty 24–31.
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

public class ThreePhaseCurrentMeterBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 109;
	/**
	 * Static and shared by every instance; getProfileType reads it.
	 */
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

    /**
     * Decoded in hundredths, so a raw 1234 becomes 12.34; the other averages use the same scale.
     */
    public Double Phase1Average;

    public Integer Phase1Max;

    public Integer Phase1Min;

    public Integer Phase1Duty;

    public Double Phase2Average;

    public Integer Phase2Max;

    public Integer Phase2Min;

    public Integer Phase2Duty;

    public Double Phase3Average;

    public Integer Phase3Max;

    public Integer Phase3Min;

    public Integer Phase3Duty;

    /**
     * Decoded from a 32-bit field in tenths, so a raw 5000 becomes 500.0.
     */
    public Double TotalCurrentAccumulation;

	public List<Datum> Data = Arrays.asList(
			new Datum("Phase1Average", this.Phase1Average),
			new Datum("Phase1Max", this.Phase1Max),
			new Datum("Phase1Min", this.Phase1Min),
			new Datum("Phase1Duty", this.Phase1Duty),
			new Datum("Phase2Average", this.Phase2Average),
			new Datum("Phase2Max", this.Phase2Max),
			new Datum("Phase2Min", this.Phase2Min),
			new Datum("Phase2Duty", this.Phase2Duty),
			new Datum("Phase3Average", this.Phase3Average),
			new Datum("Phase3Max", this.Phase3Max),
			new Datum("Phase3Min", this.Phase3Min),
			new Datum("Phase3Duty", this.Phase3Duty),
			new Datum("TotalCurrentAccumulation", this.TotalCurrentAccumulation)
	);

	@Override
	public List<Datum> getData()
	{
		// Built fresh on each call, so the entries reflect the field values at the time of the
		// call.
		return  Arrays.asList(
			new Datum("Phase1Average", this.Phase1Average),
			new Datum("Phase1Max", this.Phase1Max),
			new Datum("Phase1Min", this.Phase1Min),
			new Datum("Phase1Duty", this.Phase1Duty),
			new Datum("Phase2Average", this.Phase2Average),
			new Datum("Phase2Max", this.Phase2Max),
			new Datum("Phase2Min", this.Phase2Min),
			new Datum("Phase2Duty", this.Phase2Duty),
			new Datum("Phase3Average", this.Phase3Average),
			new Datum("Phase3Max", this.Phase3Max),
			new Datum("Phase3Min", this.Phase3Min),
			new Datum("Phase3Duty", this.Phase3Duty),
			new Datum("TotalCurrentAccumulation", this.TotalCurrentAccumulation)
		);
	}

	/**
	 * Expects phase blocks of five bytes at offsets 0, 5 and 10, each holding a 16-bit average
	 * then one byte each for max, min and duty, followed by a 32-bit total at offset 15. That
	 * makes 19 bytes in all.
	 */
	public static ThreePhaseCurrentMeterBase Create(int state, byte[] rawData) throws Exception
	{
		ThreePhaseCurrentMeterBase obj = new ThreePhaseCurrentMeterBase();
		try
		{
			obj.Phase1Average = (double)BitConverter.ToUInt16(rawData, 0) / 100.0;
			// The & 0xFF reads the signed Java byte as 0–255, so a byte of -1 becomes 255.
			obj.Phase1Max = rawData[2] & 0xFF;
			obj.Phase1Min = rawData[3] & 0xFF;
			obj.Phase1Duty = rawData[4] & 0xFF;

			obj.Phase2Average = (double)BitConverter.ToUInt16(rawData, 5) / 100.0;
			obj.Phase2Max = rawData[7] & 0xFF;
			obj.Phase2Min = rawData[8] & 0xFF;
			obj.Phase2Duty = rawData[9] & 0xFF;

			obj.Phase3Average = (double)BitConverter.ToUInt16(rawData, 10) / 100.0;
			obj.Phase3Max = rawData[12] & 0xFF;
			obj.Phase3Min = rawData[13] & 0xFF;
			obj.Phase3Duty = rawData[14] & 0xFF;

			obj.TotalCurrentAccumulation = (double)BitConverter.ToUInt32(rawData, 15) / 10.0;

		}
		catch (Exception ex)
		{
			// Any exception, such as a rawData shorter than 19 bytes, resets every field to zero,
			// including fields already decoded before the failure.
			obj.Phase1Average = 0.0;
			obj.Phase1Max = 0;
			obj.Phase1Min = 0;
			obj.Phase1Duty = 0;

			obj.Phase2Average = 0.0;
			obj.Phase2Max = 0;
			obj.Phase2Min = 0;
			obj.Phase2Duty = 0;

			obj.Phase3Average = 0.0;
			obj.Phase3Max = 0;
			obj.Phase3Min = 0;
			obj.Phase3Duty = 0;

			obj.TotalCurrentAccumulation = 0.0;

		}

		return obj;
	}

	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		// Starts from the base defaults and overrides the packed-word defaults below.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		dic.put("DefaultMeasurementsPerTransmission", 1L);
		// 51200 is 0xC800, which the setters read as min threshold 0, max threshold 200,
		// hysteresis 0 and duty 0. The same word is used for all three phases.
		dic.put("DefaultHysteresis", 51200L);
		dic.put("DefaultMinimumThreshold", 51200L);
		dic.put("DefaultMaximumThreshold", 51200L);
		dic.put("DefaultCalibration1", 7693L);
		dic.put("DefaultCalibration2", 7693L);
		dic.put("DefaultCalibration3", 7693L);
		// 65596 is 0x1003C, so GetMeasurementInterval gives 60 and GetAccumulate gives 1.
		dic.put("DefaultCalibration4", 65596L);

		return dic;
	}

	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		// Keeps the active-state interval no longer than the new report interval.
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);

		sens.setGeneralConfig1Dirty(sendSensorUpdate);
	}
	/**
	 * Null arguments leave their settings untouched. Each supplied one is clamped, stored, and
	 * flags one of the four configuration groups as changed.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer Phase123MinThreshold, Integer Phase123MaxThreshold, Integer Phase123Hysteresis, Integer Phase123Duty,
			  Double MeasurementInterval, Boolean accumulate, Integer failedTransmissionsBeforeLinkMode)
	{
		GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		 if (heartBeat != null)
		 {
			 // Clamps to the range 0.017–720, the same range used for the aware heartbeat and the
			 // measurement interval.
			 if (heartBeat < 0.017)
				 heartBeat = 0.017;
			 if (heartBeat > 720)
				 heartBeat = 720d;

			if (awareStateHeartBeat != null)
			{
				 // With both heartbeats supplied, the aware one is capped at the normal heartbeat;
				 // for example, 10 and 30 give an aware value of 10.
				 if (heartBeat < awareStateHeartBeat)
					 awareStateHeartBeat = heartBeat;
			}
			else
			{
				// With no aware heartbeat supplied, the sensor's current active interval is
				// lowered when it exceeds the new heartbeat.
				if (heartBeat < sens.getActiveStateInterval())
					sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
			}

			 sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			 generalConfig1 = true;
		 }

		 if (awareStateHeartBeat != null)
		 {
			 if (awareStateHeartBeat < 0.017)
				 awareStateHeartBeat = 0.017;
			 if (awareStateHeartBeat > 720)
				 awareStateHeartBeat = 720d;

			 if (heartBeat != null)
			 {
				 if (heartBeat < awareStateHeartBeat)
					 awareStateHeartBeat = heartBeat;
			 }
			 else
			{
				// Without a new heartbeat, the aware value is capped by the report interval
				// already on the sensor.
				if (sens.ReportInterval < awareStateHeartBeat)
					awareStateHeartBeat = sens.ReportInterval;
			}

			 sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
			 generalConfig1 = true;
		 }

		if ((Phase123MinThreshold != null) && (Phase123MaxThreshold != null))
		{
			 int minAware = Phase123MinThreshold;
			 int maxAware = Phase123MaxThreshold;

			 if (minAware < 0)
				 minAware = 0;
			 if (minAware > 255)
				 minAware = 255;
			 if (maxAware < 0)
				 maxAware = 0;
			 if (maxAware > 255)
				 maxAware = 255;
			 // After both values are clamped to 0–255, max is raised to min when it is lower. For
			 // example, min 300 and max 100 become 255 and 255. The following check cannot then
			 // change anything.
			 if (maxAware < minAware)
				 maxAware = minAware;
			 if (minAware > maxAware)
				 minAware = maxAware;

			 // The same min, max, hysteresis and duty values are written to all three phases.
			 SetPhase1ThreshMin(sens,minAware);
			 SetPhase2ThreshMin(sens,minAware);
			 SetPhase3ThreshMin(sens,minAware);

			 SetPhase1ThreshMax(sens,maxAware);
			 SetPhase2ThreshMax(sens,maxAware);
			 SetPhase3ThreshMax(sens,maxAware);

			 profileConfig1 = true;
		 }

		 if (Phase123Hysteresis != null)
		 {
			 int hyst = Phase123Hysteresis;

			 if (hyst < 0)
				 hyst = 0;
			 if (hyst > 255)
				 hyst = 255;

			 SetPhase1Hyst(sens, hyst);
			 SetPhase2Hyst(sens, hyst);
			 SetPhase3Hyst(sens, hyst);

			 profileConfig1 = true;
		 }        

		if (Phase123Duty != null)
		{
			 int duty = Phase123Duty;

			 if (duty < 0)
				 duty = 0;
			 if (duty > 255)
				 duty = 255;

			 SetPhase1Duty(sens, duty);
			 SetPhase2Duty(sens, duty);
			 SetPhase3Duty(sens, duty);

			 profileConfig1 = true;
		}        

		if (MeasurementInterval != null)
		{
			 double MInterval = MeasurementInterval;

			 if (MInterval < 0.017)
				 MInterval = 0.017;
			 if (MInterval > 720)
				 MInterval = 720d;

			 // An aware heartbeat caps the measurement interval. Without a positive one, the
			 // interval becomes 1, which is stored as 60.
			 if (awareStateHeartBeat != null && awareStateHeartBeat > 0)
			 {
				 if (awareStateHeartBeat < 0.017)
					 awareStateHeartBeat = 0.017;
				 if (awareStateHeartBeat > 720)
					 awareStateHeartBeat = 720d;

				 if (MInterval > awareStateHeartBeat)
					 MInterval = awareStateHeartBeat;
			}
			else
				MInterval = 1;

			 // minutes to seconds
			 setMeasurementInterval(sens, (int)(MInterval * 60));

			 profileConfig2 = true;
		}

		if (accumulate != null)
		{
			// Stored as 1 or 0 in bits 16–23 of Calibration4.
			int doAccumulate = accumulate ? 1 : 0;

			SetAccumulate(sens, doAccumulate);

			profileConfig2 = true; 
		}

		if (failedTransmissionsBeforeLinkMode != null)
		{
			 // Clamped to 0–10 before it becomes the sensor's Recovery value.
			 if (failedTransmissionsBeforeLinkMode < 0)
				 failedTransmissionsBeforeLinkMode = 0;
			 if (failedTransmissionsBeforeLinkMode > 10)
				 failedTransmissionsBeforeLinkMode = 10;

			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}

		// All four flags are written, so any group not edited in this call is set to false.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
	}

	public static void setMeasurementInterval(Sensor sens, int value) {
		// Keeps the bits above 15 of Calibration4 and puts the interval in bits 0–15. Values above
		// 65535 spill into the accumulate byte, and SensorEdit keeps the interval at most 43200.
		int byteholder = (int)(sens.Calibration4 & ~0xFFFF);
		sens.Calibration4 = byteholder | (value);
	}
	public static int GetMeasurementInterval(Sensor sens) {
		// Returns the low 16 bits, so 65596 yields 60.
		return (int)(sens.Calibration4 & 0xFFFF);
	}

	/**
	 * Stores the flag in bits 16–23 of Calibration4, above the measurement interval.
	 */
	public static void SetAccumulate(Sensor sensor, int value) {
		// Clears bits 16–23 and then ORs in the low byte of value.
		long byteholder = sensor.Calibration4 & ~0xFF0000;
		sensor.Calibration4 = (byteholder | (((long)value & 0xFF) << 16));
	}
	public static int GetAccumulate(Sensor sensor) {
		return (int) ((sensor.Calibration4 & 0xFF0000) >> 16);
	}

	/**
	 * Keeps bits 0–23 and puts the duty byte in bits 24–31. Only the low byte of value is used, so
	 * 256 would store 0, although SensorEdit clamps before calling.
	 */
	public static void SetPhase1Duty(Sensor sensor, int value) {
		long Period = sensor.Hysteresis & 0xFFFFFF;
		sensor.Hysteresis = (Period | (((long)value & 0xFF) << 24));
	}
	public static int GetPhase1Duty(Sensor sensor) {
		// Shifts bits 24–31 back down. For example, a Hysteresis of 0x05000000 gives 5.
		return (int) ((sensor.Hysteresis & 0xFF000000) >> 24);
	}

	public static void SetPhase1Hyst(Sensor sensor, int value) {
		// Clears bits 16–23 before ORing in the new hysteresis byte.
		long Period = sensor.Hysteresis & 0xFF00FFFF;
		sensor.Hysteresis = (Period | (((long)value & 0xFF) << 16));
	}
	public static int GetPhase1Hyst(Sensor sensor) {
		return (int) ((sensor.Hysteresis & 0xFF0000) >> 16);
	}

	public static void SetPhase1ThreshMax(Sensor sensor, int value) {
		// Clears bits 8–15 before ORing in the new maximum threshold byte.
		long Period = sensor.Hysteresis & 0xFFFF00FF;
		sensor.Hysteresis = (Period | (((long)value & 0xFF) << 8));
	}
	public static int GetPhase1ThreshMax(Sensor sensor) {
		// For example, 51200 (0xC800) gives 200.
		return (int) ((sensor.Hysteresis & 0xFF00) >> 8);
	}

	public static void SetPhase1ThreshMin(Sensor sensor, int value) {
		// Replaces only the lowest byte, leaving the other three phase 1 fields unchanged.
		long Period = sensor.Hysteresis & 0xFFFFFF00;
		sensor.Hysteresis = (Period | (value & 0xFF));
	}
	public static int GetPhase1ThreshMin(Sensor sensor) {
		return (int)(sensor.Hysteresis & 0xFF);
	}

	public static void SetPhase2Duty(Sensor sensor, int value) {
		// The phase 2 setters and getters use the same byte positions as phase 1, but work on
		// MinimumThreshold.
		long Period = sensor.MinimumThreshold & 0xFFFFFF;
		sensor.MinimumThreshold = (Period | (((long)value & 0xFF) << 24));
	}
	public static int GetPhase2Duty(Sensor sensor) {
		return (int) ((sensor.MinimumThreshold & 0xFF000000) >> 24);
	}

	public static void SetPhase2Hyst(Sensor sensor, int value) {
		long Period = sensor.MinimumThreshold & 0xFF00FFFF;
		sensor.MinimumThreshold = (Period | (((long)value & 0xFF) << 16));
	}
	public static int GetPhase2Hyst(Sensor sensor) {
		return (int) ((sensor.MinimumThreshold & 0xFF0000) >> 16);
	}

	public static void SetPhase2ThreshMax(Sensor sensor, int value) {
		long Period = sensor.MinimumThreshold & 0xFFFF00FF;
		sensor.MinimumThreshold = (Period | (((long)value & 0xFF) << 8));
	}
	public static int GetPhase2ThreshMax(Sensor sensor) {
		return (int) ((sensor.MinimumThreshold & 0xFF00) >> 8);
	}

	public static void SetPhase2ThreshMin(Sensor sensor, int value) {
		long Period = sensor.MinimumThreshold & 0xFFFFFF00;
		sensor.MinimumThreshold = (Period | (value & 0xFF));
	}
	public static int GetPhase2ThreshMin(Sensor sensor) {
		return (int)(sensor.MinimumThreshold & 0xFF);
	}

	public static void SetPhase3Duty(Sensor sensor, int value) {
		// The phase 3 setters and getters use the same byte positions, but work on
		// MaximumThreshold.
		long Period = sensor.MaximumThreshold & 0xFFFFFF;
		sensor.MaximumThreshold = (Period | (((long)value & 0xFF) << 24));
	}
	public static int GetPhase3Duty(Sensor sensor) {
		return (int) ((sensor.MaximumThreshold & 0xFF000000) >> 24);
	}

	public static void SetPhase3Hyst(Sensor sensor, int value) {
		long Period = sensor.MaximumThreshold & 0xFF00FFFF;
		sensor.MaximumThreshold = (Period | (((long)value & 0xFF) << 16));
	}
	public static int GetPhase3Hyst(Sensor sensor) {
		return (int) ((sensor.MaximumThreshold & 0xFF0000) >> 16);
	}

	public static void SetPhase3ThreshMax(Sensor sensor, int value) {
		long Period = sensor.MaximumThreshold & 0xFFFF00FF;
		sensor.MaximumThreshold = (Period | (((long)value & 0xFF) << 8));
	}
	public static int GetPhase3ThreshMax(Sensor sensor) {
		return (int) ((sensor.MaximumThreshold & 0xFF00) >> 8);
	}

	public static void SetPhase3ThreshMin(Sensor sensor, int value) {
		// Replaces only the lowest byte of MaximumThreshold.
		long Period = sensor.MaximumThreshold & 0xFFFFFF00;
		sensor.MaximumThreshold = (Period | (value & 0xFF));
	}
	public static int GetPhase3ThreshMin(Sensor sensor) {
		return (int)(sensor.MaximumThreshold & 0xFF);
	}
}
