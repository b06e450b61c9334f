package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that tells a listener when layout gives it a size, so its line count can be read.
 * The listener runs just after that layout pass, so that what it changes (the maximum lines, a
 * sibling shown) is laid out again rather than lost inside the pass.
 */
public class EllipsizingTextView extends TextView {

	/**
	 * Read when the posted call runs, so it can be set or cleared after the size change.
	 */
	private OnSizeChangedListener mOnSizeChangedListener;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmOnSizeChangedListener(OnSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted once per size change, with that change's width and height.
		post(new Runnable() {
			@Override
			public void run() {
				if (mOnSizeChangedListener != null) {
					mOnSizeChangedListener.onSizeChanged(w, h);
				}
			}
		});
	}
}
