/*
 * Holds a handler and one gateway non-data message, and on start() hands that message to the
 * handler on a separate thread.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaMineAPI.GatewayMessage;
import com.belronia.mine.BelroniaMineAPI.iGatewayNonDataMessageHandler;

public class GatewayNonDataMessageHandlerThread extends Thread {

    private iGatewayNonDataMessageHandler Handler;
    private GatewayMessage Msg;

	public GatewayNonDataMessageHandlerThread(iGatewayNonDataMessageHandler handler, GatewayMessage msg) {
        Handler = handler;
        Msg = msg;
	}
	
	public void run() {
		// Exceptions thrown while processing are caught and ignored, ending the thread quietly.
		try {
            Handler.ProcessGatewayNonDataMessage(Msg);
        }
        catch (Exception e) {
		}
	}
}
