/*
 * Holds one decoded GPS reading for application ID 63 and exposes it as named data. Create reads a
 * raw payload at fixed offsets into the fields. getData turns the fields into an ordered list of
 * Datum name/value pairs. GetDefaults hands back the base application defaults unchanged. The
 * fields are public and also wrapped by getters and setters, so either route reads and changes the
 * same state.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GPSBase extends _ApplicationBase {
    
    public final static long BelroniaApplicationID = 63;
    public static eApplicationProfileType ProfileType = com.belronia.mine.BaseApplication.enums.eApplicationProfileType.Interval;
    
    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }
    
    public boolean isValid(){return Valid;}
    public void setValid(boolean Valid) {this.Valid = Valid;}
    public boolean Valid;
    
    public double getLat(){return Lat;}
    public void setLat(double Lat) {this.Lat = Lat;}
    public double Lat;
    
    public double getLon(){return Lon;}
    public void setLon(double Lon) {this.Lon = Lon;}
    public double Lon;
    
    public double getSpeed(){return Speed;}
    public void setSpeed(double Speed) {this.Speed = Speed;}
    public double Speed;
    
    public double getBearing(){return Bearing;}
    public void setBearing(double Bearing) {this.Bearing = Bearing;}
    public double Bearing;
    
    public double getAltitude(){return Altitude;}
    public void setAltitude(double Altitude) {this.Altitude = Altitude;}
    public double Altitude;
    
    public int getSatalites(){return Satalites;}
    public void setSatalites(int Satalites) {this.Satalites = Satalites;}
    public int Satalites;
    
    public int getError(){return Error;}
    public void setError(int Error) {this.Error = Error;}
    public int Error;
    
    @Override
    public List<Datum> getData() {
        // The list order fixes the order in which the names are reported. Arrays.asList gives a
        // fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(
	    	new Datum("Valid", Valid),
	    	new Datum("Latitude", Lat),
	    	new Datum("Longitude", Lon),
	    	new Datum("Speed", Speed),
	    	new Datum("Bearing", Bearing),
	    	new Datum("Altitude", Altitude),
	    	new Datum("Satalites", Satalites),
	    	new Datum("Error", Error)
        );
    }
    public List<Datum> Data;
    
    /**
     * Expects at least 16 bytes. Offsets 0 and 4 hold latitude and longitude. Offsets 8, 10 and 12
     * hold unsigned 16-bit values in tenths. Bytes 14 and 15 hold the satellite count and the
     * error code.
     */
    public static GPSBase Create(int state, byte[] rawData) throws Exception {
    	GPSBase obj = new GPSBase();
    	obj.setLat(BitConverter.toSingle(rawData, 0));
    	obj.setLon(BitConverter.toSingle(rawData, 4));
    	// A raw value of 123 becomes a speed of 12.3; bearing and altitude use the same tenths
    	// scaling.
    	obj.setSpeed(BitConverter.ToUInt16(rawData, 8) / 10D);
    	obj.setBearing(BitConverter.ToUInt16(rawData, 10) / 10D);
    	obj.setAltitude(BitConverter.ToUInt16(rawData, 12) / 10D);
    	obj.setSatalites((int)rawData[14]);
    	obj.setError((int)rawData[15]);
        
        return obj;
    }
    
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        // GPS adds no overrides, so the map is exactly the base defaults for this version and
        // platform.
        Map<String,Object> dic =  _ApplicationBase.GetDefaults(version, platform);
        
        return dic;
    }
}
