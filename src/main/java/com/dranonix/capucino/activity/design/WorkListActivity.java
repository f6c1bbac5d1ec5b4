/*
 * Shows a paged list of designer works that can be refreshed, extended, sorted, filtered and
 * searched. The query state is held in page, limit, type, attrs and search_text, and every path
 * funnels into getCaseList, which sends that state to DesignManager. Pull-to-refresh, the sort
 * tabs, the filter window, a search result and clearing a search all reset page to 1 and reload.
 * Load-more increments page, and a failed load rolls it back. The callback replaces the adapter
 * data when page is 1 and appends to it otherwise, ending whichever refresh or load-more gesture
 * is pending.
 */
package com.dranonix.capucino.activity.design;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.DrawerActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.DesignerWork;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.views.pop.DesignFilterWindow;

import java.util.List;

import org.ql.bundle.utils.NetworkUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class WorkListActivity extends DrawerActivity implements OnRefreshLoadMoreListener, View.OnClickListener {


    /**
     * Request code passed to HistorySearchActivity and matched again in onActivityResult to
     * recognise a returned search term.
     */
    public static final int CODE_SEARCH = 16;
    private LinearLayout ll_search, ll_black, ll_bar_search, ll_bar, ll_filter;
    private TextView tv_newest, tv_max, tv_bar_search, tv_filter, tv_filter_num;
    private ImageView iv_filter;
    private SmartRefreshLayout smart_refresh;
    private RecyclerView recyclerView;
    private DesignFilterWindow filterWindow;
    private CoordinatorLayout cl_content;
    private AppBarLayout appbar;
    /**
     * One-based page number shared by every reload path; getCaseList reads it both to build the
     * request and to decide between replacing and appending rows.
     */
    protected int page = 1;
    /**
     * Page size sent to the server as a string, so each load-more asks for up to five more works.
     */
    protected String limit = "5";
    /**
     * Query fields sent with every request: search_text is empty when no search is active, type is
     * "1" for the newest tab and "2" for the other tab, and attrs holds whatever the filter window
     * last confirmed.
     */
    protected String search_text = "", type = "1", attrs = "";
    /**
     * Pixel height given to the filter popup; 0 means it has not been measured yet, and the app
     * bar listener keeps it current.
     */
    private int height = 0;


    public static void newIntent(Context mContext) {
        mContext.startActivity(new Intent(mContext, WorkListActivity.class));
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.white);
    }

    /**
     * Binds the views, wires listeners and the refresh layout, then loads the first page with the
     * default query.
     */
    public void initView() {
        changeStatusBarTextColor(true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        bindToolbar(toolbar);
        ImageView iv_mine_menu = findViewById(R.id.iv_mine_menu);
        iv_mine_menu.setOnClickListener(new MenuOnClickListener());
        smart_refresh = findViewById(R.id.smart_refresh);
        tv_newest = findViewById(R.id.tv_newest);
        tv_max = findViewById(R.id.tv_max);
        ll_filter = findViewById(R.id.ll_filter);
        recyclerView = findViewById(R.id.recyclerView);
        ll_search = findViewById(R.id.ll_search);
        ll_bar_search = findViewById(R.id.ll_bar_search);
        ll_black = findViewById(R.id.ll_black);
        ll_bar = findViewById(R.id.ll_bar);
        tv_bar_search = findViewById(R.id.tv_bar_search);
        tv_filter = findViewById(R.id.tv_filter);
        iv_filter = findViewById(R.id.iv_filter);
        tv_filter_num = findViewById(R.id.tv_filter_num);
        // The filter count badge stays hidden until the filter window is first opened.
        tv_filter_num.setVisibility(View.GONE);
        cl_content = findViewById(R.id.cl_content);
        appbar = findViewById(R.id.appbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemDividerDecoration itemDecoration = new ItemDividerDecoration(this);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_divier_gray10));
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter is created in its field initializer, so it already exists when it is
        // attached here.
        recyclerView.setAdapter(adapter);
        tv_newest.setOnClickListener(this);
        tv_max.setOnClickListener(this);
        ll_filter.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_black.setOnClickListener(this);
        // Pre-selects the newest tab so the UI matches the default type "1".
        tv_newest.setSelected(true);
        initSmartRefreshLayout();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DesignerWork item = (DesignerWork) adapter.getItem(position);
                WorkInfoActivity.newIntent(mActivity, item.getId());
            }
        });

        // Recomputes the popup height whenever the app bar changes state: when collapsed the
        // list's own height is used, otherwise the coordinator height minus the app bar height.
        appbar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    height = recyclerView.getHeight();
                } else {
                    height = cl_content.getHeight() - appbar.getHeight();
                }
            }
        });

        getCaseList();
    }

    /**
     * Configures the refresh layout so that loading more happens only on an explicit pull, because
     * auto load-more and load-more on a short list are both off.
     */
    protected void initSmartRefreshLayout() {
        smart_refresh.setOnRefreshLoadMoreListener(this);
        smart_refresh.setDisableContentWhenRefresh(true); //刷新的时候是否禁止操作内容视图
        smart_refresh.setEnableScrollContentWhenRefreshed(true); //是否在刷新完成时滚动列表显示新的内容
        smart_refresh.setEnablePureScrollMode(false);   //是否启用纯滚动模式
        smart_refresh.setEnableAutoLoadMore(false);    //滚动到底部时是否自动加载更多
        smart_refresh.setEnableLoadMoreWhenContentNotFull(false);   //内容不满一页时候否开启上拉加载功能
        smart_refresh.setEnableScrollContentWhenLoaded(true); //是否在加载完成时滚动列表显示新的内容
        smart_refresh.setDisableContentWhenLoading(true); //加载的时候是否禁止操作内容视图
        smart_refresh.setEnableLoadMore(true); //是否启用上拉加载
        smart_refresh.setEnableRefresh(true); //是否启用下拉刷新
        ClassicsHeader header = new ClassicsHeader(this);
        header.setBackgroundResource(R.color.color_dedede);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        smart_refresh.setRefreshHeader(header);

        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setBackgroundResource(R.color.color_dedede);
        footer.setSpinnerStyle(SpinnerStyle.Translate);
        smart_refresh.setRefreshFooter(footer);
        // A zero finish duration lets the footer close immediately once a load completes.
        footer.setFinishDuration(0);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // When the connectivity check fails, the footer must still be closed, or it would stay in
        // its loading state with no request to finish it.
        if (!NetworkUtils.isConnectInternet(this, true, "当前没有网络连接，请检查网络并重试")) {
            smart_refresh.finishLoadMore();
            return;
        }
        // The page number is advanced before the request: for example, page 2 becomes 3, and if
        // the request fails, onError moves it back to 2.
        page++;
        getCaseList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The header is closed here for the same reason when there is no connection; page is left
        // unchanged.
        if (!NetworkUtils.isConnectInternet(this, true, "当前没有网络连接，请检查网络并重试")) {
            smart_refresh.finishRefresh();
            return;
        }
        page = 1;
        getCaseList();
    }

    /**
     * The sort tabs change type, reset to page 1 and reload, keeping the two tabs' selected states
     * mutually exclusive; ll_black leaves search mode and restores the toolbar.
     */
    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        switch (view_id) {
            case R.id.ll_filter:
                showFilterPop();
                break;
            case R.id.tv_newest:
                page = 1;
                type = "1";
                tv_newest.setSelected(true);
                tv_max.setSelected(false);
                getCaseList();
                break;
            case R.id.tv_max:
                page = 1;
                type = "2";
                tv_newest.setSelected(false);
                tv_max.setSelected(true);
                getCaseList();
                break;
            case R.id.ll_search:
                HistorySearchActivity.newIntent(this, CODE_SEARCH, 1);
                break;
            case R.id.ll_black:
                mToolbar.setVisibility(View.VISIBLE);
                ll_bar_search.setVisibility(View.GONE);
                page = 1;
                search_text = "";
                getCaseList();
                break;
            case R.id.tv_request:
                AddAppointmentActivity.newIntent(this);
                break;
            case R.id.tv_booking:
                DesignerListActivity.newIntent(this);
                break;
            case R.id.tv_order:
                OrderListActivity.newIntent(this);
                break;
        }
    }

    /**
     * Sends the current query state; callers must set page before calling, since the result
     * handling branches on it.
     */
    private void getCaseList() {
        DesignManager.getInstance().getCaseList(String.valueOf(page), limit, type, attrs, search_text, new DialogCallback<BaseRespone<ListBean<DesignerWork>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<DesignerWork>>> response) {
                ListBean<DesignerWork> data = response.body().data;
                List<DesignerWork> list = data.getList();
                // Page 1 replaces the whole list and ends a refresh; sort, filter and search
                // reloads also take this branch, so finishRefresh may be called with no refresh in
                // progress.
                if (page == 1) {
                    smart_refresh.finishRefresh();
                    adapter.setNewData(list);
                } else {
                    smart_refresh.finishLoadMore();
                    adapter.addData(list);
                }
            }

            @Override
            public void onError(Response<BaseRespone<ListBean<DesignerWork>>> response) {
                super.onError(response);
                if (page == 1) {
                    smart_refresh.finishRefresh();
                } else {
                    // Undoing the earlier increment keeps the next load-more asking for the same
                    // page that just failed instead of skipping it.
                    page--;
                    smart_refresh.finishLoadMore();
                }
            }
        });
    }

    /**
     * Binds one work row: the case name, the attribute subtitle, the cover image and the
     * designer's round avatar.
     */
    private BaseViewAdapter<DesignerWork> adapter = new BaseViewAdapter<DesignerWork>(R.layout.item_work_list) {
        @Override
        protected void convert(BaseViewHolder helper, DesignerWork item) {
            helper.setText(R.id.tv_case_name, item.getCase_name());
            helper.setText(R.id.tv_attrs, item.getStitle());
            ImageView iv_cover = helper.getView(R.id.iv_cover);
            ImageView iv_head_img = helper.getView(R.id.iv_head_img);
            // The avatar is made visible on every bind, so a recycled row always shows it.
            iv_head_img.setVisibility(View.VISIBLE);
            displayImg(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_BIG_NO_W), iv_cover);
            // Non-staff designers show their WeChat avatar
            if ("1".equals(item.getIs_non_staff())) {
                Glide.with(mActivity).load(ApiManager.createImgURL(item.getWx_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                        .apply(getHeadImgRoundOptions()).into(iv_head_img);
            } else {
                Glide.with(mActivity).load(ApiManager.createImgURL(item.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W))
                        .apply(getHeadImgRoundOptions()).into(iv_head_img);
            }
            // Tapping the avatar opens the designer's profile by user id, separately from the row
            // click, which opens the work itself by work id.
            iv_head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DesignerInfoActivity.newIntent(mContext, item.getUser_id());
                }
            });
        }
    };

    /**
     * Opens the attribute filter popup above the list, creating the window only once and reusing
     * that same instance on later opens.
     */
    private void showFilterPop() {
        if (filterWindow == null) {
            filterWindow = new DesignFilterWindow(mContext) {
                @Override
                public void onDefine(String selectedAttrs) {
                    // Confirming a selection stores the attribute string and reloads from the
                    // first page.
                    attrs = selectedAttrs;
                    page = 1;
                    getCaseList();
                }

                @Override
                public void onSelectChange(int num) {
                    tv_filter_num.setText(String.valueOf(num));
                    // The count is also stored as an Integer tag so the dismiss listener can test
                    // it without parsing the badge text.
                    tv_filter_num.setTag(num);
                }
            };
            filterWindow.setOnDismissListener(() -> {
                // A null tag means no selection change was ever reported; in that case, or when
                // the count is 0, the badge gives way to the filter icon again.
                if (tv_filter_num.getTag() == null || (Integer) tv_filter_num.getTag() == 0) {
                    tv_filter_num.setVisibility(View.GONE);
                    iv_filter.setVisibility(View.VISIBLE);
                }
                tv_filter.setSelected(false);
            });
        }
        tv_filter.setSelected(true);
        // While the window is open, the count badge replaces the filter icon.
        tv_filter_num.setVisibility(View.VISIBLE);
        iv_filter.setVisibility(View.GONE);
        // Fallback for when the app bar listener has not fired yet: a 1800 px coordinator with a
        // 400 px app bar gives a 1400 px popup.
        if (height == 0) {
            height = cl_content.getHeight() - appbar.getHeight();
        }
        filterWindow.setHeight(height);
        filterWindow.showAtLocation(ll_bar, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only a successful result for CODE_SEARCH is handled: it reads the "search" extra, swaps the
     * toolbar for the search bar showing the term and reloads from page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_SEARCH) {
                search_text = data.getStringExtra("search");
                page = 1;
                mToolbar.setVisibility(View.GONE);
                ll_bar_search.setVisibility(View.VISIBLE);
                tv_bar_search.setText(search_text);
                getCaseList();
            }
        }
    }

    /**
     * A hidden toolbar marks search mode, so the first back press clears the search and reloads
     * the unsearched list, and only a later press leaves the screen.
     */
    @Override
    public void onBackPressedSupport() {
        if (mToolbar.getVisibility() == View.GONE) {
            mToolbar.setVisibility(View.VISIBLE);
            ll_bar_search.setVisibility(View.GONE);
            page = 1;
            search_text = "";
            getCaseList();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_work_list;
    }
}
