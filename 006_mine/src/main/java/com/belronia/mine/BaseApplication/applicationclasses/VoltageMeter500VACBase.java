/*
 * Decodes readings from a voltage meter sensor and edits its settings. Create reads one unsigned
 * 16-bit value in tenths of a volt. GetDefaults adds this application's threshold and calibration
 * defaults on top of the base defaults, choosing calibration values by firmware generation.
 * SensorEdit uses those defaults as bounds, clamps each given setting into the Sensor's stored
 * fields, and marks which configuration blocks changed. The static getters turn stored tenths back
 * into volts, and the Calibration helpers build raw calibration words from Mode and Power choices.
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
 * A data object that contains information for the 1x VAC Sensor package.
 *
 */
public class VoltageMeter500VACBase extends _ApplicationBase
{
    public final static long BelroniaApplicationID = 122;
    /**
     * Mutable static shared by every instance, and returned as is by getProfileType.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    /**
     * The most recently reported voltage value.  Can be one of several modes. Check Calibration 2 to determine mode
     */
    public double Voltage;

    public List<Datum> Data;

    /**
     * Builds a new one-element list from Voltage on every call; the Data field is not read here.
     */
    public List<Datum> getData()
    {
        return Arrays.asList(
                new Datum("Voltage", Voltage));
    }

    /**
     * Creates a new instance of VoltageMeter500VAC from a raw data array
     *
     * @param rawData data byte array containing all sensor information
     * @return the new instance
     */
    public static VoltageMeter500VACBase Create(int state, byte[] rawData) throws Exception
    {
        VoltageMeter500VACBase obj = new VoltageMeter500VACBase();
        // Reads the first two bytes as an unsigned value and scales it from tenths, so a raw 1205
        // gives 120.5 V and the largest reading is 6553.5 V.
        obj.Voltage = BitConverter.ToUInt16(rawData, 0) / 10.0;

        return obj;
    }

