package com.zalnovio.app.pages.twitter;

import com.zalnovio.app.pages.twitter.data.ITwitterPageData.ITwitterFeedData;

/**
 * What the tweet pages ask of the page that hosts them.
 */
public interface ITwitterController {

	/**
	 * The feed whose tweets the hosting page shows.
	 */
	ITwitterFeedData getActiveFeed();
}
