package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LiquidLevel24Base extends _ApplicationBase
{
	public static long BelroniaApplicationID = 36;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}
	
	/**
	 * Level in inches, set by Create from the first two payload bytes divided by 100.
	 */
	public double Inch;
	
	/**
	 * Builds a new one-element list on each call, so it reflects Inch at the time of the call.
	 */
	public List<Datum> getData(){
		return Arrays.asList(new Datum("Inch", Inch));
	}
	
	public List<Datum> Data;
	
	public static LiquidLevel24Base Create(int sensorId, byte[] data) throws Exception
	{
		LiquidLevel24Base results = new LiquidLevel24Base();
		// The two bytes at offset 0 are read as an unsigned 16-bit count of hundredths, e.g. 1234
		// gives 12.34 inches, and the largest value, 65535, gives 655.35.
		results.Inch = BitConverter.ToUInt16(data, 0) / 100.0;
		return results;
	}
	
	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generation){
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generation);
		if (firmwareVersion.compareTo(new Version("2.5.4.1")) == -1){
			// Thresholds are in hundredths because SensorEdit multiplies user input by 100, so 0
			// to 2400 here bounds input to 0.00 through 24.00.
			dic.put("DefaultMinimumThreshold", 0L);
			dic.put("DefaultMaximumThreshold", 2400L);

			dic.put("DefaultCalibration1", 30000L);
			dic.put("DefaultCalibration2", 3000L);
			dic.put("DefaultCalibration3", 157286500L);
			dic.put("DefaultCalibration4", 90L);
		} else {
			// Both bounds are 4294967295, the largest unsigned 32-bit value, so SensorEdit's clamp
			// turns any threshold it is given into that value for this firmware.
			dic.put("DefaultMinimumThreshold", 4294967295L);
			dic.put("DefaultMaximumThreshold", 4294967295L);

			dic.put("DefaultCalibration1", 6588600L);
			dic.put("DefaultCalibration2", 52454800L);
			dic.put("DefaultCalibration3", 104869600L);
			dic.put("DefaultCalibration4", 157289900L);
		}
		return dic;
	}
	
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
	public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
	
	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
	/**
	 * UpdateSensorProfileConfig1 clamps against these static fields whatever the firmware version.
	 */
	public static long DefaultMinimumThreshold = 0;
	public static long DefaultMaximumThreshold = 2400;
	
	public static long DefaultCalibration1 = 30000L;
	public static long DefaultCalibration2 = 3000L;
	public static long DefaultCalibration3 = 157286500L;
	public static long DefaultCalibration4 = 90L;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	
	/**
	 * Eight-byte command: byte 0 is 0x74, bytes 1 to 4 are the first four bytes of BitConverter's
	 * encoding of the serial number, byte 5 is 0x03, and byte 6 is 0x00 here versus 0x01 in the
	 * full variant. Byte 7 is known times ten, truncated and cut to 8 bits, e.g. 2.5 gives 25 but
	 * 30 gives 300, which wraps to 44.
	 */
	public static byte[] PreVersion2541EmptyCalibration(long serialNumber, double known)
	{
		byte[] API = new byte[8];
		API[0] = 0x74;
		System.arraycopy(BitConverter.getBytes(serialNumber), 0, API, 1, 4);
	    API[5] = 0x03;
	    API[6] = 0x00;
	    API[7] = (byte)(known * 10);
		return API;
	}
	/**
	 * Same layout as PreVersion2541EmptyCalibration, except byte 6 is 0x01.
	 */
	public static byte[] PreVersion2541FullCalibration(long sensorID, double known)
	{
		byte[] API = new byte[8];
		API[0] = 0x74;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, API, 1, 4);
		API[5] = 0x03;
		API[6] = 0x01;
		API[7] = (byte)(known * 10);
		return API;
	}
	/**
	 * The four step methods rotate through the calibration fields: each zeroes one field and loads
	 * the next with 1, 8, 16 or 24, ending with FullCalibration reloading Calibration1. Each one
	 * sets the pending action command and clears both profile dirty flags.
	 */
	public static void EmptyCalibration(Sensor sens)
	{
		sens.setCalibration1(0);
		sens.setCalibration2(1);
		sens.setPendingActionControlCommand(true);
		sens.setProfileConfig1Dirty(false);
		sens.setProfileConfig2Dirty(false);
	}
	
	/**
	 * Zeroes Calibration2, the field EmptyCalibration loaded, and loads Calibration3.
	 */
	public static void OneThirdCalibration(Sensor sens)
	{
		sens.setCalibration2(0);
		sens.setCalibration3(8);
		sens.setPendingActionControlCommand(true);
		sens.setProfileConfig1Dirty(false);
		sens.setProfileConfig2Dirty(false);
	}
	
	/**
	 * Zeroes Calibration3 and loads Calibration4 for the next step.
	 */
	public static void TwoThirdCalibration(Sensor sens)
	{
		sens.setCalibration3(0);
		sens.setCalibration4(16);
		sens.setPendingActionControlCommand(true);
		sens.setProfileConfig1Dirty(false);
		sens.setProfileConfig2Dirty(false);
	}
	
	/**
	 * Zeroes Calibration4 and loads Calibration1 again, closing the cycle.
	 */
	public static void FullCalibration(Sensor sens)
	{
		sens.setCalibration4(0);
		sens.setCalibration1(24);
		sens.setPendingActionControlCommand(true);
		sens.setProfileConfig1Dirty(false);
		sens.setProfileConfig2Dirty(false);
	}

	/**
	 * The heartbeat is not clamped here, but the active-state interval is lowered to it, e.g.
	 * heartbeat 5 with active 10 leaves both at 5.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	/**
	 * Sets both intervals, caps the active interval at the report interval and clamps the link
	 * interval to 0 through 250.
	 */
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateHeartBeat, int transmitIntervalLink, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateHeartBeat);
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);
		if (transmitIntervalLink < 0)
			transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250)
			transmitIntervalLink = 250;
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	/**
	 * Recovery is clamped to 0 through 10, the same range SensorEdit uses.
	 */
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
		if (recovery < 0)
			recovery = 0;
		if (recovery > 10)
			recovery = 10;
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}
	
	/**
	 * Hysteresis is clamped to 0 through 5 and stored in hundredths, e.g. 1.25 becomes 125. The
	 * minimum threshold is scaled the same way and clamped to the static legacy bounds; the
	 * maximum is stored scaled.
	 */
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate)
	{
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);

		if (hysteresis < 0)
			hysteresis = 0;
		if (hysteresis > 5)
			hysteresis = 5;
		sens.setHysteresis((long)(hysteresis * 100));

		sens.setMinimumThreshold((long)(minimumThreshold * 100));
		if (sens.getMinimumThreshold() < DefaultMinimumThreshold)
			sens.setMinimumThreshold(DefaultMinimumThreshold);
		if (sens.getMinimumThreshold() > DefaultMaximumThreshold)
			sens.setMinimumThreshold(DefaultMaximumThreshold);

		sens.setMaximumThreshold((long)(maximumThreshold * 100));
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}
	
	/**
	 * When full is true, Calibration2 is zeroed and the value goes to Calibration3; otherwise
	 * Calibration1 is zeroed and the value goes to Calibration4. The short cast drops any
	 * fraction, e.g. 12.9 becomes 12.
	 */
	public static void UpdateSensorCalibration(Sensor sens, double calibrationValue, boolean full, Boolean sendSensorUpdate) throws Exception
    {
        if (full)
        {
            sens.setCalibration2(0);
            sens.setCalibration3((short)calibrationValue);
        }
        else
        {
            sens.setCalibration1(0);
            sens.setCalibration4((short)calibrationValue);
        }

        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);
        sens.setPendingActionControlCommand(sendSensorUpdate);
    }
	
	/**
	 * Each non-null argument is clamped, applied, and marks its config group as changed; a null
	 * argument leaves that sensor field as it is. Threshold bounds come from GetDefaults for the
	 * sensor's own firmware version and generation.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode){
		Map<String, Object>  dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

		Boolean generalConfig1 = false, generalConfig2 = false, profileConfig1 = false;
		// The heartbeat is clamped to 0.017 through 720. If an aware interval is also given, it is
		// capped at the heartbeat; otherwise the sensor's current active interval is lowered to
		// the heartbeat.
		if (heartBeat != null){
			if (heartBeat < 0.017)
				heartBeat = 0.017;
			if (heartBeat > 720)
				heartBeat = 720.0;
			if (awareStateHeartBeat != null){
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			} else {
				if (heartBeat < sens.getActiveStateInterval())
					sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
			}

			sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
			generalConfig1 = true;
		}
		// The aware interval is clamped to 0.017 through 720, then capped by the new heartbeat or,
		// without one, by the current ReportInterval, e.g. heartbeat 10 with aware 30 stores 10.
		if (awareStateHeartBeat != null){
			if (awareStateHeartBeat < 0.017)
				awareStateHeartBeat = 0.017;
			if (awareStateHeartBeat > 720)
				awareStateHeartBeat = 720.0;
			if (heartBeat != null){
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			} else {
				if (sens.ReportInterval < awareStateHeartBeat)
					awareStateHeartBeat = sens.ReportInterval;
			}

			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
			generalConfig1 = true;
		}

		// Measurements per heartbeat are clamped to 1 through 250.
		if (assessmentsPerHeartBeat != null){
			if (assessmentsPerHeartBeat < 1)
				assessmentsPerHeartBeat = 1;
			if (assessmentsPerHeartBeat > 250)
				assessmentsPerHeartBeat = 250;

			sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
			profileConfig1 = true;
		}

		if (minimumThreshold != null){
			long min = (long) (minimumThreshold * 100);
			if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
				min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
				min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());

			sens.setMinimumThreshold(min);
			profileConfig1 = true;
		}

		if (maximumThreshold != null){
			long max = (long) (maximumThreshold * 100);
			if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
				max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
				max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());

			sens.setMaximumThreshold(max);
			// When a maximum is given, it is raised to the current minimum if it falls below it.
			if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
				sens.setMaximumThreshold(sens.getMinimumThreshold());
			profileConfig1 = true;
		}

		// Clamped to 0 through 5 and stored in hundredths, as in UpdateSensorProfileConfig1.
		if (Hysteresis != null){
			if (Hysteresis < 0)
				Hysteresis = 0.0;
			if (Hysteresis > 5)
				Hysteresis = 5.0;
			long hyst = (long) (Hysteresis * 100);
			sens.setHysteresis(hyst);
			profileConfig1 = true;
		}

		// Failed transmissions before link mode are clamped to 0 through 10 and stored as
		// Recovery.
		if (failedTransmissionsBeforeLinkMode != null){
			if (failedTransmissionsBeforeLinkMode < 0)
				failedTransmissionsBeforeLinkMode = 0;
			if (failedTransmissionsBeforeLinkMode > 10)
				failedTransmissionsBeforeLinkMode = 10;
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}
		
		// The flags are assigned, not combined, so a flag that was already true becomes false if
		// this call changed nothing in that group; ProfileConfig2Dirty is left untouched.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
	}
	
}
