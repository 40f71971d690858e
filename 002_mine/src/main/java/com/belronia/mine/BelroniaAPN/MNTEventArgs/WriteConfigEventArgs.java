/*
 * Carries the acknowledgement of a config write for one sensor: the section as a raw int and a
 * message. It holds no data payload.
 */
package com.belronia.mine.BelroniaAPN.MNTEventArgs;

public class WriteConfigEventArgs  extends EventArgs
{
	private long _SensorID;
	/**
	 * Kept as an int, not an enum; the handler prints it with %d.
	 */
	private int _ConfigSection;
	private String msg;

	public long getSensorID() 
	{
		return _SensorID;
	}

	public void setSensorID(long value)
	{
		_SensorID = value;
	}

	public int getConfigSection()
	{
		return _ConfigSection;
	}

	public void setConfigSection(int value)
	{
		_ConfigSection = value;
	}

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

    public WriteConfigEventArgs(long sensorID, int configSection, String Msg)
    {
    	_SensorID = sensorID;
    	_ConfigSection = configSection;
    	msg = Msg;
    }

}
