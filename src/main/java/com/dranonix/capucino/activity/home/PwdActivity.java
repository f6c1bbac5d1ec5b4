/*
 * Collects a phone number and an SMS verification code for password recovery, then hands both to
 * UpdatePwdActivity. Tapping the get-code view asks UserManager to send an SMS; on success the
 * server message is shown and a 60-second CountDownTimer disables that view and shows the seconds
 * left. The next button only checks that the code field is non-empty before passing the raw
 * strings on as intent extras. The timer is cancelled in onDestroy so its callbacks stop with the
 * activity.
 */
package com.dranonix.capucino.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;

import org.ql.bundle.views.SuperTextView;

/**
 * 忘记密码
 */
public class PwdActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mLogo;
    private EditText mEdtPhoneNum;
    private SuperTextView mTvGetCode;
    private EditText mEdtPwd;
    private Button mBtnNext;
    private View mBtnBack;

    /**
     * UpdatePwdActivity reads the extras back through these same constants, so both sides stay in
     * step.
     */
    public static final String ARG_CODE = "arg_code";
    public static final String ARG_PHONENUM = "arg_phonenum";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        initView();
    }

    private void initView() {
        mLogo = (ImageView) findViewById(R.id.logo);
        mEdtPhoneNum = (EditText) findViewById(R.id.edt_phone_num);
        mTvGetCode = (SuperTextView) findViewById(R.id.tv_get_code);
        mTvGetCode.setOnClickListener(this);
        mEdtPwd = (EditText) findViewById(R.id.edt_pwd);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {

        // Dispatches on view id; ids not listed here are ignored.
        int i = view.getId();
        if (i == R.id.btn_next) {
            goNext();
        } else if (i == R.id.btn_back) {
            finish();
        } else if (i == R.id.tv_get_code) {
            getSmsCode();
        }
    }

    private void goNext() {
        String phoneNum = mEdtPhoneNum.getText().toString();
        // The verification code is read from the field bound to mEdtPwd, not from a password
        // field.
        String code = mEdtPwd.getText().toString();
        // Only the code is checked; an empty phone number is still passed on as an empty string.
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else {
            Intent intent = new Intent(this, UpdatePwdActivity.class);
            intent.putExtra(ARG_CODE, code);
            intent.putExtra(ARG_PHONENUM, phoneNum);
            startActivity(intent);
        }
    }

    private void getSmsCode() {
        String phoneNum = mEdtPhoneNum.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请输入手机号");
        } else

            UserManager.getInstance().getSms(phoneNum, "2", "2" + "", new DialogCallback<BaseRespone<Void>>(this) {

                @Override
                public boolean loadCache() {
                    return false;
                }

                @Override
                public void onSuccess(Response<BaseRespone<Void>> response) {
                    // The countdown is started only after a successful response, so a failed
                    // request leaves the view enabled for another try.
                    BaseRespone body = response.body();
                    showToast(body.msg);
                    downTimer.start();
                }
            });
    }

    /**
     * Runs for 60,000 ms with a tick every 1,000 ms; arg0 / 1000 truncates to whole seconds, so
     * 59,400 ms left shows "59秒".
     */
    private CountDownTimer downTimer = new CountDownTimer(1000 * 60, 1000) {

        @Override
        public void onTick(long arg0) {
            if (mTvGetCode != null) {
                // Disabling on every tick keeps the view unclickable for the whole countdown.
                mTvGetCode.setEnabled(false);
                mTvGetCode.setText(String.format("%s秒", arg0 / 1000));
            }
        }

        @Override
        public void onFinish() {
            // Re-enables the view and switches its label to the retry text once the 60 seconds are
            // up.
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("重新获取");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from touching the view after the activity is
        // destroyed.
        downTimer.cancel();
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
