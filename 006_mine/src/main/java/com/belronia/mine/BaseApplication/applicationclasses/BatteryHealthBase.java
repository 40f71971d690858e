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
 * Partial representation of BatteryHealth Data.
 */
public class BatteryHealthBase extends _ApplicationBase
{

    public static long BelroniaApplicationID = 59;

    /**
     *
     * @return Profile type
     */
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * Mutable static; reassigning it changes what getProfileType returns for every caller.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    /**
     * Measured voltage (in volts)
     */
    public double Voltage;


    /**@return Application data as a List of Datum objects */
    @Override
    public List<Datum> getData() {
        // Built from Voltage on each call, so it reflects the field's value at call time.
        return Arrays.asList(new Datum[]{new Datum("Voltage", Voltage) });
    }
    public List<Datum> Data;

    /**
     * Instatiates and Populates BatteryHealthProfile object.
     *
     * @param pipe              Integer representation of the pipe.
     * @param applicationData   Byte string of Application Data.
     * @return The populated object
     * @throws Exception if Data does not match Application
     * @see BatteryHealthBase
     */
    public static BatteryHealthBase Create(int pipe, byte[] applicationData) throws Exception {
        BatteryHealthBase retVal = new BatteryHealthBase();
        // The first two bytes are read as an unsigned 16-bit millivolt count in BitConverter's
        // byte order, and later bytes are ignored. For example, 3300 becomes 3.3 V. The range is 0
        // to 65.535 V.
        retVal.Voltage = BitConverter.ToUInt16(applicationData, 0) / 1000.0;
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
        // Starts from the base defaults; each put below replaces the base value for the same key.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(currentFirmwareVersion, generation);

        // Thresholds are in millivolts: 0 to 50000 is 0 to 50 V. UpdateSensorProfileConfig1 clamps
        // against the static fields of the same names, so the two must stay equal.
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 50000L);

        // Only Alta gets the first calibration set. Every other generation, including unknown
        // ones, gets the second set.
        if (generation == eFirmwareGeneration.Alta) {
            dic.put("DefaultCalibration1", 181432L);
            dic.put("DefaultCalibration2", 3L);
            dic.put("DefaultCalibration3", 0L);
            dic.put("DefaultCalibration4", 0L);
        } else {
            dic.put("DefaultCalibration1", 26069L);
            dic.put("DefaultCalibration2", 0L);
            dic.put("DefaultCalibration3", 0L);
            dic.put("DefaultCalibration4", 0L);
        }

