/*
 * Shows the note groups stored in the "ngroup" table as a grid, with an empty-state image when
 * there are none. Tapping a group opens its notes, long-pressing opens NewFolderActivity to edit
 * it, and the new button opens the same screen blank. isEmptyFolder is the single refresh path:
 * initData calls it once, and onActivityResult calls it again after NewFolderActivity returns. It
 * counts the groups, switches between the grid and the empty image, reloads the shared folders
 * list with its adapter, and hides the new button at the group limit. Horizontal swipes close this
 * screen (right) or open TagActivity (any other direction).
 */
package app.kai.colornote.Activitys;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.solver.state.State;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.kai.colornote.Adapter.FolderAdapter;
import app.kai.colornote.Class.MyGestureListener;
import app.kai.colornote.Class.MyGridView;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.Folder;
import app.kai.colornote.Dao.FolderDao;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.R;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.StatusUtils;

import com.github.xiaofeidev.round.RoundImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;
import java.util.Locale;

public class FolderActivity_bak extends BaseActivity implements View.OnLongClickListener,View.OnClickListener{

    private ConstraintLayout activity_folder_header;
    private LinearLayout activity_folder_box;
    private TextView activity_folder_title;
    private TextView activity_folder_folder;
    private TextView activity_folder_tags;
    private ImageButton activity_folder_new;
    private MyGridView activity_folder_gridview;
    private ImageView activity_folder_nodata;
    public static final String TABLE_GROUP = "ngroup";
    private DbOpenHelper dbOpenHelper;
    private NoteDao notedao;
    private SQLiteDatabase db;
    private FolderAdapter folderAdapter;
    private List<Folder> folders;
    private FolderDao folderDao;
    /**
     * Request code used for both creating and editing a group, so either return triggers the same
     * reload.
     */
    private int ADD_FOLDER_OK = 100;
    /**
     * With 14 groups the new button stays visible; at 15 or more isEmptyFolder hides it.
     */
    private int MAX_FOLDER_COUNT = 15;
    private BottomSheetDialog newFolderBottomSheetDialog;
    private RoundImageView bottomsheet_folder_cover;
    private EditText bottomsheet_folder_name;
    private TextView bottomsheet_folder_confirm;
    /**
     * The item-click handler only acts while this is false; onResume and onPause both reset it to
     * false.
     */
    public static boolean disablePressed;
    private boolean isUpdateGroupId = false;//是否修改过groupId

    @Override
    protected int initLayout() {
        return R.layout.activity_folder;
    }


