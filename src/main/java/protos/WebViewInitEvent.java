/*
 * Builds the event linking a web view to the recording. It stores a numeric web view id under
 * webViewID and a tab id string under tabID.
 */
package protos;

import com.bravemex.protobuf.EventProto;

/**
 * A web view linked to this recording (lr.mobile.WebViewInitEvent).
 */
public class WebViewInitEvent extends EventProto {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends EventProto.Builder {
        public Builder setWebViewId(int webViewId) {
            put("webViewID", webViewId);
            return this;
        }

        public Builder setTabId(String tabId) {
            put("tabID", tabId);
            return this;
        }
    }
}
