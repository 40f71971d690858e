package com.belronia.mine.BaseApplication.applicationclasses;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;
import com.belronia.mine.BaseApplication._ApplicationBase;
import com.belronia.mine.BaseApplication.enums.eApplicationProfileType;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AttentionBase extends ActiveIDBase {
    public static long BelroniaApplicationID = 13;
    public static eApplicationProfileType ProfileType = eApplicationProfileType.Interval;

    public byte Notifications;
    public byte SensorReadings;
    public List<Datum> Data;

    public static eApplicationProfileType getProfileType() {
        return ProfileType;
    }

    @Override
    public List<Datum> getData() {
        return Arrays.asList(
                new Datum("Notifications", Notifications),
                new Datum("Sensor Readings", SensorReadings));
    }

    public static AttentionBase Create(int ActiveStateCount, byte[] data) throws Exception {
        AttentionBase obj = new AttentionBase();

        obj.Notifications = data[0];
        obj.SensorReadings = data[1];

        return obj;
    }



    public static Map<String, Object> GetDefaults(Version version, eFirmwareGeneration generation) {
        Map<String, Object> dic = _ApplicationBase.GetDefaults(version, generation);
        dic.put("DefaultRecovery", 101);
        dic.put("DefaultHysteresis", 60L);
        dic.put("DefaultMinimumThreshold", 4L);
        dic.put("DefaultMaximumThreshold", -1L);
        dic.put("DefaultCalibration1", 39321720L);
        dic.put("DefaultCalibration2", 327681537L);
        dic.put("DefaultCalibration3", -1L);
        dic.put("DefaultCalibration4", 32L);
        return dic;
    }

    public static long DefaultChannelMask = _ApplicationBase.DefaultChannelMask;
    public static int DefaultStandardMessageDelay = _ApplicationBase.DefaultStandardMessageDelay;
    public static int DefaultTransmitIntervalLink = _ApplicationBase.DefaultTransmitIntervalLink;
    public static int DefaultTransmitIntervalTest = _ApplicationBase.DefaultTransmitIntervalTest;
    public static int DefaultTestTransmitCount = _ApplicationBase.DefaultTestTransmitCount;
    public static int DefaultRetryCount = _ApplicationBase.DefaultRetryCount;

    public static int DefaultRecovery = _ApplicationBase.DefaultRecovery;
    public static byte[] DefaultTimeOfDayActive = _ApplicationBase.DefaultTimeOfDayActive;
    public static int DefaultMeasurementsPerTransmission = _ApplicationBase.DefaultMeasurementsPerTransmission;
    public static int DefaultTransmitOffset = _ApplicationBase.DefaultTransmitOffset;
    public static long DefaultHysteresis =60;
    public static long DefaultMinimumThreshold = -_ApplicationBase.DefaultMinimumThreshold;
    public static long DefaultMaximumThreshold = _ApplicationBase.DefaultMaximumThreshold;
    public static long DefaultCalibration1 = 39321720L;
    public static long DefaultCalibration2 = 16385537L;
    public static long DefaultCalibration3 = -1L;
    public static long DefaultCalibration4 = 32L;
    public static int DefaultEventDetectionType = _ApplicationBase.DefaultEventDetectionType;
    public static int DefaultEventDetectionPeriod = _ApplicationBase.DefaultEventDetectionPeriod;
    public static int DefaultEventDetectionCount = _ApplicationBase.DefaultEventDetectionCount;
    public static int DefaultRearmTime = _ApplicationBase.DefaultRearmTime;
    public static int DefaultBiStable = _ApplicationBase.DefaultBiStable;


    @Deprecated
    public static void UpdateSensorProfileConfig1(Sensor sens, int measurementsPerTransmission, double hysteresis, double minimumThreshold, double maximumThreshold, boolean isFahrenheit, Boolean sendSensorUpdate) {

        sens.setMeasurementsPerTransmission(measurementsPerTransmission);

        sens.setHysteresis((long) (hysteresis * (isFahrenheit ? 0.5555555555555556 : 1) * 10));
        sens.setMinimumThreshold((long) (isFahrenheit ? Extensions.ToCelsius(minimumThreshold) * 10 : minimumThreshold * 10));
        sens.setMaximumThreshold((long) (isFahrenheit ? Extensions.ToCelsius(maximumThreshold) * 10 : maximumThreshold * 10));
        sens.setProfileConfig1Dirty(sendSensorUpdate);
    }

    public static void UpdateSensorHeartBeat(Sensor sens, double heartbeat, Boolean sendSensorUpdate) {

        sens.ReportInterval = heartbeat;
        if (sens.ReportInterval < sens.ActiveStateInterval) {
            sens.ActiveStateInterval = sens.ReportInterval;
        }
        sens.GeneralConfig1Dirty = sendSensorUpdate;
    }

    public static void SensorEdit(Sensor sens, Double heartBeat, Double pollRate, Double alarmTime, Double snoozeTime, Boolean enableBackLight, Boolean enableLEDAlarm, Boolean enableBuzzerAlarm, Boolean enableScrollingDisplayAlarm, Integer messageScrollSpeed, Integer lcdContrast, Integer volumeControl, Integer failedTransmissionsBeforeLinkMode) {

        GetDefaults(new Version(sens.FirmwareVersion), sens.GenerationType);
        long tempHold = 0;
        Boolean generalConfig1 = false;
        Boolean generalConfig2 = false;
        Boolean profileConfig1 = false;
        Boolean profileConfig2 = false;
        if (heartBeat != null) {
            if (heartBeat < 0.017) {
                heartBeat = 0.017;
            }
            if (heartBeat > 720.0) {
                heartBeat = 720.0;
            }
            sens.setActiveStateInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            sens.setReportInterval(heartBeat != null ? heartBeat : _ApplicationBase.DefaultReportInterval);
            generalConfig1 = true;
        }
        if (pollRate != null) {
            sens.setHysteresis((int) (pollRate * 60));
            if (sens.getHysteresis() < 15) {
                sens.setHysteresis(15);
            }
            profileConfig1 = true;
        }
        if (alarmTime != null && snoozeTime != null) {
            tempHold = ((long) (snoozeTime * 60)) << 16;
            tempHold += (long) (alarmTime * 60);
            sens.setCalibration1(tempHold);
            profileConfig2 = true;
        }
        tempHold = 0;

        if (enableBackLight) {
            tempHold += 2048;
        }

        if (enableLEDAlarm) {
            tempHold += 1024;
        }


        if (enableBuzzerAlarm) {
            tempHold += 512;
        }
        if (enableScrollingDisplayAlarm) {
            tempHold += 256;
        }
        sens.setCalibration2(tempHold);
        profileConfig2 = true;



        if (lcdContrast != null) {
            if (lcdContrast < 0) {
                lcdContrast = 0;
            }
            if (lcdContrast > 63) {
                lcdContrast = 63;
            }
            sens.setCalibration4(lcdContrast);
            profileConfig2 = true;
        }
        if (volumeControl != null) {
            if (volumeControl == 4) {
                sens.setMinimumThreshold(4);
                profileConfig1 = true;
            } else if (volumeControl == 256) {
                sens.setMinimumThreshold(256);
                profileConfig1 = true;
            } else if (volumeControl == 512) {
                sens.setMinimumThreshold(512);
                profileConfig1 = true;
            }
        }

        if (failedTransmissionsBeforeLinkMode != null) {
            if (failedTransmissionsBeforeLinkMode < 0) {
                failedTransmissionsBeforeLinkMode = 0;
            }
            if (failedTransmissionsBeforeLinkMode > 10) {
                failedTransmissionsBeforeLinkMode = 10;
            }
            sens.Recovery = failedTransmissionsBeforeLinkMode;
            generalConfig2 = true;
        }

        sens.setGeneralConfig1Dirty(generalConfig1);
        sens.setGeneralConfig2Dirty(generalConfig2);
        sens.setProfileConfig1Dirty(profileConfig1);
        sens.setProfileConfig2Dirty(profileConfig2);

    }

    public static List<byte[]> Message(long SensorId, long DeviceID, String deviceName, int MessageID, boolean Notification, boolean LEDAlarm, boolean buzzer, boolean scroll, boolean backlight, Calendar Time, String message) {

        List<byte[]> messagelists = new ArrayList<byte[]>();
        byte[] api = new byte[22];
        api[0] = 0x74;
        System.arraycopy(BitConverter.getBytes(SensorId), 0, api, 1, 4);
        api[5] = (byte) 0xc8;
        System.arraycopy(BitConverter.getBytes(DeviceID), 0, api, 6, 4);
        api[10] = BitConverter.ToByte(MessageID);


        if (Notification) {
            api[11] += 0x80;
        }

        if (backlight) {
            api[11] += 0x08;
        }

        if (LEDAlarm) {
            api[11] += 0x04;
        }

        if (buzzer) {
            api[11] += 0x02;
        }

        if (scroll) {
            api[11] += 0x01;
        }

        String year = Time.get(Calendar.YEAR) + "";


        api[12] = (byte) (Time.get(Calendar.MONTH) + 1);
        api[13] = (byte) Time.get(Calendar.DATE);
        api[14] = (byte) Integer.parseInt(year.substring(2, 4));
        api[15] = (byte) Time.get(Calendar.HOUR_OF_DAY);
        api[16] = (byte) Time.get(Calendar.MINUTE);
        api[18] = (byte) 0xff;
        api[19] = (byte) 0xff;
        api[20] = (byte) 0xff;
        api[21] = (byte) 0xff;
        byte TextPacketCount = 0;
        messagelists.add(api);

        int[] commandList ={0xC9,0xCA};
        TextPacketCount = CreateMsg(SensorId, MessageID, deviceName, messagelists, TextPacketCount,commandList);
        int[] CustomMsg={0xCB,0xCC,0xCD};
        TextPacketCount = CreateMsg(SensorId, MessageID, message, messagelists, TextPacketCount,CustomMsg);

        api[17] = TextPacketCount;

        return messagelists;
    }

    /**
     * Builds one text packet per command, padding unused bytes, and returns the updated packet count.
     */
    private static byte CreateMsg(long SensorId, int MessageID, String message, List<byte[]> messagelists, byte TextPacketCount, int[] commandList) {

        String[] custMsg = FormateDisplay(message,commandList.length);

        for (int i = 0; i < commandList.length; i++) {
            byte[] m = new byte[29];
            m[0] = 0x74;
            System.arraycopy(BitConverter.getBytes(SensorId), 0, m, 1, 4);
            m[5] = (byte) commandList[i];
            m[6] = BitConverter.ToByte(MessageID);
            System.arraycopy(BitConverter.getBytes(custMsg[i]), 0, m, 7, custMsg[i].length());
            int val = 22 - (custMsg[i].length());

            if(val!=0){
                for (int ind = custMsg[i].length()+7;ind<29;ind++){
                    m[ind] =-94;
                }
            }
            messagelists.add(m);
            TextPacketCount++;
        }
       return TextPacketCount;
    }

    /**
     * Splits the message into display screens of up to 21 characters, replacing unsupported characters with spaces.
     */
    private static String[] FormateDisplay(String message, int maxLength) {

        String msgTemp=message.replace("\n","  " );

        StringBuilder sb = new StringBuilder(msgTemp);
        for (int i = 0; i < msgTemp.length(); i++) {
            int Val = sb.charAt(i);

            if (Val < 32) {
                sb.setCharAt(i, ' ');
            }
            if (Val > 122 && Val != 167 && Val != 248) {
                sb.setCharAt(i, ' ');
            }
            if (Val > 90 && Val < 97) {
                sb.setCharAt(i, ' ');
            }

        }
        if (sb.toString().length() < 10) {
            sb.append('\u0000');
        }
        String msg = sb.toString();

        String[] custMSG = new String[maxLength];
        if (msg.length() > 21) {
            custMSG[0] = msg.substring(0, 21);
        } else {
            custMSG[0] = msg;
            if (custMSG[0].length() < 21)
                custMSG[0] += '\u0000';
        }

        if (msg.length() > 42) {
            custMSG[1] = msg.substring(21, 42);
        } else {
            if (msg.length() > 21) {
                custMSG[1] = msg.substring(21);
                if (custMSG[1].length() < 21)
                    custMSG[1] += '\u0000';
            } else {
                custMSG[1] = '\u0000' + "";
            }
        }

        if(maxLength>2){
            if (msg.length() > 63) {
                custMSG[2] = msg.substring(42, 63);
            } else {
                if (msg.length() > 42) {
                    custMSG[2] = msg.substring(42);
                    if (custMSG[2].length() < 21)
                        custMSG[2] += '\u0000';
                } else {
                    custMSG[2] = '\u0000' + "";
                }
            }
         }

        return custMSG;
    }
}
