/*
 * Callback that is given only a gateway id and returns nothing.
 */
package com.belronia.mine.BelroniaMineAPI;

public interface iPersistGatewayHandler
{
	public void ProcessPersistGateway( int gatewayID);
}
