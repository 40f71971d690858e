/*
 * Opens the sample application's window through gui.main and drives it as a user would: it sets
 * the window's static fields and dropdowns and clicks its buttons on the Swing event thread, then
 * reads the output area and the affected Gateway and Sensor objects. One listener, started by open
 * on a free port with TCP and UDP, serves every test, and send reaches it over TCP with packets
 * from GatewayDevice. The output area is cleared before each test, so shown sees only the current
 * test's text. Popup fields are reached through the popup classes' static members.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BelroniaAPN.MSAPI;
import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.MineServerTest;
import com.belronia.mine.BelroniaMineAPI.Sensor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import standin.GatewayDevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Mine Sample Application window, from its main, driven through its own fields and buttons. */
class GuiTest
{
	/**
	 * Shared by all tests; each Start Listening click below reuses this port.
	 */
	static int port;
	static int sequence = 1;

	@BeforeAll
	static void open() throws Exception
	{
		gui.main(new String[0]);
		// An empty invokeAndWait returns only after events queued before it, such as window setup
		// posted by main, have run.
		SwingUtilities.invokeAndWait(() -> { });
		port = MineServerTest.freePort();
		on(() -> {
			gui.protocolDropdown.setSelectedItem("TCPAndUDP");
			gui.portField.setText(String.valueOf(port));
		});
		click(gui.startListenButton);
		assertTrue(shown("Listening on 0.0.0.0:" + port + " (TCPAndUDP)."));
	}

	@BeforeEach
	void clear() throws Exception
	{
		// Clearing first, and checking that it worked, keeps text from earlier tests out of shown.
		click(gui.clearButton);
		assertEquals("", output());
	}

	static void on(Runnable action) throws Exception
	{
		// Swing components are touched only on the event thread, and invokeAndWait also makes each
		// step finish before the next one starts.
		SwingUtilities.invokeAndWait(action);
	}

	static void click(AbstractButton button) throws Exception
	{
		// doClick runs the button's listeners on the event thread before invokeAndWait returns.
		on(button::doClick);
	}

	static void type(JTextField field, String text) throws Exception
	{
		on(() -> field.setText(text));
	}

	/** The output area's text, read on the event thread, where the window's prints replace it. */
	static String output() throws Exception
	{
		String[] out = new String[1];
		on(() -> out[0] = gui.outputArea.getText());
		return out[0];
	}

	static boolean shown(String text) throws Exception
	{
		// Polls every 50 ms for up to five seconds, reading the area afresh each time.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50))
			if (output().contains(text))
				return true;
		return false;
	}

	static void gateway(String id, String type) throws Exception
	{
		// Sets the ID field and the type dropdown that the gateway buttons read.
		type(gui.gid, id);
		on(() -> gui.gType.setSelectedItem(type));
	}

	static void sensor(String id, String type) throws Exception
	{
		type(gui.sid, id);
		on(() -> gui.sType.setSelectedItem(type));
	}

	static byte[] send(int gatewayID, int type, byte[]... frames) throws Exception
	{
		byte[] payload = type == 0x0B ? GatewayDevice.startupPayload(gatewayID) : GatewayDevice.dataPayload(Arrays.asList(frames));
		// The count argument is the frame count even for startup packets, so a startup sent here
		// carries 0.
		return GatewayDevice.exchange("127.0.0.1", port, false, GatewayDevice.packet(gatewayID, sequence++, type, frames.length, payload));
	}

	@Test
	void startListeningOnEachProtocolAndRefuseABadPort() throws Exception
	{
		// A port containing a letter is refused with a message, and a port held by another socket
		// shows a BindException.
		type(gui.portField, "30x0");
		click(gui.startListenButton);
		assertTrue(shown("Invalid Port."));
		// The socket stays open for the whole block, so the port is still taken when Start
		// Listening is clicked.
		try (ServerSocket taken = new ServerSocket(0))
		{
			on(() -> gui.protocolDropdown.setSelectedItem("TCP"));
			type(gui.portField, String.valueOf(taken.getLocalPort()));
			click(gui.startListenButton);
			assertTrue(shown("BindException"));
		}
		// Restarts on the shared port with each protocol, then probes only the transports that
		// protocol listens on.
		for (String protocol : new String[]{"TCP", "UDP", "TCPAndUDP"})
		{
			on(() -> gui.protocolDropdown.setSelectedItem(protocol));
			type(gui.portField, String.valueOf(port));
			click(gui.startListenButton);
			assertTrue(shown("Listening on 0.0.0.0:" + port + " (" + protocol + ")."));
			if (!protocol.equals("UDP"))
				assertEquals("Success", new String(GatewayDevice.exchange("127.0.0.1", port, false, "TCPTest".getBytes())));
			if (!protocol.equals("TCP"))
				assertEquals("Success", new String(GatewayDevice.exchange("127.0.0.1", port, true, "UDPTest".getBytes())));
		}
		// The output was cleared before this test, so this line must come from one of the starts
		// above.
		assertTrue(shown("Added PersistGatewayHandler."));
	}

