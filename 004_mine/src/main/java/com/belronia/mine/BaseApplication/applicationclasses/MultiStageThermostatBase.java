/*
 * Turns raw multi-stage thermostat readings into typed fields, and packs the thermostat's settings
 * into the sensor's MinimumThreshold, MaximumThreshold, Hysteresis and Calibration1 to
 * Calibration4 values. Create reads a byte array of at least ten bytes into a new instance.
 * getData exposes six of those values as Datum entries, and the string helpers turn numeric mode,
 * system type and reversing valve codes into text. SensorEdit clamps each supplied setting and
 * writes it through the Set helpers below, each of which replaces one byte or bit of a settings
 * value. It then records which configuration groups changed, and several of its limits are read
 * back from the sensor, so the order of its steps matters.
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
 * Application type 125 using the Interval profile; each instance carries one decoded reading, with
 * public fields that are also reachable through the plain accessors below.
 */
public class MultiStageThermostatBase extends _ApplicationBase{

    public static final long BelroniaApplicationID = 125;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType() { return ProfileType; }

    /**
     * Filled by Create from bytes 0 and 1 of the raw data, read as a signed 16-bit value, so it
     * can be negative.
     */
    public double Temperature;
    public double Humidity;
    /**
     * Heat1 through HeatPump2 are bits 0 to 7 of raw byte 4, in declaration order.
     */
    public boolean Heat1;
    public boolean Heat2;
    public boolean Heat3;
    public boolean Cool1;
    public boolean Cool2;
    public boolean Fan;
    public boolean HeatPump1;
    public boolean HeatPump2;
    /**
     * Taken from the two low bits of raw byte 5, so Create yields only codes 0 to 3.
     */
    public int ReversingValve;
    /**
     * AuxHeat through UnoccupiedOverride are bits 2 to 7 of raw byte 5, in declaration order.
     */
    public boolean AuxHeat;
    public boolean EmergencyHeatOverride;
    public boolean OccupancyState;
    public boolean FanOverrideMode;
    public boolean OccupiedOverride;
    public boolean UnoccupiedOverride;
    /**
     * Bit 0 of raw byte 6; the other bits of that byte are not read.
     */
    public boolean SettingsLockout;
    /**
     * Raw byte 8 widened as a signed byte, so raw values of 0x80 and above arrive negative; codes
     * 0 to 16 index systemTypeDefinitions.
     */
    public int SystemType;
    /**
     * Text from ModeStringValue for raw byte 9, which is empty for codes outside 0 to 4.
     */
    public String Mode;
    /**
     * getData treats 1 as heating and 2 as cooling; any other value, including the default 0,
     * reports neither.
     */
    public int HvacStatus;
    public List<Datum> Data;

    public double getTemperature() { return Temperature; }
    public void setTemperature(double value) { Temperature = value; }
    public double getHumidity() { return Humidity; }
    public void setHumidity(double value) { Humidity = value; }
    public boolean isHeat1() { return Heat1; }
    public void setHeat1(boolean value) { Heat1 = value; }
    public boolean isHeat2() { return Heat2; }
    public void setHeat2(boolean value) { Heat2 = value; }
    public boolean isHeat3() { return Heat3; }
    public void setHeat3(boolean value) { Heat3 = value; }
    public boolean isCool1() { return Cool1; }
    public void setCool1(boolean value) { Cool1 = value; }
    public boolean isCool2() { return Cool2; }
    public void setCool2(boolean value) { Cool2 = value; }
    public boolean isFan() { return Fan; }
    public void setFan(boolean value) { Fan = value; }
    public boolean isHeatPump1() { return HeatPump1; }
    public void setHeatPump1(boolean value) { HeatPump1 = value; }
    public boolean isHeatPump2() { return HeatPump2; }
    public void setHeatPump2(boolean value) { HeatPump2 = value; }
    public int getReversingValve() { return ReversingValve; }
    public void setReversingValve(int value) { ReversingValve = value; }
    public boolean isAuxHeat() { return AuxHeat; }
    public void setAuxHeat(boolean value) { AuxHeat = value; }
    public boolean isEmergencyHeatOverride() { return EmergencyHeatOverride; }
    public void setEmergencyHeatOverride(boolean value) { EmergencyHeatOverride = value; }
    public boolean isOccupancyState() { return OccupancyState; }
    public void setOccupancyState(boolean value) { OccupancyState = value; }
    public boolean isFanOverrideMode() { return FanOverrideMode; }
    public void setFanOverrideMode(boolean value) { FanOverrideMode = value; }
    public boolean isOccupiedOverride() { return OccupiedOverride; }
    public void setOccupiedOverride(boolean value) { OccupiedOverride = value; }
    public boolean isUnoccupiedOverride() { return UnoccupiedOverride; }
    public void setUnoccupiedOverride(boolean value) { UnoccupiedOverride = value; }
    public boolean isSettingsLockout() { return SettingsLockout; }
    public void setSettingsLockout(boolean value) { SettingsLockout = value; }
    public int getSystemType() { return SystemType; }
    public void setSystemType(int value) { SystemType = value; }
    public String getMode() { return Mode; }
    public void setMode(String value) { Mode = value; }
    public int getHvacStatus() { return HvacStatus; }
    public void setHvacStatus(int value) { HvacStatus = value; }

