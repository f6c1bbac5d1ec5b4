/*
 * Login screen. It binds views from fragment_login and prefills the account from a JSON entry in
 * shared preferences; the password is also filled in if that entry was saved with the remember box
 * checked. On the login button it reads both fields, sets a push alias from the device id and
 * rejects empty input. It then calls UserManager.login. On success, handlerData saves the
 * credentials when the box is checked, passes the user info to UserManager and starts
 * HomeActivity, and then the host activity is finished. The forgot-password link opens
 * PwdActivity.
 */
package com.dranonix.capucino.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.home.PwdActivity;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.UserInfo;

import java.io.Serializable;

import org.ql.bundle.utils.ConvertGson;
import org.ql.bundle.utils.PhoneUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Preference key under which the remembered User is stored as JSON.
     */
    public static final String ARG_USER_INFO = "arg_user_info";

    private ImageView mIvAccountIcon;
    private ImageView mIvPwdIcon;
    private EditText mEdtAccount;
    private EditText mEdtPwd;
    private CheckBox mCbRecordPwd;
    private TextView mTvForgetPwd;
    private Button mBtnLogin;
    private View view;

    private String account;
    private String password;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView (View view) {
        mIvAccountIcon = view.findViewById(R.id.iv_account_icon);
        mIvPwdIcon = view.findViewById(R.id.iv_pwd_icon);
        mEdtAccount = view.findViewById(R.id.edt_account);
        mEdtPwd = view.findViewById(R.id.edt_pwd);
        mCbRecordPwd = view.findViewById(R.id.cb_record_pwd);
        mTvForgetPwd = view.findViewById(R.id.tv_forget_pwd);
        mTvForgetPwd.setOnClickListener(this);
        mBtnLogin = view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);

        mEdtAccount.setOnFocusChangeListener(this);
        mEdtPwd.setOnFocusChangeListener(this);

        //如果之前保存有用户信息
        String userInfo = AppApplication.getInstance().getSpUtils().get(ARG_USER_INFO, "");

        // The empty-string default means nothing was saved, so parsing is skipped.
        if (!TextUtils.isEmpty(userInfo)) {
            User user = ConvertGson.fromJson(userInfo, User.class);
            mEdtAccount.setText(user.accout);
            // The password is only restored when the saved entry was marked as remembered.
            if (user.isRecord) {
                mCbRecordPwd.setChecked(true);
                mEdtPwd.setText(user.password);
            }
        }
        //设置光标在末尾
        mEdtAccount.setSelection(mEdtAccount.getText().toString().length());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forget_pwd:
                startActivity(new Intent(_mActivity, PwdActivity.class));
                break;
            case R.id.btn_login:
                login();
                break;

            default:
        }
    }

    private void login () {
        account = mEdtAccount.getText().toString();
        password = mEdtPwd.getText().toString();

        // The same device id is used for the push alias and sent with the login request.
        final String phoneId = PhoneUtils.getUniqueId(getActivity().getApplicationContext());

        // Runs before the empty-field checks, so the alias is set on every tap, even when no
        // request is sent.
        JPushInterface.setAlias(mContext, 0, phoneId);

        // The account is checked first, so only one toast appears when both fields are empty.
        if (TextUtils.isEmpty(account)) {
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        // Only the success path is overridden here; other outcomes are handled by DialogCallback.
        UserManager.getInstance().login(account, password, phoneId, new DialogCallback<BaseRespone<UserInfo>>(_mActivity) {
            @Override
            public void onSuccess(Response<BaseRespone<UserInfo>> response) {
                UserInfo userInfo = response.body().data;
                handlerData(userInfo);
                // Runs after handlerData has started HomeActivity, so the login screen is closed
                // and not left behind it.
                _mActivity.finish();
            }
        });

    }

    private void handlerData (UserInfo userInfo) {
        // When the box is unchecked nothing is written, so an entry saved earlier stays in
        // preferences; entries written here always have isRecord true.
        if (mCbRecordPwd.isChecked()) {
            User user = new User(account, password, mCbRecordPwd.isChecked());
            String userInfoStr = ConvertGson.toJson(user);
            AppApplication.getInstance().getSpUtils().put(ARG_USER_INFO, userInfoStr);
        }
        UserManager.getInstance().setUserInfo(userInfo);

        startActivity(new Intent(getContext(), HomeActivity.class));
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The icon next to a field shows as selected while that field has focus.
        switch (view.getId()) {
            case R.id.edt_account:
                mIvAccountIcon.setSelected(b);
                break;
            case R.id.edt_pwd:
                mIvPwdIcon.setSelected(b);
                break;
            default:
        }
    }

    /**
     * The data kept by the remember option; initView reads it back and uses isRecord to decide
     * whether to refill the password.
     */
    public static class User implements Serializable {
        public String accout;
        public String password;
        public boolean isRecord;

        public User (String account, String password, boolean isRecord) {
            this.accout = account;
            this.password = password;
            this.isRecord = isRecord;
        }
    }
}
