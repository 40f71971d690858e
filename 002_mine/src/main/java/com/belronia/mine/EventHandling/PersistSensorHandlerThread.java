/*
 * Runs one persist-sensor callback for a single int sensor ID on its own thread, so the code that
 * calls start() does not block.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.iPersistSensorHandler;

public class PersistSensorHandlerThread extends Thread
{
	
	private iPersistSensorHandler Handler;
	private int SensorID;
	
	public PersistSensorHandlerThread(iPersistSensorHandler handler, int sensorID)
	{
		Handler = handler;
		SensorID = sensorID;
	}
	
	public void run()
	{
		// Any Exception from the handler is caught and dropped, so a failure is never seen.
		try
		{
			Handler.ProcessPersistSensor(SensorID);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
