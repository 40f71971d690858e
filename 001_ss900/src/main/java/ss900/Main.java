/*
 * Starts the DSLink. It prints a banner to stderr, can delete nodes.json in engineering mode, sets
 * the global log level and forces IPv4, then hands control to DSLinkFactory with a
 * DSLinkController. The log level comes from a verbose override or from the wsn_server
 * "$loggingLevel" entry in nodes.json, which ReadNodesFile reads. Because the removal step runs
 * first, a deleted nodes.json leaves the level at the WARNING default unless verbose is set.
 */
package ss900;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javassist.NotFoundException;

import org.dsa.iot.dslink.DSLinkFactory;
import org.dsa.iot.dslink.DSLinkHandler;
import org.dsa.iot.dslink.util.FileUtils;
import org.dsa.iot.dslink.util.json.JsonObject;

import ss900.config.DeviceConfig;

public class Main extends DSLinkHandler {

	private static final Logger LOG = Logger.getLogger(Main.class.getName());	

	public static void main(String[] args) throws IOException, NotFoundException, InterruptedException, Exception
	{
		String banner = 
				"   ___                _       _ _    \n" +
				"  / _ \\__ _ _ __   __| |_   _(_) |_  \n" +
				" / /_)/ _` | '_ \\ / _` | | | | | __| \n" +
				"/ ___/ (_| | | | | (_| | |_| | | |_  \n" +
				"\\/    \\__,_|_| |_|\\__,_|\\__,_|_|\\__| \n" +
				"    ___  __    __ _       _          \n" +
				"   /   \\/ _\\  / /(_)_ __ | | __      \n" +
				"  / /\\ /\\ \\  / / | | '_ \\| |/ /      \n" +
				" / /_// _\\ \\/ /__| | | | |   <       \n" +
				"/___,'  \\__/\\____/_|_| |_|_|\\_\\      \n" +
				"                                     \n";


			System.err.println(banner);
			
			if(DSLinkController.checkEngineeringMode())
			{
				if(DSLinkController.checkRemoveNodes())
				{
					LOG.log(Level.SEVERE, "RemoveNodesFile activated - nodes.json deleted.");
					Util.RemoveNodesFile();
				}
			
				System.setProperty("testthedslinkconfigclass", "true");
			}
			
			// Set before start, so the link's own startup logging uses this level.
			if(DSLinkController.checkVerbose())
				Util.setGlobalLogLevel(DeviceConfig.LOG_LEVEL.INFO, "VERBOSE OVERRIDE");
			else
				Util.setGlobalLogLevel(getLoggingLevelFromNodesJson(), "From nodes.json");	
			
			// Set before DSLinkFactory.start, so it is in place before the link opens its broker
			// connection.
			System.setProperty("java.net.preferIPv4Stack" , "true");


			LOG.log(Level.WARNING, "connecting to broker from args...{0}", Arrays.asList(args).toString());
			// With no arguments, a hard-coded "-b" broker URL is used; arguments that are given
			// pass through unchanged.
			if( 0 == args.length)

			{
				LOG.log(Level.WARNING, "command line argument for the DS broker address was not provided,");
				LOG.log(Level.WARNING, "using a default value http://192.168.99.100:8100/conn for the DS broker");
				args = new String[]{ "-b" , "http://192.168.99.100:8100/conn"};
			}
			DSLinkFactory.start(args, new DSLinkController());
	}

	static DeviceConfig.LOG_LEVEL getLoggingLevelFromNodesJson() throws IOException
	{

		// Returned when the file, the wsn_server object, an Integer $loggingLevel or a mapping for
		// it is missing. For example, "$loggingLevel": "3" as a string fails the instanceof test
		// and gives WARNING.
		DeviceConfig.LOG_LEVEL loggingLevel =DeviceConfig.LOG_LEVEL.WARNING;	// default
		
		String nodesFile= ReadNodesFile();
		
		if(nodesFile != null)
		{

			JsonObject dslinkFileJSON = new JsonObject(nodesFile);
			
			JsonObject wsn_server = (JsonObject)dslinkFileJSON.get("wsn_server");
			if(wsn_server != null)
			{
				Object loggingLevelRead = wsn_server.get("$loggingLevel");
				if(loggingLevelRead instanceof Integer)
				{
					int iLogLevel = ((Integer)loggingLevelRead).intValue();
					DeviceConfig.LOG_LEVEL mappedLevel = DeviceConfig.LOG_LEVEL.getLogLevel(iLogLevel);
					// A null from getLogLevel, for a number it does not map, falls through to the
					// default.
					if(mappedLevel != null)
						return mappedLevel;
				}
			}
		}
		
		// default also falls through to here.
		
		LOG.log(Level.WARNING, "Using default logging level: {0}", loggingLevel);

		return loggingLevel;
	}


	
	public static String ReadNodesFile() throws IOException
	{
		File nodesFile = new File("nodes.json");

		String jsonString = null;
			// A missing file gives null, not an exception, and the do-while(false) body runs
			// exactly once.
			if(nodesFile.exists())
				do
				{
	
					    byte[] jsonBytes = FileUtils.readAllBytes(nodesFile);
					   // Decoded as UTF-8 whatever the platform's default charset is.
					   jsonString = new String(jsonBytes, StandardCharsets.UTF_8);
				}
				while(false);

		return jsonString;
	}
	
}
