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

/** 
 * Provides a generic class to perform operations on WeightedSeat data.
 * 
*/
public class WeightedSeatBase extends _ApplicationBase
{

      /**
		 Gets the Belronia Application Id used to identify 
		 the WeightedSeat Application
		 
     */
    public static final long BelroniaApplicationID = 62;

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

      /**
		 Gets Resistance
		 Resistance: byte.Reverse(1,4).
		 
     */
    public int Resistance;
    public int getResistance()
    {
        return Resistance;
    }
    public void setResistance(int Resistance)
    {
        this.Resistance = Resistance;
    }

    public List<Datum> Data;
    /**
		 Returns all data Deserialized from Raw Data
        
		 @return list of datums.
        
     */
    public List<Datum> getData()
    {
        // Builds a new fixed-size list on each call, with Weight first and then Resistance. The
        // values come from the fields, not from the Data field.
        return Arrays.asList(
	            new Datum("Weight", Weight),
	            new Datum("Resistance", Resistance)
	            );
    }

    /**
		Creates Application level datum by deserializing the IElementBody.RawData
        
		 @param state
		 @param rawData
		 @return the deserialized application object.
        
     */
    public static WeightedSeatBase Create(int state, byte[] rawData) throws Exception
    {
        WeightedSeatBase obj = new WeightedSeatBase();
        // Unsigned byte, as in WeightedPIRBase: a raw 0xC8 becomes 200.
        obj.Weight =  rawData[0] & 0xFF;
        // Weight is at offset 0 and Resistance starts at offset 1, so rawData needs at least five
        // bytes.
        obj.Resistance =  BitConverter.toInt32(rawData, 1);
        return obj;
    }

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

      /**
		 WeightedSeat Application Profile Type.
		 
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
        // The intervals match WeightedPIRBase and only Calibration1 and Calibration2 differ. There
        // is no branch on firmware generation here.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(sensorVersion, generationType);
    
        dic.put("DefaultRecovery", 0);
    	dic.put("DefaultReportInterval", 5.0);
    	dic.put("DefaultActiveStateInterval", 5.0);
    
        
            dic.put("DefaultCalibration1",999L);
            dic.put("DefaultCalibration2",2000L);
        dic.put("DefaultCalibration3",126L);
        
        return dic;
    }
}
