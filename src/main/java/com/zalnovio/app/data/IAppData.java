package com.zalnovio.app.data;

/**
 * App-wide settings from app.json.
 */
public interface IAppData {

	/**
	 * The rtl flag of app.json; false when it is absent.
	 */
	boolean isRtl();
}
