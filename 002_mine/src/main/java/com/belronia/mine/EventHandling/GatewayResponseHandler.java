/*
 * Implements the gateway response callback interface by printing each incoming event's fields to
 * standard output as one formatted line. None of the methods returns data or changes any state.
 * Every format string uses explicit argument indices such as %1$d, so the argument list must keep
 * the same order and each value must suit its conversion, or String.format throws. The public
 * static _Server field is not read by any method here.
 */
package com.belronia.mine.EventHandling;

import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.BootloaderEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.DataMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.NetworkStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ParentMessageEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.ReadConfigEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.SensorStatusEventArgs;
import com.belronia.mine.BelroniaAPN.MNTEventArgs.WriteConfigEventArgs;
import com.belronia.mine.BelroniaMineAPI.FindGatewayEventArgs;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.MineServiceGatewayResponseAccess;

public class GatewayResponseHandler implements MineServiceGatewayResponseAccess
{
	public static MineServer _Server; 
	
	//get network status message
	public void ProcessNetworkStatusMessage(NetworkStatusEventArgs args)
	{
		// Six indexed placeholders match the six getters in order; each %d needs an integral
		// value.
		System.out.println((String.format(
				"ProcessNetworkStatusMessage: APSID: %1$d, NetDevCount: %2$d, SelectedChannel: %3$d, NetworkID: %4$d, CurrentMode: %5$d, Status %6$d" ,
				args.getAPSID(), args.getNetDevCount(), args.getSelectedChannel(), args.getNetworkID() ,args.getCurrentMode(), args.getStatus())));
	}
	
	//get sensor status message
	public void ProcessSensorStatusIndicator(SensorStatusEventArgs args)
	{
		System.out.println((String.format(
				"ProcessSensorStatusIndicator: ID: %1$d, SensorType: %2$d, Status: %3$d, Message: %4$s",
				args.getID(), args.getSensorType(), args.getStatus(), args.getMsg())));
	}
	
	//get read data sector response
	public void ProcessReadDatasectorResponse(ReadConfigEventArgs args) throws Exception
	{
		// The bytes are decoded with the platform default charset; a null data array or a null
		// config section throws here, which the throws Exception clause lets escape to the caller.
		System.out.println((String.format(
				"ProcessReadDatasectorResponse: SensorID: %1$d, ConfigSection: %2$s, Data: %3$s, Message: %4$s",
				args.getSensorID(), args.getConfigSection().toString(), new String(args.getData()), args.getMsg())));
	}
	
	//get write data sector response
	public void ProcessWriteDatasectorResponse(WriteConfigEventArgs args) throws Exception
	{
		System.out.println((String.format(
				"ProcessWriteDatasectorResponse: SensorID: %1$d, ConfigSection: %2$d, Message: %3$s",
				args.getSensorID(), args.getConfigSection(), args.getMsg())));
	}
	
	//get action/control command response
	public void ProcessAPPCMDResponse(ActionCtrlEventArgs args) throws Exception
	{
		// The Boolean success flag is printed with %s, so null prints as "null" instead of
		// failing; the data bytes still go through new String.
		System.out.println((String.format(
				"ProcessAPPCMDResponse: SensorID: %1$d, ActionCommand: %2$d, isSuccess: %3$s, Data: %4$s, Message: %5$s",
				args.getSID(), args.getActionCommand(), args.getisSuccess(), new String(args.getData()), args.getMsg())));
	}
	
	//get bootloader download response
	public void ProcessBootloaderResponse(BootloaderEventArgs args)
	{
		// Command, sector and status all use %d, so each getter must return an integral type.
		System.out.println((String.format(
				"ProcessBootloaderResponse: SensorID: %1$d, Command: %2$d, Sector: %3$d, Status: %4$d, Message: %5$s",
				args.getSID(), args.getCommand(), args.getSector(), args.getStatus(), args.getMsg())));
	}
	
	//get parent message
	public void ProcessParentMsg(ParentMessageEventArgs msg)
	{
		// Parent ID is printed with %d next to the sensor ID, so the line shows which node relayed
		// the message.
		System.out.println((String.format(
				"ProcessParentMsg: SensorID: %1$d, ParentID: %2$d, Message: %3$s",
				msg.getSensorID(), msg.getParentID(), msg.getMsg())));
	}		
					
	public void ProcessDataMessage(DataMessageEventArgs msg) {
		
		
		// Argument 8 is used six times, so one Calendar prints as short weekday, short month,
		// two-digit day, four-digit year, HH:MM:SS time and zone; %2$f prints voltage with six
		// decimals, so 3.3 becomes 3.300000.
		System.out.println((String.format(
				"ProcessDataMessage: SensorID: %1$d, Voltage: %2$f, SignalStrength: %3$d, LinkQuality: %4$d, State: %5$d, GatewayID: %6$d, Data: %7$s, MessageDate: %8$ta %8$tb %8$td %8$tY %8$tT %8$tZ, Message: %9$s",
				msg.getSensorID(), msg.getVoltage(), msg.getSignalStrength(), msg.getLinkQuality(), msg.getState(), msg.getGatewayID(), new String(msg.getData()), msg.getMessageDate(), msg.getMsg())));
	}
	
	public void ProccessFindGateway(FindGatewayEventArgs args) throws Exception
	{
		// toString is called before formatting, so a null gateway type throws here and not inside
		// String.format.
		System.out.println((String.format(
				"ProccessFindGateway: GatewayID: %1$d, GatewayType: %2$s",
				args.getGatewayID(), args.getGatewayType().toString())));
	}
}
