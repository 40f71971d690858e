/*
 * Builds and shows a Swing window for a sample application, with a top row for the listen address,
 * protocol and port, two middle columns of gateway and sensor actions, and a read-only scrolling
 * output area at the bottom. Every widget is kept in a public static field, so other code can read
 * the inputs. Each button hands off to a static method of GUIListenerFunctions. main schedules
 * create on the event dispatch thread. create must run before println, getOutput or clearOutput,
 * because outputArea stays null until then.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * All state is static, so the class supports one window per JVM, and create rebuilds every field
 * if it is called again.
 */
public class gui
{

	public static JFrame frame;
	public static JPanel panel;
	public static JPanel northPanel;
	public static JPanel ipPanel;
	public static JLabel ipLabel;
	/**
	 * Raw JComboBox filled with plain strings by initiateComboBox, so readers get the selection
	 * back as an Object holding a String.
	 */
	public static JComboBox ipDropdown;
	public static String[] ipAddresses;
	public static JPanel protocolPanel;
	public static JLabel protocolLabel;
	public static JComboBox protocolDropdown;
	public static String[] protocols;
	public static JPanel portPanel;
	public static JLabel portLabel;
	public static JTextField portField;
	public static JButton startListenButton;
	public static JButton clearButton;
	public static JPanel centerPanel;
	public static JPanel GatePanel;
	public static JPanel gidPanel;
	public static JLabel gidLabel;
	public static JTextField gid;
	public static JComboBox gType;
	public static String[] gTypes;
	public static JButton gRegisterButton;
	public static JButton gFindButton;
	public static JButton gRemoveButton;
	public static JButton gReformButton;
	public static JButton gPointButton;

	public static JPanel SensPanel;
	public static JPanel sidPanel;
	public static JLabel sidLabel;
	public static JTextField sid;
	public static JComboBox sType;
	public static String[] sTypes;
	public static JButton sRegisterButton;
	public static JButton sFindButton;
	public static JButton sRemoveButton;
	public static JButton sUpdateHeartBeatButton;

	public static JScrollPane outputScroll;
	public static JTextArea outputArea;

	/**
	 * Preferred sizes in pixels (width, height): the whole content panel is 640x700, the output
	 * area is 200x400, and nDim is the top row's height.
	 */
	public static Dimension panelDimension = new Dimension(640, 700);
	public static Dimension outputAreaDimension = new Dimension(200, 400);
	/**
	 * Applied only to the IP dropdown.
	 */
	public static Dimension dedim = new Dimension(150, 10);
	/**
	 * Shared by the gateway and sensor columns, so both ask for the same 200x400 size.
	 */
	public static Dimension gsDim = new Dimension(200, 400); // gateway sensor area
	public static Dimension nDim = new Dimension(400, 40);

	/**
	 * Order matters: panel must exist before createNorth adds to it, and centerPanel must exist
	 * before createGate and createSens add their columns.
	 */
	public static void create()
	{
		try
		{
			frame = new JFrame("Mine Sample Application");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// This is the area that println, getOutput and clearOutput read and write, so any of
			// them called before create fails on a null field.
			outputArea = new JTextArea();
			panel = new JPanel(new BorderLayout());
			panel.setPreferredSize(panelDimension);
			frame.add(panel);

			createNorth();

			centerPanel = new JPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
			panel.add(centerPanel, BorderLayout.CENTER);
			// centerPanel lays children out left to right, so calling createGate first puts
			// gateways on the left; swapping the calls swaps the columns.
			createGate();
			createSens();

			outputArea.setEditable(false);
			outputScroll = new JScrollPane(outputArea);
			outputScroll.setPreferredSize(outputAreaDimension);
			panel.add(outputScroll, BorderLayout.SOUTH);

			// pack sizes the frame from the children's preferred sizes, chiefly panelDimension,
			// before the frame is shown.
			frame.pack();
			frame.setVisible(true);
		}
		catch (java.lang.Exception ex)
		{
			// Any failure is only printed, so the window may be left partly built or never shown.
			ex.printStackTrace();
		}
	}

