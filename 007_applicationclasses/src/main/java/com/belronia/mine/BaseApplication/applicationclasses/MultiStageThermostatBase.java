/*
 * Decodes one multi-stage thermostat reading from raw bytes into typed fields, and packs the
 * thermostat's settings into single bytes of a Sensor's threshold, hysteresis and calibration
 * words. Create reads two 16-bit values scaled by 100, three flag bytes, a system-type byte and a
 * mode byte, and getData exposes a subset of the decoded fields as a Datum list. SensorEdit takes
 * nullable settings, clamps each one that is present and writes it through a Set* helper, then
 * records which config groups it touched in the Sensor's dirty flags. Each Get* helper reads its
 * byte back, and some SensorEdit steps read values written earlier in the same call, so the order
 * of those steps matters.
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
 * Instances hold one decoded reading built by Create. Every configuration helper is static and
 * acts only on the Sensor passed to it.
 */
public class MultiStageThermostatBase extends _ApplicationBase {
    public static final long BelroniaApplicationID = 125;
    /**
     * Public, static and not final, so getProfileType returns whatever was last assigned here, not
     * a fixed value.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    //region Properties
    public double Temperature;

    public double getTemperature() {
        return Temperature;
    }

    public void setTemperature(double temperature) {
        Temperature = temperature;
    }

    /**
     * Decoded the same way as Temperature: raw 4525 gives 45.25.
     */
    public double Humidity;

    public double getHumidity() {
        return Humidity;
    }

    public void setHumidity(double humidity) {
        Humidity = humidity;
    }

    /**
     * This and the next seven flags come from bits 0 to 7 of the first flag byte, rawData[4].
     */
    public boolean Heat1;

    public boolean isHeat1() {
        return Heat1;
    }

    public void setHeat1(boolean heat1) {
        Heat1 = heat1;
    }

    public boolean Heat2;

    public boolean isHeat2() {
        return Heat2;
    }

    public void setHeat2(boolean heat2) {
        Heat2 = heat2;
    }

    public boolean Heat3;

    public boolean isHeat3() {
        return Heat3;
    }

    public void setHeat3(boolean heat3) {
        Heat3 = heat3;
    }

    public boolean Cool1;

    public boolean isCool1() {
        return Cool1;
    }

    public void setCool1(boolean cool1) {
        Cool1 = cool1;
    }

    public boolean Cool2;

    public boolean isCool2() {
        return Cool2;
    }

    public void setCool2(boolean cool2) {
        Cool2 = cool2;
    }

    public boolean Fan;

    public boolean isFan() {
        return Fan;
    }

    public void setFan(boolean fan) {
        Fan = fan;
    }

    public boolean HeatPump1;

    public boolean isHeatPump1() {
        return HeatPump1;
    }

    public void setHeatPump1(boolean heatPump1) {
        HeatPump1 = heatPump1;
    }

    public boolean HeatPump2;

    public boolean isHeatPump2() {
        return HeatPump2;
    }

    public void setHeatPump2(boolean heatPump2) {
        HeatPump2 = heatPump2;
    }

    /**
     * Create keeps only the low two bits of rawData[5], so a decoded reading holds 0 to 3 here,
     * although ReversingValveStringValue accepts codes up to 7.
     */
    public int ReversingValve;

    public int getReversingValve() {
        return ReversingValve;
    }

    public void setReversingValve(int reversingValve) {
        ReversingValve = reversingValve;
    }

    public boolean AuxHeat;

    public boolean isAuxHeat() {
        return AuxHeat;
    }

    public void setAuxHeat(boolean auxHeat) {
        AuxHeat = auxHeat;
    }

    public boolean EmergencyHeatOverride;

    public boolean isEmergencyHeatOverride() {
        return EmergencyHeatOverride;
    }

    public void setEmergencyHeatOverride(boolean emergencyHeatOverride) {
        EmergencyHeatOverride = emergencyHeatOverride;
    }

    public boolean OccupancyState;

    public boolean isOccupancyState() {
        return OccupancyState;
    }

    public void setOccupancyState(boolean occupancyState) {
        OccupancyState = occupancyState;
    }

    public boolean FanOverrideMode;

    public boolean isFanOverrideMode() {
        return FanOverrideMode;
    }

    public void setFanOverrideMode(boolean fanOverrideMode) {
        FanOverrideMode = fanOverrideMode;
    }

    public boolean OccupiedOverride;

    public boolean isOccupiedOverride() {
        return OccupiedOverride;
    }

    public void setOccupiedOverride(boolean occupiedOverride) {
        OccupiedOverride = occupiedOverride;
    }

    public boolean UnoccupiedOverride;

    public boolean isUnoccupiedOverride() {
        return UnoccupiedOverride;
    }

    public void setUnoccupiedOverride(boolean unoccupiedOverride) {
        UnoccupiedOverride = unoccupiedOverride;
    }

    public boolean SettingsLockout;

    public boolean isSettingsLockout() {
        return SettingsLockout;
    }

    public void setSettingsLockout(boolean settingsLockout) {
        SettingsLockout = settingsLockout;
    }

    /**
     * Taken from rawData[8] as a signed byte, so raw values 0x80 and above arrive negative and
     * SystemTypeStringValue maps them to "".
     */
    public int SystemType;

    public int getSystemType() {
        return SystemType;
    }

    public void setSystemType(int systemType) {
        SystemType = systemType;
    }

    /**
     * Holds the label from ModeStringValue, not the numeric code, so an unknown code leaves an
     * empty string.
     */
    public String Mode;

    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    /**
     * Create does not assign this, so it stays 0 unless the setter is called; getData then reports
     * both Heating and Cooling as false.
     */
    public int HvacStatus;

    public int getHvacStatus() {
        return HvacStatus;
    }

    public void setHvacStatus(int hvacStatus) {
        HvacStatus = hvacStatus;
    }

    public List<Datum> Data;

