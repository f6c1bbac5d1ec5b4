/*
 * Runs the sign-up screen: it collects phone number, SMS code, password, name, store and job
 * title, checks them in a fixed order, and submits them through UserManager.register, opening
 * AuditActivity on success. The store arrives asynchronously: tapping the shop field opens
 * LevelListActivity, and a LevelList event later delivered through EventBus sets level_id, which
 * is why the fragment registers in onCreate and unregisters in onDestroy. Job titles are fetched
 * on the first tap only, then cached and shown in a wheel picker built once. A successful SMS
 * request starts a 60-second countdown that locks the get-code view.
 */
package com.dranonix.capucino.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.about.WebViewActivity;
import com.dranonix.capucino.activity.home.AuditActivity;
import com.dranonix.capucino.activity.home.LevelListActivity;
import com.dranonix.capucino.app.ApiServer;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.JobTitle;
import com.dranonix.capucino.model.LevelList;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ql.bundle.views.SuperTextView;

/**
 * 注册登录
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEdtPhoneNum;
    private EditText mEdtCode;
    private EditText mEdtPwd;
    private TextView mEdtJob;
    private EditText mEdtName;
    private Button mBtnRegister;
    private SuperTextView mTvGetCode;
    /**
     * Both job and level_id start empty, and register() treats empty as "not chosen", so
     * submission stays blocked until the picker and the store event fill them.
     */
    private String job = "";
    private String level_id = "";
    /**
     * Stays null until the first successful job-title request; after that, later taps reuse it and
     * make no new request.
     */
    private JobTitle mJobTitles;
    private TextView mEdtShop;
    /**
     * Built lazily on the first showJobPick call and then reused for every later show.
     */
    private OptionsPickerView<JobTitle.ListBean> pvOptions;
    /**
     * Reassigned from mJobTitles each time the picker opens; the selection listener indexes into
     * this list, so both must stay in step.
     */
    private List<JobTitle.ListBean> mJobList;
    private CheckBox cb_record;
    private TextView tv_privacy;
    private TextView tv_protocol;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The guard keeps the same instance from being registered with EventBus twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(v -> mActivity.onBackPressed());
        mEdtPhoneNum = view.findViewById(R.id.edt_phone_num);
        mTvGetCode = view.findViewById(R.id.tv_get_code);
        mTvGetCode.setOnClickListener(this);
        mEdtCode = view.findViewById(R.id.edt_code);
        mEdtPwd = view.findViewById(R.id.edt_pwd);
        mEdtJob = view.findViewById(R.id.edt_job);
        mEdtShop = view.findViewById(R.id.edt_shop);
        mEdtName = view.findViewById(R.id.edt_user_name);
        mBtnRegister = view.findViewById(R.id.btn_register);
        cb_record = view.findViewById(R.id.cb_record);
        tv_privacy = view.findViewById(R.id.tv_privacy);
        tv_protocol = view.findViewById(R.id.tv_protocol);
        mBtnRegister.setOnClickListener(this);
        mEdtJob.setOnClickListener(this);
        mEdtShop.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.edt_job:
                selectJob();
                break;
            case R.id.edt_shop:
                // The store is not chosen here; the choice comes back later through
                // onMessageEvent.
                LevelListActivity.newIntent(getActivity());
                break;
            case R.id.tv_get_code:
                getSmsCode();
                break;
            case R.id.tv_privacy:
                showWeb(ApiServer.POLICY, "隐私政策");
                break;
            case R.id.tv_protocol:
                showWeb(ApiServer.PROTOCOL, "用户服务协议");
                break;
        }
    }

    private void selectJob() {
        if (mJobTitles == null) {
            // On failure nothing is cached, so mJobTitles stays null and the next tap sends the
            // request again.
            UserManager.getInstance().getJobTitle("2", new DialogCallback<BaseRespone<JobTitle>>(_mActivity) {
                @Override
                public void onSuccess(Response<BaseRespone<JobTitle>> response) {
                    BaseRespone<JobTitle> body = response.body();
                    // If the response carries no data, mJobTitles stays null and showJobPick
                    // builds the picker but does not show it.
                    mJobTitles = body.data;
                    showJobPick();
                }
            });
        } else {
            showJobPick();
        }
    }

    private void showWeb(String url, String title) {
        Intent mWeb = new Intent(mContext, WebViewActivity.class);
        mWeb.putExtra("param_url", url);
        mWeb.putExtra("Title", title);
        mWeb.putExtra("param_mode", 2);
        mWeb.putExtra("clickTime", System.currentTimeMillis());
        startActivity(mWeb);
    }

    private void showJobPick() {
        if (pvOptions == null) {
            //条件选择器
            pvOptions = new OptionsPickerBuilder(_mActivity, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是各级别的选中位置
                    String s = mJobList.get(options1).getJobtitle();
                    // Setting job here is what lets the job check in register() pass.
                    job = s;
                    mEdtJob.setText(s);
                }
            })

                    .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                        @Override
                        public void onOptionsSelectChanged(int options1, int options2, int options3) {

                        }
                    })

                    .setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setTitleText("个人职能选择")//标题
                    .setSubCalSize(15)//确定和取消文字大小
                    .setTitleSize(16)//标题文字大小
                    .setTitleColor(Color.BLACK)//标题文字颜色
                    .setSubmitColor(Color.parseColor("#FF039940"))//确定按钮文字颜色
                    .setCancelColor(Color.parseColor("#FF999999"))//取消按钮文字颜色
                    .setTitleBgColor(Color.WHITE)//标题背景颜色 Night mode
                    .setBgColor(Color.WHITE)//滚轮背景颜色 Night mode
                    .setContentTextSize(16)//滚轮文字大小
                    .setTextColorCenter(Color.parseColor("#FF333333"))//中心标题颜色 | 滚轮文字颜色
                    .setTextColorOut(Color.parseColor("#FF999999"))//中心之外的文字颜色
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(0, 1, 1)  //设置默认选中项
                    .setOutSideCancelable(false)//点击外部dismiss default true
                    .isDialog(false)//是否显示为对话框样式
                    .isRestoreItem(true)
                    .build();
        }
        if (mJobTitles != null) {
            mJobList = mJobTitles.getList();
            // The data is set on every show, so the wheel always reflects the current cached list.
            pvOptions.setPicker(mJobList, null, null);
            pvOptions.show();
        }

    }

    private void register() {
        String phoneNum = mEdtPhoneNum.getText().toString();
        String code = mEdtCode.getText().toString();
        String pwd = mEdtPwd.getText().toString();
        String name = mEdtName.getText().toString();
        // Only the first missing field is reported. For example, with the phone and code filled
        // but the password empty, only the password prompt appears, and the name, store and job
        // checks are not reached.
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(pwd)) {
            showToast("请设置登录密码");
        } else if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
        } else if (TextUtils.isEmpty(level_id)) {
            showToast("请选择所属门店");
        } else if (TextUtils.isEmpty(job)) {
            showToast("请选择个人职能");
        } else if (!cb_record.isChecked()) {
            showToast("阅读并同意《隐私政策》和《用户服务协议》");
        } else {
            // The phone number fills both of the first two parameters; the store id and job title
            // come from the pickers rather than from text fields.
            UserManager.getInstance().register(phoneNum, phoneNum, pwd, name, level_id, code, "2"
                    , job, new DialogCallback<BaseRespone<Void>>(_mActivity) {
                        @Override
                        public void onSuccess(Response<BaseRespone<Void>> response) {
                            BaseRespone<Void> body = response.body();
                            showToast(body.msg);
                            // AuditActivity opens only after a successful response; a failed
                            // request leaves the user on this form with the input intact.
                            startActivity(new Intent(mContext, AuditActivity.class));
                        }

                        @Override
                        public boolean loadCache() {
                            return false;
                        }
                    });
        }
    }

    private void getSmsCode() {
        String phoneNum = mEdtPhoneNum.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请输入手机号");
        } else {
            UserManager.getInstance().getSms(phoneNum, "1", "2",
                    new DialogCallback<BaseRespone<Void>>(_mActivity) {
                        @Override
                        public void onSuccess(Response<BaseRespone<Void>> response) {
                            // The countdown starts only after the server accepts the request, so a
                            // failed request leaves the get-code view usable.
                            downTimer.start();
                        }

                        @Override
                        public boolean loadCache() {
                            return false;
                        }
                    });
        }

    }


    /**
     * Runs 60 seconds with one tick per second. Each tick disables the get-code view so a repeat
     * request cannot be sent, and shows the whole seconds left: with 45,300 ms remaining, 45300 /
     * 1000 is 45, so the text reads "45秒".
     */
    private CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (mTvGetCode != null) {
                mTvGetCode.setEnabled(false);
                mTvGetCode.setText(String.format("%s秒", (millisUntilFinished / 1000)));
            }
        }

        @Override
        public void onFinish() {
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("重新获取");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and the finish callback from touching views after the
        // fragment is destroyed.
        downTimer.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LevelList event) {
        if (event == null) {
            return;
        }
        // Concatenating with an empty string turns the id into a String, and any delivered id
        // makes it non-empty, so the store check in register() then passes.
        level_id = event.getLevel_id() + "";
        mEdtShop.setText(event.getLevel_name());
    }
}
