/*
 * Builds one Dialog from a layout, sizes its window as fractions of the screen, and then fills and
 * wires views inside that layout. The first createDialog call inflates the layout and creates the
 * dialog. Later calls only show that dialog again, so their layout, size, gravity and theme
 * arguments are ignored. setText and setOnClick do nothing, and getView returns null, until
 * createDialog has run.
 */
package com.dranonix.capucino.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranonix.capucino.R;

public class CommonDialogBuilder {
    /**
     * Layout view of the first created dialog; null until createDialog runs.
     */
    View contentView;
    private Dialog dialog;

    /**
     * @param layoutRes 布局资源id
     * @param x         宽度占屏幕宽度的比例
     * @param y         高度占屏幕高度的比例
     * @param gravity   窗口位置 Gravity
     */
    public CommonDialogBuilder createDialog(Activity activity, int layoutRes, float x, float y, int gravity) {
        // Inflated on every call, but only the first call keeps the view.
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        if (dialog != null) {
            dialog.show();
        } else {
            contentView = view;
            try {
                dialog = new Dialog(activity, R.style.MyDialogTheme);
                dialog.setContentView(view);
                // The window is sized after show. A fraction of 0 or less keeps the current size;
                // 0.8 of a 1080 px wide screen gives 864 px.
                dialog.show();
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                int height = outMetrics.heightPixels;
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(gravity);
                if (x > 0)
                    lp.width = (int) (width * x);
                if (y > 0)
                    lp.height = (int) (height * y);
                dialogWindow.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Same steps as the other overload, but with the caller's theme instead of
     * R.style.MyDialogTheme.
     */
    public CommonDialogBuilder createDialog(Activity activity, int layoutRes, float x, float y, int gravity, int themeId) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        if (dialog != null) {
            dialog.show();
        } else {
            contentView = view;
            try {
                dialog = new Dialog(activity, themeId);
                dialog.setContentView(view);
                dialog.show();
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                int height = outMetrics.heightPixels;
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(gravity);
                if (x > 0)
                    lp.width = (int) (width * x);
                if (y > 0)
                    lp.height = (int) (height * y);
                dialogWindow.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public CommonDialogBuilder setText(int id, String text) {
        if (contentView != null) {
            // The id must name a TextView in the inflated layout; a missing id or another view
            // type throws.
            TextView textview = (TextView) contentView.findViewById(id);
            textview.setText(text);
        }
        return this;
    }

    public CommonDialogBuilder setOnClick(int id, android.view.View.OnClickListener ocl) {
        if (contentView != null) {
            View view = contentView.findViewById(id);
            view.setOnClickListener(ocl);
        }
        return this;
    }

    public <T extends View> T getView(int id) {
        if (contentView != null) {
            // Unchecked cast: the caller's T sets the type, and a mismatch fails where the caller
            // assigns the result.
            return (T) contentView.findViewById(id);
        }
        return null;
    }


    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void cancle() {
        // Cancels only a showing dialog and keeps it, so showDialog or createDialog can reopen the
        // same one.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

}
