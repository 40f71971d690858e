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
//The TriggeredTilt device is a device designed to minimize transmissions while alerting on any sort of tilt condition. It also allows 
//for great configuration to maximize the utilization of battery life.  The Triggered Tilt device can be placed in several different modes.  It can be
//set to be triggered when tilt is down, up or both.
//</summary>    
public class TriggeredTiltBase extends  _ApplicationBase
{ 
        ///<summary>
        ///Belronia Application ID for the Triggered Tilt Sensor
        ///</summary>
        public static  long BelroniaApplicationID = 130;

        ///<summary>
        ///The Profile type for this device, this is not used.
        ///</summary>
        public static  eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

        public static eApplicationProfileType getProfileType()
        {
            return ProfileType;
        }

        ///<summary>
        ///Pitch value range -180 - 180 in degrees of rotation
        ///</summary>
        private double Pitch;
        public double getPitch()
        {
            return Pitch;
        }
        public void setPitch(double Pitch)
        {
            this.Pitch = Pitch;
        }

        ///<summary>
        ///Time value in seconds
        ///</summary>
        private double RiseFallTime;
        public double getRiseFallTime()
        {
            return RiseFallTime;
        }
        public void setRiseFallTime(double RiseFallTime)
        {
            this.RiseFallTime = RiseFallTime;
        }


        ///<summary>
        ///Text description of the status byte sent with the data message.
        ///</summary>
        private String DataState;
        public String getDataState()
        {
            return DataState;
        }
        public void setDataState(String DataState)
        {
            this.DataState = DataState;
        }

        public List<Datum> Data;

        ///<summary>
        ///The payload of a trigger message containing the pitch and time duration when the trigger occured.
        ///</summary>
        @Override
        public List<Datum> getData()
        {
            // A new list is built on each call from the current pitch and time.
            return Arrays.asList(
            new Datum("Pitch", Pitch), 
            new Datum("RiseFallTime", RiseFallTime)
            );
        }

        ///<summary>
        ///This will create a Triggered Tilt object using the state and raw data that is passed in.
        ///</summary>
        ///<param name="state">This is the sensor state.</param>
        ///<param name="rawData">This is the raw data payload.</param>
        public static TriggeredTiltBase Create(int state, byte[] rawData) throws Exception
        {
            
            TriggeredTiltBase obj = new TriggeredTiltBase();

            // Bytes 0-1 are a signed pitch in hundredths of a degree, so -1234 reads as -12.34.
            // The payload must hold at least 4 bytes.
            obj.Pitch = BitConverter.toInt16(rawData, 0) / 100D;
            // Bytes 2-3 are unsigned hundredths of a second. For example, 250 reads as 2.5 s.
            obj.RiseFallTime = BitConverter.ToUInt16(rawData, 2) / 100D;
            obj.DataState = "";
            // The status byte is optional. A 4-byte payload leaves DataState as an empty string.
            if (rawData.length > 4)
            obj.DataState = DataStateStringValue(rawData[4]);
                
            return obj;
        }


        ///<summary>
        ///Provides useful information about the current reading.
        ///</summary>
        public static String DataStateStringValue(int dataState)
        {
            String statusString = "";

            // Codes outside 0-4 leave the empty string. This includes status bytes above 127,
            // which arrive here as negative ints.
            switch (dataState)
            {
                case 0:
                    statusString = "down";
                    break;
                case 1:
                    statusString = "up";
                    break;

                case 2:
                    statusString = "stuck";
                    break;

                case 3:
                    statusString = "no delta exceeded";
                    break;
                case 4:
                    statusString = "delta exceeded";
                    break;
            }
            return statusString;
        }

        public static boolean UseAppVersion2Settings(Version firmwareVersion)
        {
            // A null version counts as pre-version 2 and gets the older defaults.
            return firmwareVersion!=null && firmwareVersion.getRevision() >= 2;
        }

