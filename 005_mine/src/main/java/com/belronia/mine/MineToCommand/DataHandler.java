/*
 * Prints incoming gateway messages, sensor messages and exceptions to standard output, and is the
 * sensor-data handler that MineToCommand registers with the server. Sensor messages are printed
 * one per line in list order, with one sensor ID filtered out. Nothing is stored or forwarded.
 */
package com.belronia.mine.MineToCommand;

import com.belronia.mine.BaseApplication.Command;
import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.GatewayMessage;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.SensorMessage;
import com.belronia.mine.BelroniaMineAPI.iExceptionHandler;
import com.belronia.mine.BelroniaMineAPI.iGatewayMessageHandler;
import com.belronia.mine.BelroniaMineAPI.iSensorMessageHandler;

import java.util.List;

public class DataHandler implements
		iSensorMessageHandler,
		iGatewayMessageHandler,
		iExceptionHandler
{
	
	/**
	 * Neither field is assigned by the constructor, so both stay null unless code outside this
	 * class sets them.
	 */
	public MineServer _Server;
	public List<Command> serverCommand;
	
	public DataHandler(){
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.iGatewayMessageHandler#ProcessGatewayMessage(com.belronia.mine.BelroniaMineAPI.GatewayMessage)
	 */
	@Override
	public void ProcessGatewayMessage(GatewayMessage gatewayMessage)
			throws Exception {
		
		System.out.println(gatewayMessage);
		
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.iSensorMessageHandler#ProcessSensorMessages(java.util.List, com.belronia.mine.BelroniaMineAPI.Gateway)
	 */
	@Override
	public void ProcessSensorMessages(List<SensorMessage> sensorMessages,
			Gateway gateway) throws Exception {
		
		// An empty list prints nothing, and a skipped message does not stop the loop, so later
		// messages in the same batch are still printed.
		for (SensorMessage s : sensorMessages){
			
			
			if (s.SensorID == 0x00F4){ // Skip messages from sensor ID 244.
				continue;
			}
			
			System.out.println(s);
			
		}
		
	}

	/* (non-Javadoc)
	 * @see com.belronia.mine.BelroniaMineAPI.iExceptionHandler#LogException(java.lang.Exception)
	 */
	@Override
	public void LogException(Exception e) {
		// Only the exception's toString is printed, without the stack trace.
		System.out.println(e.toString());
	}

}
