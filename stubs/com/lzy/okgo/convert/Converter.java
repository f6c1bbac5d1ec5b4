// Stand-in for OkGo 3.0.x (com.lzy.okgo): turns the raw OkHttp reply into the body type.
package com.lzy.okgo.convert;

public interface Converter<T> {

    /**
     * Called off the main thread with the raw reply.
     */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
