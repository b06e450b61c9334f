package com.zalnovio.app.e_commerce;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Routes the result URL of a checkout (cimp://shouldclose?key_name=K&amp;result=R) to the
 * implementer registered under K; while it is missing or not active, the URL is kept until
 * refresh() finds it active.
 */
public class ECommerceManager {

	private static final String KEY_NAME = "key_name";

	private static final ECommerceManager sInstance = new ECommerceManager();

	private final Map<String, ECommerceImplementer> mImplementers = new HashMap<String, ECommerceImplementer>();
	/**
	 * Maps key_name to the latest result URL. A newer URL for the same key replaces one still
	 * pending.
	 */
	private final Map<String, String> mPendingMessages = new HashMap<String, String>();

	public interface ECommerceImplementer {
		boolean isActive();
		boolean sendInternalMessage(String value);
	}

	public static ECommerceManager getInstance() {
		return sInstance;
	}

	/**
	 * Replaces any implementer under the key. Call refresh() afterwards to deliver what waits for
	 * it.
	 */
	public void setImplementer(String key, ECommerceImplementer implementer) {
		mImplementers.put(key, implementer);
	}

	/**
	 * The URL is stored first, then delivered if possible. A missing or inactive implementer
	 * leaves it pending.
	 */
	public void handleResultUrl(String url) {
		String key = Uri.parse(url).getQueryParameter(KEY_NAME);
		mPendingMessages.put(key, url);
		refresh();
	}

	public void refresh() {
		Iterator<Map.Entry<String, String>> pending = mPendingMessages.entrySet().iterator();
		while (pending.hasNext()) {
			Map.Entry<String, String> message = pending.next();
			ECommerceImplementer implementer = mImplementers.get(message.getKey());
			if (implementer != null && implementer.isActive()) {
				// Removed through the iterator before sending, so each message is sent once,
				// whatever sendInternalMessage returns.
				pending.remove();
				implementer.sendInternalMessage(message.getValue());
			}
		}
	}
}
