/*
 * Decodes light-sensor payloads into a lux reading and a light flag, builds a 12-byte calibration
 * frame, and edits a Sensor's configuration. Create reads the payload and getData exposes the two
 * values as named Datum entries. SensorEdit clamps each argument that is not null and writes it to
 * the Sensor. It takes threshold bounds from the map GetDefaults returns, which puts this class's
 * threshold and calibration values over the base defaults. At the end it writes four dirty flags
 * that record which configuration groups changed in the call.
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

public class LightSensorBase extends _ApplicationBase {
	public static long BelroniaApplicationID = 107;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}
	public int LuxReading;
	public boolean Light;
	public List<Datum> Data;

	@Override
	public List<Datum> getData() {
		// Builds a new list from the current field values on every call.
		return Arrays.asList(new Datum("LuxReading", LuxReading), new Datum("Light", Light));
	}

	public static LightSensorBase Create(int state, byte[] rawData) throws Exception {
		LightSensorBase obj = new LightSensorBase();
		// Bytes 0 to 3 hold the lux value and byte 4 the light flag, so rawData needs at least
		// five bytes; a shorter array throws from the conversion or from the index at byte 4.
		obj.LuxReading = (int) BitConverter.ToUInt32(rawData, 0);
		obj.Light = BitConverter.ToBoolean(rawData[4]);
		return obj;
	}

	static public Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
		// put replaces any base entry with the same key. SensorEdit reads DefaultMinimumThreshold
		// and DefaultMaximumThreshold from this map, so scaled thresholds are held between 0 and
		// 8,200,000.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		dic.put("DefaultMinimumThreshold", 0L);
		dic.put("DefaultMaximumThreshold", 8200000L);
		dic.put("DefaultCalibration1", 0L);
		dic.put("DefaultCalibration2", 0L);
		dic.put("DefaultCalibration3", 0L);
		dic.put("DefaultCalibration4", 0L);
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
	static public int DefaultMeasurementsPerTransmission= _ApplicationBase.DefaultMeasurementsPerTransmission;
	static public int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	static public long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
	static public long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
	static public long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
	static public long DefaultCalibration1 = 0;
	static public long DefaultCalibration2 = 0;
	static public long DefaultCalibration3 = 0x3FF0;
	static public long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
	static public int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	static public int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	static public int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	static public int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	static public int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	// Frame layout: command byte, sensor id, sub-command, then lux target, transmittance and temperature (tenths of a degree) as 2 bytes each.
	static public byte[] CalibrateFrame(int sensorID, int actual, int filter, double temperatureCelcius) {
		// 1 command byte, 4 bytes of sensor id, 1 sub-command byte and 3 two-byte values give 12
		// bytes.
		byte[] api = new byte[12];
		api[0] = (byte) 't';
		// Fills offsets 1 to 4 in whatever byte order BitConverter.getBytes uses.
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = (byte) 0x03;
        int LuxTarget = actual;
        int Xmittance = filter;
        // The cast truncates toward zero, so 21.57 degrees becomes 215.
        int TempTarget = (int)(temperatureCelcius * 10.0);
		byte[] buf = new byte[6];
		// Copies only the first two bytes of each four-byte conversion, so any value that needs
		// more than 16 bits loses its higher bytes.
		System.arraycopy(BitConverter.getBytes(LuxTarget), 0, buf, 0, 2);
		System.arraycopy(BitConverter.getBytes(Xmittance), 0, buf, 2, 2);
		System.arraycopy(BitConverter.getBytes(TempTarget), 0, buf, 4, 2);
		// The six packed bytes fill offsets 6 to 11, the end of the frame.
		System.arraycopy(buf, 0, api, 6, 6);
		return api;
	}

	/**
	 * Keeps the active-state interval no longer than the new heartbeat: with a heartbeat of 5 and
	 * an active interval of 10, both end at 5. A false sendSensorUpdate clears the flag rather
	 * than leaving it unchanged.
	 */
	static public void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartbeat;
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	static public void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink,
			Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		// Holds the link interval in the range 0 to 250.
		if (transmitIntervalLink < 0) {
			transmitIntervalLink = 0;
		} else if (transmitIntervalLink > 250) {
			transmitIntervalLink = 250;
		}
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	@Deprecated
	static public void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
		// Holds recovery in the range 0 to 10.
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
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, long Hysteresis, long minimumThreshold, long maximumThreshold, Boolean sendSensorUpdate) {
		// The values are written as given, without the clamping SensorEdit applies.
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);
		sens.setHysteresis(Hysteresis);
		sens.setMinimumThreshold(minimumThreshold);
		sens.setMaximumThreshold(maximumThreshold);
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}

	/**
	 * Calibration1 gets the actual reading, Calibration2 is fixed at 1 and Calibration3 gets
	 * tempTarget unchanged. The update goes out as a pending action command, not through the
	 * profile config groups, whose flags are cleared here.
	 */
	public static void UpdateSensorCalibration(Sensor sens, int actualReading, int tempTarget, Boolean sendSensorUpdate) throws Exception {
		sens.setCalibration1(actualReading);
		sens.setCalibration2(1L);
		int temp = tempTarget;
		int calval3 = temp;
		sens.setCalibration3(calval3);
		sens.setProfileConfig1Dirty(false);
		sens.setProfileConfig2Dirty(false);
		sens.setPendingActionControlCommand(sendSensorUpdate);
	}

	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartbeat,
			Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Long deltaLightReport, Integer threshSelector, Integer Offset, Integer failedTransmissionsBeforeLinkMode,
			 Integer powerOptions, Integer delayInMilliseconds) {
		// Takes the threshold bounds for this sensor's firmware version and generation. A null
		// argument in the calls below leaves the matching setting unchanged.
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;
		// Holds the heartbeat in the range 0.017 to 720.
		if (heartBeat != null) {
			if (heartBeat < (0.017)) {
				heartBeat = 0.017;
			}
			if (heartBeat > (720)) {
				heartBeat = 720.0;
			}
			// If both intervals are given, the aware interval is capped here and again below. If
			// only the heartbeat is given, the stored active interval is lowered to it: a
			// heartbeat of 10 with a stored 30 sets both to 10.
			if (awareStateHeartBeat != null) {
				if (heartBeat < (awareStateHeartBeat)) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				if (heartBeat < (sens.getActiveStateInterval())) {
					sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
				}
			}
			sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
			generalConfig1 = true;
		}
		// Clamps to the range 0.017 to 720 and then caps at the heartbeat, either the new one or
		// the stored report interval. With an input of 900 and a stored report of 60, the result
		// is 60.
		if (awareStateHeartBeat != null) {
			if (awareStateHeartBeat < (0.017)) {
				awareStateHeartBeat = 0.017;
			}
			if (awareStateHeartBeat > (720)) {
				awareStateHeartBeat = 720.0;
			}
			if (heartBeat != null) {
				if (heartBeat < (awareStateHeartBeat)) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				if (sens.ReportInterval < awareStateHeartBeat) {
					awareStateHeartBeat = sens.ReportInterval;
				}
			}
			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
			generalConfig1 = true;
		}
		// Holds assessments per heartbeat in the range 1 to 250.
		if(assessmentsPerHeartbeat != null){
			if(assessmentsPerHeartbeat < (1)){
				assessmentsPerHeartbeat = 1;
        	  }
			if(assessmentsPerHeartbeat > (250)){
				assessmentsPerHeartbeat = 250;
			}
			sens.setMeasurementsPerTransmission(assessmentsPerHeartbeat != null ? assessmentsPerHeartbeat : 1);
			profileConfig1 = true;
		}
		if (minimumThreshold != null) {
			// The input is scaled by 1000 and truncated, then clamped to the map bounds: 12.5
			// becomes 12500, and 9000 becomes 9,000,000, which is cut to 8,200,000.
			long min = (long) (minimumThreshold * 1000);
			if(min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
				min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
        	  }
			if(min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
				min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
        	  }
			sens.setMinimumThreshold(min);
			profileConfig1 = true;
        }
        if (maximumThreshold != null) {
            // Uses the same scaling and bounds as the minimum. It compares against the stored
            // minimum, so if a minimum was passed it is already in place.
            long max = (long) (maximumThreshold * 1000);
            if(max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
            	max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
			}
			if(max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
				max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
        	  }
            sens.setMaximumThreshold(max);
            // When the maximum ends up below the minimum, it becomes ten times the minimum, capped
            // at the upper bound. For example, a minimum of 2000 gives a maximum of 20000.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) {
				sens.setMaximumThreshold(Math.min(sens.getMinimumThreshold() * 10, Long.parseLong(dic.get("DefaultMaximumThreshold").toString())));
            }
			profileConfig1 = true;
        }

		if(Hysteresis != null){
			if(Hysteresis < 0){
				Hysteresis = 0D;
			}
			if(Hysteresis > 10000D){
				Hysteresis = 10000D;
			}
			// After clamping to the range 0 to 10000, the value is scaled by 100, so 2.5 becomes
			// 250 and the largest stored value is 1,000,000.
			long hyst =  (long)(Hysteresis * 100D);
			sens.setHysteresis(hyst);
			profileConfig1 = true;
		}

		if(deltaLightReport != null){
			// Clamped to the range 0 to 80000 and scaled by 100 into Calibration1.
			long DLR = deltaLightReport != null ? deltaLightReport : 0;
			  if(DLR < (0)){
				  DLR = 0L;
          	  }
			  if(DLR > (80000)){
				  DLR = 80000L;
          	  }
			sens.Calibration1 = (DLR * 100);
		}

		if(threshSelector != null){
			// threshSelector and Offset also write Calibration1, so when more than one is given,
			// the last branch to run (Offset) decides the stored value.
			long Thresh = threshSelector != null ? threshSelector : 0;
			if(Thresh < (0)){
				  Thresh = 0;
          	  }
			if(Thresh > (1)){
				Thresh = 1;
          	  }
			sens.Calibration1 = Thresh;
		}

		if(Offset != null){
			// Holds the offset in the range 0 to 100.
			long offset = Offset != null ? Offset : 0;
			if(offset < (0)){
				offset = 0;
          	  }
			if(offset > (100)){
				offset = 100;
          	  }
			sens.Calibration1 = (offset);
		}



		// Holds recovery in the range 0 to 10.
		if (failedTransmissionsBeforeLinkMode != null) {
			if (failedTransmissionsBeforeLinkMode < (0)) {
				failedTransmissionsBeforeLinkMode = 0;
			}

			if (failedTransmissionsBeforeLinkMode > (10)) {
				failedTransmissionsBeforeLinkMode = 10;
			}
			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}

		// All four flags are written every time, so a group not touched in this call has its flag
		// cleared. profileConfig2 is never set true in this method.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
	}
}
