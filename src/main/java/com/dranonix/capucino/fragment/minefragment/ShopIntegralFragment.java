/*
 * Shows a shop points ranking fetched from MineManager.getShopIntegralRanking, each row with a
 * medal or rank number, shop name, shop address and points. onRefresh, called from onCreate and
 * from swipe refresh, runs shopIntegral, whose onFinish stops the spinner after success or
 * failure. Rows are clickable, but onItemClick does nothing.
 */
package com.dranonix.capucino.fragment.minefragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.fragment.ListFragment;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ShopIntegralBean;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class ShopIntegralFragment extends ListFragment implements BaseQuickAdapter.OnItemClickListener {


    public ShopIntegralFragment() {
    }

    public static ShopIntegralFragment newInstance() {
        return new ShopIntegralFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Loading starts as soon as the fragment is created, not in onActivityCreated as in the
        // other list fragments here.
        onRefresh();
    }




    private BaseViewAdapter<ShopIntegralBean.ListBean> mAdapter;

    /**
     * A null list keeps the current rows. A non-null list replaces them even when it is empty,
     * unlike the product ranking.
     */
    private void shopIntegral() {

        MineManager.getInstance().getShopIntegralRanking(new JsonCallback<BaseRespone<ShopIntegralBean>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ShopIntegralBean>> response) {
                ShopIntegralBean shopIntegralBean = response.body().data;
                if (shopIntegralBean.getList() != null) {
                    mAdapter.setNewData(shopIntegralBean.getList());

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
        mAdapter = new BaseViewAdapter<ShopIntegralBean.ListBean>(R.layout.item_integral) {
            @Override
            protected void convert(BaseViewHolder helper, ShopIntegralBean.ListBean item) {


                // The rank comes from the item's own ranking, not its position. Ranks 1 to 3 get
                // medal backgrounds with no text. Any other rank shows its number, for example
                // "7", and the background is cleared for recycled rows.
                TextView tvNum = helper.getView(R.id.tv_integral_num);
                if (item.getRanking() == 1) {
                    tvNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_first2x));
                    tvNum.setText("");
                } else if (item.getRanking() == 2) {
                    tvNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_second2x));
                    tvNum.setText("");
                } else if (item.getRanking() == 3) {
                    tvNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_thied2x));
                    tvNum.setText("");
                } else {
                    tvNum.setText(String.valueOf(item.getRanking()));
                    tvNum.setBackground(null);

                }
                helper.setText(R.id.tv_name, StringUtils.null2Length0(item.getShop_name()));
                helper.setText(R.id.tv_shop, StringUtils.null2Length0(item.getShop_address()));
                helper.setText(R.id.tv_num, StringUtils.null2Length0(item.getIntegral()));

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
        shopIntegral();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


    }
}
