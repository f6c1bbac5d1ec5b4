/*
 * Bottom popup that shows the saved footer remark for a customer record and offers to edit it.
 * Both constructors store the ids, inflate the same layout and call initView, which wires the
 * close and edit buttons and starts loading the remark into tv_content at once; they differ only
 * in sizing. Edit closes the popup and opens EditFooterRemarkActivity with the ids and the text
 * currently shown.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.mine.EditFooterRemarkActivity;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.ScreenUtils;

public class RemarkPop extends PopupWindow implements View.OnClickListener {
    private ImageView iv_close;
    private TextView tv_content, tv_edit;
    private Context mContext;
    /**
     * Constructor arguments are stored under other names: cust_id as id, product_id as type and
     * room_id as record_id; the remark request and the edit screen both pass them in that order.
     */
    private String id, type, record_id, img_id;

    public RemarkPop(Context context, String cust_id, String product_id, String room_id, String img_id) {
        this.mContext = context;
        this.id = cust_id;
        this.type = product_id;
        this.record_id = room_id;
        this.img_id = img_id;
        View mView = View.inflate(mContext, R.layout.window_remark, null);
        initView(mView);
        setContentView(mView);
        // -1 is MATCH_PARENT, so the window spans the screen width at a fixed height of 230 dp.
        setWidth(-1);
        setHeight(ConvertUtils.dp2px(230, mContext));
    }

    public RemarkPop(Context context, String cust_id, String product_id, String room_id, String img_id,
                     @DrawableRes int resId, float widthRatio, float heightRatio) {
        this.mContext = context;
        this.id = cust_id;
        this.type = product_id;
        this.record_id = room_id;
        this.img_id = img_id;
        View mView = View.inflate(mContext, R.layout.window_remark, null);
        initView(mView);
        setContentView(mView);
        // Size comes from fractions of the screen; example: a widthRatio of 0.8 on a 1080 px wide
        // screen gives 864 px. The transparent window background leaves resId on the content view
        // as the only visible frame.
        int width = (int) (widthRatio * ScreenUtils.getScreenWidth(mContext));
        int height = (int) (heightRatio * ScreenUtils.getScreenHeight(mContext));
        setWidth(width);
        setHeight(height);
        mView.setBackgroundResource(resId);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void initView(View mView) {
        iv_close = mView.findViewById(R.id.iv_close);
        tv_content = mView.findViewById(R.id.tv_content);
        tv_edit = mView.findViewById(R.id.tv_edit);
        iv_close.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        getCustomerFooterRemark();
    }

    public void show(View root) {
        showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_edit:
                dismiss();
                // The text passed on is whatever tv_content shows, so the edit screen starts from
                // the saved remark only if the request has already filled it.
                EditFooterRemarkActivity.newIntent(mContext, id, type, record_id, tv_content.getText().toString(), img_id);
                break;
        }
    }

    private void getCustomerFooterRemark() {
        MineManager.getInstance().getCustomerFooterRemark(id, type, record_id, new JsonCallback<BaseRespone<RemarkBean>>() {
            @Override
            public void onSuccess(Response<BaseRespone<RemarkBean>> response) {
                RemarkBean remarkBean = response.body().data;
                tv_content.setText(remarkBean.remark);
            }
        });
    }

    /**
     * Shape of the response data; only the remark field is read.
     */
    class RemarkBean {
        public String remark;
    }
}
