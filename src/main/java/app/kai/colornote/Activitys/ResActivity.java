/*
 * Lists the image, video and audio files attached to notes and lets the user preview, share,
 * rename, back up to WebDAV, or delete each one. initData fills three lists, either from the paths
 * a caller left in Constant (when the launching intent carries extras) or by scanning
 * NoteFragment.noteDir and sorting files by extension. The radio group then switches which list
 * container is visible. That visible container is state the later steps share: rename, local
 * delete and the cloud path all pick their list and folder from it, together with currentPos saved
 * by the last item click. Cloud work runs on background threads through Sardine, and a rename that
 * removes the old cloud copy posts a message to handler, which uploads the renamed file through
 * the CloudUpload task; upload outcomes come back through toastResult as notifications.
 */
package app.kai.colornote.Activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import app.kai.colornote.Adapter.AudioAdapter;
import app.kai.colornote.Adapter.PicAdapter2;
import app.kai.colornote.Class.CloudUpload;
import app.kai.colornote.Dao.Audio;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Dao.Pic;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Interfaces.MyClickListener;
import app.kai.colornote.Interfaces.Result;
import app.kai.colornote.R;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.SoftKeyboardUtils;
import app.kai.colornote.Utils.StatusUtils;
import app.kai.colornote.Utils.webDavUtils;

import com.tamsiree.rxui.view.dialog.RxDialog;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for list item taps, tab changes, the back button, adapter row clicks
 * (MyClickListener) and upload results (Result), so each callback works out which list it concerns
 * from view ids or from container visibility.
 */
public class ResActivity extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, MyClickListener,Result {
    private PicAdapter2 picAdapter2;
    private PicListview picListView;
    private PicListview videoListView;
    private PicListview musicListView;
    private AudioAdapter audioAdapter;
    private AudioAdapter videoAdapter;
    private int alertMenuId;
    /**
     * Index of the item last tapped in whichever list is visible; rename and local delete apply to
     * this index in the list whose container is visible, so it only means something while that tab
     * stays shown.
     */
    private int currentPos;
    private NoteDao notedao;
    /**
     * Upload limit in megabytes: doNext divides the file size by 1024 twice and compares the
     * result against this value before backing up.
     */
    public static long maxFileSize =50L;
    public static long maxPicSize =10L;

