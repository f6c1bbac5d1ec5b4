/*
 * Main product browsing screen inside the drawer layout: a two-column product grid held in a
 * NestedScrollView, with a type picker, a two-option sort picker and an attribute filter above it.
 * The query state lives in the type_id, ranktype, attrs, searchtxt and mode fields plus the
 * adapter's page index. Each picker callback updates its field, resets the page index and calls
 * initData, which sends the whole state to ProductManager.getProductList. Results feed the adapter
 * through onLoadMore, and on a network error the same state is used to read a locally stored page
 * from CacheManager instead. Paging is driven by the scroll view reaching its bottom, because the
 * RecyclerView's own vertical scrolling is turned off.
 */
package com.dranonix.capucino.activity.product;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.DrawerActivity;
import com.dranonix.capucino.adapter.LoadMoreAdapter;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CacheManager;
import com.dranonix.capucino.manager.OfflineFavManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.dranonix.capucino.views.pop.ProductFilterWindow;
import com.dranonix.capucino.views.pop.ProductTypePop;
import com.dranonix.capucino.views.pop.SortWindow;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;

public class ProductActivity extends DrawerActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    private SwipeRefreshLayout refreshLayout;
    private TextView mTvProductType;
    private TextView mTvSort;
    private ImageView mIvFilter;
    private TextView mTvFilterNum;
    private TextView mTvFilter;
    private LinearLayout mBtnFilter;
    private RecyclerView mRecyclerView;
    private LoadMoreAdapter<Products> mAdapter;
    private ImageView mIvProductSeries;
    private LinearLayout mLayoutFilter;
    private ProductFilterWindow mProductFilterWindow;
    private GridDividerItemDecoration decoration;
    private LinearLayout mMenu;
    private SortWindow<String> mSortWindow;
    private ProductTypePop typePop;

    /**
     * These query parameters go out with every list request. type_id and attrs start empty and are
     * replaced by the type and filter pickers, and ranktype starts at "1", the value the sort
     * picker gives its first option.
     */
    private String type_id = "";
    private String ranktype = "1";
    private String attrs = "";
    private String searchtxt = "";
    private String mode = "1";
    private NestedScrollView mScrollView;


    @Override
    public int initLayoutRes() {
        return R.layout.activity_product;
    }


    @Override
    protected boolean showRecordLayout() {
        return true;
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    private void initData() {
        // The current page index is sent together with every filter field, so a caller changes a
        // field and resets the index before calling.
        ProductManager.getInstance().getProductList(mAdapter.mPageIndex, type_id, ranktype, attrs, searchtxt, mode, new JsonCallback<BaseRespone<ListBean<Products>>>() {
            @Override
            public void onStart(Request<BaseRespone<ListBean<Products>>, ? extends Request> request) {
                // The pull spinner is shown only when the adapter is not already loading a further
                // page.
                if (!mAdapter.isLoading()) refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(Response response) {
                mAdapter.onLoadMore(((BaseRespone<ListBean<Products>>) response.body()));
                // With auto-cache on, cacheImg receives the adapter's full data list, not just the
                // new page, along with the product storage path.
                if (isAutoCache()) {
                    CacheManager.getInstance().cacheImg(mAdapter.getData(), Constants.SDCARD_PRODUCT_PATH);
                }
            }

            @Override
            public void onError(Response<BaseRespone<ListBean<Products>>> response) {
                super.onError(response);
                // The local fallback is looked up with the same page index and filter values as
                // the failed request, and it goes through onLoadMore just as a server response
                // would.
                BaseRespone<ListBean<Products>> productLocal = CacheManager.getInstance().getProductLocal(mAdapter.mPageIndex, type_id, ranktype, attrs, searchtxt, mode);
                mAdapter.onLoadMore(productLocal);
            }

            @Override
            public void onFinish() {
                // The spinner started in onStart is cleared here, whichever way the request ended.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private boolean isAutoCache() {
        // isDestroyed keeps a callback that arrives after the activity has closed from caching;
        // the preference reads as false when it was never set.
        return !isDestroyed() && AppApplication.getInstance().getSpUtils().getBoolean("sp_arg_auto_cache", false);
    }

    @Override
    public void initView() {
        changeStatusBarTextColor(true);
        // One ApiManager is created here and shared by every convert call to build local image
        // paths.
        final ApiManager apiManager = new ApiManager();
        mAdapter = new LoadMoreAdapter<Products>(this, R.layout.item_product) {
            @Override
            public SwipeRefreshLayout bindRefreshLayout() {
                // refreshLayout is assigned later in initView, so this returns the field's value
                // at the moment the adapter asks for it, not at construction.
                return refreshLayout;
            }

            @Override
            public void request() {
                initData();
            }


            @Override
            protected void convert(BaseViewHolder helper, Products item) {
                final ImageView view = (ImageView) helper.getView(R.id.iv_favorite);
                view.setSelected(item.isFav());
                helper.setText(R.id.tv_name, item.getModel_number());
                // The product name and its English name are joined with a single space.
                helper.setText(R.id.tv_type, item.getProduct_name() + " " + item.getProduct_name_en());
                displayCacheImg(apiManager.getImgPath(item.getPreview(), Constants.SDCARD_PRODUCT_PATH), helper.getView(R.id.iv_img));
                // The listener is set again on every bind, so a recycled view toggles the product
                // now bound to it. The reply's data, not the local item, decides the icon state
                // and the tip text, and an is_fav of 1 gives the first text.
                view.setOnClickListener(v -> OfflineFavManager.getInstance().productFav(item.getId(), ProductActivity.this, response -> {
                    Products data = response.body().data;
                    view.setSelected(data.isFav());
                    showTipWindow(data.getIs_fav() == 1 ? "已收藏" : "已取消收藏");
                }));

            }

            @Override
            public boolean hasScrollView() {
                // Returns true for this screen, whose list sits inside a NestedScrollView.
                return true;
            }
        };
        mScrollView = (NestedScrollView) findViewById(R.id.scrollView);


        mIvProductSeries = (ImageView) findViewById(R.id.iv_product_series);
        mMenu = (LinearLayout) findViewById(R.id.menu);
        mMenu.setOnClickListener(new DrawerActivity.MenuOnClickListener());
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_favorite).setOnClickListener(this);
        findViewById(R.id.iv_guide).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        mTvProductType = (TextView) findViewById(R.id.tv_product_type);
        mTvProductType.setOnClickListener(this);
        mTvSort = (TextView) findViewById(R.id.tv_sort);
        mTvSort.setOnClickListener(this);
        mIvFilter = (ImageView) findViewById(R.id.iv_filter);
        mTvFilterNum = (TextView) findViewById(R.id.tv_filter_num);
        mTvFilter = (TextView) findViewById(R.id.tv_filter);
        mBtnFilter = (LinearLayout) findViewById(R.id.btn_filter);
        mBtnFilter.setOnClickListener(this);
        mLayoutFilter = (LinearLayout) findViewById(R.id.layout_filter);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {//禁止recycleview自己滚动
                return false;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        decoration = new GridDividerItemDecoration(ConvertUtils.dp2px(6, this), ConvertUtils.dp2px(6, this), getResources().getColor(R.color.color_f2f2f2));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);
        // With the grid's own vertical scrolling and nested scrolling off, the outer
        // NestedScrollView moves all the content, and the listener below decides when to page.
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter.setOnItemClickListener(this);
        // A spacer view is added as the footer below the last row.
        mAdapter.addFooterView(getSpaceView());
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Load the next page once the scroll view reaches its bottom
            if ((scrollY) == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                // Bottom means scrollY equals the content height minus the viewport height. With
                // 2400 px of content and a 1600 px viewport, that is scrollY 800. enableLoadMore
                // is switched on before the request is triggered.
                mAdapter.enableLoadMore = true;
                mAdapter.onLoadMoreRequested();
            }
        });

        // The count badge starts hidden. showFilterPop shows it, and the filter's dismiss listener
        // hides it again when nothing is selected.
        mTvFilterNum.setVisibility(View.GONE);
        // This first load comes last, because initData's callbacks use refreshLayout and mAdapter,
        // both of which are set above.
        onRefresh();
    }


    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void setHeaderView() {
        // The series image goes into the adapter's header slot.
        mAdapter.setHeaderView(mIvProductSeries);
    }

    @Override
    public void onClick(View view) {
        // Each tappable header control is routed by its view id, either to a popup or to another
        // product screen.
        switch (view.getId()) {
            case R.id.btn_filter:
                showFilterPop();
                break;
            case R.id.iv_favorite:
                startActivity(new Intent(this, ProductFavoriteActivity.class));
                break;
            case R.id.iv_guide:
                startActivity(new Intent(this, ProductGuideActivity.class));
                break;
            case R.id.iv_search:
                startActivity(new Intent(this, ProductSearchActivity.class));
                break;
            case R.id.tv_product_type:
                showTypePop();
                break;
            case R.id.tv_sort:
                showSortPop();
                break;
        }
    }

    private void showTypePop() {
        // The popup is built once and reused on later taps, so its callbacks and dismiss listener
        // are attached only once.
        if (typePop == null) {
            typePop = new ProductTypePop(this) {
                @Override
                public void onDefine(String type_id, String title, Object extra) {
                    mTvProductType.setText(title);
                    mTvProductType.setSelected(false);
                    ProductActivity.this.type_id = type_id;
                    // The page index is reset first, so initData fetches the first page for the
                    // new type instead of continuing the old page count.
                    mAdapter.restPageIndex();
                    initData();
                }
            };

            typePop.setOnDismissListener(() -> {
                mTvProductType.setSelected(false);
            });
        }
        // The tab stays highlighted while the popup is open, and the dismiss listener clears it.
        mTvProductType.setSelected(true);
        typePop.showAsDropDown(mLayoutFilter);
    }

    private void showSortPop() {
        if (mSortWindow == null) {
            mSortWindow = new SortWindow<String>(this) {
                @Override
                public void OnInquire(String s) {
                    // The first label in the list built below maps to "1" and any other label maps
                    // to "2", so this string and that list entry must stay identical.
                    ranktype = s.equals("最新产品") ? "1" : "2";
                    mTvSort.setText(s);
                    mAdapter.restPageIndex();
                    initData();
                }
            };
            mSortWindow.setOnDismissListener(() -> mTvSort.setSelected(false));
            List<String> list = new ArrayList<>();
            list.add("最新产品");
            list.add("最热产品");
            mSortWindow.setData(list);
        }
        mTvSort.setSelected(true);
        mSortWindow.showAsDropDown(mLayoutFilter);
    }

    private void showFilterPop() {
        if (mProductFilterWindow == null) {
            mProductFilterWindow = new ProductFilterWindow(mContext) {
                @Override
                public void onDefine(String attrs) {
                    ProductActivity.this.attrs = attrs;
                    mAdapter.restPageIndex();
                    initData();
                }

                @Override
                public void onSelectChange(int selectCount) {
                    mTvFilterNum.setText(String.valueOf(selectCount));
                    // The tag keeps the count as an Integer for the dismiss listener, which reads
                    // it instead of parsing the text.
                    mTvFilterNum.setTag(selectCount);
                }
            };
            mProductFilterWindow.setOnDismissListener(() -> {
                // A null tag means no selection change was ever reported. With null or 0 the badge
                // is hidden and the filter icon returns; otherwise the count stays in place of the
                // icon, so 3 selections keep "3" visible.
                if (mTvFilterNum.getTag() == null || (Integer) mTvFilterNum.getTag() == 0) {
                    mTvFilterNum.setVisibility(View.GONE);
                    mIvFilter.setVisibility(View.VISIBLE);
                }
                mTvFilter.setSelected(false);
            });
        }
        mTvFilter.setSelected(true);
        // While the popup is open, the badge replaces the icon even when the count is zero.
        mTvFilterNum.setVisibility(View.VISIBLE);
        mIvFilter.setVisibility(View.GONE);
        // The current type is passed on every open, so the window sees whatever was last picked in
        // the type popup.
        mProductFilterWindow.setTypeID(type_id);
        mProductFilterWindow.showAsDropDown(mLayoutFilter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // The item is read from mAdapter directly, so no cast is needed, unlike reading it through
        // the listener's raw adapter parameter.
        intent.putExtra("PRODUCT_ID", mAdapter.getItem(position).getId());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // This serves both pull-to-refresh and the first load from initView: it resets to the
        // first page, then reloads with the current filters.
        mAdapter.restPageIndex();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
