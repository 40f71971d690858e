/*
 * Callback that receives a gateway id together with its eGatewayType.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;

public interface iUnknownGatewayHandler
{
	public void ProcessUnknownGateway( int gatewayID, eGatewayType gatewayType);
}