    private TextView activity_res_title;
    private RelativeLayout activity_res_header;
    private RadioButton activity_res_pic, activity_res_video, activity_res_audio;
    private ImageButton activity_res_back;
    private ConstraintLayout activity_res_list_image,activity_res_list_videos,activity_res_list_audios;
    private LinearLayout activity_res_no_res;
    private RadioGroup activity_res_rg;
    /**
     * Image entries keep the full path, while audio and video entries keep only the file name and
     * size, so their paths are rebuilt as NoteFragment.noteDir plus name wherever they are needed.
     */
    private List<Pic> imageList;
    private List<Audio> audioList;
    private List<Audio> videoList;
    private String[] listAllFile;
    /**
     * One player shared by every inline audio preview; preview resets it before each file, and
     * onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void initView() {
        // Leaves fullscreen mode and gives the status bar a light background with dark text.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(this, true);//黑色字体
        activity_res_title = (TextView) findViewById(R.id.activity_res_title);
        activity_res_header = (RelativeLayout) findViewById(R.id.activity_res_header);
        activity_res_pic = (RadioButton) findViewById(R.id.activity_res_pic);
        activity_res_back = (ImageButton) findViewById(R.id.activity_res_back);
        activity_res_back.setOnClickListener(this);
        activity_res_video = (RadioButton) findViewById(R.id.activity_res_video);
        activity_res_audio = (RadioButton) findViewById(R.id.activity_res_audio);
        // All three lists report taps to onItemClick, which tells them apart by view id.
        picListView = (PicListview) findViewById(R.id.activity_res_list_pic);
        picListView.setOnItemClickListener(this);
        musicListView = (PicListview) findViewById(R.id.activity_res_list_audio);
        musicListView.setOnItemClickListener(this);
        videoListView = (PicListview) findViewById(R.id.activity_res_list_video);
        videoListView.setOnItemClickListener(this);
        activity_res_list_image = (ConstraintLayout) findViewById(R.id.activity_res_list_image);
        activity_res_list_videos = (ConstraintLayout) findViewById(R.id.activity_res_list_videos);
        activity_res_list_audios = (ConstraintLayout) findViewById(R.id.activity_res_list_audios);
        activity_res_no_res = (LinearLayout) findViewById(R.id.activity_res_no_res);
        activity_res_rg = (RadioGroup) findViewById(R.id.activity_res_rg);
        activity_res_rg.setOnCheckedChangeListener(this);

        /**
         * 取消button按钮自带的图标
         */
        activity_res_pic.setButtonDrawable(new StateListDrawable());
        activity_res_video.setButtonDrawable(new StateListDrawable());
        activity_res_audio.setButtonDrawable(new StateListDrawable());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header views are used straight after this call, so they must already be bound by the
        // time super.onCreate returns.
        super.onCreate(savedInstanceState);
        // A custom theme applies only when a theme name is set; the header then takes
        // Constant.appThemeColor, and the title and back button take Constant.appThemeColor2.
        if (!Constant.appThemeName.equals("")) {
            activity_res_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeStatusColor(this);
            MyUtils.changeAppColor(activity_res_title,activity_res_back,Constant.appThemeColor2);
        }
    }

    @Override
    protected void initData() {
        notedao=new NoteDao(ResActivity.this);
        imageList = new ArrayList<>();
        audioList = new ArrayList<>();
        videoList = new ArrayList<>();
        // Only the presence of extras is checked, not their contents: with extras the
        // caller-filled lists in Constant are used, without them the notes folder is scanned.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (Constant.imageList != null) {
                for (int i = 0; i < Constant.imageList.size(); i++) {
                    // Image size is the byte count divided by 1024, so a 2,048,000-byte image is
                    // stored as 2000; audio and video divide twice, so a 5,242,880-byte clip is
                    // stored as 5.
                    Pic pic = new Pic(Constant.imageList.get(i),
                            "" + FileUtils.getFileName(Constant.imageList.get(i)),
                            (int) FileUtils.getFileSize(Constant.imageList.get(i)) / 1024);
                    imageList.add(pic);
                }
            }
            if (Constant.musicList != null) {
                for (int i = 0; i < Constant.musicList.size(); i++) {
                    Audio audio = new Audio(
                            "" + FileUtils.getFileName(Constant.musicList.get(i)),
                            (FileUtils.getFileSize(Constant.musicList.get(i)) / 1024 / 1024));
                    audioList.add(audio);
                }
            }
            if (Constant.videoList != null) {
                for (int i = 0; i < Constant.videoList.size(); i++) {
                    Audio audio = new Audio(
                            "" + FileUtils.getFileName(Constant.videoList.get(i)),
                            (FileUtils.getFileSize(Constant.videoList.get(i)) / 1024 / 1024));
                    videoList.add(audio);
                }
            }

        } else {
            // Names from dir.list() are appended directly to NoteFragment.noteDir, so that path
            // has to end with a separator.
            File dir = new File(NoteFragment.noteDir);
            // A missing or empty folder only logs and leaves all three lists empty, which later
            // shows the no-resource view.
            if (dir.exists() && dir.listFiles().length > 0) {
                listAllFile = dir.list();
                for (int i = 0; i < listAllFile.length; i++) {
                    String file = NoteFragment.noteDir + listAllFile[i];
                    Log.e(TAG, listAllFile[i]+"---"+MyUtils.getFileHeader(NoteFragment.noteDir + listAllFile[i]));
                    // Files are sorted by extension alone through getFileType2; anything
                    // classified as "null" is skipped and appears in no tab.
                    if (getFileType2(file).equals("image")) {
                        Pic pic = new Pic(NoteFragment.noteDir + listAllFile[i],
                                "" + FileUtils.getFileName(NoteFragment.noteDir + listAllFile[i]),
                                (int) FileUtils.getFileSize(NoteFragment.noteDir + listAllFile[i]) / 1024);
                        imageList.add(pic);
                    } else if (getFileType2(NoteFragment.noteDir + listAllFile[i]).equals("video")) {
                        Audio video = new Audio("" + FileUtils.getFileName(NoteFragment.noteDir + listAllFile[i]),
                                (FileUtils.getFileSize(NoteFragment.noteDir + listAllFile[i]) / 1024 / 1024));
                        videoList.add(video);
                    } else if (getFileType2(NoteFragment.noteDir + listAllFile[i]).equals("audio")) {
                        Audio audio = new Audio("" + FileUtils.getFileName(NoteFragment.noteDir + listAllFile[i]),
                                (FileUtils.getFileSize(NoteFragment.noteDir + listAllFile[i]) / 1024 / 1024));
                        audioList.add(audio);
                    }
                }
            } else {
                Log.e(TAG, "empty res");
            }
        }
        // Starts on the picture list.
        showImageResource();
    }
    /**
     * Shows the picture container with a fresh adapter when there are images, otherwise the empty
     * view; the other two containers are hidden either way, so at most one list container is
     * visible afterwards, which is what rename, delete and getColudPath rely on to find the
     * current tab.
     */
    private void showImageResource() {
        if (imageList != null && imageList.size() != 0) {
            activity_res_no_res.setVisibility(View.GONE);
            activity_res_list_image.setVisibility(View.VISIBLE);
            picAdapter2 = new PicAdapter2(this, imageList, this);
            picListView.setAdapter(picAdapter2);
        } else {
            activity_res_list_image.setVisibility(View.GONE);
            activity_res_no_res.setVisibility(View.VISIBLE);
        }
        activity_res_list_audios.setVisibility(View.GONE);
        activity_res_list_videos.setVisibility(View.GONE);
    }

    /**
     * Same pattern as showImageResource for the audio list, building a new AudioAdapter each time
     * the tab is shown.
     */
    private void showAudioResource() {
        if (audioList != null && audioList.size() != 0) {
            activity_res_no_res.setVisibility(View.GONE);
            activity_res_list_audios.setVisibility(View.VISIBLE);
            audioAdapter = new AudioAdapter(this, audioList, this);
            musicListView.setAdapter(audioAdapter);
        } else {
            activity_res_list_audios.setVisibility(View.GONE);
            activity_res_no_res.setVisibility(View.VISIBLE);
        }
        activity_res_list_image.setVisibility(View.GONE);
        activity_res_list_videos.setVisibility(View.GONE);
    }

    /**
     * Same pattern for videos, which reuse AudioAdapter with the video list.
     */
    private void showVideoResource() {
        if (videoList != null && videoList.size() != 0) {
            activity_res_no_res.setVisibility(View.GONE);
            activity_res_list_videos.setVisibility(View.VISIBLE);
            videoAdapter = new AudioAdapter(this, videoList, this);
            videoListView.setAdapter(videoAdapter);
        } else {
            activity_res_list_videos.setVisibility(View.GONE);
            activity_res_no_res.setVisibility(View.VISIBLE);
        }
        activity_res_list_image.setVisibility(View.GONE);
        activity_res_list_audios.setVisibility(View.GONE);
    }
    /**
     * Wrapping the extension in dots makes contains match only a whole entry: "mp4" becomes
     * ".mp4." and is found in the video string, while "pn" becomes ".pn." and matches nothing. The
     * check is case-sensitive, so "JPG" falls through. Unknown or missing extensions return the
     * literal string "null", not a null reference, so callers can call equals on the result
     * without a null check.
     */
    public String getFileType2(String file) {
        String fileExtension = FileUtils.getFileExtension(file);
        String type;
        if (fileExtension != null) {
            fileExtension = "." + fileExtension + ".";
            String image = ".png.jpg.gif.jpeg.bmp.webp.";
            String video = ".mp4.asf.mov.avi.";
            String audio = ".mp3.wav.ape.flac.";
            if (image.contains(fileExtension)) {
                type = "image";
            } else if (video.contains(fileExtension)) {
                type = "video";
            } else if (audio.contains(fileExtension)) {
                type = "audio";
            } else {
                type = "null";
            }
        } else {
            type = "null";
        }
        return type;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved before the menu opens so a later rename or delete knows which row to change.
        currentPos=position;
        String file = "";
        String type = "";
        switch (parent.getId()) {
            // Images use their stored full path; audio and video rebuild it from the notes folder
            // and the name. The MIME wildcard set in each case is what sharing sends.
            case R.id.activity_res_list_pic:
                file = imageList.get(position).getImage();
                Log.e(TAG, "onItemClick: " + file + currentPos);
                type = "image/*";
                showListMenuDialog(file, type);
                break;
            case R.id.activity_res_list_audio:
                file = NoteFragment.noteDir + audioList.get(position).getName();
                Log.e(TAG, "onItemClick: " + file + currentPos);
                type = "audio/*";
                // Stops any inline playback before showing the menu for an audio item.
                mediaPlayer.stop();
                showListMenuDialog(file, type);
                break;
            case R.id.activity_res_list_video:
                file = NoteFragment.noteDir + videoList.get(position).getName();
                Log.e(TAG, "onItemClick: " + file + currentPos);
                type = "video/*";
                showListMenuDialog(file, type);
                break;
            default:

                break;
        }
    }

    private void preview(String fileUri, String type, int position) {
        if (type.startsWith("image")) {
            List<String> imageList2 = new ArrayList<>();
            if (imageList.size() == 1) {
                MyUtils.ImagePreview(this, imageList.get(0).getImage(), position);
            } else {
                for (int i = 0; i < imageList.size(); i++) {
                    imageList2.add(imageList.get(i).getImage());
                }
                MyUtils.ImagePreview(this, imageList2, position);
            }
        } else {
            Intent intent;
            // From Android 7 (API 24) on, a FileProvider content Uri with authority package name
            // plus ".provider" is used and read permission is granted; older versions get a plain
            // file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent();
                Uri contentUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", new File(fileUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (type.equals("audio")) {
                    try {
                        // reset returns the player to its idle state so a new source can be set
                        // even if another file was playing.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(ResActivity.this, contentUri);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        // A source that cannot be set or prepared only produces a toast; the
                        // player stays stopped.
                        e.printStackTrace();
                        showToast("无法播放该音频");
                    }

                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, type);
                    startActivity(intent);
                }

            } else {
                Uri uri = Uri.fromFile(new File(fileUri));
                if (type.equals("audio")) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(ResActivity.this, uri);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("无法播放该音频");
                    }

                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, type);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each show method rebuilds its adapter from the current list, so rows renamed or removed
        // earlier appear updated when the tab is shown again.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.activity_res_pic:
                showImageResource();
                break;
            case R.id.activity_res_video:
                showVideoResource();
                break;
            case R.id.activity_res_audio:
                showAudioResource();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Stops inline playback and closes the screen.
        if (v.getId() == R.id.activity_res_back) {
            mediaPlayer.stop();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // System back also stops playback, after the base class has handled the press.
        mediaPlayer.stop();
    }

    /**
     * Menu labels kept in a field so the click callback can map the chosen index back to its
     * label.
     */
    private CharSequence[] strings;

    /**
     * The labels double as commands: doNext switches on the exact label text, so changing a label
     * here means changing its case there too.
     */
    private void showListMenuDialog(String file, String type) {
        strings = new CharSequence[]{"分享", "重命名", "备份云端", "删除本地", "删除云端"};
        AlertDialog.Builder builder= new AlertDialog.Builder(ResActivity.this);
        builder.setItems(strings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                doNext(strings[which].toString(),file,type);
            }
        });
        builder.show();
    }
    /**
     * 自定义重命名提示框
     */
    String newFile = "";//存放新的文件路径

    /**
     * Opens a dialog prefilled with the name without its extension, all text selected and the
     * keyboard raised. Confirm keeps the original extension: for noteDir + "a.png" and input "b"
     * the new path is noteDir + "b.png". The dialog stays open with an error while the name is
     * empty, only spaces, or already taken.
     */
    private void showRenameDialog(String file) {
        RxDialog renameDialog = new RxDialog(this);
        renameDialog.setContentView(R.layout.dialog_rename);
        TextView dialog_cancel = (TextView) renameDialog.findViewById(R.id.dialog_rename_cancel);
        TextView dialog_confirm = (TextView) renameDialog.findViewById(R.id.dialog_rename_confirm);
        EditText dialog_input = (EditText) renameDialog.findViewById(R.id.dialog_rename_content);
        // 设置EditText初始值
        dialog_input.setText(FileUtils.getFileNameWithoutExtension(file));
        renameDialog.show();
        dialog_input.setSelectAllOnFocus(true);
        dialog_input.requestFocus();
        SoftKeyboardUtils.showSoftKeyboard1(this);
        // Outside taps are ignored, so the dialog closes only through cancel or a valid confirm.
        renameDialog.setCanceledOnTouchOutside(false);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭软键盘
                SoftKeyboardUtils.hideSoftKeyboard1(ResActivity.this);
                // Reads the input's screen position only to log it.
                int location[]=new int [2];
               dialog_input.getLocationOnScreen(location);
                int x=location[0];
                int y1 = location[1];
                Log.e(TAG, "onClick: "+x+"---"+y1);
                renameDialog.dismiss();
            }
        });
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = dialog_input.getText().toString();
                // The path is built before validation so the existence check tests the exact name
                // that would be written; it is also kept in newFile for the later upload in
                // handler.
                newFile = NoteFragment.noteDir + newName + "." + FileUtils.getFileExtension(file);
                Log.e(TAG, "onClick: " + newFile);
                //判断用户输入情况
                if (newName.length() <= 0) {
                    dialog_input.setError("文件名不能为空");
                } else if (newName.trim().equals("")) {
                    dialog_input.setError("文件名不能为空");
                } else if (FileUtils.isFileExist(newFile)) {
                    dialog_input.setError("文件名已存在");
                } else {
                    // renameRes gets the old path and the new file name. Constant.id and
                    // Constant.newNote are then read as parallel lists, the i-th id paired with
                    // the i-th note text, and both are cleared once every pair is written and
                    // isChanged is set to "y".
                    notedao.renameRes(file,FileUtils.getFileName(newFile));
                    // Cloud sync of the rename happens only inside this branch, that is, only when
                    // there are note ids to update.
                    if(Constant.id!=null&&Constant.id.size()>0){
                        for (int i = 0; i <Constant.id.size() ; i++) {
                            Log.e("TAGTAGTAG", "笔记："+Constant.newNote.get(i));
                            notedao.updateNote("note",Constant.id.get(i),Constant.newNote.get(i)+"");
                        }
                        Constant.isChanged="y";
                        Constant.id.clear();
                        Constant.newNote.clear();
                        //资源已重命名，删除云端的旧文件
                        if(!Constant.webDavUrl.equals("")){
                            // The old name is removed from the cloud with toasts off; on success
                            // deleteCloud posts message 1, and handler then uploads newFile.
                            deleteCloud(getColudPath(file),false);
                        }else{
                            showToast("由于未配置webdav账号，因此无法同步修改，请知悉");
                        }
                    }

                    // Updates the row at currentPos in the visible list; image rows also need the
                    // new path because they store it, while audio and video rows rebuild paths
                    // from the name.
                    if (activity_res_list_image.getVisibility()==View.VISIBLE){
                        imageList.get(currentPos).setName(FileUtils.getFileName(newFile));
                        imageList.get(currentPos).setImage(newFile);
                        picAdapter2.notifyDataSetChanged();
                    }else  if (activity_res_list_videos.getVisibility()==View.VISIBLE){
                        videoList.get(currentPos).setName(FileUtils.getFileName(newFile));
                        videoAdapter.notifyDataSetChanged();
                    }else{
                        audioList.get(currentPos).setName(FileUtils.getFileName(newFile));
                        audioAdapter.notifyDataSetChanged();
                    }
                    renameDialog.dismiss();
                }
            }
        });
    }

    /**
     * 分享、重命名、备份、删除
     */
    private void doNext(String Menu, String file, String type) {
        // Backup is refused above maxFileSize: a 60 MB file of 62,914,560 bytes gives 60 after two
        // divisions by 1024, which exceeds 50. Cloud delete needs a WebDAV URL and is passed the
        // local path, which deleteCloud maps to the cloud path itself.
        switch (Menu) {
            case "分享":
                shareResource(file, type);
                break;
            case "重命名":
                showRenameDialog(file);
                break;
            case "备份云端":
                //超出大小限制的文件不上传
                if(FileUtils.getFileSize(file)/1024/1024>maxFileSize){
                    showToast("文件超出"+maxFileSize+"M，无法备份到网盘");
                }else{
                    BackupResource(file);
                }
                break;
            case "删除本地":
                deleteResource(file);
                break;
            case "删除云端":
                if (Constant.webDavUrl.equals("")) {
                    Toast.makeText(ResActivity.this, "请先到备份页面配置网盘账号", Toast.LENGTH_SHORT).show();
                } else {
                    // Toasts on, so the user sees success or failure and no re-upload follows.
                    deleteCloud(file,true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除云端文件
     */
    private OkHttpSardine sardine=new OkHttpSardine();
    /**
     * Deletes the cloud copy on a background thread with the shared sardine client, whose
     * credentials are set before each run. ok stays false when the file is absent or the request
     * throws. With toast false a successful delete triggers the re-upload through handler 100 ms
     * later; with toast true only a result toast follows.
     */
    private void deleteCloud( String file,boolean toast ) {
        String finalName=getColudPath(file);
        sardine.setCredentials(Constant.webDavUser, Constant.webDavWord);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    if( sardine.exists(finalName)){
                        sardine.delete(finalName);
                        ok = true;
                        if (!toast) handler.sendEmptyMessageDelayed(1, 100);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(toast){ showToast(ok ? "删除成功" : "删除失败");}
            }
        }).start();
    }
    /**
     * Built on the thread that creates the activity, so handleMessage runs there. Message 1
     * uploads the path in newFile, from the most recent confirmed rename, to the cloud folder of
     * the tab visible when the message arrives.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1 ) {
                Log.e(TAG, "handleMessage: "+newFile);
                CloudUpload(Constant.webDavUrl, Constant.webDavUser,
                        Constant.webDavWord,newFile, "upload2",getColudPath(newFile));
            }
        }
    };
    /**
     * 删除本地文件
     */
    private void deleteResource(String file) {
        // Files that notedao reports as in use by a note are kept. Otherwise the file is removed,
        // the row at currentPos is dropped from the visible list, and the show method runs again
        // so an emptied list switches to the no-resource view.
        if (notedao.isUsing(file)){
            showToast("该资源正在使用，无法删除");
        }else {
            FileUtils.deleteFile(file);
            showToast("删除成功");
            if (activity_res_list_image.getVisibility() == View.VISIBLE) {
                imageList.remove(currentPos);
                picAdapter2.notifyDataSetChanged();
                showImageResource();
            } else if (activity_res_list_videos.getVisibility() == View.VISIBLE) {
                videoList.remove(currentPos);
                videoAdapter.notifyDataSetChanged();
                showVideoResource();
            } else {
                audioList.remove(currentPos);
                audioAdapter.notifyDataSetChanged();
                showAudioResource();
            }
        }
    }

    /**
     * 备份云端
     */
    private void BackupResource(String file) {
        // Needs a configured WebDAV URL, and without a network connection nothing happens and no
        // message is shown. The existence check and the start of the upload run on a new thread
        // with a client built for this call; an existing cloud file of the same name is not
        // overwritten, only reported.
        if (Constant.webDavUrl.equals("")){
            Toast.makeText(ResActivity.this, "请先到备份页面配置网盘账号", Toast.LENGTH_SHORT).show();
        }else{
            if (MyUtils.isNetworkAvailable(context)) {
                // 连接远程网盘
                Sardine sardine = new OkHttpSardine();
                sardine.setCredentials(Constant.webDavUser, Constant.webDavWord);
                String finalName=getColudPath(file);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (webDavUtils.isFileExits(sardine, finalName)) {
                            showToast("网盘已有同名文件");
                        } else {
                            CloudUpload(Constant.webDavUrl, Constant.webDavUser,
                                    Constant.webDavWord, file, "upload2",finalName);
                            // A progress notification is posted as the upload starts; toastResult
                            // later posts the outcome.
                            MyUtils.sendNotification(ResActivity.this,"备份","正在备份，请稍后...",true);
                            showToast("正在备份文件,"+"可在通知栏查看状态");
                            Log.e(TAG, "backupPic2Cloud:备份开始 " + file+"----"+finalName);
                        }
                    }
                }).start();
            }
        }
    }


    //获取云端名字
    private String getColudPath(String file) {
        // Builds webDavUrl + folder + file name, with the folder chosen by the visible container:
        // videos, audio, or pictures otherwise, including when only the empty view shows. Because
        // visibility is read at call time, the result depends on the tab shown at that moment, for
        // example Constant.webDavUrl + "ColorNote/Video/clip.mp4" on the video tab.
        String cloudDir;
        if (activity_res_list_videos.getVisibility() == View.VISIBLE) {
            cloudDir = "ColorNote/Video/";
        } else if (activity_res_list_audios.getVisibility() == View.VISIBLE) {
            cloudDir = "ColorNote/Music/";
        } else {
            cloudDir = "ColorNote/Picture/";
        }
       return Constant.webDavUrl + cloudDir + FileUtils.getFileName(file);
    }

    /**
     * 分享
     */
    private void shareResource(String file, String type) {
        // Sends the file with ACTION_SEND through a chooser, using the same FileProvider or file
        // Uri split as preview and the MIME wildcard chosen in onItemClick.
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", new File(file));
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(new File(file));
        }
        share_intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        share_intent.setType(type);//设置分享内容的类型
        startActivity(Intent.createChooser(share_intent, "分享到"));
    }

    @Override
    public void clickListener(View view) {
        // Adapter rows carry their index as the view tag. Only images pass the index on, as the
        // gallery start; video and audio pass 0, which preview does not use for them. Audio uses
        // the bare type "audio" so preview plays it inline.
        String fileUri = null;
        String type = null;
        if (activity_res_list_image.getVisibility() == View.VISIBLE) {
            fileUri = imageList.get((Integer) view.getTag()).getImage();
            type = "image/*";
            preview(fileUri, type, (Integer) view.getTag());
        } else if (activity_res_list_videos.getVisibility() == View.VISIBLE) {
            fileUri = NoteFragment.noteDir + videoList.get((Integer) view.getTag()).getName();
            type = "video/*";
            preview(fileUri, type, 0);
        } else {
            fileUri = NoteFragment.noteDir + audioList.get((Integer) view.getTag()).getName();
            type = "audio";
            preview(fileUri, type, 0);
        }
    }

    /**
     * Starts the CloudUpload task with six strings in a fixed order: URL, user, password, local
     * path, operation name and cloud path. The task is given this activity, which implements
     * Result.
     */
    public void CloudUpload(String url, String user, String word, String localDir, String opera,String cloudPath) {
        new CloudUpload(ResActivity.this).execute(new String[]{
                url,
                user, word, localDir, opera,cloudPath});
        Log.e(TAG, "CloudUpload: " + url);
        Log.e(TAG, "CloudUpload: " + user);
        Log.e(TAG, "CloudUpload: " + localDir);
        Log.e(TAG, "CloudUpload: " + opera);
        Log.e(TAG, "CloudUpload: " + cloudPath);
    }
    @Override
    public void toastResult(Boolean aBoolean) {
        Log.e(TAG, "backupPic2Cloud:备份完成 " + aBoolean);
        if (aBoolean) {
            MyUtils.sendNotification(ResActivity.this,"备份","备份成功",false);
        } else {
            MyUtils.sendNotification(ResActivity.this,"备份","备份失败,请稍后重试",false);

        }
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
        // Frees the player's resources; it cannot be used after this point.
        super.onDestroy();
        mediaPlayer.release();
    }

    @Override
    protected int initLayout() {
        // Layout the base activity inflates; it has to contain every view id looked up in
        // initView.
        return R.layout.activity_res;
    }
}
