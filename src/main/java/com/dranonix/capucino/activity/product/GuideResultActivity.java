/*
 * Shows a two-column grid of products fetched through ProductManager.getPushProduct with the
 * string passed in the launching intent under "arg_attr", and opens ProductDetailActivity for a
 * tapped item. onCreate reads the extra, then initView builds the list and its adapter, then
 * initData sends the request. The response body goes straight into the adapter's onLoadMore. The
 * adapter's request hook calls initData again, so every later load request reaches the server with
 * the same arguments.
 */
package com.dranonix.capucino.activity.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.LoadMoreAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import org.ql.bundle.utils.ConvertUtils;

public class GuideResultActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private ImageView mIvBack;
    private RecyclerView mRecyclerView;
    private LoadMoreAdapter<Products> adapter;
    private String extra;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_result);
        // Read before initData runs, since every request sends this value; it is null if the
        // launching intent did not set the extra.
        extra = getIntent().getStringExtra("arg_attr");
        // initView must come first, because the callback in initData writes into adapter, which
        // only exists once initView has run.
        initView();
        initData();
    }


    private void initData() {
        // The arguments 1 and 30 are fixed, so each call asks for the same data, including calls
        // made from the adapter's request hook; DialogCallback is given this activity as its
        // context.
        ProductManager.getInstance().getPushProduct(extra, 1, 30, new DialogCallback<BaseRespone<ListBean<Products>>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<ListBean<Products>> data = (BaseRespone<ListBean<Products>>) response.body();
                adapter.onLoadMore(data);
            }
        });
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mIvBack.setOnClickListener(new OnBackClickListener());
        adapter = new LoadMoreAdapter<Products>(this, R.layout.item_product) {
            @Override
            public void request() {
                initData();
            }


            @Override
            protected void convert(BaseViewHolder helper, Products item) {
                ((ImageView) helper.getView(R.id.iv_favorite)).setSelected(item.isFav());
                helper.setText(R.id.tv_name, item.getModel_number());
                helper.setText(R.id.tv_type, item.getProduct_name());
                displayImg(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW), helper.getView(R.id.iv_img));
            }

            @Override
            public SwipeRefreshLayout bindRefreshLayout() {
                // Returning null binds no pull-to-refresh layout to the adapter, because this
                // screen has no SwipeRefreshLayout.
                return null;
            }
        };
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Gaps of 3 dp in each direction, converted to pixels for the current device, are drawn in
        // white between grid cells.
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(3, this), ConvertUtils.dp2px(3, this), Color.WHITE));
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // The item is read through the listener's raw BaseQuickAdapter parameter, so it has to be
        // cast to Products.
        intent.putExtra("PRODUCT_ID", ((Products) adapter.getItem(position)).getId());
        startActivity(intent);
    }
}
