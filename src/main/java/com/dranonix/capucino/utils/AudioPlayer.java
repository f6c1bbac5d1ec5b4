/*
 * Plays audio from a URL or an open file through one MediaPlayer and shows playback on an optional
 * ProgressBar. Every play path goes through playNet, which resets the player and prepares it
 * asynchronously. A MyPreparedListener then starts the player and seeks it. A Timer polls once a
 * second on its own thread and posts to a Handler, which moves the bar. Completion, and any
 * exception inside playNet, reach the AudioPlayListener through the same Handler. release must be
 * the last call.
 */
package com.dranonix.capucino.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.dranonix.capucino.callback.AudioPlayListener;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.ql.bundle.utils.LogUtils;

/**
 * 音频播放器
 */

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, OnCompletionListener,
        OnPreparedListener {

    /**
     * Null after release, and also null if creating it in the constructor throws.
     */
    public MediaPlayer mediaPlayer; // 媒体播放器

    private ProgressBar skbProgress; // 拖动条

    private String videoUrl;// 视频路径

    private boolean pause;
    private Timer mTimer = new Timer();
    /**
     * Zero means there is nothing to resume, so an interruption at position 0 is never resumed.
     */
    private int playPosition;//来电中断时的播放位置
    private AudioPlayListener mListener;

    /**
     * Runs on the Timer's thread and only signals the Handler, so the ProgressBar is changed on
     * the Handler's thread; the null check covers polls after release.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public synchronized void run() {
            if (mediaPlayer == null)
                return;
            if (mediaPlayer.isPlaying() && skbProgress != null) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the player. With max 100, position 45000
     * ms and duration 180000 ms, the bar gets 100*45000/180000 = 25.
     */
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            // An unknown duration, reported as 0 or below, skips the update instead of dividing by
            // zero.
            if (duration > 0 && skbProgress != null) {
                long pos = skbProgress.getMax() * position / duration;
                skbProgress.setProgress((int) pos);
            }
        }
    };

    public ProgressBar getSkbProgress() {
        return skbProgress;
    }

    /**
     * 设置播放进度条
     */
    public void setSkbProgress(ProgressBar skbProgress) {
        this.skbProgress = skbProgress;
        // A newly attached bar starts at 0; passing null detaches it, and every later update skips
        // it.
        if (skbProgress != null)
            this.skbProgress.setProgress(0);
    }

    /**
     * 设置播放链接
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * A failure while creating or configuring the player is only logged; the timer is scheduled
     * either way and fires at once.
     */
    public AudioPlayer() {
        try {
            // 初始化多媒体对象
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频流
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            LogUtils.e("mediaPlayer", "error", e);
        }
        mTimer.schedule(mTimerTask, 0, 1000);// 绑定定时事件
    }

    /**
     * A paused or idle player is left alone; a stopped MediaPlayer has to be prepared again, which
     * callIsDown does.
     */
    public void callIsComing() {
        if (mediaPlayer.isPlaying()) {// 播放时有电话进来
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
    }

    public void callIsDown() {
        // Reloads videoUrl from the saved position, so only URL playback resumes this way, then
        // clears the position.
        if (playPosition > 0) {// 通话结束后播放
            playNet(playPosition);
            playPosition = 0;
        }
    }

    public void play() {
        playNet(0);
    }

    public void play(FileInputStream fis) {
        playNet(0, fis);
    }

    public void replay() {
        // When the player is not playing it reloads videoUrl through playNet and starts from 0.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else
            playNet(0);
    }

    /**
     * 暂停
     *
     * @return 是否处于暂停状态
     */
    public boolean pause() {
        // Resumes only a pause made here; for a stopped or unprepared player it does nothing and
        // returns false.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pause = true;
        } else if (pause) {
            mediaPlayer.start();
            pause = false;
        }
        return pause;
    }

    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (skbProgress != null)
                skbProgress.setProgress(0);
        }
    }

    /**
     * Ends the progress polling and frees the native player. The player can't be used after this.
     * Holds the polling task's lock, so a poll already running ends before the player goes.
     */
    public void release() {
        synchronized (mTimerTask) {
            mTimer.cancel();
            handleProgress.removeCallbacksAndMessages(null);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && (mediaPlayer.isPlaying());
    }

    public void setAudioPlayListener(AudioPlayListener listener) {
        this.mListener = listener;
    }

    /**
     * 通过onPrepared播放
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Registered in the constructor, but each playNet call replaces it with a
        // MyPreparedListener.
        mp.start(); // 装载完毕开始播放流媒体
        LogUtils.e("mediaPlayer", "onPrepared");
    }

    /**
     * 播放完成事件
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        LogUtils.e("onCompletion");
        handleComple();
    }

    /**
     * With no listener set nothing happens, so the bar is not filled either. Because playNet calls
     * this on failure, the listener also hears onCompletion for playback that never began.
     */
    private void handleComple() {
        if (mListener != null) {
            handleProgress.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCompletion();
                    if (skbProgress != null) {
                        skbProgress.setProgress(skbProgress.getMax());
                    }
                }
            });
        }
    }

    /**
     * 缓冲更新
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        if (skbProgress != null) {
            skbProgress.setSecondaryProgress(bufferingProgress);
            // Computed only for the log. The secondary progress takes MediaPlayer's buffering
            // percentage unscaled, so it lines up with the bar only when max is 100.
            int currentProgress = 0;
            int duration = mediaPlayer.getDuration();
            if (duration > 0)
                currentProgress = skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration;
            LogUtils.e(currentProgress + "% play", bufferingProgress + "% buffer");
        }
    }

    private void playNet(int playPosition) {
        try {
            // Returns the player to the idle state that setDataSource needs, whatever state the
            // last playback left.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            LogUtils.d("mediaPlayervideoUrl", videoUrl);
            // prepare 通过异步的方式装载媒体资源
            mediaPlayer.prepareAsync();
            // Each call replaces the previous listener together with its pending seek position.
            mediaPlayer.setOnPreparedListener(new MyPreparedListener(playPosition));
            LogUtils.d("mediaPlayer", mediaPlayer.isPlaying());
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            handleComple();
        }
    }

    private void playNet(int playPosition, FileInputStream fis) {
        try {
            mediaPlayer.reset();
            // Plays from the stream's file descriptor; fis is not closed here.
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MyPreparedListener(playPosition));
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            handleComple();
        }
    }

    private final class MyPreparedListener implements OnPreparedListener {
        private int playPosition;

        public MyPreparedListener(int playPosition) {
            this.playPosition = playPosition;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts before seeking; a position of 0 plays from the beginning without a seek.
            mediaPlayer.start(); // 装载完毕开始播放流媒体
            if (playPosition > 0) {
                mediaPlayer.seekTo(playPosition);
            }
        }
    }
}
