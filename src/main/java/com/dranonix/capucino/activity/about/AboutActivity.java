/*
 * Shows the brand information categories as a vertical list of full-width image rows. onCreate
 * requests the category list, and the response either fills the shared adapter or, when null or
 * empty, gives it an empty view. initView, overridden from the base class, derives the row height
 * from the screen width, attaches the adapter to the RecyclerView and installs the click handler.
 * Tapping a row starts the activity class carried by that BrandItem and passes the item along, so
 * the detail screen can resolve its category id.
 */
package com.dranonix.capucino.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.DrawerActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.AboutManager;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.BrandItem;
import com.dranonix.capucino.model.ListBean;

import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.ScreenUtils;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;

/**
 * 品牌资讯分类（入口）
 */
public class AboutActivity extends DrawerActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private RecyclerView mRvAbout;
    private LinearLayout mIvMineMenu;
    private List<BrandItem> brandItems;
    /**
     * Binds each category to an image row. convert reads itemHeght, so initView must set it before
     * rows bind; while it is still zero, rows collapse to no height.
     */
    private SimpleAdapter<BrandItem> mAdapter = new SimpleAdapter<BrandItem>(R.layout.item_home_img) {
        @Override
        protected void convert(BaseViewHolder helper, BrandItem item) {
            // A new LayoutParams on every bind keeps the width matched to the parent and the
            // height fixed to itemHeght.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeght);
            ImageView imageView = helper.getView(R.id.iv_bg);
            imageView.setLayoutParams(params);
            displayImg(ApiManager.createImgURL(item.getImg_path(), ApiManager.IMG_BIG_NO_W), imageView);
        }

        // Picks an image source: the remote URL when img_path is non-empty, otherwise a bundled
        // drawable chosen by exact match on type_name, with the placeholder for any other name.
        private Object getImgPath(BrandItem item) {
            if (!TextUtils.isEmpty(item.getImg_path())) {
                return ApiManager.createImgURL(item.getImg_path());
            } else {
                switch (item.getType_name()) {
                    case "品牌故事":
                        return R.drawable.ic_brand_story2x;
                    case "品牌荣耀":
                        return R.drawable.ic_brand_honor2x;
                    case "品牌视频":
                        return R.drawable.ic_brand_video2x;
                    case "品牌动态":
                        return R.drawable.ic_brand_dynamic2x;
                    default:
                        return R.mipmap.icon_place_img;
                }
            }
        }
    };
    private int itemHeght;

    @Override
    protected boolean translucentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        AboutManager.getInstance().getCmsTypeList(new DialogCallback<BaseRespone<ListBean<BrandItem>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<BrandItem>>> response) {
                ListBean<BrandItem> listBean = response.body().data;
                brandItems = listBean.getList();
                handleData();
            }
        });
    }

    private void handleData() {
        // Null and empty lists both show the empty view; the adapter data is replaced only when
        // there is at least one item.
        if (brandItems == null || brandItems.isEmpty()) {
            mAdapter.setEmptyView(getEmptyView());
        } else {
            mAdapter.setNewData(brandItems);
        }
    }

    private void initAdapter() {
        //点击事件
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            BrandItem item = (BrandItem) adapter.getItem(position);
            //跳转详情界面
            Intent intent = new Intent(mContext, item.getaClass());
            intent.putExtra("param_url", "http://mc.vip.qq.com/demo/indexv3");
            intent.putExtra("param_mode", 2);
            // The brand screens read this back with getSerializableExtra under the same key and
            // take the category id from it.
            intent.putExtra(BrandStoryActivity.ARG_BRAND_INFO,item);
            intent.putExtra("clickTime", System.currentTimeMillis());
            startActivity(intent);
        });
    }

    @Override
    public void initView() {
        // Row height is the screen width minus 40dp, divided by 2.0270271 and truncated. For
        // example, a 1080px screen at density 3 gives (1080 - 120) / 2.0270271 ≈ 473.6, so 473px.
        itemHeght = (int) ((ScreenUtils.getScreenWidth(getApplicationContext()) - ConvertUtils.dp2px(40, this)) / 2.0270271f);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRvAbout = (RecyclerView) findViewById(R.id.rv_about);
        mRvAbout.setLayoutManager(new LinearLayoutManager(this));
        mRvAbout.setHasFixedSize(true);
        mRvAbout.setAdapter(mAdapter);
        mIvMineMenu = (LinearLayout) findViewById(R.id.iv_mine_menu);
        mIvMineMenu.setOnClickListener(new MenuOnClickListener());
        initAdapter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_about;
    }

}
