/*
 * Walks a view tree depth first and styles each view from the space-separated classes in its
 * String tag. Colors are found by class name in the config's "colors" object. A background becomes
 * a GradientDrawable whose color depends on the enabled state, with corner radii from a
 * round_edges class.
 */
package com.zalnovio.app.layout;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.data.initialization.AppEngine;

import org.json.JSONObject;

/**
 * Applies the colour classes that views carry in their tag: clr_*_bg sets the background colour,
 * clr_*Txt the text colour and round_edges_a_b_c_d the corner radii in dp (top-left, top-right,
 * bottom-right, bottom-left). The colours come from app.json; a disabled view shows grey.
 */
public class LayoutApplier {

	private static final String COLOR_PREFIX = "clr_";
	private static final String BACKGROUND_SUFFIX = "_bg";
	private static final String TEXT_SUFFIX = "Txt";
	private static final String ROUND_EDGES_PREFIX = "round_edges_";
	/**
	 * Background shown while the view is disabled.
	 */
	private static final int DISABLED_COLOR = Color.parseColor("#BDBDBD");

	private static final LayoutApplier sInstance = new LayoutApplier();

	public static LayoutApplier getInstance() {
		return sInstance;
	}

	public void applyColors(View root) {
		// Views whose tag is null or not a String are left alone, but their children are still
		// visited.
		if (root.getTag() instanceof String) {
			// For example, the tag "clr_main_bg round_edges_4_4_0_0" gives two classes.
			applyClasses(root, ((String) root.getTag()).trim().split("\\s+"));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyColors(group.getChildAt(i));
			}
		}
	}

	private void applyClasses(View view, String[] classes) {
		// Read for each tagged view; without a colors object, color classes are ignored.
		JSONObject colors = AppEngine.getInstance().getConfig().optJSONObject("colors");
		// Stays null unless a background class matches, so a view without one keeps its own
		// background.
		Integer background = null;
		float[] radii = null;
		for (String colorClass : classes) {
			if (colorClass.startsWith(ROUND_EDGES_PREFIX)) {
				String[] corners = colorClass.substring(ROUND_EDGES_PREFIX.length()).split("_");
				// Eight floats hold an x and a y radius per corner, and corners not named stay 0.
				// For example, round_edges_8_8 rounds only the top-left and top-right corners, by
				// 8 dp.
				radii = new float[8];
				for (int i = 0; i < corners.length && i < 4; i++) {
					// Each dp value becomes pixels for this screen and is used for both x and y.
					radii[2 * i] = radii[2 * i + 1] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(corners[i]), view.getResources().getDisplayMetrics());
				}
			} else if (colorClass.startsWith(COLOR_PREFIX) && colors != null && colors.has(colorClass)) {
				int color = Color.parseColor(colors.optString(colorClass));
				if (colorClass.endsWith(BACKGROUND_SUFFIX)) {
					background = color;
				} else if (colorClass.endsWith(TEXT_SUFFIX) && view instanceof TextView) {
					((TextView) view).setTextColor(color);
				}
			}
		}
		// Radii alone, with no background class, change nothing.
		if (background != null) {
			GradientDrawable drawable = new GradientDrawable();
			// The first matching state set wins: the not-enabled set comes first, and the empty
			// set matches any other state.
			drawable.setColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} }, new int[] { DISABLED_COLOR, background }));
			if (radii != null) {
				drawable.setCornerRadii(radii);
			}
			view.setBackground(drawable);
		}
	}
}