	@Test
	void gatewayButtons() throws Exception
	{
		gateway("5300", "Ethernet_3_0");
		// Registering the same ID twice shows the server's already-registered message.
		click(gui.gRegisterButton);
		assertTrue(shown("Registered Gateway 5300."));
		click(gui.gRegisterButton);
		assertTrue(shown("GatewayID 5300 is already registered"));

		click(gui.gFindButton);
		// Find fills FindGatewayPopup's static fields, which the test edits directly.
		Gateway gate = FindGatewayPopup.gate;
		assertEquals(5300, gate.GatewayID);
		assertEquals("GatewayID: 5300", FindGatewayPopup.titleLabel.getText());
		assertEquals("Ethernet_3_0", FindGatewayPopup.type.getText());
		type(FindGatewayPopup.hostField, "127.0.0.1");
		type(FindGatewayPopup.portField, "4100");
		type(FindGatewayPopup.reportField, "15");
		click(FindGatewayPopup.updateConfig);
		assertTrue(shown("Updated Gateway."));
		assertEquals(4100, gate.Port);
		// A startup, then a data packet whose reply is the configuration (type 3), carrying the
		// report interval of 15 as 900 and the port 4100.
		send(5300, 0x0B);
		byte[] reply = send(5300, 0);
		assertEquals(3, reply[14]);
		assertEquals(900, BitConverter.toInt32(reply, 18 + 80));
		assertEquals(4100, BitConverter.ToUInt16(reply, 18 + 90));

		// Reform only sets the reset request flag on the gateway.
		click(gui.gReformButton);
		assertTrue(gate.SendResetNetworkRequest);
		// With the host and port properties unset, Point shows a hint naming the setting; once
		// both are set, the gateway takes their values. The properties stay set for the rest of
		// this JVM.
		click(gui.gPointButton);
		assertTrue(shown("Set -Dibelronia.host"));
		System.setProperty(GUIListenerFunctions.HOST_SETTING, "127.0.0.9");
		System.setProperty(GUIListenerFunctions.PORT_SETTING, "4200");
		click(gui.gPointButton);
		assertEquals("127.0.0.9", gate.ServerHostAddress);
		assertEquals(4200, gate.Port);

		// After removal, Find reports the gateway as not found.
		click(gui.gRemoveButton);
		assertTrue(shown("Removed Gateway 5300."));
		click(gui.gFindButton);
		assertTrue(shown("Gateway 5300 not found."));
	}

	@Test
	void popupsRefuseInvalidEntries() throws Exception
	{
		gateway("5301", "USBService");
		click(gui.gRegisterButton);
		click(gui.gFindButton);
		Gateway gate = FindGatewayPopup.gate;
		double reportInterval = gate.ReportInterval;
		// Three bad entries in one update: each is reported separately, the gateway keeps its old
		// values, and the port field is reset to the current port.
		type(FindGatewayPopup.portField, "80a");
		type(FindGatewayPopup.reportField, "often");
		type(FindGatewayPopup.hostField, "no such host.invalid");
		click(FindGatewayPopup.updateConfig);
		assertTrue(shown("Invalid Port."));
		assertTrue(shown("Invalid Report Interval."));
		assertTrue(shown("Invalid Host."));
		assertEquals(String.valueOf(gate.Port), FindGatewayPopup.portField.getText());
		assertEquals(reportInterval, gate.ReportInterval);
		String host = gate.ServerHostAddress;
		// Clears the output so the next Invalid Host match can only come from the empty-host
		// attempt.
		click(gui.clearButton);
		type(FindGatewayPopup.hostField, "");
		click(FindGatewayPopup.updateConfig);
		assertTrue(shown("Invalid Host."));
		assertEquals(host, gate.ServerHostAddress);

		sensor("6301", "Button");
		click(gui.sRegisterButton);
		click(gui.sFindButton);
		Sensor sens = FindSensorPopup.sens;
		int link = sens.TransmitIntervalLink;
		int retries = sens.RetryCount;
		// A fractional link interval and a non-numeric retry count are each refused, and the
		// sensor keeps its values.
		type(FindSensorPopup.linkIntervalField, "12.5");
		type(FindSensorPopup.retryCountField, "x");
		click(FindSensorPopup.updateConfig1);
		click(FindSensorPopup.updateConfig2);
		assertTrue(shown("Invalid Link Interval."));
		assertTrue(shown("Invalid Retry Count."));
		assertEquals(link, sens.TransmitIntervalLink, "an unedited link interval stays as it is");
		assertEquals(retries, sens.RetryCount);
	}

