// Stand-in for OkGo 3.0.x (com.lzy.okgo): one row of the "cache" table; the body and the reply
// headers are stored Java-serialised.
package com.lzy.okgo.cache;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class CacheEntity<T> implements Serializable {

    private static final long serialVersionUID = -4337711009801627866L;

    public static final String KEY = "key";
    public static final String LOCAL_EXPIRE = "localExpire";
    public static final String HEAD = "head";
    public static final String DATA = "data";

    private String key;
    private long localExpire;
    /**
     * The headers are a plain map here, not OkGo's HttpHeaders type.
     */
    private LinkedHashMap<String, List<String>> responseHeaders;
    private T data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }

    public void setResponseHeaders(LinkedHashMap<String, List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public static <T> ContentValues getContentValues(CacheEntity<T> cacheEntity) {
        ContentValues values = new ContentValues();
        values.put(KEY, cacheEntity.key);
        values.put(LOCAL_EXPIRE, cacheEntity.localExpire);
        values.put(HEAD, toByteArray(cacheEntity.responseHeaders));
        values.put(DATA, toByteArray(cacheEntity.data));
        return values;
    }

    @SuppressWarnings("unchecked")
    public static <T> CacheEntity<T> parseCursorToBean(Cursor cursor) {
        CacheEntity<T> entity = new CacheEntity<>();
        entity.key = cursor.getString(cursor.getColumnIndexOrThrow(KEY));
        entity.localExpire = cursor.getLong(cursor.getColumnIndexOrThrow(LOCAL_EXPIRE));
        entity.responseHeaders = (LinkedHashMap<String, List<String>>) toObject(cursor.getBlob(cursor.getColumnIndexOrThrow(HEAD)));
        entity.data = (T) toObject(cursor.getBlob(cursor.getColumnIndexOrThrow(DATA)));
        return entity;
    }

    private static byte[] toByteArray(Object value) {
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // A value that cannot be serialised throws here, whereas OkGo's IOUtils logs the
            // failure and stores null instead.
            throw new IllegalArgumentException("not serialisable: " + value.getClass().getName(), e);
        }
        return bytes.toByteArray();
    }

    private static Object toObject(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A row written by an older build of a class cannot be read back: treat it as absent.
            return null;
        }
    }
}
