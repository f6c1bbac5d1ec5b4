/*
 * Shows one case: it loads the case by caseID from the server, or from the local cache when the
 * host can't be resolved, then fills the header, a list of attribute and parameter rows, a
 * related-product list and an image banner. The banner page last selected, held in
 * pageSelectIndex, decides which case image the "single image" record and the related-product
 * popup use. Toolbar clicks toggle the favourite, fetch share data and open the share screen, open
 * the remark popup when a record id was passed, or save the whole case or the current image to the
 * visit record with a typed remark. Handlers that need the loaded case check casesBean, and the
 * rest work from caseID, which initData reads before the load starts.
 */
package com.dranonix.capucino.activity.cases;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.ImageViewActivity;
import com.dranonix.capucino.activity.ShareActivity;
import com.dranonix.capucino.activity.img.PerviewPictureActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CacheManager;
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.manager.OfflineFavManager;
import com.dranonix.capucino.manager.RecordManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.FooterImage;
import com.dranonix.capucino.model.FootersBean;
import com.dranonix.capucino.model.ShareBean;
import com.dranonix.capucino.utils.CommonDialogBuilder;
import com.dranonix.capucino.views.MyBanner;
import com.dranonix.capucino.views.pop.RelatedProductWindow;
import com.dranonix.capucino.views.pop.RemarkPop;
import com.dranonix.capucino.views.pop.SharePop;
import com.willy.ratingbar.ScaleRatingBar;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.SpUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;
import org.ql.bundle.views.BottomSheet.AlertView;

