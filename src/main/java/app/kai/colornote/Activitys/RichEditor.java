/*
 * A WebView that loads the bundled editor.html page and turns each editing call into JavaScript
 * run inside it, so formatting, media and content changes are carried out by the page's RE object
 * and global functions. Commands whose argument is a colour, size or header name go through
 * loadUrl with a javascript: URL. Free text such as URLs, HTML, titles and body text goes through
 * evaluateJavascript after JSONObject.quote turns it into a JavaScript string literal.
 * EditorWebViewClient sets isReady once editor.html finishes loading and then applies a 14px base
 * font size.
 */
package app.kai.colornote.Activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * WebView children that allow you to edit HTML text
 */
public class RichEditor extends WebView {


    /**
     * Asset URL loaded by the constructor; onPageFinished compares against it, ignoring case, to
     * decide readiness.
     */
    private final String EDITOR_HTML = "file:///android_asset/editor.html";
    /**
     * False until editor.html finishes loading; it also goes back to false if any other URL
     * finishes loading.
     */
    public boolean isReady = false;
    String INJECTION_TOKEN = "./android_assets/";

    public RichEditor(Context context) {
        this(context, null);
    }

    /**
     * Passes the platform webViewStyle as the default style attribute, so editors inflated from
     * XML get standard WebView styling.
     */
    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if(Build.VERSION.SDK_INT >= 26) {
            getSettings().setSafeBrowsingEnabled(false);
        }
        // JavaScript must be on because every editing method runs script in the page.
        getSettings().setJavaScriptEnabled(true);
        this.setWebChromeClient(new WebChromeClient());
        // 设置DOM存储
        getSettings().setDomStorageEnabled(true);
        final WebViewClient webViewClient = createWebViewClient();
        setWebViewClient(webViewClient);

        // Allows file URLs in general, while the two settings below keep script in file pages from
        // reaching other file or universal origins.
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        // Lets inserted audio and video start without a user tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        getSettings().setBlockNetworkImage(false);

        getSettings().setLoadWithOverviewMode(true);
        //设置 缓存模式
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, so it is enabled for this instance
        // explicitly.
        cookieManager.setAcceptThirdPartyCookies(this, true);

        loadUrl(EDITOR_HTML);
    }

    private WebViewClient createWebViewClient() {
        return new EditorWebViewClient();
    }


    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }



    // 设置文字颜色
    public void setForeColor(String color) {
        loadUrl("javascript:RE.setForeColor('" + color + "');");
    }

    // 设置选中文字BOLD
    public void setBold() {
        loadUrl("javascript:RE.setBold();");
    }

    // 设置文字大小 h1-h6
    public void setHeader(String header) {
        loadUrl("javascript:RE.setHeader('" + header + "');");
    }


    /**
     * RE.prepareInsert runs before the insert; JSONObject.quote keeps every character of the URL
     * inside one string literal.
     */
    public void insertImage(String url) {
        loadUrl("javascript:RE.prepareInsert();");
        evaluateJavascript("RE.insertImage(" + JSONObject.quote(url) + ");", null);

    }

    public void scaleImage(String size) {
        loadUrl("javascript:RE.scaleImage('" + size + "');");
    }

    public void insertVideo(String url, int video_height) {
        // Here the insert runs first and prepareInsert after; the int height becomes a quoted
        // string argument, so 300 is sent as '300'.
        evaluateJavascript("RE.insertVideo(" + JSONObject.quote(url) + ", '" + video_height + "');", null);
        loadUrl("javascript:RE.prepareInsert();");
    }


    // 插入音频
    public void insertAudio(String url) {
        evaluateJavascript("RE.insertMusic(" + JSONObject.quote(url) + ");", null);
    }

    // 撤销
    public void undo() {
        loadUrl("javascript:RE.undo();");
    }

    // 重做
    public void redo() {
        loadUrl("javascript:RE.redo();");
    }

    // 设置选中文字字号（直接输入整数）
    public void setFontSize(int fontSize) {
        // The integer is sent as a string, so 18 becomes RE.setFontSize('18').
        loadUrl("javascript:RE.setFontSize('" + fontSize + "');");
    }

    // 设置整个文档的字号
    public void setDefaultFontSize(String px) {
        loadUrl("javascript:RE.setBaseFontSize('" + px + "');");
    }

    // 居左
    public void setJustifyLeft() {
        loadUrl("javascript:RE.setJustifyLeft()");
    }
    // 居中
    public void setJustifyCenter() {
        loadUrl("javascript:RE.setJustifyCenter()");
    }
    // 居右
    public void setJustifyRight() {
        loadUrl("javascript:RE.setJustifyRight()");
    }


    // 无序列表
    public void setUnorderedList() {
        loadUrl("javascript:RE.setUnorderedList()");
    }

    // 有序列表
    public void setOrderedList() {
        loadUrl("javascript:RE.setOrderedList()");
    }

    // 下划线
    public void setUnderline() {
        loadUrl("javascript:RE.setUnderline()");
    }
    // 删除线
    public void setDeleteline() {
        loadUrl("javascript:RE.setDeleteline()");
    }
    // 斜体
    public void setItalic() {
        loadUrl("javascript:RE.setItalic()");
    }
    // 插入分割线
    public void insertHR() {
        loadUrl("javascript:RE.insertHR()");
    }

    // 设置html
    public void setHtml(String str) {
        // Calls the page's global setHtml rather than an RE method; JSONObject.quote escapes the
        // whole HTML, so quotes and newlines in stored notes reach the page intact.
        evaluateJavascript("setHtml(" + JSONObject.quote(str) + ")", null);
    }

    // 设置html
    public void setHtml2(String str,String type) {
        // Same as setHtml, but passes a second quoted string, type, to the page's setHtml2.
        evaluateJavascript("setHtml2(" + JSONObject.quote(str) + "," + JSONObject.quote(type) + ")", null);
    }
    // 设置标题
    public void setTitle(String str) {
        evaluateJavascript("setTitle(" + JSONObject.quote(str) + ")", null);
    }

    // 设置文本内容
    public void setText(String str) {
        evaluateJavascript("setText(" + JSONObject.quote(str) + ")", null);
    }

    // 清空内容
    public void clearContent() {
        loadUrl("javascript:clearContent()");
    }

    public void setSize(String n) {
        loadUrl("javascript:setSize('" + n + "')");
    }

    public void setCursorMove(String where){
        loadUrl("javascript:setCursorMove2('" + where + "')");
    }



    /**
     * Only watches page completion; navigation and the other callbacks keep WebViewClient's
     * defaults.
     */
    private class EditorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            isReady = url.equalsIgnoreCase(EDITOR_HTML);
            if (isReady) {
                // Applies the base font size after each load of the editor page, through the same
                // loadUrl path as the other commands.
                setDefaultFontSize("14px");
            }
        }
    }



}
