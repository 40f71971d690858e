/*
 * Holds eight temperature readings, one per payload byte, and the event detection defaults for
 * this application type. Create fills only Temp, and getData wraps the whole array in a new single
 * Datum on each call.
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

public class TemperatureMultiBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 53;
	

	
    public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	
	public Double[] getTemp() {
		return Temp;
	}

	public void setTemp(Double[] temp) {
		Temp = temp;
	}

	@Override
	public List<Datum> getData() {
    	return Arrays.asList(new Datum("NERTempature", Temp));
    }

    public Double[]   Temp;
    /**
     * Create never sets this field; the readings reach callers through getData.
     */
    public List<Datum>   Data;

    public static TemperatureMultiBase Create(int id, byte[] rawData) throws Exception {
    	TemperatureMultiBase obj = new  TemperatureMultiBase();
    	// Each byte is signed and used without scaling, so 0xF6 reads as -10.0. A rawData shorter
    	// than eight bytes throws ArrayIndexOutOfBoundsException.
    	obj.setTemp(new Double[] {
    			(double)rawData[0],
    			(double)rawData[1],
    			(double)rawData[2],
    			(double)rawData[3],
    			(double)rawData[4],
    			(double)rawData[5],
    			(double)rawData[6],
    			(double)rawData[7]});

		return obj;
	}
	

    public static Map<String, Object> GetDefaults(Version version,eFirmwareGeneration platform){
        // Starts from the base defaults and overrides the five event detection entries.
        Map<String, Object>  dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", 25);
        dic.put("DefaultEventDetectionCount", 3);
        dic.put("DefaultRearmTime", 2);
        dic.put("DefaultBiStable", 1);
        return dic;
    }


}
