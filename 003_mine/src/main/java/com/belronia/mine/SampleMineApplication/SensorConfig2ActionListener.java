/*
 * Update action for a second sensor config section. It sends retry and recovery counts read from
 * FindSensorPopup to the sensor held in its static sens field, which is the most recently opened
 * popup's sensor.
 */
package com.belronia.mine.SampleMineApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SensorConfig2ActionListener implements ActionListener{
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			FindSensorPopup.sens.UpdateRetryCount(FindSensorPopup.getRetryCount());
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// A separate try block, so an interruption while sending the retry count does not skip the
		// recovery update.
		try {
			FindSensorPopup.sens.UpdateRecoveryCount(FindSensorPopup.getRecovery());
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		GUIListenerFunctions.print("Updated Sensor Config 2.");
		
	}};
