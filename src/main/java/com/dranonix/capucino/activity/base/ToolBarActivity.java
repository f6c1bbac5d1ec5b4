/*
 * Wraps each screen's layout in a root holding a toolbar stub above a content frame, and installs
 * the stub's toolbar as the support action bar. setContentView inflates that root, puts the given
 * layout in its content frame, then inflates the toolbar in the style from initToolbarStyle;
 * subclasses adjust it through isTitleCenter, showDevier and showFilterBtn. setTitle writes to
 * either the centered title view or the toolbar's own title. Back-key listeners, a lazily started
 * background thread and a destroyed flag are kept and released or set in onDestroy, and onResume
 * forces portrait.
 */
package com.dranonix.capucino.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;

import java.util.HashSet;
import java.util.Set;

import org.ql.bundle.listener.OnBackPressedListener;
import org.ql.bundle.utils.ConvertUtils;

/**
 * ToolBar封装
 *
 */

public abstract class ToolBarActivity extends BaseActivity {

    /**
     * Values returned by initToolbarStyle; addToolBar treats any other value as a bar 66 dp tall.
     */
    public static final int DEFUALT_STYLE = 1;
    public static final int WHITE_STYLE = 2;
    public static final int TRANSPARENT_STYLE = 3;


    private View mViewDivider;
    private FrameLayout mContent;
    private Toolbar mToolBar;
    private TextView mTitleView;
    private View mRootView;

    //是否是无Titlebar
    private boolean isNoActionBar = false;
    private ViewStub mViewStub;
    private AppBarLayout mAppBar;
    private ImageView mFilterView;
    private Handler mBackgroundHandler;

    /**
     * Created on the first setOnBackPressedListener call; being a set, adding the same listener
     * twice keeps one entry.
     */
    private Set<OnBackPressedListener> mListeners;

