/*
 * Shows the points-and-ranking screen: a header with the user's name, avatar, points and rank
 * above two tabbed pages, a personal ranking and a store ranking. The pages live in a ViewPager
 * fed by FragmentAdapter and bound to a SlidingTabLayout. The header's points and rank are filled
 * only through the public setData, which nothing in this class calls. Tapping the explanation text
 * opens WebViewActivity on a rules page.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.about.WebViewActivity;
import com.dranonix.capucino.adapter.FragmentAdapter;
import com.dranonix.capucino.fragment.minefragment.ShopIntegralFragment;
import com.dranonix.capucino.fragment.minefragment.UserIntegralFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.FragmentItem;
import com.dranonix.capucino.model.IntegralBean;
import com.dranonix.capucino.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.StringUtils;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ImageView mHeadImg;
    private TextView mTvUserName;
    private TextView mTvExplain;
    private TextView mTvIntegral;
    private TextView mTvRank;
    private RelativeLayout mLayoutTop;
    private SlidingTabLayout mTablayout;
    private ViewPager mVp;
    private FragmentAdapter mPagerAdapter;
    private List<FragmentItem> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);

        initView();
    }

    /**
     * The views must be looked up before initFragments runs, because it uses mVp and mTablayout.
     */
    private void initView() {
        mTvExplain = findViewById(R.id.tv_explain);
        mTvExplain.setOnClickListener(this);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.icon_back_white2x);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mHeadImg = findViewById(R.id.head_img);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvIntegral = findViewById(R.id.tv_integral);
        mTvRank = findViewById(R.id.tv_rank);
        mLayoutTop = findViewById(R.id.layout_top);

        mTablayout = findViewById(R.id.tablayout);
        mVp = findViewById(R.id.vp);

        mTablayout.setTabSpaceEqual(true);
        mTablayout.setOnClickListener(this);

        initFragments();
    }

    private void initFragments() {
        mFragments = new ArrayList<>();
        mFragments.add(new FragmentItem("个人排行", UserIntegralFragment.newInstance()));
        mFragments.add(new FragmentItem("门店排行", ShopIntegralFragment.newInstance()));

        mPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mVp.setAdapter(mPagerAdapter);
        // The offscreen limit equals the page count (2), so both ranking fragments stay alive
        // while swiping instead of being rebuilt.
        mVp.setOffscreenPageLimit(mFragments.size());
        // The tab layout reads its tabs from the pager's adapter, so it is bound only after
        // setAdapter.
        mTablayout.setViewPager(mVp);
    }

    /**
     * A null bean leaves the header exactly as it was.
     */
    public void setData(IntegralBean data) {
        if (data == null){
            return;
        }
        mTvIntegral.setText(StringUtils.null2Length0(data.getMy_integral()));
        mTvRank.setText(StringUtils.null2Length0(data.getMy_ranking()));

        // Name and avatar come from the user cached in UserManager, not from the bean. Only the
        // points and rank come from data.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        mTvUserName.setText(StringUtils.null2Length0(userInfo.getRealname()));
        Glide(ApiManager.createImgURL(StringUtils.null2Length0(userInfo.getHeadimg())))
                .apply(getHeadImgRoundOptions())
                .into(mHeadImg);
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the explanation text is handled here. Any other view id falls through the switch
        // without action.
        switch (view.getId()) {
            case R.id.tv_explain:
                //跳转规则说明界面
                Intent intent = new Intent(this, WebViewActivity.class);
                // The page address is built by ApiManager.createRequestURL from a relative path.
                // The remaining extras pass a mode of 0, the current time in milliseconds and the
                // page title.
                intent.putExtra("param_url", ApiManager.createRequestURL("smi/Jifen_front"));
                intent.putExtra("param_mode", 0);
                intent.putExtra("clickTime", System.currentTimeMillis());
                intent.putExtra("Title", "规则说明");
                startActivity(intent);
                break;
        }
    }
}
