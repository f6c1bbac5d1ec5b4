/*
 * Receives WeChat SDK callbacks for login and share. onCreate passes the launching intent to the
 * shared API object held by AppApplication, which then calls onResp on this handler. onResp shows
 * a failure toast on cancel or denial, stores a flag for a successful share, and closes the
 * screen. It relies on AppApplication.mWxApi having been created before this activity starts.
 */
package com.dranonix.capucino.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.app.AppApplication;

import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.utils.SpUtils;
import org.ql.bundle.utils.ToastUtils;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * These values are compared with resp.getType() to tell login responses from share responses.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
    /**
     * This string is both the preference key and its stored value, so a successful share can be
     * found later under this key.
     */
    public static final String SHARE_STATUS = "WeiXin";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        LogUtils.i( "WXEntryActivity  onCreate" );
        // handleIntent reads the SDK response out of the intent and calls back onResp on this
        // activity.
        AppApplication.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {

        LogUtils.i( resp.errStr );
        LogUtils.i( "错误码 : " + resp.errCode );
        switch (resp.errCode) {
//            发送取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
//            发送被拒绝
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // Cancel and denial reach this branch together. Any response type other than
                // share, including login, gets the login-failure toast.
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    ToastUtils.showToast("分享失败");
                } else {
                    ToastUtils.showToast("登录失败");
                }
                finish();
                break;
//            发送成功
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        // Only a successful share is saved to preferences. A successful login just
                        // closes the screen.
                        SpUtils spUtils = new SpUtils(AppApplication.getInstance().getApplicationContext());
                        spUtils.put(SHARE_STATUS,SHARE_STATUS);
                        finish();
                        break;
                }
                break;
//            发送不支持
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                break;
            default:
                break;
        }
    }
}
