/*
 * Downloads product and case images onto external storage on one background thread, and builds the
 * product and case list requests that OkGo caches one page at a time. cacheImg and cacheImgAll
 * post work to a lazily created HandlerThread. Each compares an image's derived file name with the
 * files already in a directory and downloads only the missing ones through loadImageByUrl, which
 * saves under that same name. The list requests store each page under a user-scoped key prefix
 * plus the page number. The local readers fetch every entry for that prefix from CacheData, then
 * sort, filter and paginate in memory. The progress counter, the stop flag and the callback are
 * shared between callers and the background task.
 */
package com.dranonix.capucino.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;
import com.dranonix.capucino.app.ApiServer;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.callback.BaseCallback;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CacheImg;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.SDCardUtils;
import org.ql.bundle.utils.TimeUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.utils.multimedia.ImageUtils;

/**
 * Singleton: getInstance always returns the instance created when the class loads, and the private
 * constructor prevents others from being made.
 */
public class CacheManager {

    private static final CacheManager ourInstance = new CacheManager();
    /**
     * Receives progress from cacheImgAll as callback(200, n), where n is the running item count.
     * It is invoked on the background thread, not on the thread that set it.
     */
    private BaseCallback mCallback;
    /**
     * Created on the first getBackgroundHandler call. All caching tasks share its single thread,
     * so posted batches run one after another in posting order.
     */
    private Handler mBackgroundHandler;

    public static CacheManager getInstance() {
        return ourInstance;
    }

    private CacheManager() {
    }

    /**
     * Running count of items handled by cacheImgAll. Only clear() resets it, so a second batch
     * keeps counting from where the first one ended.
     */
    private int index = 0;

    /**
     * Returns at once on null or empty input, without starting the thread. Existing file names are
     * read from Constants.SDCARD_PRODUCT_PATH, while downloads are written under path.
     */
    public void cacheImg(final List<? extends CacheImg> result, final String path) {
        if (result == null || result.isEmpty()) {
            return;
        }
        Handler handler = getBackgroundHandler();
        handler.post(() -> {
            // getFilesName gives null for a missing or unreadable directory; an empty list
            // replaces it, so every item is treated as not yet stored.
            List<String> cachePath = getFilesName(Constants.SDCARD_PRODUCT_PATH);
            if (cachePath == null) {
                cachePath = new ArrayList<>();
            }
            for (CacheImg data : result) {
                // Checked before each item. Once SDCardUtils reports 50 or less, the rest of the
                // batch is abandoned, and the break means the toast and log appear only once.
                if (SDCardUtils.getTotalExternalMemorySize() <= 50) {//手机内存不足
                    ToastUtils.showToast("手机内存不够, 停止缓存");
                    LogUtils.e("内存不够");
                    break;
                }
                // isCache is true only for a non-empty image path whose derived file name is
                // absent, so images already on disk are not fetched again.
                if (isCache(cachePath, data)) {
                    loadImageByUrl(data.getImgPath(), path);
                }
            }
        });
    }


    /**
     * Resets the progress counter. Call it before a new cacheImgAll batch if the callback should
     * start again from 1.
     */
    public void clear() {
        index = 0;
    }

    /**
     * Volatile because setStop runs on a different thread from the loop that reads the flag; the
     * loop sees a change at its next item. The caching code never clears it, so setStop(false) is
     * needed before later batches will run.
     */
    volatile boolean isStop = false;

    public void setStop(boolean stop) {
        isStop = stop;
    }

    /**
     * Unlike cacheImg, this reads existing names from path itself, honours isStop, and reports
     * progress after every item, whether it was downloaded or skipped. Example: with index at 0
     * and three items, one already on disk, the callback receives 1, 2 and 3.
     */
    public void cacheImgAll(final List<? extends CacheImg> result, final String path) {
        if (result == null || result.isEmpty()) {
            return;
        }
        Handler handler = getBackgroundHandler();
        handler.post(() -> {
            List<String> cachePath = getFilesName(path);
            if (cachePath == null) {
                cachePath = new ArrayList<>();
            }
            for (CacheImg data : result) {
                if (isStop) {
                    break;
                }
                // Same storage threshold as cacheImg, but this loop only logs and shows no toast.
                if (SDCardUtils.getTotalExternalMemorySize() <= 50) {//手机内存不足
                    LogUtils.e("内存不够");
                    break;
                }
                // The download result is not checked, so an item still advances the count after a
                // failed save.
                if (isCacheString(cachePath, data.getImgPath())) {
                    loadImageByUrl(data.getImgPath(), path);
                    index++;
                    if (mCallback != null) {
                        mCallback.callback(200, index);
                    }
                } else {
                    index++;
                    if (mCallback != null) {
                        mCallback.callback(200, index);
                    }
                }
            }
        });
    }

