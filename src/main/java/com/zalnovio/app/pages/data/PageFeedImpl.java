/*
 * Loads one feed page from a backend service on a worker thread and merges the answer into the
 * feed's state on the main thread. load asks the subclass for request parameters and a service-map
 * key, fills that service's URL template with the parameters, downloads the body and hands it,
 * with the current header, to the subclass's response handler. The parsed header then replaces
 * mHeaderData and any parsed items are appended to mItems inside a main-thread post, before the
 * listener hears true. An exception on the way is logged, and the listener hears false, also on
 * the main thread.
 */
package com.zalnovio.app.pages.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feed that loads from the backend: getParams and getServiceMapKey give the service URL, the
 * response handler parses the answer on a background thread, and on the main thread the header is
 * replaced and the items appended.
 */
public abstract class PageFeedImpl<H, I> implements IPageData.IPageFeedData<H, I> {

	/**
	 * Key of the feed JSON object that getCustomTranslation returns.
	 */
	private static final String CUSTOM_TRANSLATION_KEY = "customTranslation";
	/**
	 * Used for both the connect and the read timeout, so a download can wait up to 15 s to connect
	 * and again up to 15 s on a read.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Replaced, not merged, by each successful load; it stays null until the first load unless a
	 * subclass sets it.
	 */
	protected H mHeaderData;
	/**
	 * Items from earlier loads are kept, so a second load appends its items after the first
	 * load's.
	 */
	private final List<I> mItems = new ArrayList<I>();
	/**
	 * Set from outside, e.g. by StoreController just before it opens a details page for a tapped
	 * row.
	 */
	private I mCurrentItem;
	private JSONObject mCustomTranslation;

	/**
	 * Parses one backend answer into the feed's header and its new items.
	 */
	public static abstract class IResponseHandler<H, I> {
		/**
		 * Runs on the load's worker thread, so it must not touch views; previousHeader is the
		 * header before this load, and a null list in the pair means no items to append.
		 */
		protected abstract Pair<H, List<I>> parseResult(JSONObject resultJson, H previousHeader);
	}

	/**
	 * With a null feedJson, getCustomTranslation returns null.
	 */
	public PageFeedImpl(JSONObject feedJson) {
		if (feedJson != null) {
			mCustomTranslation = feedJson.optJSONObject(CUSTOM_TRANSLATION_KEY);
		}
	}

	protected abstract void getParams(JSONObject params) throws JSONException;

	protected abstract String getServiceMapKey();

	public abstract IResponseHandler<H, I> getResponseHandler();

	@Override
	public void load(final IPageData.ILoadListener listener) {
		// Bound to the main looper rather than the caller's thread, so the posts below reach the
		// main thread whichever thread called load.
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject params = new JSONObject();
					// A JSONException thrown here lands in the catch below and reports failure.
					getParams(params);
					String template = Injector.getInstance().inject(IServiceMap.class).getServiceEntry(getServiceMapKey()).getUrl();
					JSONObject result = new JSONObject(download(UrlGenerator.getInstance().generateUrl(template, params)));
					// Parsing stays on the worker thread; only the resulting pair crosses to the
					// main thread.
					final Pair<H, List<I>> parsed = getResponseHandler().parseResult(result, mHeaderData);
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							mHeaderData = parsed.first;
							if (parsed.second != null) {
								mItems.addAll(parsed.second);
							}
							listener.onLoaded(true);
						}
					});
				} catch (Exception e) {
					// The log tag is the concrete subclass's simple name, so failures show which
					// feed type failed.
					Utils.Log.e(PageFeedImpl.this.getClass().getSimpleName(), "load", e);
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoaded(false);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Any status other than 200, e.g. 404, throws so that load reports failure; the body is
	 * decoded as UTF-8, and the finally block disconnects whether the read succeeds or throws.
	 */
	private static String download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public H getHeader() {
		return mHeaderData;
	}

	@Override
	public List<I> getItems() {
		return mItems;
	}

	@Override
	public I getCurrentFeedItem() {
		return mCurrentItem;
	}

	@Override
	public void setCurrentFeedItem(I item) {
		mCurrentItem = item;
	}

	@Override
	public JSONObject getCustomTranslation() {
		return mCustomTranslation;
	}
}
