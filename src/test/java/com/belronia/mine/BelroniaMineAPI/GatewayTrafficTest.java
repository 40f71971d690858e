/*
 * Drives a MineServer with packets built by GatewayDevice and checks both the reply bytes and what
 * the registered handlers received. Packets reach the server either over a real socket through
 * GatewayDevice.exchange or directly through ProcessBytes. Each test first calls server(), which
 * builds a fresh server, gateway 5100 and sensor 6100, and wires every handler to append to the
 * shared events list. take, next and seen then wait for matching entries and remove them, so each
 * event is checked once. The sequence counter gives each packet a new number, and a reused number
 * is expected to be treated as a duplicate.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BaseApplication.Datum;
import com.belronia.mine.BelroniaAPN.MSAPI;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eMineListenerProtocol;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import standin.GatewayDevice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A gateway's startup and data reach the handlers, and changed settings go out in the replies. */
class GatewayTrafficTest
{
	/**
	 * Gateway and sensor IDs that server() registers; the unknown-device checks use other IDs.
	 */
	static final int GATEWAY = 5100;
	static final int SENSOR = 6100;

	/**
	 * Handlers may run on listener threads while the test reads, so a copy-on-write list lets them
	 * append while take iterates.
	 */
	final List<Object> events = new CopyOnWriteArrayList<Object>();
	MineServer server;
	Gateway gateway;
	Sensor sensor;
	/**
	 * Incremented by every packet built here, so no two packets in one test share a number unless
	 * the same bytes are sent again.
	 */
	int sequence = 1;

	/**
	 * Replaces the server, gateway and sensor fields, so each test calls it before using them;
	 * tests that only call ProcessBytes pass port 0 and never start it.
	 */
	MineServer server(eMineListenerProtocol protocol, int port) throws Exception
	{
		server = new MineServer(protocol, InetAddress.getLoopbackAddress(), port);
		gateway = new Gateway(GATEWAY, eGatewayType.Ethernet_3_0);
		sensor = new Sensor(SENSOR, eSensorApplication.Temperature, "2.3.0.0", eFirmwareGeneration.Commercial);
		// The gateway goes in first because RegisterSensor names its gateway by ID; MineServerTest
		// expects registering under an unknown gateway to throw.
		server.RegisterGateway(gateway);
		server.RegisterSensor(GATEWAY, sensor);
		// Message objects are recorded as they are, and IDs as strings such as "gateway 5100",
		// which seen matches by exact text.
		server.addGatewayDataProcessingHandler(message -> events.add(message));
		server.addSensorDataProcessingHandler((messages, gate) -> events.add(messages));
		server.addPersistGatewayHandler(id -> events.add("gateway " + id));
		server.addPersistSensorHandler(id -> events.add("sensor " + id));
		server.addExceptionProcessingHandler(e -> events.add(e));
		server.addUnknownGatewayHandler((id, type) -> events.add("unknown gateway " + id + " " + type));
		server.addUnknownSensorHandler((id, app) -> events.add("unknown sensor " + id + " " + app));
		return server;
	}

	byte[] startup(int gatewayID)
	{
		// Startup packets use type 0x0B, a count of 7 and the startup payload; the reply echoes 11
		// at byte 14.
		return GatewayDevice.packet(gatewayID, sequence++, 0x0B, 7, GatewayDevice.startupPayload(gatewayID));
	}

	byte[] data(byte[]... frames)
	{
		// Data packets are type 0x00 from GATEWAY, and the count is the number of frames, e.g. 1
		// for a single reading.
		return GatewayDevice.packet(GATEWAY, sequence++, 0x00, frames.length, GatewayDevice.dataPayload(Arrays.asList(frames)));
	}

	/** Takes the first event that matches, waiting up to five seconds for it. */
	Object take(Predicate<Object> match) throws InterruptedException
	{
		// Polls every 20 ms for up to five seconds. Removing the matched event keeps a later take
		// from matching it again. On timeout it returns null, so any check for absence waits the
		// full five seconds.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
			for (Object event : events)
				if (match.test(event) && events.remove(event))
					return event;
		return null;
	}

	<T> T next(Class<T> type) throws InterruptedException
	{
		// Casting null gives null, so a timeout reaches the caller as null rather than as an
		// exception.
		return type.cast(take(type::isInstance));
	}

	boolean seen(String text) throws InterruptedException
	{
		// Matches the whole event by equality, so a prefix or substring never counts.
		return take(text::equals) != null;
	}

