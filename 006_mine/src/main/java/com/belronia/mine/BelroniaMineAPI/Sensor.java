/*
 * Holds one sensor's configuration in memory and turns it into and out of device byte commands.
 * The first constructor seeds the fields from the static GetDefaults of the application class for
 * this firmware version and generation; the longer constructor then applies clamped interval and
 * retry values. FillConfig parses a section payload read back from the device into fields, and
 * ConfigSection builds the 22-byte write command for a section from the same fields. The Update
 * methods and ForceConfiguration set per-section dirty flags, which stay null until first set and
 * read as false through their getters. BatteryPercentageHelper maps a reported voltage to a
 * percentage by piecewise linear interpolation.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eConfigSection;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorBattery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every field is public as well as reachable through getters and setters, and some getters differ
 * from reading the field: the threshold and hysteresis getters divide by 10, and the flag getters
 * replace null with false.
 */
public class Sensor {
	public int SensorID;
	public eSensorApplication BelroniaApplication;
	public String FirmwareVersion;
	
	/**
	 * The field's unit is 60 times the device's: FillGeneralConfig1 divides the 16-bit device
	 * value by 60.0 and GeneralConfig1 multiplies by 60 and truncates, so 5.0 goes out as 300 and
	 * 0.017 as 1.
	 */
	public double ReportInterval;

	public double ActiveStateInterval;

	/**
	 * Holds the encoded link value that UpdateLinkInterval produces (101-159, or 1-12), or the raw
	 * unsigned byte read in FillGeneralConfig1, not a plain interval.
	 */
	public int TransmitIntervalLink;

	/**
	 * Null until first assigned; getGeneralConfig1Dirty stores and returns false in that case.
	 */
	public Boolean GeneralConfig1Dirty;

	public int Recovery;

	public int RetryCount;

	public Boolean GeneralConfig2Dirty;

	public int MeasurementsPerTransmission;

	/**
	 * Stored in raw device units; getMaximumThreshold returns this divided by 10 with integer
	 * truncation, so setting 255 reads back as 25, and -15 as -1.
	 */
	public long MaximumThreshold;

	public long MinimumThreshold;

	public long Hysteresis;

	public int EventDetectionCount;

	public int EventDetectionPeriod;

	public int EventDetectionType;

	public int BiStable;

	public int RearmTime;

	public Boolean ProfileConfig1Dirty;

	/**
	 * Filled from signed 32-bit values and written back as the low 32 bits, so any value outside
	 * the int range would not survive a write.
	 */
	public long Calibration1;

	public long Calibration2;

	public long Calibration3;

	public long Calibration4;

	public Boolean ProfileConfig2Dirty;

	/**
	 * Like the other Boolean flags, null until set, with the getter turning null into false.
	 */
	public Boolean PendingActionControlCommand;
	/**
	 * Created on first use in getActionControlCommands as a CopyOnWriteArrayList, so iterators see
	 * a snapshot and adding while iterating does not throw ConcurrentModificationException.
	 */
	public List<byte[]> ActionControlCommands;
	public Boolean ActionControlCommandIsUrgent;

	public Boolean DataLog;
	public eFirmwareGeneration GenerationType;

	public eFirmwareGeneration getGenerationType() {
		return GenerationType;
	}

	public void setGenerationType(eFirmwareGeneration generationType) {
		this.GenerationType = generationType;
	}

	public int getSensorID() {
		return SensorID;
	}

	public void setSensorID(int sensorID) {
		this.SensorID = sensorID;
	}

	public eSensorApplication getBelroniaApplication() {
		return BelroniaApplication;
	}

	public void setBelroniaApplication(eSensorApplication belroniaApplication) {
		this.BelroniaApplication = belroniaApplication;
	}

	public String getFirmwareVersion() {
		return FirmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.FirmwareVersion = firmwareVersion;
	}

	public double getReportInterval() {
		return ReportInterval;
	}

