/*
 * Runs the sample window's button actions against one shared static MineServer, reading device IDs
 * and types from gui's static fields. startButtonPressed has to run first because it builds the
 * server and attaches the message handlers. RegisterGateway throws when there is no server, while
 * the lookups treat a missing server as "not found". findGateway and findSensor parse the ID
 * fields, print why nothing was found and return null, so each action goes on only when it has a
 * device. All feedback goes through print, which queues text onto the Swing event thread.
 */
package com.belronia.mine.SampleMineApplication;

import com.belronia.mine.BelroniaMineAPI.Gateway;
import com.belronia.mine.BelroniaMineAPI.MineServer;
import com.belronia.mine.BelroniaMineAPI.Sensor;
import com.belronia.mine.BelroniaMineAPI.enums.eFirmwareGeneration;
import com.belronia.mine.BelroniaMineAPI.enums.eGatewayType;
import com.belronia.mine.BelroniaMineAPI.enums.eMineListenerProtocol;
import com.belronia.mine.BelroniaMineAPI.enums.eSensorApplication;

import java.net.InetAddress;

import javax.swing.SwingUtilities;

/**
 * What the buttons of gui do. Everything works on the one MineServer that Start Listening
 * created, and reads the IDs and types from gui's fields.
 */
public class GUIListenerFunctions
{
	/**
	 * Null until a start finishes. A later start first stops and clears the old server, so if the
	 * new one then fails to start, this stays null.
	 */
	private static MineServer server;

	/**
	 * The address of the service that Point to iBelronia sends a gateway to, from the settings
	 * -Dibelronia.host and -Dibelronia.port.
	 */
	public static final String HOST_SETTING = "ibelronia.host";
	/**
	 * Read with Integer.getInteger, so a value that is not a number, such as -Dibelronia.port=abc,
	 * counts as unset.
	 */
	public static final String PORT_SETTING = "ibelronia.port";

