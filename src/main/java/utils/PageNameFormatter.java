package utils;

import android.app.Activity;

/**
 * Page names: the activity's local class name, followed by "/tag" when a page tag is set.
 */
public abstract class PageNameFormatter {
    public static String format(Activity activity) {
        return format(activity, "");
    }

    /**
     * A null activity gives just the tag (or "" without one).
     */
    public static String format(Activity activity, String pageTag) {
        boolean tagged = pageTag != null && pageTag.length() > 0;
        if (activity == null) return tagged ? pageTag : "";
        String name = activity.getLocalClassName();
        return tagged ? name + "/" + pageTag : name;
    }
}