	@Test
	void startupAndDataReachTheHandlersOverTcpAndUdp() throws Exception
	{
		// The same exchanges run once over TCP and once over UDP, each round on a fresh port and a
		// fresh server.
		for (boolean udp : new boolean[]{false, true})
		{
			int port = MineServerTest.freePort();
			server(udp ? eMineListenerProtocol.UDP : eMineListenerProtocol.TCP, port).StartServer();
			try
			{
				byte[] reply = GatewayDevice.exchange("127.0.0.1", port, udp, startup(GATEWAY));
				// Byte 14 carries the reply type and bytes 0 to 3 the gateway ID.
				assertEquals(11, reply[14]);
				assertEquals(GATEWAY, BitConverter.toInt32(reply, 0));
				assertEquals(11, next(GatewayMessage.class).getMessageType());
				// Processing the startup stores the firmware version on the registered gateway
				// object itself.
				assertEquals("3.0.0.0", gateway.GatewayFirmwareVersion);
				assertTrue(seen("gateway " + GATEWAY));

				// With nothing queued for the gateway, the reply is type 1 and its frame count at
				// bytes 16 and 17 is 0.
				reply = GatewayDevice.exchange("127.0.0.1", port, udp, data(GatewayDevice.sensorFrame(SENSOR + ":2:00FD")));
				assertEquals(1, reply[14]);
				assertEquals(0, BitConverter.ToUInt16(reply, 16));
				GatewayMessage message = next(GatewayMessage.class);
				assertEquals(0, message.getMessageType());
				assertEquals(1, message.getMessageCount());
				// The sensor handler receives the packet's whole list of readings, so
				// next(List.class) picks it out from among the gateway message and other events.
				List<?> readings = next(List.class);
				SensorMessage reading = (SensorMessage) readings.get(0);
				assertEquals(SENSOR, reading.SensorID);
				assertEquals(3.0, reading.getVoltage());
				Datum temperature = reading.getData().get(0);
				// Compared with a tolerance because the reading arrives as a Double.
				assertEquals(25.3, (Double) temperature.Data, 1e-9);
			}
			finally
			{
				// Stopping in finally means a failed assertion does not leave the listener
				// running.
				server.StopServer();
			}
		}
	}

	@Test
	void unknownGatewaysPingsAndDuplicates() throws Exception
	{
		// Port 0 and no StartServer: packets go straight to ProcessBytes, and its return value is
		// the reply.
		server(eMineListenerProtocol.TCP, 0);
		// An unregistered gateway gets a null reply and only an unknown-gateway event with its ID
		// and type.
		assertNull(server.ProcessBytes(startup(7777)));
		assertTrue(seen("unknown gateway 7777 Ethernet_3_0"));
		// The same startup with a count of 3 instead of 7 is expected to be reported with type
		// POEX.
		assertNull(server.ProcessBytes(GatewayDevice.packet(7778, sequence++, 0x0B, 3, GatewayDevice.startupPayload(7778))));
		assertTrue(seen("unknown gateway 7778 POEX"));

		// Plain-text probes are answered in ASCII text, and both test probes receive "Success".
		assertEquals("Success", new String(server.ProcessBytes("TCPTest".getBytes()), StandardCharsets.US_ASCII));
		assertEquals("Success", new String(server.ProcessBytes("UDPTest".getBytes()), StandardCharsets.US_ASCII));
		// A gwp= poll for a known gateway answers OK, or CB once HasUrgentTraffic is set; for an
		// unknown ID the reply is empty rather than null.
		assertEquals("OK", new String(server.ProcessBytes(("gwp=" + GATEWAY).getBytes()), StandardCharsets.US_ASCII));
		gateway.HasUrgentTraffic = true;
		assertEquals("CB", new String(server.ProcessBytes(("gwp=" + GATEWAY).getBytes()), StandardCharsets.US_ASCII));
		assertEquals(0, server.ProcessBytes("gwp=424242".getBytes()).length);

		byte[] packet = data(GatewayDevice.sensorFrame(SENSOR + ":2:00FD"));
		// The first copy yields a readings list. Sending identical bytes, sequence number
		// included, is expected to yield none, so that null takes the full five-second wait.
		server.ProcessBytes(packet);
		assertNotNull(next(List.class));
		server.ProcessBytes(packet);
		assertNull(next(List.class), "a repeated sequence is a duplicate");
	}

