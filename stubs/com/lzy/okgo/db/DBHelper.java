// Stand-in for OkGo 3.0.x (com.lzy.okgo): opens the cache database "okgo.db".
package com.lzy.okgo.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;

class DBHelper extends SQLiteOpenHelper {

    static final String DB_CACHE_NAME = "okgo.db";
    static final int DB_CACHE_VERSION = 1;

    DBHelper() {
        super(OkGo.getInstance().getContext(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the cache table is made here; OkGo also creates cookie, download and upload tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS cache(_id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR UNIQUE, localExpire INTEGER, head BLOB, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
