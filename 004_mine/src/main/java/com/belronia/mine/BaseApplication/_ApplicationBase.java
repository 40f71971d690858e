/*
 * Holds the configuration defaults for two firmware families and the registry that maps numeric
 * application IDs to their application classes. GetDefaults picks one of two sets of static fields
 * by firmware generation and returns them as a string-keyed map. On the non-Alta, non-POEX branch
 * it replaces three link and test values when the version is older. The implementedSensors and
 * impNums arrays pair classes with IDs by position. implementedSensors() lazily turns the classes
 * into simple names, and classMap() joins those names with the IDs. GetType resolves an ID through
 * a switch, and CreateApplicationBase and ProfileType use it to call a named static method on the
 * resolved class through Extensions.
 */
package com.belronia.mine.BaseApplication;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication.applicationclasses.ACVoltageDetectionBase;
import com.belronia.mine.BaseApplication.applicationclasses.AC_DC_500VBase;
import com.belronia.mine.BaseApplication.applicationclasses.AGPSBase;
import com.belronia.mine.BaseApplication.applicationclasses.Accel_EspenBase;
import com.belronia.mine.BaseApplication.applicationclasses.AccelerometerBase;
import com.belronia.mine.BaseApplication.applicationclasses.AccelerometerTriggeredBase;
import com.belronia.mine.BaseApplication.applicationclasses.ActiveIDBase;
import com.belronia.mine.BaseApplication.applicationclasses.ActiveID_RENBase;
import com.belronia.mine.BaseApplication.applicationclasses.Activity_2Base;
import com.belronia.mine.BaseApplication.applicationclasses.AdvancedVibration2Base;
import com.belronia.mine.BaseApplication.applicationclasses.AdvancedVibrationBase;
import com.belronia.mine.BaseApplication.applicationclasses.AirFlowBase;
import com.belronia.mine.BaseApplication.applicationclasses.AirQualityBase;
import com.belronia.mine.BaseApplication.applicationclasses.AirSpeedBase;
import com.belronia.mine.BaseApplication.applicationclasses.AltaPIRBase;
import com.belronia.mine.BaseApplication.applicationclasses.AnalogBase;
import com.belronia.mine.BaseApplication.applicationclasses.AssetBase;
import com.belronia.mine.BaseApplication.applicationclasses.AttentionBase;
import com.belronia.mine.BaseApplication.applicationclasses.BasicControlBase;
import com.belronia.mine.BaseApplication.applicationclasses.BatteryHealthBase;
import com.belronia.mine.BaseApplication.applicationclasses.ButtonLedBase;
import com.belronia.mine.BaseApplication.applicationclasses.CO2MeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.CO_MeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.CTPowerBase;
import com.belronia.mine.BaseApplication.applicationclasses.CarDetectBase;
import com.belronia.mine.BaseApplication.applicationclasses.CompassBase;
import com.belronia.mine.BaseApplication.applicationclasses.Control_1Base;
import com.belronia.mine.BaseApplication.applicationclasses.Control_2Base;
import com.belronia.mine.BaseApplication.applicationclasses.CurrentBase;
import com.belronia.mine.BaseApplication.applicationclasses.CurrentZeroTo500AmpBase;
import com.belronia.mine.BaseApplication.applicationclasses.CurrentZeroToOneFiftyAmpBase;
import com.belronia.mine.BaseApplication.applicationclasses.CurrentZeroToTwentyAmpBase;
import com.belronia.mine.BaseApplication.applicationclasses.Current_CT1MABase;
import com.belronia.mine.BaseApplication.applicationclasses.DifferentialPressureBase;
import com.belronia.mine.BaseApplication.applicationclasses.DigitalTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.DryContactBase;
import com.belronia.mine.BaseApplication.applicationclasses.DualPulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.DuctTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.FilteredPulseCounter64Base;
import com.belronia.mine.BaseApplication.applicationclasses.FilteredPulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.FiveInputDryContactBase;
import com.belronia.mine.BaseApplication.applicationclasses.FiveVoltDetectionBase;
import com.belronia.mine.BaseApplication.applicationclasses.FlexBase;
import com.belronia.mine.BaseApplication.applicationclasses.GPSBase;
import com.belronia.mine.BaseApplication.applicationclasses.Gas_COBase;
import com.belronia.mine.BaseApplication.applicationclasses.Gas_H2SBase;
import com.belronia.mine.BaseApplication.applicationclasses.Gas_NO2Base;
import com.belronia.mine.BaseApplication.applicationclasses.Gas_O3Base;
import com.belronia.mine.BaseApplication.applicationclasses.GeforceMaxAvgBase;
import com.belronia.mine.BaseApplication.applicationclasses.GridEyeBase;
import com.belronia.mine.BaseApplication.applicationclasses.HAHumidityBase;
import com.belronia.mine.BaseApplication.applicationclasses.HallEffectBase;
import com.belronia.mine.BaseApplication.applicationclasses.HandheldFoodProbeBase;
import com.belronia.mine.BaseApplication.applicationclasses.HumidityBase;
import com.belronia.mine.BaseApplication.applicationclasses.HumidityGPPBase;
import com.belronia.mine.BaseApplication.applicationclasses.HumiditySHT25Base;
import com.belronia.mine.BaseApplication.applicationclasses.LightBoolBase;
import com.belronia.mine.BaseApplication.applicationclasses.LightSensorBase;
import com.belronia.mine.BaseApplication.applicationclasses.LightSensor_PPFDBase;
import com.belronia.mine.BaseApplication.applicationclasses.LiquidLevel24Base;
import com.belronia.mine.BaseApplication.applicationclasses.LiquidLevelBase;
import com.belronia.mine.BaseApplication.applicationclasses.LoggedActivityBase;
import com.belronia.mine.BaseApplication.applicationclasses.LoggedMultiPulseBase;
import com.belronia.mine.BaseApplication.applicationclasses.LuxBase;
import com.belronia.mine.BaseApplication.applicationclasses.MotionTempBase;
import com.belronia.mine.BaseApplication.applicationclasses.Motion_RH_WaterDetectBase;
import com.belronia.mine.BaseApplication.applicationclasses.MultiPulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.MultiStageThermostatBase;
import com.belronia.mine.BaseApplication.applicationclasses.OpenClosedBase;
import com.belronia.mine.BaseApplication.applicationclasses.PIRBase;
import com.belronia.mine.BaseApplication.applicationclasses.PIR_HumidityBase;
import com.belronia.mine.BaseApplication.applicationclasses.Pressure3000PSIBase;
import com.belronia.mine.BaseApplication.applicationclasses.Pressure300PSIBase;
import com.belronia.mine.BaseApplication.applicationclasses.Pressure50PSIBase;
import com.belronia.mine.BaseApplication.applicationclasses.Pressure750PSIBase;
import com.belronia.mine.BaseApplication.applicationclasses.PressureNPSIBase;
import com.belronia.mine.BaseApplication.applicationclasses.Pressure_4to20maBase;
import com.belronia.mine.BaseApplication.applicationclasses.PropaneBase;
import com.belronia.mine.BaseApplication.applicationclasses.PulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.QTipTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.QuadTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.ResistanceBase;
import com.belronia.mine.BaseApplication.applicationclasses.ResistanceDeltaBase;
import com.belronia.mine.BaseApplication.applicationclasses.ResistiveBridgeMeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.RiceTiltBase;
import com.belronia.mine.BaseApplication.applicationclasses.SeatBase;
import com.belronia.mine.BaseApplication.applicationclasses.SerialDataBridgeBase;
import com.belronia.mine.BaseApplication.applicationclasses.SevenSwitchStateBase;
import com.belronia.mine.BaseApplication.applicationclasses.ShortRangeAssetBase;
import com.belronia.mine.BaseApplication.applicationclasses.SiteSurveyBase;
import com.belronia.mine.BaseApplication.applicationclasses.SmartRangeBase;
import com.belronia.mine.BaseApplication.applicationclasses.SoilMoistureBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureMultiBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDLowBase;
import com.belronia.mine.BaseApplication.applicationclasses.ThermocoupleBase;
import com.belronia.mine.BaseApplication.applicationclasses.ThermostatBase;
import com.belronia.mine.BaseApplication.applicationclasses.ThreePhase20AmpMeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.ThreePhase500AmpMeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.ThreePhaseCurrentMeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.TiltBase;
import com.belronia.mine.BaseApplication.applicationclasses.TriggeredTiltBase;
import com.belronia.mine.BaseApplication.applicationclasses.TwoInputPulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.UltrasonicBase;
import com.belronia.mine.BaseApplication.applicationclasses.UltrasonicRangerIndustrialBase;
import com.belronia.mine.BaseApplication.applicationclasses.VehicleDetectorBase;
import com.belronia.mine.BaseApplication.applicationclasses.VehiclePresenceBase;
import com.belronia.mine.BaseApplication.applicationclasses.VehicleSpeedBase;
import com.belronia.mine.BaseApplication.applicationclasses.Vibration1000Base;
import com.belronia.mine.BaseApplication.applicationclasses.VibrationBase;
import com.belronia.mine.BaseApplication.applicationclasses.VibrationMeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.VoltageDetection120Base;
import com.belronia.mine.BaseApplication.applicationclasses.VoltageDetection240Base;
import com.belronia.mine.BaseApplication.applicationclasses.VoltageMeter200VDCBase;
import com.belronia.mine.BaseApplication.applicationclasses.VoltageMeter500VACBase;
import com.belronia.mine.BaseApplication.applicationclasses.WaterAreaBase;
import com.belronia.mine.BaseApplication.applicationclasses.WaterBase;
import com.belronia.mine.BaseApplication.applicationclasses.WaterTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.WeightedActivityBase;
import com.belronia.mine.BaseApplication.applicationclasses.WeightedPIRBase;
import com.belronia.mine.BaseApplication.applicationclasses.WeightedSeatBase;
import com.belronia.mine.BaseApplication.applicationclasses.ZeroToFiveVoltBase;
import com.belronia.mine.BaseApplication.applicationclasses.ZeroToTenVoltBase;
import com.belronia.mine.BaseApplication.applicationclasses.ZeroToTwentyMilliampBase;
import com.belronia.mine.BaseApplication.applicationclasses.ZeroToTwoHundredVoltBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.Exceptions.NotImplementedException;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry and configuration defaults for the application types. Objects come from
 * CreateApplicationBase, which casts the result of the resolved class's Create call to this type.
 */