	/** The reply to a data packet, after the handlers have run. */
	byte[] checkIn() throws Exception
	{
		byte[] reply = server.ProcessBytes(data(GatewayDevice.sensorFrame(SENSOR + ":2:00FD")));
		// Consumes the readings list so that a later next(List.class) in the same test cannot
		// match it.
		next(List.class);
		return reply;
	}

	/** The frames of a command-1 reply. */
	static List<byte[]> frames(byte[] reply)
	{
		List<byte[]> frames = new ArrayList<byte[]>();
		// Frames start at byte 18, after the count at bytes 16 and 17. Each frame's length is its
		// byte 1 plus 3, e.g. a byte 1 of 10 gives a 13-byte frame, and i steps by that length to
		// the next frame.
		for (int i = 18, n = 0; n < BitConverter.ToUInt16(reply, 16); n++)
		{
			frames.add(Arrays.copyOfRange(reply, i, i + reply[i + 1] + 3));
			i += reply[i + 1] + 3;
		}
		return frames;
	}

	@Test
	void gatewaySettingsGoOutAtTheNextCheckIn() throws Exception
	{
		server(eMineListenerProtocol.TCP, 0);
		server.ProcessBytes(startup(GATEWAY));
		assertEquals(1, checkIn()[14], "nothing changed: messages reply");

		// All four changes go out together in the single configuration reply (type 3) of the next
		// check-in.
		gateway.UpdateReportInterval(10);
		gateway.UpdatePollInterval(2);
		gateway.UpdateServerInformation("127.0.0.1", 4000);
		gateway.UpdateGatewayIP("127.0.0.2", "255.0.0.0", "127.0.0.3", "127.0.0.4", "127.0.0.5");
		byte[] reply = checkIn();
		assertEquals(3, reply[14], "configuration reply");
		// A report interval of 10 is expected as 600 at body offset 80, and a poll interval of 2
		// as 120 at offset 94: sixty times each value. Port 4000 sits at offset 90 and the gateway
		// IP at offsets 12 to 15.
		assertEquals(600, BitConverter.toInt32(reply, 18 + 80));
		assertEquals(120, BitConverter.ToUInt16(reply, 18 + 94));
		assertEquals(4000, BitConverter.ToUInt16(reply, 18 + 90));
		assertArrayEquals(new byte[]{127, 0, 0, 2}, Arrays.copyOfRange(reply, 18 + 12, 18 + 16));
		// The host at offset 256 is compared against ParseIP's own output and length, whatever
		// form that takes.
		assertArrayEquals(server.ParseIP("127.0.0.1"), Arrays.copyOfRange(reply, 18 + 256, 18 + 256 + server.ParseIP("127.0.0.1").length));

		// A type 3 packet from the gateway acknowledges the configuration, and the test expects it
		// to clear the dirty flag.
		server.ProcessBytes(GatewayDevice.packet(GATEWAY, sequence++, 3, 0, new byte[0]));
		assertFalse(gateway.getIsDirty());
		// ReformNetwork turns the next reply into a network reset (type 4). A type 4 packet
		// acknowledges it, and ForceConfiguration then queues the configuration again although
		// nothing changed.
		gateway.ReformNetwork();
		assertEquals(4, checkIn()[14], "network reset reply");
		server.ProcessBytes(GatewayDevice.packet(GATEWAY, sequence++, 4, 0, new byte[0]));
		gateway.ForceConfiguration();
		assertEquals(3, checkIn()[14]);
	}

