/*
 * Sends the product-related POST requests, each to its own server path, and hands the caller's
 * AbsCallback to OkGo's execute, which delivers the response. Every method puts its parameters
 * into a JSONObject, often including the signed-in user's brand_id, and sends it as the JSON body.
 * An Access-User-Token header is taken from UserManager. Caching varies by call: some requests set
 * NO_CACHE, getProductFav sets a per-user cache key, and the rest keep OkGo's default cache mode.
 * The class holds no state between calls, so the order of calls does not matter.
 */
package com.dranonix.capucino.manager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;
import com.dranonix.capucino.app.ApiServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.ql.bundle.utils.LogUtils;

public class ProductManager {
    /**
     * Eager singleton with a private constructor; all state comes from UserManager at call time.
     */
    private static final ProductManager ourInstance = new ProductManager();

    private final static String SP_CODE_USER_INFO ="sp_code_user_info";

    public static ProductManager getInstance() {
        return ourInstance;
    }

    private ProductManager() {
    }

    /**
     * 获取企业产品服务列表
     * @param page
     * @param type_id
     * @param ranktype
     * @param attrs
     * @param searchTxt
     * @param mode
     * @param callback
     */
    public void getProductList(int page, String type_id, String ranktype,
                               String attrs, String searchTxt, String mode, AbsCallback callback) {
        // A JSONException is only logged; the request is still sent with whatever keys were put
        // before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_id", type_id);
            jsonObject.put("ranktype", ranktype);
            jsonObject.put("attrs", attrs);
            jsonObject.put("searchtxt", searchTxt);
            // Sends page and pagecount as strings, so page 2 becomes "2" and the page size comes
            // from ApiServer.sPageSize.
            jsonObject.put("page", "" + page);
            jsonObject.put("pagecount", "" + ApiServer.sPageSize);
            jsonObject.put("mode", mode);
            // getUserInfo must be non-null here and in the header below, or building the request
            // throws NullPointerException.
            jsonObject.put("brand_id",UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            LogUtils.e("getProductList 参数错误");
        }
        // NO_CACHE makes every call go to the network and leaves no cached copy of the list.
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(ApiManager.createRequestURL("smi/v2/Product_Webapi/getProductList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(callback);
    }

    /**商品收藏*/
    public void prodcutFav(String product_id,AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", product_id);
        } catch (JSONException e) {
            LogUtils.e("productFav 参数错误");
        }
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(ApiManager.createRequestURL("smi/v2/Product_Webapi/productFav"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson(jsonObject).cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(callback);
    }

    /**
     * 企业产品收藏列表
     * @param searchTxt
     * @param callback
     */
    public void getProductFav(String searchTxt, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("searchtxt", searchTxt);
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            LogUtils.e("getProductFav 参数错误");
        }
        // The cache key combines UserManager's cache key with a fixed suffix, so cached favourite
        // lists are kept apart per key; no cache mode is set here.
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(ApiManager.createRequestURL("smi/v2/Product_Webapi/getProductFav")).headers("Access-User-Token",
                UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson(jsonObject)
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getProductFav_");

        postRequest.execute(callback);
    }

    /**
     * 产品属性列表
     * @param type_id
     * @param callback
     */
    public void getProductAttr(String type_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_id", type_id);
            jsonObject.put("brand_id",UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            LogUtils.e("getProductAttr 参数错误");
        }
        // No cache mode is set, so OkGo's default applies to this request.
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(ApiManager.createRequestURL("smi/v2/Product_Webapi/getProductAttr"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson(jsonObject);
        postRequest.execute(callback);
    }

    /**
     * 获取商品分类列表
     *
     * @param callback
     */
    public void getProductType(AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            LogUtils.e("getProductType 参数错误");
        }
        // Unlike the other calls, this one uses a v1 path and takes the token from getUserToken
        // rather than from getUserInfo.
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(ApiManager.createRequestURL("smi/v1/Product_Webapi/getProductType"))
                .headers("Access-User-Token", UserManager.getInstance().getUserToken())).upJson(jsonObject);
        postRequest.execute(callback);

    }
    /**
     * 获取商品信息
     *
     * @param callback
     */
    public void getProductInfo(String product_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", product_id);
        } catch (JSONException e) {
            LogUtils.e("getProductInfo 参数错误");
        }
        // Product details are always fetched fresh because of NO_CACHE.
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(ApiManager.createRequestURL("smi/v2/Product_Webapi/getProductInfo"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson(jsonObject).cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(callback);
    }
    /**
     * 商品分享回调
     * @param product_id
     * @param callback
     */
    public void productShare(String product_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id",product_id);
        } catch (JSONException e) {
            LogUtils.e("productShare 参数错误");
        }
        // Sends only the product ID and bypasses the cache, like the favourite call.
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(ApiManager.createRequestURL("smi/v2/Product_Webapi/productShare"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson(jsonObject).cacheMode(CacheMode.NO_CACHE);
        postRequest.execute(callback);
    }

    /**
     * 智能选购分组明细(选购语句)产品列表
     * @param searchtext
     * @param callback
     */
    public void getProductListLite(String searchtext,AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The field name is searchtext here, unlike searchtxt in getProductList and
            // getProductFav.
            jsonObject.put("searchtext",searchtext);
        } catch (JSONException e) {
            LogUtils.e("getProductListLite 参数错误");
        }
        PostRequest postRequest = (PostRequest) ((PostRequest)OkGo.post(ApiManager.createRequestURL("smi/v2/Product_Webapi/getProductListLite"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson(jsonObject);
        postRequest.execute(callback);
    }

    /**
     * 获取智能选购问题
     * @param callback
     */
    public void getShoppingQuestion(AbsCallback callback) {
        // Sends an empty string as the JSON body; the token header is the only input.
        PostRequest postRequest = (PostRequest) ((PostRequest)OkGo.post(ApiManager.createRequestURL("smi/other_api/ld/SmartShopping/getShoppingQuestion"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson("");
        postRequest.execute(callback);
    }

    /**
     * 获取精准推送产品列表
     * @param callback
     */
    public void getPushProduct(String attr_ids,int page,int limit,AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The attr_ids argument goes under the singular key attr_id, and mode is fixed to "2".
            jsonObject.put("attr_id",attr_ids);
            jsonObject.put("brand_id",UserManager.getInstance().getUserInfo().getBrand_id());
            jsonObject.put("mode","2");
            // page and limit are put as numbers, unlike the string page values in getProductList.
            jsonObject.put("page",page);
            jsonObject.put("limit",limit);
        } catch (JSONException e) {
            LogUtils.e("getPushProduct 参数错误");
        }
        PostRequest postRequest = (PostRequest) ((PostRequest)OkGo.post(ApiManager.createRequestURL("smi/other_api/ld/SmartShopping/getPushProduct"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())).upJson(jsonObject);
        postRequest.execute(callback);
    }
}