public abstract class _ApplicationBase {
    public List<Datum> Data;

    public List<Datum> getData(){

        return null;
    }

    /**
     * Older default set, used by GetDefaults for every firmware generation other than Alta and
     * POEX. The L suffix keeps the mask positive: 0xFFFFFFFFL is 4294967295, with the low 32 bits
     * set. A bare 0xFFFFFFFF would be the int -1 and would widen to 0xFFFFFFFFFFFFFFFF.
     */
    protected static long DefaultChannelMask = 0xFFFFFFFFL;
    /**
     * None of these defaults is final, so assigning one anywhere changes the value that every
     * later GetDefaults call puts in its map. The map stores the boxed value at call time, so maps
     * returned earlier keep the old number.
     */
    protected static int DefaultStandardMessageDelay = 50;
    /**
     * Declared as double, so the map entry is a Double (120.0), not an Integer, and readers of the
     * map must cast accordingly.
     */
    protected static double DefaultActiveStateInterval = 120;
    protected static double DefaultReportInterval = 120;
    protected static int DefaultTransmitIntervalLink = 60;
    protected static int DefaultTransmitIntervalTest = 126;
    protected static int DefaultTestTransmitCount = 1;
    /**
     * Public, unlike its neighbours, so code outside this class hierarchy and package can read or
     * reassign it directly.
     */
    public static int DefaultMaximumNetworkHops = 1;
    protected static int DefaultRetryCount = 2;
    protected static int DefaultRecovery = 2;
    /**
     * Twelve bytes of 0xFF. Java bytes are signed, so each element reads back as -1. GetDefaults
     * places this same array object in its map, so writing into the returned array changes the
     * default for every later caller.
     */
    protected static byte[] DefaultTimeOfDayActive = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
    /**
     * 0xFF is stored as the int 255; it is not cast to byte, so it stays positive, unlike the
     * elements of the array above.
     */
    protected static int DefaultListenBeforeTalk = 0xFF;
    /**
     * A negative default; the generation-2 set uses -25 instead of -50.
     */
    protected static int DefaultLinkAcceptance = -50;
    protected static int DefaultCrystalStartTime = 3;
    protected static int DefaultDMExchangeDelayMultiple = 3;
    /**
     * 0x7FFFFFFF is 2147483647, Integer.MAX_VALUE, held in a long. The same value recurs for both
     * SensorHood fields, the two thresholds and the four calibrations, in both default sets.
     */
    protected static long DefaultSensorHood1 = 0x7FFFFFFF;
    protected static long DefaultSensorHood2 = 0x7FFFFFFF;
    protected static int DefaultCryptRequired = 0;
    protected static int DefaultPingtime = 72;
    protected static int DefaultBSNUrgentDelay = 20;
    protected static int DefaultUrgentRetries = 2;
    /**
     * 0xC9 is the int 201; the generation-2 set uses 0 instead.
     */
    protected static int DefaultTransmitPower = 0xC9;
    protected static int DefaultReceiveSensitivity = 0;
    protected static int DefaultMeasurementsPerTransmission = 1;
    protected static int DefaultTransmitOffset = 0;
    protected static long DefaultHysteresis = 0;
    protected static long DefaultMinimumThreshold = 0x7FFFFFFF;
    protected static long DefaultMaximumThreshold = 0x7FFFFFFF;
    protected static long DefaultCalibration1 = 0x7FFFFFFF;
    protected static long DefaultCalibration2 = 0x7FFFFFFF;
    protected static long DefaultCalibration3 = 0x7FFFFFFF;
    protected static long DefaultCalibration4 = 0x7FFFFFFF;
    /**
     * Casting 0x80000000 to int gives -2147483648, Integer.MIN_VALUE. The same value is used for
     * EventDetectionPeriod, EventDetectionCount and BiStable, in both sets.
     */
    protected static int DefaultEventDetectionType = (int)0x80000000;
    protected static int DefaultEventDetectionPeriod = (int)0x80000000;
    protected static int DefaultEventDetectionCount = (int)0x80000000;
    protected static int DefaultRearmTime = 0;
    protected static int DefaultBiStable = (int)0x80000000;
    protected static int DefaultMinimumCommunicationFrequency = 720;

