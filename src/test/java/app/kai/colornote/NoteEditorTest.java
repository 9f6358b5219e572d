/*
 * Drives the note editor, NoteActivity, under Robolectric from each place that opens it: the notes
 * list, a folder page and the search page. It then checks what ends up in the note table and in
 * the shared Constant fields. Each test captures the intent the opening activity starts for a
 * result and replays it into a fresh editor through open. It fills title, tags and body through
 * edit, then finishes with back, which clicks the back button and drains the main looper so the
 * save runs. Results are read straight from SQLite with row, so the assertions compare stored
 * strings rather than in-memory objects.
 */
package app.kai.colornote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.kai.colornote.Activitys.MainActivity;
import app.kai.colornote.Activitys.MainActivity2;
import app.kai.colornote.Activitys.NoteActivity;
import app.kai.colornote.Activitys.RichEditor;
import app.kai.colornote.Activitys.SearchActivity;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Dao.NoteDao;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    /**
     * Seeds notes and folders directly in the database, bypassing any activity.
     */
    private NoteDao dao;

    @Before
    public void setUp() {
        // Constant's fields are static and outlive a single test, and the tests assert isChanged
        // and createTime after saving, so they must start from empty values.
        Constant.isChanged = "";
        Constant.note = "";
        Constant.createTime = "";
        Constant.AutoBackupPic = false;
        Constant.AutoBackupMd = false;
        // The tests rely on the note table starting empty; for example, emptyNoteIsNotKept expects
        // no row at all.
        dao = new NoteDao(RuntimeEnvironment.getApplication());
    }

    // 新建：笔记列表的新建按钮 → 编辑页，输入标题、正文、标签，返回后保存，回到列表能看到
    @Test
    public void newNoteFromNotesListIsSavedAndListed() {
        // setup() runs create, start and resume and makes the activity visible, so the list
        // fragment and its new button exist before the click.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        main.findViewById(R.id.frg_note_new).performClick();
        // The shadow records the startActivityForResult intent instead of launching anything, so
        // the test starts the editor itself from that intent.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NoteActivity.class.getName(), started.intent.getComponent().getClassName());
        // The list goes to the background while the editor is open; the later restart and resume
        // check how it reacts to the save when it returns.
        mc.pause().stop();

        NoteActivity note = open(started.intent);
        // The two tags are typed separated by a space.
        edit(note, "购物清单", "#生活 #家", "<div>牛奶<br>面包</div>");
        back(note);

        // The column order fixes the array index used below: 0 title, 1 note, 2 tags, 3
        // create_time, 4 update_time, 5 groups_id.
        String[] row = row("select title,note,tags,create_time,update_time,groups_id from note");
        assertEquals("购物清单", row[0]);
        assertEquals("<div>牛奶<br>面包</div>", row[1]);
        // Space-separated tags are stored joined by a comma, each keeping its leading #.
        assertEquals("#生活,#家", row[2]);
        // The check allows equality, since both stamps can fall in the same millisecond.
        assertTrue(Long.parseLong(row[4]) >= Long.parseLong(row[3]));
        // A note created from the list carries no groups_id extra and lands in
        // DbOpenHelper.defaulGroupId.
        assertEquals(String.valueOf(DbOpenHelper.defaulGroupId), row[5]);
        // After a save, the editor reports through Constant: isChanged becomes "y" and createTime
        // holds the new row's create_time.
        assertEquals("y", Constant.isChanged);
        assertEquals(row[3], Constant.createTime);

        // Once back in front, the list consumes the flag, resetting isChanged to empty, and
        // reloads so the new note is its only row.
        mc.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Constant.isChanged);
        ListView list = main.findViewById(R.id.fgm_note_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("购物清单", ((Note) list.getAdapter().getItem(0)).getTitle());
    }

    // 新建：分组页的新建按钮带 groups_id，笔记存入该分组（旋转屏幕不丢内容），分组页列表显示它
    @Test
    public void newNoteFromFolderPageGoesIntoThatFolder() throws Exception {
        // A real 8x8 PNG is written so that the cover path handed to addFolder points at a
        // readable image file.
        File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The folder is created with 5000 in its id and time arguments; 5000 is the groups_id the
        // folder page sends below.
        dao.addFolder(5000L, "旅行", cover.getPath(), 5000L, 5000L, DbOpenHelper.defaulTop);
        MainActivity2 folders = Robolectric.buildActivity(MainActivity2.class).setup().get();
        folders.findViewById(R.id.newRoundImageView).performClick();
        IntentForResult started = shadowOf(folders).getNextStartedActivityForResult();
        // The folder page's new-note request uses request code 2, and it passes groups_id as a
        // Serializable Long rather than a String.
        assertEquals(2, started.requestCode);
        assertEquals(5000L, started.intent.getSerializableExtra("groups_id"));

        // The captured intent is retargeted at NoteActivity, so only the extras set by the folder
        // page carry over.
        started.intent.setClass(folders, NoteActivity.class);
        ActivityController<NoteActivity> nc = Robolectric.buildActivity(NoteActivity.class, started.intent).setup();
        edit(nc.get(), "", "", "<p>机票</p>");
        // configurationChange recreates NoteActivity unless it handles orientation itself; either
        // way, the body given to the old instance must survive until back is pressed on nc.get().
        Configuration land = new Configuration(nc.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        nc.configurationChange(land);
        back(nc.get());

        // The body text is unique, so it selects the new row; getString returns the numeric
        // groups_id as the text "5000".
        assertEquals("5000", row("select groups_id from note where note = '<p>机票</p>'")[0]);
        // The folder page was never paused, so draining the looper lets it refresh after the save.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = folders.findViewById(R.id.common_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("<p>机票</p>", ((Note) list.getAdapter().getItem(0)).getContent());
    }

    // 编辑：从列表打开已有笔记，编辑页显示标题和正文；改动存回同一条笔记，update_time 前移
    @Test
    public void editNoteFromListKeepsCreateTime() {
        // Seeds create_time 1000 and update_time 2000 with the tag 工作, stored without #.
        putNote(1000L, 2000L, "旧标题", "<p>旧内容</p>");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        ListView list = main.findViewById(R.id.fgm_note_lv);
        // A row click passes the row's fields as String extras, so create_time arrives as "1000".
        shadowOf(list).performItemClick(0);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("1000", started.intent.getStringExtra("create_time"));
        mc.pause().stop();

        NoteActivity note = open(started.intent);
        assertEquals("旧标题", ((EditText) note.findViewById(R.id.note_title)).getText().toString());
        // The stored tag is shown with a leading #.
        assertEquals("#工作", ((EditText) note.findViewById(R.id.note_tags)).getText().toString());
        WebView editor = note.findViewById(R.id.note_editor);
        // The shadow WebView never loads the page, so the test fires onPageFinished by hand; that
        // is when the editor sends the stored body to the page.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        // The body arrives as a quoted string literal with the slash of </p> escaped as \/, the
        // form JSON string quoting produces.
        assertTrue(shadowOf(editor).getLastEvaluatedJavascript().contains("setHtml(\"<p>旧内容<\\/p>\")"));

        edit(note, "新标题", "#工作", "<p>新内容</p>");
        back(note);

        // The subquery adds the table's total row count as a fourth column, so a value of 1 proves
        // the edit updated the row in place rather than inserting a second one.
        String[] row = row("select title,note,update_time,(select count(*) from note) from note where create_time = 1000");
        assertEquals("新标题", row[0]);
        assertEquals("<p>新内容</p>", row[1]);
        // The save re-stamps update_time past the seeded 2000.
        assertTrue(Long.parseLong(row[2]) > 2000L);
        assertEquals("1", row[3]);

        mc.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the same ListView found before the pause; after resuming, its adapter holds the
        // edited body.
        assertEquals("<p>新内容</p>", ((Note) list.getAdapter().getItem(0)).getContent());
    }

    // 编辑：从搜索结果打开，返回时回答 300，搜索页据此刷新并显示新内容
    @Test
    public void editFromSearchAnswers300() {
        putNote(1000L, 2000L, "旧标题", "<p>旧内容</p>");
        // index "0" searches live notes; the bin search uses "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("index", "0");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("内容");
        ListView results = search.findViewById(R.id.search_note_lv);
        shadowOf(results).performItemClick(0);
        IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        // This extra tells the editor it was opened from search, and the result code checked below
        // depends on it.
        assertEquals("search", started.intent.getStringExtra("search"));

        NoteActivity note = open(started.intent);
        edit(note, "旧标题", "#工作", "<p>旧内容改过</p>");
        back(note);
        // The editor answers 300 after a save started from search.
        assertEquals(300, shadowOf(note).getResultCode());

        // receiveResult hands code 300 to SearchActivity's onActivityResult; after idling, the
        // result list holds the new body.
        shadowOf(search).receiveResult(started.intent, 300, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<p>旧内容改过</p>", ((Note) results.getAdapter().getItem(0)).getContent());
    }

    // 规则：没有改动不动 update_time；只改标签也会保存
    @Test
    public void unchangedEditKeepsUpdateTimeButTagChangeSaves() {
        putNote(1000L, 2000L, "旧标题", "<p>旧内容</p>");
        // Opening and leaving without edits must keep update_time at 2000 and isChanged empty.
        back(open(listIntent()));
        assertEquals("2000", row("select update_time from note where create_time = 1000")[0]);
        assertEquals("", Constant.isChanged);

        // Changing only the tag box to a comma list still counts as a change and re-stamps
        // update_time.
        NoteActivity note = open(listIntent());
        ((EditText) note.findViewById(R.id.note_tags)).setText("#工作,#重要");
        back(note);
        String[] row = row("select tags,update_time from note where create_time = 1000");
        assertEquals("#工作,#重要", row[0]);
        assertTrue(Long.parseLong(row[1]) > 2000L);
    }

    // 空笔记：只有标题的新笔记不保存；已有笔记正文被清空则删除；只有图片的笔记保留
    @Test
    public void emptyNoteIsNotKept() {
        // An empty Intent has no create_time, so the editor treats it as a brand-new note.
        NoteActivity note = open(new Intent());
        // A body of only <p><br></p> counts as empty, so a title and tags alone do not get the
        // note saved.
        edit(note, "只有标题", "#标签", "<p><br></p>");
        back(note);
        assertNull(row("select * from note"));
        assertEquals("", Constant.isChanged);

        putNote(1000L, 2000L, "旧标题", "<p>旧内容</p>");
        note = open(listIntent());
        // An existing note whose body becomes only &nbsp; and <br> is deleted, and that deletion
        // still sets isChanged to "y".
        edit(note, "旧标题", "#工作", "&nbsp;<br>");
        back(note);
        assertNull(row("select * from note"));
        assertEquals("y", Constant.isChanged);

        note = open(new Intent());
        // An image with no text counts as content, so the body is stored unchanged.
        edit(note, "", "", "<img src=\"file:///a.png\">");
        back(note);
        assertEquals("<img src=\"file:///a.png\">", row("select note from note")[0]);
    }

    // 编辑器页面加载完即就绪，并设默认字号
    @Test
    public void richEditorIsReadyAfterPageLoad() {
        // A bare RichEditor outside any activity, so only its own WebViewClient acts on the page
        // load.
        RichEditor editor = new RichEditor(RuntimeEnvironment.getApplication());
        // Firing onPageFinished sets isReady and loads a javascript: URL that sets the base font
        // size to 14px.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        assertTrue(editor.isReady);
        assertEquals("javascript:RE.setBaseFontSize('14px');", shadowOf(editor).getLastLoadedUrl());
    }

    // 带引号、反斜杠、换行的正文和文件名原样交给编辑器页面
    @Test
    public void richEditorTakesQuotesAndNewlinesAsWritten() throws Exception {
        RichEditor editor = new RichEditor(RuntimeEnvironment.getApplication());
        // The body mixes an apostrophe, double quotes, a newline and a backslash; the file name
        // holds an apostrophe.
        String html = "<p>It's \"ok\"\n\\</p>", png = "file:///a/it's.png";
        editor.setHtml(html);
        // Parsing the argument back out of the evaluated script and getting the exact input proves
        // that every special character was escaped in the call.
        assertEquals(html, jsArg(shadowOf(editor).getLastEvaluatedJavascript()));
        editor.insertImage(png);
        assertEquals(png, jsArg(shadowOf(editor).getLastEvaluatedJavascript()));
    }

    /**
     * Takes the text between the first ( and the last ) of a call such as f("…") and parses it
     * with JSONTokener; for a quoted argument this undoes the escaping and returns the plain Java
     * String. It relies on the argument being the only text between those two parentheses.
     */
    private static Object jsArg(String js) throws Exception {
        return new JSONTokener(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).nextValue();
    }

    /**
     * Seeds a note the way the editor stores one: insertNote creates the row, updateNote adds the
     * title, and saveTag links one tag to the same create_time.
     */
    private void putNote(long createTime, long updateTime, String title, String html) {
        dao.insertNote("note", createTime, updateTime, html, 0, 3);
        dao.updateNote("note", createTime, updateTime, html, title, 3, 0);
        dao.saveTag(Collections.singletonList("工作"), createTime);
    }

    // 列表行点击时传来的 6 个字符串 extra
    private static Intent listIntent() {
        // The values copy putNote's seeded note (create_time 1000, update_time 2000, same title
        // and body), so the editor opens that row; top carries the default, unpinned value.
        return new Intent().putExtra("titles", "旧标题").putExtra("note", "<p>旧内容</p>").putExtra("create_time", "1000")
                .putExtra("update_time", "2000").putExtra("paper", "3").putExtra("top", String.valueOf(DbOpenHelper.defaulTop));
    }

    /**
     * Retargets any intent, including ones captured from other activities, at NoteActivity, and
     * runs setup so its views and the WebView interface exist before edit is called.
     */
    private static NoteActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), NoteActivity.class);
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    // 用户输入标题和标签，页面通过 window.android 把正文交回 Java
    private static void edit(NoteActivity note, String title, String tags, String html) {
        ((EditText) note.findViewById(R.id.note_title)).setText(title);
        ((EditText) note.findViewById(R.id.note_tags)).setText(tags);
        // No script runs in the shadow WebView, so the test calls onContentChange directly on the
        // object registered under the name android.
        WebView editor = note.findViewById(R.id.note_editor);
        ((NoteActivity) shadowOf(editor).getJavascriptInterface("android")).onContentChange(html);
    }

    /**
     * Drains the main looper after the click so that posted save and finish work runs; every
     * caller expects the editor to end up finishing.
     */
    private static void back(Activity note) {
        note.findViewById(R.id.note_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(note.isFinishing());
    }

    /**
     * Returns the first row of a query as strings, one per column, or null when the query finds
     * nothing; numeric columns come back as their text.
     */
    private static String[] row(String sql) {
        try (Cursor c = new DbOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            if (!c.moveToFirst()) return null;
            String[] r = new String[c.getColumnCount()];
            for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
            return r;
        }
    }
}
