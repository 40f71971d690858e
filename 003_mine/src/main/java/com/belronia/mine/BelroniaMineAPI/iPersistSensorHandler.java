/*
 * Callback contract that receives only the ID of a sensor to persist.
 */
package com.belronia.mine.BelroniaMineAPI;

public interface iPersistSensorHandler 
{
	void ProcessPersistSensor(long sensorID);
}
