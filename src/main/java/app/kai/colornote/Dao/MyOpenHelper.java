/*
 * Creates and migrates the SQLite note database. On a fresh install, onCreate builds the base note
 * table and then replays every migration from version 1, so new and upgraded databases end with
 * the same schema. onUpgrade picks a starting step from the stored version and falls through, so
 * each later step runs in order. The steps add columns to note, create and seed the template
 * table, and replace the groups table with ngroup.
 */
package app.kai.colornote.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

public class MyOpenHelper extends SQLiteOpenHelper {

    //数据库名
    private static final String DATABASE_NAME = "note.db";
    /**
     * Public and static so other classes can read it. It becomes the SQL default of the top column
     * added in step 2, so rows that already exist get this value.
     */
    public static Long defaulTop = 1107430093L;
    //数据库版本号
    private static final int DATABASE_VERSION = 6;
    private static final int INIT_VERSION = 1;
    private int defaulGroupId = 0;
    private String defaultGroupName = "未分组";

    /**
     * Built when the instance is created; defaulGroupId is declared earlier, so it already holds 0
     * when the group id statement is concatenated.
     */
    private final String addTopColumn = "ALTER TABLE note ADD  COLUMN top INTEGER default "+defaulTop;
    private final String addGroupIdColumn= "ALTER TABLE note ADD  COLUMN  groups_id INTEGER default "+defaulGroupId;
    private final String addTitleColumn = "ALTER TABLE note ADD COLUMN title text";
    private static final String ADD_TAG = "ALTER TABLE note ADD  COLUMN tags text";
    public static final String ALTER_TABLE_NOTE = "alter table note add note_type";
    public static final String CREATE_TABLE_NOTE = "create table note(id INTEGER primary key autoincrement,uuid text,create_time INTEGER ,update_time INTEGER ,note text not null,first_img text,deleted INTEGER not null,paper INTEGER not null)";
    public static final String CREATE_TABLE_GROUP = "create table groups(groups_id INTEGER not null ,groups_name text,primary key(groups_id),foreign key(groups_id) references note(groups_id))";
    public static final String CREATE_TABLE_GROUP2 = "create table ngroup(groups_id INTEGER not null,name text not null,cover text not null,create_time INTEGER,update_time INTEGER,top INTEGER ,count INTEGER ,primary key(groups_id),foreign key(groups_id) references note(groups_id))";
    private static final String DELETE_OLD_GROUP = "DROP table groups";
    public static final String CREATE_TABLE_TEMPLATE = "create table template(_id INTEGER primary key autoincrement,title text not null,content text not null,create_time INTEGER,paper INTEGER not null)";


    public MyOpenHelper(Context context) {
        // SQLiteOpenHelper compares this version with the one stored in the file and calls
        // onCreate or onUpgrade as needed.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("tag","onCreate");
        db.execSQL(CREATE_TABLE_NOTE);
        // On a fresh install this runs onUpgrade(db, 1, 6), which falls from case 1 through every
        // step up to updateTo6.
        onUpgrade(db,INIT_VERSION,DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("哦哦哦", "onUpgrade: "+oldVersion+"---"+newVersion);
        // cases fall through so every later migration step runs in order
        switch (oldVersion){
            case 1:
                updateTo2(db);
            case 2:
                updateTo3(db);
            case 3:
                updateTo4(db);
            // A database at version 3 enters at case 3 and runs updateTo4, updateTo5 and updateTo6
            // before the break.
            case 4:
                updateTo5(db);
                updateTo6(db);
                break;
            // A version 5 database only lacks the title column.
            case 5:
                updateTo6(db);
        }
        Log.e("哦哦哦", "数据库已升级");
    }
    private void updateTo6(SQLiteDatabase db){
        db.execSQL(addTitleColumn);
    }
    private void updateTo2(SQLiteDatabase db){
        db.execSQL(addTopColumn);
        db.execSQL(addGroupIdColumn);
    }
    private void updateTo3(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE_TEMPLATE);
        addTemplateData(db);
    }
    private void updateTo4(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE_GROUP2);
        // DROP TABLE without IF EXISTS fails on a missing table, so it runs only when this check
        // reports groups present.
        if(NoteDao.tableExists(db,"groups")){
            db.execSQL(DELETE_OLD_GROUP);
        }
    }
    private void updateTo5(SQLiteDatabase db){
        db.execSQL(ADD_TAG);
    }
    private void addGroupData(SQLiteDatabase db) {
        String []groupName =new String[]{"未分组","生活","学习","工作","待创建","待创建1","待创建2","待创建3"};
        for(int i =0;i<8;i++){
            // Writes group ids 0 to 7, each paired with the name at the same index.
            db.execSQL("insert into groups(groups_id,groups_name) VALUES (?,?)",
                    new Object[]{i,groupName[i]});
        }
    }
    private void addTemplateData(SQLiteDatabase db) {
        String []groupName =new String[]{"每日总结"};
        String []groupContent =new String[]{"<h2>今天完成了什么？</h2><br><h2>今天的心情如何？</h2><br><h2>今天有什么收获吗？</h2><br>"};
        for(int i =0;i<1;i++){
            // create_time is stored as epoch milliseconds from Date.getTime(), and paper is 0.
            db.execSQL("insert into template(title,content,create_time,paper) VALUES (?,?,?,?)",
                    new Object[]{groupName[i],groupContent[i],new Date().getTime(),0});
        }
    }
    private void addTemplateData1(SQLiteDatabase db) {
        String []groupName =new String[]{"每日总结","情绪调节","学习","工作","待创建","待创建1","待创建2","待创建3"};
        String []groupContent =new String[]{"<h2>今天完成了什么？</h2><br><h2>今天的心情如何？</h2><br><h2>今天有什么收获吗？</h2><br>","<h2>发生了什么问题？</h2><br><h2>为什么这么难受？</h2><br><h2>怎么做才能不难受？</h2><br>","学习","工作","待创建","待创建1","待创建2","待创建3"};
        // The loop bound of 8 must match the length of both parallel arrays, which are read at the
        // same index.
        for(int i =0;i<8;i++){
            db.execSQL("insert into template(title,content,create_time,paper) VALUES (?,?,?,?)",
                    new Object[]{groupName[i],groupContent[i],new Date().getTime(),0});
        }
    }
}
