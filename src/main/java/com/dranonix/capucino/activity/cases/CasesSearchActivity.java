/*
 * Runs the case search screen, a two-column grid of cases loaded page by page from CasesManager
 * with pull-to-refresh and an image-type switch. startSearching is the one place loads start:
 * refresh, the adapter's request hook and a type change all call it. Each load uses the stored
 * searchtxt, the adapter's mPageIndex and the fixed filter fields. Results, or cached data after a
 * network error, go to mAdapter.onLoadMore. casesType is shared state that picks both the
 * request's last argument and which screen an item tap opens.
 */
package com.dranonix.capucino.activity.cases;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.willy.ratingbar.ScaleRatingBar;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public class CasesSearchActivity extends SearchActivity implements BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;

    private LoadMoreAdapter<CasesBean> mAdapter;

    private ImgGlideLoader imgGlideLoader;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Fixed filter values passed unchanged to getCaseList and to the cache lookup; nothing in this
     * class reassigns them.
     */
    private String type_id = "2";
    private String ranktype = "1";
    private String attrs = "";
    /**
     * Last search text; startSearching stores it so refresh, paging and type changes repeat the
     * same query.
     */
    private String searchtxt = "";
    private String mode = "1";

    /**
     * With "整套案例", the default, requests send "2" and a tap opens CasesDetailActivity; any other
     * value sends "1" and opens ImageViewActivity.
     */
    private String casesType = "整套案例";

    @Override
    protected void initContentView(View view) {
        setImgTypeLayoutVisible(false);

        imgGlideLoader = new ImgGlideLoader();
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(3.0F, this)));
        refreshLayout = findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        mRecyclerView.setAdapter(mAdapter = new LoadMoreAdapter<CasesBean>(this, R.layout.item_cases) {
            @Override
            public SwipeRefreshLayout bindRefreshLayout() {
                return refreshLayout;
            }

            // Adapter hook answered by re-running the stored search; the page fetched comes from
            // mAdapter.mPageIndex read inside startSearching.
            @Override
            public void request() {
                startSearching(searchtxt);
            }

            @Override
            protected void convert(BaseViewHolder helper, CasesBean item) {
                // The favourite flag becomes the icon's selected state, and the star string is
                // parsed to a float for the rating bar.
                helper.<ImageView>getView(R.id.iv_favorite).setSelected(item.isFav());
                helper.setText(R.id.tv_name, item.getCase_name());
                ImageView view = helper.getView(R.id.iv_preview);
                displayImg(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW), view);
                helper.<ScaleRatingBar>getView(R.id.srb_score).setRating(NumberUtils.str2Float(item.getStar()));
            }
        });
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void startSearching(String search) {
        searchtxt = search;
        // onStart and onFinish bracket every request with the refresh spinner, so it also shows
        // for paged loads started by the adapter.
        CasesManager.getInstance().getCaseList(mAdapter.mPageIndex, type_id, ranktype, attrs, searchtxt, mode, casesType.equals("整套案例")?"2":"1", new JsonCallback<BaseRespone<ListBean<CasesBean>>>(){
            @Override
            public void onStart(Request<BaseRespone<ListBean<CasesBean>>, ? extends Request> request) {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(Response response) {
                mAdapter.onLoadMore((BaseRespone<ListBean<CasesBean>>) response.body());
            }

            @Override
            public void onError(Response<BaseRespone<ListBean<CasesBean>>> response) {
                super.onError(response);
                // After a network failure the adapter is fed the locally cached response for the
                // same page and filters, so the list can still be filled.
                BaseRespone<ListBean<CasesBean>> localData = CacheManager.getInstance().getCasesLocalData(mAdapter.mPageIndex, type_id, ranktype, attrs, searchtxt, mode);
                mAdapter.onLoadMore(localData);
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_cases_search;
    }

    @Override
    protected String setSearchKey() {
        return "search_type_cases";
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Whole-case mode opens the detail screen by id; otherwise the item is shown as a single
        // image with imgType 1 and its preview path.
        if(casesType.equals("整套案例")){
            Intent intent = new Intent(this, CasesDetailActivity.class);
            intent.putExtra("CasesID", mAdapter.getItem(position).getId());
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, ImageViewActivity.class);
            CasesBean item = mAdapter.getItem(position);
            intent.putExtra("imgID", item.getId());
            intent.putExtra("imgType", 1);
            intent.putExtra("imgPath", item.getPreview());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The page index is reset first so the search reloads from the start instead of continuing
        // from the current page.
        mAdapter.restPageIndex();
        startSearching(searchtxt);
    }

    @Override
    protected void onImgTypeChange(String typeName) {
        super.onImgTypeChange(typeName);
        // Only the labels "单图" and "整套" change casesType; any other label leaves it as it was.
        if(typeName.equals("单图")){
            casesType = "单张图片";
        }else if(typeName.equals("整套")){
            casesType = "整套案例";
        }
        if (!TextUtils.isEmpty(searchtxt))  //若已经搜索过则重新搜索
            startSearching(searchtxt);

    }

}
