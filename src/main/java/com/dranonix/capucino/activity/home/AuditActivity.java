package com.dranonix.capucino.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;

/**
 * Shown after a successful registration: the account waits for an administrator's approval.
 */
public class AuditActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_back_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_back_login:
                // Returns to the login screen already in the stack, closing the registration on top.
                Intent intent = new Intent(this, LoginActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
