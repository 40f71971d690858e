/*
 * Decodes thermocouple temperature readings and edits the matching sensor settings. Create reads a
 * signed 16-bit value from the start of a raw reading and divides it by ten to get degrees, and
 * getData wraps that value as a labelled datum. The static helpers write into a Sensor object
 * passed in: most clamp their inputs, store temperatures and hysteresis as tenths of a degree, and
 * then use dirty flags to record which configuration groups need sending. GetDefaults adds
 * threshold and calibration defaults on top of the base map, and CalibrateFrame builds an
 * eight-byte command that carries a temperature in tenths.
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

public class ThermocoupleBase extends _ApplicationBase {
    public static final long BelroniaApplicationID = 86;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * Degrees, set by Create from the raw tenths-of-a-degree value or through setTemp.
     */
    public Double Temp;
    public Double getTemp() {
        return Temp;
    }

    public void setTemp(Double Temp) {
        this.Temp = Temp;
    }

    public List<Datum> Data;

    /**
     * Builds a new one-entry list labelled Temperature from Temp on each call, so it reflects any
     * later setTemp.
     */
    public List<Datum> getData() {
        return Arrays.asList(
        new Datum("Temperature", Temp)
        );
    }


    static public ThermocoupleBase Create(int state, byte[] rawData) throws Exception {
        ThermocoupleBase obj = new ThermocoupleBase();

        // The division happens in double, so a raw value of 235 gives 23.5 and a raw value of -15
        // gives -1.5.
        obj.Temp = (double) BitConverter.toInt16(rawData, 0) / 10.0;

        return obj;
    }

    static public Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Starts from the base defaults and then adds or overrides the threshold and calibration
        // entries below.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultMinimumThreshold",-1000L);
        dic.put("DefaultMaximumThreshold",12000L);
        dic.put("DefaultCalibration1", (long) 0);
        dic.put("DefaultCalibration2", (long) -1);
        dic.put("DefaultCalibration3", (long) -1);
        dic.put("DefaultCalibration4", (long) -1);
 
        return dic;
    }

    /**
     * Byte 0 and byte 5 are fixed values. Bytes 1 to 4 take the first four bytes of the converted
     * sensor ID, and bytes 6 and 7 hold the temperature in tenths, truncated toward zero, so 23.47
     * is sent as 234.
     */
    static public byte[] CalibrateFrame(long sensorID, double temp)
    {
	    byte[] api = new byte[8];

		api[0] = (byte) 0x74;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = (byte) 3;
		System.arraycopy(BitConverter.getBytes((short) (temp * 10)), 0, api, 6, 2);
	    return api;
    }

    static public void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
    {
        // ReportInterval is assigned without clamping. The active interval is then lowered to
        // match it, so it never exceeds the report interval; for example, a heartbeat of 10 with
        // an active interval of 15 sets the active interval to 10.
        sens.ReportInterval = heartBeat;
        if (sens.getReportInterval() < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }

        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    static public void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(activeStateInterval);
        if (sens.getReportInterval() < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }

        // Clamped to 0..250, so an input of 300 is stored as 250 and an input of -4 is stored as
        // 0.
        if (transmitIntervalLink < 0)
        {
            transmitIntervalLink = 0;
        }
        else if(transmitIntervalLink > 250)
        {
            transmitIntervalLink = 250;
        }

        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    static public void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate)
    {
        // Recovery is clamped to 0..10 before it is stored.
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

    static public void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate)
    {
        // The measurement count is stored as given, with no range check in this method.
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);

        if (hysteresis < 0.0)
        {
            hysteresis = 0.0;
        }

        if (hysteresis > 5.0)
        {
            hysteresis = 5.0;
        }

        // Stored in tenths with truncation, so 2.5 becomes 25 and 0.37 becomes 3.
        sens.setHysteresis((long)(hysteresis * 10.0));

        {
            // The minimum is scaled to tenths and clamped to the inherited bounds first, because
            // the maximum is then checked against this final minimum.
            sens.setMinimumThreshold((long)(minimumThreshold * 10.0));

            if (sens.getMinimumThreshold() < DefaultMinimumThreshold)
            {
                sens.setMinimumThreshold(DefaultMinimumThreshold);
            }

            if (sens.getMinimumThreshold() > DefaultMaximumThreshold)
            {
                sens.setMinimumThreshold(DefaultMaximumThreshold);
            }
        }

        {
            sens.setMaximumThreshold((long)(maximumThreshold * 10));

            if (sens.getMaximumThreshold() < DefaultMinimumThreshold)
            {
                sens.setMaximumThreshold(DefaultMinimumThreshold);
            }
            if (sens.getMaximumThreshold() > DefaultMaximumThreshold)
            {
                sens.setMaximumThreshold(DefaultMaximumThreshold);
            }

            // If the clamped maximum falls below the minimum, the maximum is raised to equal it.
            if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
            {
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            }
        }

        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    static public void UpdateSensorCalibration(Sensor sens, double actualTemp, Boolean sendSensorUpdate) throws Exception {
        long temp = Long.MIN_VALUE;
        
        {
            // input 23.5, So save 235
            temp = (long)(actualTemp * 10L);
        }


        
        // The scaled value is checked against the inherited threshold bounds, and an out-of-range
        // value throws before any sensor field changes.
        if (temp < DefaultMinimumThreshold || temp > DefaultMaximumThreshold)
        {
            throw new Exception("Calibration value out of range!");
        }

        sens.setCalibration1(temp);

        // Both profile dirty flags are cleared, and the pending control command flag carries the
        // request to send.
        sens.setProfileConfig1Dirty(false);
        sens.setProfileConfig2Dirty(false);
        sens.setPendingActionControlCommand(sendSensorUpdate);
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer Offset, Integer failedTransmissionsBeforeLinkMode)

