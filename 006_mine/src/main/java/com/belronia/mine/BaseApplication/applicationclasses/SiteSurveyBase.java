/*
 * Decodes a site-survey sensor's raw message into test readings, reports them as named datums, and
 * checks configuration edits before writing them to a Sensor. Create reads fixed byte offsets into
 * the public fields and turns the result code into text through ResultStringValue. getData then
 * reports those fields unless a Data list was supplied. GetDefaults adds this application's
 * default settings to the base defaults. SensorEdit clamps each given setting into range, stores
 * it in a sensor calibration, threshold or hysteresis field, and marks which profile configuration
 * block changed.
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

/**  
 * This is the SiteSurvey application class.   
 */
public class SiteSurveyBase extends _ApplicationBase
{
    ///#region Data Values

    /**
     * <p>Constant <code>BelroniaApplicationID=143</code>.</p>
     */
    public static final long BelroniaApplicationID = 143;
    
    /**
     * <p>getProfileType.</p>
     *
     * @return a {@link ApplicationProfileType} object.
     */
    public static eApplicationProfileType getProfileType() { return ProfileType; }
    
    /** Constant <code>ProfileType</code> */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    /**
     * Raw mode code as decoded by Create. ModeStringValue gives its text, for example 2 gives
     * "Mission-Critical".
     */
    public int TestMode;
    public String TestResult;
    /**
     * Both this and AverageMargin come from a single signed byte, so raw bytes above 127 arrive as
     * negative numbers.
     */
    public int TrueSignal;
    public int AverageMargin;
    public int TotalTestCount;
    public int SuccessfulTestCount;
    /**
     * Zero when the message carries no gateway bytes.
     */
    public long GatewayID;

    /**
     * <p>Getter for the field Data.</p>
     *
     * @return a {@link List} object
     */
    @Override
    public List<Datum> getData()
    {
        // The caller's Data list takes precedence whenever it has entries. An empty or null list
        // falls back to a snapshot of the decoded fields.
        java.util.List<Datum> datums = null;
        if (Data != null && Data.size() > 0)
        {
            datums = Data;
        }
        else
        {
            // Arrays.asList gives a fixed-size list, so callers can replace entries but cannot add
            // or remove them. A new list is built on every call, so it does not follow later field
            // changes.
            datums = Arrays.asList(new Datum[] {
	            		new Datum("TestMode", Integer.valueOf(TestMode)),
	            		new Datum("TestResult", TestResult),
	            		new Datum("TrueSignal", Integer.valueOf(TrueSignal)),
	            		new Datum("AverageMargin", Integer.valueOf(AverageMargin)),
	            		new Datum("TotalTestCount", Integer.valueOf(TotalTestCount)),
	            		new Datum("SuccessfulTestCount", Integer.valueOf(SuccessfulTestCount)),
	            		new Datum("GatewayID", Long.valueOf(GatewayID))
	                });
        }

        return datums;
    }
    
    /**
     * <p>Setter for the field Data.</p>
     *
     * @param data {@link List}
     */
    public void setData(List<Datum> data)
    {
    	Data = data;
    }

    public List<Datum> Data;
    
    ///#endregion
    
    ///#region Instance APIs
    
    /**
     * <p>Creates an instance of this application to handle the raw data.</p>
     *
     * @param state the sensor state
     * @param rawData an array of {@link byte} objects
     * @return a {@link SiteSurveyBase} object
     */
    public static SiteSurveyBase Create(int state, byte[] rawData) throws Exception
    {
        SiteSurveyBase obj = new SiteSurveyBase();
        // Java bytes are signed, so bytes 0, 2 and 3 are sign-extended. Fewer than four bytes
        // throws ArrayIndexOutOfBoundsException before any count is read.
        obj.TestMode = rawData[0];
        obj.TestResult = SiteSurveyBase.ResultStringValue(rawData[1]);
        obj.TrueSignal = rawData[2];
        obj.AverageMargin = rawData[3];
        // Bytes 4-5 hold the total test count and bytes 6-7 the successful count, each read as an
        // unsigned 16-bit value.
        obj.TotalTestCount = BitConverter.ToUInt16(rawData, 4);
        obj.SuccessfulTestCount = BitConverter.ToUInt16(rawData, 6);
        
        // The gateway ID is optional. Longer messages read it from offset 8, and the eight-byte
        // form leaves it at zero.
        if (rawData.length > 8)
        {
        	obj.GatewayID = BitConverter.toUInt32(rawData, 8);
        }
        else
        {
        	obj.GatewayID = 0L;
        }
        
        return obj;
    }

    /**
     * <p>ResultStringValue.</p>
     *
     * @param result a {@link Integer}
     * @return a {@link String} object
     */
    public static String ResultStringValue(int result)
    {
		String testResult = "";
		// The byte from Create arrives sign-extended, so raw bytes above 127 become negative and
		// fall to the default empty string. Code 1 gives "Poor".
		switch (result)
        {
            case 0:
                testResult = "Pass";
                break;
            case 1:
            	testResult = "Poor";
            	break;
            case 2:
                testResult = "Fail";
                break;
            case 3:
            	testResult = "Aborted";
            	break;
            default:
            	testResult = "";
            	break;
        }
        return testResult;
    }
    
    /**
     * <p>ModeStringValue.</p>
     *
     * @param testMode a {@link Integer}
     * @return a {@link String} object
     */
    public static String ModeStringValue(int testMode)
    {
    	String messageString = "";
		// Any code other than 0 to 2 yields an empty string rather than an error.
		switch (testMode)
        {
            case 0:
            	messageString = "Functional";
                break;
            case 1:
            	messageString = "Strong";
            	break;
            case 2:
            	messageString = "Mission-Critical";
            	break;
            default:
            	messageString = "";
            	break;
        }
        return messageString;
    }
    