    /**
     * Builds a new fixed-size list from the current field values on each call, so later field
     * changes are not reflected in a list already returned.
     */
    @Override
    public List<Datum> getData() {
        return Arrays.asList(
        new Datum("Temperature", Temperature),
        new Datum("Humidity", Humidity),
        new Datum("Heating", HvacStatus == 1),
        new Datum( "Cooling", HvacStatus == 2),
        new Datum("Fan", Fan),
        new Datum("OccupancyState", OccupancyState));
    }

    /**
     * Maps mode codes 0 to 4 to display text; any other code, negative ones included, gives an
     * empty string. SensorEdit clamps heatingCoolingMode to the same 0 to 4 range.
     */
    public static String ModeStringValue(int mode){
        String statusString = "";
        switch (mode) {
            case 0: statusString = "Off"; break;
            case 1: statusString = "Auto"; break;
            case 2: statusString = "Heat Only"; break;
            case 3: statusString ="Cool Only"; break;
            case 4: statusString = "Emergency Heat"; break;
            default: statusString = ""; break;
        }
        return statusString;
    }

    /**
     * Negative codes skip the lookup, and codes past 16 throw ArrayIndexOutOfBoundsException,
     * which the empty catch turns into an empty string; e.g. 9 gives the tenth entry and 17 gives
     * an empty string.
     */
    public static String SystemTypeStringValue(int mode){
        String returnString = "";
        try {
            if (mode >= 0) returnString = systemTypeDefinitions()[mode];
        }
        catch (Exception e) {}
        return returnString;
    }

