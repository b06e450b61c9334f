/*
 * Callback that receives a view's new width and height.
 */
package com.zalnovio.app.views;

public interface OnSizeChangedListener {

	void onSizeChanged(int width, int height);
}
