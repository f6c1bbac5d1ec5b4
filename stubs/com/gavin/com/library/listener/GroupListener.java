// Stand-in for StickyDecoration 1.5.x (com.gavin.com.library): names the group of a position;
// consecutive positions with equal names share one header.
package com.gavin.com.library.listener;

public interface GroupListener {
    String getGroupName(int position);
}
