/*
 * Names three gateway power modes by code.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

public enum eGatewayPowerMode
{
	Standard(0), 
	Force_Low_Power(0x01) ,
	Force_High_Power(0x02) ,
	
	;

	private final int _value;
    private eGatewayPowerMode(int value) {
        this._value = value;
    }
    public int Value() {
        return this._value;
    }
    
	/**
	 * This is an instance method that ignores the constant it is called on. It returns the mode
	 * whose code equals v, or null.
	 */
	public eGatewayPowerMode ToPowerMode(int v){
		for (eGatewayPowerMode c : values()){
    		if (c.Value() == v){
    			return c;
    		}
    	}
    	return null;
	}
}
