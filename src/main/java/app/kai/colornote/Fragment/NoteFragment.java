/*
 * Shows the main list of notes from a local SQLite database, loading it into a ListView page by
 * page as the user scrolls and opening a note's editor when a row is tapped. initData opens the
 * database, sets up the note file directories and loads the first page. initView wires the list,
 * the header buttons, the left-swipe gesture and two bottom sheets. A per-row menu, reached
 * through the adapter's clickListener callback, can copy, pin, move, share or delete a note. A
 * local broadcast, an EventBus message, flags in Constant checked in onStart, and pinning all
 * reload the first page through refFirstData.
 */
package app.kai.colornote.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.solver.state.State;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.kai.colornote.Activitys.BackupActivity;
import app.kai.colornote.Activitys.FolderActivity;
import app.kai.colornote.Activitys.MainActivity2;
import app.kai.colornote.Activitys.NewFolderActivity;
import app.kai.colornote.Activitys.NoteActivity;
import app.kai.colornote.Activitys.SearchActivity;
import app.kai.colornote.Activitys.TagActivity;
import app.kai.colornote.Adapter.FolderAdapter;
import app.kai.colornote.Adapter.NoteAdapter;
import app.kai.colornote.Class.EventMessage;
import app.kai.colornote.Class.MyGestureListener;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.Folder;
import app.kai.colornote.Dao.FolderDao;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.R;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.HtmlUtils;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.ScreenUtil;

import cc.shinichi.library.tool.ui.ToastUtil;

