/*
 * Decodes a pressure reading from raw sensor bytes and configures such sensors. Create turns the
 * first two bytes, in tenths of a PSI, into the Pressure field, and getData reports it as a single
 * Datum. GetDefaults and the static Default fields supply default settings, and
 * getCalibrationValue builds an 8-byte calibration command. The Update and SensorEdit methods
 * clamp the requested values, write them onto a Sensor and set its dirty flags for each
 * configuration group. Calibration updates are handed to PressureNPSIBase.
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

public class Pressure50PSIBase extends _ApplicationBase {
    public static long BelroniaApplicationID = 79L;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    /**
     * Reading in PSI, set by Create from a raw value in tenths, so it has one decimal place.
     */
    public double Pressure;
    public List<Datum> Data;

    @Override
    public List<Datum> getData() {
        // A new one-element list is built from Pressure on every call, so it reflects the field's
        // value at the time of the call.
        return Arrays.asList(new Datum("Pressure", Pressure));
    }

    /**
     * Needs at least two bytes in rawData, since an unsigned 16-bit value is read at offset 0;
     * expectedByteCount is not consulted. For example, a raw value of 1234 becomes 123.4 PSI, and
     * the largest raw value, 65535, gives 6553.5.
     */
    public static Pressure50PSIBase Create(int expectedByteCount, byte[] rawData) throws Exception {
        Pressure50PSIBase obj = new Pressure50PSIBase();
        // raw value is in tenths of a PSI
        obj.Pressure = BitConverter.ToUInt16(rawData, 0) / 10.0;
        return obj;
    }


    /**
     * Starts from the base defaults and overrides the threshold and calibration keys. Only
     * DefaultCalibration3 depends on the generation: Alta gets 197358 and every other generation
     * gets 750, which matches the static DefaultCalibration3 field.
     */
    public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration generation) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, generation);
        dic.put("DefaultHysteresis", 0L);
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 500L);
        dic.put("DefaultCalibration1", 500L);
        dic.put("DefaultCalibration2", 4500L);
        dic.put("DefaultCalibration4", 500L);
        if (generation == eFirmwareGeneration.Alta)
            dic.put("DefaultCalibration3", 197358L);
        else
            dic.put("DefaultCalibration3", 750L);
        return dic;

    }

    /**
     * These copy the base class values once, when the class is initialised, so later changes to
     * the _ApplicationBase fields are not seen here.
     */
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis = 0L;
    public static long DefaultMinimumThreshold = 0L;
    public static long DefaultMaximumThreshold = 500L;
    public static long DefaultCalibration1 = 500L;
    public static long DefaultCalibration2 = 4500L;
    public static long DefaultCalibration3 = 750L;
    public static long DefaultCalibration4 = 500L;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    /**
     * Layout: byte 0 is the fixed value 116, bytes 1 to 4 are the first four bytes of sensorID,
     * byte 5 is the mode, and bytes 6 and 7 are the pressure. pressAmount is truncated toward
     * zero, so 25.7 becomes 25 and selects mode 4 with 25 written in bytes 6 and 7. A value of 0.9
     * becomes 0 and selects mode 3, leaving bytes 6 and 7 as zero.
     */
    public static byte[] getCalibrationValue(long sensorID, double pressAmount) {
        int pressureTemp = (int) pressAmount;
        byte[] calibrationCommand = new byte[8];
        calibrationCommand[0] = 116;
        System.arraycopy(BitConverter.getBytes(sensorID), 0, calibrationCommand, 1, 4);
        // 3 = zero calibration, 4 = calibration to the given pressure
        calibrationCommand[5] = pressureTemp == 0 ? (byte) 3 : (byte) 4;
        if (pressureTemp != 0) {
            System.arraycopy(BitConverter.getBytes(pressureTemp), 0, calibrationCommand, 6, 2);
        }
        return calibrationCommand;
    }


    /**
     * The active-state interval may not exceed the report interval. For example, a report interval
     * of 5 with an active interval of 10 lowers the active interval to 5. The dirty flag is set to
     * sendSensorUpdate, so passing false clears any earlier pending update.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double ReportInterval, Boolean sendSensorUpdate) {
        sens.ReportInterval = ReportInterval;
        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(Sensor sens, double ReportInterval, double ActiveStateInterval, int TransmitIntervalLink, Boolean sendSensorUpdate) {
        sens.ReportInterval = ReportInterval;
        sens.setActiveStateInterval(ActiveStateInterval);
        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);
        // TransmitIntervalLink is clamped to the range 0 to 250 before it is stored.
        if (TransmitIntervalLink < 0)
            TransmitIntervalLink = 0;
        else if (TransmitIntervalLink > 250)
            TransmitIntervalLink = 250;
        sens.TransmitIntervalLink = TransmitIntervalLink;
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig2(Sensor sens, int Recovery, Boolean sendSensorUpdate) {
        // Recovery is clamped to the range 0 to 10.
        if (Recovery < 0)
            Recovery = 0;
        if (Recovery > 10)
            Recovery = 10;
        sens.Recovery = Recovery;
        sens.GeneralConfig2Dirty = sendSensorUpdate;
    }

    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, Boolean sendSensorUpdate) {
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);

        if (hysteresis < 0)
            hysteresis = 0;
        if (hysteresis > 5)
            hysteresis = 5;
        // Hysteresis, minimum threshold and maximum threshold are stored in tenths, so a
        // hysteresis of 3.27 becomes 32. Both thresholds are capped at Calibration4, and the
        // maximum is then raised to the minimum if it ended up below it.
        sens.setHysteresis((long) (hysteresis * 10));

        sens.setMinimumThreshold((long) (minimumThreshold * 10));
        if (sens.getMinimumThreshold() < 0)
            sens.setMinimumThreshold(0);
        if (sens.getMinimumThreshold() > sens.getCalibration4())
            sens.setMinimumThreshold(sens.getCalibration4());

        sens.setMaximumThreshold((long) (maximumThreshold * 10));
        if (sens.getMaximumThreshold() < 0)
            sens.setMaximumThreshold(0);
        if (sens.getMaximumThreshold() > sens.getCalibration4())
            sens.setMaximumThreshold(sens.getCalibration4());

        if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
            sens.setMaximumThreshold(sens.getMinimumThreshold());
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    public static void UpdateSensorCalibration(Sensor sens, double ActualPSI, double DevicePSI, Boolean sendSensorUpdate) throws Exception {
        // Calibration is handled entirely by PressureNPSIBase with the same arguments.
        PressureNPSIBase.UpdateSensorCalibration(sens, ActualPSI, DevicePSI, sendSensorUpdate);
    }


    /**
     * Each non-null argument is clamped, written to the sensor and marks its configuration group,
     * while a null argument leaves that setting unchanged. The four dirty flags are all assigned
     * at the end, so a group that this call does not touch is cleared, even if an earlier call had
     * marked it.
     */
    @SuppressWarnings("deprecation")
    public static void SensorEdit(Sensor sens, Double ReportInterval, Double ActiveStateInterval, Integer MeasurementsPerTransmission, Double MinimumThreshold, Double MaximumThreshold, Double ChangeTolerance, Integer StabalizationDelay, Integer Recovery) {
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        if (ReportInterval != null) {
            // Intervals are limited to the range 0.017 to 720 (12 times 60). If both intervals are
            // given, the active interval is capped by the report interval here. If only the report
            // interval is given, the sensor's current active interval is lowered to it.
            if (ReportInterval < 0.017)
                ReportInterval = 0.017;
            if (ReportInterval > 12 * 60)
                ReportInterval = (double) (12 * 60);
            if (ActiveStateInterval != null) {
                if (ReportInterval < ActiveStateInterval)
                    ActiveStateInterval = ReportInterval;
            } else {
                if (ReportInterval < sens.getActiveStateInterval())
                    sens.setActiveStateInterval(ReportInterval != null ? ReportInterval : DefaultReportInterval);
            }

            sens.ReportInterval = (ReportInterval != null ? ReportInterval : DefaultReportInterval);
            generalConfig1 = true;
        }

        if (ActiveStateInterval != null) {
            if (ActiveStateInterval < 0.017)
                ActiveStateInterval = 0.017;
            if (ActiveStateInterval > 12 * 60)
                ActiveStateInterval = (double) (12 * 60);
            // This check uses the already clamped ReportInterval when one was given, and otherwise
            // the sensor's stored interval. For example, a stored report interval of 5 and a
            // requested active interval of 10 store 5.
            if (ReportInterval != null) {
                if (ReportInterval < ActiveStateInterval)
                    ActiveStateInterval = ReportInterval;
            } else {
                if (sens.ReportInterval < ActiveStateInterval)
                    ActiveStateInterval = sens.ReportInterval;
            }

            sens.setActiveStateInterval((ActiveStateInterval != null ? ActiveStateInterval : DefaultActiveStateInterval));
            generalConfig1 = true;
        }

        if (MeasurementsPerTransmission != null) {
            if (MeasurementsPerTransmission < 1)
                MeasurementsPerTransmission = 1;
            if (MeasurementsPerTransmission > 250)
                MeasurementsPerTransmission = 250;
            sens.setMeasurementsPerTransmission((MeasurementsPerTransmission != null ? MeasurementsPerTransmission : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString())));
            profileConfig1 = true;
        }

        // The minimum is handled before the maximum, so the check at 226 compares against the
        // newly set minimum. A minimum given on its own is not compared with the stored maximum.
        if (MinimumThreshold != null) {
            if (MinimumThreshold < 0)
                MinimumThreshold = 0.0;
            if (MinimumThreshold > 50)
                MinimumThreshold = 50.0;
            // A threshold of 0 to 50 PSI is stored in tenths, so 50 becomes 500, the same as
            // DefaultMaximumThreshold, and 12.34 becomes 123.
            long minval = (long) (MinimumThreshold * 10);
            sens.setMinimumThreshold(minval);
            profileConfig1 = true;
        }

        if (MaximumThreshold != null) {
            if (MaximumThreshold < 0)
                MaximumThreshold = 0.0;
            if (MaximumThreshold > 50)
                MaximumThreshold = 50.0;
            long maxval = (long) (MaximumThreshold * 10);
            sens.setMaximumThreshold(maxval);

            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            profileConfig1 = true;
        }

        if (ChangeTolerance != null) {
            if (ChangeTolerance < 0)
                ChangeTolerance = 0.0;
            if (ChangeTolerance > 5)
                ChangeTolerance = 5.0;
            // ChangeTolerance is limited to 0 to 5 and becomes the hysteresis in tenths, so 2.35
            // is stored as 23.
            long Hysteresis = (long) (ChangeTolerance * 10);
            sens.setHysteresis(Hysteresis);
            profileConfig1 = true;
        }

        if (StabalizationDelay != null) {
            // The stabilisation delay is stored as Calibration3, limited to 0 to 60000, and it is
            // the only setting that marks profile config 2.
            if (StabalizationDelay < 0)
                sens.setCalibration3(0l);
            else if (StabalizationDelay > 60000)
                sens.setCalibration3(60000l);
            else
                sens.setCalibration3((StabalizationDelay != null ? StabalizationDelay : Long.parseLong(dic.get("DefaultDefaultCalibration3").toString())));
            profileConfig2 = true;
        }

        // Recovery is clamped to 0 to 10 and marks general config 2, the same as
        // UpdateSensorGeneralConfig2.
        if (Recovery != null) {
            if (Recovery < 0)
                Recovery = 0;
            if (Recovery > 10)
                Recovery = 10;
            sens.Recovery = (Recovery != null ? Recovery : DefaultRecovery);
            generalConfig2 = true;
        }

        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

}
