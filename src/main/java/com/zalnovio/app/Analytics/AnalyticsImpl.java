/*
 * Collects usage events in memory and sends them in batches. addGlobalAnalyticsRecord builds one
 * record from the builder's fields and appends it to a list that is guarded by its own lock.
 * dispatch takes the whole list as one JSON array, empties it and posts the array from a new
 * thread. The usage service's URL comes from the service map, using the key held in the data given
 * to setData, with the app id filled into its template. So setData and the IServiceMap
 * registration come before the first dispatch.
 */
package com.zalnovio.app.Analytics;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.UrlGenerator;
import com.zalnovio.app.data.initialization.AppEngine;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each record into a usage record and holds it; the held records are posted to the
 * backend's usage service when a record asks for immediate dispatch and on dispatch(), which the
 * app calls when it goes to the background.
 */
public class AnalyticsImpl implements IAnalytics {

	/**
	 * Key in the analytics data whose value names the usage service's entry in the service map.
	 */
	private static final String USAGE_SERVICE_KEY = "usageServiceKey";
	/**
	 * Name of the template placeholder that the app id fills.
	 */
	private static final String APP_ID_KEY = "appId";

	/**
	 * Each add and each take of the held records locks this list, because callers add records
	 * while a dispatch may run on another thread.
	 */
	private final List<JSONObject> mRecords = new ArrayList<JSONObject>();
	/**
	 * Starts empty, so before setData the service key reads as "".
	 */
	private JSONObject mData = new JSONObject();

	@Override
	public void setData(JSONObject data) {
		mData = data;
	}

	@Override
	public void addGlobalAnalyticsRecord(AnalyticsBuilderObject obj) {
		try {
			JSONObject record = new JSONObject();
			record.put(Usage_EventType, obj.getAction());
			record.put(Usage_Meta, toMeta(obj));
			record.put(Usage_TimeStamp, System.currentTimeMillis());
			// Only the append is locked; the JSON is built outside the lock.
			synchronized (mRecords) {
				mRecords.add(record);
			}
		} catch (JSONException e) {
			Utils.Log.e(getClass().getSimpleName(), "addGlobalAnalyticsRecord", e);
		}
		// Runs even when building the record threw, so a dispatch request still sends whatever is
		// already held.
		if (obj.shouldDispatch()) {
			dispatch();
		}
	}

	/**
	 * Each field that is set, under the key IAnalytics names for it; put() leaves out a null.
	 */
	private static JSONObject toMeta(AnalyticsBuilderObject obj) throws JSONException {
		JSONObject meta = new JSONObject();
		meta.put(AnalyticsCategory.Category_Key, obj.getCategory());
		meta.put(AnalyticsAction.Action_Key, obj.getAction());
		meta.put(Page_Id_KEY, obj.getPageId());
		meta.put(Page_Label_KEY, obj.getPageLabel());
		meta.put(Page_Type_KEY, obj.getPageType());
		meta.put(Page_Sub_Type_KEY, obj.getPageSubType());
		meta.put(Tab_Index_KEY, obj.getTabIndex());
		meta.put(Tab_Id_KEY, obj.getTabId());
		meta.put(Data_Key, obj.getData());
		meta.put(AnalyticsSocialProviderType.Action_Share_Social_ID_KEY, obj.getSocialId());
		meta.put(AnalyticsSocialProviderType.Action_Social_Provider_Type_KEY, obj.getSocialProviderType());
		meta.put(AnalyticsAction.ActionSocialActivityType.Action_Social_Activity_Type_Key, obj.getSocialActivityType());
		meta.put(Status_Key, obj.getStatus());
		meta.put(Push_Message_Id_KEY, obj.getPushMessageId());
		meta.put(AnalyticsAction.Action_Url_Key, obj.getUrl());
		meta.put(Slot_Type_Key, obj.getSlotType());
		meta.put(Card_Id_Key, obj.getCardId());
		meta.put(Slot_Index_Key, obj.getSlotIndex());
		meta.put(Slot_Count_Key, obj.getSlotsCount());
		meta.put(Loading_Time_KEY, obj.getLoadingTime());
		meta.put(Term_Key, obj.getTerm());
		meta.put(AnalyticsAction.Action_AdditionalData_Key, obj.getAdditionalData());
		meta.put(AnalyticsAction.Action_OpenPhotosGallery_Index_KEY, obj.getGalleryIndex());
		meta.put(AnalyticsAction.Action_OpenPhotosGallery_Count_KEY, obj.getGalleryCount());
		meta.put(Coupon_Id_Key, obj.getCouponId());
		meta.put(PaymentType_Key, obj.getPaymentType());
		meta.put(ItemId_Key, obj.getItemId());
		meta.put(ProviderType_Key, obj.getProviderType());
		meta.put(ProviderId_Key, obj.getProviderId());
		meta.put(Id_Key, obj.getId());
		meta.put(FormId_Key, obj.getFormId());
		meta.put(List_Key, obj.isList());
		meta.put(Type_Key, obj.getType());
		meta.put(Link_Key, obj.getLink());
		meta.put(IsDataSelected_Key, obj.getIsDataSelected());
		meta.put(TargetUrl_Key, obj.getTargetUrl());
		return meta;
	}

	/**
	 * Posts the held records to the usage service on a background thread.
	 */
	public void dispatch() {
		final JSONArray records;
		// The copy and the clear happen in one locked step. A record added while the post runs
		// joins the next batch and is not sent twice.
		synchronized (mRecords) {
			if (mRecords.isEmpty()) {
				return;
			}
			// Copies the records into the array, so clearing the list next leaves this batch
			// intact.
			records = new JSONArray(mRecords);
			mRecords.clear();
		}
		// The network work runs off the calling thread, and each dispatch starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The analytics data's usageServiceKey names the entry whose URL template is
					// filled next.
					String template = Injector.getInstance().inject(IServiceMap.class).getServiceEntry(mData.optString(USAGE_SERVICE_KEY)).getUrl();
					// The template's {appId} gets the URL-encoded app id, for example
					// ".../usage/{appId}" with id 42 gives ".../usage/42".
					String url = UrlGenerator.getInstance().generateUrl(template, new JSONObject().put(APP_ID_KEY, AppEngine.getInstance().getAppId()));
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					// The body is the whole batch as one JSON array, encoded in UTF-8 to match the
					// header.
					out.write(records.toString().getBytes(StandardCharsets.UTF_8));
					out.close();
					// Any status but 200, including other 2xx codes, falls to the catch below and
					// is only logged.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
					}
					connection.disconnect();
				} catch (Exception e) {
					Utils.Log.e(AnalyticsImpl.class.getSimpleName(), "dispatch", e);
				}
			}
		}).start();
	}
}
