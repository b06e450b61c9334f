/*
 * Builds the store's page data from the first entry of AppEngine's "pages" config and loads its
 * feeds from the local backend. load() turns each feed's asynchronous callback into a return value
 * by running the main looper until the callback fires. Tests cover parsing of items, variants and
 * sub-collections, search with sorting, cloning of page data, and failure when the backend is
 * down. Every test needs the setup in @Before, and entry() needs mRoot to be loaded.
 */
package com.zalnovio.app.pages.store.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnovio.app.Backend;
import com.zalnovio.app.MainActivity;
import com.zalnovio.app.Screen;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreItemVariant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreCatalogTest {

	private IStorePageData mPage;
	private IStoreFeedData mRoot;

	@Before
	public void startTheAppAndBuildTheStorePage() throws Exception {
		Backend.start();
		// Setting up MainActivity initialises the AppEngine config that the next line reads.
		Robolectric.buildActivity(MainActivity.class).setup();
		mPage = new StorePageDataImpl(AppEngine.getInstance().getConfig().getJSONArray("pages").getJSONObject(0));
		mRoot = mPage.getFeeds().get(0);
	}

	private static boolean load(IStoreFeedData feed) throws Exception {
		// The slot stays null until the callback runs. waitUntil throws after ten seconds if it
		// never does.
		final Boolean[] loaded = new Boolean[1];
		feed.load(success -> loaded[0] = success);
		Screen.waitUntil(() -> loaded[0] != null);
		return loaded[0];
	}

	private static List<String> ids(List<? extends IStorePageData.IStoreBaseFeedItemData> items) {
		List<String> ids = new ArrayList<String>();
		for (IStorePageData.IStoreBaseFeedItemData item : items) {
			ids.add(item.getId());
		}
		return ids;
	}

	private IStoreFeedItemData entry(String id) {
		// indexOf gives -1 for an unknown id, so get() throws.
		return mRoot.getItems().get(ids(mRoot.getItems()).indexOf(id));
	}

	@Test
	public void rootFeedLoadsAndParsesTheCollection() throws Exception {
		assertTrue(load(mRoot));
		assertEquals(Arrays.asList("tote", "tshirt", "poster", "stickers", "giftcard", "mugs"), ids(mRoot.getItems()));
		assertEquals("Shop", mRoot.getHeader().getName());
		assertEquals("$", mRoot.getHeader().getCurrencySign());

		IStoreFeedItemData tote = entry("tote");
		assertEquals(25, tote.getPriceValue(), 0);
		assertEquals("$", tote.getCurrencySign());
		assertEquals(3, tote.getImageGallery().size());
		assertEquals(4.5, tote.getShippingPrice(), 0);
		assertTrue(tote.isShippingPriceFixed());
		assertEquals(8, tote.getTaxPrice(), 0);
		// The shipping price is a fixed amount, while the tax of 8 is not fixed, so it is a rate.
		assertFalse(tote.isTaxPriceFixed());
		assertEquals("paypal-store", tote.getPaymentProviderJson().getString("providerId"));

		IStoreFeedItemData stickers = entry("stickers");
		assertEquals("", stickers.getDescription());
		assertEquals(0, stickers.getTaxPrice() + stickers.getShippingPrice(), 0);
		assertEquals(1, stickers.getPaymentProviderJson().getInt("type"));
		assertNull(entry("giftcard").getPaymentProviderJson());
		// mugs is a sub-collection entry and not an item. Its count of 3 matches the three items
		// its own feed loads.
		assertFalse(entry("mugs").isItem());
		assertEquals(3, entry("mugs").getTotalItems());
	}

	@Test
	public void variantsFallBackToTheirItem() throws Exception {
		load(mRoot);
		IStoreFeedItemData tshirt = entry("tshirt");
		assertEquals(Arrays.asList("Size", "Color"), new ArrayList<String>(tshirt.getOptions().keySet()));
		List<IStoreItemVariant> variants = (List<IStoreItemVariant>) tshirt.getVariants();
		assertEquals(Arrays.asList("tshirt-s-red", "tshirt-m-red", "tshirt-l-blue", "tshirt-s-blue"), ids(variants));
		IStoreItemVariant mRed = variants.get(1);
		// Each index points into an option list in getOptions order, so M Red reads [1, 0].
		assertEquals(Arrays.asList(1, 0), mRed.getOptionSelect());
		assertEquals(19.5, mRed.getPriceValue(), 0);
		// The variant takes its provider from the item but keeps its own shipping, tax and price.
		assertEquals(tshirt.getPaymentProviderJson(), mRed.getPaymentProviderJson());
		assertEquals(2, mRed.getShippingPrice(), 0);
		assertEquals(0, mRed.getTaxPrice(), 0);
		assertNull(mRed.getImageGallery());
		assertEquals(2, variants.get(2).getStatus());
		// The tshirt-s-blue variant gives the same gallery as its item, while M Red gives none.
		assertEquals(tshirt.getImageGallery(), variants.get(3).getImageGallery());
		assertEquals(12, ((IStoreItemVariant) entry("poster").getVariants().get(0)).getPriceValue(), 0);
	}

	@Test
	public void subCollectionLoadsItsOwnItems() throws Exception {
		load(mRoot);
		IStoreFeedData mugs = mPage.createFeed(entry("mugs"));
		assertTrue(load(mugs));
		assertEquals(Arrays.asList("coffee-mug", "tea-mug", "saucer"), ids(mugs.getItems()));
		assertEquals("Mugs", mugs.getHeader().getName());
		// A variant of the saucer item gives no gallery.
		assertNull(((IStoreItemVariant) mugs.getItems().get(2).getVariants().get(0)).getImageGallery());
	}

	@Test
	public void searchGivesTheItemsWhoseNamesHoldTheWordInTheAskedOrder() throws Exception {
		IStoreFeedData search = mPage.createSearchFeed(mRoot, "MUG");
		search.setSortParams("price", 1);
		assertTrue(load(search));
		// Matching ignores case, and only items come back: the mugs collection entry is not
		// listed, while its mugs are.
		assertEquals(Arrays.asList("tea-mug", "coffee-mug"), ids(search.getItems()));

		IStoreFeedData byName = mPage.createSearchFeed(mRoot, "co");
		byName.setSortParams("name", 0);
		load(byName);
		// "co" matches both the coffee mug and the Cotton T-Shirt.
		assertEquals(Arrays.asList("coffee-mug", "tshirt"), ids(byName.getItems()));
	}

	@Test
	public void blankSearchLoadsTheCollectionAndSortIsSentWithIt() throws Exception {
		// A search of only whitespace loads the whole root collection and still applies the sort.
		IStoreFeedData blank = mPage.createSearchFeed(mRoot, " ");
		blank.setSortParams("price", 0);
		assertTrue(load(blank));
		// With order 0, prices come out ascending: stickers at $3.5 come before tshirt at $18 and
		// tote at $25.
		assertEquals(Arrays.asList("giftcard", "mugs", "stickers", "poster", "tshirt", "tote"), ids(blank.getItems()));
	}

	@Test
	public void clonedPageHoldsTheFeedAsWell() {
		IStoreFeedData search = mPage.createSearchFeed(mRoot, "mug");
		// The clone adds the given feed after the existing ones, and the original page keeps only
		// its root.
		IStorePageData clone = mPage.cloneData(search);
		assertEquals(Arrays.asList(mRoot, search), clone.getFeeds());
		assertEquals(Arrays.asList(mRoot), mPage.getFeeds());
	}

	@Test
	public void loadWithTheStandInStoppedIsReportedAsFailed() throws Exception {
		Backend.stop();
		try {
			assertFalse(load(mRoot));
			// After a failed load the item list is left empty.
			assertTrue(mRoot.getItems().isEmpty());
		} finally {
			// The backend is restarted in finally so that later tests find it; start() returns
			// early if it already answers.
			Backend.start();
		}
	}
}
