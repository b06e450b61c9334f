/*
 * Parses store catalog JSON into page data: a feed holds a header and a list of entries, and each
 * entry is either a sellable item (type "3") with price, taxes, options and variants, or a
 * category with images and visibility flags. StorePageDataImpl builds a StoreFeedDataImpl from
 * feed JSON, from a tapped category entry, or as a search copy of an existing feed. The feed's
 * getParams and getServiceMapKey both switch on whether the search string is blank, choosing
 * between a plain get request and a search request. The shared response handler turns each result
 * JSON into a new header plus a list of StoreFeedItemDataImpl entries, passing the header and the
 * root payment block down so items inherit currency, provider and tax settings. Each variant then
 * copies missing fields from its parent item through the item's getters, so an item must finish
 * its own parsing before its variants are built.
 */
package com.zalnovio.app.pages.store.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.Utils;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies store-specific feed construction to PageDataImpl through the overridden
 * buildContentData, createFeed, createSearchFeed and cloneData.
 */
public class StorePageDataImpl extends PageDataImpl<IStoreFeedData> implements IStorePageData{

	/**
	 * Used as the default currency sign and as the explicit empty value written into request
	 * params.
	 */
	public static final String EMPTY_STRING = "";

	/**
	 * Mutable header that the enclosing feed code fills by writing its fields directly, which
	 * nesting allows even for the private ones. Fields that no source sets keep their initial
	 * values.
	 */
	private static class StoreFeedHeader implements IStoreHeader{

		private String mName = null;
		private String mDescription = null;
		private String mSubtitle = null;
		private String mHeaderImage = null;
		/**
		 * Stays "1" when built by the JSON feed constructor or by clone, because neither of them
		 * sets the type.
		 */
		private String mType = "1";
		private String mCurrencySign = EMPTY_STRING;
		public boolean mHideSearch = false;
		public boolean mHideCounters = false;
		public boolean mHideSort = false;
		private int mTotalItems;

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public String getHeaderImage() {
			return mHeaderImage;
		}

		@Override
		public String getSubtitle() {
			return mSubtitle;
		}
		
		@Override
		public int getTotalItems() {
			return mTotalItems;
		}

		@Override
		public String getType() {
			return mType;
		}
		
		@Override
		public String getCurrencySign() {
			return mCurrencySign;
		}

		@Override
		public boolean getHideSort() {
			return mHideSort;
		}

		@Override
		public boolean getHideCounters() {
			return mHideCounters;
		}

		@Override
		public boolean getHideSearch() {
			return mHideSearch;
		}

	}

	/**
	 * One purchasable variant parsed from an entry of an item's variants array. Every field the
	 * variant JSON lacks is taken from the parent item passed in, so the parent's price, taxes,
	 * images and provider must already be set when this constructor runs.
	 */
	private static class StoreItemVariant implements IStoreItemVariant{

		private static final String META_KEY = "meta";
		private static final String OPTION_SELECT_KEY = "optionSelect";
		private static final String THUMBNAIL_KEY = "thumbnail";
		private static final String MAIN_KEY = "main";
		private static final String IMAGES_KEY = "images";
		private static final String HEADER_KEY = "header";
		private static final String DETAILS_KEY = "details";
		private static final String PAYMENT_KEY = "payment";
		private static final String PRICE_KEY = "price";
		private static final String PROVIDERS_KEY = "providers";
		private static final String TYPE_KEY = "type";
		private static final String VALUE_KEY = "value";
		private static final String DATA_KEY = "data";
		private static final String ID_KEY = "id";
		private static final String STATUS_KEY = "status";
		private static final String IS_FIXED_AMOUNT_KEY = "isFixedAmount";
		private static final String TAXES_KEY = "taxes";
		private static final String GALLERY_KEY = "gallery";
		private static final String DESCRIPTION_KEY = "description";
		private static final String CURRENCY_SIGN_KEY = "currencySign";
		private static final String URL_KEY = "url";
		private static final String NAME_KEY = "name";

		/**
		 * Values of the type field inside a taxes entry; entries with any other type are ignored
		 * by the loop below.
		 */
		private static final int TYPE_SHIPPING = 1;
		private static final int TYPE_TAX = 2;
		
		private String mName;
		private String mId;
		private String mDescription;
		private String mDetails;
		private String mType;
		private String mParentId;
		private String mCollectionId;
		private String mMainImage;
		private String mThumbnailImage;
		private String mHeaderImage;
		private double mPriceValue = 0;
		private ArrayList<String> mImageGallery;
		private String mCurrencySign;
		private int mTotalItems = 0;
		private double mShippingPrice = 0;
		private double mTaxPrice = 0;
		private boolean mIsShippingPriceFixed = false;
		private boolean mIsTaxPriceFixed = false;
		private JSONObject mPaymentProviderJson  = null;
		private int mStatus;
		private ArrayList<Integer> mOptionSelect = null;

