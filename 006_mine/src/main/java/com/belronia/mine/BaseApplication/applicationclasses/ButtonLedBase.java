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

public class ButtonLedBase extends DryContactBase
{
    public static long BelroniaApplicationID = 11;

    /**
     *
     * @return Profile type
     */
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * Mutable static; reassigning it changes what getProfileType returns.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;

    /**
     * Boolean representation of Pressed Button State. True = Pressed, False = Unpressed
     */
    public Boolean Pressed;



    /**@return Application data as a List of Datum objects */
    @Override
    public List<Datum> getData() {
        // Built from Pressed on each call.
        return Arrays.asList(new Datum[]{new Datum("Pressed", Pressed)});
    }

    @Override
    public void setData(List<Datum> data) {
        this.Data = data;
    }
    public List<Datum> Data;
    /**
     * Instantiates and Populates ButtonLed object.
     *
     * @param pipe              Integer representation of the pipe.
     * @param applicationData   Byte string of Application Data.
     * @return The populated object
     * @throws Exception if Data does not match Application
     */
    public static ButtonLedBase Create(int pipe, byte[] applicationData) throws Exception {
        ButtonLedBase retVal = new ButtonLedBase();
        // Only byte 0 is read, using BitConverter's boolean convention.
        retVal.Pressed = BitConverter.toBool(applicationData, 0);
        return retVal;
    }

    /**
     * @param currentFirmwareVersion    Current Device Version
     * @param generation                Current Device Generation
     * @return  Default Map of Values
     * @see Sensor
     * @see eFirmwareGeneration
     */
    public static Map<String, Object> GetDefaults(Version currentFirmwareVersion, eFirmwareGeneration generation) {
        // SensorEdit takes its defaults from this map, not from the static fields below, which
        // this method never updates.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(currentFirmwareVersion, generation);

        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", 250);
        dic.put("DefaultEventDetectionCount", 3);
        dic.put("DefaultBiStable", 0);
        dic.put("DefaultRetryCount", 3);

        // Alta overrides the message delay and uses rearm 1 with recovery 3. Other generations
        // keep the base message delay and use rearm 2 with recovery 0.
        if (generation == eFirmwareGeneration.Alta) {

            dic.put("DefaultRearmTime", 1);

            dic.put("DefaultStandardMessageDelay", 3);

            dic.put("DefaultRecovery", 3);

        } else {
            dic.put("DefaultRearmTime", 2);
            dic.put("DefaultRecovery", 0);
        }

        return dic;
    }

    /**
     * Default value for ChannelMask
     * @see _ApplicationBase
     */
    public static double DefaultChannelMask =  _ApplicationBase.DefaultChannelMask;
    /**
     * Default value for StandardMessageDelay
     * @see _ApplicationBase
     */
    public static int DefaultStandardMessageDelay =  _ApplicationBase.DefaultStandardMessageDelay;
    /**
     * Default value for TransmitInterval (Link Mode)
     * @see _ApplicationBase
     */
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    /**
     * Default value for Transmit Interval (Test Mode)
     * @see _ApplicationBase
     */
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    /**
     * Default value for Test Transmit Count
     * @see _ApplicationBase
     */
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    /**
     * Default value for Retry Count
     */
    public static int DefaultRetryCount =  0;
    /**
     * Default value for Recovery
     */
    public static int DefaultRecovery =  0;
    /**
     * Default value for TimeOfDayActive
     * @see _ApplicationBase
     */
    public static byte[] DefaultTimeOfDayActive =  _ApplicationBase.DefaultTimeOfDayActive;
    /**
     * Default value for MeasurementsPerTransmission
     * @see _ApplicationBase
     */
    public static int DefaultMeasurementsPerTransmission =  _ApplicationBase.DefaultMeasurementsPerTransmission;
    /**
     * Default value for TransmitOffset
     * @see _ApplicationBase
     */
    public static int DefaultTransmitOffset =  _ApplicationBase.DefaultTransmitOffset;
    /**
     * Default value for Hysteresis
     * @see _ApplicationBase
     */
    public static long DefaultHysteresis =  _ApplicationBase.DefaultHysteresis;
    /**
     * Default value for MinimumThreshold
     * @see _ApplicationBase
     */
    public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
    /**
     * Default value for MaximumThreshold
     * @see _ApplicationBase
     */
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
    /**
     * Default value for Calibration1
     * @see _ApplicationBase
     */
    public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
    /**
     * Default value for Calibration2
     * @see _ApplicationBase
     */
    public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
    /**
     * Default value for Calibration3
     * @see _ApplicationBase
     */
    public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
    /**
     * Default value for Calibration4
     * @see _ApplicationBase
     */
    public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
    /**
     * Default value for EventDetectionType
     */
    public static int DefaultEventDetectionType =  0;
    /**
     * Default value for EventDetectionPeriod
     */
    public static int DefaultEventDetectionPeriod =  250;
    /**
     * Default value for EventDetectionCount
     */
    public static int DefaultEventDetectionCount =  3;
    /**
     * Default value for RearmTime
     */
    public static int DefaultRearmTime =  2;
    /**
     * Default value for BiStable
     */
    public static int DefaultBiStable =  0;


