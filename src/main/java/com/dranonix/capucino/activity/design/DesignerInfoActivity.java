/*
 * Shows a designer's profile and list of works, loaded from DesignManager.getTagCase using the
 * user_id extra. The response is kept in info and bound by initData to two sets of views: the
 * large header and a compact bar that is visible only while the app bar is collapsed. Tapping a
 * work, a booking button or the intro opens another screen or a popup. The booking and intro
 * handlers return early until info has loaded.
 */
package com.dranonix.capucino.activity.design;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.DesignerInfo;
import com.dranonix.capucino.model.DesignerWork;
import com.dranonix.capucino.views.pop.DesignerContentPop;

import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

/**
 * description 设计师详情
 */
public class DesignerInfoActivity extends BaseActivity implements View.OnClickListener {
    private AppBarLayout appbar;
    private ImageView iv_head_bar;
    private TextView tv_name_bar;
    private TextView tv_level_bar;
    private TextView tv_booking_bar;
    private RelativeLayout rl_bar;

    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_level;
    private TextView tv_booking;
    private TextView tv_hot;
    private TextView tv_times;
    private TextView tv_score;
    private TextView tv_intro;
    private TextView tv_num, tv_num_bar;
    private LinearLayout ll_black;
    private RecyclerView recyclerView;

    /**
     * Read from the launching intent; when it is empty, nothing is requested and the views keep
     * their layout defaults.
     */
    private String user_id;
    /**
     * Set only by a successful getTagCase response and null until then, which onClick and
     * showContentPop check before using it.
     */
    private DesignerInfo info;

