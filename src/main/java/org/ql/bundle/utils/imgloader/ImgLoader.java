/*
 * Image-loading contract: dispalyImg overloads take an Activity or Context, a source of any type
 * and a target ImageView, optionally with placeholder and error resource IDs; other methods clear
 * caches.
 */
package org.ql.bundle.utils.imgloader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public interface ImgLoader {
    void dispalyImg(Activity activity, Object obj, ImageView iv);

    void dispalyImg(Context context, Object obj, ImageView iv);

    void dispalyImg(final Activity activity, final Object obj,
                    final ImageView iv, int defResId, int errorResId);

    void dispalyImg(final Context context, final Object obj,
                    final ImageView iv, int defResId, int errorResId);


    /**
     * 清除所有缓存
     */
    void clearAllCache(Context context);

    /**
     * 清除硬盘缓存
     */
    void clearDiskCache(Context context);

    /**
     * 清除内存缓存
     */
    void clearMemoryCache(Context context);

    /**
     * Returns the size as a String, leaving unit and formatting to the implementation.
     */
    String getCacheSize();
}
