package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.applicationclasses.HumiditySHT25Base;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDLowBase;
import com.belronia.mine.BaseApplication.applicationclasses.VibrationMeterBase;
import com.belronia.mine.BelroniaMineAPI.enums.eConfigSection;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.Exceptions.NotImplementedException;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Every application class the server reaches by ID decodes its readings and gives its defaults. */
class ApplicationClassesTest
{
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
		for (int id = 0; id < 256; id++)
		{
			if (!mapped(id))
				continue;
			decoded++;
			try
			{
				byte[] raw = new byte[32];
				raw[0] = 1;
				List<Datum> data = new SensorMessage(1, id, MineServer.CurrentUTC(), 0, -60, 3.0, raw).getData();
				assertTrue(data.isEmpty() || !"Unknown".equals(data.get(0).Description));
				assertNotNull(_ApplicationBase.ProfileType(id));
			}
			catch (Throwable e)
			{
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
		assertEquals(126, decoded);
		assertEquals(new ArrayList<String>(), failures);
	}

	static List<Datum> reading(eSensorApplication app, int state, String hex) throws Exception
	{
		return new SensorMessage(1, app.Value(), MineServer.CurrentUTC(), state, -60, 3.0, standin.GatewayDevice.hex(hex)).getData();
	}

	@Test
	void readingsDecodeToTheirUnits() throws Exception
	{
		assertEquals(25.3, reading(eSensorApplication.Temperature, 0, "00FD").get(0).Data);
		assertEquals(-1.5, reading(eSensorApplication.Temperature, 0, "FFF1").get(0).Data);
		List<Datum> humidity = reading(eSensorApplication.Humidity, 0, "09C41388");
		assertEquals(25.0, humidity.get(1).Data);
		assertEquals(50.0, humidity.get(0).Data);
		List<Datum> threePhase = new SensorMessage(1, 129, MineServer.CurrentUTC(), 0, -60, 3.0, standin.GatewayDevice.hex("D2040A0532D2040A0532D204C87F3205000000")).getData();
		assertEquals(200, threePhase.get(9).Data);
		assertEquals(127, threePhase.get(10).Data);

		// A sensor's general configuration read back: 30 s aware, 90 s heartbeat, link code 130.
		Sensor readBack = sensor(eSensorApplication.Temperature);
		readBack.FillConfig(eConfigSection.General_1, standin.GatewayDevice.hex("000000000000000000001E005A0082"));
		assertEquals(0.5, readBack.getActiveStateInterval());
		assertEquals(1.5, readBack.ReportInterval);
		assertEquals(130, readBack.getTransmitIntervalLink());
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
		return (s.getGeneralConfig1Dirty() ? "G1" : "") + (s.getGeneralConfig2Dirty() ? "G2" : "") + (s.getProfileConfig1Dirty() ? "P1" : "") + (s.getProfileConfig2Dirty() ? "P2" : "");
	}

	@Test
	void sensorEditorsChangeSettingsAndMarkTheirSections() throws Exception
	{
		Sensor temperature = sensor(eSensorApplication.Temperature);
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
		TemperatureBase.SensorEdit(unchanged, 5.0, null, null, null, null, null, null);
		assertEquals(5.0, unchanged.ReportInterval);
		assertEquals("G1", dirty(unchanged));

		Sensor high = sensor(eSensorApplication.High_Temperature);
		TemperatureRTDBase.SensorEdit(high, null, null, 3, null, null, null, null);
		assertEquals(3, high.getMeasurementsPerTransmission());
		assertEquals("P1", dirty(high));

		Sensor low = sensor(eSensorApplication.Low_Temperature);
		TemperatureRTDLowBase.SensorEdit(low, null, null, null, null, null, null, 4);
		assertEquals(4, low.getRecovery());
		assertEquals("G2", dirty(low));

		Sensor humidity = sensor(eSensorApplication.Humidity);
		HumiditySHT25Base.SensorEdit(humidity, null, null, null, null, null, 2.5, null);
		assertEquals(250L << 16, humidity.Hysteresis);
		assertEquals("P1", dirty(humidity));

		Sensor vibration = sensor(eSensorApplication.VibrationMeter);
		VibrationMeterBase.SensorEdit(vibration, 10.0, 1, 7, 5, 200, null);
		assertEquals(10.0, vibration.getActiveStateInterval());
		assertEquals(1, vibration.MinimumThreshold);
		assertEquals(2, vibration.getCalibration1(), "measurement method clamped to 0..2");
		assertEquals(300, vibration.getCalibration2());
		assertEquals(127, vibration.getCalibration3());
		assertEquals("G1P1P2", dirty(vibration));
	}
}
