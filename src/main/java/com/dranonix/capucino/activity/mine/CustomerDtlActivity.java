/*
 * Shows one customer's details and visit history, loaded from the server by the "customer_id"
 * intent extra, and offers dialing, editing, transferring and deleting that customer. onCreate
 * binds the views, attaches the list adapter, then requests the data; the success callback stores
 * a CustomerBean, and initData copies it onto the header views and the list. Returning from the
 * edit screen with RESULT_OK reloads the data and sets isEdit, so that pressing back later reports
 * RESULT_OK to whoever opened this screen. A successful delete reports RESULT_OK and closes the
 * screen at once.
 */
package com.dranonix.capucino.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CustomerBean;
import com.dranonix.capucino.model.CustomerRecodInfo;
import com.dranonix.capucino.utils.CommonDialogBuilder;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.views.BottomSheet.AlertView;

public class CustomerDtlActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private BaseViewAdapter<CustomerRecodInfo> mAdapter;
    private TextView mTvName;
    private TextView mTvSex;
    private ImageView mIvBack;
    private ImageView mIvMenu;
    private ImageView mIvPhone;
    private TextView mTvTelephone;
    private ImageView iv_status;
    private TextView tv_status;
    private TextView tv_customer;
    /**
     * Becomes true after an edit screen returns RESULT_OK; onBackPressedSupport reads it to tell
     * the caller that the data changed.
     */
    private boolean isEdit = false;
    /**
     * Built on the first phone tap and then reused; textView is created in the same block, so the
     * two are always set together.
     */
    AlertView mCallAlertView;
    private String customer_id;
    private CommonDialogBuilder builder;
    TextView textView;
    /**
     * Request code for the customer information screen; 0x11 is 17, the same value showPop passes
     * when it starts the staff screen.
     */
    public static final int Code_REFRESH = 0x11;
    private AlertView mEditAlertView;
    /**
     * Stays null until the first successful load, so the phone button does nothing before then.
     */
    private CustomerBean customerBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_dtl);
        // initView must run before initAdapter, because initAdapter attaches the adapter to
        // mRecyclerView, which initView looks up.
        initView();
        initAdapter();
        customer_id = getIntent().getStringExtra("customer_id");
        // Runs after initAdapter because the success path calls initData, which writes into
        // mAdapter.
        getCustomerInfo();
    }

    private void getCustomerInfo() {
        // Without an id no request is sent, so the screen keeps its empty layout.
        if (customer_id == null)
            return;
        MineManager.getInstance().getCustomerInfo(customer_id, new DialogCallback<BaseRespone<CustomerBean>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone body = (BaseRespone) response.body();
                customerBean = (CustomerBean) body.data;
                // Puts the id this screen was opened with onto the bean, instead of relying on the
                // response to contain it.
                customerBean.setId(customer_id);
                initData();
            }
        });
    }

    private void initData() {
        if (customerBean == null)
            return;
        // A null or empty list leaves the adapter's current rows in place; after a reload those
        // rows are not cleared.
        if (customerBean.getList() != null && customerBean.getList().size() > 0) {
            mAdapter.setNewData(customerBean.getList());
        }
        mTvName.setText(StringUtils.null2Length0(customerBean.getCustomer_name()));
        // Any value other than "1", null included, shows the second label.
        if ("1".equals(customerBean.getSex())) {
            mTvSex.setText("先生");
        } else {
            mTvSex.setText("女生");
        }
        mTvTelephone.setText(StringUtils.null2Length0(customerBean.getCustomer_tel()));
        //客户状态筛选 1：新客户 2：已成交 3；无意向 4：提醒跟进 5
        // ：急需跟进 6：已跟进
        String trade_status = customerBean.getTrade_status();
        // Only "1" to "6" are matched; any other value leaves the status icon and text as they
        // already were.
        switch (trade_status) {
            case "1":
                iv_status.setImageResource(R.mipmap.state_1);
                tv_status.setText("新客户");
                break;
            case "2":
                iv_status.setImageResource(R.mipmap.state_2);
                tv_status.setText("已成交");
                break;
            case "3":
                iv_status.setImageResource(R.mipmap.state_3);
                tv_status.setText("无意向");
                break;
            case "4":
                iv_status.setImageResource(R.mipmap.state_4);
                tv_status.setText("提醒跟进");
                break;
            case "5":
                iv_status.setImageResource(R.mipmap.state_5);
                tv_status.setText("急需跟进");
                break;
            case "6":
                iv_status.setImageResource(R.mipmap.state_1);
                tv_status.setText("已跟进");
                break;
        }
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<CustomerRecodInfo>(R.layout.item_customer_dtl) {
            @Override
            protected void convert(BaseViewHolder helper, final CustomerRecodInfo item) {
                // Each value is placed inside a grey font tag and parsed with Html.fromHtml, so
                // only the value is grey while the label text around it keeps the view's color.
                helper.setText(R.id.tv_arrive_time, Html.fromHtml("<font color='#FF747474'>" + item.getDatetime() + "</font>进店"));
                helper.setText(R.id.tv_num, Html.fromHtml("到店人数   " + "<font color='#FF747474'>" + item.getNum() + "</font>"));
                helper.setText(R.id.tv_stay_time, Html.fromHtml("逗留时长   " + "<font color='#FF747474'>" + item.getTime() + "</font>" + "分钟"));
                helper.getView(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CustomerDtlActivity.this, BrowseRecordActivity.class);
                        // The browse screen receives the record's id under "recordId", not the
                        // customer id.
                        intent.putExtra("recordId", item.getId());
                        startActivity(intent);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView() {
        mTvName = findViewById(R.id.tv_name);
        mTvSex = findViewById(R.id.tv_sex);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mIvBack = findViewById(R.id.iv_back);
        mIvMenu = findViewById(R.id.iv_menu);
        mIvBack.setOnClickListener(this);
        mIvMenu.setOnClickListener(this);
        mIvPhone = findViewById(R.id.iv_phone);
        mIvPhone.setOnClickListener(this);
        mTvTelephone = findViewById(R.id.tv_telephone);
        iv_status = findViewById(R.id.iv_status);
        tv_status = findViewById(R.id.tv_status);
        tv_customer = findViewById(R.id.tv_customer);
        tv_customer.setOnClickListener(this);
        String jobtitle = UserManager.getInstance().getUserInfo().getJobtitle();
        // Users whose job title contains either substring never see the menu, so the transfer and
        // delete actions cannot be reached from this screen.
        if (jobtitle.contains("导购") || jobtitle.contains("设计师")) {
            mIvMenu.setVisibility(View.GONE);
        }
    }


    private void showCallPhooe(final String phoneNum) {
        final String[] stringItems = {"取消", "呼叫"};
        // The dialog and its number view are built only once; every later call just updates the
        // number and shows it again.
        if (mCallAlertView == null) {
            mCallAlertView = new AlertView(null, null, null, stringItems, null, this, AlertView.Style.Alert, new org.ql.bundle.views.BottomSheet.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            // Position 0 only allows the dialog to be dismissed and does not dial.
                            mCallAlertView.setIsCanDismiss(true);
                            break;
                        case 1:
                            // the dialog is reused, so dial the number currently shown
                            callPhone(textView.getText().toString());
                            break;
                    }
                }
            });
            textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.color_030303));
            textView.setTextSize(17);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ConvertUtils.dp2px(48, this));
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            // The number view is added as extra content inside the dialog, which has no title or
            // message of its own.
            mCallAlertView.addExtView(textView);

        }
        textView.setText(phoneNum);
        mCallAlertView.show();
    }

    public void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to start the
        // call there.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    private void showPop() {
        final String[] janitorOperation = {"转移客户"};
        final String[] janitorCancel = {"删除客户"};
        int colorCancel = getResources().getColor(R.color.colorPrimaryDark2);
        // A new sheet is built on every menu tap, unlike the call dialog, which is reused.
        mEditAlertView = new AlertView(colorCancel, colorCancel, null,
                null,
                "取消",
                janitorCancel,
                janitorOperation,
                this,
                AlertView.Style.ActionSheet,
                new org.ql.bundle.views.BottomSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                // Position 0 starts the staff screen with the customer id; its
                                // request code 17 equals Code_REFRESH, so a RESULT_OK delivered
                                // back to this activity triggers the same reload as an edit.
                                Intent intent = new Intent(CustomerDtlActivity.this.mActivity, StaffManagerActivity.class);
                                intent.putExtra("customer_id", customer_id);
                                CustomerDtlActivity.this.mActivity.startActivityForResult(intent, 17);
                                break;
                            case 1:
                                // Position 1 does not delete right away; it first asks for
                                // confirmation.
                                showDelDialog();
                                break;
                        }
                    }
                });
        mEditAlertView.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.iv_menu:
                showPop();
                break;
            case R.id.iv_phone:
                // Ignored until the customer data has loaded.
                if (customerBean != null)
                    showCallPhooe(customerBean.getCustomer_tel());
                break;
            case R.id.tv_customer:
                Intent intent = new Intent(this, CustomerInformationActivity.class);
                intent.putExtra("customer_id", customer_id);
                // Started for a result so that a successful edit comes back through
                // onActivityResult.
                startActivityForResult(intent, Code_REFRESH);
                break;
        }
    }

    private void showDelDialog() {
        // The first call builds the dialog and wires its buttons; later calls only show it again
        // through showDialog.
        if (builder == null) {
            builder = new CommonDialogBuilder();
            builder.createDialog(this, R.layout.dialog_message, 0, 0, Gravity.CENTER);
            builder.setText(R.id.tv_title, "删除客户");
            builder.setText(R.id.tv_text, "确定删除该客户？删除后该客户的所有资料将无法恢复");
            builder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancle();
                }
            });
            builder.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog before the request is sent.
                    builder.cancle();
                    delCustomer();
                }
            });
        } else {
            builder.showDialog();
        }
    }

    private void delCustomer() {
        MineManager.getInstance().delCustomer(customer_id, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone body = (BaseRespone) response.body();
                ToastUtils.showToast("删除成功");
                // RESULT_OK is set before finish, so the opening screen is told that this customer
                // is gone.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for Code_REFRESH reloads; other results and cancelled screens leave the
        // data as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Code_REFRESH) {
                // Set before the reload starts, so back still reports a change even if the reload
                // fails.
                isEdit = true;
                getCustomerInfo();
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The result has to be set before the superclass handles back, because after that the
        // screen finishes.
        if (isEdit)
            setResult(RESULT_OK);
        super.onBackPressedSupport();
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
