/*
 * Decodes a one-byte trigger message into a voltage-present flag and edits a Sensor's
 * configuration fields. Create reads the message, and getData exposes the decoded flag as a single
 * labelled datum. GetDefaults layers event-detection defaults onto the base map. The update
 * helpers and SensorEdit clamp their inputs, keep ActiveStateInterval no larger than
 * ReportInterval, and set the dirty flag of each config group (GeneralConfig1, GeneralConfig2,
 * ProfileConfig1) they write.
 */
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

public class VoltageMeter200VDCBase extends DryContactBase 
{
	public static final long BelroniaApplicationID = 123;
	
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;
	public List<Datum> Data;
	
	public static eApplicationProfileType getProfileType () { return ProfileType; }
	
	@Override
	public List<Datum> getData()
	{
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
		return Arrays.asList(new Datum("Voltage Present:", Presence));
	}
	
	public static VoltageMeter200VDCBase Create(int dataMessageIndex, byte[] data) throws Exception
	{
		VoltageMeter200VDCBase obj = new VoltageMeter200VDCBase();
		// Only data[0] is read, so an empty array throws ArrayIndexOutOfBoundsException.
		obj.Presence = BitConverter.ToBoolean(data[0]);
		return obj;
	}
	
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{         
		// Starts from the shared base defaults; the puts below add or overwrite these five keys as
		// Integer values.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultEventDetectionType", 1);
		dic.put("DefaultEventDetectionPeriod", 50);
		dic.put("DefaultEventDetectionCount", 6);
		dic.put("DefaultRearmTime", 2);
		dic.put("DefaultBiStable", 1);
		return dic;
	}
	
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean setDirty)
	{
		// The heartbeat is stored unclipped here, unlike in SensorEdit; the aware interval is only
		// lowered to match it, e.g. heartBeat 5 with ActiveStateInterval 10 leaves both at 5.
		sens.ReportInterval = heartBeat;
		if (sens.ReportInterval < sens.ActiveStateInterval)
		{
			sens.ActiveStateInterval = sens.ReportInterval;
		}
		// Assigned rather than OR-ed, so passing false clears a flag that was already set.
		sens.GeneralConfig1Dirty = setDirty;
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeHeartBeat, int transmitIntervalLink, Boolean setDirty)
	{
		sens.ReportInterval = heartBeat;
		sens.ActiveStateInterval = activeHeartBeat;

		if (sens.ReportInterval < sens.ActiveStateInterval)
		{
			sens.ActiveStateInterval = sens.ReportInterval;
		}
		
		// Clamps to 0..250, e.g. 300 becomes 250 and -4 becomes 0.
		transmitIntervalLink = transmitIntervalLink < 0 ? 0 : transmitIntervalLink;
		transmitIntervalLink = transmitIntervalLink > 250 ? 250 : transmitIntervalLink;
		sens.TransmitIntervalLink = transmitIntervalLink;
		
		sens.GeneralConfig1Dirty = setDirty;
	}
	
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int failedTransmissionsBeforeLinkMode, Boolean setDirty)
	{
		// Clamps to 0..10, e.g. 15 stored as 10.
		failedTransmissionsBeforeLinkMode = failedTransmissionsBeforeLinkMode < 0 ? 0 : failedTransmissionsBeforeLinkMode;
		failedTransmissionsBeforeLinkMode = failedTransmissionsBeforeLinkMode > 10 ? 10 : failedTransmissionsBeforeLinkMode;
		sens.Recovery = failedTransmissionsBeforeLinkMode;
		sens.GeneralConfig2Dirty = setDirty;
	}
	
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int voltageLevelforReading, int timeToReArm, Boolean setDirty)
	{
		// Stored without checking, unlike SensorEdit which accepts only 0, 1 or 2.
		sens.EventDetectionType = voltageLevelforReading;
		// Clamps to 1..600, e.g. 0 becomes 1.
		timeToReArm = timeToReArm < 1 ? 1 : timeToReArm;
		timeToReArm = timeToReArm > 600 ? 600 : timeToReArm;
		sens.RearmTime = timeToReArm;
		sens.ProfileConfig1Dirty = setDirty;
	}
	
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer voltageLevelforReading, Integer timeToReArm, Integer failedTransmissionsBeforeLinkMode)
	{
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		
		Boolean generalConfig1 = false; //Heart Beat, Aware State Heart Beat
		Boolean generalConfig2 = false; //Failed Flakes before switching to link mode
		Boolean profileConfig1 = false; //Voltage Level for reading, time to re-arm, 
		
		// A null argument means leave that setting unchanged; each block below only touches its
		// own fields and group flag.
		if (heartBeat != null)
		{
			// Clamps to 0.017..720, e.g. 900 becomes 720.
			heartBeat = heartBeat < 0.017 ? 0.017 : heartBeat; //Clip to 1 minute
			heartBeat = heartBeat > 12 * 60 ? 12 * 60 : heartBeat; //Clip to 12 hours
	
			// Both set: aware is capped at the heartbeat, e.g. heartBeat 10 and aware 30 give
			// aware 10; the aware block then clips it again.
			if (awareStateHeartBeat != null)
			{
				//If both values are being set compare both
				awareStateHeartBeat = heartBeat < awareStateHeartBeat ? heartBeat : awareStateHeartBeat;
			}//End If
			else if (heartBeat < sens.ActiveStateInterval)
			{
				//Aware state heartbeat is not getting set, check against existing value
				sens.ActiveStateInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
			}//End If
	
			sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval; //if no beat is set, use default
			generalConfig1 = true;
		}
		
		// Aware only: capped by the stored ReportInterval, e.g. aware 30 with ReportInterval 20
		// stores 20.
		if (awareStateHeartBeat != null)
		{
			awareStateHeartBeat = awareStateHeartBeat < 0.017 ? 0.017 : awareStateHeartBeat; //Clip to 1 minute
			awareStateHeartBeat = awareStateHeartBeat > 12 * 60 ? 12 * 60 : awareStateHeartBeat; //Clip to 12 hours
	
			if (heartBeat != null)
			{
				//If both values are being set compare both
				awareStateHeartBeat = heartBeat < awareStateHeartBeat ? heartBeat : awareStateHeartBeat;
			}//End If
			else if (sens.ReportInterval < awareStateHeartBeat)
			{
				//Heartbeat is not getting set, check against existing value
				awareStateHeartBeat = sens.ReportInterval;
			}//End If
	
			sens.ActiveStateInterval = awareStateHeartBeat != null ? awareStateHeartBeat.doubleValue() : DefaultActiveStateInterval; //if no beat is set, use default
			generalConfig1 = true;
		}
		
		if (voltageLevelforReading != null)
		{
			// Values other than 0, 1 or 2 are ignored and leave ProfileConfig1 unflagged.
			if (voltageLevelforReading == 0)
			{
				sens.EventDetectionType = 0;
				profileConfig1 = true;
			}//End If
			else if (voltageLevelforReading == 1)
			{
				sens.EventDetectionType = 1;
				profileConfig1 = true;
			}//End If
			else if (voltageLevelforReading == 2)
			{
				sens.EventDetectionType = 2;
				profileConfig1 = true;
			}//End If
		}
		
		if (timeToReArm != null)
		{
			// Clamps to 1..600, e.g. 900 becomes 600.
			timeToReArm = timeToReArm < 1 ? 1 : timeToReArm;
			timeToReArm = timeToReArm > 600 ? 600 : timeToReArm;

			sens.RearmTime = timeToReArm != null ? timeToReArm :  Integer.parseInt(dic.get("DefaultRearmTime").toString()); //if no time is set, use default
			profileConfig1 = true;
		}
		
		if (failedTransmissionsBeforeLinkMode != null) 
		{
			// Clamps to 0..10, e.g. -2 becomes 0.
			failedTransmissionsBeforeLinkMode = failedTransmissionsBeforeLinkMode < 0 ? 0 : failedTransmissionsBeforeLinkMode;
			failedTransmissionsBeforeLinkMode = failedTransmissionsBeforeLinkMode > 10 ? 10 : failedTransmissionsBeforeLinkMode;

			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : DefaultRecovery; //if no Mode is set, use default
			generalConfig2 = true;
		}
		
		// The flags are overwritten, not merged, so a group with no arguments in this call is
		// marked clean even if it was dirty before.
		sens.GeneralConfig1Dirty = generalConfig1;
		sens.GeneralConfig2Dirty = generalConfig2;
		sens.ProfileConfig1Dirty = profileConfig1;
	}
}
