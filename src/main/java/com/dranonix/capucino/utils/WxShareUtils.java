/*
 * Builds WeChat share and mini-program launch requests and hands them to the shared API object
 * held in AppApplication.mWxApi, which must be set up before any method here is called. Each
 * method first checks that WeChat is installed, showing a toast and returning if not, then fills a
 * request and sends it. Web shares go to chat or Moments depending on the shareType, image shares
 * are fixed to one scene per method, and the image methods recycle the caller's bitmap.
 */
package com.dranonix.capucino.utils;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.dranonix.capucino.app.AppApplication;

import org.ql.bundle.utils.ToastUtils;

public class WxShareUtils {

    /**
     * Only these two values select a scene in shareWeb; any other int leaves req.scene as the Req
     * constructor set it.
     */
    public static int SHARE_TYPE_SESSION = 0, SHARE_TYPE_TIMELINE = 1;

    /**
     * 分享一个网页对象
     *
     * @param url         url
     * @param title       title
     * @param desc        desc
     * @param thumbBitmap 缩略图
     * @param shareType   分享类型
     */
    public static void shareWeb(String url, String title,
                                String desc, Bitmap thumbBitmap, int shareType) {
        // Returning here means nothing is sent and the caller gets no signal besides the toast.
        if (!AppApplication.mWxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还没有安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The bitmap goes in unscaled, so the caller is responsible for passing a suitably small
        // thumbnail.
        msg.setThumbImage(thumbBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        if (shareType == SHARE_TYPE_SESSION) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (shareType == SHARE_TYPE_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The boolean returned by sendReq is ignored, so a rejected request fails silently.
        AppApplication.mWxApi.sendReq(req);
    }


    /**
     * 分享图片到朋友圈
     */
    public static void shareImage(String title,
                                  String desc, Bitmap thumbBitmap) {
        if (!AppApplication.mWxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还没有安装微信");
            return;
        }
        WXImageObject imgObj = new WXImageObject(thumbBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;
        msg.description = desc;

        // The thumbnail is forced to 100 by 100 without keeping the aspect ratio, so a 400 by 200
        // image is squashed horizontally; it must be made before the recycle below, which makes
        // the source unreadable.
        Bitmap thumb = Bitmap.createScaledBitmap(thumbBitmap, 100, 100, true);
        // After this the caller's bitmap is unusable, so callers must not draw or reuse it after
        // the share.
        thumbBitmap.recycle();
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The same fixed transaction tag is used by every share method here, image shares
        // included.
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        AppApplication.mWxApi.sendReq(req);
    }

    /**
     * 分享图片给好友
     */
    public static void shareImageWx(String title,
                                    String desc, Bitmap thumbBitmap) {
        if (!AppApplication.mWxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还没有安装微信");
            return;
        }
        // Identical to shareImage except for the scene at the end, so a change to one usually
        // belongs in both.
        WXImageObject imgObj = new WXImageObject(thumbBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;
        msg.description = desc;

        Bitmap thumb = Bitmap.createScaledBitmap(thumbBitmap, 100, 100, true);
        thumbBitmap.recycle();
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        AppApplication.mWxApi.sendReq(req);
    }

    /**
     * 启动小程序
     */
    public static void jumpAppletWX() {
        if (!AppApplication.mWxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还没有安装微信");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        AppApplication.mWxApi.sendReq(req);
    }

}