    @Override
    public List<Datum> getData() {
        // Builds a new fixed-size list from the current fields on every call. Heating is true only
        // when HvacStatus is 1 and Cooling only when it is 2, so status 0 or any other code
        // reports neither.
        return Arrays.asList(
                new Datum("Temperature", Temperature),
                new Datum("Humidity", Humidity),
                new Datum("Heating", HvacStatus == 1),
                new Datum("Cooling", HvacStatus == 2),
                new Datum("Fan", Fan),
                new Datum("OccupancyState", OccupancyState)
        );
    }
    //endregion Properties

    //region Static Properties

    public static String ModeStringValue(int mode) {
        // Codes 0 to 4 are the same range SensorEdit allows for HeatCoolMode; every other code
        // gives "". Create passes a signed byte, so raw 0xFF arrives as -1 and yields "".
        String statusString;
        switch (mode) {
            case 0:
                statusString = "Off";
                break;
            case 1:
                statusString = "Auto";
                break;
            case 2:
                statusString = "Heat Only";
                break;
            case 3:
                statusString = "Cool Only";
                break;
            case 4:
                statusString = "Emergency Heat";
                break;
            default:
                statusString = "";
                break;
        }
        return statusString;
    }

    public static String SystemTypeStringValue(int mode) {
        String returnString = "";
        try {
            // Negative codes skip the lookup. A code past the last table entry, such as 17, throws
            // an index exception that is swallowed, so the caller gets "" in both cases.
            if (mode >= 0) {
                returnString = systemTypeDefinitions()[mode];
            }
        } catch (Exception ignored) {
        }
        return returnString;
    }

    public static String[] systemTypeDefinitions() {
        // Seventeen labels, indexed 0 to 16, which is the range SensorEdit enforces for
        // SystemType. The array is rebuilt on every call, so callers may modify the returned copy.
        return new String[]{
                "Undefined",
                "Conventional 1 Stage Heating",
                "Conventional 2 Stage Heating",
                "Conventional 3 Stage Heating",
                "Conventional 1 Stage Heating, 1 Stage Cooling",
                "Conventional 2 Stage Heating, 1 Stage Cooling",
                "Conventional 2 Stage Heating, 2 Stage Cooling",
                "Conventional 3 Stage Heating, 2 Stage Cooling",
                "Conventional 1 Stage Heating, 2 Stage Cooling",
                "1 Stage Heat Pump",
                "1 Stage Heat Pump with Aux Heat",
                "1 Stage Heat Pump with Aux Heat and Emergency Heat",
                "2 Stage Heat Pump",
                "2 Stage Heat Pump with Aux Heat",
                "Dual Fuel - 1 Stage heat Pump, 1 Stage Heat",
                "Dual Fuel - 2 Stage heat Pump, 1 Stage Heat",
                "Dual Fuel - 2 Stage heat Pump, 2 Stage Heat"
        };
    }

    public static String ReversingValveStringValue(int mode) {
        String statusString;
        // Codes 0 to 7 each have a label, with 1 and 7 sharing one; any other code gives "".
        switch (mode) {
            case 0:
                statusString = "Undefined";
                break;
            case 1:
                statusString = "Undefined/Energized";
                break;
            case 2:
                statusString = "Cooling/Deenergized";
                break;
            case 3:
                statusString = "Cooling/Energized";
                break;
            case 4:
                statusString = "Heating/Deenergized";
                break;
            case 5:
                statusString = "Heating/Energized";
                break;
            case 6:
                statusString = "Undefined/Deenergized";
                break;
            case 7:
                statusString = "Undefined/Energized";
                break;
            default:
                statusString = "";
                break;
        }
        return statusString;
    }
    //endregion Static Properties

    //region Methods

    public static MultiStageThermostatBase Create(int state, byte[] rawData) throws Exception {
        // rawData must hold at least ten bytes; a shorter array makes BitConverter or the direct
        // index throw, and the exception leaves this method.
        MultiStageThermostatBase obj = new MultiStageThermostatBase();
        int index = 0;

        // Two bytes per value, divided by 100.0 to keep two decimal places; index advances by 2
        // after each so the flag bytes start at offset 4.
        obj.Temperature = BitConverter.toInt16(rawData, index) / 100.0;
        index += 2;
        obj.Humidity = BitConverter.toInt16(rawData, index) / 100.0;
        index += 2;
        // The three flag bytes sit at offsets 4, 5 and 6; the post-increments leave index at 7.
        byte tempByte5 = rawData[index++];
        byte tempByte6 = rawData[index++];
        byte tempByte7 = rawData[index++];

        // Bit 0 is the least significant bit. For example a first flag byte of 0x21 sets Heat1
        // (bit 0) and Fan (bit 5) and clears the other six.
        obj.Heat1 = GetBit(tempByte5, 0);
        obj.Heat2 = GetBit(tempByte5, 1);
        obj.Heat3 = GetBit(tempByte5, 2);
        obj.Cool1 = GetBit(tempByte5, 3);
        obj.Cool2 = GetBit(tempByte5, 4);
        obj.Fan = GetBit(tempByte5, 5);
        obj.HeatPump1 = GetBit(tempByte5, 6);
        obj.HeatPump2 = GetBit(tempByte5, 7);

        // The low two bits are read as a number rather than as flags. With a second flag byte of
        // 0x13 this gives ReversingValve 3, and bit 4 sets OccupancyState.
        obj.ReversingValve = tempByte6 & 0x3;

        obj.AuxHeat = GetBit(tempByte6, 2);
        obj.EmergencyHeatOverride = GetBit(tempByte6, 3);
        obj.OccupancyState = GetBit(tempByte6, 4);
        obj.FanOverrideMode = GetBit(tempByte6, 5);
        obj.OccupiedOverride = GetBit(tempByte6, 6);
        obj.UnoccupiedOverride = GetBit(tempByte6, 7);

        // Only bit 0 of the third flag byte is decoded.
        obj.SettingsLockout = GetBit(tempByte7, 0);

        // Both bytes are read at fixed offsets 8 and 9, not through the running index.
        obj.SystemType = rawData[8];
        obj.Mode = ModeStringValue(rawData[9]);
        return obj;
    }

