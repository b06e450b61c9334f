/*
 * Shows one store item's detail screen and runs its buy-now checkout. onCreate captures the item
 * from the controller's active feed, and onCreateView fills the views with the name, description,
 * prices, image pager, related items, variants and buy button. Picking a variant redraws the text,
 * prices and images from that variant, falling back to the base item for blank fields. Buying
 * builds a checkout URL from a service-map entry, with success and failure URLs, and opens it in
 * the internal browser. The result comes back through sendInternalMessage, which opens the success
 * screen at once if the fragment is resumed, or on the next onResume if not.
 */
package com.zalnovio.app.pages.store;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServiceMap.IServiceMapEntry;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.initialization.AppEngine;
import com.zalnovio.app.e_commerce.ECommerceManager;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreBaseFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreFeedItemData;
import com.zalnovio.app.pages.store.data.IStorePageData.IStoreItemVariant;
import com.zalnovio.app.utils.HTMLParsing;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.OnSizeChangedListener;
import com.zalnovio.app.views.VariationLayout;
import com.zalnovio.app.views.VariationLayout.IVariant;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ECommerceImplementer so the checkout result can be delivered back to this screen.
 * Implements VariantSelectedListener so the variant picker can redraw the details when the
 * selection changes.
 */
public class StoreDetailsFragment extends ConduitFragment implements ECommerceManager.ECommerceImplementer, VariationLayout.VariantSelectedListener {

	/* json parser keys */
	private static final String PRODUCT_ID_KEY = "productId";
	private static final String PROVIDER_KEY = "provider";
	private static final String TYPE_KEY = "type";
	private static final String PROVIDER_ID_KEY = "providerId";
	private static final String PURCHASE_PARAMS_KEY = "purchaseParams";
	private static final String GLOBAL_APP_ID_KEY = "globalAppId";
	private static final String SUCCESS_URL_KEY = "successUrl";
	private static final String FAIL_URL_KEY = "failureUrl";

	/* url responder keys */
	private static final String STORE_RESPONDER = "store";
	/**
	 * Compared with the "result" query value in sendInternalMessage. Any other value, including
	 * FAIL_KEY, is handled as a failure.
	 */
	private static final String SUCCESS_KEY = "success";
	private static final String FAIL_KEY = "fail";

	/* lms keys */
	private static final String LMS_STORE_ITEM_TAX_RATE = "{$StoreItemTaxRate}";
	private static final String LMS_STORE_ITEM_SHIPPING_PRICE = "{$StoreItemShippingPrice}";
	private static final String LMS_HTML_TEXT_FAVORITES_SHARE_BUTTON = "{$HtmlTextFavoritesShareButton}";
	private static final String LMS_STORE_ITEM_DESCRIPTION_READ_MORE = "{$StoreItemDescriptionReadMore}";
	private static final String LMS_STORE_ITEM_DESCRIPTION_READ_LESS = "{$StoreItemDescriptionReadLess}";
	private static final String LMS_STORE_ITEM_DESCRIPTION = "{$StoreItemDescription}";
	private static final String LMS_STORE_MORE_FROM_THE_SAME = "{$StoreMoreFromTheSame}";
	private static final String LMS_STORE_BUY_NOW_KEY = "{$CollectionsBuyNow}";
	private static final String LMS_STORE_BUY_NOW_WITH_KEY = "{$StoreBuyNowWith}";
	private static final String LMS_STORE_BUY_NOW_SOLD_OUT = "{$StoreBuyNowSoldOut}";
	
	/* service keys */
	private static final String STORE_CHECKOUT_BUYNOW = "STORE_CHECKOUT_BUYNOW";

	/* view */
	private static final int PAYPAL_PROVIDER_TYPE = 0;
	/**
	 * Counter text for the image pager: position 2 of a 5-image gallery shows "3/5".
	 */
	private static final String INDEX_STRING_FORMAT = "%d/%d";
	
	/* tags */
	private static String TAG_BUY_NOW_PAYPAL = "clr_donation_btn_bg round_edges_4_4_4_4";
	private static String TAG_BUY_NOW = "clr_contTypeA_actBtn_bg round_edges_4_4_4_4";
	private static String TAG_BUY_NOW_PAYPAL_TEXT = "clr_donation_btn_hdlTxt";
	private static String TAG_BUY_NOW_TEXT = "clr_contTypeA_actBtn_hdlTxt";

