/*
 * Shows one staff member's registration application and lets the reviewer approve or reject it.
 * The id comes from the STAFFID intent extra; getMemberInfo loads the record, and initData fills
 * the labels. initData shows either the reviewed status line or the pass/reject buttons, depending
 * on ischeck. Either button sends a status through changeMemberStatus, marks the result as
 * RESULT_OK, and reloads the record.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.MemberInfo;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;

public class VerifyDtlActivity extends BaseActivity implements View.OnClickListener {
    public static final int VERIFYDTLCODE = 110;
    /**
     * Intent extra key under which the caller passes the staff member's id.
     */
    public static final String STAFFID = "staffId";
    private ImageView mIvBack;
    private String id;
    private TextView mTvName;
    private TextView mTvTelephone;
    private TextView mTvShopName;
    private TextView mTvJob;
    private TextView mTvTitle;
    private TextView mTvTime;
    private MemberInfo memberInfoStaff;
    private TextView mTvStatus;
    private TextView mTvApplyTime;
    private TextView mTvIspass;
    private LinearLayout mLayoutStatus;
    private LinearLayout mLayoutVerify;
    private TextView mTvPass;
    private TextView mTvUnpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_dtl);
        // With no extra, id is null and getMemberInfo sends no request, so the labels keep their
        // layout text.
        id = getIntent().getStringExtra(STAFFID);
        initView();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initView() {
        changeStatusBarTextColor(true);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTelephone = (TextView) findViewById(R.id.tv_telephone);
        mTvShopName = (TextView) findViewById(R.id.tv_shop_name);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mTvIspass = (TextView) findViewById(R.id.tv_ispass);
        mLayoutStatus = (LinearLayout) findViewById(R.id.layout_status);
        mTvPass = (TextView) findViewById(R.id.tv_pass);
        mTvUnpass = (TextView) findViewById(R.id.tv_unpass);
        mLayoutVerify = (LinearLayout) findViewById(R.id.layout_verify);
        getMemberInfo();
        mTvApplyTime = (TextView) findViewById(R.id.tv_apply_time);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mTvPass.setOnClickListener(this);
        mTvUnpass.setOnClickListener(this);
    }

    /**
     * Loads the record only for a non-empty id; each call, on load or after a status change,
     * refills every label through initData.
     */
    private void getMemberInfo() {
        if (TextUtils.isEmpty(id))
            return;
        MineManager.getInstance().getMemberInfo(id, new DialogCallback<BaseRespone<MemberInfo>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<MemberInfo>> response) {
                BaseRespone<MemberInfo> body = response.body();
                // data may be null, and initData then shows an error toast and leaves the labels
                // unchanged.
                memberInfoStaff = body.data;
                initData();
            }
        });
    }

    private void initData() {
        if (memberInfoStaff == null) {
            ToastUtils.showToast("数据异常");
            return;
        }
        // Only an ischeck of exactly "1" counts as reviewed. Null, empty or any other value, such
        // as "2", shows the pass/reject buttons.
        if (!TextUtils.isEmpty(memberInfoStaff.getIscheck()) && memberInfoStaff.getIscheck().equals("1")) {
            mTvStatus.setVisibility(View.VISIBLE);
            mLayoutVerify.setVisibility(View.GONE);
            mTvStatus.setText("状态：已审核");
            mTvIspass.setText("审核通过");
        } else {
            // The status text is still set here though the view is hidden.
            mTvStatus.setVisibility(View.GONE);
            mLayoutVerify.setVisibility(View.VISIBLE);
            mTvStatus.setText("状态：未审核");
            mTvIspass.setText("未审核");
        }

        // Null fields are shown as empty strings after the fixed prefixes.
        mTvTitle.setText(String.format("%s的注册申请", StringUtils.null2Length0(memberInfoStaff.getRealname())));
        mTvApplyTime.setText(String.format("申请时间    %s", StringUtils.null2Length0(memberInfoStaff.getCreate_time())));//申请时间
        mTvName.setText(String.format("姓名            %s", StringUtils.null2Length0(memberInfoStaff.getRealname())));//姓名
        mTvTelephone.setText(String.format("手机号        %s", StringUtils.null2Length0(memberInfoStaff.getTel())));//手机号
        mTvShopName.setText(String.format("所属门店    %s", StringUtils.null2Length0(memberInfoStaff.getShop_name())));//所属门店
        mTvJob.setText(String.format("个人职能    %s", StringUtils.null2Length0(memberInfoStaff.getType_name())));//个人职能
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_pass:
                // Pass sends "1" and reject sends "2". Since only "1" counts as reviewed in
                // initData, the buttons stay visible after a rejection reloads.
                changeMemberStatus(id, "1");
                break;
            case R.id.tv_unpass:
                changeMemberStatus(id, "2");
                break;

        }
    }

    /**
     * 修改人员的审核状态
     */
    private void changeMemberStatus(String id, String status) {
        // Uses the id parameter, which onClick fills from the id field.
        MineManager.getInstance().changeMemberStatus(id, status, new DialogCallback<BaseRespone<String>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                // After a status change, the record is reloaded from the server, so the screen
                // shows the status the server reports rather than the one just sent; the list
                // reloads on return.
                setResult(RESULT_OK);
                getMemberInfo();
            }
        });
    }
}
