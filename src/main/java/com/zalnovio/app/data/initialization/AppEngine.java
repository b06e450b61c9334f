/*
 * Holds the parsed app.json as one process-wide JSONObject; init loads it once and the getters
 * read fields from it.
 */
package com.zalnovio.app.data.initialization;

import android.content.Context;

import com.zalnovio.app.data.IAppData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the one settings file, assets/app.json, once at start and hands out its parts.
 */
public class AppEngine implements IAppData {

	private static final String APP_JSON = "app.json";

	private static final AppEngine sInstance = new AppEngine();

	/**
	 * Null until init succeeds, so the getters need init first.
	 */
	private JSONObject mConfig;

	public static AppEngine getInstance() {
		return sInstance;
	}

	public synchronized void init(Context context) throws IOException, JSONException {
		// Later calls reuse the loaded config, so calling init on each start reads the file only
		// once.
		if (mConfig == null) {
			InputStream in = context.getAssets().open(APP_JSON);
			try {
				mConfig = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} finally {
				// Closed in finally, so a parse failure still releases the asset stream.
				in.close();
			}
		}
	}

	public JSONObject getConfig() {
		return mConfig;
	}

	public String getAppId() {
		return mConfig.optString("appId");
	}

	public String getAppVersion() {
		return mConfig.optString("appVersion");
	}

	@Override
	public boolean isRtl() {
		// False when "rtl" is missing.
		return mConfig.optBoolean("rtl");
	}
}
