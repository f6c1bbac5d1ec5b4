// Stand-in for OkGo 3.0.x (com.lzy.okgo): the cache modes a request can use.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Request only; nothing is stored. */
    NO_CACHE,
    /** Request, and store the body under the cache key. */
    DEFAULT,
    /** Request and store; if the request fails, deliver the stored body instead. */
    REQUEST_FAILED_READ_CACHE,
    /** Deliver the stored body if there is one, otherwise request and store. */
    IF_NONE_CACHE_REQUEST,
    /** Deliver the stored body first, then request and store. */
    FIRST_CACHE_THEN_REQUEST
}
