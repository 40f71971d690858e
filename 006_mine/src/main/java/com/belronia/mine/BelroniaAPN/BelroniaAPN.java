package com.belronia.mine.BelroniaAPN;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the exceptions met while decoding gateway frames to the log.
 */
public class BelroniaAPN
{
	private static final Logger LOG = Logger.getLogger(BelroniaAPN.class.getName());

	public static void WriteExceptionToLog(Object sender, Exception e)
	{
		LOG.log(Level.WARNING, (sender == null ? "" : sender.getClass().getSimpleName() + ": ") + e, e);
	}
}