	private static void createNorth()
	{
		try
		{
			northPanel = new JPanel();
			northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
			northPanel.setPreferredSize(nDim);

			ipPanel = new JPanel();
			ipPanel.setLayout(new BoxLayout(ipPanel, BoxLayout.Y_AXIS));
			ipLabel = new JLabel("IP Address");
			// A JComboBox selects its first added item, so the first entry is the default listen
			// address.
			ipAddresses = new String[]{"0.0.0.0", "172.31.35.23", "203.0.113.10"};
			ipDropdown = initiateComboBox(ipAddresses);
			ipDropdown.setPreferredSize(dedim);
			ipPanel.add(ipLabel);
			ipPanel.add(ipDropdown);

			protocolPanel = new JPanel();
			protocolPanel.setLayout(new BoxLayout(protocolPanel, BoxLayout.Y_AXIS));
			protocolLabel = new JLabel("Protocol");
			protocols = new String[]{"TCPAndUDP", "TCP", "UDP"};
			protocolDropdown = initiateComboBox(protocols);
			protocolPanel.add(protocolLabel);
			protocolPanel.add(protocolDropdown);

			portPanel = new JPanel();
			portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.Y_AXIS));
			portLabel = new JLabel("Port");
			// Free text with a default of 3000. Nothing here checks that it is a number.
			portField = new JTextField("3000");
			portPanel.add(portLabel);
			portPanel.add(portField);

