// Stand-in for OkGo 3.0.x (com.lzy.okgo): reads and writes the "cache" table for requests.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lzy.okgo.cache.CacheEntity;

import java.util.List;

public class CacheManager extends BaseDao<CacheEntity<?>> {

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
        super(new DBHelper());
    }

    @SuppressWarnings("unchecked")
    public <T> CacheEntity<T> get(String key) {
        // A null key goes on to query here, whereas OkGo's get returns null for it at once.
        List<CacheEntity<?>> list = query(CacheEntity.KEY + "=?", new String[]{key});
        return list.isEmpty() ? null : (CacheEntity<T>) list.get(0);
    }

    @Override
    public String getTableName() {
        return "cache";
    }

    @Override
    public void unInit() {
    }

    @Override
    public CacheEntity<?> parseCursorToBean(Cursor cursor) {
        return CacheEntity.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(CacheEntity<?> entity) {
        return CacheEntity.getContentValues(entity);
    }
}
