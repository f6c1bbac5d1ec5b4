/*
 * Collects a new customer's phone, name, sex, status and a server-defined list of extra record
 * fields, then submits them in one request. initView sets defaults and fetches the extra field
 * definitions into CustomerRecordAdapter. addCustomer validates the two text fields, converts the
 * sex and status labels into codes and posts everything. On any successful response it returns
 * RESULT_OK and closes. The two pickers write the chosen label straight into their TextView, and
 * that text is what addCustomer later reads. onActivityResult takes a city name sent back for
 * request CODE_CITY and writes it into the adapter item whose group and child positions the
 * adapter last recorded.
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
import com.dranonix.capucino.model.CustomerItem;
import com.dranonix.capucino.model.ListBean;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;

public class CustomerAddActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code matched in onActivityResult; a result carrying a city name must come back under
     * this code to be applied.
     */
    public static final int CODE_CITY = 0x1001;
    private EditText mEdtCustomerTel;
    private EditText mEdtCustomerName;
    private RecyclerView mRecyclerView;
    private CustomerRecordAdapter mAdapter;
    private TextView tv_status;
    private TextView tv_realname;
    private TextView tv_sex;
    private TextView tv_info_fold;
    private LinearLayoutCompat ll_info;
    private OptionsPickerView statusOptions;
    private OptionsPickerView sexOptions;
    /**
     * Backing lists for the pickers: the picked wheel index is used directly as an index into
     * these, so order matters.
     */
    private List<String> statusList = new ArrayList<>();
    private List<String> sexList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.activity_customer_add);
        changeStatusBarTextColor(true);
        initView();
        setTitle("添加客户");
    }

    private void initView() {
        mEdtCustomerTel = (EditText) findViewById(R.id.edt_customer_tel);
        mEdtCustomerName = (EditText) findViewById(R.id.edt_customer_name);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CustomerRecordAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        ll_info = (LinearLayoutCompat) findViewById(R.id.ll_info);
        tv_info_fold = (TextView) findViewById(R.id.tv_info_fold);

        tv_status.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_info_fold.setOnClickListener(this);
        // Pre-fills these views; the default texts "男" and "新客户" equal the first entries of
        // sexList and statusList, so an untouched form submits sex "1" and status "1".
        tv_realname.setText(StringUtils.null2Length0(UserManager.getInstance().getUserInfo().getRealname()));
        tv_sex.setText("男");
        tv_status.setText("新客户");
        statusList.add("新客户");
        statusList.add("已成交");
        statusList.add("无意向");
        sexList.add("男");
        sexList.add("女");
        // Starts the network fetch of extra record fields last, after the adapter is attached, so
        // the response has somewhere to go.
        getRecordItem();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void addCustomer() {
        // The phone must be exactly 11 characters; for example a 10-character "1380013800" fails
        // here and nothing is sent. Length is the only check, not content.
        if (TextUtils.isEmpty(mEdtCustomerTel.getText()) || mEdtCustomerTel.getText().toString().length() != 11) {
            ToastUtils.showToast("请输入正确的手机号码");
            return;
        }
        // The name must be 1 to 16 characters; a 17-character name is rejected with the same toast
        // as an empty one.
        if (TextUtils.isEmpty(mEdtCustomerName.getText()) || mEdtCustomerName.getText().toString().length() >
                16) {
            ToastUtils.showToast("请填写客户姓名,并且不能超过16位");
            return;
        }
        // Any sex text other than "男" maps to "2", so "女" gives "2" and "男" gives "1".
        String sex = "男".equals(tv_sex.getText().toString())?"1":"2";
        MineManager.getInstance().addCustomer(
                mEdtCustomerTel.getText().toString(),
                mEdtCustomerName.getText().toString(),
                sex,
                "",
                this.getStatus(tv_status.getText().toString()),
                mAdapter.getItemValue(), new DialogCallback<BaseRespone>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone> response) {
                        BaseRespone respone = response.body();
                        // Only a message containing "请求成功" is treated as success for the toast;
                        // otherwise the server's message is shown. Either way the screen sets
                        // RESULT_OK and finishes below.
                        if (respone.msg != null && respone.msg.contains("请求成功")){
                            ToastUtils.showToast("添加成功");
                        }else{
                            ToastUtils.showToast(StringUtils.null2Length0(respone.msg));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Replaces the adapter's items only when the returned list is non-null and non-empty; an empty
     * list leaves whatever the adapter already holds.
     */
    public void getRecordItem() {
        MineManager.getInstance().getCustomerItem(new DialogCallback<BaseRespone<ListBean<CustomerItem>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CustomerItem>>> response) {
                ListBean<CustomerItem> customerItemListBean = response.body().data;
                if (customerItemListBean.getList() != null && customerItemListBean.getList().size() > 0) {
                    mAdapter.setNewData(customerItemListBean.getList());
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_cancle:
                addCustomer();
                break;
            case R.id.tv_sex:
                showSexPick();
                break;
            case R.id.tv_status:
                showStatusPick();
                break;
            case R.id.tv_info_fold:
                // The button's own text holds the fold state: "折叠" means the block is showing, so
                // a click hides it and relabels to "展开"; any other text shows it again.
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

    /**
     * Turns a status label into the code sent to the server. It handles six labels, three of them
     * not offered by statusList. "新客户" and any unknown text both fall to "1". For example "已成交"
     * gives "2".
     */
    private String getStatus(String str_status) {
        String string;
        switch (str_status) {
            case "已跟进":
                string = "6";
                break;
            case "急需跟进":
                string = "5";
                break;
            case "提醒跟进":
                string = "4";
                break;
            case "无意向":
                string = "3";
                break;
            case "已成交":
                string = "2";
                break;
            default:
                string = "1";
                break;
        }
        return string;
    }

    /**
     * Reverse of getStatus for codes "1" to "6"; any other code, including an empty string, yields
     * an empty label.
     */
    private String getStatusStr(String status) {
        String string;
        switch (status) {
            case "6":
                string = "已跟进";
                break;
            case "5":
                string = "急需跟进";
                break;
            case "4":
                string = "提醒跟进";
                break;
            case "3":
                string = "无意向";
                break;
            case "2":
                string = "已成交";
                break;
            case "1":
                string = "新客户";
                break;
            default:
                string = "";
                break;
        }
        return string;
    }

    private void showStatusPick() {
        // A new picker is built on every call rather than reused; only the first wheel is filled,
        // and options1 indexes statusList, so index 2 sets "无意向".
        statusOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tv_status.setText(statusList.get(options1));
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int i, int i1, int i2) {

                    }
                })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("")
                .setSubCalSize(15)
                .setTitleSize(18)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#FFC1A15E"))
                .setCancelColor(Color.parseColor("#FF999999"))
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setContentTextSize(18)
                .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中项的颜色
                .setTextColorOut(Color.parseColor("#FF999999"))//标签不同选中项颜色
                .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)
                .setSelectOptions(0, 1, 1)
                .setOutSideCancelable(false)
                .isDialog(false)
                .isRestoreItem(true)
                .build();
        statusOptions.setPicker(statusList, null, null);
        statusOptions.show();
    }

    private void showSexPick() {
        // Same construction as the status picker; options1 of 0 or 1 picks "男" or "女", which
        // addCustomer then maps to "1" or "2".
        sexOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tv_sex.setText(sexList.get(options1));
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int i, int i1, int i2) {

                    }
                })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("")
                .setSubCalSize(15)
                .setTitleSize(18)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#FFC1A15E"))
                .setCancelColor(Color.parseColor("#FF999999"))
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setContentTextSize(18)
                .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中项的颜色
                .setTextColorOut(Color.parseColor("#FF999999"))//标签不同选中项颜色
                .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)
                .setSelectOptions(0, 1, 1)
                .setOutSideCancelable(false)
                .isDialog(false)
                .isRestoreItem(true)
                .build();
        sexOptions.setPicker(sexList, null, null);
        sexOptions.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; a cancelled or unrelated result, or a missing Intent, is
        // ignored.
        if (requestCode == CODE_CITY && resultCode == RESULT_OK && data != null) {
            String cityName = data.getStringExtra("city_name");
            // The item-count guard prevents indexing into an empty adapter. The target item comes
            // from the group and child positions the adapter stored earlier. notifyDataSetChanged
            // then redraws the whole list so the new city shows.
            if (mAdapter.getItemCount() > 0) {
                mAdapter.getData().get(mAdapter.getGroup_position()).getItems().get(mAdapter.getChild_position())
                        .setCustomer_item_value(cityName);
                mAdapter.notifyDataSetChanged();
            }
        }
    }


}
