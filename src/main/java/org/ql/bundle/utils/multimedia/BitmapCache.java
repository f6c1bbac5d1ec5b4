package org.ql.bundle.utils.multimedia;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmaps by key, using up to an eighth of the heap; the least recently used go first.
 */
public class BitmapCache {
    private static BitmapCache sInstance;

    private final LruCache<String, Bitmap> mCache;

    private BitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    /**
     * The cached bitmap, or null if there is none or it has been recycled since.
     */
    public Bitmap getCacheBitmap(String key) {
        Bitmap bmp = mCache.get(key);
        if (bmp != null && bmp.isRecycled()) {
            mCache.remove(key);
            return null;
        }
        return bmp;
    }

    /**
     * A null bitmap (a failed decode) is not cached.
     */
    public void addCacheBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mCache.put(key, bitmap);
        }
    }
}
