/*
 * Lists the pictures in a WebDAV folder, lets the user preview or delete each one, and can
 * download the whole set into the local note folder. A background thread fills list from the
 * server and posts message 1 or 0 to handler, which builds the adapter on the main thread. Tapping
 * an item fetches it into the cache folder and opens a menu to preview or delete it. Download-all
 * walks list one item at a time through the shared pos and end fields: doanloadAll starts each
 * remote fetch, and the next one starts only after toastResult reports the result.
 */
package app.kai.colornote.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.kai.colornote.Adapter.PicAdapter;
import app.kai.colornote.Class.CloudUpload;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.Pic;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Interfaces.Result;
import app.kai.colornote.R;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.MyUtils;
import app.kai.colornote.Utils.StatusUtils;

import com.tamsiree.rxui.view.dialog.RxDialog;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PicActivity extends BaseActivity implements View.OnClickListener, Result {
    private RelativeLayout pic_rl_header;
    private TextView pic_title;
    private PicListview pic_list;

    private ImageButton pic_back_home;
    private TextView pic_download_all;

    private PicAdapter picAdapter;
    private List<Pic> list;
    /**
     * Index of the item currently handled by the download-all chain; toastResult uses it to decide
     * which entry to mark, so only the chain should change it.
     */
    private int pos = 0;
    /**
     * Exclusive upper bound of the chain: either the list size or maxPic when the capped run is
     * chosen.
     */
    private int end = 0;
    /**
     * Runs on the main thread so background threads can change views through it: 0 means the
     * folder holds no pictures, 1 means list is filled and the adapter and item taps can be set
     * up, and DELETE_OK confirms a server delete.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("网盘上暂无图片");
                    pic_download_all.setVisibility(View.GONE);
                    break;
                case 1:
                    pic_download_all.setVisibility(View.VISIBLE);
                    picAdapter = new PicAdapter(PicActivity.this, list);
                    pic_list.setAdapter(picAdapter);
                    pic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Starts fetching the file into the cache right away so that a preview
                            // chosen from the menu can find a local copy.
                            download(picDir + list.get(position).getName());
                            showMenu(picDir + list.get(position).getName(), position);
                        }
                    });
                    break;
                case DELETE_OK:
                    showToast("图片删除成功");
                    break;
            }

        }
    };
    private OkHttpSardine sardine;
    private final int DELETE_OK = 6;
    private String picDir = Constant.webDavUrl + "ColorNote/Picture/";
    /**
     * Cap on a download-all run when the server URL contains the host marker checked in onClick;
     * download500 uses it as end.
     */
    private int maxPic = 500;

    private void showMenu(String picUrl, int pos) {
        RxDialog rxDialog = new RxDialog(this);
        rxDialog.setContentView(R.layout.dialog_cloud_menu);
        TextView delete = rxDialog.findViewById(R.id.dialog_cloud_menu_delete);
        TextView preview = rxDialog.findViewById(R.id.dialog_cloud_menu_preview);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is dropped from list and from the view before the server delete runs, so
                // it disappears even if that delete later fails.
                list.remove(pos);
                picAdapter.notifyDataSetChanged();
                deletePic(picUrl);
                rxDialog.dismiss();
            }
        });
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rxDialog.dismiss();
                preview(picUrl);
            }
        });
        rxDialog.show();
    }

    /**
     * Opens the copy in the note folder if one exists, otherwise the cache path that download
     * writes to.
     */
    private void preview(String picUrl) {
        String fileName = FileUtils.getFileName(picUrl);
        String path = NoteFragment.noteDir + fileName;

        String cachePath = NoteFragment.cacheDir + fileName;
        if (!FileUtils.isFileExist(path)) {
            path = cachePath;
        }
        gotoView(path);
    }

    private void gotoView(String newFilePath) {
        Uri uri;
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, getPackageName() + ".provider",
                    new File(newFilePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(newFilePath));
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }


    private void deletePic(String picUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reuses the client made by getCloudPic, which carries the credentials; a new one
                // is made only if none exists yet.
                if (null == sardine) sardine = new OkHttpSardine();
                try {
                    sardine.delete(picUrl);
                    // Success is posted to the handler so that the toast is shown on the main
                    // thread.
                    handler.sendEmptyMessage(DELETE_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("图片删除失败");
                }
            }
        }).start();
    }

    private void download(String picUrl) {
        String fileName = FileUtils.getFileName(picUrl);

        String newFile = NoteFragment.noteDir + fileName;
        String cacheFile = NoteFragment.cacheDir + fileName;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when the picture is already in the note folder or in the cache.
                if (FileUtils.isFileExist(newFile) || FileUtils.isFileExist(cacheFile)) {
                  return;
                }
                // No fetch is tried before getCloudPic or deletePic has created a client.
                if (null == sardine) return;
                // Copies the stream in 1024-byte chunks; a 2500-byte file takes three reads of
                // 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                try (InputStream inputStream = sardine.get(picUrl);
                     FileOutputStream fileOutputStream = new FileOutputStream(NoteFragment.cacheDir + fileName)) {
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partly written cache file so the existence check above does not
                    // later treat it as complete.
                    new File(cacheFile).delete();
                }
            }
        }).start();
    }


    @Override
    protected void initView() {
        pic_rl_header = findViewById(R.id.pic_rl_header);
        pic_title = findViewById(R.id.pic_title);
        pic_list = findViewById(R.id.pic_list);

        pic_back_home = findViewById(R.id.pic_back_home);
        pic_download_all = findViewById(R.id.pic_download_all);

        pic_back_home.setOnClickListener(this);
        pic_download_all.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getCloudPic();
    }

    private void getCloudPic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Creates the shared client and a fresh list on every call; the handler reads list
                // only after message 1 has been sent.
                sardine = new OkHttpSardine();
                list = new ArrayList<>();
                sardine.setCredentials(Constant.webDavUser, Constant.webDavWord);
                List<DavResource> resources = null;
                try {
                    resources = sardine.list(picDir);
                    Pic pic;
                    for (DavResource res : resources) {
                        // Keeps the text after the last slash of the resource's string form, so a
                        // path ending in /Picture/a.png gives a.png.
                        String name = res.toString().substring(res.toString().lastIndexOf("/") + 1);
                        pic = new Pic(name, picDir + name, "");
                        list.add(pic);
                        Log.e("WebDavFile", name);
                    }

                    // the first entry is the folder itself
                    if (list.size() > 1) {
                        // After the folder entry is removed at least one picture remains; a size
                        // of one or less means only the folder came back, so message 0 is sent.
                        list.remove(0);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("获取网盘图片失败");
                }
            }
        }).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(this, true);
        setAllowScreenRoate(false);
        // Theme colors are applied only when a theme name is set; initView is not called here, so
        // pic_rl_header, pic_title and pic_back_home must already be bound when super.onCreate
        // returns.
        if (!Constant.appThemeName.equals("")) {
            pic_rl_header.setBackgroundColor(Color.parseColor(Constant.appThemeColor));
            MyUtils.changeStatusColor(this);
            MyUtils.changeAppColor(pic_title, pic_back_home, Constant.appThemeColor2);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_back_home:
                finish();
                break;
            case R.id.pic_download_all:
                // Makes sure the note folder exists before any file in it is checked or saved.
                createDir();
                // When the server URL contains that host marker and there are more than maxPic
                // pictures, the user must first confirm a capped run; for example, 620 pictures
                // brings up the dialog, and confirming downloads items 0 to 499.
                if (Constant.webDavUrl.contains("jianguoyun") && list.size() > maxPic) {
                    showDoanloadDialog();
                    return;
                }
                pos = 0;
                end = list.size();
                doanloadAll(pos, end);
                break;
        }
    }

    private void createDir() {
        if (!FileUtils.isFolderExist(NoteFragment.noteDir)) {
            FileUtils.makeFolders(NoteFragment.noteDir);
        }
    }

    private void showDoanloadDialog() {
        RxDialog rxDialog = new RxDialog(this);
        rxDialog.setContentView(R.layout.dialog_download);
        TextView content = rxDialog.findViewById(R.id.dialog_download_content);
        TextView cancel = rxDialog.findViewById(R.id.dialog_download_cancel);
        TextView confirm = rxDialog.findViewById(R.id.dialog_download_confirm);
        String txt = "坚果云免费用户限制访问频率为每30分钟不超过600次请求，你当前网盘图片数量大于500张，继续下载最多下载500张图片";
        // Any @# marker in the text becomes a line break.
        content.setText(txt.replaceAll("@#", "\n"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rxDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rxDialog.dismiss();
                download500();
            }
        });
        rxDialog.show();
    }

    private void download500() {
        pos = 0;
        end = maxPic;
        doanloadAll(pos, end);
    }

    /**
     * Handles one index per call. If the file is missing, a remote download starts and the chain
     * waits for toastResult; if the file is already in the note folder, the item is marked and the
     * next index is tried at once by recursion. The recursion uses ++pos rather than index, so
     * index must equal pos. Example with three items where item 1 exists: index 0 downloads,
     * toastResult moves pos to 1, item 1 is marked and pos becomes 2, item 2 downloads,
     * toastResult calls with 3 and the chain stops.
     */
    private void doanloadAll(int index, int end) {
        if (list.size() > 0) {
            if (index < end) {
                if (!FileUtils.isFileExist(NoteFragment.noteDir + list.get(index).getName())) {
                    String url = Constant.webDavUrl;
                    String user = Constant.webDavUser;
                    String password = Constant.webDavWord;
                    // An empty local dir path and the download operation are passed to the task
                    // along with the remote file path.
                    String dirPath = "";
                    String operter = "download";
                    String cloudDirPath = picDir + list.get(index).getName();
                    CloudUpload(url, user, password, dirPath, operter, cloudDirPath);
                } else {
                    list.get(index).setState("本地已有");
                    picAdapter.notifyDataSetChanged();
                    doanloadAll(++pos, end);
                }
            }
        } else {
            showToast("暂无图片");
            return;
        }
    }

    public void CloudUpload(String url, String username, String password, String dirPath, String operter, String cloudDirPath) {
        // The activity is passed to the task as the Result that receives the outcome through
        // toastResult.
        new CloudUpload(this).execute(url, username, password, dirPath, operter, cloudDirPath);
    }

    @Override
    public void toastResult(Boolean isSuc) {
        if (isSuc) {
            list.get(pos).setState("下载成功");
        } else {
            list.get(pos).setState("下载失败");
        }
        picAdapter.notifyDataSetChanged();
        Log.e("WebDavFile", "toastResult: " + pos);
        if (pos < list.size()) {
            doanloadAll(++pos, end);
            Log.e("WebDavFile", "toastResult: " + pos);
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_pic;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
