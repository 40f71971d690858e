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
		} catch (Exception ex) 
		{
			Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return null;
	}
	
	@Override
	public Sensor FindSensor(long sensorID) 
	{
		try 
		{
			// Only ID 101 is special-cased; any other ID, including 711, falls through to a Button
			// sensor.
			if (sensorID == 101)
			{
				return new Sensor(sensorID, eSensorApplication.Temperature, "2.3.0.0", eFirmwareGeneration.Commercial);
			}
			return new Sensor(sensorID, eSensorApplication.Button, "2.3.0.0", eFirmwareGeneration.Commercial);
		} catch (Exception ex) 
		{
			Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return null;
	}
	
	@Override
	public List<Sensor> FindSensorsByGateway(long gatewayID) 
	{
		try 
		{
			// Ignores gatewayID, so every gateway reports the same two sensors, 101 (Temperature)
			// and 711 (Button). If FindSensor returns null, that null is added to the list as an
			// entry.
			List<Sensor> list = new CopyOnWriteArrayList<>();
			
			list.add(FindSensor(101));
			list.add(FindSensor(711));
			
			return list;
		} catch (Exception ex) 
		{
			Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return null;
	}


    public void LogException(Exception ex, String note) 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

	@Override
	public List<Gateway> FindGatewaysBySensor(long sensorID)
			throws Exception {
		return null;
	}
}
