/*
 * Receives WeChat payment results. onCreate and onNewIntent both pass the incoming intent to an
 * API object created here, which calls back onResp. Only pay-type responses are acted on: each
 * shows a toast and finishes the activity, and some cases also set a result code for the calling
 * screen.
 */
package com.dranonix.capucino.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dranonix.capucino.R;

import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.utils.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.pay_result );

        // The API object is created once per instance and reused by onNewIntent for later
        // deliveries.
        api = WXAPIFactory.createWXAPI( this, "WX_APP_ID_PLACEHOLDER" );
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent( intent );
        // Replacing the stored intent keeps getIntent() in step with the latest result before it
        // is handled.
        setIntent( intent );
        api.handleIntent( intent, this );
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d( TAG, "Alex = " + resp.toString() );
        // Responses of any other type are ignored, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            switch (resp.errCode) {

                case BaseResp.ErrCode.ERR_OK:
                    //付款成功
                    ToastUtils.showToast( "支付成功" );
                    // -1 equals Activity.RESULT_OK, so a caller using startActivityForResult can
                    // detect success.
                    setResult( -1 );
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.showToast( "支付失败" );
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //付款取消
                    ToastUtils.showToast( "支付取消" );

                    finish();
                    break;

                default:
                    ToastUtils.showToast( "支付失败" );
                    // 0 equals Activity.RESULT_CANCELED, while the ERR_COMM and cancel cases leave
                    // the result unset.
                    setResult( 0 );
                    finish();
                    break;
            }
        }
    }
}
