/*
 * Exercises the note-folder resource screen and the cloud picture screen through their views, with
 * file fixtures on disk and a WebDAV server per test. setUp resets the static Constant settings
 * and the FileProvider root cache, and points the note and cache folders at the app's own storage.
 * It then writes one picture, video, audio and text file, so each list starts with one entry.
 * Tests click views and dialog rows, then check started intents, toasts, the notification under id
 * 222, and the files on disk and on the server. Cloud actions finish asynchronously, so their
 * outcomes are polled with await.
 */
package app.kai.colornote;

import static app.kai.colornote.WebDavServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.util.Map;

import app.kai.colornote.Activitys.PicActivity;
import app.kai.colornote.Activitys.ResActivity;
import app.kai.colornote.Adapter.PicAdapter2;
import app.kai.colornote.Dao.Audio;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.Dao.Pic;
import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Utils.FileUtils;

/** ResActivity (local media of the note folder) and PicActivity (pictures on WebDAV), against rclone WebDAV. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private Application app;
    private NoteDao dao;
    /**
     * Absolute path of the fixture picture; tests use it both as a file and inside note HTML.
     */
    private String pic;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Constant is static and outlives each test; blank account fields mean no cloud account is
        // set, which the no-account case depends on.
        Constant.webDavUrl = Constant.webDavUser = Constant.webDavWord = "";
        Constant.isChanged = Constant.appThemeName = "";
        Constant.id.clear();
        Constant.newNote.clear();
        NoteFragment.noteDir = FileUtils.getDiskFilesDir(app) + "/note/";
        NoteFragment.cacheDir = app.getExternalCacheDir().getPath() + "/";
        pic = NoteFragment.noteDir + "a.png";
        // Each fixture's content is its own file name, so a later read of "a.png" proves the bytes
        // came from the original picture. d.txt belongs to no media list; the picture and audio
        // lists still count one entry each.
        for (String f : new String[]{"a.png", "b.mp4", "c.mp3", "d.txt"}) {
            WebDavServer.write(new File(NoteFragment.noteDir, f), f);
        }
        dao = new NoteDao(app);
        // FileProvider caches its roots statically: drop those of the previous test's temp folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * setup() runs create, start and resume, so the lists are filled by the time this returns.
     */
    private ResActivity res() {
        return Robolectric.buildActivity(ResActivity.class, new Intent()).setup().get();
    }

    /** Taps the first row of a resource list and picks an entry of its menu. */
    private static void menu(ResActivity r, int listId, String item) {
        ((ListView) r.findViewById(listId)).performItemClick(null, 0, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) items.performItemClick(null, i, 0);
        }
    }

    /**
     * Returns the text of the notification posted under id 222, or null if none was posted, so
     * tests can also prove that no upload ran.
     */
    private String notification() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(222);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void listsTabsAndPreviews() {
        // The picture tab is the one shown first; its single row is the fixture picture, and
        // tapping its thumbnail opens a preview dialog.
        ResActivity r = res();
        ListView pics = r.findViewById(R.id.activity_res_list_pic);
        assertEquals(1, pics.getAdapter().getCount());
        assertEquals(pic, ((Pic) pics.getAdapter().getItem(0)).getImage());
        pics.getAdapter().getView(0, null, pics).findViewById(R.id.pic_list_item_iv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        r.findViewById(R.id.activity_res_video).performClick();
        ListView videos = r.findViewById(R.id.activity_res_list_video);
        assertEquals(View.VISIBLE, r.findViewById(R.id.activity_res_list_videos).getVisibility());
        assertEquals("b.mp4", ((Audio) videos.getAdapter().getItem(0)).getName());
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.music_list_item_iv).performClick();
        // The video opens through the provider's content URI, not a file path, so an outside
        // player can read it.
        Intent view = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().toString().startsWith("content://app.kai.colornote.provider/"));

        r.findViewById(R.id.activity_res_audio).performClick();
        ListView audios = r.findViewById(R.id.activity_res_list_audio);
        assertEquals(1, audios.getAdapter().getCount());
        assertEquals("c.mp3", ((Audio) audios.getAdapter().getItem(0)).getName());
    }

    @Test
    public void sharesFileThroughFileProvider() {
        ResActivity r = res();
        menu(r, R.id.activity_res_list_pic, "分享");
        // The share entry starts a chooser whose EXTRA_INTENT holds the actual SEND intent.
        Intent chooser = shadowOf(r).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.kai.colornote.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.png"));
    }

    @Test
    public void renameFollowsNotesAndReplacesCloudCopy() throws Exception {
        // This note's HTML points at the picture, so a rename has to rewrite it.
        dao.insertNote("note", 3L, 3L, "<img src=\"file://" + pic + "\">", 0, 1);
        // The server starts with a cloud copy under the old name, which the rename must replace.
        try (WebDavServer dav = new WebDavServer("ColorNote/Picture/a.png")) {
            dav.useAccount();
            ResActivity r = res();
            ListView pics = r.findViewById(R.id.activity_res_list_pic);
            menu(r, R.id.activity_res_list_pic, "重命名");
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.dialog_rename_content)).setText("新名字");
            d.findViewById(R.id.dialog_rename_confirm).performClick();
            String renamed = NoteFragment.noteDir + "新名字.png";
            // The content is still "a.png", so the file was moved rather than recreated.
            assertEquals("a.png", WebDavServer.read(new File(renamed)));
            assertFalse(new File(pic).exists());
            assertEquals("<img src=\"file://" + renamed + "\">", dao.isExitNote(3L));
            // The rename sets the shared isChanged flag to "y".
            assertEquals("y", Constant.isChanged);
            assertEquals("新名字.png", ((Pic) pics.getAdapter().getItem(0)).getName());
            // The cloud side finishes later; once the success notification shows, the copy exists
            // under the new name and the old one is gone.
            await(() -> "备份成功".equals(notification()));
            assertEquals("a.png", WebDavServer.read(dav.file("ColorNote/Picture/新名字.png")));
            assertFalse(dav.file("ColorNote/Picture/a.png").exists());
        }
    }

    @Test
    public void backsUpOneFileToCloud() throws Exception {
        try (WebDavServer dav = new WebDavServer("ColorNote/")) {
            dav.useAccount();
            ResActivity r = res();
            r.findViewById(R.id.activity_res_video).performClick();
            // The first backup goes into the Video subfolder; backing up the same file again
            // yields the duplicate-name toast and no second upload.
            menu(r, R.id.activity_res_list_video, "备份云端");
            await(() -> "备份成功".equals(notification()));
            assertEquals("b.mp4", WebDavServer.read(dav.file("ColorNote/Video/b.mp4")));
            menu(r, R.id.activity_res_list_video, "备份云端");
            await(() -> "网盘已有同名文件".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("网盘已有同名文件", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cloudBackupFailsWithWrongPasswordOrNoAccount() throws Exception {
        ResActivity r = res();
        // With the blank account from setUp, the toast comes at once, so this check needs no
        // await.
        menu(r, R.id.activity_res_list_pic, "备份云端");
        assertEquals("请先到备份页面配置网盘账号", ShadowToast.getTextOfLatestToast());
        try (WebDavServer dav = new WebDavServer("ColorNote/")) {
            // Wrong credentials: the upload is refused, the failure notification appears and no
            // file reaches the server.
            WebDavServer.useAccount(dav.url, "u", "wrong");
            menu(r, R.id.activity_res_list_pic, "备份云端");
            await(() -> "备份失败,请稍后重试".equals(notification()));
            assertEquals("备份失败,请稍后重试", notification());
            assertFalse(dav.file("ColorNote/Picture/a.png").exists());
        }
    }

    @Test
    public void deletesLocalFileOnlyWhenNoNoteUsesIt() {
        dao.insertNote("note", 3L, 3L, "<img src=\"file://" + pic + "\">", 0, 1);
        ResActivity r = res();
        // The picture is still referenced by the note, so the delete entry refuses and the file
        // stays.
        menu(r, R.id.activity_res_list_pic, "删除本地");
        assertEquals("该资源正在使用，无法删除", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(pic).exists());

        r.findViewById(R.id.activity_res_audio).performClick();
        // No note uses c.mp3, so it is deleted, and the empty-resources view shows once the audio
        // list is empty.
        menu(r, R.id.activity_res_list_audio, "删除本地");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(NoteFragment.noteDir, "c.mp3").exists());
        assertEquals(View.VISIBLE, r.findViewById(R.id.activity_res_no_res).getVisibility());
    }

    @Test
    public void deletesCloudCopyWithoutUploadingAnything() throws Exception {
        try (WebDavServer dav = new WebDavServer("ColorNote/Picture/a.png")) {
            dav.useAccount();
            ResActivity r = res();
            menu(r, R.id.activity_res_list_pic, "删除云端");
            await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
            await(() -> !dav.file("ColorNote/Picture/a.png").exists());
            // After the file is gone, waits 1.5 s more so that any late upload would have time to
            // bring it back, then checks it stayed gone.
            long end = System.currentTimeMillis() + 1500;
            await(() -> System.currentTimeMillis() > end);
            assertFalse(dav.file("ColorNote/Picture/a.png").exists());
            // No notification at all means the delete never started a backup, and the local
            // picture is untouched.
            assertNull(notification());
            assertTrue(new File(pic).exists());
        }
    }

    /**
     * Waits until the cloud listing has set an adapter with exactly count rows.
     */
    private PicActivity cloudPics(int count) throws Exception {
        PicActivity p = Robolectric.buildActivity(PicActivity.class, new Intent()).setup().get();
        ListView lv = p.findViewById(R.id.pic_list);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        assertEquals(count, lv.getAdapter().getCount());
        return p;
    }

    /**
     * Linear search of the rows by name; returns null if no row has that name.
     */
    private static String state(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Pic p = (Pic) lv.getAdapter().getItem(i);
            if (p.getName().equals(name)) return p.getState();
        }
        return null;
    }

    @Test
    public void downloadsAllCloudPictures() throws Exception {
        // a.png also exists locally; y.png is removed from the server after the listing, so its
        // download must fail.
        try (WebDavServer dav = new WebDavServer("ColorNote/Picture/x.png", "ColorNote/Picture/a.png", "ColorNote/Picture/y.png")) {
            dav.useAccount();
            PicActivity p = cloudPics(3);
            ListView lv = p.findViewById(R.id.pic_list);
            assertTrue(dav.file("ColorNote/Picture/y.png").delete());   // gone from the cloud after listing
            assertEquals(View.VISIBLE, p.findViewById(R.id.pic_download_all).getVisibility());
            p.findViewById(R.id.pic_download_all).performClick();
            // An empty state means "not yet tried", so the wait ends once x.png succeeded and
            // y.png has any result.
            await(() -> "下载成功".equals(state(lv, "x.png")) && !"".equals(state(lv, "y.png")));
            assertEquals("下载成功", state(lv, "x.png"));
            assertEquals("下载失败", state(lv, "y.png"));
            assertEquals("ColorNote/Picture/x.png", WebDavServer.read(new File(NoteFragment.noteDir, "x.png")));
            // The local a.png is reported as already present and keeps its fixture content, not
            // the server's.
            assertEquals("本地已有", state(lv, "a.png"));
            assertEquals("a.png", WebDavServer.read(new File(pic)));
        }
    }

    @Test
    public void pictureListWithoutAListenerIgnoresTaps() {
        // Has no assertion: it passes as long as tapping a row in an adapter with no listener
        // throws nothing.
        ListView lv = new ListView(app);
        PicAdapter2 a = new PicAdapter2(app, java.util.List.of(new Pic(pic, "a.png", 1)));
        a.getView(0, null, lv).findViewById(R.id.pic_list_item_iv).performClick();
    }

    @Test
    public void previewsAndDeletesOneCloudPicture() throws Exception {
        try (WebDavServer dav = new WebDavServer("ColorNote/Picture/x.png")) {
            dav.useAccount();
            PicActivity p = cloudPics(1);
            ListView lv = p.findViewById(R.id.pic_list);
            // A row tap opens the cloud menu dialog; preview both starts a VIEW through the
            // content provider and downloads the picture into cacheDir.
            lv.performItemClick(null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cloud_menu_preview).performClick();
            Intent view = shadowOf(p).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("image/*", view.getType());
            assertTrue(view.getData().toString().startsWith("content://app.kai.colornote.provider/"));
            await(() -> new File(NoteFragment.cacheDir, "x.png").isFile());

            lv.performItemClick(null, 0, 0);
            // Delete removes the picture from the server and its row from the list.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cloud_menu_delete).performClick();
            await(() -> "图片删除成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("图片删除成功", ShadowToast.getTextOfLatestToast());
            assertFalse(dav.file("ColorNote/Picture/x.png").exists());
            assertEquals(0, lv.getAdapter().getCount());
        }
    }

    @Test
    public void brokenDownloadLeavesNoPartialCacheFile() throws Exception {
        // Hand-written PROPFIND reply listing the folder itself and x.png; the folder entry is not
        // shown, so the list has one row.
        String list = "<D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>/ColorNote/Picture/</D:href></D:response>"
                + "<D:response><D:href>/ColorNote/Picture/x.png</D:href></D:response></D:multistatus>";
        // Port 0 picks a free port; the socket listens on loopback only, with a backlog of 5.
        try (ServerSocket srv = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {      // lists x.png; each download of it breaks off after 3 of its 100 bytes
                while (!srv.isClosed()) {
                    try (Socket s = srv.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // The first request line decides the reply: PROPFIND gets the listing, any
                        // other request gets the broken download.
                        boolean propfind = in.readLine().startsWith("PROPFIND");
                        int len = 0;
                        // Reads header lines up to the blank line. "content-length:" is 15
                        // characters, so "Content-Length: 42" gives substring " 42", trimmed to
                        // 42.
                        for (String l; !(l = in.readLine()).isEmpty(); ) {
                            if (l.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(l.substring(15).trim());
                        }
                        // Drains the request body so the whole request is consumed before the
                        // reply is written.
                        in.read(new char[len], 0, len);
                        // The download reply announces 100 bytes, sends "abc", and the socket
                        // closes at the end of the try, so the client sees a short body.
                        s.getOutputStream().write(("HTTP/1.1 " + (propfind ? "207 Multi-Status\r\nConnection: close\r\n"
                                + "Content-Length: " + list.length() + "\r\n\r\n" + list : "200 OK\r\nContent-Length: 100\r\n\r\nabc")).getBytes());
                    } catch (IOException ignored) {
                    }
                }
            }).start();
            WebDavServer.useAccount("http://127.0.0.1:" + srv.getLocalPort() + "/", "u", "p");
            ((ListView) cloudPics(1).findViewById(R.id.pic_list)).performItemClick(null, 0, 0);
            // A fixed wait gives the failed download time to finish before checking that nothing
            // was left in the cache.
            Thread.sleep(1500);
            assertFalse(new File(NoteFragment.cacheDir, "x.png").exists());
        }
    }

    @Test
    public void emptyCloudFolderHidesDownloadAll() throws Exception {
        // The server has an empty picture folder, so the listing yields no rows, shows the
        // no-pictures toast and hides download-all.
        try (WebDavServer dav = new WebDavServer("ColorNote/Picture/")) {
            dav.useAccount();
            PicActivity p = Robolectric.buildActivity(PicActivity.class, new Intent()).setup().get();
            await(() -> "网盘上暂无图片".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("网盘上暂无图片", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, p.findViewById(R.id.pic_download_all).getVisibility());
        }
    }
}
