/*
 * Shows one gateway in a Swing window and lets the user change its server host, port and report
 * interval. The constructor stores the gateway in the static gate before createTitle and
 * createConfig1 run, because both read it to fill the labels and text fields. Pressing Update
 * reads each field through getHost, getPort and getReportInterval, writes the results to the
 * gateway and sets IsDirty. When a reader rejects its input, it restores the field text and
 * returns the gateway's current value, so a bad entry leaves that setting as it was.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.Gateway;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import static com.belronia.mine.SampleMineApplication.GUIListenerFunctions.print;

/**
 * All state is static, so opening a second popup replaces gate and the field references; each
 * window's Update button points them back at its own gateway and fields before reading them.
 */
public class FindGatewayPopup extends JFrame
{
    public static Gateway gate;
    
    public static JPanel main;
    
    public static JPanel title;
    public static JLabel titleLabel;
    public static JLabel type;
    public static JLabel GatewayFirmware;
    public static JLabel RadioFirmware;
    
    public static JPanel config;
    public static JPanel hostPanel;
    public static JLabel hostLabel;
    public static JTextField hostField;
    public static JPanel portPanel;
    public static JLabel portLabel;
    public static JTextField portField;
    public static JPanel reportPanel;
    public static JLabel reportLabel;
    public static JTextField reportField;
    public static JButton updateConfig;
    
    public static Dimension mainDim = new Dimension(250, 275);
    public static Dimension titleDim = new Dimension(200, 70);
    public static Dimension rowDim = new Dimension(200, 25);
    public static Dimension halfRow = new Dimension(100, 25);
    
    public FindGatewayPopup(Gateway g)
    {
        super("Gateway");
        // DISPOSE_ON_CLOSE releases only this frame when it is closed, so other popups stay open.
        super.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setPreferredSize(mainDim);
        gate = g;
        main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        this.add(main);
        createTitle();
        createConfig1();
        
        main.setPreferredSize(mainDim);
        main.add(title);
        main.add(config);
              
        // pack lays the frame out from the preferred sizes set above before it becomes visible.
        this.pack();
        this.setVisible(true);
    }
    
    public static void createTitle()
    {
        title = new JPanel();
        title.setLayout(new BoxLayout(title, BoxLayout.Y_AXIS));
        title.setPreferredSize(titleDim);
        titleLabel = new JLabel("GatewayID: " + gate.getGatewayID());
        titleLabel.setPreferredSize(rowDim);
        type = new JLabel(gate.getGatewayType().name());
        type.setPreferredSize(rowDim);
        GatewayFirmware = new JLabel("Gateway Firmware: " + gate.getGatewayFirmwareVersion());
        GatewayFirmware.setPreferredSize(rowDim);
        RadioFirmware = new JLabel("Radio Firmware: " + gate.getRadioFirmwareVersion());
        RadioFirmware.setPreferredSize(rowDim);
        title.add(titleLabel);
        title.add(type);
        title.add(GatewayFirmware);
        title.add(RadioFirmware);
    }
    
    public static void createConfig1()
    {
        config = new JPanel();
        config.setLayout(new BoxLayout(config, BoxLayout.Y_AXIS));
        hostPanel = new JPanel();
        hostPanel.setPreferredSize(rowDim);
        hostLabel = new JLabel("Host: ");
        hostField = new JTextField(gate.getServerHostAddress() + "");
        hostField.setPreferredSize(halfRow);
        hostPanel.add(hostLabel);
        hostPanel.add(hostField);
        portPanel = new JPanel();
        portPanel.setPreferredSize(rowDim);
        portLabel = new JLabel("Port: ");
        portField = new JTextField(gate.getPort() + "");
        portField.setPreferredSize(halfRow);
        portPanel.add(portLabel);
        portPanel.add(portField);
        reportPanel = new JPanel();
        reportPanel.setPreferredSize(rowDim);
        reportLabel = new JLabel("Report Interval: ");
        reportField = new JTextField(gate.getReportInterval() + "");
        reportField.setPreferredSize(halfRow);
        reportPanel.add(reportLabel);
        reportPanel.add(reportField);
        updateConfig = new JButton("Update");
        updateConfig.setPreferredSize(rowDim);
        // These finals capture this window's gateway and fields right after they are built, before
        // a later popup can overwrite the statics; the listener restores the statics from them.
        final Gateway ownGate = gate;
        final JTextField ownHost = hostField;
        final JTextField ownPort = portField;
        final JTextField ownReport = reportField;
        updateConfig.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                gate = ownGate;
                hostField = ownHost;
                portField = ownPort;
                reportField = ownReport;
                // Host is written straight to the public field, while port and interval go through
                // setters. Each reader returns the old value on bad input, so one invalid field
                // does not stop the other two from being applied.
                gate.ServerHostAddress = getHost();
                gate.setPort(getPort());
                gate.UpdateReportInterval(getReportInterval());
                // The flag is set after all three values are written, even when every field fell
                // back to its old value.
                gate.IsDirty = true;
                GUIListenerFunctions.print("Updated Gateway.");
            }
        });
        config.add(hostPanel);
        config.add(portPanel);
        config.add(reportPanel);
        config.add(updateConfig);
    }
    
    /**
     * Returns the typed host when it resolves. Otherwise it resets the field to the gateway's
     * current host and returns that; for example, a name that cannot be resolved throws
     * UnknownHostException and the previous host is kept.
     */
    public static String getHost()
    {
        try
        {
            String host = hostField.getText();
            // Resolving the name is only a validity check; the resolved address is discarded and
            // the typed text kept. The lookup may go to DNS and run on the event thread. An empty
            // name would resolve to loopback, so it is refused first.
            if (host.isEmpty()) throw new UnknownHostException("empty host");
            InetAddress.getByName(host);
            return host;
        } catch (Exception e)
        {
            GUIListenerFunctions.print("Invalid Host. " + e.toString());
            hostField.setText(gate.getServerHostAddress() + "");
            return gate.getServerHostAddress();
        }
    }
    
    /**
     * Parses the port field as an int. Text such as "80a", or an empty field, throws
     * NumberFormatException, so the field is reset and the current port returned. Any integer that
     * parses is returned as typed, with no range check here.
     */
    public static int getPort()
    {
        try
        {
            return Integer.parseInt(portField.getText());
        } catch (Exception e)
        {
            GUIListenerFunctions.print("Invalid Port. " + e.toString());
            portField.setText(gate.getPort() + "");
            return gate.getPort();
        }
    }
    
    /**
     * Parses the field as a double, so "1.5" and "60" both pass. Unparsable text makes it rewrite
     * the field with the gateway's current interval and return that value.
     */
    public static double getReportInterval()
    {
        try
        {
            return Double.parseDouble(reportField.getText());
        } catch (Exception e)
        {
            GUIListenerFunctions.print("Invalid Report Interval. " + e.toString());
            reportField.setText(gate.getReportInterval() + "");
            return gate.getReportInterval();
        }
    }
}
