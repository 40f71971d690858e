/*
 * An interval application with identifier 17 that builds on ActiveIDBase. getData reports only the
 * Present value, which is not declared here. Create returns a new instance without reading state
 * or rawData. GetDefaults returns the base defaults unchanged.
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

  // Instance properties

  public List<Datum> Data;
  
  @Override
  public List<Datum> getData() 
  {
    return Arrays.asList(new Datum("Present", Present));
  }
  
  public static ActiveID_RENBase Create(int state, byte[] rawData)
  {
    ActiveID_RENBase obj = new ActiveID_RENBase();
   
    return obj;
  }
  
  public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
  {
    // No entries of its own are added to the base map.
    Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
    return dic;
  }
}
