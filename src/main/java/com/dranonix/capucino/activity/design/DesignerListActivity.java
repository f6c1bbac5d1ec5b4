/*
 * Shows a paged list of designers in one of two sort orders, with pull-to-refresh and pull-up
 * load-more. onCreate wires the views and loads the first page. The sort tabs, refresh and
 * load-more handlers each set the shared page and type fields, then call getDesignerList. Its
 * callback reads page again to decide whether to replace or append rows, and which spinner to
 * stop. Tapping a row opens DesignerInfoActivity for that designer's id, and the search bar opens
 * DesignerSearchActivity.
 */
package com.dranonix.capucino.activity.design;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.DesignerBean;
import com.dranonix.capucino.model.ListBean;

import java.util.List;

import org.ql.bundle.utils.NetworkUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

/**
 * 设计师列表
 */
public class DesignerListActivity extends BaseActivity implements OnRefreshLoadMoreListener, View.OnClickListener {

    private LinearLayout ll_black, ll_search;
    private TextView tv_tallest, tv_max;

    private SmartRefreshLayout smart_refresh;
    private RecyclerView recyclerView;

    /**
     * Page number sent to the server, starting at 1. The response callback also uses it as a flag:
     * 1 means replace the rows, anything higher means append them. Every caller therefore sets it
     * before calling getDesignerList.
     */
    protected int page = 1;
    /**
     * Page size sent as a string with every request.
     */
    protected String limit = "5";
    protected String search_text = "";
    /**
     * Sent unchanged with each request; onCreate and onClick keep the selected state of the two
     * tabs in step with it.
     */
    protected String type = "1";//排序类型 1:tv_tallest 2:tv_max

    public static void newIntent(Context context) {
        context.startActivity(new Intent(context, DesignerListActivity.class));
    }

