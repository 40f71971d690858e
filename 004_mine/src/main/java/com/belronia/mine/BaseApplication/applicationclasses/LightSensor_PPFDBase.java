/*
 * Decodes light-sensor reports into PPFD, light state, temperature, voltage, a status value and an
 * optional PAR daily light integral, and maps user settings onto Sensor fields. Create parses the
 * payload whose values getData lists. SensorEdit clamps heartbeat, threshold, hysteresis and DLI
 * settings against fixed limits and against the map from GetDefaults. It also packs three settings
 * into bit fields of Calibration3 through the private setters. The zero and span calibration
 * updates adjust the Calibration2 offset and the Calibration1 span, and the public getters undo
 * each stored scaling.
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

public class LightSensor_PPFDBase extends _ApplicationBase
{
    //Class Attributes
    public static long BelroniaApplicationID = 139;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }
    
    //Data Values
    public double PPFDReading;
    public double PARDLI;
    public double Temperature;
    public double RawVoltage;
    public int LightState;
    public int stsState;
    public List<Datum> Data;
    
    //Methods
    public static LightSensor_PPFDBase Create(int state, byte[] rawData) throws Exception
    {
        LightSensor_PPFDBase obj = new LightSensor_PPFDBase();
        // The status is the upper bits of state, so 0x23 yields 2.
        obj.stsState = (int) (state >> 4);
        // Layout: bytes 0-1 hold unsigned PPFD in tenths; byte 2 holds the light state,
        // sign-extended by the cast so 0xFF gives -1. Bytes 3-4 hold signed temperature in tenths
        // (raw -25 gives -2.5), bytes 5-8 voltage in thousandths, and optional bytes 9-12 unsigned
        // PAR in thousandths.
        obj.PPFDReading = BitConverter.ToUInt16(rawData, 0) / 10.0;
        obj.LightState = (int)rawData[2];
        obj.Temperature = ((double)BitConverter.toInt16(rawData,3)) / 10f;
        obj.RawVoltage= (double)BitConverter.toInt32(rawData, 5)/1000;
        // PARDLI keeps its default 0 when the payload has at most 8 bytes; if the four-byte read
        // at offset 9 throws, it is also set to 0.
        if(rawData.length > 8)
        {
            try
            {
                obj.PARDLI= (double)BitConverter.toUInt32(rawData, 9)/1000f;
            }
            catch(Exception e)
            {
                obj.PARDLI= 0;
            }
        }
        return obj;
    }
    
    public List<Datum> getData()
    {
        return Arrays.asList(new Datum("μmol/m2/s", PPFDReading),
                new Datum("Light State", LightState),
                new Datum("Temperature", Temperature),
                new Datum("Voltage", RawVoltage),
                new Datum("stsState", stsState),
                new Datum("PAR", PARDLI));
    }
    
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version,platform);
        
        // Thresholds use the same tenths scale as SensorEdit, so 50 and 40000 bound user
        // thresholds to 5.0..4000.0.
        dic.put("DefaultMinimumThreshold", 50L);
        dic.put("DefaultMaximumThreshold", 40000L);
        dic.put("DefaultCalibration1", 40000L);
        dic.put("DefaultCalibration2", 0L);
        // Older firmware gets Calibration3 1, which the accessors read as compensation on with the
        // other bytes zero, and Calibration4 0. Newer firmware's packed value reads as
        // compensation 1, DLI start 0 and a 60-second interval in bits 16-31. Its Calibration4 of
        // 500000 reads back as a DLI threshold of 500.0.
        if(version.compareTo(new Version("25.44.39.5")) < 0)
        {
            dic.put("DefaultCalibration3", 1L);
            dic.put("DefaultCalibration4", 0L);
        }
        else
        {
            dic.put("DefaultCalibration3", 0x3C0001L); //3,932,161
            dic.put("DefaultCalibration4", 500000L);
        }

        return dic;
    }
    
    /**
     * Unlike SensorEdit, this sets the report interval without clamping and lowers
     * ActiveStateInterval to it when needed. It flags only general group 1, using the caller's
     * choice.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
    {
        //update sensor report interval
        sens.ReportInterval = heartBeat;
        //make sure Active State Interval is lower or equal to report interval.
        if (sens.ReportInterval < sens.ActiveStateInterval)
        {
            sens.ActiveStateInterval = sens.ReportInterval;
        }
        //send update to gateway
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }
    
    public static void UpdateZeroCalibration(Sensor sens, int lastmVReading)
	{
		// The last millivolt reading becomes the zero offset that UpdateSpanCalibration subtracts
		// from the span and adds back.
		sens.Calibration2 = lastmVReading;
		sens.ProfileConfig2Dirty = true;
	}
	
	public static void UpdateSpanCalibration(Sensor sens, double expectedReading, double lastReading, double lastTempReading)
	{
		//compensate for temperature when temperature compensation is enabled
		if(GetEnableTempCalibration(sens) != 0)
		{
			// Normalises the reading to 20 degrees at 0.11% per degree, then scales the span by
			// measured over expected around the zero offset. With Calibration1 40000, Calibration2
			// 0, lastReading 1100 and expectedReading 1000, no compensation gives 44000. At 30
			// degrees the factor is 1.011, and the result truncates to 43521.
			double tempCompensation =  1 + (0.0011 * (lastTempReading - 20));
			
			sens.Calibration1 = (long) ((lastReading/tempCompensation)/expectedReading * (sens.Calibration1 - sens.Calibration2) + sens.Calibration2);
		}
		else
		{
			sens.Calibration1 = (long) (lastReading/expectedReading * (sens.Calibration1 - sens.Calibration2) + sens.Calibration2);
		}
		sens.ProfileConfig2Dirty = true;
	}
    
    public static void SensorEdit(Sensor sens, 
            Double heartBeat, 
            Double awareStateHeartBeat, 
            Integer assessmentsPerHeartBeat, 
            Double minimumThreshold, 
            Double maximumThreshold, 
            Double Hysteresis, 
            Boolean EnableTemperatureCompensation, 
            Integer dliStartTime,
            Integer measurementInterval,
            Double dliThreshold)
    {
        // Scratch value reused by several branches; it holds tenths or seconds depending on the
        // branch running.
        int tempInt = 0;
        
        // Built from this sensor's firmware version; supplies the threshold bounds and the
        // measurements-per-transmission fallback used below.
        Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;
        
        if (heartBeat != null)
        {
            // Heartbeats are minutes clamped to 0.017..720. The aware interval is then kept no
            // longer than the report interval, by lowering either the supplied aware value or, if
            // none is given, the sensor's stored one.
            if (heartBeat < 0.017) { heartBeat = 0.017; }
            if (heartBeat > 720) { heartBeat = 720.0; }
            
            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = (double)heartBeat;
                }
            }
            else
            {
                if (heartBeat < sens.ActiveStateInterval)
                {
                    sens.ActiveStateInterval = (heartBeat != null) ? (double)heartBeat : _ApplicationBase.DefaultReportInterval;
                }
            }
            
            sens.ReportInterval = (heartBeat != null) ? (double)heartBeat : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }
        
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017) { awareStateHeartBeat = 0.017; }
            if (awareStateHeartBeat > 720) { awareStateHeartBeat = 720.0; }
            
            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = (double)heartBeat;
                }
            }
            else
            {
                // By this point ReportInterval already holds any heartBeat passed in this call.
                if (sens.ReportInterval < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }
            
            sens.ActiveStateInterval = (awareStateHeartBeat != null) ? (double)awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval;
            generalConfig1 = true;
        }
        
        if (assessmentsPerHeartBeat != null)
        {
            // Clamped to 1..250 measurements per report.
            if (assessmentsPerHeartBeat < 1) { assessmentsPerHeartBeat = 1; }
            if (assessmentsPerHeartBeat > 250) { assessmentsPerHeartBeat = 250; }
            
            sens.MeasurementsPerTransmission = (assessmentsPerHeartBeat != null) ? (int)assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString());
            profileConfig1 = true;
        }
        
        if (minimumThreshold != null)
        {
        	// Stored in truncated tenths and bounded by the defaults map: 2.3 gives 23, which is
        	// raised to 50; 5000.0 gives 50000, which is lowered to 40000.
        	tempInt = (int) (minimumThreshold * 10.0);
            
            if (tempInt < Integer.parseInt(dic.get("DefaultMinimumThreshold").toString())) { tempInt = Integer.parseInt(dic.get("DefaultMinimumThreshold").toString()); }
            if (tempInt > Integer.parseInt(dic.get("DefaultMaximumThreshold").toString())) { tempInt = Integer.parseInt(dic.get("DefaultMaximumThreshold").toString()); }
            
            sens.MinimumThreshold = (long)tempInt;
            profileConfig1 = true;
        }
        
        if (maximumThreshold != null)
        {
        	tempInt = (int) (maximumThreshold * 10.0);
            
            if (tempInt < Integer.parseInt(dic.get("DefaultMinimumThreshold").toString())){ tempInt = Integer.parseInt(dic.get("DefaultMinimumThreshold").toString()); }
            if (tempInt > Integer.parseInt(dic.get("DefaultMaximumThreshold").toString())) { tempInt = Integer.parseInt(dic.get("DefaultMaximumThreshold").toString()); }
            
            sens.MaximumThreshold = (long)tempInt;
            // Only the maximum is checked against the minimum, using the value on the sensor,
            // which is the new minimum if one was passed in this call.
            if (sens.MaximumThreshold < sens.MinimumThreshold)
            {
                sens.MaximumThreshold = sens.MinimumThreshold;
            }
            
            profileConfig1 = true;
        }
        
        if (Hysteresis != null)
        {
            if (Hysteresis < 0) { Hysteresis = 0.0; }
            if (Hysteresis > 400) { Hysteresis = 400.0; }
            
        	// The 0..400 range becomes 0..4000 tenths.
        	tempInt = (int) (Hysteresis * 10.0);
            
            sens.Hysteresis = (long)tempInt;
            profileConfig1 = true;
        }
        
        if (EnableTemperatureCompensation != null)
        {
            // Only byte 0 of Calibration3 is replaced, so the DLI start and interval bytes are kept.
            SetEnableTempCalibration(sens, (EnableTemperatureCompensation) ? 0x1 : 0x0);
            profileConfig2 = true;
        }
        
        if (dliStartTime != null)
        {
            if (dliStartTime < 0) { dliStartTime = 0; }
            // The 0..95 range fits byte 1 of Calibration3; the setter and getter clamp to the same
            // range again.
            if (dliStartTime > 95) { dliStartTime = 95; }
                        
            int starttime = (int)dliStartTime;
            //set the start time in the second byte
            SetDLIStartTime(sens, starttime);
            profileConfig2 = true;
        }
        
        if (measurementInterval != null)
        {
        	tempInt = (int) measurementInterval;
        	//do not allow interval to be longer than report interval
        	if(tempInt > sens.ReportInterval)
        	{
        		tempInt = (int) sens.ReportInterval;
        	}
            //minutes to seconds
            tempInt *= 60;
            //must be at least 1 second
            if (tempInt <= 0) { tempInt = 1; }                
        	
            //set the measurement interval in the third and fourth bytes
            SetMeasurementInterval(sens, tempInt);
            profileConfig2 = true;
        }
        
        if(dliThreshold != null)
        {
        	double maxdli = (double) dliThreshold;
        	
        	// Clamped to 0..500 and stored in thousandths in Calibration4, so 500 becomes 500000.
        	if(maxdli < 0.0)
        	{
        		maxdli = 0.0;
        	}
        	
        	if(maxdli > 500.0)
        	{
        		maxdli = 500.0;
        	}
        	
        	SetMaximumDLIThreshold(sens, maxdli);
        	profileConfig2 = true;
        }
        
        // All four flags are assigned, so any group this call did not touch is set to false.
        sens.GeneralConfig1Dirty = generalConfig1;
        sens.GeneralConfig2Dirty = generalConfig2;
        sens.ProfileConfig1Dirty = profileConfig1;
        sens.ProfileConfig2Dirty = profileConfig2;
    }
    
    public static double GetMinimumThreshold(Sensor sensor)
    {
        return sensor.MinimumThreshold / 10.0;
    }
    public static double GetMaximumThreshold(Sensor sensor)
    {
        return sensor.MaximumThreshold / 10.0;
    }
    public static double GetHysteresis(Sensor sensor)
    {
        return sensor.Hysteresis / 10.0;
    }
    public static long GetEnableTemperatureCompensation(Sensor sensor)
    {
        return GetEnableTempCalibration(sensor);
    }
    private static void SetEnableTempCalibration(Sensor sensor, int value)
    {
    	// Calibration3 is packed: byte 0 holds temperature compensation, byte 1 the DLI start time
    	// and bits 16-31 the measurement interval in seconds. Each setter clears only its own
    	// bits, so setting compensation to 0 on 0x3C0001 gives 0x3C0000.
    	long byteholder = sensor.Calibration3 & ~0xFFL;
    	sensor.Calibration3 = byteholder | (value & 0x000000FF);
    }
    public static int GetEnableTempCalibration(Sensor sensor)
    {
    	return (int)(sensor.Calibration3 & 0x00000000000000FF);
    }
    private static void SetDLIStartTime(Sensor sensor, int value)
    {        
        if (value > 95) { value = 95; }
        if (value < 0) { value = 0; }

        // Clears byte 1 and ORs in the start time, so start 4 on 0x3C0001 gives 0x3C0401.
        long byteholder = sensor.Calibration3 & ~0xFF00L;
        sensor.Calibration3 = byteholder | ((value & 0x00000000000000FF) << 8);
    }
    public static int GetDLIStartTime(Sensor sensor)
    {
        //get the DLI start time from the second byte
    	int StartTime = (int)((sensor.Calibration3 & 0x000000000000FF00)  >> 8);

        if (StartTime > 95) { StartTime = 95; }
        if (StartTime < 0) { StartTime = 0; }
        
        return StartTime;
    }
    private static void SetMeasurementInterval(Sensor sensor, int value)
    {   	
		// Keeps the low 16 bits and replaces everything above, clearing bits above 31. Only the
		// low 16 bits of the interval survive; a 720-minute report interval gives 43200, which
		// fits.
		long byteholder = sensor.Calibration3 & 0x000000000000FFFF;
		sensor.Calibration3 = byteholder | ((value & 0x000000000000FFFFL) << 16);
    }
    public static int GetMeasurementInterval(Sensor sensor)
    {
        //get the measure interval from the sensor   	
    	return (int)((sensor.Calibration3 & 0x00000000FFFF0000)  >> 16);
    }
    private static void SetMaximumDLIThreshold(Sensor sensor, double DLIThreshold)
    {
    	// Truncates to whole thousandths; GetMaximumDLIThreshold divides by 1000 to read the value
    	// back.
    	sensor.Calibration4 = ((long)(DLIThreshold * 1000));
    }
    public static double GetMaximumDLIThreshold(Sensor sensor)
    {
    	return (double)((double)sensor.Calibration4 / 1000.0);
    }
}
