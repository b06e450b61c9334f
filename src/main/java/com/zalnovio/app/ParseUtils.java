package com.zalnovio.app;

import org.json.JSONObject;

public class ParseUtils {

	/**
	 * The key's value as text; "" when the json is null or the key is missing or null.
	 */
	public static String getStringValueNotNull(JSONObject json, String key) {
		return getStringValueNotNull(json, key, "");
	}

	/**
	 * The key's value as text; the fallback when the json is null or the key is missing or null.
	 */
	public static String getStringValueNotNull(JSONObject json, String key, String fallback) {
		// isNull is also true for a missing key, so the text "null" is never returned.
		if (json == null || json.isNull(key)) {
			return fallback;
		}
		// Numbers and booleans come back as text, for example 5 gives "5".
		return json.optString(key);
	}
}
