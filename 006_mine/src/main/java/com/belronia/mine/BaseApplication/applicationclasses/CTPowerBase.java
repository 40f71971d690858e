/*
 * Models a three-channel current-transformer power sensor and holds its helpers. Create decodes a
 * raw reading into one of three field groups, chosen by the leading type byte, and getData exposes
 * those fields as a flat list of named values. The other methods work on the configuration side.
 * SensorEdit clamps user settings and writes them into bit-packed sensor registers (hysteresis,
 * minimum threshold, calibration 3) through the byte-level get/set helpers, then raises only the
 * dirty flags for the configuration groups it changed. CalibrateFrame builds the outgoing
 * calibration command bytes.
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

public class CTPowerBase extends _ApplicationBase{
	public static long BelroniaApplicationID = 0x51;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
         return ProfileType;
      }

    public int State;
    public byte Type;
    
    public double PowerUsageChannelOne;
    public int FreqChannelOne;

    public double PowerUsageChannelTwo;
    public int FreqChannelTwo;

    public double PowerUsageChannelThree;
    public int FreqChannelThree;

    public double AvgPowerChannelOne;
    public double PowerFactorChannelOne;

    public double AvgPowerChannelTwo;
    public double PowerFactorChannelTwo;

    public double AvgPowerChannelThree;
    public double PowerFactorChannelThree;

    public double VoltsChannelOne;
    public double CurrentChannelOne;
    public int TotalHarmonicDistortionVoltageChannelOne;
    public int TotalHarmonicDistortionCurrentChannelOne;

    public double VoltsChannelTwo;
    public double CurrentChannelTwo;
    public int TotalHarmonicDistortionVoltageChannelTwo;
    public int TotalHarmonicDistortionCurrentChannelTwo;

    public double VoltsChannelThree;
    public double CurrentChannelThree;
    public int TotalHarmonicDistortionVoltageChannelThree;
    public int TotalHarmonicDistortionCurrentChannelThree;
    
    public List<Datum> Data;
    
    @Override
    public List<Datum> getData() {
    	// Returns all 26 fields in a fixed order, whatever the Type was. Fields that the decoded
    	// type did not fill keep their default value of 0.
    	return Arrays.asList(
        		new Datum("State", this.State),
        		new Datum("Type", this.Type),
        		new Datum("Power Usage Ch1", this.PowerUsageChannelOne),
        		new Datum("Freq Ch1", this.FreqChannelOne),
        		new Datum("Power Usage Ch2", this.PowerUsageChannelTwo),
        		new Datum("Freq Ch2", this.FreqChannelTwo),
        		new Datum("Power Usage Ch3", this.PowerUsageChannelThree),
        		new Datum("Freq Ch3", this.FreqChannelThree),
        		new Datum("Avg Power Ch1", this.AvgPowerChannelOne),
        		new Datum("Power Factor Ch1", this.PowerFactorChannelOne),
        		new Datum("Avg Power Ch2", this.AvgPowerChannelTwo),
        		new Datum("Power Factor Ch2", this.PowerFactorChannelTwo),
        		new Datum("Avg Power Ch3", this.AvgPowerChannelThree),
        		new Datum("Power Factor Ch3", this.PowerFactorChannelThree),
        		new Datum("Avg Volts RMS Ch1", this.VoltsChannelOne),
        		new Datum("Avg Current RMS Ch1", this.CurrentChannelOne),
        		new Datum("Total Harmonic Distortion Voltage Ch1", this.TotalHarmonicDistortionVoltageChannelOne),
        		new Datum("Total Harmonic Distortion Current Ch1", this.TotalHarmonicDistortionCurrentChannelOne),
        		new Datum("Avg Volts RMS Ch2", this.VoltsChannelTwo),
        		new Datum("Avg Current RMS Ch2", this.CurrentChannelTwo),
        		new Datum("Total Harmonic Distortion Voltage Ch2", this.TotalHarmonicDistortionVoltageChannelTwo),
        		new Datum("Total Harmonic Distortion Current Ch2", this.TotalHarmonicDistortionCurrentChannelTwo),
        		new Datum("Avg Volts RMS Ch3", this.VoltsChannelThree),
        		new Datum("Avg Current RMS Ch3", this.CurrentChannelThree),
        		new Datum("Total Harmonic Distortion Voltage Ch3", this.TotalHarmonicDistortionVoltageChannelThree),
        		new Datum("Total Harmonic Distortion Current Ch3", this.TotalHarmonicDistortionCurrentChannelThree)
        		);
    }
    
    /**
     * Reads four bytes as an unsigned 32-bit value, then adds the fifth byte at startindex+4 as
     * bits 32-39. If that fifth byte has its 0x80 bit set, the total is negated.
     */
    public static long GetPowerUsage(byte[] powerusage,int startindex){
    	long value=0;
        
        // If the 32-bit read throws, the trace is printed and value stays 0. The fifth byte is
        // still added afterwards.
        try{
            value = BitConverter.ToUInt32(powerusage, startindex);
        }
        catch(Exception ex){
           ex.printStackTrace();
        }
        
        long topbit = powerusage[startindex + 4] & 0xFF;
        value += topbit << 32;
        
        if ((powerusage[startindex + 4] & 0x80) == 0x80)
            value *= -1;

        return value;        
    }
    
    /**
     * The layout depends on rawData[0]: type 3 is energy and frequency, type 4 is average power
     * and power factor, and type 5 is RMS voltage, RMS current and harmonic distortion. Any other
     * type sets only State and Type. Types 3 and 4 index up to byte 15 and type 5 up to byte 18,
     * so a shorter array throws.
     */
    public static CTPowerBase Create(int state, byte[] rawData) throws Exception{
    	CTPowerBase obj = new CTPowerBase();
    	obj.State = state;
    	obj.Type = rawData[0];

        if (obj.Type == 3)
        {
            // Signed 32-bit values at offsets 1, 5 and 9 are divided by 1000. For example, a raw
            // 12345 gives 12.345.
            obj.PowerUsageChannelOne = (double)(BitConverter.toInt32(rawData, 1) / 1000.0);
            obj.PowerUsageChannelTwo = (double)(BitConverter.toInt32(rawData, 5) / 1000.0);
            obj.PowerUsageChannelThree = (double)(BitConverter.toInt32(rawData, 9) / 1000.0);
            // Java bytes are signed, so a raw frequency byte above 127 widens to a negative int.
            obj.FreqChannelOne = rawData[13];
            obj.FreqChannelTwo = rawData[14];
            obj.FreqChannelThree = rawData[15];
        }
        else if (obj.Type == 4)
        {
            obj.AvgPowerChannelOne = (double)(BitConverter.toInt32(rawData, 1));
            obj.AvgPowerChannelTwo = (double)(BitConverter.toInt32(rawData, 5));
            obj.AvgPowerChannelThree = (double)(BitConverter.toInt32(rawData, 9));
            // The signed byte is divided by 100. For example, raw 95 gives a power factor of 0.95.
            obj.PowerFactorChannelOne = (double)((rawData[13]) / 100.0);
            obj.PowerFactorChannelTwo = (double)((rawData[14]) / 100.0);
            obj.PowerFactorChannelThree = (double)((rawData[15]) / 100.0);
        }
        else if (obj.Type == 5)
        {
            // Six consecutive unsigned 16-bit values follow: three voltages at offsets 1, 3 and 5,
            // then three currents at 7, 9 and 11.
            obj.VoltsChannelOne = (double)(BitConverter.ToUInt16(rawData, 1));
            obj.VoltsChannelTwo = (double)(BitConverter.ToUInt16(rawData, 3));
            obj.VoltsChannelThree = (double)(BitConverter.ToUInt16(rawData, 5));
            obj.CurrentChannelOne = (double)(BitConverter.ToUInt16(rawData, 7));
            obj.CurrentChannelTwo = (double)(BitConverter.ToUInt16(rawData, 9));
            obj.CurrentChannelThree = (double)(BitConverter.ToUInt16(rawData, 11));
            // Voltage distortion for channels 1 to 3 is in bytes 13 to 15 and current distortion
            // in bytes 16 to 18, each widened from a signed byte.
            obj.TotalHarmonicDistortionVoltageChannelOne = rawData[13];
            obj.TotalHarmonicDistortionVoltageChannelTwo = rawData[14];
            obj.TotalHarmonicDistortionVoltageChannelThree = rawData[15];
            obj.TotalHarmonicDistortionCurrentChannelOne = rawData[16];
            obj.TotalHarmonicDistortionCurrentChannelTwo = rawData[17];
            obj.TotalHarmonicDistortionCurrentChannelThree = rawData[18];
        }
        
        return obj;
    }
    
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    /**
     * These static defaults are independent of the map that GetDefaults returns. SensorEdit reads
     * its threshold floor from that map, not from these fields.
     */
    public static long DefaultHysteresis = 32001;
    public static long DefaultMinimumThreshold = -1;
    public static long DefaultMaximumThreshold = -1;
    public static long DefaultCalibration1 = 219650;
    public static long DefaultCalibration2 = 1619;
    public static long DefaultCalibration3 = 121372822;
    public static long DefaultCalibration4 = 67044351;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
    
    /**
     * Starts from the base class defaults for this firmware version and generation, then
     * overwrites the hysteresis, threshold and calibration entries with this sensor's values. The
     * values are boxed as Long, and SensorEdit parses them back from their string form.
     */
    public static Map<String, Object> GetDefaults (Version version, eFirmwareGeneration generation) {
    	Map<String, Object> dic = _ApplicationBase.GetDefaults(version, generation);
    	
    	 dic.put("DefaultHysteresis", 474113L);
    	 dic.put("DefaultMinimumThreshold", -1L);
    	 dic.put("DefaultMaximumThreshold", -1L);
    	 dic.put("DefaultCalibration1", 191554L);
    	 dic.put("DefaultCalibration2", 1479L);
    	 dic.put("DefaultCalibration3", 150L);
    	 dic.put("DefaultCalibration4", 262153L);
    	 
    	 return dic;
    }
    
    
    ///<summary>
    ///Use this method to generate the frames for sending a calibration command to a sensor.
    ///</summary>
    public static byte[] CalibrateFrame(long transmitterID,int calibrationType,int channelOffset,double measurementOne,double measurementTwo)
    {
    	// Every frame starts with command byte 0x74, then the transmitter ID in bytes 1 to 4 and
    	// the calibration type in byte 5. Any calibrationType other than 0x0A, 0x04, 0x05 or 0x06
    	// falls through the switch and returns null.
    	byte[] api = null;
    	int length = 0;
    	switch (calibrationType)
        {
            case 0x0A: //Set Valid Channels
                {
                    length = 7;
                    api = new byte[length];
                    api[0] = 0x74;
                    // Only the first four bytes that BitConverter.getBytes produces for the long
                    // ID are copied, in whatever byte order it uses.
                    System.arraycopy(BitConverter.getBytes(transmitterID),0,api,1,4);
                    api[5] = (byte)calibrationType;
                    api[6] = (byte)channelOffset;
                    break;
                }

            // This type carries no payload beyond the header, so the frame is six bytes.
            case 0x04:
                {
                    length = 6;
                    api = new byte[length];
                    api[0] = 0x74;
                    System.arraycopy(BitConverter.getBytes(transmitterID),0,api,1,4);
                    api[5] = (byte)calibrationType;
                    break;
                }

            case 0x05: //Voltage value, tenths
                {
                    length = 8;
                    api = new byte[length];
                    api[0] = 0x74;
                    System.arraycopy(BitConverter.getBytes(transmitterID),0,api,1,4);
                    api[5] = (byte)calibrationType;
                    // The value is truncated toward zero after scaling. For example, 120.57 V
                    // becomes 1205.7 and is sent as 1205.
                    System.arraycopy(BitConverter.getBytes((short)(measurementOne * 10)),0,api,6,2);
                    break;
                }

            case 0x06: //Current value, hundredths
                {
                    length = 8;
                    api = new byte[length];
                    api[0] = 0x74;
                    System.arraycopy(BitConverter.getBytes(transmitterID),0,api,1,4);
                    api[5] = (byte)calibrationType;
                    // The value is rounded, not truncated. For example, 2.345 A becomes 234.5 and
                    // is sent as 235, written as two bytes at offset 6.
                    System.arraycopy(BitConverter.getBytes((short)Math.round(measurementTwo * 100)),0,api,6,2);
                    break;
                }

        }

        return api;
    }

    ///<summary>
    /// Sets the sensor's heartbeat, lowering the active state interval to it if needed.
    ///</summary>
    public static void UpdateSensorHeartBeat(Sensor sens,double heartBeat, Boolean sendSensorUpdate)
    {
    	// The active-state interval is lowered to the new report interval when it is larger, so it
    	// never ends up above the heartbeat.
    	sens.ReportInterval = heartBeat;
        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    ///<summary>
    ///Applies new settings to an existing CT Power sensor and marks the changed configurations dirty.
    ///</summary>
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer apparentPowerUsageThreshold, Integer rmsVoltageThreshold, Integer rmsCurrentThreshold, Integer ctSize, Boolean accumulate, Integer defaultFrequency, Boolean activeChannel1, Boolean activeChannel2, Integer failedTransmissionsBeforeLinkMode)
    {
        // The defaults map is used only for the power threshold floor below.
        Map<String, Object> dic = CTPowerBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;
        
        // A new heartbeat is clamped to the range 0.017 to 720. If an aware-state value is also
        // given, that value is capped at the heartbeat. If not, the stored active-state interval
        // is lowered only when it exceeds the new heartbeat.
        if (heartBeat != null)
        {
        	if (heartBeat < 0.017){
	        	heartBeat = 0.017;
	        }
	
	        if (heartBeat > 720){
	        	heartBeat = 720.0;
	        }

            if (awareStateHeartBeat != null)
            {
            	if (heartBeat < awareStateHeartBeat){
                	awareStateHeartBeat = heartBeat;
                }
            }
            else
            {
                if (heartBeat < sens.getActiveStateInterval())
                {
                    sens.setActiveStateInterval((heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval));
                }
            }

            sens.ReportInterval = (heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            generalConfig1 = true;
        }

        // The aware-state heartbeat gets the same 0.017 to 720 clamp. It is then capped at the new
        // heartbeat, or at the stored report interval when no heartbeat was passed. For example,
        // heartbeat 10 with aware 30 stores 10.
        if (awareStateHeartBeat != null)
        {
        	if (awareStateHeartBeat < 0.017){
	        	awareStateHeartBeat = 0.017;
	        }
	
	        if (awareStateHeartBeat > 720){
	        	awareStateHeartBeat = 720.0;
	        }
            if (heartBeat != null)
            {
            	if (heartBeat < awareStateHeartBeat){
                	awareStateHeartBeat = heartBeat;
                }
            }
            else
            {
            	if (sens.ReportInterval < awareStateHeartBeat){
                	awareStateHeartBeat = sens.ReportInterval;
                }
            }

            sens.setActiveStateInterval((awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval));
            generalConfig1 = true;
        }

        if (apparentPowerUsageThreshold != null)
        {
        	// The threshold is scaled by 1000, raised to the map's minimum-threshold floor (-1)
        	// and capped at 4294967295, the unsigned 32-bit maximum. For example, 5000 becomes
        	// 5000000. The result is stored as the maximum threshold.
        	long temp = apparentPowerUsageThreshold * 1000L;

            if (temp < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())){
            	temp = (long)Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }

            if (temp > 4294967295L){
            	temp = 4294967295L;
            }

            sens.setMaximumThreshold(temp);
            profileConfig1 = true;
        }
        
        if (rmsVoltageThreshold != null)
        {
        	// The voltage is scaled by 10 and goes into the low 16 bits of the minimum threshold.
        	// For example, 120 is stored as 1200, and GetMinThreshByteOneAndTwo divides by 10 to
        	// get 120 back.
        	int temp = rmsVoltageThreshold * 10;
        	SetMinThreshByteOneAndTwo(sens, temp);
            profileConfig1 = true;
        }
        
        if (rmsCurrentThreshold != null)
        {
        	// The current is scaled by 100 and goes into the upper 16 bits of the minimum
        	// threshold. For example, 5 is stored as 500, and GetMinThreshByteThreeAndFour divides
        	// by 100.
        	int temp = rmsCurrentThreshold * 100;
        	SetMinThreshByteThreeAndFour(sens, temp);
            profileConfig1 = true;
        }
        
        if (ctSize != null)
        {
        	// The CT size goes unscaled into the low 16 bits of calibration 3. It is the only
        	// setting that marks profile config 2 dirty.
        	int temp = ctSize;
        	SetCalVal3Lower(sens, temp);
            profileConfig2 = true;

        }
        
        if (accumulate != null)
        {
	        if( accumulate )
	        {
	        	// Hysteresis byte 0 acts as the accumulate flag: 1 when on and 0 when off.
	        	SetHystFirstByte(sens, (byte)0x01);
	        }
	        else
	        {
	        	SetHystFirstByte(sens, (byte)0x00);
	        }
    
            profileConfig1 = true;

        }
        
        if (defaultFrequency != null)
        {
	        // The frequency is packed into hysteresis byte 1 and leaves the other bytes alone.
	        byte temp = BitConverter.ToByte(defaultFrequency);
	
	        SetHystSecondByte(sens, temp);
            profileConfig1 = true;

        }

        // The channel mask is built fresh from 0x01, not read from the sensor. A null flag adds no
        // bit, so results are: both true 0x07, only channel 1 true 0x03, only channel 2 true 0x05,
        // and both false 0x01.
        int tempVal1 = (int)0x01;
        
        if (activeChannel1 != null)
        {
	        if( activeChannel1 )
	        {
	        	tempVal1 += 0x02;
	        }
	        else
	        {
	        	// Subtracting from 0x01 gives -1, which is floored back to 1, so a false channel 1
	        	// leaves just the base bit.
	        	tempVal1 -= 0x02;
	        	
	        	if( tempVal1 < 1 ){
	        		tempVal1 = 1;
	        	}
	        }
        }
        
        if (activeChannel2 != null)
        {
	        if( activeChannel2 )
	        {
	        	tempVal1 += 0x04;
	        }
	        else
	        {
	        	// Clearing bit 0x04 keeps any bit that channel 1 set. The floor at 1 matches the
	        	// channel 1 branch.
	        	tempVal1 &= ~0x04;
	        	
	        	if( tempVal1 < 1 ){
	        		tempVal1 = 1;
	        	}
	        }
        }
        
        // With both channel flags null the stored mask is left as it is.
        if (activeChannel1 != null || activeChannel2 != null)
        {
            SetHystThirdByte(sens, (byte)tempVal1);
            profileConfig1 = true;
        }
        
        // The count is clamped to 0 to 10 and stored as the sensor's Recovery value.
        if (failedTransmissionsBeforeLinkMode != null)
        {
	        if (failedTransmissionsBeforeLinkMode < 0)
	        {
	        	failedTransmissionsBeforeLinkMode = 0;
	        }
	
	        if (failedTransmissionsBeforeLinkMode > 10)
	        {
	        	failedTransmissionsBeforeLinkMode = 10;
	        }
	
	        sens.Recovery = (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            generalConfig2 = true;
        }

        // All four flags are written every time, so a group this call did not touch is set to
        // false.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);

    }
    
    
    /**
     * Casting to int and masking with 0x00FFFFFF keeps only the low 24 bits. The new byte then
     * goes into bits 24 to 31.
     */
    public static void SetHystFourthByte(Sensor sensor, byte value)
    {
        long Period = (int)sensor.getHysteresis() & 0x00FFFFFF;
        sensor.setHysteresis( Period | ((long)value & 0x000000FF) << 24 );
    }

    public static byte GetHystFourthByte(Sensor sensor)
    {
        // The result is bits 24 to 31 as a signed byte, so 0x80 and above read back as negative.
        return (byte)((sensor.getHysteresis() & 0xFF000000) >> 24);
    }


    /**
     * The int literal mask sign-extends to long, so only bits 16 to 23 are cleared before the new
     * byte is put there.
     */
    public static void SetHystThirdByte(Sensor sensor, byte value)
    {
        long Period = (long)sensor.getHysteresis() & 0xFF00FFFF;
        sensor.setHysteresis( Period | ((long)value & 0x000000FF) << 16 );
    }

    public static byte GetHystThirdByte(Sensor sensor)
    {
        return (byte)((sensor.getHysteresis() & 0x00FF0000) >> 16);
    }


    /**
     * The mask clears only bits 8 to 15 and keeps everything else, including bits above 31.
     */
    public static void SetHystSecondByte(Sensor sensor, byte value)
    {
        long Period = (long)sensor.getHysteresis() & 0xFFFF00FF;
        sensor.setHysteresis( Period | ((long)value & 0x000000FF) << 8 );
    }

    public static byte GetHystSecondByte(Sensor sensor)
    {
        return (byte)((sensor.getHysteresis() & 0x0000FF00) >> 8);
    }


    /**
     * Only the low byte is replaced. The sign-extended mask keeps all higher bits.
     */
    public static void SetHystFirstByte(Sensor sensor, byte value)
    {
        long Period = sensor.getHysteresis() & 0xFFFFFF00;
        sensor.setHysteresis( Period | ((long)value & 0x000000FF) );
    }

    public static byte GetHystFirstByte(Sensor sensor)
    {
        return (byte)(sensor.getHysteresis() & 0x000000FF);
    }

    public static void SetCalVal3Lower(Sensor sensor, int value)
    {
        // The sign-extended mask keeps bit 16 and above. The int value is then ORed into the
        // cleared low half.
        long TemperatureTransForm = (long)sensor.getCalibration3() & 0xFFFF0000;
        sensor.setCalibration3( TemperatureTransForm | value );
    }

    public static int GetCalVal3Lower(Sensor sensor)
    {
        return (int)(sensor.getCalibration3() & 0x0000FFFF);
    }

    public static void SetMinThreshByteThreeAndFour(Sensor sensor, int value)
    {
        // The low 16 bits (the voltage half) are kept, and value shifted left by 16 becomes the
        // current half.
        int twa = (int)((long)sensor.getMinimumThreshold() & 0x0000FFFF);
        sensor.setMinimumThreshold ( twa | (long)value << 16 );
    }

    public static int GetMinThreshByteThreeAndFour(Sensor sensor)
    {
        // The upper 16 bits are shifted down and then divided by 100 with integer division. For
        // example, 550 reads back as 5.
        return (int)((sensor.getMinimumThreshold() & 0xFFFF0000) >> 16) / 100;
    }


    public static void SetMinThreshByteOneAndTwo(Sensor sensor, int value)
    {
        // The upper half (the current half) is kept, and value is ORed into the low 16 bits.
        int twa = (int)(sensor.getMinimumThreshold() & 0xFFFF0000);
        sensor.setMinimumThreshold( twa | value );
    }

    public static int GetMinThreshByteOneAndTwo(Sensor sensor)
    {
        // The low 16 bits are divided by 10 with integer division. For example, 1205 reads back as
        // 120.
        return (int)(sensor.getMinimumThreshold() & 0x0000FFFF) / 10;
    }
}
