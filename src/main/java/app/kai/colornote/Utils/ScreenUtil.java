/*
 * Two ways to read screen metrics: the resources' DisplayMetrics for any Context, or the pixel
 * width measured through an Activity's default Display.
 */
package app.kai.colornote.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    // 屏幕宽高(px)和密度
    public static DisplayMetrics getScreenInfo(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    // 当前窗口宽度(px)
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
