package ss900;

/**
 * The Class Result is a common internal result of performing some op, i.e. OK or not ok.
 */
public class Result {
	
/** Indicates cool, ok, everything A-OK SO FAR AS WE CAN TELL. */
public static final String OK = "OK";

}
