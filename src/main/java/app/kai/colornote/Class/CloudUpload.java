/*
 * Runs one WebDAV operation off the main thread and reports whether it succeeded. doInBackground
 * expects six string parameters in a fixed order: server URL, user, password, local path, task
 * type and cloud path. It builds an OkHttp-backed Sardine client with those credentials and uses
 * the task type to pick folder creation, upload, delete, listing or download. An IOException in
 * that dispatch becomes false, and download returns its own flag. onPostExecute then hands the
 * flag to the Result callback given at construction, on the UI thread.
 */
package app.kai.colornote.Class;

import android.os.AsyncTask;
import android.util.Log;

import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Interfaces.Result;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.HtmlUtils;
import app.kai.colornote.Utils.webDavUtils;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CloudUpload extends AsyncTask<String, Void, Boolean> {
    /**
     * Callback that receives the final success flag in onPostExecute, once per execution of the
     * task.
     */
    private final Result result;

    public CloudUpload(Result result) {
        this.result = result;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Parameters are read by position, so callers must pass all six entries even for task
        // types that ignore some; fewer than six throws ArrayIndexOutOfBoundsException before any
        // network call.
        String webDavUrl = params[0];
        String webDavUser = params[1];
        String webDavWord = params[2];
        String localPath = params[3];
        String taskType = params[4];
        String cloudPath = params[5];

        Sardine sardine = new OkHttpSardine();
        //用户授权
        sardine.setCredentials(webDavUser, webDavWord);
        // The trailing slash lets the later concatenations form child paths: a base ending in dav
        // becomes dav/, so the folder resolves to dav/ColorNote rather than davColorNote.
        if (!webDavUrl.endsWith("/")) {
            webDavUrl = webDavUrl + "/";
        }
        // The remote file name is the last slash-separated segment of the local path, e.g.
        // notes/a.html gives a.html.
        String filName = localPath.split("/")[localPath.split("/").length - 1];

        try {
            // A task type that matches no case makes no request and falls through to return true.
            switch (taskType) {
                case "connect":
                    //检查创建ColorNote目录
                    if (!sardine.exists(webDavUrl + "ColorNote")) {
                        sardine.createDirectory(webDavUrl + "ColorNote");
                    }
                    break;
                case "upload":
                    // Folder creation and deleteExits both run before the put, scoped to ColorNote
                    // and the same file name, so the put targets ColorNote/<name>.
                    webDavUtils.createFolder(sardine, webDavUrl, "ColorNote");
                    webDavUtils.deleteExits(sardine, webDavUrl, "ColorNote", filName);
                    sardine.put(webDavUrl + "ColorNote/" + filName, new File(localPath), "*/*");
                    break;
                case "upload2": {
                    // upload2 uses the cloud path as given; the parent is everything up to and
                    // including the last slash, e.g. base/ColorNote/x.md gives base/ColorNote/,
                    // and only that single level is checked and created.
                    String folder = cloudPath.substring(0, cloudPath.lastIndexOf("/") + 1);
                    if (!sardine.exists(folder)) {
                        sardine.createDirectory(folder);
                    }
                    sardine.put(cloudPath, new File(localPath), "*/*");
                    Log.e("TAGTAGTAG", cloudPath + "doInBackground: " + localPath);
                }
                break;
                case "uploadMedia":
                    // Image paths come from the current note HTML held in Constant.note, not from
                    // the parameters, and each is opened as a local file.
                    List<String> fList = HtmlUtils.getMediaUrls(Constant.note, "image");
                    webDavUtils.createFolder(sardine, webDavUrl + "ColorNote/", "Picture");
                    String folder = webDavUrl + "ColorNote/Picture/";
                    int len = fList.size();
                    if (len > 0 && fList != null) {
                        for (int i = 0; i < len; i++) {
                            String filePath = fList.get(i);
                            Log.d("文件夹", len + "upload: " + filePath);
                            Log.d("文件夹", folder + FileUtils.getFileName(filePath));
                            // Remote files are matched by name only, so an image already present
                            // under the same name in ColorNote/Picture is skipped rather than
                            // overwritten.
                            if (!sardine.exists(folder + FileUtils.getFileName(filePath))) {
                                sardine.put(folder + FileUtils.getFileName(filePath), new File(filePath), "image/*");
                            }

                        }

                    }
                    break;
                case "downloadMedia":
                    downloadMedia(sardine);
                    break;
                case "delete":
                    sardine.delete(cloudPath);
                    break;
                case "download":
                    // download supplies its own result, bypassing the shared return true below.
                    return download(sardine, cloudPath);

                case "getfiles": {
                    // Lists a ColorNote folder on a fixed host rather than under webDavUrl, and
                    // only logs each entry.
                    String url = "https://dav.jianguoyun.com/dav/" + "ColorNote" + "/";
                    List<DavResource> resourceList = sardine.list(url);
                    for (DavResource res : resourceList) {
                        Log.e("WebDavFile:", res.toString());
                    }
                }
                break;
            }
            return true;
        } catch (IOException e) {
            Log.e("", "doInBackground: " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the remote file at filePath into NoteFragment.noteDir under its last path segment, in
     * 1024-byte chunks. The Callable builds its own Sardine client from Constant.webDavUser and
     * Constant.webDavWord. download.run() executes it synchronously on the calling thread, so
     * get() returns at once; an IOException inside, or any exception from get, yields false.
     */
    private boolean download(Sardine sardine, String filePath) {
        String finalFilePath = filePath;
        FutureTask<Boolean> download = new FutureTask(new Callable() {

            @Override

            public Object call() {
                // e.g. base/ColorNote/a.html gives a.html, written to noteDir + a.html, so noteDir
                // must end with a separator for the file to land inside it.
                String fileName = finalFilePath.substring(finalFilePath.lastIndexOf("/") + 1);
                String destinationFile = NoteFragment.noteDir + fileName;
                //用户授权
                Sardine sardine = new OkHttpSardine();
                sardine.setCredentials(Constant.webDavUser, Constant.webDavWord);
                int len;
                byte buf[] = new byte[1024];
                // try-with-resources closes both streams even when a read or write fails.
                try (InputStream ins = sardine.get(finalFilePath);
                     FileOutputStream fos = new FileOutputStream(destinationFile)) {
                    while ((len = ins.read(buf)) !=  -1) {
                        fos.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

        });
        download.run();
        try {
            return download.get();
        } catch (Exception e) {
            return false;
        }
    }

    private void downloadMedia(Sardine sardine) throws IOException {
        List<String> fList = new ArrayList<>();
        String folder = Constant.webDavUrl + "ColorNote/Picture";
        List<DavResource> resources = null;

        try {
            // A missing ColorNote/Picture folder returns quietly, so the task still reports
            // success.
            if (!sardine.exists(folder)) {
                return;
            }

            resources = sardine.list(folder);
            for (DavResource res : resources) {
                fList.add(res.toString());
                Log.e("result", "doInBackground: " + res.toString());
            }

            if (fList.size() > 0) {
                // A WebDAV listing starts with the collection itself, so that first entry is
                // dropped before the per-file loop.
                fList.remove(0);
            }
            if (fList.size() > 0) {
                for (int i = 0; i < fList.size(); i++) {
                    InputStream fis = sardine.get(folder + "/" + fList.get(i));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so the catch in doInBackground turns the failure into false.
            throw e;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        Log.e("result:", isSuccess ? "成功" : "失败");
        // onPostExecute runs on the UI thread, so the callback may update the interface directly.
        result.toastResult(isSuccess);
        super.onPostExecute(isSuccess);
    }
}
