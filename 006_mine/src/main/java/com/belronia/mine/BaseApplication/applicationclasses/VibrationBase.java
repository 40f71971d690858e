/*
 * Decodes a one-byte vibration trigger reading, exposes it as a single datum, and supplies the
 * defaults and settings edits for this sensor type. Create fills Vibrating from the payload, and
 * getData reports it. GetDefaults layers the trigger event settings onto the base defaults map.
 * The update methods and SensorEdit clamp requested values, write them onto a Sensor, and set the
 * dirty flags for the configuration groups they touch. The methods that set the heartbeat also
 * lower the aware interval to it when that interval would otherwise be longer.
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

public class VibrationBase extends _ApplicationBase {

    public static long BelroniaApplicationID = 5;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public Boolean Vibrating;
    public Boolean getVibrating() {
        return Vibrating;
    }
    public void setVibrating(Boolean val) {
        Vibrating = val;
    }
    public List<Datum> Data;
    @Override
    public List<Datum> getData() {
       // The list is built from Vibrating on every call, so it always holds exactly one entry.
       return Arrays.asList(new Datum("Vibrating", Vibrating));
    }
    public void setData(List<Datum> data) {
        Data = data;
    }
    /**
     * Reads only rawData[0], so an empty array throws ArrayIndexOutOfBoundsException before
     * anything is returned.
     */
    public static VibrationBase Create(int state, byte[] rawData) throws Exception {
        VibrationBase returnVal = new VibrationBase();
        returnVal.Vibrating = BitConverter.toBool(rawData[0]);
        return returnVal;
    }
    /**
     * Starts from the base defaults for this firmware and generation, then overrides the five
     * event keys. Callers read these values by key, as SensorEdit does for DefaultRearmTime. The
     * static fields below hold the same numbers but are assigned separately, so changing one does
     * not change the other.
     */
    public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration gen) {
        Map<String, Object> DefaultValue = _ApplicationBase.GetDefaults(firmwareVersion, gen);
        DefaultValue.put("DefaultEventDetectionType", 0); 
        DefaultValue.put("DefaultEventDetectionPeriod", 100); 
        DefaultValue.put("DefaultEventDetectionCount", 18); 
        DefaultValue.put("DefaultRearmTime", 1);
        DefaultValue.put("DefaultBiStable", 1);
        return DefaultValue;
    }
    
    //Default Sensor Settings
    public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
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
    public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
    public static long DefaultMinimumThreshold = _ApplicationBase.DefaultMinimumThreshold;
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
    public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
    public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
    public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
    public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
    public static int DefaultEventDetectionType = 0;
    public static int DefaultEventDetectionPeriod = 100;
    public static int DefaultEventDetectionCount = 18;
    public static int DefaultRearmTime = 1;
    public static int DefaultBiStable = 1;

    /**
     * Sets the heartbeat, then pulls the aware interval down to it when the aware interval is
     * longer. For example, heartbeat 5 with aware 10 leaves both at 5. sendSensorUpdate is written
     * straight to the flag, so false leaves General Config 1 marked clean.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartBeat;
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
        if (transmitIntervalLink < 0) { 
            transmitIntervalLink = 0; 
        }
        else if (transmitIntervalLink > 250){ 
            transmitIntervalLink = 250; 
        }
        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
        if (recovery < 0) {
            recovery = 0;
        }
        if(recovery > 10){
            recovery = 10;
        }
        sens.Recovery = recovery;
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int eventDectionType, int sensitivity, int rearmTime, Boolean sendSensorUpdate) {
        if (eventDectionType < 0) {
            eventDectionType = 0;
        }
        if(eventDectionType > 2){
            eventDectionType = 2;
        }
        sens.setEventDetectionType(eventDectionType);

        if (sensitivity < 50) { 
            sensitivity = 50; 
        }
        if(sensitivity > 2000) { 
            sensitivity = 2000; 
        }
        sens.setEventDetectionPeriod(sensitivity);

        if (rearmTime < 1) {
            rearmTime = 1;
        }
        if(rearmTime > 600) {
            rearmTime = 600;
        }
        sens.setRearmTime(rearmTime);
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    /**
     * A null argument leaves that setting untouched. Each non-null value is clamped, written, and
     * marks its configuration group as needing an update.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double AwareStateHeartBeat, Integer enterAwareStateWhenActivityIs, Integer timeToReArm, Integer sensitivity, Integer failedTransmissionsBeforeLinkMode) {
       Map<String, Object> DefaultValue = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
       Boolean dirtyGeneral1 = false;
       Boolean dirtyGeneral2 = false;
       Boolean dirtyProfile1 = false;
       if (heartBeat != null) {
           // Clamp to 0.017..720, so 1000 becomes 720 and 0.001 becomes 0.017.
           if(heartBeat < 0.017) {
               heartBeat = 0.017; // about 1 second
           }
           if(heartBeat > 720.0) {
               heartBeat = 720.0; // 720 minutes
           }
           // When both intervals are given, a longer aware request is cut to the new heartbeat
           // here. Otherwise the sensor's stored aware interval is lowered if it exceeds the new
           // heartbeat: heartbeat 2 with stored aware 10 sets aware to 2.
           if (AwareStateHeartBeat != null) {
                if (heartBeat < AwareStateHeartBeat)
                {
                    AwareStateHeartBeat = heartBeat;
                }
            }
           else if (heartBeat < sens.getActiveStateInterval())
            {
                sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
           }
           sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
           dirtyGeneral1 = true;
       }
       // The aware interval is clamped like the heartbeat, then capped by the new heartbeat or,
       // when none was given, by the stored ReportInterval. For example, aware 30 with a stored
       // report interval of 10 becomes 10.
       if (AwareStateHeartBeat != null) {
           if (AwareStateHeartBeat < 0.017)
           {
               AwareStateHeartBeat = 0.017; // about 1 second
           }
           if (AwareStateHeartBeat > 720.0) {
               AwareStateHeartBeat = 720.0; // 720 minutes
           }
           if (heartBeat != null)
           {
               if (heartBeat < AwareStateHeartBeat) {
                   AwareStateHeartBeat = heartBeat;
               }
           }
           else if (sens.ReportInterval < AwareStateHeartBeat) {
               AwareStateHeartBeat = sens.ReportInterval;
           }
           sens.setActiveStateInterval(AwareStateHeartBeat != null ? AwareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
            
           dirtyGeneral1 = true;
       }
       // Only 0, 1 and 2 are recognised; any other value changes nothing and does not mark Profile
       // Config 1.
       if (enterAwareStateWhenActivityIs != null) {
           if (enterAwareStateWhenActivityIs == 0){
               sens.setEventDetectionType(0);
               dirtyProfile1 = true;
           }else if (enterAwareStateWhenActivityIs == 1){
                    sens.setEventDetectionType(1);
                    dirtyProfile1 = true;
                }else if (enterAwareStateWhenActivityIs == 2){
                        sens.setEventDetectionType(2);
                        dirtyProfile1 = true;
                }
            }
       // Rearm time is clamped to 1..600 and marks Profile Config 1.
       if (timeToReArm != null) {
           if (timeToReArm < 1) {
               timeToReArm = 1;
           }
           if (timeToReArm > 600){
               timeToReArm = 600;
           }
           sens.setRearmTime(timeToReArm != null ? timeToReArm : Integer.parseInt(DefaultValue.get("DefaultRearmTime").toString()));
           dirtyProfile1 = true;
       }
       // Sensitivity is stored as the event detection period, clamped to 50..2000; for example,
       // 3000 becomes 2000.
       if (sensitivity != null) {
           if (sensitivity < 50) {
               sensitivity = 50;
           }
           if (sensitivity > 2000)
           {
               sensitivity = 2000;
           }
           sens.setEventDetectionPeriod(sensitivity != null ? sensitivity : 50);
            dirtyProfile1 = true;
       }
       // Failed transmissions before link mode are stored as Recovery, clamped to 0..10, and mark
       // General Config 2.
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
       // All three flags are written on every call, so a group with no change gets false; a call
       // with every argument null sets all three to false.
       sens.setGeneralConfig1Dirty(dirtyGeneral1);
       sens.setGeneralConfig2Dirty(dirtyGeneral2);
       sens.setProfileConfig1Dirty(dirtyProfile1);
    }
}
