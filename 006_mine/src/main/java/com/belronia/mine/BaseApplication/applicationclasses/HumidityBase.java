/*
 * Turns two raw tick values into a temperature in degrees and a relative humidity, and stores them
 * in Temperature and Hum for getData. Create converts the temperature first and passes it to
 * CalcHumidity, which applies a temperature correction to the linearized humidity. HAHumidityBase
 * reuses both static conversions.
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
    public static final long BelroniaApplicationID = 18L;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public double Hum;
    public double getHum() {
        return Hum;
    }

    public void setHum(double value) {
        Hum = value;
    }

    public double Temperature;
    public double getTemperature() {
        return Temperature;
    }

    public void setTemperature(double value) {
        Temperature = value;
    }

    public List<Datum> Data;

    @Override
    public List<Datum> getData()
    {
        List<Datum> lstDatum = Arrays.asList(new Datum("Humidity", Hum), new Datum("Temperature", Temperature));

        return lstDatum;
    }

    public static HumidityBase Create(int state, byte[] rawData) throws Exception
    {
        HumidityBase app = new HumidityBase();

        // Both values are read with toInt16Backwards at offsets 0 and 2, so rawData needs at least
        // four bytes.
        double TemperatureTicks = BitConverter.toInt16Backwards(rawData, 0);
        double HumidityTicks = BitConverter.toInt16Backwards(rawData, 2);

        app.Temperature = CalcTemperature(TemperatureTicks);
        app.Hum = CalcHumidity(HumidityTicks, app.Temperature);

        return app;
    }

    // Linearizes the raw humidity ticks and compensates for temperature, clamped to 0.1..100
    public static double CalcHumidity(double humidityTicks, double temperatureC)
    {
        double C1 = -4D;
        double C2 = 0.0405D;
        double C3 = -0.0000028D;
        double T1 = 0.01D;
        double T2 = 0.00008D;

        double rh = humidityTicks;
        // The linearized value is quadratic in the ticks: 1000 ticks give -2.8 + 40.5 - 4 = 33.7.
        double rh_lin = C3 * rh * rh + C2 * rh + C1;
        // The correction is zero at 25 °C; at 35 °C with 1000 ticks it adds 10 × (0.01 + 0.08) =
        // 0.9, giving 34.6.
        double rh_true = (temperatureC - 25D) * (T1 + T2 * rh) + rh_lin;
        // Out-of-range results are clamped, so 0 ticks at 25 °C, which compute to -4, return 0.1.
        if (rh_true > 100D)
            rh_true = 100D;
        if (rh_true < 0.1D)
            rh_true = 0.1D;
        return rh_true;
    }

    public static double CalcTemperature(double temperatureTicks)
    {
        // Each tick is a hundredth of a degree, offset by -40, so 6500 ticks give 25.0 and 0 ticks
        // give -40.0.
        return temperatureTicks * 0.01D - 40D;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultMinimumThreshold", 6488064L);
        dic.put("DefaultMaximumThreshold", 218775168L);

        return dic;
    }
}
