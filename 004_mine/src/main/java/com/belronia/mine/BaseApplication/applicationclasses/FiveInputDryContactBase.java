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

/******************************************************************************
* Partial class that represents a Sensor of Application Type: _5 Input Dry Contact.
******************************************************************************/
public class FiveInputDryContactBase extends _ApplicationBase
{
    public static final long BelroniaApplicationID = 151L;
    public List<Datum> Data;
    /**
     * One flag per input, each filled by Create from one byte.
     */
    public boolean Contact1;
    public boolean Contact2;
    public boolean Contact3;
    public boolean Contact4;
    public boolean Contact5;

    public FiveInputDryContactBase()
    {
    }

    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public static eApplicationProfileType getProfileType()
    {
        return FiveInputDryContactBase.ProfileType;
    }

    public boolean isContact1()
    {
        return Contact1;
    }

    public void setContact1(boolean Contact1)
    {
        this.Contact1 = Contact1;
    }

    public boolean isContact2()
    {
        return Contact2;
    }

    public void setContact2(boolean Contact2)
    {
        this.Contact2 = Contact2;
    }

    public boolean isContact3()
    {
        return Contact3;
    }

    public void setContact3(boolean Contact3)
    {
        this.Contact3 = Contact3;
    }

    public boolean isContact4()
    {
        return Contact4;
    }

    public void setContact4(boolean Contact4)
    {
        this.Contact4 = Contact4;
    }

    public boolean isContact5()
    {
        return Contact5;
    }

    public void setContact5(boolean Contact5)
    {
        this.Contact5 = Contact5;
    }

    /**************************************************
    *Populates Data object with current Sensor properties values.
    **************************************************/
    @Override
    public List<Datum> getData()
    {
        return Arrays.asList(
        new Datum("Contact1", this.Contact1), 
        new Datum("Contact2", this.Contact2), 
        new Datum("Contact3", this.Contact3), 
        new Datum("Contact4", this.Contact4), 
        new Datum("Contact5", this.Contact5));
    }

    //Generates a new FiveInputDryContactBase object
    public static FiveInputDryContactBase Create(int receivedSignalStrengthIndicator, byte[] rawData)
 throws Exception
    {
        FiveInputDryContactBase dryContactBase = new FiveInputDryContactBase();
        // Reads bytes 0 to 4, one per contact in order, so rawData needs at least five bytes.
        dryContactBase.setContact1(BitConverter.ToBoolean(rawData[0]));
        dryContactBase.setContact2(BitConverter.ToBoolean(rawData[1]));
        dryContactBase.setContact3(BitConverter.ToBoolean(rawData[2]));
        dryContactBase.setContact4(BitConverter.ToBoolean(rawData[3]));
        dryContactBase.setContact5(BitConverter.ToBoolean(rawData[4]));
        return dryContactBase;
    }


    /**************************************************
    *Generates Dictionary of default values specific to this Application type and given Firmware Version and Platform.
    **************************************************/
    public static Map<String, Object> GetDefaults(Version firmwareVersion, eFirmwareGeneration platform)
    {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(firmwareVersion, platform);
        dic.put("Hysteresis", 0L);
        // In SensorEdit the thresholds hold the detection types of contacts 1 and 2, so 0 selects
        // both open and close.
        dic.put("DefaultMinimumThreshold", 0L);
        dic.put("DefaultMaximumThreshold", 0L);

        //Calibration values.
        dic.put("DefaultCalibration1", 0L);
        dic.put("DefaultCalibration2", 0L);
        // SensorEdit uses Calibration3 as the re-arm time and Calibration4 as the debounce time.
        // The values 1 and 150 sit inside its clamps of 1..600 and 25..10000.
        dic.put("DefaultCalibration3", 1L);
        dic.put("DefaultCalibration4", 150L);
        return dic;
    }


