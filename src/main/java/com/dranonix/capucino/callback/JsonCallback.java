/*
 * Turns an OkGo response body into the type argument that the concrete subclass declares, which it
 * reads by reflection from getGenericSuperclass. For BaseRespone replies it throws when the status
 * is not "200", and that exception message is what onError shows as a toast. Replies read from the
 * cache reach onSuccess just as live ones do, unless a subclass overrides loadCache.
 */
package com.dranonix.capucino.callback;

import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.SimpleResponse;
import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import org.ql.bundle.utils.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Parses the reply into the type the subclass names, e.g. BaseRespone&lt;ListBean&lt;Products&gt;&gt;.
 * A reply whose status is not "200" is an error carrying the server's message.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        // An OkHttp body can be read only once, so the text is kept here for every parse below.
        String json = body.string();
        // This needs a subclass with a concrete type argument. A raw subclass falls back to plain
        // BaseRespone.
        Type type = getClass().getGenericSuperclass();
        Type dataType = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : BaseRespone.class;
        if (dataType == Void.class) {
            return null;
        }
        // Example: for BaseRespone<ListBean<Products>> the raw type is BaseRespone, so the status
        // check applies. For Products alone, Gson parses the text directly and no status is
        // checked.
        Type rawType = dataType instanceof ParameterizedType ? ((ParameterizedType) dataType).getRawType() : dataType;
        if (rawType != BaseRespone.class) {
            return new Gson().fromJson(json, dataType);
        }
        Object result;
        // BaseRespone<Void> is read through SimpleResponse and converted with toLzyResponse. Any
        // other type argument is parsed straight into the full type.
        if (dataType instanceof ParameterizedType
                && ((ParameterizedType) dataType).getActualTypeArguments()[0] == Void.class) {
            result = new Gson().fromJson(json, SimpleResponse.class).toLzyResponse();
        } else {
            result = new Gson().fromJson(json, dataType);
        }
        BaseRespone respone = (BaseRespone) result;
        // Gson returns null for empty text. A null parse, or a missing or different status such as
        // "500", raises the error, and the server's msg becomes the exception message.
        if (respone == null || !"200".equals(respone.status)) {
            throw new IllegalStateException(respone == null ? "服务器数据异常" : respone.msg);
        }
        @SuppressWarnings("unchecked") T t = (T) respone;
        return t;
    }

    /**
     * Whether a reply read back from the OkGo cache is handed to onSuccess.
     */
    public boolean loadCache() {
        return true;
    }

    @Override
    public void onCacheSuccess(Response<T> response) {
        if (loadCache()) {
            onSuccess(response);
        }
    }

    @Override
    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        if (exception != null && exception.getMessage() != null) {
            ToastUtils.showToast(exception.getMessage());
        }
    }
}
