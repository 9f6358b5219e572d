/*
 * Drives a first launch end to end under Robolectric. The welcome screen writes its marker file
 * and, once the looper clock passes its countdown, starts the main screen, whose note list must
 * hold only the welcome note. The to-do and profile tabs are then tapped in turn, and each must
 * replace the fragment in the main container.
 */
package app.kai.colornote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import app.kai.colornote.Activitys.MainActivity;
import app.kai.colornote.Activitys.WelcomeActivity;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Fragment.MyFragment;
import app.kai.colornote.Fragment.TaskFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Constant.isChanged and Constant.lastBackup are static, so they are cleared before each test
     * to keep a value set elsewhere from changing what the screens do.
     */
    @Before
    public void reset() {
        Constant.isChanged = "";
        Constant.lastBackup = "";
    }

    // 首次启动：欢迎页写入欢迎笔记，倒计时进入主页，笔记列表显示它；待办、我的两个标签能打开
    @Test
    public void firstRunWritesWelcomeNoteAndOpensMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        assertTrue(new File(welcome.getFilesDir(), "welcome.txt").exists());
        // The main looper is paused, so the countdown's delayed work only runs when its clock is
        // advanced; three seconds is enough for it to start MainActivity and finish the welcome
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Robolectric records the started intent but does not launch it, so the test builds
        // MainActivity itself from that same intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.fgm_note_lv);
        assertEquals(1, list.getAdapter().getCount());
        Note note = (Note) list.getAdapter().getItem(0);
        assertEquals("欢迎使用多彩笔记！", note.getTitle());
        assertTrue(note.getContent().contains("只有标题没有内容的笔记不会被保存"));

        main.findViewById(R.id.activity_main_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof TaskFragment);
        assertNotNull(main.findViewById(R.id.fgm_task_listview));

        main.findViewById(R.id.activity_main_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof MyFragment);
        assertNotNull(main.findViewById(R.id.frg_user_menu_setting));
    }

    /**
     * Returns whichever fragment the last tab tap left in the main container.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
    }
}
