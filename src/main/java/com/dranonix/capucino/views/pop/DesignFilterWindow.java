/*
 * Filter popup that lists case attributes as expandable groups of tag options in a three-column
 * grid and reports the checked tag ids as a comma-separated string. The attribute list is fetched
 * once at construction. AssemblyData turns each group's slist into its sub-items and feeds the
 * flat list to ExpandableItemAdapter. The determine button builds the id string and sets isClick,
 * so the following dismiss keeps the checks; any other way of closing clears them, so unconfirmed
 * picks do not survive a close.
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
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CaseAttrBean;
import com.dranonix.capucino.model.ListBean;

import java.util.ArrayList;
import java.util.List;

public abstract class DesignFilterWindow extends BasePop implements View.OnClickListener {

    /**
     * Backing list shared with mAdapter; AssemblyData refills it in place so the adapter keeps
     * reading the same reference.
     */
    private ArrayList<MultiItemEntity> list = new ArrayList<>();

    private ExpandableItemAdapter mAdapter;
    private RecyclerView recyclerView;
    private Context mContext;
    private List<CaseAttrBean> caseAttrBeanList;
    /**
     * Set only by the determine button and cleared by the next dismiss; it tells dismiss whether
     * to keep the current checks.
     */
    private boolean isClick = false;

    protected DesignFilterWindow(Context context) {
        super(context);
        mContext = context;
        View view = View.inflate(context, R.layout.window_cases_filter, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.reset).setOnClickListener(this);
        view.findViewById(R.id.determine).setOnClickListener(this);
        mAdapter = new ExpandableItemAdapter(list, context) {
            @Override
            public void onItemSelect(int position) {
                // Passes the value the adapter reports on each selection straight through to
                // onSelectChange.
                DesignFilterWindow.this.onSelectChange(position);
            }
        };

        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // group headers (view type 0) span the whole row
                if (mAdapter.getItemViewType(position) == 0) {
                    return manager.getSpanCount();
                } else {
                    // Each option cell takes one of the three columns.
                    return 1;
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(manager);
        view.findViewById(R.id.layout_root).setOnClickListener(this);
        setContentView(view);
        initData();
    }

    private void resetData() {
        // Nothing to clear before the attribute list has loaded.
        if (caseAttrBeanList == null)
            return;
        for (CaseAttrBean listBean : caseAttrBeanList) {
            for (CaseAttrBean.SlistBean slistBean : listBean.getSlist()) {
                slistBean.setChecked(false);
            }
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.resetCount();
    }

    public abstract void onDefine(String tagIds);

    public abstract void onSelectChange(int selectCount);

    private void initData() {
        DesignManager.getInstance().getCaseAttrList(new JsonCallback<BaseRespone<ListBean<CaseAttrBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CaseAttrBean>>> response) {
                BaseRespone<ListBean<CaseAttrBean>> respone = response.body();
                // A missing body or data leaves caseAttrBeanList null, which the reset and
                // determine paths treat as nothing loaded.
                if (respone != null) {
                    ListBean<CaseAttrBean> listBean = respone.data;
                    if(listBean == null)
                        return;
                    caseAttrBeanList = listBean.getList();
                    AssemblyData(caseAttrBeanList);
                }
            }
        });
    }


    private void AssemblyData(List<CaseAttrBean> list1) {
        list.clear();
        for (CaseAttrBean listBean : list1) {
            List<CaseAttrBean.SlistBean> slist = listBean.getSlist();
            for (CaseAttrBean.SlistBean slistBean : slist) {
                // Each option becomes a child of its group, so the adapter can expand the group
                // into its options.
                listBean.addSubItem(slistBean);
            }
        }
        list.addAll(list1);
        mAdapter.notifyDataSetChanged();
        // Expanding all groups shows every option without the user tapping a header.
        mAdapter.expandAll();
        mAdapter.resetCount();
    }

    @Override
    public void dismiss() {
        // Without a preceding confirm, closing discards the checks; after a confirm the flag is
        // cleared so the next close resets again.
        if (!isClick) {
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
                //重置
                resetData();
                // An empty string tells the subclass that no tag filter applies.
                onDefine("");
                dismiss();
                break;
            case R.id.determine:
                //确定
                if (caseAttrBeanList == null) {
                    dismiss();
                    return;
                }
                // Must be set before the dismiss below so that the confirmed checks are kept.
                isClick = true;
                StringBuilder sb = new StringBuilder();
                List<CaseAttrBean> attrBeanList = caseAttrBeanList;
                if (attrBeanList != null) {
                    for (CaseAttrBean listBean : attrBeanList) {
                        for (CaseAttrBean.SlistBean slistBean : listBean.getSlist()) {
                            if (slistBean.isChecked()) {
                                // Ids are joined with a trailing comma; for example, checked ids 3
                                // and 7 give "3,7," and cutting the last character yields "3,7".
                                sb.append(slistBean.getId());
                                sb.append(",");
                            }
                        }

                    }
                    String string = sb.toString();
                    // When no option is checked the builder stays empty, and that is reported as
                    // an empty filter.
                    if (TextUtils.isEmpty(string)) {
                        onDefine("");
                    } else {
                        onDefine(sb.substring(0, sb.length() - 1));
                    }
                } else {
                    onDefine("");
                }
                dismiss();
                break;
            default:
                break;
        }
    }

}
