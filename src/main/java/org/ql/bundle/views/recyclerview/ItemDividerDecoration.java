package org.ql.bundle.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider under each row of a vertical list, drawn with the drawable given to setDrawable.
 */
public class ItemDividerDecoration extends DividerItemDecoration {

    public ItemDividerDecoration(Context context) {
        super(context, VERTICAL);
    }
}
