package utils;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The registered web views, held weakly so a view can still be garbage-collected. Iteration runs
 * over a copy, so views may be added while iterating.
 */
public class WebViewSet implements Iterable<WebView> {
    private final Set<WebView> views = Collections.newSetFromMap(new WeakHashMap<>());

    public synchronized boolean contains(WebView view) {
        return views.contains(view);
    }

    public synchronized void add(WebView view) {
        views.add(view);
    }

    @Override
    public synchronized Iterator<WebView> iterator() {
        return new ArrayList<>(views).iterator();
    }
}
