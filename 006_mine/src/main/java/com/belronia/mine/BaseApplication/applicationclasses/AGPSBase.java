/*
 * Decodes a raw GPS position reading into latitude, longitude, altitude and error values and
 * exposes them as labelled data. Create fills the four fields from fixed byte offsets. getData
 * builds its Datum list from those fields on the first call and then keeps returning that same
 * list. The public static Default fields take the base class defaults when the class is
 * initialized, except DefaultHysteresis, and GetDefaults returns the base defaults map unchanged.
 */
package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AGPSBase extends _ApplicationBase {
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    @Override
    public List<Datum> getData() {
        // The list is cached in Data, so it reflects the field values at the first call; assigning
        // Lat or the other fields afterwards does not change it unless Data is set back to null.
        if (Data == null) {
            Data = new CopyOnWriteArrayList<Datum>();
            Data.add(new Datum("Latitude", Lat));
            Data.add(new Datum("Longitude", Lon));
            Data.add(new Datum("Altitude", Altitude));
            Data.add(new Datum("Error", Error));
        }
        return Data;
    }

    //! Default constructor
    public AGPSBase() {
    }

    public static long BelroniaApplicationID = 0x44;
    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;
    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    /**
     * This assigns the array reference, so this field and the base field point to the same byte
     * array.
     */
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    /**
     * Unlike the fields around it, this value does not come from the base class.
     */
    public static long DefaultHysteresis = Long.MAX_VALUE;
    public static long DefaultMinimumThreshold = _ApplicationBase.DefaultMinimumThreshold;
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
    public static long DefaultCalibration1 = _ApplicationBase.DefaultCalibration1;
    public static long DefaultCalibration2 = _ApplicationBase.DefaultCalibration2;
    public static long DefaultCalibration3 = _ApplicationBase.DefaultCalibration3;
    public static long DefaultCalibration4 = _ApplicationBase.DefaultCalibration4;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;

    public double Lat;
    public double Lon;
    public int Altitude;
    public int Error;
    public List<Datum> Data;

    /**
     * The four fields sit at offsets 0, 4, 8 and 12, so rawData needs at least 16 bytes.
     */
    public static AGPSBase Create(int state, byte[] rawData) throws Exception {
        AGPSBase obj = new AGPSBase();
        // Latitude and longitude are read as single-precision values and widened to double.
        obj.Lat = (BitConverter.toSingle(rawData, 0));
        obj.Lon = (BitConverter.toSingle(rawData, 4));
        obj.Altitude = (BitConverter.toInt32(rawData, 8));
        obj.Error = (BitConverter.toInt32(rawData, 12));
        return obj;
    }

    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration platform) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

        return dic;
    }
}
