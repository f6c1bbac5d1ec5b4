/*
 * Turns images into JPEG bytes under a size limit, and makes scaled bitmaps and video frames. The
 * path variant decodes the file, paints it onto white and caps its longest side at 1920 px through
 * resizeBitmap. It then hands the result to the quality loop in the Bitmap variant.
 */
package com.dranonix.capucino.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * 图片操作
 */

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * 根据尺寸压缩图片 不改变显示比例
     *
     * @param imgPath 图片路径
     * @param maxSize 压缩后的最大大小 kb
     */
    public static byte[] compress2Byte(String imgPath, int maxSize) {

        Bitmap bmp = BitmapFactory.decodeFile(imgPath, new BitmapFactory.Options());

        // An unreadable or undecodable file gives null.
        if (bmp == null) {
            return null;
        }

        Log.e(TAG, "\u539f\u56fe Width--->" + bmp.getWidth() + "  Height--->" + bmp.getHeight());

        Bitmap newBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);

        Canvas localCanvas = new Canvas(newBitmap);

        // Drawing the image over white on a mutable ARGB_8888 copy turns transparent pixels white
        // before the JPEG encoding.
        localCanvas.drawColor(Color.WHITE);

        localCanvas.drawBitmap(bmp, 0, 0, null);

        //限制图片最长边为1920
        Bitmap scaleNew = resizeBitmap(newBitmap, 1920);

        Log.e(TAG, "\u8c03\u6574\u540e Width--->" + scaleNew.getWidth() + "  Height--->" + scaleNew.getHeight());

        return compress2Byte(scaleNew, maxSize);
    }

    /**
     * 压缩图片质量到指定大小 kb
     */
    public static byte[] compress2Byte(Bitmap bmp, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Log.e(TAG, "\u56fe\u7247\u539f\u6765\u5927\u5c0f\uff1a" + baos.toByteArray().length);

        // Quality drops by 5 per pass from 95; after the pass at 5 the loop ends even if the bytes
        // are still too large. Size is counted in whole KB, so with maxSize 100 up to 103423 bytes
        // pass.
        int rank = 95;
        while ((baos.toByteArray().length / 1024) > maxSize) {
            baos.reset();
            boolean flag = bmp.compress(Bitmap.CompressFormat.JPEG, rank, baos);
            Log.e(TAG, flag + "   " + rank + "  :  " + baos.toByteArray().length);
            if (rank > 5) {
                rank = rank - 5;
            } else {
                break;
            }

        }

        return baos.toByteArray();
    }


    /**
     * 创建缩略图
     *
     * @param bmp    原图
     * @param width  宽度
     * @param height 高度
     * @return bitmap
     */
    public static Bitmap createScaledBitmap(Bitmap bmp, int width, int height) {
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }


    /**
     * Scales so the longest side equals maxPx and keeps the ratio: 4000x3000 with 1920 gives
     * 1920x1440, and a square takes the else branch with both sides at maxPx.
     */
    private static Bitmap resizeBitmap(Bitmap bmp, int maxPx) {
        if (bmp == null)
            return null;

        if (maxPx <= 0)//不处理
            return bmp;

        int bWidth = bmp.getWidth();
        int bHeight = bmp.getHeight();

        if (bWidth <= maxPx && bHeight <= maxPx)
            return bmp;

        float itemSize = maxPx;

        float newW = 0;
        float newH = 0;

        if (bWidth > bHeight) {
            newW = itemSize;
            newH = 1f * itemSize / bWidth * bHeight;
        } else {
            newH = itemSize;
            newW = 1f * itemSize / bHeight * bWidth;
        }

        float scaleWidth = newW / bWidth;
        float scaleHeight = newH / bHeight;

        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);

        Bitmap newBitmap1 = Bitmap.createBitmap(bmp, 0, 0, bWidth, bHeight, m, true);

        // The input is recycled only when it was scaled; callers must not reuse it after that.
        bmp.recycle();

        return newBitmap1;
    }

    /**
     * 获取网络视频截图
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        // Returns null if the source cannot be opened or yields no frame; the retriever is
        // released in every case.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release() declares IOException since API 29
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return bitmap;
    }
}
