/*
 * Small Swing window that shows a sensor's ID and application type and lets the user edit and send
 * its report interval. The constructor must store the sensor in the static sens field first,
 * because createTitle and createConfig1 read it while building their panels. It then stacks the
 * two panels vertically, packs the frame and shows it. Pressing Update parses the text field and
 * calls UpdateReportInterval on the sensor. If the entry cannot be parsed, the error is reported,
 * the field is reset to the current interval and that value is sent.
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

/**
 * Every field is static, so each new popup replaces the sensor and widgets seen by
 * getReportInterval().
 */
public class FindSensorPopup extends JFrame{
	public static Sensor sens;
	public static JPanel main;
	public static JPanel title;
	public static JLabel titleLabel;
	public static JLabel type;
	
	//Config 1 section
	public static JPanel config1;
	public static JPanel reportInterval;
	public static JLabel reportIntervalLabel;
	public static JTextField reportIntervalField;
	public static JButton updateConfig1;
	//End config 1 section
	
	public static Dimension mainDim = new Dimension(250,200);
	public static Dimension titleDim = new Dimension(200,70);
	public static Dimension rowDim = new Dimension(200,25);
	/**
	 * Half the row width, so the report interval field sits beside its label within one 200-pixel
	 * row.
	 */
	public static Dimension halfRow = new Dimension(100,25);
	public FindSensorPopup(Sensor s){
		super("Sensor");
		// Closing disposes only this window; the application keeps running.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setPreferredSize(mainDim);
		sens = s;		
		main = new JPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		
		add(main);
		createTitle();
		createConfig1();
		
		main.setPreferredSize(mainDim);
		main.add(title);
		main.add(config1);
		
		
		pack();
		setVisible(true);
		
	}
	
	public static void createTitle(){
		title = new JPanel();
		title.setLayout(new BoxLayout(title, BoxLayout.Y_AXIS));
		title.setPreferredSize(titleDim);
		titleLabel = new JLabel("SensorID: " + sens.getSensorID());
		titleLabel.setPreferredSize(rowDim);
		type = new JLabel(sens.getBelroniaApplication().name());
		type.setPreferredSize(rowDim);
		title.add(titleLabel);
		title.add(type);
		
	}
	
	public static void createConfig1(){
		config1 = new JPanel();
		config1.setLayout(new BoxLayout(config1, BoxLayout.Y_AXIS));
		reportInterval = new JPanel();
		reportInterval.setPreferredSize(rowDim);
		reportIntervalLabel = new JLabel("Report Interval: ");
		reportIntervalField = new JTextField("" +sens.getReportInterval());
		reportIntervalField.setPreferredSize(halfRow);
		reportInterval.add(reportIntervalLabel);
		reportInterval.add(reportIntervalField);
		updateConfig1 = new JButton("Update");
		updateConfig1.setPreferredSize(rowDim);
		// Captured in final locals so the button keeps acting on this popup's sensor and field
		// even after a newer popup overwrites the static fields.
		final Sensor popupSens = sens;
		final JTextField popupField = reportIntervalField;
		updateConfig1.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					popupSens.UpdateReportInterval(getReportInterval(popupSens, popupField));
				} catch (InterruptedException e1) {
					// On interruption the stack trace is printed, but the "Updated" message below
					// still appears.
					e1.printStackTrace();
				}
				GUIListenerFunctions.print("Updated Sensor Config 1.");
				
			}});
		config1.add(reportInterval);
		config1.add(updateConfig1);
		
	}
	
	



	/**
	 * Reads whichever sensor and field the most recent popup stored in the static fields.
	 */
	public static double getReportInterval() throws InterruptedException{
		
		return getReportInterval(sens, reportIntervalField);
	}

	/**
	 * For input such as "abc" or an empty field, parseDouble throws. The field is then reset to
	 * s.getReportInterval() and that same value is returned, so the caller sends the unchanged
	 * interval.
	 */
	private static double getReportInterval(Sensor s, JTextField field) throws InterruptedException{
		try{
		return Double.parseDouble(field.getText());
		}
		catch(Exception e){
			GUIListenerFunctions.print("Invalid Report Interval. " + e.toString());
			field.setText("" + s.getReportInterval());
			return s.getReportInterval();
		}
	}

	

}
