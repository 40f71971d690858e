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
//The Ultrasonic Ranger Industrial is a measurement device that shoots a sound wave and listens for it to be reflected back.  
//It can be used to measure the level of liquids or solids in containers.  It also has an optional average data mode which will 
//report the mean, median and mode for the measurements taken during a period of time.
//</summary>    
public class UltrasonicRangerIndustrialBase extends _ApplicationBase
{ 
        ///<summary>
        ///Belronia Application ID for the Ultrasonic Ranger Industrial Sensor
        ///</summary>
        public static final long BelroniaApplicationID  = 105;

        ///<summary>
        ///The Profile type for this device, this is not used.
        ///</summary>
        public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

        public static eApplicationProfileType getProfileType()
        {
            return ProfileType;
        }

        ///<summary>
        ///The distance measurement represented in centimeters from the sensor to the reflective surface.
        ///</summary>
        public Double Distance;
        public Double getDistance()
        {
            return Distance;
        }
        public void setDistance(Double Distance)
        {
            this.Distance = Distance;
        }

        ///<summary>
        ///Only relating to average data mode, this is the minimum value found during the sample period represented in centimeters from the sensor to the reflective surface.
        ///</summary>
        public Integer Min;
        public Integer getMin()
        {
            return Min;
        }
        public void setMin(Integer Min)
        {
            this.Min = Min;
        }

        ///<summary>
        ///Only relating to average data mode, this is the Maximum value found during the sample period represented in centimeters from the sensor to the reflective surface.
        ///</summary>
        public Integer Max;
        public Integer getMax()
        {
            return Max;
        }
        public void setMax(Integer Max)
        {
            this.Max = Max;
        }

        ///<summary>
        ///Only relating to average data mode, this is the average value found during the sample period represented in centimeters from the sensor to the reflective surface.
        ///</summary>
        public Integer Mean;
        public Integer getMean()
        {
            return Mean;
        }
        public void setMean(Integer Mean)
        {
            this.Mean = Mean;
        }

        ///<summary>
        ///Only relating to average data mode, this is the median value found during the sample period represented in centimeters from the sensor to the reflective surface.
        ///</summary>
        public Integer Median;
        public Integer getMedian()
        {
            return Median;
        }
        public void setMedian(Integer Median)
        {
            this.Median = Median;
        }

        ///<summary>
        ///Only relating to average data mode, this is the mode value found during the sample period represented in centimeters from the sensor to the reflective surface.
        ///</summary>
        public Integer Mode;
        public Integer getMode()
        {
            return Mode;
        }
        public void setMode(Integer Mode)
        {
            this.Mode = Mode;
        }

        ///<summary>
        ///This is the temperature of the sensor in degrees in celsius.
        ///</summary>
        public Short Temperature;
        public Short getTemperature()
        {
            return Temperature;
        }
        public void setTemperature(Short Temperature)
        {
            this.Temperature = Temperature;
        }

        ///<summary>
        ///Represents the measurement mode of the sensor.
        ///</summary>
        public Byte MeasurementMode;
        public Byte getMeasurementMode()
        {
            return MeasurementMode;
        }
        public void setMeasurementMode(Byte MeasurementMode)
        {
            this.MeasurementMode = MeasurementMode;
        }

        ///<summary>
        ///This represents possible alerts that could have been sent with these measurements.
        ///</summary>
        public int Status;
        public int getStatus()
        {
            return Status;
        }
        public void setStatus(int Status)
        {
            this.Status = Status;
        }

        public List<Datum> Data;

        ///<summary>
        ///This is the list of Datum objects that represent each discrete data value for an Ultrasonic Ranger Industrial Sensor.
        ///</summary>
        @Override
        public List<Datum> getData()
        {
            return Arrays.asList(
            new Datum("Centimeter", Distance), 
            new Datum("CentimeterMin", Min),
            new Datum("CentimeterMax", Max),
            new Datum("CentimeterMean", Mean),
            new Datum("CentimeterMedian", Median),
            new Datum("CentimeterMode", Mode),
            new Datum("Temperature", Temperature),
            new Datum("ReadingMode", MeasurementMode)
            );
        }

