/*
 * Decodes pressure readings from a sensor's raw payload and supplies the configuration rules for
 * that sensor type. Create turns the first two payload bytes into a PSI value, and getData exposes
 * it as a named datum. GetDefaults, SensorEdit and the stabilization-delay accessors all work on
 * the same scale: thresholds and hysteresis are stored in tenths of a PSI, and the stabilization
 * delay sits in the low 16 bits of Calibration3. CalibrateFrame builds a calibration command whose
 * layout depends on the sensor firmware version.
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

public class Pressure3000PSIBase extends _ApplicationBase {
    public static long BelroniaApplicationID = 145;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    /**
     * Pressure in PSI, as decoded by Create.
     */
    public double Pressure;
    public List<Datum> Data;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    @Override
    public List<Datum> getData() {
        // Builds a new one-entry list from Pressure on each call.
        return Arrays.asList(
                new Datum("Pressure", Pressure)
        );
    }

    /**
     * Reads an unsigned 16-bit value from bytes 0 and 1 and scales it from tenths to PSI. For
     * example, a raw value of 12345 becomes 1234.5 PSI. The payload needs at least two bytes.
     */
    public static Pressure3000PSIBase Create(int state, byte[] rawData) throws Exception {
        Pressure3000PSIBase obj = new Pressure3000PSIBase();
        obj.Pressure = BitConverter.ToUInt16(rawData, 0) / 10.0;
        return obj;
    }

    /**
     * Starts from the base defaults and overrides the threshold and calibration entries.
     * Thresholds are in tenths of a PSI, so 30000 is the 3000 PSI ceiling that SensorEdit also
     * enforces. Only DefaultCalibration3 differs by platform.
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 30000L);

        dic.put("DefaultCalibration1", 500L);
        dic.put("DefaultCalibration2", 4500L);
        dic.put("DefaultCalibration4", 30000L);

        if (platform == eFirmwareGeneration.Alta || platform == eFirmwareGeneration.POEX) {
            dic.put("DefaultCalibration3", 197358L);
        } else {
            dic.put("DefaultCalibration3", 750L);
        }
        return dic;
    }

    /**
     * Sensors older than the given version get an 8-byte frame. Newer ones get an 11-byte frame
     * that also carries the queue ID and the measured value. In both layouts byte 5 depends on
     * whether actualValue is zero, and only the first four bytes of the sensor ID are copied.
     */
    public static byte[] CalibrateFrame(long sensorID, int actualValue, int measuredValue, int queueID, Version sensorVersion) {
        byte[] api = null;
        if (sensorVersion.compareTo(new Version("25.46.42.8")) < 0) {
            api = new byte[8];
            api[0] = 116;
            System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
            api[5] = (byte) (actualValue == 0 ? 3 : 4);
            // The short cast keeps only the low 16 bits of the value.
            System.arraycopy(BitConverter.getBytes((short) actualValue), 0, api, 6, 2);
        } else {
            api = new byte[11];
            api[0] = 116;
            System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
            api[5] = (byte) (actualValue == 0 ? 5 : 6);
            api[6] = (byte) queueID;
            System.arraycopy(BitConverter.getBytes((short) actualValue), 0, api, 7, 2);
            System.arraycopy(BitConverter.getBytes((short) measuredValue), 0, api, 9, 2);
        }
        return api;
    }

    /**
     * Sets the report interval and pulls the active-state interval down to it when it is larger,
     * so the aware-state rate is never slower than the normal rate.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate){
        sens.ReportInterval = heartBeat;
        if (sens.ReportInterval < sens.getActiveStateInterval()) {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    /**
     * Each non-null argument is clamped, applied to the sensor, and marks its configuration group
     * as changed. Null arguments leave that setting alone. The dirty flags are assigned at the end
     * rather than OR-ed, so a group this call does not touch has its flag cleared.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat,
                                  Double  minimumThreshold, Double maximumThreshold,
                                  Double awareStateBuffer, Integer stabilizationDelay,
                                  Integer failedTransmissionsBeforeLinkMode) {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;
        long minval;
        long maxval;
        long hyst;

        if (heartBeat != null) {
            if (heartBeat < 0.017)
                heartBeat = 0.017; // 1 Second
            if (heartBeat > 720)
                heartBeat = 720.0; // 12 Hours

            // When both intervals are given, the aware-state interval is capped at the heartbeat.
            // When only the heartbeat is given, the stored active-state interval is lowered to
            // match it.
            if (awareStateHeartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            } else if (heartBeat < sens.getActiveStateInterval()) {
                sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            }

            sens.ReportInterval = (heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);

            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < 0.017)
                awareStateHeartBeat = 0.017; // 1 Second
            if (awareStateHeartBeat > 720)
                awareStateHeartBeat = 720.0; // 12 Hours

            // The cap uses the new heartbeat if one was passed, otherwise the sensor's current
            // report interval.
            if (heartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            } else if (sens.ReportInterval < awareStateHeartBeat) {
                awareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);

            generalConfig1 = true;
        }

        if (assessmentsPerHeartBeat != null) {
            if (assessmentsPerHeartBeat < 1)
                assessmentsPerHeartBeat = 1;
            if (assessmentsPerHeartBeat > 250)
                assessmentsPerHeartBeat = 250;

            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;
        }

        if (minimumThreshold != null) {
            if (minimumThreshold < 0)
                minimumThreshold = 0.0; // 0 PSI
            if (minimumThreshold > 3000)
                minimumThreshold = 3000.0; // 3000 PSI

            // Minimum Threshold
            minval = (long) (minimumThreshold * 10.0);

            sens.setMinimumThreshold(minval);
            profileConfig1 = true;
        }

        if (maximumThreshold != null) {
            if (maximumThreshold < 0)
                maximumThreshold = 0.0; // 0 PSI
            if (maximumThreshold > 3000)
                maximumThreshold = 3000.0; // 3000 PSI

            // Maximum Threshold
            maxval = (long) (maximumThreshold * 10.0);

            sens.setMaximumThreshold(maxval);

            // Keeps the maximum at or above the minimum. This compares against whatever minimum
            // the sensor already holds, which was updated above if one was passed.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
                sens.setMaximumThreshold(sens.getMinimumThreshold());

            profileConfig1 = true;
        }

        if (awareStateBuffer != null) {
            if (awareStateBuffer < 0)
                awareStateBuffer = 0.0; // 0 PSI
            if (awareStateBuffer > 5)
                awareStateBuffer = 5.0; // 5 PSI

            // Aware State Buffer
            hyst = (long) (awareStateBuffer * 10.0);
            sens.setHysteresis(hyst);

            profileConfig1 = true;
        }

        if (stabilizationDelay != null) {
            if (stabilizationDelay < 0)
                stabilizationDelay = 0; // 0 Ms
            else if (stabilizationDelay > 60000)
                stabilizationDelay = 60000; // 1 Minute

            // Stabilization Delay
            SetStabilizationDelay(sens, stabilizationDelay);
            profileConfig2 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null) {
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = 10;

            // Failed Transmissions Before Link Mode
            sens.Recovery = (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            generalConfig2 = true;
        }

        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

    public static int GetStabilizationDelay(Sensor sensor) {
        // The cast binds before the mask, and the result is the low 16 bits of Calibration3.
        return (int) sensor.Calibration3 & 0xFFFF;
    }

    /**
     * Clears the low 16 bits of Calibration3 and ORs in the value, leaving the upper bits
     * unchanged. Callers must keep the value within 0–65535. A negative int would be sign-extended
     * and overwrite the upper bits.
     */
    public static void SetStabilizationDelay(Sensor sensor, int value) {
        long Temporary = sensor.Calibration3;
        Temporary &= ~0xFFFFL;
        sensor.Calibration3 = Temporary | value;
    }

}
