/*
 * Shows the distinct note tags in a grid; tapping one opens SearchActivity with the tag prefixed
 * by "#" and an index of "0". When there are no tags, it shows a toast and closes. A rightward
 * swipe on the grid disables it and closes the screen, and onPause enables it again. When an app
 * theme name is set, onCreate recolors the header, status bar, texts and back button with the
 * theme colors.
 */
package app.kai.colornote.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.solver.state.State;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.kai.colornote.Class.MyGestureListener;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.R;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.StatusUtils;

import java.util.List;
import java.util.Locale;

public class TagActivity extends BaseActivity implements View.OnClickListener {
    private GridView activity_tag_gridview;
    private NoteDao notedao;
    private TextView activity_tag_title, activity_tag_folder, activity_tag_tags;
    private ImageButton activity_tag_back, tag_back_home;
    private ConstraintLayout activity_tag_header;
    /**
     * Item clicks are ignored while this is true; onPause resets it to false.
     */
    private boolean disablePressed = false;
    @Override
    protected void initView() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(this, true);
        activity_tag_gridview = findViewById(R.id.activity_tag_gridview);
        activity_tag_header = findViewById(R.id.activity_tag_header);
        activity_tag_title = findViewById(R.id.activity_tag_title);
        activity_tag_tags = findViewById(R.id.activity_tag_tags);
        activity_tag_folder = findViewById(R.id.activity_tag_folder);
        tag_back_home = findViewById(R.id.tag_back_home);
        activity_tag_title.setOnClickListener(this);
        activity_tag_folder.setOnClickListener(this);
        tag_back_home.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        notedao = new NoteDao(this);
        List<String> tags = notedao.getTags(0);
        // finish() only schedules closing, so the rest of this method still runs.
        if (tags == null || tags.size() == 0) {
            showToast("暂无标签");
            TagActivity.this.finish();
        }
        // The click listener captures this list, so grid positions index directly into it.
        List<String> strings = MyUtils.removeDuplicate(tags);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(TagActivity.this,
                R.layout.tag_list_item, strings);

        activity_tag_gridview.setAdapter(arrayAdapter);
        MyGestureListener listener = new MyGestureListener(TagActivity.this);
        activity_tag_gridview.setOnTouchListener(listener);
        listener.setSwipeGestureCallBack(new MyGestureListener.SwipeGestureCallBack() {
            @Override
            public void onSwipe(State.Direction direction) {
                // Locale.ROOT keeps the lowercasing independent of the device language, so "RIGHT"
                // always compares equal to "right".
                if (direction.toString().toLowerCase(Locale.ROOT).equals("right")) {
                    // Disabling the grid stops further touches and clicks while the activity
                    // closes.
                    activity_tag_gridview.setEnabled(false);
                    finish();
                }
            }
        });
        activity_tag_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!disablePressed) {
                    // For example, a tag "work" is sent to search as "#work".
                    String item = "#" + strings.get(i);
                    Intent intent = new Intent(TagActivity.this, SearchActivity.class);
                    intent.putExtra("tag", item);
                    intent.putExtra("index", "0");
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty theme name keeps the layout's default colors. This runs after super.onCreate
        // and relies on initView having already found the header and text views.
        if (Constant.appThemeName.equals("")) {
        } else {
            activity_tag_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeStatusColor(this);
            MyUtils.changeAppColor(activity_tag_title, Constant.appThemeColor2);
            MyUtils.changeAppColor(activity_tag_folder, Constant.appThemeColor2);
            MyUtils.changeAppColor(activity_tag_tags, Constant.appThemeColor2);
            MyUtils.changeImageButtonColor(tag_back_home, Constant.appThemeColor2);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_tag_title:
                // The title returns to MainActivity and closes this screen, while the folder and
                // back controls only close it.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.activity_tag_folder:
                TagActivity.this.finish();
                break;
            case R.id.tag_back_home:
                TagActivity.this.finish();
                break;
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_tag;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        disablePressed = false;
        // Re-enables the grid in case a swipe disabled it before leaving.
        activity_tag_gridview.setEnabled(true);
    }
}
