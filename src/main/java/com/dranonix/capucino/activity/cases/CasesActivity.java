/*
 * Lists cases in a paged two-column grid with sort, case type, image type and attribute filters,
 * and falls back to locally cached data when a page request fails. initView builds the
 * LoadMoreAdapter, whose request hook calls initCaseData, and then calls initData. initData
 * fetches the attribute tree, takes the IDs of the two image types from the "类型" attribute, sets
 * isHaveAttrs and loads the first page. The filter fields are shared state that every page request
 * and the cache lookup on error read. Filter changes reset the adapter's page index before
 * reloading, so the next load starts again from the first page.
 */
package com.dranonix.capucino.activity.cases;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.manager.OfflineFavManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CaseAttrBean;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.dranonix.capucino.views.pop.CasesFilterWindow;
import com.dranonix.capucino.views.pop.SortWindow;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.NumberUtils;

public class CasesActivity extends DrawerActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener
        , SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the page index that initCaseData sends, and receives every page through onLoadMore,
     * whether the page comes from the network or from the cache.
     */
    protected LoadMoreAdapter<CasesBean> mAdapter;

    private Toolbar mToolbar;

    private LinearLayout mMenu;
    private LinearLayout mLayoutFilter;
    private TextView mTvSort;
    private TextView mTvCaseType;
    private TextView mTvImgType;
    private TextView mTvFilterNum;
    private ImageView mIvFilter;
    private TextView mTvFilter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private SortWindow<String> mSortWindow;
    CasesFilterWindow mCasesFilterWindow;

    /**
     * Sent as the type for the attribute request, for every list request and for the cache lookup,
     * and passed to both add-case screens.
     */
    private String type_id = "2";
    private String ranktype = "1"; //默认排序类型为1：最新案例
    private String attrs = "";  //attrs 默认属性值为空
    private String searchtxt = "";  //searchtxt 默认搜索内容为空
    /**
     * Passed unchanged to the list request and to the cache lookup.
     */
    private String mode = "1";
    //案例类型：整套案例 或 单张图片
    private String casesType = "单张图片";
    //图片类型的属性ID：实景图 或 效果图
    private String imgType = "";
    /**
     * Label of the chosen image type; initData and the image-type picker derive imgType from it by
     * comparing it with "实景图", so any other label maps to xiaoGuoID.
     */
    private String imgTypeSelect = "实景图";
    /**
     * Filled by initData from the attribute response and empty until then; an empty imgType adds
     * no image-type filter to the request.
     */
    private String shiJingID = "";
    private String xiaoGuoID = "";
    /**
     * Set as soon as the attribute request reports success, even with an empty body; onResume and
     * onCheckedChanged reload only after that, so no list request goes out before the image-type
     * IDs are known.
     */
    private boolean isHaveAttrs = false;


    /**
     * Every call requests the attributes again and reloads the list. The list is requested only
     * from onSuccess, so a failed attribute request loads no page from here.
     */
    private void initData() {
        CasesManager.getInstance().getCaseAttr(type_id, new JsonCallback<BaseRespone<ListBean<CaseAttrBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CaseAttrBean>>> response) {
                isHaveAttrs = true;
                BaseRespone<ListBean<CaseAttrBean>> body = response.body();
                if (body != null) {
                    ListBean<CaseAttrBean> data = body.data;
                    if (data != null) {
                        // The break stops the scan at the first element named "类型"; if there is no
                        // such element, both IDs keep their previous values.
                        for (int i = 0; i < data.getList().size(); i++) {
                            //实景图和效果图的ID取自属性名为"类型"的元素
                            if (data.getList().get(i).getAttr_name().equals("类型")) {
                                for (CaseAttrBean.SlistBean slistBean : data.getList().get(i).getSlist()) {
                                    if (slistBean.getAttr_name().equals("实景图")) {
                                        shiJingID = slistBean.getId();
                                    } else if (slistBean.getAttr_name().equals("效果图")) {
                                        xiaoGuoID = slistBean.getId();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                //按所选图片类型显示，默认实景图
                imgType = imgTypeSelect.equals("实景图") ? shiJingID : xiaoGuoID;
                // Runs after imgType is set, so the first page already carries the image-type
                // filter.
                initCaseData();
            }
        });
    }

    /**
     * tempAttr is final, so the error callback repeats the cache lookup with the exact filter that
     * was sent, even if attrs or imgType change meanwhile.
     */
    private void initCaseData() {
            // 筛选的attrs
            final String tempAttr;
            // Joins attrs and the image type ID with a comma and skips whichever is empty: attrs
            // "12,15" with imgType "3" gives "12,15,3", attrs "" gives "3", and both empty gives
            // "".
            if (TextUtils.isEmpty(attrs)) {
                tempAttr = imgType;
            } else if (!TextUtils.isEmpty(imgType)) {
                tempAttr = attrs + "," + imgType;
            } else {
                tempAttr = attrs;
            }
            // The case kind argument is "2" only when casesType is exactly "整套案例", and "1" for
            // every other value, including the default "单张图片".
            CasesManager.getInstance().getCaseList(mAdapter.mPageIndex, type_id, ranktype,
                    tempAttr, searchtxt, mode, casesType.equals("整套案例") ? "2" : "1", new JsonCallback<BaseRespone<ListBean<CasesBean>>>() {

                        @Override
                        public void onStart(Request<BaseRespone<ListBean<CasesBean>>, ? extends Request> request) {
                            // The swipe spinner is turned on only when the adapter does not report
                            // that it is already loading.
                            if (!mAdapter.isLoading())
                                refreshLayout.setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(Response<BaseRespone<ListBean<CasesBean>>> response) {
                            mAdapter.onLoadMore(response.body());
                            // Caching runs only while the activity is alive and the auto-cache
                            // preference is on, and it is handed the adapter's whole data list,
                            // not just the new page.
                            if (isAutoCache())
                                CacheManager.getInstance().cacheImg(mAdapter.getData(), Constants.SDCARD_CASE_PATH);
                        }

                        @Override
                        public void onError(Response<BaseRespone<ListBean<CasesBean>>> response) {
                            super.onError(response);
                            // On failure, local data is looked up with the page, type, sort,
                            // attribute, search and mode values that were sent, and handed to the
                            // adapter the same way a server page would be.
                            BaseRespone<ListBean<CasesBean>> casesLocalData = CacheManager.getInstance().getCasesLocalData(mAdapter.mPageIndex, type_id, ranktype, tempAttr, searchtxt, mode);
                            mAdapter.onLoadMore(casesLocalData);
                        }

                        @Override
                        public void onFinish() {
                            // Clears the spinner whether the request succeeded or failed.
                            refreshLayout.setRefreshing(false);
                        }
                    });
    }

    /**
     * isDestroyed stops caching once the screen is gone; the preference counts as off when it was
     * never set.
     */
    private boolean isAutoCache() {
        return !isDestroyed() && AppApplication.getInstance().getSpUtils().getBoolean("sp_arg_auto_cache", false);
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_cases;
    }

    @Override
    public void initView() {
        changeStatusBarTextColor(true);
        final ApiManager apiManager = new ApiManager();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mMenu = findViewById(R.id.menu);
        mMenu.setOnClickListener(new MenuOnClickListener());

        mLayoutFilter = (LinearLayout) findViewById(R.id.layout_filter);
        mTvSort = (TextView) findViewById(R.id.tv_sort);
        mTvCaseType = (TextView) findViewById(R.id.tv_case_type);
        mTvImgType = (TextView) findViewById(R.id.tv_img_type);
        mTvFilterNum = (TextView) findViewById(R.id.tv_filter_num);
        mTvFilter = (TextView) findViewById(R.id.tv_filter);
        mIvFilter = (ImageView) findViewById(R.id.iv_filter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(6f, this)
                , ConvertUtils.dp2px(6f, this), getResources().getColor(R.color.color_f2f2f2)));

        // mAdapter is assigned inside setAdapter, so it exists before initData runs below and
        // before any page request reads mPageIndex.
        mRecyclerView.setAdapter(mAdapter = new LoadMoreAdapter<CasesBean>(this, R.layout.item_cases) {
            @Override
            public SwipeRefreshLayout bindRefreshLayout() {
                return refreshLayout;
            }

            @Override
            public void request() {
                // Load-more requests from the adapter reuse the current filter state unchanged.
                initCaseData();
            }

            @Override
            protected void convert(BaseViewHolder holder, final CasesBean item) {
                final ImageView favorite = holder.getView(R.id.iv_favorite);
                favorite.setSelected(item.isFav());
                holder.setText(R.id.tv_name, item.getCase_name());
                displayCacheImg(apiManager.getImgPath(item.getPreview(), Constants.SDCARD_CASE_PATH), holder.getView(R.id.iv_preview));
                ((ScaleRatingBar)holder.getView(R.id.srb_score)).setRating(NumberUtils.str2Float(item.getStar()));
                favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle result comes back from OfflineFavManager: the icon follows
                        // the returned isFav, and the tip text follows getIs_fav, where 1 picks
                        // "已收藏".
                        OfflineFavManager.getInstance().caseFav(item.getId(), CasesActivity.this, response -> {
                            CasesBean data = response.body().data;
                            favorite.setSelected(data.isFav());
                            showTipWindow(data.getIs_fav() == 1 ? "已收藏" : "已取消收藏");
                        });
                    }
                });
            }
        });
        mAdapter.setOnItemClickListener(this);
        mTvSort.setOnClickListener(this);
        mTvCaseType.setOnClickListener(this);
        mTvImgType.setOnClickListener(this);

        findViewById(R.id.btn_filter).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_favorite).setOnClickListener(this);
        findViewById(R.id.iv_upload).setOnClickListener(this);
        findViewById(R.id.iv_add_cases).setOnClickListener(this);
        // The count badge starts hidden; showFilterPop shows it, and its dismiss handler hides it
        // again when no attribute is selected.
        mTvFilterNum.setVisibility(View.GONE);
        // initData loads the first page itself once the attributes arrive.
        initData();
        initType();
    }

    @Override
    protected boolean showRecordLayout() {
        return true;
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initType() {
    }

    /**
     * Records which selector opened the shared SortWindow: 1 for sort order, 2 for case type, and
     * any other value for image type. showSortPop and OnInquire both read it to choose the list
     * and the field.
     */
    private int type;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter: //筛选
                showFilterPop();
                break;
            case R.id.iv_add_cases: //添加案例
                Intent intent2 = new Intent(this, AddCasesActivity2.class);
                intent2.putExtra("type_id", type_id);
                startActivity(intent2);
                break;
            case R.id.iv_favorite://收藏
                startActivity(new Intent(this, CasesFavoriteActivity.class));
                break;
            case R.id.iv_search: //搜索
                startActivity(new Intent(this, CasesSearchActivity.class));
                break;
            case R.id.iv_upload: //上传案例
                Intent intent = new Intent(this, AddCasesActivity.class);
                intent.putExtra("type_id", type_id);
                startActivity(intent);
                break;
            case R.id.tv_case_type: { //案例类型
                mTvCaseType.setSelected(true);
                type = 2;
                showSortPop();
                break;
            }
            case R.id.tv_img_type: { //图片类型
                mTvImgType.setSelected(true);
                type = 3;
                showSortPop();
                break;
            }
            case R.id.tv_sort: //排序
                mTvSort.setSelected(true);
                type = 1;
                showSortPop();
                break;
        }
    }

    /**
     * A single SortWindow is created lazily and reused by all three selectors; its list and
     * selected index are rebuilt from type on every call.
     */
    private void showSortPop() {
        if (mSortWindow == null) {
            mSortWindow = new SortWindow<String>(this) {
                @Override
                public void OnInquire(String sort) {
                    // Applies the picked label to the field chosen by type, resets paging and
                    // calls initData, which fetches the attributes again before reloading. For
                    // sorting, any label other than "最新案例" gives ranktype "2".
                    if (type == 1) {
                        ranktype = sort.equals("最新案例") ? "1" : "2";
                        mTvSort.setText(sort);
                        mTvSort.setSelected(false);
                    } else if (type == 2) {
                        casesType = sort;
                        mTvCaseType.setText(sort);
                        mTvCaseType.setSelected(false);
                    } else {
                        imgTypeSelect = sort;
                        imgType = imgTypeSelect.equals("实景图") ? shiJingID : xiaoGuoID;
                        mTvImgType.setText(sort);
                        mTvImgType.setSelected(false);
                    }
                    mAdapter.restPageIndex();
                    initData();
                }
            };
            // Only the sort label is deselected on dismiss.
            mSortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTvSort.setSelected(false);
                }
            });
        }

        List<String> sortList = new ArrayList();
        int index;
        if (type == 1) {
            sortList.add("最新案例");
            sortList.add("最热案例");
            // ranktype "1" selects position 0 and anything else selects position 1. For the two
            // lists below, indexOf returns -1 when the stored text is not one of the labels.
            index = sortList.indexOf(ranktype.equals("1") ? "最新案例" : "最热案例");
        } else if (type == 2) {
            sortList.add("整套案例");
            sortList.add("单张图片");
            index = sortList.indexOf(casesType);
        } else {
            sortList.add("效果图");
            sortList.add("实景图");
            // The default "实景图" gives index 1, because this list puts "效果图" first.
            index = sortList.indexOf(imgTypeSelect);
        }
        mSortWindow.setData(sortList, index);
        mSortWindow.showAsDropDown(mLayoutFilter);
    }

    //显示筛选窗口
    private void showFilterPop() {
        // The filter window is built once; onDefine replaces attrs with the returned string and
        // reloads from the first page without fetching the attributes again.
        if (mCasesFilterWindow == null) {
            mCasesFilterWindow = new CasesFilterWindow(mContext) {
                @Override
                public void onDefine(String s) {
                    attrs = s;
                    mAdapter.restPageIndex();
                    initCaseData();
                }

                @Override
                public void onSelectChange(int itemCount) {
                    // The count is also kept in the badge's tag so the dismiss handler can tell
                    // whether any attribute is selected.
                    mTvFilterNum.setText(String.valueOf(itemCount));
                    mTvFilterNum.setTag(itemCount);
                }
            };
            mCasesFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Object tag = mTvFilterNum.getTag();
                    // A null tag means onSelectChange has not run yet; in that case, or with a
                    // count of 0, the icon takes the badge's place again.
                    if (tag == null || (Integer) tag == 0) {
                        mTvFilterNum.setVisibility(View.GONE);
                        mIvFilter.setVisibility(View.VISIBLE);
                    }

                    mTvFilter.setSelected(false);
                }
            });
        }

        // The badge is shown and the icon hidden on each open; the dismiss handler decides which
        // one stays visible.
        mTvFilter.setSelected(true);
        mTvFilterNum.setVisibility(View.VISIBLE);
        mIvFilter.setVisibility(View.GONE);
        // Set before each show so the window uses the same type as the list.
        mCasesFilterWindow.setTypeID(type_id);
        mCasesFilterWindow.showAsDropDown(mLayoutFilter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, CasesDetailActivity.class);
        // Only CasesID is sent from the list; RECORD_ID and IMG_ID are not set here.
        intent.putExtra("CasesID", mAdapter.getItem(position).getId());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A pull to refresh restarts paging with the current filters and does not fetch the
        // attributes again.
        mAdapter.restPageIndex();
        initCaseData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Sets imgType straight from the checked button without updating imgTypeSelect; any other
        // checked id leaves imgType as it was.
        switch (checkedId) {
            case R.id.rb_real_pic:
                imgType = shiJingID;
                break;
            case R.id.rb_rendering:
                imgType = xiaoGuoID;
                break;
        }
        // Skips the reload until the attribute IDs have arrived.
        if (isHaveAttrs) {
            initCaseData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back into view, for example to pick up changes made
        // on screens opened from here. Paging starts over, as on a pull to refresh.
        if (isHaveAttrs) {
            // Until the attributes arrive, initData's own pending load fetches the first page, so
            // nothing is sent from here.
            mAdapter.restPageIndex();
            initCaseData();
        }
    }
}
