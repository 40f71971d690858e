/*
 * Names sensor battery types by their numeric codes.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

public enum eSensorBattery
{
	Line(0x03),
	CR2032(0x01),
	AAx2(0x02),
	AAx1(0x06),
	AAx1r(0x07),
	CR123(0x09),
	G2_CR2032(0x0E),
	G2_AAx2(0x0F),
	G2_AAx1(0x10),
	
	;

	private final int _value;
    private eSensorBattery(int value) {
        this._value = value;
    }
    public int Value() {
        return this._value;
    }
    
	/**
	 * This is an instance method that ignores the constant it is called on. It returns the battery
	 * whose code equals v, or null.
	 */
	public eSensorBattery toValue(int v){
		for (eSensorBattery c : values()){
    		if (c.Value() == v){
    			return c;
    		}
    	}
    	return null;
	}
	

}
