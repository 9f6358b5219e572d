/*
 * Searches notes by keyword, across all notes or within one group, and shows the matches in a list
 * that grows a page at a time as the user scrolls. The "index" extra becomes the deleted flag
 * given to the DAO queries, and it decides what a tap does: open the editor (0) or show a
 * restore/delete-forever dialog (1). Typing in the search box drives searchNote, which restarts
 * paging and rebuilds the adapter; tag chips fill the box with "#tag", which triggers the same
 * search. State shared across these paths is totalList, the paging counters and one readable
 * database. The activity registers with EventBus in onCreate and unregisters in onDestroy;
 * note-update events re-run the search and may start an image backup to WebDAV, whose progress and
 * outcome are posted as notifications.
 */
package app.kai.colornote.Activitys;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.kai.colornote.Adapter.NoteAdapter;
import app.kai.colornote.Class.CloudUpload;
import app.kai.colornote.Class.EventMessage;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.Interfaces.Result;
import app.kai.colornote.R;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.HtmlUtils;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.SoftKeyboardUtils;
import app.kai.colornote.Utils.StatusUtils;

import com.tamsiree.rxkit.view.RxToast;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click handler for the cancel and clear buttons, receives item clicks
 * from NoteAdapter through MyClickListener, and gets backup outcomes through Result.toastResult.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, Result, MyClickListener {

    private LinearLayout search_ll;
    private EditText search_edit;
    private TextView search_cancel;
    private RelativeLayout frg_user_header;
    private LinearLayout search_note_box;
    private ListView search_note_lv;
    private DbOpenHelper dbOpenHelper;
    private SQLiteDatabase db;
    /**
     * Current results; positions in this list are the indexes used by every click handler.
     * searchNote, refreView and showMenu replace it, and scroll paging appends to it.
     */
    private List<Note> totalList;
    private NoteDao notedao;
    private NoteAdapter noteAdapter;

    private ImageView empty_no_data;
    private LinearLayout search_image_ll;

    private ImageView search_delete_all;
    private LinearLayout search_tag;
    private GridView activity_search_gridview;
    /**
     * Last non-empty search text; clearing the box does not reset it, so event-driven refreshes
     * re-run the previous keyword.
     */
    String search_keyword;
    /**
     * Group id from the "groupId" extra; 0 means search all notes, any other value limits queries
     * to that group.
     */
    private long searchInFolder;
    /**
     * Parsed from the "index" extra: 0 searches and acts on live notes, 1 on recycled notes.
     */
    int deleted;
    private int pageSize = 10;
    /**
     * pageNum = ceil(total / pageSize), e.g. total 23 with pageSize 10 gives ceil(2.3) = 3 pages;
     * currentPage counts from 1 up to pageNum.
     */
    private int total;
    private int pageNum;
    private int currentPage = 1;
    int change = 0;

    int paper = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initView must run before initData, because initData sets hints and listeners on the
        // views it finds.
        initView();
        initData();
        EventBus.getDefault().register(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
        StatusUtils.setAndroidNativeLightStatusBar(this, true);

        // isUseFullScreenMode always returns false, so on API 23+ the root content view is always
        // set to fit system windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewGroup contentFrameLayout = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null && !isUseFullScreenMode()) {
                // 不使用透明状态栏时让内容避开系统栏
                parentView.setFitsSystemWindows(true);
            }
        }
        // Every edit re-runs the whole search from page 1; an empty box instead drops the adapter
        // and brings the tag chips back.
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    search_note_lv.setAdapter(null);
                    search_delete_all.setVisibility(View.GONE);
                    search_image_ll.setVisibility(View.GONE);
                    search_tag.setVisibility(View.VISIBLE);
                }
                if (s.length() > 0) {
                    //输入内容后重新搜索并刷新ListView
                    search_keyword = s.toString();
                    searchNote(search_keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    Timer emptyMargintimer;

    private void searchNote(String search_keyword) {

        // Resetting the page here keeps scroll paging from appending pages that belong to an
        // earlier keyword.
        currentPage = 1;
        search_delete_all.setVisibility(View.VISIBLE);
        search_tag.setVisibility(View.GONE);

        if (searchInFolder == 0) {
            //常规搜索
            total = notedao.getCount(db, "note");
            //总页数
            pageNum = (int) Math.ceil(((double) total / pageSize));
            totalList = notedao.getListByCurrentPage(db, "note", currentPage, pageSize, deleted, search_keyword);
        } else {
            //指定分组内的搜索
            total = notedao.getCount(db, "note", searchInFolder);
            //总页数
            pageNum = (int) Math.ceil(((double) total / pageSize));
            totalList = notedao.getListByCurrentPage(db, "note", currentPage, pageSize, deleted, search_keyword, searchInFolder);

        }

        // isEmptyResult reads totalList, so it must run after the query above has replaced it.
        isEmptyResult();

        // A new adapter is built on every search, so the list also returns to its top.
        noteAdapter = new NoteAdapter(this, totalList, this);
        search_note_lv.setAdapter(noteAdapter);
    }

    /**
     * Shows either the result list or the empty-result image; exactly one of them is visible
     * afterwards.
     */
    private void isEmptyResult() {
        if (totalList.size() == 0) {
            search_ll.setVisibility(View.GONE);
            search_image_ll.setVisibility(View.VISIBLE);

        } else {
            search_ll.setVisibility(View.VISIBLE);
            search_image_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 定时检测软键盘是否显示，显示时把空结果布局的底边距设为680，否则为0
     */
    private void setEmptyMargin() {

        // Cancelling the previous timer stops repeated focus gains from stacking several polling
        // timers.
        if (emptyMargintimer != null) {
            emptyMargintimer.cancel();
        }
        emptyMargintimer = new Timer();
        // The same LayoutParams object is changed on each tick and set again so the layout picks
        // up the new margin.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) search_image_ll.getLayoutParams();

        // Runs every 150 ms from the start on the Timer's own thread; the work is posted to the UI
        // thread because views may only be changed there. onStop cancels it.
        emptyMargintimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SoftKeyboardUtils.isSoftShowing(SearchActivity.this)) {
                            lp.bottomMargin = 680;
                            search_image_ll.setLayoutParams(lp);
                        } else {
                            lp.bottomMargin = 0;
                            search_image_ll.setLayoutParams(lp);
                        }
                    }
                });
            }
        }, 0, 150);

    }

    private void initData() {
        dbOpenHelper = new DbOpenHelper(this);
        notedao = new NoteDao(this);
        // This one readable database handle is shared by all the paged and keyword queries below.
        db = dbOpenHelper.getReadableDatabase();
        // Integer.parseInt throws NumberFormatException if the "index" extra is missing or not a
        // number, so callers must always pass it.
        deleted = Integer.parseInt(getIntent().getStringExtra("index"));
        searchInFolder = getIntent().getLongExtra("groupId", 0);
        if (searchInFolder != 0) {
            String groupName = getIntent().getStringExtra("groupName");
            search_edit.setHint("搜索分组" + groupName + "下的笔记...");
        } else {
            search_edit.setHint("搜索标签请以#开头...");
        }
        search_cancel.setOnClickListener(this);
        search_delete_all.setOnClickListener(this);
        // Reacts to touch scrolling and to idle: it hides the keyboard, then appends one more page
        // while pages remain. For example, with pageNum 3, the first two such events load pages 2
        // and 3, and later events load nothing.
        search_note_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (SoftKeyboardUtils.isSoftShowing(SearchActivity.this)) {
                        SoftKeyboardUtils.hideSoftKeyboard(SearchActivity.this);
                    }

                    // The next page uses the same keyword, group and deleted flag as the first
                    // one, so the list stays consistent.
                    if (currentPage < pageNum) {
                        //页码+1
                        currentPage++;
                        //加载下一页并追加到列表末尾
                        if (searchInFolder == 0) {
                            totalList.addAll(notedao.getListByCurrentPage(db, "note", currentPage, pageSize, deleted, search_keyword));
                        } else {
                            totalList.addAll(notedao.getListByCurrentPage(db, "note", currentPage, pageSize, deleted, search_keyword, searchInFolder));

                        }
                        noteAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        search_note_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Live notes open in the editor and recycled notes get the restore/delete dialog;
                // any other flag value ignores the tap.
                if (deleted == 0) {
                    //点击进入笔记
                    gotoEdit(position);
                } else if (deleted == 1) {
                    showMenu(position);
                }
            }
        });
        search_note_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RxToast.showToast("点击笔记时间可出现操作选项");
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        getNoteTag();
    }

    /**
     * 搜索框获取标签并展示
     */
    private void getNoteTag() {

        List<String> tags = notedao.getTags(deleted);
        // A null tag list hides the chip area.
        if (tags == null) {
            search_tag.setVisibility(View.GONE);
        }

        List<String> strings = MyUtils.removeDuplicate(tags);// 数据去重

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tag_list_item2, strings);
        activity_search_gridview.setAdapter(adapter);

        activity_search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "#" prefix matches the tag syntax shown in the hint; setText fires the
                // TextWatcher, which runs the search, and setSelection puts the cursor at the end.
                String tag = "#" + strings.get(position);
                search_edit.setText(tag);
                search_edit.setSelection(tag.length());
                search_tag.setVisibility(View.GONE);
            }
        });
    }

    private void gotoEdit(int position) {
        Log.e("TAG", "onActivityResultgotoEdit: " + search_keyword);
        Intent intent = new Intent(this, NoteActivity.class);
        // The title check asks the DAO by create_time, but the title passed on comes from the list
        // entry; an empty or null DAO title sends the placeholder "标题" instead.
        if (!(notedao.getTitle(totalList.get(position).getCreate_time()) == null) && !notedao.getTitle(totalList.get(position).getCreate_time()).equals("")) {
            intent.putExtra("titles", totalList.get(position).getTitle());
        } else {
            intent.putExtra("titles", "标题");
        }
        // Each value is joined to "" so it is passed as a String, and a null becomes the text
        // "null".
        intent.putExtra("note", "" + totalList.get(position).getContent());
        intent.putExtra("create_time", "" + totalList.get(position).getCreate_time());
        intent.putExtra("update_time", "" + totalList.get(position).getUpdate_time());
        intent.putExtra("paper", "" + totalList.get(position).getPaper());
        intent.putExtra("top", "" + totalList.get(position).getTop());
        intent.putExtra("search", "search");
        // Request code 2; onActivityResult reloads the list only when the editor returns result
        // code 300.
        startActivityForResult(intent, 2);
    }

    private void showMenu(final int position) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling flips the keyboard's current state, so a visible keyboard is hidden before the
        // dialog opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT, 0); //切换软键盘显示状态
        CommomDialog dialog = new CommomDialog(this, R.style.dialogs, "还原或者永久删除?\n取消操作请点击弹窗外部", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // Confirm deletes the note forever; the other button restores it from the recycle
                // bin (flag 0) and sets Constant.isChanged to "y". Tapping outside only cancels
                // and runs neither branch.
                if (confirm) {
                    dialog.dismiss();
                    MyUtils.deleteNoteForever(SearchActivity.this, notedao, totalList.get(position).getCreate_time(), totalList.get(position).getContent());
                }
                if (!confirm) {
                    dialog.dismiss();
                    notedao.moveInOrOut2Recycle("note", totalList.get(position).getCreate_time(), 0);
                    Constant.isChanged = "y";
                }
                // Reloads every recycled match without paging: in the group case, page 1 with page
                // size Integer.MAX_VALUE returns everything in one page.
                totalList = searchInFolder == 0 ? notedao.getListByKeyword(db, "note", 1, search_keyword) : notedao.getListByGroupId("note", 1, Integer.MAX_VALUE, 1, search_keyword, searchInFolder);
                noteAdapter.updateNoteList(totalList);
                // Result code 2 tells the caller that recycled notes changed.
                setResult(2);
                if (totalList.size() == 0) {
                    search_ll.setVisibility(View.GONE);
                    search_image_ll.setVisibility(View.VISIBLE);
                } else {
                    search_ll.setVisibility(View.VISIBLE);
                    search_image_ll.setVisibility(View.GONE);
                }

            }
        });
        dialog.setTitle("操作提示").show();
        dialog.setCanceledOnTouchOutside(true);
        MyUtils.setDialogMode(dialog);

    }


    private void initView() {
        search_ll = findViewById(R.id.search_ll);
        search_image_ll = findViewById(R.id.search_image_ll);
        search_edit = findViewById(R.id.search_edit);
        search_cancel = findViewById(R.id.search_cancel);
        frg_user_header = findViewById(R.id.frg_user_header);
        search_note_box = findViewById(R.id.search_note_box);
        search_note_lv = findViewById(R.id.search_note_lv);
        search_delete_all = findViewById(R.id.search_delete_all);
        search_tag = findViewById(R.id.search_tag);
        activity_search_gridview = findViewById(R.id.activity_search_gridview);
    }

    @Override
    public void onClick(View view) {
        // Cancel hides the keyboard before finishing. Clear acts only when there is text:
        // setText("") fires the empty branch of the TextWatcher, and the keyboard is opened if it
        // was hidden.
        switch (view.getId()) {
            case R.id.search_cancel:
                if (SoftKeyboardUtils.isSoftShowing(this)) {
                    SoftKeyboardUtils.hideSoftKeyboard(this);
                }
                finish();

                break;

            case R.id.search_delete_all:
                if (search_edit.getText().length() > 0) {
                    search_edit.setText("");
                    search_tag.setVisibility(View.VISIBLE);
                    if (SoftKeyboardUtils.isSoftShowing(this)) {
                        // 显示
                        Log.d("哦哦哦", "在显示");
                    } else {
                        SoftKeyboardUtils.showORhideSoftKeyboard(this);
                        //隐藏
                    }
                    search_delete_all.setVisibility(View.GONE);
                    search_image_ll.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 needs no action here; 300 reloads the current results.
        if (resultCode == 2) {

        } else if (resultCode == 300) {
            refreView();
        }

    }

    //发送通知
    public void sendNotification(String title, String content, boolean ongoing) {
        // The package name is used as the channel name users see; the channel id stays fixed as
        // "channel_name".
        String channelName = getPackageName();//用作通道名
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notification = null;

        // Android 8.0+ requires a channel for each notification; creating a channel that already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建一个NotificationChannel。
            //参数1：通道id。
            //参数2：用户看到的通道名。
            //参数3：通道重要性。
            NotificationChannel mChannel = new NotificationChannel("channel_name", channelName, NotificationManager.IMPORTANCE_HIGH);
            //向notificationManager提交创建通道。
            notificationManager.createNotificationChannel(mChannel);
            //创建build对象。
            notification = new Notification.Builder(SearchActivity.this, "channel_name");
            //设置通道id。
            notification.setChannelId("channel_name");
        } else {
            notification = new Notification.Builder(SearchActivity.this);
        }

        notification.setContentText(content);
        notification.setContentTitle(title);
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setOngoing(ongoing);

        //创建通知。
        notificationManager.notify(222, notification.build());
    }

    public void CloudUpload(String webDavUrl, String webDavUser, String webDavWord, String zipFileName, String type, String folderName) {
        // Arguments go to the task in this order: URL, user, password, zip file name, type, folder
        // name. Image backups use type "uploadMedia" with empty file and folder names.
        new CloudUpload(this).execute(webDavUrl, webDavUser, webDavWord, zipFileName, type, folderName);
    }

    /**
     * 尝试备份图片到网盘
     * 前提是开启了自动备份,业务是在同步图片后立即备份到网盘
     * 逻辑是判断内容是否有图片且最多9张图片
     * 发送通知/备份图片到webdav
     */
    private void backupPic2Cloud() {

        // Uses the note held in Constant.note, not a list entry, so it backs up whichever note the
        // editor last stored there.
        if (Constant.note.contains("<img")) {//当前有图片则备份到网盘
            Log.d("文件夹", "onActivityResult: 备份图");
            List<String> urls = HtmlUtils.getMediaUrls(Constant.note, "image");
            // Backup runs only for 1 to 9 images; without a network it stops silently, and without
            // a complete WebDAV setup it asks the user to configure one.
            if (urls != null && urls.size() <= 9) {
                //检查备份配置是否为空
                if (BackupActivity.isConfigComplete(Constant.webDavUrl, Constant.webDavUser, Constant.webDavWord)) {
                    if (MyUtils.isNetworkAvailable(this)) {
                        // The notice is ongoing, so it stays until toastResult replaces it with
                        // the final, dismissible notice.
                        sendNotification("图片备份", "正在备份图片，请稍后...", true);
                        CloudUpload(Constant.webDavUrl, Constant.webDavUser, Constant.webDavWord, "", "uploadMedia", "");
                    }
                } else {
                    Toast.makeText(this, "请先配置网盘账号", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "该笔记图片数量超过9张,无法备份到网盘", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // An empty theme name keeps the layout's default colors. The "duanwu" and "white" themes
        // then override the header and status bar to white, and "dark" switches the list and
        // divider to dark colors.
        if (!Constant.appThemeName.equals("")) {

            frg_user_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeStatusColor(this);

            if (Constant.appThemeName.equals("duanwu") || Constant.appThemeName.equals("white")) {
                frg_user_header.setBackgroundColor(Color.parseColor("#ffffff"));
                getWindow().setStatusBarColor(Color.parseColor("#ffffff"));

            }

            search_cancel.setTextColor(Color.parseColor(Constant.appThemeColor2));

            if (Constant.appThemeName.equals("dark")) {
                search_delete_all.setBackgroundResource(R.drawable.ic_search_clear2);
                search_note_box.setBackgroundColor(Color.parseColor("#1b1b1b"));
                findViewById(R.id.search_note_hr).setBackgroundColor(Color.parseColor("#333333"));
            } else {
                search_delete_all.setBackgroundResource(R.drawable.ic_search_clear);
                search_note_box.setBackgroundColor(Color.parseColor("#f4f5f7"));
                findViewById(R.id.search_note_hr).setBackgroundColor(getResources().getColor(R.color.pressedColor));
            }
        }

        //启动时带有标签则直接搜索该标签
        String tag = getIntent().getStringExtra("tag");
        // Runs on every onStart. setText fires the TextWatcher, so the search has already filled
        // totalList before isEmptyResult checks it.
        if (tag != null) {
            search_edit.setText(tag);
            search_edit.setSelection(tag.length());
            search_tag.setVisibility(View.GONE);
            search_delete_all.setVisibility(View.VISIBLE);
            search_ll.setVisibility(View.VISIBLE);
            isEmptyResult();
        }

    }


    //view refresh
    private void refreView() {
        // Reloads every live match without paging (deleted flag 0); in the group case, page size
        // Integer.MAX_VALUE returns all matches as page 1. The adapter keeps its place because it
        // is updated in place, not replaced.
        totalList = searchInFolder == 0 ? notedao.getListByKeyword(db, "note", 0, search_keyword) : notedao.getListByGroupId("note", 1, Integer.MAX_VALUE, 0, search_keyword, searchInFolder);
        noteAdapter.updateNoteList(totalList);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Every time the window gains focus, the box is focused, the keyboard is forced open and
        // the margin polling restarts; setEmptyMargin cancels any earlier timer first.
        if (hasFocus) {
            search_edit.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); //弹出键盘

            //定时根据软键盘状态调整空结果布局的底边距
            setEmptyMargin();

        }
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onStop() {

        super.onStop();
        // Stops the 150 ms polling while hidden; it restarts when the window gains focus again.
        if (emptyMargintimer != null) {
            emptyMargintimer.cancel();
        }
    }


    //result:true false
    @Override
    public void toastResult(Boolean result) {
        // Replaces notification 222 with a non-ongoing success or failure notice.
        if (result) {
            sendNotification("图片备份", "备份成功", false);
        } else {
            sendNotification("图片备份", "备份失败,请稍后重试", false);
        }
    }

    @Override
    public void clickListener(View v) {

        if (deleted == 0) {
            // The adapter stores the row's list index as the view's tag, which is how the index
            // into totalList is found.
            int idx = (int) v.getTag();
            Long create_time = totalList.get(idx).getCreate_time();
            String html_text = totalList.get(idx).getContent();

            // A tap on the image area previews the note's images (one image or the whole set,
            // starting at 0); any other view of a live note opens the action menu.
            if (v.getId() == R.id.item2_image) {
                List<String> urls = HtmlUtils.getMediaUrls(html_text, "image");
                if (urls != null && urls.size() > 0) {

                    if (SoftKeyboardUtils.isSoftShowing(this)) {
                        SoftKeyboardUtils.hideSoftKeyboard(this);
                    }

                    if (urls.size() == 1) {
                        MyUtils.ImagePreview(this, urls.get(0), 0);

                    } else {
                        MyUtils.ImagePreview(this, urls, 0);
                    }
                }
            } else {
                //文本逻辑
                showListMenuDialog(create_time, idx, html_text);
            }

        } else if (deleted == 1) {
            // Recycled notes get the restore/delete dialog whichever part of the row was tapped.
            int idx = (int) v.getTag();
            showMenu(idx);
        }
        Log.e("TAGTAGTAG", "clickListener: " + (int) v.getTag());
    }


    private void showListMenuDialog(Long create_time, int idx, String html_text) {
        final String[] alertMenu;
        // A top value equal to DbOpenHelper.defaulTop means the note is not pinned, so "pin" is
        // offered; any other value offers "unpin".
        if (Long.valueOf(totalList.get(idx).getTop()).equals(DbOpenHelper.defaulTop)) {
            alertMenu = new String[]{"复制ID", "置顶笔记", "分享文字", "删除笔记", "永久删除"};
        } else {
            alertMenu = new String[]{"复制ID", "取消置顶", "分享文字", "删除笔记", "永久删除"};
        }
        AlertDialog.Builder alertBuilder;
        alertBuilder = new AlertDialog.Builder(SearchActivity.this);
        alertBuilder.setItems(alertMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action is picked by its label text, so the menu strings must match the case
                // labels in doNext exactly.
                doNext(alertMenu[which], create_time, idx, html_text);
            }
        });
        alertBuilder.show();
    }

    private void doNext(String s, Long create_time, int idx, String html_text) {
        switch (s) {
            case "复制ID":
                MyUtils.copy("" + create_time, this);
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case "分享文字":
                MyUtils.shareNote2Text(this, html_text, notedao.getTitle(create_time));
                break;
            case "置顶笔记":
                // Pinning stores the current time in milliseconds as the top value; unpinning puts
                // defaulTop back.
                topNote(create_time, new Date().getTime());
                Log.e("TAGTAGTAG", "创建时间： " + create_time + "笔记内容" + html_text);
                break;
            case "取消置顶":
                topNote(create_time, DbOpenHelper.defaulTop);
                Log.e("TAGTAGTAG", "创建时间： " + create_time + "笔记内容" + html_text);
                break;
            case "删除笔记":
                SoftKeyboardUtils.hideSoftKeyboard(this);
                // Both delete actions pass totalList, the adapter and idx to the shared dialog
                // helper; the mode string "deleteTemp" or "deleteForever" selects a move to the
                // recycle bin or a permanent delete.
                MyUtils.deleteNoteDialog(this, notedao, "删除笔记？(移入回收站)", create_time, html_text, "deleteTemp", "笔记已移入回收站", totalList, noteAdapter, idx);
                break;
            case "永久删除":
                SoftKeyboardUtils.hideSoftKeyboard(this);
                MyUtils.deleteNoteDialog(this, notedao, "永久删除该笔记？此操作不可逆", create_time, html_text, "deleteForever", "删除成功", totalList, noteAdapter, idx);

                break;
        }
    }

    private void topNote(Long create_time, Long top) {
        notedao.setTop(top, create_time);
        // Reloads the results after writing the pin value, so the list shows the new order.
        refreView();
        Log.e("TAGTAGTAG", create_time + "topNote: " + top);
    }


    private void move2recycle(Long create_time) {
        notedao.moveInOrOut2Recycle("note", create_time, 1);
        Toast.makeText(this, "笔记已移入回收站", Toast.LENGTH_SHORT).show();
    }

    private void deleteNote(Long create_time) {
        notedao.deleteNote("note", create_time);
        String dbFilePathString = FileUtils.getDiskFilesDir(this) + File.separator + "note" + File.separator + create_time;
        File dbFile = new File(dbFilePathString);
        if (dbFile.exists()) {
            FileUtils.deleteFile(dbFilePathString);
        }
        FileUtils.deleteFile(getFilesDir() + File.separator + create_time);
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        refreView();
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
        // The check avoids unregistering an activity that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 事件订阅方法，用于接收从子线程或其他线程发布过来的相关事件。
     * 该方法通过EventBus注解标识为一个事件处理方法，用于处理一种类型的事件。
     *
     * @param event 事件类型，用于区分不同的业务事件。此处参数为EventMessage类型，包含了事件类型的详细信息。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        // 根据事件类型执行相应的操作
        if (event.getType().equals("updateNote")) {
            // Re-runs the search with the last kept keyword, which also restarts paging at page 1.
            searchNote(search_keyword);
            // 如果开启了自动备份图片功能，则执行备份图片到云端的操作
            if (Constant.AutoBackupPic) {
                backupPic2Cloud();
            }
            // 如果开启了自动备份Markdown文件功能，则执行转换HTML到Markdown文件的操作
            if (Constant.AutoBackupMd) {
                MyUtils.html2MD(Constant.note, NoteFragment.MDFileDir);
            }
        } else if (event.getType().equals("updateNote2")) {
            // refreView is followed by searchNote, so the list finally holds only the first page
            // of results.
            refreView();
            searchNote(search_keyword);
        }
    }

    private boolean isUseFullScreenMode() {
        return false;

    }
}
