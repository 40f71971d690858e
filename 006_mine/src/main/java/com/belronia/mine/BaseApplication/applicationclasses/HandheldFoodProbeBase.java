/*
 * Decodes a 3-byte reading into a temperature and a mode label, builds a 10-byte calibration
 * frame, and maps the sensor's configuration fields to and from user settings. Create reads a
 * signed 16-bit value in tenths and a mode byte that ModeStringValue turns into text. SensorEdit
 * clamps each non-null argument and stores it in a Sensor field, then marks the matching config
 * groups dirty. Thresholds are kept in tenths, session time in seconds in Hysteresis, session
 * report interval in Calibration4, and offset in the low 16 bits of Calibration3. The getters
 * reverse these scalings.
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

public class HandheldFoodProbeBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 128;
	private static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	
	public static eApplicationProfileType getProfileType() { return ProfileType; }
	
	private Double Temp;
	public Double getTemp() { return Temp; }
	public void setTemp(Double Temp) { this.Temp = Temp; }
	private String Mode;
	public String getMode() { return Mode; }
	/**
	 * The mode is given as a numeric code and stored as its label.
	 */
	public void setMode(int mode) { this.Mode = ModeStringValue(mode); }
	@Override
	public List<Datum> getData()
	{
		return Arrays.asList(new Datum[]{
			new Datum("Temperature", Temp),
			new Datum("Mode", Mode)
		});
	}
	public static HandheldFoodProbeBase Create(int state, byte[] rawData) throws Exception
	{
		HandheldFoodProbeBase obj = new HandheldFoodProbeBase();
		// The temperature is signed, so a raw -45 gives -4.5. The mode byte is masked with 0xFF,
		// so 255 arrives as 255 and maps to "Calibrated".
		obj.Temp = BitConverter.toInt16(rawData, 0) / 10.0;
		obj.Mode = ModeStringValue(rawData[2] & 0xFF);
		return obj;
	}
	
	/**
	 * Codes without a case, including 0, give an empty string.
	 */
	public static String ModeStringValue(int mode) {
        String statusString = "";
        switch (mode) {
            case 1:
                statusString = "Pressed";
                break;
            case 2:
            	statusString = "Session Start";
            	break;
            case 3:
            	statusString = "In Session";
            	break;
            case 4:
            	statusString = "Session End Manual";
            	break;
            case 5:
            	statusString = "Session End Timeout";
            	break;
            case 6:
            	statusString = "Session End Threshold";
            	break;
            case 255:
            	statusString = "Calibrated";
            	break;
        }
        return statusString;
    }
	/**
	 * The threshold defaults of -400 and 2600 match SensorEdit's clamp range in tenths, -40.0 to
	 * 260.0. The Hysteresis default of 7200 seconds reads back as 2 hours.
	 */
	public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform) {

		Map<String,Object> dic = _ApplicationBase.GetDefaults(version, platform);	
		
		dic.put("DefaultHysteresis",(long)7200);
		dic.put("DefaultMinimumThreshold",(long)-400);
		dic.put("DefaultMaximumThreshold",(long)2600);
		dic.put("DefaultCalibration1",(long)30);
		dic.put("DefaultCalibration2",(long)5);
		dic.put("DefaultCalibration3",(long)0);
		dic.put("DefaultCalibration4",(long)300);
		
		return dic;
	}


	/**
	 * Byte 0 is 0x74 and bytes 1 to 4 are the first four bytes of BitConverter's encoding of
	 * sensorID. Byte 5 is 3. Bytes 6 to 7 carry measuredValue and bytes 8 to 9 carry actualValue,
	 * each truncated to a short.
	 */
	public static byte[] CalibrateFrame(long sensorID, int actualValue, int measuredValue){
		byte[] api = new byte[10];		

		api[0] = (byte)0x74;
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
		api[5] = (byte)3;
		System.arraycopy(BitConverter.getBytes((short)measuredValue), 0, api, 6, 2);
		System.arraycopy(BitConverter.getBytes((short)actualValue), 0, api, 8, 2);

		return api;
	}

	public static void SensorEdit(Sensor sens,
			Double heartBeat,
			Double minimumThreshold,
			Double maximumThreshold,
			Integer displayTimeOut,
			Double sessionTimeThreshold,
			Double sessionReportInterval,
			Integer Offset,
			Integer failedTransmissionsBeforeLinkMode){

		GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);	
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;
		
		if(heartBeat != null)
	    {
	        // The heartbeat is clamped to 0.017 through 720.
	        if (heartBeat < 0.017) heartBeat = 0.017;
	        if (heartBeat > 12 * 60) heartBeat = 12.0 * 60;
	        if (heartBeat < sens.getActiveStateInterval())
	        {
	            sens.setActiveStateInterval(heartBeat != null ? (Double)heartBeat : (Double)_ApplicationBase.DefaultReportInterval);
	        }

	        sens.ReportInterval = heartBeat != null ? (Double)heartBeat : (Double)_ApplicationBase.DefaultReportInterval;
	        // The active-state interval always ends equal to the new report interval.
	        sens.ActiveStateInterval = sens.ReportInterval;

	        generalConfig1=true;
	    }

		// The session report interval is clamped, then capped at the heartbeat or the current
		// ReportInterval. It is then truncated to a whole number, so 2.7 is stored as 2.
		if (sessionReportInterval != null)
		{
			if (sessionReportInterval < 0.017) sessionReportInterval = 0.017;
			if (sessionReportInterval > 12 * 60) sessionReportInterval = 12.0 * 60;

			if (heartBeat != null)
			{
				if (heartBeat < sessionReportInterval)
				{
					sessionReportInterval = heartBeat;
				}
			}
			else if (sens.ReportInterval < sessionReportInterval)
			{
				sessionReportInterval = sens.ReportInterval;
			}

			profileConfig2 = true;
			sens.Calibration4 = (long)((sessionReportInterval != null ? (Double)sessionReportInterval : 5.0));
		}
		// Threshold values are scaled to tenths, truncated and clamped to -400 through 2600, so
		// 25.37 becomes 253.
		if( minimumThreshold != null ) {
			profileConfig1 = true;
			double min = minimumThreshold;
			long minThresh = (long)(min * 10);
			if (minThresh < (long)-400) minThresh = (long)-400;
			if (minThresh > (long)2600) minThresh = (long)2600;
			sens.MinimumThreshold = minThresh;
		}
		if( maximumThreshold != null ) {
			profileConfig1 = true;
			double max = maximumThreshold;
			long maxThresh = (long)(max * 10);
			if (maxThresh < (long)-400) maxThresh = (long)-400;
			if (maxThresh > (long)2600) maxThresh = (long)2600;
			sens.MaximumThreshold = maxThresh;
			// The minimum is written first, so this compares against the new minimum. A minimum of
			// 300 with a maximum of 200 sets the maximum to 300.
			if( sens.MaximumThreshold < sens.MinimumThreshold ){
				sens.MaximumThreshold = sens.MinimumThreshold;
			}
		}
		// Hours become seconds, clamped to 0 through 64800 (18 hours), so 1.5 is stored as 5400.
		if (sessionTimeThreshold != null )
		{
			profileConfig1 = true;
			double hrs = sessionTimeThreshold;
			double sec = hrs * 60 * 60;
			if (sec < 0) sec = 0;
			if (sec > 60.0 * 60 * 18) sec = 60.0 * 60 * 18;
			sens.Hysteresis = (long)sec;
		}
		// The offset is clamped to -50 through 50, then setOffset multiplies it by ten.
		if(Offset != null) {
			if(Offset < -50) Offset = -50;
			if(Offset > 50) Offset = 50;
			setOffset(sens, (int)Offset);
			profileConfig2 = true;
		}
		if(failedTransmissionsBeforeLinkMode != null) {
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
	 * Calibration4 holds the whole-number interval with no scaling applied.
	 */
	public static double getSessionReportInterval(Sensor sens){
		return sens.Calibration4;
	}

	public static double getMinimumThreshold(Sensor sens){
		return sens.MinimumThreshold / 10.0;
	}

	public static double getMaximumThreshold(Sensor sens){
		return sens.MaximumThreshold / 10.0;
	}
	
	/**
	 * Seconds are turned back into hours, so 5400 gives 1.5.
	 */
	public static double getSessionTimeThreshold(Sensor sens){
		return sens.Hysteresis / 3600.0;
	}
	
	public static double getOffset(Sensor sens){
		// The cast to short sign-extends the low 16 bits, so 0xFFCE reads as -50. Dividing by 10
		// and rounding to two decimals gives -5.0.
		double val = (short)(sens.Calibration3 & 0xFFFF);
		double roundedVal = Math.round(val/10 * 100);
		return roundedVal / 100;
	}
	
	// The offset is kept in tenths in the low 16 bits of Calibration3.
	public static void setOffset(Sensor sens, double value) {
		value *= 10;
		// The bits above the low 16 are kept and the low 16 are replaced with the two's-complement
		// tenths. For example, -5 becomes -50 and is stored as 0xFFCE.
		Integer byteholder = (int)(sens.Calibration3 & 0xFFFF0000);		
		sens.Calibration3 = byteholder | ((int)value & 0xFFFF);		
	}
}
