/*
 * Shows a popup with an image loaded from the share bean's qcode URL, and lets the user close it,
 * save that image, share a web page in one of two WxShareUtils modes, or copy the site link.
 * setQRCodeUrl must be called before the share or copy buttons are used, because both read
 * shareBean. Sharing reloads the image through Glide with disk caching off and hands the bitmap to
 * WxShareUtils.shareWeb. Saving draws the ImageView into a bitmap, writes it as a JPEG under
 * external storage, adds it to MediaStore, asks the media scanner to rescan the folder, and closes
 * the popup.
 */
package com.dranonix.capucino.views.pop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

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

public class SharePop extends BasePop implements View.OnClickListener {
    private ImageView mIvQRCode;
    private ShareBean shareBean;
    private Context mContext;
    /**
     * Title and description later passed to shareWeb; set only in setQRCodeUrl.
     */
    private String name, content;
    /**
     * Glide options with disk caching turned off, used only by share.
     */
    private RequestOptions options;

    /**
     * Inflates the share layout, keeps the image view for loading and saving, and routes the
     * close, save, friend, timeline and copy views to onClick.
     */
    public SharePop(Context context) {
        super(context);
        this.mContext = context;
        View view = View.inflate(context, R.layout.window_share, null);
        mIvQRCode = view.findViewById(R.id.iv_QR_code);
        setContentView(view);
        options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_save_pic).setOnClickListener(this);
        view.findViewById(R.id.layout_friend).setOnClickListener(this);
        view.findViewById(R.id.layout_timeline).setOnClickListener(this);
        view.findViewById(R.id.layout_copy).setOnClickListener(this);
    }

    /**
     * Stores the bean, title and text for later clicks and displays the image at the URL
     * ApiManager builds from the bean's qcode.
     */
    public void setQRCodeUrl(ShareBean shareBean, String title, String content) {
        name = title;
        this.content = content;
        this.shareBean = shareBean;
        ImgGlideLoader glideLoader = new ImgGlideLoader();
        glideLoader.dispalyImg(mContext, ApiManager.createImgURL(shareBean.getQcode()), mIvQRCode);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_save_pic:
                savePic();
                break;
            case R.id.layout_friend:
                // The two share buttons differ only in the WxShareUtils type constant passed on.
                share(WxShareUtils.SHARE_TYPE_SESSION);
                break;
            case R.id.layout_timeline:
                share(WxShareUtils.SHARE_TYPE_TIMELINE);
                break;
            case R.id.layout_copy:
                // Copying needs setQRCodeUrl to have run; the copied text is the bean's site,
                // under a null clip label.
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText(null, shareBean.getSite()));
                ToastUtils.showToast("链接复制成功");
                dismiss();
                break;
        }
    }

    /**
     * 分享到微信（好友或朋友圈）
     */
    private void share(int type) {
        // Loads the qcode image again as a Bitmap instead of reading the ImageView, and shares
        // only once Glide delivers it; if the load fails, onResourceReady is not called and
        // nothing is shared.
        Glide.with(mContext)
                .asBitmap()
                .load(ApiManager.createImgURL(shareBean.getQcode()))
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Passes the bean's site, the stored title and content, the loaded bitmap
                        // and the type captured from share.
                        WxShareUtils.shareWeb(shareBean.getSite(), name, content, resource, type);
                    }
                });
    }


    /**
     * 保存图片
     */
    private void savePic() {
        // Captures whatever the ImageView shows at the moment of the tap, drawn over a white
        // background.
        Bitmap bitmap = viewConversionBitmap(mIvQRCode);
        // The target folder sits directly under the external storage root and is created on the
        // first save.
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "dearxy");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // A millisecond timestamp keeps successive saves apart, giving names such as
        // 1700000000000.jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the JPEG maximum; JPEG keeps no alpha, which is why
            // viewConversionBitmap fills white before drawing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e2) {
            ToastUtils.showToast("保存到相册失败！");
            e2.printStackTrace();
            return;
        }

        try {
            // Adds the written file to the media store with fileName as its title; a missing file
            // shows up as FileNotFoundException.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            ToastUtils.showToast("已保存到手机相册！");
        } catch (FileNotFoundException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
        }
        // The scan broadcast and dismiss run whether or not insertImage succeeded; the URI names
        // the folder, not the file.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(appDir.getPath()))));
        dismiss();
    }


    /**
     * view转成bitmap
     */
    public Bitmap viewConversionBitmap(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(0xffffffff);
        /** 如果不设置canvas画布为白色，则生成透明 */

        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /**
     * 保存图片
     */
    private void saveImageToGallery(Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "dearxy");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
        } catch (IOException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    bmp.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            ToastUtils.showToast("保存到相册失败！");
            e.printStackTrace();
        }
        ToastUtils.showToast("已保存到手机相册！");
        // 最后通知图库更新
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(appDir.getPath()))));
        dismiss();
    }
}