    /**
     * Builds a fresh 17-entry array on each call, so changing a returned array does not affect
     * later calls; the index is the system type code 0 to 16.
     */
    public static String[] systemTypeDefinitions() {
        return new String[] {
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

    /**
     * Maps codes 0 to 7 to text; codes 1 and 7 give the same text, and any other code gives an
     * empty string.
     */
    public static String ReversingValveStringValue(int mode){
        String statusString = "";
        switch (mode) {
            case 0: statusString = "Undefined"; break;
            case 1: statusString ="Undefined/Energized"; break;
            case 2: statusString ="Cooling/Deenergized"; break;
            case 3: statusString ="Cooling/Energized"; break;
            case 4: statusString ="Heating/Deenergized"; break;
            case 5: statusString ="Heating/Energized"; break;
            case 6: statusString ="Undefined/Deenergized"; break;
            case 7: statusString ="Undefined/Energized"; break;
            default: statusString = ""; break;
        }
        return statusString;
    }

    /**
     * rawData must hold at least ten bytes, or an ArrayIndexOutOfBoundsException escapes; byte 7
     * is never read. The layout is: bytes 0-1 temperature, 2-3 humidity, 4 stage and fan bits, 5
     * reversing valve and override bits, 6 lockout bit, 8 system type and 9 mode.
     */
    public static MultiStageThermostatBase Create(int state, byte[] rawData) throws Exception {
        MultiStageThermostatBase obj = new MultiStageThermostatBase();

        // Temperature and humidity arrive in hundredths
        obj.Temperature = BitConverter.toInt16(rawData, 0) / 100.0;
        // E.g. a raw 4530 gives 45.3.
        obj.Humidity = BitConverter.toInt16(rawData, 2) / 100.0;

        // The bytes stay signed, which GetBit tolerates because it tests only one masked bit at a
        // time.
        byte tempByte5 = (byte) rawData[4];
        byte tempByte6 = (byte) rawData[5];
        byte tempByte7 = (byte) rawData[6];

        obj.Heat1 = GetBit(tempByte5, 0);
        obj.Heat2 = GetBit(tempByte5, 1);
        obj.Heat3 = GetBit(tempByte5, 2);
        obj.Cool1 = GetBit(tempByte5, 3);
        obj.Cool2 = GetBit(tempByte5, 4);
        obj.Fan = GetBit(tempByte5, 5);
        obj.HeatPump1 = GetBit(tempByte5, 6);
        obj.HeatPump2 = GetBit(tempByte5, 7);

        // Only bits 0 and 1 are kept; e.g. byte 0x16 gives code 2 and also sets AuxHeat (bit 2)
        // and OccupancyState (bit 4).
        obj.ReversingValve = (tempByte6 & 3);
        obj.AuxHeat = GetBit(tempByte6, 2);
        obj.EmergencyHeatOverride = GetBit(tempByte6, 3);
        obj.OccupancyState = GetBit(tempByte6, 4);
        obj.FanOverrideMode = GetBit(tempByte6, 5);
        obj.OccupiedOverride = GetBit(tempByte6, 6);
        obj.UnoccupiedOverride = GetBit(tempByte6, 7);

        obj.SettingsLockout = GetBit(tempByte7, 0);

        // Converting from byte to int keeps the sign, so raw values of 0x80 and above become
        // negative codes that SystemTypeStringValue maps to an empty string.
        obj.SystemType = rawData[8];
        // Only the text is kept; the numeric mode code is not stored in any field.
        obj.Mode = ModeStringValue(rawData[9]);

        return obj;
    }

    /**
     * Sign extension of a negative byte leaves bits 0 to 7 unchanged; e.g. (byte)0x80 with bit 7
     * gives true.
     */
    public static boolean GetBit(byte b, int bitnumber) {
        return (b & (1 << bitnumber)) != 0;
    }

    /**
     * The mask is built with an int shift, so this fits bit numbers 0 to 30; the callers here use
     * bits 16 to 20 of Calibration1.
     */
    public static boolean GetBit(long b, int bitnumber)
    {
        return (b & (1 << bitnumber)) != 0;
    }

    /**
     * Sets or clears one bit and narrows the result to int, so bits above 31 of value are dropped;
     * e.g. value 0x10000, true and position 17 give 0x30000, while value 0x10000, false and
     * position 16 give 0.
     */
    public static int SetBit(long value, boolean b, int position) {
        if (b) return (int) (value |(1 << position));
        return (int) (value & ~(1 << position));
    }

    /**
     * Builds an 8-byte command. Byte 0 is the character t, bytes 1 to 4 are the first four bytes
     * BitConverter produces for the ID, byte 5 is subACTL, and bytes 6 and 7 hold minutes as a
     * 16-bit value.
     */
    public static byte[] Calibration(long sensorID, byte subACTL, int minutes) {
        byte[] api = new byte[8];

        api[0] = (byte) 't';
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = subACTL;

        // Clamps to 1 to 720 so the value always fits the two-byte field; e.g. 0 becomes 1 and
        // 1000 becomes 720.
        if (minutes > 720) minutes = 720;
        if (minutes < 1) minutes = 1;

        System.arraycopy(BitConverter.getBytes((short)minutes), 0, api, 6, 2);

        return api;
    }

    /**
     * Starts from the base defaults for this firmware version and platform, then puts packed
     * default values under the seven settings keys that the Set helpers below edit byte by byte.
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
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
     * Applies each non-null argument to the sensor and leaves the setting for a null argument as
     * it is. Each value is clamped into its allowed range before it is packed; some ranges fall
     * back to 0 instead of the nearest limit.
     */
    public static void SensorEdit(Sensor sens,
            Double hearbeatInterval,
            Integer systemType,
            Integer heatingCoolingMode,
            Double occupiedSetPointTemp,
            Double tempDelta,
            Integer occupiedTimeout,
            Double unoccupiedHeatingSetpoint,
            Double unoccupiedCoolingSetpoint,
            Double stage2CoolingActivationTime,
            Double stage2CoolingActivationThreshold,
            Double stage2HeatingActivationTime,
            Double stage2HeatingActivationThreshold,
            Double stage3HeatingActivationTime,
            Double stage3HeatingActivationThreshold,
            Double stage4HeatingActivationTime,
            Double stage4HeatingActivationThreshold,
            Boolean enableLoadBalancingHeater,
            Boolean enableLoadBalancingCooler,
            Boolean awareWhenOccupied,
            Boolean awareOnStateChange,
            Integer reversingValve,
            Integer fanControl,
            Integer fanOnPeriod,
            Integer fanOnInterval,
            Integer fanStartTimeForHeater,
            Integer fanStopTimeForHeater,
            Integer fanStartTimeForCooler,
            Integer fanStopTimeForCooler,
            Integer failedTransmissionsBeforeLinkMode)
    {
            GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

    // Heartbeat changes go to general group 1 and link recovery to general group 2. Setpoints,
    // aware flags and stage values go to profile group 1, while system type, mode, timeout, load
    // balancing, valve and fan values go to profile group 2.
    Boolean generalConfig1 = false;
    Boolean generalConfig2 = false;
    Boolean profileConfig1 = false;
    Boolean profileConfig2 = false;

    Integer temp = null;
    Double value = null;

    if (hearbeatInterval != null)
    {
        // Keeps the interval between 0.017 and 720; the same value is written to both intervals,
        // so the active-state interval follows the report interval.
        if (hearbeatInterval < 0.017) hearbeatInterval = 0.017;
        if (hearbeatInterval > 720) hearbeatInterval = 720d;

        sens.ReportInterval = hearbeatInterval;
        sens.ActiveStateInterval = sens.ReportInterval;

        generalConfig1 = true;
    }

    if (systemType != null)
    {
        // Out-of-range codes fall back to 0, not to the nearest limit; 0 to 16 are exactly the
        // indexes of systemTypeDefinitions.
        if (systemType < 0 || systemType > 16) systemType = 0;
        SetSystemType(sens, systemType);
        profileConfig2 = true;
    }

    if (heatingCoolingMode != null)
    {
        // Out-of-range modes fall back to 0, which keeps the stored code within those
        // ModeStringValue knows.
        if (heatingCoolingMode < 0 || heatingCoolingMode > 4) heatingCoolingMode = 0;
        SetHeatCoolMode(sens, heatingCoolingMode);
        profileConfig2 = true;
    }

    value = null;
    if (occupiedSetPointTemp != null)
    {
        // Clamped to 10 to 37 and stored in quarter steps, so 37 becomes 148 and fits one byte;
        // e.g. 21.3 is stored as 85 and reads back as 21.25.
        value = (double) occupiedSetPointTemp;
        if (value < 10) value = 10d;
        if (value > 37) value = 37d;

        SetOccupiedSetPoint(sens, (double)value);
        profileConfig1 = true;
    }

    if (tempDelta != null)
    {
        value = (double) tempDelta;
        // Clamped to 1 to 5 and stored in quarters; this runs before the stage thresholds, which
        // read the delta back from the sensor as their lower bound.
        if (value < 1) value = 1d;
        if (value > 5) value = 5d;

        SetTempDelta(sens, (double)value);
        profileConfig1 = true;
    }

    if (occupiedTimeout != null)
    {
        temp = occupiedTimeout;
        // Clamped to 5 to 720 and rounded to the nearest multiple of 5, because SetOccupiedTimeout
        // stores the value divided by 5. E.g. 12 gives 2.4, rounds to 2 and becomes 10, stored as
        // 2; 720 is stored as 144.
        if (temp < 5) temp = 5;
        if (temp > 720) temp = 720;

        SetOccupiedTimeout(sens, (long)Math.round((double) temp / 5) * 5);
        profileConfig2 = true;
    }

    double setPointHeating = 0;
    double setPointCooling = 0;

    // The two setpoints are applied only together, so heating can be kept below cooling. Heating
    // 30 with cooling 25 gives heating 23. When clamping makes them equal, cooling is pushed 2
    // above heating, or at 37 heating is lowered 2 below cooling: heating 9 with cooling 8
    // becomes heating 10 with cooling 12.
    if (unoccupiedHeatingSetpoint != null && unoccupiedCoolingSetpoint != null)
    {
        setPointHeating = (double) unoccupiedHeatingSetpoint;
        setPointCooling = (double) unoccupiedCoolingSetpoint;

        if (setPointHeating > setPointCooling) setPointHeating = setPointCooling - 2;
        if (setPointHeating < 10) setPointHeating = 10;
        if (setPointCooling < 10) setPointCooling = 10;

        if (setPointHeating > 37) setPointHeating = 37;
        if (setPointCooling > 37) setPointCooling = 37;
        if (setPointCooling == setPointHeating)
        {
            if (setPointCooling >= 37) setPointHeating = setPointCooling - 2;
            else setPointCooling = setPointHeating + 2;
        }

        SetUnoccupiedHeatingSetpoint(sens, (double)setPointHeating);
        SetUnoccupiedCoolingSetpoint(sens, (double)setPointCooling);

        profileConfig1 = true;
    }

    // Stored as bit 16 of Calibration1; awareOnStateChange below uses bit 17.
    if (awareWhenOccupied != null)
    {
        boolean awo = (boolean) awareWhenOccupied;
        SetAwareWhenOccupied(sens, awo);
        profileConfig1 = true;
    }

    if (awareOnStateChange != null)
    {
        boolean awo = (boolean) awareOnStateChange;
        SetAwareOnStateChange(sens, awo);
        profileConfig1 = true;
    }

    double timeout = 0;

    if (stage2CoolingActivationTime != null)
    {
        // Stage times are stored unscaled as whole numbers in one byte, so fractions are cut off;
        // e.g. 12.7 stores 12.
        timeout = (double) stage2CoolingActivationTime;
        if (timeout < 0) timeout = 0;
        if (timeout > 240) timeout = 240;

        SetStage2CoolingActivationTime(sens, (double)timeout);
        profileConfig1 = true;
    }

    int roundedTempDelta = 0;

    if (stage2CoolingActivationThreshold != null)
    {
        // The lower bound is the temperature delta now on the sensor, rounded to an integer, so a
        // tempDelta passed in this same call is already in effect. E.g. a delta of 2.5 rounds to
        // 3, and a requested threshold of 1 becomes 3; the upper limit 10 is stored as 40.
        roundedTempDelta = (int)Math.round(GetTempDelta(sens));

        value = (double) stage2CoolingActivationThreshold;
        if (value < roundedTempDelta) value = (double)roundedTempDelta;
        if (value > 10) value = 10d;

        SetStage2CoolingActivationThreshold(sens, (double)value);
        profileConfig1 = true;
    }

    if (stage2HeatingActivationTime != null)
    {
        timeout = (double) stage2HeatingActivationTime;
        if (timeout < 0) timeout = 0;
        if (timeout > 240) timeout = 240;

        SetStage2HeatingActivationTime(sens, (double)timeout);
        profileConfig1 = true;
    }

    if (stage2HeatingActivationThreshold != null)
    {
        roundedTempDelta = (int)Math.round(GetTempDelta(sens));

        value = (double) stage2HeatingActivationThreshold;
        if (value < roundedTempDelta) value = (double)roundedTempDelta;
        if (value > 10) value = 10d;

        SetStage2HeatingActivationThreshold(sens, (double)value);
        profileConfig1 = true;
    }

    if (stage3HeatingActivationTime != null)
    {
        // Bounded below by the stage 2 heating time on the sensor, including one set earlier in
        // this call, so at the moment it is set a later stage never starts before an earlier one.
        double stage2HeatingTime = GetStage2HeatingActivationTime(sens);

        value = (double) stage3HeatingActivationTime;
        if (value < stage2HeatingTime) value = stage2HeatingTime;
        if (value > 240) value = 240d;

        SetStage3HeatingActivationTime(sens, (double)value);
        profileConfig1 = true;
    }

    if (stage3HeatingActivationThreshold != null)
    {
        // Likewise bounded below by the stage 2 heating threshold already on the sensor, read back
        // in quarter steps, and above by 10.
        double stage2HeatingThreshold = GetStage2HeatingActivationThreshold(sens);

        value = (double) stage3HeatingActivationThreshold;
        if (value < stage2HeatingThreshold) value = stage2HeatingThreshold;
        if (value > 10) value = 10d;

        SetStage3HeatingActivationThreshold(sens, (double)value);
        profileConfig1 = true;
    }

    if (stage4HeatingActivationTime != null)
    {
        // Bounded below by the stage 3 time as stored, which is a whole number.
        double stage3HeatingTime = GetStage3HeatingActivationTime(sens);

        value = (double) stage4HeatingActivationTime;
        if (value < stage3HeatingTime) value = stage3HeatingTime;
        if (value > 240) value = 240d;

        SetStage4HeatingActivationTime(sens, (double)value);
        profileConfig1 = true;
    }

    if (stage4HeatingActivationThreshold != null)
    {
        double stage3HeatingThreshold = GetStage3HeatingActivationThreshold(sens);

        value = (double) stage4HeatingActivationThreshold;
        if (value < stage3HeatingThreshold) value = stage3HeatingThreshold;
        if (value > 10) value = 10d;

        SetStage4HeatingActivationThreshold(sens, (double)value);
        profileConfig1 = true;
    }

    if (enableLoadBalancingHeater != null)
    {
        boolean awo = (boolean) enableLoadBalancingHeater;
        SetEnableLoadBalancingHeater(sens, awo);

        profileConfig2 = true;
    }

    if (enableLoadBalancingCooler != null)
    {
        boolean awo = (boolean) enableLoadBalancingCooler;
        SetEnableLoadBalancingCooler(sens, awo);

        profileConfig2 = true;
    }

    if (reversingValve != null)
    {
        // Only codes 0 to 2 are accepted here; any other code falls back to 0.
        if (reversingValve < 0 || reversingValve > 2) reversingValve = 0;

        SetReversingValve(sens, reversingValve);
        profileConfig2 = true;
    }

    if (fanControl != null)
    {
        temp = fanControl;
        // Clamped to the nearest limit rather than reset to 0.
        if (temp < 0) temp = 0;
        if (temp > 4) temp = 4;

        SetFanControl(sens, temp);
        profileConfig2 = true;
    }

    if (fanOnPeriod != null)
    {
        temp = fanOnPeriod;
        if (temp < 0) temp = 0;
        // Stored unscaled in one byte, so the maximum of 240 fits.
        if (temp > 240) temp = 240;

        SetFanOnPeriod(sens, temp);
        profileConfig2 = true;
    }

    if (fanOnInterval != null)
    {
        temp = fanOnInterval;
        if (temp < 0) temp = 0;
        // SetFanOnInterval stores the value divided by 5 and truncated, so 720 becomes 144, and
        // e.g. 13 reads back as 10.
        if (temp > 720) temp = 720;

        SetFanOnInterval(sens, temp);
        profileConfig2 = true;
    }

    if (fanStartTimeForHeater != null)
    {
        temp = fanStartTimeForHeater;
        // Fan times may be negative; within -300 to 300 the value divided by 5 fits a signed byte,
        // e.g. -300 is stored as -60, the byte 0xC4.
        if (temp < -300) temp = -300;
        if (temp > 300) temp = 300;

        SetFanStartTimeForHeater(sens, temp);
        profileConfig2 = true;
    }

    if (fanStopTimeForHeater != null)
    {
        temp = fanStopTimeForHeater;
        if (temp < -300) temp = -300;
        if (temp > 300) temp = 300;

        SetFanStopTimeForHeater(sens, temp);
        profileConfig2 = true;
    }

    if (fanStartTimeForCooler != null)
    {
        temp = fanStartTimeForCooler;
        if (temp < -300) temp = -300;
        if (temp > 300) temp = 300;

        SetFanStartDelayForCooler(sens, temp);
        profileConfig2 = true;
    }

    if (fanStopTimeForCooler != null)
    {
        temp = fanStopTimeForCooler;
        if (temp < -300) temp = -300;
        if (temp > 300) temp = 300;

        SetFanStopDelayForCooler(sens, temp);
        profileConfig2 = true;
    }

    if (failedTransmissionsBeforeLinkMode != null)
    {
        // Clamped to 0 to 10 and written to the sensor's Recovery field, which belongs to general
        // group 2.
        if (failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
        if (failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;

        sens.Recovery = failedTransmissionsBeforeLinkMode;
        generalConfig2 = true;
    }

    // The flags are assigned, not combined with their earlier values, so they describe only the
    // arguments of this call; a group not touched here ends up false.
    sens.GeneralConfig1Dirty = generalConfig1;
    sens.GeneralConfig2Dirty = generalConfig2;
    sens.ProfileConfig1Dirty = profileConfig1;
    sens.ProfileConfig2Dirty = profileConfig2;
}


/**
 * Each setter below owns one byte or bit of a settings value. It first clears that byte with a
 * mask and then ORs in the new value, so the other bytes are kept. Here byte 0 of MinimumThreshold
 * holds the occupied setpoint in quarter steps.
 */
public static void SetOccupiedSetPoint(Sensor sensor, double value)
    {
        value *= 4;
        long CurrentMinThreshold = (sensor.MinimumThreshold & ~0xffL);
        sensor.MinimumThreshold = CurrentMinThreshold | ((long)(value) & 0x000000ffL);
    }

    public static double GetOccupiedSetPoint(Sensor sensor)
    {
        return ((sensor.MinimumThreshold & 0x000000ffL)) / 4.0;
    }

    public static void SetTempDelta(Sensor sensor, double value)
    {
        value *= 4;
        // The scaled value is shifted without being masked, so callers must keep it below 256;
        // SensorEdit's 1 to 5 clamp gives at most 20.
        long CurrentMinThreshold = (sensor.MinimumThreshold & ~0xff00L);
        sensor.MinimumThreshold = CurrentMinThreshold | ((long)(value) << 8);
    }

    public static double GetTempDelta(Sensor sensor)
    {
        // E.g. a stored byte of 8 reads back as 2.0.
        return ((sensor.MinimumThreshold & 0x0000ff00L) >> 8) / 4.0;
    }

    public static void SetUnoccupiedCoolingSetpoint(Sensor sensor, double value)
    {
        value *= 4;
        long CurrentMinThreshold = (sensor.MinimumThreshold & ~0xff0000L);
        sensor.MinimumThreshold = CurrentMinThreshold | ((long)(value) << 16);
    }

    public static double GetUnoccupiedCoolingSetpoint(Sensor sensor)
    {
        return ((sensor.MinimumThreshold & 0x00ff0000L) >> 16) / 4.0;
    }

    public static void SetUnoccupiedHeatingSetpoint(Sensor sensor, double value)
    {
        value *= 4;
        // The mask keeps only the low three bytes, so bits above 31 are cleared along with byte 3.
        long CurrentMinThreshold = (sensor.MinimumThreshold & 0x00ffffffL);
        sensor.MinimumThreshold = CurrentMinThreshold | ((long)(value) << 24);
    }

    public static double GetUnoccupiedHeatingSetpoint(Sensor sensor)
    {
        // ~0xffffffL keeps bit 24 and every bit above it, so the result is byte 3 as long as
        // nothing is stored above bit 31.
        return ((sensor.MinimumThreshold & ~0xffffffL) >> 24) / 4.0;
    }

    public static void SetStage2CoolingActivationTime(Sensor sensor, double value)
    {
        // In MaximumThreshold, byte 0 holds the stage 2 cooling time unscaled, byte 1 its
        // threshold in quarters, byte 2 the stage 2 heating time unscaled and byte 3 its threshold
        // in quarters.
        long CurrentMinThreshold = (sensor.MaximumThreshold & ~0xffL);
        sensor.MaximumThreshold = CurrentMinThreshold | ((long)(value) & 0x000000ffL);
    }

    public static double GetStage2CoolingActivationTime(Sensor sensor)
    {
        return sensor.MaximumThreshold & 0x000000ffL;
    }

    public static void SetStage2CoolingActivationThreshold(Sensor sensor, double value)
    {
        value *= 4;
        long CurrentMinThreshold = (sensor.MaximumThreshold & ~0xff00L);
        sensor.MaximumThreshold = CurrentMinThreshold | ((long)(value) << 8);
    }

    public static double GetStage2CoolingActivationThreshold(Sensor sensor)
    {
        return ((sensor.MaximumThreshold & 0x0000ff00L) >> 8) / 4.0;
    }

    public static void SetStage2HeatingActivationTime(Sensor sensor, double value)
    {
        long CurrentMinThreshold = (sensor.MaximumThreshold & ~0xff0000L);
        sensor.MaximumThreshold = CurrentMinThreshold | ((long)(value) << 16);
    }

    public static double GetStage2HeatingActivationTime(Sensor sensor)
    {
        return (sensor.MaximumThreshold & 0x00ff0000L) >> 16;
    }

    public static void SetStage2HeatingActivationThreshold(Sensor sensor, double value)
    {
        value *= 4;
        long CurrentMinThreshold = (sensor.MaximumThreshold & 0x00ffffffL);
        sensor.MaximumThreshold = CurrentMinThreshold | ((long)(value) << 24);
    }

    public static double GetStage2HeatingActivationThreshold(Sensor sensor)
    {
        return ((sensor.MaximumThreshold & ~0xffffffL) >> 24) / 4.0;
    }

    public static void SetStage3HeatingActivationTime(Sensor sensor, double value)
    {
        // Hysteresis uses the same layout for stage 3 in bytes 0 and 1 and for stage 4 in bytes 2
        // and 3.
        long CurrentMinThreshold = (sensor.Hysteresis & ~0xffL);
        sensor.Hysteresis = CurrentMinThreshold | ((long)(value) & 0x000000ffL);
    }

    public static double GetStage3HeatingActivationTime(Sensor sensor)
    {
        return sensor.Hysteresis & 0x000000ffL;
    }

    public static void SetStage3HeatingActivationThreshold(Sensor sensor, double value)
    {
        value *= 4;
        long CurrentMinThreshold = (sensor.Hysteresis & ~0xff00L);
        sensor.Hysteresis = CurrentMinThreshold | ((long)(value) << 8);
    }

    public static double GetStage3HeatingActivationThreshold(Sensor sensor)
    {
        return ((sensor.Hysteresis & 0x0000ff00L) >> 8) / 4.0;
    }

    public static void SetStage4HeatingActivationTime(Sensor sensor, double value)
    {
        long CurrentMinThreshold = (sensor.Hysteresis & ~0xff0000L);
        sensor.Hysteresis = CurrentMinThreshold | ((long)(value) << 16);
    }

    public static double GetStage4HeatingActivationTime(Sensor sensor)
    {
        return (sensor.Hysteresis & 0x00ff0000L) >> 16;
    }

    public static void SetStage4HeatingActivationThreshold(Sensor sensor, double value)
    {
        value *= 4;
        long CurrentMinThreshold = (sensor.Hysteresis & 0x00ffffffL);
        sensor.Hysteresis = CurrentMinThreshold | ((long)(value) << 24);
    }

    public static double GetStage4HeatingActivationThreshold(Sensor sensor)

    {
        return ((sensor.Hysteresis & ~0xffffffL) >> 24) / 4.0;
    }

    public static void SetTemperatureOffset(Sensor sensor, double value)
    {
        // Stored in tenths in byte 0 of Calibration1; e.g. 1.5 becomes 15 and reads back as 1.5.
        value *= 10;
        long CurrentMinThreshold = (sensor.Calibration1 & ~0xffL);
        sensor.Calibration1 = CurrentMinThreshold | ((long)(value) & 0x000000ffL);
    }

    public static double GetTemperatureOffset(Sensor sensor)
    {
        return (sensor.Calibration1 & 0x000000ffL) / 10.0;
    }

    /**
     * The value is masked to its low byte before the shift, so the flag bits from 16 up stay
     * untouched.
     */
    public static void SetHumidityOffset(Sensor sensor, double value)
    {
        value *= 10;
        long CurrentMinThreshold = (sensor.Calibration1 & ~0xff00L);
        sensor.Calibration1 = CurrentMinThreshold | (((long)(value) & 0x000000ffL) << 8);
    }

    public static double GetHumidityOffset(Sensor sensor)
    {
        return ((sensor.Calibration1 & 0x0000ff00L) >> 8) / 10.0;
    }

    /**
     * Bits 16 to 20 of Calibration1 each hold one flag, and the int narrowing in SetBit keeps them
     * because they sit below bit 31.
     */
    public static void SetAwareWhenOccupied(Sensor sensor, boolean value)
    {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 16);
    }

    public static boolean GetAwareWhenOccupied(Sensor sensor)
    {
        return GetBit(sensor.Calibration1, 16);
    }

    public static void SetAwareOnStateChange(Sensor sensor, boolean value)
    {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 17);
    }

    public static boolean GetAwareOnStateChange(Sensor sensor)
    {
        return GetBit(sensor.Calibration1, 17);
    }

    public static void SetEnableLoadBalancingHeater(Sensor sensor, boolean value)
    {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 18);
    }

    public static boolean GetEnableLoadBalancingHeater(Sensor sensor)
    {
        return GetBit(sensor.Calibration1, 18);
    }

    public static void SetEnableLoadBalancingCooler(Sensor sensor, boolean value)
    {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 19);
    }

