/*
 * Turns a sensor's payload into a single light boolean, and edits the sensor's interval,
 * assessment, aware-state and recovery settings. Create reads the first payload byte, and getData
 * reports it as the one Light datum. SensorEdit clamps each supplied value, writes it to the
 * Sensor and sets each dirty flag to whether its group was touched; the aware choice is stored in
 * Calibration1 as 0, 1 or 2. CalibrateFrame builds a separate six-byte message that carries the
 * sensor ID.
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

/**
 * LightBoolean
 * 
 */
public class LightBoolBase extends _ApplicationBase
{
	 public static long BelroniaApplicationID = 27L;
     public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
     public static eApplicationProfileType getProfileType() {
         return ProfileType;
     }

    /**
     * Decoded from the first payload byte; getData wraps it as the Light datum.
     */
    public boolean Light;
    public List<Datum> Data;    
    @Override
    public List<Datum> getData() {
        return Arrays.asList(
            new Datum("Light", Light)
        );
    }

    /**
     * Reads rawData[0] only, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static LightBoolBase Create(int state, byte[] rawData) throws Exception {
    	LightBoolBase obj = new LightBoolBase();
        obj.Light = BitConverter.ToBoolean(rawData[0]);
        return obj;
    }

    /// <summary>
    /// Gets the default values.
    /// </summary>
    /// <param name="version">The version.</param>
    /// <returns>Returns the default values associated to the application.</returns>
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        // Overrides both threshold bounds and the first three calibration defaults on top of the
        // shared map. Calibration3 gets 16368, the same value as the static DefaultCalibration3
        // field.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultMinimumThreshold",0L);
        dic.put("DefaultMaximumThreshold",-2L);
        dic.put("DefaultCalibration1",0L);
        dic.put("DefaultCalibration2",0L);
        dic.put("DefaultCalibration3",16368L);

        return dic;
    }

    /**
     * Aware choices. SensorEdit compares its aware argument against their int values and stores
     * the matching value in Calibration1.
     */
    public enum AwareState {
        Aware_When_Light (0),
        Aware_When_Dark  (1);
        private final int _value;
        private AwareState(int value)
        {
            _value = value;
        }

        public int Value() { return _value; }
    	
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
    public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;

    /**
     * These repeat the calibration values that GetDefaults puts into its map.
     */
    public static long DefaultCalibration1         = 0;
    public static long DefaultCalibration2         = 0;
    public static long DefaultCalibration3         = 16368;
    public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
    
    /**
     * Builds a six-byte frame: a leading message type byte, the bytes BitConverter produces for
     * sensorID at indexes 1 to 4, and a fixed 3 at index 5.
     */
    public static byte[] CalibrateFrame(int sensorID) {
        byte[] api = new byte[6];
        api[0] = 0x74; // api message 116!

        // Copies exactly four bytes, so getBytes must return at least four for an int.
        System.arraycopy(  BitConverter.getBytes(sensorID), 0, api, 1, 4 );
        api[5] = 3;

        return api;
    }

    /**
     * Returns the enum's int code: 0 for Aware_When_Light and 1 for Aware_When_Dark. A null
     * awareState throws NullPointerException.
     */
    public Integer AwareLightOrDark(AwareState awareState) {
        return awareState.Value();
    }
    
