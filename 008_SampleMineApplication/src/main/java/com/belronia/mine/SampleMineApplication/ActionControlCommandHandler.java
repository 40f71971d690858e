/*
 * Handles action-control events by printing each event's sensor ID through the GUI print helper,
 * so any exception is printed instead of reaching the caller.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;
import com.belronia.mine.BelroniaMineAPI.iActionControlCommandHandler;

public class ActionControlCommandHandler implements iActionControlCommandHandler {

    public void ProcessActionControlCommand (ActionCtrlEventArgs actionCtrlEventArgs) {
        try {
        	GUIListenerFunctions.print("ActionCtrlEventArgs SensorID: " + actionCtrlEventArgs.getSID());
        }catch(Exception ex){
            // A null event fails at getSID and ends here.
            ex.printStackTrace();
        }
    }

}
