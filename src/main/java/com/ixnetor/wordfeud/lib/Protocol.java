package com.ixnetor.wordfeud.lib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Conversions for values as the server writes them.
 */
public class Protocol {

	/**
	 * The server writes times as seconds since the epoch, with a fraction, for example
	 * 1300000000.25. They are rounded to whole milliseconds, so two readings of the same time may
	 * differ by a millisecond; compare them with Utils.datesEqualDeltaMs.
	 * 
	 * @throws JSONException if the key is missing or not a number
	 */
	public static Date parseDate(JSONObject obj, String key) throws JSONException {
		double seconds = obj.getDouble(key);
		return new Date(Math.round(seconds * 1000.0));
	}
}
