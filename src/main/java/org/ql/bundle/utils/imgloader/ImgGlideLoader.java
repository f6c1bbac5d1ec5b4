package org.ql.bundle.utils.imgloader;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

import org.ql.bundle.utils.FileUtils;

/**
 * ImgLoader over Glide; also the image loader of a banner. obj is anything Glide loads: a URL or
 * path String, Uri, File, resource id, Bitmap, Drawable.
 */
public class ImgGlideLoader extends ImageLoader implements ImgLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        dispalyImg(context, path, imageView);
    }

    @Override
    public void dispalyImg(Activity activity, Object obj, ImageView iv) {
        Glide.with(activity).load(obj).into(iv);
    }

    @Override
    public void dispalyImg(Context context, Object obj, ImageView iv) {
        Glide.with(context).load(obj).into(iv);
    }

    @Override
    public void dispalyImg(Activity activity, Object obj, ImageView iv, int defResId, int errorResId) {
        Glide.with(activity).load(obj).apply(options(defResId, errorResId)).into(iv);
    }

    @Override
    public void dispalyImg(Context context, Object obj, ImageView iv, int defResId, int errorResId) {
        Glide.with(context).load(obj).apply(options(defResId, errorResId)).into(iv);
    }

    @Override
    public void clearAllCache(Context context) {
        clearDiskCache(context);
        clearMemoryCache(context);
    }

    /**
     * Glide clears its disk cache only off the main thread, so from there it goes to a new one.
     */
    @Override
    public void clearDiskCache(final Context context) {
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(app).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(app).clearDiskCache();
        }
    }

    /**
     * Call on the main thread.
     */
    @Override
    public void clearMemoryCache(Context context) {
        Glide.get(context.getApplicationContext()).clearMemory();
    }

    /**
     * Size of the disk cache folder set by GlideCache, as text like "1.234MB"; "" before
     * anything was cached there.
     */
    @Override
    public String getCacheSize() {
        return FileUtils.getDirSize(GlideCache.sCacheDir);
    }

    private static RequestOptions options(int defResId, int errorResId) {
        return new RequestOptions().placeholder(defResId).error(errorResId);
    }
}
