/*
 * Robolectric tests that open the twitter page at a given feed item and check the tweet detail
 * screen: its shown texts, the clickable spans in the tweet text, the buttons, the options menu,
 * multi-pane action handling, recreation and right-to-left layout. Each click is checked by
 * reading the intent it started. Shares go through a chooser, whose wrapped intent carries the
 * text in EXTRA_TEXT, and every other action opens the browser with BrowserActivity.EXTRA_URL. The
 * fields are set by open and read by started and the menu checks, so every test calls open before
 * anything else.
 */
package com.zalnovio.app.pages.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.app.BrowserActivity;
import com.zalnovio.app.MainActivity;
import com.zalnovio.app.R;
import com.zalnovio.app.Screen;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.pages.IPageEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TwitterDetailsTest {

	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	/**
	 * Stores the controller and activity for later use, and returns the content root so that
	 * Screen helpers search only inside the page.
	 */
	private View open(int item) throws Exception {
		mController = Screen.open("twitter", item);
		mActivity = mController.get();
		return mActivity.findViewById(android.R.id.content);
	}

	/**
	 * What the last click started: the browser's URL, or the shared text of the share chooser.
	 */
	private String started() {
		// Each call takes the next intent off the shadow's queue, so calls must match the clicks
		// one for one and in the same order.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			return ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		}
		return intent.getStringExtra(BrowserActivity.EXTRA_URL);
	}

	@Test
	public void retweetShowsItsUserCountsRetweeterAndClickableText() throws Exception {
		View page = open(0);
		// The expected age label is whole days since a fixed instant, found by integer division by
		// 86,400,000 ms; for example, 3.9 days elapsed gives "3 days ago".
		long days = (System.currentTimeMillis() - 1765584000000L) / (24 * 3600 * 1000);
		// Screen.texts lists the page's texts in view order, so this also pins the layout order;
		// the counts are expected with a grouping separator ("1,510").
		assertEquals(Arrays.asList("Jane Designer", "@designer_jane", "Follow", "420", "Tweets", "1,510", "Followers", "Retweeted by", "zalnovio",
				"Our new tote bags are in! Designed by @designer_jane #handmade https://example.com/totes", days + " days ago"), Screen.texts(page));

		TextView text = page.findViewById(R.id.twitter_details_page_description);
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		// The spans come in text order: the mention, then the hashtag, whose search URL encodes
		// '#' as %23, then the plain URL.
		assertEquals(3, links.length);
		links[0].onClick(text);
		assertEquals("https://twitter.com/designer_jane", started());
		links[1].onClick(text);
		assertEquals("https://twitter.com/search?q=%23handmade", started());
		links[2].onClick(text);
		assertEquals("https://example.com/totes", started());

		Screen.click(page, "zalnovio");
		assertEquals("https://twitter.com/zalnovio", started());
		Screen.click(page, "Follow");
		assertEquals("https://twitter.com/intent/follow?screen_name=designer_jane", started());
		page.findViewById(R.id.share_button).performClick();
		assertEquals("Our new tote bags are in! https://example.com/totes", started());

		Menu menu = shadowOf(mActivity).getOptionsMenu();
		assertEquals("Share", menu.getItem(0).getTitle());
		assertEquals("Follow", menu.getItem(1).getTitle());
		// clickMenuItem takes a menu item id, not a position; the asserts show that id 3 shares
		// and id 6 follows.
		shadowOf(mActivity).clickMenuItem(3);
		assertEquals("Our new tote bags are in! https://example.com/totes", started());
		shadowOf(mActivity).clickMenuItem(6);
		assertEquals("https://twitter.com/intent/follow?screen_name=designer_jane", started());
	}

	@Test
	public void ownTweetWithoutCountsOrShareInfoHidesThem() throws Exception {
		View page = open(1);
		assertEquals(Arrays.asList("Zalnovio", "@zalnovio", "Follow", "The shop opens late this Saturday."), Screen.texts(page).subList(0, 4));
		assertEquals(View.GONE, page.findViewById(R.id.twitter_list_header_tweets_string).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.twitter_details_retweeter_container).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.share_button).getVisibility());
		// With no share info, only the Follow item remains in the menu.
		assertEquals(1, shadowOf(mActivity).getOptionsMenu().size());
		shadowOf(mActivity).clickMenuItem(6);
		// Here the account name keeps its '@', which the follow URL encodes as %40.
		assertEquals("https://twitter.com/intent/follow?screen_name=%40zalnovio", started());
		// Proves the follow click started exactly one activity.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void multiPaneDisplayKeepsTheOtherPanesActionsOnResume() throws Exception {
		open(1);
		TwitterDetailsFragment page = (TwitterDetailsFragment) mActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The action comes from another pane, and its id 9 differs from the page's own share and
		// follow ids.
		mActivity.addAction(new IPageEnvironment.Action.Builder().setActionTitle("Other", null).setActionId(9).build());
		page.setMultiPaneDisplay(true);
		mController.pause().resume();
		Screen.settle();
		// In multi-pane mode a resume keeps the other pane's action next to Follow; in single-pane
		// mode it is dropped, which leaves one item.
		assertEquals(2, shadowOf(mActivity).getOptionsMenu().size());
		page.setMultiPaneDisplay(false);
		mController.pause().resume();
		Screen.settle();
		assertEquals(1, shadowOf(mActivity).getOptionsMenu().size());
	}

	@Test
	public void theTweetShowsAgainWhenTheActivityIsRecreated() throws Exception {
		open(1);
		// The fragment is rebuilt by recreation, and the tweet text must appear again in the new
		// activity's content.
		mActivity = mController.recreate().get();
		Screen.waitUntil(() -> Screen.find(mActivity.findViewById(android.R.id.content), "The shop opens late this Saturday.") != null);
	}

	@Test
	public void rtlSettingUsesTheRtlLayout() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		AppEngine.getInstance().getConfig().put("rtl", true);
		try {
			assertEquals(View.LAYOUT_DIRECTION_RTL, open(0).findViewById(R.id.twitter_details_page_time).getLayoutDirection());
		} finally {
			// The flag is reset even when the assertion fails.
			AppEngine.getInstance().getConfig().put("rtl", false);
		}
	}
}
