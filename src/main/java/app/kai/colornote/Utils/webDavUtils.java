/*
 * Wrappers around a Sardine client that check whether a remote path exists before creating or
 * deleting it. URLs are built by plain concatenation, so folder and file names must not start with
 * a slash.
 */
package app.kai.colornote.Utils;

import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.IOException;

/**
 * WebDAV辅助方法，baseUrl以"/"结尾
 */
public class webDavUtils {

    // 目录不存在时创建 baseUrl + folder
    public static void createFolder(Sardine sardine, String baseUrl, String folder) throws IOException {
        if (!sardine.exists(baseUrl + folder)) {
            sardine.createDirectory(baseUrl + folder);
        }
    }

    // 删除已存在的 baseUrl + folder/file
    public static void deleteExits(Sardine sardine, String baseUrl, String folder, String file) throws IOException {
        String url = baseUrl + folder + "/" + file;
        if (sardine.exists(url)) {
            sardine.delete(url);
        }
    }

    // 网盘上是否已有该文件，连接失败时返回false
    public static boolean isFileExits(Sardine sardine, String url) {
        try {
            // Every IOException, including a login or server error, gives false, so an unreachable
            // server looks the same as a missing file.
            return sardine.exists(url);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
