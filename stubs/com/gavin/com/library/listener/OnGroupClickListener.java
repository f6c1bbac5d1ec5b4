// Stand-in for StickyDecoration 1.5.x (com.gavin.com.library): a tap on a group header; position
// is the adapter position of the group's first item, id the id of the tapped view in the header.
package com.gavin.com.library.listener;

public interface OnGroupClickListener {
    void onClick(int position, int id);
}
