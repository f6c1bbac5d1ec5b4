/*
 * A Glide transformation that centre-crops to the requested size and then rounds the corners.
 * equals, hashCode and updateDiskCacheKey are all built from the radius and the corner type. As a
 * result, requests with the same settings count as the same transformation and can share cached
 * results.
 */
package org.ql.bundle.utils.imgloader;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Centre-crops the image to the target size and rounds its corners by radius pixels. The crop
 * is done here because a transform set on RequestOptions replaces an earlier centerCrop().
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "org.ql.bundle.utils.imgloader.RoundedCornersTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public enum CornerType {
        ALL
    }

    private final int radius;
    private final CornerType cornerType;

    public RoundedCornersTransform(int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap rounded = TransformationUtils.roundedCorners(pool, cropped, radius);
        // The intermediate crop goes back to the pool only when it is a new bitmap that was not
        // handed back as the result. toTransform is Glide's input and rounded is returned, so
        // neither may be pooled.
        if (cropped != toTransform && cropped != rounded) {
            pool.put(cropped);
        }
        return rounded;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return radius == other.radius && cornerType == other.cornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 31 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // This writes eight bytes, the radius and then the ordinal, each as a 4-byte big-endian
        // int; for example, radius 10 with ALL gives 00 00 00 0A 00 00 00 00.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(cornerType.ordinal()).array());
    }
}
