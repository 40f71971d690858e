/*
 * Models a thermocouple probe reading and its settings. Create decodes a payload into Temp,
 * getData exposes it as a single Temperature datum, and CalibrateFrame builds an 8-byte
 * calibration message. The Update methods clamp input, write it onto a Sensor and set dirty flags
 * from sendSensorUpdate. Temperatures and thresholds are carried in tenths of a degree.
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

//<summary>
//Thermocouple External Temperature Probe
//</summary>
public class ThermocoupleBase extends _ApplicationBase {
   public static final long BelroniaApplicationID = 86;
   public static eApplicationProfileType ProfileType;

   /**
    * Last decoded reading in degrees; null until set.
    */
   public Double Temp;
   public List<Datum> Data;


   static {
      ProfileType = eApplicationProfileType.Interval;
   }

   public static eApplicationProfileType getProfileType() {
      return ProfileType;
   }

   public Double getTemp() {
      return Temp;
   }

   public void setTemp(Double Temp) {
      this.Temp = Temp;
   }

   @Override
   public List<Datum> getData() {

      // Builds a new single-entry list named Temperature from Temp on each call.
      return Arrays.asList(new Datum("Temperature", Temp));
   }

   public static ThermocoupleBase Create(int state, byte[] rawData) throws Exception {
      ThermocoupleBase obj = new ThermocoupleBase();
      // The payload starts with a 16-bit value in tenths of a degree: raw -45 becomes -4.5.
      obj.setTemp(BitConverter.toInt16(rawData, 0) / 10.0);
      return obj;
   }

   public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
      // Overrides the base map with a -1000..12000 tenths threshold range (-100 to 1200 degrees),
      // calibration 1 at 0 and calibrations 2 to 4 at -1.
      Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
      dic.put("DefaultMinimumThreshold", -1000L);
      dic.put("DefaultMaximumThreshold", 12000L);
      dic.put("DefaultCalibration1", 0L);
      dic.put("DefaultCalibration2", -1L);
      dic.put("DefaultCalibration3", -1L);
      dic.put("DefaultCalibration4", -1L);
      return dic;
   }

   //<summary>
   //              Calibrates the Temperature Sensor to the Actual Temp Given
   //<summary>
   //<param name="sensorID">The communication id of the sensor</param>
   //<param name="temp">The true Temperature that the Sensor is reading</param>
   //<returns>An ByteLite array that the Settings Packet uses</returns>
   public static byte[] CalibrateFrame(long sensorID, double temp) {
      // Frame layout: byte 0 is 't', bytes 1-4 take the first four bytes BitConverter produces for
      // sensorID, byte 5 is 0x03, and bytes 6-7 carry the temperature as a short.
      final int length = 8;

      byte[] api = new byte[length];

      api[0] = 't'; // lower case t

      int startIndex = 1;
      System.arraycopy(BitConverter.getBytes(sensorID), 0, api, startIndex,
              4);

      api[5] = (byte) 0x03;

      // Truncated to tenths, so 25.36 gives 253; a short holds -3276.8 to 3276.7 degrees.
      short testTemp = (short) (temp * 10.0);

      System.arraycopy(BitConverter.getBytes(testTemp), 0, api, 6, 2);
      return api;
   }


   public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
      sens.ReportInterval = heartBeat;

      // Caps the active-state interval at the new heartbeat; the GeneralConfig1 flag takes
      // sendSensorUpdate, so false clears it.
      if (sens.getReportInterval() < sens.getActiveStateInterval())
         sens.setActiveStateInterval(sens.ReportInterval);

      sens.setGeneralConfig1Dirty(sendSensorUpdate);
   }

   public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
      sens.ReportInterval = heartBeat;

      sens.setActiveStateInterval(activeStateInterval);

      // Capped after being set, so an active-state interval of 10 with a heartbeat of 5 is stored
      // as 5.
      if (sens.getReportInterval() < sens.getActiveStateInterval())
         sens.setActiveStateInterval(sens.ReportInterval);

      // The link interval is clamped to 0..250 and recovery below to 0..10.
      if (transmitIntervalLink < 0)
         transmitIntervalLink = 0;
      else if (transmitIntervalLink > 250)
         transmitIntervalLink = 250;
      sens.TransmitIntervalLink = transmitIntervalLink;

      sens.GeneralConfig1Dirty = sendSensorUpdate;
   }

   public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
      if (recovery < 0)
         recovery = 0;
      if (recovery > 10)
         recovery = 10;
      sens.Recovery = recovery;


      sens.GeneralConfig2Dirty = sendSensorUpdate;
   }

   public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate) {
      sens.setMeasurementsPerTransmission(measurementsPerTransmission);

      // Hysteresis is clamped to 0..5 and stored in truncated tenths. Thresholds scaled to tenths
      // are clamped to the inherited static DefaultMinimumThreshold and DefaultMaximumThreshold
      // fields, which are separate from the GetDefaults map entries. The maximum is raised to the
      // minimum if it ends lower.
      if (hysteresis < 0)
         hysteresis = 0;
      if (hysteresis > 5)
         hysteresis = 5;
      sens.setHysteresis((long) (hysteresis * 10));

      sens.setMinimumThreshold((long) (minimumThreshold * 10));
      if (sens.getMinimumThreshold() < DefaultMinimumThreshold)
         sens.setMinimumThreshold(DefaultMinimumThreshold);
      if (sens.getMinimumThreshold() > DefaultMaximumThreshold)
         sens.setMinimumThreshold(DefaultMaximumThreshold);

      sens.setMaximumThreshold((long) (maximumThreshold * 10));
      if (sens.getMaximumThreshold() < DefaultMinimumThreshold)
         sens.setMaximumThreshold(DefaultMinimumThreshold);
      if (sens.getMaximumThreshold() > DefaultMaximumThreshold)
         sens.setMaximumThreshold(DefaultMaximumThreshold);

      if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
         sens.setMaximumThreshold(sens.getMinimumThreshold());

      sens.setProfileConfig1Dirty(sendSensorUpdate);
   }
   public static void UpdateSensorCalibration(Sensor sens, double ActualTemp,Boolean sendSensorUpdate) throws Exception {
      long temp = Long.MIN_VALUE;
      temp = (long) (ActualTemp * 10);
     // The value in truncated tenths must lie within the inherited threshold fields, or an
     // Exception is thrown and the sensor is left unchanged. On success calibration 1 is stored,
     // both profile dirty flags are cleared, and the pending action flag takes sendSensorUpdate.
     if (temp >= DefaultMinimumThreshold && temp <= DefaultMaximumThreshold){
         sens.setCalibration1(temp);
           sens.setProfileConfig1Dirty(false);
           sens.setProfileConfig2Dirty(false);
         sens.setPendingActionControlCommand(sendSensorUpdate);
     }
     else
         throw new Exception("Calibration value out of range!");
   }

}
