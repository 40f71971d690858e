/*
 * Holds one sensor reading: the sensor and profile ids, a timestamp, the state, the signal, the
 * voltage and the raw payload bytes. getData passes State, the raw bytes and ProfileID to
 * _ApplicationBase.CreateApplicationBase, which decodes the payload into Datum entries. If no
 * decoder comes back, getData returns a single "Unknown" entry that holds the raw bytes.
 * SignalStrengthPercent and WiFiSignalStrengthPercent turn the stored RSSI into a figure from 0 to
 * 100, and toString joins the date, the ids, the readings and the decoded data into one line. The
 * no-argument constructor leaves every field at its Java default.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication._ApplicationBase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SensorMessage
{
	public int SensorID;
	public int ProfileID;
	public Calendar MessageDate;
	public int State;
	public int SignalStrength;
	public double Voltage;
	
	/**
	 * getData decodes these bytes again on every call, so a later setRawData changes what getData
	 * returns from then on.
	 */
	private byte[] _RawData;

	public List<Datum> Data;

	public int getSensorID() {
		return SensorID;
	}

	public void setSensorID(int sensorID) {
		this.SensorID = sensorID;
	}

	public int getProfileID() {
		return ProfileID;
	}

	public void setProfileID(int profileID) {
		this.ProfileID = profileID;
	}

	public Calendar getMessageDate() {
		return MessageDate;
	}

	public void setMessageDate(Calendar messageDate) {
		MessageDate = messageDate;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public int getSignalStrength() {
		return SignalStrength;
	}

	public void setSignalStrength(int signalStrength) {
		SignalStrength = signalStrength;
	}

	public double getVoltage() {
		return Voltage;
	}

	public void setVoltage(double voltage) {
		Voltage = voltage;
	}

	public byte[] getRawData() {
		return _RawData;
	}

	public void setRawData(byte[] rawData) {
		this._RawData = rawData;
	}
	
	/**
	 * If creating the decoder throws a RuntimeException, the raw bytes are logged as hex through
	 * Extensions.debug and the exception is rethrown to the caller. A null decoder falls through
	 * to the "Unknown" fallback below.
	 */
	public List<Datum> getData() throws RuntimeException {
		_ApplicationBase ab = null;
		try{
			ab = _ApplicationBase.CreateApplicationBase(getState(), _RawData,  getProfileID());
		}catch(RuntimeException ex){
			Extensions.debug(Extensions.hexStr(_RawData), 24);
			throw ex;
		}
		if (ab!= null){
			return ab.getData();
		}
		
		Extensions.debug("returning unknown datum", 2);
		
		// Arrays.asList returns a fixed-size list, so callers cannot add entries to or remove
		// entries from this fallback.
		return Arrays.asList(new Datum[]{ new Datum("Unknown", _RawData)});
	}

	// Maps the RSSI value to a percentage clamped to 0..100
	public int SignalStrengthPercent() {
		// Zero counts as no reading. Without this guard, 0 would go through the upper formula as
		// (0+80)*4/3+60 = 166, which clamps to 100.
		if (SignalStrength == 0) { return 0; }

		int rssiPercent;
		// Above -80, the scale starts at 60 and gains 4/3 of a point per dB. The multiplication
		// runs before the integer division, so -65 gives 15*4/3+60 = 80. At -80 or below, each dB
		// above -100 is worth three points: -90 gives 30, and -100 or lower clamps to 0.
		if (SignalStrength > -80) {
			rssiPercent = (SignalStrength + 80) * 4/3 + 60;
		} else {
			rssiPercent = (SignalStrength + 100) * 3;
		}
		
		return rssiPercent < 0 ? 0 : rssiPercent > 100 ? 100 : rssiPercent;
	}

	public int WiFiSignalStrengthPercent() {
		// Zero again means no reading. Without this guard, it would give (0+70)*2+60 = 200, which
		// clamps to 100.
		if (SignalStrength == 0) { return 0; }

		int rssiPercent;
		// Above -70, each dB is worth two points from a base of 60, so -50 gives 100. At -70 or
		// below, the product is truncated: -70 gives 14*4.2857 = 59.9998, which becomes 59, and
		// -84 gives 0.
		if (SignalStrength > -70) {
			rssiPercent = (SignalStrength + 70) * 2 + 60;
		} else {
			rssiPercent = (int)((SignalStrength + 84) * 4.2857);
		}
		
		return rssiPercent < 0 ? 0 : rssiPercent > 100 ? 100 : rssiPercent;
	}
	
	public SensorMessage(int sensorID, int profileID, Calendar messageDate, int state, int signalStrength,
			double voltage, byte[] data) throws InterruptedException
	{
		Extensions.debug("Constructed a sensor message. ProfileID: "+ profileID , 21);
		SensorID = sensorID;
		ProfileID = profileID;
		MessageDate = messageDate;
		State = state;
		SignalStrength = signalStrength;
		Voltage = voltage;
		_RawData = data;
	}
	
	public SensorMessage() throws InterruptedException{
		
	}

	@Override
	public String toString() {
		try{
			String dataAsString = "";
			List<Datum> datum;
			try{
				datum = getData();
				for (Datum d :datum){
					dataAsString+= d.Description + ": " + d.Data + " ";
				}
			}catch(Exception ex){
				dataAsString = "";
				ex.printStackTrace();
			}
			return MineServer.DisplayDateAsUTC(getMessageDate()) + " SensorID: " + getSensorID() + " State: " + getState() + " Voltage: " + getVoltage() + " Signal: " + SignalStrengthPercent() + " Data: " + dataAsString;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "SensorMessage toString failed.";
	}
}