	public void setReportInterval(double reportInterval) {
		this.ReportInterval = reportInterval;
	}

	public double getActiveStateInterval() {
		return ActiveStateInterval;
	}

	public void setActiveStateInterval(double activeStateInterval) {
		this.ActiveStateInterval = activeStateInterval;
	}

	public int getTransmitIntervalLink() {
		return TransmitIntervalLink;
	}

	public void setTransmitIntervalLink(int transmitIntervalLink) {
		this.TransmitIntervalLink = transmitIntervalLink;
	}

	/**
	 * Replaces a null flag with false and keeps it, so later reads of the field itself also see
	 * false.
	 */
	public Boolean getGeneralConfig1Dirty() {
		if (GeneralConfig1Dirty == null) GeneralConfig1Dirty = false;
		return GeneralConfig1Dirty;
	}

	public void setGeneralConfig1Dirty(Boolean generalConfig1Dirty) {
		this.GeneralConfig1Dirty = generalConfig1Dirty;
	}

	public int getRecovery() {
		return Recovery;
	}

	public void setRecovery(int recovery) {
		this.Recovery = recovery;
	}

	public int getRetryCount() {
		return RetryCount;
	}

	public void setRetryCount(int retryCount) {
		this.RetryCount = retryCount;
	}

	public Boolean getGeneralConfig2Dirty() {
		if (GeneralConfig2Dirty == null) GeneralConfig2Dirty = false;
		return GeneralConfig2Dirty;
	}

	public void setGeneralConfig2Dirty(Boolean generalConfig2Dirty) {
		this.GeneralConfig2Dirty = generalConfig2Dirty;
	}

	public int getMeasurementsPerTransmission() {
		return MeasurementsPerTransmission;
	}

	public void setMeasurementsPerTransmission(int measurementsPerTransmission) {
		this.MeasurementsPerTransmission = measurementsPerTransmission;
	}

	/**
	 * Returns a tenth of the stored raw value; the setter takes raw units, so a get-then-set round
	 * trip shrinks the value tenfold.
	 */
	public long getMaximumThreshold() {
		return MaximumThreshold / 10;
	}

	public void setMaximumThreshold(long maximumThreshold) {
		this.MaximumThreshold = maximumThreshold;
	}

	public long getMinimumThreshold() {
		return MinimumThreshold / 10;
	}

	public void setMinimumThreshold(long minimumThreshold) {
		this.MinimumThreshold = minimumThreshold;
	}

	public long getHysteresis() {
		return Hysteresis / 10;
	}

	public void setHysteresis(long hysteresis) {
		this.Hysteresis = hysteresis;
	}

	public int getEventDetectionCount() {
		return EventDetectionCount;
	}

	public void setEventDetectionCount(int eventDetectionCount) {
		this.EventDetectionCount = eventDetectionCount;
	}

	public int getEventDetectionPeriod() {
		return EventDetectionPeriod;
	}

	public void setEventDetectionPeriod(int eventDetectionPeriod) {
		this.EventDetectionPeriod = eventDetectionPeriod;
	}

	public int getEventDetectionType() {
		return EventDetectionType;
	}

	public void setEventDetectionType(int eventDetectionType) {
		this.EventDetectionType = eventDetectionType;
	}

	public int getBiStable() {
		return BiStable;
	}

	public void setBiStable(int biStable) {
		this.BiStable = biStable;
	}

	public int getRearmTime() {
		return RearmTime;
	}

	public void setRearmTime(int rearmTime) {
		this.RearmTime = rearmTime;
	}

	public Boolean getProfileConfig1Dirty() {
		if (ProfileConfig1Dirty == null) ProfileConfig1Dirty = false;
		return ProfileConfig1Dirty;
	}

	public void setProfileConfig1Dirty(Boolean profileConfig1Dirty) {
		this.ProfileConfig1Dirty = profileConfig1Dirty;
	}

