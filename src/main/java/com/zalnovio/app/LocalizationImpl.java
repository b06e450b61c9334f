/*
 * Looks texts up in a flat JSON object of key to text, and formats numbers in the device's default
 * locale.
 */
package com.zalnovio.app;

import java.text.NumberFormat;

import org.json.JSONObject;

/**
 * The LMS table of app.json.
 */
public class LocalizationImpl implements ILocalization {

	private final JSONObject mTranslations;

	public LocalizationImpl(JSONObject translations) {
		mTranslations = translations;
	}

	@Override
	public String getTranslatedString(String key, JSONObject overrideTranslation, String defaultValue) {
		// has() rather than optString, so an override present with an empty text still wins over
		// the table.
		if (overrideTranslation != null && overrideTranslation.has(key)) {
			return overrideTranslation.optString(key);
		}
		return mTranslations.optString(key, defaultValue);
	}

	@Override
	public String formatNumber(double number) {
		NumberFormat format = NumberFormat.getNumberInstance();
		// For example 1234.567 gives "1,234.57" in an English locale, and 5.0 gives "5".
		format.setMaximumFractionDigits(2);
		return format.format(number);
	}
}
