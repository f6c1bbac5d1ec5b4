/*
 * Shows a two-column grid of cases related to a product, taken from a list passed in the launching
 * intent under RELATED_CASES. onCreate builds the views before it loads the data, because initData
 * uses the adapter that initView creates. A missing or empty list shows a toast and the empty view
 * instead of the grid. Tapping a case opens CasesDetailActivity with that case's id.
 */
package com.dranonix.capucino.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.ToastUtils;

/**
 * 产品相关案例页面
 */
public class RelatedCasesActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Intent extra key: callers must put a Serializable List of Products.CaseLisBean under this
     * name.
     */
    public static final String RELATED_CASES = "RelatedCases";

    private RecyclerView mRecyclerView;

    private BaseViewAdapter<Products.CaseLisBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_cases);
        changeStatusBarTextColor(true);
        initView();
        // Must run after initView, because initData calls mAdapter, which is null until initView
        // assigns it.
        initData();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initData() {
        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra was never put, and the check below
        // handles that case.
        List<Products.CaseLisBean> cases = (List<Products.CaseLisBean>) intent.getSerializableExtra(RELATED_CASES);
        // A missing list and an empty list are handled the same way: the toast "无相关案例" and the
        // empty view, with no data set.
        if (cases == null || cases.isEmpty()) {
            ToastUtils.showToast("无相关案例");
            mAdapter.setEmptyView(getEmptyView());
        } else {
            mAdapter.setNewData(cases);
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(RelatedCasesActivity.this, 2));
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(6, RelatedCasesActivity.this)));
        mRecyclerView.setAdapter(mAdapter = new BaseViewAdapter<Products.CaseLisBean>(R.layout.item_relates_cases) {

            @Override
            protected void convert(BaseViewHolder helper, Products.CaseLisBean item) {
                helper.setText(R.id.tv_name, item.getCase_name());
                ImageView ivPreview = helper.getView(R.id.iv_preview);
                // Uses the IMG_PERVIEW_NO_W variant of the preview URL for each case.
                displayImg(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW_NO_W), ivPreview);
            }
        });
        mAdapter.setOnItemClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Products.CaseLisBean item = mAdapter.getItem(position);

        Intent intent = new Intent(RelatedCasesActivity.this, CasesDetailActivity.class);
        // CasesDetailActivity reads the case id from the "CasesID" extra.
        intent.putExtra("CasesID", item.getId());
        startActivity(intent);
    }
}
