package ss900;

import com.belronia.mine.BelroniaMineAPI.MineServerTest;

import org.dsa.iot.dslink.util.json.JsonArray;
import org.dsa.iot.dslink.util.json.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import standin.DsaBroker;

/**
 * Test helper: the SS900 link started as a user starts it (java ss900.Main -b URL) in its own
 * folder, connected to the stand-in broker, with requests and their responses.
 */
class LinkSession implements AutoCloseable
{
	final File dir;
	final DsaBroker broker = new DsaBroker();
	final List<String> output = new CopyOnWriteArrayList<String>();
	final List<JsonObject> responses = new CopyOnWriteArrayList<JsonObject>();
	Process link;
	int rid = 1;

	static int freePort() throws Exception
	{
		return MineServerTest.freePort();
	}

	/** A new folder holding the shipped dslink.json. */
	static File folder() throws Exception
	{
		File dir = Files.createTempDirectory("ss900").toFile();
		Files.copy(Paths.get("001_ss900", "dslink.json"), dir.toPath().resolve("dslink.json"));
		return dir;
	}

	/** A new folder whose saved settings have the gateway server listen on loopback. */
	static File folder(int listenPort) throws Exception
	{
		File dir = folder();
		Files.write(dir.toPath().resolve("nodes.json"), ("{\"wsn_server\":{\"$is\":\"node\",\"$listen_ip\":\"127.0.0.1\","
				+ "\"$listen_port\":" + listenPort + ",\"$loggingLevel\":1,\"$autoRegister\":true,\"$sinusFinishTime\":15}}").getBytes());
		return dir;
	}

	LinkSession(Class<?> mainClass, File dir, String... flags) throws Exception
	{
		this.dir = dir;
		int port = freePort();
		broker.start(port);
		List<String> command = new ArrayList<String>(Arrays.asList(flags));
		command.addAll(Arrays.asList(mainClass.getName(), "-b", "http://127.0.0.1:" + port + "/conn"));
		link = MineServerTest.startJava(dir, output, command.toArray(new String[0]));
		// The root answers once the link has connected and built its nodes.
		JsonArray root = list("/");
		if (root == null)
			throw new AssertionError("the link did not connect:\n" + String.join("\n", output));
	}

	LinkSession(File dir, String... flags) throws Exception
	{
		this(Main.class, dir, flags);
	}

	/** Waits up to 20 seconds for the first response with this rid whose stream matches. */
	JsonArray await(int id, String stream) throws Exception
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; )
		{
			String text = broker.received.poll(100, TimeUnit.MILLISECONDS);
			if (text != null)
			{
				JsonArray list = new JsonObject(text).get("responses");
				if (list != null)
					for (Object r : list)
						responses.add((JsonObject) r);
			}
			for (JsonObject r : responses)
				if (((Number) r.get("rid")).intValue() == id && (stream == null || stream.equals(r.get("stream"))))
				{
					responses.remove(r);
					JsonArray updates = r.get("updates");
					return updates == null ? new JsonArray() : updates;
				}
		}
		return null;
	}

	JsonArray list(String path) throws Exception
	{
		int id = rid++;
		broker.request("{\"rid\":" + id + ",\"method\":\"list\",\"path\":\"" + path + "\"}");
		return await(id, null);
	}

	/** The node's children and attributes by name; empty when the node does not answer. */
	Map<String, Object> node(String path) throws Exception
	{
		Map<String, Object> node = new LinkedHashMap<String, Object>();
		JsonArray updates = list(path);
		if (updates != null)
			for (Object u : updates)
				if (u instanceof JsonArray)
					node.put((String) ((JsonArray) u).get(0), ((JsonArray) u).get(1));
		return node;
	}

	/** Invokes an action and returns its first result cell. */
	String invoke(String path, String params) throws Exception
	{
		int id = rid++;
		broker.request("{\"rid\":" + id + ",\"method\":\"invoke\",\"path\":\"" + path + "\",\"params\":" + params + "}");
		JsonArray updates = await(id, "closed");
		if (updates == null || updates.size() == 0)
			return null;
		return String.valueOf((Object) ((JsonArray) updates.get(0)).get(0));
	}

	/** The current value of a value node. */
	Object value(String path) throws Exception
	{
		return value(path, v -> true, 10000);
	}

	/** Subscribes to a value node and waits for a value that matches; null when none came. */
	Object value(String path, Predicate<Object> match, long timeoutMs) throws Exception
	{
		int id = rid++;
		broker.request("{\"rid\":" + id + ",\"method\":\"subscribe\",\"paths\":[{\"path\":\"" + path + "\",\"sid\":" + id + "}]}");
		try
		{
			for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; )
			{
				JsonArray updates = await(0, null);
				if (updates != null)
					for (Object u : updates)
						if (u instanceof JsonArray && ((Number) ((JsonArray) u).get(0)).intValue() == id && match.test(((JsonArray) u).get(1)))
							return ((JsonArray) u).get(1);
			}
			return null;
		}
		finally
		{
			broker.request("{\"rid\":" + rid++ + ",\"method\":\"unsubscribe\",\"sids\":[" + id + "]}");
		}
	}

	boolean printed(String text) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100))
			for (String line : output)
				if (line.contains(text))
					return true;
		return false;
	}

	/** Waits for nodes.json to hold the text. */
	boolean saved(String text) throws Exception
	{
		File nodes = new File(dir, "nodes.json");
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200))
			if (nodes.exists() && new String(Files.readAllBytes(nodes.toPath())).contains(text))
				return true;
		return false;
	}

	boolean exited() throws InterruptedException
	{
		return link.waitFor(30, TimeUnit.SECONDS);
	}

	@Override
	public void close() throws Exception
	{
		link.destroy();
		if (!link.waitFor(10, TimeUnit.SECONDS))
			link.destroyForcibly().waitFor();
		broker.stop();
	}
}
