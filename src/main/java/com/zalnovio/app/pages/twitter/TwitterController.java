package com.zalnovio.app.pages.twitter;

import com.zalnovio.app.pages.twitter.data.ITwitterPageData.ITwitterFeedData;

/**
 * The twitter page's controller: the feed its pages show.
 */
public class TwitterController implements ITwitterController {

	/**
	 * One feed for the controller's whole life; getActiveFeed always returns it.
	 */
	private final ITwitterFeedData mFeed;

	public TwitterController(ITwitterFeedData feed) {
		mFeed = feed;
	}

	@Override
	public ITwitterFeedData getActiveFeed() {
		return mFeed;
	}
}
