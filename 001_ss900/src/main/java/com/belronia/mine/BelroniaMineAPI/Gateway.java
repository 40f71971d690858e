/*
 * Holds the configuration and runtime state of one gateway: its identity and firmware, server
 * endpoints, static network addressing, report and poll intervals, keys, registered sensors and
 * queued command byte arrays. The constructors with interval and address arguments chain into the
 * six-argument constructor and then replace its defaults. The constructor that takes only a key
 * sets every field itself. The Update methods and setGPSReportInterval set IsDirty to true when
 * they run, and in this class only setIsDirty can set it back to false. Both lists are created
 * lazily as CopyOnWriteArrayList on first access. Static helpers build the 8-byte autoconfig
 * command and turn a battery voltage into a percentage by piecewise linear interpolation.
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

public class Gateway {

	SecretKey PreSharedKey;
	SecretKey EncryptionKey;
	Calendar DecryptFailureDate;
	byte[] EncryptionIV;
	public String GatewaySubnet;
	/**
	 * Held as a primitive, so the Boolean passed to the long constructors is unboxed after a null
	 * has been replaced with true.
	 */
	boolean ObserveAware;
	double _PollInterval = 0;
	int _AutoConfigTime;
	/**
	 * Starts at 720 in every constructor, and setGPSReportInterval marks the gateway dirty each
	 * time it is called.
	 */
	double GPSReportInterval = 720;

	public String Username;
	public String Password;
	public String CellAPNName;
	public int AutoConfigCommandTime = 5;

	private List<Integer> _SensorIDs;

	public int GatewayID;
	public eGatewayType GatewayType;
	public String RadioFirmwareVersion;
	public String GatewayFirmwareVersion;
	public String ExternalIdentifier;
	public double ReportInterval;
	public int Port;
	public String ServerHostAddress;
	public String GatewayIP;
	public String DefaultRouterIP;
	/**
	 * Stays null until something assigns it; getIsDirty turns null into false the first time it is
	 * read.
	 */
	public Boolean IsDirty;
	public String GatewayDNS;
	public String SecondaryDNS;
	double NetworkListInterval;
	public double PollInterval;
	public boolean HasUrgentTraffic;
	public boolean SendResetNetworkRequest;
	int LastSequence;
	public Boolean PendingActionControlCommand;

	List<byte[]> ActionControlCommands;
	private List<Sensor> RegisteredSensors;

	/**
	 * Written as a long literal so all 32 low bits are set while the value stays positive; as an
	 * int the same bits would read as -1.
	 */
	public long ChannelMask;
	public int NetworkIDFilter;
	public int Port2;
	public double SingleQueueExpiration;
	
	
	public eGatewayPowerMode GatewayPowerMode;
	public String ServerHostAddress2;
	public int PowerSourceID;
	
	/**
	 * Chains to the six-argument constructor for identity, endpoint and defaults, then replaces
	 * each null or negative argument with that constructor's default before storing it. A negative
	 * report interval becomes 5, and a negative poll interval becomes 0. Non-negative values are
	 * kept, so large values are not clamped here.
	 */
	public Gateway(int gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion,
			String hostAddress, int port, javax.crypto.SecretKey presharedkey,
			double reportInterval, Boolean observeAware, double pollInterval, Boolean hasUrgentTraffic, String gatewayIP,
			String gatewaySubnet, String defaultRouterIP, String gatewayDNS, String secondaryDNS) {
		this(gatewayID, gatewayType, gatewayFirmwareVersion, radioFirmwareVersion, hostAddress, port);

		if (reportInterval < 0)
			reportInterval = 5;
		if (observeAware == null)
			observeAware = true;
		if (pollInterval < 0)
			pollInterval = 0;
		if (hasUrgentTraffic == null)
			hasUrgentTraffic = false;
		if (gatewayIP == null)
			gatewayIP = "0.0.0.0";
		if (gatewaySubnet == null)
			gatewaySubnet = "0.0.0.0";
		if (defaultRouterIP == null)
			defaultRouterIP = "0.0.0.0";
		if (gatewayDNS == null)
			gatewayDNS = "0.0.0.0";
		if (secondaryDNS == null)
			secondaryDNS = "0.0.0.0";

		this.ReportInterval = reportInterval;
		this.ObserveAware = observeAware;
		this.PollInterval = pollInterval;
		this.HasUrgentTraffic = hasUrgentTraffic;
		this.GatewayIP = gatewayIP;
		this.GatewaySubnet = gatewaySubnet;
		this.DefaultRouterIP = defaultRouterIP;
		this.GatewayDNS = gatewayDNS;
		this.SecondaryDNS = secondaryDNS;

		// Set after the chained call, because the six-argument constructor never touches the key.
		this.PreSharedKey = presharedkey;

		ChannelMask = 0xFFFFFFFFl;
		NetworkIDFilter = 0;

		// Copies the host and port that the chained constructor has already stored, so the second
		// endpoint starts out equal to the first.
		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 720; // Hours

		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1; //Line Powered
	}

	/**
	 * Same defaulting as the constructor with a key, but PreSharedKey is left null.
	 */
	public Gateway(int gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion,
			String hostAddress, int port, double reportInterval, Boolean observeAware, double pollInterval,
			Boolean hasUrgentTraffic, String gatewayIP, String gatewaySubnet, String defaultRouterIP, String gatewayDNS,
			String secondaryDNS) {
		this(gatewayID, gatewayType, gatewayFirmwareVersion, radioFirmwareVersion, hostAddress, port);

		if (reportInterval < 0)
			reportInterval = 5;
		if (observeAware == null)
			observeAware = true;
		if (pollInterval < 0)
			pollInterval = 0;
		if (hasUrgentTraffic == null)
			hasUrgentTraffic = false;
		if (gatewayIP == null)
			gatewayIP = "0.0.0.0";
		if (gatewaySubnet == null)
			gatewaySubnet = "0.0.0.0";
		if (defaultRouterIP == null)
			defaultRouterIP = "0.0.0.0";
		if (gatewayDNS == null)
			gatewayDNS = "0.0.0.0";
		if (secondaryDNS == null)
			secondaryDNS = "0.0.0.0";

		this.ReportInterval = reportInterval;
		this.ObserveAware = observeAware;
		this.PollInterval = pollInterval;
		this.HasUrgentTraffic = hasUrgentTraffic;
		this.GatewayIP = gatewayIP;
		this.GatewaySubnet = gatewaySubnet;
		this.DefaultRouterIP = defaultRouterIP;
		this.GatewayDNS = gatewayDNS;
		this.SecondaryDNS = secondaryDNS;

		ChannelMask = 0xFFFFFFFFl;
		NetworkIDFilter = 0;

		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 720; // Hours

		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1; //Line Powered
	}

	/**
	 * Sets identity, endpoint and every default the other constructors rely on. PollInterval is
	 * not assigned here, so it stays 0, and NetworkListInterval is set to 720.
	 */
	public Gateway(int gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion,
			String hostAddress, int port) {
		// Start with defaults of once every 5 minutes and can CI
		this.GatewayID = gatewayID;
		this.GatewayType = gatewayType;
		this.GatewayFirmwareVersion = gatewayFirmwareVersion;
		this.RadioFirmwareVersion = radioFirmwareVersion;
		this.ServerHostAddress = hostAddress;
		this.Port = port;
		this.ReportInterval = 5;
		this.ObserveAware = true;
		this.HasUrgentTraffic = false;
		this.GatewayIP = "0.0.0.0";
		this.GatewaySubnet = "0.0.0.0";
		this.DefaultRouterIP = "0.0.0.0";
		this.GatewayDNS = "0.0.0.0";
		this.SecondaryDNS = "0.0.0.0";
		this.LastSequence = 0;
		this.SendResetNetworkRequest = false;
		this.ExternalIdentifier = "";
		this.NetworkListInterval = 720; // 12 Hours
		ChannelMask = 0xFFFFFFFFl;
		NetworkIDFilter = 0;

		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 720; // Hours
		
		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1; //Line Powered
	}

	public Gateway(int gatewayID, eGatewayType gatewayType, String gatewayFirmwareVersion, String radioFirmwareVersion,
			String hostAddress, int port, SecretKey presharedkey) {
		// Start with defaults of once every 5 minutes and can CI
		this.PreSharedKey = presharedkey;
		this.GatewayID = gatewayID;
		this.GatewayType = gatewayType;
		this.GatewayFirmwareVersion = gatewayFirmwareVersion;
		this.RadioFirmwareVersion = radioFirmwareVersion;
		this.ServerHostAddress = hostAddress;
		this.Port = port;
		this.ReportInterval = 5;
		this.ObserveAware = true;
		this.HasUrgentTraffic = false;
		this.GatewayIP = "0.0.0.0";
		this.GatewaySubnet = "0.0.0.0";
		this.DefaultRouterIP = "0.0.0.0";
		this.GatewayDNS = "0.0.0.0";
		this.SecondaryDNS = "0.0.0.0";
		this.LastSequence = 0;
		this.SendResetNetworkRequest = false;
		this.ExternalIdentifier = "";
		this.NetworkListInterval = 720; // 12 Hours
		ChannelMask = 0xFFFFFFFFl;
		NetworkIDFilter = 0;

		ServerHostAddress2 = ServerHostAddress;
		Port2 = Port;
		SingleQueueExpiration = 720; // Hours	
		
		GatewayPowerMode = eGatewayPowerMode.Standard;
		PowerSourceID = 1; //Line Powered
	}

	public Gateway(int gatewayID, eGatewayType gatewayType) {
		this(gatewayID, gatewayType, "3.0.0.0", "2.3.0.0", "0.0.0.0", 3000, 2, null, 2.0, null, null, null, null, null,
				null);
	}

	public Gateway(int gatewayID, eGatewayType gatewayType, SecretKey presharedkey) {
		// Same placeholders as the two-argument constructor, routed through the constructor that
		// also stores the pre-shared key.
		this(gatewayID, gatewayType, "3.0.0.0", "2.3.0.0", "0.0.0.0", 3000, presharedkey, 2, null, 2.0, null, null, null,
				null, null, null);
	}

	/**
	 * @return the gatewayID
	 */
	public int getGatewayID() {
		return GatewayID;
	}

	/**
	 * @param gatewayID
	 *            the gatewayID to set
	 */
	private void setGatewayID(int gatewayID) {
		this.GatewayID = gatewayID;
	}

	/**
	 * @return the gatewayType
	 */
	public eGatewayType getGatewayType() {
		return GatewayType;
	}

	/**
	 * @param gatewayType
	 *            the gatewayType to set
	 */
	private void setGatewayType(eGatewayType gatewayType) {
		this.GatewayType = gatewayType;
	}

	/**
	 * @return the radioFirmwareVersion
	 */
	public String getRadioFirmwareVersion() {
		return RadioFirmwareVersion;
	}

	/**
	 * @param radioFirmwareVersion
	 *            the radioFirmwareVersion to set
	 */
	private void setRadioFirmwareVersion(String radioFirmwareVersion) {
		this.RadioFirmwareVersion = radioFirmwareVersion;
	}

	/**
	 * @return the gatewayFirmwareVersion
	 */
	public String getGatewayFirmwareVersion() {
		return GatewayFirmwareVersion;
	}

	/**
	 * @param gatewayFirmwareVersion
	 *            the gatewayFirmwareVersion to set
	 */
	void setGatewayFirmwareVersion(String gatewayFirmwareVersion) {
		this.GatewayFirmwareVersion = gatewayFirmwareVersion;
	}

	/**
	 * @return the externalIdentifier
	 */
	public String getExternalIdentifier() {
		return ExternalIdentifier;
	}

	/**
	 * @param externalIdentifier
	 *            the externalIdentifier to set
	 */
	void setExternalIdentifier(String externalIdentifier) {
		this.ExternalIdentifier = externalIdentifier;
	}

	/**
	 * @return the reportInterval
	 */
	public double getReportInterval() {
		return ReportInterval;
	}

	/**
	 * @param reportInterval
	 *            the reportInterval to set
	 */
	void setReportInterval(double reportInterval) {
		this.ReportInterval = reportInterval;
	}

	/**
	 * @return the serverHostAddress
	 */
	public String getServerHostAddress() {
		return ServerHostAddress;
	}

	/**
	 * @param serverHostAddress
	 *            the serverHostAddress to set
	 */
	void setServerHostAddress(String serverHostAddress) {
		this.ServerHostAddress = serverHostAddress;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return Port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		this.Port = port;
	}

	public String getGatewayIP() {
		return GatewayIP;
	}

	void setGatewayIP(String gatewayIP) {
		this.GatewayIP = gatewayIP;
	}

	/**
	 * @return the preSharedKey
	 */
	public SecretKey getPreSharedKey() {
		return PreSharedKey;
	}

	/**
	 * @param preSharedKey
	 *            the preSharedKey to set
	 */
	void setPreSharedKey(SecretKey preSharedKey) {
		this.PreSharedKey = preSharedKey;
	}

	/**
	 * @return the encryptionKey
	 */
	public SecretKey getEncryptionKey() {
		return EncryptionKey;
	}

	/**
	 * @param encryptionKey
	 *            the encryptionKey to set
	 */
	void setEncryptionKey(SecretKey encryptionKey) {
		this.EncryptionKey = encryptionKey;
	}

	/**
	 * @return the encryptionIV
	 */
	public byte[] getEncryptionIV() {
		return EncryptionIV;
	}

	/**
	 * @param encryptionIV
	 *            the encryptionIV to set
	 */
	void setEncryptionIV(byte[] encryptionIV) {
		this.EncryptionIV = encryptionIV;
	}

	/**
	 * @return the decryptFailureDate
	 */
	public Calendar getDecryptFailureDate() {
		return DecryptFailureDate;
	}

	/**
	 * @param decryptFailureDate
	 *            the decryptFailureDate to set
	 */
	public void setDecryptFailureDate(Calendar decryptFailureDate) {
		this.DecryptFailureDate = decryptFailureDate;
	}

	/**
	 * @return the gatewaySubnet
	 */
	public String getGatewaySubnet() {
		return GatewaySubnet;
	}

	/**
	 * @param gatewaysubnet
	 *            the gatewaySubnet to set
	 */
	void setGatewaySubnet(String gatewaysubnet) {
		this.GatewaySubnet = gatewaysubnet;
	}

	/**
	 * @return the defaultRouterIP
	 */
	public String getDefaultRouterIP() {
		return DefaultRouterIP;
	}

	/**
	 * @param defaultrouterip
	 *            the defaultRouterIP to set
	 */
	void setDefaultRouterIP(String defaultrouterip) {
		this.DefaultRouterIP = defaultrouterip;
	}

	/**
	 * @return the gatewayDNS
	 */
	public String getGatewayDNS() {
		return GatewayDNS;
	}

	/**
	 * @param gatewaydns
	 *            the gatewayDNS to set
	 */
	void setGatewayDNS(String gatewaydns) {
		this.GatewayDNS = gatewaydns;
	}

	/**
	 * @return the secondaryDNS
	 */
	public String getSecondaryDNS() {
		return SecondaryDNS;
	}

	/**
	 * @param secondarydns
	 *            the secondaryDNS to set
	 */
	void setSecondaryDNS(String secondarydns) {
		this.SecondaryDNS = secondarydns;
	}

	/**
	 * @return the networkListInterval
	 */
	public double getNetworkListInterval() {
		return NetworkListInterval;
	}

	/**
	 * @param networkListInterval
	 *            the networkListInterval to set
	 */
	public void setNetworkListInterval(double networkListInterval) {
		this.NetworkListInterval = networkListInterval;
	}

	public boolean getObserveAware() {
		return ObserveAware;
	}

	public void setObserveAware(boolean observeAware) {
		this.ObserveAware = observeAware;
	}

	/**
	 * @return the isDirty
	 */
	public Boolean getIsDirty() {
		// Replaces a null flag with false and stores it, so later reads and callers never see
		// null.
		if (IsDirty == null)
			IsDirty = false;
		return IsDirty;
	}

	/**
	 * @param isdirty
	 *            the isDirty to set
	 */
	public void setIsDirty(Boolean isdirty) {
		this.IsDirty = isdirty;
	}

	/**
	 * @return the pollInterval
	 */
	public double getPollInterval() {
		// Filters rather than clamps: any stored value outside 0 to 720 is reported as 0. A NaN
		// also gives 0, because both comparisons are false.
		return (PollInterval >= 0 && PollInterval <= 720) ? PollInterval : 0;
	}

	/**
	 * @param pollInterval
	 *            the pollInterval to set
	 */
	void setPollInterval(double pollInterval) {
		this.PollInterval = pollInterval;
	}

	/**
	 * @return the hasUrgentTraffic
	 */
	public Boolean getHasUrgentTraffic() {
		// The primitive field is boxed on return, so this never returns null.
		return HasUrgentTraffic;
	}

	/**
	 * @param hasurgenttraffic
	 *            the hasUrgentTraffic to set
	 */
	void setHasUrgentTraffic(Boolean hasurgenttraffic) {
		this.HasUrgentTraffic = hasurgenttraffic;
	}

	/**
	 * @return the sendResetNetworkRequest
	 */
	public Boolean getSendResetNetworkRequest() {
		return SendResetNetworkRequest;
	}

	/**
	 * @param sendresetnetworkrequest
	 *            the sendResetNetworkRequest to set
	 */
	void setSendResetNetworkRequest(Boolean sendresetnetworkrequest) {
		// The Boolean is unboxed into a primitive field, so passing null throws
		// NullPointerException.
		this.SendResetNetworkRequest = sendresetnetworkrequest;
	}

	/**
	 * @return the lastSequence
	 */
	public int getLastSequence() {
		return LastSequence;
	}

	/**
	 * @param lastSequence
	 *            the lastSequence to set
	 */
	public void setLastSequence(int lastSequence) {
		this.LastSequence = lastSequence;
	}

	public int getAutoConfigTime() {
		return _AutoConfigTime;
	}

	public void setAutoConfigTime(int _AutoConfigTime) {
		this._AutoConfigTime = _AutoConfigTime;
	}

	public void setGPSReportInterval(double interval) {
		GPSReportInterval = interval;
		IsDirty = true;
	}

	public double getGPSReportInterval() {
		return GPSReportInterval;
	}

	/**
	 * @return the pendingActionControlCommand
	 */
	public Boolean getPendingActionControlCommand() {
		// Lazily turns a null flag into false, the same way getIsDirty does.
		if (PendingActionControlCommand == null)
			PendingActionControlCommand = false;
		return PendingActionControlCommand;
	}

	public List<byte[]> getActionControlCommands() {
		// Creates the list on first access so callers can add to the returned list directly; the
		// copy-on-write list lets it be iterated while commands are appended.
		if (ActionControlCommands == null)
			ActionControlCommands = new CopyOnWriteArrayList<byte[]>();
		return ActionControlCommands;
	}

	/**
	 * Get a byte array representing the 8 byte Autoconfig command for a
	 * gateway
	 * 
	 * @param gatewayID
	 * @param time
	 *            Number of minutes to listen on all channels for Gateway COnfig
	 * @return Byte array representing command to send to Local Gateway API
	 */
	public static byte[] getAutoConfigCommand(long gatewayID, int time) {
		// Layout: byte 0 is the command type, bytes 1 to 4 are the gateway ID, byte 5 is the API
		// command, and bytes 6 and 7 are the listen time. The byte order inside each field is
		// whatever BitConverter produces.
		byte[] api = new byte[8];
		api[0] = 0x74; // Autoconfig type command
		// The cast keeps only the low 32 bits of the long ID.
		System.arraycopy(BitConverter.getFourBytes((int) gatewayID), 0, api, 1, 4);
		api[5] = 0x04; // AutoConfig API Command Integer
		// Only two bytes are copied, so the listen time has to fit in 16 bits to survive
		// unchanged.
		System.arraycopy(BitConverter.getTwoBytes(time), 0, api, 6, 2);
		return api;
	}

	/**
	 * @param actionControlCommands
	 *            the actionControlCommands to set
	 */
	public void setActionControlCommands(List<byte[]> actionControlCommands) {
		// Replaces the list outright; passing null makes the next get or add create a fresh empty
		// list.
		this.ActionControlCommands = actionControlCommands;
	}

	public void addActionControlCommand(byte[] comm) {
		if (ActionControlCommands == null)
			ActionControlCommands = new CopyOnWriteArrayList<byte[]>();
		ActionControlCommands.add(comm);
	}

	public List<Sensor> getRegisteredSensors() {
		if (RegisteredSensors == null)
			RegisteredSensors = new CopyOnWriteArrayList<Sensor>();
		return RegisteredSensors;
	}

	public void RegisterSensor(Sensor sensor) {
		// Calling the getter first guarantees the list exists before the field is used directly on
		// the next line. Duplicates are detected through Sensor's equals.
		if (!getRegisteredSensors().contains(sensor))
			RegisteredSensors.add(sensor);
	}

	public void UnRegisterSensor(Sensor sensor) {
		// Goes through the getter so removing from a gateway that has never registered a sensor
		// works on an empty list.
		getRegisteredSensors().remove(sensor);
	}

	public void ForceConfiguration() {
		IsDirty = true;
	}

	public void UpdateServerInformation(String host, int port) {
		// Objects.equals lets a null current or new host be compared without throwing.
		// ServerHostAddress2 and Port2 are not changed by this method.
		if (!Objects.equals(ServerHostAddress, host))
			IsDirty = true;

		if (Port != port)
			IsDirty = true;

		this.ServerHostAddress = host;
		this.Port = port;

	}

	public void UpdateReportInterval(double reportInterval) {
		// Clamps into 0 to 720 before comparing, so 900 is stored as 720 and flags dirty only if
		// the current value is not already 720.
		if (reportInterval < 0) {
			reportInterval = 0;
		} else if (reportInterval > 720) {
			reportInterval = 720;
		}

		if (ReportInterval != reportInterval) {
			IsDirty = true;
		}

		ReportInterval = reportInterval;
	}

	public void UpdatePollInterval(double pollInterval) {
		// Same clamp as the report interval. A value that getPollInterval would have reported as
		// 0, such as 800, is stored here as 720 instead.
		if (pollInterval < 0) {
			pollInterval = 0;
		} else if (pollInterval > 720) {
			pollInterval = 720;
		}

		if (PollInterval != pollInterval) {
			IsDirty = true;
		}

		PollInterval = pollInterval;
	}

	public void UpdateGatewayIP(String staticIP, String subnet, String defaultRouter, String primaryDNS,
			String secondaryDNS) {
		// Each of the five addresses is compared separately, and any single difference marks the
		// gateway dirty. All five are then overwritten, even with nulls.
		if (!Objects.equals(GatewayIP, staticIP))
			IsDirty = true;
		if (!Objects.equals(GatewaySubnet, subnet))
			IsDirty = true;
		if (!Objects.equals(DefaultRouterIP, defaultRouter))
			IsDirty = true;

		if (!Objects.equals(GatewayDNS, primaryDNS))
			IsDirty = true;
		if (!Objects.equals(SecondaryDNS, secondaryDNS))
			IsDirty = true;

		GatewayIP = staticIP;
		GatewaySubnet = subnet;
		DefaultRouterIP = defaultRouter;
		GatewayDNS = primaryDNS;
		SecondaryDNS = secondaryDNS;
	}

	public void ReformNetwork() {
		// Only raises the flag; in this class only setSendResetNetworkRequest clears it.
		SendResetNetworkRequest = true;
	}

	public static double BatteryPercentageHelper(eGatewayBattery batteryType, double reportedVoltage) {

		// Any reading below 0.1 V is reported as full, whatever the battery type.
		if (reportedVoltage < 0.1) {
			// Something is wrong, return 100%
			return 100;
		}

		switch (batteryType) {
		case Line:
			return 100;
		case LiPo_Cellular:
			// Thresholds in volts for 0, 10, 25, 50, 75 and 100 percent. For example, 3.5 V falls
			// between 3.45 and 3.65, giving about 2.5 percent.
			return BatteryPercentageHelper(3.45, 3.65, 3.70, 3.85, 4.00, 4.200, reportedVoltage);
		default:
			return 100;
		}
	}

	public static double BatteryPercentageHelper(double zero, double ten, double twentyFive, double fifty,
			double seventyFive, double oneHundred, double reportedVoltage) {
		// Keep only the low 15 bits of the millivolt reading

		try {

			// Converts to whole millivolts and back, dropping any fraction below a millivolt. A
			// reading of 32.768 V or more wraps; for example, 36.268 V becomes 3.5 V.
			reportedVoltage = (((int) (reportedVoltage * 1000)) & 0x7FFF) / 1000.0;

			// Picks the band containing the voltage and interpolates between that band's end
			// points. For example, 4.0 V lies in the 3.85 to 4.00 band and maps exactly to 75.
			// Anything above the top threshold is reported as 100.
			if (reportedVoltage <= zero) {
				return 0;
			} else if (reportedVoltage > zero && reportedVoltage <= ten) {
				return LinearInterpolation(reportedVoltage, zero, 0, ten, 10);
			} else if (reportedVoltage > ten && reportedVoltage <= twentyFive) {
				return LinearInterpolation(reportedVoltage, ten, 10, twentyFive, 25);
			} else if (reportedVoltage > twentyFive && reportedVoltage <= fifty) {
				return LinearInterpolation(reportedVoltage, twentyFive, 25, fifty, 50);
			} else if (reportedVoltage > fifty && reportedVoltage <= seventyFive) {
				return LinearInterpolation(reportedVoltage, fifty, 50, seventyFive, 75);
			} else if (reportedVoltage > seventyFive && reportedVoltage <= oneHundred) {
				return LinearInterpolation(reportedVoltage, seventyFive, 75, oneHundred, 100);
			} else {
				return 100;
			}
		} catch (Exception ex) {
			// Any exception in the conversion or interpolation is reported as 0 percent instead of
			// being passed to the caller.
			return 0;
		}
	}

	private static double LinearInterpolation(double x, double lowX, double lowY, double highX, double highY) {
		// The line through (lowX, lowY) and (highX, highY). Subtracting the intercept equals lowY
		// + Slope * (x - lowX), so x = lowX gives lowY and x = highX gives highY. For example,
		// with 3.45 to 3.65 V mapped to 0 to 10, Slope is 50, and 3.5 gives 50 * 0.05 = 2.5.
		double Slope = (highY - lowY) / (highX - lowX);
		double Inetercept = (Slope * lowX) - lowY;
		return (Slope * x) - (Inetercept);
	}

}
