// Stand-in for RxTool's rxkit (not served by any registry here): a plain Toast on the RxTool context, only the members this app calls.
package com.tamsiree.rxkit.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tamsiree.rxkit.RxTool;

public final class RxToast {
    private RxToast() {
    }

    /** Short toast; safe to call from any thread. */
    public static void showToast(String text) {
        Runnable show = () -> Toast.makeText(RxTool.getContext(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }
}
