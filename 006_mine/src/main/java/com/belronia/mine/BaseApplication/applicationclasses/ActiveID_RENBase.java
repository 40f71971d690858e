/*
 * Variant of the presence application that reuses ActiveIDBase's Present field and data list but
 * declares its own ID of 17 and its own profile type. Create reads nothing from RawData, so the
 * returned object keeps Present at Java's default of false. The static members here hide the
 * parent's rather than override them, so which ID or GetDefaults runs depends on the class named
 * in the call.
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

public class ActiveID_RENBase extends ActiveIDBase
{
    public static final long BelroniaApplicationID = 17;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public List<Datum> getData()
    { return Arrays.asList(new Datum("Present", Present)); }	public List<Datum> Data;

    public static ActiveID_RENBase Create(int MessageType, byte[] RawData)
    {
        ActiveID_RENBase obj = new ActiveID_RENBase();
        return obj;
    }

    public static Map<String, Object> GetDefaults(Version v, eFirmwareGeneration hardwareVersion)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(v, hardwareVersion);
        return dic;
    }
}
