/*
 * Static helpers grouped by area: text, logging, relative times, opening the gallery and browser
 * screens, and sharing. The time and share texts come from the ILocalization in the Injector, so
 * it must be registered before those helpers run.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.androidquery.AQuery;
import com.zalnovio.app.core.Injector;

import org.json.JSONObject;

public class Utils {

	private static final String LMS_SHARE_BUTTON_TEXT = "{$HtmlTextShareButtonText}";

	public static class Strings {

		public static boolean isBlankString(String text) {
			// Null and whitespace-only text both count as blank.
			return text == null || text.trim().length() == 0;
		}

		public static String stripHTMLTags(String html) {
			// Removes anything from < to the next >, then turns &nbsp; into spaces; other entities
			// stay. For example "<b>Hi</b>&nbsp;there" gives "Hi there".
			return html == null ? null : html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
		}
	}

	public static class Log {

		public static void e(String tag, String message, Throwable throwable) {
			android.util.Log.e(tag, message, throwable);
		}
	}

	public static class DateTime {

		/**
		 * Units in milliseconds.
		 */
		private static final long SECOND = 1000;
		private static final long MINUTE = 60 * SECOND;
		private static final long HOUR = 60 * MINUTE;
		private static final long DAY = 24 * HOUR;

		/**
		 * "5 minutes ago": the largest whole unit, with the unit's translated text.
		 */
		public static String toTimeAgo(long timeInMillis, JSONObject overrideTranslation) {
			// Clamped at 0, so a time in the future reads as 0 seconds ago.
			long age = Math.max(0, System.currentTimeMillis() - timeInMillis);
			String key;
			long count;
			// Picks the largest unit the age reaches. For example 5,400,000 ms is not under HOUR
			// but is under DAY, so count = 5,400,000 / HOUR = 1.
			if (age < MINUTE) {
				key = "{$TimeAgoSeconds}";
				count = age / SECOND;
			} else if (age < HOUR) {
				key = "{$TimeAgoMinutes}";
				count = age / MINUTE;
			} else if (age < DAY) {
				key = "{$TimeAgoHours}";
				count = age / HOUR;
			} else {
				key = "{$TimeAgoDays}";
				count = age / DAY;
			}
			// The translation is a format string for the count; without one, "%d" gives just the
			// number, such as "1".
			return String.format(Injector.getInstance().inject(ILocalization.class).getTranslatedString(key, overrideTranslation, "%d"), count);
		}
	}

	public static class Navigation {

		/**
		 * The full-screen gallery at the given image, showing each image's title and description.
		 * thumbnailUrls, links, overrideTranslation and analyticsLabel are not used by this gallery.
		 */
		public static void showGallery(Activity activity, int index, String[] imageUrls, String[] thumbnailUrls, String[] titles, String[] descriptions,
				String[] links, JSONObject overrideTranslation, String analyticsLabel) {
			Intent intent = new Intent(activity, GalleryActivity.class);
			// Only the images, captions and index reach the gallery.
			intent.putExtra(GalleryActivity.EXTRA_URLS, imageUrls);
			intent.putExtra(GalleryActivity.EXTRA_TITLES, titles);
			intent.putExtra(GalleryActivity.EXTRA_DESCRIPTIONS, descriptions);
			intent.putExtra(GalleryActivity.EXTRA_INDEX, index);
			activity.startActivity(intent);
		}

		/**
		 * The in-app browser; with handleResultUrls a cimp://shouldclose URL goes to the
		 * ECommerceManager and closes it.
		 */
		public static void openInternalBrowser(Activity activity, String url, boolean handleResultUrls, String title) {
			Intent intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra(BrowserActivity.EXTRA_URL, url);
			// BrowserActivity reads this with false as its default.
			intent.putExtra(BrowserActivity.EXTRA_HANDLE_RESULT_URLS, handleResultUrls);
			intent.putExtra(BrowserActivity.EXTRA_TITLE, title);
			activity.startActivity(intent);
		}
	}

	public static class UI {

		/**
		 * The system share chooser for the text; a blank title takes the translated share text.
		 */
		public static void openShareIntent(String shareInfo, String title, Activity activity, JSONObject overrideTranslation) {
			if (Strings.isBlankString(title)) {
				// Null fallback, so the title stays null when there is no share-text translation.
				title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_SHARE_BUTTON_TEXT, overrideTranslation, null);
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, shareInfo);
			// The chooser's title is the given text, or else the translated one.
			activity.startActivity(Intent.createChooser(send, title));
		}

		/**
		 * Shows and wires the page's share button; hidden without share info.
		 */
		public static void addShareButton(final String shareInfo, AQuery aq, final Activity activity, final JSONObject overrideTranslation) {
			if (Strings.isBlankString(shareInfo)) {
				// Without share info the button is hidden rather than shown without an action.
				aq.id(R.id.share_button).gone();
			} else {
				aq.id(R.id.share_button).visible().clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null title, so the chooser shows the translated share text.
						openShareIntent(shareInfo, null, activity, overrideTranslation);
					}
				});
			}
		}
	}
}