    /**
     * Caps the active-state interval at the new report interval. sendSensorUpdate is copied into
     * the GeneralConfig1 dirty flag, so false clears it.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartbeat;
        if(sens.ReportInterval < sens.getActiveStateInterval()) {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    /**
     * Writes both intervals as given, without capping one by the other. The link transmit interval
     * is clamped to 0 through 250.
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(activeStateInterval);

        if (transmitIntervalLink < 0)
            transmitIntervalLink = 0;
        else if (transmitIntervalLink > 250) transmitIntervalLink = 250;
        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    /**
     * Recovery is kept within 0 through 10, and GeneralConfig2 is marked dirty on every call.
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
        if (recovery < 0) recovery = 0;
        if (recovery > 10) recovery = 10;
        sens.Recovery = recovery;
        sens.GeneralConfig2Dirty = true;
    }

    /**
     * Stores the count with no range check and marks ProfileConfig1 dirty.
     */
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, Boolean sendSensorUpdate) {
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);
        sens.setProfileConfig1Dirty(true);
    }

    /**
     * Clamps the aware value to 0 through 2 and stores it in Calibration1, so 5 becomes 2 and -1
     * becomes 0.
     */
    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, int awareState, Boolean sendSensorUpdate) {
        if (awareState < 0) awareState = 0;
        if (awareState > 2) awareState = 2;
        sens.setCalibration1(awareState);
        sens.setProfileConfig2Dirty(true);
    }

    /**
     * Only copies sendSensorUpdate into the pending action control command flag; no calibration
     * values change here.
     */
    public static void UpdateSensorCalibration(Sensor sens, Boolean sendSensorUpdate) throws Exception {
        sens.setPendingActionControlCommand(sendSensorUpdate);
    }

    /**
     * Each argument left null is skipped. The four dirty flags are then set to whether their group
     * got a value, so an all-null call clears all of them.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartbeat, Integer aware, Integer failedTransmissionsBeforeLinkMode) {
        LightBoolBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        // The heartbeat is clamped to 0.017 through 720, and an aware value passed with it is
        // capped by it. For example, heartBeat 1000 becomes 720, and an aware value of 800 passed
        // alongside it also ends at 720.
        if (heartBeat != null) {
            if (heartBeat < .017) heartBeat = .017;
            if (heartBeat > 720) heartBeat = 720.0;
            if (awareStateHeartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            } else if (heartBeat < sens.getActiveStateInterval()) {
                sens.setActiveStateInterval(heartBeat != null ? heartBeat : LightBoolBase.DefaultReportInterval);
            }
            sens.ReportInterval = heartBeat != null ? heartBeat : LightBoolBase.DefaultReportInterval;

            generalConfig1 = true;
        }
        // Without a new heartbeat, the stored ReportInterval caps the aware value after the same
        // 0.017 to 720 clamp.
        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < .017) awareStateHeartBeat = .017;
            if (awareStateHeartBeat > 720) awareStateHeartBeat = 720.0;
            if (heartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            } else if (sens.ReportInterval < awareStateHeartBeat) {
                awareStateHeartBeat = sens.ReportInterval;
            }
            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : LightBoolBase.DefaultActiveStateInterval);

            generalConfig1 = true;
        }
        // Kept within 1 through 250, then stored as measurements per transmission.
        if (assessmentsPerHeartbeat != null) {
            if (assessmentsPerHeartbeat < 1) assessmentsPerHeartbeat = 1;
            if (assessmentsPerHeartbeat > 250) assessmentsPerHeartbeat = 250;
            sens.setMeasurementsPerTransmission(assessmentsPerHeartbeat != null ? assessmentsPerHeartbeat : 1);
            profileConfig1 = true;
        }
        // Only 0, 1 and 2 are accepted. Any other number leaves Calibration1 unchanged and
        // ProfileConfig2 not dirty, so aware 3 has no effect.
        if (aware != null) {
                if (aware == AwareState.Aware_When_Light.Value()) {
                    sens.setCalibration1(0L);
                    profileConfig2 = true;
                }
                else if (aware == AwareState.Aware_When_Dark.Value()) {
                    sens.setCalibration1(1L);
                    profileConfig2 = true;
                }
                else  if (aware == 2) {
                    sens.setCalibration1(2L);
                    profileConfig2 = true;
                }
        }
            
        // Clamped to 0 through 10 before being stored as Recovery.
        if (failedTransmissionsBeforeLinkMode != null) {
            if (failedTransmissionsBeforeLinkMode < 0)
            failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
            failedTransmissionsBeforeLinkMode = 10;
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
            generalConfig2 = true;
        }
        // Assigned on every call, so a pending flag for a group not edited here is cleared.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }
}
