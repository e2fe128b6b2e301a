/*
 * Process-wide holder of the application context, behind a lazily created double-checked
 * singleton. The context sits in a static field, so getContext works without the instance.
 */
package core;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. The start creates it in
 * the main process (TwsApplication.onCreate) and releases it on terminate.
 */
public class AppContext {

    private static volatile AppContext instance;

    private static Context context;

    private AppContext(Context ctx) {
        // The application context is preferred so that a passed Activity is not kept alive. When
        // it is null, ctx itself is used.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static AppContext getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    // Only the first caller's context is stored. Later calls return the existing
                    // instance whatever ctx they pass, until release clears both fields.
                    instance = new AppContext(ctx);
                }
            }
        }
        return instance;
    }

    /** The application context, or null before getInstance ran or after release. */
    public static Context getContext() {
        return context;
    }

    public void release() {
        synchronized (AppContext.class) {
            context = null;
            instance = null;
        }
    }
}
