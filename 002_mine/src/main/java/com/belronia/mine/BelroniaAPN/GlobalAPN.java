/*
 * Holds the gateway's shared state in static fields behind static getters and setters, so every
 * caller reads and writes one copy and no instance is needed. The present and active flags are
 * linked: setPresent(false) also clears active, while setActive changes only active. Reset puts
 * most fields back to fixed starting values and copies the default version string back in.
 * APNStatusChanged, NetIDFilter and NetworkForming are public static fields that callers read and
 * assign directly.
 */
package com.belronia.mine.BelroniaAPN;

import com.belronia.mine.EventHandling.Event;

public class GlobalAPN
{
	/*****************************************************************
	 ***** Properties ************************************************
	 *****************************************************************/

	/**
	 * This is the Search device string enumerator
	 */
	public final int ND = 0; // This is the Search device string enumerator
	
	private static long _SID = 0;
	private static long _CID = 0;

	/**
	 * Starts false, so the gateway counts as absent until something in this package calls
	 * setPresent(true).
	 */
	private static Boolean _present = false;
	
	/**
	 * APN Present indicator
	 */
	public static Boolean getPresent()
	{
		return _present;
	}
	
	/**
	 * Package-private, so only classes in this package can change presence; passing false clears
	 * active as well.
	 */
	static void setPresent( Boolean value )
	{
		Boolean Changed = false;
		if( _present != value )
		{
			Changed = true;
		}

		_present = value;
		// Keeps active from staying true once presence is dropped through this setter; passing
		// true leaves active as it was.
		if (!_present) _active = false;
	}
	
	private static Boolean _active = false;
	
	/**
	 * APN Active status
	 */
	public static Boolean getActive()
	{
		return _active;
	}

	/**
	 * Package-private, and unlike setPresent it changes no other field.
	 */
	static void setActive( Boolean value )
	{
		Boolean Changed = false;
		if (_active != value) Changed = true;

		_active = value;
	}

	/**
	 * Reset copies this constant back, so the default comes back after any setVersionEnumerator
	 * call.
	 */
	private static final String _DEFAULT_VersionEnumerator = "1.0";
	private static String _VersionEnumerator = _DEFAULT_VersionEnumerator;

	public static String getVersionEnumerator()
	{
		return _VersionEnumerator;
	}
	
	public static void setVersionEnumerator(String versionEnumerator)
	{
		_VersionEnumerator = versionEnumerator;
	}
	
	private static int _NetDevCount = 0;

	public static int getNetDevCount()
	{
		return _NetDevCount;
	}

	public static void setNetDevCount(int netDevCount)
	{
		_NetDevCount = netDevCount;
	}
	
	private static int _Channel = 0;

	public static int getChannel()
	{
		return _Channel;
	}
	
	public static void setChannel(int channel)
	{
		_Channel = channel;
	}
	
	private static int _NetIDFilter = 0;

	public static int getNetIDFilter()
	{
		return _NetIDFilter;
	}

	public static void setNetIDFilter(int netIDFilter)
	{
		_NetIDFilter = netIDFilter;
	}
	
	private static Boolean _APNCommValid = false;

	public static Boolean getAPNCommValid()
	{
		return _APNCommValid;
	}

	public static void setAPNCommValid(Boolean aPNCommValid)
	{
		_APNCommValid = aPNCommValid;
	}
	
	/**
	 * Starts true at class load, but Reset sets it false, so the value after Reset differs from
	 * the starting value.
	 */
	private static Boolean _NetworkReady = true;

	public static Boolean getNetworkReady()
	{
		return _NetworkReady;
	}

	public static void setNetworkReady(Boolean networkReady)
	{
		_NetworkReady = networkReady;
	}
	
	private static int _ProtocolVersion = 0;

	public static int getProtocolVersion()
	{
		return _ProtocolVersion;
	}

	public static void setProtocolVersion(int protocolVersion)
	{
		_ProtocolVersion = protocolVersion;
	}

	/*****************************************************************
	 ***** Globalvariables *******************************************
	 *****************************************************************/
	public static long getSID()
	{
		return _SID;
	}
	
	public static void setSID(long sID)
	{
		_SID = sID;
	}

	public static long getCID()
	{
		return _CID;
	}

	public static void setCID(long cID)
	{
		_CID = cID;
	}

	public static Event APNStatusChanged;
	
	/**
	 * Separate from _NetIDFilter: setNetIDFilter does not write this field and getNetIDFilter does
	 * not read it.
	 */
	public static int NetIDFilter;

	/**
	 * A boxed Boolean that holds null, not false, until Reset or a caller assigns it.
	 */
	public static Boolean NetworkForming;

	/*****************************************************************
	 ***** Methods ***************************************************
	 *****************************************************************/

	public static void Reset()
	{
		// Only the fields assigned below are restored; the net ID filters, device count and
		// protocol version keep their current values.
		_NetworkReady = false;
		_APNCommValid = false;
		_present = false;
		_active = false;
		_SID = 0;
		_CID = 0;
		_Channel = 0;
		_VersionEnumerator = _DEFAULT_VersionEnumerator;
		NetworkForming = false;
	}
}
