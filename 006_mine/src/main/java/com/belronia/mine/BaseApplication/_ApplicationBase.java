/*
 * Resolves numeric application IDs to the application classes that handle them, and builds maps of
 * default device settings for each firmware generation. GetType is the central switch.
 * CreateApplicationBase and ProfileType pass an id through it, then call the resolved class's
 * static Create (with state and raw bytes) or getProfileType by reflection. implementedSensors and
 * impNums are parallel arrays in the same order as GetType's cases; implementedSensors() turns the
 * classes into simple names on first use and caches them, and classMap pairs each id with its
 * name. GetDefaults reads the static Default fields: the _g2 set for the Alta generation, and for
 * every other generation the plain set, with link and test values that depend on the version.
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
import com.belronia.mine.BaseApplication.applicationclasses.AirFlowBase;
import com.belronia.mine.BaseApplication.applicationclasses.AirQualityBase;
import com.belronia.mine.BaseApplication.applicationclasses.AltaPIRBase;
import com.belronia.mine.BaseApplication.applicationclasses.AnalogBase;
import com.belronia.mine.BaseApplication.applicationclasses.AssetBase;
import com.belronia.mine.BaseApplication.applicationclasses.AttentionBase;
import com.belronia.mine.BaseApplication.applicationclasses.BasicControlBase;
import com.belronia.mine.BaseApplication.applicationclasses.BatteryHealthBase;
import com.belronia.mine.BaseApplication.applicationclasses.ButtonLedBase;
import com.belronia.mine.BaseApplication.applicationclasses.CTPowerBase;
import com.belronia.mine.BaseApplication.applicationclasses.CompassBase;
import com.belronia.mine.BaseApplication.applicationclasses.Control_1Base;
import com.belronia.mine.BaseApplication.applicationclasses.Control_2Base;
import com.belronia.mine.BaseApplication.applicationclasses.CurrentBase;
import com.belronia.mine.BaseApplication.applicationclasses.CurrentZeroToOneFiftyAmpBase;
import com.belronia.mine.BaseApplication.applicationclasses.CurrentZeroToTwentyAmpBase;
import com.belronia.mine.BaseApplication.applicationclasses.Current_CT1MABase;
import com.belronia.mine.BaseApplication.applicationclasses.DifferentialPressureBase;
import com.belronia.mine.BaseApplication.applicationclasses.DryContactBase;
import com.belronia.mine.BaseApplication.applicationclasses.DualPulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.DuctTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.FilteredPulseCounter64Base;
import com.belronia.mine.BaseApplication.applicationclasses.FilteredPulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.FiveVoltDetectionBase;
import com.belronia.mine.BaseApplication.applicationclasses.FlexBase;
import com.belronia.mine.BaseApplication.applicationclasses.GPSBase;
import com.belronia.mine.BaseApplication.applicationclasses.Gas_COBase;
import com.belronia.mine.BaseApplication.applicationclasses.Gas_H2SBase;
import com.belronia.mine.BaseApplication.applicationclasses.Gas_NO2Base;
import com.belronia.mine.BaseApplication.applicationclasses.Gas_O3Base;
import com.belronia.mine.BaseApplication.applicationclasses.GridEyeBase;
import com.belronia.mine.BaseApplication.applicationclasses.HAHumidityBase;
import com.belronia.mine.BaseApplication.applicationclasses.HallEffectBase;
import com.belronia.mine.BaseApplication.applicationclasses.HumidityBase;
import com.belronia.mine.BaseApplication.applicationclasses.HumidityGPPBase;
import com.belronia.mine.BaseApplication.applicationclasses.HumiditySHT25Base;
import com.belronia.mine.BaseApplication.applicationclasses.LightBoolBase;
import com.belronia.mine.BaseApplication.applicationclasses.LiquidLevel24Base;
import com.belronia.mine.BaseApplication.applicationclasses.LiquidLevelBase;
import com.belronia.mine.BaseApplication.applicationclasses.LoggedActivityBase;
import com.belronia.mine.BaseApplication.applicationclasses.LoggedMultiPulseBase;
import com.belronia.mine.BaseApplication.applicationclasses.LuxBase;
import com.belronia.mine.BaseApplication.applicationclasses.MotionTempBase;
import com.belronia.mine.BaseApplication.applicationclasses.MultiPulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.OpenClosedBase;
import com.belronia.mine.BaseApplication.applicationclasses.PIRBase;
import com.belronia.mine.BaseApplication.applicationclasses.Pressure300PSIBase;
import com.belronia.mine.BaseApplication.applicationclasses.Pressure50PSIBase;
import com.belronia.mine.BaseApplication.applicationclasses.PressureNPSIBase;
import com.belronia.mine.BaseApplication.applicationclasses.Pressure_4to20maBase;
import com.belronia.mine.BaseApplication.applicationclasses.PulseCounterBase;
import com.belronia.mine.BaseApplication.applicationclasses.QTipTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.QuadTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.ResistanceBase;
import com.belronia.mine.BaseApplication.applicationclasses.ResistanceDeltaBase;
import com.belronia.mine.BaseApplication.applicationclasses.RiceTiltBase;
import com.belronia.mine.BaseApplication.applicationclasses.SeatBase;
import com.belronia.mine.BaseApplication.applicationclasses.SerialDataBridgeBase;
import com.belronia.mine.BaseApplication.applicationclasses.SevenSwitchStateBase;
import com.belronia.mine.BaseApplication.applicationclasses.ShortRangeAssetBase;
import com.belronia.mine.BaseApplication.applicationclasses.SmartRangeBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureMultiBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDBase;
import com.belronia.mine.BaseApplication.applicationclasses.TemperatureRTDLowBase;
import com.belronia.mine.BaseApplication.applicationclasses.ThermocoupleBase;
import com.belronia.mine.BaseApplication.applicationclasses.ThermostatBase;
import com.belronia.mine.BaseApplication.applicationclasses.TiltBase;
import com.belronia.mine.BaseApplication.applicationclasses.UltrasonicBase;
import com.belronia.mine.BaseApplication.applicationclasses.VehicleDetectorBase;
import com.belronia.mine.BaseApplication.applicationclasses.VehiclePresenceBase;
import com.belronia.mine.BaseApplication.applicationclasses.VehicleSpeedBase;
import com.belronia.mine.BaseApplication.applicationclasses.Vibration1000Base;
import com.belronia.mine.BaseApplication.applicationclasses.VibrationBase;
import com.belronia.mine.BaseApplication.applicationclasses.VibrationMeterBase;
import com.belronia.mine.BaseApplication.applicationclasses.VoltageDetection120Base;
import com.belronia.mine.BaseApplication.applicationclasses.VoltageDetection240Base;
import com.belronia.mine.BaseApplication.applicationclasses.WaterAreaBase;
import com.belronia.mine.BaseApplication.applicationclasses.WaterBase;
import com.belronia.mine.BaseApplication.applicationclasses.WaterTemperatureBase;
import com.belronia.mine.BaseApplication.applicationclasses.WeightedActivityBase;
import com.belronia.mine.BaseApplication.applicationclasses.WeightedPIRBase;
import com.belronia.mine.BaseApplication.applicationclasses.WeightedSeatBase;
import com.belronia.mine.BaseApplication.applicationclasses.ZeroToFiveVoltBase;
import com.belronia.mine.BaseApplication.applicationclasses.ZeroToTenVoltBase;
import com.belronia.mine.BaseApplication.applicationclasses.ZeroToTwentyMilliampBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.Exceptions.NotImplementedException;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All shared state here is static: the default fields, the class table, the id table and the name
 * cache. Every caller in the process therefore sees the same values, and a change made through one
 * caller is seen by all the others.
 */
