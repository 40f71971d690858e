/*
 * Decodes serial-bridge messages and builds outgoing serial command frames. Create uses the state
 * value to choose between two kinds of payload: a report of receive, transmit and error counters,
 * or raw serial bytes stored as a hex string. The two calibration builders pack a sensor ID, a
 * fixed command byte and up to 24 payload bytes into one byte array, and differ only in whether a
 * queue byte is added. GetDefaults overwrites seven threshold and calibration keys in the base
 * defaults.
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

public class SerialDataBridgeBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 44;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public static eApplicationProfileType getProfileType()
    {
        return ProfileType;
    }

    // unique variables
    

    public String sData;
    public int RxBytes;
    public int TxBytes;
    public int Error;
    public boolean isReport;
    public List<Datum> Data;

    public String getsData() {
        return sData;
    }

    public void setsData(String sData) {
        this.sData = sData;
    }

    

    public int getRxBytes() {
        return RxBytes;
    }

    public void setRxBytes(int RxBytes) {
        this.RxBytes = RxBytes;
    }

    

    public int getTxBytes() {
        return TxBytes;
    }

    public void setTxBytes(int TxBytes) {
        this.TxBytes = TxBytes;
    }

    

    public int getError() {
        return Error;
    }

    public void setError(int Error) {
        this.Error = Error;
    }

    

    public boolean isIsReport() {
        return isReport;
    }

    public void setIsReport(boolean isReport) {
        this.isReport = isReport;
    }

    
    
    /**
     Gets the Datum Objects that represent the unique data of this application class
    */
    @Override
    public List<Datum> getData()
	{
		
		return Arrays.asList(
			new Datum("sData",sData),
new Datum("RxBytes",RxBytes),
new Datum("TxBytes",TxBytes),
new Datum("Error",Error),
new Datum("isReport",isReport)
		);
	}

	

	public static SerialDataBridgeBase Create(int state, byte[] rawData) throws Exception
	{
		SerialDataBridgeBase obj = new SerialDataBridgeBase();
		// Tests the bit with mask 16. For example, state 0x20 gives a report, and state 0x30 gives
		// raw data.
		obj.isReport = (state & 16) != 16; // state binary value of 0001 0000

		// When bit 16 of the state is clear we have received a terminal report;
		// when it is set we are receiving raw serial data from the device.
		if (obj.isReport)
		{
			// A report payload must be at least 6 bytes long: it holds three 16-bit values at
			// offsets 0, 2 and 4.
			obj.RxBytes = BitConverter.ToUInt16(rawData, 0);
			obj.TxBytes = BitConverter.ToUInt16(rawData, 2);
			obj.Error = BitConverter.ToUInt16(rawData, 4);
			obj.sData = "";
		}
		else
		{
			obj.RxBytes = 0;
			obj.TxBytes = 0;
			obj.Error = 0;

			// The counters are zeroed so a raw-data object never carries report values. Dashes are
			// stripped from the converted text, leaving one run of hex digits.
			obj.sData = BitConverter.ToString(rawData).replace("-", "");
		}

		return obj;
	}

	public static byte[] getNewCalibrationValue(long sensorID, int queID, Byte[] terminalData)
	{
		// Only the first 24 payload bytes are kept. A 30-byte payload gives a 31-byte frame and
		// the last 6 bytes are dropped, while a 10-byte payload gives a 17-byte frame.
		int tempLngth = 0;

		if (terminalData.length > 24) {
			tempLngth = 24;
		} else {
			tempLngth = terminalData.length;
		}

		int length = 7 + tempLngth;

		byte[] api = new byte[length];
		api[0] = (byte) 0x74;  //Pre-Command byte

		// Bytes 1 to 4 hold the first four bytes returned by BitConverter.getBytes(sensorID). Byte
		// 5 is the fixed 0x03, and byte 6 holds queID cast to a byte, so values above 255 wrap.
		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

		api[5] = 0x03;

		byte[] tempData = new byte[tempLngth];
		api[6] = (byte) queID;

		// Byte[] cannot be copied into byte[] with System.arraycopy
		for (int i = 0; i < tempLngth; i++) {
			// Each copied element is unboxed, so a null entry among the first 24 throws
			// NullPointerException.
			tempData[i] = terminalData[i];
		}

		System.arraycopy(tempData, 0, api, 7, tempData.length);

		return api;
	}

	public static byte[] getCalibrationValue (long sensorID, Byte[] terminalData)
	{
		int tempLngth = 0;

		if (terminalData.length > 24) {
			tempLngth = 24;
		} else {
			tempLngth = terminalData.length;
		}

		// Uses the same layout as getNewCalibrationValue without the queue byte, so the payload
		// starts at offset 6.
		int length = 6 + tempLngth;

		byte[] api = new byte[length];
		api[0] = (byte) 0x74;  //Pre-Command byte

		System.arraycopy(BitConverter.getBytes(sensorID), 0, api, 1, 4);

		api[5] = 0x03;

		byte[] tempData = new byte[tempLngth];

		// Byte[] cannot be copied into byte[] with System.arraycopy
		for (int i = 0; i < tempLngth; i++) {
			tempData[i] = terminalData[i];
		}

		System.arraycopy(tempData, 0, api, 6, tempData.length);

		return api;
	}


	public static Map<String, Object> GetDefaults (Version version, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, platform);

		dic.put("DefaultHysteresis",(long)1000);
		dic.put("DefaultMinimumThreshold",(long)10);
		dic.put("DefaultMaximumThreshold",(long)0);
		dic.put("DefaultCalibration1",(long)16779267);
		dic.put("DefaultCalibration2",(long)257);
		dic.put("DefaultCalibration3",(long)16909072);
		dic.put("DefaultCalibration4",(long)60);

		return dic;

    }

    

}
