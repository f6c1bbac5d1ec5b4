// Stand-in for VasSonic 3.1 (com.tencent.sonic.sdk): the host's hooks (cookies, logging,
// threads, responses). The stand-in engine loads pages plainly and needs none of them itself.
package com.tencent.sonic.sdk;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public abstract class SonicRuntime {

    protected final Context context;

    public SonicRuntime(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }
        this.context = context;
    }

    public abstract String getCurrentUserAccount();

    public abstract boolean isNetworkValid();

    public abstract String getCookie(String url);

    public abstract boolean setCookie(String url, List<String> cookies);

    public abstract void log(String tag, int level, String message);

    public abstract Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers);

    public abstract void notifyError(SonicSessionClient client, String url, int errorCode);

    public abstract String getHostDirectAddress(String host);

    public abstract void showToast(CharSequence text, int duration);

    public abstract void postTaskToThread(Runnable task, long delayMillis);

    public abstract boolean isSonicUrl(String url);

    public abstract String getUserAgent();

    /** Directory for Sonic's cache: "sonic" under the app cache dir. */
    public File getSonicCacheDir() {
        File dir = new File(context.getCacheDir(), "sonic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
