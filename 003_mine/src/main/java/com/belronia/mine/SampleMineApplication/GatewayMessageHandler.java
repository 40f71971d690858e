/*
 * Shows each gateway message through GUIListenerFunctions.print using its toString; any exception
 * thrown there propagates to the caller.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.GatewayMessage;
import com.belronia.mine.BelroniaMineAPI.iGatewayMessageHandler;

public class GatewayMessageHandler implements iGatewayMessageHandler 
{

	@Override
	public void ProcessGatewayMessage(GatewayMessage gatewayMessage)
			throws Exception 
	{
		GUIListenerFunctions.print(gatewayMessage.toString());
	}
}
