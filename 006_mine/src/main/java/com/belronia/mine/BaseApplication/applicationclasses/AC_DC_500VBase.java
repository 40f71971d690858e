/*
 * Converts a raw AC/DC voltage reading into volts and computes the numbers for this sensor's
 * calibration slots. Create scales the raw value and getData exposes it. The Calibration1 to
 * Calibration4 helpers each turn a user choice (measurement mode, oversampling, power mode, delay)
 * into the number for one slot, and GetDefaults gives the starting values per platform.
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

public class AC_DC_500VBase extends _ApplicationBase {
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    public double getVoltage() {
        return Voltage;
    }

    public void setVoltage(double Voltage) {
        this.Voltage = Voltage;
    }

    @Override
    public List<Datum> getData() {
        return Arrays.asList(
                new Datum("Voltage", Voltage));
    }

    //! Default constructor
    public AC_DC_500VBase() {
    }

    public static final long BelroniaApplicationID = 32;

    public double Voltage;
    public List<Datum> Data;

    public static AC_DC_500VBase Create(int state, byte[] rawData) throws Exception {
        AC_DC_500VBase obj = new AC_DC_500VBase();
        // The raw value counts tenths of a volt: 1234 becomes 123.4.
        obj.Voltage = (BitConverter.ToUInt16(rawData, 0) / 10.0);
        return obj;
    }

    public enum Mode {
        Volt_AC_RMS(0),
        Volt_AC_Peak_to_Peak(1),
        Volt_DC_US_60_HZ(3),
        Volt_DC_Europe_50_HZ(4);

        private final int _value;

        Mode(int value) {
            _value = value;
        }

        public int Value() {
            return _value;
        }

        public Mode toValue(int v) {
            for (Mode a : Mode.values()) {
                if (a.Value() == v) {
                    return a;
                }
            }
            return null;
        }
    }

    /**
     * Rescales calibration1 so that a reading shown as oldValue would read as newValue. Both
     * values are brought to absolute volts times ten, the ADC code implied by oldValue and
     * calibration1 is found, and newValue is divided by it. Example in a DC mode: newValue 12,
     * oldValue 10 and calibration1 40529 give 120 and 100, ADCCode 10000000 / 40529 = 246 after
     * truncation, and 12000000 / 246 = 48780.
     */
    public static long Calibration1Value(Mode mode, double newValue, double oldValue, long calibration1) {
        // RMS readings are multiplied by the square root of 2 and peak-to-peak readings halved,
        // giving the peak voltage; the DC modes pass through unchanged.
        if (mode.Value() == (Mode.Volt_AC_RMS.Value())) {
            newValue *= Math.sqrt(2);
            oldValue *= Math.sqrt(2);
        } else if (mode.Value() == (Mode.Volt_AC_Peak_to_Peak.Value())) {
            newValue /= 2;
            oldValue /= 2;
        }
        //// voltage is now absolute voltage value
        newValue *= 10;
        oldValue *= 10;
        //// voltage is now translated into voltage * 10 just like hardware
        int ADCCode = (int) (oldValue * 100000 / calibration1);
        return (long) (newValue * 100000 / ADCCode);
    }

    /**
     * Packs oversampling into bit 16 and above and the mode value into the low bits, with null
     * oversampling counted as 0. Oversampling 2 with Volt_DC_US_60_HZ gives 131072 + 3 = 131075.
     */
    public static long Calibration2Value(Mode mode, Integer oversampling) {
        Integer value = (oversampling != null ? oversampling : 0) << 16;
        value += mode.Value();
        return value;
    }

    public enum Power {
        none(0),
        digital_high_SP2(1),
        digital_low_SP2(2),
        Amplifier_SP9_Active_Low(3);

        private final int _value;

        Power(int value) {
            _value = value;
        }

        public int Value() {
            return _value;
        }

        public Power toValue(int v) {
            for (Power a : Power.values()) {
                if (a.Value() == v) {
                    return a;
                }
            }
            return null;
        }
    }

    public static int Calibration3Value(Power power) {
        return power.Value();
    }

    /**
     * Clamps the delay to 0..30000: -5 gives 0 and 45000 gives 30000.
     */
    public static long Calibration4Value(long delay) {
        if (delay < 0) {
            return (long) 0;
        }
        if (delay > 30000) {
            return (long) 30000;
        }
        return delay;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 5000L);
        dic.put("DefaultCalibration3", 0L);
        dic.put("DefaultCalibration4", 0L);

        if (platform == eFirmwareGeneration.Alta) {
            dic.put("DefaultCalibration1", 29996L);
            // 1L << 17 equals Calibration2Value(Volt_AC_RMS, 2), that is oversampling 2 with mode
            // 0.
            dic.put("DefaultCalibration2", (1L << 17));
        } else {
            dic.put("DefaultCalibration1", 40529L);
            dic.put("DefaultCalibration2", 0L);
        }

        return dic;
    }


}
