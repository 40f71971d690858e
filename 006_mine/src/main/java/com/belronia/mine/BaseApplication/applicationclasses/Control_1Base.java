/*
 * Models a two-relay control application: Create decodes both relay states from bit 0 and bit 1 of
 * the first payload byte, and getData reports them as two Datum entries. ControlFrame builds the
 * 13-byte 't' command that drives both relays with durations and wraps it in a one-element Command
 * list. The remaining static helpers edit a Sensor's settings. The poll interval is kept in the
 * Sensor's hysteresis field as interval times 60, and the relay default states and paired sensor
 * IDs are kept in Calibration1 to 4. SensorEdit is the current path, and the deprecated Update
 * methods each write one configuration block and set its dirty flag.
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
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}
	
	/**
	 * Decoded by Create from bit 0 and bit 1 of the first payload byte.
	 */
	public boolean RelayState1;
	public boolean RelayState2;		
	
	@Override
	public List<Datum> getData() {
		return new CopyOnWriteArrayList<Datum>(Arrays.asList(
				new Datum("RelayState1", RelayState1),
				new Datum("RelayState2", RelayState2)

				));
	}
	
	public static Control_1Base Create(int state, byte[] rawData)
	{	
		Control_1Base obj = new Control_1Base();		
		// For example, first byte 0x03 sets both relays on, 0x02 only relay 2 and 0x00 neither;
		// the other bits are ignored.
		obj.RelayState1 = (rawData[0] & 0x01) != 0x00;
		obj.RelayState2 = (rawData[0] & 0x02) != 0x00;
		
		return obj;
	}
	
	/**
	 * Frame layout: byte 0 is 't', bytes 1 to 4 hold the sensor ID, byte 5 is profile 3, bytes 6
	 * and 7 hold the relay states, bytes 8 to 9 and 10 to 11 hold the two durations, and byte 12
	 * holds the queue ID.
	 */
	public static List<Command> ControlFrame(
			int sensorID,
	        int relayState1,
	        int relayState2,
	        int duration1,
	        int duration2,
	        int queueID) throws Exception
	{
		try
		{
			byte[] api = new byte[13];
			api[0] = 't';                               // Packet Header
			System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);     // Sensor ID (4 bytes)
			api[5] = 3; //control profile

			api[6] = (byte) relayState1;
			api[7] = (byte) relayState2;
			// Negative durations are raised to 0 before BitConverter.getTwoBytes writes each one
			// into its two-byte slot.
			if (duration1 < 0) duration1 = 0;
			if (duration2 < 0) duration2 = 0;
			System.arraycopy(BitConverter.getTwoBytes(duration1), 0, api, 8, 2);
			System.arraycopy(BitConverter.getTwoBytes(duration2), 0, api, 10, 2);

			// The queue ID is cast to one byte in the frame but kept whole as the command's state
			// identifier.
			api[12] = (byte) queueID;

			List<Command> commandList = new CopyOnWriteArrayList<Command>();

			Command comm = new Command();
			// The command type and subtype are copied from frame bytes 0 and 5, so they always
			// match the frame itself.
			comm.setCommandSubType(api[5]);
			comm.setCommandType(api[0]);
			comm.setFrames(api);
			comm.setStateIdentifier(queueID);			

			commandList.add(comm);

			return commandList;
		}
		catch (Exception ex){
			// The exception is printed and then rethrown unchanged, so callers still receive it.
			ex.printStackTrace();
			
			throw ex;
		}
	}
	
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String, Object> dic =  _ApplicationBase.GetDefaults(version, platform);
		
		//The defaults changed in firmware version 2.5.2.0
		
		dic.put("DefaultTransmitIntervalLink", version.compareTo(new Version("2.5.2.0")) == -1 ? 101 : 1);
		dic.put("DefaultHysteresis", 60L);
		dic.put("DefaultCalibration1", 0L);
		dic.put("DefaultCalibration2" , 0L);
		dic.put("DefaultCalibration3" , 0L);
		dic.put("DefaultCalibration4" , 0L);
		
		return dic;
	}

	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	/**
	 * Equals the value GetDefaults gives for firmware below 2.5.2.0.
	 */
	public static int DefaultTransmitIntervalLink = 101;
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
	public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	/**
	 * In the times-60 encoding of the poll interval used by the methods below, 60 stands for an
	 * interval of 1.
	 */
	public static long DefaultHysteresis = 60L;
	public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
	public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	public static long DefaultCalibration1 = 0L;
	public static long DefaultCalibration2 = 0L;
	public static long DefaultCalibration3 = 0L;
	public static long DefaultCalibration4 = 0L;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;	
	
	/**
	 * Caps the poll interval at the new heartbeat; heartbeat 0.5 with hysteresis 60 gives 60/60 =
	 * 1 > 0.5, so hysteresis becomes 30 and profile config 1 is flagged. Unlike the compass
	 * version, the active-state interval is always set equal to the report interval.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
	    sens.ReportInterval = heartBeat;
	    if (sens.ReportInterval < sens.getHysteresis() / 60L) {
	    	sens.setHysteresis((long) (sens.ReportInterval * 60));
	    	sens.setProfileConfig1Dirty(sendSensorUpdate);
	    }
	    
	    sens.setActiveStateInterval(sens.ReportInterval);
	    
	    sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	//** WARNING: This method has been deprecated.  Use 'SensorEdit' method instead. **
	@Deprecated	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, int transmitIntervalLink, Boolean sendSensorUpdate) {
	    // Same heartbeat and poll-interval handling as UpdateSensorHeartBeat, plus the link
	    // transmit interval.
	    sens.ReportInterval = heartBeat;
	    sens.setActiveStateInterval(sens.ReportInterval);
	    
	    if (sens.ReportInterval < sens.getHysteresis() / 60L) {
	    	sens.setHysteresis((long) (sens.ReportInterval * 60));
	    	sens.setProfileConfig1Dirty(sendSensorUpdate);
	    }
	    // Clamps the link interval to 0 to 250.
	    if (transmitIntervalLink < 0) transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250) transmitIntervalLink = 250;	    
	    sens.TransmitIntervalLink = transmitIntervalLink;
	    
	    sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	//** WARNING: This method has been deprecated.  Use 'SensorEdit' method instead. **
	@Deprecated public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
	    // Clamps recovery to 0 to 10.
	    if (recovery < 0) recovery = 0;
	    if (recovery > 10) recovery = 10;
	    
	    sens.Recovery = recovery;  
	    
	    sens.GeneralConfig2Dirty = sendSensorUpdate;
	}
	
	//** WARNING: This method has been deprecated.  Use 'SensorEdit' method instead. **
	@Deprecated public static void UpdateSensorProfileConfig1(Sensor sens, double pollrate, Boolean sendSensorUpdate) {
	    // Stores the poll rate times 60, but never more than the report interval times 60; poll
	    // rate 10 with report interval 5 stores 300.
	    sens.setHysteresis((long) (pollrate * 60.0));
	    if (sens.ReportInterval < pollrate) {
	        sens.setHysteresis((long) (sens.ReportInterval * 60));
	    }
	    sens.setProfileConfig1Dirty(sendSensorUpdate);
	}
	
	//** WARNING: This method has been deprecated.  Use 'SensorEdit' method instead. **
	@Deprecated public static void UpdateSensorProfileConfig2(Sensor sens, 
			Boolean defaultState1, 
			Boolean defaultState2, 
			long pairedSensorID1, 
			long pairedSensorID2, 
			Boolean sendSensorUpdate) {
	    
	    // Both values are replaced just below; unboxing a null defaultState1 or defaultState2
	    // throws NullPointerException, so both must be non-null.
	    long relayState1 = Long.MIN_VALUE;
	    long relayState2 = Long.MIN_VALUE;
	    
	    if (defaultState1) relayState1 = 1;
	    else relayState1 = 0;
	    if (defaultState2) relayState2 = 1;
	    else relayState2 = 0;
	    
	    // A paired ID below 1, or equal to Long.MAX_VALUE, falls back to the class default for
	    // that calibration slot.
	    if (pairedSensorID1 < 1 || pairedSensorID1 == Long.MAX_VALUE) pairedSensorID1 = Control_1Base.DefaultCalibration3;
	    if (pairedSensorID2 < 1 || pairedSensorID2 == Long.MAX_VALUE) pairedSensorID2 = Control_1Base.DefaultCalibration4;

	    sens.setCalibration1(relayState1);
	    sens.setCalibration2(relayState2);
	    sens.setCalibration3(pairedSensorID1);
	    sens.setCalibration4(pairedSensorID2); 
	    
	    sens.setProfileConfig2Dirty(sendSensorUpdate);
	}
	
	/**
	 * Each non-null argument is range-checked where shown, written to the Sensor and marks its
	 * configuration block; nulls leave settings alone. The heartbeat is handled first, so the poll
	 * check compares against the updated report interval.
	 */
	public static void SensorEdit(
			Sensor sens,
			Double heartBeat,
			Double pollInterval,
			Boolean defaultStateRelay1,
			Long pairedSensorIDRelay1,
			Boolean defaultStateRelay2,
			Long pairedSensorIDRelay2,
			Integer failedTransmissionsBeforeLinkMode)
	{
		Version versionFloor = new Version(sens.FirmwareVersion);
		Control_1Base.GetDefaults(versionFloor, sens.GenerationType);
				
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		if (heartBeat != null)
		{
			if (heartBeat < 0.017)
			{
				heartBeat = 0.017;
			}
			if (heartBeat > 720)
			{
				heartBeat = 720.0; //2 per day
			}
			
			// Both the active-state and the report interval take the clamped heartbeat.
			sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
			
			sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			
			generalConfig1 = true;
		}
		if (pollInterval != null)
		{
			if (pollInterval < 0.017)
			{
				pollInterval = 0.017;
			}
			if (pollInterval > 720)
			{
				pollInterval = 720.0; //2 per day
			}
			
			// Stores the smaller of the report interval and the poll interval, times 60; report 10
			// with poll 15 stores 600, and report 20 with poll 15 stores 900.
			if (sens.ReportInterval < pollInterval)
			{
				sens.setHysteresis((long)(sens.ReportInterval * 60));
			}
			else
			{
				sens.setHysteresis((long)(pollInterval * 60));
			}
			
			profileConfig1 = true;			
		}
		// Relay 1 default state is stored in Calibration1 as 1 for true and 0 for false.
		if (defaultStateRelay1 != null)
		{
			if (defaultStateRelay1.booleanValue())
			{
				sens.setCalibration1(1);
			}
			else
			{
				sens.setCalibration1(0);
			}
			
			profileConfig2 = true;
		}
		if (pairedSensorIDRelay1 != null)
		{
			// The paired ID is stored as given, without the below-1 fallback that
			// UpdateSensorProfileConfig2 applies.
			sens.setCalibration3(pairedSensorIDRelay1 != null ? pairedSensorIDRelay1 : Long.MIN_VALUE);
			
			profileConfig2 = true;			
		}
		if (defaultStateRelay2 != null)
		{
			if (defaultStateRelay2.booleanValue())
			{
				sens.setCalibration2(1);
			}
			else
			{
				sens.setCalibration2(0);
			}
							
			profileConfig2 = true;			
		}		
		if (pairedSensorIDRelay2 != null)
		{
			sens.setCalibration4(pairedSensorIDRelay2 != null ? pairedSensorIDRelay2 : Long.MIN_VALUE);
			
			profileConfig2 = true;
		}
		if (failedTransmissionsBeforeLinkMode != null)
		{
			// Clamps the recovery count to 0 to 10.
			if (failedTransmissionsBeforeLinkMode < 0)
			{
				failedTransmissionsBeforeLinkMode = 0;
			}
			
			if (failedTransmissionsBeforeLinkMode > 10)
			{
				failedTransmissionsBeforeLinkMode = 10;
			}
			
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			
			generalConfig2 = true;
		}
		
		// Every call writes all four flags, so blocks not edited in this call are set to not
		// dirty.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
		
	}

}