        ///<summary>
        ///This will create an Ultrasonic Ranger Industrial Sensor object using the state and raw data that is passed in.
        ///</summary>
        ///<param name="state">This is the sensor state.</param>
        ///<param name="rawData">This is the raw data payload.</param>
        public static UltrasonicRangerIndustrialBase Create(int state, byte[] rawData) throws Exception
        {
            
            UltrasonicRangerIndustrialBase obj = new UltrasonicRangerIndustrialBase();
            obj.setDistance( (double)BitConverter.ToUInt16(rawData, 0));
            // A payload longer than 2 bytes is read as the full average-data layout and must hold
            // 15 bytes (indices 0-14). A 2-byte payload leaves these values null.
            if ( rawData.length > 2)
            {
                obj.Min = (int) BitConverter.ToUInt16(rawData, 2);
                obj.Max = (int) BitConverter.ToUInt16(rawData, 4);
                obj.Mean = (int) BitConverter.ToUInt16(rawData, 6);
                obj.Median = (int) BitConverter.ToUInt16(rawData, 8);
                obj.Mode = (int) BitConverter.ToUInt16(rawData, 10);
                // Temperature is the only signed field in the payload.
                obj.Temperature = BitConverter.toInt16(rawData, 12);
                obj.MeasurementMode = rawData[14];
            }

            obj.setStatus( (byte)0x00);
            // These checks run in rising bit order and each overwrites the last, so only the
            // highest set bit of 0x10-0x80 is kept. For example, state 0x30 gives 0x02, not 0x03.
            if ((state & 0x10) == 0x10)
            {
                obj.setStatus((byte)0x01);
            }
            if ((state & 0x20) == 0x20)
            {
                obj.setStatus((byte)0x02);
            }
            if ((state & 0x40) == 0x40)
            {
                obj.setStatus((byte)0x04);
            }
            if ((state & 0x80) == 0x80)
            {
                obj.setStatus((byte)0x08);
            }
                
            return obj;
        }


