/*
 * Browses a tree of departments (types == 1) and staff, built on the client from one flat list in
 * which level_id is an entry's own node and plevel_id is its parent's node. The root level shows
 * entries whose parent matches no entry in the list. Tapping a department pushes the current list
 * onto oldList and its name onto titleList, and back pops both. A non-empty customer_id extra
 * switches the screen from managing staff to picking the staff member a customer is transferred
 * to. Pull-to-refresh and edit results reset the stack to the root and refetch.
 */
package com.dranonix.capucino.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.MemberBean;
import com.dranonix.capucino.model.MemberList;
import com.dranonix.capucino.model.StaffBean;
import com.dranonix.capucino.utils.CommonDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工管理
 */
public class StaffManagerActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * mVerifyNum shows the count of members awaiting review and is hidden when that count is "0".
     */
    private TextView mVerify,mVerifyNum;
    private TextView tv_title;//标题
    private RecyclerView recycler_view;
    private LinearLayout layout_verify;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The full flat list from the server; every level is filtered out of it locally, without
     * further requests while drilling down.
     */
    private List<MemberBean> allList;

    /**
     * One entry per department entered; the last entry is the list restored when going back.
     */
    private List<List<MemberBean>> oldList = new ArrayList<>();//存储原数据

    /**
     * Runs parallel to oldList with the root title at index 0, so its size is always one more than
     * oldList's size.
     */
    private List<String> titleList = new ArrayList<>();

    private CommonDialogBuilder builder;

    //客户ID
    private String customer_id;
    //转移对象ID
    private String tag_user_id;

    /**
     * Used for the details screen and for search in manage mode; a RESULT_OK reply resets the list
     * and reloads it.
     */
    private static final int CODE_EDIT = 0X1011;
    /**
     * Used for search in transfer mode; a RESULT_OK reply closes this screen with RESULT_OK.
     */
    private static final int CODE_TRANSFER = 0X1012;

    private boolean isCall = false;//是否需要刷新外部数据

    /**
     * One row layout serves both kinds of entry, and both sub-layouts' visibility is set on every
     * bind because rows are recycled.
     */
    BaseViewAdapter<MemberBean> mAdapter = new BaseViewAdapter<MemberBean>(R.layout.item_staff) {
        @Override
        protected void convert(BaseViewHolder helper, MemberBean item) {
            LinearLayout layout_group = (LinearLayout) helper.getView(R.id.ll_group);
            LinearLayout layout_child = (LinearLayout) helper.getView(R.id.ll_child);
            if (item.getTypes() == 1) {
                layout_group.setVisibility(View.VISIBLE);
                layout_child.setVisibility(View.GONE);
                helper.setText(R.id.tv_group_name, item.getName());
            } else {
                layout_group.setVisibility(View.GONE);
                layout_child.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) helper.getView(R.id.iv_child_head);
                helper.setText(R.id.tv_child_name, item.getName());
                helper.setText(R.id.tv_child_job, item.getJobtitle());
                if (!TextUtils.isEmpty(item.getHeadimg())) {
                    Glide.with(mActivity)
                            .load(ApiManager.createImgURL(item.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W))
                            .apply(getHeadImgRoundOptions())
                            .into(imageView);
                } else {
                    // Clears any pending load and the old image, so a recycled row never keeps a
                    // previous member's head picture.
                    Glide.with(mActivity).clear(imageView);
                    imageView.setImageDrawable(null);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);
        changeStatusBarTextColor(true);
        customer_id = getIntent().getStringExtra("customer_id");
        initView();
        // An empty customer_id means manage mode with the review row shown; otherwise the screen
        // is in transfer-pick mode and the review row is hidden.
        if (TextUtils.isEmpty(customer_id)) {
            setTitle("员工管理");
            titleList.add("员工管理");
            layout_verify.setVisibility(View.VISIBLE);
        } else {
            setTitle("选择一个员工");
            titleList.add("选择一个员工");
            layout_verify.setVisibility(View.GONE);
        }
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    private void initView() {
        mVerify = findViewById(R.id.verify);
        mVerifyNum = findViewById(R.id.verify_num);
        tv_title = findViewById(R.id.tv_title);
        recycler_view = findViewById(R.id.recycler_view);
        layout_verify = findViewById(R.id.layout_verify);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_72497C, android.R.color.holo_red_light, android.R.color.holo_blue_light, R.color.color_72497C);

        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divier_gray));
        recycler_view.addItemDecoration(decoration);

        recycler_view.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MemberBean data = (MemberBean) adapter.getItem(position);
                if (data.getTypes() == 1) {
                    titleList.add(data.getName());
                    tv_title.setText(data.getName());
                    // The current page is pushed before setNewData swaps in the department's
                    // children, so back can restore it.
                    oldList.add(mAdapter.getData());
                    // Children are the entries whose plevel_id equals this department's level_id.
                    List<MemberBean> list = getLowerData(data.getLevel_id());
                    mAdapter.setNewData(list);
                } else {
                    if (TextUtils.isEmpty(customer_id)) {
                        StaffDtlActivity.newIntent(mActivity, data.getId(), CODE_EDIT);
                    } else {
                        // Kept so transferCustomer knows the target once the user confirms in the
                        // dialog.
                        tag_user_id = data.getId();
                        showTransferDialog(data.getJobtitle(), data.getName());
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        // Both requests start together: the tree, and the pending-review count shown on the badge.
        getMemberList();
        getCheckMemberlist();
    }

    /**
     * 所有员工列表
     */
    private void getMemberList() {
        MineManager.getInstance().getMemberList(null, new DialogCallback<BaseRespone<MemberList>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<MemberList>> response) {
                BaseRespone<MemberList> body = response.body();
                MemberList data = body.data;
                allList = data.getList();
                List<MemberBean> list_ = new ArrayList<>();
                List<MemberBean> group_list = new ArrayList<>();
                List<MemberBean> child_list = new ArrayList<>();
                List<MemberBean> buffer = null;
                //筛选顶级员工
                for (int i = 0; i < allList.size(); i++) {
                    MemberBean memberBean = allList.get(i);
                    //取最顶级员工
                    buffer = getSuperiorData(memberBean.getPlevel_id());
                    if (buffer.isEmpty()) { //为空，说明已到达最顶级员工
                        if (memberBean.getTypes() == 1) { //为部门
                            group_list.add(memberBean);
                        }else { //为员工
                            child_list.add(memberBean);
                        }
                    }
                }
                // Departments come before staff, and each group keeps the server's order.
                if (!group_list.isEmpty())list_.addAll(group_list);if (!child_list.isEmpty())list_.addAll(child_list);
                mAdapter.setNewData(list_);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Placed in onFinish so the refresh spinner stops once the request ends, whatever
                // its outcome.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 待审核
     */
    private void getCheckMemberlist() {
        MineManager.getInstance().getCheckMemberlist("", new JsonCallback<BaseRespone<StaffBean>>() {
            @Override
            public void onSuccess(Response<BaseRespone<StaffBean>> response) {
                BaseRespone<StaffBean> body = response.body();
                StaffBean data = body.data;
                String uncheck_count = data.getUncheck_count();
                mVerifyNum.setText(uncheck_count);
                // This is a string comparison, so only the exact text "0" hides the badge; any
                // other value, including an empty one, leaves it visible.
                if ("0".equals(uncheck_count)){
                    mVerifyNum.setVisibility(View.GONE);
                }else {
                    mVerifyNum.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_verify:
                startActivity(new Intent(this,VerifyActivity.class));
                break;
            case R.id.tv_search:
                // The search screen gets customer_id only in transfer mode, and the two modes
                // return under different request codes.
                if (TextUtils.isEmpty(customer_id)) {
                    MemberSearchActivity.newIntent(this,CODE_EDIT);
                } else {
                    MemberSearchActivity.newIntent(this, customer_id,CODE_TRANSFER);
                }
                break;
        }
    }

    /**
     * 获取上级，为空说明已到达最顶级员工
     */
    private List<MemberBean> getSuperiorData(String level_id) {
        List<MemberBean> group_list = new ArrayList<>();
        List<MemberBean> child_list = new ArrayList<>();
        List<MemberBean> list = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            MemberBean memberBean = allList.get(i);
            String id = memberBean.getLevel_id();
            if (level_id.equals(id)){
                if (memberBean.getTypes() == 1) { //为部门
                    group_list.add(memberBean);
                }else { //为员工
                    child_list.add(memberBean);
                }
            }
        }
        // Same ordering as the root list: departments first, then staff.
        if (!group_list.isEmpty())list.addAll(group_list);if (!child_list.isEmpty())list.addAll(child_list);
        return list;
    }

    /**
     * The inverse of getSuperiorData: it collects the direct children of level_id by matching
     * plevel_id, with departments ordered before staff.
     */
    private List<MemberBean> getLowerData(String level_id) {
        List<MemberBean> group_list = new ArrayList<>();
        List<MemberBean> child_list = new ArrayList<>();
        List<MemberBean> list = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            MemberBean memberBean = allList.get(i);
            String id = memberBean.getPlevel_id();
            if (level_id.equals(id)){
                if (memberBean.getTypes() == 1) { //为部门
                    group_list.add(memberBean);
                }else { //为员工
                    child_list.add(memberBean);
                }
            }
        }
        if (!group_list.isEmpty())list.addAll(group_list);if (!child_list.isEmpty())list.addAll(child_list);
        return list;
    }

    @Override
    public void onBackPressedSupport() {
        // At the root, back leaves the screen. Inside a department, it restores the previous page
        // and shows the title that is now last in titleList.
        if (oldList.isEmpty()) {
            if (isCall)setResult(RESULT_OK);
            super.onBackPressedSupport();
        } else {
            mAdapter.setNewData(oldList.get(oldList.size() - 1));
            oldList.remove(oldList.size() - 1);
            titleList.remove(titleList.size() - 1);
            tv_title.setText(titleList.get(titleList.size() - 1));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == CODE_EDIT){
                // Resets to the root, using the manage-mode title because CODE_EDIT is only used
                // in manage mode, then reloads in case a member changed or left.
                oldList.clear();
                titleList.clear();
                setTitle("员工管理");
                titleList.add("员工管理");
                getMemberList();
            }else if (requestCode == CODE_TRANSFER){
                // The search screen completed the transfer, so the result is passed up and this
                // picker closes.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void showTransferDialog(String jobtitle,String name) {
        // The dialog is built once. On reuse its text is rewritten, because it names whichever
        // staff member was tapped last.
        if (builder == null) {
            builder = new CommonDialogBuilder();
            builder.createDialog(this, R.layout.dialog_message, 0, 0, Gravity.CENTER);
            builder.setText(R.id.tv_title, "转移客户");
            builder.setText(R.id.tv_text, "将客户所有资料转移给 " + jobtitle + " " + name);
            builder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.cancle();
                }
            });
            builder.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.cancle();
                    transferCustomer();
                }
            });
        } else {
            builder.setText(R.id.tv_text, "将客户所有资料转移给 " + jobtitle + " " + name);
            builder.showDialog();
        }
    }

    /**
     * 转移客户
     */
    private void transferCustomer() {
        // Sends the customer and the staff id stored by the last tap. On success, RESULT_OK tells
        // the caller that the transfer is done.
        MineManager.getInstance().transferCustomer(customer_id, tag_user_id, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                showToast("转移成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Same reset as after an edit, but the root title follows the current mode.
        oldList.clear();
        titleList.clear();
        String rootTitle = TextUtils.isEmpty(customer_id) ? "员工管理" : "选择一个员工";
        setTitle(rootTitle);
        titleList.add(rootTitle);
        getMemberList();
    }
}