    /**
     * Generation-2 set, chosen by GetDefaults for Alta and POEX. It differs from the older set in
     * StandardMessageDelay (31 vs 50), RetryCount (6 vs 2), Recovery (3 vs 2), LinkAcceptance (-25
     * vs -50), DMExchangeDelayMultiple (1 vs 3), CryptRequired (1 vs 0) and TransmitPower (0 vs
     * 0xC9). Every other value matches.
     */
    protected static long DefaultChannelMask_g2 = 0xFFFFFFFFL;
    protected static int DefaultStandardMessageDelay_g2 = 31;
    protected static double DefaultActiveStateInterval_g2 = 120.0;
    protected static double DefaultReportInterval_g2 = 120.0;
    protected static int DefaultTransmitIntervalLink_g2 = 60;
    protected static int DefaultTransmitIntervalTest_g2 = 126;
    protected static int DefaultTestTransmitCount_g2 = 1;
    public static int DefaultMaximumNetworkHops_g2 = 1;
    protected static int DefaultRetryCount_g2 = 6;
    protected static int DefaultRecovery_g2 = 3;
    /**
     * A separate array object from DefaultTimeOfDayActive with the same contents, so writing into
     * one set's array leaves the other set unchanged.
     */
    protected static byte[] DefaultTimeOfDayActive_g2 = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
    protected static int DefaultListenBeforeTalk_g2 = 0xFF;
    protected static int DefaultLinkAcceptance_g2 = -25;
    protected static int DefaultCrystalStartTime_g2 = 3;
    protected static int DefaultDMExchangeDelayMultiple_g2 = 1;
    protected static long DefaultSensorHood1_g2 = 0x7FFFFFFFL;
    protected static long DefaultSensorHood2_g2 = 0x7FFFFFFFL;
    protected static int DefaultCryptRequired_g2 = 1;
    protected static int DefaultPingtime_g2 = 72;
    protected static int DefaultBSNUrgentDelay_g2 = 20;
    protected static int DefaultUrgentRetries_g2 = 2;
    protected static int DefaultTransmitPower_g2 = 0;
    protected static int DefaultReceiveSensitivity_g2 = 0;
    protected static int DefaultMeasurementsPerTransmission_g2 = 1;
    protected static int DefaultTransmitOffset_g2 = 0;
    protected static long DefaultHysteresis_g2 = 0L;
    protected static long DefaultMinimumThreshold_g2 = 0x7FFFFFFFL;
    protected static long DefaultMaximumThreshold_g2 = 0x7FFFFFFFL;
    protected static long DefaultCalibration1_g2 = 0x7FFFFFFFL;
    protected static long DefaultCalibration2_g2 = 0x7FFFFFFFL;
    protected static long DefaultCalibration3_g2 = 0x7FFFFFFFL;
    protected static long DefaultCalibration4_g2 = 0x7FFFFFFFL;
    protected static int DefaultEventDetectionType_g2 = (int)0x80000000;
    protected static int DefaultEventDetectionPeriod_g2 = (int)0x80000000;
    protected static int DefaultEventDetectionCount_g2 = (int)0x80000000;
    protected static int DefaultRearmTime_g2 = 0;
    protected static int DefaultBiStable_g2 = (int)0x80000000;
    protected static int DefaultMinimumCommunicationFrequency_g2 = 720;

