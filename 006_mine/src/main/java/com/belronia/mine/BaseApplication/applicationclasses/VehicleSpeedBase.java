/*
 * Decodes a four-byte vehicle-speed packet into a state, a strength, a direction flag and a time
 * value, exposes them as named data, and adds this application's defaults on top of the base
 * defaults. Create copies the first two bytes into a scratch buffer, takes the direction flag off
 * the second byte, and reads the strength. It then reuses the same buffer for bytes two and three
 * to read the time.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class VehicleSpeedBase extends _ApplicationBase {

    public static final long BelroniaApplicationID = 40L;
    // Application Base Stuff
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public int State;
    public int Strength;
    public int TimeMs;
    public boolean Direction;

    public int getState() {
        return this.State;
    }

    public void setState(int newValue) {
        this.State = newValue;
    }

    public int getStrength() {
        return this.Strength;
    }

    public void setStrength(int newValue) {
        this.Strength = newValue;
    }

    public int getTimeMs() {
        return this.TimeMs;
    }

    public void setTimeMs(int newValue) {
        this.TimeMs = newValue;
    }

    public boolean isDirection() {
        return this.Direction;
    }

    public void setDirection(boolean newValue) {
        this.Direction = newValue;
    }

    public List<Datum> Data = null;
    /**
     * getData builds a new list from the four current field values on every call rather than
     * returning the Data field.
     */
    @Override
    public List<Datum> getData() {
        return Arrays.asList(
                new Datum("State", this.State),
                new Datum("Strength", this.Strength),
                new Datum("TimeMs", this.TimeMs),
                new Datum("Direction", this.Direction)
        );
    }

    public VehicleSpeedBase() {
    }

    /**
     * data must hold at least four bytes, or the second arraycopy throws; state1 is stored
     * unchanged and Direction stays false unless the flag bit is set.
     */
    public static VehicleSpeedBase Create(int state1, byte[] data) throws Exception {
        VehicleSpeedBase vehiclespeedBase = new VehicleSpeedBase();
        byte[] buffer = new byte[2];

        vehiclespeedBase.setState(state1);
        System.arraycopy(data, 0, buffer, 0, 2);
        // The high bit of the second byte carries the direction flag
        if ((buffer[1] & (byte) 128) == (byte) 128) {
            vehiclespeedBase.setDirection(true);
            // Masking the flag off keeps it out of Strength, e.g. a second byte of 0x81 becomes
            // 0x01 with Direction true.
            buffer[1] = (byte)(buffer[1] & (byte)127);
        }
        vehiclespeedBase.setStrength(BitConverter.ToUInt16(buffer, 0));
        // Both buffer bytes are overwritten here, so the earlier masking of buffer[1] has no
        // effect on TimeMs.
        System.arraycopy(data, 2, buffer, 0, 2);
        vehiclespeedBase.setTimeMs(BitConverter.ToUInt16(buffer, 0));

        return vehiclespeedBase;
    }

    /**
     * The four long entries are put after the base defaults, so any base entry with the same key
     * is replaced.
     */
    public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration generationType) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, generationType);

        dic.put("DefaultHysteresis",(long)10000);
        dic.put("DefaultMinimumThreshold",(long)50);
        dic.put("DefaultMaximumThreshold",(long)100);
        dic.put("DefaultCalibration1",(long)50);

        return dic;
    }
}
