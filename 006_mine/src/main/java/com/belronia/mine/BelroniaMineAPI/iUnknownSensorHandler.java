/*
 * Callback that receives a sensor id together with its eSensorApplication.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

public interface iUnknownSensorHandler
{
	public void ProcessUnknownSensor( int sensorID, eSensorApplication sensorApplication);
}
