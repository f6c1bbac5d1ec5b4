/*
 * Shows every visit in one flat list, with sticky month headers drawn by PowerfulStickyDecoration.
 * The months field runs in parallel with the adapter's data: it holds one month label per visit,
 * at the same position, so the header callbacks can look up a label by adapter position. initData
 * (after a network load) and the picker's listener (filtering the stored response) both rebuild
 * months and then call loadData. loadData swaps in the new data and replaces the decoration.
 * Tapping a header opens the month picker. Pressing enter in the search box searches by name, and
 * a level chosen in ShopLevelActivity filters by level. While a level filter is shown, the back
 * key clears it first.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.LevelList;
import com.dranonix.capucino.model.VisitingRecordBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.TimeUtils;

/**
 * 描述：来访记录
 */
public class VisitingRecordActivity1 extends BaseActivity implements View.OnClickListener, OnGroupClickListener {
    /**
     * Year-and-month label pattern, compared as text with each record's getMonths() when the
     * picker filters.
     */
    public static final String FORMATTERCH = "yyyy年MM月";
    /**
     * Current header decoration; it is kept so loadData can remove it before attaching a new one.
     */
    PowerfulStickyDecoration decoration;
    private ImageView mIvBack;

    // 类别
    private static int LEVEL_CODE = 0x1001;

    private RecyclerView mRecyclerView;
    private BaseViewAdapter<VisitingRecordBean.RecordBean.MonthsDataBean> mAdapter;

    private TimePickerView pvTime;
    private VisitingRecordBean visitingRecordBeans;
    /**
     * One month label per visit in the adapter, index for index. If the two lists fall out of
     * step, headers show the wrong month or the lookup runs past the end.
     */
    private List<String> months = new ArrayList<>();
    private TextView tv_select_city;
    private LinearLayout ll_select;

