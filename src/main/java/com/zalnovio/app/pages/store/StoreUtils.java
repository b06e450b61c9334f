package com.zalnovio.app.pages.store;

import android.widget.TextView;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreItemVariant;

import java.util.ArrayList;

import org.json.JSONObject;

public class StoreUtils {

	/**
	 * The store's status code of a variant that can't be bought.
	 */
	public static final int VARIANT_STATUS_UNAVAILABLE = 2;

	/**
	 * A new list without the disabled variants and those the store marks unavailable.
	 */
	public static ArrayList<IStoreItemVariant> removeUnavailableVariants(ArrayList<IStoreItemVariant> variants) {
		// The input list is left unchanged; the kept variants stay in their order, and an empty
		// list gives an empty one.
		ArrayList<IStoreItemVariant> available = new ArrayList<IStoreItemVariant>();
		for (IStoreItemVariant variant : variants) {
			// A variant goes if either it is disabled or its status is unavailable.
			if (!variant.isDisabled() && variant.getStatus() != VARIANT_STATUS_UNAVAILABLE) {
				available.add(variant);
			}
		}
		return available;
	}

	/**
	 * Sets the text found for the key, with overrideTranslation passed to the lookup.
	 */
	public static void setTranslatedString(TextView view, String key, JSONObject overrideTranslation) {
		view.setText(Injector.getInstance().inject(ILocalization.class).getTranslatedString(key, overrideTranslation, null));
	}
}