    ///#endregion
    
    ///#region Static APIs
    
    /**
     * <p>GetDefaults.</p>
     *
     * @param version a {@link Version} object
     * @param generation a {@link eFirmwareGeneration} object
     * @return a {@link Map} object
     */
    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration generation)
    {
    	// Base defaults come first, and the entries below add to or overwrite them under the same
    	// keys.
    	Map<String, Object> dic = _ApplicationBase.GetDefaults(version, generation);
    	
    	// Application Specific Configuration
    		dic.put("DefaultRecovery", 0);
            // These keys line up with the fields SensorEdit writes. Hysteresis is the find-gateway
            // timeout (20), MinimumThreshold the RF noise duration (250) and MaximumThreshold the
            // RF channel delay (1). Calibration1 to 4 are the signal test duration (10), auto
            // shutoff (300), pass threshold (10) and margin (40).
            dic.put("DefaultHysteresis", 20L);
            dic.put("DefaultMinimumThreshold", 250L);
            dic.put("DefaultMaximumThreshold", 1L);
            dic.put("DefaultCalibration1", 10L);
            dic.put("DefaultCalibration2", 300L);
            dic.put("DefaultCalibration3", 10L);
            dic.put("DefaultCalibration4", 40L);
        
        return dic;
    }
    
    /**
     * <p>SensorEdit.</p>
     *
     * @param sens a {@link Sensor} object
     * @param signalTestDuration a {@link Integer} object
     * @param autoShutoffTime a {@link Integer} object
     * @param packetTestPassThreshold a {@link Integer} object
     * @param signalTestMargin a {@link Integer} object
     * @param rfNoiseDuration a {@link Integer} object
     * @param rfChannelDelay a {@link Integer} object
     * @param findGatewayTimeout a {@link Integer} object
     */
    public static void SensorEdit(Sensor sens, Integer signalTestDuration, Integer autoShutoffTime, Integer packetTestPassThreshold, Integer signalTestMargin, Integer rfNoiseDuration, Integer rfChannelDelay, Integer findGatewayTimeout)
    {
    	SiteSurveyBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        
        // Each flag records which configuration block a change touches. Nothing in this method
        // sets the general flags, so they always stay false.
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;
        
        // A null argument leaves that setting untouched, so callers can edit any subset of
        // settings.
        if (signalTestDuration != null)
        {
        	// The current Calibration2 is read before this call applies any new autoShutoffTime. A
        	// shutoff value passed in the same call is therefore not the one checked against.
        	int autoShutOffTime = (int)sens.Calibration2;
        	
        	if (signalTestDuration < 5) { signalTestDuration = 5; }
            if (signalTestDuration > 240) { signalTestDuration = 240; }
            // The test must end before auto shutoff. For example, 300 is first cut to 240, and
            // with a shutoff of 200, 240 >= 200 sets it to 195.
            if (signalTestDuration >= autoShutOffTime) { signalTestDuration = autoShutOffTime - 5; }
            
            sens.Calibration1 = signalTestDuration.intValue();
            
            profileConfig2 = true;
        }
        
        if (autoShutoffTime != null)
        {
        	// Auto shutoff is kept between 60 and 3600 and stored in Calibration2.
        	if (autoShutoffTime < 60) { autoShutoffTime = 60; }
            if (autoShutoffTime > 3600) { autoShutoffTime = 3600; }
            
            sens.Calibration2 = autoShutoffTime.intValue();
            
            profileConfig2 = true;
        }
        
        if (packetTestPassThreshold != null)
        {
        	// Pass threshold and margin are both bounded to 0 to 100 and belong to profile block 2
        	// along with the timing settings.
        	if (packetTestPassThreshold < 0) { packetTestPassThreshold = 0; }
            if (packetTestPassThreshold > 100) { packetTestPassThreshold = 100; }
            
            sens.Calibration3 = packetTestPassThreshold.intValue();
            
            profileConfig2 = true;
        }
        
        if (signalTestMargin != null)
        {
        	if (signalTestMargin < 0) { signalTestMargin = 0; }
            if (signalTestMargin > 100) { signalTestMargin = 100; }
            
            sens.Calibration4 = signalTestMargin.intValue();
            
            profileConfig2 = true;
        }
        
        if (rfNoiseDuration != null)
        {
        	// The RF noise duration (10 to 2000), channel delay (0 to 10) and gateway timeout (0
        	// to 60) go into the threshold and hysteresis fields and belong to profile block 1.
        	if (rfNoiseDuration < 10) { rfNoiseDuration = 10; }
            if (rfNoiseDuration > 2000) { rfNoiseDuration = 2000; }
            
            sens.MinimumThreshold = rfNoiseDuration.intValue();
            
            profileConfig1 = true;
        }
        
        if (rfChannelDelay != null)
        {
        	if (rfChannelDelay < 0) { rfChannelDelay = 0; }
            if (rfChannelDelay > 10) { rfChannelDelay = 10; }
            
            sens.MaximumThreshold = rfChannelDelay.intValue();
            
            profileConfig1 = true;
        }
        
        if (findGatewayTimeout != null)
        {
        	if (findGatewayTimeout < 0) { findGatewayTimeout = 0; }
            if (findGatewayTimeout > 60) { findGatewayTimeout = 60; }
            
            sens.Hysteresis = findGatewayTimeout.intValue();
            
            profileConfig1 = true;
        }
        
        // All four dirty flags are written on every call, so a block with no change here gets
        // false passed explicitly.
        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);
    }
    
    ///#endregion
}
