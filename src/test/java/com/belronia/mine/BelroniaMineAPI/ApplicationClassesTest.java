/*
 * Drives the application classes through _ApplicationBase and SensorMessage. It sweeps every
 * application ID that the type lookup maps, which must decode a sample payload and have a profile
 * type. Every mapped eSensorApplication must build each configuration section, for each firmware
 * generation and several versions. Set payloads must decode to known values, and the SensorEdit
 * helpers must change settings and mark only the sections they touch. Sweep failures are
 * collected, so one run lists every broken ID.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.applicationclasses.AdvancedVibrationBase;
import com.belronia.mine.BaseApplication.applicationclasses.CTPowerBase;
import com.belronia.mine.BaseApplication.applicationclasses.CompassBase;
import com.belronia.mine.BaseApplication.applicationclasses.GeforceMaxAvgBase;
import com.belronia.mine.BaseApplication.applicationclasses.HumiditySHT25Base;
import com.belronia.mine.BaseApplication.applicationclasses.LightSensor_PPFDBase;
import com.belronia.mine.BaseApplication.applicationclasses.MultiStageThermostatBase;
import com.belronia.mine.BaseApplication.applicationclasses.RiceTiltBase;
import com.belronia.mine.BaseApplication.applicationclasses.SmartRangeBase;
import com.belronia.mine.BaseApplication.applicationclasses.SmartRangerBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDLowBase;
import com.belronia.mine.BaseApplication.applicationclasses.VibrationMeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.VoltageMeter500VACBase;
import com.belronia.mine.BaseApplication.applicationclasses.WaterAreaBase;
import com.belronia.mine.BelroniaMineAPI.enums.eConfigSection;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.Exceptions.NotImplementedException;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Every application class the server reaches by ID decodes its readings and gives its defaults. */
class ApplicationClassesTest
{
	/**
	 * Only NotImplementedException counts as unmapped; any other exception from GetType escapes.
	 */
	static boolean mapped(int id)
	{
		try
		{
			_ApplicationBase.GetType(id);
			return true;
		}
		catch (NotImplementedException e)
		{
			return false;
		}
	}

	@Test
	void everyMappedApplicationDecodesAndConfigures() throws Exception
	{
		List<String> failures = new ArrayList<String>();
		int decoded = 0;
		// Only IDs 0 to 255 are swept.
		for (int id = 0; id < 256; id++)
		{
			if (!mapped(id))
				continue;
			decoded++;
			try
			{
				// The same 32-byte payload, zero except a first byte of 1, goes to every ID.
				byte[] raw = new byte[32];
				raw[0] = 1;
				// getData decodes raw through the class mapped to id.
				List<Datum> data = new SensorMessage(1, id, MineServer.CurrentUTC(), 0, -60, 3.0, raw).getData();
				// An empty list passes, and otherwise the first datum must not be described as
				// "Unknown".
				assertTrue(data.isEmpty() || !"Unknown".equals(data.get(0).Description));
				assertNotNull(_ApplicationBase.ProfileType(id));
			}
			catch (Throwable e)
			{
				// Throwable is caught, so assertion errors are collected too, each named with its
				// ID and class.
				failures.add("decode " + id + " " + _ApplicationBase.GetType(id).getSimpleName() + ": " + e);
			}
		}
		for (eSensorApplication app : eSensorApplication.values())
		{
			if (!mapped(app.Value()))
				continue;
			for (eFirmwareGeneration generation : eFirmwareGeneration.values())
			{
				try
				{
					// Three firmware versions are tried for each generation, and every
					// eConfigSection must come back non-null for each.
					for (String firmware : new String[]{"1.0.0.0", "2.5.4.6", "25.46.42.8"})
					{
						Sensor sensor = new Sensor(1, app, firmware, generation);
						for (eConfigSection section : eConfigSection.values())
							assertNotNull(sensor.ConfigSection(section));
					}
				}
				catch (Throwable e)
				{
					failures.add("sensor " + app + " " + generation + " " + _ApplicationBase.GetType(app.Value()).getSimpleName() + ": " + e);
				}
			}
		}
		// The count pins how many IDs under 256 are mapped, so adding or removing a mapping
		// changes it.
		assertEquals(126, decoded);
		// Comparing with an empty list prints every collected failure in one message.
		assertEquals(new ArrayList<String>(), failures);
	}

