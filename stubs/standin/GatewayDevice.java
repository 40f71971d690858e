// Stand-in for a gateway device (hardware these machines lack); see the class comment.
package standin;

import com.belronia.mine.BaseApplication.BitConverter;
import com.belronia.mine.BelroniaAPN.MSAPI;
import com.belronia.mine.BelroniaMineAPI.MineServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for a gateway device, which these machines lack: it connects to a MineServer over TCP
 * (or sends UDP datagrams), sends a startup message (type 0x0B) and a data message (type 0x00)
 * for the gateway and sensors named on its command line, and prints the server's replies. Every
 * byte is computed from its arguments; sensor frames are built with the library's MSAPI.
 *
 * Usage: GatewayDevice --port N --gateway ID [--host H] [--udp] [--type T] [--seq S]
 *        [--sensor ID:APP:HEXDATA]... [--frame HEXCOMMANDANDDATA]... [--ping TEXT] [--checkins N]
 */
public class GatewayDevice
{
	static String host = "127.0.0.1";
	static int port;
	static int gatewayID;
	static int gatewayType = 7;
	static int sequence = 1;
	static int checkins = 1;
	static boolean udp;
	static String ping;
	static List<byte[]> frames = new ArrayList<byte[]>();

	public static void main(String[] args) throws Exception
	{
		for (int i = 0; i < args.length; i++)
		{
			switch (args[i])
			{
				case "--host": host = args[++i]; break;
				case "--port": port = Integer.parseInt(args[++i]); break;
				case "--gateway": gatewayID = Integer.parseInt(args[++i]); break;
				case "--type": gatewayType = Integer.parseInt(args[++i]); break;
				case "--seq": sequence = Integer.parseInt(args[++i]); break;
				case "--checkins": checkins = Integer.parseInt(args[++i]); break;
				case "--udp": udp = true; break;
				case "--ping": ping = args[++i]; break;
				case "--sensor": frames.add(sensorFrame(args[++i])); break;
				case "--frame": frames.add(new MSAPI(hex(args[++i]), (byte) 0).frame); break;
				default: throw new IllegalArgumentException("Unknown argument " + args[i]);
			}
		}
		if (ping != null)
		{
			byte[] reply = exchange(ping.getBytes(StandardCharsets.US_ASCII));
			System.out.println("ping " + ping + " -> " + (reply == null ? "no reply" : new String(reply, StandardCharsets.US_ASCII)));
			return;
		}
		send("startup", packet(gatewayID, sequence++, 0x0B, gatewayType, startupPayload(gatewayID)));
		for (int c = 0; c < checkins; c++)
		{
			send("data", packet(gatewayID, sequence++, 0x00, frames.size(), dataPayload(frames)));
		}
	}

	/** ID:APP:HEXDATA, e.g. 101:2:00FD, a Temperature reading of 25.3 degrees. */
	public static byte[] sensorFrame(String spec) throws Exception
	{
		String[] p = spec.split(":");
		byte[] data = p.length > 2 ? hex(p[2]) : new byte[0];
		byte[] cmd = new byte[11 + data.length];
		cmd[0] = MSAPI.CMD_DATA_MESSAGE;
		System.arraycopy(BitConverter.getFourBytes(Long.parseLong(p[0])), 0, cmd, 1, 4);
		cmd[5] = (byte) -40; // rssi inbound
		cmd[6] = (byte) -45; // rssi outbound
		cmd[7] = (byte) 150; // battery raw, 3.00 V
		System.arraycopy(BitConverter.getTwoBytes(Integer.parseInt(p[1])), 0, cmd, 8, 2);
		cmd[10] = 0; // state
		System.arraycopy(data, 0, cmd, 11, data.length);
		return new MSAPI(cmd, (byte) 0).frame;
	}

	/** Firmware version 3.0.0.0, then a MAC address made from the gateway ID. */
	public static byte[] startupPayload(int gatewayID)
	{
		byte[] payload = new byte[10];
		payload[0] = 3;
		System.arraycopy(BitConverter.getFourBytes(gatewayID), 0, payload, 6, 4);
		return payload;
	}

	/** Each frame preceded by its time, seconds since 2010-01-01 UTC. */
	public static byte[] dataPayload(List<byte[]> frames)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] time = BitConverter.getFourBytes(MineServer.SecondsSinceFirstDate());
		for (byte[] frame : frames)
		{
			out.write(time, 0, 4);
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	public static byte[] packet(int gatewayID, int sequence, int type, int count, byte[] payload)
	{
		byte[] packet = new byte[16 + payload.length];
		System.arraycopy(BitConverter.getFourBytes(gatewayID), 0, packet, 0, 4);
		packet[8] = 2; // version
		packet[9] = (byte) sequence;
		packet[12] = (byte) type;
		System.arraycopy(BitConverter.getTwoBytes(count), 0, packet, 14, 2);
		System.arraycopy(payload, 0, packet, 16, payload.length);
		return packet;
	}

	static void send(String name, byte[] packet) throws Exception
	{
		System.out.println("sent " + name + ": " + BitConverter.bytesToHex(packet));
		byte[] reply = exchange(packet);
		if (reply == null)
		{
			System.out.println("reply to " + name + ": none");
			return;
		}
		System.out.println("reply to " + name + ": " + BitConverter.bytesToHex(reply));
		if (reply.length < 18)
		{
			System.out.println("  command " + (reply.length > 14 ? reply[14] & 0xFF : -1) + ", no frames");
			return;
		}
		int count = BitConverter.ToUInt16(reply, 16);
		System.out.println("  command " + (reply[14] & 0xFF) + ", more " + reply[15] + ", count " + count);
		if (reply[14] != 1)
		{
			return;
		}
		for (int i = 18, n = 0; n < count && i + 1 < reply.length; n++)
		{
			int length = reply[i + 1] + 3;
			byte[] frame = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + length));
			System.out.println("  frame " + (n + 1) + ": command 0x" + String.format("%02X", frame[3]) + ", " + BitConverter.bytesToHex(frame));
			i += length;
		}
	}

	/** One write, one reply; null when the server closes or stays silent for 3 seconds. */
	static byte[] exchange(byte[] message) throws Exception
	{
		return exchange(host, port, udp, message);
	}

	public static byte[] exchange(String host, int port, boolean udp, byte[] message) throws Exception
	{
		if (udp)
		{
			try (DatagramSocket socket = new DatagramSocket())
			{
				socket.setSoTimeout(3000);
				socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(host), port));
				byte[] buffer = new byte[4096];
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				socket.receive(reply);
				return Arrays.copyOf(buffer, reply.getLength());
			}
			catch (SocketTimeoutException e)
			{
				return null;
			}
		}
		try (Socket socket = new Socket(host, port))
		{
			socket.setSoTimeout(3000);
			OutputStream out = socket.getOutputStream();
			out.write(message);
			out.flush();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			int read = in.read(buffer);
			return read <= 0 ? null : Arrays.copyOf(buffer, read);
		}
		catch (SocketTimeoutException e)
		{
			return null;
		}
	}

	public static byte[] hex(String s)
	{
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
