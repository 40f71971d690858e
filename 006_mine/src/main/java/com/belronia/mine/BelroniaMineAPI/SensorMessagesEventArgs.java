/*
 * Event arguments that pair a batch of sensor messages with the id of the gateway the batch is
 * tied to. The setters are private, so outside code sets values only through the constructor or by
 * writing the public fields.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.EventArgs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorMessagesEventArgs extends EventArgs
{
	public CopyOnWriteArrayList<SensorMessage> SensorMessages;

	public CopyOnWriteArrayList<SensorMessage> getSensorMessages() {
		return SensorMessages;
	}

	private void setSensorMessages( CopyOnWriteArrayList<SensorMessage> sensorMessages) {
		SensorMessages = sensorMessages;
	}

	public int GatewayID;

	public int getGatewayID() {
		return GatewayID;
	}

	private void setGatewayID(int gatewayID) {
		GatewayID = gatewayID;
	}

	public SensorMessagesEventArgs(List<SensorMessage> sensorMessages, int gatewayID) throws InterruptedException
	{
		// This is a cast, not a copy. The caller must pass a CopyOnWriteArrayList, or a
		// ClassCastException is thrown, and the event shares that list with the caller.
		SensorMessages = (CopyOnWriteArrayList<SensorMessage>) sensorMessages;
		GatewayID = gatewayID;
		Extensions.debug("GatewayID: "+ gatewayID + "SensorMessagesEventArgs event constructor.");
	}

}
