/*
 * Decodes three particulate readings from a sensor frame, builds a fixed calibration frame, and
 * applies bounded configuration edits to a Sensor. Create reads three 16-bit values whose order
 * depends on the frame length, and getData exposes them as named Datum entries. SensorEdit clamps
 * each optional argument, writes it to the Sensor, and records which configuration group changed.
 * It then sets the three dirty flags from those records, so a null argument leaves its field
 * untouched. The PM thresholds reuse the Sensor's generic minimum, maximum and hysteresis fields.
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

public class AirQualityBase extends _ApplicationBase {
    public static final long BelroniaApplicationID = 102;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public Integer PM25;
    public Integer PM10;
    public Integer PM1;
    public List<Datum> Data;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    @Override
    public List<Datum> getData() {
        // The list is built from the fields each time it is called and is always ordered PM25,
        // PM10, PM1, whatever layout the frame used.
        return Arrays.asList(new Datum("PM25", PM25), new Datum("PM10", PM10), new Datum("PM1", PM1));
    }

    public static AirQualityBase Create(int state, byte[] rawData) throws Exception {
        AirQualityBase obj = new AirQualityBase();

        // longer frames carry PM1 first
        if (rawData.length > 7) {
            obj.PM1 = BitConverter.ToUInt16(rawData, 0);
            obj.PM25 = BitConverter.ToUInt16(rawData, 2);
            obj.PM10 = BitConverter.ToUInt16(rawData, 4);
        }
        else {
            obj.PM25 = BitConverter.ToUInt16(rawData, 0);
            obj.PM10 = BitConverter.ToUInt16(rawData, 2);
            obj.PM1 = BitConverter.ToUInt16(rawData, 4);
        }

        return obj;
    }

    /**
     * Builds a fixed 8-byte frame. Bytes 1..4 take the first four bytes BitConverter produces for
     * sensorID, and bytes 6..7 take only the first two bytes produced for temp * 10.0 rounded to a whole number.
     */
    public static byte[] CalibrateFrame(long sensorID, double temp) {
        byte[] api = new byte[8];
        api[0] = 0x74;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 3;
        // For example, temp 21.34 gives 213.4, which rounds to 213 as a long, and only two bytes
        // of that encoding fit in the frame.
        System.arraycopy(BitConverter.getBytes(Math.round(temp * 10.0)), 0, api, 6, 2);

        return api;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        // Keys set below replace any entries with the same names from the base defaults. Keys the
        // base sets that are not listed here are kept.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultMinimumThreshold", 1000L);
        dic.put("DefaultMaximumThreshold", 1000L);
        dic.put("DefaultHysteresis", 1000L);
        dic.put("DefaultCalibration1", 3000L);
        dic.put("DefaultCalibration2", 15000L);
        dic.put("DefaultCalibration3", 0L);
        // This value is 2^32 - 1, the largest unsigned 32-bit number.
        dic.put("DefaultCalibration4", 4294967295L);

        return dic;
    }

    /**
     * The heartbeat is stored without the clamping SensorEdit applies. The active-state interval
     * is only ever lowered, so it never ends up above the report interval. The dirty flag is set
     * straight from the argument.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartBeat;
        if (sens.getReportInterval() < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.getReportInterval());

        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double PM25Threshold, Double PM10Threshold,
                                  Double PM1Threshold, Integer failedTransmissionsBeforeLinkMode) {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;

        // The heartbeat is clamped to the range 0.017 to 720. For example, 1000 becomes 720 before
        // any comparison.
        if (heartBeat != null) {
            if (heartBeat < 0.017)
                heartBeat = 0.017;
            if (heartBeat > 12 * 60)
                heartBeat = 12 * 60.0;

            // When both intervals are given, the aware interval is capped at the clamped
            // heartbeat. For example, heartbeat 5 with aware 10 leaves aware at 5.
            if (awareStateHeartBeat != null) {
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else {
                // With no aware value given, the Sensor's existing active interval is lowered if
                // it exceeds the new heartbeat.
                if (heartBeat < sens.getActiveStateInterval()) {
                    sens.setActiveStateInterval(heartBeat != null ? heartBeat : DefaultReportInterval);
                }
            }
            sens.ReportInterval = heartBeat != null ? heartBeat : DefaultReportInterval;
            generalConfig1 = true;
        }

        // The aware interval gets the same clamp. It is then capped by the given heartbeat or, if
        // none was given, by the stored report interval. For example, report interval 10 with
        // aware 30 stores 10.
        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < 0.017)
                awareStateHeartBeat = 0.017;
            if (awareStateHeartBeat > 12 * 60)
                awareStateHeartBeat = 12 * 60.0;

            if (heartBeat != null) {
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else {
                if (sens.getReportInterval() < awareStateHeartBeat)
                    awareStateHeartBeat = sens.getReportInterval();
            }
            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
            generalConfig1 = true;
        }

        // Clamped to 1..250, so 0 becomes 1 and 300 becomes 250.
        if (assessmentsPerHeartBeat != null) {
            if (assessmentsPerHeartBeat < 1)
                assessmentsPerHeartBeat = 1;
            if (assessmentsPerHeartBeat > 250)
                assessmentsPerHeartBeat = 250;

            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;
        }

        // PM25 threshold is stored in the minimum threshold field
        if (PM25Threshold != null) {
            if (PM25Threshold < 0)
                PM25Threshold = 0.0;
            if (PM25Threshold > 1000)
                PM25Threshold = 1000.0;

            // longValue truncates toward zero, so a threshold of 12.9 is stored as 12.
            long prefValue = (long) (PM25Threshold).longValue();

            sens.setMinimumThreshold(prefValue);
            profileConfig1 = true;
        }

        // PM10 threshold is stored in the maximum threshold field
        if (PM10Threshold != null) {
            if (PM10Threshold < 0)
                PM10Threshold = 0.0;
            if (PM10Threshold > 1000)
                PM10Threshold = 1000.0;

            long prefValue = (long) (PM10Threshold).longValue();

            sens.setMaximumThreshold(prefValue);
            profileConfig1 = true;
        }

        // PM1 threshold is stored in the hysteresis field
        if (PM1Threshold != null) {
            if (PM1Threshold < 0)
                PM1Threshold = 0.0;
            if (PM1Threshold > 1000)
                PM1Threshold = 1000.0;

            long prefValue = (long) (PM1Threshold).longValue();

            sens.setHysteresis(prefValue);
            profileConfig1 = true;
        }

        // Clamped to 0..10. This is the only setting that marks general config 2.
        if (failedTransmissionsBeforeLinkMode != null) {
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = 10;

            sens.setRecovery(failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : DefaultRecovery);
            generalConfig2 = true;
        }

        // Every flag is written on each call, and a group this call did not touch is written
        // false.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
    }
}
