/*
 * Decodes a payload of two 16-bit readings and eight flag bits into an instance, and edits a
 * device's settings, which sit in seven 32-bit words held on a Sensor. Create fills the fields,
 * and getData lists them as named Datum values. Every register setter reads one word from the
 * Sensor, clears one 8-bit lane, ORs in a new value and writes the whole word back, while the
 * matching getter masks, shifts and scales that lane. SensorEdit clamps the caller's values,
 * reconciles them with each other and with what the Sensor already holds, writes them through
 * those setters, then sets four dirty flags on the Sensor. Calibration builds an 8-byte command
 * frame, and GetDefaults adds default register words to the base map.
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

public class ThermostatBase extends _ApplicationBase {

	public static final long BelroniaApplicationID = 97;


	/**
	 * Static and public, so one value is shared by every instance and any code can reassign it;
	 * getProfileType returns whatever it holds at call time.
	 */
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType(){
			return ProfileType;
	}
	
	/**
	 * Create sets this from the 16-bit value at offset 0 divided by 100, so raw 2150 gives 21.5.
	 */
	public double Temperature;
	public double getTemperature(){
			return this.Temperature;
	}
	public void setTemperature( double Temperature){
			this.Temperature = Temperature;
	}
	
	/**
	 * Create sets this from the 16-bit value at offset 2, scaled the same way as Temperature.
	 */
	public double Humidity;
	public double getHumidity(){
			return this.Humidity;
	}
	public void setHumidity(double Humidity){
			this.Humidity = Humidity;
	}
	
	/**
	 * This flag and the seven after it each mirror one bit of payload byte 4, in declaration
	 * order, from bit 0 for Heater up to bit 7 for SettingsLockout.
	 */
	public boolean Heater;
	public boolean isHeater(){
			return this.Heater;
	}
	public void setHeater( boolean Heater){
			this.Heater = Heater;
	}
	
	public boolean Cooler;
	public boolean isCooler(){
			return this.Cooler;
	}
	public void setCooler( boolean Cooler){
			this.Cooler = Cooler;
	}
	
	public boolean FanState;
	public boolean isFanState(){
			return this.FanState;
	}
	public void setFanState( boolean FanState){
			this.FanState = FanState;
	}
	
	public boolean OccupancyState;
	public boolean isOccupancyState(){
			return this.OccupancyState;
	}
	public void setOccupancyState( boolean OccupancyState){
			this.OccupancyState = OccupancyState;
	}
	
	public boolean FanOverride;
	public boolean isFanOverride(){
			return this.FanOverride;
	}
	public void setFanOverride( boolean FanOverride){
			this.FanOverride = FanOverride;
	}
	
	public boolean OccupiedOverride;
	public boolean isOccupiedOverride(){
			return this.OccupiedOverride;
	}
	public void setOccupiedOverride( boolean OccupiedOverride){
			this.OccupiedOverride = OccupiedOverride;
	}
	
	public boolean UnoccupiedOverride;
	public boolean isUnoccupiedOverride(){
			return this.UnoccupiedOverride;
	}
	public void setUnoccupiedOverride( boolean UnoccupiedOverride){
			this.UnoccupiedOverride = UnoccupiedOverride;
	}
	
	public boolean SettingsLockout;
	public boolean isSettingsLockout(){
			return this.SettingsLockout;
	}
	public void setSettingsLockout( boolean SettingsLockout){
			this.SettingsLockout = SettingsLockout;
	}
	
	public List<Datum> Data;
	
	@Override
	public List<Datum> getData()
	{
		// Builds a new list from the current field values on each call, with the booleans and
		// doubles boxed into each Datum. Later field changes do not show in a list already
		// returned. Arrays.asList gives a fixed-size list, so add or remove on it throws
		// UnsupportedOperationException.
		List<Datum> data = Arrays.asList(
				new Datum("Temperature", this.Temperature)
				, new Datum("Humidity", this.Humidity)
				, new Datum("Heater", this.Heater)
				, new Datum("Cooler", this.Cooler)
				, new Datum("FanState", this.FanState)
				, new Datum("OccupancyState", this.OccupancyState)
				, new Datum("FanOverride", this.FanOverride)
				, new Datum("OccupiedOverride", this.OccupiedOverride)
				, new Datum("UnoccupiedOverride", this.UnoccupiedOverride)
				, new Datum("SettingsLockout", this.SettingsLockout)
				);
			return  data;
	}
		
	/**
	 * rawData needs at least five bytes, because byte 4 is read directly and a shorter array
	 * throws ArrayIndexOutOfBoundsException there.
	 */
	public static ThermostatBase Create(int state, byte[] rawData ) throws Exception
	{
	
		ThermostatBase obj = new ThermostatBase();

		
		obj.Temperature = (BitConverter.toInt16(rawData,0 )) / 100.0;
		
		obj.Humidity = (BitConverter.toInt16(rawData,2 )) / 100.0;
		
		// GetBit counts from the least significant bit, so a byte 4 of 0x05 sets Heater and
		// FanState and clears the other six flags.
		obj.Heater = GetBit(rawData[4],0);
		obj.Cooler = GetBit(rawData[4],1);
		obj.FanState = GetBit(rawData[4],2);
		obj.OccupancyState = GetBit(rawData[4],3);
		obj.FanOverride = GetBit(rawData[4],4);
		obj.OccupiedOverride = GetBit(rawData[4],5);
		obj.UnoccupiedOverride = GetBit(rawData[4],6);
		obj.SettingsLockout = GetBit(rawData[4],7);
		
		
		return obj;
	}

	/**
	 * Get bit based on position 
	 */
	public static boolean  GetBit(byte b, int bitnumber)
	{
		// b is sign-extended to int before the AND, but the mask has a single bit set, so bits 0
		// to 7 test correctly. For example, 0x85 with bitnumber 7 gives mask 128, and -123 & 128
		// is 128, so the result is true.
		int mask =  1 << bitnumber;

		return (b & mask ) != 0 ;
	}
	
	public static byte[] Calibration(long sensorID, byte subACTL, int minutes )
	{
		// Frame layout is a fixed first byte, four bytes at 1 to 4 taken from the front of the
		// array BitConverter.getBytes(sensorID) returns, subACTL at index 5, and minutes as two
		// bytes at 6 and 7.
		byte[] api = new byte[8];
		api[0] = 0x74;
		System.arraycopy(BitConverter.getBytes(sensorID), 0 ,api, 1,4);
		api[5] = subACTL;

		// minutes is forced into 1 to 720 before it is encoded, so 0 or a negative value sends 1
		// and 1000 sends 720. The short cast therefore never overflows.
		if ( minutes > 720 )
			minutes = 720;

		if ( minutes < 1 )
			minutes = 1;

		System.arraycopy(BitConverter.getBytes((short) minutes), 0 ,api, 6,2);
		
		return api;
	}
	
	public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform )
	{
		// Starts from the map the base class builds for this version and platform, then puts seven
		// 32-bit words under fixed keys, replacing any base entries that have the same keys.
		Map<String,Object> dic = _ApplicationBase.GetDefaults( version,  platform );
	
	  	dic.put("DefaultMinimumThreshold", 0x30782880);
	 	dic.put("DefaultMaximumThreshold",  0x50503C64);
	 	dic.put("DefaultHysteresis",  0x0000F001);
		dic.put("DefaultCalibration1",  0x00640000);
	 	dic.put("DefaultCalibration2",  0x020A1801); 
		dic.put("DefaultCalibration3",  0x00900A00);
	 	dic.put("DefaultCalibration4",  0x03FE0302); 
	  			
		return dic;
	}

	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Double CoolingThreshold, Double HeatingThreshold, Double CoolingBuffer, Double HeatingBuffer, Double OccupiedCoolingThreshold, Double OccupiedHeatingThreshold, Double OccupiedCoolingBuffer, Double OccupiedHeatingBuffer, Boolean AwareStateTriggers, Integer OccupiedTimeout, Integer FanControl, Integer FanPeriod, Integer FanOnInterval, Integer FanStartTimeForHeater, Integer FanStopTimeForHeater, Integer FanStartDelayForCooler, Integer FanStopDelayForCooler
	 )
	{
		GetDefaults( new Version(sens.FirmwareVersion), sens.GenerationType );
	
		// These record which register groups this call changed; all four are passed to the Sensor
		// at the end, and any group not touched here is passed false.
		boolean generalConfig1 = false;
		boolean generalConfig2 = false;
		boolean profileConfig1 = false;
		boolean profileConfig2 = false;
		
		// A null interval argument leaves that interval as it is on the Sensor.
		if ( heartBeat != null )
		{
	  		// Both intervals are clamped to 0.017 to 720 before any comparison, so 0 becomes 0.017
	  		// and 1000 becomes 720.
	  		if(heartBeat < 0.017) heartBeat = 0.017;
	  		if(heartBeat > 720) heartBeat = 720.0;
	  		
			// When both intervals are given, the aware-state one is lowered to the report
			// interval, so heartBeat 10 with awareStateHeartBeat 30 stores 10 for both. When only
			// heartBeat is given and it is below the Sensor's current active-state interval, that
			// interval is pulled down to it. Each branch that writes an interval leaves the
			// active-state interval no higher than the report interval.
			if(awareStateHeartBeat != null)
			{
				if(heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			} else	if(heartBeat < sens.getActiveStateInterval())
			{
				sens.setActiveStateInterval(heartBeat != null ? heartBeat :DefaultReportInterval);
			}
			
			sens.ReportInterval = heartBeat != null? heartBeat :DefaultReportInterval;

			generalConfig1 = true;			
		}	

		// This block also runs when heartBeat is null, so it clamps again. It then caps the value
		// by the heartBeat just stored or, if none was given, by the Sensor's ReportInterval. For
		// example, awareStateHeartBeat 30 against a stored report interval of 15 writes 15.
		if ( awareStateHeartBeat != null )
		{
	  		if(awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
	  		if(awareStateHeartBeat > 720) awareStateHeartBeat = 720.0;
			if(heartBeat != null)
			{
				if(heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			} else	if(sens.ReportInterval < awareStateHeartBeat)
			{
				awareStateHeartBeat = sens.ReportInterval;
			}

			sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : DefaultActiveStateInterval);
			
			generalConfig1 = true;	
		}	
		
		// A null threshold or buffer is read back from the Sensor's word, so this section runs on
		// every call and rewrites all four lanes of the minimum-threshold word even when every
		// argument is null.
		double ct = CoolingThreshold != null ? CoolingThreshold : GetCoolingThreshold(sens);
		double ht = HeatingThreshold != null ? HeatingThreshold : GetHeatingThreshold(sens);
		double cb = CoolingBuffer != null ? CoolingBuffer : GetCoolingBuffer(sens);
		double hb = HeatingBuffer != null ? HeatingBuffer : GetHeatingBuffer(sens);
		
		//clean up poorly formed configs
		if ( ct < 15 )
			ct = 15;
		if ( ct > 40 )
			ct = 40;
		if ( ht < 5 )
			ht = 5;
		if ( ht > 30 )
			ht = 30;
		
		// After clamping (cooling 15 to 40, heating 5 to 30), cooling must sit at least 2 above
		// heating. Values are stored in quarter steps, so ct 24 and ht 20.1 are written as 96 and
		// 80, because 80.4 rounds down, and they read back as 24.0 and 20.0.
		if ( ct - ht >= 2)
		{
			SetHeatingThreshold(sens,(int) Math.round(ht * 4));
			SetCoolingThreshold(sens,(int) Math.round(ct * 4));
		}
		else
		{
			// The gap is pushed up in whole-degree steps until it reaches 2, and that new gap is
			// then added to the cooling threshold, not the old one, or to the heating threshold
			// when cooling sits below it. For example, ct 20 and ht 19.5
			// give sum 0.5, then 2.5, so ct becomes 22.5. ct can end above 40 here; 42.5 still
			// fits a byte as 170.
			double sum = ct - ht;
			while(sum < 2)
			{
				sum += 1;
			}
			ct = Math.max(ct, ht) + sum;
			SetHeatingThreshold(sens,(int) Math.round(ht * 4));
			SetCoolingThreshold(sens,(int) Math.round(ct * 4));
		}
		
		// Buffers are fitted after the thresholds, against the possibly raised ct. For example, ct
		// 22, ht 20, cb 25 and hb 19 give cb 20, then hb 22, then hb is cut to 20, so both lanes
		// store 80. The hb > cb step runs last, so cb wins any conflict and hb can end below ht +
		// 2.
		if ( cb > ct )
			cb = ct - 2;
		if (hb < ht)
			hb = ht + 2;
		if ( hb > cb )
			hb = cb;
		
		SetHeatingBuffer(sens, (int) Math.round(hb * 4));
		SetCoolingBuffer(sens, (int) Math.round(cb * 4));

		profileConfig1 = true;
		
		// The occupied set repeats the clamping and gap rule on the maximum-threshold word. Its
		// buffers are bound only to each other: ohb is cut to ocb, and neither buffer is compared
		// with the occupied thresholds.
		double oct = OccupiedCoolingThreshold != null ? OccupiedCoolingThreshold : GetOccupiedCoolingThreshold(sens);
		double oht = OccupiedHeatingThreshold != null ? OccupiedHeatingThreshold : GetOccupiedHeatingThreshold(sens);
		double ocb = OccupiedCoolingBuffer != null ? OccupiedCoolingBuffer : GetOccupiedCoolingBuffer(sens);
		double ohb = OccupiedHeatingBuffer != null ? OccupiedHeatingBuffer : GetOccupiedHeatingBuffer(sens);
		
		//clean up poorly formed configs
		if ( oct < 15 )
			oct = 15;
		if ( oct > 40 )
			oct = 40;
		if ( oht < 5 )
			oht = 5;
		if ( oht > 30 )
			oht = 30;
		if ( oct - oht >= 2)
		{
			SetOccupiedHeatingThreshold(sens, (int) Math.round(oht * 4));
			SetOccupiedCoolingThreshold(sens, (int) Math.round(oct * 4));
		}
		else
		{
			double sum = oct - oht;
			while(sum < 2)
			{
				sum += 1;
			}
			// Same whole-degree gap rule as the unoccupied pair: oct 25 and oht 24 give a gap of
			// 1, which is raised to 2, so oct becomes 27.
			oct = Math.max(oct, oht) + sum;
			SetOccupiedHeatingThreshold(sens, (int) Math.round(oht * 4));
			SetOccupiedCoolingThreshold(sens, (int) Math.round(oct * 4));
		}
		
		// For example, ohb 26 with ocb 24 stores 96 in both buffer lanes.
		if ( ohb > ocb )
			ohb = ocb;
		SetOccupiedHeatingBuffer(sens, (int) Math.round(ohb * 4));
		SetOccupiedCoolingBuffer(sens, (int) Math.round(ocb * 4));
		profileConfig1 = true;
		
		// Stored as 1 or 0 in lane 0 of the hysteresis word, and the other three lanes of that
		// word are kept.
		if ( AwareStateTriggers != null )
		{
			boolean ast = AwareStateTriggers != null ? AwareStateTriggers : false;
			SetAwareStateTriggers(sens, ast? 1 : 0);
			profileConfig1 = true;
		}	
		
		// The timeout is clamped to 5 to 720 and stored in units of five with truncating division.
		// For example, 23 stores 4, which GetOccupiedTimeout reads back as 20, and 720 stores 144.
		if (OccupiedTimeout != null )
		{
			int minutes = OccupiedTimeout != null ? OccupiedTimeout : Integer.MIN_VALUE;
			
			if ( minutes < 5 )
				minutes = 5;
			
			if ( minutes > 720 )
				minutes = 720;
						
			SetOccupiedTimeout(sens, (int) (minutes / 5));
			profileConfig2 = true;
		}
		
		// Clamped to 0 to 3 and stored as-is in lane 0 of the Calibration3 word.
		if ( FanControl != null )
		{
			int fc = FanControl != null ? FanControl : Integer.MIN_VALUE;
			
			if ( fc < 0 )
				fc = 0;
			if (fc > 3)
				fc = 3;
		
			SetFanControl(sens, fc);
			profileConfig2 = true;
		}
		
		// Clamped to 0 to 240 and stored without scaling, unlike the on-interval below.
		if ( FanPeriod != null) 
		{
			int fp = FanPeriod != null ? FanPeriod : Integer.MIN_VALUE;
			
			if ( fp < 0 )
				fp = 0;
			if (fp > 240)
				fp = 240;
		
			SetFanOnPeriod(sens, fp);
			profileConfig2 = true;
		}
	
		// Clamped to 0 to 720, then stored in fives, so the lane holds at most 144. For example,
		// 12 stores 2, and GetFanOnInterval reads that back as 10.
		if ( FanOnInterval != null )
		{
			int fI = FanOnInterval != null ? FanOnInterval : Integer.MIN_VALUE;
		
			if ( fI < 0 )
				fI = 0;
			if ( fI > 720 )
				fI = 720;
			
			fI = (int) (fI / 5);
			
			SetFanOnInterval(sens, fI);
			profileConfig2 = true;
		}	
	
		// The four heater and cooler fan timings accept -300 to 300, are divided by 5 toward zero
		// and are stored as a two's-complement byte. For example, -300 stores -60 (0xC4), which
		// reads back as -300, and -7 stores -1, which reads back as -5.
		if ( FanStartTimeForHeater != null )
		{
			int fstfh = FanStartTimeForHeater != null ? FanStartTimeForHeater : Short.MIN_VALUE;
			
			if ( fstfh < -300 )
				fstfh = -300;
			if ( fstfh > 300 )
				fstfh = 300; 
			
			fstfh = (int) (fstfh / 5);
			SetFanStartTimeForHeater(sens, fstfh);
			profileConfig2 = true;
		}
		
		// Same range and encoding as the heater start time, in lane 1 of the Calibration4 word.
		if ( FanStopTimeForHeater != null )
		{
			int fstpfh = FanStopTimeForHeater != null ? FanStopTimeForHeater : Short.MIN_VALUE;
			
			if ( fstpfh < -300 )
				fstpfh = -300;
			if ( fstpfh > 300 )
				fstpfh = 300; 
		
			fstpfh = (int) (fstpfh / 5);
			SetFanStopTimeForHeater(sens, fstpfh);
			profileConfig2 = true;
		}
		
		// Same range and encoding, in lane 2 of the Calibration4 word.
		if ( FanStartDelayForCooler != null )
		{
			int fstdfc = FanStartDelayForCooler != null ? FanStartDelayForCooler : Short.MIN_VALUE;
		
			if ( fstdfc < -300 )
				fstdfc = -300;
			if ( fstdfc > 300 )
				fstdfc = 300; 
			
			fstdfc = (int) (fstdfc / 5);
			SetFanStartDelayForCooler(sens, fstdfc);
			profileConfig2 = true;
		}
		
		// Same range and encoding, in lane 3 of the Calibration4 word.
		if ( FanStopDelayForCooler != null )
		{
			int fsdfc = FanStopDelayForCooler != null ? FanStopDelayForCooler : Short.MIN_VALUE;
			
			if ( fsdfc < -300 )
				fsdfc = -300;
			if ( fsdfc > 300 )
				fsdfc = 300; 
			
			fsdfc = (int) (fsdfc / 5);
			SetFanStopDelayForCooler(sens, fsdfc);
			profileConfig2 = true;
		}
		
		// profileConfig1 is true on every call because the threshold and buffer lanes are always
		// rewritten.
		sens.setGeneralConfig1Dirty(generalConfig1);
		sens.setGeneralConfig2Dirty(generalConfig2);
		sens.setProfileConfig1Dirty(profileConfig1);
		sens.setProfileConfig2Dirty(profileConfig2);
			
	}
	

	// Minimum Threshold
	public static void SetCoolingThreshold(Sensor sensor, int value)
	{
		// Truncates the Sensor's long to its low 32 bits, clears lane 0 (bits 0 to 7) and ORs in
		// the low byte of value. The other lanes are unchanged, so value 96 over word 0x12345678
		// gives 0x12345660.
		int CurrentMinThreshold = (int)sensor.getMinimumThreshold();
		CurrentMinThreshold &= ~(0xFF);
		CurrentMinThreshold |= ((value) & 0xFF);
		sensor.setMinimumThreshold(CurrentMinThreshold);
	}
	/**
	 * Lane 0 is read as 0 to 255 and divided by 4, so 96 reads as 24.0 and the largest value the
	 * lane can hold is 63.75.
	 */
	public static double GetCoolingThreshold( Sensor sensor )
	{
		long CurrentMinThreshold = sensor.getMinimumThreshold();
		return (CurrentMinThreshold & 255) / 4.0;
	}
	
	/**
	 * value is shifted into bits 8 to 15 without a mask, so it must stay within 0 to 255.
	 * SensorEdit's clamps keep it between 20 and 120.
	 */
	public static void SetHeatingThreshold(Sensor sensor,int value)
	{
		int CurrentMinThreshold = (int) sensor.getMinimumThreshold();
		CurrentMinThreshold &= ~(0xFF00);
		CurrentMinThreshold |= (value << 8);
		sensor.setMinimumThreshold(CurrentMinThreshold);
	}
	public static double GetHeatingThreshold( Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getMinimumThreshold();
		return ((CurrentMinThreshold & 65280) >> 8) / 4.0;
	}
	
	/**
	 * value is shifted into bits 16 to 23 without a mask, so it must stay within 0 to 255.
	 */
	public static void SetCoolingBuffer(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getMinimumThreshold();
		CurrentMinThreshold &= ~(0xFF0000);
		CurrentMinThreshold |= (value << 16);
		sensor.setMinimumThreshold(CurrentMinThreshold);
	}
	public static double GetCoolingBuffer( Sensor sensor )
	{
		long CurrentMinThreshold = sensor.getMinimumThreshold();
		return ((CurrentMinThreshold & 16711680) >> 16) / 4.0;
	}
	
	/**
	 * Masked after the shift, so only the low byte of value lands in bits 24 to 31. The int is
	 * negative whenever that byte is 128 or more.
	 */
	public static void SetHeatingBuffer(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getMinimumThreshold();
		CurrentMinThreshold &= ~(0xFF000000);
		CurrentMinThreshold |= ((value << 24) & 0xFF000000);
		sensor.setMinimumThreshold(CurrentMinThreshold);
	}
	public static double GetHeatingBuffer( Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getMinimumThreshold();
		// ~0xFFFFFFL keeps every bit from 24 up and shifts them down. For a word within 32
		// unsigned bits that gives the top lane, so 0x58000000 reads as 88 / 4 = 22.0.
		return ((CurrentMinThreshold & ~0xFFFFFFL) >> 24) / 4.0;
	}
	// Maximum Threshold: occupied thresholds
	
	public static void SetOccupiedCoolingThreshold(Sensor sensor, int value)
	{
		// Same lane handling as SetCoolingThreshold, but on the maximum-threshold word.
		int CurrentMinThreshold = (int) sensor.getMaximumThreshold();
		CurrentMinThreshold &= ~(0xFF);
		CurrentMinThreshold |= ((value) & 0xFF);
		sensor.setMaximumThreshold(CurrentMinThreshold);
	}
	public static double GetOccupiedCoolingThreshold( Sensor sensor )
	{
		long CurrentMinThreshold = sensor.getMaximumThreshold();
		return (CurrentMinThreshold & 255) / 4.0;
	}
	public static void SetOccupiedHeatingThreshold(Sensor sensor,int value)
	{
		int CurrentMinThreshold = (int) sensor.getMaximumThreshold();
		CurrentMinThreshold &= ~(0xFF00);
		CurrentMinThreshold |= (value << 8);
		sensor.setMaximumThreshold(CurrentMinThreshold);
	}
	public static double GetOccupiedHeatingThreshold( Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getMaximumThreshold();
		return ((CurrentMinThreshold & 65280) >> 8) / 4.0;
	}
	
	public static void SetOccupiedCoolingBuffer(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getMaximumThreshold();
		CurrentMinThreshold &= ~(0xFF0000);
		CurrentMinThreshold |= (value << 16);
		sensor.setMaximumThreshold(CurrentMinThreshold);
	}
	public static double GetOccupiedCoolingBuffer( Sensor sensor )
	{
		long CurrentMinThreshold = sensor.getMaximumThreshold();
		return ((CurrentMinThreshold & 16711680) >> 16) / 4.0;
	}
	
	public static void SetOccupiedHeatingBuffer(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getMaximumThreshold();
		CurrentMinThreshold &= ~(0xFF000000);
		CurrentMinThreshold |= ((value << 24) & 0xFF000000);
		sensor.setMaximumThreshold(CurrentMinThreshold);
	}
	public static double GetOccupiedHeatingBuffer(  Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getMaximumThreshold();
		return ((CurrentMinThreshold & ~0xFFFFFFL) >> 24) / 4.0;
	}
	
	// Hysteresis
	
	public static void SetAwareStateTriggers(Sensor sensor, int value)
	{
		// Writes lane 0 of the hysteresis word; SensorEdit passes only 0 or 1 here.
		int CurrentMinThreshold = (int) sensor.getHysteresis();
		CurrentMinThreshold &= ~(0xFF);
		CurrentMinThreshold |= ((value) & 0xFF);
		sensor.setHysteresis(CurrentMinThreshold);
	}
	public static int GetAwareStateTriggers( Sensor sensor)
	{
		// The cast to int binds before the AND, so this returns lane 0 as a value from 0 to 255.
		return (int) sensor.getHysteresis() & 255;
	}
	
	public static void SetTemperatureUpperAwareThreshold(Sensor sensor, int value )
	{
		// Quarter-step value in lane 1, shifted without a mask, so it must stay within 0 to 255.
		// The getter divides it by 4.
		int CurrentMinThreshold = (int) sensor.getHysteresis();
		CurrentMinThreshold &= ~(0xFF00);
		CurrentMinThreshold |= (value << 8);
		sensor.setHysteresis(CurrentMinThreshold);
	}
	public static double GetTemperatureUpperAwareThreshold( Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getHysteresis();
		return ((CurrentMinThreshold & 65280) >> 8) / 4.0;
	}
	
	public static void SetTemperatureLowerAwareThreshold( Sensor sensor, int value )
	{
		// Quarter-step value in lane 2, with the same 0 to 255 precondition as the upper
		// threshold.
		int CurrentMinThreshold = (int) sensor.getHysteresis();
		CurrentMinThreshold &= ~(0xFF0000);
		CurrentMinThreshold |= (value << 16);
		sensor.setHysteresis(CurrentMinThreshold);
	}
	public static double GetTemperatureLowerAwareThreshold( Sensor sensor )
	{
		long CurrentMinThreshold = sensor.getHysteresis();
		return ((CurrentMinThreshold & 16711680) >> 16) / 4.0;
	}
	
	public static void SetTemperatureAwareStateBuffer(Sensor sensor, int value )
	{
		// Lane 3 is masked after the shift, so only the low byte of value is kept.
		int CurrentMinThreshold = (int) sensor.getHysteresis();
		CurrentMinThreshold &= ~(0xFF000000);
		CurrentMinThreshold |= ((value << 24) & 0xFF000000);
		sensor.setHysteresis(CurrentMinThreshold);
	}
	public static double GetTemperatureAwareStateBuffer( Sensor sensor )
	{
		long CurrentMinThreshold =  sensor.getHysteresis();
		return ((CurrentMinThreshold & ~0xFFFFFFL) >> 24) / 4.0;
	}
	
	// Calibration 1
	
	public static void SetTemperatureOffset(Sensor sensor, byte value)
	{
		// The byte is masked to 0 to 255 before the OR, so a negative byte keeps its
		// two's-complement bits; for example, -5 stores 0xFB.
		int CurrentMinThreshold = (int) sensor.getCalibration1();
		CurrentMinThreshold &= ~(0xFF);
		CurrentMinThreshold |= ((value) & 0xFF);
		sensor.setCalibration1(CurrentMinThreshold);
	}
	public static double GetTemperatureOffset( Sensor sensor )
	{
		// Read unsigned and divided by 10, so lane 25 gives 2.5 and any lane reads between 0 and
		// 25.5.
		long CurrentMinThreshold = sensor.getCalibration1();
		return (CurrentMinThreshold & 255) / 10.0;
	}
	
	/**
	 * Shifted into lane 1 without a mask, so value must stay within 0 to 255. The getter divides
	 * it by 10.
	 */
	public static void SetHumidityOffset(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getCalibration1();
		CurrentMinThreshold &= ~(0xFF00);
		CurrentMinThreshold |= (value << 8);
		sensor.setCalibration1(CurrentMinThreshold);
	}
	public static double GetHumidityOffset(Sensor sensor )
	{
		long CurrentMinThreshold = sensor.getCalibration1();
		return ((CurrentMinThreshold & 65280) >> 8) / 10.0;
	}
	
	public static void SetHumidityUpperAwareThreshold(Sensor sensor, double value)
	{
		// The double is rounded to a whole number first, so 45.5 stores 46. The result is shifted
		// without a mask and must fit 0 to 255.
		int temp = (int) Math.round(value);
		int CurrentMinThreshold = (int) sensor.getCalibration1();
		CurrentMinThreshold &= ~(0xFF0000);
		CurrentMinThreshold |= (temp << 16);
		sensor.setCalibration1(CurrentMinThreshold);
	}
	public static byte GetHumidityUpperAwareThreshold(Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getCalibration1();
		// Returned as a signed byte, so lane values 128 to 255 come back negative; for example,
		// 200 reads as -56.
		return (byte)((CurrentMinThreshold & 16711680) >> 16);
	}
	
	public static void SetHumidityLowerAwareThreshold(Sensor sensor, double value)
	{
		// Rounded like the upper threshold, then masked after the shift into lane 3.
		int temp = (int) Math.round(value);
		int CurrentMinThreshold = (int) sensor.getCalibration1();
		CurrentMinThreshold &= ~(0xFF000000);
		CurrentMinThreshold |= ((temp << 24) & 0xFF000000);
		sensor.setCalibration1(CurrentMinThreshold);
	}
	public static byte GetHumidityLowerAwareThreshold(Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getCalibration1();
		// 4278190080l is the long 0xFF000000, selecting bits 24 to 31. The byte cast then turns
		// lane values of 128 or more negative.
		return (byte)((CurrentMinThreshold & 4278190080l) >> 24);
	}
	
	// Calibration 2
	
	public static void SetEnableOccupancyDetection(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getCalibration2();
		CurrentMinThreshold &= ~(0xFF);
		CurrentMinThreshold |= ((value) & 0xFF);
		sensor.setCalibration2(CurrentMinThreshold);
	}
	public static byte GetEnableOccupancyDetection(Sensor sensor )
	{
		return (byte)(sensor.getCalibration2() & 255);
	}
	
	public static void SetOccupiedTimeout(Sensor sensor, int value)
	{
		// Lane 1 holds the timeout in units of five, as SensorEdit writes it.
		int CurrentMinThreshold = (int) sensor.getCalibration2();
		CurrentMinThreshold &= ~(0xFF00);
		CurrentMinThreshold |= (value << 8);
		sensor.setCalibration2(CurrentMinThreshold);
	}
	public static int GetOccupiedTimeout( Sensor sensor)
	{
		// Lane 1 times 5, so a stored 4 returns 20.
		return (int)((sensor.getCalibration2() & 65280) >> 8) * 5;
	}
	
	public static void SetSamplingInterval(Sensor sensor, int value)
	{
		// value goes into lane 2 unscaled and must stay within 0 to 255 because it is shifted
		// without a mask.
		int CurrentMinThreshold = (int) sensor.getCalibration2();
		CurrentMinThreshold &= ~(0xFF0000);
		CurrentMinThreshold |= (value << 16);
		sensor.setCalibration2(CurrentMinThreshold);
	}
	public static byte GetSamplingInterval(Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getCalibration2();
		return (byte) ((CurrentMinThreshold & 16711680) >> 16);
	}
	
	public static void SetMinimumOffStateTime(Sensor sensor, int value)
	{
		// Lane 3 is masked after the shift; the getter returns it as a signed byte.
		int CurrentMinThreshold = (int) sensor.getCalibration2();
		CurrentMinThreshold &= ~(0xFF000000);
		CurrentMinThreshold |= ((value << 24) & 0xFF000000);
		sensor.setCalibration2(CurrentMinThreshold);
	}
	public static byte GetMinimumOffStateTime(Sensor sensor)
	{
		long CurrentMinThreshold = sensor.getCalibration2();
		return (byte) ((CurrentMinThreshold & 4278190080l) >> 24 );
	}
	
	// Calibration 3
	
	public static void SetFanControl(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getCalibration3();
		CurrentMinThreshold &= ~(0xFF);
		CurrentMinThreshold |= ((value) & 0xFF);
		sensor.setCalibration3(CurrentMinThreshold);
	}
	public static int GetFanControl(Sensor sensor )
	{
		// Read through a byte cast, so lane values above 127 would come back negative. SensorEdit
		// keeps this lane at 0 to 3.
		byte temp = (byte)(sensor.getCalibration3() & 0xFF);
		return temp;
	}
	
	
	public static void SetFanOnPeriod(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getCalibration3();
		CurrentMinThreshold &= ~(0xFF00);
		// value is masked before and after the shift, so only its low byte can reach bits 8 to 15.
		CurrentMinThreshold |= (((value & 0xFF) << 8) & 0xFF00);
		sensor.setCalibration3(CurrentMinThreshold);
	}
	public static int GetFanOnPeriod(Sensor sensor)
	{
		// Read unsigned, from 0 to 255, with no scaling.
		int temp = (int)((sensor.getCalibration3() & 65280) >> 8);
		return temp;
	}
	public static void SetFanOnInterval(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getCalibration3();
		CurrentMinThreshold &= ~(0xFF0000);
		// Masked like the on-period, into bits 16 to 23. SensorEdit stores the interval divided by
		// 5 here.
		CurrentMinThreshold |= (((value & 0xFF) << 16) & 0xFF0000);
		sensor.setCalibration3(CurrentMinThreshold);
		
	}
	public static int GetFanOnInterval(Sensor sensor)
	{
		int temp = (int)((sensor.getCalibration3() & 16711680) >> 16);
		// The lane is read as an unsigned byte before scaling by 5.
		return temp * 5;
	}
	/**
	 * Lane 3 of the Calibration3 word; only the low byte of value is kept.
	 */
	public static void SetHumidityAwareStateBuffer(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getCalibration3();
		CurrentMinThreshold &= ~(0xFF000000);
		CurrentMinThreshold |= (((value & 0xFF) << 24) & 0xFF000000);
		sensor.setCalibration3(CurrentMinThreshold);
	}
	public static byte GetHumidityAwareStateBuffer(Sensor sensor)
	{
		// The byte cast makes lane values of 128 or more negative.
		byte temp = (byte)((sensor.getCalibration3() & 4278190080l) >> 24);
		return temp;
		
	}
	// Calibration 4
	
	public static void SetFanStartTimeForHeater(Sensor sensor, int value)
	{	
		// The & 0xFF keeps a negative value's two's-complement low byte in lane 0.
		int CurrentMinThreshold = (int) sensor.getCalibration4();
		CurrentMinThreshold &= ~(0xFF);
		CurrentMinThreshold |= ((value) & 0xFF);
		sensor.setCalibration4(CurrentMinThreshold);
		
	}
	public static short GetFanStartTimeForHeater(Sensor sensor)
	{
		// Reading through a byte cast restores the sign: lane 0xC4 is -60, and the method returns
		// -300 as a short.
		byte temp = (byte)(sensor.getCalibration4() & 0xFF);
		return (short) (temp * 5);
	}
	public static void SetFanStopTimeForHeater(Sensor sensor, int value)
	{	
		int CurrentMinThreshold = (int) sensor.getCalibration4();
		CurrentMinThreshold &= ~(0xFF00);
		CurrentMinThreshold |= (((value & 0xFF) << 8) & 0xFF00);
		sensor.setCalibration4(CurrentMinThreshold );
	}
	public static short GetFanStopTimeForHeater(Sensor sensor)
	{
		// Signed read of lane 1, scaled by 5 like the start time.
		byte temp = (byte)((sensor.getCalibration4() & 65280) >> 8);
		return (short) (temp * 5);
	}	
	public static void SetFanStartDelayForCooler(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getCalibration4();
		CurrentMinThreshold &= ~(0xFF0000);
		CurrentMinThreshold |= (((value & 0xFF) << 16) & 0xFF0000);
		sensor.setCalibration4(CurrentMinThreshold );
		
	}
	public static short GetFanStartDelayForCooler(Sensor sensor)
	{
		// Signed read of lane 2, scaled by 5.
		byte temp = (byte)((sensor.getCalibration4() & 16711680) >> 16);
		return (short) (temp * 5);
	}
	public static void SetFanStopDelayForCooler(Sensor sensor, int value)
	{
		int CurrentMinThreshold = (int) sensor.getCalibration4();
		CurrentMinThreshold &= ~(0xFF000000);
		CurrentMinThreshold |= (((value & 0xFF) << 24) & 0xFF000000);
		sensor.setCalibration4(CurrentMinThreshold );
	}
	public static short GetFanStopDelayForCooler(Sensor sensor)
	{
		// Signed read of lane 3, scaled by 5; the long mask keeps bits 24 to 31 intact before the
		// byte cast.
		byte temp = (byte)((sensor.getCalibration4() & 4278190080l) >> 24);
		return (short) (temp * 5);
	}
}
