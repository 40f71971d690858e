/*
 * Decodes a single presence flag from a sensor payload and exposes it as one labeled datum, using
 * the Presence field inherited from VoltageDetection120Base. Create builds an instance from the
 * first payload byte, getData reports that flag, and GetDefaults lays this profile's
 * event-detection settings over the shared base defaults.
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

public class VoltageDetection240Base extends VoltageDetection120Base {
    public static final long BelroniaApplicationID = 54L;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public List<Datum> Data;

    @Override
    public List<Datum> getData() {
        // Builds a new fixed-size single-element list on each call, pairing the label with the
        // current Presence value.
        return Arrays.asList(new Datum("Voltage Present:", Presence));
    }

    public static VoltageDetection240Base Create(int state, byte[] rawData) throws Exception {
        VoltageDetection240Base obj = new VoltageDetection240Base();

        // Only the first byte is read, so an empty rawData throws ArrayIndexOutOfBoundsException.
        obj.Presence = BitConverter.ToBoolean(rawData[0]);

        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        var dic = _ApplicationBase.GetDefaults(version, platform);
        // These puts add to or replace keys in the map returned by _ApplicationBase.GetDefaults;
        // other base entries pass through unchanged.
        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", 25);
        dic.put("DefaultEventDetectionCount", 3);
        dic.put("DefaultRearmTime", 2);
        dic.put("DefaultBiStable", 1);
        return dic;
    }
}
