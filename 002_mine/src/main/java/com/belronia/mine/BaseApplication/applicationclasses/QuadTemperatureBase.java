/*
 * Decodes four-probe temperature readings and builds the sensor configuration for one application
 * type. Create turns an eight-byte payload into four Double readings, each divided by ten, and
 * getData exposes them as labelled Datum entries. SensorEdit clamps user settings, packs the
 * per-probe thresholds and hysteresis into single bytes of the sensor's threshold and calibration
 * values through the byte get/set helpers, and then marks which configuration groups need sending.
 * The Calibrate methods write one calibration byte per probe and flag profile group two, while
 * CalibrateFrame builds a raw command frame without touching any sensor.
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

/**
 * Instances hold only the four decoded probe values; all configuration logic is static and acts on
 * a Sensor passed in.
 */
public class QuadTemperatureBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 92;
    /**
     * Public, mutable and static, so reassigning it changes what getProfileType returns for every
     * caller.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

//region Accessors

    // Probe 1 Temperature
    public Double ProbeOne;
    public Double getProbeOne() { return ProbeOne; }
    public void setProbeOne(Double ProbeOne) { this.ProbeOne = ProbeOne; }

    // Probe 2 Temperature
    public Double ProbeTwo;
    public Double getProbeTwo() { return ProbeTwo; }
    public void setProbeTwo(Double ProbeTwo) { this.ProbeTwo = ProbeTwo; }

    // Probe 3 Temperature
    public Double ProbeThree;
    public Double getProbeThree() { return ProbeThree; }
    public void setProbeThree(Double ProbeThree) { this.ProbeThree = ProbeThree; }

    // Probe 4 Temperature
    public Double ProbeFour;
    public Double getProbeFour() { return ProbeFour; }
    public void setProbeFour(Double ProbeFour) { this.ProbeFour = ProbeFour; }


    public List<Datum> Data;
    @Override
    public List<Datum> getData()
    {

        // Builds a new fixed-size list on every call from the current fields, so later field
        // changes show on the next call. Labels end with a space, and a null probe value is handed
        // to Datum as it is.
        return Arrays.asList(
                new Datum("Probe 1 Temperature ", this.ProbeOne),
                new Datum("Probe 2 Temperature ", this.ProbeTwo),
                new Datum("Probe 3 Temperature ", this.ProbeThree),
                new Datum("Probe 4 Temperature ", this.ProbeFour)
        );
    }


    /**
     * state is not read. Each probe is a signed 16-bit value at offsets 0, 2, 4 and 6, divided by
     * ten, so a raw value of 235 gives 23.5 and -45 gives -4.5.
     */
    public static QuadTemperatureBase Create(int state, byte[] rawData) throws Exception
    {

        QuadTemperatureBase obj = new QuadTemperatureBase();

        // The cast to double comes before the division so the tenths survive; integer division
        // would turn 235 into 23.
        obj.ProbeOne = (double)BitConverter.toInt16(rawData, 0) / 10;
        obj.ProbeTwo = (double)BitConverter.toInt16(rawData, 2) / 10;
        obj.ProbeThree = (double)BitConverter.toInt16(rawData, 4) / 10;
        obj.ProbeFour = (double)BitConverter.toInt16(rawData, 6) / 10;
        return obj;
    }

//endregion

//region Calibartion Methods


    public static byte[] CalibrateFrame(long sensorID, double temp)
    {
        // Frame layout: byte 0 holds the command, bytes 1-4 the sensor ID, byte 5 the module and
        // bytes 6-7 the temperature.
        byte[] api = new byte[8];

        api[0] = 0x74; // command id
        // Copies only the first four bytes of whatever getBytes returns for the ID.
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 0x03; // Functional Module
        // The temperature is sent as a 16-bit count of tenths, truncated toward zero: 21.5 gives
        // 215 and -3.25 gives -32; values past the short range wrap.
        System.arraycopy(BitConverter.getBytes((short)(temp * 10)), 0, api, 6, 2);

        return api;
    }

//endregion

