/*
 * Builds a player screen where a gesture on a separate play button, not the player's own controls,
 * starts playback, and which switches to a replay layout once the film finishes. initView picks
 * the gesture, builds a JZDataSource from either a server URL or an asset file descriptor, and
 * installs the playback engine before preparing it. onState receives MyJzvdStd state names and
 * toggles overlays, using isFirst to tell the first idle state from one reached after a finished
 * run. onResume and onPause pin both player orientations to landscape, and onPause also releases
 * every Jzvd video.
 */
package com.dranonix.capucino.activity.about;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.BrandDtlBean;
import com.dranonix.capucino.views.MyJzvdStd;

import java.io.IOException;

/**
 * Plays one of three bundled asset videos, chosen by the "arg_pos" extra, or a brand video card's
 * own video from the server when the card comes as "arg_brand_dtl_info". Each index starts
 * playback with a different gesture on the play button.
 */
public class VideoPlayActivity extends BaseActivity implements MyJzvdStd.OnPlayStateListener {

    private MyJzvdStd mJzVideo;
    private View btnPaly,mLayoutBall;
    private JZDataSource jzDataSource=null;
    private CustomMediaPlayerAssertFolder assertFolder;

    /**
     * fileName and resId are parallel arrays: index 0, 1 or 2 picks an asset film and its
     * thumbnail tip, so arg_pos must stay within 0 to 2 or the lookups throw.
     */
    private String [] fileName={"video_fengbao.mp4","video_zhaojiu.mp4","video_yamaxun.mp4"};
    private int [] resId={R.drawable.ic_fengbao_tip,R.drawable.ic_zhaojiu_tip,R.drawable.ic_yamaxun_tip};
    private int intExtra=0;
    private BrandDtlBean brandDtlBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // A missing arg_pos yields 0, the long-press film; a brand video still uses this index for
        // its thumbnail and its play gesture.
        intExtra = getIntent().getIntExtra("arg_pos", 0);
        brandDtlBean = (BrandDtlBean) getIntent().getSerializableExtra(BrandVideoActivity.ARG_BRAND_DTL_INFO);
        initView();
    }

    /**
     * Stays true until the first onStateAutoComplete, so the replay overlay appears only on idle
     * states reached after a finished run.
     */
    private  boolean isFirst=true;

    private void initView() {
        mLayoutBall = findViewById(R.id.layout_ball);
        mJzVideo = (MyJzvdStd) findViewById(R.id.jz_video);
        MyJzvdStd.setMediaInterface(new JZExoPlayer());
        btnPaly = findViewById(R.id.btn_play);
        mJzVideo.thumbImageView.setImageResource(resId[intExtra]);
        Jzvd.setVideoImageDisplayType(2);
        if (intExtra==0){
            // Returning true consumes the long press, so no click follows it.
            btnPaly.setOnLongClickListener(v->{
                startVideo();
                return true;
            });
        }else if (intExtra==1){
            btnPaly.setOnClickListener(v -> {
                startVideo();
            });
        }else {
            // a rightward swipe on the button starts playback
            btnPaly.setOnTouchListener((view,motionEvent)->{
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mPosX=motionEvent.getX();
                        mPosY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = motionEvent.getX();
                        mCurPosY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Compares the down point with the last move point in the button's own
                        // pixels. For example, down at x=10 and a last move at x=40 gives 30,
                        // which is over 25 and starts the film, while a last move at x=30 gives 20
                        // and is ignored. The isPlaying check keeps a second swipe from restarting
                        // a film that is already running.
                        if (mCurPosX-mPosX>0&&(Math.abs(mCurPosX-mPosX)>25)){
                            if (!assertFolder.isPlaying()){
                                startVideo();
                            }
                        }
                        break;
                }
                // Every touch event is consumed, so this button never also receives a click.
                return true;
            });
        }

        mJzVideo.setAllControlsVisiblity(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        try {
            // If openFd throws, the stack trace is printed and jzDataSource is still null when it
            // reaches setUp.
            jzDataSource = brandDtlBean != null ? new JZDataSource((String) ApiManager.createImgURL(brandDtlBean.getOut_url()))
                    : new JZDataSource(getAssets().openFd(fileName[intExtra]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mJzVideo.setUp(jzDataSource,2);

        // assertFolder is assigned before any touch can arrive, so the swipe handler's isPlaying
        // check always has an instance to query.
        assertFolder=new CustomMediaPlayerAssertFolder();
        if (brandDtlBean == null) {
            // The bundled films play from assets; a brand video keeps the URL engine set above.
            Jzvd.setMediaInterface(assertFolder);
        }
        assertFolder.prepare();
        // The back button stays hidden until onStateAutoComplete shows it.
        mJzVideo.backButton.setVisibility(View.GONE);
        mJzVideo.backButton.setOnClickListener(v->{
           onBackPressed();
        });
        mJzVideo.setOnPlayStateListener(this);
    }

    private float mPosX, mPosY, mCurPosX, mCurPosY;
    private void startVideo() {
        // Disabling the button blocks a repeated gesture from calling startVideo again; nothing
        // here enables it again afterwards.
        btnPaly.setEnabled(false);
        mJzVideo.startVideo();
    }


    @Override
    public void onBackPressedSupport() {
        // The player reacts to back first; its result is not checked, so the base handling always
        // runs as well.
        JzvdStd.backPress();
        super.onBackPressedSupport();
    }


    @Override
    protected void onResume() {
        // Both orientations are static and shared by every Jzvd, so this screen sets them to
        // landscape on resume and again on pause.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        Jzvd.NORMAL_ORIENTATION=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every video stops playback whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        Jzvd.NORMAL_ORIENTATION=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onState(String state) {
        // States arrive as plain strings compared with equals; the preparing and playing states
        // need no action here.
        if (state.equals("onStatePreparing")) {

        } else if (state.equals("onStateNormal")) {
            if (!isFirst) {
                mJzVideo.tvReplay.setVisibility(View.VISIBLE);
                mJzVideo.tvBg.setVisibility(View.VISIBLE);
            }
        } else if (state.equals("onStatePlaying")) {

        } else if (state.equals("onStateAutoComplete")) {
            // After a finished run, the play button and the layout_ball view are removed, the
            // thumbnail is hidden, and the back button and replay overlays are shown.
            isFirst = false;
            btnPaly.setEnabled(false);
            btnPaly.setVisibility(View.GONE);
            mLayoutBall.setVisibility(View.GONE);
            mJzVideo.backButton.setVisibility(View.VISIBLE);
            mJzVideo.thumbImageView.setVisibility(View.GONE);
            mJzVideo.tvBg.setVisibility(View.VISIBLE);
            mJzVideo.tvReplay.setVisibility(View.VISIBLE);
            mJzVideo.replayTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isAdjustDensity() {
        return false;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
