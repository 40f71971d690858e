/*
 * Handles gateway responses for the server. Most callbacks have empty bodies, one only prints a
 * line, and the sensor-status callback registers sensors the server does not yet know. The server
 * is held in a static field set by the constructor, and the status callback reads it to look up
 * sensors and to walk the registered gateways. The class is abstract, so it is used through a
 * subclass such as the anonymous one MineToCommand creates.
 */
package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.BootloaderEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.DataMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.NetworkStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ParentMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ReadConfigEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.SensorStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.WriteConfigEventArgs;
import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

/**
 * Basic implementation of a MineServiceGatewayResponseAccess
 */
public abstract class ResponseHandler implements MineServiceGatewayResponseAccess
{
	/**
	 * Static, so each new ResponseHandler overwrites the server seen by every instance, and the
	 * last one constructed wins.
	 */
	public static MineServer _Server;
	
	public ResponseHandler (MineServer server){
		//This is where you will add the server being used
		//so it can be referenced later. 
		_Server = server;
	}
	
	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess#ProcessNetworkStatusMessage(com.belronia.mine.BelroniaAPN.MNTEventArgs.NetworkStatusEventArgs)
	 */
	@Override
	public void ProcessNetworkStatusMessage (NetworkStatusEventArgs args) throws Exception
	{
		
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess#ProcessSensorStatusIndicator(com.belronia.mine.BelroniaAPN.MNTEventArgs.SensorStatusEventArgs)
	 */
	@Override
	public void ProcessSensorStatusIndicator (SensorStatusEventArgs args) throws Exception
	{
		
		System.out.println("ProcessSensorStatusIndicator");
		
		try{
			
			// The status message's ID is cast to int before it is used as the sensor ID for lookup
			// and registration.
			int SensorID = (int) args.getID();
			
			System.out.println("    SensorID: " + SensorID);
			
			// A sensor the server already finds is left alone, so repeated status messages for it
			// do nothing beyond the log lines.
			if (_Server.FindSensor(SensorID) != null){
				System.out.println("    Sensor " + SensorID + " already registered.");
				return;
				}else{
					System.out.println("    Not yet registered.");
					// The sensor type reported in the message is converted to an application. When
					// that yields null, the sensor is not registered and the "not in map" line is
					// printed.
					eSensorApplication esa = eSensorApplication.ToApplication(args.getSensorType());
					
					if (esa != null) {
						
						System.out.println("    " + esa);
						
					// A fixed firmware version and generation are used for every sensor created
					// here, whatever the device reports.
					Sensor sens = new Sensor(SensorID, esa, "2.3.0.0", eFirmwareGeneration.Commercial);
							
					// The same Sensor object is registered with each gateway the server holds.
					// With no gateways nothing is registered, and an exception partway through
					// stops the remaining registrations.
					for (Gateway gate : _Server._Gateways.values()){
						_Server.RegisterSensor(gate.GatewayID, sens);
						System.out.println("    Registered sensor to Gateway " + gate.GatewayID + ".");
						
					}
					
				}else{
					System.out.println("        Sensor not in map.");
				}
				
			}
                
		}catch (Exception e){
			// Errors are printed and swallowed, so although the method declares throws Exception,
			// none from the try block reaches the caller.
			System.out.println(e.toString());
		}
		
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess#ProcessReadDatasectorResponse(com.belronia.mine.BelroniaAPN.MNTEventArgs.ReadConfigEventArgs)
	 */
	@Override
	public void ProcessReadDatasectorResponse (ReadConfigEventArgs args) throws Exception
	{
		
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess#ProcessWriteDatasectorResponse(com.belronia.mine.BelroniaAPN.MNTEventArgs.WriteConfigEventArgs)
	 */
	@Override
	public void ProcessWriteDatasectorResponse (WriteConfigEventArgs args) throws Exception
	{
		
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess#ProcessAPPCMDResponse(com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs)
	 */
	@Override
	public void ProcessAPPCMDResponse (ActionCtrlEventArgs args) throws Exception
	{
		// Only logs that a response arrived; the args are not read.
		System.out.println("ProcessAPPCMDResponse");
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess#ProcessBootloaderResponse(com.belronia.mine.BelroniaAPN.MNTEventArgs.BootloaderEventArgs)
	 */
	@Override
	public void ProcessBootloaderResponse (BootloaderEventArgs args) throws Exception
	{
		
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess#ProcessParentMsg(com.belronia.mine.BelroniaAPN.MNTEventArgs.ParentMessageEventArgs)
	 */
	@Override
	public void ProcessParentMsg (ParentMessageEventArgs msg) throws Exception
	{
		
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess#ProcessDataMessage(com.belronia.mine.BelroniaAPN.MNTEventArgs.DataMessageEventArgs)
	 */
	@Override
	public void ProcessDataMessage (DataMessageEventArgs msg) throws Exception
	{
		
	}
}
