package com.zalnovio.app;

import org.json.JSONObject;

/**
 * Translated texts (LMS keys such as "{$CollectionsBuyNow}") and number formatting.
 */
public interface ILocalization {

	/**
	 * The override translation first, then the app's table, then the default.
	 */
	String getTranslatedString(String key, JSONObject overrideTranslation, String defaultValue);

	/**
	 * Grouped, with at most two decimals: prices (floats) and counts (ints).
	 */
	String formatNumber(double number);
}
