// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): what the layout asks of its
// header and footer.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Called when refresh or load ends; returns how long (ms) to keep showing before closing. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
