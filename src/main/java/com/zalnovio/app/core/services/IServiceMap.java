package com.zalnovio.app.core.services;

/**
 * The backend services by key, each with the URL template that UrlGenerator fills.
 */
public interface IServiceMap {

	/**
	 * Returns null when the key is not in the map.
	 */
	IServiceMapEntry getServiceEntry(String key);

	interface IServiceMapEntry {
		String getUrl();
	}
}
