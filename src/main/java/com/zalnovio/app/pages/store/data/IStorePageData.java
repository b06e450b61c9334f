/*
 * Declares the data contracts for store pages. A page's feeds carry a header and item entries.
 * Feed operations cover search, sorting and collection parentage. There are catalog, item and
 * variant views of a store entry. Items and variants share one base contract of id, currency,
 * price, tax, shipping, gallery and payment provider data, so code reading those fields works on
 * either.
 */
package com.zalnovio.app.pages.store.data;

import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.views.VariationLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public interface IStorePageData extends IPageData<IStorePageData.IStoreFeedData> {

	IStoreFeedData createFeed(IStoreFeedItemData categoryFeed);
	IStoreFeedData createSearchFeed(IStoreFeedData source, String text);
	IStorePageData cloneData(IStoreFeedData source);

	interface IStoreFeedData extends IPageData.IPageFeedData<IStoreHeader, IStoreFeedItemData> {

		IStoreFeedData clone(String search);
		String getSearchString();
		String getSortField();
		int getSortOrder();
		void setSortParams(String sortField, int sortOrder);
		void setSearchString(String search);
		String getCollectionId();
		String getParentId();

	}

	interface IStoreHeader {

		String getSubtitle();
		String getName();
		String getDescription();
		int getTotalItems();
		String getHeaderImage();
		String getType();
		boolean getHideCounters();
		boolean getHideSort();
		boolean getHideSearch();
		String getCurrencySign();

	}

	interface IStoreFeedItemCatalogData {

		String getMainImage();
		String getName();
		String getDescription();
		String getThumbnailImage();
		String getHeaderImage();
		String getType();
		String getCollectionId();
		String getParentId();
		int getTotalItems();

		boolean isItem();

	}

	interface IStoreFeedItemData extends IStoreBaseFeedItemData {

		/**
		 * Option names mapped to their possible values. The verification dialog passes them to the
		 * variation picker together with the filtered variants.
		 */
		LinkedHashMap<String, ArrayList<String>> getOptions();
		ArrayList<? extends VariationLayout.IVariant> getVariants();
		boolean getHideCounters();
		boolean getHideSort();
		boolean getHideSearch();

	}

	/**
	 * Also a VariationLayout.IVariant, which lets the variant the picker reports be cast back to
	 * this type.
	 */
	interface IStoreItemVariant extends IStoreBaseFeedItemData, VariationLayout.IVariant {
		int getStatus();
		boolean isDisabled();
		boolean isDefault();
	}

	interface IStoreBaseFeedItemData extends IStoreFeedItemCatalogData {

		String getId();
		String getCurrencySign();
		String getDetails();
		ArrayList<String> getImageGallery();
		/**
		 * The verification dialog reads its integer "type" field to choose the buy button's
		 * provider text, icon and styling.
		 */
		JSONObject getPaymentProviderJson();

		boolean isTaxPriceFixed();

		double getTaxPrice();

		double getShippingPrice();
		boolean isShippingPriceFixed();

		/**
		 * The verification dialog treats a value of 0 or NaN as no price to show.
		 */
		double getPriceValue();

	}

}
