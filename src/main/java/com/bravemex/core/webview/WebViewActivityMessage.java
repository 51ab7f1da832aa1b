/*
 * Immutable activity report from a page: app ID, the sending view's ID and the activity time.
 */
package com.bravemex.core.webview;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewActivityMessage {
	final String appId;
	final long webViewId;
	final long activityTime;

	private WebViewActivityMessage(String appId, long webViewId, long activityTime) {
		this.appId = appId;
		this.webViewId = webViewId;
		this.activityTime = activityTime;
	}

	/**
	 * Throws JSONException if any key is missing or not convertible; postMessage catches it.
	 */
	static WebViewActivityMessage fromJson(JSONObject json) throws JSONException {
		return new WebViewActivityMessage(
			json.getString("appID"),
			json.getLong("webViewID"),
			json.getLong("activityTime")
		);
	}
}
