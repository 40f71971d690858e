/*
 * Pairs the ID and type of a gateway found during discovery. It is the argument of
 * ProccessFindGateway, and both values are fixed when it is built.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BelroniaAPN.MNTEventArgs.EventArgs;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;

/**
 * A gateway found during the Find Gateway process.
 */
public class FindGatewayEventArgs extends EventArgs
{
	private int _GatewayID;
	private eGatewayType _GatewayType;

	public int getGatewayID()
	{
		return _GatewayID;
	}

	public eGatewayType getGatewayType()
	{
		return _GatewayType;
	}

	public FindGatewayEventArgs(int gatewayID, eGatewayType gatewayType)
	{
		_GatewayID = gatewayID;
		_GatewayType = gatewayType;
	}
}
