/*
 * Exercises the to-do feature through its screens and checks the rows through NoteDao. task()
 * seeds rows straight through the DAO, and taskTab() opens MainActivity on the to-do tab.
 * complete(), pick() and chooseRepeat() stand in for the taps and dialogs a user would go through,
 * and each helper that taps drains the main looper afterwards so posted work has run before
 * anything is asserted. Open to-dos are read with getTask("0") and completed ones with
 * getTask("1"). Dates are stored as epoch-millisecond strings, which millis() and day() convert to
 * and from ISO dates in the system zone.
 */
package app.kai.colornote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import app.kai.colornote.Activitys.MainActivity;
import app.kai.colornote.Activitys.NewTaskActivity;
import app.kai.colornote.Activitys.TaskActivity;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Dao.TasksBean;
import app.kai.colornote.Fragment.TaskFragment;

/** To-dos: add (NewTaskActivity), complete and repeat, delete (TaskFragment), the completed list (TaskActivity). */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Built on the Robolectric application, so it reads and writes the same database the
     * activities under test use.
     */
    private NoteDao dao;
    /**
     * Set only by taskTab(), so a test must call that before it reads started activities or
     * delivers results through main.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        dao = new NoteDao(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs every task already queued on the paused main looper, without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Local midnight of an ISO date as epoch milliseconds. For example, "2098-06-10" becomes 00:00
     * of that day in the system zone, which matches what the date picker produces.
     */
    private static long millis(String day) {
        return LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * The inverse of millis() for a value read back from the DAO. Any time of day maps to its
     * calendar date, so a completion one hour after midnight still reads as that day.
     */
    private static String day(String millis) {
        return java.time.Instant.ofEpochMilli(Long.parseLong(millis)).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    /** A to-do as NewTaskActivity saves it; completed ones as TaskFragment marks them. */
    private void task(long created, String title, String end, int repeat, String detail, String repeatEnd, Long completed) {
        // The creation time fills both leading arguments and also serves later as the row's id. A
        // to-do without a repeat end stores "0", the same value NewTaskActivity writes for a plain
        // to-do.
        dao.saveTask(created, created, title, "" + millis(end), repeat, detail,
                repeatEnd == null ? "0" : "" + millis(repeatEnd), "0");
        // Marks the row with "1" and the given completion time, so it moves from the open list to
        // the completed one.
        if (completed != null) dao.updateTask("" + created, "1", completed);
    }

    /** MainActivity, switched to the to-do tab. */
    private TaskFragment taskTab() {
        // Builds a fresh MainActivity on every call, so the list shows whatever the DAO holds at
        // that moment.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_task).performClick();
        idle();
        return (TaskFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
    }

    private static ListView list(TaskFragment f) {
        return f.getView().findViewById(R.id.fgm_task_listview);
    }

    /**
     * Inflates the row at pos with no view to recycle, so the text is rendered from the adapter's
     * current data rather than from a stale view.
     */
    private static String row(ListView lv, int pos, int id) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    /** Taps the open to-do with this title. */
    private static void complete(TaskFragment f, String title) {
        ListView lv = list(f);
        // Finds the row by its title rather than by its position, because completing a repeating
        // to-do adds a new row and so shifts the positions.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((TasksBean) lv.getAdapter().getItem(i)).getTitle().equals(title)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                idle();
                return;
            }
        }
        // Fails with the missing title instead of returning quietly, so a to-do that never
        // appeared cannot pass as completed.
        throw new AssertionError("no open to-do " + title);
    }

    private static void pick(String date) {
        LocalDate d = LocalDate.parse(date);
        // Must follow the tap that opened the picker, because it takes the most recent dialog; any
        // other dialog fails this cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero. For example, "2099-01-15" becomes updateDate(2099, 0,
        // 15).
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Opens the repeat dialog and taps the given views in order, so the radio button for the
     * repeat kind must come before the days it enables. The dialog_repeat_task_cancel_comit button
     * then applies the choice to the repeat field.
     */
    private static void chooseRepeat(NewTaskActivity a, int... ids) {
        click(a, R.id.activity_new_task_repeat_tv);
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : ids) d.findViewById(id).performClick();
        d.findViewById(R.id.dialog_repeat_task_cancel_comit).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addWeeklyTodoFromTheTodoTab() {
        TaskFragment f = taskTab();
        // With no to-dos saved yet, the empty-list placeholder is showing.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.frg_task_empty_data).getVisibility());
        f.getView().findViewById(R.id.frg_task_new).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), intent.getComponent().getClassName());

        NewTaskActivity a = Robolectric.buildActivity(NewTaskActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.activity_new_task_input_et)).setText("周会");
        // Three days ahead keeps the due date in the future whatever day the test runs.
        String due = LocalDate.now().plusDays(3).toString();
        click(a, R.id.activity_new_task_endtime_tv);
        pick(due);
        assertEquals(due, text(a, R.id.activity_new_task_endtime_tv));
        // Monday and Wednesday are stored as their ISO day numbers, which gives "day=1,3" in the
        // repeat detail, and weekly repeats are stored as repeat kind 2.
        chooseRepeat(a, R.id.dialog_repeat_task_rg_weekly, R.id.dialog_repeat_task_mon, R.id.dialog_repeat_task_wed);
        assertEquals("按周重复", text(a, R.id.activity_new_task_repeat_tv));
        // A repeating to-do without a repeat end date is refused with a toast and not finished, so
        // the end date is picked before the second save.
        click(a, R.id.activity_new_tas_save);
        assertEquals("请设置重复截止日期", ShadowToast.getTextOfLatestToast());
        click(a, R.id.activity_new_task_repeatend_tv);
        pick("2099-01-15");
        click(a, R.id.activity_new_tas_save);

        assertTrue(a.isFinishing());
        // MainActivity is given this result code, and it is delivered back to it below to trigger
        // the list reload.
        assertEquals(1111, shadowOf(a).getResultCode());
        TasksBean t = dao.getTask("0").get(0);
        assertEquals("周会", t.getTitle());
        assertEquals(due, day(t.getEnd_time()));
        assertEquals(2, t.getRepeat());
        assertEquals("repeat=weekly;day=1,3;", t.getRepeatDetail());
        assertEquals("2099-01-15", day(t.getRepeatEndtime()));

        // Delivers the new-task result to MainActivity as if NewTaskActivity had returned, which
        // makes the to-do tab reload its list from the DAO.
        shadowOf(main).receiveResult(intent, 1111, null);
        idle();
        assertEquals(1, list(f).getAdapter().getCount());
        assertEquals("周会", row(list(f), 0, R.id.task_box_title));
        assertEquals(View.GONE, f.getView().findViewById(R.id.frg_task_empty_data).getVisibility());
    }

    @Test
    public void newTaskRefusesEmptyTitleAndSaveAndNewResetsTheForm() {
        NewTaskActivity a = Robolectric.buildActivity(NewTaskActivity.class, new Intent()).setup().get();
        EditText title = a.findViewById(R.id.activity_new_task_input_et);
        // An empty title is refused with a toast and nothing reaches the database.
        click(a, R.id.activity_new_tas_save);
        assertEquals("请输入待办后保存", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getTask("0").isEmpty());

        title.setText("买菜");
        // Save-and-new stores the to-do but keeps the screen open and clears the title for the
        // next one.
        click(a, R.id.activity_new_tas_save_new);
        assertFalse(a.isFinishing());
        assertEquals("", title.getText().toString());
        TasksBean plain = dao.getTask("0").get(0);
        assertEquals(0, plain.getRepeat());
        assertEquals("0", plain.getRepeatEndtime());
        // With no date picked, the due date defaults to today, with repeat kind 0 and repeat end
        // "0".
        assertEquals(LocalDate.now().toString(), day(plain.getEnd_time()));

        // all seven weekdays collapse to daily
        chooseRepeat(a, R.id.dialog_repeat_task_rg_weekly, R.id.dialog_repeat_task_mon, R.id.dialog_repeat_task_tue,
                R.id.dialog_repeat_task_wed, R.id.dialog_repeat_task_thu, R.id.dialog_repeat_task_fri,
                R.id.dialog_repeat_task_sat, R.id.dialog_repeat_task_sun);
        // Choosing all seven weekdays is shown as a daily repeat rather than a weekly one.
        assertEquals("按天重复", text(a, R.id.activity_new_task_repeat_tv));
        // Monthly repeats are stored as kind 3, with the chosen day ids kept in the detail exactly
        // as tapped.
        chooseRepeat(a, R.id.dialog_repeat_task_rg_monthly, R.id.dialog_repeat_task_1th, R.id.dialog_repeat_task_32th);
        click(a, R.id.activity_new_task_repeatend_tv);
        pick("2099-12-31");
        title.setText("交房租");
        click(a, R.id.activity_new_tas_save_new);
        // After save-and-new the repeat choice and the repeat-end field return to their defaults.
        assertEquals("不重复", text(a, R.id.activity_new_task_repeat_tv));
        assertEquals("请设置日期", text(a, R.id.activity_new_task_repeatend_tv));
        // Two to-dos are open by now, and this expects the later-saved one at index 0.
        TasksBean monthly = dao.getTask("0").get(0);
        assertEquals("交房租", monthly.getTitle());
        assertEquals(3, monthly.getRepeat());
        assertEquals("repeat=monthly;day=1,32;", monthly.getRepeatDetail());
        assertEquals("2099-12-31", day(monthly.getRepeatEndtime()));
        // The result code is set even though the screen stays open, so MainActivity still reloads
        // once the user leaves.
        assertEquals(1111, shadowOf(a).getResultCode());
    }

    @Test
    public void completingATodoMovesItToTheCompletedList() {
        task(1000L, "寄快递", "2098-06-10", 0, "", null, null);
        TaskFragment f = taskTab();
        complete(f, "寄快递");

        // Completing a non-repeating to-do leaves nothing open and records a completion time in
        // the completed list.
        assertTrue(dao.getTask("0").isEmpty());
        List<TasksBean> done = dao.getTask("1");
        assertEquals("寄快递", done.get(0).getTitle());
        assertTrue(Long.parseLong(done.get(0).getCompleteTime()) > 0);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.frg_task_empty_data).getVisibility());

        // The history button in the list header opens TaskActivity, the list of completed to-dos.
        f.getView().findViewById(R.id.frg_task_header_history).performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatingTodosCreateTheirNextOccurrenceUntilTheEndDate() {
        // Four daily or weekly to-dos cover the repeat cases: one due in the future, one overdue,
        // one past its repeat end date, and a weekly one on days 1 and 7.
        task(1000L, "晨跑", "2098-06-10", 1, "repeat=daily;", "2099-12-31", null);
        task(2000L, "补卡", "2020-01-05", 1, "repeat=daily;", "2099-12-31", null);
        task(3000L, "旧账", "2020-01-05", 1, "repeat=daily;", "2020-01-10", null);
        task(4000L, "周报", "2098-06-10", 2, "repeat=weekly;day=1,7;", "2099-12-31", null);
        TaskFragment f = taskTab();

        complete(f, "晨跑");   // due in the future: the next one is a day later
        assertEquals("已创建重复待办", ShadowToast.getTextOfLatestToast());
        complete(f, "补卡");   // overdue: the next one is tomorrow
        complete(f, "旧账");   // past the repeat end date: none
        assertEquals("待办已经到达截止日期", ShadowToast.getTextOfLatestToast());
        complete(f, "周报");   // the next chosen weekday after its due date
        assertEquals("已创建重复待办", ShadowToast.getTextOfLatestToast());

        // Maps each open to-do's title to its due date. The old one past its repeat end should
        // produce no entry, which leaves three.
        java.util.Map<String, String> open = new java.util.HashMap<>();
        for (TasksBean t : dao.getTask("0")) open.put(t.getTitle(), day(t.getEnd_time()));
        assertEquals(3, open.size());
        // When the due date is in the future, the next daily occurrence is the due date plus one
        // day: 2098-06-10 becomes 2098-06-11.
        assertEquals("2098-06-11", open.get("晨跑"));
        // When the to-do is overdue, the next daily occurrence counts from today rather than from
        // the old due date, so it falls on tomorrow instead of 2020-01-06.
        assertEquals(LocalDate.now().plusDays(1).toString(), open.get("补卡"));
        // With days 1 and 7 chosen, the next occurrence is expected on the first Sunday strictly
        // after the due date.
        assertEquals(LocalDate.parse("2098-06-10").with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).toString(), open.get("周报"));
        // All four completed rows stay in the completed list, including the one that produced no
        // next occurrence.
        assertEquals(4, dao.getTask("1").size());
        assertEquals(3, list(f).getAdapter().getCount());
    }

    @Test
    public void weeklyTodoDoneBeforeItsDueDateRepeatsOnTheNextChosenDayAfterIt() {
        // The due date is tomorrow and the two chosen days are tomorrow and the day after. min and
        // max keep the detail in ascending order; for example, a Sunday (7) followed by a Monday
        // (1) gives "day=1,7". Counting from today would land on the due date itself, so the
        // expected next date shows that the count starts from the due date.
        LocalDate due = LocalDate.now().plusDays(1), next = due.plusDays(1);
        int a = due.getDayOfWeek().getValue(), b = next.getDayOfWeek().getValue();
        task(1000L, "周报", due.toString(), 2, "repeat=weekly;day=" + Math.min(a, b) + "," + Math.max(a, b) + ";", "2099-12-31", null);
        complete(taskTab(), "周报");
        assertEquals(next.toString(), day(dao.getTask("0").get(0).getEnd_time()));
    }

    @Test
    public void longPressDeletesAnOpenTodo() {
        task(1000L, "倒垃圾", "2098-06-10", 0, "", null, null);
        task(2000L, "洗车", "2098-06-11", 0, "", null, null);
        TaskFragment f = taskTab();
        ListView lv = list(f);
        // Calls the long-click listener directly for row 0, passing its view, position 0 and id 0.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("删除待办事项？", ((TextView) d.findViewById(R.id.et_content)).getText().toString());
        // btn_add is the button that confirms the deletion in this dialog.
        d.findViewById(R.id.btn_add).performClick();
        idle();

        assertEquals("待办删除成功", ShadowToast.getTextOfLatestToast());
        List<TasksBean> left = dao.getTask("0");
        assertEquals(1, left.size());
        // The survivor is 倒垃圾, so row 0 held 洗车, the to-do created later.
        assertEquals("倒垃圾", left.get(0).getTitle());
        // The same ListView reference reflects the deletion, so the adapter is refreshed in place.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("倒垃圾", row(lv, 0, R.id.task_box_title));
    }

    @Test
    public void completedListShowsDatesAndDeletesOne() {
        // Completed one hour (3,600,000 ms) after midnight of 2020-03-06, so its completion date
        // still reads 2020-03-06.
        task(1000L, "体检", "2020-03-05", 0, "", null, millis("2020-03-06") + 3600_000L);
        task(2000L, "开会", "2098-06-10", 0, "", null, null);
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class, new Intent()).setup().get();
        ListView lv = a.findViewById(R.id.activity_task_listview);
        // Only completed to-dos are listed here; the open one is left out.
        assertEquals(1, lv.getAdapter().getCount());
        // The row joins the due date and the completion date, each as an ISO date followed by its
        // label.
        assertEquals("2020-03-05结束，2020-03-06完成", row(lv, 0, R.id.task_box_endtime));

        // In the completed list a plain tap, not a long press, asks to delete the row.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("删除历史待办事项？", ((TextView) d.findViewById(R.id.et_content)).getText().toString());
        d.findViewById(R.id.btn_add).performClick();
        idle();

        assertEquals("历史待办删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getTask("1").isEmpty());
        // Deleting a completed to-do leaves the open one untouched.
        assertEquals(1, dao.getTask("0").size());
        assertEquals(0, lv.getAdapter().getCount());
    }
}
