/*
 * Turns a raw AC voltage detection reading into a presence flag and supplies its default settings.
 * Create decodes the first payload byte into the inherited Presence field, getData reports that
 * field as one labelled Datum, and GetDefaults starts from the base defaults and overrides the
 * event detection, rearm and bistable entries.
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

public class ACVoltageDetectionBase extends DryContactBase {
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;
    public List<Datum> Data;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    @Override
    public List<Datum> getData() {
        return Arrays.asList(
                new Datum("Voltage Present:", Presence));
    }

    //! Default constructor
    public ACVoltageDetectionBase() {
    }

    public static final long BelroniaApplicationID = 64;

    public static ACVoltageDetectionBase Create(int state, byte[] rawData) throws Exception {
        ACVoltageDetectionBase obj = new ACVoltageDetectionBase();
        // Only byte 0 is read; an empty array makes this index throw.
        obj.Presence = (BitConverter.ToBoolean(rawData[0]));
        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", 25);
        dic.put("DefaultEventDetectionCount", 3);
        dic.put("DefaultRearmTime", 2);
        dic.put("DefaultBiStable", 1);

        // This runs after the generic puts, so on Alta the count 3 is replaced by 9 while other
        // platforms keep 3.
        if (platform == eFirmwareGeneration.Alta) {
            dic.put("DefaultEventDetectionCount", 9);
        }

        return dic;
    }
}
