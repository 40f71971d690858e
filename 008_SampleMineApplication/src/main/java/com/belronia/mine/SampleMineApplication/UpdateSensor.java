/*
 * Sends the values typed into the temperature update form to a sensor. updateSensor finds the
 * sensor by ID, branches on its application type and, for Temperature only, passes SensorEdit
 * seven numbers read from UpdateTemperatureSensor's static text fields. Each private getter parses
 * one field and returns a fallback when parsing fails. Until UpdateTemperatureSensor.create has
 * built the form those fields are null, and every getter then returns its fallback.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BaseApplication.applicationclasses.TemperatureBase;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

public class UpdateSensor {
    public static void updateSensor(long sid) throws Exception {
        try {
            // An unknown ID leaves sens null; reading its application on the next line then
            // throws, the catch below prints it, and nothing is edited.
            Sensor sens = GUIListenerFunctions.FindSensorBySensorID(sid);
            eSensorApplication eSensorAppName = sens.BelroniaApplication;

            switch (eSensorAppName) {
                case Temperature:
                    // Arguments are positional and must stay in SensorEdit's parameter order; each
                    // getter reads its field's text at this moment.
                    TemperatureBase.SensorEdit(
                            sens,
                            getHeartbeat(),
                            getAwareStateHeartbeat(),
                            getAssessmentsPerHeartbeat(),
                            getMinimumThreshold(),
                            getMaximumThreshold(),
                            getHysteresis(),
                            getFailedTransmissionsBeforeLinkMode());
                    break;
                default:
                    // Every application other than Temperature ends here; the catch below prints
                    // it, so the caller sees no failure.
                    throw new Exception("Update Not Implemented for " + sens.BelroniaApplication.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: empty text or "abc" makes parseDouble throw NumberFormatException and yields -1; a
     * null field throws NullPointerException with the same result.
     */
    private static double getHeartbeat() {
        try {
            return Double.parseDouble(UpdateTemperatureSensor.heartBeatText.getText());
        } catch (Exception ex) {
            return -1;
        }
    }

    private static double getAwareStateHeartbeat() {
        try {
            return Double.parseDouble(UpdateTemperatureSensor.awareStateHeartBeatText.getText());
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Integer.parseInt rejects "2.5" and " 3", giving -1, while parseDouble in the other getters
     * accepts surrounding spaces.
     */
    private static int getAssessmentsPerHeartbeat() {
        try {
            return Integer.parseInt(UpdateTemperatureSensor.assessmentsPerHeartBeatText.getText());
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Thresholds fall back to 0 rather than -1, so a blank minimum or maximum field sends 0.
     */
    private static double getMinimumThreshold() {
        try {
            return Double.parseDouble(UpdateTemperatureSensor.minimumThresholdText.getText());
        } catch (Exception ex) {
            return 0;
        }
    }

    private static double getMaximumThreshold() {
        try {
            return Double.parseDouble(UpdateTemperatureSensor.maximumThresholdText.getText());
        } catch (Exception ex) {
            return 0;
        }
    }

    private static double getHysteresis() {
        try {
            return Double.parseDouble(UpdateTemperatureSensor.HysteresisText.getText());
        } catch (Exception ex) {
            return -1;
        }
    }

    private static int getFailedTransmissionsBeforeLinkMode() {
        try {
            return Integer.parseInt(UpdateTemperatureSensor.failedLinkModeText.getText());
        } catch (Exception ex) {
            return -1;
        }
    }
}
