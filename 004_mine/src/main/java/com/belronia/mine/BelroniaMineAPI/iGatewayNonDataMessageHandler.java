/*
 * Callback that receives a GatewayMessage and may throw any Exception while processing it.
 */
package com.belronia.mine.BelroniaMineAPI;

public interface iGatewayNonDataMessageHandler
{
	void ProcessGatewayNonDataMessage(GatewayMessage message) throws Exception;

}