	public long getCalibration1() {
		return Calibration1;
	}

	public void setCalibration1(long calibration1) {
		this.Calibration1 = calibration1;
	}

	public long getCalibration2() {
		return Calibration2;
	}

	public void setCalibration2(long calibration2) {
		this.Calibration2 = calibration2;
	}

	public long getCalibration3() {
		return Calibration3;
	}

	public void setCalibration3(long calibration3) {
		this.Calibration3 = calibration3;
	}

	public long getCalibration4() {
		return Calibration4;
	}

	public void setCalibration4(long calibration4) {
		this.Calibration4 = calibration4;
	}

	public Boolean getProfileConfig2Dirty() {
		if (ProfileConfig2Dirty == null) ProfileConfig2Dirty = false;
		return ProfileConfig2Dirty;
	}

	public void setProfileConfig2Dirty(Boolean profileConfig2Dirty) {
		this.ProfileConfig2Dirty = profileConfig2Dirty;
	}

	/**
	 * Creates the list on first call, so callers always get a non-null list and can add to it
	 * directly.
	 */
	public List<byte[]> getActionControlCommands() {
		if (ActionControlCommands == null) ActionControlCommands = new CopyOnWriteArrayList<byte[]>();
		return ActionControlCommands;
	}

	public void setPendingActionControlCommand(Boolean isPending) {
		this.PendingActionControlCommand = isPending;
	}

	public Boolean getPendingActionControlCommand() {
		if (PendingActionControlCommand == null) PendingActionControlCommand = false;
		return PendingActionControlCommand;
	}

	public Boolean getActionControlCommandIsUrgent() {

		if (ActionControlCommandIsUrgent == null) ActionControlCommandIsUrgent = false;
		return ActionControlCommandIsUrgent;
	}

	public void setActionControlCommandIsUrgent(Boolean actionControlCommandIsUrgent) {
		this.ActionControlCommandIsUrgent = actionControlCommandIsUrgent;
	}

	/**
	 * Unlike the other flag getters this one applies no default, so it returns null until
	 * setDataLog is called.
	 */
	public Boolean getDataLog() {
		return DataLog;
	}

	public void setDataLog(Boolean dataLog) {
		this.DataLog = dataLog;
	}

	/**
	 * Sets identity fields first, because the default lookup needs the application value, firmware
	 * version and generation. Reflection failures propagate as exceptions, a missing key fails
	 * with NullPointerException on unboxing, and a value boxed as a type other than the one cast
	 * to fails with ClassCastException. Report and active intervals start at a fixed 120 rather
	 * than a default, and every dirty flag stays null.
	 */
	public Sensor(int sensorID, eSensorApplication belroniaApplication, String firmwareVersion, eFirmwareGeneration platform) throws Exception {

		SensorID = sensorID;
		BelroniaApplication = belroniaApplication;
		FirmwareVersion = firmwareVersion;
		GenerationType = platform;

		// Resolves the class registered for this application's numeric value and invokes its
		// static GetDefaults with a parsed Version and the generation, expecting a map keyed by
		// the names read below.
		Class T = _ApplicationBase.GetType(BelroniaApplication.Value());
		Map<String, Object> dic = (Map<String, Object>) Extensions.CallStaticMethod(T, "GetDefaults", new Object[]{new Version(firmwareVersion), platform});

		ReportInterval = 120;
		ActiveStateInterval = 120;

		TransmitIntervalLink = ((Integer) dic.get("DefaultTransmitIntervalLink")).intValue();
		RetryCount = ((Integer) dic.get("DefaultRetryCount")).intValue();
		Recovery = ((Integer) dic.get("DefaultRecovery")).intValue();

		MeasurementsPerTransmission = ((Integer) dic.get("DefaultMeasurementsPerTransmission")).intValue();
		Hysteresis = ((Long) dic.get("DefaultHysteresis")).longValue();
		MinimumThreshold = ((Long) dic.get("DefaultMinimumThreshold")).longValue();
		MaximumThreshold = ((Long) dic.get("DefaultMaximumThreshold")).longValue();

		Calibration1 = ((Long) dic.get("DefaultCalibration1")).longValue();
		Calibration2 = ((Long) dic.get("DefaultCalibration2")).longValue();
		Calibration3 = ((Long) dic.get("DefaultCalibration3")).longValue();
		Calibration4 = ((Long) dic.get("DefaultCalibration4")).longValue();

		EventDetectionType = ((Integer) dic.get("DefaultEventDetectionType")).intValue();
		EventDetectionPeriod = ((Integer) dic.get("DefaultEventDetectionPeriod")).intValue();
		EventDetectionCount = ((Integer) dic.get("DefaultEventDetectionCount")).intValue();
		RearmTime = ((Integer) dic.get("DefaultRearmTime")).intValue();
		BiStable = ((Integer) dic.get("DefaultBiStable")).intValue();
	}

