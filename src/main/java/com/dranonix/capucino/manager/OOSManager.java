/*
 * Uploads local files or in-memory bytes to one fixed OSS bucket and reports the outcome through
 * an OssUpCallback, or through a returned key in the synchronous variant. Every upload method
 * first calls getOSs, which builds a new OSSClient from the key pair and a client configuration
 * and lazily creates the date formatter. The method then builds a PutObjectRequest whose key is a
 * folder prefix, a slash and the given name, and runs it. upHeadImage also shows a spinner tied to
 * a weakly held Activity and hides it when the request completes.
 */
package com.dranonix.capucino.manager;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OOSManager {

    /**
     * Folder prefixes for the fileType or objectType arguments: passing TYPE_CASE with name
     * "a.jpg" stores the object under "case/a.jpg".
     */
    public static final String TYPE_LOGO = "logo";
    public static final String TYPE_CASE_CAD = "case_CAD";
    public static final String TYPE_CASE = "case";
    public static final String TYPE_ATTR_IMG = "attr_img";
    public static final String TYPE_FEEDBACK = "feedback";
    public static final String TYPE_HEADIMG = "headimg";
    public static final String TYPE_TYPE_IMG = "type_img";
    public static final String TYPE_ORDER_LOG = "order_log";
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_VIDEO = "video";

    /**
     * Read by getInstance but not assigned in the code shown here.
     */
    private static OOSManager instance;
    /**
     * Set only by upHeadImage and held weakly, so this manager does not keep a closed Activity
     * reachable; getAct reads it.
     */
    private WeakReference<Activity> mReference;
    /**
     * Replaced on every upHeadImage call, so a second overlapping call takes over the field from
     * the first one's spinner.
     */
    private KProgressHUD hud;
    private final String OSS_ACCESS_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private final String OSS_ACCESS_KEY = "YOUR_OSS_ACCESS_KEY_SECRET";


    /**
     * Public and mutable; the value is read when getOSs builds the client, so a change takes
     * effect on the next upload call.
     */
    public static String P_ENDPOINT = "http://oss-cn-shenzhen.aliyuncs.com"; //域名
    private final String P_BUCKETNAME = "thethinking"; //Bucket名称

    /**
     * Rebuilt by getOSs at the start of every upload method, so each upload runs on a freshly
     * configured client.
     */
    private OSS oss;

    /**
     * Created once by getOSs and used only by the byte-array upImage with callback, which names
     * the folder after the current day.
     */
    private SimpleDateFormat simpleDateFormat;

    public OOSManager() {
    }

    /**
     * When instance is null, each call returns a new OOSManager; the field is returned only when
     * it is non-null.
     */
    public static OOSManager getInstance() {
        if (instance == null) {
            return new OOSManager();
        }
        return instance;
    }

    /**
     * Must run before any oss or simpleDateFormat use, which is why every upload method calls it
     * first.
     */
    private void getOSs(Context context) {

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_ID, OSS_ACCESS_KEY);

        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds: 15 * 1000 gives 15000 ms, that is 15 seconds.
        conf.setConnectionTimeout(15 * 1000); // 连接超时时间
        conf.setSocketTimeout(15 * 1000); // Socket超时时间
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        // A failed request is retried up to two more times before the completion callback reports
        // failure.
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        oss = new OSSClient(context, P_ENDPOINT, credentialProvider, conf);


        // The null check keeps one formatter across calls; the pattern yields an eight-digit year,
        // month and day folder name.
        if (null == simpleDateFormat)
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    }

    /**
     * 上传单张图片
     *
     * @param context
     * @param objectKey   文件名
     * @param uploadPath  图片路径
     * @param fileType    文件夹的名字
     * @param ossUpCallback 上传图片接口回调
     */
    public void upImage(final Context context, String objectKey, final String uploadPath, final String fileType, final OssUpCallback ossUpCallback) {

        getOSs(context);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        // The object key is fileType + "/" + objectKey; for example, "headimg" and "u1.png" become
        // "headimg/u1.png".
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, fileType + "/" + objectKey, uploadPath);
        // Byte counts from the SDK are passed unchanged, so callers can compute a percentage as
        // currentSize * 100 / totalSize.
        put.setProgressCallback((request, currentSize, totalSize) -> ossUpCallback.onProgress(currentSize, totalSize));

        //以异步的方式上传任务,会在新的线程中执行网络请求
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Reports the stored object key, such as "logo/a.png", not a full URL.
                ossUpCallback.onSuccess(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Neither exception is passed on; the caller only learns that the upload failed.
                ossUpCallback.onFailure();
            }
        });
    }

    public void upHeadImage(final Context context, String objectKey, final String uploadPath, final String fileType, final OssUpCallback ossUpCallback) {
        // The context must be an Activity, or this cast throws ClassCastException before any
        // upload starts.
        mReference = new WeakReference<>((Activity) context);
        if (mReference.get() != null) {
            hud = KProgressHUD.create(mReference.get()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        // The spinner is shown only if the Activity is still reachable, not destroyed and the
        // spinner is not already showing.
        if(getAct() != null && !getAct().isDestroyed() && hud != null&&!hud.isShowing()) {
            hud.show();
        }
        getOSs(context);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, fileType + "/" + objectKey, uploadPath);
        put.setProgressCallback((request, currentSize, totalSize) -> ossUpCallback.onProgress(currentSize, totalSize));

        //以异步的方式上传任务,会在新的线程中执行网络请求
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                ossUpCallback.onSuccess(request.getObjectKey());
                // The caller's callback runs first, then the spinner is dismissed, but only while
                // its Activity is alive and the spinner is showing.
                if(getAct() != null && !getAct().isDestroyed() && hud != null&&hud.isShowing()) {
                    hud.dismiss();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                ossUpCallback.onFailure();
                if(getAct() != null && !getAct().isDestroyed() && hud != null&&hud.isShowing()) {
                    hud.dismiss();
                }
            }
        });
    }

    /**
     * 上传单张图片
     *
     * @param fileKey     图片名
     * @param str         图片的字节码
     * @param ossUpCallback 上传图片接口回调
     */
    public void upImage(final Context context, String fileKey, final byte[] str, final OssUpCallback ossUpCallback) {

        getOSs(context);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        // The folder here is the current date formatted by simpleDateFormat, which getOSs set up
        // two steps earlier, so the key is that date, a slash and fileKey.
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, simpleDateFormat.format(date) + "/" + fileKey, str);
        put.setProgressCallback((request, currentSize, totalSize) -> ossUpCallback.onProgress(currentSize, totalSize));
        //以异步的方式上传任务,会在新的线程中执行网络请求
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                ossUpCallback.onSuccess(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                ossUpCallback.onFailure();
            }
        });
    }

    /**
     * 上传图片
     *
     * @param fileKey    图片名
     * @param str        图片的字节码
     * @param objectType 文件夹的名字
     * @return
     */
    public String upImage(final Context context, String fileKey, final byte[] str, String objectType) {

        // Unlike the other methods, this one uploads synchronously and blocks the calling thread
        // until putObject returns or throws.
        getOSs(context);

        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, objectType + "/" + fileKey, str);
        String url;
        try {
            oss.putObject(put);
            // On success the result is the object key objectType + "/" + fileKey; on either
            // exception it is an empty string, so callers tell failure apart by checking for
            // empty.
            url = put.getObjectKey();
        } catch (ClientException e) {
            e.printStackTrace();
            url = "";
        } catch (ServiceException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    public void upVideo(final Context context, String fileKey, final String uploadPath, final OssUpCallback ossUpCallback) {

        getOSs(context);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        String filename = fileKey;

        // Videos always go under the "video/" folder regardless of any type constant; fileKey is
        // the name within it.
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, "video/" + filename, uploadPath);
        put.setProgressCallback((request, currentSize, totalSize) -> ossUpCallback.onProgress(currentSize, totalSize));
        //以异步的方式上传任务,会在新的线程中执行网络请求
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {


            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                ossUpCallback.onSuccess(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                ossUpCallback.onFailure();
            }
        });
    }

    /**
     * Only meaningful after upHeadImage has set mReference; returns null once the Activity has
     * been collected.
     */
    private Activity getAct() {
        return mReference.get();
    }


    /**
     * The tag is stored at construction and handed back by getTag, so one callback class can tell
     * several uploads apart; onProgress may fire many times before onSuccess or onFailure.
     */
    public static abstract class OssUpCallback<T> {

        protected OssUpCallback(T tag) {
            this.tag = tag;
        }

        private T tag;

        public T getTag() {
            return tag;
        }

        public abstract void onSuccess(String objectKey);

        public abstract void onFailure();

        public abstract void onProgress(long currentSize, long totalSize);

    }
}
