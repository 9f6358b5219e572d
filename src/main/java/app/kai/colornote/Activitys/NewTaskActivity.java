/*
 * Screen for entering a new to-do: the user types a title, picks a due date on a wheel picker, can
 * choose a daily, weekly or monthly repeat in a dialog and then a repeat end date, and the task is
 * written through NoteDao. The repeat dialog's confirm button turns the checked radio button and
 * day checkboxes into a numeric code in taskRepeatType (0 none, 1 daily, 2 weekly, 3 monthly) and
 * a rule string in repeatType, and setTaskRepeat mirrors these onto the two labels. The labels
 * double as state: saving reads the repeat-end label to decide whether an end date was chosen.
 * Changing the due date rebuilds the repeat-end picker so its range starts at the new due date.
 */
package app.kai.colornote.Activitys;

import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.R;
import app.kai.colornote.Utils.DateUtils;
import app.kai.colornote.Utils.IdentifierUtil;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.ScreenUtil;
import app.kai.colornote.Utils.SoftKeyboardUtils;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tamsiree.rxui.view.dialog.RxDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener so the two save buttons and the two repeat labels share the
 * switch in onClick; the back button and the due-date label have their own listeners.
 */
public class NewTaskActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Weekday checkboxes of the repeat dialog, reassigned each time TaskRepeatDialog builds a new
     * dialog.
     */
    private CheckBox dialog_repeat_task_mon;
    private CheckBox dialog_repeat_task_tue;
    private CheckBox dialog_repeat_task_wed;
    private CheckBox dialog_repeat_task_thu;
    private CheckBox dialog_repeat_task_fri;
    private CheckBox dialog_repeat_task_sat;
    private CheckBox dialog_repeat_task_sun;
    private ImageButton export_back_home;
    private TextView activity_new_tas_save;
    private TextView activity_new_tas_save_new;
    private EditText activity_new_task_input_et;
    private TextView activity_new_task_endtime_tv;
    private TextView activity_new_task_repeat_tv;
    private RelativeLayout activity_new_task_repeatend_rl;
    private TextView activity_new_task_repeatend_tv;
    /**
     * Built by setRepeatDate and shown only by pickRepeatEndDialog; stays null until a due date is
     * picked or a repeat mode is confirmed.
     */
    private TimePickerView repeatEndPvTimeView;
    private TimePickerView taskEndPvTimeView;
    /**
     * Filled in initData from DateUtils; the due-date picker reads year and month when it is
     * opened to set its upper bound.
     */
    private int currentYear, currentMonth, currentDay;
    private Long updateTime;
    private Long createTime;
    private String status;
    private String taskTitle;
    /**
     * Repeat code passed to saveTask: 0 no repeat, 1 daily, 2 weekly, 3 monthly.
     */
    int taskRepeatType;
    /**
     * Assigned inside the saveTask call, either to repeatType or to an empty string for a
     * non-repeating task.
     */
    String repeatDetail;
    /**
     * Due date as text from DateUtils.formatLong2Date; splitTaskEndTime2Int turns it back into
     * numbers for the pickers and date2TimeStamp converts it when saving.
     */
    String taskEndTime;
    String taskRepeatEndTime;
    private BottomSheetDialog bottomSheetTaskDialog;
    /**
     * Rule text saved as repeatDetail; empty means no repeat, daily gives repeat=daily; and weekly
     * on Monday and Wednesday gives repeat=weekly;day=1,3;.
     */
    String repeatType = "";
    /**
     * Day numbers as strings in ascending order, replaced by getChecked on every confirm.
     */
    List<String> repeatBymonthly;
    List<String> repeatByweekly;

    /**
     * Resource names of the weekday checkboxes, Monday first; a box's position plus one is its
     * stored day, so Sunday is 7.
     */
    private String[] weeklyCheckBox = new String[]{"dialog_repeat_task_mon", "dialog_repeat_task_tue", "dialog_repeat_task_wed", "dialog_repeat_task_thu",
            "dialog_repeat_task_fri", "dialog_repeat_task_sat", "dialog_repeat_task_sun",};
    /**
     * Resource names of the month-day checkboxes; position plus one is the stored day, so the 32
     * names give 1 to 32.
     */
    private String[] monthlyCheckBox = new String[]{"dialog_repeat_task_1th", "dialog_repeat_task_2th", "dialog_repeat_task_3th", "dialog_repeat_task_4th",
            "dialog_repeat_task_5th", "dialog_repeat_task_6th", "dialog_repeat_task_7th", "dialog_repeat_task_8th", "dialog_repeat_task_9th", "dialog_repeat_task_10th",
            "dialog_repeat_task_11th", "dialog_repeat_task_12th", "dialog_repeat_task_13th", "dialog_repeat_task_14th", "dialog_repeat_task_15th", "dialog_repeat_task_16th",
            "dialog_repeat_task_17th", "dialog_repeat_task_18th", "dialog_repeat_task_19th", "dialog_repeat_task_20th", "dialog_repeat_task_21th", "dialog_repeat_task_22th",
            "dialog_repeat_task_23th", "dialog_repeat_task_24th", "dialog_repeat_task_25th", "dialog_repeat_task_26th", "dialog_repeat_task_27th", "dialog_repeat_task_28th", "dialog_repeat_task_29th",
            "dialog_repeat_task_30th", "dialog_repeat_task_31th", "dialog_repeat_task_32th"};
    /**
     * Created in initData before any save can run.
     */
    private NoteDao notedao;


    @Override
    protected int initLayout() {
        return R.layout.activity_new_task;
    }

    @Override
    protected void initView() {
        MyUtils.initView(this);
        // Screen rotation is turned off for this screen through the BaseActivity setting.
        this.setAllowScreenRoate(false);
        export_back_home = (ImageButton) findViewById(R.id.export_back_home);
        activity_new_task_input_et = (EditText) findViewById(R.id.activity_new_task_input_et);
        // Focus is put on the title field before the keyboard opens so typing lands there at once.
        activity_new_task_input_et.requestFocus();
        SoftKeyboardUtils.showSoftKeyboard1(this);
        export_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard opened in initView before leaving the screen.
                NoteActivity.hideKeyBoard(NewTaskActivity.this);
                finish();
            }
        });


        activity_new_tas_save_new = (TextView) findViewById(R.id.activity_new_tas_save_new);
        activity_new_tas_save_new.setOnClickListener(this);
        activity_new_tas_save = (TextView) findViewById(R.id.activity_new_tas_save);
        activity_new_tas_save.setOnClickListener(this);
        activity_new_task_repeatend_rl = (RelativeLayout) findViewById(R.id.activity_new_task_repeatend_rl);
        activity_new_task_endtime_tv = (TextView) findViewById(R.id.activity_new_task_endtime_tv);
        activity_new_task_endtime_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteActivity.hideKeyBoard(NewTaskActivity.this);
                // taskEndTime is read at click time, so initData must already have set it; the
                // month is reduced by one because Calendar months start at 0.
                int[] splitTaskEndTime2Int = DateUtils.splitTaskEndTime2Int(taskEndTime);
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(splitTaskEndTime2Int[0], splitTaskEndTime2Int[1] - 1, splitTaskEndTime2Int[2]);
                Calendar endDate = Calendar.getInstance();
                // Calendar.set is lenient by default, so a month index past 11 rolls into the next
                // year, e.g. index 12 becomes January of currentYear + 1.
                endDate.set(currentYear, currentMonth
                        + 1, DateUtils.getDayOfMonth(currentYear, currentMonth + 2));
                // A new picker is built on every tap, preselecting the current due date with the
                // current moment as the lower bound, so past days cannot be chosen.
                taskEndPvTimeView = new TimePickerBuilder(NewTaskActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        taskEndTime = "" + DateUtils.formatLong2Date(date.getTime());
                        activity_new_task_endtime_tv.setText(taskEndTime);
                        // Rebuilds the repeat-end picker so its start and lower bound follow the
                        // new due date; without this it would keep the old due date's range.
                        setRepeatDate();
                    }
                }).setRangDate(Calendar.getInstance(), endDate)
                        .setDate(selectedDate)//起始日期
                        .setLabel("年", "月", "日", "", "", "").build();
                taskEndPvTimeView.show();
            }
        });
        activity_new_task_repeatend_tv = (TextView) findViewById(R.id.activity_new_task_repeatend_tv);
        activity_new_task_repeatend_tv.setOnClickListener(this);
        activity_new_task_repeat_tv = (TextView) findViewById(R.id.activity_new_task_repeat_tv);
        activity_new_task_repeat_tv.setOnClickListener(this);
        // Prepares the bottom sheet once during view setup.
        createBottomSheetRepeat();

    }

    /**
     * Builds the dialog only on the first call, guarded by the null check; the peek height is half
     * the screen height plus 350 pixels, e.g. 650 + 350 = 1000 on a screen 1300 pixels tall.
     */
    private void createBottomSheetRepeat() {
        if (bottomSheetTaskDialog == null) {
            View view = View.inflate(this, R.layout.bottomsheet_repeat_task, null);
            bottomSheetTaskDialog = new BottomSheetDialog(this);
            bottomSheetTaskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bottomSheetTaskDialog.dismiss();

                }
            });
            bottomSheetTaskDialog.setContentView(view);
            // view.getParent() is the sheet container that setContentView placed the view into, so
            // this line must come after setContentView.
            BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(ScreenUtil.getScreenInfo(this).heightPixels / 2 + 350);
            bottomSheetTaskDialog.getWindow().setGravity(Gravity.BOTTOM);
            bottomSheetTaskDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
        bottomSheetTaskDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {


            }
        });
    }

    /**
     * Shows the repeat-end picker only while a repeat mode is set; with no repeat the label reads
     * 不重复 and the tap does nothing.
     */
    private void pickRepeatEndDialog() {
        if (!activity_new_task_repeat_tv.getText().equals("不重复")) {
            repeatEndPvTimeView.show();
        }
    }


    /**
     * Logs the picked time in milliseconds and formats the date as year, month and day joined by
     * hyphens, in the device's default time zone.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    @Override
    protected void initData() {
        notedao = new NoteDao(this);
        // Defaults are applied only when the activity was started without extras: due date today
        // and no repeat.
        if (getIntent().getExtras() == null) {
            taskEndTime = DateUtils.formatLong2Date(new Date().getTime());
            activity_new_task_endtime_tv.setText(taskEndTime);
            activity_new_task_repeat_tv.setText("不重复");
        }
        currentYear = DateUtils.getCurrentYear();
        currentMonth = DateUtils.getCurrentMonth();
        // getCurrentDay returns text, so it is parsed; a non-numeric value would throw
        // NumberFormatException here.
        currentDay = Integer.parseInt(DateUtils.getCurrentDay());
    }


    /**
     * 重复事件
     */
    private void TaskRepeatDialog() {
        // Each call creates a fresh dialog, so the radio buttons and checkboxes start from the
        // layout's state rather than the last choice.
        RxDialog dialog = new RxDialog(this);
        dialog.setContentView(R.layout.dialog_repeat_task);
        // Integer division comes first, e.g. a 1080-pixel window gives 1080 / 10 * 9 = 972 wide;
        // the height computed here is replaced by WRAP_CONTENT just below.
        int width = ScreenUtil.getWindowWidth(this) / 10 * 9;
        int height = ScreenUtil.getWindowWidth(this) / 4 * 3;
        dialog.getWindow().setLayout(width, height);
        // Overriding the height after setLayout lets the dialog fit its content while keeping the
        // computed width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        LinearLayout dialog_repeat_task_rl_weeklyrepeat = (LinearLayout) dialog.findViewById(R.id.dialog_repeat_task_rl_weeklyrepeat);
        LinearLayout dialog_repeat_task_rl_monthlyrepeat = (LinearLayout) dialog.findViewById(R.id.dialog_repeat_task_rl_monthlyrepeat);
        TextView dialog_repeat_task_cancel = (TextView) dialog.findViewById(R.id.dialog_repeat_task_cancel);
        TextView dialog_repeat_task_cancel_comit = (TextView) dialog.findViewById(R.id.dialog_repeat_task_cancel_comit);
        dialog_repeat_task_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RadioGroup dialog_repeat_task_rg = (RadioGroup) dialog.findViewById(R.id.dialog_repeat_task_rg);
        RadioButton dialog_repeat_task_rg_norepeat = (RadioButton) dialog.findViewById(R.id.dialog_repeat_task_rg_norepeat);
        RadioButton dialog_repeat_task_rg_monthly = (RadioButton) dialog.findViewById(R.id.dialog_repeat_task_rg_monthly);
        RadioButton dialog_repeat_task_rg_weekly = (RadioButton) dialog.findViewById(R.id.dialog_repeat_task_rg_weekly);
        RadioButton dialog_repeat_task_rg_daily = (RadioButton) dialog.findViewById(R.id.dialog_repeat_task_rg_daily);
        // The weekday boxes are kept in fields and the month-day boxes stay local, but the confirm
        // handler does not use either set: getChecked looks every box up again by name.
        dialog_repeat_task_mon = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_mon);
        dialog_repeat_task_tue = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_tue);
        dialog_repeat_task_wed = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_wed);
        dialog_repeat_task_thu = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_thu);
        dialog_repeat_task_fri = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_fri);
        dialog_repeat_task_sat = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_sat);
        dialog_repeat_task_sun = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_sun);
        CheckBox dialog_repeat_task_1th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_1th);
        CheckBox dialog_repeat_task_2th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_2th);
        CheckBox dialog_repeat_task_3th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_3th);
        CheckBox dialog_repeat_task_4th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_4th);
        CheckBox dialog_repeat_task_5th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_5th);
        CheckBox dialog_repeat_task_6th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_6th);
        CheckBox dialog_repeat_task_7th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_7th);
        CheckBox dialog_repeat_task_8th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_8th);
        CheckBox dialog_repeat_task_9th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_9th);
        CheckBox dialog_repeat_task_10th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_10th);
        CheckBox dialog_repeat_task_11th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_11th);
        CheckBox dialog_repeat_task_12th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_12th);
        CheckBox dialog_repeat_task_13th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_13th);
        CheckBox dialog_repeat_task_14th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_14th);
        CheckBox dialog_repeat_task_15th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_15th);
        CheckBox dialog_repeat_task_16th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_16th);
        CheckBox dialog_repeat_task_17th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_17th);
        CheckBox dialog_repeat_task_18th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_18th);
        CheckBox dialog_repeat_task_19th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_19th);
        CheckBox dialog_repeat_task_20th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_20th);
        CheckBox dialog_repeat_task_21th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_21th);
        CheckBox dialog_repeat_task_22th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_22th);
        CheckBox dialog_repeat_task_23th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_23th);
        CheckBox dialog_repeat_task_24th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_24th);
        CheckBox dialog_repeat_task_25th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_25th);
        CheckBox dialog_repeat_task_26th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_26th);
        CheckBox dialog_repeat_task_27th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_27th);
        CheckBox dialog_repeat_task_28th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_28th);
        CheckBox dialog_repeat_task_29th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_29th);
        CheckBox dialog_repeat_task_30th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_30th);
        CheckBox dialog_repeat_task_31th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_31th);
        CheckBox dialog_repeat_task_32th = (CheckBox) dialog.findViewById(R.id.dialog_repeat_task_32th);
        dialog_repeat_task_cancel_comit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first is fine because the dialog's views keep their checked state and
                // are read right after.
                dialog.dismiss();

                // Daily and no-repeat set the code directly; weekly and monthly derive it from
                // which boxes are checked.
                switch (dialog_repeat_task_rg.getCheckedRadioButtonId()) {
                    case R.id.dialog_repeat_task_rg_daily:
                        taskRepeatType = 1;
                        setTaskRepeat(taskRepeatType);
                        break;
                    case R.id.dialog_repeat_task_rg_weekly:
                        getWeekChecked(weeklyCheckBox, dialog);
                        break;
                    case R.id.dialog_repeat_task_rg_monthly:
                        getMonthChecked(monthlyCheckBox, dialog);
                        break;
                    case R.id.dialog_repeat_task_rg_norepeat:
                        taskRepeatType = 0;
                        setTaskRepeat(taskRepeatType);
                        break;
                    default:
                        break;
                }
            }
        });

        // Shows only the day grid that matches the selected mode; daily and no-repeat hide both
        // grids.
        dialog_repeat_task_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.dialog_repeat_task_rg_norepeat:
                        dialog_repeat_task_rl_monthlyrepeat.setVisibility(View.GONE);
                        dialog_repeat_task_rl_weeklyrepeat.setVisibility(View.GONE);
                        break;

                    case R.id.dialog_repeat_task_rg_daily:
                        dialog_repeat_task_rl_monthlyrepeat.setVisibility(View.GONE);
                        dialog_repeat_task_rl_weeklyrepeat.setVisibility(View.GONE);
                        break;
                    case R.id.dialog_repeat_task_rg_weekly:
                        dialog_repeat_task_rl_monthlyrepeat.setVisibility(View.GONE);
                        dialog_repeat_task_rl_weeklyrepeat.setVisibility(View.VISIBLE);
                        break;
                    case R.id.dialog_repeat_task_rg_monthly:
                        dialog_repeat_task_rl_monthlyrepeat.setVisibility(View.VISIBLE);
                        dialog_repeat_task_rl_weeklyrepeat.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }

        });

        // An empty StateListDrawable removes the radio circle drawn beside each option.
        dialog_repeat_task_rg_monthly.setButtonDrawable(new StateListDrawable());
        dialog_repeat_task_rg_norepeat.setButtonDrawable(new StateListDrawable());
        dialog_repeat_task_rg_weekly.setButtonDrawable(new StateListDrawable());
        dialog_repeat_task_rg_daily.setButtonDrawable(new StateListDrawable());
        // A tap outside does not close the dialog, so a half-made choice is not dropped by a stray
        // touch.
        dialog.setCanceledOnTouchOutside(false);


        // Daily is preselected for a new task; checking it fires the change listener, which hides
        // both day grids.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (getIntent().getExtras() == null) {
                    dialog_repeat_task_rg_daily.setChecked(true);
                }
            }
        });
        dialog.show();
    }

    /**
     * Monthly picks collapse to daily when days 1 to 31 are all checked: picks are ascending and
     * distinct, so with 31 or more of them, item index 30 equal to 31 means 1 to 31 are present.
     * Checking 2 to 32 gives 31 picks, but item 30 is 32, so the code stays 3; no picks gives 0.
     */
    private void getMonthChecked(String[] monthlyCheckBox, RxDialog dialog) {
        getChecked(monthlyCheckBox, "month", dialog);
        //按月重复，当第1到31日全部选中时，视为按天重复
        if (repeatBymonthly != null && repeatBymonthly.size() != 0) {
            if (repeatBymonthly.size() >= 31) {
                if (repeatBymonthly.get(30).equals("31")) {
                    taskRepeatType = 1;
                } else {
                    taskRepeatType = 3;
                }
            } else {
                taskRepeatType = 3;
            }
        } else {
            taskRepeatType = 0;
        }
        setTaskRepeat(taskRepeatType);

    }

    /**
     * All seven weekdays checked count as daily (1), some give weekly (2), and none falls back to
     * no repeat (0).
     */
    private void getWeekChecked(String[] weeklyCheckBox, RxDialog dialog) {
        getChecked(weeklyCheckBox, "week", dialog);
        if (repeatByweekly != null && repeatByweekly.size() != 0) {
            if (repeatByweekly.size() == 7) {
                taskRepeatType = 1;
            } else {
                taskRepeatType = 2;
            }
        } else {
            taskRepeatType = 0;
        }
        setTaskRepeat(taskRepeatType);
    }

    /**
     * Both lists are replaced on every call, so the list for the other type is left empty. Each
     * name is turned into a view id through IdentifierUtil and boxes not found are skipped; values
     * are added in array order, so each list is ascending.
     */
    private void getChecked(String[] checkBox, String repeattype, RxDialog dialog) {
        repeatByweekly = new ArrayList<>();
        repeatBymonthly = new ArrayList<>();
        for (int i = 0; i < checkBox.length; i++) {
            CheckBox dayCheckBox = (CheckBox) dialog.findViewById(IdentifierUtil.getViewId(this, checkBox[i]));
            if (dayCheckBox != null) {
                if (dayCheckBox.isChecked()) {
                    if (repeattype.equals("week")) {
                        repeatByweekly.add(i + 1 + "");
                    } else {
                        repeatBymonthly.add(i + 1 + "");
                    }
                }
            }
        }

    }

    /**
     * Updates both labels and repeatType for the code; every repeat mode resets the end label to
     * 请设置日期, which svaeTask2DB treats as not chosen, so each new repeat choice needs the end date
     * picked again. The end picker is created here only while it is still null.
     */
    private void setTaskRepeat(int mode) {
        switch (mode) {
            case 0://不重复
                activity_new_task_repeat_tv.setText("不重复");
                activity_new_task_repeatend_tv.setText("不重复");
                repeatType = "";
                break;
            case 1://按天重复
                activity_new_task_repeat_tv.setText("按天重复");
                repeatType = "repeat=daily;";

                if (repeatEndPvTimeView == null) {
                    setRepeatDate();
                }
                activity_new_task_repeatend_tv.setText("请设置日期");
                break;
            case 2://按周重复
                activity_new_task_repeat_tv.setText("按周重复");
                repeatType = "repeat=weekly;" + "day=" + parseListToStr(repeatByweekly) + ";";

                if (repeatEndPvTimeView == null) {
                    setRepeatDate();
                }
                activity_new_task_repeatend_tv.setText("请设置日期");
                break;
            case 3://按月重复
                activity_new_task_repeat_tv.setText("按月重复");
                repeatType = "repeat=monthly;" + "day=" + parseListToStr(repeatBymonthly) + ";";

                if (repeatEndPvTimeView == null) {
                    setRepeatDate();
                }
                activity_new_task_repeatend_tv.setText("请设置日期");
                break;
        }
    }

    /**
     * Only builds the picker, and pickRepeatEndDialog shows it; the preselected date and the lower
     * bound are both the due date from taskEndTime, so a repeat cannot end before the task is due.
     */
    private void setRepeatDate() {//设置结束时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        int[] ints = DateUtils.splitTaskEndTime2Int(taskEndTime);
        selectedDate.set(ints[0], ints[1] - 1, ints[2]);
        // Month index 11 is December, so the range ends on the last day of that year.
        endDate.set(2099, 11, 31);

        repeatEndPvTimeView = new TimePickerBuilder(NewTaskActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The text is kept for date2TimeStamp at save time; once the label shows it
                // instead of the placeholder, saving a repeating task is allowed.
                taskRepeatEndTime = "" + DateUtils.formatLong2Date(date.getTime());
                activity_new_task_repeatend_tv.setText(taskRepeatEndTime);
            }
        }).setDate(selectedDate)
                .setRangDate(selectedDate, endDate)
                .setLabel("年", "月", "日", "", "", "").build();


    }

    /**
     * Joins the items with commas and no trailing comma: ["1","3","5"] gives "1,3,5", and an empty
     * list gives "".
     */
    private String parseListToStr(List<String> list) {
        StringBuffer s = new StringBuffer();
        for (int j = 0; j <= list.size() - 1; j++) {
            if (j < list.size() - 1) {
                s.append(list.get(j) + ",");
            } else {
                s.append(list.get(j));
            }
        }

        return s.toString();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_new_tas_save:
                // "back" closes the screen after saving, while "new one" clears the form for
                // another task.
                svaeTask2DB("back");
                break;
            case R.id.activity_new_tas_save_new:
                svaeTask2DB("new one");
                break;
            case R.id.activity_new_task_repeat_tv:
                NoteActivity.hideKeyBoard(this);
                // The repeat dialog is built anew on each tap of the repeat label.
                TaskRepeatDialog();
                break;
            case R.id.activity_new_task_repeatend_tv:
                NoteActivity.hideKeyBoard(this);
                pickRepeatEndDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Saves only with a non-empty title, and a repeating task only once a repeat end date has been
     * picked; otherwise it shows a toast and saves nothing.
     */
    private void svaeTask2DB(String backanewone) {
        taskTitle = activity_new_task_input_et.getText().toString();
        // The repeat-end label text, not taskRepeatEndTime, decides whether an end date was
        // picked.
        String repeatEndTime = activity_new_task_repeatend_tv.getText() + "";
        if (!taskTitle.equals("")) {
            // Two separate clock reads, so the two times can differ by a millisecond.
            createTime = new Date().getTime();
            updateTime = new Date().getTime();
            if (repeatType.equals("")) {
                showToast("保存成功");
                // Assignments inside the argument list reset the fields and pass the same values:
                // repeat code 0, empty detail, end time "0" and status "0".
                notedao.saveTask(createTime, updateTime, taskTitle,
                        DateUtils.date2TimeStamp(taskEndTime),
                        taskRepeatType = 0,
                        repeatDetail = "",
                        taskRepeatEndTime = "0",
                        status = "0");
                // Result code 1111 reaches the starting activity when this one finishes; in "new
                // one" mode it is set but the screen stays open.
                setResult(1111);

                if (backanewone.equals("new one")) {
                    // Clears the title and sets the due date back to today; the repeat fields are
                    // already at no repeat on this path.
                    activity_new_task_input_et.setText("");
                    taskEndTime = DateUtils.formatLong2Date(new Date().getTime());
                    activity_new_task_endtime_tv.setText(taskEndTime);
                } else {
                    NoteActivity.hideKeyBoard(NewTaskActivity.this);
                    finish();
                }
            } else {
                // The two placeholder texts mean no end date was chosen, so the save is refused
                // below.
                if (!repeatEndTime.equals("不重复") && !repeatEndTime.equals("请设置日期")) {
                    showToast("保存成功");
                    // The rule text goes in as repeatDetail and the chosen end date is converted
                    // to a timestamp.
                    notedao.saveTask(createTime, updateTime, taskTitle
                            , DateUtils.date2TimeStamp(taskEndTime)
                            , taskRepeatType
                            , repeatDetail = repeatType
                            , DateUtils.date2TimeStamp(taskRepeatEndTime)
                            , status = "0");
                    setResult(1111);
                    if (backanewone.equals("new one")) {
                        activity_new_task_input_et.setText("");
                        taskEndTime = DateUtils.formatLong2Date(new Date().getTime());
                        activity_new_task_endtime_tv.setText(taskEndTime);
                        // Resets every repeat field and both labels so the next task starts
                        // without a repeat.
                        activity_new_task_repeat_tv.setText("不重复");
                        repeatType = "";
                        taskRepeatEndTime = "";
                        taskRepeatType = 0;
                        activity_new_task_repeatend_tv.setText("请设置日期");
                    } else {
                        NoteActivity.hideKeyBoard(NewTaskActivity.this);
                        finish();

                    }
                } else {
                    // Repeat chosen but no end date picked.
                    showToast("请设置重复截止日期");
                }


            }


        } else {
            // Empty title, nothing is saved.
            showToast("请输入待办后保存");
        }
    }


}
