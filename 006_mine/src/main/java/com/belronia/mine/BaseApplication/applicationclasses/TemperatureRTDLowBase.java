/*
 * Defines the settings and payload decoding for an RTD temperature probe application. Create turns
 * a raw payload into a reading, GetDefaults and the static Default fields supply configuration
 * values, and the Update and SensorEdit methods clamp user input and write it onto a Sensor.
 * Thresholds, hysteresis and calibration are stored on the sensor as longs in tenths of a degree,
 * so 25.0 becomes 250. Each setter marks a Sensor dirty flag (GeneralConfig1, GeneralConfig2 or
 * ProfileConfig1) or the pending action control flag so the matching settings group is picked up
 * later. That flag takes either the caller's sendSensorUpdate value or, in SensorEdit, whether
 * that group changed.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Map;

//<summary>
//RTD External Temperature Probe
//</summary>
public class TemperatureRTDLowBase extends TemperatureBase {
   public static long BelroniaApplicationID = 46;
   public static eApplicationProfileType ProfileType;

   static {
      // Assigned at class load so getProfileType reports Interval before any instance exists.
      ProfileType = eApplicationProfileType.Interval;
   }

   public static eApplicationProfileType getProfileType() {
      return ProfileType;
   }


   public static TemperatureRTDLowBase Create(int state, byte[] rawData) throws Exception {
      TemperatureRTDLowBase obj = new TemperatureRTDLowBase();
      // The payload starts with a 16-bit value in tenths of a degree, read with toInt16Backwards
      // and divided by 10.0, so a raw 253 becomes 25.3.
      obj.Temp = BitConverter.toInt16Backwards(rawData, 0) / 10.0;

      return obj;
   }


   public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
      // Starts from the shared defaults map and overrides the threshold range to -2500..2500
      // tenths (-250 to 250 degrees) and the calibration entries; other base entries keep their
      // values.
      Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
      dic.put("DefaultMinimumThreshold", -2500L);
      dic.put("DefaultMaximumThreshold", 2500L);

      // Only Alta-generation firmware gets a DefaultCalibration3 entry of 0x03; on other platforms
      // that key keeps whatever the base map holds, while calibration 1 and 2 are the same on both
      // paths.
      if (platform == eFirmwareGeneration.Alta) {
         dic.put("DefaultCalibration1", 0L);
         dic.put("DefaultCalibration2", 10000L);
         dic.put("DefaultCalibration3", 0x03L);
      } else {
         dic.put("DefaultCalibration1", 0L);
         dic.put("DefaultCalibration2", 10000L);
      }

      return dic;
   }


   /**
    * Static copies of the shared defaults taken at class initialisation; only the thresholds and
    * the first two calibration values differ from _ApplicationBase. These do not vary by platform,
    * so the Alta calibration 3 value appears only in the GetDefaults map.
    */
   public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
   public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
   public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
   public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
   public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
   public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
   public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
   public static byte[] DefaultTimeODayActive = _ApplicationBase.DefaultTimeOfDayActive;
   public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
   public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
   public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
   /**
    * These bounds, in tenths, are what UpdateSensorProfileConfig1 and UpdateSensorCalibration
    * clamp or check against in this class.
    */
   public static long DefaultMinimumThreshold = -2500L;//-250C
   public static long DefaultMaximumThreshold = 2500L;//250C

   public static long DefaultCalibration1 = 0L;
   public static long DefaultCalibration2 = 10000L;
   public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
   public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;

   public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
   public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
   public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
   public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
   public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


   //<summary>
   //              Calibrates the Temperature Sensor to the Actual Temp Given
   //<summary>
   //<param name="sensorID">The communication id of the sensor</param>
   //<param name="temp">The true Temperature that the Sensor is reading</param>
   //<returns>An ByteLite array that the Settings Packet uses</returns>
   public static byte[] CalibrateFrame(int sensorID, double temp) {
      return TemperatureBase.CalibrateFrame(sensorID, temp);
   }

   public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
      sens.ReportInterval = heartBeat;

      // Pulls the active-state interval down to the heartbeat when it is longer: heartbeat 10 with
      // active state 15 leaves both at 10.
      if (sens.ReportInterval < sens.getActiveStateInterval())
         sens.setActiveStateInterval(sens.ReportInterval);

      // Assigned rather than combined, so passing false clears a pending GeneralConfig1 update.
      sens.GeneralConfig1Dirty = sendSensorUpdate;
   }

   @Deprecated
   public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
      sens.ReportInterval = heartBeat;

      // Unlike UpdateSensorHeartBeat, the active-state interval is stored as given without being
      // capped at the heartbeat.
      sens.setActiveStateInterval(activeStateInterval);
      // The link transmit interval is clamped to 0..250, so 300 is stored as 250 and -5 as 0.
      if (transmitIntervalLink < 0)
         transmitIntervalLink = 0;
      else if (transmitIntervalLink > 250)
         transmitIntervalLink = 250;
      sens.TransmitIntervalLink = transmitIntervalLink;

      sens.GeneralConfig1Dirty = sendSensorUpdate;
   }

   @Deprecated
   public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
      // Recovery is clamped to 0..10 before storing; 12 becomes 10.
      if (recovery < 0)
         recovery = 0;
      if (recovery > 10)
         recovery = 10;
      sens.Recovery = recovery;


      sens.GeneralConfig2Dirty = sendSensorUpdate;
   }

   @Deprecated
   public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate) {
      sens.setMeasurementsPerTransmission(measurementsPerTransmission);

      // Hysteresis is clamped to 0..5 in the caller's unit before conversion. For Fahrenheit the
      // degree difference is scaled by 5/9 with no offset, then multiplied by 10 and truncated: 5
      // F gives 2.78 C, stored as 27.
      if (hysteresis < 0)
         hysteresis = 0;
      if (hysteresis > 5)
         hysteresis = 5;
      sens.setHysteresis((long) ((hysteresis * (isFahrenheit ? .5555555555555556 : 1.0)) * 10));

      // Fahrenheit thresholds go through Extensions.ToCelsius before scaling to tenths; the result
      // is then clamped to -2500..2500, so 300 C becomes 3000 and then 2500.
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

      // Keeps minimum <= maximum by raising the maximum: a minimum of 100 C and a maximum of 50 C
      // both end as 1000.
      if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
         sens.setMaximumThreshold(sens.getMinimumThreshold());

      sens.setProfileConfig1Dirty(sendSensorUpdate);
   }

   public static void UpdateSensorCalibration(Sensor sens, double ActualTemp, Boolean sendSensorUpdate) throws Exception {
      long temp = Long.MIN_VALUE;
      temp = (long) (ActualTemp * 10);
      // The actual temperature is truncated to tenths and must fall within -2500..2500. For
      // example, 23.46 gives 234, while 300.0 gives 3000 and throws before the sensor is touched.
      if (temp >= DefaultMinimumThreshold && temp <= DefaultMaximumThreshold) {
         sens.setCalibration1(temp);
         // Calibration goes through the pending action control command rather than a profile
         // config group, so both profile dirty flags are cleared here.
         sens.setProfileConfig1Dirty(false);
         sens.setProfileConfig2Dirty(false);
         sens.setPendingActionControlCommand(sendSensorUpdate);
      } else
         throw new Exception("Calibration value out of range!");
   }

   //<param name="HeartBeat">Must be a Double between 0.017 and 720 minutes.</param>
   //<param name="AwareStateHeartBeat">Must be a Double between 0.017 and 720 minutes.</param>
   //<param name="AssessmentsPerHeartBeat">Must be between 1 and 250.</param>
   //<param name="MinimumThreshold">Must be between -250C and 250C/<param>
   //<param name="MaximumThreshold">Must be between -250C and 250C/<param>
   //<param name="Hysteresis">Must be between 0C and 5C/<param>
   public static void SensorEdit(Sensor sens, Double HeartBeat, Double AwareStateHeartBeat, Integer AssessmentsPerHeartBeat, Double MinimumThreshold, Double MaximumThreshold, Double Hysteresis, Integer FailedTransmissionsBeforeLinkMode) {
      // A null argument leaves its setting unchanged; non-null values are clamped, written to the
      // sensor, and mark their settings group. The defaults map built here is consulted only as
      // the fallback for measurements per transmission.
      Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);


      // The group flags are written to the sensor at the end.
      Boolean generalConfig1 = false;
      Boolean generalConfig2 = false;
      Boolean profileConfig1 = false;


      if (HeartBeat != null) {
         // The heartbeat is clamped to 0.017..720 minutes: 0.01 becomes 0.017 and 1000 becomes
         // 720.
         if (HeartBeat < 0.017) {
            HeartBeat = 0.017;
         }
         if (HeartBeat > 720.0) {
            HeartBeat = 720D; //12 hours
         }
         // A supplied aware-state heartbeat longer than the heartbeat is cut down to it (heartbeat
         // 10 with aware 30 gives aware 10). With no aware value, the sensor's current
         // active-state interval is lowered instead when it exceeds the new heartbeat.
         if (AwareStateHeartBeat != null) {
            if (HeartBeat < AwareStateHeartBeat) {
               AwareStateHeartBeat = HeartBeat;
            }
         } else {
            if (HeartBeat < sens.getActiveStateInterval()) {
               sens.setActiveStateInterval((HeartBeat != null) ? HeartBeat : _ApplicationBase.DefaultReportInterval);
            }
         }
         sens.ReportInterval = (HeartBeat != null) ? HeartBeat : _ApplicationBase.DefaultReportInterval;
         generalConfig1 = true;
      }

      if (AwareStateHeartBeat != null) {
         if (AwareStateHeartBeat < 0.017) {
            AwareStateHeartBeat = 0.017;
         }
         if (AwareStateHeartBeat > 720.0) {
            AwareStateHeartBeat = (720.0);  // 12 hours
         }
         // After its own 0.017..720 clamp, the aware value is capped again at the new heartbeat,
         // or at the stored report interval when no heartbeat was given, so the active-state
         // interval set here does not exceed the report interval.
         if (HeartBeat != null) {
            if (HeartBeat < AwareStateHeartBeat) {
               AwareStateHeartBeat = HeartBeat;
            }
         } else {
            if (sens.ReportInterval < AwareStateHeartBeat) {
               AwareStateHeartBeat = sens.ReportInterval;
            }
         }
         sens.setActiveStateInterval((AwareStateHeartBeat != null) ? AwareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
         generalConfig1 = true;
      }

      if (AssessmentsPerHeartBeat != null) {
         // Assessments per heartbeat are clamped to 1..250; 0 becomes 1.
         if (AssessmentsPerHeartBeat < 1) {
            AssessmentsPerHeartBeat = 1; //Values below 1 should be defaulted to 1.
         }
         if (AssessmentsPerHeartBeat > 250) {
            AssessmentsPerHeartBeat = 250; //Values above 250 should be defaulted to 250.
         }
         sens.setMeasurementsPerTransmission((AssessmentsPerHeartBeat != null) ? AssessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
         profileConfig1 = true;
      }
      if (MinimumThreshold != null) {
         double MinimumThresholdTemp = MinimumThreshold;
         // Thresholds are clamped to -250..250 degrees and then stored in truncated tenths: 25.37
         // becomes 253.
         if (MinimumThresholdTemp < -250) {
            MinimumThresholdTemp = -250; //Values below -250 should be defaulted to -250.
         }
         if (MinimumThresholdTemp > 250) {
            MinimumThresholdTemp = 250; //Values above 250 should be defaulted to 250.
         }
         long minval = (long) (MinimumThresholdTemp * 10);

         sens.setMinimumThreshold(minval);
         profileConfig1 = true;
      }
      if (MaximumThreshold != null) {
         double MaximumThresholdTemp = MaximumThreshold;
         if (MaximumThresholdTemp < -250) {
            MaximumThresholdTemp = -250; //Values below -250 should be defaulted to -250.
         }
         if (MaximumThresholdTemp > 250) {
            MaximumThresholdTemp = 250; //Values above 250 should be defaulted to 250.
         }
         long maxval = (long) (MaximumThresholdTemp * 10);
         sens.setMaximumThreshold(maxval);

         // Compares against the minimum currently on the sensor, including one set just above, and
         // raises the maximum to it when lower.
         if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) {
            sens.setMaximumThreshold(sens.getMinimumThreshold());
         }

         profileConfig1 = true;
      }
      if (Hysteresis != null) {
         double HysteresisTemp = Hysteresis;
         // Hysteresis is clamped to 0..5 and stored in tenths with no unit conversion: 2.5 becomes
         // 25.
         if (HysteresisTemp < 0) {
            HysteresisTemp = 0; //Values below 0 should be defaulted to 0.
         }
         if (HysteresisTemp > 5) {
            HysteresisTemp = 5; //Values above 5 should be defaulted to 5.
         }


         long hyst = (long) (HysteresisTemp * 10);
         sens.setHysteresis(hyst);


         profileConfig1 = true;
      }
      if (FailedTransmissionsBeforeLinkMode != null) {
         // Failed transmissions before link mode are clamped to 0..10 and stored as Recovery.
         if (FailedTransmissionsBeforeLinkMode < 0) {
            FailedTransmissionsBeforeLinkMode = 0; //Values below 0 should be defaulted to 0.
         }
         if (FailedTransmissionsBeforeLinkMode > 10) {
            FailedTransmissionsBeforeLinkMode = 10; //Values above 10 should be defaulted to 10;

         }
         sens.Recovery = (FailedTransmissionsBeforeLinkMode != null) ? FailedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
         generalConfig2 = true;
      }


      // Each flag is assigned, so a group not edited in this call has its dirty flag cleared even
      // if an earlier update had set it.
      sens.setGeneralConfig1Dirty(generalConfig1);
      sens.setGeneralConfig2Dirty(generalConfig2);
      sens.setProfileConfig1Dirty(profileConfig1);

   }
}
