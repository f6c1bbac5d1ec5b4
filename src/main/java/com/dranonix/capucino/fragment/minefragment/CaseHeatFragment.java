/*
 * Shows a ranking of cases fetched from MineManager.getCaseRanking, marking the first three rows
 * with medal images and the rest with their rank number. initView builds the adapter and wires the
 * RecyclerView. onActivityCreated starts the first load through onRefresh, and each swipe refresh
 * repeats the same request. Results flow from the JSON callback into mAdapter, and the callback's
 * onFinish ends the refresh spinner. Tapping a row opens CasesDetailActivity for that case's id.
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
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.fragment.ListFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.ListBean;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class CaseHeatFragment extends ListFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Created in initView. initDatas' callback writes into it, so initView has to have run before
     * a response arrives.
     */
    private BaseViewAdapter<CasesBean> mAdapter;
    /**
     * A single loader, reused for every row's preview image.
     */
    private ImgGlideLoader imgGlideLoader;

    public CaseHeatFragment() {
    }

    public static CaseHeatFragment newInstance() {
        CaseHeatFragment fragment = new CaseHeatFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here, along the same path a swipe refresh takes.
        onRefresh();
    }

    public void initDatas() {
        MineManager.getInstance().getCaseRanking(new JsonCallback<BaseRespone<ListBean<CasesBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CasesBean>>> response) {
                ListBean<CasesBean> list = response.body().data;
                // An empty or missing list is ignored, so a refresh that returns nothing keeps the
                // previous ranking on screen instead of clearing it.
                if(list != null && list.getList().size() > 0)
                mAdapter.setNewData(list.getList());

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after the request completes, so the spinner stops whether or not
                // onSuccess changed the data.
                getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    @Override
    protected void initView(RecyclerView rcView) {
        imgGlideLoader = new ImgGlideLoader();

        mAdapter = new BaseViewAdapter<CasesBean>(R.layout.item_case_haat) {

            @Override
            protected void convert(BaseViewHolder helper, CasesBean item) {

                TextView tvNum = (TextView) helper.getView(R.id.tv_num);

                // Row views are recycled, so each branch sets both the background and the text.
                // The top three positions get a medal image and empty text. Every other row gets
                // its 1-based rank and no background; for example position 4 shows "5".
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

                helper.setText(R.id.tv_name, StringUtils.null2Length0(item.getCase_name()));

                helper.setText(R.id.tv_click, String.format("%s",item.getClick_num()));

                // The shared row layout has a type label, which is always hidden in this ranking.
                helper.setVisible(R.id.tv_type, false);
                ImageView iconView = helper.getView(R.id.iv_preview);

                imgGlideLoader.dispalyImg(getActivity(), ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW_NO_W), iconView);

            }
        };
        rcView.setLayoutManager(new LinearLayoutManager(mContext));
        // Rows are separated by a divider drawn from drawable_itemdecoration.
        ItemDividerDecoration id = new ItemDividerDecoration(mContext);
        id.setDrawable(getResources().getDrawable(R.drawable.drawable_itemdecoration));
        rcView.addItemDecoration(id);
        rcView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        initDatas();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CasesBean casesBean = mAdapter.getItem(position);

        Intent casesIntent = new Intent(mContext, CasesDetailActivity.class);

        // "CasesID" is the extra key the detail screen is opened with, the same key the manager
        // fragment uses for its view entries.
        casesIntent.putExtra("CasesID", casesBean.getId());

        startActivity(casesIntent);
    }
}
