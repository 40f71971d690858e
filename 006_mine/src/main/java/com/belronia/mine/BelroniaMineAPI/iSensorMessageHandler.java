/*
 * Callback that receives a batch of sensor messages together with a Gateway.
 */
package com.belronia.mine.BelroniaMineAPI;

import java.util.List;

public interface iSensorMessageHandler
{
	public void ProcessSensorMessages(List<SensorMessage> sensorMessages, Gateway gateway) throws Exception;
}
