/*
 * Tests the notes list inside MainActivity and the menu opened from a row, and holds static
 * helpers that RecycleBinTest and SearchTest also import. Notes are seeded through NoteDao in the
 * shape the editor leaves them. start builds the activity, and assertions read adapter rows by
 * create_time or query single columns of note.db with col. A menu action is run by tapping a row's
 * time view, picking a label from the latest AlertDialog and, where asked, pressing a dialog
 * button. idle drains the main looper after each step so that list reloads finish before the next
 * assertion.
 */
package app.kai.colornote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import app.kai.colornote.Activitys.*;
import app.kai.colornote.Adapter.NoteAdapter;
import app.kai.colornote.Dao.*;

/** Notes list (NoteFragment in MainActivity) and a note's menu. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
    /**
     * Set by start; each call replaces both with a new activity and its list.
     */
    private ListView lv;
    private MainActivity main;

    // helpers, shared with the other tests
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NoteDao dao() {
        return new NoteDao(RuntimeEnvironment.getApplication());
    }

    /** A note as the editor saves it; create_time = ct. */
    static long note(long ct, String title, String html, int deleted, String... tags) {
        // insertNote creates the row with create_time and update_time both ct, and updateNote then
        // writes the title. Tags are saved only when some are given, keyed by the same ct.
        // Returning ct lets a call be nested inside another, as with setTop.
        dao().insertNote("note", ct, ct, html, deleted, 1);
        dao().updateNote("note", ct, ct, html, title, 1, deleted);
        if (tags.length > 0) dao().saveTag(List.of(tags), ct);
        return ct;
    }

    /**
     * Returns one column of the note with the given create_time, or null when no such row exists,
     * which is how tests prove a permanent delete. The column name and ct are pasted into the SQL
     * text.
     */
    static String col(String column, long ct) {
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("note.db", 0, null)
                .rawQuery("select " + column + " from note where create_time=" + ct, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Lists the create_time of each adapter item in order; a null adapter gives an empty list,
     * which the search tests hit after clearing the keyword.
     */
    static List<Long> rows(AdapterView<?> list) {
        List<Long> r = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            r.add(((Note) list.getAdapter().getItem(i)).getCreate_time());
        }
        return r;
    }

    /** Taps a row's time (the menu) or picture (the preview). */
    static void tap(ListView list, int pos, int id) {
        // getChildAt counts only on-screen rows, so the adapter position is shifted by the first
        // visible one; the row must be laid out for this to work.
        list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks every entry in the latest AlertDialog's list whose label equals item; a label that is
     * not present clicks nothing.
     */
    static void menu(String item) {
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (item.equals(l.getAdapter().getItem(i))) l.performItemClick(null, i, i);
        }
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The button is looked up in the most recent dialog, so the confirm dialog must be the last
     * one shown.
     */
    static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    static String image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "note/" + name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f.getAbsolutePath();
    }

    @Before
    public void reset() {
        // These static fields survive between tests, so each test starts them from the same empty
        // values.
        Constant.isChanged = "";
        Constant.appThemeName = "";
        Constant.needUpdateFolder = false;
    }

    /**
     * Builds a new MainActivity on every call, so calling it again after seeding makes the list
     * load the new rows.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        lv = main.findViewById(R.id.fgm_note_lv);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Consumes the next started intent, so consecutive calls see consecutive launches.
     */
    private String next() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listShowsLiveNotesPinnedFirstThenNewest_orTheEmptyView() {
        start();
        // With an empty table, the list is hidden and the empty-state layout is shown.
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frg_note_image_ll).getVisibility());

        note(1000, "old", "a", 0);
        note(3000, "new", "b", 0);
        // deleted = 1 puts the note in the recycle bin, so the list leaves it out.
        note(4000, "binned", "c", 1);
        // setTop with the current time pins note 2000; pinned notes come first, then the rest
        // newest first, giving 2000, 3000, 1000.
        dao().setTop(System.currentTimeMillis(), note(2000, "pinned", "d", 0));
        start();
        assertEquals(List.of(2000L, 3000L, 1000L), rows(lv));
    }

    @Test
    public void daoKeepsWorkingAfterUpdate() {
        // update writes to a table of its own, and afterwards the same dao must still insert notes
        // that the list shows.
        NoteDao d = dao();
        RuntimeEnvironment.getApplication().openOrCreateDatabase("note.db", 0, null)
                .execSQL("create table lck(id INTEGER primary key, name, age, address)");   // the table update() writes
        d.update("名字", 1);
        d.insertNote("note", 1000L, 1000L, "x", 0, 1);
        start();
        assertEquals(List.of(1000L), rows(lv));
    }

    @Test
    public void scrollingLoadsTheNextPage() {
        // Twenty notes with create_time 1000 through 20000.
        for (int i = 1; i <= 20; i++) note(i * 1000, "n" + i, "x", 0);
        start();
        // Only the first page of 15 rows is loaded at start.
        assertEquals(15, lv.getAdapter().getCount());
        // Scrolling to row 10 makes the list fetch the remaining 5, and the last row is then the
        // oldest note, 1000.
        lv.setSelection(10);
        idle();
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals(1000L, (long) rows(lv).get(19));
    }

    @Test
    public void notesWrittenInOneSessionAreAllReachedByScrolling() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        lv = main.findViewById(R.id.fgm_note_lv);
        List<Long> written = new ArrayList<>();
        for (int i = 1; i <= 19; i++) {
            // Each pass creates a note through the real editor and returns, giving 19 separate
            // saves while the list stays alive.
            click(R.id.frg_note_new);
            c.pause().stop();
            NoteActivity n = Robolectric.buildActivity(NoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) n.findViewById(R.id.note_title)).setText("t" + i);
            n.onContentChange("<p>" + i + "</p>");
            n.findViewById(R.id.note_back).performClick();
            // Constant.createTime holds the saved note's create_time; inserting at the front
            // builds the expected newest-first order.
            written.add(0, Long.valueOf(Constant.createTime));
            c.restart().resume();
            // Advances the Robolectric clock by 5 ms so that consecutive notes get distinct
            // create_time stamps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        // After the saves, the list holds 8 rows, fewer than were written, so the rest must come
        // from scrolling.
        assertEquals(8, lv.getAdapter().getCount());
        // Three scrolls to the last loaded row fetch further pages, after which each written note
        // appears once, in newest-first order.
        for (int i = 0; i < 3; i++) {
            lv.setSelection(lv.getAdapter().getCount() - 1);
            idle();
        }
        assertEquals(written, rows(lv));
    }

    @Test
    public void headerButtonsOpenSearchTagsAndFolders() {
        start();
        click(R.id.frg_note_search);
        // With no notes, search only shows a toast; with no folders, the folder button shows a
        // toast and opens NewFolderActivity.
        assertEquals("暂时没有可搜索的笔记,快去写点东西吧~", toast());
        click(R.id.fgm_note_folder);
        assertEquals("请先创建一个分组", toast());
        assertEquals(NewFolderActivity.class.getName(), next());

        // One note and one folder unlock search and the folder page.
        note(1000, "t", "x", 0);
        dao().addFolder(7L, "F", "", 7L, 7L, DbOpenHelper.defaulTop);
        click(R.id.frg_note_search);
        // peek leaves the intent in place, so next() below still returns this same search launch.
        assertEquals("0", shadowOf(main).peekNextStartedActivity().getStringExtra("index"));
        assertEquals(SearchActivity.class.getName(), next());
        click(R.id.fgm_note_folder);
        assertEquals(MainActivity2.class.getName(), next());
        click(R.id.fgm_note_tags);
        assertEquals(TagActivity.class.getName(), next());
    }

    @Test
    public void menuCopiesTheId() {
        note(1234, "t", "x", 0);
        start();
        // A row's time view opens the note menu.
        tap(lv, 0, R.id.update_time);
        menu("复制ID");
        ClipboardManager cm = main.getSystemService(ClipboardManager.class);
        // The copied ID is the note's create_time as text.
        assertEquals("1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());
    }

    @Test
    public void menuPinsAndUnpins() {
        note(1000, "a", "x", 0);
        note(2000, "b", "y", 0);
        start();
        // Row 1 is note 1000; pinning moves it above 2000 and writes a top value other than the
        // default.
        tap(lv, 1, R.id.update_time);
        menu("置顶笔记");
        assertEquals(List.of(1000L, 2000L), rows(lv));
        assertNotEquals(String.valueOf(DbOpenHelper.defaulTop), col("top", 1000));
        tap(lv, 0, R.id.update_time);
        // Unpinning writes defaulTop back and restores newest-first order.
        menu("取消置顶");
        assertEquals(List.of(2000L, 1000L), rows(lv));
        assertEquals(String.valueOf(DbOpenHelper.defaulTop), col("top", 1000));
    }

    @Test
    public void menuMovesIntoAFolderAndOut() {
        note(1000, "a", "x", 0);
        start();
        tap(lv, 0, R.id.update_time);
        // With no folders, the move entry shows a toast instead of a sheet.
        menu("移动分组");
        assertEquals("暂无笔记分组", toast());

        dao().addFolder(7L, "F", "", 7L, 7L, DbOpenHelper.defaulTop);
        tap(lv, 0, R.id.update_time);
        menu("移动分组");
        // The bottom sheet lists folders in a grid, and item 0 is folder 7; picking it moves the
        // note and closes the sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = sheet.findViewById(R.id.bottomsheet_folder_gridview);
        grid.performItemClick(null, 0, 0);
        idle();
        assertEquals("7", col("groups_id", 1000));
        assertEquals("笔记移动分组成功", toast());
        assertFalse(sheet.isShowing());

        // Reopened for a note already in F, the first grid item names the current folder behind a
        // label.
        tap(lv, 0, R.id.update_time);
        menu("移动分组");
        assertEquals("当前分组：F", ((Folder) grid.getAdapter().getItem(0)).getName());
        // The reset button moves the note back to the default group.
        sheet.findViewById(R.id.bottomsheet_folder_reset).performClick();
        idle();
        assertEquals(String.valueOf(DbOpenHelper.defaulGroupId), col("groups_id", 1000));
        assertEquals("笔记已移出分组", toast());
    }

    @Test
    public void menuSharesThePlainTextWithTitle() {
        note(1000, "Title", "<div>hello <b>world</b></div>", 0);
        start();
        tap(lv, 0, R.id.update_time);
        menu("分享文字");
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Sharing strips the HTML tags and puts the title on its own first line.
        assertEquals("Title\nhello world", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuMovesToTheRecycleBinOnlyAfterConfirming() {
        note(1000, "a", "x", 0);
        note(2000, "b", "y", 0);
        start();
        tap(lv, 1, R.id.update_time);
        menu("删除笔记");
        // Cancelling leaves deleted at 0 and both rows listed.
        dialogButton(R.id.btn_cancel);
        assertEquals("0", col("deleted", 1000));
        assertEquals(2, rows(lv).size());

        tap(lv, 1, R.id.update_time);
        menu("删除笔记");
        // Confirming sets deleted to 1 and drops the row from the list.
        dialogButton(R.id.btn_add);
        assertEquals("1", col("deleted", 1000));
        assertEquals(List.of(2000L), rows(lv));
        assertEquals("笔记已移入回收站", toast());
    }

    @Test
    public void menuDeletesForeverWithTheNotesMedia() throws Exception {
        String img = image("a.png");
        String mp3 = image("b.mp3");
        note(1000, "a", "<img src=\"file://" + img + "\"><audio src=\"file://" + mp3 + "\"></audio>", 0);
        start();
        // A note whose body has a picture uses the picture row layout, so its time view has the
        // item2_ id.
        tap(lv, 0, R.id.item2_update_time);
        menu("永久删除");
        dialogButton(R.id.btn_add);
        // A null from col shows the row is gone, not just flagged, and both media files named in
        // src attributes are removed.
        assertNull(col("note", 1000));
        assertFalse(new File(img).exists());
        assertFalse(new File(mp3).exists());
        assertEquals(List.of(), rows(lv));
        assertEquals("删除成功", toast());
    }

    @Test
    public void tappingAPicturePreviewsThatNotesImages() throws Exception {
        String one = image("1.png"), two = image("2.png"), three = image("3.png");
        note(1000, "one", "<img src=\"file://" + one + "\">", 0);
        note(2000, "two", "<img src=\"file://" + two + "\">x<img src='file://" + three + "'>", 0);
        start();
        // Row 1 is note 1000 with one image.
        tap(lv, 1, R.id.item2_image);
        assertEquals(List.of(one), shown());
        tap(lv, 0, R.id.item2_image);
        assertEquals(List.of(two, three), shown());
    }

    @Test
    public void untitledRowsSplitAtTheLineBreakAndClearTheNoteOfARecycledRow() {
        // An untitled note takes its row title from the body text before the first <br>, with tags
        // stripped, and the text after it goes to the note line.
        note(1000, "", "<b>标题</b><br>这是一段很长的正文内容超过十八个字", 0);
        note(2000, "", "短", 0);
        note(3000, "有标题", "正文", 0);
        start();
        NoteAdapter a = (NoteAdapter) lv.getAdapter();
        // Rows run 3000, 2000, 1000, so position 2 is the long untitled note.
        View row = a.getView(2, null, lv);
        assertEquals("标题", ((TextView) row.findViewById(R.id.titles)).getText().toString());
        assertEquals("这是一段很长的正文内容超过十八个字", ((TextView) row.findViewById(R.id.note)).getText().toString());
        // Row 0's view, which shows the titled note and its body, is reused as convertView for row
        // 1. The short untitled body has no <br>, so it all becomes the title, and the note line
        // must be cleared rather than keep the old text.
        row = a.getView(1, a.getView(0, null, lv), lv);
        assertEquals("短", ((TextView) row.findViewById(R.id.titles)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.note)).getText().toString());
    }

    @Test
    public void pinMarkShowsOnAPictureRow() throws Exception {
        note(1000, "one", "<img src=\"file://" + image("1.png") + "\">", 0);
        start();
        ((NoteAdapter) lv.getAdapter()).updateView(0, lv);
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.toptag2).getVisibility());
    }

    /** What the preview shows, page by page. */
    private static List<Object> shown() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewPager pager = (ViewPager) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> urls = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Object r = pager.getChildAt(i).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            Field model = r.getClass().getDeclaredField("model");
            model.setAccessible(true);
            urls.add(model.get(r));
        }
        return urls;
    }
}
