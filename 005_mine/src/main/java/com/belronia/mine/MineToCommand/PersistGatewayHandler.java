package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaMineAPI.iPersistGatewayHandler;

public class PersistGatewayHandler implements iPersistGatewayHandler {

	/**
	 * Receives only the gateway ID; nothing is stored, only a line printed.
	 */
	@Override
	public void ProcessPersistGateway(int GatewayID) {

		System.out.println("Gateway " + GatewayID + " has been updated.");
		
		//This is where you would put your database code for
		//persisting the Gateway data to your database if needed.
		
	}

}
