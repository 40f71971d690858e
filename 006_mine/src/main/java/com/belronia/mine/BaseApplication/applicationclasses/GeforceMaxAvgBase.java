/*
 * Decodes a 16-byte reading into eight per-axis maximum and mean values, exposes them as named
 * data, and maps a sensor's configuration fields to and from user settings. Create reads eight
 * unsigned 16-bit fields and scales each down by 1000, and getData returns them with labels in the
 * same order. SensorEdit clamps each non-null argument, writes it into a fixed Sensor field and
 * marks that field's config group dirty. The X, Y, Z and magnitude deltas reuse the threshold,
 * hysteresis and Calibration4 fields, scaled by 1000, and the static getters at the end undo that
 * scaling.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GeforceMaxAvgBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 126;
	private static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType() { return ProfileType; }
	
	private Double XMax;
	public Double getXMax() { return XMax; }
	public void setXMax(Double XMax) { this.XMax = XMax; }
	private Double YMax;
	public Double getYMax() { return YMax; }
	public void setYMax(Double YMax) { this.YMax = YMax; }
	private Double ZMax;
	public Double getZMax() { return ZMax; }
	public void setZMax(Double ZMax) { this.ZMax = ZMax; }
	private Double MagnitudeMax;
	public Double getMagnitudeMax() { return MagnitudeMax; }
	public void setMagnitudeMax(Double MagnitudeMax) { this.MagnitudeMax = MagnitudeMax; }
	private Double XMean;
	public Double getXMean() { return XMean; }
	public void setXMean(Double XMean) { this.XMean = XMean; }
	private Double YMean;
	public Double getYMean() { return YMean; }
	public void setYMean(Double YMean) { this.YMean = YMean; }
	private Double ZMean;
	public Double getZMean() { return ZMean; }
	public void setZMean(Double ZMean) { this.ZMean = ZMean; }
	private Double MagnitudeMean;
	public Double getMagnitudeMean() { return MagnitudeMean; }
	public void setMagnitudeMean(Double MagnitudeMean) { this.MagnitudeMean = MagnitudeMean; }
	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum[]{
			new Datum("XMax", XMax),
			new Datum("YMax", YMax),
			new Datum("ZMax", ZMax),
			new Datum("MagnitudeMax", MagnitudeMax),
			new Datum("XMean", XMean),
			new Datum("YMean", YMean),
			new Datum("ZMean", ZMean),
			new Datum("MagnitudeMean", MagnitudeMean)
		});
	}
	/**
	 * The fields sit at even offsets 0 to 14, so rawData needs at least 16 bytes. Each unsigned
	 * value is divided by 1000, so a raw 1500 becomes 1.5.
	 */
	public static GeforceMaxAvgBase Create(int state, byte[] rawData) throws Exception
	{
		GeforceMaxAvgBase obj = new GeforceMaxAvgBase();
		obj.XMax = BitConverter.ToUInt16(rawData, 0) / 1000.0;
		obj.YMax = BitConverter.ToUInt16(rawData, 2) / 1000.0;
		obj.ZMax = BitConverter.ToUInt16(rawData, 4) / 1000.0;
		obj.MagnitudeMax = BitConverter.ToUInt16(rawData, 6) / 1000.0;
		obj.XMean = BitConverter.ToUInt16(rawData, 8) / 1000.0;
		obj.YMean = BitConverter.ToUInt16(rawData, 10) / 1000.0;
		obj.ZMean = BitConverter.ToUInt16(rawData, 12) / 1000.0;
		obj.MagnitudeMean = BitConverter.ToUInt16(rawData, 14) / 1000.0;
		return obj;
	}
/**
 * Starts from the base defaults and overrides the threshold and calibration slots. Calibration1
 * and Calibration3 hold the output data rate and re-arm time that SensorEdit writes, so their
 * defaults are 49 and 60.
 */
public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform) {
	
	Map<String,Object> dic = _ApplicationBase.GetDefaults(version, platform);	
	
	dic.put("DefaultHysteresis",(long)0);
	dic.put("DefaultMaximumThreshold",(long)0);
	dic.put("DefaultMinimumThreshold",(long)0);
	dic.put("DefaultCalibration1",(long)49);
	dic.put("DefaultCalibration2",(long)0);
	dic.put("DefaultCalibration3",(long)60);
	dic.put("DefaultCalibration4",(long)0);
	
	return dic;
}


/**
 * A null argument leaves its field untouched. A group flag turns true only when one of its fields
 * is written. All four dirty setters are called at the end, including with false.
 */
