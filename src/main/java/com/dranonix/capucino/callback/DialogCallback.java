/*
 * Wraps JsonCallback's parsing with a spinning KProgressHUD. onStart shows the HUD on the given
 * activity and onFinish dismisses it, so it stays up for one request.
 */
package com.dranonix.capucino.callback;

import android.app.Activity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.request.base.Request;

/**
 * A JsonCallback that shows a progress HUD on the activity while the request runs.
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {

    private final Activity activity;
    private KProgressHUD dialog;

    public DialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        // For a null or finishing activity no HUD is created and dialog stays null, so onFinish
        // then does nothing.
        if (activity != null && !activity.isFinishing()) {
            dialog = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared so that a reused callback starts its next request with a new HUD.
        dialog = null;
    }
}