    /**
     * The byte is widened to int with sign extension, but for bit numbers 0 to 7 the test sees
     * only the original bits; GetBit(0x20, 5) is true.
     */
    public static boolean GetBit(byte b, int bitnumber) {
        return (b & (1 << bitnumber)) != 0;
    }

    /**
     * Used with bit positions 16 to 20 of Calibration1 to read the single-bit options.
     */
    public static boolean GetBit(long b, int bitnumber) {
        return (b & (1 << bitnumber)) != 0;
    }

    /**
     * Returns the value with one bit set or cleared, cast to int, so any bits above 31 are
     * dropped. SetBit(0x10000, false, 16) gives 0 and SetBit(0, true, 17) gives 0x20000.
     */
    public static int SetBit(long value, boolean b, int position) {
        if (b)
            return (int) (value |= 1 << position);

        return (int) (value & ~(1 << position));
    }

    /**
     * Builds an eight-byte frame: byte 0 holds a fixed code, bytes 1 to 4 the first four bytes of
     * the sensor ID's encoding, byte 5 subACTL, and bytes 6 and 7 the minute count as a 16-bit
     * value.
     */
    public static byte[] Calibration(long sensorID, byte subACTL, int minutes) {
        byte[] api = {0, 0, 0, 0, 0, 0, 0, 0};
        api[0] = 0x74;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = subACTL;
        // The minute count is clamped to 1 to 720 before encoding, so 0 is sent as 1 and 1000 as
        // 720.
        if (minutes > 720)
            minutes = 720;
        if (minutes < 1)
            minutes = 1;
        System.arraycopy(BitConverter.getBytes((short) minutes), 0, api, 6, 2);

        return api;
    }

