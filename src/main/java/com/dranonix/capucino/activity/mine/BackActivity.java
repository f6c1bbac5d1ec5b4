/*
 * Lets the user type a reason and withdraw the case that arrived in the intent extra. onCreate
 * reads the case, then wires the views. Tapping the submit text checks the reason field and passes
 * the case id and reason to backCase. backCase calls CasesManager and, on success, shows the
 * server message and closes the screen.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;

public class BackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers put the serialized CasesBean; BackShowActivity reads
     * the same key string.
     */
    public static final String CASESBEAN = "CasesBean";
    private CasesBean casesBean;

    private ImageView mIvBack;
    private Toolbar mToolbar;

    private TextView mTvSubmit;
    private TextView mTvTitle;
    private EditText mEdtReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        // Stays null when the caller put no extra; the submit branch checks for that before
        // sending anything.
        casesBean = (CasesBean) getIntent().getSerializableExtra(CASESBEAN);


        initView();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    /**
     * Only onSuccess is overridden, so finish() runs only after a successful response and the
     * typed reason is kept on screen otherwise.
     */
    private void backCase(String id, String reason) {
        CasesManager.getInstance().backCase(id, reason, new DialogCallback<BaseRespone<String>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                ToastUtils.showToast(StringUtils.null2Length0(response.body().msg));
                finish();
            }
        });
    }


    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        mTvTitle = findViewById(R.id.tv_title);
        mTvSubmit = findViewById(R.id.tv_submit);
        mToolbar = findViewById(R.id.toolbar);

        // The title and toolbar are registered here, but onClick has no case for their ids, so
        // taps on them do nothing.
        mTvTitle.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mToolbar.setOnClickListener(this);

        mEdtReason = findViewById(R.id.edt_reason);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // An empty reason stops the submit with a prompt toast, and no request is sent.
                if (TextUtils.isEmpty(mEdtReason.getText())) {
                    ToastUtils.showToast("请填写撤回理由");
                    return;
                }
                // Without a case there is no id to send, so the tap silently does nothing.
                if (null != casesBean) {
                    backCase(casesBean.getId(), mEdtReason.getText().toString());
                }
                break;
        }
    }
}
