package appcontext;

import android.content.Context;

/**
 * The application's Context, set once when the app starts.
 */
public final class AppContext {

    private static volatile Context context;

    private AppContext() {
    }

    public static void set(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context get() {
        return context;
    }
}
