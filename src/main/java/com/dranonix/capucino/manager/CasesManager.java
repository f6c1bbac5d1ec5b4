/*
 * Wraps each case endpoint of the server as one method. The method builds a request body, posts it
 * with OkGo to a URL from ApiManager.createRequestURL, and passes the asynchronous response to the
 * caller's AbsCallback. Every request carries the Access-User-Token header, read from
 * UserManager's current user info at call time. Several bodies also take brand_id from that user
 * info. Most methods build an org.json JSONObject, but addCase and editCase fill a HashMap and
 * serialize it with ConvertGson. The class keeps no per-call state, so its methods can be called
 * in any order.
 */
package com.dranonix.capucino.manager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;
import com.dranonix.capucino.activity.cases.AddCasesActivity;
import com.dranonix.capucino.app.ApiServer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ql.bundle.utils.ConvertGson;
import org.ql.bundle.utils.LogUtils;

public class CasesManager {
    private CasesManager() {
    }

    /**
     * The single shared instance is created eagerly when the class loads, and the private
     * constructor prevents any other instance. Since the class has no other fields, sharing it
     * carries no state between calls.
     */
    private static final CasesManager ourInstance = new CasesManager();

    public static CasesManager getInstance() {
        return ourInstance;
    }


    /**
     * 获取案例分类
     */
    public void getCaseType(AbsCallback callback) {
        // The body holds only the logged-in user's brand_id. No cache mode is set here, so
        // whatever OkGo is configured to do by default applies.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            // A JSONException is only logged, not rethrown. The request below still goes out with
            // whatever fields were added before the failure, so the server can receive a partial
            // body.
            LogUtils.e("getSms 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/getCaseType"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    public void getCaseList(int page, String typeId, String ranktype, String attrs, String searchtxt, String mode, String brand_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        // On Android, putting a null value into a JSONObject removes the key. A null typeId,
        // ranktype, attrs, searchtxt or mode is therefore left out of the body rather than sent as
        // JSON null.
        try {
            jsonObject.put("type_id", typeId);//案例分类
            jsonObject.put("ranktype", ranktype);
            jsonObject.put("attrs", attrs);
            jsonObject.put("searchtxt", searchtxt);//搜索关键词
            // page is put as a JSON number, but pagecount is turned into a string first. For
            // example, page 2 with a page size of 10 sends "page":2 and "pagecount":"10".
            jsonObject.put("page", page);//当前页数
            jsonObject.put("pagecount", ApiServer.sPageSize + "");//每页数量
            jsonObject.put("mode", mode);
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        // NO_CACHE makes every list request go to the network, so paging and search results are
        // never served from a stored response.
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/getCaseList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    public void caseFav(String case_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only case_id is sent; the user is identified solely by the token header.
            jsonObject.put("case_id", case_id);//案例ID
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/caseFav"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    public void getCaseFav(String searchtxt, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
            jsonObject.put("searchtxt", searchtxt);
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        // The cache key combines UserManager's cache key with a fixed suffix, so stored responses
        // for this call are kept apart for different values of that key.
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/getCaseFav"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getCaseFav_");
        request.execute(callback);
    }

    public void getCaseInfo(String case_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_id", case_id);
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/getCaseInfo"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    public void getCaseAttr(String type_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Attributes are requested per case type, scoped to the logged-in user's brand.
            jsonObject.put("type_id", type_id);
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/getCaseAttr"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    public void addCase(String type_id,
                        String case_name,
                        String brand_id,
                        String isep,
                        String content,
                        String preview,
                        String address,
                        String CAD_url,
                        String VR_url,
                        List<AddCasesActivity.CasesItemBean> imgList,
                        String attrs,
                        String products,
                        String city_code,
                        AbsCallback callback) {
        // A HashMap with Object values is used so img_arr can hold the list of CasesItemBean
        // objects. ConvertGson then serializes that list as a nested JSON array instead of a flat
        // string.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type_id", type_id);//	案例分类
        map.put("case_name", case_name);//案例标题
        // Unlike the JSONObject-based calls, brand_id comes from the caller's argument rather than
        // from UserManager.
        map.put("brand_id", brand_id);//	品牌商ID
        map.put("isep", isep);//案例来源
        map.put("content", content);//	案例简介
        map.put("preview", preview);//案例效果图
        map.put("address", address);//	所在位置
        map.put("CAD_url", CAD_url);//CAD链接
        map.put("VR_url", VR_url);//VR链接
        map.put("img_arr", imgList);
        map.put("attrs", attrs);//	标签属性
        map.put("products", products);//包含产品ID
        map.put("city_code", city_code);

        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/addCase"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(ConvertGson.toJson(map))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }


    public void caseShare(String case_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only case_id is sent, with no brand or extra fields.
            jsonObject.put("case_id", case_id);//案例id
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/caseShare"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    public void backCase(String case_id, String reason, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_id", case_id);//案例id
            // reason travels together with case_id; if reason is null, the key is dropped from the
            // body.
            jsonObject.put("reason", reason);//退回原因
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/backCase"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    public void delCase(String case_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only case_id is sent; the token header supplies the user.
            jsonObject.put("case_id", case_id);//案例id
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/delCase"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }

    public void editCase(String case_id,
                         String case_name,
                         String isep,
                         String content,
                         String preview,
                         String address,
                         String CAD_url,
                         String VR_url,
                         List<AddCasesActivity.CasesItemBean> imgList,
                         String attrs,
                         String products,
                         String city_code,
                         AbsCallback callback) {
        // The body matches addCase except that case_id identifies the existing case, and no
        // type_id or brand_id is sent.
        HashMap<String, Object> map = new HashMap<>();
        map.put("case_id", case_id);//	案例ID
        map.put("case_name", case_name);//案例标题
        map.put("isep", isep);//案例来源
        map.put("content", content);//	案例简介
        map.put("preview", preview);//案例效果图
        map.put("address", address);//	所在位置
        map.put("CAD_url", CAD_url);//CAD链接
        map.put("VR_url", VR_url);//VR链接
        map.put("img_arr", imgList);
        map.put("attrs", attrs);//	标签属性
        map.put("products", products);//包含产品ID
        map.put("city_code", city_code);//city code

        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/v2/Case_Webapi/editCase"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(ConvertGson.toJson(map))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(callback);
    }
}
