/*
 * Eagerly built singleton that posts CMS article requests. Each request carries the current user's
 * access token in the Access-User-Token header and passes the asynchronous result to the caller's
 * OkGo callback. getCmsTypeList sends no body, while getCmsList sends a JSON body naming the type.
 */
package com.dranonix.capucino.manager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.ql.bundle.utils.LogUtils;

/**
 * 关于文章
 */

public class AboutManager {
    private AboutManager() {
    }

    private static final AboutManager ourInstance = new AboutManager();

    public static AboutManager getInstance() {
        return ourInstance;
    }

    public void getCmsTypeList(AbsCallback callback) {
        PostRequest postRequest = OkGo.post(ApiManager.createRequestURL("smi/v2/Cms_Webapi/getCmsTypeList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token());
        postRequest.execute(callback);
    }

    public void getCmsList(String type_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_id", type_id);
        } catch (JSONException e) {
            // A failed put is only logged; the request below still goes out, with an empty JSON
            // object.
            LogUtils.e("getSms 参数错误");
        }

        PostRequest postRequest = (PostRequest) OkGo.post(ApiManager.createRequestURL("smi/v2/Cms_Webapi/getCmsList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);

        postRequest.execute(callback);
    }
}
