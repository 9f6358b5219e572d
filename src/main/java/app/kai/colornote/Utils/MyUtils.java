/*
 * Static UI and app helpers: theme colouring of the status bar, text and icons; fade animations;
 * note sharing, deletion and Markdown export; image preview, cover setup and saving to the
 * gallery; and permission, network, rating and notification helpers. Several read global state
 * from Constant, such as the theme colours and name, and html2MD takes its file name from
 * Constant.title or Constant.createTime rather than its arguments. Deleting a note removes its
 * database row through NoteDao, then the media files HtmlUtils finds in its HTML, then its two
 * per-note folders.
 */
package app.kai.colornote.Utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import app.kai.colornote.Activitys.CommomDialog;
import app.kai.colornote.Activitys.NewFolderActivity;
import app.kai.colornote.Adapter.NoteAdapter;
import app.kai.colornote.Dao.Constant;
import app.kai.colornote.Dao.Note;
import app.kai.colornote.Dao.NoteDao;
import app.kai.colornote.R;

public class MyUtils {

    public MyUtils() {
    }

    // 去重并保持原顺序
    public static List<String> removeDuplicate(List<String> list) {
        // LinkedHashSet keeps the first occurrence of each string in order; e.g. [a, b, a, c]
        // gives [a, b, c].
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    //************************ 主题 ************************//

    // 状态栏使用主题色，主题文字为白色时状态栏图标也用白色
    public static void changeStatusColor(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.parseColor(Constant.appThemeColor));
        // White is compared ignoring case, so "#FFFFFF" also gives light icons; Color.parseColor
        // throws IllegalArgumentException for a malformed theme colour.
        StatusUtils.setAndroidNativeLightStatusBar(activity, !Constant.appThemeColor2.equalsIgnoreCase("#ffffff"));
    }

    public static void changeAppColor(TextView textView, ImageButton imageButton, String color) {
        changeTextColor(textView, color);
        changeImageButtonColor(imageButton, color);
    }

    public static void changeAppColor(TextView textView, String color) {
        changeTextColor(textView, color);
    }

    public static void changeTextColor(TextView textView, String color) {
        textView.setTextColor(Color.parseColor(color));
    }

