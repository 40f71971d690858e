/*
 * Prints a batch of sensor messages to the GUI log, skipping three sensor IDs. For one sensor and
 * state it also logs the gateway's auto-config time, and it rewrites large profile IDs from the
 * looked-up sensor. Each Double or Integer datum is printed before the whole message.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.SensorMessage;
import com.belronia.mine.BelroniaMineAPI.iSensorMessageHandler;

import java.util.List;

public class SensorMessageHandler implements iSensorMessageHandler {


    @Override
    public void ProcessSensorMessages(List<SensorMessage> sensorMessageList, Gateway gateway) throws Exception {
        for (SensorMessage msg : sensorMessageList) {
            // Messages from these IDs are skipped
            if (msg.getSensorID() != 289 && msg.getSensorID() != 244 && msg.getSensorID() != 53125) {
                if (msg.getSensorID() == 811 && msg.getState() == 2) {
                    GUIListenerFunctions.print("GatewayAutoConfigTime: " + gateway.getAutoConfigTime());
                }
                // Profile IDs above 65000 are replaced with the matching sensor's
                // BelroniaApplication value, so later output shows that profile.
                if (msg.ProfileID > 65000) {
                    Sensor sens = GUIListenerFunctions.FindSensorBySensorID(msg.SensorID);
                    // This changes the caller's message object in place, so the toString at the
                    // end already shows the new profile.
                    msg.ProfileID = sens.BelroniaApplication.Value();
                }

                List<Datum> dataList = msg.getData();

                for (Datum data : dataList) {
                    Object value = data.Data;
                    // Datum values of any other type get no line of their own here.
                    if (value instanceof Double) {
                        double tempD = (double) value;
                        GUIListenerFunctions.print("Data Foreach: double Value: " + tempD);
                    } else if (value instanceof Integer) {
                        int tempI = (int) value;
                        GUIListenerFunctions.print("Data Foreach: Int Value: " + tempI);
                    }
                }

                GUIListenerFunctions.print(msg.toString());
            }
        }
    }
}
