/*
 * Turns a pulse-counter payload into a single "Count" datum, builds the calibration command frame
 * for a sensor, and holds the default configuration values for this application, most copied from
 * _ApplicationBase. Create decodes rawData into Count, and getData then reports that value. The
 * static Update methods clamp their inputs, write them onto a Sensor's fields, and set the
 * matching config group's dirty flag to sendSensorUpdate.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;

import java.util.Arrays;
import java.util.List;

public class HorizonPulseCounterBase extends _ApplicationBase 
{
	public static long BelroniaApplicationID = 90;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	
	public List<Datum> Data;
	public long Count;
	
	/**
	 * Get Calculated Data *
	 */
	
	@Override
	public List<Datum> getData() 
	{
		// Count is the only value reported, so the list always has one entry.
		Datum[] datums = { 
			new Datum("Count", this.Count), 
		};
		return Arrays.asList(datums); 
	}
	
	
	/*****************Add Calibrate Function Declaration Below **********************************/
	public static byte [] CalibrateFrame(long sensorID)
	{
		// Frame layout: byte 0 is the character 't', bytes 1 to 4 are the first four bytes
		// BitConverter.getBytes returns for the ID, and byte 5 is the command code.
		byte [] frame = new byte[6];
		frame[0] = 't';
		System.arraycopy(BitConverter.getBytes(sensorID), 0, frame, 1, 4);
		frame[5] = 3; // 3 for Calibration
		return frame;
	}

	/****************Add Create Function Declaration Below***************************************/
	public static HorizonPulseCounterBase Create(int frameType, byte[] rawData) throws Exception 
	{
		HorizonPulseCounterBase entity = new HorizonPulseCounterBase();
		Extensions.debug(Extensions.hexStr(rawData),52); // use for rawData log
		// Count comes from the 64-bit value at offset 0 of rawData; frameType plays no part in the
		// decoding.
		entity.Count = BitConverter.toInt64(rawData, 0);
		return entity;
	}
	
	/****************Config Default Value Declarationas Below *****************/
	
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
	public static long DefaultMinimumThreshold = -1;
	public static long DefaultMaximumThreshold = -1;
	/**
	 * These match the encodings used in UpdateSensorProfileConfig2: Calibration1 holds edge (0),
	 * Calibration3 holds accumulate (1 means true), and Calibration4 holds filter (2).
	 */
	public static long DefaultCalibration1 = 0;
	public static long DefaultCalibration2 = 1200;
	public static long DefaultCalibration3 = 1;
	public static long DefaultCalibration4 = 2;
	
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	
	
	/****************Default Value Declarations Up To Here*************************************/
	

	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
	{
		sens.ReportInterval=heartbeat;
		// The active state interval is never left above the heartbeat; for example, heartbeat 10
		// with active interval 60 lowers the active interval to 10.
		if (sens.ReportInterval < sens.getActiveStateInterval()) sens.setActiveStateInterval(sens.ReportInterval);
		// The flag is assigned, not combined, so passing false clears an update that is already
		// pending.
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
	{
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		// The active interval is set first and then capped, so a requested value larger than the
		// heartbeat ends up equal to it.
		if (sens.ReportInterval < sens.getActiveStateInterval()) sens.setActiveStateInterval(sens.ReportInterval);
		
		// The value is kept in 0..250; for example, 300 becomes 250 and -5 becomes 0.
		if (transmitIntervalLink < 0)
		{
			transmitIntervalLink = 0;
		}else if (transmitIntervalLink > 250)
		{
			transmitIntervalLink = 250;
		}
		sens.TransmitIntervalLink = transmitIntervalLink;
		
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
		// Recovery is kept in 0..10, so 12 is stored as 10.
		if (recovery < 0)
		{
			recovery = 0;
		}
		if (recovery > 10)
		{
			recovery = 10;
		}
		sens.Recovery = recovery;
		
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	public static void UpdateSensorProfileConfig1(Sensor sens, long awareOverflowCount, long overflowCount, Boolean sendSensorUpdate)
	{
		// The aware overflow count is stored as the minimum threshold and the overflow count as
		// the maximum, with no range checks.
		sens.setMinimumThreshold(awareOverflowCount);
		sens.setMaximumThreshold(overflowCount);
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	public static void UpdateSensorProfileConfig2(Sensor sens, Boolean accumulate, int edge, int filter, Boolean sendSensorUpdate)
	{
		// Edge is kept in 0..2 before it is stored in Calibration1.
		if (edge > 2)
		{
			edge = 2;
		}else if (edge < 0)
		{
			edge = 0;
		}
		sens.setCalibration1(edge);
		
		// Calibration3 holds accumulate as 1 or 0.
		sens.setCalibration3(accumulate ? 1 : 0);
		
		// Filter is kept in 0..2, the same as edge, and is stored in Calibration4.
		if (filter > 2)
		{
			filter = 2;
		}else if (filter < 0)
		{
			filter = 0;
		}
		sens.setCalibration4(filter);
		sens.setProfileConfig2Dirty(sendSensorUpdate);
	}

}
