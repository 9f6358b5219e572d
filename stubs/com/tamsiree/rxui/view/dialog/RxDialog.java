// Stand-in for RxTool's rxui (not served by any registry here): a title-less android.app.Dialog, only the members this app calls.
package com.tamsiree.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Everything the app calls (setContentView, findViewById, getWindow, show, dismiss, setCanceledOnTouchOutside,
 * setOnShowListener) is Dialog's own. When the content layout draws its own background (e.g. rounded corners),
 * the window's default frame is made transparent so that background shows as designed.
 */
public class RxDialog extends Dialog {

    public RxDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        useContentBackground();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        useContentBackground();
    }

    private void useContentBackground() {
        Window window = getWindow();
        View content = findViewById(android.R.id.content);
        if (window == null || !(content instanceof ViewGroup) || ((ViewGroup) content).getChildCount() == 0) return;
        if (((ViewGroup) content).getChildAt(0).getBackground() != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
