/*
 * Decodes a humidity reading into the Hum and Temperature fields inherited from HumidityBase,
 * reuses that class's CalcTemperature and CalcHumidity conversions, and reports both values
 * through getData.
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

public class HAHumidityBase extends HumidityBase

{
    public static final long BelroniaApplicationID = 29L;

    /**
     * This static field and its getter hide those of HumidityBase, so
     * HAHumidityBase.getProfileType() reads this field.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public List<Datum> Data;


    @Override
    public List<Datum> getData()
    {
        List<Datum> lstDatum = Arrays.asList(new Datum("Humidity", Hum), new Datum("Temperature", Temperature));

        return lstDatum;
    }

    public static HAHumidityBase Create(int state, byte[] rawData) throws Exception
    {
        HAHumidityBase app = new HAHumidityBase();

        // Ticks are read with toInt16 here, not the toInt16Backwards that HumidityBase.Create
        // uses. Temperature is computed first because the humidity formula needs it.
        double TemperatureTicks = BitConverter.toInt16(rawData, 0);
        double HumidityTicks = BitConverter.toInt16(rawData, 2);

        app.Temperature = CalcTemperature(TemperatureTicks);
        app.Hum = CalcHumidity(HumidityTicks, app.Temperature);

        return app;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // This calls _ApplicationBase directly, so the thresholds that HumidityBase.GetDefaults
        // adds are absent here.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        return dic;
    }
}