        /**
         * This returns the default information for this specific sensor.
         * 
         * @param version
         * @param platform
         * @return	A list of default items specific to this generation and version of sensor.
         */
        public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform)
        {
            Map<String,Object> dic = _ApplicationBase.GetDefaults(version, platform);

            dic.put("DefaultHysteresis", 0L);
            dic.put("DefaultMinimumThreshold", 20L);
    	    dic.put("DefaultMaximumThreshold", 750L);
            dic.put("DefaultCalibration1", 0L);
            dic.put("DefaultCalibration2", 1L);
            // 300 gives a delay time of 300, measurement mode 0, and a fourth byte of 0. Because
            // that byte is inverted, 0 means averaging is on.
            dic.put("DefaultCalibration3", 300L);
            dic.put("DefaultCalibration4", 10000L);

            return dic;
        }
            
        /// <summary>
        /// Returns the byte data array required to perform onboard calibration from the remote user interface
        /// </summary>
        /// <param name="sensorID">The sensor to send calibration data to</param>
        /// <param name="actualValue">The actual distance measurement that the sensor's true measurement should be at</param>
        /// <param name="measuredValue">The measured distance measurement that the sensor is at when using the actual distance measurement</param>
        /// <param name="queueID">The queue ID placed in the frame</param>
        /// <returns>byte array representing the calibration request information for this sensor</returns>
        public static byte[] CalibrateFrame(long sensorID, int actualValue, int measuredValue, int queueID)
        {
            final byte CalibrateCommandKey = 0x03;
            // The frame is 11 bytes. Byte 0 is a fixed header, bytes 1-4 are the first four bytes
            // of the ID, byte 5 is the command, and byte 6 is the queue ID truncated to one byte.
            byte[] api = new byte[11];
            api[0] = (byte)0x74;
            System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
            api[5] = (byte)CalibrateCommandKey;
            api[6] = (byte)queueID;
            // the measured value is written before the actual value
            System.arraycopy(BitConverter.getBytes(measuredValue), 0, api, 7, 2);
            // Only the first two bytes of each value's encoding are copied, so each value must fit
            // in 16 bits.
            System.arraycopy(BitConverter.getBytes(actualValue), 0, api, 9, 2);
            return api;
        }



        /**
         * This is the main function for changing settings on the sensor.
         * 
         * @param sens
         * @param heartBeat	The time in minutes between transmissions when the sensor is not in an active state.
         * @param awareStateHeartBeat	The time in minutes between transmissions when the sensor is in an active state.
         * @param assessmentsPerHeartBeat	The number of measurements the sensor takes during a single heartbeat.
         * @param minimumThreshold The minimum threshold in centimeters that will trigger an alert.
         * @param maximumThreshold	The maximum threshold in centimeters that will trigger an alert.
         * @param Hysteresis The hysteresis, between 0 and 10.
         * @param offset Stored as calibration 1.
         * @param tolerance Stored as calibration 2.
         * @param delayTime The delay time, between 0 and 65000.
         * @param mode The measurement mode, between 0 and 5.
         * @param averageData Whether the sensor averages its data.
         * @param failedTransmissionsBeforeLinkMode Used to determine how many failed transmissions to allow before resetting the network.
         */
        public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer offset, Integer tolerance, Integer delayTime, Integer mode, Boolean averageData, Integer failedTransmissionsBeforeLinkMode)
        {
            Map<String,Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
            Boolean generalConfig1 = false;
            Boolean generalConfig2 = false;
            Boolean profileConfig1 = false;
            Boolean profileConfig2 = false;
            if(heartBeat != null){
                    if(heartBeat < .017){
                            heartBeat = .017;
                    }
                    if(heartBeat > 720.0){
                            heartBeat = 720.0;
                    }
                    // The active-state interval may never exceed the heartbeat. If no new active
                    // interval is given, the stored one is lowered to match the heartbeat.
                    if(awareStateHeartBeat != null){
                            if(heartBeat < awareStateHeartBeat){
                                    awareStateHeartBeat = heartBeat;
                            }
                    }else{
                            if(heartBeat < sens.getActiveStateInterval()){
                                    sens.setActiveStateInterval((heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval));
                            }
                    }
                    sens.ReportInterval = (heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
                    generalConfig1 = true;
            }
            // This runs after the heartbeat block, so the heartbeat it compares against is already
            // clamped.
            if(awareStateHeartBeat != null){
                    if(awareStateHeartBeat < .017){
                            awareStateHeartBeat = .017;
                    }
                    if(awareStateHeartBeat > 720.0){
                            awareStateHeartBeat = 720.0;
                    }
                    if(heartBeat != null){
                            if(heartBeat < awareStateHeartBeat){
                                    awareStateHeartBeat = heartBeat;
                            }
                    }else{
                            // When only the active interval changes, it is capped by the heartbeat
                            // already stored on the sensor.
                            if(sens.ReportInterval < awareStateHeartBeat){
                                    awareStateHeartBeat = sens.ReportInterval;
                            }
                    }
                    sens.setActiveStateInterval((awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval));
                    generalConfig1 = true;
            }
            // Measurements per heartbeat are clamped to 1-250.
            if(assessmentsPerHeartBeat != null){
                    if(assessmentsPerHeartBeat<1){
                            assessmentsPerHeartBeat = 1;
                    }
                    if(assessmentsPerHeartBeat > 250){
                            assessmentsPerHeartBeat = 250;
                    }
                    sens.setMeasurementsPerTransmission((assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString())));
                    profileConfig1 = true;
            }
             if(minimumThreshold != null){
                    double min = minimumThreshold;
                    // Thresholds are whole centimeters in the 20-750 range, and fractions are
                    // dropped by the long cast.
                    if(min < 20){
                            min = 20;
                    }
                    if(min > 750){
                            min = 750;
                    }
                    sens.setMinimumThreshold((long) min);
                    profileConfig1 = true;
               }
                if(maximumThreshold != null){
                    double max = maximumThreshold;
                    if(max < 20){
                            max = 20;
                    }
                    if(max > 750){
                            max = 750;
                    }
                    sens.setMaximumThreshold((long) max);
                    // The comparison uses the stored minimum, which may come from this call or an
                    // earlier one. A maximum below it is raised to equal it.
                    if(sens.getMaximumThreshold() < sens.getMinimumThreshold()){
                            // just put them on top of each other to be a valid and alertable set up
                            sens.setMaximumThreshold(sens.getMinimumThreshold());
                    }
                    profileConfig1 = true;
            }
            
            if(Hysteresis != null){
            	double hysts = Hysteresis;
                    if(hysts < 0){
                            hysts = 0;
                    }
                    if(hysts > 10){
                            hysts = 10;
                    }
                    // Hysteresis is clamped to 0-10 and truncated. For example, 2.9 is stored as
                    // 2.
                    long hyst = (long) hysts;
                    sens.setHysteresis( hyst);
                    profileConfig1 = true;
            }
            // Offset and tolerance are stored as given, with no range check.
            if(offset != null){
                    sens.Calibration1 = offset;
                    profileConfig2 = true;
            }
            if(tolerance != null){
                    sens.Calibration2 = tolerance;
                    profileConfig2 = true;
            }
            if(delayTime != null){
                    // keep the value within the 2 byte space; above the limit the default is used
                    int value = delayTime;
                    if(value < 0){
                            value = 0;
                    }
                    if(value > 65000){
                    	// The default Calibration3 is 300, so its low 16 bits give a delay of 300.
                    	// For example, 70000 becomes 300.
                    	value = Integer.parseInt(dic.get("DefaultCalibration3").toString()) &0xFFFF;
                    }
                    
                    SetDelayTime(sens, value);
                    profileConfig2 = true;
            }
            if(mode != null){
                    int value = mode;
                    if(value < 0){
                            value = 0;
                    }
                    // Mode is clamped to 0-5 so that it fits in the third byte of Calibration3.
                    if(value > 5){
                            value = 5;
                    }
                    SetMeasurementMode(sens, value);
                    profileConfig2 = true;
            }
            if(averageData != null){
            	boolean value = averageData;
                    SetAverageData(sens, value);
                    profileConfig2 = true;
            }
            if(failedTransmissionsBeforeLinkMode != null){
                    if(failedTransmissionsBeforeLinkMode < 0){
                            failedTransmissionsBeforeLinkMode = 0;
                    }
                    if(failedTransmissionsBeforeLinkMode > 10){
                            failedTransmissionsBeforeLinkMode = 10;
                    }
                    sens.setRecovery( (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery));
                    generalConfig2 = true;
            } 
            // Each flag is assigned outright, so groups not edited in this call are marked clean.
            sens.setGeneralConfig1Dirty( generalConfig1);
            sens.setGeneralConfig2Dirty( generalConfig2);
            sens.setProfileConfig1Dirty( profileConfig1 );
            sens.setProfileConfig2Dirty( profileConfig2 );
         }

        // delay time lives in the low 2 bytes
    	public static void SetDelayTime(Sensor sensor, int value){
              // Only the low 16 bits are replaced, which keeps the mode and average bytes.
              int thirdFourthBytes = ((int) (sensor.Calibration3)) & (~0x0000FFFF);
              sensor.Calibration3 = thirdFourthBytes | (value & 0xFFFF);
          }
        
    	public static int GetDelayTime(Sensor sensor){
              return (int) (sensor.Calibration3 & 0xFFFF);
          }
        
          // measurement mode lives in the third byte
    	  public static void SetMeasurementMode(Sensor sensor, int value){
    	        int allButThird = (int) ((sensor.Calibration3) & (~0x00FF0000L));
    	        // The value is not masked, so it must be 0-255 or it spills into the average byte.
    	        sensor.Calibration3 = allButThird | ((value << 16));
    	      }
        
           	public static int GetMeasurementMode(Sensor sensor){
                      // Only the third byte is returned, shifted down to 0-255.
                      return ((int) (sensor.Calibration3) & 0x00FF0000) >> 16;
                  }
        
            // average data lives in the fourth byte, stored inverted: 0 means averaging is on
        	public static void SetAverageData(Sensor sensor, boolean value){
        			  int _value = 1;
        			  if(value){
        			        _value = 0;
        			  }
                      // The low three bytes (delay time and mode) are kept.
                      int allButFourth = (int) ((sensor.Calibration3) & (0x00FFFFFF));
                      sensor.Calibration3 = allButFourth | ((_value << 24));
                }
        			
                  public static boolean GetAverageData(Sensor sensor){
                      // Only a stored 1 reads as off. Any other top-byte value counts as averaging
                      // on.
                      return (((int) (sensor.Calibration3)) & (~0x00FFFFFF)) >> 24 != 1;
                  }
}
