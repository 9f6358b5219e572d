/*
 * Reads, counts, inserts and deletes rows of the template table through one database handle opened
 * in the constructor. getTemplate maps each queried row to a TemplateNote via cursorToList.
 * saveTemplate stamps the creation time with the current epoch milliseconds, and deleteTemplate
 * matches rows on that time plus the title.
 */
package app.kai.colornote.Dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemplateDao {
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Opens the handle once; every method reuses it and none closes it.
     */
    public TemplateDao(Context context) {
        sqLiteDatabase = new DbOpenHelper(context).getReadableDatabase();
    }

    public List<TemplateNote> getTemplate() {
        Cursor cursor = null;
        if (sqLiteDatabase != null) {
            cursor = sqLiteDatabase.rawQuery("select title,content,paper,create_time from template", null);
        }
        return cursorToList(cursor);
    }

    private static List<TemplateNote> cursorToList(Cursor cursor) {
        List<TemplateNote> list = new ArrayList<>();
        // moveToNext starts before the first row, so an empty result yields an empty list.
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String paper = cursor.getString(cursor.getColumnIndex("paper"));
            String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            list.add(new TemplateNote(title, content, paper, createTime));
        }
        // Closes the cursor it was given, which is why getTemplate does not close it itself.
        cursor.close();
        return list;
    }

    /**
     * 删除一条模板
     * @param createTime 时间
     * @param title 标题
     */
    public void deleteTemplate(Long createTime, String title) {
            // Both create_time and title must match, so only the row with that exact timestamp and
            // title is removed.
            sqLiteDatabase.execSQL("delete from template where create_time = ? and title = ?", new Object[]{createTime, title});
    }

    /**
     * 保存一条模板
     */
    public void saveTemplate(String title, String content, int paper) {
        // create_time is written as epoch milliseconds, the same value deleteTemplate later
        // matches on.
        sqLiteDatabase.execSQL("insert into  template(title,content,create_time,paper) values(?,?,?,?)", new Object[]{title, content, new Date().getTime(), paper});
    }

    public int getTemplateCount() {
        int count = 0;
        if (sqLiteDatabase != null) {
            // Counts rows by fetching the title column and reading the cursor size; returns 0 when
            // the database handle is null.
            Cursor cursor = sqLiteDatabase.rawQuery("select title from template", null);
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

}
