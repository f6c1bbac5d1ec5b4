/*
 * Sets Glide's disk cache to a DiskLruCacheFactory built from the static sCacheDir and a 250 MB
 * limit when Glide calls applyOptions. sCacheDir is read only at that moment, so setDiskCacheDir
 * must run before Glide builds its instance to take effect. registerComponents adds nothing.
 */
package org.ql.bundle.utils.imgloader;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideCache implements GlideModule {
    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes, which fits in an int.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 250 * 1024 * 1024;
    public static String sCacheDir = Environment.getExternalStorageDirectory()
            .getAbsoluteFile() + "/images/cache";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置磁盘缓存 250M
        builder.setDiskCache(new DiskLruCacheFactory(sCacheDir, DEFAULT_DISK_CACHE_SIZE));
    }

    public static void setDiskCacheDir(String cacheDir) {
        sCacheDir = cacheDir;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }
}
