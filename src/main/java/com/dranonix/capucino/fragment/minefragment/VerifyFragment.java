/*
 * Lists member registration applications of one type for review. The type comes from the "Type"
 * argument set by newInstance and is sent to MineManager.getCheckMemberlist on every refresh. A
 * refresh runs once the activity is created, on pull-down, after a pass or reject succeeds, and
 * when the detail screen returns OK for request 110. Entries whose types is "1" are dropped before
 * display. Pending rows offer pass and reject buttons, and tapping a row opens VerifyDtlActivity
 * with the staff id.
 */
package com.dranonix.capucino.fragment.minefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.mine.VerifyDtlActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.fragment.ListFragment;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.StaffBean;

import java.util.List;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class VerifyFragment extends ListFragment {

    private BaseViewAdapter<StaffBean.Staff> mAdapter;
    /**
     * Stays null when no arguments were set, and is then sent to the request as null.
     */
    private String type;

    public static VerifyFragment newInstance(String type) {
        VerifyFragment fragment = new VerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("Type");
        }
    }

    private void getMemberList() {
        MineManager.getInstance().getCheckMemberlist(type, new JsonCallback<BaseRespone<StaffBean>>() {
            @Override
            public void onSuccess(Response<BaseRespone<StaffBean>> response) {

                List<StaffBean.Staff> list = response.body().data.getList();
                if (list != null) {
                    // Stepping i back after each removal keeps the index on the element that slid
                    // into the freed slot. For types ["1","1","0"], i=0 removes the first entry
                    // and i returns to 0, which removes the second; then "0" is kept.
                    for (int i = 0; i < list.size(); i++) {
                        if ("1".equals(list.get(i).getTypes())) {
                            list.remove(i);
                            i--;
                        }
                    }
                }
                // A null list is handed to the adapter unchanged.
                mAdapter.setNewData(list);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-down spinner after both success and failure.
                getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the host activity exists, then goes through the same path as
        // a pull-down.
        onRefresh();
    }

    @Override
    protected void initView(RecyclerView recyclerView) {
        mAdapter = new BaseViewAdapter<StaffBean.Staff>(R.layout.item_verify) {
            @Override
            protected void convert(BaseViewHolder helper, StaffBean.Staff item) {
                RelativeLayout layout= helper.getView(R.id.layout);
                // An ischeck of "1" marks the row as reviewed and hides the action layout. Any
                // other value, including null or empty, shows it as pending. Listeners are
                // attached only in the pending branch; in the reviewed branch the layout is
                // hidden, so listeners left on recycled buttons cannot be tapped.
                if (!TextUtils.isEmpty(item.getIscheck())&&item.getIscheck().equals("1")){
                    layout.setVisibility(View.GONE);
                    helper.setText(R.id.tv_status, "状态：已审核");
                }else {
                    layout.setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_status, "状态：待审核");
                    TextView passTv = helper.getView(R.id.tv_pass);
                    TextView unpassTv = helper.getView(R.id.tv_unpass);
                    passTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pass button sends status "1" and the reject button sends "2",
                            // both with this row's id.
                            changeMemberStatus(item.getId(), "1");
                        }
                    });
                    unpassTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeMemberStatus(item.getId(), "2");
                        }
                    });
                }
                // The title is the applicant's name followed by the fixed suffix "的注册申请".
                helper.setText(R.id.tv_title, String.format("%s的注册申请", item.getName()));
                helper.setText(R.id.tv_time, StringUtils.null2Length0(item.getCreate_time()));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        ItemDividerDecoration horizontalDecoration = new ItemDividerDecoration(mContext);
        horizontalDecoration.setDrawable(getResources().getDrawable(R.drawable.drawable_itemdecoration));
        recyclerView.addItemDecoration(horizontalDecoration);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StaffBean.Staff staff = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), VerifyDtlActivity.class);
                intent.putExtra("staffId", staff.getId());
                // Request code 110 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 110);
            }
        });
    }

    private void changeMemberStatus(String id, String status) {
        // A success reloads the whole list so the changed row shows its new state; a failure
        // leaves the list as it is.
        MineManager.getInstance().changeMemberStatus(id, status, new DialogCallback<BaseRespone<String>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                getMemberList();
            }

        });
    }

    @Override
    public void onRefresh() {
        getMemberList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so only an OK result from the detail screen started with code
        // 110 triggers a reload.
        if (resultCode == -1 && requestCode == 110){
            onRefresh();
        }
    }
}
