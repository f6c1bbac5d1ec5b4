/*
 * Sends favourite requests for products and cases and, when a request fails because the host
 * cannot be resolved, queues the ID for a later retry. Two lists of IDs are held in memory and
 * stored as JSON strings in SpUtils under keys built from the current user's name and phone
 * number. loadIDs reloads the lists whenever that user key changes. A success from any favourite
 * call removes its ID and saves both lists. OfflineFav replays every queued ID through silent
 * callbacks that drain the queue as requests succeed.
 */
package com.dranonix.capucino.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertGson;
import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.utils.SpUtils;
import org.ql.bundle.utils.ToastUtils;

/**
 * 主要用于离线收藏离线加载
 */
public class OfflineFavManager {
    private final String SPACE = "_";
    public static final String PRODUCT_KEY = "product";
    public static final String CASES_KEY = "cases";
    /**
     * In-memory copies of the stored queues; saveIDs writes them back after every change.
     */
    private List<String> prodctIDs;
    private List<String> casesIDs;
    /**
     * Created eagerly at class initialisation; the constructor reads SpUtils and the current user,
     * so both must already be available when this class is first used.
     */
    private static final OfflineFavManager ourInstance = new OfflineFavManager();
    private SpUtils spUtils;
    /**
     * Identifies the user whose lists are loaded; it is the product key, such as
     * "product_<user_name>_<tel>".
     */
    private String loadedKey;

    public static OfflineFavManager getInstance() {
        return ourInstance;
    }

    private OfflineFavManager() {
        spUtils = AppApplication.getInstance().getSpUtils();
        loadIDs();
    }

    /**
     * 加载当前用户的离线收藏队列，用户变化时重新加载
     */
    private void loadIDs() {
        String key = getKey(PRODUCT_KEY);
        // Same user as last load: the in-memory lists are already current and are kept as is.
        if (key.equals(loadedKey)) {
            return;
        }
        loadedKey = key;
        String pids = spUtils.getString(getKey(PRODUCT_KEY), "");
        String cids = spUtils.getString(getKey(CASES_KEY), "");
        // If the stored text parses to nothing, the null checks below replace the missing list
        // with an empty one, so later code can iterate without null checks.
        prodctIDs = ConvertGson.fromJson(pids, new TypeToken<List<String>>() {
        }.getType());
        casesIDs = ConvertGson.fromJson(cids, new TypeToken<List<String>>() {
        }.getType());
        if (prodctIDs == null) {
            prodctIDs = new ArrayList<>();
        }
        if (casesIDs == null) {
            casesIDs = new ArrayList<>();
        }
    }

    /**
     * 处理离线收藏，有网络了就进行收藏
     */
    public void OfflineFav() {
        loadIDs();
        // Each retry is asynchronous; IDs are removed later in each request's success callback,
        // not inside these loops.
        for (String id : prodctIDs) {
            productFavOffline(id);
        }
        for (String id : casesIDs) {
            caseFavOffline(id);
        }
    }

    /**
     * 保存离线收藏队列，与内存中的列表保持一致
     */
    private void saveIDs() {
        spUtils.putString(getKey(CASES_KEY), ConvertGson.toJson(casesIDs));
        spUtils.putString(getKey(PRODUCT_KEY), ConvertGson.toJson(prodctIDs));
    }

    private String getKey(String key) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Builds keys such as "cases_<user_name>_<tel>", so each user's queue is stored
        // separately; getUserInfo must not return null here.
        return key + SPACE + userInfo.getUser_name() + SPACE + userInfo.getTel();
    }

    /**
     * 案例收藏
     *
     * @param casesID
     */
    private void caseFavOffline(final String casesID) {
        // A plain JsonCallback shows no dialog; if the request fails, the ID stays queued for the
        // next OfflineFav call.
        CasesManager.getInstance().caseFav(casesID, new JsonCallback<BaseRespone<CasesBean>>() {
            @Override
            public void onSuccess(Response response) {
                // The contains check skips a redundant save when the ID was already removed, for
                // example by a concurrent caseFav success.
                if (casesIDs.contains(casesID)) {
                    casesIDs.remove(casesID);
                    saveIDs();
                    LogUtils.e("OfflineFavManager  caseFavOffline  案例离线收藏成功" + casesID);
                }
            }
        });
    }

    /**
     * 产品收藏
     *
     * @param productID
     */
    private void productFavOffline(final String productID) {
        ProductManager.getInstance().prodcutFav(productID, new JsonCallback<BaseRespone<Products>>() {
            @Override
            public void onSuccess(Response response) {
                if (prodctIDs.contains(productID)) {
                    prodctIDs.remove(productID);
                    saveIDs();
                    LogUtils.e("OfflineFavManager  caseFavOffline  产品离线收藏成功" + productID);
                }
            }
        });
    }


    /**
     * 收藏成功回调
     */
    public interface OnFavListener<T> {
        void onSuccess(Response<BaseRespone<T>> response);
    }

    /**
     * 案例收藏
     *
     * @param casesID
     */
    public void caseFav(final String casesID, BaseActivity baseActivity, final OnFavListener<CasesBean> onFavListener) {
        // Reloads first so the success or error handling below edits the queue of the user who is
        // signed in now.
        loadIDs();
        CasesManager.getInstance().caseFav(casesID, new DialogCallback<BaseRespone<CasesBean>>(baseActivity) {
            @Override
            public void onSuccess(Response response) {
                // A successful online favourite also removes the same ID from the offline queue,
                // so it is not sent again later.
                if (casesIDs.contains(casesID)) {
                    casesIDs.remove(casesID);
                    saveIDs();
                }
                if (onFavListener != null) {
                    onFavListener.onSuccess(response);
                }
            }

            @Override
            public void onError(Response<BaseRespone<CasesBean>> response) {
                Throwable e = response.getException();
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    // Only an error whose message contains "Unable to resolve host" counts as
                    // offline; every other error, or one without a message, falls through to
                    // DialogCallback's default handling.
                    if (e.getMessage().contains("Unable to resolve host")) {
                        // Duplicates are skipped; new IDs go to index 0, so the newest entries are
                        // replayed first.
                        if (!casesIDs.contains(casesID))
                            casesIDs.add(0, casesID);
                        saveIDs();
                        ToastUtils.showToast("没有网络，已添加到离线收藏");
                    } else {
                        super.onError(response);
                    }
                } else {
                    super.onError(response);
                }
            }
        });
    }

    /**
     * 产品收藏
     *
     * @param productID
     */
    public void productFav(final String productID, BaseActivity baseActivity, final OnFavListener<Products> onFavListener) {
        loadIDs();
        // Mirrors caseFav for products: success removes the ID from prodctIDs, and an unresolved
        // host puts it at the front of the queue and saves.
        ProductManager.getInstance().prodcutFav(productID, new DialogCallback<BaseRespone<Products>>(baseActivity) {

            @Override
            public void onSuccess(Response response) {
                if (prodctIDs.contains(productID)) {
                    prodctIDs.remove(productID);
                    saveIDs();
                }
                if (onFavListener != null) {
                    onFavListener.onSuccess(response);
                }
            }

            @Override
            public void onError(Response<BaseRespone<Products>> response) {
                Throwable e = response.getException();
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    if (e.getMessage().contains("Unable to resolve host")) {
                        if (!prodctIDs.contains(productID))
                            prodctIDs.add(0, productID);
                        saveIDs();
                        ToastUtils.showToast("没有网络，已添加到离线收藏");
                    } else {
                        super.onError(response);
                    }
                } else {
                    super.onError(response);
                }
            }
        });
    }
}
