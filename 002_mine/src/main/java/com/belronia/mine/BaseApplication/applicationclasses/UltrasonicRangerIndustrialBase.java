/*
 * Decodes readings from an industrial ultrasonic ranger and prepares its settings. The flow is the
 * same as the sibling ultrasonic class: Create decodes the distance and status, getData wraps the
 * distance, GetDefaults adds defaults, and SensorEdit clamps and applies settings. The wider
 * threshold range is 20 to 750 centimeters. CalibrateFrame builds an 11-byte calibration message.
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

public class UltrasonicRangerIndustrialBase extends _ApplicationBase {

    public static final long BelroniaApplicationID = 105;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public Double Distance;
    /*
     * Distance in centimeters
     */

    public Double getDistance() {
        return Distance;
    }

    public void setDistance(Double Distance) {
        this.Distance = Distance;
    }

    public int Status;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public List<Datum> Data;

    @Override
    public List<Datum> getData() {

        // Returns one Datum labelled in centimeters that carries Distance; if Create never set it,
        // the value is null.
        return Arrays.asList(new Datum("Centimeter", Distance));

    }

    /**
     * Takes the distance from the first two bytes of rawData, so the payload needs at least two
     * bytes.
     */
    public static UltrasonicRangerIndustrialBase Create(int state, byte[] rawData) throws Exception {
        UltrasonicRangerIndustrialBase obj = new UltrasonicRangerIndustrialBase();
        obj.setDistance((double) BitConverter.ToUInt16(rawData, 0));
        obj.setStatus(0);
        // Later checks overwrite earlier ones, so bit 128 takes priority over 64, and 64 over 16.
        // A state of 208 (128+64+16) yields 8, and a state with none of these bits yields 0.
        if ((state & 16) == 16) {
            obj.setStatus(1);
        }
        if ((state & 64) == 64) {
            obj.setStatus(4);
        }
        if ((state & 128) == 128) {
            obj.setStatus(8);
        }
        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultHysteresis", 0L);
        // These defaults match the 20..750 range that SensorEdit clamps thresholds to.
        dic.put("DefaultMinimumThreshold", 20L);
        dic.put("DefaultMaximumThreshold", 750L);
        dic.put("DefaultCalibration1", 0L);
        dic.put("DefaultCalibration2", 1L);
        dic.put("DefaultCalibration3", 300L);
        dic.put("DefaultCalibration4", 10000L);

        return dic;
    }

    /**
     * Byte 0 is 116, bytes 1-4 take the first four bytes of sensorID, byte 5 is 3, and byte 6 is
     * queueID truncated to a byte. measuredValue fills bytes 7-8 before actualValue fills bytes
     * 9-10.
     */
    public static byte[] CalibrateFrame(long sensorID, int actualValue, int measuredValue, int queueID) {
        byte[] api = new byte[11];
        api[0] = 116;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 3;
        api[6] = (byte) queueID;
        System.arraycopy(BitConverter.getBytes(measuredValue), 0, api, 7, 2);
        System.arraycopy(BitConverter.getBytes(actualValue), 0, api, 9, 2);
        return api;
    }

    /**
     * A null argument leaves that setting untouched. A non-null one is clamped, written to the
     * sensor, and raises the dirty flag of its configuration group.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat,
            Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis,
            Integer failedTransmissionsBeforeLinkMode) {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        if (heartBeat != null) {
            // The report interval is kept within 0.017..720, and the aware interval must not
            // exceed it. A supplied aware value is reduced to it; otherwise the sensor's stored
            // active interval is reduced when larger.
            if (heartBeat < 0.017) {
                heartBeat = 0.017;
            }
            if (heartBeat > 720.0) {
                heartBeat = 720.0;
            }

            if (awareStateHeartBeat != null) {
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            } else if (heartBeat < sens.getActiveStateInterval()) {
                sens.setActiveStateInterval(heartBeat != null ? heartBeat
                        : _ApplicationBase.DefaultReportInterval);
            }

            sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }
        if (awareStateHeartBeat != null) {
            // After clamping to 0..720 bounds, the value is capped by heartBeat if given, else by
            // the stored ReportInterval. A request of 60 with heartBeat 10 stores 10.
            if (awareStateHeartBeat < 0.017) {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 720.0) {
                awareStateHeartBeat = 720.0;
            }

            if (heartBeat != null) {
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            } else if (sens.ReportInterval < awareStateHeartBeat) {
                awareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat
                    : _ApplicationBase.DefaultActiveStateInterval);
            generalConfig1 = true;
        }
        if (assessmentsPerHeartBeat != null) {
            if (assessmentsPerHeartBeat < 1) {
                assessmentsPerHeartBeat = 1;
            }
            if (assessmentsPerHeartBeat > 250) {
                assessmentsPerHeartBeat = 250;
            }
            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat
                    : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;
        }
        if (minimumThreshold != null) {
            // Thresholds are bounded to 20..750 and truncated to whole numbers: 19 becomes 20, and
            // 300.8 becomes 300.
            if (minimumThreshold < 20.0) {
                minimumThreshold = 20.0;
            }
            if (minimumThreshold > 750.0) {
                minimumThreshold = 750.0;
            }
            sens.setMinimumThreshold((long) minimumThreshold.doubleValue());
            profileConfig1 = true;
        }
        if (maximumThreshold != null) {
            if (maximumThreshold < 20.0) {
                maximumThreshold = 20.0;
            }
            if (maximumThreshold > 750.0) {
                maximumThreshold = 750.0;
            }
            sens.setMaximumThreshold((long) maximumThreshold.doubleValue());
            // Because the minimum is written first, a request of minimum 500 and maximum 100 ends
            // with both at 500.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) {
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            }
            profileConfig1 = true;
        }
        if (Hysteresis != null) {
            if (Hysteresis < 0.0) {
                Hysteresis = 0.0;
            }
            if (Hysteresis > 10.0) {
                Hysteresis = 10.0;
            }
            // Clamped to 0..10 and truncated, so 9.99 is stored as 9.
            long hyst = Hysteresis.longValue();
            sens.setHysteresis(hyst);
            profileConfig1 = true;
        }
        if (failedTransmissionsBeforeLinkMode != null) {
            if (failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }
            sens.setRecovery(failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode
                    : _ApplicationBase.DefaultRecovery);
            generalConfig2 = true;
        }
        // Each flag is assigned outright, so a call with no settings clears all three.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
    }
}
