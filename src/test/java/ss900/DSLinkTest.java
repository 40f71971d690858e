package ss900;

import com.belronia.mine.BaseApplication.BitConverter;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import standin.GatewayDevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The SS900 link, started from ss900.Main against the stand-in broker. */
class DSLinkTest
{
	/**
	 * JSON members without braces, spliced after an "ID" member to make a complete gateway Add
	 * request; every address is on loopback, so the configuration the gateway receives points back
	 * to this machine.
	 */
	static final String GATEWAY_SETTINGS = "\"reportInterval\":1.0,\"pollInterval\":0.0,\"serverIP\":\"127.0.0.1\",\"serverPort\":3000,"
			+ "\"ipAddress\":\"127.0.0.2\",\"netmask\":\"255.0.0.0\",\"defaultRouterIP\":\"127.0.0.1\",\"dnsIP\":\"127.0.0.1\",\"dns2IP\":\"127.0.0.1\"";
	/**
	 * Never reset between tests; each send takes the current value and increments it, so packets
	 * keep climbing numbers across the whole class.
	 */
	static int sequence = 1;

	/** One packet from the stand-in gateway to the link's gateway server; its reply. */
	static byte[] send(int port, int gatewayID, int type, byte[]... frames) throws Exception
	{
		// For a data packet, the frames go into the payload in the order they were passed in; no
		// frames gives an empty data packet, which acts as a poll.
		byte[] payload = type == 0x0B ? GatewayDevice.startupPayload(gatewayID) : GatewayDevice.dataPayload(Arrays.asList(frames));
		// The count field is fixed at 7 for a startup packet and otherwise equals the number of
		// frames, e.g. 3 when send is called with three sensor frames.
		return GatewayDevice.exchange("127.0.0.1", port, false, GatewayDevice.packet(gatewayID, sequence++, type, type == 0x0B ? 7 : frames.length, payload));
	}

