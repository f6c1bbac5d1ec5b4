// Stand-in for VasSonic 3.1 (com.tencent.sonic.sdk): the base of a session's page
// connection, for subclasses such as an offline-package connection. The stand-in session does not
// open connections.
package com.tencent.sonic.sdk;

import android.content.Intent;

import java.io.BufferedInputStream;
import java.util.List;
import java.util.Map;

public abstract class SonicSessionConnection {

    public static final String CUSTOM_HEAD_FILED_ETAG = "eTag";

    protected final SonicSession session;
    protected final Intent intent;
    protected BufferedInputStream responseStream;

    public SonicSessionConnection(SonicSession session, Intent intent) {
        this.session = session;
        this.intent = intent != null ? intent : new Intent();
    }

    protected abstract int internalConnect();

    protected abstract BufferedInputStream internalGetResponseStream();

    protected abstract String internalGetCustomHeadFieldEtag();

    public abstract void disconnect();

    public abstract int getResponseCode();

    public abstract Map<String, List<String>> getResponseHeaderFields();

    public abstract String getResponseHeaderField(String key);
}
