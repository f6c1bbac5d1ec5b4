/*
 * Wraps the Designplus_APP_Webapi endpoints as methods for cases, designers, need templates,
 * appointments, needs and orders. Each method builds a JSONObject body and posts it through OkGo
 * with the current user's Access-User-Token header. The response is delivered asynchronously to
 * the caller's AbsCallback. Eight of the twelve request methods send brand_id as the fixed string
 * "2" rather than a value from user info. List arguments are first turned into JSON text by
 * ConvertGson and stored as string fields. No request sets a cache mode, and the class holds no
 * per-call state.
 */
package com.dranonix.capucino.manager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;
import com.dranonix.capucino.model.ImageBean;
import com.dranonix.capucino.model.NeedInfoItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ql.bundle.utils.ConvertGson;
import org.ql.bundle.utils.LogUtils;

public class DesignManager {
    private DesignManager() {
    }

    /**
     * This is an eagerly created singleton behind a private constructor. It has no mutable fields,
     * so all callers share one stateless instance.
     */
    private static final DesignManager ourInstance = new DesignManager();

    public static DesignManager getInstance() {
        return ourInstance;
    }

    /**
     * @param page       页码
     * @param limit      每页记录数
     * @param type       类型
     * @param attrs      其他属性
     * @param searchtxt  搜索关键字
     */
    public void getCaseList(String page, String limit, String type, String attrs, String searchtxt, AbsCallback callback) {
        // page and limit arrive as strings and are forwarded as JSON strings unchanged, so callers
        // must format them. The method shares its name with CasesManager.getCaseList but calls a
        // different endpoint and uses limit instead of pagecount.
        JSONObject jsonObject = new JSONObject();
        try {
            // brand_id is a literal here, not read from UserManager, so every user sends the same
            // brand value.
            jsonObject.put("brand_id", "2");
            jsonObject.put("page", page);
            jsonObject.put("limit", limit);
            jsonObject.put("type", type);
            jsonObject.put("attrs", attrs);
            jsonObject.put("searchtxt", searchtxt);
        } catch (JSONException e) {
            // The exception is only logged, and the request is still sent with whatever fields
            // were put before the failure.
            LogUtils.e("getCaseList 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getCaseList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 获取设计师列表
     */
    public void getDesignerList(String page, String limit, String type, String searchtxt, AbsCallback callback) {
        // This has the same paging and search shape as getCaseList but without attrs. A null type
        // or searchtxt is dropped from the body, because Android's JSONObject.put removes a key
        // when given null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", "2");
            jsonObject.put("page", page);
            jsonObject.put("limit", limit);
            jsonObject.put("type", type);
            jsonObject.put("searchtxt", searchtxt);
        } catch (JSONException e) {
            LogUtils.e("getDesignerList 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getDesignerList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }


    /**
     * 获取案例属性列表
     */
    public void getCaseAttrList(AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries nothing but the fixed brand_id.
            jsonObject.put("brand_id", "2");
        } catch (JSONException e) {
            LogUtils.e("getCaseAttrList 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getCaseAttrList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 获取案例详情
     *
     * @param case_id  案例ID
     */
    public void getCaseInfo(String case_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only case_id is sent; unlike the list calls, no brand_id is added.
            jsonObject.put("case_id", case_id);
        } catch (JSONException e) {
            LogUtils.e("getCaseInfo 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getCaseInfo"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 获取精选案例列表
     *
     * @param user_id  设计师ID
     */
    public void getTagCase(String user_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // user_id, documented as the designer ID, selects whose featured cases are returned,
            // together with the fixed brand_id.
            jsonObject.put("brand_id", "2");
            jsonObject.put("user_id", user_id);
        } catch (JSONException e) {
            LogUtils.e("getTagCase 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getTagCase"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 获取需求模板
     */
    public void getNeedInfoItem(AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // addAppointment and addNeed take lists of NeedInfoItem.PosValue, the type nested in
            // the class named after this call.
            jsonObject.put("brand_id", "2");
        } catch (JSONException e) {
            LogUtils.e("getNeedInfoItem 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getNeedInfoItem"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 预约设计师
     *
     * @param budget   预算范围
     * @param remark   需求描述
     * @param needinfo 需求标签
     * @param imgs     客户户型图片
     */
    public void addAppointment(String user_id, String budget, String remark, List<NeedInfoItem.PosValue> needinfo, List<ImageBean> imgs, AbsCallback callback) {
        // This body has no brand_id; user_id identifies the designer being booked.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user_id);
            jsonObject.put("budget", budget);
            jsonObject.put("remark", remark);
            // needinfo is stored as a JSON-encoded string, not as a nested array. A list of two
            // values becomes one string field whose text is "[{...},{...}]", and the server must
            // decode it again.
            jsonObject.put("needinfo", ConvertGson.toJson(needinfo));
            // imgs is added only when the list is non-null and non-empty. With no images the key
            // is absent rather than sent as an empty "[]" string.
            if (imgs != null && !imgs.isEmpty()) {
                jsonObject.put("imgs", ConvertGson.toJson(imgs));
            }
        } catch (JSONException e) {
            LogUtils.e("addAppointment 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/addAppointment"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * @param budget   预算范围
     * @param remark   需求描述
     * @param needinfo 需求标签
     * @param imgs     客户户型图片
     */
    public void addNeed(String budget, String remark, List<NeedInfoItem.PosValue> needinfo, List<ImageBean> imgs, AbsCallback callback) {
        // The body is the same as addAppointment without user_id, and needinfo and imgs follow the
        // same string-encoding rules.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("budget", budget);
            jsonObject.put("remark", remark);
            jsonObject.put("needinfo", ConvertGson.toJson(needinfo));
            if (imgs != null && !imgs.isEmpty()) {
                jsonObject.put("imgs", ConvertGson.toJson(imgs));
            }
        } catch (JSONException e) {
            LogUtils.e("addNeed 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/addNeed"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 公单/需求/预约列表
     */
    public void getOrderList(String page, String limit, String order_stage, String order_type, AbsCallback callback) {
        // order_stage and order_type are passed through as given to filter the list. Per its doc,
        // that list covers public orders, needs and appointments.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", "2");
            jsonObject.put("page", page);
            jsonObject.put("limit", limit);
            jsonObject.put("order_stage", order_stage);
            jsonObject.put("order_type", order_type);
        } catch (JSONException e) {
            LogUtils.e("getOrderList 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getOrderList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 获取订单详情
     */
    public void getOrderInfo(String order_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only order_id is sent; no brand_id is added to this body.
            jsonObject.put("order_id", order_id);
        } catch (JSONException e) {
            LogUtils.e("getOrderInfo 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getOrderInfo"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 订单状态处理
     *
     * @param order_id     订单Id
     * @param remark       驳回/拒绝原因
     * @param star         评分
     * @param imgs         附件图片
     */
    public void changeOrderStatus(String order_id, String order_status, String remark, String star, List<ImageBean> imgs, AbsCallback callback) {
        // order_status selects the transition. remark and star are put for every status, so a null
        // value simply drops that key, while imgs is included only when there are images.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", "2");
            jsonObject.put("order_id", order_id);
            jsonObject.put("order_status", order_status);
            jsonObject.put("remark", remark);
            jsonObject.put("star", star);
            if (imgs != null && !imgs.isEmpty()) {
                jsonObject.put("imgs", ConvertGson.toJson(imgs));
            }
        } catch (JSONException e) {
            LogUtils.e("changeOrderStatus 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/changeOrderStatus"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

    /**
     * 获取订单/需求日志
     */
    public void getOrderLog(String order_id, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The order log is requested by order_id, together with the fixed brand_id that most
            // calls in this class share.
            jsonObject.put("brand_id", "2");
            jsonObject.put("order_id", order_id);
        } catch (JSONException e) {
            LogUtils.e("getOrderLog 参数错误");
        }
        PostRequest request = OkGo.post(ApiManager.createRequestURL("smi/other_api/capucino/Designplus_APP_Webapi/getOrderLog"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject);
        request.execute(callback);
    }

}
