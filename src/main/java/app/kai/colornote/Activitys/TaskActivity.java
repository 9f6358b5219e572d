/*
 * Lists the task entries returned by NoteDao.getTask("1") and lets the user delete one by tapping
 * it and confirming in a dialog. On confirm, the row is first deleted from the database by its
 * creation time. It is then removed from the in-memory list at the tapped position, and the
 * adapter is notified to redraw. Cancel only closes the dialog.
 */
package app.kai.colornote.Activitys;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.kai.colornote.Adapter.TaskAdapter;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Dao.TasksBean;
import app.kai.colornote.R;
import app.kai.colornote.Utils.MyUtils;

import java.util.List;

public class TaskActivity extends BaseActivity {
    private NoteDao noteDao;
    private ListView activity_task_listview;
    /**
     * The same list instance is handed to the adapter, so removing from it and calling
     * notifyDataSetChanged updates the rows.
     */
    private List<TasksBean> tasksBeanList;
    private TaskAdapter taskAdapter;
    @Override
    protected void initView() {
        MyUtils.initView(this);
        setAllowScreenRoate(false);
        activity_task_listview = findViewById(R.id.activity_task_listview);
        findViewById(R.id.back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        noteDao = new NoteDao(this);
        tasksBeanList = noteDao.getTask("1");
        taskAdapter = new TaskAdapter(this, tasksBeanList);
        activity_task_listview.setAdapter(taskAdapter);
        activity_task_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes both the creation time, which identifies the database row, and the
                // position, which identifies the list entry.
                deleteTaskDialog(tasksBeanList.get(i).getCreate_time(), i);
            }
        });
    }
    private void deleteTaskDialog(String create_time, int pos) {
        CommomDialog dialog = new CommomDialog(TaskActivity.this, R.style.dialogs,
                "删除历史待办事项？", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    // Long.valueOf throws NumberFormatException if create_time is not a decimal
                    // number, in which case nothing is removed.
                    noteDao.deleteTask(Long.valueOf(create_time));
                    dialog.dismiss();
                    Toast.makeText(TaskActivity.this, "历史待办删除成功", Toast.LENGTH_SHORT).show();
                    // Removal by index shifts later items up, so pos must still match the list as
                    // it was when tapped.
                    tasksBeanList.remove(pos);
                    taskAdapter.notifyDataSetChanged();
                }
                if (!confirm) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setButtonText("确定", "取消").show();
        dialog.setTitle("操作提示").show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_task;
    }
}
