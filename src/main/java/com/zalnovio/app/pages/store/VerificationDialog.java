/*
 * Shows a store item in a dialog where the user picks a variant and then taps a buy button that
 * hands the chosen variant to a caller-supplied listener. All setup happens in the constructor. It
 * inflates an RTL or LTR layout and shows the item image. It wires the buy and close buttons and
 * fills the variation picker with available variants only. It styles the buy button by payment
 * provider type, restores the caller's selection and logs an analytics record. The
 * variant-selected callback is the one place that updates the name, image, price, button state and
 * mSelectedVariant, which the buy click later reads.
 */
package com.zalnovio.app.pages.store;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.Analytics.AnalyticsBuilderObject;
import com.zalnovio.app.Analytics.IAnalytics;
import com.zalnovio.app.ILocalization;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.store.data.IStorePageData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.VariationLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class VerificationDialog extends Dialog {
    /**
     * The item shown. Its name, thumbnail, currency sign and price are used when a selected
     * variant leaves them blank, and when the picker reports no variant.
     */
    private final IStorePageData.IStoreFeedItemData mEntry;
    /**
     * Compared with the provider JSON's integer type. Because optInt yields 0 for a missing or
     * non-numeric type, such entries also take the PayPal branch.
     */
    private static final int PAYPAL_PROVIDER_TYPE = 0;
    private final VariationLayout mVariationLayout;
    private static final String TYPE_KEY = "type";
    private static String TAG_BUY_NOW_PAYPAL = "clr_donation_btn_bg round_edges_4_4_4_4";
    private static String TAG_BUY_NOW = "clr_contTypeA_actBtn_bg round_edges_4_4_4_4";
    private static final String LMS_STORE_BUY_NOW_WITH_KEY = "{$StoreBuyNowWith}";
    private static final String LMS_STORE_BUY_NOW_KEY = "{$CollectionsBuyNow}";
    private static String TAG_BUY_NOW_PAYPAL_TEXT = "clr_donation_btn_hdlTxt";
    private static String TAG_BUY_NOW_TEXT = "clr_contTypeA_actBtn_hdlTxt";
    /**
     * Set only by the selection callback when a concrete variant is chosen, so it stays null until
     * then. The buy click passes this value on.
     */
    private IStorePageData.IStoreItemVariant mSelectedVariant;
    private BuyNowButtonListener mListener = null;

    /**
     * variantSelection is an int[] of the same kind getVariantSelection returns, and it is handed
     * to the picker once its variants are populated. overrideTranslation is used for every
     * translated string and is also given to the picker.
     */
    public VerificationDialog(final Context context, final int theme, final IStorePageData.IStoreFeedItemData entry, int[] variantSelection,
                              final JSONObject overrideTranslation, BuyNowButtonListener listener) {
        super(context, theme);
        mEntry = entry;
        mListener = listener;
        int layoutId;
        // RTL apps get the mirrored version of the layout.
        if (Injector.getInstance().inject(IAppData.class).isRtl()) {
            layoutId = R.layout.store_verification_layout_rtl;
        } else {
            layoutId = R.layout.store_verification_layout;
        }
        setContentView(layoutId);
        mVariationLayout = (VariationLayout) findViewById(R.id.variant_layout);
        final EllipsizingTextView itemName = (EllipsizingTextView) findViewById(R.id.catalog_name);
        final TextView itemPrice = (TextView) findViewById(R.id.catalog_item_price);
        final TextView buyNowText = (TextView) findViewById(R.id.store_item_details_buynow_text);
        final ImageView paypalImage = (ImageView) findViewById(R.id.store_item_details_paypal_icon);
        final ImageView itemImage = (ImageView) findViewById(R.id.catalog_item_image);
        final ImageView itemDefaultImage = (ImageView) findViewById(R.id.catalog_item_default_image);

        // set main image
        if (Utils.Strings.isBlankString(mEntry.getThumbnailImage())) {
            itemDefaultImage.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadImage(itemImage, mEntry.getThumbnailImage());
            itemDefaultImage.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
        }
        final LinearLayout buyNowLayout = (LinearLayout) findViewById(R.id.store_item_details_buy_button_layout);
        buyNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without a listener the click is ignored and the dialog stays open. Otherwise the
                // stored variant, which is null if none was ever selected, is passed on before
                // dismissing.
                if(mListener != null){
                    mListener.OnBuyNowButtonClicked(mSelectedVariant);
                    dismiss();
                }
            }
        });

        final ImageView closeImage = (ImageView) findViewById(R.id.dismiss_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Unavailable variants are filtered out before the picker sees them, so they are never
        // offered. The cast assumes the entry's variants are store item variants.
        ArrayList<? extends VariationLayout.IVariant> filteredVariants = StoreUtils.removeUnavailableVariants((ArrayList<IStorePageData.IStoreItemVariant>) mEntry.getVariants());
        // listener that sets the clicked variant, to be retrieved when buy item clicked.
        mVariationLayout.populateVariants(mEntry.getOptions(), filteredVariants, context, overrideTranslation, new VariationLayout.VariantSelectedListener() {
            @Override
            public void onVariantSelected(VariationLayout.IVariant itemVariant) {
                IStorePageData.IStoreItemVariant variant = (IStorePageData.IStoreItemVariant) itemVariant;
                String image;
                // A null variant is handled in the else branch, which shows the entry's own name
                // and price and disables buying.
                if(variant != null) {
                    String name;
                    if (Utils.Strings.isBlankString(variant.getName())) {
                        name = mEntry.getName();
                    } else {
                        name = variant.getName();
                    }
                    itemName.setText(name);
                    // The variant thumbnail falls back to the entry's. If both are blank, the
                    // placeholder is shown instead of an image.
                    if (Utils.Strings.isBlankString(variant.getThumbnailImage())) {
                        image = mEntry.getThumbnailImage();
                    } else {
                        image = variant.getThumbnailImage();
                    }
                    if (Utils.Strings.isBlankString(image)) {
                        itemDefaultImage.setVisibility(View.VISIBLE);
                        itemImage.setVisibility(View.GONE);
                    } else {
                        ImageLoader.getInstance().loadImage(itemImage, image);
                        itemDefaultImage.setVisibility(View.GONE);
                        itemImage.setVisibility(View.VISIBLE);
                    }

                    String currencySign = variant.getCurrencySign();
                    if (Utils.Strings.isBlankString(currencySign))
                        currencySign = mEntry.getCurrencySign();

                    // A price of 0 or NaN hides the price view. For example, a variant price of
                    // 12.5 with a blank variant currency sign and an entry sign of "$" shows "$"
                    // followed by formatNumber(12.5f).
                    if ((0 == variant.getPriceValue()) || Double.isNaN(variant.getPriceValue())) {
                        itemPrice.setVisibility(View.GONE);
                    } else {
                        itemPrice.setVisibility(View.VISIBLE);
                        String priceStr = currencySign + Injector.getInstance().inject(ILocalization.class).formatNumber((float)variant.getPriceValue());
                        itemPrice.setText(priceStr);
                    }
                    // Only a concrete variant enables buying and shows the active PayPal icon.
                    buyNowLayout.setEnabled(true);
                    paypalImage.setImageResource(R.drawable.paypal);

                    mSelectedVariant = variant;
                }else {
                    // The image is left as the last selection set it. Only the name, price and
                    // button state revert to the entry.
                    itemName.setText(mEntry.getName());
                    if ((0 == mEntry.getPriceValue()) || Double.isNaN(mEntry.getPriceValue())) {
                        itemPrice.setVisibility(View.GONE);
                    } else {
                        itemPrice.setVisibility(View.VISIBLE);
                        String priceStr = mEntry.getCurrencySign() + Injector.getInstance().inject(ILocalization.class).formatNumber((float)mEntry.getPriceValue());
                        itemPrice.setText(priceStr);
                    }
                    buyNowLayout.setEnabled(false);
                    paypalImage.setImageResource(R.drawable.paypal_disable);
                }
            }
        });

        // paypal provider gets the "buy now with" text, the paypal icon and the paypal styling
        JSONObject paymentProviderJson = mEntry.getPaymentProviderJson();
        // For example, a provider JSON without a "type" field gives optInt 0, which equals
        // PAYPAL_PROVIDER_TYPE. It gets the "buy now with" text and the visible PayPal icon.
        if(paymentProviderJson.optInt(TYPE_KEY) == PAYPAL_PROVIDER_TYPE) {
            StoreUtils.setTranslatedString(buyNowText, LMS_STORE_BUY_NOW_WITH_KEY, overrideTranslation);
            paypalImage.setVisibility(View.VISIBLE);
            // The tag strings are assigned here, before applyColors processes the root layout
            // below.
            buyNowLayout.setTag(TAG_BUY_NOW_PAYPAL);
            buyNowText.setTag(TAG_BUY_NOW_PAYPAL_TEXT);
        } else {
            StoreUtils.setTranslatedString(buyNowText, LMS_STORE_BUY_NOW_KEY, overrideTranslation);
            paypalImage.setVisibility(View.GONE);
            buyNowLayout.setTag(TAG_BUY_NOW);
            buyNowText.setTag(TAG_BUY_NOW_TEXT);
        }

        // Restores the caller's selection after the variants and the callback are in place. The
        // analytics record built next reads this selection through isAnyOptionSelected.
        mVariationLayout.setVariantSelections(variantSelection);
        LayoutApplier.getInstance().applyColors(findViewById(R.id.root_layout));

        // Logs the dialog opening with the item id and whether any option was already selected.
        IAnalytics analytics = Injector.getInstance().inject(IAnalytics.class);
        AnalyticsBuilderObject analyticsObj = new AnalyticsBuilderObject.Builder()
                .category(IAnalytics.AnalyticsCategory.Category_Nav)
                .action(IAnalytics.AnalyticsAction.Action_DialogOpened)
                .itemId(mEntry.getId())
                .isDataSelected(isAnyOptionSelected())
                .build();
        analytics.addGlobalAnalyticsRecord(analyticsObj);
    }

    /**
     * Does nothing, since the content view and all listeners are set up in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {}

    // returns the current variant selections
    public int[] getVariantSelection(){
        return mVariationLayout.getVariantSelections();
    }

    /**
     * Returns true as soon as any index differs from -1, the value treated as "nothing chosen". An
     * empty array or one holding only -1 gives false. For {-1, 2}, the second entry makes it true.
     */
    public boolean isAnyOptionSelected(){

        boolean isSelected = false;
        for(int selection : mVariationLayout.getVariantSelections()){
            if(-1 != selection){
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Invoked on a buy click with the stored variant, which is null if no variant was ever
     * selected.
     */
    public interface BuyNowButtonListener {
        void OnBuyNowButtonClicked(IStorePageData.IStoreItemVariant variant);
    }
}
