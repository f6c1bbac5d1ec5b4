/*
 * Shows a two-column grid of products that the hosting activity supplies, and an edit mode for
 * selecting and deleting them. onRefresh asks a CollectActivity host for favorites or a
 * BrowseRecordActivity host for record type 2, and the host answers through setProductData and
 * setStopFresh. Checkbox changes update each bean's flag, the select-all state and the selected
 * count. deleteDate sends one request per checked item with footer type "1" and keeps the rest in
 * remainList; when the countdown in number reaches zero, finishDelete shows the remainder or
 * refetches after any failure. Taps always open ProductDetailActivity, with the record id added
 * when one is set.
 */
package com.dranonix.capucino.fragment.minefragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.mine.BrowseRecordActivity;
import com.dranonix.capucino.activity.mine.CollectActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.fragment.RecordFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public class ProductRCFragment extends RecordFragment implements BaseQuickAdapter.OnItemClickListener {


    /**
     * Read by every bind to show or hide checkboxes; changed only through setEdit.
     */
    private boolean isEdit = false;

    /**
     * From the "Type" argument; 1 hides the favorite icon on every card.
     */
    private int type;

    private BaseViewAdapter<Products> mAdapter;

    private ImgGlideLoader imgGlideLoader;

    /**
     * Set by each host push. When non-empty it goes to the detail page as "RECORD_ID" and is the
     * record sent with delete requests.
     */
    private String recordid;


    public static ProductRCFragment newInstance(int type) {
        ProductRCFragment fragment = new ProductRCFragment();
        Bundle args = new Bundle();
        // The int is boxed to an Integer, which getInt in onCreate reads back as an int.
        args.putSerializable("Type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("Type");
        }
    }


    /**
     * Loading starts only after attachment because loadData casts getActivity() to the host.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefresh();
    }

    /**
     * Any other host gets no request and the list is left unchanged.
     */
    private void loadData() {

        if (getActivity() instanceof CollectActivity) {

            CollectActivity collectActivity = (CollectActivity) getActivity();
            collectActivity.getProductFav();

        } else if (getActivity() instanceof BrowseRecordActivity) {

            BrowseRecordActivity casesBrowseRecordActivity = (BrowseRecordActivity) getActivity();
            casesBrowseRecordActivity.getCustomerRecord(2);
        }

    }

    /**
     * Both values come from the same host call, so recordid is in place before any tap on the new
     * items.
     */
    public void setProductData(List<Products> productsList, String recordId) {
        mAdapter.setNewData(productsList);
        this.recordid = recordId;
    }

    public void setStopFresh() {
        getSwipeRefreshLayout().setRefreshing(false);
    }

    @Override
    protected void initView(RecyclerView recyclerView) {

        ApiManager apiManager = new ApiManager();

        imgGlideLoader = new ImgGlideLoader();
        mAdapter = new BaseViewAdapter<Products>(R.layout.item_product) {
            @Override
            protected void convert(final BaseViewHolder helper, Products item) {
                // Marked selected on every bind; type decides only whether it is shown.
                ImageView ivFav = helper.getView(R.id.iv_favorite);
                ivFav.setSelected(true);

                if (type == 1) {
                    ivFav.setVisibility(View.GONE);
                } else {
                    ivFav.setVisibility(View.VISIBLE);
                }

                // The checkbox is visible only in edit mode and removed from layout otherwise.
                helper.setGone(R.id.checkBox, isEdit);

                helper.setText(R.id.tv_name, item.getModel_number());
                helper.setText(R.id.tv_type, item.getProduct_name());
                ImageView ivPreview = helper.getView(R.id.iv_img);
                imgGlideLoader.dispalyImg(getActivity(),
                        apiManager.getImgPath(item.getPreview(), Constants.SDCARD_PRODUCT_PATH), ivPreview);

                CheckBox checkBox = helper.getView(R.id.checkBox);
                // Restores this item's state so a recycled card does not keep the previous item's
                // tick.
                checkBox.setChecked(item.isCheck());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        List<Products> productsList = getData();
                        int position = helper.getLayoutPosition();
                        Products products = productsList.get(position);
                        products.setCheck(isChecked);

                        int count = 0;
                        for (Products products1 : productsList) {
                            if (!products1.isCheck()) {
                                count++;
                            }
                        }
                        setCheckBoxAll(count == 0);

                        int numCheck = productsList.size() - count;
                        setNum(numCheck);

                    }
                });


            }
        };
        // Two columns with 3dp white gaps converted to pixels.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(3.0f, _mActivity),
                ConvertUtils.dp2px(3.0f, _mActivity),
                Color.WHITE));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Products product = mAdapter.getItem(position);
        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        intent.putExtra("PRODUCT_ID", product.getId());
        if (!TextUtils.isEmpty(recordid)) {
            intent.putExtra("RECORD_ID", recordid);
        }

        startActivity(intent);
    }

    /**
     * The rebind makes every card pick up the new isEdit value.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        setBottomBar(isEdit);
        mAdapter.notifyDataSetChanged();

    }


    /**
     * All beans take the flag. count stays 0, so unchecking reports 0 and checking reports the
     * list size.
     */
    @Override
    public void onAllCheckedChanged(boolean isChecked) {
        List<Products> productsList = mAdapter.getData();
        int count = 0;
        for (int i = 0; i < productsList.size(); i++) {
            productsList.get(i).setCheck(isChecked);
        }
        mAdapter.notifyDataSetChanged();
        int numCheck = isChecked ? productsList.size() : count;
        setNum(numCheck);
    }

    /**
     * The progress indicator is shown before any request goes out. Each checked product triggers
     * one request; unchecked ones are kept in list order as what the grid should show afterwards.
     */
    @Override
    public void deleteDate() {

        showProgress();

        List<Products> productsList = mAdapter.getData();
        List<Products> aftercastlist = new ArrayList<Products>();
        for (int i = 0; i < productsList.size(); i++) {
            Products products = productsList.get(i);

            if (products.isCheck()) {

                delCustomerFooter(recordid, products.getId(), "1");
            } else {

                aftercastlist.add(products);
            }

        }
        remainList.clear();
        remainList.addAll(aftercastlist);

    }


    /**
     * 删除足迹 footer_type 1 产品 2 案例
     */
    private List<Products> remainList = new ArrayList<>();

    /**
     * Any error in the batch marks it failed until finishDelete clears it.
     */
    private boolean delFailed;

    /**
     * Every response, successful or failed, counts down number. If any request failed, the list
     * is reloaded once number reaches zero.
     */
    private void delCustomerFooter(String record_id, String footer_id, String footer_type) {
        MineManager.getInstance().delCustomerFooter(record_id, footer_id, footer_type, new JsonCallback<BaseRespone>() {
            @Override
            public void onSuccess(Response<BaseRespone> response) {

                number--;

                // The list is swapped in only when the last outstanding delete returns. Until
                // then the progress indicator stays and the old items stay visible.
                if (number == 0) {
                    finishDelete();

                }
            }

            @Override
            public void onError(Response<BaseRespone> response) {
                super.onError(response);
                delFailed = true;
                number--;
                if (number == 0) {
                    finishDelete();
                }
            }
        });
    }

    /**
     * A failed batch refetches the whole list from the host. A clean batch shows a copy of
     * remainList, so later clears of remainList do not touch the adapter's data. The selected
     * count resets to 0 either way.
     */
    private void finishDelete() {
        hideProgress();
        if (delFailed) {
            delFailed = false;
            onRefresh();
        } else {
            mAdapter.setNewData(new ArrayList<>(remainList));
        }
        setNum(0);
    }


}
