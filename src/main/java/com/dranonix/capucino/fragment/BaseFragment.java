/*
 * Supplies shared lifecycle and UI helpers for the app's fragments, built on the Fragmentation
 * library's SupportFragment. Lazy loading runs through prepareFetchData. It calls fetchData only
 * once both conditions hold: onActivityCreated has set isViewInitiated, and setUserVisibleHint has
 * reported the fragment visible. Both callbacks try the fetch, so either may come first.
 * onViewCreated locks the host activity to portrait, sets TAG, then calls the getBundle and
 * initData hooks in that order. The progress HUD, empty view, image loader and Glide options are
 * each created on first use and kept on the instance, and toast and HUD work is posted to the UI
 * thread.
 */
package com.dranonix.capucino.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dranonix.capucino.R;

import me.yokeyword.fragmentation.SupportFragment;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;
import org.ql.bundle.utils.imgloader.RoundedCornersTransform;

/**
 * Subclasses fill in fetchData, getBundle and initData, which do nothing here.
 */
public abstract class BaseFragment extends SupportFragment {
    protected boolean isViewInitiated = false;//标识控件是否初始化
    protected boolean isDataInitiated = false;//标识数据是否得到
    /**
     * Starts false and is only set by setUserVisibleHint, so a fragment that never gets that call
     * never fetches through prepareFetchData.
     */
    protected boolean isVisible;//标识是否可见

    private KProgressHUD mProgress;

    protected Activity mActivity;
    protected Context mContext;

    protected String TAG;

    @Override
    public void onAttach(Context context) {
        // The host context is cast to Activity, so attaching to a non-Activity context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mContext=context;
        super.onAttach(context);
    }

    /**
     * Does nothing when passed null; otherwise sets the four colours the refresh spinner cycles
     * through.
     */
    protected void initSwipeRefreshColors (SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.color_72497C
                    , android.R.color.holo_red_light
                    , android.R.color.holo_blue_light
                    , R.color.color_72497C);
        }
    }

    /**
     * 获得一个高30dp的View
     */
    protected View getSpaceView () {
        // Relies on mContext, so it can only be used after onAttach; the width is 1 pixel and the
        // height is 30dp converted to pixels.
        Space spaceView = new Space(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, ConvertUtils.dp2px(30, mContext));
        spaceView.setLayoutParams(params);
        return spaceView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        prepareFetchData();
    }

    private View mEmptyView;

    /**
     * Inflated once without a parent and then reused.
     */
    protected View getEmptyView () {
        if (mEmptyView == null) {
            mEmptyView = getLayoutInflater().inflate(R.layout.layout_emptyview, null);
        }
        ViewGroup parentView = (ViewGroup) mEmptyView.getParent();
        // If the view is still attached somewhere, every child of that parent is removed, not just
        // this view, so it can be added to a new container.
        if (parentView != null) {
            parentView.removeAllViews();
        }
        return mEmptyView;
    }

    private ImgGlideLoader mImgLoader;
    public ImgGlideLoader getImgLoader () {
        // Created on the first call and shared by all later image loads in this fragment.
        if (mImgLoader == null) {
            mImgLoader = new ImgGlideLoader();
        }
        return mImgLoader;
    }

    public void displayImg(Object obj, View view) {
        // Views that are not ImageView are ignored without any message.
        if (view instanceof ImageView) {
            getImgLoader().dispalyImg(_mActivity, obj, (ImageView) view);
        }
    }

    /**
     * 准备加载数据（适合Viewpager中的Fragment做懒加载） 默认不刷新
     * @return 是否加载成功
     */
    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    /**
     * 准备初始化数据（适合Viewpager中的Fragment做懒加载）
     * @param forceUpdate 是否强制刷新数据
     * @return 是否加载成功
     */
    public boolean prepareFetchData(boolean forceUpdate) {
        // Example: visible, view ready and data already loaded gives false with no fetch; the same
        // state with forceUpdate true fetches again. The flag is set only after fetchData returns,
        // so if fetchData throws, a later call will try again.
        if (isVisible && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData();
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the view ready and retries the fetch, in case the visibility hint arrived first.
        isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置屏幕只能纵向
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TAG = getClass().getSimpleName();
        // Gets getArguments() unchanged, which is null when no arguments were set.
        getBundle(getArguments());
        initData();
    }

    public View getLayoutView () {
        // Default is null; subclasses may return their own layout view.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void fetchData() {}

    public void getBundle(Bundle bundle) {}

    public void initData() {}


    public void showToast(final String msg) {
        // Posted to the UI thread so it can be called from background callbacks; the destroyed
        // check skips the toast once the activity is gone.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isDestroyed()) {
                    //长提示
                    ToastUtils.showLongToast(mActivity, msg);
                }
            }
        });
    }

    public void showToast(@StringRes int stringId) {
        String msg = getResources().getString(stringId);
        showToast(msg);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Pops only when more than one entry is on the back stack; with one or none it returns
        // false so the activity handles back itself.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            pop();
            return true;
        }

        return false;
    }

    private RequestOptions options;
    /**
     * 一些通用配置
     */
    protected RequestOptions getGlideOptions () {
        if (options == null) {
            // Built once: the same drawable serves as error and placeholder, animation is off, and
            // the transformed resource is cached on disk.
            options = new RequestOptions().error(R.drawable.ic_default_image)
                    .placeholder(R.drawable.ic_default_image)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        return options;
    }

    /**
     * 图片圆角配置
     */
    protected RequestOptions getRoundOptions () {
        // Cloned so the shared base options are not changed; the later error, placeholder and disk
        // settings replace the base values, and a radius of 50 is applied to all corners.
        return getGlideOptions().clone().centerCrop()
                .error(R.drawable.ic_placeholder)
                .placeholder(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCornersTransform(50, RoundedCornersTransform.CornerType.ALL));
    }

    /**
     * 头像圆角配置
     */
    protected RequestOptions getHeadImgRoundOptions () {
        // Same as the round options but with the default photo drawable, for profile pictures.
        return getGlideOptions().clone().centerCrop()
                .error(R.mipmap.ic_def_photo)
                .placeholder(R.mipmap.ic_def_photo)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCornersTransform(50, RoundedCornersTransform.CornerType.ALL));
    }

    protected RequestBuilder Glide (Object imgUrl) {
        // Returns a raw builder with the shared options applied; the caller still has to pick a
        // target.
        return Glide.with(mContext).load(imgUrl).apply(getGlideOptions());
    }

    protected void showProgress () {
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The HUD is created lazily on the UI thread and reused; the isShowing check
                // prevents a second show.
                if (mProgress == null) {
                    mProgress = KProgressHUD.create(_mActivity)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                }
                if (!mProgress.isShowing() && !mActivity.isDestroyed()) {
                    mProgress.show();
                }
            }
        });
    }

    protected void hideProgress() {
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the HUD was never created, is already hidden, or the activity
                // has been destroyed.
                if (mProgress != null && mProgress.isShowing() && !_mActivity.isDestroyed()) {
                    mProgress.dismiss();
                }
            }
        });
    }

}
