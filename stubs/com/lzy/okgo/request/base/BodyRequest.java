// Stand-in for OkGo 3.0.x (com.lzy.okgo): a request that carries a body (JSON here).
package com.lzy.okgo.request.base;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    protected RequestBody requestBody;

    public BodyRequest(String url) {
        super(url);
    }

    public R upJson(JSONObject jsonObject) {
        return upJson(jsonObject.toString());
    }

    public R upJson(String json) {
        requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);
        return (R) this;
    }

    /**
     * Without upJson the body is an empty form.
     */
    @Override
    protected RequestBody generateRequestBody() {
        return requestBody != null ? requestBody : new FormBody.Builder().build();
    }
}
