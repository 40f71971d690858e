package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.GatewayMessage;
import com.belronia.mine.BelroniaMineAPI.iGatewayMessageHandler;

/**
 * Runs one ProcessGatewayMessage call on its own thread. Any exception it throws is dropped and
 * ends the thread.
 */
public class GatewayMessageHandlerThread extends Thread
{
	
	private iGatewayMessageHandler Handler;
	private GatewayMessage Message;
	
	public GatewayMessageHandlerThread(iGatewayMessageHandler handler, GatewayMessage message)
	{
		Handler = handler;
		Message = message;
	}
	
	public void run()
	{
		try
		{
			Handler.ProcessGatewayMessage(Message);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
