/*
 * Names gateway types by numeric code and offers two lookups. toValue needs an exact match and can
 * return null. LookUp is a switch that also maps some extra codes and falls back to USBService.
 * toValueArray lists the names in sorted order.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

import java.util.Arrays;

public enum eGatewayType
{
	USBService(2), 
	POEX(3),
	Ethernet_3_0(7),
	iMetrikCellOpenSIM(8),
	MoWiSensor(11),
	SensorInterfaceBoard(12),
	ModbusGateway(15),
	CGW2Verizon(17),
	CGW2Dev(18),
	IonCellGateway(21),
	CGW3USCellular(22),
	CGW3SprintA(23),
	CGW3GPRSINT(24),
	CGW33gNorthAmerica(25),
	CGW33gInternational(26),
	CGW33gURB(27)
	;
	
	private final int _value;
    private eGatewayType(int value) {
        this._value = value;
    }
    public int Value() {
        return this._value;
    }
    
    /**
     * The sort is case-sensitive by character code, so names that begin with an uppercase letter,
     * such as "POEX", come before "iMetrikCellOpenSIM". Array positions therefore follow neither
     * declaration order nor code values.
     */
    public static String[] toValueArray(){
    	String[] vals = new String[eGatewayType.values().length];
    	for (int i = 0; i < vals.length;i++){
    		vals[i] = eGatewayType.values()[i].name();
    	}
    	Arrays.sort(vals);
    	return vals;
    }
    /**
     * This is an instance method that ignores the constant it is called on. Unlisted codes return
     * null.
     */
    public eGatewayType toValue(int v){
    	for (eGatewayType c :  eGatewayType.values()){
    		if (c.Value() == v){
    			return c;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Unlike toValue, this never returns null. It also maps 1 to USBService and 10 to MoWiSensor,
     * and any unlisted value, such as 4, falls back to USBService.
     */
    public static eGatewayType LookUp(int eGatewayTypeValue)
	{
    	// A new constant must also get a case here. Otherwise its code falls to the default and
    	// comes back as USBService.
    	switch (eGatewayTypeValue)
    	{
    		case 1:
    		case 2:
    			return USBService;
    		case 3:
    			return POEX;
    		case 7:
    			return Ethernet_3_0;
    		case 8:
    			return iMetrikCellOpenSIM;
    		case 11:
    		case 10:
    			return MoWiSensor;
    		case 12:
    			return SensorInterfaceBoard;
    		case 15:
    			return ModbusGateway;
    		case 17:
    			return CGW2Verizon;
    		case 18:
    			return CGW2Dev;
    		case 21: 
    			return IonCellGateway;
    		case 22: 
    			return CGW3USCellular;
    		case 23: 
    			return CGW3SprintA;
    		case 24: 
    			return CGW3GPRSINT;
    		case 25: 
    			return CGW33gNorthAmerica;
    		case 26: 
    			return CGW33gInternational;
    		case 27:
    			return CGW33gURB;
    			
    		default:
    			return USBService;
    	}
	}
}
