/*
 * Shows the notes of one folder in a paged list, or an empty-state view when the folder has none.
 * The folder id comes from newInstance. getNoteData lazily opens the database and NoteDao, counts
 * the folder's notes and, if there are any, calls getFolderNoteData to load page one into a new
 * NoteAdapter; scrolling then appends later pages. Tapping a row opens NoteActivity, while the
 * adapter's click callback either previews images or shows a menu to pin, share, copy or delete.
 * An EventBus message or a return from NoteActivity resets paging to page one and reloads.
 */
package app.kai.colornote.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.kai.colornote.Activitys.NoteActivity;
import app.kai.colornote.Adapter.NoteAdapter;
import app.kai.colornote.Class.EventMessage;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.R;
import app.kai.colornote.Utils.HtmlUtils;
import app.kai.colornote.Utils.MyUtils;

import com.github.xiaofeidev.round.RoundImageView;
import com.tamsiree.rxkit.view.RxToast;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderNoteListFragment extends Fragment implements MyClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Folder id from the arguments; it is used as groups_id when counting and as the id for the
     * paged queries.
     */
    private Long mParam1;
    private String mParam2;
    private ListView common_listview;
    private RoundImageView common_note_new;
    private LinearLayout common_listview_box, common_image_ll;

    private SQLiteDatabase db;
    private DbOpenHelper dbOpenHelper;
    private NoteDao notedao;
    private String paperIndex;
    /**
     * Page count: total divided by pageSize, rounded up. For example, 17 notes at 8 per page gives
     * 3.
     */
    private int pageNum;
    private int pageSize = 8;
    /**
     * 1-based page index. Setting it to 1 before calling getFolderNoteData is what makes that
     * method replace the list from scratch.
     */
    private int currentPage = 1;
    private int total; // 总笔记数
    private List<Note> totalList;
    private NoteAdapter noteAdapter;
    /**
     * currentPosition holds the create_time of the last clicked note; currentId is the folder id
     * copied from mParam1.
     */
    private Long currentPosition, currentId;
    private String note;
    private int alertMenuId;

    public FolderNoteListFragment() {

    }

    /**
     * Stores the folder id and the second value in the arguments bundle so they survive fragment
     * re-creation; onCreate reads them back.
     */
    public static FolderNoteListFragment newInstance(Long param1, String param2) {
        FolderNoteListFragment fragment = new FolderNoteListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent, which would then count and query folder id
            // 0.
            mParam1 = getArguments().getLong(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // 注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * 收到事件后刷新列表
     * @param messageEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage messageEvent) {
        // Resets paging before reloading so the list is rebuilt from page one. The switch below
        // never branches on the type, so every EventMessage causes a full reload.
        currentPage = 1;
        getNoteData();
        switch (messageEvent.getType()) {
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder_note_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        common_listview = view.findViewById(R.id.common_listview);
        common_note_new = view.findViewById(R.id.common_note_new);
        common_listview_box = view.findViewById(R.id.common_listview_box);
        common_image_ll = view.findViewById(R.id.common_image_ll);
        // Must run after the views above are bound, because getNoteData toggles their visibility.
        getNoteData();
        common_note_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        common_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NoteActivity.class);
                note = totalList.get(position).getContent();
                // The creation time identifies the note: it is used here to look up the title and
                // is passed on as a string extra.
                Long create_time = Long.valueOf(totalList.get(position).getCreate_time());
                //拿出值
                if (notedao.getTitle(create_time) == null || notedao.getTitle(create_time).equals("")) {
                    // Uses a fixed placeholder title when the stored title is null or empty.
                    intent.putExtra("titles", "标题");
                } else {
                    intent.putExtra("titles", totalList.get(position).getTitle());
                }
                intent.putExtra("note", note);
                intent.putExtra("create_time", create_time + "");
                intent.putExtra("update_time", "" + totalList.get(position).getUpdate_time());
                paperIndex = "" + totalList.get(position).getPaper();
                intent.putExtra("paper", paperIndex);
                intent.putExtra("top", "" + totalList.get(position).getTop());
                // onActivityResult reloads for any request or result code, so edits made in
                // NoteActivity show on return.
                startActivityForResult(intent, 6666);
            }
        });
        common_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚过前两项后加载下一页
                if (firstVisibleItem >= 2) {
                    // Loads at most one page per scroll callback, and only while pages remain.
                    // With pageNum 3 and currentPage 1, the next two callbacks fetch pages 2 and
                    // 3, and later ones do nothing.
                    if (currentPage < pageNum) {
                        currentPage++;
                        // Appends to the same list object the adapter holds, so notifying the
                        // adapter displays the new rows without rebuilding it.
                        totalList.addAll(notedao.getListByCurrentPageAndId(db, "note", currentPage, pageSize, 0, currentId));
                        //数据适配器改变
                        noteAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        common_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Consumes the long press by returning true and only shows a hint; the actions are
                // reached through clickListener instead.
                RxToast.showToast("点击笔记时间可出现操作选项");
                return true;
            }
        });
    }


    /**
     * Recomputes total and pageNum on each call but replaces totalList only when currentPage is 1.
     * A new adapter is always set, which redraws the list from the top. Requires notedao and db to
     * exist, so getNoteData must have run first.
     */
    void getFolderNoteData() {
        currentId = mParam1;
        total = notedao.getCount2(db, "note", currentId);
        // The cast to double makes the ceiling work: 9 notes at 8 per page gives 2 pages, whereas
        // integer division would give 1.
        pageNum = (int) Math.ceil((double) total / pageSize);
        if (currentPage == 1) {//第一次进来初始化列表
            totalList = notedao.getListByGroupId("note", currentPage, pageSize, 0, "", currentId);
        }
        noteAdapter = new NoteAdapter(getActivity(), totalList, this);
        common_listview.setAdapter(noteAdapter);
    }

    /**
     * 根据笔记数量切换列表与空视图
     */
    private void getNoteData() {
        // Creates the helper, the DAO and the database handle only on the first call; later calls
        // reuse them.
        if (notedao == null) {
            dbOpenHelper = new DbOpenHelper(getActivity());
            notedao = new NoteDao(getActivity());
            db = dbOpenHelper.getReadableDatabase();
        }
        // This local hides the field of the same name; the field is set separately in
        // getFolderNoteData.
        int total = notedao.getCount("note", "*", "groups_id", mParam1);
        if (total == 0) {
            common_listview_box.setVisibility(View.GONE);
            common_image_ll.setVisibility(View.VISIBLE);
        } else {
            common_listview_box.setVisibility(View.VISIBLE);
            common_image_ll.setVisibility(View.GONE);
            getFolderNoteData();
        }
    }

    @Override
    public void clickListener(View v) {
        // Relies on the clicked view's tag holding the row position as an Integer; a null tag
        // fails the unboxing.
        int position = (int) v.getTag();
        //note就是content
        currentPosition = Long.valueOf(totalList.get(position).getCreate_time());
        note = totalList.get(position).getContent();
        // A tap on the image area previews the image URLs found in the note content: one URL uses
        // the single-URL call, none does nothing. Any other clicked view opens the action menu.
        if (v.getId() == R.id.item2_image) {
            List<String> lst = HtmlUtils.getMediaUrls(note, "image");
            if (lst != null && lst.size() > 0) {
                if (lst.size() == 1) {
                    MyUtils.ImagePreview(getActivity(), lst.get(0), 0);
                } else {
                    MyUtils.ImagePreview(getActivity(), lst, 0);
                }
            }
        } else {
            showListMenuDialog(currentPosition, position, note);
        }
    }

    private void showListMenuDialog(final Long createTime, final int i, final String note) {
        alertMenuId = 0;
        String[] alertMenu = null;
        // A top value equal to DbOpenHelper.defaulTop marks an unpinned note, so the second entry
        // offers pinning; otherwise it offers unpinning. Both arrays keep the same order, and only
        // that entry differs.
        if (Long.valueOf(totalList.get(i).getTop()).equals(DbOpenHelper.defaulTop)) {
            alertMenu = new String[]{"复制ID", "置顶笔记", "分享文本", "删除笔记", "永久删除"};
        } else {
            alertMenu = new String[]{"复制ID", "取消置顶", "分享文本", "删除笔记", "永久删除"};
        }
        // Effectively final copy so the anonymous listener can capture it.
        String[] finalAlertMenu = alertMenu;
        AlertDialog.Builder menuDialog = new AlertDialog.Builder(FolderNoteListFragment.this.getActivity());
        menuDialog.setItems(alertMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int realPosition) {
                // Dispatches on the chosen label text rather than its index, so the case strings
                // in doNext must match these menu strings exactly.
                doNext(finalAlertMenu[realPosition], createTime, i, note);
            }
        });
        menuDialog.show();
    }

    /**
     * 操作菜单点击结果
     */
    private void doNext(String menuStr, Long createTime, int position, String note) {
        switch (menuStr) {
            case "取消置顶":
                // Unpinning restores the default marker, while pinning below stores the current
                // epoch milliseconds as the top value.
                topNote(createTime, DbOpenHelper.defaulTop);
                break;
            case "置顶笔记":
                topNote(createTime, new Date().getTime());
                break;
            case "分享文本":
                MyUtils.shareNote2Text(getActivity(), note, notedao.getTitle(createTime));
                break;
            case "删除笔记":
                String info = note;
                // Cuts the note to its first 24 characters for the confirmation text.
                if (info.length() > 24) {
                    info = info.substring(0, 24);
                }
                // Passes the list, the adapter and the row position along with the mode string, so
                // the dialog works on this fragment's own list.
                MyUtils.deleteNoteDialog(getActivity(), notedao, "是否删除笔记 " + info + " ?", createTime, note, "deleteTemp", "笔记已移入回收站", totalList, noteAdapter, position);
                break;
            case "永久删除":
                String info2 = note;
                if (info2.length() > 24) {
                    info2 = info2.substring(0, 24);
                }
                MyUtils.deleteNoteDialog(getActivity(), notedao, "永久删除笔记 " + info2 + " ？此操作不可逆!!", createTime, note, "deleteForever", "删除成功", totalList, noteAdapter, position);
                break;
            case "复制ID":
                // The creation time serves as the note's ID here.
                MyUtils.copy(createTime + "", getActivity());
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Writes the new top value, then resets to page one and rebuilds the adapter, which drops any
     * pages loaded by scrolling.
     */
    private void topNote(Long createTime, Long top) {
        notedao.setTop(top, createTime);
        currentPage = 1;
        getFolderNoteData();
    }

    private void move2recycle(Long createTime) {
        notedao.moveInOrOut2Recycle("note", createTime, 1);
        Toast.makeText(getContext(), "笔记已移入回收站", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page one whatever the request and result codes are, including a cancel.
        currentPage = 1;
        getFolderNoteData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the isRegistered check skips unregistering a
        // subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
}
