/*
 * Robolectric test of web-view attachment: two views are attached to a started core, and the JSON
 * posted to each page is captured. Page-to-native messages are sent through the JavaScript
 * interface registered on one view. Attaching posts session info to every view. From there the
 * test drives init, link, activity and new-session messages, and checks the stored init event, the
 * core's session state and which views hear about each change. PageView keeps posts in a list so
 * each can be asserted, and take drains them one at a time.
 */
package com.bravemex.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebMessage;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bravemex.core.BraveMexApi;
import com.bravemex.core.BraveMexCore;
import com.bravemex.core.CoreFixture;
import com.bravemex.core.SessionContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {
    /** Keeps what the SDK posts to the page. */
    static class PageView extends WebView {
        /**
         * Parsed messages in arrival order; take removes them from the front.
         */
        final List<JSONObject> posted = new ArrayList<>();

        PageView(Context context) {
            super(context);
        }

        @Override
        public void postWebMessage(WebMessage message, Uri targetOrigin) {
            try {
                // A message that is not JSON fails the test through the AssertionError below.
                posted.add(new JSONObject(message.getData()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        JSONObject take() {
            // Idles the main looper so queued posts run; exactly one message must then be waiting,
            // or the assertion fails.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, posted.size());
            return posted.remove(0);
        }
    }

    @After
    public void tearDown() {
        CoreFixture.stop();
    }

    @Test
    public void attachedViewsGetTheSessionAndActOnPageMessages() throws Exception {
        BraveMexCore core = CoreFixture.start(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        PageView view = new PageView(activity);
        PageView other = new PageView(activity);
        layout.addView(view);
        layout.addView(other);
        activity.setContentView(layout);
        BraveMexApi.attachWebView(view);
        // Each attach posts session info to its own view.
        BraveMexApi.attachWebView(other);

        SessionContext session = core.getCurrentSegment();
        JSONObject info = view.take();
        assertEquals("BRAVEMEX_WEB_VIEW_SESSION_INFO", info.getString("type"));
        assertEquals("org/app", info.getString("appID"));
        assertEquals(session.sessionId, info.getString("recordingID"));
        // In the session info, sessionID carries the segment's sequence number and recordingID
        // carries its session id.
        assertEquals(session.sequenceNumber, info.getInt("sessionID"));
        // The view id is the view's identity hash code.
        int viewId = System.identityHashCode(view);
        assertEquals(viewId, info.getInt("webViewID"));
        // Drains the second view's session info so that each later take sees only one new message.
        other.take();

        // The page side of the bridge is the object registered under "BraveMexMobile", which takes
        // JSON strings through postMessage.
        MessageListener page = (MessageListener) shadowOf(view).getJavascriptInterface("BraveMexMobile");
        // An init from the page makes that view get its session info again.
        page.postMessage("{\"type\":\"BRAVEMEX_WEB_VIEW_WEB_SDK_INIT\",\"appID\":\"org/app\"}");
        assertEquals("BRAVEMEX_WEB_VIEW_SESSION_INFO", view.take().getString("type"));

        // %s is filled with the appID; a link is stored only for the core's own app id, so the
        // second post, for another app, adds nothing.
        String link = "{\"type\":\"BRAVEMEX_WEB_VIEW_LINK_VIEW\",\"appID\":\"%s\",\"recordingID\":\"r\",\"sessionID\":0,\"tabID\":\"tab-1\",\"webViewID\":" + viewId + "}";
        page.postMessage(String.format(link, "org/app"));
        page.postMessage(String.format(link, "another/app"));
        List<JSONObject> linked = CoreFixture.stored("lr.mobile.WebViewInitEvent");
        assertEquals(1, linked.size());
        assertEquals("tab-1", linked.get(0).getString("tabID"));
        assertEquals(viewId, linked.get(0).getInt("webViewID"));

        // Activity in one view is recorded by the core and passed on to the others.
        page.postMessage("{\"type\":\"BRAVEMEX_WEB_VIEW_ACTIVITY\",\"appID\":\"org/app\",\"webViewID\":" + viewId + ",\"activityTime\":12345}");
        assertEquals(12345, session.getLastActivityMillis());
        JSONObject activityMessage = other.take();
        assertEquals("BRAVEMEX_WEB_VIEW_ACTIVITY", activityMessage.getString("type"));
        assertEquals(12345, activityMessage.getLong("activityTime"));
        assertTrue(view.posted.isEmpty());

        // A session started in the page becomes the core's, and every view is told.
        page.postMessage("{\"type\":\"BRAVEMEX_WEB_VIEW_NEW_SESSION\",\"appID\":\"org/app\",\"recordingID\":\"5-web\",\"sessionID\":3,\"webViewID\":" + viewId + "}");
        // The page's recordingID becomes the core's session id and its sessionID 3 becomes the
        // sequence; both views are then sent the new session info.
        assertEquals("5-web", core.getCurrentSegment().sessionId);
        assertEquals(3, core.getCurrentSegment().sequenceNumber);
        assertEquals("5-web", view.take().getString("recordingID"));
        assertEquals(3, other.take().getInt("sessionID"));
    }
}