    /**
     * Returns a new map from default names to boxed values. Both branches put the same 38 keys, so
     * a caller can read any key without checking the platform. The platform alone picks the set.
     * The version is read only on the else branch, where it must be non-null. A null platform
     * matches neither comparison and gets the older set.
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // Compares enum constants by reference. Any other generation, including constants added
        // later, falls into the else branch.
        if (platform == eFirmwareGeneration.Alta || platform == eFirmwareGeneration.POEX)
        {
            // The raw ConcurrentHashMap is unchecked but holds String to Object entries.
            // ConcurrentHashMap rejects null values, so the byte[] defaults must stay non-null or
            // put throws NullPointerException.
            Map<String, Object> dic = new ConcurrentHashMap();
            // Each long default is boxed to Long, each int to Integer and each double to Double,
            // so a reader of DefaultChannelMask must cast to Long, not Integer.
            dic.put("DefaultChannelMask", DefaultChannelMask_g2);
            dic.put("DefaultStandardMessageDelay", DefaultStandardMessageDelay_g2);
            dic.put("DefaultActiveStateInterval", DefaultActiveStateInterval_g2);
            dic.put("DefaultReportInterval", DefaultReportInterval_g2);
            // Keys drop the _g2 suffix, so both branches use identical key strings and callers
            // need not know which set was chosen.
            dic.put("DefaultTransmitIntervalLink", DefaultTransmitIntervalLink_g2);

            dic.put("DefaultTransmitIntervalTest", DefaultTransmitIntervalTest_g2);
            dic.put("DefaultTestTransmitCount", DefaultTestTransmitCount_g2);


            // DefaultMaximumNetworkHops_g2 is public, so the value read here may have been changed
            // from outside before this call.
            dic.put("DefaultMaximumNetworkHops", DefaultMaximumNetworkHops_g2);
            dic.put("DefaultRetryCount", DefaultRetryCount_g2);
            dic.put("DefaultRecovery", DefaultRecovery_g2);
            // Stores the static array itself; no copy is made.
            dic.put("DefaultTimeOfDayActive", DefaultTimeOfDayActive_g2);
            dic.put("DefaultListenBeforeTalk", DefaultListenBeforeTalk_g2);

            dic.put("DefaultLinkAcceptance", DefaultLinkAcceptance_g2);
            dic.put("DefaultCrystalStartTime", DefaultCrystalStartTime_g2);

            dic.put("DefaultDMExchangeDelayMultiple", DefaultDMExchangeDelayMultiple_g2);


            dic.put("DefaultSensorHood1", DefaultSensorHood1_g2);
            dic.put("DefaultSensorHood2", DefaultSensorHood2_g2);
            // Puts the Integer 1; the older set puts 0 under the same key.
            dic.put("DefaultCryptRequired", DefaultCryptRequired_g2);
            dic.put("DefaultPingtime", DefaultPingtime_g2);
            dic.put("DefaultBSNUrgentDelay", DefaultBSNUrgentDelay_g2);


            dic.put("DefaultUrgentRetries", DefaultUrgentRetries_g2);


            dic.put("DefaultTransmitPower", DefaultTransmitPower_g2);
            dic.put("DefaultReceiveSensitivity", DefaultReceiveSensitivity_g2);
            dic.put("DefaultMeasurementsPerTransmission", DefaultMeasurementsPerTransmission_g2);

            dic.put("DefaultTransmitOffset", DefaultTransmitOffset_g2);
            dic.put("DefaultHysteresis", DefaultHysteresis_g2);
            dic.put("DefaultMinimumThreshold", DefaultMinimumThreshold_g2);
            dic.put("DefaultMaximumThreshold", DefaultMaximumThreshold_g2);

            dic.put("DefaultCalibration1", DefaultCalibration1_g2);
            dic.put("DefaultCalibration2", DefaultCalibration2_g2);
            dic.put("DefaultCalibration3", DefaultCalibration3_g2);
            dic.put("DefaultCalibration4", DefaultCalibration4_g2);

            dic.put("DefaultEventDetectionType", DefaultEventDetectionType_g2);
            dic.put("DefaultEventDetectionPeriod", DefaultEventDetectionPeriod_g2);
            dic.put("DefaultEventDetectionCount", DefaultEventDetectionCount_g2);
            dic.put("DefaultRearmTime", DefaultRearmTime_g2);
            dic.put("DefaultBiStable", DefaultBiStable_g2);
            dic.put("DefaultMinimumCommunicationFrequency", DefaultMinimumCommunicationFrequency_g2);
            // Returned without any version adjustment, since version is not read on this branch.
            return dic;
        }
        else
        {

            // Insertion order differs from the first branch (ReportInterval comes first). This has
            // no effect, because a hash map's iteration order is not tied to insertion order.
            Map<String, Object> dic = new ConcurrentHashMap();
            dic.put("DefaultReportInterval", DefaultReportInterval);
            dic.put("DefaultActiveStateInterval", DefaultActiveStateInterval);

            // Taken straight from the field with no version check; only the three link and test
            // entries below depend on the version.
            dic.put("DefaultChannelMask", DefaultChannelMask);

            dic.put("DefaultStandardMessageDelay", DefaultStandardMessageDelay);

            dic.put("DefaultTransmitIntervalLink", version.compareTo(new Version("2.5.2.0")) == -1 ? 2 : DefaultTransmitIntervalLink);


            dic.put("DefaultTransmitIntervalTest", version.compareTo(new Version("2.2.0.0")) == -1 ? 1 : DefaultTransmitIntervalTest);
            dic.put("DefaultTestTransmitCount", version.compareTo(new Version("2.2.0.0")) == -1 ? 10 : DefaultTestTransmitCount);


            // From here on, each entry matches the first branch key for key but reads the
            // older-set fields.
            dic.put("DefaultMaximumNetworkHops", DefaultMaximumNetworkHops);
            dic.put("DefaultRetryCount", DefaultRetryCount);
            dic.put("DefaultRecovery", DefaultRecovery);
            // The map holds the same array object as the static field, as in the first branch.
            dic.put("DefaultTimeOfDayActive", DefaultTimeOfDayActive);
            dic.put("DefaultListenBeforeTalk", DefaultListenBeforeTalk);

            dic.put("DefaultLinkAcceptance", DefaultLinkAcceptance);
            dic.put("DefaultCrystalStartTime", DefaultCrystalStartTime);

            dic.put("DefaultDMExchangeDelayMultiple", DefaultDMExchangeDelayMultiple);


            dic.put("DefaultSensorHood1", DefaultSensorHood1);
            dic.put("DefaultSensorHood2", DefaultSensorHood2);
            dic.put("DefaultCryptRequired", DefaultCryptRequired);
            dic.put("DefaultPingtime", DefaultPingtime);
            dic.put("DefaultBSNUrgentDelay", DefaultBSNUrgentDelay);


            dic.put("DefaultUrgentRetries", DefaultUrgentRetries);


            dic.put("DefaultTransmitPower", DefaultTransmitPower);
            dic.put("DefaultReceiveSensitivity", DefaultReceiveSensitivity);
            dic.put("DefaultMeasurementsPerTransmission", DefaultMeasurementsPerTransmission);

            dic.put("DefaultTransmitOffset", DefaultTransmitOffset);
            dic.put("DefaultHysteresis", DefaultHysteresis);
            dic.put("DefaultMinimumThreshold", DefaultMinimumThreshold);
            dic.put("DefaultMaximumThreshold", DefaultMaximumThreshold);

            dic.put("DefaultCalibration1", DefaultCalibration1);
            dic.put("DefaultCalibration2", DefaultCalibration2);
            dic.put("DefaultCalibration3", DefaultCalibration3);
            dic.put("DefaultCalibration4", DefaultCalibration4);

            dic.put("DefaultEventDetectionType", DefaultEventDetectionType);
            dic.put("DefaultEventDetectionPeriod", DefaultEventDetectionPeriod);
            dic.put("DefaultEventDetectionCount", DefaultEventDetectionCount);
            dic.put("DefaultRearmTime", DefaultRearmTime);
            dic.put("DefaultBiStable", DefaultBiStable);
            dic.put("DefaultMinimumCommunicationFrequency", DefaultMinimumCommunicationFrequency);

            return dic;
        }
    }

    /**
     * Application classes paired by position with impNums: implementedSensors[i] has the ID
     * impNums[i], and the trailing comments record that ID. IDs are not contiguous (7, 8 and 10
     * are among those absent), so an array index is not an ID. Adding an application takes an
     * import, an entry here, an entry at the same index in impNums and a case in GetType.
     */
    public static Class<?>[] implementedSensors = new Class<?>[] {
                AnalogBase.class ,          //1
                TemperatureBase.class ,     //2
                DryContactBase.class,       //3
                WaterBase.class ,           //4
                VibrationBase.class,        //5
                HallEffectBase.class,       //6
                OpenClosedBase.class,       //9
                ButtonLedBase.class,        //11
                Control_1Base.class,        //12
                AttentionBase.class,        //13
                ActiveIDBase.class,         //14
                AccelerometerBase.class,     //15
                AccelerometerTriggeredBase.class,     //16
                ActiveID_RENBase.class,         //17 
                HumidityBase.class,             //18
                Activity_2Base.class,           //19
                Accel_EspenBase.class,          //20
                LuxBase.class,                  //21
                ZeroToTwentyMilliampBase.class, //22
                PIRBase.class,                  //23
                FlexBase.class,                 //24
                LiquidLevelBase.class,          //26
                LightBoolBase.class,            //27
                CompassBase.class,              //28
                HAHumidityBase.class,           //29
                HumidityGPPBase.class,          //30
                VoltageDetection120Base.class,          //31
                AC_DC_500VBase.class,           //32
                VehiclePresenceBase.class,      //33
                Gas_COBase.class,               //34
                TemperatureRTDBase.class,       //35
                LiquidLevel24Base.class,        //36
                Control_2Base.class,            //37
                VehicleDetectorBase.class,      //39
                VehicleSpeedBase.class,         //40
                Pressure_4to20maBase.class,     //41
                LoggedActivityBase.class,       //42
                HumiditySHT25Base.class,        //43
                SerialDataBridgeBase.class,     //44
                SmartRangeBase.class,           //45
                TemperatureRTDLowBase.class,    //46
                MultiPulseCounterBase.class,    //47
                PulseCounterBase.class,         //48
                SevenSwitchStateBase.class,     //49
                SeatBase.class,                 //51
                AirFlowBase.class,              //52
                TemperatureMultiBase.class,     //53
                VoltageDetection240Base.class,          //54
                Current_CT1MABase.class,        //55
                Gas_H2SBase.class,              //56
                Gas_NO2Base.class,              //57
                Gas_O3Base.class,               //58
                BatteryHealthBase.class,        //59
                WeightedActivityBase.class,     //60
                WeightedPIRBase.class,          //61
                WeightedSeatBase.class,         //62
                GPSBase.class,                  //63
                ACVoltageDetectionBase.class,           //64
                WaterTemperatureBase.class,     //65
                AssetBase.class,                //66
                UltrasonicBase.class,           //67
                AGPSBase.class,                 //68
                DualPulseCounterBase.class,     //69
                ResistanceBase.class,           //70
                FiveVoltDetectionBase.class,            //71
                ZeroToFiveVoltBase.class,       //72
                FilteredPulseCounterBase.class, //73
                ZeroToTenVoltBase.class,        //74
                TiltBase.class,                 //75
                BasicControlBase.class,         //76
                GridEyeBase.class,              //77
                WaterAreaBase.class,            //78
                Pressure50PSIBase.class,        //79
                LoggedMultiPulseBase.class,     //80
                CTPowerBase.class ,             //81
                Pressure300PSIBase.class,       //82
                PressureNPSIBase.class,         //83
                DuctTemperatureBase.class,      //84
                ShortRangeAssetBase.class,      //85
                ThermocoupleBase.class,         //86
                CurrentBase.class,              //89
                FilteredPulseCounter64Base.class,//90
                MotionTempBase.class,           //91
                QuadTemperatureBase.class,      //92
                CurrentZeroToTwentyAmpBase.class,   //93
                CurrentZeroToOneFiftyAmpBase.class, //94
                VibrationMeterBase.class,           //95
                ThermostatBase.class,               //97
                RiceTiltBase.class,                 //98
                ResistanceDeltaBase.class,          //99
                QTipTemperatureBase.class,          //100
                AltaPIRBase.class,                  //101
                AirQualityBase.class,               //102
                DifferentialPressureBase.class,     //103
                Vibration1000Base.class,            //104
                UltrasonicRangerIndustrialBase.class,       //105
                CO2MeterBase.class,                 //106
                LightSensorBase.class,              //107
                ThreePhaseCurrentMeterBase.class,   //109
                AdvancedVibrationBase.class,        //111
                ZeroToTwoHundredVoltBase.class,     //113
                AirSpeedBase.class,                 //114
                CO_MeterBase.class,                 //116
                CarDetectBase.class,                //119
                CurrentZeroTo500AmpBase.class,      //120
                VoltageMeter500VACBase.class,       //122
                VoltageMeter200VDCBase.class,       //123
                PropaneBase.class,                  //124
                MultiStageThermostatBase.class,     //125
                GeforceMaxAvgBase.class,            //126
                HandheldFoodProbeBase.class,        //128
                ThreePhase500AmpMeterBase.class,    //129
                TriggeredTiltBase.class,            //130
                SoilMoistureBase.class,             //135
                DigitalTemperatureBase.class,       //136
                ThreePhase20AmpMeterBase.class,     //137
                PIR_HumidityBase.class,             //138
                LightSensor_PPFDBase.class,         //139
                AdvancedVibration2Base.class,       //142
                SiteSurveyBase.class,               //143
                Pressure750PSIBase.class,           //144
                Pressure3000PSIBase.class,          //145
                Motion_RH_WaterDetectBase.class,    //150
                FiveInputDryContactBase.class,      //151
                TwoInputPulseCounterBase.class,     //153
                ResistiveBridgeMeterBase.class };   //154

