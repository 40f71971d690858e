/*
 * Callback that receives one GatewayMessage to process and may throw any Exception.
 */
package com.belronia.mine.BelroniaMineAPI;

public interface iGatewayMessageHandler
{
	public void ProcessGatewayMessage(GatewayMessage message) throws Exception;
}
