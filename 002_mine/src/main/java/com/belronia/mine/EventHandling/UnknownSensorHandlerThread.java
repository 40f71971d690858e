/*
 * Passes an unrecognised sensor's ID to the handler on its own thread; unlike the persist threads,
 * the ID here is a long.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.iUnknownSensorHandler;

public class UnknownSensorHandlerThread extends Thread
{
	
	private iUnknownSensorHandler Handler;
	private long SensorID;
	
	public UnknownSensorHandlerThread(iUnknownSensorHandler handler, long sensorid)
	{
		Handler = handler;
		SensorID = sensorid;
	}
	
	public void run()
	{
		// Any Exception from the handler is caught and dropped, so a failure is never seen.
		try
		{
			Handler.ProcessUnknownSensor(SensorID);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
