/*
 * Tests the theme picker, the privacy page and the note export screen under Robolectric. The theme
 * tests check that a tapped theme recolours the screen at once, is written to shared preferences
 * and is read back into Constant when WelcomeActivity starts. The export tests replace the WebView
 * with the LoadedWebView shadow, which records the page load and each JavaScript call in one
 * static list and gives the page a fixed size. They then check the recorded calls, the JPEG
 * written to the external cache dir, the share chooser and the gallery insert. reset() clears the
 * static theme fields, the share path and the call list before each test.
 */
package app.kai.colornote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.kai.colornote.Activitys.PrivateActivity;
import app.kai.colornote.Activitys.ShareActivity;
import app.kai.colornote.Activitys.ThemeActivitty;
import app.kai.colornote.Activitys.WelcomeActivity;
import app.kai.colornote.Dao.Constant;

/**
 * Native graphics mode makes bitmaps and JPEG encoding real, so the exported file can be decoded
 * and its size measured.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeShareTest {

    /** The WebView as its engine leaves it once export.html has loaded; JavaScript doesn't run here, calls are recorded. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every LoadedWebView and kept across tests until reset()
         * clears it. The page load comes first, followed by each script in the order it was run.
         */
        static final List<String> urls = new ArrayList<>();
        @RealObject
        private WebView real;

        /**
         * Copies the frame onto the real view and reports a change, so the WebView's width and
         * height follow layout and the export has a size to draw.
         */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            real.setLeft(left);
            real.setTop(top);
            real.setRight(right);
            real.setBottom(bottom);
            return true;
        }

        @Implementation
        protected void loadUrl(String url) {
            // Keeps ShadowWebView's own record of the load before adding the URL here.
            super.loadUrl(url);
            urls.add(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            // The "javascript:" prefix lets page loads and scripts share one list and tells them
            // apart; the export test strips those 11 characters to get the function name.
            urls.add("javascript:" + script);
        }

        @Implementation
        protected int getContentHeight() {
            // The export test expects a 600-pixel-tall image, which matches this content height at
            // a scale of 1.
            return 600;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // A chained assignment that empties all three static theme fields.
        Constant.appThemeName = Constant.appThemeColor = Constant.appThemeColor2 = "";
        // Resetting the share path keeps a file written by an earlier test from passing the
        // external-cache-dir check in a later one.
        Constant.shareImagePath = "1";
        LoadedWebView.urls.clear();
    }

    /**
     * Advances the main looper's clock by ms, running any delayed work that falls due within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tappedThemeAppliesAtOnceAndIsReadAtNextStart() {
        ThemeActivitty a = Robolectric.buildActivity(ThemeActivitty.class).setup().get();
        // The white theme's check mark shows before any choice is made.
        assertEquals(View.VISIBLE, a.findViewById(R.id.apptheme_cb_white).getVisibility());

        // Tapping the blue row moves the check mark, fills the three Constant fields, recolours
        // the header, the status bar, the title and the back icon, and saves the choice.
        a.findViewById(R.id.apptheme_rl_blue).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.apptheme_cb_white).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.apptheme_cb_blue).getVisibility());
        assertEquals("blue#2196f3#ffffff", Constant.appThemeName + Constant.appThemeColor + Constant.appThemeColor2);
        int blue = Color.parseColor("#2196f3");
        assertEquals(blue, ((ColorDrawable) a.findViewById(R.id.apptheme_cl_box).getBackground()).getColor());
        assertEquals(blue, a.getWindow().getStatusBarColor());
        // The light-status-bar flag is off, so the status bar icons stay light on the blue bar.
        assertEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.apptheme_tv_title0)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ImageButton) a.findViewById(R.id.settings_back_home)).getImageTintList().getDefaultColor());
        // Preferences keep the three parts joined by underscores in the "activity_settings" file
        // under "appTheme", while Constant holds them separately.
        assertEquals("blue_#2196f3_#ffffff", app.getSharedPreferences("activity_settings", 0).getString("appTheme", ""));

        // the dark theme also darkens the list and lightens its texts
        a.findViewById(R.id.apptheme_rl_dark).performClick();
        assertEquals(Color.parseColor("#282828"), a.findViewById(R.id.apptheme_ly_content).getBackgroundTintList().getDefaultColor());
        assertEquals(Color.parseColor("#EFEFEF"), ((TextView) a.findViewById(R.id.apptheme_tv_title15)).getCurrentTextColor());

        // the next start reads the choice back
        Constant.appThemeName = Constant.appThemeColor = Constant.appThemeColor2 = "";
        // Starting WelcomeActivity on its own rebuilds the three fields from the saved preference,
        // which proves the dark choice was stored.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("dark#282828#ffffff", Constant.appThemeName + Constant.appThemeColor + Constant.appThemeColor2);
    }

    @Test
    public void privacyPageTakesThemeAndHandsItsLinkToTheBrowser() {
        // The theme is set before the activity is built, because the header and the back icon are
        // coloured from these fields during setup.
        Constant.appThemeName = "dark";
        Constant.appThemeColor = "#282828";
        Constant.appThemeColor2 = "#ffffff";
        PrivateActivity a = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        assertEquals(Color.parseColor("#282828"), ((ColorDrawable) a.findViewById(R.id.activity_private_header).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ImageButton) a.findViewById(R.id.private_back)).getImageTintList().getDefaultColor());

        // The privacy link is not opened in the app; it is handed on as an ACTION_VIEW intent
        // carrying the link as its data.
        a.findViewById(R.id.activity_private_goPrivate).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://203.0.113.10:8080/app/public/privacy.html", view.getDataString());

        a.findViewById(R.id.private_back).performClick();
        assertTrue(a.isFinishing());
    }

    private ShareActivity startShare() throws Exception {
        return startShare("标题", "<b>内容</b>");
    }

    private ShareActivity startShare(String title, String note) throws Exception {
        // Besides the title and the note, the export screen reads a text size, a paper number, a
        // height and a watermark string from the extras.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("title", title).putExtra("size", "18px")
                .putExtra("note", note).putExtra("paper", "7").putExtra("height", "500").putExtra("logo", "水印");
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Lets the delayed work that loads and styles the page run on the looper clock.
        idle(800);
        // its timer shows the buttons once the page is styled
        View share = a.findViewById(R.id.export_share);
        // Advancing the looper clock alone is not enough to show the buttons, so this waits in
        // real time for up to 60 × 50 ms = 3 s, draining the main looper after each pause.
        for (int i = 0; i < 60 && share.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.export_save_local).getVisibility());
        return a;
    }

    @Test
    @Config(shadows = LoadedWebView.class)
    public void shareDrawsNoteOnItsPaperSavesJpegAndOpensChooser() throws Exception {
        ShareActivity a = startShare();
        List<String> urls = LoadedWebView.urls;
        assertEquals("file:///android_asset/export.html", urls.get(0));
        // Each argument reaches the page as a JSON string, so the "</" in the note is written
        // "<\/"; paper "7" becomes the page theme 'paper7'.
        for (String call : new String[]{"changeTheme1('paper7')", "setHtml(\"<b>内容<\\/b>\")", "setSize(\"18px\")",
                "loadTitle(\"标题\")", "setLogoPosition('60')"}) {
            assertTrue(call, urls.contains("javascript:" + call));
        }
        String html;
        try (InputStream in = app.getAssets().open("export.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each recorded script must call a function that export.html defines. The name is the text
        // between the prefix and the first '('; for example, "javascript:loadTitle(\"标题\")" gives
        // loadTitle.
        for (String url : urls) {
            if (url.startsWith("javascript:")) {
                String fn = url.substring(11, url.indexOf('('));
                assertTrue(fn, html.contains("function " + fn + "("));
            }
        }

        // Sharing writes the JPEG and stores its path in Constant.shareImagePath before the
        // chooser is started.
        a.findViewById(R.id.export_share).performClick();
        File jpg = new File(Constant.shareImagePath);
        assertEquals(a.getExternalCacheDir(), jpg.getParentFile());
        byte[] bytes = Files.readAllBytes(jpg.toPath());
        // Reads the first two bytes big-endian; 0xFFD8 is the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The image is as wide as the export_note view and 600 pixels tall, the content height the
        // LoadedWebView shadow reports.
        assertEquals(a.findViewById(R.id.export_note).getWidth(), image.getWidth());
        assertEquals(600, image.getHeight());

        // The chooser is started by posted work, so the looper is advanced before it is read.
        idle(100);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent, which sends the JPEG through a content URI
        // built from the app's provider authority, the cache path and the file name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("content://app.kai.colornote.provider/cache/" + jpg.getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    // 标题、正文里的引号和换行原样到页面
    @Test
    @Config(shadows = LoadedWebView.class)
    public void shareShowsQuotesAndNewlinesAsWritten() throws Exception {
        startShare("It's \"mine\"", "<p>a'b\nc</p>");
        for (String[] call : new String[][]{{"loadTitle(", "It's \"mine\""}, {"setHtml(", "<p>a'b\nc</p>"}}) {
            // Takes the first recorded call with this prefix; get() throws if there is none, which
            // fails the test.
            String url = LoadedWebView.urls.stream().filter(u -> u.startsWith("javascript:" + call[0])).findFirst().get();
            // The text between the first '(' and the last ')' is parsed as a JSON value and must
            // equal the original string, so quotes, apostrophes and newlines survive the trip
            // intact.
            assertEquals(call[1], new JSONTokener(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'))).nextValue());
        }
    }

    @Test
    @Config(shadows = LoadedWebView.class)
    public void saveToGalleryCopiesTheJpegIntoDcim() throws Exception {
        ShareActivity a = startShare();
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // Pins the ids the resolver hands out, so the URI returned for the gallery insert is the
        // one registered below with a stream.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Bytes the activity writes to the inserted image's URI are collected here for comparison.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);

        a.findViewById(R.id.export_save_local).performClick();
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // Takes the last insert, which is the one the save button made.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        File jpg = new File(Constant.shareImagePath);
        assertEquals(jpg.getName(), values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("DCIM", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The gallery copy must match the cached JPEG byte for byte.
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), gallery.toByteArray());
        assertEquals("图片已保存到相册中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithoutExtrasToastsAndCloses() {
        // With none of the expected extras, the export screen shows an error toast and finishes at
        // once.
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)).setup().get();
        assertEquals("错误", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
