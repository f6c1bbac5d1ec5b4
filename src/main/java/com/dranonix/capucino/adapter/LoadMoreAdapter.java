/*
 * Base class for paged lists. A subclass's request() fetches page mPageIndex and hands the
 * response to onLoadMore(BaseRespone). That method replaces the data on page 1, appends on later
 * pages, and then completes or ends load-more. Pull-to-refresh is disabled when load-more starts
 * and enabled again once a response arrives or no request is made. In hasScrollView mode, the page
 * advances only when enableLoadMore has been set.
 */
package com.dranonix.capucino.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranonix.capucino.R;
import com.dranonix.capucino.app.ApiServer;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseViewAdapter<T> implements
        BaseQuickAdapter.RequestLoadMoreListener {

    private View mEmptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * This is the total item count reported by the last response, and it is compared against the
     * loaded size.
     */
    public int mTotalCount;
    /**
     * Pages are 1-based, and page 1 is treated as a fresh load.
     */
    public int mPageIndex = 1;

    /**
     * A one-shot flag: in scroll mode it is cleared after each load-more attempt, whether or not a
     * request was sent.
     */
    public boolean enableLoadMore = false;

    public LoadMoreAdapter(Context context, int layoutResId) {
        super(layoutResId);
        // mContext is set before bindView because inflating the empty view needs it.
        mContext = context;
        setOnLoadMoreListener(this);
        bindView();
    }

    public void onLoadMore(BaseRespone respone) {

        if (respone != null) {
            ListBean listBean = (ListBean) respone.data;
            List<T> list = listBean.getList();
            mTotalCount = listBean.getCount();
            int totalPageCount = listBean.getPages();
            // For the first page the old data is cleared first, and then either the empty view or
            // the new list is shown.
            if (mPageIndex == 1) {
                setNewData(null);
                if (list == null || list.isEmpty()) {
                    setEmptyView(mEmptyView);
                } else {
                    setNewData(list);
                }
            } else {
                addData(list);
            }

            if (list == null || list.size() < ApiServer.sPageSize) {
//                列表个数小于请求列表个数
                loadMoreEnd(false);
            } else {
                loadMoreComplete();
            }


            // This page-count check runs last and decides the final state. For example, with 3
            // pages, page 2 completes and page 3 ends load-more.
            if (mPageIndex < totalPageCount) {
                loadMoreComplete();
            } else {
                loadMoreEnd(false);
            }
        } else {
            setEmptyView(mEmptyView);
        }

        setRefreshLayoutEnabled(true);

    }

    @Override
    public void onLoadMoreRequested() {
        setRefreshLayoutEnabled(false);

        // Outside scroll mode, the page index advances before the checks, even when load-more then
        // ends.
        if (!hasScrollView()) {
            mPageIndex = mPageIndex + 1;
        }
//        判断当前数量是否大于请求数量
        if (mTotalCount < ApiServer.sPageSize) {
            loadMoreEnd(true);
            setRefreshLayoutEnabled(true);
        } else {

            //            当条页面数量和总条数相等
            if (getData().size() >= mTotalCount) {
                loadMoreEnd(false);
                setRefreshLayoutEnabled(true);
            } else {
                if (hasScrollView()) {
                    if (enableLoadMore) {
                        mPageIndex = mPageIndex + 1;
                        request();
                    } else {
                        // Nothing is requested, so no response would enable refresh again.
                        setRefreshLayoutEnabled(true);
                    }
                    enableLoadMore = false;
                } else {
                    request();
                }

            }
        }
    }

    /**
     * The refresh layout may be null if the subclass returns none.
     */
    private void setRefreshLayoutEnabled(boolean isEnabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(isEnabled);
        }
    }

    public abstract void request();

    /**
     * Called before a refresh so that the next response is handled as page 1.
     */
    public void restPageIndex() {
        mPageIndex = 1;
    }

    private void bindView() {
        mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_emptyview, null);
        refreshLayout = bindRefreshLayout();
    }

    public abstract SwipeRefreshLayout bindRefreshLayout();

    /**
     * Subclasses return true to switch load-more to the enableLoadMore-gated path.
     */
    public boolean hasScrollView() {
        return false;
    }

}
