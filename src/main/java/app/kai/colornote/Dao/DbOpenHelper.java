/*
 * Creates and migrates the app's SQLite schema for notes, folders, templates, tasks and note
 * history. onCreate builds only the first note table and then replays every upgrade step from
 * version 1. A fresh install and an upgraded install therefore run the same ALTER and CREATE
 * statements in the same order and end at the same schema. onUpgrade relies on switch
 * fall-through: entering at the case for the old version runs that step and each later one, up to
 * version 8. A new version needs a higher DATABASE_VERSION plus a new case and updateToN after the
 * last.
 */
package app.kai.colornote.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

public class DbOpenHelper extends SQLiteOpenHelper {
    //数据库名
    private static final String DATABASE_NAME = "note.db";
    //当前数据库版本
    private static final int DATABASE_VERSION = 8;
    //数据库初始版本
    private static final int INIT_VERSION = 1;

    /**
     * Default top value for note rows, applied through the column default in addTopColumn; it
     * equals the default group id.
     */
    public static Long defaulTop = 1107430093L;

    //创建note表
    public static final String CREATE_TABLE_NOTE = "create table note" +
            "(id INTEGER primary key autoincrement," +
            "uuid text," +
            "create_time INTEGER ," +
            "update_time INTEGER ," +
            "note text not null," +
            "first_img text," +
            "deleted INTEGER not null," +
            "paper INTEGER not null)";

    /**
     * History table, added in version 8; main_create_time links an entry to its note's
     * create_time.
     */
    public static final String CREATE_TABLE_NOTE_HISTORY = "create table history" +
            "(id INTEGER primary key autoincrement," +
            "title text not null," +
            "detail text not null, " +
            "create_time INTEGER ," +
            "update_time INTEGER," +
            "main_title text," +
            "main_create_time INTEGER, " +
            "main_update_time INTEGER ," +
            "note text not  null," +
            "deleted INTEGER not null," +
            "paper INTEGER not null," +
            "groups_id INTEGER not null," +
            "foreign key(main_create_time) references note(create_time))";


    public static final String CREATE_TABLE_TEMPLATE = "create table template(_id INTEGER primary key autoincrement," +
            "title text not null," +
            "content text not null," +
            "create_time INTEGER," +
            "paper INTEGER not null)";
    //创建group表
    public static final String CREATE_TABLE_GROUP = "create table groups(groups_id INTEGER not null ," +
            "groups_name text," +
            "primary key(groups_id)," +
            "foreign key(groups_id) references note(groups_id))";

    /**
     * Folder table used from version 4 on; FolderDao reads name, cover, create_time and top from
     * it and sorts by top and update_time.
     */
    public static final String CREATE_TABLE_GROUP2 = "create table ngroup(groups_id INTEGER not null," +
            "name text not null," +
            "cover text ," +
            "create_time INTEGER," +
            "update_time INTEGER," +
            "top INTEGER ," +
            "count INTEGER ," +
            "primary key(groups_id)," +
            "foreign key(groups_id) references note(groups_id))";

    //默认分组
    public static final Long defaulGroupId = Long.valueOf(1107430093);

    /**
     * Built from defaulTop; since SQLite's ADD COLUMN with a default applies to existing rows,
     * notes saved before the upgrade read this value too.
     */
    private final String addTopColumn = "ALTER TABLE note ADD  COLUMN top INTEGER default " + defaulTop;

    //未分组
    private String defaultGroupName = "未分组";

    //为note表添加groups_id列，默认值为默认分组
    private final String addGroupIdColumn = "ALTER TABLE note ADD  COLUMN  groups_id INTEGER default " + defaulGroupId;

    //删除原groups表
    private static final String DELETE_OLD_GROUP = "DROP table groups";

    //为note表添加tag列
    private static final String ADD_TAG = "ALTER TABLE note ADD  COLUMN tags text";

    //为note表添加note_type列
    public static final String ALTER_TABLE_NOTE = "alter table note add note_type";

    //为note表添加title列
    private final String addTitleColumn = "ALTER TABLE note ADD COLUMN title text";

    /**
     * Task tables, both created in version 7.
     */
    private final String CREATE_TABLE_TASK="create table tasks(task_id INTEGER primary key autoincrement," +
            "create_time INTEGER ," +
            "update_time INTEGER," +
            "title text not null," +
            "endtime INTEGER," +
            "repeat INTEGER," +
            "repeat_detail text," +
            "repeat_endtime integer," +
            "complete_time INTEGER," +
            "status text ," +
            "taskgroup_id INTEGER,"+
            "foreign key(taskgroup_id) references task_group(taskgroup_id))";

