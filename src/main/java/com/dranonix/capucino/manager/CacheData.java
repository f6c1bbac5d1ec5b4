/*
 * OkGo BaseDao over the "cache" table, backed by DBHelper, holding cached list responses. Rows are
 * converted through CacheEntity's own cursor and ContentValues mapping, and the class is used as a
 * single lazily created instance.
 */
package com.dranonix.capucino.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.db.BaseDao;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;

import java.util.List;

public class CacheData<T> extends BaseDao<CacheEntity<BaseRespone<ListBean<T>>>> {

    private CacheData() {
        super(new DBHelper());
    }

    /**
     * The holder class defers construction until the first call, and JVM class initialization
     * makes it happen only once.
     */
    public static CacheData getInstance() {
        return CacheDataHolder.instance;
    }

    @Override
    public void unInit() {

    }

    @Override
    public CacheEntity<BaseRespone<ListBean<T>>> parseCursorToBean(Cursor cursor) {
        return CacheEntity.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(CacheEntity<BaseRespone<ListBean<T>>> data) {
        return CacheEntity.getContentValues(data);
    }

    @Override
    public String getTableName() {
        return "cache";
    }

    public List<CacheEntity<BaseRespone<ListBean<T>>>> get(String key) {
        if (key == null) {
            return null;
        }
        // Substring match: the key is wrapped in % wildcards, so "user" finds every entry whose
        // key contains it; a null key returns null instead of running a query.
        return query("key like ?", new String[]{"%" + key + "%"});
    }

    private static class CacheDataHolder {

        private static final CacheData instance = new CacheData();
    }
}
