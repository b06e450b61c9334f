/*
 * Turns twitter page JSON into feeds of tweets and parses the timeline service's answers. Each
 * non-null entry of the page's feeds array becomes a TwitterFeedDataImpl, which keeps the account
 * from its params object and sends it to the timeline service when loaded. The one shared response
 * handler makes the feed's header from the answer's user object, keeping the previous header when
 * there is none, and one tweet item per entry of the tweets array; missing counts read as -1.
 */
package com.zalnovio.app.pages.twitter.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPageDataImpl extends PageDataImpl<ITwitterPageData.ITwitterFeedData> implements ITwitterPageData {

	private static class TwitterUser implements ITwitterUser {

		/**
		 * Keys of the user object in a tweet or in the timeline answer.
		 */
		private static final String IMAGE_URL_KEY = "imageUrl";
		private static final String NAME_KEY = "name";
		private static final String ACCOUNT_NAME_KEY = "accountName";
		private static final String STATUSES_COUNT_KEY = "statusesCount";
		private static final String FOLLOWERS_COUNT_KEY = "followersCount";

		private final String mImageUrl;
		private final String mName;
		private final String mAccountName;
		private final int mTotalStatuses;
		private final int mTotalFollowers;

		/**
		 * A missing count reads as -1, not known.
		 */
		public TwitterUser(JSONObject userJson) {
			mImageUrl = ParseUtils.getStringValueNotNull(userJson, IMAGE_URL_KEY);
			mName = ParseUtils.getStringValueNotNull(userJson, NAME_KEY);
			mAccountName = ParseUtils.getStringValueNotNull(userJson, ACCOUNT_NAME_KEY);
			// A null user object or an absent key gives -1, the value ITwitterUser documents as
			// not known; a present count, e.g. 250, is kept.
			mTotalStatuses = (userJson == null) ? -1 : userJson.optInt(STATUSES_COUNT_KEY, -1);
			mTotalFollowers = (userJson == null) ? -1 : userJson.optInt(FOLLOWERS_COUNT_KEY, -1);
		}

		@Override
		public String getImageUrl() {
			return mImageUrl;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getAccountName() {
			return mAccountName;
		}

		@Override
		public int getTotalStatuses() {
			return mTotalStatuses;
		}

		@Override
		public int getTotalFollowers() {
			return mTotalFollowers;
		}
	}

	private static class TwitterFeedItemData implements ITwitterFeedItemData {

		/**
		 * Keys of one tweet object in the answer's tweets array.
		 */
		private static final String USER_KEY = "user";
		private static final String TEXT_KEY = "text";
		private static final String CREATED_AT_KEY = "createdAt";
		private static final String SHARE_INFO_KEY = "shareInfo";
		private static final String RETWEETER_KEY = "retweeter";

		private final ITwitterUser mUser;
		private final String mDescription;
		private final long mTimeInMillis;
		private final String mShareInfo;
		private final String mRetweeterName;

		public TwitterFeedItemData(JSONObject tweetJson) {
			// A tweet without a user object still gets a TwitterUser, built from null, so getUser
			// does not return null and its counts are -1.
			mUser = new TwitterUser(tweetJson.optJSONObject(USER_KEY));
			mDescription = ParseUtils.getStringValueNotNull(tweetJson, TEXT_KEY);
			// An absent createdAt reads as 0.
			mTimeInMillis = tweetJson.optLong(CREATED_AT_KEY);
			// A tweet without share info can't be shared, so it stays null rather than "".
			mShareInfo = ParseUtils.getStringValueNotNull(tweetJson, SHARE_INFO_KEY, null);
			// Kept as read, so an own tweet's blank retweeter is what getRetweeterName documents.
			mRetweeterName = ParseUtils.getStringValueNotNull(tweetJson, RETWEETER_KEY);
		}

		@Override
		public ITwitterUser getUser() {
			return mUser;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public long getTimeInMiliSeconds() {
			return mTimeInMillis;
		}

		@Override
		public String getShareInfo() {
			return mShareInfo;
		}

		@Override
		public String getRetweeterName() {
			return mRetweeterName;
		}
	}

	/**
	 * The tweets of one account, as the backend's timeline service gives them.
	 */
	public static class TwitterFeedDataImpl extends PageFeedImpl<ITwitterUser, ITwitterFeedItemData> implements ITwitterFeedData {

		/**
		 * Service-map key of the timeline URL template that load fills with the account.
		 */
		private static final String TWITTER_TIMELINE_GET = "TWITTER_TIMELINE_GET";
		private static final String PARAMS_KEY = "params";
		private static final String ACCOUNT_KEY = "account";
		private static final String USER_KEY = "user";
		private static final String TWEETS_KEY = "tweets";

		/**
		 * Stays null when the feed JSON has no params object; getParams then puts null, which
		 * org.json treats as removing the account key, so the request carries no account.
		 */
		private String mAccount = null;

		/**
		 * Static, so every twitter feed shares one handler; this works because the handler keeps
		 * no per-feed state and gets the previous header as an argument.
		 */
		private static IResponseHandler<ITwitterUser, ITwitterFeedItemData> sParseResponder = null;

		public TwitterFeedDataImpl(JSONObject feedJson) {
			super(feedJson);
			// feedJson must not be null here; buildContentData only calls this with a non-null
			// object.
			JSONObject params = feedJson.optJSONObject(PARAMS_KEY);
			if (params != null) {
				mAccount = ParseUtils.getStringValueNotNull(params, ACCOUNT_KEY);
			}
		}

		@Override
		protected void getParams(JSONObject params) throws JSONException {
			params.put(ACCOUNT_KEY, mAccount);
		}

		@Override
		protected String getServiceMapKey() {
			return TWITTER_TIMELINE_GET;
		}

		@Override
		public IResponseHandler<ITwitterUser, ITwitterFeedItemData> getResponseHandler() {
			// Created on the first call and reused by every later one.
			if (sParseResponder == null) {
				sParseResponder = new IResponseHandler<ITwitterUser, ITwitterFeedItemData>() {

					@Override
					protected Pair<ITwitterUser, List<ITwitterFeedItemData>> parseResult(JSONObject resultJson, ITwitterUser previousHeader) {
						// Starting from the previous header keeps the account shown so far when an
						// answer has no user object.
						ITwitterUser header = previousHeader;
						JSONObject userJson = resultJson.optJSONObject(USER_KEY);
						if (userJson != null) {
							header = new TwitterUser(userJson);
						}
						// Stays null when the answer has no tweets array, which PageFeedImpl
						// treats as nothing to append; an empty array gives an empty list.
						List<ITwitterFeedItemData> tweets = null;
						JSONArray tweetsJsonArray = resultJson.optJSONArray(TWEETS_KEY);
						if (tweetsJsonArray != null) {
							tweets = new ArrayList<ITwitterFeedItemData>();
							for (int i = 0; i < tweetsJsonArray.length(); i++) {
								// Tweets are added in the array's order, after any items from
								// earlier loads.
								tweets.add(new TwitterFeedItemData(tweetsJsonArray.optJSONObject(i)));
							}
						}
						return new Pair<ITwitterUser, List<ITwitterFeedItemData>>(header, tweets);
					}
				};
			}
			return sParseResponder;
		}
	}

	public TwitterPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	@Override
	protected ITwitterFeedData buildContentData(JSONObject feedJson) {
		// A null entry in the feeds array gives null, which addFeed skips.
		ITwitterFeedData feed = null;
		if (feedJson != null) {
			feed = new TwitterFeedDataImpl(feedJson);
		}
		return feed;
	}
}
