// Stand-in for the JPush SDK 3.x (cn.jpush.android.api): there is no push service here, so
// registering and tagging the device do nothing but return.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    /** Binds the alias to this device on the push server; nothing to bind to here. */
    public static void setAlias(Context context, int sequence, String alias) {
    }
}
