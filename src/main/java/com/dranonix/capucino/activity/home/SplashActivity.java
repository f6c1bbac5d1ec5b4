/*
 * Fetches a splash list from UserManager and plays every entry of type "2" as a video in order;
 * with no videos it shows the first other path as a zooming image and then opens LoginActivity2.
 * mPos indexes the video list, and onCompletion moves it forward and leaves after the last video.
 * A CircleTextProgressbar counts down over each video's duration, and clicking it skips straight
 * to login. isCancle is shared by the pause, resume and destroy callbacks, the skip click and the
 * delayed navigation in go(). Because of that, navigation from go() or the skip click is
 * suppressed while the activity is paused or after a skip.
 */
package com.dranonix.capucino.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.ADBean;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ListBean;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.views.CircleTextProgressbar;

/**
 * 启动页
 */

public class SplashActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {


    private VideoView mVideoView;
    private ImageView ivWelcom;
    private CircleTextProgressbar mTvRedSkip;

    /**
     * True while paused or destroyed, or after a skip click; go()'s delayed runnable and onClick
     * both check it.
     */
    boolean isCancle = false;
    private List<String> urls;
    private List<String> imgs;
    /**
     * Index into urls of the video now playing.
     */
    private int mPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initData();

        initView();
    }

    private void initData() {
        UserManager.getInstance().getADList("2", new JsonCallback<BaseRespone<ListBean<ADBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ADBean>>> response) {
                ListBean<ADBean> body = response.body().data;
                List<ADBean> list = body.getList();
                handleData(list);

            }
        });
    }

    /**
     * Splits entries by type: "2" goes to urls, anything else to imgs. For types ["2","1","2"],
     * urls gets two paths and imgs one; the two videos play and the image is not shown.
     */
    private void handleData(List<ADBean> list) {
        if (list != null && !list.isEmpty()) {
            // Resets the position so playback always begins with the first video of this list.
            mPos = 0;
            urls = new ArrayList<>();
            imgs = new ArrayList<>();
            for (ADBean adBean : list) {
                if (adBean.getType().equals("2")) {
                    urls.add(adBean.getPath());
                } else {
                    imgs.add(adBean.getPath());
                }
            }
            if (!urls.isEmpty()) {
                playVideo();
            } else {
                mTvRedSkip.start();
                mVideoView.setVisibility(View.GONE);
                ivWelcom.setVisibility(View.VISIBLE);
                // Only the first image is displayed, and both branches end in go().
                if (!imgs.isEmpty()) {
                    displayImg(imgs.get(0), ivWelcom);
                    go();
                } else {
                    go();
                }
            }
        }
    }

    private void go() {

        // Zooms the image to 112% over 2,000 ms after a 100 ms delay.
        ivWelcom.animate().scaleX(1.12f).scaleY(1.12f).setDuration(2000).setStartDelay(100L).start();

        // isCancle is read when the runnable fires, so a pause or skip within those 2 seconds
        // stops this launch.
        ivWelcom.postDelayed(() -> {
            if (!isCancle) {
                startActivity(new Intent(mContext, LoginActivity2.class));
                finish();
            }

        }, 2000);
    }

    private void playVideo() {
        mVideoView.setVisibility(View.VISIBLE);
        ivWelcom.setVisibility(View.GONE);

        // Turns the path for urls[mPos] into a full URL with ApiManager.createImgURL, then sends
        // it through the app's proxy before playback.
        String proxyUrl = AppApplication.getInstance().getProxy().getProxyUrl((String) ApiManager.createImgURL(urls.get(mPos)));

        mVideoView.setVideoPath(proxyUrl);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.videoView);
        ivWelcom = (ImageView) findViewById(R.id.iv_welcom);

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mTvRedSkip = (CircleTextProgressbar) findViewById(R.id.tv_red_skip);
        mTvRedSkip.setOnClickListener(this);

        mTvRedSkip.setOutLineColor(Color.TRANSPARENT);
        mTvRedSkip.setInCircleColor(Color.parseColor("#31322D"));
        mTvRedSkip.setProgressColor(Color.parseColor("#FFCF26"));
        mTvRedSkip.setProgressLineWidth(3);
        // COUNT type is set here; the duration is supplied later in onPrepared.
        mTvRedSkip.setProgressType(CircleTextProgressbar.ProgressType.COUNT);

    }

    @Override
    protected void onPause() {
        super.onPause();
        isCancle = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCancle = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCancle = false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // With two videos, the first completion sets mPos to 1 and plays the second; the next sets
        // it to 2, which equals the size, so login opens.
        mPos++;
        if (mPos == urls.size()) {
            startActivity(new Intent(mContext, LoginActivity2.class));
            finish();
        } else {
            playVideo();
        }
    }

    @Override
    public void onClick(View view) {
        if (!isCancle) {
            // Set before navigating so a pending runnable from go() does not start LoginActivity2
            // again.
            isCancle = true;
            startActivity(new Intent(this, LoginActivity2.class));
            finish();
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Duration in milliseconds drives the skip countdown, restarting it for each video as it
        // is prepared.
        int duration = mp.getDuration();
        mTvRedSkip.setTimeMillis(duration);
        mTvRedSkip.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e("onError");
        // On a playback error the image path from go() is used, leading to login after its
        // 2-second delay.
        go();
        return false;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
