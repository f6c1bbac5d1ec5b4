/*
 * Popup that shows a message with a success or failure icon and closes itself 1.5 seconds after
 * each setTipStr call. Any type other than TYPE_FAILURE shows the success icon.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonix.capucino.R;

public class TipPop extends BasePop {

    public static final int TYPE_SUCCESS = 0;

    public static final int TYPE_FAILURE = 1;


    private ImageView tip_img;
    private TextView tip_text;

    public TipPop(Context context) {
        super(context);
        // mContext is not declared here, so it is inherited from BasePop.
        this.mContext = context;
        View view = View.inflate(context, R.layout.window_tip, null);
        tip_img = view.findViewById(R.id.tip_img);
        tip_text = view.findViewById(R.id.tip_text);

        setContentView(view);

    }

    public void setTipStr(String str) {
        setTipStr(str, TYPE_SUCCESS);
    }

    public void setTipStr(String str, int type) {
        tip_text.setText(str);
        if (type == TYPE_SUCCESS) {
            tip_img.setImageResource(R.mipmap.icon_tip_success);
        } else if (type == TYPE_FAILURE) {
            tip_img.setImageResource(R.mipmap.icon_tip_failure);
        } else {
            tip_img.setImageResource(R.mipmap.icon_tip_success);
        }

        delayDismiss();
    }

    /**
     * Each call posts another dismiss, so two setTipStr calls within 1.5 s still close the popup
     * at the first deadline.
     */
    private void delayDismiss() {
        tip_img.postDelayed(
                TipPop.this::dismiss, 1500);
    }
}
