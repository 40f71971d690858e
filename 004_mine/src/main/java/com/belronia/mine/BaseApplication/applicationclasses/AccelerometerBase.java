/*
 * Decodes three-axis readings from a 6-byte payload into scaled values and lets callers
 * reconfigure a Sensor record. Create fills the X, Y and Z fields, which getData then exposes as
 * named datums, and CalibrateFrame builds a separate 6-byte command for a sensor ID.
 * UpdateSensorHeartBeat and SensorEdit change only the Sensor passed in, clamping values and
 * setting dirty flags that mark which configuration groups changed. GetDefaults adds calibration
 * defaults on top of the base map, and SensorEdit reads that map.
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

public class AccelerometerBase extends _ApplicationBase
{
	public static final long BelroniaApplicationID = 15;
	public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

	public static eApplicationProfileType getProfileType() {
		return ProfileType;
	}

	public List<Datum> Data;

	public Double Xval;

	public Double getXval() {
		return Xval;
	}

	public void setXval(Double Xval) {
		this.Xval = Xval;
	}

	public Double Yval;

	public Double getYval() {
		return Yval;
	}

	public void setYval(Double Yval) {
		this.Yval = Yval;
	}

	public Double Zval;

	public Double getZval() {
		return Zval;
	}

	public void setZval(Double Zval) {
		this.Zval = Zval;
	}

	@Override
	public List<Datum> getData()
	{
		// Builds a new fixed-size list from the current axis fields on each call, so entries hold
		// null for any axis that neither Create nor a setter has filled.
		return Arrays.asList(
				new Datum("Xval", Xval),
				new Datum("Yval", Yval),
				new Datum("Zval", Zval)
		);
	}

	public static AccelerometerBase Create(int state,
									byte[] rawData) throws Exception
	{
		AccelerometerBase obj = new AccelerometerBase();
		// Each axis is a 16-bit reading divided by 1000, read at offsets 0, 2 and 4, so a raw
		// value of 1500 gives 1.5.
		obj.Xval = (BitConverter.toInt16(rawData, 0) / 1000.000000);
		obj.Yval = (BitConverter.toInt16(rawData, 2) / 1000.000000);
		obj.Zval = (BitConverter.toInt16(rawData, 4) / 1000.000000);
		return obj;
	}

    public static byte[] CalibrateFrame(long sensorID)
    {
        // command byte, 4-byte sensor ID, trailing byte
        byte[] api = new byte[6];
        api[0] = 0x74;
        // Only the first four bytes produced for the ID are copied, into positions 1 to 4, between
        // the command byte and the trailing byte.
        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);
        api[5] = 0x03;

        return api;
    }

	public static Map<String, Object> GetDefaults (Version version, eFirmwareGeneration platform)
	{
		Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);
		// All four calibration defaults are zero and are stored as long; putting a key the base
		// map already holds replaces it.
		dic.put("DefaultCalibration1", (long) 0);
		dic.put("DefaultCalibration2", (long) 0);
		dic.put("DefaultCalibration3", (long) 0);
		dic.put("DefaultCalibration4", (long) 0);
		return dic;
	}

	public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate)
	{
		// No clamping happens here, unlike in SensorEdit; the active-state interval is only ever
		// lowered, so it never ends above the new report interval.
		sens.ReportInterval = heartbeat;
		if (sens.ReportInterval < sens.ActiveStateInterval) sens.ActiveStateInterval = sens.ReportInterval;

		sens.GeneralConfig1Dirty = sendSensorUpdate;
	}

	public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Integer assessmentsPerHeartBeat, Integer failedTransmissionsBeforeLinkMode)
	{
		Map<String, Object> dic = GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);

		Boolean generalConfig1 = false;
		Boolean generalConfig2 = false;
		Boolean profileConfig1 = false;
		Boolean profileConfig2 = false;

		if (heartBeat != null) //Verify that params are valid
		{
			// The heartbeat is clamped to 0.017..720 before any comparison, so for example 800
			// becomes 720 before it is checked against the aware-state value.
			if(heartBeat < 0.017) heartBeat = 0.017;
			if(heartBeat > 720) heartBeat = 720d;

			if(awareStateHeartBeat != null)
			{
				// When both values are given, the aware value is capped at the heartbeat, so
				// heartbeat 5 with aware 10 gives aware 5; when only the heartbeat is given, the
				// sensor's stored active interval is lowered instead.
				if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
			}
			else
			{
				if(heartBeat < sens.ActiveStateInterval) sens.ActiveStateInterval = heartBeat;
			}
			sens.ReportInterval = (heartBeat != null) ? heartBeat : DefaultReportInterval;
			generalConfig1 = true;
		}

		if (awareStateHeartBeat != null) //Verify that params are valid
		{
			if(awareStateHeartBeat < 0.017) awareStateHeartBeat = 0.017;
			if(awareStateHeartBeat > 720) awareStateHeartBeat = 720d;

			if(heartBeat != null)
			{
				if(heartBeat < awareStateHeartBeat) awareStateHeartBeat = heartBeat;
			}
			else
			{
				// With no new heartbeat, the cap comes from the sensor's current report interval,
				// which this call has left unchanged.
				if(sens.ReportInterval < awareStateHeartBeat) awareStateHeartBeat = sens.ReportInterval;
			}
			sens.ActiveStateInterval = (awareStateHeartBeat != null) ? awareStateHeartBeat : DefaultActiveStateInterval;
			generalConfig1 = true;
		}

		if (assessmentsPerHeartBeat != null) //Verify that params are valid
		{
			if(assessmentsPerHeartBeat < 1) assessmentsPerHeartBeat = 1;
			if(assessmentsPerHeartBeat > 250) assessmentsPerHeartBeat = 250;
			sens.MeasurementsPerTransmission = (assessmentsPerHeartBeat != null) ? assessmentsPerHeartBeat : Integer.parseInt(dic.get("DefaultMeasurementsPerTransmission").toString());
			profileConfig1 = true;
		}

		if (failedTransmissionsBeforeLinkMode != null) //Verify that params are valid
		{
			if(failedTransmissionsBeforeLinkMode < 0) failedTransmissionsBeforeLinkMode = 0;
			if(failedTransmissionsBeforeLinkMode > 10) failedTransmissionsBeforeLinkMode = 10;
			sens.Recovery = (failedTransmissionsBeforeLinkMode != null) ? failedTransmissionsBeforeLinkMode : DefaultRecovery;
			generalConfig2 = true;
		}

		// Each flag is overwritten, so groups this call did not touch are cleared;
		// ProfileConfig2Dirty is always false here because no parameter sets it.
		sens.GeneralConfig1Dirty = generalConfig1;
		sens.GeneralConfig2Dirty = generalConfig2;
		sens.ProfileConfig1Dirty = profileConfig1;
		sens.ProfileConfig2Dirty = profileConfig2;
	}
}
