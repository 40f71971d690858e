/*
 * Decodes a single status byte that reports whether a force threshold was crossed and, for each
 * axis, whether movement occurred and in which direction. The result is exposed as four Datum
 * entries. SensorEdit and the two CalibrationNValue helpers encode configuration into a Sensor.
 * Calibration 1 holds one of two fixed codes chosen by performance mode, and byte 1 of calibration
 * 2 holds the force threshold. GetDefaults supplies matching defaults, and its calibration 1 value
 * equals the non-power code.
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

public class AccelerometerTriggeredBase extends _ApplicationBase
{
  public static final long BelroniaApplicationID = 16;

  public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

  /**
   * Codes 0 and 1 belong to the enum only; Calibration1Value maps these constants to the
   * calibration 1 codes.
   */
  public static enum Performance
  {
	  Performance_Power(0),
	  Performance_Battery(1);

	  private final int _value;

	  private Performance(int value) { _value = value; }
	  public int Value() { return this._value; }

	  /**
	   * Scans every constant in turn and returns null for an unmatched code such as 2.
	   */
	  public Performance toValue(int v)
	  {
		  for (Performance t : Performance.values())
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
  public Boolean ForceDetected;
  
  public Boolean getForceDetected() { return ForceDetected; }
  public void setForceDetected(Boolean ForceDetected) { this.ForceDetected = ForceDetected; }
  
  public Integer Xval;
  
  public Integer getXval() { return Xval; }
  public void setXval(Integer Xval) { this.Xval = Xval; }
  
  public Integer Yval;
  
  public Integer getYval() { return Yval; }
  public void setYval(Integer Yval) { this.Yval = Yval; }
  
  public Integer Zval;
  
  public Integer getZval() { return Zval; }
  public void setZval(Integer Zval) { this.Zval = Zval; }
  
  public List<Datum> Data;
  
  @Override
  public List<Datum> getData()
  {
    return Arrays.asList(new Datum("ForceDetected", ForceDetected), new Datum("Xval", Xval), new Datum("Yval", Yval), new Datum("Zval", Zval));
  }
  
  /**
   * Only rawData[0] is read, so a one-byte array is enough; state is not read.
   */
  public static AccelerometerTriggeredBase Create(int state, byte[] rawData) throws Exception
  {
    AccelerometerTriggeredBase obj = new AccelerometerTriggeredBase();
    
    // Bit 6 flags a detected force; per axis the upper bit marks movement and the lower bit its direction
    if ((rawData[0] & 0x40) == 64)
    {
      // Example: 0x43 has bit 6 set, so force is true; bits 1 and 0 give X = -1, while Y and Z
      // stay 0. A byte of 0x62 gives X = 1, Y = 0 and Z = 1.
      obj.setForceDetected(true);
      obj.setXval(((rawData[0] & 0x2) == 2) ? (((rawData[0] & 0x1) == 1) ? -1 : 1) : 0);
      obj.setYval(((rawData[0] & 0x8) == 8) ? (((rawData[0] & 0x4) == 4) ? -1 : 1) : 0);
      obj.setZval(((rawData[0] & 0x20) == 32) ? (((rawData[0] & 0x10) == 16) ? -1 : 1) : 0);
    }
    else
    {
      // Without bit 6 the axis bits are ignored, so 0x03 reports no force and all zeros.
      obj.setForceDetected(false);
      obj.setXval(0);
      obj.setYval(0);
      obj.setZval(0);
    }
  
    return obj;
  }
  
  /**
   * A null argument leaves its setting alone, and a non-null one changes the sensor and raises the
   * matching dirty flag. Both intervals are clamped to 0.017 to 720, and the active-state interval
   * is kept no greater than the report interval.
   */
  public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Boolean performance, Double gForce, Integer failedTransmissionsBeforeLinkMode) throws Exception
  {
    GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
    
    Boolean generalConfig1 = false;
    Boolean generalConfig2 = false;
    Boolean profileConfig1 = false;
    Boolean profileConfig2 = false;
    
    
    if (heartBeat!=null)
    {
    if(heartBeat < .017) heartBeat = .017;
    if(heartBeat > 12 * 60) heartBeat = 12.0 * 60;
    if (awareStateHeartBeat!=null)
    {
    if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
    }
    else
    {
    // When only heartBeat is given, an existing active-state interval longer than the new report
    // interval drops to it.
    if(heartBeat < sens.getActiveStateInterval()) sens.setActiveStateInterval((heartBeat!=null)?heartBeat:DefaultReportInterval);
    }
    sens.ReportInterval = (heartBeat!=null)?heartBeat:DefaultReportInterval;
    generalConfig1 = true;
    }
    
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
    // Without a new heartBeat, the sensor's current report interval caps the aware interval.
    if(sens.ReportInterval < awareStateHeartBeat) awareStateHeartBeat = sens.ReportInterval;
    }
    sens.setActiveStateInterval((awareStateHeartBeat!=null)?awareStateHeartBeat:DefaultActiveStateInterval);
    generalConfig1 = true;
    }
    
    if (performance!=null)
    {
      // true stores 1180417 and false stores 1180457, the same codes that Calibration1Value
      // returns for Performance_Power and for any other mode.
      boolean performance1 = (performance!=null)?performance:true;
      if (performance1)
        sens.Calibration1 = 1180417L;
      else
        sens.Calibration1 = 1180457L;
      profileConfig2 = true;
    }


    if (gForce!=null)
    {
      // Byte 1 of calibration 2 holds the trigger threshold in steps of 0.063 g, offset by 128
      byte[] bytes = BitConverter.getBytes(sens.Calibration2);
      // Clamped to 0.063 to 8 g and encoded as round(g / 0.063) + 128. So 1.0 g gives 16 + 128 =
      // 144, 8 g gives 127 + 128 = 255, and the 0.063 floor gives 129.
      double g = (gForce!=null)?gForce:40478.0;
      if(g > 8) g = 8;
      if(g < .063) g = .063;
      bytes[1] = BitConverter.ToByte((int)(Math.round(g / .063) + 128.0));
      // Bytes 0, 2 and 3 keep their values from the current Calibration2, and the value is rebuilt
      // from the first four bytes.
      sens.Calibration2 = BitConverter.toUInt32(bytes, 0);
      profileConfig2 = true;
    }

    if(failedTransmissionsBeforeLinkMode != null)
    {
        // Clamped to the range 0 to 10 before it is stored in Recovery.
        if(failedTransmissionsBeforeLinkMode< 0) failedTransmissionsBeforeLinkMode = 0;
        if(failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;
        sens.Recovery = (failedTransmissionsBeforeLinkMode!=null)?failedTransmissionsBeforeLinkMode:DefaultRecovery;
        generalConfig2 = true;
    }

    // profileConfig1 is never raised by this method.
    sens.setGeneralConfig1Dirty(generalConfig1);
    sens.setGeneralConfig2Dirty(generalConfig2);
    sens.setProfileConfig1Dirty(profileConfig1);
    sens.setProfileConfig2Dirty(profileConfig2);
  }
  
  public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
  {
    Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
    // This calibration 1 default is the code SensorEdit stores for performance false.
    dic.put("DefaultCalibration1", 1180457L);
    dic.put("DefaultCalibration2", 40478L);
    dic.put("DefaultCalibration3", 1L);
    dic.put("DefaultCalibration4", -1L);
    return dic;
  }

  /**
   * sensorID is not read. Only Performance_Power yields 1180417, and every other value yields
   * 1180457. A null performance throws a NullPointerException from the equals call.
   */
  public static long Calibration1Value(long sensorID,  Performance performance)
  {
	  if (performance.equals(Performance.Performance_Power))
		  return 1180417;
	  else
		  return 1180457;
  }
  
  /**
   * Uses the same clamp and byte-1 encoding as SensorEdit; for example, 0.5 g rounds 7.94 to 8 and
   * is stored as 136. toInt64 rebuilds the whole long from the modified bytes.
   */
  public static long Calibration2Value(long calibration2,  double forceTrigger) throws Exception
  {
    byte[] bSensorID = BitConverter.getBytes(calibration2);
    if(forceTrigger > 8) forceTrigger = 8;
    if(forceTrigger < .063) forceTrigger = .063;
    bSensorID[1] = BitConverter.ToByte((128 + (int)Math.round(forceTrigger / .063)));
    return BitConverter.toInt64(bSensorID, 0);
  }
}
