/*
 * Decodes an airspeed sensor's payload into airspeed and temperature readings, and checks and
 * applies edits to that sensor's configuration. Create builds an instance from a byte buffer, and
 * getData exposes both readings as named Datum values. GetDefaults adds threshold and calibration
 * defaults to the base set. The static update and edit methods clamp incoming values, write them
 * to a shared Sensor and set its dirty flags. SensorEdit rewrites all four flags on each call, so
 * it replaces any flag an earlier update method set.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.List;

public class AirSpeedBase extends com.belronia.mine.BaseApplication._ApplicationBase {
	
	
	
	
	
	
	
	public static final long BelroniaApplicationID = 114;//AirSpeed Profile
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	
	public static eApplicationProfileType getProfileType() { return ProfileType; }
	
	public double Airspeed;
	public double getAirspeed() { return this.Airspeed; }
	public void setAirspeed(double value) { this.Airspeed = value; }
	
	public double Temperature;
	public double getTemperature() { return this.Temperature; }
	public void setTemperature(double value) { this.Temperature = value; }
	
	public List<Datum> Data;
	
	
	
	
	
	
	@Override
	public java.util.List<Datum> getData() {
		// A new fixed-size list is built from the current fields on each call, so changes to
		// Airspeed or Temperature appear on the next call.
		return java.util.Arrays.asList(new Datum("Airspeed", this.Airspeed), new Datum("Temperature", this.Temperature));
	}
	
	public AirSpeedBase() {
	}
	
	/**
	 * The buffer needs at least four bytes: airspeed at offset 0 and temperature at offset 2. For
	 * example, a raw 253 becomes 25.3 and a raw -15 becomes -1.5.
	 */
	public static AirSpeedBase Create(int transmissionID, byte[] DataBuffer) throws Exception {
		AirSpeedBase obj = new AirSpeedBase();
		// both values are signed 16-bit readings in tenths
		obj.Airspeed = BitConverter.toInt16(DataBuffer,0) / 10D;
		obj.Temperature = BitConverter.toInt16(DataBuffer,2) / 10D;
		return obj;
	}
	
	@SuppressWarnings("unused")
	public static java.util.Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generationType) {
		// Keys put after the base call replace any base entries with the same name. The ±500
		// thresholds are in tenths, matching the -500..500 clamp in SensorEdit.
		java.util.Map<String, Object> dic = com.belronia.mine.BaseApplication._ApplicationBase.GetDefaults(firmwareVersion, generationType);
		dic.put("DefaultHysteresis", 0L);
		dic.put("DefaultMaximumThreshold", 500L);
		dic.put("DefaultMinimumThreshold", -500L);
		dic.put("DefaultCalibration1", 0L);
		dic.put("DefaultCalibration2", 850L);
		dic.put("DefaultCalibration3", -400L);
		dic.put("DefaultCalibration4", 0L);
		return dic;
	}
	
	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		// Keeps the active-state interval from exceeding the report interval. For example, a
		// heartbeat of 5 with an active interval of 10 lowers the active interval to 5.
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	@Deprecated
	public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;
		sens.setActiveStateInterval(activeStateInterval);
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		// The link interval is clamped to 0..250 before it is stored.
		if (transmitIntervalLink < 0) {
			transmitIntervalLink = 0;
		} else if (transmitIntervalLink > 250) {
			transmitIntervalLink = 250;
		}
		sens.TransmitIntervalLink = transmitIntervalLink;
		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}
	
	@Deprecated
	public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
		// Recovery is clamped to 0..10.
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
	public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate) {
		// Thresholds and hysteresis are stored in tenths. Hysteresis is clamped to 0..5 first, so
		// its stored value falls in 0..50.
		sens.setMeasurementsPerTransmission(measurementsPerTransmission);
		if (hysteresis < 0D) {
			hysteresis = 0D;
		}
		if (hysteresis > 5D) {
			hysteresis = 5D;
		}
		sens.setHysteresis((long)(hysteresis * 10D));
		sens.setMinimumThreshold((long)(minimumThreshold * 10D));
		sens.setMaximumThreshold((long)(maximumThreshold * 10D));
		if (minimumThreshold < 0D) {
			minimumThreshold = 0D;
		}
		
		if (minimumThreshold > sens.Calibration4/100L) {
			minimumThreshold = sens.Calibration4;
		}
		
		if (maximumThreshold < 0D) {
			maximumThreshold = 0D;
		}
		if (maximumThreshold > sens.Calibration4/100L) {
			maximumThreshold = sens.Calibration4;
		}
		
		sens.setProfileConfig1Dirty(sendSensorUpdate);
	}
	
	public static void SensorEdit(Sensor sens, int transmissionID, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double awareStateBuffer, Integer altitude, Integer failedTransmissionsBeforeLinkMode) {
		java.util.Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false, generalConfig2 = false, profileConfig1 = false, profileConfig2 = false;
		if (heartBeat != null) {
			
			// The heartbeat is clamped to 0.017..720 before it is compared with the aware-state
			// value.
			if (heartBeat < .017D) {
				heartBeat = .017D;
			}
			if (heartBeat > 720D) {
				heartBeat = 720D;
			}
			
			
			// When an aware-state value is passed, it is capped here and again in the next block.
			// Otherwise the sensor's existing active interval is lowered so it never exceeds the
			// new heartbeat.
			if (awareStateHeartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				if (heartBeat < sens.getActiveStateInterval()) {
					sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
				}
			}
			sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
			generalConfig1 = true;
		}
		if (awareStateHeartBeat != null) {
			
			if (awareStateHeartBeat < .017D) {
				awareStateHeartBeat = .017D;
			}
			if (awareStateHeartBeat > 720D) {
				awareStateHeartBeat = 720D;
			}
			
			// The clamped aware-state value is capped by the new heartbeat if one was passed, or
			// else by the stored ReportInterval. For example, heartbeat 10 with aware 30 stores
			// 10.
			if (heartBeat != null) {
				if (heartBeat < awareStateHeartBeat) {
					awareStateHeartBeat = heartBeat;
				}
			} else {
				if (sens.ReportInterval < awareStateHeartBeat) {
					awareStateHeartBeat = sens.ReportInterval;
				}
			}
			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
			generalConfig1 = true;
		}
		if (assessmentsPerHeartBeat != null) {
			
			// Assessments are clamped to 1..250.
			if (assessmentsPerHeartBeat < 1) {
				assessmentsPerHeartBeat = 1;
			}
			if (assessmentsPerHeartBeat > 250) {
				assessmentsPerHeartBeat = 250;
			}
			
			sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
			profileConfig1 = true;
		}
		// Thresholds change only when both are passed. Each is cast to tenths, truncating toward
		// zero, clamped to -500..500, and then max is raised to min if lower. For example, min
		// 20.0 and max 15.0 give 200 and 150, so max becomes 200.
		if (minimumThreshold != null && maximumThreshold != null) { 
			long minval= (long) (minimumThreshold * 10D);
			long maxval = (long) (maximumThreshold * 10D);
			
			if (minval < -500) {
				minval = -500;
			}
			if (minval > 500) {
				minval = 500;
			}
			
			if (maxval < -500) {
				maxval = -500;
			}
			if (maxval > 500) {
				maxval = 500;
			}
			if (maxval < minval) {
				maxval = minval;
			}
			sens.MaximumThreshold = maxval;
			sens.MinimumThreshold = minval;
			profileConfig1 = true;
		}
		if (awareStateBuffer != null) {
			
			// The buffer is clamped to 0..10 and then truncated to tenths, so 2.55 stores 25.
			if (awareStateBuffer < 0D) {
				awareStateBuffer = 0D;
			}
			if (awareStateBuffer > 10D) {
				awareStateBuffer = 10D;
			}
			
			long hyst = (long) (awareStateBuffer * 10);
			sens.setHysteresis(hyst);
			profileConfig1 = true;
		}
		
		if (altitude != null) {
			// Altitude is clamped to 0..9000 and stored as Calibration4. It is the only input that
			// marks profile config 2.
			if (altitude > 9000) {
				altitude = 9000;
			}
			if (altitude < 0)
			{
				altitude = 0;
			}
			
			sens.setCalibration4(altitude != null ? altitude : 0);
			profileConfig2 = true;
		}            
		
		if (failedTransmissionsBeforeLinkMode != null) {
			
			// Failed transmissions before link mode are clamped to 0..10 and stored as Recovery.
			if (failedTransmissionsBeforeLinkMode < 0) {
				failedTransmissionsBeforeLinkMode = 0;
			}
			if (failedTransmissionsBeforeLinkMode > 10) {
				failedTransmissionsBeforeLinkMode = 10;
			}
			
			sens.setRecovery(failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);                
			generalConfig2 = true;
		}
		// All four flags are written on every call, so a config group not touched by this edit is
		// cleared even if an earlier call marked it dirty; profile config 2 is marked only by an altitude change.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);            
	}
	
	public static long getMinimumThreshold(Sensor sensor) {
		// Divides the stored tenths by ten and keeps the whole part, truncating toward zero. For
		// example, 155 gives 15 and -155 gives -15. The two getters below work the same way.
		return (long)(sensor.MinimumThreshold / 10L);
				
	}
	public static long getMaximumThreshold(Sensor sensor) {
		return (long)(sensor.MaximumThreshold / 10L);
	}
	public static long getAwareStateBuffer(Sensor sensor) {
		return (long)(sensor.Hysteresis / 10L);
	}

}
