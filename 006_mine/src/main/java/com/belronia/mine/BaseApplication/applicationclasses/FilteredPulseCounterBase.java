/*
 * Decodes a pulse count from a sensor payload, builds a six-byte calibration command frame, and
 * supplies static defaults and helpers that write range-limited settings onto a Sensor. Each
 * Update helper works on its own: it copies values onto the Sensor, then sets one config group's
 * dirty flag from sendSensorUpdate, so passing false clears a flag that an earlier call set. No
 * state is kept between calls apart from the Sensor passed in.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;

import java.util.Arrays;
import java.util.List;

public class FilteredPulseCounterBase extends _ApplicationBase
{
	/**
	 * Static, so it is hidden rather than overridden; code reads the value through the class name
	 * it uses.
	 */
	public static long BelroniaApplicationID = 73l;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	/**
	 * Set only by Create; getData reports it as the single "Count" datum.
	 */
	public int Count;

	public List<Datum> Data;
	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum("Count", Count));
	}
	
	
	public static byte[] CalibrateFrame(long factor)
	{
        // Layout: a leading command byte, four bytes of the factor at indices 1 to 4, and a
        // trailing byte; arraycopy takes exactly four bytes from the start of
        // BitConverter.getBytes' result.
        byte[] cmd = new byte[6];
        cmd[0] = 0x74;
        System.arraycopy((BitConverter.getBytes((factor))), 0, cmd, 1, 4);
        cmd[5] = 0x03;
        
		return cmd;
	}

	
	public static FilteredPulseCounterBase Create(int dataVersion, byte[] payload) throws Exception
	{
		FilteredPulseCounterBase retVal = new FilteredPulseCounterBase();
		// Reads from offset 0, so the payload needs at least four bytes; dataVersion is not
		// consulted.
		retVal.Count = BitConverter.ToUInt32(payload, 0);
		return retVal;
	}
	
	
	//configuration defaults
	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	/**
	 * Copied once when the class initializes, so a later change to an _ApplicationBase field is
	 * not seen here, though DefaultTimeOfDayActive refers to the same array.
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
	public static long DefaultMinimumThreshold = -1l;
	public static long DefaultMaximumThreshold = -1l;
	/**
	 * The setters in UpdateSensorProfileConfig2 use Calibration1 for edge, Calibration3 for
	 * accumulate and Calibration4 for filter, so these defaults mean edge 0, no accumulation and
	 * filter 1.
	 */
	public static long DefaultCalibration1 = 0l;
	public static long DefaultCalibration2 = 630l;
	public static long DefaultCalibration3 = 0l;
	public static long DefaultCalibration4 = 1l;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	
	/**
	 * Keeps ActiveStateInterval no larger than ReportInterval: heartbeat 5 with active 10 lowers
	 * active to 5, while an active value of 3 is kept.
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
	 * The active interval is written first and then capped, so a request of 30 with heartbeat 20
	 * ends as 20; a link value of 300 becomes 250.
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
	 * The two counts are stored as the minimum and maximum thresholds without range checks; only
	 * the ProfileConfig1 flag changes.
	 */
	public static void UpdateSensorProfileConfig1(Sensor sens, long awareOverflowCount, long overflowCount, Boolean sendSensorUpdate)
	{
		//update values specific to this application type
		sens.setMinimumThreshold(awareOverflowCount);
		sens.setMaximumThreshold(overflowCount);
		
		//mark dirty flag
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}
	
	/**
	 * Edge and filter are each limited to 0..2 (edge 5 becomes 2, filter -1 becomes 0); a null
	 * accumulate throws NullPointerException when unboxed.
	 */
	public static void UpdateSensorProfileConfig2(Sensor sens, Boolean accumulate, int edge, int filter, Boolean sendSensorUpdate)
	{
		//update values specific to this application type
		if (edge > 2)
		{
			edge = 2;
		}
		else if (edge < 0)
		{
			edge = 0;
		}
		sens.setCalibration1(edge);
		sens.setCalibration3(((accumulate) ? 1L : 0L));
		if (filter > 2)
		{
			filter = 2;
		}
		else if (filter < 0)
		{
			filter = 0;
		}
		sens.setCalibration4(filter);
		
		//mark dirty flag
		sens.setProfileConfig2Dirty(sendSensorUpdate);
	}
}
