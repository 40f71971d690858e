/*
 * Decodes a raw sensor reading into pitch, cycle and rise/fall time values and offers static
 * helpers that configure a Sensor for this application. Create fills an instance from bytes, and
 * getData hands those fields on as named Datum entries. GetDefaults layers this application's
 * default thresholds, calibrations and intervals over the base defaults. The Update and SensorEdit
 * helpers clamp user values, pack them into the Sensor's threshold and calibration words through
 * the Set/Get pairs below, and then set the dirty flag of each config group that must be sent to
 * the device.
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

public class RiceTiltBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 98;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType() { return ProfileType; }
    /**
     * Reading in whole units: Create divides the signed raw value by 100.
     */
    public double Pitch;


    public double getPitch() {
        return this.Pitch;
    }


    public void setPitch(double Pitch) {
        this.Pitch = Pitch;
    }


    public long Cycle;


    public long getCycle() {
        return this.Cycle;
    }


    public void setCycle(long Cycle) {
        this.Cycle = Cycle;
    }


    public int RiseFallTime;


    public int getRiseFallTime() {
        return this.RiseFallTime;
    }


    public void setRiseFallTime(int RiseFallTime) {
        this.RiseFallTime = RiseFallTime;
    }


    public List<Datum> Data;


    /**
     * Builds a new list from the current Pitch, Cycle and RiseFallTime on each call, so it
     * reflects any setter changes made since Create.
     */
    @Override
    public List<Datum> getData()
    {
        return Arrays.asList
            (
                new Datum("Pitch", Pitch)
                , new Datum("Cycle", Cycle)
                , new Datum("RiseFallTime", RiseFallTime)
            );
    }

    /**
     * rawData must hold at least 8 bytes, since the last field is read from offsets 6–7.
     */
    public static RiceTiltBase Create(int state,byte[] rawData) throws Exception
    {
        RiceTiltBase obj =new RiceTiltBase();
        
        // Signed 16-bit value at offsets 0–1, scaled by 1/100; a raw value of -1234 gives -12.34.
        obj.Pitch = (BitConverter.toInt16(rawData, 0) / 100.0);
        // Unsigned 32-bit value at offsets 2–5, held in a long so values above the int range stay
        // positive.
        obj.Cycle = BitConverter.ToUInt32(rawData, 2);
        obj.RiseFallTime = BitConverter.ToUInt16(rawData, 6);
        return obj;
    }


    /**
     * Starts from the base map and overwrites or adds these keys. Threshold and calibration
     * entries are boxed as Long, but the interval entries are boxed as Integer, so callers must
     * cast each key to the matching type.
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultHysteresis", new Long(0));
        dic.put("DefaultMaximumThreshold", new Long(8500));
        dic.put("DefaultMinimumThreshold", new Long(500));
        dic.put("DefaultCalibration1", new Long(5));
        dic.put("DefaultCalibration2", new Long(196608250));
        dic.put("DefaultCalibration3", new Long(0));
        dic.put("DefaultCalibration4", new Long(80));
        dic.put("DefaultReportInterval", 360);
        dic.put("DefaultActiveStateInterval", 10);
        dic.put("DefaultTransmitIntervalLink", (int) 244);

        return dic;
    }

    
    
    /**
     * Sets the report interval and pulls the active-state interval down to match if it would
     * exceed it; with heartBeat 5 and an active interval of 10, both become 5.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
    {
        sens.setReportInterval(heartBeat);
    
        if (sens.getReportInterval() < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.getReportInterval());
        }
    
        // Only General Config 1 is flagged, and only when sendSensorUpdate is true.
        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }
    
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = (heartBeat);
    
        sens.setActiveStateInterval(activeStateInterval);
    
        if (sens.getReportInterval() < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
    
        // Clamps the link interval to 0–250 before storing it.
        if (transmitIntervalLink < 0)
        {
            transmitIntervalLink = 0;
        }
        else if (transmitIntervalLink > 250)
        {
            transmitIntervalLink = 250;
        }
    
        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }
    
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
    {
        // Recovery is clamped to 0–10; -3 becomes 0 and 12 becomes 10.
        if (recovery < 0)
        {
            recovery = 0;
        }
        if (recovery > 10)
        {
            recovery = 10;
        }
    
        sens.Recovery = (recovery);
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }
    
    /**
     * Pitch limits are packed into MinimumThreshold and roll limits into MaximumThreshold, so each
     * minimum must be set before its maximum is compared against it.
     */
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens,
                                                  double hysteresis, int pitchMinimum, int pitchMaximum, int rollMinimum, int rollMaximum, Boolean sendSensorUpdate)
    {
        if (hysteresis < 0)
        {
            hysteresis = 0;
        }
        if (hysteresis > 5)
        {
            hysteresis = 5;
        }
        // Clamped to 0–5 and then truncated, so 2.7 is stored as 2.
        sens.setHysteresis((long)hysteresis);

        // pitchMinimum is a 16 bit signed number
        if (pitchMinimum < -180)
        {
            pitchMinimum = -180;
        }
        if (pitchMinimum > 180)
        {
            pitchMinimum = 180;
        }
        SetPitchMin(sens, pitchMinimum);
        
        // pitchMaximum is a 16 bit signed number
        if (pitchMaximum < -180)
        {
            pitchMaximum = -180;
        }
        if (pitchMaximum > 180)
        {
            pitchMaximum = 180;
        }
        // A maximum below the minimum is raised to equal it; with min 30 and max 10, both end up
        // as 30.
        if (pitchMaximum < pitchMinimum)
        {
            pitchMaximum = pitchMinimum;
        }
        SetPitchMax(sens, pitchMaximum);
        
        // rollMinimum is a 16 bit signed number
        if (rollMinimum < -180)
        {
            rollMinimum = -180;
        }
        if (rollMinimum > 180)
        {
            rollMinimum = 180;
        }
        SetRollMin(sens, rollMinimum);
        
        // rollMaximum is a 16 bit signed number
        if (rollMaximum < -180)
        {
            rollMaximum = -180;
        }
        if (rollMaximum > 180)
        {
            rollMaximum = 180;
        }
        if (rollMaximum < rollMinimum)
        {
            rollMaximum = rollMinimum;
        }
        SetRollMax(sens, rollMaximum);
        
        // Only Profile Config 1 is flagged, because all five values live in its fields.
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }
    
    /**
     * Adds minus one hundred times the last reading to the stored hysteresis as an offset; with
     * hysteresis 0 and a reading of 1.5, the result is -150.
     */
    public static void UpdateSensorCalibration(Sensor sens, double lastReading, Boolean sendSensorUpdate)
    {
        long oldHyster = sens.Hysteresis;
        sens.setHysteresis((long)(oldHyster + (lastReading * -1 * 100)));
        // Profile Config 1 is always flagged, while sendSensorUpdate only controls the pending
        // action command.
        sens.setProfileConfig1Dirty(true);
        sens.setPendingActionControlCommand(sendSensorUpdate);
    }
    
    /**
     * Each non-null argument is clamped, stored and marks its config group; null arguments leave
     * their setting untouched. At the end, all four dirty flags are written, so any group not
     * touched by this call is set to false, and Profile Config 1 is always set to false.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer motionThreshold, Integer measurementTimeout, Integer stuckPollInterval, Integer failedTransmissionsBeforeLinkMode)
    {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
    
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;
    
        if (heartBeat != null)
        {
            // Heartbeat is clamped to 0.017–720; 1000 becomes 720.
            if (heartBeat < 0.017)
            {
                heartBeat = (double) 0.017;
            }
    
            if (heartBeat > 720)
            {
                heartBeat = 720d;
            }
    
            // Keeps the active-state interval no greater than the report interval. When no new
            // active interval is given, the sensor's stored one is lowered directly.
            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else
            {
                if (heartBeat < sens.getActiveStateInterval())
                {
                    sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
                }
            }
    
            sens.ReportInterval =  heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017)
            {
                awareStateHeartBeat = (double) 0.017;
            }

            if (awareStateHeartBeat > 720)
            {
                awareStateHeartBeat = 720d;
            }

            // Caps the active interval at the new heartbeat if one was given, otherwise at the
            // sensor's current report interval; with a stored report interval of 5 and an input of
            // 10, the result is 5.
            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else
            {
                if (sens.getReportInterval() < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.getReportInterval();
                }
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
            generalConfig1 = true;
        }
        
        // The motion threshold goes into the lowest byte of Calibration1.
        if (motionThreshold != null)
        {
            SetMotionThreshold(sens, motionThreshold != null ? motionThreshold : 0);
            profileConfig2 = true;
        }

        // Calibration1 and Calibration2 go out in profile config 2.
        if (measurementTimeout != null)
        {
            SetTimeout(sens, measurementTimeout);
            profileConfig2 = true;
        }

        // The poll interval goes into the upper 16 bits of Calibration2, and the timeout above
        // goes into the lower 16.
        if (stuckPollInterval != null)
        {
            SetMeasurementFrequency(sens, stuckPollInterval);
            profileConfig2 = true;
        }
    
        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Clamped to 0–10 and stored as Recovery, which belongs to General Config 2.
            if (failedTransmissionsBeforeLinkMode < 0)
            {
                failedTransmissionsBeforeLinkMode = 0;
            }
    
            if (failedTransmissionsBeforeLinkMode > 10)
            {
                failedTransmissionsBeforeLinkMode = 10;
            }
    
            sens.setRecovery(failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            generalConfig2 = true;
        }
        
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }
    
    /**
     * Pitch minimum occupies the upper 16 bits of MinimumThreshold; shifting a negative value
     * fills those bits with its two's-complement pattern.
     */
    public static void SetPitchMin(Sensor sens, int value)
    {
        int pitchMin = (int)(sens.getMinimumThreshold() & 0x0000FFFF);
        sens.setMinimumThreshold(pitchMin | (value << 16));
    }
    
    /**
     * The arithmetic shift sign-extends, so a stored -10 is read back as -10.
     */
    public static int GetPitchMin(Sensor sens)
    {
        int pitchMin = (((int) sens.getMinimumThreshold()) & 0xFFFF0000) >> 16;
        return pitchMin;
    }
    
    /**
     * Pitch maximum occupies the lower 16 bits, masked so a negative value cannot overwrite the
     * minimum in the upper half.
     */
    public static void SetPitchMax(Sensor sens, int value)
    {
        int pitchMax = (int)(sens.getMinimumThreshold() & 0xFFFF0000);
        sens.setMinimumThreshold(pitchMax | (value & 0x0000FFFF));
    }
    
    /**
     * The lower half is returned without sign extension, so the result is always within 0–65535.
     */
    public static int GetPitchMax(Sensor sens)
    {
        int pitchMax = (int)(sens.getMinimumThreshold() & 0x0000FFFF);
        return pitchMax;
    }
    
    /**
     * Roll limits use the same upper/lower split as pitch, but inside MaximumThreshold.
     */
    public static void SetRollMin(Sensor sens, int value)
    {
        int rollMin = (int)(sens.getMaximumThreshold() & 0x0000FFFF);
        sens.setMaximumThreshold(rollMin | (value << 16));
    }
    
    public static int GetRollMin(Sensor sens)
    {
        int rollMin = (((int) sens.getMaximumThreshold()) & 0xFFFF0000) >> 16;
        return rollMin;
    }
    
    public static void SetRollMax(Sensor sens, int value)
    {
        int rollMax = (int)(sens.getMaximumThreshold() & 0xFFFF0000);
        sens.setMaximumThreshold(rollMax | (value & 0x0000FFFF));
    }
    
    public static int GetRollMax(Sensor sens)
    {
        int rollMax = (int)(sens.getMaximumThreshold() & 0x0000FFFF);
        return rollMax;
    }
    
    /**
     * Calibration1 holds four byte-wide fields: the motion threshold in byte 0, SetMontionConfig
     * in byte 1, SetControlRegOne in byte 2 and the debounce count in byte 3.
     */
    public static void SetMotionThreshold(Sensor sensor, int value)
    {
        int kept = (int)(sensor.getCalibration1() & ~0xFFL);
        sensor.setCalibration1(kept | ((value & 0xFF)));
    }
    
    public static int GetMotionThreshold(Sensor sensor)
    {
        return (int)(sensor.getCalibration1() & 0xFF);
    }
    
    /**
     * The value is not masked, so callers must keep it within 0–255 or its high bits spill into
     * bytes 2 and 3.
     */
    public static void SetMontionConfig(Sensor sensor, int value)
    {
        int pitchSensitivity = (int)(sensor.getCalibration1() & ~0xFF00L);
        sensor.setCalibration1(pitchSensitivity | (value << 8));
    }
    
    public static int GetMontionConfig(Sensor sensor)
    {
        long tmp = sensor.getCalibration1();
        tmp &= 0xFF00;
        int pitchSensitivity = (int)(tmp >> 8);
        return pitchSensitivity;
    }
    
    /**
     * Rounds before packing; 3.6 is stored as 4 in bits 16–23. The result is not masked, so it
     * must fit in one byte.
     */
    public static void SetControlRegOne(Sensor sensor, double value)
    {
        int temp = (int)Math.round(value);
        int kept = (int)(sensor.getCalibration1() & ~0x00FF0000L);
        sensor.setCalibration1(kept | (temp << 16));
    }
    
    public static int GetControlRegOne(Sensor sensor)
    {
        long tmp = sensor.getCalibration1();
        tmp &= 0x00FF0000;
        int smoothingValue = (int)(tmp >> 16);
        return smoothingValue;
    }
    
    public static void SetMotionDebounceCount(Sensor sensor, double value)
    {
        int temp = (int)Math.round(value);
        int kept = (int)(sensor.getCalibration1() & 0x00FFFFFF);
        sensor.setCalibration1(kept | (temp << 24));
    }
    
    /**
     * The inverted mask keeps bit 24 and everything above it, so only the top byte remains after
     * the shift.
     */
    public static int GetMotionDebounceCount(Sensor sensor)
    {
        long tmp = sensor.getCalibration1();
        tmp &= ~(0x00FFFFFF);
        int pitchFrequency = (int)(tmp >> 24);
        return pitchFrequency;
    }
    
    public static void SetMeasurementFrequency(Sensor sens, int value)
    {
        int measurementFrequency = (int)(sens.getCalibration2() & 0x0000FFFF);
        sens.setCalibration2(measurementFrequency | (value << 16));
    }
    
    /**
     * The arithmetic shift sign-extends, so stored values of 32768 or more come back negative.
     */
    public static int GetMeasurementFrequency(Sensor sens)
    {
        int tmp = (int) sens.getCalibration2();
        tmp &= ~(0x0000FFFF);
        int measurementFrequency = tmp >> 16;
        return measurementFrequency;
    }
    
    /**
     * The value is ORed in without a mask, so it must stay within 0–65535 or it corrupts the
     * measurement frequency held in the upper half.
     */
    public static void SetTimeout(Sensor sens, int value)
    {
        int timeout = (int)(sens.getCalibration2() & 0xFFFF0000);
        sens.setCalibration2(timeout | value);
    }
    
    public static int GetTimeout(Sensor sens)
    {
        int timeout = (int)(sens.getCalibration2() & 0x0000FFFF);
        return timeout;
    }
    
    /**
     * Calibration3 splits into a down threshold in the upper 16 bits and an up threshold in the
     * lower 16, using the same packing as Calibration2.
     */
    public static void SetDownThreshold(Sensor sens, int value)
    {
        int downThreshold = (int)(sens.getCalibration3() & 0x0000FFFF);
        sens.setCalibration3(downThreshold | (value << 16));
    }
    
    public static int GetDownThreshold(Sensor sens)
    {
        int tmp = (int) sens.getCalibration3();
        tmp = tmp & ~(0x0000FFFF);
        int downThreshold = tmp >> 16;
        return downThreshold;
    }
    
    public static void SetUpThreshold(Sensor sens, int value)
    {
        int upThreshold = (int)(sens.getCalibration3() & 0xFFFF0000);
        sens.setCalibration3(upThreshold | value);
    }
    
    public static int GetUpThreshold(Sensor sens)
    {
        int upThreshold = (int)(sens.getCalibration3() & 0x0000FFFF);
        return upThreshold;
    }
    
    /**
     * Calibration4 uses the same split: the stable minimum sits in the upper 16 bits and the
     * stable maximum in the lower 16.
     */
    public static void SetStableMinThresh(Sensor sens, int value)
    {
        int stableMinThresh = (int)(sens.getCalibration4() & 0x0000FFFF);
        sens.setCalibration4(stableMinThresh | (value << 16));
    }
    
    public static int GetStableMinThresh(Sensor sens)
    {
        int tmp = (int) sens.getCalibration4();
        tmp = tmp & ~(0x0000FFFF);
        int stableMinThresh = tmp >> 16;
        return stableMinThresh;
    }
    
    public static void SetStableMaxThresh(Sensor sens, int value)
    {
        int stableMaxThresh = (int)(sens.getCalibration4() & 0xFFFF0000);
        sens.setCalibration4(stableMaxThresh | value);
    }
    
    public static int GetStableMaxThresh(Sensor sens)
    {
        int stableMaxThresh = (int)(sens.getCalibration4() & 0x0000FFFF);
        return stableMaxThresh;
    }
}
