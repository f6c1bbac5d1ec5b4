// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): how the header/footer
// moves; only Translate (moves with the content) is used and implemented.
package com.scwang.smartrefresh.layout.constant;

public class SpinnerStyle {

    public static final SpinnerStyle Translate = new SpinnerStyle();

    private SpinnerStyle() {
    }
}
