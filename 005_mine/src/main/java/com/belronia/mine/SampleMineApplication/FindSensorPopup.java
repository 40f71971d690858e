/*
 * Shows one sensor in a Swing window with two groups of settings, each applied by its own Update
 * button: report and link interval, then retry count and recovery. The constructor sets the static
 * sens before the three create methods run, because they read it to fill labels and fields. The
 * first button writes through UpdateReportInterval and, only when the minutes changed,
 * UpdateLinkInterval. The second button repoints the statics and hands the event to a
 * SensorConfig2ActionListener. On bad input, the static getters restore the field text and return
 * the sensor's current value.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.Sensor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import static com.belronia.mine.SampleMineApplication.GUIListenerFunctions.print;

/**
 * All state is static, so a newer popup replaces sens and the fields; each window's Update buttons
 * point them back at its own sensor and fields before reading them.
 */
public class FindSensorPopup extends JFrame
{
    public static Sensor sens;
    
    public static JPanel main;
    
    public static JPanel title;
    public static JLabel titleLabel;
    public static JLabel type;
    
    public static JPanel config1;
    public static JPanel reportInterval;
    public static JLabel reportIntervalLabel;
    public static JTextField reportIntervalField;
    public static JPanel linkInterval;
    public static JLabel linkIntervalLabel;
    public static JTextField linkIntervalField;
    public static JButton updateConfig1;
    
    public static JPanel config2;
    public static JPanel retryCount;
    public static JLabel retryCountLabel;
    public static JTextField retryCountField;
    public static JPanel recoveryPanel;
    public static JLabel recoveryLabel;
    public static JTextField recoveryField;
    public static JButton updateConfig2;
    
    public static Dimension mainDim = new Dimension(250, 350);
    public static Dimension titleDim = new Dimension(200, 70);
    public static Dimension rowDim = new Dimension(200, 25);
    public static Dimension halfRow = new Dimension(100, 25);
    
    public FindSensorPopup(Sensor s)
    {
        super("Sensor");
        // Closing disposes only this popup's frame; other windows stay open.
        super.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setPreferredSize(mainDim);
        sens = s;
        main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        this.add(main);
        createTitle();
        createConfig1();
        createConfig2();
        
        main.setPreferredSize(mainDim);
        main.add(title);
        main.add(config1);
        main.add(config2);
              
        this.pack();
        this.setVisible(true);
    }
    
    public static void createTitle()
    {
        title = new JPanel();
        title.setLayout(new BoxLayout(title, BoxLayout.Y_AXIS));
        title.setPreferredSize(titleDim);
        titleLabel = new JLabel("SensorID: " + sens.getSensorID());
        titleLabel.setPreferredSize(rowDim);
        // Shows the enum constant name of the sensor's application, such as Temperature or Button.
        type = new JLabel(sens.getBelroniaApplication().name());
        type.setPreferredSize(rowDim);
        title.add(titleLabel);
        title.add(type);
    }
    
