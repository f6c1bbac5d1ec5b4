// Stand-in for StickyDecoration 1.5.x (com.gavin.com.library): also supplies the header view of
// a group.
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener extends GroupListener {
    View getGroupView(int position);
}
