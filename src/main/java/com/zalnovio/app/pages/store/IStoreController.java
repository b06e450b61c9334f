package com.zalnovio.app.pages.store;

import android.app.Activity;
import android.view.View;

import com.zalnovio.app.pages.store.data.IStorePageData.IStoreBaseFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;

/**
 * What the store's pages ask of the page that hosts them.
 */
public interface IStoreController {

	/**
	 * The feed whose items the store pages list and open.
	 */
	IStoreFeedData getActiveFeed();

	/**
	 * Fills the container with up to max other items of the feed, each opening its own details
	 * page; false when there are none.
	 */
	boolean getRelatedItems(IStoreFeedItemData entry, View container, int max, Activity activity);

	/**
	 * includeDescription adds the item's description after its name.
	 */
	void executeShare(Activity activity, IStoreFeedItemData item, boolean includeDescription);

	/**
	 * Opens the page shown after boughtEntry was bought.
	 */
	void openSuccessFragment(Activity activity, IStoreBaseFeedItemData boughtEntry);
}
