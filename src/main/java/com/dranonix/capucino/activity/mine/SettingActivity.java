/*
 * The settings screen shows cache status, checks for a new version, clears cached images, logs out
 * and stores the auto-cache switch. Offline caching runs in steps. onCreate fetches the image
 * update list and splits it into caseImgs and produceImgs. Tapping a cache label sets type and
 * opens a confirm pop. Confirming resets page and walks every list page through CacheManager. When
 * the walk ends, down() hands the matching image list to CacheManager, whose callback drives the
 * progress pop and the label. The fields type, page and mDownloadPop are shared by these steps,
 * and onDestroy detaches the callback.
 */
package com.dranonix.capucino.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kyleduo.switchbutton.SwitchButton;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.home.LoginActivity2;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.callback.BaseCallback;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CacheManager;
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CacheImg;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.CheckVer;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.views.pop.DownloadPop;
import com.dranonix.capucino.views.pop.MineSubmitPop;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.FileUtils;
import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String SP_CODE_OTIME = "sp_code_case_otime";
    private ImageView mIvBack;
    private LinearLayout mLayoutCache;
    private LinearLayout mLayoutSuggestion;
    private SwitchButton mSwitchButton;
    private TextView mTvCachae;
    private TextView mTvCacheCase;
    private TextView mTvCacheProduce;
    private TextView mTvOut;
    private DownloadPop mDownloadPop;
    private MineSubmitPop mMineSubmitPop;
    private static final int CASE = 1;
    private static final int PRODUCE = 2;
    /**
     * Holds which target (CASE or PRODUCE) the current cache action is for. It is set on label
     * click and read later inside both the confirm pop callback and the download callback.
     */
    private int type = 1;

    /**
     * Filled only by getImgUpdate's response. If the user confirms a download before that response
     * arrives, the list is still empty, and downCaseImg or downProduceImg shows "没有缓存文件" instead.
     */
    private List<Img> caseImgs = new ArrayList<>();
    private List<Img> produceImgs = new ArrayList<>();
    /**
     * The 1-based page cursor for whichever list walk is running. It is reset to 1 before each
     * walk and advanced in the success callbacks.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        getImgUpdate();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initView() {
        changeStatusBarTextColor(true);
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(String.format("V %s", "2.0.5"));

        findViewById(R.id.layout_update).setOnClickListener(this);
        mSwitchButton = (SwitchButton) findViewById(R.id.sb_auto_cache);
        mSwitchButton.setOnCheckedChangeListener(this);
        mLayoutSuggestion = (LinearLayout) findViewById(R.id.layout_suggestion);
        mLayoutSuggestion.setOnClickListener(this);
        mTvCacheProduce = (TextView) findViewById(R.id.tv_cache_produce);
        mTvCacheCase = (TextView) findViewById(R.id.tv_cache_case);
        LogUtils.d("ljsSize", FileUtils.getDirSize(Constants.SDCARD_CASE_PATH));
        FileUtils.getDirSize(Constants.SDCARD_CASE_PATH);
        // The case label shows a file count only when the folder's size string is non-empty and
        // not "0.001B". Otherwise it is greyed out as "未缓存".
        if (!TextUtils.isEmpty(FileUtils.getDirSize(Constants.SDCARD_CASE_PATH)) && !FileUtils.getDirSize(Constants.SDCARD_CASE_PATH).equals("0.001B")) {
            mTvCacheCase.setText(String.format("已缓存：%d", FileUtils.getFileNums(Constants.SDCARD_CASE_PATH)));
        } else {
            setViewGray(mTvCacheCase, "未缓存");
        }
        // Unlike the case label, there is no else branch here. With no cached products, the
        // product label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(FileUtils.getDirSize(Constants.SDCARD_PRODUCT_PATH)) && !FileUtils.getDirSize(Constants.SDCARD_PRODUCT_PATH).equals("0.001B")) {
            mTvCacheProduce.setText(String.format("已缓存：%d", FileUtils.getFileNums(Constants.SDCARD_PRODUCT_PATH)));
        }
        mTvCacheProduce.setOnClickListener(this);
        mTvCacheCase.setOnClickListener(this);
        mTvOut = (TextView) findViewById(R.id.tv_out);
        mTvOut.setOnClickListener(this);
        mLayoutCache = (LinearLayout) findViewById(R.id.layout_cache);
        mLayoutCache.setOnClickListener(this);
        mTvCachae = (TextView) findViewById(R.id.tv_cachae);
        // Shows the total size of the root cache folder, so it covers more than the case and
        // product folders.
        mTvCachae.setText(FileUtils.getDirSize(Constants.SDCARD_ROOT_PATH));
        // The listener was attached above, so restoring true here fires onCheckedChanged. That
        // writes the same stored value back, with false as the default when nothing is saved.
        mSwitchButton.setChecked(AppApplication.getInstance().getSpUtils().getBoolean("sp_arg_auto_cache", false));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
    }

    private void setView(TextView textView) {
        textView.setBackground(getResources().getDrawable(R.drawable.circle_red_15dp_bg));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText("点击更新");
    }

    /**
     * Greys out a label by dropping its background and setting grey text. clearCache and initView
     * use it for the "未缓存" state.
     */
    private void setViewGray(TextView textView, String text) {
        textView.setBackground(null);
        textView.setTextColor(Color.parseColor("#FF7F7F7F"));
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // type must be set before showpopData, because the pop's callback reads it only when
            // the user confirms.
            case R.id.tv_cache_produce:
                type = PRODUCE;
                showpopData();
                break;
            case R.id.tv_cache_case:
                type = CASE;
                showpopData();
                break;
            case R.id.layout_suggestion:
                intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_cache:
                clearCache();
                break;
            case R.id.layout_update:
                checkVer();
                break;
            case R.id.tv_out:
                Quit();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * The server's build_version_num is parsed to an int and compared against 205. For example,
     * "206" opens the upgrade dialog, while "205" shows "已是最新版本". The isDestroyed check stops a
     * dialog from being built for an activity that has already gone.
     */
    private void checkVer() {
        UserManager.getInstance().checkVersion(new DialogCallback<BaseRespone<CheckVer>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<CheckVer>> response) {
                CheckVer checkVer = response.body().data;
                // 205 is the build number of this app version
                if (!isDestroyed() && NumberUtils.str2Int(checkVer.getBuild_version_num()) > 205) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setTitle("版本升级")
                            .setMessage("检测到新版本，更新内容：" + checkVer.getContent())
                            .setPositiveButton("更新", (dialog, which) -> {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(StringUtils.null2Length0(checkVer.getUrl()));
                                intent.setData(content_url);
                                startActivity(intent);
                            });
                    // A non-"1" is_force adds a "稍后更新" dismiss button. With "1", the dialog has no
                    // dismiss button and ignores back or outside taps, so only "更新" remains.
                    if (!checkVer.getIs_force().equals("1")) {
                        builder.setNegativeButton("稍后更新", null);
                    } else {
                        builder.setCancelable(false);
                    }
                    builder.create().show();
                } else {
                    showToast("已是最新版本");
                }

            }
        });
    }

    private void clearCache() {
        new android.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("确定清除缓存？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This clears Glide's memory cache and deletes files in the case and
                        // product folders. The size label is then set to the literal "0KB" without
                        // measuring again.
                        Glide.get(SettingActivity.this).clearMemory();
                        FileUtils.deleteFilesInDir(Constants.SDCARD_CASE_PATH);
                        FileUtils.deleteFilesInDir(Constants.SDCARD_PRODUCT_PATH);
                        mTvCachae.setText("0KB");
                        setViewGray(mTvCacheCase, "未缓存");
                        setViewGray(mTvCacheProduce, "未缓存");
                    }
                })
                .create().show();
    }

    /**
     * The pop and its callback are created once and reused. The callback reads type at click time,
     * so one pop serves both labels. Code 1 (confirm) resets page, shows the progress pop, and
     * starts both the list walk and the favourites request. Codes 2 and 4 only dismiss, and any
     * other code is ignored. The object must be an Integer, or the cast fails.
     */
    private void showpopData() {
        if (mMineSubmitPop == null) {
            mMineSubmitPop = new MineSubmitPop(this);
            mMineSubmitPop.setData("数据更新", "前往更新", "暂不更新", "不再提示");
            mMineSubmitPop.setCallback(new BaseCallback() {
                @Override
                public void callback(int code, Object object) {
                    int data = (Integer) object;
                    switch (data) {
                        case 1:
                            mMineSubmitPop.dismiss();
                            if (type == CASE) {
                                page = 1;
                                showDownLoadPop();
                                getCaseList();
                                getCaseFav();
                            } else {
                                page = 1;
                                showDownLoadPop();
                                getProductList();
                                getProductFav();
                            }
                            break;
                        case 2:
                        case 4:
                            mMineSubmitPop.dismiss();
                            break;
                    }
                }
            });
        }
        mMineSubmitPop.showCenter(getWindow().getDecorView());
    }

    /**
     * This walks every page by calling itself after each success; only getPages() is read from the
     * response. For example, with 3 pages the calls use page 1, 2 and 3, and after the third one
     * page becomes 4, which is greater than 3, so downCaseImg runs. If the server reports 0 pages,
     * the first success goes straight to the download.
     */
    private void getCaseList() {
        CacheManager.getInstance().getCaseList(page, "2", "1", null, null, "1", new JsonCallback<BaseRespone<ListBean<CasesBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CasesBean>>> response) {
                ListBean<CasesBean> listBean = response.body().data;
                page++;
                if (page > listBean.getPages()) {
                    downCaseImg();
                } else {
                    getCaseList();
                }
            }

            @Override
            public void onError(Response<BaseRespone<ListBean<CasesBean>>> response) {
                super.onError(response);
                dismissDownLoadPop();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * This mirrors getCaseList for products but passes "" where cases pass "2". The same page
     * cursor advances until it passes getPages(), and then downProduceImg runs.
     */
    private void getProductList() {
        CacheManager.getInstance().getProductList(page, "", "1", null, null, "1", new JsonCallback<BaseRespone<ListBean<Products>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<Products>>> response) {
                ListBean<Products> listBean = response.body().data;
                page++;
                if (page > listBean.getPages()) {
                    downProduceImg();
                } else {
                    getProductList();
                }
            }

            @Override
            public void onError(Response<BaseRespone<ListBean<Products>>> response) {
                super.onError(response);
                dismissDownLoadPop();
            }
        });
    }

    public void getCaseFav() {
        CasesManager.getInstance().getCaseFav("", new JsonCallback<BaseRespone<ListBean<CasesBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CasesBean>>> response) {

            }
        });
    }

    public void getProductFav() {
        ProductManager.getInstance().getProductFav("", new JsonCallback<BaseRespone<ListBean<Products>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<Products>>> response) {
            }
        });
    }

    /**
     * num is the list size, so the download callback can detect the last image. With an empty
     * list, nothing is queued, and the progress pop opened by showpopData is dismissed here
     * instead.
     */
    private void downCaseImg() {
        if (caseImgs != null && caseImgs.size() > 0) {
            down(caseImgs, caseImgs.size(), Constants.SDCARD_CASE_PATH);
        } else {
            ToastUtils.showToast("没有缓存文件");
            if (mDownloadPop != null) {
                mDownloadPop.dismiss();
            }

        }
    }

    private void downProduceImg() {
        if (produceImgs != null && produceImgs.size() > 0) {
            down(produceImgs, produceImgs.size(), Constants.SDCARD_PRODUCT_PATH);
        } else {
            ToastUtils.showToast("没有缓存文件");
            if (mDownloadPop != null) {
                mDownloadPop.dismiss();
            }

        }
    }

    /**
     * One entry of the image update list. img_path holds a relative path, and getImgPath prefixes
     * ApiManager.IMG_HOST to form the URL handed to CacheManager. This is an inner class, so
     * getImgUpdate reads img_path directly.
     */
    public class Img implements CacheImg {

        private String img_path;

        public String getImg_path() {
            return img_path;
        }

        public void setImg_path(String img_path) {
            this.img_path = img_path;
        }

        @Override
        public String getImgPath() {
            return ApiManager.IMG_HOST + img_path;
        }

        @Override
        public List<String> getImgsPath() {
            return null;
        }
    }

    /**
     * The fixed earliest timestamp requests the update list from the beginning. Each non-empty
     * path goes to caseImgs if it contains "case", else to produceImgs if it contains "product",
     * else nowhere. A path containing both words is counted only as a case. The lists are appended
     * to, not cleared, and this runs only from onCreate.
     */
    private void getImgUpdate() {
        CacheManager.getInstance().getImgUpdate("1970-01-01 00:00:00", new JsonCallback<BaseRespone<ListBean<Img>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<Img>>> response) {
                ListBean<Img> listBean = response.body().data;
                if (listBean != null) {
                    if (listBean.getList() != null) {
                        for (Img bean : listBean.getList()) {
                            if (TextUtils.isEmpty(bean.img_path)) {
                                continue;
                            }
                            if (bean.img_path.contains("case")) {
                                caseImgs.add(bean);
                                continue;
                            }
                            if (bean.img_path.contains("product")) {
                                produceImgs.add(bean);
                            }

                        }
                    }
                }

            }
        });
    }

    /**
     * The fraction is computed in float and then truncated. For example, 3 of 8 gives 37.5, which
     * becomes "37". down is only reached with a non-empty list, so max is never 0 here.
     */
    private String getProgress(int val, int max) {
        int i = (int) ((float) val / max * 100);
        return String.valueOf(i);
    }

    /**
     * The shared CacheManager is reset with clear() and setStop(false) and given this screen's
     * callback before cacheImgAll starts. The callback hops to the UI thread before touching
     * views. Code 200 carries the count done so far: when it equals num the pop closes, and the
     * label and donut progress are updated from that count. Any other code shows "缓存失败" and closes
     * the pop.
     */
    private void down(List<? extends CacheImg> imgs, final int num, String path) {
        CacheManager.getInstance().clear();
        CacheManager.getInstance().setStop(false);
        CacheManager.getInstance().setCallback(new BaseCallback() {
            @Override
            public void callback(final int code, final Object object) {
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int data = (int) object;
                            if (data == num) {
                                mDownloadPop.dismiss();
                            }
                            if (type == CASE) {
                                mTvCacheCase.setText(String.format("已缓存：%d", FileUtils.getFileNums(Constants.SDCARD_CASE_PATH)));
                            } else {
                                mTvCacheProduce.setText(String.format("已缓存：%d", FileUtils.getFileNums(Constants.SDCARD_PRODUCT_PATH)));
                            }
                            mDownloadPop.getmDonutProgress().setDonut_progress(getProgress(data, num));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("缓存失败");
                            mDownloadPop.dismiss();
                        }
                    });
                }
            }
        });
        CacheManager.getInstance().cacheImgAll(imgs, path);
    }

    private void showDownLoadPop() {
        if (mDownloadPop == null) {
            mDownloadPop = new DownloadPop(this);
        }
        // Outside touches are turned off so the progress pop cannot be dismissed while caching is
        // running.
        mDownloadPop.setOutsideTouchable(false);
        mDownloadPop.showCenter(getWindow().getDecorView());
    }

    private void dismissDownLoadPop() {
        if (mDownloadPop != null) {
            mDownloadPop.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // CacheManager is a singleton holding a callback that references this activity. Stopping
        // it and nulling the callback keep late download results from touching the views of a
        // destroyed screen.
        CacheManager.getInstance().setStop(true);
        CacheManager.getInstance().setCallback(null);
        dismissDownLoadPop();
        super.onDestroy();
    }


    private void Quit() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定退出登录？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Every tracked activity is closed first, then LoginActivity2 is started with
                    // CLEAR_TOP and this screen finishes.
                    AppApplication.getInstance().closeAllActivity();
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(SettingActivity.this,
                            LoginActivity2.class);
                    startActivity(intent);
                    finish();
                })
                .create().show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setting is saved under the same key that initView reads to restore the switch.
        AppApplication.getInstance().getSpUtils().putBoolean("sp_arg_auto_cache", isChecked);
    }
}