		/**
		 * Name, description and type fall back to the parent. Both the id and the parent id are
		 * read from the variant's own id, and the collection id is always the parent's.
		 */
		public StoreItemVariant(JSONObject variantData, StoreFeedItemDataImpl itemData) {
			mName = ParseUtils.getStringValueNotNull(variantData, NAME_KEY, itemData.getName());
			
			mDescription = ParseUtils.getStringValueNotNull(variantData, DESCRIPTION_KEY, itemData.getDescription());
			mParentId = ParseUtils.getStringValueNotNull(variantData, ID_KEY);
			mType = ParseUtils.getStringValueNotNull(variantData, TYPE_KEY, itemData.getType());
			// optInt yields 0 when the status key is missing or not numeric.
			mStatus = variantData.optInt(STATUS_KEY);
			mCollectionId = itemData.getCollectionId();
			mId = ParseUtils.getStringValueNotNull(variantData, ID_KEY);
			
			// Details are read only when a meta object exists; without one they stay null instead
			// of taking the parent's details.
			JSONObject metaJson = variantData.optJSONObject(META_KEY);
			if (metaJson != null){
				mDetails = ParseUtils.getStringValueNotNull(metaJson, DETAILS_KEY, itemData.getDetails());
			}
			
			JSONObject imagesJson = variantData.optJSONObject(IMAGES_KEY);
			mHeaderImage = ParseUtils.getStringValueNotNull(imagesJson, HEADER_KEY, itemData.getHeaderImage());
			// With no images object at all, the main image, thumbnail and gallery stay null and do
			// not inherit from the parent.
			if (imagesJson != null){
				JSONObject mainImageJson = imagesJson.optJSONObject(MAIN_KEY);
				if (mainImageJson != null){
					mMainImage = ParseUtils.getStringValueNotNull(mainImageJson, URL_KEY, itemData.getMainImage());
				}
				JSONObject thumbnailImageJson = imagesJson.optJSONObject(THUMBNAIL_KEY);
				if (thumbnailImageJson != null){
					mThumbnailImage = ParseUtils.getStringValueNotNull(thumbnailImageJson, URL_KEY, itemData.getThumbnailImage());
				}
				// A gallery of the variant's own replaces the parent's entirely. Entries that are
				// not objects make getJSONObject throw; that is logged and the entry is skipped,
				// so [{url:a}, "x", {url:b}] gives [a, b].
				JSONArray galleryJson = imagesJson.optJSONArray(GALLERY_KEY);
				if (galleryJson != null){
					mImageGallery = new ArrayList<String>();
					for (int i = 0; i < galleryJson.length(); i++){
						try {
							JSONObject imageJson = galleryJson.getJSONObject(i);
							mImageGallery.add(ParseUtils.getStringValueNotNull(imageJson, URL_KEY));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				else if (itemData.getImageGallery() != null)
				{
					// Copies the parent's list so changing one gallery does not change the other.
					// When the parent had no images object the gallery stays null.
					mImageGallery = new ArrayList<String>(itemData.getImageGallery());
				}
			}

			JSONObject paymentJson = variantData.optJSONObject(PAYMENT_KEY);

			if (paymentJson != null){
				// The price falls back to the parent when the payment block has no price; with no
				// payment block at all the price, provider and currency sign are the parent's.
				mPriceValue = paymentJson.optDouble(PRICE_KEY, itemData.getPriceValue());
				// No parent fallback is passed for the currency sign here, unlike the price one
				// line above.
				mCurrencySign = ParseUtils.getStringValueNotNull(paymentJson, CURRENCY_SIGN_KEY);
				JSONArray providersJson = paymentJson.optJSONArray(PROVIDERS_KEY);
				if(providersJson != null) { 
					// Only the first provider is kept. optJSONObject(0) gives null for an empty
					// array or a non-object first element, and that null then replaces the
					// parent's provider.
					mPaymentProviderJson = providersJson.optJSONObject(0);
				} else {
					mPaymentProviderJson = itemData.getPaymentProviderJson();
				}
			}
			else
			{
				mPriceValue = itemData.getPriceValue();
				mPaymentProviderJson = itemData.getPaymentProviderJson();
				mCurrencySign = itemData.getCurrencySign();
			}
			
			JSONArray taxesJsonArray = null;
			if(paymentJson != null) { 
				taxesJsonArray = paymentJson.optJSONArray(TAXES_KEY);
			}

			// Type 2 entries set the tax fields and type 1 entries set the shipping fields; a
			// later entry of the same type overwrites an earlier one. A missing value falls back
			// to the parent, but a kind absent from the array keeps this object's 0/false
			// defaults. Example: taxes [{type:2, data:{value:5}, isFixedAmount:true}] with parent
			// shipping 3 gives tax 5 fixed and shipping 0 not fixed.
			if(taxesJsonArray != null){
				for(int i = 0; i < taxesJsonArray.length(); i++) {
					int type = taxesJsonArray.optJSONObject(i).optInt(TYPE_KEY);
					if(TYPE_TAX == type) {
						JSONObject data = taxesJsonArray.optJSONObject(i).optJSONObject(DATA_KEY);
						mTaxPrice = data.optDouble(VALUE_KEY, itemData.getTaxPrice());
						mIsTaxPriceFixed = taxesJsonArray.optJSONObject(i).optBoolean(IS_FIXED_AMOUNT_KEY, itemData.isTaxPriceFixed());
					} else if(TYPE_SHIPPING == type) {
						JSONObject data = taxesJsonArray.optJSONObject(i).optJSONObject(DATA_KEY);
						mShippingPrice = data.optDouble(VALUE_KEY, itemData.getShippingPrice());
						mIsShippingPriceFixed = taxesJsonArray.optJSONObject(i).optBoolean(IS_FIXED_AMOUNT_KEY, itemData.isShippingPriceFixed());
					}
				}
			} else {
				// Without a taxes array, all four tax and shipping values are copied from the
				// parent item.
				mTaxPrice = itemData.getTaxPrice();
				mIsTaxPriceFixed = itemData.isTaxPriceFixed();
				mShippingPrice = itemData.getShippingPrice();
				mIsShippingPriceFixed = itemData.isShippingPriceFixed();
			}
			
			// Each entry is read with optInt, so non-numeric entries become 0. The list stays null
			// when the key is absent.
			JSONArray optionArray = variantData.optJSONArray(OPTION_SELECT_KEY);
			
			if (optionArray != null) {
				int count = optionArray.length();
				if (mOptionSelect == null) {
					mOptionSelect = new ArrayList<Integer>();
				}
				for (int i = 0; i < count; i++) {
					mOptionSelect.add(optionArray.optInt(i));
				}
			}
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public String getType() {
			return mType;
		}
		
		@Override
		public String getCollectionId() {
			return mCollectionId;
		}

		@Override
		public String getParentId() {
			return mParentId;
		}

		@Override
		public String getMainImage() {
			return mMainImage;
		}

		@Override
		public String getThumbnailImage() {
			return mThumbnailImage;
		}

		@Override
		public String getHeaderImage() {
			return mHeaderImage;
		}

		/**
		 * Variants always report themselves as enabled, non-default items.
		 */
		@Override
		public boolean isDisabled() {
			return false;
		}

		@Override
		public boolean isDefault() {
			return false;
		}

		@Override
		public boolean isItem() {
			return true;
		}

		@Override
		public String getDetails() {
			return mDetails;
		}
		
		@Override
		public String getCurrencySign() {
			return mCurrencySign;
		}

		@Override
		public double getPriceValue() {
			return mPriceValue;
		}

		/**
		 * Nothing assigns the count for a variant, so this always returns 0.
		 */
		@Override
		public int getTotalItems() {
			return mTotalItems;
		}

		@Override
		public double getShippingPrice() {
			return mShippingPrice;
		}
		
		@Override
		public boolean isTaxPriceFixed() {
			return mIsTaxPriceFixed;
		}
		
		@Override
		public boolean isShippingPriceFixed() {
			return mIsShippingPriceFixed;
		}

		@Override
		public double getTaxPrice() {
			return mTaxPrice;
		}

		@Override
		public JSONObject getPaymentProviderJson() {
			return mPaymentProviderJson;
		}
		
		@Override
		public ArrayList<String> getImageGallery() {
			return mImageGallery;
		}

		@Override
		public int getStatus() {
			return mStatus;
		}

		@Override
		public ArrayList<Integer> getOptionSelect() {
			return mOptionSelect;
		}
	}

	/**
	 * One entry of a feed's items array. isItem, driven by the type string, decides whether the
	 * entry is parsed as a sellable item with payment data and variants, or as a category with
	 * header image, visibility flags and a count.
	 */
	private static class StoreFeedItemDataImpl implements IStoreFeedItemData{

		private static final String OPTIONS_KEY = "options";
		private static final String META_KEY = "meta";
		private static final String GALLERY_KEY = "gallery";
		private static final String THUMBNAIL_KEY = "thumbnail";
		private static final String MAIN_KEY = "main";
		private static final String HEADER_KEY = "header";
		private static final String IMAGES_KEY = "images";
		private static final String PROVIDERS_KEY = "providers";
		private static final String PAYMENT_KEY = "payment";
		private static final String TYPE_KEY = "type";
		private static final String PRICE_KEY = "price";
		private static final String VALUE_KEY = "value";
		private static final String KEY_KEY = "key";
		private static final String DATA_KEY = "data";
		private static final String ID_KEY = "id";
		private static final String IS_FIXED_AMOUNT_KEY = "isFixedAmount";
		private static final String TAXES_KEY = "taxes";
		private static final String TOTAL_ITEMS_KEY = "totalItems";
		private static final String DETAILS_KEY = "details";
		private static final String DESCRIPTION_KEY = "description";
		private static final String VARIANTS_KEY = "variants";
		private static final String URL_KEY = "url";
		private static final String NAME_KEY = "name";
		/**
		 * The type string that marks a sellable item; isItem compares against it exactly.
		 */
		private static final String ITEM_TYPE = "3";

		private static final int TYPE_SHIPPING = 1;
		private static final int TYPE_TAX = 2;
		
		private String mName;
		private String mId;
		private String mDescription;
		private String mDetails;
		private String mType;
		private String mParentId;
		private String mCollectionId;
		private String mMainImage;
		private String mThumbnailImage;
		private String mHeaderImage;
		private double mPriceValue;
		private ArrayList<String> mImageGallery;
		private ArrayList<IStoreItemVariant> mVariants;
		private LinkedHashMap<String, ArrayList<String>> mOptions;
		private String mCurrencySign;
		private int mTotalItems = 0;
		private double mShippingPrice = 0;
		private double mTaxPrice = 0;
		private boolean mIsShippingPriceFixed = false;
		private boolean mIsTaxPriceFixed = false;
		private JSONObject mPaymentProviderJson  = null;
		private boolean mHideSearch;
		private boolean mHideCounters;
		private boolean mHideSort;

		/**
		 * Equality uses the id alone, so two entries with the same id but different content
		 * compare equal.
		 */
		@Override
		public boolean equals(Object object) {
			boolean equals = false;
			if (object != null && object instanceof StoreFeedItemDataImpl) {
				equals = mId.equals(((StoreFeedItemDataImpl)object).mId);
			}
			return equals;
		}

		/**
		 * storeId becomes the collection id, and the header supplies the currency sign and
		 * visibility flags. rootPaymentJson seeds the provider and taxes, and the item's own
		 * payment block is applied after it so the item's values win.
		 */
		public StoreFeedItemDataImpl(JSONObject storeData, String storeId, StoreFeedHeader header, JSONObject rootPaymentJson) {
			mId = ParseUtils.getStringValueNotNull(storeData, ID_KEY);
			mName = ParseUtils.getStringValueNotNull(storeData, NAME_KEY);
			mDescription = ParseUtils.getStringValueNotNull(storeData, DESCRIPTION_KEY, mDescription);
			mParentId = ParseUtils.getStringValueNotNull(storeData, ID_KEY);
			mType = ParseUtils.getStringValueNotNull(storeData, TYPE_KEY);
			mCollectionId = storeId;
			mVariants = new ArrayList<IStoreItemVariant>();
			mOptions = new LinkedHashMap<String, ArrayList<String> >();

			JSONObject metaJson = storeData.optJSONObject(META_KEY);
			
			// isItem reads mType, so mType must be assigned above before this branch is chosen.
			if (isItem()){
				mId = ParseUtils.getStringValueNotNull(storeData, ID_KEY);
				if (metaJson != null){
					mDetails = ParseUtils.getStringValueNotNull(metaJson, DETAILS_KEY);
				}
				JSONObject imagesJson = storeData.optJSONObject(IMAGES_KEY);
				if (imagesJson != null){
					JSONObject mainImageJson = imagesJson.optJSONObject(MAIN_KEY);
					if (mainImageJson != null){
						mMainImage = ParseUtils.getStringValueNotNull(mainImageJson, URL_KEY);
					}
					JSONObject thumbnailImageJson = imagesJson.optJSONObject(THUMBNAIL_KEY);
					if (thumbnailImageJson != null){
						mThumbnailImage = ParseUtils.getStringValueNotNull(thumbnailImageJson, URL_KEY);
					}
					JSONArray galleryJson = imagesJson.optJSONArray(GALLERY_KEY);
					// The gallery list is created whenever an images object exists, even if it has
					// no gallery; without images it stays null.
					mImageGallery = new ArrayList<String>();
					if (galleryJson != null){
						for (int i = 0; i < galleryJson.length(); i++){
							try {
								JSONObject imageJson = galleryJson.getJSONObject(i);
								mImageGallery.add(ParseUtils.getStringValueNotNull(imageJson, URL_KEY));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
				}
				JSONObject paymentJson = storeData.optJSONObject(PAYMENT_KEY);

				// The currency sign always comes from the feed header, never from the item's
				// payment block.
				mCurrencySign = header.getCurrencySign();
				// getJSONObject(0) throws on an empty array or a non-object first element; the
				// exception is swallowed and the provider stays null.
				if(rootPaymentJson != null) {
					JSONArray rootProvidersJson = rootPaymentJson.optJSONArray(PROVIDERS_KEY);
					if(rootProvidersJson != null) {
						try {
							mPaymentProviderJson = rootProvidersJson.getJSONObject(0);
						} catch (JSONException e) {
						}
					}
				}
				
				JSONArray rootTaxesJsonArray = null;
				if(rootPaymentJson != null) { 
					rootTaxesJsonArray = rootPaymentJson.optJSONArray(TAXES_KEY);
				}
				
				// Root taxes seed the fields; a missing value or isFixedAmount keeps the current
				// field value, which starts at 0/false.
				if(rootTaxesJsonArray != null) {
					for(int i = 0; i < rootTaxesJsonArray.length(); i++) {
						int type = rootTaxesJsonArray.optJSONObject(i).optInt(TYPE_KEY);
						if(TYPE_TAX == type) {
							JSONObject data = rootTaxesJsonArray.optJSONObject(i).optJSONObject(DATA_KEY);
							mTaxPrice = data.optDouble(VALUE_KEY, mTaxPrice);
							mIsTaxPriceFixed = rootTaxesJsonArray.optJSONObject(i).optBoolean(IS_FIXED_AMOUNT_KEY, mIsTaxPriceFixed);
						} else if(TYPE_SHIPPING == type) {
							JSONObject data = rootTaxesJsonArray.optJSONObject(i).optJSONObject(DATA_KEY);
							mShippingPrice = data.optDouble(VALUE_KEY, mShippingPrice);
							mIsShippingPriceFixed = rootTaxesJsonArray.optJSONObject(i).optBoolean(IS_FIXED_AMOUNT_KEY, mIsShippingPriceFixed);
						}
					}
				}
				
				// optDouble without a default gives NaN when the price key is missing; an item
				// with no payment block keeps a price of 0.
				if (paymentJson != null){
					mPriceValue = paymentJson.optDouble(PRICE_KEY);
					JSONArray providersJson = paymentJson.optJSONArray(PROVIDERS_KEY);
					if(providersJson != null) {
						try {
							mPaymentProviderJson = providersJson.getJSONObject(0);
						} catch (JSONException e) {
						}
					}
				}
				
				JSONArray taxesJsonArray = null;
				if(paymentJson != null) { 
					taxesJsonArray = paymentJson.optJSONArray(TAXES_KEY);
				}
				
				// Item taxes override the root ones field by field. Example: root tax 10 with
				// isFixedAmount false, then item tax {value:7} without isFixedAmount, gives tax 7
				// with the fixed flag still false from the root.
				if(taxesJsonArray != null) {
					for(int i = 0; i < taxesJsonArray.length(); i++) {
						int type = taxesJsonArray.optJSONObject(i).optInt(TYPE_KEY);
						if(TYPE_TAX == type) {
							JSONObject data = taxesJsonArray.optJSONObject(i).optJSONObject(DATA_KEY);
							mTaxPrice = data.optDouble(VALUE_KEY, mTaxPrice);
							mIsTaxPriceFixed = taxesJsonArray.optJSONObject(i).optBoolean(IS_FIXED_AMOUNT_KEY, mIsTaxPriceFixed);
						} else if(TYPE_SHIPPING == type) {
							JSONObject data = taxesJsonArray.optJSONObject(i).optJSONObject(DATA_KEY);
							mShippingPrice = data.optDouble(VALUE_KEY, mShippingPrice);
							mIsShippingPriceFixed = taxesJsonArray.optJSONObject(i).optBoolean(IS_FIXED_AMOUNT_KEY, mIsShippingPriceFixed);
						}
					}
				}
				
				// Each {key, value:[...]} entry becomes one map entry, and LinkedHashMap keeps the
				// JSON order. A repeated key replaces the values but keeps its first position.
				// Entries without a value array are skipped, and values are converted to strings
				// by optString.
				JSONArray optionsData = storeData.optJSONArray(OPTIONS_KEY);
				if (optionsData != null){
					for (int i = 0; i < optionsData.length(); i++){
						String key = ParseUtils.getStringValueNotNull(optionsData.optJSONObject(i), KEY_KEY);
						JSONArray valuesJsonArray = optionsData.optJSONObject(i).optJSONArray(VALUE_KEY);
						
						if (valuesJsonArray != null) {
							int count = valuesJsonArray.length();
							ArrayList<String> valuesArray = new ArrayList<String>();

							for (int j = 0; j < count; j++) {
								valuesArray.add(valuesJsonArray.optString(j));
							}
							
							mOptions.put(key, valuesArray);
						}
					}
				}

				// Variants are built last, after price, taxes, images and provider are final,
				// because each variant reads those through this object's getters. Passing this out
				// of the constructor depends on that order.
				JSONArray variantsData = storeData.optJSONArray(VARIANTS_KEY);
				if (variantsData != null && variantsData.length() != 0) {
					for (int i = 0; i < variantsData.length(); i++){
						StoreItemVariant variant = new StoreItemVariant(variantsData.optJSONObject(i), this);
						mVariants.add(variant);
					}
				}
			}
			else {
				// For a category entry the header image is a plain string under images.header, not
				// an object with a url.
				JSONObject imagesJson = storeData.optJSONObject(IMAGES_KEY);
				if (imagesJson != null){
					mHeaderImage = ParseUtils.getStringValueNotNull(imagesJson, HEADER_KEY);
					JSONObject mainImageJson = imagesJson.optJSONObject(MAIN_KEY);
					if (mainImageJson != null){
						mMainImage = ParseUtils.getStringValueNotNull(mainImageJson, URL_KEY);
					}
					JSONObject thumbnailImageJson = imagesJson.optJSONObject(THUMBNAIL_KEY);
					if (thumbnailImageJson != null){
						mThumbnailImage = ParseUtils.getStringValueNotNull(thumbnailImageJson, URL_KEY);
					}
				}
				// The visibility flags are copied from the feed header, so a feed later opened
				// from this category through createFeed keeps them.
				mHideSort = header.getHideSort();
				mHideSearch = header.getHideSearch();
				mHideCounters = header.getHideCounters();
				mTotalItems = storeData.optInt(TOTAL_ITEMS_KEY, 0);
			}
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public String getType() {
			return mType;
		}
		
		@Override
		public String getCollectionId() {
			return mCollectionId;
		}

		@Override
		public String getParentId() {
			return mParentId;
		}

		@Override
		public String getMainImage() {
			return mMainImage;
		}

		@Override
		public String getThumbnailImage() {
			return mThumbnailImage;
		}

		@Override
		public String getHeaderImage() {
			return mHeaderImage;
		}

		@Override
		public boolean isItem() {
			return mType.equals(ITEM_TYPE);
		}

		@Override
		public String getDetails() {
			return mDetails;
		}
		
		@Override
		public String getCurrencySign() {
			return mCurrencySign;
		}

		@Override
		public double getPriceValue() {
			return mPriceValue;
		}

		@Override
		public int getTotalItems() {
			return mTotalItems;
		}

		@Override
		public double getShippingPrice() {
			return mShippingPrice;
		}
		
		@Override
		public boolean isTaxPriceFixed() {
			return mIsTaxPriceFixed;
		}
		
		@Override
		public boolean isShippingPriceFixed() {
			return mIsShippingPriceFixed;
		}
		
		@Override
		public double getTaxPrice() {
			return mTaxPrice;
		}

		@Override
		public JSONObject getPaymentProviderJson() {
			return mPaymentProviderJson;
		}
		
		@Override
		public ArrayList<String> getImageGallery() {
			return mImageGallery;
		}

		@Override
		public ArrayList<IStoreItemVariant> getVariants() {
			return mVariants;
		}

		@Override
		public LinkedHashMap<String, ArrayList<String>> getOptions() {
			return mOptions;
		}
		
		@Override
		public boolean getHideSearch() {
			return mHideSearch;
		}
		@Override
		public boolean getHideCounters() {
			return mHideCounters;
		}
		@Override
		public boolean getHideSort() {
			return mHideSort;
		}
	}

	/**
	 * A loadable store feed. It holds the collection id, parent id, search string and sort
	 * settings that getParams turns into request parameters, and getServiceMapKey picks the
	 * matching service.
	 */
	public static class StoreFeedDataImpl extends PageFeedImpl<IStoreHeader, IStoreFeedItemData> implements IStoreFeedData {

			private static final String STORE_CATALOG_ITEMS_SEARCH = "STORE_CATALOG_ITEMS_SEARCH";
			private static final String STORE_CATALOG_ITEMS_GET = "STORE_CATALOG_ITEMS_GET";
			private static final String IMAGES_KEY = "images";
			private static final String HEADER_KEY = "header";
			private static final String META_KEY = "meta";
			private static final String DESCRIPTION_KEY = "description";
			private static final String TYPE_KEY = "type";
			private static final String ID_KEY = "id";
			private static final String ITEMS_KEY = "items";
			private static final String PAYMENT_KEY = "payment";
			private static final String CURRENCY_SIGN_KEY = "currencySign";
			private static final String COLLECTION_KEY = "collection";
			private static final String PARAMS_KEY = "params";
			private static final String NAME_KEY = "name";
			public static final String HIDE_SEARCH_KEY = "hideSearch";
			public static final String HIDE_COUNTERS_KEY = "hideCounters";
			public static final String HIDE_SORT_KEY = "hideSort";
			public static final String PARENT_ID_KEY = "parentId";
			public static final String CATALOG_ID_KEY = "catalogId";
			public static final String TERM_KEY = "term";
			private static final String ROOT_ID_KEY = "rootId";
			private static final String SEARCH_PARAMS_KEY = "searchParams";
			private static final String ROOT_KEY = "root";
			private static final String SORT_ORDER_KEY = "sortOrder";
			private static final String SORT_FIELD_KEY = "sortField";
			private static final String STORE_ITEM_ID_KEY = "storeItemId";
			private static final String TOTAL_ITEMS_KEY = "totalItems";
			
			/**
			 * mCollectionId is sent as rootId or catalogId, and mParentId is sent as storeItemId.
			 * mSortField stays blank until setSortParams supplies a field.
			 */
			private String mCollectionId = null;
			private String mParentId = null;
			private String mSearchStr = null;
			private String mSortField = "";
			private int mSortOrder = 0;

		  /**
		   * Created lazily and shared by every instance. parseResult uses only its arguments and
		   * constants, so no feed's state leaks through the shared handler.
		   */
		  private static IResponseHandler<IStoreHeader, IStoreFeedItemData> sParseResponder = null;

			/**
			 * params.id sets both the collection id and the parent id, so the first request's
			 * storeItemId and rootId are equal.
			 */
			public StoreFeedDataImpl(JSONObject feedJson) {
				super(feedJson);
				if(feedJson != null){
					JSONObject params = feedJson.optJSONObject(PARAMS_KEY);
					if (params != null){
						mCollectionId = ParseUtils.getStringValueNotNull(params, ID_KEY);
						mParentId = mCollectionId;
					}
					
					// The currency sign is read from the feed-level meta, and only when a root
					// payment block exists; otherwise it stays empty.
					JSONObject rootPaymentJson = feedJson.optJSONObject(PAYMENT_KEY);
					String currencySign = EMPTY_STRING;
					if(rootPaymentJson != null) {
						JSONObject rootMetaJson = feedJson.optJSONObject(META_KEY);
						if (rootMetaJson != null){
							currencySign = ParseUtils.getStringValueNotNull(rootMetaJson, CURRENCY_SIGN_KEY);
						}
					}
					
					StoreFeedHeader header = new StoreFeedHeader();
					header.mName = ParseUtils.getStringValueNotNull(feedJson, NAME_KEY);
					header.mDescription = ParseUtils.getStringValueNotNull(feedJson, DESCRIPTION_KEY);
					header.mCurrencySign = currencySign;
					header.mTotalItems = feedJson.optInt(TOTAL_ITEMS_KEY);

					JSONObject meta = feedJson.optJSONObject(META_KEY);
					if (meta != null){
						header.mHeaderImage = ParseUtils.getStringValueNotNull(meta.optJSONObject(IMAGES_KEY), HEADER_KEY);
					}
					// mHeaderData is set only for non-null JSON. The null-JSON path leaves it for
					// the caller to fill, as clone does.
					mHeaderData = header;
				}
			}

			/**
			 * The collection id stays the catalog's, and the parent id becomes the entry's. For a
			 * StoreFeedItemDataImpl that equals its own id, so the new feed's storeItemId is the
			 * tapped entry. The currency sign is not copied and stays empty.
			 */
			private StoreFeedDataImpl(IStoreFeedItemData feed) {
				super(null);
				mCollectionId = feed.getCollectionId();
				mParentId = feed.getParentId();
				StoreFeedHeader header = new StoreFeedHeader();
				header.mName = feed.getName();
				header.mDescription = feed.getDescription();
				header.mHeaderImage = feed.getHeaderImage();
				header.mType = feed.getType();
				header.mTotalItems = feed.getTotalItems();
				header.mHideSearch = feed.getHideSearch();
				header.mHideSort = feed.getHideSort();
				header.mHideCounters = feed.getHideCounters();
				
				mHeaderData = header;
			}

			/**
			 * Copies the ids, name, description, header image and visibility flags. Type, total
			 * items, currency sign and sort settings are not copied, so the copy starts at "1", 0,
			 * "" and a blank sort field.
			 */
			@Override
			public IStoreFeedData clone(String searchString) {
				StoreFeedDataImpl feedImpl =  new StoreFeedDataImpl((JSONObject)null);
				feedImpl.setSearchString(searchString);
				feedImpl.mCollectionId = mCollectionId;
				feedImpl.mParentId = mParentId;
				
				StoreFeedHeader header = new StoreFeedHeader();
				header.mName = mHeaderData.getName();
				header.mDescription = mHeaderData.getDescription();
				header.mHeaderImage = mHeaderData.getHeaderImage();
				header.mHideSearch = mHeaderData.getHideSearch();
				header.mHideSort = mHeaderData.getHideSort();
				header.mHideCounters = mHeaderData.getHideCounters();
				
				feedImpl.mHeaderData = header;
				return feedImpl;
			}

			/**
			 * With a blank search string, sends storeItemId and rootId plus params, which is
			 * either an empty string or a sort object. Otherwise sends a search: a search of "red"
			 * with sort field "price" and order 1 gives {parentId:"", catalogId:<collection>,
			 * searchParams:{term:"red", sortField:"price", sortOrder:1}}.
			 */
			@Override
			protected void getParams(JSONObject params) throws JSONException {
				if(Utils.Strings.isBlankString(mSearchStr)) {
					params.put(STORE_ITEM_ID_KEY, mParentId);
					params.put(ROOT_ID_KEY, mCollectionId);
					if (Utils.Strings.isBlankString(mSortField)) {
						params.put(PARAMS_KEY, EMPTY_STRING);
					} else {
						JSONObject sortParams = new JSONObject();
						if(!Utils.Strings.isBlankString(mSortField)) {
							sortParams.put(SORT_FIELD_KEY, mSortField);
							sortParams.put(SORT_ORDER_KEY, mSortOrder);
						}
						params.put(PARAMS_KEY, sortParams);
					}
				} else {
					params.put(PARENT_ID_KEY, EMPTY_STRING);
					params.put(CATALOG_ID_KEY, mCollectionId);
					JSONObject searchParams = new JSONObject();
					searchParams.put(TERM_KEY, mSearchStr);
					if(!Utils.Strings.isBlankString(mSortField)) {
						searchParams.put(SORT_FIELD_KEY, mSortField);
						searchParams.put(SORT_ORDER_KEY, mSortOrder);
					}
					params.put(SEARCH_PARAMS_KEY, searchParams);
				}
			}

			@Override
			public String getCollectionId() {
				return mCollectionId;
			}

			@Override
			public String getParentId() {
				return mParentId;
			}

			@Override
			public void setSearchString(String search) {
				mSearchStr = search;
			}

			@Override
			public String getSearchString() {
				return mSearchStr;
			}

			@Override
			public IResponseHandler<IStoreHeader, IStoreFeedItemData> getResponseHandler() {
				if (sParseResponder == null){
					sParseResponder = new IResponseHandler<IStoreHeader, IStoreFeedItemData>(){
		
						@Override
						protected Pair<IStoreHeader, List<IStoreFeedItemData>> parseResult(JSONObject resultJson, IStoreHeader previousHeader) {
							List<IStoreFeedItemData> feedItemsList = null;
							StoreFeedHeader header = new StoreFeedHeader();
							header.mName = ParseUtils.getStringValueNotNull(resultJson, NAME_KEY, previousHeader.getName());
							header.mDescription = ParseUtils.getStringValueNotNull(resultJson, DESCRIPTION_KEY, previousHeader.getDescription());
							header.mHeaderImage = ParseUtils.getStringValueNotNull(resultJson, HEADER_KEY, previousHeader.getHeaderImage());
							header.mTotalItems = resultJson.optInt(TOTAL_ITEMS_KEY);
							header.mType = ParseUtils.getStringValueNotNull(resultJson, TYPE_KEY, previousHeader.getType());
							
							JSONObject metaJson = resultJson.optJSONObject(META_KEY);
							// The flags change only when meta is present; without meta the new
							// header keeps false, not the previous header's flags.
							if (metaJson != null){
								header.mHideSearch = metaJson.optBoolean(HIDE_SEARCH_KEY, previousHeader.getHideSearch());
								header.mHideCounters = metaJson.optBoolean(HIDE_COUNTERS_KEY, previousHeader.getHideCounters());
								header.mHideSort = metaJson.optBoolean(HIDE_SORT_KEY, previousHeader.getHideSort());
							}
							
							// Prefers root.payment when a root object exists and otherwise uses
							// the top-level payment. The chosen block is passed to every item for
							// provider and tax defaults.
							JSONObject rootJson = resultJson.optJSONObject(ROOT_KEY);
							JSONObject rootPaymentJson;
							
							if(rootJson != null) {
								rootPaymentJson = rootJson.optJSONObject(PAYMENT_KEY);
							} else {
								rootPaymentJson = resultJson.optJSONObject(PAYMENT_KEY);
							}
							
							// Unlike the feed constructor, the currency sign here is read from the
							// meta inside the payment block; when that is absent the header keeps
							// the empty default.
							if (rootPaymentJson != null){
								JSONObject rootMetaJson = rootPaymentJson.optJSONObject(META_KEY);
								if (rootMetaJson != null){
									header.mCurrencySign = ParseUtils.getStringValueNotNull(rootMetaJson, CURRENCY_SIGN_KEY, previousHeader.getCurrencySign());
								}
							}
							
							JSONObject collection = resultJson.optJSONObject(COLLECTION_KEY);
							String collectionId = null;
							if(collection != null) {
								collectionId = ParseUtils.getStringValueNotNull(collection, ID_KEY);
							}
							// A top-level id wins over collection.id. For example, {id:"A",
							// collection:{id:"B"}} gives "A", and {collection:{id:"B"}} alone
							// falls back to "B".
							collectionId = ParseUtils.getStringValueNotNull(resultJson, ID_KEY, collectionId);
				  		JSONArray itemsJsonArray = resultJson.optJSONArray(ITEMS_KEY);
				  		// When items is missing, the returned list is null rather than empty.
				  		if (itemsJsonArray != null){
				  			int itemsArrLen = itemsJsonArray.length();
				  			feedItemsList = new ArrayList<IStoreFeedItemData>();
				  			for (int i = 0; i < itemsArrLen; i++){
									// Every item receives the same new header and root payment
									// block, so all items in one result share the currency sign
									// and flags.
									IStoreFeedItemData newItemData = new StoreFeedItemDataImpl(itemsJsonArray.optJSONObject(i), collectionId, header, rootPaymentJson);
									feedItemsList.add(newItemData);
				  			}
				  		}
							return new Pair<IStoreHeader, List<IStoreFeedItemData>>(header, feedItemsList);
						}
					};
				}
				return sParseResponder;
			}

			/**
			 * Uses the same blank-search test as getParams; the two must switch together so search
			 * params go only to the search service.
			 */
			@Override
			protected String getServiceMapKey() {
				String serviceName;
				if(Utils.Strings.isBlankString(mSearchStr)){
					serviceName = STORE_CATALOG_ITEMS_GET;
				}else{
					serviceName = STORE_CATALOG_ITEMS_SEARCH;
				}
				return serviceName;
			}

			/**
			 * Takes effect on the next getParams call; a blank field means no sort is sent.
			 */
			@Override
			public void setSortParams(String sortField, int sortOrder){
				mSortField = sortField;
				mSortOrder = sortOrder;
			}

			@Override
			public String getSortField() {
				return mSortField;
			}

			@Override
			public int getSortOrder() {
				return mSortOrder;
			}

	}

	public StorePageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	public StorePageDataImpl(IPageData pageData) {
		super(pageData);
	}

	/**
	 * A null feed JSON yields a null feed rather than an empty one.
	 */
	@Override
	protected IStoreFeedData buildContentData(JSONObject feedJson) {
		IStoreFeedData storeCardFeed = null;
		if (feedJson != null){
			storeCardFeed = new StoreFeedDataImpl(feedJson);
		}
		return storeCardFeed;
	}

	/**
	 * Builds a feed for a tapped entry; a null entry yields null.
	 */
	@Override
	public IStoreFeedData createFeed(IStoreFeedItemData feed){
		IStoreFeedData feedImpl = null;
		if(feed != null){
			feedImpl = new StoreFeedDataImpl(feed);
		}
		return feedImpl;
	}
	
	/**
	 * Delegates to clone, so the search feed inherits the ids and header fields listed there.
	 */
	@Override
	public IStoreFeedData createSearchFeed(IStoreFeedData feedData, String searchStr){
		return feedData.clone(searchStr);
	}

	/**
	 * Builds a new page from this one through the IPageData constructor, then appends the given
	 * feed to that new page with addFeed.
	 */
	@Override
	public IStorePageData cloneData(IStoreFeedData feedData){
		StorePageDataImpl newDataObject = new StorePageDataImpl(this);
		newDataObject.addFeed(feedData);
		return newDataObject;
	}
	
}
