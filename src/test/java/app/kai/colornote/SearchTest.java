/*
 * Tests keyword search over live notes, the recycle bin and a single folder, plus the tag page
 * that feeds it. SearchActivity is built from an intent whose index extra picks the source ("0"
 * live notes, "1" the bin), and optional groupId and groupName extras narrow it to one folder.
 * type sets the search box text and drains the looper before the result list is read. Results are
 * compared by create_time through NotesListTest's helpers, which also drive the row menu and the
 * confirm dialogs.
 */
package app.kai.colornote;

import static app.kai.colornote.NotesListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import app.kai.colornote.Activitys.*;
import app.kai.colornote.Dao.*;

/** SearchActivity (notes, bin, folder) and TagActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private SearchActivity act;
    private ListView lv;

    @Before
    public void reset() {
        Constant.isChanged = "";
        Constant.appThemeName = "";
    }

    /**
     * Callers add extras to this intent for folder or tag searches.
     */
    static Intent intent(String index) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("index", index);
    }

    private void start(Intent intent) {
        act = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        lv = act.findViewById(R.id.search_note_lv);
    }

    /**
     * idle drains any work queued by the text change before results are read.
     */
    private void type(String s) {
        ((EditText) act.findViewById(R.id.search_edit)).setText(s);
        idle();
    }

    private int visibility(int id) {
        return act.findViewById(id).getVisibility();
    }

    @Test
    public void keywordFindsTitleOrContent_orShowsTheEmptyView() {
        note(1000, "Apple", "x", 0);
        note(2000, null, "an apple pie", 0);
        note(3000, "b", "banana", 0);
        note(4000, "apple", "binned", 1);
        start(intent("0"));
        type("apple");
        // Matching ignores ASCII case and looks at both title and body, even when the title is
        // null. The binned "apple" note is excluded, and results come newest first.
        assertEquals(List.of(2000L, 1000L), rows(lv));
        type("zzz");
        assertEquals(View.VISIBLE, visibility(R.id.search_image_ll));
        assertEquals(List.of(), rows(lv));
    }

    @Test
    public void aQuoteOrAnEmptyKeywordDontBreakIt() {
        note(1000, null, "it's fine", 0);
        start(intent("0"));
        // The apostrophe in the keyword must match literally without breaking the query.
        type("it's");
        assertEquals(List.of(1000L), rows(lv));
        // Clearing the keyword removes the adapter, shows the tag area again and hides the
        // delete-all button.
        type("");
        assertNull(lv.getAdapter());
        assertEquals(View.VISIBLE, visibility(R.id.search_tag));
        assertEquals(View.GONE, visibility(R.id.search_delete_all));
    }

    @Test
    public void hashTagFromAChipOrTyped() {
        note(1000, "w", "x", 0, "work");
        note(2000, "h", "y", 0, "home");
        start(intent("0"));
        GridView chips = act.findViewById(R.id.activity_search_gridview);
        // Chips show tag names without #; tapping one writes #work into the box and searches by
        // that tag.
        assertEquals("work", chips.getAdapter().getItem(0));
        chips.performItemClick(null, 0, 0);
        idle();
        assertEquals("#work", ((EditText) act.findViewById(R.id.search_edit)).getText().toString());
        assertEquals(List.of(1000L), rows(lv));
        // Typing a #-prefixed word also searches by tag.
        type("#home");
        assertEquals(List.of(2000L), rows(lv));
    }

    @Test
    public void searchesInsideOneFolder() {
        dao().addFolder(7L, "F", "", 7L, 7L, DbOpenHelper.defaulTop);
        note(1000, "in", "kw", 0);
        note(2000, "out", "kw", 0);
        // Moves note 1000 into folder 7.
        dao().updateFolder2(1000L, 7L);
        start(intent("0").putExtra("groupId", 7L).putExtra("groupName", "F"));
        // The folder name is inserted into the hint.
        assertEquals("搜索分组F下的笔记...", ((EditText) act.findViewById(R.id.search_edit)).getHint().toString());
        type("kw");
        assertEquals(List.of(1000L), rows(lv));
        tap(lv, 0, R.id.update_time);
        menu("置顶笔记");
        // After pinning, the reloaded results stay limited to the folder.
        assertEquals(List.of(1000L), rows(lv));
    }

    @Test
    public void binSearchRestoresOrDeletesForever() {
        note(1000, "kw", "title only", 1);
        note(2000, "b", "kw two", 1);
        note(3000, "c", "kw live", 0);
        // index "1" searches the bin; "kw" matches 1000 by title and 2000 by body, while live 3000
        // is left out.
        start(intent("1"));
        type("kw");
        assertEquals(List.of(2000L, 1000L), rows(lv));
        lv.performItemClick(null, 0, 0);
        dialogButton(R.id.btn_cancel);
        // In the bin search, cancel restores the note and sets isChanged to "y".
        assertEquals("0", col("deleted", 2000));
        assertEquals("y", Constant.isChanged);
        assertEquals(List.of(1000L), rows(lv));
        lv.performItemClick(null, 0, 0);
        dialogButton(R.id.btn_add);
        assertNull(col("note", 1000));
        assertEquals(List.of(), rows(lv));
        // After a permanent delete, the activity sets result code 2.
        assertEquals(2, shadowOf(act).getResultCode());
    }

    @Test
    public void rowMenuPinsAndMovesToTheBin() {
        note(1000, "kw", "title only", 0);
        note(2000, "b", "kw", 0);
        start(intent("0"));
        type("kw");
        tap(lv, 1, R.id.update_time);
        menu("置顶笔记");
        assertEquals(List.of(1000L, 2000L), rows(lv));
        tap(lv, 1, R.id.update_time);
        menu("删除笔记");
        dialogButton(R.id.btn_add);
        assertEquals("1", col("deleted", 2000));
        assertEquals(List.of(1000L), rows(lv));
        assertEquals("笔记已移入回收站", toast());
    }

    @Test
    public void tagCloudOpensTheSearchForATag() {
        note(1000, "a", "x", 0, "work", "home");
        note(2000, "b", "y", 0, "home");
        note(3000, "c", "z", 1, "old");
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        GridView grid = tags.findViewById(R.id.activity_tag_gridview);
        // Only tags of live notes appear, each once: work and home, while old from the binned note
        // is left out.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("home", grid.getAdapter().getItem(1));
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(tags).getNextStartedActivity();
        // The tag reaches search with a # prefix and index "0".
        assertEquals("#home", next.getStringExtra("tag"));
        assertEquals("0", next.getStringExtra("index"));

        start(next);
        // The search opens already filtered to the notes tagged home.
        assertEquals(List.of(2000L, 1000L), rows(lv));
    }

    @Test
    public void leftSwipeLeavesTheTagGridUsable() {
        note(1000, "a", "x", 0, "work");
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        GridView grid = tags.findViewById(R.id.activity_tag_gridview);
        // Replays a right-to-left drag of 200 px through the grid's touch listener; afterwards the
        // page must stay open and the grid enabled.
        View.OnTouchListener touch = shadowOf(grid).getOnTouchListener();
        touch.onTouch(grid, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        touch.onTouch(grid, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        touch.onTouch(grid, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertFalse(tags.isFinishing());
        assertTrue(grid.isEnabled());
    }

    @Test
    public void focusAgainKeepsOneMarginTimer() throws Exception {
        org.robolectric.android.controller.ActivityController<SearchActivity> c =
                Robolectric.buildActivity(SearchActivity.class, intent("0")).setup();
        // Reads the private timer field by reflection. After a second focus gain, pause and stop,
        // scheduling on the first Timer must throw IllegalStateException, which java.util.Timer
        // does once cancelled, so that timer is not left running.
        java.lang.reflect.Field f = SearchActivity.class.getDeclaredField("emptyMargintimer");
        f.setAccessible(true);
        c.windowFocusChanged(true);
        Timer first = (Timer) f.get(c.get());
        c.windowFocusChanged(false).windowFocusChanged(true);
        c.pause().stop();
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void tagPageWithoutTagsCloses() {
        note(1000, "a", "x", 0);
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        // With live notes but no tags, the tag page shows a toast and finishes itself.
        assertEquals("暂无标签", toast());
        assertTrue(tags.isFinishing());
    }
}
