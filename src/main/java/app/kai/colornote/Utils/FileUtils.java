/*
 * Static file helpers over java.io.File: existence checks, folder creation, recursive delete, name
 * and extension parsing, listing, and copying, moving or renaming files. The copy helpers open
 * their streams with try-with-resources and pump bytes through copy, which leaves closing to the
 * caller. The copy, move and rename helpers report failure by returning false, while copy itself
 * throws IOException.
 */
package app.kai.colornote.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 文件工具，路径均为绝对路径
 */
public class FileUtils {

    // 应用外部私有目录（不可用时为内部files目录），结尾不带分隔符
    public static String getDiskFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal files when getExternalFilesDir returns null because external
        // storage is unavailable.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    public static boolean isFolderExist(String path) {
        return new File(path).isDirectory();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // Returns true if the folder already exists or was created, and false if the path is an
        // existing file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeFolders(String path) {
        return makeDirs(path);
    }

    // 删除文件或整个目录
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so those skip the loop.
        // Children are deleted depth-first so the emptied folder can be deleted last, and delete
        // failures are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    // 文件名（含扩展名）
    public static String getFileName(String path) {
        // lastIndexOf returns -1 when there is no separator, so a bare name is returned whole.
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    // 扩展名（不含点），没有扩展名时为null
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz", and a name ending in a dot gives an
        // empty string, not null.
        return dot == -1 ? null : name.substring(dot + 1);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    // 文件大小，单位字节
    public static long getFileSize(String path) {
        // Returns 0 for a missing file.
        return new File(path).length();
    }

    // 目录下所有文件的文件名
    public static ArrayList<String> getAllFileName(String dir) {
        ArrayList<String> names = new ArrayList<>();
        // Subfolders are skipped; a missing or unreadable folder gives an empty list.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    // 复制文件到目标目录，文件名不变，失败返回false
    public static boolean copyFile(String src, String destDir) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(destDir, getFileName(src)))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 复制assets中的文件到目标目录，文件名不变，失败返回false
    public static boolean copyFilesFromAssets(Context context, String assetPath, String destDir) {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(new File(destDir, getFileName(assetPath)))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 移动文件到目标目录，文件名不变
    public static boolean moveFile(String src, String destDir) {
        // renameTo returns false when the move fails, for example across file systems.
        return new File(src).renameTo(new File(destDir, getFileName(src)));
    }

    // 同目录下重命名，overwrite为false时不覆盖已有文件
    public static boolean renameFile(String oldPath, String newName, boolean overwrite) {
        File oldFile = new File(oldPath);
        // The new name is resolved inside the old file's parent folder.
        File newFile = new File(oldFile.getParent(), newName);
        if (newFile.exists() && !overwrite) {
            return false;
        }
        return oldFile.renameTo(newFile);
    }

    // 流复制，不关闭流
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until read returns -1.
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
