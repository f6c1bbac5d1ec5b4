// Stand-in for VasSonic 3.1 (com.tencent.sonic.sdk): supplies the connection a session
// would fetch its page through.
package com.tencent.sonic.sdk;

import android.content.Intent;

public abstract class SonicSessionConnectionInterceptor {
    public abstract SonicSessionConnection getConnection(SonicSession session, Intent intent);
}
