/*
 * Builds, in code, a padded vertical page with the bought item's name in bold 20 sp text above a
 * translated purchase-success line, using the translation override the controller passed in.
 */
package com.zalnovio.app.pages.store;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.pages.ConduitFragment;

import org.json.JSONObject;

/**
 * The page after a successful purchase: the bought item's name and a translated success line.
 */
public class StoreSuccessFragment extends ConduitFragment {

	/**
	 * Localization key for the success line, looked up through StoreUtils with this page's
	 * override translation.
	 */
	private static final String LMS_STORE_PURCHASE_SUCCESS = "{$StorePurchaseSuccess}";

	private final String mItemName;
	private final JSONObject mOverrideTranslation;

	/**
	 * overrideTranslation is handed to the translation lookup as given; StoreController passes the
	 * feed's custom translation here.
	 */
	public StoreSuccessFragment(String itemName, JSONObject overrideTranslation) {
		mItemName = itemName;
		mOverrideTranslation = overrideTranslation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp converted to pixels for all four sides, e.g. 48 px at density 3.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);
		TextView name = new TextView(getActivity());
		name.setText(mItemName);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setTextSize(20);
		root.addView(name);
		TextView success = new TextView(getActivity());
		// The text is resolved when the view is created, so it uses the override held since
		// construction.
		StoreUtils.setTranslatedString(success, LMS_STORE_PURCHASE_SUCCESS, mOverrideTranslation);
		root.addView(success);
		return root;
	}
}
