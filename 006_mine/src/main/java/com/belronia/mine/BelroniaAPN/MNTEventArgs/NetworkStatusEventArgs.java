/*
 * Holds one gateway network status report: the APSID, the count of network devices, the selected
 * channel, the network ID, the current mode and a status code. The constructor sets each field
 * once and no setter exists, so a built instance keeps the values it was given.
 */
package com.belronia.mine.BelroniaAPN.MNTEventArgs;

/**
 * The state of a gateway's wireless network.
 */
public class NetworkStatusEventArgs extends EventArgs
{
	private long _APSID;
	private int _NetDevCount;
	private int _SelectedChannel;
	private int _NetworkID;
	private int _CurrentMode;
	private int _Status;

	public long getAPSID()
	{
		return _APSID;
	}

	public int getNetDevCount()
	{
		return _NetDevCount;
	}

	public int getSelectedChannel()
	{
		return _SelectedChannel;
	}

	public int getNetworkID()
	{
		return _NetworkID;
	}

	public int getCurrentMode()
	{
		return _CurrentMode;
	}

	public int getStatus()
	{
		return _Status;
	}

	public NetworkStatusEventArgs(long apsid, int netDevCount, int selectedChannel, int networkID, int currentMode, int status)
	{
		_APSID = apsid;
		_NetDevCount = netDevCount;
		_SelectedChannel = selectedChannel;
		_NetworkID = networkID;
		_CurrentMode = currentMode;
		_Status = status;
	}
}