    /**
     * Sets Sensors Reporting Interval
     *
     * @param sensor                        The sensor to update
     * @param reportInterval                Reporting interval (in minutes)
     * @param updateSensorOnCheckin         If sensor will be updated on next transmission
     * @see Sensor
     */
    public static void UpdateSensorHeartBeat(Sensor sensor, double reportInterval, Boolean updateSensorOnCheckin) {
        sensor.ReportInterval = reportInterval;
        // The active state interval is only lowered, never raised, so it stays at or below the
        // report interval. For example, report 10 with active 30 gives 10, while active 5 stays 5.
        if (sensor.ReportInterval < sensor.getActiveStateInterval()) {
            sensor.setActiveStateInterval(sensor.ReportInterval);
        }
        sensor.GeneralConfig1Dirty = updateSensorOnCheckin;
    }

    /**
     * Sets Sensors General Config1 Settings
     *
     * @param sensor                        The sensor to update
     * @param reportInterval                Reporting interval (in minutes)
     * @param activeStateInterval           Transmit interval while outside of a safe state (in minutes)
     * @param transmitIntervalLink          Transmit interval in link mode
     * @param updateSensorOnCheckin         If sensor will be update on next transmission
     * @see Sensor
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sensor, double reportInterval, double activeStateInterval, int transmitIntervalLink, Boolean updateSensorOnCheckin) {
        sensor.ReportInterval = reportInterval;
        // The given active state interval is kept only if it does not exceed the report interval.
        sensor.setActiveStateInterval(activeStateInterval);

        if (sensor.ReportInterval < sensor.getActiveStateInterval()) {
            sensor.setActiveStateInterval(sensor.ReportInterval);
        }

        // Clamped to 0..250.
        if (transmitIntervalLink < 0) {
            transmitIntervalLink = 0;
        } else if (transmitIntervalLink > 250) {
            transmitIntervalLink = 250;
        }

        sensor.TransmitIntervalLink = transmitIntervalLink;

        sensor.GeneralConfig1Dirty = updateSensorOnCheckin;
    }

    /**
     * Sets Sensors General Config2 Settings
     * @param sensor                        The sensor to update
     * @param recovery                      Failed transmissions to trigger link mode
     * @param updateSensorOnCheckin         If sensor will be update on next transmission
     * @see Sensor
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sensor, int recovery, Boolean updateSensorOnCheckin) {
        // Recovery is clamped to 0..10.
        if (recovery < 0) {
            recovery = 0;
        }
        if (recovery > 10) {
            recovery = 10;
        }
        sensor.Recovery = recovery;

        sensor.GeneralConfig2Dirty = updateSensorOnCheckin;
    }

    /**
     * Sets Sensors ProfileConfig1 object
     * @param sensor                        The sensor to update
     * @param rearmTime                     Time before the sensor re-arms (1 to 600)
     * @param updateSensorOnCheckin         If sensor will be update on next transmission
     * @see Sensor
     */
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sensor, int rearmTime, Boolean updateSensorOnCheckin) {
        // Rearm time is clamped to 1..600.
        if (rearmTime < 1) {
            rearmTime = 1;
        }
        if (rearmTime > 600) {
            rearmTime = 600;
        }

        sensor.setRearmTime(rearmTime);

        sensor.setProfileConfig1Dirty(updateSensorOnCheckin);
    }

    /**
     * Simple call to update Sensor to all settings
     * @param sensor                                    The sensor to update
     * @param heartBeatReportInterval                   Reporting interval (in minutes)
     * @param timeToReArm                               Time before the sensor re-arms (1 to 600)
     * @param failedTransmissionsBeforeLinkMode         Failed transmissions to trigger link mode
     * @see Sensor
     */
    public static void SensorEdit(Sensor sensor, Double heartBeatReportInterval, Integer timeToReArm, Integer failedTransmissionsBeforeLinkMode) {

        // Used only for the rearm fallback below.
        Map<String, Object> dic = GetDefaults(new Version(sensor.FirmwareVersion), sensor.GenerationType);
        Boolean updateGeneralConfig1 = false;
        Boolean updateGeneralConfig2 = false;
        Boolean updateProfileConfig1 = false;

        if (heartBeatReportInterval != null) {
            // The interval is in minutes: 0.017 min is about 1 second, and 720 min is 12 hours.
            if (heartBeatReportInterval < .017) {
                heartBeatReportInterval = .017;
            }
            if (heartBeatReportInterval > 720) {
                heartBeatReportInterval = 720.0;
            }

            // Unlike UpdateSensorHeartBeat, the active state interval is set equal to the
            // heartbeat, even when that raises it.
            sensor.setActiveStateInterval(heartBeatReportInterval != null ? heartBeatReportInterval : _ApplicationBase.DefaultReportInterval);
            sensor.ReportInterval = (heartBeatReportInterval != null ? heartBeatReportInterval : _ApplicationBase.DefaultReportInterval);
            updateGeneralConfig1 = true;
        }


        if (timeToReArm != null) {

            // Rearm time is clamped to 1..600.
            if (timeToReArm < 1) {
                timeToReArm = 1;
            }
            if (timeToReArm > 600) {
                timeToReArm = 600;
            }

            sensor.setRearmTime(timeToReArm != null ? timeToReArm : Integer.parseInt(dic.get("DefaultRearmTime").toString()));
            updateProfileConfig1 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null) {

            // Recovery is clamped to 0..10.
            if (failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            }

            if (failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }

            sensor.Recovery = (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);

            updateGeneralConfig2 = true;
        }

        // Each flag is set to whether its group changed, clearing pending flags for untouched
        // groups. ProfileConfig2 is left as it was.
        sensor.setGeneralConfig1Dirty(updateGeneralConfig1);
        sensor.setGeneralConfig2Dirty(updateGeneralConfig2);
        sensor.setProfileConfig1Dirty(updateProfileConfig1);
    }
}
