/*
 * Builds the app's shared objects before any page. AppEngine reads app.json, then the
 * localization, the service map and the analytics are registered in the Injector for the pages to
 * fetch. The page chosen from the config's pages array is built as twitter or store data and its
 * first feed loads; only a successful load puts the details fragment on screen. Fragments add or
 * clear page actions here, and each change rebuilds the options menu. Held analytics are sent when
 * the activity stops.
 */
package com.zalnovio.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalnovio.app.Analytics.AnalyticsImpl;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.ServiceMapImpl;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.store.StoreController;
import com.zalnovio.app.pages.store.StoreDetailsFragment;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.pages.store.data.StorePageDataImpl;
import com.zalnovio.app.pages.twitter.TwitterController;
import com.zalnovio.app.pages.twitter.TwitterDetailsFragment;
import com.zalnovio.app.pages.twitter.data.ITwitterPageData.ITwitterFeedData;
import com.zalnovio.app.pages.twitter.data.TwitterPageDataImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start: loads app.json, registers the implementations, builds the page that the intent names
 * (the first when none), loads its first feed and shows the details page of the feed's item at the
 * intent's index (the first when none; for the store, counting only the entries that are items).
 * The page's actions show as options-menu items.
 */
public class MainActivity extends FragmentActivity implements IPageEnvironment {

	/**
	 * Page id to open, matched against each page's "id".
	 */
	public static final String EXTRA_PAGE = "page";
	/**
	 * Position among the feed's shown items, not among all entries.
	 */
	public static final String EXTRA_ITEM = "item";

	/**
	 * Any other type, or none, is built as a store page.
	 */
	private static final String TWITTER_PAGE_TYPE = "twitter";

	/**
	 * Turned into menu items by onCreateOptionsMenu each time invalidateOptionsMenu runs.
	 */
	private final List<Action> mActions = new ArrayList<Action>();
	/**
	 * Kept so onStop can dispatch; it stays null if start failed before it was made.
	 */
	private AnalyticsImpl mAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppEngine engine = AppEngine.getInstance();
			// Must run first, because getConfig and getAppId read what init loaded.
			engine.init(this);
			JSONObject config = engine.getConfig();
			Injector injector = Injector.getInstance();
			injector.register(IAppData.class, engine);
			injector.register(ILocalization.class, new LocalizationImpl(config.getJSONObject("translations")));
			injector.register(IServiceMap.class, new ServiceMapImpl(config.getJSONObject("services")));
			mAnalytics = new AnalyticsImpl();
			// Set before registering, so a page fetching analytics gets one that knows its usage
			// service.
			mAnalytics.setData(config.getJSONObject("analytics"));
			injector.register(IAnalytics.class, mAnalytics);
			openPage(findPage(config.getJSONArray("pages"), getIntent().getStringExtra(EXTRA_PAGE)), getIntent().getIntExtra(EXTRA_ITEM, 0));
		} catch (Exception e) {
			Utils.Log.e(getClass().getSimpleName(), "onCreate", e);
		}
	}

	/**
	 * Linear search by id; a null or unknown id falls back to the first page.
	 */
	private static JSONObject findPage(JSONArray pages, String pageId) {
		for (int i = 0; i < pages.length(); i++) {
			if (pages.optJSONObject(i).optString("id").equals(pageId)) {
				return pages.optJSONObject(i);
			}
		}
		return pages.optJSONObject(0);
	}

	private void openPage(JSONObject page, int index) {
		if (TWITTER_PAGE_TYPE.equals(page.optString("type"))) {
			// Only the page's first feed is used.
			ITwitterFeedData feed = new TwitterPageDataImpl(page).getFeeds().get(0);
			loadAndShow(feed, index, new TwitterDetailsFragment(new TwitterController(feed)));
		} else {
			IStoreFeedData feed = new StorePageDataImpl(page).getFeeds().get(0);
			loadAndShow(feed, index, new StoreDetailsFragment(new StoreController(feed)));
		}
	}

	private <I> void loadAndShow(final IPageData.IPageFeedData<?, I> feed, final int index, final Fragment details) {
		feed.load(new IPageData.ILoadListener() {
			@Override
			public void onLoaded(boolean success) {
				// After a failed load nothing is shown.
				if (success) {
					List<I> items = new ArrayList<I>();
					for (I item : feed.getItems()) {
						// Store entries whose isItem is false are skipped, so index counts items
						// only. For example, entries [non-item, A, B] with index 1 pick B. Twitter
						// items all pass.
						if (!(item instanceof IStoreFeedItemData) || ((IStoreFeedItemData) item).isItem()) {
							items.add(item);
						}
					}
					// The current item is set before the fragment is committed, so the details
					// page finds it when it starts.
					feed.setCurrentFeedItem(items.get(index));
					// The details page replaces the activity's whole content view.
					getSupportFragmentManager().beginTransaction().replace(android.R.id.content, details).commit();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mAnalytics != null) {
			// Sends the held records each time the activity stops, for example when it goes to the
			// background.
			mAnalytics.dispatch();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		for (Action action : mActions) {
			// The action's priority orders it in the menu; its id is used again to match the
			// press.
			MenuItem item = menu.add(Menu.NONE, action.getId(), action.getPriority(), action.getTitle());
			// An icon of 0 means none.
			if (action.getIcon() != 0) {
				item.setIcon(action.getIcon());
			}
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		for (Action action : mActions) {
			if (action.getId() == item.getItemId()) {
				action.getResponder().onActionPressed(action);
				// The first action with the matching id handles the press; addAction keeps ids
				// unique.
				return true;
			}
		}
		// Unmatched items get the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void addAction(Action action) {
		// Walks backwards so removing by index skips no entry.
		for (int i = mActions.size() - 1; i >= 0; i--) {
			if (mActions.get(i).getId() == action.getId()) {
				mActions.remove(i);
			}
		}
		mActions.add(action);
		// Makes the system call onCreateOptionsMenu again with the new list.
		invalidateOptionsMenu();
	}

	@Override
	public void addActions(List<Action> actions) {
		for (Action action : actions) {
			addAction(action);
		}
	}

	@Override
	public void clearActions() {
		mActions.clear();
		invalidateOptionsMenu();
	}
}
