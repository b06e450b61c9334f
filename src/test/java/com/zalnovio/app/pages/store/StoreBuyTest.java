/*
 * Drives the store item's buy flow against the local backend. A buy tap starts BrowserActivity;
 * the test fetches its checkout URL from the backend and feeds the redirect target back through
 * the browser's WebViewClient. It then reads the app's usage records from the backend's /usage
 * list. The helpers share the activity controller and the usage count taken at open(), so open()
 * must run first. The last test exercises ECommerceManager's holding of result URLs on its own.
 */
package com.zalnovio.app.pages.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalnovio.app.Backend;
import com.zalnovio.app.BrowserActivity;
import com.zalnovio.app.MainActivity;
import com.zalnovio.app.R;
import com.zalnovio.app.Screen;
import com.zalnovio.app.e_commerce.ECommerceManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreBuyTest {

	private ActivityController<MainActivity> mController;
	/**
	 * This is the number of usage records the backend held right after the page opened.
	 * Backend.start reuses a running backend, so records from earlier tests are skipped by index.
	 */
	private int mUsageBefore;

	private View open(int item) throws Exception {
		mController = Screen.open("store", item);
		mUsageBefore = new JSONArray(Backend.get("/usage")).length();
		return mController.get().findViewById(android.R.id.content);
	}

	private Intent browserIntent() {
		// Each call takes the next recorded start, so it consumes one intent, and that intent must
		// be for BrowserActivity.
		Intent browser = shadowOf(mController.get()).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		return browser;
	}

	/**
	 * Plays the checkout page's part: asks the stand-in for the checkout URL and hands the browser
	 * the URL that the page sends it to.
	 */
	private void checkout(Intent browserIntent) throws Exception {
		// Backend.request turns redirects off, so the 302 and its Location header stay readable
		// and are not followed.
		HttpURLConnection checkout = Backend.request("GET", browserIntent.getStringExtra(BrowserActivity.EXTRA_URL));
		assertEquals(302, checkout.getResponseCode());
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browserIntent).setup().get();
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		// A URL on the backend's own host is left to the web view (false). The redirect target is
		// caught (true) and closes the browser.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Backend.BASE_URL + "/checkout/next"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, checkout.getHeaderField("Location")));
		assertTrue(browser.isFinishing());
		Screen.settle();
	}

	/**
	 * Sends the app to the background and returns the usage records that the stand-in got since
	 * the page opened.
	 */
	private List<JSONObject> usageAfterBackground(int expected) throws Exception {
		// Sending the app to the background is what the records are awaited after. The expected
		// count is a lower bound, and waitUntil fails after its ten seconds if fewer arrive.
		mController.pause().stop();
		final List<JSONObject> records = new ArrayList<JSONObject>();
		Screen.waitUntil(() -> new JSONArray(Backend.get("/usage")).length() >= mUsageBefore + expected);
		// The list is read again, because it may have grown past the count that waitUntil saw.
		JSONArray all = new JSONArray(Backend.get("/usage"));
		for (int i = mUsageBefore; i < all.length(); i++) {
			records.add(all.getJSONObject(i));
		}
		return records;
	}

	@Test
	public void buyOpensTheCheckoutWhoseUnpaidAnswerComesBackAsAFailureRecord() throws Exception {
		open(0).findViewById(R.id.store_item_details_buy_button_layout).performClick();
		Intent browser = browserIntent();
		// The provider and purchase settings travel as JSON strings inside query parameters.
		Uri url = Uri.parse(browser.getStringExtra(BrowserActivity.EXTRA_URL));
		assertEquals("/checkout", url.getPath());
		assertEquals("tote", url.getQueryParameter("productId"));
		assertEquals("zalnovio-demo", url.getQueryParameter("globalAppId"));
		assertEquals("paypal-store", new JSONObject(url.getQueryParameter("provider")).getString("providerId"));
		JSONObject purchase = new JSONObject(url.getQueryParameter("purchaseParams"));
		// key_name=store is the key that ECommerceManager routes a result by, as the last test
		// shows with key_name=test.
		assertEquals("cimp://shouldclose?key_name=store&result=success", purchase.getString("successUrl"));
		assertEquals("cimp://shouldclose?key_name=store&result=fail", purchase.getString("failureUrl"));

		checkout(browser);
		assertTrue(mController.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof StoreDetailsFragment);

		List<JSONObject> records = usageAfterBackground(2);
		// There are two records: the buy start, whose event type equals the action_key in its
		// meta, and then the result.
		assertEquals(17, records.get(0).getInt("eventType"));
		assertTrue(records.get(0).getLong("timestamp") > 0);
		JSONObject start = records.get(0).getJSONObject("meta");
		// The meta is compared as a whole string, so key order and every field count, and adding
		// or reordering a field breaks this line.
		assertEquals("{\"category_key\":0,\"action_key\":17,\"status\":0,\"paymentType\":1,\"itemId\":\"tote\",\"providerType\":0,"
				+ "\"providerId\":\"paypal-store\",\"list\":false,\"isDataSelected\":false}", start.toString());
		// The result record carries status 2, where the start record carried 0.
		assertEquals(2, records.get(1).getJSONObject("meta").getInt("status"));
	}

	@Test
	public void buyWithVariantsGoesThroughTheDialogWithThePageSelection() throws Exception {
		View page = open(1);
		Screen.click(page, "S");
		Screen.click(page, "Red");
		page.findViewById(R.id.store_item_details_buy_button_layout).performClick();
		VerificationDialog dialog = (VerificationDialog) ShadowDialog.getLatestDialog();
		View dialogView = dialog.findViewById(R.id.root_layout);
		View buy = dialogView.findViewById(R.id.store_item_details_buy_button_layout);
		assertEquals("Cotton T-Shirt S Red", ((TextView) dialogView.findViewById(R.id.catalog_name)).getText().toString());
		assertEquals("$18", ((TextView) dialogView.findViewById(R.id.catalog_item_price)).getText().toString());
		assertTrue(buy.isEnabled());

		// Tapping the chosen size again clears it. The selection is then incomplete, so buy is
		// disabled and the name falls back to the item's.
		Screen.click(dialogView, "S");
		assertFalse(buy.isEnabled());
		assertEquals("Cotton T-Shirt", ((TextView) dialogView.findViewById(R.id.catalog_name)).getText().toString());
		Screen.click(dialogView, "M");
		buy.performClick();
		Screen.settle();

		assertFalse(dialog.isShowing());
		// Both the checkout intent and the page behind the dialog take the dialog's final
		// selection, M Red.
		assertEquals("tshirt-m-red", Uri.parse(browserIntent().getStringExtra(BrowserActivity.EXTRA_URL)).getQueryParameter("productId"));
		assertEquals("Cotton T-Shirt M Red", ((TextView) page.findViewById(R.id.store_item_details_title_text)).getText().toString());

		List<JSONObject> records = usageAfterBackground(2);
		assertEquals(24, records.get(0).getInt("eventType"));
		assertTrue(records.get(0).getJSONObject("meta").getBoolean("isDataSelected"));
		assertEquals("tshirt-m-red", records.get(1).getJSONObject("meta").getString("itemId"));
	}

	@Test
	public void paidCheckoutOpensTheSuccessPageOnceThePageResumes() throws Exception {
		View page = open(0);
		// This makes the backend answer later checkouts as paid; only the 200 reply is checked
		// here.
		assertEquals(200, Backend.request("POST", "/checkout/answer-paid").getResponseCode());
		page.findViewById(R.id.store_item_details_buy_button_layout).performClick();
		// The page is paused before the browser hands the result over, so it is inactive then, and
		// the success page must wait for resume.
		mController.pause();
		checkout(browserIntent());
		assertTrue(mController.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof StoreDetailsFragment);

		mController.resume();
		Screen.settle();
		assertTrue(mController.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof StoreSuccessFragment);
		List<String> texts = Screen.texts(mController.get().findViewById(android.R.id.content));
		assertEquals("Canvas Tote Bag", texts.get(0));
		assertEquals("Thank you! Your purchase went through.", texts.get(1));
	}

	@Test
	public void soldOutItemCannotBeBought() throws Exception {
		View buy = open(2).findViewById(R.id.store_item_details_buy_button_layout);
		assertEquals("Sold out", ((TextView) buy.findViewById(R.id.store_item_details_buynow_text)).getText().toString());
		assertFalse(buy.isEnabled());
		long now = SystemClock.uptimeMillis();
		// Raw down and up touches are used because performClick runs the click listener even on a
		// disabled view. Touches on a disabled view do not click.
		buy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		buy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Screen.settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(mController.get()).getNextStartedActivity());
	}

	@Test
	public void resultWaitsUntilItsPageIsActive() {
		final List<String> delivered = new ArrayList<String>();
		final boolean[] active = { false };
		// A hand-made implementer is registered under the key "test", and the test flips its
		// active flag.
		ECommerceManager.getInstance().setImplementer("test", new ECommerceManager.ECommerceImplementer() {
			@Override
			public boolean isActive() {
				return active[0];
			}

			@Override
			public boolean sendInternalMessage(String value) {
				return delivered.add(value);
			}
		});
		ECommerceManager.getInstance().handleResultUrl("cimp://shouldclose?key_name=test&result=success");
		ECommerceManager.getInstance().handleResultUrl("cimp://shouldclose?key_name=other&result=fail");
		// Nothing is delivered while the implementer reports inactive.
		assertTrue(delivered.isEmpty());
		active[0] = true;
		// Two refreshes after activation still give one delivery: the held result is handed over
		// once. The result keyed "other" never reaches this implementer.
		ECommerceManager.getInstance().refresh();
		ECommerceManager.getInstance().refresh();
		assertEquals(1, delivered.size());
		assertEquals("success", Uri.parse(delivered.get(0)).getQueryParameter("result"));
	}
}