//region Defaults


    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Starts from the base application defaults; each put below replaces any base entry with
        // the same key.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        // Values are stored as Long, so readers must convert through Number or toString rather
        // than cast to Integer.
        dic.put("DefaultHysteresis", 0L );
        dic.put("DefaultMinimumThreshold", -656877352L );
        dic.put("DefaultMaximumThreshold", 2105376125L );
        dic.put("DefaultCalibration1", 0L );
        dic.put("DefaultCalibration2", 100000L );
        dic.put("DefaultCalibration3", 560000L );
        dic.put("DefaultCalibration4", 10000L );


        return dic;
    }



//endregion

//region Edit Sensor Method


    public static void SensorEdit(Sensor sens,
                                         Double heartBeat, //minutes
                                         Double awareStateHeartBeat, //minutes
                                         Integer assessmentsPerHeartBeat,
                                         Double minimumThreshold1,
                                         Double maximumThreshold1,
                                         Double minimumThreshold2,
                                         Double maximumThreshold2,
                                         Double minimumThreshold3,
                                         Double maximumThreshold3,
                                         Double minimumThreshold4,
                                         Double maximumThreshold4,
                                         Double Hysteresis1,
                                         Double Hysteresis2,
                                         Double Hysteresis3,
                                         Double Hysteresis4,
                                         Integer failedTransmissionsBeforeLinkMode)
    {
        // The defaults map is read only as the fallback for measurements per transmission, and it
        // is keyed by the sensor's firmware version and generation.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        // Each flag records whether a setting in its group changed; all three are written to the
        // sensor at the end.
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;

        if (heartBeat != null)
        {
            // Heartbeats are in minutes, so 0.001 becomes 0.017 and 900 becomes 720.
            if (heartBeat < 0.017) { heartBeat = 0.017; } //about 1 second
            if (heartBeat > 12 * 60d) { heartBeat = 12 * 60d; } //12 hours
            // The aware heartbeat may not exceed the heartbeat: heartBeat 10 with
            // awareStateHeartBeat 15 makes aware 10. With no new aware value, the sensor's stored
            // active interval is lowered instead when it exceeds the new heartbeat.
            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat) { awareStateHeartBeat = heartBeat; }
            }
            else
            {
                if (heartBeat < sens.getActiveStateInterval()) { sens.setActiveStateInterval((heartBeat!=null?heartBeat:DefaultReportInterval)); }
            }
            sens.ReportInterval = (heartBeat!=null?heartBeat:DefaultReportInterval);
            generalConfig1 = true;
        }

        // Runs after the heartbeat block, so when both values are given the aware value was
        // already capped once; this block re-applies the floor, the ceiling and the heartbeat cap
        // to the final value.
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017) { awareStateHeartBeat = 0.017; } //about 1 second
            if (awareStateHeartBeat > 12 * 60d) { awareStateHeartBeat = 12 * 60d; } //12 hours
            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat) { awareStateHeartBeat = heartBeat; }
            }
            else
            {
                // With no new heartbeat the cap is the sensor's current ReportInterval, e.g. a
                // stored interval of 5 limits an aware request of 8 to 5.
                if (sens.ReportInterval < awareStateHeartBeat) { awareStateHeartBeat = sens.ReportInterval; }
            }
            sens.setActiveStateInterval((awareStateHeartBeat!=null?awareStateHeartBeat:DefaultActiveStateInterval));
            generalConfig1 = true;
        }

        if (assessmentsPerHeartBeat != null)
        {
            // Clamped to 1 through 250, so 0 becomes 1 and 400 becomes 250; this setting belongs
            // to profile group one.
            if (assessmentsPerHeartBeat < 1) { assessmentsPerHeartBeat = 1; }
            if (assessmentsPerHeartBeat > 250) { assessmentsPerHeartBeat = 250; }
            sens.setMeasurementsPerTransmission((assessmentsPerHeartBeat!=null?assessmentsPerHeartBeat:Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString())));
            profileConfig1 = true;
        }

        // Each minimum is clamped to -40 through 125 and truncated toward zero by the long cast
        // (22.9 gives 22, -3.7 gives -3). It is then stored as one signed byte of the minimum
        // threshold: probe 1 uses the low byte and probe 4 the top byte.
        if (minimumThreshold1 != null)
        {
            double min = minimumThreshold1;
            if (min < -40) { min = -40; }
            if (min > 125) { min = 125; }
            long minval=(long)min;

            // The clamped range fits a signed byte, so -40 is stored as 0xD8 and GetMinFirstByte
            // reads it back as -40.
            SetMinFirstByte(sens,(byte) minval);
            profileConfig1 = true;
        }

        if (minimumThreshold2 != null)
        {
            double min = minimumThreshold2;
            if (min < -40) { min = -40; }
            if (min > 125) { min = 125; }
            long minval=(long)min;

            SetMinSecondByte(sens,(byte) minval);
            profileConfig1 = true;
        }
        if (minimumThreshold3 != null)
        {
            double min = minimumThreshold3;
            if (min < -40) { min = -40; }
            if (min > 125) { min = 125; }
            long minval=(long)min;

            SetMinThirdByte(sens,(byte) minval);
            profileConfig1 = true;
        }
        if (minimumThreshold4 != null)
        {
            double min = minimumThreshold4;
            if (min < -40) { min = -40; }
            if (min > 125) { min = 125; }
            long minval=(long)min;

            SetMinFourthByte(sens,(byte) minval);
            profileConfig1 = true;
        }


        // Maximums are handled after all minimums, so the check below sees the newly written
        // minimum for the same probe. A maximum below that minimum is raised to it: minimum 30
        // with maximum 20 stores 30.
        if (maximumThreshold1 != null)
        {
            double max = maximumThreshold1;
            if (max < -40) { max = -40; }
            if (max > 125) { max = 125; }
            long maxval=(long)max;

            SetMaxFirstByte(sens,(byte) maxval);
            // GetMinFirstByte returns a signed byte, so the comparison also holds for negative
            // limits: a maximum of -10 against a minimum of -5 becomes -5.
            if (maxval < GetMinFirstByte(sens)) { SetMaxFirstByte(sens, GetMinFirstByte(sens)); }
            profileConfig1 = true;
        }

        if (maximumThreshold2 != null)
        {
            double max = maximumThreshold2;
            if (max < -40) { max = -40; }
            if (max > 125) { max = 125; }
            long maxval=(long)max;

            SetMaxSecondByte(sens,(byte) maxval);
            if (maxval < GetMinSecondByte(sens)) { SetMaxSecondByte(sens, GetMinSecondByte(sens)); }
            profileConfig1 = true;
        }
        if (maximumThreshold3 != null)
        {
            double max = maximumThreshold3;
            if (max < -40) { max = -40; }
            if (max > 125) { max = 125; }
            long maxval=(long)max;

            SetMaxThirdByte(sens,(byte) maxval);
            if (maxval < GetMinThirdByte(sens)) { SetMaxThirdByte(sens, GetMinThirdByte(sens)); }
            profileConfig1 = true;
        }
        if (maximumThreshold4 != null)
        {
            double max = maximumThreshold4;
            if (max < -40) { max = -40; }
            if (max > 125) { max = 125; }
            long maxval=(long)max;

            SetMaxFourthByte(sens,(byte) maxval);
            if (maxval < GetMinFourthByte(sens)) { SetMaxFourthByte(sens, GetMinFourthByte(sens)); }
            profileConfig1 = true;
        }



        // Hysteresis is clamped to 0 through 10 and stored in tenths, so the byte holds 0 to 100:
        // 2.5 gives 25 and 12 gives 100.
        if (Hysteresis1 != null)
        {
            double hysts = Hysteresis1;
            if (hysts < 0) { hysts = 0; }
            if (hysts > 10) { hysts = 10; }
            long hyst=(long)(hysts * 10);
            SetHystFirstByte(sens,(byte) hyst);
            profileConfig1 = true;
        }

        if (Hysteresis2 != null)
        {
            double hysts = Hysteresis2;
            if (hysts < 0) { hysts = 0; }
            if (hysts > 10) { hysts = 10; }
            long hyst=(long)(hysts * 10);
            SetHystSecondByte(sens,(byte) hyst);
            profileConfig1 = true;
        }
        if (Hysteresis3 != null)
        {
            double hysts = Hysteresis3;
            if (hysts < 0) { hysts = 0; }
            if (hysts > 10) { hysts = 10; }
            long hyst=(long)(hysts * 10);
            SetHystThirdByte(sens,(byte) hyst);
            profileConfig1 = true;
        }
        if (Hysteresis4 != null)
        {
            double hysts = Hysteresis4;
            if (hysts < 0) { hysts = 0; }
            if (hysts > 10) { hysts = 10; }
            long hyst=(long)(hysts * 10);
            SetHystFourthByte(sens,(byte) hyst);
            profileConfig1 = true;
        }




        // Clamped to 0 through 10 and stored in Recovery; this is the only setting in general
        // group two.
        if (failedTransmissionsBeforeLinkMode != null)
        {
            if (failedTransmissionsBeforeLinkMode < 0) { failedTransmissionsBeforeLinkMode = 0; }
            if (failedTransmissionsBeforeLinkMode > 10) { failedTransmissionsBeforeLinkMode = 10; }
            sens.Recovery = (failedTransmissionsBeforeLinkMode!=null?failedTransmissionsBeforeLinkMode:DefaultRecovery);
            generalConfig2 = true;
        }

        // The flags are written on every call, so a group that no argument touched is passed false
        // rather than left as it was.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
    }




