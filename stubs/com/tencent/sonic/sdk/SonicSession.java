// Stand-in for VasSonic 3.1 (com.tencent.sonic.sdk): one page load. This stand-in serves
// nothing itself: once the client is ready it has the client load the URL, and every resource
// request answers null so the WebView fetches it as it would without Sonic.
package com.tencent.sonic.sdk;

public class SonicSession {

    public final String srcUrl;
    private final SonicSessionConfig config;
    private SonicSessionClient sessionClient;
    private boolean destroyed;

    SonicSession(String url, SonicSessionConfig config) {
        this.srcUrl = url;
        this.config = config;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (destroyed || sessionClient != null || client == null) {
            return false;
        }
        sessionClient = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    public void destroy() {
        destroyed = true;
    }

    void onClientReady() {
        if (!destroyed && sessionClient != null) {
            sessionClient.loadUrl(srcUrl, null);
        }
    }

    Object onClientRequestResource(String url) {
        return null;
    }

    void onClientPageFinished(String url) {
    }
}
