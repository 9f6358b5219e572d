/*
 * Backup screen that loads and saves WebDav settings in the share_info preferences and in
 * Constant, copies note.db to a backup folder, and, when the settings are complete, hands the copy
 * to CloudUpload for upload. Restore downloads note.db and replaces the note and ngroup tables
 * with its rows. Each CloudUpload request gets this activity as its Result, and the task field is
 * set just before each request so toastResult can tell a connection test, a download and an upload
 * apart. After a download, toastResult runs doRestore on the file in NoteFragment.noteDir inside
 * one transaction, deletes the file, and on success sets Constant.restore and Constant.isChanged.
 */
package app.kai.colornote.Activitys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.kai.colornote.Class.CloudUpload;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Interfaces.Result;
import app.kai.colornote.R;
import app.kai.colornote.Utils.FileUtils;

/**
 * 备份页：WebDav 账号设置、备份数据库到本地和网盘、从网盘恢复、管理本地资源、云端图片。
 */
public class BackupActivity extends BaseActivity implements View.OnClickListener, Result {

    /**
     * The ngroup columns read from the backup; doRestore writes only these keys, so a group column
     * missing from this list is not restored.
     */
    private static final String[] GROUP_COLUMNS = {"groups_id", "name", "cover", "create_time", "update_time", "top", "count"};

    private EditText backup_url, backup_user, backup_pwd;
    private Button backup_back, backup_save, backup_backup, backup_restore, backup_res, backup_cloud_pic;
    /**
     * Names the last CloudUpload request started: "connect", "upload" or "download", and empty
     * before the first one. toastResult treats any value other than connect and download as a
     * backup.
     */
    private String task = "";

    /** 三项都不为空(已配置)时返回 true */
    public static boolean isConfigComplete(String url, String user, String pwd) {
        return url != null && !url.trim().isEmpty()
                && user != null && !user.trim().isEmpty()
                && pwd != null && !pwd.isEmpty();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_backup;
    }

