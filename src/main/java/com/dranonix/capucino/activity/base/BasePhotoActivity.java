/*
 * Lets a screen pick one image from the camera, the gallery or a preview screen and hand its file
 * path to a BaseCallback. showPhotoPopWindow stores the callback and shows a two-item action
 * sheet, onItemClick starts the chosen activity for a result, and onActivityResult turns the
 * returned data into a path. The callback, temp file and its Uri sit in fields between launch and
 * result, so one request at a time is expected.
 */
package com.dranonix.capucino.activity.base;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dranonix.capucino.callback.BaseCallback;
import com.dranonix.capucino.utils.FileUtil;

import java.io.File;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.views.BottomSheet.AlertView;
import org.ql.bundle.views.BottomSheet.OnItemClickListener;

/**
 * 封装选择图片功能
 *
 */

public abstract class BasePhotoActivity extends ToolBarActivity implements OnItemClickListener {

    /**
     * Request codes that tell onActivityResult which launch a result belongs to; IMAGE_PREVIEW is
     * public so other code can start a preview screen whose result is handled here.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int IMAGE_STORE = 200;
    private static final int VIDEO_STORE = 300;
    public static final int IMAGE_PREVIEW = 400;
    // 拍照文件保存路径
    private Uri fileUri;
    //选择图片回调
    private BaseCallback listener;
    //临时文件
    private File tempFile;
    //裁剪图片名字
    private String destFileName;
    /**
     * Hold dp values until initData converts them to pixels in onCreate; getWidth and getHeight
     * return the raw 80 before that.
     */
    private int width = 80;
    private int height = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    private void initData() {
        width = ConvertUtils.dp2px(width,this);
        height = ConvertUtils.dp2px(height,this);
    }

    protected int getWidth() {
        return width;
    }

    protected int getHeight() {
        return height;
    }

    public void showPhotoPopWindow(BaseCallback callback) {
        this.listener = callback;
        String[] strs = {"拍照", "相册"};
        // The listener passed last is this activity, so taps arrive in onItemClick with position 0
        // for the camera and 1 for the gallery.
        new AlertView("请选择", null, "取消", null, strs, this, AlertView.Style.ActionSheet, this).show();
    }

    /**
     * 选择相册图片
     */
    private void showPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // 开启Pictures画面Type设定为image
        intent.setType("image/*");
        // 取得相片后返回本画面
        startActivityForResult(intent, IMAGE_STORE);
    }

    private void sendPhoto() {
        Intent it = new Intent("android.media.action.IMAGE_CAPTURE");

        if (it.resolveActivity(getPackageManager()) != null) {
            // 创建图片文件名。如果两次启动相机之间.相隔时间太短.时间戳名称可能相同.覆盖掉之前所拍照片.
            tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
            // 启动相机程序
            if (tempFile != null) {
                //解决一些系统的兼容性问题
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                    fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    fileUri = Uri.fromFile(tempFile);
                }
            }
            it.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(it, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_STORE && resultCode == RESULT_OK) {
            // 从相册取图片
            if (data != null) {
                // The gallery returns a content Uri, which FileUtil converts to a file path before
                // it is reported.
                String path = FileUtil.getFilePath(this, data.getData());
                if (listener != null) {
                    listener.callback(IMAGE_STORE, path);
                }
            }
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // 从相机取图片
                if (fileUri != null) {
                    if (listener != null) {
                        // The camera wrote the image through fileUri into tempFile, so the temp
                        // file's path is reported, under the same IMAGE_STORE code as the gallery
                        // case.
                        listener.callback(IMAGE_STORE, tempFile.getPath());
                    }
                }
            }
        } else if (requestCode == IMAGE_PREVIEW && resultCode == RESULT_OK) {
            // A preview result carries the chosen path in the "path" extra; it is reported only if
            // that file still exists.
            boolean isOri = data.getBooleanExtra("isOri", false);
            String path = data.getStringExtra("path");
            File file = new File(path);
            if (file.exists()) {
                if (listener != null) {
                    listener.callback(IMAGE_STORE, path);
                }
            } else {
                ToastUtils.showToast("文件不存在");
            }
        }
    }

    @Override
    public void onItemClick(Object obj, int position) {
        // Any position other than 0 and 1 is ignored.
        switch (position) {
            case 0://拍照
                sendPhoto();
                break;
            case 1://相册
                showPhoto();
                break;
        }
    }
}
