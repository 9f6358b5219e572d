/*
 * Sets or clears only the light-status-bar bit. The current system UI flags are read first, so
 * other flags already set on the decor view are kept.
 */
package app.kai.colornote.Utils;

import android.app.Activity;
import android.view.View;

public class StatusUtils {

    // dark为true时状态栏显示黑色图标和文字，false时为白色
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
