/*
 * Decodes analog voltage readings and edits the configuration of the sensors that report them.
 * Create turns a two-byte millivolt payload into Volts, and getData exposes that value as a single
 * datum. The static helpers write a Sensor's intervals, thresholds, hysteresis, recovery and
 * calibration fields, clamping each input to a fixed range and then setting the dirty flag of each
 * configuration group they touched. SensorEdit takes its threshold limits from GetDefaults, which
 * puts this application's threshold and calibration values over the base defaults.
 * Calibration1Value and UpdateSensorCalibration rescale the calibration constant from an observed
 * and an actual voltage.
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

public class AnalogBase extends _ApplicationBase {
	public AnalogBase() {}
	public static long BelroniaApplicationID = 1;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType() {return ProfileType;}
	/**
	 * Stays null until Create sets it, so a default-constructed instance reports a null Volts
	 * datum.
	 */
	public Double Volts;
	public List<Datum> Data;
	
	@Override	
	public List<Datum> getData() {
		return Arrays.asList(new Datum(
				"Volts",
				Volts
				));
	}
	
	/**
	 * Only the first two bytes of rawData are read, as an unsigned 16-bit millivolt count; for
	 * example, a raw value of 3300 gives 3.3 volts.
	 */
	public static AnalogBase Create(int state, byte[] rawData) throws Exception {
		AnalogBase obj = new AnalogBase();
		int rawVolts = BitConverter.ToUInt16(rawData, 0);
		obj.Volts = 0d + rawVolts / 1000.0;
		
		return obj;
	}
	
	public static byte[] CalibrateFrame(long sensorID, double voltage){
		byte api[] = new byte[8];
		//frame layout: command, sensor id (4 bytes), option, voltage in millivolts (2 bytes)
		api[0] = 116;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = 3;
		// The voltage is sent as millivolts truncated toward zero, so 3.3 becomes 3300; anything
		// above 32767 mV wraps when narrowed to a short.
		System.arraycopy(BitConverter.getBytes((short)(voltage * 1000)), 0, api, 6, 2);
		return api;
	}

	/**
	 * Starts from the base defaults and overrides the thresholds and all four calibration values;
	 * SensorEdit reads the threshold bounds from this map.
	 */
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultMinimumThreshold", 0l);
		dic.put("DefaultMaximumThreshold", 1250l);
		
		dic.put("DefaultCalibration1", 12200l);
		dic.put("DefaultCalibration2", 0l);
		dic.put("DefaultCalibration3", 0l);
		dic.put("DefaultCalibration4", 0l);
		// Wifi-generation firmware uses 3306 as its default calibration instead of 12200.
		if (platform == eFirmwareGeneration.Wifi) {
			dic.put("DefaultCalibration1", 3306l);
		}				
		return dic;
	}
	
	
	/**
	 * Keeps the active-state interval no longer than the new report interval: with a heartbeat of
	 * 5 and an active interval of 10, both end up as 5.
	 */
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		if(sens.ReportInterval < sens.getActiveStateInterval()){
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, int transmitIntervalLink, boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(sens.ReportInterval);
		if(sens.ReportInterval < sens.getActiveStateInterval()){
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		// The link interval is clamped to the range 0 to 250 before it is stored.
		if (transmitIntervalLink < 0) {
			transmitIntervalLink = 0;
		} else if (transmitIntervalLink > 250){
			transmitIntervalLink = 250;
		}
		
		sens.TransmitIntervalLink = transmitIntervalLink;		
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, boolean sendSensorUpdate) {
		// Recovery is clamped to the range 0 to 10.
		if (recovery < 0) {
			recovery = 0;
		}
		if (recovery > 10) {
			recovery = 10;
		}
		
		sens.Recovery = recovery;
		sens.GeneralConfig2Dirty = sendSensorUpdate;
	}
	
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate) {
		// Thresholds and hysteresis are stored in hundredths and truncated, so 1.25 becomes 125.
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);
		sens.setHysteresis((long)(hysteresis * 100));
		sens.setMinimumThreshold((long)(minimumThreshold * 100));
		sens.setMaximumThreshold((long)(maximumThreshold * 100));
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}
	
	@Deprecated
	public static void UpdateSensorCalibration(Sensor sens, double lastReading, double reading, boolean sendSensorUpdate) throws Exception {
		// Both readings are converted to whole millivolts, and the calibration only changes when
		// both are positive.
		int observed = (int)(lastReading * 1000);
		int actual = (int)(reading * 1000);
		if (observed > 0 && actual > 0) {
			// Scales the calibration by actual over observed: with a calibration of 12200, an
			// observed 2.0 V and an actual 2.1 V, it becomes 2100 * 12200 / 2000 = 12810.
			sens.setCalibration1((int)((actual * sens.getCalibration1()) / observed));
			
			// The rescaled calibration is capped at 32014.
			if (sens.getCalibration1() > 32014L) {
				sens.setCalibration1(32014L);
			}
			// Both profile dirty flags are cleared and the calibration goes out as a pending
			// action command instead, but only when the guard above passes.
			sens.setProfileConfig1Dirty(false);
			sens.setProfileConfig2Dirty(false);
			sens.setPendingActionControlCommand(sendSensorUpdate);
		}
	}
	
	/**
	 * Works back from the current calibration to the ADC code behind the observed reading, then
	 * finds the calibration that maps that code to the actual reading. Example: calibration 12200,
	 * observed 3.0 V: 3000 * 20470 / 12200 gives code 5033; actual 3.1 V: 3100 * 20470 / 5033
	 * gives 12608. If Observed * 20470 is less than currentCalibration1, the code is 0 and the
	 * second division throws ArithmeticException.
	 */
	public static long Calibration1Value(long sensorID, long currentCalibration1, double observed, double actual) {
		int Observed = (int)(observed * 1000);
		int Actual = (int)(actual * 1000);
		if(Observed <=0 || Actual <= 0){
			return currentCalibration1;
		}
		int ADCCode = (int)(Observed * 20470/currentCalibration1);
		return Actual * 20470/ADCCode;
	}
	
	@Deprecated
	public static long Calibration1Value(long sensorID, long currentCalibration1, double observed, double actual, boolean isWiFi) {		
		int Observed = (int)(observed * 1000);
		int Actual = (int)(actual * 1000);
		
		if(Observed <=0 || Actual <= 0){
			return currentCalibration1;
		}
		
		// Wifi devices use a scale of 1,000,000 instead of 20470: with calibration 3306 and
		// observed 3.0 V the code is 907441, and an actual 3.1 V gives 3416.
		if(isWiFi){
			int ADCCode = (int)(Observed * 1000000L/currentCalibration1);
			return Actual * 1000000L/ADCCode;
		}
		
		int ADCCode = (int)(Observed * 20470/currentCalibration1);
		return Actual * 20470/ADCCode;
	}
	
	/**
	 * Every argument is nullable; a null argument leaves its sensor field untouched. Each non-null
	 * argument is clamped, stored, and marks its configuration group. At the end, all four dirty
	 * flags are overwritten, so a group that was not edited in this call is marked clean even if
	 * it was dirty before.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode, Integer powerOptions, Integer delayInMilliseconds) {

		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;
		if (heartBeat != null) {
			// The heartbeat is clamped to the range 0.017 to 720.
			if (heartBeat < 0.017) {
				heartBeat = 0.017;
			}
			if (heartBeat > 720) {
				heartBeat = 720d;
			}
			// The active interval must not exceed the heartbeat. When the caller also passes an
			// aware-state value, that value is lowered here and stored by the next block.
			// Otherwise the sensor's current active interval is lowered directly.
			if (awareStateHeartBeat != null) {
				if(heartBeat < awareStateHeartBeat){
					awareStateHeartBeat = heartBeat;
				}				
			} else {
				if(heartBeat < sens.getActiveStateInterval()){
					sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
				}								
			}
			sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			generalConfig1 = true;
		}
		// This block runs after the heartbeat block, so when no heartbeat was passed, the limit is
		// the sensor's existing ReportInterval.
		if (awareStateHeartBeat != null) {
			if (awareStateHeartBeat < 0.017) {
				awareStateHeartBeat = 0.017;
			}
			if (awareStateHeartBeat > 720) {
				awareStateHeartBeat = 720d;
			}	
			if (heartBeat != null) {
				if(heartBeat < awareStateHeartBeat){
					awareStateHeartBeat = heartBeat;
				}								
			} else {
				if(sens.ReportInterval < awareStateHeartBeat){
					awareStateHeartBeat = sens.ReportInterval;
				}			
			}
			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
			generalConfig1 = true;
		}
		if (assessmentsPerHeartBeat != null) {
			if (assessmentsPerHeartBeat < 1) {
				assessmentsPerHeartBeat = 1; 
			}
			if (assessmentsPerHeartBeat > 250) {
				assessmentsPerHeartBeat = 250;
			}
			sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : (Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString())));
			profileConfig1 = true;
		}
		if (minimumThreshold != null) {
			// Inputs are in volts and are stored as millivolts, bounded by the default range 0 to
			// 1250; for example, 2.0 V gives 2000, which is cut to 1250.
			long min = (long)(minimumThreshold * 1000);
			if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
				min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			}
			if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
				min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			}
			sens.setMinimumThreshold(min);
			profileConfig1 = true;
		}
		if (maximumThreshold != null) {			
			long max = (long)(maximumThreshold * 1000);				
			if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
				max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			}
			if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
				max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			}	
			sens.setMaximumThreshold(max);	
			// If the maximum ends up below the stored minimum, it becomes ten times the minimum: a
			// minimum of 500 and a maximum of 300 give 5000, which lies outside the clamp range
			// above.
			if(sens.getMaximumThreshold() < sens.getMinimumThreshold()){
				sens.setMaximumThreshold(sens.getMinimumThreshold() * 10);
			}
			profileConfig1 = true;
		}
		if (Hysteresis != null) {
			if (Hysteresis < 0){
				Hysteresis = 0d;
			}
			if (Hysteresis > 1.2){
				Hysteresis = 1.2d;
			}

			// Hysteresis is clamped to the range 0 to 1.2 volts and stored in millivolts, so 1.2
			// becomes 1200.
			long hyst = (long)(Hysteresis * 1000);
			sens.setHysteresis(hyst);
			profileConfig1 = true;
		}		
		if (failedTransmissionsBeforeLinkMode != null) {
			if (failedTransmissionsBeforeLinkMode < 0){
				failedTransmissionsBeforeLinkMode = 0;
			}
			if (failedTransmissionsBeforeLinkMode > 10){
				failedTransmissionsBeforeLinkMode = 10;
			}
			
			
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}
		// The power option is clamped to the range 0 to 3 first, so exactly one branch below runs
		// and stores its value in Calibration3.
		if (powerOptions != null) {
			if (powerOptions < 0) {
				powerOptions = 0;
			}
			if (powerOptions > 3) {
				powerOptions = 3;
			}
			
			if (powerOptions == 0) {
				sens.setCalibration3(0l);
				profileConfig2 = true;
			} 
			else if (powerOptions == 1) {
				sens.setCalibration3(1l);
				profileConfig2 = true;
			}	
			else if (powerOptions == 2) {
				sens.setCalibration3(2l);
				profileConfig2 = true;
			}	
			else if (powerOptions == 3) {
				sens.setCalibration3(3l);
				profileConfig2 = true;
			}	
		}
		// The delay is clamped to the range 0 to 30000 milliseconds and stored in Calibration4.
		if (delayInMilliseconds != null) {
			if (delayInMilliseconds < 0) {
				sens.setCalibration4(0L);
			} 
			else if (delayInMilliseconds > 30000) {
				sens.setCalibration4(30000L);
			}
			else { 
				sens.setCalibration4((delayInMilliseconds != null) ? delayInMilliseconds : Long.parseLong(dic.get("DefaultDefaultCalibration4").toString()));	
			}
			profileConfig2 = true;
		}
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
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
	 * These defaults match the non-Wifi values in GetDefaults; the Wifi calibration of 3306
	 * appears only in that map.
	 */
	public static long DefaultMinimumThreshold = 0l;
	public static long DefaultMaximumThreshold = 1250l;
	public static long DefaultCalibration1 = 12200l;
	public static long DefaultCalibration2 = 0l;
	public static long DefaultCalibration3 = 0l;
	public static long DefaultCalibration4 = 0l;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
}
