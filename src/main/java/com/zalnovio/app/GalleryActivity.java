/*
 * Builds its views in code: a ViewPager of the intent's image URLs on a black frame, with a
 * translucent caption strip at the bottom. A page-change listener keeps the captions in step with
 * the pager. The starting caption is also set directly.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.pages.store.ImageViewPagerAdapter;

/**
 * The full-screen gallery: one image a page, opened at the given index, with the shown image's
 * title and description.
 */
public class GalleryActivity extends Activity {

	public static final String EXTRA_URLS = "urls";
	public static final String EXTRA_TITLES = "titles";
	public static final String EXTRA_DESCRIPTIONS = "descriptions";
	public static final String EXTRA_INDEX = "index";

	/**
	 * Parallel to the image URLs: entry i captions image i, so both caption arrays need an entry
	 * for each image.
	 */
	private String[] mTitles;
	private String[] mDescriptions;
	private TextView mTitle;
	private TextView mDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitles = getIntent().getStringArrayExtra(EXTRA_TITLES);
		mDescriptions = getIntent().getStringArrayExtra(EXTRA_DESCRIPTIONS);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new ImageViewPagerAdapter(this, getIntent().getStringArrayExtra(EXTRA_URLS)));
		root.addView(pager);

		LinearLayout captions = new LinearLayout(this);
		captions.setOrientation(LinearLayout.VERTICAL);
		// Black at 0x99 alpha, so the images show through under the captions.
		captions.setBackgroundColor(Color.parseColor("#99000000"));
		mTitle = new TextView(this);
		mTitle.setTextColor(Color.WHITE);
		mDescription = new TextView(this);
		mDescription.setTextColor(Color.LTGRAY);
		captions.addView(mTitle);
		captions.addView(mDescription);
		// The strip is full width and only as tall as its two texts, pinned to the bottom. It is
		// added after the pager, so it draws above it.
		root.addView(captions, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCaption(position);
			}
		});
		// Without the extra, the gallery opens at the first image.
		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		pager.setCurrentItem(index);
		// Needed because moving to the page already shown, such as index 0 at start, fires no
		// onPageSelected.
		showCaption(index);
	}

	/**
	 * The position indexes both caption arrays directly.
	 */
	private void showCaption(int position) {
		mTitle.setText(mTitles[position]);
		mDescription.setText(mDescriptions[position]);
	}
}
