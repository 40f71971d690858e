/*
 * Decodes a vibration packet into frequency, vibration, displacement, crest factor, harmonic
 * values, duty cycle and temperature, with two state bits that zero out groups of readings. It
 * also edits a Sensor's settings by clamping each given value and packing it into its own bit
 * field of Hysteresis, MaximumThreshold, Calibration1 or Calibration3, keeping the other fields'
 * bits. SensorEdit tracks which configuration blocks it touched and sets the sensor's three dirty
 * flags at the end. UpdateSensorHeartBeat changes only the report interval and keeps the
 * active-state interval from exceeding it.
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

public class Vibration1000Base extends _ApplicationBase {

    public static final long BelroniaApplicationID = 104L;
    // Application Base Stuff
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public int FundamentalFrequency;
    public double Vibration;
    public double Displacement;
    public double CrestFactor;
    public double PeakHarmonic;
    public double RmsHarmonic;
    public int DutyCycle;
    public double Temperature;

    public int getFundamentalFrequency() {
        return this.FundamentalFrequency;
    }

    public void setFundamentalFrequency(int newValue) {
        this.FundamentalFrequency = newValue;
    }

    public double getVibration() {
        return this.Vibration;
    }

    public void setVibration(double newValue) {
        this.Vibration = newValue;
    }

    public double getDisplacement() {
        return this.Displacement;
    }

    public void setDisplacement(double newValue) {
        this.Displacement = newValue;
    }

    public double getCrestFactor() {
        return this.CrestFactor;
    }

    public void setCrestFactor(double newValue) {
        this.CrestFactor = newValue;
    }

    public double getPeakHarmonic() {
        return this.PeakHarmonic;
    }

    public void setPeakHarmonic(double newValue) {
        this.PeakHarmonic = newValue;
    }

    public double getRmsHarmonic() {
        return this.RmsHarmonic;
    }

    public void setRmsHarmonic(double newValue) {
        this.RmsHarmonic = newValue;
    }

    public int getDutyCycle() {
        return this.DutyCycle;
    }

    public void setDutyCycle(int newValue) {
        this.DutyCycle = newValue;
    }

    public double getTemperature() {
        return this.Temperature;
    }

    public void setTemperature(double newValue) {
        this.Temperature = newValue;
    }

    public List<Datum> Data = null;
    /**
     * The list is rebuilt from the current fields on every call; the Data field is not read.
     */
    @Override
    public List<Datum> getData() {
        return Arrays.asList(
                new Datum("FundamentalFrequency", this.FundamentalFrequency),
                new Datum("Vibration", this.Vibration),
                new Datum("Displacement", this.Displacement),
                new Datum("CrestFactor", this.CrestFactor),
                new Datum("PeakHarmonic", this.PeakHarmonic),
                new Datum("RmsHarmonic", this.RmsHarmonic),
                new Datum("DutyCycle", this.DutyCycle),
                new Datum("Temperature", this.Temperature)
        );
    }

    public Vibration1000Base() {
    }

    /**
     * With both state bits clear the packet must hold at least 15 bytes, since temperature is read
     * as two bytes at offset 13; the two bits are tested independently, so either group can be
     * zeroed alone.
     */
    public static Vibration1000Base Create(int state2, byte[] data) throws Exception {
        Vibration1000Base vibration1000Base = new Vibration1000Base();

        // State bit 0x10 marks the vibration readings as unavailable
        if ((state2 & 16) == 16) {
            vibration1000Base.setFundamentalFrequency(0);
            vibration1000Base.setVibration(0);
            vibration1000Base.setDisplacement(0);
            vibration1000Base.setCrestFactor(0);
            vibration1000Base.setPeakHarmonic(0);
            vibration1000Base.setRmsHarmonic(0);
            vibration1000Base.setDutyCycle(0);
        }
        else {
            vibration1000Base.setFundamentalFrequency(BitConverter.ToUInt16(data, 0));
            // Fields are fixed-point: e.g. a raw vibration of 250 gives 2.5, and a signed
            // displacement of -15 gives -1.5.
            vibration1000Base.setVibration(BitConverter.ToUInt16(data, 2) / 100.0);
            vibration1000Base.setDisplacement(BitConverter.toInt16(data, 4) / 10.0);
            vibration1000Base.setCrestFactor(BitConverter.ToUInt16(data, 6) / 100.0);
            vibration1000Base.setPeakHarmonic(BitConverter.ToUInt16(data, 8) / 1000.0);
            vibration1000Base.setRmsHarmonic(BitConverter.ToUInt16(data, 10) / 1000.0);
            // Duty cycle is the single byte at offset 12, and temperature follows directly at 13,
            // so the layout has no padding.
            vibration1000Base.setDutyCycle(data[12]);
        }

        // State bit 0x20 marks the temperature reading as unavailable
        if ((state2 & 32) == 32) {
            vibration1000Base.Temperature = 0;
        }
        else {
            // Temperature is a signed value in tenths, e.g. raw 235 gives 23.5 and raw -50 gives
            // -5.0.
            vibration1000Base.Temperature = BitConverter.toInt16(data, 13) / 10.0;
        }

        return vibration1000Base;
    }

    /**
     * Seven entries are added on top of the base defaults, replacing any base entry with the same
     * key.
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration generationType) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, generationType);

        dic.put("DefaultHysteresis",(long)3932220);
        dic.put("DefaultMinimumThreshold",(long)81985136);
        dic.put("DefaultMaximumThreshold",(long)393316);
        dic.put("DefaultCalibration1",0);
        dic.put("DefaultCalibration2",(long)100000);
        dic.put("DefaultCalibration3",(long)327680050);
        dic.put("DefaultCalibration4",(long)6553700);

        return dic;
    }

    /**
     * The active-state interval is lowered to the new report interval only when it is longer, e.g.
     * heartbeat 5 with active interval 10 makes both 5. setDirty is passed straight through, so
     * false clears the GeneralConfig1 dirty flag.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean setDirty)
    {
        sens.ReportInterval=heartBeat;
        if((double)sens.getReportInterval() < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        sens.setGeneralConfig1Dirty(setDirty);
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double FundamentalInterval, Double HarmonicInterval, Double VibrationSensitivity, Integer AxisMode, Integer FundFreqResolution, Integer FundWindowing, Integer HarmonicFreqResolution, Integer HarmonicWindowing, Integer HarmonicMin, Integer HarmonicMax, Integer failedTransmissionsBeforeLinkMode) {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

        // Each non-null argument is clamped, written into the sensor and marks the block it
        // belongs to; a null argument leaves that setting untouched.
        boolean GeneralConfig1 = false;
        boolean GeneralConfig2 = false;
        boolean ProfileConfig1 = false;
        Double min;
        Double max;
        Integer inMin;
        Integer inMax;

        // The heartbeat is clamped to the range 0.017 to 720, e.g. 1000 becomes 720.
        if (heartBeat != null) {
            min = 0.017;
            if (heartBeat < min) heartBeat = min;
            max = 12.0*60.0;
            if (heartBeat > max) heartBeat = max;
            sens.ReportInterval= heartBeat !=null?heartBeat:_ApplicationBase.DefaultReportInterval;
            GeneralConfig1=true;
        }

        // Hysteresis: low 16 bits hold the fundamental interval, high 16 bits the harmonic interval (seconds)
        if (FundamentalInterval != null) {
            // The input is multiplied by 60 and clamped to 1 to 43200, e.g. 2.5 becomes 150;
            // intValue drops any fraction.
            FundamentalInterval*=60.0;
            min = 1.0;
            if (FundamentalInterval < min) FundamentalInterval = min;
            max = 720.0 * 60.0;
            if (FundamentalInterval > max) FundamentalInterval = max;
            int First = FundamentalInterval.intValue();
            // Only the upper 16 bits of the current hysteresis are kept, so a harmonic interval
            // set earlier survives this write.
            int Second = (int)sens.getHysteresis() & (int)0xffff0000;
            sens.setHysteresis((long) (First | Second));
            ProfileConfig1=true;
        }
        if(HarmonicInterval!=null){
            HarmonicInterval*=60.0;
            min = 1.0;
            if (HarmonicInterval < min) HarmonicInterval = min;
            max = 720.0 * 60.0;
            if (HarmonicInterval > max) HarmonicInterval = max;
            // The interval goes into the upper half, e.g. 10 becomes 600 and 600 << 16 = 39321600,
            // while the low half keeps the fundamental interval.
            int First = HarmonicInterval.intValue() << 16;
            int Second = (int)sens.getHysteresis() & (int)0x0000ffff;
            sens.setHysteresis((long) (First | Second));
            ProfileConfig1=true;
        }
        // Sensitivity is scaled by 1000 and clamped to 0 to 32000, e.g. 1.5 becomes 1500, and
        // replaces only the low 16 bits of MaximumThreshold.
        if (VibrationSensitivity != null) {
            double scalar = 1000.0;
            VibrationSensitivity *= scalar;
            min = 0.0;
            if (VibrationSensitivity < min) VibrationSensitivity = 0.0;
            max = 32.0 * scalar;
            if (VibrationSensitivity > max) VibrationSensitivity = max;
            int First = VibrationSensitivity.intValue();
            int Second = (int)sens.getMaximumThreshold() & (int)0xffff0000;
            sens.setMaximumThreshold((long) (First | Second));

            ProfileConfig1=true;
        }
        if(AxisMode!=null){
            min = 0.0;
            if (AxisMode < min) AxisMode = 0;
            max = 6.0;
            if (AxisMode > max) AxisMode = 6;
            // The axis mode, clamped to 0 to 6, occupies bits 16 to 23 of MaximumThreshold; the
            // mask clears just that byte before merging.
            int First = AxisMode << 16;
            int Second = (int)(sens.getMaximumThreshold() & 0xff00ffff);
            sens.setMaximumThreshold((long) (First | Second));
            ProfileConfig1=true;
        }
        // Calibration1 bytes: fundamental resolution, fundamental windowing, harmonic resolution, harmonic windowing
        if (FundFreqResolution != null) {
            min = 0.0;
            if (FundFreqResolution < min) FundFreqResolution = 0;
            max = 2.0;
            if (FundFreqResolution > max) FundFreqResolution = 2;
            // Each of the four Calibration1 settings is clamped to 0 to 2 and replaces only its
            // own byte, so they can be given in any combination, e.g. fundamental resolution 1 and
            // fundamental windowing 2 leave 0x0201 in the low two bytes.
            int First = FundFreqResolution.intValue() & 0x000000ff;
            int Second = (int)((sens.getCalibration1() & 0xffffff00L));
            sens.setCalibration1((long)(First | Second));
            ProfileConfig1=true;
        }
        if (FundWindowing != null) {
            min = 0.0;
            if (FundWindowing < min) FundWindowing = 0;
            max = 2.0;
            if (FundWindowing > max) FundWindowing = 2;
            int First = FundWindowing << 8;
            int Second = (int)((sens.getCalibration1() & 0xffff00ffL));
            sens.setCalibration1((long)(First | Second));
            ProfileConfig1=true;
        }
        if (HarmonicFreqResolution != null) {
            min = 0.0;
            if (HarmonicFreqResolution < min) HarmonicFreqResolution = 0;
            max = 2.0;
            if (HarmonicFreqResolution > max) HarmonicFreqResolution = 2;
            int First = HarmonicFreqResolution << 16;
            int Second = (int)((sens.getCalibration1() & 0xff00ffffL));
            sens.setCalibration1((long)(First | Second));
            ProfileConfig1=true;
        }
        if (HarmonicWindowing != null) {
            min = 0.0;
            if (HarmonicWindowing < min) HarmonicWindowing = 0;
            max = 2.0;
            if (HarmonicWindowing > max) HarmonicWindowing = 2;
            int First = HarmonicWindowing << 24;
            int Second = (int)((sens.getCalibration1() & 0x00ffffffL));
            sens.setCalibration1((long)(First | Second));
            ProfileConfig1=true;
        }
        // Both bounds must be given; each is clamped to 50 to 5000, and a maximum below the
        // minimum is raised to it, e.g. min 300 and max 200 both end up 300.
        if (HarmonicMin != null && HarmonicMax != null) {
            min = 50.0;
            inMin = 5000;
            if (HarmonicMin < min) HarmonicMin = 50;
            if (HarmonicMin > inMin) HarmonicMin = 5000;
            if (HarmonicMin > inMin) HarmonicMin = 5000;
            max = 50.0;
            inMax=5000;
            if (HarmonicMax < max) HarmonicMax = 50;
            if (HarmonicMax > inMax) HarmonicMax = 5000;
            if (HarmonicMax < HarmonicMin) HarmonicMax = HarmonicMin;
            if (HarmonicMin > HarmonicMax) HarmonicMin = HarmonicMax;
            // The minimum is written into the low 16 bits first; Calibration3 is then read again
            // so the maximum, shifted into the high half, keeps it, e.g. 100 and 2000 give (2000
            // << 16) | 100 = 131072100.
            int First = (int)((sens.getCalibration3() & 0xffff0000L));
            int Second = (int)(HarmonicMin);
            sens.setCalibration3((long)(Second | First));
            First = (int)(HarmonicMax);
            Second = (int)((sens.getCalibration3() & 0x0000ffffL));
            sens.setCalibration3((long)((First << 16) | Second));
        }

        // The retry count is clamped to 0 to 10 before being stored as Recovery, and belongs to
        // the GeneralConfig2 block.
        if (failedTransmissionsBeforeLinkMode != null) {
            min = 0.0;
            if (failedTransmissionsBeforeLinkMode < min) failedTransmissionsBeforeLinkMode = 0;
            max = 10.0;
            if (failedTransmissionsBeforeLinkMode > max) failedTransmissionsBeforeLinkMode = 10;
            sens.Recovery = (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode.intValue() : _ApplicationBase.DefaultRecovery);
            GeneralConfig2 = true;
        }

        // All three flags are assigned on every call, so a block not touched by this call has its
        // dirty flag set to false, even if an earlier call had set it.
        sens.setGeneralConfig1Dirty(GeneralConfig1);
        sens.setGeneralConfig2Dirty(GeneralConfig2);
        sens.setProfileConfig1Dirty(ProfileConfig1);
    }
}
