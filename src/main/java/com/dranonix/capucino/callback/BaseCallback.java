/*
 * Generic listener that passes an int code and an untyped payload, which the receiver must cast.
 */
package com.dranonix.capucino.callback;

public interface BaseCallback {

    void callback(int code, Object data);
}