    private EditText edt_search;
    private TextView tv_title;
    private LinearLayout ll_search;
    private ImageView iv_clear;
    private TextView tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visiting_record);
        changeStatusBarTextColor(true);
        initView();

        getCustomerRecordList(null, null, null);

        // Runs after the first request is sent; it only sets how the window reacts when the
        // keyboard opens.
        setSoftInputMode();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    protected void setSoftInputMode() {
        //软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    private void initAdapter() {
        mAdapter = new BaseViewAdapter<VisitingRecordBean.RecordBean.MonthsDataBean>(R.layout.item_visiter_record) {
            @Override
            protected void convert(BaseViewHolder holder, final VisitingRecordBean.RecordBean.MonthsDataBean item) {
                // Each visit row shows arrival time, name with sex, new-customer flag, phone,
                // party size and stay length.
                holder.setText(R.id.tv_time, String.format("%s进店", item.getDatetime()));
                holder.setText(R.id.tv_name, String.format("%s  %s", item.getCustomer_name(), item.getSexString()));
                holder.setText(R.id.tv_is_new_customer, item.getIsNewCustomer());

                // Html.fromHtml lets each row show a fixed label followed by a value in a grey
                // font.
                holder.setText(R.id.tv_telephone, Html.fromHtml("联系方式   <font color='#FF747474'>" + item.getCustomer_tel() + "</font>"));
                holder.setText(R.id.tv_num, Html.fromHtml("到店人数   <font color='#FF747474'>" + item.getNum() + "</font>"));
                holder.setText(R.id.tv_stay_time, Html.fromHtml("逗留时长   <font color='#FF747474'>" + item.getTime() + "</font>分钟"));

                TextView tv_customer = holder.getView(R.id.tv_customer);
                TextView tv_record = holder.getView(R.id.tv_record);
                TextView tv_print = holder.getView(R.id.tv_print);
                tv_customer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VisitingRecordActivity1.this, CustomerInformationActivity.class);
                        intent.putExtra("customer_id", null == item ? null : item.getCustomer_id());
                        // The customer screen also receives the visit's new-customer flag, in
                        // addition to the customer and record ids.
                        intent.putExtra("is_new_customer", null != item ? item.getIs_new_customer() : null);
                        intent.putExtra("recordId", item.getId());
                        startActivity(intent);
                    }
                });
                tv_record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VisitingRecordActivity1.this, BrowseRecordActivity.class);
                        intent.putExtra("recordId", item.getId());
                        startActivity(intent);
                    }
                });
                tv_print.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Printing needs both the record id and the customer name, which are sent
                        // as extras.
                        Intent intent = new Intent(VisitingRecordActivity1.this, PrintActivity.class);
                        intent.putExtra("recordId", item.getId());
                        intent.putExtra("customerName", item.getCustomer_name());
                        startActivity(intent);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // Inflated with no parent. The adapter shows this view when its data is null or empty.
        View viewNull = getLayoutInflater().inflate(R.layout.view_visting_record_null, null);

        mAdapter.setEmptyView(viewNull);
    }

    private void getCustomerRecordList(String time, String name, String levelId) {
        // The third argument is the level id; it is null in every call except the one made after a
        // level is picked.
        MineManager.getInstance().getCustomerRecordList(time, name, levelId, new DialogCallback<BaseRespone<VisitingRecordBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<VisitingRecordBean>> response) {
                BaseRespone<VisitingRecordBean> respone = response.body();
                visitingRecordBeans = respone.data;
                initData(visitingRecordBeans);
            }
        });
    }

    //底部弹出选择时间
    public void showTimeDialog() {
        // Built once and reused; each later call only shows it. Calendar months are zero-based, so
        // 0 and 11 are the first and last months.
        if (pvTime == null) {
            Calendar selectedDate = Calendar.getInstance();//系统当前时间
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            //设置起始时间
            startDate.set(1900, 0, 1);
            endDate.set(2100, 11, 31);
            pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String monthSt = TimeUtils.date2String(date, FORMATTERCH);


                    // Labels are rebuilt from scratch so they line up with the list passed to
                    // loadData below.
                    months.clear();

                    boolean b = false;
                    // The loop variable is named months and hides the field, which is why the
                    // field is reached through VisitingRecordActivity1.this below.
                    for (VisitingRecordBean.RecordBean months : visitingRecordBeans.getList()) {
                        if (!TextUtils.isEmpty(months.getMonths())) {
                            if (months.getMonths().equals(monthSt)) {
                                b = true;
                                List<VisitingRecordBean.RecordBean.MonthsDataBean> list = new ArrayList<>();
                                // Adds one label per visit, so months ends up the same size as
                                // list. For example, a month with three visits gives three
                                // identical labels and one header.
                                for (VisitingRecordBean.RecordBean.MonthsDataBean monthsDataBean : months.getMonths_data()) {
                                    monthsDataBean.setMonth(months.getMonths());
                                    list.add(monthsDataBean);

                                    VisitingRecordActivity1.this.months.add(months.getMonths());
                                }
                                loadData(list);
                                break;
                            }
                        }

                    }


                    // No month matched. The picked label alone goes into months while the adapter
                    // gets no data, so its empty view sits at position 0 and getGroupName(0)
                    // returns that label. The empty view is therefore headed by the picked month,
                    // and tapping the header reopens the picker.
                    if (!b) {
                        months.add(monthSt);
                        loadData(null);
                    }
                }
            })
                    .setType(new boolean[]{true, true, false, false, false, false})// 只显示年月
                    .setCancelText("取消")//取消按钮文字
                    .setSubmitText("确定")//确认按钮文字
                    .setContentTextSize(18)
                    .setTitleSize(20)
                    .setTitleText("时间")
                    .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                    .isCyclic(true)//是否循环滚动
                    .setTitleColor(Color.BLACK)//标题文字颜色
                    .setSubmitColor(getResources().getColor(R.color.color_select_text))
                    .setCancelColor(getResources().getColor(R.color.color_9b9b9b))
                    .setTitleBgColor(Color.WHITE)//标题背景颜色
                    .setBgColor(Color.WHITE)
                    .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                    .setRangDate(startDate, endDate)//起始终止年月日设定
                    .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .isDialog(false)
                    .build();
        }
        pvTime.show();
    }

    /**
     * A null response changes nothing. Otherwise labels are cleared first and refilled alongside
     * the flattened visits.
     */
    private void initData(VisitingRecordBean bean) {
        if (bean == null) {
            return;
        }
        months.clear();
        if (bean.getList() != null && bean.getList().size() > 0) {
            List<VisitingRecordBean.RecordBean.MonthsDataBean> list = new ArrayList<>();
            for (VisitingRecordBean.RecordBean recordBean : bean.getList()) {
                // Flattens the month records into a single visit list in server order, stamping
                // each visit with its month and adding a matching label.
                for (VisitingRecordBean.RecordBean.MonthsDataBean monthsDataBean : recordBean.getMonths_data()) {
                    monthsDataBean.setMonth(recordBean.getMonths());
                    list.add(monthsDataBean);
                    months.add(recordBean.getMonths());
                }
            }
            loadData(list);

        } else if (bean.getList() != null && bean.getList().size() == 0) {
            // An empty month list leaves months empty, so the empty view gets no header.
            loadData(null);
        }
    }

    /**
     * Must run after months has been refilled, because the new decoration reads months on every
     * draw.
     */
    private void loadData(List<VisitingRecordBean.RecordBean.MonthsDataBean> list) {
        // Removing the previous decoration first keeps headers from being drawn twice after each
        // reload or filter.
        mRecyclerView.removeItemDecoration(decoration);

        mAdapter.setNewData(list);


        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        // Consecutive positions that return the same name share one header.
                        // The empty view's row, with no labels, has none.
                        if (months.isEmpty()) return null;
                        // Looks up the label by adapter position. With months equal to [A, A, B],
                        // positions 0 and 1 fall under header A and position 2 under header B.
                        return months.get(position);
                    }

                    @Override
                    public View getGroupView(int postion) {
                        if (months.isEmpty()) return null;
                        View view = null;
                        // A fresh header view is inflated for each request, and its text is taken
                        // from the label at that position.
                        view = VisitingRecordActivity1.this.getLayoutInflater().inflate(R.layout.item_visiting_group, null, false);
                            TextView tv_time = view.findViewById(R.id.tv_time);
                            tv_time.setText(months.get(postion));
                            view.setVisibility(View.VISIBLE);
                        return view;
                    }
                })
                .setGroupBackground(getColorRes(R.color.color_f2f2f2))
                .setGroupHeight(ConvertUtils.dp2px(60, this))
                .setOnClickListener(this)
                .build();
        mRecyclerView.addItemDecoration(decoration);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_month);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();

        mIvBack = findViewById(R.id.iv_back);
        tv_select_city = findViewById(R.id.tv_select_city);
        ll_select = findViewById(R.id.ll_select);

        edt_search = findViewById(R.id.edt_search);
        tv_title = findViewById(R.id.tv_title);
        ll_search = findViewById(R.id.ll_search);
        iv_clear = findViewById(R.id.iv_clear);

        tv_cancel = findViewById(R.id.tv_cancel);

        mIvBack.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        tv_select_city.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        edt_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN sends one request per enter press. Returning false
                // lets the key event continue to its normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String search = edt_search.getText().toString();

                    hiddenKeyboard();
                    // The search sends no level id, so any level chosen earlier is not applied to
                    // a name search.
                    getCustomerRecordList(null, search, null);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.tv_select_city:
                // 选择城市
                ShopLevelActivity.newIntent(this,LEVEL_CODE);
                break;
            case R.id.ll_select:
                // 搜索
                ll_select.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);

                break;
            case R.id.iv_clear:
                // Clearing the search text also reloads the unfiltered list.
                edt_search.setText("");
                getCustomerRecordList(null, null, null);
                break;
            case R.id.tv_cancel:
                ll_select.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
                // Reloads only if there was search text; closing an empty search bar sends no
                // request.
                if (!TextUtils.isEmpty(edt_search.getText().toString())) {
                    edt_search.setText("");
                    getCustomerRecordList(null, null, null);
                }

                break;
        }
    }

    @Override
    public void onClick(int groupId, int postion) {
        // Every header opens the same picker, whichever group or position was tapped.
        showTimeDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LEVEL_CODE && resultCode == RESULT_OK) {
            if (null != data) {
                // The chosen level comes back as a serialized LevelList under the key "level".
                LevelList levelList = (LevelList) data.getSerializableExtra("level");
                // 判断类型
                if (null != levelList) {
                    // The level id is sent as a string, with the time and name filters null.
                    getCustomerRecordList(null, null, levelList.getLevel_id() + "");


                    // The title replaces the select bar and shows the level name. Its visibility
                    // is the flag that onBackPressedSupport checks.
                    ll_select.setVisibility(View.GONE);
                    tv_title.setVisibility(View.VISIBLE);

                    tv_title.setText(levelList.getLevel_name());

                }


            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The first back press while a level title is shown restores the select bar and reloads
        // without the level filter. A back press with no level title leaves the screen.
        if (tv_title.getVisibility() == View.VISIBLE) {
            ll_select.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
            getCustomerRecordList(null, null, null);
        } else {
            super.onBackPressedSupport();
        }
    }
}
