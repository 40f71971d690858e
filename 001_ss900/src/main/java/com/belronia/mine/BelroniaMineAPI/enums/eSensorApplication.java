/*
 * Maps numeric sensor-application codes to named constants and back. A static map built once at
 * class load serves getEnum, while ToApplication scans the constants one by one. Both return null
 * for a code with no constant, such as 7 or 8. The string helpers give the names as a code-to-name
 * map, as an array sorted by name, or as an array in that map's own iteration order.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum eSensorApplication
{

	DC_Voltage_1V(1),
	Temperature(2),
	Dry_Contact(3),
	Water_Detection(4),
	Activity_Detection(5),
	Magnetic_Presence(6),
	Open_Closed(9),
	Button(11),
	Control_2_Output(12),
	Local_Alert(13),
	ID(14),
	Accelerometer_Snapshot(15),
	Accelerometer_Impact_Detection(16),
	Activity_Number(19),
	Accelerometer_Motion_Over_Time(20),
	Lux(21),
	Current_20mA(22),
	Infared_Motion(23),
	Flex(24),
	Liquid_Tape_8(26),
	Light_Detection(27),
	Compass(28),
	Humidity_Grains_Per_Pound(30),
	AC_Voltage_500(32),
	Vehicle_Detection(33),
	CO_Gas(34),
	High_Temperature(35),
	Liquid_Tape_24(36),
	Activity_Timer(42),
	Humidity(43),
	Ranger_Extender(45),
	Low_Temperature(46),
	Pulse_Counter_4_Input(47),
	Pulse_Counter_1_Input(48),
	Seat_Occupancy(51),
	Air_Flow_Detection(52),
	DC_Voltage_50V(59),
	AC_Voltage_Detection(64),
	Water_Temperature(65),
	Asset(66),
	Ultrasonic_Ranger(67),
	Pulse_Counter_2_Input(69),
	Resistance(70),
	DC_Voltage_Detection(71),
	DC_Voltage_5V(72),
	Filtered_Pulse_Counter_1_Input(73),
	DC_Voltage_10V(74),
	Accelerometer_Tilt(75),
	Basic_Control(76),
	Water_Area(78),
	Pressure50PSI(79),
	Pressure300PSI(82),
	PressureNPSI(83),
	DuctTemperature(84),
	Thermocouple(86),
	FilteredPulseCounter64(90),
	Quad_Temperature(92),
	CurrentZeroToTwentyAmp(93),
	CurrentZeroToOneFiftyAmp(94),
	VibrationMeter(95),
	Thermostat(97),
	Alta_PIR(101),
	Ultrasonic_Ranger_Industrial(105),
	Light_Sensor(107),
	Three_Phase_Current_Meter(109);
	


	/**
	 * Each constant's code must stay distinct: a repeated code would make getEnum return the later
	 * constant and ToApplication the earlier one.
	 */
	private final int _value;


	/**
	 * Filled by getStringValues, and every caller receives this same map instance.
	 */
	static Map<Integer,String> stringValues = new ConcurrentHashMap<Integer,String>();

	/**
	 * Declared before the static block, so the map already exists when the block runs after the
	 * constants are created.
	 */
	static Map<Integer,eSensorApplication> maping = new ConcurrentHashMap<Integer, eSensorApplication>();
	static
	{
		for(eSensorApplication esensEnum : eSensorApplication.values())
		{
			maping.put(esensEnum._value, esensEnum);
		}
	}

	public static Map<Integer,String> getStringValues()
	{
		for(eSensorApplication value : eSensorApplication.values())
		{
			// Puts every pair again on each call; a repeat overwrites an entry with the same
			// value, so the map keeps one entry per code.
			stringValues.put(value.Value(), value.toString());
		}
		return stringValues;
	}

	public static String[] toValueArray()
	{
		String[] vals = new String[eSensorApplication.values().length];
		for(int i=0;i<vals.length;i++)
		{
			vals[i] = eSensorApplication.values()[i].name();
		}
		// Sorted by name text, not by code, so Accelerometer_Impact_Detection (16) comes before
		// Accelerometer_Snapshot (15).
		Arrays.sort(vals);
		return vals;
	}
	
	public static String[] toImplementedValueArray()
	{
		Map<Integer,String> eVals= getStringValues();
		ArrayList<String> AppNames = new ArrayList<String>();
		
		// The order follows the ConcurrentHashMap iteration, not code or name order as in
		// toValueArray.
		for( String eVal: eVals.values())
		{
			AppNames.add(eVal);
		}

		String[] values = new String[AppNames.size()];
		
		return AppNames.toArray(values);
	}

	public static eSensorApplication getEnum(int value)
	{
		// Constant-time lookup; a code that is not listed, such as anything above 109, gives null.
		return maping.get(value);
	}

	private eSensorApplication(int value)
	{
		this._value = value;
	}

	public int Value()
	{
		return _value;
	}

	public static eSensorApplication ToApplication( int v )
	{
		// Linear scan that gives the same answer as getEnum.
		for(eSensorApplication app : eSensorApplication.values() )
			if(app.Value() == v)
				return app;

		return null;
	}
}
