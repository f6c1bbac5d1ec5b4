package org.ql.bundle.utils.adapter.recyclerview;

import android.support.annotation.LayoutRes;

import com.dranonix.capucino.adapter.BaseViewAdapter;

/**
 * A one-layout list adapter starting with no data; subclasses implement convert. It is the
 * app's BaseViewAdapter under the name the small lists use.
 */
public abstract class SimpleAdapter<T> extends BaseViewAdapter<T> {

    public SimpleAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }
}