	/**
	 * Builds the default configuration, then passes the given values through the clamping Update
	 * methods.
	 */
	public Sensor(int sensorID, eSensorApplication belroniaApplication, String firmwareVersion, eFirmwareGeneration platform, double reportInterval, int linkInterval, int retryCount, int recoveryCount) throws Exception {
		this(sensorID, belroniaApplication, firmwareVersion, platform);

		UpdateReportInterval(reportInterval);
		UpdateLinkInterval(linkInterval);
		// The Update calls may have set the dirty flag because the values differ from the
		// defaults; clearing it here treats the constructor values as already matching the device.
		GeneralConfig1Dirty = false;

		UpdateRetryCount(retryCount);
		UpdateRecoveryCount(recoveryCount);
		// Cleared after both retry and recovery updates for the same reason as General_1 above.
		GeneralConfig2Dirty = false;
	}

	/**
	 * Sections other than the four handled cases leave every field unchanged.
	 */
	void FillConfig(eConfigSection section, byte[] configData) throws Exception {
		switch (section) {
			case General_1:
				FillGeneralConfig1(configData);
				break;
			case General_2:
				FillGeneralConfig2(configData);
				break;
			case Profile_1:
				FillProfileConfig1(configData);
				break;
			case Profile_2:
				FillProfileConfig2(configData);
				break;
		}
	}

	/**
	 * Reads offsets 10, 12 and 14 of the payload, which differ from the write layout in
	 * GeneralConfig1 (14, 16 and 18). The link byte is masked, so it comes back as 0-255.
	 */
	private void FillGeneralConfig1(byte[] configData) throws Exception {

		ActiveStateInterval = BitConverter.ToUInt16(configData, 10) / 60.0;
		ReportInterval = BitConverter.ToUInt16(configData, 12) / 60.0;
		TransmitIntervalLink = configData[14] & 0xFF;
	}

	/**
	 * Bytes are taken without masking, so values 128-255 come back negative.
	 */
	private void FillGeneralConfig2(byte[] configData) {
		RetryCount = configData[2];
		Recovery = configData[3];
	}

	/**
	 * The layout is chosen from the profile type byte in the payload itself, while ProfileConfig1
	 * decides by the application's profile type. Any byte other than the Interval value is parsed
	 * with the trigger layout.
	 */
	private void FillProfileConfig1(byte[] configData) throws Exception {
		if (configData[0] == eApplicationProfileType.Interval.Value()) {
			// The measurement count byte is unmasked, while the thresholds are read as signed
			// 32-bit values and widened to long.
			MeasurementsPerTransmission = configData[1];
			Hysteresis = BitConverter.toInt32(configData, 4);
			MinimumThreshold = BitConverter.toInt32(configData, 8);
			MaximumThreshold = BitConverter.toInt32(configData, 12);
		} else {
			EventDetectionType = configData[1] & 0xFF;
			EventDetectionPeriod = BitConverter.ToUInt16(configData, 2);
			EventDetectionCount = BitConverter.ToUInt16(configData, 4);
			RearmTime = BitConverter.ToUInt16(configData, 6);
			BiStable = configData[8] & 0xFF;
		}
	}

