/*
 * Shows a drawer screen with four fixed image banners in a vertical list. Each banner fills the
 * screen width, and its height comes from that width. DrawerActivity drives setup through
 * initLayoutRes and initView, and both layout flags return true. Tapping any banner shows the same
 * toast and opens nothing.
 */
package com.dranonix.capucino.activity.train365;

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
import com.dranonix.capucino.model.ItemHome;

import org.ql.bundle.utils.ScreenUtils;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;

public class Train365Activity extends DrawerActivity implements BaseQuickAdapter.OnItemClickListener {

    private Toolbar mToolbar;
    private LinearLayout mIvMineMenu;
    private RecyclerView mRv365;

    /**
     * Banner height in pixels. It is computed in onCreate and read by the adapter each time a row
     * is bound.
     */
    private int itemHeght;

    private SimpleAdapter<ItemHome> adapter = new SimpleAdapter<ItemHome>(R.layout.item_home_img) {

        @Override
        protected void convert(BaseViewHolder helper, ItemHome item) {
            // Fresh layout params for each bound row give every banner the full width and the same
            // fixed height, whatever the size of its drawable.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeght);
            ImageView imageView = helper.getView(R.id.iv_bg);
            imageView.setLayoutParams(params);
            // item.res is a drawable resource id; passing it as an Integer makes Glide load it as
            // a resource.
            Glide.with(mContext).load(Integer.valueOf(item.res)).into(imageView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Height is the screen width divided by 2.0270271 and truncated to int; for example, a
        // 1080px-wide screen gives 1080 / 2.0270271 ≈ 532.8, so 532px.
        itemHeght = (int) (ScreenUtils.getScreenWidth(getApplicationContext()) / 2.0270271f);
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_train365;
    }

    @Override
    public void initView() {
        mIvMineMenu = (LinearLayout) findViewById(R.id.iv_mine_menu);
        mIvMineMenu.setOnClickListener(new MenuOnClickListener());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRv365 = (RecyclerView) findViewById(R.id.rv_365);
        mRv365.setLayoutManager(new LinearLayoutManager(Train365Activity.this));
        // The list's own size does not depend on its content, which lets RecyclerView skip
        // re-measuring when items change.
        mRv365.setHasFixedSize(true);
        mRv365.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // The four banners are added in display order, each with an empty second argument.
        adapter.addData(new ItemHome(R.drawable.ic_365_online_couser, ""));
        adapter.addData(new ItemHome(R.drawable.ic_365_qwlx, ""));
        adapter.addData(new ItemHome(R.drawable.ic_365_tgkh, ""));
        adapter.addData(new ItemHome(R.drawable.ic_365_study, ""));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The same toast is shown whatever position is tapped.
        showToast("让学习流行起来，让业绩疯狂起来！" + "\n" + "365培训正在开发路上，敬请关注！");
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    @Override
    protected boolean showRecordLayout() {
        return true;
    }
}
