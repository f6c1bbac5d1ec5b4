// Stand-in for VasSonic 3.1 (com.tencent.sonic.sdk): result codes of a connection.
package com.tencent.sonic.sdk;

public class SonicConstants {
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_UNKNOWN = -1;
}
