package com.zalnovio.app.pages.twitter.data;

import com.zalnovio.app.pages.data.IPageData;

/**
 * Data contract for twitter pages: a feed of tweets whose header is the feed's account.
 */
public interface ITwitterPageData extends IPageData<ITwitterPageData.ITwitterFeedData> {

	/**
	 * The header is the account's user; the items are its tweets.
	 */
	interface ITwitterFeedData extends IPageData.IPageFeedData<ITwitterUser, ITwitterFeedItemData> {
	}

	interface ITwitterUser {
		String getImageUrl();
		String getName();
		String getAccountName();

		/**
		 * Negative when the count is not known.
		 */
		int getTotalStatuses();
		/**
		 * TwitterUser reads a missing count as -1 here too.
		 */
		int getTotalFollowers();
	}

	interface ITwitterFeedItemData {
		ITwitterUser getUser();
		String getDescription();
		/**
		 * Milliseconds; TwitterFeedItemData reads 0 when the time is missing.
		 */
		long getTimeInMiliSeconds();

		/**
		 * The text to share; null when the tweet can't be shared.
		 */
		String getShareInfo();

		/**
		 * The account that retweeted it; blank for an own tweet.
		 */
		String getRetweeterName();
	}
}
