package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.iUnknownGatewayHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers gateways reported as unknown, taking each type from gateMap by gateway ID.
 */
public class UnknownGatewayHandler implements iUnknownGatewayHandler {

	public MineServer Server;
	/**
	 * Keys are gateway IDs; the map is public and concurrent, so entries can be added while
	 * callbacks run.
	 */
	public ConcurrentHashMap<Integer, eGatewayType> gateMap = new ConcurrentHashMap<Integer, eGatewayType>();
	
	
	public UnknownGatewayHandler(MineServer server) {
		
		Server = server;
		
		//Use the keys to map the GatewayID and the gateType to say what it is.
		gateMap.put(9596, eGatewayType.USBService);
		gateMap.put(101908, eGatewayType.Ethernet_3_0);
		gateMap.put(101448, eGatewayType.CGW33gNorthAmerica);
		gateMap.put(109518, eGatewayType.USBService);
		
	}
	
	@Override
	public void ProcessUnknownGateway(int GatewayID, eGatewayType gType) {

		
		/**
		 *  The reported gType is ignored; the type comes from the map,
		 *  falling back to USBService for gateways not in it.
		 */
		
		eGatewayType egatewaytype = eGatewayType.USBService;
		
		// get alone returns null for a missing ID, so containsKey keeps the USBService default in
		// that case.
		if (gateMap.containsKey(GatewayID)){
			egatewaytype = gateMap.get(GatewayID);
		}
		
		Gateway newGate = new Gateway (GatewayID, egatewaytype );
		
		try {
			Server.RegisterGateway(newGate);

			System.out.println("Registered " + egatewaytype.toString() + " gateway " + GatewayID);
			
			} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
	}

}