        return dic;
    }

    /**
     * Default value for ChannelMask
     * @see _ApplicationBase
     */
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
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
    public static int DefaultTestTransmitCount =  _ApplicationBase.DefaultTestTransmitCount;
    /**
     * Default value for Retry Count
     * @see _ApplicationBase
     */
    public static int DefaultRetryCount =  _ApplicationBase.DefaultRetryCount;
    /**
     * Default value for Recovery
     * @see _ApplicationBase
     */
    public static int DefaultRecovery =  _ApplicationBase.DefaultRecovery;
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
     */
    public static long DefaultMinimumThreshold =  0;
    /**
     * Default value for MaximumThreshold
     */
    public static long DefaultMaximumThreshold =  50000;
    /**
     * Default value for Calibration1
     */
    public static long DefaultCalibration1 = 26069;
    /**
     * Default value for Calibration2
     */
    public static long DefaultCalibration2 = 0;
    /**
     * Default value for Calibration3
     */
    public static long DefaultCalibration3 = 0;
    /**
     * Default value for Calibration4
     */
    public static long DefaultCalibration4 = 0;
    /**
     * Default value for EventDetectionType
     * @see _ApplicationBase
     */
    public static int DefaultEventDetectionType =  _ApplicationBase.DefaultEventDetectionType;
    /**
     * Default value for EventDetectionPeriod
     * @see _ApplicationBase
     */
    public static int DefaultEventDetectionPeriod =  _ApplicationBase.DefaultEventDetectionPeriod;
    /**
     * Default value for EventDetectionCount
     * @see _ApplicationBase
     */
    public static int DefaultEventDetectionCount =  _ApplicationBase.DefaultEventDetectionCount;
    /**
     * Default value for RearmTime
     * @see _ApplicationBase
     */
    public static int DefaultRearmTime =  _ApplicationBase.DefaultRearmTime;
    /**
     * Default value for BiStable
     * @see _ApplicationBase
     */
    public static int DefaultBiStable =  _ApplicationBase.DefaultBiStable;


    /**
     * Builds a calibration command frame for the given sensor.
     * Layout: command byte, 4 bytes of sensor ID, sub-command byte, 2 bytes of the value in millivolts.
     *
     * @param sensorID          Sensor ID to calibrate
     * @param calibrationValue  Reading to set current value to.
     * @return  Raw bytes of the calibration command.
     * @see Sensor
     */
    public static byte[] CalibrateFrame(long sensorID, double calibrationValue) {
        // Fixed 8-byte frame: byte 0 is the command, bytes 1-4 the sensor ID, byte 5 the
        // sub-command, and bytes 6-7 the value.
        byte[] retVal = new byte[8];
        retVal[0] = 0x74;
        // Copies only the first four bytes of BitConverter's encoding of the long ID.
        System.arraycopy(BitConverter.getBytes(sensorID), 0, retVal, 1, 4);
        retVal[5] = 0x03;
        // Volts become whole millivolts, with fractions truncated. For example, 2.5 V becomes
        // 2500. The short cast keeps the low 16 bits, so 40 V (40000) becomes -25536 but carries
        // the same two bytes as unsigned 40000.
        System.arraycopy(BitConverter.getBytes((short) (int) (calibrationValue * 1000.0)), 0, retVal, 6, 2);
        return retVal;
    }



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
        // The active state interval is forced to equal the report interval, not merely capped by
        // it.
        sensor.setActiveStateInterval(sensor.ReportInterval);
        // Only GeneralConfig1 is flagged. Passing false clears a flag that was already pending.
        sensor.GeneralConfig1Dirty = (updateSensorOnCheckin);
    }

    /**
     * Sets Sensors General Config1 Settings
     *
     * @param sensor                        The sensor to update
     * @param reportInterval                Reporting interval (in minutes)
     * @param transmitIntervalLink          Transmit interval in link mode
     * @param updateSensorOnCheckin         If sensor will be update on next transmission
     * @see Sensor
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sensor, double reportInterval, int transmitIntervalLink, Boolean updateSensorOnCheckin) {
        sensor.ReportInterval = reportInterval;
        // The active state interval always follows the report interval here; this method takes no
        // separate value for it.
        sensor.setActiveStateInterval(sensor.ReportInterval);

        if (sensor.ReportInterval < sensor.getActiveStateInterval()) {
            sensor.setActiveStateInterval(sensor.ReportInterval);
        }

        // The link-mode transmit interval is clamped to 0..250.
        if (transmitIntervalLink < 0) {
            transmitIntervalLink = 0;
        } else if (transmitIntervalLink > 250) {
            transmitIntervalLink = 250;
        }

        sensor.TransmitIntervalLink = (transmitIntervalLink);

        sensor.GeneralConfig1Dirty = (updateSensorOnCheckin);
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
        // Recovery is clamped to 0..10 failed transmissions.
        if (recovery < 0) {
            recovery = 0;
        }
        if (recovery > 10) {
            recovery = 10;
        }
        sensor.Recovery = (recovery);

        sensor.GeneralConfig2Dirty = (updateSensorOnCheckin);
    }

    /**
     * Sets Sensors ProfileConfig1 object
     * @param sensor                        The sensor to update
     * @param measurementsPerTransmission   How many reports will be buffered before
     *                                      transmission to host
     * @param hysteresis                    Hysteresis (in volts)
     * @param minimumThreshold              Minimum threshold (in volts)
     * @param maximumThreshold              Maximum threshold (in volts)
     * @param updateSensorOnCheckin         If sensor will be update on next transmission
     * @see Sensor
     */
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sensor, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean updateSensorOnCheckin) {
        // Passed through unclamped, whereas SensorEdit clamps the same value to 1..250.
        sensor.setMeasurementsPerTransmission(measurementsPerTransmission);

        // Hysteresis is clamped to 0..5 V before conversion. For example, 0.25 V is stored as 250
        // mV.
        if (hysteresis < 0.0) {
            hysteresis = 0.0;
        }
        if (hysteresis > 5.0) {
            hysteresis = 5.0;
        }

        sensor.setHysteresis((long) (hysteresis * 1000.0));

        // Volts are converted to truncated millivolts, then clamped to the static 0..50000 range.
        sensor.setMinimumThreshold((long) (minimumThreshold * 1000.0));
        if (sensor.getMinimumThreshold() < DefaultMinimumThreshold) {
            sensor.setMinimumThreshold(DefaultMinimumThreshold);
        }
        if (sensor.getMinimumThreshold() > DefaultMaximumThreshold) {
            sensor.setMinimumThreshold(DefaultMaximumThreshold);
        }

        // Clamped the same way as the minimum.
        sensor.setMaximumThreshold((long) (maximumThreshold * 1000.0));
        if (sensor.getMaximumThreshold() < DefaultMinimumThreshold) {
            sensor.setMaximumThreshold(DefaultMinimumThreshold);
        }
        if (sensor.getMaximumThreshold() > DefaultMaximumThreshold) {
            sensor.setMaximumThreshold(DefaultMaximumThreshold);
        }

        // Keeps the stored range from being inverted by raising the maximum. For example, min 12 V
        // and max 10 V both end up as 12000.
        if (sensor.getMinimumThreshold() > sensor.getMaximumThreshold()) {
            sensor.setMaximumThreshold(sensor.getMinimumThreshold());
        }

        sensor.setProfileConfig1Dirty(updateSensorOnCheckin);
    }


    /**
     * Recalculates Calibration1 from the current and the desired voltage reading.
     *
     * @param sensor                    The sensor to update
     * @param currentVoltage            The current voltage reading
     * @param desiredVotage             The voltage reading to calibrate to
     * @param updateSensorOnCheckin     If sensor will be update on next transmission
     * @see Sensor
     */
    public static void UpdateSensorCalibration(Sensor sensor, double currentVoltage, double desiredVotage, Boolean updateSensorOnCheckin) throws Exception {
        // Truncated to whole millivolts. Readings over about 104.9 V overflow int once multiplied
        // by 20470 below.
        int currentReading = (int) (currentVoltage * 1000);
        int desiredReading = (int) (desiredVotage * 1000);

        // If either reading is zero or negative, nothing changes and no flag is touched.
        if (currentReading > 0 && desiredReading > 0) {
            // Recovers the raw count from the current reading. With Calibration1 26069 and 3.0 V:
            // 3000 * 20470 / 26069 = 2355. A current reading of 1 mV gives 0 here, and then
            // nothing changes and no flag is touched.
            int readingRaw = (int) ((currentReading * 20470) / sensor.Calibration1);
            if (readingRaw <= 0) return;
            // Continuing the example, a desired 3.3 V gives 3300 * 20470 / 2355 = 28684 as the new
            // Calibration1.
            sensor.Calibration1 = ((desiredReading * 20470) / readingRaw);

            // The new Calibration1 is sent through the pending action control command. Both
            // profile dirty flags are cleared rather than set.
            sensor.setProfileConfig1Dirty(false);
            sensor.setProfileConfig2Dirty(false);
            sensor.setPendingActionControlCommand(updateSensorOnCheckin);
        }
    }


    /**
     * Simple call to update Sensor to all settings
     * @param sensor                                The sensor to update
     * @param heartBeatReportInterval               Reporting interval (in minutes)
     * @param awareStateHeartBeat                   Once sensor outside alert, this is the reporting rate
     * @param assessmentsPerHeartBeat               How many reports will be buffered before transmission to host
     * @param minimumThreshold                      Minimum threshold (in volts)
     * @param maximumThreshold                      Maximum threshold (in volts)
     * @param hysteresis                            Hysteresis (in volts)
     * @param failedTransmissionsBeforeLinkMode     Failed transmissions to trigger link mode
     * @param powerOptions                          Power option (0 to 3)
     * @param delayInMilliseconds                   Delay in milliseconds (0 to 30000)
     * @see Sensor
     */
    public static void SensorEdit(Sensor sensor, Double heartBeatReportInterval, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double hysteresis, Integer failedTransmissionsBeforeLinkMode, Integer powerOptions, Integer delayInMilliseconds) {
        // Threshold limits come from this map, keyed by the sensor's firmware version and
        // generation.
        Map<String, Object> dic = GetDefaults(new Version(sensor.FirmwareVersion), sensor.GenerationType);
        Boolean updateGeneralConfig1 = false;
        Boolean updateGeneralConfig2 = false;
        Boolean updateProfileConfig1 = false;
        Boolean updateProfileConfig2 = false;
        if (heartBeatReportInterval != null) {
            // The interval is in minutes: 0.017 min is about 1 second, and 720 min is 12 hours.
            if (heartBeatReportInterval < .017) {
                heartBeatReportInterval = .017;
            }
            if (heartBeatReportInterval > 720) {
                heartBeatReportInterval = 720.0;
            }

            // When both intervals are given, the aware interval is capped at the new heartbeat.
            // When only the heartbeat is given, the stored active state interval is lowered to it
            // if larger.
            if (awareStateHeartBeat != null) {
               if (heartBeatReportInterval < awareStateHeartBeat)
                  awareStateHeartBeat = heartBeatReportInterval;
            } else if (heartBeatReportInterval < sensor.getActiveStateInterval()) {
               sensor.setActiveStateInterval(heartBeatReportInterval != null ? heartBeatReportInterval : DefaultReportInterval);
            }
            sensor.ReportInterval = (heartBeatReportInterval != null ? heartBeatReportInterval : DefaultReportInterval);

            updateGeneralConfig1 = true;
        }

        // The aware interval never ends above a report interval. It is capped by the heartbeat
        // passed in, or otherwise by the stored ReportInterval. For example, heartbeat 10 and
        // aware 30 give an active state interval of 10.
        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < .017) {
                awareStateHeartBeat = .017;
            }
            if (awareStateHeartBeat > 720) {
                awareStateHeartBeat = 720.0;
            }
            if (heartBeatReportInterval != null) {
                if (heartBeatReportInterval < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeatReportInterval;
            } else if (sensor.ReportInterval < awareStateHeartBeat)
                awareStateHeartBeat = sensor.ReportInterval;

            sensor.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);

            updateGeneralConfig1 = true;
        }

        // Measurements per transmission are clamped to 1..250.
        if (assessmentsPerHeartBeat != null) {
            if (assessmentsPerHeartBeat < 1) {
                assessmentsPerHeartBeat = 1;
            }
            if (assessmentsPerHeartBeat > 250) {
                assessmentsPerHeartBeat = 250;
            }

            sensor.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));

            updateProfileConfig1 = true;
        }

        // Volts become truncated millivolts and are clamped to the map's 0..50000.
        if (minimumThreshold != null) {

            long voltageMinimumThreshold = (long) (minimumThreshold * 1000);

            if (voltageMinimumThreshold < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
                voltageMinimumThreshold = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }

            if (voltageMinimumThreshold > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
                voltageMinimumThreshold = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }

            sensor.setMinimumThreshold(voltageMinimumThreshold);

            updateProfileConfig1 = true;
        }

        // This runs after the minimum block, so when both are given in one call the comparison
        // below uses the new minimum.
        if (maximumThreshold != null) {
            long voltageMaximumThreshold = (long) (maximumThreshold * 1000);
            if (voltageMaximumThreshold < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
                voltageMaximumThreshold = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if (voltageMaximumThreshold > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
                voltageMaximumThreshold = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }

            sensor.setMaximumThreshold(voltageMaximumThreshold);

            // When the clamped maximum is below the stored minimum, the maximum is raised to
            // the minimum. For example, a minimum of 2000 and a requested 1.5 V maximum give
            // 2000.
            if (sensor.getMaximumThreshold() < sensor.getMinimumThreshold()) {
                sensor.setMaximumThreshold(sensor.getMinimumThreshold());
            }

            updateProfileConfig1 = true;
        }

        // Same 0..5 V clamp and millivolt conversion as UpdateSensorProfileConfig1.
        if (hysteresis != null) {

            if (hysteresis < 0.0)
                hysteresis = 0.0;
            if (hysteresis > 5.0)
                hysteresis = 5.0;

            long hysteresisValue = (long) (hysteresis * 1000.0);

            sensor.setHysteresis(hysteresisValue);
            updateProfileConfig1 = true;
        }

        // Recovery is clamped to 0..10.
        if (failedTransmissionsBeforeLinkMode != null) {

            if (failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }

            sensor.Recovery = (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);

            updateGeneralConfig2 = true;
        }

        // After clamping to 0..3, the power option is stored unchanged in Calibration3 and flags
        // ProfileConfig2.
        if (powerOptions != null) {

            if (powerOptions < 0) {
                powerOptions = 0;
            }
            if (powerOptions > 3) {
                powerOptions = 3;
            }

            if (powerOptions == 0) {
                sensor.setCalibration3(0L);
                updateProfileConfig2 = true;
            } else if (powerOptions == 1) {
                sensor.setCalibration3(1L);
                updateProfileConfig2 = true;
            } else if (powerOptions == 2) {
                sensor.setCalibration3(2L);
                updateProfileConfig2 = true;
            } else if (powerOptions == 3) {
                sensor.setCalibration3(3L);
                updateProfileConfig2 = true;
            }
        }

        // The delay is clamped to 0..30000 ms and stored in Calibration4.
        if (delayInMilliseconds != null) {

            if (delayInMilliseconds < 0) {
                sensor.setCalibration4(0L);
            } else if (delayInMilliseconds > 30000) {
                sensor.setCalibration4(30000L);
            } else {
                sensor.setCalibration4(delayInMilliseconds != null ? delayInMilliseconds : Long.parseLong(dic.get("DefaultDefaultCalibration4").toString()));
            }

            updateProfileConfig2 = true;
        }

        // Each flag is set to whether this call touched its group, so groups left alone have any
        // pending flag cleared.
        sensor.setGeneralConfig1Dirty(updateGeneralConfig1);
        sensor.setGeneralConfig2Dirty(updateGeneralConfig2);
        sensor.setProfileConfig1Dirty(updateProfileConfig1);
        sensor.setProfileConfig2Dirty(updateProfileConfig2);
    }

}
