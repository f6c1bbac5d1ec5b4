/*
 * Shows the title, time and content of one MessageBean.Message taken from the "message" extra.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.model.MessageBean;

import org.ql.bundle.utils.StringUtils;

/**
 * One message in full. Started from MessageActivity with the Message as the "message" extra.
 */
public class MessageDtl extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_dtl);
        changeStatusBarTextColor(true);
        findViewById(R.id.iv_back).setOnClickListener(new OnBackClickListener());

        // The extra must be a MessageBean.Message; any other Serializable type throws
        // ClassCastException here.
        MessageBean.Message message = (MessageBean.Message) getIntent().getSerializableExtra("message");
        // Without the extra, the three text views keep the text set in the layout.
        if (message != null) {
            ((TextView) findViewById(R.id.tv_msg_title)).setText(StringUtils.null2Length0(message.getTitle()));
            ((TextView) findViewById(R.id.tv_msg_time)).setText(StringUtils.null2Length0(message.getTime()));
            ((TextView) findViewById(R.id.tv_msg_content)).setText(StringUtils.null2Length0(message.getContent()));
        }
    }

    @Override
    protected int setStatusBarColor() {
        // The status bar color comes from the color_f2f2f2 resource.
        return getColorRes(R.color.color_f2f2f2);
    }
}
