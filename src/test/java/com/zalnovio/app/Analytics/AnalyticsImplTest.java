/*
 * Checks that an analytics record asking for immediate dispatch also sends the records held before
 * it. With the test backend and the main activity started, a plain record is added and the
 * backend's usage list stays unchanged; an immediate record then brings both, the held one first.
 */
package com.zalnovio.app.Analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalnovio.app.Backend;
import com.zalnovio.app.MainActivity;
import com.zalnovio.app.Screen;
import com.zalnovio.app.core.Injector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsImplTest {

	@Test
	public void aRecordAskingForImmediateDispatchSendsTheHeldOnesWithIt() throws Exception {
		Backend.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Records already at the backend, so later counts are measured from here.
		final int before = new JSONArray(Backend.get("/usage")).length();
		IAnalytics analytics = Injector.getInstance().inject(IAnalytics.class);
		analytics.addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder().action(1).pageLabel("Home").tabId("tab-1").build());
		// A fixed wait gives a record sent too early time to reach the backend before the count is
		// compared.
		Thread.sleep(300);
		assertEquals(before, new JSONArray(Backend.get("/usage")).length());

		analytics.addGlobalAnalyticsRecord(new AnalyticsBuilderObject.Builder().action(20).type(2).list(true).shouldDispatchImmediate(true).build());
		// Waits for exactly two new records: the held one and the immediate one.
		Screen.waitUntil(() -> new JSONArray(Backend.get("/usage")).length() == before + 2);
		JSONArray sent = new JSONArray(Backend.get("/usage"));
		// action 1 becomes action_key, pageLabel becomes label and tabId becomes viewId; list and
		// isDataSelected read false because they were not set.
		assertEquals("{\"action_key\":1,\"label\":\"Home\",\"viewId\":\"tab-1\",\"list\":false,\"isDataSelected\":false}",
				sent.getJSONObject(before).getJSONObject("meta").toString());
		JSONObject state = sent.getJSONObject(before + 1);
		assertEquals(20, state.getInt("eventType"));
		assertEquals(2, state.getJSONObject("meta").getInt("type"));
		// The immediate record set no status, so its meta must not carry that key.
		assertFalse(state.getJSONObject("meta").has("status"));
	}
}
