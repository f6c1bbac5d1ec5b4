/*
 * Lets the user create a new customer, or edit an existing one, and save the customer record
 * attached to it. initData chooses the mode by whether a CustomerBean came in the intent. With
 * none, the screen starts from defaults and fetches the item template. With one, the fields are
 * prefilled and the phone is looked up. Submitting runs add() or editCustomer(), which validate
 * the form and send the customer; their success callbacks then chain into editCustomerRecord,
 * which saves the record, copies the results into RecordManager and finishes with RESULT_OK. A
 * phone lookup that finds an existing customer fills customerBean, which switches later submits
 * from add to edit.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.CustomerRecordAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.manager.RecordManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CustomerBean;
import com.dranonix.capucino.model.CustomerItem;
import com.dranonix.capucino.model.CustomerRecordBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.NetworkUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;

/**
 * 客户记录编辑
 */
public class EditCustomerRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in initData; callers must use these exact strings for the extras to
     * be found.
     */
    public static final String RECORDID = "recordId";
    public static final String CUSTOMER = "customer";
    public static final String CUSTOMERRECORDBEAN = "CustomerRecordBean";
    /**
     * Request code that onActivityResult matches before it writes a returned city name into the
     * adapter.
     */
    public static final int CODE_CITY = 0x1001;
    //客户记录列表
    private RecyclerView mRecyclerView;
    //添加适配器
    private CustomerRecordAdapter mAdapter;
    //提交完成
    private TextView mTvCancle;
    //返回图片
    private ImageView mIvBack;
    /**
     * Holds the trade status as a Chinese label; getStatus converts this text into the numeric
     * code sent to the server, so its text must match one of the labels in getStatus.
     */
    private TextView tv_status;
    //人数
    private EditText mEdtNum;
    // 客户手机
    private EditText mEdtCustomerTel;
    // 客户姓名
    private EditText mEdtCustomerName;
    // 创建者名字
    private TextView tv_realname;
    // 客户类型
    private TextView tv_customer_type;
    // 客户性别
    private TextView tv_sex;
    // 客户详情布局
    private LinearLayoutCompat ll_info;
    // 是否展示详情 展开/折叠
    private TextView tv_info_fold;

    /**
     * Option lists for the two pickers, filled at the end of initData; a picker's selected index
     * is used directly as an index into these lists.
     */
    private List<String> statusList = new ArrayList<>();
    private List<String> sexList = new ArrayList<>();
    private OptionsPickerView statusOptions;
    private OptionsPickerView sexOptions;
    private RecordManager recordManager;
    /**
     * Null means the customer does not exist on the server yet, and onClick then calls add(); it
     * becomes non-null when passed in, when a phone lookup finds an existing customer, or after
     * add() succeeds.
     */
    private CustomerBean customerBean;
    private CustomerRecordBean customerRecordBean;
    /**
     * Sent unchanged as the record id in editCustomerRecord; it is null when the caller did not
     * supply the extra.
     */
    private String recordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the views and mAdapter
        // that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);
        changeStatusBarTextColor(true);
        initView();
        initData();

    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initData() {
        // Singleton that holds the results for other screens; the success callbacks write the
        // saved customer, record, values and new-customer flag into it.
        recordManager = RecordManager.getInstance();
        customerBean = (CustomerBean) getIntent().getSerializableExtra(CUSTOMER);
        customerRecordBean = (CustomerRecordBean) getIntent().getSerializableExtra(CUSTOMERRECORDBEAN);
        recordId = getIntent().getStringExtra(RECORDID);
        // No customer passed in, so this is a new entry: fill defaults (count from RecordManager,
        // creator from the logged-in user, male, new customer) and load the blank item template
        // from the server.
        if (customerBean == null) {
            mEdtNum.setText(StringUtils.null2Length0(RecordManager.getInstance().getNum()));
            tv_realname.setText(StringUtils.null2Length0(UserManager.getInstance().getUserInfo().getRealname()));
            tv_sex.setText("男");
            tv_status.setText("新客户");
            getRecordItem();
        } else {
            // Existing customer: the phone field stays editable only for users who hold the
            // permission checked in setEnable.
            setEnable();
            mEdtCustomerTel.setText(StringUtils.null2Length0(customerBean.getCustomer_tel()));
            mEdtCustomerName.setText(StringUtils.null2Length0(customerBean.getCustomer_name()));
            tv_realname.setText(StringUtils.null2Length0(customerBean.getRealname()));
            // A passed-in record replaces the adapter data with its item groups and restores the
            // head count.
            if (customerRecordBean != null) {
                mAdapter.setNewData(customerRecordBean.getCustomer_item_group());
                mEdtNum.setText(StringUtils.null2Length0(customerRecordBean.getNum()));
            }
            // Sex code "2" shows 女 (female); any other value, including null or empty, shows 男
            // (male).
            if (!TextUtils.isEmpty(customerBean.getCustomer_sex()) && customerBean.getCustomer_sex().equals("2")) {
                tv_sex.setText("女");
            } else {
                tv_sex.setText("男");
            }
            tv_status.setText(getStatusStr(customerBean.getTrade_status()));
            // Runs the phone lookup right away, so that tv_customer_type shows 老客户 (existing) or
            // 新客户 (new) for the prefilled number.
            check();
        }
        // List order fixes the picker indexes: 0 is new customer, 1 is deal closed, 2 is no
        // interest. Codes 4 to 6 from getStatusStr can be displayed but cannot be picked.
        statusList.add("新客户");
        statusList.add("已成交");
        statusList.add("无意向");
        sexList.add("男");
        sexList.add("女");
    }

    private void editCustomerRecord() {
        // Sends "2" only when the lookup has marked the customer as existing (老客户). A blank type,
        // for example before check() has answered, sends "1".
        final String is_new_customer = "老客户".equals(tv_customer_type.getText().toString()) ? "2" : "1";
        if (TextUtils.isEmpty(mEdtNum.getText())) {
            ToastUtils.showToast("请填写人数");
            return;
        }
        String customer_status = getStatus(tv_status.getText().toString());
        // Dereferences customerBean.getId(), so this must only run once customerBean is set; both
        // callers reach it from a success callback that has just set it.
        MineManager.getInstance().editCustomerRecord(recordId, mEdtNum.getText().toString(), customerBean.getId(), is_new_customer,
                customer_status, mAdapter.getItemValue(), new DialogCallback<BaseRespone<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone<String>> response) {
                        BaseRespone<String> body = response.body();
                        ToastUtils.showToast("保存成功");
                        // Creates a record bean on first save, then stores the adapter's current
                        // groups and the head count so that the caller can read them back from
                        // RecordManager.
                        if (customerRecordBean == null) {
                            customerRecordBean = new CustomerRecordBean();
                        }
                        customerRecordBean.setCustomer_item_group(mAdapter.getData());
                        customerRecordBean.setNum(mEdtNum.getText().toString());
                        recordManager.setCustomerRecordBean(customerRecordBean);
                        recordManager.setValueList(mAdapter.getItemValue());
                        recordManager.setIs_new_customer(is_new_customer);
                        // The result is set only after RecordManager has been updated, so the
                        // calling screen finds fresh data when it handles RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Creates a new customer, then saves its record. Rules: the phone must be exactly 11
     * characters (length only, not digits), so "1380013800" with 10 is rejected; the name must be
     * 1 to 16 characters; the head count must not be empty. Each failure shows a toast and stops.
     */
    private void add() {
        if (TextUtils.isEmpty(mEdtCustomerTel.getText()) || mEdtCustomerTel.getText().toString().length() != 11) {
            ToastUtils.showToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(mEdtCustomerName.getText()) || mEdtCustomerName.getText().toString().length() > 16) {
            ToastUtils.showToast("请填写客户姓名,并且不能超过16位");
            return;
        }
        if (TextUtils.isEmpty(mEdtNum.getText())) {
            ToastUtils.showToast("请填写人数");
            return;
        }
        // 男 maps to "1" and anything else to "2"; the final copy below lets the anonymous callback
        // use the chosen value.
        String customer_sex = "1";
        if ("男".equals(tv_sex.getText().toString())) {
            customer_sex = "1";
        } else {
            customer_sex = "2";
        }
        final String finalCustomer_sex = customer_sex;
        MineManager.getInstance().addCustomer(mEdtCustomerTel.getText().toString(), mEdtCustomerName.getText().toString(),
                customer_sex, "", getStatus(tv_status.getText().toString()), mAdapter.getItemValue(),
                new DialogCallback<BaseRespone<CustomerId>>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone<CustomerId>> response) {
                        // The response payload is read as a CustomerId; its customer_id becomes
                        // the id that editCustomerRecord sends next.
                        CustomerId customerId = response.body().data;
                        // customerBean is usually null on this path; reuse it if a lookup already
                        // created it, then overwrite it with the submitted form values.
                        if (customerBean == null) {
                            customerBean = new CustomerBean();
                        }
                        customerBean.setCustomer_name(mEdtCustomerName.getText().toString());
                        customerBean.setCustomer_tel(mEdtCustomerTel.getText().toString());
                        customerBean.setCustomer_sex(finalCustomer_sex);
                        customerBean.setTrade_status(getStatus(tv_status.getText().toString()));
                        customerBean.setId(customerId.getCustomer_id());
                        customerBean.setRealname(UserManager.getInstance().getUserInfo().getRealname());
                        recordManager.setCustomerBean(customerBean);
                        // The record save chains off the customer save, so the record is sent only
                        // after the server has returned a customer id.
                        editCustomerRecord();
                    }
                });

    }


    /**
     * Payload shape for add and edit responses; Gson-style mapping fills customer_id from the
     * response body.
     */
    class CustomerId {
        private String customer_id;

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }
    }

    /**
     * Same validation as add(), except that the sex label is trimmed before comparison; it updates
     * the customer under customerBean's existing id instead of creating one.
     */
    private void editCustomer() {
        if (TextUtils.isEmpty(mEdtCustomerTel.getText()) || mEdtCustomerTel.getText().toString().length() != 11) {
            ToastUtils.showToast("请输入正确号码");
            return;
        }
        if (TextUtils.isEmpty(mEdtCustomerName.getText()) || mEdtCustomerName.getText().toString().length() > 16) {
            ToastUtils.showToast("请填写客户姓名,并且不能超过16位");
            return;
        }
        if (TextUtils.isEmpty(mEdtNum.getText())) {
            ToastUtils.showToast("请填写人数");
            return;
        }
        String customer_sex = "";
        if ("男".equals(tv_sex.getText().toString().trim())) {
            customer_sex = "1";
        } else {
            customer_sex = "2";
        }
        final String finalCustomer_sex = customer_sex;
        MineManager.getInstance().editCustomer(customerBean.getId(), mEdtCustomerTel.getText().toString(),
                mEdtCustomerName.getText().toString(), customer_sex, getStatus(tv_status.getText().toString()), mAdapter.getItemValue(),
                new DialogCallback<BaseRespone<CustomerId>>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone<CustomerId>> response) {
                        // Updates the existing customerBean in place; onClick only routes here
                        // when customerBean is non-null.
                        customerBean.setCustomer_name(mEdtCustomerName.getText().toString());
                        customerBean.setCustomer_tel(mEdtCustomerTel.getText().toString());
                        customerBean.setCustomer_sex(finalCustomer_sex);
                        customerBean.setTrade_status(getStatus(tv_status.getText().toString()));
                        customerBean.setRealname(UserManager.getInstance().getUserInfo().getRealname());
                        recordManager.setCustomerBean(customerBean);
                        editCustomerRecord();
                    }
                });


    }

    /**
     * Payload of the phone lookup; is_new "2" marks a customer the server already knows, and
     * customer_id carries that customer's id.
     */
    class NewCustomer {
        private String customer_name;
        private String customer_sex;
        private String user_id;
        private String customer_id;
        private String is_new;

        public String getIs_new() {
            return is_new;
        }

        public void setIs_new(String is_new) {
            this.is_new = is_new;
        }

        public String getCustomer_name() {
            return customer_name;
        }

        public void setCustomer_name(String customer_name) {
            this.customer_name = customer_name;
        }

        public String getCustomer_sex() {
            return customer_sex;
        }

        public void setCustomer_sex(String customer_sex) {
            this.customer_sex = customer_sex;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }
    }

    /*交易状态（1：新客户，2：已成交，3：无意向 ,4：提醒跟进 ,5：急需跟进,6：已跟进）*/
    private String getStatus(String status) {
        // Converts a status label into its server code; any label not listed, including an empty
        // one, falls back to "1". Example: "已成交" gives "2", "已跟进" gives "6".
        String str = "1";
        switch (status) {
            case "新客户":
                str = "1";
                break;
            case "已成交":
                str = "2";
                break;
            case "无意向":
                str = "3";
                break;
            case "提醒跟进":
                str = "4";
                break;
            case "急需跟进":
                str = "5";
                break;
            case "已跟进":
                str = "6";
                break;
        }
        return str;
    }

    private String getStatusStr(String status) {
        // Reverse of getStatus; an unknown code leaves the result empty, so tv_status shows blank
        // text, which getStatus would later send as "1".
        String str = "";
        switch (status) {
            case "1":
                str = "新客户";
                break;
            case "2":
                str = "已成交";
                break;
            case "3":
                str = "无意向";
                break;
            case "4":
                str = "提醒跟进";
                break;
            case "5":
                str = "急需跟进";
                break;
            case "6":
                str = "已跟进";
                break;
        }
        return str;
    }


    private void initView() {
        mEdtCustomerTel = findViewById(R.id.edt_customer_tel);
        mEdtCustomerName = findViewById(R.id.edt_customer_name);
        mRecyclerView = findViewById(R.id.recyclerView);
        // The adapter is created here, before initData, because initData and the network callbacks
        // call setNewData on it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CustomerRecordAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mEdtNum = findViewById(R.id.edt_num);
        // Checking the customer when the phone field loses focus lets an existing customer's name
        // and sex fill in before the user submits.
        mEdtCustomerTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    check();
                }
            }
        });
        tv_status = findViewById(R.id.tv_status);
        tv_realname = findViewById(R.id.tv_realname);
        tv_customer_type = findViewById(R.id.tv_customer_type);
        tv_sex = findViewById(R.id.tv_sex);
        ll_info = findViewById(R.id.ll_info);
        tv_info_fold = findViewById(R.id.tv_info_fold);
        // Only these three views are wired to onClick in this method.
        tv_status.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_info_fold.setOnClickListener(this);
    }

    private void check() {
        // An empty phone skips the lookup; no length check is done here, so a partial number is
        // still sent.
        if (TextUtils.isEmpty(mEdtCustomerTel.getText())) {
            return;
        }
        MineManager.getInstance().checkCustomer(mEdtCustomerTel.getText().toString(),
                new DialogCallback<BaseRespone<NewCustomer>>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone<NewCustomer>> response) {
                        NewCustomer newCustomer = response.body().data;
                        // Assumes the server returns a data object; its is_new flag decides
                        // whether the form switches to existing-customer mode.
                        loadCheckData(newCustomer);
                    }

                    @Override
                    public void onError(Response<BaseRespone<NewCustomer>> response) {
                        Throwable throwable = response.getException();
                        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                            String errorStr = throwable.getMessage();
                            if (errorStr.contains("Unable to resolve host")) {
                            }
                        }
                    }
                });
    }

    private void loadCheckData(NewCustomer customerBean) {
        // The parameter shadows the field: the unqualified customerBean is the lookup result, and
        // this.customerBean is the screen's state.
        if (!TextUtils.isEmpty(customerBean.getIs_new()) && customerBean.getIs_new().equals("2")) { // 老客户
            tv_customer_type.setText("老客户");
            mEdtCustomerName.setText(StringUtils.null2Length0(customerBean.getCustomer_name()));
            if (!TextUtils.isEmpty(customerBean.getCustomer_sex()) && customerBean.getCustomer_sex().equals("2")) {
                tv_sex.setText("女");
            } else {
                tv_sex.setText("男");
            }
            // Creating customerBean here makes the next submit take the editCustomer path, so an
            // existing customer is updated rather than added twice.
            if (this.customerBean == null) {
                this.customerBean = new CustomerBean();
            }
            this.customerBean.setCustomer_name(customerBean.getCustomer_name());
            this.customerBean.setCustomer_tel(mEdtCustomerTel.getText().toString());
            this.customerBean.setCustomer_sex(customerBean.getCustomer_sex());
            this.customerBean.setId(customerBean.getCustomer_id());
            // The trade status comes from the current label, not from the lookup, so a status
            // picked earlier is kept.
            this.customerBean.setTrade_status(getStatus(tv_status.getText().toString()));
            recordManager.setCustomerBean(this.customerBean);
        } else { // 新客户
            // For a new number only the label changes; any customerBean set before is left as it
            // is.
            tv_customer_type.setText("新客户");
        }
    }

    private void showStatusPick() {
        // A new picker is built on each tap; the selected wheel index options1 is used as an index
        // into statusList.
        statusOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tv_status.setText(statusList.get(options1));
            }
        })

                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })

                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("")//标题
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#FFC1A15E"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#FF999999"))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setContentTextSize(18)//滚轮文字大小
                .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中项文字颜色
                .setTextColorOut(Color.parseColor("#FF999999"))
                .isCenterLabel(false)
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 1, 1)//设置默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .build();

        // The picker has one wheel; passing null for the second and third lists leaves only the
        // first column.
        statusOptions.setPicker(statusList, null, null);
        statusOptions.show();
    }

    private void showSexPick() {
        // Same picker setup as the status picker, but it writes the chosen 男 or 女 into tv_sex,
        // which add() and editCustomer() later map to "1" or "2".
        sexOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tv_sex.setText(sexList.get(options1));
            }
        })

                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })

                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("")//标题
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#FFC1A15E"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#FF999999"))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setContentTextSize(18)//滚轮文字大小
                .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中项文字颜色
                .setTextColorOut(Color.parseColor("#FF999999"))
                .isCenterLabel(false)
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 1, 1)//设置默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .build();

        sexOptions.setPicker(sexList, null, null);
        sexOptions.show();
    }

    /**
     * Fetches the blank item template for a new customer; a null or empty list leaves the
     * adapter's current data unchanged.
     */
    public void getRecordItem() {
        MineManager.getInstance().getCustomerItem(new DialogCallback<BaseRespone<ListBean<CustomerItem>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CustomerItem>>> response) {
                ListBean<CustomerItem> bean = response.body().data;
                if (bean.getList() != null && bean.getList().size() > 0) {
                    mAdapter.setNewData(bean.getList());
                }
            }
        });
    }

    public void setEnable() {
        // The phone field is enabled only when the user's permission list contains this guid;
        // otherwise the phone cannot be edited.
        if (getUserPermission("bd3c956a-0d56-41e0-9a60-6506d51921aa")) {
            mEdtCustomerTel.setEnabled(true);
        } else {
            mEdtCustomerTel.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_cancle:
                // Submit is blocked without a network connection; the utility shows the message
                // given here.
                if (!NetworkUtils.isConnectInternet(EditCustomerRecordActivity.this, true, "当前没有网络连接，请检查网络并重试")) {
                    return;
                }
                // Chooses create or update by whether customerBean exists; either path then saves
                // the record.
                if (customerBean == null) {
                    add();
                } else {
                    editCustomer();
                }
                break;
            case R.id.tv_status:
                showStatusPick();
                break;
            case R.id.tv_sex:
                showSexPick();
                break;
            case R.id.tv_info_fold:
                // Toggles the details section: text 折叠 (collapse) hides ll_info and switches the
                // label to 展开 (expand), and any other text shows it again.
                if ("折叠".equals(tv_info_fold.getText().toString())) {
                    tv_info_fold.setText("展开");
                    ll_info.setVisibility(View.GONE);
                } else {
                    tv_info_fold.setText("折叠");
                    ll_info.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for CODE_CITY with data is handled; other results are ignored.
        if (requestCode == CODE_CITY && resultCode == RESULT_OK) {
            if (data != null) {
                String city_name = data.getStringExtra("city_name");
                // Writes the city into the item at the group and child positions the adapter last
                // recorded, then redraws the whole list; an empty adapter is skipped.
                if (mAdapter.getItemCount() > 0) {
                    mAdapter.getData().get(mAdapter.getGroup_position())
                            .getItems().get(mAdapter.getChild_position()).setCustomer_item_value(city_name);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 检查并且获取权限
    protected boolean getUserPermission(String role) {
        // Linear scan over the user's permission list; it returns false when there is no user,
        // when the list is null or empty, or when no entry's guid equals role.
        boolean hasPermission = false;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            List<UserInfo.Permission> permissionList = userInfo.getPermission_list();
            if (permissionList != null && !permissionList.isEmpty()) {
                for (UserInfo.Permission item : permissionList) {
                    if (role.equals(item.getGuid())) {
                        hasPermission = true;
                        break;
                    }
                }
            }
        }
        return hasPermission;
    }
}