	@Test
	void sensorButtonsAndTheTemperatureUpdateWindow() throws Exception
	{
		gateway("5302", "Ethernet_3_0");
		click(gui.gRegisterButton);
		sensor("6302", "Temperature");
		click(gui.sRegisterButton);
		assertTrue(shown("Registered Sensor 6302."));

		click(gui.sFindButton);
		Sensor sens = FindSensorPopup.sens;
		assertEquals(6302, sens.SensorID);
		assertEquals("Temperature", FindSensorPopup.type.getText());
		// A link interval of 30 is stored as 130, its encoded form, while the report interval is
		// stored as entered.
		type(FindSensorPopup.reportIntervalField, "30");
		type(FindSensorPopup.linkIntervalField, "30");
		click(FindSensorPopup.updateConfig1);
		assertEquals(30.0, sens.ReportInterval);
		assertEquals(130, sens.TransmitIntervalLink);
		type(FindSensorPopup.retryCountField, "4");
		type(FindSensorPopup.recoveryField, "3");
		click(FindSensorPopup.updateConfig2);
		assertTrue(shown("Updated Sensor Config 2."));
		assertEquals(4, sens.RetryCount);
		assertEquals(3, sens.Recovery);
		// Reopening shows the decoded 30, and updating without an edit must not encode 130 a
		// second time.
		click(gui.sFindButton);
		assertEquals("30", FindSensorPopup.linkIntervalField.getText());
		click(FindSensorPopup.updateConfig1);
		assertEquals(130, sens.TransmitIntervalLink, "Update without an edit keeps the link interval");

		// The temperature window opens with the sensor's current report interval and a minimum
		// threshold of -40.
		click(gui.sUpdateHeartBeatButton);
		assertTrue(shown("Successfully sent update"));
		assertEquals("30.0", UpdateTemperatureSensor.heartBeatText.getText());
		assertEquals("-40", UpdateTemperatureSensor.minimumThresholdText.getText());
		// Thresholds and hysteresis are stored at ten times the text, e.g. 10 as 100 and 1 as 10.
		// The failed-link mode goes into Recovery, and the change marks profile config 1 dirty.
		type(UpdateTemperatureSensor.heartBeatText, "45");
		type(UpdateTemperatureSensor.minimumThresholdText, "10");
		type(UpdateTemperatureSensor.maximumThresholdText, "30");
		type(UpdateTemperatureSensor.HysteresisText, "1");
		type(UpdateTemperatureSensor.failedLinkModeText, "5");
		click(UpdateTemperatureSensor.update);
		assertEquals(45.0, sens.ReportInterval);
		assertEquals(100, sens.MinimumThreshold);
		assertEquals(300, sens.MaximumThreshold);
		assertEquals(10, sens.Hysteresis);
		assertEquals(5, sens.Recovery);
		assertTrue(sens.getProfileConfig1Dirty());

		// For a Button sensor the heart-beat update is expected to fail.
		sensor("6303", "Button");
		click(gui.sRegisterButton);
		click(gui.sUpdateHeartBeatButton);
		assertTrue(shown("Failed to send update"));

		sensor("6302", "Temperature");
		click(gui.sRemoveButton);
		assertTrue(shown("Removed Sensor 6302."));
		// The listener functions' lookup no longer finds the removed sensor.
		assertNull(GUIListenerFunctions.FindSensorBySensorID(6302));
	}

	@Test
	void whatGatewaysSendIsPrinted() throws Exception
	{
		gateway("5304", "Ethernet_3_0");
		click(gui.gRegisterButton);
		sensor("6304", "Temperature");
		click(gui.sRegisterButton);
		// After the startup, the data frame for 6304 is printed value by value, then as a sensor
		// line and a gateway line.
		send(5304, 0x0B);
		assertTrue(shown("Gateway 5304 has been updated."));
		send(5304, 0, GatewayDevice.sensorFrame("6304:2:00FD"));
		assertTrue(shown("Data Foreach: double Value: 25.3"));
		assertTrue(shown("SensorID: 6304 State: 0 Voltage: 3.0"));
		assertTrue(shown("GatewayID: 5304, MessageType: 0"));

		// Sensor 6399 (FF180000) wants to join; then sensor 6304 (A0180000) acknowledges General 1 (0x18).
		send(5304, 0, new MSAPI(GatewayDevice.hex("25FF180000000001"), (byte) 0).frame);
		// Sensor 6399 is not registered, so its join request is printed as unregistered.
		assertTrue(shown("Unregistered SensorID: 6399"));

		send(5304, 0, new MSAPI(GatewayDevice.hex("73A01800001800"), (byte) 0).frame);
		// The General 1 acknowledgement persists sensor 6304, which is printed as an update.
		assertTrue(shown("Sensor 6304 has been updated."));
		// Finally checks that the window frame exists and that output built up during the test.
		assertNotNull(gui.frame);
		assertFalse(output().isEmpty());
	}
}
