/*
 * Bundles one sensor reading with its radio link figures, the gateway it arrived through, its
 * timestamp, authentication values and a text message, so all of it can go to a handler as one
 * object. The constructor sets every field in a single step, and setters allow later changes. The
 * byte arrays and the Calendar are kept by reference, so changes a caller makes to them afterwards
 * show through the getters.
 */
package com.belronia.mine.BelroniaAPN.MNTEventArgs;

import java.util.Calendar;

public class DataMessageEventArgs extends EventArgs 
{
	
	private long _SensorID;

	private double _Voltage;

	private int _SignalStrength;

	private int _LinkQuality;

	private int _State;

	private long _GatewayID;

	/**
	 * Raw payload bytes; GatewayResponseHandler turns them into text with new String, so it needs
	 * a non-null array there.
	 */
	private byte[] _Data;

	/**
	 * The handler prints this with %t conversions, so it must be a Calendar or null to pass
	 * formatting.
	 */
	private Calendar _MessageDate;
	
	private long AuthCred;
	
	private byte[] AuthMessage;
	
	private String msg;

		
	public long getSensorID() 
	{
		return _SensorID;
	}

	public void setSensorID(long value)
	{
		_SensorID = value;
	}

	public double getVoltage()
	{
		return _Voltage;
	}

	public void setVoltage(double value)
	{
		_Voltage = value;
	}

	public int getSignalStrength()
	{
		return _SignalStrength;
	}

	public void setSignalStrength(int value) 
	{
		_SignalStrength = value;
	}

	public int getLinkQuality()
	{
		return _LinkQuality;
	}

	public void setLinkQuality(int value)
	{
		_LinkQuality = value;
	}

	public int getState()
	{
		return _State;
	}

	public void setState(int value)
	{
		_State = value;
	}

	public long getGatewayID()
	{
		return _GatewayID;
	}

	public void setGatewayID(long value)
	{
		_GatewayID = value;
	}

	public byte[] getData()
	{
		return _Data;
	}
	
	public void setData(byte[] value)
	{
		_Data = value;
	}

	public Calendar getMessageDate()
	{
		return _MessageDate;
	}

	public void setMessageDate(Calendar value)
	{
		_MessageDate = value;
	}

	public long getAuthCred()
	{
		return AuthCred;
	}

	public void setAuthCred(long AuthCred)
	{
		this.AuthCred = AuthCred;
	}
	
	public byte[] getAuthMessage()
	{
		return AuthMessage;
	}

	public void setAuthMessage(byte[] AuthMessage)
	{
		this.AuthMessage = AuthMessage;
	}
	
	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

    /**
     * Arguments are matched by position only: sensorID and gatewayID are both long, and
     * signalStrength, linkQuality and state are all int, so swapping two of them still compiles.
     */
    public DataMessageEventArgs(long sensorID, double voltage, int signalStrength, int linkQuality, int state, long gatewayID, byte[] data, Calendar messageDate, long authCred, byte[] authMessage, String msg)
    {
    	_SensorID = sensorID;
    	_Voltage = voltage;
    	_SignalStrength = signalStrength;
    	_LinkQuality = linkQuality;
    	_State = state;
    	_GatewayID = gatewayID;
    	_Data = data;
    	_MessageDate = messageDate;
    	AuthCred = authCred;
    	AuthMessage = authMessage;
    	this.msg = msg;
    }

}
