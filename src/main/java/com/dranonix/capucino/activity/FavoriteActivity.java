/*
 * Base for list screens whose title bar can switch to a search bar. onCreate sets the layout,
 * builds the RecyclerView from the subclass layout manager, decoration and adapter, then calls
 * onSearch once to load the first list. Enter in the search field stores the text and searches
 * again. Back with the search bar open hides it, and if a search text was in use clears it and
 * reloads with empty text; otherwise it behaves as a normal back. Item clicks go to the subclass
 * through the adapter listener.
 */
package com.dranonix.capucino.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranonix.capucino.R;
import com.dranonix.capucino.adapter.BaseViewAdapter;

public abstract class FavoriteActivity<T> extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private BaseViewAdapter<T> mAdapter;
    private ImageView mIvBack, mIvSearch;
    private TextView mTvTitle;
    private LinearLayout mLayoutTitle, mLayoutSearch;
    private EditText mEdtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        changeStatusBarTextColor(true);
        initView();
        // searchTxt is still its initial empty string here, so the first load is unfiltered.
        onSearch(searchTxt);

    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    /**
     * Both setTitle overrides write to mTvTitle, which initView sets, so they are only usable
     * after onCreate.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTvTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTvTitle.setText(title);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(setLayoutManager());
        // null means no decoration; otherwise the object from the second call is the one added.
        if (getDecoration() != null) {
            mRecyclerView.addItemDecoration(getDecoration());
        }
        // The subclass factory is called once, and its adapter is kept for getAdapter.
        mAdapter = setAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mLayoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        mEdtSearch = (EditText) findViewById(R.id.edt_search);
        mLayoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter's down event runs onSearch, so one press searches once.
                // Returning false leaves the key to the EditText's default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String key = mEdtSearch.getText().toString();
                    hiddenKeyboard();
                    searchTxt = key;
                    onSearch(key);
                }
                return false;
            }
        });
        mIvSearch.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        // Item clicks arrive at this activity's onItemClick, which the subclass supplies.
        mAdapter.setOnItemClickListener(this);

    }


    protected BaseViewAdapter<T> getAdapter() {
        return mAdapter;
    }

    /**
     * Last text searched; read by the back handler and open to subclasses.
     */
    protected String searchTxt = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.iv_search:
                // The search icon only swaps the title bar for the search bar; searching waits for
                // Enter.
                mLayoutSearch.setVisibility(View.VISIBLE);
                mLayoutTitle.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onBackPressedSupport() {
        if (mLayoutSearch.getVisibility() == View.VISIBLE) {
            mLayoutSearch.setVisibility(View.GONE);
            mLayoutTitle.setVisibility(View.VISIBLE);
            // Reloads only when a filter was in use, so closing an unused search bar causes no
            // extra load.
            if (!TextUtils.isEmpty(searchTxt)) {
                searchTxt = "";
                onSearch(searchTxt);
            }
        } else {
            super.onBackPressedSupport();
        }
    }


    protected abstract void onSearch(String searchTxt);


    protected abstract BaseViewAdapter<T> setAdapter();

    protected abstract RecyclerView.LayoutManager setLayoutManager();

    public abstract RecyclerView.ItemDecoration getDecoration();
}
