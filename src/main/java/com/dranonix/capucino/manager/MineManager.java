/*
 * Wraps the app's authenticated calls to the smi/v2 User_Webapi and Customer_Webapi endpoints
 * behind one lazily created singleton. Each public method builds a JSON body from its arguments
 * and sends it as an OkGo POST to the URL that ApiManager.createRequestURL builds from a relative
 * path. It adds an Access-User-Token header read from UserManager's current user info. It then
 * either names a cache key prefixed by UserManager.getCacheKey() or sets CacheMode.NO_CACHE, and
 * hands the caller's AbsCallback to execute. Nothing is returned: all results and errors reach the
 * caller through that callback, and the only state held here is the singleton reference.
 */
package com.dranonix.capucino.manager;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.dranonix.capucino.model.FileBean;
import com.dranonix.capucino.model.FooterImage;
import com.dranonix.capucino.model.FootersBean;
import com.dranonix.capucino.model.PostRecordItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ql.bundle.utils.ConvertGson;

/**
 * 我的
 */
public class MineManager {

    /**
     * The single shared instance; it stays null until the first getInstance call and is never
     * reset afterwards.
     */
    private static MineManager instance;

    /**
     * Returns the shared instance, creating it on first use. The outer null check skips the lock
     * once the instance exists, so later calls cost only a field read.
     */
    public static MineManager getInstance() {
        if (instance == null) {
            synchronized (MineManager.class) {
                if (instance == null) {
                    // The second null check inside the synchronized block ensures that two threads
                    // racing past the first check do not both construct an instance: the one that
                    // enters second sees the object the first created.
                    instance = new MineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain this class.
     */
    private MineManager() {
    }

    /**
     * 用户信息
     */
    public void getUserInfo(AbsCallback callback) {
        // Sends no body, because the server identifies the user from the token header alone. The
        // token is read when this call runs, so the request carries whatever user is logged in at
        // that moment. The cache key is UserManager.getCacheKey() plus "_getUserInfo"; for a
        // prefix K it becomes K_getUserInfo.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getUserInfo"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getUserInfo")
                .execute(callback);
    }

    /**
     * 编辑头像
     */
    public void editHeadImg(String head_img, AbsCallback callback) {
        // The body starts empty and only gains fields that pass the checks below, so an empty
        // head_img produces the body {} rather than a blank headimg field.
        JSONObject json = new JSONObject();
        try {
            // TextUtils.isEmpty treats both null and "" as empty, so either one leaves the headimg
            // key out.
            if (!TextUtils.isEmpty(head_img)) {
                json.put("headimg", head_img);
            }
        } catch (JSONException e) {
            // A JSONException only prints its stack trace; the request below is still sent with
            // whatever fields were added before the failure.
            e.printStackTrace();
        }

        // The cache key string here is the same one getUserInfo uses, "_getUserInfo" after the
        // user prefix.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/editHeadImg"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getUserInfo")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 消息
     */
    public void getMyMsg(AbsCallback callback) {
        // Like getUserInfo, this sends only the token header and relies on the server to scope the
        // messages to that user.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getMyMsg"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getMyMsg")
                .execute(callback);
    }

    /**
     * 积分-我的个人排行
     */
    public void getIntegralRanking(AbsCallback callback) {
        // Takes no ranking parameters; the caller's own ranking is derived server-side from the
        // token.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getIntegralRanking"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getIntegralRanking")
                .execute(callback);
    }

    /**
     * 积分-门店积分排行
     */
    public void getShopIntegralRanking(AbsCallback callback) {
        // Same shape as getIntegralRanking, with a different endpoint and its own cache key
        // suffix.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getShopIntegralRanking"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getShopIntegralRanking")
                .execute(callback);
    }

    /**
     * 会员列表
     */
    public void getMemberList(String search_txt, AbsCallback callback) {
        // The search text is optional; with no text the body is {}, and the server receives no
        // filter at all.
        JSONObject json = new JSONObject();
        try {
            // For example, getMemberList("", cb) sends {}, while getMemberList("li", cb) sends
            // {"searchtxt":"li"}.
            if (!TextUtils.isEmpty(search_txt)) {
                json.put("searchtxt", search_txt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getMemberList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getMemberList")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 需审批的会员列表
     *
     * @param type "0-门店人员参谋，厅面参谋
     *             1-调度员，店长
     *             2-营运专员，导购，副店长
     *             3-营运主管，督导"
     */
    public void getCheckMemberlist(String type, AbsCallback callback) {
        // Builds an optional "type" field; the @param comment lists the role groups the values 0
        // to 3 select.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(type)) {
                // The type is sent as a string, not a number, so "1" goes out as {"type":"1"}.
                json.put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cache key suffix is "_getMemberList", the same string getMemberList uses, not one
        // named after this endpoint.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getCheckMemberlist"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getMemberList")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 会员详情
     *
     * @param tag_user_id 会员用户ID
     */
    public void getMemberInfo(String tag_user_id, AbsCallback callback) {
        // When tag_user_id is null or empty, the body is {} and no member is identified in the
        // request.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(tag_user_id)) {
                json.put("tag_user_id", tag_user_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Detail lookups share one cache key per user prefix, regardless of which member is
        // requested.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getMemberInfo"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getMemberInfo")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 审批会员
     *
     * @param status      (0不通过，1通过)
     */
    public void changeMemberStatus(String tag_user_id, String status, AbsCallback callback) {
        // Each of the two fields is guarded on its own, so either can be left out while the other
        // is still sent.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(tag_user_id)) {
                json.put("tag_user_id", tag_user_id);
            }
            // For example, changeMemberStatus("", "1", cb) sends only {"status":"1"}, and
            // changeMemberStatus("9", null, cb) sends only {"tag_user_id":"9"}.
            if (!TextUtils.isEmpty(status)) {
                json.put("status", status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This call changes server state, so it disables caching instead of naming a cache key;
        // every other write method below does the same.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/changeMemberStatus"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 会员离职
     */
    public void changeMemberLeave(String tagUserId, AbsCallback callback) {
        // Unlike the guarded builders above, this puts the id without checking it. A null id is
        // still left out, because org.json's put removes the mapping when the value is null,
        // whereas "" is sent as an empty string.
        JSONObject json = new JSONObject();
        try {
            json.put("tag_user_id", tagUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No value comes back to this class; the outcome is known only through the callback.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/changeMemberLeave"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 修改会员备注名
     *
     * @param tagUserId 用户ID
     * @param realName  备注名
     */
    public void changeMemberInfo(String tagUserId, String realName, AbsCallback callback) {
        // Both fields are put unconditionally, so an empty realName goes out as "realname":"" and
        // does not drop the key.
        JSONObject json = new JSONObject();
        try {
            json.put("tag_user_id", tagUserId);
            json.put("realname", realName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with NO_CACHE, like the other state-changing member calls.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/changeMemberInfo"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 客户转交
     *
     * @param customer_id 客户id
     * @param tag_user_id 会员用户ID
     */
    public void transferCustomer(String customer_id, String tag_user_id, AbsCallback callback) {
        // The customer and the receiving member are both required by the body layout; a null for
        // either is silently left out by put rather than rejected here.
        JSONObject json = new JSONObject();
        try {
            json.put("customer_id", customer_id);
            json.put("tag_user_id", tag_user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This endpoint lives under Customer_Webapi even though the method sits among the member
        // calls.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/transferCustomer"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 绩效-我的个人案例排行
     */
    public void getCaseRanking(AbsCallback callback) {
        // Token-only request whose cache key suffix matches the endpoint name.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getCaseRanking"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getCaseRanking")
                .execute(callback);
    }

    /**
     * 绩效-我的个人商品被客户指定为意向商品的数量排行
     */
    public void getProductRanking(AbsCallback callback) {
        // Token-only request like getCaseRanking, differing only in endpoint and cache key suffix.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getProductRanking"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getProductRanking")
                .execute(callback);
    }

    /**
     * 需审批的案例列表
     *
     * @param status "-1:已撤回；0:待审批；1:审批通过；2:审批不通过；3:审批微调"
     * @param type   操作类型  1:待我审批，2:我已审批
     */
    public void getCheckCaseList(String status, String type, AbsCallback callback) {
        // The body carries only "status", put unconditionally; a null status yields {}.
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cached under the "_getCheckCaseList" suffix after the user prefix.
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getCheckCaseList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getCheckCaseList")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 审批端我的案例列表
     *
     * @param status "-1:已撤回；0:待审批；1:审批通过；2:审批不通过；3:审批微调"
     * @param type   操作类型  1:待我审批，2:我已审批
     */
    public void getMyCaseList(String status, String type, AbsCallback callback) {
        // Builds the same single-field body as getCheckCaseList, but posts it to the caller's own
        // case list endpoint.
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getMyCaseList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getMyCaseList")
                .upJson(json)
                .execute(callback);
    }


    /**
     * 客户列表
     */
    public void getCustomerList(AbsCallback callback) {
        // Sends no filter; the list scope comes from the token.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getCustomerList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getCustomerList")
                .execute(callback);
    }

    /**
     * 新增客户
     *
     * @param customer_tel  手机号
     * @param customer_name 客户称呼
     * @param customer_sex  客户性别
     * @param remark        备注
     */
    public void addCustomer(String customer_tel, String customer_name,
                            String customer_sex, String remark, String trade_status, List<PostRecordItem> customerItem,
                            AbsCallback callback) {
        // Scalar fields are put without empty checks, so blank form values reach the server as
        // empty strings, and nulls are left out.
        JSONObject json = new JSONObject();
        try {
            json.put("customer_tel", customer_tel);
            json.put("customer_name", customer_name);
            json.put("customer_sex", customer_sex);
            json.put("remark", remark);
            json.put("trade_status", trade_status);
            // The items field is added only for a non-empty list, so a null list and an empty list
            // both produce a body with no customer_item key.
            if (customerItem != null && customerItem.size() > 0) {
                // ConvertGson.toJson yields a String, so customer_item is a JSON text embedded as
                // a string value. For example, two items become "customer_item":"[{...},{...}]"
                // with escaped quotes, not a nested array.
                json.put("customer_item", ConvertGson.toJson(customerItem));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/addCustomer"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 编辑客户
     *
     * @param customer_id   客户id
     * @param customer_tel  手机号
     * @param customer_name 客户称呼
     * @param customer_sex  客户性别
     * @param trade_status  成交状态  1已成交  -1未成交
     */
    public void editCustomer(String customer_id, String customer_tel, String customer_name,
                             String customer_sex, String trade_status, List<PostRecordItem> customerItem,
                             AbsCallback callback) {
        // Same layout as addCustomer, plus customer_id. No remark field is sent here.
        JSONObject json = new JSONObject();
        try {
            json.put("customer_id", customer_id);
            json.put("customer_tel", customer_tel);
            json.put("customer_name", customer_name);
            json.put("customer_sex", customer_sex);
            json.put("trade_status", trade_status);
            // An empty or null item list leaves customer_item out entirely, so the request does
            // not send an empty array.
            if (customerItem != null && customerItem.size() > 0) {
                json.put("customer_item", ConvertGson.toJson(customerItem));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/editCustomer"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }


    /**
     * 删除客户
     */
    public void delCustomer(String customer_id, AbsCallback callback) {
        // Only the id is sent; a null id is dropped by put and the body becomes {}.
        JSONObject json = new JSONObject();
        try {
            json.put("customer_id", customer_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/delCustomer"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 客户排重
     */
    public void checkCustomer(String customer_tel, AbsCallback callback) {
        // Sends the phone number so the server can report whether a customer with it already
        // exists; the answer arrives in the callback.
        JSONObject json = new JSONObject();
        try {
            json.put("customer_tel", customer_tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/checkCustomer"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 客户的服务记录
     */
    public void getCustomerRecordBytCustomerID(String customer_id, AbsCallback callback) {
        // Body holds only customer_id; the cache key below is the same for every customer id.
        JSONObject json = new JSONObject();
        try {
            json.put("customer_id", customer_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cache key suffix repeats the endpoint name, including its spelling.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getCustomerRecordBytCustomerID"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getCustomerRecordBytCustomerID")
                .upJson(json)
                .execute(callback);
    }


    /**
     * 服务记录首页列表
     *
     * @param is_new_customer "0-老客户
     *                        1-新客户"
     */
    public void getCustomerRecordList(String is_new_customer, String searchtxt, String level_id, AbsCallback callback) {
        // All three filters are optional and guarded independently, so any mix of them can be
        // sent.
        JSONObject json = new JSONObject();
        try {
            // For example, getCustomerRecordList(null, "abc", "") sends only {"searchtxt":"abc"}.
            if (!TextUtils.isEmpty(is_new_customer)) {
                json.put("is_new_customer", is_new_customer);
            }

            if (!TextUtils.isEmpty(searchtxt)) {
                json.put("searchtxt", searchtxt);
            }

            // level_id follows the same rule: it is sent only when it is non-empty.
            if (!TextUtils.isEmpty(level_id)) {
                json.put("level_id", level_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getCustomerRecordList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getCustomerRecordList")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 客户 详情
     */
    public void getCustomerInfo(String customer_id, AbsCallback callback) {
        // Body holds only customer_id, put unconditionally.
        JSONObject json = new JSONObject();
        try {
            json.put("customer_id", customer_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cached under one "_getCustomerInfo" key per user prefix for all customers.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getCustomerInfo"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getCustomerInfo")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 记录详情
     */
    public void getCustomerRecord(String recordId, AbsCallback callback) {
        // The Java parameter recordId is sent under the JSON name record_id.
        JSONObject json = new JSONObject();
        try {
            json.put("record_id", recordId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cached under "_getCustomerRecord" after the user prefix.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getCustomerRecord"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getCustomerRecord")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 分享记录详情
     */
    public void getShareRecord(String recordId, AbsCallback callback) {
        // Builds the same body as getCustomerRecord but posts it to a User_Webapi endpoint.
        JSONObject json = new JSONObject();
        try {
            json.put("record_id", recordId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getShareRecord"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getShareRecord")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 商品分类列表
     */
    public void getRecordItem(AbsCallback callback) {
        // The brand comes from the logged-in user's info, read when this call runs, instead of
        // being passed in by the caller.
        JSONObject json = new JSONObject();
        try {
            json.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cached under "_getRecordItem" after the user prefix.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getRecordItem"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheKey(UserManager.getInstance().getCacheKey() + "_getRecordItem")
                .upJson(json)
                .execute(callback);
    }

    /**
     * 新增记录明细
     *
     * @param record_id 记录id
     * @param footers   步骤
     * @param imgs      卡片
     * @param remark    备注、声音
     */
    public void addCustomerFooter(String record_id, List<FootersBean> footers,
                                  List<FooterImage> imgs, String remark,
                                  AbsCallback callback) {

        // Builds a String-to-String map instead of a JSONObject, then serialises the whole map
        // with ConvertGson when it sends the request.
        Map<String, String> params = new HashMap<>();
        params.put("record_id", record_id);
        // Footers are added only when the list is non-null and non-empty. Each list becomes one
        // JSON string value, so "footers" holds text, not a nested array.
        if (footers != null && !footers.isEmpty()) {
            params.put("footers", ConvertGson.toJson(footers));
        }

        // Images follow the same rule: an empty or null list leaves the "imgs" key out.
        if (imgs != null && !imgs.isEmpty()) {
            params.put("imgs", ConvertGson.toJson(imgs));
        }
        // remark is put without a check and may be null or empty in the map.
        params.put("remark", remark);

        // upJson receives the already serialised String here, not a JSONObject.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/addCustomerFooter"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(ConvertGson.toJson(params))
                .execute(callback);
    }

    /**
     * 删除记录明细
     *
     * @param record_id 记录id
     * @param id        明细id
     * @param type      步骤-1；卡片-2；声音-3
     */
    public void delCustomerFooter(String record_id, String id, String type,
                                  AbsCallback callback) {

        // All three values are put without checks. The @param comment documents type as 1 for a
        // step, 2 for a card and 3 for a voice entry.
        Map<String, String> params = new HashMap<>();
        params.put("record_id", record_id);
        params.put("id", id);
        params.put("type", type);

        // Serialised through ConvertGson like addCustomerFooter, so this body follows Gson's rules
        // for a Map rather than org.json's.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/delCustomerFooter"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(ConvertGson.toJson(params))
                .execute(callback);
    }

    /**
     * 服务激活
     */
    public void customerRecordStart(String num, AbsCallback callback) {
        // Sends only the "num" value to start a service record; the result arrives in the
        // callback.
        JSONObject json = new JSONObject();
        try {
            json.put("num", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/customerRecordStart"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 配色报告
     *
     * @param record_id       记录id
     * @param record_remark   配色报告备注
     */
    public void customerRecordEnd(String record_id, String customer_id,
                                  String is_new_customer, String record_remark, String trade_status,
                                  List<PostRecordItem> customerItem,
                                  AbsCallback callback) {
        // Every scalar field is put unconditionally; a null argument drops its key, and an empty
        // string is sent as is.
        JSONObject json = new JSONObject();
        try {
            json.put("record_id", record_id);
            json.put("customer_id", customer_id);
            json.put("is_new_customer", is_new_customer);
            json.put("record_remark", record_remark);
            json.put("trade_status", trade_status);
            // customer_item is included only for a non-empty list and, as in addCustomer, carries
            // the list as a JSON string value.
            if (customerItem != null && customerItem.size() > 0) {
                json.put("customer_item", ConvertGson.toJson(customerItem));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/customerRecordEnd"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 编辑记录
     *
     * @param record_id       记录id
     * @param num             编码
     */
    public void editCustomerRecord(String record_id, String num, String customer_id,
                                   String is_new_customer, String trade_status,
                                   List<PostRecordItem> customerItem,
                                   AbsCallback callback) {
        // Same shape as customerRecordEnd, but it sends "num" in place of record_remark.
        JSONObject json = new JSONObject();
        try {
            json.put("record_id", record_id);
            json.put("num", num);
            json.put("customer_id", customer_id);
            json.put("is_new_customer", is_new_customer);
            json.put("trade_status", trade_status);
            // An empty item list leaves customer_item out, so this call does not send an empty
            // list.
            if (customerItem != null && customerItem.size() > 0) {
                json.put("customer_item", ConvertGson.toJson(customerItem));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/editCustomerRecord"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }


    /**
     * 服务弃单
     *
     * @param record_id 记录id
     */
    public void customerRecordQuit(String record_id, AbsCallback callback) {
        // Sends only the record id; the server-side outcome is reported through the callback.
        JSONObject json = new JSONObject();
        try {
            json.put("record_id", record_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/customerRecordQuit"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 意见反馈
     */
    public void addFeedback(String content, List<FileBean> file_list, AbsCallback callback) {
        // content is put unconditionally alongside the file list.
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            // The list object is put into the JSONObject as is, without the ConvertGson step the
            // other methods apply to lists.
            json.put("file_list", file_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/addFeedback"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 新增离线数据
     */
    public void addOfflineRecordList(JSONObject json, AbsCallback callback) {
        // The caller supplies the complete body, so this method adds only the URL, the token
        // header and NO_CACHE.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/addOfflineRecordList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);

    }

    /**
     * 客户必填类目接口
     */
    public void getCustomerItem(AbsCallback callback) {
        // Unlike getRecordItem, the brand_id sent here is the literal string "2" rather than the
        // logged-in user's brand.
        JSONObject json = new JSONObject();
        try {
            json.put("brand_id", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Although this only reads data, it disables caching, so every call goes to the network.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getCustomerItem"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 获取配色报告备注
     *
     * @param id        id
     * @param type      步骤-1；卡片-2；声音-3
     * @param record_id 服务记录ID
     */
    public void getCustomerFooterRemark(String id, String type, String record_id, AbsCallback callback) {
        // All three identifiers are put unconditionally; type uses the same 1, 2, 3 codes as
        // delCustomerFooter.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
            json.put("record_id", record_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read call sent with NO_CACHE, like getCustomerItem.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getCustomerFooterRemark"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 编辑配色报告备注
     *
     * @param content_id 主键id
     * @param type       步骤-1；卡片-2；声音-3
     * @param record_id  服务记录ID
     * @param img_id     卡片id
     * @param remark     备注
     */
    public void editCustomerFooterRemark(String content_id, String type, String record_id,
                                         String img_id, String remark, AbsCallback callback) {
        // Five fields are put unconditionally. A null img_id or remark is dropped by put, while an
        // empty remark is sent as "".
        JSONObject json = new JSONObject();
        try {
            json.put("content_id", content_id);
            json.put("type", type);
            json.put("record_id", record_id);
            json.put("img_id", img_id);
            json.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // State-changing call, so caching is disabled.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/editCustomerFooterRemark"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 编辑成交状态
     *
     * @param customer_id  客户id
     * @param trade_status 成交状态  1已成交  -1未成交
     */
    public void editCustomerTradeStatus(String customer_id, String trade_status, AbsCallback callback) {
        // trade_status is documented as 1 for closed and -1 for not closed, and is sent as a
        // string.
        JSONObject json = new JSONObject();
        try {
            json.put("customer_id", customer_id);
            json.put("trade_status", trade_status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Changes only the trade status, without resending the other customer fields that
        // editCustomer carries.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/editCustomerTradeStatus"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }

    /**
     * 获取下一级必填
     */
    public void getSonLevelList(String keyword, AbsCallback callback) {
        // The keyword is put without an empty check, so "" is sent and null leaves the body as {}.
        JSONObject json = new JSONObject();
        try {
            json.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read call sent with NO_CACHE, so each lookup of the next level reaches the server.
        OkGo.post(ApiManager.createRequestURL("smi/v2/Customer_Webapi/getSonLevelList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(json)
                .execute(callback);
    }
}
