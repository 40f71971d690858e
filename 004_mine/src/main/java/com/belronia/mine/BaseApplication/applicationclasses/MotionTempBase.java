/*
 * Decodes readings from a sensor that reports motion and temperature, and edits that sensor's
 * configuration. Create turns a raw payload into an instance, and getData exposes its temperature,
 * motion and state as Datum entries. GetDefaults adds this type's thresholds, hysteresis and
 * calibration values to the shared base defaults. SensorEdit clamps each supplied setting, writes
 * it onto the Sensor and marks which configuration groups changed. It stores the re-arm time
 * through SetRearmTime, which shares the low 16 bits of Calibration1 with GetRearmTime, while
 * CalibrateFrame builds a separate 8-byte frame.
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

public class MotionTempBase extends _ApplicationBase {
	public static final long BelroniaApplicationID = 91L;
	/**
	 * Public and static, so an assignment anywhere changes the profile type seen by every
	 * instance.
	 */
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
	public static eApplicationProfileType getProfileType() { return ProfileType; }
	
	public MotionTempBase() {}

	public Double Temp;
	public Double getTemp() {
		return Temp;
	}

	public void setTemp(Double alarmTemp) {
		Temp = alarmTemp;
	}

	public boolean Motion;
	public boolean isMotion() {
		return Motion;
	}

	public void setMotion(boolean motion) {
		Motion = motion;
	}

	public int State;
	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}
	
	public List<Datum> Data;
	@Override
	public List<Datum> getData() {
	return Arrays.<Datum>asList(
		new Datum("Temperature",Temp), 
		new Datum("Motion",Motion), 
		new Datum("State",State));
	}
	

	/**
	 * rawData must reach offset 2 for the reads below, and the state argument is stored exactly as
	 * given.
	 */
	public static MotionTempBase Create(int state, byte[] rawData) throws Exception {
		MotionTempBase obj = new MotionTempBase();
		obj.State = state;
		// Motion comes from the byte at offset 0. Temperature comes from the 16-bit value
		// at offset 1, divided by 10, so 235 reads as 23.5.
		obj.Motion = rawData[0] != 0;
		obj.Temp = BitConverter.toInt16(rawData, 1)/10.0;
		return obj;
	}

	public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		// 30 * 0x10000 puts 30 in the bits from 16 up and leaves the low 16 bits zero.
		dic.put("DefaultHysteresis", 30 * 0x10000L);
		// Thresholds are kept in tenths of a degree, so -40 becomes -400 and 125 becomes 1250,
		// matching the range and scaling SensorEdit applies.
		dic.put("DefaultMinimumThreshold", (long)(-40 * 10));
		dic.put("DefaultMaximumThreshold", (long)(125 * 10));
		dic.put("DefaultCalibration1", 2329L);
		dic.put("DefaultCalibration2", 100000L);
		dic.put("DefaultCalibration3", 560000L);
		dic.put("DefaultCalibration4", 10000L);
		return dic;
	}

	public static byte[] CalibrateFrame(long sensorID, double temp)
	{

        // Bytes 0 and 5 hold fixed values, bytes 1 to 4 hold the first four bytes of
        // BitConverter's encoding of sensorID, and bytes 6 and 7 hold the temperature.
        byte[] api= new byte[8];

        api[0] = 0x74;

        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

        api[5] = 0x03;

       
        // Tenths of a degree, with the cast truncating toward zero: 21.37 gives 213 and -4.07
        // gives -40.
        short calHolder = (short) (temp * 10);

        System.arraycopy(BitConverter.getBytes(calHolder), 0, api, 6, 2);

       return api;

	}
	
	/**
	 * A null argument leaves its setting untouched. The three dirty flags are assigned rather than
	 * combined, so a call clears the flag of any group it does not change.
	 */
	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Double minimumThreshold, Double maximumThreshold, Integer timeToReArm, Integer enterAwareStateWhen, Double Hysteresis, Integer failedTransmissionsBeforeLinkMode)
	{
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;

		// heartBeat is clamped to 0.017 to 720, and the aware-state interval is never allowed
		// above it: heartBeat 10 with awareStateHeartBeat 30 yields 10 for both.
		if (heartBeat != null)
		{
			if (heartBeat < 0.017)
			{
				heartBeat = 0.017;
			}

			if (heartBeat > 720)
			{
				heartBeat = 720d;
			}

			if (awareStateHeartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			}
			else
			{
				// With no aware value supplied, the stored ActiveStateInterval is only lowered,
				// never raised, to fit the new heartbeat.
				if (heartBeat < sens.ActiveStateInterval)
				{
					sens.ActiveStateInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;
				}
			}

			sens.ReportInterval = heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval;

			generalConfig1 = true;
		}

		if (awareStateHeartBeat != null)
		{
			if (awareStateHeartBeat < 0.017)
			{
				awareStateHeartBeat = 0.017;
			}

			if (awareStateHeartBeat > 720)
			{
				awareStateHeartBeat = 720d;
			}

			if (heartBeat != null)
			{
				if (heartBeat < awareStateHeartBeat)
				{
					awareStateHeartBeat = heartBeat;
				}
			}
			else
			{
				// With no new heartbeat, the cap is the ReportInterval already stored on the
				// sensor.
				if (sens.ReportInterval < awareStateHeartBeat)
				{
					awareStateHeartBeat = sens.ReportInterval;
				}
			}

			sens.ActiveStateInterval = awareStateHeartBeat != null ? awareStateHeartBeat : _ApplicationBase.DefaultActiveStateInterval;

			generalConfig1 = true;
		}

		if (assessmentsPerHeartBeat != null)
		{
			if (assessmentsPerHeartBeat < 1)
			{
				assessmentsPerHeartBeat = 1;
			}

			if (assessmentsPerHeartBeat > 250)
			{
				assessmentsPerHeartBeat = 250;
			}

			sens.MeasurementsPerTransmission = assessmentsPerHeartBeat != null ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString());
			profileConfig1 = true;
		}

		if (minimumThreshold != null)
		{
			if (minimumThreshold < -40)
			{
				minimumThreshold = -40d;
			}

			if (minimumThreshold > 125)
			{
				minimumThreshold = 125d;
			}

			// Stored in tenths with truncation, so 23.47 becomes 234.
			long minval = (long)(minimumThreshold * 10);
			sens.MinimumThreshold = minval;

			profileConfig1 = true;
		}

		if (maximumThreshold != null)
		{
			if (maximumThreshold < -40)
			{
				maximumThreshold = -40d;
			}

			if (maximumThreshold > 125)
			{
				maximumThreshold = 125d;
			}

			long maxval = (long)(maximumThreshold * 10);
			sens.MaximumThreshold = maxval;

			// Compares with whatever MinimumThreshold holds, whether set just above or by an
			// earlier call.
			if (sens.MaximumThreshold < sens.MinimumThreshold)
			{
				sens.MaximumThreshold = sens.MinimumThreshold;
			}


			profileConfig1 = true;
		}

		// Values outside 0 to 2 are ignored. The Hysteresis block further down overwrites this
		// field when both arguments are given.
		if (enterAwareStateWhen != null && enterAwareStateWhen <= 2 && enterAwareStateWhen >= 0)
		{
			sens.Hysteresis = enterAwareStateWhen != null ? enterAwareStateWhen : 1L;
			profileConfig1 = true;
		}

		if (timeToReArm != null)
		{
			if (timeToReArm < 1)
			{
				timeToReArm = 1;
			}

			if (timeToReArm > 3600)
			{
				timeToReArm = 3600;
			}


			// The value is in seconds, clamped to 1 to 3600.
			SetRearmTime(sens, timeToReArm != null ? timeToReArm : 30);
			profileConfig1 = true;
		}

		if (Hysteresis != null)
		{
			if (Hysteresis < 0)
			{
				Hysteresis = 0.0;
			}

			if (Hysteresis > 10)
			{
				Hysteresis = 10.0;
			}

			// Tenths again, so 2.5 becomes 25.
			long hyst = (long)(Hysteresis * 10);
			sens.Hysteresis = hyst;
			profileConfig1 = true;
		}

		if (failedTransmissionsBeforeLinkMode != null)
		{
			if (failedTransmissionsBeforeLinkMode < 0)
			{
				failedTransmissionsBeforeLinkMode = 0;
			}

			if (failedTransmissionsBeforeLinkMode > 10)
			{
				failedTransmissionsBeforeLinkMode = 10;
			}

			sens.Recovery = failedTransmissionsBeforeLinkMode != null ? failedTransmissionsBeforeLinkMode : _ApplicationBase.DefaultRecovery;
			generalConfig2 = true;
		}

		sens.GeneralConfig1Dirty = generalConfig1;
		sens.GeneralConfig2Dirty = generalConfig2;
		sens.ProfileConfig1Dirty = profileConfig1;
	}


	/**
	 * Keeps every bit of Calibration1 above the low 16 and ORs value in. Value is not masked, so
	 * callers must keep it within 0 to 65535; SensorEdit caps it at 3600.
	 */
	public static void SetRearmTime(Sensor sens, int value) // value in Seconds
	{
		long Temp = (long) (sens.Calibration1 & (long)~0xFFFFL);
		sens.Calibration1 = Temp | (long)value;
	}

	public static int GetRearmTime(Sensor sens) // value in Seconds
	{
		long Temp = sens.Calibration1 & 0xFFFFL;
		return (int)Temp;
	}

}
