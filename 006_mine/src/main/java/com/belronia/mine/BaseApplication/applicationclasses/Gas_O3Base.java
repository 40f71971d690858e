/*
 * Decodes a temperature and a concentration from raw bytes into Temp and PPM, which getData
 * returns as named Datum values, while GetDefaults layers its values on the shared map. Each frame
 * builder writes 116 at byte 0, the first four bytes of BitConverter.getBytes(sensorID) at bytes 1
 * to 4, an operation code at byte 5, and a two-byte value at bytes 6 and 7 where the frame has
 * one.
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

public class Gas_O3Base extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 58L;

    /**
     * This field is static and not final, so reassigning it changes the profile reported for every
     * caller.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }


    public double Temp;
    public double getTemp() {
        return Temp;
    }

    public void setTemp(double value) {
        Temp = value;
    }

    public double PPM;
    public double getPPM() {
        return PPM;
    }

    public void setPPM(double value) {
        PPM = value;
    }

    public List<Datum> Data;


    @Override
    public List<Datum> getData()
    {
        List<Datum> lstDatum = Arrays.asList(new Datum("Temperature", Temp), new Datum("PPM", PPM));
        return lstDatum;
    }


    // Temperature is sent in tenths of a degree, concentration in hundredths of a PPM
    public static Gas_O3Base Create(int state, byte[] rawData) throws Exception
    {
        Gas_O3Base app = new Gas_O3Base();
        // rawData must hold four bytes: a signed temperature at offset 0 and an unsigned
        // concentration at offset 2. For example, raw 235 and 150 give 23.5 and 1.5.
        app.Temp = BitConverter.toInt16(rawData, 0) / 10.0;
        app.PPM = BitConverter.ToUInt16(rawData, 2) / 100.0;

        return app;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform)
    {
        // These puts replace any keys already in the base map, so that map must accept put.
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        dic.put("DefaultActiveStateInterval", 1.0);
        dic.put("DefaultMinimumThreshold", 65336L);
        dic.put("DefaultMaximumThreshold", 131072500L);
        dic.put("DefaultCalibration1", 100000L);
        dic.put("DefaultCalibration2", 0L);
        dic.put("DefaultCalibration3", 16385760L);
        dic.put("DefaultCalibration4", 166865L);

        return dic;
    }

    public static byte[] CalibrationFrameTemperature(long sensorID, double temp)
    {
        byte[] api = new byte[8];

        api[0] = 116;

        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

        api[5] = 3;

        // Math.round returns a long, so -5.04 becomes -50, and only the first two bytes of
        // getBytes are copied into offsets 6 and 7.
        System.arraycopy(BitConverter.getBytes(Math.round(temp * 10D)), 0, api, 6, 2);

        return api;
    }

    public static byte[] CalibrationFrameZero(long sensorID)
    {
        byte[] api = new byte[6];

        api[0] = 116;

        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

        api[5] = 4;

        return api;
    }

    public static byte[] CalibrationFrameSpan(long sensorID, double span)
    {
        byte[] api = new byte[8];

        api[0] = 116;

        System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

        api[5] = 5;

        System.arraycopy(BitConverter.getBytes(Math.round(span * 10D)), 0, api, 6, 2);

        return api;
    }

}