    /**
     * Gets a generation based dictionary of default values
     *
     * @param version  firmware version
     * @param platform device generation
     * @return Dictionary of default values
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Entries put below replace any base entry with the same key.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultMinimumThreshold", 0L);
        // Thresholds are stored in tenths of a volt, so 5000 means 500.0 V; SensorEdit uses this
        // pair as the clamp range for both thresholds.
        dic.put("DefaultMaximumThreshold", 5000L);
        dic.put("DefaultCalibration3", 0L);
        dic.put("DefaultCalibration4", 0L);

        if (platform == eFirmwareGeneration.Alta || platform == eFirmwareGeneration.POEX)
        {
            dic.put("DefaultCalibration1", 10780L);
            // Following Calibration2Value's packing, 131072 is 2 << 16 with mode value 0, i.e. two
            // samples in Volt_AC_RMS mode.
            dic.put("DefaultCalibration2", 131072L);
        }
        else
        {
            dic.put("DefaultCalibration1", 40529L);
            dic.put("DefaultCalibration2", 0L);
        }

        return dic;
    }

    /**
     * Modifies settings on a Voltage Meter Sensor
     *
     * @param sens                              Sensor to edit
     * @param heartBeat                         Active Heartbeat in minutes
     * @param awareStateHeartBeat               Aware Heartbeat in minutes
     * @param assessmentsPerHeartBeat           Assessments per Heartbeat
     * @param minimumThreshold                  Minimum threshold in volts
     * @param maximumThreshold                  Maximum threshold in volts
     * @param hysteresis                        Hysteresis in volts
     * @param failedTransmissionsBeforeLinkMode # of Failed Transmissions Before Link Mode
     * @param powerOptions                      Power option (0 - 3)
     * @param delayInMilliseconds               Delay in milliseconds (0 - 30000)
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat,
                                  Integer assessmentsPerHeartBeat,
                                  Double minimumThreshold,
                                  Double maximumThreshold,
                                  Double hysteresis,
                                  Integer failedTransmissionsBeforeLinkMode,
                                  Integer powerOptions,
                                  Integer delayInMilliseconds)
    {
        // Defaults depend on the sensor's firmware version and generation, and they supply the
        // threshold bounds and fallback values used below.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        // All four flags are written to the sensor at the end, so a block whose settings are not
        // passed in this call is marked clean even if it was dirty before.
        Boolean GeneralConfig1Dirty = false;
        Boolean GeneralConfig2Dirty = false;
        Boolean ProfileConfig1Dirty = false;
        Boolean ProfileConfig2Dirty = false;

        if (heartBeat != null)
        {
            // Limits the heartbeat to 0.017 to 720 minutes, that is about one second to twelve
            // hours.
            if (heartBeat < 0.017)
            {
                heartBeat = 0.017;
            }
            if (heartBeat > 12 * 60)
            {
                heartBeat = 12.0 * 60;
            }
            // The aware interval may not be longer than the heartbeat. If none was given, the
            // stored one is lowered instead, e.g. heartBeat 5 with a stored ActiveStateInterval of
            // 10 sets it to 5.
            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else
            { // aware state heart beat was not given so see if current is ok
                if (heartBeat < sens.ActiveStateInterval)
                {
                    sens.ActiveStateInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
                }
            }
            sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
            GeneralConfig1Dirty = true;
        }
        // Clamped to the same range, then capped by the new heartbeat, or by the stored
        // ReportInterval when no heartbeat was given. For example, a stored ReportInterval of 10
        // and awareStateHeartBeat 30 give 10.
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017)
            {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 12 * 60)
            {
                awareStateHeartBeat = 12.0 * 60;
            }
            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else
            {
                if (sens.ReportInterval < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }
            sens.ActiveStateInterval = awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval;
            GeneralConfig1Dirty = true;
        }

        if (assessmentsPerHeartBeat != null)
        {
            // Clamped to 1 to 250 assessments per heartbeat.
            if (assessmentsPerHeartBeat < 1)
            {
                assessmentsPerHeartBeat = 1;
            }
            if (assessmentsPerHeartBeat > 250)
            {
                assessmentsPerHeartBeat = 250;
            }
            sens.MeasurementsPerTransmission = assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString());
            ProfileConfig1Dirty = true;
        }

        if (minimumThreshold != null)
        {
            // Converts volts to tenths with a truncating cast (120.57 gives 1205), then clamps to
            // the default range of 0 to 5000.
            long minThreshold = (long) (minimumThreshold * 10);
            long defaultMin = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            long defaultMax = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());

            if (minThreshold < defaultMin)
            {
                minThreshold = defaultMin;
            }
            if (minThreshold > defaultMax)
            {
                minThreshold = defaultMax;
            }

            sens.MinimumThreshold = minThreshold;
            ProfileConfig1Dirty = true;
        }
        // Runs after the minimum, so the comparison below uses any newly set minimum. For example,
        // min 200 V and max 100 V store 2000 and 1000, and then the maximum is raised to 2000.
        if (maximumThreshold != null)
        {
            long maxThreshold = (long) (maximumThreshold * 10);
            long defaultMin = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            long defaultMax = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());

            if (maxThreshold < defaultMin)
            {
                maxThreshold = defaultMin;
            }
            if (maxThreshold > defaultMax)
            {
                maxThreshold = defaultMax;
            }

            sens.MaximumThreshold = maxThreshold;
            if (sens.MaximumThreshold < sens.MinimumThreshold)
            {
                sens.MaximumThreshold = sens.MinimumThreshold;
            }

            ProfileConfig1Dirty = true;
        }

        if (hysteresis != null)
        {
            // Limits hysteresis to 0 to 2.5 V, stored as 0 to 25 tenths.
            if (hysteresis < 0)
            {
                hysteresis = 0.0;
            }
            if (hysteresis > 2.5)
            {
                hysteresis = 2.5;
            }
            long hyst = (long) (hysteresis * 10);
            sens.Hysteresis = hyst;
            ProfileConfig1Dirty = true;
        }

        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Limits the value to 0 to 10 and stores it as Recovery, which belongs to the second
            // general config block.
            if (failedTransmissionsBeforeLinkMode < 0)
            {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10)
            {
                failedTransmissionsBeforeLinkMode = 10;
            }
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : DefaultRecovery;
            GeneralConfig2Dirty = true;
        }

        // After clamping to 0 to 3, each option is stored unchanged in Calibration3, with the same
        // numbers as the Power enum.
        if (powerOptions != null)
        {
            if (powerOptions < 0)
            {
                powerOptions = 0;
            }
            if (powerOptions > 3)
            {
                powerOptions = 3;
            }
            if (powerOptions == 0)
            {
                sens.Calibration3 = 0L;
                ProfileConfig2Dirty = true;
            }
            else if (powerOptions == 1)
            {
                sens.Calibration3 = 1L;
                ProfileConfig2Dirty = true;
            }
            else if (powerOptions == 2)
            {
                sens.Calibration3 = 2L;
                ProfileConfig2Dirty = true;
            }
            else if (powerOptions == 3)
            {
                sens.Calibration3 = 3L;
                ProfileConfig2Dirty = true;
            }
        }

        if (delayInMilliseconds != null)
        {
            // Uses the same 0 to 30000 ms clamp as Calibration4Value and marks profile block 2
            // dirty in every branch.
            if (delayInMilliseconds < 0)
            {
                sens.Calibration4 = 0L;
            }
            else if (delayInMilliseconds > 30000)
            {
                sens.Calibration4 = 30000L;
            }
            else
            {
                sens.Calibration4 = delayInMilliseconds != null ? delayInMilliseconds : Long.parseLong(dic.get("DefaultCalibration4").toString());
            }
            ProfileConfig2Dirty = true;
        }


        // Copies the locally computed flags onto the sensor, replacing whatever flags it held
        // before.
        sens.GeneralConfig1Dirty = GeneralConfig1Dirty;
        sens.GeneralConfig2Dirty = GeneralConfig2Dirty;

        sens.ProfileConfig1Dirty = ProfileConfig1Dirty;
        sens.ProfileConfig2Dirty = ProfileConfig2Dirty;
    }

    public static double getMinimumThreshold(Sensor sensor)
    {
        // Stored tenths back to volts, e.g. 1205 gives 120.5.
        return sensor.MinimumThreshold / 10.0;
    }

    public static double getMaximumThreshold(Sensor sensor)
    {
        return sensor.MaximumThreshold / 10.0;
    }

    public static double getHysteresis(Sensor sensor)
    {
        // Stored as tenths by SensorEdit, so 25 gives 2.5 V.
        return sensor.Hysteresis / 10.0;
    }

    public static long getPowerOption(Sensor sensor)
    {
        // Holds the power option number that SensorEdit stored, 0 to 3.
        return sensor.Calibration3;
    }

    public static long getDelayInMilliseconds(Sensor sensor)
    {
        return sensor.Calibration4;
    }

    /**
     * Converts the nominal values to peak form: RMS values are multiplied by sqrt(2), peak-to-peak
     * values are halved, and the DC modes are left unchanged. Both are then scaled by 10, the ADC
     * code is computed and truncated to int, and k is the scaled amps divided by that code. For
     * example, a DC mode with 1 A, 1 V and adcMV 1000 gives code 10·100000/1000 = 1000 and k =
     * 1000000/1000 = 1000.
     */
    public static long Calibration1Value(Mode mode, double nominalAmps, double nominalVolts, long adcMV)
    {
        double k;
        int ADCCodefloat;

        if (mode.Value() == Mode.Volt_AC_RMS.Value())
        {
            nominalAmps = nominalAmps * Math.sqrt(2);
            nominalVolts = nominalVolts * Math.sqrt(2);
        }
        else if (mode.Value() == Mode.Volt_AC_Peak_to_Peak.Value())
        {
            nominalAmps = nominalAmps / 2;
            nominalVolts = nominalVolts / 2;
        }

        nominalAmps = nominalAmps * 10;
        nominalVolts = nominalVolts * 10;


        // If this truncates to 0, the next double division gives infinity, and casting that to
        // long gives Long.MAX_VALUE.
        ADCCodefloat = (int) ((nominalVolts * 100000) / adcMV);
        k = (nominalAmps * 100000) / ADCCodefloat;

        return (long) k;
    }

