/*
 * Sets up process-wide services and holds them for the rest of the app. onCreate stores the
 * singleton and initialises toasts, preferences, the OkGo HTTP client, the WeChat API and JPush.
 * Later code reaches these through getInstance or the static mWxApi. The class also keeps a list
 * of open activities so they can all be finished together, builds a video cache proxy lazily, and
 * fills the device fields of QLConstant on demand.
 */
package com.dranonix.capucino.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.ql.bundle.constant.QLConstant;
import org.ql.bundle.utils.SpUtils;
import org.ql.bundle.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;

public class AppApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before then. Anything that calls it, such as
     * DBHelper's constructor, must run after the application has started.
     */
    private static AppApplication instance;

    /**
     * Created and registered with Constants.APP_ID during onCreate, and null until then.
     */
    public static IWXAPI mWxApi;

    private final List<Activity> activities = new ArrayList<>();
    private SpUtils spUtils;
    private HttpProxyCacheServer proxy;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtils.init(this);
        spUtils = new SpUtils(this);
        // The client allows 15 s to connect and 30 s for each read and write, and OkGo uses it for
        // every request.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // With REQUEST_FAILED_READ_CACHE, OkGo tries the network first and falls back to its
        // stored reply when the request fails. JsonCallback.onCacheSuccess then delivers that
        // stored reply.
        OkGo.getInstance().init(this)
                .setOkHttpClient(client)
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        mWxApi.registerApp(Constants.APP_ID);
        JPushInterface.init(this);
    }

    public SpUtils getSpUtils() {
        return spUtils;
    }

    public HttpProxyCacheServer getProxy() {
        // Built on the first call; every later call returns the same server.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(this);
        }
        return proxy;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void closeAllActivity() {
        // The loop runs over a copy, so if an activity calls removeActivity while finishing, the
        // list does not change under the loop. clear then drops any entries that are left.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Fills the device fields of QLConstant.
     */
    public static void getPhoneInfo() {
        QLConstant.smc_client_model = Build.MODEL;
        QLConstant.smc_client_version = Build.VERSION.RELEASE;
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    instance.getSystemService(TELEPHONY_SERVICE);
            // Model and version are written before this block. A SecurityException here still
            // leaves them set and only skips the IMEI and IMSI fields.
            QLConstant.smc_imei = tm.getDeviceId();
            QLConstant.smc_imsi = tm.getSubscriberId();
        } catch (SecurityException ignored) {
            // READ_PHONE_STATE not granted
        }
    }
}
