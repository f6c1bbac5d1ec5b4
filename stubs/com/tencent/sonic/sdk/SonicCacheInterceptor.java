// Stand-in for VasSonic 3.1 (com.tencent.sonic.sdk): supplies cached page data for a session.
package com.tencent.sonic.sdk;

public abstract class SonicCacheInterceptor {

    private final SonicCacheInterceptor nextInterceptor;

    public SonicCacheInterceptor(SonicCacheInterceptor next) {
        nextInterceptor = next;
    }

    public abstract String getCacheData(SonicSession session);
}