    @Override
    protected void initView() {
        backup_url = findViewById(R.id.backup_url);
        backup_user = findViewById(R.id.backup_user);
        backup_pwd = findViewById(R.id.backup_pwd);
        backup_back = findViewById(R.id.backup_back);
        backup_save = findViewById(R.id.backup_save);
        backup_backup = findViewById(R.id.backup_backup);
        backup_restore = findViewById(R.id.backup_restore);
        backup_res = findViewById(R.id.backup_res);
        backup_cloud_pic = findViewById(R.id.backup_cloud_pic);
        backup_back.setOnClickListener(this);
        backup_save.setOnClickListener(this);
        backup_backup.setOnClickListener(this);
        backup_restore.setOnClickListener(this);
        backup_res.setOnClickListener(this);
        backup_cloud_pic.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The fields start from the values saveConfig last stored; a missing key shows an empty
        // field.
        SharedPreferences pref = getSharedPreferences("share_info", Context.MODE_PRIVATE);
        backup_url.setText(pref.getString("url", ""));
        backup_user.setText(pref.getString("username", ""));
        backup_pwd.setText(pref.getString("password", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup_back:
                finish();
                break;
            case R.id.backup_save:
                saveConfig();
                break;
            case R.id.backup_backup:
                backup();
                break;
            case R.id.backup_restore:
                restore();
                break;
            case R.id.backup_res:
                startActivity(new Intent(this, ResActivity.class));
                break;
            case R.id.backup_cloud_pic:
                // The cloud picture page opens only when Constant holds complete settings;
                // otherwise isConfigured shows a toast.
                if (isConfigured()) startActivity(new Intent(this, PicActivity.class));
                break;
        }
    }

    private boolean isConfigured() {
        // Checks the Constant values that saveConfig updates, not the text in the fields, so
        // unsaved edits don't count.
        if (isConfigComplete(Constant.webDavUrl, Constant.webDavUser, Constant.webDavWord)) return true;
        showToast("请先配置网盘账号");
        return false;
    }

    private void saveConfig() {
        String url = backup_url.getText().toString().trim();
        String user = backup_user.getText().toString().trim();
        String pwd = backup_pwd.getText().toString();
        if (!url.isEmpty() && !url.endsWith("/")) url = url + "/";
        backup_url.setText(url);
        // Settings are stored even when incomplete, and Constant is updated at once so backup and
        // restore use them without reopening the page.
        getSharedPreferences("share_info", Context.MODE_PRIVATE).edit()
                .putString("url", url).putString("username", user).putString("password", pwd).apply();
        Constant.webDavUrl = url;
        Constant.webDavUser = user;
        Constant.webDavWord = pwd;
        if (!isConfigComplete(url, user, pwd)) {
            showToast("已保存，请填写完整的网盘地址、账号和密码");
        } else {
            task = "connect";
            // Uses the same six-argument form as backup and restore, with both path arguments
            // empty for a connection test.
            new CloudUpload(this).execute(url, user, pwd, "", "connect", "");
        }
    }

    // 数据库复制到本地备份目录，已配置网盘则上传到 <url>ColorNote/note.db
    private void backup() {
        File local;
        try {
            // The local copy is made first in every case, so a backup is kept even without WebDav
            // settings or when the upload later fails.
            local = copyDbToBackupDir();
        } catch (Exception e) {
            showToast("备份失败");
            return;
        }
        if (!isConfigComplete(Constant.webDavUrl, Constant.webDavUser, Constant.webDavWord)) {
            showToast("已备份到本地：" + local.getAbsolutePath());
        } else {
            task = "upload";
            // Uploads the copy just made; task "upload" makes toastResult report backup success or
            // failure.
            new CloudUpload(this).execute(Constant.webDavUrl, Constant.webDavUser, Constant.webDavWord,
                    local.getAbsolutePath(), "upload", "");
        }
    }

    private File copyDbToBackupDir() throws IOException {
        SQLiteDatabase db = new DbOpenHelper(this).getWritableDatabase();
        Cursor c = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        c.moveToFirst();
        c.close();
        // The helper's connection is closed before the file is copied byte for byte.
        db.close();
        File src = getDatabasePath("note.db");
        // The external backup path is tried first. If it is unset or empty, or the copy throws,
        // the copy goes to backups under the app's external files dir, or under internal files
        // when external storage is unavailable.
        String path = WelcomeActivity.mainExternalBackupPath;
        if (path != null && !path.isEmpty()) {
            try {
                return copyTo(src, new File(path));
            } catch (IOException e) {
                // 外置目录不可写时改用应用自己的目录
            }
        }
        File ext = getExternalFilesDir(null);
        return copyTo(src, new File(ext != null ? ext : getFilesDir(), "backups"));
    }

    private static File copyTo(File src, File dir) throws IOException {
        // Creates the folder when it is missing and throws IOException if that fails, which lets
        // the caller fall back; an existing note.db in the folder is overwritten.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("mkdirs " + dir);
        File dest = new File(dir, "note.db");
        // try-with-resources closes both streams, since FileUtils.copy leaves them open.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            FileUtils.copy(in, out);
        }
        return dest;
    }

    // 下载 <url>ColorNote/note.db 到笔记目录，用其中的 note 和 ngroup 覆盖当前数据
    private void restore() {
        if (!isConfigured()) return;
        // A leftover download is removed first so toastResult's isFile check cannot pass on an old
        // file.
        restoreFile().delete();
        task = "download";
        showToast("正在恢复，请稍后...");
        // The saved URL already ends with a slash after saveConfig, so no separator is added
        // before ColorNote/note.db.
        new CloudUpload(this).execute(Constant.webDavUrl, Constant.webDavUser, Constant.webDavWord,
                "", "download", Constant.webDavUrl + "ColorNote/note.db");
    }

    // CloudUpload "download" 保存到 NoteFragment.noteDir + 文件名
    private static File restoreFile() {
        // noteDir is joined without a separator, so it must already end with one.
        return new File(NoteFragment.noteDir + "note.db");
    }

