/*
 * Runs one persist-gateway callback for a single gateway ID on its own thread, so the code that
 * calls start() does not wait for the handler.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.iPersistGatewayHandler;

public class PersistGatewayHandlerThread extends Thread
{
	
	private iPersistGatewayHandler Handler;
	private int GatewayID;
	
	public PersistGatewayHandlerThread(iPersistGatewayHandler handler, int gatewayID)
	{
		Handler = handler;
		GatewayID = gatewayID;
	}
	
	public void run()
	{
		// Any Exception from the handler is caught and dropped, so the thread simply ends and
		// reports nothing.
		try
		{
			Handler.ProcessPersistGateway(GatewayID);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
