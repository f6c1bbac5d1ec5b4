/*
 * Shows a customer's name and a QR code for one share record, and prints that panel as an image.
 * onCreate reads the record id and customer name from the Intent extras, sets up the views, and
 * getshare shows the name and loads the QR image from the address the server returns. The print
 * button renders layout_print into a Bitmap through the view drawing cache and sends it to
 * PrintHelper. Tapping the printer field opens SearchPrintActivity, and its PRINTER result is
 * written into that field.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.QcodeBean;

import org.ql.bundle.utils.StringUtils;

public class PrintActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys that callers must use for the customer name and record id read in
     * onCreate.
     */
    public static final String CUSTOMERNAME = "customerName";
    public static final String RECORDID = "recordId";
    private LinearLayout mLayoutPrint;
    private EditText mEdtPrint;
    private Button mBtnPrint;
    private TextView mTvCustomerName;
    private ImageView mIvQrcode;
    private Toolbar mToolbar;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private String recordId;
    private String customerName;
    /**
     * Request code that matches the SearchPrintActivity result in onActivityResult.
     */
    public static final int SEARCRPRINTCODE = 0x00001010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        changeStatusBarTextColor(true);
        recordId = getIntent().getStringExtra(RECORDID);
        customerName = getIntent().getStringExtra(CUSTOMERNAME);
        initView();
        getshare();
    }

    private void getshare() {
        mTvCustomerName.setText(StringUtils.null2Length0(customerName));
        MineManager.getInstance().getShareRecord(recordId, new DialogCallback<BaseRespone<QcodeBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<QcodeBean>> response) {
                QcodeBean data = response.body().data;
                // A null qcode becomes an empty string before the image address is built.
                displayImg(ApiManager.createImgURL(StringUtils.null2Length0(data.getQcode())), mIvQrcode);
            }
        });
    }


    private void print() {
        PrintHelper photoPrinter = new PrintHelper(PrintActivity.this);

        /**设置缩放方式
        photoPrinter.SCALE_MODE_FILL:缩放图片充满整个页面,即撑满整个纸张,无论是否会裁剪图片
        photoPrinter.SCALE_MODE_FIT:缩放图片适应页面,不会对图片剪切*/
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);

        //设置所需打印的图片Bitmap对象
        photoPrinter.printBitmap("Print Bitmap", getViewBitmap(mLayoutPrint));
    }

    /**
     * Copies what the view currently draws into a new Bitmap. It enables the drawing cache for a
     * moment, builds it on a transparent background, copies it, and then restores the view's own
     * cache settings. It returns null when the cache cannot be built.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        // A cache built earlier with a background colour is dropped so that buildDrawingCache
        // redraws on the transparent background just set.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The cache is copied because destroyDrawingCache below frees the cached bitmap, and the
        // copy must stay valid for printing.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mTvTitle = findViewById(R.id.tv_title);
        mToolbar = findViewById(R.id.toolbar);
        mIvQrcode = findViewById(R.id.iv_qrcode);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setOnClickListener(this);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setOnClickListener(this);
        mEdtPrint = findViewById(R.id.edt_print);
        mIvQrcode = findViewById(R.id.iv_qrcode);
        mIvQrcode.setOnClickListener(this);
        mEdtPrint = findViewById(R.id.edt_print);
        mEdtPrint.setOnClickListener(this);
        mBtnPrint = findViewById(R.id.btn_print);
        mBtnPrint.setOnClickListener(this);
        mTvCustomerName = findViewById(R.id.tv_customer_name);
        mLayoutPrint = findViewById(R.id.layout_print);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCRPRINTCODE && resultCode == RESULT_OK && data != null) {
            // The printer name chosen in SearchPrintActivity is shown in the field; a cancelled
            // search or one with no result Intent leaves the field unchanged.
            mEdtPrint.setText(data.getStringExtra(SearchPrintActivity.PRINTER));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_print:
                print();
                break;
            // The edit field works as a button that opens the printer search for a result.
            case R.id.edt_print:
                Intent intent = new Intent(PrintActivity.this, SearchPrintActivity.class);
                startActivityForResult(intent, SEARCRPRINTCODE);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
