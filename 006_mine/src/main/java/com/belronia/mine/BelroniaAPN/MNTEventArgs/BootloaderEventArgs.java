/*
 * Holds a device's reply to one bootloader command: its ID, the command, the sector, a status code
 * and a message. The constructor sets every value, and the getters only read them.
 */
package com.belronia.mine.BelroniaAPN.MNTEventArgs;

/**
 * A device's answer to one bootloader command.
 */
public class BootloaderEventArgs extends EventArgs
{
	private long _SID;
	private int _Command;
	private int _Sector;
	private int _Status;
	private String msg;

	public long getSID()
	{
		return _SID;
	}

	public int getCommand()
	{
		return _Command;
	}

	public int getSector()
	{
		return _Sector;
	}

	public int getStatus()
	{
		return _Status;
	}

	public String getMsg()
	{
		return msg;
	}

	public BootloaderEventArgs(long sid, int command, int sector, int status, String Msg)
	{
		_SID = sid;
		_Command = command;
		_Sector = sector;
		_Status = status;
		msg = Msg;
	}
}
