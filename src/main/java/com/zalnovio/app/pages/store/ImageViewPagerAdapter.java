/*
 * Pager adapter that builds an ImageView for a URL when the pager asks for that page and removes
 * it when the pager drops it; a tap on any image goes to one optional listener.
 */
package com.zalnovio.app.pages.store;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnovio.app.utils.ImageLoader;

/**
 * One page per image URL; a tap on an image tells the listener.
 */
public class ImageViewPagerAdapter extends PagerAdapter {

	public interface OnImageViewClickedListener {
		void onImageViewClicked();
	}

	private final Context mContext;
	private final String[] mUrls;
	/**
	 * May be null or set after pages exist; each click handler reads it at tap time, so a later
	 * set also applies to pages already built.
	 */
	private OnImageViewClickedListener mListener;

	public ImageViewPagerAdapter(Context context, String[] urls) {
		mContext = context;
		mUrls = urls;
	}

	public void setOnImageViewClickedListener(OnImageViewClickedListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// The page count is the URL array's length, so the array must not be null.
		return mUrls.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().loadImage(image, mUrls[position]);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onImageViewClicked();
				}
			}
		});
		container.addView(image);
		// The ImageView itself is the page key that isViewFromObject and destroyItem receive.
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works by identity because instantiateItem returns the view it added as the key.
		return view == object;
	}
}