    /**
     * Turns the URL into the stored file name by removing ApiManager.IMG_HOST and replacing each
     * "/" with "_", the same rule loadImageByUrl uses when saving. For example, a remainder of
     * "upload/a/b.png" becomes "upload_a_b.png". A true result means the image still needs
     * downloading.
     */
    private boolean isCacheString(List<String> cachePath, String imgPath) {
        return !TextUtils.isEmpty(imgPath)
                && !cachePath.contains(imgPath.replace(ApiManager.IMG_HOST, "").replace("/", "_"));
    }

    /**
     * Same test as isCacheString, but it takes the path from the item.
     */
    private boolean isCache(List<String> cachePath, CacheImg data) {
        return !TextUtils.isEmpty(data.getImgPath())
                && !cachePath.contains(data.getImgPath().replace(ApiManager.IMG_HOST, "").replace("/", "_"));
    }

    /**
     * Glide keeps no disk copy of its own, so the file written by loadImageByUrl is the only
     * stored copy.
     */
    private final RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Blocks on submit().get() until the bitmap arrives, which is why it is called only from tasks
     * on the background handler. It requests imgUrl with ApiManager.IMG_BIG appended but names the
     * file from imgUrl without that suffix, so later isCache checks still find the file. Any load
     * or save exception is logged and returns false.
     */
    private boolean loadImageByUrl(String imgUrl, String path) {
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                String bigImgUrl = imgUrl + ApiManager.IMG_BIG;
                Bitmap resource = Glide.with(AppApplication.getInstance().getApplicationContext())
                        .asBitmap()
                        .load(bigImgUrl)
                        .apply(options)
                        .submit().get();

                // Saved as PNG. path is joined to the name by plain concatenation, so it must
                // already end with a separator.
                return ImageUtils.save(resource, path + imgUrl.replace(ApiManager.IMG_HOST, "").replace("/", "_"), Bitmap.CompressFormat.PNG, true);
            } catch (Exception e) {
                LogUtils.e("cache img error:" + e.getMessage());
            }
        }
        return false;
    }

    public void setCallback(BaseCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns bare file names, not full paths, of the entries in Path. It returns null when
     * listFiles yields null, as it does for a path that does not exist or is not a directory.
     */
    public List<String> getFilesName(String Path) {
        List<String> names = new ArrayList<>();
        File file = new File(Path);
        File[] files = file.listFiles();
        if (files == null) {
            Log.e("error", "空目录");
            return null;
        }
        for (File value : files) {
            names.add(value.getName());
        }
        return names;
    }

    /**
     * Starts one HandlerThread named "imgCache" on the first call and reuses its looper
     * afterwards.
     */
    public Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("imgCache");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    /**
     * quitSafely (API 18 and up) lets messages that are already due finish, while quit drops
     * pending ones. Nulling the field makes the next getBackgroundHandler start a new thread.
     */
    private void destroyBackgroundHandler() {
        if (null != mBackgroundHandler) {
            if (Build.VERSION.SDK_INT >= 18) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
    }


    /**
     * 保存图片到目录
     */
    public static void saveImageToFilesDir(Context context, Bitmap bitmap, String path, String filePathName) {
        // Creates the directory and any missing parents first. The bitmap is written as JPEG at
        // quality 100 whatever extension filePathName has. Errors are printed rather than thrown,
        // so the caller cannot tell that a save failed.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File filePath = new File(path, filePathName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on both the success and the failure paths.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Posts the filters as a JSON body with the user's access token header. page is sent as a
     * string, pagecount comes from ApiServer.sPageSize, and mode is fixed to "3". The cache key is
     * the product prefix plus the page, so page 2 is stored as prefix + "2", and getProductLocal
     * later rebuilds lists from these per-page entries.
     */
    public void getProductList(int page, String typeId, String ranktype, String attrs, String searchtxt, String pagecount, AbsCallback stringCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_id", typeId);
            jsonObject.put("ranktype", ranktype);
            jsonObject.put("attrs", attrs);
            jsonObject.put("searchtxt", searchtxt);
            jsonObject.put("page", page + "");
            jsonObject.put("pagecount", ApiServer.sPageSize + "");
            jsonObject.put("mode", "3");
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            LogUtils.e("getProductList 参数错误");
        }
        OkGo.<BaseRespone<ListBean<Products>>>post(ApiManager.createRequestURL("smi/v2/Product_Webapi/getProductList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheKey(createProductListKey() + page)
                .execute(stringCallback);
    }

    /**
     * Combines UserManager's cache key with the endpoint name. Per-page keys add the page number,
     * and the local readers pass this bare prefix to CacheData.
     */
    public String createProductListKey() {
        return UserManager.getInstance().getCacheKey() + "_getProductList_";
    }

    /**
     * Same request shape as getProductList, except that page is put as a number rather than a
     * string.
     */
    public void getCaseList(int page, String typeId, String ranktype, String attrs, String searchtxt, String pagecount, AbsCallback stringCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_id", typeId);
            jsonObject.put("ranktype", ranktype);
            jsonObject.put("attrs", attrs);
            jsonObject.put("searchtxt", searchtxt);
            jsonObject.put("page", page);
            jsonObject.put("pagecount", ApiServer.sPageSize + "");
            jsonObject.put("mode", "3");
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }

        OkGo.<BaseRespone<ListBean<CasesBean>>>post(ApiManager.createRequestURL("smi/v2/Case_Webapi/getCaseList"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheKey(createCaseListKey() + page)
                .execute(stringCallback);
    }

    public String createCaseListKey() {
        return UserManager.getInstance().getCacheKey() + "_getCaseList_";
    }

    /**
     * Rebuilds a server-style page offline. It merges every cached case page for the prefix, sorts
     * the merged list, filters it, and then slices the requested page out of the matches.
     */
    public BaseRespone<ListBean<CasesBean>> getCasesLocalData(int page, String typeId, String ranktype, String attrs, String
            searchTxt, String pagecount) {
        List<CasesBean> data = new ArrayList<>();

        List<CacheEntity<BaseRespone<ListBean<CasesBean>>>> caches = CacheData.getInstance().get(createCaseListKey());
        for (CacheEntity<BaseRespone<ListBean<CasesBean>>> entity : caches) {
            data.addAll(entity.getData().data.getList());
        }

        // When ranktype is "1", items are ordered by create_time: a pair with a positive span from
        // getTimeSpan(list1, list2) puts list1 first. Any other ranktype sorts by click_num,
        // parsed with str2Int, in descending order.
        Collections.sort(data, new Comparator<CasesBean>() {
            @Override
            public int compare(CasesBean list1, CasesBean list2) {
                if (ranktype.equals("1")) { //按时间排列
                    long span = TimeUtils.getTimeSpan(list1.getCreate_time(), list2.getCreate_time(), 1000);
                    if (span > 0) {
                        return -1;
                    } else if (span == 0) {
                        return 0;
                    }
                    return 1;
                } else {
                    if (NumberUtils.str2Int(list1.getClick_num()) > NumberUtils.str2Int(list2.getClick_num())) {
                        return -1;
                    } else if (NumberUtils.str2Int(list1.getClick_num()) == (NumberUtils.str2Int(list2.getClick_num()))) {
                        return 0;
                    }
                    return 1;
                }
            }
        });


        List<CasesBean> load = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            CasesBean listBean = data.get(i);
            // The search text must be a plain substring of case_name, and typeId must equal the
            // item's type_id exactly. In the product version, an empty typeId matches every item.
            if ((TextUtils.isEmpty(searchTxt) || listBean.getCase_name().contains(searchTxt)) && (listBean.getType_id().equals(typeId))) {
                // 属性过滤
                if (!TextUtils.isEmpty(attrs)) {// 如果属性不为空，则要对列表中的每项集合中的sattr_data进行判断, 只有当其中一个id与传入的相同才显示
                    // 匹配到的数据，才计数
                    boolean isDrop = true;
                    for (CasesBean.AttrsBean attrsBean : listBean.getAttrs()) {
                        for (CasesBean.AttrsBean.SattrDataBean sattr : attrsBean.getSattr_data()) {
                            // attrs is one string, and an item is kept if any of its sattr ids
                            // occurs within it. For example, attrs "3,15" keeps an item that
                            // carries id "15".
                            if (attrs.contains(sattr.getId())) {
                                isDrop = false;
                                break;
                            }
                        }

                        if (!isDrop) {
                            break;
                        }
                    }
                    // 属性不符合，过滤
                    if (isDrop) {
                        // Dropped items skip count++, so count and the paging window refer only to
                        // matching items.
                        continue;
                    }
                    // Keeps matches whose zero-based position lies in [(page-1)*size, page*size),
                    // with page counted from 1. With a page size of 10, page 2 takes matches 10 to
                    // 19.
                    if (count >= (page - 1) * ApiServer.sPageSize
                            && count < page * ApiServer.sPageSize) {
                        load.add(listBean);
                    }
                } else {
                    if (count >= (page - 1) * ApiServer.sPageSize
                            && count < page * ApiServer.sPageSize) {
                        load.add(listBean);
                    }
                }
                count++;
            }
        }
        BaseRespone<ListBean<CasesBean>> respone = new BaseRespone<>();
        ListBean<CasesBean> listBean = new ListBean<>();
        listBean.setList(load);
        listBean.setCount(count);
        // Rounds the page count up: with a page size of 10, 23 matches give 3 pages and 20 give 2.
        // Only list, count and pages are set on the response.
        if (count % ApiServer.sPageSize > 0) {
            listBean.setPages(count / ApiServer.sPageSize + 1);
        } else {
            listBean.setPages(count / ApiServer.sPageSize);
        }
        respone.data = listBean;
        return respone;
    }

    /**
     * Searches every cached case page and returns the first case whose id equals the argument, or
     * null. If a case appears in two pages, the copy merged first is returned.
     */
    public CasesBean getCasesLocal(String id) {
        List<CasesBean> list = new ArrayList<>();
        List<CacheEntity<BaseRespone<ListBean<CasesBean>>>> caches = CacheData.getInstance().get(createCaseListKey());
        for (CacheEntity<BaseRespone<ListBean<CasesBean>>> entity : caches) {
            list.addAll(entity.getData().data.getList());
        }

        for (CasesBean bean : list) {
            if (bean.getId().equals(id)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Follows the same merge, sort, filter and slice steps as getCasesLocalData, but matches
     * product_name and treats an empty typeId as a wildcard.
     */
    public BaseRespone<ListBean<Products>> getProductLocal(int page, String typeId, String ranktype, String attrs, String
            searchTxt, String pagecount) {
        List<Products> data = new ArrayList<>();

        List<CacheEntity<BaseRespone<ListBean<Products>>>> caches = CacheData.getInstance().get(createProductListKey());
        for (CacheEntity<BaseRespone<ListBean<Products>>> entity : caches) {
            data.addAll(entity.getData().data.getList());
        }

        Collections.sort(data, new Comparator<Products>() {
            @Override
            public int compare(Products list1, Products list2) {
                if (ranktype.equals("1")) { //按时间排列
                    long span = TimeUtils.getTimeSpan(list1.getCreate_time(), list2.getCreate_time(), 1000);
                    if (span > 0) {
                        return -1;
                    } else if (span == 0) {
                        return 0;
                    }
                    return 1;
                } else { //按浏览次数查询
                    if (NumberUtils.str2Int(list1.getClick_num()) > NumberUtils.str2Int(list2.getClick_num())) {
                        return -1;
                    } else if (NumberUtils.str2Int(list1.getClick_num()) == (NumberUtils.str2Int(list2.getClick_num()))) {
                        return 0;
                    }
                    return 1;
                }
            }
        });
        List<Products> load = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            Products listBean = data.get(i);
            // An empty typeId matches every type. The search text is matched against the
            // product name.
            if ((TextUtils.isEmpty(searchTxt) || listBean.getProduct_name().contains(searchTxt)) &&
                    (TextUtils.isEmpty(typeId) || listBean.getType_id().equals(typeId))) {
                // 属性过滤
                if (!TextUtils.isEmpty(attrs)) {// 如果属性不为空，则要对列表中的每项集合中的sattr_data进行判断, 只有当其中一个id与传入的相同才显示
                    // 匹配到的数据，才计数
                    boolean isDrop = true;
                    for (Products.AttrsBean attrsBean : listBean.getAttrs()) {
                        for (Products.AttrsBean.SattrDataBean sattr : attrsBean.getSattr_data()) {
                            // Same substring rule as for cases: one sattr id found anywhere in
                            // attrs is enough to keep the product.
                            if (attrs.contains(sattr.getId())) {
                                isDrop = false;
                                break;
                            }
                        }

                        if (!isDrop) {
                            break;
                        }
                    }
                    // 属性不符合，过滤
                    if (isDrop) {
                        continue;
                    }
                    // Position is counted among matches only. For example, with a page size of 10,
                    // page 1 takes the first ten products that pass both filters.
                    if (count >= (page - 1) * ApiServer.sPageSize
                            && count < page * ApiServer.sPageSize) {
                        load.add(listBean);
                    }
                } else {
                    if (count >= (page - 1) * ApiServer.sPageSize
                            && count < page * ApiServer.sPageSize) {
                        load.add(listBean);
                    }
                }
                count++;
            }
        }
        BaseRespone<ListBean<Products>> respone = new BaseRespone<>();
        ListBean<Products> listBean = new ListBean<>();
        listBean.setList(load);
        listBean.setCount(count);
        // Rounds the page count up, as in the case version.
        if (count % ApiServer.sPageSize > 0) {
            listBean.setPages(count / ApiServer.sPageSize + 1);
        } else {
            listBean.setPages(count / ApiServer.sPageSize);
        }
        respone.data = listBean;
        return respone;
    }


    /**
     * Scans every cached product page and returns the first product with this id, or null when
     * none matches.
     */
    public Products getProductLocal(String id) {
        List<Products> list = new ArrayList<>();
        List<CacheEntity<BaseRespone<ListBean<Products>>>> caches = CacheData.getInstance().get(createProductListKey());
        for (CacheEntity<BaseRespone<ListBean<Products>>> entity : caches) {
            list.addAll(entity.getData().data.getList());
        }

        for (Products bean : list) {
            if (bean.getId().equals(id)) {
                return bean;
            }
        }
        return null;
    }


    /**
     * Posts otime to the case update endpoint. The mode field takes the pagecount argument, and no
     * cacheKey is set, so the response is not stored under the case list prefix that the local
     * readers use.
     */
    public void getCaseUpdate(int page, String typeId, String ranktype, String attrs, String searchtxt, String pagecount, String otime, AbsCallback stringCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_id", typeId);
            jsonObject.put("ranktype", ranktype);
            jsonObject.put("attrs", attrs);
            jsonObject.put("searchtxt", searchtxt);
            jsonObject.put("page", null);
            jsonObject.put("pagecount", ApiServer.sPageSize + "");
            jsonObject.put("mode", pagecount);
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
            jsonObject.put("otime", otime);
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }

        OkGo.<BaseRespone<ListBean<CasesBean>>>post(ApiManager.createRequestURL("smi/v2/Case_Webapi/getCaseUpdate"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .execute(stringCallback);
    }


    /**
     * Like getCaseUpdate, but for products and with page sent as a string. It also sets no
     * cacheKey, so the product list prefix is left untouched.
     */
    public void getProductUpdate(int page, String typeId, String ranktype, String attrs, String searchtxt, String pagecount, String otime, AbsCallback stringCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_id", typeId);
            jsonObject.put("ranktype", ranktype);
            jsonObject.put("attrs", attrs);
            jsonObject.put("searchtxt", searchtxt);
            jsonObject.put("page", page + "");
            jsonObject.put("pagecount", ApiServer.sPageSize + "");
            jsonObject.put("mode", pagecount);
            jsonObject.put("brand_id", UserManager.getInstance().getUserInfo().getBrand_id());
            jsonObject.put("otime", otime);
        } catch (JSONException e) {
            LogUtils.e("getProductList 参数错误");
        }
        OkGo.<BaseRespone<ListBean<Products>>>post(ApiManager.createRequestURL("smi/v2/Product_Webapi/getProductUpdate"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .execute(stringCallback);
    }

    /**
     * Sends only otime. NO_CACHE means the response is never read from or written to OkGo's cache,
     * and because the post is untyped the callback handles parsing.
     */
    public void getImgUpdate(String otime, AbsCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("otime", otime);
        } catch (JSONException e) {
            LogUtils.e("getProductList 参数错误");
        }
        OkGo.post(ApiManager.createRequestURL("smi/v2/User_Webapi/getImgUpdate"))
                .headers("Access-User-Token", UserManager.getInstance().getUserInfo().getAccess_user_token())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }
}
