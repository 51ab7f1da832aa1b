/*
 * Immutable request from a page to start a new session with given recording and session IDs.
 */
package com.bravemex.core.webview;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewNewSessionMessage {
	final String appId;
	final String recordingId;
	final int sessionId;
	final long webViewId;

	private WebViewNewSessionMessage(String appId, String recordingId, int sessionId, long webViewId) {
		this.appId = appId;
		this.recordingId = recordingId;
		this.sessionId = sessionId;
		this.webViewId = webViewId;
	}

	/**
	 * Throws JSONException on any missing or unconvertible key, and postMessage catches it.
	 */
	static WebViewNewSessionMessage fromJson(JSONObject json) throws JSONException {
		return new WebViewNewSessionMessage(
			json.getString("appID"),
			json.getString("recordingID"),
			json.getInt("sessionID"),
			json.getLong("webViewID")
		);
	}
}
