/*
 * Decodes differential-pressure readings and edits the pressure sensor's stored configuration.
 * Create turns a raw payload into Pascal and Temperature values, and getData exposes the Pascal
 * value as a Datum. The static Update and SensorEdit methods clamp user settings, scale thresholds
 * and hysteresis by ten into the sensor's integer fields, and set the dirty flags that record
 * which configuration groups changed. getCalibrationValue and UpdateSensorCalibration prepare zero
 * or span calibration, either as an 8-byte frame or as calibration fields plus a pending control
 * command.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.List;
import java.util.Map;

public class DifferentialPressureBase extends _ApplicationBase
{

    public static final long BelroniaApplicationID = 103L;

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    public DifferentialPressureBase()
    {
    }
    public Double Pascal;
    public Double getPascal()
    {
        return Pascal;
    }

    public void setPascal(Double Pascal)
    {
        this.Pascal = Pascal;
    }
    public Double Temperature;
    public Double getTemperature()
    {
        return Temperature;
    }

    public void setTemperature(Double Temperature)
    {
        this.Temperature = Temperature;
    }
    public List<Datum> Data;

    @Override
    public List<Datum> getData()
    {
        // Builds a new one-element list on each call from the current Pascal value. Temperature is
        // decoded by Create but is not part of this list, and the list is fixed-size because
        // Arrays.asList is backed by the array.
        return java.util.Arrays.asList(new Datum[]
                {
                    new Datum("Pascal",Pascal)
                });
    }

    /**
     * Reads two signed 16-bit values with BitConverter at byte offsets 0 and 2 and divides each by
     * 10, so a raw 1234 becomes 123.4 and a raw -56 becomes -5.6. rawData must hold at least 4
     * bytes.
     */
    public static DifferentialPressureBase Create(int state, byte[] rawData) throws Exception
    {

        DifferentialPressureBase obj = new DifferentialPressureBase();

        obj.Pascal = (((double) BitConverter.toInt16(rawData,0) / 10f));
        obj.Temperature = (((double) BitConverter.toInt16(rawData,2) / 10f));

        return obj;

    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Starts from the shared base map and overwrites same-named keys. Thresholds are stored at
        // ten times the user value, matching the scaling in SensorEdit, so ±5000 stands for
        // ±500.0, which is also the lower limit SensorEdit clamps to.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
        dic.put("DefaultHysteresis", 0L);

        dic.put("DefaultMaximumThreshold", 5000L);

        dic.put("DefaultMinimumThreshold", -5000L);

        dic.put("DefaultCalibration1", 0L);

        dic.put("DefaultCalibration2", 850L);

        dic.put("DefaultCalibration3", -400L);

        // This entry is boxed as an Integer while the others here are Long, so readers should
        // convert through toString as SensorEdit does.
        dic.put("DefaultCalibration4", -1);

        return dic;
    }

    public static byte[] getCalibrationValue(long sensorID, double pascal)
    {
        // The cast truncates toward zero, so 250.7 gives 250, and 0.9 or -0.5 both count as zero
        // pressure.
        int tempPressure = (int) pascal;
        byte[] api = new byte[8];
        api[0] = 116;
        // Bytes 1 to 4 take the first four bytes BitConverter produces for sensorID, after the
        // fixed leading byte 116.
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        // Byte 5 is 3 for a zero reading and 4 otherwise. In the zero case bytes 6 and 7 keep
        // Java's zero fill. Otherwise they take the first two bytes of the truncated pressure.
        api[5] = (byte) (tempPressure == 0 ? 3 : 4);
        if (tempPressure != 0)
        {
            System.arraycopy(BitConverter.getBytes(tempPressure), 0, api, 6, 2);
        }
        return api;
    }

   /**
    * Afterwards the active-state interval is never larger than the heartbeat, e.g. heartbeat 5
    * with active interval 10 leaves both at 5. The dirty flag takes sendSensorUpdate as given, so
    * passing false clears an earlier pending change.
    */
   public static void UpdateSensorHeartBeat(com.belronia.mine.BelroniaMineAPI.Sensor sens, double HeartBeat, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = (HeartBeat);
        if (sens.getReportInterval() < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);
        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig1(com.belronia.mine.BelroniaMineAPI.Sensor sens, double HeartBeat, double AwareStateHeartBeat, int TransmitIntervalLink, Boolean sendSensorUpdate)
    {
        // The aware value is stored first and then capped by the heartbeat, so an aware interval
        // above the heartbeat ends equal to it.
        sens.ReportInterval = (HeartBeat);
        sens.setActiveStateInterval(AwareStateHeartBeat);

        if (sens.getReportInterval() < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);

        // Out-of-range link intervals are clamped, not rejected: -3 becomes 0 and 300 becomes 250.
        if (TransmitIntervalLink < 0)
            TransmitIntervalLink = 0;
        else if (TransmitIntervalLink > 250)
            TransmitIntervalLink = 250;
        sens.TransmitIntervalLink = (TransmitIntervalLink);

        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    @Deprecated
    public static void UpdateSensorGeneralConfig2(com.belronia.mine.BelroniaMineAPI.Sensor sens, int Recovery, Boolean sendSensorUpdate)
    {
        // Recovery is kept in 0..10, so 12 is stored as 10.
        if (Recovery < 0)
            Recovery = 0;
        if (Recovery > 10)
            Recovery = 10;

        sens.setRecovery(Recovery);
        sens.setGeneralConfig2Dirty(sendSensorUpdate);
    }

    @Deprecated
    public static void UpdateSensorProfileConfig1(com.belronia.mine.BelroniaMineAPI.Sensor sens, int measurementsPerTransmission, double hysteresis, double minThreshold, double maxThreshold, Boolean sendSensorUpdate)
    {
        sens.setMeasurementsPerTransmission(measurementsPerTransmission);
        // Hysteresis is kept in 0..5 and stored at ten times its value, truncated, so 2.57 becomes
        // 25.
        if (hysteresis < 0)
            hysteresis = 0;
        if (hysteresis > 5)
            hysteresis = 5;
        sens.setHysteresis((long) (hysteresis * 10d));

        // Thresholds are scaled by ten like hysteresis. Negative results are raised to 0 here,
        // whereas SensorEdit allows values down to -500.
        sens.setMinimumThreshold((long) (minThreshold * 10d));
        if (sens.getMinimumThreshold() < 0)
            sens.setMinimumThreshold( 0L);
        if (sens.getMinimumThreshold() > sens.getCalibration4() / 100)
            sens.setMinimumThreshold(sens.getCalibration4());

        sens.setMaximumThreshold((long) (maxThreshold * 10d));
        if (sens.getMaximumThreshold() < 0)
            sens.setMaximumThreshold( 0L);
        if (sens.getMaximumThreshold() > sens.getCalibration4() / 100)
            sens.setMaximumThreshold(sens.getCalibration4());

        // This runs after both thresholds are stored, so the maximum is raised to the final
        // minimum and ends no lower than it.
        if (sens.getMinimumThreshold() > sens.getMaximumThreshold())
        {
            sens.setMaximumThreshold(sens.getMinimumThreshold());
        }
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    /**
     * A zero pressure sets Calibration1 to 32768 (0x8000). Any other pressure is scaled by ten,
     * rounded and OR-ed with 0x8000 into Calibration2, e.g. 12.34 gives 123 and stores 32891. Both
     * profile dirty flags are then cleared, and the change is carried by the pending action
     * control command set from sendSensorUpdate.
     */
    public static void UpdateSensorCalibration(com.belronia.mine.BelroniaMineAPI.Sensor sens, double actualPascal, Boolean sendSensorUpdate)
    {
        if (actualPascal == 0)
        {
            sens.setCalibration1(32768L);
        }
        else
        {
            actualPascal /= 1D;
            actualPascal *= 10d;

            actualPascal = Math.round(actualPascal);
            sens.setCalibration2((((int) actualPascal | 0x8000)));
        }
		sens.setProfileConfig1Dirty(false);
		sens.setProfileConfig2Dirty(false);
		sens.setPendingActionControlCommand(sendSensorUpdate);
    }

    /**
     * Applies a partial edit. A null argument leaves its setting untouched. Each given argument is
     * clamped, scaled where needed, and marks one group: c1 for heartbeat intervals, c2 for
     * recovery, c3 for measurements, thresholds and hysteresis, and c4 for stabilization delay. At
     * the end all four dirty flags are overwritten with these results, so any group not edited in
     * this call has its earlier dirty flag cleared.
     */
    public static void SensorEdit(com.belronia.mine.BelroniaMineAPI.Sensor sens, int MaxTransducerValue,  Double HeartBeat,  Double AwareStateHeartBeat,
								  Integer AssessmentsPerHeartBeat,  Double MinimumThreshold,  Double MaximumThreshold,
								  Double AwareStateBuffer,  Integer StabilizationDelay,  Integer FailedTransmissionsBeforeLinkMode)
    {
        // Defaults for the sensor's firmware version and generation. They are read only in the
        // fallback arms of the conditional expressions below.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion),sens.GenerationType);
        long _val;
        Boolean c1 = false, c2 = false, c3 = false, c4 = false;

        if (HeartBeat != null)
        {
            // The heartbeat is clamped to 0.017..720 (12 * 60). An aware-state value given in the
            // same call is capped to it. Otherwise the stored active interval is lowered to it,
            // keeping active no larger than report.
            if (HeartBeat < 0.017D)
                HeartBeat = 0.017D;
            if (HeartBeat > 12D * 60)
                HeartBeat = 12D * 60;
            if (AwareStateHeartBeat != null)
            {
                if (HeartBeat < (double)AwareStateHeartBeat)
                    AwareStateHeartBeat = HeartBeat;
            }
            else
            {
                if (HeartBeat < sens.getActiveStateInterval())
                    sens.setActiveStateInterval(HeartBeat != null ? HeartBeat : DefaultReportInterval);
            }

            sens.ReportInterval = (HeartBeat != null ? HeartBeat : DefaultReportInterval);
            c1 = true;
        }

        if (AwareStateHeartBeat != null)
        {
            // The aware value is clamped to the same range, then capped by the new heartbeat if
            // one is given, else by the stored ReportInterval. For example, a ReportInterval of 10
            // with aware 30 stores 10.
            if (AwareStateHeartBeat < 0.017D)
                AwareStateHeartBeat = 0.017D;
            if (AwareStateHeartBeat > 12D * 60)
                AwareStateHeartBeat = 12D * 60;
            if (HeartBeat != null)
            {
                if (HeartBeat < (double)AwareStateHeartBeat)
                    AwareStateHeartBeat = HeartBeat;
            }
            else
            {
                if (sens.ReportInterval < (double)AwareStateHeartBeat)
                    AwareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval(AwareStateHeartBeat != null ? AwareStateHeartBeat : DefaultActiveStateInterval);
            c1 = true;
        }

        if (AssessmentsPerHeartBeat != null)
        {
            // Measurements per transmission are kept in 1..250, so 0 becomes 1.
            if (AssessmentsPerHeartBeat < 1)
                AssessmentsPerHeartBeat = 1;
            if (AssessmentsPerHeartBeat > 250)
                AssessmentsPerHeartBeat = 250;
            sens.setMeasurementsPerTransmission(AssessmentsPerHeartBeat != null ? AssessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));
            c3 = true;
        }

        if (MinimumThreshold != null)
        {
            // Thresholds are clamped to -500..MaxTransducerValue and stored at ten times the
            // value, truncated toward zero, e.g. 12.37 gives 123 and -3.25 gives -32.
            if (MinimumThreshold < -500)
                MinimumThreshold = -500D;
            if (MinimumThreshold > MaxTransducerValue)
                MinimumThreshold = (double) MaxTransducerValue;
            _val = (long)(MinimumThreshold * 10D);
            sens.setMinimumThreshold(_val);
            c3 = true;
        }

        if (MaximumThreshold != null)
        {
            if (MaximumThreshold < -500)
                MaximumThreshold = -500D;
            if (MaximumThreshold > MaxTransducerValue)
                MaximumThreshold = (double) MaxTransducerValue;
            _val = (long)(MaximumThreshold * 10D);
            sens.setMaximumThreshold(_val);
            // The check compares against the minimum already stored, including one set earlier in
            // this call, and runs only when a maximum is given.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
            {
				sens.setMaximumThreshold(sens.getMinimumThreshold());
            }
            c3 = true;
        }

        if (AwareStateBuffer != null)
        {
            // The buffer is kept in 0..5 and stored as hysteresis at ten times the value, so 1.25
            // gives 12.
            if (AwareStateBuffer < 0)
                AwareStateBuffer = 0D;
            if (AwareStateBuffer > 5)
                AwareStateBuffer = 5D;
            _val = (long)(AwareStateBuffer * 10D);
            sens.setHysteresis(_val);
            c3 = true;
        }

        if (StabilizationDelay != null)
        {
            // stabilization delay is kept in Calibration3, clamped to 0..60000
            if (StabilizationDelay < 0 )
            {
				sens.setCalibration3(0);
                c4 = true;
            }
            else if (StabilizationDelay > 60000)
            {
				sens.setCalibration3(60000);
                c4 = true;
            }
            else
            {
				sens.setCalibration3(StabilizationDelay != null ? StabilizationDelay : Integer.parseInt(dic.get("DefaultDefaultCalibration3").toString()));
                c4 = true;
            }
        }

        if (FailedTransmissionsBeforeLinkMode != null)
        {
            // Recovery is kept in 0..10, as in UpdateSensorGeneralConfig2.
            if (FailedTransmissionsBeforeLinkMode < 0)
                FailedTransmissionsBeforeLinkMode = 0;
            if (FailedTransmissionsBeforeLinkMode > 10)
                FailedTransmissionsBeforeLinkMode = 10;
            sens.setRecovery(FailedTransmissionsBeforeLinkMode != null ? FailedTransmissionsBeforeLinkMode : DefaultRecovery);
            c2 = true;
        }
        sens.setGeneralConfig1Dirty(c1);
        sens.setGeneralConfig2Dirty(c2);
        sens.setProfileConfig1Dirty(c3);
		sens.setProfileConfig2Dirty(c4);
    }
}
