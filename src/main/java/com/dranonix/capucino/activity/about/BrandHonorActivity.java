/*
 * Shows the first CMS entry of a brand category as HTML text in a scrolling view. The category id
 * is resolved from the intent the same way as in the other brand screens, then the list request
 * runs and handleData renders the result. Entries after the first are ignored. The title comes
 * from the passed BrandItem's type_name, and only when one was passed.
 */
package com.dranonix.capucino.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.AboutManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.BrandDtlBean;
import com.dranonix.capucino.model.BrandItem;
import com.dranonix.capucino.model.ListBean;

import java.util.List;

public class BrandHonorActivity extends BaseActivity {

    private String mBrandId = "2";
    private ImageView mIvBack;
    private TextView mTvTitle;
    private Toolbar mToolbar;
    private TextView mTvContent;
    private NestedScrollView mLayoutContent;
    private WebView mWebview;
    private BrandItem brandItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_honor);

        Intent intent = getIntent();
        brandItem = (BrandItem) intent.getSerializableExtra(BrandStoryActivity.ARG_BRAND_INFO);
        // A BrandItem's id overrides arg_brand_id; without either, mBrandId becomes null here.
        mBrandId  = intent.getStringExtra("arg_brand_id");
        if (brandItem != null ) {
            mBrandId = brandItem.getId();
        }
        initView();
        initData();
    }
    private void initData() {
        AboutManager.getInstance().getCmsList(mBrandId, new DialogCallback<BaseRespone<ListBean<BrandDtlBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<BrandDtlBean>>> response) {
                ListBean<BrandDtlBean> listBean = response.body().data;
                List<BrandDtlBean> dblist = listBean.getList();
                handleData(dblist);
            }
        });
    }

    private void handleData(List<BrandDtlBean> dblist) {
        // A null or empty list leaves the screen as laid out, with no title or content set.
        if (dblist != null && !dblist.isEmpty()) {
            BrandDtlBean brandDtlBean = dblist.get(0);
            if (brandItem != null) {
                mTvTitle.setText(brandItem.getType_name());
            }
            // Non-empty content is parsed with Html.fromHtml and shown in the scroll view while
            // the WebView is hidden. Empty content with an out_url changes nothing on screen.
            if (!TextUtils.isEmpty(brandDtlBean.getContent())) {
                //显示文本&图片
                mTvContent.setText(Html.fromHtml(brandDtlBean.getContent()));
                mLayoutContent.setVisibility(View.VISIBLE);
                mWebview.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(brandDtlBean.getOut_url())){
            }
        }
    }
    /**
     * Only looks up views and wires the back button. It must run before handleData, which writes
     * to these fields.
     */
    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new OnBackClickListener());
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mLayoutContent = (NestedScrollView) findViewById(R.id.layout_content);
        mWebview = (WebView) findViewById(R.id.webview);
    }

}