public class CasesDetailActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Intent extra keys read in initData; CasesFavoriteActivity uses CASES_ID to open this screen.
     */
    public static final String CASES_ID = "CasesID";
    public static final String RECORD_ID = "RECORD_ID";
    public static final String IMG_ID = "IMG_ID";

    private RecyclerView mDtlRecyclerView, mRelatedProductRv;
    private BaseViewAdapter<NameValueBean> mAdapter;
    private BaseViewAdapter<CasesBean.ProductListBeanX> productListAdapter;
    private String caseID, recordID;

    private ImageView mIvBack;
    private ImageView mIvSearch;
    private ImageView mIvFavorite;
    private ImageView mIvShare;
    private TextView mTvName;
    private TextView mTvAddress;
    private ScaleRatingBar mSrScore;
    private TextView mTvIntroduction;
    private NestedScrollView mNestedScrollView;
    private CasesBean casesBean;
    private RemarkPop remarkPop;
    private TextView iv_remark;
    private SharePop sharePop;
    private RelatedProductWindow relatedProductWindow;
    private MyBanner banner;
    /**
     * Banner image paths, added in the order of getCase_img, so banner position i shows case image
     * i; the full-screen preview gets this same list.
     */
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Index of the banner page last selected, 0 until the user swipes; it indexes getCase_img in
     * the alert and the related-product popup.
     */
    private int pageSelectIndex = 0;
    private String imgID;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cases_detail);
        changeStatusBarTextColor(true);
        // initView must run first, because initData changes iv_remark and its callbacks fill
        // mAdapter and productListAdapter, and all of these are created in initView.
        initView();
        initData();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    /**
     * Reads the extras, then loads the case. casesBean stays null until a callback binds it, so
     * click handlers that need it do nothing before then, and the others use caseID.
     */
    private void initData() {
        caseID = getIntent().getStringExtra(CASES_ID);
        recordID = getIntent().getStringExtra(RECORD_ID);
        imgID = getIntent().getStringExtra(IMG_ID);
        // The remark button appears only when a non-empty record id was passed in.
        if (TextUtils.isEmpty(recordID)) {
            iv_remark.setVisibility(View.GONE);
        } else {
            iv_remark.setVisibility(View.VISIBLE);
        }
        CasesManager.getInstance().getCaseInfo(caseID, new DialogCallback<BaseRespone<CasesBean>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<CasesBean> result = (BaseRespone<CasesBean>) response.body();
                casesBean = result.data;
                bindData();
            }
            @Override
            public void onError(Response<BaseRespone<CasesBean>> response) {
                Throwable e = response.getException();
                // Only a failure whose message contains "Unable to resolve host", the usual
                // Android error when there is no network, falls back to the cached case; any other
                // error goes to the default handling.
                if (e != null && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Unable to resolve host")) {
                    casesBean = CacheManager.getInstance().getCasesLocal(caseID);
                    if (casesBean != null) {
                        bindData();
                    } else {
                        // The cache has no copy of this case, so the error is handled as if there
                        // were no fallback.
                        super.onError(response);
                    }
                } else {
                    super.onError(response);
                }
            }
        });
    }

    /**
     * Requires casesBean to be non-null. getAttrs is iterated directly, so it must be a list. A
     * case read back from the cached list has no parameters or images, and shows none.
     */
    private void bindData() {
        mTvAddress.setText(casesBean.getAddress());
        mTvName.setText(casesBean.getCase_name());
        mSrScore.setRating(NumberUtils.str2Float(casesBean.getStar()));
        mTvIntroduction.setText(casesBean.getContent());
        setCaseFav(casesBean.getIs_fav());
        List<NameValueBean> listNameValue = new ArrayList<>();
        // Each attribute becomes one row whose value joins its sub-attribute names with "、", for
        // example sub-attributes A and B build "A、B、" and the last character is cut to give "A、B";
        // an attribute with no sub-attributes gets "".
        for (CasesBean.AttrsBean bean : casesBean.getAttrs()) {
            StringBuilder builder = new StringBuilder();
            for (CasesBean.AttrsBean.SattrDataBean sattrBean : bean.getSattr_data()) {
                builder.append(sattrBean.getAttr_name()).append("、");
            }
            listNameValue.add(new NameValueBean(bean.getAttr_name(), builder.length() > 0 ?
                    builder.substring(0, builder.length() - 1) : ""));
        }
        // Parameter rows go after all attribute rows in the same list, and a null parameter list
        // adds nothing.
        if (casesBean.getParam_list() != null) {
            for (CasesBean.ParamListBean bean : casesBean.getParam_list()) {
                listNameValue.add(new NameValueBean(bean.getParam_name(), bean.getParam_value()));
            }
        }
        mAdapter.setNewData(listNameValue);
        // The bottom list shows the case-level product list, while the popup in
        // showRelatedProductPop uses the products of the current image.
        productListAdapter.setNewData(casesBean.getProduct_list());
        //展示案例轮播图
        ApiManager api = new ApiManager();
        if (casesBean.getCase_img() != null) {
            for (CasesBean.CaseImgBean bean : casesBean.getCase_img()) {
                urls.add(api.getImgPath(bean.getImg_path(), Constants.SDCARD_CASE_PATH));
            }
        }
        // The banner is set up and started only when at least one image path was added; with none
        // it is left alone.
        if (urls.size() > 0){
            banner.setImages(urls);
            banner.start();
        }

    }

    private void initView() {
        mNestedScrollView = findViewById(R.id.NestedScrollView);
        mIvBack = findViewById(R.id.iv_back);
        mIvSearch = findViewById(R.id.iv_search);
        mIvFavorite = findViewById(R.id.iv_favorite);
        mIvShare = findViewById(R.id.iv_share);
        mTvName = findViewById(R.id.tv_name);
        mTvAddress = findViewById(R.id.tv_address);
        mSrScore = findViewById(R.id.sr_score);
        mTvIntroduction = findViewById(R.id.tv_introduction);
        mDtlRecyclerView = findViewById(R.id.dtl_recyclerView);
        iv_remark = findViewById(R.id.iv_remark);

        mDtlRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds 10dp below every row of the detail list, converted to pixels for the device
        // density.
        mDtlRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = ConvertUtils.dp2px(10, CasesDetailActivity.this);
            }
        });
        // 设置适配器
        mDtlRecyclerView.setAdapter(mAdapter = new BaseViewAdapter<NameValueBean>(R.layout.item_cases_detail) {
            @Override
            protected void convert(BaseViewHolder helper, NameValueBean item) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_value, item.getValue());
            }
        });

        mRelatedProductRv = findViewById(R.id.related_product_rv);
        mRelatedProductRv.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, this list moves with the outer NestedScrollView rather than
        // scrolling on its own.
        mRelatedProductRv.setNestedScrollingEnabled(false);
        mRelatedProductRv.setAdapter(productListAdapter = new BaseViewAdapter<CasesBean.ProductListBeanX>(R.layout.item_related_product) {
            @Override
            protected void convert(BaseViewHolder helper, CasesBean.ProductListBeanX item) {
                helper.setText(R.id.tv_product, item.getModel_number());
            }
        });
        productListAdapter.setOnItemClickListener(this);

        mDtlRecyclerView.setNestedScrollingEnabled(false);

        banner = findViewById(R.id.banner);
        banner.setBannerStyle(2);
        banner.setImageLoader(new ImgGlideLoader());
        // Auto-play is off, so pages change only when the user swipes, and pageSelectIndex always
        // matches the image on screen.
        banner.isAutoPlay(false);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Opens the full-screen preview at the clicked position, with every banner path so
                // the user can page through all of them.
                PerviewPictureActivity.showMoreImageView(CasesDetailActivity.this.mActivity, urls, position);
            }
        });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected page matters; the other two callbacks are empty.
                pageSelectIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mIvBack.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        mIvFavorite.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        iv_remark.setOnClickListener(this);
        findViewById(R.id.tv_related_product).setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.iv_search:
                // 判断是否开启进店记录
                if (TextUtils.isEmpty(RecordManager.getInstance().getRecord_id()) && TextUtils.isEmpty(RecordManager.getInstance().getToken())) {
                    ToastUtils.showToast("请先开启进店记录");
                    return;
                }
                showAlert();
                break;
            case R.id.iv_favorite:
                caseFavorite();
                break;
            case R.id.iv_share:
                shareCase();
                break;
            case R.id.iv_remark:
                showRemark();
                break;
            case R.id.tv_related_product:
                showRelatedProductPop();
                break;
            default:
                break;
        }
    }

    private void showRemark() {
        // A new popup is built on every click unless one is already showing, which stops two
        // popups from stacking. The same "2" code is passed to the beans in addCustomerFooter.
        if (remarkPop != null && remarkPop.isShowing()) return;
        remarkPop = new RemarkPop(this, caseID, "2", recordID, "");
        remarkPop.show(getWindow().getDecorView());
    }

    /**
     * Built once and reused, so its listener reads casesBean and pageSelectIndex when an item is
     * clicked, not when the sheet is created.
     */
    AlertView alertView;
    private void showAlert() {
        if (alertView == null) {
            int colorFullScreen = getResources().getColor(R.color.colorPrimaryDark2);
            alertView = new AlertView(colorFullScreen, colorFullScreen,
                    "选择记录内容", null, "取消", null, new String[]{"单张图片", "整套案例"}, this, AlertView.Style.ActionSheet,
                    new org.ql.bundle.views.BottomSheet.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // The first option records the image on the current page. For example,
                            // with 3 images and pageSelectIndex 2 it sends the id of
                            // getCase_img().get(2). If the case isn't loaded, or the index is past
                            // the end (with 0 images, 0 <= 0 is true), it returns silently.
                            if (position == 0) {
                                List<CasesBean.CaseImgBean> caseImg = casesBean == null ? null : casesBean.getCase_img();
                                if (caseImg == null || caseImg.size() <= pageSelectIndex) {
                                    return;
                                }
                                String imgID = caseImg.get(pageSelectIndex).getId();
                                showAddRemarkDialog(imgID);
                                return;
                            }
                            if (position == 1) {
                                // An empty id makes addCustomerFooter record the whole case; any
                                // other position does nothing.
                                showAddRemarkDialog("");
                            }
                        }
                    }
            );
        }
        alertView.show();
    }
    CommonDialogBuilder remarkDialog;
    // 当前备注对应的图片ID，为空时记录整套案例
    private String remarkImgID;
    private void showAddRemarkDialog(final String imgID) {
        // The OK listener is registered only once, so it reads this field rather than the
        // parameter; that way a reused dialog submits the id from the latest call, not the first.
        remarkImgID = imgID;
        if (remarkDialog == null) {
            remarkDialog = new CommonDialogBuilder();
            remarkDialog.createDialog(this, R.layout.dialog_add_remark, 0f, 0f, Gravity.CENTER);
            remarkDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remarkDialog.cancle();
                }
            });
            remarkDialog.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remarkDialog.cancle();
                    // The dialog is closed first, then the trimmed text is sent with the id saved
                    // for this opening.
                    String remark = ((EditText)remarkDialog.getView(R.id.et_text)).getText().toString().trim();
                    addCustomerFooter(remarkImgID,remark);
                }
            });
        }else{
            remarkDialog.showDialog();
        }

    }

    private void addCustomerFooter(String imgID, String remark) {
        List<FootersBean> listCase = new ArrayList<>();
        List<FooterImage> listImg = new ArrayList<>();

        // Only one of the two lists gets an entry: an empty imgID adds a case entry, and any other
        // id adds an image entry tied to caseID.
        if (TextUtils.isEmpty(imgID)) {
            listCase.add(new FootersBean("2", caseID));
        } else {
            listImg.add(new FooterImage(imgID, "2", caseID));
        }

        // The entry is attached to the current record id held by RecordManager.
        MineManager.getInstance().addCustomerFooter(RecordManager.getInstance().getRecord_id(), listCase, listImg,
                remark,
                new DialogCallback<Void>(this) {
                    @Override
                    public void onSuccess(Response response) {
                        showTipWindow("已记录");
                    }

                    @Override
                    public void onError(Response<Void> response) {
                        Throwable e = response.getException();
                        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                            String result = e.getMessage();
                            // When the host can't be resolved, the case id is queued in
                            // RecordManager and the same tip as a success is shown. A failure with
                            // no message shows nothing.
                            if (result.contains("Unable to resolve host")) {
                                RecordManager.getInstance().addCaseFooterList(caseID);
                                showTipWindow("已记录");
                            } else {
                                showTipDialog(result);
                            }
                        }
                    }
                });
    }

    /*相关产品*/
    private void showRelatedProductPop() {
        // The window is built once. A click on one of its products opens ProductDetailActivity
        // with that product's id in PRODUCT_ID.
        if (relatedProductWindow == null) {
            relatedProductWindow = new RelatedProductWindow(this) {
                @Override
                public void onProductClick(CasesBean.CaseImgBean.ProductListBean bean) {
                    Intent intent = new Intent(CasesDetailActivity.this, ProductDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", bean.getProduct_id());
                    startActivity(intent);

                }
            };
        }
        // The products come from the image on the current banner page. For example, on page 1 they
        // are getCase_img().get(1).getProduct_list(). When the case isn't loaded, the index is out
        // of range, or the list is null or empty, a toast is shown and the window stays hidden.
        List<CasesBean.CaseImgBean> caseImg = casesBean == null ? null : casesBean.getCase_img();
        if (caseImg == null || caseImg.size() <= pageSelectIndex) {
            ToastUtils.showToast("无相关产品");
            return;
        }

        CasesBean.CaseImgBean caseImgBean = caseImg.get(pageSelectIndex);
        List<CasesBean.CaseImgBean.ProductListBean> productList = caseImgBean.getProduct_list();
        if (productList == null || productList.isEmpty()) {
            ToastUtils.showToast("无相关产品");
            return;
        }

        relatedProductWindow.setData(productList);
        // The popup opens as a drop-down under the favourite icon.
        relatedProductWindow.showAsDropDown(mIvFavorite);
    }

    private void shareCase() {
        // Sharing needs the loaded case for its id, and the success handler reads its name and
        // content again; before the load finishes, a click does nothing.
        if (casesBean == null) return;
        CasesManager.getInstance().caseShare(casesBean.getId(),new DialogCallback<BaseRespone<ShareBean>>(this) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(Response response) {
                BaseRespone<ShareBean> bean = (BaseRespone<ShareBean>) response.body();
                ShareBean data = bean.data;
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("ShareBean", data);
                intent.putExtra("ShareName", casesBean.getCase_name());
                intent.putExtra("ShareContent", casesBean.getContent());
                startActivity(intent);
            }
        });
    }



    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showSharePop(ShareBean bean) {
        if (sharePop == null) {
            sharePop = new SharePop(this);
        }
        sharePop.setQRCodeUrl(bean, casesBean.getCase_name(), casesBean.getContent());
        sharePop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, Gravity.CENTER);
    }

    /**
     * Only 1 marks the icon as selected; any other value clears it.
     */
    private void setCaseFav(int isFav) {
        mIvFavorite.setSelected(isFav == 1);
    }

    //收藏
    private void caseFavorite() {
        // Uses caseID rather than casesBean, so it also works before the case loads. The returned
        // is_fav sets both the icon and the tip, so they always agree.
        OfflineFavManager.getInstance().caseFav(caseID,this, response -> {
            BaseRespone<CasesBean> body = response.body();
            CasesBean item = body.data;
            setCaseFav(item.getIs_fav());
            showTipWindow(item.getIs_fav() == 1? "已收藏": "已取消收藏");
        });
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position indexes productListAdapter, the only adapter that has this listener, and the
        // product's id and preview path go to ImageViewActivity with type 2.
        CasesBean.ProductListBeanX item = productListAdapter.getItem(position);
        startProductImgAct(item);
    }
    private void startProductImgAct(CasesBean.ProductListBeanX item) {
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.putExtra("imgID", item.getId());
        intent.putExtra("imgType", 2);
        intent.putExtra("imgPath", item.getPreview());
        startActivity(intent);
    }

    //分享回调
    @Override
    protected void onResume() {
        super.onResume();
        SpUtils sp = new SpUtils(AppApplication.getInstance().getApplicationContext());
        // When the stored "WeiXin" key holds the marker, it is cleared before the tip shows, so a
        // later resume doesn't show it again; an open share popup is closed too.
        if (sp.getString("WeiXin", "").equals("WeiXin")) {
            sp.put("WeiXin", "");
            if (sharePop != null) {
                sharePop.dismiss();
            }
            showTipWindow("分享成功");
        }
    }

    @Override
    protected boolean showRecordLayout() {
        return true;
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    /**
     * One row of the detail list: an attribute or parameter name and the text shown for it.
     */
    private class NameValueBean {
        String name;
        String value;

        public NameValueBean(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

}
