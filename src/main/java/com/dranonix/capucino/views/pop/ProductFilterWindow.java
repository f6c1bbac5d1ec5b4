/*
 * Popup that lets the user tick attribute values for a product type and reports the chosen value
 * ids as one comma-joined string. setTypeID fetches the attribute groups through ProductManager,
 * AssemblyData nests each group's values as sub-items and feeds them to an expandable grid, and
 * subclasses get onSelectChange for each tick and onDefine on confirm. The isClick flag links
 * onClick and dismiss: a confirm sets it so the dismiss that follows keeps the ticks, while any
 * other close clears every tick. caseAttrBeanList holds the last loaded groups and is the source
 * for both resetting and building the result.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.adapter.ExpandableItemAdapter;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CaseAttrBean;
import com.dranonix.capucino.model.ListBean;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductFilterWindow extends BasePop implements View.OnClickListener {
    private List<CaseAttrBean> caseAttrBeanList;
    private ExpandableItemAdapter mAdapter;
    /**
     * Backing list handed to the adapter by reference; AssemblyData clears and refills this same
     * instance so the adapter sees new data without being replaced.
     */
    private ArrayList<MultiItemEntity> list = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Set only by a confirm click and cleared by the dismiss that follows it, so one confirm
     * protects the selection from exactly one reset.
     */
    private boolean isClick = false;
    private Context mContext;
    private String type_id;

    protected ProductFilterWindow(Context context) {
        super(context);
        this.mContext = context;
        View view = View.inflate(context, R.layout.window_cases_filter, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.reset).setOnClickListener(this);
        view.findViewById(R.id.determine).setOnClickListener(this);
        mAdapter = new ExpandableItemAdapter(list, context) {
            @Override
            public void onItemSelect(int position) {
                onSelectChange(position);
            }
        };

        // Three cells per row for attribute values.
        final GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header items take the whole row
                return mAdapter.getItemViewType(position) == 0
                        ? manager.getSpanCount()
                        : 1;
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(manager);
        view.findViewById(R.id.layout_root).setOnClickListener(this);
        setContentView(view);
    }

    public void setTypeID(String typeID) {
        // Reloads only when the id changes, so showing the window again for the same type keeps
        // the loaded list and its ticks; the first call always loads because type_id starts null.
        if (this.type_id == null || !this.type_id.equals(typeID)) {
            this.type_id = typeID;
            initData();
        }
    }

    public abstract void onSelectChange(int position);

    public abstract void onDefine(String str);

    /**
     * Unticks every value of every group, and does nothing before the first load finishes.
     */
    private void resetData() {
        if (this.caseAttrBeanList == null) return;
        for (CaseAttrBean attrBean : this.caseAttrBeanList) {
            for (CaseAttrBean.SlistBean slistBean : attrBean.getSlist()) {
                slistBean.setChecked(false);
            }
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.resetCount();
    }

    private void initData() {
        // Asynchronous: the grid keeps its old content until onSuccess runs, and a response
        // without a body or data leaves the previous groups in place.
        ProductManager.getInstance().getProductAttr(type_id, new JsonCallback<BaseRespone<ListBean<CaseAttrBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CaseAttrBean>>> response) {
                BaseRespone<ListBean<CaseAttrBean>> respone = response.body();
                if (respone != null) {
                    ListBean<CaseAttrBean> baseRespone = respone.data;
                    if (baseRespone != null) {
                        caseAttrBeanList = baseRespone.getList();
                        AssemblyData(caseAttrBeanList);
                    }
                }
            }
        });
    }


    /**
     * Each group's values are added as its sub-items so the expandable adapter can list them under
     * the group; expanding all groups shows every value at once.
     */
    private void AssemblyData(List<CaseAttrBean> caseAttrBeanList) {
        list.clear();
        for (CaseAttrBean item : caseAttrBeanList) {
            for (CaseAttrBean.SlistBean s : item.getSlist()) {
                item.addSubItem(s);
            }
        }
        list.addAll(caseAttrBeanList);
        mAdapter.notifyDataSetChanged();
        mAdapter.expandAll();
        mAdapter.resetCount();
    }

    @Override
    public void dismiss() {
        // A close that is not a confirm (outside tap, back, or reset) clears the ticks, so
        // unconfirmed changes are dropped; after a confirm the flag is consumed and the ticks stay
        // for next time.
        if (isClick == false) {
            resetData();
        } else {
            isClick = false;
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                resetData();
                dismiss();
                break;
            case R.id.determine:
                // Before any load finishes there is nothing to report, so the window just closes
                // without calling onDefine.
                if (caseAttrBeanList == null) {
                    dismiss();
                    return;
                }
                isClick = true;
                StringBuilder builder = new StringBuilder();
                if (caseAttrBeanList != null) {
                    for (CaseAttrBean attrBean : caseAttrBeanList) {
                        for (CaseAttrBean.SlistBean slistBean : attrBean.getSlist()) {
                            if (slistBean.isChecked()) {
                                builder.append(slistBean.getId());
                                builder.append(",");
                            }
                        }
                    }
                    // Example: ticked ids 3 and 7 build "3,7," and the trailing comma is cut,
                    // giving onDefine("3,7"); with no ticks the builder stays empty and
                    // onDefine("") is called.
                    if (TextUtils.isEmpty(builder.toString())) {
                        onDefine("");
                    } else {
                        onDefine(builder.substring(0, builder.length() - 1));
                    }
                } else {
                    onDefine("");
                }
                dismiss();
                break;
        }
    }
}
