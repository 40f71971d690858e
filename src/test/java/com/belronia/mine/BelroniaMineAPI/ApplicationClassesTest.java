package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication._ApplicationBase;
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
}