//endregion

//region Specific Functions

//region Calibrate

    public static void CalibrateProbeOne(Sensor sensor, int value, Boolean sendSensorUpdate) {
        // Only the low eight bits of value are kept, so 300 is stored as 44 and -1 as 0xFF in the
        // low byte of calibration 1.
        QuadTemperatureBase.SetCalVal1FirstByte(sensor, (byte) value);
        // Clears group one's flag, so an earlier unsent group-one edit is no longer marked; only
        // group two is flagged. sendSensorUpdate goes to PendingActionControlCommand unchanged.
        sensor.ProfileConfig1Dirty = false;
        sensor.ProfileConfig2Dirty = true;
        sensor.PendingActionControlCommand = sendSensorUpdate;
    }

    /**
     * Works like CalibrateProbeOne but writes bits 8-15 of calibration 1.
     */
    public static void CalibrateProbeTwo(Sensor sensor, int value, Boolean sendSensorUpdate) {
        QuadTemperatureBase.SetCalVal1SecondByte(sensor, (byte) value);
        sensor.ProfileConfig1Dirty = false;
        sensor.ProfileConfig2Dirty = true;
        sensor.PendingActionControlCommand = sendSensorUpdate;
    }

    /**
     * Works like CalibrateProbeOne but writes bits 16-23 of calibration 1.
     */
    public static void CalibrateProbeThree(Sensor sensor, int value, Boolean sendSensorUpdate) {
        QuadTemperatureBase.SetCalVal1ThirdByte(sensor, (byte) value);
        sensor.ProfileConfig1Dirty = false;
        sensor.ProfileConfig2Dirty = true;
        sensor.PendingActionControlCommand = sendSensorUpdate;
    }

    /**
     * Works like CalibrateProbeOne but writes the top byte, bits 24-31, of calibration 1.
     */
    public static void CalibrateProbeFour(Sensor sensor, int value, Boolean sendSensorUpdate) {
        QuadTemperatureBase.SetCalVal1FourthByte(sensor, (byte) value);
        sensor.ProfileConfig1Dirty = false;
        sensor.ProfileConfig2Dirty = true;
        sensor.PendingActionControlCommand = sendSensorUpdate;
    }

