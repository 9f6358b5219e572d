/*
 * Helpers that show, hide, toggle and detect the soft keyboard of an Activity. They work either
 * through the InputMethodManager service, which acts immediately, or through the window's
 * soft-input mode, which applies when the window next gains focus. hideSoftKeyboard1 does both, so
 * the keyboard closes now and stays closed when focus returns.
 */
package app.kai.colornote.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtils {

    // 弹出软键盘：页面尚未获得焦点(initView中)时，等获得焦点后自动弹出；否则(如刚弹出的输入对话框)立即弹出
    public static void showSoftKeyboard1(Activity activity) {
        if (activity.hasWindowFocus()) {
            imm(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    // 收起软键盘，页面重新获得焦点时也不再弹出
    public static void hideSoftKeyboard1(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideSoftKeyboard(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        imm(activity).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    // 软键盘是否显示：可见区域比窗口矮了三分之一以上
    public static boolean isSoftShowing(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        // Example: for a decor view 1800px tall the limit is 1200. A keyboard that leaves
        // rect.bottom at 1000 counts as showing; one at 1300 does not.
        return decor.getHeight() * 2 / 3 > rect.bottom;
    }

    // 显示则隐藏，隐藏则显示
    public static void showORhideSoftKeyboard(Activity activity) {
        imm(activity).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private static InputMethodManager imm(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
