/*
 * Keeps one Context in a static field. init records it, and getApp returns it, swapping in the
 * application context on the first call where one exists. getApp throws IllegalStateException
 * until init has been given a non-null context.
 */
package com.qiniu.upd.core.util;

import android.content.Context;

/**
 * Holds the application context for the other util classes. BaseApp calls init from
 * attachBaseContext, before the application context exists, so the given context is kept until an
 * application context is available.
 */
public class Utils {
    private static Context app;

    public static void init(Context context) {
        // A null context is ignored, and any earlier stored value stays in place.
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        app = appContext != null ? appContext : context;
    }

    public static Context getApp() {
        if (app == null) {
            throw new IllegalStateException("Utils.init has not been called");
        }
        // A base context stored from attachBaseContext is swapped for the application once there.
        Context appContext = app.getApplicationContext();
        if (appContext != null) {
            app = appContext;
        }
        return app;
    }
}