public abstract class _ApplicationBase {

	public List<Datum> Data;
	
	public List<Datum> getData() { return null; };

	//class defaults, generation A
	//region Defaults
	
	protected static long DefaultChannelMask = 0xffffffffl;
	/**
	 * Generation A values continue here, after the channel mask above. These fields are static and
	 * not final, so GetDefaults reads whatever value a field holds at the moment of each call,
	 * including any reassignment made elsewhere.
	 */
	protected static int DefaultStandardMessageDelay = 50;
	protected static double DefaultActiveStateInterval = 120.0;
	protected static double DefaultReportInterval = 120.0;
	protected static int DefaultTransmitIntervalLink = 60;//60
	protected static int DefaultTransmitIntervalTest = 126;   
	protected static int DefaultTestTransmitCount = 1;
	
	/**
	 * Public, unlike its neighbours, so code outside the package and its subclasses can read or
	 * reassign the hop default directly, and GetDefaults will pick that up.
	 */
	public static int DefaultMaximumNetworkHops = 1; //1
	
	protected static int DefaultRetryCount = 2;
	protected static int DefaultRecovery = 2;
	/**
	 * Twelve bytes, each 0xff. GetDefaults puts this same array object into the map, not a copy,
	 * so writing into the array taken from the map changes the default seen by every later call.
	 */
	protected static byte[] DefaultTimeOfDayActive = {(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff}; 
	protected static int DefaultListenBeforeTalk = 255;
	/**
	 * As a Java int this hex literal is -50 in two's complement, which matches the trailing note;
	 * writing the decimal -50 would give the same value.
	 */
	protected static int DefaultLinkAcceptance = 0xFFFFFFCE; //-50
	protected static int DefaultCrystalStartTime = 3;
	protected static int DefaultDMExchangeDelayMultiple = 3;
	/**
	 * 0x7fffffffl is 2147483647, the largest int, held in a long. The same value is used for the
	 * second hood, both thresholds and all four calibrations, in both generations.
	 */
	protected static long DefaultSensorHood1 = 0x7fffffffl;
	protected static long DefaultSensorHood2 = 0x7fffffffl;
	
	protected static int DefaultCryptRequired = 0; //OFF
	protected static int DefaultPingtime = 72;

	protected static int DefaultBSNUrgentDelay = 20;
	protected static int DefaultUrgentRetries = 2;
	protected static int DefaultTransmitPower = 201;
	protected static int DefaultReceiveSensitivity = 0;
	protected static int DefaultMeasurementsPerTransmission = 1;
	
	protected static int DefaultTransmitOffset = 0;
	
	protected static long DefaultHysteresis = 0;
	protected static long DefaultMinimumThreshold = 0x7fffffffl;
	protected static long DefaultMaximumThreshold = 0x7fffffffl;
	
	
	protected static long DefaultCalibration1 = 0x7fffffffl;
	protected static long DefaultCalibration2 = 0x7fffffffl;
	protected static long DefaultCalibration3 = 0x7fffffffl;
	protected static long DefaultCalibration4 = 0x7fffffffl;
	
	/**
	 * 0x80000000 as an int is -2147483648, the smallest int. The same value is used for detection
	 * period, detection count and the bistable default, in both generations.
	 */
	protected static int DefaultEventDetectionType = 0x80000000;
	protected static int DefaultEventDetectionPeriod = 0x80000000;
	protected static int DefaultEventDetectionCount = 0x80000000;
	
	protected static int DefaultRearmTime = 0;
	
	protected static int DefaultBiStable = 0x80000000;
	
	protected static int DefaultMinimumCommunicationFrequency = 720;
	//endregion
	
	//class Defaults, generation B
	//region Defaults B (gen2)
	
	protected static long DefaultChannelMask_g2 = 0xffffffffl;
	/**
	 * Generation B differs from A only in these values: message delay 31 vs 50, retry count 6 vs
	 * 2, link acceptance -25 vs -50, exchange delay multiple 1 vs 3, crypt 1 vs 0 and transmit
	 * power 0 vs 201. It also has no version-dependent link or test values.
	 */
	protected static int DefaultStandardMessageDelay_g2 = 31; //gen2 default
	protected static double DefaultActiveStateInterval_g2 = 120.0;
	protected static double DefaultReportInterval_g2 = 120.0;
	protected static int DefaultTransmitIntervalLink_g2 = 60;//60
	protected static int DefaultTransmitIntervalTest_g2 = 126;   
	protected static int DefaultTestTransmitCount_g2 = 1;
	
	public static int DefaultMaximumNetworkHops_g2 = 1; //1
	
	protected static int DefaultRetryCount_g2 = 6;
	protected static int DefaultRecovery_g2 = 2;
	protected static byte[] DefaultTimeOfDayActive_g2 = {(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff}; 
	protected static int DefaultListenBeforeTalk_g2 = 0x000000FF; //255
	/**
	 * As an int this literal is -25 in two's complement, matching the note.
	 */
	protected static int DefaultLinkAcceptance_g2 = 0xFFFFFFE7; //-25
	protected static int DefaultCrystalStartTime_g2 = 3;
	protected static int DefaultDMExchangeDelayMultiple_g2 = 1; 
	protected static long DefaultSensorHood1_g2 = 0x7fffffffl;
	protected static long DefaultSensorHood2_g2 = 0x7fffffffl;
	
	protected static int DefaultCryptRequired_g2 = 1; //ON
	protected static int DefaultPingtime_g2 = 72;

	protected static int DefaultBSNUrgentDelay_g2 = 20;
	protected static int DefaultUrgentRetries_g2 = 2;
	protected static int DefaultTransmitPower_g2 = 0;
	protected static int DefaultReceiveSensitivity_g2 = 0;
	protected static int DefaultMeasurementsPerTransmission_g2 = 1;
	
	protected static int DefaultTransmitOffset_g2 = 0;
	
	protected static long DefaultHysteresis_g2 = 0;
	protected static long DefaultMinimumThreshold_g2 = 0x7fffffffl;
	protected static long DefaultMaximumThreshold_g2 = 0x7fffffffl;
	
	
	protected static long DefaultCalibration1_g2 = 0x7fffffffl;
	protected static long DefaultCalibration2_g2 = 0x7fffffffl;
	protected static long DefaultCalibration3_g2 = 0x7fffffffl;
	protected static long DefaultCalibration4_g2 = 0x7fffffffl;
	
	protected static int DefaultEventDetectionType_g2 = 0x80000000;
	protected static int DefaultEventDetectionPeriod_g2 = 0x80000000;
	protected static int DefaultEventDetectionCount_g2 = 0x80000000;
	
	protected static int DefaultRearmTime_g2 = 0;
	
	protected static int DefaultBiStable_g2 = 0x80000000;
	
	protected static int DefaultMinimumCommunicationFrequency_g2 = 720;
	

	//endregion
	
	/**
	 * Gets the defaults for the given version and generation.
	 * @param deviceVersion The devices version.
	 * @param generation The sensors generation {@link com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration} enum.
	 * @return Mapped Defaults and their value.
	 */
	public static Map<String, Object> GetDefaults(Version deviceVersion, eFirmwareGeneration generation)
	{
		//Alta sensors use the generation B defaults
		if (generation == eFirmwareGeneration.Alta)
		{
			// Only eFirmwareGeneration.Alta takes this branch. Any other value, including null
			// (which == never matches), falls through to generation A. deviceVersion is not read
			// in this branch, so it may be null here.
			Map<String, Object> dic = new ConcurrentHashMap<String, Object>();

			//Gen 2 Defaults
			dic.put("DefaultChannelMask", DefaultChannelMask_g2);
			dic.put("DefaultStandardMessageDelay", DefaultStandardMessageDelay_g2);
			dic.put("DefaultActiveStateInterval", DefaultActiveStateInterval_g2);
			dic.put("DefaultReportInterval", DefaultReportInterval_g2);
			dic.put("DefaultTransmitIntervalLink", DefaultTransmitIntervalLink_g2);
			dic.put("DefaultTransmitIntervalTest", DefaultTransmitIntervalTest_g2);
			dic.put("DefaultTestTransmitCount", DefaultTestTransmitCount_g2);
			dic.put("DefaultMaximumNetworkHops", DefaultMaximumNetworkHops_g2);
			dic.put("DefaultRetryCount", DefaultRetryCount_g2);
			dic.put("DefaultRecovery", DefaultRecovery_g2);
			dic.put("DefaultTimeOfDayActive", DefaultTimeOfDayActive_g2);
			dic.put("DefaultListenBeforeTalk", DefaultListenBeforeTalk_g2);
			dic.put("DefaultLinkAcceptance", DefaultLinkAcceptance_g2);
			dic.put("DefaultCrystalStartTime", DefaultCrystalStartTime_g2);
			dic.put("DefaultDMExchangeDelayMultiple", DefaultDMExchangeDelayMultiple_g2);
			dic.put("DefaultSensorHood1", DefaultSensorHood1_g2);
			dic.put("DefaultSensorHood2", DefaultSensorHood2_g2);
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

			// Both branches return a new map with the same 38 keys. Each key's value is boxed to
			// the same type in either branch (Long, Integer, Double or byte[]), so callers can
			// cast a key's value without checking the generation.
			return dic;
		}
		else //generation A defaults, with older link/test values for earlier firmware versions
		{

			// The puts run in a different order from the Alta branch. ConcurrentHashMap does not
			// promise any iteration order, so only the set of keys and values matters.
			Map<String, Object> dic = new ConcurrentHashMap<String, Object>();
			
			dic.put("DefaultReportInterval", DefaultReportInterval);
			dic.put("DefaultActiveStateInterval", DefaultActiveStateInterval);
			dic.put("DefaultChannelMask", DefaultChannelMask);
			dic.put("DefaultStandardMessageDelay", DefaultStandardMessageDelay);
			dic.put("DefaultTransmitIntervalLink", (deviceVersion.compareTo(new Version("2.5.2.0")) == -1) ? 2 : DefaultTransmitIntervalLink);
			dic.put("DefaultTransmitIntervalTest", (deviceVersion.compareTo(new Version("2.2.0.0")) == -1) ? 1 : DefaultTransmitIntervalTest);
			dic.put("DefaultTestTransmitCount", (deviceVersion.compareTo(new Version("2.2.0.0")) == -1) ? 10 : DefaultTestTransmitCount);
			dic.put("DefaultMaximumNetworkHops", DefaultMaximumNetworkHops);
			dic.put("DefaultRetryCount", DefaultRetryCount);
			dic.put("DefaultRecovery", DefaultRecovery);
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
	 * Holds 95 classes in the same order as GetType's cases and as impNums. For example, index 6
	 * holds OpenClosedBase, impNums[6] is 9, and GetType(9) returns OpenClosedBase. Adding an
	 * application means adding its class here, its id at the same index in impNums, and a case in
	 * GetType.
	 */
	static public Class<?>[] implementedSensors = new Class<?>[] { 
		AnalogBase.class,
		TemperatureBase.class,
		DryContactBase.class,
		WaterBase.class,
		VibrationBase.class,
		HallEffectBase.class,
		OpenClosedBase.class,
		ButtonLedBase.class,
		Control_1Base.class,
		AttentionBase.class,
		ActiveIDBase.class,
		AccelerometerBase.class,
		AccelerometerTriggeredBase.class,
		ActiveID_RENBase.class,
		HumidityBase.class,
		Activity_2Base.class,
		Accel_EspenBase.class,   
		LuxBase.class,
		ZeroToTwentyMilliampBase.class,
		PIRBase.class,
		FlexBase.class,
		LiquidLevelBase.class,
		LightBoolBase.class,
		CompassBase.class,
		HAHumidityBase.class,
		HumidityGPPBase.class,
		VoltageDetection120Base.class,
		AC_DC_500VBase.class,
		VehiclePresenceBase.class,
		Gas_COBase.class,
		TemperatureRTDBase.class,
		LiquidLevel24Base.class,
		Control_2Base.class, 
		VehicleDetectorBase.class,
		VehicleSpeedBase.class,
		Pressure_4to20maBase.class,
		LoggedActivityBase.class,
		HumiditySHT25Base.class,
		SerialDataBridgeBase.class,
		SmartRangeBase.class,
		TemperatureRTDLowBase.class,
		MultiPulseCounterBase.class,
		PulseCounterBase.class,
		SevenSwitchStateBase.class,
		SeatBase.class,
		AirFlowBase.class,
		TemperatureMultiBase.class,
		VoltageDetection240Base.class,
		Current_CT1MABase.class,
		Gas_H2SBase.class,
        	Gas_NO2Base.class,
        	Gas_O3Base.class,
		BatteryHealthBase.class,
		WeightedActivityBase.class,
		WeightedPIRBase.class,
		WeightedSeatBase.class,
		GPSBase.class,
		ACVoltageDetectionBase.class,
		WaterTemperatureBase.class,
		AssetBase.class,
		UltrasonicBase.class,
		AGPSBase.class,
		DualPulseCounterBase.class,
		ResistanceBase.class,
		FiveVoltDetectionBase.class,
		ZeroToFiveVoltBase.class,
		FilteredPulseCounterBase.class,
		ZeroToTenVoltBase.class,
		TiltBase.class,
		BasicControlBase.class,
		GridEyeBase.class,
		WaterAreaBase.class,
		Pressure50PSIBase.class,
		LoggedMultiPulseBase.class,
		CTPowerBase.class,
		Pressure300PSIBase.class,
		PressureNPSIBase.class,
		DuctTemperatureBase.class,
		ShortRangeAssetBase.class,
		ThermocoupleBase.class,
		CurrentBase.class,
		FilteredPulseCounter64Base.class,
		MotionTempBase.class,
		QuadTemperatureBase.class,
		CurrentZeroToTwentyAmpBase.class,
		CurrentZeroToOneFiftyAmpBase.class,
		VibrationMeterBase.class,
		ThermostatBase.class,
		RiceTiltBase.class,
		ResistanceDeltaBase.class,
        	QTipTemperatureBase.class,
		AltaPIRBase.class,
		AirQualityBase.class,
		DifferentialPressureBase.class,
		Vibration1000Base.class
	};
	
	/**
	 * Cache of simple class names built from implementedSensors. It stays null until
	 * getImplementedSensors runs.
	 */
	private static String[] implementedSensorsArray;
	/**
	 * Gets the Implemented Sensors Array
	 */
	public static void getImplementedSensors() 
	{
		// Builds a fresh array on every call and replaces the cache only at the end. A direct call
		// therefore rebuilds the names even when the cache already exists.
		String[] sImpSensors = new String[implementedSensors.length];
		for (int i = 0; i < implementedSensors.length; i++) 
		{
			// Class.toString gives "class " followed by the fully qualified name, for example
			// "class com.belronia.mine.BaseApplication.applicationclasses.AnalogBase". Splitting on
			// dots and keeping the last part leaves "AnalogBase".
			String SSens = implementedSensors[i].toString();
			// split takes a regular expression, so the dot must be escaped. An unescaped "."
			// matches every character, the split leaves an empty array, and parts[parts.length-1]
			// would throw.
			String[] parts = SSens.split("\\.");		
			String className = parts[parts.length-1];		
			sImpSensors[i] = className;
		}
		implementedSensorsArray = sImpSensors;
		
	}
	
	/**
	 * Only implementedSensors() sets this flag. A direct call to getImplementedSensors refreshes
	 * the array without touching it.
	 */
	private static boolean implementedSensorsInit = false;
	/**
	 * Gets the Implemented Sensors Array. If not initialized, will init the array.
	 * @return String Array of the Implemented Sensors names.
	 */
	public static String[] implementedSensors() 
	{
		// Calls after the first return the same array object, so a caller that writes into it
		// changes what every other caller gets, including classMap.
		if(implementedSensorsInit)
		{
			return implementedSensorsArray; 
		}		
		else
		{
			getImplementedSensors();
			implementedSensorsInit = true;
			return implementedSensorsArray; 
		}
	}
	
	/**
	 * Numbers representing sensor IDs, in the same order as implementedSensors.
	 */
	public static int[] impNums = new int[] {1, 2, 3, 4, 5, 6, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 89, 90, 91, 92, 93, 94, 95, 97, 98, 99, 100, 101, 102, 103, 104};
	
	/**
	 * Puts a sensors ID and name into a map.
	 * @return Map of sensor ID and name.
	 */
	public static Map<Integer, String> classMap() 
	{
        // Builds a new map on each call, keyed by application id. For example, 9 maps to
        // "OpenClosedBase" because both sit at index 6 of their arrays.
        Map<Integer, String> classes = new ConcurrentHashMap<Integer, String>();

        String[] implemented = implementedSensors();
        // Runs over the names, so impNums must have at least as many entries as implementedSensors
        // or impNums[i] throws. If an id were repeated, only the last name put for it would
        // remain.
        for (int i = 0; i < implemented.length; i++) {
            classes.put(impNums[i], implemented[i]);
        }

        return classes;
    }

	/**
	 * Gets the application class tied to the given applicationID.
	 * @param applicationID The applicationID of the sensor.
	 * @return A Class tied to the sensors applicationID
	 * @throws NotImplementedException
	 */
	public static Class<?> GetType(int applicationID) throws NotImplementedException {
		// Ids from 1 to 104 with no case (7, 8, 10, 25, 38, 50, 87, 88, 96) and any id outside
		// that range reach default and throw. GetDefaults plays no part in this lookup.
		switch (applicationID) 
		{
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
			case 16: return AccelerometerTriggeredBase.class;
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
			
			default:
				throw new NotImplementedException("ApplicationID: " + applicationID + " is not implemented");
		}
	}
	
	/**
	 * Converts the bases raw data into usable bases data
	 * @throws RuntimeException 
	 */
	public static _ApplicationBase CreateApplicationBase(int state, byte[] rawData, int applicationID) throws RuntimeException 
	{
		// state is autoboxed to Integer. The array order (state, rawData) is the argument order
		// handed to the resolved class's static Create.
		Object[] obs = {state, rawData};
		// An unknown id throws NotImplementedException here, before any reflective call is made.
		Class<?> c = GetType(applicationID);

		// The cast throws ClassCastException if Create returns an object that is not an
		// _ApplicationBase; a null result passes the cast and is returned as null.
		return (_ApplicationBase) Extensions.CallStaticMethod(c, "Create", obs);

	}

	/**
	 * Resolves the class through GetType, so an unknown id fails with the same
	 * NotImplementedException as CreateApplicationBase. It then calls that class's static
	 * getProfileType with no arguments.
	 */
	public static eApplicationProfileType ProfileType(int belroniaApplicationID) throws Exception 
	{

		Class<?> c = GetType(belroniaApplicationID);
		
		// The cast throws ClassCastException if getProfileType returns any type other than
		// eApplicationProfileType; a null result is returned as null.
		return (eApplicationProfileType)Extensions.CallStaticMethod(c, "getProfileType");
	}
}
