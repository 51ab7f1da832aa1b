/*
 * Immutable request from a page to link the view into the recording: app, recording, session, tab
 * and view IDs.
 */
package com.bravemex.core.webview;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewLinkViewMessage {
	final String appId;
	final String recordingId;
	final int sessionId;
	final String tabId;
	final long webViewId;

	private WebViewLinkViewMessage(String appId, String recordingId, int sessionId, String tabId, long webViewId) {
		this.appId = appId;
		this.recordingId = recordingId;
		this.sessionId = sessionId;
		this.tabId = tabId;
		this.webViewId = webViewId;
	}

	/**
	 * sessionID is read as an int and webViewID as a long. Any missing key throws JSONException,
	 * which postMessage catches and logs.
	 */
	static WebViewLinkViewMessage fromJson(JSONObject json) throws JSONException {
		return new WebViewLinkViewMessage(
			json.getString("appID"),
			json.getString("recordingID"),
			json.getInt("sessionID"),
			json.getString("tabID"),
			json.getLong("webViewID")
		);
	}
}
