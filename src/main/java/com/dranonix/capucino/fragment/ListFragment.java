/*
 * Builds its whole view in code: a full-size SwipeRefreshLayout that wraps one RecyclerView, with
 * this fragment as the pull-to-refresh listener. Subclasses therefore implement both onRefresh and
 * initView. initView runs before the view is returned, and the two getters return null until
 * onCreateView has run.
 */
package com.dranonix.capucino.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//列表Fragment基类
public abstract class ListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        swipeRefreshLayout = new SwipeRefreshLayout(mContext) ;
        initSwipeRefreshColors(swipeRefreshLayout);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setLayoutParams(params);

        mRv = new RecyclerView(mContext);
        // The RecyclerView is the refresh layout's only child, so pulling down starts from the
        // list.
        swipeRefreshLayout.addView(mRv);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Subclasses attach the layout manager and adapter here.
        initView(mRv);
        return swipeRefreshLayout;
    }

    protected abstract void initView(RecyclerView mRv);

    public RecyclerView getRv() {
        return mRv;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
