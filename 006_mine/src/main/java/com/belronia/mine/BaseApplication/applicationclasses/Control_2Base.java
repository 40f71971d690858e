/*
 * Defines an interval-profile application with ID 37 that carries no decoded values: getData
 * returns an empty list, and GetDefaults returns the shared default map unchanged.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Control_2Base extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 37;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}
	@Override
	public List<Datum> getData() {
		return Arrays.asList(
				);
	}

	public List<Datum> Data;

	/**
	 * Returns a fresh instance without reading state or rawData.
	 */
	public static Control_2Base Create(int state, byte[] rawData) throws Exception
	{
		Control_2Base obj= new Control_2Base();

		
		return obj;
	}
	
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String, Object> dic =  _ApplicationBase.GetDefaults(version, platform);
		
		return dic;
	}	
	
}
