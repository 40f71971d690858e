/*
 * Decodes readings from an ultrasonic distance sensor and prepares its settings. Create turns a
 * state value and a raw payload into a distance and a status code, and getData exposes them as a
 * single Datum. GetDefaults adds threshold and calibration defaults to the base application's map.
 * SensorEdit clamps the requested settings onto a Sensor and marks which configuration groups
 * changed. CalibrateFrame builds an 11-byte calibration message, and the Calibrate methods store a
 * target distance in millimeters and flag a pending control command.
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

public class UltrasonicBase extends _ApplicationBase {

    public static final long BelroniaApplicationID = 67;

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

        // Returns one Datum labelled in centimeters that carries Distance as set by Create; if
        // Distance was never set, the Datum holds null.
        return Arrays.asList(new Datum("Centimeter", Distance));

    }

    /**
     * Reads the distance from the first two bytes of rawData, so the payload must hold at least
     * two bytes.
     */
    public static UltrasonicBase Create(int state, byte[] rawData) throws Exception {
        UltrasonicBase obj = new UltrasonicBase();
        obj.setDistance((double) BitConverter.ToUInt16(rawData, 0));
        obj.setStatus(0);
        // The checks run in rising bit order and each one overwrites the last, so the highest set
        // bit wins: a state of 80 (64+16) gives 4, 144 (128+16) gives 8, and a state with none of
        // these bits gives 0.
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
        // Keeps every base default and adds or replaces only the entries for this application.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultHysteresis", 0L);
        // The default minimum (10) and maximum (400) are the same bounds SensorEdit clamps
        // thresholds to.
        dic.put("DefaultMinimumThreshold", 10L);
        dic.put("DefaultMaximumThreshold", 400L);
        dic.put("DefaultCalibration1", 0L);
        dic.put("DefaultCalibration2", 2L);
        dic.put("DefaultCalibration3", 300L);
        dic.put("DefaultCalibration4", 10000L);

        return dic;
    }

    /**
     * Layout: byte 0 is 116, bytes 1-4 are the first four bytes of sensorID, byte 5 is 3, and byte
     * 6 is queueID cut to one byte. Bytes 7-8 hold measuredValue and bytes 9-10 hold actualValue,
     * the reverse of the parameter order.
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
     * Each null argument leaves that setting as it is. Each given one is clamped to its range,
     * written to the sensor, and marks its configuration group as changed.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat,
            Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis,
            Integer failedTransmissionsBeforeLinkMode) {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        if (heartBeat != null) {
            // Clamps the report interval to 0.017..720. The aware interval may not exceed it: a
            // given aware value is lowered, and otherwise the sensor's stored active interval is
            // lowered. For example, heartBeat 5 with a stored active interval of 10 sets it to 5.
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
            // Clamps to 0.017..720, then caps the result at the new heartBeat or, if none was
            // given, at the stored ReportInterval. With heartBeat null, ReportInterval 2 and a
            // request of 30, the sensor gets 2.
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
            // Clamped to 1..250.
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
            // Thresholds are clamped to 10..400 and cut to whole numbers, so 55.9 is stored as 55.
            if (minimumThreshold < 10.0) {
                minimumThreshold = 10.0;
            }
            if (minimumThreshold > 400.0) {
                minimumThreshold = 400.0;
            }
            sens.setMinimumThreshold((long) minimumThreshold.doubleValue());
            profileConfig1 = true;
        }
        if (maximumThreshold != null) {
            if (maximumThreshold < 10.0) {
                maximumThreshold = 10.0;
            }
            if (maximumThreshold > 400.0) {
                maximumThreshold = 400.0;
            }
            sens.setMaximumThreshold((long) maximumThreshold.doubleValue());
            // The minimum has already been applied above, so a call with a minimum of 300 and a
            // maximum of 200 stores a maximum of 300.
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
            // Clamped to 0..10, and longValue drops the fraction: 2.7 becomes 2.
            long hyst = Hysteresis.longValue();
            sens.setHysteresis(hyst);
            profileConfig1 = true;
        }
        if (failedTransmissionsBeforeLinkMode != null) {
            // Clamped to 0..10. This is the only setting in group two of the general
            // configuration.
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
        // The dirty flags are overwritten, not OR-ed, so a call with every argument null clears
        // all three.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
    }

    /**
     * Stores the value in millimeters as Calibration1 and clears both profile dirty flags, so the
     * pending control command is what gets sent. The unit variants below differ only in their
     * multiplier.
     */
    public static void CalibrateMillimeter(Sensor sensor, long value) {
        sensor.setCalibration1(value);
        sensor.setProfileConfig1Dirty(false);
        sensor.setProfileConfig2Dirty(false);
        sensor.setPendingActionControlCommand(true);
    }
    
    public static void CalibrateCentimeter(Sensor sensor, long value) {
        sensor.setCalibration1(value * 10);
        sensor.setProfileConfig1Dirty(false);
        sensor.setProfileConfig2Dirty(false);
        sensor.setPendingActionControlCommand(true);
    }

    public static void CalibrateMeter(Sensor sensor, long value) {
        sensor.setCalibration1(value * 1000);
        sensor.setProfileConfig1Dirty(false);
        sensor.setProfileConfig2Dirty(false);
        sensor.setPendingActionControlCommand(true);
    }

    public static void CalibrateInch(Sensor sensor, long value) {
        // The product is cut toward zero when cast, so 3 inches (76.2 mm) is stored as 76.
        sensor.setCalibration1((long) (value * 25.4));
        sensor.setProfileConfig1Dirty(false);
        sensor.setProfileConfig2Dirty(false);
        sensor.setPendingActionControlCommand(true);
    }

    public static void CalibrateFoot(Sensor sensor, long value) {
        sensor.setCalibration1((long) (value * 304.8));
        sensor.setProfileConfig1Dirty(false);
        sensor.setProfileConfig2Dirty(false);
        sensor.setPendingActionControlCommand(true);
    }

    public static void CalibrateYard(Sensor sensor, long value) {
        sensor.setCalibration1((long) (value * 914.4));
        sensor.setProfileConfig1Dirty(false);
        sensor.setProfileConfig2Dirty(false);
        sensor.setPendingActionControlCommand(true);
    }
}