import com.github.xiaofeidev.round.RoundImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.tools.ToastUtils;
import com.tamsiree.rxkit.TLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteFragment extends BaseFragment implements View.OnClickListener, MyClickListener, View.OnLongClickListener {
    public static HashMap<Integer, String> groupMap = new HashMap<>();
    public static HashMap<Integer, Integer> noteCountMap = new HashMap<>();
    /**
     * Set in initData to the files directory plus "note" and a trailing separator; the row click
     * and moveAllFiles rely on that trailing separator.
     */
    public static String noteDir = "";
    public static String MDFileDir = "";
    public static String cacheDir = "";
    private BottomSheetDialog bottomSheetFolderDialog;
    private GridView bottomsheet_folder_gridview;
    private ScrollView bottomsheet_folder_scroll;
    private WebView bottomsheet_viewnote_webview;
    LocalBroadcastManager broadcastManager;
    /**
     * Row count of the ngroup table from getFolderData; the left swipe opens the folder screen
     * only when it is above zero.
     */
    private int count;
    /**
     * Holds the create_time of the note whose row menu was opened last, not a list index; the
     * folder sheet's reset button moves that note.
     */
    private Long currentPosition;
    private int currentPosition2;
    private SQLiteDatabase db;
    private DbOpenHelper dbOpenHelper;
    private GestureDetector detector;
    private ArrayList<String> emptyFolder;
    private TextView fgm_note_folder;
    private ConstraintLayout fgm_note_header;
    private ScrollView fgm_note_sv;
    private TextView fgm_note_tags;
    private TextView fgm_note_title;
    int fileLength;
    String[] fileName;
    private FolderAdapter folderAdapter;
    private FolderDao folderDao;
    private ConstraintLayout folder_nodata;
    private List<Folder> folders;
    private List<Folder> folders2;
    private ImageButton frg_note_backup;
    private RelativeLayout frg_note_container;
    private ImageButton frg_note_group;
    private LinearLayout frg_note_image_ll;
    private ListView frg_note_lv;
    private RoundImageView frg_note_new;
    private ImageButton frg_note_search;
    String note;
    private NoteAdapter noteAdapter;
    private NoteDao notedao;
    /**
     * Page count, ceil(total / pageSize): for example 40 notes at 15 per page gives 3, and the
     * same 40 at 8 per page gives 5.
     */
    private int pageNum;
    private String paperIndex;
    private int total;
    private List<Note> totalList;
    private BottomSheetDialog viewNoteBottomSheetDialog;
    /**
     * Starts at 15 for the first load in initData; refFirstData overwrites it, so pages loaded on
     * later scrolls use the new size.
     */
    private int pageSize = 15;
    private int currentPage = 1;
    private int paper = 0;
    /**
     * True while the list is scrolled to its last row; only then does a tap on the header scroll
     * back to the top.
     */
    private Boolean atBottom = false;
    private String[] gourpsTitle = {"bottomsheet_group1_title", "bottomsheet_group2_title", "bottomsheet_group3_title", "bottomsheet_group4_title", "bottomsheet_group5_title", "bottomsheet_group6_title", "bottomsheet_group7_title", "bottomsheet_group8_title"};
    private String[] groupText = {"bottomsheet_group1_text", "bottomsheet_group2_text", "bottomsheet_group3_text", "bottomsheet_group4_text", "bottomsheet_group5_text", "bottomsheet_group6_text", "bottomsheet_group7_text", "bottomsheet_group8_text"};
    String folderPath = "";
    Timer updateDbTimer = new Timer();
    /**
     * While true, row taps do not open a note. setSwipe sets it, and onStart and onPause clear it,
     * so a swipe is not also taken as a tap.
     */
    private boolean disablePressed = false;
    /**
     * Listens for the local "note" action; registered in onCreate and unregistered in onDetach.
     */
    private BroadcastReceiver noteChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("change");
            //有数据更新的时候才进行数据更新
            if (type.equals("yes")) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads from page one with 8 rows per page, discarding any pages already
                        // appended.
                        refFirstData(8);
                    }
                });
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here rather than in onStart, so the receiver and the EventBus
        // subscriber stay active while the fragment is stopped.
        registerReceiver();
        EventBus.getDefault().register(this);
    }

    @Override
    protected Object getContentLayout() {
        return View.inflate(getContext(), R.layout.fragment_note_list, null);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        frg_note_container = (RelativeLayout) contentView.findViewById(R.id.frg_note_container);
        frg_note_search = (ImageButton) contentView.findViewById(R.id.frg_note_search);
        frg_note_backup = (ImageButton) contentView.findViewById(R.id.frg_note_backup);
        fgm_note_header = (ConstraintLayout) contentView.findViewById(R.id.fgm_note_header);
        fgm_note_title = (TextView) contentView.findViewById(R.id.fgm_note_title);
        fgm_note_folder = contentView.findViewById(R.id.fgm_note_folder);
        fgm_note_tags = contentView.findViewById(R.id.fgm_note_tags);
        frg_note_new = (RoundImageView) contentView.findViewById(R.id.frg_note_new);
        frg_note_new.setOnClickListener(this);
        frg_note_new.setOnLongClickListener(this);
        fgm_note_header.setOnClickListener(this);
        fgm_note_folder.setOnClickListener(this);
        fgm_note_tags.setOnClickListener(this);
        frg_note_search.setOnClickListener(this);
        frg_note_backup.setOnClickListener(this);
        frg_note_lv = (ListView) contentView.findViewById(R.id.fgm_note_lv);
        fgm_note_sv = contentView.findViewById(R.id.fgm_note_sv);
        frg_note_image_ll = contentView.findViewById(R.id.frg_note_image_ll);
        // noteAdapter is built in initData; if initData has not run yet, the list gets a null
        // adapter here.
        frg_note_lv.setAdapter(noteAdapter);
        createBottomSheetFolder();
        createBottomSheetViewNote();
        MyGestureListener listener = new MyGestureListener(getActivity());
        // The swipe listener is attached to the list only while it is visible; isEmptyData
        // attaches another one to the empty-state scroll view.
        if (frg_note_lv != null && frg_note_lv.getVisibility() == View.VISIBLE) {
            frg_note_lv.setOnTouchListener(listener);
            setSwipe(listener);
        }
        frg_note_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getActivity(), "点击笔记时间可出现操作选项", Toast.LENGTH_LONG).show();
                return true;
            }
        });
        frg_note_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        MyUtils.fadeIn(frg_note_new, 400);
                        break;//滚动停止时
                    case SCROLL_STATE_TOUCH_SCROLL:
                        MyUtils.fadeOut(frg_note_new, 400);
                        break;
                    case SCROLL_STATE_FLING:

                        break;
                }
                //判断滚动到底部
                if (view.getLastVisiblePosition() == view.getCount() - 1 && totalList.size() >= 12) {
                    atBottom = true;

                    fgm_note_title.setText("点我回到顶部");
                    fgm_note_header.setClickable(true);
                    fgm_note_header.setFocusable(true);

                } else {
                    atBottom = false;
                    fgm_note_title.setText("笔记");
                    fgm_note_header.setClickable(false);
                    fgm_note_header.setFocusable(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                frg_note_lv.setEnabled(true);
                //判断不是第一条并且没有显示全部
                if (firstVisibleItem >= 1) {
                    if (currentPage < pageNum) {
                        currentPage++;
                        totalList.addAll(notedao.getListByCurrentPage(db, "note", currentPage, pageSize, 0, ""));
                        noteAdapter.notifyDataSetChanged();
                    }

                }

            }
        });
        frg_note_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!disablePressed) {
                    // Builds the note's own image folder from its create_time. For example, with
                    // create_time 1700000000000, noteFolder ends in "/note/1700000000000", date is
                    // "1700000000000", and content paths containing "/note/1700000000000/" are
                    // rewritten to "/note/".
                    String noteFolder = noteDir + totalList.get(position).getCreate_time();
                    int index = noteFolder.lastIndexOf("/");
                    String date = noteFolder.substring(index + 1);
                    String folder2 = "/note/" + date + "/";
                    String con = totalList.get(position).getContent();
                    con = con.replaceAll(folder2, "/note/");
                    // If that per-note folder still exists, its files are moved up into noteDir so
                    // the rewritten paths point at real files.
                    if (FileUtils.isFolderExist(noteFolder)) {
                        moveAllFiles(noteFolder);
                    }
                    Intent intent = new Intent(getContext(), NoteActivity.class);
                    //发送笔记数据
                    Long time = totalList.get(position).getCreate_time();
                    // A missing or empty stored title is sent to the editor as the placeholder
                    // "标题".
                    if (notedao.getTitle(time) == null || notedao.getTitle(time).equals("")) {
                        intent.putExtra("titles", "标题");
                    } else {
                        intent.putExtra("titles", totalList.get(position).getTitle());
                    }
                    intent.putExtra("note", con);
                    intent.putExtra("create_time", "" + totalList.get(position).getCreate_time());
                    intent.putExtra("update_time", "" + totalList.get(position).getUpdate_time());
                    paperIndex = "" + totalList.get(position).getPaper();
                    intent.putExtra("paper", paperIndex);
                    intent.putExtra("top", totalList.get(position).getTop() + "");
                    // The result of request codes 666 and 1 is not read here; onActivityResult
                    // only calls the superclass.
                    startActivityForResult(intent, 666);
                }
            }
        });
    }

    private void setSwipe(MyGestureListener listener) {
        // Row taps are blocked from the moment a swipe listener is installed until onStart or
        // onPause clears the flag.
        disablePressed = true;
        listener.setSwipeGestureCallBack(new MyGestureListener.SwipeGestureCallBack() {
            @Override
            public void onSwipe(State.Direction direction) {
                // Only a left swipe acts; the direction is compared by its lowercased name.
                if (direction.toString().toLowerCase(Locale.ROOT).equals("left")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MainActivity2.class);
                    // With at least one folder, the folder list and the ids of folders that have
                    // no notes go to MainActivity2. With none, the same intent is retargeted to
                    // NewFolderActivity after a toast.
                    if (count > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list1", (Serializable) folders2);
                        intent.putExtras(bundle);
                        emptyFolder = getEmptyFolder(folders2);
                        if (emptyFolder != null && emptyFolder.size() > 0) {
                            intent.putExtra("emptyFolder", emptyFolder);
                        }
                    } else {
                        new ToastUtil()._short(getActivity(), "请先创建一个分组");
                        intent.setClass(getActivity(), NewFolderActivity.class);
                    }

                    startActivity(intent);
                    // Disables whichever of the list or the empty-state scroll view is showing, so
                    // it takes no input while the next screen opens; onPause and onScroll enable
                    // it again.
                    if (frg_note_lv.getVisibility() == View.VISIBLE) {
                        frg_note_lv.setEnabled(false);
                    } else {
                        fgm_note_sv.setEnabled(false);
                    }

                }

            }
        });
    }

    /**
     * Collects, as strings, the ids of folders whose note count is zero. It returns null rather
     * than an empty list when there are none, so callers must check for null.
     */
    private ArrayList<String> getEmptyFolder(List<Folder> folders) {
        ArrayList<String> emptyFolder = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            int count = notedao.getCount("note", "*", "groups_id", folders2.get(i).get_id());
            if (count == 0) {
                emptyFolder.add(folders2.get(i).get_id() + "");
            }
        }

        return emptyFolder.size() > 0 ? emptyFolder : null;
    }

    /**
     * Moves every file from a note's own subfolder into the shared noteDir and then deletes the
     * subfolder. A file with the same name already in noteDir meets whatever FileUtils.moveFile
     * does in that case.
     */
    private void moveAllFiles(String noteFolder) {
        ArrayList<String> imgPath = FileUtils.getAllFileName(noteFolder);

        for (int i = 0; i < imgPath.size(); i++) {
            FileUtils.moveFile(noteFolder + "/" + imgPath.get(i), noteDir);
        }
        FileUtils.deleteFile(noteFolder);
    }

    /**
     * DrawableCompat.wrap is applied before setting the tint, so the tint list also takes effect
     * on API levels without native drawable tinting.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dbOpenHelper = new DbOpenHelper(getActivity());
        notedao = new NoteDao(getActivity());
        // One readable database handle is opened here and reused by every query in this fragment.
        db = dbOpenHelper.getReadableDatabase();
        noteDir = FileUtils.getDiskFilesDir(getActivity()) + File.separator + "note" + File.separator;
        MDFileDir = FileUtils.getDiskFilesDir(getActivity()) + File.separator + "md" + File.separator;
        // getExternalCacheDir can return null when external storage is unavailable, which would
        // throw here.
        cacheDir = getContext().getExternalCacheDir().getPath() + File.separator;
        if (!FileUtils.isFolderExist(noteDir)) {
            FileUtils.makeFolders(noteDir);
        }
        // Drops the "groups" table whenever it exists; folder data is read from "ngroup" instead.
        if (NoteDao.tableExists(db, "groups")) {
            notedao.deleteTable(db, "groups");
        }
        total = notedao.getCount(db, "note");
        // Paging state for the first load uses pageSize 15, so at most 15 notes are fetched before
        // any scrolling.
        pageNum = (int) Math.ceil((double) total / pageSize);
        if (currentPage == 1) {
            totalList = notedao.getListByCurrentPage(db, "note", currentPage, pageSize, 0, "");
        }
        noteAdapter = new NoteAdapter(getActivity(), totalList, this);

        // The folder-id migration runs only while Constant.needUpdateFolder is false, and
        // updateDbFolder sets it to true, so it runs at most once until something resets the flag.
        if (!Constant.needUpdateFolder) {
            updateDbFolder();
        }
        if (notedao.getCount(db, "ngroup") > 0) {
            getFolderData();
        }
    }

    private void getFolderData() {
        count = notedao.getCount(db, "ngroup");
        emptyFolder = new ArrayList<>();
        if (count > 0) {
            folderDao = new FolderDao(getActivity());
            folders2 = folderDao.getFolder();
        }
    }

    /**
     * Fills in folder ids on notes, first in bulk for notes that already have a folder and then
     * for notes without one. It only does this when the ngroup table exists and at least one note
     * is stored, but it marks the work done in either case.
     */
    void updateDbFolder() {
        if (NoteDao.tableExists(db, "ngroup") && notedao.getCount(db, "note") > 0) {
            List<String> folders = notedao.getFolderInNote();
            if (folders != null && folders.size() >= 1) {
                notedao.updateFolderId(folders);//批量更新有分组的笔记folderId
            }
            notedao.onlyUpdateFolderId();//单独更新无分组的笔记folderId
        }
        Constant.needUpdateFolder = true;//标记已经更新过一次FolderId
    }

    /**
     * Returns a new list keeping the first occurrence of each element in order, comparing with
     * equals; [a, b, a] becomes [a, b]. Each contains call scans the new list, so cost grows with
     * the square of the size.
     */
    public static ArrayList removeDuplicate2(ArrayList list) {
        ArrayList newlist = new ArrayList(list.size());

        for (int i = 0; i < list.size(); i++) {
            if (!newlist.contains(list.get(i)))
                newlist.add(list.get(i));
        }

        return newlist;

    }

    /**
     * Switches between the note list and the empty-state view, based on the count of notes with
     * recycle flag 0. The empty-state view gets its own swipe listener so the left swipe still
     * works with no notes.
     */
    private void isEmptyData() {

        if (notedao.geRecyCount(db, "note", 0) == 0) {
            frg_note_lv.setVisibility(View.GONE);
            frg_note_image_ll.setVisibility(View.VISIBLE);
            fgm_note_sv.setVisibility(View.VISIBLE);
            if (fgm_note_sv != null) {
                MyGestureListener listener = new MyGestureListener(getActivity());
                fgm_note_sv.setOnTouchListener(listener);
                setSwipe(listener);
            }
        } else {
            frg_note_lv.setVisibility(View.VISIBLE);
            frg_note_image_ll.setVisibility(View.GONE);
            fgm_note_sv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frg_note_backup:
                startActivity(new Intent(getActivity(), BackupActivity.class));

                break;
            case R.id.frg_note_search:
                // The search button only opens search when the note table has rows; otherwise it
                // shows a toast asking for a note first.
                if (notedao.getCount(db, "note") == 0) {
                    Toast.makeText(getActivity(), "暂时没有可搜索的笔记,快去写点东西吧~", Toast.LENGTH_LONG).show();
                } else {
                    gotoSearchPage();
                }
                break;
            case R.id.frg_note_new:
                startActivityForResult(new Intent(getActivity(), NoteActivity.class), 1);
                break;
            case R.id.fgm_note_folder:
                gotoFolderPage();
                break;
            case R.id.fgm_note_tags:
                startActivity(new Intent(getAppActivity(), TagActivity.class));
                break;
            case R.id.fgm_note_header:
                gotoTop();
                break;
            default:
                break;
        }
    }

    private void gotoSearchPage() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("index", "0");
        startActivity(intent);
    }

    void gotoFolderPage() {
        // With no folders, the user is sent to create one; otherwise the folder screen opens with
        // both transition animations turned off.
        if (notedao.getCount(db, "ngroup") <= 0) {
            new ToastUtil()._short(getActivity(), "请先创建一个分组");
            startActivity(new Intent(getActivity(), NewFolderActivity.class));
        } else {
            startActivity(new Intent(getActivity(), MainActivity2.class));
            getActivity().overridePendingTransition(0, 0);
        }
    }

    private void gotoTop() {
        // The header is clickable only after the list reaches its bottom, and this check keeps
        // taps at other times from doing anything.
        if (atBottom) {
            frg_note_lv.smoothScrollToPosition(0);
            resetTitle();
        }
    }

    /**
     * Restores the header to its default title and makes it unclickable; shared by gotoTop, the
     * scroll listener and refFirstData.
     */
    private void resetTitle() {
        fgm_note_title.setText("笔记");
        atBottom = false;
        fgm_note_header.setClickable(false);
        fgm_note_header.setFocusable(false);
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back from a delete or a restore shows the empty state or
        // the list as the data now requires.
        isEmptyData();
        disablePressed = false;
        // Theme colours are applied only when a theme name is set. Color.parseColor throws on a
        // malformed colour string, so Constant.appThemeColor and appThemeColor2 must hold valid
        // colour strings.
        if (!Constant.appThemeName.equals("")) {
            MyUtils.changeStatusColor(getActivity());
            fgm_note_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeTextColor(fgm_note_title, Constant.appThemeColor2);
            MyUtils.changeTextColor(fgm_note_folder, Constant.appThemeColor2);
            MyUtils.changeTextColor(fgm_note_tags, Constant.appThemeColor2);
            frg_note_search.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Constant.appThemeColor2)));
            frg_note_backup.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Constant.appThemeColor2)));
            if (Constant.appThemeName.equals("dark")) {
                frg_note_container.setBackgroundColor(Color.parseColor("#1b1b1b"));
            } else {
                frg_note_container.setBackgroundColor(Color.parseColor("#f4f5f7"));
            }
        }
        // Constant.isChanged set to "y" by another screen causes a reload from page one when this
        // fragment becomes visible; the flag is cleared so the reload happens once.
        if (Constant.isChanged.equals("y")) {
            if(Constant.restore){
                Constant.restore=false;
            }

            refFirstData(8);
            Constant.isChanged = "";
        }
        // Removes the whole files-dir folder for Constant.createTime when the last edited note was
        // left empty.
        if (Constant.isEmpty.equals("y")) {
            new MyUtils().delFilesDir(getAppActivity().getFilesDir().getAbsolutePath() + File.separator + Constant.createTime);
            Constant.isEmpty = "";
        }
        // Deletes, on a background thread, each image in the note's folder whose file name no
        // longer appears in the saved note text. For example, if the folder holds a.jpg and b.jpg
        // and the text contains only "a.jpg", b.jpg is removed.
        if (!Constant.note.equals("") && Constant.emptyImage.equals("y")) {
            String noteDir = FileUtils.getDiskFilesDir(getActivity()) + File.separator + "note" + File.separator + Constant.createTime;
            File file = new File(noteDir);
            note = Constant.note;
            if (file.length() != 0) {
                // File.list returns null if the path is not a readable directory; the loop's
                // length comes from that array.
                fileName = file.list();
                fileLength = fileName.length;
                // 在后台删除笔记中已不再引用的图片文件
                ExecutorService s = Executors.newCachedThreadPool();
                s.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < fileLength; i++) {
                            String fileName2 = fileName[i];
                            folderPath = FileUtils.getDiskFilesDir(getActivity());
                            if (!note.contains(fileName2)) {
                                folderPath = folderPath + File.separator + "note" + File.separator + Constant.createTime + File.separator;
                                FileUtils.deleteFile(folderPath + fileName2);
                                folderPath = "";
                            }
                        }
                    }
                });
            }
            Constant.emptyImage = "";
        }
        notedao.deleteAll("note");
        if (Constant.isDeleteColor.equals("y")) {
            deleteColorFile();
        }


        super.onStart();
    }

    /**
     * Deletes the file in the app's files directory named after Constant.createTime.
     */
    private void deleteColorFile() {
        String fileName = Constant.createTime + "";
        File file = new File(getContext().getFilesDir(), fileName);
        FileUtils.deleteFile(file.getAbsolutePath());
    }

    /**
     * Dispatches on the menu label itself, so each case string must match the labels built in
     * showListMenuDialog exactly.
     */
    private void doNext(String action, final Long createdTime, final int position, final String note) {
        switch (action) {
            case "复制ID":
                MyUtils.copy(createdTime + "", getAppActivity());
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case "移动分组":
                showFolderDialog(createdTime);
                break;
            case "分享文字":
                MyUtils.shareNote2Text(getActivity(), note, notedao.getTitle(createdTime));
                break;
            case "删除笔记":
                String text2 = "";
                // The confirmation text shows at most the first 24 characters of the note body.
                if (note.length() > 24)
                    text2 = note.substring(0, 24);
                else
                    text2 = note;
                MyUtils.deleteNoteDialog(getActivity(), notedao, "是否删除笔记 " + text2 + " ?", createdTime, note, "deleteTemp", "笔记已移入回收站", position, frg_note_lv, totalList, noteAdapter);
                break;
            case "永久删除":
                String text3 = "";
                if (note.length() > 24)
                    text3 = note.substring(0, 24);
                else
                    text3 = note;
                MyUtils.deleteNoteDialog(getActivity(), notedao, "永久删除笔记 " + text3 + " ？此操作不可逆!!", createdTime, note, "deleteForever", "删除成功", position, frg_note_lv, totalList, noteAdapter);
                break;
            case "置顶笔记":
                // Pinning stores the current time as the note's top value, and unpinning restores
                // DbOpenHelper.defaulTop; topNote then reloads the first page.
                topNote(createdTime, new Date().getTime());
                break;
            case "取消置顶":
                topNote(createdTime, DbOpenHelper.defaulTop);
                break;
        }
    }

    /**
     * Each call fetches a fresh folder list and adapter. The folder holding the note has "当前分组："
     * prefixed to its name in that in-memory list only, and only when the note's group is not the
     * default.
     */
    private void showFolderDialog(final Long createdTime) {
        folderDao = new FolderDao(getActivity());
        folders = folderDao.getFolder();
        if (folderDao.getFolderCount() > 0) {
            bottomsheet_folder_scroll.setVisibility(View.VISIBLE);
            folder_nodata.setVisibility(View.GONE);
            folderAdapter = new FolderAdapter(getActivity(), folders);
            Long currentGroupId = Long.valueOf(notedao.getCurrentGroupId("note", createdTime));
            if (currentGroupId.longValue() != DbOpenHelper.defaulGroupId.longValue()) {
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).get_id().equals(currentGroupId)) {
                        String folderTitle = folders.get(i).getName();
                        folders.get(i).setName("当前分组：" + folderTitle);
                    }
                }
            }
            bottomsheet_folder_gridview.setAdapter(folderAdapter);
            bottomsheet_folder_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped folder's id comes from the same list the adapter shows, so grid
                    // positions line up with folders.
                    changeNoteFolder(createdTime, folders.get(position).get_id(), true, "笔记移动分组成功");
                    TLog.e("defaulGroupId2001", createdTime);
                    TLog.e("defaulGroupId2001", folders.get(position).get_id());
                    bottomSheetFolderDialog.dismiss();
                }
            });
            bottomSheetFolderDialog.show();
        } else {
            NoteActivity.showToast(getAppActivity(), "暂无笔记分组", 1);
        }
    }

    /**
     * Writes the note's new folder id; the message is shown as a toast only when refresh is true,
     * and the visible list is not reloaded here.
     */
    private void changeNoteFolder(Long createTime, Long folderId, boolean refresh, String message) {
        notedao.updateFolder2(createTime, folderId);
        if (refresh) {
            NoteActivity.showToast(getActivity(), message, 1);
        }
    }

    /**
     * Deletes the note row, then its image folder under note/ and the file in the files directory
     * named by its create_time, then reloads the full list.
     */
    private void deleteNote(Long createdTime) {
        notedao.deleteNote("note", createdTime);
        String noteDir = FileUtils.getDiskFilesDir(getActivity()) + File.separator + "note" + File.separator + createdTime;
        if (new File(noteDir).exists()) {
            FileUtils.deleteFile(noteDir);
        }
        FileUtils.deleteFile(getActivity().getFilesDir() + File.separator + createdTime);
        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
        refreshDb();

    }

    private void move2recycle(Long createdTime) {
        // Sets the note's recycle flag to 1 and rechecks the empty state without reloading the
        // list.
        notedao.moveInOrOut2Recycle("note", createdTime, 1);
        Toast.makeText(getContext(), "笔记已移入回收站", Toast.LENGTH_SHORT).show();
        isEmptyData();
    }

    private void refreshDb() {
        // Loads every note with recycle flag 0 at once, without paging, and hands the list to the
        // existing adapter.
        totalList = notedao.getList(db, "note", 0);
        noteAdapter.updateNoteList(totalList);
        isEmptyData();
    }

    private void topNote(Long createTime, Long top) {
        // Any pin change reloads from page one, with 8 rows per page, so the new order is shown.
        notedao.setTop(top, createTime);
        refFirstData(8);
    }

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("note");
        broadcastManager.registerReceiver(noteChangeReceiver, intentFilter);
    }

    /**
     * 与Activity解除绑定
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the timer and unregisters the receiver set up in onCreate, so no broadcasts
        // reach a detached fragment.
        if (updateDbTimer != null) {
            updateDbTimer.cancel();
        }
        broadcastManager.unregisterReceiver(noteChangeReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Restarts paging at page one with the given page size and builds a new adapter on a fresh
     * list. A new adapter is needed because totalList is replaced, not changed in place. With 20
     * notes and size 8, pageNum becomes 3 and later scrolls fetch 8 rows per page.
     */
    public void refFirstData(int size) {
        pageSize = size;
        currentPage = 1;
        total = notedao.getCount(db, "note");
        pageNum = (int) Math.ceil((double) total / pageSize);
        noteAdapter=null;
        totalList = notedao.getListByCurrentPage(db, "note", currentPage, pageSize, 0, "");
        noteAdapter = new NoteAdapter(getActivity(), totalList, this);
        frg_note_lv.setAdapter(noteAdapter);
        // Jumps to the first row and clears the back-to-top header, since the old scroll position
        // no longer matches the new data.
        frg_note_lv.setSelection(0);
        resetTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计của fragment
        MobclickAgent.onPageStart("MainNotePage");
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计của fragment
        MobclickAgent.onPageEnd("MainNotePage");
        // Clears the tap block and enables the list and scroll view again, which a swipe may have
        // disabled before opening another screen.
        disablePressed = false;
        frg_note_lv.setEnabled(true);
        fgm_note_sv.setEnabled(true);
    }


    @Override
    public void clickListener(View v) {
        // The adapter stores the row position in the view's tag, and it is used as an index into
        // totalList.
        int selectedPosition = (int) v.getTag();
        String con = totalList.get(selectedPosition).getContent();
        // A tap on the row image previews the note's images, one alone or all as a browsable set,
        // starting at the first. Any other tapped view opens the action menu.
        if (v.getId() == R.id.item2_image) {
            List<String> imgList = HtmlUtils.getMediaUrls(con, "image");
            if (imgList != null && imgList.size() > 0) {
                if (imgList.size() == 1) {
                    MyUtils.ImagePreview(getActivity(), imgList.get(0), 0);

                } else {
                    //图片浏览器
                    MyUtils.ImagePreview(getActivity(), imgList, 0);
                }
            }
        } else {
            currentPosition = totalList.get(selectedPosition).getCreate_time();
            showListMenuDialog(currentPosition, selectedPosition, con);
        }
    }

    private void showListMenuDialog(final Long createdTime, int selectedPosition, final String note) {
        String[] alertMenu = null;
        // A top value equal to DbOpenHelper.defaulTop means the note is not pinned, so the menu
        // offers pinning; otherwise it offers unpinning.
        if (Long.valueOf(totalList.get(selectedPosition).getTop()).equals(DbOpenHelper.defaulTop))
            alertMenu = new String[]{"复制ID", "置顶笔记", "移动分组", "分享文字", "删除笔记", "永久删除"};
        else
            alertMenu = new String[]{"复制ID", "取消置顶", "移动分组", "分享文字", "删除笔记", "永久删除"};
        final String[] finalAlertMenu = alertMenu;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setItems(alertMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doNext(finalAlertMenu[which], createdTime, selectedPosition, note);
            }
        });
        alertBuilder.show();
    }

    void createBottomSheetViewNote() {
        // Built only once; later calls leave the existing dialog and its web view in place.
        if (viewNoteBottomSheetDialog == null) {
            View bottomLayout = View.inflate(getActivity(), R.layout.bottomsheet_viewnote, null);
            bottomsheet_viewnote_webview = bottomLayout.findViewById(R.id.bottomsheet_viewnote_webview);
            bottomsheet_viewnote_webview.loadUrl("file:///android_asset/view.html");
            viewNoteBottomSheetDialog = new BottomSheetDialog(getActivity());
            viewNoteBottomSheetDialog.setContentView(bottomLayout);
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) bottomLayout.getParent());
            // The peek height is the screen height divided by 1.3, plus 150 px; for a 2000 px
            // screen, (int)(2000 / 1.3) is 1538 and the peek is 1688.
            int peekHeight = (int) (ScreenUtil.getScreenInfo(getAppActivity()).heightPixels / 1.3) + 150;
            mBehavior.setPeekHeight(peekHeight);
            bottomLayout.setMinimumHeight(peekHeight);
            mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Any drag is forced back to the collapsed state, so the sheet stays at its
                    // peek height.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });
        }
    }

    private void createBottomSheetFolder() {
        View bottomLayout = View.inflate(getActivity(), R.layout.bottomsheet_folder, null);
        bottomsheet_folder_gridview = bottomLayout.findViewById(R.id.bottomsheet_folder_gridview);
        bottomsheet_folder_scroll = bottomLayout.findViewById(R.id.bottomsheet_folder_scroll);
        folder_nodata = bottomLayout.findViewById(R.id.folder_nodata);
        bottomSheetFolderDialog = new BottomSheetDialog(getActivity());
        ImageButton folder_add = bottomLayout.findViewById(R.id.bottomsheet_folder_add);
        ImageButton folder_reset = bottomLayout.findViewById(R.id.bottomsheet_folder_reset);
        folder_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the folder screen for creating a folder and closes the sheet, with a toast
                // pointing to the + button there.
                startActivity(new Intent(getAppActivity(), FolderActivity.class));
                bottomSheetFolderDialog.dismiss();
                ToastUtils.s(getAppActivity(), "点击右上角的+号新建分组");
            }
        });

        folder_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the note last chosen in the row menu back to the default group.
                changeNoteFolder(currentPosition, DbOpenHelper.defaulGroupId, true, "笔记已移出分组");
                bottomSheetFolderDialog.dismiss();

            }
        });
        bottomSheetFolderDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomSheetFolderDialog.setContentView(bottomLayout);
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) bottomLayout.getParent());
        // The folder sheet peeks at half the screen height plus 150 px; for a 2000 px screen that
        // is 1150.
        int peekHeight = ScreenUtil.getScreenInfo(getActivity()).heightPixels / 2 + 150;
        mBehavior.setPeekHeight(peekHeight);
        bottomsheet_folder_scroll.setMinimumHeight(peekHeight);
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        bottomSheetFolderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
    }

    /**
     * Runs on the main thread because both branches touch views or fragment state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // Any event type containing "updateNote" reloads the first page; a "folder" event only
        // reloads the folder data that the swipe uses.
        if (event.getType().contains("updateNote") || event.getType().equals("updateNote2")) {
            refFirstData(8);
        } else if (event.getType().equals("folder")) {
            getFolderData();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the new-note button opens search instead. Returning true consumes the
        // press, so no click follows it.
        if (v.getId() == R.id.frg_note_new) {
            gotoSearchPage();
        }
        return true;
    }

}
