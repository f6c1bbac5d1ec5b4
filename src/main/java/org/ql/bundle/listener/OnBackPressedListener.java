package org.ql.bundle.listener;

/**
 * Told when the back key is pressed on a screen that registered it.
 */
public interface OnBackPressedListener {
    void onBackPressed();
}
