/*
 * Tests the recycle bin activity: which notes it lists, restoring one, and deleting one or all of
 * them for good, together with their files. It reuses NotesListTest's seeding, query and dialog
 * helpers, and builds RecycleActivity again with start after seeding so the list loads the current
 * rows. In the dialog opened by a row click, the cancel button restores the note and the add
 * button deletes it permanently.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import app.kai.colornote.Activitys.*;
import app.kai.colornote.Dao.*;

/** The recycle bin (RecycleActivity). */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    private RecycleActivity bin;
    private ListView lv;

    @Before
    public void reset() {
        Constant.isChanged = "";
        Constant.appThemeName = "";
    }

    private void start() {
        bin = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        idle();
        lv = bin.findViewById(R.id.recyle_note_lv);
    }

    private int shown(int id) {
        return bin.findViewById(id).getVisibility();
    }

    @Test
    public void listsTheDeletedNotes_orTheEmptyView() {
        start();
        // An empty bin shows its empty view and hides the clear button.
        assertEquals(View.VISIBLE, shown(R.id.recycle_image_ll));
        assertEquals(View.GONE, shown(R.id.recyle_clear));

        note(1000, "a", "x", 1);
        note(2000, "b", "y", 0);
        note(3000, "c", "z", 1);
        start();
        assertEquals(View.VISIBLE, shown(R.id.recycle_ll));
        // Only notes with deleted = 1 are listed, newest first.
        assertEquals(List.of(3000L, 1000L), rows(lv));
        bin.findViewById(R.id.recyle_search).performClick();
        // The bin's search button opens search with index "1".
        assertEquals("1", shadowOf(bin).getNextStartedActivity().getStringExtra("index"));
    }

    @Test
    public void restoredNoteIsBackInTheNotesList() {
        note(1000, "a", "x", 1);
        // The notes list is built, then sent to the background, so the test can check that it
        // picks up a restore made in another activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView notes = main.get().findViewById(R.id.fgm_note_lv);
        assertEquals(List.of(), rows(notes));
        main.pause().stop();

        start();
        lv.performItemClick(null, 0, 0);
        dialogButton(R.id.btn_cancel);
        assertEquals("0", col("deleted", 1000));
        assertEquals("还原成功", toast());
        // The restored note leaves the bin list at once.
        assertEquals(List.of(), rows(lv));

        main.restart().resume();
        idle();
        assertEquals(List.of(1000L), rows(notes));
    }

    @Test
    public void deletingOneForeverRemovesTheRowAndItsImages() throws Exception {
        String img = image("a.png");
        note(1000, "a", "<img src=\"file://" + img + "\">", 1);
        note(2000, "b", "y", 1);
        // A file in the files directory named after the create_time must be removed along with the
        // note.
        File colors = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1000");
        colors.createNewFile();
        start();
        // Position 1 is note 1000, since the bin lists 2000 first.
        lv.performItemClick(null, 1, 1);
        dialogButton(R.id.btn_add);
        assertNull(col("note", 1000));
        assertFalse(new File(img).exists());
        assertFalse(colors.exists());
        assertEquals(List.of(2000L), rows(lv));
        assertEquals("删除成功", toast());
    }

    @Test
    public void emptyingTheBinNeedsConfirming() throws Exception {
        String img = image("a.png");
        String mp4 = image("b.mp4");
        note(1000, "a", "<img src=\"file://" + img + "\">", 1);
        note(2000, "b", "<video src=\"file://" + mp4 + "\"></video>", 1);
        note(3000, "c", "live", 0);
        start();
        bin.findViewById(R.id.recyle_clear).performClick();
        // Cancelling the clear dialog leaves every binned note in place.
        dialogButton(R.id.btn_cancel);
        assertEquals("1", col("deleted", 1000));

        bin.findViewById(R.id.recyle_clear).performClick();
        dialogButton(R.id.btn_add);
        assertNull(col("note", 1000));
        assertNull(col("note", 2000));
        // Only binned notes are removed, so live note 3000 keeps deleted = 0.
        assertEquals("0", col("deleted", 3000));
        assertFalse(new File(img).exists());
        assertFalse(new File(mp4).exists());
        assertEquals("已清空笔记", toast());
        // Once emptied, the bin switches to its empty view.
        assertEquals(View.VISIBLE, shown(R.id.recycle_image_ll));
    }
}
