/*
 * Unit tests of Util's validators. Each takes a value and a field name and returns "OK", or else a
 * message saying why the value fails. The tests pass values both as numbers and as strings;
 * strings that do not parse come back as "not a valid Integer" or "not a valid Double".
 */
package ss900;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The checks the link's actions rest on. */
class UtilTest
{
	/**
	 * The shown cases accept a seven-digit serial and refuse an eight-digit one. MAX_GATEWAYS
	 * itself passes, and one above it is out of range.
	 */
	@Test
	void addressesPortsAndSerials()
	{
		assertEquals("OK", Util.isValidIPAddress("127.0.0.1", "listen_ip"));
		assertTrue(Util.isValidIPAddress("127.0.0.256", "listen_ip").contains("invalid IPV4 format"));
		// The octet count is part of the message, e.g. five octets are reported against four
		// allowed.
		assertTrue(Util.isValidIPAddress("127.0.0.1.1", "listen_ip").contains("Found 5 octets, 4 allowed"));
		assertEquals("IP address 0.0.0.0 is not valid for serverIP", Util.isValidFirewallIPAddress("0.0.0.0", "serverIP"));
		assertEquals("OK", Util.isValidPortNumber("65535", "listen_port"));
		assertTrue(Util.isValidPortNumber(0, "listen_port").contains("out of range"));
		assertTrue(Util.isValidPortNumber("80a", "listen_port").contains("not a valid Integer"));
		assertEquals("OK", Util.isValidSerialNumber(9999999, null));
		assertTrue(Util.isValidSerialNumber("10000000", null).contains("Is not a valid serial number"));
		assertEquals("OK", Util.checkMaxGateways(Util.MAX_GATEWAYS, null));
		assertTrue(Util.checkMaxGateways(Util.MAX_GATEWAYS + 1, null).contains("out of range"));
	}

	/**
	 * A report interval of 1.0 passes and 0.5 does not. A poll interval of 0 and a recovery count
	 * of 0 pass, and a retry count of 1 is refused.
	 */
	@Test
	void intervalsAndCountsStayInTheirRanges()
	{
		assertEquals("OK", Util.isValidReportInterval(1.0, "reportInterval"));
		assertTrue(Util.isValidReportInterval(0.5, "reportInterval").contains("out of range"));
		assertTrue(Util.isValidReportInterval("abc", "reportInterval").startsWith("reportInterval: abc is not a valid Double"));
		assertEquals("OK", Util.isValidPollInterval(0.0, "pollInterval"));
		assertTrue(Util.isValidRetryCount(1, "retryCount").contains("out of range"));
		// A decimal string is refused as an Integer instead of being rounded.
		assertTrue(Util.isValidRetryCount("2.5", "retryCount").contains("not a valid Integer"));
		assertEquals("OK", Util.isValidRecoveryCount(0, "recoveryCount"));
	}

	/**
	 * A maximum equal to the minimum passes and a lower one fails.
	 */
	@Test
	void thresholdsAndHysteresis()
	{
		assertEquals("OK", Util.isValidMaxTempThreshold(30.0, 30.0, "maxTempThreshold"));
		assertTrue(Util.isValidMaxTempThreshold(20.0, 30.0, "maxTempThreshold").contains("must be greater than or equal to"));
		assertTrue(Util.isValidMaxHumidityThreshold(40.0, 60.0, "maxHumidityThreshold").contains("must be greater than or equal to"));
		// With 30 and 28, a hysteresis of 2.0 passes and 3.0 fails; 6.0 fails the fixed 0.00 to
		// 5.00 range on its own.
		assertEquals("OK", Util.isValidTempHysteresis(2.0, 30.0, 28.0, "tempHysteresis"));
		assertTrue(Util.isValidTempHysteresis(3.0, 30.0, 28.0, "tempHysteresis").contains("Temperature Hysteresis value out of range"));
		assertTrue(Util.isValidTempHysteresis(6.0, 60.0, 20.0, "tempHysteresis").contains("out of range (0.00 - 5.00)"));
		assertEquals("OK", Util.isValidHumHysteresis(5.0, 55.0, 60.0, "humidityHysteresis"));
		// String inputs are parsed first, and a non-number is reported before any range check.
		assertTrue(Util.isValidHumHysteresis("x", "60", "55", "humidityHysteresis").contains("not a valid Double"));
	}
}
