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
 * Application class that holds one 16-bit reading; its static defaults override the shared
 * _ApplicationBase values where they differ.
 */
public class LuxBase extends _ApplicationBase {
	public static long BelroniaApplicationID = 21;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType(){ return ProfileType; }
	public int LuxReading;
	public List<Datum> Data =  Arrays.asList(new Datum("LuxReading",LuxReading));	
	public List<Datum> getData(){
		// Builds a new list on each call from the current LuxReading, so it reflects values set
		// after construction.
		return  Arrays.asList(new Datum("LuxReading",LuxReading));}
	public static LuxBase Create(int state, byte[] rawData) throws Exception {
		LuxBase obj = new LuxBase();
		// The reading is the 16-bit value at offset 0, so rawData must hold at least two bytes;
		// state is not stored.
		obj.LuxReading = BitConverter.toInt16Backwards(rawData, (0));
		return obj;
	}
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
		// These thresholds and calibrations must stay equal to the static fields below, because
		// SensorEdit clamps against this map while other callers may read the fields.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultMinimumThreshold", (long)0);
		dic.put("DefaultMaximumThreshold", (long)1000);
		dic.put("DefaultCalibration1", (long)727941);
		dic.put("DefaultCalibration2", (long)1);
		dic.put("DefaultCalibration3", (long)0);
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
	public static long DefaultMinimumThreshold = (long)0;
	public static long DefaultMaximumThreshold = (long)1000;
	public static long DefaultCalibration1 = (long)727941;
	public static long DefaultCalibration2 = (long)1;
	public static long DefaultCalibration3 = (long)0;
	public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
	
	/**
	 * Builds a calibration frame from the [Actual] value you are presently reading, the [ADC] reading
	             that produced it and the current temperature.
	 * @param sensorID					 You can find the SensorID on the sensor label.
	 * @param Actual						This is the [Actual] value you are presently reading.
	 * @param ADC						  This is the [ADC] reading which gave you the reading you are currently reading. 
	 * @param Temp						 The current temperature in Celsius, sent in tenths of a degree.
	 * @return
	 */
	public static byte[] CalibrateFrame(int sensorID, int Actual, int ADC, double Temp) {
		// Frame layout: byte 0 't', bytes 1-4 sensor ID, byte 5 command, bytes 6-11 the six-byte
		// payload built in buf.
		int length = 12;
		byte[] api = new byte[length];
		api[0] = (byte) 't';
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = 3; //this is the command slot in the array
		byte[] buf= new byte[6];//this is the length of the data going in.
		// Only the first two bytes of each converted value are kept, so Actual and ADC lose
		// anything beyond 16 bits.
		System.arraycopy(BitConverter.getBytes(Actual), 0, buf, 0,  2);
		System.arraycopy(BitConverter.getBytes(ADC), 0, buf, 2,  2);
		// Payload bytes 4-5, which land at frame bytes 10-11.
		System.arraycopy(BitConverter.getBytes(Math.round(Temp*10)), 0, buf, 4,  2);
		System.arraycopy(buf, 0, api, 6,  6);
		return api;
	}
	
