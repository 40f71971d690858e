/*
 * Starts a TCP MineServer on port 4000 on all local interfaces, attaches the printing,
 * persistence, unknown-device and response handlers, and preloads one Ethernet gateway with four
 * sensors. Each add call returns a boolean that is only reported on the console, so a refused
 * handler does not stop startup. The unknown-gateway, unknown-sensor and response handlers receive
 * the same server so they can register devices on it later. The main thread then loops forever so
 * the process keeps running while the server works.
 */
package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaMineAPI.FindGatewayEventArgs;
import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eMineListenerProtocol;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MineToCommand {

	// Set port Default port number for SocketServer.
	static int port = 4000;
	/**
	 * Set once in main and passed to the handlers that need to register devices on it.
	 */
	static MineServer _Server;
	

	public static void main(String[] args) {

		// Try Catch for exceptions.
		try {

			
			// Listener protocol for the server.
			eMineListenerProtocol Protocol = eMineListenerProtocol.TCP;
			
			InetAddress ip = InetAddress.getByName("0.0.0.0");
			
			// Construct a new mineServer to be used.
			_Server = new MineServer(Protocol, ip, port);
			
			// The handlers below are attached only after the server has been started.
			_Server.StartServer(); // Start server.
			
			System.out.println("Constructed Server.");

			
			/**
			 * This is where you are going to set the handlers for the Data coming in
			 * from the sockets and any other parent message you are going to be receiving
			 * or sending out to the socket.
			 */
			
			if (_Server.addGatewayDataProcessingHandler(new GatewayMessageHandler())){
					System.out.println("Added GatewayHandler.");
			}else{
				System.out.println("Failed to add handler.");
			}
			
			if (_Server.addSensorDataProcessingHandler(new DataHandler())){
				System.out.println("Added SensorHandler.");
			}else{
				System.out.println("Failed to add handler.");
			}
			
			if (_Server.addExceptionProcessingHandler(new ExceptionHandler())){
				System.out.println("Added ExceptionHandler.");
			}else{
				System.out.println("Failed to add handler.");
			}
			
			if (_Server.addPersistSensorHandler(new PersistSensorHandler())){
				System.out.println("Added PersistSensorHandler.");
			}else{
				System.out.println("Failed to add handler.");
			}
			
			if (_Server.addPersistGatewayHandler(new PersistGatewayHandler())){
				System.out.println("Added PersistGatewayHandler.");
			}else{
				System.out.println("Failed to add handler.");
			}
			
			if (_Server.addUnknownGatewayHandler(new UnknownGatewayHandler(_Server))){
				System.out.println("Added UnknownGatewayHandler.");
			}else{
				System.out.println("Failed to add handler.");
			}
			
			if (_Server.addUnknownSensorHandler(new UnknownSensorHandler(_Server))){
				System.out.println("Added UnknownSensorHandler.");
			}else{
				System.out.println("Failed to add handler.");
			}
			
			// ResponseHandler is abstract, so it is created as an anonymous subclass that gives
			// ProccessFindGateway an empty body. Unlike the other add calls, this return value is
			// not checked, and the success line always prints.
			_Server.addGatewayResponseHandler(new ResponseHandler(_Server) {
				public void ProccessFindGateway(FindGatewayEventArgs args) {}
			});
			System.out.println("Added ResponseHandler.");
			
			
			Gateway ethGate = new Gateway(101908, eGatewayType.Ethernet_3_0);
			
			List<Sensor> sensList = new CopyOnWriteArrayList<Sensor>();
				sensList.add(new Sensor(39144, eSensorApplication.Button, "2.2.0.0", eFirmwareGeneration.Commercial));
				
				sensList.add(new Sensor(505, eSensorApplication.Activity_Detection, "2.3.0.0", eFirmwareGeneration.Commercial));
				sensList.add(new Sensor(542, eSensorApplication.Activity_Timer, "2.3.0.0", eFirmwareGeneration.Commercial));
				
				sensList.add(new Sensor(19324, eSensorApplication.Control_2_Output, "2.3.0.0", eFirmwareGeneration.Commercial));
			
				// The gateway is registered first, and each sensor is then registered under its
				// GatewayID.
				_Server.RegisterGateway(ethGate);
				
				for (Sensor s : sensList){
					_Server.RegisterSensor(ethGate.GatewayID, s);
				}

			// Keep Server alive so that it handles threads.
			while (true) {}


		} catch (Exception e) {
			// Any exception from setup ends up here, including an unresolvable address or a failed
			// registration, after which main returns.
			e.printStackTrace();
		}

	}

}
