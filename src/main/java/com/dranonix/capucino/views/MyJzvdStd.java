/*
 * Extends the JzvdStd video player with three alternative cover images, a replay overlay and a
 * listener that receives each playback state change as a string. init looks up the extra views and
 * saves each cover's original layout params, so setImgLayoutState can collapse the unchosen covers
 * and restore the chosen one later. pauseVideo and pStartVideo drive the shared JZMediaManager
 * directly and then run the matching state hook, which notifies the listener. startFullscreen
 * builds a fresh player of a given class by reflection and places it over the activity's content
 * view. Touch events that reach the player view itself are left unconsumed.
 */
package com.dranonix.capucino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dranonix.capucino.R;

import org.ql.bundle.utils.LogUtils;

import java.lang.reflect.Constructor;

public class MyJzvdStd extends JzvdStd {


    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Second and third cover images, shown in place of the inherited thumbImageView when
     * setImgLayoutState selects them.
     */
    public ImageView thumbImageView1;
    public ImageView thumbImageView2;
    public TextView tvReplay;
    public TextView tvBg;
    /**
     * Layout params of the three covers, saved once in init before setImgLayoutState can swap in
     * zero-size params, so the original sizes can be put back.
     */
    private ViewGroup.LayoutParams thumbParams;
    private ViewGroup.LayoutParams thumbParams1;
    private ViewGroup.LayoutParams thumbParams2;

    @Override
    public void init(Context context) {
        // The superclass sets up the inherited views, including thumbImageView, which is read
        // below, so it must run before these lookups.
        super.init(context);
        thumbImageView1 = findViewById(R.id.thumb1);
        thumbImageView2 = findViewById(R.id.thumb2);
        tvReplay = findViewById(R.id.tv_replay);
        tvBg = findViewById(R.id.tv_bg);
        thumbParams = thumbImageView.getLayoutParams();
        thumbParams1 = thumbImageView1.getLayoutParams();
        thumbParams2 = thumbImageView2.getLayoutParams();
        // Both overlay views start hidden; nothing in this class shows them again.
        tvReplay.setVisibility(View.GONE);
        tvBg.setVisibility(View.GONE);
        // Tapping the replay text restarts playback and hides both overlay views.
        tvReplay.setOnClickListener(v -> {
            startVideo();
            tvReplay.setVisibility(View.GONE);
            tvBg.setVisibility(View.GONE);
        });
    }