    @Override
    protected void initView() {
        // Leaves fullscreen so the light status bar color set next is actually shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(this,true);
        setAllowScreenRoate(false);

        activity_folder_box = findViewById(R.id.activity_folder_box);
        activity_folder_header = findViewById(R.id.activity_folder_header);
        activity_folder_title = findViewById(R.id.activity_folder_title);
        activity_folder_folder = findViewById(R.id.activity_folder_folder);
        activity_folder_tags = findViewById(R.id.activity_folder_tags);
        activity_folder_new = findViewById(R.id.activity_folder_new);
        activity_folder_nodata = findViewById(R.id.activity_folder_nodata);

        activity_folder_gridview = findViewById(R.id.activity_folder_gridview);

        activity_folder_title.setOnClickListener(this);
        activity_folder_tags.setOnClickListener(this);
        activity_folder_new.setOnClickListener(this);

        // The grid consumes its own touches, so swipes over it must be detected by this listener
        // rather than by onTouchEvent.
        MyGestureListener mlistener = new MyGestureListener(this);
        activity_folder_gridview.setOnTouchListener(mlistener);
        mlistener.setSwipeGestureCallBack(new MyGestureListener.SwipeGestureCallBack() {
            @Override
            public void onSwipe(State.Direction direction) {
                // Disabling the grid stops further taps from starting a second navigation; onPause
                // enables it again.
                activity_folder_gridview.setEnabled(false);//加锁
                // Only a direction whose name is "right" closes the screen; every other reported
                // direction opens TagActivity.
                if(direction.toString().toLowerCase(Locale.ROOT).equals("right")){//向右滑动
                    finish();
                }else {
                    startActivity(new Intent(FolderActivity_bak.this,TagActivity.class));
                }
            }
        });

        activity_folder_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if(!disablePressed){//禁止多次进入

                    // Position i indexes folders directly, which is valid because getFolderData
                    // always hands this same list to the adapter.
                    Long groupId = folders.get(i).get_id();
                    String cover = folders.get(i).getImage();
                    String name = folders.get(i).getName();
                    // Counts rows of "note" whose groups_id equals this group's id; with zero
                    // notes only a toast is shown and no screen opens.
                    if(notedao.getCount("note","*","groups_id",groupId) == 0){//该分组下没有笔记
                        showToast("该分组下暂无笔记...");
                    }else {
                        Intent intent = new Intent(FolderActivity_bak.this, MainActivity2.class);
                        intent.putExtra("groups_id", groupId);
                        intent.putExtra("name", name);
                        intent.putExtra("cover", cover);
                        startActivity(intent);
                    }

                }

            }
        });

        activity_folder_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so onItemClick is not also fired for the
                // same gesture.
                String name = folders.get(i).getName();
                Long createTime = folders.get(i).getCreateTime();
                String image = folders.get(i).getImage();
                Long top = folders.get(i).getTop();
                Long groupId = folders.get(i).get_id();
                editFolder(name,image,createTime,top,groupId);
                return true;
            }
        });

    }


    /**
     * Passes the group's current values so NewFolderActivity can prefill them; the result comes
     * back under ADD_FOLDER_OK and reloads the grid.
     */
    private void editFolder(String name, String image, Long createTime, Long top, Long groupId) {
        Intent intent = new Intent(FolderActivity_bak.this, NewFolderActivity.class);
        intent.putExtra("name",name);
        intent.putExtra("cover",image);
        intent.putExtra("createTime",createTime);
        intent.putExtra("top",top);
        intent.putExtra("groups_id",groupId);
        startActivityForResult(intent, ADD_FOLDER_OK);
    }

    @Override
    protected void initData() {
        dbOpenHelper = new DbOpenHelper(this);
        notedao = new NoteDao(this);
        // This readable database is reused by every isEmptyFolder count and released through the
        // helper in onDestroy.
        db = dbOpenHelper.getReadableDatabase();
        isEmptyFolder();

    }

    private void isEmptyFolder(){
        // When the count is zero, getFolderData is skipped, so folders and the adapter keep their
        // previous contents while the grid is hidden.
        int count = notedao.getCount(db,TABLE_GROUP);
        if(count == 0){
            activity_folder_nodata.setVisibility(View.VISIBLE);
            activity_folder_gridview.setVisibility(View.GONE);
        }else {
            activity_folder_gridview.setVisibility(View.VISIBLE);
            activity_folder_nodata.setVisibility(View.GONE);
            getFolderData();
        }

        if(count >= MAX_FOLDER_COUNT)activity_folder_new.setVisibility(View.GONE);
        else activity_folder_new.setVisibility(View.VISIBLE);
    }
    /**
     * 获取文件夹列表数据
     */
    private void getFolderData() {
        // Builds a new DAO and adapter on each reload, replacing the grid's adapter with fresh
        // data.
        folderDao = new FolderDao(this);
        folders = folderDao.getFolder();
        folderAdapter = new FolderAdapter(this,folders);
        activity_folder_gridview.setAdapter(folderAdapter);
    }
    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_folder_title:
                finish();
                // Called right after finish so the closing screen disappears without a transition
                // animation.
                overridePendingTransition(0,0);
                break;
            case R.id.activity_folder_tags:
                startActivity(new Intent(FolderActivity_bak.this,TagActivity.class));
                break;
            case R.id.activity_folder_new:
                Intent intent = new Intent(FolderActivity_bak.this, NewFolderActivity.class);
                startActivityForResult(intent, ADD_FOLDER_OK);
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart so a theme chosen on another screen is applied when the user comes back
        // here.
        changeTheme();
    }

    /**
     * 切换主题
     */
    private void changeTheme() {
        // When no theme name is set, the colors from the layout stay as they are.
        if(!Constant.appThemeName.equals("")){
            MyUtils.changeStatusColor(this);
            //主体
            activity_folder_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeTextColor(activity_folder_title, Constant.appThemeColor2);
            MyUtils.changeTextColor(activity_folder_folder, Constant.appThemeColor2);
            MyUtils.changeTextColor(activity_folder_tags, Constant.appThemeColor2);
            activity_folder_new.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Constant.appThemeColor2)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        disablePressed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        disablePressed = false;
        // Undoes the lock set in onSwipe so the grid responds again after the user returns.
        activity_folder_gridview.setEnabled(true);//解锁
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbOpenHelper.close();
    }

    /**
     * The down position is kept in fields until the matching up event arrives.
     */
    float x1,x2,y1,y2;
   @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(activity_folder_gridview.getVisibility() == View.GONE){//无数据时监听，否则GridView的监听效果会覆盖这里的
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP){
                x2 = event.getX();
                y2=event.getY();
                // Example: down at x=300,y=500 and up at x=200,y=540 gives 100 > 50 and 40 < 200,
                // so it counts as a left swipe and opens TagActivity; a vertical gap of 200 or
                // more rejects the swipe.
                if (x1 - x2 > 50 && Math.abs(y1-y2) < 200){
                    //向左滑动,切换
                    startActivity(new Intent(FolderActivity_bak.this,TagActivity.class));
                    //正向滑动到右边
                }else if(x2 - x1 > 50 && Math.abs(y1-y2) < 200){
                    finish();
                }
            }

        }
        // The event is always passed to the base class, whether or not a swipe was handled.
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the exit animation, matching the title-click exit.
        overridePendingTransition(0,0);
    }

    /***
     * 新建文件夹后接收数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so even a cancelled NewFolderActivity causes a full
        // recount and reload.
        if (requestCode == ADD_FOLDER_OK){//通知刷新
            isEmptyFolder();
        }
    }


}
