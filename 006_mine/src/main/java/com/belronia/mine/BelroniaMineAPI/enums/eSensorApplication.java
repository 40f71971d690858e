/*
 * Maps sensor application codes to constants in two ways. The static block fills maping once, and
 * getEnum reads from it. ToApplication scans values() instead. Both return null for an unknown
 * code. getStringValues fills stringValues with code-to-name entries, and toImplementedValueArray
 * reads names from that map. toValueArray gives the names sorted.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum eSensorApplication
{
	DC_Voltage_1V(0x01),
	Temperature(0x02),
	Dry_Contact(0x03),
	Water_Detection(0x04),
	Activity_Detection(0x05),
	Magnetic_Presence(0x06),
	Open_Closed(0x09),
	Button(0x0B),
	Control_2_Output(0x0C),
	Attention(0x0D),
	ID(0x0E),
	Accelerometer_Snapshot(0x0F),
	Accelerometer_Impact_Detection(0x10),
	Activity_Number(0x13),
	Accelerometer_Motion_Over_Time(0x14),
	Lux(0x15),
	Current_20mA(0x16),
	Infared_Motion(0x17),
	Flex(0x18),
	Liquid_Tape_8(0x1A),
	Light_Detection(0x1B), 
	Compass(0x1C), 
	Humidity_Grains_Per_Pound(0x1E),
	AC_Voltage_500(0x20), 
	Vehicle_Detection(0x21), 
	CO_Gas(0x22), 
	High_Temperature(0x23),  
	Liquid_Tape_24(0x24),
	Vehicle_Counter(0x27),
	Vehicle_Speed(0x28),
	Pressure(0x29), 
	Activity_Timer(0x2A), 
	Humidity(0x2B), 
	SmartRanger(0x2D),
	Low_Temperature(0x2E),
	Pulse_Counter_4_Input(0x2F),
	Pulse_Counter_1_Input(0x30),
	Seat_Occupancy(0x33),
	Air_Flow_Detection(0x34),
	Current_1mA(0x37),
	DC_Voltage_50V(0x3B),
	WeightedActivity(0x3C),
	AC_Voltage_Detection(0x40),
	Water_Temperature(0x41),
	Asset(0x42),
	Pulse_Counter_2_Input(0x45),
	Resistance(0x46),
	DC_Voltage_Detection(0x47),
	DC_Voltage_5V(0x48),
	Filtered_Pulse_Counter_1_Input(0x49),
	DC_Voltage_10V(0x4A),
	Accelerometer_Tilt(0x4B),
	Pressure50PSI(0x4F),
	CTPower(0x51),
	Pressure300PSI(0x52),
	PressureNPSI(0x53),
	DuctTemperature(0x54),
	ShortRangeAsset(0x55),
	Current(0x59),
	FilteredPulseCounter64(0x5A),
	CurrentZeroToTwentyAmp(0x5D),
	CurrentZeroToOneFiftyAmp(0x5E),
	VibrationMeter(0x5F),
	DeltaResistance(0x63)
	;
	
	private final int _value;
	/**
	 * Shared mutable map that stays empty until getStringValues first runs. getStringValues
	 * returns this same map, so a change any caller makes to it is seen by every later caller.
	 */
	static Map<Integer, String> stringValues = new ConcurrentHashMap<Integer,String>();
	
    /**
     * Puts every constant into the map again on each call. Keys are codes and values are names, so
     * repeated calls only overwrite entries with identical ones.
     */
    public static Map<Integer, String> getStringValues(){
    	for (eSensorApplication value : eSensorApplication.values()){
    		stringValues.put(value.Value(), value.toString());
    	}
    	
    	return stringValues;
    }

    private eSensorApplication(int value) {
        this._value = value;

    }

    public int Value() {
        return this._value;
    }
    
    /**
     * Case-sensitive sort: 'T' sorts before 'o', so "CTPower" comes before "Compass".
     */
    public static String[] toValueArray(){
    	String[] vals = new String[eSensorApplication.values().length];
    	for (int i = 0; i < vals.length;i++){
    		vals[i] = eSensorApplication.values()[i].name();
    	}
    	Arrays.sort(vals);
    	return vals;
    }
    
    /**
     * The names follow the ConcurrentHashMap's iteration order, which matches neither declaration
     * nor sorted order. Since getStringValues has just added every constant, the array holds the
     * same names as toValueArray.
     */
    public static String[] toImplementedValueArray(){
    	Map<Integer, String> eVals = getStringValues();
    	List<String> AppNames = new ArrayList<String>();
    	for (String eVal : eVals.values()){
    		AppNames.add(eVal);
    	}
    	String[] values = new String[AppNames.size()];
    	return AppNames.toArray(values);
    }
    
    /**
     * This field is declared before the static block, so it already exists when that block fills
     * it. By then, every enum constant has been built, so values() is complete.
     */
    static Map<Integer, eSensorApplication> maping = new ConcurrentHashMap<Integer, eSensorApplication>();

    static 
    {
	    for(eSensorApplication esensEnum : eSensorApplication.values()) 
	    {
	    	maping.put(esensEnum._value, esensEnum);
	    }
    }   

	/**
	 * The int is autoboxed to an Integer key. A code with no constant returns null.
	 */
	public static eSensorApplication getEnum(int value)
	{
		return (eSensorApplication)maping.get(value);
	}
    
    /**
     * Gives the same result as getEnum, but by scanning every constant in turn instead of using
     * the map.
     */
    public static eSensorApplication ToApplication(int v){
    	for (eSensorApplication application : eSensorApplication.values()){
    		if (application.Value() == v){
    			return application;
    		}
    	}
    	
    	return null;
    }
}