	@Test
	void sensorSettingsAndCommandsGoOutAndAcknowledgementsClearThem() throws Exception
	{
		server(eMineListenerProtocol.TCP, 0);
		server.ProcessBytes(startup(GATEWAY));
		// These calls are expected to produce three frames, in this order: General 1, General 2
		// and the queued 0x74 command.
		sensor.UpdateReportInterval(30);
		sensor.UpdateLinkInterval(30);
		sensor.UpdateRetryCount(5);
		sensor.UpdateRecoveryCount(4);
		server.EnqueueCommand(SENSOR, new byte[]{0x74, 1, 2, 3, 4, 9}, false);

		List<byte[]> frames = frames(checkIn());
		assertEquals(3, frames.size());
		// Byte 3 holds the command, bytes 4 to 7 the sensor ID and byte 8 the block, with 24 for
		// General 1 and 25 for General 2.
		byte[] general1 = new MSAPI(frames.get(0)).frame;
		assertEquals(114, general1[3]);
		assertEquals(SENSOR, BitConverter.toInt32(general1, 4));
		assertEquals(24, general1[8]);
		// A link interval of 30 is expected as 130 at byte 21, the encoded form also checked in
		// GuiTest.
		assertEquals(130, general1[3 + 18] & 0xFF, "link interval, encoded");
		assertEquals(25, frames.get(1)[8]);
		assertEquals(0x74, frames.get(2)[3]);
		// The frame's last byte must equal the CRC that MSAPI computes over the frame.
		assertEquals(new MSAPI(frames.get(0)).CalcFrameCRC(), frames.get(0)[frames.get(0).length - 1]);

		// Write acknowledgement (0x73) of sensor 6100 (D4170000), General 1 (0x18), status 0.
		server.ProcessBytes(data(new MSAPI(GatewayDevice.hex("73D41700001800"), (byte) 0).frame));
		// Acknowledging General 1 persists the sensor and clears only that block's flag; General 2
		// stays dirty until it is acknowledged itself.
		assertTrue(seen("sensor " + SENSOR));
		assertFalse(sensor.getGeneralConfig1Dirty());
		assertTrue(sensor.getGeneralConfig2Dirty());
	}

	@Test
	void aCellularGatewayStartupRecordsItsIdentifiersWhenItsTypeMatches() throws Exception
	{
		server(eMineListenerProtocol.TCP, 0);
		// A second, cellular gateway, registered alongside 5100.
		Gateway cellular = new Gateway(5200, eGatewayType.CGW2Verizon);
		server.RegisterGateway(cellular);
		// Firmware 3.0.0.0, MEID 123456789, ten identifier characters, line power.
		byte[] payload = GatewayDevice.hex("03000000" + "15CD5B0700000000" + "4142434445464748494A" + "01");
		// A count of 17 matches this gateway's type, so the MEID and the identifier text are
		// joined with a pipe into ExternalIdentifier, and the power source is set to 3.
		server.ProcessBytes(GatewayDevice.packet(5200, sequence++, 0x0B, 17, payload));
		assertEquals("123456789|ABCDEFGHIJ", cellular.ExternalIdentifier);
		assertEquals(3, cellular.PowerSourceID);

		// Cleared so the next check can show that a mismatched startup leaves it untouched.
		cellular.ExternalIdentifier = "";
		// With a count of 18 the type does not match: the exception handler is told the correct
		// type is CGW2Dev, and nothing is recorded.
		server.ProcessBytes(GatewayDevice.packet(5200, sequence++, 0x0B, 18, payload));
		assertTrue(next(Exception.class).getMessage().contains("Correct GatewayType is:CGW2Dev"));
		assertEquals("", cellular.ExternalIdentifier);
	}

	@Test
	void handlingFailuresReachTheExceptionHandlers() throws Exception
	{
		server(eMineListenerProtocol.TCP, 0);
		// A null radio firmware version is expected to make data handling fail, and the failure
		// reaches the exception handler rather than the caller.
		gateway.RadioFirmwareVersion = null;
		server.ProcessBytes(data(GatewayDevice.sensorFrame(SENSOR + ":2:00FD")));
		assertNotNull(next(Exception.class));
	}

	@Test
	void aSensorListReportCarriesTheDeviceCountAsANumber() throws Exception
	{
		server(eMineListenerProtocol.TCP, 0);
		// A type 0x02 sensor-list report with a count of 0; the gateway handler is expected to
		// receive LastKnownDeviceCount as the decimal text "300".
		server.ProcessBytes(GatewayDevice.packet(GATEWAY, sequence++, 0x02, 0, GatewayDevice.hex("2C01000B")));
		GatewayMessage message = next(GatewayMessage.class);
		assertEquals("300", message.getGatewayParameterList().stream().filter(p -> p.getKeyName().equals("LastKnownDeviceCount")).findFirst().get().getKeyValue());
	}

	@Test
	void aJoiningSensorTheServerDoesNotKnowIsReported() throws Exception
	{
		server(eMineListenerProtocol.TCP, 0);
		// Status indication (0x25) of sensor 6200 (38180000), Humidity (2B00), status 1: it wants to join.
		server.ProcessBytes(data(new MSAPI(GatewayDevice.hex("2538180000" + "2B00" + "01"), (byte) 0).frame));
		// Sensor 6200 is not registered, so its join request reaches the unknown-sensor handler
		// along with its application name.
		assertTrue(seen("unknown sensor 6200 Humidity"));
	}
}