	/* views */
	private TextView mItemName;
	private TextView mItemPrice;
	private View mPricePadding;
	private TextView mBuyNowText;
	private TextView mItemDescriptionHeader;
	private EllipsizingTextView mItemDescription;
	private TextView mShowMore;
	private LinearLayout mItemBuyBtn;
	private View mItemDescriptionLayout;
	private TextView mItemShipping;
	private TextView mItemShippingHeader;
	private View mItemShippingLayout;
	private TextView mItemTax;
	private TextView mItemTaxHeader;
	private View mItemTaxLayout;
	private View mRelatedItemsMainLayout;
	private View mRelatedItemsLayout;
	private TextView mRelatedItemsHeader;
	private ViewPager mImagesViewPager;
	private TextView mImagesCounterView;
	private View mImagesMainView;
	private VariationLayout mVariantLayout;
	private ImageView mPaypalImage;
	
	/* members */
	private boolean mNeedToOpenSuccessFragment = false;
	/**
	 * True only between onResume and onPause. It decides whether a success result opens its screen
	 * immediately.
	 */
	private boolean mResumed = false;
	/**
	 * Page the image pager shows. It is passed as the starting index when the full gallery opens.
	 */
	private int mCurrentImageIndex;
	/**
	 * Rebuilt on every gallery open, with one entry per image.
	 */
	ArrayList<String> mTitleArray = new ArrayList<String>();
	ArrayList<String> mDescArray = new ArrayList<String>();
	/**
	 * True when the item has options. It makes a buy press go through VerificationDialog instead
	 * of buying the base item directly.
	 */
	private boolean variantsAvailable = false;
	/**
	 * Last variant handed to onVariantSelected. It is compared by reference to skip redrawing when
	 * the same variant is picked again.
	 */
	private IStoreItemVariant mSelectedVariant = null;
	
	/**
	 * The item shown on this screen, and the fallback for blank variant fields and for a missing
	 * variant payment provider.
	 */
	private IStoreFeedItemData mEntry;
	private IStoreController mController;
	/**
	 * Item or variant last sent to checkout. It is passed to openSuccessFragment when the purchase
	 * succeeds.
	 */
	private IStoreBaseFeedItemData mCurrentEntry;

	public StoreDetailsFragment(IStoreController controller) {
		mController = controller;
	}

	// Used when the system recreates the fragment. It has no controller and shows no item until
	// the activity replaces it.
	public StoreDetailsFragment() {
	}

	@Override
	protected void buildActions(IPageEnvironment pageEnvironment) {
		super.buildActions(pageEnvironment);
		// A recreated fragment has no item to share.
		if (mEntry == null) {
			return;
		}
		pageEnvironment.addAction(new IPageEnvironment.Action.Builder().setActionResponder(new IPageEnvironment.Action.ActionResponder() {
			@Override
			public void onActionPressed(IPageEnvironment.Action action) {
				mController.executeShare(getActivity(), mEntry, true);
			}
		}).setActionTitle(LMS_HTML_TEXT_FAVORITES_SHARE_BUTTON, getFeedOverrideTranslation()).setActionId(3).setActionIcon(R.drawable.share).setActionPriority(1).build());
	}

