/*
 * A full-screen filter popup that loads the case attributes for a type id and shows them as
 * expandable groups in a three-column grid. Changing the type id is the only thing that triggers a
 * fetch, and the result replaces both the raw list and the adapter's items. Confirming joins the
 * checked option ids with commas, passes them to onDefine and keeps the checks. Closing any other
 * way clears every check. The adapter reports selection changes through onSelectChange.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.adapter.ExpandableItemAdapter;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CaseAttrBean;
import com.dranonix.capucino.model.ListBean;

import java.util.ArrayList;
import java.util.List;

public abstract class CasesFilterWindow extends BasePop implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ArrayList<MultiItemEntity> list = new ArrayList<>();
    /**
     * Starts as an empty string, so a first setTypeID("") does not fetch anything.
     */
    private String type_id = "";


    /**
     * Set by the confirm button so that the dismiss following it keeps the checks; that dismiss
     * then clears the flag.
     */
    private boolean isClick=false;

    public CasesFilterWindow(Context context) {
        super(context);
        // Assigns this class's own private mContext, which hides the one in BasePop; the
        // superclass's copy was already set by super(context).
        this.mContext = context;


        View popupView = View.inflate(context, R.layout.window_cases_filter, null);
        recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerView);
        popupView.findViewById(R.id.reset).setOnClickListener(this);
        popupView.findViewById(R.id.determine).setOnClickListener(this);


        // The anonymous subclass forwards the adapter's selection count to this window's
        // onSelectChange.
        mAdapter = new ExpandableItemAdapter(list, context) {
            @Override
            public void onItemSelect(int selectId) {
                CasesFilterWindow.this.onSelectChange(selectId);
            }
        };
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 0 take the whole row of 3 columns; every other item takes one
                // cell, so options sit three to a row.
                int type = mAdapter.getItemViewType(position);
                if (type == 0) {
                    return manager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(manager);


        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setTypeID(String type_id) {
        // Reloads only when the id actually changes, so calling again with the same id keeps the
        // current checks.
        if (this.type_id == null || !this.type_id.equals(type_id)) {
            this.type_id = type_id;
            initData();
        }
    }

    private ExpandableItemAdapter mAdapter;

    private List<CaseAttrBean> caseAttrBeanList;

    private Context mContext;


    private void resetData() {
        // Before the first successful load there is nothing to clear, and the adapter is left
        // alone.
        if (caseAttrBeanList == null) {
            return;
        }
        for (CaseAttrBean caseAttrBean : caseAttrBeanList) {
            List<CaseAttrBean.SlistBean> slistBeans = caseAttrBean.getSlist();
            for (CaseAttrBean.SlistBean slistBean : slistBeans) {
                slistBean.setChecked(false);
            }
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.resetCount();
    }

    private void initData() {
        // The request is asynchronous and only success is handled here. A response with a missing
        // body or data leaves the previous list and checks unchanged.
        CasesManager.getInstance().getCaseAttr(type_id, new JsonCallback<BaseRespone<ListBean<CaseAttrBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CaseAttrBean>>> response) {
                BaseRespone<ListBean<CaseAttrBean>> body = response.body();
                if (body != null) {
                    ListBean<CaseAttrBean> listBean = body.data;
                    if (listBean != null) {
                        caseAttrBeanList = listBean.getList();
                        AssemblyData(caseAttrBeanList);
                    }

                }
            }
        });
    }

    private void AssemblyData(List<CaseAttrBean> caseAttrBeanList) {
        // The list is cleared in place because the adapter was built around this same list object.
        list.clear();
        for (CaseAttrBean caseAttrBean : caseAttrBeanList) {
            List<CaseAttrBean.SlistBean> slistBeans = caseAttrBean.getSlist();
            for (CaseAttrBean.SlistBean slistBean : slistBeans) {
                // Each group gets its options as sub-items, so expandAll can show them beneath it.
                caseAttrBean.addSubItem(slistBean);
            }
        }
        list.addAll(caseAttrBeanList);
        mAdapter.notifyDataSetChanged();
        mAdapter.expandAll();
        mAdapter.resetCount();
    }

    public abstract void onDefine(String value);

    public abstract void onSelectChange(int count);

    @Override
    public void dismiss() {
        // Dismissing without confirming discards the user's checks.
        if(!isClick){
            resetData();
        }else {
            isClick=false;
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset:
                resetData();
                break;
            case R.id.determine:
                // Before any data has loaded, the popup closes without calling onDefine.
                if(caseAttrBeanList==null){
                    dismiss();
                    return;
                }
                isClick=true;
                StringBuilder value = new StringBuilder();
                for (CaseAttrBean caseAttrBean : caseAttrBeanList) {
                    List<CaseAttrBean.SlistBean> slistBeans = caseAttrBean.getSlist();
                    for (CaseAttrBean.SlistBean slistBean : slistBeans) {
                        if (slistBean.isChecked()) {
                            value.append(slistBean.getId()).append(",");
                        }
                    }
                }
                // For example, with options 3 and 7 checked the builder holds "3,7," and onDefine
                // gets "3,7". With nothing checked it gets an empty string.
                if (TextUtils.isEmpty(value.toString())) {
                    onDefine("");
                } else {
                    onDefine(value.substring(0, value.length() - 1));
                }
                // isClick is already true, so this dismiss keeps the checks and only resets the
                // flag.
                dismiss();
                break;
        }

    }
}