    /**
     * Binds one designer row: name, service score and level as text, then the avatar. The avatar
     * source depends on is_non_staff, and both sources go through ApiManager.createImgURL with the
     * same preview size. Glide loads the result with rounded corners of radius 10.
     */
    private BaseViewAdapter<DesignerBean> adapter = new BaseViewAdapter<DesignerBean>(R.layout.item_designer_list) {
        @Override
        protected void convert(BaseViewHolder helper, DesignerBean item) {
            helper.setText(R.id.tv_name, item.getRealname());
            helper.setText(R.id.tv_grade, item.getService_score());
            helper.setText(R.id.tv_level, item.getLevel_name());

            ImageView iv_cover = helper.getView(R.id.iv_cover);

            //is_non_staff 为 "1" 时使用微信头像
            Object headimg = "1".equals(item.getIs_non_staff()) ? ApiManager.createImgURL(item.getWx_headimg(), ApiManager.IMG_PERVIEW_NO_W) : ApiManager.createImgURL(item.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W);

            Glide.with(mActivity).load(headimg).apply(getHeadImgRoundOptions(10)).into(iv_cover);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_list);
        changeStatusBarTextColor(true);

        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        tv_tallest = (TextView) findViewById(R.id.tv_tallest);
        tv_max = (TextView) findViewById(R.id.tv_max);

        smart_refresh = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemDividerDecoration decoration = new ItemDividerDecoration(this);
        decoration.setDrawable(getResources().getDrawable(R.drawable.shape_divier_gray10));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        // Marks the first sort tab as selected to match the initial type of 1 before the first
        // load.
        tv_tallest.setSelected(true);

        ll_black.setOnClickListener(new OnBackClickListener());
        ll_search.setOnClickListener(this);
        tv_tallest.setOnClickListener(this);
        tv_max.setOnClickListener(this);

        initSmartRefreshLayout();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DesignerBean item = (DesignerBean) adapter.getItem(position);
                DesignerInfoActivity.newIntent(mContext, item.getId());
            }
        });

        // Initial load of page 1 with the default sort; nothing else in onCreate fetches data.
        getDesignerList();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.white);
    }

    /**
     * Turns on both refresh and load-more, but turns off automatic load-more and load-more while
     * the list does not fill the screen. Content is blocked while either operation runs. The
     * footer's finish duration of 0 makes it go away as soon as finishLoadMore is called.
     */
    protected void initSmartRefreshLayout() {
        smart_refresh.setOnRefreshLoadMoreListener(this);
        smart_refresh.setDisableContentWhenRefresh(true);
        smart_refresh.setEnableScrollContentWhenRefreshed(true);
        smart_refresh.setEnablePureScrollMode(false);
        smart_refresh.setEnableAutoLoadMore(false);
        smart_refresh.setEnableLoadMoreWhenContentNotFull(false);
        smart_refresh.setEnableScrollContentWhenLoaded(true);
        smart_refresh.setDisableContentWhenLoading(true);
        smart_refresh.setEnableLoadMore(true);
        smart_refresh.setEnableRefresh(true);

        ClassicsHeader header = new ClassicsHeader(this);
        header.setBackgroundResource(R.color.color_dedede);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        smart_refresh.setRefreshHeader(header);

        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setBackgroundResource(R.color.color_dedede);
        footer.setSpinnerStyle(SpinnerStyle.Translate);
        smart_refresh.setRefreshFooter(footer);
        footer.setFinishDuration(0);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // With no connection the footer is stopped and page is left as it was, so the next pull
        // asks for the same page.
        if (!NetworkUtils.isConnectInternet(this, true, "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u5e76\u91cd\u8bd5")) {
            smart_refresh.finishLoadMore();
            return;
        }

        // Incremented before the request, e.g. from 1 to 2, so the callback sees a page above 1
        // and appends.
        page++;
        getDesignerList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        if (!NetworkUtils.isConnectInternet(this, true, "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u5e76\u91cd\u8bd5")) {
            smart_refresh.finishRefresh();
            return;
        }

        // Resetting to 1 makes the callback replace the current rows rather than append.
        page = 1;
        getDesignerList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                DesignerSearchActivity.newIntent(this);
                break;
            case R.id.tv_tallest:
                // Switching sort restarts at page 1, so the newly sorted first page replaces the
                // list instead of being appended to rows in the old order.
                page = 1;
                type = "1";

                tv_tallest.setSelected(true);
                tv_max.setSelected(false);

                getDesignerList();
                break;
            case R.id.tv_max:
                // Same steps as the other tab, but with type 2 and the selected states swapped.
                page = 1;
                type = "2";

                tv_tallest.setSelected(false);
                tv_max.setSelected(true);

                getDesignerList();
                break;
        }
    }

    private void getDesignerList() {
        // Sends page as a string along with the page size, sort type and search text. The callback
        // methods read page when the response arrives, not the value it had when the request was
        // sent.
        DesignManager.getInstance().getDesignerList(String.valueOf(page), limit, type, search_text, new DialogCallback<BaseRespone<ListBean<DesignerBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<DesignerBean>>> response) {
                ListBean<DesignerBean> data = response.body().data;
                List<DesignerBean> list = data.getList();

                // Page 1 comes from the first load, a refresh or a sort change: stop the header
                // and replace all rows. Any other page came from load-more: stop the footer and
                // append, e.g. page 2's rows go after page 1's.
                if (page == 1) {
                    smart_refresh.finishRefresh();
                    adapter.setNewData(list);
                } else {
                    smart_refresh.finishLoadMore();
                    adapter.addData(list);
                }
            }

            @Override
            public void onError(Response<BaseRespone<ListBean<DesignerBean>>> response) {
                super.onError(response);
                // The failed page was not loaded, so the next load-more asks for it again.
                if (page == 1) {
                    // A failed first page only stops the header; the rows already shown stay as
                    // they were.
                    smart_refresh.finishRefresh();
                } else {
                    smart_refresh.finishLoadMore();
                    // e.g. a failed page 3 sets page back to 2, so the next pull increments it to
                    // 3 again.
                    page--;
                }
            }
        });
    }
}
