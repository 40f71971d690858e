/*
 * Handles the API's gateway persist callback only by printing "Gateway <ID> has been updated."
 * through GUIListenerFunctions.print; nothing is stored.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.iPersistGatewayHandler;

import static com.belronia.mine.SampleMineApplication.GUIListenerFunctions.print;

public class PersistGatewayHandler implements iPersistGatewayHandler
{
    @Override
    public void ProcessPersistGateway(int GatewayID)
    {
        print("Gateway " + GatewayID + " has been updated.");
    }
}
