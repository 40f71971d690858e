/*
 * Decodes seat payloads into an occupancy flag and a resistance value, and edits a Sensor's
 * configuration. Create reads byte 0 as the flag and a four-byte unsigned value from offset 1,
 * divided by 1000, as KOhms. SensorEdit clamps each argument that is not null, writes it to the
 * Sensor and sets four dirty flags at the end. It takes the lower threshold bound from the map
 * GetDefaults returns. The deprecated UpdateSensor helpers write one configuration group each and
 * set its flag to sendSensorUpdate.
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

public class SeatBase extends _ApplicationBase {
	public static long BelroniaApplicationID = 51;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}
	
	/**
	 * Set by Create to the raw four-byte value divided by 1000.
	 */
	private double KOhms;
	
    public double getKOhms() { 
    	return KOhms; 
    }
	
	private boolean Occupied;
	
    public Boolean getOccupied() { 
    	return Occupied; 
    }
	
    public void setKOhms(double kohms) {
    	KOhms = kohms;
    }
    
    /**
     * Unboxing a null argument throws NullPointerException.
     */
    public void setOccupied(Boolean occupied) {
    	Occupied = occupied;
    }
    	
	public List<Datum> Data;

	@Override
	public List<Datum> getData() {
		// Builds a new list from the two fields on every call.
		return Arrays.asList(new Datum("KOhms", KOhms), new Datum("Occupied", Occupied));
	}

	public void setData(List<Datum> data) {
		this.Data = data;
	}

	public static SeatBase Create(int state, byte[] rawData) throws Exception {
		SeatBase obj = new SeatBase();
		// An empty array throws here, before the try block.
		obj.setOccupied(rawData[0] != 0);
		try
		{
			// A raw value of 4700 gives 4.7. If the conversion throws, for example on a payload of
			// one byte, the exception is dropped and KOhms stays 0.0 while the flag is still set.
			obj.KOhms = BitConverter.ToUInt32(rawData, 1) / 1000.0;
		}
		catch (Exception ex)
		{
		}
		return obj;
	}
	
	static public Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		// SensorEdit reads only DefaultMinimumThreshold (500) from this map. Its upper threshold
		// limit of 10000 is written into the method.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultMinimumThreshold", 500L);
	    dic.put("DefaultMaximumThreshold", 5000L);
	    dic.put("DefaultCalibration1", 5000L);
	    dic.put("DefaultCalibration2", 1L);
	    dic.put("DefaultCalibration3", 1L);
	    dic.put("DefaultCalibration4", 1000L);
		return dic;
	}

	
	static public long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	static public int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	static public int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
	static public int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	static public int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	static public int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
	static public int DefaultRecovery = _ApplicationBase.DefaultRecovery;
	static public byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
	static public int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	static public int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	static public long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
	static public long DefaultMinimumThreshold = 500L;
	static public long DefaultMaximumThreshold = 2000L;
	static public long DefaultCalibration1 = 5000L;
	static public long DefaultCalibration2 = 1L;
	static public long DefaultCalibration3 = 1L;
	static public long DefaultCalibration4 = 1000L;
	static public int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	static public int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	static public int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	static public int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	static public int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    static public void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
    {
    	// Lowers the active-state interval so it is never longer than the new heartbeat.
    	sens.setReportInterval(heartbeat);
      if (sens.getReportInterval() < sens.getActiveStateInterval())
    	  sens.setActiveStateInterval(sens.getReportInterval());
      sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    @Deprecated
    static public void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
    {
    	sens.ReportInterval = heartBeat;
    	sens.setActiveStateInterval(activeStateInterval);
        // Holds the link interval in the range 0 to 250.
        if (transmitIntervalLink < 0)
            transmitIntervalLink = 0;
        else if (transmitIntervalLink > 250)
            transmitIntervalLink = 250;
      sens.TransmitIntervalLink = transmitIntervalLink;
      sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    static public void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
    {
        // Holds recovery in the range 0 to 10.
        if (recovery < 0)
            recovery = 0;
        if (recovery > 10)
            recovery = 10;
      sens.Recovery = recovery;
      sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    @Deprecated
    static public void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double maximumThreshold, Boolean sendSensorUpdate)
    {
      sens.setMeasurementsPerTransmission(measurementsPerTransmission);
      // Scales by 1000, then clamps to the range from the static minimum (500) to 10000, so 0.2
      // becomes 200 and is raised to 500.
      sens.setMaximumThreshold((long)(maximumThreshold * 1000));
      if (sens.getMaximumThreshold() < DefaultMinimumThreshold)
    	  sens.setMaximumThreshold(DefaultMinimumThreshold);
      if (sens.getMaximumThreshold() > 10000)
    	  sens.setMaximumThreshold(10000);
      sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    @Deprecated
    static public void UpdateSensorProfileConfig2(Sensor sens, double assessmentInterval, Boolean sendSensorUpdate) throws Exception
    {
    	// Scales by 1000 without clamping, so 2.5 becomes 2500.
    	sens.setCalibration1((long)(assessmentInterval * 1000));
    	sens.setProfileConfig2Dirty(sendSensorUpdate);
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Double maximumThreshold, Double assessmentInterval, 
    		Integer failedTransmissionsBeforeLinkMode){
    	// Takes the lower threshold bound for this sensor's firmware version and generation. A
    	// null argument in the calls below leaves the matching setting unchanged.
    	Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
    	Boolean generalConfig1 = false;
    	Boolean generalConfig2 = false;
    	Boolean profileConfig1 = false;
    	Boolean profileConfig2 = false;
    	// Holds the heartbeat in the range 0.017 to 720. If no aware interval is given, a stored
    	// active interval longer than the heartbeat is lowered to it.
    	if(heartBeat != null){
    		if(heartBeat < (0.017)){
    			heartBeat = 0.017;
    		}
    		if(heartBeat > (720)){
    			heartBeat = 720D;
    		}
    		if(awareStateHeartBeat != null){
    			if(heartBeat < (awareStateHeartBeat)){
    				awareStateHeartBeat = heartBeat;
        		}
    		}else{
    			if(heartBeat < (sens.getActiveStateInterval())){
    				sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
    			}	
    		}
    		sens.ReportInterval = heartBeat != null ? heartBeat: DefaultReportInterval;
    		generalConfig1 = true;
        }
    	// Clamps to the range 0.017 to 720, then caps at the new heartbeat or, if none was given,
    	// at the stored report interval.
    	if(awareStateHeartBeat != null){
    		if(awareStateHeartBeat < (0.017)){
    			awareStateHeartBeat = 0.017;
    		}
    		if(awareStateHeartBeat > (720)){
    			awareStateHeartBeat = 720D;
    		}
    		if(heartBeat != null){
    			if(heartBeat < (awareStateHeartBeat)){
    				awareStateHeartBeat = heartBeat;
        		}
    		}else{
    			if(sens.ReportInterval < awareStateHeartBeat){
        			awareStateHeartBeat = sens.ReportInterval;
        		}
    		}
      	  	sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
    		generalConfig1 = true;
    	}
    	
    	if(maximumThreshold != null){
    		  // Scaled by 1000 and held between the map minimum and 10000, so 3.0 becomes 3000 and
    		  // 12 becomes 10000. If the result is below the stored minimum threshold, it is
    		  // raised to equal it: a stored minimum of 4000 turns 3000 into 4000.
    		  long max = (long) (maximumThreshold * 1000);
    		  if(max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())){
    			  max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
        	  }
    		  if(max > (10000)){
    			  max = 10000L;
        	  }
    		  sens.setMaximumThreshold(max);
    		  if (sens.getMaximumThreshold() < sens.getMinimumThreshold()){
    			  sens.setMaximumThreshold(sens.getMinimumThreshold());
                }
    		  profileConfig1 = true;
    	  }
    	
    	if(assessmentInterval != null){
    		// Held in the range 1 to 600 and scaled by 1000 into Calibration1, so 2.5 becomes
    		// 2500. This is the only branch that marks profileConfig2.
    		if(assessmentInterval < (1)){
    			assessmentInterval = 1.0;
        	  }
    		if(assessmentInterval > (600)){
    			assessmentInterval = 600.0;
        	  }
    		long hyst =  (long)(assessmentInterval * 1000);
    	      sens.setCalibration1(hyst);
    	      profileConfig2 = true;
    	}
    	
    	if(failedTransmissionsBeforeLinkMode != null){
    		// Holds recovery in the range 0 to 10.
    		if(failedTransmissionsBeforeLinkMode < (0)){
    			failedTransmissionsBeforeLinkMode = 0;
        	  }

    		if(failedTransmissionsBeforeLinkMode > (10)){
    			failedTransmissionsBeforeLinkMode = 10;
        	  }
    		sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode: DefaultRecovery;
    		generalConfig2 = true;
    	}
    	    	
    	// All four flags are written every time, so a group not touched in this call has its flag
    	// cleared.
    	sens.setGeneralConfig1Dirty(generalConfig1);
    	sens.setGeneralConfig2Dirty(generalConfig2);
    	sens.setProfileConfig1Dirty(profileConfig1);
    	sens.setProfileConfig2Dirty(profileConfig2);
    }
}
