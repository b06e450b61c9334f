package com.zalnovio.app.fragments;

/**
 * A page that can show beside others in a multi-pane display.
 */
public interface IMultiPaneSupport {

	/**
	 * Tells the page whether it is shown beside other pages.
	 */
	void setMultiPaneDisplay(boolean multiPaneDisplay);

	boolean isMultiPaneDisplay();
}
