/*
 * Shows one product's details: name, type, description, a parameter list, an image banner and a
 * favorite state. These come from the server, or from the local cache when the host cannot be
 * resolved. Once the product has loaded, the screen offers sharing, marking as favorite, opening
 * related cases and attaching remarks or footer records to the current store-visit record. The
 * loaded product is kept in `products`, which stays null until a load succeeds. The click handlers
 * that need it do nothing while it is null, except the footer send reached through the remark
 * dialog.
 */
package com.dranonix.capucino.activity.product;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.ShareActivity;
import com.dranonix.capucino.activity.img.PerviewPictureActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CacheManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.manager.OfflineFavManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.manager.RecordManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.FootersBean;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.model.ShareBean;
import com.dranonix.capucino.utils.CommonDialogBuilder;
import com.dranonix.capucino.views.MyBanner;
import com.dranonix.capucino.views.pop.RemarkPop;
import com.dranonix.capucino.views.pop.SharePop;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.SpUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the product to load; `initData` reads it and passes it straight to the
     * product request.
     */
    public static final String PRODUCT_ID = "PRODUCT_ID";
    /**
     * Intent extra key for the store-visit record; when it is absent or empty, the remark button
     * stays hidden.
     */
    public static final String RECORD_ID = "RECORD_ID";
    private ImageView mIvBack;
    private ImageView mIvSearch;
    private ImageView mIvFavorite;
    private ImageView mIvShare;
    private TextView mTvName;
    private TextView mTvType;
    private TextView mTvIntroduction;

    private RecyclerView mDtlRecyclerView;
    private TextView mTvRelatedCases;

    private BaseViewAdapter<NameValueBean> mAdapter;
    private MyBanner banner;
    /**
     * Image paths built in `bindData`; the banner click listener hands this same list to the
     * picture preview.
     */
    private ArrayList<String> urls;

    /**
     * Null until the server or cache supplies a product; read by most click handlers and by the
     * dialog callbacks.
     */
    private Products products;
    private RemarkPop remarkPop;
    private SharePop sharePop;
    private String productID;

    private TextView iv_remark;
    private String recordID;
    /**
     * Created on the first search-button tap and reused afterwards, so its button listeners are
     * attached only once.
     */
    CommonDialogBuilder remarkDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        changeStatusBarTextColor(true);
        // Views and the adapter must exist before `initData`, because it sets the remark button's
        // visibility and `bindData` fills the adapter and banner.
        initView();
        initData();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initData() {
        productID = getIntent().getStringExtra(PRODUCT_ID);
        recordID = getIntent().getStringExtra(RECORD_ID);
        // The remark button is shown only for a non-empty `RECORD_ID`, so screens that pass only
        // `PRODUCT_ID` get no remark button.
        if (TextUtils.isEmpty(recordID)) {
            iv_remark.setVisibility(View.GONE);
        } else {
            iv_remark.setVisibility(View.VISIBLE);
        }

        ProductManager.getInstance().getProductInfo(productID, new DialogCallback<BaseRespone<Products>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<Products>> response) {
                BaseRespone<Products> body = response.body();
                products = body.data;
                bindData();
            }

            @Override
            public void onError(Response<BaseRespone<Products>> response) {
                Throwable exception = response.getException();
                // Only a host-resolution failure falls back to the cache; any other error, or an
                // exception without a message, goes to the default error handling.
                if (exception != null && !TextUtils.isEmpty(exception.getMessage()) && exception.getMessage().contains("Unable to resolve host")) {
                    // 无网络 加载本地
                    products = CacheManager.getInstance().getProductLocal(productID);
                    // When the cache also has nothing, the default error handling runs, the same
                    // as for a server error.
                    if (products != null) {
                        bindData();
                    } else super.onError(response);
                } else
                    super.onError(response);
            }
        });
    }

    /**
     * Fills every view from `products`; the caller must have set it to a non-null product first.
     */
    private void bindData() {
        mTvName.setText(products.getModel_number());
        mTvType.setText(products.getProduct_name() + " " + products.getProduct_name_en());
        mTvIntroduction.setText(products.getContent());
        // Favorite state is shown by the heart's selected flag, which is on only when `is_fav`
        // equals 1.
        setProductFav(products.getIs_fav());

        List<NameValueBean> list = new ArrayList<>();
        List<Products.ParamListBean> param_list = products.getParam_list();
        // Each server parameter becomes one row, keeping its order, e.g. two parameters give a
        // two-row list.
        for (Products.ParamListBean item : param_list) {
            NameValueBean entity = new NameValueBean(item.getParam_name(),
                    item.getParam_value());
            list.add(entity);
        }
        mAdapter.setNewData(list);

        ApiManager api = new ApiManager();
        urls = new ArrayList<>();
        List<Products.ProductImgBean> product_img = products.getProduct_img();
        for (Products.ProductImgBean p : product_img) {
            // Each image path is resolved through `ApiManager.getImgPath` together with the
            // product image directory on the SD card.
            urls.add(api.getImgPath(p.getImg_path(), Constants.SDCARD_PRODUCT_PATH));
        }

        // With no images the banner is neither given images nor started, so it shows nothing new.
        if (!urls.isEmpty()) {
            banner.setImages(urls);
            banner.start();
        }
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mIvFavorite = (ImageView) findViewById(R.id.iv_favorite);
        mIvShare = (ImageView) findViewById(R.id.iv_share);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvType = (TextView) findViewById(R.id.tv_type);
        mTvIntroduction = (TextView) findViewById(R.id.tv_introduction);
        mDtlRecyclerView = findViewById(R.id.dtl_recyclerView);
        mTvRelatedCases = findViewById(R.id.tv_related_cases);
        iv_remark = findViewById(R.id.iv_remark);

        mDtlRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDtlRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 10dp gap under every parameter row, including the last.
                outRect.bottom = ConvertUtils.dp2px(10, ProductDetailActivity.this);
            }
        });
        // The list does not take part in nested scrolling, so scroll gestures go to its parent.
        mDtlRecyclerView.setNestedScrollingEnabled(false);
        mDtlRecyclerView.setAdapter(mAdapter = new BaseViewAdapter<NameValueBean>(R.layout.item_product_detail) {
            @Override
            protected void convert(BaseViewHolder helper, NameValueBean item) {
                // Parameter names are padded by `getAlignText` so that two- and three-character
                // names line up.
                helper.setText(R.id.tv_name, getAlignText(item.getName()));
                helper.setText(R.id.tv_value, item.getValue());
            }
        });

        banner = (MyBanner) findViewById(R.id.banner);
        banner.setBannerStyle(2);
        banner.setImageLoader(new ImgGlideLoader());
        // Pages change only when the user swipes; they do not advance on their own.
        banner.isAutoPlay(false);
        banner.setIndicatorGravity(6);

        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // `position` indexes into `urls`, which `bindData` filled in the same order as the
                // banner images.
                PerviewPictureActivity.showMoreImageView(mActivity, urls, position);
            }
        });

        mIvBack.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        mIvFavorite.setOnClickListener(this);
        mTvRelatedCases.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        iv_remark.setOnClickListener(this);
    }

    /**
     * Spreads short names to a common width. A two-character name such as "AB" becomes "A
     * B" (eight spaces). A three-character name "ABC" becomes "A  B  C". Names of any other length
     * are returned unchanged, and null or empty input gives "".
     */
    private String getAlignText(String text) {
        if (TextUtils.isEmpty(text)) return "";
        String result = text;
        if (text.length() == 2) {
            //是2个字，变成3个字
            result = String.format("%s        %s", text.substring(0, 1), text.substring(1, 2));
        } else if (text.length() == 3) {
            result = String.format("%s  %s  %s", text.substring(0, 1), text.substring(1, 2), text.substring(2, 3));
        }
        return result;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.iv_favorite:
                productFavorite();
                break;
            case R.id.iv_remark:
                showRemark();
                break;
            case R.id.iv_search:
                // The remark dialog is allowed only when a record id or a token is present; with
                // both empty a toast is shown instead.
                if (TextUtils.isEmpty(RecordManager.getInstance().getRecord_id())
                        && TextUtils.isEmpty(RecordManager.getInstance().getToken())) {
                    ToastUtils.showToast("请先开启进店记录");
                    return;
                }
                //弹出添加备注对话框
                if (products == null) break;
                showAddRemarkDialog();
                break;
            case R.id.iv_share:
                shareCase();
                break;
            case R.id.tv_related_cases:
                if (products == null) break;
                Intent intent = new Intent(this, RelatedCasesActivity.class);
                // The case list is passed whole as a Serializable extra under the key
                // "RelatedCases".
                intent.putExtra("RelatedCases", (Serializable) products.getCase_list());
                startActivity(intent);
                break;
        }
    }

    /**
     * The first call builds the dialog and wires its buttons, and the dialog is expected to show
     * itself on creation. Later calls only show it again, so text typed earlier may still be in
     * the field.
     */
    private void showAddRemarkDialog() {
        if (remarkDialog != null) {
            remarkDialog.showDialog();
        } else {
            remarkDialog = new CommonDialogBuilder();
            remarkDialog.createDialog(this, R.layout.dialog_add_remark, 0, 0, Gravity.CENTER);
            remarkDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remarkDialog.cancle();
                }
            });
            remarkDialog.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed before its text is read; the trimmed text, possibly
                    // empty, is sent as the remark.
                    remarkDialog.cancle();
                    EditText et_text = (EditText) remarkDialog.getView(R.id.et_text);
                    String content = et_text.getText().toString().trim();
                    addCustomerFooter(content);
                }
            });
        }
    }

    private void addCustomerFooter(String remark) {
        List<FootersBean> footersBeans = new ArrayList<>();
        // Sends a single footer entry with type "1" for this product, attached to the current
        // record id.
        FootersBean footersBean = new FootersBean("1", products.getId());
        footersBeans.add(footersBean);
        MineManager.getInstance().addCustomerFooter(RecordManager.getInstance().getRecord_id(), footersBeans, null, remark, new DialogCallback<Void>(this) {
            @Override
            public void onSuccess(Response<Void> response) {
                showTipWindow("已记录");
            }

            @Override
            public void onError(Response<Void> response) {
                Throwable throwable = response.getException();
                if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                    String msg = throwable.getMessage();
                    // With no network the product id is queued in `RecordManager`, and the user
                    // sees the same tip as on success.
                    if (msg.contains("Unable to resolve host")) {
                        //无网络
                        RecordManager.getInstance().addProduceFooterList(products.getId());
                        showTipWindow("已记录");
                    } else {
                        // Other errors with a message show that message in a dialog; an error
                        // without a message shows nothing.
                        showTipDialog(msg);
                    }
                }
            }
        });
    }

    /**
     * 分享商品
     */
    private void shareCase() {
        if (products == null) return;
        // Asks the server for share data, then opens `ShareActivity` with it plus the product name
        // and content.
        ProductManager.getInstance().productShare(products.getId(), new DialogCallback<BaseRespone<ShareBean>>(this) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(Response<BaseRespone<ShareBean>> response) {
                ShareBean shareBean = response.body().data;
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("ShareBean", shareBean);
                intent.putExtra("ShareName", products.getProduct_name());
                intent.putExtra("ShareContent", products.getContent());
                startActivity(intent);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showSharePop(ShareBean shareBean) {
        if (sharePop == null) {
            sharePop = new SharePop(this);
        }
        sharePop.setQRCodeUrl(shareBean, products.getId(), products.getContent());
        sharePop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, Gravity.CENTER);
    }

    private void setProductFav(int isFav) {
        // Only the value 1 counts as a favorite; any other value clears the selected state.
        mIvFavorite.setSelected(isFav == 1);
    }

    private void productFavorite() {
        if (products == null) return;
        // `OfflineFavManager` toggles the favorite; its response carries the new `is_fav`, which
        // updates the heart and chooses the tip text.
        OfflineFavManager.getInstance().productFav(products.getId(), this, response -> {
            Products body = response.body().data;
            setProductFav(body.getIs_fav());
            showTipWindow(body.getIs_fav() == 1 ? "已收藏" : "已取消收藏");
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checks a one-time "WeiXin" flag in shared preferences. When it holds "WeiXin", it is
        // cleared so the success tip appears once per flag, any share popup is closed, and the tip
        // is shown.
        SpUtils spUtils = new SpUtils(AppApplication.getInstance().getApplicationContext());
        String str = spUtils.getString("WeiXin", "");
        if (str.equals("WeiXin")) {
            spUtils.put("WeiXin", "");
            if (sharePop != null) {
                sharePop.dismiss();
            }
            showTipWindow("分享成功");
        }
    }

    private void showRemark() {
        // A remark popup that is still showing is left alone; otherwise a new one is built each
        // time with the product id, type "1" and the record id.
        if (remarkPop != null && remarkPop.isShowing()) {
            return;
        }
        remarkPop = new RemarkPop(ProductDetailActivity.this, productID, "1", recordID, "");
        remarkPop.show(getWindow().getDecorView());
    }

    /**
     * One name/value row of the parameter list, built in `bindData` from the product's
     * `param_list`.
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

    @Override
    protected boolean showRecordLayout() {
        return true;
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }
}
