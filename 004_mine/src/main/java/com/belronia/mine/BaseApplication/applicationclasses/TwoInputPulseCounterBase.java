/*
 * Decodes, describes and configures a sensor application that counts pulses on two inputs. Create
 * reads two 64-bit counters from a raw payload into Channel1 and Channel2, and getData exposes
 * them as named Datum entries. SensorEdit takes optional settings, clamps each one to its range,
 * and writes them into the Sensor's intervals, thresholds, recovery count and four Calibration
 * words, then records which configuration groups changed. The Set/Get helpers pack per-channel
 * options into bit fields: channel 1 uses Calibration1 and Calibration2, and channel 2 uses
 * Calibration3 and Calibration4 with the same layout. GetDefaults supplies starting Calibration
 * words in that layout, and CalibrateFrame builds a six-byte command frame for a sensor ID.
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
 * <summary>Computed behaviors for the two input pulse counter application</summary>
 */
public class TwoInputPulseCounterBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 153L;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

	public long getChannel1()
	{
		return Channel1;
	}
	public void setChannel1(long value)
	{
		Channel1 = value;
	}
	/**
	 * First counter, filled by Create from bytes 0 to 7 of the payload.
	 */
	public long Channel1;

	public long getChannel2()
	{
		return Channel2;
	}
	public void setChannel2(long value)
	{
		Channel2 = value;
	}
	/**
	 * Second counter, filled by Create from bytes 8 to 15 of the payload.
	 */
	public long Channel2;

	public List<Datum> Data;

	@Override
	public List<Datum> getData()
	{
			// Builds a new two-element list on each call from the current counter values, so later
			// changes to Channel1 or Channel2 show up on the next call.
			return Arrays.asList(
			new Datum("Channel1", Channel1),
			new Datum("Channel2", Channel2));
	}

    /**
     * Frame layout: byte 0 is the fixed value 116, bytes 1 to 4 are the first four bytes of
     * BitConverter's conversion of sensorID, and byte 5 is acc.
     */
    public static byte[] CalibrateFrame(long sensorID, byte acc)
    {
        byte[] api = new byte[6];
        api[0] = 116;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = acc;
        return api;
    }

    /**
     * The two counters are read back to back at offsets 0 and 8, so rawData must hold at least 16
     * bytes.
     */
    public static TwoInputPulseCounterBase Create(int sensorApplication, byte[] rawData) throws Exception {
        TwoInputPulseCounterBase obj = new TwoInputPulseCounterBase();
        obj.Channel1 = BitConverter.toUInt64(rawData, 0);
        obj.Channel2 = BitConverter.toUInt64(rawData, 8);
        return obj;
    }


    // <summary>Default values for sensor built with this payload and firmware generation</summary>
    public static Map<String, Object> GetDefaults(Version sensorFirmwareVersion, eFirmwareGeneration generationID) {
        // Starts from the base application's defaults and overrides or adds the keys below.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(sensorFirmwareVersion, generationID);
        dic.put("DefaultMeasurementsPerTransmission", 1);
        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 0L);
        // Read through the channel 1 setters' layout, this word has filter frequency 0x0190 (400)
        // in the upper 16 bits, with trigger type 0 and accumulate 0.
        dic.put("DefaultCalibration1", 0x01900000L);
        // Read through the channel 1 setters' layout: re-arm time 0x003C (60) in the low 16 bits,
        // overflow control 1 in bits 16 to 23, bit 24 clear and bit 25 set.
        dic.put("DefaultCalibration2", 0x0201003CL);
        dic.put("DefaultCalibration3", 0x01900000L);
        dic.put("DefaultCalibration4", 0x0201003CL);
        return dic;
    }

    /**
     * Each setting is applied only when its argument is non-null, so callers pass null for
     * anything they want left unchanged. The intervals are edited first because the re-arm clamps
     * below read sens.ActiveStateInterval, which these steps may already have lowered.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat,
                    Double awareStateHeartBeat,
                    Boolean overflowControl_channel1,
                    Boolean reportImmediatelyOnOverflow_channel1,
                    Boolean goAwareOnOverflow_channel1,
                    Long overflowCount_channel1,
                    Boolean Accumulate_channel1,
                    Integer TriggerType_channel1,
                    Integer FilterFrequency_channel1,
                    Integer ReArmTime_channel1,
                    Boolean overflowControl_channel2,
                    Boolean reportImmediatelyOnOverflow_channel2,
                    Boolean goAwareOnOverflow_channel2,
                    Long overflowCount_channel2,
                    Boolean Accumulate_channel2,
                    Integer TriggerType_channel2,
                    Integer FilterFrequency_channel2,
                    Integer ReArmTime_channel2,
                    Integer failedTransmissionsBeforeLinkMode) {

        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        // One flag per configuration group; each block sets the flag for the group its field
        // belongs to.
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        if (heartBeat != null)
        {
            // Confine value to allowed range
            if (heartBeat < 0.017) {
                heartBeat = 0.017;
            }
            if (heartBeat > 720.0) {
                heartBeat = 720.0;
            }

            // Check for aware state heartbeat
            if (awareStateHeartBeat != null) {
                // Confine aware state heartbeat to be not greater than heartbeat
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else {
                // Confine current aware state interval to be not greater than heartbeat
                if (heartBeat < sens.ActiveStateInterval) {
                    sens.ActiveStateInterval = heartBeat;
                }
            }

            sens.ReportInterval = heartBeat;
            generalConfig1 = true;
        }

        // This runs after the heartbeat block, so any cap applied there is already in
        // awareStateHeartBeat. With no new heartbeat, the sensor's current ReportInterval is the
        // cap: an aware value of 60 with ReportInterval 10 is stored as 10.
        if (awareStateHeartBeat != null)
        {
            // Confine value to allowed range
            if (awareStateHeartBeat < 0.017) {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 720.0) {
                awareStateHeartBeat = 720.0;
            }

            // Check if HB is set
            if (heartBeat != null) {
                // Confine value to be not greater than HB
                if (heartBeat < awareStateHeartBeat) {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else {
                // Confine value to be not greater than current HB
                if (sens.ReportInterval < awareStateHeartBeat) {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }

            sens.ActiveStateInterval = awareStateHeartBeat;
            generalConfig1 = true;
        }

        // Channel1
        if (overflowCount_channel1 != null)
        {
            // Confine value to allowed range
            if (overflowCount_channel1 < 0) {
                overflowCount_channel1 = 0L;
            }
            if (overflowCount_channel1 > 4294967295L) {
                overflowCount_channel1 = 4294967295L;
            }
            sens.MinimumThreshold = overflowCount_channel1;
            profileConfig1 = true;
        }

        // The boolean becomes 0 or 1 and is stored in the low byte of Calibration1.
        if (Accumulate_channel1 != null)
        {
            // Convert boolean to integer
            int accumulate = Accumulate_channel1 ? 1 : 0;
            // Confine value to allowed range
            if (accumulate < 0) {
                accumulate = 0;
            }
            if (accumulate > 1) {
                accumulate = 1;
            }
            SetAccumulate_channel1(sens, accumulate);
            profileConfig2 = true;
        }

        // Stored in bits 16 to 23 of Calibration2.
        if (overflowControl_channel1 != null)
        {
            int overflowControl = overflowControl_channel1 ? 1 : 0;
            // Confine value to allowed range
            if (overflowControl < 0) {
                overflowControl = 0;
            }
            if (overflowControl > 1) {
                overflowControl = 1;
            }
            SetOverflowControl_channel1(sens, overflowControl);
            profileConfig2 = true;
        }

        // Enable Immediate Reporting On Overflow = reportImmediatelyOnOverflow channel 1
        if (reportImmediatelyOnOverflow_channel1 != null)
        {
            SetReportImmediatelyOnOverflow_channel1(sens, reportImmediatelyOnOverflow_channel1);
            profileConfig2 = true;
        }

        // Stored as bit 25 of Calibration2.
        if (goAwareOnOverflow_channel1 != null)
        {
            SetGoAwareOnOverflow_channel1(sens, goAwareOnOverflow_channel1);
            profileConfig2 = true;
        }

        // Trigger Type = TriggerType channel 1
        if (TriggerType_channel1 != null)
        {
            // Confine value to allowed range
            if (TriggerType_channel1 < 0) {
                TriggerType_channel1 = 0;
            }
            if (TriggerType_channel1 > 2) {
                TriggerType_channel1 = 2;
            }
            SetTriggerType_channel1(sens, TriggerType_channel1);
            profileConfig2 = true;
        }

        // Filter Frequency = FilterFrequency channel 1
        if (FilterFrequency_channel1 != null)
        {
            // Confine value to allowed range
            if (FilterFrequency_channel1 < 0) {
                FilterFrequency_channel1 = 0;
            }
            if (FilterFrequency_channel1 > 2000) {
                FilterFrequency_channel1 = 2000;
            }
            SetFilterFrequency_channel1(sens, FilterFrequency_channel1);
            profileConfig2 = true;
        }

        // The cap depends on the aware interval set earlier in this call or already on the sensor.
        if (ReArmTime_channel1 != null)
        {
            // The interval is scaled by 60 for comparison with the re-arm time. For example, an
            // interval of 0.5 gives 30, so a requested 45 is stored as 30 and a requested 0 as 1.
            // With the interval capped at 720, the result is at most 43200, which fits the 16-bit
            // field.
            Double ActiveStateIntervalSeconds = sens.ActiveStateInterval * 60.0;
            // Confine value to allowed range
            if (ReArmTime_channel1 < 1) {
                ReArmTime_channel1 = 1;
            }
            if (ReArmTime_channel1 > ActiveStateIntervalSeconds) {
                ReArmTime_channel1 = ActiveStateIntervalSeconds.intValue();
            }
            SetReArmTime_channel1(sens, ReArmTime_channel1);
            profileConfig2 = true;
        }

        // Channel2
        if (overflowCount_channel2 != null)
        {
            // Confine value to allowed range
            if (overflowCount_channel2 < 0) {
                overflowCount_channel2 = 0L;
            }
            if (overflowCount_channel2 > 4294967295L) {
                overflowCount_channel2 = 4294967295L;
            }
            sens.MaximumThreshold = overflowCount_channel2;
            profileConfig1 = true;
        }

        if (Accumulate_channel2 != null)
        {
            // Convert boolean to integer
            int accumulate = Accumulate_channel2 ? 1 : 0;
            // Confine value to allowed range
            if (accumulate < 0) {
                accumulate = 0;
            }
            if (accumulate > 1) {
                accumulate = 1;
            }
            SetAccumulate_channel2(sens, accumulate);
            profileConfig2 = true;
        }

        if (overflowControl_channel2 != null)
        {
            int overflowControl = overflowControl_channel2 ? 1 : 0;
            // Confine value to allowed range
            if (overflowControl < 0) {
                overflowControl = 0;
            }
            if (overflowControl > 1) {
                overflowControl = 1;
            }
            SetOverflowControl_channel2(sens, overflowControl);
            profileConfig2 = true;
        }

        // Enable Immediate Reporting On Overflow = reportImmediatelyOnOverflow channel 2
        if (reportImmediatelyOnOverflow_channel2 != null)
        {
            SetReportImmediatelyOnOverflow_channel2(sens, reportImmediatelyOnOverflow_channel2);
            profileConfig2 = true;
        }

        if (goAwareOnOverflow_channel2 != null)
        {
            SetGoAwareOnOverflow_channel2(sens, goAwareOnOverflow_channel2);
            profileConfig2 = true;
        }

        // Trigger Type = TriggerType channel 2
        if (TriggerType_channel2 != null)
        {
            // Confine value to allowed range
            if (TriggerType_channel2 < 0) {
                TriggerType_channel2 = 0;
            }
            if (TriggerType_channel2 > 2) {
                TriggerType_channel2 = 2;
            }
            SetTriggerType_channel2(sens, TriggerType_channel2);
            profileConfig2 = true;
        }

        // Filter Frequency = FilterFrequency channel 2
        if (FilterFrequency_channel2 != null)
        {
            // Confine value to allowed range
            if (FilterFrequency_channel2 < 0) {
                FilterFrequency_channel2 = 0;
            }
            if (FilterFrequency_channel2 > 2000) {
                FilterFrequency_channel2 = 2000;
            }
            SetFilterFrequency_channel2(sens, FilterFrequency_channel2);
            profileConfig2 = true;
        }

        // Uses the same interval-based cap as channel 1 and writes to the low 16 bits of
        // Calibration4.
        if (ReArmTime_channel2 != null)
        {
            Double ActiveStateIntervalSeconds = sens.ActiveStateInterval * 60.0;
            // Confine value to allowed range
            if (ReArmTime_channel2 < 1) {
                ReArmTime_channel2 = 1;
            }
            if (ReArmTime_channel2 > ActiveStateIntervalSeconds) {
                ReArmTime_channel2 = ActiveStateIntervalSeconds.intValue();
            }
            SetReArmTime_channel2(sens, ReArmTime_channel2);
            profileConfig2 = true;
        }

        // Recovery = failedTransmissionsBeforeLinkMode
        if (failedTransmissionsBeforeLinkMode != null)
        {
            // Confine value to allowed range
            if (failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }
            sens.Recovery = failedTransmissionsBeforeLinkMode;
            generalConfig2 = true;
        }


        // The flags are assigned, not OR-ed, so after this call they show only the groups this
        // call touched.
        sens.GeneralConfig1Dirty = generalConfig1;
        sens.GeneralConfig2Dirty = generalConfig2;
        sens.ProfileConfig1Dirty = profileConfig1;
        sens.ProfileConfig2Dirty = profileConfig2;
    }



    //*********************
    // UTILITIES
    //*********************
    // <summary>Return bit value from buffer at position</summary>
    public static boolean GetBit(long b, int bitnumber) {
        // Tests one bit; for example, GetBit(0x02000000, 25) is true.
        long mask = 1 << bitnumber;
        return (b & mask) != 0;
    }

    // <summary>Return new value of buffer with bit set at position</summary>
    public static int SetBit(long value, boolean b, int position) {
        // Returns the value with the bit at position set or cleared, narrowed to int. For example,
        // setting bit 24 on 0x0001003C gives 0x0101003C.
        if (b) {
            return (int)(value |= 1 << position);
        }
        else {
            return (int)(value &= ~(1 << position));
        }
    }

    // <summary>Accumulate</summary>
    public static void SetAccumulate_channel1(Sensor sensor, int value) {
        // Keeps bits 8 to 31 of Calibration1 and replaces the low byte with the low byte of value.
        int Period = (int)(sensor.Calibration1 & 0xFFFFFF00);
        sensor.Calibration1 = Period | (value & 0x000000FF);
    }
    /**
     * Returns the low byte of Calibration1 as written by SetAccumulate_channel1.
     */
    public static int GetAccumulate_channel1(Sensor sensor) {
        return (int)(sensor.Calibration1 & 0x000000FF);
    }

    // <summary>Trigger Type</summary>
    public static void SetTriggerType_channel1(Sensor sensor, int value) {
        // Keeps every byte except bits 8 to 15 and puts the low byte of value there; value 2 adds
        // 0x0200.
        int Period = (int)(sensor.Calibration1 & 0xFFFF00FF);
        sensor.Calibration1 = Period | ((value & 0x000000FF) << 8);
    }
    /**
     * Masks bits 8 to 15 and shifts them down, giving 0 to 255.
     */
    public static int GetTriggerType_channel1(Sensor sensor) {
        return (int)((sensor.Calibration1 & 0x0000FF00) >> 8);
    }

    // <summary>Filter Frequency</summary>
    public static void SetFilterFrequency_channel1(Sensor sensor, int value) {
        // Keeps the low 16 bits (accumulate and trigger type) and places value in the upper 16
        // bits; value 400 gives 0x0190 in the top half.
        int holder = (int)sensor.Calibration1;
        holder &= 0x0000FFFF;
        sensor.Calibration1 = holder | (value << 16);
    }
    /**
     * Shifts the upper 16 bits down; this is the inverse of SetFilterFrequency_channel1.
     */
    public static int GetFilterFrequency_channel1(Sensor sensor) {
        return (int)((sensor.Calibration1) >> 16);
    }

    // <summary>Re-Arm Time</summary>
    public static void SetReArmTime_channel1(Sensor sensor, int value) {
        // Keeps the upper 16 bits of Calibration2 (overflow control and the flag bits) and ORs
        // value into the low 16 bits. value is not masked, so it must already fit in 16 bits, as
        // SensorEdit's clamp ensures.
        long Humidity = (int)sensor.Calibration2 & 0xFFFF0000;
        sensor.Calibration2 = Humidity | value;
    }
    /**
     * Returns the low 16 bits of Calibration2, 0 to 65535.
     */
    public static int GetReArmTime_channel1(Sensor sensor) {
        return (int)(sensor.Calibration2 & 0x0000FFFF);
    }

    // <summary>Overflow Control</summary>
    public static void SetOverflowControl_channel1(Sensor sensor, int value) {
        // Keeps every bit outside 16 to 23 and puts the low byte of value there. Bits 24 and 25,
        // the overflow flags, are not affected.
        int Period = (int)(sensor.Calibration2 & 0xFF00FFFF);
        sensor.Calibration2 = Period | ((value & 0x000000FF) << 16);
    }
    /**
     * Masks bits 16 to 23 and shifts them down to 0 to 255.
     */
    public static int GetOverflowControl_channel1(Sensor sensor) {
        return (int)((sensor.Calibration2 & 0x00FF0000) >> 16);
    }

    // <summary>Enable Immediate Reporting On Overflow</summary>
    public static void SetReportImmediatelyOnOverflow_channel1(Sensor sensor, boolean value) {
        // Changes only bit 24, leaving the re-arm time, overflow control and bit 25 as they were.
        sensor.Calibration2 = SetBit(sensor.Calibration2, value, 24);
    }
    /**
     * Returned as 1 or 0 rather than a boolean.
     */
    public static int GetReportImmediatelyOnOverflow_channel1(Sensor sensor) {
        if (GetBit(sensor.Calibration2, 24)) {
            return 1;
        }
        else {
            return 0;
        }
    }

    // <summary>Go Aware On Overflow</summary>
    public static void SetGoAwareOnOverflow_channel1(Sensor sensor, boolean value) {
        // Changes only bit 25 of Calibration2.
        sensor.Calibration2 = SetBit(sensor.Calibration2, value, 25);
    }
    public static int GetGoAwareOnOverflow_channel1(Sensor sensor) {
        if (GetBit(sensor.Calibration2, 25)) {
            return 1;
        }
        else {
            return 0;
        }
    }

    // <summary>Accumulate</summary>
    public static void SetAccumulate_channel2(Sensor sensor, int value) {
        // Same layout as SetAccumulate_channel1, applied to Calibration3.
        int Period = (int)(sensor.Calibration3 & 0xFFFFFF00);
        sensor.Calibration3 = Period | (value & 0x000000FF);
    }
    public static int GetAccumulate_channel2(Sensor sensor) {
        return (int)(sensor.Calibration3 & 0x000000FF);
    }

    // <summary>Trigger Type</summary>
    public static void SetTriggerType_channel2(Sensor sensor, int value) {
        // Same layout as SetTriggerType_channel1, bits 8 to 15 of Calibration3.
        int Period = (int)(sensor.Calibration3 & 0xFFFF00FF);
        sensor.Calibration3 = Period | ((value & 0x000000FF) << 8);
    }
    public static int GetTriggerType_channel2(Sensor sensor) {
        return (int)((sensor.Calibration3 & 0x0000FF00) >> 8);
    }

    // <summary>Filter Frequency</summary>
    public static void SetFilterFrequency_channel2(Sensor sensor, int value) {
        // Keeps the low 16 bits of Calibration3 and places value in the upper 16.
        int holder = (int)sensor.Calibration3;
        holder &= 0x0000FFFF;
        sensor.Calibration3 = holder | (value << 16);
    }
    public static int GetFilterFrequency_channel2(Sensor sensor) {
        return (int)((sensor.Calibration3) >> 16);
    }

    // <summary>Re-Arm Time</summary>
    public static void SetReArmTime_channel2(Sensor sensor, int value) {
        // Keeps the upper 16 bits of Calibration4 and ORs in value, which must fit in 16 bits.
        long Humidity = (int)sensor.Calibration4 & 0xFFFF0000;
        sensor.Calibration4 = Humidity | value;
    }
    public static int GetReArmTime_channel2(Sensor sensor) {
        return (int)(sensor.Calibration4 & 0x0000FFFF);
    }

    // <summary>Overflow Control</summary>
    public static void SetOverflowControl_channel2(Sensor sensor, int value) {
        // Replaces bits 16 to 23 of Calibration4 with the low byte of value.
        int Period = (int)(sensor.Calibration4 & 0xFF00FFFF);
        sensor.Calibration4 = Period | ((value & 0x000000FF) << 16);
    }
    public static int GetOverflowControl_channel2(Sensor sensor) {
        return (int)((sensor.Calibration4 & 0x00FF0000) >> 16);
    }

    // <summary>Enable Immediate Reporting On Overflow</summary>
    public static void SetReportImmediatelyOnOverflow_channel2(Sensor sensor, boolean value) {
        // Changes only bit 24 of Calibration4.
        sensor.Calibration4 = SetBit(sensor.Calibration4, value, 24);
    }
    public static int GetReportImmediatelyOnOverflow_channel2(Sensor sensor) {
        if (GetBit(sensor.Calibration4, 24)) {
            return 1;
        }
        else {
            return 0;
        }
    }

    // <summary>Go Aware On Overflow</summary>
    public static void SetGoAwareOnOverflow_channel2(Sensor sensor, boolean value) {
        // Changes only bit 25 of Calibration4.
        sensor.Calibration4 = SetBit(sensor.Calibration4, value, 25);
    }
    public static int GetGoAwareOnOverflow_channel2(Sensor sensor) {
        if (GetBit(sensor.Calibration4, 25)) {
            return 1;
        }
        else {
            return 0;
        }
    }
	
}
