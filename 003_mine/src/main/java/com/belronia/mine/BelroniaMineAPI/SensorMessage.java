/*
 * Holds one reading reported by a sensor: its IDs, timestamp, state, radio signal, voltage and the
 * raw payload bytes. Decoding is deferred. On every call, getData passes state, raw bytes and
 * profile ID to _ApplicationBase.CreateApplicationBase and returns that base's data list. If no
 * base comes back, it returns a single "Unknown" datum holding the raw bytes. The two percent
 * methods map the signed RSSI value onto 0 to 100 with different curves. toString joins the date,
 * IDs, decoded data and radio percent into one display line.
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
	public long SensorID;
	public int ProfileID;
	public Calendar MessageDate;
	public int State;
	public int SignalStrength;
	public double Voltage;
	private byte[] _RawData;
    public List<Datum> Data;
	
	/**
	 * Leaves every field at its Java default (0 or null), so the setters must be used before
	 * getData or toString can give meaningful output.
	 */
	public SensorMessage() throws InterruptedException
	{
		
	}
	
    public SensorMessage(long sensorID, int profileID, Calendar messageDate, int state, int signalStrength, double voltage, byte[] rawData) throws InterruptedException
    {
    	Extensions.debug("Constructed a sensor message. ProfileID: " + profileID, 21);
    	this.SensorID = sensorID;
    	this.ProfileID = profileID;
    	this.MessageDate = messageDate;
    	this.State = state;
    	this.SignalStrength = signalStrength;
    	this.Voltage = voltage;
    	// The array reference is stored as given, not copied, so later changes to the caller's
    	// array change what getData decodes.
    	this._RawData = rawData;
    }
  
    public long getSensorID() {
		return SensorID;
	}

	public void setSensorID(long sensorID) {
		SensorID = sensorID;
	}

	public int getProfileID() {
		return ProfileID;
	}

	public void setProfileID(int profileID) {
		ProfileID = profileID;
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
	
	/**
	 * Returns the stored array itself, so edits made by the caller alter this message's payload.
	 */
	public byte[] getRawData() {
		return _RawData;
	}

	public void setRawData(byte[] rawData) {
		this._RawData = rawData;
	}
	
	/**
	 * Decodes again on each call; no result is cached.
	 */
	public List<Datum> getData() throws RuntimeException
	{
		_ApplicationBase Base = null;
		
		try
		{
			Base = _ApplicationBase.CreateApplicationBase(getState(), this._RawData, this.getProfileID());	
		} catch (RuntimeException ex)
		{
			// Logs the payload as hex before rethrowing, so the bytes that failed to decode are
			// recorded while the caller still receives the original exception.
			Extensions.debug(Extensions.bytesToHex(this._RawData), 24);
			throw ex;
		}
		
    	if(Base != null)
    	{
    		return Base.getData(); 
    	}
    	else
    	{
    		Extensions.debug("returning unknown datum", 2);
    		// Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
    		return Arrays.asList(new Datum[] {new Datum("Unknown", _RawData)});
    	}
	}
	
    /**
     * Two linear pieces meet at -80. Above it, each dBm adds 4/3 percent on top of 60; at or below
     * it, the result is 3 percent per dBm above -100. Integer math truncates: -70 gives 10*4/3 =
     * 13, plus 60 = 73, and -90 gives 10*3 = 30. A value of 0 is treated as no reading and returns
     * 0.
     */
    public int SignalStrengthPercent() 
    {
    	int rssiPercent = 0;
    	
    	if(SignalStrength != 0)
	  	{
	    	if (SignalStrength > -80)
	    	{
	    		rssiPercent = (SignalStrength + 80) * 4/3 + 60;
	    	}
	    	else
	    	{
	    		rssiPercent = ((100 + SignalStrength) * 3);
	    	}
	  	}
    	
    	// Clamps to 0..100: -110 gives -30 and returns 0, -50 gives exactly 100, and -49 gives
    	// 101, which is capped to 100.
    	return (rssiPercent < 0) ? 0 : (rssiPercent > 100) ? 100 : rssiPercent;
    }
    
    /**
     * Same shape, tuned for WiFi. Above -70 it adds 2 percent per dBm to 60, so -60 gives 80.
     * Otherwise it scales the distance from -84 by 4.2857 and truncates, so -77 gives 7*4.2857 =
     * 29.9999, cast to 29. Zero again means no reading.
     */
    public int WiFiSignalStrengthPercent() 
    {
    	int rssiPercent = 0;
    	
    	if(SignalStrength != 0)
	  	{
	    	if (SignalStrength > -70)
	    	{
	    		rssiPercent = (SignalStrength + 70) * 2/1 + 60;
	    	}
	    	else
	    	{
	    		rssiPercent = (int)((SignalStrength + 84) * 4.2857);
	    	}
	  	}
    	
    	return (rssiPercent < 0) ? 0 : (rssiPercent > 100) ? 100 : rssiPercent;
    }
	
	@Override
	public String toString()
	{
		try
		{
			String data = "";
			
			try
			{
				
				// A decoding failure is caught just below, so the rest of the summary still prints
				// with an empty data part.
				List<Datum> l = getData();
				
				
				for(Datum d : l)
				{
					data += d.Description + ": " + d.Data + " ";
				}
			} catch(Exception e)
			{
				data = "";
				e.printStackTrace();
			}
			

			
			// The Signal value uses the radio curve, not the WiFi one.
			return MineServer.DisplayDateAsUTC(getMessageDate()) + " SensorID: " + getSensorID() + " State: " + getState() + " Voltage: " + getVoltage() + " Signal: " + SignalStrengthPercent() + " Data: " + data;			
		} catch (Exception e)
		{
			e.printStackTrace();
			return "SensorMessage toString failed.";
		}
	}	
}