	/**
	 * Four signed 32-bit values at offsets 0, 4, 8 and 12 fill the calibration fields regardless
	 * of profile type.
	 */
	private void FillProfileConfig2(byte[] configData) throws Exception {
		Calibration1 = BitConverter.toInt32(configData, 0);
		Calibration2 = BitConverter.toInt32(configData, 4);
		Calibration3 = BitConverter.toInt32(configData, 8);
		Calibration4 = BitConverter.toInt32(configData, 12);
	}

	/**
	 * Builds a six-byte read request from the arguments alone, using no instance state: command
	 * 112, four bytes of the id from BitConverter, then the section's value.
	 */
	public static byte[] ReadConfigCommand(eConfigSection section, int sensorid) {
		byte[] api = new byte[6];
		api[0] = 112;// Config read command
		//api[1-4] Sensor (or gatewayID)
		System.arraycopy(BitConverter.getBytes(sensorid), 0, api, 1, 4);
		api[5] = (byte) section.Value();// Requested Section
		return api;
	}

	/**
	 * Returns null for any section outside the four handled cases, so callers must check before
	 * sending.
	 */
	byte[] ConfigSection(eConfigSection section) throws Exception {
		switch (section) {
			case General_1:
				return GeneralConfig1();
			case General_2:
				return GeneralConfig2();
			case Profile_1:
				return ProfileConfig1();
			case Profile_2:
				return ProfileConfig2();
		}
		return null;
	}

	/**
	 * Produces a 22-byte write command for General_1 from the current intervals and link value,
	 * plus fixed values for sample interval, reading counts and temperature compensation. With
	 * ReportInterval at 120 the report interval bytes hold 7200.
	 */
	private byte[] GeneralConfig1() {
		byte[] api = new byte[22];

		api[0] = 114;// Write config to device
		//api[1-4] Sensor (or gatewayID)
		System.arraycopy(BitConverter.getBytes(SensorID), 0, api, 1, 4);
		// Byte 5 tells which section this write carries: 24 here, and 25, 28 and 29 in the other
		// three builders.
		api[5] = 24;
		//api[6-9] UTC stamp, set to -1 for now
		System.arraycopy(BitConverter.getBytes(-1), 0, api, 6, 4);
		//api[10-11] Application type
		System.arraycopy(BitConverter.getTwoBytes(BelroniaApplication.Value()), 0, api, 10, 2);
		//api[12-13] Sample Interval
		System.arraycopy(BitConverter.getTwoBytes(50), 0, api, 12, 2);
		//api[14-15] Active State Interval
		System.arraycopy(BitConverter.getTwoBytes((int) (ActiveStateInterval * 60)), 0, api, 14, 2);
		//api[16-17] Report Interval
		System.arraycopy(BitConverter.getTwoBytes((int) (ReportInterval * 60)), 0, api, 16, 2);
		//api[18] Link transmit Interval
		api[18] = BitConverter.ToByte(TransmitIntervalLink);
		//api[19] Number of Temp readings
		api[19] = BitConverter.ToByte(126);
		//api[20] Number of Battery readings
		api[20] = BitConverter.ToByte(1);
		//api[21] Enable Temp compensation
		api[21] = 1;
		return api;
	}

