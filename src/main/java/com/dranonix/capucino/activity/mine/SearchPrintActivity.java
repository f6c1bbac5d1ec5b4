/*
 * Screen with one text field and two buttons. Back leaves without a result. Confirm checks the
 * text, hands it back to the caller through the result Intent, then closes.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;

/**
 * Asks for a printer name for PrintActivity. 确定 with a name typed returns RESULT_OK and the name
 * under PRINTER.
 */
public class SearchPrintActivity extends BaseActivity implements View.OnClickListener {
    public static final String PRINTER = "printer";

    private EditText mEtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_print);
        mEtSearch = findViewById(R.id.et_search);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                // The text is trimmed first, so input of only spaces counts as empty and shows the
                // toast instead of returning a result.
                String printer = mEtSearch.getText().toString().trim();
                if (TextUtils.isEmpty(printer)) {
                    showToast("请输入打印机名称");
                    return;
                }
                // The caller reads the name from the result Intent's extras under PRINTER. Leaving
                // through back keeps the result at Android's default RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra(PRINTER, printer));
                finish();
                break;
            default:
                break;
        }
    }
}
