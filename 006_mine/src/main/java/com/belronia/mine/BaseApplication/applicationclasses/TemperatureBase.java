/*
 * Turns a temperature sensor's raw reading into degrees, and keeps that sensor's settings in
 * tenths of a degree: thresholds, hysteresis and calibration are stored as the entered value times
 * ten. Create decodes a payload into Temp and the Data list. GetDefaults adds threshold and
 * calibration defaults to the shared base map. CalibrateFrame packs a calibration command into
 * bytes. The Update methods and SensorEdit clamp caller values into fixed ranges, write them to
 * the Sensor and set its dirty flags for the configuration groups involved.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemperatureBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 2;


    public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	
	@Override
	public List<Datum> getData() {
    	return Arrays.asList(new Datum("Temperature", Temp));
    }

    public Double   Temp;
    /**
     * Temp is still null when this list is built, so this Datum holds null until Create replaces
     * the list with the one from getData.
     */
    public List<Datum>   Data = Arrays.asList(new Datum("Temperature", Temp));

    public static TemperatureBase Create(int id, byte[] rawData) throws Exception {
    	TemperatureBase obj = new  TemperatureBase();
    	// The reading is the 16-bit value at offset 0 of rawData. The cast to double comes before
    	// the division, so a raw 235 gives 23.5 rather than 23.
    	obj.Temp = (double) BitConverter.toInt16Backwards(rawData, 0) / 10;
    	obj.Data = obj.getData();

		return obj;
	}

    public static Map<String, Object> GetDefaults(Version version,eFirmwareGeneration platform){
    	
        Map<String, Object>  dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultMinimumThreshold", -400L);
        dic.put("DefaultMaximumThreshold", 1250L);
        // Alta firmware gets three calibration entries with a different third value. Every other
        // generation gets four, matching the static calibration fields below.
        if (platform == eFirmwareGeneration.Alta){
	        dic.put("DefaultCalibration1", 0L);
	        dic.put("DefaultCalibration2", 100000L);
	        dic.put("DefaultCalibration3", 3L);
        }
        else {
	        dic.put("DefaultCalibration1", 0L);
	        dic.put("DefaultCalibration2", 100000L);
	        dic.put("DefaultCalibration3", 560000L);
	        dic.put("DefaultCalibration4", 10000L);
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
	 * These are in tenths of a degree, so -400 and 1250 bound -40.0 to 125.0.
	 * UpdateSensorProfileConfig1 clamps to them, and UpdateSensorCalibration accepts only values
	 * between them.
	 */
	public static long DefaultMinimumThreshold = -400;
	public static long DefaultMaximumThreshold = 1250;
    public static long DefaultCalibration1 = 0;
    public static long DefaultCalibration2 = 100000;
    public static long DefaultCalibration3 = 560000;
    public static long DefaultCalibration4 = 10000;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	
	/**
	 * Builds an 8-byte frame. Byte 0 is 't'. Bytes 1-4 are the first four bytes of
	 * BitConverter.getBytes(sensorID). Byte 5 is 3. Bytes 6-7 are the first two bytes of the
	 * temperature in tenths.
	 */
	public static byte[] CalibrateFrame(long sensorID, double temp) {
		byte[] api = new byte[8];
		api[0] = (byte)'t'; 
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = 3; 
		// The int cast truncates toward zero, so 21.57 becomes 215 and -3.25 becomes -32.
		System.arraycopy(BitConverter.getBytes((int)(temp*10)), 0, api, 6, 2);
		return api;
	}
	
	static List<byte[]> tempFrames = new CopyOnWriteArrayList<byte[]>();

	
	
	/**
	 * Sets the report interval and lowers the active state interval to it if that was longer, so
	 * the active interval never exceeds the report interval. The dirty flag takes the passed
	 * value, so passing false clears it.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) 
	{
		sens.ReportInterval = heartBeat;
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		sens.setGeneralConfig1Dirty(sendSensorUpdate);
	}

	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		if (transmitIntervalLink < 0)
			transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250)
			transmitIntervalLink = 250;
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	@Deprecated
	public static void  UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
		if (recovery < 0)
			recovery = 0;
		if (recovery > 10)
			recovery = 10;
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}

	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens,int measurementsPerTransmission, double hysteresis,	double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate) {
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);
		// Hysteresis is clamped to 0..5 in the caller's unit before conversion. A Fahrenheit
		// difference is scaled by 5/9 and then stored in tenths, so 3 gives 16.67, truncated to
		// 16.
		if (hysteresis < 0)
			hysteresis = 0;
		if (hysteresis > 5)
			hysteresis = 5;
		sens.setHysteresis((long)(hysteresis * (isFahrenheit ? .55555555555555555555555555555556 : 1) * 10));

		// Each threshold is converted with ToCelsius when isFahrenheit is set, stored in tenths
		// and clamped into DefaultMinimumThreshold..DefaultMaximumThreshold. Afterwards the
		// maximum is raised to the minimum if it ended up below it.
		sens.setMinimumThreshold((long) (isFahrenheit ? Extensions.ToCelsius(minimumThreshold) * 10 : minimumThreshold * 10));
		if (sens.getMinimumThreshold() < DefaultMinimumThreshold)
			sens.setMinimumThreshold(DefaultMinimumThreshold);
		if (sens.getMinimumThreshold() > DefaultMaximumThreshold)
			sens.setMinimumThreshold(DefaultMaximumThreshold);
		sens.setMaximumThreshold((long) (isFahrenheit ? Extensions.ToCelsius(maximumThreshold) * 10 : maximumThreshold * 10));
		if (sens.getMaximumThreshold() < DefaultMinimumThreshold)
			sens.setMaximumThreshold(DefaultMinimumThreshold);
		if (sens.getMaximumThreshold() > DefaultMaximumThreshold)
			sens.setMaximumThreshold(DefaultMaximumThreshold);
		
		if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
			sens.setMaximumThreshold( sens.getMinimumThreshold());

		sens.setProfileConfig1Dirty(sendSensorUpdate);

	}

	/**
	 * Accepts the reading only if its truncated tenths fall in -400..1250; for example, 22.37
	 * gives 223. Otherwise it throws before touching the sensor. On success it clears both profile
	 * dirty flags and sets the pending action command flag from sendSensorUpdate.
	 */
	public static void UpdateSensorCalibration(Sensor sens, double actualTemp, Boolean sendSensorUpdate) throws Exception {
		long temp = Long.MIN_VALUE;
		temp = (long)(actualTemp*10);
		if (temp >= DefaultMinimumThreshold && temp<=DefaultMaximumThreshold) {
			sens.setCalibration1(temp);
			sens.setProfileConfig1Dirty(false);
			sens.setProfileConfig2Dirty(false);
			sens.setPendingActionControlCommand(sendSensorUpdate);
		}
		else throw new Exception("Calibration value out of range!");
	}

	/**
	 * Applies only the non-null arguments; a null leaves that setting as it is. Heartbeats are
	 * clamped to 0.017..720, the other values to fixed ranges, and thresholds and hysteresis are
	 * stored in tenths.
	 */
	public static void SensorEdit(Sensor sens,
			Double heartBeat,
			Double awareStateHeartBeat,
		    Integer assessmentsPerHeartBeat,
		    Double minimumThreshold,
		    Double maximumThreshold,
		    Double Hysteresis,
		    Integer failedTransmissionsBeforeLinkMode)
	{
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion),sens.GenerationType);

        Boolean generalConfig1 = false;    
        Boolean generalConfig2 = false;  
        Boolean profileConfig1 = false;  
        
        if (heartBeat != null)
        {
        	if (heartBeat < .017)
        		heartBeat = .017;
        	if (heartBeat > 720)
        		heartBeat = 720.0;
        	// When both heartbeats are given, the aware heartbeat is cut down to the heartbeat: 10
        	// and 30 give 10. With only a heartbeat, the sensor's current active interval is
        	// lowered instead.
        	if (awareStateHeartBeat != null)
        	{
            	if (heartBeat < awareStateHeartBeat)
            		awareStateHeartBeat = heartBeat;
        	}
        	else if (heartBeat < sens.getActiveStateInterval())
        		sens.setActiveStateInterval(heartBeat != null ? heartBeat :  DefaultReportInterval);
        	sens.ReportInterval = heartBeat != null ? heartBeat :  DefaultReportInterval;
            generalConfig1 = true;	
        }
        if (awareStateHeartBeat != null)
        {
        	if (awareStateHeartBeat < .017)
        		awareStateHeartBeat = .017;
        	if (awareStateHeartBeat > 720)
        		awareStateHeartBeat = 720.0;
        	// The aware heartbeat is capped by the new heartbeat if one was passed, otherwise by
        	// the report interval already on the sensor.
        	if (heartBeat != null)
        	{
            	if (heartBeat < awareStateHeartBeat)
            		awareStateHeartBeat = heartBeat;
        	}
        	else if (sens.ReportInterval < awareStateHeartBeat)
        		awareStateHeartBeat = sens.ReportInterval;
        	sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat :  DefaultActiveStateInterval);
            generalConfig1 = true;	
        }
        if (assessmentsPerHeartBeat != null)
        {
        	if (assessmentsPerHeartBeat < 1)
        		assessmentsPerHeartBeat = 1;
        	if (assessmentsPerHeartBeat > 250)
        		assessmentsPerHeartBeat = 250;
        	sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;	
        }
        
        if (minimumThreshold != null)
        {
        	double min = minimumThreshold;
        	if (min < -40)
        		min = -40;
        	if (min > 125)
        		min = 125;
        	// Truncates to tenths, so 20.55 becomes 205.
        	long minval = (long)(min*10);
        	 
        		sens.setMinimumThreshold(minval);
            profileConfig1 = true;	
        }
        if (maximumThreshold != null)
        {
        	double max = maximumThreshold;
        	if (max < -40)
        		max = -40;
        	if (max > 125)
        		max = 125;
        	long maxval = (long)(max*10);
        		sens.setMaximumThreshold(maxval);
        	// Keeps the maximum from falling below whichever minimum the sensor now holds, whether
        	// just set or already there.
        	if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
        		sens.setMaximumThreshold(sens.MinimumThreshold);
            profileConfig1 = true;	
        }
        if (Hysteresis != null)
        {
        	double hysts = Hysteresis;
        	if (hysts < 0)
        		hysts = 0;
        	if (hysts > 5)
        		hysts = 5;
        	  // A hysteresis of 1.5 is stored as 15.
        	  long hyst = (long) (hysts * 10);
        		sens.setHysteresis(hyst);
            profileConfig1 = true;	
        }
        if (failedTransmissionsBeforeLinkMode != null)
        {
        	if (failedTransmissionsBeforeLinkMode < 0)
        		failedTransmissionsBeforeLinkMode = 0;
        	if (failedTransmissionsBeforeLinkMode > 10)
        		failedTransmissionsBeforeLinkMode = 10;
        	sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode :  _ApplicationBase.DefaultRecovery;
            generalConfig2 = true;	
        }
        
    	// All three flags are overwritten, so a group this call did not touch is marked clean even
    	// if it was dirty before.
    	sens.setGeneralConfig1Dirty(generalConfig1);
    	sens.setGeneralConfig2Dirty(generalConfig2);
    	sens.setProfileConfig1Dirty(profileConfig1);
	}

}
