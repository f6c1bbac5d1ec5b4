/*
 * Searches designers by text and shows the matches in a paged list with pull-to-refresh and
 * load-more. Nothing is fetched when the screen opens. A search from the keyboard action or the
 * search icon stores the text in search_text, resets page to 1 and calls getDesignerList. Later
 * refreshes and load-mores repeat that stored query. The response callback uses page to choose
 * between replacing and appending rows, and tapping a row opens DesignerInfoActivity with that
 * designer's id.
 */
package com.dranonix.capucino.activity.design;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

/**
 * 设计师搜索
 */
public class DesignerSearchActivity extends BaseActivity implements OnRefreshLoadMoreListener, View.OnClickListener {

    private EditText et_search;
    private ImageView iv_search, iv_delete;
    private TextView tv_cancel;

    private SmartRefreshLayout smart_refresh;
    private RecyclerView recyclerView;

    /**
     * Shared between the handlers and the response callback: 1 means replace the rows, a higher
     * value means append.
     */
    protected int page = 1;
    protected String limit = "5";
    /**
     * Last submitted query. It changes only on a keyboard search or a tap on the search icon.
     * Clearing the box with the delete icon leaves it unchanged, so a later refresh repeats the
     * old query.
     */
    protected String search_text = "";

    public static void newIntent(Activity activity) {
        activity.startActivity(new Intent(activity, DesignerSearchActivity.class));
    }

    /**
     * Binds each row like the designer list: the text fields first, then an avatar picked by
     * is_non_staff and loaded through Glide with rounded corners of radius 10.
     */
    private BaseViewAdapter<DesignerBean> adapter = new BaseViewAdapter<DesignerBean>(R.layout.item_designer_list) {
        @Override
        protected void convert(BaseViewHolder helper, DesignerBean item) {
            helper.setText(R.id.tv_name, item.getRealname());
            helper.setText(R.id.tv_grade, item.getService_score());
            helper.setText(R.id.tv_level, item.getLevel_name());

            ImageView iv_cover = helper.getView(R.id.iv_cover);

            if ("1".equals(item.getIs_non_staff())) { //is_non_staff 为 "1" 时使用微信头像
                Glide.with(mActivity).load(ApiManager.createImgURL(item.getWx_headimg(), ApiManager.IMG_PERVIEW_NO_W)).apply(getHeadImgRoundOptions(10)).into(iv_cover);
            } else {
                Glide.with(mActivity).load(ApiManager.createImgURL(item.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W)).apply(getHeadImgRoundOptions(10)).into(iv_cover);
            }
        }
    };

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.white);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_history_search layout; the views looked up below come from it.
        setContentView(R.layout.activity_history_search);
        changeStatusBarTextColor(true);

        et_search = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        smart_refresh = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        initSmartRefreshLayout();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemDividerDecoration decoration = new ItemDividerDecoration(this);
        decoration.setDrawable(getResources().getDrawable(R.drawable.shape_divier_gray10));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        iv_search.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hiddenKeyboard();//收起键盘

                    // The typed text is stored even when it is empty, so an empty search also
                    // blanks search_text for later refreshes and load-mores.
                    search_text = StringUtils.null2Length0(et_search.getText());

                    // An empty query clears the rows without a request. Any other query fetches
                    // page 1, which replaces earlier results.
                    if (TextUtils.isEmpty(search_text)) {
                        adapter.setNewData(null);
                    } else {
                        page = 1;
                        getDesignerList();
                    }
                    return true;
                }
                return false;
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DesignerBean item = (DesignerBean) adapter.getItem(position);

                DesignerInfoActivity.newIntent(mContext, item.getId());
            }
        });
    }

    /**
     * Sets up refresh as the designer list does: load-more only by pulling and not while the list
     * is short, and content blocked during either operation. The footer hides as soon as loading
     * ends.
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
        // Without a connection the footer stops and page keeps its value, so the next pull asks
        // for the same page.
        if (!NetworkUtils.isConnectInternet(this, true, "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u5e76\u91cd\u8bd5")) {
            smart_refresh.finishLoadMore();
            return;
        }

        // e.g. 1 becomes 2 before the request; onError moves it back to 1 if that request fails.
        page++;
        getDesignerList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        if (!NetworkUtils.isConnectInternet(this, true, "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u5e76\u91cd\u8bd5")) {
            smart_refresh.finishRefresh();
            return;
        }

        // Refresh re-runs the stored search_text from page 1, even if the box now shows different
        // text.
        page = 1;
        getDesignerList();
    }

    private void getDesignerList() {
        // The sort type is fixed at 1 here; page, limit and search_text come from the fields. The
        // callback reads page when the response arrives.
        DesignManager.getInstance().getDesignerList(String.valueOf(page), limit, "1", search_text, new DialogCallback<BaseRespone<ListBean<DesignerBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<DesignerBean>>> response) {
                ListBean<DesignerBean> data = response.body().data;
                List<DesignerBean> list = data.getList();

                // Page 1 stops the header and replaces all rows; later pages stop the footer and
                // append after the existing rows.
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
                if (page == 1) {
                    smart_refresh.finishRefresh();
                } else {
                    // Undoes the load-more step, e.g. a failed page 2 sets page back to 1, so the
                    // next pull asks for page 2 again.
                    page--;
                    smart_refresh.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // Unlike the keyboard action, the icon sends a request even when the box is empty,
                // with search_text set to that empty value.
                search_text = StringUtils.null2Length0(et_search.getText());
                page = 1;
                getDesignerList();
                break;
            case R.id.iv_delete:
                // Clears the box and the rows, but search_text and page keep their values.
                et_search.setText("");
                adapter.setNewData(null);
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
