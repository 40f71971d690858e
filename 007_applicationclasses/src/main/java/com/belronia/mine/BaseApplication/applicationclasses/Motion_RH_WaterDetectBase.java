/*
 * Models a device that reports motion, temperature, humidity and a presence flag. Create unpacks a
 * six-byte packet, and getData exposes the four readings as named Datum entries. SensorEdit clamps
 * each non-null configuration argument and stores it in Sensor fields, several of which hold two
 * or more values packed together. The Set/Get helper pairs at the end do that packing: each one
 * clears its bit range in the field and ORs the new value in. Temperature and humidity settings
 * are kept as hundredths. SensorEdit writes four dirty flags at the end to mark which
 * configuration groups changed.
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

public class Motion_RH_WaterDetectBase extends _ApplicationBase {
    public static final long BelroniaApplicationID = 150L;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public boolean Motion = false;
    public double Temperature = 0.0d;
    public double Hum = 0.0d;
    public boolean Present = false;
    public List<Datum> Data;

    public eApplicationProfileType getProfileType() {
        return ProfileType;
    }


    /**
     * Writes the static field, so the change applies to the class and to every instance, not only
     * this one.
     */
    public void setProfileType(eApplicationProfileType pt) {
        ProfileType = pt;
    }

    public boolean isMotion() {
        return Motion;
    }

    public void setMotion(boolean motion) {
        Motion = motion;
    }

    public double getHum() {
        return Hum;
    }

    public void setHum(double hum) {
        Hum = hum;
    }

    public double getTemperature() {
        return Temperature;
    }

    public void setTemperature(double temperature) {
        Temperature = temperature;
    }

    public boolean isPresent() {
        return Present;
    }

    public void setPresent(boolean present) {
        Present = present;
    }


    @Override
    public List<Datum> getData() {
        // Hum is published under the key "Humidity". The list is rebuilt on each call and has a
        // fixed size.
        return Arrays.asList(
                new Datum("Motion", Motion),
                new Datum("Temperature", Temperature),
                new Datum("Humidity", Hum),
                new Datum("Present", Present)
        );
    }

    /**
     * layout: byte 0 motion, bytes 1-2 temperature, bytes 3-4 humidity, byte 5 presence; fewer
     * than six bytes throws ArrayIndexOutOfBoundsException
     */
    public static Motion_RH_WaterDetectBase Create(int ApplicationProfileID, byte[] PacketData) throws Exception {

        Motion_RH_WaterDetectBase result = new Motion_RH_WaterDetectBase();

        result.Motion = BitConverter.ToBoolean(PacketData[0]);

        // temperature and humidity arrive in hundredths
        result.Temperature = BitConverter.toInt16(PacketData, 1) / 100.0;

        // e.g. a raw value of 4525 gives 45.25.
        result.Hum = BitConverter.toInt16(PacketData, 3) / 100.0;

        result.Present = BitConverter.ToBoolean(PacketData[5]);

        return result;
    }

    // #region public static Default Parameters
    public static Map<String, Object> GetDefaults(Version FirmwareVersion, eFirmwareGeneration FirmwareGen) {

        // Base defaults come first and the entries below overwrite matching keys. Threshold and
        // calibration defaults are boxed as Long; the event-detection, rearm and bistable entries
        // are boxed as Integer.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(FirmwareVersion, FirmwareGen);

        dic.put("DefaultHysteresis", Long.valueOf(0));
        dic.put("DefaultMinimumThreshold", Long.valueOf(60536));
        dic.put("DefaultMaximumThreshold", Long.valueOf(655375000));
        dic.put("DefaultCalibration1", Long.valueOf(0));
        dic.put("DefaultCalibration2", Long.valueOf(419430460));
        dic.put("DefaultCalibration3", Long.valueOf(32811200));
        dic.put("DefaultCalibration4", Long.valueOf(222824800));
        dic.put("DefaultEventDetectionType", 0);
        dic.put("DefaultEventDetectionPeriod", (int) 50);
        dic.put("DefaultEventDetectionCount", (int) 30);
        dic.put("DefaultRearmTime", (int) 1);
        dic.put("DefaultBiStable", (int) 1);

        // For Alta or POEX this overwrites the 30 set above with 9; other generations keep 30.
        if (FirmwareGen == eFirmwareGeneration.Alta || FirmwareGen == eFirmwareGeneration.POEX) {
            dic.put("DefaultEventDetectionCount", 9);
        }

        return dic;
    }
    // #endregion

    // #region public static SensorEdit
    public static void SensorEdit(Sensor sens, Double Report_Interval_In_Minutes, Double Awake_Interval_In_Minutes,
                                  Integer Assessments_Per_Report, Double Minimum_Threshold_Of_Temperature_For_Event, Double Maximum_Threshold_Of_Temperature_For_Event, Double Temperature_Buffer_Decitemps,
                                  Double Minimum_Threshold_Of_Relative_Humidity_For_Event, Double Maximum_Threshold_Of_Relative_Humidity_For_Event, Double Humidity_Buffer_Percentage,
                                  Integer Motion_Sensitivity, Double ReArm_Time_Minutes,
                                  Boolean Enter_Aware_State_On_Motion, Integer Enter_Aware_State_When_Water_Is) {

        // A null argument leaves its setting untouched. Later blocks depend on earlier ones: the
        // rearm clamp reads ActiveStateInterval after the interval blocks may have changed it, and
        // each maximum threshold is floored to the minimum written just before it.
        Motion_RH_WaterDetectBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean GC1 = false;
        Boolean GC2 = false;
        Boolean PC1 = false;
        Boolean PC2 = false;
        // Report interval is clamped to 0.017..720 minutes, and the awake interval, given or
        // stored, is capped at it.
        if (Report_Interval_In_Minutes != null) {
            if (Report_Interval_In_Minutes < 0.017)
                Report_Interval_In_Minutes = 0.017;
            if (Report_Interval_In_Minutes > (12.0 * 60))
                Report_Interval_In_Minutes = (12.0 * 60);
            if (Awake_Interval_In_Minutes != null) {
                if (Report_Interval_In_Minutes < Awake_Interval_In_Minutes)
                    Awake_Interval_In_Minutes = Report_Interval_In_Minutes;
            } else {
                if (Report_Interval_In_Minutes < sens.ActiveStateInterval)
                    sens.ActiveStateInterval = Report_Interval_In_Minutes;
            }

            sens.ReportInterval = Report_Interval_In_Minutes;
            GC1 = true;
        }
        if (Awake_Interval_In_Minutes != null) {
            if (Awake_Interval_In_Minutes < 0.017)
                Awake_Interval_In_Minutes = 0.017;
            if (Awake_Interval_In_Minutes > (12.0 * 60))
                Awake_Interval_In_Minutes = (12.0 * 60);
            if (Report_Interval_In_Minutes != null) {
                if (Report_Interval_In_Minutes < Awake_Interval_In_Minutes)
                    Awake_Interval_In_Minutes = Report_Interval_In_Minutes;
            } else {
                if (sens.ReportInterval < Awake_Interval_In_Minutes)
                    Awake_Interval_In_Minutes = sens.ReportInterval;
            }

            sens.ActiveStateInterval = Awake_Interval_In_Minutes;
            GC1 = true;
        }
        // Held to 1..250.
        if (Assessments_Per_Report != null) {
            if (Assessments_Per_Report < 1)
                Assessments_Per_Report = 1;
            if (Assessments_Per_Report > 250)
                Assessments_Per_Report = 250;
            sens.MeasurementsPerTransmission = Assessments_Per_Report;
            PC1 = true;
        }
        // The cap of 10.0 keeps the stored hundredths within 0..1000, which fits the 16 bits
        // SetTemperatureAwareBuffer writes unmasked.
        if (Temperature_Buffer_Decitemps != null) {
            if (Temperature_Buffer_Decitemps < 0.0)
                Temperature_Buffer_Decitemps = 0.0;
            if (Temperature_Buffer_Decitemps > 10.0)
                Temperature_Buffer_Decitemps = 10.0;
            SetTemperatureAwareBuffer(sens, Temperature_Buffer_Decitemps);
            PC1 = true;
        }
        // -50..150 becomes -5000..15000 hundredths, inside the signed 16-bit range the low half of
        // MinimumThreshold holds.
        if (Minimum_Threshold_Of_Temperature_For_Event != null) {
            if (Minimum_Threshold_Of_Temperature_For_Event < -50.0)
                Minimum_Threshold_Of_Temperature_For_Event = -50.0;
            if (Minimum_Threshold_Of_Temperature_For_Event > 150.0)
                Minimum_Threshold_Of_Temperature_For_Event = 150.0;
            SetTemperatureMinThresh(sens, Minimum_Threshold_Of_Temperature_For_Event);
            PC1 = true;
        }
        if (Maximum_Threshold_Of_Temperature_For_Event != null) {
            // Reads back the stored minimum, so a maximum below it is raised to it; e.g. with
            // minimum 20.0 and maximum 15.0, both store 20.0.
            double MinValue = GetTemperatureMinThresh(sens);
            if (Maximum_Threshold_Of_Temperature_For_Event < -50.0)
                Maximum_Threshold_Of_Temperature_For_Event = -50.0;
            if (Maximum_Threshold_Of_Temperature_For_Event > 150.0)
                Maximum_Threshold_Of_Temperature_For_Event = 150.0;
            if (Maximum_Threshold_Of_Temperature_For_Event < MinValue)
                Maximum_Threshold_Of_Temperature_For_Event = MinValue;
            SetTemperatureMaxThresh(sens, Maximum_Threshold_Of_Temperature_For_Event);
            PC1 = true;
        }
        if (Humidity_Buffer_Percentage != null) {
            if (Humidity_Buffer_Percentage < 0.0)
                Humidity_Buffer_Percentage = 0.0;
            if (Humidity_Buffer_Percentage > 10.0)
                Humidity_Buffer_Percentage = 10.0;
            SetHumidityAwareBuffer(sens, Humidity_Buffer_Percentage);
            PC1 = true;
        }
        // 0..100 becomes 0..10000 hundredths, stored in the upper part of MinimumThreshold.
        if (Minimum_Threshold_Of_Relative_Humidity_For_Event != null) {
            if (Minimum_Threshold_Of_Relative_Humidity_For_Event < 0.0)
                Minimum_Threshold_Of_Relative_Humidity_For_Event = 0.0;
            if (Minimum_Threshold_Of_Relative_Humidity_For_Event > 100.0)
                Minimum_Threshold_Of_Relative_Humidity_For_Event = 100.0;
            SetHumidityMinThresh(sens, Minimum_Threshold_Of_Relative_Humidity_For_Event);
            PC1 = true;
        }
        if (Maximum_Threshold_Of_Relative_Humidity_For_Event != null) {
            // Same floor as for temperature, read from the upper part of MinimumThreshold.
            double MinValue = GetHumidityMinThresh(sens);
            if (Maximum_Threshold_Of_Relative_Humidity_For_Event < 0.0)
                Maximum_Threshold_Of_Relative_Humidity_For_Event = 0.0;
            if (Maximum_Threshold_Of_Relative_Humidity_For_Event > 100.0)
                Maximum_Threshold_Of_Relative_Humidity_For_Event = 100.0;
            if (Maximum_Threshold_Of_Relative_Humidity_For_Event < MinValue)
                Maximum_Threshold_Of_Relative_Humidity_For_Event = MinValue;
            SetHumidityMaxThresh(sens, Maximum_Threshold_Of_Relative_Humidity_For_Event);
            PC1 = true;
        }
        // Held to 20..100, so it fits the single byte SetPIRSensitivity keeps.
        if (Motion_Sensitivity != null) {
            if (Motion_Sensitivity < 20)
                Motion_Sensitivity = 20;
            if (Motion_Sensitivity > 100)
                Motion_Sensitivity = 100;
            SetPIRSensitivity(sens, Motion_Sensitivity);
            PC2 = true;
        }
        // Clamped to 0.017..720 minutes and then to the current awake interval. The value passed
        // on is 60 times that, truncated by intValue; e.g. 2.5 gives 150 and 0.017 gives 1.
        if (ReArm_Time_Minutes != null) {
            double Awake_Interval = sens.ActiveStateInterval;
            if (ReArm_Time_Minutes < 0.017)
                ReArm_Time_Minutes = 0.017;
            if (ReArm_Time_Minutes > (12.0 * 60))
                ReArm_Time_Minutes = (12.0 * 60);
            if (ReArm_Time_Minutes > Awake_Interval)
                ReArm_Time_Minutes = Awake_Interval;
            ReArm_Time_Minutes = 60 * ReArm_Time_Minutes;
            SetRearmTime(sens, ReArm_Time_Minutes.intValue());
            PC2 = true;
        }
        // Converted to 1 for true and 0 for false.
        if (Enter_Aware_State_On_Motion != null) {
            int Aware = 0;
            if (Enter_Aware_State_On_Motion)
                Aware = 1;
            SetAwareOnMotion(sens, Aware);
            PC2 = true;
        }
        // Passed on without a clamp; only what survives the byte cast in SetAwareOnWater is kept.
        if (Enter_Aware_State_When_Water_Is != null) {
            SetAwareOnWater(sens, Enter_Aware_State_When_Water_Is.intValue());
            PC2 = true;
        }
        // Assigned outright, so any group this call did not touch is reset to false.
        sens.GeneralConfig1Dirty = GC1;
        sens.GeneralConfig2Dirty = GC2;

        sens.ProfileConfig1Dirty = PC1;
        sens.ProfileConfig2Dirty = PC2;
    }
    // #endregion

    // #region public static Assistance Methods
    public static void SetTemperatureAwareBuffer(Sensor sens, double Value) {
        // Stores the hundredths in bits 0-15 of Hysteresis and keeps bits 16-31; the int cast
        // drops anything above bit 31. (int) truncates, so 2.5 gives 250, and 0.29 gives 28
        // because 0.29*100 is slightly under 29.
        Value = Value * 100;
        int byteholder = (int) (long) (sens.Hysteresis & 0xFFFFFFFFFFFF0000L);
        sens.Hysteresis = byteholder | ((int) Value);
    }

    public static double GetTemperatureAwareBuffer(Sensor sens) {
        // Reads bits 0-15 as unsigned hundredths; 250 returns 2.5.
        double value = (int) (long) (sens.Hysteresis & 0xFFFFL);
        return value / 100.0d;
    }

    public static void SetHumidityAwareBuffer(Sensor sens, double Value) {
        // Keeps bits 0-15, the temperature buffer, and places the hundredths from bit 16 up; e.g.
        // 5.0 becomes 500 << 16 = 32768000.
        Value = Value * 100;
        int byteholder = (int) (long) (sens.Hysteresis & 0xFFFFL);
        sens.Hysteresis = byteholder | ((int) Value << 16);
    }

    public static double GetHumidityAwareBuffer(Sensor sens) {
        // Clears the low half and shifts down 16, so 32768000 returns 5.0.
        double value = (int) ((long) (sens.Hysteresis & 0xFFFFFFFFFFFF0000L) >> 16);
        return value / 100.0d;
    }

    public static void SetTemperatureMinThresh(Sensor sens, double Value) {
        // Stores the hundredths as a 16-bit two's-complement value in the low half of
        // MinimumThreshold and keeps bits 16-31. For example, -10.0 gives -1000, stored as 0xFC18.
        Value = Value * 100;
        int byteholder = (int) (long) (sens.MinimumThreshold & 0xFFFFFFFFFFFF0000L);
        sens.MinimumThreshold = byteholder | ((int) Value & 0xFFFF);
    }

    public static double GetTemperatureMinThresh(Sensor sens) {
        // The short cast restores the sign, so 0xFC18 reads back as -1000 and returns -10.0.
        double value = ((short) (int) (long) (sens.MinimumThreshold & 0xFFFFL));
        return value / 100.0d;
    }

    public static void SetHumidityMinThresh(Sensor sens, double Value) {
        // Keeps the low half, the temperature minimum, and puts the humidity hundredths at bit 16;
        // e.g. 40.0 gives 4000 << 16.
        Value = Value * 100;
        int byteholder = (int) (sens.MinimumThreshold & 0xFFFFL);
        sens.MinimumThreshold = byteholder | ((int) Value << 16);
    }

    public static double GetHumidityMinThresh(Sensor sens) {
        // Drops the low half and shifts the rest down 16 before converting from hundredths.
        double value = (int) ((sens.MinimumThreshold & 0xFFFFFFFFFFFF0000L) >> 16);
        return value / 100.0d;
    }

    public static void SetTemperatureMaxThresh(Sensor sens, double Value) {
        // Same signed 16-bit packing as the minimum, applied to the low half of MaximumThreshold;
        // e.g. 30.0 gives 3000.
        Value = Value * 100;
        int byteholder = (int) (long) (sens.MaximumThreshold & 0xFFFFFFFFFFFF0000L);
        sens.MaximumThreshold = byteholder | ((int) Value & 0xFFFF);
    }

    public static double GetTemperatureMaxThresh(Sensor sens) {
        // The short cast turns values of 0x8000 and above back into negatives before dividing by
        // 100.
        double value = ((short) (int) (sens.MaximumThreshold & 0xFFFFL));
        return value / 100.0d;
    }

    public static void SetHumidityMaxThresh(Sensor sens, double Value) {
        // Keeps the temperature maximum in bits 0-15 and writes the humidity hundredths from bit
        // 16 up.
        Value = Value * 100;
        int byteholder = (int) (sens.MaximumThreshold & 0xFFFFL);
        sens.MaximumThreshold = byteholder | ((int) Value << 16);
    }

    public static double GetHumidityMaxThresh(Sensor sens) {
        // Reads everything from bit 16 up as humidity hundredths.
        double value = (int) ((sens.MaximumThreshold & 0xFFFFFFFFFFFF0000L) >> 16);
        return value / 100.0d;
    }

    public static void SetTemperatureOffset(Sensor sens, double Value) {
        // Keeps bits 8-31 of Calibration1 and stores the low 8 bits of the hundredths in byte 0;
        // e.g. 1.5 gives 150.
        Value = Value * 100;
        int CurrentMinThreshold = (int) sens.Calibration1 & 0xFFFFFF00;
        sens.Calibration1 = CurrentMinThreshold | (((int) Value) & 0xFF);
    }

    public static double GetTemperatureOffset(Sensor sens) {
        // Byte 0 is read unsigned, so the result lies in 0.0..2.55.
        return ((int) sens.Calibration1 & 0xFF) / 100.0d;
    }

    public static void SetHumidityOffset(Sensor sens, double Value) {
        // Writes the low 8 bits of the hundredths into byte 1 (bits 8-15) and keeps the other
        // bytes.
        Value = Value * 100;
        int CurrentMinThreshold = (int) sens.Calibration1 & 0xFFFF00FF;
        sens.Calibration1 = CurrentMinThreshold | ((((int) Value & 0xFF) << 8));
    }

    public static double GetHumidityOffset(Sensor sens) {
        // Byte 1 is shifted down and read unsigned, giving 0.0..2.55.
        return (((int) sens.Calibration1 & 0xFF00) >> 8) / 100.0d;
    }

    public static void SetAwareOnWater(Sensor sens, int Period_in_Min) {
        // Clears bits 16-23 of Calibration1 and ORs in the byte-cast value shifted left 16; e.g. 5
        // sets 0x00050000.
        int Period = (int) sens.Calibration1 & 0xFF00FFFF;
        sens.Calibration1 = (Period | ((byte) Period_in_Min << 16));
    }

    public static int GetAwareOnWater(Sensor sens) {
        // Returns bits 16-23 of Calibration1 shifted down, so 0x00050000 gives 5.
        return ((short) (((int) sens.Calibration1 & 0x00FF0000) >> 16));
    }

    public static void SetRearmTime(Sensor sens, int Motion_Rearm_Time_Minutes) {
        // Replaces the low 16 bits of Calibration2 with the value's low 16 bits; bits 16-31 hold
        // the aware-on-motion flag and the PIR sensitivity.
        int Temp = (int) sens.Calibration2 & 0xFFFF0000;
        sens.Calibration2 = Temp | (Motion_Rearm_Time_Minutes & 0xFFFF);
    }

    public static int GetRearmTime(Sensor sens) {
        // Reads the low 16 bits of Calibration2 through a short cast.
        return (((short) ((int) sens.Calibration2 & 0x0000FFFF)));
    }

    public static void SetAwareOnMotion(Sensor Sensor, int Awake_On_Motion) {
        // Clears bits 16-23 of Calibration2 and ORs in the byte-cast flag shifted left 16, so 1
        // sets 0x00010000.
        int Temp = (int) Sensor.Calibration2 & 0xFF00FFFF;
        Sensor.Calibration2 = Temp | ((byte) Awake_On_Motion << 16);
    }

    public static int GetAwareOnMotion(Sensor Sensor) {
        // Returns bits 16-23 of Calibration2, which SensorEdit fills with 0 or 1.
        return ((short) (((int) Sensor.Calibration2 & 0x00FF0000) >> 16));
    }

    public static void SetPIRSensitivity(Sensor sens, int Detection_Sensitivity_Percentage) {
        // Keeps bits 0-23 and puts the low 8 bits of the percentage in bits 24-31; e.g. 100 gives
        // 0x64000000.
        int Period = (int) sens.Calibration2 & 0xFFFFFF;
        sens.Calibration2 = (Period | ((Detection_Sensitivity_Percentage & 0xFF) << 24));
    }

    public static int GetPIRSensitivity(Sensor sens) {
        // Masks off everything below bit 24 and shifts down 24, so 0x64000000 returns 100.
        return ((int) (((long) (sens.Calibration2 & 0xFFFFFFFFFF000000L)) >> 24));
    }
    // #endregion
}
