/*
 * Decodes readings from a sensor that reports motion, temperature, humidity and water presence,
 * and edits its configuration by packing several settings into shared numeric fields of Sensor.
 * Create parses a 6-byte payload, and getData exposes the four values as Datum entries. SensorEdit
 * clamps each supplied setting and passes it to a setter that rewrites only its own bit range.
 * Hysteresis, MinimumThreshold and MaximumThreshold each carry a temperature value in the low 16
 * bits and a humidity value above them, while Calibration1 and Calibration2 hold byte- or
 * word-sized fields. Each getter reverses its setter, which is how SensorEdit reads back the
 * stored minimum before clamping a maximum.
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

public class Motion_RH_WaterDetectBase extends _ApplicationBase {
	public static final long BelroniaApplicationID = 150L;
	public static eApplicationProfileType getProfileType() { return ProfileType; }
	/**
	 * This instance method writes the static field, so it changes the profile type for the whole
	 * class.
	 */
	public void setProfileType(eApplicationProfileType profiletype) { ProfileType = profiletype; }

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public Motion_RH_WaterDetectBase() {}

	public boolean Motion;
	public boolean isMotion() {
		return Motion;
	}

	public void setMotion(boolean motion) {
		Motion = motion;
	}

	public double Temperature;
	public double getTemperature() {
		return Temperature;
	}

	public void setTemperature(double temperature) {
		Temperature = temperature;
	}

	public double Hum;
	public double getHum() {
		return Hum;
	}

	public void setHum(double hum) {
		Hum = hum;
	}
	
	public boolean Present;
	public boolean isPresent() {
		return Present;
	}

	public void setPresent(boolean pres) {
		Present = pres;
	}
	
	public List<Datum> Data;
	@Override
	public List<Datum> getData() {
	return Arrays.<Datum>asList(
		new Datum("Motion",Motion), 
		new Datum("Temperature",Temperature),
		new Datum("Humidity", Hum),
		new Datum("Present", Present));
	}

	// (INT8) Motion, (INT16 //100) Temp, (INT16 //100) Humidity, (BOOL8) WaterPresent
	public static Motion_RH_WaterDetectBase Create(int state, byte[] rawData) throws Exception
	{
		// rawData must reach offset 5. Temperature and humidity are in hundredths, so 2350 reads
		// as 23.5.
		Motion_RH_WaterDetectBase obj = new Motion_RH_WaterDetectBase();
		obj.Motion = BitConverter.ToBoolean(rawData[0]);
		obj.Temperature = BitConverter.toInt16(rawData, 1) / 100d;
		obj.Hum = BitConverter.toInt16(rawData, 3) / 100d;
		obj.Present = BitConverter.ToBoolean(rawData[5]);
		return obj;
	}

	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		dic.put("DefaultHysteresis", 0L);
		dic.put("DefaultMinimumThreshold", (long) 60536);
		dic.put("DefaultMaximumThreshold", (long) 655375000);
		dic.put("DefaultCalibration1", 0L);
		dic.put("DefaultCalibration2", 419430460L);
		dic.put("DefaultCalibration3", 32811200L);
		dic.put("DefaultCalibration4", 222824800L);
		dic.put("DefaultEventDetectionType", 0);

		dic.put("DefaultEventDetectionPeriod", 50);
		dic.put("DefaultEventDetectionCount", 30);
		dic.put("DefaultRearmTime", 1);
		dic.put("DefaultBiStable", 1);

		// These two firmware generations replace the event detection count of 30 set above with 9.
		if (platform == eFirmwareGeneration.Alta || platform == eFirmwareGeneration.POEX)
		{
			dic.put("DefaultEventDetectionCount", 9);
		}

		return dic;
	}



	/**
	 * A null argument leaves its setting untouched. The four dirty flags are assigned rather than
	 * combined, so any group not touched by this call is marked clean.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThresholdTemperature, Double maximumThresholdTemperature, Double hysteresisTemperature, Double minimumThresholdHumidity, Double maximumThresholdHumidity, Double hysteresisHumidity, Integer motionSensitivity, Double reArmTime, Boolean enterAwareStateOnMotion, Integer enterAwareStateWhenWaterIs)
	{
		GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		// heartBeat is clamped to 0.017 to 720, and the aware-state interval is kept at or below
		// it, either the supplied value or the one already stored.
		if (heartBeat != null)
		{
			if (heartBeat < 0.017)
			{
				heartBeat = 0.017;
			}

			if (heartBeat > 720)
			{
				heartBeat = 720d;
			}

			if (awareStateHeartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			}
			else
			{
				if (heartBeat < sens.ActiveStateInterval)
				{
					sens.ActiveStateInterval = heartBeat;
				}
			}

			sens.ReportInterval = heartBeat;

			generalConfig1 = true;
		}

		if (awareStateHeartBeat != null)
		{
			if (awareStateHeartBeat < 0.017)
			{
				awareStateHeartBeat = 0.017;
			}

			if (awareStateHeartBeat > 720)
			{
				awareStateHeartBeat = 720d;
			}

			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			}
			else
			{
				// With no new heartbeat, the aware interval is capped by the ReportInterval
				// already on the sensor.
				if (sens.ReportInterval < awareStateHeartBeat)
				{
					awareStateHeartBeat = sens.ReportInterval;
				}
			}

			sens.ActiveStateInterval = awareStateHeartBeat;

			generalConfig1 = true;
		}

		if (assessmentsPerHeartBeat != null)
		{
			if (assessmentsPerHeartBeat < 1)
			{
				assessmentsPerHeartBeat = 1;
			}

			if (assessmentsPerHeartBeat > 250)
			{
				assessmentsPerHeartBeat = 250;
			}

			sens.MeasurementsPerTransmission = assessmentsPerHeartBeat;
			profileConfig1 = true;
		}

		if (hysteresisTemperature != null)
		{
			if (hysteresisTemperature < 0)
			{
				hysteresisTemperature = 0d;
			}

			if (hysteresisTemperature > 10)
			{
				hysteresisTemperature = 10d;
			}

			// Stored in hundredths in the low 16 bits of Hysteresis, so 2.5 becomes 250.
			SetTemperatureAwareBuffer(sens, hysteresisTemperature);
			profileConfig1 = true;
		}


		if (minimumThresholdTemperature != null)
		{
			if (minimumThresholdTemperature < -50)
			{
				minimumThresholdTemperature = -50d;
			}

			if (minimumThresholdTemperature > 150)
			{
				minimumThresholdTemperature = 150d;
			}

			// Range -50 to 150, so the hundredths value (-5000 to 15000) fits a signed 16-bit
			// field.
			SetTemperatureMinThresh(sens, minimumThresholdTemperature);
			profileConfig1 = true;
		}

		if (maximumThresholdTemperature != null)
		{

			// Read before any clamping, so this is the minimum just written above or the one
			// stored earlier, and a maximum below it is raised to match.
			double minTemp = GetTemperatureMinThresh(sens);

			if (maximumThresholdTemperature < -50)
			{
				maximumThresholdTemperature = -50d;
			}

			if (maximumThresholdTemperature > 150)
			{
				maximumThresholdTemperature = 150d;
			}

			if (maximumThresholdTemperature < minTemp)
			{
				maximumThresholdTemperature = minTemp;
			}

			SetTemperatureMaxThresh(sens, maximumThresholdTemperature);
			profileConfig1 = true;
		}

		if (hysteresisHumidity != null)
		{
			if (hysteresisHumidity < 0)
			{
				hysteresisHumidity = 0d;
			}

			if (hysteresisHumidity > 10)
			{
				hysteresisHumidity = 10d;
			}

			SetHumidityAwareBuffer(sens, hysteresisHumidity);
			profileConfig1 = true;
		}


		if (minimumThresholdHumidity != null)
		{
			if (minimumThresholdHumidity < 0)
			{
				minimumThresholdHumidity = 0d;
			}

			if (minimumThresholdHumidity > 100)
			{
				minimumThresholdHumidity = 100d;
			}

			SetHumidityMinThresh(sens, minimumThresholdHumidity);
			profileConfig1 = true;
		}

		if (maximumThresholdHumidity != null)
		{

			// Same ordering as for temperature: the current humidity minimum bounds the maximum
			// from below.
			double minHumidity = GetHumidityMinThresh(sens);

			if (maximumThresholdHumidity < 0)
			{
				maximumThresholdHumidity = 0d;
			}

			if (maximumThresholdHumidity > 100)
			{
				maximumThresholdHumidity = 100d;
			}

			if (maximumThresholdHumidity < minHumidity)
			{
				maximumThresholdHumidity = minHumidity;
			}

			SetHumidityMaxThresh(sens, maximumThresholdHumidity);
			profileConfig1 = true;
		}

		if (motionSensitivity != null)
		{
			if (motionSensitivity < 20)
			{
				motionSensitivity = 20;
			}

			if (motionSensitivity > 100)
			{
				motionSensitivity = 100;
			}

			SetPIRSensitivity(sens, motionSensitivity);
			profileConfig2 = true;
		}

		if (reArmTime != null)
		{
			double awareHB = sens.ActiveStateInterval;

			if (reArmTime < 0.017)
			{
				reArmTime = 0.017;
			}

			if (reArmTime > 720)
			{
				reArmTime = 720d;
			}

			// The re-arm time arrives in minutes, is clamped to 0.017 to 720 and then capped at
			// the aware-state interval, which may have been updated earlier in this call.
			if (reArmTime > awareHB)
			{
				reArmTime = awareHB;
			}

			// Converted to whole seconds, so 2.5 minutes gives 150. At most 720 * 60 = 43200,
			// which fits the 16-bit field.
			reArmTime *= 60;
			SetRearmTime(sens, reArmTime.intValue());
			profileConfig2 = true;
		}

		if (enterAwareStateOnMotion != null)
		{


			// Stored as 1 or 0 in bits 16 to 23 of Calibration2.
			SetAwareOnMotion(sens, (byte)(enterAwareStateOnMotion ? 1 : 0));
			profileConfig2 = true;
		}

		if (enterAwareStateWhenWaterIs != null)
		{
			SetAwareOnWater(sens, enterAwareStateWhenWaterIs);
			profileConfig2 = true;
		}

		sens.GeneralConfig1Dirty = generalConfig1;
		sens.GeneralConfig2Dirty = generalConfig2;
		sens.ProfileConfig1Dirty = profileConfig1;
		sens.ProfileConfig2Dirty = profileConfig2;
	}



	// ProfileConfig1 stuff ------------------------------------------

	public static void SetTemperatureAwareBuffer(Sensor sens, double value)
	{
		value *= 100;
		// Keeps the humidity half in the upper bits and ORs in hundredths. Value is not masked, so
		// it must stay non-negative and below 65536, which SensorEdit's 0 to 10 range ensures.
		long byteholder = (long)(sens.Hysteresis & (long)~0xFFFFL);
		sens.Hysteresis = byteholder | (long)value;
	}

	public static double GetTemperatureAwareBuffer(Sensor sens) // value in Celcius
	{
		double value = sens.Hysteresis & 0xFFFFL;
		return value / 100d;
	}


	public static void SetHumidityAwareBuffer(Sensor sensor, double value) //value in %
	{
		value *= 100;
		// Keeps the temperature half in the low 16 bits and shifts the hundredths value above it.
		long byteholder = sensor.Hysteresis & 0x0000FFFFL;
		sensor.Hysteresis = byteholder | ((long)value << 16);
	}

	public static double GetHumidityAwareBuffer(Sensor sensor) //value in %
	{
		// Masks off the low 16 bits and shifts, so every bit above 15 counts toward the result.
		double value = (sensor.Hysteresis & (long)~0xFFFFL) >> 16;
		return value / 100d;
	}


	public static void SetTemperatureMinThresh(Sensor sens, double value) // value in Celcius
	{
		value *= 100;
		// Masking the value to 16 bits stores negatives in two's complement: -12.5 gives -1250,
		// stored as 0xFB1E.
		long byteholder = (long)(sens.MinimumThreshold & (long)~0xFFFF);
		sens.MinimumThreshold = byteholder | ((long)value & 0xFFFFL);
	}

	public static double GetTemperatureMinThresh(Sensor sens) // value in Celcius
	{
		// The short cast restores the sign, so 0xFB1E reads back as -1250, that is -12.5.
		double value = (short)(sens.MinimumThreshold & 0xFFFFL);
		return value / 100d;
	}

	public static void SetHumidityMinThresh(Sensor sensor, double value) //value in %
	{
		value *= 100;
		long byteholder = sensor.MinimumThreshold & 0x0000FFFFL;
		// Humidity occupies bits 16 and up. Value is not masked, so SensorEdit's 0 to 100 range (0
		// to 10000 after scaling) keeps it positive.
		sensor.MinimumThreshold = byteholder | ((long)value << 16);
	}

	public static double GetHumidityMinThresh(Sensor sensor) //value in %
	{
		double value = (sensor.MinimumThreshold  & (long)~0xFFFF) >> 16;
		return value / 100d;
	}


	public static void SetTemperatureMaxThresh(Sensor sens, double value) // value in Celcius
	{
		value *= 100;
		// Same layout as the minimum: signed hundredths in the low 16 bits, with the humidity bits
		// preserved.
		long byteholder = (long)(sens.MaximumThreshold & (long)~0xFFFF);
		sens.MaximumThreshold = byteholder | ((long)value & 0xFFFFL);
	}

	public static double GetTemperatureMaxThresh(Sensor sens) // value in Celcius
	{
		double value = (short)(sens.MaximumThreshold & 0xFFFFL);
		return value / 100d;
	}

	public static void SetHumidityMaxThresh(Sensor sensor, double value) //value in %
	{
		value *= 100;
		long byteholder = sensor.MaximumThreshold & 0x0000FFFFL;
		sensor.MaximumThreshold = byteholder | ((long)value << 16);
	}

	public static double GetHumidityMaxThresh(Sensor sensor) //value in %
	{
		double value = (sensor.MaximumThreshold  & (long)~0xFFFF) >> 16;
		return value / 100d;
	}

	// ProfileConfig1 stuff ------------------------------------------


	// Calibration1 stuff ------------------------------------------

	public static void SetTemperatureOffset(Sensor sens, double value)
	{
		value *= 100;
		// Bits 0 to 7 of Calibration1 hold the offset in hundredths, so only 0 to 2.55 survives
		// the 0xFF mask.
		long CurrentMinThreshold = sens.Calibration1 & (long)~0xFFL;
		sens.Calibration1 = CurrentMinThreshold | ((long)value & 0xFFL);
	}

	public static double GetTemperatureOffset(Sensor sens)
	{
		return (double)(sens.Calibration1 & 0xFFL) / 100d;
	}


	public static void SetHumidityOffset(Sensor sensor, double value) //value in %
	{
		value *= 100;
		// Bits 8 to 15 of Calibration1. Value is shifted without a mask, so anything over 255
		// hundredths spills into bits 16 and up.
		long CurrentMinThreshold = sensor.Calibration1 & (long)~0xFF00L;
		sensor.Calibration1 = CurrentMinThreshold | ((long)value << 8);
	}

	public static double GetHumidityOffset(Sensor sensor) //value in %
	{
		return (double)((sensor.Calibration1 & 0xFF00L) >> 8) / 100d;
	}

	// int8
	public static void SetAwareOnWater(Sensor sens, int value)
	{
		long Period = sens.Calibration1 & (long)~0xFF0000L;
		// Bits 16 to 23 of Calibration1, leaving the two offset bytes intact.
		sens.Calibration1 = Period | ((byte)value << 16);
	}

	public static int GetAwareOnWater(Sensor sens)
	{
		long Period = (sens.Calibration1 & 0xFF0000L) >> 16;
		return (short)Period;
	}


	// Calibration1 stuff ------------------------------------------

	// Calibration2 stuff ------------------------------------------

	public static void SetRearmTime(Sensor sens, int value) // value in seconds
	{
		// Bits 0 to 15 of Calibration2 hold seconds. Value is ORed unmasked, so it must stay
		// within 0 to 65535.
		long Temp = (long) (sens.Calibration2 & (long)~0xFFFFL);
		sens.Calibration2 = Temp | (long)value;
	}

	public static int GetRearmTime(Sensor sens) // value in seconds
	{
		long Temp = sens.Calibration2 & 0xFFFFL;
		return (int)Temp;
	}

	// int8
	public static void SetAwareOnMotion(Sensor sens, int value)
	{
		// Bits 16 to 23 of Calibration2, between the re-arm time and the sensitivity byte.
		long Temp = sens.Calibration2 & (long)~0xFF0000L;
		sens.Calibration2 = Temp | ((byte)value << 16);
	}

	public static int GetAwareOnMotion(Sensor sens)
	{
		long Temp = (sens.Calibration2 & 0xFF0000L) >> 16;
		return (short)Temp;
	}

	// int8
	public static void SetPIRSensitivity(Sensor sensor, int value)
	{
		// Clears everything above bit 23 and places the low byte of value in bits 24 to 31, so
		// sensitivity 100 becomes 0x64000000 plus the lower fields.
		long Period = sensor.Calibration2 & 0xFFFFFFL;
		sensor.Calibration2 = Period | ((value & 0xFFL) << 24);
	}

	public static int GetPIRSensitivity(Sensor sensor)
	{
		long Period = (sensor.Calibration2 & (long)~0xFFFFFFL) >> 24;
		return (int)Period;
	}

}
