/*
 * Lists the current user's own cases of one kind, chosen by the type argument, and gives each row
 * an action menu whose entries depend on the row's ischeck value. initDatas fetches the list
 * through MineManager.getMyCaseList. The list is reloaded on every onResume and every swipe
 * refresh, so changes made in the screens the menus open show up on return. Each row's more button
 * opens one of the showPop1 to showPop5 action sheets. Their handlers either start another
 * activity with the case id or bean, or call delCase or backCase, which go through CasesManager
 * and then update the adapter.
 */
package com.dranonix.capucino.fragment.minefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.cases.AddCasesActivity2;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.mine.BackActivity;
import com.dranonix.capucino.activity.mine.BackShowActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.fragment.ListFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.ListBean;
import com.willy.ratingbar.ScaleRatingBar;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.views.BottomSheet.AlertView;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class CaseManagerFragment extends ListFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Bundle key under which newInstance stores the list type and onCreate reads it back.
     */
    public static final String TYPE = "Type";

    /**
     * Passed as the first argument of getMyCaseList. It stays null when the fragment was created
     * without arguments.
     */
    private String type;

    /**
     * Created in initView and filled by initDatas. delCase removes rows from it by index.
     */
    private BaseViewAdapter<CasesBean> mAdapter;
    /**
     * Holds whichever action sheet was shown last. Each showPop call builds a new one and replaces
     * the reference.
     */
    private AlertView mEditAlertView;
    AlertView mBackCasAlertView;

    public CaseManagerFragment() {
    }

    public static CaseManagerFragment newInstance(String type) {
        CaseManagerFragment fragment = new CaseManagerFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // No load happens here. The first load comes from onResume, which the framework calls
        // after this method.
        super.onActivityCreated(savedInstanceState);

    }

    public void initDatas() {
        // The second argument is always an empty string here, so the rows shown depend only on
        // type.
        MineManager.getInstance().getMyCaseList(type, "", new JsonCallback<BaseRespone<ListBean<CasesBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CasesBean>>> response) {
                ListBean<CasesBean> list = response.body().data;
                // The list replaces the adapter data, an empty one too. A missing result leaves
                // the previous rows shown.
                if (list != null && list.getList() != null)
                mAdapter.setNewData(list.getList());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish stops the swipe spinner after every request, whether onSuccess ran or
                // not.
                getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    @Override
    protected void initView(RecyclerView rcView) {

        mAdapter = new BaseViewAdapter<CasesBean>(R.layout.item_case_manager) {

            @Override
            protected void convert(BaseViewHolder helper, CasesBean item) {

                helper.setText(R.id.tv_cases_name, StringUtils.null2Length0(item.getCase_name()));
                // The status text is whatever getCaseStatus returns for the bean. Menu selection
                // below uses getIscheck instead.
                helper.setText(R.id.tv_status, item.getCaseStatus());

                ImageView iconView = helper.getView(R.id.iv_preview);

                // A null preview name is turned into an empty string before the image URL is
                // built.
                displayImg(ApiManager.createImgURL(StringUtils.null2Length0(item.getPreview()), ApiManager.IMG_PERVIEW), iconView);

                ((ScaleRatingBar) helper.getView(R.id.srb_score)).setRating(NumberUtils.str2Float(item.getStar()));

                // The listener is attached again on every bind, so it captures the item and holder
                // now shown in the recycled row.
                helper.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row without an ischeck value gets no menu. Values other than "1" to
                        // "5" also fall through every branch and do nothing.
                        if (TextUtils.isEmpty(item.getIscheck())) {
                            return;
                        }

                        // Each value picks a menu. 1 offers view and withdraw. 2 offers view, edit
                        // and withdraw. 3 offers only view. 4 offers view, edit and delete. 5
                        // offers view, edit, delete and the rejection reason. getAdapterPosition
                        // is read at click time, and that index is the one delCase later removes.
                        if (item.getIscheck().equals("1")) {
                            showPop1(item, true, helper.getAdapterPosition());
                        } else if (item.getIscheck().equals("2")) {
                            showPop2(item, true, helper.getAdapterPosition());
                        } else if (item.getIscheck().equals("3")) {
                            showPop3(item, true, helper.getAdapterPosition());
                        } else if (item.getIscheck().equals("4")) {
                            showPop4(item, true, helper.getAdapterPosition());
                        } else if (item.getIscheck().equals("5")) {
                            showPop5(item, true, helper.getAdapterPosition());
                        }
                    }
                });


            }
        };
        rcView.setLayoutManager(new LinearLayoutManager(mContext));
        // Rows are separated by a divider drawn from drawable_itemdecoration.
        ItemDividerDecoration id = new ItemDividerDecoration(mContext);
        id.setDrawable(getResources().getDrawable(R.drawable.drawable_itemdecoration));
        rcView.addItemDecoration(id);
        rcView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void showBackCase(final String id) {

        String[] pop = new String[]{"取消", "确定"};

        if (mBackCasAlertView == null) {
            mBackCasAlertView = new AlertView(null, null, null,
                    pop, null, getActivity(), AlertView.Style.Alert, new org.ql.bundle.views.BottomSheet.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {

                    switch (position) {
                        case 0:
                            mBackCasAlertView.setIsCanDismiss(true);
                            break;
                        case 1:

                            if (TextUtils.isEmpty(editText.getText())) {
                                ToastUtils.showToast("请输入返回理由");
                                mBackCasAlertView.setIsCanDismiss(false);
                            } else {
                                mBackCasAlertView.setIsCanDismiss(true);
                                backCase(id, editText.getText().toString());
                            }
                            break;
                    }
                }
            });

            editText = new EditText(getActivity());
            editText.setTextColor(getResources().getColor(R.color.color_030303));
            editText.setTextSize(17);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(48, getActivity()));
            editText.setLayoutParams(ll);
            editText.setGravity(Gravity.CENTER);
            editText.setBackground(null);
            editText.setHint("请输入撤回理由");
            editText.setHintTextColor(getResources().getColor(R.color.color_999));
            editText.setPadding(15, 15, 15, 15);
            mBackCasAlertView.addExtView(editText);
        }
        if (editText != null) {
            editText.setText("");
        }

        mBackCasAlertView.show();
    }

    private void showPop(final CasesBean item, final boolean isDelete, final int positon) {

        String[] otherPop = new String[]{"编辑"};
        String[] destructivePop = new String[]{"撤回"};

        if (isDelete) {
            destructivePop = new String[]{"删除"};
        }

        int color = getResources().getColor(R.color.textColor_alert_button_others);
        mEditAlertView = new AlertView(color, null, null, "取消", destructivePop,
                otherPop, getContext(), AlertView.Style.ActionSheet, new org.ql.bundle.views.BottomSheet.OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        Intent modifyIntent = new Intent(getActivity(), AddCasesActivity2.class);
                        modifyIntent.putExtra("case_id", item.getId());
                        startActivity(modifyIntent);
                        break;
                    case 1:
                        if (isDelete) {
                            delCase(item.getId(), positon);
                        } else {
                            Intent backIntent = new Intent(getContext(), BackActivity.class);
                            backIntent.putExtra("CasesBean", item);
                            startActivity(backIntent);
                        }

                        break;
                }
            }
        });
        mEditAlertView.show();
    }

    /**
     * Menu for ischeck "1". Position 0 opens the detail screen by case id. Position 1 opens
     * BackActivity with the whole CasesBean as an extra, so this fragment sends no request itself.
     */
    private void showPop1(final CasesBean item, final boolean isDelete, final int positon) {

        String[] s1 = new String[]{"查看"};
        String[] s3 = new String[]{"撤回"};

        int color = getResources().getColor(R.color.textColor_alert_button_others);
        // The click handler numbers the s1 entries first and the s3 entry after them, which is why
        // withdraw is position 1 here. Cancel is passed separately and has no case in the switch.
        mEditAlertView = new AlertView(color, null, null, "取消", s3,
                s1, getContext(), AlertView.Style.ActionSheet, new org.ql.bundle.views.BottomSheet.OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        Intent detailIntent = new Intent(mContext, CasesDetailActivity.class);
                        detailIntent.putExtra("CasesID", item.getId());
                        startActivity(detailIntent);
                        break;
                    case 1:
                        Intent backIntent = new Intent(getContext(), BackActivity.class);
                        backIntent.putExtra("CasesBean", item);
                        startActivity(backIntent);
                        break;
                }
            }
        });
        mEditAlertView.show();
    }

    /**
     * Menu for ischeck "2". Withdrawal is done in place rather than in BackActivity: position 2
     * calls backCase with an empty reason, and the list is then reloaded.
     */
    private void showPop2(final CasesBean item, final boolean isDelete, final int positon) {

        String[] s1 = new String[]{"查看", "编辑"};
        String[] s3 = new String[]{"撤回"};

        int color = getResources().getColor(R.color.textColor_alert_button_others);
        mEditAlertView = new AlertView(color, null, null, "取消", s3,
                s1, getContext(), AlertView.Style.ActionSheet, new org.ql.bundle.views.BottomSheet.OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {

                    case 0:
                        Intent detailIntent = new Intent(mContext, CasesDetailActivity.class);
                        detailIntent.putExtra("CasesID", item.getId());
                        startActivity(detailIntent);
                        break;
                    case 1:
                        Intent modifyIntent = new Intent(getActivity(), AddCasesActivity2.class);
                        modifyIntent.putExtra("case_id", item.getId());
                        startActivity(modifyIntent);
                        break;
                    // With s1 holding two entries, the single s3 entry lands at position 2.
                    case 2:
                        backCase(item.getId(), "");
                        break;
                }
            }
        });
        mEditAlertView.show();
    }

    /**
     * Menu for ischeck "3". No destructive array is passed, so view at position 0 is the only
     * entry and the only handled case.
     */
    private void showPop3(final CasesBean item, final boolean isDelete, final int positon) {

        String[] s1 = new String[]{"查看"};

        int color = getResources().getColor(R.color.textColor_alert_button_others);
        mEditAlertView = new AlertView(color, null, null, "取消", null,
                s1, getContext(), AlertView.Style.ActionSheet, new org.ql.bundle.views.BottomSheet.OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        Intent detailIntent = new Intent(mContext, CasesDetailActivity.class);
                        detailIntent.putExtra("CasesID", item.getId());
                        startActivity(detailIntent);
                        break;

                }
            }
        });
        mEditAlertView.show();
    }

    /**
     * Menu for ischeck "4". View and edit come first, and delete follows at position 2.
     */
    private void showPop4(final CasesBean item, final boolean isDelete, final int positon) {

        String[] s1 = new String[]{"查看", "编辑"};

        String[] s2 = new String[]{"删除"};

        int color = getResources().getColor(R.color.textColor_alert_button_others);
        mEditAlertView = new AlertView(color, null, null, "取消", s2,
                s1, getContext(), AlertView.Style.ActionSheet, new org.ql.bundle.views.BottomSheet.OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        Intent detailIntent = new Intent(mContext, CasesDetailActivity.class);
                        detailIntent.putExtra("CasesID", item.getId());
                        startActivity(detailIntent);
                        break;
                    case 1:
                        Intent modifyIntent = new Intent(getActivity(), AddCasesActivity2.class);
                        modifyIntent.putExtra("case_id", item.getId());
                        startActivity(modifyIntent);
                        break;
                    // Delete goes straight to delCase with the row index captured when the menu
                    // was opened. This handler asks for no confirmation.
                    case 2:
                        delCase(item.getId(), positon);
                        break;
                }
            }
        });
        mEditAlertView.show();
    }

    /**
     * Menu for ischeck "5". It is the same as showPop4, plus a fourth entry that shows why the
     * case was rejected.
     */
    private void showPop5(final CasesBean item, final boolean isDelete, final int positon) {

        String[] s1 = new String[]{"查看", "编辑"};

        String[] s2 = new String[]{"删除", "查看拒绝理由"};

        int color = getResources().getColor(R.color.textColor_alert_button_others);
        mEditAlertView = new AlertView(color, null, null, "取消", s2,
                s1, getContext(), AlertView.Style.ActionSheet, new org.ql.bundle.views.BottomSheet.OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        Intent detailIntent = new Intent(mContext, CasesDetailActivity.class);
                        detailIntent.putExtra("CasesID", item.getId());
                        startActivity(detailIntent);
                        break;
                    case 1:
                        Intent modifyIntent = new Intent(getActivity(), AddCasesActivity2.class);
                        modifyIntent.putExtra("case_id", item.getId());
                        startActivity(modifyIntent);
                        break;
                    case 2:
                        delCase(item.getId(), positon);
                        break;
                    // Position 3 is the second entry of s2. It opens BackShowActivity with the
                    // whole CasesBean.
                    case 3:
                        Intent showIntent = new Intent(getContext(), BackShowActivity.class);
                        showIntent.putExtra("CasesBean", item);
                        startActivity(showIntent);
                        break;
                }
            }
        });
        mEditAlertView.show();
    }

    /**
     * Deletes the case on the server through CasesManager. The server message is shown and the row
     * removed only in onSuccess, without reloading the list. For example, deleting from the third
     * row removes index 2, and the rows below move up by one.
     */
    private void delCase(String caseId, final int position) {

        CasesManager.getInstance().delCase(caseId, new DialogCallback<BaseRespone<String>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                ToastUtils.showToast(StringUtils.null2Length0(response.body().msg));
                // The index must still point at the deleted case when the response arrives,
                // because removal is by position and not by id.
                mAdapter.remove(position);
            }
        });
    }

    EditText editText;

    /**
     * Sends a withdrawal with the given reason. The only caller in this flow, showPop2, passes an
     * empty string.
     */
    private void backCase(String caseId, String msg) {
        CasesManager.getInstance().backCase(caseId, msg, new DialogCallback<BaseRespone<String>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {

                ToastUtils.showToast(StringUtils.null2Length0(response.body().msg));
                // Instead of editing the row locally, the whole list is reloaded, so the row's new
                // state comes from the server.
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        initDatas();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from the detail, edit,
        // withdraw or rejection-reason screens that the menus start.
        onRefresh();
    }
}
