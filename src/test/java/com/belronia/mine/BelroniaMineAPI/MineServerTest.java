/*
 * Tests MineServer from a library caller's side: starting and stopping the listener on each
 * protocol, and registering, finding and removing gateways and sensors, either in its own registry
 * or through an external storage handler. The static helpers freePort, startJava and ping are
 * shared with the other test classes, which use them to pick ports, launch sample programs in a
 * child JVM and probe a listener.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eMineListenerProtocol;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;
import com.belronia.mine.SampleMineApplication.ExternalDeviceStorageHandler;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GatewayDevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A library caller's view of MineServer: listening, and the gateway and sensor registry. */
public class MineServerTest
{
	public static int freePort() throws Exception
	{
		// Binding TCP to port 0 gets a port from the system, and opening UDP on the same number
		// checks that it is free for both protocols. Both sockets close on return, leaving the
		// port for the server under test; if UDP cannot bind, the exception propagates.
		try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(tcp.getLocalPort()))
		{
			return tcp.getLocalPort();
		}
	}

	/**
	 * Starts java with these arguments and the tests' classpath, in dir (null: this folder),
	 * adding each line it prints to output.
	 */
	public static Process startJava(File dir, List<String> output, String... args) throws Exception
	{
		// Uses the running JVM's own java binary and classpath, so the child sees the same
		// compiled classes; args follow, usually a main class name.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout puts stack traces in output as well, where tests look for
		// them.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// The child's output must be drained or it can block on a full pipe; the loop ends when
		// the stream closes, and read errors are ignored.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream())))
			{
				for (String line; (line = in.readLine()) != null; )
					output.add(line);
			}
			catch (Exception e)
			{
			}
		});
		// A daemon thread, so an unfinished reader never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		return process;
	}

	static String ping(int port, boolean udp) throws Exception
	{
		// The probe text matches the transport, and a null reply becomes null.
		byte[] reply = GatewayDevice.exchange("127.0.0.1", port, udp, (udp ? "UDPTest" : "TCPTest").getBytes(StandardCharsets.US_ASCII));
		return reply == null ? null : new String(reply, StandardCharsets.US_ASCII);
	}

	@Test
	void startsStopsAndRestartsOnEveryProtocol() throws Exception
	{
		// Each protocol gets its own port and one server object started and stopped twice, showing
		// that a stopped server can start again on the same port.
		for (eMineListenerProtocol protocol : eMineListenerProtocol.values())
		{
			int port = freePort();
			MineServer server = new MineServer(protocol, InetAddress.getLoopbackAddress(), port);
			for (int run = 0; run < 2; run++)
			{
				server.StartServer();
				// A TCP listener is probed over TCP and a UDP listener over UDP; the value for
				// both protocols is probed over each.
				if (protocol != eMineListenerProtocol.UDP)
					assertEquals("Success", ping(port, false), protocol + " run " + run);
				if (protocol != eMineListenerProtocol.TCP)
					assertEquals("Success", ping(port, true), protocol + " run " + run);
				server.StopServer();
			}
			// After the final stop a TCP connect must be refused; UDP, being connectionless, gets
			// no such check.
			if (protocol != eMineListenerProtocol.UDP)
				assertThrows(java.net.ConnectException.class, () -> ping(port, false));
		}
	}

	@Test
	void registersFindsAndRemovesGatewaysAndSensors() throws Exception
	{
		MineServer server = new MineServer(eMineListenerProtocol.TCP, InetAddress.getLoopbackAddress(), 0);
		Gateway gateway = new Gateway(1001, eGatewayType.Ethernet_3_0);
		Sensor sensor = new Sensor(2001, eSensorApplication.Temperature, "2.3.0.0", eFirmwareGeneration.Commercial);
		server.RegisterGateway(gateway);
		server.RegisterSensor(1001, sensor);

		// Lookups return the very objects that were registered.
		assertSame(gateway, server.FindGateway(1001));
		assertSame(sensor, server.FindSensor(2001));
		assertEquals(Arrays.asList(gateway), server.FindGatewaysForSensor(2001));
		assertEquals(Arrays.asList(sensor), server.FindSensorsForGateway(1001));

		// A taken ID is rejected whatever the new gateway's type, with this exact message.
		Exception twice = assertThrows(Exception.class, () -> server.RegisterGateway(new Gateway(1001, eGatewayType.USBService)));
		assertEquals("GatewayID 1001 is already registered", twice.getMessage());
		// Registering an already registered sensor, or a sensor under an unregistered gateway,
		// both throw.
		assertThrows(Exception.class, () -> server.RegisterSensor(1001, sensor));
		assertThrows(Exception.class, () -> server.RegisterSensor(9999, new Sensor(2002, eSensorApplication.Button, "2.3.0.0", eFirmwareGeneration.Commercial)));

		// Removing the sensor also drops it from its gateway's sensor list.
		server.RemoveSensor(2001);
		assertNull(server.FindSensor(2001));
		assertTrue(server.FindSensorsForGateway(1001).isEmpty());
		server.RemoveGateway(1001);
		assertNull(server.FindGateway(1001));
	}

	@Test
	void findsAskTheExternalDeviceStorage() throws Exception
	{
		MineServer server = new MineServer(eMineListenerProtocol.TCP, InetAddress.getLoopbackAddress(), 0);
		// The finds below resolve through this handler, for devices that were never registered
		// here: sensors 101 and 711, gateway 5 with two sensors, and gateway 109518 as the gateway
		// of sensor 101.
		server.assignExternalDeviceStorageHandler(new ExternalDeviceStorageHandler());

		assertEquals(eSensorApplication.Temperature, server.FindSensor(101).BelroniaApplication);
		assertEquals(eSensorApplication.Button, server.FindSensor(711).BelroniaApplication);
		assertEquals(eGatewayType.USBService, server.FindGateway(5).GatewayType);
		assertEquals(109518, server.FindGatewaysForSensor(101).get(0).GatewayID);
		assertEquals(2, server.FindSensorsForGateway(5).size());
		// Gateway 5, known only to storage, still counts as taken for RegisterGateway.
		assertThrows(Exception.class, () -> server.RegisterGateway(new Gateway(5, eGatewayType.USBService)));
	}
}
