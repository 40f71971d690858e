/*
 * Callback that takes a sensor's ID, application type, guid text and whether it has a battery
 * check.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

public interface iJoinedSensorHandler
{
	void ProcessJoinedSensor(long sensorID, eSensorApplication sensorType, String guid, boolean hasBatteryCheck);
}
