package com.zalnovio.app.pages.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for a page's data: an ordered list of feeds, each built by the subclass from one JSON
 * entry.
 */
public abstract class PageDataImpl<F> implements IPageData<F> {

	private static final String FEEDS_KEY = "feeds";

	private final List<F> mFeeds = new ArrayList<F>();

	/**
	 * Builds a feed for each entry of the page JSON's feeds.
	 */
	public PageDataImpl(JSONObject pageDataJson) {
		// A null page JSON or one without a feeds array gives a page with no feeds.
		JSONArray feeds = (pageDataJson == null) ? null : pageDataJson.optJSONArray(FEEDS_KEY);
		for (int i = 0; feeds != null && i < feeds.length(); i++) {
			// Entries that are not objects reach buildContentData as null, and addFeed drops any
			// null it returns.
			addFeed(buildContentData(feeds.optJSONObject(i)));
		}
	}

	/**
	 * A copy that holds the other page's feeds.
	 */
	public PageDataImpl(IPageData<F> pageData) {
		// Only the list is new: both pages hold the same feed objects.
		mFeeds.addAll(pageData.getFeeds());
	}

	protected abstract F buildContentData(JSONObject feedJson);

	public void addFeed(F feed) {
		if (feed != null) {
			mFeeds.add(feed);
		}
	}

	@Override
	public List<F> getFeeds() {
		// This is the live list, so changes made through it are seen by this page.
		return mFeeds;
	}
}
