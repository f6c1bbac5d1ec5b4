// Stand-in for XEditText 2.x (com.xw.repo): an EditText with a clear button at the end while it
// has focus and text, or, for password input, a show/hide password toggle. The icons are
// R.drawable.x_et_svg_ic_* (src/main/java/com/xw/repo/R.java, kept in res/values/public.xml).
package com.xw.repo;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XEditText extends AppCompatEditText {

    private Drawable mClearDrawable;
    private Drawable mShowPwdDrawable;
    private Drawable mHidePwdDrawable;
    private boolean mPasswordShown;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = load(context, R.drawable.x_et_svg_ic_clear_24dp);
        mShowPwdDrawable = load(context, R.drawable.x_et_svg_ic_show_password_24dp);
        mHidePwdDrawable = load(context, R.drawable.x_et_svg_ic_hide_password_24dp);
        updateEndDrawable();
    }

    private static Drawable load(Context context, int id) {
        Drawable d = AppCompatResources.getDrawable(context, id);
        if (d != null) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    private boolean isPasswordInputType() {
        int variation = getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateEndDrawable();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateEndDrawable();
    }

    private Drawable endDrawable() {
        if (mClearDrawable == null) {
            // Called from the TextView constructor before the icons are loaded.
            return null;
        }
        if (getText() == null || getText().length() == 0) {
            return null;
        }
        if (isPasswordInputType()) {
            return mPasswordShown ? mHidePwdDrawable : mShowPwdDrawable;
        }
        return hasFocus() ? mClearDrawable : null;
    }

    private void updateEndDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable end = endDrawable();
        if (drawables[2] != end) {
            setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            int iconStart = getWidth() - getPaddingRight() - end.getBounds().width();
            if (event.getX() >= iconStart && event.getX() <= getWidth()) {
                if (end == mClearDrawable) {
                    setText("");
                } else {
                    togglePassword();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void togglePassword() {
        mPasswordShown = !mPasswordShown;
        int selection = getSelectionEnd();
        setTransformationMethod(mPasswordShown
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (selection >= 0 && getText() != null && selection <= getText().length()) {
            setSelection(selection);
        }
        updateEndDrawable();
    }
}