	static List<Datum> reading(eSensorApplication app, int state, String hex) throws Exception
	{
		return reading(app.Value(), state, hex);
	}

	static List<Datum> reading(int app, int state, String hex) throws Exception
	{
		// The payload is written as hex text, and state goes into the message before getData
		// decodes it.
		return new SensorMessage(1, app, MineServer.CurrentUTC(), state, -60, 3.0, standin.GatewayDevice.hex(hex)).getData();
	}

	@Test
	void readingsDecodeToTheirUnits() throws Exception
	{
		// Read as a signed 16-bit value with the first byte high, 00FD is 253 and FFF1 is -15,
		// that is 25.3 and -1.5 in tenths.
		assertEquals(25.3, reading(eSensorApplication.Temperature, 0, "00FD").get(0).Data);
		assertEquals(-1.5, reading(eSensorApplication.Temperature, 0, "FFF1").get(0).Data);
		// 09C4 is 2500 and 1388 is 5000, hundredths of 25.0 and 50.0. Here get(0) holds 50.0 and
		// get(1) holds 25.0.
		List<Datum> humidity = reading(eSensorApplication.Humidity, 0, "09C41388");
		assertEquals(25.0, humidity.get(1).Data);
		assertEquals(50.0, humidity.get(0).Data);
		// ID 129 is ThreePhase500AmpMeterBase, which decodes through the
		// ThreePhaseCurrentMeterBase it extends; data indexes 9 and 10 are checked.
		List<Datum> threePhase = reading(129, 0, "D2040A0532D2040A0532D204C87F3205000000");
		assertEquals(200, threePhase.get(9).Data);
		assertEquals(127, threePhase.get(10).Data);
		// Read as a signed byte, 0xC8 would be -56, so 200 shows it is read unsigned.
		assertEquals(200, reading(62, 0, "C801000000").get(0).Data, "seat weight is an unsigned byte");
		assertEquals(1, reading(73, 0, "0A001400").size(), "a filtered pulse counter reports its count alone");
		// ID 78 must create a WaterAreaBase.
		assertTrue(decode(78, "01") instanceof WaterAreaBase);
		// The two payloads differ only in their seventh byte, 01 against 80, and that alone flips
		// isSettingsLockout.
		assertTrue(((MultiStageThermostatBase) decode(125, "D20700000000010001" + "01")).isSettingsLockout());
		assertFalse(((MultiStageThermostatBase) decode(125, "D20700000000800001" + "01")).isSettingsLockout());

		// A sensor's general configuration read back: 30 s aware, 90 s heartbeat, link code 130.
		Sensor readBack = sensor(eSensorApplication.Temperature);
		// 1E00 is 30 and 5A00 is 90 in little-endian. The intervals come back in minutes: 30 s is
		// 0.5 and 90 s is 1.5.
		readBack.FillConfig(eConfigSection.General_1, standin.GatewayDevice.hex("000000000000000000001E005A0082"));
		assertEquals(0.5, readBack.getActiveStateInterval());
		assertEquals(1.5, readBack.ReportInterval);
		assertEquals(130, readBack.getTransmitIntervalLink());
	}

	static _ApplicationBase decode(int app, String hex)
	{
		// Builds the application object directly, with state 0.
		return _ApplicationBase.CreateApplicationBase(0, standin.GatewayDevice.hex(hex), app);
	}