    /**
     * Cache of simple class names built from implementedSensors. It stays null until
     * implementedSensors() or getImplementedSensors() runs.
     */
    private static String[] implementedSensorsArray;
    /**
     * Rebuilds the cache on every call and does not set implementedSensorsInit. Calling it
     * directly swaps in a new array, while callers that already hold the earlier array keep it.
     */
    public static void getImplementedSensors()
    {
        // One slot per class, so each name keeps the same index as its class in implementedSensors
        // and its ID in impNums.
        String[] sImpSensors = new String[implementedSensors.length];

        for(int i = 0; i < implementedSensors.length; i++){
            
            // Class.toString() gives "class " plus the fully qualified name, e.g. "class
            // com.belronia.mine.BaseApplication.applicationclasses.AnalogBase".
            String SSens = implementedSensors[i].toString();
            // split takes a regular expression, so the dot is escaped. An unescaped "." would
            // match every character and leave no parts, making parts.length-1 equal -1.
            String parts[] = SSens.split("\\.");
            // The piece after the final dot is the simple name, such as AnalogBase for the example
            // above. A nested class would come out as Outer$Inner, since $ is not a split point.
            String className = parts[parts.length-1];
            sImpSensors[i] = className;
        }
        // Assigned in one step after the loop has filled every slot.
        implementedSensorsArray = sImpSensors;
    }

