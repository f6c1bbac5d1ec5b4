/*
 * Shows a horizontal strip of three rounded image cards, and tapping a card opens
 * VideoPlayActivity with that card's index under ARG_POS. onCreate builds the list and its adapter
 * in initView before initData fills it, because mAdapter is only assigned there.
 */
package com.dranonix.capucino.activity.core;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.DrawerActivity;
import com.dranonix.capucino.activity.about.VideoPlayActivity;
import com.dranonix.capucino.model.ItemHome;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.DensityUtils;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;

public class CoreProductActivity extends DrawerActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Intent extra key that carries the zero-based adapter index of the tapped card, so the first
     * card sends 0 and the third sends 2.
     */
    public static final String ARG_POS = "arg_pos";

    private Toolbar mToolbar;
    private LinearLayout mIvMineMenu;
    private RecyclerView mRvNb;

    private SimpleAdapter<ItemHome> mAdapter;

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    @Override
    protected boolean showRecordLayout() {
        return true;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first because it is the only place mAdapter is assigned; calling
        // initData before it would add items to a null adapter.
        initView();
        initData();
    }

    private void initData() {
        // Cards appear in insertion order, so this order decides which index each card sends under
        // ARG_POS.
        mAdapter.addData(new ItemHome(R.mipmap.ic_fengbao3x));
        mAdapter.addData(new ItemHome(R.mipmap.ic_zhaojiu3x));
        mAdapter.addData(new ItemHome(R.mipmap.ic_amizon3x));
    }

    @Override
    protected void applyOritation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DensityUtils.setOrientation(this, "height");
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_core_product;
    }

    @Override
    public void initView() {
        mIvMineMenu = (LinearLayout) findViewById(R.id.iv_mine_menu);
        mIvMineMenu.setOnClickListener(new MenuOnClickListener());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRvNb = (RecyclerView) findViewById(R.id.rv_nb);
        // Horizontal and not reversed, so the cards scroll sideways from left to right.
        mRvNb.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvNb.setAdapter(mAdapter = new SimpleAdapter<ItemHome>(R.layout.item_core_product) {
            @Override
            protected void convert(BaseViewHolder helper, ItemHome item) {
                ImageView view = helper.getView(R.id.iv_bg);
                // item.res is a drawable resource id, and Glide loads it with the rounded options
                // that getHeadImgRoundOptions builds for 10.
                Glide.with(mContext).load(item.res).apply(getHeadImgRoundOptions(10)).into(view);
            }
        });
        // The 4dp gap between cards is converted to pixels for the current screen density.
        mRvNb.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(4, mContext)));
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra(ARG_POS, position);
        startActivity(intent);
    }
}
