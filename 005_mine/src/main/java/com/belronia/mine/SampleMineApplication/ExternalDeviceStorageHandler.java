package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.BelroniaMineAPI.iExternalDeviceStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalDeviceStorageHandler implements iExternalDeviceStorage
{
    @Override
    public Gateway FindGateway(int GatewayID)
    {
        Gateway g = null;
        try
        {
            g = new Gateway(GatewayID, eGatewayType.USBService);
        } catch (Exception ex)
        {
            Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return g;
    }

    @Override
    public Sensor FindSensor(int SensorID)
    {
        Sensor sens = null;
        try
        {
            // Only ID 101 gets the Temperature application; for example 711, which
            // FindSensorsByGateway asks for, becomes a Button.
            if (SensorID == 101)
            {
                sens = new Sensor(SensorID, eSensorApplication.Temperature, "2.3.0.0", eFirmwareGeneration.Commercial);
            } else
            {
                sens = new Sensor(SensorID, eSensorApplication.Button, "2.3.0.0", eFirmwareGeneration.Commercial);
            }
        } catch (Exception ex)
        {
            Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return sens;
    }

    @Override
    public List<Sensor> FindSensorsByGateway(int GatewayID)
    {    
        List<Sensor> sensors = null;
        try
        {
            sensors = new CopyOnWriteArrayList<>();
            // The result is always these two sensors, 101 then 711, whatever GatewayID is passed.
            sensors.add(FindSensor(101));
            sensors.add(FindSensor(711));
        } catch (Exception ex)
        {
            Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return sensors;
    }

    @Override
    public List<Gateway> FindGatewaysBySensor(int SensorID)
    {
        List<Gateway> gateways = null;
        try
        {
            gateways = new CopyOnWriteArrayList<>();
            // Every sensor maps to the single gateway 109518, which FindGateway builds as a
            // USBService gateway.
            gateways.add(FindGateway(109518));
        } catch (Exception ex)
        {
            Logger.getLogger(ExternalDeviceStorageHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return gateways;
    }  
}