    public static boolean GetEnableLoadBalancingCooler(Sensor sensor)
    {
        return GetBit(sensor.Calibration1, 19);
    }

    public static void SetEnableOccupancyDetection(Sensor sensor, boolean value)
    {
        sensor.Calibration1 = SetBit(sensor.Calibration1, value, 20);
    }

    public static boolean GetEnableOccupancyDetection(Sensor sensor)
    {
        return GetBit(sensor.Calibration1, 20);
    }

    public static void SetOccupiedTimeout(Sensor sensor, double value)
    {
        // Stored in units of 5 and truncated, so 37 stores 7 and reads back as 35; values up to
        // 720 fit one byte.
        value /= 5;
        long CurrentMinThreshold = (sensor.Calibration2 & ~0xffL);
        sensor.Calibration2 = CurrentMinThreshold | ((long)(value) & 0x000000ffL);
    }

    public static double GetOccupiedTimeout(Sensor sensor)
    {
        return (sensor.Calibration2 & 0x000000ffL) * 5.0;
    }

    /**
     * In Calibration2, byte 1 holds the system type code, byte 2 the reversing valve code and byte
     * 3 the minimum off-state time. These values are not masked, so they must stay within 0 to
     * 255.
     */
    public static void SetSystemType(Sensor sensor, int value)
    {
        long CurrentMinThreshold = (sensor.Calibration2 & ~0xff00L);
        sensor.Calibration2 = CurrentMinThreshold | ((long)(value) << 8);
    }

