// Stand-in for AndroidVideoCache 2.7.x (com.danikula.videocache): no local caching proxy runs
// here, so getProxyUrl hands back the original URL and the player streams it directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    /** The URL to give the player for this source: here the source URL itself. */
    public String getProxyUrl(String url) {
        return url;
    }
}
