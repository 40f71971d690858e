/*
 * Names gateway message types by their one-byte codes, and converts codes to constants or names.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

public enum eGatewayMessageType
{
	Data(0x00), 
	Sensor_Configuration(0x01) ,
	Sensor_List(0x02) ,
	Gateway_Configuration_Updated(0x03),
	Network_Was_Reset(0x04),
	Gateway_Configuration(0x08),
	Status_Information(0x0A),
	Startup_Message(0x0B)
	;
	private final int _value;
    private eGatewayMessageType(int value) {
        this._value = value;
    }
    public int Value() {
        return this._value;
    }
    
	/**
	 * Returns null for codes with no constant, such as 5 to 7 and 9.
	 */
	public static eGatewayMessageType ToMessageType(int v){
		for (eGatewayMessageType mt : values())
		{
			if (mt.Value() == v){
    			return mt;
    		}
		}
		return null;
	}
	
	@Override
	public String toString(){
		return this.name();
	}
	
	/**
	 * For a code with no constant, ToMessageType returns null, and calling name() on it throws a
	 * NullPointerException.
	 */
	public static String toString(int i){
		return ToMessageType(i).name();
	}
}
