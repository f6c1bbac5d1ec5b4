/*
 * Searches products and shows the results in a two-column grid that loads page by page.
 * startSearching stores the query and asks ProductManager for the page at the adapter's current
 * page index, along with the fixed filter fields. On success the response goes to the adapter's
 * onLoadMore; on error a locally cached page for the same parameters goes through the same path.
 * The refresh spinner is switched on when a request starts and off when it finishes.
 * Pull-to-refresh resets the page index and searches again, and the adapter's request hook repeats
 * the stored query.
 */
package com.dranonix.capucino.activity.product;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.ImageViewActivity;
import com.dranonix.capucino.activity.SearchActivity;
import com.dranonix.capucino.adapter.LoadMoreAdapter;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CacheManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public class ProductSearchActivity extends SearchActivity implements BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private LoadMoreAdapter<Products> mAdapter;

    private SwipeRefreshLayout refreshLayout;

    private ImgGlideLoader imgGlideLoader;

    /**
     * Filter fields are sent unchanged with every request and are also the lookup key for the
     * local cache; nothing in this class changes them, so each search uses empty type_id and
     * attrs, ranktype "1" and mode "2".
     */
    private String type_id = "";
    private String ranktype = "1";
    private String attrs = "";
    /**
     * Holds the last query so that refresh and the adapter's request() can repeat it instead of
     * starting an empty search.
     */
    private String searchtxt = "";
    private String mode = "2";


    @Override
    protected void initContentView(View inflater) {
        imgGlideLoader = new ImgGlideLoader();
        mRecyclerView = (RecyclerView) inflater.findViewById(R.id.recyclerView);
        // Two columns, separated by a 6dp gap converted to pixels for the device density.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(6, this)));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        // The adapter is assigned inside the setAdapter call, so mAdapter is set before any search
        // callback below can use it.
        mRecyclerView.setAdapter(mAdapter = new LoadMoreAdapter<Products>(this, R.layout.item_product) {

            @Override
            public SwipeRefreshLayout bindRefreshLayout() {
                return refreshLayout;
            }

            @Override
            public void request() {
                // Reuses the stored query, so loading another page continues the current search.
                startSearching(searchtxt);
            }

            @Override
            protected void convert(BaseViewHolder helper, Products item) {
                ImageView mIvFavorite = helper.getView(R.id.iv_favorite);
                // The favourite icon shows the item's favourite flag through its selected state.
                mIvFavorite.setSelected(item.isFav());
                helper.setText(R.id.tv_name, item.getModel_number());
                helper.setText(R.id.tv_type, item.getType_name());
                ImageView ivImg = helper.getView(R.id.iv_img);
                ImgGlideLoader imgGlideLoader = new ImgGlideLoader();
                // The stored preview path is turned into a full URL at the IMG_PERVIEW size before
                // loading.
                imgGlideLoader.dispalyImg(mContext, ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW), ivImg);
            }
        });
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    protected String setSearchKey() {
        return "search_type_product";
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_cases_search;
    }

    @Override
    protected void startSearching(String query) {
        // Stored before the request so that later refreshes and page loads repeat the same text.
        this.searchtxt = query;
        // The page index is read from the adapter when the request is made, so it must already be
        // reset or advanced before this call.
        ProductManager.getInstance().getProductList(mAdapter.mPageIndex, type_id, ranktype, attrs, searchtxt, mode, new JsonCallback<BaseRespone<ListBean<Products>>>() {

            @Override
            public void onStart(Request<BaseRespone<ListBean<Products>>, ? extends Request> request) {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(Response<BaseRespone<ListBean<Products>>> response) {
                mAdapter.onLoadMore(response.body());
            }

            @Override
            public void onError(Response<BaseRespone<ListBean<Products>>> response) {
                super.onError(response);
                // On a network error, the cached page for exactly the same page index, query and
                // filters is shown through onLoadMore, so offline results appear the same way as
                // fresh ones.
                BaseRespone<ListBean<Products>> cache = CacheManager.getInstance().getProductLocal(mAdapter.mPageIndex, type_id, ranktype, attrs, searchtxt, mode);
                mAdapter.onLoadMore(cache);
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after either success or error, so the spinner is cleared in
                // both cases.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent it = new Intent(this, ImageViewActivity.class);
        Products item = mAdapter.getItem(position);
        // ImageViewActivity reads these three extras by name: the product id, the fixed type 2 and
        // the raw preview path.
        it.putExtra("imgID", item.getId());
        it.putExtra("imgType", 2);
        it.putExtra("imgPath", item.getPreview());
        startActivity(it);
    }

    @Override
    public void onRefresh() {
        // Resets the page index before searching, so the refresh reloads from the adapter's
        // starting page instead of fetching the next page.
        mAdapter.restPageIndex();
        startSearching(searchtxt);
    }

}
