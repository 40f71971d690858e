/*
 * Decodes a seven-byte vibration meter reading into a speed and a frequency for each axis plus a
 * duty cycle, and supplies the defaults and settings edits for this interval sensor. Create
 * converts the raw bytes, getData labels the seven values, and GetDefaults picks threshold and
 * calibration defaults by firmware version and generation. SensorEdit and the update methods clamp
 * requested values and store them on a Sensor, mostly in calibration or threshold fields. They
 * also set the dirty flags for the groups they change. The seven-argument SensorEdit runs the
 * six-argument one first, then applies the measurement method.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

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

public class VibrationMeterBase extends _ApplicationBase {
    
    public static long BelroniaApplicationID = 95L;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public double xSpeed;
    public double ySpeed;
    public double zSpeed;
    public double xFrequency;
    public double yFrequency;
    public double zFrequency;
    public double DutyCycle;
    public List<Datum> Data;
    @Override
    public List<Datum> getData() {
        // A new list is built on each call, ordered X, Y, Z with speed before frequency, then the
        // duty cycle.
        return Arrays.asList(
            new Datum("X-Axis Speed", xSpeed)
            , new Datum("X-Axis Frequency", xFrequency)
            , new Datum("Y-Axis Speed", ySpeed)
            , new Datum("Y-Axis Frequency", yFrequency)
            , new Datum("Z-Axis Speed", zSpeed)
            , new Datum("Z-Axis Frequency", zFrequency)
            , new Datum("Duty Cycle", DutyCycle)            
        );
            
    }
    /**
     * Needs at least seven bytes; fewer throws ArrayIndexOutOfBoundsException. The payload is
     * logged as hex before decoding.
     */
    public static VibrationMeterBase Create(int state, byte[] rawData) throws Exception {
        VibrationMeterBase returnVal = new VibrationMeterBase();
        Extensions.debug(Extensions.hexStr(rawData), 52);
        // Speeds are in tenths, so byte 25 gives 2.5. Java bytes are signed, so raw values above
        // 127 come out negative: 0xC8 gives -5.6.
        returnVal.xSpeed = rawData[0] / 10.0;
        returnVal.ySpeed = rawData[1] / 10.0;
        returnVal.zSpeed = rawData[2] / 10.0;
        // Frequencies and duty cycle take the signed byte value as is, with no scaling.
        returnVal.xFrequency = rawData[3];
        returnVal.yFrequency = rawData[4];
        returnVal.zFrequency = rawData[5];
        returnVal.DutyCycle = rawData[6];
        return returnVal;
    }
    public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration gen) {
        Map<String, Object> DefaultValue = _ApplicationBase.GetDefaults(firmwareVersion, gen);
            DefaultValue.put("DefaultMinimumThreshold", 0L);
            DefaultValue.put("DefaultMaximumThreshold", 723189765L); 
            DefaultValue.put("DefaultCalibration1", 0L); 
            DefaultValue.put("DefaultCalibration2", 60L);
            DefaultValue.put("DefaultCalibration3", 2L);
            DefaultValue.put("DefaultCalibration4", 4L);
        if (firmwareVersion.compareTo(new Version("2.5.4.6"))== -1 && gen == eFirmwareGeneration.Commercial) {

            DefaultValue.put("DefaultMaximumThreshold", 723189765L);
            DefaultValue.put("DefaultMinimumThreshold", 0L);
            DefaultValue.put("DefaultCalibration1",     0L);
            DefaultValue.put("DefaultCalibration2",     60L);
            DefaultValue.put("DefaultCalibration3",     1L);
            DefaultValue.put("DefaultCalibration4",     4L);
        } else if (firmwareVersion.compareTo(new Version("2.5.4.6")) >= 0 && gen == eFirmwareGeneration.Commercial) { //2.5.4.6 or later on commercial

            DefaultValue.put("DefaultMaximumThreshold", 200L); 
            DefaultValue.put("DefaultMinimumThreshold", 0L); 
            DefaultValue.put("DefaultCalibration1",     1L); 
            DefaultValue.put("DefaultCalibration2",     60L);
            DefaultValue.put("DefaultCalibration3",     0L); 
            DefaultValue.put("DefaultCalibration4",     4L);
        }
        return DefaultValue;
    }
    
    //Default Sensor Settings
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest =  _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    
    //Default Profile Settings
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    /**
     * These fields are assigned independently of the GetDefaults map. Code that reads them instead
     * of the map gets these numbers, such as a maximum threshold of 5.
     */
    public static long DefaultHysteresis  = 0L;
    public static long DefaultMinimumThreshold  = 0L;
    public static long DefaultMaximumThreshold  = 5L;
    public static long DefaultCalibration1      = 0L;
    public static long DefaultCalibration2      = 60L;
    public static long DefaultCalibration3      = 2L;
    public static long DefaultCalibration4      = 4L;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    /**
     * The aware interval is lowered to a shorter heartbeat. sendSensorUpdate is written straight
     * to the General Config 1 flag, so false leaves it clean.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate){
        sens.ReportInterval = heartBeat;
        if(sens.ReportInterval < sens.getActiveStateInterval()){
            sens.setActiveStateInterval(sens.ReportInterval);
 
       }
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, int transmitIntervalLink, Boolean sendSensorUpdate){
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(heartBeat);
        if(transmitIntervalLink < 0){transmitIntervalLink = 0;}
        else if(transmitIntervalLink > 250){transmitIntervalLink = 250;}
        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate){
        if(recovery < 0){recovery = 0;}
        if(recovery > 10){recovery = 10;}
        sens.Recovery = recovery;
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int measurementMethod, int assessmentInterval, int vibrationIntensity, Boolean sendSensorUpdate){
        if(measurementMethod < 0){measurementMethod = 0;}
        if(measurementMethod > 2){measurementMethod = 2;}
        sens.setCalibration1(measurementMethod);
        
        if(assessmentInterval < 1){assessmentInterval = 60;}
        else if(assessmentInterval > sens.ReportInterval){assessmentInterval = (int) sens.ReportInterval * 60;}
        else{assessmentInterval = assessmentInterval * 60;} //minutes to seconds
        sens.setCalibration2(assessmentInterval);
        
        if(vibrationIntensity < 0){vibrationIntensity = 0;}
        else if(vibrationIntensity > 127){vibrationIntensity = 127;}
        sens.setCalibration3(vibrationIntensity);
        sens.setProfileConfig2Dirty(sendSensorUpdate);
       
    }
    
    /**
     * A null argument leaves that setting alone. The heartbeat is applied first, so the assessment
     * interval below is compared with the new ReportInterval. All four dirty flags are written at
     * the end, with false for groups that did not change.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Integer windowFunction, Integer assessmentInterval, 
            Integer vibrationIntensityThreshold , Integer failedTransmissionsBeforeLinkMode) {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean dirtyGeneral1 = false;
        Boolean dirtyGeneral2 = false;
        Boolean dirtyProfile1 = false;
        Boolean dirtyProfile2 = false;
          if (heartBeat != null) {
           if(heartBeat < 0.017) {
               heartBeat = 0.017; // about 1 second
           }
           if(heartBeat > 720.0) {
               heartBeat = 720.0; // 720 minutes
           }
            // The aware interval and the heartbeat both take the clamped value; for example, 0.01
            // becomes 0.017 for both.
            sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);       
           sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
          dirtyGeneral1 = true;
          }
        // The window function is stored as the minimum threshold and marks Profile Config 1.
        // Negative values and values above 2 both become 0, so 3 is stored as 0.
        if (windowFunction != null){
            if (windowFunction < 0) {
                windowFunction = 0;
            }
            if (windowFunction > 2) {
                windowFunction = 0;
            }
                sens.setMinimumThreshold(windowFunction != null ? windowFunction : 0L);
                dirtyProfile1 = true;
            }
        // Uses the same minutes-to-seconds rule as UpdateSensorProfileConfig2. With a report
        // interval of 10, an input of 15 gives 600, 4 gives 240 and 0 gives 60.
        if (assessmentInterval != null) {
           if (assessmentInterval< 1){
                sens.setCalibration2(60L);
                    }
           else if (assessmentInterval > sens.ReportInterval) {
                // The cast drops the fraction of ReportInterval before multiplying by 60.
                sens.setCalibration2((long) sens.ReportInterval * 60L);
               }
           else {
                sens.setCalibration2((long) (assessmentInterval * 60));
               }
            dirtyProfile2 = true;
            }
         // Clamped to 0..127 and stored in Calibration3; like the assessment interval, it marks
         // Profile Config 2 rather than Profile Config 1.
         if(vibrationIntensityThreshold != null) {
            if (vibrationIntensityThreshold < 0) {
                sens.setCalibration3(0L);
                  }
            else if (vibrationIntensityThreshold > 127) {
                sens.setCalibration3(127L);
            }
          else {sens.setCalibration3(vibrationIntensityThreshold != null? vibrationIntensityThreshold : 0L);
              }
            dirtyProfile2 = true;
        }
           // Stored as Recovery, clamped to 0..10, and marks General Config 2.
           if (failedTransmissionsBeforeLinkMode != null) {
           if (failedTransmissionsBeforeLinkMode < 0) {
               failedTransmissionsBeforeLinkMode = 0;
           }
           if (failedTransmissionsBeforeLinkMode > 10) {
               failedTransmissionsBeforeLinkMode = 10;
           }
           sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
           dirtyGeneral2 = true;
       }
        sens.setGeneralConfig1Dirty(dirtyGeneral1);
        sens.setGeneralConfig2Dirty(dirtyGeneral2);
        sens.setProfileConfig1Dirty(dirtyProfile1);
        sens.setProfileConfig2Dirty(dirtyProfile2);
    }

    /**
     * SensorEdit with the measurement method, which goes to Calibration1 (0..2) and marks
     * ProfileConfig2, as in UpdateSensorProfileConfig2.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Integer windowFunction, Integer measurementMethod,
            Integer assessmentInterval, Integer vibrationIntensityThreshold, Integer failedTransmissionsBeforeLinkMode) {
        // The base edit runs first because it writes all four dirty flags. Setting the flag
        // afterwards keeps it true when only the measurement method changed. For example, a
        // measurement method of 5 is stored as 2, and -1 as 0.
        SensorEdit(sens, heartBeat, windowFunction, assessmentInterval, vibrationIntensityThreshold, failedTransmissionsBeforeLinkMode);
        if (measurementMethod != null) {
            sens.setCalibration1(Math.max(0, Math.min(2, measurementMethod)));
            sens.setProfileConfig2Dirty(true);
        }
    }
}
