/*
 * Holds one sensor status report: the sensor's ID, its type code, a status code and a message. All
 * four are set by the constructor and only read afterwards.
 */
package com.belronia.mine.BelroniaAPN.MNTEventArgs;

/**
 * A sensor's status indication: joined, failed to join, and so on.
 */
public class SensorStatusEventArgs extends EventArgs
{
	private long _ID;
	private int _SensorType;
	private int _Status;
	private String msg;

	public long getID()
	{
		return _ID;
	}

	public int getSensorType()
	{
		return _SensorType;
	}

	public int getStatus()
	{
		return _Status;
	}

	public String getMsg()
	{
		return msg;
	}

	public SensorStatusEventArgs(long id, int sensorType, int status, String Msg)
	{
		_ID = id;
		_SensorType = sensorType;
		_Status = status;
		msg = Msg;
	}
}
