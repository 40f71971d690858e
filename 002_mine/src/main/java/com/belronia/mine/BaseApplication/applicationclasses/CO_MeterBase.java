/*
 * Decodes an eight-byte CO meter report into temperature, instantaneous CO, CO_TWA and a raw ADC
 * count, and exposes them as a list of named Datum values that setData reads back by position. The
 * static methods build an eleven-byte calibration frame and edit a Sensor's settings. SensorEdit
 * clamps each supplied setting and writes it through paired getter and setter helpers. Those
 * helpers pack a CO value into the low 16 bits and a temperature into the bits above of
 * MinimumThreshold, MaximumThreshold and Hysteresis. SensorEdit then records which configuration
 * groups changed, and values are stored times ten so one decimal place survives in integer fields.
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

public class CO_MeterBase extends _ApplicationBase
{
    /**
     * Cast to a byte, this becomes byte 0 of every frame CalibrateFrame builds.
     */
    public static final long BelroniaApplicationID = 116;
    /**
     * Static and not final, so it is shared by all instances, and reassigning it changes what
     * getProfileType returns everywhere.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    public Double Temp;

    public Double getTemp()
    {
        return Temp;
    }

    public void setTemp(Double value)
    {
        Temp = value;
    }


    public Double CO_Instantaneous;

    public Double getCO_Instantaneous()
    {
        return CO_Instantaneous;
    }

    public void setCO_Instantaneous(Double value)
    {
        CO_Instantaneous = value;
    }


    public Double CO_TWA;

    public Double getCO_TWA()
    {
        return CO_TWA;
    }

    public void setCO_TWA(Double value)
    {
        CO_TWA = value;
    }

    public int RawADC;

    public int getRawADC()
    {
        return RawADC;
    }

    public void setRawADC(int value)
    {
        RawADC = value;
    }

    public List<Datum> Data;

    @Override
    public List<Datum> getData()
    {
        // Builds a new fixed-size list on each call. The order Temperature, CO_Instantaneous,
        // CO_TWA, RawADC is the order setData relies on by index, and RawADC goes in as an int
        // while the others are Double.
        return (List<Datum>) Arrays.asList(
                new Datum("Temperature", Temp),
                new Datum("CO_Instantaneous", CO_Instantaneous),
                new Datum("CO_TWA", CO_TWA),
                new Datum("RawADC", RawADC)
        );
    }

    public void setData(List<Datum> data)
    {
        // Reads indexes 0 to 3 and parses each value's string form, so the list must hold four
        // entries in getData's order. A null Double (for example a Temp never set) fails on
        // toString, a non-numeric string throws NumberFormatException, and RawADC must print as a
        // plain integer because "12.0" fails Integer.parseInt.
        Temp = Double.parseDouble(data.get(0).Data.toString());
        CO_Instantaneous = Double.parseDouble(data.get(1).Data.toString());
        CO_TWA = Double.parseDouble(data.get(2).Data.toString());
        RawADC = Integer.parseInt(data.get(3).Data.toString());
    }


    /**
     * The payload must hold at least 8 bytes. Bytes 0-1 are the signed temperature, 2-3 the
     * unsigned instantaneous CO, 4-5 the unsigned TWA and 6-7 the unsigned raw ADC count. The
     * first three are converted and then divided by 10, keeping the tenths.
     */
    public static CO_MeterBase Create(int state, byte[] rawData) throws Exception
    {
        // Worked example: temperature bytes decoding to -215 give -21.5, an unsigned 1234 at bytes
        // 2-3 gives 123.4, and RawADC stays an unscaled count.
        CO_MeterBase obj = new CO_MeterBase();

        //region Temp
        obj.Temp = BitConverter.ToDouble(BitConverter.toInt16(rawData, 0)) / 10.0;
        //endregion

        //region CO_Instantaneous
        obj.CO_Instantaneous = BitConverter.ToDouble(BitConverter.ToUInt16(rawData, 2)) / 10.0;
        //endregion

        //region CO_TWA
        obj.CO_TWA = BitConverter.ToDouble(BitConverter.ToUInt16(rawData, 4)) / 10.0;
        //endregion

        //region RawADC
        obj.RawADC = BitConverter.ToUInt16(rawData, 6);
        //endregion

        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Starts from the map the base class returns for this version and platform, then
        // overwrites the hysteresis, threshold and calibration entries. Other base entries are
        // kept, and that same map object is returned.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 4268756896L);
        dic.put("DefaultMaximumThreshold", 81920050L);
        dic.put("DefaultCalibration1", 100000L);
        dic.put("DefaultCalibration2", 50200581L);
        dic.put("DefaultCalibration3", 94538L);
        dic.put("DefaultCalibration4", 4294967295L);

        return dic;
    }


    public static byte[] CalibrateFrame(long sensorID, int actualValue, int measuredValue, int queueID, int subcommand)
    {
        // Layout: byte 0 is the application ID, bytes 1-4 are the first four bytes of
        // BitConverter's conversion of sensorID, byte 5 is subcommand and byte 6 is queueID (low 8
        // bits only). Bytes 7-8 take the first two bytes of measuredValue's conversion and bytes
        // 9-10 those of actualValue.
        byte[] api = new byte[11];

        api[0] = (byte) BelroniaApplicationID;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = (byte) subcommand;
        api[6] = (byte) queueID;
        System.arraycopy(BitConverter.getBytes(measuredValue), 0, api, 7, 2);
        System.arraycopy(BitConverter.getBytes(actualValue), 0, api, 9, 2);
        return api;
    }

    /**
     * Only non-null arguments change the sensor; each is clamped, written and its group flag set.
     * The three dirty flags are assigned rather than combined, so a call with every argument null
     * clears all of them.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer maximumTWAThreshold, Integer maximumConcentrationThreshold, Integer concentrationHysteresis, Double minimumTemperatureThreshold, Double maximumTemperatureThreshold, Double TemperatureHysteresis, Integer failedTransmissionsBeforeLinkMode)
    {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;

        if (heartBeat != null)
        {
            // Clamped to 0.017..720, so 1000 becomes 720. With no aware value given, an
            // ActiveStateInterval of 900 is then lowered to 720 so it never exceeds the report
            // interval.
            if (heartBeat < 0.017)
            {
                heartBeat = 0.017;
            }
            if (heartBeat > 720)
            {
                heartBeat = 720.0;
            }

            // A supplied aware value is capped at heartBeat here and again after its own clamping
            // below, so neither clamp can leave it above the report interval.
            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else if (heartBeat < sens.ActiveStateInterval)
            {
                sens.ActiveStateInterval = (heartBeat != null) ? heartBeat : _ApplicationBase.DefaultReportInterval;
            }
            sens.ReportInterval = (heartBeat != null) ? heartBeat : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null)
        {
            // Same 0.017..720 range, then capped at the new heartBeat or, when none is passed, at
            // the sensor's current ReportInterval. For example, aware 10 with ReportInterval 5
            // stores 5.
            if (awareStateHeartBeat < 0.017)
            {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 720)
            {
                awareStateHeartBeat = 720.0;
            }
            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else if (sens.ReportInterval < awareStateHeartBeat)
            {
                awareStateHeartBeat = sens.ReportInterval;
            }

            sens.ActiveStateInterval = (awareStateHeartBeat != null) ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval;
            generalConfig1 = true;
        }

        if (maximumTWAThreshold != null)
        {
            // Range 0..400, stored in tenths in the low half of MinimumThreshold, so 400 is
            // written as 4000.
            if (maximumTWAThreshold < 0)
            {
                maximumTWAThreshold = 0;
            }
            if (maximumTWAThreshold > 400)
            {
                maximumTWAThreshold = 400;
            }

            SetTWAMaxThreshold(sens, (maximumTWAThreshold != null) ? maximumTWAThreshold : 0);
            profileConfig1 = true;
        }

        if (maximumConcentrationThreshold != null)
        {
            // Range 0..50, stored in tenths in the low half of MaximumThreshold (50 becomes 500).
            if (maximumConcentrationThreshold < 0)
            {
                maximumConcentrationThreshold = 0;
            }
            if (maximumConcentrationThreshold > 50)
            {
                maximumConcentrationThreshold = 50;
            }

            ConcentrationMaximumThreshold(sens, (maximumConcentrationThreshold != null) ? maximumConcentrationThreshold : 0);
            profileConfig1 = true;
        }

        if (concentrationHysteresis != null)
        {
            // Range 0..10, stored in tenths in the low half of Hysteresis, at most 100.
            if (concentrationHysteresis < 0)
            {
                concentrationHysteresis = 0;
            }
            if (concentrationHysteresis > 10)
            {
                concentrationHysteresis = 10;
            }

            ConcentrationHysteresis(sens, concentrationHysteresis);
            profileConfig1 = true;
        }

        if (minimumTemperatureThreshold != null)
        {
            double min = (minimumTemperatureThreshold != null) ? (double) minimumTemperatureThreshold : 0;

            // Range -40..125, written times ten into the bits above the CO half of
            // MinimumThreshold.
            if (min < -40)
            {
                min = -40;
            }
            if (min > 125)
            {
                min = 125;
            }

            TemperatureMinimumThreshold(sens, min);
            profileConfig1 = true;
        }

        if (maximumTemperatureThreshold != null)
        {
            double max = maximumTemperatureThreshold;
            // Read back from the sensor, so a minimum set earlier in this call bounds the maximum.
            // For example, minimum 30 and maximum 20 stores a maximum of 30.
            double min = TemperatureMinimumThreshold(sens);

            if (max < -40)
            {
                max = -40;
            }
            if (max > 125)
            {
                max = 125;
            }
            if (max < min)
            {
                max = min;
            }

            TemperatureMaximumThreshold(sens, max);
            profileConfig1 = true;
        }

        if (TemperatureHysteresis != null)
        {
            double hysts = TemperatureHysteresis;

            // Range 0..5, written times ten above the CO half of Hysteresis.
            if (hysts < 0)
            {
                hysts = 0;
            }
            if (hysts > 5)
            {
                hysts = 5;
            }

            TemperatureHysteresis(sens, hysts);
            profileConfig1 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Range 0..10, stored directly in Recovery; this is the only setting that marks the
            // second general group.
            if (failedTransmissionsBeforeLinkMode < 0)
            {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10)
            {
                failedTransmissionsBeforeLinkMode = 10;
            }

            sens.Recovery = (failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
            generalConfig2 = true;
        }

        sens.GeneralConfig1Dirty = generalConfig1;
        sens.GeneralConfig2Dirty = generalConfig2;
        sens.ProfileConfig1Dirty = profileConfig1;

    }

    // The low 16 bits of the threshold/hysteresis fields hold the CO value, the bits above hold the temperature.
    public static int GetTWAMaxThreshold(Sensor sensor)
    {
        // Integer division drops the remainder, so a stored 4005 reads back as 400.
        int minthresh = (int) (sensor.MinimumThreshold & 0xffffL);
        return minthresh / 10;
    }

    public static void SetTWAMaxThreshold(Sensor sensor, int value)
    {
        value = value * 10;
        // Shifting right then left clears the low 16 bits and keeps the temperature part. value*10
        // is OR-ed in unmasked, so it must lie in 0..65535 to leave the upper part intact.
        long holder = (sensor.MinimumThreshold >> 16) << 16;
        sensor.MinimumThreshold = holder | value;
    }

    public static int ConcentrationMaximumThreshold(Sensor sensor)
    {
        int maxthresh = (int) (sensor.MaximumThreshold & 0xffffL);
        return maxthresh / 10;
    }

    public static void ConcentrationMaximumThreshold(Sensor sensor, int value)
    {
        value = value * 10;
        // Same packing as the TWA setter, but on MaximumThreshold; SensorEdit's 0..50 limit keeps
        // value*10 at or below 500.
        long holder = (sensor.MaximumThreshold >> 16) << 16;
        sensor.MaximumThreshold = holder | value;
    }

    public static int ConcentrationHysteresis(Sensor sensor)
    {
        int hyst = (int) (sensor.Hysteresis & 0xffffL);
        return hyst / 10;
    }

    public static void ConcentrationHysteresis(Sensor sensor, int value)
    {
        value = value * 10;
        // Replaces only the CO half of Hysteresis; the temperature hysteresis above it is kept.
        long holder = (sensor.Hysteresis >> 16) << 16;
        sensor.Hysteresis = holder | value;
    }

    public static int GetSampleRate(Sensor sensor)
    {
        // Low 16 bits of Calibration2, returned as stored without the divide-by-ten used for the
        // thresholds.
        int minthresh = (int) (sensor.Calibration2 & 0xffffL);
        return minthresh;
    }

    public static void SetSampleRate(Sensor sensor, int value)
    {
        // Keeps the upper bits of Calibration2 and ORs value in unmasked, so value must fit in
        // 0..65535.
        long holder = (sensor.Calibration2 >> 16) << 16;
        sensor.Calibration2 = holder | value;
    }

    public static double TemperatureMinimumThreshold(Sensor sensor)
    {
        // Shifting off the CO half and narrowing to 16 bits with sign keeps negative temperatures
        // negative.
        int mintemp = (short) (sensor.MinimumThreshold >> 16);
        // For example, an upper half of 0xFF9C narrows to -100 and returns -10.0.
        return (double) mintemp / 10.0;
    }

    public static void TemperatureMinimumThreshold(Sensor sensor, double value)
    {
        // Multiplying by ten and casting truncates toward zero, so 21.57 stores 215. A negative
        // value is sign-extended by the cast and shift, setting every bit above the CO half, which
        // the short narrowing in the getter decodes back to the same number.
        value = value * 10;
        long holder = sensor.MinimumThreshold & 0xffffL;
        sensor.MinimumThreshold = holder | (((long) value) << 16);
    }

    public static double TemperatureMaximumThreshold(Sensor sensor)
    {
        // Same narrowing as the minimum, so -40 stored as -400 reads back as -40.0.
        int maxtemp = (short) (sensor.MaximumThreshold >> 16);
        return (double) maxtemp / 10.0;
    }

    public static void TemperatureMaximumThreshold(Sensor sensor, double value)
    {
        // Keeps the CO half of MaximumThreshold and replaces everything above it with the
        // truncated value times ten.
        value = value * 10;
        long holder = sensor.MaximumThreshold & 0xffffL;
        sensor.MaximumThreshold = holder | (((long) value) << 16);
    }

    public static double TemperatureHysteresis(Sensor sensor)
    {
        // Masks then shifts without narrowing to short, so the result is never negative. For
        // example, Hysteresis holding 50 above a CO half of 100 gives 5.0.
        int temphyst = (int) ((sensor.Hysteresis & ~0xffffL) >> 16);
        return (double) temphyst / 10.0;
    }

    public static void TemperatureHysteresis(Sensor sensor, double value)
    {
        value = value * 10;
        // Keeps the CO half and replaces everything above it with value times ten, truncated
        // toward zero.
        long holder = sensor.Hysteresis & 0xffffL;
        sensor.Hysteresis = holder | (((long) value) << 16);
    }
}
