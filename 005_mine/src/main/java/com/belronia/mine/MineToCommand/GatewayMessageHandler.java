package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaMineAPI.GatewayMessage;
import com.belronia.mine.BelroniaMineAPI.iGatewayMessageHandler;

/**
 * This class will be used to handle Gateway messages coming in from the 
 * Gateways that were registered.
 */
public class GatewayMessageHandler implements
		iGatewayMessageHandler
{
	
	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.iGatewayMessageHandler#ProcessGatewayMessage(com.belronia.mine.BelroniaMineAPI.GatewayMessage)
	 */
	public void ProcessGatewayMessage(GatewayMessage message) throws Exception {

		// Each gateway message is printed and not stored; a null message would throw a
		// NullPointerException here.
		System.out.println(message.toString());
		
	}
	
}