public static void SensorEdit(
Sensor sens, 
Double heartBeat,
Double awareStateHeartBeat,
Double xDeltaValue,
Double yDeltaValue,
Double zDeltaValue,
Double magDeltaValue,
Integer outputDataRate,
Integer accelerometerMode,
Integer reArmTime,
Integer failedTransmissionsBeforeLinkMode
) {
	
	GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);	
	Boolean generalConfig1 = false;
	Boolean generalConfig2 = false;
	Boolean profileConfig1 = false;
	Boolean profileConfig2 = false;
	
	
	if(heartBeat != null)
	{
		// The value is clamped to 0.017 through 720, so 1000 becomes 720.
		if( heartBeat < 0.017 ) heartBeat = 0.017;
		if( heartBeat > 12*60 ) heartBeat = (double)12*60;
		
		// When both intervals are given, the aware-state value is capped at the heartbeat. When
		// only the heartbeat is given, an existing larger active-state interval is lowered to it:
		// a heartbeat of 5 with an active interval of 10 gives 5.
		if(awareStateHeartBeat != null){
			if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
		}else{
			if(heartBeat < sens.getActiveStateInterval()){
				sens.setActiveStateInterval( heartBeat != null ? (Double)heartBeat : (Double)_ApplicationBase.DefaultReportInterval ); 
			}
		}
			
		sens.ReportInterval = heartBeat != null ? (Double)heartBeat : (Double)_ApplicationBase.DefaultReportInterval;
		generalConfig1 = true;
	}
	
	// After clamping, the aware-state interval is capped at the new heartbeat or at the sensor's
	// current ReportInterval. For example, 30 against a ReportInterval of 10 stores 10.
	if(awareStateHeartBeat != null)
	{
		if( awareStateHeartBeat < 0.017 ) awareStateHeartBeat = 0.017;
		if( awareStateHeartBeat > 12*60 ) awareStateHeartBeat = (double)12*60;
		
		if(heartBeat != null){
			if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
		}else{
			if(sens.ReportInterval < awareStateHeartBeat) awareStateHeartBeat = sens.ReportInterval;
		}
		
		sens.setActiveStateInterval( awareStateHeartBeat != null ? (Double)awareStateHeartBeat : (Double)_ApplicationBase.DefaultActiveStateInterval);
		generalConfig1 = true;
	}
	
	
	// Each axis delta is clamped to 0 through 8 and stored times 1000, so 2.5 becomes 2500. X, Y
	// and Z go into MaximumThreshold, MinimumThreshold and Hysteresis, which belong to profile
	// config 1.
	if( xDeltaValue != null )
	{
		if( xDeltaValue < 0 ) xDeltaValue = 0.0;
		if( xDeltaValue > 8 ) xDeltaValue = (double)8;
		// The cast truncates, so 0.0015 gives 1.5 and is stored as 1.
		sens.MaximumThreshold = (long)(xDeltaValue *1000);
		profileConfig1 = true;
	}
	
	
	if( yDeltaValue != null )
	{
		if( yDeltaValue < 0 ) yDeltaValue = 0.0;
		if( yDeltaValue > 8 ) yDeltaValue = (double)8;
		sens.MinimumThreshold = (long)(yDeltaValue *1000);
		profileConfig1 = true;
	}
	
	
	if( zDeltaValue != null )
	{
		if( zDeltaValue < 0 ) zDeltaValue = 0.0;
		if( zDeltaValue > 8 ) zDeltaValue = (double)8;
		sens.Hysteresis = (long)(zDeltaValue *1000);
		profileConfig1 = true;
	}
	
	
	// The magnitude delta uses the same scaling but lands in Calibration4, which belongs to
	// profile config 2.
	if( magDeltaValue != null )
	{
		if( magDeltaValue < 0 ) magDeltaValue = 0.0;
		if( magDeltaValue > 8 ) magDeltaValue = (double)8;
		sens.Calibration4 = (long)(magDeltaValue *1000);
		profileConfig2 = true;
	}
	
	// Output data rate and accelerometer mode are copied as given, without clamping.
	if( outputDataRate != null ){
		sens.Calibration1 = (long)outputDataRate;
		profileConfig2 = true;
	}
	
	if( accelerometerMode != null ){
		sens.Calibration2 = (long)accelerometerMode;
		profileConfig2 = true;
	}
	
	// The re-arm time is clamped to 0 through 600 before it is stored in Calibration3.
	if( reArmTime != null ){
		if( reArmTime < 0 ) reArmTime =  (int)0;
		if( reArmTime > 600 ) reArmTime = (int)600;
		
		sens.Calibration3 = (long)reArmTime;
		profileConfig2 = true;
	}
	
	// The count is clamped to 0 through 10 and stored in Recovery, which belongs to general config
	// 2.
	if(failedTransmissionsBeforeLinkMode != null){
		if(failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = (int)0;
		if(failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;
		
		sens.Recovery = failedTransmissionsBeforeLinkMode != null ? (long)failedTransmissionsBeforeLinkMode : (long)_ApplicationBase.DefaultRecovery;
		generalConfig2 = true;
	}
	
	sens.setGeneralConfig1Dirty(generalConfig1);
	sens.setGeneralConfig2Dirty(generalConfig2);
	sens.setProfileConfig1Dirty(profileConfig1);
	sens.setProfileConfig2Dirty(profileConfig2);
}

/**
 * Each getter reverses the ×1000 scaling, so a stored 2500 reads back as 2.5.
 */
public static double getXDeltaValue(Sensor sensor){
	return sensor.MaximumThreshold / 1000.0;
}

public static double getYDeltaValue(Sensor sensor){
	return sensor.MinimumThreshold / 1000.0;
}

public static double getZDeltaValue(Sensor sensor){
	return sensor.Hysteresis / 1000.0;
}

public static double getMagDeltaValue(Sensor sensor){
	return sensor.Calibration4 / 1000.0;
}

/**
 * These three return the calibration slots unscaled, exactly as SensorEdit stored them.
 */
public static long getOutputDataRate(Sensor sensor){
	return sensor.Calibration1;
}

public static long getAccelerometerMode(Sensor sensor){
	return sensor.Calibration2;
}

public static long getReArmTime(Sensor sensor){
	return sensor.Calibration3;
}


}
