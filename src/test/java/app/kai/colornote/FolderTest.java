/*
 * Robolectric tests for the folder screens (NewFolderActivity, FolderActivity, MainActivity2),
 * which all share one note database reached through NoteDao. Rows are seeded with folder() and
 * note(), and results are read back with one(), a raw SQL query on a new DbOpenHelper. Screens are
 * chained by taking the intent an activity started (next) and building the target activity from
 * it. Clicks, item choices and swipes run the main looper afterwards (idle), so work the screens
 * post runs before the assertions. setUp fills the static directory fields and Constant flags that
 * these screens read.
 */
package app.kai.colornote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import app.kai.colornote.Activitys.*;
import app.kai.colornote.Dao.*;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Utils.FileUtils;

/** Folders: create, edit, delete (NewFolderActivity), the grid (FolderActivity), notes by folder (MainActivity2). */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /**
     * TOP is the value of an unpinned row, and pinning is checked as top no longer equal to it.
     * PINNED is another fixed value that puts a folder ahead of TOP ones, as f3 shows in the grid
     * test.
     */
    private static final long TOP = DbOpenHelper.defaulTop, PINNED = 1700000000000L;
    private Application app;
    private NoteDao dao;
    private String covers;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Constant.appThemeName = "";
        // The baseline "1" lets the back-button test tell whether leaving MainActivity2 changed
        // this flag to "y".
        Constant.isChanged = "1";
        // set by the notes list (NoteFragment:349-351) before any folder screen can be reached
        NoteFragment.noteDir = FileUtils.getDiskFilesDir(app) + "/note/";
        NoteFragment.cacheDir = app.getExternalCacheDir().getPath() + "/";
        dao = new NoteDao(app);
        // Folder covers, including the default ones chosen from the sheet, are stored under this
        // directory.
        covers = app.getFilesDir() + "/cover/";
    }

    /**
     * The id also serves as both time fields, and the cover path names the default 山.png in the
     * covers directory.
     */
    private void folder(long id, String name, long top) {
        dao.addFolder(id, name, covers + "山.png", id, id, top);
    }

    /**
     * The note is inserted with time as its create time, then moved into the given folder with
     * updateFolder2.
     */
    private void note(long time, long group, String html) {
        dao.insertNote("note", time, time, html, 0, 0);
        dao.updateFolder2(time, group);
    }

    /**
     * Reads the first column of the first row as a string, or null when there are no rows. Numeric
     * columns are therefore compared as strings, for example String.valueOf(TOP). The cursor is
     * closed by the try.
     */
    private String one(String sql) {
        try (Cursor c = new DbOpenHelper(app).getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view, then runs the posted work.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Takes the next started intent and checks its target class by name. If nothing was started,
     * getComponent() on the null intent throws.
     */
    private static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * A real row view is built and passed in, so item listeners that read the clicked view get
     * one; the position is also used as the id.
     */
    private static void chooseItem(AdapterView<?> v, int pos) {
        v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
        idle();
    }

    /**
     * An empty grid shows the no-data view in place of the grid. Picking the third default cover
     * closes the sheet and stores 湖泊.png, copied into the covers directory, and the top radio pins
     * the folder.
     */
    @Test
    public void createFolderWithDefaultCoverIsSavedAndListed() {
        FolderActivity grid = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.activity_folder_nodata).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.activity_folder_gridview).getVisibility());
        click(grid, R.id.activity_folder_new);
        Intent create = next(grid, NewFolderActivity.class);

        NewFolderActivity a = Robolectric.buildActivity(NewFolderActivity.class, create).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.activity_new_folder_del).getVisibility());
        ((EditText) a.findViewById(R.id.new_folder_name)).setText("旅行");
        click(a, R.id.new_folder_initimage);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView covers9 = sheet.findViewById(R.id.bottomsheet_initimage_gridview);
        assertEquals(9, covers9.getAdapter().getCount());
        chooseItem(covers9, 2);
        assertFalse(sheet.isShowing());
        click(a, R.id.new_folder_radio_top);
        click(a, R.id.new_folder_confirm);

        assertEquals("分组已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(covers + "湖泊.png", one("select cover from ngroup where name='旅行'"));
        assertTrue(new File(covers + "湖泊.png").isFile());
        assertNotEquals(String.valueOf(TOP), one("select top from ngroup"));

        // The grid reloads on the returned result even though it is RESULT_CANCELED.
        shadowOf(grid).receiveResult(create, Activity.RESULT_CANCELED, null);
        GridView g = grid.findViewById(R.id.activity_folder_gridview);
        assertEquals(View.VISIBLE, g.getVisibility());
        assertEquals("旅行", nameAt(g, 0));
    }

    /**
     * Builds the row view at pos and returns its folder name text.
     */
    private static String nameAt(GridView g, int pos) {
        return ((TextView) g.getAdapter().getView(pos, null, g).findViewById(R.id.folder_item_name)).getText().toString();
    }

    @Test
    public void galleryCoverIsCroppedFileCopiedIntoCoverFolder() throws Exception {
        NewFolderActivity a = Robolectric.buildActivity(NewFolderActivity.class, new Intent()).setup().get();
        click(a, R.id.new_folder_dcim);
        Intent picker = next(a, PictureSelectorActivity.class);
        assertNotNull(app.getPackageManager().resolveActivity(picker, 0));

        // what PictureSelector hands back after the crop
        File cut = new File(app.getCacheDir(), "CROP_1.jpg");
        try (FileOutputStream out = new FileOutputStream(cut)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        LocalMedia media = new LocalMedia();
        media.setRealPath("/storage/emulated/0/DCIM/sea.jpg");
        media.setCutPath(cut.getPath());
        media.setCut(true);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        idle();

        ((EditText) a.findViewById(R.id.new_folder_name)).setText("海边");
        click(a, R.id.new_folder_confirm);
        String cover = one("select cover from ngroup where name='海边'");
        // The cover is copied next to the note directory under cover/, keeps the file name of the
        // real path (sea.jpg), and holds the bytes of the cropped file. Without the top radio it
        // stays unpinned.
        assertTrue(cover, cover.startsWith(new File(NoteFragment.noteDir).getParent() + "/cover/"));
        assertTrue(cover.endsWith("sea.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(cover).toPath()));
        assertEquals(String.valueOf(TOP), one("select top from ngroup"));
    }

    @Test
    public void saveNeedsNameAndCover() {
        NewFolderActivity a = Robolectric.buildActivity(NewFolderActivity.class, new Intent()).setup().get();
        EditText name = a.findViewById(R.id.new_folder_name);
        click(a, R.id.new_folder_confirm);
        assertEquals("请输入完整后提交！", name.getError().toString());

        name.setText("无封面");
        click(a, R.id.new_folder_confirm);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());          // no cover yet: the cover sheet opens instead
        chooseItem(sheet.findViewById(R.id.bottomsheet_initimage_gridview), 0);

        name.setText("");
        click(a, R.id.new_folder_confirm);
        assertEquals("请输入名称！", name.getError().toString());
        assertNull(one("select name from ngroup"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void longPressInGridEditsTheSameFolder() {
        folder(100L, "工作", TOP);
        FolderActivity grid = Robolectric.buildActivity(FolderActivity.class).setup().get();
        GridView g = grid.findViewById(R.id.activity_folder_gridview);
        g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
        Intent edit = next(grid, NewFolderActivity.class);
        assertEquals(100L, edit.getLongExtra("groups_id", 0));

        NewFolderActivity a = Robolectric.buildActivity(NewFolderActivity.class, edit).setup().get();
        assertEquals("编辑分组", ((TextView) a.findViewById(R.id.new_folder_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_new_folder_del).getVisibility());
        EditText name = a.findViewById(R.id.new_folder_name);
        assertEquals("工作", name.getText().toString());
        name.setText("工作2");
        click(a, R.id.new_folder_radio_top);
        click(a, R.id.new_folder_confirm);

        assertEquals("1", one("select count(*) from ngroup"));
        assertEquals("工作2", one("select name from ngroup where groups_id=100"));
        assertEquals(covers + "山.png", one("select cover from ngroup where groups_id=100"));
        assertNotEquals(String.valueOf(TOP), one("select top from ngroup where groups_id=100"));
        shadowOf(grid).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals("工作2", nameAt(g, 0));
    }

    @Test
    public void deleteFolderKeepsItsNotesInNoFolder() {
        folder(200L, "读书", TOP);
        note(1000L, 200L, "<p>书单</p>");
        // These extras are the ones the edit screen reads for an existing folder.
        Intent edit = new Intent(app, NewFolderActivity.class).putExtra("name", "读书").putExtra("cover", covers + "山.png")
                .putExtra("createTime", 200L).putExtra("top", TOP).putExtra("groups_id", 200L);
        NewFolderActivity a = Robolectric.buildActivity(NewFolderActivity.class, edit).setup().get();
        // Cancel in the confirm dialog keeps the folder; the second press confirms.
        click(a, R.id.activity_new_folder_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("1", one("select count(*) from ngroup"));

        click(a, R.id.activity_new_folder_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        idle();
        assertEquals("分组删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("0", one("select count(*) from ngroup"));
        // The folder's note moves to the default group and is not marked deleted, and the default
        // cover file stays.
        assertEquals(String.valueOf(DbOpenHelper.defaulGroupId), one("select groups_id from note where create_time=1000"));
        assertEquals("0", one("select deleted from note where create_time=1000"));
        assertTrue(new File(covers + "山.png").isFile());   // a default cover stays for other folders
    }

    @Test
    public void gridShowsPinnedFirstHidesAddAtLimitAndOpensFoldersWithNotes() {
        for (int i = 1; i <= 15; i++) {
            folder(i, "f" + i, i == 3 ? PINNED : TOP);
        }
        note(9000L, 1L, "<p>x</p>");
        FolderActivity a = Robolectric.buildActivity(FolderActivity.class).setup().get();
        GridView g = a.findViewById(R.id.activity_folder_gridview);
        assertEquals(15, g.getAdapter().getCount());
        assertEquals("f3", nameAt(g, 0));
        assertEquals(View.GONE, a.findViewById(R.id.activity_folder_new).getVisibility());

        chooseItem(g, 0);       // f3 has no notes
        assertEquals("该分组下暂无笔记...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        chooseItem(g, 14);      // f1 has one
        Intent open = next(a, MainActivity2.class);
        assertEquals(1L, open.getLongExtra("groups_id", 0));
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class, open).setup().get();
        TabLayout tabs = m.findViewById(R.id.activity_main2_title);
        assertEquals("f1", tabs.getTabAt(((ViewPager) m.findViewById(R.id.activity_main2_vp)).getCurrentItem()).getText().toString());
        click(m, R.id.newRoundImageView);
        // A new note from that page carries the folder's id.
        assertEquals(1L, next(m, NoteActivity.class).getLongExtra("groups_id", 0));
    }

    @Test
    public void leftSwipeKeepsGridClickableAndRightSwipeCloses() {
        folder(1L, "甲", TOP);
        FolderActivity a = Robolectric.buildActivity(FolderActivity.class).setup().get();
        GridView g = a.findViewById(R.id.activity_folder_gridview);
        swipe(g, 300, 100);
        assertTrue(g.isEnabled());
        assertFalse(a.isFinishing());
        swipe(g, 100, 300);
        assertTrue(a.isFinishing());
    }

    /**
     * Sends down, a move to the midpoint, and up, 20 ms apart at a fixed y of 50.
     */
    private static void swipe(View v, float fromX, float toX) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 50, 0));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // real decoding: a missing cover decodes to null
    public void folderWithoutCoverFileOpensInFolderPage() {
        // The cover file is never created, yet the folder must still get its tab.
        dao.addFolder(1L, "甲", covers + "gone.png", 1L, 1L, TOP);
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertEquals("甲", ((TabLayout) m.findViewById(R.id.activity_main2_title)).getTabAt(0).getText().toString());
    }

    @Test
    public void folderPageWithNoFoldersStillCreatesNotes() {
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        m.findViewById(R.id.activity_main2_bg).performLongClick();
        assertNull(shadowOf(m).getNextStartedActivity());
        click(m, R.id.newRoundImageView);
        assertFalse(next(m, NoteActivity.class).hasExtra("groups_id"));
    }

    @Test
    public void folderTabsShowTheirNotesAndActions() {
        folder(1L, "甲", PINNED);
        folder(2L, "乙", TOP);
        note(10L, 1L, "<p>甲的笔记</p>");
        note(20L, 2L, "<p>乙的笔记 苹果</p>");
        note(30L, DbOpenHelper.defaulGroupId, "<p>别处的 苹果</p>");
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        TabLayout tabs = m.findViewById(R.id.activity_main2_title);
        assertEquals(2, tabs.getTabCount());
        assertEquals("甲", tabs.getTabAt(0).getText().toString());
        ViewPager vp = m.findViewById(R.id.activity_main2_vp);
        assertEquals(1, listOf(vp, 0).getAdapter().getCount());

        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, vp.getCurrentItem());
        ListView lv = listOf(vp, 1);
        assertEquals(1, lv.getAdapter().getCount());
        chooseItem(lv, 0);
        Intent open = next(m, NoteActivity.class);
        // The list passes create_time as a string extra.
        assertEquals("20", open.getStringExtra("create_time"));

        // Both the new-note button and the long press on the cover act on the selected tab, 乙.
        click(m, R.id.newRoundImageView);
        assertEquals(2L, next(m, NoteActivity.class).getLongExtra("groups_id", 0));
        m.findViewById(R.id.activity_main2_bg).performLongClick();
        Intent edit = next(m, NewFolderActivity.class);
        assertEquals("乙", edit.getStringExtra("name"));
        assertEquals(2L, edit.getLongExtra("createTime", 0));

        click(m, R.id.activity_folder_search);
        Intent search = next(m, SearchActivity.class);
        assertEquals(2L, search.getLongExtra("groupId", 0));
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) s.findViewById(R.id.search_edit)).setText("苹果");
        idle();
        ListView found = s.findViewById(R.id.search_note_lv);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(20L, (long) ((Note) found.getAdapter().getItem(0)).getCreate_time());
    }

    @Test
    public void noteMenuInFolderPinsCopiesAndDeletes() {
        folder(1L, "甲", TOP);
        note(10L, 1L, "<p>第一条</p>");
        note(11L, 1L, "<p>第二条</p>");
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        ListView lv = listOf(m.findViewById(R.id.activity_main2_vp), 0);
        menu(lv, 1, "置顶笔记");
        assertNotEquals(String.valueOf(TOP), one("select top from note where create_time=10"));
        assertEquals(10L, (long) ((Note) lv.getAdapter().getItem(0)).getCreate_time());

        menu(lv, 0, "复制ID");
        assertEquals("10", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        menu(lv, 0, "删除笔记");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        idle();
        assertEquals("笔记已移入回收站", ShadowToast.getTextOfLatestToast());
        assertEquals("1", one("select deleted from note where create_time=10"));
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void pinningAfterScrollingToPageTwoReloadsTheFolderList() {
        folder(1L, "甲", TOP);
        for (int i = 1; i <= 10; i++) note(100 + i, 1L, "<p>" + i + "</p>");
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        ListView lv = listOf(m.findViewById(R.id.activity_main2_vp), 0);
        lv.setSelection(7);
        idle();
        assertEquals(10, lv.getAdapter().getCount());
        menu(lv, 9, "置顶笔记");
        assertEquals(101L, (long) ((Note) lv.getAdapter().getItem(0)).getCreate_time());
    }

    /**
     * Each row's update_time view opens the note menu as an AlertDialog list. The item is found by
     * its text, and the test fails when none matches.
     */
    private static void menu(ListView lv, int row, String item) {
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.update_time).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no menu item " + item);
    }

    @Test
    public void emptyFolderTabRefusesSearchAndBackFlagsTheNotesList() {
        folder(1L, "甲", PINNED);
        folder(2L, "乙", TOP);
        note(20L, 2L, "<p>乙</p>");
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        ViewPager vp = m.findViewById(R.id.activity_main2_vp);
        assertEquals(View.VISIBLE, page(vp, 0).findViewById(R.id.common_image_ll).getVisibility());
        click(m, R.id.activity_folder_search);
        assertEquals("当前分组没内容，无法进行搜索", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());

        ((TabLayout) m.findViewById(R.id.activity_main2_title)).getTabAt(1).select();
        idle();
        click(m, R.id.activity_mian2_back);     // 乙 still has a note: the notes list need not reload
        assertEquals("1", Constant.isChanged);
        assertTrue(m.isFinishing());
        dao.moveInOrOut2Recycle("note", 20L, 1);
        click(m, R.id.activity_mian2_back);
        assertEquals("y", Constant.isChanged);
    }

    @Test
    public void tabsFollowFoldersCreatedOrDeletedMeanwhile() {
        folder(1L, "甲", TOP);
        folder(2L, "乙", TOP - 1);
        note(10L, 1L, "<p>甲的</p>");
        MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        NewFolderActivity a = Robolectric.buildActivity(NewFolderActivity.class, new Intent()).setup().get();
        ((EditText) a.findViewById(R.id.new_folder_name)).setText("丙");
        click(a, R.id.new_folder_initimage);
        chooseItem(ShadowDialog.getLatestDialog().findViewById(R.id.bottomsheet_initimage_gridview), 0);
        click(a, R.id.new_folder_radio_top);
        click(a, R.id.new_folder_confirm);

        TabLayout tabs = m.findViewById(R.id.activity_main2_title);
        ViewPager vp = m.findViewById(R.id.activity_main2_vp);
        assertEquals(3, tabs.getTabCount());
        assertEquals("丙", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, page(vp, 0).findViewById(R.id.common_image_ll).getVisibility());
        assertEquals(1, listOf(vp, 1).getAdapter().getCount());

        // Deleting 乙, the last and selected tab, leaves two tabs. The new note must use the group
        // of whichever tab is then selected, matched by looking up its id by the tab name.
        tabs.getTabAt(2).select();      // 乙, the last tab: delete it from its cover
        idle();
        m.findViewById(R.id.activity_main2_bg).performLongClick();
        NewFolderActivity e = Robolectric.buildActivity(NewFolderActivity.class, next(m, NewFolderActivity.class)).setup().get();
        click(e, R.id.activity_new_folder_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        idle();
        assertEquals(2, tabs.getTabCount());
        click(m, R.id.newRoundImageView);
        String shown = tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
        assertEquals(one("select groups_id from ngroup where name='" + shown + "'"),
                "" + next(m, NoteActivity.class).getLongExtra("groups_id", 0));
    }

    private static View page(ViewPager vp, int pos) {      // the view of the fragment the adapter gives for a tab
        return ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(pos).getView();
    }

    /**
     * Returns the notes list inside that tab's page.
     */
    private static ListView listOf(ViewPager vp, int pos) {
        return page(vp, pos).findViewById(R.id.common_listview);
    }
}
