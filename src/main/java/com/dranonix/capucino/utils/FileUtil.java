/*
 * Finds or makes image files. getTempFile names a new jpg in the image folder after the current
 * second. getFilePath turns a gallery Uri into a readable path, and when neither the Uri nor the
 * media store gives an existing file, it copies the content into a getTempFile file. Both return
 * null when the folder cannot be made.
 */
package com.dranonix.capucino.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dranonix.capucino.app.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    public enum FileType {
        IMG
    }

    /**
     * A new file named by the current time, e.g. IMG_20201012_101010.jpg under the image folder.
     */
    public static File getTempFile(FileType type) {
        File dir = new File(Constants.DIR_IMAGE);
        // Returns null only when the folder is missing and cannot be created; the file itself is
        // not created here.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Names have one-second resolution, so two calls within the same second return the same
        // file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return new File(dir, type.name() + "_" + time + ".jpg");
    }

    /**
     * The file path behind a gallery Uri: a file Uri's own path, the media DATA column, or else a
     * copy of the content in the image folder.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the media provider for the DATA column; that path is used only if it names an
        // existing file.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) return path;
                }
            } finally {
                cursor.close();
            }
        }
        File file = getTempFile(FileType.IMG);
        if (file == null) return null;
        // Both streams are opened before the body runs, so the target file exists by the time a
        // null input stream is detected.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            // Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