	/**
	 * Retry and recovery are cast straight to bytes; the Update methods keep them within 0-10,
	 * which fits.
	 */
	private byte[] GeneralConfig2() {
		byte[] api = new byte[22];
		api[0] = 114;// Write config to device
		//api[1-4] Sensor (or gatewayID)
		System.arraycopy(BitConverter.getBytes(SensorID), 0, api, 1, 4);
		api[5] = 25;
		//api[6] Retry Count
		api[6] = (byte) RetryCount;
		//api[7] Recovery Link Exchange Count
		api[7] = (byte) Recovery;
		//api[8-13] Enabled Threshold Types
		System.arraycopy(BitConverter.getSixBytes(-1), 0, api, 8, 6);
		//api[14-19] Sensor Settings
		System.arraycopy(BitConverter.getSixBytes(-1), 0, api, 14, 6);
		//api[20-21] Portal Alerts
		System.arraycopy(BitConverter.getTwoBytes(-1), 0, api, 20, 2);

		return api;
	}

	/**
	 * Writes the raw stored thresholds and hysteresis, not the tenfold-smaller getter values. In
	 * the trigger branch, each 16-bit field copies only the first two bytes of the four-byte
	 * encoding from BitConverter.getBytes.
	 */
	private byte[] ProfileConfig1() throws Exception {
		byte[] api = new byte[22];
		api[0] = 114;// Write config to device
		//api[1-4] Sensor (or gatewayID)
		System.arraycopy(BitConverter.getBytes(SensorID), 0, api, 1, 4);
		api[5] = 28;

		// Each stored long is written as its low 32 bits, so unsigned values such as 4294967295
		// fit. If the profile type is neither Interval nor Trigger, bytes 6-21 stay zero.
		if (_ApplicationBase.ProfileType(BelroniaApplication.Value()) == eApplicationProfileType.Interval) {
			//api[6] App Profile Type
			api[6] = (byte) eApplicationProfileType.Interval.Value();
			//api[7] Measurment Count
			api[7] = (byte) MeasurementsPerTransmission;
			//api[8-9] set to 0
			System.arraycopy(BitConverter.getBytes(0), 0, api, 8, 2);
			//api[10-13] Hysteresis
			System.arraycopy(BitConverter.getBytes((int) Hysteresis), 0, api, 10, 4);
			//api[14-17] Minimum Threshold
			System.arraycopy(BitConverter.getBytes((int) MinimumThreshold), 0, api, 14, 4);
			//api[18-21] Maximum Threshold
			System.arraycopy(BitConverter.getBytes((int) MaximumThreshold), 0, api, 18, 4);
		} else if (_ApplicationBase.ProfileType(BelroniaApplication.Value()) == eApplicationProfileType.Trigger) {
			//api[6] App Profile Type
			api[6] = (byte) eApplicationProfileType.Trigger.Value();
			//api[7] Area Calculation Type
			api[7] = (byte) EventDetectionType;
			//api[8-9] Timeout (seconds)
			System.arraycopy(BitConverter.getBytes(EventDetectionPeriod), 0, api, 8, 2);
			//api[10-11] Event Measurments Count
			System.arraycopy(BitConverter.getBytes(EventDetectionCount), 0, api, 10, 2);
			//api[12-13] Rearm (seconds)
			System.arraycopy(BitConverter.getBytes(RearmTime), 0, api, 12, 2);
			//api[14] Bi-Stable?
			api[14] = (byte) BiStable;
			//api[15-18] Event Active State Mask
			System.arraycopy(BitConverter.getBytes(-1), 0, api, 15, 4);
			//api[19-21] Reserved
			System.arraycopy(BitConverter.getBytes(-1), 0, api, 19, 3);
		}

		return api;
	}

