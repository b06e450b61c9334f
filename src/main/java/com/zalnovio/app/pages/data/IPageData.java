package com.zalnovio.app.pages.data;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the app: the feeds that its JSON names.
 */
public interface IPageData<F> {

	/**
	 * MainActivity shows the first feed, so a page needs at least one.
	 */
	List<F> getFeeds();

	/**
	 * One feed of a page: its header, the items loaded so far, the item shown now and the feed's
	 * own translations.
	 */
	interface IPageFeedData<H, I> {

		H getHeader();
		/**
		 * Only the items loaded so far; load() adds the next ones.
		 */
		List<I> getItems();
		I getCurrentFeedItem();
		void setCurrentFeedItem(I item);
		JSONObject getCustomTranslation();

		/**
		 * Loads the next items from the backend; the listener is told on the main thread.
		 */
		void load(ILoadListener listener);
	}

	interface ILoadListener {
		void onLoaded(boolean success);
	}
}
