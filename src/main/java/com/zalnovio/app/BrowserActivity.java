/*
 * Shows a single WebView with JavaScript on that loads the intent's URL. A title extra, when
 * given, becomes the activity title. URLs are intercepted only when the handleResultUrls extra is
 * true.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnovio.app.e_commerce.ECommerceManager;

/**
 * The in-app browser. When asked to, a cimp://shouldclose URL that the page goes to is handed to
 * the ECommerceManager and the browser closes.
 */
public class BrowserActivity extends Activity {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_HANDLE_RESULT_URLS = "handleResultUrls";
	public static final String EXTRA_TITLE = "title";

	private static final String RESULT_URL_PREFIX = "cimp://shouldclose";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false, so without the extra every URL loads in the page.
		final boolean handleResultUrls = getIntent().getBooleanExtra(EXTRA_HANDLE_RESULT_URLS, false);
		if (getIntent().getStringExtra(EXTRA_TITLE) != null) {
			setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		}
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (handleResultUrls && url.startsWith(RESULT_URL_PREFIX)) {
					ECommerceManager.getInstance().handleResultUrl(url);
					finish();
					// Returning true stops the WebView from loading the cimp URL itself.
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
