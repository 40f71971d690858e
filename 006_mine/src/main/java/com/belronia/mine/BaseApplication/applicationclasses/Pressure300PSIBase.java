/*
 * Decodes a pressure reading from a sensor payload, supplies default configuration values, builds
 * an 8-byte calibration command and applies range-clamped configuration edits to a Sensor. Create
 * scales the raw 16-bit value into Pressure, and getData wraps it as a Datum. GetDefaults layers
 * this application's values over the base map, and SensorEdit reads that map. The update methods
 * each write one group of Sensor settings and set the dirty flag for that group, which marks it
 * for sending. Calibration itself is handed to PressureNPSIBase.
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

public class Pressure300PSIBase extends _ApplicationBase
{
	public static long BelroniaApplicationID = 82;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	/**
	 * Reading in PSI, derived from a value carried in tenths of PSI.
	 */
	public double Pressure;
	
	public static eApplicationProfileType getProfileType()
	{
		return ProfileType;
	}
	
	public List<Datum> Data;
	
	/**
	 * Builds a new fixed-size list from the current Pressure on every call, rather than returning
	 * the Data field.
	 */
	public List<Datum> getData()
	{
		return Arrays.asList(
		
		new Datum("Pressure", Pressure)
		
		);		
	}
	
	public static Pressure300PSIBase Create(int state, byte[] rawData) throws Exception{
		
		Pressure300PSIBase obj = new Pressure300PSIBase();
		
		// Reads an unsigned 16-bit value at offset 0, so rawData needs at least two bytes, and
		// divides by ten: a raw 3000 becomes 300.0 PSI, and the largest raw value gives 6553.5.
		obj.Pressure = BitConverter.ToUInt16(rawData, 0) / 10.00;
		
		return obj;
	}
	
	
	/**
	 * Begins with the base defaults and then overwrites the keys below; the threshold values are
	 * in tenths of PSI, so 3000 means 300 PSI.
	 */
	public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generation)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generation);
		
		dic.put("DefaultHysteresis", 0L);
		dic.put("DefaultMinimumThreshold", 0L);
		dic.put("DefaultMaximumThreshold", 3000L);
		dic.put("DefaultCalibration1", 500L);
		dic.put("DefaultCalibration2", 4500L);
		dic.put("DefaultCalibration4", 3000L);

		// Calibration3 is the only default that depends on firmware generation; Alta gets its own
		// value instead of 750.
		if(generation == eFirmwareGeneration.Alta)
			dic.put("DefaultCalibration3", 197358L);
		else
			dic.put("DefaultCalibration3", 750L);
		
		return dic;
	}
	
	/**
	 * These fields mirror the base class defaults, so they can be read through this class
	 * alongside its own overrides.
	 */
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
	public static long DefaultHysteresis = 0; //in tenths of PSI
	public static long DefaultMinimumThreshold = 0; //in tenths of PSI
	public static long DefaultMaximumThreshold = 3000; //in tenths of PSI
	
	public static long DefaultCalibration1 = 500;
	public static long DefaultCalibration2 = 4500;
	public static long DefaultCalibration3 = 750;       //in milliseconds
	public static long DefaultCalibration4 = 3000;
	
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	
	
	
	/**
	 * Layout: byte 0 is fixed at 0x74; bytes 1–4 are the first four bytes of the sensor ID as
	 * BitConverter.getBytes orders them; byte 5 is 3 for a zero pressure and 4 otherwise; bytes
	 * 6–7 hold the first two bytes of the integer pressure, or stay zero.
	 */
	public static byte[] getCalibrationValue(long sensorID, double psi)
	{
				
		// Truncates toward zero: 150.7 becomes 150, and any psi below 1.0 becomes 0 and takes the
		// 3 branch with no pressure bytes.
		int tempPressure = (int)psi;
				
		byte[] api = new byte[8];
        
		api[0] = 0x74;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = (tempPressure == 0 ? (byte)3 : (byte)4);
        
        if (tempPressure != 0)
        	System.arraycopy(BitConverter.getBytes(tempPressure), 0, api, 6, 2);

        return api;
						
	}
	
	
		
	/**
	 * Keeps the active-state interval no larger than the new heartbeat. The dirty flag is set
	 * straight from the argument, so passing false clears it.
	 */
	public static void UpdateSensorHeartBeat (Sensor sens, double heartBeat, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = (heartBeat);
        if (sens.ReportInterval < sens.getActiveStateInterval()) sens.setActiveStateInterval(sens.ReportInterval);
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }
	
	/**
	 * Applies the same heartbeat rule as UpdateSensorHeartBeat, then clamps the link interval to
	 * 0–250.
	 */
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, 
    																Boolean sendSensorUpdate)
	{
	    sens.ReportInterval = (heartBeat);
	    sens.setActiveStateInterval(activeStateInterval);
	
	    if (sens.ReportInterval < sens.getActiveStateInterval())
	        sens.setActiveStateInterval(sens.ReportInterval);
	
	    if (transmitIntervalLink < 0)
	        transmitIntervalLink = 0;
	    if (transmitIntervalLink > 250)
	        transmitIntervalLink = 250;
	    sens.TransmitIntervalLink = (transmitIntervalLink);
	
	    sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	/**
	 * Recovery is clamped to 0–10 before it is stored.
	 */
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
	{
	    if (recovery < 0)
	        recovery = 0;
	    if (recovery > 10)
	        recovery = 10;
	    sens.Recovery = (recovery);
	
	    sens.GeneralConfig2Dirty = sendSensorUpdate;
	}
	
	/**
	 * Hysteresis is clamped to 0–5 PSI, and each value is stored in tenths. Both thresholds are
	 * bounded to the range from 0 to the sensor's current Calibration4. If the minimum ends above
	 * the maximum, the maximum is raised to match it.
	 */
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold,
    																double maximumThreshold,Boolean sendSensorUpdate)
	{	
	    sens.setMeasurementsPerTransmission(measurementsPerTransmission);
	    
	    if (hysteresis < 0) hysteresis = 0;
	    if (hysteresis > 5) hysteresis = 5;
	    
	    sens.setHysteresis((long)(hysteresis * 10));
	    
	    sens.setMinimumThreshold((long)(minimumThreshold * 10));
	    
	    if (sens.getMinimumThreshold() < 0)
	    	sens.setMinimumThreshold(0);
	    
	    if (sens.getMinimumThreshold() > sens.getCalibration4())
	    	sens.setMinimumThreshold(sens.getCalibration4());
	    
	    sens.setMaximumThreshold((long)(maximumThreshold * 10));
	    
	    if (sens.getMaximumThreshold() < 0)
	    	sens.setMaximumThreshold(0);
	    
	    if (sens.getMaximumThreshold() > sens.getCalibration4())
	    	sens.setMaximumThreshold(sens.getCalibration4());
	    
	    if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
	    	sens.setMaximumThreshold(sens.getMinimumThreshold());
	    
	    sens.setProfileConfig1Dirty(sendSensorUpdate);		    
	}	
	
	/**
	 * Passes every argument unchanged to PressureNPSIBase, including any exception it throws.
	 */
	public static void UpdateSensorCalibration(Sensor sens, double actualPSI, double observedPSI, Boolean sendSensorUpdate) throws Exception{
		PressureNPSIBase.UpdateSensorCalibration(sens, actualPSI, observedPSI, sendSensorUpdate);
	}
	
    /**
     * A null argument leaves that setting untouched. Each non-null one is clamped, stored, and
     * marks its config group as changed. Heartbeat is handled before the aware-state heartbeat, so
     * the second block sees the new ReportInterval.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double awareStateBuffer, Integer stabilizationDelay, Integer failedTransmissionsBeforeLinkMode)
    {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        if (heartBeat != null)
        {
            // Heartbeat range is 0.017 to 720.0.
            if(heartBeat < 0.017) heartBeat = 0.017;
            if(heartBeat > 720.0) heartBeat = 720.0;

            if (awareStateHeartBeat != null)
            {
                // When both heartbeats are given, the aware-state value is capped at the new
                // heartbeat. The next block clamps it to range and caps it again.
                if (heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
            }
            else
            {
                // With no aware-state value given, the stored active interval is lowered to the
                // new heartbeat when it is higher.
                if (heartBeat < sens.getActiveStateInterval()) sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
            }

            sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;

            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
            if (awareStateHeartBeat > 720.0) awareStateHeartBeat = 720.0;

            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
            }
            else
            {
                // With no new heartbeat, the cap is the sensor's existing ReportInterval.
                if (sens.ReportInterval < awareStateHeartBeat) awareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);

            generalConfig1 = true;
        }

        if (assessmentsPerHeartBeat != null)
        {
            // Assessments per heartbeat are clamped to 1–250.
            if (assessmentsPerHeartBeat < 1) assessmentsPerHeartBeat = 1;
            if (assessmentsPerHeartBeat > 250) assessmentsPerHeartBeat = 250;

            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));

            profileConfig1 = true;
        }

        if (minimumThreshold != null)
        {
            // Clamped to 0–300 PSI, then stored in tenths with truncation: 123.45 becomes 1234.
            if (minimumThreshold < 0) minimumThreshold = 0.0;
            if (minimumThreshold > 300) minimumThreshold = 300.0;

            long minval = (long)(minimumThreshold *  10);
            sens.setMinimumThreshold(minval );

            profileConfig1 = true;
        }

        if (maximumThreshold != null)
        {
        	if (maximumThreshold < 0) maximumThreshold = 0.0;
        	if (maximumThreshold > 300) maximumThreshold = 300.0;

            long maxval = (long)(maximumThreshold *  10);
            sens.setMaximumThreshold(maxval);

            // The maximum is raised to at least the stored minimum, which may have been set just
            // above.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) sens.setMaximumThreshold(sens.getMinimumThreshold());

            profileConfig1 = true;
        }

        if (awareStateBuffer != null)
        {
            // Aware-state buffer is clamped to 0–5 PSI, giving 0–50 in tenths once stored as
            // hysteresis.
            if (awareStateBuffer < 0) awareStateBuffer = 0.0;
            if (awareStateBuffer > 5) awareStateBuffer = 5.0;

            long hyst = (long)(awareStateBuffer * 10);
            sens.setHysteresis(hyst);

            profileConfig1 = true;
        }

        if (stabilizationDelay != null)
        {
            // The delay goes into Calibration3, clamped to 0–60000 in the same unit as
            // DefaultCalibration3; it sets the profileConfig2 group.
            if (stabilizationDelay < 0)
			{
				sens.setCalibration3(0L);
			}
			else if (stabilizationDelay > 60000)
			{
				sens.setCalibration3(60000L);
			}
			else
			{
				sens.setCalibration3(stabilizationDelay != null ? stabilizationDelay : Long.parseLong(dic.get("DefaultDefaultCalibration3").toString()));
			}

            profileConfig2 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Failed transmissions before link mode are clamped to 0–10 and stored as Recovery.
            if (failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;

            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;

            generalConfig2 = true;
        }

        // All four flags are assigned on every call. Any group this call did not touch is set to
        // false, including a flag that was set earlier.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }	
}
