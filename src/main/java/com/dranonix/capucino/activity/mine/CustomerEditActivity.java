/*
 * Shows one customer record passed in through the intent, lets the user edit it, and sends the
 * edited record to the server. onCreate binds the views, reads the CustomerBean stored under
 * CUSTOMER, and then calls loadData. loadData fills the fields, hands the item groups to
 * CustomerRecordAdapter and calls check, which looks the phone number up and may overwrite name
 * and sex. The status and sex pickers write their choice as text into the views, and edit reads
 * those texts back and turns them into codes, so the displayed labels serve as the form's state.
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
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CustomerBean;
import com.dranonix.capucino.model.CustomerItem;
import com.dranonix.capucino.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;

public class CustomerEditActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private CustomerRecordAdapter mAdapter;
    private TextView tv_customer_type, tv_realname, tv_status, tv_info_fold,tv_sex;
    private EditText mEdtCustomerName,tv_customer_tel;
    private LinearLayoutCompat ll_info;

    /**
     * Both pickers are rebuilt each time they are opened; these fields only hold the most recent
     * instance.
     */
    private OptionsPickerView statusOptions,sexOptions;

    /**
     * Choices for the status picker, filled by loadData. It offers only the first three of the six
     * statuses getStatusStr knows. The picker's selected index reads this list directly, so the
     * order matters.
     */
    private List<String> statusList = new ArrayList<>();
    /**
     * The male-then-female order matters because the sex picker's index reads this list directly.
     */
    private List<String> sexList = new ArrayList<>();

    private CustomerBean customerBean;

    /**
     * Intent extra key under which the caller puts the Serializable CustomerBean to edit.
     */
    public final static String CUSTOMER="Customer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        changeStatusBarTextColor(true);
        initView();
        // Read after initView and before loadData, because loadData writes into the views that
        // initView binds. If the extra is missing, customerBean is null and loadData returns at
        // once.
        customerBean= (CustomerBean) getIntent().getSerializableExtra(CUSTOMER);
        loadData();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initView() {
        tv_customer_tel =  findViewById(R.id.tv_customer_tel);
        mEdtCustomerName =  findViewById(R.id.edt_customer_name);
        mRecyclerView =  findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new CustomerRecordAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        tv_status= findViewById(R.id.tv_status);
        tv_realname= findViewById(R.id.tv_realname);
        tv_customer_type= findViewById(R.id.tv_customer_type);
        tv_sex= findViewById(R.id.tv_sex);
        ll_info=findViewById(R.id.ll_info);
        tv_info_fold=findViewById(R.id.tv_info_fold);
        tv_status.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_info_fold.setOnClickListener(this);
        // The phone field is editable only when the current user's permission list contains this
        // exact id.
        if (getUserPermission("bd3c956a-0d56-41e0-9a60-6506d51921aa")){//编辑客户信息
            tv_customer_tel.setEnabled(true);
        }else {
            tv_customer_tel.setEnabled(false);
        }
    }
    private void loadData() {
        // Without a customer nothing is filled, and both picker lists stay empty.
        if (customerBean==null){
            return;
        }
        tv_customer_tel.setText(StringUtils.null2Length0(customerBean.getCustomer_tel()));
        mEdtCustomerName.setText(StringUtils.null2Length0(customerBean.getCustomer_name()));
        tv_realname.setText(StringUtils.null2Length0(customerBean.getRealname()));
        // Sex code "2" shows female; any other value, including null or empty, shows male.
        if (!TextUtils.isEmpty(customerBean.getCustomer_sex())&&customerBean.getCustomer_sex().equals("2")){
            tv_sex.setText("女");
        }else {
            tv_sex.setText("男");
        }
        tv_status.setText(getStatusStr(customerBean.getTrade_status()));
        mAdapter.setNewData(customerBean.getCustomer_item_group());
        // Runs after the phone text is set, because check reads the number back from the field.
        check();
        // Entries are appended on every call; loadData runs once, from onCreate, so each list gets
        // its items once.
        statusList.add("新客户");
        statusList.add("已成交");
        statusList.add("无意向");
        sexList.add("男");
        sexList.add("女");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_cancle:
                edit();
                break;

            case R.id.tv_info_fold:
                // The button's label is the fold state. While it reads "折叠" (fold) the section is
                // shown; a tap hides ll_info and switches the label to "展开" (expand), and the next
                // tap reverses both.
                if("折叠".equals(tv_info_fold.getText().toString())){
                    tv_info_fold.setText("展开");
                    ll_info.setVisibility(View.GONE);
                }else {
                    tv_info_fold.setText("折叠");
                    ll_info.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_status:
                showStatusPick();
                break;
            case R.id.tv_sex:
                showSexPick();
                break;

        }
    }
    /**
     * Maps a status code to its label, so "2" becomes "已成交". Any code other than "1" to "6" gives
     * an empty string.
     */
    private String getStatusStr(String status){
        switch (status) {
            case "1":
                return "新客户";
            case "2":
                return "已成交";
            case "3":
                return "无意向";
            case "4":
                return "提醒跟进";
            case "5":
                return "急需跟进";
            case "6":
                return "已跟进";
        }
        return "";
    }
    /**
     * Inverse of getStatusStr. Any unrecognised label maps to "1", so a record whose code showed
     * as "" is saved with status "1".
     */
    private String getStatus(String status){
        switch (status) {
            case "新客户":
                return "1";
            case "已成交":
                return "2";
            case "无意向":
                return "3";
            case "提醒跟进":
                return "4";
            case "急需跟进":
                return "5";
            case "已跟进":
                return "6";
        }
        return "1";
    }

    /**
     * Sends no request when the phone field is empty; otherwise it asks the server about this
     * number.
     */
    private void check(){
        if (TextUtils.isEmpty(tv_customer_tel.getText())){
            return;
        }
        MineManager.getInstance().checkCustomer(tv_customer_tel.getText().toString(),new DialogCallback<BaseRespone<EditCustomerRecordActivity.NewCustomer>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<EditCustomerRecordActivity.NewCustomer>> response) {
                EditCustomerRecordActivity.NewCustomer newCustomer=response.body().data;
                loadCheckData(newCustomer);
            }
        });
    }
    private void loadCheckData(EditCustomerRecordActivity.NewCustomer newCustomer){
        // Only is_new "2" marks an existing customer; its server-side name and sex then replace
        // the shown values. Any other value labels the customer new and keeps the current fields.
        if (!TextUtils.isEmpty(newCustomer.getIs_new())&&newCustomer.getIs_new().equals("2")){
            tv_customer_type.setText("老客户");
        }
        else{
            tv_customer_type.setText("新客户");
            return;
        }
        mEdtCustomerName.setText(StringUtils.null2Length0(newCustomer.getCustomer_name()));
        if (!TextUtils.isEmpty(newCustomer.getCustomer_sex())&&newCustomer.getCustomer_sex().equals("2")){
            tv_sex.setText("女");
        }else {
            tv_sex.setText("男");
        }
    }

    private void edit(){
        // The phone must be exactly 11 characters, and the name must be 1 to 16 characters. A
        // 10-digit number, for example, shows the toast and sends nothing.
        if (TextUtils.isEmpty(tv_customer_tel.getText())||tv_customer_tel.getText().toString().length()!=11){
            ToastUtils.showToast("请输入正确号码");
            return;
        }
        if (TextUtils.isEmpty(mEdtCustomerName.getText())||mEdtCustomerName.getText().toString().length()>16){
            ToastUtils.showToast("请填写客户姓名,并且不能超过16位");
            return ;
        }

        // "男" saves code "1" and anything else saves "2". This matches loadData, which shows "2"
        // as female.
        String sex="男".equals(tv_sex.getText().toString().trim())?"1":"2";
        // Sends the record id, phone, name, sex code, the status code taken from the label, and
        // the adapter's item values. The activity reports RESULT_OK and closes only from
        // onSuccess.
        MineManager.getInstance().editCustomer(customerBean.getId(),tv_customer_tel.getText().toString(),mEdtCustomerName.getText().toString(),sex,getStatus(tv_status.getText().toString()),mAdapter.getItemValue(),new DialogCallback<BaseRespone<EditCustomerRecordActivity.CustomerId>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<EditCustomerRecordActivity.CustomerId>> response) {
                showToast("保存成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Request code 0x1001 (4097) that onActivityResult checks for a returned city.
     */
    public final static int CODE_CITY = 0x1001;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, an OK result and non-null data must all match before the city is
        // applied.
        if (requestCode == CODE_CITY && resultCode == RESULT_OK && data != null) {
            String city = data.getStringExtra("city_name");
            // With an empty list there is no row to update. Otherwise the city goes into the child
            // item at the group and child positions the adapter has recorded, and the whole list
            // is redrawn.
            if (mAdapter.getItemCount()>0) {
                CustomerItem item=mAdapter.getData().get(mAdapter.getGroup_position());
                item.getItems().get(mAdapter.getChild_position()).setCustomer_item_value(city);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    private void showStatusPick() {
        statusOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is an index into statusList, so the chosen label is written straight
                // into tv_status for edit to convert later.
                tv_status.setText(statusList.get(options1));
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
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
                .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中文本的颜色值
                .setTextColorOut(Color.parseColor("#FF999999"))//设置没有被选中文本的颜色值
                .isCenterLabel(false)//是否在选中文本的后面加上对应单位标签
                .setCyclic(false,false,false)//循环与否
                .setSelectOptions(0,1,1)//默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .build();
        // Single-column picker; the nulls leave the second and third columns empty.
        statusOptions.setPicker(statusList,null,null);
        statusOptions.show();
    }
    private void showSexPick() {
        sexOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The index into sexList gives "男" or "女", which edit later turns into code "1" or
                // "2".
                tv_sex.setText(sexList.get(options1));
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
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
                .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中文本的颜色值
                .setTextColorOut(Color.parseColor("#FF999999"))//设置没有被选中文本的颜色值
                .isCenterLabel(false)//是否在选中文本的后面加上对应单位标签
                .setCyclic(false,false,false)//循环与否
                .setSelectOptions(0,1,1)//默认选中项
                .setOutSideCancelable(false)//点击外部dismiss default true
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .build();
        // Single column of the two sex labels.
        sexOptions.setPicker(sexList,null,null);
        sexOptions.show();
    }

    /**
     * Linear scan of the logged-in user's permission list for an entry whose guid equals GUID
     * exactly. Returns false when there is no user info, when the list is null or empty, or when
     * nothing matches.
     */
    protected boolean getUserPermission(String GUID) {
        boolean hasPerssion = false;
        // 用户信息
        UserInfo info = UserManager.getInstance().getUserInfo();
        if (info != null) {
            // 用户权限列表
            List<UserInfo.Permission> permissionList = info.getPermission_list();
            if (permissionList != null && !permissionList.isEmpty()) {
                for (UserInfo.Permission item : permissionList) {
                    if (GUID.equals(item.getGuid())) {
                        hasPerssion = true;
                        break;
                    }
                }
            }
        }
        return hasPerssion;
    }

}
