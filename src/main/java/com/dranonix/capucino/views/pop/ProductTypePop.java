/*
 * Two-level picker popup: a grid of top-level product types and, after one is tapped, a grid of
 * that type's sub-products, with a shared "all" row that selects the whole current level. Tapping
 * a type stores its id, title and preview image and swaps in the sub-product grid; tapping a
 * sub-product or the all row reports through onDefine and closes. typeSelectIndex and
 * productSelectIndex remember the highlighted rows so both convert methods and
 * resetItemCheckStatus agree on which row is selected, while the all row's label text tells
 * onClick which level is showing. The type list is fetched once and kept in productTypes.
 */
package com.dranonix.capucino.views.pop;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CaseAttrBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.ProductType;

import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public abstract class ProductTypePop extends BasePop implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewProduct;
    private SimpleAdapter<ProductType> mTypeAdapter;
    private BaseViewAdapter<ProductType> mProductAdapter;
    private List<ProductType> productTypes;
    private TextView cbCheckAll;
    private TextView cbCheckAllEn;
    private LinearLayout layoutCheckAll;
    private Button btn_back;
    /**
     * Together with title and imgUrl, this holds the chosen type; the all row reports it at
     * sub-product level and a sub-product's title is prefixed with it.
     */
    private String type_id = "";
    private String title = "";
    private Object imgUrl = null;
    private int typeSelectIndex = -1; // 顶级选中的索引
    private int productSelectIndex = -1; // 子级选中的索引
    private List<CaseAttrBean> caseAttrBeanList;
    private ImgGlideLoader loader = new ImgGlideLoader();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                btn_back.setVisibility(View.GONE);
                // Going back keeps the type highlight; the all row is marked selected only when no
                // type has been picked.
                resetAllCheckStatus(typeSelectIndex == -1 ? true : false);
                setTypeRvVisible(false);
                // The sub-product highlight is forgotten so a later rebind of the product grid
                // shows no row selected.
                productSelectIndex = -1;
                cbCheckAll.setText("全部系列");

                break;
            case R.id.layout_all:
                resetAllCheckStatus(true);
                // The label doubles as level state: "全部系列" means the type grid is showing,
                // otherwise a type's products are. At type level it clears the type choice and
                // reports an empty id with the title "全部"; at product level it reports the stored
                // type itself.
                if (cbCheckAll.getText().equals("全部系列")) {
                    if (typeSelectIndex != -1) {
                        resetItemCheckStatus(mTypeAdapter, typeSelectIndex, -1);
                    }
                    typeSelectIndex = -1;
                    onDefine("", "全部", null);
                } else {
                    if (productSelectIndex != -1) {
                        resetItemCheckStatus(mProductAdapter, productSelectIndex, -1);
                    }
                    productSelectIndex = -1;
                    onDefine(type_id, title, imgUrl);
                }
                dismiss();
                break;
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // One listener serves both grids; the branch is chosen by whether the clicked adapter is a
        // SimpleAdapter, which the type grid is.
        ProductType item = (ProductType) adapter.getItem(position);
        resetAllCheckStatus(false);
        if (adapter instanceof SimpleAdapter) {
            resetItemCheckStatus(adapter, typeSelectIndex, position);
            this.typeSelectIndex = position;// 记录索引
            this.type_id = item.getId();
            this.imgUrl = ApiManager.createImgURL(item.getImg_path(), ApiManager.IMG_PERVIEW);
            this.title = item.getType_name();
            cbCheckAll.setText("全部产品");
            btn_back.setVisibility(View.VISIBLE);
            // Sub-products come from the tapped type's own slist, so no request is made here.
            mProductAdapter.setNewData(item.getSlist());
            recyclerViewProduct.setAdapter(mProductAdapter);
            setTypeRvVisible(true);

        } else {
            resetItemCheckStatus(adapter, productSelectIndex, position);
            this.productSelectIndex = position; // 记录索引
            // Example: type "A" followed by product "B" reports the title "A/B" with the type's
            // preview image.
            onDefine(item.getId(), title + "/" + item.getType_name(), imgUrl);
            dismiss();
        }
    }

    // 重置选中item状态
    private void resetItemCheckStatus(BaseQuickAdapter adapter, int lastIndex, int newIndex) {
        // Only rows that currently have a bound view are updated, since the null checks skip the
        // others; rows bound later get their state from convert comparing against the stored
        // index. Passing -1 for either index skips that side.
        if (lastIndex != -1) {
            TextView nameTv = (TextView) adapter.getViewByPosition(lastIndex, R.id.tv_product_name);
            if (nameTv != null) nameTv.setSelected(false);
            TextView enTv = (TextView) adapter.getViewByPosition(lastIndex, R.id.tv_product_name_en);
            if (enTv != null) enTv.setSelected(false);
        }
        if (newIndex != -1) {
            TextView nameTv = (TextView) adapter.getViewByPosition(newIndex, R.id.tv_product_name);
            if (nameTv != null) nameTv.setSelected(true);
            TextView enTv = (TextView) adapter.getViewByPosition(newIndex, R.id.tv_product_name_en);
            if (enTv != null) enTv.setSelected(true);
        }
    }

    private void resetAllCheckStatus(boolean status) {
        // The all row is three views whose selected state always moves together.
        cbCheckAll.setSelected(status);
        cbCheckAllEn.setSelected(status);
        layoutCheckAll.setSelected(status);
    }

    public abstract void onDefine(String str, String str2, Object img_url);

    private void setTypeRvVisible(boolean status) {
        // Exactly one of the two grids is visible at a time: true shows the sub-products, false
        // the types.
        recyclerViewProduct.setVisibility(status ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    protected ProductTypePop(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.layout_pop_product_type, null);
        cbCheckAll = view.findViewById(R.id.cb_all);
        cbCheckAllEn = view.findViewById(R.id.cb_all_en);
        layoutCheckAll = view.findViewById(R.id.layout_all);
        cbCheckAll.setText("全部系列");
        layoutCheckAll.setOnClickListener(this);
        btn_back = view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        recyclerViewProduct = view.findViewById(R.id.recyclerView_product);
        recyclerViewProduct.setLayoutManager(new GridLayoutManager(mContext, 2));

        // request runs at construction, so the type list starts loading as soon as the popup is
        // built and the adapters must already exist.
        initAdapter();
        setContentView(view);
        request();
    }

    private void initAdapter() {
        mTypeAdapter = new SimpleAdapter<ProductType>(R.layout.item_products) {
            @Override
            protected void convert(BaseViewHolder helper, ProductType item) {
                helper.setText(R.id.tv_product_name, item.getType_name());

                ImageView iv_bg = helper.getView(R.id.iv_bg);
                helper.setText(R.id.tv_product_name_en, item.getType_name_en());
                loader.dispalyImg(mContext, ApiManager.createImgURL(item.getImg_path(), ApiManager.IMG_PERVIEW), iv_bg);
                // Selection is reapplied on every bind so a recycled view never carries another
                // row's highlight.
                boolean selected = helper.getAdapterPosition() == typeSelectIndex;
                helper.getView(R.id.tv_product_name).setSelected(selected);
                helper.getView(R.id.tv_product_name_en).setSelected(selected);
            }
        };

        Space space = new Space(mContext);
        space.setLayoutParams(new ViewGroup.LayoutParams(1, ConvertUtils.dp2px(15, mContext)));
        recyclerView.setAdapter(mTypeAdapter);
        mTypeAdapter.setOnItemClickListener(this);
        // Binding the adapter to its RecyclerView is what lets getViewByPosition find row views
        // later in resetItemCheckStatus.
        mTypeAdapter.bindToRecyclerView(recyclerView);

        mProductAdapter = new BaseViewAdapter<ProductType>(R.layout.item_products) {
            @Override
            protected void convert(BaseViewHolder helper, ProductType item) {
                helper.setText(R.id.tv_product_name, item.getType_name());
                helper.setText(R.id.tv_product_name_en, item.getType_name_en());
                ImageView iv_bg = helper.getView(R.id.iv_bg);
                loader.dispalyImg(mContext, ApiManager.createImgURL(item.getImg_path(), ApiManager.IMG_PERVIEW), iv_bg);
                // A rebound row is highlighted only at the remembered product position.
                boolean selected = helper.getAdapterPosition() == productSelectIndex;
                helper.getView(R.id.tv_product_name).setSelected(selected);
                helper.getView(R.id.tv_product_name_en).setSelected(selected);
            }
        };
        recyclerViewProduct.setAdapter(mProductAdapter);
        mProductAdapter.setOnItemClickListener(this);
        mProductAdapter.bindToRecyclerView(recyclerViewProduct);
    }

    public void request() {
        // Returns the popup to the type level with the all row unselected; the type highlight
        // index is kept. Types are fetched only while productTypes is null, so later calls reuse
        // the cached list.
        title = "";
        imgUrl = "";
        cbCheckAll.setText("全部系列");
        resetAllCheckStatus(false);
        btn_back.setVisibility(View.GONE);
        setTypeRvVisible(false);
        if (productTypes == null) {
            ProductManager.getInstance().getProductType(new DialogCallback<BaseRespone<ListBean<ProductType>>>((Activity) mContext) {
                @Override
                public void onSuccess(Response<BaseRespone<ListBean<ProductType>>> response) {

                    ListBean<ProductType> productTypeListBean = response.body().data;
                    productTypes = productTypeListBean.getList();
                    if (productTypes != null)
                        mTypeAdapter.setNewData(productTypes);
                }
            });
        } else {
            mTypeAdapter.setNewData(productTypes);

        }
    }


    @Override
    public void showAsDropDown(View view) {
        super.showAsDropDown(view);
    }

}
