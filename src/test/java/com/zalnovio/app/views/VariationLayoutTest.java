/*
 * Robolectric test of VariationLayout selection reporting. Option groups keep LinkedHashMap order
 * (Size, then Color), and each variant lists one option index per group. The callback receives the
 * matching variant only when every group is selected and the combination is offered; otherwise it
 * receives null. Unselected groups read as -1.
 */
package com.zalnovio.app.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnovio.app.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VariationLayoutTest {

	/**
	 * Holds the last value passed to the selection callback.
	 */
	private VariationLayout.IVariant mReported;

	@Test
	public void onlyAFullSelectionOfAnOfferedVariantIsReported() {
		LinkedHashMap<String, ArrayList<String>> options = new LinkedHashMap<String, ArrayList<String>>();
		options.put("Size", new ArrayList<String>(Arrays.asList("S", "M")));
		options.put("Color", new ArrayList<String>(Arrays.asList("Red", "Blue")));
		// Indices follow group order, so [0, 0] is S and Red.
		VariationLayout.IVariant smallRed = () -> new ArrayList<Integer>(Arrays.asList(0, 0));
		VariationLayout.IVariant mediumBlue = () -> new ArrayList<Integer>(Arrays.asList(1, 1));
		VariationLayout layout = new VariationLayout(RuntimeEnvironment.getApplication(), null);
		layout.populateVariants(options, new ArrayList<VariationLayout.IVariant>(Arrays.asList(smallRed, mediumBlue)), layout.getContext(), null,
				variant -> mReported = variant);
		assertArrayEquals(new int[] { -1, -1 }, layout.getVariantSelections());

		Screen.click(layout, "S");
		assertNull(mReported);
		Screen.click(layout, "Red");
		assertSame(smallRed, mReported);
		// Clicking the selected Red again clears it, which gives [0, -1] and a null report.
		Screen.click(layout, "Red");
		assertNull(mReported);
		assertArrayEquals(new int[] { 0, -1 }, layout.getVariantSelections());

		// M and Red is a full selection but no offered variant, so null is reported.
		layout.setVariantSelections(new int[] { 1, 0 });
		assertNull(mReported);
		layout.setVariantSelections(new int[] { 1, 1 });
		assertSame(mediumBlue, mReported);
	}
}