    public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration genType) {
        // Starts from the base application defaults and then replaces or adds seven packed words;
        // these are the words whose individual bytes the Set* and Get* helpers below slice apart.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, genType);
        dic.put("DefaultMinimumThreshold", 1080558676L);
        dic.put("DefaultMaximumThreshold", 339481660L);
        dic.put("DefaultHysteresis", 1011886150L);
        dic.put("DefaultCalibration1", 1114112L);
        dic.put("DefaultCalibration2", 33554456L);
        dic.put("DefaultCalibration3", 9439744L);
        dic.put("DefaultCalibration4", 66978562L);


        return dic;
    }

    /**
     * A null argument means that setting is left unchanged. Each non-null argument is clamped to
     * its range, written into one byte or bit of the Sensor, and marks the config group it belongs
     * to as dirty.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Integer SystemType, Integer HeatCoolMode, Double OccupiedSetpoint,
                                  Double TempDelta, Integer OccupiedTimeout, Double UnoccupiedHeatingSetpoint, Double UnoccupiedCoolingSetpoint,
                                  Double Stage2CoolingActivationTime, Double Stage2CoolingActivationThreshold,
                                  Double Stage2HeatingActivationTime, Double Stage2HeatingActivationThreshold,
                                  Double Stage3HeatingActivationTime, Double Stage3HeatingActivationThreshold,
                                  Double Stage4HeatingActivationTime, Double Stage4HeatingActivationThreshold,
                                  Boolean EnableLoadBalancingHeater, Boolean EnableLoadBalancingCooler, Boolean AwareWhenOccupied, Boolean AwareOnStateChange,
                                  Integer ReversingValve,
                                  Integer FanControl, Integer FanPeriod, Integer FanOnInterval, Integer FanStartTimeForHeater,
                                  Integer FanStopTimeForHeater, Integer FanStartTimeForCooler, Integer FanStopTimeForCooler,
                                  Integer failedTransmissionsBeforeLinkMode) {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        // keep track of whether config flags need to be set, initialize to false.
        Boolean generalConfig1 = false;
        // The four flags start false and end up assigned to the Sensor, so only groups written in
        // this call are left dirty.
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        //ReportInterval Event
        if (heartBeat != null) {
            // Clamped to 0.017 to 720, so 0.01 becomes 0.017 and 1000 becomes 720. The
            // active-state interval is set to the same value.
            if (heartBeat < 0.017)
                heartBeat = 0.017;
            if (heartBeat > 720)
                heartBeat = 720.0;
            sens.ReportInterval = heartBeat;
            sens.ActiveStateInterval = sens.ReportInterval; //hb's should be the same
            generalConfig1 = true;
        }

        //SystemType Event
        if (SystemType != null) {
            // An out-of-range value is reset to 0 rather than moved to the nearest limit, so 20
            // becomes 0, the first entry of systemTypeDefinitions.
            if (SystemType < 0 || SystemType > 16)
                SystemType = 0;
            SetSystemType(sens, (int) SystemType);
            profileConfig2 = true;
        }

        //HeatCoolMode Event
        if (HeatCoolMode != null) {
            // Same reset rule over 0 to 4, the codes ModeStringValue knows; 7 becomes 0.
            if (HeatCoolMode < 0 || HeatCoolMode > 4)
                HeatCoolMode = 0;
            SetHeatCoolMode(sens, (int) HeatCoolMode);
            profileConfig2 = true;
        }

        //OccupiedSetPoint Event
        if (OccupiedSetpoint != null) {
            double setPoint = (double) OccupiedSetpoint;
            // Clamped to 10 to 37. The setter stores four times the value in one byte, so quarter
            // steps survive and 37 becomes 148.
            if (setPoint < 10.0)
                setPoint = 10.0;
            if (setPoint > 37.0)
                setPoint = 37.0;

            SetOccupiedSetPoint(sens, setPoint);
            profileConfig1 = true;
        }

        //TempDelta Event
        if (TempDelta != null) {
            double delta = (double) TempDelta;
            // Clamped to 1 to 5, stored as 4 to 20 in quarter steps.
            if (delta < 1.0)
                delta = 1.0;
            if (delta > 5.0)
                delta = 5.0;

            SetTempDelta(sens, delta);
            profileConfig1 = true;
        }

        //OccupiedTimeout Event
        if (OccupiedTimeout != null) {
            int minutes = (int) OccupiedTimeout;
            // After clamping to 5 to 720 the value is rounded to the nearest multiple of 5: 12
            // becomes 10 and 13 becomes 15. The setter then stores the count of five-minute steps,
            // at most 144.
            if (minutes < 5)
                minutes = 5;
            if (minutes > 720)
                minutes = 720;

            SetOccupiedTimeout(sens, Math.round(minutes / 5.0) * 5);
            profileConfig2 = true;
        }

        //Unoccupied Setpoint Event
        if (UnoccupiedHeatingSetpoint != null && UnoccupiedCoolingSetpoint != null) {
            double setPointHeating = (double) UnoccupiedHeatingSetpoint;
            double setPointCooling = (double) UnoccupiedCoolingSetpoint;

            // The adjustments run in this order: a heating point above cooling is moved to two
            // below cooling, both are clamped to 10 to 37, and equal points push cooling two above
            // heating. Heating 30 with cooling 25 gives heating 23; heating 9 with cooling 9 gives
            // 10 and 12.
            if (setPointHeating > setPointCooling)
                setPointHeating = setPointCooling - 2.0;
            if (setPointHeating < 10.0)
                setPointHeating = 10.0;
            if (setPointCooling < 10.0)
                setPointCooling = 10.0;
            if (setPointHeating > 37.0)
                setPointHeating = 37.0;
            if (setPointCooling > 37.0)
                setPointCooling = 37.0;
            if (setPointCooling == setPointHeating)
                setPointCooling = setPointHeating + 2.0;

            SetUnoccupiedHeatingSetpoint(sens, setPointHeating);
            SetUnoccupiedCoolingSetpoint(sens, setPointCooling);
            profileConfig1 = true;
        }

        //AwareWhenOccupied Event
        if (AwareWhenOccupied != null) {
            // The two aware options are single bits 16 and 17 of Calibration1.
            boolean awo = (boolean) AwareWhenOccupied;
            SetAwareWhenOccupied(sens, awo);
            profileConfig1 = true;
        }

        //AwareOnStateChange Event
        if (AwareOnStateChange != null) {
            boolean awo = (boolean) AwareOnStateChange;
            SetAwareOnStateChange(sens, awo);
            profileConfig1 = true;
        }

        //Stage 2 Cooling Activation Time Event
        if (Stage2CoolingActivationTime != null) {
            double timeout = (double) Stage2CoolingActivationTime;
            // Clamped to 0 to 240 and stored unscaled in one byte; the setter's int cast drops the
            // fraction, so 12.7 is stored as 12.
            if (timeout < 0.0)
                timeout = 0.0;
            if (timeout > 240.0)
                timeout = 240.0;

            SetStage2CoolingActivationTime(sens, timeout);
            profileConfig1 = true;
        }

        //Stage 2 Cooling Activation Threshold Event
        if (Stage2CoolingActivationThreshold != null) {
            // The lower bound is the temperature delta currently stored in MinimumThreshold,
            // rounded to a whole number, so a TempDelta given earlier in this same call already
            // applies. With a delta of 2.5 the floor is 3, and a requested 1 becomes 3.
            int tempDelta = (int) Math.round(GetTempDelta(sens));
            double thresh = (double) Stage2CoolingActivationThreshold;

            if (thresh < tempDelta)
                thresh = tempDelta;
            if (thresh > 10.0)
                thresh = 10.0;

            SetStage2CoolingActivationThreshold(sens, thresh);
            profileConfig1 = true;
        }

        //Stage 2 Heat Activation Time Event
        if (Stage2HeatingActivationTime != null) {
            double timeout = (double) Stage2HeatingActivationTime;
            if (timeout < 0.0)
                timeout = 0.0;
            if (timeout > 240.0)
                timeout = 240.0;

            SetStage2HeatingActivationTime(sens, timeout);
            profileConfig1 = true;
        }

        //Stage 2 Heat Activation Threshold Event
        if (Stage2HeatingActivationThreshold != null) {
            // Same rule as the cooling threshold: floor at the rounded stored temperature delta,
            // ceiling at 10, stored as up to 40 quarter steps.
            int tempDelta = (int) Math.round(GetTempDelta(sens));
            double thresh = (double) Stage2HeatingActivationThreshold;

            if (thresh < tempDelta)
                thresh = tempDelta;
            if (thresh > 10.0)
                thresh = 10.0;

            SetStage2HeatingActivationThreshold(sens, thresh);
            profileConfig1 = true;
        }

        //Stage 3 Heat Activation Time Event
        if (Stage3HeatingActivationTime != null) {
            // Stage 3 may not start before stage 2, so the floor is the stage 2 heating time read
            // back from MaximumThreshold. Because the stage 2 step runs first, a value passed in
            // this call is the one compared: stage 2 at 30 and stage 3 at 20 gives 30.
            double stage2HeatingTime = GetStage2HeatingActivationTime(sens);
            double timeout = (double) Stage3HeatingActivationTime;

            if (timeout < stage2HeatingTime)
                timeout = stage2HeatingTime;
            if (timeout > 240.0)
                timeout = 240.0;

            SetStage3HeatingActivationTime(sens, timeout);
            profileConfig1 = true;
        }

        //Stage 3 Heat Activation Threshold Event
        if (Stage3HeatingActivationThreshold != null) {
            // The floor is the stored stage 2 heating threshold in quarter steps, so stage 3 never
            // gets a lower trigger than stage 2; the ceiling is 10.
            double stage2HeatingThreshold = GetStage2HeatingActivationThreshold(sens);
            double thresh = (double) Stage3HeatingActivationThreshold;

            if (thresh < stage2HeatingThreshold)
                thresh = stage2HeatingThreshold;
            if (thresh > 10.0)
                thresh = 10.0;

            SetStage3HeatingActivationThreshold(sens, thresh);
            profileConfig1 = true;
        }

        //Stage 4 Heat Activation Time Event
        if (Stage4HeatingActivationTime != null) {
            // Same chaining one level up: the floor is the stage 3 heating time read back from
            // Hysteresis, written by the step above when given in this call.
            double stage3HeatingTime = GetStage3HeatingActivationTime(sens);
            double timeout = (double) Stage4HeatingActivationTime;

            if (timeout < stage3HeatingTime)
                timeout = stage3HeatingTime;
            if (timeout > 240.0)
                timeout = 240.0;

            SetStage4HeatingActivationTime(sens, timeout);
            profileConfig1 = true;
        }

        //Stage 4 Heat Activation Threshold Event
        if (Stage4HeatingActivationThreshold != null) {
            // The floor is the stored stage 3 heating threshold, keeping the stage thresholds
            // non-decreasing from stage 2 to stage 4.
            double stage3HeatingThreshold = GetStage3HeatingActivationThreshold(sens);
            double thresh = (double) Stage4HeatingActivationThreshold;

            if (thresh < stage3HeatingThreshold)
                thresh = stage3HeatingThreshold;
            if (thresh > 10.0)
                thresh = 10.0;

            SetStage4HeatingActivationThreshold(sens, thresh);
            profileConfig1 = true;
        }

        //EnableLoadBalancing Heater Event
        if (EnableLoadBalancingHeater != null) {
            // The two load-balancing options are bits 18 and 19 of Calibration1, and they mark
            // profileConfig2 rather than profileConfig1.
            boolean awo = (boolean) EnableLoadBalancingHeater;
            SetEnableLoadBalancingHeater(sens, awo);
            profileConfig2 = true;
        }

        //EnableLoadBalancing Cooler Event
        if (EnableLoadBalancingCooler != null) {
            boolean awo = (boolean) EnableLoadBalancingCooler;
            SetEnableLoadBalancingCooler(sens, awo);
            profileConfig2 = true;
        }

        //SetReversingValve Event
        if (ReversingValve != null) {
            // Values outside 0 to 2 are reset to 0, not moved to a limit, before being stored in
            // byte 2 of Calibration2.
            if (ReversingValve < 0 || ReversingValve > 2)
                ReversingValve = 0;
            SetReversingValve(sens, (int) ReversingValve);
            profileConfig2 = true;
        }

        //Fan Control Event
        if (FanControl != null) {
            int fc = (int) FanControl;
            // Unlike the mode and system type, fan control is clamped to the nearest limit, so 9
            // becomes 4.
            if (fc < 0)
                fc = 0;
            if (fc > 4)
                fc = 4;
            SetFanControl(sens, fc);
            profileConfig2 = true;
        }

        //Fan Period Event
        if (FanPeriod != null) {
            // Clamped to 0 to 240 and stored unscaled in byte 1 of Calibration3.
            int fp = (int) FanPeriod;
            //FanOnPeriod   0-240 minute
            if (fp < 0)
                fp = 0;
            if (fp > 240)
                fp = 240;
            SetFanOnPeriod(sens, fp);
            profileConfig2 = true;
        }

        //Fan OnInterval Event
        if (FanOnInterval != null) {
            int fI = (int) FanOnInterval;
            //FanOnInterval 0-720 minute
            if (fI < 0)
                fI = 0;
            if (fI > 720)
                fI = 720;
            // Integer division rounds down to a multiple of 5, so 14 becomes 10; the setter then
            // stores the count of five-minute steps, at most 144.
            fI = fI / 5 * 5;
            SetFanOnInterval(sens, fI);
            profileConfig2 = true;
        }

        //FanStartTimeForHeater Event
        if (FanStartTimeForHeater != null) {
            int fstfh = (int) FanStartTimeForHeater;
            if (fstfh < -300)
                fstfh = -300;
            if (fstfh > 300)
                fstfh = 300;
            // Clamped to -300 to 300, then integer division truncates toward zero to a multiple of
            // 5, so -7 becomes -5. The setter stores the step count of -60 to 60 in one byte as
            // its two's-complement low byte, so -60 becomes 0xC4.
            fstfh = fstfh / 5 * 5;
            SetFanStartTimeForHeater(sens, fstfh);
            profileConfig2 = true;
        }

        //FanStopTimeForHeater Event
        if (FanStopTimeForHeater != null) {
            int fstpfh = (int) FanStopTimeForHeater;
            if (fstpfh < -300)
                fstpfh = -300;
            if (fstpfh > 300)
                fstpfh = 300;
            // Same clamp and rounding as the heater start time, stored in byte 1 of Calibration4.
            fstpfh = fstpfh / 5 * 5;
            SetFanStopTimeForHeater(sens, fstpfh);
            profileConfig2 = true;
        }

        //FanStartTimeForCooler Event
        if (FanStartTimeForCooler != null) {
            int fstdfc = (int) FanStartTimeForCooler;
            if (fstdfc < -300)
                fstdfc = -300;
            if (fstdfc > 300)
                fstdfc = 300;
            // Same clamp and rounding, stored in byte 2 of Calibration4.
            fstdfc = fstdfc / 5 * 5;
            SetFanStartDelayForCooler(sens, fstdfc);
            profileConfig2 = true;
        }

        //FanStopTimeForCooler Event
        if (FanStopTimeForCooler != null) {
            int fsdfc = (int) FanStopTimeForCooler;
            if (fsdfc < -300)
                fsdfc = -300;
            if (fsdfc > 300)
                fsdfc = 300;
            // Same clamp and rounding, stored in byte 3 of Calibration4.
            fsdfc = fsdfc / 5 * 5;
            SetFanStopDelayForCooler(sens, fsdfc);
            profileConfig2 = true;
        }

        // failedTransmissionsBeforeLinkMode event
        if (failedTransmissionsBeforeLinkMode != null) {
            // Clamped to 0 to 10 and written to Recovery, which belongs to the second general
            // config group.
            if (failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            }

            if (failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }

            sens.Recovery = (int) failedTransmissionsBeforeLinkMode;
            generalConfig2 = true;
        }

        // The flags are assigned rather than combined with earlier values, so a group not touched
        // in this call has its dirty flag cleared.
        sens.GeneralConfig1Dirty = generalConfig1;
        sens.GeneralConfig2Dirty = generalConfig2;
        sens.ProfileConfig1Dirty = profileConfig1;
        sens.ProfileConfig2Dirty = profileConfig2;
    }
    //endregion Methods


    // configuration section here
    // set & get for multi-stage thermostat settings.
    public static void SetOccupiedSetPoint(Sensor sensor, double value) {
        // Stores the setpoint in quarter steps in the low byte of MinimumThreshold and keeps the
        // other three bytes; 21.5 becomes 86.
        value = value * 4;
        int CurrentMinThreshold = (int) sensor.MinimumThreshold & 0xFFFFFF00;
        sensor.MinimumThreshold = CurrentMinThreshold | (((int) value & 0xFF));
    }

    public static double GetOccupiedSetPoint(Sensor sensor) {
        // Reverses the setter: a low byte of 86 gives 21.5.
        return ((sensor.MinimumThreshold & 0xFFL) / 4.0d);
    }

    //Max 5, Min 1
    //**NOTE SetTempDelta sets the upper and lower threshold from the occupied setpoint.
    public static void SetTempDelta(Sensor sensor, double value) {
        // Writes byte 1 in quarter steps; the value is not masked to 8 bits, so it must stay below
        // 64, which SensorEdit's 1 to 5 range ensures. For example 2.5 becomes 10, stored as
        // 0x0A00.
        value = value * 4;
        int CurrentMinThreshold = (int) sensor.MinimumThreshold & 0xFFFF00FF;
        sensor.MinimumThreshold = CurrentMinThreshold | ((int) value << 8);
    }

    //**NOTE GetTempDelta gets the upper and lower threshold from the occupied setpoint.
    public static double GetTempDelta(Sensor sensor) {
        return (((sensor.MinimumThreshold & 0xFF00L) >> 8) / 4.0d);
    }

    //**NOTE SetUnoccupiedCoolingSetpoint sets the unoccupied min/max boundary.
    public static void SetUnoccupiedCoolingSetpoint(Sensor sensor, double value) {
        // Writes byte 2 in quarter steps and keeps the other bytes; 26 becomes 104.
        value = value * 4;
        int CurrentMinThreshold = (int) sensor.MinimumThreshold & 0xFF00FFFF;
        sensor.MinimumThreshold = CurrentMinThreshold | ((int) value << 16);
    }

    public static double GetUnoccupiedCoolingSetpoint(Sensor sensor) {
        return (((sensor.MinimumThreshold & 0xFF0000L) >> 16) / 4.0d);
    }

    //**NOTE SetUnoccupiedHeatingSetpoint sets the unoccupied min/max boundary.
    public static void SetUnoccupiedHeatingSetpoint(Sensor sensor, double value) {
        // Writes the top byte in quarter steps, keeping the lower three bytes; 18 becomes 72
        // shifted left by 24.
        value = value * 4;
        int CurrentMinThreshold = (int) (sensor.MinimumThreshold & 0x00FFFFFF);
        sensor.MinimumThreshold = CurrentMinThreshold | ((int) value << 24);
    }

    public static double GetUnoccupiedHeatingSetpoint(Sensor sensor) {
        // Masks off the lower three bytes, shifts the top byte down and divides by 4.
        return (((sensor.MinimumThreshold & ~0xFFFFFFL)) >> 24) / 4.0d;
    }

    //**NOTE Stage 2 Cooling Time Delay.
    public static void SetStage2CoolingActivationTime(Sensor sensor, double value) {
        // Stores a whole number, unscaled, in the low byte of MaximumThreshold; no quarter steps,
        // unlike the thresholds.
        int CurrentMinThreshold = (int) (sensor.MaximumThreshold & 0xFFFFFF00);
        sensor.MaximumThreshold = CurrentMinThreshold | ((int) value & 0xFF);
    }

    public static double GetStage2CoolingActivationTime(Sensor sensor) {
        return (sensor.MaximumThreshold & 0x00000000000000FFL);
    }

    ////**NOTE - Stage 2 Cooling Temp Delta.
    public static void SetStage2CoolingActivationThreshold(Sensor sensor, double value) {
        // Stores the threshold in quarter steps in byte 1 of MaximumThreshold; 3.5 becomes 14.
        value = value * 4;
        int CurrentMinThreshold = (int) (sensor.MaximumThreshold & 0xFFFF00FF);
        sensor.MaximumThreshold = CurrentMinThreshold | ((int) value << 8);
    }

    public static double GetStage2CoolingActivationThreshold(Sensor sensor) {
        return (((sensor.MaximumThreshold & 0x000000000000FF00L) >> 8) / 4.0);
    }

    ////**NOTE d2 - Stage 2 Heating Time Delay.
    public static void SetStage2HeatingActivationTime(Sensor sensor, double value) {
        // Stores a whole number, unscaled, in byte 2 of MaximumThreshold, which the stage 3 time
        // step reads back as its floor.
        int CurrentMinThreshold = (int) (sensor.MaximumThreshold & 0xFF00FFFF);
        sensor.MaximumThreshold = CurrentMinThreshold | ((int) value << 16);
    }

    public static double GetStage2HeatingActivationTime(Sensor sensor) {
        return ((sensor.MaximumThreshold & 0x0000000000FF0000L)) >> 16;
    }

    ////**NOTE d3 - Stage 2 Heating Temp Delta.
    public static void SetStage2HeatingActivationThreshold(Sensor sensor, double value) {
        // Stores quarter steps in the top byte of MaximumThreshold, which the stage 3 threshold
        // step reads back as its floor.
        value = value * 4;
        int CurrentMinThreshold = (int) (sensor.MaximumThreshold & 0x00FFFFFF);
        sensor.MaximumThreshold = CurrentMinThreshold | ((int) value << 24);
    }

    public static double GetStage2HeatingActivationThreshold(Sensor sensor) {
        return (((sensor.MaximumThreshold & ~0xFFFFFFL) >> 24) / 4.0);
    }

    ////**NOTE - d4 - Stage 3 Heating Time Delay.
    public static void SetStage3HeatingActivationTime(Sensor sensor, double value) {
        // Stage 3 and stage 4 settings use the four bytes of Hysteresis in the same layout as the
        // stage 2 settings in MaximumThreshold: times unscaled in bytes 0 and 2, thresholds in
        // quarter steps in bytes 1 and 3.
        int CurrentMinThreshold = (int) (sensor.Hysteresis & 0xFFFFFF00);
        sensor.Hysteresis = CurrentMinThreshold | ((int) value & 0xFF);
    }

    public static double GetStage3HeatingActivationTime(Sensor sensor) {
        return (sensor.Hysteresis & 0x00000000000000FFL);
    }

    ////**NOTE - d5 - Stage 3 Heating Temp Delta.
    public static void SetStage3HeatingActivationThreshold(Sensor sensor, double value) {
        value = value * 4;
        int CurrentMinThreshold = (int) (sensor.Hysteresis & 0xFFFF00FF);
        sensor.Hysteresis = CurrentMinThreshold | ((int) value << 8);
    }

    public static double GetStage3HeatingActivationThreshold(Sensor sensor) {
        return (((sensor.Hysteresis & 0x000000000000FF00L) >> 8) / 4.0);
    }

    ////**NOTE - d6 - Stage 4 Heating Time Delay.
    public static void SetStage4HeatingActivationTime(Sensor sensor, double value) {
        // The unscaled byte 2 of Hysteresis, which the stage 4 time step reads back as its floor.
        int CurrentMinThreshold = (int) (sensor.Hysteresis & 0xFF00FFFF);
        sensor.Hysteresis = CurrentMinThreshold | ((int) value << 16);
    }

    public static double GetStage4HeatingActivationTime(Sensor sensor) {
        return ((sensor.Hysteresis & 0x0000000000FF0000L)) >> 16;
    }

    //**NOTE - d7 - Stage 4 Heating Temp Delta.
    public static void SetStage4HeatingActivationThreshold(Sensor sensor, double value) {
        value = value * 4;
        int CurrentMinThreshold = (int) (sensor.Hysteresis & 0x00FFFFFF);
        sensor.Hysteresis = CurrentMinThreshold | ((int) value << 24);
    }

    public static double GetStage4HeatingActivationThreshold(Sensor sensor) {
        return (((sensor.Hysteresis & ~0xFFFFFFL) >> 24) / 4.0);
    }

    //**NOTE Calibration Temperature Offset
    public static void SetTemperatureOffset(Sensor sensor, double value) {
        // Stores tenths in the low byte of Calibration1, so 1.5 becomes 15; the int cast drops
        // finer digits.
        value = value * 10;
        int CurrentMinThreshold = (int) (sensor.Calibration1 & 0xFFFFFF00);
        sensor.Calibration1 = CurrentMinThreshold | ((int) value & 0xFF);
    }

    public static double GetTemperatureOffset(Sensor sensor) {
        return (sensor.Calibration1 & 0x00000000000000FFL) / 10.0;
    }

    //**NOTE Calibration Humidity Offset
    public static void SetHumidityOffset(Sensor sensor, double value) {
        // Stores tenths in byte 1 of Calibration1 without masking, so the scaled value must fit in
        // 8 bits.
        value = value * 10;
        int CurrentMinThreshold = (int) (sensor.Calibration1 & 0xFFFF00FF);
        sensor.Calibration1 = CurrentMinThreshold | ((int) value << 8);
    }

    public static double GetHumidityOffset(Sensor sensor) {
        return ((sensor.Calibration1 & 0x000000000000FF00L) >> 8) / 10.0;
    }

    //**NOTE Calibration Aware When Occupied
    public static void SetAwareWhenOccupied(Sensor sensor, boolean value) {
        // Each of these options is one bit of Calibration1 set or cleared through SetBit; the
        // offsets occupy bytes 0 and 1, so bits 16 to 20 do not collide with them.
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 16);
    }

    public static boolean GetAwareWhenOccupied(Sensor sensor) {
        return GetBit(sensor.Calibration1, 16);
    }

    //**NOTE Calibration Aware On State Change
    public static void SetAwareOnStateChange(Sensor sensor, boolean value) {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 17);
    }

    public static boolean GetAwareOnStateChange(Sensor sensor) {
        return GetBit(sensor.Calibration1, 17);
    }

    //**NOTE Calibration Enable Load Balancing Heater
    public static void SetEnableLoadBalancingHeater(Sensor sensor, boolean value) {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 18);
    }

    public static boolean GetEnableLoadBalancingHeater(Sensor sensor) {
        return GetBit(sensor.Calibration1, 18);
    }

    //**NOTE Calibration Enable Load Balancing Cooler
    public static void SetEnableLoadBalancingCooler(Sensor sensor, boolean value) {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 19);
    }

    public static boolean GetEnableLoadBalancingCooler(Sensor sensor) {
        return GetBit(sensor.Calibration1, 19);
    }

    //**NOTE Calibration Enable Occupancy Detection
    public static void SetEnableOccupancyDetection(Sensor sensor, boolean value) {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 20);
    }

    public static boolean GetEnableOccupancyDetection(Sensor sensor) {
        return GetBit(sensor.Calibration1, 20);
    }

    //**NOTE Calibration Occupied Timeout 5min increments (0-720 minutes)
    public static void SetOccupiedTimeout(Sensor sensor, double value) {
        // Stores the count of five-minute steps in the low byte of Calibration2; 60 minutes
        // becomes 12, and the getter multiplies by 5 to return 60.
        value = value / 5.0;
        int CurrentMinThreshold = (int) (sensor.Calibration2 & 0xFFFFFF00);
        sensor.Calibration2 = CurrentMinThreshold | ((int) value & 0xFF);
    }

    public static double GetOccupiedTimeout(Sensor sensor) {
        return (sensor.Calibration2 & 0x00000000000000FFL) * 5;
    }

    //**NOTE Calibration System Type
    public static void SetSystemType(Sensor sensor, int value) {
        // Writes byte 1 of Calibration2 unmasked, so the value must be 0 to 255; SensorEdit passes
        // only 0 to 16.
        int CurrentMinThreshold = (int) (sensor.Calibration2 & 0xFFFF00FF);
        sensor.Calibration2 = CurrentMinThreshold | (value << 8);
    }

    public static int GetSystemType(Sensor sensor) {
        return (int) ((sensor.Calibration2 & 0x000000000000FF00L) >> 8);
    }

    //**NOTE Calibration Reversing Valve
    public static void SetReversingValve(Sensor sensor, int value) {
        // Writes byte 2 of Calibration2 unmasked; SensorEdit passes only 0 to 2.
        int CurrentMinThreshold = (int) (sensor.Calibration2 & 0xFF00FFFF);
        sensor.Calibration2 = CurrentMinThreshold | (value << 16);
    }

    public static int GetReversingValve(Sensor sensor) {
        return (int) ((sensor.Calibration2 & 0x0000000000FF0000L) >> 16);
    }

    //**NOTE Calibration Minimum Off State Time
    public static void SetMinimumOffStateTime(Sensor sensor, int value) {
        // Writes the top byte of Calibration2, keeping the lower three bytes.
        int CurrentMinThreshold = (int) (sensor.Calibration2 & 0x00FFFFFF);
        sensor.Calibration2 = CurrentMinThreshold | (value << 24);
    }

    public static int GetMinimumOffStateTime(Sensor sensor) {
        return (int) ((sensor.Calibration2 & ~0xFFFFFFL) >> 24);
    }

    //**NOTE Calibration setting
    public static void SetFanControl(Sensor sensor, int value) {
        // Keeps only the low 8 bits of the value in byte 0 of Calibration3.
        int CurrentMinThreshold = (int) (sensor.Calibration3 & 0xFFFFFF00);
        sensor.Calibration3 = CurrentMinThreshold | (value & 0xFF);
    }

    public static int GetFanControl(Sensor sensor) {
        short temp = (short) ((sensor.Calibration3 & 0x00000000000000FFL));
        return temp;
    }

    //**NOTE Calibration setting
    public static void SetFanOnPeriod(Sensor sensor, int value) {
        int CurrentMinThreshold = (int) (sensor.Calibration3 & 0xFFFF00FF);
        // The shift binds tighter than the OR, so the value is masked and shifted into byte 1
        // before being merged.
        sensor.Calibration3 = CurrentMinThreshold | (value & 0xff) << 8;
    }

    public static int GetFanOnPeriod(Sensor sensor) {
        int temp = (int) ((sensor.Calibration3 & 0x000000000000FF00L) >> 8);
        return temp;
    }

    //**NOTE OnInterval interval (min)
    public static void SetFanOnInterval(Sensor sensor, double value) {
        // Stores the count of five-minute steps in byte 2 of Calibration3; 45 minutes becomes 9,
        // read back as 45.
        value = value / 5.0;
        int CurrentMinThreshold = (int) (sensor.Calibration3 & 0xFF00FFFF);
        sensor.Calibration3 = CurrentMinThreshold | ((int) value & 0xff) << 16;
    }

    public static int GetFanOnInterval(Sensor sensor) {
        int temp = (int) ((sensor.Calibration3 & 0x0000000000FF0000L) >> 16);
        return temp * 5;
    }

    ////**NOTE HeatCoolMode setting

    public static void SetHeatCoolMode(Sensor sensor, int value) {
        // Writes the mode code into the top byte of Calibration3, keeping the lower three bytes.
        int CurrentMinThreshold = (int) (sensor.Calibration3 & 0x00FFFFFF);
        sensor.Calibration3 = CurrentMinThreshold | (value & 0xFF) << 24;
    }

    public static short GetHeatCoolMode(Sensor sensor) {
        short temp = (short) ((sensor.Calibration3 & ~0xFFFFFFL) >> 24);
        return temp;
    }

    ////**NOTE fan Start time for heater
    public static void SetFanStartTimeForHeater(Sensor sensor, int value) {
        // Integer division truncates toward zero, so 25 stores 5 and 27 also stores 5; the getter
        // multiplies the stored byte by 5.
        value /= 5;
        int CurrentMinThreshold = (int) (sensor.Calibration4 & 0xFFFFFF00);
        sensor.Calibration4 = CurrentMinThreshold | (value & 0xFF);
    }

    public static int GetFanStartTimeForHeater(Sensor sensor) {
        int temp = ((int) (sensor.Calibration4 & 0x00000000000000FFL));
        return (short) (temp * 5);
    }

    ////**NOTE Fan Stop time for heater
    public static void SetFanStopTimeForHeater(Sensor sensor, int value) {
        // Same five-step encoding in byte 1 of Calibration4.
        value /= 5;
        int CurrentMinThreshold = (int) (sensor.Calibration4 & 0xFFFF00FF);
        sensor.Calibration4 = CurrentMinThreshold | ((value & 0xFF) << 8);
    }

    public static short GetFanStopTimeForHeater(Sensor sensor) {
        short temp = (short) ((sensor.Calibration4 & 0x000000000000FF00L) >> 8);
        return (short) (temp * 5);
    }

    ////**NOTE Fan start delay for cooler
    public static void SetFanStartDelayForCooler(Sensor sensor, int value) {
        // Same five-step encoding in byte 2 of Calibration4.
        value /= 5;
        int CurrentMinThreshold = (int) (sensor.Calibration4 & 0xFF00FFFF);
        sensor.Calibration4 = CurrentMinThreshold | ((value & 0xFF) << 16);
    }

    public static short GetFanStartDelayForCooler(Sensor sensor) {
        short temp = (short) ((sensor.Calibration4 & 0x0000000000FF0000L) >> 16);
        return (short) (temp * 5);
    }

    ////**NOTE Fan stop delay for cooler
    public static void SetFanStopDelayForCooler(Sensor sensor, int value) {
        // Same five-step encoding in the top byte of Calibration4.
        value /= 5;
        int CurrentMinThreshold = (int) (sensor.Calibration4 & 0x00FFFFFF);
        sensor.Calibration4 = CurrentMinThreshold | ((value & 0xFF) << 24);
    }

    public static short GetFanStopDelayForCooler(Sensor sensor) {
        short temp = (short) ((sensor.Calibration4 & ~0xFFFFFFL) >> 24);
        return (short) (temp * 5);
    }
}
