/*
 * Opens MainActivity, switches to its third tab with the tab button, and drains the main looper so
 * the page is built. Each test then uses one menu row and checks the started intent, clipboard,
 * toast, popup, window dimming or themed colours. The theme lives in static Constant fields that
 * the page reads when it is built. reset restores the white theme before each test, and a test
 * that changes the theme must open a fresh page afterwards.
 */
package app.kai.colornote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.kai.colornote.Activitys.BackupActivity;
import app.kai.colornote.Activitys.MainActivity;
import app.kai.colornote.Activitys.RecycleActivity;
import app.kai.colornote.Activitys.SettingsActivity;
import app.kai.colornote.Activitys.TagActivity;
import app.kai.colornote.Dao.Constant;

/** The "my" page: MyFragment in MainActivity's third tab. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Expected text for both the clipboard and the shared intent; it must match the app's share
     * text character for character.
     */
    private static final String SHARE_TEXT = "安利一个不错的应用【多彩笔记】，点击下方链接下载 https://www.coolapk.com/apk/261565";

    @Before
    public void reset() {
        theme("white", "#f4f5f7", "#222222");
    }

    /**
     * Only takes effect on pages built after the call, because the values are read when the views
     * are created.
     */
    private static void theme(String name, String color, String color2) {
        Constant.appThemeName = name;
        Constant.appThemeColor = color;
        Constant.appThemeColor2 = color2;
    }

    /**
     * idle() runs the work queued by the tab click, such as the fragment switch, before any view
     * is looked up.
     */
    private static MainActivity openMyPage() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.activity_main_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private String clipboard() {
        // Reads the first item of the primary clip; if nothing was copied, there is no clip and
        // the test ends with an exception.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity a = openMyPage();
        // Each row pairs a menu view id with the activity it must start. getNextStartedActivity
        // consumes the intent it returns, so a row never sees the previous row's intent.
        Object[][] rows = {{R.id.frg_user_menu_tags, TagActivity.class}, {R.id.frg_user_menu_backups, BackupActivity.class},
                {R.id.frg_user_menu_recycle, RecycleActivity.class}, {R.id.frg_user_menu_setting, SettingsActivity.class}};
        for (Object[] row : rows) {
            a.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void feedbackCopiesTheAccountName() {
        // Feedback copies the account name to the clipboard and confirms it with a toast.
        openMyPage().findViewById(R.id.frg_user_menu_feedback).performClick();
        assertEquals("示例公众号", clipboard());
        assertEquals("微信公众号名称已复制到剪贴板，感谢关注！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppCopiesTextAndOpensChooser() {
        MainActivity a = openMyPage();
        // Share copies the text and also starts a chooser wrapping a text/plain SEND with the same
        // text.
        a.findViewById(R.id.frg_user_menu_share).performClick();
        assertEquals(SHARE_TEXT, clipboard());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the rating prompt, confirms it with the positive button, and drains the looper so the
     * follow-up action runs.
     */
    private static void rateAndConfirm(Activity a) {
        a.findViewById(R.id.frg_user_menu_rate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateOpensTheMarketOrSaysThereIsNone() {
        MainActivity a = openMyPage();
        rateAndConfirm(a);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=app.kai.colornote", market.getDataString());

        // a phone without an app market
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rateAndConfirm(a);
        assertEquals("您的手机未安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donatePopupDimsThePageUntilClosed() {
        MainActivity a = openMyPage();
        a.findViewById(R.id.frg_user_menu_vip).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.submit_alipay));
        // While the donate popup shows, the window alpha is 0.3; dismissing it must restore 1.
        assertEquals(0.3f, a.getWindow().getAttributes().alpha, 0.001f);
        popup.dismiss();
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void iconsAndColoursFollowTheTheme() {
        // Blue theme: every menu icon uses its blue drawable, and the header takes the theme
        // colour. The title is white because the second theme colour is white, and the menu texts
        // are #444444.
        theme("blue", "#2196f3", "#ffffff");
        MainActivity a = openMyPage();
        int[] ivs = {R.id.frg_user_menu_tags_iv, R.id.frg_user_menu_backups_iv, R.id.frg_user_menu_recycle_iv,
                R.id.frg_user_menu_feedback_iv, R.id.frg_user_menu_share_iv, R.id.frg_user_menu_rate_iv, R.id.frg_user_menu_setting_iv};
        int[] blueIcons = {R.drawable.ic_my_tag_blue, R.drawable.ic_backups_blue, R.drawable.ic_recycle_blue,
                R.drawable.ic_feedback_blue, R.drawable.ic_share_blue, R.drawable.ic_rate_blue, R.drawable.ic_setting_blue};
        for (int i = 0; i < ivs.length; i++) {
            assertEquals(blueIcons[i], shadowOf(a.findViewById(ivs[i]).getBackground()).getCreatedFromResId());
        }
        assertEquals(Color.parseColor("#2196f3"), ((ColorDrawable) a.findViewById(R.id.frg_user_header).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.frg_user_header_title)).getCurrentTextColor());
        assertEquals(Color.parseColor("#444444"), ((TextView) a.findViewById(R.id.frg_user_menu_share_txt)).getCurrentTextColor());

        // dark: plain icons, dark page, light menu texts
        theme("dark", "#282828", "#ffffff");
        // A new activity is built so that the dark theme values are read during creation.
        a = openMyPage();
        assertEquals(R.drawable.ic_backups, shadowOf(a.findViewById(R.id.frg_user_menu_backups_iv).getBackground()).getCreatedFromResId());
        assertEquals(Color.parseColor("#1b1b1b"), ((ColorDrawable) a.findViewById(R.id.frg_user_box).getBackground()).getColor());
        assertEquals(Color.parseColor("#EFEFEF"), ((TextView) a.findViewById(R.id.frg_user_menu_share_txt)).getCurrentTextColor());
        assertEquals(R.drawable.my_menu_bg_dark, shadowOf(a.findViewById(R.id.frg_user_menu_backups).getBackground()).getCreatedFromResId());
    }
}
