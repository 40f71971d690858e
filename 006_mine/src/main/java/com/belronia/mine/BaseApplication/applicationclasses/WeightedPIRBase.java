package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** 
 * Provides a generic class to perform operations on WeightedPIR data.
 * 
*/
public class WeightedPIRBase extends _ApplicationBase
{

      /**
		 Gets the Belronia Application Id used to identify 
		 the WeightedPIR Application
		 
     */
    public static final long BelroniaApplicationID = 61;

      /**
		 Gets Weight
		 Weight: byte[0].
		 
     */
    public int Weight;
    public int getWeight()
    {
        return Weight;
    }
    public void setWeight(int Weight)
    {
        this.Weight = Weight;
    }

    public List<Datum> Data;
    /**
		 Returns all data Deserialized from Raw Data
        
		 @return list of datums.
        
     */
    public List<Datum> getData()
    {
        // Builds a new fixed-size list from the current Weight on each call. Adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList(
	            new Datum("Weight", Weight)
	            );
    }

    /**
		Creates Application level datum by deserializing the IElementBody.RawData
        
		 @param state
		 @param rawData
		 @return the deserialized application object.
        
     */
    public static WeightedPIRBase Create(int state, byte[] rawData) throws Exception
    {
        WeightedPIRBase obj = new WeightedPIRBase();
        // The raw byte is read as unsigned, so Weight ranges from 0 to 255: 0xC8 becomes
        // 200. An empty array throws ArrayIndexOutOfBoundsException.
        obj.Weight =  rawData[0] & 0xFF;
        return obj;
    }

    /**
     * This is not final, so assigning it changes what getProfileType returns for every caller.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

      /**
		 WeightedPIR Application Profile Type.
		 
     */
    public static eApplicationProfileType getProfileType() { return ProfileType; }

    /**
		 Returns Application specific defaults   

		 @param sensorVersion Firmware version
		 @param generationType Firmware generation
		 @return Dictionary of default values
        
     */
    public static Map<String, Object> GetDefaults(Version sensorVersion, eFirmwareGeneration generationType)
    {
        // Starts from the base defaults. Each key put below replaces the base entry of the same
        // name.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(sensorVersion, generationType);
    
        dic.put("DefaultRecovery", 0);
    	dic.put("DefaultReportInterval", 5.0);
    	dic.put("DefaultActiveStateInterval", 5.0);
    
        
            dic.put("DefaultCalibration1",1000L);
            dic.put("DefaultCalibration2",1L);
        dic.put("DefaultCalibration3",126L);
        
        return dic;
    }
}