    private final String CREATE_TABLE_TASK_GROUP = "create table task_group (" +
            "taskgroup_id INTEGER primary key autoincrement," +
            "taskgroup_name text)";


    public DbOpenHelper(Context context) {
        // Passing DATABASE_VERSION makes the framework call onCreate for a new database or
        // onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.e("tag", "onCreate");
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTE);
        // Replaying upgrades keeps fresh installs identical to migrated ones: the note table gains
        // top, groups_id, tags and title, and the template, ngroup, tasks, task_group and history
        // tables are created.
        onUpgrade(sqLiteDatabase, INIT_VERSION, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // There are no break statements: an old version of 5, for example, runs updateTo6,
        // updateTo7 and updateTo8 in that order. A version outside 1 to 7 matches no case and
        // changes nothing.
        switch (oldVersion) {
            case INIT_VERSION:
                updateTo2(sqLiteDatabase);
            case 2:
                updateTo3(sqLiteDatabase);
            case 3:
                updateTo4(sqLiteDatabase);
            case 4:
                updateTo5(sqLiteDatabase);
            case 5:
                updateTo6(sqLiteDatabase);
            case 6:
                updateTo7(sqLiteDatabase);
            case 7:
                updateTo8(sqLiteDatabase);
        }
        Log.e("哦哦哦", "数据库已升级");
    }

    private void updateTo8(SQLiteDatabase db) {
        // history references note(create_time), and by this step the note table already exists.
        db.execSQL(CREATE_TABLE_NOTE_HISTORY);
    }

    private void updateTo7(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TASK);
        db.execSQL(CREATE_TABLE_TASK_GROUP);
    }

    private void updateTo6(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(addTitleColumn);
    }

    private void updateTo2(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(addTopColumn);
        sqLiteDatabase.execSQL(addGroupIdColumn);
    }

    private void updateTo3(SQLiteDatabase sqLiteDatabase) {
        //添加模板笔记
        sqLiteDatabase.execSQL(CREATE_TABLE_TEMPLATE);
        // Seeds one daily-summary template right after the table is created.
        addTemplateData(sqLiteDatabase);
    }

    private void updateTo4(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_GROUP2);
        // The old groups table is dropped only if present, since a fresh install never creates it.
        if (NoteDao.tableExists(sqLiteDatabase, "groups")) {
            sqLiteDatabase.execSQL(DELETE_OLD_GROUP);
        }
    }

    private void updateTo5(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ADD_TAG);
    }

    private void addGroupData(SQLiteDatabase sqLiteDatabase) {
        String[] group = {"未分组", "生活", "学习", "工作", "待创建", "待创建1", "待创建2", "待创建3"};
        for (int i = 0; i < 8; i++) {
            sqLiteDatabase.execSQL("insert into groups(groups_id,groups_name) VALUES (?,?)", new Object[]{i, group[i]});
        }
    }

    private void addTemplateData(SQLiteDatabase sqLiteDatabase) {
        String[] title = {"每日总结"};
        String[] content = {"<h2>今天完成了什么？</h2><br><h2>今天的心情如何？</h2><br><h2>今天有什么收获吗？</h2><br>"};
        for (int i = 0; i < 1; i++) {
            sqLiteDatabase.execSQL("insert into template(title,content,create_time,paper) VALUES (?,?,?,?)",
                    new Object[]{title[i], content[i], (new Date()).getTime(), 0});
        }
    }

    private void addTemplateData1(SQLiteDatabase sqLiteDatabase) {
        String[] title = {"每日总结", "情绪调节", "学习", "工作", "待创建", "待创建1", "待创建2", "待创建3"};
        String[] content = {"<h2>今天完成了什么？</h2><br><h2>今天的心情如何？</h2><br><h2>今天有什么收获吗？</h2><br>",
                "<h2>发生了什么问题？</h2><br><h2>为什么这么难受？</h2><br><h2>怎么做才能不难受？</h2><br>",
                "学习", "工作", "待创建", "待创建1", "待创建2", "待创建3",};
        for (int i = 0; i < 8; i++) {
            sqLiteDatabase.execSQL("insert into template(title,content,create_time,paper) VALUES (?,?,?,?)",
                    new Object[]{title[i], content[i], (new Date()).getTime(), 0});
        }
    }
}
