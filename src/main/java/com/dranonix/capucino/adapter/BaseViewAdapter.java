/*
 * Thin abstract base over BaseQuickAdapter that fixes the holder type to BaseViewHolder, so
 * subclasses supply only a row layout, optional initial data and convert.
 */
package com.dranonix.capucino.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseViewAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public BaseViewAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public BaseViewAdapter(@LayoutRes int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