//endregion

//region Calibration
    public static void SetCalVal1FourthByte(Sensor sensor, byte value)
    {

        // Keeping only bits 0-23 and ORing value into bits 24-31 replaces the top byte and leaves
        // the three lower bytes as they were.
        long Period = (long)sensor.getCalibration1();
        Period = Period & 0x00FFFFFFL; //keep the lower three bytes
        sensor.setCalibration1(Period | ((value & 0xFF) << 24));
    }

    /**
     * Isolates bits 24-31 and returns them as a signed byte, so a stored 0xFF reads as -1.
     */
    public static byte GetCalVal1FourthByte(Sensor sensor)
    {
        return (byte) ((sensor.getCalibration1() & 0xFF000000) >> 24);
    }

    public static void SetCalVal1ThirdByte(Sensor sensor, byte value)
    {

        // Clears only bits 16-23 before ORing value in, so the other three bytes keep their
        // contents.
        long Period = (long)sensor.getCalibration1();
        Period = Period & ~0x00FF0000L; //clear the target byte
        sensor.setCalibration1(Period | ((value & 0xFF) << 16));
    }

    /**
     * Masks bits 16-23 and shifts them down; the byte cast makes values of 0x80 and above read as
     * negative.
     */
    public static byte GetCalVal1ThirdByte(Sensor sensor)
    {
        return (byte) ((sensor.getCalibration1() & 0x00FF0000) >> 16);
    }

    public static void SetCalVal1SecondByte(Sensor sensor, byte value)
    {

        // Same pattern for bits 8-15: the mask clears that byte, and value & 0xFF stops a negative
        // byte from setting the higher bits.
        long Period = (long)sensor.getCalibration1();
        Period = Period & ~0x0000FF00L; //clear the target byte
        sensor.setCalibration1(Period | ((value & 0xFF) << 8));
    }

    public static byte GetCalVal1SecondByte(Sensor sensor)
    {
        return (byte) ((sensor.getCalibration1() & 0x0000FF00) >> 8);
    }

    public static void SetCalVal1FirstByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getCalibration1();
        Period = Period & ~0x000000FFL; //clear the target byte
        // Without the & 0xFF, a negative value such as -1 would be widened with all high bits set
        // and overwrite the other three bytes.
        sensor.setCalibration1(Period | (value & 0xFF));
    }

    public static byte GetCalVal1FirstByte(Sensor sensor)
    {
        return (byte) (sensor.getCalibration1() & 0x000000FF);
    }
