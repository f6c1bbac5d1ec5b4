/*
 * Shows the user's favorite products in a two-column grid; the base class calls `onSearch` with a
 * key. Results replace the adapter data, or the grid is cleared and the empty view shown. Tapping
 * a product opens its detail screen.
 */
package com.dranonix.capucino.activity.product;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.FavoriteActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import java.util.List;

import org.ql.bundle.utils.ConvertUtils;

public class ProductFavoriteActivity extends FavoriteActivity<Products> {

    @Override
    protected void onSearch(String key) {
        ProductManager.getInstance().getProductFav(key, new DialogCallback<BaseRespone<ListBean<Products>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<Products>>> response) {
                ListBean<Products> data = response.body().data;
                // A null body, a null list and an empty list are all handled the same way: the
                // grid is cleared and the empty view is set.
                if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                    List<Products> list = data.getList();
                    getAdapter().setNewData(list);
                } else {
                    getAdapter().setNewData(null);
                    getAdapter().setEmptyView(getEmptyView());
                }
            }
        });
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        // A 3dp gap between grid cells.
        return new GridDividerItemDecoration(ConvertUtils.dp2px(3, this));
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        // Two columns per row.
        return new GridLayoutManager(this, 2);
    }

    @Override
    protected BaseViewAdapter<Products> setAdapter() {
        return new BaseViewAdapter<Products>(R.layout.item_product) {
            @Override
            protected void convert(BaseViewHolder helper, Products item) {
                ImageView mIvFavorite = helper.getView(R.id.iv_favorite);
                // Every item here is a favorite, so the heart is always drawn as selected without
                // reading `is_fav`.
                mIvFavorite.setSelected(true);

                helper.setText(R.id.tv_name, item.getModel_number());
                // The card shows the model number and the bilingual type name joined by a space.
                helper.setText(R.id.tv_type, item.getType_name() + " " + item.getType_name_en());
                displayImg(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW), helper.getView(R.id.iv_img));
            }
        };
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        Intent intent = new Intent(ProductFavoriteActivity.this, ProductDetailActivity.class);
        Products item = getAdapter().getItem(i);
        // Only `PRODUCT_ID` is passed, so the detail screen opened from here has no record id and
        // hides its remark button.
        intent.putExtra(ProductDetailActivity.PRODUCT_ID, item.getId());
        startActivity(intent);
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
