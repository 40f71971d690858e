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

/**
 * Trigger-profile application whose only reading is a presence flag taken from the first payload
 * byte.
 */
public class WaterAreaBase extends _ApplicationBase 
{
	public static final long BelroniaApplicationID  = 78;
	
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;
	public static eApplicationProfileType getProfileType (){ return ProfileType; }

	public boolean Present;
	public List<Datum> Data;

	public boolean isPresent ()
	{
		return Present;
	}//End Get

	public void setPresent (boolean presence)
	{
		Present = presence;
	}//End Set

	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum("Present", Present));
	}

	/**
	 * Only data[0] is read, so an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static WaterAreaBase Create(int dataMessageIndex, byte[] data) throws Exception
	{
		WaterAreaBase obj = new WaterAreaBase();
		obj.Present = BitConverter.ToBoolean(data[0]);
		return obj;
	}//End Function

	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultEventDetectionType", 0);
		dic.put("DefaultEventDetectionPeriod", 50);
		dic.put("DefaultEventDetectionCount", 30);
		dic.put("DefaultRearmTime", 1);
		dic.put("DefaultBiStable", 1);
		
		// On Alta this put replaces the count of 30 set above with 9.
		if (platform == eFirmwareGeneration.Alta) 
			dic.put("DefaultEventDetectionCount", 9); 
		
		return dic;
	}

	/**
	 * A null argument leaves that setting unchanged. This method goes through the Sensor setters
	 * where they exist.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer enterAwareStateWhenWaterIs, Integer timeToReArm, Integer failedTransmissionsBeforeLinkMode)
	{
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		
		Boolean generalConfig1 = false; //Heart Beat, Aware State Heart Beat
		Boolean generalConfig2 = false; //Failed Flakes before switching to link mode
		Boolean profileConfig1 = false; //Aware state trigger, time to re-arm
		
		// The heartbeat is clipped first so the aware-state block below compares against the
		// clipped value.
		if (heartBeat != null)
		{
			heartBeat = heartBeat < 0.017 ? 0.017 : heartBeat; //Clip to 1 minute
			heartBeat = heartBeat > 12 * 60 ? 12 * 60 : heartBeat; //Clip to 12 hours
	
			// When both are given, the aware value is capped here and again after its own
			// clipping, e.g. 10 and 30 give 10.
			if (awareStateHeartBeat != null)
			{
				//If both values are being set compare both
				awareStateHeartBeat = heartBeat < awareStateHeartBeat ? heartBeat : awareStateHeartBeat;
			}//End If
			else if (heartBeat < sens.getActiveStateInterval())
			{
				//Aware state heartbeat is not getting set, check against existing value
				sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
			}//End If
	
			sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval; //if no beat is set, use default
			generalConfig1 = true;
		}//End If
		
		// With no new heartbeat, the aware value is capped by the stored ReportInterval.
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
	
			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval); //if no beat is set, use default
			generalConfig1 = true;
		}//End If
		
		// Only 0, 1 and 2 are written. Other values are ignored and leave profileConfig1
		// untouched.
		if (enterAwareStateWhenWaterIs != null)
		{
			if (enterAwareStateWhenWaterIs == 0)
			{
				sens.setEventDetectionType(0);
				profileConfig1 = true;
			}//End If
			else if (enterAwareStateWhenWaterIs == 1)
			{
				sens.setEventDetectionType(1);
				profileConfig1 = true;
			}//End If
			else if (enterAwareStateWhenWaterIs == 2)
			{
				sens.setEventDetectionType(2);
				profileConfig1 = true;
			}//End If
		}//End If
		
		if (timeToReArm != null)
		{
			// Clamped to 1..600.
			timeToReArm = timeToReArm < 1 ? 1 : timeToReArm;
			timeToReArm = timeToReArm > 600 ? 600 : timeToReArm;
	
			sens.setRearmTime(timeToReArm != null ? timeToReArm : Integer.parseInt(dic.get("DefaultRearmTime").toString())); //if no time is set, use default
			profileConfig1 = true;
		}//End If
		
		if (failedTransmissionsBeforeLinkMode != null)
		{
			// Clamped to 0..10.
			failedTransmissionsBeforeLinkMode = failedTransmissionsBeforeLinkMode < 0 ? 0 : failedTransmissionsBeforeLinkMode;
			failedTransmissionsBeforeLinkMode = failedTransmissionsBeforeLinkMode > 10 ? 10 : failedTransmissionsBeforeLinkMode;
	
			sens.Recovery = (failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery; //if no Mode is set, use default
			generalConfig2 = true;
		}//End If
		
		// These are assignments, so a flag not touched by this call is reset to false.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
	}

}//End Class
