/*
 * Popup with a time label and up to four action buttons whose labels the caller sets through
 * setData. Each button tap is reported to a BaseCallback as one of the four action constants,
 * while the close icon simply dismisses. The buttons do not close the popup themselves, so the
 * callback decides what happens next.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.callback.BaseCallback;

import org.ql.bundle.utils.ConvertUtils;

public class MineSubmitPop extends BasePopupWindow {

    /**
     * Action codes passed as the second callback argument, one per button.
     */
    public static final int FINISHCUSTOMER = 1;
    public static final int SEERECORD = 2;
    public static final int SUBMIT = 3;
    public static final int CANCEL = 4;

    private TextView mTvTime;
    private ImageView mIvClose;
    private TextView mBtnFinishCustomer;
    private TextView mBtnSeeRecord;
    private Button mBtnSubmit;
    private Button mBtnCancel;

    public MineSubmitPop(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ConvertUtils.dp2px(324, getContext()));
    }

    /**
     * Four-argument form: hides the submit button and puts the last label on the cancel button.
     * The views come from initView, so this must not be called before the layout is set up.
     */
    public void setData(String time, String btn1, String btn2, String btn3) {
        mTvTime.setText(time);
        mBtnFinishCustomer.setText(btn1);
        mBtnSeeRecord.setText(btn2);
        mBtnCancel.setText(btn3);
        mBtnSubmit.setVisibility(View.GONE);
    }

    /**
     * Five-argument form labels all four buttons but leaves the submit button's visibility
     * unchanged, so after the four-argument form it stays hidden.
     */
    public void setData(String time, String btn1, String btn2, String btn3, String btn4) {
        mTvTime.setText(time);
        mBtnFinishCustomer.setText(btn1);
        mBtnSeeRecord.setText(btn2);
        mBtnSubmit.setText(btn3);
        mBtnCancel.setText(btn4);
    }


    public TextView getTvTime() {
        return mTvTime;
    }

    @Override
    public void initView(View view) {
        mIvClose = findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
        mTvTime = findViewById(R.id.tv_time);
        mBtnFinishCustomer = findViewById(R.id.btn_finish_customer);
        mBtnFinishCustomer.setOnClickListener(this);
        mBtnSeeRecord = findViewById(R.id.btn_see_record);
        mBtnSeeRecord.setOnClickListener(this);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.layout_submit_pop;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void setPopupOnKeyListener(View mConvertView) {

    }

    /**
     * Optional; with no callback set, button taps are ignored.
     */
    private BaseCallback mCallback;

    public void setCallback(BaseCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_finish_customer:
                if (mCallback!=null){
                    // Every button reports status 200 with its action code; for example, the
                    // see-record button gives (200, SEERECORD).
                    mCallback.callback(200,FINISHCUSTOMER);
                }
                break;
            case R.id.btn_see_record:
                if (mCallback!=null){
                    mCallback.callback(200,SEERECORD);
                }
                break;
            case R.id.btn_submit:
                if (mCallback!=null){
                    mCallback.callback(200,SUBMIT);
                }
                break;
            case R.id.btn_cancel:
                if (mCallback!=null){
                    mCallback.callback(200,CANCEL);
                }
                break;
            default:
        }
    }
}
