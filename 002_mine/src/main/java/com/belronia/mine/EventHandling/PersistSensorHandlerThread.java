package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.iPersistSensorHandler;

/**
 * Runs one ProcessPersistSensor call on its own thread. Any exception from it is dropped.
 */
public class PersistSensorHandlerThread extends Thread
{
	
	private iPersistSensorHandler Handler;
	private Sensor Sensor;
	
	public PersistSensorHandlerThread(iPersistSensorHandler handler, Sensor sensor)
	{
		Handler = handler;
		Sensor = sensor;
	}
	
	public void run()
	{
		try
		{
			Handler.ProcessPersistSensor(Sensor);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
