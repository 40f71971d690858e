/*
 * Carries the result of an action or control command for one sensor ID: the command code, a
 * success flag, the response bytes and a message. The constructor sets every field, and the
 * setters let a handler change them later; the byte array is kept by reference, not copied.
 */
package com.belronia.mine.BelroniaAPN.MNTEventArgs;

public class ActionCtrlEventArgs extends EventArgs 
{
	
	private long _SID;
	private int _ActionCommand;
	/**
	 * Boxed Boolean, so it can hold null if the sender passes null.
	 */
	private Boolean _isSuccess;
	private byte[] _Data;
	private String msg;

	public long getSID() 
	{
		return _SID;
	}

	public void setSID(long value)
	{
		_SID = value;
	}

	public int getActionCommand()
	{
		return _ActionCommand;
	}

	public void setActionCommand(int value) 
	{
		_ActionCommand = value;
	}

	public Boolean getisSuccess()
	{
		return _isSuccess;
	}

	public void setisSuccess(Boolean value)
	{
		_isSuccess = value;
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

    public ActionCtrlEventArgs(long sid, int actionCommand, Boolean isSuccess, byte[] data, String Msg)
    {
    	_SID = sid;
    	_ActionCommand = actionCommand;
    	_isSuccess = isSuccess;
    	_Data = data;
    	msg = Msg;
    }

}
