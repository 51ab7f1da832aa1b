/*
 * Connects JavaScript in a WebView to WebViewManager. register finds the view's looper thread and
 * installs a listener as the "BraveMexMobile" JavaScript interface on that thread, then asks the
 * manager to send session info to the view. The page calls postMessage with a JSON string, and its
 * "type" field selects the message class that parses it and the manager handler that receives it.
 */
package com.bravemex.core.webview;

import reflection.ReflectionHelper;

import android.os.Build;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.json.JSONObject;

class MessageListener {
	private final logging.TaggedLogger logger = new logging.TaggedLogger("webview");
	/**
	 * Holds the view weakly, so postMessage drops messages once the view has been collected.
	 */
	private final WeakReference viewRef;

	private MessageListener(WebView mView) {
		viewRef = new WeakReference<>(mView);
	}

	/**
	 * From API 28 (P) the public getter is used; earlier releases read the field by reflection.
	 * Returns null if the field is absent or unreadable, and register then aborts.
	 */
	private static Looper findLooper(WebView mView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return mView.getWebViewLooper();

		// Older releases keep the looper in a private field
		Field field = ReflectionHelper.findField(mView.getClass(), "mWebViewThread");
		if (field != null) {
			try { return (Looper) field.get(mView); } catch (IllegalAccessException ignored) {}
		}

		return null;
	}

	private static void registerInterface(WebView mView, MessageListener mMessageListener) {
		mView.addJavascriptInterface(mMessageListener, "BraveMexMobile");
		WebViewManager.sendSessionInfo(mView);
	}

	/**
	 * Returns false only when no looper is found. It returns true even when installation is only
	 * posted for later, so WebViewManager.registerView adds the view to its set before the
	 * interface exists.
	 */
	static boolean register(WebView mView) {
		logging.DiagnosticsSetup diagnostics = new logging.TaggedLogger("webview");

		Looper looper = findLooper(mView);
		if (looper == null) {
			diagnostics.error("Unable to determine the Looper for the Web View, registration aborted.");
			return false;
		}

		MessageListener mMessageListener = new MessageListener(mView);
		// The interface is always installed on the view's own looper thread, either directly or
		// through a posted task.
		if (Thread.currentThread() == looper.getThread()) {
			diagnostics.debug(String.format("Registering WebView %d in current thread", System.identityHashCode(mView)));
			mView.addJavascriptInterface(mMessageListener, "BraveMexMobile");
			WebViewManager.sendSessionInfo(mView);
		} else {
			diagnostics.debug(String.format("Registering WebView %d in WebView thread", System.identityHashCode(mView)));
			mView.post(() -> registerInterface(mView, mMessageListener));
		}

		return true;
	}

	/**
	 * Unknown "type" values are ignored. A missing key, a bad value or a failing handler is caught
	 * and logged, so the page never sees an exception.
	 */
	@JavascriptInterface @Keep public void postMessage(String message) {
		WebView mView = (WebView) viewRef.get();
		if (mView == null) {
			logger.warn(String.format("Received a message on a garbage collected web view? %s", message));
			return;
		}

		try {
			logger.debug(String.format("Got message from web view %d: %s", System.identityHashCode(mView), message));
			JSONObject json = new JSONObject(message);
			switch (json.getString("type")) {
				case "BRAVEMEX_WEB_VIEW_NEW_SESSION": {
					WebViewManager.getInstance().handleNewSession(mView, WebViewNewSessionMessage.fromJson(json));
					break;
				}
				case "BRAVEMEX_WEB_VIEW_WEB_SDK_INIT": {
					WebViewManager.getInstance().handleSdkInit(mView, WebViewSdkInitMessage.fromJson(json));
					break;
				}
				case "BRAVEMEX_WEB_VIEW_LINK_VIEW": {
					WebViewManager.getInstance().handleLinkView(mView, WebViewLinkViewMessage.fromJson(json));
					break;
				}
				case "BRAVEMEX_WEB_VIEW_ACTIVITY": {
					WebViewManager.getInstance().handleActivity(WebViewActivityMessage.fromJson(json));
					break;
				}
			}
		} catch (Throwable t) {
			logger.exception(String.format("Error handling Web Message '%s'", message), t);
		}
	}
}
