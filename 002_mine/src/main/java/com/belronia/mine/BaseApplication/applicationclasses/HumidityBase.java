/*
 * Decodes two signed 16-bit tick counts into temperature and relative humidity. Create converts
 * the temperature first because the humidity formula needs it for compensation. The humidity
 * result is clamped to 0.1..100. GetDefaults overrides only the two threshold entries of the
 * inherited defaults.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HumidityBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 18;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }
    public static eApplicationProfileType  ProfileType = eApplicationProfileType.Interval;
    public double Hum;
    public double getHum()
    {
        return Hum;
    }

    public void setHum(double hum) {
        Hum = hum;
    }

    public double Temperature;
    public double getTemperature()
    {
        return Temperature;
    }

    public void setTemperature(double temperature) {
        Temperature = temperature;
    }

    public List<Datum> Data;
    @Override
    public List<Datum> getData()
    {
        return Arrays.asList(
            new Datum("Humidity", Hum),
            new Datum("Temperature", Temperature));
    }

    public static HumidityBase Create(int state, byte[] rawData) throws Exception
    {
        HumidityBase obj = new HumidityBase();

        // Bytes 0 to 1 hold temperature ticks and bytes 2 to 3 hold humidity ticks, both read as
        // signed values.
        double TemperatureTicks = (double)BitConverter.toInt16(rawData, 0);
        double HumidityTicks = (double)BitConverter.toInt16(rawData, 2);

        obj.Temperature = CalcTemperature(TemperatureTicks);
        obj.Hum = CalcHumidity(HumidityTicks, obj.Temperature);

        return obj;
    }

    public  static double CalcHumidity(double humidityTicks, double temperatureC)
    {
        double HumidityC1 = -4.0;
        double HumidityC2 = 0.0405;
        double HumidityC3 = -0.0000028;
        double HumidityT1 = 0.01;
        double HumidityT2 = 0.00008;

        // linear conversion followed by temperature compensation
        double rh = humidityTicks;
        // With 1000 ticks: -0.0000028*1000000 + 0.0405*1000 - 4 = -2.8 + 40.5 - 4 = 33.7.
        double rh_lin = HumidityC3 * rh * rh + HumidityC2 * rh + HumidityC1;
        // At 25 degrees the correction is zero; at 35 degrees, 1000 ticks add 10 * (0.01 + 0.08) =
        // 0.9, giving 34.6.
        double rh_true = (temperatureC - 25) * (HumidityT1 + HumidityT2 * rh) + rh_lin;
        if (rh_true > 100)
            rh_true = 100;
        if (rh_true < 0.1)
            rh_true = 0.1;

        return rh_true;
    }

    public static double CalcTemperature(double temperatureTicks)
    {
        // Each tick is 0.01 degree offset by -40, so 6000 ticks give 20.0.
        return temperatureTicks * 0.01 - 40.0;
    }

    public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        
        Map<String,Object> dic = _ApplicationBase.GetDefaults(version, platform);

        // Only the two threshold entries are replaced; every other default comes from the
        // inherited map unchanged.
        dic.put("DefaultMinimumThreshold", 6488064L);
        dic.put("DefaultMaximumThreshold", 218775168L);

        return dic;
    }
}
