/*
 * Turns a seat sensor message into an object with an occupied flag and a resistance in kilo-ohms,
 * and supplies the defaults and clamped configuration edits for that sensor type. Create reads the
 * payload. GetDefaults layers six threshold and calibration values over the base defaults. The
 * static Update and SensorEdit helpers write interval, threshold and calibration values onto a
 * Sensor, clamped to fixed ranges, and then set the dirty flag of each configuration group they
 * touch.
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

public class SeatBase extends _ApplicationBase
{
    public static long BelroniaApplicationID = 51;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    
    private double KOhms;
    private boolean Occupied;

    public double getKOhms() 
    {
        return KOhms;
    }



    public Boolean getOccupied() 
    {
        return Occupied;
    }


    public void setKOhms(double kohms) 
    {
        KOhms = kohms;
    }



    public void setOccupied(Boolean occupied) 
    {
        Occupied = occupied;
    }



    /** 
     Gets the Datum Objects that represent the unique data of this application class
    */
    @Override
    public List<Datum> getData()
    {

        // Builds a new fixed-size list from the current field values on every call, so later
        // changes to KOhms or Occupied show up on the next call.
        return Arrays.asList(
            new Datum("KOhms",KOhms),
            new Datum("Occupied",Occupied)
        );
    }

    /**
     * Holds whatever setData receives; getData builds its list from KOhms and Occupied instead, so
     * this field does not change getData's result.
     */
    public List<Datum> Data;

    /**
     Sets the Datum Objects that represent the unique data of this application class
    */
    public void setData(List<Datum> data)
    {
        Data = data;
    }


     

    public static SeatBase Create(int state, byte[] rawData) throws Exception
    {
        SeatBase obj = new SeatBase();
        // Any nonzero first byte counts as occupied, so 0x00 gives false and 0x01 or 0xFF gives
        // true.
        obj.setOccupied((rawData[0] == 0) ? false : true);

        try
        {
            // Reads the four bytes from offset 1 and divides by 1000, so a raw reading of 12000
            // becomes 12.0. If the read throws, KOhms keeps its default of 0.0 while Occupied is
            // still set.
            obj.KOhms = BitConverter.ToUInt32(rawData, 1) / 1000.0;
        }
        catch (Exception e)
        {
            // most likely, no OHm
        }

        return obj;
    }

    public static Map<String, Object> GetDefaults (Version version, eFirmwareGeneration platform)
    {
        // Starts from the base defaults and overwrites six keys. SensorEdit parses
        // DefaultMinimumThreshold from this map as its lower bound.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultMinimumThreshold",500L);
        dic.put("DefaultMaximumThreshold",5000L);
        dic.put("DefaultCalibration1",5000L);
        dic.put("DefaultCalibration2",1L);
        dic.put("DefaultCalibration3",1L);
        dic.put("DefaultCalibration4",1000L);

        return dic;
    }

    //constants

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

    public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;

    public static long DefaultMinimumThreshold = 500;
    public static long DefaultMaximumThreshold = 2000;

    public static long DefaultCalibration1 = 5000;
    public static long DefaultCalibration2 = 1;
    public static long DefaultCalibration3 = 1;
    public static long DefaultCalibration4 = 1000;

    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
    {
        // After the report interval is set, the active-state interval is lowered to match it if it
        // is longer, so the active interval never ends up longer than the heartbeat.
        sens.setReportInterval(heartbeat);
        if (sens.getReportInterval() < sens.getActiveStateInterval()) {
        	sens.setActiveStateInterval(sens.getReportInterval());
        }
        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(activeStateInterval);
        // Clamps the link interval to 0 through 250, so -5 is stored as 0 and 300 as 250.
        if (transmitIntervalLink < 0)
        {
            transmitIntervalLink = 0;
        }
        else if (transmitIntervalLink > 250)
        {
            transmitIntervalLink = 250;
        }
        sens.TransmitIntervalLink = transmitIntervalLink;

        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
    {
        // Clamps recovery to 0 through 10 before it is stored.
        if (recovery < 0)
        {
            recovery = 0;
        }
        if (recovery > 10)
        {
            recovery = 10;
        }
        sens.Recovery = recovery;

        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double maximumThreshold, Boolean sendSensorUpdate)
    {
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);

        // Scales the threshold by 1000 and then clamps it to DefaultMinimumThreshold through
        // 10000. For example 0.3 becomes 300 and is raised to 500, and 12 becomes 12000 and is
        // capped at 10000.
        sens.setMaximumThreshold((long)(maximumThreshold * 1000));

        if (sens.getMaximumThreshold() < DefaultMinimumThreshold)
        {
        	sens.setMaximumThreshold(DefaultMinimumThreshold);
        }

        if (sens.getMaximumThreshold() > 10000)
        {
        	sens.setMaximumThreshold(10000);
        }

        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    @Deprecated
    public static void UpdateSensorProfileConfig2(Sensor sens, double assessmentInterval, Boolean sendSensorUpdate) throws Exception
    {
    	// Stores the interval scaled by 1000 into Calibration1 without clamping, so 2.5 becomes
    	// 2500.
    	sens.setCalibration1((long)(assessmentInterval * 1000));

    	sens.setProfileConfig2Dirty(sendSensorUpdate);
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Double maximumThreshold, Double assessmentInterval, Integer failedTransmissionsBeforeLinkMode)
    {
        // Each argument is optional: a null argument leaves that setting alone. Defaults are taken
        // for the sensor's own firmware version and generation.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        if(heartBeat != null)
        {
            // Clamps the heartbeat to 0.017 through 720, so 1000 becomes 720.0.
            if (heartBeat < .017)
            {
                heartBeat = .017;
            }
            if (heartBeat > 720)
            {
                heartBeat = 720.0;
            }

            // If an aware-state heartbeat is also given, that value is lowered to the new
            // heartbeat here. Otherwise the sensor's stored active-state interval is lowered
            // instead, so the active interval never exceeds the report interval.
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
                    sens.setActiveStateInterval((heartBeat != null) ? (double)heartBeat : _ApplicationBase.DefaultReportInterval);
                }
            }

            sens.ReportInterval = (heartBeat != null) ? (double)heartBeat : _ApplicationBase.DefaultReportInterval;

            generalConfig1 = true;
        }
        // Applies the same 0.017 to 720 clamp to the aware-state heartbeat. It is then capped by
        // the new heartbeat when one was given, or else by the stored ReportInterval. For example,
        // an aware value of 900 with a stored report interval of 10 ends up as 10.
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < .017)
            {
                awareStateHeartBeat = .017;
            }
            if (awareStateHeartBeat > 720)
            {
                awareStateHeartBeat = 720.0;
            }

            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else
            {
                if (sens.ReportInterval < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }

            sens.setActiveStateInterval((awareStateHeartBeat != null) ? (double)awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);

            generalConfig1 = true;
        }

        if (maximumThreshold != null)
        {
            // Scales by 1000 and raises the result to the per-version default minimum from the
            // map. For example 0.2 gives 200, which becomes 500.
            long max = (long)(maximumThreshold * 1000);

            if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
            {
                max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }

            if (max > 10000)
            {
                max = 10000;
            }

            sens.setMaximumThreshold(max);

            // This runs after the 10000 cap and keeps it. A minimum of 2000 with a maximum of 1000 gives 10000.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
            {
            	sens.setMaximumThreshold(Math.min(sens.getMinimumThreshold() * 10, 10000));
            }

            profileConfig1 = true;
        }

        if(assessmentInterval != null)
        {
            // Clamps the interval to 1 through 600 before scaling by 1000 into Calibration1, so
            // 0.5 is stored as 1000 and 700 as 600000.
            if (assessmentInterval < 1)
            {
                assessmentInterval = 1.0;
            }
            if (assessmentInterval > 600)
            {
                assessmentInterval = 600.0;
            }

            long hyst = (long)(assessmentInterval * 1000);

            sens.setCalibration1(hyst);

            profileConfig2 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Clamps the count to 0 through 10 and stores it as Recovery, which belongs to the
            // GeneralConfig2 group.
            if (failedTransmissionsBeforeLinkMode < 0)
            {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10)
            {
                failedTransmissionsBeforeLinkMode = 10;
            }

            sens.Recovery = (int)((failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);

            generalConfig2 = true;
        }

        // All four flags are written even for groups this call did not touch, so a group that was
        // not edited is set to not dirty.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }
}
