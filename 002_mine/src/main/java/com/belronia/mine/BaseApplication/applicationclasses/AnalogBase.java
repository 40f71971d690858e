/*
 * Handles a voltage-reading application: Create reads the first two raw bytes as millivolts and
 * turns them into the Volts value that getData exposes. The static Default fields and GetDefaults
 * hold its threshold and calibration defaults, with a different Calibration1 on the Wifi
 * generation. SensorEdit clamps requested settings, writes them to the Sensor and marks the
 * changed configuration groups dirty, taking its threshold bounds from the GetDefaults map. The
 * calibration helpers rescale Calibration1 from an observed versus actual voltage, and
 * CalibrateFrame builds the 8-byte calibration command for one sensor.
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

public class AnalogBase extends _ApplicationBase
{
    //1	    Volts	        DOUBLE
    public static long BelroniaApplicationID = 1;
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;



    public Double Volts;
    public List<Datum> Data;
    @Override
    public List<Datum> getData() {
        return (Arrays.asList(
                new Datum("Volts", Volts)
        ));
    }
    /**
     * The state argument is ignored. The 16-bit value at offset 0 is divided by 1000, so 3300
     * gives 3.3 volts.
     */
    public static AnalogBase Create(int state, byte[] rawData) throws Exception {
        AnalogBase obj = new AnalogBase();
        obj.Volts = ((double) BitConverter.ToUInt16(rawData, 0)) / 1000;
        return obj;
    }



    /**
     * These statics take the shared default values when the class initialises and add this type's
     * own thresholds and calibration. GetDefaults returns the same numbers, except Calibration1 on
     * Wifi.
     */
    public static long  DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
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
    public static long DefaultMinimumThreshold = (long)(0);
    public static long DefaultMaximumThreshold = (long)(1250);
    public static long DefaultCalibration1 = (long)(12200);

    public static long DefaultCalibration2 = (long)(0);
    public static long DefaultCalibration3 = (long)(0);
    public static long DefaultCalibration4 = (long)(0);


    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    /**
     * Only the first four bytes that BitConverter.getBytes returns for the ID are used. The
     * voltage is scaled to millivolts and cast to short, truncating toward zero, so 2.5 becomes
     * 2500 in bytes 6 and 7. Voltages above 32.767 do not fit in a short.
     */
    public static byte[] CalibrateFrame(long sensorID, double voltage)
    {
        //First byte=(Calibration command)
        //next four bytes=sensor to be configured (LSB first))
        //next byte = 0x03
        //next two bytes = voltage*1000 as Int16u
        byte[] api = new byte[8];
        api[0] = 116;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 0x03;
        System.arraycopy(BitConverter.getBytes((short)(voltage * 1000)), 0, api, 6, 2);
        return api;
    }

    /**
     * The threshold bounds 0 and 1250 are in millivolts, the unit SensorEdit converts thresholds
     * into before clamping. The Wifi branch runs after the general puts, so its Calibration1 of
     * 3306 replaces 12200.
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultMinimumThreshold",(long) 0);
        dic.put("DefaultMaximumThreshold",(long)(1250));
        dic.put("DefaultCalibration1",(long)(12200));

        dic.put("DefaultCalibration2", (long)(0));
        dic.put("DefaultCalibration3", (long)(0));
        dic.put("DefaultCalibration4", (long)(0));

        if(platform == eFirmwareGeneration.Wifi)
        {
            dic.put("DefaultCalibration1",(long)(3306));
        }
        return dic;
    }



    /**
     * Unlike AltaPIRBase, GeneralConfig1Dirty is set from sendSensorUpdate whether or not the
     * active-state interval had to be lowered.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;
        if (sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    /**
     * Applies the same heartbeat rule as UpdateSensorHeartBeat, and also clamps
     * transmitIntervalLink to 0 to 250, so 300 is stored as 250.
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double heartBeat, int transmitIntervalLink, boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;
        if(sens.ReportInterval < sens.getActiveStateInterval())
        {
            sens.setActiveStateInterval(sens.ReportInterval);
        }
        if (transmitIntervalLink < 0) transmitIntervalLink = 0;
        else if (transmitIntervalLink > 250) transmitIntervalLink = 250;
        sens.TransmitIntervalLink = transmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    /**
     * Recovery is clamped to 0 to 10, the same range SensorEdit uses for
     * failedTransmissionsBeforeLinkMode.
     */
    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int recovery, boolean sendSensorUpdate)
    {
        if (recovery < 0) recovery = 0;
        if (recovery > 10) recovery = 10;

        sens.Recovery = recovery;

        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    /**
     * Values are written without any clamping, so a minimumThreshold of 2.0 is stored as 2000.
     */
    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate)
    {
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);
        // Scales by 1000, as SensorEdit does for thresholds and hysteresis.
        sens.setHysteresis((long)(hysteresis * 1000));
        sens.setMinimumThreshold((long)(minimumThreshold * 1000));
        sens.setMaximumThreshold((long)(maximumThreshold * 1000));
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    /**
     * Scales Calibration1 by the ratio of the new reading to the last one, both in millivolts, and
     * caps the result at 32014. With Calibration1 12200, lastReading 2.0 and reading 2.1, the
     * result is 2100 * 12200 / 2000 = 12810. Readings that truncate to 0 mV or below change
     * nothing. When a change is made, both profile dirty flags are cleared and the pending action
     * control command flag takes sendSensorUpdate.
     */
    @Deprecated
    public static void UpdateSensorCalibration(Sensor sens, double lastReading, double reading, boolean sendSensorUpdate) throws Exception {
        int mvLast = (int)(lastReading * 1000);
        int mvCurrent = (int)(reading * 1000);

        if(mvLast > 0 && mvCurrent > 0)
        {
            sens.setCalibration1((int)(mvCurrent * sens.getCalibration1() / mvLast));
            if(sens.getCalibration1() > 32014) sens.setCalibration1(32014);

            sens.setProfileConfig1Dirty(false);
            sens.setProfileConfig2Dirty(false);
            sens.setPendingActionControlCommand(sendSensorUpdate);
        }
    }

    /**
     * Both voltages are scaled by 20470. The observed millivolts divided by the current
     * calibration give ADCCode, and the actual millivolts divided by ADCCode give the new
     * Calibration1, which is stored on the sensor; ProfileConfig2Dirty is also set. With
     * currentCalibration1 12200, observed 1.0 and actual 1.1: ADCCode = 1000 * 20470 / 12200 =
     * 1677, and Calibration1 = 1100 * 20470 / 1677 = 13426. If either voltage truncates to 0 mV or
     * below, the sensor is untouched and currentCalibration1 is returned. A zero
     * currentCalibration1 or a zero ADCCode throws ArithmeticException.
     */
    public static long SetCalibrationValues(Sensor sensor, long currentCalibration1, double observed, double actual)
    {
        int Observed = (int)(observed * 1000);
        int Actual = (int)(actual * 1000);
        if (Observed > 0 && Actual > 0)
        {

            int ADCCode = (int)((Observed * 20470) / currentCalibration1);
            sensor.Calibration1 = ((Actual * 20470) / ADCCode);
            sensor.ProfileConfig2Dirty = true;
            return sensor.Calibration1;
        }
        return currentCalibration1;
    }


    /**
     * Uses the same arithmetic as SetCalibrationValues but only returns the new value and changes
     * no sensor. The Wifi path scales by 1000000 in long arithmetic instead of 20470.
     */
    @Deprecated
    public static long Calibration1Value(long sensorID, long currentCalibration1, double observed, double actual, boolean isWiFi)
    {
        int Observed = (int)(observed * 1000);
        int Actual = (int)(actual * 1000);
        if (Observed > 0 && Actual > 0)
        {
            if (isWiFi)
            {
                int ADCCode = (int)((Observed * 1000000L) / currentCalibration1);
                return ((Actual * 1000000L) / ADCCode);
            }
            else
            {
                int ADCCode = (int)((Observed * 20470) / currentCalibration1);
                return ((Actual * 20470) / ADCCode);
            }
        }
        return currentCalibration1;
    }


    /**
     * Every argument is optional: null leaves that setting and its dirty flag alone. The heartbeat
     * handling matches AltaPIRBase: both heartbeats are clamped to 0.017 to 720, and the
     * aware-state heartbeat is kept no higher than the heartbeat.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode, Integer powerOptions, Integer delayInMilliseconds) {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

            if(heartBeat != null)
            {
                if(heartBeat < 0.017) heartBeat = 0.017; //one second;
                if(heartBeat > 720.0) heartBeat = 720.0; //12 hours;

                //Set awareness to min

                if(awareStateHeartBeat != null)
                {
                    if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
                }
                else if(heartBeat < sens.getActiveStateInterval())
                {
                    sens.setActiveStateInterval(heartBeat !=null ? heartBeat : _ApplicationBase.DefaultReportInterval);
                }
                sens.ReportInterval = heartBeat !=null ? heartBeat : _ApplicationBase.DefaultReportInterval;
                generalConfig1 = true;
            }
            if(awareStateHeartBeat != null)
            {
                if(awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
                if(awareStateHeartBeat > 720.0) awareStateHeartBeat = 720.0;

                //Set awareness to min
                if(heartBeat != null)
                {
                    if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
                }
                else if(sens.ReportInterval < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.ReportInterval;
                }
                sens.setActiveStateInterval(awareStateHeartBeat !=null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
                generalConfig1 = true;
            }
            if(assessmentsPerHeartBeat != null)
            {
                if(assessmentsPerHeartBeat < 1) assessmentsPerHeartBeat = 1;
                if(assessmentsPerHeartBeat > 250) assessmentsPerHeartBeat = 250;
                sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat
                                                        : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
                profileConfig1 = true;
            }
            if(minimumThreshold != null)
            {
                // Thresholds arrive in volts and are truncated to millivolts before being clamped
                // to the map's 0 to 1250. A minimumThreshold of 2.0 becomes 2000 and is stored as
                // 1250. The minimum is not checked against the stored maximum.
                long min = (long)(minimumThreshold * 1000);
                if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
                if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
                sens.setMinimumThreshold(min);
                profileConfig1 = true;
            }
            // The maximum is handled after the minimum, so when both are given, the check below
            // sees the newly stored minimum.
            if(maximumThreshold != null)
            {
                long max = (long)(maximumThreshold * 1000);
                if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString())) max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
                if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString())) max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
                sens.setMaximumThreshold(max);
                // If the new maximum lies below the stored minimum, it becomes the minimum; a
                // minimum of 300 with a maximum of 200 stores 300.
                if(sens.getMaximumThreshold() < sens.getMinimumThreshold()) sens.setMaximumThreshold(sens.getMinimumThreshold());
                profileConfig1 = true;
            }
            if(Hysteresis != null)
            {
                // Clamping to 0 to 1.2 volts keeps the stored hysteresis within 0 to 1200
                // millivolts, inside the 0 to 1250 threshold range.
                if(Hysteresis < 0.0) Hysteresis = 0.0d;
                if(Hysteresis > 1.2) Hysteresis = 1.2d;
                long hyst = (long)(Hysteresis * 1000);

                sens.setHysteresis(hyst);
                profileConfig1 = true;
            }
            if(failedTransmissionsBeforeLinkMode != null)
            {
                if(failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
                if(failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;

                sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode
                                        : _ApplicationBase.DefaultRecovery;
                generalConfig2 = true;
            }
            if(powerOptions != null)
            {
                // After the 0 to 3 clamp, each branch stores powerOptions itself in Calibration3,
                // so 5 is stored as 3 and -1 as 0.
                if(powerOptions < 0) powerOptions = 0;
                if(powerOptions > 3) powerOptions = 3;
                if(powerOptions == 0)
                {
                    sens.setCalibration3(0L);
                    profileConfig2 = true;
                }
                else if(powerOptions == 1)
                {
                    sens.setCalibration3(1L);
                    profileConfig2 = true;
                }
                else if(powerOptions == 2)
                {
                    sens.setCalibration3(2L);
                    profileConfig2 = true;
                }
                else if(powerOptions == 3)
                {
                    sens.setCalibration3(3L);
                    profileConfig2 = true;
                }
            }
            // Negative delays store 0 and delays over 30000 store 30000. profileConfig2 is set in
            // every case, including when clamping occurred.
            if(delayInMilliseconds != null)
            {
                if(delayInMilliseconds < 0)
                {
                    sens.setCalibration4(0L);
                }
                else if(delayInMilliseconds > 30000)
                {
                    sens.setCalibration4(30000L);
                }
                else
                {
                    sens.setCalibration4(delayInMilliseconds != null ? delayInMilliseconds
                                            : Long.parseLong(dic.get("DefaultCalibration4").toString()));
                }
                profileConfig2 = true;
            }

        // All four flags are assigned, so a group marked dirty by an earlier call is reset to
        // false when this edit left it untouched.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

}