    public static int GetSystemType(Sensor sensor)
    {
        return (int)((sensor.Calibration2 & 0x0000ff00L) >> 8);
    }

    public static void SetReversingValve(Sensor sensor, int value)
    {
        long CurrentMinThreshold = (sensor.Calibration2 & ~0xff0000L);
        sensor.Calibration2 = CurrentMinThreshold | ((long)(value) << 16);
    }

    public static int GetReversingValve(Sensor sensor)
    {
        return (int)((sensor.Calibration2 & 0x00ff0000L) >> 16);
    }

    public static void SetMinimumOffStateTime(Sensor sensor, int value)
    {
        long CurrentMinThreshold = (sensor.Calibration2 & 0x00ffffffL);
        sensor.Calibration2 = CurrentMinThreshold | ((long)(value) << 24);
    }

    public static int GetMinimumOffStateTime(Sensor sensor)
    {
        return (int)((sensor.Calibration2 & ~0xffffffL) >> 24);
    }

    /**
     * In Calibration3, byte 0 holds the fan control mode, byte 1 the fan on period, byte 2 the fan
     * on interval in units of 5 and byte 3 the heat/cool mode.
     */
    public static void SetFanControl(Sensor sensor, int value)
    {
        long CurrentMinThreshold = (sensor.Calibration3 & ~0xffL);
        sensor.Calibration3 = CurrentMinThreshold | ((long)(value) & 0x000000ffL);
    }