	static Sensor sensor(eSensorApplication app) throws Exception
	{
		Sensor sensor = new Sensor(1, app, "2.5.4.6", eFirmwareGeneration.Commercial);
		sensor.setGeneralConfig1Dirty(false);
		sensor.setGeneralConfig2Dirty(false);
		sensor.setProfileConfig1Dirty(false);
		sensor.setProfileConfig2Dirty(false);
		return sensor;
	}

	static String dirty(Sensor s)
	{
		// Letters come in the fixed order G1, G2, P1, P2, and the result is empty when nothing is
		// marked.
		return (s.getGeneralConfig1Dirty() ? "G1" : "") + (s.getGeneralConfig2Dirty() ? "G2" : "") + (s.getProfileConfig1Dirty() ? "P1" : "") + (s.getProfileConfig2Dirty() ? "P2" : "");
	}

	@Test
	void sensorEditorsChangeSettingsAndMarkTheirSections() throws Exception
	{
		Sensor temperature = sensor(eSensorApplication.Temperature);
		// Some inputs come back changed: the report interval 1000 reads 720 and the measurement
		// count 0 reads 1. Together the edits mark General 1, General 2 and Profile 1.
		TemperatureBase.SensorEdit(temperature, 1000.0, 30.0, 0, 20.0, 10.0, 9.0, 12);
		assertEquals(720.0, temperature.ReportInterval);
		assertEquals(30.0, temperature.getActiveStateInterval());
		assertEquals(1, temperature.getMeasurementsPerTransmission());
		assertEquals(200, temperature.MinimumThreshold);
		assertEquals(200, temperature.MaximumThreshold, "a maximum under the minimum is raised to it");
		assertEquals(50, temperature.Hysteresis);
		assertEquals(10, temperature.getRecovery());
		assertEquals("G1G2P1", dirty(temperature));

		Sensor unchanged = sensor(eSensorApplication.Temperature);
		// Null arguments leave their settings alone, so only the report interval changes and only
		// General 1 is marked.
		TemperatureBase.SensorEdit(unchanged, 5.0, null, null, null, null, null, null);
		assertEquals(5.0, unchanged.ReportInterval);
		assertEquals("G1", dirty(unchanged));

		Sensor high = sensor(eSensorApplication.High_Temperature);
		// The measurement count alone marks only Profile 1, and recovery alone below marks only
		// General 2.
		TemperatureRTDBase.SensorEdit(high, null, null, 3, null, null, null, null);
		assertEquals(3, high.getMeasurementsPerTransmission());
		assertEquals("P1", dirty(high));

		Sensor low = sensor(eSensorApplication.Low_Temperature);
		TemperatureRTDLowBase.SensorEdit(low, null, null, null, null, null, null, 4);
		assertEquals(4, low.getRecovery());
		assertEquals("G2", dirty(low));

		Sensor humidity = sensor(eSensorApplication.Humidity);
		HumiditySHT25Base.SensorEdit(humidity, null, null, null, null, null, 2.5, null);
		// 2.5 is 250 hundredths, shifted into the upper 16 bits: 16384000.
		assertEquals(250L << 16, humidity.Hysteresis);
		assertEquals("P1", dirty(humidity));

		Sensor vibration = sensor(eSensorApplication.VibrationMeter);
		// This one edit marks General 1, Profile 1 and Profile 2. Several values come back
		// adjusted, such as the 7 that reads 2.
		VibrationMeterBase.SensorEdit(vibration, 10.0, 1, 7, 5, 200, null);
		assertEquals(10.0, vibration.getActiveStateInterval());
		assertEquals(1, vibration.MinimumThreshold);
		assertEquals(2, vibration.getCalibration1(), "measurement method clamped to 0..2");
		assertEquals(300, vibration.getCalibration2());
		assertEquals(127, vibration.getCalibration3());
		assertEquals("G1P1P2", dirty(vibration));

		Sensor power = sensor(eSensorApplication.CTPower);
		// The mask is read before the edit so it can be compared after.
		long mask = CTPowerBase.GetHystThirdByte(power);
		CTPowerBase.SensorEdit(power, 10.0, null, null, null, null, null, null, null, null, null, null);
		assertEquals(mask, CTPowerBase.GetHystThirdByte(power), "no channel flag given: the channel mask stays");
		assertEquals("G1", dirty(power));

		Sensor compass = sensor(eSensorApplication.Compass);
		// The fourth argument, 15, lands in calibration 1, which marks Profile 2.
		CompassBase.SensorEdit(compass, null, null, null, 15L, null, null, null, null);
		assertEquals(15, compass.getCalibration1());
		assertEquals("P2", dirty(compass));

		Sensor tilt = sensor(eSensorApplication.Temperature);
		// An edit helper works on any Sensor; this one uses a Temperature sensor for the tilt
		// settings.
		RiceTiltBase.SensorEdit(tilt, null, null, 7, 500, 2000, null);
		assertEquals(7, RiceTiltBase.GetMotionThreshold(tilt));
		assertEquals(500, RiceTiltBase.GetTimeout(tilt));
		assertEquals(2000, RiceTiltBase.GetMeasurementFrequency(tilt));
		assertEquals("P2", dirty(tilt), "calibration values go out in profile config 2");

		Sensor advanced = sensor(eSensorApplication.Temperature);
		// The 9000 maximum reads back as 6500, while the 200 minimum is kept.
		AdvancedVibrationBase.SensorEdit(advanced, null, null, null, null, null, 15, null, 3, null, null, 200.0, 9000.0, null);
		assertEquals(200.0, AdvancedVibrationBase.GetMinFrequency(advanced));
		assertEquals(6500.0, AdvancedVibrationBase.GetMaxFrequency(advanced), "the maximum fits the 16-bit field");
	}

