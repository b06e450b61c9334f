/*
 * Looks a key up in the services object and wraps its URL template in an entry.
 */
package com.zalnovio.app.core.services;

import org.json.JSONObject;

/**
 * The service map of app.json: service key -> URL template.
 */
public class ServiceMapImpl implements IServiceMap {

	private final JSONObject mServices;

	public ServiceMapImpl(JSONObject services) {
		mServices = services;
	}

	@Override
	public IServiceMapEntry getServiceEntry(String key) {
		// A null fallback instead of "" lets a missing key give the caller null instead of an
		// entry.
		final String url = mServices.optString(key, null);
		if (url == null) {
			return null;
		}
		return new IServiceMapEntry() {
			@Override
			public String getUrl() {
				return url;
			}
		};
	}
}
