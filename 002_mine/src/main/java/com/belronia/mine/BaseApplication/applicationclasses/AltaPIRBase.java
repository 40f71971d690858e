/*
 * Decodes and configures a motion-sensing application whose readings are a motion flag and an
 * integer state. Create builds an instance from the state and the first raw byte; getData exposes
 * both as named Datum entries, and setData reads them back in the same order. The static helpers
 * edit a Sensor's settings. SensorEdit clamps each supplied value, writes it to the sensor and
 * marks which configuration groups changed. SetRearmTime and SetReportImmediatelyOn pack two
 * settings into separate bit fields of Calibration1.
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

public class AltaPIRBase extends _ApplicationBase
{
    //1	    Motion	        BOOLEAN
    //1	    State	        INT32U
    public static final long BelroniaApplicationID = 101;
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;


    public boolean getMotion() {
        return Motion;
    }
    public void setMotion(boolean motion) {
        Motion = motion;
    }
    public boolean Motion;
    public int getState() {
        return State;
    }
    public void setState(int state) {
        State = state;
    }
    public int State;
    public List<Datum> Data;
    @Override
    public List<Datum> getData() {
        return (Arrays.asList(
                new Datum("Motion", Motion),
                new Datum("State", State)
        ));
    }
    /**
     * Expects the layout getData produces: index 0 is the motion flag and index 1 is the state.
     * Boolean.parseBoolean yields false for any text other than "true" in any case. A non-numeric
     * state makes Integer.parseInt throw NumberFormatException, and fewer than two entries throws
     * IndexOutOfBoundsException.
     */
    public void setData(List<Datum> data)
    {
        this.Motion = Boolean.parseBoolean(data.get(0).Data.toString());
        this.State = Integer.parseInt(data.get(1).Data.toString());
    }
    /**
     * The state comes from the caller, and only rawData[0] is read for the motion flag. Any
     * failure, such as an empty array, is rethrown as a plain Exception that carries only the
     * original message, so callers see neither the original exception type nor its stack trace.
     */
    public static AltaPIRBase Create(int state, byte[] rawData) throws Exception
    {
        AltaPIRBase obj = new AltaPIRBase();

        try
        {
            obj.State = state;
            obj.Motion = BitConverter.ToBoolean(rawData[0]);
            return obj;
        }
        catch (Exception ex)
        {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Starts from the shared defaults and overrides the thresholds and calibration words for this
     * type. DefaultCalibration1 0x10005 fits the Calibration1 layout used below: the low 16 bits,
     * 0x0005, give a rearm time of 5, and bits 16 to 23 give report-immediately-on 1.
     * DefaultCalibration2 25 is the same sensitivity that SensorEdit falls back to.
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
        {
            Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
            dic.put("DefaultHysteresis", 1L);
            dic.put("DefaultMinimumThreshold", 2000L);
            dic.put("DefaultMaximumThreshold", 3L);
            dic.put("DefaultCalibration1", (long)0x10005);
            dic.put("DefaultCalibration2", 25L);
            dic.put("DefaultCalibration3", (long)0x1000000);
            dic.put("DefaultCalibration4", (long)0x0d480960);
            return dic;
        }


    /**
     * The active-state interval is lowered to the new heartbeat when it would otherwise be longer.
     * GeneralConfig1Dirty is set only in that case, so a heartbeat change that leaves the active
     * interval alone marks nothing dirty.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartbeat;

        if (sens.getReportInterval() < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
            sens.setGeneralConfig1Dirty(sendSensorUpdate);
        }
    }

    /**
     * Every argument is optional: null leaves that setting as it is and does not mark its group
     * dirty. Heartbeats are clamped to 0.017 to 720, and the aware-state heartbeat is held no
     * higher than the heartbeat. For example, heartBeat 10 with awareStateHeartBeat 30 stores 10
     * for both intervals. awareStateHeartBeat 60 on its own, with a stored report interval of 30,
     * stores 30.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer enterAwareStateWhen, Integer timeToReArm, Integer sensitivity, Integer reportImmediatelyOn, Integer failedTransmissionsBeforeLinkMode)
    {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false; //heart beats
        Boolean generalConfig2 = false; //recovery
        Boolean profileConfig1 = false; //hysteresis, report immediately on, rearm timer,
        Boolean profileConfig2 = false; //sensitivity

        if(heartBeat != null)
        {
            if(heartBeat < 0.017) heartBeat = 0.017; //one second;
            if(heartBeat > 720.0) heartBeat = 720.0; //12 hours;

            //Set awareness to min
            if(awareStateHeartBeat != null)
            {
                if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
            }
            else if(heartBeat < sens.getActiveStateInterval())
            {
                sens.setActiveStateInterval(heartBeat !=null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            }
            sens.ReportInterval = heartBeat !=null ? heartBeat : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }
        if(awareStateHeartBeat != null)
        {
            if(awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
            if(awareStateHeartBeat > 720.0) awareStateHeartBeat = 720.0;

            //Set awareness to min
            if(heartBeat != null)
            {
                if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
            }
            else if(sens.getReportInterval() < awareStateHeartBeat)
            {
                awareStateHeartBeat = sens.getReportInterval();
            }
            sens.setActiveStateInterval(awareStateHeartBeat !=null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
            generalConfig1 = true;
        }
        if(enterAwareStateWhen != null)
        {
            // Values outside 0 to 2 are dropped silently: hysteresis stays unchanged and
            // profileConfig1 is not set.
            if(enterAwareStateWhen <= 2 && enterAwareStateWhen >= 0)
            {
                sens.setHysteresis(enterAwareStateWhen != null ? enterAwareStateWhen: 1L);
                profileConfig1 = true;
            }
        }
        if(timeToReArm != null)
        {
            if(timeToReArm < 1) timeToReArm = 1;
            if(timeToReArm > 600) timeToReArm = 600;//10 mins
            // The 1 to 600 clamp keeps the value inside the 16-bit rearm field that SetRearmTime
            // writes.
            SetRearmTime(sens, timeToReArm != null ? timeToReArm : 5);
            profileConfig1 = true;
        }
        if(sensitivity != null)
        {
            if(sensitivity < 20) sensitivity = 20;
            if(sensitivity > 100) sensitivity = 100;
            sens.setCalibration2(sensitivity != null ? sensitivity : 25L);
            profileConfig2 = true;
        }
        if(reportImmediatelyOn != null)
        {
            // Any value other than 1, including 2 or a negative number, is stored as 0.
            SetReportImmediatelyOn(sens, reportImmediatelyOn == 1 ? 1 : 0);
            profileConfig1 = true;
        }
        if(failedTransmissionsBeforeLinkMode != null)
        {
            if(failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
            if(failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;
            sens.setRecovery(failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            generalConfig2 = true;
        }

        // All four flags are assigned, false ones included, so a group marked dirty earlier (for
        // example by UpdateSensorHeartBeat) is cleared when this edit did not touch it.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

    /**
     * Replaces bits 0 to 15 of Calibration1 and keeps the higher bits. value must fit in 16 bits,
     * because anything larger is ORed into the report-immediately-on field. With Calibration1
     * 0x10005 and value 30, the result is 0x1001E.
     */
    public static void SetRearmTime(Sensor sens, int value)
    {
        int Temp = (int)(sens.getCalibration1() & ~0xFFFFL);
        Temp = Temp | value;
        sens.setCalibration1(Temp);
    }

    public static int GetRearmTime(Sensor sens)
    {
        return (int)(sens.getCalibration1() & 0x0000FFFFL);
    }

    /**
     * Replaces bits 16 to 23 of Calibration1. The (byte) cast sign-extends, so only values 0 to
     * 127 leave the higher bits alone; SensorEdit passes only 0 or 1. With Calibration1 0x1001E
     * and value 0, the result is 0x1E.
     */
    public static void SetReportImmediatelyOn(Sensor sens, int value)
    {
        int Temp = (int)(sens.getCalibration1() & ~0xFF0000L);
        Temp = Temp | ((byte)value << 16);
        sens.setCalibration1(Temp);

    }

    /**
     * Reads bits 16 to 23 back, so 0x1001E gives 1.
     */
    public static int GetReportImmediatelyOn(Sensor sens)
    {
        return (int)((sens.getCalibration1() & 0x00FF0000) >> 16);

    }

}
