/*
 * Shows the page named by the intent in a WebView. The title bar shows the "Title" extra, or the
 * page's own title when that extra is empty. Back first steps through the WebView's history.
 * Scripts on the page get a "sonic" object that reports the click and load times carried by the
 * intent. OfflinePkgSessionConnection, declared here, is a Sonic session connection that fetches
 * over HttpURLConnection and sends the WebView's cookies. onCreate does not create a Sonic
 * session.
 */
package com.dranonix.capucino.activity.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.sonic.sdk.SonicConstants;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConnection;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app browser for rules, agreements and brand pages. Extras: "param_url" the page, "Title" the
 * title bar text (the page's own title when absent), "param_mode" and "clickTime".
 */
public class WebViewActivity extends BaseActivity {

    public static final String PARAM_URL = "param_url";
    public static final String PARAM_MODE = "param_mode";
    public static final String PARAM_CLICK_TIME = "clickTime";
    public static final String PARAM_TITLE = "Title";

    private WebView mWebview;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        String url = intent.getStringExtra(PARAM_URL);
        // Callers send mode 0 or 2; every mode is served the default way, without a Sonic session.
        int mode = intent.getIntExtra(PARAM_MODE, 0);
        // Final because the anonymous chrome client reads it. Whether it is empty decides whether
        // page titles may replace the title bar text.
        final String title = intent.getStringExtra(PARAM_TITLE);

        findViewById(R.id.iv_back).setOnClickListener(new OnBackClickListener());
        mTvTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        mWebview = findViewById(R.id.webview);

        // With a WebViewClient set, links open in this WebView rather than in an outside browser.
        mWebview.setWebViewClient(new WebViewClient());
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A non-empty title extra always wins. Titles reported by the page are shown only
                // when that extra is missing or empty.
                if (TextUtils.isEmpty(title)) {
                    mTvTitle.setText(pageTitle);
                }
            }
        });

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Removes the searchBoxJavaBridge_ object that older Android WebViews expose to scripts by
        // default.
        mWebview.removeJavascriptInterface("searchBoxJavaBridge_");
        // The load time is put into the intent before the interface is built, because
        // getPerformance reads both times from this intent. clickTime comes from the caller and
        // reads as -1 when it is absent.
        intent.putExtra(SonicJavaScriptInterface.PARAM_LOAD_URL_TIME, System.currentTimeMillis());
        // No session client is passed; getPerformance reads only the intent.
        mWebview.addJavascriptInterface(new SonicJavaScriptInterface(null, intent), "sonic");
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // A missing or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Pages visited in the WebView are left one by one before the activity itself is closed.
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // The WebView is destroyed before super.onDestroy. The field is then cleared, so
            // onBackPressedSupport skips the WebView.
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    /**
     * The connection a Sonic session reads its page through: it fetches the session's URL over
     * HTTP, sending the WebView's cookies, as a plain load would.
     */
    public static class OfflinePkgSessionConnection extends SonicSessionConnection {

        /**
         * Set by internalConnect and cleared by disconnect. While it is null, the response methods
         * return -1, an empty map or null.
         */
        private HttpURLConnection connection;

        public OfflinePkgSessionConnection(Context context, SonicSession session, Intent intent) {
            super(session, intent);
        }

        /**
         * The connection methods are synchronized on this object, so disconnect cannot run in the
         * middle of a connect or a read of the response.
         */
        @Override
        protected synchronized int internalConnect() {
            try {
                String url = session.srcUrl;
                connection = (HttpURLConnection) new URL(url).openConnection();
                // A 15-second limit applies to connecting and, separately, to each read.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Sends the cookies that the WebView's CookieManager holds for this URL, so the
                // fetch is made with the same cookies as a WebView load.
                String cookie = CookieManager.getInstance().getCookie(url);
                if (!TextUtils.isEmpty(cookie)) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                connection.connect();
                return SonicConstants.ERROR_CODE_SUCCESS;
            } catch (IOException e) {
                // Any IOException, including a malformed URL, is reported as the unknown error
                // code.
                return SonicConstants.ERROR_CODE_UNKNOWN;
            }
        }

        @Override
        protected synchronized BufferedInputStream internalGetResponseStream() {
            // The stream is opened on the first call and the same stream is returned on later
            // calls.
            if (responseStream == null && connection != null) {
                try {
                    responseStream = new BufferedInputStream(connection.getInputStream());
                } catch (IOException e) {
                    // On failure responseStream stays null, so the next call tries to open the
                    // stream again.
                    return null;
                }
            }
            return responseStream;
        }

        @Override
        protected String internalGetCustomHeadFieldEtag() {
            return CUSTOM_HEAD_FILED_ETAG;
        }

        @Override
        public synchronized void disconnect() {
            // The stream is closed before the connection is dropped, and both fields are cleared
            // so a later connect starts fresh.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // Closing anyway; nothing to recover.
                }
                responseStream = null;
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }

        @Override
        public synchronized int getResponseCode() {
            if (connection == null) {
                // -1 means either not connected or the response code could not be read.
                return -1;
            }
            try {
                return connection.getResponseCode();
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public synchronized Map<String, List<String>> getResponseHeaderFields() {
            // Returns an empty map rather than null when there is no connection.
            return connection != null ? connection.getHeaderFields() : new HashMap<String, List<String>>();
        }

        @Override
        public synchronized String getResponseHeaderField(String key) {
            return connection != null ? connection.getHeaderField(key) : null;
        }
    }
}
