/*
 * Shows a preview of the image file named by the "path" extra, shrunk and stretched to fit the
 * screen and turned by its EXIF orientation, with a checkbox labelled with the file size. The save
 * menu item hands the path and the checkbox state back as a RESULT_OK result. showImage reads the
 * image bounds first, picks a power-of-two sample size, then decodes the pixels and builds the
 * final bitmap through a scale-and-rotate matrix.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.base.ToolBarActivity;

import java.io.File;
import java.io.IOException;


public class ImagePreviewActivity extends ToolBarActivity {
    private CheckBox isOri;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_preview);

        setTitle("图片预览");
        path = getIntent().getStringExtra("path");
        isOri = findViewById(R.id.isOri);
        showImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_data_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item returns a result. Any other item is still reported as handled (true)
        // without doing anything.
        if (item.getItemId() == R.id.add_save) {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            intent.putExtra("isOri", isOri.isChecked());
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    /**
     * 绘制图片到ImageView
     */
    private void showImage() {
        // With an empty path the preview and the checkbox label stay blank. The save item still
        // returns that empty path.
        if (path.equals("")) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            finish();
            return;
        }
        int windowWidth;
        int windowHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without loading pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Closes only when both the file length and the decoded width are zero.
        if (file.length() == 0 && options.outWidth == 0) {
            finish();
            return;
        }

        int width = options.outWidth;
        int height = options.outHeight;
        long size = file.length();
        if (size == 0) {
            // Estimated size when the file reports zero bytes, e.g. 300x300 gives 30000, shown as
            // "29K".
            size = options.outWidth * options.outHeight / 3;
        }

        // A landscape image is fitted to the screen width and a portrait or square one to the
        // screen height. For example, 4000x3000 on a 1080-wide screen gives windowHeight
        // 1080*3000/4000 = 810.
        if (width > height) {
            windowWidth = getWindowManager().getDefaultDisplay().getWidth();
            windowHeight = windowWidth * height / width;
        } else {
            windowHeight = getWindowManager().getDefaultDisplay().getHeight();
            windowWidth = windowHeight * width / height;
        }
        int scale = 1;
        if (height > windowHeight || width > windowWidth) {

            int h2 = height / 2;
            int w2 = width / 2;
            // Doubles scale while both halved sides, divided by scale, still exceed the window.
            // For 4000x3000 into 1080x810, h2=1500 and w2=2000: 1500>810 and 2000>1080 make scale
            // 2, then 750>810 fails, so the decode is sampled by 2.
            while ((h2 / scale) > windowHeight) { //able to divide
                if ((w2 / scale) > windowWidth) { //able to divide
                    scale *= 2;
                } else {

                    break;
                }
            }

        }

        isOri.setText("图片发送(" + getFileSize(size) + ")");

        try {

            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            // Continuing the example, wScale = 1080/2000 = 0.54 and hScale = 810/1500 = 0.54. The
            // matrix brings the sampled bitmap to the window-fit size.
            float wScale = (float) windowWidth / (width / scale);
            float hScale = (float) windowHeight / (height / scale);
            Matrix m = new Matrix();
            m.postScale(wScale, hScale); //长和宽放大缩小的比例
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the 90 and 180 degree orientations are applied. Any other value leaves the
            // image unturned.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    m.postRotate(90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    m.postRotate(180f);
                    break;
            }

            ImageView imageView = findViewById(R.id.image);
            imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));


        } catch (IOException e) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Integer division truncates, e.g. 1536 becomes "1K", 1048575 becomes "1023K" and 5.9 MiB
     * becomes "5M".
     */
    private String getFileSize(long size) {
        StringBuilder sb = new StringBuilder();
        if (size < 1024) {
            sb.append(size);
            sb.append("B");
        } else if (size < 1024 * 1024) {
            sb.append(size / 1024);
            sb.append("K");
        } else {
            sb.append(size / 1024 / 1024);
            sb.append("M");
        }
        return sb.toString();
    }
}
