/*
 * Maps a gateway power-source code to one of two battery kinds.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

public enum eGatewayBattery
{
	Line(0x03),
	LiPo_Cellular(0x0C),
	;
	private final int _value;
    private eGatewayBattery(int value) {
        this._value = value;
    }
    public int Value() {
        return this._value;
    }
    
	/**
	 * Only Line, the first constant, is ever checked. Any value below 12 returns Line, and 12 or
	 * above returns LiPo_Cellular, so the null return is never reached.
	 */
	public static eGatewayBattery ToBattery(int v)
	{
		for (eGatewayBattery b : values())
		{
			if (b.Value() == v){
    			return b;
    		}
			else if (v < 0x0C){
    			return Line;
    		}
			else if (v > 0x0B){
    			return LiPo_Cellular;
    		}
		}
		return null;
	}
}
