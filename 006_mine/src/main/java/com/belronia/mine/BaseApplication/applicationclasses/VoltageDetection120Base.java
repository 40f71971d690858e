/*
 * Decodes a one-byte voltage-presence trigger reading and supplies its event defaults, building on
 * DryContactBase for the Presence value. Create sets Presence from the payload, getData reports it
 * as a single labelled datum, and GetDefaults layers event settings onto the base defaults.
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

public class VoltageDetection120Base extends DryContactBase {

    public static final long BelroniaApplicationID = 31L;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Trigger;
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public List<Datum> Data;
    @Override
    public List<Datum> getData() {
        return Arrays.asList(new Datum("Voltage Present:", Presence));
    }

    /**
     * Reads only the byte at offset 0, so an empty payload throws before any object is returned.
     */
    public static VoltageDetection120Base Create(int state, byte[] rawData) throws Exception {
        VoltageDetection120Base returnVal = new VoltageDetection120Base();
        returnVal.Presence = BitConverter.toBool(rawData, 0);
        return returnVal;
    }
    
    /**
     * Starts from the base defaults for this firmware and generation and overrides the five
     * trigger event keys, for example an event detection period of 25 and a rearm time of 2.
     */
    public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration gen) {
        Map<String, Object> DefaultValue = _ApplicationBase.GetDefaults(firmwareVersion, gen);
        DefaultValue.put("DefaultEventDetectionType", 0); 
        DefaultValue.put("DefaultEventDetectionPeriod", 25); 
        DefaultValue.put("DefaultEventDetectionCount", 3); 
        DefaultValue.put("DefaultRearmTime", 2);
        DefaultValue.put("DefaultBiStable", 1);
        return DefaultValue;
    }
}
