/*
 * Holds the server-side record of one gateway: its identity, firmware versions, server address,
 * network settings, keys, timing intervals and queued action control commands. Constructors fill
 * every field with defaults, and the longer overloads first run the six-argument constructor, then
 * swap null or negative arguments for those same defaults. Update methods raise IsDirty when a
 * stored setting changes, setGPSReportInterval and ForceConfiguration raise it unconditionally,
 * and only setIsDirty can lower it. Static helpers build the eight-byte auto-config command and
 * turn a reported voltage into a battery percentage by piecewise linear interpolation.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayBattery;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayPowerMode;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.SecretKey;

public class Gateway
{
	public long GatewayID;
	public eGatewayType GatewayType;
	public String RadioFirmwareVersion;
	public String GatewayFirmwareVersion;
	public String ExternalIdentifier;
	public double ReportInterval;
	public String ServerHostAddress;
	public int Port;
	public String GatewayIP;
	/**
	 * Set only by the SecretKey-taking constructors or setPreSharedKey; null for every other
	 * construction path.
	 */
	SecretKey PreSharedKey;
	SecretKey EncryptionKey;
	/**
	 * Stays null until setDecryptFailureDate is called, since no constructor assigns it.
	 */
	Calendar DecryptFailureDate;
	byte[] EncryptionIV;
	public String GatewaySubnet;
	public String DefaultRouterIP; // Default router for Gateway
	public String GatewayDNS;
	public String SecondaryDNS;
	boolean ObserveAware;
	double _PollInterval = 0;
	public boolean HasUrgentTraffic;
	public boolean SendResetNetworkRequest;
	/**
	 * Starts at 0 on every constructor path, either directly or through the chained base
	 * constructor.
	 */
	int LastSequence;
	/**
	 * Boxed so it can be null; getPendingActionControlCommand reads null as false and stores that
	 * false back.
	 */
	public Boolean PendingActionControlCommand;
	/**
	 * Created lazily as a CopyOnWriteArrayList by the getter or by addActionControlCommand;
	 * setActionControlCommands may replace it with any list type, or with null.
	 */
	List<byte[]> ActionControlCommands;
	int _AutoConfigTime;
	public String Username;
	public String Password;
	public String CellAPNName;

	/**
	 * Defaults to 720 (60 * 12), the same figure used as the upper clamp for report and poll
	 * intervals.
	 */
	double GPSReportInterval = 60.0 * 12;

	public boolean getObserveAware()
	{
		return ObserveAware;
	}

	public void setObserveAware(boolean observeAware)
	{
		ObserveAware = observeAware;
	}

	/**
	 * Null until first read or written; getIsDirty converts null to false and stores it, so later
	 * direct reads of the field see false.
	 */
	public Boolean IsDirty;

	public Boolean getIsDirty() {
		if(IsDirty == null) {
			IsDirty = false;
		}
		return IsDirty;
	}

	public void setIsDirty(Boolean isdirty) {
		IsDirty = isdirty;
	}


	/**
	 * Defaults to 5; getAutoConfigCommand takes its time as a parameter and does not read this
	 * field.
	 */
	public int AutoConfigCommandTime = 5;

	private List<Integer> _SensorIDs;



	public boolean DisableNetworkOnServerError;
	public int ResetInterval;

	double NetworkListInterval;

	public Gateway(long gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion, String hostAddress, int port)
	{
		GatewayID = gatewayID;
		GatewayType = gatewayType;
		GatewayFirmwareVersion = gatewayFirmwareVersion;
		RadioFirmwareVersion = radioFirmwareVersion;
		ServerHostAddress = hostAddress;
		Port = port;
		ReportInterval = 5;
		ObserveAware = true;
		HasUrgentTraffic = false;
		GatewayIP = "0.0.0.0";
		GatewaySubnet = "0.0.0.0";
		DefaultRouterIP = "0.0.0.0";
		GatewayDNS = "0.0.0.0";
		SecondaryDNS = "0.0.0.0";
		LastSequence = 0;
		SendResetNetworkRequest = false;
		ExternalIdentifier = "";
		NetworkListInterval = 60.0 * 12;
		ChannelMask = 0xFFFFFFFFL;
		NetworkIDFilter = 0;
		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 60.0 * 12;
		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1;
	}

	/**
	 * Same defaults as the base constructor, with the pre-shared key stored as given.
	 */
	public Gateway(long gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion, String hostAddress, int port, SecretKey presharedkey)
	{
		PreSharedKey = presharedkey;
		GatewayID = gatewayID;
		GatewayType = gatewayType;
		GatewayFirmwareVersion = gatewayFirmwareVersion;
		RadioFirmwareVersion = radioFirmwareVersion;
		ServerHostAddress = hostAddress;
		Port = port;
		ReportInterval = 5;
		ObserveAware = true;
		HasUrgentTraffic = false;
		GatewayIP = "0.0.0.0";
		GatewaySubnet = "0.0.0.0";
		DefaultRouterIP = "0.0.0.0";
		GatewayDNS = "0.0.0.0";
		SecondaryDNS = "0.0.0.0";
		LastSequence = 0;
		SendResetNetworkRequest = false;
		ExternalIdentifier = "";
		NetworkListInterval = 60.0 * 12;
		ChannelMask = 0xFFFFFFFFL;
		NetworkIDFilter = 0;
		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 60.0 * 12;
		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1;
	}

	/**
	 * Intervals are primitives here, so they are checked for sign rather than null: a negative
	 * report interval becomes 5 and a negative poll interval becomes 0. Values above 720 are
	 * stored unclamped, and getPollInterval later reads an over-range poll interval as 0.
	 */
	public Gateway(long gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion, String hostAddress, int port, SecretKey presharedkey, double reportInterval, Boolean observeAware, double pollInterval, Boolean hasUrgentTraffic, String gatewayIP, String gatewaySubnet, String defaultRouterIP, String gatewayDNS, String secondaryDNS)
	{
		this(gatewayID, gatewayType, gatewayFirmwareVersion, radioFirmwareVersion, hostAddress, port);

		if(reportInterval < 0) reportInterval = 5;
		if(observeAware == null) observeAware = true;
		if(pollInterval < 0) pollInterval = 0;
		if(hasUrgentTraffic == null) hasUrgentTraffic = false;
		if(gatewayIP == null) gatewayIP = "0.0.0.0";
		if(gatewaySubnet == null) gatewaySubnet = "0.0.0.0";
		if(defaultRouterIP == null) defaultRouterIP = "0.0.0.0";
		if(gatewayDNS == null) gatewayDNS = "0.0.0.0";
		if(secondaryDNS == null) secondaryDNS = "0.0.0.0";

		ReportInterval = reportInterval;
		ObserveAware = observeAware;
		PollInterval = pollInterval;
		HasUrgentTraffic = hasUrgentTraffic;
		GatewayIP = gatewayIP;
		GatewaySubnet = gatewaySubnet;
		DefaultRouterIP = defaultRouterIP;
		GatewayDNS = gatewayDNS;
		SecondaryDNS = secondaryDNS;
		PreSharedKey = presharedkey;

		ChannelMask = 0xFFFFFFFFL;
		NetworkIDFilter = 0;
		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 60.0 * 12;
		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1;
	}

	public Gateway(long gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion, String hostAddress, int port, Double reportInterval, Boolean observeAware, Double pollInterval, Boolean hasUrgentTraffic, String gatewayIP, String gatewaySubnet, String defaultRouterIP, String gatewayDNS, String secondaryDNS)
	{
		this(gatewayID, gatewayType, gatewayFirmwareVersion, radioFirmwareVersion, hostAddress, port);

		if(reportInterval == null) reportInterval = 5.0;
		if(observeAware == null) observeAware = true;
		if(pollInterval == null) pollInterval = 0.0;
		if(hasUrgentTraffic == null) hasUrgentTraffic = false;
		if(gatewayIP == null) gatewayIP = "0.0.0.0";
		if(gatewaySubnet == null) gatewaySubnet = "0.0.0.0";
		if(defaultRouterIP == null) defaultRouterIP = "0.0.0.0";
		if(gatewayDNS == null) gatewayDNS = "0.0.0.0";
		if(secondaryDNS == null) secondaryDNS = "0.0.0.0";

		ReportInterval = reportInterval;
		ObserveAware = observeAware;
		PollInterval = pollInterval;
		HasUrgentTraffic = hasUrgentTraffic;
		GatewayIP = gatewayIP;
		GatewaySubnet = gatewaySubnet;
		DefaultRouterIP = defaultRouterIP;
		GatewayDNS = gatewayDNS;
		SecondaryDNS = secondaryDNS;

		ChannelMask = 0xFFFFFFFFL;
		NetworkIDFilter = 0;
		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 60.0 * 12;
		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1;
	}

	public Gateway(long gatewayID, eGatewayType gatewayType, SecretKey presharedkey)
	{
		this(gatewayID, gatewayType, "3.0.0.0", "2.3.0.0", "0.0.0.0", 3000, presharedkey, 2, null, 2.0, null, null, null, null, null, null);
	}

	/**
	 * Without a key, the boxed overload is chosen; the result matches the keyed form except that
	 * PreSharedKey stays null.
	 */
	public Gateway(long gatewayID, eGatewayType gatewayType)
	{
		this(gatewayID, gatewayType, "3.0.0.0", "2.3.0.0", "0.0.0.0", 3000, 2.0, null, 2.0, null, null, null, null, null, null);
	}

	/**
	 * Same as the boxed overload, plus DisableNetworkOnServerError, which every other constructor
	 * leaves at false.
	 */
	public Gateway(long gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion, String hostAddress, int port, boolean disableNetworkOnServerError, Double reportInterval, Boolean observeAware, Double pollInterval, Boolean hasUrgentTraffic, String gatewayIP, String gatewaySubnet, String defaultRouterIP, String gatewayDNS, String secondaryDNS)
	{
		this(gatewayID, gatewayType, gatewayFirmwareVersion, radioFirmwareVersion, hostAddress, port);

		if(reportInterval == null) reportInterval = 5.0;
		if(observeAware == null) observeAware = true;
		if(pollInterval == null) pollInterval = 0.0;
		if(hasUrgentTraffic == null) hasUrgentTraffic = false;
		if(gatewayIP == null) gatewayIP = "0.0.0.0";
		if(gatewaySubnet == null) gatewaySubnet = "0.0.0.0";
		if(defaultRouterIP == null) defaultRouterIP = "0.0.0.0";
		if(gatewayDNS == null) gatewayDNS = "0.0.0.0";
		if(secondaryDNS == null) secondaryDNS = "0.0.0.0";

		ReportInterval = reportInterval;
		ObserveAware = observeAware;
		PollInterval = pollInterval;
		HasUrgentTraffic = hasUrgentTraffic;
		GatewayIP = gatewayIP;
		GatewaySubnet = gatewaySubnet;
		DefaultRouterIP = defaultRouterIP;
		GatewayDNS = gatewayDNS;
		SecondaryDNS = secondaryDNS;

		ChannelMask = 0xFFFFFFFFL;
		NetworkIDFilter = 0;
		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 60.0 * 12;
		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1;

		DisableNetworkOnServerError = disableNetworkOnServerError;


	}

	/**
	 * Stores the encryption key and IV instead of a pre-shared key; all other fields take the base
	 * defaults. The IV array is kept by reference, so later changes to the caller's array are seen
	 * here.
	 */
	public Gateway(long gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion, String hostAddress, int port, SecretKey encryptionKey, byte[] encryptionIV)
	{
		EncryptionKey = encryptionKey;
		EncryptionIV = encryptionIV;
		GatewayID = gatewayID;
		GatewayType = gatewayType;
		GatewayFirmwareVersion = gatewayFirmwareVersion;
		RadioFirmwareVersion = radioFirmwareVersion;
		ServerHostAddress = hostAddress;
		Port = port;
		ReportInterval = 5;
		ObserveAware = true;
		HasUrgentTraffic = false;
		GatewayIP = "0.0.0.0";
		GatewaySubnet = "0.0.0.0";
		DefaultRouterIP = "0.0.0.0";
		GatewayDNS = "0.0.0.0";
		SecondaryDNS = "0.0.0.0";
		LastSequence = 0;
		SendResetNetworkRequest = false;
		ExternalIdentifier = "";
		NetworkListInterval = 60.0 * 12;
		ChannelMask = 0xFFFFFFFFL;
		NetworkIDFilter = 0;
		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 60.0 * 12;
		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1;

	}

	public long getGatewayID()
	{
		return GatewayID;
	}

	private void setGatewayID(long gatewayID)
	{
		GatewayID = gatewayID;
	}

	public eGatewayType getGatewayType()
	{
		return GatewayType;
	}

	private void setGatewayType(eGatewayType gatewayType)
	{
		GatewayType = gatewayType;
	}

	public String getRadioFirmwareVersion()
	{
		return RadioFirmwareVersion;
	}

	private void setRadioFirmwareVersion(String radioFirmwareVersion)
	{
		RadioFirmwareVersion = radioFirmwareVersion;
	}

	public String getGatewayFirmwareVersion()
	{
		return GatewayFirmwareVersion;
	}

	void setGatewayFirmwareVersion(String gatewayFirmwareVersion)
	{
		GatewayFirmwareVersion = gatewayFirmwareVersion;
	}

	public String getExternalIdentifier()
	{
		return ExternalIdentifier;
	}

	void setExternalIdentifier(String externalIdentifier)
	{
		ExternalIdentifier = externalIdentifier;
	}

	public double getReportInterval()
	{
		return ReportInterval;
	}

	void setReportInterval(double reportInterval)
	{
		ReportInterval = reportInterval;
	}

	public String getServerHostAddress()
	{
		return ServerHostAddress;
	}

	void setServerHostAddress(String serverHostAddress)
	{
		ServerHostAddress = serverHostAddress;
	}

	public int getPort()
	{
		return Port;
	}

	public void setPort(int port)
	{
		Port = port;
	}

	public String getGatewayIP()
	{ 
		return GatewayIP;
	}

	void setGatewayIP(String gatewayIP)
	{
		GatewayIP = gatewayIP; 
	}

	public SecretKey getPreSharedKey()
	{
		return PreSharedKey;
	}

	void setPreSharedKey(SecretKey preSharedKey)
	{
		PreSharedKey = preSharedKey;
	}

	public SecretKey getEncryptionKey()
	{
		return EncryptionKey;
	}

	void setEncryptionKey(SecretKey encryptionKey)
	{
		EncryptionKey = encryptionKey;
	}

	public byte[] getEncryptionIV()
	{
		return EncryptionIV;
	}

	void setEncryptionIV(byte[] encryptionIV)
	{
		EncryptionIV = encryptionIV;
	}

	public Calendar getDecryptFailureDate() {
		return DecryptFailureDate;
	}

	public void setDecryptFailureDate(Calendar decryptFailureDate) {
		this.DecryptFailureDate = decryptFailureDate;
	}

	public String getGatewaySubnet()
	{
		return GatewaySubnet;
	}

	void setGatewaySubnet(String gatewaysubnet)
	{
		GatewaySubnet = gatewaysubnet;
	}

	public String getDefaultRouterIP()
	{
		return DefaultRouterIP;
	}

	void setDefaultRouterIP(String defaultrouterip)
	{
		DefaultRouterIP = defaultrouterip;
	}

	public String getGatewayDNS()
	{
		return GatewayDNS;
	}

	void setGatewayDNS(String gatewaydns)
	{
		GatewayDNS = gatewaydns;
	}

	public String getSecondaryDNS()
	{
		return SecondaryDNS;
	}

	void setSecondaryDNS(String secondarydns)
	{
		SecondaryDNS = secondarydns;
	}

	public double getNetworkListInterval()
	{
		return NetworkListInterval;
	}

	public void setNetworkListInterval(double networkListInterval)
	{
		NetworkListInterval = networkListInterval;
	}

	/**
	 * Any stored value outside 0 to 720 reads as 0, so 800 reads as 0 while 720 reads as 720. A
	 * NaN fails both comparisons and also reads as 0. The field itself keeps the out-of-range
	 * value.
	 */
	public double getPollInterval()
	{
		return (PollInterval >= 0) && (PollInterval <= 60 * 12) ? PollInterval : 0;
	}

	void setPollInterval(double pollInterval)
	{
		PollInterval = pollInterval;
	}

	public Boolean getHasUrgentTraffic()
	{
		return HasUrgentTraffic;
	}

	void setHasUrgentTraffic(Boolean hasurgenttraffic)
	{
		HasUrgentTraffic = hasurgenttraffic;
	}

	public Boolean getSendResetNetworkRequest()
	{
		return SendResetNetworkRequest;
	}

	void setSendResetNetworkRequest(Boolean sendresetnetworkrequest)
	{
		SendResetNetworkRequest = sendresetnetworkrequest;
	}

	public int getLastSequence()
	{
		return LastSequence;
	}

	public void setLastSequence(int lastSequence)
	{
		LastSequence = lastSequence;
	}

	public int getAutoConfigTime()
	{
		return _AutoConfigTime;
	}

	public void setAutoConfigTime(int _AutoConfigTime)
	{
		this._AutoConfigTime = _AutoConfigTime; 
	}

	/**
	 * Marks the gateway dirty on every call, even when the interval is unchanged.
	 */
	public void setGPSReportInterval(double interval)
	{
		GPSReportInterval = interval;
		IsDirty = true;
	}

	public double getGPSReportInterval()
	{
		return GPSReportInterval;
	}

	public Boolean getPendingActionControlCommand()
	{
		if(PendingActionControlCommand == null)
		{
			PendingActionControlCommand = false;
		}
		return PendingActionControlCommand;
	}

	/**
	 * Creates the list on first access so callers can add to it directly; the stored list itself
	 * is returned, so changes made through it show up in later reads.
	 */
	public List<byte[]> getActionControlCommands()
	{
		if(ActionControlCommands == null)
		{
			ActionControlCommands = new CopyOnWriteArrayList<>();
		}
		return ActionControlCommands;
	}

	/**
	 * Builds the eight-byte auto-config command. Byte 0 holds the command code 116, and bytes 1 to
	 * 4 hold the first four bytes BitConverter returns for the ID. Byte 5 holds the constant 4,
	 * and bytes 6 and 7 hold time narrowed to a short. Narrowing keeps only the low 16 bits, so a
	 * time of 70000 is encoded as 4464.
	 */
	public static byte[] getAutoConfigCommand(long gatewayID, int time)
	{
		byte[] api = new byte[8];

		// auto-config command code
		api[0] = 116;
		System.arraycopy(BitConverter.getBytes(gatewayID), 0, api, 1, 4);
		api[5] = 4;
		System.arraycopy(BitConverter.getBytes((short)time), 0, api, 6, 2);

		return api;
	}

	/**
	 * Replaces the list wholesale; after passing null, the next get or add creates a fresh empty
	 * CopyOnWriteArrayList.
	 */
	public void setActionControlCommands(List<byte[]> actionControlCommands)
	{
		this.ActionControlCommands = actionControlCommands;
	}

	public void addActionControlCommand(byte[] comm)
	{
		if(ActionControlCommands == null)
		{
			ActionControlCommands = new CopyOnWriteArrayList<byte[]>();
		}
		ActionControlCommands.add(comm);
	}

	/**
	 * Marks the gateway dirty without changing any stored setting.
	 */
	public void ForceConfiguration()
	{
		IsDirty = true;
	}

	/**
	 * Objects.equals lets either host be null without throwing. IsDirty is raised if the host or
	 * the port differs, and ServerHostAddress2 and Port2 are left untouched.
	 */
	public void UpdateServerInformation(String host, int port)
	{
		if(!Objects.equals(ServerHostAddress, host))
		{
			IsDirty = true;
		}
		if(Port != port)
		{
			IsDirty = true;
		}
		ServerHostAddress = host;
		Port = port;
	}

	/**
	 * Clamps to 0 to 720 before comparing, so 1000 is stored as 720 and -3 as 0. IsDirty is raised
	 * only when the clamped value differs from the stored one, and it is never cleared here.
	 */
	public void UpdateReportInterval(double reportInterval)
	{
		if(reportInterval < 0) reportInterval = 0;
		if(reportInterval > 60 * 12) reportInterval = 60 * 12;

		if(ReportInterval != reportInterval)
		{
			IsDirty = true;
		}
		ReportInterval = reportInterval;
	}

	/**
	 * Same clamping and dirty check as UpdateReportInterval, applied to PollInterval.
	 */
	public void UpdatePollInterval(double pollInterval)
	{
		if(pollInterval < 0) pollInterval = 0;
		if(pollInterval > 60 * 12) pollInterval = 60 * 12;

		if(PollInterval != pollInterval)
		{
			IsDirty = true;
		}
		PollInterval = pollInterval;

	}

	/**
	 * Each of the five settings is compared on its own, and any single difference marks the
	 * gateway dirty. All five are then overwritten, null values included.
	 */
	public void UpdateGatewayIP(String staticIP, String subnet, String defaultRouter, String primaryDNS, String secondaryDNS)
	{
		if(!Objects.equals(GatewayIP, staticIP))
		{
			IsDirty = true;
		}
		if(!Objects.equals(GatewaySubnet, subnet))
		{
			IsDirty = true;
		}
		if(!Objects.equals(DefaultRouterIP, defaultRouter))
		{
			IsDirty = true;
		}
		if(!Objects.equals(GatewayDNS, primaryDNS))
		{
			IsDirty = true;
		}
		if(!Objects.equals(SecondaryDNS, secondaryDNS))
		{
			IsDirty = true;
		}

		GatewayIP = staticIP;
		GatewaySubnet = subnet;
		DefaultRouterIP = defaultRouter;
		GatewayDNS = primaryDNS;
		SecondaryDNS = secondaryDNS;
	}

	/**
	 * Only raises the flag; in this class, only setSendResetNetworkRequest can clear it.
	 */
	public void ReformNetwork()
	{
		SendResetNetworkRequest = true;
	}

	public long ChannelMask;
	public int NetworkIDFilter;
	public int Port2;
	public String ServerHostAddress2;
	public double SingleQueueExpiration;


	/**
	 * Readings below 0.1 V return 100 percent without interpolation. LiPo_Cellular uses the
	 * six-point curve below, while Line and any battery type without a case keep the starting
	 * value of 100.
	 */
	public static double BatteryPercentageHelper(eGatewayBattery batteryType, double reportedVoltage)
	{
		double value = 100.0;

		if(reportedVoltage < .1) return 100.0;

		switch(batteryType)
		{
			case LiPo_Cellular:
				// Breakpoints 3.45, 3.65, 3.7, 3.85, 4.0 and 4.2 map to 0, 10, 25, 50, 75 and 100
				// percent. For example, 3.775 V falls in the 3.7 to 3.85 segment and gives 25 +
				// 0.075 × (25 / 0.15) = 37.5.
				value = BatteryPercentageHelper(3.45, 3.65, 3.7, 3.85, 4.0, 4.2, reportedVoltage);
				break;
			case Line:
				value = 100.0;
				break;
		}



		return value;
	}


	/**
	 * Interpolates linearly inside the breakpoint segment that holds the voltage. Anything at or
	 * below zero gives 0, and anything above oneHundred gives 100. Breakpoints must ascend, since
	 * each test checks only its own segment. Any exception yields 0.
	 */
	public static double BatteryPercentageHelper(double zero, double ten, double twentyFive, double fifty, double seventyFive, double oneHundred, double reportedVoltage)
	{
		try {
			// The voltage becomes whole millivolts, with truncation, masked to the low 15 bits. So
			// 3.9 stays 3900 mV, while 36.668 (36668 mV, with bit 15 set) becomes 3900 mV, that is
			// 3.9 V.
			reportedVoltage = ((int) (1000 * reportedVoltage) & 0x7fff) / 1000.0; // Chops off MSB

			// Linear interpolation of battery voltage to percentage
			if (reportedVoltage <= zero) return 0.0;
			if ((reportedVoltage > zero) && (reportedVoltage <= ten)) return LinearInterpolation(reportedVoltage, zero, 0.0, ten, 10.0);
			if ((reportedVoltage > ten) && (reportedVoltage <= twentyFive)) return LinearInterpolation(reportedVoltage, ten, 10.0, twentyFive, 25.0);
			if ((reportedVoltage > twentyFive) && (reportedVoltage <= fifty)) return LinearInterpolation(reportedVoltage, twentyFive, 25.0, fifty, 50.0);
			if ((reportedVoltage > fifty) && (reportedVoltage <= seventyFive)) return LinearInterpolation(reportedVoltage, fifty, 50.0, seventyFive, 75.0);
			if ((reportedVoltage > seventyFive) && (reportedVoltage <= oneHundred)) return LinearInterpolation(reportedVoltage, seventyFive, 75.0, oneHundred, 100.0);
			return 100.0;
		} catch( Exception ex){
			return 0.0;
		}
	}
	/**
	 * Line through (lowX, lowY) and (highX, highY). Because the intercept is stored as slope ×
	 * lowX − lowY, the result equals lowY + slope × (x − lowX). lowX and highX must differ.
	 */
	private static double LinearInterpolation(double x, double lowX, double lowY, double highX, double highY)
	{
		double Slope = (highY - lowY) / (highX - lowX);
		double Inetercept = Slope * lowX - lowY;
		return Slope * x - Inetercept;
	}

	/**
	 * Public, so it can be set to any value directly; getPollInterval reads it through the 0 to
	 * 720 filter, while UpdatePollInterval clamps before storing.
	 */
	public double PollInterval;

	public int PowerSourceID = 1;

	public eGatewayPowerMode GatewayPowerMode;

	public long SensorID;



}
