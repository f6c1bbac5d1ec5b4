/*
 * Lets the user pick a product from a paged, pull-to-refresh list and returns its model number to
 * the caller as the SELECT_NUMBER extra with RESULT_OK. onRefresh resets the adapter's page index
 * and calls onSearch, which queries ProductManager with the stored searchTxt and fixed filters and
 * feeds the result to the adapter. The adapter's request hook calls onSearch without that reset.
 * searchTxt is set from the EditText on Enter, or 800 ms after the last edit through MyHandler,
 * and is cleared when back closes the search bar. The search icon and back swap the title bar and
 * search bar.
 */
package com.dranonix.capucino.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.LoadMoreAdapter;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;

import java.lang.ref.WeakReference;

import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class SelectProductActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Handler.Callback{

    /**
     * Result extra key under which the chosen product's model number is returned.
     */
    public static final String SELECT_NUMBER = "select_number";

    private LoadMoreAdapter<Products> mAdapter;

    private LinearLayout mLayoutTitle, mLayoutSearch;
    private EditText mEdtSearch;
    protected String searchTxt = "";

    /**
     * Fixed filters sent unchanged with every product request; only searchTxt varies between
     * loads.
     */
    private String type_id = "";
    private String ranktype = "1";
    private String attrs = "";
    private String mode = "2";

    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);
        initView();
        // Loads the first page with an empty search text as soon as the views exist.
        onRefresh();
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addItemDecoration(new ItemDividerDecoration(this));
        recyclerView.setAdapter(mAdapter = new LoadMoreAdapter<Products>(this, R.layout.item_select_product) {
            @Override
            public SwipeRefreshLayout bindRefreshLayout() {
                return refreshLayout;
            }

            @Override
            public void request() {
                onSearch(searchTxt);
            }

            @Override
            protected void convert(BaseViewHolder helper, Products item) {
                helper.setText(R.id.tv_number, item.getModel_number());
                helper.setText(R.id.tv_name, item.getProduct_name());
                displayImg(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW), helper.<ImageView>getView(R.id.iv_preview));
            }
        });
        ImageView searchView = findViewById(R.id.iv_back);
        ImageView search = findViewById(R.id.iv_search);
        mLayoutTitle = findViewById(R.id.layout_title);
        mEdtSearch = findViewById(R.id.edt_search);
        mLayoutSearch = findViewById(R.id.layout_search);
        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down event of Enter starts a reload.
                // Returning false lets the EditText handle the key as well.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){   //回车时搜索
                    CharSequence searchTxt = mEdtSearch.getText();
                    String search = searchTxt.toString();
                    hiddenKeyboard();
                    // Qualified because the local CharSequence named searchTxt shadows the field
                    // here.
                    SelectProductActivity.this.searchTxt = search;
                    onRefresh();
                }
                return false;
            }
        });

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Debounce: each edit drops the pending search and schedules a new one 800 ms
                // later. Typing "ab" with 300 ms between keys cancels the search queued by "a" and
                // runs a single search about 800 ms after "b".
                if(mHandler.hasMessages(1002)){
                    mHandler.removeMessages(1002);
                }
                mHandler.sendEmptyMessageDelayed(1002, 800);
            }
        });

        search.setOnClickListener(this);
        searchView.setOnClickListener(this);
        mAdapter.setOnItemClickListener(this);
    }

    /**
     * Created as a field initializer during construction, so it exists before any listener set up
     * in initView can post to it.
     */
    MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity only weakly so a delayed message still queued after the activity is gone
     * does not keep it reachable; if the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler{

        WeakReference<SelectProductActivity> mActivityReference;

        MyHandler(SelectProductActivity activity){
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SelectProductActivity activity = mActivityReference.get();
            if(activity != null){
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1002 is the debounced search: it reads the current text, hides the keyboard and
        // reloads from the first page. MyHandler ignores the return value.
        if(msg.what == 1002){
            CharSequence searchTxt = mEdtSearch.getText();
            String search = searchTxt.toString();
            hiddenKeyboard();
            this.searchTxt = search;
            onRefresh();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.iv_search:
                mLayoutSearch.setVisibility(View.VISIBLE);
                mLayoutTitle.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes an open search bar instead of leaving the screen; only when the title
        // bar is showing does it fall through to the default back behaviour.
        if(mLayoutSearch.getVisibility() == View.VISIBLE){
            mLayoutSearch.setVisibility(View.GONE);
            mLayoutTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(searchTxt)) { //若已经搜索过则清空并刷新
                searchTxt = "";
                onRefresh();
            }
        }else{
            super.onBackPressedSupport();
        }
    }

    private void onSearch(String searchtxt){
        // Unlike the case search there is no onError override here, so a failed request gets no
        // local fallback; onFinish still clears the spinner.
        ProductManager.getInstance().getProductList(mAdapter.mPageIndex, type_id, ranktype, attrs, searchtxt, mode, new JsonCallback<BaseRespone<ListBean<Products>>>() {
            @Override
            public void onStart(Request<BaseRespone<ListBean<Products>>, ? extends Request> request) {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(Response response) {
                mAdapter.onLoadMore((BaseRespone<ListBean<Products>>) response.body());
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The row's model number is the only value returned, and finish closes the picker right
        // after the result is set.
        Products mProducts = mAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra(SELECT_NUMBER, mProducts.getModel_number());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        // Resetting the page index makes a refresh or a new search reload from the start instead
        // of continuing to the next page.
        mAdapter.restPageIndex();
        onSearch(searchTxt);
    }
}
