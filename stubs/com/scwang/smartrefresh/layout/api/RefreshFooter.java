// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): the pull-up footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
