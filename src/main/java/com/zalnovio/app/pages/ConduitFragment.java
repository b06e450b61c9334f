package com.zalnovio.app.pages;

import android.support.v4.app.Fragment;

/**
 * A page of the app. On resume it clears the environment's actions (unless told not to) and
 * builds its own.
 */
public class ConduitFragment extends Fragment {

	private boolean mClearActionsOnResume = true;

	protected void buildActions(IPageEnvironment pageEnvironment) {
	}

	public void setClearActionsOnResume(boolean clearActionsOnResume) {
		mClearActionsOnResume = clearActionsOnResume;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host activity must implement IPageEnvironment, or this cast throws.
		IPageEnvironment pageEnvironment = (IPageEnvironment) getActivity();
		// Cleared first so the menu holds only this page's actions. When turned off, the actions
		// already shown stay.
		if (mClearActionsOnResume) {
			pageEnvironment.clearActions();
		}
		buildActions(pageEnvironment);
	}
}
