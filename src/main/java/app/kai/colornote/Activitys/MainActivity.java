/*
 * Hosts three bottom tabs over one fragment container. initView collects the tab TextViews in the
 * order note, task, my, which matches the indexes used in onClick. initData opens tab 0. selectTab
 * builds a fresh fragment for the index, swaps it into the container with replace, and colours the
 * chosen tab dark and the others grey. A static helper returns today's date as formatted by
 * DateUtils.
 */
package app.kai.colornote.Activitys;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.kai.colornote.Fragment.MyFragment;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Fragment.TaskFragment;
import app.kai.colornote.R;
import app.kai.colornote.Utils.DateUtils;

//主页：底部三个标签切换 笔记/待办/我的
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView[] tabs;
    /**
     * -1 means no tab is shown yet, so the first selectTab(0) is not skipped.
     */
    private int currentTab = -1;

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        tabs = new TextView[]{findViewById(R.id.activity_main_note), findViewById(R.id.activity_main_task),
                findViewById(R.id.activity_main_my)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_note:
                selectTab(0);
                break;
            case R.id.activity_main_task:
                selectTab(1);
                break;
            case R.id.activity_main_my:
                selectTab(2);
                break;
        }
    }

    private void selectTab(int index) {
        // Tapping the tab that is already current does nothing, so its fragment is not rebuilt.
        if (index == currentTab) return;
        currentTab = index;
        // Any index other than 0 or 1 gives MyFragment.
        Fragment fragment = index == 0 ? new NoteFragment() : index == 1 ? new TaskFragment() : new MyFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, fragment).commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(Color.parseColor(i == index ? "#222222" : "#999999"));
        }
    }

    //今天的日期 yyyy-MM-dd
    public static String getToday() {
        return DateUtils.formatLong2Date(System.currentTimeMillis());
    }
}
