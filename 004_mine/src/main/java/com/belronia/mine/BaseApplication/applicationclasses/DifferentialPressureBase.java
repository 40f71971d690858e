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

/******************************************************************************
* Partial class that represents a Sensor of Application Type: Differential Pressure.
******************************************************************************/
public class DifferentialPressureBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 103L;
    public List<Datum> Data;
    /**
     * Create fills both readings from signed 16-bit raw values divided by 10, so a raw 1234
     * becomes 123.4.
     */
    public Double Pascal;
    public Double Temperature;

    public DifferentialPressureBase()
    {
    }

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    /***************************************************
    *   Pascal
    ***************************************************/
    public Double getPascal()
    {
        return this.Pascal;
    }

    public void setPascal(Double Pascal)
    {
        this.Pascal = Pascal;
    }

    /***************************************************
    *   Temperature
    ***************************************************/
    public Double getTemperature()
    {
        return this.Temperature;
    }

    public void setTemperature(Double Temperature)
    {
        this.Temperature = Temperature;
    }

    /**************************************************
    *Populates Data object with current Sensor properties values.
    **************************************************/
    @Override
    public List<Datum> getData()
    {
        return Arrays.asList(
        new Datum("Pascal", this.Pascal), 
        new Datum("Temperature", this.Temperature));
    }

    //Generates a new DifferentialPressureBase object
    public static DifferentialPressureBase Create(int receivedSignalStrengthIndicator, byte[] rawData)
 throws Exception
    {
        DifferentialPressureBase dpb = new DifferentialPressureBase();
        // Pressure is read from bytes 0-1 and temperature from bytes 2-3, so rawData needs at
        // least four bytes. A raw -50 gives -5.0.
        dpb.setPascal((double)BitConverter.toInt16(rawData , 0) / 10);
        dpb.setTemperature((double)BitConverter.toInt16(rawData , 2) / 10);
        return dpb;
    }


    /**************************************************
    *Generates Dictionary of default values specific to this Application type and given Firmware Version and Platform.
    **************************************************/
    public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration platform)
    {
        // Starts from the shared defaults. Keys put below replace any entries of the same name
        // from that map.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, platform);
        dic.put("DefaultHysteresis", 0L);
        // Thresholds are in tenths of a pascal, so ±5000 matches the ±500 clamp in SensorEdit (500
        // * 10).
        dic.put("DefaultMaximumThreshold", 5000L);
        dic.put("DefaultMinimumThreshold", -5000L);
        dic.put("DefaultCalibration1", 0L);
        dic.put("DefaultCalibration2", 850L);
        dic.put("DefaultCalibration3", -400L);
        // 4294967295 is 2^32 - 1, with every bit of an unsigned 32-bit field set.
        dic.put("DefaultCalibration4", 4294967295L);
        return dic;
    }


    /**************************************************
    *Generates calibration value for sensor.
    *@param sensorID SensorID of target sensor.
    *@param pascal Current reading of the Differential Pressure sensor (to Apply as calibration value).
    *@return byte array representing the calibration value.
    **************************************************/
    public static byte[] getCalibrationValue(long sensorID, double pascal)
    {
        // The cast truncates toward zero, so 12.9 becomes 12 and any reading between -1 and 1
        // counts as zero.
        int tempPascal = (int)pascal;
        // The eight-byte message is a fixed leading byte, four bytes from the sensor ID, a mode
        // byte at index 5, then two value bytes at 6-7.
        byte[] api = new byte[8];
        api[0] = 116;

        byte[] b1 = (byte[])BitConverter.getBytes(sensorID);
        // Only the first four bytes of the ID's encoding are copied.
        System.arraycopy(b1, 0, api, 1, 4);

        // Mode 3 goes out when the truncated reading is zero, and bytes 6 and 7 then stay zero.
        // Mode 4 carries the value.
        if (tempPascal == 0)
        {
            api[5] = 3;
        }
        else
        {
            api[5] = 4;
        }
        if (tempPascal != 0)
        {
            b1 = (byte[])BitConverter.getBytes(tempPascal);
            // Only the first two bytes of the integer's encoding are copied, so the value must fit
            // in 16 bits to arrive whole.
            System.arraycopy(b1, 0, api, 6, 2);
        }

        return api;
    }


    /**************************************************
    *Sets Sensors Hearbeat properties.
    *@param sens sens(Sensor) object, the Sensor to edit.
    *@param interval Heartbeat minutes.
    *@param sendSensorUpdate Triggers sending of a Gateway command to change the Sensor's HeartBeat.
    **************************************************/
    public static void UpdateSensorHeartBeat(Sensor sens, double interval, Boolean sendSensorUpdate)
    {
        // Keeps the rule that the aware-state interval never exceeds the heartbeat. For example,
        // heartbeat 5 with aware 10 leaves both at 5.
        sens.ReportInterval = interval;
        if (sens.getReportInterval() < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        // The flag takes sendSensorUpdate as given, so passing false also clears an earlier
        // pending change.
        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }
    
    /**************************************************
    *Obsolete, use Generation specific Overload.
    *@deprecated Obsolete, use Generation specific Overload.
    **************************************************/
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartbeat, double awareSeconds, int linkTransmitInterval, Boolean sendSensorUpdate)
    {
        // Both intervals are stored before the check so it can pull the aware interval down to the
        // heartbeat.
        sens.ReportInterval = heartbeat;
        sens.setActiveStateInterval(awareSeconds);
        
        if (sens.getReportInterval() < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        
        // The link transmit interval is clamped to 0..250.
        if (linkTransmitInterval < 0)
        {
            linkTransmitInterval = 0;
        }
        else if (linkTransmitInterval > 250)
        {
            linkTransmitInterval = 250;
        }
        sens.TransmitIntervalLink = linkTransmitInterval;
        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }


    /**************************************************
    *Obsolete, use Generation specific Overload.
    *@deprecated Obsolete, use Generation specific Overload.
    **************************************************/
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int linkPingInterval, Boolean sendSensorUpdate)
    {
        // Clamped to 0..10 before it is stored as the recovery count.
        if (linkPingInterval < 0)
        {
            linkPingInterval = 0;
        }
        if (linkPingInterval > 10)
        {
            linkPingInterval = 10;
        }
        sens.setRecovery(linkPingInterval);
        sens.setGeneralConfig2Dirty(sendSensorUpdate);
    }


    /**************************************************
    *Obsolete, use Generation specific Overload.
    *@deprecated Obsolete, use Generation specific Overload.
    **************************************************/
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int sampleSetSize, double variance, double min, double max, Boolean sendSensorUpdate)
    {
        sens.setMeasurementsPerTransmission(sampleSetSize);
        // Variance is clamped to 0..5 and stored in tenths with truncation, so 2.37 becomes 23.
        if (variance < 0)
        {
            variance = 0;
        }
        if (variance > 5)
        {
            variance = 5;
        }
        sens.setHysteresis((long)(variance * 10));

        // Thresholds are stored in tenths with truncation, e.g. 12.39 becomes 123. Negative
        // results are raised to 0.
        sens.setMinimumThreshold((long)(min * 10));
        if (sens.getMinimumThreshold() < 0)
        {
            sens.setMinimumThreshold(0L);
        }
        if (sens.getMinimumThreshold() > sens.getCalibration4() / 100)
        {
            sens.setMinimumThreshold(sens.getCalibration4() / 100);
        }
        sens.setMaximumThreshold((long)(max * 10));
        if (sens.getMaximumThreshold() < 0)
        {
            sens.setMaximumThreshold(0L);
        }
        if (sens.getMaximumThreshold() > sens.getCalibration4() / 100)
        {
            sens.setMaximumThreshold(sens.getCalibration4() / 100);
        }
        // Runs after both thresholds are bounded, so the maximum never ends below the minimum.
        if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
        {
            sens.setMaximumThreshold(sens.getMinimumThreshold());
        }
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }


    /**************************************************
    *Sets Calibration values to the sensor and applies an offset to its current reading.
    *@param sens Sensor, the Sensor to be edited.
    *@param actualPascal Corrective pascal offset to be applied to current pascal reading.
    *@param sendSensorUpdate Triggers sending of a Gateway command to apply Calibration changes.
    **************************************************/
    public static void UpdateSensorCalibration(Sensor sens, double actualPascal, Boolean sendSensorUpdate)
    {
        double val = actualPascal;
        int extcal = 0;
        // A zero offset writes Calibration1 only. A non-zero offset writes Calibration2 only.
        if (val == 0)
        {
            sens.setCalibration1(32768L);                  //This prevents the Calibration from setting to 0.
        }
        else {
            val /= 1;                    //Resolution
            val *= 10;                   //DPS stores 10 times the value
            // For example, 12.34 becomes 123.4, rounds to 123, and Calibration2 becomes 0x8000 |
            // 123 = 32891. A negative offset is already negative as an int, so the OR leaves it as
            // is: -5 gives -50.
            val = Math.round(val);
            extcal = (int)val;
            sens.setCalibration2(0x8000 | extcal);                      //SET calbration2 MSBit FOR EXTERNAL CALIBRATED VALUE
        }
        // Both profile flags are cleared, so sendSensorUpdate drives only the pending action
        // command.
        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);
        sens.setPendingActionControlCommand(sendSensorUpdate);
    }

    /**************************************************
    *Initializes default values on Sensor of this Application type (DifferentialPressure).
    *@param sens Sensor object to be initialized.
    *@param maxTransducerValue max transducer value, 500 when null.
    *@param heartBeat Heartbeat interval in minutes.
    *@param awareStateHeartBeat Interval of aware state in minutes.
    *@param assessmentsPerHeartBeat number of sensor assessments per heartbeat.
    *@param minimumThreshold Minimum threshold.
    *@param maximumThreshold Maximum threshold.
    *@param awareStateBuffer Threshold value +/- buffer to define state.
    *@param stabilizationDelay Stabilization delay.
    *@param failedTransmissionsBeforeLinkMode number of failed transmissions before entering link mode.
    **************************************************/
    public static void SensorEdit(Sensor sens, Integer maxTransducerValue, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double awareStateBuffer, Integer stabilizationDelay, Integer failedTransmissionsBeforeLinkMode)
    {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType );
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;
        long minval= 0, maxval = 0;
        
        // Upper bound for both thresholds in pascals. A null gives 500, which matches the -500
        // lower bound.
        if (maxTransducerValue == null)
        {
            maxTransducerValue = 500;
        }

        // Update HeartBeat Rates                ****** HEARTBEAT VALUE MUST BE IN MINUTES ******
        if (heartBeat != null)
        {
            // 0.017 minutes is about one second (1.02 s), and 720 minutes is 12 hours.
            if (heartBeat < 0.017)
            {
                heartBeat = 0.017;
            }
            if (heartBeat > 720)
            {
                heartBeat = 720D;
            }
            // The aware interval is capped at the heartbeat. When no aware value is passed, the
            // stored one is lowered instead, so the rule still holds.
            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else {
                if (heartBeat < sens.getActiveStateInterval())
                {
                    sens.setActiveStateInterval((heartBeat != null) ? (double)heartBeat : _ApplicationBase.DefaultReportInterval);
                }
            }
            sens.ReportInterval = (heartBeat != null) ? (double)heartBeat : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }

        // Update AwareState HeartBeat Rates     ****** HEARTBEAT VALUE MUST BE IN MINUTES ******
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017)
            {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 720)
            {
                awareStateHeartBeat = 720D;
            }
            // This block must follow the heartbeat block. It caps against the heartbeat just set,
            // or against the stored ReportInterval when no heartbeat is passed. For example,
            // heartbeat 10 with aware 30 gives aware 10.
            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else {
                if (sens.ReportInterval < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }
            sens.setActiveStateInterval((awareStateHeartBeat != null) ? (double)awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
            generalConfig1 = true;
        }

        // Update Zone/Assessment set size limit
        if (assessmentsPerHeartBeat != null)
        {
            // Clamped to 1..250 measurements per transmission.
            if (assessmentsPerHeartBeat < 1)
            {
                assessmentsPerHeartBeat = 1;
            }
            if (assessmentsPerHeartBeat > 250)
            {
                assessmentsPerHeartBeat = 250;
            }
            sens.setMeasurementsPerTransmission((assessmentsPerHeartBeat != null) ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;
        }

        // Update Minimum Threshold
        if (minimumThreshold != null)
        {
            // The range is -500 up to maxTransducerValue. The value is stored in tenths with
            // truncation: 123.45 gives 1234 and -500 gives -5000.
            if (minimumThreshold < -500)
            {
                minimumThreshold = -500D;
            }
            if (minimumThreshold > maxTransducerValue)
            {
                minimumThreshold = maxTransducerValue.doubleValue();
            }
            minval = (long)(minimumThreshold * 10);
            sens.setMinimumThreshold(minval);
            profileConfig1 = true;
        }
        // Update Maximum Threshold
        if (maximumThreshold != null)
        {
            if (maximumThreshold < -500)
            {
                maximumThreshold = -500D;
            }
            if (maximumThreshold > maxTransducerValue)
            {
                maximumThreshold = maxTransducerValue.doubleValue();
            }
            maxval = (long)(maximumThreshold * 10);
            sens.setMaximumThreshold(maxval);
            // The maximum is raised to the minimum only when a maximum is passed. Setting only a
            // minimum leaves the stored maximum as it was.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
            {
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            }
            profileConfig1 = true;
        }

        // Update Buffer / Hysteresis
        if (awareStateBuffer != null)
        {
            // Clamped to 0..100 and stored in tenths, so 2.5 becomes 25.
            if (awareStateBuffer < 0)
            {
                awareStateBuffer = 0D;
            }
            if (awareStateBuffer > 100)
            {
                awareStateBuffer = 100D;
            }

            long hyst = (long)(awareStateBuffer * 10);
            sens.setHysteresis(hyst);
            profileConfig1 = true;
        }

        // Update Stabilization Delay
        if (stabilizationDelay != null)
        {
            // The delay is stored in Calibration3 unscaled, limited to 0..60000.
            if (stabilizationDelay < 0)
            {
                sens.setCalibration3(0L);
                profileConfig2 = true;
            }
            else if (stabilizationDelay > 60000)
            {
                sens.setCalibration3(60000L);
                profileConfig2 = true;
            }
            else {
                sens.setCalibration3((stabilizationDelay != null) ? (long)stabilizationDelay : Integer.parseInt(dic.get("DefaultCalibration3").toString()));
                profileConfig2 = true;
            }
        }

        // Update Failed Transmissions Before Link Mode
        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Clamped to 0..10 and stored as the recovery count.
            if (failedTransmissionsBeforeLinkMode < 0)
            {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10)
            {
                failedTransmissionsBeforeLinkMode = 10;
            }
            sens.setRecovery((failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            generalConfig2 = true;
        }

        // All four flags are overwritten, so a group this call did not touch is marked clean even
        // if it was dirty before.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

}
