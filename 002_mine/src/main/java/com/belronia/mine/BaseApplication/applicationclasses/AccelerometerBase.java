/*
 * Decodes an accelerometer report of three signed 16-bit readings, each divided by 1000, into X, Y
 * and Z values that getData lists. It also builds a six-byte calibrate command for a sensor ID.
 * GetDefaults sets all four calibration defaults to zero on top of the base defaults.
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

public class AccelerometerBase extends _ApplicationBase
{
  public static final long BelroniaApplicationID = 15;

  public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

  public static eApplicationProfileType getProfileType()
  {
    return ProfileType;
  }
  
  // Instance properties
  public Double Xval;
  
  public Double getXval() { return Xval; }
  public void setXval(Double Xval) { this.Xval = Xval; }
  
  public Double Yval;
  
  public Double getYval() { return Yval; }
  public void setYval(Double Yval) { this.Yval = Yval; }
  
  public Double Zval;
  
  public Double getZval() { return Zval; }
  public void setZval(Double Zval) { this.Zval = Zval; }
  
  public List<Datum> Data;
  
  @Override
  public List<Datum> getData()
  {
    // Builds a new list from the axis fields on each call, so the Data field is not used.
    return Arrays.asList(new Datum("Xval", Xval), new Datum("Yval", Yval), new Datum("Zval", Zval));
  }
  
  /**
   * Reads offsets 0, 2 and 4, so rawData must hold at least 6 bytes, and state is not read. A pair
   * decoding to -1000 gives -1.0.
   */
  public static AccelerometerBase Create(int state, byte[] rawData) throws Exception
  {
    AccelerometerBase obj = new AccelerometerBase();
    obj.setXval((((double)BitConverter.toInt16(rawData, 0)) / (double)1000));
    obj.setYval((((double)BitConverter.toInt16(rawData, 2)) / (double)1000));
    obj.setZval((((double)BitConverter.toInt16(rawData, 4)) / (double)1000));
  
    return obj;
  }

  /**
   * Byte 0 is 0x74, bytes 1 to 4 are the first four bytes that BitConverter produces for the long
   * ID, and byte 5 is 0x3. Any further ID bytes are left out of the frame.
   */
  public static byte[] CalibrateFrame(long sensorID)
  {
    byte[] msg = new byte[6];

    msg[0] = 0x74;
    byte[] bSensorID = BitConverter.getBytes(sensorID);
    System.arraycopy(bSensorID, 0, msg, 1, 4);

    msg[5] = 0x3;
    return msg;
  } 
  
  public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
  {
    Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
    dic.put("DefaultCalibration1", 0L);
    dic.put("DefaultCalibration2", 0L);
    dic.put("DefaultCalibration3", 0L);
    dic.put("DefaultCalibration4", 0L);
    return dic;
  }  
}
