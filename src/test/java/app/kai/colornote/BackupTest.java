/*
 * Robolectric tests that drive the backup screens and the note editor against a WebDavServer
 * started inside each test. The server's root is visible as local files, so each test can check
 * what reached it. setUp clears the account, auto-backup switches and note flags held in static
 * fields of Constant, NoteFragment and WelcomeActivity, because the screens read and write that
 * shared state and values left by one test would leak into the next. The helpers form chains of
 * calls: backupScreen then click for the account screen, and imgs, then editFromSearch, then
 * notification for the auto backup after an edit.
 */
package app.kai.colornote;

import static app.kai.colornote.WebDavServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import app.kai.colornote.Activitys.BackupActivity;
import app.kai.colornote.Activitys.NoteActivity;
import app.kai.colornote.Activitys.SearchActivity;
import app.kai.colornote.Activitys.SettingsActivity;
import app.kai.colornote.Activitys.WelcomeActivity;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.DbOpenHelper;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.MyUtils;

/** BackupActivity (account, backup, restore), SettingsActivity and the auto backup after an edit, against rclone WebDAV. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private Application app;
    private NoteDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // An empty URL, user and password mean no account is configured, so a test only has an
        // account after dav.useAccount() or a save on the screen.
        Constant.webDavUrl = Constant.webDavUser = Constant.webDavWord = "";
        Constant.AutoBackupPic = Constant.AutoBackupMd = false;
        Constant.restore = false;
        Constant.isChanged = Constant.note = Constant.title = Constant.createTime = Constant.appThemeName = "";
        // Only the note directory is created; the markdown directory is left absent so
        // autoBackupNeedsAccountAndAtMostNineImages can assert it was never made.
        String disk = FileUtils.getDiskFilesDir(app);
        NoteFragment.noteDir = disk + "/note/";
        NoteFragment.MDFileDir = disk + "/md/";
        new File(NoteFragment.noteDir).mkdirs();
        // Backups leave a local copy of note.db here, which the backup tests look for as a file.
        WelcomeActivity.mainExternalBackupPath = Environment.getExternalStorageDirectory() + "/backups/"
                + app.getPackageName() + "/cache/";
        dao = new NoteDao(app);
    }

    /**
     * Each call builds a fresh activity through setup() and only types into the three fields;
     * nothing is stored until the save button is clicked.
     */
    private BackupActivity backupScreen(String url, String user, String pwd) {
        BackupActivity a = Robolectric.buildActivity(BackupActivity.class, new Intent()).setup().get();
        ((EditText) a.findViewById(R.id.backup_url)).setText(url);
        ((EditText) a.findViewById(R.id.backup_user)).setText(user);
        ((EditText) a.findViewById(R.id.backup_pwd)).setText(pwd);
        return a;
    }

    /**
     * The toast can come after the click returns, so the wait polls the latest toast. The
     * assertion that follows then reports the actual text if it never matched.
     */
    private static void click(BackupActivity a, int id, String expectedToast) throws Exception {
        a.findViewById(id).performClick();
        await(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountIsSavedAndConnected() throws Exception {
        try (WebDavServer dav = new WebDavServer()) {
            // The URL is typed without its trailing slash, and the stored value must equal
            // dav.url, slash included. For example, a url of X/ is typed as X and must be saved as
            // X/.
            BackupActivity a = backupScreen(dav.url.substring(0, dav.url.length() - 1), "u", "p");
            click(a, R.id.backup_save, "连接成功");
            // A successful save also creates the ColorNote directory on the server.
            assertTrue(dav.file("ColorNote").isDirectory());
            SharedPreferences pref = app.getSharedPreferences("share_info", Context.MODE_PRIVATE);
            assertEquals(dav.url, pref.getString("url", ""));
            assertEquals("u", pref.getString("username", ""));
            assertEquals("p", pref.getString("password", ""));
            assertEquals(dav.url, Constant.webDavUrl);
        }
    }

    @Test
    public void backupThenRestoreReplacesNotesAndFolders() throws Exception {
        dao.insertNote("note", 1L, 1L, "<p>旧笔记</p>", 0, 1);
        dao.addFolder(5L, "工作", "", 5L, 5L, DbOpenHelper.defaulTop);
        try (WebDavServer dav = new WebDavServer()) {
            // The account is set directly, so the screen starts already configured and the save
            // button is skipped.
            dav.useAccount();
            BackupActivity a = Robolectric.buildActivity(BackupActivity.class, new Intent()).setup().get();
            click(a, R.id.backup_backup, "备份成功");
            assertTrue(dav.file("ColorNote/note.db").length() > 0);
            assertTrue(new File(WelcomeActivity.mainExternalBackupPath, "note.db").isFile());

            // The database is changed after the backup (note 1 and folder 5 removed, note 2
            // added), so only a restore can bring back the earlier state checked below.
            dao.deleteNote("note", 1L);
            dao.insertNote("note", 2L, 2L, "<p>新笔记</p>", 0, 1);
            dao.deleteFolder(5L);
            click(a, R.id.backup_restore, "恢复成功");
            assertEquals("<p>旧笔记</p>", dao.isExitNote(1L));
            assertEquals("", dao.isExitNote(2L));
            assertEquals(Collections.singletonList("工作"), dao.getGroupName());
            // A restore sets both global flags, and the restored note.db is not left behind in the
            // note directory.
            assertTrue(Constant.restore);
            assertEquals("y", Constant.isChanged);
            assertFalse(new File(NoteFragment.noteDir, "note.db").exists());
        }
    }

    @Test
    public void wrongPasswordOrNoServerEndInFailureToasts() throws Exception {
        dao.insertNote("note", 1L, 1L, "<p>留着</p>", 0, 1);
        // With an empty URL the save still reports it was stored but asks for the full address,
        // account and password; restore is then refused before any network call.
        BackupActivity a = backupScreen("", "u", "p");
        click(a, R.id.backup_save, "已保存，请填写完整的网盘地址、账号和密码");
        click(a, R.id.backup_restore, "请先配置网盘账号");
        String url;
        // The server starts with ColorNote/note.db already present, so the wrong password, not a
        // missing file, is what makes restore fail.
        try (WebDavServer dav = new WebDavServer("ColorNote/note.db")) {
            url = dav.url;
            a = backupScreen(url, "u", "wrong");
            click(a, R.id.backup_save, "连接失败");
            click(a, R.id.backup_restore, "恢复失败");
            // The failed restore must leave the local note untouched.
            assertEquals("<p>留着</p>", dao.isExitNote(1L));
        }
        // The same URL now points at a closed server, and the backup still writes its local
        // note.db copy even though the upload fails.
        a = backupScreen(url, "u", "p");   // the server is gone
        click(a, R.id.backup_save, "连接失败");
        click(a, R.id.backup_backup, "备份失败");
        assertTrue(new File(WelcomeActivity.mainExternalBackupPath, "note.db").isFile());
    }

    @Test
    public void settingsSaveAutoBackupSwitches() {
        // Each click toggles a switch and is written at once to both the activity_settings
        // preferences and the matching Constant field; clicking md again turns it back off.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        Switch pic = s.findViewById(R.id.settings_backup_pic);
        Switch md = s.findViewById(R.id.settings_backup_md);
        pic.performClick();
        md.performClick();
        SharedPreferences pref = app.getSharedPreferences("activity_settings", Context.MODE_PRIVATE);
        assertTrue(pref.getBoolean("backup_pic", false) && pref.getBoolean("backup_md", false));
        assertTrue(Constant.AutoBackupPic && Constant.AutoBackupMd);
        md.performClick();
        assertFalse(pref.getBoolean("backup_md", true) || Constant.AutoBackupMd);

        // A second activity reads the saved preferences back into the switch states: pic on, md
        // off.
        s = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        assertTrue(((Switch) s.findViewById(R.id.settings_backup_pic)).isChecked());
        assertFalse(((Switch) s.findViewById(R.id.settings_backup_md)).isChecked());
    }

    /** Opens the note found by keyword from SearchActivity, changes its title and goes back (NoteActivity saves). */
    private ActivityController<SearchActivity> editFromSearch(String keyword) {
        // The search list is filled from the typed keyword; row 0 is the first match. The intent
        // it starts is used to build the NoteActivity, and the controller is returned so the
        // caller can destroy the search screen.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("index", "0")).setup();
        SearchActivity search = c.get();
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
        ((ListView) search.findViewById(R.id.search_note_lv)).performItemClick(null, 0, 0);
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ((EditText) note.findViewById(R.id.note_title)).setText("改过的标题");
        note.findViewById(R.id.note_back).performClick();
        return c;
    }

    /**
     * Returns null while notification 222 has not been posted, which lets tests check that no
     * backup result was shown.
     */
    private String notification() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(222);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private String imgs(int count) throws Exception {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < count; i++) {
            File f = new File(NoteFragment.noteDir, "p" + i + ".png");
            WebDavServer.write(f, "png" + i);
            html.append("<img src=\"file://").append(f.getPath()).append("\">");
        }
        return html.toString();
    }

    @Test
    public void editedNoteBacksUpImagesAndMarkdown() throws Exception {
        dao.insertNote("note", 7L, 7L, "<p>图文</p>" + imgs(2), 0, 1);
        // Both auto-backup switches are on, so saving the edit uploads the images and writes a
        // markdown file.
        Constant.AutoBackupPic = Constant.AutoBackupMd = true;
        try (WebDavServer dav = new WebDavServer("ColorNote/")) {   // made when the account was saved
            dav.useAccount();
            ActivityController<SearchActivity> c = editFromSearch("图文");
            // The backup runs after the editor closes, so the test waits for the notification
            // text.
            await(() -> "备份成功".equals(notification()));
            assertEquals("备份成功", notification());
            assertEquals("png1", WebDavServer.read(dav.file("ColorNote/Picture/p1.png")));
            assertTrue(dav.file("ColorNote/Picture/p0.png").isFile());
            // The markdown file takes its name from the edited title, and its body keeps the
            // images as file links into the note directory.
            File[] md = new File(NoteFragment.MDFileDir).listFiles();
            assertEquals(1, md.length);
            assertEquals("改过的标题.md", md[0].getName());
            String text = WebDavServer.read(md[0]);
            assertTrue(text, text.contains("图文") && text.contains("![](file://" + NoteFragment.noteDir + "p0.png)"));
            c.destroy();
        }
    }

    @Test
    public void markdownOfATitleWithASlashStaysInItsFolder() throws Exception {
        // html2MD names the file after Constant.title, and the slash is replaced: "工作/计划" becomes
        // "工作_计划.md", a file in MDFileDir rather than a subfolder.
        Constant.title = "工作/计划";
        assertTrue(MyUtils.html2MD("<p>正文</p>", NoteFragment.MDFileDir));
        assertEquals("正文\n", WebDavServer.read(new File(NoteFragment.MDFileDir, "工作_计划.md")));
    }

    @Test
    public void autoBackupNeedsAccountAndAtMostNineImages() throws Exception {
        // One note has one image and the other ten; only the picture switch is on.
        dao.insertNote("note", 7L, 7L, "<p>图文</p>" + imgs(1), 0, 1);
        dao.insertNote("note", 8L, 8L, "<p>十张</p>" + imgs(10), 0, 1);
        Constant.AutoBackupPic = true;
        // With no account configured, the edit ends in the account toast instead of a backup.
        editFromSearch("图文").destroy();
        assertEquals("请先配置网盘账号", ShadowToast.getTextOfLatestToast());
        WebDavServer.useAccount("http://127.0.0.1:9/", "u", "p");
        // With an account set, the ten-image note is refused before any upload. No notification is
        // posted, and no markdown directory appears because AutoBackupMd stayed false.
        editFromSearch("十张").destroy();
        assertEquals("该笔记图片数量超过9张,无法备份到网盘", ShadowToast.getTextOfLatestToast());
        assertEquals(null, notification());
        assertFalse(new File(NoteFragment.MDFileDir).exists());
    }
}
