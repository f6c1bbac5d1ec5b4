/*
 * Lets the user edit a remark text and save it through MineManager. newIntent packs five string
 * extras, onCreate reads them back under the same keys and pre-fills the input with the existing
 * remark, and the save button sends the edited text together with the other four values. The
 * screen closes only from the success callback.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;

public class EditFooterRemarkActivity extends BaseActivity {

    private TextView tv_save;
    private EditText et_remark;
    private String content_id;
    private String type;
    private String record_id;
    private String remark;
    private String img_id;

    /**
     * The extra keys written here must match the keys read in onCreate. The activity is started
     * without a request code, so the caller gets no result back when a save succeeds.
     */
    public static void newIntent(Context context, String content_id, String type, String record_id, String remark, String img_id) {
        Intent intent = new Intent(context, EditFooterRemarkActivity.class);
        intent.putExtra("content_id", content_id);
        intent.putExtra("type", type);
        intent.putExtra("record_id", record_id);
        intent.putExtra("remark", remark);
        intent.putExtra("img_id", img_id);
        context.startActivity(intent);
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_footer_remark);

        changeStatusBarTextColor(true);
        // All five values are read once, here. Later edits to the input never change remark; only
        // the text sent on save reflects them.
        content_id = getIntent().getStringExtra("content_id");
        type = getIntent().getStringExtra("type");
        record_id = getIntent().getStringExtra("record_id");
        remark = getIntent().getStringExtra("remark");
        img_id = getIntent().getStringExtra("img_id");

        tv_save = findViewById(R.id.tv_save);
        et_remark = findViewById(R.id.et_remark);
        et_remark.setText(remark);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCustomerFooterRemark();
            }
        });
    }

    /**
     * Sends the current contents of the input, not the remark passed in. Only onSuccess is
     * overridden, so when the request does not succeed, finish is never reached and the typed text
     * stays on screen.
     */
    private void editCustomerFooterRemark() {
        MineManager.getInstance().editCustomerFooterRemark(
                content_id,
                type,
                record_id,
                img_id,
                et_remark.getText().toString(),
                new DialogCallback<BaseRespone>(this) {
                    @Override
                    public void onSuccess(Response response) {
                        showToast("保存成功");
                        finish();
                    }
                });
    }
}
