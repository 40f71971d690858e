package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.iPersistGatewayHandler;

/**
 * Runs one ProcessPersistGateway call on its own thread. Any exception it throws is dropped and
 * ends the thread.
 */
public class PersistGatewayHandlerThread extends Thread
{
	
	private iPersistGatewayHandler Handler;
	private Gateway Gateway;
	
	public PersistGatewayHandlerThread(iPersistGatewayHandler handler, Gateway gateway)
	{
		Handler = handler;
		Gateway = gateway;
	}
	
	public void run()
	{
		try
		{
			Handler.ProcessPersistGateway(Gateway);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
