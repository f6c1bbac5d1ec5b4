// Stand-in for BaseRecyclerViewAdapterHelper 2.9.4x (com.chad.library.adapter.base): an item whose
// type picks its row layout in BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