//endregion

//region Hysteresis

    public static void SetHystFourthByte(Sensor sensor, byte value)
    {

        // Same read-clear-OR pattern as the calibration helpers, applied to bits 24-31 of the
        // value read through getCalibration1.
        long Period = (long)sensor.getCalibration1();
        Period = Period & 0x00FFFFFFL; //keep the lower three bytes
        sensor.setCalibration1(Period | ((value & 0xFF) << 24));
    }

    public static byte GetHystFourthByte(Sensor sensor)
    {
        return (byte) ((sensor.getCalibration1() & 0xFF000000) >> 24);
    }

    public static void SetHystThirdByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getCalibration1();
        Period = Period & ~0x00FF0000L; //clear the target byte
        // Clears bits 16-23 and ORs in value, so probe 3's hysteresis byte changes alone.
        sensor.setCalibration1(Period | ((value & 0xFF) << 16));
    }

    public static byte GetHystThirdByte(Sensor sensor)
    {
        return (byte) ((sensor.getCalibration1() & 0x00FF0000) >> 16);
    }

    public static void SetHystSecondByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getCalibration1();
        Period = Period & ~0x0000FF00L; //clear the target byte
        sensor.setCalibration1(Period | ((value & 0xFF) << 8));
    }

    /**
     * Returns bits 8-15 as a signed byte; the stored hysteresis range of 0 to 100 always reads
     * back non-negative.
     */
    public static byte GetHystSecondByte(Sensor sensor)
    {
        return (byte) ((sensor.getCalibration1() & 0x0000FF00) >> 8);
    }

    public static void SetHystFirstByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getCalibration1();
        Period = Period & ~0x000000FFL; //clear the target byte
        // Writes probe 1's hysteresis into the low byte; a value of 25 leaves 0x19 in bits 0-7.
        sensor.setCalibration1(Period | (value & 0xFF));
    }

    public static byte GetHystFirstByte(Sensor sensor)
    {
        return (byte) (sensor.getCalibration1() & 0x000000FF);
    }
//endregion