	/** Appends a line to the output area; safe from any thread. */
	public static void print(final String s)
	{
		// Without an output area the line goes to standard output at once, on the calling thread.
		if (gui.outputArea == null)
		{
			System.out.println(s);
			return;
		}
		// Swing components are updated only on the event dispatch thread, so the change is queued
		// there and print can be called from any thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The area's whole text is replaced with what gui.getOutput returns for s.
				gui.outputArea.setText(gui.getOutput(s));
			}
		});
	}

	/** Starts a server on the chosen IP, protocol and port, replacing one already running. */
	public static void startButtonPressed() throws Exception
	{
		// The port is parsed before anything else. A bad port prints and returns while any running
		// server keeps running.
		int port;
		try
		{
			port = Integer.parseInt(gui.portField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			print("Invalid Port. " + e.getMessage());
			return;
		}
		// A host that does not resolve, or a protocol name that is not a constant, throws out of
		// the method, also before the old server is touched.
		InetAddress ip = InetAddress.getByName((String) gui.ipDropdown.getSelectedItem());
		eMineListenerProtocol protocol = eMineListenerProtocol.valueOf((String) gui.protocolDropdown.getSelectedItem());
		// The old server is stopped before the new one is built on the chosen address.
		if (server != null)
		{
			server.StopServer();
			server = null;
		}
		MineServer started = new MineServer(protocol, ip, port);
		started.StartServer();
		// Assigned only after StartServer returns, so a server that fails to start is never kept.
		server = started;
		print("Listening on " + ip.getHostAddress() + ":" + port + " (" + protocol + ").");

		// Each add call returns whether the handler was taken; the confirmation prints only on
		// true. Every start attaches fresh handler instances.
		if (server.addSensorDataProcessingHandler(new SensorMessageHandler()))
			print("Added SensorHandler.");
		if (server.addGatewayDataProcessingHandler(new GatewayMessageHandler()))
			print("Added GatewayHandler.");
		if (server.addUnknownSensorHandler(new UnknownSensorHandler()))
			print("Added UnknownSensorHandler.");
		if (server.addPersistSensorHandler(new PersistSensorHandler()))
			print("Added PersistSensorHandler.");
		if (server.addPersistGatewayHandler(new PersistGatewayHandler()))
			print("Added PersistGatewayHandler.");
	}

	/**
	 * Unlike the other actions, it throws when there is no server, and a non-numeric GatewayID
	 * escapes as NumberFormatException.
	 */
	public static void RegisterGateway() throws Exception
	{
		if (server == null)
		{
			throw new IllegalStateException("The server is not started.");
		}
		Gateway gateway = new Gateway(Integer.parseInt(gui.gid.getText().trim()), eGatewayType.valueOf((String) gui.gType.getSelectedItem()));
		// Errors from the server's registration are printed, not thrown.
		try
		{
			server.RegisterGateway(gateway);
			print("Registered Gateway " + gateway.GatewayID + ".");
		}
		catch (Exception e)
		{
			print(e.getMessage());
		}
	}

	public static void FindGateway()
	{
		Gateway gateway = findGateway();
		if (gateway != null)
		{
			new FindGatewayPopup(gateway);
		}
	}

	public static void RemoveGateway() throws InterruptedException
	{
		Gateway gateway = findGateway();
		if (gateway != null)
		{
			// server is not null here, because findGateway returns null when there is no server.
			server.RemoveGateway(gateway.GatewayID);
			print("Removed Gateway " + gateway.GatewayID + ".");
		}
	}

	public static void ReformNetwork()
	{
		Gateway gateway = findGateway();
		if (gateway != null)
		{
			gateway.ReformNetwork();
			print("Gateway " + gateway.GatewayID + " will reform its network at its next check-in.");
		}
	}

	public static void PointToiBelronia()
	{
		Gateway gateway = findGateway();
		if (gateway == null)
		{
			return;
		}
		// Both settings are needed; if either is missing, the gateway is left unchanged and a hint
		// is printed.
		String host = System.getProperty(HOST_SETTING);
		Integer port = Integer.getInteger(PORT_SETTING);
		if (host == null || port == null)
		{
			print("Set -D" + HOST_SETTING + " and -D" + PORT_SETTING + " to the service's address.");
			return;
		}
		gateway.UpdateServerInformation(host, port);
		print("Gateway " + gateway.GatewayID + " will be pointed to " + host + ":" + port + " at its next check-in.");
	}

	/** Registers the sensor under the gateway in the GatewayID field. */
	public static void registerSensor() throws Exception
	{
		try
		{
			Sensor sensor = new Sensor((int) getSid(), eSensorApplication.valueOf((String) gui.sType.getSelectedItem()), "2.3.0.0", eFirmwareGeneration.Commercial);
			// A bad GatewayID throws NumberFormatException here, which the catch below prints.
			server.RegisterSensor(Integer.parseInt(gui.gid.getText().trim()), sensor);
			print("Registered Sensor " + sensor.SensorID + ".");
		}
		catch (Exception e)
		{
			print("Could not register the sensor: " + e.getMessage());
		}
	}

	public static void FindSensor() throws InterruptedException
	{
		Sensor sensor = findSensor();
		if (sensor != null)
		{
			new FindSensorPopup(sensor);
		}
	}

	public static void removeSensor() throws InterruptedException
	{
		Sensor sensor = findSensor();
		if (sensor != null)
		{
			server.RemoveSensor(sensor.SensorID);
			print("Removed Sensor " + sensor.SensorID + ".");
		}
	}

	/**
	 * Opens the Temperature Update window for a Temperature sensor; other types have no update.
	 */
	public static Boolean UpdateHeartBeat() throws InterruptedException
	{
		Sensor sensor = findSensor();
		if (sensor == null)
		{
			return false;
		}
		if (sensor.BelroniaApplication != eSensorApplication.Temperature)
		{
			print("Update Not Implemented for " + sensor.BelroniaApplication);
			return false;
		}
		// Reached only for a sensor found with the Temperature application; the method then
		// returns true.
		new UpdateTemperatureSensor();
		return true;
	}

	public static Sensor FindSensorBySensorID(long sensorID) throws InterruptedException
	{
		// The long is narrowed to int, so 4294967297 looks up sensor 1.
		return server == null ? null : server.FindSensor((int) sensorID);
	}

	/** The ID in the SensorID field, or 0 when it holds no number. */
	public static long getSid()
	{
		try
		{
			// Surrounding spaces are trimmed, so " 42 " reads as 42.
			return Long.parseLong(gui.sid.getText().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static Gateway findGateway()
	{
		try
		{
			// Parsing errors and a missing gateway both end in a printed message and a null
			// result.
			int gatewayID = Integer.parseInt(gui.gid.getText().trim());
			Gateway gateway = server == null ? null : server.FindGateway(gatewayID);
			if (gateway == null)
			{
				print("Gateway " + gatewayID + " not found.");
			}
			return gateway;
		}
		catch (NumberFormatException e)
		{
			print("Invalid GatewayID. " + e.getMessage());
			return null;
		}
	}

	private static Sensor findSensor() throws InterruptedException
	{
		Sensor sensor = FindSensorBySensorID(getSid());
		if (sensor == null)
		{
			// Echoes the field's raw text, so a non-numeric entry shows as typed, although the
			// lookup used ID 0.
			print("Sensor " + gui.sid.getText().trim() + " not found.");
		}
		return sensor;
	}
}
