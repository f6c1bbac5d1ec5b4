/*
 * Wraps the app's login, registration, password-recovery and lookup endpoints as OkGo POST calls,
 * and keeps the logged-in user's profile. Each request method builds a JSON body, resolves its
 * path through ApiManager.createRequestURL and passes the response straight to the caller's
 * callback; nothing is parsed here. The profile lives in memory and as JSON in shared preferences,
 * so getUserInfo can restore it after a restart. getUserToken and getCacheKey both read through
 * getUserInfo.
 */
package com.dranonix.capucino.manager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.ql.bundle.utils.ConvertGson;
import org.ql.bundle.utils.LogUtils;

public class UserManager {

    /**
     * Created eagerly with an empty constructor; preferences are reached only when the profile is
     * set or read.
     */
    private static final UserManager ourInstance = new UserManager();
    private static final String SP_CODE_USER_INFO = "sp_code_user_info";

    public static UserManager getInstance() {
        return ourInstance;
    }

    private UserManager() {

    }

    /**
     * 用户登录
     */
    public void login(String username, String password, String versionName, AbsCallback absCallback) {
        // When a put throws, the error is only logged and the request is still sent, carrying
        // whichever keys were added before the failure; every method here follows this pattern.
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_name",username);
            postJson.put("password",password);
            postJson.put("alias",versionName);
            // brand_id is fixed at "2" here, while getSms and several others take it from the
            // caller.
            postJson.put("brand_id", "2");
        } catch (JSONException e) {
            LogUtils.e("login 参数错误");
        }

        // login is the only call that adds the App-Type header, set to "3". NO_CACHE means OkGo
        // neither reads nor writes its cache for this request.
        OkGo.<BaseRespone<UserInfo>>post(ApiManager.createRequestURL("smi/v2/Login_Webapi/login"))
                .cacheMode(CacheMode.NO_CACHE)
                .headers("App-Type", "3")
                .upJson(postJson)
                .execute(absCallback);

    }

    /**
     * phone, type and brandId go into the body unchanged; nothing is validated here, so empty or
     * null values are passed on as given.
     */
    public void getSms(String phone, String type,String brandId, AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("tel",phone);
            postJson.put("type",type);
            postJson.put("brand_id",brandId);
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Login_Webapi/sms"))
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(postJson)
                .execute(absCallback);
    }

    /**
     * No cacheMode is set on this call or on the other lookup calls, so they follow OkGo's global
     * default. login, getSms, register, checkVersion and getPasswordBack force NO_CACHE instead.
     */
    public void getJobTitle(String brandId, AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("brand_id",brandId);
        } catch (JSONException e) {
            LogUtils.e("getJobTitle 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Public_Webapi/getJobTitle"))
                .upJson(postJson)
                .execute(absCallback);

    }

    public void getShopList(String brandId, AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("brand_id",brandId);
        } catch (JSONException e) {
            LogUtils.e("getShopList 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Public_Webapi/getShopList"))
                .upJson(postJson)
                .execute(absCallback);
    }

    public void getAreaList(String brandId, AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("brand_id",brandId);
        } catch (JSONException e) {
            LogUtils.e("getShopList 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Public_Webapi/getAreaList"))
                .upJson(postJson)
                .execute(absCallback);
    }

    /**
     * Same request shape as getShopList, with code added to the body next to the brand.
     */
    public void getShopListByCode(String code, String brandId, AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("brand_id",brandId);
            postJson.put("code", code);
        } catch (JSONException e) {
            LogUtils.e("getShopList 参数错误");
        }
        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Public_Webapi/getShopListByCode"))
                .upJson(postJson)
                .execute(absCallback);

    }

    /**
     * Sends no body at all, and differs from getCityCodeV1 only in the v2 path.
     */
    public void getCityCode(AbsCallback absCallback) {
        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Public_Webapi/getCityCode"))
                .execute(absCallback);
    }

    public void getCityCodeV1(AbsCallback absCallback) {
        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v1/Public_Webapi/getCityCode"))
                .execute(absCallback);
    }

    /**
     * Uses the fixed brand "2" instead of a caller-supplied value.
     */
    public void getLevelList(AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("brand_id","2");
        } catch (JSONException e) {
            LogUtils.e("getLevelList 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Public_Webapi/getLevelList"))
                .upJson(postJson)
                .execute(absCallback);
    }

    public void getADList(String brandId, AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("brand_id",brandId);
        } catch (JSONException e) {
            LogUtils.e("getADList 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Public_Webapi/getADList"))
                .upJson(postJson)
                .execute(absCallback);
    }

    /**
     * Each argument becomes one body key; note that levelId is sent as level_id and job as
     * jobtitle.
     */
    public void register(String username, String phone, String password, String realname,
                         String levelId, String code, String brandId, String job, AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_name",username);
            postJson.put("tel",phone);
            postJson.put("password",password);
            postJson.put("realname",realname);
            postJson.put("level_id",levelId);
            postJson.put("code",code);
            postJson.put("brand_id",brandId);
            postJson.put("jobtitle",job);
        } catch (JSONException e) {
            LogUtils.e("register 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Login_Webapi/rsg"))
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(postJson)
                .execute(absCallback);

    }

    /**
     * Sends the fixed type "3" and brand "2"; interpreting the reply is left to the callback.
     */
    public void checkVersion(AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("type","3");
            postJson.put("brand_id","2");
        } catch (JSONException e) {
            LogUtils.e("register 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Public_Webapi/checkVersion"))
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(postJson)
                .execute(absCallback);
    }

    /**
     * newpsd is sent under the key newpassword, with the brand fixed at "2".
     */
    public void getPasswordBack(String code, String phone, String newpsd, AbsCallback absCallback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("code",code);
            postJson.put("tel",phone);
            postJson.put("brand_id","2");
            postJson.put("newpassword",newpsd);
        } catch (JSONException e) {
            LogUtils.e("getPasswordBack 参数错误");
        }

        OkGo.<BaseRespone<String>>post(ApiManager.createRequestURL("smi/v2/Login_Webapi/getPasswordBack"))
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(postJson)
                .execute(absCallback);
    }


    /**
     * Cached profile, which stays null until setUserInfo runs or getUserInfo restores it from
     * preferences.
     */
    private UserInfo mUserInfo;
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        // The brand is forced to "2" on the caller's own object before it is saved, so both the
        // cache and the stored JSON carry it whatever the server returned. A null userInfo throws
        // here.
        mUserInfo.setBrand_id("2");
        AppApplication.getInstance().getSpUtils().putString(SP_CODE_USER_INFO, ConvertGson.toJson(userInfo));
    }

    public UserInfo getUserInfo() {
        // The profile is read from preferences only while the field is null, so a null parse
        // result means the next call tries the read again.
        if (mUserInfo == null) {
            mUserInfo = ConvertGson.fromJson(AppApplication.getInstance().getSpUtils().getString(SP_CODE_USER_INFO, "")
            ,UserInfo.class);
        }
        return mUserInfo;
    }


    public String getUserToken() {
        // If getUserInfo returns null, this throws NullPointerException, and so does getCacheKey.
        return getUserInfo().getAccess_user_token();
    }

    public String getCacheKey() {
        // Joins the user name and phone with an underscore, so "u1" and "123" give "u1_123". A
        // null field appears as the text "null".
        return getUserInfo().getUser_name() + "_" + getUserInfo().getTel();
    }
}
