/*
 * Renders a note inside a local HTML page in a WebView and turns the rendered page into a JPEG,
 * which is either saved to the gallery or handed to the system share sheet. The note text, title,
 * font size, paper index, height and logo arrive as string extras. After a 300 ms delay they are
 * pushed into the page through JavaScript calls, and isOnce flips to false at that point. A
 * repeating timer polls that flag every 600 ms; once it sees the page filled, it reveals the
 * WebView and the two export buttons, stops itself and sets the flag back. Capturing draws the
 * full WebView content height into a bitmap and writes it to the external cache directory under a
 * millisecond-timestamp name. That path is kept in a shared constant, which the save and share
 * paths then read.
 */
package app.kai.colornote.Activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import app.kai.colornote.Dao.Constant;
import app.kai.colornote.PaperStyle.PaperConstant;
import app.kai.colornote.R;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.ScreenUtil;
import app.kai.colornote.Utils.StatusUtils;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private WebView webview;
    private Button export_share;
    private String title, note, fontsize, logo;
    private MyUtils myUtils;
    private TextView export_save_local;
    /**
     * isOnce stays true until the delayed injection runs, and the timer treats false as "content
     * injected". notLoaded stays true until the window first gains focus, and duplicateBitmap
     * refuses to copy while it is true.
     */
    private boolean isOnce = true, notLoaded = true;
    private SharedPreferences pref;
    /**
     * Paper index from the intent; it selects the page theme and indexes the PaperConstant padding
     * arrays, so it must be within their bounds.
     */
    private int paper;
    private int height;
    private ImageButton export_back_home;
    /**
     * Cancelled and set to null by its own tick once the content is shown; onDestroy checks for
     * null because of this.
     */
    Timer timer = new Timer();
    private final String EXPORT_HTML = "file:///android_asset/export.html";
    String INJECTION_TOKEN = "./android_assets/";
    private int webviewH;
    RelativeLayout rl_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initSettings();
        initData();

        // setWebViewClient replaces the client installed by initSettings just before, so this
        // client is the one in effect; it only schedules the delayed height log.
        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getH();
            }
        });
    }

    protected boolean isUseFullScreenMode() {
        return false;
    }

    @Override
    protected int initLayout() {
        // This static switch only takes effect if called before any WebView is created, so it sits
        // here rather than after layout inflation; it lets draw() render the whole document, which
        // captureWebView needs for content below the visible area.
        WebView.enableSlowWholeDocumentDraw();
        return R.layout.activity_share;
    }

    private void initSettings() {
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        // setSafeBrowsingEnabled exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webview.getSettings().setSafeBrowsingEnabled(false);
        }

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(createWebViewClient());

        // File access stays on so the asset page can load, while file-URL pages are kept from
        // reaching other files or origins through scripts.
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.getSettings().setBlockNetworkImage(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void initData() {
        myUtils = new MyUtils();
        // finish() does not stop this method, so the second check is what keeps the parsing below
        // from running without extras.
        if (getIntent().getExtras() == null) {
            Toast.makeText(this, "错误", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (getIntent().getExtras() != null) {
            timer();
            title = getIntent().getStringExtra("title");
            fontsize = getIntent().getStringExtra("size");
            note = getIntent().getStringExtra("note");
            // Integer.parseInt throws NumberFormatException if the extra is missing or not a
            // decimal number.
            paper = Integer.parseInt(getIntent().getStringExtra("paper")); // 获取传入的纸张
            height = Integer.parseInt(getIntent().getStringExtra("height"));
            logo = getIntent().getStringExtra("logo");

            // Waits 300 ms so the page loaded in initView has time to define the JavaScript
            // functions called below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isOnce) {
                        // For example, paper 3 becomes "paper3" for changeTheme1.
                        String theme = "paper" + paper;
                        webview.loadUrl("javascript:changeTheme1('" + theme + "')");
                        // Setting this to false is the signal the polling timer waits for before
                        // revealing the page.
                        isOnce = false;
                        webview.setFocusableInTouchMode(true);
                        webview.requestFocusFromTouch();
                        // JSONObject.quote wraps the value in double quotes and escapes quotes and
                        // newlines, so note HTML becomes a valid JavaScript string literal.
                        webview.evaluateJavascript("setLogo(" + JSONObject.quote(logo) + ")", null);
                        webview.evaluateJavascript("setHtml(" + JSONObject.quote(note) + ")", null);
                        webview.evaluateJavascript("setSize(" + JSONObject.quote(fontsize) + ")", null);
                        setLogoPos();
                        // The title block is only shown when a title extra was passed.
                        if (getIntent().getStringExtra("title") != null) {
                            webview.loadUrl("javascript:showTitle()");
                            webview.evaluateJavascript("loadTitle(" + JSONObject.quote(title) + ")", null);
                        }
                        // The focus taken for the injection is given up again so the page no
                        // longer takes touch focus.
                        webview.setFocusable(false);
                        webview.setFocusableInTouchMode(false);
                    }
                }
            }, 300);
        }
    }

    /**
     * Runs 400 ms later. It swaps the back button image and adds the paper's padding to height.
     * Only for paper index 6 or higher does it send the logo padding; for example, paper 7 sends
     * logoPadding[7].
     */
    public void setLogoPos() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                export_back_home.setBackground(getDrawable(R.drawable.back_img2));
                height += PaperConstant.padding[paper];
                if (paper >= 6) {
                    int padding = PaperConstant.logoPadding[paper];
                    webview.loadUrl("javascript:setLogoPosition('" + padding + "')");
                }
            }
        }, 400);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        rl_webview = findViewById(R.id.rl_webview);
        webview = (WebView) findViewById(R.id.export_note);
        // Loading starts here so the page can be ready before the 300 ms injection in initData.
        webview.loadUrl(EXPORT_HTML);
        export_back_home = (ImageButton) findViewById(R.id.export_back_home);
        export_back_home.setOnClickListener(this);
        export_share = (Button) findViewById(R.id.export_share);
        export_save_local = findViewById(R.id.export_save_local);
        export_save_local.setOnClickListener(this);
        export_share.setOnClickListener(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(this, true);
        // This activity is never full screen, so on API 23+ the root content fits system windows
        // and lays out below the light status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            View content = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            if (content != null && !this.isUseFullScreenMode()) {
                content.setFitsSystemWindows(true);
            }
        }
        setAllowScreenRoate(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.export_back_home:
                finish();
                break;
            // Both buttons share one capture path and differ only by the mode string.
            case R.id.export_save_local:
                shareNote2Image("local");
                break;
            case R.id.export_share:
                shareNote2Image("share");
                break;

            default:
                break;
        }
    }

    /**
     * Copies the view through its drawing cache. The cache bitmap is duplicated and then recycled,
     * so only the copy is returned. The result is null when the cache is null or the page is not
     * yet marked loaded.
     */
    private Bitmap saveViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache(true);
        Bitmap newbmp = duplicateBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        view.setDrawingCacheEnabled(false);
        return newbmp;
    }

    /**
     * The copy has the source width and a height of content height times scale. For example, 1500
     * content units at scale 2.0 give 3000 pixels, and the top region of the source is drawn into
     * it.
     */
    public Bitmap duplicateBitmap(Bitmap bmpSrc) {
        if (bmpSrc == null || notLoaded) {
            Toast.makeText(this, "还未加载完毕", Toast.LENGTH_SHORT).show();
            return null;
        }
        int width = bmpSrc.getWidth();
        int contentHeight = (int) (webview.getContentHeight() * webview.getScale());
        float density = ScreenUtil.getScreenInfo(this).density;
        Bitmap bitmap = Bitmap.createBitmap(width, contentHeight, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            Rect dstRect = new Rect(0, 0, width, contentHeight);
            Rect source = new Rect(0, 0, width, contentHeight);
            canvas.drawBitmap(bmpSrc, source, dstRect, null);
        }
        return bitmap;
    }

    /**
     * After 400 ms it logs height. For paper 10, it appends five line breaks to the note field
     * when the note contains no "<br>".
     */
    public void getWebViewHeight() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("高度是", "" + height);
                if (paper == 10) {
                    int lastIndex = note.lastIndexOf("<br>");
                    if (lastIndex == -1) {
                        note += "<br><br><br><br><br>";
                    }
                }
            }
        }, 400);
    }

    /**
     * Names the file after the current millisecond time, so a time of 123456 gives "<external
     * cache>/123456.jpg". The path is stored in Constant.shareImagePath for the save and share
     * branches.
     */
    public void shareNote2Image(String mode) {
        String PATH = context.getExternalCacheDir().getAbsolutePath() + File.separator;
        Date date = new Date();
        String time = date.getTime() + "";
        String File_name = PATH + time + ".jpg";
        Constant.shareImagePath = File_name;
        captureWebView(webview);
        // The bitmap written is a fresh full-content capture of the WebView.
        myUtils.saveBitmap(this, captureWebView(webview), File_name);
        if (mode.equals("local")) {
            // Above Android 9 the file goes through MyUtils.saveBitmapToFile. Otherwise it is
            // copied into the public DCIM folder, and a media-scan broadcast makes the gallery
            // pick it up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                MyUtils.saveBitmapToFile(this, File_name, FileUtils.getFileName(File_name), "2");
            } else {
                String tar_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator;
                FileUtils.copyFile(Constant.shareImagePath, tar_PATH);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse("file://" + tar_PATH + FileUtils.getFileName(Constant.shareImagePath));
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
            showToast("图片已保存到相册中");
        } else {
            // Sharing is posted 100 ms later and reads the path back from Constant.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareImage(Constant.shareImagePath);
                }
            }, 100);
        }
    }

    public void shareImage(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        startActivity(Intent.createChooser(intent, "分享图片"));
    }

    /**
     * Draws the whole view into an RGB_565 bitmap, with no alpha and 2 bytes per pixel. For
     * example, width 1080 with content 2000 at scale 2.625 gives 1080 x 5250, about 11.3 MB.
     */
    private Bitmap captureWebView(WebView v) {
        float scale = v.getScale();
        int width = v.getWidth();
        int height = (int) (v.getContentHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first focus gain. This can run before or after the delayed injection in
        // initData, so whichever setLogo JavaScript call runs last decides the logo shown.
        if (hasFocus && notLoaded) {
            notLoaded = false;
            getWebViewHeight();
            setLogo();
        }
    }

    /**
     * Reads the "logo" value from the "customLogo" preferences. An empty value falls back to the
     * built-in app label.
     */
    private void setLogo() {
        pref = getSharedPreferences("customLogo", MODE_PRIVATE);
        String saveLogoText = pref.getString("logo", "");
        String myLogo;
        if (saveLogoText.equals("") || TextUtils.isEmpty(saveLogoText)) {
            myLogo = "多彩笔记";
        } else {
            myLogo = saveLogoText;
        }
        webview.evaluateJavascript("setLogo(" + JSONObject.quote(myLogo) + ")", null);
    }

    /**
     * The timer first fires at 100 ms and then every 600 ms, and each tick hops to the UI thread
     * before touching views. With injection at about 300 ms, the page is revealed on the 700 ms
     * tick.
     */
    public void timer() {
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOnce) {
                            findViewById(R.id.load).setVisibility(View.GONE);
                            webview.setVisibility(View.VISIBLE);
                            export_share.setClickable(true);
                            export_save_local.setClickable(true);
                            export_share.setVisibility(View.VISIBLE);
                            export_save_local.setVisibility(View.VISIBLE);
                            timer.cancel();
                            timer = null;
                            // Restores isOnce so the injection guard holds again.
                            isOnce = true;
                        }
                    }
                });
            }
        }, 100, 600);
    }

    /**
     * Logs the WebView content height two seconds after the page finishes loading.
     */
    public void getH() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int contentHeight = webview.getContentHeight();
                Log.d("我的高度", webview.getContentHeight() + "");
            }
        }, 2 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer only if its own tick has not already cancelled and cleared it.
        if (timer != null) timer.cancel();
    }

}
