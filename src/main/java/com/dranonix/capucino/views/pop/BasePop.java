/*
 * A PopupWindow base that by default fills the screen with a half-transparent black background and
 * closes on outside touches. Subclasses change this by overriding isFullScreen or isTransparency.
 * On Android N and above, showAsDropDown places the popup manually just below the anchor and cuts
 * a full-screen height down to the space left under it.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.ql.bundle.utils.ScreenUtils;

public abstract class BasePop extends PopupWindow {


    protected Context mContext;

    /**
     * Height last set by showAsDropDown when it cut a full-screen height to the space below a view.
     */
    private int mCutHeight = ViewGroup.LayoutParams.MATCH_PARENT;


    BasePop(Context context) {
        super(context);
        this.mContext = context;
        // initPop runs inside the constructor, so overrides of isFullScreen and isTransparency run
        // before the subclass's own fields are set up and must not depend on them.
        initPop();
    }

    private void initPop() {
        if (isFullScreen()) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        setOutsideTouchable(true);
        if (isTransparency()) {
            setBackgroundDrawable(new ColorDrawable(0));
        } else {
            // ARGB 0x80000000 is black at about half opacity; 0 in the other branch is fully
            // transparent.
            setBackgroundDrawable(new ColorDrawable(0x80000000));
        }
    }

    /**
     * 是否填充全屏
     */
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * 是否背景透明
     */
    protected boolean isTransparency() {
        return false;
    }


    @Override
    public void showAsDropDown(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            //获取当前pop高度
            int height = getHeight();
            //view到底部的高度
            if (height == ViewGroup.LayoutParams.MATCH_PARENT || height == mCutHeight || ScreenUtils.getScreenHeight(mContext) <= height) {
                mCutHeight = ScreenUtils.getScreenHeight(mContext) - location[1] - view.getHeight();
                setHeight(mCutHeight);
            }

            showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());
            update();
        } else {
            super.showAsDropDown(view);
            update();
        }
    }
}
