/*
 * Decodes readings from a resistive bridge meter sensor and edits that sensor's configuration.
 * Create turns a byte array into a ratiometric value scaled down by ConversionFactor and a
 * temperature in tenths, and getData exposes both as named Datum entries. GetDefaults adds this
 * application's thresholds, calibration slots and display settings to the base defaults map.
 * SensorEdit and UpdateSensorHeartBeat clamp caller values, scale reading-unit values by 100000
 * into the Sensor's long fields, and set the Sensor's dirty flags for each configuration group
 * they touch.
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

@SuppressWarnings("unused")
public class ResistiveBridgeMeterBase extends _ApplicationBase
{
    public final static long BelroniaApplicationID = 154L;

    /**
     * Public, static and not final, so any code can reassign it, and getProfileType returns
     * whatever value it holds at the time of the call.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * Every threshold, hysteresis and offset stored on the Sensor is the reading value times this
     * factor, so 1.5 mV/V is stored as 150000 and divided back by the same factor when decoded.
     */
    public final static double ConversionFactor = 100000;

    // Default/Min/Max
    public final static long DefaultHysteresis = 0;
    public final static long DefaultMaximumThreshold = 100000000;
    public final static long DefaultMinimumThreshold = -100000000;
    public final static int DefaultNoiseRejection = 1;
    public final static int DefaultADCGain = 0;
    public final static int DefaultAveragingFilter = 1;
    public final static int DefaultSpanCalibration = 100000;
    public final static int DefaultOffsetCalibration = 0;

    /**
     * These bounds match the literal clamps in SensorEdit: hysteresis from 0 to 10000000 raw (0 to
     * 100.0 in reading units), and thresholds from -100000000 to 100000000 raw (±1000.0).
     */
    public final static int HysteresisMinimum = 0;
    public final static int HysteresisMaximum = 10000000;
    public final static int MaximumThreshold = 100000000;
    public final static int MinimumThreshold = -100000000;

    public final static int NoiseRejectionMinimum = 0;
    public final static int NoiseRejectionMaximum = 3;
    public final static int ADCGainMinimum = 0;
    public final static int ADCGainMaximum = 7;
    public final static int AveragingFilterMinimum = 1;
    public final static int AveragingFilterMaximum = 30;

    public final static double DefaultRatedOutput = 1.0;

    public final static String DefaultLabel = "mV/V";
    public final static int DefaultPrecision = 6;
    /**
     * Both are null, so GetDefaults leaves the scale keys out of the map rather than storing null
     * values.
     */
    public final static Double DefaultScaleMax = null;
    public final static Double DefaultScaleMin = null;
    public final static String DefaultCorF = "F";
    public final static String DefaultTypeOfBridge = null;
    public final static double DefaultCapacity = 1.0;
    public final static double DefaultManualCorrection = 1.0;
    public final static double DefaultManualOffset = 0.0;

    public double RatiometricPercentage;
    public double getRatiometricPercentage()
    {
        return RatiometricPercentage;
    }
    public void setRatiometricPercentage(double ratiometricPercentage)
    {
        RatiometricPercentage = ratiometricPercentage;
    }

    public double Temperature;
    public double getTemperature()
    {
        return Temperature;
    }
    public void setTemperature(double temperature)
    {
        Temperature = temperature;
    }

    public List<Datum> Data;

    /**
     * Builds a new fixed-size list from the two current fields on each call instead of reading the
     * Data field, so later setter calls are not reflected in a list already returned.
     */
    @Override
    public List<Datum> getData()
    {
        return Arrays.asList(
                new Datum("RatiometricPercentage", RatiometricPercentage),
                new Datum("Temperature", Temperature)
        );
    }

    /**
     * The state argument is not read, and rawData must hold at least six bytes: a 32-bit value at
     * offset 0 and a 16-bit value at offset 4.
     */
    public static ResistiveBridgeMeterBase Create(
                               int state, 
                               byte[] rawData) throws Exception
    {
        ResistiveBridgeMeterBase obj = new ResistiveBridgeMeterBase();

        // A raw value of 150000 gives 150000 / 100000 = 1.5; the double cast comes before the
        // division, so the fraction is kept.
        obj.setRatiometricPercentage((double)BitConverter.toInt32(rawData, 0) / ConversionFactor); // 100000
        // Temperature is sent in tenths of a degree, so a raw value of 235 gives 23.5.
        obj.setTemperature((double)BitConverter.toInt16(rawData, 4) / 10);
        
        return obj;        
    }



    public static Map<String,Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generationType)
    {
        // Starts from the base class map and then adds or overwrites this application's keys in
        // the same map.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generationType);

        dic.put("DefaultHysteresis", DefaultHysteresis);
        dic.put("DefaultMaximumThreshold", DefaultMaximumThreshold);
        dic.put("DefaultMinimumThreshold", DefaultMinimumThreshold);

        dic.put("DefaultCalibration1", 65536L);
        // Calibration slots 2 to 4 hold noise rejection, span and offset, matching what SensorEdit
        // writes to Calibration2 to Calibration4; they are boxed as Long to match the Sensor's
        // long fields.
        dic.put("DefaultCalibration2", (long)DefaultNoiseRejection);
        dic.put("DefaultCalibration3", (long)DefaultSpanCalibration);
        dic.put("DefaultCalibration4", (long)DefaultOffsetCalibration);

        dic.put("DefaultRatedOutput", DefaultRatedOutput);

        dic.put("DefaultLabel", DefaultLabel);
        dic.put("DefaultPrecision", DefaultPrecision);
        if(DefaultScaleMax != null)
        {
            dic.put("DefaultScaleMax", DefaultScaleMax);
        }
        if(DefaultScaleMin != null)
        {
            dic.put("DefaultScaleMin", DefaultScaleMin);
        }
        dic.put("DefaultCorF", DefaultCorF);

        return dic;
    }

    /**
     * Keeps the aware-state interval no longer than the report interval, for example heartbeat 5
     * with aware 10 lowers aware to 5; the dirty flag takes the caller's choice, so false clears
     * any earlier pending flag.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, boolean isSendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;
        if (sens.ReportInterval < sens.ActiveStateInterval)
        {
            sens.ActiveStateInterval = sens.ReportInterval;
        }

        sens.GeneralConfig1Dirty = isSendSensorUpdate;
    }


    /**
     * Each non-null argument is clamped and written to the Sensor, and a null argument leaves that
     * setting alone; heartbeats are in minutes, thresholds and offset are in reading units, and
     * gain, noise rejection and averaging filter are raw codes.
     */
    public static void SensorEdit(Sensor sens,
                                  Double heartBeat,
                                  Double awareStateHeartBeat,
                                  Double minimumThreshold,
                                  Double maximumThreshold,
                                  Integer hysteresis,
                                  Integer gain,
                                  Integer noiseRejection,
                                  Integer averagingFilter,
                                  Double offset,
                                  Integer failedTransmissionsBeforeLinkMode) {

        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        // Each flag records whether its configuration group was changed and is copied to the
        // Sensor's dirty fields at the end.
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        // Starts as true, so ProfileConfig2Dirty ends up true on every call, even when no gain,
        // noise, filter or offset value is given.
        Boolean profileConfig2 = true;

        // General Config One (report states)
        if (heartBeat != null)
        {
            // Heartbeat.Min/Max constraints
            if (heartBeat < 0.017) // 1.02 seconds
            {
                heartBeat = 0.017;
            }
            if (heartBeat > 720) // 12 hours
            {
                heartBeat = 720.0;
            }

            // With both heartbeats given, the aware value is capped to the already clamped
            // heartbeat here and checked again in the aware block after its own clamp.
            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else
            {
                // With no new aware value, the Sensor's current aware interval is lowered so it
                // never exceeds the new report interval.
                if (heartBeat < sens.ActiveStateInterval)
                {
                    sens.ActiveStateInterval = heartBeat;
                }
            }

            sens.ReportInterval = heartBeat;
            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null)
        {
            // AwareStateHeartbeat Min/Max constraints
            if (awareStateHeartBeat < 0.017) // 1.02 seconds
            {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 720) // 12 hours
            {
                awareStateHeartBeat = 720.0;
            }

            if(heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else
            {
                // With no new heartbeat, the cap uses the Sensor's current report interval, for
                // example report 10 with aware 30 gives aware 10.
                if (sens.ReportInterval < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }
            sens.ActiveStateInterval = awareStateHeartBeat;
            generalConfig1 = true;
        }


        // Profile Config One (event states)
        if (minimumThreshold != null)
        {
            // The cast truncates toward zero, so 1.234567 gives 123456.7, which is stored as
            // 123456.
            long minThresh = (long)((minimumThreshold) * ConversionFactor);

            if (minThresh<-100000000) { minThresh=-100000000; }
            if (minThresh> 100000000) { minThresh= 100000000; }
            // Compared against the Sensor's current maximum, before any new maximum passed in this
            // call is applied.
            if (minThresh > sens.MaximumThreshold)
            {
                minThresh = sens.MaximumThreshold;
            }

            sens.MinimumThreshold = minThresh;
            profileConfig1 = true;
        }

        if (maximumThreshold != null)
        {
            long maxThresh = (long)((maximumThreshold) * ConversionFactor);

            if (maxThresh<-100000000) { maxThresh=-100000000; }
            if (maxThresh> 100000000) { maxThresh= 100000000; }
            // Runs after the minimum block, so it sees a minimum set in the same call: min 5.0
            // (500000) with max 3.0 (300000) raises max to 500000.
            if (maxThresh < sens.MinimumThreshold)
            {
                maxThresh = sens.MinimumThreshold;
            }

            sens.MaximumThreshold = maxThresh;
            profileConfig1 = true;
        }

        if(hysteresis != null)
        {
            // Hysteresis arrives as an Integer in reading units, so 50 becomes 5000000 and 101
            // becomes 10100000, which is clamped to 10000000.
            long awareBuffer = (long)((double)hysteresis * ConversionFactor);

            if (awareBuffer>10000000) { awareBuffer=10000000; }
            if (awareBuffer<0) { awareBuffer=0; }

            sens.Hysteresis = awareBuffer;
            profileConfig1 = true;
        }


        // Profile Config Two (review, log sensitivity)
        if (gain != null)
        {
            // Each of the three raw codes is clamped to its Minimum/Maximum constants before being
            // stored in its Calibration slot.
            long Gain = gain;
            if (Gain<0) { Gain=0; }
            if (Gain>7) { Gain=7; }

            sens.Calibration1 = Gain;
            profileConfig2 = true;
        }

        if (noiseRejection != null)
        {
            long NoiseRejection = noiseRejection;
            if (NoiseRejection<0) { NoiseRejection=0; }
            if (NoiseRejection>3) { NoiseRejection=3; }

            sens.Calibration2 = (long)NoiseRejection;
            profileConfig2 = true;
        }

        if (averagingFilter != null)
        {
            long AveragingFilter = averagingFilter;
            if (AveragingFilter<1) { AveragingFilter=1; }
            if (AveragingFilter>30) { AveragingFilter=30; }

            sens.Calibration3 = (long)AveragingFilter;
            profileConfig2 = true;
        }

        if (offset != null)
        {
            // Scaled and truncated like the thresholds but not clamped to any range.
            long Offset = (long)((offset) * ConversionFactor);
            sens.Calibration4 = Offset;
            sens.ProfileConfig2Dirty = true;
        }

        // General Config Two (network/service)
        if(failedTransmissionsBeforeLinkMode != null) {
            // The link-mode count is kept between 0 and 10 failed transmissions before it is
            // stored as Recovery.
            if (failedTransmissionsBeforeLinkMode < 0)
            {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10)
            {
                failedTransmissionsBeforeLinkMode = 10;
            }

            sens.Recovery = failedTransmissionsBeforeLinkMode;
            generalConfig2 = true;
        }

        // These assignments overwrite all four dirty flags on each call, so a flag that was
        // pending before the call is cleared if its group was not changed here.
        sens.GeneralConfig1Dirty = generalConfig1;
        sens.GeneralConfig2Dirty = generalConfig2;
        sens.ProfileConfig1Dirty = profileConfig1;
        sens.ProfileConfig2Dirty = profileConfig2;

    }
}
