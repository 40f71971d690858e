/*
 * Decodes readings from a four-probe temperature sensor and prepares its calibration settings.
 * Create turns an 8-byte payload into four temperatures, and getData returns them as labelled
 * Datum entries. Each probe's calibration offset is packed as one byte of the sensor's
 * Calibration1 value. The CalibrateProbe methods write that byte through the matching SetCalVal1
 * setter and then set the sensor's dirty flags, so the profile change is picked up on a later
 * update. GetDefaults layers this type's hysteresis, threshold and calibration defaults over the
 * base map.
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

public class QuadTemperatureBase extends _ApplicationBase {
   /**
    * Application identifier for this sensor type, fixed as a constant.
    */
   public static final long BelroniaApplicationID = 0x5CL;
   public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

   public static eApplicationProfileType getProfileType() {
      return ProfileType;
   }

   public QuadTemperatureBase() {
   }
   
   /**
    * Probe temperatures in degrees; they stay null until Create fills them, so getData on a fresh
    * instance carries four null values.
    */
   public Double ProbeOne;
   public Double getProbeOne(){
    return ProbeOne;
   }
   public void setProbeOne(Double ProbeOne){
    this.ProbeOne = ProbeOne;
   }
   public Double ProbeTwo;
   public Double getProbeTwo(){
    return ProbeTwo;
   }
   public void setProbeTwo(Double ProbeTwo){
    this.ProbeTwo = ProbeTwo;
   }
   public Double ProbeThree;
   public Double getProbeThree(){
    return ProbeThree;
   }
   public void setProbeThree(Double ProbeThree){
    this.ProbeThree = ProbeThree;
   }
   public Double ProbeFour;
   public Double getProbeFour(){
    return ProbeFour;
   }
   public void setProbeFour(Double ProbeFour){
    this.ProbeFour = ProbeFour;
   }
   public List<Datum> Data;
   @Override
   public List<Datum> getData(){
    // Labels keep probe order 1 to 4, matching the payload offsets Create reads.
    return Arrays.asList(new Datum[] {
		new Datum("Probe 1 Temperature ", ProbeOne),
		new Datum("Probe 2 Temperature ", ProbeTwo),
		new Datum("Probe 3 Temperature ", ProbeThree),
		new Datum("Probe 4 Temperature ", ProbeFour)
		});
   }
   /**
    * The state argument is not read; rawData must hold at least 8 bytes, four two-byte readings at
    * offsets 0, 2, 4 and 6.
    */
   @SuppressWarnings("unused")
   public static QuadTemperatureBase Create(int state, byte[] rawData) throws Exception {
      QuadTemperatureBase obj = new QuadTemperatureBase();

      
      // Raw values are in tenths of a degree: a reading of 235 gives 23.5.
      obj.ProbeOne = BitConverter.toInt16(rawData, 0) / 10.0;

      
      obj.ProbeTwo = BitConverter.toInt16(rawData, 2) / 10.0;

      
      obj.ProbeThree = BitConverter.toInt16(rawData, 4) / 10.0;

      
      obj.ProbeFour = BitConverter.toInt16(rawData, 6) / 10.0;

      return obj;
   }
	
	// Frame layout: command byte, 4-byte sensor ID, sub-command, temperature in tenths of a degree.
	public static byte[] CalibrateFrame(long sensorID,double temp) {
      // The 8 bytes are 1 command byte, 4 ID bytes, 1 sub-command byte and 2 temperature bytes.
      int length = 8;
      byte[] api = new byte[length];
      int index = 0;
      api[index] = (byte)0x74; index += 1;
      System.arraycopy( BitConverter.getBytes(sensorID), 0, api, index, 4 ); index += 4;
      api[index] = (byte)0x03; index += 1;

      // The temperature is scaled to tenths and truncated to a short: 21.5 becomes 215.
      System.arraycopy( BitConverter.getBytes((short)(temp * 10.0)), 0, api, index, 2 ); index += 2;
      return api;
	}
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration gen) {
		// Entries put here replace the base map's values for the same keys.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version,gen);
		dic.put("DefaultHysteresis", 0L);
		dic.put("DefaultMinimumThreshold", -656877352L);
		dic.put("DefaultMaximumThreshold", 2105376125L);
		dic.put("DefaultCalibration1", 0L);
		dic.put("DefaultCalibration2", 100000L);
		dic.put("DefaultCalibration3", 560000L);
		dic.put("DefaultCalibration4", 10000L);
		return dic;
	}


   /**
    * Only the low 8 bits of value are kept by the byte cast, so 300 is stored as 44.
    */
   public static void CalibrateProbeOne(Sensor sensor, int value, Boolean sendSensorUpdate) {

      QuadTemperatureBase.SetCalVal1FirstByte(sensor, (byte) value);

      // Calibration1 is in profile config 2, so that block is marked dirty and profile config 1 is
      // cleared; PendingActionControlCommand follows the caller's flag.
      sensor.ProfileConfig1Dirty = false;
      sensor.ProfileConfig2Dirty = true;
      sensor.PendingActionControlCommand = sendSensorUpdate;
   }

   public static void CalibrateProbeTwo(Sensor sensor, int value, Boolean sendSensorUpdate) {

      QuadTemperatureBase.SetCalVal1SecondByte(sensor, (byte) value);

      sensor.ProfileConfig1Dirty = false;
      sensor.ProfileConfig2Dirty = true;
      sensor.PendingActionControlCommand = sendSensorUpdate;
   }

   public static void CalibrateProbeThree(Sensor sensor, int value, Boolean sendSensorUpdate) {

      QuadTemperatureBase.SetCalVal1ThirdByte(sensor, (byte) value);

      sensor.ProfileConfig1Dirty = false;
      sensor.ProfileConfig2Dirty = true;
      sensor.PendingActionControlCommand = sendSensorUpdate;
   }

   public static void CalibrateProbeFour(Sensor sensor, int value, Boolean sendSensorUpdate) {

      QuadTemperatureBase.SetCalVal1FourthByte(sensor, (byte) value);

      sensor.ProfileConfig1Dirty = false;
      sensor.ProfileConfig2Dirty = true;
      sensor.PendingActionControlCommand = sendSensorUpdate;
   }

   // Each probe's calibration offset occupies one byte of Calibration1.
   public static void SetCalVal1FourthByte(Sensor sensor, byte value){
      long _value = sensor.getCalibration1();
      long mask = 0x00FFFFFF;

      long newVal = _value & mask;
      newVal |= (value&0xFF)<<24; 

      sensor.setCalibration1(newVal);
   }

   /**
    * Getters read back bytes by position: for Calibration1 0x11223344 the first byte is 0x44, the
    * second 0x33, the third 0x22 and the fourth 0x11.
    */
   public static byte GetCalVal1FourthByte(Sensor sensor){
      long newVal = sensor.getCalibration1() & 0xFF000000;
      return (byte) (newVal >> 24);
   }		         

   public static void SetCalVal1ThirdByte(Sensor sensor, byte value){
      long _value = sensor.getCalibration1();
      long mask = 0xFF00FFFF;

      long newVal = _value & mask;
      newVal |= (value&0xFF)<<16; 

      sensor.setCalibration1(newVal);
   }

   public static byte GetCalVal1ThirdByte(Sensor sensor){
      long newVal = sensor.getCalibration1() & 0x00FF0000;
      return (byte) (newVal >> 16);
   }		 
   /**
    * The mask clears bits 8 to 15 before OR-ing in the new byte: with Calibration1 0x11223344 and
    * value 0x7F the result is 0x11227F44.
    */
   public static void SetCalVal1SecondByte(Sensor sensor, byte value){
      long _value = sensor.getCalibration1();
      long mask = 0xFFFF00FF;

      long newVal = _value & mask;
      newVal |= (value&0xFF)<<8; 

      sensor.setCalibration1(newVal);
   }

   public static byte GetCalVal1SecondByte(Sensor sensor){
      long newVal = sensor.getCalibration1() & 0x0000FF00;
      return (byte) (newVal >> 8);
   }

   public static void SetCalVal1FirstByte(Sensor sensor, byte value){
      long _value = sensor.getCalibration1();
      long mask = 0xFFFFFF00;

      long newVal = _value & mask;
      newVal |= value&0xFF; 

      sensor.setCalibration1(newVal);
   }

   public static byte GetCalVal1FirstByte(Sensor sensor){
      long newVal = sensor.getCalibration1() & 0x000000FF;
      return (byte) (newVal);
   }         

}
