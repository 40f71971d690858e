/*
 * Decodes a presence reading from the first payload byte into the Presence field inherited from
 * DryContactBase, and supplies static defaults and helpers that write range-limited settings onto
 * a Sensor. The static ID, profile type and defaults hide the same-named statics of the parent
 * instead of overriding them. Each Update helper copies its values onto the Sensor and then sets
 * one config group's dirty flag from sendSensorUpdate, so passing false clears an earlier flag.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;

import java.util.Arrays;
import java.util.List;

public class FiveVoltDetectionBase extends DryContactBase
{
	/**
	 * Static, so DryContactBase.BelroniaApplicationID still reads 3; only this class name gives 71.
	 */
	public static long BelroniaApplicationID = 71;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;
	
	
	public List<Datum> Data;
	@Override
	public List<Datum> getData()
	{
		// Reports Presence as the only datum.
		return Arrays.asList(new Datum("Voltage Presentextends", Presence));
	}

	
	public static FiveVoltDetectionBase Create(int dataVersion, Byte[] payload)throws Exception
	{
		FiveVoltDetectionBase retVal = new FiveVoltDetectionBase();
		// Only payload[0] is read, and it is unboxed and compared as a signed byte, so 0 and any
		// negative value (0x80 is -128) give false; a null element or an empty array throws.
		retVal.Presence = payload[0] > 0;
		return retVal;
	}
	
	//configuration defaults
	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	/**
	 * Copied when this class initializes; reassigning the _ApplicationBase field later does not
	 * change these values.
	 */
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
	public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
	
	//configuration defaults specific to this application type
	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	public static long DefaultHysteresis =  _ApplicationBase.DefaultHysteresis;
	public static long DefaultMinimumThreshold = _ApplicationBase.DefaultMinimumThreshold;
	public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
	public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
	public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
	public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
	/**
	 * These five event-detection defaults are set here instead of being copied from
	 * _ApplicationBase.
	 */
	public static int DefaultEventDetectionType = 1;
	public static int DefaultEventDetectionPeriod = 50;
	public static int DefaultEventDetectionCount = 6;
	public static int DefaultRearmTime = 2;
	public static int DefaultBiStable = 1;
	
	/**
	 * ActiveStateInterval is lowered to the heartbeat when it is larger, such as heartbeat 5 with
	 * active 10 giving active 5.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
	{
		//set timer values
		sens.ReportInterval = heartbeat;
		if(sens.ReportInterval < sens.getActiveStateInterval())
		{
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		
		//mark dirty flag
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	/**
	 * The requested active interval is applied and then capped at the heartbeat; the link value is
	 * limited to 0..250, so 300 becomes 250.
	 */
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
	{
		//set timer values
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		if(sens.ReportInterval < sens.getActiveStateInterval())
		{
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		
		//clamp link timeout to 0..250
		if(transmitIntervalLink < 0)
		{
			transmitIntervalLink = 0;
		}
		else if(transmitIntervalLink > 250)
		{
			transmitIntervalLink = 250;
		}			
		sens.TransmitIntervalLink = transmitIntervalLink;
		
		//mark dirty flag
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	/**
	 * Recovery is limited to 0..10 (15 becomes 10, -3 becomes 0); only the GeneralConfig2 flag
	 * changes.
	 */
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
		//update recovery count, clamped to 0..10
		if(recovery < 0)
		{
			recovery = 0;
		}
		else if(recovery > 10)
		{
			recovery = 10;
		}			
		sens.Recovery = recovery;
		
		//mark dirty flag
		sens.GeneralConfig2Dirty = sendSensorUpdate;			
	}
	
	/**
	 * The event detection type is stored without a range check, while rearm time is limited to
	 * 1..600 (0 becomes 1, 900 becomes 600).
	 */
	public static void UpdateSensorProfileConfig1(Sensor sens, int eventDectionType, int rearmTime, Boolean sendSensorUpdate)
	{
		//update event detection type
		sens.setEventDetectionType(eventDectionType);
		
		//update rearm time, clamped to 1..600
		if(rearmTime < 1)
		{
			rearmTime = 1;
		}
		else if(rearmTime > 600)
		{
			rearmTime = 600;
		}
		sens.setRearmTime(rearmTime);
		
		//mark dirty flag
		sens.setProfileConfig1Dirty(sendSensorUpdate);			
	}

}
