/*
 * Names configuration sections by their numeric codes.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

public enum eConfigSection
{
	General_1(24), 
	General_2(25), 
	Profile_1(28),
	Profile_2(29);

	private final int _value;
    private eConfigSection(int value) {
        this._value = value;
    }
    public int Value() {
        return this._value;
    }
	
    /**
     * Linear search over the four constants. Any code other than 24, 25, 28 or 29 returns null.
     */
    public static eConfigSection ToConfig(int v){
    	for (eConfigSection c :  eConfigSection.values()){
    		if (c.Value() == v){
    			return c;
    		}
    	}
    	
    	return null;
    }
}
