package com.zalnovio.app.core.services;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Fills a service URL template: each {name} becomes the URL-encoded value of params.name, objects
 * as their JSON text and a missing value as nothing.
 */
public class UrlGenerator {

	private static final UrlGenerator sInstance = new UrlGenerator();
	/**
	 * Placeholder names are word characters only. Other braces are left as text.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

	public static UrlGenerator getInstance() {
		return sInstance;
	}

	public String generateUrl(String template, JSONObject params) {
		Matcher matcher = PLACEHOLDER.matcher(template);
		StringBuffer url = new StringBuffer();
		while (matcher.find()) {
			Object value = params.opt(matcher.group(1));
			// A missing value and JSON null both become empty.
			String text = (value == null || value == JSONObject.NULL) ? "" : value.toString();
			// quoteReplacement keeps $ and \ in values from being read as group references. For
			// example, "a b&c" becomes "a+b%26c".
			matcher.appendReplacement(url, Matcher.quoteReplacement(URLEncoder.encode(text, StandardCharsets.UTF_8)));
		}
		matcher.appendTail(url);
		return url.toString();
	}
}
