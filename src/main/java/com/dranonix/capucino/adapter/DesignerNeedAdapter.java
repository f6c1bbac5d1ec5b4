/*
 * Renders each NeedInfoItem as either a free-text row or a pick-from-list row, and writes whatever
 * the user types or picks back into that item's value. convert hides both rows, fills titles,
 * values and hints, and then shows the one row that matches the need type. It also attaches a
 * click handler that closes the keyboard and opens a picker built by showItemPick. A TextWatcher
 * on the text field feeds every edit to changeValue. getValue later collects the non-empty values
 * as PosValue pairs keyed by item id, so it reflects edits only because both paths mutate the
 * items held in getData().
 */
package com.dranonix.capucino.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.model.NeedInfoItem;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.StringUtils;

/**
 * 设计师Adapter
 */
public class DesignerNeedAdapter extends BaseViewAdapter<NeedInfoItem> {

    /**
     * Needed for the input-method service and the focused view when hiding the keyboard.
     */
    private Activity mActivity;
    /**
     * Replaced by a newly built picker on every tap, so it only ever refers to the last one
     * opened.
     */
    private OptionsPickerView<NeedInfoItem.NeedinfoItemBean> pvOptions;

    public DesignerNeedAdapter(Activity mActivity) {
        super(R.layout.item_design_need);
        this.mActivity = mActivity;
    }

    @Override
    protected void convert(BaseViewHolder helper, final NeedInfoItem item) {
        LinearLayout llText = helper.getView(R.id.ll_text);
        LinearLayout llOption = helper.getView(R.id.ll_option);

        // Both rows start hidden so that a recycled holder shows only the row for the current
        // item.
        llText.setVisibility(View.GONE);
        llOption.setVisibility(View.GONE);

        TextView tvTextTitle = helper.getView(R.id.tv_text_title);
        EditText evTextValue = helper.getView(R.id.ev_text_value);
        TextView tvOptionTitle = helper.getView(R.id.tv_option_title);
        TextView tvOptionValue = helper.getView(R.id.tv_option_value);

        tvTextTitle.setText(item.getNeedinfo_name());
        // The watcher is stored as a tag on the EditText and removed before setText. Without this,
        // watchers pile up on a recycled field, and setText would fire them, writing this item's
        // value through changeValue.
        Object oldWatcher = evTextValue.getTag(R.id.ev_text_value);
        if (oldWatcher instanceof TextWatcher) {
            evTextValue.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        evTextValue.setText(item.getNeedinfo_value());
        tvOptionTitle.setText(item.getNeedinfo_name());
        tvOptionValue.setText(item.getNeedinfo_value());

        // When pre_txt is empty, neither hint is set here.
        if (!TextUtils.isEmpty(item.getPre_txt())) {
            evTextValue.setHint(item.getPre_txt());
            tvOptionValue.setHint(item.getPre_txt());
        }


        if ("2".equals(item.getNeedinfo_type())) {
            //类型 2：选择列表，其他：文本
            llOption.setVisibility(View.VISIBLE);
        } else {
            llText.setVisibility(View.VISIBLE);
        }

        // The listener is attached for every type, but it only matters when the option row is
        // visible. The position is read at click time through getLayoutPosition, so it follows
        // moves of the holder.
        tvOptionValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The soft keyboard from a focused text row is closed before the picker is shown.
                hintKeyBoard();

                showItemPick(item.getNeedinfo_item(), helper.getLayoutPosition());
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only afterTextChanged acts. Each edit stores the full current text at the holder's
            // current layout position.
            @Override
            public void afterTextChanged(Editable editable) {

                changeValue(helper.getLayoutPosition(), StringUtils.null2Length0(editable));
            }
        };
        evTextValue.addTextChangedListener(textWatcher);
        // The tag is keyed by the field's own id, so the next bind of this view finds and removes
        // this watcher.
        evTextValue.setTag(R.id.ev_text_value, textWatcher);
    }

    /**
     * A new picker is built on each call. Only the first column is filled, because the second and
     * third lists passed to setPicker are null, so options1 indexes directly into list.
     */
    private void showItemPick(final List<NeedInfoItem.NeedinfoItemBean> list, final int position) {

        pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The selected bean's name becomes the item's value, and notifyDataSetChanged
                // redraws the option row so it shows that value.
                changeValue(position, list.get(options1).getNeedinfo_item_name());
                notifyDataSetChanged();
            }
        })
                //回调监听
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                    }
                })

                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("请选择")
                .setSubCalSize(15)
                .setTitleSize(18)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#FFC1A15E"))
                .setCancelColor(Color.parseColor("#FF999999"))
                .setTitleBgColor(0xffffffff)
                .setBgColor(0xffffffff)

                .setContentTextSize(18)
                .setTextColorCenter(Color.parseColor("#FF333333"))
                .setTextColorOut(Color.parseColor("#FF999999"))
                .isCenterLabel(false)
                .setCyclic(false, false, false)
                .setSelectOptions(0, 1, 1)
                .setOutSideCancelable(false)
                .isDialog(false)
                .isRestoreItem(true)
                .build();

        // With a null list the picker is still built but never shown, so the tap does nothing
        // visible.
        if (list != null) {
            pvOptions.setPicker(list, null, null);
            pvOptions.show();
        }
    }


    /**
     * Mutates the item in place without notifying. The text row already shows the typed text, and
     * the picker path notifies by itself. The position must lie inside getData(), or get throws
     * IndexOutOfBoundsException.
     */
    public void changeValue(int position, String value) {

        NeedInfoItem item = getData().get(position);

        item.setNeedinfo_value(value);
    }

    /**
     * Items whose value is null or empty are skipped. For example, ids a, b and c with values "x",
     * "" and "y" give two pairs: (a, "x") and (c, "y").
     */
    public List<NeedInfoItem.PosValue> getValue() {
        List<NeedInfoItem.PosValue> list = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            NeedInfoItem item = getData().get(i);

            if (!TextUtils.isEmpty(item.getNeedinfo_value())) {
                list.add(new NeedInfoItem.PosValue(item.getId(), item.getNeedinfo_value()));
            }
        }
        return list;
    }

    /**
     * Does nothing unless the input method is active and the activity has a focused view with a
     * window token.
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && mActivity.getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (mActivity.getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
