/*
 * Wraps one action-control event and its handler in a thread, so that calling start() runs the
 * handler's processing of that event apart from the caller.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;
import com.belronia.mine.BelroniaMineAPI.iActionControlCommandHandler;

public class ActionControlCommandHandlerThread extends Thread {

    private iActionControlCommandHandler Handler;
    private ActionCtrlEventArgs Event;

    public ActionControlCommandHandlerThread(iActionControlCommandHandler handler, ActionCtrlEventArgs actionCtrlEventArgs) {
        this.Handler = handler;
        this.Event = actionCtrlEventArgs;
    }

    public void run() {
        // Any Exception from the handler is caught and dropped, so the thread just ends and
        // nothing reaches the caller.
        try {
            Handler.ProcessActionControlCommand(Event);
        } catch (Exception e) {
        }
    }
}