	/**
	 * Interval profiles carry the four calibration values. Trigger profiles fill bytes 6-21 from
	 * -1, and any other profile type leaves them zero.
	 */
	private byte[] ProfileConfig2() throws Exception {
		byte[] api = new byte[22];
		api[0] = 114;// Write config to device
		//api[1-4] Sensor (or gatewayID)
		System.arraycopy(BitConverter.getBytes(SensorID), 0, api, 1, 4);
		api[5] = 29;

		if (_ApplicationBase.ProfileType(BelroniaApplication.Value()) == eApplicationProfileType.Interval) {
			//api[6-9] Calibration 1
			System.arraycopy(BitConverter.getBytes((int) Calibration1), 0, api, 6, 4);
			//api[10-13] Calibration 2
			System.arraycopy(BitConverter.getBytes((int) Calibration2), 0, api, 10, 4);
			//api[14-17] Calibration 3
			System.arraycopy(BitConverter.getBytes((int) Calibration3), 0, api, 14, 4);
			//api[18-21] Calibration 4
			System.arraycopy(BitConverter.getBytes((int) Calibration4), 0, api, 18, 4);
		} else if (_ApplicationBase.ProfileType(BelroniaApplication.Value()) == eApplicationProfileType.Trigger) {

			//api[6-9] Reserved
			System.arraycopy(BitConverter.getBytes(-1), 0, api, 6, 4);
			//api[10-13] Reserved
			System.arraycopy(BitConverter.getBytes(-1), 0, api, 10, 4);
			//api[14-17] Reserved
			System.arraycopy(BitConverter.getBytes(-1), 0, api, 14, 4);
			//api[18-21] Reserved
			System.arraycopy(BitConverter.getBytes(-1), 0, api, 18, 4);
		}

		return api;
	}

	/**
	 * Marks the section dirty even when no value changed; sections outside the four cases leave
	 * every flag untouched.
	 */
	public void ForceConfiguration(eConfigSection section) {
		switch (section) {
			case General_1:
				GeneralConfig1Dirty = true;
				break;
			case General_2:
				GeneralConfig2Dirty = true;
				break;
			case Profile_1:
				ProfileConfig1Dirty = true;
				break;
			case Profile_2:
				ProfileConfig2Dirty = true;
				break;
		}
	}

	/**
	 * Clamps to the range 0.017-720, so 1000 becomes 720. Only a change in ReportInterval sets the
	 * flag, although ActiveStateInterval is overwritten with the same value.
	 */
	public void UpdateReportInterval(double reportInterval) {
		if (reportInterval < .017) reportInterval = .017;
		if (reportInterval > 720) reportInterval = 720;

		if (ReportInterval != reportInterval) {
			GeneralConfig1Dirty = true;
		}
		ReportInterval = reportInterval;
		ActiveStateInterval = reportInterval;

	}

	/**
	 * Encodes the interval into one byte. Inputs 1-59 become 101-159, and 60-720 become the
	 * rounded count of 60s, 1-12, so the two ranges never overlap. For example, 30 gives 130, 90
	 * gives Math.round(1.5) = 2, and 720 gives 12.
	 */
	public void UpdateLinkInterval(int linkInterval) {
		if (linkInterval < 1) linkInterval = 1;
		if (linkInterval > 720) linkInterval = 720; // 12 hrs

		if (linkInterval < 60) {
			linkInterval += 100;
		} else {
			linkInterval = (int) Math.round((linkInterval / 60.0));
		}

		// Compares the encoded value, so two inputs that round to the same count, such as 100 and
		// 110 (both 2), do not mark the section dirty.
		if (TransmitIntervalLink != linkInterval) {
			GeneralConfig1Dirty = true;
		}
		TransmitIntervalLink = linkInterval;
	}

	/**
	 * Clamps to 0-10 before comparing, so -5 is stored as 0 and dirties the section only if the
	 * old value was not 0.
	 */
	public void UpdateRetryCount(int retryCount) {
		if (retryCount < 0) retryCount = 0;
		if (retryCount > 10) retryCount = 10;

		if (RetryCount != retryCount) {
			GeneralConfig2Dirty = true;
		}
		RetryCount = retryCount;

	}

	/**
	 * Same clamping and change check as UpdateRetryCount, applied to the recovery count.
	 */
	public void UpdateRecoveryCount(int recovery) {
		if (recovery < 0) recovery = 0;
		if (recovery > 10) recovery = 10;

		if (Recovery != recovery) {
			GeneralConfig2Dirty = true;
		}
		Recovery = recovery;

	}

