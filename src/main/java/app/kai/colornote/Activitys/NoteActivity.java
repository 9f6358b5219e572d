/*
 * Edits one note: its title, its tags and an HTML body. The body lives in a WebView editor page
 * and reaches Java only through the JavaScript bridge registered as android. initData reads the
 * intent and decides whether an existing note, keyed by its create_time, or a new one is being
 * edited. The body is pushed into the page by showContent once the page has loaded and the data is
 * in place, whichever happens last. The back button and the back key both run finishNote, which
 * saves once through NoteDao, copies the result into Constant and posts an EventBus message.
 */
package app.kai.colornote.Activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.kai.colornote.Class.EventMessage;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.R;

/**
 * 笔记编辑页：标题、正文(RichEditor)、标签。返回时保存。
 * 正文只来自 editor.html 通过 window.android.onContentChange(html) 的回调(以及打开时的 extra "note")。
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {

    private Button note_back;
    private EditText note_title, note_tags;
    private RichEditor note_editor;
    private NoteDao notedao;

    /**
     * Written by onContentChange on the bridge thread and read on the UI thread by save and
     * showContent, hence volatile. It is never null, because every write turns null into an empty
     * string.
     */
    private volatile String content = "";
    /**
     * Key of the note in NoteDao: the parsed create_time extra for an existing note, or the time
     * of opening for a new one.
     */
    private long createTime;
    /**
     * Taken from the paper extra and stored with the note; it is 0 when the extra is absent or not
     * a number.
     */
    private int paper = 0;
    /**
     * Folder that a new note is linked to on its first save. It stays null for existing notes and
     * when groups_id was not put as a Long.
     */
    private Long groupsId = null;
    /**
     * Set when the search extra equals "search"; it makes finishNote set result code 300.
     */
    private boolean isSearch = false;
    private boolean pageReady = false;
    /**
     * Lets save run at most once per activity, so a second finishNote writes nothing.
     */
    private boolean saved = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_note;
    }

    @Override
    protected void initView() {
        note_back = findViewById(R.id.note_back);
        note_title = findViewById(R.id.note_title);
        note_tags = findViewById(R.id.note_tags);
        note_editor = findViewById(R.id.note_editor);
        note_back.setOnClickListener(this);
        note_editor.getSettings().setJavaScriptEnabled(true);
        // The page calls onContentChange and onTitleChange through this object as window.android.
        note_editor.addJavascriptInterface(this, "android");
        note_editor.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                note_editor.isReady = true;
                pageReady = true;
                showContent();
            }
        });
    }

    @Override
    protected void initData() {
        notedao = new NoteDao(this);
        String ct = getIntent().getStringExtra("create_time");
        // A non-empty create_time means an existing note; the value is trimmed before parsing.
        if (ct != null && !ct.equals("")) {
            // 编辑已有笔记
            createTime = Long.parseLong(ct.trim());
            String note = getIntent().getStringExtra("note");
            content = note == null ? "" : note;
            // The stored title wins. The titles extra is only a fallback, and the placeholder 标题
            // counts as no title.
            String title = notedao.getTitle(createTime);
            if (title == null) {
                title = getIntent().getStringExtra("titles");
                if (title == null || title.equals("标题")) title = "";
            }
            note_title.setText(title);
            // Tags are shown as #a,#b. save later parses this field and compares the result with
            // the stored list.
            note_tags.setText(joinTags(notedao.getTags(createTime, true)));
            try {
                // A missing paper extra makes trim throw a NullPointerException, which is caught
                // like a bad number and gives 0.
                paper = Integer.parseInt(getIntent().getStringExtra("paper").trim());
            } catch (Exception e) {
                paper = 0;
            }
            isSearch = "search".equals(getIntent().getStringExtra("search"));
        } else {
            // 新建笔记，可能来自某个分组
            createTime = System.currentTimeMillis();
            // The groups_id extra is used only if it was stored as a Long.
            Object g = getIntent().getSerializableExtra("groups_id");
            if (g instanceof Long) groupsId = (Long) g;
        }
        // If the page has already finished loading, the body is shown now; otherwise
        // onPageFinished shows it.
        if (pageReady) showContent();
    }

    // 页面加载完成后把正文放进编辑器
    private void showContent() {
        // Nothing is pushed before the page can run scripts, or while the body is empty.
        if (!pageReady || content.equals("")) return;
        // JSONObject.quote turns the HTML into a quoted JavaScript string with quotes, backslashes
        // and line breaks escaped, so <p>a"b</p> becomes setHtml("<p>a\"b</p>"). The typeof check
        // skips the call when the page defines no setHtml.
        note_editor.evaluateJavascript("if(typeof setHtml==='function'){setHtml("
                + JSONObject.quote(content) + ");}", null);
    }

    @JavascriptInterface
    public void onContentChange(String html) {
        content = html == null ? "" : html;
    }

    @JavascriptInterface
    public void onTitleChange(final String title) {
        // Views may only be changed on the UI thread. Comparing first skips setText when the title
        // is already the same.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (title != null && !title.equals(note_title.getText().toString())) {
                    note_title.setText(title);
                }
            }
        });
    }

    public String getContent() {
        return content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_back:
                finishNote();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishNote();
    }

    private void finishNote() {
        // save runs before finish, so the DAO writes and the EventBus post happen while the
        // activity still exists.
        save();
        hideKeyBoard(this);
        // Result 300 is set whenever the note was opened from search, whether or not it changed.
        if (isSearch) setResult(300);
        finish();
    }

    /** 保存笔记：正文为空则不保留；内容、标题、标签都没变则不改 update_time */
    public void save() {
        // The flag is set before any work, so an early return for an empty or unchanged note also
        // blocks later saves.
        if (saved) return;
        saved = true;
        String html = content;
        String title = note_title.getText().toString().trim();
        List<String> tags = parseTags(note_tags.getText().toString());
        long now = System.currentTimeMillis();
        // An empty result is treated as "no stored note"; any other result is compared with the
        // current body as the old content.
        String old = notedao.isExitNote(createTime);
        // A blank body is never stored. An existing note is deleted and an updateNote2 event with
        // empty HTML is posted; a new blank note is simply dropped.
        if (isBlank(html)) {
            if (!old.equals("")) {
                // 已有笔记被清空：不保留
                notedao.deleteNote("note", createTime);
                afterSave("", "updateNote2");
            }
            return;
        }
        // For a new note, deleting first clears any leftover row with this key. insertNote takes
        // no title, so updateNote follows to write it. The folder link is added only when groupsId
        // came from the intent.
        if (old.equals("")) {
            notedao.deleteNote("note", createTime);
            notedao.insertNote("note", createTime, now, html, 0, paper);
            notedao.updateNote("note", createTime, now, html, title, paper, 0);
            if (groupsId != null) notedao.updateFolder2(createTime, groupsId);
        } else {
            String oldTitle = notedao.getTitle(createTime);
            // A null stored title counts as empty. Tags are compared as ordered lists, so
            // reordering them counts as a change. If nothing changed, the method returns with no
            // write and no event, and update_time stays as it was.
            boolean changed = !old.equals(html)
                    || !title.equals(oldTitle == null ? "" : oldTitle)
                    || !tags.equals(notedao.getTags(createTime, true));
            if (!changed) return;
            notedao.updateNote("note", createTime, now, html, title, paper, 0);
        }
        // Tags are saved on both the new-note path and the changed path, after the note row
        // exists.
        notedao.saveTag(tags, createTime);
        afterSave(html, "updateNote");
    }

    private void afterSave(String html, String type) {
        // Shares the saved note through static Constant fields, then tells subscribers the event
        // type through EventBus; the message text is empty.
        Constant.isChanged = "y";
        Constant.note = html;
        Constant.title = note_title.getText().toString().trim();
        Constant.createTime = String.valueOf(createTime);
        EventBus.getDefault().post(new EventMessage(type, ""));
    }

    // 只有空白/空标签、没有图片音视频的内容视为空
    private static boolean isBlank(String html) {
        if (html == null) return true;
        // Any img, video or audio tag makes the body count as non-blank, even with no text.
        if (html.contains("<img") || html.contains("<video") || html.contains("<audio")) return false;
        // Tags and &nbsp; are stripped, then the text is trimmed. <p>&nbsp;</p><br> leaves an
        // empty string, so it is blank; <p>hi</p> leaves hi.
        String text = html.replaceAll("<[^>]*>", "").replace("&nbsp;", "").trim();
        return text.isEmpty();
    }

    // "#a,#b"、"a b"、"#a，#b" → [a, b]
    private static List<String> parseTags(String s) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        // Splits on runs of ASCII commas, full-width commas and whitespace, and strips leading #
        // marks. Empty pieces are dropped, and the set keeps first-seen order without duplicates.
        // For example, " #a,#b ##a" gives [a, b].
        for (String t : s.split("[,，\\s]+")) {
            t = t.replaceAll("^#+", "").trim();
            if (!t.isEmpty()) set.add(t);
        }
        return new ArrayList<>(set);
    }

    /**
     * Reverses parseTags for display: [a, b] becomes #a,#b, and null or an empty list gives an
     * empty string.
     */
    private static String joinTags(List<String> tags) {
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (String t : tags) {
                if (sb.length() > 0) sb.append(",");
                sb.append("#").append(t);
            }
        }
        return sb.toString();
    }

    public static void showToast(Context context, String msg, int duration) {
        // Unlike the inherited showToast, this does not switch to the UI thread, and it ignores a
        // null context.
        if (context == null) return;
        Toast.makeText(context, msg, duration).show();
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so there is still a window token
        // for hiding the keyboard.
        if (view == null) view = activity.getWindow().getDecorView();
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
