/*
 * Registers newly seen sensors by looking up their ID in a fixed table of IDs and applications,
 * ignoring the application the server reports. Sensors the server already knows, and sensors
 * missing from the table, are only logged. A registered sensor is added to every gateway the
 * server currently holds.
 */
package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.BelroniaMineAPI.iUnknownSensorHandler;

import java.util.concurrent.ConcurrentHashMap;

public class UnknownSensorHandler implements iUnknownSensorHandler {

	public MineServer Server;
	/**
	 * Only the three IDs put in the constructor are recognised. For example, ID 711 becomes a
	 * Button sensor, while any other new ID is reported as not in map and skipped.
	 */
	public ConcurrentHashMap<Integer, eSensorApplication> sensMap = new ConcurrentHashMap<Integer, eSensorApplication>();
	
	public UnknownSensorHandler(MineServer server) {
		Server = server;
		
		// Known sensor IDs and their applications.
		sensMap.put(227, eSensorApplication.Light_Detection);
		sensMap.put(19324, eSensorApplication.Control_2_Output);
		sensMap.put(711, eSensorApplication.Button);
		
	}
	
	@Override
	public void ProcessUnknownSensor(int SensorID, eSensorApplication sType) {

		try{
			
			System.out.println("    SensorID: " + SensorID);
			
			if (Server.FindSensor(SensorID) != null){
				System.out.println("    Sensor " + SensorID + " already registered.");
				return;
				}else{
					System.out.println("    Not yet registered.");
					eSensorApplication esa = sensMap.get(SensorID);
					
					if (esa != null) {
						
						System.out.println("    " + esa);
						
					Sensor sens = new Sensor(SensorID, esa, "2.3.0.0", eFirmwareGeneration.Commercial);
							
					for (Gateway gate : Server._Gateways.values()){
						Server.RegisterSensor(gate.GatewayID, sens);
						System.out.println("    Registered sensor to Gateway " + gate.GatewayID + ".");
						
					}
					
				}else{
					System.out.println("        Sensor not in map.");
				}
				
			}
                
		}catch (Exception e){
			// Failures are printed and not rethrown, including one raised while registering with a
			// gateway.
			System.out.println(e.toString());
		}
	}

}
