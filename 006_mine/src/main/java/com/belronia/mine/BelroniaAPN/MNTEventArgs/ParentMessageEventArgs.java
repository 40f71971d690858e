package com.belronia.mine.BelroniaAPN.MNTEventArgs;

import com.belronia.mine.BaseApplication.BitConverter;

/**
 * A sensor's report of the parent it links through. The payload array is kept by reference.
 */
public class ParentMessageEventArgs extends EventArgs
{
	private long _SensorID;
	private long _ParentID;
	private byte[] _Payload;

	public long getSensorID()
	{
		return _SensorID;
	}

	public long getParentID()
	{
		return _ParentID;
	}

	/** The payload in hex, or an empty string when there is none. */
	public String getMsg()
	{
		return _Payload == null ? "" : BitConverter.ToString(_Payload);
	}

	public ParentMessageEventArgs(long sensorID, long parentID, byte[] payload)
	{
		_SensorID = sensorID;
		_ParentID = parentID;
		_Payload = payload;
	}
}
