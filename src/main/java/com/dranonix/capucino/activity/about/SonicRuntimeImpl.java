/*
 * Supplies the Sonic SDK with the platform services it calls back into. These are WebView cookies
 * from Android's CookieManager, logging through android.util.Log, WebResourceResponse construction
 * and background threads. Several answers are fixed: a constant account name and user agent, a
 * network that is always reported as valid, every URL treated as a Sonic URL, and no direct host
 * address. The error and toast callbacks do nothing.
 */
package com.dranonix.capucino.activity.about;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {


    public SonicRuntimeImpl(Context context) {
        super(context);
    }
    @Override
    public String getCurrentUserAccount() {
        return "sonic-demo-master";
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void log(String tag, int level, String message) {
        // Only INFO and ERROR keep their level; WARN, VERBOSE and any other value are logged at
        // debug level.
        switch (level){
            case Log.INFO:
                Log.i(tag,message);
                break;
            case Log.ERROR:
                Log.e(tag,message);
                break;
            default:
                Log.d(tag,message);
        }
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse resourceResponse=new WebResourceResponse(mimeType,encoding,data);
        // setResponseHeaders exists only from API 21, so older devices get the response without
        // the headers.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            resourceResponse.setResponseHeaders(headers);
        }
        return resourceResponse;
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        // Returns false and writes nothing when the URL is empty or the list is null or empty;
        // otherwise each string is stored separately under the same URL and the method returns
        // true.
        if (!TextUtils.isEmpty(url)&&null!=cookies&&cookies.size()>0){
            CookieManager instance = CookieManager.getInstance();
            for (String cookie:cookies){
                instance.setCookie(url, cookie);
            }
            return true;
        }
        return false;
    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {

    }

    @Override
    public String getHostDirectAddress(String host) {
        return null;
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public void postTaskToThread(Runnable task, long delayMillis) {
        // Each task gets its own newly started thread named SonicThread.
        new Thread(task, "SonicThread").start();
    }

    @Override
    public boolean isSonicUrl(String url) {
        return true;
    }

    @Override
    public File getSonicCacheDir() {
        return super.getSonicCacheDir();
    }

    @Override
    public String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 6 Build/LYZ28E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Mobile Safari/537.36";
    }
}
