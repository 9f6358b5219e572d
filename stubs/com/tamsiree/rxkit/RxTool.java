// Stand-in for RxTool's rxkit (not served by any registry here): holds the application Context, only the members this app calls.
package com.tamsiree.rxkit;

import android.content.Context;

public final class RxTool {
    private static Context context;

    private RxTool() {
    }

    /** Call once from Application.onCreate. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("RxTool.init(context) was not called");
        return context;
    }
}
