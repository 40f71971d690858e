/*
 * Decodes an accelerometer report into per-axis maximum and average values. Each value is a signed
 * 16-bit reading taken from consecutive byte pairs and divided by 1000, and getData exposes the
 * six values as named Datum entries. SensorEdit checks the optional configuration arguments,
 * writes them into a Sensor's report intervals, calibration fields and recovery count, and then
 * marks which configuration groups changed through the dirty flags. GetDefaults puts this
 * application's calibration defaults over the base defaults. The Mode enum supplies the integer
 * that goes into calibration 4.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Accel_EspenBase extends _ApplicationBase
{
  public static final long BelroniaApplicationID = 20;

  public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

  /**
   * Even codes are plain modes and odd codes add the high-pass filter; each pair steps from 2G to
   * 4G to 8G.
   */
  public static enum Mode
  {
	  Normal_2G(0),
	  High_Pass_Filter_2G(1),
	  Normal_4G(2),
	  High_Pass_Filter_4G(3),
	  Normal_8G(4),
	  High_Pass_Filter_8G(5);

	  private final int _value;

	  private Mode(int value) { _value = value; }
	  public int Value() { return this._value; }

	  /**
	   * Scans every constant in turn, and an unmatched code such as 6 returns null rather than
	   * throwing. Because this is an instance method, a caller needs some constant to call it on.
	   */
	  public Mode toValue(int v)
	  {
		  for (Mode t : Mode.values())
		  {
			  if (t.Value() == v)
			  {
				  return t;
			  }
		  }
	  return null;
	  }

	  
  }

  
  public static eApplicationProfileType getProfileType()
  {
    return ProfileType;
  }
  
  // Instance properties
  public Double MaxXval;
  
  public Double getMaxXval() { return MaxXval; }
  public void setMaxXval(Double MaxXval) { this.MaxXval = MaxXval; }
  
  public Double MaxYval;
  
  public Double getMaxYval() { return MaxYval; }
  public void setMaxYval(Double MaxYval) { this.MaxYval = MaxYval; }
  
  public Double MaxZval;
  
  public Double getMaxZval() { return MaxZval; }
  public void setMaxZval(Double MaxZval) { this.MaxZval = MaxZval; }
  
  public Double AvgXval;
  
  public Double getAvgXval() { return AvgXval; }
  public void setAvgXval(Double AvgXval) { this.AvgXval = AvgXval; }
  
  public Double AvgYval;
  
  public Double getAvgYval() { return AvgYval; }
  public void setAvgYval(Double AvgYval) { this.AvgYval = AvgYval; }
  
  public Double AvgZval;
  
  public Double getAvgZval() { return AvgZval; }
  public void setAvgZval(Double AvgZval) { this.AvgZval = AvgZval; }
  
  /**
   * getData does not read this field; it builds a new list from the six axis fields on every call.
   */
  public List<Datum> Data;
  
  @Override
  public List<Datum> getData()
  {
    // Names and order are fixed as maximum X, Y, Z and then average X, Y, Z, and a field never set
    // is passed as null.
    return Arrays.asList(new Datum("MaxXval", MaxXval), new Datum("MaxYval", MaxYval), new Datum("MaxZval", MaxZval), new Datum("AvgXval", AvgXval), new Datum("AvgYval", AvgYval), new Datum("AvgZval", AvgZval));
  }
  
  /**
   * Reads offsets 0 to 10 in steps of 2, so rawData must hold at least 12 bytes; state is not
   * read. For example, a pair decoding to 1500 gives 1.5 and one decoding to -250 gives -0.25.
   */
  public static Accel_EspenBase Create(int state, byte[] rawData) throws Exception
  {
    Accel_EspenBase obj = new Accel_EspenBase();
    obj.setMaxXval((((double)BitConverter.toInt16(rawData, 0)) / (double)1000));
    obj.setMaxYval((((double)BitConverter.toInt16(rawData, 2)) / (double)1000));
    obj.setMaxZval((((double)BitConverter.toInt16(rawData, 4)) / (double)1000));
    obj.setAvgXval((((double)BitConverter.toInt16(rawData, 6)) / (double)1000));
    obj.setAvgYval((((double)BitConverter.toInt16(rawData, 8)) / (double)1000));
    obj.setAvgZval((((double)BitConverter.toInt16(rawData, 10)) / (double)1000));
  
    return obj;
  }
  
  /**
   * Calibration 1 of 1 is what SensorEdit stores for a true isSleep, 20 is what a time of 10
   * produces once doubled, and 0 is the code for Mode.Normal_2G.
   */
  public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
  {
    Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
    dic.put("DefaultCalibration1", 1L);
    dic.put("DefaultCalibration2", 20L);
    dic.put("DefaultCalibration3", 1L);
    dic.put("DefaultCalibration4", 0L);
    return dic;
  }
  
  /**
   * A null argument leaves its setting unchanged; only non-null arguments change the sensor and
   * raise their group's dirty flag.
   */
  public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, 
		  Boolean isSleep, Integer time, Integer perCycle, Integer mode, Integer failedTransmissionsBeforeLinkMode) throws Exception
  {
    // The returned map is discarded.
    GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
    
    Boolean generalConfig1 = false;
    Boolean generalConfig2 = false;
    Boolean profileConfig1 = false;
    Boolean profileConfig2 = false;

    
    if (heartBeat!=null)
    {
        // Clamped to the range 0.017 to 720 (12 * 60), so 1000 becomes 720 and 0.01 becomes 0.017.
        if(heartBeat < .017) heartBeat = .017;
        if(heartBeat > 12 * 60) heartBeat = 12.0 * 60;
        if (awareStateHeartBeat!=null)
        {
            if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
        }
        else
        {
            // With no new aware interval, an active-state interval longer than the new report
            // interval is pulled down to it; for example, report 5 with active 10 sets active to
            // 5.
            if(heartBeat < sens.getActiveStateInterval()) sens.setActiveStateInterval((heartBeat!=null)?heartBeat:DefaultReportInterval);
        }
        sens.ReportInterval = (heartBeat!=null)?heartBeat:DefaultReportInterval;
        generalConfig1 = true;
    }

    // The aware interval is clamped the same way and then capped at the report interval, using the
    // new heartBeat when one is given and the sensor's current ReportInterval otherwise.
    if (awareStateHeartBeat!=null)
    {
        if(awareStateHeartBeat < .017) awareStateHeartBeat = .017;
        if(awareStateHeartBeat > 12 * 60) awareStateHeartBeat = 12.0 * 60;
        if (heartBeat!=null)
        { 
          if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat; 
        } 
        else
        {
          if(sens.ReportInterval < awareStateHeartBeat) awareStateHeartBeat = sens.ReportInterval; 
        }
        sens.setActiveStateInterval((awareStateHeartBeat!=null)?awareStateHeartBeat:DefaultActiveStateInterval);
        generalConfig1 = true;
    }

    if (isSleep != null)
    {
      if(isSleep != null && !isSleep)
        sens.Calibration1 = 0L;
      else
        sens.Calibration1 = 1L;
      profileConfig2 = true;
    }


    if (time != null)
    {
      // time is doubled before it is stored, and a doubled result of 0 becomes 2, so time 10
      // stores 20 and time 0 stores 2.
      sens.Calibration2 = (time.intValue() * 2 == 0) ? 2 : time.intValue() * 2;
      profileConfig2 = true;
    }
    
    if (perCycle != null)
    {
      sens.Calibration3 = perCycle.intValue();
      profileConfig2 = true;
    }
    
    if (mode != null)
    {
      // Stored as given, without checking it against the Mode codes 0 to 5.
      sens.Calibration4 = mode.intValue();
      profileConfig2 = true;
    }
    

    if(failedTransmissionsBeforeLinkMode != null)
    {
        // Clamped to the range 0 to 10, so 15 becomes 10 and -3 becomes 0.
        if(failedTransmissionsBeforeLinkMode< 0) failedTransmissionsBeforeLinkMode = 0;
        if(failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;
        sens.Recovery = (failedTransmissionsBeforeLinkMode!=null)?failedTransmissionsBeforeLinkMode:DefaultRecovery;
        generalConfig2 = true;
    }
    
    // All four setters run on every call with this call's flags, and profileConfig1 is never
    // raised here.
    sens.setGeneralConfig1Dirty(generalConfig1);
    sens.setGeneralConfig2Dirty(generalConfig2);
    sens.setProfileConfig1Dirty(profileConfig1);
    sens.setProfileConfig2Dirty(profileConfig2);
  }
  
  /**
   * Widens the Mode's code to long, so High_Pass_Filter_4G gives 3.
   */
  public static long Calibration4Value(Mode mode) { return mode.Value(); }
}
