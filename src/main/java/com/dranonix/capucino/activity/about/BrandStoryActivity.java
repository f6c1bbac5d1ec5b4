/*
 * Shows the first CMS entry of a brand category, either as an external page in a WebView or as
 * HTML text with images fetched over HTTP. onCreate takes param_url and the category id from the
 * intent, wires the views, then requests the entries. When the first entry has an out_url, that
 * link wins over content. initWebview then configures the WebView and loads the page, routing
 * page-finish and resource loading through a Sonic session whenever sonicSession is set. onDestroy
 * releases that session before the activity goes away.
 */
package com.dranonix.capucino.activity.about;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.tencent.sonic.sdk.SonicCacheInterceptor;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.tencent.sonic.sdk.SonicSessionConnection;
import com.tencent.sonic.sdk.SonicSessionConnectionInterceptor;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.AboutManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.BrandDtlBean;
import com.dranonix.capucino.model.BrandItem;
import com.dranonix.capucino.model.ListBean;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class BrandStoryActivity extends BaseActivity {

    /**
     * Intent extra key shared with AboutActivity and the other brand screens for passing the
     * serialized BrandItem.
     */
    public static final String ARG_BRAND_INFO = "arg_brand_info";
    private String mBrandId = "2";
    private ImageView mIvBack;
    private TextView mTvTitle;
    private Toolbar mToolbar;
    private TextView mTvContent;
    private HtmlTextView mTvHtml;
    private NestedScrollView mLayoutContent;
    private WebView mWebview;
    private BrandItem brandItem;
    /**
     * Page address for the WebView. onCreate replaces it with the param_url extra, and handleData
     * replaces it again with the entry's out_url before initWebview reads it.
     */
    private String url="https://www.brand-site.example/";

    /**
     * Null until initWebCfg creates one. Every use is null-checked, so without a session the
     * WebView loads normally.
     */
    private SonicSession sonicSession;
    private SonicSessionClientImpl sonicSessionClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("param_url");
        setContentView(R.layout.activity_brand_story);

        Intent intent = getIntent();
        brandItem = (BrandItem) intent.getSerializableExtra(BrandStoryActivity.ARG_BRAND_INFO);
        // The BrandItem's id takes precedence; otherwise this extra is used, which is null when
        // absent.
        mBrandId = intent.getStringExtra("arg_brand_id");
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
        if (dblist != null && !dblist.isEmpty()) {
            BrandDtlBean brandDtlBean = dblist.get(0);
            // out_url is checked first, so an entry with both a link and content shows the link.
            if (!TextUtils.isEmpty(brandDtlBean.getOut_url())){
                //外链显示
                mLayoutContent.setVisibility(View.GONE);
                mWebview.setVisibility(View.VISIBLE);
                url = brandDtlBean.getOut_url();
                initWebview();
            }else if (!TextUtils.isEmpty(brandDtlBean.getContent())) {
                //显示文本&图片
                mTvHtml.setHtml(brandDtlBean.getContent(),new HtmlHttpImageGetter(mTvHtml));
                mLayoutContent.setVisibility(View.VISIBLE);
                mWebview.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new OnBackClickListener());
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvHtml = (HtmlTextView) findViewById(R.id.html_text);
        mLayoutContent = (NestedScrollView) findViewById(R.id.layout_content);
        mWebview = (WebView) findViewById(R.id.webview);
    }

    private void initWebview() {
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (sonicSession != null) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The API 21+ request overload delegates to the string overload, so both paths
                // share one interception rule.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView fetch the resource itself; only a live session
                // may supply a response.
                if (sonicSession != null) {
                    return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                }
                return null;
            }
        });

        WebSettings webSettings = mWebview.getSettings();
        Intent intent = getIntent();

        // init webview settings
        webSettings.setJavaScriptEnabled(true);
        // Older Android WebViews registered this bridge by default; removing it keeps it out of
        // page scripts.
        mWebview.removeJavascriptInterface("searchBoxJavaBridge_");
        // loadUrlTime is stored on the intent before the intent is handed to the JavaScript
        // interface, so the interface receives an intent already carrying it.
        intent.putExtra("loadUrlTime", System.currentTimeMillis());
        mWebview.addJavascriptInterface(new SonicJavaScriptInterface(sonicSessionClient, intent), "sonic");

        // init webview settings
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // webview is ready now, just tell session client to bind
        if (null != sonicSessionClient) {
            // Binding the client and marking it ready hands loading over to the Sonic session.
            // Without a client, the WebView loads url directly.
            sonicSessionClient.bindWebView(mWebview);
            sonicSessionClient.clientReady();
        } else { // default mode
            mWebview.loadUrl(url);
        }
    }

    private void initWebCfg() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The engine must exist before getInstance is called; it is created only when getInstance
        // is not yet allowed.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getApplication()), new SonicConfig.Builder().build());
        }

        // Session config: local server support is on, the cache interceptor supplies no cached
        // data, and connections are served by WebViewActivity.OfflinePkgSessionConnection for this
        // activity.
        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);

        // intercept the session connection to serve the offline package
        sessionConfigBuilder.setCacheInterceptor(new SonicCacheInterceptor(null) {
            @Override
            public String getCacheData(SonicSession session) {
                return null; // offline pkg does not need cache
            }
        });

        sessionConfigBuilder.setConnectionInterceptor(new SonicSessionConnectionInterceptor() {
            @Override
            public SonicSessionConnection getConnection(SonicSession session, Intent intent) {
                return new WebViewActivity.OfflinePkgSessionConnection(BrandStoryActivity.this, session, intent);
            }
        });

        // create sonic session and run sonic flow
        sonicSession = SonicEngine.getInstance().createSession(url, sessionConfigBuilder.build());
        // createSession can return null. In that case no client is bound, and the null checks
        // elsewhere fall back to plain WebView loading.
        if (null != sonicSession) {
            sonicSession.bindClient(new SonicSessionClientImpl());
        }
    }

    @Override
    protected void onDestroy() {
        // The session is destroyed before super.onDestroy and then nulled, so any late WebView
        // callback skips it.
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }
        super.onDestroy();
    }

}