	/**
	 * Reads the whole file as UTF-8 so the tests can look for substrings in nodes.json or rewrite
	 * it with String.replace.
	 */
	static String text(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void startsShowsItsNodesAndKeepsThemAcrossAStart() throws Exception
	{
		// The folder without a port has no nodes.json, so this first start runs on the link's
		// defaults.
		File dir = LinkSession.folder();
		try (LinkSession link = new LinkSession(dir))
		{
			Map<String, Object> root = link.node("/");
			assertEquals("ss900", root.get("$linkname"));
			assertEquals("1.0.0", root.get("$version"));
			assertEquals("info", root.get("$log"));
			assertEquals(false, root.get("$simulate1000"));
			for (String child : new String[]{"quit", "Simulate1000", "wsn_server", "gateways", "wireless_nodes"})
				assertNotNull(root.get(child), child);
			// With no engineering-mode flag, the 9CLT model must not appear under wireless_nodes.
			assertNull(link.node("/wireless_nodes").get("9CLT"), "9CLT is for engineering mode");
			// printed polls the captured output for up to 20 seconds, so this line can appear
			// later than the node listing.
			assertTrue(link.printed("Using default logging level: WARNING"));

			assertEquals("OK", link.invoke("/gateways/9GW/Add", "{\"ID\":101," + GATEWAY_SETTINGS + "}"));
			assertEquals("127.0.0.2", link.node("/gateways/9GW/101").get("$ipAddress"));
			// Waits for the new gateway's key to reach nodes.json, so the file read on the next
			// line already holds the saved gateway.
			assertTrue(link.saved("\"101\""));
			assertTrue(text(new File(dir, "nodes.json")).contains("\"$loggingLevel\" : 1"));
		}
		// Between the two sessions the saved logging level is changed from 1 to 0; the second
		// start must then log at INFO.
		Files.write(new File(dir, "nodes.json").toPath(), text(new File(dir, "nodes.json")).replace("\"$loggingLevel\" : 1", "\"$loggingLevel\" : 0").getBytes());
		// The same folder is reused, so gateway 101 and its address must come back from nodes.json
		// without a new Add.
		try (LinkSession link = new LinkSession(dir))
		{
			assertEquals("127.0.0.2", link.node("/gateways/9GW/101").get("$ipAddress"));
			assertTrue(link.printed("INFO: "), "nodes.json's loggingLevel 0 is INFO");
		}
	}

	@Test
	void flagsActAsMainSays() throws Exception
	{
		File dir = LinkSession.folder();
		// The flags come before the main class on the command line, so they reach the link as JVM
		// system properties.
		try (LinkSession link = new LinkSession(dir, "-DengineeringMode=true", "-Dsimulate1000=true", "-Dverbose=true"))
		{
			Map<String, Object> root = link.node("/");
			assertEquals(true, root.get("$engineeringMode"));
			assertEquals(true, root.get("$simulate1000"));
			assertNotNull(link.node("/wireless_nodes").get("9CLT"));
			assertNotNull(link.node("/wireless_nodes/V-9CT").get("800000"), "simulated sensors at start");
			assertTrue(link.printed("INFO: "), "verbose logs at INFO");
			assertTrue(link.printed("engineeringMode: true"), "testing mode dumps the root config");
			assertTrue(link.saved("\"$loggingLevel\""));
		}
		// The removeNodes flag deletes the nodes.json saved by the first session; this start does
		// not pass simulate1000, so the virtual sensor 800000 must be gone.
		try (LinkSession link = new LinkSession(dir, "-DengineeringMode=true", "-DremoveNodes=true"))
		{
			assertTrue(link.printed("RemoveNodesFile activated - nodes.json deleted."));
			assertNull(link.node("/wireless_nodes/V-9CT").get("800000"));
		}
	}

	@Test
	void addsGatewaysAndSensorsAndActsOnThem() throws Exception
	{
		// One port serves both as the gateway server's listen port written into nodes.json and as
		// the target of every GatewayDevice exchange in this test.
		int port = LinkSession.freePort();
		try (LinkSession link = new LinkSession(LinkSession.folder(port), "-DengineeringMode=true"))
		{
			assertEquals("OK", link.invoke("/gateways/9GW/Add", "{\"ID\":101," + GATEWAY_SETTINGS + "}"));
			// Each failed Add answers with its error text instead of "OK": a serial below 10, a
			// serial already in use, and a report interval that does not parse as a Double.
			assertEquals("serial number 5 must not be less than 10.", link.invoke("/gateways/9GW/Add", "{\"ID\":5}"));
			assertEquals("serial number 101 already used.", link.invoke("/gateways/9GW/Add", "{\"ID\":101}"));
			assertTrue(link.invoke("/gateways/9GW/Add", "{\"ID\":102,\"reportInterval\":\"abc\"}").startsWith("reportInterval: abc is not a valid Double"));
			// The bare "gwp=101" probe is answered "OK" only while gateway 101 exists; the same
			// probe after the Delete near the end gets no answer at all.
			assertEquals("OK", new String(GatewayDevice.exchange("127.0.0.1", port, false, "gwp=101".getBytes())), "registered with the server");

			// Each entry is "model:serial", split into the action path and the ID.
			for (String sensor : new String[]{"9CT:201", "9CTH:202", "9CVM:203", "9CHT:204", "9CLT:205"})
			{
				String[] s = sensor.split(":");
				assertEquals("OK", link.invoke("/wireless_nodes/" + s[0] + "/Add", "{\"ID\":" + s[1] + "}"), sensor);
				assertNotNull(link.node("/wireless_nodes/" + s[0]).get(s[1]));
			}
			assertEquals("Error: minHumidityThreshold, maxHumidityThreshold, and humidityHysteresis must all be specified.",
					link.invoke("/wireless_nodes/9CTH/Add", "{\"ID\":206,\"minHumidityThreshold\":35.0}"));
			// The virtual model nodes expose their serial ranges, e.g. V-9CT starting at 800000
			// and V-9CTH at 800250.
			assertEquals(800000, link.node("/wireless_nodes/V-9CT").get("$lowSerial"), "virtual models show their VPARMS");
			assertEquals(800250, link.node("/wireless_nodes/V-9CTH").get("$lowSerial"));
			assertNotNull(link.node("/wireless_nodes/V-9CVM").get("$highSerial"));

			// registeredNodes takes comma-separated "serial:model" pairs; the next call shows that
			// a bare serial without a model is rejected.
			assertEquals("OK", link.invoke("/gateways/9GW/101/COMMS", "{\"reportInterval\":1.0,\"pollInterval\":0.0,\"networkListInterval\":720.0,\"registeredNodes\":\"201:9CT,203:9CVM\"}"));
			assertTrue(link.invoke("/gateways/9GW/101/COMMS", "{\"reportInterval\":1.0,\"pollInterval\":0.0,\"networkListInterval\":720.0,\"registeredNodes\":\"201\"}").startsWith("Entry 201 incorrect use SensorID:"));
			// The handshake is read from byte 14 of each reply: 11 after startup, then 3 and 4 on
			// the following polls, each acknowledged by sending back a packet of that type, and
			// finally 1 once the gateway has nothing pending.
			assertEquals(11, send(port, 101, 0x0B)[14]);
			assertEquals(3, send(port, 101, 0)[14], "a new gateway gets its configuration");
			send(port, 101, 3);
			assertEquals(4, send(port, 101, 0)[14], "and forms its network");
			send(port, 101, 4);
			assertEquals(1, send(port, 101, 0)[14]);

			// A MEAS call that gives only part of the temperature threshold triple is refused;
			// once all three values are given, the call succeeds.
			assertEquals("OK", link.invoke("/wireless_nodes/9CT/201/COMMS", "{\"reportInterval\":10.0,\"linkInterval\":5.0,\"retryCount\":3.0,\"recoveryCount\":4.0}"));
			assertEquals("Error: minTempThreshold, maxTempThreshold, and tempHysteresis must all be specified.",
					link.invoke("/wireless_nodes/9CT/201/MEAS", "{\"assessmentsPerHeartBeat\":2,\"awareStateHeartBeat\":1.0,\"minTempThreshold\":10.0}"));
			assertEquals("OK", link.invoke("/wireless_nodes/9CT/201/MEAS", "{\"assessmentsPerHeartBeat\":2,\"awareStateHeartBeat\":1.0,\"minTempThreshold\":10.0,\"maxTempThreshold\":30.0,\"tempHysteresis\":2.0}"));
			// The window function name must match the link's own spelling exactly; the shorter
			// "FLAT_TOP_WIN" is accepted.
			assertEquals("windowFunction: FLAT_TOP_WINDOW Invalid Window Function", link.invoke("/wireless_nodes/9CVM/203/MEAS", "{\"windowFunction\":\"FLAT_TOP_WINDOW\"}"));
			assertEquals("OK", link.invoke("/wireless_nodes/9CVM/203/MEAS", "{\"windowFunction\":\"FLAT_TOP_WIN\",\"measurementMethod\":\"PEAK_RMS\",\"intensityThreshold\":\"0 G\",\"assessmentInterval\":2}"));
			// The COMMS and MEAS changes above are held by the link and delivered in the reply to
			// the next poll.
			byte[] reply = send(port, 101, 0);
			assertEquals(1, reply[14]);
			String frames = BitConverter.bytesToHex(reply);
			// The 16-bit value at offset 16 must be at least 4, and the hex dump must contain the
			// frames named in the assertion messages for sensors 201 and 203.
			assertTrue(BitConverter.ToUInt16(reply, 16) >= 4, frames);
			assertTrue(frames.contains("72C900000018"), "General 1 of 201: " + frames);
			assertTrue(frames.contains("72C90000001C"), "Profile 1 of 201: " + frames);
			assertTrue(frames.contains("72CB0000001D"), "Profile 2 of 203: " + frames);

			assertEquals("OK", link.invoke("/gateways/9GW/101/NETWORK", "{\"ipAddress\":\"127.0.0.7\",\"netmask\":\"255.0.0.0\",\"defaultRouterIP\":\"127.0.0.1\",\"dnsIP\":\"127.0.0.1\",\"dns2IP\":\"127.0.0.1\"}"));
			reply = send(port, 101, 0);
			assertEquals(3, reply[14], "NETWORK forces a configuration push");
			// Java bytes are signed, so each address byte is masked with 0xFF; e.g. a byte of -1
			// prints as 255.
			assertEquals("127.0.0.7", String.format("%d.%d.%d.%d", reply[30] & 0xFF, reply[31] & 0xFF, reply[32] & 0xFF, reply[33] & 0xFF));
			send(port, 101, 3);
			// Only a non-null answer is checked here; the effect shows up on the next poll.
			assertNotNull(link.invoke("/gateways/9GW/101/Reform", "{}"));
			assertEquals(4, send(port, 101, 0)[14], "reform asks the gateway to reset its network");

			// Deleting removes the nodes, and after the gateway is deleted the server no longer
			// answers that gateway's probe.
			assertNotNull(link.invoke("/wireless_nodes/9CLT/205/Delete", "{}"));
			assertNull(link.node("/wireless_nodes/9CLT").get("205"));
			assertNotNull(link.invoke("/gateways/9GW/101/Delete", "{}"));
			assertNull(link.node("/gateways/9GW").get("101"));
			assertNull(GatewayDevice.exchange("127.0.0.1", port, false, "gwp=101".getBytes()), "no answer for an unknown gateway");
		}
	}

	/** A link in its own folder with gateway 101 and sensors 201 (9CT) and 202 (9CTH) registered under it. */
	static LinkSession withGatewayAndSensors(File dir, int port, String... flags) throws Exception
	{
		// The session is returned still open, and the caller closes it with try-with-resources.
		LinkSession link = new LinkSession(dir, flags);
		assertEquals("OK", link.invoke("/gateways/9GW/Add", "{\"ID\":101," + GATEWAY_SETTINGS + "}"));
		assertEquals("OK", link.invoke("/wireless_nodes/9CT/Add", "{\"ID\":201}"));
		assertEquals("OK", link.invoke("/wireless_nodes/9CTH/Add", "{\"ID\":202}"));
		// Registers both sensors under gateway 101, so data frames from 201 and 202 arriving
		// through that gateway are matched to their nodes.
		assertEquals("OK", link.invoke("/gateways/9GW/101/COMMS", "{\"reportInterval\":1.0,\"pollInterval\":0.0,\"networkListInterval\":720.0,\"registeredNodes\":\"201:9CT,202:9CTH\"}"));
		return link;
	}

	@Test
	void gatewayDataUpdatesTheValueNodesAndRegistersUnknownSensors() throws Exception
	{
		int port = LinkSession.freePort();
		try (LinkSession link = withGatewayAndSensors(LinkSession.folder(port), port))
		{
			// The startup packet goes first, so the data packet that follows comes from a gateway
			// the server has already seen start.
			send(port, 101, 0x0B);
			// Sensor 299 is not registered anywhere; folder(port) saves autoRegister as true, so
			// the link must create a node for it.
			send(port, 101, 0, GatewayDevice.sensorFrame("201:2:00FD"), GatewayDevice.sensorFrame("202:43:09C41388"),
					GatewayDevice.sensorFrame("299:2:00FA"));
			// The value is compared as a double within 1e-9, because the node can hold any Number
			// type.
			assertEquals(25.3, ((Number) link.value("/wireless_nodes/9CT/201/environment/temperature")).doubleValue(), 1e-9);
			assertEquals("Up", link.value("/wireless_nodes/9CT/201/comms/status"));
			assertEquals(true, link.value("/gateways/9GW/101/health/socket_connected"));
			assertNotNull(link.value("/wireless_nodes/9CT/201/health/ts"));
			assertEquals(50.0, ((Number) link.value("/wireless_nodes/9CTH/202/environmentals/humidity")).doubleValue(), 1e-9);
			assertNotNull(link.node("/wireless_nodes/9CT").get("299"), "autoRegister creates the unknown sensor's node");
		}
	}

	@Test
	void wsnServerSettingsAreCheckedStoredAndApplyAtTheNextStart() throws Exception
	{
		int port = LinkSession.freePort();
		// A second free port, which becomes the listen port only after the restart.
		int next = LinkSession.freePort();
		File dir = LinkSession.folder(port);
		try (LinkSession link = new LinkSession(dir))
		{
			// A listen_port that is not a number is refused with a message naming the field.
			assertTrue(link.invoke("/wsn_server/WSN_SERVER", "{\"listen_port\":\"port\"}").contains("listen_port"));
			assertEquals("Must be a Boolean", link.invoke("/wsn_server/WSN_SERVER", "{\"autoRegister\":\"yes\"}"));
			// Valid settings are saved, and the link answers and then quits; exited waits up to 30
			// seconds for the process to end.
			assertEquals("OK - Quitting DSLink to reset the WSN Server", link.invoke("/wsn_server/WSN_SERVER",
					"{\"listen_ip\":\"127.0.0.1\",\"listen_port\":" + next + ",\"loggingLevel\":\"WARNING\",\"sinusFinishTime\":30,\"autoRegister\":false}"));
			assertTrue(link.exited(), "the link quits");
		}
		// Read after the process has ended, so the file holds everything the link wrote before
		// quitting.
		String saved = text(new File(dir, "nodes.json"));
		assertTrue(saved.contains("\"$listen_port\" : " + next), saved);
		assertTrue(saved.contains("\"$autoRegister\" : false"), saved);
		assertTrue(saved.contains("\"$sinusFinishTime\" : 30"), saved);
		try (LinkSession link = new LinkSession(dir))
		{
			// A "TCPTest" probe on the new port is answered "Success", which shows the restarted
			// server listens where the saved settings say.
			assertEquals("Success", new String(GatewayDevice.exchange("127.0.0.1", next, false, "TCPTest".getBytes())));
			assertEquals("OK", link.invoke("/gateways/9GW/Add", "{\"ID\":101," + GATEWAY_SETTINGS + "}"));
			send(next, 101, 0x0B);
			send(next, 101, 0, GatewayDevice.sensorFrame("299:2:00FA"));
			// A node that should never appear cannot be awaited, so the test gives the link two
			// seconds to handle the data packet before checking that the node is absent.
			Thread.sleep(2000);
			assertNull(link.node("/wireless_nodes/9CT").get("299"), "autoRegister off");
		}
	}

	@Test
	void quitAnswersThenTheLinkExits() throws Exception
	{
		// The quit action answers before shutting down; exited then waits for the process, and its
		// exit code must be 0.
		try (LinkSession link = new LinkSession(LinkSession.folder()))
		{
			assertEquals("Stopping Server. Shutting down in 5 seconds.", link.invoke("/quit", "{}"));
			assertTrue(link.exited());
			assertEquals(0, link.link.exitValue());
		}
	}

	@Test
	void controllerMainStartsInTestingModeWithTheBrokerGiven() throws Exception
	{
		// DSLinkController is started as the main class instead of Main; without any flag it must
		// come up in engineering mode.
		try (LinkSession link = new LinkSession(DSLinkController.class, LinkSession.folder()))
		{
			assertEquals(true, link.node("/").get("$engineeringMode"));
			assertNotNull(link.node("/wireless_nodes").get("9CLT"));
		}
	}

	@Test
	void simulationCreatesMovesAndRemovesTheVirtualSensors() throws Exception
	{
		// A sine finished in 30 minutes moves 360 / 30 = 12 degrees a sample.
		File dir = LinkSession.folder(LinkSession.freePort());
		// The replacement matches the compact JSON written by folder(port), turning 15 into 30
		// before the link reads the file.
		Files.write(new File(dir, "nodes.json").toPath(), text(new File(dir, "nodes.json")).replace("\"$sinusFinishTime\":15", "\"$sinusFinishTime\":30").getBytes());
		try (LinkSession link = new LinkSession(dir, "-DengineeringMode=true"))
		{
			assertNull(link.node("/wireless_nodes/V-9CT").get("800000"));
			assertEquals("starting simulation", link.invoke("/Simulate1000", "{\"enableSimulation\":true}"));
			// A second request for the mode already running is refused with a message.
			assertEquals("same mode, do simulate action ignored", link.invoke("/Simulate1000", "{\"enableSimulation\":true}"));
			assertNotNull(link.node("/wireless_nodes/V-9CT").get("800000"));
			assertNotNull(link.node("/wireless_nodes/V-9CTH").get("800499"));
			String temperature = "/wireless_nodes/V-9CT/800000/environment/temperature";
			// Waits up to 20 seconds for the first simulated reading.
			Object first = link.value(temperature, v -> v != null, 20000);
			assertEquals(30, ((Number) first).intValue(), "30 + 10 sin 0");
			// Waits up to 70 seconds for a reading that differs from the first; 10 sin 12 degrees
			// is about 2.08, so 32.08 truncates to 32.
			Object next = link.value(temperature, v -> v != null && !v.equals(first), 70000);
			assertEquals(32, ((Number) next).intValue(), "30 + 10 sin 12, truncated");
			assertEquals("stopping simulation", link.invoke("/Simulate1000", "{\"enableSimulation\":false}"));
			assertNull(link.node("/wireless_nodes/V-9CT").get("800000"));
		}
	}

	@Test
	void healthMarksSilentGatewaysAndSensors() throws Exception
	{
		int port = LinkSession.freePort();
		File dir = LinkSession.folder(port);
		try (LinkSession link = withGatewayAndSensors(dir, port))
		{
			// Waits until both sensors are in nodes.json, so the edit below works on the saved
			// nodes.
			assertTrue(link.saved("\"202\""));
		}
		// Intervals of 0.05 minutes, 3 s, so that the health loop's 5 s passes see them overdue.
		Files.write(new File(dir, "nodes.json").toPath(), text(new File(dir, "nodes.json"))
				.replace("\"$reportInterval\" : 1.0", "\"$reportInterval\" : 0.05").replace("\"$reportInterval\" : 5.0", "\"$reportInterval\" : 0.05")
				.replace("\"$recoveryCount\" : 2.0", "\"$recoveryCount\" : 8.0").getBytes());
		// The restart loads the shortened intervals from the edited nodes.json.
		try (LinkSession link = new LinkSession(dir, "-DengineeringMode=true"))
		{
			send(port, 101, 0x0B);
			send(port, 101, 0, GatewayDevice.sensorFrame("201:2:00FD"));
			assertEquals(true, link.value("/gateways/9GW/101/health/socket_connected"));
			assertEquals("Up", link.value("/wireless_nodes/9CT/201/comms/status"));
			String status = "/wireless_nodes/9CT/201/comms/status";
			// The sensor must first be marked CommsLost and later Down, each within 60 seconds;
			// after that, the gateway's socket_connected must be false.
			assertEquals("CommsLost", link.value(status, "CommsLost"::equals, 60000));
			assertEquals("Down", link.value(status, "Down"::equals, 60000));
			assertEquals(false, link.value("/gateways/9GW/101/health/socket_connected"));
			assertTrue(((Number) link.value("/wireless_nodes/9CT/201/comms/missed_checkin")).intValue() > 0);
		}
	}

	@Test
	void aJoiningSensorIsRegisteredUnderTheGatewayItCameThrough() throws Exception
	{
		int port = LinkSession.freePort();
		try (LinkSession link = withGatewayAndSensors(LinkSession.folder(port), port))
		{
			// The gateway must announce its startup before it sends the status indication.
			send(port, 101, 0x0B);
			// Status indication (0x25) of sensor 298 (2A010000), Temperature (0200), status 1: it wants to join.
			send(port, 101, 0, new com.belronia.mine.BelroniaAPN.MSAPI(GatewayDevice.hex("252A010000020001"), (byte) 0).frame);
			// The link must log the automatic registration, create node 298 under 9CT, and add 298
			// to gateway 101's registeredNodes.
			assertTrue(link.printed("registered unknown sensor 298 type: Temperature automatically"));
			assertNotNull(link.node("/wireless_nodes/9CT").get("298"));
			assertTrue(String.valueOf(link.node("/gateways/9GW/101").get("$registeredNodes")).contains("298"));
		}
	}
}
