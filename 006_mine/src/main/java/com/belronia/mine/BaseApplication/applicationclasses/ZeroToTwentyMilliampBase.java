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
 * Decoder and configuration helper for the 0–20 mA application. Current is held in mA, while
 * thresholds and hysteresis go to the sensor in hundredths.
 */
public class ZeroToTwentyMilliampBase extends _ApplicationBase
{

    public static long BelroniaApplicationID = 22;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }



    public Double Current;
    public List<Datum> Data;
    @Override
    public List<Datum> getData()
    {
        return Arrays.asList(
                new Datum("Current", Current));
    }

    public static ZeroToTwentyMilliampBase Create(int source, byte[] bytes) throws Exception {
        ZeroToTwentyMilliampBase obj = new ZeroToTwentyMilliampBase();
        // The raw count is in hundredths of a mA, so 1234 becomes 12.34. An unsigned 16-bit count
        // tops out at 655.35.
        obj.Current = BitConverter.ToUInt16(bytes, 0) / 100.0d;
        return obj;
    }

    /// <summary>
    /// Default values for this application specific to different firmware and platform versions
    /// </summary>
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration Platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, Platform);
        // Thresholds are in hundredths, so 2450 means 24.50 mA. SensorEdit clamps both thresholds
        // to these two entries.
        dic.put("DefaultMinimumThreshold", DefaultMinimumThreshold);
        dic.put("DefaultMaximumThreshold", DefaultMaximumThreshold);
        // Alta uses its own first two calibration values. Every other platform gets 12200 and 0
        // from the fields below.
        if (Platform == eFirmwareGeneration.Alta) {
            dic.put("DefaultCalibration1", 8584L);
            dic.put("DefaultCalibration2", 3L);
            dic.put("DefaultCalibration3", DefaultCalibration3);
            dic.put("DefaultCalibration4", DefaultCalibration4);
        } else {
            dic.put("DefaultCalibration1", DefaultCalibration1);
            dic.put("DefaultCalibration2", DefaultCalibration2);
            dic.put("DefaultCalibration3", DefaultCalibration3);
            dic.put("DefaultCalibration4", DefaultCalibration4);
        }
        return dic;
    }

    /// <summary>
    /// This method takes values during calibration that were entered by the user and attempts to adjust the calibration parameters
    /// accordingly using the information that we know about the current reading from the user's perspective, as well as the information
    /// that we know about the ADC reading from the sensor perspective
    /// </summary>
    /// <param name="sensor">sensor whose calibration you wish to update</param>
    /// <param name="Observed_mA_CTS">current reading observed from the sensor</param>
    /// <param name="Actual_mA_CTS">current that the user entered</param>
    /// <param name="UpdateSensor">value given to the sensor's profile config 2 dirty flag</param>
    public static void UpdateSensorCalibration(Sensor sensor, int Observed_mA_CTS, int Actual_mA_CTS, Boolean UpdateSensor) {
        if (new Version(sensor.FirmwareVersion).compareTo(new Version("2.0.0.0")) > 1
                ) {
            double Observed_mA = Observed_mA_CTS;
            double Actual_mA = Actual_mA_CTS;
            // This reduces to input × 51, so 10 becomes 510.
            int Observed_mA_CTS_fixed = (int) (((Observed_mA * 100d) * 51.0d) / 100.0d);
            int Actual_mA_CTS_fixed = (int) (((Actual_mA * 100d) * 51.0d) / 100.0d);

            // A zero or negative input on either side leaves the calibration unchanged.
            if (Observed_mA_CTS_fixed > 0 && Actual_mA_CTS_fixed > 0) {
                // Example with Calibration1 at 12200, observed 10 and actual 12: ADCCode = 510 ×
                // 20470 / 12200 = 855, and the new Calibration1 = 612 × 20470 / 855 = 14652. The
                // int products stay in range only while the fixed values are below 104,909, which
                // means inputs below 2,057.
                int ADCCode = (int) ((Observed_mA_CTS_fixed * 20470) / sensor.getCalibration1());
                sensor.setCalibration1((Actual_mA_CTS_fixed * 20470) / ADCCode);
                // The new Calibration1 goes out with profile config 2, whose dirty flag comes from
                // the caller. Profile config 1 is marked clean.
                sensor.setProfileConfig1Dirty(false);
                sensor.setProfileConfig2Dirty(UpdateSensor);
            }
        }
    }
    /// <summary>
    /// Edits the configuration of a sensor in memory, the user must send the config call to the sensor directly to make the changes actually
    /// take affect. All inputs have null defaults allowing for all null values to be ignored when editing settings
    /// </summary>
    /// <param name="sens">The sensor to be edited/configured</param>
    /// <param name="heartBeat">How often the sensor reports in Active State</param>
    /// <param name="awareStateHeartBeat">How often the sensor reports in Aware State</param>
    /// <param name="assessmentsPerHeartBeat">How many assessments the sensor will take before sending data</param>
    /// <param name="minimumThreshold">The lowest current reading before triggering</param>
    /// <param name="maximumThreshold">The highest current reading before triggering</param>
    /// <param name="Hysteresis">Trigger Band</param>
    /// <param name="powerOptions">Power selection</param>
    /// <param name="delayInMilliseconds">Power Up Delay</param>
    /// <param name="failedTransmissionsBeforeLinkMode">Failed transmissions before the sensor returns to link mode</param>
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer powerOptions, Integer delayInMilliseconds, Integer failedTransmissionsBeforeLinkMode) {

        //Collects the defaults for the platform and firmware version so that they can be changed for upgrade/downgrade purposes
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        Boolean flagGeneralConfig1 = false;
        Boolean flagGeneralConfig2 = false;
        Boolean flagProfileConfig1 = false;
        Boolean flagProfileConfig2 = false;

        // **********************
        // *** Set up timers ***
        // **********************
        if (heartBeat != null) {
            // The report interval is clamped to 0.017–720.
            if (heartBeat < 0.017)
                heartBeat = 0.017;
            if (heartBeat > 12 * 60)
                heartBeat = 12.0 * 60d;

            // The aware interval may never be longer than the report interval.
            if (awareStateHeartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else
            {
                // With no aware value given, the stored active interval is pulled down to the new
                // report interval.
                if (heartBeat < sens.getActiveStateInterval())
                {
                    sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
                }
            }

            sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
            flagGeneralConfig1 = true;
        }
        // This runs after ReportInterval is updated above. When heartBeat is null, the cap comes
        // from the value already stored on the sensor.
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017)
                awareStateHeartBeat = 0.017;
            if (awareStateHeartBeat > 12 * 60)
                awareStateHeartBeat = 12.0 * 60.0;

            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else
            {
                if (sens.ReportInterval < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
            flagGeneralConfig1 = true;
        }

        // *********************************************
        // *** Measurements Per Transmission Setting ***
        // *********************************************
        if (assessmentsPerHeartBeat != null)
        {
            if (assessmentsPerHeartBeat < 1)
                assessmentsPerHeartBeat = 1;
            if (assessmentsPerHeartBeat > 250)
                assessmentsPerHeartBeat = 250;
            // The count is clamped to 1–250 before it is stored.
            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : (int) Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            flagProfileConfig1 = true;
        }

        // ****************************
        // *** Current Threshold(s) ***
        // ****************************
        if (minimumThreshold != null)
        {
            // The value is scaled to hundredths and truncated, so 4.567 becomes 456. It is then
            // clamped to the default minimum and maximum, 0–2450.
            long minTest = (long) (minimumThreshold * 100);
            if (minTest < (Long.parseLong(dic.get("DefaultMinimumThreshold").toString())))
                minTest = (long) Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            if (minTest > (Long.parseLong(dic.get("DefaultMaximumThreshold").toString())))
                minTest = (long) Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            sens.setMinimumThreshold(minTest);
            flagProfileConfig1 = true;
        }

        if (maximumThreshold != null)
        {
            long maxTest = (long) (maximumThreshold * 100);
            if (maxTest < (Long.parseLong(dic.get("DefaultMinimumThreshold").toString())))
                maxTest = (long) Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            if (maxTest > (Long.parseLong(dic.get("DefaultMaximumThreshold").toString())))
                maxTest = (long) Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            sens.setMaximumThreshold(maxTest);

            // If the maximum falls below the minimum, the maximum becomes ten times the minimum,
            // capped at the default maximum. A minimum of 100 gives 1000.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
            {
                sens.setMaximumThreshold(Math.min(sens.getMinimumThreshold() * 10, Long.parseLong(dic.get("DefaultMaximumThreshold").toString())));
            }

            flagProfileConfig1 = true;
        }

        if (Hysteresis != null)
        {
            if (Hysteresis < 0)
                Hysteresis = 0d;
            if (Hysteresis > 5)
                Hysteresis = 5d;
            // The value is clamped to 0–5 and stored in hundredths, giving 0–500.
            int hysteresis = (int) (Hysteresis * 100);
            sens.setHysteresis(hysteresis);
            flagProfileConfig1 = true;
        }

        // *******************************
        // *** Power Calibration Setup ***
        // *******************************
        if (powerOptions != null)
        {
            // The option is clamped to 0–3 and written directly as Calibration3.
            if (powerOptions < 0)
                powerOptions = 0;
            if (powerOptions > 3)
                powerOptions = 3;

            if (powerOptions == 0)
            {
                sens.setCalibration3(0);
                flagProfileConfig2 = true;
            }
            else if (powerOptions == 1)
            {
                sens.setCalibration3(1);
                flagProfileConfig2 = true;
            }
            else if (powerOptions == 2)
            {
                sens.setCalibration3(2);
                flagProfileConfig2 = true;
            }
            else if (powerOptions == 3)
            {
                sens.setCalibration3(3);
                flagProfileConfig2 = true;
            }
        }

        // *****************************
        // *** Power Up Delay Set Up ***
        // *****************************
        if (delayInMilliseconds != null)
        {
            // The power-up delay is clamped to 0–30000 ms and stored in Calibration4.
            if (delayInMilliseconds < 0)
            {
                sens.setCalibration4(0);
            }
            else if (delayInMilliseconds > (30 * 1000))
            {
                sens.setCalibration4(30 * 1000);
            }
            else
            {
                sens.setCalibration4(delayInMilliseconds != null ? delayInMilliseconds : Long.parseLong(dic.get("DefaultDefaultCalibration4").toString()));
            }

            flagProfileConfig2 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null)
        {
            // The failed-transmission count is clamped to 0–10 and stored as Recovery.
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = 10;
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
            flagGeneralConfig2 = true;
        }

        // Apply the changes that have been tracked to the sensor object
        sens.setGeneralConfig1Dirty(flagGeneralConfig1);
        // Each flag is overwritten, not OR-ed. A call that changes nothing in a group clears any
        // dirty flag already pending for that group.
        sens.setGeneralConfig2Dirty(flagGeneralConfig2);
        sens.setProfileConfig1Dirty(flagProfileConfig1);
        sens.setProfileConfig2Dirty(flagProfileConfig2);
    }

    /// GENERAL CONFIG 1
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;

    /// GENERAL CONFIG 2
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;

    /// PROFILE CONFIG 1
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
    public static long DefaultMinimumThreshold = 0;
    /**
     * This is in hundredths, so 2450 means 24.50 mA.
     */
    public static long DefaultMaximumThreshold = 2450;

    /// PROFILE CONFIG 2
    public static long DefaultCalibration1 = 12200;
    public static long DefaultCalibration2 = 0;
    public static long DefaultCalibration3 = 0;
    public static long DefaultCalibration4 = 0;//Max time is 30sec. 30 * 1000mS

    /// EVENT
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
}
