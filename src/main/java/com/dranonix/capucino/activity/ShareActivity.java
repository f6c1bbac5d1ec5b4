/*
 * Share screen for a ShareBean, a product name and a text passed as intent extras. It shows the
 * bean's QR image, and from there the user can share a web page to one of two targets through
 * WxShareUtils, copy the bean's site link, or save the displayed QR image as a JPEG that is
 * registered with the media store. initView must run before initData, because the loader draws
 * into mIvQRCode. Copying and saving close the screen; sharing leaves it open.
 */
package com.dranonix.capucino.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranonix.capucino.R;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.ShareBean;
import com.dranonix.capucino.utils.WxShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout mLayoutFriend;
    private LinearLayout mLayoutTimeline;
    private LinearLayout mLayoutCopy;
    private TextView mTvSavePic;
    private ImageView mIvQRCode;
    public static final String SHARE_BEAN = "ShareBean"; // 二维码图片、分享网站地址
    public static final String SHARE_CONTENT = "ShareContent"; // 分享页面文案
    public static final String SHARE_NAME = "ShareName"; // 分享产品名字
    /**
     * Read once in initData and used by every action. initData calls getQcode on it right away, so
     * every caller must put the SHARE_BEAN extra.
     */
    private ShareBean shareBean;
    private String shareName;
    private String shareContent;
    /**
     * Turns off the disk cache for the bitmap that share downloads; no other request uses it.
     */
    private RequestOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_share);
        changeStatusBarTextColor(true);

        initView();
        initData();
    }

    private void initData() {
        options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE); //不缓存到SD卡
        shareBean = (ShareBean) getIntent().getSerializableExtra(SHARE_BEAN);
        shareName = getIntent().getStringExtra(SHARE_NAME);
        shareContent = getIntent().getStringExtra(SHARE_CONTENT);
        ImgGlideLoader loader = new ImgGlideLoader();
        // Turns the bean's QR code path into a full image URL, which is cast to String for the
        // loader.
        String img = (String) ApiManager.createImgURL(shareBean.getQcode());
        loader.dispalyImg(mContext, img, mIvQRCode);
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initView() {
        mLayoutFriend = (LinearLayout) findViewById(R.id.layout_friend);
        mLayoutTimeline = (LinearLayout) findViewById(R.id.layout_timeline);
        mLayoutCopy = (LinearLayout) findViewById(R.id.layout_copy);
        mIvQRCode = (ImageView) findViewById(R.id.iv_QR_code);
        mTvSavePic = (TextView) findViewById(R.id.tv_save_pic);

        mLayoutFriend.setOnClickListener(this);
        mLayoutTimeline.setOnClickListener(this);
        mLayoutCopy.setOnClickListener(this);
        mTvSavePic.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_friend://微信好友分享
                share(WxShareUtils.SHARE_TYPE_SESSION);
                break;
            case R.id.layout_timeline://微信朋友圈分享
                share(WxShareUtils.SHARE_TYPE_TIMELINE);
                break;
            case R.id.layout_copy://复制链接
                ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the site link on the clipboard as a plain-text clip with no label.
                copy.setPrimaryClip(ClipData.newPlainText(null, shareBean.getSite()));
                ToastUtils.showToast("链接复制成功");
                finish();
                break;
            case R.id.tv_save_pic://保存图片
                savePic();
                break;
            case R.id.iv_back://关闭按钮
                finish();
                break;
        }
    }

    /**
     * Downloads the QR image again as a Bitmap and shares only when Glide delivers it. Because
     * only onResourceReady is overridden, a failed load shares nothing and gives no message. type
     * picks the target, either SHARE_TYPE_SESSION or SHARE_TYPE_TIMELINE.
     */
    private void share(final int type) {
        Glide.with(mContext)
                .asBitmap()
                .load(ApiManager.createImgURL(shareBean.getQcode()))
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        WxShareUtils.shareWeb(shareBean.getSite(),shareName,shareContent,  resource, type);
                    }
                });



    }

    private void savePic() {
        // Captures the ImageView as it is drawn on screen, on a white background, rather than the
        // downloaded file.
        Bitmap shareBitmap = viewConversionBitmap(mIvQRCode);
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file is named after the current millisecond count, e.g. 1234567890123.jpg, so each
        // save gets a new file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // compress reports failure through its return value; turning it into an IOException
            // sends it to the same failure toast and early return.
            if (!shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
            // Returns without finishing, so the user stays on the screen after a failed write.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        try {
            // Adds a copy of the written file to the system image store; a FileNotFoundException
            // there only changes the toast.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            ToastUtils.showToast("已保存到手机相册！");
        } catch (FileNotFoundException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
        }
        // Asks the media scanner to index the folder, then the screen closes whether or not the
        // insert worked.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(appDir.getPath()))));
        finish();

    }

    /**
     * view类型转化为Bitmap类型
     *
     * @param view 要转化的视图
     * @return Bitmap
     */
    public Bitmap viewConversionBitmap(View view) {
        // The view must already be laid out; at 0 by 0, Bitmap.createBitmap throws
        // IllegalArgumentException. It is called only from a click, when the view is on screen.
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        view.layout(0, 0, w, h);
        // Draws the view over the white fill, so transparent areas come out white in the JPEG.
        view.draw(canvas);
        return bitmap;
    }

    private void saveImageToGallery(Bitmap bitmap) {
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The bitmap is recycled once written, so a caller must not use it afterwards.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
        } catch (IOException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    bitmap.recycle();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // 把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
        }
        ToastUtils.showToast("已保存到手机相册！");
        // 通知图库更新
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(appDir.getPath()))));
        finish();
    }
}