    /**
     * 选择显示哪一张封面图（0: thumbImageView, 1: thumbImageView1, 2: thumbImageView2），
     * 其余两张的布局尺寸置为0
     */
    public void setImgLayoutState(int state) {

        // One zero-size params object is shared by the covers not chosen, so they take no space
        // but keep their visibility. The chosen cover is made visible and gets back its original
        // params, so a cover collapsed by an earlier call is shown again. A state outside 0
        // to 2 changes nothing.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);

        if (state == 0) {
            thumbImageView.setVisibility(VISIBLE);
            thumbImageView.setLayoutParams(thumbParams);
            thumbImageView1.setLayoutParams(layoutParams);
            thumbImageView2.setLayoutParams(layoutParams);
        } else if (state == 1) {
            thumbImageView1.setVisibility(VISIBLE);
            thumbImageView1.setLayoutParams(thumbParams1);
            thumbImageView.setLayoutParams(layoutParams);
            thumbImageView2.setLayoutParams(layoutParams);
        } else if (state == 2) {
            thumbImageView2.setVisibility(VISIBLE);
            thumbImageView2.setLayoutParams(thumbParams2);
            thumbImageView1.setLayoutParams(layoutParams);
            thumbImageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so it goes on to the parent view instead of
        // being handled here.
        return false;// 此处返回false
    }

    /**
     * Any earlier view with jz_fullscreen_id is removed first, so at most one fullscreen player
     * sits in the content view. _class must have a public constructor taking a Context. If
     * reflection fails, the exception is only printed, and the action bar and orientation stay as
     * already changed.
     */
    public static void startFullscreen(Context context, Class _class, JZDataSource jzDataSource) {
        hideSupportActionBar(context);
        JZUtils.setRequestedOrientation(context, Jzvd.FULLSCREEN_ORIENTATION);
        ViewGroup vg = (ViewGroup) JZUtils.scanForActivity(context).findViewById(android.R.id.content);
        View old = vg.findViewById(R.id.jz_fullscreen_id);
        if (old != null) {
            vg.removeView(old);
        }
        try {
            Constructor<Jzvd> constructor = _class.getConstructor(Context.class);
            Jzvd jzvd = constructor.newInstance(context);
            jzvd.setId(R.id.jz_fullscreen_id);
            // The player is added last, so it sits above the content view's other children.
            vg.addView(jzvd, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // 2: 全屏模式
            jzvd.setUp(jzDataSource, 2);
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
            // Starts playback through the same click handling a user tap on the start button would
            // use.
            jzvd.startButton.performClick();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showWifiDialog() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    /**
     * Reports event 3, pauses the shared media manager, then runs onStatePause, which also tells
     * the listener.
     */
    public void pauseVideo() {
        // 3: 点击暂停
        onEvent(3);
        Log.d("JZVD", "pauseVideo [" + this.hashCode() + "] ");
        JZMediaManager.pause();
        onStatePause();
    }

    /**
     * Counterpart of pauseVideo: reports event 4, resumes the media manager, then runs
     * onStatePlaying.
     */
    public void pStartVideo() {
        // 4: 点击恢复播放
        onEvent(4);
        JZMediaManager.start();
        onStatePlaying();
    }


    @Override
    public void updateStartImage() {
        LogUtils.i("currentState: " + currentState);
        // States 3, 7 and 6 each get their own button look. Any other state only switches to the
        // play icon and never touches visibility, so a button hidden by state 7 stays invisible
        // until state 3 or 6 comes.
        if (currentState == 3) {
            // 播放中
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.jz_click_pause_selector);
            replayTextView.setVisibility(GONE);
        } else if (currentState == 7) {
            // 出错
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(GONE);
        } else if (currentState == 6) {
            // 播放完成
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.jz_click_replay_selector);
            replayTextView.setVisibility(VISIBLE);
        } else {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(GONE);
        }
    }

    @Override
    public void startVideo() {

        super.startVideo();
    }

    @Override
    public void onStateNormal() {
        // The listener is told before the superclass handles the state change, so it sees the
        // player's UI in its previous state.
        if (mStateListener != null) {
            mStateListener.onState("onStateNormal");
        }
        LogUtils.i("onStateNormal");
        super.onStateNormal();
    }

    @Override
    public void onStatePreparing() {
        if (mStateListener != null) {
            mStateListener.onState("onStatePreparing");
        }
        LogUtils.i("onStatePreparing: " + (mStateListener == null));
        super.onStatePreparing();
    }

    @Override
    public void onStatePlaying() {
        LogUtils.i("onStatePlaying");
        super.onStatePlaying();
        // Unlike the other state hooks, this one notifies the listener after super has run.
        if (mStateListener != null) {
            mStateListener.onState("onStatePlaying");
        }
    }

    @Override
    public void onStatePause() {
        LogUtils.i("onStatePause");
        if (mStateListener != null) {
            mStateListener.onState("onStatePause");
        }
        super.onStatePause();
    }

    @Override
    public void onStateError() {
        LogUtils.i("onStateError");
        if (mStateListener != null) {
            mStateListener.onState("onStateError");
        }
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete() {
        LogUtils.i("onStateAutoComplete");
        if (mStateListener != null) {
            mStateListener.onState("onStateAutoComplete");
        }
        super.onStateAutoComplete();
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();
    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
    }

    @Override
    public void startWindowTiny() {
        super.startWindowTiny();
    }

    @Override
    public void changeStartButtonSize(int size) {

    }


    /**
     * May be null; every state hook checks it before calling.
     */
    private OnPlayStateListener mStateListener;
    public interface OnPlayStateListener{
        void onState(String state);
    }
    /**
     * Replaces any listener set before; passing null turns notifications off.
     */
    public void setOnPlayStateListener(OnPlayStateListener onPlayStateListener) {
        this.mStateListener = onPlayStateListener;
    }
}
