package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaMineAPI.iPersistSensorHandler;

public class PersistSensorHandler implements iPersistSensorHandler {

	/**
	 * Receives only the sensor ID; nothing is stored, only a line printed.
	 */
	@Override
	public void ProcessPersistSensor(int sensorID) {

		System.out.println("Sensor " + sensorID + " has been updated.");
		

		//This is where you would put your database code for
		//persisting the Sensor data to your database if needed.
	}

}
