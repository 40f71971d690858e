/*
 * Handles the API's sensor persist callback only by printing "Sensor <ID> has been updated.";
 * nothing is stored.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.iPersistSensorHandler;

import static com.belronia.mine.SampleMineApplication.GUIListenerFunctions.print;

public class PersistSensorHandler implements iPersistSensorHandler
{
    @Override
    public void ProcessPersistSensor(int SensorID)
    {
        print("Sensor " + SensorID + " has been updated.");
    }
}
