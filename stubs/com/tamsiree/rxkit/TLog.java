// Stand-in for RxTool's rxkit (not served by any registry here): logging through android.util.Log, only the members this app calls.
package com.tamsiree.rxkit;

import android.util.Log;

public final class TLog {
    private TLog() {
    }

    /** Error-level log of any value (the app passes Strings and Longs). */
    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
