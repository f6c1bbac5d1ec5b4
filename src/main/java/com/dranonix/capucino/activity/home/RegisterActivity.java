/*
 * Shows the registration layout with a translucent status bar and applies
 * SoftHideKeyBoardUtil.assistActivity to the activity; no input handling is defined here.
 */
package com.dranonix.capucino.activity.home;

import android.os.Bundle;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;

import org.ql.bundle.utils.SoftHideKeyBoardUtil;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        SoftHideKeyBoardUtil.assistActivity(this);
    }


    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
