/*
 * Displays one staff member's details in the activity_staff_dtl layout. It exposes public view
 * fields and setters so subclasses or callers can set the title, cancel text, leave-button
 * visibility and name editability. loadData fills the fields from a MemberInfo. Every setter
 * except setTitle and setCancle dereferences views assigned in initView, so they must run only
 * after onCreate.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.MemberInfo;

import org.ql.bundle.utils.StringUtils;

public class BaseStaff extends BaseActivity implements View.OnClickListener {

    public static final String STAFF = "staff";
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvCancle;
    public ImageView mIvHeadimg;
    public EditText mEdtName;
    public EditText mEdtTelephone;
    public EditText mEdtShop;
    public EditText mEdtJob;
    private Button mBtnLeave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_dtl);
        changeStatusBarTextColor(true);
        initView();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    /**
     * The null check makes a call before initView has assigned mTvTitle harmless: it is ignored
     * instead of throwing.
     */
    public void setTitle(String title) {
        if (null != mTvTitle) {
            mTvTitle.setText(StringUtils.null2Length0(title));

        }
    }

    /**
     * Same null guard as setTitle, for the text at the cancel position.
     */
    public void setCancle(String cncle) {
        if (null != mTvCancle) {
            mTvCancle.setText(StringUtils.null2Length0(cncle));
        }
    }

    private void initView() {
        mIvHeadimg = findViewById(R.id.iv_headimg);
        mBtnLeave = findViewById(R.id.btn_leave);
        mBtnLeave.setOnClickListener(this);
        mEdtName = findViewById(R.id.edt_name);
        mEdtTelephone = findViewById(R.id.edt_telephone);
        mEdtShop = findViewById(R.id.edt_shop);
        mEdtJob = findViewById(R.id.edt_job);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        mTvTitle = findViewById(R.id.tv_title);
        mTvCancle = findViewById(R.id.tv_cancle);
        mTvCancle.setOnClickListener(this);

    }

    /**
     * No null guard, so this only works after onCreate has run initView.
     */
    public void setLeaveVisibility(boolean isVisibility) {
        mBtnLeave.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * A null member leaves every field as it was.
     */
    public void loadData(MemberInfo memberInfo) {
        if (null == memberInfo) {
            return;
        }
        // The head image URL comes from ApiManager.createImgURL with the IMG_PERVIEW_NO_W option,
        // and getHeadImgRoundOptions() is applied before loading it into mIvHeadimg.
        Glide(ApiManager.createImgURL(memberInfo.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W)).apply(getHeadImgRoundOptions()).into(mIvHeadimg);
        mEdtName.setText(StringUtils.null2Length0(memberInfo.getRealname()));
        mEdtShop.setText(StringUtils.null2Length0(memberInfo.getLevel_name()));
        mEdtTelephone.setText(StringUtils.null2Length0(memberInfo.getTel()));
        mEdtJob.setText(StringUtils.null2Length0(memberInfo.getType_name()));
        // Shop, telephone and job are always locked after a load; only the name's enabled state is
        // left to setViewEnable.
        mEdtShop.setEnabled(false);
        mEdtTelephone.setEnabled(false);
        mEdtJob.setEnabled(false);
    }

    public void setViewEnable(boolean isEnable) {
        mEdtName.setEnabled(isEnable);
    }

    /**
     * Only the back icon has a case. The leave button and cancel text are registered with this
     * listener, but their taps fall through the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
