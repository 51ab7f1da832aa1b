/*
 * Singleton that tracks registered WebViews, holds the current session weakly and carries messages
 * in both directions. Session info and activity go to pages as JSON web messages, each tagged with
 * the view's identity hash as webViewID. Messages from pages arrive through MessageListener and
 * are checked against the session's projectId and the registered set before they reach the core.
 * Most work passes through runWithCore and then runWithSession, so it is dropped silently when
 * there is no core or the session has been collected.
 */
package com.bravemex.core.webview;

import utils.ContextAction;
import utils.WebViewSet;

import android.net.Uri;
import android.webkit.WebMessage;
import android.webkit.WebView;

import com.bravemex.core.EventType;
import com.bravemex.core.BraveMexCore;
import com.bravemex.core.SessionContext;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import protos.WebViewInitEvent;

public class WebViewManager {
	private static WebViewManager instance;

	/**
	 * Filled by registerView. Membership gates embedding, new sessions and SDK-init replies.
	 */
	private final WebViewSet webViews = new WebViewSet();

	private final logging.TaggedLogger logger = new logging.TaggedLogger("webview");
	// Wildcard target origin for posted web messages
	private final Uri uri = Uri.parse("*");

	/**
	 * Starts empty, so nothing is dispatched to a session until setSession assigns one.
	 */
	private WeakReference sessionRef = new WeakReference<>(null);

	/**
	 * The ID check compares against the identity hash that postToView sent. For example, a view
	 * with hash 12345 receives webViewID 12345, and the page must echo 12345. Because the hash is
	 * an int, the cast back to int in the event is lossless for echoed values.
	 */
	private void embedWebView(WebViewLinkViewMessage message, WebView mView, BraveMexCore core, SessionContext session) {
		if (!session.projectId.equals(message.appId)) {
			logger.warn(String.format("Attempted to embed a web view with appID %s", message.appId));
			return;
		}

		if (!webViews.contains(mView)) {
			logger.warn(String.format("Attempted to embed an unregistered web view %d", System.identityHashCode(mView)));
			return;
		}

		if (System.identityHashCode(mView) != message.webViewId) {
			logger.warn(String.format("Attempted to embed a registered web view %d with a mismatched ID %s", System.identityHashCode(mView), message.webViewId));
			return;
		}

		core.addEvent(EventType.WebViewInitEvent, WebViewInitEvent.newBuilder()
			.setWebViewId((int) message.webViewId)
			.setTabId(message.tabId));
	}

	private void queueNewSession(WebViewNewSessionMessage message, WebView mView, BraveMexCore core) {
		runWithSession(session -> startNewSession(message, mView, core, (SessionContext) session));
	}

	/**
	 * Unlike embedWebView, there is no webViewId check. The page's recording and session IDs are
	 * passed straight to the core.
	 */
	private void startNewSession(WebViewNewSessionMessage message, WebView mView, BraveMexCore core, SessionContext session) {
		if (!session.projectId.equals(message.appId)) {
			logger.warn(String.format("Attempted to start new session from web view with appID %s", message.appId));
			return;
		}

		if (!webViews.contains(mView)) {
			logger.warn(String.format("Attempted to start new session from an unregistered web view %d", System.identityHashCode(mView)));
			return;
		}

		core.startNewSession(message.recordingId, message.sessionId);
	}

	/**
	 * postToView overwrites webViewID in this shared object for each view, but it serializes the
	 * object at once, so each message carries its own view's ID.
	 */
	private void broadcast(JSONObject json) throws JSONException {
		for (WebView webView : webViews) {
			postToView(webView, json);
		}
	}

	/**
	 * A failure while logging is ignored. The message is posted with the wildcard origin.
	 */
	private void postWebMessage(JSONObject json, WebView mView, WebMessage message) {
		try {
			logger.debug(String.format("Posting message %s to web view %d", json.getString("type"), System.identityHashCode(mView)));
		} catch (JSONException ignored) { }

		mView.postWebMessage(message, uri);
	}

	/**
	 * Runs the action only when a core instance exists and the weak session is still alive.
	 */
	private void runWithSession(ContextAction action) {
		runWithCore(core -> dispatchToSession(action, (BraveMexCore) core));
	}

	private void requestSessionInfo(WebView mWebView) {
		runWithSession(session -> buildAndSendSessionInfo(mWebView, (SessionContext) session));
	}

	/**
	 * Called by MessageListener once the interface is installed.
	 */
	public static void sendSessionInfo(WebView mWebView) {
		WebViewManager.getInstance().requestSessionInfo(mWebView);
	}

	public static void setSession(SessionContext session) {
		WebViewManager.getInstance().assignSession(session);
	}

	public static void registerWebView(WebView mWebView) {
		WebViewManager.getInstance().registerView(mWebView);
	}

	public static void updateActivity(long activityTime) {
		WebViewManager.getInstance().updateActivityTime(activityTime);
	}

	static WebViewManager getInstance() {
		// Created lazily on first use.
		if (instance == null) instance = new WebViewManager();
		return instance;
	}

	private void updateActivityTime(final long activityTime) {
		runWithSession(session -> broadcastActivity(activityTime, (SessionContext) session));
	}

