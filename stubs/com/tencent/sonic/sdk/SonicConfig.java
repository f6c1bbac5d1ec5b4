// Stand-in for VasSonic 3.1 (com.tencent.sonic.sdk): engine settings (none are used here).
package com.tencent.sonic.sdk;

public class SonicConfig {

    private SonicConfig() {
    }

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
