/*
 * Announces a sensor update by printing the SensorID field of the given Sensor through
 * GUIListenerFunctions.print.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.iPersistSensorHandler;

public class PersistSensorHandler implements iPersistSensorHandler 
{
	public void ProcessPersistSensor(Sensor sensor)
	{
		GUIListenerFunctions.print("Sensor " + sensor.SensorID + " has been updated.");
	}
}
