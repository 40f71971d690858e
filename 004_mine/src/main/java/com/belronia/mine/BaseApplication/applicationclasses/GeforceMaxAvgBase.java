/*
 * Decodes a 16-byte report into four maximum and four mean acceleration values, and maps user
 * settings onto the generic Sensor threshold, calibration and recovery fields. Create fills the
 * eight Double properties, and getData lists them in the same order. SensorEdit clamps each
 * supplied setting, writes it into a reused Sensor field and flags which of four configuration
 * groups changed. The static getters read those fields back with the inverse scaling, and
 * GetDefaults supplies their starting values on top of the base-class defaults.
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

	//Properties
	private Double XMax;
	public Double getXMax() {
		return XMax;
	}
	public void setXMax(Double XMax) {
		this.XMax = XMax;
	}
	
	private Double YMax;
	public Double getYMax() {
		return YMax;
	}
	public void setYMax(Double YMax) {
		this.YMax = YMax;
	}
	
	private Double ZMax;
	public Double getZMax() {
		return ZMax;
	}
	public void setZMax(Double ZMax) {
		this.ZMax = ZMax;
	}
	
	private Double MagnitudeMax;
	public Double getMagnitudeMax() {
		return MagnitudeMax;
	}
	public void setMagnitudeMax(Double MagnitudeMax) {
		this.MagnitudeMax = MagnitudeMax;
	}
	
	private Double XMean;
	public Double getXMean() {
		return XMean;
	}
	public void setXMean(Double XMean) {
		this.XMean = XMean;
	}
	
	private Double YMean;
	public Double getYMean() {
		return YMean;
	}
	public void setYMean(Double YMean) {
		this.YMean = YMean;
	}
	
	private Double ZMean;
	public Double getZMean() {
		return ZMean;
	}
	public void setZMean(Double ZMean) {
		this.ZMean = ZMean;
	}
	
	private Double MagnitudeMean;
	public Double getMagnitudeMean() {
		return MagnitudeMean;
	}
	public void setMagnitudeMean(Double MagnitudeMean) {
		this.MagnitudeMean = MagnitudeMean;
	}

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	//Methods
	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum("XMax", XMax),
				new Datum("YMax", YMax),
				new Datum("ZMax", ZMax),
				new Datum("MagnitudeMax", MagnitudeMax),
				new Datum("XMean", XMean),
				new Datum("YMean", YMean),
				new Datum("ZMean", ZMean),
				new Datum("MagnitudeMean", MagnitudeMean));
	}

	//Methods
	public static GeforceMaxAvgBase Create(int state, byte[] rawData) throws Exception
	{
		// Each byte pair from offset 0 to 14 is read as an unsigned 16-bit value and divided by
		// 1000, so 16 bytes are read in all: raw 1500 becomes 1.5, and the largest possible value
		// is 65.535.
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

	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		// Overrides the base defaults for the same fields that SensorEdit and the getters use; for
		// example the default of 60 lands in Calibration3, which getReArmTime returns.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		
		dic.put("DefaultHysteresis", 0L);
		dic.put("DefaultMaximumThreshold", 0L);
		dic.put("DefaultMinimumThreshold", 0L);
		dic.put("DefaultCalibration1", 49L);
		dic.put("DefaultCalibration2", 0L);
		dic.put("DefaultCalibration3", 60L);
		dic.put("DefaultCalibration4", 0L);
		
		return dic;
	}

	public static void SensorEdit(Sensor sens,
				Double heartBeat,
				Double awareStateHeartBeat,
				Double xDeltaValue,
				Double yDeltaValue,
				Double zDeltaValue,
				Double magDeltaValue,
				Integer outputDataRate,
				Integer accelerometerMode,
				Integer reArmTime,
				Integer failedTransmissionsBeforeLinkMode)
	{
		GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		
		// Each flag covers one configuration group and is set only by a branch whose argument was
		// supplied; all four are passed to the sensor at the end, so an untouched group gets
		// false.
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;
		
		if (heartBeat != null)
		{
			// Heartbeats are minutes clamped to 0.017..720, and the aware interval is kept no
			// longer than the report interval. With heartBeat 10 and awareStateHeartBeat 15, the
			// aware value becomes 10. With no aware value and a current active interval of 20, the
			// sensor's interval is lowered to 10.
			if (heartBeat < 0.017) { heartBeat = 0.017; }
			if (heartBeat > 720) { heartBeat = 720.0; }
			
			if (awareStateHeartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			}
			else
			{
				if (heartBeat < sens.getActiveStateInterval())
				{
					sens.setActiveStateInterval((heartBeat != null) ? heartBeat
							: _ApplicationBase.DefaultReportInterval);
				}
			}
			
			sens.ReportInterval = (heartBeat != null) ? heartBeat
					: _ApplicationBase.DefaultReportInterval;
			generalConfig1 = true;
		}
		
		if (awareStateHeartBeat != null)
		{
			// Clamped the same way, then capped by this call's heartBeat or, if none was given, by
			// the stored ReportInterval.
			if (awareStateHeartBeat < 0.017) { awareStateHeartBeat = 0.017; }
			if (awareStateHeartBeat > 720) { awareStateHeartBeat = 720.0; }
			
			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			}
			else
			{
				if (sens.ReportInterval < awareStateHeartBeat)
				{
					awareStateHeartBeat = sens.ReportInterval;
				}
			}
			
			sens.setActiveStateInterval((awareStateHeartBeat != null) ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);
			generalConfig1 = true;
		}
		
		if (xDeltaValue != null)
		{
			// All four deltas share 0..8 and are stored in thousandths in reused fields: X in
			// MaximumThreshold, Y in MinimumThreshold, Z in Hysteresis and magnitude in
			// Calibration4. 2.5 becomes 2500, and the cast truncates finer fractions.
			if (xDeltaValue < 0) { xDeltaValue = 0.0; }
			if (xDeltaValue > 8) { xDeltaValue = 8.0; }
			
			sens.MaximumThreshold = (long)(xDeltaValue * 1000.0);
			profileConfig1 = true;
		}
		
		if (yDeltaValue != null)
		{
			if (yDeltaValue < 0) { yDeltaValue = 0.0; }
			if (yDeltaValue > 8) { yDeltaValue = 8.0; }
			
			sens.MinimumThreshold = (long)(yDeltaValue * 1000.0);
			profileConfig1 = true;
		}
		
		if (zDeltaValue != null)
		{
			if (zDeltaValue < 0) { zDeltaValue = 0.0; }
			if (zDeltaValue > 8) { zDeltaValue = 8.0; }
			
			sens.Hysteresis = (long)(zDeltaValue * 1000.0);
			profileConfig1 = true;
		}
		
		if (magDeltaValue != null)
		{
			if (magDeltaValue < 0) { magDeltaValue = 0.0; }
			if (magDeltaValue > 8) { magDeltaValue = 8.0; }
			
			sens.Calibration4 = (long)(magDeltaValue * 1000.0);
			profileConfig2 = true;
		}
		
		if (outputDataRate != null)
		{
			// Output data rate and accelerometer mode are copied without range checks.
			sens.Calibration1 = outputDataRate;
			profileConfig2 = true;
		}
		
		if (accelerometerMode != null)
		{
			sens.Calibration2 = accelerometerMode;
			profileConfig2 = true;
		}
		
		if(reArmTime != null)
		{			
			if(reArmTime < 0)
			{
				reArmTime = 0;
			}
			
			//re-arm time may not exceed the heartbeat, in seconds
			int _heartbeat = (int) (((heartBeat != null) ? heartBeat : sens.ReportInterval) * 60.0);
			
			// The cap is the heartbeat in whole seconds, taken from this call or else from the
			// stored ReportInterval: heartBeat 0.5 gives 30, so a reArmTime of 45 is stored as 30.
			if(reArmTime > _heartbeat)
			{
				reArmTime = _heartbeat;
			}
			
			sens.Calibration3 = reArmTime;
			profileConfig2 = true;
		}
		
		if (failedTransmissionsBeforeLinkMode != null)
		{
			// Clamped to 0..10 and stored in Recovery, which belongs to general group 2 rather
			// than a profile group.
			if (failedTransmissionsBeforeLinkMode < 0) { failedTransmissionsBeforeLinkMode = 0; }
			if (failedTransmissionsBeforeLinkMode > 10) { failedTransmissionsBeforeLinkMode = 10; }
			
			sens.Recovery = (failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode : DefaultRecovery;
			generalConfig2 = true;
		}	
		
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
	}
	
	/**
	 * Dividing by 1000 undoes SensorEdit's scaling, so 2500 reads back as 2.5.
	 */
	public static double getXDeltaValue(Sensor sensor)
	{
		return sensor.MaximumThreshold / 1000.0;
	}
	
	public static double getYDeltaValue(Sensor sensor)
	{
		return sensor.MinimumThreshold  / 1000.0;
	}
	
	public static double getZDeltaValue(Sensor sensor)
	{
		return sensor.Hysteresis / 1000.0;
	}
	
	public static double getMagDeltaValue(Sensor sensor)
	{
		return sensor.Calibration4 / 1000.0;
	}
	
	public static long getOutputDataRate(Sensor sensor)
	{
		return sensor.Calibration1;
	}
	
	public static long getAccelerometerMode(Sensor sensor)
	{
		return sensor.Calibration2;
	}
	
	public static long getReArmTime(Sensor sensor)
	{
		return sensor.Calibration3;
	}
}