//region maximum threshold

    public static void SetMaxFourthByte(Sensor sensor, byte value)
    {

        // Probe 4's maximum goes in bits 24-31 of the maximum threshold; bits 0-23 are kept.
        long Period = (long)sensor.getMaximumThreshold();
        Period = Period & 0x00FFFFFFL; //keep the lower three bytes
        sensor.setMaximumThreshold(Period | ((value & 0xFF) << 24));
    }

    /**
     * Reads bits 24-31 back as a signed byte, so a stored -40 (0xD8) returns -40.
     */
    public static byte GetMaxFourthByte(Sensor sensor)
    {
        return (byte) ((sensor.getMaximumThreshold() & 0xFF000000) >> 24);
    }

    public static void SetMaxThirdByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getMaximumThreshold();
        Period = Period & ~0x00FF0000L; //clear the target byte
        sensor.setMaximumThreshold(Period | ((value & 0xFF) << 16));
    }

    public static byte GetMaxThirdByte(Sensor sensor)
    {
        return (byte) ((sensor.getMaximumThreshold() & 0x00FF0000) >> 16);
    }

    public static void SetMaxSecondByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getMaximumThreshold();
        Period = Period & ~0x0000FF00L; //clear the target byte
        // Clears bits 8-15 and ORs in probe 2's maximum.
        sensor.setMaximumThreshold(Period | ((value & 0xFF) << 8));
    }

    public static byte GetMaxSecondByte(Sensor sensor)
    {
        return (byte) ((sensor.getMaximumThreshold() & 0x0000FF00) >> 8);
    }

    public static void SetMaxFirstByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getMaximumThreshold();
        Period = Period & ~0x000000FFL; //clear the target byte
        // Probe 1's maximum occupies the low byte, matching the byte SensorEdit compares against
        // GetMinFirstByte.
        sensor.setMaximumThreshold(Period | (value & 0xFF));
    }

    public static byte GetMaxFirstByte(Sensor sensor)
    {
        return (byte) (sensor.getMaximumThreshold() & 0x000000FF);
    }

//endregion

//region minimum threshold

    public static void SetMinFourthByte(Sensor sensor, byte value)
    {

        // Probe 4's minimum goes in bits 24-31 of the minimum threshold, with the same layout as
        // the maximum helpers.
        long Period = (long)sensor.getMinimumThreshold();
        Period = Period & 0x00FFFFFFL; //keep the lower three bytes
        sensor.setMinimumThreshold(Period | ((value & 0xFF) << 24));
    }

    public static byte GetMinFourthByte(Sensor sensor)
    {
        return (byte) ((sensor.getMinimumThreshold() & 0xFF000000) >> 24);
    }

    public static void SetMinThirdByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getMinimumThreshold();
        Period = Period & ~0x00FF0000L; //clear the target byte
        // Clears bits 16-23 and ORs in probe 3's minimum.
        sensor.setMinimumThreshold(Period | ((value & 0xFF) << 16));
    }

    public static byte GetMinThirdByte(Sensor sensor)
    {
        return (byte) ((sensor.getMinimumThreshold() & 0x00FF0000) >> 16);
    }

    public static void SetMinSecondByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getMinimumThreshold();
        Period = Period & ~0x0000FF00L; //clear the target byte
        // Clears bits 8-15 and ORs in probe 2's minimum.
        sensor.setMinimumThreshold(Period | ((value & 0xFF) << 8));
    }

    public static byte GetMinSecondByte(Sensor sensor)
    {
        return (byte) ((sensor.getMinimumThreshold() & 0x0000FF00) >> 8);
    }

    public static void SetMinFirstByte(Sensor sensor, byte value)
    {

        long Period = (long)sensor.getMinimumThreshold();
        Period = Period & ~0x000000FFL; //clear the target byte
        sensor.setMinimumThreshold(Period | (value & 0xFF));
    }

    public static byte GetMinFirstByte(Sensor sensor)
    {
        // Returns the low byte as a signed value, which SensorEdit compares directly with the
        // truncated maximum.
        return (byte) (sensor.getMinimumThreshold() & 0x000000FF);
    }

//endregion





//endregion



}