    public static int GetFanControl(Sensor sensor)
    {
        short temp;
        // The byte is read unsigned, so values come back as 0 to 255.
        temp = (short)(sensor.Calibration3 & 0x000000ffL);
        return temp;
    }

    public static void SetFanOnPeriod(Sensor sensor, int value)
    {
        long CurrentMinThreshold = (sensor.Calibration3 & ~0xff00L);
        sensor.Calibration3 = CurrentMinThreshold | (((long)(value) & 0x000000ffL) << 8);
    }

    public static int GetFanOnPeriod(Sensor sensor)
    {
        int temp;
        temp = (int)((sensor.Calibration3 & 0x0000ff00L) >> 8);
        return temp;
    }

    public static void SetFanOnInterval(Sensor sensor, double value)
    {
        value /= 5;
        long CurrentMinThreshold = (sensor.Calibration3 & ~0xff0000L);
        // The long cast truncates after dividing; e.g. 13 stores 2.
        sensor.Calibration3 = CurrentMinThreshold | (((long)(value) & 0x000000ffL) << 16);
    }

    public static int GetFanOnInterval(Sensor sensor)
    {
        int temp;
        temp = (int) ((sensor.Calibration3 & 0x00ff0000L) >> 16);
        return temp * 5;
    }

    public static void SetHeatCoolMode(Sensor sensor, int value)
    {
        long CurrentMinThreshold = (sensor.Calibration3 & 0x00ffffffL);
        // Shift binds tighter than |, so the masked value moves into byte 3 before it is ORed in.
        sensor.Calibration3 = CurrentMinThreshold | ((long)(value) & 0x000000ffL) << 24;
    }

