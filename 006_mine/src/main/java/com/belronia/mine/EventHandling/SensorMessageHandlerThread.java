package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.SensorMessage;
import com.belronia.mine.BelroniaMineAPI.iSensorMessageHandler;

import java.util.List;

/**
 * Runs one ProcessSensorMessages call on its own thread. Any exception it throws is dropped and
 * ends the thread.
 */
public class SensorMessageHandlerThread extends Thread
{
	
	private iSensorMessageHandler Handler;
	private List<SensorMessage> SensorMessages;
	private Gateway Gateway;
	
	public SensorMessageHandlerThread(iSensorMessageHandler handler, List<SensorMessage> sensorMessages, Gateway gateway)
	{
		Handler = handler;
		SensorMessages = sensorMessages;
		Gateway = gateway;
	}
	
	public void run()
	{
		try
		{
			Handler.ProcessSensorMessages(SensorMessages, Gateway);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