	/**
	 * Each battery type supplies six voltages at which the charge is 0, 10, 25, 50, 75 and 100
	 * percent; CR123 and AAx2 share the same table. A battery type outside these cases returns
	 * 100.
	 */
	public static double BatteryPercentageHelper(eSensorBattery batteryType, double reportedVoltage) {
		switch (batteryType) {
			case CR2032:
				return BatteryPercentageHelper(2.7, 2.75, 2.8, 2.85, 2.9, 3.0, reportedVoltage);
			case AAx2:
				return BatteryPercentageHelper(2.4, 2.55, 2.6, 2.8, 2.9, 3.0, reportedVoltage);
			case AAx1:
				return BatteryPercentageHelper(2.3, 2.7, 2.8, 3.0, 3.1, 3.25, reportedVoltage);
			case AAx1r:
				return BatteryPercentageHelper(2.1, 2.2, 2.4, 2.7, 3.0, 3.3, reportedVoltage);
			case CR123:
				return BatteryPercentageHelper(2.4, 2.55, 2.6, 2.8, 2.9, 3.0, reportedVoltage);
			case G2_CR2032:
				return BatteryPercentageHelper(2.2, 2.23, 2.275, 2.35, 2.425, 2.5, reportedVoltage);
			case G2_AAx2:
				return BatteryPercentageHelper(2.2, 2.26, 2.35, 2.5, 2.65, 2.8, reportedVoltage);
			case G2_AAx1:
				return BatteryPercentageHelper(2.2, 2.28, 2.4, 2.6, 2.8, 3.0, reportedVoltage);
		}
		return 100;
	}

	/**
	 * The millivolt count is truncated to an int and bit 15 is cleared, so 3.0 V stays 3000 mV.
	 * Each band is half-open, (low, high], and anything above the 100-percent voltage falls
	 * through to 100.
	 */
	public static double BatteryPercentageHelper(double zero, double ten, double twentyFive, double fifty, double seventyFive, double oneHundred, double reportedVoltage) {
		try {
			// Ignore charging
			reportedVoltage = (((int) (reportedVoltage * 1000)) & 0x7FFF) / 1000.0;

			if (reportedVoltage <= zero) return 0.0;
			// With the AAx1 table, 2.75 V lies in (2.7, 2.8], giving a slope of 150 and a result
			// of 150 × 2.75 − 395 = 17.5 percent.
			if (reportedVoltage > zero && reportedVoltage <= ten) return LinearInterpolation(reportedVoltage, zero, 0.0, ten, 10.0);
			if (reportedVoltage > ten && reportedVoltage <= twentyFive) return LinearInterpolation(reportedVoltage, ten, 10.0, twentyFive, 25.0);
			if (reportedVoltage > twentyFive && reportedVoltage <= fifty) return LinearInterpolation(reportedVoltage, twentyFive, 25.0, fifty, 50.0);
			if (reportedVoltage > fifty && reportedVoltage <= seventyFive) return LinearInterpolation(reportedVoltage, fifty, 50.0, seventyFive, 75.0);
			if (reportedVoltage > seventyFive && reportedVoltage <= oneHundred) return LinearInterpolation(reportedVoltage, seventyFive, 75.0, oneHundred, 100.0);
		} catch (Exception ex) {
			// Any exception in the conversion or interpolation reports the battery as empty.
			return 0;
		}
		return 100;
	}

	/**
	 * Evaluates the straight line through the two points. The variable named as the intercept
	 * holds its negation, hence the subtraction. Callers reach this only when lowX < x ≤ highX, so
	 * highX − lowX is never zero here.
	 */
	private static double LinearInterpolation(double x, double lowX, double lowY, double highX, double highY) {
		double Slope = ((highY - lowY) / (highX - lowX));
		double Inetercept = (Slope * lowX - lowY);
		return Slope * x - Inetercept;
	}

}
