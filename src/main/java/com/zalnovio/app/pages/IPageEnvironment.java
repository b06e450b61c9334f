package com.zalnovio.app.pages;

import com.zalnovio.app.ILocalization;
import com.zalnovio.app.core.Injector;

import java.util.List;

import org.json.JSONObject;

/**
 * What hosts a page: its actions show as options-menu items, and pressing one calls its responder.
 */
public interface IPageEnvironment {

	/**
	 * Adds the action, replacing one with the same id.
	 */
	void addAction(Action action);

	/**
	 * Each action goes through addAction, so an action with the same id is replaced.
	 */
	void addActions(List<Action> actions);

	void clearActions();

	class Action {

		public interface ActionResponder {
			void onActionPressed(Action action);
		}

		private ActionResponder mResponder;
		private String mTitle;
		/**
		 * A drawable resource id; 0 means none.
		 */
		private int mIcon;
		private int mId;
		/**
		 * Menu order; lower values come first.
		 */
		private int mPriority;

		public ActionResponder getResponder() {
			return mResponder;
		}

		public String getTitle() {
			return mTitle;
		}

		public int getIcon() {
			return mIcon;
		}

		public int getId() {
			return mId;
		}

		public int getPriority() {
			return mPriority;
		}

		public static class Builder {

			/**
			 * build() returns this same object, so setters called after build() still change it.
			 */
			private final Action mAction = new Action();

			public Builder setActionResponder(ActionResponder responder) {
				mAction.mResponder = responder;
				return this;
			}

			/**
			 * The title is the translation of an LMS key, given with or without its "{$...}".
			 */
			public Builder setActionTitle(String key, JSONObject overrideTranslation) {
				// "BuyNow" and "{$BuyNow}" both look up "{$BuyNow}". Without a translation, the
				// key as given becomes the title.
				String lmsKey = key.startsWith("{$") ? key : "{$" + key + "}";
				mAction.mTitle = Injector.getInstance().inject(ILocalization.class).getTranslatedString(lmsKey, overrideTranslation, key);
				return this;
			}

			public Builder setActionIcon(int icon) {
				mAction.mIcon = icon;
				return this;
			}

			public Builder setActionId(int id) {
				mAction.mId = id;
				return this;
			}

			public Builder setActionPriority(int priority) {
				mAction.mPriority = priority;
				return this;
			}

			public Action build() {
				return mAction;
			}
		}
	}
}