    private DesignerContentPop contentPop;
    /**
     * 页面的跳转
     * @param context 上下文
     */
    public static void newIntent(Context context, String user_id) {
        Intent intent = new Intent(context, DesignerInfoActivity.class);
        intent.putExtra("user_id", user_id);
        context.startActivity(intent);
    }
    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.white);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_info);
        changeStatusBarTextColor(true);
        user_id = getIntent().getStringExtra("user_id");
        initView();

        // A null or empty id skips the request.
        if (!TextUtils.isEmpty(user_id)) {
            getTagCase();
        }
    }

    private void initView() {
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);

        iv_head_bar = (ImageView) findViewById(R.id.iv_head_bar);

        tv_hot = (TextView) findViewById(R.id.tv_hot);
        tv_times = (TextView) findViewById(R.id.tv_times);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_name_bar = (TextView) findViewById(R.id.tv_name_bar);
        tv_level_bar = (TextView) findViewById(R.id.tv_level_bar);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_booking_bar = (TextView) findViewById(R.id.tv_booking_bar);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_booking = (TextView) findViewById(R.id.tv_booking);

        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_num_bar = (TextView) findViewById(R.id.tv_num_bar);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 分割线
        ItemDividerDecoration decoration = new ItemDividerDecoration(this);
        decoration.setDrawable(getResources().getDrawable(R.drawable.shape_divier_gray10));
        recyclerView.addItemDecoration(decoration);
        // adapter is a field initializer, so it already exists here even though it is declared
        // after initView.
        recyclerView.setAdapter(adapter);

        ll_black.setOnClickListener(new OnBackClickListener());
        tv_intro.setOnClickListener(this);
        tv_booking_bar.setOnClickListener(this);
        tv_booking.setOnClickListener(this);

        //通过AddOnOffsetChangedListener判断是否折叠
        appbar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Only the COLLAPSED state shows the compact bar; every other state hides it, so
                // the header details are not shown twice.
                if (state == State.COLLAPSED) { //折叠状态
                    //显示标题栏
                    rl_bar.setVisibility(View.VISIBLE);
                } else {
                    //隐藏标题栏
                    rl_bar.setVisibility(View.GONE);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen of the tapped work by its id.
                DesignerWork bean = (DesignerWork) adapter.getItem(position);
                WorkInfoActivity.newIntent(mActivity, bean.getId());
            }
        });
    }

    private void getTagCase() {
        DesignManager.getInstance().getTagCase(user_id, new DialogCallback<BaseRespone<DesignerInfo>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<DesignerInfo>> response) {
                // The response data may be null, in which case initData returns without binding
                // anything.
                info = response.body().data;

                initData();
            }
        });
    }

    private void initData() {
        if (info == null) {
            return;
        }

        // 非员工
        if ("1".equals(info.getIs_non_staff())) {
            Glide.with(mActivity).load(ApiManager.createImgURL(info.getWx_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                    .apply(getHeadImgRoundOptions())
                    .into(iv_head_bar);
            Glide.with(mActivity).load(ApiManager.createImgURL(info.getWx_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                    .apply(getHeadImgRoundOptions())
                    .into(iv_head);
        } else {
            Glide.with(mActivity).load(ApiManager.createImgURL(info.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W))
                    .apply(getHeadImgRoundOptions())
                    .into(iv_head_bar);
            Glide.with(mActivity).load(ApiManager.createImgURL(info.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W))
                    .apply(getHeadImgRoundOptions())
                    .into(iv_head);
        }

        tv_name_bar.setText(info.getRealname());
        // Level and job title are joined by a space, e.g. "Senior" and "Architect" give "Senior
        // Architect".
        tv_level_bar.setText(info.getLevel_name() + " " + info.getJobtitle());

        tv_name.setText(info.getRealname());
        tv_level.setText(info.getLevel_name() + " " + info.getJobtitle());

        tv_hot.setText(info.getService_hot());
        tv_times.setText(info.getService_times());
        tv_score.setText(info.getService_score());

        // The work count is wrapped in parentheses in both the header and the bar, e.g. 12 shows
        // as "(12)".
        tv_num.setText("(" + info.getCount() + ")");
        tv_num_bar.setText("(" + info.getCount() + ")");

        // Replaces the work list with the list from the response.
        adapter.setNewData(info.getList());
    }

    // 显示数据的adapter对象
    private BaseViewAdapter<DesignerWork> adapter = new BaseViewAdapter<DesignerWork>(R.layout.item_work_list) {
        @Override
        protected void convert(BaseViewHolder holder, DesignerWork bean) {
            holder.setText(R.id.tv_case_name, bean.getCase_name());
            holder.setText(R.id.tv_attrs, bean.getStitle());
            holder.setText(R.id.tv_click_num, bean.getClick_num() + "浏览");
            holder.setGone(R.id.tv_click_num, true);

            ImageView iv_cover = (ImageView) holder.getView(R.id.iv_cover);
            // The cover image URL is built at the IMG_BIG_NO_W size through
            // ApiManager.createImgURL.
            displayImg(ApiManager.createImgURL(bean.getPreview(), ApiManager.IMG_BIG_NO_W), iv_cover);
        }
    };

    // 点击事件的处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_booking:
            case R.id.tv_booking_bar:
                // Both booking buttons do nothing until info has loaded.
                if (info == null) {
                    return;
                }
                String headimg;
                // 非员工
                if ("1".equals(info.getIs_non_staff())) {
                    headimg = info.getWx_headimg();
                } else {
                    headimg = info.getHeadimg();
                }
                // Passes the designer's id, the name and the same staff-dependent avatar used in
                // the header.
                AddAppointmentActivity.newIntent(this, info.getId(), info.getRealname(), headimg);

                break;
            case R.id.tv_intro:
                showContentPop();
                break;
        }
    }

    private void showContentPop() {
        // 数据未加载时不显示
        if (info == null) {
            return;
        }
        // A new popup is built on each tap with the name, the level line and the designer's
        // content text, and is anchored to the window's decor view.
        contentPop = new DesignerContentPop(this, info.getRealname(),
                info.getLevel_name() + " " + info.getJobtitle(), info.getContent());
        contentPop.show(getWindow().getDecorView());
    }
}