	@Test
	void settingsReadBackInTheirUnitsAndCalibrationsCarryTheValue() throws Exception
	{
		Sensor geforce = sensor(eSensorApplication.Temperature);
		// The delta settings read back the same values that were given.
		GeforceMaxAvgBase.SensorEdit(geforce, null, null, 2.5, 0.5, null, 1.25, null, null, null, null);
		assertEquals(2.5, GeforceMaxAvgBase.getXDeltaValue(geforce));
		assertEquals(0.5, GeforceMaxAvgBase.getYDeltaValue(geforce));
		assertEquals(1.25, GeforceMaxAvgBase.getMagDeltaValue(geforce));

		Sensor voltage = sensor(eSensorApplication.Temperature);
		VoltageMeter500VACBase.SensorEdit(voltage, null, null, null, 120.5, 130.5, 0.5, null, null, null);
		assertEquals(120.5, VoltageMeter500VACBase.getMinimumThreshold(voltage));
		assertEquals(130.5, VoltageMeter500VACBase.getMaximumThreshold(voltage));
		assertEquals(0.5, VoltageMeter500VACBase.getHysteresis(voltage));

		Sensor light = sensor(eSensorApplication.Temperature);
		// false reads back as 0, and the threshold and hysteresis read back in their units.
		LightSensor_PPFDBase.SensorEdit(light, null, null, null, 12.5, null, 0.5, false, 40, 60, null);
		assertEquals(0, LightSensor_PPFDBase.GetEnableTemperatureCompensation(light));
		assertEquals(12.5, LightSensor_PPFDBase.GetMinimumThreshold(light));
		assertEquals(0.5, LightSensor_PPFDBase.GetHysteresis(light));

		// Byte 5 of the calibration frame carries the value. SmartRangerBase returns its frames in
		// a list, and the first one is checked.
		assertEquals(25, SmartRangeBase.CalibrateFrame(1, 25.0)[5]);
		assertEquals(21, SmartRangerBase.CalibrateFrame(1, 21.0).get(0).getFrames()[5]);
	}
}