    /**
     * Set at the start of onDestroy, before super, so isDestroy reports true throughout teardown.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the override below, so the toolbar and content frame are built even before
        // a subclass sets its own layout; a later setContentView call builds a new root and
        // toolbar.
        setContentView(R.layout.toolbar_layout_white);
        // Must follow setContentView, since the divider is looked up in the hierarchy it installs.
        initView();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Order matters: the root must be inflated before it is set, and addToolBar needs
        // mViewStub from that root.
        setSoftInputMode();
        initializer(layoutResID);
        // Calls the View overload, which this class does not override, so there is no recursion.
        setContentView(mRootView);
        addToolBar();
        addWater();
        initRecord();
    }


    protected void setSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 判断是否全屏
     */
    protected boolean isFullScreen() {
        // True only when FLAG_FULLSCREEN is among the window flags.
        return (getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams
                .FLAG_FULLSCREEN;
    }


    private void initializer(@LayoutRes int layoutResID) {
        mRootView = getLayoutInflater().inflate(R.layout.activity_toolbar, null);
        mViewStub = (ViewStub) mRootView.findViewById(R.id.app_bar_vs);
        mContent = (FrameLayout) mRootView.findViewById(R.id.content);

        // attachToRoot is true, so the screen's layout becomes a child of the content frame.
        getLayoutInflater().inflate(layoutResID, mContent, true);
    }

    /**
     * 检查SupportActionBar是否为空
     * 例如：主题可能不是appcompat
     */
    private void checkSupportActionBarNotNull() {
        // Fails when no support action bar is set; otherwise it enables the up arrow and hides the
        // built-in title whenever the centered title view is used.
        if (getSupportActionBar() == null)
            throw new NullPointerException("toolbar is null");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (isTitleCenter()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * 添加toolBar
     */
    private void addToolBar() {
        int style = initToolbarStyle();

        int imgResId = R.mipmap.icon_back_black2x;

        if (style == DEFUALT_STYLE) {
            mViewStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (style == WHITE_STYLE) {
            // Only the white style swaps the stub's layout; the other styles inflate the layout
            // the stub already names.
            mViewStub.setLayoutResource(R.layout.toolbar_layout_white);
            changeStatusBarTextColor(true);
            imgResId = R.mipmap.ic_back_black;
        } else if (style == TRANSPARENT_STYLE) {
            imgResId = R.mipmap.icon_back_black2x;
        } else {
            mViewStub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(66, this)));
        }
        // A ViewStub can be inflated only once, which is why each setContentView inflates a fresh
        // root first.
        View view = mViewStub.inflate();

        // The stub layout's root view must be an AppBarLayout, or this cast throws.
        mAppBar = (AppBarLayout) view;
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mFilterView = (ImageView) view.findViewById(R.id.btn_filter);
        View divider = view.findViewById(R.id.view_divider);
        // The toolbar must be the support action bar before checkSupportActionBarNotNull
        // configures it.
        setSupportActionBar(mToolBar);
        checkSupportActionBarNotNull();

        mToolBar.setNavigationIcon(imgResId);
        mToolBar.setNavigationOnClickListener(new NavigationClick());
        mToolBar.hideOverflowMenu();

        if (showFilterBtn()) {
            mFilterView.setVisibility(View.VISIBLE);
        }

        if (divider != null) {
            divider.setVisibility(showDevier() ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected int setStatusBarColor() {
        // Returns a color resource id for the white style so the status bar matches the white
        // toolbar.
        int type = initToolbarStyle();
        if (type == WHITE_STYLE) {
            return android.R.color.white;
        } else {
            return super.setStatusBarColor();
        }
    }

    public ImageView getFilterView() {
        return mFilterView;
    }

    /**
     * toolbar 的返回按钮点击事件触发
     */
    private class NavigationClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private void setToolBarTitle(@NonNull CharSequence title) {
        // Also reapplies the action bar display flags, and throws if no support action bar is set.
        checkSupportActionBarNotNull();
        if (isTitleCenter()) {
            mTitleView.setText(title);
        } else {
            mToolBar.setTitle(title);
        }
    }

    public void setToolBarColor(@ColorRes int color) {
        if (mToolBar != null) {
            mToolBar.setBackgroundColor(getResources().getColor(color));
        }
    }

    @Override
    public void setTitle(@NonNull CharSequence title) {
        // Skipped once a custom toolbar is set or the window is full screen, leaving the standard
        // bar unchanged.
        if (!isNoActionBar && !isFullScreen()) {
            //不要使用super.setTitle(title);
            setToolBarTitle(title);
        }

    }

    @Override
    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setCustomToolbar(Toolbar toolbar) {
        setCustomToolbar(toolbar, null);
    }

    //如果你需要自定义toolbar 那么 请隐藏标准toolbar
    public void setCustomToolbar(Toolbar toolbar, String toolbarTitle) {
        // Throws on a null toolbar. A custom toolbar marks the screen as having no standard
        // title bar, so setTitle no longer writes to the standard one.
        if (toolbar != null) {
            // Set first so later setTitle calls are ignored even though the standard toolbar stays
            // in the layout.
            isNoActionBar = true;
            setSupportActionBar(toolbar);
            checkSupportActionBarNotNull();
            toolbar.setNavigationOnClickListener(new NavigationClick());
            toolbar.hideOverflowMenu();
            if (!TextUtils.isEmpty(toolbarTitle)) {
                toolbar.setTitle(toolbarTitle);
            }
        } else {
            throw new RuntimeException("toobar不能为空，或者请设置noTitleBar");
        }
    }

    private void initView() {
        mViewDivider = findViewById(R.id.view_divider);
    }

    protected void setBgColor(@ColorInt int color) {
        mRootView.setBackgroundColor(color);
    }

    protected void setBgResource(@DrawableRes int colorRes) {
        mRootView.setBackgroundResource(colorRes);
    }

    @Override
    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data holds the resolved color value rather than a
        // reference.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    /**
     * 默认是defuat  style  为 DEFUALT_STYLE  样式
     */
    protected int initToolbarStyle() {
        return DEFUALT_STYLE;
    }

    /*
    *  title 是否居中显示
    * */
    protected boolean isTitleCenter() {
        return true;
    }


    /**
     * 设置toolbar底部的黑线
     */
    protected boolean showDevier() {
        return true;
    }

    /**
     * 是否显示右上角的过滤按钮
     */
    protected boolean showFilterBtn() {
        return false;
    }

    @Override
    protected boolean translucentStatusBar() {
        return false;
    }


    @Override
    public Handler getBackgroundHandler() {
        // Starts one background thread on first use and reuses it until onDestroy, so all posted
        // tasks run on that single thread in order.
        if (mBackgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("background");
            handlerThread.start();
            mBackgroundHandler = new Handler(handlerThread.getLooper());
        }
        return mBackgroundHandler;
    }

    private void destroyBackgroundHandler() {
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely lets messages already due run before the looper stops; older
                // platforms lack it, and quit drops pending messages.
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        if (mListeners == null) {
            mListeners = new HashSet<OnBackPressedListener>();
        }
        // A null listener is ignored, but the call still creates the set, and an existing set
        // alone makes onKeyDown consume the back key.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    @Override
    protected void onResume() {
        // Locks every screen to portrait, and does so before super.onResume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
        if (mListeners != null) {
            mListeners.clear();
        }
        destroyBackgroundHandler();
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the listener set exists, every listener is called and the key is consumed, so the
        // default back handling, including finishing the activity, does not run; call order among
        // listeners is not fixed because the set is a HashSet.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mListeners != null) {
                for (OnBackPressedListener l : mListeners) {
                    l.onBackPressed();
                }
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }


    /**********************各个组件的get方法*******************************/

    public Toolbar getToolBar() {
        return mToolBar;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public AppBarLayout getmAppBar() {
        return mAppBar;
    }

    public FrameLayout getContent() {
        return mContent;
    }

}
