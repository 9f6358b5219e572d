/*
 * Single regex helper that extracts the source paths of media tags from note HTML.
 */
package app.kai.colornote.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

    /**
     * 按出现顺序取出笔记html中某类媒体标签的src（type为"image"时取img），
     * 本地文件去掉"file://"前缀，返回绝对路径
     */
    public static List<String> getMediaUrls(String html, String type) {
        String tag = type.equals("image") ? "img" : type;
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(html);
        List<String> urls = new ArrayList<>();
        while (m.find()) {
            urls.add(m.group(1).replaceFirst("^file://", ""));
        }
        return urls;
    }
}
