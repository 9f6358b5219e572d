/*
 * Reads and writes an app's notes, note folders, tags and tasks in SQLite, and exports note and
 * folder tables as JSON text. The constructor opens one database through DbOpenHelper and keeps it
 * in a field that most instance methods use, while several methods run on a database passed in by
 * the caller. Notes are keyed by their create_time value: updates, deletes, tag saves and folder
 * moves all match on it. List queries pass built SQL to one shared runner, which converts each row
 * into a Note through cursorToList. Folder maintenance methods keep note.groups_id,
 * ngroup.groups_id and ngroup.create_time in step and fall back to DbOpenHelper.defaulGroupId.
 */
package app.kai.colornote.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.kai.colornote.Fragment.NoteFragment;
import app.kai.colornote.Utils.FileUtils;
import app.kai.colornote.Utils.MyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供增删改查操作
 */

public class NoteDao {
    /**
     * DDL text for a groups table whose group_id refers back to note.group_id; it is held as a
     * constant here.
     */
    private static final String CREATE_TABLE_GROUP = "create table groups(group_id INTEGER not null ,group_name,primary key(group_id),foreign key(group_id) references note(group_id))";
    /**
     * Schema for the note2 table: a row id, timestamps, the required note text, deleted and paper
     * flags, a top value with a fixed numeric default, and groups_id defaulting to 0.
     */
    public static final String CREATE_TABLE_NOTE2 = "create table note2(id INTEGER primary key autoincrement,uuid text,create_time INTEGER ,update_time INTEGER ,note text not null,first_img text,deleted INTEGER not null,paper INTEGER not null,top INTEGER default 1107430093,groups_id INTEGER default 0)";
    /**
     * Copies every note row into note2 by column position through select *, so both tables need
     * the same number and order of columns for this to run.
     */
    private static final String copyNote = "insert into note2 select * from note";