    public static long Calibration2Value(Mode mode, Integer numberSamplesInRegister)
    {
        // Puts the sample count above bit 16 and the mode value in the low bits; a null count
        // counts as 0. For example, 2 samples in Volt_AC_RMS give 131072.
        long value = (long) (numberSamplesInRegister != null ? numberSamplesInRegister : 0) << 16;
        value += mode.Value();

        return value;
    }

    public static int Calibration3Value(Power power)
    {
        // The returned number is the same 0 to 3 value that SensorEdit stores in Calibration3 for
        // powerOptions.
        return power.Value();
    }

    /**
     * Clamps the delay to 0 to 30000 ms, matching the range SensorEdit applies to Calibration4.
     */
    public static long Calibration4Value(long delayInMilliseconds)
    {
        if (delayInMilliseconds < 0)
        {
            return 0;
        }
        else if (delayInMilliseconds > 30000)
        {
            return 30000;
        }
        else
            return delayInMilliseconds;
    }

    /**
     * Values here are the low bits that Calibration2Value packs and the modes that
     * Calibration1Value branches on; the two DC modes take no conversion there.
     */
    public enum Mode
    {
        Volt_AC_RMS(0),
        Volt_AC_Peak_to_Peak(1),

        Volt_DC_US_60_HZ(3),
        Volt_DC_Europe_50_HZ(4);

        private final int _value;

        Mode(int value)
        {
            _value = value;
        }

        public int Value()
        {
            return _value;
        }

        /**
         * Linear search over all constants that returns null when no value matches. It is an
         * instance method, so it must be called on an existing constant.
         */
        public Mode toValue(int v)
        {
            for (Mode mode : Mode.values())
            {
                if (mode.Value() == v)
                {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Constant values line up with the powerOptions numbers 0 to 3 accepted by SensorEdit.
     */
    public enum Power
    {
        none(0),
        digital_high_SP2(1),
        digital_low_SP2(2),
        Amplifier_SP9_Active_Low(3);

        private final int _value;

        Power(int value)
        {
            _value = value;
        }

        public int Value()
        {
            return _value;
        }

        /**
         * Works like Mode.toValue: a linear search that returns null for an unknown value and is
         * called on an existing constant.
         */
        public Power toValue(int v)
        {
            for (Power mode : Power.values())
            {
                if (mode.Value() == v)
                {
                    return mode;
                }
            }
            return null;
        }

    }

}
