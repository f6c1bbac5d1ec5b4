package org.ql.bundle.views.BottomSheet;

/**
 * A button of an AlertView was clicked. o is the AlertView; position counts the "others"
 * buttons first, then the "destructive" ones; the cancel button is AlertView.CANCELPOSITION (-1).
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
