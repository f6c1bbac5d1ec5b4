/*
 * SQLiteOpenHelper over the file okgo.db, with one cache table keyed by a unique key column.
 * onCreate runs only when the database is new, and IF NOT EXISTS keeps it from failing if the
 * table already exists.
 */
package com.dranonix.capucino.manager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranonix.capucino.app.AppApplication;

/**
 * Opens OkGo's cache database, so that CacheData reads back what OkGo stored under a cacheKey.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_CACHE_NAME = "okgo.db";
    private static final int DB_CACHE_VERSION = 1;

    public DBHelper() {
        // Takes its context from AppApplication, so it must be built after the application's
        // onCreate.
        super(AppApplication.getInstance(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS cache(_id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR UNIQUE, localExpire INTEGER, head BLOB, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
