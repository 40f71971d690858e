/*
 * Captures a sensor join's identifier, application type, firmware version and success flag with
 * the handler for them, and passes all four to it on a new thread once started.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.BelroniaMineAPI.iJoinedSensorHandler;

public class JoinedSensorHandlerThread extends Thread {

	private iJoinedSensorHandler Handler;
    private long SensorID;
    private eSensorApplication SensorType;
    private String FirmwareVersion; 
    /**
     * Boxed Boolean, so a null flag can be stored and is passed on unchanged.
     */
    private Boolean SuccessFlag;

	public JoinedSensorHandlerThread(iJoinedSensorHandler handler, long sensorid, eSensorApplication sensorApplication, String firmwareVersion, Boolean successFlag) {
        Handler = handler;
		SensorID = sensorid;
        SensorType = sensorApplication;
        FirmwareVersion = firmwareVersion;
        SuccessFlag = successFlag;
	}
	
	public void run() {
		// Exceptions from the handler are caught and discarded.
		try {
            Handler.ProcessJoinedSensor(SensorID, SensorType, FirmwareVersion, SuccessFlag);
        }
        catch (Exception e) {
		}
	}
}
