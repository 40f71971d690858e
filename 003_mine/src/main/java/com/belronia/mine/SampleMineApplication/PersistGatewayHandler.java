/*
 * Announces a gateway update by printing the GatewayID field of the Gateway object passed in as
 * gatewayID.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.iPersistGatewayHandler;

public class PersistGatewayHandler implements iPersistGatewayHandler 
{
	@Override
	public void ProcessPersistGateway(Gateway gatewayID)
	{
		GUIListenerFunctions.print("Gateway " + gatewayID.GatewayID + " has been updated.");
	}
}
