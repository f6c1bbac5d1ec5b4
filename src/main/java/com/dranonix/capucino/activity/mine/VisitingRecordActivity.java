/*
 * Shows visit records grouped by month: an outer list has one row per month, and each row holds a
 * nested list of that month's visits. On creation, and again when a search is submitted, the code
 * calls MineManager's getCustomerRecordList. Its success callback stores the response in
 * visitingRecordBeans and passes it to initData, which fills the outer adapter. The month picker
 * does not make a new request; it filters the last stored response down to the single matching
 * month. Each visit row opens the customer information screen or the browse record screen, keyed
 * by the record id.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.base.ToolBarActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.VisitingRecordBean;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.TimeUtils;

/**
 * 描述：来访记录
 */
public class VisitingRecordActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * Pattern that turns a picked date into a year-and-month label. The label is compared as text
     * with each record's getMonths(), so the server's month strings must use exactly this format
     * for a pick to match.
     */
    public static final String FORMATTERCH = "yyyy年MM月";

    private RecyclerView mRecyclerView;

    /**
     * Outer adapter with one item per month record; binding an item builds that month's inner
     * adapter.
     */
    private BaseViewAdapter<VisitingRecordBean.RecordBean> mAdapter;

    private TimePickerView pvTime;
    /**
     * Last response received from the server; the month picker filters this snapshot instead of
     * reloading.
     */
    private VisitingRecordBean visitingRecordBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visiting_record);
        setTitle("来访记录");
        initView();

        // First load with no time, name or shop filter, so every month is listed.
        getCustomerRecordList(null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search field lives in the toolbar's action view; the lines below restyle its submit
        // button and text box.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSubmitButtonEnabled(true);
        ImageView searchGoBtn = searchView.findViewById(R.id.search_go_btn);
        searchGoBtn.setImageResource(R.mipmap.icon_check_white);

        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.color_999));
        searchEditText.setTextColor(getResources().getColor(android.R.color.white));
        searchEditText.setBackground(getResources().getDrawable(R.drawable.shape_search_bg));
        searchEditText.setHint("搜索");

        // 监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Only a submitted query triggers a request; typing alone does nothing. The query is
            // sent as the name filter with the time and shop filters null, so a search replaces
            // whatever month the picker had narrowed the list to.
            public boolean onQueryTextSubmit(String query) {
                getCustomerRecordList(null, query, null);
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return true;
    }


    private void initAdapter() {
        mAdapter = new BaseViewAdapter<VisitingRecordBean.RecordBean>(R.layout.item_visiter_month) {
            @Override
            protected void convert(BaseViewHolder holder, final VisitingRecordBean.RecordBean item) {
                // The month label heads the row; a null label is shown as empty text.
                holder.setText(R.id.tv_time, StringUtils.null2Length0(item.getMonths()));

                RecyclerView recyclerView = holder.getView(R.id.recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(VisitingRecordActivity.this));
                // A recycled row keeps its inner RecyclerView and the tag set below, so the
                // divider is added only on the first bind and does not stack up on each rebind.
                if (recyclerView.getTag(R.id.recyclerView) == null) {
                    recyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(0, VisitingRecordActivity.this), ConvertUtils.dp2px(15, VisitingRecordActivity.this), Color.parseColor("#F2F2F2")));
                    recyclerView.setTag(R.id.recyclerView, Boolean.TRUE);
                }
                // A new inner adapter is created on every bind and filled with just this month's
                // visits, so rows never share visit data.
                BaseViewAdapter<VisitingRecordBean.RecordBean.MonthsDataBean> adapter = new BaseViewAdapter<VisitingRecordBean.RecordBean.MonthsDataBean>(R.layout.item_visiter_record) {
                    @Override
                    protected void convert(BaseViewHolder holder, final VisitingRecordBean.RecordBean.MonthsDataBean item) {
                        holder.setText(R.id.tv_time, String.format("%s进店", item.getDatetime()));
                        holder.setText(R.id.tv_name, String.format("%s  %s", item.getCustomer_name(), item.getSexString()));

                        holder.setText(R.id.tv_is_new_customer, item.getIsNewCustomer());

                        holder.setText(R.id.tv_telephone, String.format("联系方式：%s", item.getCustomer_tel()));
                        holder.setText(R.id.tv_num, String.format("到店人数：%s", item.getNum()));
                        holder.setText(R.id.tv_stay_time, String.format("逗留时长：%s分钟", item.getTime()));

                        TextView tv_customer = holder.getView(R.id.tv_customer);
                        TextView tv_record = holder.getView(R.id.tv_record);
                        tv_customer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VisitingRecordActivity.this, CustomerInformationActivity.class);
                                // Both extras come from the visit captured when the row was bound;
                                // the customer screen receives the customer id and the record id.
                                intent.putExtra("customer_id", null == item ? null : item.getCustomer_id());
                                intent.putExtra("recordId", item.getId());
                                startActivity(intent);
                            }
                        });
                        tv_record.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VisitingRecordActivity.this, BrowseRecordActivity.class);
                                intent.putExtra("recordId", item.getId());
                                startActivity(intent);
                            }
                        });
                    }
                };
                recyclerView.setAdapter(adapter);
                // Data is handed over after the adapter is attached, so the nested list renders
                // this month's visits at once.
                adapter.setNewData(item.getMonths_data());
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getCustomerRecordList(String time, String name, String shop_id) {
        // The three arguments are passed straight through as time, name and shop filters; the
        // response body's data becomes the stored snapshot and is rendered at once.
        MineManager.getInstance().getCustomerRecordList(time, name, shop_id, new DialogCallback<BaseRespone<VisitingRecordBean>>(this) {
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
        // The picker is built once and reused, so later calls just show it again with its last
        // position. Calendar months are zero-based, so 0 and 11 set the range to the first and
        // last month of the bounding years.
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
                    // Turns the picked date into the same label format the server uses for months.
                    String monthSt = TimeUtils.date2String(date, FORMATTERCH);

                    boolean b = false;
                    // Scans the months in server order. The first record whose label equals the
                    // pick becomes the only item in the outer list, and records with an empty
                    // label are skipped.
                    for (VisitingRecordBean.RecordBean months : visitingRecordBeans.getList()) {
                        if (!TextUtils.isEmpty(months.getMonths())) {
                            if (months.getMonths().equals(monthSt)) {
                                b = true;
                                List<VisitingRecordBean.RecordBean> list = new ArrayList<>();
                                list.add(months);
                                mAdapter.setNewData(list);
                                break;
                            }
                        }

                    }


                    // If no month matched, the outer list is cleared rather than left showing the
                    // previous selection.
                    if (!b) {
                        mAdapter.setNewData(null);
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
                    .setSubmitColor(getResources().getColor(R.color.color_c1a15e))
                    .setCancelColor(getResources().getColor(R.color.color_999))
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
     * A null response leaves the list unchanged; a null month list also leaves it unchanged, while
     * an empty month list clears it.
     */
    private void initData(VisitingRecordBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getList() != null && bean.getList().size() > 0) {
            List<VisitingRecordBean.RecordBean.MonthsDataBean> list = new ArrayList<>();
            // Before display, each visit is stamped with its parent month's label through
            // setMonth.
            for (VisitingRecordBean.RecordBean recordBean : bean.getList()) {
                for (VisitingRecordBean.RecordBean.MonthsDataBean monthsDataBean : recordBean.getMonths_data()) {
                    monthsDataBean.setMonth(recordBean.getMonths());
                    list.add(monthsDataBean);
                }
            }
            // The outer adapter receives the month records themselves; each visit row is produced
            // later, when its month row is bound.
            mAdapter.setNewData(bean.getList());
        } else if (bean.getList() != null && bean.getList().size() == 0) {
            mAdapter.setNewData(null);
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_month);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_time) {
            showTimeDialog();
        }
    }
}
