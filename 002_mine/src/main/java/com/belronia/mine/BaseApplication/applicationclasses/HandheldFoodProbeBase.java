/*
 * Turns a three-byte payload into a temperature in degrees and a mode label, and converts user
 * settings for a Sensor into device units. SensorEdit clamps each supplied value, scales it
 * (minutes or hours to seconds, degrees to tenths), stores it on the Sensor and then sets four
 * dirty flags, one for each configuration group it changed. A temperature offset is packed as a
 * signed 16-bit value in the low half of Calibration3, which SetOffset writes and GetOffset reads.
 * CalibrateFrame encodes a reference temperature in the same tenths scale.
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

public  class HandheldFoodProbeBase extends _ApplicationBase
{
    public final static long BelroniaApplicationID = 0x80;
    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }
	private static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	private Double Temp;
	public Double getTemp() {
		return Temp;
	}
	
	public void setTemp(Double temp) {
		Temp = temp;
	}
	private String Mode;
	public String getMode() {
		return Mode;
	}
	
	/**
	 * Takes the numeric mode code rather than a label; an unknown code stores an empty string.
	 */
	public void setMode(int mode) {
		Mode = ModeStringValue(mode);
	}
	
	@Override
	public List<Datum> getData() 
	{
		return Arrays.asList(
			new Datum("Temperature", Temp),
			new Datum("Mode", Mode));
	}

	public  static HandheldFoodProbeBase Create(int state, byte[] rawData) throws Exception {

        HandheldFoodProbeBase obj = new HandheldFoodProbeBase();
		// Temperature arrives as signed tenths of a degree, so a raw 235 gives 23.5 and -50 gives
		// -5.0.
		obj.Temp = BitConverter.toInt16(rawData, 0) / 10.0;
		// Masking with 0xFF turns the byte 0xFF into 255 so it matches the Calibrated case instead
		// of becoming -1.
		obj.Mode = ModeStringValue(rawData[2] & 0xFF);
            
		return obj;
	}

	
	/**
	 * Any code not listed, including 0, yields an empty string rather than null.
	 */
	public static String ModeStringValue(int mode)
	{
		String statusString = "";

		switch (mode)
			{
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
			case 0xFF:
				statusString = "Calibrated";
				break;
			default:
				statusString ="";
				break;
			}

		return statusString;
	}


	public static Map<String,Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        Map<String,Object>  dic = _ApplicationBase.GetDefaults(version, platform);

        // Works out to 7200 seconds.
        dic.put("DefaultHysteresis", 2L *    //2 hour session timeout
                                      60 *   //Minutes / hour
                                      60);   //Seconds / minute

        // 100 * 20 = 2000 tenths, which is 200.0 degrees; the maximum threshold gets the same
        // value.
        dic.put("DefaultMinimumThreshold", 100L *
                                            20);     //Temp has a 0.1 degree scaler

        dic.put("DefaultMaximumThreshold", 100L *
                                           20);     //Temp has a 0.1 degree scaler

        // Integer arithmetic gives 30 here and 5 on the next line.
        dic.put("DefaultCalibration1", (12L * 60) / 24);
        dic.put("DefaultCalibration2", 60L / 12);
        dic.put("DefaultCalibration3", 0L);
        dic.put("DefaultCalibration4", 60L * 5);   //Session report interval

        return dic;
    }

    
    public static byte[] CalibrateFrame(long sensorID, double temp)
    {
        byte[] api = new byte[8];
        api[0] = 0x74;
        System.arraycopy(BitConverter.getBytes(sensorID),0,api,1,4);
        api[5] = 0x03;
        // The temperature is sent in tenths as a short; the cast truncates, so 72.56 becomes 725.
        System.arraycopy(BitConverter.getBytes((short)(temp * 10)),0,api,6,2);
        return api;
    }

    /**
     * Lowers ActiveStateInterval when it is longer than the new heartbeat, and sets the dirty flag
     * to sendSensorUpdate, so passing false clears it.
     */
    public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, Boolean sendSensorUpdate)
    {
        sens.ReportInterval = heartBeat;
        if (sens.ReportInterval < sens.getActiveStateInterval())
            sens.setActiveStateInterval(sens.ReportInterval);

        sens.setGeneralConfig1Dirty(sendSensorUpdate);
    }

    /**
     * Each null argument leaves its settings untouched. Because all four dirty flags are written
     * at the end, a group that nothing changed ends up marked clean.
     */
    public static void SensorEdit(Sensor sens, Double heartBeat, Double minimumThreshold, Double maximumThreshold, Integer displayTimeOut, Double sessionTimeThreshold, Double sessionReportInterval, Integer Offset, Integer failedTransmissionsBeforeLinkMode)
    {
        HandheldFoodProbeBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        //General 1
        if (heartBeat != null)            // If the heartbeat has been filled in
        {
            if (heartBeat < 0.017)   // Set the Minimum heartbeat at about 1 minute
                heartBeat = 0.017;
            if (heartBeat > 720.0)    // Set the maximum heartbeat at 12 hours
                heartBeat = 720.0;

            if (heartBeat < sens.getActiveStateInterval())
                sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            sens.ReportInterval = (heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            // Whenever a heartbeat is given, the active state interval ends up equal to the report
            // interval.
            sens.ActiveStateInterval = sens.ReportInterval;

            generalConfig1 = true;
        }

        //Profile 2
        if (sessionReportInterval != null)     // If the session report interval has been filled in
        {
            //restrict to possible ranges
            if (sessionReportInterval < 0.017)   // Set the Minimum interval at about 1 minute
                sessionReportInterval = 0.017;
            if (sessionReportInterval > 720.0)    // Set the maximum interval at 12 hours
                sessionReportInterval = 720.0;

            // The session interval is capped by the new heartbeat if one was given, otherwise by
            // the current ReportInterval; for example a heartbeat of 10 and a session value of 30
            // give 10 minutes, stored as 600 seconds.
            if (heartBeat != null)                  //If the heartbeat was set
            {
                if (heartBeat < sessionReportInterval)         //Session interval may not exceed the heartbeat
                    sessionReportInterval = heartBeat;
            }
            else if (sens.ReportInterval < sessionReportInterval)
                sessionReportInterval = sens.ReportInterval;

            // Minutes are converted to seconds. The cast drops any fractional second.
            sens.Calibration4 = (long)((sessionReportInterval != null ? sessionReportInterval : 5) * 60);
            profileConfig2 = true;
        }

        //Profile 1
        if (minimumThreshold != null)
        {
            // Degrees become tenths with truncation, so 72.56 gives 725, and the result is kept
            // within -2000 to 13500.
            long min = (long)(minimumThreshold * 10);   //0.1 degree scaler
            if (min < -2000)
                min = -2000;
            if (min > (100 * 135))
                min = 100 * 135;
            sens.MinimumThreshold = min;
            profileConfig1 = true;
        }

        //Profile 1
        if (maximumThreshold != null)
        {
            long max = (long)(maximumThreshold * 10);   //0.1 degree scaler
            if (max < -2000)
                max = -2000;
            if (max > (100 * 135))
                max = 100 * 135;
            sens.MaximumThreshold = max;

            // Compares with whichever minimum the sensor holds now, which is the new one if a
            // minimum was passed in the same call.
            if (sens.MaximumThreshold < sens.MinimumThreshold)  //Keep the max at or above the min
                sens.MaximumThreshold = sens.MinimumThreshold;
            profileConfig1 = true;
        }

        //Profile 1
        if (sessionTimeThreshold != null)
        {
            // Hours become seconds, so 1.5 gives 5400, and the result is capped at 64800 (18
            // hours).
            double timeThresh = sessionTimeThreshold * 3600; //60 min/hr * 60 sec/min = 3600 sec/hr
            if (timeThresh < 0)
                timeThresh = 0;
            if (timeThresh > (18 * 3600))  //18 hours is max
                timeThresh = 18 * 3600;

            sens.Hysteresis = (long)timeThresh;
            profileConfig1 = true;
        }

        //Profile 2
        if (Offset != null)
        {
            // Offset is given in tenths of a degree; after clamping, 23 is passed to SetOffset as
            // 2.3, which scales it back to 23.
            if (Offset < -50)       //set a minimum offset of -5.0 degrees
                Offset = -50;
            if (Offset > 50)        //set a maximum offset of 5.0 degrees
                Offset = 50;

            HandheldFoodProbeBase.SetOffset(sens, Offset / 10.0);
            profileConfig2 = true;
        }

        //General2
        if (failedTransmissionsBeforeLinkMode != null)
        {
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;
            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = (10);

            // The value is clamped to 0 to 10 above, so the stored Recovery is always within that
            // range.
            sens.Recovery = (failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);
            generalConfig2 = true;
        }

        // Each flag tells the Sensor which configuration group needs sending.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }

    public static double GetOffset(Sensor sens)
    {
        // Casting to short reinterprets the low half as signed, so 0xFFE7 becomes -25 and the
        // method returns -2.5.
        double val = (short) (sens.Calibration3 & 0x0000FFFF);         // the lower 16 bits hold the signed offset
        double roundedVal = (Math.round(val/10.0 * 100) / 100.0); //Cut to nearest hundredth
        return roundedVal;
    }

    public static void SetOffset(Sensor sens, double value)
    {
        // Degrees become tenths and the int cast truncates; masking to 16 bits stores -2.5 as
        // 0xFFE7 in the low half while the upper 16 bits of Calibration3 are kept.
        value = value * 10.0;
        Integer byteholder = (int) (sens.Calibration3 & 0xFFFF0000);     //Keep the upper bits
        sens.Calibration3 = (byteholder | ((int) value & 0xFFFF));       //OR the value with the input
    }
}