    // 图标按钮的图标是src，给图标着色
    public static void changeImageButtonColor(ImageButton imageButton, String color) {
        imageButton.setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));
    }

    public static void changeArrayTxtColor(Activity activity, String[] idNames, String color) {
        for (String idName : idNames) {
            // Ids are looked up by name at run time, so every name must match a view in the
            // current layout.
            TextView textView = activity.findViewById(IdentifierUtil.getViewId(activity, idName));
            textView.setTextColor(Color.parseColor(color));
        }
    }

    public static void changeArrayImageViewResource(Activity activity, String[] idNames, int[] drawables) {
        // drawables is indexed in step with idNames and must be at least as long.
        for (int i = 0; i < idNames.length; i++) {
            activity.findViewById(IdentifierUtil.getViewId(activity, idNames[i])).setBackgroundResource(drawables[i]);
        }
    }

    // 深色主题下弹窗使用深色皮肤（需在show()之后调用）
    public static void setDialogMode(Dialog dialog) {
        // Casts to CommomDialog, so only that dialog type may be passed.
        if (Constant.appThemeName.equals("dark")) {
            ((CommomDialog) dialog).setDialogBgDark();
        } else {
            ((CommomDialog) dialog).setDialogBgDefault(null);
        }
    }

    // 状态栏恢复为浅色背景、深色图标
    public static void initView(Activity activity) {
        // Leaves full-screen mode before recolouring the status bar.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setStatusBarColor(Color.parseColor("#f4f5f7"));
        StatusUtils.setAndroidNativeLightStatusBar(activity, true);
    }

    public static void fadeIn(View view, int duration) {
        // setListener(null) drops any listener a previous fadeOut installed, so this animation
        // gets no end callback; alpha animates from its current value.
        view.animate().alpha(1f).setDuration(duration).setListener(null);
        // The view is made visible at once so the fade can be seen.
        view.setVisibility(View.VISIBLE);
    }

    // 淡出结束后隐藏（中途被fadeIn打断则不隐藏）
    public static void fadeOut(View view, int duration) {
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires when the fade is cancelled, so alpha is checked
                // instead of hiding unconditionally.
                if (view.getAlpha() == 0f) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    //************************ 笔记操作 ************************//

    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held, with the label "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // 以纯文本分享笔记，有标题时放在第一行
    public static void shareNote2Text(Activity activity, String html, String title) {
        // fromHtml leaves U+FFFC object-replacement characters where images were; they are removed
        // before trimming.
        String text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replace("\uFFFC", "").trim();
        if (title != null && !title.isEmpty()) {
            text = title + "\n" + text;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is shown so the user picks the target app.
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 删除笔记确认框：mode为"deleteTemp"时移入回收站，"deleteForever"时永久删除笔记及其图片、音视频，
     * 确认后从列表移除第pos条并刷新
     */
    public static void deleteNoteDialog(Activity activity, NoteDao noteDao, String msg, Long createTime, String html,
                                        String mode, String toast, List<Note> list, NoteAdapter adapter, int pos) {
        CommomDialog dialog = new CommomDialog(activity, R.style.dialogs, msg, new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // The dialog is dismissed first; cancelling stops here with nothing changed.
                dialog.dismiss();
                if (!confirm) {
                    return;
                }
                if (mode.equals("deleteTemp")) {
                    // Any mode other than "deleteTemp" deletes permanently, not only
                    // "deleteForever".
                    noteDao.moveInOrOut2Recycle("note", createTime, 1);
                } else {
                    deleteNoteForever(activity, noteDao, createTime, html);
                }
                // pos must index list; the caller's list is changed in place.
                list.remove(pos);
                // 传入副本：页面的list可能已不是适配器内部的list
                adapter.updateNoteList(new ArrayList<>(list));
                Constant.isChanged = "y";
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setTitle("操作提示").show();
        dialog.setCanceledOnTouchOutside(true);
        setDialogMode(dialog);
    }

    // 永久删除笔记，连同它的图片、音视频和笔记目录
    public static void deleteNoteForever(Context context, NoteDao noteDao, Long createTime, String html) {
        // The database row goes first; missing files are skipped without error, since deleteFile
        // does not throw.
        noteDao.deleteNote("note", createTime);
        deleteAllImage(html);
        deleteMusicAndVideo(html);
        // Two per-note folders are named by createTime: note/<createTime> under the disk files dir
        // and <createTime> under internal files.
        FileUtils.deleteFile(FileUtils.getDiskFilesDir(context) + File.separator + "note" + File.separator + createTime);
        FileUtils.deleteFile(context.getFilesDir() + File.separator + createTime);
    }

    public static void deleteNoteDialog(Activity activity, NoteDao noteDao, String msg, Long createTime, String html,
                                        String mode, String toast, int pos, ListView listView, List<Note> list, NoteAdapter adapter) {
        // Forwards to the other overload with the arguments reordered.
        deleteNoteDialog(activity, noteDao, msg, createTime, html, mode, toast, list, adapter, pos);
    }

    // 删除笔记引用的本地图片
    public static void deleteAllImage(String html) {
        // Paths come from HtmlUtils.getMediaUrls for image tags; each is deleted as a file or a
        // folder.
        for (String path : HtmlUtils.getMediaUrls(html, "image")) {
            FileUtils.deleteFile(path);
        }
    }

    // 删除笔记引用的本地音频、视频
    public static void deleteMusicAndVideo(String html) {
        // source tags are included so media given through nested source elements is removed too.
        for (String tag : new String[]{"audio", "video", "source"}) {
            for (String path : HtmlUtils.getMediaUrls(html, tag)) {
                FileUtils.deleteFile(path);
            }
        }
    }

    // 删除分组：笔记移回默认分组；自定义封面（文件名带时间戳）一并删除，默认封面保留
    public static void deleteFolder(NoteDao noteDao, String cover, Long groupId) {
        // Notes are reassigned before the group row is deleted.
        noteDao.resetFolder(groupId);
        noteDao.deleteFolder(groupId);
        // Only the file name is compared with the default cover names, so a file named like a
        // default cover is kept wherever it lives.
        if (!Arrays.asList(NewFolderActivity.defaultImageNameArray).contains(FileUtils.getFileName(cover))) {
            FileUtils.deleteFile(cover);
        }
    }

    // 导出Markdown到 dir/<标题或创建时间>.md（文件名中的非法字符换成_），失败返回false
    public static boolean html2MD(String html, String dir) {
        // Line breaks and paragraph or div ends become newlines, img tags become ![](src), and
        // bold or strong tags become ** markers.
        String md = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n")
                .replaceAll("(?i)<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", "![]($1)")
                .replaceAll("(?i)</?(b|strong)(\\s[^>]*)?>", "**");
        for (int i = 1; i <= 6; i++) {
            // A level-i heading gets i hashes; e.g. <h3 class=x> becomes a newline plus "### ".
            md = md.replaceAll("(?i)<h" + i + "[^>]*>", "\n" + "######".substring(0, i) + " ").replaceAll("(?i)</h" + i + ">", "\n");
        }
        // The remaining tags are stripped, then entities are decoded with &amp; last, so
        // "&amp;lt;" ends as the text "&lt;" rather than "<".
        md = md.replaceAll("<[^>]+>", "").replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        // E.g. the title "a/b:c" gives the file "a_b_c.md".
        String name = (Constant.title.isEmpty() ? Constant.createTime : Constant.title).replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");
        // If the folder can't be made, opening the file throws and the method returns false.
        FileUtils.makeDirs(dir);
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".md"))) {
            out.write(md.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //************************ 图片 ************************//

    public static void ImagePreview(Activity activity, String url, int index) {
        // Wraps the one url in a list and opens it at position 0.
        ImagePreview(activity, Collections.singletonList(url), 0);
    }

    // 全屏左右滑动浏览图片，点击关闭
    public static void ImagePreview(Activity activity, List<String> urls, int index) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key is the ImageView itself, matching what instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                // Tapping any page closes the dialog.
                imageView.setOnClickListener(v -> dialog.dismiss());
                Glide.with(activity).load(urls.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page's view when ViewPager discards it, so only nearby pages stay
                // attached.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the index refers to existing pages.
        pager.setCurrentItem(index);
        dialog.setContentView(pager);
        dialog.show();
    }

    // 复制assets/cover下的默认封面到 files/cover/
    public static void getInitImage(Activity activity) {
        String coverDir = activity.getFilesDir().getAbsolutePath() + File.separator + "cover" + File.separator;
        FileUtils.makeFolders(coverDir);
        try {
            // Existing covers are not overwritten; an IOException from listing the assets is
            // logged and ends the loop.
            for (String image : activity.getAssets().list("cover")) {
                if (!FileUtils.isFileExist(coverDir + image)) {
                    FileUtils.copyFilesFromAssets(activity, "cover/" + image, coverDir);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 把uri的内容复制到 dir/fileName，返回文件路径，失败返回""
    public static String uriToFile(Context context, Uri uri, String fileName, String dir) {
        // An existing file with that name is overwritten.
        File file = new File(dir, fileName);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 保存为jpg图片
    public void saveBitmap(Activity activity, Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the highest JPEG quality; the stream closes after compress.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    // Android 10及以上：把图片文件存入相册(DCIM)，失败返回false
    public static boolean saveBitmapToFile(Activity activity, String path, String name, String type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from API 29, which is why this needs Android 10 or later.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (InputStream in = new FileInputStream(path);
             OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            FileUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // When the copy fails, the MediaStore entry just inserted is deleted so no empty item
            // is left in the gallery.
            activity.getContentResolver().delete(uri, null, null);
            return false;
        }
    }

    //************************ 文件 ************************//

    public void delFilesDir(String dir) {
        FileUtils.deleteFile(dir);
    }

    // 文件头前4个字节的十六进制，用于判断文件类型
    public static String getFileHeader(String path) {
        byte[] bytes = new byte[4];
        StringBuilder sb = new StringBuilder();
        try (InputStream in = new FileInputStream(path)) {
            // read may return fewer than 4 bytes, or -1 for an empty file, in which case the loop
            // does not run; %02X prints bytes unsigned, so 0x0A and 0xFF give "0AFF".
            int len = in.read(bytes);
            for (int i = 0; i < len; i++) {
                sb.append(String.format("%02X", bytes[i]));
            }
        } catch (IOException ignored) {
            // 目录或无法读取的文件返回空串
        }
        return sb.toString();
    }

    //************************ 系统 ************************//

    public static void getPermission(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // If either permission is missing, both are requested together with request code 1 and
            // the loop stops.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return;
            }
        }
    }

    public static void gotoWebLink(Activity activity, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void rateAppDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("评分")
                .setMessage("喜欢多彩笔记吗？去应用市场给个好评吧！")
                .setPositiveButton("去评分", (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "您的手机未安装应用市场", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // 发送通知，ongoing为true时不可划掉
    public static void sendNotification(Activity activity, String title, String text, boolean ongoing) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later need a channel; creating one again with the same id does not add a
            // second channel.
            manager.createNotificationChannel(new NotificationChannel("channel_name", activity.getPackageName(), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(activity, "channel_name");
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(ongoing);
        // The fixed id 222 makes each call replace the previous notification instead of adding
        // another.
        manager.notify(222, builder.build());
    }
}
