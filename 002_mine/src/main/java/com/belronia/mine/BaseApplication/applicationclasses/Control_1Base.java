/*
 * Handles a two-relay control application. Create decodes the relay states from the low two bits
 * of the first payload byte, and getData reports them as named Datum entries. ControlFrame packs
 * relay override states, timers and a state identifier into a single 13-byte Command. The static
 * Default fields and GetDefaults mostly reuse base values. The update methods and SensorEdit map
 * heartbeat, poll rate (kept as Hysteresis), default relay states and paired sensor IDs
 * (Calibration1-4) onto the Sensor, then flag the changed configuration groups as dirty.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Command;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Control_1Base extends _ApplicationBase 
{
	public static long BelroniaApplicationID = 12;
	public boolean RelayState1;
	public boolean RelayState2;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}

	@Override
	public List<Datum> getData()
	{
		// Builds a new list on each call from the current relay fields.
		return new CopyOnWriteArrayList<Datum>(Arrays.asList(new Datum("RelayState1", RelayState1),new Datum("RelayState2", RelayState2)));
	}

	/**
	 * Reads only byte 0: bit 0 gives RelayState1 and bit 1 gives RelayState2. For example, 0x03
	 * sets both true and 0x02 sets only RelayState2. An empty array throws.
	 */
	public static Control_1Base Create(int binaryFormatID,byte[] rawData)
	{
		Control_1Base obj = new Control_1Base();
		int i = 0;
			obj.RelayState1  = (rawData[i] & 0x01) != 0;
			obj.RelayState2  = (rawData[i] & 0x02) != 0;
		return obj;
	}
	/**
	 * Builds the 13 byte control frame that overrides the relay states.
	 * @param stateIdentifier -Any number 0-255, sent as the last byte of the frame
	 */
	public static List<Command> ControlFrame(long sensorID, int overrideStateRelay0, int overrideStateRelay1, int overrideTimerRelay0, int overrideTimerRelay1, int stateIdentifier) throws Exception
	{
		// The byteIndex comments give the running offset after each step, and the frame ends with
		// byteIndex at 12 for the last byte.
		try
		{
			//ControlFrame 13 Bytes Long
			byte[] api = new byte[13];
			int byteIndex = 0;
			//Byte 0=CommandType=0x74
			api[byteIndex] = 0x74;
			byteIndex++; //1
			//Byte 1-4=SensorID
			System.arraycopy(BitConverter.getBytes(sensorID), 0, api, byteIndex, 4);			
			byteIndex +=4; //5
			//Byte 5=Command#=0x03
			api[byteIndex] = 0x03;
			byteIndex++; //6
			//Byte 6=OverrideRelay1State
			api[byteIndex] = (byte)overrideStateRelay0;
			byteIndex++; //7
			//Byte 7=OverrideRelay2State
			api[byteIndex] = (byte)overrideStateRelay1;
			byteIndex++; //8

			// Each timer is clamped to 0-43200, which fits in the two bytes it is given; for
			// example, 50000 is sent as 43200.
			if (overrideTimerRelay0 < 0)
				overrideTimerRelay0 = 0;
			if (overrideTimerRelay0 > 43200)
				overrideTimerRelay0 = 43200;
			if (overrideTimerRelay1 < 0)
				overrideTimerRelay1 = 0;
			if (overrideTimerRelay1 > 43200)
				overrideTimerRelay1 = 43200;

		//Byte 8-9=RelayState1Time
			System.arraycopy(BitConverter.getBytes(overrideTimerRelay0), 0, api, byteIndex, 2);
			byteIndex+=2; //10
			//Byte 10-11=RelayState2Time
			System.arraycopy(BitConverter.getBytes(overrideTimerRelay1), 0, api, byteIndex, 2);
			byteIndex+=2; //12
			//Byte 12=MsgID 0-255
			api[byteIndex] = (byte)stateIdentifier;
			List<Command> commandList = new CopyOnWriteArrayList<Command>();
			Command comm = new Command();
			// The subtype and type are read back from bytes 5 and 0 (0x03 and 0x74), so the
			// Command's fields match its frame.
			comm.setCommandSubType(api[5]);
			comm.setCommandType(api[0]);
			comm.setFrames(api);
			comm.setStateIdentifier(stateIdentifier);
			commandList.add(comm);
			return commandList;
		}
		catch(Exception ex)
		{

			// The exception is printed and then rethrown unchanged, so the caller still receives
			// it.
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * These repeat the base defaults except TransmitIntervalLink 101, Hysteresis 60, the negated
	 * base minimum threshold, and calibrations of 0.
	 */
	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	public static int DefaultTransmitIntervalLink = 101;
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
	public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	public static long DefaultHysteresis = 60;
	public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
	public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	public static long DefaultCalibration1 = 0;
	public static long DefaultCalibration2 = 0;
	public static long DefaultCalibration3 = 0;
	public static long DefaultCalibration4 = 0;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	public static Map<String,Object> GetDefaults(Version appVersion, eFirmwareGeneration generation)
	{
		Map<String,Object> dic = _ApplicationBase.GetDefaults(appVersion,generation);
		dic.put("DefaultTransmitIntervalLink",appVersion.compareTo(new Version("2.5.2.0")) == -1 ? 101 : 1);
		dic.put("DefaultHysteresis",60L);
		dic.put("DefaultCalibration1",0L);
		dic.put("DefaultCalibration2",0L);
		dic.put("DefaultCalibration3",0L);
		dic.put("DefaultCalibration4",0L);
		return dic;
	}
	/**
	 * Hysteresis is compared with 60 times the heartbeat using integer division. For example,
	 * hysteresis 600 gives 10, so heartbeat 5 lowers the hysteresis to 300 and flags the profile
	 * group. The active interval always follows the report interval.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean immediateUpdate) {
		sens.ReportInterval = heartBeat;
		if(sens.ReportInterval < sens.getHysteresis()/60L) {
			sens.setHysteresis((long)(sens.ReportInterval * 60.0));
			sens.setProfileConfig1Dirty(immediateUpdate);
		}
		sens.setActiveStateInterval(sens.ReportInterval);
		sens.GeneralConfig1Dirty = immediateUpdate;
	}
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, int transmitIntervalLink, Boolean immediateUpdate)
	{
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(sens.ReportInterval);
		if(sens.ReportInterval < sens.getHysteresis()/60L) {
			sens.setHysteresis((long)sens.ReportInterval);
			sens.setProfileConfig1Dirty(immediateUpdate);
		}

		// The link interval is clamped to 0-250.
		if (transmitIntervalLink < 0)
			transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250)
		   transmitIntervalLink = 250;		
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = immediateUpdate;
	}
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean immediateUpdate)
	{
		// Recovery is clamped to 0-10.
		if (recovery < 0)
			recovery = 0;
		else if (recovery > 10)
			recovery = 10;
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = immediateUpdate;
	}
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, double pollrate, Boolean immediateUpdate)
	{    		
		// The poll rate times 60 becomes the hysteresis, then it is capped when ReportInterval/60
		// is lower. For example, pollrate 2 gives 120, and ReportInterval 60 gives 1.0, which is
		// below 2, so the hysteresis becomes 60.
		sens.setHysteresis((long)(60.0*pollrate));
		if((sens.ReportInterval/60.0) < (sens.getHysteresis()/60L)) {
			sens.setHysteresis((long)sens.ReportInterval);
		}
		sens.setProfileConfig1Dirty(immediateUpdate);
	}
	
	@Deprecated
	public static void UpdateSensorProfileConfig2(Sensor sens,Boolean defaultStateRelay1, Boolean defaultStateRelay2, long pairedSensorIDRelay1, long pairedSensorIDRelay2, Boolean immediateUpdate)
	{
		// Calibration1 and Calibration2 hold the default relay states as 1 or 0. Calibration3 and
		// Calibration4 hold the paired IDs, where values below 1 or equal to Long.MAX_VALUE fall
		// back to the default of 0.
		long newCalibration1 = Long.MIN_VALUE, newCalibration2 = Long.MIN_VALUE, newCalibration3 = pairedSensorIDRelay1, newCalibration4 = pairedSensorIDRelay2;
		if(defaultStateRelay1)
			newCalibration1 = 1;
		else
			newCalibration1 = 0;
		if(defaultStateRelay2)
			newCalibration2 = 1;
		else
			newCalibration2 = 0;
		if (newCalibration3 < 1 || newCalibration3 == Long.MAX_VALUE)
			newCalibration3 = Control_1Base.DefaultCalibration3;
		if (newCalibration4 < 1 || newCalibration4 == Long.MAX_VALUE)
			newCalibration4 = Control_1Base.DefaultCalibration4;
		sens.setCalibration1(newCalibration1);
		sens.setCalibration2(newCalibration2);
		sens.setCalibration3(newCalibration3);
		sens.setCalibration4(newCalibration4);
		sens.setProfileConfig2Dirty(immediateUpdate);
	}
	
	/**
	 * A null argument leaves its setting unchanged. The heartbeat is clamped to 0.017-720 and
	 * copied to both intervals.
	 */
	public static void SensorEdit(
			Sensor sens,
			Double heartBeat,
			Double pollRate,
			Boolean defaultStateRelay1,
			Long pairedSensorIDRelay1,
			Boolean defaultStateRelay2,
			Long pairedSensorIDRelay2,
			Integer recovery
			)
	{
	    GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean writeGenConfig1 = false, writeGenConfig2 = false, writeProConfig1 = false, writeProConfig2 = false;
		if (heartBeat != null) {
			if (heartBeat < 0.017)
				heartBeat = 0.017;
			if (heartBeat > 720)
				heartBeat = 720.0;
			sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
			sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			writeGenConfig1 = true;
		}
		if (pollRate != null) {
			if (pollRate < 0.017)
				pollRate = 0.017;
			if (pollRate > 720)
				pollRate = 720.0;
			// This runs after the heartbeat update, so it compares against the new ReportInterval.
			// The hysteresis is 60 times the smaller of poll rate and report interval; for
			// example, poll rate 10 with report 5 gives 300.
			if (sens.ReportInterval < pollRate)
				sens.setHysteresis((long)(sens.ReportInterval * 60.0));
			else
				sens.setHysteresis((long)(pollRate * 60.0));
			writeProConfig1 = true;
		}
			if(defaultStateRelay1 != null){
				if(defaultStateRelay1){
					sens.setCalibration1(1);
				}else{
					sens.setCalibration1(0);
				}
				writeProConfig2 = true;
			}
			// Paired IDs are stored as given, without the range check that
			// UpdateSensorProfileConfig2 applies.
			if(pairedSensorIDRelay1 != null){
				sens.setCalibration3(pairedSensorIDRelay1 != null? pairedSensorIDRelay1 : Long.MIN_VALUE);
				writeProConfig2 = true;
			}
			if(defaultStateRelay2 != null){
				if(defaultStateRelay2){
					sens.setCalibration2(1);
				}else{
					sens.setCalibration2(0);
				}
				writeProConfig2 = true;
			}
			if(pairedSensorIDRelay2 != null){
				sens.setCalibration4(pairedSensorIDRelay2 != null? pairedSensorIDRelay2 : Long.MIN_VALUE);
				writeProConfig2 = true;
			}
			if (recovery != null) {
				// Recovery is clamped to 0-10 before it is stored.
				if (recovery < 0)
					recovery = 0;
				if (recovery > 10)
					recovery = 10;
				sens.Recovery = recovery != null? recovery : _ApplicationBase.DefaultRecovery;
				writeGenConfig2 = true;
			}

		// All four flags are set on every call, so any group not edited here gets false.
		sens.setGeneralConfig1Dirty(writeGenConfig1);
		sens.setGeneralConfig2Dirty(writeGenConfig2);
		sens.setProfileConfig1Dirty(writeProConfig1);
		sens.setProfileConfig2Dirty(writeProConfig2);
	}
	
}
