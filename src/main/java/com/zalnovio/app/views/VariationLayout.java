/*
 * Lays out one name label and one row of tappable value labels per option, in the map's iteration
 * order, and keeps the chosen value index of each option in mSelections. Each tap and each
 * setVariantSelections call redraws the highlight and then tells the listener the first matching
 * variant. populateVariants must run first; it clears every selection and redraws without calling
 * the listener.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A row per option, where the user picks one of its values or none (a second tap on the chosen
 * value clears it). When every option has a value, the variant whose option selection equals it
 * is reported to the listener, else null.
 */
public class VariationLayout extends LinearLayout {

	/**
	 * Selection index for an option with no value chosen.
	 */
	private static final int NONE = -1;
	private static final int SELECTED_COLOR = Color.parseColor("#1565C0");
	private static final int UNSELECTED_COLOR = Color.parseColor("#EEEEEE");

	public interface IVariant {
		ArrayList<Integer> getOptionSelect();
	}

	public interface VariantSelectedListener {
		void onVariantSelected(IVariant variant);
	}

	/**
	 * One row of value labels per option, in the same order as mSelections, so showSelections
	 * indexes both by option.
	 */
	private final ArrayList<LinearLayout> mValueRows = new ArrayList<LinearLayout>();
	private ArrayList<? extends IVariant> mVariants = new ArrayList<IVariant>();
	private VariantSelectedListener mListener;
	/**
	 * For options size and colour with values [S, M] and [red, blue], picking M and red gives [1,
	 * 0]; starts empty until populateVariants sizes it.
	 */
	private int[] mSelections = new int[0];

	public VariationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * overrideTranslation is not needed here: option names and values are shown as the store
	 * gives them.
	 */
	public void populateVariants(LinkedHashMap<String, ArrayList<String>> options, ArrayList<? extends IVariant> variants, Context context,
			JSONObject overrideTranslation, VariantSelectedListener listener) {
		removeAllViews();
		mValueRows.clear();
		// Kept as given, not copied, and searched at each selection change.
		mVariants = variants;
		mListener = listener;
		// One slot per option, all set to NONE, so nothing is chosen after repopulating.
		mSelections = new int[options.size()];
		Arrays.fill(mSelections, NONE);
		int option = 0;
		for (Map.Entry<String, ArrayList<String>> entry : options.entrySet()) {
			TextView name = new TextView(context);
			name.setText(entry.getKey());
			addView(name);
			LinearLayout values = new LinearLayout(context);
			for (int value = 0; value < entry.getValue().size(); value++) {
				// Each value view captures its option and value index for its click handler.
				values.addView(createValueView(context, entry.getValue().get(value), option, value));
			}
			addView(values);
			mValueRows.add(values);
			option++;
		}
		// Only redraws; the listener first hears of a variant after a tap or setVariantSelections.
		showSelections();
	}

	private TextView createValueView(Context context, String text, final int option, final int value) {
		TextView view = new TextView(context);
		view.setText(text);
		// 8 dp in pixels; the vertical padding is half of it, e.g. 16 px and 8 px at density 2.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding / 2, padding, padding / 2);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMarginEnd(padding);
		view.setLayoutParams(params);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the chosen value sets NONE; tapping another value replaces the choice.
				mSelections[option] = (mSelections[option] == value) ? NONE : value;
				onSelectionChanged();
			}
		});
		return view;
	}

	public void setVariantSelections(int[] selections) {
		// A null array or one of another length is ignored, yet the listener is still told the
		// current match; an accepted array is cloned, so later changes by the caller have no
		// effect.
		if (selections != null && selections.length == mSelections.length) {
			mSelections = selections.clone();
		}
		onSelectionChanged();
	}

	public int[] getVariantSelections() {
		// A copy, so callers can't change the selections behind the view.
		return mSelections.clone();
	}

	private void showSelections() {
		for (int option = 0; option < mSelections.length; option++) {
			LinearLayout values = mValueRows.get(option);
			for (int value = 0; value < values.getChildCount(); value++) {
				// An option at NONE never equals a value index, so its whole row shows unselected.
				boolean chosen = value == mSelections[option];
				values.getChildAt(value).setBackgroundColor(chosen ? SELECTED_COLOR : UNSELECTED_COLOR);
				((TextView) values.getChildAt(value)).setTextColor(chosen ? Color.WHITE : Color.BLACK);
			}
		}
	}

	private void onSelectionChanged() {
		showSelections();
		IVariant selected = null;
		boolean complete = true;
		ArrayList<Integer> selection = new ArrayList<Integer>();
		// Boxing into a list lets List.equals compare with getOptionSelect element by element, so
		// [1, 0] matches a variant whose list is [1, 0] but not [0, 1].
		for (int choice : mSelections) {
			// Any NONE makes the selection incomplete, and no variant is searched.
			complete &= choice != NONE;
			selection.add(choice);
		}
		if (complete) {
			// The first equal variant wins; with no match, selected stays null.
			for (IVariant variant : mVariants) {
				if (selection.equals(variant.getOptionSelect())) {
					selected = variant;
					break;
				}
			}
		}
		if (mListener != null) {
			mListener.onVariantSelected(selected);
		}
	}
}
