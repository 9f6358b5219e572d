/*
 * Hosts the folder view: one ViewPager page per folder from FolderDao, each a
 * FolderNoteListFragment, with a TabLayout strip of folder names and the current folder's cover
 * image behind it. getData builds the pages, and its tab and page listeners keep
 * currentFolderIndex, groupsId and groupsName on the visible folder, which the search, edit and
 * new-note actions read. groupsId holds the folder's creation time, and that value is the group
 * key passed to note queries and to the new-note intent. An EventBus "folder" message rebuilds the
 * pages, and an item menu opened through clickListener pins, shares, recycles or deletes a note,
 * then reloads the first page of activity_main2_lv.
 */
package app.kai.colornote.Activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.solver.state.State;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import app.kai.colornote.Adapter.NoteAdapter;
import app.kai.colornote.Adapter.ViewPagerFolderAdapter;
import app.kai.colornote.Class.EventMessage;
import app.kai.colornote.Class.MyGestureListener;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.Folder;
import app.kai.colornote.Dao.FolderDao;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Fragment.FolderNoteListFragment;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.PaperStyle.PaperConstant;
import app.kai.colornote.R;
import app.kai.colornote.Utils.MyUtils;

import cc.shinichi.library.tool.ui.ToastUtil;

import com.github.xiaofeidev.round.RoundImageView;
import com.google.android.material.tabs.TabLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tamsiree.rxkit.RxTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity2 extends BaseActivity implements View.OnClickListener, MyClickListener {


    private TextView activity_folder_title;
    private TextView activity_folder_folder;
    private ImageButton activity_folder_new;
    private ImageButton activity_folder_search;
    private ConstraintLayout activity_main2_header;
    private ListView activity_main2_lv;
    /**
     * Paging state for refFirstData: it resets currentPage to 1 and derives pageNum from total and
     * pageSize.
     */
    private int pageSize = 8;
    private int currentPage = 1;
    private int pageNum;
    private int total;
    private Long currentId;
    /**
     * Content of the note whose menu was last opened, set in clickListener.
     */
    private String note = "";

    private List<Note> totalList;
    private NoteAdapter noteAdapter;
    private NoteDao notedao;
    private FolderDao folderDao;
    private DbOpenHelper dbOpenHelper;
    private SQLiteDatabase db;
    private Long currentPosition;
    private String paperIndex = "";
    private ConstraintLayout activity_box;
    private ImageButton activity_mian2_back;
    private Long createTime;
    private int alertMenuId;
    private Long top;
    private List<Folder> folderList;
    private ViewPager activity_main2_vp;
    private TabLayout activity_main2_title;
    private ViewPagerFolderAdapter viewPagerFolderAdapter;
    private List<Fragment> fragmentList;
    private List<String> folderTitle;
    private ImageButton activity_main2_search;
    private ImageView activity_main2_bg;
    private String folderCover;
    /**
     * Creation time of the current folder, not its _id; note counts, note lists and the recycle
     * check all filter groups_id by this value.
     */
    private Long groupsId;
    private int EDIT_FOLDER_OK = 100;
    private String groupsName;
    private List<Folder> folders;
    private List<String> folderCoverPath;
    private RoundImageView newRoundImageView;
    private List<String> coverMainColor;
    /**
     * Dominant cover color per folder, in the same order as folderList, filled by
     * getDominantColor.
     */
    private ArrayList<Integer> color;

    /**
     * Index into folderList of the selected folder; updated by onTabSelected and kept across
     * getData reloads.
     */
    private int currentFolderIndex = 0;
    private ImageButton activity_main2_backup;
    /**
     * Per folder, "#ffffff" or "#222222" chosen from the brightness of the matching entry in
     * color.
     */
    private ArrayList<String> color2;

    @Override
    protected int initLayout() {
        return R.layout.activity_main2;
    }


    @Override
    protected void initView() {
        // Lets the layout draw under a transparent status bar: the fullscreen and translucent
        // flags are cleared, layout extends behind the bar, and the window paints the bar's
        // background itself.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        activity_box = findViewById(R.id.activity_box);
        activity_folder_title = findViewById(R.id.activity_folder_title);
        activity_folder_folder = findViewById(R.id.activity_folder_folder);
        activity_main2_header = findViewById(R.id.activity_main2_header);
        activity_main2_lv = findViewById(R.id.activity_main2_lv);
        activity_mian2_back = findViewById(R.id.activity_mian2_back);
        activity_main2_vp = findViewById(R.id.activity_main2_vp);
        activity_main2_title = findViewById(R.id.activity_main2_title);
        activity_main2_bg = findViewById(R.id.activity_main2_bg);
        // Long-pressing the cover opens the folder editor; returning false leaves the event
        // unconsumed.
        activity_main2_bg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                editGroup();
                return false;
            }
        });
        newRoundImageView = findViewById(R.id.newRoundImageView);
        activity_mian2_back.setOnClickListener(this);
        newRoundImageView.setOnClickListener(this);
        activity_folder_new = findViewById(R.id.activity_folder_new);
        activity_folder_search = findViewById(R.id.activity_folder_search);
        activity_folder_new.setOnClickListener(this);
        activity_folder_search.setOnClickListener(this);
        activity_folder_new.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        activity_folder_search.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        // random index into the paper text colors, from 13 to 20
        int ranNum = (int) (Math.random() * (21 - 13) + 13);
        // Values 16 to 18 get one reroll, which can land in that range again, so they are less
        // likely but still possible.
        if (ranNum >= 16 && ranNum <= 18) {
            ranNum = (int) (Math.random() * (21 - 13) + 13);
        }
        newRoundImageView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(PaperConstant.txtColor[ranNum])));
    }

    /**
     * Attaches a callback to the given listener that only logs the reported swipe direction.
     */
    private void setSwipe(MyGestureListener myGestureListener) {

        myGestureListener.setSwipeGestureCallBack(new MyGestureListener.SwipeGestureCallBack() {
            @Override
            public void onSwipe(State.Direction direction) {
                Log.e(TAG, "onSwipe: " + direction);
            }
        });
    }

    @Override
    protected void initData() {
        dbOpenHelper = new DbOpenHelper(this);
        notedao = new NoteDao(this);
        //获得SQLiteDatabase实例
        db = dbOpenHelper.getReadableDatabase();
        getData();
        // Starts on the first folder, then jumps to the folder whose _id came in the "groups_id"
        // extra; with no extra the default 0 is compared. Changing the page fires the tab
        // listener, which moves currentFolderIndex to the same page.
        currentFolderIndex = 0;
        for (int i = 0; folderList != null && i < folderList.size(); i++) {
            //从分组页进入时打开所点的分组
            if (folderList.get(i).get_id() == getIntent().getLongExtra("groups_id", 0)) {
                activity_main2_vp.setCurrentItem(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so onMessageEvent stops getting events
        // after the activity is gone.
        EventBus.getDefault().register(this);
    }

    private void changeColor(String colorStr, int color) {
        activity_folder_title.setTextColor(Color.parseColor(colorStr));
        activity_folder_folder.setTextColor(Color.parseColor(colorStr));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // A "folder" event rebuilds the pages, tabs and colors; currentFolderIndex is kept, so the
        // same page position is reselected.
        if (event.getType().equals("folder")) {
            getData();
            Log.e(TAG, "666onMessageEvent: " + event.getType());
        }
    }


    /*
    设置背景图
     */
    private void setFolderCover(String path) {
        // decodeFile returns null when the path can't be decoded, and setImageBitmap(null) then
        // leaves the cover empty.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        activity_main2_bg.setImageBitmap(bitmap);
    }

    private void getData() {
        // Nothing is built when the ngroup table is empty, so folderList stays null and editGroup
        // and createNote skip their folder-specific parts.
        int count = notedao.getCount(db, "ngroup");
        if (count > 0) {
            folderDao = new FolderDao(this);
            folderList = folderDao.getFolder();
            fragmentList = new ArrayList<>();
            folderTitle = new ArrayList<>();
            coverMainColor = new ArrayList<>();
            for (int i = 0; i < folderList.size(); i++) {
                Folder folder = folderList.get(i);
                folderTitle.add(folder.getName());
                // Each page lists the notes of one folder, keyed by the folder's _id, in the same
                // order as folderTitle so tab i matches page i.
                FolderNoteListFragment noteListFragment = FolderNoteListFragment.newInstance(folder.get_id(), "");
                fragmentList.add(noteListFragment);
                coverMainColor.add(folderList.get(i).getImage());
            }
            //设置分文件夹背景图颜色
            getDominantColor(coverMainColor);
            viewPagerFolderAdapter = new ViewPagerFolderAdapter(getSupportFragmentManager(), fragmentList, folderTitle);
            activity_main2_vp.setAdapter(viewPagerFolderAdapter);
            //去掉上次加载时添加的监听，setupWithViewPager会重新添加它自己的
            activity_main2_vp.clearOnPageChangeListeners();
            activity_main2_title.clearOnTabSelectedListeners();
            activity_main2_title.setupWithViewPager(activity_main2_vp);
            activity_main2_title.setTabTextColors(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            //加载当前folder
            activity_main2_vp.setCurrentItem(currentFolderIndex);
            folderCover = folderList.get(currentFolderIndex).getImage();
            setFolderCover(folderCover);
            activity_main2_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    groupsId = folderList.get(currentFolderIndex).getCreateTime();
                    groupsName = folderList.get(currentFolderIndex).getName();
                    String coverPath = folderList.get(currentFolderIndex).getImage();
                    setFolderCover(coverPath);
                    // Tints the new-note button with the dominant color of this folder's cover.
                    newRoundImageView.setBackgroundTintList(ColorStateList.valueOf(color.get(currentFolderIndex)));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Replaces each tab's content with a plain TextView so size and weight can be changed
            // per tab; setCustomView must come first so the view has layout params to edit.
            for (int i = 0; i < activity_main2_title.getTabCount(); i++) {
                TabLayout.Tab tab = activity_main2_title.getTabAt(i);
                if (tab != null) {
                    //设置tab自定义布局
                    TextView textView = new TextView(this);
                    tab.setCustomView(textView);
                    textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textView.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    textView.setText(tab.getText());
                    if (i == 0) {
                        //页面首次加载时，默认选中第一个tab,则设置其字体加粗
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setTextSize(18);
                    } else {
                        textView.setTextSize(14);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }
            //监听tab选中状态改变
            activity_main2_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                int index = activity_main2_title.getSelectedTabPosition();

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Keeps the shared index in step with the selected tab; onPageSelected and
                    // every folder action read it.
                    currentFolderIndex = activity_main2_title.getSelectedTabPosition();

                    // Child 0 of the TabLayout is its tab strip, and each child of that strip is
                    // one tab view holding the custom TextView.
                    ViewGroup tabView = (ViewGroup) activity_main2_title.getChildAt(0);
                    //获取当前tab
                    ViewGroup selectedTabView = (ViewGroup) tabView.getChildAt(tab.getPosition());
                    int childCount = selectedTabView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = selectedTabView.getChildAt(i);
                        if (childView instanceof TextView) {
                            //设置被选中的tab字体加粗
                            ((TextView) childView).setTextSize(18);
                            ((TextView) childView).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ViewGroup tabView = (ViewGroup) activity_main2_title.getChildAt(0);
                    //获取当前tab
                    ViewGroup unSelectView = (ViewGroup) tabView.getChildAt(tab.getPosition());
                    int count = unSelectView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View childView = unSelectView.getChildAt(i);
                        if (childView instanceof TextView) {
                            //设置未被选中的tab字体不加粗
                            ((TextView) childView).setTextSize(14);
                            ((TextView) childView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        }
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Sets the group key and name for the initially shown folder, since onPageSelected
            // only fires on later page changes.
            groupsId = folderList.get(currentFolderIndex).getCreateTime();
            groupsName = folderList.get(currentFolderIndex).getName();

        }
    }

    /**
     * Builds color and color2 in folder order. A cover that fails to decode, or has no dominant
     * swatch, counts as white, 0xFFFFFFFF.
     */
    private void getDominantColor(List<String> coverPaths) {
        color = new ArrayList<>();
        color2 = new ArrayList<>();
        for (int i = 0; i < coverPaths.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(coverPaths.get(i));
            int dominantColor = bitmap == null ? 0xFFFFFFFF : Palette.from(bitmap).generate().getDominantColor(0xFFFFFFFF);
            this.color.add(dominantColor);
            // Masks before shifting, so the alpha byte and sign of the ARGB int don't reach the
            // channels.
            int R = (0xff0000 & dominantColor) >> 16;
            int G = (0x00ff00 & dominantColor) >> 8;
            int B = 0x0000ff & dominantColor;
            // The sum ranges from 0 to 765; for 0xFF336699 it is 51 + 102 + 153 = 306, not below
            // 192, so "#222222" is chosen, while 0xFF202020 gives 96 and picks "#ffffff".
            int gray = R + G + B;
            if (gray < 192) {
                this.color2.add("#ffffff");//白色
            } else {
                this.color2.add("#222222");//黑色
            }
        }
        // Replaces the random tint set in initView with the first folder's color; an empty list
        // has no entry 0.
        newRoundImageView.setBackgroundTintList(ColorStateList.valueOf(this.color.get(0)));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_folder_new:
                Intent intent = new Intent(this, NewFolderActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_main2_bg:
                editGroup();
                break;
            case R.id.activity_folder_search:
                // Search opens only when the current group has notes; the group is identified by
                // its creation time in groupsId.
                if (notedao.getCount("note", "*", "groups_id", groupsId) > 0) {
                    Intent intent1 = new Intent();
                    intent1.setClass(MainActivity2.this, SearchActivity.class);
                    intent1.putExtra("index", "0");
                    intent1.putExtra("groupName", groupsName);
                    intent1.putExtra("groupId", groupsId);
                    startActivity(intent1);
                } else {
                    new ToastUtil()._short(this, "当前分组没内容，无法进行搜索");
                }
                break;
            case R.id.activity_mian2_back:
                // Records whether the current group has no live notes before leaving.
                isEmptyData();
                finish();
                break;
            case R.id.newRoundImageView:
                createNote();
                break;
        }
    }

    private void editGroup() {
        // folderList is null when getData found no groups, so there is nothing to edit.
        if (folderList == null) return;
        String name = folderList.get(currentFolderIndex).getName();
        String cover = folderList.get(currentFolderIndex).getImage();
        long top = folderList.get(currentFolderIndex).getTop();
        long createTime = folderList.get(currentFolderIndex).getCreateTime();
        // The editor gets the folder's _id as "groups_id", unlike createNote, which passes the
        // creation time under that key.
        long groupId = folderList.get(currentFolderIndex).get_id();

        Intent intent2 = new Intent(this, NewFolderActivity.class);
        intent2.putExtra("name", name);
        intent2.putExtra("cover", cover);
        intent2.putExtra("createTime", createTime);
        intent2.putExtra("top", top);
        intent2.putExtra("groups_id", groupId);
        startActivity(intent2);
    }

    private void createNote() {
        Intent intent = new Intent(this, NoteActivity.class);
        // The new note is filed under the current folder's creation time; without folders the
        // extra is left out.
        if (folderList != null) intent.putExtra("groups_id", folderList.get(currentFolderIndex).getCreateTime());
        startActivityForResult(intent, 2);
    }


    private void doNext(String str, Long createdTime, int position, String html) {
        // Cases match the menu labels built in showListMenuDialog, so a label changed there must
        // be changed here too.
        switch (str) {
            case "复制ID":
                // A note's creation time serves as its ID, so that value is copied as text.
                MyUtils.copy(createdTime + "", this);
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case "置顶笔记":
                // Pinning stores the current time in the note's top field; unpinning restores
                // DbOpenHelper.defaulTop, which is how showListMenuDialog tells pinned notes
                // apart.
                topNote(createdTime, new Date().getTime());
                break;
            case "取消置顶":
                topNote(createdTime, DbOpenHelper.defaulTop);

                break;
            case "分享文本":
                MyUtils.shareNote2Text(this, html, notedao.getTitle(createdTime));
                break;
            case "临时删除":
                // Flag 1 moves the note into the recycle bin; the list is then reloaded from page
                // 1 with 8 items.
                move2recycle(createdTime);
                refFirstData(8);
                break;
            case "永久删除":
                showToast("删除成功");
                // Removes the row, then the images and audio or video files referenced in the
                // note's HTML, then reloads the list.
                notedao.deleteNote("note", createdTime);
                Log.d("文件夹", "doNext: " + html);
                MyUtils.deleteAllImage(html);
                MyUtils.deleteMusicAndVideo(html);
                refFirstData(8);
                break;
        }
    }

    private void topNote(final Long createdTime, long top) {
        notedao.setTop(top, createdTime);
        refFirstData(8);
    }


    /**
     * Reloads page 1 of the current group into activity_main2_lv with a new adapter and scrolls to
     * the top. pageNum is ceil(total / pageSize), e.g. total 17 and pageSize 8 give 3.
     */
    public void refFirstData(final int pageSize) {
        this.pageSize = pageSize;
        currentPage = 1;
        pageNum = (int) Math.ceil((double) total / pageSize);
        noteAdapter = null;
        totalList = notedao.getListByGroupId("note", currentPage, pageSize, 0, "", groupsId);
        noteAdapter = new NoteAdapter(MainActivity2.this, totalList, this);
        activity_main2_lv.setAdapter(noteAdapter);
        activity_main2_lv.setSelection(0);
    }

    private void move2recycle(Long createdTime) {
        // 移动到回收站
        notedao.moveInOrOut2Recycle("note", createdTime, 1);
        Toast.makeText(RxTool.getContext(), "笔记已移入回收站", Toast.LENGTH_SHORT).show();
    }

    private void editFolder(String name, String image, Long createTime, Long top, Long groups_id) {
    }

    private void getFolderData() {
    }

    private void isEmptyData() {
        // groupsId is concatenated as text; if it is null the clause reads "groups_id = null",
        // which matches no rows, so the count is 0.
        String sql = "select note from note where deleted = 0 and groups_id = " + groupsId + " ";
        int count = notedao.geRecyCount(db, sql);
        // Sets the shared Constant.isChanged flag to "y" when the current group has no notes
        // outside the recycle bin.
        if (count == 0) {
            Constant.isChanged = "y";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void clickListener(View view) {
        // The adapter tags each item view with its position in totalList, which refFirstData must
        // already have filled.
        int position = (int) view.getTag();
        currentPosition = totalList.get(position).getCreate_time();
        String html = totalList.get(position).getContent();
        note = html;
        showListMenuDialog(currentPosition, position, html);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showListMenuDialog(final Long createdTime, final int positon, final String html) {

        String[] alertMenu = null;
        alertMenuId = 0;
        // Notes whose top equals the default value get "置顶笔记"; pinned notes get "取消置顶" in the same
        // slot.
        if (Long.valueOf(totalList.get(positon).getTop()).equals(DbOpenHelper.defaulTop)) {
            alertMenu = new String[]{"复制ID", "置顶笔记", "分享文本", "临时删除", "永久删除"};
        } else {
            alertMenu = new String[]{"复制ID", "取消置顶", "分享文本", "临时删除", "永久删除"};
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // alertMenu is assigned twice, so it is not effectively final; this copy lets the listener
        // capture it and map the tapped index back to its label.
        String[] finalAlertMenu = alertMenu;
        builder.setItems(alertMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doNext(finalAlertMenu[i], createdTime, positon, html);
            }
        });
        builder.show();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered, so EventBus does not throw here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dbOpenHelper.close();
    }

    private float touchStartX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches every touch before the views get it; the event is always passed on to super
        // afterwards.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                float touchEndX = ev.getX();
                // A rightward drag of over 200 pixels on the first folder closes the activity,
                // e.g. down at x 100 and up at x 350 gives 250.
                if (touchEndX - touchStartX > 200 && activity_main2_vp.getCurrentItem() == 0) {
                    finish();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
