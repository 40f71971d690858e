/*
 * Turns a sensor's raw payload into temperature and humidity readings, and edits that sensor's
 * interval, threshold, hysteresis and recovery settings. Create decodes one payload into a new
 * instance, and getData then reports the two readings plus a dew point that Dewpoint derives from
 * them. SensorEdit clamps each supplied setting, writes it onto the Sensor and raises the dirty
 * flag of the configuration group the setting belongs to. Thresholds are scaled by 100 and shifted
 * left 16 bits, then a fixed offset is added and the result is clamped to the bounds from
 * GetDefaults. Most static Default fields copy _ApplicationBase; the two threshold bounds are the
 * exception.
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
 * Humidity, SHT2x Humidity 
 * 
 */
public class HumiditySHT25Base extends _ApplicationBase
{
    public static long BelroniaApplicationID = 43L;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }
    /**
     * Humidity and temperature from the last decoded payload. Create sets Hum to -100 and
     * Temperature to 0 when the state marks the reading as not decodable.
     */
    public double Hum;
    public double Temperature;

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
    /**
     * Holds whatever setData stores; getData does not read it and builds a new list from Hum and
     * Temperature instead.
     */
    public List<Datum> Data;    
    /**
     * Builds a fixed-size list of three readings on every call. DewPoint is computed from the
     * current Hum and Temperature, so for the Hum -100 case it comes out NaN, because log10 of a
     * negative number is NaN.
     */
    @Override
    public List<Datum> getData() {
        return Arrays.asList(
            new Datum("Humidity", Hum),
            new Datum("Temperature", Temperature),
            new Datum("DewPoint", Dewpoint(Hum, Temperature))
        );
    }
    public void setData(List<Datum> data) {
        this.Data = data;
    }



    /**
     * Decodes only when none of the upper four state bits is set. State 0x03 gives 0x03 & 0xF0 =
     * 0, so both values are read. State 0x12 gives 0x10, so the fixed values below are used.
     */
    public static HumiditySHT25Base Create(int state, byte[] rawData) throws Exception {
    	HumiditySHT25Base obj = new HumiditySHT25Base();
    	 if((state & 0xF0)==0){
            // Two 16-bit values, read through BitConverter at offsets 0 and 2, are divided by 100,
            // so a raw 2345 becomes 23.45. rawData must hold at least four bytes on this path.
            obj.Temperature = BitConverter.toInt16Backwards(rawData, 0) / 100.0;
             obj.Hum = BitConverter.toInt16Backwards(rawData, 2) / 100.0;
         }else{
             // Fixed values used when the state's upper nibble is non-zero; rawData is not read at
             // all in this branch.
             obj.Temperature = 0;
             obj.Hum = -100;
         }
        return obj;
    }
    
    /// <summary>
    /// Gets the default values.
    /// </summary>
    /// <param name="version">The version.</param>
    /// <returns>Returns the default values associated to the application.</returns>
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        // Only the two threshold bounds are overridden on top of the shared map. SensorEdit reads
        // them back through toString and parses them as long. The values equal the static
        // DefaultMinimumThreshold and DefaultMaximumThreshold fields below.
        dic.put("DefaultMinimumThreshold",60536L);
        dic.put("DefaultMaximumThreshold",655375000L);
        return dic;
    }

    /**
     * Takes log10 of the humidity less 2, adds the term a*T/(b+T), and solves back through b and
     * So. Example: Hum 50 and Temperature 20 give RH -0.30103, a T term of 0.58298 and S 0.94272,
     * then (0.28195 * 237.3) / 7.21805 ≈ 9.27. Humidity 0 makes log10 return negative infinity,
     * and the result is NaN.
     */
    public static double Dewpoint(double Humidity, double Temperature)
    {
        double a = 7.5;
        double b = 237.3;
        double So = 8.16077;
        double Ro = 2.0;
        double Co = 0.66077;

        double RH = Math.log10(Humidity);
        RH -= Ro;

        double T = a * Temperature;
        T /= b + Temperature;
        
        double S = Co + T;
        S += RH;

        // The numerator reduces to the T term plus RH, because Co cancels. The denominator So - S
        // still contains Co, so S close to So drives the result toward infinity.
        double dew_point = S - Co;
        dew_point *= b;
        dew_point /= So - S;

        return dew_point;
    }
    
    public static double DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
    /**
     * These bounds are local values rather than inherited ones. UpdateSensorProfileConfig1 clamps
     * against these fields, while SensorEdit clamps against the equal values from GetDefaults.
     */
    public static long DefaultMinimumThreshold = 60536L;
    public static long DefaultMaximumThreshold = 655375000L;

    public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;

    public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;

    public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;

    public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;
    
    /**
     * Caps the active-state interval at the new report interval, so afterwards the active interval
     * is never larger. sendSensorUpdate is copied into the GeneralConfig1 flag as is, so false
     * clears a flag that is pending.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartbeat;
        if(sens.ReportInterval < sens.getActiveStateInterval()) {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }


    /**
     * Writes both intervals and then caps the active interval at the heartbeat, so heartBeat 5
     * with activeStateInterval 10 leaves both at 5. The link transmit interval is clamped to 0
     * through 250.
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, double activeStateInterval, int transmitIntervalLink, Boolean sendSensorUpdate) {
        sens.ReportInterval = heartBeat;
        sens.setActiveStateInterval(activeStateInterval);
        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);
        if (transmitIntervalLink < 0)
        	transmitIntervalLink = 0;
        else if (transmitIntervalLink > 250) transmitIntervalLink = 250;
        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }
    /**
     * Recovery is kept within 0 through 10, and GeneralConfig2 is marked dirty on every call.
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, Boolean sendSensorUpdate) {
        if (recovery < 0) recovery = 0;
        if (recovery > 10) recovery = 10;
        sens.Recovery = recovery;
        sens.GeneralConfig2Dirty = true;
    }

    /**
     * Hysteresis is scaled by 100 and shifted into the upper 16 bits, leaving the low part empty,
     * so 0.5 becomes 50 << 16 = 3276800.
     */
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate) {
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);
        sens.setHysteresis((int)(hysteresis * 100) << 16);

        // A minimum of 20.0 becomes 2000 << 16 = 131072000, and adding 60536 gives 131132536,
        // which is then clamped to the default bounds. The shift is done in int, so large inputs
        // can wrap before the long offset is added.
        sens.setMinimumThreshold( (int)(minimumThreshold * 100) << 16);
        sens.setMinimumThreshold(sens.getMinimumThreshold() + 60536L);
        if(sens.getMinimumThreshold() < DefaultMinimumThreshold){
            sens.setMinimumThreshold(DefaultMinimumThreshold);
        }
        if(sens.getMinimumThreshold() > DefaultMaximumThreshold){
            sens.setMinimumThreshold(DefaultMaximumThreshold);
        }

        // The maximum uses a different offset, 15000, so 30.0 becomes 196608000 + 15000 =
        // 196623000 before the same clamping.
        sens.setMaximumThreshold((int)(maximumThreshold * 100) << 16);
        sens.setMaximumThreshold(sens.getMaximumThreshold() + 15000L);
        if (sens.getMaximumThreshold() < DefaultMinimumThreshold) {
            sens.setMaximumThreshold(DefaultMinimumThreshold);
        }
        if (sens.getMaximumThreshold() > DefaultMaximumThreshold) {
            sens.setMaximumThreshold(DefaultMaximumThreshold);
        }

        // Raising the maximum to the minimum keeps the pair ordered whatever inputs arrive.
        if (sens.getMinimumThreshold() > sens.getMaximumThreshold()) {
            sens.setMaximumThreshold(sens.getMinimumThreshold());
        }
        sens.setProfileConfig1Dirty(true);
    }

    /**
     * Applies only the settings passed as non-null, each clamped to its range. Each of the three
     * dirty flags is then set to whether any setting in its group was supplied.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode) {
        // The defaults depend on the sensor's firmware version and generation type.
        Map<String, Object> dic = HumiditySHT25Base.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;

        // The heartbeat is clamped to 0.017 through 720. If an aware-state value is also given,
        // that value is lowered to the heartbeat when larger. Otherwise the stored active interval
        // is lowered directly, so heartBeat 2 with a stored 10 leaves both at 2.
        if (heartBeat != null) {
            if (heartBeat < .017) heartBeat = .017;
            if (heartBeat > 720) heartBeat = 720.0;
            if (awareStateHeartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            } else if (heartBeat < sens.getActiveStateInterval()) {
                 sens.setActiveStateInterval(heartBeat != null ? heartBeat : HumiditySHT25Base.DefaultReportInterval);
            }    
            sens.ReportInterval = heartBeat != null ? heartBeat : HumiditySHT25Base.DefaultReportInterval;
            generalConfig1 = true;
        }
        // The aware-state value gets the same clamp. It is capped by the new heartbeat, or by the
        // stored ReportInterval when no heartbeat was given: aware 30 with a stored report
        // interval of 10 is written as 10.
        if (awareStateHeartBeat != null) {
            if (awareStateHeartBeat < .017) awareStateHeartBeat = .017;
            if (awareStateHeartBeat > 720) awareStateHeartBeat = 720.0;
            if (heartBeat != null) {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            } else if (sens.ReportInterval < awareStateHeartBeat) {
                awareStateHeartBeat = sens.ReportInterval;
            }
            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : HumiditySHT25Base.DefaultActiveStateInterval);
            generalConfig1 = true;
        }
        if (assessmentsPerHeartBeat != null) {
            if (assessmentsPerHeartBeat < 1) assessmentsPerHeartBeat = 1;
            if (assessmentsPerHeartBeat > 250) {
                assessmentsPerHeartBeat = 250;
            }
            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            profileConfig1 = true;
        }
        if (minimumThreshold != null) {
            // Uses the same encoding as UpdateSensorProfileConfig1, but the bounds come from the
            // GetDefaults map and are parsed from their string form at each comparison.
            long min = (int)(minimumThreshold * 100) << 16;
            min += 60536L;
            if(min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())){
                min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if(min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())){
                min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }
            sens.setMinimumThreshold(min);
            profileConfig1 = true;
        }
        if (maximumThreshold != null) {
            long max = (int)(maximumThreshold * 100) << 16;
            max += 15000L;
            if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) {
                max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) {
                max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }
            sens.setMaximumThreshold(max);
            // Compared with the minimum the sensor now holds, either the one just set or its
            // earlier value. Passing only a maximum below the stored minimum therefore raises it
            // to that minimum.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold()) {
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            }
            profileConfig1 = true;
        }

        // Hysteresis is clamped to 0 through 5 before encoding, so the largest stored value is 500
        // << 16 = 32768000.
        if (Hysteresis != null) {
            if (Hysteresis < 0) Hysteresis = 0.0;
            if (Hysteresis > 5) Hysteresis = 5.0;
            long hyst = (int)(Hysteresis * 100) << 16;
            
            sens.setHysteresis(hyst);
            profileConfig1 = true;
        }

        // Clamped to 0 through 10 and stored as Recovery.
        if (failedTransmissionsBeforeLinkMode != null) {
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = 10;
            sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
            generalConfig2 = true;
        }
        // The flags are assigned, not OR-ed. A call with all arguments null clears all three, and
        // a group left pending by an earlier call loses its flag unless it is supplied again.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
    }
}
