/*
 * Defines the analytics vocabulary and the contract for recording events. Nested interfaces group
 * integer codes for actions, categories, social providers and their sub-kinds, and some codes are
 * paired with string labels. The top-level constants are JSON field names, mostly one per
 * AnalyticsBuilderObject property. An implementation takes a JSONObject through setData and takes
 * individual events, built with AnalyticsBuilderObject.Builder, through addGlobalAnalyticsRecord.
 * All fields declared in an interface are implicitly public static final, so the explicit
 * modifiers add nothing.
 */
package com.zalnovio.app.Analytics;

import org.json.JSONObject;

public interface IAnalytics {

	/**
	 * These action codes are the ints stored through Builder.action. Most run upward from 0, but
	 * Refresh and ShowMore use -1 and -2, and no constant here takes the value 18, so check for
	 * clashes before adding a code.
	 */
	interface AnalyticsAction {
		/**
		 * The constants mix three kinds of value: int codes, label strings ending in _KEY, and
		 * JSON field names such as Action_Url_Key, which is "url".
		 */
		public static final String Action_Key = "action_key";
		public static final int Action_Unknown = 0;
		public static final int Action_PageChanged = 1;
		/**
		 * Each _KEY label of this form pairs with the int code just above it. For example,
		 * Action_PageChanged is 1, and its label is "PageChanged".
		 */
		public static final String Action_PageChanged_KEY = "PageChanged";
		public static final int Action_OpenLink = 2;
		public static final String Action_Url_Key = "url";
		public static final int Action_Push_Received = 3;
		public static final String Action_Push_Received_KEY = "push_received";
		public static final int Action_SocialLogin = 4;
		public static final int Action_SocialShare = 5;
		public static final int Action_TabChanged = 6;
		public static final String Action_TabChanged_KEY = "TabChanged";
		public static final int Action_AdClicked = 7;
		public static final int Action_FirstLoad = 8;
		public static final String Action_FirstLoad_KEY = "FirstLoad";
		public static final int Action_ExternalContentShown = 9;
		public static final int Action_CouponClaimed = 10;
		public static final int Action_LoyaltyCards = 11;
		public static final int Action_SocialActivity = 12;
		public static final int Action_Contact = 13;
		public static final int Action_ItemView = 14;
		public static final int Action_OpenPhotosGallery = 15;
		/**
		 * These are field names for the galleryIndex and galleryCount values, which accompany
		 * Action_OpenPhotosGallery, code 15.
		 */
		public static final String Action_OpenPhotosGallery_Index_KEY = "index";
		public static final String Action_OpenPhotosGallery_Count_KEY = "count";
		/**
		 * Negative codes keep these two actions apart from the non-negative range used by the rest
		 * of the list.
		 */
		public static final int Action_Refresh = -1;
		public static final String Action_Refresh_KEY = "Refresh";
		public static final int Action_ShowMore = -2;
		public static final String Action_ShowMore_KEY = "ShowMore";
		public static final String Action_AdditionalData_Key = "additionalData";
		public static final int Action_Search = 16;
		public static final int Action_PaymentCheckout = 17; 
		public static final String Action_OpenLink_pageSubType_Key = "pageSubType";
		/**
		 * This label has no int code of its own; the share action's code is Action_SocialShare,
		 * which is 5.
		 */
		public static final String Action_Share_KEY = "Share";
		public static final int Action_MapInteraction = 19;
		public static final int Action_ClientStateChanged = 20;
		public static final int Action_Click = 21;
		public static final int Action_CodeEntered = 22;
		public static final int Action_FormSent = 23;
		public static final int Action_DialogOpened = 24;
		
		/**
		 * Sub-codes for a map interaction event; 0 means Unknown, as in the other sub-code groups.
		 */
		interface ActionMapInteractionType{
			public static final int Unknown = 0;
			public static final int GetDirections = 1;
		}
		
		interface ActionClientState {
			public static final int Launch = 0;
			public static final int Resume = 1;
			public static final int Pause = 2;
		}
		
		/**
		 * Values for the status field, set through Builder.status. The Status string matches the
		 * top-level Status_Key, which is also "status".
		 */
		interface ActionStatus {
			public static final String Status = "status";
			public static final int Start = 0;
			public static final int Success = 1;
			public static final int Fail = 2;
		}

		/**
		 * The field name "type" equals the top-level Type_Key. The labels below follow a different
		 * order from the codes, and the label for Unlike, code 2, is spelled "UnLike".
		 */
		interface ActionSocialActivityType {
			public static final String Action_Social_Activity_Type_Key = "type";
			public static final int Unknown = 0;
			public static final int Like = 1;
			public static final int Unlike = 2;
			public static final int AddComment = 3;

			public static final String Action_Unknown_KEY = "Unknown";
			public static final String Action_Like_KEY = "Like";
			public static final String Action_AddComment_KEY = "Comment";
			public static final String Action_UnLike_KEY = "UnLike";
		}
		