{
    Map<String,Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);


    Boolean generalConfig1 = false;
    Boolean generalConfig2 = false;
    Boolean profileConfig1 = false;

    // A null argument leaves that setting untouched and its group flag false.
    if (heartBeat != null)
    {
        // Clamped to 0.017..720 before it is used as a bound for the aware interval.
        if (heartBeat < 0.017)
        {
            heartBeat =  0.017;
        }
        if (heartBeat > 720.0)
        {
            heartBeat =  720.0;
        }

        if (awareStateHeartBeat != null)
        {
            if (heartBeat < awareStateHeartBeat)
            {
                awareStateHeartBeat =  heartBeat;
            }
        }
        else
        {
            // When no aware interval is given, the sensor's current active interval is lowered to
            // the new heartbeat if it is larger.
            if (heartBeat < sens.getActiveStateInterval())
            {
                sens.setActiveStateInterval( heartBeat != null ? heartBeat :  _ApplicationBase.DefaultReportInterval);
            }
        }

        sens.ReportInterval =  heartBeat != null ? heartBeat :  _ApplicationBase.DefaultReportInterval;
        generalConfig1 = true;
    }


    if (awareStateHeartBeat != null)
    {
        if (awareStateHeartBeat <  0.017)
        {
            awareStateHeartBeat =  0.017;
        }
        if (awareStateHeartBeat > 720.0)
        {
            awareStateHeartBeat =  720.0;
        }

        if (heartBeat != null)
        {
            if (heartBeat < awareStateHeartBeat)
            {
                awareStateHeartBeat =  heartBeat;
            }
        }
        else
        {
            // Without a new heartbeat, the aware interval is capped by the sensor's current
            // ReportInterval.
            if (sens.ReportInterval < awareStateHeartBeat)
            {
                awareStateHeartBeat =  sens.ReportInterval;
            }
        }

        sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat :  _ApplicationBase.DefaultActiveStateInterval);
        generalConfig1 = true;
    }


    if (assessmentsPerHeartBeat != null)
    {
        if (assessmentsPerHeartBeat < 1)
        {
            assessmentsPerHeartBeat = 1;
        }
        if (assessmentsPerHeartBeat > 250)
        {
            assessmentsPerHeartBeat = 250;
        }

        sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
        profileConfig1 = true;
    }

    if (minimumThreshold != null)
    {
        // Degrees are scaled to tenths and clamped to -2000..13500, so 1400.0 is stored as 13500
        // and -250.0 as -2000.
        double min = minimumThreshold * 10.0;
        if (min < -2000.0)
        {
            min = -2000.0;
        }
        if (min > 13500.0)
        {
            min =  13500.0;
        }
        long minval = (long)min;
        sens.setMinimumThreshold(minval);
        profileConfig1 = true;
    }

    if (maximumThreshold != null)
    {
        double max = maximumThreshold * 10.0;
        if (max < -2000.0)
        {
            max = -2000.0;
        }
        if (max > 13500.0)
        {
            max = 13500.0;
        }
        long maxval = (long)max;
        sens.setMaximumThreshold(maxval);
        // The maximum is compared with the minimum already stored, which may have just been set
        // above, and is raised to it if lower.
        if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
        {
            sens.setMaximumThreshold(sens.getMinimumThreshold());
        }
        profileConfig1 = true;
    }


    if (Hysteresis != null)
    {
        double hysts = Hysteresis;
        if (hysts < 0)
        {
            hysts =  0;
        }
        // Hysteresis here is clamped to 0..5.0 degrees before scaling, so the stored value can
        // reach 50 tenths.
        if (hysts > 5.0)
        {
            hysts =  5.0;
        }
        // Truncation to tenths means 2.57 becomes 25.
        long hyst = (long)(hysts * 10);
        sens.setHysteresis(hyst);
        profileConfig1 = true;
    }


    if (Offset != null)
    {
        // Clamped to -50..50 and stored times ten in Calibration1, so an offset of 7 becomes 70
        // and 80 becomes 500. It marks general config 2, not the profile group.
        long offset = Offset != null ? Offset : 0;
        if (offset < -50L)
        {
            offset = -50L;
        }
        if (offset > 50L)
        {
            offset = 50L;
        }
        sens.Calibration1 = offset * 10;
        generalConfig2 = true;
    }


    // Clamped to 0..10 and stored as Recovery.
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
        sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
        generalConfig2 = true;
    }

    // All three flags are overwritten, so a group that this call did not change is reset to not
    // dirty, even if an earlier call had marked it.
    sens.setGeneralConfig1Dirty(generalConfig1);
    sens.setGeneralConfig2Dirty(generalConfig2);
    sens.setProfileConfig1Dirty(profileConfig1);
}
   
}
