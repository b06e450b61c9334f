package com.zalnovio.app.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Loads images from a URL into image views (AQuery, cached in memory and on file).
 */
public class ImageLoader {

	private static final ImageLoader sInstance = new ImageLoader();

	public static ImageLoader getInstance() {
		return sInstance;
	}

	public void loadImage(ImageView view, String url) {
		// No preset, and 0 for no fallback image.
		loadImage(view, url, null, 0);
	}

	/**
	 * preset shows while loading, fallbackId (0 for none) when the load fails.
	 */
	public void loadImage(ImageView view, String url, Bitmap preset, int fallbackId) {
		// The two true flags turn on the memory and file caches.
		new AQuery(view).id(view).image(url, true, true, 0, fallbackId, preset, 0);
	}
}