    public static short GetHeatCoolMode(Sensor sensor)
    {
        short temp;
        temp = (short)(int)((sensor.Calibration3 & ~0xffffffL) >> 24);
        return temp;
    }

    public static void SetFanStartTimeForHeater(Sensor sensor, int value)
    {
        // Calibration4 holds four signed fan times in units of 5, in bytes 0 to 3: heater start,
        // heater stop, cooler start, cooler stop. Integer division truncates toward zero, so -7
        // stores -1 and reads back as -5.
        value = value / 5;
        long CurrentMinThreshold = (sensor.Calibration4 & ~0xffL);
        sensor.Calibration4 = CurrentMinThreshold | ((long)(value) & 0x000000ffL);
    }

    public static short GetFanStartTimeForHeater(Sensor sensor)
    {
        short temp;
        // The byte cast restores the sign: stored 0xC4 becomes -60 and reads back as -300.
        temp = (short)(byte)(sensor.Calibration4 & 0x000000ffL);
        return (short)(temp * 5);
    }

    public static void SetFanStopTimeForHeater(Sensor sensor, int value)
    {
        value = value / 5;
        long CurrentMinThreshold = (sensor.Calibration4 & ~0xff00L);
        sensor.Calibration4 = CurrentMinThreshold | (((long)(value) & 0x000000ffL) << 8);
    }

