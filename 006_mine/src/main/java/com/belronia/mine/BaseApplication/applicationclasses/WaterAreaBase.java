/*
 * Decodes a one-byte water presence reading into a boolean and reports it as a single "Present"
 * datum. Create turns raw payload bytes into an instance, getData turns the decoded state into
 * output, and GetDefaults supplies the profile's configuration defaults, one of which depends on
 * the firmware generation.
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

public class WaterAreaBase extends _ApplicationBase {

    public static final long BelroniaApplicationID = 78l;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * Holds the decoded presence state that getData reports; it is a primitive, so it reads false
     * until Create or setPresent assigns it.
     */
    public boolean Present;

    public boolean isPresent() {
        return Present;
    }

    public void setPresent(boolean present) {
        Present = present;
    }

    public List<Datum> Data;

    @Override
    public List<Datum> getData() {
        return Arrays.asList(new Datum("Present", Present));
    }

    public static WaterAreaBase Create(int state, byte[] rawData) throws Exception {
        var obj = new WaterAreaBase();
        // Only rawData[0] is decoded, so an empty array throws ArrayIndexOutOfBoundsException.
        obj.Present = BitConverter.ToBoolean(rawData[0]);

        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        var dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", 50);
        dic.put("DefaultEventDetectionCount", 30);
        dic.put("DefaultRearmTime", 1);
        dic.put("DefaultBiStable", 1);
        // This put runs after the general one and replaces it, so Alta gets an event detection
        // count of 9 while every other platform keeps 30.
        if (platform == eFirmwareGeneration.Alta) {
            dic.put("DefaultEventDetectionCount", 9);
        }
        return dic;
    }
}
