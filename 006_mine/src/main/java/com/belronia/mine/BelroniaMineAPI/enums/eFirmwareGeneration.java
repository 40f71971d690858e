/*
 * Numbers firmware generations 1 to 4 and can list their names.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

public enum eFirmwareGeneration
	{
		Commercial(1),
		Alta(2),
		Wifi(3),
		POEX(4),
		;
	private final int _value;
    private eFirmwareGeneration(int value) {
        this._value = value;
    }
    public int Value() {
        return this._value;
    }

    /**
     * This is an instance method, so it must be called on some constant. It ignores that constant
     * and returns the one whose code equals v, or null.
     */
    public eFirmwareGeneration toValue(int v){
    	for (eFirmwareGeneration c :  eFirmwareGeneration.values()){
    		if (c.Value() == v){
    			return c;
    		}
    	}
    	return null;
    }
    
	/**
	 * Names come out in declaration order, not sorted. eGatewayType.toValueArray sorts its names.
	 */
	public static String[] toValueArray(){
		String[] vals = new String[eFirmwareGeneration.values().length];
 		for (int i = 0; i < vals.length;i++){
    		vals[i] = eFirmwareGeneration.values()[i].name();
    	}
    	return vals;
	}
    
}