    /**
     * Handle opened in the constructor. Methods that take no database argument run their SQL on
     * this handle.
     */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Opens the database through DbOpenHelper with getReadableDatabase. The handle is kept for the
     * life of the object, and the methods here never close it.
     */
    public NoteDao(Context context) {
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context);
        sqLiteDatabase = dbOpenHelper.getReadableDatabase();
    }

    /**
     * Writes two rows into the lck table: one with only age bound through a placeholder, then one
     * built with ContentValues and passed to insert.
     */
    public void insert() {
        String sql1 = " insert into lck(age) values (?)";
        Object[] bindArgs1 = new Object[1];
        bindArgs1[0] = 1111;
        sqLiteDatabase.execSQL(sql1, bindArgs1);

//       利用ContentValues设置参数
        ContentValues values = new ContentValues();
        values.put("age", 60);
        values.put("name", "酷酷酷");
        values.put("address", "海南");
        sqLiteDatabase.insert("lck", null, values);

    }

    /**
     * Sets the name column of the lck row whose id matches; the id is converted to a string so it
     * can bind to the placeholder.
     */
    public void update(String name, int id) {
        ContentValues values = new ContentValues();
        values.put("name", name);
//      需要修改的值用ContentValues方式绑定；条件用占位符绑定。
        sqLiteDatabase.update("lck", values, "id = ?", new String[]{id + ""});
    }

    /**
     * Removes the lck row whose id matches the given id.
     */
    public void delete(int id) {
        sqLiteDatabase.delete("lck", "id = ?", new String[]{id + ""});

    }

    /**
     * Adds one note with a title, marked not deleted (0) and using paper 10. Each timestamp comes
     * from its own new Date() call, so the two values can be a millisecond apart.
     */
    public void addWelcomeNote(String note, String title) {
        String sql = "insert into " + "note(create_time,update_time,title,note,deleted,paper) VALUES (?,?,?,?,?,?)";
        sqLiteDatabase.execSQL(sql,
                new Object[]{new Date().getTime(), new Date().getTime(), title, note, 0, 10});
    }

    /**
     * Inserts the same sample HTML note 50 times, each row not deleted with paper 1 and timestamps
     * taken when that row is written.
     */
    public void insert2() {
        String sql = "";
        for (int i = 0; i < 50; i++) {
            sql = "insert into note" + "(create_time,update_time,note,deleted,paper) VALUES (?,?,?,?,?)";
            sqLiteDatabase.execSQL(sql, new Object[]{new Date().getTime(), new Date().getTime(),
                    "<p>需求是：TextView<b>只显示HTML里的纯文字内容</b>，" +
                            "<span>去掉CSS样式</span>、超链接、图片等等。\n\n" + "<img src = 'https://www.baidu.com/img/bd_logo1.png'/><span>解决方法：</span></p>", 0, 1});
        }
    }

    /**
     * Turns each remaining row into a Note from the title, note, update_time, create_time, paper
     * and top columns, read as strings by name. A null cursor gives an empty list. Otherwise the
     * cursor is read to the end and closed here, so callers must not reuse it.
     */
    public static List<Note> cursorToList(Cursor cursor) {
        List<Note> notes = new ArrayList<>();
        if (cursor == null) {
            return notes;
        }
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String note = cursor.getString(cursor.getColumnIndex("note"));
            String updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            String paper = cursor.getString(cursor.getColumnIndex("paper"));
            String top = cursor.getString(cursor.getColumnIndex("top"));
            Note note1 = new Note(title, note, createTime, updateTime, paper, top);
            notes.add(note1);
        }
        cursor.close();
        return notes;
    }


    // 统计记事记录条目
    public int getCount(SQLiteDatabase sqLiteDatabase, String table_name) {
        // Only "note" and "ngroup" build a query: "note" counts every note row and "ngroup" counts
        // every folder row. The query runs on the database passed in.
        String sql = "";
        if (table_name.equals("note")) {
            sql = "select note from " + table_name;
        } else if (table_name.equals("ngroup")) {
            sql = "select groups_id from " + table_name;
        }
        return geRecyCount(sqLiteDatabase, sql);
    }

    // 统计记事记录条目
    public int getCount2(SQLiteDatabase sqLiteDatabase, String table_name, Long groups_id) {
        // Same as getCount, except that for "note" only rows whose groups_id equals the given id
        // are counted. The ngroup count is not filtered.
        String sql = "";
        if (table_name.equals("note")) {
            sql = "select note from " + table_name + " where groups_id = " + groups_id;
        } else if (table_name.equals("ngroup")) {
            sql = "select groups_id from " + table_name;
        }
        return geRecyCount(sqLiteDatabase, sql);
    }

    /**
     * Counts the rows returned by an arbitrary query, run on the field handle.
     */
    public int getCount(String sql) {
        return geRecyCount(sqLiteDatabase, sql);
    }

    // 统计记事条目
    public int getCount(String table_name, String select, String where, int paperColor) {
        // An empty select becomes "*". For example, ("note", "", "paper", 3) builds "select * from
        // note where paper = 3", and the result is the number of rows it returns.
        String sql = "select " + (select.equals("") ? "*" : select) + " from " + table_name + " where " + where + " = " + paperColor;
        return getCount(sql);
    }

    public int getCount(String table_name, String select, String where, Long groups_id) {
        // Builds "select <select> from <table> where <where> = <groups_id>" and counts the rows it
        // returns. Unlike the paper overload, select is used as given.
        String sql = "select " + select + " from " + table_name + " where " + where + " = " + groups_id;
        return getCount(sql);
    }


    //统计回收箱或记事条目 deleted=1；
    public int geRecyCount(SQLiteDatabase sqLiteDatabase, String table_name, int deleted) {
        // Counts the rows of the table whose deleted flag equals the given value, for example 1
        // for the recycle bin and 0 for live notes. A null database gives 0.
        int size = 0;
        if (sqLiteDatabase != null) {
            String sql = "select note from " + table_name + " where deleted = " + deleted;
            size = geRecyCount(sqLiteDatabase, sql);
        }
        return size;
    }

    /**
     * Runs the query and takes the cursor's row count as the result. This loads the whole result
     * set to count it. A null database gives 0.
     */
    public int geRecyCount(SQLiteDatabase sqLiteDatabase, String sql) {
        int size = 0;
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            size = cursor.getCount();
            cursor.close();
        }
        return size;
    }

    /**
     * Looks up the folder id of the note created at the given time and returns it as a string, or
     * "" when no note matches.
     */
    public String getCurrentGroupId(String table_name, Long time) {
        String string = "";
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + table_name + " where create_time = " + time, null);
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                string = cursor.getString(cursor.getColumnIndex("groups_id"));
                // A blank or "0" folder id is replaced by the default group id, and that value is
                // also written back to the note row, so a later call reads the default straight
                // from the table.
                if (string.trim().equals("") || string.equals("0")) {
                    string = DbOpenHelper.defaulGroupId + "";
                    String sql = " update note set groups_id = ? where create_time= ?";
                    Object[] bindArgs = new Object[2];
                    bindArgs[0] = DbOpenHelper.defaulGroupId;
                    bindArgs[1] = time;
                    sqLiteDatabase.execSQL(sql, bindArgs);
                }
            }
            cursor.close();
        }
        return string;
    }

    // 在指定分组内按关键字分页查询
    public List<Note> getListByCurrentPage(SQLiteDatabase db, String table_name, int currentPage, int pageSize,
                                           int deleted, String keyword, long groupsId) {
        // Searches only when the keyword is not empty. Doubling any single quote keeps the keyword
        // inside the quoted LIKE literal. With an empty keyword the SQL stays "", and the shared
        // runner then returns an empty list.
        String sql = "";
        if (db != null && !keyword.equals("")) {
            // Adding 0 to top makes SQLite compare it as a number even if it is stored as text.
            // Pinned order comes first, then newest update. Page offset is (currentPage - 1) *
            // pageSize: page 3 of size 10 gives "LIMIT 20, 10".
            sql = "SELECT title,note , update_time, create_time, paper, top FROM " + table_name + " WHERE deleted = " + deleted +
                    " AND note LIKE " + "'%" + keyword.replace("'", "''") + "%'" + " AND groups_id = " + groupsId +
                    " ORDER BY 0 + top DESC, update_time DESC LIMIT " + ((currentPage - 1) * pageSize) + ", " + pageSize;
        }
        return getListByCurrentPage(sql);
    }

    // 通过分组id分页查询
    public List<Note> getListByCurrentPageAndId(SQLiteDatabase db, String table_name, int currentPage, int pageSize,
                                                int deleted, Long groups_id) {
        // The db argument is only tested for null. The query itself runs on the field handle
        // inside the shared runner. Page numbers start at 1.
        String sql = "";
        if (db != null) {
            sql = "select title,note,update_time,create_time,paper,top from " + table_name + " where deleted = " + deleted +
                    " and  groups_id = " + groups_id + " order by 0+top desc,update_time desc " +
                    "  limit " + ((currentPage - 1) * pageSize) + "," + pageSize;
        }
        return getListByCurrentPage(sql);
    }

    // 获取 搜索记事，回收站，主页记事 信息列表
    public List<Note> getListByCurrentPage(SQLiteDatabase db, String table_name, int currentPage, int pageSize,
                                           int deleted, String keyword) {
        String sql = "";
        // Offset of the first row on the requested page, counting pages from 1. For example, page
        // 2 with pageSize 15 starts at row 15.
        int startIndex = (currentPage - 1) * pageSize;
        if (db != null) {
            if (!keyword.equals("")) {
                // 搜索所有记事 还是 搜索标签内记事
                if (keyword.startsWith("#") && keyword.length() > 1) {
                    sql = "select title,note,update_time,create_time,paper,top from " + table_name + " where deleted = " + deleted
                            + " and tags like "
                            + "'%" + keyword.substring(1).replace("'", "''") + "%'  order by 0+top desc,update_time desc " +
                            "  limit " + startIndex + "," + pageSize;
                } else {
                    sql = "select title,note,update_time,create_time,paper,top from " + table_name + " where deleted = " + deleted
                            + " and (note like " + "'%" + keyword.replace("'", "''") +
                            "%'  OR title like " + "'%" + keyword.replace("'", "''") + "%')" + " order by 0+top desc,update_time desc " +
                            "  limit " + startIndex + "," + pageSize;
                }
            } else {
                // With no keyword, every row with the given deleted flag is listed. Both top and
                // update_time are forced to numbers for ordering.
                sql = "select title,note,update_time,create_time,paper,top from " + table_name + " where deleted = " + deleted
                        + " order by 0+top desc," + "0+update_time desc " +
                        " limit " + startIndex + "," + pageSize;
            }
        }
        return getListByCurrentPage(sql);
    }

    public List<Note> getListByGroupId(String table_name, int currentPage, int pageSize,
                                       int deleted, String keyword, Long groups_id) {
        String sql = "";
        // Page numbers start at 1, so page 1 begins at offset 0.
        int startIndex = (currentPage - 1) * pageSize;
        // When a keyword is given, it is matched against the note text only, not the title, and
        // only within the given folder. With no keyword, every note in the folder is listed.
        if (!keyword.equals("")) {
            sql = "select title,note,update_time,create_time,paper,top from " + table_name + " where deleted = " + deleted +
                    " and groups_id = " + groups_id
                    + " and note like " + "'%" + keyword.replace("'", "''") + "%'  order by 0+top desc,update_time desc " +
                    "  limit " + startIndex + "," + pageSize;
        } else {
            sql = "select title,note,update_time,create_time,paper,top from " + table_name + " where deleted = " + deleted
                    + " and groups_id = " + groups_id
                    + " order by 0+top desc," + "0+update_time desc " +
                    " limit " + startIndex + "," + pageSize;
        }
        return getListByCurrentPage(sql);
    }

    // 执行查询语句并转换为记事列表
    public List<Note> getListByCurrentPage(String sql) {
        // Every paged and filtered list ends here. An empty SQL string or a missing handle gives
        // an empty list rather than null, because cursorToList(null) returns a new empty list.
        List<Note> notes = null;
        if (!sql.equals("") && sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            notes = cursorToList(cursor);
        } else {
            notes = cursorToList(null);
        }
        return notes;
    }

    /**
     * insert into tablename(create_time,update_time,note,deleted,paper) VALUES(?,?,?,?,?)
     */
    public void insertNote(String table_name, Long createtime, Long updatetime, String note, int deleted, int papercolor) {
        // The table name is joined into the SQL, while all values bind through placeholders. Note
        // rows are later found again by createtime, so that value acts as the note's key.
        String sql = "insert into " + table_name + "(create_time,update_time,note,deleted,paper) VALUES (?,?,?,?,?)";
        sqLiteDatabase.execSQL(sql, new Object[]{createtime, updatetime, note, deleted, papercolor});
    }

    public void deleteNote(String table_name, Long createTime) {
        // Removes every row of the table with this create_time for good. Moving a note to the
        // recycle bin goes through moveInOrOut2Recycle instead.
        String sql = "delete from " + table_name + " where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{createTime});
    }


    // 更新记事数据库内容
    public void updateNote(String table_name, Long createTime, Long updateTime, String note, int paper, int deleted) {
        // Rewrites the text, paper and deleted flag of the note keyed by createTime, and sets its
        // update time to the given value. Its title is left as it was.
        String sql = " update " + table_name + " set update_time =" + "? ,note = ?, paper" +
                " = ?,deleted = ? where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{updateTime, note, paper, deleted, createTime});
    }

    public void updateNote(String table_name, Long createTime, Long updateTime, String note, String title, int paper, int deleted) {
        // Same as the overload above, but also rewrites the title.
        String sql = " update " + table_name + " set update_time =" + "? ,note = ?,title = ?, paper" +
                " = ?,deleted = ? where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{updateTime, note, title, paper, deleted, createTime});
    }

    public void updateNote(String table_name, Long createTime, String note) {
        // Logs the key and the full note text before writing only the note column. update_time is
        // left as it was.
        Log.e("TAGTAGTAG", createTime + ": " + note);
        String sql = " update " + table_name + "  set note = ? " +
                " where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{note, createTime});
    }

    public void updateNotePaper(String table_name, Long createTime, int paper) {
        // Changes only the paper value of the note keyed by createTime.
        String sql = " update " + table_name + " set paper = ? " + " where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{paper, createTime});
    }

    // 删除内容为空的记事
    public void deleteAll(String table_name) {
        // Matches only rows whose note equals the empty string. Rows with a null note do not match
        // = ''.
        String sql = "delete from " + table_name + " where note = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{""});
    }

    // 获取记录条目，纯净信息
    public List<Note> getList(SQLiteDatabase sqLiteDatabase, String table_name, int deleted) {
        // A null database leaves the cursor null, so the result is an empty list. Rows come back
        // ordered by numeric top, then numeric update_time, both descending.
        Cursor cursor = null;
        if (sqLiteDatabase != null) {
            String sql = "select title,note,update_time,create_time,paper,top" +
                    " from " + table_name + " where deleted =" + deleted +
                    "  order by 0+top desc, 0+update_time desc ";
            cursor = sqLiteDatabase.rawQuery(sql, null);
        }
        return cursorToList(cursor);
    }

    // 获取记录条目，携带搜索信息
    public List<Note> getListByKeyword(SQLiteDatabase sqLiteDatabase, String table_name, int deleted, String s) {
        String sql = "";
        Cursor cursor = null;
        if (sqLiteDatabase != null) {
            // 如果是点击了标签
            if (s.startsWith("#") && !s.equals("#")) {
                sql = "select title,note,update_time,create_time,paper,top from " + table_name + " where deleted =" + deleted +
                        " and tags like '%" + s.replace("'", "''") + "%' order by 0+top desc," + "0+update_time desc";
            } else {
                sql = "select title,note,update_time,create_time,paper,top" +
                        " from " + table_name + " where deleted =" + deleted +
                        " and (note like '%" + s.replace("'", "''") + "%' OR title like '%" + s.replace("'", "''") + "%') order by 0+top desc," + "0+update_time desc";

            }
            cursor = sqLiteDatabase.rawQuery(sql, null);
        }
        return cursorToList(cursor);
    }

    // 修改图片文件名
    public void renameRes(String oldRes, String newRes) {
        // Each occurrence of oldRes in a note is replaced by NoteFragment.noteDir followed by
        // newRes, not by newRes alone.
        String newNote = NoteFragment.noteDir + newRes;
        if (sqLiteDatabase != null) {
            // Looks for notes whose text contains the old resource name, with single quotes
            // doubled so the name stays inside the literal.
            String querySql = "select title,note,create_time from note where note like '%" + oldRes.replace("'", "''") + "%'";
            Cursor cursor = sqLiteDatabase.rawQuery(querySql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                    String note = cursor.getString(cursor.getColumnIndex("note"));
                    String s = note.replace(oldRes, newNote);
                    // The note's key and its rewritten text are appended to the shared Constant.id
                    // and Constant.newNote lists at matching positions. The table itself is not
                    // updated here.
                    Constant.id.add(createTime);
                    Constant.newNote.add(s);
                    Log.e("TAGTAGTAG", "renameRes: " + note);
                    Log.e("TAGTAGTAG", "renameRes: " + s);
                } while (cursor.moveToNext());
            } else {
                Log.e("TAGTAGTAG", "resources not using ");
            }
            cursor.close();
            // Asks FileUtils to rename the resource file after the matching notes have been
            // collected, whether or not any note used it.
            FileUtils.renameFile(oldRes, newRes, true);
        }
    }

    // 彻底删除表数据
    public void clearRecycle(SQLiteDatabase db, String table_name, int deleted) {
        // Deletes, for good, every row of the table whose deleted flag equals the given value. The
        // statement runs on the field handle.
        String sql = "delete from " + table_name + " where deleted = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{deleted});
    }

    // 移入/出回收箱
    public void moveInOrOut2Recycle(String table_name, Long createTime, int deleted) {
        // Sets the deleted flag of the note keyed by createTime to the given value. Going by
        // getNoteDeleted and clearRecycle, 1 puts the note in the recycle bin and 0 takes it back
        // out.
        String sql = " update " + table_name + " set deleted = ? " + " where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{deleted, createTime});
    }

    /**
     * 增加一列
     *
     * @param table         表名
     * @param columnName    列名
     * @param default_value 默认值
     */
    public void addColumn(String table, String columnName, String default_value) {
        // Adds a column with no declared type and the given default. default_value is inserted as
        // raw SQL, so a text default must arrive already quoted.
        String sql = "ALTER TABLE " + table + " ADD  " + columnName + " default " + default_value;
        sqLiteDatabase.execSQL(sql);
    }

    // 置顶
    public void setTop(Long timeMillis, Long createTime) {
        // Stores timeMillis in the note's top column. Lists sort by top as a number in descending
        // order, so larger values appear first.
        String sql = " update  note  set top = ? " + " where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{timeMillis, createTime});
    }

    //查询数据表中是否存在某一列
    public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // 只取列信息，不取数据
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex returns -1 for an unknown column, so any other index means the column
            // exists. If the query throws, for example because the table is missing, result stays
            // false.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            // 查询失败视为列不存在
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    //判断某张表是否存在 true表存在 false表不存在
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // A null name, a null database or a closed database all count as the table being absent,
        // and no query is run.
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        // Counts the sqlite_master entries of type "table" with this exact name. The name binds as
        // a parameter.
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    // 从指定位置读取数据库，返回JSON字符串
    public static String getDb2Json(String dbPath, String tableName) {
        // Opens a separate read-only connection at dbPath and closes it before returning. The
        // column list is fixed and reads the note table.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT  create_time,update_time,title,note,deleted,paper,top,groups_id,tags FROM note", null);
        JSONArray jsonarr = new JSONArray();
        // Walks the rows with moveToFirst and isAfterLast, so an empty table gives "[]".
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int colCount = cursor.getColumnCount();
            JSONObject objson = new JSONObject();
            for (int i = 0; i < colCount; i++) {
                // 列名
                String column = cursor.getColumnName(i);
                try {
                    if (column != null) {
                        // 如果数据为空，则输出空字符串
                        String value = cursor.getString(i);
                        if (value != null) {
                            // note, tags and title are written as JSON strings, and every other
                            // column as a long. A null cell becomes "" whatever its type.
                            if (cursor.getColumnName(i).equals("note")
                                    || cursor.getColumnName(i).equals("tags")
                                    || cursor.getColumnName(i).equals("title")) {
                                objson.put(cursor.getColumnName(i), cursor.getString(i));
                            } else {
                                objson.put(cursor.getColumnName(i), cursor.getLong(i));
                            }
                        } else {
                            objson.put(cursor.getColumnName(i), "");
                        }
                    }
                } catch (Exception e) {
                    Log.d("TAG_NAME", e.getMessage());
                }
            }
            jsonarr.put(objson);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return jsonarr.toString();
    }

    // 从指定位置读取数据库，返回JSON字符串
    public static String getDb2Json2(String dbPath, String tableName,String[] columns) {
        // Opens a separate read-only connection at dbPath and closes it before returning.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        String tem = "";
        // Joins the column names with commas and wraps them in the select only when the last name
        // is reached. For example, {"name", "cover", "top"} with "ngroup" gives "select
        // name,cover,top from ngroup".
        for (int i = 0; i < columns.length; i++) {
            if (i == (columns.length-1)) {
                // 最后一列不加逗号
                tem += columns[i];
                tem = "select "+ tem +" from " + tableName;
            } else {
                tem += columns[i] + ",";
            }
        }
        Cursor cursor = db.rawQuery(tem, null);
        JSONArray jsonarr = new JSONArray();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int colCount = cursor.getColumnCount();
            JSONObject objson = new JSONObject();
            for (int i = 0; i < colCount; i++) {
                // 列名
                String column = cursor.getColumnName(i);
                try {
                    if (column != null) {
                        // 如果数据为空，则输出空字符串
                        String value = cursor.getString(i);
                        if (value != null) {
                            // name and cover are written as JSON strings, and every other column
                            // as a long. A null cell becomes "".
                            if (cursor.getColumnName(i).equals("name")
                                    || cursor.getColumnName(i).equals("cover")) {
                                objson.put(cursor.getColumnName(i), cursor.getString(i));
                            } else {
                                objson.put(cursor.getColumnName(i), cursor.getLong(i));
                            }
                        } else {
                            objson.put(cursor.getColumnName(i), "");
                        }
                    }
                } catch (Exception e) {
                    // 忽略无法转换的值
                }
            }
            jsonarr.put(objson);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return jsonarr.toString();
    }

    public int getNotePosition(Long date) {
        // Only used in the log message below.
        String positon = date.toString();
        if (sqLiteDatabase != null) {
            // Orders every note, in and out of the recycle bin, the same way the list queries do.
            // The cursor position of the matching create_time is therefore that note's index in
            // such a list.
            String sql1 = "select title,note,update_time,create_time,paper,top" +
                    " from note order by 0 + top desc,update_time desc ";
            Cursor cursor = sqLiteDatabase.rawQuery(sql1, null);
            if (cursor.moveToFirst()) {
                do {
                    if (date.equals(cursor.getLong(cursor.getColumnIndex("create_time")))) {
                        Log.e("TAGTAGTAGTAGTAGTAG", "传进来的值" + positon + "匹配到的" + cursor.getLong(cursor.getColumnIndex("create_time")));
                        int position = cursor.getPosition();
                        cursor.close();
                        return position;
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        // -1 means no note has that create_time, or there is no handle.
        return -1;
    }

    // 通过时间戳查询删除字段
    public int getNoteDeleted(Long id) {
        int delete = -1;
        String sql = "select title,note ,create_time,deleted from note where create_time = " + id;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                delete = cursor.getInt(cursor.getColumnIndex("deleted"));
            }
        }
        cursor.close();
        return delete;
    }


    //删除表
    public void deleteTable(SQLiteDatabase db, String tableName) {
        // Drops the table passed in, on the database passed in.
        String sql = "DROP TABLE  " + tableName;
        db.execSQL(sql);
    }

    public void addFolder(Long group_id, String name, String cover, Long now, Long now1, Long top) {
        // All six values bind through placeholders. Other methods later find a folder row by
        // create_time and rename its groups_id.
        String sql = "insert into ngroup(groups_id,name,cover,create_time,update_time,top) VALUES (?,?,?,?,?,?)";
        sqLiteDatabase.execSQL(sql, new Object[]{group_id, name, cover, now, now1, top});
    }

    public void resetFolder(Long groups_id) {
        // Moves every note in the given folder into the default group. The ngroup row itself is
        // left in place.
        String sql = " update note set groups_id =?  where groups_id = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{DbOpenHelper.defaulGroupId, groups_id});
    }

    /**
     * First moves notes that were in folder oldId so that their groups_id equals createTime. Then
     * sets the groups_id of the folder row created at createTime to groupsId.
     */
    public void updateFolder2(Long createTime, Long groupsId, int oldId) {
        String sql = " update note set groups_id =?  where groups_id = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{createTime, oldId});
        String sql2 = " update ngroup set groups_id =?  where create_time = ?";
        sqLiteDatabase.execSQL(sql2, new Object[]{groupsId, createTime});

    }

    /**
     * Moves one note, keyed by createTime, into the folder groupsId.
     */
    public void updateFolder2(Long createTime, Long groupsId) {
        String sql2 = " update note set groups_id =?  where create_time = ?";
        sqLiteDatabase.execSQL(sql2, new Object[]{groupsId, createTime});
    }

    /**
     * Same as the Long overload, but the folder id binds as a string.
     */
    public void updateFolder2(Long createTime, String groupsId) {
        String sql2 = " update note set groups_id =?  where create_time = ?";
        sqLiteDatabase.execSQL(sql2, new Object[]{groupsId, createTime});
    }

    /**
     * Updates the name, cover, update time and top value of the folder row keyed by createTime.
     */
    public void updateFolder2(String name, String cover, Long createTime, Long updateTime, Long top) {
        String sql = " update ngroup set name =? ,cover = ?, update_time = ?,top = ? where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{name, cover, updateTime, top, createTime});
    }

    /**
     * Loops with no pause until the database is locked by neither the current thread nor another
     * thread, then returns it.
     */
    private static SQLiteDatabase getDatabase(SQLiteDatabase sqLiteDatabase) {
        while (true) {
            if (sqLiteDatabase.isDbLockedByCurrentThread()) {

            } else if (sqLiteDatabase.isDbLockedByOtherThreads()) {

            } else {
                return sqLiteDatabase;
            }
        }
    }

    //删除指定group_id
    public void deleteFolder(Long groups_id) {
        // Removes only the folder row. Notes that still carry this groups_id are not changed.
        String sql = "delete from ngroup where groups_id = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{groups_id});
    }

    // 查询当前系统范围是否存在 String 字符串，存在true 不存在false
    public boolean isUsing(String path) {
        // True when any note's text contains the path. Each match's key and unchanged text are
        // also appended to Constant.id and Constant.newNote.
        if (sqLiteDatabase != null) {
            String querySql = "select title,note,create_time from note where note like '%" + path.replace("'", "''") + "%'";
            Cursor cursor = sqLiteDatabase.rawQuery(querySql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                    String note = cursor.getString(cursor.getColumnIndex("note"));
                    Constant.id.add(createTime);
                    Constant.newNote.add(note);
                } while (cursor.moveToNext());
                cursor.close();
                return true;
            }
            cursor.close();
            Log.e("TAGTAGTAG", "resources not using ");
        }
        return false;
    }

    // 查询包含关键字的所有标签
    public List<String> getTags(String tag) {
        // The SQL narrows rows to those whose tags contain the text. Each comma-separated tag is
        // then checked again, and its first character is dropped. For example, "#work,#home" with
        // tag "wo" gives "work". Duplicates are removed before returning.
        String string = "select tags from note where tags like '%" + tag.replace("'", "''") + "%'";
        List<String> lists = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(string, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String tags = cursor.getString(cursor.getColumnIndex("tags"));
                if (tags != null && tags.length() > 0) {
                    String[] split = tags.split(",");
                    for (String tag1 : split) {
                        if (tag1.contains(tag)) {
                            Log.e("TAGTAGTAG", "getTags: " + tag1);
                            lists.add(tag1.substring(1));
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return MyUtils.removeDuplicate(lists);
    }

    // 执行查询并拆分出标签
    private List<String> getTagData(String string) {
        // Splits each non-empty tags value on commas and drops the first character of each part,
        // the "#" that saveTag puts in front. Duplicates are kept.
        List<String> lists = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(string, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String tags = cursor.getString(cursor.getColumnIndex("tags"));
                    if (tags != null && tags.length() > 0) {
                        String[] split = tags.split(",");
                        for (String tag1 : split) {
                            lists.add(tag1.substring(1));
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return lists;
    }

    // 获取指定标签
    public List<String> getTags(int delete) {
        // A delete value above 1, for example 2, reads the tags of every note whatever its deleted
        // flag. Any other value filters on deleted.
        String selectSql = "select tags from note where deleted = " + delete + " ";
        String string = delete > 1 ? "select tags from note " : selectSql;
        return getTagData(string);
    }

    // 获取指定标签
    public List<String> getTags(Long createTime, boolean isMySelfOrNot) {
        String selectSql = "select tags from note where create_time = " + createTime;

        // With isMySelfOrNot false, the tags of all notes are read. With true, only those of the
        // note keyed by createTime are read.
        String tagSql = !isMySelfOrNot ? "select tags from note " : selectSql;
        return getTagData(tagSql);
    }

    public void saveTag(List<String> tagList, Long createTime) {
        // A null or empty list writes "" to the tags column, which clears the note's tags.
        String string = "";
        if (tagList != null && !(tagList.size() == 0)) {
            Iterator<String> iterator = tagList.iterator();
            while (iterator.hasNext()) {
                // Puts "#" before each tag and follows it with a comma. The last comma is then
                // cut, so ["a", "b"] becomes "#a,#b".
                string = string + "#" + iterator.next() + ",";
            }
            if (string.endsWith(",")) {
                string = string.substring(0, string.length() - 1);
            }
        }
        String sql = " update note set tags =? where create_time = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{string, createTime});
    }

    // 保存数据前校验
    public String isExitNote(Long createTime) {
        // 判断有无记事记录
        String selectSql2 = "select note from note where create_time = " + createTime + " ";
        // Returns the note text for this key, or "" when there is no such note. If several rows
        // match, the last one read wins.
        Cursor cursor = sqLiteDatabase.rawQuery(selectSql2, null);
        String old_note = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                old_note = cursor.getString(cursor.getColumnIndex("note"));
            }
            cursor.close();
        }
        return old_note;
    }


    // 修改标题
    public void updateTitle(Long createTime, String title) {
        // Sets the title and moves update_time to the current time, so a renamed note sorts as
        // recently updated.
        sqLiteDatabase.execSQL(" update note set title = ?,update_time = ? where create_time = ?",
                new Object[]{title, new Date().getTime(), createTime});
    }

    // 获取标题
    public String getTitle(Long createTime) {
        // 判断有无记事记录
        String string = "select title from note where create_time = " + createTime + " ";
        // Returns null when no note has this key, unlike isExitNote, which returns "".
        Cursor cursor = sqLiteDatabase.rawQuery(string, null);
        String title = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                title = cursor.getString(cursor.getColumnIndex("title"));
            }
            cursor.close();
        }
        return title;
    }

    // 获取文件夹名字
    public List<String> getGroupName() {
        List<String> lists = new ArrayList<>();
        String string = "select name from ngroup";
        // Lists every folder name in ngroup in the order the query returns them, with duplicates
        // kept.
        Cursor cursor = sqLiteDatabase.rawQuery(string, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                lists.add(name);
            }
            cursor.close();
        }
        return lists;
    }

    // 获取任务
    public List<TasksBean> getTask(String taskType) {
        Cursor cursor = null;
        if (sqLiteDatabase != null) {
            String sql = "";
            // Only the statuses "0" and "1" build a query. Both list tasks with that status,
            // newest update first.
            if (taskType.equals("0")) {
                sql = "select * from tasks where status= " + taskType + " order by update_time desc";
            } else if (taskType.equals("1")) {
                sql = "select * from tasks where status= " + taskType + " order by update_time desc";
            }
            cursor = sqLiteDatabase.rawQuery(sql, null);
        }
        return cursorToList(cursor, "");
    }

    /**
     * Reads the task columns by name into TasksBean objects and closes the cursor. The cursor is
     * dereferenced at once, so it must not be null.
     */
    public static List<TasksBean> cursorToList(Cursor cursor, String which) {
        List<TasksBean> taskList = new ArrayList<>();
        while (cursor.moveToNext()) {
            String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
            String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            String updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String endTime = cursor.getString(cursor.getColumnIndex("endtime"));
            int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
            String repeatDetail = cursor.getString(cursor.getColumnIndex("repeat_detail"));
            String repeatEndTime = cursor.getString(cursor.getColumnIndex("repeat_endtime"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String completeTime = cursor.getString(cursor.getColumnIndex("complete_time"));
            TasksBean task = new TasksBean(taskId,createTime, updateTime, title, endTime, repeat, repeatDetail, repeatEndTime, status,completeTime);
            taskList.add(task);
        }
        cursor.close();
        return taskList;
    }

    public void deleteTask(Long createTime) {
        // Removes every task whose create_time matches.
        String sql2 = "delete from tasks where create_time = ?";
        sqLiteDatabase.execSQL(sql2, new Object[]{createTime});
    }


    public void saveTask(Long createTime, Long updateTime, String taskTitle, String taskEndTime, int taskRepeatType,
                         String repeatDetail,String taskRepeatEndTime,String status) {
        // Writes the new task's timestamps, title, end time, repeat settings and status through
        // placeholders.
        String sql = "insert into tasks(create_time,update_time,title,endtime,repeat,repeat_detail,repeat_endtime,status,taskgroup_id) VALUES (?,?,?,?,?,?,?,?,?)";
        sqLiteDatabase.execSQL(sql, new Object[]{createTime, updateTime, taskTitle, taskEndTime, taskRepeatType,repeatDetail,taskRepeatEndTime,status});
    }

    public void updateTask(String create_time, String status, long completeTime) {
        // Sets the status and completion time, clears repeat_detail, sets repeat_endtime and
        // repeat to 0, and moves update_time to the current time.
        sqLiteDatabase.execSQL(" update tasks set status = ?, complete_time = ?,repeat_detail = ?,repeat_endtime=?,update_time=?,repeat =? where create_time = ?",
                new Object[]{status, completeTime,"",0,new Date().getTime(),0, create_time});
    }

    public List<String> getFolderInNote() {
        List<String> folders = new ArrayList<>();
        // Scans every note to collect the folder ids that notes refer to, as distinct strings.
        String selectAll = "select * from note ";
        Cursor cursor = sqLiteDatabase.rawQuery(selectAll, null);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String groupId = cursor.getString(cursor.getColumnIndex("groups_id"));
                // 查找合法文件夹id
                if (groupId.length() > 0 && !groupId.equals("0") && !groupId.equals(DbOpenHelper.defaulGroupId + "") && groupId.length() != 13) {
                    folders.add(groupId);
                } else if (groupId.equals("0")) {
                    String sql = " update note set groups_id = ? where groups_id = ?";
                    sqLiteDatabase.execSQL(sql, new Object[]{DbOpenHelper.defaulGroupId, 0});
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return MyUtils.removeDuplicate(folders);
    }

    public void updateFolderId(List<String> folders) {
        for (int i = 0; i < folders.size(); i++) {
            // For each folder id, looks up the ngroup rows carrying that id. The id is joined into
            // the SQL as is.
            String groups = "select * from ngroup where groups_id= " + folders.get(i);
            Cursor cursor2 = sqLiteDatabase.rawQuery(groups, null);
            if (cursor2 != null && cursor2.getCount() > 0) {
                cursor2.moveToFirst();
                while (!cursor2.isAfterLast()) {
                    String create_time = cursor2.getString(cursor2.getColumnIndex("create_time"));
                    String groups_id = cursor2.getString(cursor2.getColumnIndex("groups_id"));
                    // When the folder's groups_id differs from its create_time, both its notes and
                    // the folder row are switched to create_time. For example, groups_id "5" with
                    // create_time "900" changes every 5 to 900.
                    if (!create_time.equals(groups_id)) {
                        String sql = " update note set groups_id = ? where groups_id = ?";
                        sqLiteDatabase.execSQL(sql, new Object[]{create_time, folders.get(i)});
                        String sql2 = " update ngroup set groups_id = ? where groups_id = ?";
                        sqLiteDatabase.execSQL(sql2, new Object[]{create_time, folders.get(i)});
                    }
                    cursor2.moveToNext();
                }
                cursor2.close();
            } else {
                // No folder row carries this id, so its notes are moved to the default group.
                String sql = " update note set groups_id = ? where groups_id = ?";
                sqLiteDatabase.execSQL(sql, new Object[]{DbOpenHelper.defaulGroupId, folders.get(i)});
                cursor2.close();
            }
        }
    }

    public void onlyUpdateFolderId() {
        List<String> create_time = new ArrayList<>();
        List<String> groups_id = new ArrayList<>();
        // Collects the folder rows whose groups_id is not yet equal to their create_time.
        String sql2 = "select * from ngroup where groups_id <> create_time";
        Cursor cursor2 = sqLiteDatabase.rawQuery(sql2, null);
        if (cursor2 != null) {
            if (cursor2.getCount() > 0) {
                cursor2.moveToFirst();
                while (!cursor2.isAfterLast()) {
                    String create_time_str = cursor2.getString(cursor2.getColumnIndex("create_time"));
                    String groups_id_str = cursor2.getString(cursor2.getColumnIndex("groups_id"));
                    create_time.add(create_time_str);
                    groups_id.add(groups_id_str);
                    cursor2.moveToNext();
                }
                cursor2.close();
            }
        }
        if (create_time.size() > 0 && groups_id.size() > 0) {
            // Sets each such folder's groups_id to its create_time. Unlike updateFolderId, notes
            // still pointing at the old id are not changed here.
            for (int i = 0; i < create_time.size(); i++) {
                String sql = " update ngroup set groups_id = ? where groups_id = ?";
                sqLiteDatabase.execSQL(sql, new Object[]{create_time.get(i), groups_id.get(i)});
            }
        }
    }

    public int getCount(SQLiteDatabase sqLiteDatabase, String table_name, long group_id) {
        String sql = "";
        if (table_name.equals("note")) {
            // Only "note" builds a query: it counts the notes in the given folder, on the database
            // passed in.
            sql = "select note from " + table_name + " where groups_id =" + group_id + " ";
        }
        return geRecyCount(sqLiteDatabase, sql);
    }

}