    private boolean doRestore(File file) {
        SQLiteDatabase db = null;
        try {
            // Both tables of the backup are read into JSON before the local database is opened, so
            // an unreadable backup fails without touching current data.
            JSONArray notes = new JSONArray(NoteDao.getDb2Json(file.getAbsolutePath(), "note"));
            JSONArray groups = new JSONArray(NoteDao.getDb2Json2(file.getAbsolutePath(), "ngroup", GROUP_COLUMNS));
            db = new DbOpenHelper(this).getWritableDatabase();
            // Deletes and inserts run in one transaction. Any exception skips
            // setTransactionSuccessful, so endTransaction in finally rolls back and the old notes
            // and groups remain.
            db.beginTransaction();
            db.delete("note", null, null);
            db.delete("ngroup", null, null);
            for (int i = 0; i < notes.length(); i++) {
                JSONObject o = notes.getJSONObject(i);
                ContentValues cv = new ContentValues();
                // Missing or non-numeric times become NULL, the flags fall back to 0, and top and
                // groups_id fall back to the helper's defaults, so backups lacking those columns
                // still restore.
                putLong(cv, o, "create_time", null);
                putLong(cv, o, "update_time", null);
                cv.put("title", o.optString("title", ""));
                cv.put("note", o.optString("note", ""));
                putLong(cv, o, "deleted", 0L);
                putLong(cv, o, "paper", 0L);
                putLong(cv, o, "top", DbOpenHelper.defaulTop);
                putLong(cv, o, "groups_id", DbOpenHelper.defaulGroupId);
                cv.put("tags", o.optString("tags", ""));
                // insertOrThrow turns a constraint failure into an exception, which aborts the
                // whole restore instead of skipping the row.
                db.insertOrThrow("note", null, cv);
            }
            for (int i = 0; i < groups.length(); i++) {
                JSONObject o = groups.getJSONObject(i);
                // Group rows without a numeric groups_id are skipped.
                if (!(o.opt("groups_id") instanceof Number)) continue;
                ContentValues cv = new ContentValues();
                putLong(cv, o, "groups_id", null);
                cv.put("name", o.optString("name", ""));
                cv.put("cover", o.optString("cover", ""));
                putLong(cv, o, "create_time", null);
                putLong(cv, o, "update_time", null);
                putLong(cv, o, "top", null);
                putLong(cv, o, "count", null);
                db.insertOrThrow("ngroup", null, cv);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // inTransaction covers an exception thrown before beginTransaction took effect.
            if (db != null && db.inTransaction()) db.endTransaction();
            if (db != null) db.close();
        }
    }

    /**
     * Puts the value as a long when the JSON value is any Number, truncating a fraction; otherwise
     * it puts def, or SQL NULL when def is null. E.g. 3.0 stores 3, while the string "5" is not a
     * Number and falls to def.
     */
    private static void putLong(ContentValues cv, JSONObject o, String key, Long def) {
        Object v = o.opt(key);
        if (v instanceof Number) {
            cv.put(key, ((Number) v).longValue());
        } else if (def != null) {
            cv.put(key, def);
        } else {
            cv.putNull(key);
        }
    }

    @Override
    public void toastResult(Boolean success) {
        // A null result counts as failure.
        boolean ok = success != null && success;
        if (task.equals("connect")) {
            showToast(ok ? "连接成功" : "连接失败");
        } else if (task.equals("download")) {
            File file = restoreFile();
            // Restore runs only if the download reported success and the file exists; the file is
            // then deleted whatever the outcome.
            ok = ok && file.isFile() && doRestore(file);
            file.delete();
            if (ok) {
                // Both flags are set only when the restore committed.
                Constant.restore = true;
                Constant.isChanged = "y";
            }
            showToast(ok ? "恢复成功" : "恢复失败");
        } else {
            // This branch covers task "upload" and also the initial empty task.
            showToast(ok ? "备份成功" : "备份失败");
        }
    }
}