    public static void createConfig1()
    {
        config1 = new JPanel();
        config1.setLayout(new BoxLayout(config1, BoxLayout.Y_AXIS));
        reportInterval = new JPanel();
        reportInterval.setPreferredSize(rowDim);
        reportIntervalLabel = new JLabel("Report Interval: ");
        reportIntervalField = new JTextField(sens.getReportInterval() + "");
        reportIntervalField.setPreferredSize(halfRow);
        reportInterval.add(reportIntervalLabel);
        reportInterval.add(reportIntervalField);
        linkInterval = new JPanel();
        linkInterval.setPreferredSize(rowDim);
        linkIntervalLabel = new JLabel("Link Interval: ");
        // The field shows decoded minutes, not the stored encoded value, so the listener's
        // comparison works in one unit.
        linkIntervalField = new JTextField(getLinkIntervalMinutes() + "");
        linkIntervalField.setPreferredSize(halfRow);
        linkInterval.add(linkIntervalLabel);
        linkInterval.add(linkIntervalField);
        updateConfig1 = new JButton("Update");
        updateConfig1.setPreferredSize(rowDim);
        // These finals are captured after the fields exist. The listener uses them to restore this
        // window's sensor and fields over anything a newer popup wrote to the statics.
        final Sensor ownSens = sens;
        final JTextField ownReport = reportIntervalField;
        final JTextField ownLink = linkIntervalField;
        updateConfig1.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                sens = ownSens;
                reportIntervalField = ownReport;
                linkIntervalField = ownLink;
                // Each write has its own try, so an interrupt while setting the report interval is
                // printed and the link interval step still runs.
                try
                {
                    sens.UpdateReportInterval(getReportInterval());
                } catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
                try
                {
                    // The field shows minutes; only a changed value is encoded and stored again.
                    int linkInterval = getLinkIntervalField();
                    // For example, a stored 115 decodes to 15. Typing 15 skips the call; typing 30
                    // sends 30 to UpdateLinkInterval.
                    if (linkInterval != getLinkIntervalMinutes())
                        sens.UpdateLinkInterval(linkInterval);
                } catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
                // This message is printed even if either write was interrupted.
                GUIListenerFunctions.print("Updated Sensor Config 1.");
            }
        });
        config1.add(reportInterval);
        config1.add(linkInterval);
        config1.add(updateConfig1);
    }
    
    /**
     * On unparsable text the field is reset to the stored minutes and those minutes are returned.
     * They then equal getLinkIntervalMinutes, so the listener skips UpdateLinkInterval.
     */
    public static int getLinkIntervalField() throws InterruptedException
    {
        try
        {
            return Integer.parseInt(linkIntervalField.getText());
        } catch (Exception e)
        {
            GUIListenerFunctions.print("Invalid Link Interval. " + e.toString());
            linkIntervalField.setText(getLinkIntervalMinutes() + "");
            return getLinkIntervalMinutes();
        }
    }

    /**
     * The stored link interval in minutes. UpdateLinkInterval stores minutes under 60 as 100 +
     * minutes and longer intervals as hours.
     */
    public static int getLinkIntervalMinutes()
    {
        int encoded = sens.getTransmitIntervalLink();
        // For example, 115 gives 115 - 100 = 15 minutes and 2 gives 2 * 60 = 120 minutes. The test
        // is strictly greater than 100, so 100 itself takes the hours branch and gives 6000.
        return encoded > 100 ? encoded - 100 : encoded * 60;
    }
    
    /**
     * Unparsable text restores the field to the sensor's current report interval and returns that
     * value, so UpdateReportInterval is called with the same value.
     */
    public static double getReportInterval() throws InterruptedException
    {
        try
        {
            return Double.parseDouble(reportIntervalField.getText());
        } catch (Exception e)
        {
            GUIListenerFunctions.print("Invalid Report Interval. " + e.toString());
            reportIntervalField.setText(sens.getReportInterval() + "");
            return sens.getReportInterval();
        }
    }
    
    public static void createConfig2()
    {
        config2 = new JPanel();
        config2.setLayout(new BoxLayout(config2, BoxLayout.Y_AXIS));
        retryCount = new JPanel();
        retryCount.setPreferredSize(rowDim);
        retryCountLabel = new JLabel("Retry Count: ");
        retryCountField = new JTextField(sens.getRetryCount() + "");
        retryCountField.setPreferredSize(halfRow);
        retryCount.add(retryCountLabel);
        retryCount.add(retryCountField);
        recoveryPanel = new JPanel();
        recoveryPanel.setPreferredSize(rowDim);
        recoveryLabel = new JLabel("Recovery: ");
        recoveryField = new JTextField(sens.getRecovery() + "");
        recoveryField.setPreferredSize(halfRow);
        recoveryPanel.add(recoveryLabel);
        recoveryPanel.add(recoveryField);
        updateConfig2 = new JButton("Update");
        updateConfig2.setPreferredSize(rowDim);
        final Sensor ownSens = sens;
        final JTextField ownRetry = retryCountField;
        final JTextField ownRecovery = recoveryField;
        // One listener instance is made per window. The wrapper below repoints sens and the two
        // fields, then forwards the same event to it.
        final ActionListener config2Listener = new SensorConfig2ActionListener();
        updateConfig2.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                sens = ownSens;
                retryCountField = ownRetry;
                recoveryField = ownRecovery;
                config2Listener.actionPerformed(e);
            }
        });
        config2.add(retryCount);
        config2.add(recoveryPanel);
        config2.add(updateConfig2);
    }
    
    /**
     * Falls back like the other readers but prints no exception text; the field is reset to the
     * sensor's current retry count.
     */
    public static int getRetryCount() throws InterruptedException
    {
        try
        {
            return Integer.parseInt(retryCountField.getText());
        } catch (Exception e)
        {
            GUIListenerFunctions.print("Invalid Retry Count.");
            retryCountField.setText(sens.getRetryCount() + "");
            return sens.getRetryCount();
        }
    }
    
    /**
     * Uses the same fallback for recovery: unparsable text resets the field and returns the
     * sensor's current recovery value.
     */
    public static int getRecovery() throws InterruptedException
    {
        try
        {
            return Integer.parseInt(recoveryField.getText());
        } catch (Exception e)
        {
            GUIListenerFunctions.print("Invalid Recovery.");
            recoveryField.setText(sens.getRecovery() + "");
            return sens.getRecovery();
        }
    }
}
