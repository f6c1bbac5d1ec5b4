/*
 * Login screen. It fills in the account, and the password when it was remembered, from a JSON
 * record in shared preferences under "arg_user_info". On login it sets a push alias from the
 * device's unique ID, checks for empty fields and the agreement checkbox, then sends the request.
 * On success it rewrites the stored record, saves the user info in UserManager, starts
 * HomeActivity and finishes itself.
 */
package com.dranonix.capucino.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.about.WebViewActivity;
import com.dranonix.capucino.app.ApiServer;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.fragment.LoginFragment;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.UserInfo;
import com.xw.repo.XEditText;

import org.ql.bundle.utils.ConvertGson;
import org.ql.bundle.utils.PhoneUtils;
import org.ql.bundle.utils.SoftHideKeyBoardUtil;

public class LoginActivity2 extends BaseActivity implements View.OnClickListener {
    private XEditText mEdtAccount;
    private EditText mEdtPwd;
    private Button mBtnLogin;
    /**
     * "Remember password" checkbox; it decides whether the password is stored and later restored.
     */
    private CheckBox mCbRecordPwd;
    private TextView mTvForgetPwd;
    private TextView mTvRegister;
    /**
     * Agreement checkbox that must be checked before the login request is sent.
     */
    private CheckBox cb_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        SoftHideKeyBoardUtil.assistActivity(this);
        initView();
    }

    private void initView() {
        mEdtAccount = findViewById(R.id.edt_account);
        mEdtPwd = findViewById(R.id.edt_pwd);
        mCbRecordPwd = findViewById(R.id.cb_record_pwd);
        mTvForgetPwd = findViewById(R.id.tv_forget_pwd);
        mTvForgetPwd.setOnClickListener(this);
        mBtnLogin = findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mTvRegister = findViewById(R.id.tv_register);
        mTvRegister.setOnClickListener(this);
        mTvRegister.setText(Html.fromHtml("没有账号？<font color='#039940'>点击注册</font>"));
        cb_record = findViewById(R.id.cb_record);
        String userInfo = AppApplication.getInstance().getSpUtils().get("arg_user_info", "");
        if (!TextUtils.isEmpty(userInfo)) {
            LoginFragment.User user = ConvertGson.fromJson(userInfo, LoginFragment.User.class);
            mEdtAccount.setText(user.accout);
            // The password is filled in only when the stored record says it was remembered.
            if (user.isRecord) {
                mCbRecordPwd.setChecked(true);
                mEdtPwd.setText(user.password);
            }
        }
        // Moves the cursor to the end of any account text already filled in.
        mEdtAccount.setSelection(mEdtAccount.getText().toString().length());
    }

    /**
     * Kept in fields so that handlerData, which runs in the success callback, writes the same
     * values that were sent.
     */
    private String account;
    private String password;

    private void login() {
        account = mEdtAccount.getText().toString();
        password = mEdtPwd.getText().toString();
        String onlyIdentification = PhoneUtils.getUniqueId(getApplicationContext());
        // Only IDs longer than 31 characters are cut, and they are cut to 30. A 40-character ID
        // becomes 30, while a 31-character one stays whole.
        if (!TextUtils.isEmpty(onlyIdentification) && onlyIdentification.length() > 31) {
            onlyIdentification = onlyIdentification.substring(0, 30);
        }
        // The alias is set on each tap of the login button, before the input checks below and
        // whatever their outcome.
        JPushInterface.setAlias(mContext, 0, onlyIdentification);
        // Checks run in order, so only the first problem found is shown.
        if (TextUtils.isEmpty(account)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (!cb_record.isChecked()) {
            showToast("阅读并同意《隐私政策》和《用户服务协议》");
        } else {
            UserManager.getInstance().login(
                    account, password, onlyIdentification
                    , new DialogCallback<BaseRespone<UserInfo>>(this) {
                        @Override
                        public void onSuccess(Response<BaseRespone<UserInfo>> response) {
                            BaseRespone<UserInfo> body = response.body();
                            showToast("登陆成功");
                            UserInfo userInfo = body.data;
                            handlerData(userInfo);
                            finish();
                        }
                    });
        }
    }

    private void handlerData(UserInfo userInfo) {
        // The account is saved either way. The password is saved only when the box is checked;
        // otherwise an empty password and false are stored, so the next launch fills in only the
        // account.
        if (mCbRecordPwd.isChecked()) {
            LoginFragment.User user = new LoginFragment.User(account, password, mCbRecordPwd.isChecked());
            AppApplication.getInstance().getSpUtils().put("arg_user_info", ConvertGson.toJson(user));
        } else {
            LoginFragment.User user = new LoginFragment.User(account, "", false);
            AppApplication.getInstance().getSpUtils().put("arg_user_info", ConvertGson.toJson(user));
        }
        UserManager.getInstance().setUserInfo(userInfo);
        // Opens HomeActivity before the success callback finishes this screen.
        startActivity(new Intent(mContext, HomeActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();

                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, PwdActivity.class));
                break;
            case R.id.tv_privacy:
                showWeb(ApiServer.POLICY,"隐私政策");
                break;
            case R.id.tv_protocol:
                showWeb(ApiServer.PROTOCOL,"用户服务协议");
                break;
        }

    }

    private void showWeb(String url,String title) {
        Intent webIntent = new Intent(mContext, WebViewActivity.class);
        webIntent.putExtra("param_url", url);
        webIntent.putExtra("Title", title);
        // Passes the URL, title, mode 2 and the time of the tap as extras under these keys.
        webIntent.putExtra("param_mode", 2);
        webIntent.putExtra("clickTime", System.currentTimeMillis());
        startActivity(webIntent);
    }
    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
