/*
 * Makes @handles, #tags and web links in tweet text clickable and sends each pressed link, or a
 * follow request, to the in-app browser. Profile, search and follow addresses come from
 * service-map URL templates, each filled with one parameter; a plain link opens as it is.
 */
package com.zalnovio.app.pages.twitter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterUtils {

	private static final Pattern LINK_PATTERN = Pattern.compile("[@#]\\w+|https?://\\S+");
	/**
	 * Service-map keys of the URL templates for a profile, a search and a follow.
	 */
	private static final String TWITTER_PROFILE = "TWITTER_PROFILE";
	private static final String TWITTER_SEARCH = "TWITTER_SEARCH";
	private static final String TWITTER_FOLLOW = "TWITTER_FOLLOW";
	/**
	 * Parameter names that the URL templates are filled with.
	 */
	private static final String ACCOUNT_KEY = "account";
	private static final String TERM_KEY = "term";

	/**
	 * Where a link pressed in a tweet's text goes.
	 */
	public static class TwitterLinkedText {

		private final Activity mActivity;
		private final ITwitterController mController;

		public TwitterLinkedText(Activity activity, ITwitterController controller) {
			mActivity = activity;
			mController = controller;
		}

		/**
		 * Routes the link with the activity and controller captured at construction.
		 */
		public void onLinkClicked(String link) {
			onLinkPressed(mActivity, mController, link);
		}
	}

	/**
	 * Shows the text with its @handles, #tags and links clickable; the container is hidden when
	 * there is no text.
	 */
	public static void setTextLinks(TextView textView, String text, final TwitterLinkedText linkedText, View container) {
		// Blank text hides the container and returns before the text view is set, so it keeps
		// whatever text it had.
		if (Utils.Strings.isBlankString(text)) {
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = LINK_PATTERN.matcher(text);
		// Each match gets its own span, which captures that match's text for the click.
		while (matcher.find()) {
			final String link = matcher.group();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					linkedText.onLinkClicked(link);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
		// Without a movement method the spans are drawn but taps don't reach their onClick.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * An @handle opens that profile, a #tag a search and a link itself, in the in-app browser.
	 */
	public static void onLinkPressed(Activity activity, ITwitterController controller, String link) {
		String url;
		if (link.startsWith("@")) {
			// The @ is dropped for the account parameter, so "@ann" sends "ann"; a #tag keeps its
			// # in the search term.
			url = serviceUrl(TWITTER_PROFILE, ACCOUNT_KEY, link.substring(1));
		} else if (link.startsWith("#")) {
			url = serviceUrl(TWITTER_SEARCH, TERM_KEY, link);
		} else {
			url = link;
		}
		// Plain links, anything that starts with neither @ nor #, are opened unchanged; the
		// pressed text goes along as the last argument.
		Utils.Navigation.openInternalBrowser(activity, url, false, link);
	}

	public static void onFollowPressed(Activity activity, String account) {
		Utils.Navigation.openInternalBrowser(activity, serviceUrl(TWITTER_FOLLOW, ACCOUNT_KEY, account), false, account);
	}

	/**
	 * Looks up the template by key and fills the single parameter; a JSONException becomes an
	 * unchecked IllegalArgumentException, so callers need no try block.
	 */
	private static String serviceUrl(String serviceKey, String paramKey, String value) {
		try {
			String template = Injector.getInstance().inject(IServiceMap.class).getServiceEntry(serviceKey).getUrl();
			return UrlGenerator.getInstance().generateUrl(template, new JSONObject().put(paramKey, value));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
