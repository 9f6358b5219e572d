/*
 * Shows the open to-do tasks from NoteDao in a list and runs their life cycle: a tap completes a
 * task and, for daily or weekly repeating tasks, saves a fresh copy with the next due time; a long
 * press asks to delete it; two header views open the history and new-task screens. The list
 * reloads through getTaskData at start, after a completion (via the handler) and when the new-task
 * screen returns result code 1111. The item-click listener fills the shared task fields before
 * calling getNextRepeatTaskEndTime, which reads the field this.taskEndTime, so that order must be
 * kept.
 */
package app.kai.colornote.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.kai.colornote.Activitys.CommomDialog;
import app.kai.colornote.Activitys.NewTaskActivity;
import app.kai.colornote.Activitys.TaskActivity;
import app.kai.colornote.Adapter.TaskAdapter;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Dao.TasksBean;
import app.kai.colornote.R;
import app.kai.colornote.Utils.DateUtils;

import com.github.xiaofeidev.round.RoundImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.Date;
import java.util.List;

public class TaskFragment extends BaseFragment {

    private NoteDao notedao;
    private ListView fgm_task_listview;
    private List<TasksBean> tasksBeanList;
    private TaskAdapter taskAdapter;
    private View frg_task_empty_data;
    private SQLiteDatabase db;
    private DbOpenHelper dbOpenHelper;
    private BottomSheetDialog bottomSheetTaskDialog;
    private TextView frg_task_header_history;
    /**
     * Message code the handler reacts to; any other what value is ignored.
     */
    private static final int GET_NEW_DATA = 1;
    private RoundImageView frg_task_new;
    /**
     * Scratch copies of the tapped task's columns, filled in onItemClick and passed to saveTask;
     * taskEndTime and taskRepeatEndTime hold millisecond timestamps as strings.
     */
    private String taskTitle,taskEndTime,repeatDetail,taskRepeatEndTime;
    private int repeateType;
    private Long createTime,updateTime;
    private String status;
    /**
     * Set to 1 when the stored day list ends with 32, which the monthly branch treats as the
     * month's last day.
     */
    int theLastDay=0;
    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so
     * getTaskData runs there once GET_NEW_DATA is delivered.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_NEW_DATA) {
                getTaskData();
            }
        }
    };


    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_task;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        frg_task_empty_data = contentView.findViewById(R.id.frg_task_empty_data);
        fgm_task_listview = contentView.findViewById(R.id.fgm_task_listview);
        frg_task_header_history = contentView.findViewById(R.id.frg_task_header_history);
        frg_task_header_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TaskActivity.class));

            }
        });
        frg_task_new = contentView.findViewById(R.id.frg_task_new);
        frg_task_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), NewTaskActivity.class), 1);
            }
        });
        // Loads the first list; it needs notedao, which initData creates.
        getTaskData();
        fgm_task_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is deleted by its create_time and removed from the list at this same
                // position, so the list must still match what the adapter shows.
                deleteTaskDialog(tasksBeanList.get(position).getCreate_time(),position);
                return true;
            }
        });
        fgm_task_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The copy gets a new create time, which is the key later delete and update calls
                // use, so it is a separate row from the completed one.
                createTime = new Date().getTime();
                updateTime = createTime;
                taskTitle = tasksBeanList.get(position).getTitle();
                taskEndTime = tasksBeanList.get(position).getEnd_time();
                repeateType = tasksBeanList.get(position).getRepeat();
                repeatDetail= tasksBeanList.get(position).getRepeatDetail();
                // Status 0 is what getTaskData loads as open; the tapped row is marked 1 further
                // down.
                status = "0";
                taskRepeatEndTime = tasksBeanList.get(position).getRepeatEndtime();

                Long currentTime = new Date().getTime();
                // taskRepeatEndTime must be a numeric string, or Long.valueOf throws.
                Long repeatEndTime = Long.valueOf(taskRepeatEndTime);
                String repeatEndDay = DateUtils.formatLong2Date(repeatEndTime);
                String todayDay = DateUtils.formatLong2Date(currentTime);

                if (repeateType == 1) {//按天重复
                    // A copy is made only while both now and the old due time are still before the
                    // repeat end.
                    if (currentTime < repeatEndTime && Long.valueOf(taskEndTime)<repeatEndTime) {
                        //日期增加到明天
                        if (currentTime > Long.valueOf(taskEndTime)) {//比如这个待办开始是3月1号 4月1号结束 按天循环,点击完成的日期是3月6号,那么进入修改日期逻辑,则日期增加到3月7号
                            String nextEndTime = DateUtils.addDays(currentTime, 1);
                            taskEndTime = DateUtils.date2TimeStamp2(nextEndTime);
                            Log.e("TAGTAGTAGTAGTAG",taskEndTime);
                        } else if ((currentTime < Long.valueOf(taskEndTime))) {
                            // A due time still in the future moves one day on unless today is the
                            // repeat end day; when now equals the old due time exactly, neither
                            // branch changes it.
                            if (!repeatEndDay.equals(todayDay)){
                                String nextEndTime = DateUtils.addDays(Long.valueOf(taskEndTime), 1);
                                taskEndTime = DateUtils.date2TimeStamp2(nextEndTime);
                            }
                        }
                        notedao.saveTask(createTime, updateTime, taskTitle, taskEndTime, repeateType,repeatDetail, taskRepeatEndTime, status);
                        Toast.makeText(getActivity(), "已创建重复待办", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(), "待办已经到达截止日期", Toast.LENGTH_SHORT).show();
                    }

                } else if (repeateType == 2) {//按星期重复    每周几
                    // Example: with day=1,3,7 and the later of now and the due date on weekday 3,
                    // the next weekday is 7; on weekday 7 nothing is larger, so it wraps to
                    // weekday 1.
                    String nextEndTime = getNextRepeatTaskEndTime(repeatDetail,repeateType);
                    // Stays 0 when no matching day is found in the search window.
                    Long nextTime =0l;
                    if (nextEndTime != null && !nextEndTime.equals("")){
                        nextTime = Long.valueOf(DateUtils.date2TimeStamp2(nextEndTime));
                    }
                    Log.e("TAGTAGTAG", nextEndTime+":onItemClick: " + nextEndTime);

                    // Unlike the daily branch, these bounds are inclusive: both now and the next
                    // due time may equal the repeat end.
                    if (currentTime <= repeatEndTime && nextTime<= repeatEndTime) {
                        taskEndTime = nextTime+ "";
                        notedao.saveTask(createTime, updateTime, taskTitle, taskEndTime, repeateType, repeatDetail,taskRepeatEndTime, status);
                        Toast.makeText(getActivity(), "已创建重复待办", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(), "待办已经到达截止日期", Toast.LENGTH_SHORT).show();
                    }


                } else if (repeateType == 3){//按月 待开发

                }

                // The tapped task is marked done with the current update time whether or not a
                // copy was saved, so it leaves the open list.
                notedao.updateTask(tasksBeanList.get(position).getCreate_time(), "1", new Date().getTime());
                // Detaching the adapter and list clears the view; the reload is posted to the
                // handler, so it runs after this click callback returns.
                taskAdapter = null;
                fgm_task_listview.setAdapter(taskAdapter);
                tasksBeanList = null;

                handler.sendEmptyMessage(GET_NEW_DATA);
            }
        });
    }


    private boolean isNextTime=false;
    private int nextRepeatDay;

    private String getNextRepeatTaskEndTime(String repeatDetail,int repeateType) {
        String taskEndTime = "";
        // repeatDetail needs at least two ';' parts, the second like day=1,3,7, or the indexing
        // throws.
        String[] value = repeatDetail.split(";");
        String detailDays = value[1];// day=1,3,7
        detailDays= detailDays.replaceFirst("day=", "");
        String day_arr[] = detailDays.split(",");
        Long currentLongDate = new Date().getTime();
        // Weekday of whichever is later, now or the due time held in the field this.taskEndTime,
        // which the caller must set first.
        int cw = Integer.parseInt(DateUtils.getWeek2(new Date(Math.max(currentLongDate, Long.valueOf(this.taskEndTime)))));
        String currentDayText = DateUtils.formatLong2Date(new Date().getTime());
        int currentDay = DateUtils.splitTaskEndTime2Int(currentDayText)[2];
        int firstDay = Integer.parseInt(day_arr[0]);
        String perFirstDayOfMonth = DateUtils.getPerFirstDayOfMonth();

        switch (repeateType){
            case 2://按周
                isNextTime=false;
                // Days are scanned in stored order and the first one above cw wins, so the list
                // must be ascending for that to be the nearest day.
                for (String d : day_arr) {
                    if (Integer.parseInt(d)>cw){
                        isNextTime=true;
                        nextRepeatDay = Integer.parseInt(d);
                        Log.e("TAGTAGTAG","大于"+nextRepeatDay);
                        break;
                    }
                }
                    if (isNextTime){
                        // Searches up to a year ahead for the chosen weekday, starting from the
                        // later of now and the old due time.
                        taskEndTime = getTaskEndTime(currentLongDate,Long.valueOf(this.taskEndTime),365,nextRepeatDay);
                    }else {
                        taskEndTime = getTaskEndTime(currentLongDate,Long.valueOf(this.taskEndTime),365,firstDay);
                    }
                    Log.e("TAGTAGTAG", "下一次getNextRepeatTaskEndTime: " + taskEndTime);
                break;
            default://按月
                if (day_arr[day_arr.length-1].equals("32")){
                    theLastDay = 1;
                }
                if (day_arr.length == 1 && theLastDay == 1) {// 检测到最后一天
                    return DateUtils.date2TimeStamp2(DateUtils.getNextMonthLastDay());
                }
                int currentMonthMaxDay = DateUtils.getDayOfMonth(DateUtils.getCurrentYear(), DateUtils.getCurrentMonth());
                Log.e("TAGTAGTAG", "getRepeatTaskEndTime: " + currentMonthMaxDay);

                for (String s : day_arr) {
                    if (Integer.parseInt(s) > currentDay && Integer.parseInt(s) >= currentMonthMaxDay) {
                        if (Integer.parseInt(s) == 32) {
                            return DateUtils.date2TimeStamp2(DateUtils.getCurrentMonthLastDay());
                        } else {
                            int differDay = Integer.parseInt(s) - currentDay;
                            this.taskEndTime = DateUtils.date2TimeStamp2(DateUtils.addDays(Long.valueOf(this.taskEndTime), differDay));
                            return this.taskEndTime;
                        }
                    }else {//下一个月面
                        ToastUtils.s(getActivity(), "开启新循环");
                        if (firstDay == 1){
                        return DateUtils.date2TimeStamp2(perFirstDayOfMonth);
                        }else {
                            return DateUtils.addDays(Long.valueOf(DateUtils.date2TimeStamp2(perFirstDayOfMonth)),firstDay-1);
                        }
                    }
                    }
                break;
        }
        return taskEndTime;

    }


    private String getTaskEndTime(Long currentLongDate,Long taskEndTime,int maxday,int nextRepeatDay){
        String later7DaysTime = "";
        if (currentLongDate>Long.valueOf(taskEndTime)){//如果当前时间大于该待办结束时间就以当前时间作为新日期叠加起始时间
            currentLongDate = currentLongDate;
        }else {//反之，以该待办上一次结束时间作为叠加起始时间
            currentLongDate = Long.valueOf(taskEndTime);
        }
        // i starts at 1, so the start day itself is never returned even when its weekday matches.
        for (int i = 1; i < maxday; i++) {
            later7DaysTime = DateUtils.addDays(currentLongDate, i);
            if (DateUtils.getWeek3(DateUtils.strToDate(later7DaysTime)) == (nextRepeatDay)) {
                Log.e("TAGTAGTAG","-----?"+later7DaysTime);
                return later7DaysTime;
            }
        }
        // Empty result when no day in range matches.
        return "";
    }


    private void deleteTaskDialog(String create_time,int position) {

        CommomDialog dialog = new CommomDialog(getActivity(), R.style.dialogs, "删除待办事项？", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // The database row goes first, then the in-memory list and adapter are updated
                // directly without a reload, and the empty placeholder is toggled.
                if (confirm) {
                    notedao.deleteTask(Long.valueOf(create_time));
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "待办删除成功", Toast.LENGTH_SHORT).show();
                    tasksBeanList.remove(position);
                    taskAdapter.notifyDataSetChanged();
                    frg_task_empty_data.setVisibility(tasksBeanList.isEmpty() ? View.VISIBLE : View.GONE);
                }
                if (!confirm) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setButtonText("确定", "取消").show();
        dialog.setTitle("操作提示").show();
        // Lets a tap outside close the dialog.
        dialog.setCanceledOnTouchOutside(true);
    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        dbOpenHelper = new DbOpenHelper(getActivity());
        // notedao serves every query, insert, update and delete in this fragment.
        notedao = new NoteDao(getActivity());
        db = dbOpenHelper.getReadableDatabase();
    }

    private void getTaskData() {

        // Only status 0 tasks, the open ones, are loaded.
        tasksBeanList = notedao.getTask("0");
        // On empty only the placeholder is shown; the adapter is left as it was.
        if (tasksBeanList == null || tasksBeanList.size() == 0) {
            frg_task_empty_data.setVisibility(View.VISIBLE);

        } else {
            taskAdapter = new TaskAdapter(getActivity(), tasksBeanList);
            fgm_task_listview.setAdapter(taskAdapter);
            frg_task_empty_data.setVisibility(View.GONE);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any result with code 1111 triggers a reload.
        if (resultCode == 1111) {
            getTaskData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in initData; skipped if initData never ran.
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
        }
    }


}
