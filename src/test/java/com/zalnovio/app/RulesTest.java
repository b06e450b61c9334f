/*
 * Checks small app helpers one at a time: URL templates, translation lookup, number formatting,
 * JSON string reads, time-ago wording and colour classes. Each test calls one helper with small
 * inputs and compares exact strings, colours or radii. The time and colour tests set up
 * MainActivity first, so those helpers run inside a started app.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.layout.LayoutApplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the pages rest on: URLs, translations, numbers, parsing, times and colours.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void urlTemplatesTakeEncodedValuesObjectsAsJsonAndNothingForMissingOnes() throws Exception {
		// "tea & cake" becomes tea+%26+cake, with the space as a plus and the ampersand escaped.
		// The nested sort object is written as JSON and then escaped. {missing} has no key, so it
		// yields an empty value and leaves "x=".
		JSONObject params = new JSONObject().put("term", "tea & cake").put("sort", new JSONObject().put("sortOrder", 1)).put("n", 3);
		assertEquals("http://h/s?q=tea+%26+cake&s=%7B%22sortOrder%22%3A1%7D&n=3&x=",
				UrlGenerator.getInstance().generateUrl("http://h/s?q={term}&s={sort}&n={n}&x={missing}", params));
	}

	@Test
	public void translationsTakeTheOverrideThenTheTableThenTheDefault() throws Exception {
		LocalizationImpl localization = new LocalizationImpl(new JSONObject().put("{$A}", "table a").put("{$B}", "table b"));
		JSONObject override = new JSONObject().put("{$A}", "override a");
		// A key in the override wins. A key not in the override falls through to the table. A key
		// in neither, with a null override, gives the default.
		assertEquals("override a", localization.getTranslatedString("{$A}", override, "default"));
		assertEquals("table b", localization.getTranslatedString("{$B}", override, "default"));
		assertEquals("default", localization.getTranslatedString("{$C}", null, "default"));
	}

	@Test
	public void numbersAreGroupedWithAtMostTwoDecimals() {
		LocalizationImpl localization = new LocalizationImpl(new JSONObject());
		// 1234.567 is rounded to two decimals and grouped with commas, giving 1,234.57. A whole
		// number keeps no decimal part.
		assertEquals("1,234.57", localization.formatNumber(1234.567f));
		assertEquals("19.99", localization.formatNumber(19.99f));
		assertEquals("56,789", localization.formatNumber(56789));
	}

	@Test
	public void stringValuesFallBackWhenTheJsonOrTheValueIsMissing() throws Exception {
		JSONObject json = new JSONObject("{\"name\": \"Tote\", \"id\": 7, \"none\": null}");
		// A number is turned into text, so 7 becomes "7". A JSON null counts as absent: the
		// one-argument form gives "", and the other form gives its fallback, even when that
		// fallback is null.
		assertEquals("Tote", ParseUtils.getStringValueNotNull(json, "name"));
		assertEquals("7", ParseUtils.getStringValueNotNull(json, "id", "fallback"));
		assertEquals("", ParseUtils.getStringValueNotNull(json, "none"));
		assertEquals("fallback", ParseUtils.getStringValueNotNull(json, "missing", "fallback"));
		assertEquals("fallback", ParseUtils.getStringValueNotNull(null, "name", "fallback"));
		assertNull(ParseUtils.getStringValueNotNull(json, "none", null));
	}

	@Test
	public void timeAgoTakesTheLargestWholeUnitInTranslatedWords() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		long now = System.currentTimeMillis();
		// Only whole units count, so one minute short of a day stays at 23 hours and does not
		// round up to a day.
		assertEquals("30 seconds ago", Utils.DateTime.toTimeAgo(now - 30500, null));
		assertEquals("5 minutes ago", Utils.DateTime.toTimeAgo(now - 5 * 60000 - 1000, null));
		assertEquals("23 hours ago", Utils.DateTime.toTimeAgo(now - 24 * 3600000 + 60000, null));
		// The override's {$TimeAgoDays} pattern replaces the wording, and its %d takes the day
		// count, 2 here.
		assertEquals("vor 2 Tagen", Utils.DateTime.toTimeAgo(now - 2 * 24 * 3600000 - 1000, new JSONObject().put("{$TimeAgoDays}", "vor %d Tagen")));
	}

	@Test
	public void colourClassesSetBackgroundTextAndCornersAndGreyOutADisabledView() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		LinearLayout button = new LinearLayout(RuntimeEnvironment.getApplication());
		// The tag holds space-separated classes: a background colour, corner radii in dp for
		// top-left, top-right, bottom-right and bottom-left, and an unknown class that must not
		// stop the others from applying.
		button.setTag("clr_contTypeA_actBtn_bg round_edges_4_0_8_0 clr_unknown_bg");
		TextView label = new TextView(button.getContext());
		label.setTag("clr_contTypeA_actBtn_hdlTxt");
		View plain = new View(button.getContext());
		button.addView(label);
		button.addView(plain);
		LayoutApplier.getInstance().applyColors(button);

		GradientDrawable background = (GradientDrawable) button.getBackground();
		assertEquals(0xFF1565C0, background.getColor().getDefaultColor());
		// A state set without state_enabled picks the disabled colour, so the drawable greys out
		// when the button is disabled.
		assertEquals(0xFFBDBDBD, background.getColor().getColorForState(new int[0], 0));
		float dp = button.getResources().getDisplayMetrics().density;
		// GradientDrawable takes an x and a y radius per corner, so 4,0,8,0 becomes eight values,
		// each scaled by the density.
		assertArrayEquals(new float[] { 4 * dp, 4 * dp, 0, 0, 8 * dp, 8 * dp, 0, 0 }, background.getCornerRadii(), 0.01f);
		assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
		assertNull(plain.getBackground());
	}
}
