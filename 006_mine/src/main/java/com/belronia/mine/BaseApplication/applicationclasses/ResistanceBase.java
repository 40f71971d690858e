/*
 * Describes a resistance sensor: it decodes its reading, builds its calibration frame and edits
 * its settings. Create reads one unsigned 32-bit value in tenths of an ohm. GetDefaults and the
 * static Default fields give the same threshold and calibration numbers. SensorEdit reads the map,
 * clamps every non-null argument into range, writes it to the Sensor, and then sets all four
 * config dirty flags from what changed in that call. UpdateSensorHeartBeat and
 * UpdateSensorCalibration are narrower setters that change a single setting and its flag.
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

public class ResistanceBase extends _ApplicationBase {
   public static long BelroniaApplicationID = 0x46L;
   public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

   public static eApplicationProfileType getProfileType() {
      return ProfileType;
   }

   public ResistanceBase() {
   }
   
   public Double Resistance;
   /**
    * Unlike the other fields, Resistance stays null until Create sets it.
    */
   public List<Datum> Data;
   @Override
   public List<Datum> getData(){
    return Arrays.asList(new Datum[] {
		new Datum("Resistance", Resistance)
		});
   }
   public static ResistanceBase Create(int state, byte[] rawData) throws Exception {
      ResistanceBase obj = new ResistanceBase();

      
      // The reading is in tenths of an ohm: a raw value of 12345 gives 1234.5.
      obj.Resistance = BitConverter.ToUInt32(rawData, 0) / 10.0;

      return obj;
   }
	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration gen) {
		// The threshold and calibration entries below override the base map and must stay equal to
		// the static fields declared further down.
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version,gen);
		dic.put("DefaultMinimumThreshold", 0L);
		dic.put("DefaultMaximumThreshold", 1450000L);
		dic.put("DefaultCalibration1", 3600L);
		dic.put("DefaultCalibration2", 100000L);
		dic.put("DefaultCalibration3", 542000L);
		dic.put("DefaultCalibration4", 10000L);
		return dic;
	}

	/**
	 * Most defaults are copied from the base class when the class is loaded; later changes to the
	 * base values do not reach these fields.
	 */
	public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
	public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
	public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
	public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
	public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
	public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
	public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
	public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
	public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
	public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
	public static long DefaultHysteresis = _ApplicationBase.DefaultHysteresis;
	/**
	 * These repeat the GetDefaults numbers, but SensorEdit clamps against the map, so changing
	 * only these fields has no effect there.
	 */
	public static long DefaultMinimumThreshold = 0;
	public static long DefaultMaximumThreshold = 1450000;
	public static long DefaultCalibration1 = 3600;
	public static long DefaultCalibration2 = 100000;
	public static long DefaultCalibration3 = 542000;
	public static long DefaultCalibration4 = 10000;
	public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
	public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
	public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
	public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
	public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

	// Frame layout: command byte, 4-byte sensor ID, sub-command, resistance in tenths of an ohm.
	public static byte[] CalibrateFrame(long sensorID,double calibrateTo) {
      // The 10 bytes are 1 command byte, 4 ID bytes, 1 sub-command byte and 4 resistance bytes.
      int length = 10;
      byte[] api = new byte[length];
      int index = 0;
      api[index] = (byte)0x74; index += 1;
      System.arraycopy( BitConverter.getBytes(sensorID), 0, api, index, 4 ); index += 4;
      api[index] = (byte)0x03; index += 1;
      // The value is scaled to tenths of an ohm and truncated to an int: 100.5 becomes 1005.
      System.arraycopy( BitConverter.getBytes((int)(calibrateTo * 10.0)), 0, api, index, 4 ); index += 4;
      return api;
	}	public static void UpdateSensorHeartBeat(Sensor sens, double heartBeat, boolean sendSensorUpdate) {
		sens.ReportInterval = heartBeat;

		// The aware-state interval is lowered when needed so it never exceeds the new heartbeat:
		// heartbeat 5 with active interval 10 sets both to 5.
		if (sens.ReportInterval < sens.getActiveStateInterval()) {
			sens.setActiveStateInterval(sens.ReportInterval);
		}
		sens.GeneralConfig1Dirty = sendSensorUpdate;

	}
	
	
	public static void UpdateSensorCalibration(Sensor sensor,double actual) {
		// The fractional part is dropped, so 3600.9 is stored as 3600.
		long Actual_Ohms = (long) actual;
		sensor.setCalibration1(Actual_Ohms);
		sensor.setPendingActionControlCommand(true);
	}
	
	
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumOhms, Double maximumOhms, Double AwareStateBuffer, Integer failedTransmissionsBeforeLinkMode) {
		// The map comes from this class's GetDefaults, so the threshold bounds used below are 0
		// and 1450000.
		Map<String,Object> dic = GetDefaults(new Version(sens.FirmwareVersion),sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;
		long min, max, hyst;
		// A null argument leaves that setting unchanged; each non-null one is clamped, applied,
		// and marks its config block.
		if (heartBeat != null)
		{
			if (heartBeat < .017)
				heartBeat = .017;
			
			if (heartBeat > 720)
				heartBeat = 720d;
				
			// When both intervals are given, the aware interval is capped at the heartbeat here
			// and again after its own clamping below.
			if (awareStateHeartBeat!= null)
			{
				if (heartBeat < awareStateHeartBeat)
	                awareStateHeartBeat = heartBeat;
            }
            else if (heartBeat < sens.getActiveStateInterval())
            {
                    sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            }
		
            sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
            generalConfig1 = true;
        }

        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < .017)
                awareStateHeartBeat = .017;


            if (awareStateHeartBeat > 720)
                awareStateHeartBeat = 720d;

            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                    awareStateHeartBeat = heartBeat;
            }
            else if (sens.ReportInterval < awareStateHeartBeat)
            {
                awareStateHeartBeat = sens.ReportInterval;
            }

            sens.setActiveStateInterval(awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval);

            generalConfig1 = true;
        }

        if (assessmentsPerHeartBeat != null)
        {
            if (assessmentsPerHeartBeat < 1)
                assessmentsPerHeartBeat = 1;

            if (assessmentsPerHeartBeat > 250)
            	assessmentsPerHeartBeat = 250;

            sens.setMeasurementsPerTransmission(assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString()));

            profileConfig1 = true;
        }

        // Thresholds are stored in tenths of an ohm and clamped to the default range: 200000 ohms
        // gives 2000000, which is cut to 1450000.
        if (minimumOhms != null)
        {
            min = (long)(minimumOhms * 10);
            if (min < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
            {
                min = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if (min > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
            {
                min = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }

            sens.setMinimumThreshold(min);
            profileConfig1 = true;
        }

        if (maximumOhms != null)
        {
            max = (long)(maximumOhms * 10);

            if (max < Long.parseLong(dic.get("DefaultMinimumThreshold").toString()))
            {
                max = Long.parseLong(dic.get("DefaultMinimumThreshold").toString());
            }
            if (max > Long.parseLong(dic.get("DefaultMaximumThreshold").toString()))
            {
                max = Long.parseLong(dic.get("DefaultMaximumThreshold").toString());
            }

            sens.setMaximumThreshold(max);

            // The minimum is applied first, so a maximum below it is raised to the minimum just
            // set.
            if (sens.getMaximumThreshold() < sens.getMinimumThreshold())
            {
                sens.setMaximumThreshold(sens.getMinimumThreshold());
            }
            profileConfig1 = true;
        }

        if (AwareStateBuffer != null)
        {
            if (AwareStateBuffer < 0)
                AwareStateBuffer = 0.0;

            if (AwareStateBuffer > 47850)
                AwareStateBuffer = 47850.0;

            // The buffer is stored in tenths: 12.34 becomes 123, and the 47850 cap gives at most
            // 478500.
            hyst = (long)(AwareStateBuffer * 10);

            sens.setHysteresis(hyst);
            profileConfig1 = true;
        }

        if (failedTransmissionsBeforeLinkMode != null)
        {
            if (failedTransmissionsBeforeLinkMode < 0)
                failedTransmissionsBeforeLinkMode = 0;

            if (failedTransmissionsBeforeLinkMode > 10)
                failedTransmissionsBeforeLinkMode = 10;

            sens.setRecovery(failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery);

            generalConfig2 = true;
        }

        // The flags are overwritten, not OR-ed, so a block marked dirty earlier is cleared if this
        // call did not touch it; profile config 2 is always cleared here.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);

        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }
}
