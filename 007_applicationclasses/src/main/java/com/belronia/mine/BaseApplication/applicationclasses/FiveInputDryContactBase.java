/*
 * Models a device that reports five on/off contact inputs. Create decodes one byte per input into
 * the five boolean fields, and getData hands those fields out as named Datum entries. GetDefaults
 * adds this application's starting values to the map from _ApplicationBase. SensorEdit is the
 * configuration write path: each non-null argument is clamped or range-checked, written into a
 * Sensor field, and records which of four dirty groups (general 1 and 2, profile 1 and 2) it
 * touched. The flags are written to the Sensor at the end of the call.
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

public class FiveInputDryContactBase extends _ApplicationBase {
    public static final long BelroniaApplicationID = 151L;
    /**
     * Static and non-final, so any reassignment is seen by the class and every instance.
     */
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;
    public boolean Contact1 = false;
    public boolean Contact2 = false;
    public boolean Contact3 = false;
    public boolean Contact4 = false;
    public boolean Contact5 = false;
    public List<Datum> Data;

    public boolean isContact1() {
        return Contact1;
    }

    public void setContact1(boolean contact1) {
        Contact1 = contact1;
    }

    public boolean isContact2() {
        return Contact2;
    }

    public void setContact2(boolean contact2) {
        Contact2 = contact2;
    }

    public boolean isContact3() {
        return Contact3;
    }

    public void setContact3(boolean contact3) {
        Contact3 = contact3;
    }

    public boolean isContact4() {
        return Contact4;
    }

    public void setContact4(boolean contact4) {
        Contact4 = contact4;
    }

    public boolean isContact5() {
        return Contact5;
    }

    public void setContact5(boolean contact5) {
        Contact5 = contact5;
    }


    @Override
    public List<Datum> getData() {
        // Builds a new list from the current field values on each call, so a list already returned
        // does not follow later changes; Arrays.asList gives a fixed-size list that rejects add
        // and remove.
        return Arrays.asList(
                new Datum("Contact1", Contact1),
                new Datum("Contact2", Contact2),
                new Datum("Contact3", Contact3),
                new Datum("Contact4", Contact4),
                new Datum("Contact5", Contact5)
        );
    }

    /**
     * Reads bytes 0 to 4 of PacketData in order, one per contact, and ignores any bytes after
     * index 4. A packet shorter than five bytes throws ArrayIndexOutOfBoundsException before a
     * result is returned.
     */
    public static FiveInputDryContactBase Create(int ApplicationProfileID, byte[] PacketData) throws Exception {

        FiveInputDryContactBase result = new FiveInputDryContactBase();

        result.Contact1 = BitConverter.ToBoolean(PacketData[0]);

        result.Contact2 = BitConverter.ToBoolean(PacketData[1]);

        result.Contact3 = BitConverter.ToBoolean(PacketData[2]);

        result.Contact4 = BitConverter.ToBoolean(PacketData[3]);

        result.Contact5 = BitConverter.ToBoolean(PacketData[4]);

        return result;
    }

    /**
     * Starts from the base map and adds or overwrites these keys; the (int) casts box every value
     * as Integer, so readers must treat them as Integer rather than Long.
     */
    public static Map<String, Object> GetDefaults(Version FirmwareVersion, eFirmwareGeneration FirmwareGen) {

        Map<String, Object> dic = _ApplicationBase.GetDefaults(FirmwareVersion, FirmwareGen);

        dic.put("Hysteresis", (int) 0);
        dic.put("DefaultMinimumThreshold", (int) 0);
        dic.put("DefaultMaximumThreshold", (int) 0);
        dic.put("DefaultCalibration1", (int) 0);
        dic.put("DefaultCalibration2", (int) 0);
        dic.put("DefaultCalibration3", (int) 1);
        dic.put("DefaultCalibration4", (int) 150);

        return dic;
    }


    /**
     * A null argument leaves its Sensor field unchanged. The interval blocks must run before the
     * reset-delay block, because that block reads sens.ActiveStateInterval, which they may have
     * just lowered.
     */
    public static void SensorEdit(Sensor sens, Double Report_Interval_In_Minutes, Double Awake_Interval_In_Minutes,
                                  Long Reset_Delay_In_Seconds, Long Debounce_Time_In_ms,
                                  Long Event_Detection_Type_Input_1, Long Event_Detection_Type_Input_2, Long Event_Detection_Type_Input_3, Long Event_Detection_Type_Input_4, Long Event_Detection_Type_Input_5, Integer Missed_Packets_Before_Repeater) {

        FiveInputDryContactBase.GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        Boolean GC1 = false;
        Boolean GC2 = false;
        Boolean PC1 = false;
        Boolean PC2 = false;
        // Report interval is clamped to 0.017..720 minutes, then the awake interval (the argument
        // if given, otherwise the stored one) is pulled down so it never exceeds it; e.g. report 5
        // with awake 10 leaves awake at 5.
        if (Report_Interval_In_Minutes != null) {
            if (Report_Interval_In_Minutes < 0.017)
                Report_Interval_In_Minutes = 0.017;
            if (Report_Interval_In_Minutes > (12.0 * 60))
                Report_Interval_In_Minutes = (12.0 * 60);
            if (Awake_Interval_In_Minutes != null) {
                if (Report_Interval_In_Minutes < Awake_Interval_In_Minutes)
                    Awake_Interval_In_Minutes = Report_Interval_In_Minutes;
            } else {
                if (Report_Interval_In_Minutes < sens.ActiveStateInterval)
                    sens.ActiveStateInterval = Report_Interval_In_Minutes;
            }

            sens.ReportInterval = Report_Interval_In_Minutes;
            GC1 = true;
        }
        // Clamps on its own and caps at whichever report interval applies: the new argument if
        // given, otherwise sens.ReportInterval. Setting only awake to 30 while the stored report
        // is 10 stores 10.
        if (Awake_Interval_In_Minutes != null) {
            if (Awake_Interval_In_Minutes < 0.017)
                Awake_Interval_In_Minutes = 0.017;
            if (Awake_Interval_In_Minutes > (12.0 * 60))
                Awake_Interval_In_Minutes = (12.0 * 60);
            if (Report_Interval_In_Minutes != null) {
                if (Report_Interval_In_Minutes < Awake_Interval_In_Minutes)
                    Awake_Interval_In_Minutes = Report_Interval_In_Minutes;
            } else {
                if (sens.ReportInterval < Awake_Interval_In_Minutes)
                    Awake_Interval_In_Minutes = sens.ReportInterval;
            }

            sens.ActiveStateInterval = Awake_Interval_In_Minutes;
            GC1 = true;
        }
        // The upper bound is the smaller of the awake interval in seconds and 600. With
        // ActiveStateInterval 2.0 minutes a request of 300 becomes 120; with 20 minutes a request
        // of 900 becomes 600.
        if (Reset_Delay_In_Seconds != null) {
            Double Awake_Interval_In_Seconds = 60.0 * sens.ActiveStateInterval;
            if (Reset_Delay_In_Seconds < 1)
                Reset_Delay_In_Seconds = (long) 1.0;
            if (Reset_Delay_In_Seconds > Awake_Interval_In_Seconds)
                Reset_Delay_In_Seconds = (long) Awake_Interval_In_Seconds.longValue();
            if (Reset_Delay_In_Seconds > 600)
                Reset_Delay_In_Seconds = (long) 600;
            sens.Calibration3 = Reset_Delay_In_Seconds;
            PC2 = true;
        }
        // Debounce is held to 25..10000 ms; e.g. 10 becomes 25.
        if (Debounce_Time_In_ms != null) {
            if (Debounce_Time_In_ms < 25)
                Debounce_Time_In_ms = (long) 25;
            if (Debounce_Time_In_ms > 10000)
                Debounce_Time_In_ms = (long) 10000;
            sens.Calibration4 = Debounce_Time_In_ms;
            PC2 = true;
        }
        // Each input's detection type is taken only when it is 0, 1 or 2. Any other value is
        // ignored silently and sets no flag. Inputs 1 to 3 set profile group 1; inputs 4 and 5
        // (Calibration1, Calibration2) set group 2.
        if (Event_Detection_Type_Input_1 != null && Event_Detection_Type_Input_1 >= 0 && Event_Detection_Type_Input_1 <= 2) {
            sens.MinimumThreshold = Event_Detection_Type_Input_1;
            PC1 = true;
        }
        if (Event_Detection_Type_Input_2 != null && Event_Detection_Type_Input_2 >= 0 && Event_Detection_Type_Input_2 <= 2) {
            sens.MaximumThreshold = Event_Detection_Type_Input_2;
            PC1 = true;
        }
        if (Event_Detection_Type_Input_3 != null && Event_Detection_Type_Input_3 >= 0 && Event_Detection_Type_Input_3 <= 2) {
            sens.Hysteresis = Event_Detection_Type_Input_3;
            PC1 = true;
        }
        if (Event_Detection_Type_Input_4 != null && Event_Detection_Type_Input_4 >= 0 && Event_Detection_Type_Input_4 <= 2) {
            sens.Calibration1 = Event_Detection_Type_Input_4;
            PC2 = true;
        }
        if (Event_Detection_Type_Input_5 != null && Event_Detection_Type_Input_5 >= 0 && Event_Detection_Type_Input_5 <= 2) {
            sens.Calibration2 = Event_Detection_Type_Input_5;
            PC2 = true;
        }
        // Missed-packet count is limited to 0..10 and is the only argument that marks general
        // group 2.
        if (Missed_Packets_Before_Repeater != null) {
            if (Missed_Packets_Before_Repeater < 0)
                Missed_Packets_Before_Repeater = 0;
            if (Missed_Packets_Before_Repeater > 10)
                Missed_Packets_Before_Repeater = 10;
            sens.Recovery = Missed_Packets_Before_Repeater;
            GC2 = true;
        }
        // The flags are assigned outright, not combined with their previous values, so a group
        // this call did not touch ends up false.
        sens.GeneralConfig1Dirty = GC1;
        sens.GeneralConfig2Dirty = GC2;

        sens.ProfileConfig1Dirty = PC1;
        sens.ProfileConfig2Dirty = PC2;
    }

}