		/**
		 * Codes for Builder.paymentType, used with Action_PaymentCheckout, code 17.
		 */
		interface PaymentType {
			public static final int Unknown = 0;
			public static final int BuyNow = 1;
			public static final int Donate = 2;
		}
		
		/**
		 * Codes for the kind of click, starting at 0 with FirstPage; unlike the other groups,
		 * these codes have no Unknown entry.
		 */
		interface ActionClick {
			public static final int FirstPage = 0;
			public static final int StartScratch = 1;
			public static final int EndScratch = 2;
			public static final int UseNow = 3;
			public static final int UseNowYesSelection = 4;
			public static final int CardInfo = 5;
			public static final int Info = 6;
		}
		
		/**
		 * Unlike the other groups, these values are strings, which fits AnalyticsBuilderObject's
		 * String itemType field.
		 */
		interface ActionItemViewType {
			public static final String FOLLOWED_BY = "followed-by";
			public static final String FOLLOWS = "follows";
			public static final String USER = "user";
			public static final String IMAGE = "image";
			public static final String LIKES = "likes";
			public static final String COMMENTS = "comments";
		}
		
	}
	
	/**
	 * Provider codes run from 0, UnKnown, to 4, Other, and each code is followed by its label. The
	 * final two constants are field names, not labels.
	 */
	interface AnalyticsSocialProviderType {
		public static final String Action_Social_Provider_Type_KEY = "socialProviderType";
		public static final int Action_Share_Type_UnKnown = 0;
		public static final String Action_Share_Type_UnKnown_KEY = "Unknown";
		public static final int Action_Share_Type_Facebook = 1;
		public static final String Action_Share_Type_Facebook_KEY = "Facebook";
		public static final int Action_Share_Type_Email= 2;
		public static final String Action_Share_Type_Email_KEY = "Email";
		public static final int Action_Share_Type_Twitter = 3;
		public static final String Action_Share_Type_Twitter_KEY = "Twitter";
		public static final int Action_Share_Type_Other = 4;
		public static final String Action_Share_Type_Other_KEY = "Other";

		public static final String Action_Share_Social_ID_KEY = "objectId";
		public static final String Action_Share_Provider_Type_KEY = "shareType";
		
	}

	/**
	 * Only two categories are defined, 0 and 1, and each has a label; Category_Key is the field
	 * name under which the category is carried.
	 */
	interface AnalyticsCategory {
		public static final String Category_Key = "category_key";
		public static final int Category_Nav = 0;
		public static final String Category_Nav_KEY = "Navigation";
		public static final int Category_Social = 1;
		public static final String Category_Social_KEY = "Social";
	}
	
	/**
	 * Field names for event values. Several differ from the matching builder property: tabId goes
	 * under "viewId", pageLabel under "label" and pushMessageId under "messageId".
	 */
	public static final String Slot_Type_Key = "slotType";
	public static final String Slot_Count_Key = "slotsCount";
	public static final String Slot_Index_Key = "slotIndex";
	public static final String GA_Tracker_ID = "gaTrackerID";
	public static final String Data_Key = "data";
	public static final String Punch_Time_Key = "punchTime";
	public static final String Tab_Id_KEY = "viewId";
	public static final String Page_Type_KEY = "pageType";
	public static final String Page_Sub_Type_KEY = "pageSubType";
	public static final String Page_Id_KEY = "pageId";
	public static final String Page_Label_KEY = "label";
	public static final String Tab_Index_KEY = "tabIndex";
	public static final String Push_Message_Id_KEY = "messageId";
	public static final String Status_Key = "status";
	public static final String Loading_Time_KEY = "loadingTime";
	public static final String Card_Id_Key = "cardId";
	public static final String Term_Key = "term";
	public static final String Coupon_Id_Key = "couponId";
	public static final String ItemId_Key = "itemId";
	public static final String FormId_Key = "formId";
	public static final String PaymentType_Key = "paymentType";
	public static final String ProviderId_Key = "providerId";
	public static final String ProviderType_Key = "providerType";
	public static final String Id_Key = "id";
	public static final String List_Key = "list";
	public static final String Type_Key = "type";
	public static final String Link_Key = "link";
	public static final String IsDataSelected_Key = "isDataSelected";
	public static final String TargetUrl_Key = "targetUrl";
	
	/**
	 * These three names have no matching AnalyticsBuilderObject property.
	 */
	public static final String Usage_EventType = "eventType";
	public static final String Usage_Meta = "meta";
	public static final String Usage_TimeStamp = "timestamp";
	
	public void setData(JSONObject data); 
	/**
	 * Receives one built event; any property the caller left unset arrives as null, or as false
	 * for the boolean flags.
	 */
	public void addGlobalAnalyticsRecord(AnalyticsBuilderObject obj);
}