    public static short GetFanStopTimeForHeater(Sensor sensor)
    {
        short temp;
        temp = (short)(byte)((sensor.Calibration4 & 0x0000ff00L) >> 8);
        return (short)(temp * 5);
    }

    public static void SetFanStartDelayForCooler(Sensor sensor, int value)
    {
        value = value / 5;
        long CurrentMinThreshold = (sensor.Calibration4 & ~0xff0000L);
        sensor.Calibration4 = CurrentMinThreshold | (((long)(value) & 0x000000ffL) << 16);
    }

    public static short GetFanStartDelayForCooler(Sensor sensor)
    {
        short temp;
        temp = (short)(byte)((sensor.Calibration4 & 0x00ff0000L) >> 16);
        return (short)(temp * 5);
    }

    public static void SetFanStopDelayForCooler(Sensor sensor, int value)
    {
        value = value / 5;
        long CurrentMinThreshold = (sensor.Calibration4 & 0x00ffffffL);
        sensor.Calibration4 = CurrentMinThreshold | (((long)(value) & 0x000000ffL) << 24);
    }

    public static short GetFanStopDelayForCooler(Sensor sensor)
    {
        short temp;
        // ~0xffffffL keeps bit 24 and every bit above it, and the byte cast takes bits 24 to 31 as
        // a signed value, as with the other fan times.
        temp = (short)(byte)((sensor.Calibration4 & ~0xffffffL) >> 24);
        return (short)(temp * 5);
    }
}