    /**************************************************
    *Initializes default values on Sensor of this Application type (5 Input Dry Contact).
    *@param sens Sensor object to be initialized.
    *@param heartBeat Heartbeat interval in minutes.
    *@param awareStateHeartBeat Interval of awarestate in minutes.
    *@param timeToReArm Time to re-arm in seconds, limited to the aware state interval and to 600.
    *@param debounceResponseTime Debounce timer length, every input has the same property.
    *@param eventDetectionType1 contact 1 to enable 0=contactOpen and contactClose 1=contactOpen 2=contactClose.
    *@param eventDetectionType2 contact 2 to enable 0=contactOpen and contactClose 1=contactOpen 2=contactClose.
    *@param eventDetectionType3 contact 3 to enable 0=contactOpen and contactClose 1=contactOpen 2=contactClose.
    *@param eventDetectionType4 contact 4 to enable 0=contactOpen and contactClose 1=contactOpen 2=contactClose.
    *@param eventDetectionType5 contact 5 to enable 0=contactOpen and contactClose 1=contactOpen 2=contactClose.
    *@param failedTransmissionsBeforeLinkMode number of failed transmissions before entering link mode.
    **************************************************/
    public static void SensorEdit(Sensor sens, Double heartBeat, Double awareStateHeartBeat, Long timeToReArm, Long debounceResponseTime, Long eventDetectionType1, Long eventDetectionType2, Long eventDetectionType3, Long eventDetectionType4, Long eventDetectionType5, Integer failedTransmissionsBeforeLinkMode)
    {
        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;

        // Update HeartBeat Rates                ****** HEARTBEAT VALUE MUST BE IN MINUTES ******
        if (heartBeat != null)
        {
            // 0.017 minutes is about one second (1.02 s), and 720 minutes is 12 hours.
            if (heartBeat < 0.017)
            {
                heartBeat = 0.017;
            }
            if (heartBeat > 720)
            {
                heartBeat = 720D;
            }
            // The aware interval never exceeds the heartbeat. When no aware value is passed, the
            // stored interval is lowered directly.
            if (awareStateHeartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else {
                if (heartBeat < sens.ActiveStateInterval)
                {
                    sens.ActiveStateInterval = heartBeat.doubleValue();
                }
            }
            sens.ReportInterval = heartBeat.doubleValue();
            generalConfig1 = true;
        }

        // Update AwareState HeartBeat Rates     ****** HEARTBEAT VALUE MUST BE IN MINUTES ******
        if (awareStateHeartBeat != null)
        {
            if (awareStateHeartBeat < 0.017)
            {
                awareStateHeartBeat = 0.017;
            }
            if (awareStateHeartBeat > 720)
            {
                awareStateHeartBeat = 720D;
            }
            // Compared with the heartbeat just clamped or, if none was passed, with the stored
            // ReportInterval.
            if (heartBeat != null)
            {
                if (heartBeat < awareStateHeartBeat)
                {
                    awareStateHeartBeat = heartBeat;
                }
            }
            else {
                if (sens.ReportInterval < awareStateHeartBeat)
                {
                    awareStateHeartBeat = sens.ReportInterval;
                }
            }
            sens.ActiveStateInterval = awareStateHeartBeat.doubleValue();
            generalConfig1 = true;
        }

        // Update TimeToReArm
        if (timeToReArm != null)
        {
            // Must run after the aware-state block, because the cap uses the updated interval
            // converted from minutes to seconds: 5 minutes gives 300.
            Double ActiveStateIntervalSeconds = sens.ActiveStateInterval * 60;
            if (timeToReArm < 1)
            {
                timeToReArm = 1L;
            }
            // Limits apply in the order 1, aware interval, 600. Aware 5 minutes with a request of
            // 450 gives 300. Aware 20 minutes with a request of 900 gives 600.
            if (timeToReArm > ActiveStateIntervalSeconds)
            {
                timeToReArm = ActiveStateIntervalSeconds.longValue();
            }
            if (timeToReArm > 600)
            {
                timeToReArm = 600L;
            }
            sens.Calibration3 = timeToReArm.longValue();
            profileConfig2 = true;
        }

        // Update DebounceResponseTime
        if (debounceResponseTime != null)
        {
            // Debounce time is clamped to 25..10000 and stored in Calibration4.
            if (debounceResponseTime < 25)
            {
                debounceResponseTime = 25L;
            }
            if (debounceResponseTime > 10000)
            {
                debounceResponseTime = 10000L;
            }
            sens.Calibration4 = debounceResponseTime.longValue();
            profileConfig2 = true;
        }

        // Contact 1  Change Detection    0-contactOpen and contactClose  1-contactOpen 2-contactClose
        if (eventDetectionType1 != null && eventDetectionType1 >= 0 && eventDetectionType1 <= 2)
        {
            // Detection types outside 0..2 are ignored rather than clamped, and the stored field
            // keeps its value.
            sens.MinimumThreshold = eventDetectionType1.longValue();
            profileConfig1 = true;
        }

        // Contact 2  Change Detection    0-contactOpen and contactClose  1-contactOpen 2-contactClose
        if (eventDetectionType2 != null && eventDetectionType2 >= 0 && eventDetectionType2 <= 2)
        {
            sens.MaximumThreshold = eventDetectionType2.longValue();
            profileConfig1 = true;
        }

        // Contact 3  Change Detection    0-contactOpen and contactClose  1-contactOpen 2-contactClose
        if (eventDetectionType3 != null && eventDetectionType3 >= 0 && eventDetectionType3 <= 2)
        {
            sens.Hysteresis = eventDetectionType3.longValue();
            profileConfig1 = true;
        }

        // Contact 4  Change Detection    0-contactOpen and contactClose  1-contactOpen 2-contactClose
        if (eventDetectionType4 != null && eventDetectionType4 >= 0 && eventDetectionType4 <= 2)
        {
            // Contacts 4 and 5 use calibration fields, so they mark ProfileConfig2, while contacts
            // 1 to 3 mark ProfileConfig1.
            sens.Calibration1 = eventDetectionType4.longValue();
            profileConfig2 = true;
        }

        // Contact 5  Change Detection    0-contactOpen and contactClose  1-contactOpen 2-contactClose
        if (eventDetectionType5 != null && eventDetectionType5 >= 0 && eventDetectionType5 <= 2)
        {
            sens.Calibration2 = eventDetectionType5.longValue();
            profileConfig2 = true;
        }

        // Update Failed Transmissions Before Link Mode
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
            // Clamped to 0..10 and stored as the recovery count.
            sens.Recovery = failedTransmissionsBeforeLinkMode.intValue();
            generalConfig2 = true;
        }

        // Every flag is overwritten, so a group this call did not touch ends up clean even if it
        // was dirty before.
        sens.GeneralConfig1Dirty = generalConfig1;
        sens.GeneralConfig2Dirty = generalConfig2;
        sens.ProfileConfig1Dirty = profileConfig1;
        sens.ProfileConfig2Dirty = profileConfig2;
    }

}
