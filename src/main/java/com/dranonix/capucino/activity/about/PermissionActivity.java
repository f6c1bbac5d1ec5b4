/*
 * Shows a static page whose back icon and background image both get BaseActivity's
 * OnBackClickListener, and whose single button shares a bundled QR-code image through
 * WxShareUtils.
 */
package com.dranonix.capucino.activity.about;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.utils.WxShareUtils;

public class PermissionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private Toolbar mToolbar;
    private Button mBtnCare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        initView();


    }


    private void initView(){
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        // A tap anywhere on the background image is handled the same way as a tap on the back
        // icon.
        findViewById(R.id.iv_bg).setOnClickListener(new OnBackClickListener());
        mIvBack.setOnClickListener(new OnBackClickListener());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mBtnCare = (Button) findViewById(R.id.btn_care);
        mBtnCare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id=v.getId();
        // Only btn_care is registered with this listener, so any other id is ignored.
        if (id==R.id.btn_care){
            shareWX();
        }
    }

    private void shareWX(){
        // The mipmap QR-code image is decoded into a new Bitmap on every press and passed along
        // with two empty strings.
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.ic_wx_qrcode);
        WxShareUtils.shareImageWx("","",bitmap);
    }


    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

}
