/*
 * Shows the note groups from the `ngroup` table in a grid, or a no-data image when there are none.
 * It also hides the add button once 15 groups exist. Tapping a group opens `MainActivity2` for
 * that group, but only if the group holds notes. A long press opens `NewFolderActivity` to edit
 * it, and the add button opens the same screen to create one. Both of those use one request code,
 * and `onActivityResult` recounts and reloads the grid when they return. A right swipe closes the
 * screen: the grid's gesture listener handles it when there are groups, and `onTouchEvent` handles
 * it when the grid is hidden.
 */
package app.kai.colornote.Activitys;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

public class FolderActivity extends BaseActivity implements View.OnLongClickListener,View.OnClickListener {

    /**
     * Used as the request code for both creating and editing a group, so one branch in
     * `onActivityResult` covers both.
     */
    private int ADD_FOLDER_OK=100;
    /**
     * Upper limit checked in `isEmptyFolder`; at this count the add button is hidden.
     */
    private int MAX_FOLDER_COUNT=15;

    private FolderAdapter folderAdapter;
    private FolderDao folderDao;
    private List<Folder> folders;
    private NoteDao notedao;

    private LinearLayout activity_folder_box;
    private MyGridView activity_folder_gridview;
    private ConstraintLayout activity_folder_header;
    private TextView activity_folder_title,activity_folder_folder,activity_folder_tags;
    private ImageButton activity_folder_new;
    private ImageView activity_folder_nodata;

    private EditText bottomsheet_folder_name;
    private TextView bottomsheet_folder_confirm;
    private RoundImageView bottomsheet_folder_cover;
    private BottomSheetDialog newFolderBottomSheetDialog;
    private boolean isUpdateGroupId=false;
    public static final String TABLE_GROUP= "ngroup";


    /**
     * Static, so it is shared by all instances. While true, item taps are ignored; `onResume` and
     * `onPause` both reset it to false.
     */
    public static boolean disablePressed;
    private SQLiteDatabase db;
    private DbOpenHelper dbOpenHelper;
    /**
     * Touch-down and touch-up coordinates used by `onTouchEvent` to detect a right swipe on the
     * empty-state screen.
     */
    float x1;
    float x2;
    float y1;
    float y2;


    @Override
    protected int initLayout() {
        return R.layout.activity_folder;
    }

    @Override
    protected void initView() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(this,true);
        setAllowScreenRoate(false);

        activity_folder_box = (LinearLayout)this.findViewById(R.id.activity_folder_box);
        activity_folder_header = (ConstraintLayout)this.findViewById(R.id.activity_folder_header);
        activity_folder_title = this.findViewById(R.id.activity_folder_title);
        activity_folder_folder= this.findViewById(R.id.activity_folder_folder);
        activity_folder_tags= this.findViewById(R.id.activity_folder_tags);
        activity_folder_new = this.findViewById(R.id.activity_folder_new);
        activity_folder_nodata=this.findViewById(R.id.activity_folder_nodata);
        activity_folder_gridview=(MyGridView)findViewById(R.id.activity_folder_gridview);

        activity_folder_title.setOnClickListener(this);
        activity_folder_tags.setOnClickListener(this);
        activity_folder_new.setOnClickListener(this);

