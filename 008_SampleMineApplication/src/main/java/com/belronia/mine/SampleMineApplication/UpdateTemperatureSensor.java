/*
 * Builds the Swing window used to edit a temperature sensor and keeps every control in static
 * fields so UpdateSensor can read the typed text directly. create disposes any earlier window,
 * builds a new one and calls createSens. createSens stacks seven label-and-field rows plus Update
 * and Close buttons, then fills the fields from the sensor whose ID GUIListenerFunctions reports
 * at that moment. Update hands that same ID to UpdateSensor.updateSensor, which parses the fields'
 * current text. Because the fields are static, only the most recently created form is reachable.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.EventHandling.GatewayResponseHandler;
import com.belronia.mine.BelroniaMineAPI.Sensor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UpdateTemperatureSensor {

    /**
     * The instance holds no state; constructing one just rebuilds the shared static form.
     */
    public UpdateTemperatureSensor(){
        create();
    }

    public static JFrame frame;
    public static JPanel panel, SensPanel;
    public static JButton close, update;
    //heartbeat controls
    public static JPanel heartBeatPanel;
    public static JLabel heartBeatLabel;
    /**
     * Read by UpdateSensor's getters at click time; they are null until the first create call.
     */
    public static JTextField heartBeatText;
    //aware state hearbeat controls
    public static JPanel awareStateHeartBeatPanel;
    public static JLabel awareStateHeartBeatLabel;
    public static JTextField awareStateHeartBeatText;
    //sensor assessments before heartbeat
    public static JPanel assessmentsPerHeartBeatPanel;
    public static JLabel assessmentsPerHeartBeatLabel;
    public static JTextField assessmentsPerHeartBeatText;
    //minimum threshold
    public static JPanel minimumThresholdPanel;
    public static JLabel minimumThresholdLabel;
    public static JTextField minimumThresholdText;
    //maximum threshold
    public static JPanel maximumThresholdPanel;
    public static JLabel maximumThresholdLabel;
    public static JTextField maximumThresholdText;
    //Hysteresis
    public static JPanel HysteresisPanel;
    public static JLabel HysteresisLabel;
    public static JTextField HysteresisText;
    //failed transmission before link mode
    public static JPanel failedLinkModePanel;
    public static JLabel failedLinkModeLabel;
    public static JTextField failedLinkModeText;
    //vars
    public static Dimension panelDimension = new Dimension(640, 700);
    /**
     * Given to SensPanel as its preferred size, but BorderLayout stretches its CENTER component
     * over all remaining space, so panelDimension's 640x700 sets the form's size after pack.
     */
    public static Dimension gsDim = new Dimension(150, 10);

    public static void create(){
        // Disposing the old window before reassigning frame keeps at most one form open; every
        // static control is then replaced, so UpdateSensor sees only the new form.
        if (frame != null) {
            frame.dispose();
        }
        frame = new JFrame("Temperature Update");
        // The frame is only hidden on close, so its fields keep their text after closing, just as
        // the Close button leaves them. It is disposed when the next form is created.
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(panelDimension);
        frame.add(panel);

        // createSens assigns SensPanel, so it must run before the add below; otherwise the add
        // would use null or the previous form's panel.
        createSens();
        panel.add(SensPanel, BorderLayout.CENTER);

        // pack comes after all content is added, so the window sizes to the panel's preferred
        // 640x700 plus frame decorations.
        frame.pack();
        frame.setVisible(true);
    }

    private static void createSens(){
        SensPanel = new JPanel();
        // Y_AXIS stacks children top to bottom in the order they are added near the end of this
        // method.
        SensPanel.setLayout(new BoxLayout(SensPanel, BoxLayout.Y_AXIS));
        SensPanel.setPreferredSize(gsDim);

        //heartbeat controls
        heartBeatPanel = new JPanel();
        heartBeatPanel.setLayout(new BoxLayout(heartBeatPanel, BoxLayout.X_AXIS));

        heartBeatLabel = new JLabel("Heartbeat");
        heartBeatText = new JTextField();
        // BoxLayout grows a component only up to its maximum size, so this cap keeps the field
        // within 100x25 when the row has spare space; the tiny 4x4 preferred size leaves the rest
        // of its width to that spare space.
        heartBeatText.setMaximumSize(new Dimension(100, 25));
        heartBeatText.setMinimumSize(new Dimension(1, 1));
        heartBeatText.setPreferredSize(new Dimension(4, 4));

        // These three sizes are reused for the gaps around the Update and Close buttons, so
        // changing them also moves those buttons.
        Dimension minSize = new Dimension(1, 1);
        Dimension prefSize = new Dimension(4, 4);
        Dimension maxSize = new Dimension(50, 50);

        heartBeatPanel.add(heartBeatLabel);
        // Gap between label and field that BoxLayout sizes between 1 and 50 pixels wide.
        heartBeatPanel.add(new Box.Filler(minSize, prefSize, maxSize));
        heartBeatPanel.add(heartBeatText);

        //aware state hearbeat controls
        awareStateHeartBeatPanel = new JPanel();
        awareStateHeartBeatPanel.setLayout(new BoxLayout(awareStateHeartBeatPanel, BoxLayout.X_AXIS));

        // Every further row repeats the heartbeat pattern with its own Dimension objects of equal
        // values.
        awareStateHeartBeatLabel = new JLabel("Aware State Heartbeat");
        awareStateHeartBeatText = new JTextField();
        awareStateHeartBeatText.setMaximumSize(new Dimension(100, 25));
        awareStateHeartBeatText.setMinimumSize(new Dimension(1, 1));
        awareStateHeartBeatText.setPreferredSize(new Dimension(4, 4));

        Dimension ashbMinSize = new Dimension(1, 1);
        Dimension ashbPrefSize = new Dimension(4, 4);
        Dimension ashbMaxSize = new Dimension(50, 50);

        awareStateHeartBeatPanel.add(awareStateHeartBeatLabel);
        awareStateHeartBeatPanel.add(new Box.Filler(ashbMinSize, ashbPrefSize, ashbMaxSize));
        awareStateHeartBeatPanel.add(awareStateHeartBeatText);

        //sensor assessments before heartbeat
        assessmentsPerHeartBeatPanel = new JPanel();
        assessmentsPerHeartBeatPanel.setLayout(new BoxLayout(assessmentsPerHeartBeatPanel, BoxLayout.X_AXIS));

        assessmentsPerHeartBeatLabel = new JLabel("Assessments Heartbeat");
        // UpdateSensor parses this field with Integer.parseInt, so a decimal such as 2.5 is sent
        // as -1.
        assessmentsPerHeartBeatText = new JTextField();
        assessmentsPerHeartBeatText.setMaximumSize(new Dimension(100, 25));
        assessmentsPerHeartBeatText.setMinimumSize(new Dimension(1, 1));
        assessmentsPerHeartBeatText.setPreferredSize(new Dimension(4, 4));

        Dimension ahbMinSize = new Dimension(1, 1);
        Dimension ahbPrefSize = new Dimension(4, 4);
        Dimension ahbMaxSize = new Dimension(50, 50);

        assessmentsPerHeartBeatPanel.add(assessmentsPerHeartBeatLabel);
        assessmentsPerHeartBeatPanel.add(new Box.Filler(ahbMinSize, ahbPrefSize, ahbMaxSize));
        assessmentsPerHeartBeatPanel.add(assessmentsPerHeartBeatText);

        //minimum threshold
        minimumThresholdPanel = new JPanel();
        minimumThresholdPanel.setLayout(new BoxLayout(minimumThresholdPanel, BoxLayout.X_AXIS));

        minimumThresholdLabel = new JLabel("Minimum Threshold");
        // A blank or unparsable threshold is sent as 0 by UpdateSensor, unlike the -1 used for the
        // other fields.
        minimumThresholdText = new JTextField();
        minimumThresholdText.setMaximumSize(new Dimension(100, 25));
        minimumThresholdText.setMinimumSize(new Dimension(1, 1));
        minimumThresholdText.setPreferredSize(new Dimension(4, 4));

        Dimension minThreshMinSize = new Dimension(1, 1);
        Dimension minThreshPrefSize = new Dimension(4, 4);
        Dimension minThreshMaxSize = new Dimension(50, 50);

        minimumThresholdPanel.add(minimumThresholdLabel);
        minimumThresholdPanel.add(new Box.Filler(minThreshMinSize, minThreshPrefSize, minThreshMaxSize));
        minimumThresholdPanel.add(minimumThresholdText);

        //maximum threshold
        maximumThresholdPanel = new JPanel();
        maximumThresholdPanel.setLayout(new BoxLayout(maximumThresholdPanel, BoxLayout.X_AXIS));

        maximumThresholdLabel = new JLabel("Maximum Threshold");
        maximumThresholdText = new JTextField();
        maximumThresholdText.setMaximumSize(new Dimension(100, 25));
        maximumThresholdText.setMinimumSize(new Dimension(1, 1));
        maximumThresholdText.setPreferredSize(new Dimension(4, 4));

        Dimension maxThreshMinSize = new Dimension(1, 1);
        Dimension maxThreshPrefSize = new Dimension(4, 4);
        Dimension maxThreshMaxSize = new Dimension(50, 50);

        maximumThresholdPanel.add(maximumThresholdLabel);
        maximumThresholdPanel.add(new Box.Filler(maxThreshMinSize, maxThreshPrefSize, maxThreshMaxSize));
        maximumThresholdPanel.add(maximumThresholdText);

        //Hysteresis
        HysteresisPanel = new JPanel();
        HysteresisPanel.setLayout(new BoxLayout(HysteresisPanel, BoxLayout.X_AXIS));

        HysteresisLabel = new JLabel("Hysteresis");
        HysteresisText= new JTextField();
        HysteresisText.setMaximumSize(new Dimension(100, 25));
        HysteresisText.setMinimumSize(new Dimension(1, 1));
        HysteresisText.setPreferredSize(new Dimension(4, 4));

        Dimension HysteresisMinSize = new Dimension(1, 1);
        Dimension HysteresisPrefSize = new Dimension(4, 4);
        Dimension HysteresisMaxSize = new Dimension(50, 50);

        HysteresisPanel.add(HysteresisLabel);
        HysteresisPanel.add(new Box.Filler(HysteresisMinSize, HysteresisPrefSize, HysteresisMaxSize));
        HysteresisPanel.add(HysteresisText);

        //failed transmission before link mode
        failedLinkModePanel = new JPanel();
        failedLinkModePanel.setLayout(new BoxLayout(failedLinkModePanel, BoxLayout.X_AXIS));

        failedLinkModeLabel = new JLabel("Failed Transmissions Before Link Mode");
        // Also parsed as an integer; non-numeric text is sent as -1.
        failedLinkModeText= new JTextField();
        failedLinkModeText.setMaximumSize(new Dimension(100, 25));
        failedLinkModeText.setMinimumSize(new Dimension(1, 1));
        failedLinkModeText.setPreferredSize(new Dimension(4, 4));

        Dimension failedLinkModeMinSize = new Dimension(1, 1);
        Dimension failedLinkModePrefSize = new Dimension(4, 4);
        Dimension failedLinkModeMaxSize = new Dimension(50, 50);

        failedLinkModePanel.add(failedLinkModeLabel);
        failedLinkModePanel.add(new Box.Filler(failedLinkModeMinSize, failedLinkModePrefSize, failedLinkModeMaxSize));
        failedLinkModePanel.add(failedLinkModeText);

        // Read once per form; final so the anonymous listener below can capture it, and the same
        // value drives the field loading at the end.
        final long formSid = GUIListenerFunctions.getSid();
        update = new JButton("Update");
        // The handler passes no values; UpdateSensor reads the static fields' text at click time,
        // so whatever is typed then is sent.
        update.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The sensor ID is the one the form was filled from at the end of
                    // createSens, so a later selection change does not redirect the update.
                    UpdateSensor.updateSensor(formSid);
                } catch (Exception e1) {
                    // Needed only because updateSensor declares throws Exception; it already
                    // prints its own failures.
                    e1.printStackTrace();
                }
            }
        });

        close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Hiding leaves the form reachable through the static fields; showing it again
                    // goes through create, which rebuilds and refills it.
                    frame.setVisible(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Add order fixes the on-screen order: the heartbeat, aware-state and assessments rows,
        // then the thresholds and hysteresis, the link-mode row, then the buttons.
        SensPanel.add(heartBeatPanel);
        SensPanel.add(awareStateHeartBeatPanel);
        SensPanel.add(assessmentsPerHeartBeatPanel);

        SensPanel.add(minimumThresholdPanel);
        SensPanel.add(maximumThresholdPanel);
        SensPanel.add(HysteresisPanel);
        SensPanel.add(failedLinkModePanel);

        SensPanel.add(new Box.Filler(minSize, prefSize, maxSize));
        SensPanel.add(update);
        SensPanel.add(new Box.Filler(minSize, prefSize, maxSize));
        SensPanel.add(close);

        long sensorID = formSid;
        Sensor sens = null;
        // An ID of 0 or below skips the lookup and leaves every field empty, so the getters in
        // UpdateSensor would return -1 for five values and 0 for both thresholds.
        if(sensorID > 0){
            try {
                // FindSensor takes an int, so the long ID is narrowed; the call can throw
                // InterruptedException, handled below. This lookup goes through the server object,
                // while Update finds the sensor through GUIListenerFunctions.
                sens = GatewayResponseHandler._Server.FindSensor((int) sensorID);
            } catch (InterruptedException ex) {
                // After an interrupt sens stays null, so the form opens with empty fields instead
                // of failing.
                Extensions.debug("UpdateTemperatureSensor createSens() " + ex.toString());
            }
            // A null result, from an unknown ID or an interrupt, leaves the fields empty.
            if (sens != null) {
                // Field labels differ from the sensor's getters: Heartbeat shows the report
                // interval, Aware State Heartbeat the active-state interval, and Assessments the
                // measurements per transmission.
                heartBeatText.setText(String.valueOf(sens.getReportInterval()));
                awareStateHeartBeatText.setText(String.valueOf(sens.getActiveStateInterval()));
                assessmentsPerHeartBeatText.setText(String.valueOf(sens.getMeasurementsPerTransmission()));

                // Thresholds are shown as the stored value divided by 10, which the getters do: a
                // stored 250 appears as 25. The value typed back in is passed to SensorEdit as
                // entered.
                minimumThresholdText.setText(String.valueOf(sens.getMinimumThreshold()));
                maximumThresholdText.setText(String.valueOf(sens.getMaximumThreshold()));
                HysteresisText.setText(String.valueOf(sens.getHysteresis()));

                // The link-mode field shows the sensor's recovery value.
                failedLinkModeText.setText(String.valueOf(sens.getRecovery()));
            }
        }
    }
}
