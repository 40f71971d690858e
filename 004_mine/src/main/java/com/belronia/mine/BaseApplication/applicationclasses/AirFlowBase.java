/*
 * Turns a payload into a flow flag and a KOhms value, and edits the interval, threshold,
 * hysteresis and assessment settings of a Sensor record. Create decodes the payload into the two
 * fields that getData reports as named datums. SensorEdit clamps each non-null argument, scales
 * some of them by 1000 into the sensor's long fields, and sets one dirty flag per configuration
 * group. UpdateSensorHeartBeat is a lighter path that changes only the report interval.
 * GetDefaults layers threshold and calibration defaults over the base map.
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

public class AirFlowBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 52;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public List<Datum> Data;

    public double KOhms;

    public double getKOhms() {
        return KOhms;
    }

    public void setKOhms(double KOhms) {
        this.KOhms = KOhms;
    }

    public boolean Flowing;

    public boolean isFlowing() {
        return Flowing;
    }

    public void setFlowing(boolean Flowing) {
        this.Flowing = Flowing;
    }

    @Override
    public List<Datum> getData()
    {
        // KOhms and Flowing are primitives, so both datums always carry a value, 0 and false until
        // Create or a setter assigns one.
        return Arrays.asList(
                new Datum("KOhms", KOhms),
                new Datum("Flowing", Flowing)
        );
    }

    public static AirFlowBase Create(int state,
                                     byte[] rawData) throws Exception
    {
        AirFlowBase obj = new AirFlowBase();
        // Byte 0 holds the flag; bytes 1 to 4 hold an unsigned 32-bit value divided by 1000, so
        // raw 4700 gives 4.7.
        obj.Flowing = BitConverter.ToBoolean(rawData[0]);
        obj.KOhms = (BitConverter.toUInt32(rawData, 1) / 1000.000000);
        return obj;
    }

    public static Map<String, Object> GetDefaults (Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        // These defaults are added as long values on top of whatever the base map holds; putting a
        // key that is already present replaces it.
        dic.put("DefaultMinimumThreshold", (long) 1000);
        dic.put("DefaultMaximumThreshold", (long) 9000);
        dic.put("DefaultCalibration1", (long) 1000);
        dic.put("DefaultCalibration2", (long) 2);
        dic.put("DefaultCalibration3", (long) 1);
        dic.put("DefaultCalibration4", (long) 1000);
        return dic;
    }

    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
    {
        // The report interval is taken as given without clamping, and the active interval is
        // lowered only if it would otherwise exceed it.
        sens.ReportInterval = heartbeat;
        if (sens.ReportInterval < sens.ActiveStateInterval) sens.ActiveStateInterval = sens.ReportInterval;

        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold,
                                  Double Hysteresis, Double AssessmentInterval, Integer failedTransmissionsBeforeLinkMode)
    {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        if (heartBeat != null) //Verify that params are valid
        {
            // The heartbeat is clamped to 0.017..720. An aware value above it is cut down to it,
            // and with no aware value the sensor's stored active interval is lowered instead.
            if(heartBeat < 0.017) heartBeat = 0.017;
            if(heartBeat > 720) heartBeat = 720d;

            if(awareStateHeartBeat != null)
            {
                if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
            }
            else
            {
                if(heartBeat < sens.ActiveStateInterval) sens.ActiveStateInterval = heartBeat;
            }
            sens.ReportInterval = (heartBeat != null) ? heartBeat : DefaultReportInterval;
            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null) //Verify that params are valid
        {
            if(awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
            if(awareStateHeartBeat > 720) awareStateHeartBeat = 720d;

            if(heartBeat != null)
            {
                if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
            }
            else
            {
                // Without a new heartbeat, the cap is the sensor's current report interval.
                if(sens.ReportInterval < awareStateHeartBeat) awareStateHeartBeat = sens.ReportInterval;
            }
            sens.ActiveStateInterval = (awareStateHeartBeat != null) ? awareStateHeartBeat : DefaultActiveStateInterval;
            generalConfig1 = true;
        }

        if (assessmentsPerHeartBeat != null) //Verify that params are valid
        {
            // The value is clamped to 1..250 before it is stored as MeasurementsPerTransmission.
            if(assessmentsPerHeartBeat < 1) assessmentsPerHeartBeat = 1;
            if(assessmentsPerHeartBeat > 250) assessmentsPerHeartBeat = 250;
            sens.MeasurementsPerTransmission = (assessmentsPerHeartBeat != null) ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString());
            profileConfig1 = true;
        }

        if (minimumThreshold != null) //Verify that params are valid
        {
            long minval = 0;
            // The input is scaled by 1000, clamped to 0..100000 and truncated, so 2.5 becomes 2500
            // and 150 becomes 100000.
            double min = minimumThreshold * 1000.0d;
            if (min < (double)0) min = (double)0;
            if (min > (double)100000) min = (double)100000;
            minval = (long) min;
            sens.MinimumThreshold = minval;
            profileConfig1 = true;
        }

        if (maximumThreshold != null) //Verify that params are valid
        {
            long maxval = 0;
            double max = maximumThreshold * 1000.0d;
            if (max < (double)0) max = (double)0;
            if (max > (double)100000) max = (double)100000;
            maxval = (long) max;
            sens.MaximumThreshold = maxval;
            // This check runs after the minimum block, so passing minimum 5 and maximum 3 stores
            // 5000 for both; with no new minimum, the sensor's stored minimum is used.
            if(sens.MaximumThreshold < sens.MinimumThreshold) sens.MaximumThreshold = sens.MinimumThreshold;
            profileConfig1 = true;
        }

        if (Hysteresis != null) //Verify that params are valid
        {
            long hyst = 0;
            double hysts = Hysteresis;
            if (hysts < (double)0) hysts = (double)0;
            if (hysts > 10) hysts = 10;
            // Hysteresis is not scaled: it is clamped to 0..10 and the cast drops the fraction, so
            // 2.7 stores 2.
            hyst = (long) hysts;
            sens.Hysteresis = hyst;
            profileConfig1 = true;
        }

        if (AssessmentInterval != null) //Verify that params are valid
        {
            long assessmentInt = 0;
            // The value is scaled by 1000 and clamped to 0..600000 before it is stored in
            // Calibration1, so 30 stores 30000; this is the only change that marks profile config
            // 2.
            double assessmentInterval = AssessmentInterval * 1000.0d;
            if (assessmentInterval < (double)0) assessmentInterval = (double)0;
            if (assessmentInterval > (double)600000) assessmentInterval = (double)600000;
            assessmentInt = (long) assessmentInterval;
            sens.Calibration1 = assessmentInt;
            profileConfig2 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null) //Verify that params are valid
        {
            // The value is clamped to 0..10 before it is stored as Recovery.
            if(failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
            if(failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;
            sens.Recovery = (failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode : DefaultRecovery;
            generalConfig2 = true;
        }

        // Flags are overwritten, so groups this call did not touch are cleared even if an earlier
        // edit had marked them.
        sens.GeneralConfig1Dirty = generalConfig1;
        sens.GeneralConfig2Dirty = generalConfig2;
        sens.ProfileConfig1Dirty = profileConfig1;
        sens.ProfileConfig2Dirty = profileConfig2;
    }
}
