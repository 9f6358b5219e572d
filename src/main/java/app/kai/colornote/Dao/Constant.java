/*
 * Holds process-wide state and fixed keys in static fields shared across the app. These cover
 * WebDAV connection settings, the note being edited, user preference flags, page and table names,
 * and lists for batch operations. The fields are plain statics with no synchronization, so any
 * thread may read or overwrite them. CloudUpload, for instance, reads note and the WebDAV
 * credentials from here on a background thread.
 */
package app.kai.colornote.Dao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constant {

    public static int currentFragment;

    //SEPARATOR 分割符  EMPTY 空-> 1  ISCHANGE 更新-> 2
    public static final String SEPARATOR=File.separator;
    public static final int EMPTY = 1;
    public static final int ISCHANGE = 2;

    public static boolean webDavStatus;
    public static boolean privacy;
    public static boolean appUpdateAble;
    public static float appVersionCode;

    public static boolean needUpdateFolder;

    public static String isChanged="1";

    public static List<String> imageList = null;
    public static List<String> imageListF1 = null;

    /**
     * All three default to empty strings and must be set before CloudUpload's download and
     * downloadMedia run. download builds its client from webDavUser and webDavWord, and
     * downloadMedia appends ColorNote/Picture directly to webDavUrl, so webDavUrl needs a trailing
     * slash there.
     */
    public static String webDavUrl="",webDavUser="",webDavWord="";

    public static String fontSize="16px";
    public static String lastBackup="";

    /**
     * Only videoList has an explicit null initializer; musicList is null anyway as a static
     * default.
     */
    public static List<String> musicList,videoList=null;

    public static String emptyImage="";

    public static String createTime="";
    /**
     * HTML of the current note; CloudUpload's uploadMedia extracts image paths from it.
     */
    public static String note="";

    //笔记标题
    public static String title = "";

    public static String searchTitle="";

    public static String isEmpty="q";

    public static String isDeleteColor="n";

    //use to record noteContent image path
    public static String shareImagePath="1";

    public static String AppFilesDir = "";
    public static boolean restore=false;

    public static Boolean Keyword2WebDav = false;

    //标识笔记paper值
    public static Boolean isEncrypt = false;

    //加密key
    public static String encryptKeyword = "";

    //密钥
    public static String encryptKey = "";

    //标识设置中是否自动备份
    public static Boolean isAutoBackup = false;

    //标识设置中是否自动备份图片
    public static Boolean AutoBackupPic = false;

    //备份md文本
    public static Boolean AutoBackupMd = false;

    //标识是否删除临时图片
    public static Boolean delTemPic = false;

    //标识设置中是否自动裁剪图片
    public static Boolean isCropPic = false;

    //标识是否原图存储
    public static Boolean isOriginPic = false;

    //标识是否自动放烟花
    public static Boolean AutoFireworks = false;

    public static String hideFireworks = "false";

    //标识笔记主题
    public static int noteTheme = 0;

    //标识高亮模式
    public static Boolean BoldHighMode = false;
    public static Boolean ItalicHighMode = false;
    public static Boolean UnderlineHighMode = false;
    public static Boolean DeletelineHighMode = false;
    public static Boolean UlHighMode = false;
    public static Boolean OlHighMode = false;

    //标识当前处于哪个页面
    public static final String MainActivity = "MainPage";
    /**
     * These page tags are Strings that share names with classes; this NoteFragment is unrelated to
     * the NoteFragment class whose noteDir CloudUpload writes into.
     */
    public static final String NoteFragment = "MainNotePage";
    public static final String MyFragment = "UserPage";
    public static final String MainActivity2 = "FolderNotePage";
    public static final String NewFolderActivity = "NewFolderPage";
    public static final String NoteActivity = "NotePage";
    public static final String PicActivity = "CloudImagePage";
    public static final String SettingActivity = "SettingPage";
    public static final String RecycleActivity = "RecyclePage";

    public static final String SearchActivity = "SearchPage";

    public static final String ShareActivity = "SharePage";

    public static final String BackupActivity = "BackupPage";

    public static final String FolderActivity = "FolderPage";

    public static final String TagActivity = "TagPage";

    public static final String ResActivity = "ResourcePage";

    //创建tableName变量
    public static final String tableNote = "note";
    /**
     * Folder table name, matching the ngroup table that DbOpenHelper creates and FolderDao
     * queries.
     */
    public static final String tableGroup="ngroup";

    //批量操作的id数组
    public static List<Long> id = new ArrayList<>();

    //修改后的数组
    public static List<String> newNote = new ArrayList<>();



    public static String isEditTheme="";

    public static String appThemeName="";
    public static String appThemeColor="";
    public static String appThemeColor2="";

    public static String appFeature="";

    public static boolean isFirst = false;


    public static String KeyBoardStatus = "";



}
