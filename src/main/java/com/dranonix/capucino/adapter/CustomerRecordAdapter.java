/*
 * Renders a customer record form as groups of fields, and each group row holds its own nested list
 * of child fields. The child's type chooses which editor is visible: type 1 is single-line text,
 * types 2 and 5 use an option picker, type 3 opens city selection in another activity, and type 4
 * is multi-line text. Edits are written straight back into the CustomerItem.Item objects in the
 * adapter's data through changeValue, which finds them by group and child layout positions.
 * getItemValue then collects every non-empty value for posting. group_position and child_position
 * record the field touched last and are exposed through getters.
 */
package com.dranonix.capucino.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.mine.CitySelectActivity;
import com.dranonix.capucino.model.CustomerItem;
import com.dranonix.capucino.model.CustomerRecodOption;
import com.dranonix.capucino.model.PostRecordItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class CustomerRecordAdapter extends BaseViewAdapter<CustomerItem> {

    /**
     * The picker is rebuilt on every option tap in showItemPick.
     */
    private OptionsPickerView<CustomerRecodOption> pvOptions;

    /**
     * Used to start CitySelectActivity and to load the divider drawable.
     */
    private Activity mActivity;

    /**
     * Updated on every option tap and every text change, not only for city fields.
     */
    private int group_position;
    private int child_position;

    /**
     * Groups that are currently folded, keyed by the CustomerItem object itself, so membership
     * depends on that class's equals and hashCode; convert reapplies this state on each bind.
     */
    private final Set<CustomerItem> foldedGroups = new HashSet<>();

    public CustomerRecordAdapter(Activity mActivity) {
        super(R.layout.item_record_group);
        this.mActivity = mActivity;
    }

    @Override
    protected void convert(final BaseViewHolder groupHelper, final CustomerItem item) {
        groupHelper.setText(R.id.tv_group_name, item.getCustomer_item_group_name());
        final TextView tv_group_fold = groupHelper.getView(R.id.tv_group_fold);

        final RecyclerView recyclerView = groupHelper.getView(R.id.recyclerView);
        // A new layout manager is set on each bind, recycled rows included.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The tag marks a nested list that already has its divider, so a recycled group row does
        // not gain another divider on each bind.
        if (recyclerView.getTag(R.id.recyclerView) == null) {
            ItemDividerDecoration dividerDecoration = new ItemDividerDecoration(mContext);
            dividerDecoration.setDrawable(mActivity.getResources().getDrawable(R.drawable.drawable_itemdecoration));
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setTag(R.id.recyclerView, dividerDecoration);
        }

        // Fold state is reapplied from the set because a recycled row may still show the previous
        // group's state.
        boolean folded = foldedGroups.contains(item);
        tv_group_fold.setText(folded ? "展开" : "折叠");
        recyclerView.setVisibility(folded ? View.GONE : View.VISIBLE);

        tv_group_fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text holds the state: any text other than "折叠" means the group is
                // folded, so a click expands it; otherwise the click folds it. The set is updated
                // to match, so a rebind restores the same state.
                if (!"折叠".equals(tv_group_fold.getText().toString())) {
                    tv_group_fold.setText("折叠");
                    recyclerView.setVisibility(View.VISIBLE);
                    foldedGroups.remove(item);
                } else {
                    tv_group_fold.setText("展开");
                    recyclerView.setVisibility(View.GONE);
                    foldedGroups.add(item);
                }
            }
        });

        // A new child adapter is made on each group bind. Its data is the group's own item list,
        // so values written by changeValue are what it displays.
        BaseViewAdapter<CustomerItem.Item> adapter = new BaseViewAdapter<CustomerItem.Item>(R.layout.item_record_child) {

            /**
             * 1文本,2和5选择框,3城市选择,4多行文本框
             */
            @Override
            protected void convert(final BaseViewHolder helper, final CustomerItem.Item item) {
                LinearLayout llText = helper.getView(R.id.ll_text);
                LinearLayout llOption = helper.getView(R.id.ll_option);
                EditText etLongText = helper.getView(R.id.et_long_text);
                // All three editors are hidden first, and then the switch shows one of them;
                // without this, a recycled row would keep the previous row's editor. A type
                // outside 1 to 5 leaves all three hidden.
                llText.setVisibility(View.GONE);
                llOption.setVisibility(View.GONE);
                etLongText.setVisibility(View.GONE);

                TextView tvTextTitle = helper.getView(R.id.tv_text_title);
                EditText evTextValue = helper.getView(R.id.ev_text_value);
                TextView tvOptionTitle = helper.getView(R.id.tv_option_title);
                TextView tvOptionValue = helper.getView(R.id.tv_option_value);
                tvTextTitle.setText(item.getCustomer_item_name());
                // The stored value is put into all three editors whatever the type, so the visible
                // one shows it.
                evTextValue.setText(item.getCustomer_item_value());
                tvOptionTitle.setText(item.getCustomer_item_name());
                tvOptionValue.setText(item.getCustomer_item_value());
                etLongText.setText(item.getCustomer_item_value());
                etLongText.setHint(item.getCustomer_item_name());
                // The pre_txt hint is applied only when it is non-empty; otherwise the hints
                // already on the views stay as they are.
                if(!TextUtils.isEmpty(item.getPre_txt())){
                    evTextValue.setHint(item.getPre_txt());
                    tvOptionValue.setHint(item.getPre_txt());
                }

                // getCustomer_item_type() must not be null, because switching on a null String
                // throws NullPointerException.
                switch (item.getCustomer_item_type()) {
                    case "1":
                        llText.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                    case "3":
                    case "5":
                        llOption.setVisibility(View.VISIBLE);
                        break;
                    case "4":
                        etLongText.setVisibility(View.VISIBLE);
                        break;
                }
                tvOptionValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        group_position = groupHelper.getLayoutPosition();
                        child_position = helper.getLayoutPosition();
                        // For the city type, only the positions are recorded here and
                        // CitySelectActivity is started; the chosen city is not written by this
                        // adapter.
                        if ("3".equals(item.getCustomer_item_type())) {//城市选择
                            CitySelectActivity.newIntent(mActivity);
                        } else {
                            showItemPick(item.getValues(), groupHelper.getLayoutPosition(), helper.getLayoutPosition());
                        }
                    }
                });

                etLongText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change writes the full current text into the model at this group
                        // and child position.
                        group_position = groupHelper.getLayoutPosition();
                        child_position = helper.getLayoutPosition();
                        changeValue(groupHelper.getLayoutPosition(), helper.getLayoutPosition(), s.toString());
                    }
                });

                evTextValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        group_position = groupHelper.getLayoutPosition();
                        child_position = helper.getLayoutPosition();
                        changeValue(groupHelper.getLayoutPosition(), helper.getLayoutPosition(), s.toString());
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);
        adapter.setNewData(item.getItems());
    }

    /**
     * Walks every group and child in order and keeps only the fields with a non-empty value; for
     * example, a group with {id1:"x", id2:""} yields one PostRecordItem for id1 with "x". Each
     * group's item list must be non-null.
     */
    public List<PostRecordItem> getItemValue() {

        List<PostRecordItem> list = new ArrayList<>();

        List<CustomerItem> data = getData();

        for (int i = 0; i < data.size(); i++) {
            CustomerItem customerItem = data.get(i);
            List<CustomerItem.Item> items = customerItem.getItems();
            for (int j = 0; j < items.size(); j++) {
                if (!TextUtils.isEmpty(items.get(j).getCustomer_item_value())) {
                    list.add(new PostRecordItem(items.get(j).getId(), items.get(j).getCustomer_item_value()));
                }
            }
        }
        return list;
    }

    /**
     * position is the group index, and position2 is the child index within that group's list; both
     * must be in range, or get throws IndexOutOfBoundsException.
     */
    private void changeValue(int position, int position2, String s) {
        List<CustomerItem> data = getData();
        CustomerItem customerItem = data.get(position);
        List<CustomerItem.Item> items = customerItem.getItems();
        CustomerItem.Item item = items.get(position2);
        item.setCustomer_item_value(s);
    }

    /**
     * Builds a single-column picker over the field's option list; only options1 is used when an
     * option is chosen.
     */
    private void showItemPick(final List<CustomerRecodOption> list, final int group_position, final int child_position) {
        pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = list.get(options1).getCustomer_item_value();
                // Stores the chosen option's value and redraws every group, so the nested list is
                // rebound and shows the new value.
                changeValue(group_position, child_position, tx);
                notifyDataSetChanged();
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {

            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("请选择")//标题
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#FFC1A15E"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#FF999999"))//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setContentTextSize(18)//滚轮文字大小
                .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中项文字颜色
                .setTextColorOut(Color.parseColor("#FF999999"))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 1, 1)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部dismiss
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)
                .build();
        // With a null list the picker is built but never shown, so tapping such a field has no
        // visible effect.
        if (list != null) {
            pvOptions.setPicker(list, null, null);
            pvOptions.show();
        }
    }

    /**
     * Returns the group position of the field last tapped or edited.
     */
    public int getGroup_position() {
        return group_position;
    }

    /**
     * Returns the child position, within its group, of the field last tapped or edited.
     */
    public int getChild_position() {
        return child_position;
    }
}
