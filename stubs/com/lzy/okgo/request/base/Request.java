// Stand-in for OkGo 3.0.x (com.lzy.okgo): request settings (headers, cache mode and key) and the
// asynchronous call through OkHttp 3 with callbacks on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    private static final String TAG = "OkGo";

    protected final String url;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected CacheMode cacheMode;
    protected String cacheKey;

    private Handler delivery;
    private Callback<T> callback;

    public Request(String url) {
        this.url = url;
        this.cacheMode = OkGo.getInstance().getCacheMode();
    }

    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    protected abstract RequestBody generateRequestBody();

    protected abstract okhttp3.Request generateRequest(RequestBody requestBody);

    protected okhttp3.Request.Builder newRequestBuilder() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Runs the request. onStart comes first, then onSuccess (or onCacheSuccess) or onError, then
     * onFinish, all on the main thread; convertResponse runs on OkHttp's thread.
     */
    public void execute(Callback<T> callback) {
        this.callback = callback;
        this.delivery = new Handler(Looper.getMainLooper());
        if (cacheMode == null) {
            cacheMode = CacheMode.NO_CACHE;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start();
        } else {
            delivery.post(this::start);
        }
    }

    private boolean usesCache() {
        // A request without cacheKey never touches the cache here, whereas OkGo falls back to the
        // URL with its query parameters as the key.
        return cacheKey != null && cacheMode != CacheMode.NO_CACHE;
    }

    private void start() {
        callback.onStart(this);
        if (usesCache() && (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST
                || cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST)) {
            CacheEntity<T> cached = readCache();
            if (cached != null) {
                callback.onCacheSuccess(Response.success(cached.getData()));
                if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    callback.onFinish();
                    return;
                }
            }
        }
        Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest(generateRequestBody()));
        } catch (Throwable e) {
            fail(e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                int code = rawResponse.code();
                if (code == 404 || code >= 500) {
                    rawResponse.close();
                    fail(new IOException("HTTP " + code + " " + rawResponse.message() + " for " + url));
                    return;
                }
                final T body;
                try {
                    body = callback.convertResponse(rawResponse);
                } catch (Throwable e) {
                    fail(e);
                    return;
                } finally {
                    rawResponse.close();
                }
                if (usesCache() && body != null) {
                    writeCache(body, rawResponse.headers().toMultimap());
                }
                delivery.post(() -> {
                    callback.onSuccess(Response.success(body));
                    callback.onFinish();
                });
            }
        });
    }

    /**
     * Called off or on the main thread; delivers the stored body (REQUEST_FAILED_READ_CACHE with a
     * stored row) or the error.
     */
    private void fail(final Throwable e) {
        final CacheEntity<T> cached = usesCache() && cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE
                ? readCache() : null;
        Runnable deliver = () -> {
            if (cached != null) {
                callback.onCacheSuccess(Response.success(cached.getData()));
            } else {
                callback.onError(Response.error(e));
            }
            callback.onFinish();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            delivery.post(deliver);
        }
    }

    private CacheEntity<T> readCache() {
        try {
            // A stored row is used however old it is, since there is no cache time here; OkGo can
            // treat rows older than the request's cache time as expired.
            CacheEntity<T> cached = CacheManager.getInstance().get(cacheKey);
            return cached == null || cached.getData() == null ? null : cached;
        } catch (RuntimeException e) {
            Log.w(TAG, "cache read failed for " + cacheKey, e);
            return null;
        }
    }

    private void writeCache(T body, Map<String, List<String>> responseHeaders) {
        CacheEntity<T> entity = new CacheEntity<>();
        entity.setKey(cacheKey);
        entity.setLocalExpire(System.currentTimeMillis());
        entity.setResponseHeaders(new LinkedHashMap<>(responseHeaders));
        entity.setData(body);
        try {
            CacheManager.getInstance().replace(entity);
        } catch (RuntimeException e) {
            Log.w(TAG, "cache write failed for " + cacheKey, e);
        }
    }
}