			startListenButton = new JButton("Start Listening");
			// Exceptions from the start action are written to the window through
			// GUIListenerFunctions.print rather than to the console.
			startListenButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try
					{
						GUIListenerFunctions.startButtonPressed();
					}
					catch (java.lang.Exception e1){
						GUIListenerFunctions.print(e1.toString());
					}
				}
			});

			clearButton = new JButton("Clear Output");
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					gui.clearOutput();
				}
			});

			northPanel.add(ipPanel);
			northPanel.add(protocolPanel);
			northPanel.add(portPanel);
			northPanel.add(startListenButton);
			northPanel.add(clearButton);

			panel.add(northPanel, BorderLayout.NORTH);
		}
		catch (java.lang.Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static void createGate()
	{
		try
		{
			GatePanel = new JPanel();
			GatePanel.setLayout(new BoxLayout(GatePanel, BoxLayout.Y_AXIS));
			GatePanel.setPreferredSize(gsDim);

			gidPanel = new JPanel();
			gidPanel.setLayout(new BoxLayout(gidPanel, BoxLayout.X_AXIS));
			gidLabel = new JLabel("GatewayID");
			gid = new JTextField();
			gidPanel.add(gidLabel);
			gidPanel.add(gid);

			// Gateway types come from the enum's value array, in the order that array gives.
			gType = initiateComboBox(eGatewayType.toValueArray());
			
			gRegisterButton = new JButton("Register");
			gRegisterButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try
					{
						GUIListenerFunctions.RegisterGateway();
					}catch(java.lang.Exception e1){
						GUIListenerFunctions.print(e1.toString());
					}
				}
			});
			gFindButton = new JButton("Find");
			gFindButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// No catch here, so an unchecked exception goes to Swing's event dispatch
					// handling.
					GUIListenerFunctions.FindGateway();
				}
			});
			gRemoveButton = new JButton("Remove");
			gRemoveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only InterruptedException is caught, and it goes to standard error rather
					// than to the output area.
					try {
						GUIListenerFunctions.RemoveGateway();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			});
			gReformButton = new JButton("Reform");
			gReformButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					GUIListenerFunctions.ReformNetwork();
				}
			});
			gPointButton = new JButton("Point to iBelronia");
			gPointButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					GUIListenerFunctions.PointToiBelronia();
				}
			});

			GatePanel.add(gidPanel);
			GatePanel.add(gType);
			GatePanel.add(gRegisterButton);
			GatePanel.add(gFindButton);
			GatePanel.add(gRemoveButton);
			GatePanel.add(gReformButton);
			GatePanel.add(gPointButton);

			centerPanel.add(GatePanel);
		}
		catch (java.lang.Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private static void createSens()
	{
		try
		{
			SensPanel = new JPanel();
			SensPanel.setLayout(new BoxLayout(SensPanel, BoxLayout.Y_AXIS));
			SensPanel.setPreferredSize(gsDim);

			sidPanel = new JPanel();
			sidPanel.setLayout(new BoxLayout(sidPanel, BoxLayout.X_AXIS));
			sidLabel = new JLabel("SensorID");
			sid = new JTextField();
			sidPanel.add(sidLabel);
			sidPanel.add(sid);

			// Only the sensor applications listed by toImplementedValueArray are offered.
			sType = initiateComboBox(eSensorApplication.toImplementedValueArray());
			
			sRegisterButton = new JButton("Register");
			sRegisterButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try
					{
						GUIListenerFunctions.registerSensor();
					} catch (java.lang.Exception e1) {
						e1.printStackTrace();
					}
				}
			});
			sFindButton = new JButton("Find");
			sFindButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try
					{
						GUIListenerFunctions.FindSensor();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			});
			sRemoveButton = new JButton("Remove");
			sRemoveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try
					{
						GUIListenerFunctions.removeSensor();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			});
			sUpdateHeartBeatButton = new JButton("Update");
			sUpdateHeartBeatButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The Boolean result is auto-unboxed by the if, so a null return would
						// throw a NullPointerException instead of printing either message.
						Boolean isSuccess = GUIListenerFunctions.UpdateHeartBeat();
						if(isSuccess)
							println("Successfully sent update");
						else
							println("Failed to send update");
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			});
			SensPanel.add(sidPanel);
			SensPanel.add(sType);
			SensPanel.add(sRegisterButton);
			SensPanel.add(sFindButton);
			SensPanel.add(sRemoveButton);
			SensPanel.add(sUpdateHeartBeatButton);

			centerPanel.add(SensPanel);
		}
		catch (java.lang.Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Creates a fresh combo box and fills it through the two-argument overload.
	 */
	private static JComboBox initiateComboBox(String[] strings)
	{
		return initiateComboBox(new JComboBox(), strings);
	}

	/**
	 * Items are added in array order. An empty array leaves the box empty with no selection.
	 */
	private static JComboBox initiateComboBox(JComboBox box, String[] strings)
	{
		for (String s : strings){
			box.addItem(s);
		}
		return box;
	}

	public static void main(String[] args)
	{
		// Defers building to the event dispatch thread, where Swing components are meant to be
		// created.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					gui.create();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns new text without changing outputArea: the new line is appended at the bottom, and
	 * the oldest line is dropped once there are more than 15. Only one line is dropped per call,
	 * so text with 20 lines still comes back with 20. Empty text splits to one empty element, so
	 * the result is just s plus a newline.
	 */
	public static String getOutput(String s)
	{
		int maxLines = 15;
		String currentOut = outputArea.getText();
		// split drops trailing empty strings, so "a\nb\n" counts as 2 lines.
		String[] lines = currentOut.split("\n");
		if (lines.length > maxLines)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < lines.length; i++)
			{
				sb.append(lines[i]);
				sb.append("\n");
			}
			currentOut = sb.toString();
		}
		currentOut += s + "\n";
		return currentOut;
	}

    /**
     * Puts the newest message at the top, the opposite of getOutput. Nothing is trimmed here, so
     * the text keeps growing until clearOutput runs.
     */
    public static void println(String s)
    {
        String data = outputArea.getText();
        data = s + "\n" + data;
        outputArea.setText(data);
    }

    /**
     * Bound to the Clear Output button, and empties every message from the output area.
     */
    public static void clearOutput()
    {
        outputArea.setText("");
    }

}
