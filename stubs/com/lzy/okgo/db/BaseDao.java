// Stand-in for OkGo 3.0.x (com.lzy.okgo): table access over a SQLiteOpenHelper; subclasses map
// rows to beans.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {

    protected final SQLiteOpenHelper helper;

    public BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    protected SQLiteDatabase openWriter() {
        return helper.getWritableDatabase();
    }

    public List<T> query(String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<>();
        Cursor cursor = openWriter().query(getTableName(), null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(parseCursorToBean(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Inserts the row, or replaces the row that has the same unique key.
     */
    public boolean replace(T t) {
        return openWriter().replace(getTableName(), null, getContentValues(t)) != -1;
    }

    public abstract String getTableName();

    public abstract void unInit();

    public abstract T parseCursorToBean(Cursor cursor);

    public abstract ContentValues getContentValues(T t);
}
