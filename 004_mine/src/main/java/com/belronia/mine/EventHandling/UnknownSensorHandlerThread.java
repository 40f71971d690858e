/*
 * Runs the unknown-sensor handler on its own thread, giving it the sensor identifier and
 * application type stored at construction.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.BelroniaMineAPI.iUnknownSensorHandler;

public class UnknownSensorHandlerThread extends Thread {

	private iUnknownSensorHandler Handler;
    /**
     * Held as int, unlike the long identifier in the joined-sensor thread, and passed on as is.
     */
    private int SensorID;
    private eSensorApplication SensorType;
	
	public UnknownSensorHandlerThread(iUnknownSensorHandler handler, int sensorid, eSensorApplication sensorApplication) {
		Handler = handler;
		SensorID = sensorid;
        SensorType = sensorApplication;
	}
	
	public void run() {
		// Exceptions are caught and dropped, so failures end the thread silently.
		try {
			Handler.ProcessUnknownSensor(SensorID, SensorType);
		}
		catch (Exception e) {
		}
	}
}
