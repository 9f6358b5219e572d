/*
 * Reads and writes folder rows in the ngroup table, and template rows, through one database handle
 * opened in the constructor. getFolder queries folders sorted by top and then update_time, both
 * descending. cursorToList maps each row to a Folder and closes the cursor. getFolderCount counts
 * ngroup rows and returns 0 when no handle is held.
 */
package app.kai.colornote.Dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolderDao {

    private SQLiteDatabase sqLiteDatabase;

    public FolderDao(Context context) {
        DbOpenHelper mDbHelper = new DbOpenHelper(context);
        // getReadableDatabase normally returns a writable handle, which the delete and insert
        // methods here rely on; opening it also triggers DbOpenHelper's create or upgrade.
        sqLiteDatabase = mDbHelper.getReadableDatabase();
    }

    public List<Folder> getFolder() {
        //按置顶值倒序，再按更新时间倒序排序
        String sql = "select groups_id,name,cover,create_time,top from " +
                "ngroup  order by 0+top desc,update_time desc";
        // The 0+top in the query makes SQLite compare top as a number, so a value stored as text 9
        // still sorts below 10.
        Cursor cursor = sqLiteDatabase != null ? sqLiteDatabase.rawQuery(sql, null) : null;

        return cursorToList(cursor);
    }

    private static List<Folder> cursorToList(Cursor cursor) {
        List<Folder> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String cover = cursor.getString(cursor.getColumnIndex("cover"));
            Long create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
            Long top = cursor.getLong(cursor.getColumnIndex("top"));
            Folder folder = new Folder(name, cover, create_time, top, create_time);
            result.add(folder);
        }
        // Closing here means callers receive a plain list and never handle the cursor.
        cursor.close();
        return result;
    }

    public void deleteFolder(int id) {
        // Deletes the folder row only; note rows carrying this groups_id are left unchanged.
        sqLiteDatabase.execSQL("delete from ngroup where groups_id = ?",
                new Object[]{id});
    }

    public void saveTemplate(String title, String content, int paper) {
        // create_time is the current time in milliseconds, the same form DbOpenHelper uses for its
        // seed template.
        sqLiteDatabase.execSQL("insert into  template(title,content,create_time,paper) values(?,?,?,?)",
                new Object[]{title, content, (new Date()).getTime(), paper});
    }

    public int getFolderCount() {
        if(sqLiteDatabase != null) {
            String sql = "select * from ngroup";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }

    }
}
