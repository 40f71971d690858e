/*
 * Reports a sensor ID unknown to the application by printing it; any exception from printing is
 * caught and its stack trace printed, so nothing reaches the caller.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.BelroniaMineAPI.iUnknownSensorHandler;

public class UnknownSensorHandler implements iUnknownSensorHandler
{
	public void ProcessUnknownSensor(int SensorID, eSensorApplication sensorApplication)
	{
		try 
		{
			GUIListenerFunctions.print("Unregistered SensorID: " + SensorID);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
