/*
 * Models a soil moisture reading and the settings of its sensor. Create turns a raw packet into
 * moisture, temperature and resistance values in tenths, and getData exposes those three values as
 * named Datum entries. CalibrateFrame builds a byte frame carrying measured and actual values for
 * a calibration request. SensorEdit clamps requested settings into fixed ranges, writes them onto
 * a Sensor and records which configuration groups changed. The Get/Set helpers pack two 16-bit
 * counts of tenths into each of the sensor's Hysteresis, MinimumThreshold and MaximumThreshold
 * fields, moisture in the low half and temperature in the upper half, and SensorEdit relies on the
 * moisture setters.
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

public class SoilMoistureBase extends _ApplicationBase
{
  public static final long BelroniaApplicationID = 135;
  public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
  public static eApplicationProfileType getProfileType()
  {
    return ProfileType;
  }

  private Double Moisture;
  public Double getMoisture() { return Moisture; }
  public void setMoisture(Double Moisture) {this.Moisture = Moisture;}

  private Double Temperature;
  public Double getTemperature() { return Temperature; }
  public void setTemperature(Double Temperature) {this.Temperature = Temperature;}

  private Double Resistance;
  public Double getResistance() { return Resistance; }
  public void setResistance(Double Resistance) {this.Resistance = Resistance;}

  private List<Datum> Data;
  @Override
  public List<Datum> getData()
  {
    // Builds a fresh fixed-size list from the current fields on each call, so values set later
    // through the setters are reflected; a field that was never set is passed to Datum as null.
    return Arrays.asList(
        new Datum("Moisture", Moisture),
        new Datum("Temperature", Temperature),
        new Datum("Resistance", Resistance)
        );
  }

  
  /// <summary>
  /// Use this method to instantiate an object that represents an incoming data packet.
  /// </summary>
  public static SoilMoistureBase Create(int state, byte[] rawData) throws Exception
  {
      SoilMoistureBase obj = new SoilMoistureBase();
      // Each reading arrives as a whole count of tenths, so an unsigned raw 253 becomes 25.3.
      obj.Moisture = BitConverter.ToUInt16(rawData, 0) / 10.0;
      // Temperature is read as signed, so a raw count of -50 gives -5.0.
      obj.Temperature = BitConverter.toInt16(rawData, 2) / 10.0;
      // Resistance is read from offset 4 as an unsigned 32-bit value, so rawData must hold at
      // least eight bytes.
      obj.Resistance = BitConverter.toUInt32(rawData, 4) / 10.0;
      return obj;
  }

  /// <summary>
  /// Use this to calibrate your sensor in software.
  /// </summary>
  /// <param name="sensorID">SensorID</param>
  /// <param name="actualValue">The actual moisture value from the calibration device.</param>
  /// <param name="measuredValue">The moisture value your sensor is reporting.</param>
  /// <param name="tempMeasuredValue">The temperature reported by your sensor.</param>
  /// <param name="queueID">Your own queue ID for this calibration request.</param>
  /// <param name="subcommand">The calibration subcommand; 3 also sends temperature and resistance.</param>
  /// <param name="resistanceValue">The resistance reported by your sensor.</param>
  public static byte[] CalibrateFrame(long sensorID, double actualValue, double measuredValue, double tempMeasuredValue, int queueID, int subcommand, double resistanceValue)
  {
    // Subcommand 3 yields a 17-byte frame that adds temperature (two bytes at offset 11) and
    // resistance (four bytes at offset 13); any other subcommand yields the 11-byte frame.
    if (subcommand == 3)
    {
      byte[] api = new byte[17];
      api[0] = 't';
      // Only the first four of the bytes BitConverter produces for the sensor ID are copied,
      // filling offsets 1 to 4.
      System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
      api[5] = (byte)subcommand;
      // The byte casts keep only the low eight bits, so a queueID of 300 is sent as 44.
      api[6] = (byte)queueID;
      // The long casts drop any fraction before conversion, so a measured value of 25.7 is sent as
      // 25, and only the first two bytes are copied.
      System.arraycopy(BitConverter.getBytes((long)measuredValue), 0, api, 7, 2);
      System.arraycopy(BitConverter.getBytes((long)actualValue), 0, api, 9, 2);
      System.arraycopy(BitConverter.getBytes((long)tempMeasuredValue), 0, api, 11, 2);
      System.arraycopy(BitConverter.getBytes((long)resistanceValue), 0, api, 13, 4);
      return api;
    }
    else
    {

      // Same layout as the longer frame up to offset 10, without temperature or resistance.
      byte[] api = new byte[11];
      api[0] = 't';
      System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
      api[5] = (byte)subcommand;
      api[6] = (byte)queueID;
      System.arraycopy(BitConverter.getBytes((long)measuredValue), 0, api, 7, 2);
      System.arraycopy(BitConverter.getBytes((long)actualValue), 0, api, 9, 2);
      return api;
    }
  }

  public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
  {
    // Starts from the shared defaults for this version and platform, then puts the keys below,
    // replacing any entries with the same names.
    Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
    dic.put("DefaultHysteresis", 0L);
    dic.put("DefaultMinimumThreshold", 4268752896L);
    dic.put("DefaultMaximumThreshold", 81922400L);
    dic.put("DefaultCalibration1", 100000L);
    dic.put("DefaultCalibration2", 100000L);
    dic.put("DefaultCalibration3", 0L);
    dic.put("DefaultCalibration4", 0L);
    
    return dic;
  }

  ///This is a method for developers to edit sensor properties.
  ///<param name="sens">(sensor object)the sensor object.</param>
  ///<param name="heartBeat">(double? in minutes)this corresponds to the Report Interval. Possible values (0.017 to 720).</param>
  ///<param name="awareStateHeartBeat">(double? in minutes)this corresponds to the Active State Check Interval. Possible values (0.017 to 720).</param>
  ///<param name="assessmentsPerHeartBeat">(int? in quantity)this corresponds to Assessments Per Report. Possible values (1 to 250).</param>
  ///<param name="minimumMoistureThreshold">(double? in percentage)this corresponds to the 'Moisture Below' threshold. Possible values (0 to 240).</param>
  ///<param name="maximumMoistureThreshold">(double? in percentage)this corresponds to the 'Moisture Above' threshold. Possible values (0 to 240).</param>
  ///<param name="moistureAwareBuffer">(double? in percentage change)this corresponds to the Aware Buffer. Possible values (0 to 10).</param>
  ///<param name="failedTransmissionsBeforeLinkMode">(int? in quantity)this corresponds to the Recovery setting. Possible values (0 to 10).</param>
  public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumMoistureThreshold, Double maximumMoistureThreshold, Double moistureAwareBuffer, Integer failedTransmissionsBeforeLinkMode)
  {
    GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

    // Each flag records whether any setting in its group was supplied; all three are written to
    // the sensor at the end.
    Boolean generalConfig1 = false;
    Boolean generalConfig2 = false;
    Boolean profileConfig1 = false;
    
    if (heartBeat != null )
    {
      // Clamped to 0.017 to 720 minutes, so 1000 becomes 720.
      if (heartBeat < 0.017)
      {
        heartBeat = 0.017;
      }
      if (heartBeat > 12.0 * 60.0)
      {
        heartBeat = 12.0 * 60.0;
      }

      // The active-state interval is kept no longer than the report interval: a supplied one is
      // capped here, otherwise the sensor's stored one is lowered, so a report interval of 5 with
      // a stored active interval of 10 sets both to 5.
      if (awareStateHeartBeat != null )
      {
        if (heartBeat < awareStateHeartBeat)
        {
          awareStateHeartBeat = heartBeat;
        }
      }
      else if (heartBeat < sens.ActiveStateInterval)
      {
        sens.ActiveStateInterval = (heartBeat != null ? (double)heartBeat : (double)_ApplicationBase.DefaultReportInterval);
      }

      sens.ReportInterval = (heartBeat != null ? (double)heartBeat : (double)_ApplicationBase.DefaultReportInterval);

      generalConfig1 = true;
    }
    if (awareStateHeartBeat != null )
    {
      // Clamped to the same range, then capped at the new report interval or, when none was
      // supplied, at the sensor's stored one; supplying report 5 and active 10 stores 5.
      if (awareStateHeartBeat < 0.017)
      {
        awareStateHeartBeat = 0.017;
      }
      if (awareStateHeartBeat > 12.0 * 60.0)
      {
        awareStateHeartBeat = 12.0 * 60.0;
      }

      if (heartBeat != null )
      {
        if (heartBeat < awareStateHeartBeat)
        {
          awareStateHeartBeat = heartBeat;
        }
      }
      else if (sens.ReportInterval < awareStateHeartBeat)
      {
        awareStateHeartBeat = sens.ReportInterval;
      }

      sens.ActiveStateInterval = (awareStateHeartBeat != null ? (double)awareStateHeartBeat : (double)_ApplicationBase.DefaultActiveStateInterval);

      generalConfig1 = true;
    }
    if (assessmentsPerHeartBeat != null )
    {
      // Clamped to 1 to 250 assessments.
      if (assessmentsPerHeartBeat < 1)
      {
        assessmentsPerHeartBeat = 1;
      }
      if (assessmentsPerHeartBeat > 250)
      {
        assessmentsPerHeartBeat = 250;
      }

      sens.MeasurementsPerTransmission = assessmentsPerHeartBeat;

      profileConfig1 = true;
    }
    if (minimumMoistureThreshold != null )
    {
      // Clamped to 0 to 240 and stored as tenths in the low half of MinimumThreshold.
      if (minimumMoistureThreshold < 0)
      {
        minimumMoistureThreshold = 0.0;
      }
      if (minimumMoistureThreshold > 24 * 10)
      {
        minimumMoistureThreshold = 24.0 * 10;
      }

      SetMoistureThreshMin(sens, (double)minimumMoistureThreshold);

      profileConfig1 = true;
    }
    if (maximumMoistureThreshold != null )
    {
      // Read after the minimum block, so a minimum set in this same call acts as the floor;
      // minimum 50 with maximum 30 stores 50 as the maximum.
      double minThresh = SoilMoistureBase.GetMoistureThreshMin(sens);
      if (maximumMoistureThreshold < 0)
      {
        maximumMoistureThreshold = 0.0;
      }
      if (maximumMoistureThreshold > 24 * 10)
      {
        maximumMoistureThreshold = 24.0 * 10;
      }

      if (maximumMoistureThreshold < minThresh)
      {
        maximumMoistureThreshold = minThresh;
      }

      SetMoistureThreshMax(sens, (double)maximumMoistureThreshold);

      profileConfig1 = true;
    }
    if (moistureAwareBuffer != null )
    {
      // Clamped to 0 to 10 and stored as tenths in the low half of Hysteresis.
      if (moistureAwareBuffer < 0)
      {
        moistureAwareBuffer = 0.0;
      }
      if (moistureAwareBuffer > 10)
      {
        moistureAwareBuffer = 10.0;
      }

      SetMoistureAwareBuffer(sens, (double)moistureAwareBuffer);

      profileConfig1 = true;
    }
    if (failedTransmissionsBeforeLinkMode != null )
    {
      // Clamped to 0 to 10; this is the only setting in the second general group.
      if (failedTransmissionsBeforeLinkMode < 0)
      {
        failedTransmissionsBeforeLinkMode = 0;
      }
      if (failedTransmissionsBeforeLinkMode > 10)
      {
        failedTransmissionsBeforeLinkMode = 10;
      }

      sens.Recovery = failedTransmissionsBeforeLinkMode;

      generalConfig2 = true;
    }

    // Flags are assigned rather than combined, so any group with no supplied setting in this call
    // is set to false.
    sens.GeneralConfig1Dirty = generalConfig1;
    sens.GeneralConfig2Dirty = generalConfig2;
    sens.ProfileConfig1Dirty = profileConfig1;
  }

  
  //Start of app specific extension methods
  public static double GetMoistureAwareBuffer(Sensor sens)
  {
    // The low 16 bits hold the moisture buffer in tenths, so a stored 25 reads as 2.5.
    int value = (int)(sens.Hysteresis & 0x000000000000FFFF);
    return value / 10.0;
  }
  public static void SetMoistureAwareBuffer(Sensor sens, double value)
  {
    int byteholder;

    // The value becomes tenths and the int cast drops the fraction, so 2.57 stores 25; bits 16 to
    // 31 are kept so the temperature buffer is preserved.
    value = value * 10.0;
    byteholder = (int)(sens.Hysteresis & 0x00000000FFFF0000);
    sens.Hysteresis = byteholder | ((int)value & 0x000000000000FFFF);
  }

   public static double GetTemperatureAwareBuffer(Sensor sens)
  {
    // Bits 16 to 31 hold the temperature buffer in tenths, read unsigned.
    int val = (int)((sens.Hysteresis & 0x00000000FFFF0000) >> 16);
    
    return val / 10.0;
  }
  public static void SetTemperatureAwareBuffer(Sensor sens, double value)
  {
    int byteholder;

    value = value * 10.0;
    // Keeps the moisture half and places the new tenths in bits 16 upward.
    byteholder = (int)(sens.Hysteresis & 0x000000000000FFFF);
    sens.Hysteresis = byteholder | ((int)value << 16);
  }

  public static double GetMoistureThreshMax(Sensor sens)
  {
    // The low 16 bits are moisture tenths read unsigned, so 0x00FA gives 25.0.
    int value = (int)(sens.MaximumThreshold & 0x000000000000FFFF);
    return value / 10.0;
  }
  public static void SetMoistureThreshMax(Sensor sens, double value)
  {
    int byteholder;

    // Stores tenths in the low half and keeps the temperature half; the 240 percent ceiling
    // becomes 2400, which fits in 16 bits.
    value = value * 10;
    byteholder = (int)(sens.MaximumThreshold & 0x00000000FFFF0000);
    sens.MaximumThreshold = byteholder | ((int)value & 0x000000000000FFFF);
  }

  public static double GetTemperatureThreshMax(Sensor sens)
  {
    // The upper half is read as a signed count of tenths.
    int val = (short)((sens.MaximumThreshold & 0x00000000FFFF0000) >> 16);
    // An upper half of 0xFFCE is -50 and reads as -5.0.
    return val / 10.0;
  }
  public static void SetTemperatureThreshMax(Sensor sens, double value)
  {
    int byteholder;

    value = value * 10.0;
    // Keeps the moisture half and places the temperature tenths in bits 16 upward.
    byteholder = (int)(sens.MaximumThreshold & 0x000000000000FFFF);
    sens.MaximumThreshold = byteholder | ((int)value << 16);
  }

  public static double GetMoistureThreshMin(Sensor sens)
  {
    // Uses the same packing as the maximum, with moisture tenths in the low half.
    int value = (int)(sens.MinimumThreshold & 0x000000000000FFFF);
    return value / 10.0;
  }
  public static void SetMoistureThreshMin(Sensor sens, double value)
  {
    long byteholder;

    // Works in long arithmetic; 12.5 stores 125 in the low half while bits 16 to 31 are kept.
    value = value * 10.0;
    byteholder = (sens.MinimumThreshold & 0x00000000FFFF0000);
    sens.MinimumThreshold = byteholder | ((long)value & 0x000000000000FFFF);
  }

  public static double GetTemperatureThreshMin(Sensor sens)
  {
    // Read as a signed count of tenths, so an upper half of 0xFF9C reads as -10.0.
    int val = (short)((sens.MinimumThreshold & 0x00000000FFFF0000) >> 16);
    return val / 10.0;
  }
  public static void SetTemperatureThreshMin(Sensor sens, double value)
  {
    int byteholder;

    // Stores the temperature tenths in bits 16 upward and keeps moisture in the low half.
    value = value * 10.0;
    byteholder = (int)(sens.MinimumThreshold & 0x000000000000FFFF);
    sens.MinimumThreshold = byteholder | ((int)value << 16);
  }

}
