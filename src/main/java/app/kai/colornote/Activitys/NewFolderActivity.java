/*
 * Lets the user create a note group, or edit an existing one, by giving it a name, a cover image
 * and a pinned/unpinned choice. The screen is in edit mode whenever the launching intent carries
 * any extras. In that case getEditData fills in the name, cover and pin state and shows the delete
 * button. A cover comes either from the bundled default images, picked in a bottom sheet grid, or
 * from the gallery after cropping, which copies the image into coverPath. selectedCover,
 * removedCover and cover are shared by the click handlers, saveFolder and isEditFolder. Saving or
 * deleting goes through NoteDao, posts an EventMessage("folder", "") on EventBus and finishes the
 * activity.
 */
package app.kai.colornote.Activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.kai.colornote.Class.EventMessage;
import app.kai.colornote.Class.GlideEngine;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.R;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.ScreenUtil;
import app.kai.colornote.Utils.SoftKeyboardUtils;
import app.kai.colornote.Utils.StatusUtils;

import com.github.xiaofeidev.round.RoundImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click listener for every button on the screen and for the album button inside the
 * cover sheet, and as the cover sheet's cancel listener, which does nothing.
 */
public class NewFolderActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    private TextView new_folder_initimage;
    private ImageButton new_folder_back;
    private ImageButton activity_new_folder_del;
    private TextView new_folder_title;
    private TextView new_folder_confirm;
    private EditText new_folder_name;
    private RoundImageView new_folder_cover;
    private RadioButton new_folder_radio_notop;
    private RadioButton new_folder_radio_top;
    private TextView new_folder_dcim;
    private TextView new_folder_default;
    private RadioGroup new_folder_buttongroup;

    /**
     * Folder named "cover" beside the parent of NoteFragment.noteDir, with a trailing separator;
     * if noteDir is /x/notes this is /x/cover/. Gallery picks are copied here.
     */
    private String coverPath;
    /**
     * Path of the cover currently chosen; an empty string means none, which blocks saving and
     * makes confirm open the picker instead.
     */
    private String selectedCover = "";
    /**
     * The cover path that was selected before the user switched to the default background;
     * isEditFolder uses its file name to copy the image back from the cache folder.
     */
    private String removedCover = "";
    private ArrayList<String> images = new ArrayList<>();//默认封面图片路径
    /**
     * Asset names under assets/cover; the same names are used for the copied files and for the
     * paths built in initData.
     */
    public static final String[] defaultImageNameArray = {"城市夜景.png", "风景.png", "湖泊.png", "沙滩.png", "山.png", "向日葵.png", "小镇.png", "小镇夜晚.png", "城市.png"};
    private DbOpenHelper dbOpenHelper;
    private SQLiteDatabase db;
    private NoteDao notedao;
    /**
     * Cover path from the intent; null when creating a new group.
     */
    private String cover;
    private String filesFolder;//files目录
    private String coverFolder;//cover目录
    private Long createTime;
    /**
     * Group id from the "groups_id" extra, or 999 when the extra is absent; only the delete action
     * uses it.
     */
    private Long currentId;
    private RelativeLayout new_folder_header;//头部布局


    private BottomSheetDialog bottomSheetImageDialog;
    private TextView bottomsheet_initimage_dcim; //从相册中选取
    private GridView bottomsheet_initimage_gridview;
    private ScrollView bottomsheet_initimage_scroll;

    @Override
    protected int initLayout() {
        return R.layout.activity_new_folder;
    }

    @Override
    protected void initView() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A light status bar background needs dark status icons, hence the call below; changeTheme
        // in onStart may recolor it again.
        getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(this, true);

        //方向固定
        setAllowScreenRoate(false);

        //初始化控件
        new_folder_initimage = findViewById(R.id.new_folder_initimage);
        new_folder_back = findViewById(R.id.new_folder_back);
        activity_new_folder_del = findViewById(R.id.activity_new_folder_del);
        new_folder_title = findViewById(R.id.new_folder_title);
        new_folder_confirm = findViewById(R.id.new_folder_confirm);
        new_folder_dcim = findViewById(R.id.new_folder_dcim);
        new_folder_default = findViewById(R.id.new_folder_default);
        new_folder_cover = findViewById(R.id.new_folder_cover);
        new_folder_name = findViewById(R.id.new_folder_name);
        new_folder_radio_notop = findViewById(R.id.new_folder_radio_notop);
        new_folder_radio_top = findViewById(R.id.new_folder_radio_top);
        new_folder_buttongroup = findViewById(R.id.new_folder_buttongroup);
        new_folder_header = findViewById(R.id.new_folder_header);

        //隐藏单选按钮默认图标
        new_folder_radio_notop.setButtonDrawable(new StateListDrawable());
        new_folder_radio_top.setButtonDrawable(new StateListDrawable());

        //点击事件
        new_folder_initimage.setOnClickListener(this);
        new_folder_back.setOnClickListener(this);
        activity_new_folder_del.setOnClickListener(this);
        new_folder_confirm.setOnClickListener(this);
        new_folder_dcim.setOnClickListener(this);
        new_folder_default.setOnClickListener(this);

        //自动弹出键盘
        new_folder_name.requestFocus();
        SoftKeyboardUtils.showSoftKeyboard1(this);

        //初始化封面图片BottomSheetImage
        createBottomSheeImage();
    }

    //copy所有默认封面图片到/data/data/app.kai.colornote/files
    public static void getDefalutImage(Activity activity) {
        //刚安装app时复制图片到内部存储，后面直接用相对路径取出
        String filesPath = activity.getFilesDir().getAbsolutePath();
        String coverPath = filesPath + "/" + "cover" + "/";
        File file = new File(filesPath, "cover/" + "小镇.png");

        if (!FileUtils.isFileExist(file.getAbsolutePath())) {//判断文件是否存在
            FileUtils.makeFolders(coverPath);
            //copy所有默认封面到指定目录
            for (String image : defaultImageNameArray) {
                FileUtils.copyFilesFromAssets(activity, "cover/" + image, coverPath);
            }
        }

    }

    private void getInitImage() {
        //刚安装app时复制图片到内部存储，后面直接用相对路径取出
        filesFolder = getFilesDir().getAbsolutePath();
        coverFolder = filesFolder + "/" + "cover" + "/";
        File file = new File(filesFolder, "cover/" + "小镇.png");

        if (!FileUtils.isFileExist(file.getAbsolutePath())) {//判断文件是否存在
            FileUtils.makeFolders(coverFolder);
            //copy所有默认封面到指定目录
            for (String image : defaultImageNameArray) {
                FileUtils.copyFilesFromAssets(this, "cover/" + image, coverFolder);
            }
        }

    }

    @Override
    protected void initData() {
        // The database is opened here and closed in onDestroy; all writes go through notedao.
        dbOpenHelper = new DbOpenHelper(this);
        notedao = new NoteDao(this);
        db = dbOpenHelper.getReadableDatabase();
        //复制默认封面
        MyUtils.getInitImage(this);

        //默认封面：定义从/data/data/app.kai.colornote/files中取出默认封面
        if (images == null || images.size() == 0) {
            for (String image : defaultImageNameArray) {
                images.add(getFilesDir().getAbsolutePath() + "/cover/" + image);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getEditData touches views found in initView, so it must run after super.onCreate has set
        // them up.
        getEditData();
    }

    //如果是编辑分组：获取数据库数据
    private void getEditData() {
        // Hidden by default and shown again only in edit mode.
        activity_new_folder_del.setVisibility(View.GONE);
        File f = new File(NoteFragment.noteDir);
        coverPath = f.getParent() + File.separator + "cover" + File.separator;

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        cover = intent.getStringExtra("cover");//默认背景没有这个值，所以会报空指针异常，需要判断一下是否有intent数据
        currentId = getIntent().getLongExtra("groups_id", 999);
        // defaulTop marks an unpinned group; any other value is the pin time written by
        // saveFolder.
        Long top = intent.getLongExtra("top", DbOpenHelper.defaulTop);
        // Any extras at all switch to edit mode, so a caller creating a new group must pass none.
        if (intent.getExtras() != null) {
            //编辑分组：设置标题
            new_folder_title.setText("编辑分组");
            // In edit mode the delete button becomes visible, and this adds 220 px of right
            // padding to the change-cover text.
            new_folder_initimage.setPadding(0, 0, 220, 0);
            activity_new_folder_del.setVisibility(View.VISIBLE);
            //编辑分组：显示数据名称
            new_folder_name.setText(name);
            //编辑分组：显示图片
            Bitmap bitmap = BitmapFactory.decodeFile(cover);
            new_folder_cover.setImageBitmap(bitmap);
            //编辑分组：存储图片路径
            selectedCover = cover;
            //编辑分组：如果置顶,选中单选按钮
            if (!top.equals(DbOpenHelper.defaulTop)) {
                new_folder_radio_top.setChecked(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //改变主题
        changeTheme();
    }

    //自定义主题
    private void changeTheme() {
        // An empty theme name means the default theme, so the layout colors are kept.
        if (!Constant.appThemeName.equals("")) {
            //状态栏
            MyUtils.changeStatusColor(this);
            //头部
            new_folder_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            //返回键
            MyUtils.changeAppColor(new_folder_title, new_folder_back, Constant.appThemeColor2);
            //更换图片
            MyUtils.changeTextColor(new_folder_initimage, Constant.appThemeColor2);
            //删除键
            activity_new_folder_del.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Constant.appThemeColor2)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_folder_initimage://初始化封面
                showInitPic();
                break;

            case R.id.new_folder_back://返回键
                // isEditFolder runs after finish() so a cover moved to the cache can still be
                // restored when the user leaves without saving.
                finish();
                isEditFolder();
                //隐藏键盘
                NoteActivity.hideKeyBoard(NewFolderActivity.this);
                break;

            case R.id.activity_new_folder_del://删除分组
                isDelFolder(cover, currentId);
                break;

            case R.id.new_folder_confirm://保存笔记分组
                // Four outcomes. With no name and no cover, an error is set. With no name but a
                // cover, an error is set. With a name but no cover, the picker opens. With both,
                // the group is saved; for example, name "Work" with a chosen cover reaches
                // saveFolder.
                Boolean isempty = new_folder_name.getText().toString().equals("");
                if (isempty && selectedCover.equals("")) {
                    new_folder_name.setError("请输入完整后提交！");
                } else if (isempty) {
                    new_folder_name.setError("请输入名称！");
                } else if (selectedCover.equals("")) {
                    showInitPic();
                }
                if (!isempty && selectedCover.length() > 0) {
                    saveFolder();
                }
                break;

            case R.id.new_folder_dcim://从相册选取封面
                //隐藏键盘
                NoteActivity.hideKeyBoard(NewFolderActivity.this);
                openDCIM();
                break;

            // Dismisses the sheet first, so the gallery does not open on top of it.
            case R.id.bottomsheet_initimage_dcim://从相册选取封面
                if (bottomSheetImageDialog.isShowing()) {
                    bottomSheetImageDialog.dismiss();
                }
                openDCIM();
                break;

            case R.id.new_folder_default://使用默认背景
                // The preview switches to the built-in drawable. Paths only change when editing
                // with a cover and a current selection. If the original cover is under /storage,
                // the selected file is copied to the cache folder and deleted, so isEditFolder can
                // restore it. selectedCover is then emptied, so confirm requires a new pick.
                new_folder_cover.setImageResource(R.drawable.ic_cover);
                if (cover != null && cover.length() > 0 && selectedCover.length() > 0) {
                    if (cover.startsWith("/storage")) {
                        //需要复制图片到系统根目录cache，再删除应用目录cover的图片
                        FileUtils.copyFile(selectedCover, NoteFragment.cacheDir);
                        FileUtils.deleteFile(selectedCover);
                    }
                    removedCover = selectedCover;
                    selectedCover = "";
                }
                break;
        }
    }

    //删除分组
    private void isDelFolder(String cover, Long oldId) {
        //隐藏键盘
        NoteActivity.hideKeyBoard(NewFolderActivity.this);
        //***自定义对话框***//
        CommomDialog dialog = new CommomDialog(this, R.style.dialogs, "删除笔记分组？\n分组下的笔记不会被删除", new CommomDialog.OnCloseListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    //删除文件夹
                    MyUtils.deleteFolder(notedao, cover, oldId);
                    Toast.makeText(NewFolderActivity.this, "分组删除成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    EventBus.getDefault().post(new EventMessage("folder", ""));
                    finish();
                }
                if (!confirm) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setButtonText("确定", "取消").show();
    }

    //编辑分组且已换回默认封面时，把cache中的原封面复制回cover目录
    private void isEditFolder() {
        if (getIntent().getExtras() != null) {
            if (selectedCover.equals("") && cover.startsWith("/storage")) {
                FileUtils.copyFile(NoteFragment.cacheDir + FileUtils.getFileName(removedCover), coverPath);
            }
        }
    }

    /**
     * 从相册获取图片
     */
    private void openDCIM() {
        // Single image, no camera and no GIFs. A free-style crop starts at a 2:1 ratio, and the
        // result comes back through the callback rather than onActivityResult.
        PictureSelector.create(NewFolderActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isCamera(false)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .rotateEnabled(true)
                .isSingleDirectReturn(false)
                .enableCrop(true)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .withAspectRatio(2, 1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Each item overwrites the preview and selectedCover, so with several
                        // results the last one wins.
                        for (LocalMedia media : result) {
                            //复制图片到cover目录
                            if (!FileUtils.isFolderExist(coverPath)) {//判断目录是否存在
                                File folder = new File(coverPath);
                                FileUtils.makeDirs(coverPath);
                            }
                            //1.获取已选图片的文件名
                            String filename = new Date().getTime() + FileUtils.getFileName(media.getRealPath());
                            Uri uri_crop = Uri.fromFile(new File(media.getCutPath()));
                            //2.根据裁剪后图片的Uri复制到cover目录
                            String newFilePath = "";
                            newFilePath = uri_crop == null ? "" : MyUtils.uriToFile(NewFolderActivity.this, uri_crop, filename, coverPath);
                            Bitmap bitmap = BitmapFactory.decodeFile(newFilePath);
                            new_folder_cover.setImageBitmap(bitmap);
                            selectedCover = newFilePath;

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    //初始化创建封面
    private void showInitPic() {
        // The list is rebuilt on each call, but the adapter keeps the list from the first call.
        // This works because images never changes, so both hold the same paths in the same order.
        List<CoverItem> list = new ArrayList<>();
        for (String image : images) {
            list.add(new CoverItem(image));
        }
        if (null == coverAdapter) {
            coverAdapter = new CoverAdapter(list);
        }
        bottomsheet_initimage_gridview.setAdapter(coverAdapter);

        bottomsheet_initimage_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes this call's list, which matches the adapter's order.
                selectedCover = list.get(position).getImage();
                Bitmap bitmap = BitmapFactory.decodeFile(selectedCover);
                new_folder_cover.setImageBitmap(bitmap);

                bottomSheetImageDialog.dismiss();
            }
        });

        bottomSheetImageDialog.show();
        NoteActivity.hideKeyBoard(NewFolderActivity.this);
    }


    /**
     * Stamps createTime and editTime with the current milliseconds. A new group is added with
     * createTime passed both as the first argument and as its creation time. An edit passes the
     * "createTime" extra (defaulTop if missing) together with the fresh editTime.
     */
    private void saveFolder() {
        String name = new_folder_name.getText().toString();
        //内部存储路径
        String filePath = selectedCover;
        //存储现在时间
        Long createTime = new Date().getTime();
        Long editTime = createTime;
        Long top = DbOpenHelper.defaulTop;
        //如果check点击置顶，存入数据库的时间就为当前Long型时间;如果选择不置顶，存入默认值
        if (new_folder_buttongroup.getCheckedRadioButtonId() == R.id.new_folder_radio_top) {
            // The pin value is the save time, so saving an already pinned group again refreshes
            // its pin time.
            top = new Date().getTime();
        }

        //根据intent是否带有参数判断是新建还是编辑分组
        if (getIntent().getExtras() == null) {
            //新增分组数据
            notedao.addFolder(createTime, name, filePath, createTime, editTime, top);
        } else if (getIntent().getExtras() != null) {
            Long createTime2 = getIntent().getLongExtra("createTime", DbOpenHelper.defaulTop);
            editTime = new Date().getTime();
            //更新分组数据
            notedao.updateFolder2(name, filePath, createTime2, editTime, top);
        }

        showToast("分组已保存");
        //发送event通知
        EventBus.getDefault().post(new EventMessage("folder", ""));
        finish();
        //隐藏键盘
        NoteActivity.hideKeyBoard(NewFolderActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back behaves like the header back button: the cached cover is restored after the
        // activity starts finishing.
        isEditFolder();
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
        // Closes the helper opened in initData.
        dbOpenHelper.close();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    class CoverItem {
        String image;

        public CoverItem(String image) {
            this.image = image;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * Created lazily on the first showInitPic and reused for every later opening of the sheet.
     */
    CoverAdapter coverAdapter;

    class CoverAdapter extends BaseAdapter {
        private List<CoverItem> list;

        public CoverAdapter(List<CoverItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; the item listener reads the path from the list, not
            // from this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.initcover_item, null);
            RoundImageView initcover_item_cover = view.findViewById(R.id.initcover_item_cover);
            CoverItem cover = list.get(position);
            initcover_item_cover.setImageBitmap(BitmapFactory.decodeFile(cover.getImage()));
            return view;
        }
    }


    //BottomSheetImage创建封面
    @SuppressLint("ClickableViewAccessibility")
    private void createBottomSheeImage() {
        View bottomView = View.inflate(NewFolderActivity.this, R.layout.bottomsheet_init_image, null);
        bottomsheet_initimage_dcim = bottomView.findViewById(R.id.bottomsheet_initimage_dcim);
        bottomsheet_initimage_gridview = bottomView.findViewById(R.id.bottomsheet_initimage_gridview);
        bottomsheet_initimage_scroll = bottomView.findViewById(R.id.bottomsheet_initimage_scroll);

        bottomSheetImageDialog = new BottomSheetDialog(NewFolderActivity.this);
        bottomSheetImageDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomSheetImageDialog.setContentView(bottomView);

        //设置点击监听
        bottomsheet_initimage_dcim.setOnClickListener(NewFolderActivity.this);
        bottomSheetImageDialog.setOnCancelListener(NewFolderActivity.this);

        //修改高度
        final BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) bottomView.getParent());
        // Half the screen height plus 150 px; on a 1920 px tall screen this is 960 + 150 = 1110
        // px. The scroll view gets the same minimum height.
        int peekHeight = ScreenUtil.getScreenInfo(NewFolderActivity.this).heightPixels / 2 + 150;// 获取屏幕高度的一半 + 150
        mBehavior.setPeekHeight(peekHeight);
        bottomsheet_initimage_scroll.setMinimumHeight(peekHeight);
        //拖动时保持折叠状态
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any drag is forced back to the collapsed state, so the sheet stays at the peek
                // height; it closes through cancel or an item click.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

        });

        bottomSheetImageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
    }

}
