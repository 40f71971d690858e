/*
 * Decodes a one-byte switch status message and supplies the defaults for this sensor type. Create
 * reads the status from the first byte of the payload, getData exposes it as a single Datum, and
 * GetDefaults overwrites the four calibration keys in the base defaults.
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

public class SevenSwitchStateBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 49;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    // unique variables
    public int Status;

    /**
     State for SevenSwitch
    */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }


    /**
     Gets the Datum Objects that represent the unique data of this application class
    */
    @Override
    public List<Datum> getData()
    {

        return Arrays.asList(
                new Datum("Status",Status)
        );
    }

    /**
     * setData is not defined in this class, and getData builds its list from Status rather than
     * from this field.
     */
    public List<Datum> Data;

    public static SevenSwitchStateBase Create(int state, byte[] rawData) throws Exception
    {
        SevenSwitchStateBase obj = new SevenSwitchStateBase();
        // The cast from a signed byte sign-extends, so 0x7F gives 127 and 0xFF gives -1. An empty
        // payload throws ArrayIndexOutOfBoundsException.
        obj.Status = (int)rawData[0];

        return obj;
    }

    public static Map<String, Object> GetDefaults (Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		// Only the four calibration keys are replaced; every other key keeps its value from
		// _ApplicationBase.GetDefaults.
		dic.put("DefaultCalibration1",(long)5);
		dic.put("DefaultCalibration2",(long)2);
		dic.put("DefaultCalibration3",(long)2);
		dic.put("DefaultCalibration4",(long)300);

        return dic;
    }
}
