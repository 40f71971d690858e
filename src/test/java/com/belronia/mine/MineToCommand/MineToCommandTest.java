package com.belronia.mine.MineToCommand;

import com.belronia.mine.BelroniaAPN.MSAPI;
import com.belronia.mine.BelroniaMineAPI.MineServerTest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GatewayDevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** MineToCommand started as a user starts it, with the stand-in gateway on 127.0.0.1:4000. */
class MineToCommandTest
{
	static Process process;
	static final List<String> output = new CopyOnWriteArrayList<String>();
	/**
	 * Keeps growing across tests, so packets from different tests never repeat a number.
	 */
	static int sequence = 1;

	@BeforeAll
	static void start() throws Exception
	{
		// A null directory runs the child in this process's working directory. The assertion waits
		// for the last handler line and, if it fails, shows all output so far.
		process = MineServerTest.startJava(null, output, MineToCommand.class.getName());
		assertTrue(printed("Added ResponseHandler."), String.join("\n", output));
	}

	@AfterAll
	static void stop()
	{
		// The child is killed rather than waited for.
		process.destroyForcibly();
	}

	static boolean printed(String text) throws InterruptedException
	{
		// Polls every 50 ms for up to ten seconds for a substring of any line, including lines
		// printed during earlier tests.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50))
			for (String line : output)
				if (line.contains(text))
					return true;
		return false;
	}

	static byte[] send(int gatewayID, int type, byte[]... frames) throws Exception
	{
		// Startup packets (0x0B) carry the startup payload and a count of 7; other types carry the
		// given frames, and their count.
		byte[] payload = type == 0x0B ? GatewayDevice.startupPayload(gatewayID) : GatewayDevice.dataPayload(Arrays.asList(frames));
		return GatewayDevice.exchange("127.0.0.1", 4000, false, GatewayDevice.packet(gatewayID, sequence++, type, type == 0x0B ? 7 : frames.length, payload));
	}

	@Test
	void startsWithItsHandlersGatewayAndSensors() throws Exception
	{
		// For a missing line, indexOf gives -1 and get throws, so this fails unless the exact line
		// was printed.
		assertEquals("Constructed Server.", output.get(output.indexOf("Constructed Server.")));
		for (String handler : new String[]{"GatewayHandler", "SensorHandler", "ExceptionHandler", "PersistSensorHandler",
				"PersistGatewayHandler", "UnknownGatewayHandler", "UnknownSensorHandler", "ResponseHandler"})
			assertTrue(output.contains("Added " + handler + "."), handler);
		// Gateway 101908 is known to the program at start, as the OK reply to the poll shows.
		assertEquals("OK", new String(GatewayDevice.exchange("127.0.0.1", 4000, false, "gwp=101908".getBytes())));
	}

	@Test
	void printsWhatItsGatewaySends() throws Exception
	{
		assertEquals(11, send(101908, 0x0B)[14]);
		assertTrue(printed("GatewayID: 101908, MessageType: 11"));
		assertTrue(printed("Gateway 101908 has been updated."));
		// Four frames go in one packet, and the summary line is expected to report a MessageCount
		// of 4.
		send(101908, 0, GatewayDevice.sensorFrame("39144:11:01"), GatewayDevice.sensorFrame("244:5:01"),
				GatewayDevice.sensorFrame("505:5:01"), GatewayDevice.sensorFrame("542:42:0A000000"));
		assertTrue(printed("GatewayID: 101908, MessageType: 0, Power: 0, MessageCount: 4"));
		assertTrue(printed("SensorID: 39144 State: 0 Voltage: 3.0 Signal: 100 Data: Pressed: true"));
		assertTrue(printed("SensorID: 505 State: 0"));
		assertTrue(printed("SensorID: 542 State: 0"));
		// Sensor 244 is expected to print no line; this is checked right after the other three
		// sensors have appeared.
		assertFalse(output.stream().anyMatch(line -> line.contains("SensorID: 244 ")));
	}

	@Test
	void registersUnknownDevicesAndPrintsFailures() throws Exception
	{
		send(9596, 0x0B);
		// Gateway 9596 is unknown to the program, and its unknown-gateway handler registers it as
		// USBService.
		assertTrue(printed("Registered USBService gateway 9596"));

		// Status indication (0x25) of sensor 227 (E3000000): status 1, it wants to join.
		send(101908, 0, new MSAPI(GatewayDevice.hex("25E3000000000001"), (byte) 0).frame);
		// The join request from unknown sensor 227 is expected to make the program register it
		// under the gateway that sent it.
		assertTrue(printed("Registered sensor to Gateway 101908."));

		send(101908, 0, new MSAPI(new byte[]{MSAPI.CMD_DATA_MESSAGE}, (byte) 0).frame);
		// A data message frame holding only its command byte is expected to make the program print
		// an IndexOutOfBoundsException.
		assertTrue(printed("java.lang.IndexOutOfBoundsException"));
	}
}
