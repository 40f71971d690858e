/*
 * Carries the response to a config read for one sensor: the section that was read, the returned
 * bytes and a message. The section arrives as an int and is turned into an eConfigSection once, in
 * the constructor, so getConfigSection returns the enum and not the raw code.
 */
package com.belronia.mine.BelroniaAPN.MNTEventArgs;

import com.belronia.mine.BelroniaMineAPI.enums.eConfigSection;

public class ReadConfigEventArgs extends EventArgs  
{
	private long _SensorID;
	private eConfigSection _ConfigSection;
	private byte[] _Data;
	private String msg;

	public long getSensorID() 
	{
		return _SensorID;
	}

	public void setSensorID(long value)
	{
		_SensorID = value;
	}

	public eConfigSection getConfigSection()
	{
		return _ConfigSection;
	}

	public void setConfigSection(eConfigSection value)
	{
		_ConfigSection = value;
	}

	public byte[] getData()
	{
		return _Data;
	}

	public void setData(byte[] value)
	{
		_Data = value;
	}
	
	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

    public ReadConfigEventArgs(long sensorID, int configSection, byte[] data, String Msg)
    {
    	_SensorID = sensorID;
    	// The result of ToConfig is stored as is, so whatever it returns for an unmatched code is
    	// what getConfigSection later yields.
    	_ConfigSection = eConfigSection.ToConfig( configSection );
    	_Data = data;
    	msg = Msg;
    }
}
