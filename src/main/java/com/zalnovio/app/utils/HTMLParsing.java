package com.zalnovio.app.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class HTMLParsing {

	/**
	 * The HTML as styled text; its links become clickable in the text view.
	 */
	public static Spanned transformHtml(TextView textView, String html) {
		// Needed for the links in the result to respond to taps; the caller still sets the text.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// Legacy mode separates block elements with a blank line.
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}
}