    /**
     * Set only after the first build, so later calls to implementedSensors() reuse the cached
     * array instead of rebuilding it.
     */
    private static boolean implementedSensorsInit=false;
    /**
     * Returns the cached array itself, not a copy. Writing into it changes the names that classMap
     * and every later caller see.
     */
    public static String[] implementedSensors(){

        if(implementedSensorsInit==false){
            getImplementedSensors();
            implementedSensorsInit=true;

        }
        return implementedSensorsArray;
    }

    /**
     * IDs in the same order as implementedSensors: entry i is the ID of class i. The list ascends,
     * but classMap depends only on the positional pairing.
     */
    public static int[] impNums = new int[] {
        1 ,          //AnalogBase
        2 ,          //TemperatureBase
        3,       //DryContactBase
        4 ,           //WaterBase
        5,        //VibrationBase
        6,       //HallEffectBase
        9,       //OpenClosedBase
        11,        //ButtonLedBase
        12,        //Control_1Base
        13,        //AttentionBase
        14,         //ActiveIDBase
        15,     //AccelerometerBase
        16,     //AccelerometerTriggeredBase
        17,         //ActiveID_RENBase 
        18,             //HumidityBase
        19,           //Activity_2Base
        20,          //Accel_EspenBase
        21,                  //LuxBase
        22, //ZeroToTwentyMilliampBase
        23,                  //PIRBase
        24,                 //FlexBase
        26,          //LiquidLevelBase
        27,            //LightBoolBase
        28,              //CompassBase
        29,           //HAHumidityBase
        30,          //HumidityGPPBase
        31,          //VoltageDetection120Base
        32,           //AC_DC_500VBase
        33,      //VehiclePresenceBase
        34,               //Gas_COBase
        35,       //TemperatureRTDBase
        36,        //LiquidLevel24Base
        37,            //Control_2Base
        39,      //VehicleDetectorBase
        40,         //VehicleSpeedBase
        41,     //Pressure_4to20maBase
        42,       //LoggedActivityBase
        43,        //HumiditySHT25Base
        44,     //SerialDataBridgeBase
        45,           //SmartRangeBase
        46,    //TemperatureRTDLowBase
        47,    //MultiPulseCounterBase
        48,         //PulseCounterBase
        49,     //SevenSwitchStateBase
        51,                 //SeatBase
        52,              //AirFlowBase
        53,     //TemperatureMultiBase
        54,          //VoltageDetection240Base
        55,        //Current_CT1MABase
        56,              //Gas_H2SBase
        57,              //Gas_NO2Base
        58,               //Gas_O3Base
        59,        //BatteryHealthBase
        60,     //WeightedActivityBase
        61,          //WeightedPIRBase
        62,         //WeightedSeatBase
        63,                  //GPSBase
        64,           //ACVoltageDetectionBase
        65,     //WaterTemperatureBase
        66,                //AssetBase
        67,           //UltrasonicBase
        68,                 //AGPSBase
        69,     //DualPulseCounterBase
        70,           //ResistanceBase
        71,            //FiveVoltDetectionBase
        72,       //ZeroToFiveVoltBase
        73, //FilteredPulseCounterBase
        74,        //ZeroToTenVoltBase
        75,                 //TiltBase
        76,         //BasicControlBase
        77,              //GridEyeBase
        78,            //WaterAreaBase
        79,        //Pressure50PSIBase
        80,     //LoggedMultiPulseBase
        81,             //CTPowerBase 
        82,       //Pressure300PSIBase
        83,         //PressureNPSIBase
        84,      //DuctTemperatureBase
        85,      //ShortRangeAssetBase
        86,         //ThermocoupleBase
        89,              //CurrentBase
        90,//FilteredPulseCounter64Base
        91,           //MotionTempBase
        92,      //QuadTemperatureBase
        93,   //CurrentZeroToTwentyAmpBase
        94, //CurrentZeroToOneFiftyAmpBase
        95,           //VibrationMeterBase
        97,               //ThermostatBase
        98,                 //RiceTiltBase
        99,          //ResistanceDeltaBase
        100,          //QTipTemperatureBase
        101,                  //AltaPIRBase
        102,               //AirQualityBase
        103,     //DifferentialPressureBase
        104,            //Vibration1000Base
        105,       //UltrasonicRangerIndustrialBase
        106,                 //CO2MeterBase
        107,              //LightSensorBase
        109,   //ThreePhaseCurrentMeterBase
        111,        //AdvancedVibrationBase
        113,     //ZeroToTwoHundredVoltBase
        114,                 //AirSpeedBase
        116,                 //CO_MeterBase
        119,                //CarDetectBase
        120,      //CurrentZeroTo500AmpBase
        122,       //VoltageMeter500VACBase
        123,       //VoltageMeter200VDCBase
        124,                  //PropaneBase
        125,     //MultiStageThermostatBase
        126,            //GeforceMaxAvgBase
        128,        //HandheldFoodProbeBase
        129,    //ThreePhase500AmpMeterBase
        130,            //TriggeredTiltBase
        135,             //SoilMoistureBase
        136,       //DigitalTemperatureBase
        137,     //ThreePhase20AmpMeterBase
        138,             //PIR_HumidityBase
        139,         //LightSensor_PPFDBase
        142,       //AdvancedVibration2Base
        143,               //SiteSurveyBase
        144,           //Pressure750PSIBase
        145,          //Pressure3000PSIBase
        150,    //Motion_RH_WaterDetectBase
        151,      //FiveInputDryContactBase
        153,     //TwoInputPulseCounterBase
        154 };   //ResistiveBridgeMeterBase

