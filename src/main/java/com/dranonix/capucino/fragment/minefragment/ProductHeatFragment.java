/*
 * Shows a ranked list of products from MineManager.getProductRanking, one row each with a rank
 * badge or number, model number, product name, click count and preview image. The first load in
 * onActivityCreated and every swipe refresh go through onRefresh to initDatas. The request's
 * onFinish stops the swipe spinner whether the request succeeded or failed. Tapping a row opens
 * ProductDetailActivity with the product's id under "PRODUCT_ID".
 */
package com.dranonix.capucino.fragment.minefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.fragment.ListFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;

import java.util.List;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class ProductHeatFragment extends ListFragment implements BaseQuickAdapter.OnItemClickListener {


    public ProductHeatFragment() {
    }

    public static ProductHeatFragment newInstance() {
        return new ProductHeatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    private BaseViewAdapter<Products> mAdapter;

    private ImgGlideLoader imgGlideLoader;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefresh();
    }



    /**
     * Replaces the rows only when the response has data and a non-empty list. A null data object
     * or an empty list keeps the rows already shown.
     */
    public void initDatas() {

        MineManager.getInstance().getProductRanking(new JsonCallback<BaseRespone<ListBean<Products>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<Products>>> response) {

                ListBean<Products> listBean = response.body().data;
                if (listBean != null) {
                    List<Products> products = listBean.getList();
                    if (products.size() > 0) {
                        mAdapter.setNewData(products);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    @Override
    protected void initView(RecyclerView recyclerView) {
        imgGlideLoader = new ImgGlideLoader();
        // The rank comes from the adapter position, so the server's order is the ranking.
        // Positions 0 to 2 get a medal background and no text. Later rows show position + 1, for
        // example "4" at position 3, and clear the background a recycled medal row may still
        // carry.
        mAdapter = new BaseViewAdapter<Products>(R.layout.item_case_haat) {
            @Override
            protected void convert(BaseViewHolder helper, Products item) {

                TextView tvNum = helper.getView(R.id.tv_num);
                if (helper.getPosition() == 0) {
                    tvNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_first2x));
                    tvNum.setText("");
                } else if (helper.getPosition() == 1) {
                    tvNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_second2x));
                    tvNum.setText("");
                } else if (helper.getPosition() == 2) {
                    tvNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_thied2x));
                    tvNum.setText("");
                } else {
                    tvNum.setText(String.valueOf(helper.getPosition() + 1));
                    tvNum.setBackground(null);
                }


                helper.setText(R.id.tv_name, StringUtils.null2Length0(item.getModel_number()));
                helper.setText(R.id.tv_type, StringUtils.null2Length0(item.getProduct_name()));
                // Formatting with "%s" turns the click count into a String whatever its type, so
                // the view shows the value as text.
                helper.setText(R.id.tv_click, String.format("%s", item.getClick_num()));

                ImageView ivLogo = helper.getView(R.id.iv_preview);
                imgGlideLoader.dispalyImg(getActivity(), ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW),
                        ivLogo);
            }
        };
        // A single-column list with the app's divider drawable between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ItemDividerDecoration itemDecoration = new ItemDividerDecoration(mContext);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.drawable_itemdecoration));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }


    @Override
    public void onRefresh() {
        initDatas();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Products product = mAdapter.getItem(position);
        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        intent.putExtra("PRODUCT_ID", product.getId());
        startActivity(intent);
    }
}