	/**
	 * Returns null when there is no controller or no active feed, and callers then pass that null
	 * to the translation helpers.
	 */
	protected JSONObject getFeedOverrideTranslation() {
		return (mController == null || mController.getActiveFeed() == null) ? null : mController.getActiveFeed().getCustomTranslation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The item is captured once, when the fragment is created. Later changes to the active
		// feed item do not reach this screen. A recreated fragment has no controller and no item.
		if (mController != null) {
			mEntry = mController.getActiveFeed().getCurrentFeedItem();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Chooses the right-to-left or left-to-right layout by IAppData.isRtl().
		View root = inflater.inflate((Injector.getInstance().inject(IAppData.class).isRtl() ? R.layout.store_item_details_rtl : R.layout.store_item_details), container, false);

		// find views
		mItemName = (TextView) root.findViewById(R.id.store_item_details_title_text);
		mItemPrice = (TextView) root.findViewById(R.id.store_item_details_price_value);
		mItemDescriptionLayout = root.findViewById(R.id.store_item_details_desc_layout);
		mItemDescription = (EllipsizingTextView) root.findViewById(R.id.store_item_details_desc_text);
		mItemDescriptionHeader = (TextView) root.findViewById(R.id.store_item_details_item_desc_header);
		mItemBuyBtn = (LinearLayout) root.findViewById(R.id.store_item_details_buy_button_layout);
		mItemShipping = (TextView) root.findViewById(R.id.store_item_details_shipping_price_value);
		mItemTax = (TextView) root.findViewById(R.id.store_item_details_tax_value);
		mItemShippingHeader = (TextView) root.findViewById(R.id.store_item_details_shipping_price_text);
		mItemTaxHeader = (TextView) root.findViewById(R.id.store_item_details_tax_text);
		mItemShippingLayout = root.findViewById(R.id.store_item_shipping_layout);
		mItemTaxLayout = root.findViewById(R.id.store_item_tax_layout);
		mRelatedItemsMainLayout = root.findViewById(R.id.store_item_related_items_main_layout);
		mRelatedItemsLayout = root.findViewById(R.id.store_item_related_items);
		mRelatedItemsHeader = (TextView) root.findViewById(R.id.store_item_details_related_items_title);
		mShowMore = (TextView) root.findViewById(R.id.store_item_details_desc_show_more);
		mImagesViewPager = (ViewPager) root.findViewById(R.id.store_item_details_image_pager);
		mImagesCounterView = (TextView) root.findViewById(R.id.store_item_details_image_index);
		mVariantLayout = (VariationLayout) root.findViewById(R.id.variants_layout);
		mImagesMainView = root.findViewById(R.id.store_item_details_image_layout);
		mBuyNowText = (TextView) root.findViewById(R.id.store_item_details_buynow_text);
		mPaypalImage = (ImageView) root.findViewById(R.id.store_item_details_paypal_icon);
		mPricePadding = root.findViewById(R.id.store_item_details_price_padding);

		// Runs only after every view field is found, because the populate methods write to all of
		// them. Colors are applied after the data is set.
		updateUIByData();

		LayoutApplier.getInstance().applyColors(root);

		return root;
	}

	/**
	 * Order matters: populateBuyButton sets the button label first, and populateVariants may then
	 * replace it with the sold-out text. With no item, the views keep their layout defaults.
	 */
	private void updateUIByData() {
		if (mEntry != null) {
			mCurrentImageIndex = 0;
			mItemBuyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBuyPressed();
				}
			});