        // The gesture listener takes the grid's touches, so it handles swipes only while the grid
        // is visible.
        MyGestureListener listener = new MyGestureListener(this);
        activity_folder_gridview.setOnTouchListener(listener);
        listener.setSwipeGestureCallBack(new MyGestureListener.SwipeGestureCallBack(){
            @Override
            public void onSwipe(State.Direction direction){
                // Compares the direction's lowercase name to "right"; any other direction is
                // ignored.
                if(direction.toString().toLowerCase(Locale.ROOT).equals("right")){
                    // Disables the grid before `finish()` so that no item click is handled while
                    // the activity closes.
                    activity_folder_gridview.setEnabled(false);
                    Toast.makeText(FolderActivity.this, "向右滑", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        activity_folder_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!disablePressed) {
                    // `folders` is filled by `getFolderData`, which runs only when the count is
                    // non-zero. With no groups the grid is hidden, so this handler is not reached.
                    Long groups_id = folders.get(position).get_id();
                    String cover = folders.get(position).getImage();
                    String name = folders.get(position).getName();
                    //判断分组下是否有笔记
                    if (notedao.getCount("note", "*", "groups_id", groups_id) == 0) {
                        showToast("该分组下暂无笔记...");
                    } else {
                        Intent intent = new Intent(FolderActivity.this, MainActivity2.class);
                        intent.putExtra("groups_id", groups_id);
                        intent.putExtra("name", name);
                        intent.putExtra("cover", cover);
                        startActivity(intent);
                    }
                }
            }
        });
        activity_folder_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies every field the edit screen needs from the group at this position.
                String name= folders.get(position).getName();
                Long createTime=folders.get(position).getCreateTime();
                String cover= folders.get(position).getImage();
                Long top=folders.get(position).getTop();
                Long _id=folders.get(position).get_id();
                editFolder(name,cover,createTime,top,_id);
                return true;
            }
        });
    }

    private void editFolder(String name,String cover,Long createTime ,Long top,Long _id) {
        Intent intent = new Intent(this, NewFolderActivity.class);
        intent.putExtra("name",name);
        intent.putExtra("cover",cover);
        intent.putExtra("createTime", createTime);
        intent.putExtra("top", top);
        intent.putExtra("groups_id", _id);
        // Uses the same request code as creation, so saving an edit also triggers a reload on
        // return.
        startActivityForResult(intent, ADD_FOLDER_OK);
    }

    @Override
    protected void initData() {
        dbOpenHelper = new DbOpenHelper(this);
        notedao=new NoteDao(this);
        // This handle is used only for counting groups. It is closed in `onDestroy` through the
        // helper.
        db = dbOpenHelper.getReadableDatabase();
        isEmptyFolder();
    }

    /**
     * Recounts the rows in `ngroup` and picks which view is visible. Data is loaded only when the
     * count is non-zero, and the add button shows only while the count is below
     * `MAX_FOLDER_COUNT`. For example, a count of 0 shows the no-data image, 3 shows the grid and
     * the button, and 15 shows the grid without the button.
     */
    private void isEmptyFolder() {
        int count=notedao.getCount(db,TABLE_GROUP);
        if(count==0) {
            activity_folder_nodata.setVisibility(View.VISIBLE);
            activity_folder_gridview.setVisibility(View.GONE);
        }else {
            activity_folder_gridview.setVisibility(View.VISIBLE);
            activity_folder_nodata.setVisibility(View.GONE);
            getFolderData();
        }

        if(count>=MAX_FOLDER_COUNT){
            activity_folder_new.setVisibility(View.GONE);
        }else {
            activity_folder_new.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries every group again and builds a new adapter each time, so a reload after an edit
     * shows the current rows.
     */
    private void getFolderData() {
        folderDao=new FolderDao(this);
        folders=folderDao.getFolder();
        folderAdapter=new FolderAdapter(this,folders);
        activity_folder_gridview.setAdapter(folderAdapter);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.activity_folder_title:
                finish();
                // A zero animation makes the screen close without a transition.
                overridePendingTransition(0,0);
                break;
            case R.id.activity_folder_tags:
                Intent intent2= new Intent(this, TagActivity.class);
                startActivity(intent2);
                break;
            case R.id.activity_folder_new:
                Intent intent = new Intent(this, NewFolderActivity.class);
                this.startActivityForResult(intent,ADD_FOLDER_OK);
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so theme colors are reapplied each time the activity becomes
        // visible again.
        changeTheme();
    }

    private void changeTheme(){
        // Colors change only when a theme name is set; otherwise the layout's own colors stay.
        if (!Constant.appThemeName.equals("")) {
            MyUtils.changeStatusColor(FolderActivity.this);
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
        disablePressed=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        disablePressed=false;
        // Re-enables the grid, which the swipe callback may have disabled.
        activity_folder_gridview.setEnabled(!disablePressed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbOpenHelper.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipes are read here only while the grid is hidden, that is, on the empty-state screen.
        if(activity_folder_gridview.getVisibility()==View.GONE){
            if(event.getAction() == MotionEvent.ACTION_DOWN )
            {
                x1 = event.getX();
                y1 = event.getY();
            }
            if(event.getAction() == MotionEvent.ACTION_UP )
            {
                x2 = event.getX();
                y2 = event.getY();
                Log.e("TAG", "111y1 - y2: "+ String.valueOf(y1-y2));
                Log.e("TAG", "x2 - x1: "+String.valueOf(x2-x1));
                // A right swipe means more than 90 px to the right with under 100 px of vertical
                // drift. For example, down at (100, 300) and up at (200, 340) gives 100 > 90 and
                // 40 < 100, so the activity finishes.
                if( x2 - x1 > 90 && Math.abs(y1-y2)<100){
                    finish();
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //关闭转场动画效果
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code is, so cancelling the new or edit screen also triggers
        // a recount.
        if(requestCode==ADD_FOLDER_OK){
            isEmptyFolder();
        }
    }
}
