package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;

import java.util.Arrays;
import java.util.List;

/**
 * Application 24, a sensor whose payload the library does not interpret: the reading is the raw
 * data in hex. Its defaults are _ApplicationBase's.
 */
public class FlexBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 24;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    public String sData;

    @Override
    public List<Datum> getData()
    {
        return Arrays.asList(new Datum("Data", this.sData));
    }

    public static FlexBase Create(int state, byte[] rawData)
    {
        FlexBase obj = new FlexBase();
        obj.sData = BitConverter.ToString(rawData).replace("-", "");
        return obj;
    }
}
