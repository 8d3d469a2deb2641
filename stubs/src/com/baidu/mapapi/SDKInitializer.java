// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer: initialises at once, with no
// key check or key server; it only keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    private SDKInitializer() {}

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Test-facing: whether initialize has run. */
    public static boolean isInitialized() { return context != null; }
}
