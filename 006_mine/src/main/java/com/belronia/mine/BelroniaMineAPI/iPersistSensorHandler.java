/*
 * Callback that is given only a sensor id and returns nothing.
 */
package com.belronia.mine.BelroniaMineAPI;

public interface iPersistSensorHandler
{
	public void ProcessPersistSensor( int sensorID);
}
