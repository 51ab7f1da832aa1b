/*
 * Immutable SDK-init notice from a page, carrying only the app ID.
 */
package com.bravemex.core.webview;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewSdkInitMessage {
	final String appId;

	private WebViewSdkInitMessage(String appId) {
		this.appId = appId;
	}

	/**
	 * Throws JSONException if "appID" is absent.
	 */
	static WebViewSdkInitMessage fromJson(JSONObject json) throws JSONException {
		return new WebViewSdkInitMessage(json.getString("appID"));
	}
}
