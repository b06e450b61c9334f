/*
 * Opens store items by index against the local backend and checks what the details page shows:
 * texts in screen order, the colours of the buy button and the description fold. It also covers
 * the image counter and gallery, related items, variant selection, the share menu, recreation and
 * right-to-left layout. Item indexes match the catalog order checked in StoreCatalogTest: 0 tote,
 * 1 tshirt, 2 poster, 3 stickers, 4 giftcard. The helpers below read from mActivity, so open()
 * must run before them.
 */
package com.zalnovio.app.pages.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.GalleryActivity;
import com.zalnovio.app.MainActivity;
import com.zalnovio.app.R;
import com.zalnovio.app.Screen;
import com.zalnovio.app.data.initialization.AppEngine;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailsTest {

	private MainActivity mActivity;

	/**
	 * This also stores the activity that view(), text() and texts() read from.
	 */
	private MainActivity open(int item) throws Exception {
		mActivity = Screen.open("store", item).get();
		return mActivity;
	}

	private View view(int id) {
		return mActivity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private List<String> texts() {
		return Screen.texts(view(android.R.id.content));
	}

	@Test
	public void firstItemShowsNamePriceShippingTaxDescriptionAndRelatedItems() throws Exception {
		open(0);
		List<String> texts = texts();
		// Shipping is fixed for this item and shows as an amount, $4.5. Tax is not fixed and shows
		// as a percentage, 8%.
		assertEquals(Arrays.asList("1/3", "Canvas Tote Bag", "$25", "Buy now with", "Shipping", "$4.5", "Tax", "8%", "Description"), texts.subList(0, 9));
		assertTrue(texts.get(9).startsWith("A roomy canvas tote"));
		// The related list leaves out the tote itself and ends before the mugs collection.
		assertEquals(Arrays.asList("Read more", "More from the same", "Cotton T-Shirt", "Limited Poster", "Sticker Pack", "Gift Card"), texts.subList(10, 16));
		assertEquals(View.VISIBLE, view(R.id.store_item_details_paypal_icon).getVisibility());
		// This buy button colour goes with the item's paypal-store provider; the stickers item's
		// other provider gets another colour.
		assertEquals(0xFFFFC439, ((GradientDrawable) view(R.id.store_item_details_buy_button_layout).getBackground()).getColor().getDefaultColor());
		assertEquals(0xFF111111, ((TextView) view(R.id.store_item_details_buynow_text)).getCurrentTextColor());
	}

	@Test
	public void readMoreShowsTheWholeDescriptionAndReadLessFoldsIt() throws Exception {
		open(0);
		TextView description = (TextView) view(R.id.store_item_details_desc_text);
		// Folded means four lines; unfolding lifts the limit to Integer.MAX_VALUE.
		assertEquals(4, description.getMaxLines());
		int folded = description.getHeight();
		Screen.click(view(android.R.id.content), "Read more");
		// A layout pass has to run before the taller height can be measured.
		Screen.settle();
		assertEquals(Integer.MAX_VALUE, description.getMaxLines());
		assertTrue(description.getHeight() > folded);
		Screen.click(view(android.R.id.content), "Read less");
		assertEquals(4, description.getMaxLines());
	}

	@Test
	public void counterFollowsThePagerAndATapOpensTheGalleryThere() throws Exception {
		open(0);
		ViewPager pager = (ViewPager) view(R.id.store_item_details_image_pager);
		// The counter is 1-based, so pager index 2 reads "3/3".
		pager.setCurrentItem(2);
		assertEquals("3/3", text(R.id.store_item_details_image_index));
		// The gallery index comes from the pager's current item, not from which child was tapped.
		pager.getChildAt(0).performClick();
		Intent gallery = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getIntExtra(GalleryActivity.EXTRA_INDEX, -1));
		assertEquals(3, gallery.getStringArrayExtra(GalleryActivity.EXTRA_URLS).length);
		GalleryActivity shown = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, ((ViewPager) root.getChildAt(0)).getCurrentItem());
		assertTrue(Screen.texts(shown.getWindow().getDecorView()).contains("Canvas Tote Bag"));
	}

	@Test
	public void relatedItemOpensItsOwnPage() throws Exception {
		open(0);
		// Only the related-items list is searched, so the tap cannot hit the same text elsewhere
		// on the page.
		Screen.click(view(R.id.store_item_related_items), "Sticker Pack");
		Screen.settle();
		assertEquals("Sticker Pack", text(R.id.store_item_details_title_text));
		// The newly shown item is left out of its own related list.
		assertNull(Screen.find(view(R.id.store_item_related_items), "Sticker Pack"));
	}

	@Test
	public void blankDescriptionAndNoTaxesHideTheirRowsAndOtherProvidersBuyPlainly() throws Exception {
		open(3);
		// An empty description and zero tax and shipping remove their rows. The button reads "Buy
		// now" without a provider suffix.
		assertEquals(Arrays.asList("Sticker Pack", "$3.5", "Buy now", "More from the same"), texts().subList(0, 4));
		assertEquals(View.GONE, view(R.id.store_item_details_paypal_icon).getVisibility());
		assertEquals(0xFF1565C0, ((GradientDrawable) view(R.id.store_item_details_buy_button_layout).getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void itemWithoutProviderHidesTheBuyButtonAndShowsThePadding() throws Exception {
		// The gift card has no payment provider, so the button is hidden and the price padding
		// takes its place.
		open(4);
		assertEquals(View.GONE, view(R.id.store_item_details_buy_button_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.store_item_details_price_padding).getVisibility());
	}

	@Test
	public void fullVariantSelectionShowsTheVariantAndClearingShowsTheItem() throws Exception {
		open(1);
		View variants = view(R.id.variants_layout);
		Screen.click(variants, "M");
		// A size alone is an incomplete selection, so the title stays the item's.
		assertEquals("Cotton T-Shirt", text(R.id.store_item_details_title_text));
		Screen.click(variants, "Red");
		assertEquals("Cotton T-Shirt M Red", text(R.id.store_item_details_title_text));
		// M Red has its own price and shipping. Its tax is 0, so the tax row is hidden, and its
		// images come from the item's two.
		assertEquals("$19.5", text(R.id.store_item_details_price_value));
		assertEquals("$2", text(R.id.store_item_details_shipping_price_value));
		assertEquals(View.GONE, view(R.id.store_item_tax_layout).getVisibility());
		assertEquals("1/2", text(R.id.store_item_details_image_index));
		ViewPager pager = (ViewPager) view(R.id.store_item_details_image_pager);
		pager.setCurrentItem(1);

		Screen.click(variants, "M");
		Screen.click(variants, "S");
		assertEquals("Cotton T-Shirt S Red", text(R.id.store_item_details_title_text));
		// Once the selection is S Red, the counter is empty. A tap opens the gallery at index 0,
		// not at page 1 where the pager was moved.
		assertEquals("", text(R.id.store_item_details_image_index));
		pager.getChildAt(0).performClick();
		assertEquals(0, shadowOf(mActivity).getNextStartedActivity().getIntExtra(GalleryActivity.EXTRA_INDEX, -1));

		// Clearing the size brings back the item's own price, tax percentage and counter.
		Screen.click(variants, "S");
		assertEquals("Cotton T-Shirt", text(R.id.store_item_details_title_text));
		assertEquals("$18", text(R.id.store_item_details_price_value));
		assertEquals("5%", text(R.id.store_item_details_tax_value));
		assertEquals("1/2", text(R.id.store_item_details_image_index));
	}

	@Test
	public void shareActionOpensTheChooserForTheItem() throws Exception {
		open(0);
		// The share action has menu id 3, and the test clicks it by that id.
		assertEquals("Share", shadowOf(mActivity).getOptionsMenu().findItem(3).getTitle());
		shadowOf(mActivity).clickMenuItem(3);
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Canvas Tote Bag\nA roomy canvas tote"));
	}

	@Test
	public void theItemShowsAgainWhenTheActivityIsRecreated() throws Exception {
		// After recreation the page is built again asynchronously, so the test waits for the name
		// to appear.
		mActivity = Screen.open("store", 0).recreate().get();
		Screen.waitUntil(() -> Screen.find(view(android.R.id.content), "Canvas Tote Bag") != null);
	}

	@Test
	public void rtlSettingUsesTheRtlLayout() throws Exception {
		// MainActivity is set up first so that AppEngine's config exists before it is changed.
		Robolectric.buildActivity(MainActivity.class).setup();
		AppEngine.getInstance().getConfig().put("rtl", true);
		try {
			open(0);
			assertEquals(View.LAYOUT_DIRECTION_RTL, view(R.id.store_item_details_title_text).getLayoutDirection());
		} finally {
			// The config belongs to AppEngine's shared instance, so the flag is reset even when
			// the assertion fails.
			AppEngine.getInstance().getConfig().put("rtl", false);
		}
	}
}
