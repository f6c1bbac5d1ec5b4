/*
 * Browses and searches the member list as a drill-down of groups (types == 1) and people. The
 * first fetch, with an empty key, is kept whole in allList as the source for drilling into groups.
 * Typed text fetches matching members and shows them with groups before people. Tapping a group
 * pushes the current page onto the oldList stack and shows that group's children, and back pops
 * it. Tapping a person either opens StaffDtlActivity for editing or, when a customer_id was
 * passed, asks to transfer that customer to the person and returns RESULT_OK after a successful
 * transfer.
 */
package com.dranonix.capucino.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.MemberBean;
import com.dranonix.capucino.model.MemberList;
import com.dranonix.capucino.utils.CommonDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class MemberSearchActivity extends BaseActivity {

    /**
     * Request code for StaffDtlActivity; onActivityResult matches on it to know an edit finished.
     */
    private static final int CODE_EDIT = 0x1011;

    private EditText et_search;
    private ImageView iv_delete;
    private RecyclerView recycler_view;
    private TextView tv_cancel;

    /**
     * Stack of earlier pages. Each group tap pushes the shown data and each back press pops the
     * top. It is emptied by a new search or after an edit.
     */
    private List<List<MemberBean>> oldList = new ArrayList<>();

    //全部成员数据
    private List<MemberBean> allList = null;
    /**
     * Built on the first transfer request and reused for later ones.
     */
    private CommonDialogBuilder builder;
    private String customer_id;
    private String tag_user_id;
    /**
     * Set once a staff edit comes back with RESULT_OK. It makes leaving this screen return
     * RESULT_OK too.
     */
    private boolean isEdit = false;
    /**
     * Last non-empty search text, re-sent after an edit. It stays null until something is typed.
     */
    private String str_search;

    /**
     * Without a customer_id, tapping a person opens its details for editing. The overload below
     * passes one and turns a person tap into a transfer.
     */
    public static void newIntent(Activity activity, int code) {
        Intent intent = new Intent(activity, MemberSearchActivity.class);
        activity.startActivityForResult(intent, code);
    }

    public static void newIntent(Activity activity, String customer_id, int code) {
        Intent intent = new Intent(activity, MemberSearchActivity.class);
        intent.putExtra("customer_id", customer_id);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_search);

        customer_id = getIntent().getStringExtra("customer_id");

        et_search = findViewById(R.id.et_search);
        iv_delete = findViewById(R.id.iv_delete);
        tv_cancel = findViewById(R.id.tv_cancel);
        recycler_view = findViewById(R.id.recycler_view);

        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.shape_divier_gray);
        itemDecoration.setDrawable(drawable);
        recycler_view.addItemDecoration(itemDecoration);
        // mAdapter is a field initializer, so it already exists when onCreate runs.
        recycler_view.setAdapter(mAdapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (TextUtils.isEmpty(str)) {
                    // Emptying the field clears the list rather than showing the full one. The
                    // group tap below also clears the field, so it passes through here before
                    // setting the children.
                    mAdapter.setNewData(null);
                } else {
                    str_search = str;
                    getMemberList(str_search);
                    // Runs right after the request is sent, so a back press after a new search
                    // leaves the screen instead of returning to a page from before the search.
                    oldList.clear();
                }
            }
        });

        tv_cancel.setOnClickListener(new OnBackClickListener());
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MemberBean memberBean = (MemberBean) adapter.getItem(position);
                if (memberBean.getTypes() == 1) {
                    //如果是group 添加
                    oldList.add(mAdapter.getData());
                    et_search.setText("");
                    mAdapter.setNewData(getLowerData(memberBean.getLevel_id()));
                } else {
                    if (TextUtils.isEmpty(customer_id)) {
                        StaffDtlActivity.newIntent(mActivity, memberBean.getId(), CODE_EDIT);
                    } else {
                        tag_user_id = memberBean.getId();
                        // 转移客户资料
                        showTransferDialog(memberBean.getJobtitle(), memberBean.getName());
                    }
                }
            }
        });

        // This first response only fills allList and is not displayed, so the list starts empty
        // until the user types.
        getMemberList("");
    }

    /**
     * 查看成员列表
     */
    protected void getMemberList(String key) {
        MineManager.getInstance().getMemberList(key, new DialogCallback<BaseRespone<MemberList>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<MemberList>> response) {

                List<MemberBean> allData = response.body().data.getList();

                // The first response becomes allList. Later ones are shown with groups before
                // people, keeping server order within each part, e.g. [personA, group1, personB]
                // becomes [group1, personA, personB].
                if (allList == null) {
                    allList = allData;
                } else {
                    List<MemberBean> temp1 = new ArrayList<>();
                    List<MemberBean> temp2 = new ArrayList<>();
                    List<MemberBean> temp3 = new ArrayList<>();

                    for (int i = 0; i < allData.size(); i++) {
                        MemberBean memberBean = allData.get(i);
                        if (memberBean.getTypes() == 1) {
                            temp1.add(memberBean);
                        } else {
                            temp2.add(memberBean);
                        }
                    }

                    if (!temp1.isEmpty()) {
                        temp3.addAll(temp1);
                    }

                    if (!temp2.isEmpty()) {
                        temp3.addAll(temp2);
                    }

                    mAdapter.setNewData(temp3);
                }
            }
        });
    }


    /**
     * Children are members of allList whose plevel_id equals the tapped group's level_id, ordered
     * groups first. They come from the first full fetch, not from search results, and allList is
     * already set by the time any item is shown.
     */
    private List<MemberBean> getLowerData(String id) {

        List<MemberBean> temp1 = new ArrayList<>();
        List<MemberBean> temp2 = new ArrayList<>();
        List<MemberBean> temp3 = new ArrayList<>();

        //获取此id的下级成员
        for (int i = 0; i < allList.size(); i++) {
            MemberBean memberBean = allList.get(i);
            if (id.equals(memberBean.getPlevel_id())) {
                if (memberBean.getTypes() == 1) {
                    temp1.add(memberBean);
                } else {
                    temp2.add(memberBean);
                }
            }
        }

        if (!temp1.isEmpty()) {
            temp3.addAll(temp1);
        }

        if (!temp2.isEmpty()) {
            temp3.addAll(temp2);
        }

        return temp3;
    }


    @Override
    public void onBackPressedSupport() {
        // With an empty stack the screen exits, reporting RESULT_OK if an edit happened. Otherwise
        // the previous page is restored before its stack entry is removed.
        if (oldList.isEmpty()) {
            if (isEdit) setResult(RESULT_OK);
            super.onBackPressedSupport();
        } else {
            mAdapter.setNewData(oldList.get(oldList.size() - 1));
            oldList.remove(oldList.size() - 1);
        }
    }


    /**
     * 成员列表适配器
     */
    BaseViewAdapter<MemberBean> mAdapter = new BaseViewAdapter<MemberBean>(R.layout.item_staff) {
        @Override
        protected void convert(BaseViewHolder helper, MemberBean item) {

            LinearLayout ll_group = helper.getView(R.id.ll_group);
            LinearLayout ll_child = helper.getView(R.id.ll_child);

            // Group rows show only the group name. Person rows show name, job title and a rounded
            // avatar loaded through ApiManager.createImgURL.
            if (item.getTypes() == 1) {
                ll_group.setVisibility(View.VISIBLE);
                ll_child.setVisibility(View.GONE);
                helper.setText(R.id.tv_group_name, item.getName());
            } else {
                ll_group.setVisibility(View.GONE);
                ll_child.setVisibility(View.VISIBLE);
                ImageView iv_child_head = helper.getView(R.id.iv_child_head);

                helper.setText(R.id.tv_child_name, item.getName());
                helper.setText(R.id.tv_child_job, item.getJobtitle());

                Glide.with(mActivity)
                        .load(ApiManager.createImgURL(item.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W))
                        .apply(getHeadImgRoundOptions())
                        .into(iv_child_head);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an edit the stack is dropped and the last search re-fetched, so the shown list
        // reflects the change.
        if (resultCode == RESULT_OK && requestCode == CODE_EDIT) {
            isEdit = true;
            oldList.clear();
            getMemberList(str_search);
        }
    }

    private void showTransferDialog(String jobtitle, String name) {
        // The click listeners are attached once. transferCustomer reads tag_user_id when the
        // button is clicked, so a reused dialog acts on the latest tapped person. Only the reuse
        // branch calls showDialog itself, after updating the message.
        if (builder == null) {
            builder = new CommonDialogBuilder();
            builder.createDialog(this, R.layout.dialog_message, 0, 0, Gravity.CENTER);

            builder.setText(R.id.tv_title, "转移客户");
            builder.setText(R.id.tv_text, "将客户所有资料转移给 " + jobtitle + " " + name);

            builder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancle();
                }
            });

            builder.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        // Uses the customer_id from the intent and the tag_user_id set on the row tap. On success
        // the caller gets RESULT_OK and the screen closes.
        MineManager.getInstance().transferCustomer(customer_id, tag_user_id, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                showToast("转移成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }


}
