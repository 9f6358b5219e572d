// Stand-in for xiaofeidev's RoundImageView (not served by any registry here): an ImageView clipped to rounded corners, only what this app calls.
package com.github.xiaofeidev.round;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app only inflates it from XML and calls ordinary ImageView/View methods. Its content is clipped to the
 * outline of its background drawable when that has one (e.g. an oval or rounded shape), otherwise to a
 * rectangle with 8dp rounded corners.
 */
public class RoundImageView extends AppCompatImageView {
    private static final float DEFAULT_RADIUS_DP = 8f;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float radius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view.getBackground() != null) {
                    view.getBackground().getOutline(outline);
                    if (!outline.isEmpty()) return;
                }
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
