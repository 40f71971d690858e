/*
 * Models a CO2 meter reading as two 16-bit values, Instantaneous and TWA, which Create decodes
 * from raw bytes and getData exposes as named Datum entries. The static methods pack the meter's
 * settings into halves and bytes of the Sensor's long configuration fields. SensorEdit clamps user
 * inputs and writes them through getter/setter pairs that mask one slice of a field, keep the rest
 * and mark ProfileConfig1Dirty or ProfileConfig2Dirty. Because several settings share one field,
 * each setter must preserve its neighbours' bits. GetDefaults and the Default constants supply
 * starting values, and CalibrateFrame builds an 11-byte calibration command from plain arguments.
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

public class CO2MeterBase extends _ApplicationBase {
    /**
     * Static identifier and profile type for this application; getProfileType returns the static
     * field, so reassigning ProfileType changes it for every caller.
     */
    public static long BelroniaApplicationID = 106;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType(){
        return ProfileType;
    };
    /**
     * Latest reading; Create fills each from a two-byte slice of the raw data.
     */
    public int Instantaneous;
    public int TWA;

    public List<Datum> Data;
    @Override
    public List<Datum> getData() {
        return Arrays.asList(new Datum[]{
            new Datum("Instantaneous",Instantaneous),
            new Datum("TWA", TWA)
        });
    }

    /**
     * Reads entries by position, index 0 into Instantaneous and 1 into TWA, parsing each Data
     * value's text; a list shorter than two throws IndexOutOfBoundsException and non-numeric text
     * throws NumberFormatException.
     */
    public void setData(List<Datum> data){
        Instantaneous = Integer.parseInt(data.get(0).Data.toString());
        TWA = Integer.parseInt(data.get(1).Data.toString());;
    }

    /**
     * Decodes bytes 0-1 as Instantaneous and bytes 2-3 as TWA, so rawData needs at least four
     * bytes.
     */
    public static CO2MeterBase Create(int state,  byte[] rawData) throws Exception
    {
        CO2MeterBase obj = new CO2MeterBase();
        obj.Instantaneous =  BitConverter.ToUInt16(rawData, 0);
        obj.TWA =  BitConverter.ToUInt16(rawData, 2);
        return obj;
    };

    /**
     * Starts from the base defaults for the given firmware and overwrites or adds the CO2 entries;
     * threshold, hysteresis and calibration values go in as Long, the other two as Integer, so
     * readers must cast to match.
     */
    public static Map<String,Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration firmwareGeneration)
    {
        Map<String,Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, firmwareGeneration);
     
        dic.put("DefaultMeasurementsPerTransmission", 1);
        dic.put("DefaultTransmitOffset", 0);
        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 655370000L);
        dic.put("DefaultMaximumThreshold", 10000L);
        dic.put("DefaultCalibration1",  524888L );
        dic.put("DefaultCalibration2",  26214472L );
        dic.put("DefaultCalibration3",  19202048L );
        dic.put("DefaultCalibration4",  665220L );

        return dic;
     }

     /**
      * Base values re-exposed unchanged, read once when this class initialises.
      */
     public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
     public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
     public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
     public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
     public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
     public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
     public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
     public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
     public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
         
        /**
         * The same numbers GetDefaults puts into its map, held as separate copies; change both
         * together.
         */
        public static int DefaultTransmitOffset  = 0;
        public static long DefaultHysteresis   = 0L;
        public static long DefaultMinimumThreshold  = 655370000L;
        public static long DefaultMaximumThreshold  = 10000L; 
        public static long DefaultCalibration1  = 524888L; 
        public static long DefaultCalibration2   = 26214472L;
        public static long DefaultCalibration3   = 19202048L;
        public static long DefaultCalibration4   = 665220L;
               
        public static int DefaultEventDetectionType   = _ApplicationBase.DefaultEventDetectionType;
        public static int DefaultEventDetectionPeriod   = _ApplicationBase.DefaultEventDetectionPeriod;
        public static int DefaultEventDetectionCount   = _ApplicationBase.DefaultEventDetectionCount;
        public static int DefaultRearmTime   = _ApplicationBase.DefaultRearmTime;
        public static int DefaultBiStable   = _ApplicationBase.DefaultBiStable;

        /**
         * Builds the calibration command: byte 0 is the code 116, bytes 1-4 the first four bytes
         * of the sensor id's encoding, byte 5 the subcommand, byte 6 the queue id, bytes 7-8 the
         * measured value and bytes 9-10 the actual value.
         */
        public static byte[] CalibrateFrame(long sensorId, int actualValue, int measuredValue, int queueID, int subcommand){
        	
        	byte[] api = new byte[11];
        	api[0] = 116; 
        	 System.arraycopy(BitConverter.getBytes(sensorId), 0, api, 1, 4);
        	 api[5] = (byte) subcommand;
        	 api[6] = (byte) queueID;
        	 System.arraycopy(BitConverter.getBytes(measuredValue), 0, api, 7, 2);
        	 System.arraycopy(BitConverter.getBytes(actualValue), 0, api, 9, 2);
        	 
             return api;
             
        }

    	/**
    	 * Applies each non-null argument after clamping it, then records which configuration
    	 * groups changed; intervals are in minutes and thresholds and buffers go through the
    	 * packing setters below.
    	 */
    	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat,
    			Integer instantaneousThreshold, Integer instantaneousBuffer, Integer twaThreshold, Integer twaBuffer,
    			Double measurementInterval, Double autozeroInterval, Integer failedTransmissionsBeforeLinkMode,
    			Integer EnableAutoZeroCalibration) {
    		
    		 GetDefaults(new Version(sens.FirmwareVersion),sens.GenerationType);
    		 Boolean generalConfig1 = false;
    		 Boolean generalConfig2 = false;
    		 Boolean profileConfig1 = false;
    		 
    		// Missing heartbeats fall back to the sensor's current values, so an omitted one is
    		// re-clamped and written back rather than skipped.
    		if (awareStateHeartBeat == null)
    			awareStateHeartBeat = sens.ActiveStateInterval;

    		if (heartBeat == null)
    			heartBeat = sens.ReportInterval;

    		if (heartBeat != null) {
    			if (awareStateHeartBeat == null)
    				awareStateHeartBeat = sens.ReportInterval;

    			// Clamped to 0.017..720 minutes: 1000 becomes 720 and 0.01 becomes 0.017.
    			if (heartBeat < .017) {
    				heartBeat = .017;
    			}
    			if (heartBeat > 720) {
    				heartBeat = 720.0;
    			}

    			// The aware-state interval may not exceed the heartbeat: heartbeat 5 with aware 10
    			// stores aware 5.
    			if (awareStateHeartBeat != null) {
    				if (heartBeat < awareStateHeartBeat) {
    					awareStateHeartBeat = heartBeat;
    				}
    			} else {
    				if (heartBeat < sens.ActiveStateInterval) {
    					sens.ActiveStateInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
    				}
    			}
    			sens.ReportInterval = heartBeat != null ? heartBeat
    					: DefaultReportInterval;
    			generalConfig1 = true;
    		}

    		// Clamped to the same range and capped again by the heartbeat before being stored.
    		if (awareStateHeartBeat != null) {

    			if (awareStateHeartBeat < .017) {
    				awareStateHeartBeat = .017;
    			}
    			if (awareStateHeartBeat > 720) {
    				awareStateHeartBeat = 720.0;
    			}

    			if (heartBeat != null) {
    				if (heartBeat < awareStateHeartBeat) {
    					awareStateHeartBeat = heartBeat;
    				}
    			} else {
    				if (sens.ReportInterval < awareStateHeartBeat) {
    					awareStateHeartBeat = sens.ReportInterval;
    				}
    			}
    			sens.ActiveStateInterval = awareStateHeartBeat != null ? awareStateHeartBeat
                        : _ApplicationBase.DefaultActiveStateInterval;
    			generalConfig1 = true;
    		}
    		
    		// Thresholds are clamped to 0..10000, the same limit TWAThreshold enforces on its own.
    		if (instantaneousThreshold != null) {
                if (instantaneousThreshold < 0) {
                    instantaneousThreshold = 0;
                }
                if (instantaneousThreshold > 10000) {
                    instantaneousThreshold = 10000;
                }
                CO2MeterBase.InstantaneousThreshold(sens, instantaneousThreshold);
                profileConfig1 = true;
            }
            if (instantaneousBuffer != null) {
                if (instantaneousBuffer < 0) {
                    instantaneousBuffer = 0;
                }
                // The cap uses the stored threshold, already updated if one was passed in this
                // same call; threshold 1000 caps the buffer at 500.
                if (instantaneousBuffer > (CO2MeterBase.InstantaneousThreshold(sens) / 2)) {
                    instantaneousBuffer = CO2MeterBase.InstantaneousThreshold(sens) / 2;
                }
                CO2MeterBase.InstantaneousBuffer(sens, instantaneousBuffer);
                profileConfig1 = true;
            }
            if (twaThreshold != null) {

                if (twaThreshold < 0) {
                    twaThreshold = 0;
                }
                if (twaThreshold > 10000) {
                    twaThreshold = 10000;
                }
                CO2MeterBase.TWAThreshold(sens, twaThreshold);
                profileConfig1 = true;
            }
            if (twaBuffer != null) {
                if (twaBuffer < 0) {
                    twaBuffer = 0;
                }
                // Same rule for the TWA pair, using the stored TWA threshold.
                if (twaBuffer > (CO2MeterBase.TWAThreshold(sens) / 2)) {
                    twaBuffer = CO2MeterBase.TWAThreshold(sens) / 2;
                }
                CO2MeterBase.TWABuffer(sens, twaBuffer);
                profileConfig1 = true;
            }
							if (measurementInterval != null)
							{
								// Minutes become whole seconds by truncation and are clamped to
								// 0..600: 2.5 minutes stores 150, 0.01 minutes stores 0.
								int valueToSeconds = (int)(measurementInterval*60);
				//Seconds
								if (valueToSeconds < 0)
									valueToSeconds = 0;
								if (valueToSeconds > 600)
									valueToSeconds = 600;
								CO2MeterBase.SetMeasurementInterval(sens, valueToSeconds);
								profileConfig1 = true;
							}
				
							if (autozeroInterval != null)
							{
								// Below 0.26 the value is replaced with 0.6, above 10 with 10; it
								// is then rounded, so 0.6 stores 1 and 3.4 stores 3.
								if (autozeroInterval < .26)
									autozeroInterval = .6;
								if (autozeroInterval > 10)
									autozeroInterval = 10.0;
								CO2MeterBase.SetAutoZeroInterval(sens, (int)Math.round(autozeroInterval));
								profileConfig1 = true;
							}
							// Clamped to 0 or 1 and stored as the auto-calibration byte of
							// Calibration4.
							if(EnableAutoZeroCalibration != null)
							{
								if(EnableAutoZeroCalibration > 1){
									EnableAutoZeroCalibration = 1;
								}
								if(EnableAutoZeroCalibration < 0){
									EnableAutoZeroCalibration = 0;
								}
								CO2MeterBase.SetEnableAutoCalibration(sens, EnableAutoZeroCalibration != null ? EnableAutoZeroCalibration : 0);
								profileConfig1 = true;
									
							}
							
			// Clamped to 0..10 and stored as Recovery; this is the only input here that marks
			// GeneralConfig2Dirty.
			if (failedTransmissionsBeforeLinkMode != null) {
                if (failedTransmissionsBeforeLinkMode < 0) {
                    failedTransmissionsBeforeLinkMode = 0;
                }
                if (failedTransmissionsBeforeLinkMode > 10) {
                    failedTransmissionsBeforeLinkMode = 10;
                }
                    
					sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
					generalConfig2 = true;
			}
			
			// These flags are assigned rather than ORed, so GeneralConfig2Dirty or
			// ProfileConfig1Dirty ends up false when its group got no input, even if set earlier;
			// ProfileConfig2Dirty is left as the calibration setters set it.
			sens.GeneralConfig1Dirty = generalConfig1;
			
			sens.GeneralConfig2Dirty = generalConfig2;
			
			sens.ProfileConfig1Dirty = profileConfig1;
    		
    		
    	}
    	
    	/**
    	 * Low 16 bits of MinimumThreshold; SpanCalibrationValue uses the bits above.
    	 */
    	public static int InstantaneousThreshold(Sensor sensor) {
            return (int) (sensor.MinimumThreshold & 0xFFFF);
        }

        /**
         * Clears the low 16 bits and ORs in value, so value must lie in 0..65535 to leave the span
         * bits intact; SensorEdit passes 0..10000.
         */
        public static void InstantaneousThreshold(Sensor sensor, int value) {
            int byteholder = (int) (sensor.MinimumThreshold & 0xFFFFFFFFFFFF0000L);
            sensor.MinimumThreshold = byteholder | value;
            sensor.ProfileConfig1Dirty = true;
        }

        /**
         * Puts value into bits 16 and up, keeping the threshold in the low half: span 5 with
         * threshold 1000 gives 5 << 16 | 1000 = 328680.
         */
        public static void SpanCalibrationValue(Sensor sensor, int value){
        	long Span = sensor.MinimumThreshold & 0x0000FFFF;
        	sensor.MinimumThreshold = Span | (value << 16);
        	sensor.ProfileConfig1Dirty = true;
        }
        
        
        /**
         * Hysteresis holds the instantaneous buffer in its low 16 bits and the TWA buffer above;
         * -1 reads as 0 for both.
         */
        public static int InstantaneousBuffer(Sensor sensor) {
            return (int)(sensor.Hysteresis == -1 ? 0 : (sensor.Hysteresis & 0xFFFF));
        }

        /**
         * Replaces only the low half; value must stay within 0..65535 or it overlaps the TWA
         * buffer bits.
         */
        public static void InstantaneousBuffer(Sensor sensor, int value) {
            int Upper16 = (int) (sensor.Hysteresis & 0xFFFFFFFFFFFF0000L);
            sensor.Hysteresis = Upper16 | value;
            sensor.ProfileConfig1Dirty = true;
        }

        /**
         * Low 16 bits of MaximumThreshold read as a signed short; values 0..10000 from the setter
         * read back unchanged.
         */
        public static int TWAThreshold(Sensor sensor) {
            return (short) Math.toIntExact((sensor.MaximumThreshold & 0xFFFF));
        }

        /**
         * Clamps to 0..10000 itself, then replaces the low 16 bits while keeping bits 16-31, which
         * hold the offset used by GetC02Offset and SetC02Offset.
         */
        public static void TWAThreshold(Sensor sensor, int value) {
            if (value < 0) {
                value = 0;
            }
            if (value > 10000) {
                value = 10000;
            }
            // MaximumThreshold must fit in an int here, or Math.toIntExact throws
            // ArithmeticException.
            int byteholder = (Integer)((int)Math.toIntExact((sensor.MaximumThreshold)) & 0xFFFF0000);
            sensor.MaximumThreshold = byteholder | (short) value;
            sensor.ProfileConfig1Dirty = true;
        }

        public static int GetC02Offset (Sensor sensor) {
            return (int) ((sensor.MaximumThreshold & 0xFFFF0000) >> 16);
        }

        /**
         * Writes the offset above the TWA threshold, keeping the low 16 bits.
         */
        public static void SetC02Offset (Sensor sensor, int value) {
            long Span = sensor.MaximumThreshold & 0x0000FFFF;
            sensor.MaximumThreshold = Span | (value << 16);
            sensor.ProfileConfig1Dirty = true;
        }
        
        /**
         * Everything above the low half, shifted down: Hysteresis 19661300, which is 300 << 16 |
         * 500, reads TWA buffer 300 and instantaneous buffer 500.
         */
        public static int TWABuffer(Sensor sensor) {
            return (int)(sensor.Hysteresis == -1 ? 0 : (sensor.Hysteresis >> 16));
        }

        /**
         * Keeps the instantaneous buffer in the low half and puts value above it.
         */
        public static void TWABuffer(Sensor sensor, int value) {
        	int Lower16 = (int) (sensor.Hysteresis & 0x0000FFFF);
            sensor.Hysteresis = Lower16 | (value << 16);
            sensor.ProfileConfig1Dirty = true;
        }

        /**
         * Low 16 bits of Calibration1 hold the measurement interval in seconds; the fractional
         * part of value is dropped.
         */
        public static void SetMeasurementInterval(final Sensor sens, double value) {        	
            int byteholder = (int) (sens.Calibration1 & 0xFFFFFFFFFFFF0000L);
            sens.Calibration1 = byteholder | ((int)value);
            sens.ProfileConfig2Dirty = true;
        }

        /**
         * Converts stored seconds back to minutes: 150 reads as 2.5.
         */
        public static double GetMeasurementInterval(final Sensor sens) {
            double mi = (double)(sens.Calibration1 & 0xFFFF);
            return mi / 60;
        }
        
        /**
         * Bits 16-23 of Calibration1 hold the digital filter; only the low byte of value is kept
         * and the other bits are preserved.
         */
        public static void SetDigitalFilter(final Sensor sens, int value){
            long Period = sens.Calibration1 & (0xFFFFFFFFFF00FFFFL);
            sens.Calibration1 = Period | ((value & 0xFF) << 16);
            sens.ProfileConfig2Dirty = true;
        }
        
        public static int GetDigitalFilter(final Sensor sens){
            return (int) ((sens.Calibration1 & 0x00FF0000) >> 16);
        }

        /**
         * Calibration2 holds the auto-zero interval in its low 16 bits and the auto-zero value
         * above.
         */
        public static int GetAutoZeroValue(final Sensor sens) {
            return (int) ((sens.Calibration2 & 0xFFFFFFFFFFFF0000L) >> 16);
        }

        public static void SetAutoZeroValue(final Sensor sens, int value) {
            long Span = sens.Calibration2 & 0x0000FFFF;
            sens.Calibration2 = Span | (value << 16);
            sens.ProfileConfig2Dirty = true;
        }

        /**
         * Divides the stored count by 24 and rounds: 168 reads as 7.
         */
        public static double GetAutoZeroInterval(final Sensor sens) {
            double h = sens.Calibration2 & 0x0000FFFF;
            return Math.round(h / 24);
        }

        /**
         * Stores value times 24 in the low 16 bits, keeping the auto-zero value: 7 stores 168, and
         * SensorEdit's 1..10 gives at most 240.
         */
        public static void SetAutoZeroInterval(final Sensor sens, double value) {
            value *= 24;
            int byteholder = (int) (sens.Calibration2 & 0xFFFFFFFFFFFF0000L);
            sens.Calibration2 = byteholder | ((int)value);
            sens.ProfileConfig2Dirty = true;
        }

        /**
         * Calibration3 holds the temperature zero point above its low 16 bits and the altitude in
         * the low half.
         */
        public static int GetTemperatureZeroPoint(final Sensor sens) {
            return (int) ((sens.Calibration3 & 0xFFFFFFFFFFFF0000L) >> 16);
        }
        
        public static void SetTemperatureZeroPoint(final Sensor sens, int value) {
                long Span = sens.Calibration3 & 0x0000FFFF;
                sens.Calibration3 = Span | (value << 16);
                sens.ProfileConfig2Dirty = true;
        }

        public static int GetAltitude(final Sensor sens) {
        
            return (short) (sens.Calibration3 & 0xFFFF);
        }

        /**
         * Altitude is stored as 16-bit two's complement and GetAltitude sign-extends it, so
         * -5000 reads back as -5000.
         */
        public static void SetAltitude(final Sensor sens, int value) {
            // Clamped to -5000..20000, which fits a signed 16-bit field; -5000 is stored as 60536
            // in the low half, and the zero point above is kept.
            if (value < -5000) value = -5000;
            if (value > 20000) value = 20000;
            long zero = sens.Calibration3 & (0xFFFFFFFFFFFF0000L);
            sens.Calibration3 = zero | (value & 0xFFFF);
            sens.ProfileConfig2Dirty = true;
        }

        /**
         * Calibration4 holds the hardware fault time in its low 16 bits and the auto-calibration
         * enable in bits 24-31.
         */
        public static int GetHardwareFaultTime(final Sensor sens) {
            return (int) (sens.Calibration4 & 0xFFFF);
        }
        /**
         * Value must fit in 16 bits to leave the enable byte unchanged.
         */
        public static void SetHardwareFaultTime(final Sensor sens, int value) {
            int byteholder = (int) (sens.Calibration4 & 0xFFFFFFFFFFFF0000L);
            sens.Calibration4 = byteholder | value;
            sens.ProfileConfig2Dirty = true;
        }
        
        /**
         * Keeps the low 24 bits of Calibration4, clears everything above and puts the low byte of
         * value in bits 24-31: enable 1 with fault time 30 gives 1 << 24 | 30 = 16777246.
         */
        public static void SetEnableAutoCalibration(final Sensor sens, int value) {
            long Period = sens.Calibration4 & 0xFFFFFF;
            sens.Calibration4 = Period | ((value & 0xFF) << 24);
            sens.ProfileConfig2Dirty = true;
        }

        /**
         * Reads the enable byte back from bits 24-31.
         */
        public static int GetEnableAutoCalibration(final Sensor sens) {
           return (int) ((sens.Calibration4 & 0xFF000000) >> 24);
        }

        
    
}
