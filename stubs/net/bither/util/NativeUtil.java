// Stand-in for bither-android-lib's NativeUtil (net.bither.util): decodes an image file with
// BitmapFactory instead of the JNI library, downsampled so neither side exceeds 2048 px.
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NativeUtil {

    private static final int MAX_SIDE = 2048;

    private NativeUtil() {
    }

    /** The decoded image, or null when the file is missing or not an image. */
    public static Bitmap getBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
