/*
 * Models a pressure sensor application whose readings are stored in tenths of a unit. Create
 * decodes a raw reading into Pressure, and getData exposes it as a single named datum. The static
 * helpers work on a Sensor: GetDefaults supplies configuration defaults, CalibrateFrame builds a
 * calibration command, and SensorEdit and UpdateSensorHeartBeat clamp new settings and mark the
 * changed configuration groups dirty. Get/SetStabilizationDelay pack a 16-bit delay into the low
 * bits of Calibration3.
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

public class Pressure750PSIBase extends _ApplicationBase
{
    public static eApplicationProfileType getProfileType() { return ProfileType; }
    public static long BelroniaApplicationID = 144;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public double Pressure;
    public List<Datum> Data;

    @Override
    public List<Datum> getData()
    {
        // Arrays.asList returns a fixed-size list, so callers that try to add to or remove from
        // the result get UnsupportedOperationException.
        List<Datum> d = Arrays.asList(
                new Datum("Pressure", Pressure)
        );
        return d;
    }

    public static Pressure750PSIBase Create(int state, byte[] rawData) throws Exception
    {
        Pressure750PSIBase obj = new Pressure750PSIBase();

        // Reads the first two bytes as an unsigned 16-bit count of tenths, so a raw value of 7500
        // becomes 750.0 and the largest possible value is 6553.5.
        obj.Pressure =  (double) BitConverter.ToUInt16(rawData, 0) / 10.0;

        return obj;
    }


    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Starts from the base defaults and overrides the pressure entries; thresholds are in
        // tenths, so 7500 matches the 750.0 cap in SensorEdit.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 7500L);
        dic.put("DefaultCalibration1", 500L);
        dic.put("DefaultCalibration2", 4500L);
        dic.put("DefaultCalibration4", 7500L);

        // Calibration3 also holds the stabilization delay in its low 16 bits (see
        // GetStabilizationDelay), so its default differs by firmware platform.
        if (platform == eFirmwareGeneration.Alta || platform == eFirmwareGeneration.POEX) { dic.put("DefaultCalibration3", 197358L); }
        else
        {
            dic.put("DefaultCalibration3", 750L);
        }

        return dic;
    }


    /**
     * Firmware older than the given version gets an 8-byte frame of command 116, sensor id, mode
     * and actual value; newer firmware gets 11 bytes with the queue id and measured value added.
     * Casting to short and byte keeps only the low 16 and 8 bits of the inputs.
     */
    public static byte[] CalibrateFrame(long sensorID, int actualValue, int measuredValue, int queueID, Version sensorVersion) {
        byte[] api = null;
        if (sensorVersion.compareTo(new Version("25.46.42.8")) < 0) {
            api = new byte[8];
            int i = 0;
            api[i++] = 116;

            // Copies only the first four bytes that BitConverter produces for the 64-bit id, so
            // the id must fit that width.
            System.arraycopy(BitConverter.getBytes(sensorID), 0, api, i, 4);
            i += 4;

            // Mode 3 marks a zero-point calibration and 4 any other actual value; the newer frame
            // uses 5 and 6 in the same way.
            api[i++] = (byte) (actualValue == 0 ? 3 : 4);
            System.arraycopy(BitConverter.getBytes((short) actualValue), 0, api, i, 2);
            i += 2;
        } else {
            // newer firmware also carries the queue id and the measured value
            api = new byte[11];
            int i = 0;
            api[i++] = 116;

            System.arraycopy(BitConverter.getBytes(sensorID), 0, api, i, 4);
            i += 4;

            api[i++] = (byte) (actualValue == 0 ? 5 : 6);
            api[i++] = (byte) queueID;
            System.arraycopy(BitConverter.getBytes((short) actualValue), 0, api, i, 2);
            i += 2;
            System.arraycopy(BitConverter.getBytes((short) measuredValue), 0, api, i, 2);
            i += 2;
        }
        return api;
    }


    /**
     * Lowers the active-state interval when it would exceed the new report interval. The dirty
     * flag is assigned rather than only set, so passing false clears a pending update.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;

        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }


    /**
     * Each null argument leaves that setting untouched. Each non-null argument is clamped to its
     * range and marks the configuration group it belongs to.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double awareStateBuffer, Integer stabilizationDelay, Integer failedTransmissionsBeforeLinkMode)
    {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        if (heartBeat != null)
        {
            // The bounds run from 0.017, about one second per the existing comment, up to 720.
            if (heartBeat < .017) heartBeat = .017;  //Every second

            if (heartBeat > 720) heartBeat = 720.0;

            if (awareStateHeartBeat != null)
            {
                // The aware-state interval may not be longer than the heartbeat; if no aware value
                // is given, the sensor's current active interval is lowered instead.
                if (heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
            }
            else
            {
                if (heartBeat < sens.getActiveStateInterval()) sens.setActiveStateInterval(heartBeat != null ? heartBeat.doubleValue() : DefaultReportInterval);
            }

            sens.ReportInterval = heartBeat != null ? heartBeat.doubleValue() : DefaultReportInterval;
            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < .017) awareStateHeartBeat = .017;  //Every second

            if (awareStateHeartBeat > 720) awareStateHeartBeat = 720.0;

            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
            }
            else
            {
                // Without a new heartbeat, the aware interval is capped by the sensor's existing
                // report interval.
                if (sens.ReportInterval < awareStateHeartBeat) awareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat.doubleValue() : DefaultActiveStateInterval);
            generalConfig1 = true;
        }

        if(assessmentsPerHeartBeat != null)
        {
            if (assessmentsPerHeartBeat < 1) assessmentsPerHeartBeat = 1;

            if (assessmentsPerHeartBeat > 250) assessmentsPerHeartBeat = 250;

            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat.intValue() : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;
        }

        if (minimumThreshold != null)
        {
            if (minimumThreshold < 0.0) minimumThreshold = 0.0;
            if (minimumThreshold > 750.0) minimumThreshold = 750.0;

            // Stored in tenths, truncated: 12.34 becomes 123.
            long minval = (long) (minimumThreshold * 10.0);
            sens.setMinimumThreshold(minval);

            profileConfig1 = true;
        }

        if (maximumThreshold != null)
        {
            if (maximumThreshold < 0.0) maximumThreshold = 0.0;
            if (maximumThreshold > 750.0) maximumThreshold = 750.0;


            long maxval = (long) (maximumThreshold * 10.0);
            sens.setMaximumThreshold(maxval);

            // Keeps max at or above the current minimum; raising the minimum alone does not adjust
            // the maximum.
            if(sens.getMaximumThreshold() < sens.getMinimumThreshold())
            {
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            }

            profileConfig1 = true;
        }

        if (awareStateBuffer != null)
        {
            if (awareStateBuffer < 0.0) awareStateBuffer = 0.0;
            if (awareStateBuffer > 5.0) awareStateBuffer = 5.0;

            // The buffer range 0 to 5.0 becomes 0 to 50 tenths.
            long hyst = (long) (awareStateBuffer * 10.0);
            sens.setHysteresis(hyst);

            profileConfig1 = true;
        }

        if(stabilizationDelay != null)
        {
            // The 60000 cap keeps the delay within the 16 bits that SetStabilizationDelay packs it
            // into.
            if (stabilizationDelay < 0) stabilizationDelay = 0;
            else if (stabilizationDelay > 60000) stabilizationDelay = 60000;  //Up to 1 minute

            SetStabilizationDelay(sens, stabilizationDelay);
            profileConfig2 = true;
        }

        if(failedTransmissionsBeforeLinkMode != null)
        {
            if (failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;

            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode.intValue() : DefaultRecovery;

            generalConfig2 = true;
        }

        // All four flags are assigned on every call, so groups not touched by this edit are
        // cleared.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);

    }

    public static int GetStabilizationDelay(Sensor sensor)
    {
        // The cast binds before the mask, so the low 16 bits of Calibration3 are taken as 0 to
        // 65535.
        return (int) sensor.Calibration3 & 0xFFFF;
    }

    public static void SetStabilizationDelay(Sensor sensor, int value)
    {
        // Clears the low 16 bits and ORs in the value, so the value must lie in 0 to 65535 for the
        // upper bits to stay as they were.
        long Temporary = (sensor.Calibration3 & 0xFFFFFFFFFFFF0000L);
        sensor.Calibration3 = Temporary | value;
    }

}