			populateDescription(mEntry, false);
			handleDescriptionSize();
			populateShippingAndTax(mEntry, false);
			populateRelatedItems();
			populateImages(mEntry, false);
			populateBuyButton();
			populateVariants();
		}
	}

	/**
	 * Three cases. With no provider the button is hidden and the price padding shown. A PayPal
	 * provider gets the "buy now with" text, the PayPal icon and PayPal tags. Any other provider
	 * gets plain buy-now text and tags.
	 */
	private void populateBuyButton() {
		if (mEntry.getPaymentProviderJson() == null) {
			// payment provider does not exists
			mItemBuyBtn.setVisibility(View.GONE);
			mPricePadding.setVisibility(View.VISIBLE);
		} else if (mEntry.getPaymentProviderJson().optInt(TYPE_KEY) == PAYPAL_PROVIDER_TYPE) {
			// setup paypal buy button
			StoreUtils.setTranslatedString(mBuyNowText, LMS_STORE_BUY_NOW_WITH_KEY, getFeedOverrideTranslation());
			mBuyNowText.setTag(TAG_BUY_NOW_PAYPAL_TEXT);
			mPaypalImage.setVisibility(View.VISIBLE);
			mPricePadding.setVisibility(View.GONE);
			mItemBuyBtn.setTag(TAG_BUY_NOW_PAYPAL);
		} else {
			StoreUtils.setTranslatedString(mBuyNowText, LMS_STORE_BUY_NOW_KEY, getFeedOverrideTranslation());
			mBuyNowText.setTag(TAG_BUY_NOW_TEXT);
			mPaypalImage.setVisibility(View.GONE);
			mItemBuyBtn.setTag(TAG_BUY_NOW);
		}
	}
	
	private void populateVariants() {
		// Variants are shown only when the item has at least one option. A null or empty options
		// list hides the picker and makes buying skip the verification dialog.
		if(mEntry.getOptions() != null && mEntry.getOptions().size() > 0) {
			// if there are variants show them
			variantsAvailable = true;
			ArrayList<? extends IVariant> filteredVariants = StoreUtils.removeUnavailableVariants((ArrayList<IStoreItemVariant>)mEntry.getVariants());
			mVariantLayout.populateVariants(mEntry.getOptions(), filteredVariants, getActivity(), getFeedOverrideTranslation(), this);
			mVariantLayout.setVisibility(View.VISIBLE);
			
			// prevent buyNow press if none of the variants is available
			if (filteredVariants.size() == 0) {
				mItemBuyBtn.setEnabled(false);
				StoreUtils.setTranslatedString(mBuyNowText, LMS_STORE_BUY_NOW_SOLD_OUT, getFeedOverrideTranslation());
			}
		} else {
			// if there are no variants, hide variant container
			variantsAvailable = false;
			mVariantLayout.setVisibility(View.GONE);
		}
	}
	
	private void populateRelatedItems() {
		if (mController.getRelatedItems(mEntry, mRelatedItemsLayout, 4, getActivity())) {
			// if there are related items show them
			mRelatedItemsMainLayout.setVisibility(View.VISIBLE);
			StoreUtils.setTranslatedString(mRelatedItemsHeader, LMS_STORE_MORE_FROM_THE_SAME, getFeedOverrideTranslation());
		} else {
			mRelatedItemsMainLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the currency sign falls back to the base item for a variant. Shipping and tax first get
	 * their raw numbers, which are replaced by formatted strings when non-zero and hidden when
	 * zero or NaN.
	 */
	private void populateShippingAndTax(IStoreBaseFeedItemData entry, boolean isVariant) {
		String currencySign = entry.getCurrencySign();
		if(Utils.Strings.isBlankString(currencySign) && isVariant) {
			currencySign = mEntry.getCurrencySign();
		}
		
		StoreUtils.setTranslatedString(mItemShippingHeader, LMS_STORE_ITEM_SHIPPING_PRICE, getFeedOverrideTranslation());
		StoreUtils.setTranslatedString(mItemTaxHeader, LMS_STORE_ITEM_TAX_RATE, getFeedOverrideTranslation());
		mItemShipping.setText(String.valueOf(entry.getShippingPrice()));
		mItemTax.setText(String.valueOf(entry.getTaxPrice()));
		
		// A zero or NaN price hides the price view rather than showing a zero amount.
		if (entry.getPriceValue() != 0.0 && !Double.isNaN(entry.getPriceValue())) {
			mItemPrice.setVisibility(View.VISIBLE);
			String priceStr = currencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float) entry.getPriceValue());
			mItemPrice.setText(priceStr);
		} else {
			mItemPrice.setVisibility(View.GONE);
		}
		
		if (entry.getShippingPrice() != 0.0 && !Double.isNaN(entry.getShippingPrice())) {
			mItemShippingLayout.setVisibility(View.VISIBLE);
			String priceStr;
			// A fixed price gets the currency sign in front, and any other price is shown as a
			// percentage. With sign "$", a fixed 5.0 gives "$" + formatNumber(5.0f), and a
			// non-fixed 8.0 gives formatNumber(8.0f) + "%".
			if(entry.isShippingPriceFixed()) {
				priceStr = currencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)entry.getShippingPrice());
			}
			else {
				priceStr = Injector.getInstance().inject(ILocalization.class).formatNumber((float)entry.getShippingPrice()) + "%";
			}
			mItemShipping.setText(priceStr);
		} else {
			mItemShippingLayout.setVisibility(View.GONE);
		}
		
		if (entry.getTaxPrice() != 0.0 && !Double.isNaN(entry.getTaxPrice())) {
			mItemTaxLayout.setVisibility(View.VISIBLE);
			String priceStr;
			// Tax follows the same fixed-amount or percentage rule as shipping.
			if(entry.isTaxPriceFixed()) {
				priceStr = currencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)entry.getTaxPrice());
			}
			else {
				priceStr = Injector.getInstance().inject(ILocalization.class).formatNumber((float)entry.getTaxPrice()) + "%";
			}
			
			mItemTax.setText(priceStr);
		} else {
			mItemTaxLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * For a variant, a blank name or description falls back to the base item. For the base item
	 * itself, blanks stay blank.
	 */
	private void populateDescription(IStoreBaseFeedItemData entry, boolean isVariant) {
		String name = entry.getName();
		if(Utils.Strings.isBlankString(name) && isVariant) {
			name = mEntry.getName();
		}
		
		String description = entry.getDescription();
		if(Utils.Strings.isBlankString(description) && isVariant) {
			description = mEntry.getDescription();
		}
		
		mItemName.setText(name);
		
		String stripedDescription = Utils.Strings.stripHTMLTags(description);

		// A description that is only markup, such as "<p></p>", strips to blank and hides the
		// whole description block, like a missing description.
		if (Utils.Strings.isBlankString(description) || Utils.Strings.isBlankString(stripedDescription)) {
			// if there is no description, hide the layout
			mItemDescriptionLayout.setVisibility(View.GONE);
		} else {
			// if there is description, set it to the view
			mItemDescriptionLayout.setVisibility(View.VISIBLE);
			StoreUtils.setTranslatedString(mItemDescriptionHeader, LMS_STORE_ITEM_DESCRIPTION, getFeedOverrideTranslation()); 
			mItemDescription.setText(HTMLParsing.transformHtml(mItemDescription, description), BufferType.SPANNABLE);
		}
	}

	/**
	 * Defers the "show more" decision until the text has been measured, because the line count is
	 * unknown before layout.
	 */
	private void handleDescriptionSize() {
		mItemDescription.setmOnSizeChangedListener(new OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int width, int height) {
				// The listener runs only after layout gives the text a line count. It removes
				// itself below so the "show more" setup happens once. If getLayout() is
				// still null, it stays attached and tries again on the next size change.
				final int maxLinesDisplay = getResources().getInteger(R.integer.store_item_description_lines_max);
				if(mItemDescription.getLayout() != null) {
					int currentLinesNum = mItemDescription.getLayout().getLineCount();
					
					// sets the show more\less button only if it is needed
					if (currentLinesNum > maxLinesDisplay) {
						mItemDescription.setMaxLines(maxLinesDisplay);
						StoreUtils.setTranslatedString(mShowMore, LMS_STORE_ITEM_DESCRIPTION_READ_MORE, getFeedOverrideTranslation());
						mShowMore.setVisibility(View.VISIBLE);
						mShowMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The current max-lines value tells which state the text is in.
								// For example, with a limit of 5 and an 8-line description, the
								// view starts at 5 lines with "read more". A click expands it to
								// Integer.MAX_VALUE lines with "read less", and the next click
								// collapses it back to 5.
								if(maxLinesDisplay == mItemDescription.getMaxLines()) {
									StoreUtils.setTranslatedString(mShowMore, LMS_STORE_ITEM_DESCRIPTION_READ_LESS, getFeedOverrideTranslation());
									mItemDescription.setMaxLines(Integer.MAX_VALUE);
								} else {
									StoreUtils.setTranslatedString(mShowMore, LMS_STORE_ITEM_DESCRIPTION_READ_MORE, getFeedOverrideTranslation());
									mItemDescription.setMaxLines(maxLinesDisplay);
								}
							}
						});
					}
					mItemDescription.setmOnSizeChangedListener(null);
				}
			}
		});
	}
	
	/**
	 * Three outcomes. A variant with a null gallery keeps the current pager. A non-empty gallery
	 * replaces the adapter. An empty gallery, or a null one for the base item, hides the image
	 * block.
	 */
	private void populateImages(final IStoreBaseFeedItemData entry, boolean isVariant) {
		final ArrayList<String> imagesArray = entry.getImageGallery();
		if (imagesArray == null && isVariant) {
			// a variant without its own gallery keeps the current images
		} else if (imagesArray != null && imagesArray.size() != 0) {
			mImagesMainView.setVisibility(View.VISIBLE);
			ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(getActivity(), imagesArray.toArray(new String[imagesArray.size()]));
			mImagesViewPager.setAdapter(adapter);
			mImagesViewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					mCurrentImageIndex = position;
					setImagesCounterText(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// A tap opens the full-screen gallery at the current page, using the item name as
			// every image's title and an empty description for each.
			adapter.setOnImageViewClickedListener(new ImageViewPagerAdapter.OnImageViewClickedListener() {

				@Override
				public void onImageViewClicked() {
					// Reads the gallery again at tap time, using the base item's gallery when this
					// entry has none. The name falls back the same way.
					ArrayList<String> imagesArray = entry.getImageGallery();
					if(imagesArray == null) {
						imagesArray = mEntry.getImageGallery();
					}
					
					String name = entry.getName();
					if(Utils.Strings.isBlankString(name)) {
						name = mEntry.getName();
					}
					String[] imagesUrl = imagesArray.toArray(new String[entry.getImageGallery().size()]);
					mTitleArray = new ArrayList<String>();
					mDescArray = new ArrayList<String>();
					int imageCount = imagesArray.size();
					for(int i=0; i<imageCount; i++) {
						mTitleArray.add(name);
						mDescArray.add("");
					};
					String [] titles = mTitleArray.toArray(new String[mTitleArray.size()]);
					String [] descs = mDescArray.toArray(new String[mDescArray.size()]);
					Utils.Navigation.showGallery(getActivity(), mCurrentImageIndex, imagesUrl, null, titles, descs, null, null, null);			
				}
			});
			// The counter and the index are reset to the first page because setting a new adapter
			// restarts the pager at page 0.
			mCurrentImageIndex = 0;
			setImagesCounterText(0);
		} else {
			mImagesMainView.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Needs an adapter on the pager, so it is only called after setAdapter or from its page
	 * listener. With fewer than 2 images the counter is blank. With 4 images, position 0 shows
	 * "1/4".
	 */
	private void setImagesCounterText(int position) {
		int count = mImagesViewPager.getAdapter().getCount();
		if (2 > count) {
			mImagesCounterView.setText("");
		} else {
			mImagesCounterView.setText(String.format(INDEX_STRING_FORMAT, position + 1, count));
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ECommerceManager.getInstance().refresh();
		if(mNeedToOpenSuccessFragment) {
			mController.openSuccessFragment(getActivity(),mCurrentEntry);
			mNeedToOpenSuccessFragment = false;
		}
		mResumed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mResumed = false;
	}

	/**
	 * Buy button was pressed
	 */
	private void onBuyPressed() {
		if(variantsAvailable) {
			// in case variants are available, show verification dialog
			VerificationDialog dialog = new VerificationDialog(getActivity(), R.style.verificationDialogStyle, mEntry, mVariantLayout.getVariantSelections(), getFeedOverrideTranslation(), new VerificationDialog.BuyNowButtonListener() {
				@Override
				public void OnBuyNowButtonClicked(IStoreItemVariant variant) {
					if(variant != null) {
						startBuyProcess(variant);
					}
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mVariantLayout.setVariantSelections(((VerificationDialog)dialog).getVariantSelection());
				}
			});
				
			dialog.show();
		}
		else {
			// in case no variants are available, continue with the buy
			startBuyProcess(mEntry);
		}
	}
	
	/**
	 * Start the buy process of either item or variant
	 */
	private void startBuyProcess(IStoreBaseFeedItemData entry) {
		if(entry != null) {
			try {
				mCurrentEntry = entry;
				ECommerceManager.getInstance().setImplementer(STORE_RESPONDER, this);
				IServiceMapEntry mapEntry = Injector.getInstance().inject(IServiceMap.class).getServiceEntry(STORE_CHECKOUT_BUYNOW);

				JSONObject params = new JSONObject();
				params.put(PRODUCT_ID_KEY, entry.getId());
				params.put(GLOBAL_APP_ID_KEY, AppEngine.getInstance().getAppId());
				// This value is overwritten below by the result URLs, so the app version
				// never reaches the generated URL.
				params.put(PURCHASE_PARAMS_KEY, AppEngine.getInstance().getAppVersion());

				// add payment provider to parameters
				JSONObject provider = entry.getPaymentProviderJson();
				// A variant without its own provider is bought through the base item's provider.
				if(provider == null) {
					// if the variant hasn't a payment provider -> take the default payment provider
					provider = mEntry.getPaymentProviderJson();
				}
				params.put(PROVIDER_KEY, provider);

				// The purchase parameters carry the success and failure URLs that the checkout
				// page uses to report back.
				JSONObject serviceParams = new JSONObject();
				addResultParams(serviceParams);
				params.put(PURCHASE_PARAMS_KEY, serviceParams);

				String url = UrlGenerator.getInstance().generateUrl(mapEntry.getUrl(), params);

				Utils.Navigation.openInternalBrowser(getActivity(), url, true, null);

				Injector.getInstance().inject(IAnalytics.class).addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder().category(IAnalytics.AnalyticsCategory.Category_Nav).action(IAnalytics.AnalyticsAction.Action_PaymentCheckout).status(IAnalytics.AnalyticsAction.ActionStatus.Start).paymentType(IAnalytics.AnalyticsAction.PaymentType.BuyNow)
						.itemId(entry.getId()).providerType(provider.optInt(TYPE_KEY)).providerId(provider.optString(PROVIDER_ID_KEY)).build());
			} catch (Exception e) {
				Utils.Log.e(getClass().getSimpleName(), "startBuyProcess", e);
			}
		}
	}
	
	private void addResultParams(JSONObject params) {
		try
		{
			Uri.Builder uriBuilder = new Uri.Builder();
			uriBuilder.scheme("cimp").authority("shouldclose").appendQueryParameter("key_name", STORE_RESPONDER).appendQueryParameter("result", SUCCESS_KEY);
			
			Uri.Builder failUriBuilder = new Uri.Builder();
			failUriBuilder.scheme("cimp").authority("shouldclose").appendQueryParameter("key_name", STORE_RESPONDER).appendQueryParameter("result", FAIL_KEY);
			
			params.put(SUCCESS_URL_KEY, uriBuilder.build().toString());
			params.put(FAIL_URL_KEY, failUriBuilder.build().toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean sendInternalMessage(String value) {
		try {
			Uri responseUri = Uri.parse(value);
			String uriString = responseUri.getQueryParameter("result");
			if (uriString.equals(SUCCESS_KEY)) {
				if(mResumed)
				{
					mController.openSuccessFragment(getActivity(),mCurrentEntry);
				} else {
					mNeedToOpenSuccessFragment = true;
				}
				Injector.getInstance().inject(IAnalytics.class)
						.addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder().category(IAnalytics.AnalyticsCategory.Category_Nav).action(IAnalytics.AnalyticsAction.Action_PaymentCheckout).status(IAnalytics.AnalyticsAction.ActionStatus.Success)
								.itemId(mEntry.getId()).providerType(mEntry.getPaymentProviderJson().optInt(TYPE_KEY)).providerId(mEntry.getPaymentProviderJson().optString(PROVIDER_ID_KEY)).build());
			} else {
				Injector.getInstance().inject(IAnalytics.class)
				.addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder().category(IAnalytics.AnalyticsCategory.Category_Nav).action(IAnalytics.AnalyticsAction.Action_PaymentCheckout).status(IAnalytics.AnalyticsAction.ActionStatus.Fail)
						.itemId(mEntry.getId()).providerType(mEntry.getPaymentProviderJson().optInt(TYPE_KEY)).providerId(mEntry.getPaymentProviderJson().optString(PROVIDER_ID_KEY)).build());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ECommerceManager.getInstance().setImplementer(STORE_RESPONDER, null);
		}
		return false;
	}
	
	@Override
	public void onVariantSelected(IVariant variant) {
		IStoreItemVariant itemVariant = (IStoreItemVariant) variant;
		if(mSelectedVariant != variant) {
			if (variant != null) {
				populateDescription(itemVariant, true);
				populateShippingAndTax(itemVariant, true);
				populateImages(itemVariant, true);
				handleVariant(itemVariant);
			} else { // deselect
				populateDescription(mEntry, false);
				populateShippingAndTax(mEntry, false);
				populateImages(mEntry, false);
			}
		}
		mSelectedVariant = itemVariant;
	}
	

	private void handleVariant(IStoreItemVariant itemVariant) {
	}
}
