/*
 * Decodes a trigger-profile presence reading from the first payload byte into Present, reports it
 * as a single Datum, and supplies event-detection defaults that depend on the firmware platform.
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

public class HallEffectBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 6L;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }


    /**
     * Present is a boxed Boolean, so it stays null until Create or setPresent assigns it.
     */
    public Boolean Present;
    public Boolean getPresent() {
        return Present;
    }

    public void setPresent(Boolean value) {
        Present = value;
    }

    public List<Datum> Data;


    @Override
    public List<Datum> getData()
    {
        List<Datum> lstDatum = Arrays.asList(new Datum("Present", Present));
        return lstDatum;
    }


    public static HallEffectBase Create(int state, byte[] rawData) throws Exception
    {
        HallEffectBase app = new HallEffectBase();

        // Only offset 0 is read, so the payload needs at least one byte.
        app.Present = BitConverter.toBool(rawData, 0);

        return app;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        // These defaults are boxed as Integer, not Long as the threshold defaults are in the
        // sibling classes.
        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", 50);
        dic.put("DefaultEventDetectionCount", 15);
        dic.put("DefaultRearmTime", 1);
        dic.put("DefaultBiStable", 1);

        // This must come after the generic puts: put replaces the earlier value, so on Alta the
        // count is 9 instead of 15.
        if (platform == eFirmwareGeneration.Alta)
        {
            dic.put("DefaultEventDetectionCount", 9);
        }

        return dic;
    }

}