        public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform)
        {
             Map<String,Object> dic = _ApplicationBase.GetDefaults(version, platform);

            // Version 2 firmware gets a 15 degree delta (150 tenths in the high half of the
            // hysteresis), plus a Calibration4 with data mode 1 and re-arm 10. Older firmware gets
            // no delta and re-arm 1.
            if (UseAppVersion2Settings(version))
            {
                 dic.put("DefaultHysteresis", 0x960000L);
                 dic.put("DefaultCalibration4", 0x000A0100L);
            }
            else
            {
                 dic.put("DefaultHysteresis", 0L);
                 dic.put("DefaultCalibration4", 0x00010000L);
            }
             // Up and down thresholds of 70 and 20 degrees, in hundredths.
             dic.put("DefaultMaximumThreshold", 7000L);
             dic.put("DefaultMinimumThreshold", 2000L);
             dic.put("DefaultCalibration1", 0x40001L);
             // High half is a 3000 ms stuck timeout; low half is a measurement stability of 3.
             dic.put("DefaultCalibration2", 0x0BB80003L);
             dic.put("DefaultCalibration3", 0x00000000L);
    
            return dic;
        }


        /**
         * This is the main function for changing settings on the sensor.
         * 
         * @param sens
         * @param heartBeat	The time in minutes between transmissions.
         * @param minimumPitchThreshold	The minimum angle for sending a tilt alert.
         * @param maximumPitchThreshold The maximum angle for sending a tilt alert.
         * @param measurementStability The number of times that the rate of change on the incline must be stable before it triggers an alert.
         * @param stuckTimeOut The time that the pitch must remain the same before a new tilt alert is sent.
         * @param axisMode Defines what axis are being used for alerts in the payload.
         * @param dataMode When set to 0 a tilt alert packet will be sent, when set to 1 the last X and Y angles will be sent on every heartbeat.
         * @param awareMode Selects which tilt directions trigger the device, between 0 and 4.
         * @param rearmTime The time until the device will register new pitches again.
         * @param deltaValue	The amount in degrees the device must be removed from the envioronment before it reports a new alert.
         * @param failedTransmissionsBeforeLinkMode Used to determine how many failed transmissions to allow before resetting the network.
         */
        public static void SensorEdit(Sensor sens, Double heartBeat, Double minimumPitchThreshold, Double maximumPitchThreshold, Integer measurementStability, Integer stuckTimeOut, Integer axisMode, Integer dataMode, Integer awareMode, Integer rearmTime, Double deltaValue, Integer failedTransmissionsBeforeLinkMode)
        {
            GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
            Boolean generalConfig1 = false;
            Boolean generalConfig2 = false;
            Boolean profileConfig1 = false;
            Boolean profileConfig2 = false;

            if (heartBeat !=null)
            {
                // The heartbeat is in minutes and is clamped to 0.017 (about 1 s) through 720 (12
                // hours).
                if (heartBeat <.017)
                {
                    heartBeat = .017;
                }
                if (heartBeat > 720D)
                {
                    heartBeat = 720D;
                }
                
                sens.ReportInterval = (heartBeat !=null ? heartBeat : _ApplicationBase.DefaultReportInterval);
                generalConfig1 = true;
            }

            // thresholds are only set when both are given
            if(minimumPitchThreshold != null && maximumPitchThreshold != null){
	            Double minthresh = minimumPitchThreshold != null ? minimumPitchThreshold : 20D;
	            Double maxthresh = maximumPitchThreshold != null ? maximumPitchThreshold : 70D;
	            if (minthresh < -180D)
	            {
	                minthresh = -180D;
	            }
	            if (minthresh > 180D)
	            {
	                minthresh = 180D;
	            }
	            if (maxthresh < -180D)
	            {
	                maxthresh = -180D;
	            }
	            if (maxthresh > 180D)
	            {
	                maxthresh = 180D;
	            }
	            // An equal or inverted pair moves the down threshold 1 degree below the up
	            // threshold. For example, 50/40 becomes 39/40.
	            if (minthresh >= maxthresh)
	            {
	                // just bump it down 1 degree if it is <= max
	                minthresh = maxthresh - 1D;
	            }
	            if (maxthresh <= minthresh)
	            {
	                // just bump it up 1 degree if it is >= min
	                maxthresh = minthresh + 1D;
	            }
               
	            // Thresholds are stored in hundredths of a degree. For example, 20 becomes 2000,
	            // and the defaults 2000/7000 are 20 and 70 degrees.
	            SetDownThreshold(sens, minthresh);
	            SetUpThreshold(sens, maxthresh);
               
	            profileConfig1 = true;
            }

            if (measurementStability !=null)
            {
                if (measurementStability < 1)
                    measurementStability = 1;
                if (measurementStability > 49)
                    measurementStability = 49;
                SetMeasurementStability(sens, (measurementStability !=null ? measurementStability : 3));
                profileConfig2 = true;
            }

            if (stuckTimeOut !=null)
            {
                if (stuckTimeOut < 1)
                    stuckTimeOut = 1;
                if (stuckTimeOut > 30)
                    stuckTimeOut = 30;
                SetTimeout(sens, (stuckTimeOut !=null ? stuckTimeOut : 3));
                profileConfig2 = true;
            }
            if (axisMode !=null)
            {
                if (axisMode < 0)
                    axisMode = 0;
                if (axisMode > 5)
                    axisMode = 5;
                SetAxisMode(sens, (axisMode !=null ? axisMode : 0));
                profileConfig2 = true;
            }

            if (dataMode !=null)
            {
                if (dataMode < 0)
                    dataMode = 0;
                if (dataMode > 1)
                    dataMode = 1;
                SetDataMode(sens, (dataMode !=null ? dataMode : 1));
                profileConfig2 = true;
            }

            if (awareMode !=null)
            {
                if (awareMode < 0)
                    awareMode = 0;
                if (awareMode > 4)
                    awareMode = 4;
                SetAwareMode(sens, (awareMode !=null ? awareMode : 1));
                profileConfig2 = true;
            }

            if (rearmTime !=null)
            {
                if (rearmTime < 0)
                    rearmTime = 0;
                // Re-arm is clamped to 0-60 before it takes the high half of Calibration4.
                if (rearmTime > 60)
                    rearmTime = 60;
                SetReArmTime(sens, (rearmTime !=null ? rearmTime : 10));
                profileConfig2 = true;
            }

            if (deltaValue !=null)
            {
                // Delta is clamped to 0.5-90 degrees, so at most 900 tenths are stored.
                if (deltaValue < .5)
                    deltaValue = .5;

                if (deltaValue > 90D)
                    deltaValue = 90D;

                SetDeltaValue(sens, (deltaValue !=null ? deltaValue : 15D));
                profileConfig2 = true;
            }

             if (failedTransmissionsBeforeLinkMode !=null)
            {
                if (failedTransmissionsBeforeLinkMode < 0)
                    failedTransmissionsBeforeLinkMode = 0;
                if (failedTransmissionsBeforeLinkMode > 10)
                    failedTransmissionsBeforeLinkMode = 10;
                sens.Recovery = (failedTransmissionsBeforeLinkMode !=null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
                generalConfig2 = true;
            }
            // Each flag is assigned outright. A group not touched in this call is therefore marked
            // clean, even if it was dirty before.
            sens.GeneralConfig1Dirty = generalConfig1;
            sens.GeneralConfig2Dirty = generalConfig2;
            sens.ProfileConfig1Dirty = profileConfig1;
            sens.ProfileConfig2Dirty = profileConfig2;
        }

        /**
         * Get the hysteresis offset.
         * 
         * @param sens
         * @return	A double in degrees.
         */
       public static double GetOffset(Sensor sens)
        {
            long val = (short) (sens.Hysteresis & 0x0000FFFF);
            // The low 16 bits hold hundredths of a degree. For example, 250 returns 2.5.
            double roundedVal = Math.round(val / 100D * 100D) / 100D;
            return roundedVal;
        }

        /**
         * This allows you to set the hysteresis offset, stored in the low 16 bits of the hysteresis.
         * 
         * @param sens
         * @param value	A double in degrees of the offset.  This is the little to the right or left of zero that the user wants to include in the device's readings.
         */
        public static void SetOffset(Sensor sens, double value)
        {
            // The offset is converted to hundredths of a degree for the low 16 bits. For example,
            // 2.5 becomes 250, and the delta in the high half is kept.
            value *= 100D;

            int byteholder = (int)(sens.Hysteresis & 0xFFFF0000);

            sens.Hysteresis = (int) (byteholder | ((int) value & 0xFFFF));
        }

        /**
         * This function allows you to set the delta value of the sensor.  The delta value is a grace period after an alert, before new alerts will trigger all over again.
         * 
         * @param sens
         * @param value	A double between .5 and 90 degrees.
         */
        public static void SetDeltaValue(Sensor sens, double value)
        {
            // stored in tenths of a degree in the high 16 bits
            value *= 10D;

            int byteholder = (int)(sens.Hysteresis & 0x0000FFFF);

            // Delta is kept in tenths of a degree in the high 16 bits, and the low 16 bits (the
            // offset) are kept. For example, 15 degrees becomes 150, which is stored as 0x960000.
            // This matches the version 2 DefaultHysteresis.
            sens.Hysteresis = (int) (byteholder | (int) value << 16);
        }

        ///<summary>
        ///Get the delta value of the sensor.  The delta value is a grace period after an alert, before new alerts will trigger all over again.
        ///</summary>
        public static double GetDeltaValue(Sensor sens)
        {

            int val = (int)((sens.Hysteresis & 0xFFFF0000) >> 16);
            // value is stored in hysteresis with 1 decimal point
            return val / 10D;
        }

        ///<summary>
        ///This function allows you to set the minimum threshold or minimum degrees of tilt to consider the tilt a down alert.
        ///</summary>
        ///<param name="value">A double between - 180 and 180 degrees.</param>
        public static void SetDownThreshold(Sensor sens, double value)
        {
            value *= 100D;

            sens.MinimumThreshold = (long) (value);
        }

        public static double GetDownThreshold(Sensor sens)
        {
            // Converts stored hundredths back to degrees. For example, 2000 returns 20.0.
            double val = Math.round((sens.MinimumThreshold) / 100D * 100D) / 100D;
            return val;
        }

        ///<summary>
        ///This function allows you to set the maximum threshold or maximum degrees of tilt to consider the tilt an up alert.
        ///</summary>
        ///<param name="value">A double between - 180 and 180 degrees.</param>
        public static void SetUpThreshold(Sensor sens, double value)
        {
            value *= 100D;
            
            sens.MaximumThreshold = (long) (value);
        }

        public static double GetUpThreshold(Sensor sens)
        {
            double val = Math.round((sens.MaximumThreshold) / 100D * 100D) / 100D;
            return val;
        }

         /**
         * Measurement stability is the number of measurements that must be in a stable location before an alert is triggered.
         * 
         * @param sens
         * @param value	An int between 1 and 49.
         */
        public static int GetMeasurementStability(Sensor sens)
        {
            return (int) (sens.Calibration2 & 0xFFFF);
        }
        public static void SetMeasurementStability(Sensor sens, int value)
        {
            // Stability takes the low 16 bits of Calibration2, and the timeout in the high half is
            // kept.
            int byteholder = (int)(sens.Calibration2 & 0xFFFF0000);

            sens.Calibration2 = byteholder | value;
        }

        /**
         * This function allows you to set the timeout or the time the pitch must remain the same before a new tilt alert is sent like tilt down to stuck.
         * 
         * @param sens
         * @param value	An int between 1 and 30 representing the number of seconds.
         */
        public static void SetTimeout(Sensor sens, int value)
        {            
            // stored multiplied by 1000 in the high 16 bits
            value *= 1000;
            int byteholder = (int)(sens.Calibration2 & 0xFFFF);

            // Seconds are stored as milliseconds in the high 16 bits, and the low half
            // (measurement stability) is kept. For example, 3 s becomes 3000 (0x0BB8). With
            // stability 3 this gives the default 0x0BB80003. SensorEdit caps the value at 30 s, so
            // the stored 30000 stays below the 16-bit limit of 65535.
            sens.Calibration2 = byteholder | (value << 16);
        }

        public static int GetTimeout(Sensor sens)
        {
            int val = (int)((sens.Calibration2 & 0xFFFF0000) >> 16);
            // Integer division drops any part-second remainder. For example, 3500 returns 3.
            return val / 1000;
        }

        /**
         * The axis mode determines which axis are used for triggering alerts.
         * @param sens
         * @param value	An int between 0 and 5.
         */
        public static int GetAxisMode(Sensor sens)
        {
            return (int) (sens.Calibration3 & 0xFFFF);
        }

        public static void SetAxisMode(Sensor sens, int value)
        {
            int byteholder = (int)(sens.Calibration3 & 0xFFFF0000);

            // Axis mode fills the low 16 bits of Calibration3, and the high half is kept.
            sens.Calibration3 = byteholder | value;
        }

        /**
         * This function allows you to set the awareness mode, or a way to illiminate certain types or directions of alerts to be sent.
         * The ways that this can be set is to alert on just a tilt down, tilt up, or tilt both.
         * @param sensor
         * @param value	An int between 0 and 4.
         */
        public static void SetAwareMode(Sensor sensor, int value)
        {
            int Period = (int) (sensor.Calibration4 & 0xFFFFFF00);
            // Aware mode owns only the lowest byte of Calibration4. The data mode and re-arm time
            // bytes above it are kept.
            sensor.Calibration4 = Period | (value & 0xFF);            
        }

        public static int GetAwareMode(Sensor sensor){
            return (int) (sensor.Calibration4 & 0xFF);
        }


        /**
         * This function allows you to set the data mode that you want the sensor to communicate by.
         * Aware mode ensures low power consuption by only notifying when events have occured.
         * Data mode displays average angles on each heartbeat transmission.
         * @param sensor
         * @param value	An int between 0 and 1.
         */
        public static void SetDataMode(Sensor sensor, int value)
        {
            // only the second lowest byte is changed
            int Period = (int) (sensor.Calibration4 & 0xFFFF00FF);
            // Data mode sits in bits 8-15. For example, 1 is stored as 0x100, as in the version 2
            // default Calibration4 0x000A0100.
            sensor.Calibration4 = Period | ((value & 0xFF) << 8);
        }

        public static int GetDataMode(Sensor sensor){
            return (int) ((sensor.Calibration4 & 0xFF00) >> 8);
        }
        

        /**
         * This function allows you to set the device's re-arm time.  This is the amount in time that the device does not respond to a notification after an up or down event.
         * 
         * @param sens
         * @param value	An int between 0 and 60.
         */
        public static void SetReArmTime(Sensor sens, int value)
        {
            int byteholder = (int)(sens.Calibration4 & 0x0000FFFF);

            // Re-arm time fills the high 16 bits of Calibration4. The low 16 bits (aware mode and
            // data mode) are kept. For example, the version 2 default 0x000A0100 gives re-arm 10,
            // data mode 1 and aware mode 0.
            sens.Calibration4 = byteholder | (value << 16);
        }

        public static int GetReArmTime(Sensor sens)
        {
            int val = (int)((sens.Calibration4 & 0xFFFF0000) >> 16);
            return val;
        }
    }
