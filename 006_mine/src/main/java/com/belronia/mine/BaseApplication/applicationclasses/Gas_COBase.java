/*
 * Decodes gas sensor readings (temperature, ppm and time weighted average ppm) for application ID
 * 34, builds calibration command frames, and edits a Sensor's packed threshold and interval
 * settings. Create and getData turn a six-byte payload into named values. The threshold helpers
 * pack three settings into each of the Sensor's minimum, maximum and hysteresis words: a time
 * weighted average in bits 0-7, a concentration in bits 8-19 and a signed temperature from bit 20
 * up. SensorEdit clamps the caller's values, writes them through those helpers and then marks
 * which configuration groups on the Sensor changed.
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

public class Gas_COBase extends _ApplicationBase {
    
    public static long BelroniaApplicationID = 34;
    public static eApplicationProfileType ProfileType = com.belronia.mine.BaseApplication.enums.eApplicationProfileType.Interval;
    
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }
    public double Temp;
    
    public int PPM;
    
    public int PPM_TWA;
    
	@Override
	public List<Datum> getData() {
		return Arrays.asList(
			new Datum("Temperature", Temp),
			new Datum("PPM", PPM),
			new Datum("PPM_TWA", PPM_TWA)
        );
	}

	/**
	 * getData builds a fresh list from the fields and never reads this field, so a list stored
	 * here is not what getData returns.
	 */
	public void setData(List<Datum> data) {
		Data = data;
	}
	public List<Datum> Data;
    
    /**
     * Needs at least six bytes: an unsigned 16-bit temperature in tenths at offset 0, then
     * unsigned ppm and time weighted average ppm at offsets 2 and 4. A raw temperature of 215
     * becomes 21.5.
     */
    public static Gas_COBase Create(int state, byte[] rawData) throws Exception {
    	Gas_COBase obj = new Gas_COBase();
    	obj.Temp = (BitConverter.ToUInt16(rawData, 0)) / 10D;
    	obj.PPM = BitConverter.ToUInt16(rawData, 2);
    	obj.PPM_TWA = BitConverter.ToUInt16(rawData, 4);
        
        return obj;
    }
    
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        // Starts from the base defaults for this version and platform and overwrites the keys
        // below. The packed threshold and calibration numbers are stored as longs and passed
        // through as given.
        Map<String,Object> dic =  _ApplicationBase.GetDefaults(version, platform);
        
        dic.put("DefaultTransmitOffset", 7);
        
        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", -104857600L);
        dic.put("DefaultMaximumThreshold", (long)524294450L);
        
        dic.put("DefaultCalibration1", 327690000L);
        dic.put("DefaultCalibration2", 983040280L);
        dic.put("DefaultCalibration3", 20L);
        dic.put("DefaultCalibration4", 723591700L);
        
        return dic;
    }
        
    /**
     * These fields copy the base values once, when this class is initialized. The class-specific
     * ones repeat the numbers put into the map by GetDefaults, but nothing links the two, so a
     * change to one has to be made to the other by hand.
     */
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = 7;
    public static long DefaultHysteresis = 0L;
    public static long DefaultMinimumThreshold = -104857600L;
    public static long DefaultMaximumThreshold = (long)524294450L;
    public static long DefaultCalibration1 = 327690000L;
    public static long DefaultCalibration2 = 983040280L;
    public static long DefaultCalibration3 = 20L;
    public static long DefaultCalibration4 = 723591700L;
    
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
    
    /**
     * Builds an eight-byte frame: 0x74 at index 0, the first four bytes of BitConverter's encoding
     * of the sensor ID at 1-4, 0x03 at 5 and the temperature in tenths at 6-7. For example, 21.37
     * is rounded to 214 before the first two encoded bytes are copied.
     */
    public static byte[] CalibrationFrameTemperature(int sensorID, double temp) {
        byte[] api = new byte[8];
        int dataPosition = 0;

        api[dataPosition] = 0x74; // 0
        dataPosition++;

        // Sensor ID
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api,
        dataPosition, 4);
        dataPosition += 4; // 5

        api[dataPosition] = 0x03;
        dataPosition++; // 6

        System.arraycopy(BitConverter.getBytes(Math.round(temp * 10D)), 0, api,
        dataPosition, 2);
        return api;
    }

    /**
     * Builds an 18-byte frame with 0x74, the sensor ID in bytes 1-4 and 0x04 at index 5, followed
     * by six two-byte fields at offsets 6 through 16. It shares its layout with
     * CalibrationFrameSpan; here the first field is 0 and the last two fixed fields carry
     * different numbers.
     */
    public static byte[] CalibrationFrameZero(int sensorID) {
        byte[] api = new byte[18];

        api[0] = 0x74;

        // Sensor ID
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

        api[5] = 0x04;

        System.arraycopy(BitConverter.getBytes(0), 0, api, 6, 2);
        System.arraycopy(BitConverter.getBytes(5), 0, api, 8, 2);
        System.arraycopy(BitConverter.getBytes(5), 0, api, 10, 2);
        System.arraycopy(BitConverter.getBytes(5), 0, api, 12, 2);
        System.arraycopy(BitConverter.getBytes(280), 0, api, 14, 2);
        System.arraycopy(BitConverter.getBytes(350), 0, api, 16, 2);
        return api;
    }

    /**
     * The span is rounded to a whole number without the tenths scaling used for temperature, so
     * 400.6 is sent as 401.
     */
    public static byte[] CalibrationFrameSpan(int sensorID, double span) {
        byte[] api = new byte[18];

        api[0] = 0x74;

        // Sensor ID
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

        api[5] = 0x04;

        System.arraycopy(BitConverter.getBytes(Math.round(span)), 0, api, 6, 2);
        System.arraycopy(BitConverter.getBytes(5), 0, api, 8, 2);
        System.arraycopy(BitConverter.getBytes(5), 0, api, 10, 2);
        System.arraycopy(BitConverter.getBytes(5), 0, api, 12, 2);
        System.arraycopy(BitConverter.getBytes(12000), 0, api, 14, 2);
        System.arraycopy(BitConverter.getBytes(32000), 0, api, 16, 2);
        return api;
    }

    // Concentration thresholds live in bits 8-19 of the threshold words
    public static int ConcentrationMinimumThreshold(Sensor sensor) {
        // A word equal to 4294967295, with all 32 bits set, is special-cased and reads as 0.
        // Otherwise the concentration is bits 8-19 shifted down, so a word of 0x3200 reads as 50.
        if (sensor.getMinimumThreshold() == 4294967295L)
            return 0;
        return (short) ((sensor.getMinimumThreshold() & 0xfff00L) >> 8);
    }

    /**
     * Clamps to 0-50, clears bits 8-19 and ORs the new value in, leaving the average and
     * temperature bits of the word untouched. For example, 60 is stored as 50, which is 0x3200 in
     * that field.
     */
    private static void ConcentrationMinimumThreshold(Sensor sensor, int value) {
        if (value < 0) value = 0;
        if (value > 50) value = 50;

        long currentMinThreshold = sensor.getMinimumThreshold() & ~0xfff00L;
        sensor.setMinimumThreshold(currentMinThreshold | ((long) value << 8));
    }

    public static int ConcentrationMaximumThreshold(Sensor sensor) {
        // Here the all-ones word reads as 50, the top of the settable range, rather than 0 as for
        // the minimum.
        if (sensor.getMaximumThreshold() == 4294967295L)
            return 50;
        return (short) ((sensor.getMaximumThreshold() & 0xfff00L) >> 8);
    }

    private static void ConcentrationMaximumThreshold(Sensor sensor, int value) {
        if (value < 0) value = 0;
        if (value > 50) value = 50;
        // The maximum is raised to at least the current minimum, so the minimum has to be written
        // first; SensorEdit keeps that order.
        if (value < ConcentrationMinimumThreshold(sensor))
            value = ConcentrationMinimumThreshold(sensor);

        long con = sensor.getMaximumThreshold() & ~0xfff00L;
        sensor.setMaximumThreshold(con | ((long) value << 8));
    }

    public static int ConcentrationHysteresis(Sensor sensor) {
        if (sensor.getHysteresis() == 4294967295L)
            return 0;
        return (int) ((sensor.getHysteresis() & 0xfff00L) >> 8);
    }

    /**
     * Hysteresis allows only 0-10, a narrower range than the thresholds.
     */
    private static void ConcentrationHysteresis(Sensor sensor, int value) {
        if (value < 0) value = 0;
        if (value > 10) value = 10;

        long con = sensor.getHysteresis() & ~0xfff00L;
        sensor.setHysteresis(con | ((long) value << 8));
    }

    // Time weighted average thresholds live in the low byte of the threshold words
    public static int AverageMinimumThreshold(Sensor sensor) {
        // Average thresholds take the low eight bits of the same word; the all-ones word reads as
        // 0.
        if (sensor.getMinimumThreshold() == 4294967295L)
            return 0;
        return (short) (sensor.getMinimumThreshold() & 0xffL);
    }

    private static void AverageMinimumThreshold(Sensor sensor, int value) {
        if (value < 0) value = 0;
        if (value > 50) value = 50;

        long twa = sensor.getMinimumThreshold() & ~0xffL;
        // The value is between 0 and 50 at this point, so ORing the int into the cleared low byte
        // cannot touch the bits above it.
        sensor.setMinimumThreshold(twa | value);
    }

    public static int AverageMaximumThreshold(Sensor sensor) {
        if (sensor.getMaximumThreshold() == 4294967295L)
            return 50;
        return (short) (sensor.getMaximumThreshold() & 0xffL);
    }

    private static void AverageMaximumThreshold(Sensor sensor, int value) {
        if (value < 0) value = 0;
        if (value > 50) value = 50;
        // Like the concentration maximum, this is floored at the current average minimum.
        if (value < AverageMinimumThreshold(sensor))
            value = AverageMinimumThreshold(sensor);

        long twa = sensor.getMaximumThreshold() & ~0xffL;
        sensor.setMaximumThreshold(twa | value);
    }

    public static int AverageHysteresis(Sensor sensor) {
        if (sensor.getHysteresis() == 4294967295L)
            return 0;
        return (int) (sensor.getHysteresis() & 0xffL);
    }

    private static void AverageHysteresis(Sensor sensor, int value) {
        if (value < 0) value = 0;
        if (value > 10) value = 10;

        long twa = sensor.getHysteresis() & ~0xffL;
        sensor.setHysteresis(twa | value);
    }

    // Temperature thresholds are 12-bit signed tenths of a degree above bit 20
    public static double TemperatureMinimumThreshold(Sensor sensor) {
        // Bits 20 and up are shifted down and cut to 16 bits. If bit 11 of that 12-bit field is
        // set, ORing 0xf000 sign-extends it: a field of 0xFCE becomes 0xFFCE, which is -50, so the
        // method returns -5.0.
        short mintemp = (short) ((sensor.getMinimumThreshold() & ~0xfffffL) >> 20);
        if ((mintemp & 0x800) != 0)
            mintemp = (short) (0xf000 | mintemp);
        return mintemp / 10D;
    }

    public static void TemperatureMinimumThreshold(Sensor sensor, double value) {
        if (value < -40D) value = -40D;
        if (value > 100D) value = 100D;

        // Keeps the low 20 bits (average and concentration) and puts the clamped temperature in
        // tenths above them, so 25.5 becomes 255 shifted left by 20. The cast truncates toward
        // zero, so 25.57 is also stored as 255.
        long temp = sensor.getMinimumThreshold() & 0xfffffL;
        sensor.setMinimumThreshold(temp | ((long) (value * 10D) << 20));
    }

    public static double TemperatureMaximumThreshold(Sensor sensor) {
        short mintemp = (short) ((sensor.getMaximumThreshold() & ~0xfffffL) >> 20);
        if ((mintemp & 0x800) != 0)
            mintemp = (short) (0xf000 | mintemp);
        return mintemp / 10D;
    }

    public static void TemperatureMaximumThreshold(Sensor sensor, double value) {
        if (value < -40D) value = -40D;
        if (value > 100D) value = 100D;
        // Floored at the minimum temperature read back from the sensor, so set the minimum first.
        if (value < TemperatureMinimumThreshold(sensor))
            value = TemperatureMinimumThreshold(sensor);

        long temp = sensor.getMaximumThreshold() & 0xfffffL;
        sensor.setMaximumThreshold(temp | ((long) (value * 10D) << 20));
    }

    public static double TemperatureHysteresis(Sensor sensor) {
        // Decoded the same way as the temperature thresholds, with the sign extension applied to
        // an int.
        int temp = (int) ((sensor.getHysteresis() & ~0xfffffL) >> 20);
        if ((temp & 0x800) != 0)
            temp = (short) (0xf000 | temp);
        return temp / 10D;
    }

    public static void TemperatureHysteresis(Sensor sensor, double value) {
        // Limited to 0-10 degrees and stored in tenths above bit 20.
        if (value < 0D) value = 0D;
        if (value > 10D) value = 10D;

        long temp = sensor.getHysteresis() & 0xfffffL;
        sensor.setHysteresis(temp | ((long) (value * 10D) << 20));
    }

    /**
     * A heartbeat below 0.017 becomes 1, and one above 720 is capped at 720. The active state
     * interval is lowered to match if it is longer than the new report interval, and
     * sendSensorUpdate becomes the GeneralConfig1 dirty flag.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate) {
        if (heartBeat < 0.017) heartBeat = 1D;
        if (heartBeat > 720D) heartBeat = 720D;

        sens.ReportInterval = heartBeat;
        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);

        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    /**
     * Each argument left null keeps the sensor's current setting. The heartbeat and aware
     * heartbeat are clamped to 0.017-720, and the aware value is held at or below the heartbeat.
     * Thresholds go through the private clamping setters, and each touched setting marks its
     * configuration group dirty.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat,
            Integer minimumConcentrationThreshold, Integer maximumConcentrationThreshold,
            Integer concentrationHysteresis, Integer minimumTimeWeightedAvgThreshold,
            Integer maximumTimeWeightedAvgThreshold, Integer timeWeightedAvgHysteresis,
            Integer failedTransmissionsBeforeLinkMode) {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;

        // For example, heartBeat 10 with awareStateHeartBeat 15 lowers the aware value to 10 here;
        // the aware block below then stores 10 as the active state interval.
        if (heartBeat != null) {
            if (heartBeat < 0.017) heartBeat = 0.017;
            if (heartBeat > 720D) heartBeat = 720D;

            if (awareStateHeartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            } else if (heartBeat < sens.getActiveStateInterval()) {
                sens.setActiveStateInterval(heartBeat != null ? heartBeat.doubleValue()
                        : _ApplicationBase.DefaultReportInterval);
            }

            sens.ReportInterval = heartBeat != null ? heartBeat.doubleValue() : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
            if (awareStateHeartBeat > 720D) awareStateHeartBeat = 720D;

            if (heartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            } else if (sens.ReportInterval < awareStateHeartBeat) {
                awareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat.doubleValue()
                    : _ApplicationBase.DefaultActiveStateInterval);
            generalConfig1 = true;
        }

        // Minimum before maximum matters here, because each maximum setter floors its value at the
        // minimum already in the word.
        if (minimumConcentrationThreshold != null) {
            ConcentrationMinimumThreshold(sens, minimumConcentrationThreshold.intValue());
            profileConfig1 = true;
        }

        if (maximumConcentrationThreshold != null) {
            ConcentrationMaximumThreshold(sens, maximumConcentrationThreshold.intValue());
            profileConfig1 = true;
        }

        if (concentrationHysteresis != null) {
            ConcentrationHysteresis(sens, concentrationHysteresis.intValue());
            profileConfig1 = true;
        }

        if (minimumTimeWeightedAvgThreshold != null) {
            AverageMinimumThreshold(sens, minimumTimeWeightedAvgThreshold.intValue());
            profileConfig1 = true;
        }

        if (maximumTimeWeightedAvgThreshold != null) {
            AverageMaximumThreshold(sens, maximumTimeWeightedAvgThreshold.intValue());
            profileConfig1 = true;
        }

        if (timeWeightedAvgHysteresis != null) {
            AverageHysteresis(sens, timeWeightedAvgHysteresis.intValue());
            profileConfig1 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null) {
            // Clamped to 0-10 and stored as the sensor's Recovery, which is flagged through
            // GeneralConfig2.
            if (failedTransmissionsBeforeLinkMode.intValue() < 0) failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode.intValue() > 10) failedTransmissionsBeforeLinkMode = 10;

            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode.intValue()
                    : _ApplicationBase.DefaultRecovery;
            generalConfig2 = true;
        }

        // Each flag is passed as computed, so a group with no changed setting is passed false.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
    }

}
