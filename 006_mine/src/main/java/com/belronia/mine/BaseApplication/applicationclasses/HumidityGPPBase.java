/*
 * Produces a humidity reading whose Hum and Temperature come from HumiditySHT25Base.Create,
 * reports both through getData, and supplies its own threshold defaults.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HumidityGPPBase extends HAHumidityBase

{
    public static final long BelroniaApplicationID = 30L;

    /**
     * This hides the ProfileType of HAHumidityBase, so each class name resolves to its own static
     * field.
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

    // Decoding is delegated to the SHT25 humidity application
    public static HumidityGPPBase Create(int state, byte[] rawData) throws Exception
    {
        // state and rawData are passed through unchanged, and any exception from
        // HumiditySHT25Base.Create propagates. Only the two copied fields are set on the result.
        HumidityGPPBase app = new HumidityGPPBase();

        HumiditySHT25Base h = HumiditySHT25Base.Create(state, rawData);

        app.Temperature = h.Temperature;
        app.Hum = h.Hum;

        return app;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Builds on the _ApplicationBase defaults, not those of HAHumidityBase or HumidityBase,
        // and then adds these two thresholds.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultMinimumThreshold", 60536L);
        dic.put("DefaultMaximumThreshold", 655375000L);

        return dic;
    }
}
