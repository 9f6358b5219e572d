/*
 * Shows the notes in the recycle bin and lets the user restore a note, delete it for good, empty
 * the whole bin or open search over it. initData opens one readable database, loads the first page
 * of notes into the NoteAdapter and appends further pages as the list is scrolled. A restore, a
 * delete or a search result instead reloads the whole bin and sets currentPage to pageNum, so
 * paging stops. isEmptyData runs after each change to switch between the list and the empty-state
 * image. Every callback shares the same database handle, which onDestroy closes.
 */
package app.kai.colornote.Activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.kai.colornote.Adapter.NoteAdapter;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.R;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.StatusUtils;

import java.io.File;
import java.util.List;

public class RecycleActivity extends BaseActivity implements View.OnClickListener, MyClickListener {


    private ImageButton recyle_clear, recycle_back_home;
    private ListView recyle_note_lv;
    /**
     * Snapshot of the recycled notes; the clear action reads it again just before clearing, so
     * each note's create time and content can still name the files to delete.
     */
    private List<Note> AllList;
    /**
     * Rows shown by noteAdapter: grown page by page on scroll, or replaced by the full recycle
     * list after a restore, a delete or a search.
     */
    private List<Note> totalList;
    private NoteDao notedao;
    private DbOpenHelper dbOpenHelper;
    private SQLiteDatabase db;
    private NoteAdapter noteAdapter;
    private int paper;
    private int pageSize = 10;
    /**
     * 1-based page counter; the scroll listener appends pages only while it is below pageNum.
     */
    private int currentPage = 1;
    private int total;
    private int pageNum;
    private LinearLayout recycle_ll_box;
    private RelativeLayout recycle_rl_header;
    private LinearLayout recycle_ll;
    private LinearLayout recycle_image_ll;
    private TextView recycle_title;
    private MyUtils myUtils;
    private ImageButton recyle_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notedao = new NoteDao(this);
        myUtils = new MyUtils();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(this, true);
        // From API 23 the content root is told to fit system windows, unless isUseFullScreenMode
        // says otherwise; here it returns false, so this applies whenever the root child exists.
        if (Build.VERSION.SDK_INT >= 23) {
            View child = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            if (child != null && !isUseFullScreenMode()) {
                child.setFitsSystemWindows(true);
            }
        }
        setAllowScreenRoate(false);


    }

    @Override
    protected int initLayout() {
        return R.layout.activity_recycle;
    }

    @Override
    protected void initView() {

        recycle_ll_box = findViewById(R.id.recycle_ll_box);
        recycle_rl_header = findViewById(R.id.recycle_rl_header);
        recycle_ll = findViewById(R.id.recycle_ll);
        recycle_image_ll = findViewById(R.id.recycle_image_ll);

        recyle_search = findViewById(R.id.recyle_search);
        recyle_clear = findViewById(R.id.recyle_clear);
        recyle_note_lv = findViewById(R.id.recyle_note_lv);
        recycle_back_home = findViewById(R.id.recycle_back_home);
        recycle_title = findViewById(R.id.recycle_title);
    }

    @Override
    protected void initData() {
        recyle_search.setOnClickListener(this);
        recyle_clear.setOnClickListener(this);
        recycle_back_home.setOnClickListener(this);
        dbOpenHelper = new DbOpenHelper(this);
        notedao = new NoteDao(this);

        // Kept open for the whole activity because the scroll listener, the dialogs and
        // onActivityResult all query it; onDestroy closes it.
        db = dbOpenHelper.getReadableDatabase();
        AllList = notedao.getList(db, "note", 1);

        total = notedao.getCount(db, "note");
        // The double cast keeps the division fractional so a partial last page counts: 20 notes
        // give 2 pages, 21 give ceil(2.1) = 3.
        pageNum = (int) Math.ceil((double) total / pageSize); // 计算总页数

        // currentPage starts at 1, so entering the screen loads the first page of 10.
        if (currentPage == 1) {
            totalList = notedao.getListByCurrentPage(db, "note", currentPage, pageSize, 1, "");
        }

        // Sets list or empty-state visibility from the recycle count before any rows are bound.
        isEmptyData();

        noteAdapter = new NoteAdapter(this, totalList, this);
        recyle_note_lv.setAdapter(noteAdapter);

        // 监听滑动事件
        recyle_note_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Values 1 and 0 are AbsListView's touch-scroll and idle states, so a page is
                // fetched each time a drag starts or the list comes to rest; with pageNum 3, at
                // most two more pages are appended.
                if (1 == scrollState || scrollState == 0) {
                    if (currentPage < pageNum) {
                        currentPage++;
                        totalList.addAll(notedao.getListByCurrentPage(db, "note", currentPage, pageSize, 1, ""));
                        noteAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        recyle_note_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                showMenu(position);

            }
        });

    }

    /**
     * Confirm passes the note's create time and content to MyUtils.deleteNoteForever; the other
     * button moves the note out of the bin by setting its flag to 0 and flags the change in
     * Constant.isChanged.
     */
    private void showMenu(int position) {

        CommomDialog dialog = new CommomDialog(this, R.style.dialogs, "还原或彻底删除？\n取消操作请点击弹窗外部", new CommomDialog.OnCloseListener() {

            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    Toast.makeText(RecycleActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // position is read from totalList before that list is replaced below, so it
                    // still names the row that was tapped.
                    MyUtils.deleteNoteForever(RecycleActivity.this, notedao, totalList.get(position).getCreate_time(), totalList.get(position).getContent());
                }
                if (!confirm) {
                    dialog.dismiss();
                    notedao.moveInOrOut2Recycle("note", totalList.get(position).getCreate_time(), 0);
                    Constant.isChanged = "y";
                    Toast.makeText(RecycleActivity.this, "还原成功", Toast.LENGTH_SHORT).show();

                }

                // Runs after the database change, so a bin that is now empty switches to the
                // empty-state image.
                isEmptyData();

                // Reloads every recycled note in one query, replacing the paged list.
                totalList = notedao.getList(db, "note", 1);
                currentPage = pageNum; // 已加载全部，滑动时不再追加分页
                noteAdapter.updateNoteList(totalList);


            }
        });
        dialog.setTitle("操作提示").show();
        // Tapping outside closes the dialog without restoring or deleting, as its message tells
        // the user.
        dialog.setCanceledOnTouchOutside(true);

        MyUtils.setDialogMode(dialog);
    }


    //事件处理
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.recycle_back_home:
                finish();
                break;
            // Empties the bin after a second confirmation, then removes each cleared note's files.
            case R.id.recyle_clear:

                CommomDialog dialog = new CommomDialog(this, R.style.dialogs, "清空回收站？此操作不可逆！", new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();

                            // 重新读取回收站中的笔记，避免删除已还原笔记的文件
                            AllList = notedao.getList(db, "note", 1);
                            // The rows are cleared before the loop, but AllList was read first, so
                            // the loop still has each note's create time and content to find its
                            // files.
                            notedao.clearRecycle(db, "note", 1);
                            for (int i = 0; i < AllList.size(); i++) {

                                MyUtils.deleteAllImage(AllList.get(i).getContent());   // 同步删除，其他类型的文件
                                MyUtils.deleteMusicAndVideo(AllList.get(i).getContent());

                                // 获取文件路径
                                String updir = FileUtils.getDiskFilesDir(RecycleActivity.this);
                                // Per-note folder in internal storage named by create time; the
                                // existence check skips notes that have none.
                                String delFile2 = getFilesDir()+File.separator+AllList.get(i).getCreate_time();
                                if (FileUtils.isFolderExist(delFile2)) {
                                    FileUtils.deleteFile(delFile2);
                                }
                                Log.d("要删除的缩略图", delFile2 + AllList.size());
                                // Second per-note folder, under the disk files directory's note
                                // subfolder, keyed by the same create time.
                                String delFile = updir + File.separator + "note" + File.separator + AllList.get(i).getCreate_time();
                                if (FileUtils.isFolderExist(delFile)) {
                                    FileUtils.deleteFile(delFile);
                                }
                            }
                            isEmptyData();
                            Toast.makeText(RecycleActivity.this, "已清空笔记", Toast.LENGTH_SHORT).show();
                        }
                        if (!confirm) {
                            dialog.dismiss();
                        }
                    }
                });

                dialog.setButtonText("清空", "取消").show();
                dialog.setCanceledOnTouchOutside(true);

                MyUtils.setDialogMode(dialog);      // 设置dialog宽度和位置
                break;
            // Opens search with extra index "1" and request code 2; results come back through
            // onActivityResult.
            case R.id.recyle_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("index", "1");
                startActivityForResult(intent, 2);
                break;
        }
    }

    private void deleteAllFile() {

        for (int i = 0; i < AllList.size(); i++) {
            FileUtils.deleteFile(FileUtils.getDiskFilesDir(RecycleActivity.this) + File.separator + "note" + File.separator + totalList.get(i).getCreate_time());
        }
    }


    /**
     * Acts on resultCode 2 whatever the requestCode, reloading the full recycle list and stopping
     * further paging as showMenu does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2) {

            totalList = notedao.getList(db, "note", 1);
            currentPage = pageNum; // 已加载全部，滑动时不再追加分页
            noteAdapter.updateNoteList(totalList);
        }
    }

    /**
     * Counts notes with recycle flag 1: zero hides the list, search and clear buttons and shows
     * the empty-state image; any other count does the reverse.
     */
    public void isEmptyData() {
        if (notedao.geRecyCount(db, "note", 1) == 0) {
            recycle_ll.setVisibility(View.GONE);
            recycle_image_ll.setVisibility(View.VISIBLE);
            recyle_search.setVisibility(View.GONE);
            recyle_clear.setVisibility(View.GONE);
        } else {
            recycle_ll.setVisibility(View.VISIBLE);
            recyle_search.setVisibility(View.VISIBLE);
            recyle_clear.setVisibility(View.VISIBLE);
            recycle_image_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the chosen theme each time the activity becomes visible; an empty appThemeName
     * leaves the layout's own colours. The "dark" theme gets a fixed dark box background, and any
     * other theme gets the defaultGray resource.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!Constant.appThemeName.equals("")) {
            recycle_rl_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeStatusColor(this);
            MyUtils.changeAppColor(recycle_title, recycle_back_home, Constant.appThemeColor2);
            recyle_search.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Constant.appThemeColor2)));
            recyle_clear.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Constant.appThemeColor2)));
            if (Constant.appThemeName.equals("dark")) {
                recycle_ll_box.setBackgroundColor(Color.parseColor("#1b1b1b"));
            } else {
                recycle_ll_box.setBackgroundColor(ContextCompat.getColor(this, R.color.defaultGray));
            }
        }
    }

    @Override
    public void clickListener(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in initData; nothing may query db after this.
        db.close();
    }

    protected boolean isUseFullScreenMode() {
        return false;
    }


}