	/// <summary>
	/// Use to update a Sensor Heart Beat
	/// </summary>
	/// <param name="sens">The Sensor Object to update</param>
	/// <param name="heartBeat">The Number of Minutes between Sensor Reports</param>
	/// <param name="sendSensorUpdate">(Optional) To Send Over The Air</param>
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate){
		// The active-state interval is never left longer than the report interval; heartBeat 5
		// with an active interval of 10 lowers the active interval to 5.
		sens.ReportInterval = heartBeat;
		if (sens.ReportInterval < sens.getActiveStateInterval()){
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		// The flag is overwritten, so passing false drops a pending general config 1 update.
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	/// <summary>
	/// To Update the General Config 1 settings of a Sensor
	/// </summary>
	/// <param name="sens">The Sensor Object to update</param>
	/// <param name="heartBeat">The Number of Minutes between Sensor Reports</param>
	/// <param name="activeStateinterval">Minutes between sensor reports when gateway is present</param>
	/// <param name="transmitIntervalLink">Number of scheduled messages between aware link mode</param>
	/// <param name="sendSensorUpdate">(Optional) To Send Over The Air</param>
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateinterval, int transmitIntervalLink, Boolean sendSensorUpdate){
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateinterval);
		// Applied after the requested active interval is stored, so the heartbeat cap always wins.
		if (sens.ReportInterval < sens.getActiveStateInterval())
			sens.setActiveStateInterval(sens.ReportInterval);	
		// Stored value is clamped to 0-250.
		if (transmitIntervalLink < 0)
			transmitIntervalLink = 0;
		else if (transmitIntervalLink > 250)
			transmitIntervalLink = 250;	
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	/// <summary>
	/// To Update the General Config 2 settings of a Sensor
	/// </summary>
	/// <param name="sens">The Sensor Object to update</param>
	/// <param name="recovery">Number of tries until calling for help when base doesn't respond</param>
	/// <param name="sendSensorUpdate">(Optional) To Send Over The Air</param>
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate){
			// Stored value is clamped to 0-10.
			if (recovery < 0)
				recovery = 0;
			if (recovery > 10)
				recovery = 10;	
			sens.Recovery = recovery;
			sens.GeneralConfig2Dirty = sendSensorUpdate;
	}
	
	/// <summary>
	/// To Update the Profile Config 1 settings of a Sensor
	/// </summary>
	/// <param name="sens">The Sensor Object to update</param>
	/// <param name="measurementsPerTransmission">Number of measurements to average into each transmitted reading</param>
	/// <param name="hysteresis">Amount the change must exceed before another message is sent</param>
	/// <param name="minimumThreshold">Minimum desired setpoint</param>
	/// <param name="maximumThreshold">Maximum desired setpoint</param>
	/// <param name="sendSensorUpdate">(Optional) To Send Over The Air</param>
	@Deprecated
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, long hysteresis, long minimumThreshold, long maximumThreshold, Boolean sendSensorUpdate){
		// Values are passed to the sensor as given, with no clamping.
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);
		sens.setHysteresis(hysteresis);
		sens.setMinimumThreshold(minimumThreshold);
		sens.setMaximumThreshold(maximumThreshold);
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}
	
	/// <summary>
	/// To Update the Calibration settings of a Sensor
	/// </summary>
	/// <param name="sens">The Sensor Object to update</param>
	/// <param name="actualReading">The actual reading to calibrate to</param>
	/// <param name="tempTarget">The current temperature</param>
	/// <param name="isFahrenheit">Whether tempTarget is in Fahrenheit; it is stored in Celsius</param>
	/// <param name="sendSensorUpdate">(Optional) To Send Over The Air</param>
	public static void UpdateSensorCalibration(Sensor sens, int actualReading, int tempTarget, Boolean isFahrenheit, Boolean sendSensorUpdate) throws Exception{
		sens.setCalibration1(actualReading);
		sens.setCalibration2(1);
		int temp = tempTarget;
		if(isFahrenheit)
			temp = (int) ((5.0/9)*(tempTarget-32));
		sens.setCalibration3(temp);
		// Both profile config flags are cleared; only the control command flag follows
		// sendSensorUpdate.
		sens.setProfileConfig1Dirty(false);
		sens.setProfileConfig2Dirty(false);
		sens.setPendingActionControlCommand(sendSensorUpdate);
	}
	
	/// <summary>
	/// Use this method to easily update any of the sensor settings. Null options are left unchanged.
	/// </summary>
	/// <param name="sens">The Sensor Object to update</param>
	/// <param name="heartBeat">The Number of Minutes between Sensor Reports</param>
	/// <param name="awareStateHeartBeat">Minutes between sensor reports when gateway is present</param>
	/// <param name="assessmentsPerHeartBeat">Number of samples to be averaged for transmission</param>
	/// <param name="minimumThreshold">Must be below before ended alerts are called</param>
	/// <param name="maximumThreshold">Must exceed before begin alerts are called</param>
	/// <param name="Hysteresis">Amount to change by before a message is sent</param>
	/// <param name="failedTransmissionsBeforeLinkMode">Number of tries until calling for help when base doesn't respond</param>
	public static  void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode)
	{
		//Threshold limits come from the defaults for the firmware version of the sensor being edited
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		// Each flag marks a config block touched by this call. All three are written at the end
		// even when false, which clears any earlier pending update for an untouched block.
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		//ReportInterval
		if (heartBeat != null){
			// Range is 0.017 to 720 minutes, about 1 second to 12 hours.
			if (heartBeat < 0.017)
				heartBeat = 0.017;
			if (heartBeat > 720.0)
				heartBeat = 720.0;
			// When both intervals are given, the aware interval is capped at the clamped heartbeat
			// and checked again below. Otherwise the sensor's stored active interval is lowered
			// here.
			if (awareStateHeartBeat != null){
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			}
			else if (heartBeat < sens.getActiveStateInterval())
				sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
			sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
			generalConfig1 = true;
		}
		//ActiveStateInterval
		if (awareStateHeartBeat != null){
			if (awareStateHeartBeat < 0.017)
				awareStateHeartBeat = 0.017;
			if (awareStateHeartBeat > 720.000)
				awareStateHeartBeat = 720.000;
			// Capped by the new heartbeat if one is given, else by the sensor's current report
			// interval, so the aware interval never exceeds the report interval.
			if (heartBeat != null){
				if (heartBeat < awareStateHeartBeat)
					awareStateHeartBeat = heartBeat;
			}
			else if (sens.ReportInterval < awareStateHeartBeat)
				awareStateHeartBeat = sens.ReportInterval;
			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
			generalConfig1 = true;
		}
		//MeasurementsPerTransmission
		if (assessmentsPerHeartBeat != null){
			// Clamped to 1-250, so there is always at least one measurement per transmission.
			if (assessmentsPerHeartBeat < 1)
				assessmentsPerHeartBeat = 1;
			if (assessmentsPerHeartBeat > 250)
				assessmentsPerHeartBeat = 250;
			sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
			profileConfig1 = true;
		}
		//MinimumThreshold
		if (minimumThreshold != null){
			long min = minimumThreshold.longValue();
			// Both thresholds are clamped to the map's range, 0-1000 for this class: 1500 becomes
			// 1000 and -5 becomes 0. longValue drops any fraction before clamping.
			if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
				min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
				min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			sens.setMinimumThreshold(min);
			profileConfig1 = true;
		}
		//MaximumThreshold
		if (maximumThreshold != null){
			long max = maximumThreshold.longValue();
			if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
				max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
				max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
			sens.setMaximumThreshold(max);
			// Compared against the sensor's stored minimum, which may have been set by an earlier
			// call.
			if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
				sens.setMaximumThreshold(sens.getMinimumThreshold());
			profileConfig1 = true;
		}
		//Hysteresis
		if (Hysteresis != null){
			if (Hysteresis < 0.000)
				Hysteresis = 0.000;
			if (Hysteresis > 10.0)
				Hysteresis = 10.0;
			// Stored in thousandths: 2.5 becomes 2500, so the 0-10 range maps to 0-10000.
			long hyst = (long) (Hysteresis * 1000);
			sens.setHysteresis(hyst);
			profileConfig1 = true;
		}
		//Recovery
		if (failedTransmissionsBeforeLinkMode != null){
			// Clamped to 0-10, the same range as UpdateSensorGeneralConfig2.
			if (failedTransmissionsBeforeLinkMode < 0)
				failedTransmissionsBeforeLinkMode = 0;
			if (failedTransmissionsBeforeLinkMode > 10)
				failedTransmissionsBeforeLinkMode = 10;
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}

		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
	}
}
