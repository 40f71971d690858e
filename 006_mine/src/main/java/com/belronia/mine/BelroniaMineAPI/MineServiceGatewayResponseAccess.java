/*
 * The contract for receiving decoded gateway replies, with one method per reply kind. The kinds
 * are network status, sensor status, reading and writing a configuration sector, application
 * command replies, bootloader replies, parent messages, data messages and gateway discovery. Each
 * method takes the matching EventArgs subclass and may throw any Exception, so callers must be
 * ready to catch it.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.BootloaderEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.DataMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.NetworkStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ParentMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ReadConfigEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.SensorStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.WriteConfigEventArgs;

/**
 * Receives what gateways report back: network and sensor status, acknowledgements and data.
 */
public interface MineServiceGatewayResponseAccess
{
	void ProcessNetworkStatusMessage(NetworkStatusEventArgs args) throws Exception;

	void ProcessSensorStatusIndicator(SensorStatusEventArgs args) throws Exception;

	/**
	 * Answers to reading a configuration sector; the next method handles answers to writing one.
	 */
	void ProcessReadDatasectorResponse(ReadConfigEventArgs args) throws Exception;

	void ProcessWriteDatasectorResponse(WriteConfigEventArgs args) throws Exception;

	void ProcessAPPCMDResponse(ActionCtrlEventArgs args) throws Exception;

	void ProcessBootloaderResponse(BootloaderEventArgs args) throws Exception;

	/**
	 * Carries the sensor ID, the ID of its parent and the raw payload.
	 */
	void ProcessParentMsg(ParentMessageEventArgs msg) throws Exception;

	void ProcessDataMessage(DataMessageEventArgs msg) throws Exception;

	void ProccessFindGateway(FindGatewayEventArgs args) throws Exception;
}
