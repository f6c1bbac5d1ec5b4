/*
 * Final step of password recovery: it reads the code and phone number that PwdActivity passed in
 * and asks for the new password twice. When both entries are non-empty and equal, it submits code,
 * phone number and password through UserManager.getPasswordBack. On success it shows the server
 * message and reuses the incoming intent, pointed at LoginActivity2 with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.dranonix.capucino.activity.home;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 修改密码
 */

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mLogo;
    private EditText mEdtPwd;
    private EditText mEdtPwd2;
    private Button mBtnOk;
    private View mBtnBack;
    /**
     * Both values come from the launching intent in onCreate and are sent unchanged with the
     * password request.
     */
    private String code;
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);

        code = getIntent().getStringExtra(PwdActivity.ARG_CODE);
        phoneNum = getIntent().getStringExtra(PwdActivity.ARG_PHONENUM);
        initView();
    }

    private void initView() {
        mLogo = (ImageView) findViewById(R.id.logo);
        mEdtPwd = (EditText) findViewById(R.id.edt_pwd);
        mEdtPwd2 = (EditText) findViewById(R.id.edt_pwd2);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_ok) {
            updatePwd();
        } else if (i == R.id.btn_back) {
            finish();
        }
    }

    private void updatePwd() {
        String pwd = mEdtPwd.getText().toString();
        String pwd2 = mEdtPwd2.getText().toString();
        // Emptiness is checked first, then equality; "abc" and "abd" pass the first check but fail
        // the second and stop before any request.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd2)) {
            showToast("请输入密码/新密码");
        } else {
            if (!pwd.equals(pwd2)) {
                showToast("两次输入密码不一致，请重新输入");
                return;
            }
            UserManager.getInstance().getPasswordBack(code, phoneNum, pwd, new DialogCallback<BaseRespone<Void>>(this) {

                @Override
                public void onSuccess(Response<BaseRespone<Void>> response) {

                    BaseRespone body = response.body();
                    showToast(body.msg);
                    // Reusing the incoming intent keeps the ARG_CODE and ARG_PHONENUM extras on
                    // it; setClass only changes the target.
                    Intent intent = getIntent();
                    intent.setClass(mContext, LoginActivity2.class);
                    // If LoginActivity2 is already in the task, CLEAR_TOP removes the activities
                    // above it, including this screen and PwdActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

        }
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
