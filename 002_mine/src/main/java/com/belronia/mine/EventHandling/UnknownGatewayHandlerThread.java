/*
 * Passes an unrecognised gateway's ID and type to the handler on a separate thread, so discovery
 * goes on while the handler works. Both values are fixed in the constructor and read once, in run.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.iUnknownGatewayHandler;

public class UnknownGatewayHandlerThread extends Thread
{
	
	private iUnknownGatewayHandler Handler;
	private int GatewayID;
	private eGatewayType GatewayType;
	
	public UnknownGatewayHandlerThread(iUnknownGatewayHandler handler, int gatewayID, eGatewayType gatewayType)
	{
		Handler = handler;
		GatewayID = gatewayID;
		GatewayType = gatewayType;
	}
	
	public void run()
	{
		// Any Exception from the handler is caught and dropped, so the thread ends quietly.
		try
		{
			Handler.ProcessUnknownGateway(GatewayID, GatewayType);
		}
		catch (Exception e)
		{
			//do nothing
		}
	} 
}