	private void broadcastActivity(final long activityTime, SessionContext session) {
		try {
			// An anonymous subclass with an instance initializer fills in the keys.
			broadcast(new JSONObject() {{
				put("type", "BRAVEMEX_WEB_VIEW_ACTIVITY");
				put("appID", session.projectId);
				put("recordingID", session.sessionId);
				put("sessionID", session.sequenceNumber);
				put("activityTime", activityTime);
			}});
		} catch (JSONException ignored) { }
	}

	private void runWithCore(ContextAction action) {
		BraveMexCore core = BraveMexCore.maybeGetInstance(true);
		if (core != null) {
			action.accept(core);
		}
	}

	/**
	 * The core argument is unused. Its only role is that runWithCore has already required a core.
	 */
	private void dispatchToSession(ContextAction action, BraveMexCore ignored) {
		SessionContext session = (SessionContext) sessionRef.get();
		if (session != null) {
			action.accept(session);
		}
	}

	/**
	 * The check and the add happen under the lock. If register fails for lack of a looper, the
	 * view stays unregistered and a later call can retry.
	 */
	private void registerView(WebView mWebView) {
		synchronized (this) {
			if (!webViews.contains(mWebView)) {
				if (MessageListener.register(mWebView)) { webViews.add(mWebView); }
			} else {
				logger.info("WebView has already been registered with the BraveMex SDK.");
			}
		}
	}

	/**
	 * Maps session.sessionId to "recordingID" and session.sequenceNumber to "sessionID".
	 */
	private void buildAndSendSessionInfo(WebView mWebView, SessionContext session) {
		try {
			JSONObject json = new JSONObject() {{
				put("type", "BRAVEMEX_WEB_VIEW_SESSION_INFO");
				put("appID", session.projectId);
				put("recordingID", session.sessionId);
				put("sessionID", session.sequenceNumber);
			}};

			// A null view means every registered view
			if (mWebView == null) {
				broadcast(json);
			} else {
				postToView(mWebView, json);
			}
		} catch (JSONException ignored) { }
	}

	/**
	 * The WebMessage is built now, and posting is deferred to the view's thread through view.post.
	 */
	private void postToView(WebView mView, JSONObject json) throws JSONException {
		json.put("webViewID", System.identityHashCode(mView));
		final WebMessage message = new WebMessage(json.toString());
		mView.post(() -> WebViewManager.this.postWebMessage(json, mView, message));
	}

	/**
	 * Replacing the session immediately pushes the new session info to every registered view.
	 */
	private void assignSession(SessionContext mSession) {
		synchronized (this) {
			sessionRef = new WeakReference<>(mSession);
			logger.debug("Assigned new session!");
			requestSessionInfo(null);
		}
	}

	private void queueActivity(WebViewActivityMessage message, BraveMexCore core) {
		runWithSession(session -> updateActivityInViews(message, core, (SessionContext) session));
	}

	/**
	 * The registered view whose hash matches the sender's ID records the activity in the core, and
	 * every other view is notified. If the sender is not registered, the core is not updated.
	 */
	private void updateActivityInViews(WebViewActivityMessage message, BraveMexCore core, SessionContext session) {
		if (!session.projectId.equals(message.appId)) {
			logger.warn(String.format("Attempted to update activity with appID %s", message.appId));
			return;
		}

		// The originating view updates the core; all other views are notified
		for (WebView webView : webViews) {
			if (System.identityHashCode(webView) == message.webViewId) {
				core.recordActivity(message.activityTime);
				continue;
			}

			try {
				postToView(webView, new JSONObject() {{
					put("type", "BRAVEMEX_WEB_VIEW_ACTIVITY");
					put("appID", session.projectId);
					put("recordingID", session.sessionId);
					put("sessionID", session.sequenceNumber);
					put("activityTime", message.activityTime);
				}});
			} catch (JSONException ignored) { }
		}

	}

	private void queueLinkView(WebViewLinkViewMessage message, WebView mView, BraveMexCore core) {
		runWithSession(session -> embedWebView(message, mView, core, (SessionContext) session));
	}

	/**
	 * The handlers lock the manager and run the whole core and session chain synchronously inside
	 * the lock.
	 */
	void handleLinkView(WebView mWebView, WebViewLinkViewMessage message) {
		synchronized (this) {
			runWithCore(core -> queueLinkView(message, mWebView, (BraveMexCore) core));
		}
	}

	void handleNewSession(WebView mWebView, WebViewNewSessionMessage message) {
		synchronized (this) {
			runWithCore(core -> queueNewSession(message, mWebView, (BraveMexCore) core));
		}
	}

	/**
	 * Replies only to registered views; the message contents are not used.
	 */
	void handleSdkInit(WebView mWebView, WebViewSdkInitMessage ignored) {
		synchronized (this) {
			if (webViews.contains(mWebView)) {
				requestSessionInfo(mWebView);
			}
		}
	}

	void handleActivity(WebViewActivityMessage message) {
		synchronized (this) {
			runWithCore(core -> queueActivity(message, (BraveMexCore) core));
		}
	}

}
