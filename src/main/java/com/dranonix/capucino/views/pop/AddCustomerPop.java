/*
 * A bottom-sheet style popup, full width and 300 dp tall, that lets the user pick a customer count
 * of at least one and hands it to a BaseCallback when start is pressed.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.callback.BaseCallback;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.ToastUtils;

public class AddCustomerPop extends BasePopupWindow {

    private BaseCallback mCallback;
    private Button mBtnStart;
    private ImageButton mTvAdd;
    private TextView mTvNum;
    private ImageButton mTvSub;
    private ImageView mIvClose;

    public AddCustomerPop(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ConvertUtils.dp2px(300.0f, getContext()));
    }


    @Override
    protected int initLayoutRes() {
        return R.layout.layout_customer_pop;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void setPopupOnKeyListener(View mView) {
    }

    /**
     * The count shown in mTvNum; the minus button never lets it drop below 1.
     */
    private int num = 1;

    @Override
    public void initView(View view) {
        mIvClose = findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);

        mTvSub = findViewById(R.id.tv_sub);
        mTvSub.setOnClickListener(this);

        mTvNum = findViewById(R.id.tv_num);
        mTvNum.setOnClickListener(this);

        mTvAdd = findViewById(R.id.tv_add);
        mTvAdd.setOnClickListener(this);

        mBtnStart = findViewById(R.id.btn_start);
        mBtnStart.setOnClickListener(this);

        // initView runs from BasePopupWindow's constructor, before this class's field
        // initializers. The count is therefore set here as well, and the initializer at its
        // declaration then sets it to 1 again.
        num=1;
        mTvNum.setText(String.valueOf(num));
    }

    public void setCallback(BaseCallback callback) {
        this.mCallback = callback;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // No upper limit is checked.
                num++;
                mTvNum.setText(String.valueOf(num));
                break;
            case R.id.tv_sub:
                // At 1 the count stays put and a toast asks for at least one customer.
                if (num > 1) {
                    num--;
                } else {
                    ToastUtils.showToast("至少需要一个客户");
                }
                mTvNum.setText(String.valueOf(num));
                break;
            case R.id.btn_start:
                if (mCallback != null) {
                    // Sends code 200 and the text shown in mTvNum, not num itself. If no callback
                    // is set, the popup stays open and the press does nothing.
                    mCallback.callback(200, mTvNum.getText().toString());
                    dismiss();
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

}
