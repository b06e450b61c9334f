/*
 * Serves the store pages around one feed: it lists related items as tappable rows, shares an item
 * as text, and opens the details and success pages. Tapping a related row first sets that item as
 * the feed's current item and then opens a details page built on this controller, so that page can
 * read the item from the shared feed. Both pages open in place of the activity's content and join
 * the back stack.
 */
package com.zalnovio.app.pages.store;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreBaseFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;

/**
 * The store page's controller: its feed, and the pages that open from an item.
 */
public class StoreController implements IStoreController {

	/**
	 * Localization key for the share chooser's title, looked up with the feed's custom translation
	 * as the override.
	 */
	private static final String LMS_SHARE_BUTTON = "{$HtmlTextFavoritesShareButton}";

	private final IStoreFeedData mFeed;

	public StoreController(IStoreFeedData feed) {
		mFeed = feed;
	}

	@Override
	public IStoreFeedData getActiveFeed() {
		return mFeed;
	}

	@Override
	public boolean getRelatedItems(IStoreFeedItemData entry, View container, int max, final Activity activity) {
		// container must be a ViewGroup; its old rows are removed first, so repeated calls don't
		// add rows twice.
		ViewGroup list = (ViewGroup) container;
		list.removeAllViews();
		for (final IStoreFeedItemData item : mFeed.getItems()) {
			// Checked before each item, so max 0 adds nothing and returns false; with max 3 the
			// loop stops once three rows exist.
			if (list.getChildCount() == max) {
				break;
			}
			// Leaves out entries that are not items and the entry being shown, compared by equals.
			if (item.isItem() && !item.equals(entry)) {
				TextView row = new TextView(activity);
				row.setText(item.getName());
				// 8 dp in pixels, e.g. 16 px at density 2.
				int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
				row.setPadding(0, padding, 0, padding);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mFeed.setCurrentFeedItem(item);
						showPage(activity, new StoreDetailsFragment(StoreController.this));
					}
				});
				list.addView(row);
			}
		}
		return list.getChildCount() > 0;
	}

	@Override
	public void executeShare(Activity activity, IStoreFeedItemData item, boolean includeDescription) {
		String text = item.getName();
		String description = Utils.Strings.stripHTMLTags(item.getDescription());
		// Stripped of HTML tags first; the description is added on a new line only when asked for
		// and not blank.
		if (includeDescription && !Utils.Strings.isBlankString(description)) {
			text += "\n" + description;
		}
		String title = Injector.getInstance().inject(ILocalization.class).getTranslatedString(LMS_SHARE_BUTTON, mFeed.getCustomTranslation(), null);
		Utils.UI.openShareIntent(text, title, activity, mFeed.getCustomTranslation());
	}

	@Override
	public void openSuccessFragment(Activity activity, IStoreBaseFeedItemData boughtEntry) {
		showPage(activity, new StoreSuccessFragment(boughtEntry.getName(), mFeed.getCustomTranslation()));
	}

	/**
	 * activity must be a FragmentActivity or the cast throws; the back stack entry lets Back
	 * return to the page before.
	 */
	private void showPage(Activity activity, Fragment page) {
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).addToBackStack(null).commit();
	}
}
