/*
 * Mutable record of what one gateway packet said about the gateway: ID, power, message type, time
 * received, message count and a list of Parameter key/value pairs. The fields are public or have
 * plain setters and are filled after construction. toString flattens them into one line.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.ExtensionMethods.Parameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What one packet from a gateway said about the gateway itself, passed to the gateway message
 * handlers.
 */
public class GatewayMessage
{
	public int GatewayID;
	public int Power;
	public int MessageType;
	public Calendar ReceivedDate;
	private int MessageCount;
	/**
	 * Starts as an empty list, but the setter can replace it with null, which toString then skips.
	 */
	private List<Parameter> GatewayParameterList = new ArrayList<Parameter>();

	public int getMessageType()
	{
		return MessageType;
	}

	public int getMessageCount()
	{
		return MessageCount;
	}

	public void setMessageCount(int messageCount)
	{
		MessageCount = messageCount;
	}

	public List<Parameter> getGatewayParameterList()
	{
		return GatewayParameterList;
	}

	public void setGatewayParameterList(List<Parameter> gatewayParameterList)
	{
		GatewayParameterList = gatewayParameterList;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GatewayID: ").append(GatewayID)
			.append(", MessageType: ").append(MessageType)
			.append(", Power: ").append(Power)
			.append(", MessageCount: ").append(MessageCount);
		// The date is optional. It is shown in the calendar's own time zone, not the JVM default.
		// A new formatter per call means concurrent toString calls never share one.
		if (ReceivedDate != null)
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(ReceivedDate.getTimeZone());
			sb.append(", ReceivedDate: ").append(f.format(ReceivedDate.getTime()));
		}
		if (GatewayParameterList != null)
		{
			for (Parameter p : GatewayParameterList)
			{
				// Each parameter adds ", key: value" in list order.
				sb.append(", ").append(p.getKeyName()).append(": ").append(p.getKeyValue());
			}
		}
		return sb.toString();
	}
}
