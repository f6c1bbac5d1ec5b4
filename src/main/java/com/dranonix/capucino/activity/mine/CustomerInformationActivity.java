/*
 * Shows one customer's details and, when a visit record id is supplied, that visit's grouped
 * answers, and lets the user open an editor and reload afterwards. onCreate reads the customer id,
 * record id and a new-customer flag from the Intent, builds the views, then fetches the customer.
 * The customer callback fills the header fields and only then starts the visit-record request, so
 * a record is never loaded unless the customer request succeeds. Without a record id the list
 * shows the customer's own item groups instead. A successful return from either editor marks the
 * screen as refreshed, reloads the data, and is reported back as RESULT_OK when the user leaves.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CustomerBean;
import com.dranonix.capucino.model.CustomerItem;
import com.dranonix.capucino.model.CustomerRecordBean;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class CustomerInformationActivity extends BaseActivity implements View.OnClickListener {
    public static final String RECORDID = "recordId";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String IS_NEW_CUSTOMER = "is_new_customer";
    /**
     * Request code shared by both editors this screen launches; onActivityResult only reacts to
     * results carrying it.
     */
    public static final int CustomerInformationActivityCode = 0x1111;
    /**
     * An empty recordId selects customer-only mode: the count row is hidden, the list comes from
     * the customer bean, and the edit button opens CustomerEditActivity instead of the visit
     * record editor.
     */
    private String recordId, customer_id;
    private TextView mTvCustomerTel, mTvCustomerName, tv_realname, tv_sex, tv_status, mTvTitle;
    private TextView mTvCustomerType;
    private TextView mTvCancle;
    private TextView mTvNum;
    private ImageView mIvBack;
    private RecyclerView mRecyclerView;
    private CustomerBean customerBean;
    private CustomerRecordBean customerRecordBean;
    private BaseViewAdapter<CustomerItem> mAdapter;
    private String is_new_customer;
    private LinearLayoutCompat ll_info;
    private TextView tv_info_fold;
    /**
     * Set once any launched editor returns RESULT_OK and never cleared, so one successful edit is
     * enough for the caller to be told to refresh.
     */
    private boolean isRefresh = false;
    private LinearLayout ll_num;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_information);
        changeStatusBarTextColor(true);

        customer_id = getIntent().getStringExtra(CUSTOMER_ID);
        recordId = getIntent().getStringExtra(RECORDID);
        is_new_customer = getIntent().getStringExtra(IS_NEW_CUSTOMER);

        initView();
        getCustomerInfo();

        // The label comes only from the intent extra: "1" shows 新客户, while null or any other value
        // shows 老客户.
        if ("1".equals(is_new_customer))
            mTvCustomerType.setText("新客户");
        else
            mTvCustomerType.setText("老客户");

    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    //获取客户信息
    private void getCustomerInfo() {
        // Without a customer id no request is made at all, and because the record fetch is chained
        // from this callback, no visit record is loaded either.
        if (customer_id == null) return;

        MineManager.getInstance().getCustomerInfo(customer_id, new DialogCallback<BaseRespone<CustomerBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<CustomerBean>> response) {
                BaseRespone<CustomerBean> respone = response.body();
                customerBean = respone.data;
                // Stamps the id this screen was opened with onto the bean, which is later handed
                // to the editors; the response data must be non-null here.
                customerBean.setId(customer_id);
                initData();

                // Runs on every successful customer load, including the reload after an edit, so
                // both the customer and the record are fetched again.
                getCustomerRecord();
            }
        });
    }

    //查询客户属新/老客户
    private void check(String customerTel) {
        if (TextUtils.isEmpty(customerTel)) return;

        MineManager.getInstance().checkCustomer(customerTel, new DialogCallback<BaseRespone<EditCustomerRecordActivity.NewCustomer>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<EditCustomerRecordActivity.NewCustomer>> response) {
                BaseRespone<EditCustomerRecordActivity.NewCustomer> body = response.body();
                EditCustomerRecordActivity.NewCustomer data = body.data;
                String is_new = data.getIs_new();
                // Only "2" means an existing customer; any other value, including null, is shown
                // as new.
                if ("2".equals(is_new)) {
                    mTvCustomerType.setText("老客户");
                } else {
                    mTvCustomerType.setText("新客户");
                }
            }
        });
    }

    //获取客户拜访详情
    private void getCustomerRecord() {
        if (TextUtils.isEmpty(recordId)) return;

        MineManager.getInstance().getCustomerRecord(recordId, new DialogCallback<BaseRespone<CustomerRecordBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<CustomerRecordBean>> response) {
                BaseRespone<CustomerRecordBean> respone = response.body();
                customerRecordBean = respone.data;

                // A null record leaves the count and the list as they were.
                if (customerRecordBean == null) return;
                mTvNum.setText(String.valueOf(customerRecordBean.getNum()));
                mAdapter.setNewData(customerRecordBean.getCustomer_item_group());
            }
        });
    }

    //初始化客户信息
    private void initData() {
        if (customerBean == null) return;

        mTvCustomerTel.setText(StringUtils.null2Length0(customerBean.getCustomer_tel()));
        mTvCustomerName.setText(customerBean.getCustomer_name());
        tv_realname.setText(customerBean.getRealname());
        // "1" maps to 男; any other value, including null, maps to 女.
        if ("1".equals(customerBean.getSex()))
            tv_sex.setText("男");
        else
            tv_sex.setText("女");

        //交易状态
        switch (customerBean.getTrade_status()) {
            case "1":
                tv_status.setText("新客户");
                break;
            case "2":
                tv_status.setText("已成交");
                break;
            case "3":
                tv_status.setText("无意向");
                break;
            case "4":
                tv_status.setText("提醒跟进");
                break;
            case "5":
                tv_status.setText("急需跟进");
                break;
            case "6":
                tv_status.setText("已跟进");
                break;
        }

        // Only in customer-only mode; in record mode the list is filled by getCustomerRecord, so
        // the two sources never overwrite each other.
        if (TextUtils.isEmpty(recordId)) {
            mAdapter.setNewData(customerBean.getCustomer_item_group());
        }
    }

    //编辑客户拜访记录
    private void startEdit() {
        // Sends the record id, the customer and the record bean; the record bean is still null if
        // the record request has not yet returned.
        Intent intent = new Intent(this, EditCustomerRecordActivity.class);
        intent.putExtra(RECORDID, this.recordId);
        intent.putExtra("customer",customerBean);
        intent.putExtra("CustomerRecordBean",customerRecordBean);
        startActivityForResult(intent,CustomerInformationActivityCode);
    }

    private void initView() {
        mTvCustomerTel = (TextView) findViewById(R.id.tv_customer_tel);
        mTvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
        mTvNum = (TextView) findViewById(R.id.tv_num);

        mTvCustomerType = (TextView) findViewById(R.id.tv_customer_type);

        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_info_fold = (TextView) findViewById(R.id.tv_info_fold);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        ll_info = (LinearLayoutCompat) findViewById(R.id.ll_info);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvCancle = (TextView) findViewById(R.id.tv_cancle);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        ll_num = (LinearLayout) findViewById(R.id.ll_num);

        mIvBack.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);
        tv_info_fold.setOnClickListener(this);

        // The visit count row only makes sense when a record is shown.
        if (TextUtils.isEmpty(recordId)) {
            ll_num.setVisibility(View.GONE);
        } else {
            ll_num.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<CustomerItem>(R.layout.item_record_group) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, CustomerItem item) {
                baseViewHolder.setText(R.id.tv_group_name, item.getCustomer_item_group_name());
                TextView tv_group_fold = baseViewHolder.getView(R.id.tv_group_fold);
                RecyclerView recyclerView = baseViewHolder.getView(R.id.recyclerView);
                // Each bind creates a new layout manager for the nested list, since holders are
                // reused for different groups.
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                // The tag, keyed by the list's own view id, marks that a divider was already
                // added, so rebinding a recycled holder does not stack a second decoration.
                if (recyclerView.getTag(R.id.recyclerView) == null) {
                    ItemDividerDecoration itemDividerDecoration = new ItemDividerDecoration(mContext);
                    itemDividerDecoration.setDrawable(mActivity.getResources().getDrawable(R.drawable.drawable_itemdecoration));
                    recyclerView.addItemDecoration(itemDividerDecoration);
                    recyclerView.setTag(R.id.recyclerView, itemDividerDecoration);
                }
                // Every bind resets the group to expanded because the holder may have been folded
                // for another group; fold state is not kept per group, so a group scrolled away
                // and back reopens.
                tv_group_fold.setText("折叠");
                recyclerView.setVisibility(View.VISIBLE);

                // The button's current text is the only record of the state: 折叠 means currently
                // expanded, so a click folds it and switches the text to 展开, and the reverse.
                tv_group_fold.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("折叠".equals(tv_group_fold.getText().toString())) {
                            tv_group_fold.setText("展开");
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            tv_group_fold.setText("折叠");
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // A fresh child adapter per bind, fed with this group's items.
                BaseViewAdapter<CustomerItem.Item> stringCheckStringAdapter = new BaseViewAdapter<CustomerItem.Item>(R.layout.item_record_child2) {
                    @Override
                    protected void convert(BaseViewHolder baseViewHolder, CustomerItem.Item item) {
                        LinearLayout ll_text = baseViewHolder.getView(R.id.ll_text);
                        TextView tv_long_text = (TextView) baseViewHolder.getView(R.id.tv_long_text);

                        // Both views are hidden first so that exactly one is shown below, whatever
                        // a recycled holder showed before.
                        ll_text.setVisibility(View.GONE);
                        tv_long_text.setVisibility(View.GONE);

                        TextView tv_text_title = (TextView) baseViewHolder.getView(R.id.tv_text_title);
                        TextView tv_text_value = (TextView) baseViewHolder.getView(R.id.tv_text_value);

                        tv_text_title.setText(item.getCustomer_item_name());
                        tv_text_value.setText(item.getCustomer_item_value());
                        tv_long_text.setText(item.getCustomer_item_value());

                        // Type "4" shows the value as a full-width long text; any other type, for
                        // example "1", shows the title and value side by side.
                        if ("4".equals(item.getCustomer_item_type())) {
                            tv_long_text.setVisibility(View.VISIBLE);
                        } else {
                            ll_text.setVisibility(View.VISIBLE);
                        }
                    }
                };
                recyclerView.setAdapter(stringCheckStringAdapter);
                stringCheckStringAdapter.setNewData(item.getItems());
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.tv_cancle:
                if (TextUtils.isEmpty(recordId)) {
                    // Ignores the click until the customer has loaded, since the editor needs the
                    // bean.
                    if (customerBean == null) break;
                    Intent intent = new Intent(this,CustomerEditActivity.class);
                    intent.putExtra("Customer",customerBean);
                    startActivityForResult(intent,CustomerInformationActivityCode);
                } else {
                    startEdit();
                }
                break;
            case R.id.tv_info_fold:
                // As with the group toggles, the button text decides whether the info block is
                // folded or expanded.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
          // Both editors share this request code; reloading the customer also reloads the record
          // through the chained call.
          if (resultCode == RESULT_OK && requestCode == CustomerInformationActivityCode) {
              isRefresh = true;
            getCustomerInfo();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The caller only receives RESULT_OK if an edit succeeded while this screen was open;
        // otherwise the result is left unset.
        if (isRefresh)
            setResult(RESULT_OK);
        super.onBackPressedSupport();
    }
}
