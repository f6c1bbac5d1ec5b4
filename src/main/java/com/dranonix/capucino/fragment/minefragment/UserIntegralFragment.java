/*
 * Shows a points leaderboard. A header holds the current user's name, title line, avatar, points
 * and rank, and a RecyclerView below it holds the ranked entries. A refresh runs at creation and
 * on pull-down and asks MineManager for the ranking. On success, loadData fills the list, hands
 * the whole bean to the hosting IntegralActivity and fills the header; onFinish stops the spinner.
 * Tapping the header row scrolls the list to the entry whose rank equals the rank text shown in
 * the header.
 */
package com.dranonix.capucino.fragment.minefragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.mine.IntegralActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.fragment.BaseFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.IntegralBean;
import com.dranonix.capucino.model.UserInfo;

import java.util.List;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

/** 用户积分 */
public class UserIntegralFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener ,View.OnClickListener{
    private View view;
    private RecyclerView mRecyclerView;

    private ImageView mIvHeadImg;

    private TextView mTvName;
    private TextView mTvShopName;

    private SwipeRefreshLayout mSwiperefresh;
    /**
     * Holds the ranked rows from the last successful load; onClick searches this data to find the
     * user's own row.
     */
    private BaseViewAdapter<IntegralBean.ListBean> mAdapter;

    private LinearLayout mLayoutUserIntegral;
    private TextView mTvRanking;
    private TextView mTvIntegral;


    public static UserIntegralFragment newInstance() {

        return new UserIntegralFragment();
    }

    /**
     * Fragment创建时会调用
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The first ranking request starts as soon as the fragment is created, without waiting for
        // a pull-down.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_integral, container, false);
        initView(view);

        return view;
    }

    /**
     * Binds the header views, builds the row adapter and wires the listeners; loadData writes into
     * these views and this adapter.
     */
    protected void initView(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mIvHeadImg = (ImageView) view.findViewById(R.id.iv_head_img);

        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvShopName = (TextView) view.findViewById(R.id.tv_shop_name);

        mSwiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

        mTvRanking = (TextView) view.findViewById(R.id.tv_ranking);
        mTvIntegral = (TextView) view.findViewById(R.id.tv_integral);

        mIvHeadImg.setOnClickListener(this);
        mAdapter = new BaseViewAdapter<IntegralBean.ListBean>(R.layout.item_integral) {
            @Override
            protected void convert(BaseViewHolder helper, IntegralBean.ListBean item) {
                TextView integralNum = helper.getView(R.id.tv_integral_num);
                // Ranks 1 to 3 get a medal drawable with empty text, and any other rank shows its
                // number with no background. For example, rank 2 gets the second medal and text
                // "", and rank 7 shows "7" with background null. Both text and background are set
                // in every branch because rows are recycled, so a reused medal row would otherwise
                // keep its old image.
                if (item.getRanking() == 1){
                    integralNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_first2x));
                    integralNum.setText("");
                } else if (item.getRanking() == 2){
                    integralNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_second2x));
                    integralNum.setText("");
                } else if (item.getRanking() == 3){
                    integralNum.setBackground(getResources().getDrawable(R.mipmap.icon_integral_thied2x));
                    integralNum.setText("");
                } else {
                    integralNum.setText(String.valueOf(item.getRanking()));
                    integralNum.setBackground(null);
                }
                ImageView headImg = helper.getView(R.id.head_img);
                // Visibility is reset on every bind so a recycled row never stays hidden.
                headImg.setVisibility(View.VISIBLE);
                // The avatar URL is built by ApiManager from the row's headimg and loaded with the
                // round head-image options.
                Glide(ApiManager.createImgURL(StringUtils.null2Length0(item.getHeadimg())))
                        .apply(getHeadImgRoundOptions())
                        .into(headImg);

                helper.setText(R.id.tv_name, StringUtils.null2Length0(item.getRealname()));
                helper.setText(R.id.tv_shop, StringUtils.null2Length0(item.getLevelNameAndJobtitle()));

                helper.setText(R.id.tv_num, StringUtils.null2Length0(item.getIntegral()));
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        ItemDividerDecoration horizontalDecoration = new ItemDividerDecoration(mContext);
        horizontalDecoration.setDrawable(getResources().getDrawable(R.drawable.drawable_itemdecoration));
        mRecyclerView.addItemDecoration(horizontalDecoration);
        mRecyclerView.setAdapter(mAdapter);

        // Row taps reach onItemClick, which does nothing.
        mAdapter.setOnItemClickListener(this);
        mSwiperefresh.setOnRefreshListener(this);

        mLayoutUserIntegral = (LinearLayout) view.findViewById(R.id.layout_user_integral);
        mLayoutUserIntegral = (LinearLayout) view.findViewById(R.id.layout_user_integral);
        mLayoutUserIntegral.setOnClickListener(this);
    }

    private void userIntegralRanking() {
        MineManager.getInstance().getIntegralRanking(new JsonCallback<BaseRespone<IntegralBean>>() {
            @Override
            public void onSuccess(Response<BaseRespone<IntegralBean>> response) {
                IntegralBean data = response.body().data;
                loadData(data);
            }


            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo calls onFinish after both success and failure, so the refresh spinner stops
                // either way.
                mSwiperefresh.setRefreshing(false);
            }
        });
    }

    private void loadData(IntegralBean data) {
        // A null list keeps the rows already shown, but the activity and the header are still
        // updated.
        if (data.getList() != null) {
            mAdapter.setNewData(data.getList());
        }
        ((IntegralActivity)mActivity).setData(data);
        mTvIntegral.setText(StringUtils.null2Length0(data.getMy_integral()));
        mTvRanking.setText(StringUtils.null2Length0(data.getMy_ranking()));

        // Only points and rank come from the response; name, title line and avatar come from the
        // locally stored UserInfo.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        mTvName.setText(StringUtils.null2Length0(userInfo.getRealname()));
        mTvShopName.setText(userInfo.getLevelNameAndJobtitle());
        Glide(ApiManager.createImgURL(StringUtils.null2Length0(userInfo.getHeadimg())))
                .apply(getHeadImgRoundOptions())
                .into(mIvHeadImg);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * Runs from the swipe gesture and directly from onCreate.
     */
    @Override
    public void onRefresh() {
        userIntegralRanking();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Avatar taps are caught here but do nothing.
            case R.id.iv_head_img:

                break;
            //定位到用户位置
            case R.id.layout_user_integral:
                List<IntegralBean.ListBean> listBean = mAdapter.getData();
                // For example, if the header shows "12", the loop finds the first row whose
                // getRanking() is 12, scrolls to it and returns. If no row matches, or the list is
                // empty, nothing moves.
                if (listBean != null && listBean.size() > 0){
                    for (int i = 0; i<listBean.size(); i++){
                        int rangking = 0;
                        try {
                            // The rank text is reparsed on every pass. Text that is not a number
                            // leaves rangking at 0, so only a row ranked 0 could match.
                            rangking = Integer.parseInt(mTvRanking.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (rangking == listBean.get(i).getRanking()){
                            mRecyclerView.scrollToPosition(i);
                            return;
                        }
                    }
                }
                break;
        }
    }

}
