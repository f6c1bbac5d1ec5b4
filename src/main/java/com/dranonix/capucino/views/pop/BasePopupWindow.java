/*
 * A base popup that inflates the subclass's layout in its constructor, then has the subclass set
 * up its views and listeners. While shown, it dims the host activity's window by animating the
 * window alpha from 1 to mShowAlpha, and dismiss animates the alpha back to 1. The background
 * drawable is tied to outside-touchability: it is only applied while outside touches are enabled.
 * The Context passed in must be an Activity, because the dimming casts it to one.
 */
package com.dranonix.capucino.views.pop;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    protected Context mContext;
    protected View mView;

    /**
     * Target window alpha while the popup is shown; 0.5 dims the activity to half.
     */
    protected float mShowAlpha = 0.5f;

    /**
     * Background kept even while outside touch is off, so it can be applied again when outside
     * touch is turned back on.
     */
    protected Drawable mBackgroundDrawable;

    private ValueAnimator mShowAnimator;

    public BasePopupWindow(Context context) {
        // mContext must be set before initBasePopupWindow, which inflates the layout through
        // getContext.
        this.mContext = context;
        initBasePopupWindow();
    }


    /**
     * 是否点击Pop之外的地方消失.
     * 不同于{@link #setFocusable(boolean)}
     *
     * @param touchable true表示Pop外可以点击
     */
    @Override
    public void setOutsideTouchable(boolean touchable) {
        // Turning outside touch on applies the stored background, or a transparent one if none is
        // stored. Turning it off removes the background but keeps it stored.
        super.setOutsideTouchable(touchable);
        if (touchable) {
            if (mBackgroundDrawable == null) {
                mBackgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
            }
            super.setBackgroundDrawable(mBackgroundDrawable);
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    /**
     * 设置背景Drawable
     *
     * @param background Drawable
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        mBackgroundDrawable = background;
        // Passes the drawable through setOutsideTouchable, so it only takes effect while outside
        // touch is on.
        setOutsideTouchable(isOutsideTouchable());
    }

    /**
     * 初始化布局：设置布局、宽高、动画效果
     */
    private void initBasePopupWindow() {
        // Called from the constructor, so subclass overrides of initLayoutRes, initView and the
        // other hooks run before the subclass's field initializers.
        int layoutRes = initLayoutRes();
        mView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        // The overridden setContentView calls addKeyListener, which is where the subclass's
        // initView and initListener run.
        setContentView(mView);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    //提供给继承的类使用

    /**
     * @return 获取布局ID
     */
    protected abstract int initLayoutRes();

    /**
     * 初始化所有控件
     */
    public abstract void initView(View view);

    /**
     * 设置监听事件
     */
    public abstract void initListener();

    /**
     * 设置按下返回键的监听事件
     *
     * @param mView 布局
     */
    public abstract void setPopupOnKeyListener(View mView);

    /**
     * 控件的具体事件逻辑处理
     *
     * @param v 被点击的控件
     */
    @Override
    public abstract void onClick(View v);

    //辅助方法

    /**
     * 获取当前环境
     *
     * @return context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取颜色资源
     *
     * @param resID 资源ID
     * @return 颜色值
     */
    public int getColorRes(@ColorRes int resID) {
        return getContext().getResources().getColor(resID);
    }

    /**
     * 获取控件
     * 由子类指定具体控件。
     *
     * @param id 控件的ID
     * @param <T> 控件类型
     * @return 返回指定类型的控件
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return mView.findViewById(id);
    }

    // 对父类的方法进行重写

    @Override
    public void setContentView(View contentView) {
        if (contentView != null) {
            // Measures with both specs at 0, which means unspecified, so the view has a measured
            // size before the popup is shown.
            contentView.measure(0, 0);
            super.setContentView(contentView);
            //初始化点击事件
            addKeyListener(contentView);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Every show call builds and starts a new dimming animation.
        showAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        showAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        showAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        showAnimator().start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling a show animation that is still running keeps it from lowering the alpha again
        // while the restore animation runs.
        if (mShowAnimator != null) {
            mShowAnimator.cancel();
        }
        dismissAnimator().start();
    }


    private ValueAnimator showAnimator() {
        // A new animator is built on each call and kept, so dismiss() can cancel one that is still
        // running before the brightness is restored.
        mShowAnimator = ValueAnimator.ofFloat(1.0f, mShowAlpha);
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(value);
            }
        });
        mShowAnimator.setDuration(360);
        return mShowAnimator;
    }


    private ValueAnimator dismissAnimator() {
        // Always starts from mShowAlpha, so if the show animation was cancelled midway, the alpha
        // first jumps to mShowAlpha and then rises to 1 over 320 ms.
        ValueAnimator mDismissAnimator = ValueAnimator.ofFloat(mShowAlpha, 1.0f);
        mDismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(value);
            }
        });
        mDismissAnimator.setDuration(320);
        return mDismissAnimator;
    }

    /**
     * 添加点击事件
     *
     * @param contentView 布局
     */
    private void addKeyListener(View contentView) {
        if (contentView != null) {
            // The order matters: views are looked up in initView before initListener attaches to
            // them. The content view is made focusable, so it can receive key events, before
            // setPopupOnKeyListener installs its key handling.
            initView(contentView);
            initListener();
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            setPopupOnKeyListener(contentView);
        }
    }

    // 显示的方法

    /**
     * 在底部显示
     *
     * @param anchor 锚点View
     */
    public void show(View anchor) {
        // Gravity.BOTTOM with zero offsets puts the popup at the bottom of the anchor's window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 居中显示
     *
     * @param anchor 锚点View
     */
    public void showCenter(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * 动画渐变效果
     *
     * @param value 窗口透明度
     */
    private void setWindowBackgroundAlpha(float value) {
        // A Context that is not an Activity makes this cast throw, both on show and on dismiss.
        // The alpha applies to the whole activity window: 1.0 is opaque and 0.5 is
        // half-transparent.
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = value;
        window.setAttributes(layoutParams);
    }
}