    /**
     * Builds a fresh ID-to-name map on each call by joining the two arrays index by index. Index 0
     * gives 1 -> "AnalogBase", and index 6 gives 9 -> "OpenClosedBase", because IDs 7 and 8 are
     * absent. The loop runs over the name array, so impNums must be at least as long or impNums[i]
     * throws ArrayIndexOutOfBoundsException. A repeated ID keeps only the later name.
     */
    public static Map<Integer,String> classMap(){

        Map<Integer,String> classes= new ConcurrentHashMap<Integer,String>();

        // Goes through the lazy accessor, so the name cache is built on first use if nothing has
        // built it yet.
        String[] implemented = implementedSensors();
        for(int i =0; i < implemented.length; i++){
            classes.put(impNums[i],implemented[i]);
        }
        return classes;
    }

    /**
     * Resolves an application ID to its class through a switch that repeats the pairing held by
     * implementedSensors and impNums. Nothing checks the switch against those arrays, so all three
     * must be edited together.
     */
    public static Class<?> GetType(int applicationID) throws NotImplementedException {
        switch(applicationID) {
            case 1: return AnalogBase.class;
            case 2: return TemperatureBase.class;
            case 3: return DryContactBase.class;
            case 4: return WaterBase.class;
            case 5: return VibrationBase.class;
            case 6: return HallEffectBase.class;
            case 9: return OpenClosedBase.class;
            case 11: return ButtonLedBase.class;
            case 12: return Control_1Base.class;
            case 13: return AttentionBase.class;
            case 14: return ActiveIDBase.class;
            case 15: return AccelerometerBase.class;
            case 16: return  AccelerometerTriggeredBase.class;
            case 17: return ActiveID_RENBase.class;
            case 18: return HumidityBase.class;
            case 19: return Activity_2Base.class;
            case 20: return Accel_EspenBase.class;
            case 21: return LuxBase.class;
            case 22: return ZeroToTwentyMilliampBase.class;
            case 23: return PIRBase.class;
            case 24: return FlexBase.class;
            case 26: return LiquidLevelBase.class;
            case 27: return LightBoolBase.class;
            case 28: return CompassBase.class;
            case 29: return HAHumidityBase.class;
            case 30: return HumidityGPPBase.class;
            case 31: return VoltageDetection120Base.class;
            case 32: return AC_DC_500VBase.class;
            case 33: return VehiclePresenceBase.class;
            case 34: return Gas_COBase.class;
            case 35: return TemperatureRTDBase.class;
            case 36: return LiquidLevel24Base.class;
            case 37: return Control_2Base.class;
            case 39: return VehicleDetectorBase.class;
            case 40: return VehicleSpeedBase.class;
            case 41: return Pressure_4to20maBase.class;
            case 42: return LoggedActivityBase.class;
            case 43: return HumiditySHT25Base.class;
            case 44: return SerialDataBridgeBase.class;
            case 45: return SmartRangeBase.class;
            case 46: return TemperatureRTDLowBase.class;
            case 47: return MultiPulseCounterBase.class;
            case 48: return PulseCounterBase.class;
            case 49: return SevenSwitchStateBase.class;
            case 51: return SeatBase.class;
            case 52: return AirFlowBase.class;
            case 53: return TemperatureMultiBase.class;
            case 54: return VoltageDetection240Base.class;
            case 55: return Current_CT1MABase.class;
            case 56: return Gas_H2SBase.class;
            case 57: return Gas_NO2Base.class;
            case 58: return Gas_O3Base.class;
            case 59: return BatteryHealthBase.class;
            case 60: return WeightedActivityBase.class;
            case 61: return WeightedPIRBase.class;
            case 62: return WeightedSeatBase.class;
            case 63: return GPSBase.class;
            case 64: return ACVoltageDetectionBase.class;
            case 65: return WaterTemperatureBase.class;
            case 66: return AssetBase.class;
            case 67: return UltrasonicBase.class;
            case 68: return AGPSBase.class;
            case 69: return DualPulseCounterBase.class;
            case 70: return ResistanceBase.class;
            case 71: return FiveVoltDetectionBase.class;
            case 72: return ZeroToFiveVoltBase.class;
            case 73: return FilteredPulseCounterBase.class;
            case 74: return ZeroToTenVoltBase.class;
            case 75: return TiltBase.class;
            case 76: return BasicControlBase.class;
            case 77: return GridEyeBase.class;
            case 78: return WaterAreaBase.class;
            case 79: return Pressure50PSIBase.class;
            case 80: return LoggedMultiPulseBase.class;
            case 81: return CTPowerBase.class;
            case 82: return Pressure300PSIBase.class;
            case 83: return PressureNPSIBase.class;
            case 84: return DuctTemperatureBase.class;
            case 85: return ShortRangeAssetBase.class;
            case 86: return ThermocoupleBase.class;
            case 89: return CurrentBase.class;
            case 90: return FilteredPulseCounter64Base.class;
            case 91: return MotionTempBase.class;
            case 92: return QuadTemperatureBase.class;
            case 93: return CurrentZeroToTwentyAmpBase.class;
            case 94: return CurrentZeroToOneFiftyAmpBase.class;
            case 95: return VibrationMeterBase.class;
            case 97: return ThermostatBase.class;
            case 98: return RiceTiltBase.class;
            case 99: return ResistanceDeltaBase.class;
            case 100: return QTipTemperatureBase.class;
            case 101: return AltaPIRBase.class;
            case 102: return AirQualityBase.class;
            case 103: return DifferentialPressureBase.class;
            case 104: return Vibration1000Base.class;
            case 105: return UltrasonicRangerIndustrialBase.class;
            case 106: return CO2MeterBase.class;
            case 107: return LightSensorBase.class;
            case 109: return ThreePhaseCurrentMeterBase.class;
            case 111: return AdvancedVibrationBase.class;
            case 113: return ZeroToTwoHundredVoltBase.class;
            case 114: return AirSpeedBase.class;
            case 116: return CO_MeterBase.class;
            case 119: return CarDetectBase.class;
            case 120: return CurrentZeroTo500AmpBase.class;
            case 122: return VoltageMeter500VACBase.class;
            case 123: return VoltageMeter200VDCBase.class;
            case 124: return PropaneBase.class;
            case 125: return MultiStageThermostatBase.class;
            case 126: return GeforceMaxAvgBase.class;
            case 128: return HandheldFoodProbeBase.class;
            case 129: return ThreePhase500AmpMeterBase.class;
            case 130: return TriggeredTiltBase.class;
            case 135: return SoilMoistureBase.class;
            case 136: return DigitalTemperatureBase.class;
            case 137: return ThreePhase20AmpMeterBase.class;
            case 138: return PIR_HumidityBase.class;
            case 139: return LightSensor_PPFDBase.class;
            case 142: return AdvancedVibration2Base.class;
            case 143: return SiteSurveyBase.class;
            case 144: return Pressure750PSIBase.class;
            case 145: return Pressure3000PSIBase.class;
            case 150: return Motion_RH_WaterDetectBase.class;
            case 151: return FiveInputDryContactBase.class;
            case 153: return TwoInputPulseCounterBase.class;
            case 154: return ResistiveBridgeMeterBase.class;
            // Any ID without a case, such as 0, 7 or a negative number, throws. For 7 the message
            // reads "ApplicationID: 7 is not implemented".
            default: throw new NotImplementedException("ApplicationID: " + applicationID + " is not implemented");
        }
    }

    /**
     * Resolves the class from applicationID, then hands it, the name "Create" and the two
     * arguments to Extensions.CallStaticMethod and casts what comes back. An unknown ID fails in
     * GetType before any call is made. A result of another type fails the cast with
     * ClassCastException, while a null result passes through as null.
     */
    public static _ApplicationBase CreateApplicationBase(int state, byte[] rawData, int applicationID) throws RuntimeException
    {
        // state is autoboxed to Integer and rawData stays a single element, so the array carries
        // exactly two arguments rather than spreading the bytes.
        Object[] obs = {state, rawData};
        Class<?> c = GetType(applicationID);
        return (_ApplicationBase) Extensions.CallStaticMethod(c,"Create",obs);
    }

    /**
     * Same lookup as CreateApplicationBase, but passes the name getProfileType with no further
     * arguments and casts the result to eApplicationProfileType. An unknown ID throws
     * NotImplementedException from GetType.
     */
    public static eApplicationProfileType ProfileType(int belroniaApplicationID) throws Exception {
        Class<?> c = GetType(belroniaApplicationID);
        return (eApplicationProfileType) Extensions.CallStaticMethod(c,"getProfileType");
    }

}
