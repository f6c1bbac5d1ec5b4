/*
 * Shows a two-column grid of case items that the hosting activity supplies, and an edit mode for
 * selecting and deleting them. The fragment loads nothing itself: onRefresh asks a CollectActivity
 * or BrowseRecordActivity host to fetch, and the host pushes results back through setCaseData and
 * stops the spinner with setStopFresh. In edit mode each card's checkbox writes the bean's check
 * flag and reports the select-all state and the selected count through setCheckBoxAll and setNum.
 * deleteDate sends one delete request per checked item and keeps the unchecked ones in remainList.
 * When the shared countdown in number reaches zero, finishDelete either shows remainList or, after
 * any failed request, reloads from the host.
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
import com.dranonix.capucino.activity.cases.CaseImageActivity;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.mine.BrowseRecordActivity;
import com.dranonix.capucino.activity.mine.CollectActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.fragment.RecordFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public class CaseRCFragment extends RecordFragment implements BaseQuickAdapter.OnItemClickListener {


    /**
     * Read by every bind to show or hide the checkboxes; only setEdit changes it.
     */
    private boolean isEdit = false;

    /**
     * Comes from the "Type" argument; the value 1 hides the favorite icon on every card, any other
     * value shows it.
     */
    private int type;

    private BaseViewAdapter<CasesBean> mAdapter;

    private ImgGlideLoader imgGlideLoader;

    /**
     * Replaced with each data push from the host. When non-empty, item taps open CaseImageActivity
     * instead of the detail page, and it is the record id sent with every delete request.
     */
    private String recordid;


    public CaseRCFragment() {
    }

    /**
     * The type goes into the arguments Bundle rather than a field, so onCreate reads it back even
     * when the framework recreates the fragment from its arguments.
     */
    public static CaseRCFragment newInstance(int type) {
        CaseRCFragment fragment = new CaseRCFragment();
        Bundle args = new Bundle();
        args.putInt("Type", type);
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
     * The first load waits until here because loadData casts getActivity() to the host, which must
     * be attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefresh();
    }

    /**
     * Any host other than these two gets no request, so the list stays as it is. This fragment
     * passes 1 to getCustomerRecord and the product fragment passes 2.
     */
    private void loadData() {

        if (getActivity() instanceof CollectActivity) {

            CollectActivity collectActivity = (CollectActivity) getActivity();
            collectActivity.getCaseFav();

        } else if (getActivity() instanceof BrowseRecordActivity) {

            BrowseRecordActivity casesBrowseRecordActivity = (BrowseRecordActivity) getActivity();
            casesBrowseRecordActivity.getCustomerRecord(1);
        }

    }


    /**
     * recordid is stored before the adapter gets the new list, so taps on the new items already
     * see the matching record id.
     */
    public void setCaseData(List<CasesBean> caseData, String recordid) {
        this.recordid = recordid;
        mAdapter.setNewData(caseData);
    }

    public void setStopFresh() {
        getSwipeRefreshLayout().setRefreshing(false);
    }

    @Override
    protected void initView(RecyclerView recyclerView) {


        ApiManager apiManager = new ApiManager();
        imgGlideLoader = new ImgGlideLoader();

        // The icon is marked selected on every bind; only its visibility depends on type.
        mAdapter = new BaseViewAdapter<CasesBean>(R.layout.item_cases) {
            @Override
            protected void convert(final BaseViewHolder helper, CasesBean item) {
                ImageView ivFav = helper.getView(R.id.iv_favorite);
                ivFav.setSelected(true);

                if (type == 1) {
                    ivFav.setVisibility(View.GONE);
                } else {
                    ivFav.setVisibility(View.VISIBLE);
                }

                // With setGone the checkbox is visible only while isEdit is true and fully removed
                // from layout otherwise.
                helper.setGone(R.id.checkBox, isEdit);
                helper.setText(R.id.tv_name, StringUtils.null2Length0(item.getCase_name()));
                ImageView ivPreview = helper.getView(R.id.iv_preview);
                imgGlideLoader.dispalyImg(getActivity(),
                        apiManager.getImgPath(item.getPreview(), Constants.SDCARD_CASE_PATH), ivPreview);

                ScaleRatingBar ratingBar = helper.getView(R.id.srb_score);
                ratingBar.setRating(NumberUtils.str2Float(item.getStar()));

                CheckBox checkBox = helper.getView(R.id.checkBox);

                // The box is set from the bean so a recycled card shows this item's state, not the
                // previous item's.
                checkBox.setChecked(item.isCheck());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        List<CasesBean> productsList = getData();
                        int position = helper.getLayoutPosition();
                        CasesBean casesBean = productsList.get(position);
                        casesBean.setCheck(isChecked);
                        int count = 0;

                        for (CasesBean products1 : productsList) {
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
        // Two columns with 3dp white gaps between cards, converted to pixels for the current
        // screen.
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

    /**
     * A null or empty recordid opens the case detail page with only "CasesID"; otherwise the image
     * page also gets the preview, recordid and image id.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CasesBean casesBean = mAdapter.getItem(position);
        if (TextUtils.isEmpty(recordid)) {
            Intent intent = new Intent(mContext, CasesDetailActivity.class);
            intent.putExtra("CasesID", casesBean.getId());
            startActivity(intent);
        } else {
            CaseImageActivity.newIntent(getContext(), casesBean.getPreview(), casesBean.getId(), recordid, casesBean.getImg_id());
        }

    }

    /**
     * The full rebind is what makes every visible card show or hide its checkbox for the new mode.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        setBottomBar(isEdit);
        mAdapter.notifyDataSetChanged();

    }


    /**
     * Every bean gets the same flag. count is never increased, so unchecking all reports 0, while
     * checking all reports the list size, for example 6 for 6 items.
     */
    @Override
    public void onAllCheckedChanged(boolean isChecked) {
        List<CasesBean> casesBeans = mAdapter.getData();
        int count = 0;
        for (int i = 0; i < casesBeans.size(); i++) {
            casesBeans.get(i).setCheck(isChecked);
        }
        mAdapter.notifyDataSetChanged();
        int numCheck = isChecked ? casesBeans.size() : count;
        setNum(numCheck);
    }

    /**
     * Checked items each send a delete request with footer type "2". Unchecked items are copied in
     * their current order. Example: with A, B and C where only B is checked, one request goes out
     * for B and remainList becomes A, C.
     */
    @Override
    public void deleteDate() {

        showProgress();
        List<CasesBean> beanList = mAdapter.getData();
        List<CasesBean> aftercastlist = new ArrayList<CasesBean>();
        for (int i = 0; i < beanList.size(); i++) {
            CasesBean casesBean = beanList.get(i);

            if (casesBean.isCheck()) {

                delCustomerFooter(recordid, casesBean.getId(), "2");
            } else {

                aftercastlist.add(casesBean);
            }

        }
        remainList.clear();
        remainList.addAll(aftercastlist);

    }


    /**
     * 删除足迹 footer_type 1 产品 2 案例
     */
    private List<CasesBean> remainList = new ArrayList<>();

    /**
     * Set by any failed delete and cleared by finishDelete, so one failure in a batch decides how
     * the whole batch ends.
     */
    private boolean delFailed;

    /**
     * Deletes one record entry. Every response counts down number. If any request failed, the
     * list is reloaded from the host once number reaches zero.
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
     * Runs once per batch, from whichever callback brings number to zero. After a failure the
     * fragment does not know which items were removed, so it refetches everything. Otherwise it
     * shows a copy of remainList, so the adapter does not hold the list that the next deleteDate
     * clears. In both cases the selected count resets to 0.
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
