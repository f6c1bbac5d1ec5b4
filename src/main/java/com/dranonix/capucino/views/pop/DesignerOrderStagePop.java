/*
 * Dropdown of order stages that acts like a single-choice list. Tapping a stage that is not
 * already selected closes the popup, marks only that stage as selected and passes its label and id
 * to onChangeStage, which subclasses override. The type given at construction decides whether the
 * first stage is offered at all. cleanSelect clears the choice so that any stage can fire again.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranonix.capucino.R;

public class DesignerOrderStagePop extends PopupWindow implements View.OnClickListener {

    private TextView tv_stage4, tv_stage5, tv_stage6, tv_stage7;
    private LinearLayout ll_content;

    /**
     * Only the value "1" is checked; any other value, including null, hides the first stage.
     */
    private String type;

    public DesignerOrderStagePop(Context context, String type) {
        this.type = type;
        View view = View.inflate(context, R.layout.window_order_stage, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        setOutsideTouchable(true);
        initView(view);
    }

    private void initView(View view) {
        tv_stage4 = view.findViewById(R.id.tv_stage4);
        tv_stage5 = view.findViewById(R.id.tv_stage5);
        tv_stage6 = view.findViewById(R.id.tv_stage6);
        tv_stage7 = view.findViewById(R.id.tv_stage7);
        ll_content = view.findViewById(R.id.ll_content);
        tv_stage4.setOnClickListener(this);
        tv_stage5.setOnClickListener(this);
        tv_stage6.setOnClickListener(this);
        tv_stage7.setOnClickListener(this);

        if ("1".equals(type)) {
            // type "1" shows the 进行中 stage
            tv_stage4.setVisibility(View.VISIBLE);
            ll_content.setBackgroundResource(R.mipmap.bg_panel2);
        } else {
            tv_stage4.setVisibility(View.GONE);
            ll_content.setBackgroundResource(R.mipmap.bg_panel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stage4:
                // Tapping the stage that is already selected does nothing, so onChangeStage fires
                // only on a real change; the same pattern repeats for each stage.
                if (!tv_stage4.isSelected()) {
                    dismiss();
                    tv_stage4.setSelected(true);
                    tv_stage5.setSelected(false);
                    tv_stage6.setSelected(false);
                    tv_stage7.setSelected(false);
                    // Stage ids run from "4" to "7", matching the view names.
                    onChangeStage("进行中","4");
                }
                break;
            case R.id.tv_stage5:
                if (!tv_stage5.isSelected()) {
                    dismiss();
                    tv_stage4.setSelected(false);
                    tv_stage5.setSelected(true);
                    tv_stage6.setSelected(false);
                    tv_stage7.setSelected(false);
                    onChangeStage("待评价","5");
                }
                break;
            case R.id.tv_stage6:
                if (!tv_stage6.isSelected()) {
                    dismiss();
                    tv_stage4.setSelected(false);
                    tv_stage5.setSelected(false);
                    tv_stage6.setSelected(true);
                    tv_stage7.setSelected(false);
                    onChangeStage("已完成","6");
                }
                break;
            case R.id.tv_stage7:
                if (!tv_stage7.isSelected()) {
                    dismiss();
                    tv_stage4.setSelected(false);
                    tv_stage5.setSelected(false);
                    tv_stage6.setSelected(false);
                    tv_stage7.setSelected(true);
                    onChangeStage("已终止","7");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty by default; subclasses override it to react to the stage name and id.
     */
    public void onChangeStage(String stageName,String stageId) {

    }

    /**
     * After this, a tap on any stage, including the one chosen before, closes the popup and fires
     * onChangeStage.
     */
    public void cleanSelect() {

        {
            tv_stage4.setSelected(false);
            tv_stage5.setSelected(false);
            tv_stage6.setSelected(false);
            tv_stage7.setSelected(false);
        }
    }
}
