/*
 * Answers the API's device lookups with objects built fresh on each call rather than read from any
 * store: any gateway ID yields a USB-service gateway, and sensor lookups pick the application by
 * ID. FindSensorsByGateway builds its list through FindSensor, and each lookup logs a failure and
 * returns null instead of throwing.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.BelroniaMineAPI.iExternalDeviceStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalDeviceStorageHandler implements iExternalDeviceStorage
{
	@Override
	public Gateway FindGateway(long gatewayID)
	{
		try
		{
			return new Gateway(gatewayID, eGatewayType.USBService);
		}
		catch (Exception ex)
		{
			Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
	}

	@Override
	public Sensor FindSensor(long sensorID)
	{
		try
		{
			// Only ID 101 is a temperature sensor; every other ID, including 711, becomes a button
			// sensor, both on firmware 2.3.0.0.
			if (sensorID == 101)
			{
				return new Sensor(sensorID, eSensorApplication.Temperature, "2.3.0.0", eFirmwareGeneration.Commercial);
			}
			
			return new Sensor(sensorID, eSensorApplication.Button, "2.3.0.0", eFirmwareGeneration.Commercial);
		}
		catch (Exception ex)
		{
			Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);

			return null;
		}
	}

	@Override
	public List<Sensor> FindSensorsByGateway(long gatewayID)
	{
		try
		{
			// The gateway ID is ignored: every gateway gets the same two sensors, 101
			// (temperature) and 711 (button). If FindSensor fails, its null is added to the list,
			// since this list type accepts nulls.
			List<Sensor> sensors = new CopyOnWriteArrayList<Sensor>();
			sensors.add(FindSensor(101));
			sensors.add(FindSensor(711));

			return sensors;
		}
		catch (Exception ex)
		{
			Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);

			return null;
		}
	}

	@Override
	public void LogException(Exception ex, String location)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
