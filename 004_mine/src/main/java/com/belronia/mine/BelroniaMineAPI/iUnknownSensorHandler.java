/*
 * Callback that takes a sensor ID and its application type for processing.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

public interface iUnknownSensorHandler
{
	void ProcessUnknownSensor(long sensorID, eSensorApplication sensorType);
}
